/*
 * Wraps a Swing UndoManager that keeps at most five edits and keeps the Undo and Redo menu items
 * enabled to match it. Edits enter through addEditableOperation. actionPerformed runs "Undo" or
 * "Redo" and updates both items, and discardAllEdits disables both.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class GTL_UndoEditAdmin implements ActionListener {

	protected JMenuItem m_JMenuItem_undo;
	protected JMenuItem m_JMenuItem_redo;
	public UndoManager m_UM_undoManager;

	public GTL_UndoEditAdmin(JMenuItem undoMenuItem, JMenuItem redoMenuItem) {
		DebugOutput.println("Creating undo manager");
		m_JMenuItem_undo = undoMenuItem;
		m_JMenuItem_redo = redoMenuItem;
		m_UM_undoManager = new UndoManager();
		// With a limit of 5, adding a sixth edit drops the oldest one.
		m_UM_undoManager.setLimit(5);
		
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		
		if (cmd.equals("Undo")) {
			if (m_UM_undoManager.canUndo()) {
				m_UM_undoManager.undo();
				m_JMenuItem_redo.setEnabled(true);

				if (!m_UM_undoManager.canUndo()) {
					m_JMenuItem_undo.setEnabled(false);
				}
			}
		} else if (cmd.equals("Redo")) {
			 // Something must be redoable here, or UndoManager.redo throws CannotRedoException.
			 // The Redo item's enabled state keeps this true.
			 m_UM_undoManager.redo();

			if (!m_UM_undoManager.canRedo()) {
				m_JMenuItem_redo.setEnabled(false);
			}
			if (!m_JMenuItem_undo.isEnabled()) {
				m_JMenuItem_undo.setEnabled(true);
			}
		}
	}
	public void  addEditableOperation(UndoableEdit ue) {
		DebugOutput.println("addEditableOperation : " + ue.getPresentationName());
		// Adding an edit drops any redo history in the UndoManager, which is why Redo is disabled
		// next.
		m_UM_undoManager.addEdit(ue);
		m_JMenuItem_undo.setEnabled(true);
		m_JMenuItem_redo.setEnabled(false);
	}
	
public void discardAllEdits() {
	m_UM_undoManager.discardAllEdits();
	m_JMenuItem_undo.setEnabled(false);
	m_JMenuItem_redo.setEnabled(false);
}

}
