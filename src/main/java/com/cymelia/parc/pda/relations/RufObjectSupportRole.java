package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 *  A role specifying a support relation between two RufObject type
 *  objects.
 */
public class RufObjectSupportRole extends Role {
  static final long serialVersionUID = -2973342456552597214L;
  
  /**
   * Leaves both fields null and registers nothing.
   */
  public RufObjectSupportRole () {
  } // end null constructor
  
  public RufObjectSupportRole (RufObject supporting_ro, RufObject supported_ro) {
    m_subject = supporting_ro;
    m_supported_ro = supported_ro;
    // Only the supporting object records this role; the supported object is not told. A null
    // supporter skips registration.
    if (m_subject != null) {
      m_subject.addRelation (this);
    }	    
  } // end constructor

  // ------------- I/O methods
  
  public void print () {
    describe ();
  }
  
  public void describe () {
    DebugOutput.println ("ROSR "+toString()+" "+m_subject.toString() +" supports "+ m_supported_ro.toString());
  }

  // ------------- accessor methods
  
  public RufObject getSubject() {
    return m_subject;
  }
  
  /**
   * getSubjectRO and getSupportedRO return the same fields as getSubject and getSupportedObject.
   */
  public RufObject getSubjectRO() {
    return m_subject;
  }

  public RufObject getSupportedObject () {
    return  m_supported_ro;
  }
  
  public RufObject getSupportedRO () {
    return  m_supported_ro;
  }
} // end class RufObjectSupportRole
