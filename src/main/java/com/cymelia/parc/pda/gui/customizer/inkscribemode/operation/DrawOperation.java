/*
 * Lets the drawing of one ink root be undone and redone. Undo removes that root from the panel's
 * interaction pane, and redo adds it back, each followed by a repaint. The interaction pane is
 * fetched once in the constructor, so undo and redo act on the pane the panel held at that time.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.ppd.IPPDRoot;

/**
 * DrawOperation allows drawOperations to be undone
 */

public class DrawOperation extends AbstractOperation {
    
    IPPDRoot m_PPDRoot_aRoot;
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;   
    is0_Controller m_Controller;
    
    /**
     * DrawOperation constructor
     * @param aRoot the IPPDRoot which was drawn
     */        
    public DrawOperation(IPPDRoot aRoot, DisplayPanel a_Panel, is0_Controller a_Controller) 
    {
        m_PPDRoot_aRoot = aRoot;
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        
        
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true; 
        
        m_Controller = a_Controller;
    }
    
    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Draw Operation";
    }
    

    /**
     * This uses the one-argument remove and add calls, whereas the path-select operations pass an
     * extra false flag.
     */
    public void undoop() {
        m_interactionPane.removeDisplayObject(m_PPDRoot_aRoot);    
        m_displayPanel.repaint();
    }
    
    public void redoop() {
        m_interactionPane.addDisplayObject(m_PPDRoot_aRoot);
        m_displayPanel.repaint();
    }
}
