/*
 * Records that one RufObject is a related interpretation of another, as a directed pair of subject
 * and target. The static helper creates two such relations, one in each direction, and registers
 * each on its own subject through addRelation. removeSelfFromSubjectToken unregisters just this
 * one direction.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 *  A relation marking one RufObject as a related interpretation
 *  of another RufObject.
 */
public class RelatedInterpretationRelation extends Relation {
  RufObject m_subject;
  RufObject m_related_to_object;
  static final long serialVersionUID = -3629877265177196163L;
  
  /**
   * Both fields stay null here, yet print, describe and removeSelfFromSubjectToken dereference
   * them.
   */
  public RelatedInterpretationRelation () {
  } // end null constructor
  
  public RelatedInterpretationRelation (RufObject subject, RufObject related_to_object) {
    m_subject = subject;
    m_related_to_object = related_to_object;
  } // end constructor

  // ------------- I/O methods
  
  public void print () {
    DebugOutput.println ("RelatedInterpretationRelation from "+m_subject.toString() +" to "+ m_related_to_object.toString());
  }

  public void describe () {
    DebugOutput.println ("RelatedInterpretationRelation from "+m_subject.toString() +" to "+ m_related_to_object.toString());
  }
  
  public RufObject getSubject() {
    return m_subject;
  }

  public RufObject getRelatedToObject () {
    return m_related_to_object;
  }
  
  /**
   * Only the subject's copy is removed; the reverse relation held by the other object stays in
   * place.
   */
  public void removeSelfFromSubjectToken ( ) {
    m_subject.removeRelation (this);
  } // end removeSelfFromSubjectToken

  /**
   * Two separate objects are made, so each side can later drop its own relation on its own.
   */
  public static void tellObjectsThatTheyAreRelatedInterps (RufObject o1, RufObject o2) {
    RelatedInterpretationRelation r12 = new RelatedInterpretationRelation (o1, o2);
    o1.addRelation (r12);
    RelatedInterpretationRelation r21 = new RelatedInterpretationRelation (o2, o1);
    o2.addRelation (r21);
  } // end tellObjectsThatTheyAreRelatedInterps
  
} // end class RelatedInterpretationRelation
