/*
 * Orders ExtendedEdge objects by descending score for JGL sorting; equal scores return false, so
 * neither edge ranks before the other.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class EEScoreComparator implements BinaryPredicate {


  public EEScoreComparator() {}

  public boolean execute(Object o1, Object o2) {
    // sort is from high to low
    return (((com.cymelia.parc.pda.tokens.ExtendedEdge)o1).getScore() > ((com.cymelia.parc.pda.tokens.ExtendedEdge)o2).getScore());
  }
}
