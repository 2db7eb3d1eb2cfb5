/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zk.ui.metainfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a page definition: a tag with its attributes and child nodes.
 */
public class NodeInfo {
	private final String _tag;
	private final Map<String, String> _attrs = new LinkedHashMap<>();
	private final List<NodeInfo> _children = new ArrayList<>();
	private NodeInfo _parent;

	public NodeInfo(String tag) {
		_tag = tag;
	}

	public String getTag() {
		return _tag;
	}

	public Map<String, String> getAttributes() {
		return _attrs;
	}

	public List<NodeInfo> getChildren() {
		return _children;
	}

	/** Moves the child here from its former parent. */
	public void appendChild(NodeInfo child) {
		if (child._parent != null)
			child._parent._children.remove(child);
		child._parent = this;
		_children.add(child);
	}
}
