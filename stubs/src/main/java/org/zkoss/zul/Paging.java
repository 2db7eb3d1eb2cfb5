/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zk.ui.AbstractComponent;
import org.zkoss.zul.ext.Paginal;

/**
 * A component that pages another: page, page size and number of items.
 */
public class Paging extends AbstractComponent implements Paginal {
	private int _pageSize = 20;
	private int _activePage;
	private int _totalSize;

	public int getPageSize() {
		return _pageSize;
	}

	public void setPageSize(int size) {
		_pageSize = size;
	}

	public int getActivePage() {
		return _activePage;
	}

	public void setActivePage(int pg) {
		_activePage = pg;
	}

	public int getTotalSize() {
		return _totalSize;
	}

	public void setTotalSize(int size) {
		_totalSize = size;
	}
}
