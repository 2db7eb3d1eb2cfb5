/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.event;

/**
 * Listens to the changes of a tree model.
 */
public interface TreeDataListener {
	void onChange(TreeDataEvent event);
}
