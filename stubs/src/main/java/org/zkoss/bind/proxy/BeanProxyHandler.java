/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.proxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javassist.util.proxy.MethodHandler;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Form;
import org.zkoss.bind.FormStatus;

/**
 * Handles the calls on a form proxy of a bean: a setter records its value in the proxy, a getter
 * reads the recorded value else the origin's; submit writes the recorded values into the origin.
 */
public class BeanProxyHandler implements MethodHandler {
	private final Object _origin;
	private final Map<String, Object> _values = new LinkedHashMap<>();
	private final Map<String, Method> _setters = new HashMap<>();
	private final FormStatus _status = new FormStatus() {
		public boolean isDirty() {
			return !_values.isEmpty();
		}

		public void submit(BindContext ctx) {
			try {
				for (Map.Entry<String, Object> entry : _values.entrySet())
					_setters.get(entry.getKey()).invoke(_origin, entry.getValue());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			_values.clear();
		}
	};

	public BeanProxyHandler(Object origin) {
		_origin = origin;
	}

	public Object invoke(Object self, Method method, Method proceed, Object[] args) throws Throwable {
		String name = method.getName();
		if (method.getDeclaringClass() == Form.class)
			return _status;
		if (method.getDeclaringClass() == FormProxyObject.class)
			return _origin;
		if (method.getDeclaringClass() == Object.class)
			return proceed.invoke(self, args);
		if (name.startsWith("set") && args.length == 1) {
			String prop = property(name.substring(3));
			_values.put(prop, args[0]);
			_setters.put(prop, method);
			return null;
		}
		String prop = name.startsWith("get") ? property(name.substring(3)) : name.startsWith("is") ? property(name.substring(2)) : null;
		if (prop != null && args.length == 0 && _values.containsKey(prop))
			return _values.get(prop);
		return method.invoke(_origin, args);
	}

	private static String property(String name) {
		return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
