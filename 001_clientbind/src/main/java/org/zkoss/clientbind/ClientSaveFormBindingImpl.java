/*
 * Form save binding that holds a property, an optional validator expression with its arguments,
 * and a map of form properties, and supports only validation. The validator and argument strings
 * pass through the composer's client-expression check and are parsed once by the binder's
 * evaluator during construction. getValidator evaluates the parsed expression against the
 * component on each call. getValidates reports the bound property together with two properties for
 * each form property, one on the base object and one on the bound value.
 */
package org.zkoss.clientbind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.Converter;
import org.zkoss.bind.Form;
import org.zkoss.bind.Property;
import org.zkoss.bind.ValidationContext;
import org.zkoss.bind.Validator;
import org.zkoss.bind.impl.BindEvaluatorXUtil;
import org.zkoss.bind.impl.PropertyImpl;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.bind.sys.ConditionType;
import org.zkoss.bind.sys.SaveFormBinding;
import org.zkoss.json.JSONObject;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zk.ui.Component;

public class ClientSaveFormBindingImpl implements SaveFormBinding {
    private final ClientBinder _binder;
    private final Component _comp;
    private final String _fieldName;

    private final Property _property;

    //null if no validator expression was given
    private final ExpressionX _validator;
    private Map<String, Object> _validatorArgs;
    /**
     * Form properties as given; getValidates requires a JSONObject here when the map is not null.
     */
    private final Map _formProps;
    private final String _formId;

    public ClientSaveFormBindingImpl(ClientBinder binder, Component comp, String fieldName, Property property, String validator, Map<String, Object> validatorArgs, Map formProps, String formId) {
        _binder = binder;
        _comp = comp;
        _fieldName = fieldName;
        _property = property;

        //TODO, don't parse expression in constructor, parse it later
        final BindEvaluatorX eval = binder.getEvaluatorX();

        // Validator parsing happens here, so any parse error surfaces from the constructor.
        _validator = validator == null ? null : parseValidator(eval, validator);
        Map<String, String[]> args = new HashMap<>();
        if(validatorArgs != null) {
            // Each argument value must be a List of strings, else a ClassCastException is thrown;
            // each string goes through the client-expression check and the list becomes a String
            // array, so an entry max → ["10"] reaches parseArgs as max → {"10"} after checking.
            validatorArgs.forEach((key, value) ->
                    args.put(key, ((List<String>) value).stream().map(ClientBindComposer::checkClientExpression).toArray(String[]::new)));
        }
        _validatorArgs = BindEvaluatorXUtil.parseArgs(eval, args);
        _formProps = formProps;
        _formId = formId;
    }

    private ExpressionX parseValidator(BindEvaluatorX eval, String exprValidator) {
        return eval.parseExpressionX(null, ClientBindComposer.checkClientExpression(exprValidator), Object.class);
    }

    public void save(BindContext bindContext) {
        throw new IllegalStateException("Not supported yet!");
    }

    @Override
    public void validate(ValidationContext vctx) {
        final Validator validator = getValidator();
        if (validator == null) {
            // Raised when getValidator yields null, either because no validator expression was
            // given or because the binder resolves no validator for the evaluated name.
            throw new NullPointerException("cannot find validator for " + this);
        }
        validator.validate(vctx);
    }

    @Override
    public Property getValidate(BindContext bindContext) {
        return _property;
    }

    @Override
    public boolean hasValidator() {
        return _validator != null;
    }

    public Validator getValidator() {
        if (_validator == null)
            return null;

        final BindEvaluatorX eval = getBinder().getEvaluatorX();
        // The expression is evaluated with no bind context, against this binding's component.
        Object obj = eval.getValue(null, getComponent(), _validator);
        if (obj instanceof Validator) {
            return (Validator) obj;
        }
        if (obj instanceof String) { //validator name
            return getBinder().getValidator((String) obj);
        }
        // Any other result, including null, ends here.
        throw new ClassCastException("result of expression '" + _validator.getExpressionString() + "' is not a Validator, is " + obj);
    }

    public Map<String, Object> getValidatorArgs() {
        return _validatorArgs;
    }

    @Override
    public Binder getBinder() {
        return _binder;
    }

    @Override
    public Component getComponent() {
        return _comp;
    }

    public Map<String, Object> getArgs() {
        return null;
    }

    public Converter getConverter() {
        throw new IllegalStateException("Not supported yet!");
    }

    public String getFieldName() {
        return _fieldName;
    }

    public Form getFormBean() {
        // Assumes the property's base is a Form; any other base throws ClassCastException.
        return (Form) _property.getBase();
    }

    @Override
    public String getFormId() {
        return _formId;
    }

    public String getCommandName() {
        throw new IllegalStateException("Not supported yet!");
    }

    public String getPropertyString() {
        throw new IllegalStateException("Not supported yet!");
    }

    public ConditionType getConditionType() {
        throw new IllegalStateException("Not supported yet!");
    }

    public ExpressionX getFieldExpression(BindEvaluatorX eval, String field) {
        throw new IllegalStateException("Not supported yet!");
    }

    public ExpressionX getFormExpression(BindEvaluatorX eval, String field) {
        throw new IllegalStateException("Not supported yet!");
    }

    public Map<String, Object> getConverterArgs() {
        throw new IllegalStateException("Not supported yet!");
    }

    public ExpressionX getProperty() {
        throw new IllegalStateException("Not supported yet!");
    }

    @Override
    public Set<Property> getValidates(BindContext ctx) {
        Set<Property> properties = new HashSet<>(3);
        properties.add(_property);
        JSONObject formBean = (JSONObject) _formProps;
        if (formBean != null) {
            // Each form property adds two entries carrying the form value, one on the bound
            // property's base and one on its value; with form properties {a: 1} the set holds the
            // bound property, (base, a, 1) and (value, a, 1).
            for (Map.Entry entry : formBean.entrySet()) {
                String prop = (String) entry.getKey();
                Object value = entry.getValue();
                properties.add(new PropertyImpl(_property.getBase(), prop, value));
                properties.add(new PropertyImpl(_property.getValue(), prop, value));
            }
        }
        return properties;
    }
}
