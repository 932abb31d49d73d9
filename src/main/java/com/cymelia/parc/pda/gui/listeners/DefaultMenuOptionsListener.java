/*
 * Passes the new checked state of an Options menu check box to the matching setting on the
 * interaction pane or its display panel.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/** DefaultMenuOptionsListener.java
	Options menu (check box items)
	*/
public class DefaultMenuOptionsListener implements ActionListener
{
    private InteractionPane m_interactionPane;
	public DefaultMenuOptionsListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}	

	public void actionPerformed(ActionEvent ev)
	{
		String str_cmd = ev.getActionCommand();
		// The source is cast to JCheckBoxMenuItem before any command is tested, so this listener
		// works only on check box items, and any other source throws ClassCastException.
		// isSelected already reflects the click, so unticking an item passes false.
		boolean b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();

        if (str_cmd.equals("SysIO to shell"))
        {
        	m_interactionPane.sysIOtoConsole(b_checked);
            return;
        }
        if (str_cmd.equals("toStringVars"))
        {
        	m_interactionPane.toStringVars(b_checked);
            return;
        }
        if (str_cmd.equals("SaveVars"))
        {
        	m_interactionPane.saveShellVars(b_checked);
            return;
        }
        
        if (str_cmd.equals("view() persistent"))
        {
        	m_interactionPane.viewPersist(b_checked);
            return;
        }
        if (str_cmd.equals("Inspect selections"))
        {
        	m_interactionPane.getDisplayPanel().setInspectingSelections(b_checked);
            return;
        }
    }
}
