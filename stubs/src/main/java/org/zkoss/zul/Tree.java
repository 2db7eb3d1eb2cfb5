/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zul.ext.Paginal;

/**
 * A tree of items, shown from a tree model, paged by a paginal.
 */
public class Tree extends AbstractComponent {
	private TreeModel<?> _model;
	private Paginal _paginal;
	private boolean _multiple;

	public TreeModel getModel() {
		return _model;
	}

	public void setModel(TreeModel<?> model) {
		_model = model;
	}

	public Paginal getPaginal() {
		return _paginal;
	}

	public void setPaginal(Paginal paginal) {
		_paginal = paginal;
	}

	public boolean isMultiple() {
		return _multiple;
	}

	public void setMultiple(boolean multiple) {
		_multiple = multiple;
	}
}
