package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Sets the zoom of the interaction pane to the factor chosen in a combo box.
 */
public class is2_ComboBoxListener implements ActionListener {

	InteractionPane m_interactionPane;

	/**
	 * Initialize the listener for zoom factor selection
	 * 
	 * @param ipane
	 *            interactive pane
	 */
	public is2_ComboBoxListener(InteractionPane ipane) {
		m_interactionPane = ipane;
	}

	/*
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent ev) {
		// The cast assumes the event source is a JComboBox whose items are Strings.
		String str_factor = (String) ((JComboBox) ev.getSource())
				.getSelectedItem();
		float f_zoomFactor;
		Float aFloat = null;

		// A non-numeric entry is logged and returns early, so the zoom stays unchanged.
		try {
			aFloat = new Float(str_factor);
			f_zoomFactor = aFloat.floatValue();
		} catch (NumberFormatException e) {
			DebugOutput.println("Invalid Zoom level " + str_factor);
			return;
		}
		m_interactionPane.setZoom(f_zoomFactor);
	}
}
