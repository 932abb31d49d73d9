/*
 * Undoable removal of the selected objects. Redo clears the selection and removes those objects
 * from the pane; undo re-adds them and makes them the selection again. The one list passed by the
 * caller serves both as the removed objects and as the restored selection.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

public class RemoveOperation extends AbstractOperation
{
   private DList m_DL_oldSelections;
   DisplayPanel m_displayPanel;
   protected is0_Controller m_Controller;
   InteractionPane m_interactionPane;

   /** Default constructor **/
   public RemoveOperation(DisplayPanel aPanel,DList selections,is0_Controller ctrler)
   {
      m_b_isAlive = true;
      m_b_undoable = true;
      m_b_redoable = true;

      m_DL_oldSelections = selections;
      m_displayPanel = aPanel;
      m_interactionPane = aPanel.getInteractionPane();
      m_Controller = ctrler;
   }

   /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
   public String getPresentationName()
   {
      return "Remove Operation";
   }

   /** @see javax.swing.undo.UndoableEdit#undo **/
   public void undoop()
   {
      // The selection is restored before the objects return to the pane, and the popup button is
      // shown only if the panel then has a non-null selection.
      m_Controller.setSelections(m_DL_oldSelections);
	  m_interactionPane.addDisplayObjects(m_DL_oldSelections,false);

      m_Controller.unShowButtons();
      if(m_displayPanel.getSelections() != null)
         m_Controller.showPopupButton();

      m_displayPanel.repaint();
   }

   /** @see javax.swing.undo.UndoableEdit#redo **/
   public void redoop()
   {
      m_Controller.deSelectObjects();
      m_interactionPane.removeDisplayObjects(m_DL_oldSelections,false);
      m_Controller.unShowButtons();
      m_displayPanel.repaint();
  }

   /**
    * Whether this operation counts as a change of state.
   **/
   public boolean changesState()
   {
      // A removal always counts as a change of state.
      return true;
   }
}
