/*
 * Parses the combo box's selected item as a float and applies it as the zoom of the
 * InteractionPane given at construction; an unparseable entry is logged and leaves the zoom
 * unchanged.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class CS_ComboBoxListener implements ActionListener {


  InteractionPane m_interactionPane;

  public CS_ComboBoxListener(InteractionPane ipane) {
    m_interactionPane = ipane;
  }

  public void actionPerformed(ActionEvent ev) {
      String str_factor = (String) ((JComboBox) ev.getSource())
          .getSelectedItem();
      Float zoom_float = null;
      float f_zoomFactor = 1f;
      try {
        // "2.5" becomes 2.5, while "abc" throws NumberFormatException and returns before setZoom.
        zoom_float = new Float(str_factor);
          f_zoomFactor = zoom_float.floatValue();
      } catch (NumberFormatException e) {
            DebugOutput.println("Invalid Zoom level " + str_factor);
            return;
      }
      m_interactionPane.setZoom(f_zoomFactor);
  }
}
