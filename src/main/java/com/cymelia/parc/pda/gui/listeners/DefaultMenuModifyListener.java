/*
 * Looks up Modification Type menu commands in a static table filled at class load, then passes the
 * stored integer to the display panel as its modify mode.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/** DefaultMenuModifyListener.java
	Modification Type menu
	*/
public class DefaultMenuModifyListener implements ActionListener
{
	// Maps a menu command to the display panel's modify mode
	private static Hashtable sm_hash_mode;
    static
    {
		sm_hash_mode = new Hashtable();
		// Keys must equal the menu items' action commands exactly. The values are not in key
		// order: "Function" maps to 5 and "MouseMode" maps to 4.
		sm_hash_mode.put("Disallow", new Integer(0));
		sm_hash_mode.put("Translate", new Integer(1));
		sm_hash_mode.put("Rotate", new Integer(2));
		sm_hash_mode.put("Scale", new Integer(3));
		sm_hash_mode.put("Function", new Integer(5));
		sm_hash_mode.put("MouseMode", new Integer(4));
    }

    private InteractionPane m_interactionPane;
	public DefaultMenuModifyListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}

    public void actionPerformed(ActionEvent ev)
    {
        Integer i_mode = (Integer) sm_hash_mode.get(ev.getActionCommand());
        // An unmatched command is logged and leaves the modify mode unchanged.
        if (i_mode == null)
        {
            DebugOutput.println("Unknown creation value");
            return;
        }

        m_interactionPane.getDisplayPanel().setModifyMode(i_mode.intValue());
    }
}
