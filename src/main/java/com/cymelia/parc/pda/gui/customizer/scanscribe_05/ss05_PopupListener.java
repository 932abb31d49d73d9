/*
 * Turns choices from the ScanScribe editing popup menu into controller operations. When that menu
 * closes, it replays a synthetic mouse event into the controller's m_dpml listener.
 * actionPerformed matches the action command string and runs a controller call on the current
 * selection. Grouping changes are recorded as undoable operations. popupMenuWillBecomeInvisible
 * reads the controller's action state to choose between a fake release and a fake press, placed at
 * the zoomed last pointer position. The m_generate_fake_event flag lets a single close skip that
 * event.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveCOOperation;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

	public class ss05_PopupListener implements ActionListener, PopupMenuListener {
	
	ss05_Controller m_controller;
	public int m_x;
	public int m_y;
	/**
	 * Used as the click count of both fake events built in popupMenuWillBecomeInvisible; the two
	 * sibling listeners send 0 instead.
	 */
	public static final int FLAG_CLICK_COUNT = 1020304;  // a number that is very obviously out of range for an actual click count

	/**
	 * Starts true, so the first qualifying close sends a fake event;
	 * doNotGenerateFakeMouseEventThisTime clears it and each qualifying close sets it back to
	 * true.
	 */
	public boolean m_generate_fake_event = true;

	
	public ss05_PopupListener( ss05_Controller controller ) {
		m_controller =controller;
	}
	
	/**
	 * Only stores and logs the position; the fake events built in popupMenuWillBecomeInvisible
	 * take their coordinates from the interaction pane, not from these fields.
	 */
	public void setLoc( int x, int y ) {
		this.m_x = x;
		this.m_y = y;
		DebugOutput.println( "setting Popup Listener loc to (" + m_x + ", " + m_y + ")" );
	}
	
	/**
	 * Trigger of a command.
	 */
	public void actionPerformed( ActionEvent ev ) {

		// Commands are matched by exact, case-sensitive string, and an unmatched command changes
		// nothing. Most branches finish with setMouseUpStateAfterOperation. The exceptions are
		// Rotate/Scale, which only starts the rotate/scale selection, and Text/Edit Text, which
		// enter text edit state.
		String str_cmd = ev.getActionCommand();

		if ( str_cmd.equals( "Cut" ) ) {
			DebugOutput.println( "Cut popup" );
			m_controller.cutItems( m_controller.getSelectedObjects() );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Copy" ) ) {
			DebugOutput.println( "Copy popup" );
			m_controller.copyItems( m_controller.getSelectedObjects() );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Paste" ) ) {
			DebugOutput.println( "Paste popup" );
			// Paste is the only branch that calls this before acting, so it always runs ahead of
			// paste().
			m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.paste();
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Rotate/Scale Group" ) ) {
			// true is passed for the Group entry and false for Individual; no mouse-up state reset
			// follows.
			m_controller.initiateRotateScaleSelection( true );
			DebugOutput.println( "Rotate/Scale Group popup" );
			return;
		}
		else if ( str_cmd.equals( "Rotate/Scale Individual" ) ) {
			m_controller.initiateRotateScaleSelection( false );
			DebugOutput.println( "Rotate/Scale Individual popup" );
			return;
		}
		else if ( str_cmd.equals( "Duplicate" ) ) {
			DebugOutput.println( "Duplicate popup" );
			m_controller.duplicateItems( m_controller.getSelectedObjects() );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Text" ) ) {
			// The state is set before editOrInsertText is called; Text and Edit Text take exactly
			// the same path.
			m_controller.setActionState( ss05_Controller.sm_i_TEXT_EDIT_STATE );
			m_controller.editOrInsertText();
			return;
		}
		else if ( str_cmd.equals( "Anchor" ) ) {
			DebugOutput.println( "Anchor popup" );
			m_controller.anchorObjects( m_controller.getSelectedObjects() );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Edit Text" ) ) {
			DebugOutput.println( "Edit Text popup" );
			m_controller.setActionState( ss05_Controller.sm_i_TEXT_EDIT_STATE );
			m_controller.editOrInsertText();
			return;
		}
		else if ( str_cmd.equals( "Merge" ) ) {
			DebugOutput.println( "Merge popup" );
			m_controller.mergeItems( m_controller.getSelectedObjects() );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Group" ) ) {
			DebugOutput.println( "Group popup" );
			if ( m_controller.m_provisional_composite_object != null )
				DebugOutput.println( "C m_provisional_composite_object: " + m_controller.m_provisional_composite_object.toString() );
			else
				DebugOutput.println( "C m_provisional_composite_object is null" );
			// An AddCOOperation is registered with the edit manager only when a provisional
			// composite was actually promoted.
			if ( m_controller.promoteAnyProvisionalCompositeSelection() ) {
				AddCOOperation add_co_op = new AddCOOperation( m_controller.m_provisional_composite_object, m_controller );
				m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( add_co_op );
			}
			// Checked separately from the promotion result, so a non-null provisional composite
			// has its selection promoted to its constituents (argument 1) even when promotion
			// returned false.
			if ( m_controller.m_provisional_composite_object != null ) {
				m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents( 1 );
			}
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Ungroup" ) ) {
			DebugOutput.println( "Ungroup popup" );
			// Ungroups first, then records a RemoveCOOperation for the same composite, then
			// replaces the selection with an empty DList and refreshes the selected-object views.
			m_controller.unGroupCompositeObject( m_controller.m_existing_composite_object );
			RemoveCOOperation remove_co_op = new RemoveCOOperation( m_controller.m_existing_composite_object, m_controller );
			m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( remove_co_op );
			m_controller.setSelectedObjects( new DList() );
			m_controller.refreshSelectedObjectsViewObjects(  );
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Bring To Front" ) ) {
			DebugOutput.println( "Bring To Front Order Popup" );
			m_controller.bringSelectedItemsToFront();
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Send To Back" ) ) {
			DebugOutput.println( "Send To Back Order Popup" );
			m_controller.sendSelectedItemsToBack();
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Text Tag..." ) ) {
			CompositeObject co;
			// A single selected object is tagged directly and must be a RufObject for the cast to
			// succeed; zero or several objects take the composite path below.
			if ( m_controller.getSelectedObjects().size() == 1 ) {
				m_controller.editTextTag( (RufObject ) m_controller.getSelectedObjects().at( 0 ) );
				m_controller.setMouseUpStateAfterOperation();
				return;
			}
			else {
				// With several objects, a provisional composite that gets promoted becomes the tag
				// target after its selection moves to its constituents. Otherwise the controller
				// looks up an existing composite representing the selected objects.
				if ( m_controller.promoteAnyProvisionalCompositeSelection() ) {
					co = m_controller.m_provisional_composite_object;
					co.promoteRufObjectSelectionToItsConstituents();
				}
				else {
					co = m_controller.returnExistingCompositeObjectRepresentingObjects( m_controller.getSelectedObjects() );
				}
				// When no composite is found, the failure is only logged and the state reset, so
				// the menu choice has no visible effect.
				if ( co == null ) {
					DebugOutput.println( "Problem in Text Tag, cannot find a CompositeObject to assign the tag to" + m_controller.getSelectedObjects() );
					m_controller.setMouseUpStateAfterOperation();
					return;
				}
				DebugOutput.println( "Text Tag..." );
				m_controller.editTextTag( co );
				m_controller.setMouseUpStateAfterOperation();
				return;
			}
		}
		
		else if ( str_cmd.equals( "Link..." ) ) {
			DebugOutput.println( "Link popup" );
			// Only a single selected object is given a hyperlink; with any other count the command
			// just resets the mouse-up state.
			if ( m_controller.getSelectedObjects().size() == 1 ) {
				m_controller.editHyperlink( (RufObject ) m_controller.getSelectedObjects().at( 0 ) );
				m_controller.setMouseUpStateAfterOperation();
				return;
			}
			else {
				m_controller.setMouseUpStateAfterOperation();
				return;
			}
		}
		else if ( str_cmd.equals( "Beautify" ) ) {
			DebugOutput.println( "Beautify, (formerly called Swap in formal)" );
			// Beautify passes 2 and Roughen passes 1 to the same swap; both refresh the
			// selected-object views afterwards.
			m_controller.swapInFormalityCounterpartsForSelectedObjects( 2 );
			m_controller.refreshSelectedObjectsViewObjects();
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
		else if ( str_cmd.equals( "Roughen" ) ) {
			DebugOutput.println( "Roughen (formerly called Swap in rough)" );
			m_controller.swapInFormalityCounterpartsForSelectedObjects( 1 );
			m_controller.refreshSelectedObjectsViewObjects();
			m_controller.setMouseUpStateAfterOperation();
			return;
		}
	}
	
	public void popupMenuWillBecomeVisible( PopupMenuEvent pme ) {
		DebugOutput.println( "ScanScribe mode popup menu will become visible" );
	}

	public void popupMenuWillBecomeInvisible( PopupMenuEvent pme ) {
		Component component = (Component ) m_controller.m_interaction_pane.getInteractionWindow();
		int action_state = m_controller.getActionState();
		String action_state_name = ss05_Controller.getActionStateName( action_state );
		// Scale the last recorded pointer position by the current zoom; m_x and m_y are left untouched.
		float zoom = m_controller.m_interaction_pane.m_panel_Display.getZoom();
		// Example: last position (40, 30) at zoom 1.5 gives (60, 45); the int cast truncates, so
		// 33 * 1.5 = 49.5 becomes 49.
		int mouse_x = (int ) ( m_controller.m_interaction_pane.m_last_x_position * zoom );
		int mouse_y = (int ) ( m_controller.m_interaction_pane.m_last_y_position * zoom );

		DebugOutput.println( "Popup menu will become invisible  action_state: " + action_state );
		int fake_click_count = FLAG_CLICK_COUNT;
		// Closing in MOUSE_DOWN_POPUP_MENU_SHOWING keeps that state and sends a fake
		// mouseReleased. Closing in MOUSE_UP_POPUP_MENU_SHOWING switches to
		// MOUSE_DOWN_POPUP_MENU_SHOWING and sends a fake mousePressed. Any other state is only
		// logged and leaves the flag as it is.
		if ( action_state == ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING ) {
			int new_action_state = ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING;
			String new_action_state_name = ss05_Controller.getActionStateName( new_action_state );
			m_controller.setActionState( new_action_state );
			if ( m_generate_fake_event ) {
				DebugOutput.println( "Popup menu will become invisible with " + action_state + " " + action_state_name + " so generating a fake event (" + mouse_x + ", " + mouse_y + ") for mouseReleased (ss05_Br..)" + new_action_state + " " + new_action_state_name );
				MouseEvent fake_mouse_event = new MouseEvent( component, 2, 3L, 0, mouse_x, mouse_y, fake_click_count, false );
				m_controller.m_dpml.mouseReleased( fake_mouse_event );
			}
			// Reset after every qualifying close, so one call to
			// doNotGenerateFakeMouseEventThisTime suppresses exactly one fake event.
			m_generate_fake_event = true;
		}
		else
			if ( action_state == ss05_Controller.sm_i_MOUSE_UP_POPUP_MENU_SHOWING ) {
			int new_action_state = ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING;
			String new_action_state_name = ss05_Controller.getActionStateName( new_action_state );
			m_controller.setActionState( new_action_state );
			if ( m_generate_fake_event ) {
				DebugOutput.println( "Popup menu will become invisible with " + action_state + " " + action_state_name + " so generating a fake event (" + mouse_x + ", " + mouse_y + ") for mousePressed (ss05_Br..)" + new_action_state + " " + new_action_state_name );
				MouseEvent fake_mouse_event = new MouseEvent( component, 2, 3L, 0, mouse_x, mouse_y, fake_click_count, false );
				m_controller.m_dpml.mousePressed( fake_mouse_event );
			}
			m_generate_fake_event = true;
		}
		else
			DebugOutput.println( "Popup menu will become invisible  dropping through " );
	}
	
	/**
	 * Must be called before the menu closes. If the next close happens in neither popup-showing
	 * state, the flag stays false until a qualifying close consumes it.
	 */
	public void doNotGenerateFakeMouseEventThisTime() {
		this.m_generate_fake_event = false;
	}
	
	public void popupMenuCanceled( PopupMenuEvent pme ) {
		DebugOutput.println( "Popup menu cancelled" );
	}
	


}
