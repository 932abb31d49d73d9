/*
 * Orders GraphLatticeNode objects by interestingness measure A, highest first: as a JGL
 * BinaryPredicate it answers true only when the first node's measure is strictly greater, so equal
 * measures give false in both orders.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.BinaryPredicate;

/**
 * GraphLatticeNodeInterestingness_A_Comparator
 *
 */
class GraphLatticeNodeInterestingness_A_Comparator implements BinaryPredicate {

  /**
   * creates new GraphLatticeNodeInterestingness_A_Comparator
   */
  public GraphLatticeNodeInterestingness_A_Comparator() {
  }
  
  public boolean execute(Object o1, Object o2) {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    
    double a_1 = gln1.getInterestingness_A_Measure();
    double a_2 = gln2.getInterestingness_A_Measure();
    
    boolean result = (a_1 > a_2) ? true : false;
    
    return result;
  }

}
