/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.util;

import org.zkoss.zk.ui.metainfo.TemplateInfo;

/**
 * Gives the definition a template is made of.
 */
public interface TemplateCtrl {
	TemplateInfo getMeta();
}
