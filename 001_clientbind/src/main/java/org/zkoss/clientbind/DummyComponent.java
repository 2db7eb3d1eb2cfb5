package org.zkoss.clientbind;

import java.util.Collection;
import java.util.Map;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Page;

/**
 * A placeholder component with a given uuid that delegates its lookups to
 * the view it was created for. Used when validating against a component
 * that does not exist on the server side.
 */
class DummyComponent extends AbstractComponent {
	/**
	 * Component that answers the forwarded lookups; it is also returned as the parent, so callers
	 * walking up from the placeholder reach the view first.
	 */
	private final Component view;
	private final String uuid;

	public DummyComponent(Component view, String uuid) {
		this.view = view;
		this.uuid = uuid;
	}

	/**
	 * Returns the uuid supplied at construction, so the placeholder can stand for a client-side
	 * component with that uuid.
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public Component getParent() {
		return view;
	}

	@Override
	public Desktop getDesktop() {
		return view.getDesktop();
	}

	@Override
	public Page getPage() {
		return view.getPage();
	}

	/**
	 * Fellow lookups throw or return null exactly as the view's own do, since the id space
	 * searched is the view's.
	 */
	@Override
	public Component getFellow(String id) {
		return view.getFellow(id);
	}

	@Override
	public Component getFellow(String id, boolean recurse) throws ComponentNotFoundException {
		return view.getFellow(id, recurse);
	}

	@Override
	public Component getFellowIfAny(String id) {
		return view.getFellowIfAny(id);
	}

	@Override
	public Component getFellowIfAny(String id, boolean recurse) {
		return view.getFellowIfAny(id, recurse);
	}

	@Override
	public Collection<Component> getFellows() {
		return view.getFellows();
	}

	/**
	 * Attribute maps and reads come from the view, so attributes set on the view at any scope are
	 * visible through the placeholder.
	 */
	@Override
	public Map<String, Object> getAttributes(int scope) {
		return view.getAttributes(scope);
	}

	@Override
	public Map<String, Object> getAttributes() {
		return view.getAttributes();
	}

	@Override
	public Object getAttribute(String name, int scope) {
		return view.getAttribute(name, scope);
	}

	@Override
	public Object getAttribute(String name) {
		return view.getAttribute(name);
	}

	@Override
	public boolean hasAttribute(String name, int scope) {
		return view.hasAttribute(name, scope);
	}

	@Override
	public boolean hasAttribute(String name) {
		return view.hasAttribute(name);
	}

	@Override
	public Object getAttributeOrFellow(String name, boolean recurse) {
		return view.getAttributeOrFellow(name, recurse);
	}

	@Override
	public Object getShadowVariable(String name, boolean recurse) {
		return view.getShadowVariable(name, recurse);
	}

	@Override
	public Object getShadowVariable(Component baseChild, String name, boolean recurse) {
		return view.getShadowVariable(baseChild, name, recurse);
	}

	@Override
	public boolean hasAttributeOrFellow(String name, boolean recurse) {
		return view.hasAttributeOrFellow(name, recurse);
	}

	@Override
	public String getStubonly() {
		return view.getStubonly();
	}

	@Override
	public Component getRoot() {
		return view.getRoot();
	}
}
