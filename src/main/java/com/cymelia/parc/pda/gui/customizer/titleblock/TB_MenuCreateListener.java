package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuCreateListener;

/***
 * Class <code>TB_MenuCreateListener</code> extends
 * <code>DeveloperMenuCreateListener</code> to allow selection of various
 * creation events.
 */
public class TB_MenuCreateListener extends DeveloperMenuCreateListener {


  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuCreateListener</code> object
   * 
   * @param interactionPane
   *          parent this listner pertains to
   */
  public TB_MenuCreateListener(InteractionPane interactionPane) {
    // Adds nothing of its own; all create menu handling comes from DeveloperMenuCreateListener.
    super( interactionPane);
  }
   
} // TB_MenuCreateListener
