package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;

/**
 * AddCOOperation is the set of all operations that Add object to an is0_Controller.
 */

public class AddCOOperation extends AbstractCOOperation {

    /**
     * The same instance is kept for the life of the edit, so redo re-adds exactly what undo
     * removed.
     */
    CompositeObject m_co_newobject;
    
    /**
     * Constructs an undoable operation for composite objects of an is0_Controller.
     * @param a_newobject the composite object that was added
     * @param a_controller the controller upon whose objects this operation works
     */    
    public AddCOOperation(CompositeObject a_newobject, is0_Controller a_controller) {
        super(a_controller);
        m_co_newobject = a_newobject;
    }
    
    /**
     * Undo this operation on the associated controller's composite objects
     */
    public void undo() {
        // Undo hides the added object with nullifyCO and redo brings it back with readdCO, the
        // mirror of RemoveCOOperation.
        m_Controller.nullifyCO(m_co_newobject);
    }
    
    /**
     * Redo this operation on the associated controller's composite objects
     */
    public void redo() {
        m_Controller.readdCO(m_co_newobject);        
    }
}
