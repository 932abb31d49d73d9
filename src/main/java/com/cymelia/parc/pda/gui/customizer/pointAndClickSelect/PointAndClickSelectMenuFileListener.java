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
public class PointAndClickSelectMenuFileListener implements ActionListener {
  /**
   * generic Interaction Pane reference
   */
  private InteractionPane m_interactionPane;

  /**
   * Constructor
   *
   * @param interactionPane generic InteractionPane this Listener is attached to
   */
  public PointAndClickSelectMenuFileListener( InteractionPane interactionPane ) {
    m_interactionPane = interactionPane;
  }

  /**
   * process event
   *
   * @param ev the ActionEvent
   */
  public void actionPerformed( ActionEvent ev ) {
    String str_cmd = ev.getActionCommand();
    // Only Load Script is handled, and the whole event is passed to the pane's loader. Other
    // commands are ignored silently.
    if( str_cmd.equals( "Load Script" ) ) {
      m_interactionPane.FileLoadScript( ev );
      return;
    }
  }
}
