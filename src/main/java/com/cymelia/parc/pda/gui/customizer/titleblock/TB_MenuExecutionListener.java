package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperMenuExecutionListener;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;

/**
 * Class <code>TB_MenuExecutionListener</code> extends
 * <code>DeveloperMenuExecutionListener</code> to allow selection of various
 * execution actions.
 */
public class TB_MenuExecutionListener extends DeveloperMenuExecutionListener {

  // ******************************* constructor ******************************

  /***
   * create a new <code>TB_MenuExecutionListener</code> action listener
   */
  public TB_MenuExecutionListener(InteractionPane interactionPane) {
    // The pane is stored directly in the field that actionPerformed reads.
    m_interactionPane = interactionPane;
  }  // TB_MenuExecutionListener

  // ******************************** operation *******************************

  /***
   * Invoked when an action occurs. 
   * It handles switching to the developer customizer.
   */
  public void actionPerformed( ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    if (str_cmd.equals( "Developer Code" )) {
      DebugOutput.println(" switching to Developer");
      // get TitleBlockCustomizer and disengage
      IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
      // Disengages whatever customizer sits at index 1, so the application must hold at least two
      // customizers and that entry must implement ICustomize.
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at(1) );
     
      // A new DeveloperCustomizer is created on each switch, bound to the same pane.
      app.engageCustomizer( new DeveloperCustomizer( m_interactionPane ) );
     }
    else {
      // default actions
      super.actionPerformed( ev );
    }
  }  // actionPerformed  

} // TB_MenuExecutionListener
