package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * COOperation is the set of all operations that affect the composite objects in 
 * an IS0_Controller.
 */

public abstract class AbstractCOOperation {

    /**
     * Not an UndoableEdit itself. Instances are registered through
     * AbstractOperation.addStateChangeEdit and run by its undo and redo, acting on this
     * controller.
     */
    protected is0_Controller m_Controller;
          
    /**
     * Constructs an undoable operation for composite objects of an is0_Controller.
     * @param a_controller the controller upon whose objects this operation works
     */    
    public AbstractCOOperation(is0_Controller a_controller) {
        m_Controller = a_controller;
    }
        
    /**
     * Undo this operation on the associated controller's composite objects
     */
    public abstract void undo();
        
    /**
     * Redo this operation on the associated controller's composite objects
     */
    public abstract void redo();
}
