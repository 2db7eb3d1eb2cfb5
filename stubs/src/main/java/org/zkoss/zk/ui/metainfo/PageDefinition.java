/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import org.zkoss.zk.ui.Page;

/**
 * The nodes a page file defines. The stand-in's definitions carry no directives, so there is
 * nothing to run when a page is prepared or initialized.
 */
public class PageDefinition extends NodeInfo {
	public PageDefinition() {
		super("page");
	}

	public void preInit(Page page) {
	}

	public void init(Page page, boolean evalHeaders) {
	}
}
