/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.zkoss.lang.Classes;
import org.zkoss.lang.SystemException;

/**
 * Reads properties of objects.
 */
public class Fields {
	/** The value of the property through its getter. */
	public static Object get(Object obj, String name) throws NoSuchMethodException {
		Method getter = (Method) Classes.getAccessibleObject(obj.getClass(), name, new Class[0], 0);
		try {
			return getter.invoke(obj);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw SystemException.Aide.wrap(e);
		}
	}
}
