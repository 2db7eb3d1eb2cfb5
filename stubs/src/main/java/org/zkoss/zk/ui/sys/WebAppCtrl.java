/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Session;

/**
 * What the host itself asks of a web application.
 */
public interface WebAppCtrl {
	DesktopCache getDesktopCache(Session sess);
}
