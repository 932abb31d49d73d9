/*
 * Maps each menu action command string to a controller mode change. Text enters text edit mode and
 * starts insertion, each click or drag shape command enters mouse draw mode with a matching
 * draw-what mode, and Freeform Draw is handed to the controller's own entry method. Unmatched
 * commands are only logged.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Listener that is installed to catch the CREATE command from the menu
public class ss02_MenuCreateListener implements ActionListener {
	
	public ss02_Controller m_controller;

	public ss02_MenuCreateListener(ss02_Controller controller){
		m_controller = controller;
	}

	public void actionPerformed(ActionEvent ev) {
		// process a particular command
 		String str_command = ev.getActionCommand();
		// Commands are matched by exact, case-sensitive equality, so menu item action commands
		// must equal these literals; a null command would throw a NullPointerException here.
		if (str_command.equals("Text")){
			// The action mode is set before editOrInsertText is called, the same order the key
			// listener uses when a typed character starts text entry.
			m_controller.setActionMode(ss02_Controller.sm_i_TEXT_EDIT_MODE);
			m_controller.editOrInsertText();
			
		} else if (str_command.equals("Line (Click)")){
			// For each shape command the action mode is set first, then the draw-what mode selects
			// which shape kind draw mode produces.
			m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAW_MODE);
			m_controller.setDrawWhatMode(ss02_Controller.sm_i_MOUSE_CLICK_DRAW_LINE);
			
		} else if (str_command.equals("Polyline (Click)")){
			m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAW_MODE);
			m_controller.setDrawWhatMode(ss02_Controller.sm_i_MOUSE_CLICK_DRAW_POLYLINE);
			
		} else if (str_command.equals("Polygon (Click)")){
			m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAW_MODE);
			m_controller.setDrawWhatMode(ss02_Controller.sm_i_MOUSE_CLICK_DRAW_POLYGON);
			
		} else if (str_command.equals("Freeform Draw")){
			// Freeform drawing goes through enterFreeformDrawMode instead of setting the modes
			// here; the key listener leaves it through exitFreeformDrawMode on Escape or End.
			m_controller.enterFreeformDrawMode();
			
		} else if (str_command.equals("Rectangle")){
			m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAW_MODE);
			m_controller.setDrawWhatMode(ss02_Controller.sm_i_MOUSE_DRAG_DRAW_RECTANGLE);
			
		} else if (str_command.equals("Oval")){
			m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_DRAW_MODE);
			m_controller.setDrawWhatMode(ss02_Controller.sm_i_MOUSE_DRAG_DRAW_OVAL);
			
		} else { DebugOutput.println("Unknown creation value"); }
		
		return;
	}
} // end ss02_MenuCreateListener
