package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuEditListener;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;

/**
 * Class <code>TB_MenuEditListener</code> extends
 * <code>DeveloperMenuEditListener</code> to allow selection of various edit events.
 * 
 */
public class TB_MenuEditListener extends DeveloperMenuEditListener {

  // ******************************* constructor ******************************

  public TB_MenuEditListener(InteractionPane interactionPane) {
    super(interactionPane);
  }

  // ******************************** operation *******************************

  /***
   * Invoked when an action occurs. It handles rotating, merging and deleting
   * title block text lines; other commands go to the superclass.
   */
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    DisplayPanel panel_Display = m_interactionPane.getDisplayPanel();
    DList dl_selections = panel_Display.getSelections();
    // The finally block restores the old priority on every path, including the early returns and
    // exceptions.
    int i_currentPriority = Util.maxOutThisThreadPriority();// raise thread
    // priority while handling the command
    try {

      if (str_cmd.equals("Rotate")) {
	// An empty or null selection does nothing, but the command still returns without reaching the
	// superclass.
	if (dl_selections != null && !dl_selections.isEmpty()) {

	  TitleBlockDescriptor.rotateTextLines(dl_selections);
          m_interactionPane.repaint();
	    }
	return;
      } else if (str_cmd.equals("Merge")) {
	if (dl_selections != null && !dl_selections.isEmpty()) {
	  // Merging reads the selection list, so it must run before the selections are removed from
	  // the display.
	  PPDRoot newitem = TitleBlockDescriptor.mergeTextLines(dl_selections);
	  m_interactionPane.removeDisplayObjects( dl_selections, false );
	  // The merged item replaces the selected lines on the display.
	  m_interactionPane.addDisplayObject( newitem );
            m_interactionPane.repaint();
	    }
	return;
      } else if (str_cmd.equals("Delete")) {
	if (dl_selections != null && !dl_selections.isEmpty()) {
	  // Lines are removed from the descriptor first, then from the display.
	  TitleBlockDescriptor.removeTextLines(dl_selections);
          m_interactionPane.removeDisplayObjects( dl_selections, false );
	  m_interactionPane.repaint();
	    }
	return;
      }
      // Every other command keeps the developer behavior.
      super.actionPerformed(ev);

    } finally {
      Util.setThisThreadPriority(i_currentPriority); // restore old thread
      // priority
    }
  } // actionPerformed

} // TB_MenuEditListener
