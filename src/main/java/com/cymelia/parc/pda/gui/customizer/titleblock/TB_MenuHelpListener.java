package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuHelpListener;

/**
 * Class <code>TB_MenuHelpListener</code> extends <code>DeveloperMenuHelpListener</code>
 * This is a class of title block action listeners: for example help is handled here.
 */
public class TB_MenuHelpListener extends DeveloperMenuHelpListener {

  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuHelpListener</code>
   * 
   * @param interactionPane
   *          parent this listener pertains to
   */
  public TB_MenuHelpListener(InteractionPane interactionPane) {
    // Adds nothing of its own; all help menu handling comes from DeveloperMenuHelpListener.
    super( interactionPane);
  } // TB_MenuHelpListener

}
