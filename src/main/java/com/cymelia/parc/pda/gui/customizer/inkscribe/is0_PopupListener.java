/*
 * Handles commands from a popup menu that acts on the current selection. Remove and CalcEMD run at
 * once and return. Rotate, Stretch and Scale each build an is0_ChainedMouseListenerPopup with mode
 * 0, 1 or 2. That listener is put at the front of the display panel's before-listener chain, so it
 * comes ahead of the other before listeners on the next mouse gesture.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class is0_PopupListener implements ActionListener
  {
  protected DisplayPanel m_displayPanel;
  protected is0_Controller m_Controller;
  protected is0_ChainedMouseListenerPopup newListener;
  protected BoundingBox m_bBox_selectBox;
  protected SelectionRectangle m_SelectionRect_selectRect;
  
  public is0_PopupListener(is0_Controller theController,DisplayPanel myPanel)
    { 
    m_displayPanel = myPanel;
    m_Controller = theController;
    }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equalsIgnoreCase("Remove")) {
      InteractionPane ip = m_displayPanel.getInteractionPane();

      //get the current selected objects
      DList tempList = m_displayPanel.getSelections();

      //operation is complete now deselect current selections
      m_Controller.deSelectObjects();

      //removes now unselected items
      ip.removeDisplayObjects(tempList,true);
      
      // The mode is set to remove before createUndoableObject is called, so the undo entry is made
      // while the controller is in that mode; all four arguments are 0 here.
      m_Controller.setOperationMode(is0_Controller.ms_i_REMOVEOBJECTMODE);
               
      m_Controller.createUndoableObject(0,0,0,0);
      return;
      }

    if (cmd.equalsIgnoreCase("Rotate") ) {
      newListener = new is0_ChainedMouseListenerPopup(m_Controller,0);
      }
    else if (cmd.equalsIgnoreCase("Stretch")) {
      newListener = new is0_ChainedMouseListenerPopup(m_Controller,1);
      // Stretch also builds a selection rectangle from the composite bounding box of the
      // selection. It gives the rectangle to the new listener, shows it as a selection and
      // repaints so it appears at once.
      m_bBox_selectBox = m_Controller.getCompositeBoundingBox();
      m_SelectionRect_selectRect = new SelectionRectangle(m_bBox_selectBox);
      //local freefloating bounding box used to describe stretch area
      newListener.setSelectionRect(m_SelectionRect_selectRect);
      m_displayPanel.addSelection(m_SelectionRect_selectRect);
      m_displayPanel.repaint();
      }
    else if (cmd.equalsIgnoreCase("Scale")) {
      newListener = new is0_ChainedMouseListenerPopup(m_Controller,2);
      }

    // CalcEMD returns before the prepend below, so it adds no listener to the chain.
    if (cmd.equalsIgnoreCase("CalcEMD"))
      {
      m_Controller.calcEMD();
      return;
      }

    m_displayPanel.getMouseListener().prependBeforeListener(newListener);
    }
  }
