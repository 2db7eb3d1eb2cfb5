/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import java.util.Map;

/**
 * A template node and its parameters. The stand-in keeps no condition and loads no src.
 */
public class TemplateInfo extends NodeInfo {
	private final Map<String, String> _params;

	public TemplateInfo(NodeInfo parent, String name, String src, Map<String, String> params, String cond) {
		super("template");
		getAttributes().put("name", name);
		_params = params;
		if (parent != null)
			parent.appendChild(this);
	}

	public Map<String, String> getParameters() {
		return _params;
	}
}
