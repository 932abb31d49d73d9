/*
 * Forwards File menu commands to the interaction pane or its window, testing the fixed command
 * names first.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** DefaultMenuFileListener.java
	File menu
	*/
public class DefaultMenuFileListener implements ActionListener
{
    private InteractionPane m_interactionPane;
	public DefaultMenuFileListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String str_cmd = ev.getActionCommand();

		if (str_cmd.equals("New"))
		{
		    m_interactionPane.FileNew(ev);
			return;
		}
		if (str_cmd.equals("Open"))
		{
			m_interactionPane.FileLoad(ev);
			return;
		}

		if (str_cmd.equals("Save"))
		{
		    m_interactionPane.FileSave(ev);
	    	return;
		}
		if (str_cmd.equals("SaveAs..."))
		{
	    	m_interactionPane.FileSaveAs(ev);
			return;
		}
		if (str_cmd.equals("Print...")) {
			
	    	m_interactionPane.PrintDisplay();
			return;
		}

		if (str_cmd.equals("Load Script"))
		{
			m_interactionPane.FileLoadScript(ev);
			return;
		}

		if (str_cmd.equals("New Window"))
		{
		    m_interactionPane.getInteractionWindow().newWindow();
			return;
		}
		if (str_cmd.equals("Exit"))
		{
			m_interactionPane.getInteractionWindow().Exit();
			return;
		}

		// Any other command ending in .bsh is run as a script, so "init.bsh", for example, goes to
		// FileLoadScript.
		if (str_cmd.endsWith(".bsh"))
		{
			m_interactionPane.FileLoadScript(str_cmd);
			return;	
		}

		// Every remaining command text is taken as a file name and loaded with the flag set to
		// true. Because the named commands are tested first, they never reach this line.
		m_interactionPane.FileLoad(str_cmd, true);
		return;
	}	
}
