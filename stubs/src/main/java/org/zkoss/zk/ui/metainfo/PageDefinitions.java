/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import org.zkoss.zk.ui.WebApp;

/**
 * Page definition utilities.
 */
public class PageDefinitions {
	/** The locator of the resources a page refers to: here the web application itself. */
	public static Object getLocator(WebApp wapp, String path) {
		return wapp;
	}
}
