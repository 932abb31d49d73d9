/*
 * Turns mouse presses, releases, enters and exits on the display panel into steps of the
 * controller's action-state machine for ink mode. Each press or release reads the controller's
 * current state and branches on it: zooming, placing and ending text, editing keystone polygon
 * vertices, rotating or scaling with handles, moving selected objects, drawing pen strokes, and
 * showing popup menus. A press usually moves the controller into a pen-down state and the matching
 * release moves it back to a pen-up or choice state. The press handler also records the offsets of
 * the selected objects from the press point; the exit handler uses them to export a single dragged
 * bitmap and put it back, or to remove a bitmap that arrived from outside. The constructor builds
 * four popup menus wired to listeners that share the controller and registers this object on the
 * controller. An inner Transferable pairs data flavors with data objects for drag and drop.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Component;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class ss05_DisplayPanelMouseListenerInkMode extends ChainedMouseListener implements IDisplayPanelMouseListener {
	
    /**
     * A debugging method that prints the bitmap object held by the
     * display panel's transfer handler.
     */
    @Override
    public void showDpmlStates() {
       // The cast assumes the panel's transfer handler is the controller's DNDTransferHandler;
       // with any other handler type this method throws ClassCastException.
       if (((ss05_Controller.DNDTransferHandler) m_dp.getTransferHandler()).m_tsbo == null) {
          DebugOutput.println("tsbo=null");
       } else {
          DebugOutput.println("tsbo=" +
             ((ss05_Controller.DNDTransferHandler) m_dp.getTransferHandler())
                          .m_tsbo.toString());
       }

    }
	
    protected static final float ms_f_PATHLENGTH = 5.0f;
	
	//back pointer to the controller
        public ss05_Controller m_controller;
        /**
         * Taken from the controller once, in the constructor; the handlers use it for popup
         * placement, zoom factor, focus, cursor and the transfer handler.
         */
        public DisplayPanel m_dp;
        /**
         * One offset per selected object, in selection order: object location minus press point.
         * Every press refills it, and mouseExited reads entry 0 to put a dragged bitmap back.
         */
        public ArrayList<Point> m_obj_rel_locs = null;
	
	/**
	 * When true, press and release print extra trace lines, including the selected-objects list on
	 * release.
	 */
	public boolean m_tell_state = false;

	public void setTellState(boolean val)
		{m_tell_state = val;}
	/**
	 * m_controller is set before the init methods run because each of them passes the controller
	 * to the listener it builds; the display panel is also taken from the controller before any
	 * popup can be shown on it.
	 */
	public ss05_DisplayPanelMouseListenerInkMode(ss05_Controller theController) {
            m_controller = theController;
            m_dp = theController.getDisplayPanel();
            initSelectPopupMenu();
            initDeletePopupMenu();
            initCommandPopupMenu();
            initBringupCommandMenuPopupMenu();
            // segue back to controller
            m_controller.m_dpml_ink_mode = this;
            // Starts empty; it gets its first contents on the first press.
            m_obj_rel_locs = new ArrayList<Point>();
        }


        /**
         * Returns the live list, so callers see later refills and clears made by this class.
         */
        @Override
        public ArrayList getImageLocsArray()      
	{return m_obj_rel_locs;}
	/**
	 * Empties the same list getImageLocsArray hands out.
	 */
	public void clearImageLocsArray()      
	{m_obj_rel_locs.clear();}
   public int m_select_popup_menu_width = 75;
   public JPopupMenu m_select_popup_menu;
   public ss05_SelectPopupListener m_select_popup_listener;
   public javax.swing.JMenuItem m_popup_Select_menuitem;
	/**
	 * One-item menu. A single listener object receives both the item's action and the menu's show
	 * and hide events; mouseReleased shows it when dealWithPenPath returns the select-choice
	 * state.
	 */
	public void initSelectPopupMenu() {
		m_select_popup_menu = new JPopupMenu();
		m_select_popup_listener = new ss05_SelectPopupListener(m_controller);
		m_popup_Select_menuitem = new JMenuItem("Select?");
		m_select_popup_menu.add(m_popup_Select_menuitem);
		m_popup_Select_menuitem.setToolTipText("Select enclosed objects?");
		m_popup_Select_menuitem.addActionListener(m_select_popup_listener);
		m_select_popup_menu.addPopupMenuListener(m_select_popup_listener);
	}
	public JPopupMenu m_delete_popup_menu;
	public ss05_DeletePopupListener m_delete_popup_listener;
	public javax.swing.JMenuItem m_popup_Delete_menuitem;
	/**
	 * Built like the select menu; mouseReleased shows it at the release point when dealWithPenPath
	 * returns the delete-choice state.
	 */
	public void initDeletePopupMenu() {
		m_delete_popup_menu = new JPopupMenu();
		m_delete_popup_listener = new ss05_DeletePopupListener(m_controller);
		m_popup_Delete_menuitem = new JMenuItem("Delete?");
		m_delete_popup_menu.add(m_popup_Delete_menuitem);
		m_popup_Delete_menuitem.setToolTipText("Delete selected objects?");
		m_popup_Delete_menuitem.addActionListener(m_delete_popup_listener);
		m_delete_popup_menu.addPopupMenuListener(m_delete_popup_listener);
	}
   public JPopupMenu m_bringup_command_menu_popup_menu;
   public ss05_BringupCommandMenuPopupListener m_bringup_command_menu_popup_listener;
   public javax.swing.JMenuItem m_bringup_command_menu_popup_menuitem;
	/**
	 * This menu is not shown anywhere in this class; mouseExited only hides it through the
	 * controller. Its listener has the same action and popup wiring as the select and delete
	 * menus.
	 */
	public void initBringupCommandMenuPopupMenu() {
		m_bringup_command_menu_popup_menu = new JPopupMenu();
		m_bringup_command_menu_popup_listener = new ss05_BringupCommandMenuPopupListener(m_controller);
		m_bringup_command_menu_popup_menuitem = new JMenuItem("Cmds?");
		m_bringup_command_menu_popup_menu.add(m_bringup_command_menu_popup_menuitem);
		m_bringup_command_menu_popup_menuitem.setToolTipText("Bring up a menu of commands \n" +
				"to operate on selected objects?");
		m_bringup_command_menu_popup_menuitem.addActionListener(m_bringup_command_menu_popup_listener);
   		m_bringup_command_menu_popup_menu.addPopupMenuListener(m_bringup_command_menu_popup_listener);   		
   		// The focus listener only logs focus changes and changes no state.
   		m_bringup_command_menu_popup_menu.addFocusListener(
		   new FocusAdapter() {
			  @Override
			  public void focusGained(FocusEvent fe) {
				  DebugOutput.println(" bringupCommandMenuPopupMenu received a focusGained event");
		 	  }
			  
			  @Override
			  public void focusLost(FocusEvent fe) {
				  DebugOutput.println(" bringupCommandMenuPopupMenu received a focusLost event");
			 }
		   }
 		);
	}
	public javax.swing.JPopupMenu m_command_popup_menu;
	public ss05_SelectedObjectsCommandListener m_selected_objects_command_listener;
	public javax.swing.JMenuItem m_popup_Cut_menuitem, m_popup_Copy_menuitem, m_popup_Duplicate_menuitem,
				m_popup_RotateScaleGroup_menuitem, m_popup_RotateScaleIndividual_menuitem, m_popup_Anchor_menuitem,
				m_popup_EditText_menuitem, m_popup_Merge_menuitem, m_popup_Group_menuitem, m_popup_Ungroup_menuitem;
	public javax.swing.JMenu m_order_submenu;
	public javax.swing.JMenuItem m_order_submenu_BringToFront_menuitem, m_order_submenu_SendToBack_menuitem;
	public javax.swing.JMenuItem m_popup_Beautify_menuitem, m_popup_Roughen_menuitem;
	/**
	 * Every item reports to one shared ss05_SelectedObjectsCommandListener, so that listener has
	 * to tell items apart itself. Cut, Copy, Duplicate, both Rotate/Scale items, Edit Text and
	 * Ungroup stay enabled. Anchor, Merge, Group, the Order submenu, Beautify and Roughen start
	 * disabled. mousePressed shows this menu on a right press while objects are selected.
	 */
	public void initCommandPopupMenu() {
		m_command_popup_menu = new JPopupMenu();
		m_selected_objects_command_listener = new ss05_SelectedObjectsCommandListener(m_controller);
		m_popup_Cut_menuitem = new JMenuItem("Cut"); m_command_popup_menu.add(m_popup_Cut_menuitem);
           m_popup_Cut_menuitem.setToolTipText("Remove selected image objects");
		m_popup_Copy_menuitem = new JMenuItem("Copy"); m_command_popup_menu.add(m_popup_Copy_menuitem);
           m_popup_Copy_menuitem.setToolTipText("Copy selected image objects onto clipboard");
		m_popup_Duplicate_menuitem = new JMenuItem("Duplicate"); m_command_popup_menu.add(m_popup_Duplicate_menuitem);
           m_popup_Duplicate_menuitem.setToolTipText("Duplicate selected image objects on the canvas");
		// Separators split the menu into groups: clipboard-style commands, rotate/scale, anchor,
		// text, structure and order, and stroke shaping.
		m_command_popup_menu.add(new JSeparator());		
		m_popup_RotateScaleIndividual_menuitem = new JMenuItem("Rotate/Scale Individual"); m_command_popup_menu.add(m_popup_RotateScaleIndividual_menuitem);
           m_popup_RotateScaleIndividual_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items individually");
		m_popup_RotateScaleGroup_menuitem = new JMenuItem("Rotate/Scale Group"); m_command_popup_menu.add(m_popup_RotateScaleGroup_menuitem);
           m_popup_RotateScaleGroup_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items as a group");

		m_command_popup_menu.add(new JSeparator());		
		m_popup_Anchor_menuitem = new JMenuItem("Anchor"); m_command_popup_menu.add(m_popup_Anchor_menuitem);
		m_popup_Anchor_menuitem.setToolTipText("Anchor the selected items.  Make selectable by clicking again using the Edit Menu 'Select Anchored' choice.");
		m_popup_Anchor_menuitem.setEnabled(false); 		
		m_command_popup_menu.add(new JSeparator());		
		m_popup_EditText_menuitem = new JMenuItem("Edit Text"); m_command_popup_menu.add(m_popup_EditText_menuitem);
		m_popup_EditText_menuitem.setToolTipText("Edit selected text object");
		m_popup_EditText_menuitem.setEnabled(true); 		

		m_command_popup_menu.add(new JSeparator());		
		m_popup_Merge_menuitem = new JMenuItem("Merge"); m_command_popup_menu.add(m_popup_Merge_menuitem);
		m_popup_Merge_menuitem.setToolTipText("Merge the selected items into a single object");
		m_popup_Merge_menuitem.setEnabled(false); 		
		m_popup_Group_menuitem = new JMenuItem("Group"); m_command_popup_menu.add(m_popup_Group_menuitem);
		m_popup_Group_menuitem.setToolTipText("Form a group of the selected items");
		m_popup_Group_menuitem.setEnabled(false); 		
		m_popup_Ungroup_menuitem = new JMenuItem("Ungroup"); m_command_popup_menu.add(m_popup_Ungroup_menuitem);
		// The submenu starts disabled, and a disabled Swing JMenu cannot be opened. Its two items,
		// although enabled, can only be reached after something enables the submenu.
		m_order_submenu = new JMenu("Order"); m_command_popup_menu.add(m_order_submenu);
		m_order_submenu.setEnabled(false);
		m_order_submenu.setToolTipText("Arrange depth order of selected items");
		m_order_submenu_BringToFront_menuitem = new JMenuItem("Bring To Front"); m_order_submenu.add(m_order_submenu_BringToFront_menuitem);
		m_order_submenu_BringToFront_menuitem.setToolTipText("Bring selected items to the Front");
		m_order_submenu_BringToFront_menuitem.addActionListener(m_selected_objects_command_listener);
		m_order_submenu_BringToFront_menuitem.setEnabled(true);		
		m_order_submenu_SendToBack_menuitem = new JMenuItem("Send To Back"); m_order_submenu.add(m_order_submenu_SendToBack_menuitem);
		m_order_submenu_SendToBack_menuitem.setToolTipText("Send selected items to the Back");
		m_order_submenu_SendToBack_menuitem.addActionListener(m_selected_objects_command_listener);
		m_order_submenu_SendToBack_menuitem.setEnabled(true);		
		m_command_popup_menu.add(new JSeparator()); 
		m_popup_Beautify_menuitem = new JMenuItem("Beautify"); m_command_popup_menu.add(m_popup_Beautify_menuitem);
		m_popup_Beautify_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Beautify_menuitem.setToolTipText("Beautify a single ink stroke");
		m_popup_Beautify_menuitem.setEnabled(false); 		
		m_popup_Roughen_menuitem = new JMenuItem("Roughen"); m_command_popup_menu.add(m_popup_Roughen_menuitem);
		m_popup_Roughen_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Roughen_menuitem.setToolTipText("Restore original ink stroke");
		m_popup_Roughen_menuitem.setEnabled(false); 		

		m_popup_Ungroup_menuitem.setToolTipText("Destroy the group formed by the selected items");
		m_popup_Group_menuitem.setEnabled(false);
		
		// The remaining items are wired here, after all of them exist. Together with the items
		// wired as they were created (Bring To Front, Send To Back, Beautify, Roughen), each menu
		// item is registered with the command listener exactly once.
		m_popup_Cut_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Copy_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Duplicate_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_RotateScaleIndividual_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_RotateScaleGroup_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Anchor_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_EditText_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Merge_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Group_menuitem.addActionListener(m_selected_objects_command_listener);
		m_popup_Ungroup_menuitem.addActionListener(m_selected_objects_command_listener);
		m_order_submenu.addActionListener(m_selected_objects_command_listener);
		// The command listener also receives the menu's visibility events, besides the item
		// actions.
		m_command_popup_menu.addPopupMenuListener(m_selected_objects_command_listener);
		
	}


   public boolean m_mouse_is_on_bringup_command_menu_popup_menu = false;	
        public static float PEN_DOWN_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3;	
	/**
	 * Records the press and then tests states in a fixed order where the first match wins:
	 * drag-zoom, tap-for-text, text edit, keystone polygon, right press with a selection, select
	 * choice (re-entered as pen-up), await rotate/scale, press on a selected object, delete
	 * choice, the pen-up states, and finally logging. The only branch that returns false is a
	 * pen-up press at y == 0.
	 */
	@Override
	public boolean mousePressed(MouseEvent e) {
            // Position and press position are stored before any branch runs, so every branch,
            // including the re-entered call, sees this press.
            m_controller.setLastX(e.getX());
            m_controller.setLastY(e.getY());
            m_controller.setLastPressX(e.getX());
            m_controller.setLastPressY(e.getY());
            // The old last-press time moves to the previous slot before the new time is written.
            // For example, presses at 1000 and then 1300 ms leave previous = 1000 and last = 1300.
            m_controller.m_time_of_previous_to_last_mouse_press =
                    m_controller.m_time_of_last_mouse_press;
            m_controller.m_time_of_last_mouse_press =
                    System.currentTimeMillis();

            // action_state is the state at entry; some later tests use this copy and others call
            // getActionState() again.
            int action_state = m_controller.getActionState();
			
            DebugOutput.println(" mousePressed in state : " + m_controller.getActionState() + " " + ss05_Controller.getActionStateName(m_controller.getActionState()) +
                    "(" + e.getX() + ", " + e.getY() + ")");
			 if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE) {
				DebugOutput.println("in state 101");
			}

            // remember where the selected objects sit relative to the press, for dragging out
            newSaveSelectedObjectsLocsForDragOut(e);	
            switch(action_state) {
		// The press anchors the zoom drag at the press point. The release then calls executeZoom
		// and restores the state saved in m_i_state_push.
		case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE:
                    m_controller.initiateDragForZoom(e.getX(), e.getY());
                    m_controller.setLastPressX(e.getX());
                    m_controller.setLastPressY(e.getY());
                    return true;
            }			 
			 // A tap places a text insertion at the pen position and switches to text edit; the
			 // virtual keyboard, if enabled, opens at the same point.
			 if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE) {
				 m_controller.initiateTextAtPenTapLoc(e.getX(), e.getY());
				 m_controller.setActionState(ss05_Controller.sm_i_TEXT_EDIT_STATE);
				 if (m_controller.m_b_use_virtual_keyboard) {
					m_controller.bringUpVirtualKeyboard(e.getX(), e.getY());
				 }
				 m_controller.setLastPressX(e.getX());
				 m_controller.setLastPressY(e.getY());
				 return true ;
			 } else if (m_controller.getActionState() == ss05_Controller.sm_i_TEXT_EDIT_STATE) {
				m_controller.textEntryCompleted(true /*active*/);
				m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE);
				m_controller.setLastPressX(e.getX());
				m_controller.setLastPressY(e.getY());
				return true;
			 } 
		
             // The press picks the polygon points near it and switches to vertex dragging; the
             // release returns to polygon editing, so every vertex move is one press/release
             // cycle.
             if (m_controller.getActionState() == ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE) {
                // select the point(s) to be moved             
                m_controller.selectPolygonPointsToEdit(e.getX(), e.getY());
                m_controller.setActionState(ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE);
                return true;
            } 			
		
            // A right press with a non-empty selection opens the command menu at the press point
            // in every state not already handled above, including await rotate/scale. The release
            // then moves to the pen-up command-menu state.
            if (m_controller.getSelectedObjects().size() > 0 && SwingUtilities.isRightMouseButton(e)) {
               m_controller.setActionState(ss05_Controller.sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE);
               m_command_popup_menu.show(m_dp, e.getX(), e.getY());
               if (m_tell_state) DebugOutput.println(" WW ");
               m_controller.setLastPressX(e.getX());			
               m_controller.setLastPressY(e.getY());
               return true;
            }
            if (action_state == ss05_Controller.sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE) {
               if (m_tell_state) DebugOutput.println(" XX ");
               m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
               // State 101 is turned into 100 and the press is run through this method again, so
               // it is handled as an ordinary pen-up press. The last press time is put back first,
               // so the re-entry records this press only once.
               m_controller.m_time_of_last_mouse_press =
                       m_controller.m_time_of_previous_to_last_mouse_press;
               // On re-entry the state is pen-up, so this branch cannot match again and the press
               // ends in the selected-object move branch or the pen-up draw branch. Example:
               // previous press at 500 ms and this one at 900 ms; after the restore, the re-entry
               // shifts 500 into previous and writes about 900 as last.
               return mousePressed(e);
            }
            if (action_state == ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE) {
               m_controller.initiateDragForZoom(e.getX(), e.getY());
               if (m_tell_state) DebugOutput.println(" YY ");
               return true;
            }
            // Handle lookup uses the controller's last image coordinates, not the raw event
            // coordinates, and searches only the rotate/scale drag-rectangle list.
            if (m_controller.getActionState() == ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE) {
                DebugOutput.println("S44");
               RotateScaleDragRectangle.RSDragRectangleElement handle_object_under_mouse;
               String print_strrr;
		handle_object_under_mouse = (RotateScaleDragRectangle.RSDragRectangleElement) m_controller.getRSDRHandleUnderLoc(m_controller.getLastImageX(),
				m_controller.getLastImageY(), m_controller.m_dl_rotate_scale_drag_rectangle_list);

                 if (handle_object_under_mouse == null) {
                    print_strrr = " null ";
                 } else {
                    print_strrr= handle_object_under_mouse.toString();
                 }
                 DebugOutput.println("handle_object_under_mouse: "
                      + print_strrr);                 
                 // Grabbing a handle stores it on the controller and wraps the selection in a
                 // provisional composite. The release in the perform state applies the
                 // rotate/scale and returns to await.
                 if (handle_object_under_mouse != null) {  
                      // the user has selected a handle to move;
                      // store it in the controller
                    m_controller.m_rotate_scale_handle =
                       handle_object_under_mouse;
                    m_controller.createProvisionalCompositeObjectForSelection();
                    m_controller.setActionState(ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE);
                    return true;
                } else {
                    // clicking off a handle causes handles to be erased
                    m_controller.clearRotateScaleHandlesFromDisplay(m_controller.m_dl_rotate_scale_drag_rectangle_list);
                }
                // By this point any press that missed a handle has erased the handles. A press on
                // a selected object starts a move drag and resets the ink-mode motion listener's
                // drag flag for this press.
                if (m_controller.mousePressOnSelectedObject(m_controller.getLastImageX(),
                    m_controller.getLastImageY())) {
                        // single-click on selected object in RotateScale mode
                    m_controller.initiateDrag(e.getX(), e.getY(),
                                       false /*start of drag*/);
                    // if this is a drag, move it else, make it into the selected object
                    m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE);
                    m_controller.m_customizer.m_mouse_motion_listener_ink_mode.resetCertainThisIsADragToFalse();
                    return true;
                } else {
                        // single-click on empty space in RotateScale mode deselects
                        // previously selected items
                    m_controller.deselectAll();
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.m_interaction_pane.getDisplayObjects();
                    m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE);
                    m_controller.initiateDrag(e.getX(), e.getY(),
                            true /*start of drawing*/);


					return true;
                }
            }   
			// Outside rotate/scale mode, a press on any selected object starts moving the
			// selection. The release then passes the move to dealWithPenPath and returns to
			// pen-up.
			if (m_controller.mousePressOnSelectedObject(m_controller.getLastImageX(),
					m_controller.getLastImageY())) {
				if (m_tell_state)
					DebugOutput
					.println("ZZ mouse press on selected object");
				m_controller.initiateDrag(e.getX(), e.getY(), false /* start of dragging a selected object */);
				m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE);
                m_controller.m_customizer.m_mouse_motion_listener_ink_mode.resetCertainThisIsADragToFalse();
				return true;
			} else if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE) {
			    if (m_tell_state) DebugOutput.println(" AA ");
			    // Pressing off the selection while the delete choice is pending drops the
			    // selection, updates the toolbar for the empty selection, and starts a new stroke
			    // at the press point.
			    m_controller.clearSelectedObjectsList();
                m_controller.refreshSelectedObjectsViewObjects();
                m_controller.setToolbarPropertiesForSelectedItems();
                m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE);
                m_controller.initiateDrag(e.getX(), e.getY(), true /* start of drawing */);
                
                return true;
			} else if (action_state == ss05_Controller.sm_INKMODE_PEN_UP_STATE ||
					action_state == ss05_Controller.sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE ||
					action_state == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE ||
					action_state == ss05_Controller.sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE) {
                if (m_tell_state) DebugOutput.println("BB going into ss05_Controller." +
						ss05_Controller.getActionStateName(107));
				// A press on the top row, y == 0, returns false and leaves the state unchanged, so
				// no stroke starts: (40, 0) is ignored, while (40, 1) enters draw-path state and
				// starts a stroke there.
				if (e.getY() == 0) {
                    return false;
                } else {
					m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE);
					m_controller.initiateDrag(e.getX(), e.getY(), true /* start of drawing */ );
					return true;
				}
			} else {
		            // Any other state is only logged; the method still returns true and leaves the
		            // state as it was.
		            DebugOutput.println(" problem: mousePressed when controller is in state : " + m_controller.getActionState() + " which is not any Controller pen up state ");
			}	
			return true;
	}

	/**
	 * The release time is recorded before dispatch. The switch uses the state read at entry, and
	 * every path ends by scheduling a thumbnail update and returning true.
	 */
	@Override
	public boolean mouseReleased(MouseEvent e) {
		int action_state = m_controller.getActionState();
                m_controller.m_time_of_last_mouse_release = System.currentTimeMillis();		
                if (m_tell_state) {
			DebugOutput.println(" mouseReleased in state " 
                           + action_state
                           + " selected objects: ");
                   Util.printRawList(m_controller.getSelectedObjects());
                }		
		switch(action_state) {
			case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE: {
				m_controller.executeZoom();
                m_controller.getCustomizer().m_button_zoom.setBackground(com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Customizer.m_menu_bg_color);
                // The zoom button's highlight is reset to the menu colour, and the state in
                // m_i_state_push is restored, so the state before zoom resumes.
                m_controller.setActionState( m_controller.m_i_state_push);
				break;
			}
			// The state stays text edit, so the next press is the one that completes the entry.
			case ss05_Controller.sm_i_TEXT_EDIT_STATE: {
				break;
			}
			case ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE: {
                // The rotate/scale is applied only when the release point differs from the
                // controller's last x/y. For example, press on a handle at (100, 80) and release
                // at (100, 80) does nothing, yet the state still returns to await.
                if (e.getX() != m_controller.getLastX() || e.getY() != m_controller.getLastY()) {
                	// Collects operations to be executed together with the rotate/scale: an
                	// add-composite operation when auto-group mode promotes the provisional
                	// composite, restructuring operations in auto-ungroup mode, and the
                	// controller's latest split operations.
                	DList associated_co_ops = new DList();
                	m_controller.resizeAnyProvisionalCompositeSelection();
                	if (m_controller.m_b_basic_auto_group_mode) {
                		if (m_controller.promoteAnyProvisionalCompositeSelection()) {
                			AddCOOperation add_co_op = new AddCOOperation(m_controller.m_provisional_composite_object,m_controller);
                			associated_co_ops.add(add_co_op);
                		}
						// Even when promotion returns false, an existing provisional composite has
						// its selection moved one level down to its constituents.
						if (m_controller.m_provisional_composite_object != null) {
							m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1 /* level to promote */);
						}
                	}
                	if (m_controller.m_b_basic_auto_ungroup_mode) {
                        DList operation_list = m_controller.restructureCompositeObjectsForMovedRCOs(m_controller.getSelectedObjects(), false,
                    		false);
                        associated_co_ops = Util.nappend(operation_list,associated_co_ops);
					}
					associated_co_ops = Util.nappend(associated_co_ops, m_controller.getLatestSplitOperations());
					m_controller.executeRotateScaleSelections(associated_co_ops);
                }
		m_controller.setActionState(ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE);
				break;
			}
			// Ending a vertex drag returns to polygon editing, so the next press picks points
			// again.
			case ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE: {
                m_controller.setActionState(ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE);
			    break;
			}
			// A press in pen-up normally leaves that state. A release here follows, for example,
			// the ignored y == 0 press, which only logs.
			case ss05_Controller.sm_INKMODE_PEN_UP_STATE: {
			    DebugOutput.println(" Problem: mouse released in sm_INKMODE_PEN_UP_STATE 100");
				break;
			}
			// The command menu stays on screen; the pen-up command-menu state is what lets
			// mouseExited hide it later.
			case ss05_Controller.sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE: {
                m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE);
                DebugOutput.println(" setActionState(ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE ");
                break;
          }
			// dealWithPenPath analyses the finished stroke and returns the next state; only the
			// select-choice and delete-choice results open a popup here.
			case ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE: {
				int next_state = m_controller.dealWithPenPath(ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE);
                // The select-choice location is in image coordinates and is multiplied by the
                // panel zoom to place the popup. For example, (50, 20) at zoom 2.0 shows the popup
                // at (100, 40).
                if (next_state == ss05_Controller.sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE)
					m_select_popup_menu.show(m_controller.getDisplayPanel(), (int) (m_controller.m_loc_for_select_choice_button.getXf() * m_dp.getZoom()), (int) (m_controller.m_loc_for_select_choice_button.getYf() * m_dp.getZoom()));
                else if (next_state == ss05_Controller.sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE)
					m_delete_popup_menu.show(m_controller.getDisplayPanel(), e.getX(), e.getY());
				if (m_tell_state) DebugOutput.println("DPMLIM MouseReleased sm_INKMMODE_PEN_DRAW_PATH_STATE setting next state " + next_state);
                m_controller.setActionState(next_state);
				break;
			}
			// The return value of dealWithPenPath is ignored here; a finished move always goes
			// back to pen-up.
			case ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE: {
                m_controller.dealWithPenPath(ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE);
                m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
                break;
			}
			// Completes the press/release pair that ended text entry.
			case ss05_Controller.sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE: {
                m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
                break;
			}
			// Unlisted states are logged and their state is kept.
			default: {
				DebugOutput.println(" Problem: mouse released in unrecognized state " + action_state);
			}
		}	
		// Runs after every branch, including unrecognised states.
		m_controller.scheduleThumbnailUpdate();
		return true;
	}
	
    /**
     * Entering takes keyboard focus for the panel and saves the current cursor before replacing
     * it, so mouseExited can restore it. The text cursor appears only in tap-for-text state.
     * Returns false.
     */
    @Override
    public boolean mouseEntered(MouseEvent e) {
                m_dp.requestFocus();
                m_dp.saveCurrentDisplayPanelCursor();
                if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE) {
        		m_dp.setDisplayPanelCursor(m_dp.m_text_cursor);
		} else {
			m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
		}
		m_controller.m_interaction_pane.repaint();
	        return false;
	}

    /**
     * Hides a visible command popup when the pointer really leaves the panel, using the helper on
     * macOS and viewport bounds elsewhere, and exports a single dragged bitmap in move state.
     * Every path resets the shift, alt and ctrl flags, restores the saved cursor and returns
     * false.
     */
    @Override
    public boolean mouseExited(MouseEvent e) {
        // Read once at entry; only the move-selections branch uses it.
        DList selected_objects = m_controller.getSelectedObjects();
		Component vp = m_dp.getParent();
		// On macOS the popup is hidden only when macLossageDetermineIfMouseHasExitedWindow returns
		// true; the state tests match those of the non-macOS branches below.
		if (System.getProperty("os.name").startsWith("Mac") && m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_STATE) {
			if (macLossageDetermineIfMouseHasExitedWindow(e)) {
				if (m_bringup_command_menu_popup_menu.isVisible()) {
					DebugOutput.println("dpmlim causing popup unShow 1: "
					+ " ev: (" + e.getX() + ", " + e.getY() + ")" + 
					" dp width: " + vp.getWidth() + " height: " + vp.getHeight());
					// The listener's flag is set before the controller hides the popup, so it is
					// already in place during the hide.
					m_bringup_command_menu_popup_listener.doNotGenerateFakeMouseEventThisTime();
					m_controller.unShowBringUpCommandsPopupMenu();
				}
			}
			// Both bitmap references on the transfer handler are cleared, so a drag-out needs a
			// new press to set the dragged bitmap again.
			m_controller.setTransferHandler_SSISBitmapObjectDragged(null);
			m_controller.setTransferHandler_FromOutsideBitmapObject(null);
			m_controller.setShiftKeyDown(false); m_controller.setAltKeyDown(false);m_controller.setCtrlKeyDown(false);
			m_dp.restoreSavedDisplayPanelCursor();
			return false;
		} else if (System.getProperty("os.name").startsWith("Mac") && m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE) {
			// Same as the pen-up branch above, but for the command menu and its listener.
			if (macLossageDetermineIfMouseHasExitedWindow(e)) {
				if (m_command_popup_menu.isVisible()) {
					m_selected_objects_command_listener.doNotGenerateFakeMouseEventThisTime();
					DebugOutput.println("dpmlim causing popup unShow 2");
					m_controller.unShowCommandPopupMenu();
				}	
			} 
			m_controller.setTransferHandler_SSISBitmapObjectDragged(null);
			m_controller.setTransferHandler_FromOutsideBitmapObject(null);
			m_controller.setShiftKeyDown(false); m_controller.setAltKeyDown(false);m_controller.setCtrlKeyDown(false);
			m_dp.restoreSavedDisplayPanelCursor();
			return false;
		} else if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_STATE) {	 	
			// hide the popup once the mouse has left the viewport
			if (e.getX() < 0 || e.getY() < 0 || e.getX() >= vp.getWidth() || e.getY() >= vp.getHeight()) {
				if (m_bringup_command_menu_popup_menu.isVisible()) {
					DebugOutput.println("dpmlim causing popup unShow 1: "
					+ " ev: (" + e.getX() + ", " + e.getY() + ")" + 
					" dp width: " + vp.getWidth() + " height: " + vp.getHeight());
					m_bringup_command_menu_popup_listener.doNotGenerateFakeMouseEventThisTime();
					m_controller.unShowBringUpCommandsPopupMenu();
				}
			}
			// These non-macOS branches test the exit point against the viewport's size. Unlike the
			// macOS branches, they fall through to the shared modifier and cursor reset at the
			// end.
			m_controller.setTransferHandler_SSISBitmapObjectDragged(null);
			m_controller.setTransferHandler_FromOutsideBitmapObject(null);
		} else if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE) {	 	
			// The exit point is compared with the viewport size: with an 800x600 viewport, an exit
			// at (800, 300) hides the menu, while (799, 300) leaves it shown.
			if (e.getX() < 0 || e.getY() < 0 || e.getX() >= vp.getWidth() || e.getY() >= vp.getHeight()) {
				if (m_command_popup_menu.isVisible()) {
					m_selected_objects_command_listener.doNotGenerateFakeMouseEventThisTime();
					DebugOutput.println("dpmlim causing popup unShow 2");
					m_controller.unShowCommandPopupMenu();
				}	
			} 
			m_controller.setTransferHandler_SSISBitmapObjectDragged(null);
			m_controller.setTransferHandler_FromOutsideBitmapObject(null);
			
		} else if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE) {
			// a selected object is being dragged out of the display panel
			m_controller.getSelectedObjects();
			// Drag-out is done only for a single selection. With any other count both
			// transfer-handler references are cleared and nothing is exported.
			if (selected_objects.size() == 1) {
				// A single selected object that is not a BitmapObject is neither exported nor
				// moved here.
				if (selected_objects.at(0) instanceof BitmapObject) {
					ss05_Controller.DNDTransferHandler trh = (ss05_Controller.DNDTransferHandler)
					m_dp.getTransferHandler();
					System.out.println("about to export image as drag");
					JComponent c = (JComponent) e.getSource();
					// Action 1 is TransferHandler.COPY, so the export is offered to drop targets
					// as a copy.
					trh.exportAsDrag(c, e, 1);
					if (m_controller.getTransferHandler_FromOutsideBitmapObject() != null) {
						// a bitmap that came in from outside leaves again: take it off the canvas
						BitmapObject from_outside_bitmap_object = m_controller.getTransferHandler_FromOutsideBitmapObject();
						// The bitmap is taken out of the primary objects and the display list, the
						// selection is cleared, the reference is dropped, and the buffer is marked
						// dirty before the repaint, so it disappears from the canvas.
						m_controller.removePrimaryObject(from_outside_bitmap_object);
						m_controller.deselectAll();
						m_controller.refreshSelectedObjectsViewObjects();
						DList disp_list = m_controller.m_interaction_pane.getDisplayObjects();
						disp_list.remove(from_outside_bitmap_object);
						m_controller.setTransferHandler_FromOutsideBitmapObject(null);
						m_controller.m_current_window_buffer.setDirty(true);
						m_controller.m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					} else if (m_controller.getTransferHandler_SSISBitmapObjectDragged() != null) {
						// put the dragged bitmap back where it was when the mouse was pressed
						BitmapObject bo = (BitmapObject) selected_objects.at(0);
						// The restored location is the press point plus the offset saved at press
						// time. For example, press at (200, 150) with offset (-30, -10) gives
						// (170, 140), where the bitmap sat when pressed.
						int last_mouse_press_x = m_controller.getLastPressX();
						int last_mouse_press_y = m_controller.getLastPressY();
						Point obj_rel_loc = m_obj_rel_locs.get(0);
						float restored_x = last_mouse_press_x + obj_rel_loc.getXf();
						float restored_y = last_mouse_press_y + obj_rel_loc.getYf();
						DebugOutput.print("restoringA " + bo.toString()
								+ "last_mouse_press: {" + last_mouse_press_x + ", "
								+ last_mouse_press_y + ") rel_loc: {" + obj_rel_loc.getXf()
								+ ", " + obj_rel_loc.getYf() + ")  to {" + restored_x
								+ ", " + restored_y + ")");
						bo.setLocation(restored_x, restored_y);
						m_controller.m_trigger = true;
						DebugOutput.println(" (" + bo.getXLoc() + ", " + bo.getYLoc() + ")");
						m_dp.repaint();
					}
				}
			} else {
                DebugOutput.println("can only drag out a single object for now");
                m_controller.setTransferHandler_SSISBitmapObjectDragged(null);
                m_controller.setTransferHandler_FromOutsideBitmapObject(null);
			}
			
		}
                m_controller.setShiftKeyDown(false);
                m_controller.setAltKeyDown(false);
                m_controller.setCtrlKeyDown(false);
                m_dp.restoreSavedDisplayPanelCursor();
                return false;    
    }
        
       /**
        * Looks three parents above the display panel. It returns true when that component reports
        * a mouse position, meaning the pointer is over it, or when the event y exceeds its height
        * plus 23. It returns false only when the pointer is off it and y is within that band.
        * Example: height 700 gives false for y = 710 and true for y = 730.
        */
       public boolean macLossageDetermineIfMouseHasExitedWindow(MouseEvent ev) {
		Component third_level_parent = 
				m_dp.getParent().getParent().getParent();
		
		java.awt.Point third_level_parent_mouse_position  = 
		third_level_parent.getMousePosition();
		int third_level_parent_height = third_level_parent.getHeight();
		// 23 pixels of tolerance below the ancestor's height.
		int third_level_parent_height_plus_tol = third_level_parent.getHeight() + 23;
		DebugOutput.println("calling macLossageDetermineIfMouseHasExitedWindow("
				+ ev.toString() + ") to determine whether the mouse has really left the window");
		DebugOutput.println("third_level_parent: " + third_level_parent);
	 	if (third_level_parent != null) {
			DebugOutput.println("third_level_parent height: " + third_level_parent_height);
			DebugOutput.println("third_level_parent height_plus_tol: " + third_level_parent_height_plus_tol);
		}
		// Component.getMousePosition returns null when the pointer is not over the component, so a
		// non-null value means the pointer is still inside it.
		if (third_level_parent_mouse_position != null) {
			// you are still inside the window if this is not null.
				DebugOutput.println("returning true");
				return true;
		} 
		if (ev.getY() <= third_level_parent_height_plus_tol) {
			// aim in tolerance region outside the window
			DebugOutput.println("returning false");
				return false;
		} else {
			// aim outside the whole window plus tolerance region
			DebugOutput.println("returning true");
			return true;
		}

	}
	
	/**
	 * Index i of the flavor vector pairs with index i of the data vector. Lookups scan in
	 * insertion order, so for a flavor added twice the first pairing wins. The no-argument
	 * constructor supports no flavor until addFlavor is called.
	 */
	public class DnDTransferable implements Transferable {
    	
    	private java.util.Vector<DataFlavor> m_dataFlavors;
    	private java.util.Vector<Object> m_data;
    	
        /**
         * Field initialisers run before the constructor bodies, so the single-value constructors
         * can already use these flavors.
         */
        DataFlavor imgFlavor = DataFlavor.imageFlavor;
	DataFlavor txtFlavor = DataFlavor.stringFlavor;
        
        public DnDTransferable() {
            m_dataFlavors = new java.util.Vector<DataFlavor>();
            m_data = new java.util.Vector<Object>();
        }
        
        public DnDTransferable(Image theImage) {
            m_dataFlavors = new java.util.Vector<DataFlavor>();
            m_dataFlavors.addElement(imgFlavor);
            m_data = new java.util.Vector<Object>();
            m_data.addElement(theImage);
        }
        public DnDTransferable(String theString) {
            m_dataFlavors = new java.util.Vector<DataFlavor>();
            m_dataFlavors.addElement(txtFlavor);
            m_data = new java.util.Vector<Object>();
            m_data.addElement(theString);
        }
        
        /**
         * Appends to both vectors together, which keeps their indices aligned.
         */
        public void addFlavor(DataFlavor flavor, Object obj) {
        	m_dataFlavors.add(flavor);
        	m_data.add(obj);
        }
        
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {
            int i_numFlavors = m_dataFlavors.size();
            for(int i = 0; i < i_numFlavors; i++) {
                if(m_dataFlavors.elementAt(i).equals(flavor)) {
                    return m_data.elementAt(i);
                }
            }
            throw new UnsupportedFlavorException(flavor);
        }
        
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            int i_numFlavors = m_dataFlavors.size();
            DataFlavor[] dataFlavors = new DataFlavor[i_numFlavors];
            for(int i = 0; i < i_numFlavors; i++) {
                dataFlavors[i] = m_dataFlavors.elementAt(i);
            }
            return dataFlavors;
        }
        
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            int i_numFlavors = m_dataFlavors.size();
            for(int i = 0; i < i_numFlavors; i++) {
                if(m_dataFlavors.elementAt(i).equals(flavor)) {
                    return true;
                }
            }
            return false;
        }
    }
	
   /**
    * Rebuilds the offset list from the current selection and sets the controller's dragged-bitmap
    * reference to the single selected bitmap, if there is one.
    */
   public void newSaveSelectedObjectsLocsForDragOut(MouseEvent ev) {
        DList selected_objects =
           m_controller.getSelectedObjects();
        RufConcreteObject selected_object = null;
	 // A reference is kept only for a single selection; with zero or several selected objects it
	 // stays null.
	 if (selected_objects.size() == 1) {
	    selected_object = (RufConcreteObject) selected_objects.at(0);
         }
        java.awt.Point mousePt = ev.getPoint();
        // store the positions of the selected objects relative to the mouse
        // in m_obj_rel_locs
        m_obj_rel_locs.clear();
        if (m_obj_rel_locs.isEmpty()) {
            for (int so = 0; so < selected_objects.size(); so++) {
                Object o = selected_objects.at(so);
                // Every selected entry must be a RufConcreteObject; any other type makes this cast
                // throw ClassCastException.
                RufConcreteObject rco = (RufConcreteObject) o;
                Point pt = rco.getLoc();
                float img_ptX = pt.getXf();
                float img_ptY = pt.getYf();              
                
                // Offsets are the object location minus the press point, read from the event.
                float delta_X = img_ptX - (float) mousePt.getX();
                float delta_Y = img_ptY - (float) mousePt.getY();

                // The int cast truncates toward zero: location (170.6, 140.2) with a press at
                // (200, 150) gives (-29.4, -9.8), stored as (-29, -9).
                Point new_pt = new Point((int) delta_X, (int) delta_Y);

                m_obj_rel_locs.add(new_pt);
            }
        }
	// instanceof is false for null, so with no selection or several selected objects the
	// dragged-bitmap reference is cleared.
	if (selected_object instanceof BitmapObject)
             m_controller.setTransferHandler_SSISBitmapObjectDragged((BitmapObject) selected_object);
        else
             m_controller.setTransferHandler_SSISBitmapObjectDragged(null);


   }   
	
}
