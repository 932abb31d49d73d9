package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

// Orders clusters by descending node stability. Clusters whose node
// stability is at or above UNDEFINABLY_HIGH_NODE_STABILITY never rank
// above another cluster.
class BORPC_NodeStabilityComparator implements BinaryPredicate {
	
    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = 1000.f; 

	public BORPC_NodeStabilityComparator() {}
	
	@Override
	public boolean execute(Object o1, Object o2) {
	    ISimpleCluster isc1 = (ISimpleCluster)o1;
	    ISimpleCluster isc2 = (ISimpleCluster)o2;
		// Checked before isc2, so two clusters at or above the limit compare as false both ways
		// and neither ranks above the other.
		if (isc1.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) return false;
		if (isc2.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) return true;
		// Strict comparison, so equal stabilities give false.
		if (isc1.getNodeStability() > isc2.getNodeStability()) return true;
		else return false;
	}

}
