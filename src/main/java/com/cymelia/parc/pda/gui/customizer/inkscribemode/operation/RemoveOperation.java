/*
 * Lets the removal of the selected ink objects be undone and redone, treating the selection list
 * from before the removal as the set of removed objects. Undo makes those objects the selection
 * again and adds them back to the interaction pane. Redo deselects everything and removes the same
 * objects from the pane. Both reset the controller's buttons and repaint, and undo shows the popup
 * button only when the panel has selections afterward.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * RemoveOperation allows removal of ink objects be undone
 */

public class RemoveOperation extends AbstractOperation {
 
    private DList m_DL_oldSelections;
    DisplayPanel m_displayPanel;
    protected is0_Controller m_Controller; 
    InteractionPane m_interactionPane;
    
    /**
     * RemoveOperation constructor
     * @param a_Panel the Display Panel from which objects will be removed
     */            
    public RemoveOperation(DisplayPanel a_Panel, DList old_Selections, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        
        m_DL_oldSelections =  old_Selections;      
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        m_Controller = a_Controller;
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Remove Operation";
    }
        
    public void undoop() 
    {
        m_Controller.setSelections(m_DL_oldSelections);
        // The same list serves as both the restored selection and the set of objects to re-add, so
        // every removed object comes back selected.
        m_interactionPane.addDisplayObjects(m_DL_oldSelections, false); 
        m_Controller.unShowButtons();               
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
        
        m_displayPanel.repaint();
    }
    
    public void redoop() 
    {   
        m_Controller.deSelectObjects();
        m_interactionPane.removeDisplayObjects(m_DL_oldSelections, false); 
        m_Controller.unShowButtons();     
        m_displayPanel.repaint();
    }

    /**
     * Removals always count as a state change.
     */
    public boolean changesState() {
        return true;
    }
    
}
