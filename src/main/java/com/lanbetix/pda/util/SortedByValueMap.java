package com.lanbetix.pda.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the map alongside a key list ordered by decreasing value. Every add re-sorts the whole
 * list.
 */
public class SortedByValueMap<K, V extends Comparable<V>>
{
	private HashMap<K, V> m_map;
	private ArrayList<K> m_sortedKeyList;
	
	public SortedByValueMap() {
		m_map = new HashMap<K, V>();
		m_sortedKeyList = new ArrayList<K>();
	}
	
	public SortedByValueMap(Map<K, V> map) {
		this();
		for (Map.Entry<K,V> entry : map.entrySet()) {
			add(entry);
		}
	}
	
	/**
	 * @param entry
	 * @return the previous value of the key, or null
	 * This may look like a hack, but the only way to iterate over a map is to
	 * iterator over the entry set of the map. All keys and values can be obtained
	 * from this entry, so this may be just fine.
	 */
	public V add(Map.Entry<K,V> entry) {
		K key = entry.getKey();
		V value = entry.getValue();
		return add(key, value);
	}
	
	/**
	 * @param key
	 * @param value
	 * @return the previous value of the key, or null
	 */
	public V add(K key, V value) {
		if (m_map.containsKey(key)) {
			V result = m_map.get(key);
			// The key is already in the list, so only its position changes.
			m_map.put(key, value);		
			resortList();
			return result;
		} else {
			m_map.put(key, value);
			m_sortedKeyList.add(key);
			resortList();
			return null;
		}
	}
	
	/**
	 * This sorts the keys based on their values
	 */
	private void resortList() {
		// This is by decreasing order of values
		Collections.sort(m_sortedKeyList, m_comparatorByValue);
	}

	
	/**
	 * Sorts in descending order, with keys whose value is null placed last.
	 */
	protected Comparator<K> m_comparatorByValue = new Comparator<K>() {
		public int compare(K o1, K o2)
		{
			V a = m_map.get(o1);
			V b = m_map.get(o2);
			if (a != null) {
				if (b != null) {
					return -a.compareTo(b);
				} else {
					return -1;
				}
			} else {
				if (b != null) {
					return 1;
				} else {
					return 0;
				}
			}
		}		
	};

	public List<K> topNKeys(int n) {
		// For n < 1 or n >= size, this returns a copy of all keys. Otherwise it returns a live
		// view of the internal list, which reflects later changes.
		if (n<1 || n>=m_sortedKeyList.size()) {
			return new ArrayList<K>(m_sortedKeyList);
		} else {
			return m_sortedKeyList.subList(0, n);
		}
	}
	
	public K topKey() {
		// Throws IndexOutOfBoundsException when the map is empty.
		return m_sortedKeyList.get(0);
	}
	
	public V topValue() {
		return m_map.get(topKey());
	}
	
	/**
	 * Removing an entry leaves the rest in order, so no re-sort is needed.
	 */
	public void remove(K key) {
		m_map.remove(key);
		m_sortedKeyList.remove(key);
	}
	
}
