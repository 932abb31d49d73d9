package com.lanbetix.pda.util;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.CollectionUtils.IMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the top 'length' keys by score, highest first. Keys are not unique, so adding the same key
 * twice keeps two entries.
 */
public class FixedLengthSortedByValueMap<K> {
	
	public static class Entry<K> implements Comparable<Entry<K>> {
		public K key;
		public double score;
		
		public Entry(K s, double d) {
			this.key = s;
			this.score = d;
		}

		@Override
		public int compareTo(Entry<K> o) {
			// Only the sign of the difference is used; casting the raw difference would truncate
			// gaps under 1 to zero.
			return (int) Math.signum(score-o.score);
		}
		
	}

	private ArrayList<Entry<K>> m_entryList;
	private int m_length;
	
	/**
	 * @param length how many elements to store in the map.
	 */
	public FixedLengthSortedByValueMap(int length) {
		super();
		if(length < 1) {
			throw new IllegalArgumentException("Length argument cannot be negative");
		}
		m_length = length;
		// One extra slot, since add inserts before trimming back to length.
		m_entryList = new ArrayList<Entry<K>>(length+1);
	}

	/**
	 * Add a new label entry into the map if it belongs in one of the 
	 * top 'm_length' labels in decreasing order of score. Otherwise, 
	 * nothing is done.
	 * @param label label of new item.
	 * @param score strength of evidence for this label
	 * @return true if the label was added, false otherwise;
	 */
	public boolean add(K label, double score) {
		// search the key/list to find where the score fits in
		Entry<K> newEntry = new Entry<K>(label,score);
		int index = 0;
		for (; index < m_entryList.size(); index++) {
			Entry<K> item = m_entryList.get(index);
			// Equal scores continue, so a newcomer goes after earlier entries of the same score.
			// When the list is full, a tie with the last entry is rejected.
			if (item.compareTo(newEntry) >= 0) {
				// existing key/score value is at least as high - just continue looking.
				continue;
			} else {
				// new score is better so stop looking and add it at the current index.
				break;
			}
		}
		if (index < m_length) {
			// new score is good enough to be added into the list.
			m_entryList.add(index,newEntry);
			if (m_entryList.size() > m_length) {
				// drop the lowest entry that no longer fits.
				m_entryList.remove(m_length);
			}
			return true;
		} else {
			// new score is not good enough to be added to the list.
			return false;
		}
	}

	public List<K> sortedKeys() {
		return CollectionUtils.mapCollection(m_entryList, new IMapper<Entry<K>,K>() {

			@Override
			public K map(Entry<K> object) {
				return object.key;
			}
		});
	}
	
	public K topKey() {
		// Requires at least one add; on an empty map ArrayList.get throws
		// IndexOutOfBoundsException.
		return m_entryList.get(0).key;
	}
	
	public double topValue() {
		return m_entryList.get(0).score;
	}

}
