/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Map utilities.
 */
public class Maps {
	/**
	 * Reads "key=value" pairs separated by separator (assign standing for "=") into map, or a new
	 * map when null; unless asIs, keys and values are trimmed.
	 */
	public static Map<String, String> parse(Map<String, String> map, String src, char separator, char assign, boolean asIs) {
		if (map == null)
			map = new LinkedHashMap<>();
		if (src == null)
			return map;
		for (String pair : src.split(Pattern.quote(String.valueOf(separator)))) {
			int j = pair.indexOf(assign);
			String key = j >= 0 ? pair.substring(0, j) : pair;
			String value = j >= 0 ? pair.substring(j + 1) : "";
			if (!key.isEmpty())
				map.put(asIs ? key : key.trim(), asIs ? value : value.trim());
		}
		return map;
	}
}
