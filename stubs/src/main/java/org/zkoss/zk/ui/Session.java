/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * A client's session.
 */
public interface Session {
	WebApp getWebApp();
}
