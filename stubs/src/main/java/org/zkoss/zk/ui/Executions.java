/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * Gives the execution of the current thread.
 */
public class Executions {
	protected static final ThreadLocal<Execution> _exec = new ThreadLocal<>();

	public static Execution getCurrent() {
		return _exec.get();
	}
}
