/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * The base object and property an expression ends at.
 */
public interface ValueReference {
	Object getBase();

	Object getProperty();
}
