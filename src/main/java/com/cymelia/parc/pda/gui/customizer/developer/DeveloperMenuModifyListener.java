package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
  * Modify Menu Action Listener

 */


public class DeveloperMenuModifyListener  implements ActionListener
{
/**
 * Basic constructor - takes away our interaction pane
 */
public DeveloperMenuModifyListener(InteractionPane interactionPane)
{
   m_interactionPane = interactionPane;   
}
//--------------------------------------------------------------------
// ActionListener stuff
/**
 * If command matches string that comes from the menu item then
 *  set correct modify mode.
 */
 public void actionPerformed (ActionEvent ev)
{
   // The command is looked up directly with no special cases. Unknown commands print the same
   // "Unknown creation value" message and leave the modify mode unchanged.
   Integer i_mode = (Integer)sm_hash_mode.get(ev.getActionCommand());
   if (i_mode != null)
      m_interactionPane.getDisplayPanel().setModifyMode(i_mode.intValue());
   else
      DebugOutput.println("Unknown creation value");
}

/**
 * Hash table for mode names to ints that are passed to DisplayPanel
 */
protected static Hashtable sm_hash_mode = new Hashtable();
/**
 * Values are DisplayPanel modify modes. Only the name-to-number pairs count, so "Function" maps to
 * 5 and "MouseMode" to 4 regardless of put order.
 */
static
{
   sm_hash_mode.put("Disallow", new Integer(0));
   sm_hash_mode.put("Translate", new Integer(1));
   sm_hash_mode.put("Rotate",    new Integer(2));
   sm_hash_mode.put("Scale",     new Integer(3));
   sm_hash_mode.put("Function",  new Integer(5));
   sm_hash_mode.put("MouseMode", new Integer(4));
}
/** InteractionPane to which we refer. */

protected InteractionPane m_interactionPane;
}
