/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.impl;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.AbstractListModel;

/**
 * A list model of groups: each group's head row followed by its children's rows.
 */
public class GroupsListModel extends AbstractListModel<Object> {
	private final Object[][] _data;
	private final List<Object> _rows = new ArrayList<>();
	private final List<Integer> _groupOfRow = new ArrayList<>();

	public GroupsListModel(Object[][] data, Object[] heads) {
		_data = data;
		for (int group = 0; group < data.length; group++) {
			_rows.add(heads[group]);
			_groupOfRow.add(group);
			for (Object child : data[group]) {
				_rows.add(child);
				_groupOfRow.add(-1);
			}
		}
	}

	public int getSize() {
		return _rows.size();
	}

	public Object getElementAt(int index) {
		return _rows.get(index);
	}

	/** The index of the group whose head is at the row, -1 for a child's row. */
	public int getGroupIndex(int index) {
		return _groupOfRow.get(index);
	}

	public int getChildCount(int groupIndex) {
		return _data[groupIndex].length;
	}
}
