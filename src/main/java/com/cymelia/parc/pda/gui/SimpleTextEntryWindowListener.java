/*
 * Gives the text area keyboard focus whenever the dialog is activated. Closing adds nothing, so
 * JDialog's default hide applies and the cancel result set by show() stands.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SimpleTextEntryWindowListener extends WindowAdapter {
	private SimpleTextEntry m_simpleTextEntry;

	public SimpleTextEntryWindowListener(SimpleTextEntry simpleTextEntry) {
		m_simpleTextEntry = simpleTextEntry;
	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			m_simpleTextEntry.m_textPane.requestFocus();
		}
	}
}
