/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class Locales {
	/** Returns the locale of the current request; here always the JVM default. */
	public static Locale getCurrent() {
		return Locale.getDefault();
	}
}
