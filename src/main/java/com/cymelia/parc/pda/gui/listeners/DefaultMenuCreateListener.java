/*
 * Turns Creation menu commands into display panel action modes through a static table filled once
 * when the class loads. The bitmap-scan command is handled on its own and never changes the mode.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/** DefaultMenuCreateListener.java
	Creation menu
	*/
public class DefaultMenuCreateListener implements ActionListener
{
    // Maps a menu command to the display panel's action mode
    private static Hashtable sm_hash_mode;
    static
    {
        sm_hash_mode = new Hashtable();
        sm_hash_mode.put("CurveArray", new Integer(1));
        sm_hash_mode.put("Path (Drag)", new Integer(2));
        sm_hash_mode.put("Path (Click)", new Integer(3));
        sm_hash_mode.put("Point", new Integer(4));
        sm_hash_mode.put("BasicToken", new Integer(5));
        sm_hash_mode.put("CurvilinearObject", new Integer(6));
    }

    private InteractionPane m_interactionPane;
	public DefaultMenuCreateListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		String str_command = ev.getActionCommand();

        // This command is checked before the table lookup because it is not in the table. A null
        // scan result just leaves nothing to view.
        if (str_command.equals("Binary Bitmap from Scan"))
        {
        	Bitmap binBitmap = Bitmap.binFromScanner();
        	if (binBitmap != null)
        	{
        		binBitmap.view();
			}
			return;
        } 

        Integer i_mode = (Integer) sm_hash_mode.get(str_command);
        // An unmatched command is logged, and the current action mode stays as it was.
        if (i_mode == null)
        {
            DebugOutput.println("Unknown creation value");
            return;
        }

        // The integer stored in the table is passed to the panel as it is.
        m_interactionPane.getDisplayPanel().setActionMode(i_mode.intValue());
	}
}
