/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import java.net.URL;

import javax.servlet.ServletContext;

/**
 * The web application: its resources come from the class path.
 */
public class WebApp {
	/** The stand-in runs in no servlet container, so there is no servlet context. */
	public ServletContext getServletContext() {
		return null;
	}

	public URL getResource(String path) {
		return Thread.currentThread().getContextClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
	}
}
