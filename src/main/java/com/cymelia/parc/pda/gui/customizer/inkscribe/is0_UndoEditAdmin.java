/*
 * Keeps an undo history of editing operations and keeps the Undo and Redo buttons' enabled state
 * in step with it. Operations enter through addEditableOperation. It enables Undo and disables
 * Redo, because adding an edit to an UndoManager drops the edits that could still be redone.
 * actionPerformed matches the commands Undo, Redo and Clear exactly, with case. Clear is itself
 * recorded as an undoable operation before the panel is emptied.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.ClearOperation;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class is0_UndoEditAdmin implements ActionListener {
    
    protected JButton m_JButton_undo, m_JButton_redo;
    protected UndoManager m_UM_undoManager;
    protected is0_Controller m_controller;
    public 
        is0_UndoEditAdmin(JButton undoButton, JButton redoButton, is0_Controller c)
        {
            DebugOutput.println("Creating undo manager");
            m_JButton_undo = undoButton;
            m_JButton_redo = redoButton;
            m_UM_undoManager = new UndoManager();
            // When more than 15 edits are added, UndoManager drops the oldest ones.
            m_UM_undoManager.setLimit(15);
            m_controller=c;
        }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
	
        if(cmd.equals("Undo")) {
            //undo most recent operation
            if(m_UM_undoManager.canUndo()) {
                m_UM_undoManager.undo(); 
                m_JButton_redo.setEnabled(true);
                // Undo is turned off only once the history has nothing left to undo.
                if(m_UM_undoManager.canUndo() == false) {
                    m_JButton_undo.setEnabled(false);
                }
            }
        } else if(cmd.equals("Redo")) {
            //redo most recent operation
            m_UM_undoManager.redo();
            // After a redo there is always something to undo, so Undo is enabled again. Redo stays
            // enabled only while undone edits remain.
            if(m_UM_undoManager.canRedo() == false) {
                m_JButton_redo.setEnabled(false);
            }
            if(m_JButton_undo.isEnabled() == false) {
                m_JButton_undo.setEnabled(true);
            }
        }

	else if(cmd.equals("Clear")) 
	    {
		m_controller.unShowButtons();
		DisplayPanel p=(m_controller.getPanel());
		// The edit is built and recorded before the objects are removed, so it sees the panel
		// still holding them.
		addEditableOperation(new ClearOperation(p,m_controller));	      

		m_controller.setSelections(null);
		p.getInteractionPane().removeDisplayObjects(p.getInteractionPane().getDisplayObjects(),true);
	    }

    }


    public void addEditableOperation(UndoableEdit ue) {
        m_UM_undoManager.addEdit(ue);
        
        m_JButton_undo.setEnabled(true);
        
        m_JButton_redo.setEnabled(false);
    }

    /**
     * Discards the whole undo and redo history; the buttons keep their current enabled state.
     */
    public void clearEdits() {
        m_UM_undoManager.discardAllEdits();
    }

}
