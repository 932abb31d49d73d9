/*
 * Dispatches popup menu commands, by their action-command string, to the controller's operations
 * on the selected objects. setLoc records a popup location in public fields and logs it.
 * actionPerformed tests the command against fixed labels: only Cut, Formalize and Roughen change
 * the controller's action state and call a controller method, while Copy, both Rotate/Scale labels
 * and Duplicate only log their name.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Carries out popup commands on the selected objects.
 */
public class CS_SelectedObjectsCommandListener implements ActionListener {

  CS_Controller m_controller;
 	public int m_x, m_y;

  public CS_SelectedObjectsCommandListener(CS_Controller controller) {
    m_controller = controller;
  }
  
  /**
   * Overwrites any earlier location held in m_x and m_y.
   */
  public void setLoc(int x, int y) {
  	m_x = x;
  	m_y = y;
  	DebugOutput.println("setting Popup Listener loc to ("+m_x+", "+m_y+")");
  }

  /**
   * Matching uses equals, so it is exact and case-sensitive. An unmatched command, or a
   * logging-only label, leaves the action state unchanged.
   */
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    
    if(str_cmd.equals("Cut")) {
    	DebugOutput.println("Cut command");
      // The state is set before the operation in each acting branch: 0 for Cut, 5 for Formalize
      // and Roughen.
      m_controller.setActionState(CS_Controller.ms_PEN_UP_STATE);
      m_controller.cutSelectedObjects();
      return;
    } else if(str_cmd.equals("Copy")) {
			DebugOutput.println("Copy command");
			return;
		}  else if(str_cmd.equals("Rotate/Scale Group")) {
			DebugOutput.println("Rotate/Scale Group command");
			return;
		} else if(str_cmd.equals("Rotate/Scale Individual")) {
			DebugOutput.println("Rotate/Scale Individual command");
			return;
		}  else if(str_cmd.equals("Duplicate")) {
			DebugOutput.println("Duplicate command");
			return;
		}  else if(str_cmd.equals("Formalize")) {
			DebugOutput.println("Formalize command");
      m_controller.setActionState(CS_Controller.ms_PEN_UP_COMMAND_MENU_STATE);
      m_controller.formalizeSelectedObjects();
			return;
		}  else if(str_cmd.equals("Roughen")) {
			DebugOutput.println("Roughen command");
      m_controller.setActionState(CS_Controller.ms_PEN_UP_COMMAND_MENU_STATE);
			m_controller.roughenSelectedObjects();
			return;
		}
  }
}
