package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Keeps a Swing UndoManager in step with the Undo and Redo menu items, enabling each only when it
 * has something to act on.
 */
public class ss02_UndoEditAdmin
  implements ActionListener {

  /* Menu item for undoing an operation */
  protected JMenuItem m_JMenuItem_undo; 
  /* Menu item for redoing an operation */
  protected JMenuItem m_JMenuItem_redo; 
  /* Undo Manager support */
  public UndoManager m_UM_undoManager; 

  /**
   * CONSTRUCTOR
   */
  public ss02_UndoEditAdmin(JMenuItem undoMenuItem, JMenuItem redoMenuItem) {
    DebugOutput.println("Creating undo manager");
    m_JMenuItem_undo = undoMenuItem;
    m_JMenuItem_redo = redoMenuItem;
    m_UM_undoManager = new UndoManager();
    // Only the 5 most recent edits are kept. Older edits are dropped and can no longer be undone.
    m_UM_undoManager.setLimit(5);
  }

  /**
   * Perform an Undo or Redo and enable/disable the Undo/Redo
   * menu items as necessary.
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if(cmd.equals("Undo")) {
      if(m_UM_undoManager.canUndo()) {
        m_UM_undoManager.undo();
        // After an undo there is always something to redo, so Redo is enabled. Undo is disabled
        // once the history is used up.
        m_JMenuItem_redo.setEnabled(true);
        if(!m_UM_undoManager.canUndo()) 
          m_JMenuItem_undo.setEnabled(false);
      }
    }
    else if(cmd.equals("Redo")) {
      m_UM_undoManager.redo();
      if(!m_UM_undoManager.canRedo()) 
        m_JMenuItem_redo.setEnabled(false);
      if(!m_JMenuItem_undo.isEnabled()) 
        m_JMenuItem_undo.setEnabled(true);
    }
  }

  /**
   * Add Undo support for an operation.
   * 
   * @param ue javax.swing.undo.UndoableEdit
   */
  public void addEditableOperation(UndoableEdit ue) {
    DebugOutput.println("addEditableOperation : " + ue.getPresentationName());
    m_UM_undoManager.addEdit(ue);
    // UndoManager.addEdit drops any edits that could have been redone. So a new edit enables Undo
    // and disables Redo.
    m_JMenuItem_undo.setEnabled(true);
    m_JMenuItem_redo.setEnabled(false);
  }

  /**
   * Discard all edits and disable the Undo/Redo menu items
   */
  public void discardAllEdits() {
    m_UM_undoManager.discardAllEdits();
    m_JMenuItem_undo.setEnabled(false);
    m_JMenuItem_redo.setEnabled(false);
  }
}
