/*
 * Orders GraphLatticeNode objects by interestingness measure B, highest first: the JGL
 * BinaryPredicate answers true only when the first node's measure is strictly greater, so ties
 * give false either way.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.BinaryPredicate;

/**
 * GraphLatticeNodeInterestingness_B_Comparator
 *
 */
class GraphLatticeNodeInterestingness_B_Comparator implements BinaryPredicate {

  /**
   * creates new GraphLatticeNodeInterestingness_B_Comparator
   */
  public GraphLatticeNodeInterestingness_B_Comparator() {
  }
  
  public boolean execute(Object o1, Object o2) {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    
    boolean result = (gln1.getInterestingness_B_Measure() > gln2.getInterestingness_B_Measure()) ? true : false;
    
    return result;
  }

}
