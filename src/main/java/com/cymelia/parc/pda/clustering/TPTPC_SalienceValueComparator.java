package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.tokens.TokenPair;

  /**
   * This compares token pairs and token pair clusters based on their salience value.
   *
   */

  class TPTPC_SalienceValueComparator implements BinaryPredicate {

    public TPTPC_SalienceValueComparator() {}

    /**
     * True when arg0 has the higher salience value, so sorting goes in descending order. TokenPair
     * and TokenPairCluster may be mixed. An argument of any other type counts as 0.
     */
    public boolean execute(Object arg0, Object arg1) {
        float sv1 = 0, sv2 = 0;  // default if for some reason neither condition works
        if (arg0 instanceof TokenPairCluster) {
            TokenPairCluster tpc = (TokenPairCluster) arg0;
            sv1 = tpc.getSalienceValue();
        } else if (arg0 instanceof TokenPair) {
            TokenPair tp = (TokenPair) arg0;
            sv1 = tp.getSalienceValue();
        }
        if (arg1 instanceof TokenPairCluster) {
            TokenPairCluster tpc = (TokenPairCluster) arg1;
            sv2 = tpc.getSalienceValue();
        } else if (arg1 instanceof TokenPair) {
            TokenPair tp = (TokenPair) arg1;
            sv2 = tp.getSalienceValue();
        }
        if (sv1 > sv2)
            return true;
        return false;
    }
  }
