/*
 * Undoes and redoes the replacement of one ink stroke by its sub-strokes during a path select.
 * Redo adds the given objects to the panel's selections, inserts the sub-strokes and removes the
 * original stroke. Undo removes those objects from the selections one by one, removes each
 * sub-stroke and reinserts the original. Both repaint the panel. The controller passed to the
 * constructor is not stored, so neither step touches the controller's buttons.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Enumeration;

public class PathSelectSubOperation extends AbstractOperation {
 
    PPDRoot m_PPDRoot_originalObject;
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;  
    /**
     * Both lists are stored as passed in, without copying, and each undo or redo walks them again.
     */
    DList m_DList_subObjects;
    DList m_DList_selectedObjects;
    
    /**
     * This is the edit for a pathselect stroke.  A redo inserts the sub
     * strokes and removes the parent stroke.  An undo removes the sub
     * strokes and reinserts the parent stroke.
     */
    public PathSelectSubOperation(PPDRoot a_Root, DisplayPanel a_Panel, DList a_subObjects, DList a_DList_selectedObjects, is0_Controller a_Controller) 
    {
        m_PPDRoot_originalObject = a_Root;
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;    
        m_DList_subObjects = a_subObjects;
        m_DList_selectedObjects = a_DList_selectedObjects;
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Path Select Operation";
    }
        
    public void undoop() 
    {
        // Selections are dropped before any sub-stroke leaves the display, so no selected object
        // is missing from the pane while the loop runs.
        Enumeration iterator = m_DList_selectedObjects.elements();
        while (iterator.hasMoreElements()) {
            m_displayPanel.removeSelection((PPDRoot)iterator.nextElement());
        }
            
        iterator = m_DList_subObjects.elements();
        while (iterator.hasMoreElements()) {
            m_interactionPane.removeDisplayObject((PPDRoot)iterator.nextElement());
        }
        m_interactionPane.addDisplayObject(m_PPDRoot_originalObject);
        m_displayPanel.repaint();
        
    }
    
    
    public void redoop() 
    {
        m_displayPanel.addSelections(m_DList_selectedObjects);
        // The sub-strokes are added before the original is removed, so at every point between
        // these calls the display holds either the original or its sub-strokes.
        m_interactionPane.addDisplayObjects(m_DList_subObjects, false);
        m_interactionPane.removeDisplayObject(m_PPDRoot_originalObject);
        m_displayPanel.repaint();
    }
    
}
