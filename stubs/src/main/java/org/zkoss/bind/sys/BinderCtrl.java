/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.sys;

/**
 * What the host itself asks of a binder.
 */
public interface BinderCtrl {
	/** The bind context attribute holding the converter arguments. */
	String CONVERTER_ARGS = "$converterArgs$";

	ValidationMessages getValidationMessages();

	void setValidationMessages(ValidationMessages messages);
}
