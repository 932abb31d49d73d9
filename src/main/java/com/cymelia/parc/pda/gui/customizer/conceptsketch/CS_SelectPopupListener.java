package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener class for pop-up menu to invoke Select of a drawn object.
 */
public class CS_SelectPopupListener implements ActionListener {

  CS_Controller m_controller;
 	public int m_x, m_y;

  public CS_SelectPopupListener(CS_Controller controller) {
    m_controller = controller;
  }
  
  public void setLoc(int x, int y) {
  	m_x = x;
  	m_y = y;
  	DebugOutput.println("setting Select Popup Listener loc to ("+m_x+", "+m_y+")");
  }

  /**
   * Commands other than "Select?" are ignored.
   */
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    
    if(str_cmd.equals("Select?")) {
    	m_controller.heyThatWasntADrawStrokeThatWasASelectionGesture();
    	// Reset to state 0 only after the stroke has been reclassified.
    	m_controller.setActionState(CS_Controller.ms_PEN_UP_STATE); // get back to sane state after operation
    	return;
    }
  }
}
