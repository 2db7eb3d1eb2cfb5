/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.event;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * Listens to the paging of a pageable model or of a paginal.
 */
public interface PagingListener extends EventListener<Event> {
}
