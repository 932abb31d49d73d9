/*
 * Undoable clear of the canvas. The constructor snapshots the current selections and display
 * objects as cloned lists, so it must be built before the panel is cleared. Redo drops the
 * selection and removes every snapshotted object; undo restores both.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

public class ClearOperation extends AbstractOperation
{
     private DList m_DL_oldSelections;
     private DList m_DL_oldObjects;
     DisplayPanel m_displayPanel;
     protected is0_Controller m_Controller;
     InteractionPane m_interactionPane;
 
     /** Default constructor **/
     public ClearOperation(DisplayPanel aPanel,is0_Controller ctrler)
     {
         // The base constructor leaves these false; setting them here lets an undo manager undo
         // and redo this edit.
         m_b_isAlive = true;
         m_b_undoable = true;
         m_b_redoable = true;
     
         m_displayPanel = aPanel;
         m_interactionPane = aPanel.getInteractionPane();
     
         m_Controller = ctrler;
     
         m_DL_oldSelections = m_displayPanel.getSelections();
         // A null list stays null; otherwise the clone gives the snapshot its own list object, so
         // later adds and removes on the panel's list do not change it.
         if(m_DL_oldSelections != null)
             m_DL_oldSelections = (DList)m_DL_oldSelections.clone();
         
         m_DL_oldObjects = m_interactionPane.getDisplayObjects();
         if(m_DL_oldObjects != null)
             m_DL_oldObjects = (DList)m_DL_oldObjects.clone();
     }
    
    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Clear Operation";
    }
    
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        m_Controller.setSelections(m_DL_oldSelections);
        m_interactionPane.addDisplayObjects(m_DL_oldObjects,true);
        // Buttons are hidden first, then the popup button is shown only when the restored
        // selection is non-null.
        m_Controller.unShowButtons();         
        if(m_displayPanel.getSelections() != null)
           m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        // The selection is cleared before the objects are removed from the pane.
        m_Controller.setSelections(null);
        m_interactionPane.removeDisplayObjects(m_DL_oldObjects,false);
        m_Controller.unShowButtons();         
        m_displayPanel.repaint();
    }
    
    /**
     * Whether this operation counts as a change of state.
    **/  
    public boolean changesState()
    {
       // A clear always counts as a change of state.
       return true;
     }
}
