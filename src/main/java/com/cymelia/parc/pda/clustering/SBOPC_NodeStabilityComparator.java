/*
 * Orders simple clusters by descending node stability for JGL sorting, and places any cluster at
 * or above 1000 after all others. For example, stabilities 3, 1200 and 5 sort to 5, 3, 1200.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class SBOPC_NodeStabilityComparator
implements BinaryPredicate {
	public static final float UNDEFINABLY_HIGH_NODE_STABILITY = (float)1000;
	public SBOPC_NodeStabilityComparator() {
	}
	public boolean execute(Object op1, Object op2) {
		ISimpleCluster sc1=(ISimpleCluster)op1;
		ISimpleCluster sc2=(ISimpleCluster)op2;
		if (sc1.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) return false;
		if (sc2.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) return true;
		if (sc1.getNodeStability() > sc2.getNodeStability()) return true;
		return false;
	}
}
