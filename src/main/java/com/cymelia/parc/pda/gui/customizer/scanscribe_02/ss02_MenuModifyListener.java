/*
 * Maps Modify-menu command strings to integer modes through a static table and hands the mode to
 * the interaction pane's display panel; commands missing from the table only log a debug message.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public class ss02_MenuModifyListener implements ActionListener
{
        private InteractionPane m_interactionPane;

        public ss02_MenuModifyListener(InteractionPane i) {super(); m_interactionPane = i;}

        public void actionPerformed(ActionEvent ev)
        {
                // The lookup is by exact string, and Hashtable.get returns null for a missing key,
                // which selects the else branch.
                Integer i_mode = (Integer )sm_hash_mode.get(ev.getActionCommand());
                if (i_mode != null)
                {
                        m_interactionPane.getDisplayPanel().setModifyMode(i_mode.intValue());
                }
                else
                {
                        DebugOutput.println("Unknown creation value");
                }
        }

	/**
	 * Filled once in the static block; its integers pass unchanged to setModifyMode, with
	 * MouseMode at 4 and Function at 5.
	 */
	private static Hashtable sm_hash_mode = new Hashtable();
	static {
	sm_hash_mode.put( "Disallow", new
	Integer(0) );
	sm_hash_mode.put( "Translate", new Integer
	(1) );
	sm_hash_mode.put( "Rotate", new Integer
	(2) );
	sm_hash_mode.put( "Scale", new Integer(3) );
	sm_hash_mode.put( "Function", new Integer(5) );
	sm_hash_mode.put( "MouseMode", new Integer(4) );
	}
}
