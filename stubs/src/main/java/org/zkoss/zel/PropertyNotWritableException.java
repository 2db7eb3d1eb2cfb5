/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zel;

/**
 * Thrown when a property cannot be written.
 */
public class PropertyNotWritableException extends RuntimeException {
	public PropertyNotWritableException(String message) {
		super(message);
	}
}
