/*
 * Undoable deselect. The caller passes the selection as it stood before deselecting; undo
 * reinstalls it and shows the popup button if the panel then has a selection, and redo clears the
 * selection through the controller. Unlike the clear and remove edits, it keeps the base default
 * of not counting as a change of state.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

public class DeselectOperation extends AbstractOperation
{
   private DList m_DL_oldSelections;
   DisplayPanel m_displayPanel;
   protected is0_Controller m_Controller;

   /** Default constructor **/
   public DeselectOperation(DisplayPanel aPanel,DList selections,is0_Controller ctrler)
   {
      m_b_isAlive = true;
      m_b_undoable = true;
      m_b_redoable = true;

      // Stored as given, so the caller's list is exactly what undo reinstalls.
      m_DL_oldSelections = selections;
      m_displayPanel = aPanel;
      m_Controller = ctrler;
   }

   /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
   public String getPresentationName()
   {
      return "Deselect Operation";
   }

   /** @see javax.swing.undo.UndoableEdit#undo **/
   public void undoop()
   {
      m_Controller.setSelections(m_DL_oldSelections);
      m_Controller.unShowButtons();        
      if(m_displayPanel.getSelections() != null)
      m_Controller.showPopupButton();
      m_displayPanel.repaint();
   }

   /** @see javax.swing.undo.UndoableEdit#redo **/
   public void redoop()
   {
      m_Controller.deSelectObjects();
      m_Controller.unShowButtons();      
      m_displayPanel.repaint();
   }
}
