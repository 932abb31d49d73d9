/*
 * Turns toolbar action commands into pane operations. "Repaint" repaints the interaction pane, and
 * "Clear" gives the controller new empty primary and selected object lists and clears the pane's
 * display objects. Other commands do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class is2_ToolbarListener implements ActionListener {

	public InteractionPane m_interactionPane;
	public is2_Controller m_controller;

	public is2_ToolbarListener (InteractionPane interactionPane) {
		super();
		m_interactionPane = interactionPane;
		// The cast requires the pane's controller to be an is2_Controller; any other controller
		// throws ClassCastException here.
		m_controller = (is2_Controller)interactionPane.getController();
	}


	public void actionPerformed (ActionEvent ev) {

		if (ev.getActionCommand().equals("Repaint")) {
			m_interactionPane.repaint();
			return;
		}

		if (ev.getActionCommand().equals("Clear")) {

			m_controller.m_dl_primary_object_list = new DList();
			m_controller.m_dl_selected_objects_list = new DList();

			m_interactionPane.clearDisplayObjects();

			return;
		}
	}
}
