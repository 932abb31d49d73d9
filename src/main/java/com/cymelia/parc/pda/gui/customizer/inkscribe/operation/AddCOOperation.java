package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;

/**
 * Record the addition of a composite object so it can be undone and redone.
 * @see is0_Controller
 */
public class AddCOOperation extends AbstractCOOperation
{
    /**
     * The same instance is removed on undo and put back on redo.
     */
    CompositeObject m_co_newobject;
  
    public AddCOOperation(CompositeObject newObject,is0_Controller controller)
    {
        super(controller);
        m_co_newobject = newObject;
    }
  
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undo()
    {
        // Undo takes the added object back out through the controller.
        m_Controller.nullifyCO(m_co_newobject);
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redo()
    {
        m_Controller.readdCO(m_co_newobject);
    }
}
