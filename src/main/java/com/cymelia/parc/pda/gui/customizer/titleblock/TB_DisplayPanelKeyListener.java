package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperDisplayPanelKeyListener;

/**
   Key listener for a Display Panel in title block mode.
*/

public class TB_DisplayPanelKeyListener extends DeveloperDisplayPanelKeyListener {
  /**
   * Title block mode keeps the developer key handling unchanged.
   */
  public TB_DisplayPanelKeyListener(DisplayPanel panel_Display) {
    super(panel_Display);
  }
}
