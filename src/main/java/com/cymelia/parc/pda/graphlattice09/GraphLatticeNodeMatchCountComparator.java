/*
 * Orders GraphLatticeNode objects by mapping count, largest first: the JGL BinaryPredicate is true
 * only when the first node's count is strictly greater, so equal counts give false.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.BinaryPredicate;

/**
 * GraphLatticeNodeMatchCountComparator
 *
 */
class GraphLatticeNodeMatchCountComparator implements BinaryPredicate {

  /**
   * creates new GraphLatticeNodeMatchCountComparator
   */
  public GraphLatticeNodeMatchCountComparator() {
  }
  
  public boolean execute(Object o1, Object o2) {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    
    boolean result = (gln1.getMappingCount() > gln2.getMappingCount()) ? true : false;
    
    return result;
  }

}
