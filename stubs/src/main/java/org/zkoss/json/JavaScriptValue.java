/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.json;

/**
 * JavaScript code written as is into JSON text.
 */
public class JavaScriptValue {
	private final String _js;

	public JavaScriptValue(String js) {
		_js = js;
	}

	public String toJSONString() {
		return _js;
	}
}
