package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Orders pairs by ascending Ecs.
 */
class EndPairScoreComparator implements BinaryPredicate {
    public EndPairScoreComparator() {}

    // returns true if the first pair orders before the second one.
    public boolean execute(Object ep1o, Object ep2o) {
      EndPair ep1, ep2;
      ep1 = (EndPair)ep1o;
      ep2 = (EndPair)ep2o;
      // we want the best (lowest) Ecs to be first.
      if(ep1.m_Ecs < ep2.m_Ecs) return true;
      // Strict: equal scores answer false in both orders, e.g. 2.0 against 2.0.
      return false;
    }
  }
