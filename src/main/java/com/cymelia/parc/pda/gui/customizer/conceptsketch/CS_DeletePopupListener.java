/*
 * Handles the "Delete?" popup item: it tells the controller that the last stroke was a delete
 * gesture, then returns the controller to its pen-up state.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CS_DeletePopupListener implements ActionListener
{
  CS_Controller    m_controller;
  public    int    m_x;
  public    int    m_y;

  public CS_DeletePopupListener ( CS_Controller controller)
  {
    m_controller = controller;
  }

  public void setLoc (int x, int y)
  {
    m_x = x;
    m_y = y;
    DebugOutput.println ("setting Delete Popup Listener loc to (" + m_x + ", " + m_y + ")");
  }

  public void actionPerformed( ActionEvent ev )
  {
    String str_cmd = ev.getActionCommand();

    // Other commands are ignored and leave the controller's state as it was.
    if (str_cmd.equals("Delete?"))
    {
      m_controller.heyThatWasntADrawStrokeThatWasADeleteGesture();
      // back to the initial pen state
      m_controller.setActionState( CS_Controller.ms_PEN_UP_STATE );
    }
  }
}
