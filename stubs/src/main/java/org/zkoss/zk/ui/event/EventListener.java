/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.event;

/**
 * Listens to events.
 */
public interface EventListener<T extends Event> {
	void onEvent(T event) throws Exception;
}
