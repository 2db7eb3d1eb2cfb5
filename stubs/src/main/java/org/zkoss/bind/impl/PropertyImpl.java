/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import org.zkoss.bind.Property;

/**
 * A property of a base object, with a value.
 */
public class PropertyImpl implements Property {
	private final Object _base;
	private final String _property;
	private final Object _value;

	public PropertyImpl(Object base, String property, Object value) {
		_base = base;
		_property = property;
		_value = value;
	}

	public Object getBase() {
		return _base;
	}

	public Object getValue() {
		return _value;
	}

	public String getProperty() {
		return _property;
	}
}
