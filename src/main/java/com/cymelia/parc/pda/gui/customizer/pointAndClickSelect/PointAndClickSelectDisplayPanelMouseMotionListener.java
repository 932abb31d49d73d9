package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

/**
 * Default mouse motion listener for DisplayPanel in select state machine.
 *
 * @see java.awt.event.MouseMotionListener
 *
 */
public final class PointAndClickSelectDisplayPanelMouseMotionListener extends ChainedMouseMotionListener {
  /**
   * Reference to the DisplayPanel this Listener is attached to
   */
  public DisplayPanel m_dp;
  /**
   * Reference to SelectController this Listener is attached to
   */
  public PointAndClickSelectController m_controller;

  /**
   * Contructor
   *
   * @param mc the Select State machine this listener is attached to
   */
  public PointAndClickSelectDisplayPanelMouseMotionListener( PointAndClickSelectController mc ) {
    super();
    m_controller = mc;
    m_dp = mc.getDisplayPanel();
    // Register back on the controller as its m_dpmml.
    m_controller.m_dpmml = this;
  }

  public static int m_s_i_mouse_event_count = 0;
  public static int m_s_i_tablet_pc_mouse_event_mod = 3;

  /**
   * Capture the mouseDragged event
   *
   * <p> in the null state
   * <ul>
   *   <li> throw away the drag event
   * </ul>
   *
   * <p> in the selecting state
   * <ul>
   *   <li> adjust the size of the selection rubber band
   *   <li> repaint() to show the selection area
   * </ul>
   *
   * @param ev the MouseEvent
   * @return whether this event was handled here
   */
  public boolean mouseDragged( MouseEvent ev ) {
    int i_evX = ev.getX();
    int i_evY = ev.getY();
    boolean b_handled = false;
    // State 0 ignores drags and state 1 resizes the selection rectangle. Any other state is
    // ignored and reported as not handled.
    switch( m_controller.getCurrentState() ) {
      case 0 : { // null state
        m_controller.getShiftKeyDown();
        break;
      }
      case 1 : { // selecting
        m_controller.adjustDragRectangle( i_evX, i_evY );
        // Repaint a slightly padded area around the drag bounds, so rounding does not leave stale
        // rubber-band pixels.
        m_dp.repaint( (m_controller.m_i_window_drag_min_x - 1), (m_controller.m_i_window_drag_min_y - 1),
          (m_controller.m_i_window_drag_max_x + 2), (m_controller.m_i_window_drag_max_y + 2) ); // add and subtract 2 for roundoff errors
        b_handled = true;
        break;
      }
      default : {
        break;
      }
    }
    return( b_handled );
  }

  /**
   * Tracks mouse movement
   *
   * @param ev the MouseEvent
   * @return whether this event was handled here
   */
  public boolean mouseMoved( MouseEvent ev ) {
    int i_evX = ev.getX();
    int i_evY = ev.getY();
    // An unchanged position returns early. Both branches report the move as handled.
    if( (m_controller.getLastX() == i_evX) && (m_controller.getLastY() == i_evY) ) {
      return( true );
    } else { // make a cute little float point pair and zoom with it
      // Window pixels divided by zoom give image coordinates. For example, 90 at zoom 1.5 gives
      // 60.0.
      float f_x = i_evX/m_dp.getZoom();
      float f_y = i_evY/m_dp.getZoom();

      m_controller.setLastX( i_evX );
      m_controller.setLastY( i_evY );
      int i_x = (int)f_x;
      int i_y = (int)f_y;
      return( true );
    }
  }
}
