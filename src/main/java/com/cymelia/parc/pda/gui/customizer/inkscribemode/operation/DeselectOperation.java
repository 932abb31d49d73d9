/*
 * Lets a deselect on a display panel be undone and redone. The caller supplies the selections held
 * before the deselect. Undo gives them back to the controller and shows the popup button only if
 * the panel then has selections. Redo asks the controller to deselect all objects again. Both
 * reset the controller's buttons and repaint the panel.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * DeselectOperation allows deselect operations to be undone
 */

public class DeselectOperation extends AbstractOperation {
 
    private DList m_DL_oldSelections;
    
    DisplayPanel m_displayPanel;
    protected is0_Controller m_Controller; 
    
    /**
     * DeselectOperation constructor
     * @param a_Panel the Display Panel from which objects will be deselected
     */            
    public DeselectOperation(DisplayPanel a_Panel, DList old_Selections, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        
        // This stores the caller's list object itself, not a copy, and every undo restores that
        // same object.
        m_DL_oldSelections =  old_Selections;           
        m_displayPanel = a_Panel; 
        m_Controller = a_Controller;
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() 
    {    
        return "Deselect Operation";
    }
        
    public void undoop() 
    {
        m_Controller.setSelections(m_DL_oldSelections);    
        m_Controller.unShowButtons();
            
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }         
                
        m_displayPanel.repaint();   
        
    }

    /**
     * changesState is not overridden in this class, so the base class's false applies to
     * deselects.
     */
    public void redoop() 
    {
        m_Controller.deSelectObjects();
        m_Controller.unShowButtons();
               
        m_displayPanel.repaint();
    }
    
    
}
