/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.event.PagingEvent;
import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.event.TreeDataEvent;
import org.zkoss.zul.event.TreeDataListener;
import org.zkoss.zul.ext.TreeSelectableModel;

/**
 * A tree model of DefaultTreeNodes, whose root's children are shown page by page, with a selection.
 */
public class DefaultTreeModel<E> implements TreeModel<DefaultTreeNode<E>>, TreeSelectableModel, PageableModel {
	private final DefaultTreeNode<E> _root;
	private final List<TreeDataListener> _listeners = new ArrayList<>();
	private final List<PagingListener> _pagingListeners = new ArrayList<>();
	private final Set<DefaultTreeNode<E>> _selection = new LinkedHashSet<>();
	private boolean _multiple;
	private int _pageSize = 20;
	private int _activePage;

	public DefaultTreeModel(DefaultTreeNode<E> root) {
		_root = root;
		root._model = this;
	}

	public DefaultTreeNode<E> getRoot() {
		return _root;
	}

	public void addTreeDataListener(TreeDataListener listener) {
		_listeners.add(listener);
	}

	void fireEvent(int type) {
		TreeDataEvent event = new TreeDataEvent(this, type);
		for (TreeDataListener listener : new ArrayList<>(_listeners))
			listener.onChange(event);
	}

	public Set<DefaultTreeNode<E>> getSelection() {
		return new LinkedHashSet<>(_selection);
	}

	/**
	 * Here a node is added alongside those already selected even when isMultiple() is false. The
	 * host's model clears the selection first in single mode.
	 */
	public void addToSelection(DefaultTreeNode<E> node) {
		if (_selection.add(node))
			fireEvent(TreeDataEvent.SELECTION_CHANGED);
	}

	public boolean isMultiple() {
		return _multiple;
	}

	public void setMultiple(boolean multiple) {
		if (_multiple != multiple) {
			_multiple = multiple;
			fireEvent(TreeDataEvent.MULTIPLE_CHANGED);
		}
	}

	public int getTotalSize() {
		return _root.getChildren().size();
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
