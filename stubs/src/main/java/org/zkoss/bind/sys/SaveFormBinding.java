/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

import java.util.Set;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Binder;
import org.zkoss.bind.Property;
import org.zkoss.bind.ValidationContext;
import org.zkoss.zk.ui.Component;

/**
 * Saves a form into its bean, once validated.
 */
public interface SaveFormBinding {
	Binder getBinder();

	Component getComponent();

	String getFormId();

	boolean hasValidator();

	Property getValidate(BindContext ctx);

	Set<Property> getValidates(BindContext ctx);

	void validate(ValidationContext vctx);
}
