package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Hashtable;

/**
 * Table of unordered pairs of roots
 */

public class PairTable
{
	public PairTable() {
		m_pairs = new Hashtable();
	}
	/**
	 * Returns true if one of the given roots has already been
	 * paired with the other; false otherwise.  Side effect: forms
	 * the pair.  The ordering is irrelevant.
	 */		
	public boolean Pair(PPDRoot root1, PPDRoot root2)
	{
		PPDRoot oldest, youngest;
		// Ordering by id makes (a, b) and (b, a) the same key. With equal ids, root2 becomes the
		// oldest.
		if (root1.getId() < root2.getId()) {
			oldest = root1;
			youngest = root2;
		} else {
			oldest = root2;
			youngest = root1;
		}
		Hashtable subTable = (Hashtable) m_pairs.get(oldest);
		if (subTable == null) {
			subTable = new Hashtable();
			m_pairs.put(oldest, subTable);
			// The root is stored as its own value, so a later get returns non-null for a known
			// pair.
			subTable.put(youngest, youngest);
			return false;
		} else if (subTable.get(youngest) != null) {
			return true;
		} else {
			subTable.put(youngest, youngest);
			return false;
		}
	}
	private Hashtable m_pairs;
}
