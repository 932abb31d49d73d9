/*
 * Applies Options menu check boxes: each command passes the item's checked state to an
 * InteractionPane or DisplayPanel setting, or to the controller's immediate rotate/scale flag.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class AorMenuOptionsListener implements ActionListener {
	
	AorController m_controller;
	private InteractionPane m_interactionPane;
	
    public AorMenuOptionsListener(AorController controller) {
	m_controller = controller;
	m_interactionPane = m_controller.getInteractionPane();
    }
    boolean b_checked;
    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_cmd = ev.getActionCommand();
	// This is read before the command is known, so every command routed here must come from a
	// JCheckBoxMenuItem.
	boolean b_checked = 
	    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
	if (str_cmd.equals("SysIO to shell")) {
	    m_interactionPane.sysIOtoConsole(b_checked);
	    return;
	}
	if (str_cmd.equals("toStringVars")) {
	    m_interactionPane.toStringVars(b_checked);
	    return;
	}
	if (str_cmd.equals("SaveVars")) {
	    m_interactionPane.saveShellVars(b_checked);
	    return;
	}
	if (str_cmd.equals("view() persistent")) {
	    m_interactionPane.viewPersist(b_checked);
	    return;
	}
	if (str_cmd.equals("Inspect selections")) {
	    m_interactionPane.getDisplayPanel().setInspectingSelections(b_checked);
	    return;
	}

	if (str_cmd.equals("Immediate Rotate/Scale")) {
    	b_checked = 
		((JCheckBoxMenuItem)ev.getSource()).isSelected();
		// The mouse motion listener reads this flag to transform the selections live while a
		// rotate/scale drag is under way.
		m_controller.m_b_immediate_rotate_scale = b_checked;
		return;
	}

	
    } // end actionPerformed
}
