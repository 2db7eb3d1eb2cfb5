/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * A page of a desktop.
 */
public interface Page {
	Desktop getDesktop();
}
