/*
 * Orders GraphLatticeNodes by getInterestingness_B_Measure, highest first. execute (the JGL
 * BinaryPredicate form) is true only when the first measure is strictly greater. compare returns
 * -1 in that case, 0 on equal measures and 1 otherwise, so measures 2 and 7 sort as 7, 2; the type
 * parameter T is never used.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Comparator;

class GraphLatticeNodeInterestingness_B_Comparator<T> implements BinaryPredicate, Comparator<Object>
{
  public GraphLatticeNodeInterestingness_B_Comparator()
  {
  }

  public boolean execute(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    boolean result = gln1.getInterestingness_B_Measure() > gln2.getInterestingness_B_Measure();
    return result;
  }

  public int compare(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    if (gln1.getInterestingness_B_Measure() > gln2.getInterestingness_B_Measure())
    {
      return (-1);
    }
    if (gln1.getInterestingness_B_Measure() == gln2.getInterestingness_B_Measure())
    {
      return 0;
    }
    return 1;
  }

}
