/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.zkoss.zul.event.ListDataEvent;

/**
 * A list model of a list of elements; a change of the list tells the model's listeners.
 */
public class ListModelList<E> extends AbstractListModel<E> {
	private final List<E> _list;

	public ListModelList(Collection<? extends E> elements) {
		_list = new ArrayList<>(elements);
	}

	public int getSize() {
		return _list.size();
	}

	public E getElementAt(int index) {
		return _list.get(index);
	}

	public void add(int index, E element) {
		_list.add(index, element);
		fireEvent(ListDataEvent.INTERVAL_ADDED);
	}

	public E remove(int index) {
		E element = _list.remove(index);
		fireEvent(ListDataEvent.INTERVAL_REMOVED);
		return element;
	}
}
