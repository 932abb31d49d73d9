package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Sets the zoom of the interaction pane from the zoom combo box
 */
public class is0_ComboBoxListener implements ActionListener
{
	// Interaction pane
	InteractionPane m_interactionPane;

	// CONSTRUCTOR
	public is0_ComboBoxListener(InteractionPane ipane)
	{
		m_interactionPane = ipane;
	}
   
   // ***********
	// Take action
	public void actionPerformed(ActionEvent ev)
	{
		// obtain the selected zoom factor
		String str_factor = (String)((JComboBox)ev.getSource()).getSelectedItem();
		float f_zoomFactor;
		
		// The box is editable, so the text may be anything typed. Text such as "2" or "0.5"
		// parses; anything else is logged and the zoom stays unchanged.
		try {
		   Float aFloat = null;
			aFloat = new Float(str_factor);
			f_zoomFactor = aFloat.floatValue();
		}
		catch (NumberFormatException e)
		{
			DebugOutput.println("Invalid Zoom level " + str_factor );
			return;
		}
		
		// zoom in by the selected factor
		m_interactionPane.setZoom(f_zoomFactor); 
	}
}
