/*
 * Forwards Execution-menu commands to the interaction pane's BeanShell thread, which is fetched at
 * event time; the command string selects interrupt, suspend or resume.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ss02_MenuExecutionListener implements ActionListener
{
    /**
     * Pane from which each command fetches its target thread through getBeanShellThread.
     */
    private InteractionPane m_interactionPane;
    
    public ss02_MenuExecutionListener(InteractionPane i) {super(); m_interactionPane = i;}
    
    public void  actionPerformed(ActionEvent ev)
    {
        String str_cmd = ev.getActionCommand();
        if (str_cmd.equals("Interrupt Beanshell"))
            {
                // XXX Need to make bsh capable of being interrupted...
                m_interactionPane.getBeanShellThread().interrupt();
            }
        // The Interrupt branch has no return, so control reaches these checks, which cannot match
        // the same command.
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
