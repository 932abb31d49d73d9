/*
 * Handles Execution menu commands: controlling the BeanShell thread, sending a scripted command to
 * the shell, and swapping the active customizer. A customizer switch disengages the customizer at
 * index 1 of the application window's list, then engages a freshly built one. Any unmatched
 * command is printed to standard output.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Customizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Customizer;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AorMenuExecutionListener implements ActionListener {

	private InteractionPane m_interactionPane;
	
    public AorMenuExecutionListener(InteractionPane interactionPane) {
	m_interactionPane = interactionPane;
    }
	
    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_cmd = ev.getActionCommand();
	// The three thread commands act directly on the interaction pane's BeanShell thread through
	// Thread's interrupt, suspend and resume.
	if (str_cmd.equals("Interrupt Beanshell")) {
	    m_interactionPane.getBeanShellThread().interrupt();
	    return;
	}
	if (str_cmd.equals("Suspend Beanshell")) {
	    m_interactionPane.getBeanShellThread().suspend();
	    return;
	}
	if (str_cmd.equals("Resume Beanshell")) {
	    m_interactionPane.getBeanShellThread().resume();
	    return;
	}
	if (str_cmd.equals("Developer Code")) {
	    // The command is entered only when the Util user check passes; otherwise the item does
	    // nothing.
	    if (Util.isUserLarner()) {
		m_interactionPane.enterBeanshellCommand("t = Trainer2.train();");
	    }
	    return;
	}
	if (str_cmd.equals("InkScribe")) {
		// The interaction window must be an IWApplicationCustom, and its customizer list must hold
		// at least two entries, since index 1 is the one disengaged.
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
		app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
		app.engageCustomizer(new is0_Customizer(m_interactionPane));
		return;
	}
	if (str_cmd.equals("ModeScribe")) {
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
		app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
		// Written fully qualified because this is0_Customizer shares its simple name with the
		// imported inkscribe one.
		app.engageCustomizer(new com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Customizer(m_interactionPane));
		return;
	}
	if (str_cmd.equals("ScanScribe")) {
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
		app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
		app.engageCustomizer(new ss02_Customizer(m_interactionPane));
		return;
	}
	if (str_cmd.equals("Aor")) {
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
		app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
		app.engageCustomizer(new AorCustomizer(m_interactionPane));
		return;
	}
	System.out.println(str_cmd);
	
    }
	    
} // end AorMenuExecutionListener
