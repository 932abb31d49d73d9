/*
 * Maps toolbar commands to the pane or its controller: Repaint redraws the pane, Clear empties the
 * controller, Preinterpret processes raw strokes and Recognize runs structure recognition.
 * Unmatched commands are ignored.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CS_ToolbarListener implements ActionListener {
  public InteractionPane m_interactionPane;
  public CS_Controller m_controller;

  public CS_ToolbarListener(InteractionPane interactionPane) {
    m_interactionPane = interactionPane;
    // The cast assumes the pane's controller is a CS_Controller; otherwise construction throws
    // ClassCastException.
    m_controller = (CS_Controller) interactionPane.getController();
  }

  public void actionPerformed(ActionEvent ev){
    if(ev.getActionCommand().equals("Repaint")){ 
      m_interactionPane.repaint();
      return;
    } else if(ev.getActionCommand().equals("Clear")) {
      m_controller.clearAll();
      return;
    } else if(ev.getActionCommand().equals("Preinterpret")) {
      m_controller.preinterpretAnyRawStrokes();
      return;
    } else if(ev.getActionCommand().equals("Recognize")) {
      m_controller.performStructureRecognition();
      return;
    }
  }
}
