/*
 * Hides a TextEntry and marks it as confirmed by setting m_b_okOrCancel to true.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OKCloseAction extends AbstractAction {
	TextEntry m_textEntry;
	
	public OKCloseAction(TextEntry textEntry) {
		m_textEntry = textEntry;
	}

	public void actionPerformed(ActionEvent e) {
		m_textEntry.setVisible(false);
		m_textEntry.m_b_okOrCancel = true;
	}
}
