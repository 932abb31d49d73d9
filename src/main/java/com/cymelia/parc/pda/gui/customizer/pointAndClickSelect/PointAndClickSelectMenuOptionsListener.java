package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * generic Interaction Pane Menu Listener
 *
 * @see java.awt.event.ActionListener
 *
 */
public class PointAndClickSelectMenuOptionsListener implements ActionListener {
  /**
   * generic Interaction Pane reference
   */
  private InteractionPane m_interactionPane;

  PointAndClickSelectController m_controller;
  boolean b_checked;
  /**
   * Constructor
   *
   * @param controller PointAndClickSelectController this Listener is attached to
   */
  public PointAndClickSelectMenuOptionsListener( PointAndClickSelectController controller ) {
    m_controller = controller;
    // The pane is read from the controller once, so the controller must already have its pane when
    // this listener is built.
    m_interactionPane = m_controller.getInteractionPane();
  }

  /**
   * process event
   *
   * @param ev the ActionEvent
   */
  public void actionPerformed( ActionEvent ev ) {
    String str_cmd = ev.getActionCommand();
    // Specialty codes are 0 for text field and 1 for sentence. Other commands leave the specialty
    // unchanged.
    if( str_cmd.equals( "TextField" ) ) {
      m_controller.setSpecialty( PointAndClickStateMachine.TEXT_FIELD ); // text field
      return;
    }
    if( str_cmd.equals( "Sentence" ) ) {
      m_controller.setSpecialty( PointAndClickStateMachine.SENTENCE ); // sentence
      return;
    }
  }
}
