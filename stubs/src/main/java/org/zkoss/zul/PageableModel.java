/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zul.event.PagingListener;
import org.zkoss.zul.ext.Pageable;

/**
 * A model shown page by page: setting its page or page size tells its paging listeners.
 */
public interface PageableModel extends Pageable {
	void addPagingEventListener(PagingListener listener);

	void removePagingEventListener(PagingListener listener);

	int getTotalSize();
}
