/*
 * Runs trainer menu commands, matched by their exact action command string: opening and saving
 * sets, recalculating features, reclassifying, ARFF export, loading a classifier, and toggling
 * display options from check-box items. The thread priority is raised for the length of each
 * command and put back in a finally block, which also runs after the early returns and after
 * exceptions. Commands that match nothing do nothing.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class TrainerMenuListener implements ActionListener {
  private Trainer2 m_trainer;
  public TrainerMenuListener(Trainer2 trainer) {
    m_trainer = trainer;
  }
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    // The value returned here is what the finally block restores.
    int i_currentPriority = Util.maxOutThisThreadPriority();
    try {
      if (str_cmd.equals("New")) {
        m_trainer.newSet();
        return;
      }
      if (str_cmd.equals("Open")) {
        m_trainer.openSet();
        return;
      }
      // Commands that work on the training set are skipped while no set is loaded; New, Open, the
      // saves, LoadClassifier and Exit are passed on in any state.
      if (str_cmd.equals("ReCalc")) {
        if (m_trainer.m_trainingSet != null) m_trainer.m_trainingSet.fillInFeatures();
        return;
      }
      if (str_cmd.equals("OrigClass")) {
        if (m_trainer.m_trainingSet != null) m_trainer.m_trainingSet.originalClassification();
        return;
      }
      if (str_cmd.equals("NewClass")) {
        if (m_trainer.m_trainingSet != null) m_trainer.m_trainingSet.newClassification();
        return;
      }
      if (str_cmd.equals("NewClassSplit")) {
        if (m_trainer.m_trainingSet != null) m_trainer.newClassificationSplit();
        return;
      }
      if (str_cmd.equals("Save")) {
        m_trainer.saveSet();
        return;
      }
      if (str_cmd.equals("SaveAs")) {
        m_trainer.saveSetAs();
        return;
      }
      if (str_cmd.equals("SaveARFF")) {
        m_trainer.saveToARFF();
        return;
      }
      if (str_cmd.equals("LoadClassifier")) {
        m_trainer.loadClassifier();
        return;
      }
      if (str_cmd.equals("Exit")) {
        m_trainer.exit();
        return;
      }
      // The toggles cast the event source, so they must come from JCheckBoxMenuItem items; the
      // item's new selected state is passed to the trainer.
      if (str_cmd.equals("Encircle")) {
        m_trainer.setEncircle(
                              ((JCheckBoxMenuItem)(ev.getSource())).isSelected());
        return;
      }
      if (str_cmd.equals("Corners")) {
        m_trainer.setShowCorners(
                                 ((JCheckBoxMenuItem)(ev.getSource())).isSelected());
        return;
      }
      if (str_cmd.equals("AutoAdvance")) {
        m_trainer.setAutoAdvance(
                                 ((JCheckBoxMenuItem)(ev.getSource())).isSelected());
        return;
      }
      if (str_cmd.equals("FigureClass")) {
        m_trainer.setFigureClass(
                                 ((JCheckBoxMenuItem)(ev.getSource())).isSelected());
        return;
      }
    }
    finally {
      Util.setThisThreadPriority(i_currentPriority);
    }
  }

}
