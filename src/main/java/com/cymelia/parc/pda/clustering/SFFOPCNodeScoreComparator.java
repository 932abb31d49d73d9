/*
 * Orders simple clusters by ascending score: execute is true only when the first score is strictly
 * smaller.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class SFFOPCNodeScoreComparator
implements BinaryPredicate {
	public SFFOPCNodeScoreComparator() {
	}
	public boolean execute(Object op1, Object op2) {
		if (((ISimpleCluster)op1).getScore() < ((ISimpleCluster)op2).getScore()) return true;
		return false;
	}
}
