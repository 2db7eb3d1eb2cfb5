/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Tells that a property of a base object changed.
 */
public class PropertyChangeEvent extends Event {
	private final Object _base;
	private final String _prop;

	public PropertyChangeEvent(Component comp, Object base, String prop) {
		super("onPropertyChange");
		_base = base;
		_prop = prop;
	}

	public Object getBase() {
		return _base;
	}

	public String getProperty() {
		return _prop;
	}
}
