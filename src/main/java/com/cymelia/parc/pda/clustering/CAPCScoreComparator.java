/*
 * Ranks circular arc point clusters for JGL predicates, answering true only when the first cluster
 * scores strictly higher, giving descending order.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

class CAPCScoreComparator implements BinaryPredicate {

  public CAPCScoreComparator() {}

  // i.e. is 'capc1' bigger than 'capc2' ?
  @Override
  public boolean execute(Object o1, Object o2) {
    CircularArcPointCluster capc1 = (CircularArcPointCluster) o1;
    CircularArcPointCluster capc2 = (CircularArcPointCluster) o2;
    // Equal scores return false either way.
    return capc1.getScore() > capc2.getScore();
  }

}
