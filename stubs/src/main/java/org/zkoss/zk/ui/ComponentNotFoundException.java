/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * Thrown when a fellow component is not found.
 */
public class ComponentNotFoundException extends UiException {
	public ComponentNotFoundException(String message) {
		super(message);
	}
}
