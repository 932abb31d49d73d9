package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Comparator used to determine the ordering of token pairs.
 * Score/Cost preference.
 *
 */
class TP_ScoreCostComparator implements BinaryPredicate
{

  public TP_ScoreCostComparator () {}

  /**
   * Strict less-than on scores, so sorting puts lower scores first; equal scores return false.
   */
  public boolean execute (Object o1, Object o2)
  {
    // smaller cost is better
    float sv1 = 0; float sv2 = 0;
    TokenPair tp = (TokenPair) o1;
    sv1 = (float) tp.getScore();
    tp = (TokenPair) o2;
    sv2 = (float) tp.getScore();
      
    if (sv1 < sv2)
      return true;
    else
      return false;
  }
}
