/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zul.event.ListDataListener;

/**
 * The elements a list component shows.
 */
public interface ListModel<E> {
	int getSize();

	E getElementAt(int index);

	void addListDataListener(ListDataListener listener);
}
