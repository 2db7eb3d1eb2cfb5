/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.util.Locales;
import org.zkoss.util.TimeZones;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.UiException;

/**
 * Converts a date to text and back by the "format" converter argument.
 */
public class FormatedDateConverter implements Converter<Object, Object, Component> {
	private final String _defaultFormat;

	public FormatedDateConverter() {
		this("yyyy/MM/dd");
	}

	protected FormatedDateConverter(String defaultFormat) {
		_defaultFormat = defaultFormat;
	}

	public Object coerceToUi(Object val, Component comp, BindContext ctx) {
		return val == null ? null : format(ctx).format((Date) val);
	}

	/** Parses text; a value that is no text, such as a date already, is kept. */
	public Object coerceToBean(Object val, Component comp, BindContext ctx) {
		if (!(val instanceof String))
			return val;
		try {
			return ((String) val).isEmpty() ? null : format(ctx).parse((String) val);
		} catch (ParseException e) {
			throw new UiException(e.getMessage(), e);
		}
	}

	private SimpleDateFormat format(BindContext ctx) {
		Object format = ctx.getConverterArg("format");
		SimpleDateFormat df = new SimpleDateFormat(format != null ? (String) format : _defaultFormat, Locales.getCurrent());
		df.setTimeZone(TimeZones.getCurrent());
		return df;
	}
}
