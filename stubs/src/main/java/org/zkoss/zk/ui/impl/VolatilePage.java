/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.impl;

import org.zkoss.zk.ui.metainfo.PageDefinition;

/**
 * A page made from a definition only to create components, never attached to a desktop.
 */
public class VolatilePage extends PageImpl {
	public VolatilePage(PageDefinition pgdef) {
		super(null);
	}
}
