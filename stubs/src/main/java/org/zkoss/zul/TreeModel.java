/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import org.zkoss.zul.event.TreeDataListener;

/**
 * The nodes a tree shows.
 */
public interface TreeModel<E> {
	E getRoot();

	void addTreeDataListener(TreeDataListener listener);
}
