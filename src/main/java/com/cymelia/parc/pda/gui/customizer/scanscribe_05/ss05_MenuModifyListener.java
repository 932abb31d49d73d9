/*
 * Sets the display panel's modify mode from Modify menu commands. Each command string is looked up
 * in a static table of mode numbers, and the number found is passed to setModifyMode on the pane
 * given at construction. An unknown command changes nothing and only logs a message.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Top Level Menu Modify Listener
 */
public class ss05_MenuModifyListener implements ActionListener
{
    public ss05_MenuModifyListener(InteractionPane ipane)
    {
	m_interactionPane = ipane;
    }

    public void actionPerformed(ActionEvent ev)
    {
	// look up the modify mode for the menu command
	Integer i_mode = (Integer)sm_hash_mode.get(ev.getActionCommand());

	if (i_mode != null)
	    {
		m_interactionPane.getDisplayPanel().setModifyMode(i_mode.intValue());
	    }
	else
	    {
		DebugOutput.println("Unknown creation value");
	    }
    } // actionPerformed()


    //////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////

    // The InteractionPane
    private InteractionPane m_interactionPane;

    /**
     * Command-to-mode table, filled once in the static block; keys must match the menu items'
     * action commands exactly, and the numbers do not follow insertion order (Function is 5,
     * MouseMode is 4).
     */
    private static Hashtable sm_hash_mode = new Hashtable();
    static
	{
	    sm_hash_mode.put("Disallow", new Integer(0));
	    sm_hash_mode.put("Translate", new Integer(1));
	    sm_hash_mode.put("Rotate", new Integer(2));
	    sm_hash_mode.put("Scale", new Integer(3));
	    sm_hash_mode.put("Function", new Integer(5));
	    sm_hash_mode.put("MouseMode", new Integer(4));
	} // static


} // End Class ss05_MenuModifyListener
