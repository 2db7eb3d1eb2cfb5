/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.sys;

import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;

/**
 * Sets the execution of the current thread.
 */
public class ExecutionsCtrl extends Executions {
	public static void setCurrent(Execution exec) {
		_exec.set(exec);
	}
}
