/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.util;

import java.util.TimeZone;

/**
 * Time zone helpers.
 */
public class TimeZones {
	/** Returns the time zone of the current request; here always the JVM default. */
	public static TimeZone getCurrent() {
		return TimeZone.getDefault();
	}
}
