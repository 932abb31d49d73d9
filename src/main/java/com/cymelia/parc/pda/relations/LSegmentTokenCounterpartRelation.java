package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.LSegmentToken;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

/** This class relates a RufConcreteObject to an LSegmentToken that is its counterpart.   One subject may have many such counterpart relations.*/

public class LSegmentTokenCounterpartRelation extends RelatedInterpretationRelation {
  public LSegmentTokenCounterpartRelation(RufConcreteObject subject, LSegmentToken related_to_object, boolean b_add_relation_to_subject)
    {
      super (subject, related_to_object);
      // When false, the caller must add this relation to the subject, or the subject will not hold
      // it.
      if (b_add_relation_to_subject)
	  subject.addRelation (this);
    }
  static final long serialVersionUID = -3629877265177196163L;
  /**
   * The output also requires both ends to be non-null.
   */
  public void print (){DebugOutput.println ("LSegmentTokenCounerpartRelation from " + m_subject.toString () + " to "+ m_related_to_object.toString ());}
  public void describe (){DebugOutput.println ("LSegmentTokenCounterpartRelation from " + m_subject.toString () + " to "+ m_related_to_object.toString ());}
}
