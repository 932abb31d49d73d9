/*
 * Controller step over a list of composite objects: redo nullifies each one through the controller
 * and undo re-adds each one, both in list order. It is the list form of AddCOOperation with the
 * directions swapped.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;

import java.util.Enumeration;

/**
 * @see is0_Controller
 */
public class RemoveCOOperation extends AbstractCOOperation
{
    DList m_dl_coList;
  
    public RemoveCOOperation(DList co_List,is0_Controller controller)
    {
        super(controller);
        // Kept as given; an empty list makes both undo and redo do nothing.
        m_dl_coList = co_List;
    }
  
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undo()
    {
        Enumeration iterator = m_dl_coList.elements();
        while(iterator.hasMoreElements())
        {
            m_Controller.readdCO((CompositeObject)iterator.nextElement());
        }       
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redo()
    {
        Enumeration iterator = m_dl_coList.elements();
        while(iterator.hasMoreElements())
        {
            m_Controller.nullifyCO((CompositeObject)iterator.nextElement());
        }   
    }
}
