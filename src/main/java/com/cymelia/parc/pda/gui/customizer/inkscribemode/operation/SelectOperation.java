/*
 * Records the selection of one object so it can be undone and redone: undo removes the object from
 * the controller's selection, redo adds it back, and each step resets the on-screen buttons and
 * repaints the panel.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.ppd.IPPDRoot;

/**
 *  The operation to select an object
 *
 */
public class SelectOperation extends AbstractOperation {
    IPPDRoot m_PPDRoot_aRoot;
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    is0_Controller m_Controller;

    /**
     *  Create a select Operation
     *
     */
    public SelectOperation(IPPDRoot aRoot, DisplayPanel aPanel, is0_Controller ctrler) {
        m_PPDRoot_aRoot = aRoot;
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        // Marked alive, undoable and redoable from the start; these flags are inherited from the
        // base class.
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;

        m_Controller = ctrler;
    }

    
    public String getPresentationName() {
        return "Select Operation";
    }

    
    public void undoop() {
        m_Controller.removeSelection(m_PPDRoot_aRoot);
        m_Controller.unShowButtons();
        // The popup button returns only while the panel still reports a selection collection;
        // redo, by contrast, always shows it.
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
        m_displayPanel.repaint();
    }

    
    public void redoop() {
        m_Controller.addSelection(m_PPDRoot_aRoot);
        m_Controller.unShowButtons();
        m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }
}
