/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import org.zkoss.xel.ExpressionX;

/**
 * An expression standing for a property already at hand, evaluated without a context.
 */
public abstract class PropertyExpression implements ExpressionX {
}
