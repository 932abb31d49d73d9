/*
 * JGL less-than predicate that puts RufConcreteObject instances in ascending x location; equal
 * values compare false both ways.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class XLocComparator implements BinaryPredicate
{
  
  public XLocComparator()
  {

  }

  public boolean execute(Object o1, Object o2)
  {
    float o1x = ((RufConcreteObject)o1).getXLoc();
    float o2x = ((RufConcreteObject)o2).getXLoc();
    if ( o1x < o2x )
      return true;
    else
      return false;
  }

}
