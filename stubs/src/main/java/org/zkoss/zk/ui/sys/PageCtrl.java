/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.sys;

/**
 * What the host itself asks of a page.
 */
public interface PageCtrl {
	void preInit();

	void destroy();
}
