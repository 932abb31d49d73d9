/*
 * Edit-menu listener in the listener chain that logs each menu selection and calls getCustomizer
 * on the controller, discarding the result.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMenuListener;
import com.cymelia.parc.pda.util.DebugOutput;

import javax.swing.event.MenuEvent;

class EditMenuApplyProcessingEnableListener extends ChainedMenuListener{

  GTL_Controller m_controller;
  



  public EditMenuApplyProcessingEnableListener(GTL_Controller controller){
   m_controller = controller; 
  }
  
  public boolean menuSelected(MenuEvent ev){
	DebugOutput.println(" EditMenuApplyProcessingEnableListener menuSelected");  
   	m_controller.getCustomizer();
  	// Reports false to the chain for every selection.
  	return false;
  }
}
