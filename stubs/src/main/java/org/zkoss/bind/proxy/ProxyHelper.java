/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.proxy;

import javassist.util.proxy.ProxyFactory;

import org.zkoss.bind.Form;
import org.zkoss.lang.SystemException;

/**
 * Makes proxies of beans.
 */
public class ProxyHelper {
	/** A form of the bean: a subclass of type, a Form and a FormProxyObject (see BeanProxyHandler). */
	public static <T> T createFormProxy(T origin, Class<?> type) {
		ProxyFactory factory = new ProxyFactory();
		factory.setSuperclass(type);
		factory.setInterfaces(new Class[]{Form.class, FormProxyObject.class});
		try {
			return (T) factory.create(new Class[0], new Object[0], new BeanProxyHandler(origin));
		} catch (ReflectiveOperationException e) {
			throw SystemException.Aide.wrap(e);
		}
	}
}
