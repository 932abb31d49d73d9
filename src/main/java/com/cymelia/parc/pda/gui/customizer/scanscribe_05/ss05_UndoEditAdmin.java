package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Class to manage items found on Edit menu of menu bar.
 */
public class  ss05_UndoEditAdmin implements  ActionListener  
{

  /**
   * Menu items
   */
  protected JMenuItem m_JMenuItem_undo;    // Undo entry on menu of menu bar
  protected JMenuItem m_JMenuItem_redo;    // Redo entry on menu of menu bar
  protected JButton   m_toolbar_undo_button; // Undo button on main window toolbar

  /**
   *  Only legal operations are Undo and Redo
   */

  /**
   * Undo works with groups of operations, not individual operations
   */
  public    UndoManager            m_UM_undoManager;

  public ss05_UndoEditAdmin
      (JMenuItem jmenuitem_undo, JMenuItem jmenuitem_redo, JButton jbutton_toolbar_undo)
  {
    m_JMenuItem_undo = jmenuitem_undo;
    m_JMenuItem_redo = jmenuitem_redo;
    m_toolbar_undo_button = jbutton_toolbar_undo;

    m_UM_undoManager      = new UndoManager();
    // The manager keeps at most 5 edits. A sixth edit drops the oldest, so only the last five can
    // be undone.
    m_UM_undoManager.setLimit(5);
  }

  /**
   * ActionListener method.
   */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("Undo"))
    {
      if (m_UM_undoManager.canUndo())
      {
        m_UM_undoManager.undo();
        // An undone edit can be redone. The undo controls are disabled once nothing is left to
        // undo.
        m_JMenuItem_redo.setEnabled(true);
        if ( !m_UM_undoManager.canUndo())
        {
          m_JMenuItem_undo.setEnabled(false);
          m_toolbar_undo_button.setEnabled(false);          
        }
      }
    }
    else if (cmd.equals("Redo"))
    {
      m_UM_undoManager.redo();
      if ( !m_UM_undoManager.canRedo())
      {
        m_JMenuItem_redo.setEnabled(false);        
      }
      // A redone edit can be undone again, so the undo controls come back on.
      if (! m_JMenuItem_undo.isEnabled())
      {
        m_JMenuItem_undo.setEnabled(true);
        m_toolbar_undo_button.setEnabled(true);          
      }
    }
  }

  public void addEditableOperation(UndoableEdit uedit) 
  { 
    DebugOutput.println("addEditableOperation : "+uedit.getPresentationName());
    m_UM_undoManager.addEdit(uedit);
    m_JMenuItem_undo.setEnabled(true);
    m_toolbar_undo_button.setEnabled(true);
    // Adding an edit discards any redoable edits held by the manager, so redo must be disabled
    // here.
    m_JMenuItem_redo.setEnabled(false);
  }

  public void discardAllEdits() 
  {
    // This clears the whole history, so all three controls are disabled.
    m_UM_undoManager.discardAllEdits();
    m_JMenuItem_undo.setEnabled(false);
    m_toolbar_undo_button.setEnabled(false);
    m_JMenuItem_redo.setEnabled(false);
  }
}
