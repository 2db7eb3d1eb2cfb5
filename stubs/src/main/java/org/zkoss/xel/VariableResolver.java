/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * Resolves the variables of an expression.
 */
public interface VariableResolver {
	Object resolveVariable(String name) throws XelException;
}
