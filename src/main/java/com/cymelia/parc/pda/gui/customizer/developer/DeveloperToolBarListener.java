/*
 * Turns developer toolbar commands into calls on the shared InteractionPane. It handles zoom to a
 * chosen value, repaint, zoom to fit, clearing display objects and switching to region-zoom mode.
 * Each event is matched by its action command string, and unmatched commands are ignored.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class DeveloperToolBarListener implements ActionListener{

    protected InteractionPane m_interactionPane;
    

    public DeveloperToolBarListener(InteractionPane interactionPane){
    	m_interactionPane = interactionPane;
	}

    public void actionPerformed(ActionEvent ev){
    	
    	if (ev.getActionCommand().equals("ZoomValue")){
			// The event source must be a JComboBox whose items are strings, or this cast throws.
			String factor = (String)((JComboBox)ev.getSource()).getSelectedItem();
			Float zoomFloat = null;
			float zoomFactor;				
			// A null selection, such as the one left by setSelectedIndex(-1), refreshes the zoom
			// box instead of changing the zoom.
			if(factor == null){
  			  m_interactionPane.updateZoomBox();
  			  return;
    		}
			// Text such as "1.5" becomes 1.5f, while non-numeric text is logged and the zoom is
			// left unchanged.
			try{zoomFloat = new Float(factor);
					zoomFactor = zoomFloat.floatValue();
			}
			catch(NumberFormatException e){
			  DebugOutput.println("Invalid Zoom level "+factor);
			  return;
			}
			
			m_interactionPane.setZoom(zoomFactor);
    		
		}
    	
    	else if (ev.getActionCommand().equals("Repaint")){
			m_interactionPane.repaint();
    	}
    	else if (ev.getActionCommand().equals("ZoomToFit")){
			DeveloperCustomizer developer_customizer = (DeveloperCustomizer)m_interactionPane.getCustomizer("com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer");
			
			m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());
			// Deselects the zoom box so that no listed value shows as chosen after fitting.
			developer_customizer.m_box_zoom.setSelectedIndex(-1);
			// Reapplies the pane's current zoom parameters.
			m_interactionPane.setZoomParams(m_interactionPane.getZoomParams());
    	}				
    	
    	else if (ev.getActionCommand().equals("Clear")){
    		m_interactionPane.clearDisplayObjects();    		
    	}
    	
    	else if (ev.getActionCommand().equals("ZoomRegion")){
    		// action mode 7: zoom to a dragged region
    		m_interactionPane.getDisplayPanel().setActionMode(DisplayPanel.sm_i_REGION_ZOOM);
    	}
    }
    
}
