/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * A parsed expression that also knows its text.
 */
public interface ExpressionX extends Expression {
	String getExpressionString();
}
