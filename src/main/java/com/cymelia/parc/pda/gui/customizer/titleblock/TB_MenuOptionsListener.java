package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuOptionsListener;

/**
 * Class <code>TB_MenuOptionsListener</code> extends
 * <code>DeveloperMenuOptionsListener</code> 
 */
public class TB_MenuOptionsListener extends DeveloperMenuOptionsListener {

  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuOptionsListener</code> action listener
   */
  public TB_MenuOptionsListener(InteractionPane interactionPane) {
    // Adds nothing of its own; all options handling comes from DeveloperMenuOptionsListener.
    super( interactionPane);
  }  // TB_MenuOptionsListener

} // TB_MenuOptionsListener
