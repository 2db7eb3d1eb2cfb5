/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.init;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Finds the annotations of view model methods.
 */
public class ViewModelAnnotationResolvers {
	/** The annotation of the method, or of the method it overrides, as in a proxy of the bean. */
	public static <A extends Annotation> A getAnnotation(Method method, Class<A> annotationClass) {
		for (Class<?> cls = method.getDeclaringClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				A annotation = cls.getDeclaredMethod(method.getName(), method.getParameterTypes()).getAnnotation(annotationClass);
				if (annotation != null)
					return annotation;
			} catch (NoSuchMethodException e) {
				// not declared at this level
			}
		}
		return null;
	}
}
