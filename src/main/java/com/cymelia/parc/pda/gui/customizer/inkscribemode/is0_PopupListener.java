package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * is0_PopupListener listens to events from the popup menu.
 */
public class is0_PopupListener implements ActionListener {
	
	// The display panel used by the interction pane
	protected DisplayPanel m_displayPanel;
	/**
	 * Holds the listener made by the most recent Rotate, Stretch or Scale command.
	 */
	protected is0_Controller m_Controller;
	protected is0_ChainedMouseListenerPopup newListener;
	protected BoundingBox m_bBox_selectBox;
	protected SelectionRectangle m_SelectionRect_selectRect;
	
	/**
	 * Takes as arguments the controller and the display panel.
	 */
	public is0_PopupListener(is0_Controller theController, DisplayPanel myPanel) {
		m_displayPanel = myPanel;
		m_Controller = theController;
	}

	/**
	 * Handle action events from the popup menu
	 */
	public void actionPerformed(ActionEvent e) {

		// Get the command string
		String cmd = e.getActionCommand();
		// Commands are matched ignoring case.
		if (cmd.equalsIgnoreCase("Remove")) {
			InteractionPane ip = m_displayPanel.getInteractionPane();

			// Selections are read before deselecting, so the removal acts on what was selected
			// when the command arrived.
			DList tempList = m_displayPanel.getSelections();
			m_Controller.deSelectObjects();
			ip.removeDisplayObjects(tempList, true);
			m_Controller.setOperationMode(is0_Controller.ms_i_REMOVEOBJECTMODE);
			m_Controller.createUndoableObject(0, 0, 0, 0);
			// Returns early because removal needs no follow-up mouse listener.
			return;
		} 
		else if (cmd.equalsIgnoreCase("Rotate")) {
			// The second argument picks the operation: 0 for Rotate, 1 for Stretch, 2 for Scale.
			newListener = new is0_ChainedMouseListenerPopup(m_Controller, 0);		}
		else if (cmd.equalsIgnoreCase("Stretch")) {
			newListener = new is0_ChainedMouseListenerPopup(m_Controller, 1);
			// Show a selection rectangle around the selected objects
			m_bBox_selectBox = m_Controller.getCompositeBoundingBox();
			// Only Stretch shows a selection rectangle, built around the composite bounding box
			// and also handed to the listener.
			m_SelectionRect_selectRect = new SelectionRectangle(m_bBox_selectBox);
			newListener.setSelectionRect(m_SelectionRect_selectRect);
			m_displayPanel.addSelection(m_SelectionRect_selectRect);
			m_displayPanel.repaint();		}
		else if (cmd.equalsIgnoreCase("Scale")) {
			newListener = new is0_ChainedMouseListenerPopup(m_Controller, 2);		}


		// CalcEMD returns before the listener install below. The other commands reach it, and the
		// new listener goes at the front of the before-list so it sees presses first.
		if (cmd.equalsIgnoreCase("CalcEMD")) {
			m_Controller.calcEMD();
			return;
		}
		// Add the mouse listener
		m_displayPanel.getMouseListener().prependBeforeListener(newListener);
	}
}
