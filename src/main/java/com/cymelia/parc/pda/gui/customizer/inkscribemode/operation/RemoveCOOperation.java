package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;

import java.util.Enumeration;

/**
 * RemoveCOOperation is the set of all operations that Remove object from an is0_Controller.
 */

public class RemoveCOOperation extends AbstractCOOperation {

    /**
     * Must be non-null. An empty list makes undo and redo no-ops.
     */
    DList m_dl_coList;
    
    /**
     * Constructs an undoable operation for composite objects of an is0_Controller.
     * @param a_co_List the composite objects that were removed
     * @param a_controller the controller upon whose objects this operation works
     */    
    public RemoveCOOperation(DList a_co_List, is0_Controller a_controller) {
        super(a_controller);
        m_dl_coList = a_co_List;
    }
    
    /**
     * Undo this operation on the associated controller's composite objects
     */
    public void undo() {
        
        // Every removed object is re-added in list order with readdCO, the inverse of redo's
        // nullifyCO.
        Enumeration iterator = m_dl_coList.elements();
        while (iterator.hasMoreElements()) {
            CompositeObject aCO = (CompositeObject)iterator.nextElement();
            m_Controller.readdCO(aCO);        
        }   
    }
    
    /**
     * Redo this operation on the associated controller's composite objects
     */
    public void redo() {
        // Redo nullifies the same instances again, mirroring AddCOOperation's undo.
        Enumeration iterator = m_dl_coList.elements();
        while (iterator.hasMoreElements()) {
            CompositeObject aCO = (CompositeObject)iterator.nextElement();
            m_Controller.nullifyCO(aCO);        
        }        
        
    }
}
