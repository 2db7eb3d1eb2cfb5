/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.json;

import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JSONArray extends ArrayList<Object> {
}
