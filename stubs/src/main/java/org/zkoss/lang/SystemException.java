/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang;

/**
 * A failure of the system.
 */
public class SystemException extends RuntimeException {
	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public SystemException(Throwable cause) {
		super(cause);
	}

	public static class Aide {
		/** Returns ex itself when it is a SystemException, else a SystemException wrapping it. */
		public static SystemException wrap(Throwable ex) {
			return ex instanceof SystemException ? (SystemException) ex : new SystemException(ex);
		}
	}
}
