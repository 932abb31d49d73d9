/*
 * Turns mouse presses and releases on the display panel into steps of the controller's
 * action-state machine. A press from pen-up starts one of three drags: a zoom rectangle if the
 * zoom button is down, a move if the press lands on a selected object, or a drawing stroke
 * otherwise. On release, each state is finished through the controller and the state returns to
 * pen-up. The exception is a drawn path that the controller answers with the select-choice state,
 * which shows a "Select?" popup. The next press then hides the popup, queues the last stroke for
 * interpretation and handles the press again from pen-up.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Mouse Listener for the displaypanel
 */
public class is2_DisplayPanelMouseListener extends ChainedMouseListener {

	// static var
	protected final static float ms_f_PATHLENGTH = 4.f;

	// var

	public is2_Controller m_controller;

	/**
	 * Display panel taken from the controller once, at construction.
	 */
	public DisplayPanel m_dp;

	public JPopupMenu m_select_popup_menu;

	public is2_SelectPopupListener m_select_popup_listener;

	public JMenuItem m_popup_Select_menuitem;

	/**
	 * Constructor for the is2_DisplayPanelMouseListener class
	 */
	public is2_DisplayPanelMouseListener(is2_Controller theController) {
		super();

		m_controller = theController;
		m_dp = theController.getDisplayPanel();

		// The popup is built once and reused. Its only item sends actions to
		// is2_SelectPopupListener.
		initSelectPopupMenu();
	}

	public void initSelectPopupMenu() {
		DebugOutput.println("initPopupMenu");
		m_select_popup_menu = new JPopupMenu();
		m_select_popup_listener = new is2_SelectPopupListener(m_controller);
		m_popup_Select_menuitem = new JMenuItem("Select?");
		m_select_popup_menu.add(m_popup_Select_menuitem);
		m_popup_Select_menuitem.setToolTipText("Select enclosed objects?");
		m_popup_Select_menuitem.addActionListener(m_select_popup_listener);
	}

	public static float PEN_DOWN_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3.f;

	/**
	 * Called on pressing the MouseButton on the Screen
	 * 
	 * @param ev
	 *            Mouse event
	 * @return if the event was consumed
	 */
	public boolean mousePressed(MouseEvent ev) {
		// The press position is stored first, so later drag deltas are measured from this point.
		m_controller.setLastX(ev.getX());
		m_controller.setLastY(ev.getY());
		boolean b_handled = false;
		int action_state = m_controller.getActionState();
		// A press in any other state is only logged; handling still goes on below.
		if ((action_state != is2_Controller.ms_PEN_UP_STATE)
				&& (action_state != is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE)) {
			// problem: mouse pressed when in wrong state
			DebugOutput.println(" problem: mousePressed when controller is in state : "
					+ m_controller.getActionState()
					+ " which is not is2_Controller.ms_PEN_UP_STATE "
					+ is2_Controller.ms_PEN_UP_STATE
					+ " or "
					+ " which is not is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE "
					+ is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE);
		}
		if (action_state == is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE) {
			m_select_popup_menu.setVisible(false);
			m_controller.setActionState(is2_Controller.ms_PEN_UP_STATE);
			// The stroke that led to the popup is queued for interpretation before the new press
			// starts.
			m_controller.addIPSODToInterpretationQueue(m_controller.m_last_pen_stroke);
			// handle the press again, now in the pen up state, so that it
			// starts a new pen path
			return mousePressed(ev);
		} else {
			// Order matters: zoom mode wins over a press on a selected object, and drawing is the
			// fallback.
			if (m_controller.getZoomButtonPressedState()) {
				m_controller.setActionState(is2_Controller.ms_PEN_DOWN_ZOOM_STATE);
				m_controller.initiateDragForZoom(ev.getX(), ev.getY());
			} else if (m_controller
					.mousePressOnSelectedObject(ev.getX(), ev.getY())) {
				DebugOutput.println("mouse press on selected object");
				m_controller.initiateDrag(ev.getX(), ev.getY(), false);
				m_controller
						.setActionState(is2_Controller.ms_PEN_DOWN_SELECT_MOVE_OBJECTS_STATE);
			} else {
				m_controller.setActionState(is2_Controller.ms_PEN_DOWN_DRAW_STATE);
				// The third argument is true for a drawing drag and false for a move drag.
				m_controller.initiateDrag(ev.getX(), ev.getY(), true);
			}
		}
		// The event is always reported as consumed, even after logging a wrong-state press.
		return true;
	}

	/**
	 * Called when Mouse Button released
	 * 
	 * @param ev
	 *            Mouse event
	 * @return if the event was consumed
	 */
	public boolean mouseReleased(MouseEvent ev) {
		int action_state = m_controller.getActionState();
		switch (action_state) {
		case is2_Controller.ms_PEN_DOWN_DRAW_STATE: {
			// the next state depends on how the pen path is interpreted
			int next_state = m_controller
					.dealWithPenPath(is2_Controller.ms_PEN_DOWN_DRAW_STATE);
			if (next_state == is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE) {
				// The popup appears at the release point in the display panel.
				m_select_popup_menu.show(m_controller.getDisplayPanel(), ev
						.getX(), ev.getY());
			}
			m_controller.setActionState(next_state);
			break;
		}
		case is2_Controller.ms_PEN_DOWN_ZOOM_STATE:
			m_controller.dealWithPenZoom();
			m_controller.setActionState(is2_Controller.ms_PEN_UP_STATE);
			break;
		case is2_Controller.ms_PEN_DOWN_SELECT_MOVE_OBJECTS_STATE: {
			// Here the return value is ignored, and the state always goes back to pen-up.
			m_controller
					.dealWithPenPath(is2_Controller.ms_PEN_DOWN_SELECT_MOVE_OBJECTS_STATE);
			m_controller.setActionState(is2_Controller.ms_PEN_UP_STATE);
			break;
		}
		case is2_Controller.ms_PEN_UP_STATE:
			// A release with no matching press is only logged, and the state is left as it is.
			DebugOutput
					.println(" Problem: mouse released in ms_PEN_UP_STATE "
							+ is2_Controller.ms_PEN_UP_STATE);
			break;
		default:
			DebugOutput
					.println(" Problem: mouse released in unrecognized state "
							+ action_state);
			break;
		}
		return true;
	}
}
