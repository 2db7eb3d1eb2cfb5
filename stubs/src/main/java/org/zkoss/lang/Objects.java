/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang;

/**
 * Object utilities.
 */
public class Objects {
	public static boolean equals(Object a, Object b) {
		return java.util.Objects.equals(a, b);
	}
}
