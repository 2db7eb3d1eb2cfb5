/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang;

/**
 * A failure of an operation.
 */
public class OperationException extends SystemException {
	public OperationException(String message) {
		super(message, null);
	}

	public OperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
