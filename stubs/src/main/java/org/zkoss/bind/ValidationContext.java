/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

/**
 * What a validator validates, and where it marks the value invalid.
 */
public interface ValidationContext {
	Property getProperty();

	BindContext getBindContext();

	boolean isValid();

	void setInvalid();
}
