package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

/** Provides mouse drag event handling for the Concept Sketch application.
 */
public final class CS_DisplayPanelMouseMotionListener extends ChainedMouseMotionListener {
	public DisplayPanel m_dp;

  public CS_DisplayPanelMouseMotionListener(CS_Controller controller){
  		m_controller = controller;
		m_dp = controller.getDisplayPanel();
	}

  public CS_Controller m_controller;
  
  public static int m_s_i_mouse_event_count = 0; // here for tablet PC mouse event subsampling
  public static int m_s_i_tablet_pc_mouse_event_mod = 3; // here for tablet PC mouse event subsampling

		public static long m_time_before_drag_translate_can_start = 500; // ms
		public static double m_min_window_dist_for_immediate_drag = 10; // (window pixels)
				
	/**
	 * Always reports the event as consumed, whatever the action state and even when no case
	 * matches.
	 */
	public boolean mouseDragged(MouseEvent ev) {
		boolean b_handled = false;
		if (m_controller.m_b_TabletPCPen) {   // subsample the mouse events on a tablet pc
			// The static counter is shared by every instance and only every
			// m_s_i_tablet_pc_mouse_event_mod-th event gets through: with 3, events 0, 3 and 6 are
			// handled. A zero mod would throw ArithmeticException.
			if ((m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod) != 0) {
				return true; // skipped events are reported as consumed
			}
		}
		int action_state = m_controller.getActionState();
		int i_evX = ev.getX();
		int i_evY = ev.getY();
		switch (action_state) {
			case CS_Controller.ms_PEN_DRAG_ZOOM_STATE: // dragging the zoom rectangle
				m_controller.adjustZoomRectangle(i_evX,i_evY);
				// The one-pixel margin on each side keeps the rectangle's edge pixels inside the
				// repainted area.
				m_dp.repaint( 
					 m_controller.m_i_window_drag_min_x -1,
					 m_controller.m_i_window_drag_min_y -1,
					 m_controller.m_i_window_drag_max_x +2,
					 m_controller.m_i_window_drag_max_y +2);
				b_handled = true;
				break;
			case CS_Controller.ms_PEN_MOVE_SELECTIONS_STATE: // translating the selected objects
				/*
				We are dragging something or other, either a Gesture/Path/Symbol, or the group of Gestures/Paths/Symbols.
				*/ 
				m_controller.extendDrawPath(i_evX, i_evY);
	    int i_x = i_evX;
	    int i_y = i_evY;
				// The delta and last position are updated before the hold-off check below, so
				// motion during the hold-off is discarded, not saved up.
				int i_deltaX = i_x - m_controller.getLastX();
				int i_deltaY = i_y - m_controller.getLastY();
				m_controller.setLastX(i_x);
				m_controller.setLastY(i_y);
				/* get bounding box */
				IBoundingBox oldBox = m_controller.calcSelectionsBox();
				/* translate by delta */
		long time_since_drag_start = System.currentTimeMillis() - m_controller.m_drag_start_time;
		// Holds off moving until either 500 ms have passed or the pen is 10 window pixels from the
		// drag start. At 300 ms and 6 px nothing moves; at 300 ms and 12 px it moves.
		if ((time_since_drag_start < m_time_before_drag_translate_can_start) &&
			 (Geometry.twoPointDistance(i_x,i_y,m_controller.m_i_window_drag_start_x,m_controller.m_i_window_drag_start_y) < m_min_window_dist_for_immediate_drag)) {
			/* take no action */
				b_handled = true;
				break;
		}
				m_controller.translateSelections( i_deltaX, i_deltaY);
				/* get bounding box */
				IBoundingBox newBox = m_controller.calcSelectionsBox();

				m_controller.getInteractionPane().setDirty(true);
				// The union of the before and after boxes covers both the vacated area and the new
				// one. Without both boxes the whole panel is repainted.
				if (oldBox != null && newBox != null) {
					BoundingBox invalidBox = new BoundingBox();
					Geometry.union(invalidBox, oldBox, newBox);
					m_dp.doRepaint(invalidBox);
				} else {
					m_dp.repaint();
				}
				b_handled = true;
				break;
      	case CS_Controller.ms_PEN_DRAW_PATH_STATE: // drawing a pen path
				m_controller.extendDrawPath(i_evX, i_evY);
				m_controller.getInteractionPane().setDirty(true);
				m_dp.repaint( 
					m_controller.m_i_window_drag_min_x -1,
					m_controller.m_i_window_drag_min_y -1,
					m_controller.m_i_window_drag_max_x +2,
					m_controller.m_i_window_drag_max_y +2);
				b_handled = true;
				break;
		}
	  return true;
  }

 }
