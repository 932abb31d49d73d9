package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuModifyListener;

/**
 * Class <code>TB_MenuModifyListener</code> extends
 * <code>DeveloperMenuModifyListener</code> to allow selection of various modify
 * actions.
 */
public class TB_MenuModifyListener extends DeveloperMenuModifyListener {

  // ******************************* static initializer ******************************

  static {
    // register the title block modes
    sm_hash_mode.put("ModifyBB", new Integer(6));
    // This runs once, when the class loads. Put replaces any entry with the same key in the table
    // shared with the superclass.
    sm_hash_mode.put("InsertNew", new Integer(7));
  } // static

  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuModifyListener</code> action listener
   */
  public TB_MenuModifyListener(InteractionPane interactionPane) {
    super( interactionPane);
  }  // TB_MenuModifyListener

} // TB_MenuModifyListener
