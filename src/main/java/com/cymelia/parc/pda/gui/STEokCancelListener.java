/*
 * One listener serves both dialog buttons and tells them apart by action command, which defaults
 * to the button label. Any other command is ignored and leaves the result unchanged.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class STEokCancelListener implements ActionListener {
	private SimpleTextEntry m_simpleTextEntry;
	public STEokCancelListener(SimpleTextEntry tentry) {
		m_simpleTextEntry = tentry;
	}
	@Override
	public void actionPerformed(ActionEvent ev) {
		String str_cmd = ev.getActionCommand();
		if (str_cmd.equals("Ok")) {
			m_simpleTextEntry.setVisible(false);
			m_simpleTextEntry.m_b_okOrCancel = true;
			return;
		}
		if (str_cmd.equals("Cancel")) {
			m_simpleTextEntry.setVisible(false);
			m_simpleTextEntry.m_b_okOrCancel = false;
			return;
		}
	}
}
