/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import java.beans.FeatureDescriptor;
import java.util.Iterator;
import java.util.concurrent.Callable;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.el.ValueExpression;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.xel.Expression;
import org.zkoss.xel.ExpressionX;
import org.zkoss.xel.ValueReference;
import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelContext;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;

/**
 * Evaluates binding expressions, such as vm.person.name, b5[0] or vm.count + 1, through EL. A name
 * resolves from the component's attributes (and its ancestors' and fellows), then from the
 * resolver given, then from the current execution's resolver.
 */
public class BindEvaluatorXImpl implements BindEvaluatorX {
	private final VariableResolver _resolver;
	private final ExpressionFactory _factory;

	public BindEvaluatorXImpl(VariableResolver resolver, ExpressionFactory factory) {
		_resolver = resolver;
		_factory = factory != null ? factory : ExpressionFactory.newInstance();
	}

	public Expression parseExpression(String expression, Class expectedType) throws XelException {
		return parseExpressionX(null, expression, expectedType);
	}

	public Object evaluate(Page page, Expression expression) throws XelException {
		// The page is ignored here, so names resolve only through the given resolver and the
		// current execution, while ZK's evaluator also resolves them through the page's variable
		// resolvers.
		return expression.evaluate(newXelContext(null, null));
	}

	public Object evaluate(Component comp, Expression expression) throws XelException {
		return expression.evaluate(newXelContext(null, comp));
	}

	public ExpressionX parseExpressionX(BindContext ctx, String expression, Class<?> expectedType) throws XelException {
		try {
			return new ELExpression(expression,
					_factory.createValueExpression(new StandardELContext(_factory), "${" + expression + "}", expectedType));
		} catch (ELException e) {
			throw new XelException(e.getMessage(), e);
		}
	}

	public void setValue(BindContext ctx, Component comp, ExpressionX expression, Object value) throws XelException {
		ELContext elctx = newELContext(newXelContext(ctx, comp));
		run(() -> {
			((ELExpression) expression)._value.setValue(elctx, value);
			return null;
		});
	}

	public Object getValue(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
		return expression.evaluate(newXelContext(ctx, comp));
	}

	public Class<?> getType(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
		ELContext elctx = newELContext(newXelContext(ctx, comp));
		return (Class<?>) run(() -> ((ELExpression) expression)._value.getType(elctx));
	}

	public ValueReference getValueReference(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
		ELContext elctx = newELContext(newXelContext(ctx, comp));
		javax.el.ValueReference ref = (javax.el.ValueReference) run(() -> ((ELExpression) expression)._value.getValueReference(elctx));
		return ref == null ? null : new ValueReference() {
			public Object getBase() {
				return ref.getBase();
			}

			public Object getProperty() {
				return ref.getProperty();
			}
		};
	}

	public boolean isReadOnly(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
		ELContext elctx = newELContext(newXelContext(ctx, comp));
		return (Boolean) run(() -> ((ELExpression) expression)._value.isReadOnly(elctx));
	}

	protected XelContext newXelContext(BindContext ctx, Component comp) {
		return new SimpleBindXelContext(name -> {
			Object value = comp != null ? comp.getAttributeOrFellow(name, true) : null;
			if (value == null && _resolver != null)
				value = _resolver.resolveVariable(name);
			Execution exec = Executions.getCurrent();
			return value != null || exec == null ? value : exec.getVariableResolver().resolveVariable(name);
		});
	}

	/** An EL context whose names resolve through the XEL context's variable resolver. */
	private ELContext newELContext(XelContext xelctx) {
		StandardELContext elctx = new StandardELContext(_factory);
		elctx.addELResolver(new ELResolver() {
			public Object getValue(ELContext context, Object base, Object property) {
				if (base != null)
					return null;
				context.setPropertyResolved(true);
				return xelctx.getVariableResolver().resolveVariable(String.valueOf(property));
			}

			public Class<?> getType(ELContext context, Object base, Object property) {
				return null;
			}

			public void setValue(ELContext context, Object base, Object property, Object value) {
			}

			public boolean isReadOnly(ELContext context, Object base, Object property) {
				return true;
			}

			public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
				return null;
			}

			public Class<?> getCommonPropertyType(ELContext context, Object base) {
				return base == null ? String.class : null;
			}
		});
		return elctx;
	}

	private static Object run(Callable<Object> call) {
		try {
			return call.call();
		} catch (Exception e) {
			throw new XelException(e.getMessage(), e);
		}
	}

	private final class ELExpression implements ExpressionX {
		private final String _expr;
		private final ValueExpression _value;

		private ELExpression(String expr, ValueExpression value) {
			_expr = expr;
			_value = value;
		}

		public Object evaluate(XelContext ctx) throws XelException {
			ELContext elctx = newELContext(ctx);
			return run(() -> _value.getValue(elctx));
		}

		public String getExpressionString() {
			return _expr;
		}
	}
}
