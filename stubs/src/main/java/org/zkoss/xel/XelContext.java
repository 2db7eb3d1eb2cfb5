/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.xel;

/**
 * The context an expression is evaluated in.
 */
public interface XelContext {
	VariableResolver getVariableResolver();
}
