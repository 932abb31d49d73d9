package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Applies the zoom chosen or typed in the toolbar combo box to the interaction pane.
 */
public class is0_ComboBoxListener implements ActionListener 
  {
  // this class handles changes to the zoom scaling of the image

  InteractionPane m_interactionPane;

  public is0_ComboBoxListener(InteractionPane ipane)
    {
    m_interactionPane = ipane;
    }

  public void actionPerformed(ActionEvent ev) 
    {
    // grab the scale factor and scale the display component accordingly
    String str_factor = (String) ((JComboBox) ev.getSource()).getSelectedItem();
    float f_zoomFactor;

    Float aFloat = null;

    try 
      {
      // The box is editable, so typed text arrives here too; text that Float cannot parse is
      // logged and the zoom stays as it was.
      aFloat = new Float(str_factor);
      f_zoomFactor = aFloat.floatValue();
      } 
    catch (NumberFormatException e) 
      {
      DebugOutput.println( "Invalid Zoom level "+ str_factor);
      return;
      }
      
      m_interactionPane.setZoom(f_zoomFactor);
    }
  }
