/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.event;

/**
 * An event, by name.
 */
public class Event {
	private final String _name;

	public Event(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
