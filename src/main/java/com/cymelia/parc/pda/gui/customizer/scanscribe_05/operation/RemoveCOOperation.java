/*
 * Records the dissolving of a CompositeObject so it can be undone and redone. Redo has the
 * composite remove its own support role from its support atoms, and undo has it add that role
 * back. The composite object itself is kept by reference, so undo can restore it after redo.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Handles Removing a CompositeObject.
 *
 */
public class RemoveCOOperation extends AbstractOperation
{
  ss05_Controller       m_controller;
  CompositeObject       m_removed_composite_object;
  
  public RemoveCOOperation(CompositeObject removed_composite_object, ss05_Controller controller)
  {
      m_controller                = controller;
      m_removed_composite_object  = removed_composite_object;
      m_b_isAlive                 = true;
      m_b_undoable                = true;
      m_b_redoable                = true;
  }

  
  
  public void undoop()
  {
      DebugOutput.println("undoop called on RemoveCOOperation  " + m_removed_composite_object.toString());
    m_removed_composite_object.addSelfSupportRoleToSupportAtoms();
  }
  
  
  public void redoop()
  {
      DebugOutput.println("redoop called on RemoveCOOperation " + m_removed_composite_object.toString());
      m_removed_composite_object.eliminateSelfSupportRoleFromSupportAtoms();
  }
  
  
  public String getPresentationName() 
  {
      return "RemoveCOOperation";
  }

}
