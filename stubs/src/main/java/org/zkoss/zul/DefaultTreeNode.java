/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zkoss.zul.event.TreeDataEvent;

/**
 * A node of a DefaultTreeModel: its data and child nodes.
 */
public class DefaultTreeNode<E> {
	private final E _data;
	private final List<DefaultTreeNode<E>> _children = new ArrayList<>();
	private DefaultTreeNode<E> _parent;
	DefaultTreeModel<E> _model;

	public DefaultTreeNode(E data) {
		_data = data;
	}

	public E getData() {
		return _data;
	}

	public List<DefaultTreeNode<E>> getChildren() {
		return Collections.unmodifiableList(_children);
	}

	public DefaultTreeNode<E> getParent() {
		return _parent;
	}

	/** Adds a child, telling the listeners of the model the node is in. */
	public void add(DefaultTreeNode<E> child) {
		child._parent = this;
		_children.add(child);
		DefaultTreeNode<E> root = this;
		while (root._parent != null)
			root = root._parent;
		if (root._model != null)
			root._model.fireEvent(TreeDataEvent.INTERVAL_ADDED);
	}
}
