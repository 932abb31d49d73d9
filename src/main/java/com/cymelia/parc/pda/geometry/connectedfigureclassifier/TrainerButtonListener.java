/*
 * Sends a button press to the trainer as the correct class for the current figure, together with
 * the local flag fixed when the listener was built.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainerButtonListener implements ActionListener {
  private Trainer2 m_trainer;
  private boolean m_b_local;
  public TrainerButtonListener(Trainer2 trainer, boolean b_local) {
    m_trainer = trainer;
    m_b_local = b_local;
  }
  public void actionPerformed(ActionEvent ev) {
    // Presses are dropped until a training set exists.
    if (m_trainer.m_trainingSet == null) {
      return;
    }
    String str_cmd = ev.getActionCommand();
    try {
      // the action command holds the class number
      int i_class = Integer.decode(str_cmd).intValue();
      // Integer.decode also accepts forms such as 0x1F, and a command that is not a number is
      // ignored.
      m_trainer.setCorrectClassification(i_class, m_b_local);
    }
    catch (NumberFormatException e) {
    }
  }
  
}
