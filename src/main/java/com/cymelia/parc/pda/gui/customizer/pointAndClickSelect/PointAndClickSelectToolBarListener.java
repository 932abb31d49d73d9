/*
 * Applies toolbar commands to the interaction pane: set the zoom from a combo-box entry, repaint,
 * clear the display objects, or zoom to fit the pane's current display objects. Any other command
 * is ignored.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;

/**
 * generic Interaction Pane Tool Bar Listener
 *
 * @see java.awt.event.ActionListener
 *
 */
public class PointAndClickSelectToolBarListener implements ActionListener {
  /**
   * generic InteractionPane reference this Listener is attached to
   */
  public InteractionPane m_interactionPane;
  public PointAndClickSelectController m_controller;

  DecimalFormat format = new DecimalFormat("#0.##");
  /**
   * Constructor
   *
   * @param interactionPane generic InteractionPane this Listener is attached to
   */
  public PointAndClickSelectToolBarListener( InteractionPane interactionPane ) {
    super();
    m_interactionPane = interactionPane;
    // The cast requires the pane to already hold a PointAndClickSelectController when this
    // listener is built; otherwise the constructor throws ClassCastException.
    m_controller = (PointAndClickSelectController)(m_interactionPane.getController());
  }

  /**
   * process Action Event
   *
   * @param ev the ActionEvent
   */
  public void actionPerformed( ActionEvent ev ) {
    if( ev.getActionCommand().equals( "ZoomValue" ) ) {
      // The event source must be a JComboBox whose selected item is a String. For example, "1.5"
      // becomes the zoom factor 1.5f, while text that does not parse is logged and leaves the zoom
      // unchanged.
      String str_factor = (String)((JComboBox)ev.getSource()).getSelectedItem();
      Float aFloat = null;
      float f_zoomFactor;
      try {
        aFloat = new Float( str_factor );
        f_zoomFactor = aFloat.floatValue();
      } catch( java.lang.NumberFormatException e ) {
        DebugOutput.println( "Invalid Zoom level " + str_factor );
        return;
      }
      m_interactionPane.setZoom( f_zoomFactor );
      return;
    }
    if( ev.getActionCommand().equals( "Repaint" ) ) {
      m_interactionPane.repaint();
      return;
    }
    if( ev.getActionCommand().equals( "Clear" ) ) {
      m_interactionPane.clearDisplayObjects();
      return;
    }
    if( ev.getActionCommand().equals( "ZoomToFit" ) ) {
      // The fit is computed over the pane's own display objects at the time of the click.
      m_interactionPane.setZoomToFit( m_interactionPane.getDisplayObjects() );
      return;
    }
  }
}
