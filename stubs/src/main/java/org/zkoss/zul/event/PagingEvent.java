/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.event;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ext.Pageable;

/**
 * Tells that the page of a pageable changed.
 */
public class PagingEvent extends Event {
	private final Pageable _pageable;
	private final int _actpg;

	public PagingEvent(String name, Pageable pageable, int actpg) {
		super(name);
		_pageable = pageable;
		_actpg = actpg;
	}

	public Pageable getPageable() {
		return _pageable;
	}

	public int getActivePage() {
		return _actpg;
	}
}
