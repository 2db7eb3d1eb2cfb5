/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.Property;
import org.zkoss.bind.ValidationContext;
import org.zkoss.zk.ui.Component;

/**
 * Saves a component's attribute into a bean's property, once validated.
 */
public interface SavePropertyBinding {
	Binder getBinder();

	Component getComponent();

	String getFieldName();

	boolean hasValidator();

	Property getValidate(BindContext ctx);

	void validate(ValidationContext vctx);
}
