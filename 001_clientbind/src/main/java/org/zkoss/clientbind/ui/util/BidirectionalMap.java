/*
 * Keeps a key-to-value HashMap and a value-to-key mirror, so getKey is a single hash lookup. put,
 * remove and clear update both maps, and equals and hashCode count the mirror as well.
 */
package org.zkoss.clientbind.ui.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A HashMap with two-in-one function: getKey by Value
 */
public class BidirectionalMap<K, V> extends HashMap<K, V> {
	private HashMap<V, K> inversedMap;

	public BidirectionalMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
		inversedMap = new HashMap<>(initialCapacity, loadFactor);
	}

	public BidirectionalMap(int initialCapacity) {
		super(initialCapacity);
		inversedMap = new HashMap<>(initialCapacity);
	}

	public BidirectionalMap() {
		inversedMap = new HashMap<>();
	}

	public BidirectionalMap(Map<? extends K, ? extends V> m) {
		super(m);
		inversedMap = new HashMap<>();
		// When m holds repeated values, the mirror keeps whichever key this iteration reaches
		// last.
		m.forEach((k, v) -> {
			inversedMap.put(v, k);
		});
	}

	public K getKey(V value) {
		return inversedMap.get(value);
	}

	@Override
	public V remove(Object key) {
		V val = super.remove(key);
		inversedMap.remove(val);
		return val;
	}

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		// Drop the reverse entry of the value the key held before.
		inversedMap.remove(old, key);
		// An equal value put under another key repoints the mirror: put(a,1) then put(b,1) gives
		// getKey(1)==b, and a later put(a,2) keeps 1->b because remove(1,a) drops only a matching
		// pair.
		inversedMap.put(value, key);
		return old;
	}

	@Override
	public void clear() {
		super.clear();
		inversedMap.clear();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		BidirectionalMap<?, ?> that = (BidirectionalMap<?, ?>) o;
		return Objects.equals(inversedMap, that.inversedMap);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), inversedMap);
	}
}
