/*
 * Saves a display panel's current selections and display objects so that clearing the display can
 * be undone and redone. The constructor clones each saved list that is not null, so the operation
 * holds its own list objects rather than the panel's live ones. Undo restores the saved selections
 * through the controller and adds the saved objects back to the interaction pane. Redo clears the
 * selections and removes the same saved objects. Both reset the controller's buttons and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * ClearOperation allows clearing of the display to be undone.
 */

public class ClearOperation extends AbstractOperation {
 
    private DList m_DL_oldSelections;
    private DList m_DL_oldObjects;
    
    DisplayPanel m_displayPanel;
    protected is0_Controller m_Controller; 
    InteractionPane m_interactionPane;
    
    /**
     * ClearOperation constructor
     * @param a_Panel the Display Panel from which objects will be cleared
     */            
    public ClearOperation(DisplayPanel a_Panel, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        m_Controller = a_Controller;
        
        // A null selection or object list is stored as null instead of being cloned, and undoop
        // later passes that null on unchanged.
        m_DL_oldSelections =  m_displayPanel.getSelections();       
        if( m_DL_oldSelections != null) {
            m_DL_oldSelections = (DList)m_DL_oldSelections.clone();      
        }
        m_DL_oldObjects = m_interactionPane.getDisplayObjects();
        if( m_DL_oldObjects != null) {
            m_DL_oldObjects = (DList)m_DL_oldObjects.clone();
        }
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Clear Operation";
    }
        
    public void undoop() 
    {
        // Selections are restored before the popup check below, because that check reads them back
        // from the panel to decide whether the popup button appears.
        m_Controller.setSelections(m_DL_oldSelections);
        m_interactionPane.addDisplayObjects(m_DL_oldObjects, true); 
        m_Controller.unShowButtons();               
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
               
        m_displayPanel.repaint();
    }
    
    public void redoop() 
    {  
        m_Controller.setSelections(null);
        m_interactionPane.removeDisplayObjects(m_DL_oldObjects, false); 
        m_Controller.unShowButtons();       
        m_displayPanel.repaint();
    }

    public boolean changesState() {
        return true;
    }
    
}
