package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

/**
 * This compares trees based on their node stability.  Node stabilities at or
 *  above UNDEFINABLY_HIGH_NODE_STABILITY are treated as undefinable and sort last.
 *
 */

class TPC_NodeStabilityComparator implements BinaryPredicate {

    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = 1000F;

    public TPC_NodeStabilityComparator() {}

    /**
     * True when arg0 sorts before arg1, so higher stability comes first. When both values are
     * undefinable it returns false both ways, and they stay unordered among themselves.
     */
    public boolean execute(Object arg0, Object arg1) {
        ISimpleCluster isc1 = (ISimpleCluster)arg0;
        ISimpleCluster isc2 = (ISimpleCluster)arg1;
        if (isc1.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) { // undefinables last
            return false;
        } else if (isc2.getNodeStability() >= UNDEFINABLY_HIGH_NODE_STABILITY) { // undefinables last
            return true;
        }else if (isc1.getNodeStability() > isc2.getNodeStability())
            return true;
        return false;
    }
}
