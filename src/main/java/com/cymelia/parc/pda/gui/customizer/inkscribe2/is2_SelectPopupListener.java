/*
 * Handles action commands from the select popup: on "Select?" it tells the controller that the
 * last stroke was a selection gesture rather than a draw stroke and puts it back in the pen-up
 * state, and it ignores any other command. setLoc only records and logs the popup position.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class is2_SelectPopupListener implements ActionListener {

	is2_Controller m_controller;

	public int m_x;	// popup location
	public int m_y;

	public is2_SelectPopupListener(is2_Controller controller) {
		m_controller = controller;
	}
	public void setLoc (int x, int y) {
		m_x = x;
		m_y = y;
		DebugOutput.println("setting Select Popup Listener loc to (" + m_x + ", " + m_y + ")");
	}

	public void actionPerformed (ActionEvent ev) {
		String str_cmd = ev.getActionCommand();
		if (str_cmd.equals ("Select?")) {
			m_controller.heyThatWasntADrawStrokeThatWasASelectionGesture();
			m_controller.setActionState (is2_Controller.ms_PEN_UP_STATE);
			return;
		}
	}
}
