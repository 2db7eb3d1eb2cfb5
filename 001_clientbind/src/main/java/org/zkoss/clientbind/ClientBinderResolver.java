/*
 * Wraps another bind evaluator and forwards parsing, setting, type, reference and read-only
 * queries to it, while evaluating values itself. getValue evaluates property expressions without a
 * context. It evaluates other expressions in a context whose variable resolver looks a name up in
 * the composer's cached beans first, then among the desktop's components by UUID. Next it yields a
 * placeholder component for names with the "_z_" prefix, and only then falls back to the default
 * resolver.
 */
package org.zkoss.clientbind;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.impl.BindEvaluatorXImpl;
import org.zkoss.bind.impl.MiscUtil;
import org.zkoss.bind.impl.PropertyExpression;
import org.zkoss.bind.impl.SimpleBindXelContext;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.xel.Expression;
import org.zkoss.xel.ExpressionX;
import org.zkoss.xel.ValueReference;
import org.zkoss.xel.VariableResolver;
import org.zkoss.xel.XelContext;
import org.zkoss.xel.XelException;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;

public class ClientBinderResolver extends BindEvaluatorXImpl implements BindEvaluatorX {

    /**
     * Evaluator that receives every call except getValue and context creation.
     */
    private BindEvaluatorX delegate;
    private Component _view;

    public ClientBinderResolver(Component view, BindEvaluatorX bindEvaluatorX) {
        // Both superclass arguments are null, yet the inherited context creation is still used by
        // newXelContext below.
        super(null, null);
        _view = view;
        delegate = bindEvaluatorX;
    }

    @Override
    public Expression parseExpression(String expression, Class expectedType) throws XelException {
        return delegate.parseExpression(expression, expectedType);
    }

    @Override
    public Object evaluate(Page page, Expression expression) throws XelException {
        return delegate.evaluate(page, expression);
    }

    @Override
    public Object evaluate(Component comp, Expression expression) throws XelException {
        return delegate.evaluate(comp, expression);
    }

    @Override
    public ExpressionX parseExpressionX(BindContext ctx, String expression, Class<?> expectedType) throws XelException {
        return delegate.parseExpressionX(ctx, expression, expectedType);
    }

    @Override
    public void setValue(BindContext ctx, Component comp, ExpressionX expression, Object value) throws XelException {
        delegate.setValue(ctx, comp, expression, value);
    }

    @Override
    public Object getValue(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
        try {
            // Property expressions are evaluated with a null context, so they never see the custom
            // resolver.
            if (expression instanceof PropertyExpression) {
                return expression.evaluate(null);
            } else {
                return expression.evaluate(newXelContext(ctx, comp));
            }

        } catch (Exception x) {
            // Any failure, checked or not, is rethrown merged with information about the
            // component.
            throw MiscUtil.mergeExceptionInfo(x, comp);
        }
    }

    @Override
    public Class<?> getType(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
        return delegate.getType(ctx, comp, expression);
    }

    @Override
    public ValueReference getValueReference(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
        return delegate.getValueReference(ctx, comp, expression);
    }

    @Override
    public boolean isReadOnly(BindContext ctx, Component comp, ExpressionX expression) throws XelException {
        return delegate.isReadOnly(ctx, comp, expression);
    }

    @Override
    protected XelContext newXelContext(BindContext ctx, Component comp) {
        final SimpleBindXelContext context = (SimpleBindXelContext) super.newXelContext(ctx, comp);
        // The default resolver is captured before it is replaced, so the fallback at the end calls
        // it rather than the wrapper itself.
        final VariableResolver variableResolver = context.getVariableResolver();
        context.setVariableResolver(new VariableResolver() {
            public Object resolveVariable(String name) throws XelException {
                // The composer is read from the view's "$composer" attribute on every lookup; a
                // missing composer makes this throw.
                ClientBindComposer composer = (ClientBindComposer) _view.getAttribute("$composer");
                Object cachedBean = composer.getCachedBeanById(name);
                if (cachedBean != null) {
                    return cachedBean;
                }
                Component component = _view.getDesktop().getComponentByUuidIfAny(name);
                if (component != null) {
                    return component;
                }

                // Names with this prefix that match no cached bean or component still resolve to a
                // placeholder component instead of reaching the default resolver.
                if (name.startsWith("_z_"))
                    return new DummyComponent(_view, name);

                return variableResolver.resolveVariable(name);
            }
        });
        return context;
    }
}
