/*
 * Base for the editor's undo records. It implements UndoableEdit with three flags that subclasses
 * set, and it routes the final undo and redo calls to the abstract undoop and redoop hooks, so
 * each subclass supplies only those two and a name.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;

import javax.swing.undo.UndoableEdit;

public abstract class AbstractOperation implements UndoableEdit
{
  protected boolean 
  m_b_isAlive,
  m_b_undoable,
  m_b_redoable;

  protected DList 
   m_dl_subEdits = new DList();

 

  public AbstractOperation() 
  {
    m_b_isAlive = true;
    m_b_undoable = false;
    m_b_redoable = false;

  }

  /**
   * Returning false refuses to absorb a following edit, so each operation stays a separate undo
   * step.
   */
  public boolean addEdit (UndoableEdit anEdit) {return(false);}

  public boolean canRedo() {return(m_b_redoable);}

  public boolean canUndo() {return(m_b_undoable);}

  public void die() {m_b_isAlive = false;}

  public abstract String getPresentationName();

  public String getUndoPresentationName() {return getPresentationName();}

  public String getRedoPresentationName() {return getPresentationName();}

  public boolean isSignificant() {return true;}

  public final void redo() {redoop();}

  public final void undo() {undoop();}

  public abstract void undoop();

  public abstract void redoop();




  public boolean replaceEdit (UndoableEdit anEdit) {return(false);}

  public boolean changesState() {return false;}
}
