/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import java.util.List;

import org.zkoss.xel.VariableResolver;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * One request of a client and the responses it gathers.
 */
public interface Execution {
	Desktop getDesktop();

	Object getNativeRequest();

	Object getNativeResponse();

	VariableResolver getVariableResolver();

	Object getAttribute(String name);

	Object setAttribute(String name, Object value);

	/** Adds a response; one with a non-null key replaces the earlier one with that key. */
	void addAuResponse(String key, AuResponse response);

	List<AuResponse> getAuResponses();

	/** Posts an event to the listener, to be handled once the request itself is handled. */
	void postEvent(EventListener<Event> listener, Event event);
}
