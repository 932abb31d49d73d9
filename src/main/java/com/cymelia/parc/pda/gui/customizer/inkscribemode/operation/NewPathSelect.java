/*
 * Records the selections and display objects from before and after a path select, so the whole
 * change can be undone by swapping the saved lists back in. The constructor takes the before
 * lists. afterClones supplies the after lists, which stay null until it is called, so it must run
 * before any redo. Undo and redo each set the selections through the controller and replace the
 * interaction pane's display objects with one saved list. They then reset the buttons, show the
 * popup button only when selections remain, and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * PathSelect operation is used to undo the removal of ink objects
 */

public class NewPathSelect extends AbstractOperation {

    DisplayPanel m_displayPanel;   
    is0_Controller m_Controller;
    
    DList m_DL_beforeDisplayClone;
    DList m_DL_afterDisplayClone;
    DList m_DL_beforeSelectClone;
    DList m_DL_afterSelectClone;    
    DList m_DL_splitObjects;
    
    public NewPathSelect(DisplayPanel a_Panel, is0_Controller a_Controller,
                         DList a_DL_beforeSelectClone, DList a_DL_beforeDisplayClone) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true; 
        
        m_displayPanel = a_Panel;
        m_Controller = a_Controller; 
        m_DL_beforeDisplayClone = a_DL_beforeDisplayClone;
        m_DL_beforeSelectClone = a_DL_beforeSelectClone;
    }
    
    
    /**
     * Call this once the path select has finished, because redoop passes these two fields straight
     * to the controller and the interaction pane.
     */
    public void afterClones(DList a_DL_afterSelectClone, DList a_DL_afterDisplayClone) {
        m_DL_afterDisplayClone = a_DL_afterDisplayClone;
        m_DL_afterSelectClone = a_DL_afterSelectClone;
    }
    
    public void addSplits(DList a_DL_splitObjects) {
        m_DL_splitObjects = a_DL_splitObjects;
    }
    
    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Path Select Operation";
    }
        
    public void undoop()
    {
        m_Controller.setSelections(m_DL_beforeSelectClone);
        // setDisplayObjects replaces the pane's whole display list instead of adding or removing
        // single strokes, so the before list must hold every object that should be visible after
        // undo.
        m_displayPanel.getInteractionPane().setDisplayObjects(m_DL_beforeDisplayClone); 
        m_Controller.unShowButtons();
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
                    
        m_displayPanel.repaint();
    }
    public void redoop() 
    {
        m_Controller.setSelections(m_DL_afterSelectClone);
        m_displayPanel.getInteractionPane().setDisplayObjects(m_DL_afterDisplayClone);
        m_Controller.unShowButtons();
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }        
        m_displayPanel.repaint();
    }
    
}
