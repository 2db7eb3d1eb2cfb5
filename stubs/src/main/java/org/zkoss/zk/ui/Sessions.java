/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * Session utilities.
 */
public class Sessions {
	/** The stand-in host keeps no sessions, so there is never a current one. */
	public static Session getCurrent(boolean create) {
		return null;
	}
}
