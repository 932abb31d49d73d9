/*
 * Records the creation of a composite object: undo asks the controller to ungroup it, and redo has
 * the object add its own support role back to its support atoms.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class AddCOOperation extends AbstractOperation
{
  CompositeObject m_co_newobject;

  ss02_Controller m_controller;


  public AddCOOperation(CompositeObject newObject,ss02_Controller controller)
  {
    super();
    m_controller = controller;
    m_co_newobject = newObject;


    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;

  }

  public void undoop()
  {
    DebugOutput.println("undoop called on AddCOOperation  "+ m_co_newobject.toString());
    // Undo and redo take different paths: undo goes through the controller, while redo calls the
    // composite object itself.
    m_controller.unGroupCompositeObject(m_co_newobject);
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on AddCOOperation"+ m_co_newobject.toString());
    m_co_newobject.addSelfSupportRoleToSupportAtoms(1);
  }

 
  public String getPresentationName()
  {
    return(  "AddCOOperation");
  }

}
