/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * A failure to parse or evaluate an expression.
 */
public class XelException extends RuntimeException {
	public XelException(String message, Throwable cause) {
		super(message, cause);
	}
}
