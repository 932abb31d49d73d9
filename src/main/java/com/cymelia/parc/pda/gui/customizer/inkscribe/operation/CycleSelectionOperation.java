/*
 * Undoable switch from one selection to another. The constructor takes the previous selection as
 * an argument and reads the new one from the panel, so it must be built after the panel's
 * selection has changed. Undo and redo each install their list through the controller and hide the
 * buttons. They then show the popup button only if the panel reports a non-null selection.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.util.DebugOutput;

public class CycleSelectionOperation extends AbstractOperation
{
    private DList m_DL_oldSelections;
    private DList m_DL_newSelections;
    DisplayPanel m_displayPanel;
    protected is0_Controller m_Controller;

    /** Default constructor **/
    public CycleSelectionOperation(DisplayPanel aPanel,DList selections,is0_Controller ctrler)
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;

        m_DL_oldSelections = selections;
        m_DL_newSelections = aPanel.getSelections();

        m_displayPanel = aPanel;
        m_Controller = ctrler;
    }

    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Cycle Selections Operation";
    }

    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        m_Controller.setSelections(m_DL_oldSelections);
        m_Controller.unShowButtons();        
        if(m_displayPanel.getSelections() != null)
            m_Controller.showPopupButton();
        m_displayPanel.repaint();
    	// Only undo writes a debug line; redo logs nothing.
    	DebugOutput.println("Undoing cycle selections"); 
    }

    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        m_Controller.setSelections(m_DL_newSelections);
        m_Controller.unShowButtons();      
        
        if(m_displayPanel.getSelections() != null)
            m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }

    /**
     * Whether this operation counts as a change of state.
    **/
    public boolean changesState()
    {
        // Counts as a change of state whichever selection was chosen.
        return true;
    }
}
