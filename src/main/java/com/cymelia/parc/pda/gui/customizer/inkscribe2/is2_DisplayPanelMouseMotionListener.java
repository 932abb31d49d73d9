package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

/**
 * MouseMotionListener of the displaypanel
 */
public final class is2_DisplayPanelMouseMotionListener extends
		ChainedMouseMotionListener {
	public DisplayPanel m_dp;

	/**
	 * Reference to the controller
	 */
	public is2_Controller m_controller;

	/**
	 * Constructor for the DisplayPanelMouseListener class
	 */
	public is2_DisplayPanelMouseMotionListener(is2_Controller controller) {
		super();
		m_controller = controller;
		m_dp = controller.getDisplayPanel();
	}

	/**
	 * The counter is static, so it is shared by all instances and only grows while the tablet pen
	 * is in use.
	 */
	public static int m_s_i_mouse_event_count = 0;

	// with a Tablet PC pen only every n-th drag event is handled
	public static int m_s_i_tablet_pc_mouse_event_mod = 3;

	/**
	 * Called when the Mouse Button is currently dragged over the display
	 * 
	 * @param ev
	 *            Mouse Event
	 * @return if the event was consumed
	 */
	public boolean mouseDragged(MouseEvent ev) {
		boolean b_handled = false;

		if (m_controller.m_b_TabletPCPen) {
			// Post-increment makes the first event count 0, so with mod 3 events 0, 3, 6... are
			// handled. Skipped events still report consumed, and a mod of 0 throws
			// ArithmeticException.
			if (m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod != 0) {
				return true;
			}
		}
		int action_state = m_controller.getActionState();
		int i_evX = ev.getX();
		int i_evY = ev.getY();
		switch (action_state) {
		case is2_Controller.ms_PEN_DOWN_DRAW_STATE:
			m_controller.extendDrawPath(i_evX, i_evY);

			m_controller.getInteractionPane().setDirty(true);
			// repaint the dragged region with some slop around it
			m_dp.repaint(m_controller.m_i_window_drag_min_x - 1,
					m_controller.m_i_window_drag_min_y - 1,
					m_controller.m_i_window_drag_max_x + 2,
					m_controller.m_i_window_drag_max_y + 2);
			b_handled = true;
			break;
		case is2_Controller.ms_PEN_DOWN_ZOOM_STATE:
			m_controller.adjustZoomRectangle(i_evX, i_evY);
			m_dp.repaint(m_controller.m_i_window_drag_min_x - 1,
					m_controller.m_i_window_drag_min_y - 1,
					m_controller.m_i_window_drag_max_x + 2,
					m_controller.m_i_window_drag_max_y + 2);
			b_handled = true;
			break;
		case is2_Controller.ms_PEN_DOWN_SELECT_MOVE_OBJECTS_STATE: {
			m_controller.extendDrawPath(i_evX, i_evY);

			// get int deltax,deltay
			int i_x = i_evX;
			int i_y = i_evY;
			// The delta is measured from the previous handled event, which the press seeds, and
			// the last position is then advanced for the next drag.
			int i_deltaX = i_x - m_controller.getLastX();
			int i_deltaY = i_y - m_controller.getLastY();
			m_controller.setLastX(i_evX);
			m_controller.setLastY(i_evY);

			// Repaint the affected region only
			// get selections bounding box
			IBoundingBox oldBox = m_controller.calcSelectionsBox();

			// Move the objects
			m_controller.translateSelections(i_deltaX, i_deltaY);

			// Get new Bounding box
			IBoundingBox newBox = m_controller.calcSelectionsBox();

			m_controller.getInteractionPane().setDirty(true);

			if (oldBox != null && newBox != null) {
				// Union these two boxes
				BoundingBox invalidBox = new BoundingBox();

				Geometry.union(invalidBox, oldBox, newBox);

				// paint
				m_dp.doRepaint(invalidBox);
			}
			// otherwise repaint everything
			else
				m_dp.repaint();

			b_handled = true;
		}
			break;
		default:
			break;
		}
		// Every drag is reported as consumed, including states with no action.
		return true;
	}
}
