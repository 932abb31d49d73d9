/*
 * Orders GraphLatticeNodes by getMappingCount, largest first. execute is true only when the first
 * count is strictly greater. compare returns -1 in that case, 0 on equal counts and 1 otherwise,
 * so counts 4 and 9 sort as 9, 4; T is unused.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Comparator;

class GraphLatticeNodeMatchCountComparator<T> implements BinaryPredicate, Comparator<Object>
{
  public GraphLatticeNodeMatchCountComparator()
  {
  }

  public boolean execute(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    boolean result = gln1.getMappingCount() > gln2.getMappingCount();
    return result;
  }

  public int compare(Object o1, Object o2)
  {
    GraphLatticeNode gln1 = (GraphLatticeNode)o1;
    GraphLatticeNode gln2 = (GraphLatticeNode)o2;
    if (gln1.getMappingCount() > gln2.getMappingCount())
    {
      return (-1);
    }
    if (gln1.getMappingCount() == gln2.getMappingCount())
    {
      return 0;
    }
    return 1;
  }

}
