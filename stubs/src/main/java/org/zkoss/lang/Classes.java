/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang;

import java.lang.reflect.AccessibleObject;

/**
 * Class utilities.
 */
public class Classes {
	/**
	 * The public getter of a property ("get" or "is" and its capitalized name) taking argTypes;
	 * the getter is the only kind of accessor the stand-in looks up, whatever the flags.
	 */
	public static AccessibleObject getAccessibleObject(Class<?> cls, String name, Class<?>[] argTypes, int flags)
			throws NoSuchMethodException {
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			return cls.getMethod("get" + cap, argTypes);
		} catch (NoSuchMethodException e) {
			return cls.getMethod("is" + cap, argTypes);
		}
	}
}
