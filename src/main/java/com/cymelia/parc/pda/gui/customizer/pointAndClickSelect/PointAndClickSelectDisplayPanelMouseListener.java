package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Handle mouse clicks for DisplayPanel in select mode.
 *
 * @see java.awt.event.MouseListener
 * @see com.cymelia.parc.pda.gui
 *
 */
public class PointAndClickSelectDisplayPanelMouseListener extends ChainedMouseListener {
  /**
   * Reference to DisplayPanel that this Listener is attached to
   *
   */
  private DisplayPanel m_dp;
  /**
   * Reference to the Select state machine Controller that this Listener is attached to
   */
  public PointAndClickSelectController m_controller;
  /**
   * true if the last mousePressEvent called with shift key down
   */
  public boolean m_b_shift_key_down_on_last_mouse_press;

  /**
   * Constructor.
   *
   * @param mc the PointAndClickSelectController this Listener is attached to
   */
  public PointAndClickSelectDisplayPanelMouseListener( PointAndClickSelectController mc ) {
    super();
    m_b_shift_key_down_on_last_mouse_press = false;
    m_controller = mc;
    m_dp = mc.getDisplayPanel();
    // Register back on the controller as its m_dpml, so the controller can reach this listener
    // once it is built.
    m_controller.m_dpml = this;
  }

  /**
   * Handle mouse clicks
   *
   * <p> nothing for now
   *
   * @param ev the event
   * @return if this event was handled here
   */
  public boolean mouseClicked( MouseEvent ev ) {
    s.last_event = ev;
    // Dividing by the zoom turns window pixels into image coordinates. For example, x = 300 at
    // zoom 2.0 gives 150, and the int cast drops any fraction.
    int i_x = (int)(ev.getX()/m_dp.getZoom());
    int i_y = (int)(ev.getY()/m_dp.getZoom());
    boolean b_handled = false;
    return( b_handled );
  }

  /**
   * Set cursor for DisplayPanel to default cursor
   *
   * @param e the  MouseEvent
   * @return if this event was handled here
   */
  public boolean mouseEntered( MouseEvent e ) {
    // Take keyboard focus on entry so key events reach the panel while the mouse is over it.
    m_dp.requestFocus();
    // Save the cursor before swapping in the default one, so mouseExited can put it back.
    m_dp.saveCurrentDisplayPanelCursor();
    m_dp.setDisplayPanelCursor( m_dp.m_default_cursor );
    m_controller.m_interaction_pane.repaint();
    return( false );
  }

  /**
   * Clear the shift, alt and ctrl key states
   *
   * <p> Restore DisplayPanel cursor to saved cursor
   *
   * @param e the event
   * @return if this event was handled here
   */
  public boolean mouseExited( MouseEvent e ) {
    // Modifier flags are reset on exit, so a key held when the mouse left does not carry over to
    // the next press.
    m_controller.setShiftKeyDown( false );
    m_controller.setAltKeyDown( false );
    m_controller.setCtrlKeyDown( false );
    m_dp.restoreSavedDisplayPanelCursor();
    return(  false );
  }
  /**
   * DISTANCE THRESHOLD FOR FINDING STUFF CLOSE_TO UNDER THE MOUSE IN PIXELS
   */
  public static float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3.0f;

  /**
   * Handle pressing a mouse button
   *
   * <p> Looks up the next candidate text item at the last image position,
   * horizontally if the shift key is up and vertically if it is down,
   * and highlights its polygon in place of any previous highlight.
   *
   * @param ev the event
   * @return if this event was handled here
   */
  public boolean mousePressed( MouseEvent ev ) {
    String ret_string = null;
    m_controller.setLastX( ev.getX() );
    m_controller.setLastY( ev.getY() );
    boolean b_handled = false;
    // Shift state is sampled at press time and kept. It decides a horizontal or vertical candidate
    // search below.
    if( m_controller.getShiftKeyDown() ) {
      m_b_shift_key_down_on_last_mouse_press = true;
    } else {
      m_b_shift_key_down_on_last_mouse_press = false;
    }
    // The press point is kept apart from the last point, which mouseReleased and mouseMoved
    // overwrite.
    m_controller.setLastPressX( ev.getX() );
    m_controller.setLastPressY( ev.getY() );
      try {
        if( !m_b_shift_key_down_on_last_mouse_press ) {
          // The search uses the controller's image coordinates, not the raw event pixels.
          ret_string = PointAndClickStateMachine.getNextCandidateTextItemHorizontal( m_controller.m_last_file_loaded, (int)m_controller.getLastImageX(), (int)m_controller.getLastImageY() );
        } else {
          ret_string = PointAndClickStateMachine.getNextCandidateTextItemVertical( m_controller.m_last_file_loaded, (int)m_controller.getLastImageX(), (int)m_controller.getLastImageY() );
        }
        // Null means no candidate. The press counts as handled and the current highlight stays as
        // it is.
        if( ret_string == null )
          return( true );
      } catch( IOException e ) {
        System.err.println( "Caught IOException: " + e.getMessage() );
        return( true );
      }
      Polygon polygon = PointAndClickSelectController.parsePolygonFromRetString( ret_string );
      // Hide any existing highlighted stuff
      if( m_controller.m_highlight_display_polygon != null ) {
        m_controller.m_highlight_display_polygon.unView();
      }
      m_controller.m_highlight_display_polygon = polygon;
      // The new highlight is drawn in cyan.
      polygon.view( 0, GraphicsViewerInternal.sm_l_cyan );
      DebugOutput.println( "ret_string:" + ret_string );
    return( b_handled );
  }

  /**
   * Handle releasing a mouse button
   *
   * <p> records the release position as the last mouse position
   *
   * @param ev the event
   * @return if this event was handled here
   */
  public boolean mouseReleased( MouseEvent ev ) {
    boolean b_handled = false;
      b_handled = true;
      m_controller.setLastX( ev.getX() );
      m_controller.setLastY( ev.getY() );
    return( b_handled );
  }
}
