/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.ext.SelectionControl;
import org.zkoss.zul.ext.Selectable;

/**
 * A list model, also a list of its elements, with a selection and a page.
 */
public abstract class AbstractListModel<E> extends AbstractList<E> implements ListModel<E>, Selectable<E>, PageableModel {
	private final List<ListDataListener> _listeners = new ArrayList<>();
	private final Set<E> _selection = new LinkedHashSet<>();
	private final List<PagingListener> _pagingListeners = new ArrayList<>();
	private int _pageSize = 20;
	private int _activePage;

	public E get(int index) {
		return getElementAt(index);
	}

	public int size() {
		return getSize();
	}

	public void addListDataListener(ListDataListener listener) {
		_listeners.add(listener);
	}

	protected void fireEvent(int type) {
		ListDataEvent event = new ListDataEvent(this, type);
		for (ListDataListener listener : new ArrayList<>(_listeners))
			listener.onChange(event);
	}

	public Set<E> getSelection() {
		return new LinkedHashSet<>(_selection);
	}

	public boolean isSelected(Object obj) {
		return _selection.contains(obj);
	}

	public SelectionControl getSelectionControl() {
		return () -> !isEmpty() && _selection.size() == getSize();
	}

	/**
	 * This stub has no single-selection mode, so each added element joins the selection. The
	 * host's model clears the former selection first when it is not multiple.
	 */
	public boolean addToSelection(E obj) {
		if (!_selection.add(obj))
			return false;
		fireEvent(ListDataEvent.SELECTION_CHANGED);
		return true;
	}

	public int getPageSize() {
		return _pageSize;
	}

	public void setPageSize(int size) {
		_pageSize = size;
		firePaging();
	}

	public int getActivePage() {
		return _activePage;
	}

	public void setActivePage(int pg) {
		_activePage = pg;
		firePaging();
	}

	public int getTotalSize() {
		return getSize();
	}

	public void addPagingEventListener(PagingListener listener) {
		_pagingListeners.add(listener);
	}

	public void removePagingEventListener(PagingListener listener) {
		_pagingListeners.remove(listener);
	}

	/** Posts the change to the paging listeners, which see the page and size it ends with. */
	private void firePaging() {
		PagingEvent event = new PagingEvent("internalModelEvent", this, _activePage);
		for (PagingListener listener : _pagingListeners)
			Executions.getCurrent().postEvent(listener, event);
	}
}
