/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

/**
 * A property of a base object, with a value.
 */
public interface Property {
	Object getBase();

	Object getValue();

	String getProperty();
}
