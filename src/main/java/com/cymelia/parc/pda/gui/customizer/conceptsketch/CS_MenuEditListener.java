/*
 * Dispatches edit-menu commands by exact, case-sensitive comparison of the action command string.
 * Only "Cut" reaches the controller, through cutSelectedObjects; the remaining branches write only
 * to the debug output.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Provides edit menu callbacks for the Concept Sketch
application.
 */
public class CS_MenuEditListener implements ActionListener {

  public CS_Controller m_controller;

  /**
   * The controller passed here is the one Cut acts on, so it must be the controller that holds the
   * current selection.
   */
  public CS_MenuEditListener(CS_Controller controller) {
    m_controller = controller;
  }
		
  public void actionPerformed(ActionEvent ev){
    // equals is called on this string, so a null action command throws NullPointerException before
    // any branch runs.
    String str_cmd = ev.getActionCommand();
 
   	if(str_cmd.equals("Cut")){
	    DebugOutput.println("Cut menu");
	    m_controller.cutSelectedObjects();
		} else if(str_cmd.equals("Copy")){
	    DebugOutput.println("Copy menu");
			DebugOutput.println("Copy not yet implemented for ConceptSketch");
		} else if(str_cmd.equals("Paste")){
	    DebugOutput.println("Paste menu");
			DebugOutput.println("Paste not yet implemented for ConceptSketch");
		} else if(str_cmd.equals("Duplicate")){
	    DebugOutput.println("Duplicate menu");
			DebugOutput.println("Duplicate not yet implemented for ConceptSketch");
		} else if(str_cmd.equals("Select All")){
			DebugOutput.println("Select All not yet implemented for ConceptSketch");
		} else {
    	// Any unmatched command, such as a renamed menu item, lands here and is only logged.
    	DebugOutput.println(" Edit Menu command not recognized "+str_cmd);  
   	}
  }
}
