/*
 * Key-bound Ok action for SimpleTextEntry: hides the dialog and records the close as Ok, so
 * wasOkClose reports true.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class STEOKCloseAction extends AbstractAction {
	SimpleTextEntry m_simpleTextEntry;
	public STEOKCloseAction(SimpleTextEntry simpleTextEntry) {
		m_simpleTextEntry = simpleTextEntry;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		m_simpleTextEntry.setVisible(false);
		m_simpleTextEntry.m_b_okOrCancel = true;
	}

}
