/*
 * Handles the ink-mode command menu for selected objects, mapping each command to a controller
 * operation on the selection and then returning the controller to PEN_UP state. Every command
 * first removes any draw path from the canvas. Group and Ungroup record AddCOOperation and
 * RemoveCOOperation with the undo edit manager. When the menu closes in PEN_UP_COMMAND_MENU_STATE,
 * it switches to PEN_UP_STATE. Unless suppressed through m_generate_fake_event, it then feeds a
 * fake mousePressed at the zoomed last pointer position to the ink-mode listener.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveCOOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ss05_SelectedObjectsCommandListener implements ActionListener, PopupMenuListener {
	
	ss05_Controller m_controller;
	public int m_x;
	public int m_y;
	/**
	 * Starts false by Java default, so the first qualifying close sends no fake press and only
	 * sets it to true; doNotGenerateFakeMouseEventThisTime clears it again.
	 */
	public boolean m_generate_fake_event;

	
	public ss05_SelectedObjectsCommandListener( ss05_Controller controller ) {
		m_controller =controller;
	}
	
	public void setLoc( int x, int y ) {
		this.m_x = x;
		this.m_y = y;
		DebugOutput.println( "setting Popup Listener loc to (" + m_x + ", " + m_y + ")" );
	}
	
	/**
	 * Trigger of a command.
	 */
	public void actionPerformed( ActionEvent ev ) {

		String str_cmd = ev.getActionCommand();

		// Runs before any matching, so even an unrecognised command removes the draw path while
		// leaving the action state unchanged.
		m_controller.removeAnyDrawPathFromCanvas();
		if ( str_cmd.equals( "Cut" ) ) {
			DebugOutput.println( "Cut command" );
			// Cut, Copy and Duplicate call the controller's selected-objects variants instead of
			// passing getSelectedObjects().
			m_controller.cutSelectedObjects();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		if ( str_cmd.equals( "Copy" ) ) {
			DebugOutput.println( "Copy command" );
			m_controller.copySelectedObjects();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Rotate/Scale Group" ) ) {
			// No PEN_UP reset follows either Rotate/Scale command, unlike the other commands.
			m_controller.initiateRotateScaleSelection( true );
			DebugOutput.println( "Rotate/Scale Group command" );
			return;
		}
		else if ( str_cmd.equals( "Rotate/Scale Individual" ) ) {
			m_controller.initiateRotateScaleSelection( false );
			DebugOutput.println( "Rotate/Scale Individual command" );
			return;
		}
		else if ( str_cmd.equals( "Duplicate" ) ) {
			DebugOutput.println( "Duplicate command" );
			m_controller.duplicateSelectedObjects();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			DebugOutput.println( "Duplicate command" );
			return;
		}
		else if ( str_cmd.equals( "Anchor" ) ) {
			DebugOutput.println( "Anchor popup" );
			m_controller.anchorObjects( m_controller.getSelectedObjects() );
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Edit Text" ) ) {
			DebugOutput.println( "Edit Text popup" );
			// Text edit state is set before editOrInsertText and is not replaced by PEN_UP
			// afterwards.
			m_controller.setActionState( ss05_Controller.sm_i_TEXT_EDIT_STATE );
			m_controller.editOrInsertText();
			return;
		}
		else if ( str_cmd.equals( "Merge" ) ) {
			DebugOutput.println( "Merge popup" );
			m_controller.mergeItems( m_controller.getSelectedObjects() );
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Group" ) ) {
			DebugOutput.println( "Group popup" );
			if ( m_controller.m_provisional_composite_object != null )
				DebugOutput.println( "C m_provisional_composite_object: " + m_controller.m_provisional_composite_object.toString() );
			else
				DebugOutput.println( "C m_provisional_composite_object is null" );
			// Same grouping steps as the editing popup: an AddCOOperation is registered only when
			// promotion succeeds, then a non-null provisional composite has its selection promoted
			// to its constituents with argument 1.
			if ( m_controller.promoteAnyProvisionalCompositeSelection() ) {
				AddCOOperation add_co_op = new AddCOOperation( m_controller.m_provisional_composite_object, m_controller );
				m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( add_co_op );
			}
			if ( m_controller.m_provisional_composite_object != null ) {
				m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents( 1 );
			}
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Ungroup" ) ) {
			DebugOutput.println( "Ungroup popup" );
			// Ungroups, records the RemoveCOOperation for undo, then clears the selection with an
			// empty DList and refreshes the selected-object views.
			m_controller.unGroupCompositeObject( m_controller.m_existing_composite_object );
			RemoveCOOperation remove_co_op = new RemoveCOOperation( m_controller.m_existing_composite_object, m_controller );
			m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( remove_co_op );
			m_controller.setSelectedObjects( new DList() );
			m_controller.refreshSelectedObjectsViewObjects(  );
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Bring To Front" ) ) {
			DebugOutput.println( "Bring To Front Order Popup" );
			m_controller.bringSelectedItemsToFront();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Send To Back" ) ) {
			DebugOutput.println( "Send To Back Order Popup" );
			m_controller.sendSelectedItemsToBack();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Beautify" ) ) {
			DebugOutput.println( "Beautify popop" );
			PPDRoot ppdroot;
			PenStroke pen_stroke;
			// Beautify here needs exactly one selected object, and it must be a PenStroke. With
			// zero, two or more objects, or a non-stroke, it logs and returns without swapping or
			// changing the action state. The selection is read from m_dl_selected_objects_list
			// directly.
			if ( m_controller.m_dl_selected_objects_list.size() != 1 ) {
					DebugOutput.println( "ss05_SelectedObjectsCommandListener Beautify command expects a single selected object but found " );
					Util.printRawList( m_controller.m_dl_selected_objects_list );
					return;
			}	// endif exactly one item is selected
			ppdroot = (PPDRoot ) m_controller.m_dl_selected_objects_list.at( 0 );
			if ( ! ( ppdroot instanceof PenStroke ) ) {
					DebugOutput.println( "ss05_SelectedObjectsCommandListener Beautify command expects a single PenStroke but found " + ppdroot.toString() );
					return;
			}	// endif item is a pen stroke
			pen_stroke = (PenStroke ) ppdroot;

			// Make sure the stroke has a graphic object ready to display its beautified counterpart.
			m_controller.verifyOrCreateGraphicObjectForSinglePenStroke( pen_stroke );
			// Same argument 2 as the editing popup's Beautify; Roughen below passes 1 and skips
			// the single-stroke check.
			m_controller.swapInFormalityCounterpartsForSelectedObjects( 2 );
			m_controller.refreshSelectedObjectsViewObjects();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}
		else if ( str_cmd.equals( "Roughen" ) ) {
			DebugOutput.println( "Roughen popup" );
			m_controller.swapInFormalityCounterpartsForSelectedObjects( 1 );
			m_controller.refreshSelectedObjectsViewObjects();
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			return;
		}

	}
	
	public void popupMenuWillBecomeVisible( PopupMenuEvent pme ) {
		DebugOutput.println( "command menu will become visible" );
	}

	public void popupMenuWillBecomeInvisible( PopupMenuEvent pme ) {
		Component component = (Component ) m_controller.m_interaction_pane.getInteractionWindow();
		// Scale the last recorded pointer position by the current zoom; m_x and m_y are left untouched.
		float zoom = m_controller.m_interaction_pane.m_panel_Display.getZoom();
		// Example: last position (40, 30) at zoom 2.0 gives (80, 60); any fraction is truncated by
		// the int cast.
		int mouse_x = (int ) ( m_controller.m_interaction_pane.m_last_x_position * zoom );
		int mouse_y = (int ) ( m_controller.m_interaction_pane.m_last_y_position * zoom );
		
		int fake_click_count = 0;
		DebugOutput.println( "commands menu will become invisible " + m_controller.getActionState() + " " + ss05_Controller.getActionStateName( m_controller.getActionState() ) );
		// Only a close in PEN_UP_COMMAND_MENU_STATE moves to PEN_UP_STATE; in that case the flag
		// is reset to true whether or not the fake press was sent.
		if ( m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE ) {
			m_controller.setActionState( ss05_Controller.sm_INKMODE_PEN_UP_STATE );
			if ( m_generate_fake_event ) {
				DebugOutput.println( "commands menu will become invisible so generating a fake event for mousePressed" );
				MouseEvent fake_mouse_event = new MouseEvent( component, 2, 3L, 0, mouse_x, mouse_y, fake_click_count, false );
				m_controller.m_dpml_ink_mode.mousePressed( fake_mouse_event );
			}
			m_generate_fake_event = true;
		}
	}
	public void popupMenuCanceled( PopupMenuEvent pme ) {
		DebugOutput.println( "command menu cancelled" );
	}
	public void doNotGenerateFakeMouseEventThisTime() {
		this.m_generate_fake_event = false;
	}
}
