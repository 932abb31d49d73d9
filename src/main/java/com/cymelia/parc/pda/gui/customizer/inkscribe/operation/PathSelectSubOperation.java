/*
 * Undoable split of one object by a selecting path. It holds the original object, the pieces cut
 * from it and the pieces that became selected. Redo selects the chosen pieces, adds all pieces to
 * the pane and then removes the original. Undo deselects the chosen pieces one by one, removes
 * every piece and re-adds the original. It repaints but touches no buttons.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Enumeration;

public class PathSelectSubOperation extends AbstractOperation
{
    PPDRoot m_PPDRoot_originalObject;
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    DList m_DList_subObjects;
    DList m_DList_selectedObjects;
    
    /** Default constructor **/
    public PathSelectSubOperation(PPDRoot aRoot, DisplayPanel aPanel,DList objectCuts,DList selected,is0_Controller cntrler)
    {
        m_PPDRoot_originalObject = aRoot;
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
       
        m_DList_subObjects = objectCuts;
        m_DList_selectedObjects = selected;
    }
    
    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Path Select Operation";
    }
    
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        // Selections are removed before the pieces leave the pane, the reverse of redo, where
        // selecting comes first.
        Enumeration iterator = m_DList_selectedObjects.elements();
        while(iterator.hasMoreElements())
        {
            m_displayPanel.removeSelection((PPDRoot)iterator.nextElement());             
        }
        iterator = m_DList_subObjects.elements();
        while(iterator.hasMoreElements())
        {
            m_interactionPane.removeDisplayObject((PPDRoot)iterator.nextElement());
        }              
        // The original is re-added only after all pieces are gone, so undo never leaves the
        // original and its pieces on the pane together.
        m_interactionPane.addDisplayObject(m_PPDRoot_originalObject);
        m_displayPanel.repaint();
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        m_displayPanel.addSelections(m_DList_selectedObjects);
        m_interactionPane.addDisplayObjects(m_DList_subObjects,false);
        m_interactionPane.removeDisplayObject(m_PPDRoot_originalObject);
        m_displayPanel.repaint(); 
    }
}
