package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * This abstract class is the superclass of classes that represent
 * the role of a relation between parts of the PPD interpretation tree.
 */
public abstract class Role extends Relation {
  /**
   * Role has no constructor that sets these; subclasses must assign both.
   */
  protected RufObject m_subject; // a reference to the subject playing this role
  protected RufObject m_supported_ro;
  
  static final long serialVersionUID = -2973342456555597814L;
  
  /**
   * Placeholder output for subclasses that do not override print or describe.
   */
  public void print () {
    DebugOutput.println (" this role type has no print method yet");
  }
  
  public void describe () {
    DebugOutput.println (" this role type has no describe method yet");
  }
  
  public RufObject getSubject() {
    return m_subject;
  }

  public RufObject getSupportedObject () {
    return  m_supported_ro;
  }
  
} // end class Role
