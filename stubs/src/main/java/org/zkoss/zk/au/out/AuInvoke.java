/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.au.out;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zkoss.zk.au.AuResponse;
import org.zkoss.zk.ui.Component;

/**
 * Invokes a function of a component's client widget: data is the uuid, the function and its
 * arguments.
 */
public class AuInvoke extends AuResponse {
	public AuInvoke(Component comp, String function, Object... args) {
		super("invoke", data(comp, function, args));
	}

	private static Object[] data(Component comp, String function, Object[] args) {
		List<Object> data = new ArrayList<>(Arrays.asList(comp.getUuid(), function));
		data.addAll(Arrays.asList(args));
		return data.toArray();
	}
}
