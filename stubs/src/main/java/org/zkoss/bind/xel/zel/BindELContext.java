/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.xel.zel;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Property;
import org.zkoss.bind.annotation.NotifyChange;
import org.zkoss.bind.annotation.SmartNotifyChange;
import org.zkoss.bind.impl.PropertyImpl;
import org.zkoss.bind.init.ViewModelAnnotationResolvers;

/**
 * Binding expression helpers.
 */
public class BindELContext {
	/** The properties of base that the method's NotifyChange and SmartNotifyChange name. */
	public static Set<Property> getNotifys(Method method, Object base, String prop, Object value, BindContext ctx) {
		Set<Property> notifys = new LinkedHashSet<>();
		NotifyChange notify = ViewModelAnnotationResolvers.getAnnotation(method, NotifyChange.class);
		SmartNotifyChange smart = ViewModelAnnotationResolvers.getAnnotation(method, SmartNotifyChange.class);
		for (String name : notify != null ? notify.value() : new String[0])
			notifys.add(prepareProperty(base, name, value, ctx));
		for (String name : smart != null ? smart.value() : new String[0])
			notifys.add(prepareProperty(base, name, value, ctx));
		return notifys;
	}

	public static Property prepareProperty(Object base, String prop, Object value, BindContext ctx) {
		return new PropertyImpl(base, prop, value);
	}
}
