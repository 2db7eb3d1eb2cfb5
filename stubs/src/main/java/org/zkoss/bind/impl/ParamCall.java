/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import org.zkoss.bind.annotation.BindingParam;
import org.zkoss.zk.ui.UiException;

/**
 * Calls a command method with its parameters taken from the binding arguments: by the
 * BindingParam's name, or by the parameter's own name.
 */
public class ParamCall {
	protected Map<String, Object> _bindingArgs;

	public void setBindingArgs(Map<String, Object> bindingArgs) {
		_bindingArgs = bindingArgs;
	}

	public void call(Object base, Method method) {
		Class<?>[] types = method.getParameterTypes();
		Annotation[][] annos = method.getParameterAnnotations();
		Object[] params = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			params[i] = resolveParameter(annos[i], types[i], method, i);
		try {
			method.invoke(base, params);
		} catch (InvocationTargetException e) {
			throw UiException.Aide.wrap(e.getCause());
		} catch (IllegalAccessException e) {
			throw UiException.Aide.wrap(e);
		}
	}

	protected Object resolveParameter(Annotation[] parmAnnos, Class<?> paramType, Method method, int index) {
		String value = Arrays.stream(parmAnnos).filter(BindingParam.class::isInstance)
				.map(anno -> ((BindingParam) anno).value()).findFirst().orElse("");
		String name = getAnnotatedParameterName(BindingParam.class, value, () -> method.getParameters()[index].getName());
		return resolveParameter0(_bindingArgs.get(name), paramType);
	}

	protected String getAnnotatedParameterName(Class<? extends Annotation> annoClass, String annoValue,
			Supplier<String> parameterName) {
		return annoValue == null || annoValue.isEmpty() ? parameterName.get() : annoValue;
	}

	/**
	 * The argument as the parameter's type: numbers and booleans converted, a text that is none of
	 * these kept as it is, for a subclass to resolve.
	 */
	protected Object resolveParameter0(Object val, Class<?> returnType) {
		Class<?> type = MethodType.methodType(returnType).wrap().returnType();
		if (val == null || type.isInstance(val))
			return val;
		if (type == String.class)
			return val.toString();
		if (val instanceof String || val instanceof Number) {
			if (Number.class.isAssignableFrom(type) || type == Boolean.class) {
				try {
					return type.getMethod("valueOf", String.class).invoke(null, val.toString());
				} catch (ReflectiveOperationException e) {
					throw UiException.Aide.wrap(e);
				}
			}
			if (val instanceof String)
				return val;
		}
		throw new ClassCastException("Cannot convert " + val + " to " + returnType.getName());
	}
}
