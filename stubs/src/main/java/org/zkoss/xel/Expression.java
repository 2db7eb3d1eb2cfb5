/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * A parsed expression.
 */
public interface Expression {
	Object evaluate(XelContext ctx) throws XelException;
}
