/*
 * Lets a change of selection on a display panel be undone and redone by keeping the selection list
 * from before the change and the list from after it. The caller passes the earlier list, and the
 * constructor reads the later one from the panel, so the operation must be built after the panel's
 * selections have changed. Undo and redo each give one list to the controller, reset the buttons,
 * show the popup button only when the panel then has selections, and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * CycleSelectionOperation lets cycle selection operations be undone
 */

public class CycleSelectionOperation extends AbstractOperation {
 
    private DList m_DL_oldSelections;
    private DList m_DL_newSelections;
    DisplayPanel m_displayPanel;
    protected is0_Controller m_Controller; 
        
    /**
     * CycleSelectionOperation constructor
     * @param a_Panel the Display Panel whose selections are cycled
     */            
    public CycleSelectionOperation(DisplayPanel a_Panel, DList old_Selections, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        
        m_DL_oldSelections =  old_Selections;           
        // This list is read at construction time and is what redo restores.
        m_DL_newSelections =  a_Panel.getSelections();   
        m_displayPanel = a_Panel; 
        m_Controller = a_Controller;
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Cycle Selections Operation";
    }
        
    public void undoop() 
    {
        m_Controller.setSelections(m_DL_oldSelections);    
        m_Controller.unShowButtons();
            
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }         
                
        m_displayPanel.repaint();   
        
        DebugOutput.println("Undoing cycle selections");
    }

    public void redoop() 
    {
        m_Controller.setSelections(m_DL_newSelections);
        m_Controller.unShowButtons();
        
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
                
        m_displayPanel.repaint();
    }
    
    
	/**
	 * This always reports a state change, overriding the base class, which returns false.
	 */
	public boolean changesState() {
		return true;
	}  
}
