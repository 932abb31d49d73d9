/*
 * JGL less-than predicate that puts RufConcreteObject instances in ascending y location; equal
 * values compare false both ways.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class YLocComparator implements BinaryPredicate
{

  public YLocComparator()
  {

  }

  public boolean execute(Object o1, Object o2)
  {
    float o1y = ((RufConcreteObject)o1).getYLoc();
    float o2y = ((RufConcreteObject)o2).getYLoc();
    if ( o1y < o2y )
      return true;
    else
      return false;
  }

}
