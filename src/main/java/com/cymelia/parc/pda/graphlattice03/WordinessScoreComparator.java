package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Orders string group lattice nodes by descending wordiness score.
 */
class WordinessScoreComparator implements BinaryPredicate{

public WordinessScoreComparator() {
	super();
}
/**
 * @return true if o1 has a higher wordiness score than o2
 * @param o1 java.lang.Object
 * @param o2 java.lang.Object
 */
@Override
public boolean execute (Object o1, Object o2) {

	StringGroupLatticeNode sgln1 = (StringGroupLatticeNode) (o1);
	StringGroupLatticeNode sgln2 = (StringGroupLatticeNode) (o2);
	
	// The comparison is strict, so equal scores give false; sorting by this predicate puts higher
	// scores first.
	if (sgln1.getWordinessScore() > sgln2.getWordinessScore() ){
		return true;
	}else {
		return false;
	}
}
}
