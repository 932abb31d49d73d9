/*
 * Applies View menu commands to the AorController. The object-type views and the cost display take
 * the check box's state, and the colour views are refreshed on demand.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

public class AorMenuViewListener implements ActionListener {
    /**
     * Static, so the controller of the most recently constructed listener serves every instance.
     */
    public static AorController m_controller;
    public AorMenuViewListener(AorController controller) {
	m_controller = controller;    
    }

    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_command = ev.getActionCommand();
	
	if (str_command.equals("View ModelCurvilinearObjects")) {
	    boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();
	    m_controller.viewModelCurvilinearObjects(b_checked);
	    return;
	}

	if (str_command.equals("View Composite CurvilinearObjects")) {
	    boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();
	    m_controller.viewCompositeCurvilinearObjects(b_checked);
	    return;
	}

	if (str_command.equals("Refresh Color Views")) {
	    m_controller.setColorViews();
	    return;
	}

	if (str_command.equals("View Localized Costs")) {
	    boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();
	    // Checking stores the flag and then builds a cost tally; unchecking stores it and then
	    // removes the tally view.
	    m_controller.setViewLocalizedCosts(b_checked);
	    if (b_checked) {
		m_controller.tallyCosts();
	    }
	    else {
		m_controller.unViewLocalizedCostTally();
	    }
	    return;
	}

    }

}
