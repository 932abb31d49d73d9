/*
 * Carries out popup menu commands on the current selection through AorController, with one
 * controller call for each recognised command string; anything else is ignored.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AorPopupListener implements ActionListener {
    
    AorController m_controller;
    public AorPopupListener(AorController controller) {
	m_controller = controller;
    }

    /**
     * Public popup location, set in this class only through setLoc.
     */
    public int m_x;
    public int m_y;
    /**
     * Records the popup's location in m_x and m_y and logs it.
     */
    public void setLoc(int x, int y) {
      	m_x = x;
      	m_y = y;
	DebugOutput.println("setting Popup Listener loc to ("+m_x+", "+m_y+")");
    }

 
    public void actionPerformed(ActionEvent ev ) {		
	String str_cmd = ev.getActionCommand();
		
	if (str_cmd.equals("Rotate/Scale")) {
	    m_controller.initiateRotateScaleSelection(true);			
	    return;
	}

	if (str_cmd.equals("Cut")) {
	    m_controller.cutSelection();			
	    return;
	}
	if (str_cmd.equals("Duplicate")) {
	    m_controller.duplicateSelectedItems();
	    return;
	}
	
	
	if (str_cmd.equals("MapSlotsOntoData")) {
	    m_controller.mapSlotsOntoData();
	    return;
	}
	if (str_cmd.equals("WithdrawSlotsMappings")) {
	    m_controller.withdrawSlotsMappings();
	    return;
	}
	if (str_cmd.equals("SpawnNewRCO")) {
	    m_controller.spawnNewRCO();
	    return;
	}
	if (str_cmd.equals("ExpungeSupportedRCO")) {
	    m_controller.expungeSupportedRCO();
	    return;
	}
	if (str_cmd.equals("Reinitialize MJs Poses")) {
	    m_controller.reinitializeSelectedMJsPoses();
	    return;
	}
		
    }    
}
