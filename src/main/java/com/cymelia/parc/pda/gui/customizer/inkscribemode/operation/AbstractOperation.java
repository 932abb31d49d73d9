package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

import javax.swing.undo.UndoableEdit;

/**
 * Operation is the set of all operations that affect an entire PreDisplayObject, including
 * ink data, display data, and selection information.  Nested Operations affect all three
 * while nested COOperations affect only a tree of co data.
 */

public abstract class AbstractOperation implements UndoableEdit {

    /**
     * These flags start false. Concrete operations set undoable and redoable to true in their own
     * constructors; otherwise canUndo and canRedo report false.
     */
    protected boolean m_b_isAlive;
    protected boolean m_b_undoable;
    protected boolean m_b_redoable;
    
            
    /**
     * Composite object edits run before the subclass's own undoop or redoop, in the order they
     * were added.
     */
    protected DList m_DL_subEdits = new DList();
        
    /**
     * Constructs an undoable operation which can undo multiple
     * composite object operations
     */    
    public AbstractOperation() {
        m_b_isAlive = true;
        m_b_undoable = false;
        m_b_redoable = false;        
    }
    
    /**
     * Always accepts the edit and returns true. The same sub-edit added twice is run twice.
     */
    public boolean addStateChangeEdit(AbstractCOOperation aCOOp) {
        m_DL_subEdits.add(aCOOp);
        return true;
    }
    
    /////////////////////////////////////////////////////////////////
    // UndoableEdit interface calls
    /////////////////////////////////////////////////////////////////

    /**
     * Not used by CO undo.  Return false and do nothing.
     */
    public boolean addEdit(UndoableEdit e) { return false; }

    /**
     * Returns the canRedo state of this undo
     */
    public boolean canRedo() { return m_b_redoable; }

    /**
     * Returns the canUndo state of this undo
     */
    public boolean canUndo() { return m_b_undoable; }

    /**
     * Marks this UndoableEdit as no longer alive
     */
    public void die() { m_b_isAlive = false; }
    
    /**
     * Returns the presentation name for this operation
     */
    public abstract String getPresentationName();

    /**
     * Returns the undo presentation name for this operation
     */
    public String getUndoPresentationName() { 
        return getPresentationName(); 
    }

    /**
     * Returns the redo presentation name for this operation
     */
    public String getRedoPresentationName() {
        return getPresentationName(); 
    }

    /**
     * Returns true as all operations are significant
     */
    public boolean isSignificant() { return true; }
    
    /**
     * undo all nested co operations and then call the sub class's undo op operation
     */
    public final void undo() { 
        // Sub-edits are undone first, in insertion order, and then undoop runs. An empty list goes
        // straight to undoop.
        if (m_DL_subEdits.size() > 0) {
            Enumeration iterator = m_DL_subEdits.elements();
            while (iterator.hasMoreElements()) {
                AbstractCOOperation aCOOp = (AbstractCOOperation)iterator.nextElement();
                aCOOp.undo();
            }
        }
        undoop();
    }

    /**
     * Undo the sub class's part of this operation
     */
    public abstract void undoop();

    /**
     * redo all nested co operations and then call the sub class's redo op operation
     */
    public final void redo() {     
        if (m_DL_subEdits.size() > 0) {
            Enumeration iterator = m_DL_subEdits.elements();
            while (iterator.hasMoreElements()) {
                AbstractCOOperation aCOOp = (AbstractCOOperation)iterator.nextElement();
                aCOOp.redo();
            }
        }
        redoop();
    }    

    /**
     * Redo the sub class's part of this operation
     */
    public abstract void redoop();

    /**
     * Returning false here and in addEdit keeps each operation a separate entry in an UndoManager
     * instead of merging it with neighbouring edits.
     */
    public boolean replaceEdit(UndoableEdit anedit) {
        return false;
    }
    
    /**
     * Subclasses override this to report whether the edit counts as a state change. The default is
     * no.
     */
    public boolean changesState() {
        return false;
    }
    
}
