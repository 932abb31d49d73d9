package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** 
 * Class ss02_MenuWindowListener.  
 * Window menu options deleting a window or switching between windows.
 */
public class ss02_MenuWindowListener
  implements ActionListener {

  /* Reference to the Controller associated with this UI element */
  public ss02_Controller m_controller;

  /**
   * CONSTRUCTOR
   *
   * @param controller ss02_Controller
   */
  public ss02_MenuWindowListener(ss02_Controller controller) {
        m_controller = controller;
  }

  /**
   * Process an ActionEvent representing an operation selection
   */
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    // Any Window menu choice first resets the action mode to 0, ending the current interaction
    // mode.
    m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
    if (str_cmd.equals("Delete Current Window")) {
        DebugOutput.println("Delete Current Window");
        // Starts at 0, so a clean buffer is deleted without a prompt. Only CANCEL_OPTION from
        // querySave keeps the window.
        int this_query_save_return_val = 0;
        if (m_controller.getCurrentWindowBuffer().isDirty()) {
          this_query_save_return_val = 
            m_controller.getCurrentWindowBuffer().querySave(false);
        }
        if (this_query_save_return_val != JOptionPane.CANCEL_OPTION) {
          m_controller.deleteWindowBuffer(m_controller.m_current_window_buffer);
        }
        return;
    }
    else {
        // Any other command is taken as the name of the window buffer to swap in.
        DebugOutput.println
          ("Window menu attempting to swap in window buffer named:" 
           + str_cmd);
          m_controller.swapInWindowBuffer(str_cmd);
    }
  }
}
