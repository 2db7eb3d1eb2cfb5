/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.json.JSONArray;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.metainfo.Annotation;
import org.zkoss.zk.ui.metainfo.NodeInfo;
import org.zkoss.zk.ui.metainfo.TemplateInfo;
import org.zkoss.zk.ui.sys.ComponentCtrl;
import org.zkoss.zk.ui.util.Template;
import org.zkoss.zk.ui.util.TemplateCtrl;

/**
 * The component the others build on. The stand-in keeps one attribute map per component, whatever
 * the scope asked for, and one ID space per component tree.
 */
public class AbstractComponent implements Component, ComponentCtrl {
	private String _uuid;
	private String _id;
	private AbstractComponent _parent;
	private Page _page;
	private final List<Component> _children = new ArrayList<>();
	private final Map<String, Object> _attrs = new LinkedHashMap<>();
	private final Map<String, List<EventListener<? extends Event>>> _listeners = new HashMap<>();
	private final Map<String, List<Annotation>> _annots = new HashMap<>();
	private final Map<String, Template> _templates = new LinkedHashMap<>();

	/** The uuid the desktop gives this component once attached; null before. */
	public String getUuid() {
		if (_uuid == null && getDesktop() != null)
			_uuid = getDesktop().nextUuid();
		return _uuid;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public Component getParent() {
		return _parent;
	}

	public Component getRoot() {
		Component root = this;
		while (root.getParent() != null)
			root = root.getParent();
		return root;
	}

	public Desktop getDesktop() {
		Page page = getPage();
		return page != null ? page.getDesktop() : null;
	}

	public Page getPage() {
		return _parent != null ? _parent.getPage() : _page;
	}

	/** Attaches this root component, and so its uuids, to the page's desktop; null detaches it. */
	public void setPage(Page page) {
		if (getDesktop() != null)
			getDesktop().unregister(this);
		_page = page;
		if (getDesktop() != null)
			getDesktop().register(this);
	}

	public List<Component> getChildren() {
		return Collections.unmodifiableList(_children);
	}

	/**
	 * Unlike ZK, which detaches a child from its former parent before appending it, this stub
	 * never removes the child from the old parent's children and always returns true.
	 */
	public boolean appendChild(Component child) {
		((AbstractComponent) child)._parent = this;
		_children.add(child);
		if (getDesktop() != null)
			getDesktop().register(child);
		return true;
	}

	public Component getFellow(String id) throws ComponentNotFoundException {
		Component fellow = getFellowIfAny(id);
		if (fellow == null)
			throw new ComponentNotFoundException("Fellow component not found: " + id);
		return fellow;
	}

	/**
	 * recurse is ignored here; in ZK recurse also reaches the ID spaces above, while this stub
	 * always searches the whole tree from the root.
	 */
	public Component getFellow(String id, boolean recurse) throws ComponentNotFoundException {
		return getFellow(id);
	}

	public Component getFellowIfAny(String id) {
		for (Component fellow : getFellows())
			if (id.equals(fellow.getId()))
				return fellow;
		return null;
	}

	public Component getFellowIfAny(String id, boolean recurse) {
		return getFellowIfAny(id);
	}

	public Collection<Component> getFellows() {
		List<Component> fellows = new ArrayList<>();
		collectFellows(getRoot(), fellows);
		return fellows;
	}

	private static void collectFellows(Component comp, List<Component> fellows) {
		if (comp.getId() != null)
			fellows.add(comp);
		for (Component child : comp.getChildren())
			collectFellows(child, fellows);
	}

	/**
	 * scope is ignored: every scope gives this component's own map, unlike ZK, which gives the
	 * page's, desktop's or session's attributes for those scopes.
	 */
	public Map<String, Object> getAttributes(int scope) {
		return _attrs;
	}

	public Map<String, Object> getAttributes() {
		return _attrs;
	}

	public Object getAttribute(String name, int scope) {
		return _attrs.get(name);
	}

	public Object getAttribute(String name) {
		return _attrs.get(name);
	}

	public Object setAttribute(String name, Object value) {
		return _attrs.put(name, value);
	}

	public Object removeAttribute(String name) {
		return _attrs.remove(name);
	}

	public boolean hasAttribute(String name, int scope) {
		return _attrs.containsKey(name);
	}

	public boolean hasAttribute(String name) {
		return _attrs.containsKey(name);
	}

	/** The attribute of this component, or of an ancestor when recurse, else the fellow so named. */
	public Object getAttributeOrFellow(String name, boolean recurse) {
		for (Component comp = this; comp != null; comp = recurse ? comp.getParent() : null)
			if (comp.hasAttribute(name))
				return comp.getAttribute(name);
		return getFellowIfAny(name);
	}

	public boolean hasAttributeOrFellow(String name, boolean recurse) {
		return getAttributeOrFellow(name, recurse) != null;
	}

	/** The stand-in has no shadow elements, so no shadow variable. */
	public Object getShadowVariable(String name, boolean recurse) {
		return null;
	}

	public Object getShadowVariable(Component baseChild, String name, boolean recurse) {
		return null;
	}

	/**
	 * A fixed value in this stub; in ZK it is whatever setStubonly set, "inherit" by default.
	 */
	public String getStubonly() {
		return "inherit";
	}

	public boolean addEventListener(String evtnm, EventListener<? extends Event> listener) {
		return _listeners.computeIfAbsent(evtnm, k -> new ArrayList<>()).add(listener);
	}

	public Iterable<EventListener<? extends Event>> getEventListeners(String evtnm) {
		return new ArrayList<>(_listeners.getOrDefault(evtnm, Collections.emptyList()));
	}

	/** Annotates a property of this component, such as model="@init(vm.items)". */
	public void addAnnotation(String propName, Annotation annot) {
		_annots.computeIfAbsent(propName, k -> new ArrayList<>()).add(annot);
	}

	public Collection<Annotation> getAnnotations(String propName) {
		return _annots.getOrDefault(propName, Collections.emptyList());
	}

	public void setTemplate(String name, Template template) {
		_templates.put(name, template);
	}

	/** Writes this component, its children and the templates it holds as one JavaScript literal. */
	public void redraw(Writer out) throws IOException {
		out.write(JSONValue.toJSONString(toJSON()));
	}

	private JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("type", getClass().getSimpleName());
		json.put("uuid", getUuid());
		json.put("id", _id);
		JSONArray children = new JSONArray();
		for (Component child : _children)
			children.add(((AbstractComponent) child).toJSON());
		json.put("children", children);
		JSONObject templates = new JSONObject();
		_templates.forEach((name, template) -> {
			TemplateInfo info = ((TemplateCtrl) template).getMeta();
			JSONObject tpl = toJSON(info);
			tpl.put("params", info.getParameters());
			templates.put(name, tpl);
		});
		json.put("templates", templates);
		return json;
	}

	private static JSONObject toJSON(NodeInfo node) {
		JSONObject json = new JSONObject();
		json.put("tag", node.getTag());
		json.put("attrs", node.getAttributes());
		JSONArray children = new JSONArray();
		for (NodeInfo child : node.getChildren())
			children.add(toJSON(child));
		json.put("children", children);
		return json;
	}
}
