/*
 * JGL less-than predicate that orders RufConcreteObject instances by ascending getTempInt value;
 * equal values compare false in both directions.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class tempIntComparator implements BinaryPredicate
{
  
  public tempIntComparator()
  {

  }

  public boolean execute(Object o1, Object o2)
  {
    int o1ti = ((RufConcreteObject)o1).getTempInt();
    int o2ti = ((RufConcreteObject)o2).getTempInt();
    if ( o1ti < o2ti )
      return true;
    else
      return false;
  }

}
