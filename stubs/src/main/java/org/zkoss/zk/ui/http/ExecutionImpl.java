/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.http;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zkoss.xel.VariableResolver;
import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.xel.impl.ExecutionResolver;

/**
 * An execution of an HTTP request.
 */
public class ExecutionImpl implements Execution {
	private final HttpServletRequest _request;
	private final HttpServletResponse _response;
	private final Desktop _desktop;
	private final Map<String, Object> _attrs = new HashMap<>();
	private final Map<Object, AuResponse> _responses = new LinkedHashMap<>();
	private final Queue<Posted> _posted = new ArrayDeque<>();
	private VariableResolver _resolver;

	/**
	 * In this stub the servlet context and the page being created are ignored. The host's
	 * ExecutionImpl keeps both.
	 */
	public ExecutionImpl(ServletContext ctx, HttpServletRequest request, HttpServletResponse response,
			Desktop desktop, Page creating) {
		_request = request;
		_response = response;
		_desktop = desktop;
	}

	public Desktop getDesktop() {
		return _desktop;
	}

	public Object getNativeRequest() {
		return _request;
	}

	public Object getNativeResponse() {
		return _response;
	}

	/** Resolves the execution's attributes. */
	public VariableResolver getVariableResolver() {
		if (_resolver == null)
			_resolver = new ExecutionResolver(this, null);
		return _resolver;
	}

	/**
	 * In this stub, attributes live in a map owned by the execution. The host's ExecutionImpl
	 * reads and writes them as the HTTP request's attributes.
	 */
	public Object getAttribute(String name) {
		return _attrs.get(name);
	}

	public Object setAttribute(String name, Object value) {
		return _attrs.put(name, value);
	}

	public void addAuResponse(String key, AuResponse response) {
		_responses.put(key != null ? key : new Object(), response);
	}

	public List<AuResponse> getAuResponses() {
		return new ArrayList<>(_responses.values());
	}

	public void postEvent(EventListener<Event> listener, Event event) {
		_posted.add(() -> listener.onEvent(event));
	}

	/** Handles the posted events, in order, including those posted meanwhile. */
	public void processPostedEvents() throws Exception {
		for (Posted posted; (posted = _posted.poll()) != null;)
			posted.run();
	}

	private interface Posted {
		void run() throws Exception;
	}
}
