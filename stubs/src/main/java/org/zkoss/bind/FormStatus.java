/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind;

/**
 * The state of a form.
 */
public interface FormStatus {
	boolean isDirty();

	/** Writes the form's changes into its origin. */
	void submit(BindContext ctx);
}
