/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Desktop;

/**
 * The desktops of a session.
 */
public interface DesktopCache {
	Desktop getDesktopIfAny(String desktopId);
}
