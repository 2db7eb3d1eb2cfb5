/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.util;

/**
 * A pair of values.
 */
public class Pair {
}
