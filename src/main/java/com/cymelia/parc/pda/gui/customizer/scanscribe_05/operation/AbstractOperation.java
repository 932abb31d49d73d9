package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;

import javax.swing.undo.UndoableEdit;

/**
 * Base class for operations.
 *
 */
public abstract class AbstractOperation implements UndoableEdit
{
    protected DList   m_dl_subEdits         = new DList(); 
    /**
     * Cleared by die(); nothing in these classes reads it back.
     */
    protected boolean m_b_isAlive;
    protected boolean m_b_undoable;
    protected boolean m_b_redoable;
  
    /**
     * The base constructor leaves both flags false, so canUndo and canRedo report false unless a
     * subclass sets them. Every subclass here sets both to true.
     */
    public AbstractOperation()
    {
        m_b_isAlive       = true;
        m_b_undoable      = false;
        m_b_redoable      = false;
    }


    
    /**
     * Edits are never merged into this one.
     * @param e the <code>UndoableEdit</code> offered
     * @return always false
     */
    public boolean addEdit(UndoableEdit e) 
    { 
      // Returning false keeps each operation as its own entry in a Swing UndoManager, instead of
      // absorbing edits that follow it.
      return false;
    }

    /**
     * Indicates if <code>redo()</code> would succeed.
     * @return a boolean indicating if <code>redo()</code> would succeed
     */
    public boolean canRedo() 
    { 
        // The flags are fixed at construction and never toggled by undo or redo, so this stays
        // true even before anything has been undone.
        return m_b_redoable;
    }

    /**
     * Indicates if <code>undo()</code> would succeed.
     * @return a boolean indicating if <code>undo()</code> would succeed
     */
    public boolean canUndo() 
    { 
        return m_b_undoable;
    }

    /**
     * Marks this <code>UndoableEdit</code> as no longer alive.
     */
  public void die() 
  { 
      m_b_isAlive = false;
  }
  
  /**
   * Returns a description of this <code>UndoableEdit</code> suitable 
   * for Undo menu items.
   * @return a <code>String</code> describing this <code>UndoableEdit</code>
   */
  public abstract String getPresentationName();

  /**
   * Returns a description of this <code>UndoableEdit</code> suitable 
   * for Undo menu items.
   * @return a <code>String</code> describing this <code>UndoableEdit</code>
   */
  public String getUndoPresentationName() 
  {
      return getPresentationName();
  }
  
   /**
   * Returns a description of this <code>UndoableEdit</code> suitable 
   * for Redo menu items.
   * @return a <code>String</code> describing this <code>UndoableEdit</code>
   */
  public String getRedoPresentationName() 
  {
      return getPresentationName();
  }
  
    /**
     * Returns either <code>true</code> or <code>false</code>, 
     * depending on whether an operation is significant enough
     * to keep around on its own.
     *
     * @return <code>true</code> if the operation is significant enough
     *		to keep around; <code>false</code> otherwise
     */
    public boolean isSignificant() 
    {
	// Significant, so an UndoManager treats every operation as a separate undo step.
	return true;
    }

   
  /**
   * Redoes previously undone operation. 
   */    
    public final void redo() 
    {
        // No canRedo or liveness check is made and no CannotRedoException is thrown. Subclasses
        // change behaviour only through redoop.
        redoop();
    }

    /**
     * Subclasses implement the <code>redoop</code> method to 
     * reapply the operation's effects.
     */
    public abstract void redoop();


    /**
   * This edit never replaces another one.
   * @param e the <code>UndoableEdit</code> offered
   * @return always false
   */
  public boolean replaceEdit(UndoableEdit e) 
  { 
      return false;
  }

  
  /**
   * Undoes a previously performed operation. 
   */
  public final void undo() 
  {
      // Like redo, this goes straight to the subclass hook without checking canUndo.
      undoop();
  }

  /**
   * Subclasses implement the <code>undoop</code> method to undo the operation's effects.
   */
  public abstract void undoop();

  
  /**
   * No subclass here overrides this, so every operation reports false.
   */
  public boolean changesState()
  {
      return false;
  }  


}
