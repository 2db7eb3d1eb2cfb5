/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

/**
 * A failure of the user interface.
 */
public class UiException extends RuntimeException {
	public UiException(String message) {
		super(message);
	}

	public UiException(String message, Throwable cause) {
		super(message, cause);
	}

	public UiException(Throwable cause) {
		super(cause);
	}

	public static class Aide {
		/** Returns ex itself when it is a UiException, else a UiException wrapping it. */
		public static UiException wrap(Throwable ex) {
			return ex instanceof UiException ? (UiException) ex : new UiException(ex);
		}
	}
}
