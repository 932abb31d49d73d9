/*
 * Maps Execution menu commands onto the thread returned by the interaction pane's
 * getBeanShellThread, which is fetched anew for each command.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** DefaultMenuExecutionListener.java
	Execution menu (BeanShell thread control)
	*/
public class DefaultMenuExecutionListener implements ActionListener
{
    private InteractionPane m_interactionPane;
	public DefaultMenuExecutionListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String str_cmd = ev.getActionCommand();

		// This branch has no return, but the later tests cannot match the same command, so nothing
		// else runs.
		if (str_cmd.equals("Interrupt Beanshell"))
			m_interactionPane.getBeanShellThread().interrupt();

		if (str_cmd.equals("Suspend Beanshell"))
		{
			m_interactionPane.getBeanShellThread().suspend();
			return;
		}
		if (str_cmd.equals("Resume Beanshell"))
		{
			m_interactionPane.getBeanShellThread().resume();
			return;
		}
	}
}
