/*
 * Validates a client value without writing it. It finds the cached bean named by the $id$ in
 * $vbp$, then converts the value with the cv converter or coerces it to the bean property's type.
 * It runs the composer's validators and sends the boolean result back under the same command name.
 * An unknown bean id raises a NullPointerException that carries that id.
 */
package org.zkoss.clientbind;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.Clients;

/**
 * The command from client when :vbd binding attribute (client binding) is
 * updated. It validates the value sent by the client and replies whether it
 * is valid.
 */
public class ValidateBindingCommand {
    private ClientBindComposer composer;
    private Component view;

    private ValidateBindingCommand(ClientBindComposer composer) {
        this.composer = composer;
        this.view = composer.view;
    }

    /**
     * Returns true whenever it completes. Unlike the update path, comp may be null here when the
     * uuid no longer resolves.
     */
    private boolean process(String command, Map<String, Object> data) {
        Map<String, Object> args = (Map<String, Object>) data.get("args");
        Map validatorData = (Map) args.get("$vbd$");
        Map validatorProperty = (Map) args.get("$vbp$");
        Object bean = composer.getCachedBeanById((String) validatorProperty.get("$id$"));
        if (bean != null) {
            String converterExpr = (String) args.get("cv");
            Object value = validatorProperty.get("value");

            Component comp = view.getDesktop().getComponentByUuidIfAny((String) validatorProperty.get("uuid"));
            if (converterExpr != null) {
                value = composer.doConvertCoerceToBean(value, comp, converterExpr, (Map<Object, Object>) args.get("cvp"));
            } else {
                value = composer.coerceToBeanProp(bean, (String) validatorProperty.get("prop"), value);
            }

            boolean isValid = composer.doValidate(validatorData, validatorProperty, bean, comp, (String) validatorProperty.get("prop"), value);
            Clients.sendClientCommand(view, command, isValid);
        } else {
            throw new NullPointerException("Bean is null [" + validatorProperty.get("$id$") + "]");
        }
        return true;
    }

    public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
        return new ValidateBindingCommand(composer).process(command, data);
    }
}
