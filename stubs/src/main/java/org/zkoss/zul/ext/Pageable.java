/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.ext;

/**
 * Something shown page by page.
 */
public interface Pageable {
	int getPageSize();

	void setPageSize(int size);

	int getActivePage();

	void setActivePage(int pg);
}
