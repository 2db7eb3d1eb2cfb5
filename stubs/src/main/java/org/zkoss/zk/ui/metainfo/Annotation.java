/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import java.util.Map;

/**
 * An annotation of a component's property, such as model="@init(vm.items)": its attributes.
 */
public class Annotation {
	private final Map<String, String> _attrs;

	public Annotation(Map<String, String> attrs) {
		_attrs = attrs;
	}

	public String getAttribute(String name) {
		return _attrs.get(name);
	}
}
