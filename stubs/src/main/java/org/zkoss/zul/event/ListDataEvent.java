/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.event;

import org.zkoss.zul.ListModel;

/**
 * Tells that a list model changed.
 */
public class ListDataEvent {
	public static final int INTERVAL_ADDED = 1;
	public static final int INTERVAL_REMOVED = 2;
	public static final int SELECTION_CHANGED = 3;

	private final ListModel<?> _model;
	private final int _type;

	public ListDataEvent(ListModel<?> model, int type) {
		_model = model;
		_type = type;
	}

	public ListModel getModel() {
		return _model;
	}

	public int getType() {
		return _type;
	}
}
