/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zel.impl.util;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Reflection helpers.
 */
public class ReflectionUtil {
	/** The public one-argument setters of the property. */
	public static Method[] getSetter(Class<?> cls, String property) {
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		return Arrays.stream(cls.getMethods())
				.filter(m -> m.getName().equals(name) && m.getParameterCount() == 1)
				.toArray(Method[]::new);
	}
}
