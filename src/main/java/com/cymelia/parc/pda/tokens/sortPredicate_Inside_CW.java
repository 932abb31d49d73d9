/*
 * JGL predicate that orders closure junction links by descending inside-CW score. Ties are broken
 * by each target end's orientation offset from the source end's orientation plus π, after
 * adjustment by Geometry.jiveOrientation_180.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.relations.ClosureJunctionAssertionLink;

class sortPredicate_Inside_CW
implements BinaryPredicate
{
  public sortPredicate_Inside_CW()
  {
  }

  public boolean execute(Object o1, Object o2)
  {
    if ((((ClosureJunctionAssertionLink)o1).getInside_CW_rot_f() !=
	 ((ClosureJunctionAssertionLink)o2).getInside_CW_rot_f()))
    {
      if ((((ClosureJunctionAssertionLink)o1).getInside_CW_rot_f() >
	   ((ClosureJunctionAssertionLink)o2).getInside_CW_rot_f()))
	return true;
      else
	return false;
    }
    else
    {
       // The subject is read from o1 only, so both links are taken to share one source end.
       SimpleEndToken from_end = (SimpleEndToken)((ClosureJunctionAssertionLink)o1).getSubject();      
       SimpleEndToken end1 =
 	(SimpleEndToken)((ClosureJunctionAssertionLink)o1).getLinkToToken();
       SimpleEndToken end2 =
 	(SimpleEndToken)((ClosureJunctionAssertionLink)o2).getLinkToToken();
       float or_from_opp = from_end.getPoseOr()+3.1415927f;
       float dor1 = Geometry.jiveOrientation_180(end1.getPoseOr(), or_from_opp)-or_from_opp;
       float dor2 = Geometry.jiveOrientation_180(end2.getPoseOr(), or_from_opp)-or_from_opp;
       // The smaller signed offset goes first, the reverse of the tie-break in the inside-CCW
       // predicate.
       if (dor1 < dor2)
 	return true;
       else
 	return false;
    }
  } 
}
