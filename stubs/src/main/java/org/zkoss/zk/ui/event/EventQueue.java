/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zkoss.zk.ui.UiException;

/**
 * A queue that hands each published event to its subscribers, in the publisher's thread.
 */
public class EventQueue<T extends Event> {
	private final List<EventListener<T>> _subscribers = new CopyOnWriteArrayList<>();

	public void publish(T event) {
		for (EventListener<T> subscriber : _subscribers) {
			try {
				subscriber.onEvent(event);
			} catch (Exception e) {
				throw UiException.Aide.wrap(e);
			}
		}
	}

	public void subscribe(EventListener<T> listener) {
		_subscribers.add(listener);
	}
}
