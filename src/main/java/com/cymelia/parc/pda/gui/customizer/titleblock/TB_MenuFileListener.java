package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuFileListener;

/**
 * Class <code>TB_MenuFileListener</code>
 * extends <code>DeveloperMenuFileListener</code> to allow selection of various 
 * file and I/O operations.  
 */
public class TB_MenuFileListener extends DeveloperMenuFileListener {

  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuFileListener</code> action listener
   */
  public TB_MenuFileListener(InteractionPane interactionPane) {
    // Adds nothing of its own; all file and I/O handling comes from DeveloperMenuFileListener.
    super( interactionPane);
    }  // TB_MenuFileListener

}
