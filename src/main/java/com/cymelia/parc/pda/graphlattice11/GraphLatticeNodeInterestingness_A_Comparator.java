/*
 * Orders GraphLatticeNodes by getInterestingness_A_Measure, highest first. execute (the JGL
 * BinaryPredicate form) is true only when the first measure is strictly greater. compare returns
 * -1 in that case, 0 on equal measures and 1 otherwise, so measures 3 and 5 sort as 5, 3.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Comparator;

class GraphLatticeNodeInterestingness_A_Comparator implements BinaryPredicate, Comparator
{
  public GraphLatticeNodeInterestingness_A_Comparator()
  {
  }

  public boolean execute(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    boolean result = gln1.getInterestingness_A_Measure() > gln2.getInterestingness_A_Measure();
    return result;
  }

  public int compare(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    if (gln1.getInterestingness_A_Measure() > gln2.getInterestingness_A_Measure())
    {
      return (-1);
    }
    if (gln1.getInterestingness_A_Measure() == gln2.getInterestingness_A_Measure())
    {
      return 0;
    }
    return 1;
  }

}
