/*
 * Orders StringGroupLatticeNode objects by occurrence count for JGL sorting, placing higher counts
 * first.
 */
package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.BinaryPredicate;

class OccurrenceCountComparator implements BinaryPredicate {
	public OccurrenceCountComparator() {
	}

	public boolean execute(Object o1, Object o2) {
		StringGroupLatticeNode sgln1 = (StringGroupLatticeNode) o1;
		StringGroupLatticeNode sgln2 = (StringGroupLatticeNode) o2;

		// Strict test: equal counts, such as 5 and 5, return false.
		if (sgln1.getOccurrenceCount() > sgln2.getOccurrenceCount()) return true;
		else return false;
	}

}
