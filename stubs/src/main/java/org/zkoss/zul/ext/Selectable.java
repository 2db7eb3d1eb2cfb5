/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul.ext;

import java.util.Set;

/**
 * A model whose elements can be selected.
 */
public interface Selectable<E> {
	Set<E> getSelection();

	boolean isSelected(Object obj);

	SelectionControl getSelectionControl();

	boolean addToSelection(E obj);
}
