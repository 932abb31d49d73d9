/*
 * Handles the "Cmds?" item of a small popup. Choosing it switches the controller to its pen-up
 * command-menu state, hides that popup, and shows the command popup at the coordinates stored on
 * the controller.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CS_BringupCommandMenuPopupListener implements ActionListener
{
  CS_Controller    m_controller;
  public    int    m_x;
  public    int    m_y;
  public    DisplayPanel       m_dp;

  public CS_BringupCommandMenuPopupListener( CS_Controller controller)
  {
    m_controller = controller;
    m_dp         = controller.getDisplayPanel();
  }


  public void setLoc(int x, int y)
  {
    m_x = x;
    m_y = y;
  }

  public void actionPerformed( ActionEvent ev )
  {
    String str_cmd = ev.getActionCommand();

    // Any other command is ignored.
    if ( str_cmd.equals("Cmds?") )
    {
      m_controller.setActionState( CS_Controller.ms_PEN_UP_COMMAND_MENU_STATE );

      m_controller.m_display_panel_mouse_listener.m_bringup_command_menu_popup_menu.setVisible(false);
      m_controller.m_display_panel_mouse_listener.m_command_popup_menu.show(m_dp,
                                                                            m_controller.m_command_menu_x_loc,
                                                                            m_controller.m_command_menu_y_loc);
    }

  }
}
