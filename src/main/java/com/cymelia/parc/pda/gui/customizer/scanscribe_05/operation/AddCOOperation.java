/*
 * Records the grouping of objects into one CompositeObject so it can be undone and redone. Undo
 * hands the composite to the controller to ungroup it, and redo has the composite add its own
 * support role back to its support atoms. The composite and the controller are held by reference,
 * so both steps act on the live objects.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Handles grouping operations of objects into a CompositeObject. 
 *
 */
public class AddCOOperation extends AbstractOperation
{
    ss05_Controller       m_controller;
    CompositeObject       m_co_newobject;
    
    public AddCOOperation(CompositeObject newObject, ss05_Controller controller)
    {
        m_controller        = controller;
        m_co_newobject      = newObject;
        
        m_b_isAlive         = true;
        m_b_undoable        = true;
        m_b_redoable        = true;
    }
  
   
    public void undoop()
    {
        DebugOutput.println("undoop called on AddCOOperation  " + m_co_newobject.toString());
        m_controller.unGroupCompositeObject(m_co_newobject);
    }
    
      
    public void  redoop()
    {
        DebugOutput.println("redoop called on AddCOOperation" + m_co_newobject.toString());
        m_co_newobject.addSelfSupportRoleToSupportAtoms(1);
    }
    
   
    public String getPresentationName() 
    {
        return "AddCOOperation";
    }

}
