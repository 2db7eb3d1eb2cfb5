/*
 * Applies a value sent from the browser for a client-bound property to a server-side bean. The
 * static entry point builds one instance per request from the composer and keeps its binder, view
 * and evaluator. process finds the target bean in the composer's cache, converts or coerces the
 * raw value, and validates it when a base bean is found. It then writes the value through a
 * setter, a JSON update or an EL expression. Finally it publishes property-change events for
 * annotated setters, or echoes the value to the client under the same command name, or sends a
 * skipped marker when validation fails.
 */
package org.zkoss.clientbind;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.SECOND;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.bind.Property;
import org.zkoss.bind.PropertyChangeEvent;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.bind.annotation.NotifyChangeDisabled;
import org.zkoss.bind.annotation.SmartNotifyChange;
import org.zkoss.bind.converter.FormattedTimeConverter;
import org.zkoss.bind.impl.BindContextUtil;
import org.zkoss.bind.init.ViewModelAnnotationResolvers;
import org.zkoss.bind.proxy.ProxyHelper;
import org.zkoss.bind.sys.BindEvaluatorX;
import org.zkoss.bind.xel.zel.BindELContext;
import org.zkoss.clientbind.ui.util.ObjectMappers;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;
import org.zkoss.json.JavaScriptValue;
import org.zkoss.lang.Classes;
import org.zkoss.lang.Objects;
import org.zkoss.lang.reflect.Fields;
import org.zkoss.util.Locales;
import org.zkoss.util.TimeZones;
import org.zkoss.xel.ExpressionX;
import org.zkoss.zel.PropertyNotWritableException;
import org.zkoss.zel.impl.util.ReflectionUtil;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Calendar;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Timebox;

/**
 * The command from client when :ubd binding attribute (client binding) is
 * updated. This will normally happen when an input component is changed by
 * user.
 */
public class UpdateBindingCommand {
    /**
     * Root component of the composer; used for desktop lookups, as the target of client commands
     * and as temporary attribute storage for bracket expressions.
     */
    private Component view;
    private ClientBinder binder;
    private ClientBindComposer composer;
    /**
     * Evaluator used to parse expressions and to read and write them against the view.
     */
    private BindEvaluatorX _evalx;

    private UpdateBindingCommand(ClientBindComposer composer) {
        this.binder = composer.getBinder();
        this.view = composer.view;
        this.composer = composer;
        this._evalx = this.composer.getEvaluatorX();
    }

    /**
     * Returns the last segment of a property path. For example, "a.b.c" gives "c", "items[0].name"
     * gives "name" and "items[2]" gives "2".
     */
    private String parseLastPart(String prop) {
        //xxx[1]["name"]
        int startBracket = prop.indexOf("[");
        // When a bracket is present and the first dot follows a closed bracket pair, the segment
        // after the last dot is parsed again; otherwise the text inside the first bracket pair is
        // parsed again.
        if (startBracket >= 0) {
            int startDot = prop.indexOf(".");
            if (startDot >= 0 && startBracket < startDot) {
                int endBracket = prop.indexOf("]");
                if (endBracket < startDot) {
                    String[] props = prop.split("\\.");
                    return parseLastPart(props[props.length - 1]);
                }
            }
            // For example, "items[2]" recurses on "2", which has neither bracket nor dot and comes
            // back unchanged.
            return parseLastPart(prop.substring(startBracket + 1, prop.indexOf("]")));
        }
        // For a plain dotted path the part after the last dot wins, and a path with no dot returns
        // whole.
        String[] props = prop.split("\\.");
        return props[props.length - 1];
    }

    /**
     * Returns true only when validation fails and the skipped marker has been sent, and false on
     * every other path that completes. A missing args map, $ubd$ map or prop entry ends in an
     * exception before anything is written.
     */
    private boolean process(String command, Map<String, Object> data) {
        Map<String, Object> args = (Map<String, Object>) data.get("args");
        Map pojo = (Map) args.get("$ubd$");
        String baseId = (String) args.get("baseId");
        String buid = (String) pojo.get("$id$");
        // Removes every "$$" marker so the id matches the key of the composer's bean cache.
        if(buid != null) {
            buid = buid.replace("$$", "");
        }
        boolean isForm = false;
        // A "$$" marker in baseId flags a form binding: it is removed and isForm is set to true,
        // while an id without the marker leaves isForm false.
        if(baseId != null) {
            String newbuid = baseId.replace("$$", "");
            if(!newbuid.equals(baseId)) {
                isForm = true;
                baseId = newbuid;
            }
        }
        Object base = composer.getCachedBeanById(baseId);
        Object bean = composer.getCachedBeanById(buid);
        // value and prop are removed from the pojo. Later, when no setter call succeeds, the
        // remaining entries plus lastProp are serialized and read onto the bean.
        Object value = pojo.remove("value");
        String converterExpr = (String) args.get("cv");
        String prop = (String) pojo.remove("prop");
        // For example, prop "items[0].name" gives firstProp "items" and lastProp "name".
        String firstProp = parseFirstPart(prop);
        String lastProp = parseLastPart(prop);
        boolean isBracket = prop.contains("[");

        // For bracket paths the bean becomes the value of its first segment when that value is
        // non-null. A missing property keeps the original bean, and buid is re-derived from
        // whichever bean results.
        if (isBracket) {
            try {
                Object propBean = Fields.get(bean, firstProp);
                if(propBean != null) {
                    bean = propBean;
                }
            } catch (NoSuchMethodException e) {
            }
            buid = composer.getBeanUid(bean);
        }

        // With a converter, the named converter turns the raw client value into the bean's type,
        // and coerceToBeanProp is not applied on this branch.
        if (converterExpr != null) {
            String uuid = (String) args.get("uuid");
            Component target = view.getDesktop().getComponentByUuidIfAny(uuid);
            // Date, time and calendar components send epoch milliseconds as a Long, so the value
            // is wrapped in a Date before conversion.
            if (value instanceof Long &&
                    (target instanceof Datebox || target instanceof Timebox || target instanceof Calendar)) {
                value = new Date((Long) value);
            }
            value = composer.doConvertCoerceToBean(value, target, converterExpr, (Map<Object, Object>) args.get("cvp"));

            //keep the date part of the old value and take only the time from the converted one
            Converter converter = composer.findConverter(target, converterExpr);
            // If the converted value reads 09:15:00.000 in the current time zone, the result keeps
            // the old value's year, month and day and sets 09:15:00.000. This happens only when
            // the old value is a Date and the new value is non-null.
            if (converter instanceof FormattedTimeConverter) {
                try {
                    Object oldDate = Fields.get(bean, lastProp);
                    if (oldDate instanceof Date && value != null) {
                        java.util.Calendar cal = java.util.Calendar.getInstance();
                        // Reading the new time and writing it onto the old date both use the
                        // current time zone, so the hour fields agree.
                        cal.setTimeZone(TimeZones.getCurrent());
                        cal.setTime((Date)value);

                        int h = cal.get(HOUR_OF_DAY);
                        int m = cal.get(MINUTE);
                        int s = cal.get(SECOND);
                        int ms = cal.get(MILLISECOND);

                        cal.setTime((Date)oldDate);
                        cal.set(HOUR_OF_DAY, h);
                        cal.set(MINUTE, m);
                        cal.set(SECOND, s);
                        cal.set(MILLISECOND, ms);

                        value = cal.getTime();
                    }
                } catch (NoSuchMethodException e) {
                }
            }
        } else {
            // A JSON object carrying $id$ names a bean already cached by the composer. It is read
            // as a new instance of that bean's class, falling back to the cached bean if reading
            // fails. When the result equals the cached bean, the cached instance itself is used,
            // so identity is kept.
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("$id$")) {
                //resolve the cached bean the JSON value refers to
                Object beanById = composer.getCachedBeanById(String.valueOf(((JSONObject) value).get("$id$")));
                if (beanById != null) {
                    ObjectReader valueObjectReader = ObjectMappers.SETTER_OBJECT_MAPPER.readerFor(beanById.getClass());
                    try {
                        value = valueObjectReader.readValue(((JSONObject) value).toJSONString());
                    } catch (Exception e) {
                        value = beanById;
                    }
                    if (Objects.equals(value, beanById)) {
                        value = beanById;
                    }
                }
            }
            // Bracket paths skip coercion, so their value reaches the expression as received.
            if (!isBracket) { //it doesn't check bracket type
                value = composer.coerceToBeanProp(bean, lastProp, value);
            }
        }

        // Validation, writing and notification happen only when the base bean resolves; without it
        // only the ex expression is evaluated.
        if (base != null) {
            String validationProp = isForm ? prop : lastProp;
            String expr = (String) args.get("ex");
            // ex overrides the validation property only when it has a dot before its first
            // bracket. For example, "vm.items[0].name" gives "items[0].name". "vm.person.name" has
            // no bracket, so parseFirstPart returns it whole and nothing changes.
            if(expr != null && !expr.isEmpty()) {
                String exprFirstPart = parseFirstPart(expr);
                int exprFirstPartLength = exprFirstPart.length();
                if(expr.length() != exprFirstPartLength &&
                    expr.substring(exprFirstPartLength, exprFirstPartLength+1).equals(".")) {
                    validationProp = expr.substring(exprFirstPartLength+1);
                }
            }
            // For forms both base and bean are wrapped in form proxies. Otherwise base is replaced
            // by bean, so validation and the later notify target the bean being written.
            base = isForm ? ProxyHelper.createFormProxy(base, base.getClass()) : bean;
            bean = isForm ? ProxyHelper.createFormProxy(bean, bean.getClass()) : bean;
            // A failed validation sends the skipped marker and returns without writing anything.
            if (!doValidate(base, args, validationProp, value)) {
                sendSkippedResponse(command);
                return true;//skip
            }

            // The bean is stored under its uid, or a random uid, as a view attribute so an
            // expression can address it. For example, prop "items[0].name" with uid "b1" becomes
            // "b1[0].name". The finally block removes the attribute even if evaluation throws.
            if (isBracket) {
                String beanUid = buid != null ? buid : UUID.randomUUID().toString();
                try {
                    view.setAttribute(beanUid, bean);
                    String propExpr = beanUid + prop.substring(firstProp.length());
                    //assign directly
                    evaluateExpression(propExpr, value, command);
                } finally {
                    view.removeAttribute(beanUid);
                }

                // Sent regardless of whether evaluateExpression found the value changed.
                Clients.sendClientCommand(view, command, value);
            } else {

                // Only the first setter found for lastProp is used.
                Method setterMethod = null;
                Method[] methods = ReflectionUtil.getSetter(bean.getClass(), lastProp);
                if (methods.length > 0) {
                    setterMethod = methods[0];

                    // The accessor resolved for lastProp must return a type the setter's parameter
                    // fits. A mismatch or a missing accessor becomes a
                    // PropertyNotWritableException with a localized message. If the message key
                    // cannot be found, the failure is dropped and the write goes ahead.
                    try {
                        // if the property is not accessible, throw an exception here
                        AccessibleObject accessibleObject =
                                Classes.getAccessibleObject(bean.getClass(), lastProp, new Class[0], 4);
                        if (accessibleObject instanceof Method && !((Method) accessibleObject).getReturnType().isAssignableFrom(setterMethod.getParameterTypes()[0]))
                            throw new NoSuchMethodException(); // inaccessible value
                    } catch (NoSuchMethodException e) {
                        Locale locale = Locales.getCurrent();
                        ResourceBundle bundle = ResourceBundle.getBundle(
                                "org.zkoss.zel.LocalStrings", locale);
                        try {
                            String template = bundle.getString("propertyNotWritable");
                            template = MessageFormat.format(template, bean.getClass().getName(), prop);
                            throw new PropertyNotWritableException(template);
                        } catch (MissingResourceException e1) { // i18n fail
                        }
                    }
                }

                boolean isNotifyDisabled = false;
                NotifyChange annt = null;
                SmartNotifyChange sannt = null;
                // Notify annotations are read from the setter, and pairing either @NotifyChange or
                // @SmartNotifyChange with @NotifyChangeDisabled is rejected.
                if (setterMethod != null) {
                    annt = ViewModelAnnotationResolvers.getAnnotation(setterMethod, NotifyChange.class);
                    NotifyChangeDisabled anntdis = ViewModelAnnotationResolvers.getAnnotation(setterMethod, NotifyChangeDisabled.class);
                    sannt = ViewModelAnnotationResolvers.getAnnotation(setterMethod, SmartNotifyChange.class);

                    if (annt != null && anntdis != null) {
                        throw new UiException("don't use " + NotifyChange.class + " with " + NotifyChangeDisabled.class +", choose only one");
                    }
                    if (sannt != null && anntdis != null) {
                        throw new UiException("don't use " + SmartNotifyChange.class + " with " + NotifyChangeDisabled.class + ", choose only one");
                    }
                    isNotifyDisabled = setterMethod.getAnnotation(NotifyChangeDisabled.class) != null;
                    Class<?> parameterType = setterMethod.getParameterTypes()[0];

                    // A null sent for a numeric primitive parameter becomes the Integer 0 before
                    // the reflective call; char and boolean parameters keep the null.
                    if (value == null && parameterType.isPrimitive() && !parameterType.equals(char.class) && !parameterType.equals(boolean.class)) {
                        value = 0;
                    }
                }
                // Records whether a reflective setter call succeeded; while it stays false, the
                // value is written by a JSON update of the bean instead.
                boolean updateBySetter = false;
                // A JSON value naming a cached bean updates that cached instance in place from the
                // JSON, and the updated instance is passed to the setter.
                if (value instanceof JSONObject) {
                    String valueBeanUid = (String) ((JSONObject) value).get("$id$");
                    if (valueBeanUid != null) {
                        Object valueBean = composer.getCachedBeanById(valueBeanUid);
                        if (valueBean != null) {
                            //update bean
                            ObjectReader valueObjectReader = ObjectMappers.SETTER_OBJECT_MAPPER.readerForUpdating(valueBean);
                            try {
                                Object valueObj = valueObjectReader.readValue(JSONValue.toJSONString(value));
                                if (setterMethod != null) {
                                    setterMethod.invoke(bean, valueObj);
                                    updateBySetter = true;
                                }
                            } catch (IllegalArgumentException e) {
                                //if the value is a bean and a setter requires string, continue the process here
                            } catch (Exception e) {
                                throw new UiException("Fail to update the bean, " + e.getMessage());
                            }
                        }
                    }
                } else if (setterMethod != null) {
                    try {
                        setterMethod.invoke(bean, value);
                        updateBySetter = true;
                    } catch (IllegalArgumentException e) {
                        //if the value is a bean and a setter requires string, continue the process here
                    } catch (Exception e) {
                        throw new UiException("Fail to update the bean, " + e.getMessage());
                    }
                }
                // Dates go back to epoch milliseconds before JSON encoding. The pojo, now holding
                // lastProp and the value, is then read onto the bean.
                if (!updateBySetter) {
                    if (value instanceof Date) {
                        value = ((Date) value).getTime();
                    }
                    pojo.put(lastProp, value);
                    String encoded = JSONValue.toJSONString(pojo);
                    try {
                        //handle with setter
                        ObjectReader objectReader = ObjectMappers.SETTER_OBJECT_MAPPER_ON_FAIL.readerForUpdating(bean);
                        objectReader.readValue(encoded);
                    } catch (JsonProcessingException e) {
                        throw UiException.Aide.wrap(e);
                    }
                }

                // With a notify annotation, the setter's notify properties are published as
                // PropertyChangeEvents on the binder's queue, and the client gets only the skipped
                // marker. When the annotation lists no names, prop on base is added to those
                // properties. Without an annotation, the value itself is serialized and sent back.
                if (!isNotifyDisabled) {
                    if (annt != null || sannt != null) { // @NotifyChange, prop is a dependency

                        BindContext bindContext = BindContextUtil.newBindContext(binder, null, true, null, view, null);
                        Set<Property> notifys = BindELContext.getNotifys(setterMethod, bean, (String)null, null, bindContext);

                        if ((annt != null && annt.value().length == 0) ||
                                (sannt != null && sannt.value().length == 0)) {
                            notifys.add(BindELContext.prepareProperty(base, prop, null, bindContext));
                        }
                        for (Property notifyProp : notifys) {
                            // The queue is looked up for each property and created if it is
                            // absent.
                            EventQueue<Event> queue =
                                    EventQueues.lookup(binder.getQueueName(), binder.getQueueScope(), true);
                            queue.publish(new PropertyChangeEvent(view, notifyProp.getBase(), notifyProp.getProperty()));
                        }
                        sendSkippedResponse(command);
                    } else {
                        try {
                            Clients.sendClientCommand(view, command, new JavaScriptValue(composer.writeValueAsString(value)));
                        } catch (JsonProcessingException e) {
                            ClientBindComposer.log.error("Unable to write a converted value into json, " + e.getMessage());
                        }
                    }
                    // Runs after either kind of reply, but not when notification is disabled.
                    composer.notifyDependsOn(bean, buid, lastProp);
                }
            }
        } else {
            // With no base bean nothing is validated or written through setters; a non-null ex is
            // evaluated and nothing else happens.
            String expr = (String) args.get("ex");
            if (expr != null) {
                //no base means it is not using form or bean, only evaluate the expression
                evaluateExpression(expr, value, command);
            }
        }
        return false;
    }

    /**
     * Replies with {"$ubd$": false} under the same command name. It is used when validation fails
     * and when annotation-driven events carry the update instead.
     */
    private void sendSkippedResponse(String command) {
        JSONObject skippedSign = new JSONObject();
        skippedSign.put("$ubd$", false); //cmd is not executed
        Clients.sendClientCommand(view, command, skippedSign);
    }

    /**
     * parse prop like "aaa[0]." to "aaa"
     */
    private String parseFirstPart(String prop) {
        // A dot before the first bracket cuts at the dot, so "vm.items[0]" gives "vm". Otherwise
        // the cut is at the first bracket, so "items[0].name" gives "items". With no bracket the
        // whole string returns, so "a.b" stays "a.b".
        int dotIndex = prop.indexOf(".");
        int bracketIndex = prop.indexOf("[");
        if (dotIndex > 0 && bracketIndex > dotIndex) {
            return prop.substring(0, dotIndex);
        } else if (bracketIndex > -1) {
            return prop.substring(0, bracketIndex);
        }
        return prop;
    }

    /**
     * Returns true when the request carries no $vbd$ validator data. Otherwise the component named
     * by the uuid in $vbp$ is looked up on the desktop, and a DummyComponent is created for that
     * uuid when the lookup fails, so the composer's validator always receives a component.
     */
    private boolean doValidate(Object bean, Map<String, Object> args, String prop, Object value) {
        Map validatorData = (Map) args.get("$vbd$");
        if (validatorData != null) {
            Map validatorProperty = (Map) args.get("$vbp$");
            Component comp = view.getDesktop().getComponentByUuidIfAny((String) validatorProperty.get("uuid"));
            if (comp == null) {
                comp = new DummyComponent(view, (String) validatorProperty.get("uuid"));
            }
            return composer.doValidate(validatorData, validatorProperty, bean, comp, prop, value);
        }
        return true;
    }

    /**
     * Builds a new instance for each call, so no state carries over between requests.
     */
    public static boolean processCommand(ClientBindComposer composer, String command, Map<String, Object> data) {
        return new UpdateBindingCommand(composer).process(command, data);
    }

    /**
     * Reads the current value first and writes and echoes the new value only when it differs, so
     * an unchanged value causes no write and no client command. The text passes through
     * checkClientExpression before parsing.
     */
    private void evaluateExpression(String expr, Object value, String command) {
        BindContext bindContext = BindContextUtil.newBindContext(binder, null, false, null, view, null);

        ExpressionX expressionX = _evalx.parseExpressionX(null, ClientBindComposer.checkClientExpression(expr), Object.class);
        Object oldVal = _evalx.getValue(bindContext, view, expressionX);
        if (!Objects.equals(oldVal, value)) {
            _evalx.setValue(bindContext, view, expressionX, value);
            Clients.sendClientCommand(view, command, new JavaScriptValue(JSONValue.toJSONString(value)));
        }
    }
}
