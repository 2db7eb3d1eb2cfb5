/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zkmax.bind;

import com.google.gson.Gson;

import org.zkoss.bind.BindContext;
import org.zkoss.bind.Converter;
import org.zkoss.json.JSONValue;
import org.zkoss.zk.ui.Component;

/**
 * Converts a value to JSON text and JSON back to an object (maps, lists, strings, numbers).
 */
public class GsonConverter implements Converter<Object, Object, Component> {
	private final Gson _gson = new Gson();

	public Object coerceToUi(Object beanProp, Component component, BindContext ctx) {
		return beanProp == null ? null : _gson.toJson(beanProp);
	}

	public Object coerceToBean(Object compAttr, Component component, BindContext ctx) {
		if (compAttr == null)
			return null;
		return _gson.fromJson(compAttr instanceof String ? (String) compAttr : JSONValue.toJSONString(compAttr), Object.class);
	}
}
