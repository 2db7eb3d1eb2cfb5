/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.bind.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.bind.sys.BindEvaluatorX;

/**
 * Binding expression helpers.
 */
public class BindEvaluatorXUtil {
	/** Parses each argument's expression (the first one given) into an ExpressionX. */
	public static Map<String, Object> parseArgs(BindEvaluatorX eval, Map<String, String[]> args) {
		Map<String, Object> result = new LinkedHashMap<>();
		args.forEach((name, exprs) -> result.put(name, eval.parseExpressionX(null, exprs[0], Object.class)));
		return result;
	}
}
