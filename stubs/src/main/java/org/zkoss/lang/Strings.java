/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.lang;

/**
 * String helpers.
 */
public class Strings {
	/** Returns whether s is null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Appends s to sb with a backslash before each char found in specials; a line break, CR, tab
	 * or form feed so found is written as \n, \r, \t or \f. A null s appends nothing.
	 */
	public static StringBuffer escape(StringBuffer sb, CharSequence s, String specials) {
		if (s == null)
			return sb;
		for (int i = 0, len = s.length(); i < len; ++i) {
			char c = s.charAt(i);
			if (specials.indexOf(c) >= 0) {
				sb.append('\\');
				switch (c) {
				case '\n': c = 'n'; break;
				case '\r': c = 'r'; break;
				case '\t': c = 't'; break;
				case '\f': c = 'f'; break;
				}
			}
			sb.append(c);
		}
		return sb;
	}
}
