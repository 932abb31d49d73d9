/*
 * Dispatches Edit menu commands to the AorController by exact command string; unmatched commands
 * do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class AorMenuEditListener implements ActionListener {

	AorController m_controller;
    public AorMenuEditListener(AorController controller) {
	m_controller = controller;    
    }

	
    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_cmd = ev.getActionCommand();
	
	// There is no return here, but the later checks cannot match the same string, so at most one
	// action runs per event.
	if (str_cmd.equals("Duplicate")) {
	    m_controller.duplicateSelectedItems();
	}
	
	if (str_cmd.equals("Form JunctionObjects")) {
	    m_controller.editMenuFormMatchableJunctionObjects();
	}
		
	if (str_cmd.equals("Access Model Slots")) {
	    // This command's source must be a JCheckBoxMenuItem; its new checked state decides whether
	    // slot access is granted or withdrawn.
	    boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();
	    if (b_checked) {
		m_controller.accessModelSlots();		
	    }
	    else {
		m_controller.deAccessModelSlots();		
	    }
	}
	
	if (str_cmd.equals("Cut")) {
	    m_controller.cutSelection();		
	    return;
	}

	if (str_cmd.equals("Reinitialize MJs Poses")) {
	    m_controller.reinitializeSelectedMJsPoses();
	    return;
	}
		
	
    } // end actionPerformed
	    
} // end AorMenuEditListener
