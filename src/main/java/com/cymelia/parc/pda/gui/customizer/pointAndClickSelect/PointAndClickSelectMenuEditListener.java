package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * generic Interaction Pane Menu Listener
 *
 * @see java.awt.event.ActionListener
 *
 */
public class PointAndClickSelectMenuEditListener implements ActionListener {
  /**
   * controller this Listener is attached to
   */
  PointAndClickSelectController m_controller;

  /**
   * Constructor
   *
   * @param controller PointAndClickSelectController this Listener is attached to
   */
  public PointAndClickSelectMenuEditListener( PointAndClickSelectController controller ) {
    m_controller = controller;
  }

  /**
   * process event
   *
   * @param ev the ActionEvent
   */
  public void actionPerformed( ActionEvent ev ) {
    String str_cmd = ev.getActionCommand();
    // Commands match exactly and case-sensitively. Anything other than Duplicate or Cut is
    // ignored.
    if( str_cmd.equals( "Duplicate" ) ) {
      m_controller.duplicateSelectedItems();
    }
    if( str_cmd.equals( "Cut" ) ) {
      m_controller.cutSelection();
      return;
    }
  }
}
