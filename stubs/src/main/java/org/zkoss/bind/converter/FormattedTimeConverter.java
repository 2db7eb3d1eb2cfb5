/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.converter;

/**
 * Converts the time of a date to text and back by the "format" converter argument.
 */
public class FormattedTimeConverter extends FormatedDateConverter {
	public FormattedTimeConverter() {
		super("HH:mm");
	}
}
