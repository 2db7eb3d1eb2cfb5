/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.event;

import org.zkoss.zul.TreeModel;

/**
 * Tells that a tree model changed.
 */
public class TreeDataEvent {
	public static final int INTERVAL_ADDED = 1;
	public static final int SELECTION_CHANGED = 3;
	public static final int MULTIPLE_CHANGED = 6;

	private final TreeModel<?> _model;
	private final int _type;

	public TreeDataEvent(TreeModel<?> model, int type) {
		_model = model;
		_type = type;
	}

	public TreeModel getModel() {
		return _model;
	}

	public int getType() {
		return _type;
	}
}
