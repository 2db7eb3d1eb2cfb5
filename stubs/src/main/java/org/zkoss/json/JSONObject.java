/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.json;

import java.util.LinkedHashMap;

/**
 * A JSON object.
 */
public class JSONObject extends LinkedHashMap<Object, Object> {
	public String toJSONString() {
		return JSONValue.toJSONString(this);
	}
}
