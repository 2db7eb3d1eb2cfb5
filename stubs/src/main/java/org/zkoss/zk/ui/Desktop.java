/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The components a client shows, by uuid.
 */
public class Desktop {
	private final WebApp _wapp;
	private final Map<String, Component> _comps = new HashMap<>();
	private int _nextUuid;

	public Desktop(WebApp wapp) {
		_wapp = wapp;
	}

	public WebApp getWebApp() {
		return _wapp;
	}

	public Component getComponentByUuidIfAny(String uuid) {
		return _comps.get(uuid);
	}

	String nextUuid() {
		return "z" + Integer.toString(++_nextUuid, 36);
	}

	void register(Component comp) {
		_comps.put(comp.getUuid(), comp);
		for (Component child : comp.getChildren())
			register(child);
	}

	void unregister(Component comp) {
		_comps.remove(comp.getUuid());
		for (Component child : comp.getChildren())
			unregister(child);
	}
}
