/* Stand-in for the host framework's type, written from this project's callers. */
package org.zkoss.zul;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list model of the entries of a map.
 */
public class ListModelMap<K, V> extends AbstractListModel<Map.Entry<K, V>> {
	private final List<Map.Entry<K, V>> _entries = new ArrayList<>();

	public ListModelMap(Map<? extends K, ? extends V> map) {
		map.forEach((key, value) -> _entries.add(new AbstractMap.SimpleEntry<>(key, value)));
	}

	public int getSize() {
		return _entries.size();
	}

	public Map.Entry<K, V> getElementAt(int index) {
		return _entries.get(index);
	}
}
