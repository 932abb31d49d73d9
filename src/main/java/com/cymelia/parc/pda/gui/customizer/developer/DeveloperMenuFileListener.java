package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * File's Menu Action Listener

 */
public class DeveloperMenuFileListener  implements ActionListener
{
/**
 * Basic constructor - takes away our interaction pane
 */
public DeveloperMenuFileListener(InteractionPane interactionPane)
{
   m_interactionPane = interactionPane;
}
//--------------------------------------------------------------------
// ActionListener stuff
/**
 * If command matches string that comes from the menu item then
 *  load a script.
 */
 public void actionPerformed (ActionEvent ev)
{
   String str_cmd = ev.getActionCommand();
   // Only "Load Script" is handled, and the event itself is passed on to FileLoadScript. Any other
   // command is ignored.
   if (str_cmd.equals("Load Script"))
   {
      m_interactionPane.FileLoadScript(ev);
      return;
   }
}

/** InteractionPane to which we refer. */
protected InteractionPane m_interactionPane;
}
