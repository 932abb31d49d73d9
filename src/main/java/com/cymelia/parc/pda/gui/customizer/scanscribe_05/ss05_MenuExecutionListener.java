/*
 * Maps three menu commands onto the InteractionPane's BeanShell thread, interrupting, suspending
 * or resuming it, and ignores any other command.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ss05_MenuExecutionListener  implements ActionListener {

	private InteractionPane m_interactionPane;

	public ss05_MenuExecutionListener(InteractionPane interactionPane) {
		m_interactionPane = interactionPane;
    }

	public void actionPerformed(ActionEvent ev) {
		String str_cmd = ev.getActionCommand();

		// This branch has no return, but the later string checks cannot match the same command, so
		// the method simply ends after them.
		if(str_cmd.equals("Interrupt Beanshell")) {
			m_interactionPane.getBeanShellThread().interrupt();
		}
		if(str_cmd.equals("Suspend Beanshell")) {
			m_interactionPane.getBeanShellThread().suspend();
			return;
		}
		if(str_cmd.equals("Resume Beanshell")) {
			m_interactionPane.getBeanShellThread().resume();
			return;
		}
	}


}
