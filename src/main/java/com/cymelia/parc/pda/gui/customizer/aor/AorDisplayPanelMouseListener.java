/*
 * Turns mouse button events on the AOR display panel into changes of the AorController's action
 * mode, covering single and shift selection, repeated-press cycling, drag-path and polygon
 * selection, moving, rotate/scale handles, drawing, drag zoom and a right-button popup menu. Each
 * handler switches on the controller's current mode, reads and writes the controller's last press,
 * click and pointer positions, and sets the next mode. A press usually picks a mode and sometimes
 * a pending release mode, and the matching release completes the gesture. The cycle state, the
 * release mode and the left-click flag are the state this class carries from one event to the
 * next. The popup menu is built once in the constructor, and the press that opens it rewrites its
 * label and the enablement of its items.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.matching2.aor.ModelDef;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Keeps no selection of its own: the selected objects, positions and action mode all live in the
 * controller, and this class only decides which controller calls to make and which mode comes
 * next.
 */
public class AorDisplayPanelMouseListener extends ChainedMouseListener
{
    private DisplayPanel m_dp;
    /**
     * Set once in the constructor and used by every handler. The constructor also hands this
     * listener back to the controller as m_dpml.
     */
    public AorController m_controller;


  //////////////////////////////////////////////////////////////
  // cycle auxiliary, to determine add/remove sequence state
  //////////////////////////////////////////////////////////////
    public static final int sm_i_NEITHER_CYCLE_STATE = 0;
    public static final int sm_i_CYCLE_ADD_STATE = 1;
    public static final int sm_i_CYCLE_REMOVE_STATE = 2;
    /**
     * Written only by a shift press that is not a repeat: S4 stores the add state and S6 the
     * remove state. A later repeated shift press (S5 or S7) reads it to pick the release mode. It
     * is reset to neither by any release away from its press and when a drag path or polygon
     * selection ends with nothing selected.
     */
    public int m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;

    public static final int sm_i_NINGUNA_RELEASE_MODE = 0;
    public static final int sm_i_CYCLE_SELECTION_RELEASE_MODE = 1;
    public static final int sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE = 2;
    public static final int sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE = 3;
    /**
     * Set during mousePressed and acted on by the next mouseReleased only if that release falls
     * within the same-place threshold of the press. Each release branch that acts on it sets it
     * back to the none value, and a release away from the press clears it at once.
     */
    public int m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;

    /**
     * Set by mouseClicked and read only by the polygon-selection branch of mouseReleased, where it
     * has to be true for a release to close the polygon. A release away from its press resets it
     * to false.
     */
    public boolean b_mouse_left_clicked = false;
    /**
     * Holds the thread priority returned by Util.maxOutThisThreadPriority, so that the finally
     * blocks in mouseReleased can restore it after a selection computation.
     */
    int i_currentPriority;

    /**
     * Snapshot of the controller's shift flag, rewritten at the start of every mousePressed
     * whatever the mode.
     */
    public boolean m_b_shift_key_down_on_last_mouse_press = false;


    /**
     * Static, so one call to setShowStateLogic turns the state-trace output on or off for every
     * instance. The unexpected-event messages and the uncaught-press dump are printed whatever
     * this flag holds.
     */
    public static boolean mb_show_state_logic = false;
    public static void setShowStateLogic( boolean val ) { mb_show_state_logic = val; }



    /** Constructor.
      * Keeps the controller and its display panel, builds the
      * popup menu and registers itself with the controller.
      */
    public AorDisplayPanelMouseListener( AorController controller )
    {
        super();
        // The controller has to be stored before initPopupWindow runs, because that method passes
        // m_controller to the AorPopupListener it creates.
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        // Builds the popup menu once. From then on, the popup-opening branches of mousePressed
        // only change the label text and which items are enabled.
        initPopupWindow();
        // Lets the controller reach this listener, for example to read the release mode or the
        // popup items.
        controller.m_dpml = this;
    }


  //////////////////////////////////////////////////////
  // popup window creation
  //////////////////////////////////////////////////////
    public JPopupMenu m_popup_menu;
    public AorPopupListener  m_popup_listener;
    public JTextField m_popup_Label_menuitem;
    public JMenuItem m_popup_Cut_menuitem;
    public JMenuItem m_popup_Duplicate_menuitem;
    public JMenuItem m_popup_RotateScale_menuitem;
    public JMenuItem m_popup_MapSlotsOntoData_menuitem;
    public JMenuItem m_popup_WithdrawSlotsMappings_menuitem;
    public JMenuItem m_popup_SpawnNewRCO_menuitem;
    public JMenuItem m_popup_ExpungeSupportedRCO_menuitem;
    public JMenuItem m_popup_ReinitializeMJsPoses_menuitem;
    /**
     * Builds the menu in this order: a label field, a separator, Cut, Duplicate and Rotate/Scale,
     * another separator, then the five ModelDef and RCO items. Every item reports to the one
     * shared AorPopupListener. Cut and Duplicate start enabled and are never disabled in this
     * class. The other six items are switched on or off by mousePressed each time the menu opens.
     */
    public void initPopupWindow()
    {
        m_popup_menu = new JPopupMenu();
        m_popup_listener = new AorPopupListener( m_controller );

        // A text field used as the menu's heading and given the popup's background colour.
        // mousePressed sets its text to " nothing " or to the pressed object's toString before the
        // menu is shown.
        m_popup_Label_menuitem = new JTextField();
        m_popup_Label_menuitem.setBackground( m_popup_menu.getBackground() );
        m_popup_menu.add( m_popup_Label_menuitem );

        m_popup_menu.add( new JSeparator(  ) );

        m_popup_Cut_menuitem = new JMenuItem( "Cut" );
        m_popup_menu.add( m_popup_Cut_menuitem );
        m_popup_Cut_menuitem.setToolTipText( "Cut the selected items" );
        m_popup_Cut_menuitem.setEnabled( true );
        m_popup_Cut_menuitem.addActionListener( m_popup_listener );

        m_popup_Duplicate_menuitem = new JMenuItem( "Duplicate" );
        m_popup_menu.add( m_popup_Duplicate_menuitem );
        m_popup_Duplicate_menuitem.setToolTipText( "Duplicate the selected items" );
        m_popup_Duplicate_menuitem.setEnabled( true );
        m_popup_Duplicate_menuitem.addActionListener( m_popup_listener );

        m_popup_RotateScale_menuitem = new JMenuItem( "Rotate/Scale" );
        m_popup_menu.add( m_popup_RotateScale_menuitem );
        m_popup_RotateScale_menuitem.setToolTipText( "Rotate/Scale/Stretch the selected items" );
        m_popup_RotateScale_menuitem.addActionListener( m_popup_listener );


        m_popup_menu.add( new JSeparator(  ) );

        // These five items start disabled. mousePressed enables them only after a right press on a
        // single selected ModelDef, where the state of that ModelDef decides which of the pairs is
        // on.
        m_popup_MapSlotsOntoData_menuitem = new JMenuItem( "MapSlotsOntoData" );
        m_popup_menu.add( m_popup_MapSlotsOntoData_menuitem );
        m_popup_MapSlotsOntoData_menuitem.setToolTipText( "Map ModelDef Slots onto RCOs" );
        m_popup_MapSlotsOntoData_menuitem.setEnabled( false );
        m_popup_MapSlotsOntoData_menuitem.addActionListener( m_popup_listener );

        m_popup_WithdrawSlotsMappings_menuitem = new JMenuItem( "WithdrawSlotsMappings" );
        m_popup_menu.add( m_popup_WithdrawSlotsMappings_menuitem );
        m_popup_WithdrawSlotsMappings_menuitem.setToolTipText( "Withdraw ModelDef Slots mappings onto RCOs" );
        m_popup_WithdrawSlotsMappings_menuitem.setEnabled( false );
        m_popup_WithdrawSlotsMappings_menuitem.addActionListener( m_popup_listener );


        m_popup_SpawnNewRCO_menuitem = new JMenuItem( "SpawnNewRCO" );
        m_popup_menu.add( m_popup_SpawnNewRCO_menuitem );
        m_popup_SpawnNewRCO_menuitem.setToolTipText( "Create a new RufConcreteObject based on this ModelSlot" );
        m_popup_SpawnNewRCO_menuitem.setEnabled( false );
        m_popup_SpawnNewRCO_menuitem.addActionListener( m_popup_listener );

        m_popup_ExpungeSupportedRCO_menuitem = new JMenuItem( "ExpungeSupportedRCO" );
        m_popup_menu.add( m_popup_ExpungeSupportedRCO_menuitem );
        m_popup_ExpungeSupportedRCO_menuitem.setToolTipText( "Expunge the RufConcreteObject based on this ModelSlot" );
        m_popup_ExpungeSupportedRCO_menuitem.setEnabled( false );
        m_popup_ExpungeSupportedRCO_menuitem.addActionListener( m_popup_listener );

        m_popup_ReinitializeMJsPoses_menuitem = new JMenuItem( "Reinitialize MJs Poses" );
        m_popup_menu.add( m_popup_ReinitializeMJsPoses_menuitem );
        m_popup_ReinitializeMJsPoses_menuitem.setToolTipText( "Adjust Model Junctions' poses according to ModelCurvilinearObjects" );
        m_popup_ReinitializeMJsPoses_menuitem.setEnabled( false );
        m_popup_ReinitializeMJsPoses_menuitem.addActionListener( m_popup_listener );

    }

  ///////////////////////////////////////////////////////////////////////////
  // MouseListener
  ///////////////////////////////////////////////////////////////////////////
    /*
     *  Records which button was clicked and where, in the idle modes
     */
    public boolean mouseClicked(MouseEvent ev)
    {
        s.last_event = ev;      // DEBUG
        // Divides by the zoom to turn panel pixels into image pixels, with the cast truncating
        // toward zero. For example, x = 301 at zoom 1.5 gives 200.
        int i_x = (int) (ev.getX() / m_dp.getZoom());
        int i_y = (int) (ev.getY() / m_dp.getZoom());
        boolean b_handled = false;
        switch(m_controller.getActionMode())
        {
            // Clicks are recorded only in modes 0, 2 and 7. Other modes return false.
            case AorController.sm_i_NOTHING_MODE:
            case AorController.sm_i_SOMETHING_SELECTED_MODE:
            case AorController.sm_i_DRAG_SELECT_POLYGON_MODE:
                if( mb_show_state_logic) DebugOutput.println( "mouseClicked A dp mode: " + m_dp.getActionMode() + " controller_mode: " + m_controller.getActionMode() );
                if (SwingUtilities.isLeftMouseButton(ev) ) // Left Mouse Selection
                {
                    b_mouse_left_clicked = true;
                }
                else
                    b_mouse_left_clicked = false;
                // The stored click position below is in raw panel pixels, the same units as
                // ev.getX in mouseReleased, so the polygon branch there can compare the two
                // directly.
                b_handled = true;

                m_controller.setLastClickX( ev.getX() );
                m_controller.setLastClickY( ev.getY() );
                break;

            // A click arriving while a selection is being moved is only logged. b_handled stays
            // false.
            case AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
                DebugOutput.println( "don't expect a mouseClicked event in " + m_controller.getActionMode() + " mode" );
                break;
        }
        if( mb_show_state_logic) DebugOutput.println( "mouseClicked" );
        return b_handled;
    }



    /** <b>mouseEntered</b> sets the cursor to the default, and
      * returns false (allowing other listeners to act.)
      */
    public boolean mouseEntered(MouseEvent e)
    {
        // Taking the focus lets the panel receive keyboard input while the pointer is over it.
        m_dp.requestFocus();
        // The current cursor is saved before the default is set, so that mouseExited can restore
        // the cursor that was in use before the pointer entered.
        m_dp.saveCurrentDisplayPanelCursor();
        m_dp.setDisplayPanelCursor( m_dp.m_default_cursor );

            // repaint the interaction pane
        m_controller.m_interaction_pane.repaint();
        // Returning false leaves the event unconsumed, even though the cursor and focus were
        // changed.
        return false;
    }



    /** <b>mouseExited</b> restores the saved cursor,
      * resets the keyboard modifier flags, and returns false
      * (allowing other listeners to act.)
      */
    public boolean mouseExited(MouseEvent e)
    {
            // clear the keyboard modifier flags
        m_controller.setShiftKeyDown( false );
        m_controller.setAltKeyDown( false );
        m_controller.setCtrlKeyDown( false );

        // Clearing the three modifier flags first means that a key held down when the pointer left
        // is not taken as still held when the pointer comes back.
        m_dp.restoreSavedDisplayPanelCursor();
        return false;
    }



    /**
     * A distance in panel pixels, compared with a strict less-than. A press at (100,100) followed
     * by one at (102,102) is about 2.83 apart, so it counts as the same place. A press at
     * (103,100) is exactly 3 away, so it does not. The value is public and static, so changing it
     * affects both press-repeat and release-where-pressed detection in every instance.
     */
    public static float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3.0f;
    /** <b>mousePressed</b> drives the user interaction with the display
      *  panel depending on the controller's action mode. It handles
      *  repeated presses on similar locations, the shift modifier for
      *  multiselects, the start of drag path selection, right clicking
      *  on an object or on empty space for the popup menu, and the
      *  rotate/scale handles.
      */
    public boolean mousePressed(MouseEvent ev )
    {
        Object object_under_mouse = null;

        boolean b_handled = false;

        // The raw pointer position is recorded before the switch, so the branches below, and the
        // later mouseReleased comparison with getLastX/getLastY, see this press.
        m_controller.setLastX( ev.getX() );
        m_controller.setLastY( ev.getY() );

        // Evaluated on every press, before the mode switch, so it reflects the modifier state even
        // for presses that the switch ignores.
        if( m_controller.getShiftKeyDown() )
            m_b_shift_key_down_on_last_mouse_press  = true;
        else
            m_b_shift_key_down_on_last_mouse_press  = false;

        switch( m_controller.getActionMode() )
        {

            case AorController.sm_i_NOTHING_MODE:
            {
                // With nothing selected, a press over an object selects that object alone and
                // starts a move, whichever button was used. The popup below opens only for a right
                // press on empty space.
                RufObject ro_under_mouse = m_controller.getObjectUnderLoc(
                        m_controller.getLastImageX(), m_controller.getLastImageY() );
                if( ro_under_mouse != null ) {   // mouse over an object
                    m_controller.setSelectedObjects( ro_under_mouse );
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                    m_controller.setLastPressedRO( ro_under_mouse );
                }
                else {   // mouse not over an object
                    // A right press on empty space opens the menu with every object-specific item
                    // disabled. Cut and Duplicate keep whatever enablement they already had.
                    if( SwingUtilities.isRightMouseButton( ev ) ) {
                            // fill fields with 'nothing' found labels
                        m_popup_Label_menuitem.setText( " nothing " );

                        m_popup_RotateScale_menuitem.setEnabled( false );

                        m_popup_WithdrawSlotsMappings_menuitem.setEnabled( false );
                        m_popup_MapSlotsOntoData_menuitem.setEnabled( false );
                        m_popup_SpawnNewRCO_menuitem.setEnabled( false );
                        m_popup_ExpungeSupportedRCO_menuitem.setEnabled( false );
                        m_popup_ReinitializeMJsPoses_menuitem.setEnabled( false );

                        m_popup_menu.show( m_dp, ev.getX(), ev.getY() );
                        // The matching mouseReleased turns the POPUP_MENU mode into the
                        // something-selected mode.
                        m_controller.setActionMode( AorController.sm_i_POPUP_MENU );
                    }
                    else {  // left or middle button
                            // see whether the mouse is over any object, still
                        boolean mouse_over_object_p = m_controller.mouseOverObjectP(
                            m_controller.getLastImageX(), m_controller.getLastImageY() );
                        // mouseOverObjectP only affects the trace message. A press that
                        // getObjectUnderLoc could not attribute to any object still starts a drag
                        // path, even when an object lies under the pointer.
                        if( mb_show_state_logic ) {
                            if( mouse_over_object_p )
                                DebugOutput.println( "mouse over an object it cannot select, doing drag path instead" );
                            DebugOutput.println( "L1" );
                        }

                        // The drag starts at the raw panel position. setLastPressedRO(null)
                        // records that no object owns this press.
                        m_controller.initiateDrag(ev.getX(), ev.getY());
                        m_controller.setActionMode( AorController.sm_i_DRAG_PATH_SELECTION_MODE );
                        m_controller.setLastPressedRO( null );
                    }

                }
                b_handled = true;
                break;
            }
            // Presses during a drag path or polygon selection change no mode and return false. The
            // press position is still stored at the end of the method, and the polygon release
            // branch measures against it.
            case AorController.sm_i_DRAG_PATH_SELECTION_MODE:
            case AorController.sm_i_DRAG_SELECT_POLYGON_MODE:
                    // S20
                if( mb_show_state_logic ) DebugOutput.println( "S20" );
                break;

            case AorController.sm_i_SOMETHING_SELECTED_MODE:
            {
                    // are we over an object? If so, which the top or underneath one?
                boolean repeat_press_p = Geometry.twoPointDistance((float) m_controller.getLastPressX(),
                    (float) m_controller.getLastPressY(), (float) ev.getX(), (float) ev.getY() )
                    < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD;

                // The previous press position is still stored here, because the new one is written
                // only after the switch. A right press repeated within the threshold reuses the
                // controller's last object-under-location result, while every other press performs
                // a fresh lookup at the image position.
                if( SwingUtilities.isRightMouseButton( ev ) && repeat_press_p )
                    object_under_mouse = m_controller.getLastObjectUnderLoc();
                else
                    object_under_mouse = m_controller.getObjectUnderLoc(
                        m_controller.getLastImageX(), m_controller.getLastImageY() );

                // With shift held, a press on empty space starts a drag path but keeps the current
                // selection, so the path's hits are later toggled against it on release.
                if( object_under_mouse == null && m_controller.getShiftKeyDown() ) {
                        // clicked on clear slate with shift key didn't select anything, switch
                        // to drag path mode
                    if( mb_show_state_logic ) DebugOutput.println( "S8" );
                    m_controller.initiateDrag(ev.getX(), ev.getY());
                    m_controller.setActionMode( AorController.sm_i_DRAG_PATH_SELECTION_MODE );
                    m_controller.setLastPressedRO( null );
                }
                else if( object_under_mouse == null && !m_controller.getShiftKeyDown() ) {
                        // clicked on clear slate with no shift key, switch to drag path mode
                    if( mb_show_state_logic ) DebugOutput.println( "S9" );
                    m_controller.initiateDrag(ev.getX(), ev.getY());
                    // Without shift, the selection is cleared before the drag path starts. The
                    // view objects are refreshed afterwards, so the display drops the old
                    // highlights.
                    m_controller.clearSelectedObjectsList();
                    m_controller.setActionMode( AorController.sm_i_DRAG_PATH_SELECTION_MODE );
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.setLastPressedRO( null );
                }
                else {                // mouse over object.
                    RufObject ro_under_mouse = (RufObject) object_under_mouse;
                    if( mb_show_state_logic ) DebugOutput.println( "right_button_p: " + SwingUtilities.isRightMouseButton( ev ) );
                    // The popup opens only for a right press on an object that is already
                    // selected. A right press on an unselected object falls through to the
                    // left-button branches below, so without shift it selects that object and
                    // starts a move.
                    if( SwingUtilities.isRightMouseButton( ev ) &&
                            m_controller.getSelectedObjects().contains( ro_under_mouse ) )
                    {

                        m_controller.setLastPressedRO( ro_under_mouse );
                        if( m_controller.getSelectedObjects().size() <= 1 ) {
                            if( m_controller.getSelectedObjects().size() == 1 ) {
                                m_popup_Label_menuitem.setText( ro_under_mouse.toString() );
                                // For a single selected ModelDef, the paired items are mutually
                                // exclusive. Map is on when its slots are not yet mapped, and
                                // Withdraw is on when they are. Spawn is on when it has no
                                // supported RCO, and Expunge is on when it has one.
                                if( ro_under_mouse instanceof ModelDef ) {
                                    ModelDef mdef = (ModelDef) ro_under_mouse;
                                    m_popup_ReinitializeMJsPoses_menuitem.setEnabled( true );
                                    if( mdef.getSlotsMapped()  ) {
                                        m_popup_WithdrawSlotsMappings_menuitem.setEnabled( true );
                                        m_popup_MapSlotsOntoData_menuitem.setEnabled( false );
                                    }
                                    else {
                                        m_popup_WithdrawSlotsMappings_menuitem.setEnabled( false );
                                        m_popup_MapSlotsOntoData_menuitem.setEnabled( true );
                                    }
                                    if( mdef.getSupportedRCO() == null )  {
                                        m_popup_SpawnNewRCO_menuitem.setEnabled( true );
                                        m_popup_ExpungeSupportedRCO_menuitem.setEnabled( false );
                                    }
                                    else {
                                        m_popup_SpawnNewRCO_menuitem.setEnabled( false );
                                        m_popup_ExpungeSupportedRCO_menuitem.setEnabled( true );
                                    }
                                }
                                else {
                                    // A single selected object that is not a ModelDef disables all
                                    // five model items.
                                    m_popup_WithdrawSlotsMappings_menuitem.setEnabled( false );
                                    m_popup_MapSlotsOntoData_menuitem.setEnabled( false );
                                    m_popup_SpawnNewRCO_menuitem.setEnabled( false );
                                    m_popup_ExpungeSupportedRCO_menuitem.setEnabled( false );
                                    m_popup_ReinitializeMJsPoses_menuitem.setEnabled( false );
                                }
                            }
                            else {
                                    // multiple objects selected
                                m_popup_Label_menuitem.setText( "(multiple)" );
                                m_popup_WithdrawSlotsMappings_menuitem.setEnabled( true );
                                m_popup_MapSlotsOntoData_menuitem.setEnabled( true );
                                m_popup_SpawnNewRCO_menuitem.setEnabled( true );
                                m_popup_ExpungeSupportedRCO_menuitem.setEnabled( true );
                                m_popup_ReinitializeMJsPoses_menuitem.setEnabled( true );
                            }
                        }
                        // Rotate/Scale is enabled for any right press on a selected object,
                        // whatever the size of the selection.
                        m_popup_RotateScale_menuitem.setEnabled( true );

                        m_popup_menu.show( m_dp, ev.getX(), ev.getY() );
                        m_controller.setActionMode( AorController.sm_i_POPUP_MENU );
                        b_handled = true;
                        // Leaves the switch directly. The b_handled assignment after the if/else
                        // chain is skipped, which is harmless because b_handled is already true
                        // here.
                        break;
                    }  // right button && ro_under_mouse_is_selected

                        // press on one of the selected objects
                    else if( !m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains( ro_under_mouse ) && !repeat_press_p ) {
                        // S1 is a plain, fresh press on an object that is already selected. It
                        // keeps the whole selection and goes to the move mode, so a drag moves
                        // everything that is selected.
                        if( mb_show_state_logic ) DebugOutput.println( "S1" );
                        m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );
                    }
                        // select only this clicked, unselected object
                    else if( !m_controller.getShiftKeyDown() &&
                        !m_controller.getSelectedObjects().contains( ro_under_mouse ) ) {
                        // S2 replaces the selection with the pressed object, whether or not the
                        // press repeats the previous one.
                        if( mb_show_state_logic ) DebugOutput.println( "S2" );
                        m_controller.setSelectedObjects( ro_under_mouse );
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );
                    }

                        // repeated press on a selected object: cycle the selection on release
                    else if( !m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains( ro_under_mouse ) && repeat_press_p ) {
                        // S3 is a repeated plain press on a selected object. No selection change
                        // happens here. The release in the move mode sees CYCLE_SELECTION,
                        // refreshes the view and picks the mode from the selection size.
                        if( mb_show_state_logic ) DebugOutput.println( "S3" );
                        m_i_release_mode = sm_i_CYCLE_SELECTION_RELEASE_MODE;
                        m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );
                    }
                        // shift press on a non selected object starts a cycle add
                    else if( m_controller.getShiftKeyDown() &&
                        !m_controller.getSelectedObjects().contains( ro_under_mouse ) && !repeat_press_p ) {
                        // S4 is a fresh shift press on an unselected object. It starts an add
                        // cycle through the controller and records the add state, so that a
                        // following repeated shift press continues with adding.
                        if( mb_show_state_logic ) DebugOutput.println( "S4" );
                        m_i_cycle_add_or_remove_selection = sm_i_CYCLE_ADD_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.initiateCycleAddToSelection( ro_under_mouse );
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );
                    }
                        // repeated shift press on a selected object: continue the current cycle on release
                    else if( m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains( ro_under_mouse ) && repeat_press_p ) {
                        // S5 is a repeated shift press that landed on a selected object. It enters
                        // the move mode, where the release only refreshes the view and sets the
                        // mode. If the cycle state is neither, the release mode set by the press
                        // before it is left in place.
                        if( mb_show_state_logic ) DebugOutput.println( "S5" );
                        if( m_i_cycle_add_or_remove_selection == sm_i_CYCLE_ADD_STATE )
                            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE;
                        else if( m_i_cycle_add_or_remove_selection == sm_i_CYCLE_REMOVE_STATE )
                            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE;
                        else if( mb_show_state_logic ) DebugOutput.println( "m_i_cycle_add_or_remove_selection value " + m_i_cycle_add_or_remove_selection +
                            " not relevant now" );
                        m_controller.setActionMode( AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );       // useful for the context dependent deselect
                    }
                        // shift press on a selected object starts a cycle remove
                    else if( m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains( ro_under_mouse ) && !repeat_press_p ) {
                        // S6 is a fresh shift press on a selected object. It starts a remove
                        // cycle. The mode stays selection-based rather than moving, so the release
                        // finds the none release mode and does nothing. An emptied selection drops
                        // to NOTHING_MODE.
                        if( mb_show_state_logic ) DebugOutput.println( "S6" );
                        m_i_cycle_add_or_remove_selection = sm_i_CYCLE_REMOVE_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.initiateCycleRemoveFromSelection( ro_under_mouse );
                        m_controller.refreshSelectedObjectsViewObjects();
                        if( m_controller.getSelectedObjects().size() == 0 )
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );
                    }
                        // repeated shift press on a non selected object: continue the current cycle on release
                    else if( m_controller.getShiftKeyDown() &&
                           !m_controller.getSelectedObjects().contains( ro_under_mouse ) && repeat_press_p ) {
                        // S7 is a repeated shift press that landed on an unselected object. It
                        // stays in the something-selected mode, so its release calls
                        // cycleAddToSelection or cycleRemoveFromSelection on the last pressed
                        // object. For example, after S4 on object A, a second shift press within 3
                        // px that finds B unselected sets ADD, and the release then calls
                        // cycleAddToSelection(B).
                        if( mb_show_state_logic ) DebugOutput.println( "S7" );
                        if( m_i_cycle_add_or_remove_selection == sm_i_CYCLE_ADD_STATE )
                            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE;
                        else if( m_i_cycle_add_or_remove_selection == sm_i_CYCLE_REMOVE_STATE )
                            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE;
                        else if( mb_show_state_logic ) DebugOutput.println( "m_i_cycle_add_or_remove_selection value " + m_i_cycle_add_or_remove_selection +
                            " not understood" );
                         m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                        m_controller.setLastPressedRO( ro_under_mouse );       // useful for the context dependent deselect
                    }
                    else {
                        DebugOutput.println( "uncaught mouse press " );
                        DebugOutput.println( " last press: (" + m_controller.getLastPressX() + ", " + m_controller.getLastPressY() +
                            ") this press: (" + ev.getX() + ", " + ev.getY() + ")" +
                            " ro_under_mouse: " + ro_under_mouse.toString() +
                            " last pressed object: " + m_controller.getLastPressedRO().toString() +
                            " shift key down: " + m_controller.getShiftKeyDown() +
                            " repeat_press_p: " + repeat_press_p );
                    }
                }
                b_handled = true;
                break;
            }

            // A press should not arrive while a move is in progress. It is logged and returns
            // false.
            case AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
                DebugOutput.println( "don't expect a mousePressed event in " + m_controller.getActionMode() + " mode" );
                break;

            case AorController.sm_i_MOUSE_DRAW_MODE:
            {
                // Only the drag start is recorded here. The curvilinear object is built from the
                // drag when the button is released.
                m_controller.initiateDrag(ev.getX(), ev.getY());
                break;
            }

            // The controller's m_i_mode_push is the mode that the zoom release restores.
            case AorController.sm_i_MOUSE_DRAG_ZOOM_MODE:
                m_controller.initiateDragForZoom( ev.getX(), ev.getY() );
                b_handled = true;
                break;


                // test if we actually pressed on a rotate/scale handle
            case AorController.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
            {
                if (mb_show_state_logic)
                  DebugOutput.println("S44");
                // The handle lookup runs at the press's image position and is limited to the
                // elements in the controller's rotate/scale drag rectangle list.
                RotateScaleDragRectangle.RSDragRectangleElement handle_object_under_mouse;
                handle_object_under_mouse = (RotateScaleDragRectangle.RSDragRectangleElement)
                        m_controller.getRSDRHandleUnderLoc(
                            m_controller.getLastImageX(), m_controller.getLastImageY(),
                            m_controller.m_dl_rotate_scale_drag_rectangle_list );
                // A hit stores the handle on the controller and enters the perform mode. The drags
                // that follow and the release then work on that stored handle.
                if( handle_object_under_mouse != null ) {
                    m_controller.m_rotate_scale_handle = handle_object_under_mouse;
                    m_controller.setActionMode( AorController.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE );
                    b_handled = true;
                }
                else {
                    if( mb_show_state_logic ) DebugOutput.println( "leaving rotate/scale selections mode" );
                    // A press that misses every handle removes the handles from the display and
                    // leaves rotate/scale. The press is then replayed in the something-selected
                    // mode, so it can select, open the popup or start a drag path.
                    m_controller.clearRotateScaleHandlesFromDisplay( m_controller.m_dl_rotate_scale_drag_rectangle_list );
                    // The recursion ends after one level, because the something-selected mode
                    // never recurses. The outer call returns the inner call's result, and the
                    // inner call records the press position.
                    m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                        // call me again, now in the selected objects mode
                    return mousePressed( ev );
                }
                break;
            }

            default:
            {
                break;
            }
        }

            // remember where this press happened
        m_controller.setLastPressX( ev.getX() );
        // These are written after the switch, so the repeat-press tests above compare this press
        // with the previous one, and mouseReleased compares its release point with this press.
        m_controller.setLastPressY( ev.getY() );
        return b_handled;
    }   // mousePressed




    public boolean mouseReleased(MouseEvent ev)
    {
        boolean b_handled = false;

        // Measured against the press of this same gesture. A release 2 px from its press counts as
        // in place, while one 3 px or more away counts as a drag.
        boolean released_where_pressed_p = Geometry.twoPointDistance((float) m_controller.getLastPressX(),
            (float) m_controller.getLastPressY(), (float) ev.getX(), (float) ev.getY() )
            < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD;

        // Any drag cancels a pending cycle: the release mode, the add/remove state and the
        // left-click flag are all reset before the mode switch looks at them.
        if( !released_where_pressed_p ) {
            m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
            m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
            b_mouse_left_clicked = false;
        }

        switch(m_controller.getActionMode())
        {
            // Presses in both of these modes always change the mode, either directly or through
            // the replayed press, so a release that still finds one of them is only logged.
            case AorController.sm_i_NOTHING_MODE:
            case AorController.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
                DebugOutput.println( "don't expect a mouseReleased event in " + m_controller.getActionMode() + " mode" );
                break;

            case AorController.sm_i_DRAG_PATH_SELECTION_MODE:
            {
                DList selection;
                // The selection computation runs at maximum thread priority. The finally block
                // restores the saved priority even if selectDragPathObjects throws.
                i_currentPriority = Util.maxOutThisThreadPriority();

                try {
                    selection =  m_controller.selectDragPathObjects(
                        m_controller.getDragRectangle(), m_controller.getDragPath() );
                }
                finally { Util.setThisThreadPriority( i_currentPriority ); }


                // && binds tighter than ||, so this reads as (selection is non-null and non-empty)
                // or (the current selection is non-empty). For example, an empty path while two
                // objects are selected still reaches toggleSelectedObjects and the
                // something-selected mode.
                if( selection != null && selection.size()  != 0 ||
                        m_controller.getSelectedObjects().size() != 0 ) {
                    if( mb_show_state_logic ) {
                        DebugOutput.println( "R8/9 " + selection.size() + " objects: " );
                        s.printRawList( selection );
                        DebugOutput.println( "existing selected_objects list: " + m_controller.getSelectedObjects().size() );
                        s.printRawList( m_controller.getSelectedObjects() );
                    }
                    m_controller.toggleSelectedObjects( selection );
                    m_controller.refreshSelectedObjectsViewObjects();
                    if( selection.size() == 1 ) {
                        RufObject object = (RufObject) selection.at( 0 );
                    }
                    m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                }
                else {
                    if( mb_show_state_logic ) DebugOutput.println( "R8/9 B on clear slate from Path mode" );
                    // A path that hits nothing while nothing is selected clears any cycle state
                    // and returns to NOTHING_MODE.
                    m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
                    m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                    m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                }
                b_handled = true;
                break;
            }   // end drag path mode

            case AorController.sm_i_SOMETHING_SELECTED_MODE:
            {
                // A release away from the press has already reset the release mode, so it changes
                // nothing here and the mode stays as it is.
                if( released_where_pressed_p ) {
                    // The none value is what S6 leaves behind. The remove already happened at
                    // press time, so there is nothing to do on release.
                    if( m_i_release_mode == sm_i_NINGUNA_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S6 Release   m_i_release_mode " + m_i_release_mode );
                    }
                    else if( m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S7 Release Add " );
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        // Reached from S7. The actual add or remove is performed on the object
                        // stored by setLastPressedRO during the press.
                        m_controller.cycleAddToSelection( m_controller.getLastPressedRO() );
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                    else if( m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S7 Release Remove " );
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.cycleRemoveFromSelection( m_controller.getLastPressedRO() );
                        m_controller.refreshSelectedObjectsViewObjects();
                        if( m_controller.getSelectedObjects().size() == 0 )
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                    else {
                        if( mb_show_state_logic ) DebugOutput.println( "S6 S7 unknown m_i_release_mode " + m_i_release_mode );
                        m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                }
                b_handled = true;
                break;
            }

            case AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
            {
                // A release in place means the press was a select or cycle press, not a move.
                // Every sub-branch only refreshes the view and chooses SOMETHING_SELECTED or
                // NOTHING from the selection size, and none of them calls a cycle method.
                if( released_where_pressed_p ) {
                    if( m_i_release_mode == sm_i_CYCLE_SELECTION_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S3 Release" );
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.refreshSelectedObjectsViewObjects();
                        if( m_controller.getSelectedObjects().size() == 0 )
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                    else if( m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S5 Release Add" );
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.refreshSelectedObjectsViewObjects();
                        if( m_controller.getSelectedObjects().size() == 0 )
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );

                    }
                    else if( m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE ) {
                        if( mb_show_state_logic ) DebugOutput.println( "S5 Release Remove" );
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.refreshSelectedObjectsViewObjects();
                        if( m_controller.getSelectedObjects().size() == 0 )
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                    else {
                        if( mb_show_state_logic ) DebugOutput.println( "release where pressed. L2, S2, S4 " + m_i_release_mode );
                        if( m_controller.getSelectedObjects().size() > 0 )
                            m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                        else
                            m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                    }
                }
                else {
                            // catch up with a final drag event if the mouse moved since the last one
                    if( ev.getX() != m_controller.getLastX() || ev.getY() != m_controller.getLastY() ) {
                        // The last drag event may have come from a different point than the
                        // release. Replaying the release through the controller's m_dpml motion
                        // listener applies the remaining offset before the bounding box is
                        // measured.
                        System.out.println( "synchronizing with one last mouseDragged event" );
                          m_controller.m_dpmml.mouseDragged( ev );
                    }

                            // grow the display panel and image to hold the moved selection
                    BoundingBox selecteds_new_bbox =
                        Geometry.unionOfBoundingBoxes( m_controller.getSelectedObjects() );
                    // The union box of the moved selection is taken, and its lower-right corner is
                    // truncated to ints. For example, (850.7, 612.2) becomes 850 by 612, which is
                    // passed on as the required panel and image size.
                    int iw = (int) selecteds_new_bbox.getBoundingBoxLowerRightX();
                    int ih = (int) selecteds_new_bbox.getBoundingBoxLowerRightY();
                    // The panel is grown first. The image grows only if the display panel allows
                    // it, which the method name indicates.
                    m_controller.getDisplayPanel().increaseDisplayPanelSizeIfNecessary( iw, ih );
                    m_controller.getDisplayPanel().
                        increaseImageSizeIfNecessaryAndPermissible( iw, ih );
                    m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                b_handled = true;
                break;
            }


            case AorController.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE:
            {
                if( mb_show_state_logic ) DebugOutput.println( "R44" );
                // executeRotateScaleSelections runs only when the pointer moved since the last
                // recorded position, so a press and release on a handle without motion changes
                // nothing.
                if( ev.getX() != m_controller.getLastX() || ev.getY() != m_controller.getLastY() ) {
                    // The mode then returns to waiting for a handle press, so further handles can
                    // be dragged until a press misses them all.
                    m_controller.executeRotateScaleSelections( null );
                }
                    // back to waiting for a press on a rotate/scale handle
                m_controller.setActionMode( AorController.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE );
                b_handled = true;
                break;
            }


            case AorController.sm_i_MOUSE_DRAW_MODE:
            {
                // The temporary drag path is removed from the interaction pane before the object
                // is built from it.
                m_controller.m_interaction_pane.removeDisplayObject( m_controller.getDragPath() );
                RufObject crvlo = m_controller.createCurvilinearObjectFromDrag();
                // A null result adds nothing. Otherwise the new object becomes a primary object,
                // is displayed, and is given the atomic curvilinear view perspective and mode.
                if( crvlo != null ) {
                    m_controller.addPrimaryObject( crvlo );
                    m_controller.getInteractionPane().addDisplayObject( crvlo );
                    m_controller.getInteractionPane().setViewPerspectiveMode( crvlo,
                            AorController.ml_atomic_CurvilinearObject_view_perspective,
                            AorController.ml_atomic_CurvilinearObject_view_mode );
                }
                break;
            }

            case AorController.sm_i_MOUSE_DRAG_ZOOM_MODE:
            {
                m_controller.executeZoom();
                if (mb_show_state_logic)
                  DebugOutput.println("restoring previous mode " + m_controller.m_i_mode_push);
                // Returns to the mode saved in m_i_mode_push. The zoom mode does not stay active
                // after one drag.
                m_controller.setActionMode(m_controller.m_i_mode_push);
                b_handled = true;
                break;
            }

            case AorController.sm_i_POPUP_MENU:
            {
                // Always leads to SOMETHING_SELECTED, including after the " nothing " popup opened
                // on empty space.
                m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                b_handled = true;
                break;
            }

            case AorController.sm_i_DRAG_SELECT_POLYGON_MODE:
                    // a single mouse click stops the polygon select,
                    // otherwise another vertex is added to the polyline
                if( mb_show_state_logic ) DebugOutput.println(
                    "released_where_pressed_p: " + released_where_pressed_p +
                    " last_click: (" + m_controller.getLastClickX() + ", " + m_controller.getLastClickY() +
                    ") this_point: (" + ev.getX() + ", " + ev.getY() +
                    ") b_mouse_left_clicked: " + b_mouse_left_clicked);
                // Swing delivers mouseClicked after mouseReleased. The left-click flag and click
                // position tested here therefore come from an earlier click. They are set only in
                // modes 0, 2 and 7, and the flag is cleared by any release away from its press.
                if( released_where_pressed_p &&
                    b_mouse_left_clicked &&
                    Geometry.twoPointDistance(
                        (float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(),
                        (float) ev.getX(), (float) ev.getY() ) <
                    MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD ) {

                    DList selection;
                    if( mb_show_state_logic )
                        DebugOutput.println( "R213 shift key not down" );

                    i_currentPriority = Util.maxOutThisThreadPriority();
                    try {
                        // The polyline takes priority over the polygon when both are present. The
                        // null first argument means no drag rectangle is used, unlike the drag
                        // path case.
                        if( m_controller.m_drag_polyline != null )
                            selection =  m_controller.selectDragPathObjects( null, m_controller.m_drag_polyline );
                        else
                            selection =  m_controller.selectDragPathObjects( null, m_controller.m_drag_polygon );
                    }
                    finally { Util.setThisThreadPriority( i_currentPriority ); }
                    // clean up polygon select stuff here
                    m_controller.m_interaction_pane.getToolbar().remove(
                        m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection );
                    // Revalidate makes the toolbar lay itself out again without the removed exit
                    // button, and the repaint shows the change.
                    m_controller.m_interaction_pane.getToolbar().revalidate();
                    m_controller.m_interaction_pane.repaint();
                    // The same precedence rule applies as in the drag path case: a non-empty
                    // result, or an existing selection, toggles and leads to SOMETHING_SELECTED.
                    if( selection != null && selection.size()  != 0 ||
                            m_controller.getSelectedObjects().size() != 0 ) {
                        if( mb_show_state_logic ) DebugOutput.println( "R21 " + selection.size() + " objects: " );
                        m_controller.toggleSelectedObjects( selection );
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode( AorController.sm_i_SOMETHING_SELECTED_MODE );
                    }
                    else {
                        if( mb_show_state_logic ) DebugOutput.println( "R8/9 A on clear slate from Polygon mode" );
                        m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.setActionMode( AorController.sm_i_NOTHING_MODE );
                    }

                }
                else {
                    // Any release that does not close the polygon adds its raw panel point as the
                    // next vertex of the selection polyline.
                    m_controller.addEndpointToDragSelectionPolyline( ev.getX(), ev.getY() );

                        // ------  repaint the last segment to swallow the XOR twang
                    m_dp.repaint(
                        m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
                        m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2 );
                }
                b_handled = true;
                break;

        }

        // Written after the switch, so the move and rotate/scale branches compare the release
        // point with the position from before this release.
        m_controller.setLastX( ev.getX() );
        m_controller.setLastY( ev.getY() );
        return b_handled;
    }   // mouseReleased
}
