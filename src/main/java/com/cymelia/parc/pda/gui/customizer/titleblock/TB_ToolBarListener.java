package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperToolBarListener;

/**
 * Class <code>TB_ToolBarListener</code> extends mouse listener for the
 * <code>ToolBar</code>
 */
public class TB_ToolBarListener extends DeveloperToolBarListener {

  // ****************************** constructors *****************************
  public TB_ToolBarListener(InteractionPane interactionPane) {
    // Adds nothing of its own; toolbar handling comes from DeveloperToolBarListener.
    super(interactionPane);
  }  //public TB_ToolBarListener()

} // TB_ToolBarListener
