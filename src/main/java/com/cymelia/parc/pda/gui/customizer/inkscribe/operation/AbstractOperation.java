/*
 * Implements the Swing UndoableEdit contract for panel edits. The final undo and redo first run
 * each attached controller step in insertion order, then call the subclass's undoop or redoop. The
 * constructor starts both flags false, so canUndo and canRedo report whatever the subclass sets.
 * Edits are never merged or replaced here, and changesState lets a subclass say whether the edit
 * counts as a change of state.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

import javax.swing.undo.UndoableEdit;

public abstract class AbstractOperation implements UndoableEdit
{
    protected boolean m_b_isAlive;
    protected boolean m_b_undoable;
    protected boolean m_b_redoable;
    protected DList m_DL_subEdits;
    
    /** Default constructor **/
    public AbstractOperation()
    {
        // Attached steps, kept in insertion order; empty until addStateChangeEdit is called, in
        // which case undo and redo go straight to the subclass.
        m_DL_subEdits = new DList();
        m_b_isAlive = true;
        // Both stay false unless a subclass sets them, and an undo manager then refuses to undo or
        // redo this edit.
        m_b_undoable = false;
        m_b_redoable = false;
    }
    
    public boolean addStateChangeEdit(AbstractCOOperation e)
    {
        m_DL_subEdits.add(e);
        return true;
    }

    /**
     * @see javax.swing.undo.UndoableEdit#addEdit
    **/
    public boolean addEdit(UndoableEdit e)
    {
        // Returning false keeps each edit separate: an undo manager will not absorb the next edit
        // into this one.
        return false;
    }
    
    /** @see javax.swing.undo.UndoableEdit#canRedo **/
    public boolean canRedo()
    {
        return m_b_redoable;
    }
    
    /** @see javax.swing.undo.UndoableEdit#canUndo **/
    public boolean canUndo()
    {
        return m_b_undoable;
    }
    
    /** @see javax.swing.undo.UndoableEdit#die **/
    public void die()
    {
        // Only clears the flag; canUndo and canRedo do not read it.
        m_b_isAlive = false;
    }
    
    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public abstract String getPresentationName();
    
    /**
     * @see javax.swing.undo.UndoableEdit#getUndoPresentationName
    **/
    public String getUndoPresentationName()
    {
        return getPresentationName();
    }
    
    /**
     * @see javax.swing.undo.UndoableEdit#getRedoPresentationName
    **/
    public String getRedoPresentationName()
    {
        return getPresentationName();
    }
    
    /** @see javax.swing.undo.UndoableEdit#isSignificant **/
    public boolean isSignificant()
    {
        return true;
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public final void redo()
    {
        // The attached steps run before redoop on redo and before undoop on undo, in the same
        // forward order both times.
        if(m_DL_subEdits.size() > 0)
        {
           Enumeration iterator = m_DL_subEdits.elements();
           while(iterator.hasMoreElements())
           {
              ((AbstractCOOperation)iterator.nextElement()).redo();    
           }
        }
        redoop();
    }
    
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public final void undo()
    {
        if(m_DL_subEdits.size() > 0)
        {
           Enumeration iterator = m_DL_subEdits.elements();
           while(iterator.hasMoreElements())
           {
             ((AbstractCOOperation)iterator.nextElement()).undo();    
           }
        }
        undoop();
    }
    
    public abstract void undoop();
    public abstract void redoop();
    
    /**
     * Allow UndoableEdit objects to replace themselves.  
     **/
    public boolean replaceEdit(UndoableEdit e)
    {
        return false;
    }
  
    public boolean changesState()
    {
        // Not a change of state by default; subclasses return true or test a threshold.
        return false;
    }
}
