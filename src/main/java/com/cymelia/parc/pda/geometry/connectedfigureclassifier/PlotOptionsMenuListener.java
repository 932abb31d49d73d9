/*
 * Flips one entry of the trainer's m_b_plotTypes flags to match a check-box menu item, using the
 * item's action command as the array index.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class PlotOptionsMenuListener implements ActionListener {
  private Trainer2 m_trainer;
  public PlotOptionsMenuListener(Trainer2 trainer) {
    m_trainer = trainer;
  }
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    JCheckBoxMenuItem item = (JCheckBoxMenuItem)(ev.getSource());
    try {
      // A command that is not a number is ignored, but an index outside the array is not caught
      // here.
      m_trainer.m_b_plotTypes[Integer.parseInt(str_cmd)] = item.isSelected();
    }
    catch (NumberFormatException e) {
    }
  }
  
}
