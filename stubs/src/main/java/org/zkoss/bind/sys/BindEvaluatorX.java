/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

import org.zkoss.bind.BindContext;
import org.zkoss.xel.Expression;
import org.zkoss.xel.ExpressionX;
import org.zkoss.xel.ValueReference;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;

/**
 * Parses and evaluates binding expressions.
 */
public interface BindEvaluatorX {
	Expression parseExpression(String expression, Class expectedType) throws XelException;

	Object evaluate(Page page, Expression expression) throws XelException;

	Object evaluate(Component comp, Expression expression) throws XelException;

	ExpressionX parseExpressionX(BindContext ctx, String expression, Class<?> expectedType) throws XelException;

	void setValue(BindContext ctx, Component comp, ExpressionX expression, Object value) throws XelException;

	Object getValue(BindContext ctx, Component comp, ExpressionX expression) throws XelException;

	Class<?> getType(BindContext ctx, Component comp, ExpressionX expression) throws XelException;

	ValueReference getValueReference(BindContext ctx, Component comp, ExpressionX expression) throws XelException;

	boolean isReadOnly(BindContext ctx, Component comp, ExpressionX expression) throws XelException;
}
