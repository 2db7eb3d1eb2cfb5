/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.ext;

/**
 * Tells about the selection of a model as a whole.
 */
public interface SelectionControl {
	boolean isSelectAll();
}
