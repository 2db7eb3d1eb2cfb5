/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.fn;

/**
 * Functions for pages.
 */
public class ZkFns {
	/** Makes a path absolute from the web application's root. */
	public static String toAbsoluteURI(String uri, boolean skipInclude) {
		return uri.startsWith("/") ? uri : "/" + uri;
	}
}
