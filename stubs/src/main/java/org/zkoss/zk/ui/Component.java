/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * A node of the component tree that a page shows.
 */
public interface Component {
	String getUuid();

	String getId();

	void setId(String id);

	Component getParent();

	Component getRoot();

	Desktop getDesktop();

	Page getPage();

	void setPage(Page page);

	List<Component> getChildren();

	boolean appendChild(Component child);

	Component getFellow(String id) throws ComponentNotFoundException;

	Component getFellow(String id, boolean recurse) throws ComponentNotFoundException;

	Component getFellowIfAny(String id);

	Component getFellowIfAny(String id, boolean recurse);

	Collection<Component> getFellows();

	Map<String, Object> getAttributes(int scope);

	Map<String, Object> getAttributes();

	Object getAttribute(String name, int scope);

	Object getAttribute(String name);

	Object setAttribute(String name, Object value);

	Object removeAttribute(String name);

	boolean hasAttribute(String name, int scope);

	boolean hasAttribute(String name);

	Object getAttributeOrFellow(String name, boolean recurse);

	boolean hasAttributeOrFellow(String name, boolean recurse);

	Object getShadowVariable(String name, boolean recurse);

	Object getShadowVariable(Component baseChild, String name, boolean recurse);

	String getStubonly();

	boolean addEventListener(String evtnm, EventListener<? extends Event> listener);

	Iterable<EventListener<? extends Event>> getEventListeners(String evtnm);
}
