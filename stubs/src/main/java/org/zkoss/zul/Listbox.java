/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zul.ext.Paginal;

/**
 * A list of items, shown from a list model, paged by a paginal.
 */
public class Listbox extends AbstractComponent {
	private ListModel<?> _model;
	private Paginal _paginal;

	public ListModel getModel() {
		return _model;
	}

	public void setModel(ListModel<?> model) {
		_model = model;
	}

	public Paginal getPaginal() {
		return _paginal;
	}

	public void setPaginal(Paginal paginal) {
		_paginal = paginal;
	}
}
