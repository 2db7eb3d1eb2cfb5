/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

/**
 * Validates a value.
 */
public interface Validator {
	void validate(ValidationContext ctx);
}
