/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import org.zkoss.zk.ui.UiException;

/**
 * Binding helpers.
 */
public class MiscUtil {
	/** The failure, with what it happened on added to its message. */
	public static RuntimeException mergeExceptionInfo(Throwable ex, Object info) {
		return new UiException(ex.getMessage() + ", at " + info, ex);
	}
}
