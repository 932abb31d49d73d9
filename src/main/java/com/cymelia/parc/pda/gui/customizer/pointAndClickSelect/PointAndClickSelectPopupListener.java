package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * generic Interaction Pane Menu Listener
 *
 * @see java.awt.event.ActionListener
 *
 */
public class PointAndClickSelectPopupListener implements ActionListener {
  /**
   * controller this Listener is attached to
   */
  PointAndClickSelectController m_controller;

  /**
   * Constructor
   *
   * @param controller PointAndClickSelectController this Listener is attached to
   */
  public PointAndClickSelectPopupListener( PointAndClickSelectController controller ) {
    m_controller = controller;
  }

  /**
   * x coord for this popup
   */
  public int m_x;
  /**
   * y coord for this popup
   */
  public int m_y;

  /**
   * set coords for popups attached to this listener
   *
   * @param x x coord for this popup
   * @param y y coord for this popup
   */
  public void setLoc( int x, int y ) {
    // Records where the popup was opened. The commands below act on the current selection, not on
    // this point.
    m_x = x;
    m_y = y;
    DebugOutput.println( "setting Popup Listener loc to (" + m_x + ", " + m_y + ")" );
  }

  /**
   * process event
   *
   * @param ev the ActionEvent
   */

  public void actionPerformed( ActionEvent ev ) {
    String str_cmd = ev.getActionCommand();
    // Same Cut and Duplicate actions as the edit menu. Each returns once handled.
    if( str_cmd.equals( "Cut" ) ) {
      m_controller.cutSelection();
      return;
    }
    if( str_cmd.equals( "Duplicate" ) ) {
      m_controller.duplicateSelectedItems();
      return;
    }
  }
}
