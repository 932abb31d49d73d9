/*
 * Undoable drawing of one stroke held as a root object: redo adds it to the interaction pane and
 * undo removes it, each followed by a repaint. Selection and buttons are left untouched, and it
 * keeps the base default of not counting as a change of state.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.ppd.IPPDRoot;

public class DrawOperation extends AbstractOperation
{
    IPPDRoot m_PPDRoot_aRoot;
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    is0_Controller m_Controller;
    
    /** Default constructor **/
    public DrawOperation(IPPDRoot aRoot,DisplayPanel aPanel,is0_Controller ctrler)
    {
        m_PPDRoot_aRoot = aRoot;
        m_displayPanel = aPanel;
        // The pane is fetched once here, so undo and redo act on the pane the panel had when the
        // stroke was drawn.
        m_interactionPane = aPanel.getInteractionPane();
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        m_Controller = ctrler;
    }
    
    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Draw Operation";
    }
    
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        m_interactionPane.removeDisplayObject(m_PPDRoot_aRoot);
        m_displayPanel.repaint();
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        m_interactionPane.addDisplayObject(m_PPDRoot_aRoot);
        m_displayPanel.repaint();
    }
}
