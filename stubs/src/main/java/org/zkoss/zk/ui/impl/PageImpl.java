/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.impl;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.sys.PageCtrl;

/**
 * A page of a desktop. The stand-in's page holds no resource of its own, so it has nothing to
 * prepare or release.
 */
public class PageImpl implements Page, PageCtrl {
	private final Desktop _desktop;

	public PageImpl(Desktop desktop) {
		_desktop = desktop;
	}

	public Desktop getDesktop() {
		return _desktop;
	}

	public void preInit() {
	}

	public void destroy() {
	}
}
