/*
 * Wraps a Swing UndoManager and keeps the undo and redo buttons enabled to match it, driven by the
 * "Undo", "Redo" and "Clear" action commands, compared case-sensitively. New edits come in through
 * addEditableOperation, which enables undo and disables redo because adding an edit to an
 * UndoManager drops any edits waiting to be redone. Clear records a ClearOperation as an edit,
 * then empties the controller's selections and removes every display object from the interaction
 * pane.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.ClearOperation;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * <p>Title: InkScribe for Customizer</p>
 * <p>Description: Base class to handle undos and redos esque operation</p>
 */

public class is0_UndoEditAdmin implements ActionListener {

    /** The undo button **/
    protected JButton m_JButton_undo;

    /** The redo button **/
    protected JButton m_JButton_redo;

    /** The undo manager **/
    protected UndoManager m_UM_undoManager;

    /** The controller **/
    protected is0_Controller m_controller;

    /** Constructor */
    public is0_UndoEditAdmin(
        JButton undo,
        JButton redo,
        is0_Controller c) {
        DebugOutput.println("Creating undo manager");
        this.m_JButton_undo = undo;
        this.m_JButton_redo = redo;
        this.m_UM_undoManager = new UndoManager();
        // Once 15 edits are held, the UndoManager drops the oldest as new ones arrive.
        m_UM_undoManager.setLimit(15);
        this.m_controller = c;
    }

    public void actionPerformed(ActionEvent e) {
        String cmd;
        cmd = e.getActionCommand();
        if (cmd.equals("Undo")) {
            if (m_UM_undoManager.canUndo()) {

                m_UM_undoManager.undo();
                m_JButton_redo.setEnabled(true);
                // Undo stays enabled until the last available edit has been undone.
                if (m_UM_undoManager.canUndo() == false) {
                    m_JButton_undo.setEnabled(false);
                }

            }
        } else if (cmd.equals("Redo")) {

            m_UM_undoManager.redo();
            if (m_UM_undoManager.canRedo() == false) {
                m_JButton_redo.setEnabled(false);
            }
            // After a redo there is at least one edit to undo, so undo is turned back on.
            if (!m_JButton_undo.isEnabled()) {
                m_JButton_undo.setEnabled(true);
            }

        } else if (cmd.equals("Clear")) {

            m_controller.unShowButtons();
            DisplayPanel p = m_controller.getPanel();

            // The edit is added before the selections and display objects are cleared.
            addEditableOperation(new ClearOperation(p, m_controller));

            m_controller.setSelections(null);

            p.getInteractionPane().removeDisplayObjects(
                p.getInteractionPane().getDisplayObjects(),
                true);

        }
    }

    public void addEditableOperation(UndoableEdit ue) {
        m_UM_undoManager.addEdit(ue);
        m_JButton_undo.setEnabled(true);
        m_JButton_redo.setEnabled(false);

    }

    /**
     * Only the edit history is emptied; the button states are left as they are.
     */
    public void clearEdits() {
        m_UM_undoManager.discardAllEdits();
    }

}
