/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

/**
 * A form: a bean whose changes wait to be submitted.
 */
public interface Form {
	FormStatus getFormStatus();
}
