/*
 * Holds one build identifier string as a constant; the class cannot be instantiated.
 */
package org.zkoss.za11y;

public final class Version {
	private Version() {
	}

	public static final String UID = "10.0.0.FL.20240221";
}
