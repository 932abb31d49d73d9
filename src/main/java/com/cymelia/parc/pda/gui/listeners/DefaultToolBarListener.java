/*
 * Handles toolbar commands: zoom from a combo box, repaint, clearing the displayed objects, and
 * switching to region-zoom drag mode.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class DefaultToolBarListener implements ActionListener
{
    private InteractionPane m_interactionPane;

	public DefaultToolBarListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}

	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getActionCommand().equals("ZoomValue"))
		{
			// The combo box items must be Strings, since the selected item is cast before it is
			// parsed.
			String str_factor = (String)((JComboBox)ev.getSource()).getSelectedItem();
			Float aFloat = null;
			float f_zoomFactor;
			try
			{
				// Text such as "1.5" becomes a zoom factor of 1.5. Text that does not parse is
				// logged, and the zoom stays as it was.
				aFloat = new Float(str_factor);
				f_zoomFactor = aFloat.floatValue();
			}
			catch (NumberFormatException e)
			{
				DebugOutput.println("Invalid Zoom level " + str_factor);
				return;
			}
            m_interactionPane.setZoom(f_zoomFactor);
			return;
		}
		if (ev.getActionCommand().equals("Repaint"))
        {
		    m_interactionPane.repaint();
			return;
		}
		if (ev.getActionCommand().equals("Clear"))
        {
		    m_interactionPane.clearDisplayObjects();
			return;
		}
		if (ev.getActionCommand().equals("ZoomRegion"))
        {
		    // Once this mode is set, mouse drags grow the panel's drag rectangle instead of
		    // zooming right away.
		    m_interactionPane.getDisplayPanel().setActionMode(DisplayPanel.sm_i_REGION_ZOOM);	// zoom region drag mode
			return;
		}
	}
}
