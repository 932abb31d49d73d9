/*
 * Key-bound cancel action for SimpleTextEntry: hides the dialog and records the close as a cancel,
 * so wasOkClose reports false.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class STECancelCloseAction extends AbstractAction {
	SimpleTextEntry m_simpleTextEntry;
	public STECancelCloseAction(SimpleTextEntry simpleTextEntry) {
		m_simpleTextEntry = simpleTextEntry;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		m_simpleTextEntry.setVisible(false);
		m_simpleTextEntry.m_b_okOrCancel = false;
	}
}
