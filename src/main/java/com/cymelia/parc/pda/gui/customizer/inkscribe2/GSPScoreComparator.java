package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.objectspace.jgl.BinaryPredicate;

/**
 * JGL ordering predicate. It is strictly greater-than, so equal scores return false in both
 * orders, and sorting with it puts higher scores first.
 */
class GSPScoreComparator implements BinaryPredicate {
	/**
	 * Default constructor
	 */
	public GSPScoreComparator() {}

	/*
	 * execute: true if the first pair scores higher than the second
	 */
	public boolean execute(Object ogsp1, Object ogsp2) {
		is2_Controller.GroupingScorePair gsp1 = (is2_Controller.GroupingScorePair) ogsp1;
		is2_Controller.GroupingScorePair gsp2 = (is2_Controller.GroupingScorePair) ogsp2;
		double score1 = gsp1.m_score;
		double score2 = gsp2.m_score;

		if (score1 > score2) {
			return true;
		} else {
			return false;
		}
	}
}
