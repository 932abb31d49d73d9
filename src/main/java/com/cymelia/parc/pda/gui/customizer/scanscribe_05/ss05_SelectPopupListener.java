/*
 * Handles the one-item "Select?" menu: choosing it tells the controller to treat the last stroke
 * as a selection gesture and returns to pen-up state. When the menu closes while the controller is
 * still in PEN_UP_SELECT_CHOICE_STATE, it switches to PEN_UP_STATE. It then feeds a fake
 * mousePressed, with click count 0 and the zoomed last pointer position, to the ink-mode listener
 * m_dpml_ink_mode.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ss05_SelectPopupListener implements ActionListener, PopupMenuListener {
	
	ss05_Controller m_controller;
	public int m_x;
	public int m_y;
	
	public ss05_SelectPopupListener( ss05_Controller controller ) {
		this.m_controller =controller;
	}
	
	public void setLoc( int x, int y ) {
		this.m_x = x;
		this.m_y = y;
		DebugOutput.println( "setting Select Popup Listener loc to (" + m_x + ", " + m_y + ")" );
	}
	
	/**
	 * Trigger of a command.
	 */
	public void actionPerformed( ActionEvent ev ) {
		String str_cmd = ev.getActionCommand();
		DebugOutput.println( "ss05_SelectPopupListener sees command " + str_cmd );
		// Any other command is only logged and leaves the action state unchanged.
		if ( str_cmd.equals( "Select?" ) ) {
			m_controller.heyThatWasntADrawStrokeThatWasASelectionGesture();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
		}
		else {
			DebugOutput.println( "ss05_SelectPopupListener sees command " + str_cmd );
		}
	}
	
	public void popupMenuWillBecomeVisible( PopupMenuEvent pme ) {
		DebugOutput.println( "Select? menu will become visible" );
	}

	public void popupMenuWillBecomeInvisible( PopupMenuEvent pme ) {
		Component component = (Component ) m_controller.m_interaction_pane.getInteractionWindow();
		// Scale the last recorded pointer position by the current zoom; m_x and m_y are left untouched.
		float zoom = m_controller.m_interaction_pane.m_panel_Display.getZoom();
		int mouse_x = (int ) ( m_controller.m_interaction_pane.m_last_x_position * zoom );
		int mouse_y = (int ) ( m_controller.m_interaction_pane.m_last_y_position * zoom );
		
		int fake_click_count = 0;
		// Unlike the other two listeners there is no suppression flag, so every close in this
		// state sends the fake press.
		if ( m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE ) {
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			MouseEvent fake_mouse_event = new MouseEvent( component, 2, 3L, 0, mouse_x, mouse_y, fake_click_count, false );
			m_controller.m_dpml_ink_mode.mousePressed( fake_mouse_event );
			DebugOutput.println( "Select? menu will become invisible so generating a fake event for mousePressed" );
		}
	}
	public void popupMenuCanceled( PopupMenuEvent pme ) {
		DebugOutput.println( "Select? menu cancelled" );
	}

}
