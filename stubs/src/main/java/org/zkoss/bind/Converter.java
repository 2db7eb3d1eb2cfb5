/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

import org.zkoss.zk.ui.Component;

/**
 * Converts between a component's attribute (U) and a bean's property (B).
 */
public interface Converter<U, B, C extends Component> {
	/** Returned when there is nothing to convert to. */
	Object IGNORED_VALUE = new Object();

	U coerceToUi(B beanProp, C component, BindContext ctx);

	B coerceToBean(U compAttr, C component, BindContext ctx);
}
