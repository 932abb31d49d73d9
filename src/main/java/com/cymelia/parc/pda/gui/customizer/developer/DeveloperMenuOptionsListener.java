package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
  * Options Menu Action Listener

 */
public class DeveloperMenuOptionsListener  implements ActionListener
{
/**
 * Basic constructor - takes away our interaction pane
 */
public DeveloperMenuOptionsListener(InteractionPane interactionPane)
{
   m_interactionPane = interactionPane;
}
//--------------------------------------------------------------------
// ActionListener stuff
/**
 * If command matches string that comes from the menu item then
 *  apply the checkbox state to the matching option.
 */
 public void actionPerformed (ActionEvent ev)
{
  String str_cmd = ev.getActionCommand(); 
  // The source must be a JCheckBoxMenuItem; any other source throws ClassCastException before the
  // command is checked. The item's current selected state is what gets applied to the option.
  boolean b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
  // Commands that match none of the options below are ignored.
  if (str_cmd.equals("SysIO to shell"))
  {
    m_interactionPane.sysIOtoConsole(b_checked);
  }
  else if (str_cmd.equals("toStringVars"))
  {
    m_interactionPane.toStringVars(b_checked);
  }
  else if (str_cmd.equals("SaveVars"))
  {
    m_interactionPane.saveShellVars(b_checked);
  }
  else if (str_cmd.equals("view() persistent"))
  {
    m_interactionPane.viewPersist(b_checked);
  }
  else if (str_cmd.equals("Inspect selections"))
  {
    m_interactionPane.getDisplayPanel().setInspectingSelections(b_checked);
  }
}

/** InteractionPane to which we refer. */
protected InteractionPane m_interactionPane;
}
