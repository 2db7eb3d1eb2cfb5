/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.event;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WebApps;

/**
 * The event queues, by name, of the current desktop or, for the "application" scope, of the web
 * application.
 */
public class EventQueues {
	private static final Map<Object, Map<String, EventQueue<?>>> _queues = new WeakHashMap<>();

	public static <T extends Event> EventQueue<T> lookup(String name, String scope, boolean autoCreate) {
		Object owner = "application".equals(scope) ? WebApps.getCurrent() : Executions.getCurrent().getDesktop();
		synchronized (_queues) {
			Map<String, EventQueue<?>> queues = _queues.computeIfAbsent(owner, k -> new HashMap<>());
			if (autoCreate)
				queues.computeIfAbsent(name, k -> new EventQueue<>());
			return (EventQueue<T>) queues.get(name);
		}
	}
}
