/*
 * Records the removal of a composite object as a change to its support atoms: redo has the object
 * drop its own support role from them, and undo adds that role back.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class RemoveCOOperation extends AbstractOperation 
{
  CompositeObject m_removed_composite_object;

  ss02_Controller m_controller;

  public RemoveCOOperation(CompositeObject removed_composite_object ,ss02_Controller controller)
  {
    super();
    m_controller = controller;
    m_removed_composite_object = removed_composite_object;

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
    DebugOutput.println("undoop called on RemoveCOOperation  "+ m_removed_composite_object.toString());
    // Unlike AddCOOperation's redo, this calls the no-argument form of
    // addSelfSupportRoleToSupportAtoms, and neither method here goes through the controller.
    m_removed_composite_object.addSelfSupportRoleToSupportAtoms();
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on RemoveCOOperation "+m_removed_composite_object.toString());
    m_removed_composite_object.eliminateSelfSupportRoleFromSupportAtoms();
  }

  public String getPresentationName()
  {
    return(  "RemoveCOOperation");
  }

}
