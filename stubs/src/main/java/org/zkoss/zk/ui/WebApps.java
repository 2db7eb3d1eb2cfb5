/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * Web application utilities.
 */
public class WebApps {
	/** The web application of the current execution. */
	public static WebApp getCurrent() {
		Execution exec = Executions.getCurrent();
		return exec != null ? exec.getDesktop().getWebApp() : null;
	}
}
