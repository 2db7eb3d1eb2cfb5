/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.ext;

/**
 * A tree model whose nodes can be selected, one or many.
 */
public interface TreeSelectableModel {
	boolean isMultiple();
}
