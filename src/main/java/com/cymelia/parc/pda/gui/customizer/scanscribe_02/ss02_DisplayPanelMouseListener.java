/*
 * Turns mouse clicks, presses and releases on the display panel into selection, move,
 * rotate/scale, zoom, pen-drawing, polygon-selection and keystone actions, with the action mode
 * held by ss02_Controller serving as a state machine. A press hit-tests its location, updates the
 * selection and sets the next mode. The release that follows reads that mode and finishes the
 * action, often recording an undoable operation and settling in SOMETHING_SELECTED or NOTHING
 * mode. Press and release share the pending cycle direction, the armed release mode, the
 * left-click flag and the press and click points kept on the controller. A right-button press
 * instead configures and shows one shared popup menu.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SplitObjectOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.TranslateObjectsOperation;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Each handler returns its b_handled flag, which is true only in the mode branches that consume
 * the event; mouseEntered and mouseExited always return false.
 */
public class ss02_DisplayPanelMouseListener extends ChainedMouseListener {

    /**
     * Taken from the controller at construction and used for zoom, focus, cursors, popup placement
     * and partial repaints.
     */
    private DisplayPanel m_dp;
    /**
     * Nearly every handler reads and changes the action mode, selection and stored coordinates
     * kept here. The constructor also stores this listener on the controller as m_dpml, and a move
     * release calls the controller's m_dpmml for a last drag update.
     */
    public ss02_Controller m_controller;

    /**
     * Pending cycle direction. S4 (a shift-press on an unselected object) sets ADD and S6 (a
     * shift-press on a selected one) sets REMOVE, so a later repeat press in the same place knows
     * which way to keep cycling.
     */
    public static final int sm_i_NEITHER_CYCLE_STATE = 0;
    public static final int sm_i_CYCLE_ADD_STATE = 1;
    public static final int sm_i_CYCLE_REMOVE_STATE = 2;

    /**
     * Reset to NEITHER whenever a release lands away from its press, or when a selection ends with
     * nothing selected.
     */
    public int m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;

    /**
     * Says what the next in-place release should do. mousePressed arms it in S3, S5 and S7, and
     * mouseReleased consumes it and sets it back to NINGUNA once it has acted.
     */
    public static final int sm_i_NINGUNA_RELEASE_MODE = 0;
    public static final int sm_i_CYCLE_SELECTION_RELEASE_MODE = 1;
    public static final int sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE = 2;
    public static final int sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE = 3;

    /**
     * Cleared by any release that lands at or beyond the threshold from its press, so a drag never
     * triggers a pending cycle.
     */
    public int m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;

    /**
     * True when mouseClicked last saw the left button in one of its handled modes. Together with
     * the stored click point, it lets a release near that point count as a click that starts,
     * finishes or confirms a polygon. Any release away from its press clears it.
     */
    public boolean b_mouse_left_clicked = false;

    /**
     * Thread priority returned by Util.maxOutThisThreadPriority before a drag-path selection,
     * restored in the finally block afterwards.
     */
    int i_currentPriority;


    /**
     * Shift state at the last press. The rectangle-to-polygon branch of mouseReleased fires only
     * when shift is down at release but was not down at press.
     */
    public boolean m_b_shift_key_down_on_last_mouse_press = false;

    /**
     * One-element array used as an out parameter. It is passed to selectDragPathObjects, and
     * element 0 is read afterwards to build the semitransparent highlight of the encircled region.
     */
    public Bitmap[] m_mask_bitmap_passer = new Bitmap[1];

    /**
     * One popup menu is built in initPopupWindow and reused for every right-button press. All its
     * items report to m_popup_listener, and mousePressed sets the enabled state of every item
     * except Text before each show.
     */
    public JPopupMenu m_popup_menu;
    public ss02_PopupListener m_popup_listener;
    public JMenuItem m_popup_Cut_menuitem;
    public JMenuItem m_popup_Copy_menuitem;
    public JMenuItem m_popup_RotateScaleGroup_menuitem;
    public JMenuItem m_popup_RotateScaleIndividual_menuitem;
    public JMenuItem m_popup_Duplicate_menuitem;
    public JMenuItem m_popup_Text_menuitem;
    public JMenuItem m_popup_Anchor_menuitem;
    public JMenuItem m_popup_Merge_menuitem;
    public JMenuItem m_popup_Group_menuitem;
    public JMenuItem m_popup_Ungroup_menuitem;
    public JMenuItem m_popup_Tag_menuitem;
    public JMenuItem m_popup_Link_menuitem;
    public JMenuItem m_popup_SwapInRough_menuitem;
    public JMenuItem m_popup_SwapInFormal_menuitem;

    /**
     * Holds Bring To Front and Send To Back. Only the submenu's own enabled state is switched
     * later, so its two items stay enabled and are reachable exactly when the submenu is.
     */
    public JMenu m_order_submenu;
    public JMenuItem m_order_submenu_BringToFront_menuitem;
    public JMenuItem m_order_submenu_SendToBack_menuitem;

    /**
     * Builds the popup before registering itself on the controller; the controller must already
     * return its display panel.
     */
    public ss02_DisplayPanelMouseListener(ss02_Controller controller) {
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        initPopupWindow();
        controller.m_dpml = this;
    }

    /**
     * Creates every popup item, tooltip and separator and attaches the one shared
     * ss02_PopupListener to each item. Enabled states set here last only until the first
     * right-button press, because mousePressed sets them again before each show. Calling this
     * again replaces the menu and every item field.
     */
    public void initPopupWindow() {
        DebugOutput.println("initPopupWindow");
        m_popup_menu = new JPopupMenu();
        m_popup_listener = new ss02_PopupListener(m_controller);

        m_popup_Cut_menuitem = new JMenuItem("Cut");
        m_popup_menu.add(m_popup_Cut_menuitem);
        m_popup_Cut_menuitem.setToolTipText("Cut selected items to the clipboard");
        m_popup_Cut_menuitem.addActionListener(m_popup_listener);

        m_popup_Copy_menuitem = new JMenuItem("Copy");
        m_popup_menu.add(m_popup_Copy_menuitem);
        m_popup_Copy_menuitem.setToolTipText("Place copies of selected items on the clipboard ");

        m_popup_Copy_menuitem.addActionListener(m_popup_listener);

        // DUPLICATE
        m_popup_Duplicate_menuitem = new JMenuItem("Duplicate");
        m_popup_menu.add(m_popup_Duplicate_menuitem);
        m_popup_Duplicate_menuitem.setToolTipText("Duplicate the selelected items");
        m_popup_Duplicate_menuitem.addActionListener(m_popup_listener);

        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());

        // GROUP rotate
        m_popup_RotateScaleGroup_menuitem = new JMenuItem("Rotate/Scale Group");
        m_popup_menu.add(m_popup_RotateScaleGroup_menuitem);
        m_popup_RotateScaleGroup_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items as a group");
        m_popup_RotateScaleGroup_menuitem.addActionListener(m_popup_listener);

        // INDIVIDUAL rotate
        m_popup_RotateScaleIndividual_menuitem = new JMenuItem("Rotate/Scale Individual");
        m_popup_menu.add(m_popup_RotateScaleIndividual_menuitem);
        m_popup_RotateScaleIndividual_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items individually");
        m_popup_RotateScaleIndividual_menuitem.addActionListener(m_popup_listener);

        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());

        // TEXT
        m_popup_Text_menuitem = new JMenuItem("Text");
        m_popup_menu.add(m_popup_Text_menuitem);
        m_popup_Text_menuitem.setToolTipText("Text entry mode");
        m_popup_Text_menuitem.addActionListener(m_popup_listener);

        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());

        // ANCHOR choice
        m_popup_Anchor_menuitem =
                new JMenuItem("Anchor");
        m_popup_menu.add(m_popup_Anchor_menuitem);
        m_popup_Anchor_menuitem.addActionListener(m_popup_listener);
        m_popup_Anchor_menuitem.setToolTipText("Anchor the selected items.  Make selectable by clicking again using the Edit Menu 'Select Anchored' choice.");
        // Anchor starts disabled, as do Merge, Group, the Order submenu, Link and both Swap items
        // below. Cut, Copy, Duplicate, the two rotate/scale items, Text and Tag start enabled.
        m_popup_Anchor_menuitem.setEnabled(false);

        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());

        // MERGE choice
        m_popup_Merge_menuitem = new JMenuItem("Merge");
        m_popup_menu.add(m_popup_Merge_menuitem);
        m_popup_Merge_menuitem.addActionListener(m_popup_listener);
        m_popup_Merge_menuitem.setToolTipText("Merge the selected items into a single object");
        m_popup_Merge_menuitem.setEnabled(false);

        m_popup_Group_menuitem =
                new JMenuItem("Group");
        m_popup_menu.add(m_popup_Group_menuitem);
        m_popup_Group_menuitem.addActionListener(m_popup_listener);
        m_popup_Group_menuitem.setToolTipText("Form a group of the selected items");
        m_popup_Group_menuitem.setEnabled(false);

        m_popup_Ungroup_menuitem =
                new JMenuItem("Ungroup");
        m_popup_menu.add(m_popup_Ungroup_menuitem);
        m_popup_Ungroup_menuitem.addActionListener(m_popup_listener);
        m_popup_Ungroup_menuitem.setToolTipText("Destroy the group formed by the selected items");
        m_popup_Group_menuitem.setEnabled(false);

        m_order_submenu =
                new JMenu("Order");
        m_popup_menu.add(m_order_submenu);
        m_order_submenu.setEnabled(false);
        // The submenu itself also gets the shared listener, in addition to the two items added to
        // it.
        m_order_submenu.addActionListener(m_popup_listener);
        m_order_submenu.setToolTipText("Arrange depth order of selected items");


        // BRING TO FRONT
        m_order_submenu_BringToFront_menuitem = new JMenuItem("Bring To Front");
        m_order_submenu.add(m_order_submenu_BringToFront_menuitem);
        m_order_submenu_BringToFront_menuitem.setToolTipText("Bring selected items to the Front");
        m_order_submenu_BringToFront_menuitem.addActionListener(m_popup_listener);
        m_order_submenu_BringToFront_menuitem.setEnabled(true);

        // SEND TO BACK
        m_order_submenu_SendToBack_menuitem = new JMenuItem("Send To Back");
        m_order_submenu.add(m_order_submenu_SendToBack_menuitem);
        m_order_submenu_SendToBack_menuitem.setToolTipText("Send selected items to the Back");
        m_order_submenu_SendToBack_menuitem.addActionListener(m_popup_listener);
        m_order_submenu_SendToBack_menuitem.setEnabled(true);


        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());

        // TAG choice
        m_popup_Tag_menuitem =
                new JMenuItem("Text Tag...");
        m_popup_menu.add(m_popup_Tag_menuitem);
        m_popup_Tag_menuitem.addActionListener(m_popup_listener);
        m_popup_Tag_menuitem.setToolTipText("Edit an invisible text tag associated with the selected items as a group");
        m_popup_Tag_menuitem.setEnabled(true);

        m_popup_Link_menuitem =
                new JMenuItem("Link...");
        m_popup_menu.add(m_popup_Link_menuitem);
        m_popup_Link_menuitem.addActionListener(m_popup_listener);
        m_popup_Link_menuitem.setToolTipText("Associate a hyperlink with the selected item");
        m_popup_Link_menuitem.setEnabled(false);
        // SEPARATOR choice
        m_popup_menu.add(new JSeparator());


        // SWAPINROUGH choice
        m_popup_SwapInRough_menuitem =
                new JMenuItem("Swap in rough");
        m_popup_menu.add(m_popup_SwapInRough_menuitem);
        m_popup_SwapInRough_menuitem.addActionListener(m_popup_listener);
        m_popup_SwapInRough_menuitem.setToolTipText("Exchange in existing rough counterparts for image objects");
        m_popup_SwapInRough_menuitem.setEnabled(false);

        // SWAPINFORMAL choice
        m_popup_SwapInFormal_menuitem =
                new JMenuItem("Swap in formal");
        m_popup_menu.add(m_popup_SwapInFormal_menuitem);
        m_popup_SwapInFormal_menuitem.addActionListener(m_popup_listener);
        m_popup_SwapInFormal_menuitem.setToolTipText("Exchange in existing formal counterparts for image objects");
        m_popup_SwapInFormal_menuitem.setEnabled(false);


    }

    /**
     * Records which button was used and where the click happened, in raw panel pixels, but only in
     * the selection and polygon modes. mouseReleased later compares release points with this click
     * point using the same raw event coordinates. Returns true only in those six modes.
     */
    @Override
    public boolean mouseClicked(MouseEvent ev) {
        s.last_event = ev;

        int i_x = (int) (ev.getX() / m_dp.getZoom());
        int i_y = (int) (ev.getY() / m_dp.getZoom());

        boolean b_handled = false;
        switch (m_controller.getActionMode()) {
            case ss02_Controller.sm_i_NOTHING_MODE:
            case ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE:
            case ss02_Controller.sm_i_SOMETHING_SELECTED_MODE:
            case ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE:
            case ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE:
            case ss02_Controller.sm_i_EDIT_KEYSTONE_POLYGON_MODE:

                DebugOutput.println("mouseClicked A" + " dp mode: " + m_dp.getActionMode()
                + " controller_mode: " + m_controller.getActionMode() + " m_i_cycle_add_or_remove_selection state: " + m_i_cycle_add_or_remove_selection
                + " m_i_release_mode: " + m_i_release_mode);
                // Rewritten on every handled click, so a right-button click clears any earlier
                // left-click state.
                if (SwingUtilities.isLeftMouseButton(ev)) {
                    b_mouse_left_clicked = true;
                } else {
                    b_mouse_left_clicked = false;
                }
                b_handled = true;

                // remember where the click happened, so a release there can be recognized
                m_controller.setLastClickX(ev.getX());
                m_controller.setLastClickY(ev.getY());

                break;
            // Selections are being moved in this mode, so a click is not expected: nothing is
            // recorded and false is returned.
            case ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
                DebugOutput.println("don't expect a mouseClicked event in " + m_controller.getActionMode()
                + " mode");
                break;
            default:
                break;
        }

        DebugOutput.println("mouseClicked");
        return b_handled;
    }

    /**
     * Takes keyboard focus for the panel, saves the panel's current cursor and switches to the
     * default cursor; mouseExited restores the saved one.
     */
    @Override
    public boolean mouseEntered(MouseEvent ev) {
        m_dp.requestFocus();
        m_dp.saveCurrentDisplayPanelCursor();
        m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
        m_controller.m_interaction_pane.repaint();
        return false;
    }

    /**
     * Clears the controller's shift, alt and control flags so a modifier still recorded as down
     * does not carry over to later presses, then restores the cursor saved by mouseEntered.
     */
    @Override
    public boolean mouseExited(MouseEvent ev) {
        m_controller.setShiftKeyDown(false);
        m_controller.setAltKeyDown(false);
        m_controller.setCtrlKeyDown(false);
        m_dp.restoreSavedDisplayPanelCursor();
        return false;
    }

    /**
     * Distance in raw panel pixels below which two points count as the same place, used for repeat
     * presses and for releases compared with presses or clicks. Every test uses a strict
     * less-than, so a distance of exactly 3 does not match.
     */
    public static float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3;

    /**
     * Hit-tests the press and chooses the next action mode. It starts drag paths, replaces or
     * cycles the selection, arms a release mode for the following mouseReleased, shows the popup,
     * or begins zoom, draw, rotate/scale or vertex-edit drags. The previous press point stays on
     * the controller while the switch runs and is overwritten only at the end.
     */
    @Override
    public boolean mousePressed(MouseEvent ev) {

        // The controller's last location becomes this press. mouseReleased compares the release
        // point with the latest recorded location to decide whether a final drag update or a
        // rotate/scale commit is needed.
        m_controller.setLastX(ev.getX());
        m_controller.setLastY(ev.getY());

        boolean b_handled = false;

        // The press-time shift state is kept separately because the controller's flag can change
        // before the release, and the rectangle-to-polygon branch needs the press-time value.
        if (m_controller.getShiftKeyDown()) {
            m_b_shift_key_down_on_last_mouse_press = true;
        } else {
            m_b_shift_key_down_on_last_mouse_press = false;
        }

        // Only NOTHING, SOMETHING_SELECTED, the two zoom modes and a rotate/scale press on a
        // handle set b_handled. A press away from the handles returns the result of the
        // re-dispatched press.
        switch (m_controller.getActionMode()) {
            // With nothing selected, the press either selects the object under it and goes
            // straight to moving it, shows the popup over empty space on a right-button press, or
            // starts a drag path.
            case ss02_Controller.sm_i_NOTHING_MODE: {
                RufConcreteObject rco_under_mouse = (RufConcreteObject) m_controller.getObjectUnderLoc(m_controller.getLastImageX(), m_controller.getLastImageY());
                // Objects whose m_self_selectable_p is false count as empty space, so the press
                // falls through to the popup or drag-path branches.
                if ((rco_under_mouse != null) && (!rco_under_mouse.m_self_selectable_p)) {
                    rco_under_mouse = null;
                }
                if (rco_under_mouse != null) {
                    DebugOutput.println("L2");
                    // The object supplies the list to select. An empty list means it offers
                    // nothing to select, and the press turns into a drag path instead.
                    m_controller.setSelectedObjects(rco_under_mouse.getNextSelectionOption());
                    if (m_controller.getSelectedObjects().size() > 0) {
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);
                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else { // non selectable object
                        DebugOutput.println("clicked on a nonselectable object " + rco_under_mouse.toString()
                        + ", doing drag path instead");
                        DebugOutput.println("L1B");
                        // Same drag-path start as the empty-space branch below: the drag begins at
                        // raw panel coordinates, the last pressed object is cleared and the
                        // toolbar font returns to its defaults.
                        m_controller.initiateDrag(ev.getX(), ev.getY());
                        m_controller.setActionMode(ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE);
                        m_controller.setLastPressedRCO(null);
                        m_controller.restoreToolbarFontDefaults();
                    }
                } else if (SwingUtilities.isRightMouseButton(ev)) {
                    // With nothing selected, every popup item except Text is disabled before the
                    // menu is shown at the press point. POPUP_MENU mode makes the next release
                    // move to SOMETHING_SELECTED.
                    m_popup_Cut_menuitem.setEnabled(false);
                    m_popup_Copy_menuitem.setEnabled(false);
                    m_popup_Duplicate_menuitem.setEnabled(false);
                    m_popup_Group_menuitem.setEnabled(false);
                    m_popup_Anchor_menuitem.setEnabled(false);
                    m_popup_Merge_menuitem.setEnabled(false);
                    m_popup_Ungroup_menuitem.setEnabled(false);
                    m_popup_RotateScaleGroup_menuitem.setEnabled(false);
                    m_popup_RotateScaleIndividual_menuitem.setEnabled(false);
                    m_order_submenu.setEnabled(false);
                    m_popup_Tag_menuitem.setEnabled(false);
                    m_popup_Link_menuitem.setEnabled(false);
                    m_popup_SwapInRough_menuitem.setEnabled(false);
                    m_popup_SwapInFormal_menuitem.setEnabled(false);
                    m_popup_menu.show(m_dp, ev.getX(), ev.getY());
                    m_controller.setActionMode(ss02_Controller.sm_i_POPUP_MENU);
                } else {
                    // The foreground test only changes the debug output; both outcomes start a
                    // drag path.
                    boolean mouse_over_foreground_p = m_controller.mouseOverForegroundP(m_controller.getLastImageX(), m_controller.getLastImageY());
                    if (mouse_over_foreground_p) {
                        DebugOutput.println("mouse over an object it cannot select, doing drag path instead");
                    }
                    DebugOutput.println("L1");
                    m_controller.initiateDrag(ev.getX(), ev.getY());
                    m_controller.setActionMode(ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE);
                    m_controller.setLastPressedRCO(null);
                    m_controller.restoreToolbarFontDefaults();
                }
                b_handled = true;
                break;
            }

            // A press is ignored while a drag path or a selection polygon is in progress; polygon
            // vertices are added on release instead.
            case ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE:
            case ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE:
                DebugOutput.println("S20");
                break;

            // The press is classified by four things: whether an object is under it, whether that
            // object is already selected, whether shift is down and whether the press repeats the
            // last one. Each combination maps to one labelled branch.
            case ss02_Controller.sm_i_SOMETHING_SELECTED_MODE: {
                // What are we clicking on?
                Object object_under_mouse = m_controller.getObjectUnderLoc(m_controller.getLastImageX(), m_controller.getLastImageY());
                // As in NOTHING mode, an object that is not self-selectable counts as empty space.
                if ((object_under_mouse instanceof RufConcreteObject)
                && (!((RufConcreteObject) object_under_mouse).m_self_selectable_p)) {
                    object_under_mouse = null;
                }
                // True when this press lands within the threshold of the previous press, which is
                // still stored because setLastPressX runs only after the switch. Two presses at
                // (100, 100) and (101, 101) make the second a repeat, which arms cycling instead
                // of a plain move.
                boolean repeat_press_p =
                        (Geometry.twoPointDistance((float) m_controller.getLastPressX(), (float) m_controller.getLastPressY(),
                        (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD);
                if ((object_under_mouse == null) &&
                        (m_controller.getShiftKeyDown())) {
                    // shift key keeps the current selection while a new drag path starts
                    DebugOutput.println("S8");
                    // The drag starts without clearing anything, so the release combines the new
                    // hits with the existing selection.
                    m_controller.initiateDrag(ev.getX(), ev.getY());
                    m_controller.setActionMode(ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE); // ready to compose new selection
                    m_controller.setLastPressedRCO(null);
                    m_controller.restoreToolbarFontDefaults();
                } else if ((object_under_mouse == null) &&
                        (!m_controller.getShiftKeyDown())) {
                    // no shift key: drop the current selection and start a new drag path
                    DebugOutput.println("S9");
                    m_controller.initiateDrag(ev.getX(), ev.getY());
                    // Before the new drag, the old selection, any provisional group and, through
                    // undoAndClearLatestSplitOperations, the splits recorded for that selection
                    // are dropped, and the view is refreshed.
                    m_controller.clearSelectedObjectsList();
                    m_controller.setActionMode(ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE);
                    m_controller.nullifyAnyProvisionalCompositeSelection();
                    m_controller.undoAndClearLatestSplitOperations();
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.setLastPressedRCO(null);
                    m_controller.restoreToolbarFontDefaults();
                } else {
                    // From here on the press hit a selectable object. The branches below are tried
                    // in order and the first match wins.
                    RufConcreteObject rco_under_mouse = (RufConcreteObject) object_under_mouse;

                    DebugOutput.println("right_button_p: " + SwingUtilities.isRightMouseButton(ev));

                    if (m_controller.m_provisional_composite_object != null) {
                        DebugOutput.println("A  m_provisional_composite_object: " + m_controller.m_provisional_composite_object.toString());
                    } else {
                        DebugOutput.println("A m_provisional_composite_object is null");
                    }

                    if (SwingUtilities.isRightMouseButton(ev) &&
                            ((m_controller.getSelectedObjects().contains(rco_under_mouse)) ||
                            ((rco_under_mouse instanceof ss02_Controller.EncirclingRegionIndicator)))) {
                        // right button on a selected object or on the region indicator, so show
                        // the popup menu with the options that fit the selection
                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                        // Looks up an existing composite object that represents the whole current
                        // selection. Whether one exists, together with the selection size, decides
                        // which group-related items are offered.
                        m_controller.m_existing_composite_object =
                                m_controller.returnExistingCompositeObjectRepresentingObjects(m_controller.getSelectedObjects());
                        // Cut, Copy, Duplicate and both rotate/scale items are enabled in every
                        // case of this branch.
                        m_popup_Cut_menuitem.setEnabled(true);
                        m_popup_Copy_menuitem.setEnabled(true);
                        m_popup_Duplicate_menuitem.setEnabled(true);
                        m_popup_RotateScaleGroup_menuitem.setEnabled(true);
                        m_popup_RotateScaleIndividual_menuitem.setEnabled(true);

                        // Three cases. Several objects with no existing group allow Group and
                        // Merge but not Ungroup or Link. One or no object with no group allows
                        // Link but not Group, Merge or Ungroup. An existing group allows Ungroup
                        // and Merge but not Group or Link. Anchor, Order and Tag are enabled in
                        // all three.
                        if ((m_controller.m_existing_composite_object == null) && (m_controller.getSelectedObjects().size() > 1)) {
                            m_popup_Anchor_menuitem.setEnabled(true);
                            m_popup_Group_menuitem.setEnabled(true);
                            m_popup_Merge_menuitem.setEnabled(true);
                            m_popup_Ungroup_menuitem.setEnabled(false);
                            m_order_submenu.setEnabled(true);
                            m_popup_Tag_menuitem.setEnabled(true);
                            m_popup_Link_menuitem.setEnabled(false);
                        } else if ((m_controller.m_existing_composite_object == null) && (m_controller.getSelectedObjects().size() <= 1)) {
                            m_popup_Anchor_menuitem.setEnabled(true);
                            m_popup_Group_menuitem.setEnabled(false);
                            m_popup_Merge_menuitem.setEnabled(false);
                            m_popup_Ungroup_menuitem.setEnabled(false);
                            m_order_submenu.setEnabled(true);
                            m_popup_Tag_menuitem.setEnabled(true);
                            m_popup_Link_menuitem.setEnabled(true);
                        } else {
                            m_popup_Anchor_menuitem.setEnabled(true);
                            m_popup_Group_menuitem.setEnabled(false);
                            m_popup_Merge_menuitem.setEnabled(true);
                            m_popup_Ungroup_menuitem.setEnabled(true);
                            m_order_submenu.setEnabled(true);
                            m_popup_Tag_menuitem.setEnabled(true);
                            m_popup_Link_menuitem.setEnabled(false);
                        }

                        // index 0: formal counterparts available, index 1: rough counterparts available
                        boolean[] formality_possibilities = m_controller.assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects();
                        m_popup_SwapInRough_menuitem.setEnabled(formality_possibilities[1]);
                        m_popup_SwapInFormal_menuitem.setEnabled(formality_possibilities[0]);

                        // The menu appears at the press point, and POPUP_MENU mode makes the
                        // following release return to SOMETHING_SELECTED.
                        m_popup_menu.show(m_dp, ev.getX(), ev.getY());
                        m_controller.setActionMode(ss02_Controller.sm_i_POPUP_MENU);

                        if (m_controller.m_provisional_composite_object != null) {
                            DebugOutput.println("B  m_provisional_composite_object: " + m_controller.m_provisional_composite_object.toString());
                        } else {
                            DebugOutput.println("B m_provisional_composite_object is null");
                        }
                        b_handled = true;
                        // This break only leaves the switch, so the press point is still recorded
                        // below.
                        break;
                    } else if ((!m_controller.getShiftKeyDown()) &&
                            (m_controller.getSelectedObjects().contains(rco_under_mouse)) &&
                            (!repeat_press_p)) {
                        // press on an already selected object without shift key
                        DebugOutput.println("S1");
                        // S1: pressing an already selected object away from the last press only
                        // switches to moving, and the selection is unchanged.
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);

                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else if ((!m_controller.getShiftKeyDown()) &&
                            ((rco_under_mouse instanceof ss02_Controller.EncirclingRegionIndicator))) {
                        // press on the region indicator without shift key
                        DebugOutput.println("S1e");
                        // S1e is tested before S2 so that pressing the region indicator, which
                        // need not be in the selection, moves the current selection instead of
                        // replacing it with the indicator's own options.
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);

                        m_controller.setLastPressedRCO(rco_under_mouse);

                    } else if (!m_controller.getShiftKeyDown() &&
                            !m_controller.getSelectedObjects().contains(rco_under_mouse)) {
                        // press on an unselected object without shift key: it replaces the selection
                        DebugOutput.println("S2");
                        // S2 replaces the selection with the object's next selection option and
                        // drops the region indicators, any provisional group and the latest
                        // splits. It then goes straight to moving, so one press and drag moves a
                        // newly picked object.
                        m_controller.clearSelectedObjectsList();
                        m_controller.setSelectedObjects(rco_under_mouse.getNextSelectionOption());
                        m_controller.clearCeris();
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.undoAndClearLatestSplitOperations();
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);
                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else if ((!m_controller.getShiftKeyDown()) &&
                            m_controller.getSelectedObjects().contains(rco_under_mouse) &&
                            repeat_press_p) {
                        // repeated press without shift key: cycle the selection on release
                        DebugOutput.println("S3");
                        // S3 only arms CYCLE_SELECTION. The cycle itself runs in the
                        // MOUSE_MOVE_SELECTIONS branch of mouseReleased, and only if the release
                        // stays within the threshold; dragging from a repeat press moves the
                        // selection instead.
                        m_i_release_mode = sm_i_CYCLE_SELECTION_RELEASE_MODE;
                        m_controller.clearCeris();
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);

                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else if (m_controller.getShiftKeyDown() &&
                            !m_controller.getSelectedObjects().contains(rco_under_mouse) &&
                            !repeat_press_p) {
                        // initiate adding a single next rco
                        DebugOutput.println("S4");
                        // S4 records ADD as the cycle direction and clears any armed release mode,
                        // so a later repeat press (S5 or S7) keeps adding.
                        // initiateCycleAddToSelection runs at once, and the selection is grouped
                        // provisionally before moving starts.
                        m_i_cycle_add_or_remove_selection = sm_i_CYCLE_ADD_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.initiateCycleAddToSelection(rco_under_mouse);
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.clearCeris();
                        m_controller.createProvisionalCompositeObjectForSelection();
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);

                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else if (m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains(rco_under_mouse) &&
                            repeat_press_p) {
                        // S5 continues the direction set by an earlier S4 or S6 press; with no
                        // direction recorded, nothing is armed. The mode becomes
                        // MOUSE_MOVE_SELECTIONS, so the release branch for that mode carries out
                        // the cycle.
                        DebugOutput.println("S5");
                        m_controller.clearCeris();
                        if (m_i_cycle_add_or_remove_selection == sm_i_CYCLE_ADD_STATE) {
                            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE;
                        } else if (m_i_cycle_add_or_remove_selection == sm_i_CYCLE_REMOVE_STATE) {
                            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE;
                        } else {
                            DebugOutput.println("m_i_cycle_add_or_remove_selection value " +
                                    m_i_cycle_add_or_remove_selection + " not relevant now");
                        }
                        m_controller.setActionMode(ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE);
                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);

                    } else if (m_controller.getShiftKeyDown() &&
                            m_controller.getSelectedObjects().contains(rco_under_mouse) &&
                            !repeat_press_p) {
                        // initiate removing a single next rco
                        DebugOutput.println("S6");
                        // S6 records REMOVE and calls initiateCycleRemoveFromSelection at once.
                        // Unlike S4 it does not start moving: the mode becomes NOTHING if the
                        // selection is now empty, otherwise SOMETHING_SELECTED.
                        m_controller.clearCeris();
                        m_i_cycle_add_or_remove_selection = sm_i_CYCLE_REMOVE_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.initiateCycleRemoveFromSelection(rco_under_mouse);
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.createProvisionalCompositeObjectForSelection();

                        if (m_controller.getSelectedObjects().size() == 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        }

                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else if (m_controller.getShiftKeyDown() &&
                            !m_controller.getSelectedObjects().contains(rco_under_mouse) &&
                            repeat_press_p) {
                        // S7 arms the release mode as S5 does but sets SOMETHING_SELECTED, so the
                        // SOMETHING_SELECTED branch of mouseReleased carries out the pending add
                        // or remove.
                        DebugOutput.println("S7");
                        m_controller.clearCeris();
                        if (m_i_cycle_add_or_remove_selection == sm_i_CYCLE_ADD_STATE) {
                            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE;
                        } else if (m_i_cycle_add_or_remove_selection == sm_i_CYCLE_REMOVE_STATE) {
                            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE;
                        } else {
                            DebugOutput.println("m_i_cycle_add_or_remove_selection value " +
                                    m_i_cycle_add_or_remove_selection + " not understood");
                        }
                        m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        m_controller.setLastPressedRCO(rco_under_mouse);
                        m_controller.setToolbarFontPropertiesToThatOfTSBO(rco_under_mouse);
                    } else {
                        DebugOutput.println("uncaught mouse press ");
                        DebugOutput.println(" last press: (" + m_controller.getLastPressX() +
                                ", " + m_controller.getLastPressY() + ")" + " this press: (" +
                                ev.getX() + ", " + ev.getY() + ")" +
                                " rco_under_mouse: " + rco_under_mouse.toString() +
                                " last pressed object: " +
                                m_controller.getLastPressedRCO().toString() +
                                " shift key down: " + m_controller.getShiftKeyDown() +
                                " repeat_press_p: " + repeat_press_p);
                    }
                }
                b_handled = true;
                break;
            }
            // Selections are already moving, so a press here is only logged; the press point is
            // still recorded below.
            case ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
                DebugOutput.println("don't expect a mousePressed event in " + m_controller.getActionMode()
                + " mode");
                break;
            // Drawing starts a drag at the press point, and the stroke is built from it on
            // release. The press is not reported as handled.
            case ss02_Controller.sm_i_MOUSE_DRAW_MODE:
                m_controller.initiateDrag(ev.getX(), ev.getY());
                break;
            // Both zoom modes start a zoom drag from the press point, and the release performs the
            // zoom.
            case ss02_Controller.sm_i_MOUSE_DRAG_ZOOM_MODE:
            case ss02_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
                m_controller.initiateDragForZoom(ev.getX(), ev.getY());
                b_handled = true;
                break;
            // A press while editing text first completes the entry, then re-dispatches the same
            // event under whatever mode completion leaves, so the press also acts on the canvas.
            // The recursive call records the press point, and this call then records the same
            // values again.
            case ss02_Controller.sm_i_TEXT_EDIT_MODE:
                DebugOutput.println("S86");
                m_controller.textEntryCompleted(true);
                mousePressed(ev); // react to it after text entry completed
                break;
            // With rotate/scale handles showing, a press on a handle starts the rotate/scale drag.
            // A press anywhere else removes the handles and is handled as a press in
            // SOMETHING_SELECTED mode.
            case ss02_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE: {
                DebugOutput.println("S44");
                RotateScaleDragRectangle.RSDragRectangleElement handle_object_under_mouse =
                        (RotateScaleDragRectangle.RSDragRectangleElement) m_controller.getRSDRHandleUnderLoc(m_controller.getLastImageX(),
                        m_controller.getLastImageY(), m_controller.m_dl_rotate_scale_drag_rectangle_list);
                if (handle_object_under_mouse != null) {
                    // The handle under the press is kept on the controller for the drag, and the
                    // selection is grouped provisionally so the release can promote the group.
                    m_controller.m_rotate_scale_handle = handle_object_under_mouse;
                    m_controller.createProvisionalCompositeObjectForSelection();
                    m_controller.setActionMode(ss02_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE);
                    b_handled = true;
                } else {
                    DebugOutput.println("leaving rotate/scale selections mode");
                    // get rid of stretch handles and mode and do regular press treatment
                    m_controller.clearRotateScaleHandlesFromDisplay(m_controller.m_dl_rotate_scale_drag_rectangle_list);
                    m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                    // Returns the re-dispatched result directly; the recursive call has already
                    // recorded the press point.
                    return mousePressed(ev);
                }
                break;
            }

            // Both polygon edit modes pick the vertex near the press in raw panel coordinates and
            // switch to the matching vertex-drag mode. The release decides whether the drag ends
            // editing.
            case ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE:
                m_controller.selectPolygonPointsToEdit(ev.getX(), ev.getY());
                m_controller.setActionMode(ss02_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE);
                break;
            case ss02_Controller.sm_i_EDIT_KEYSTONE_POLYGON_MODE:
                m_controller.selectPolygonPointsToEdit(ev.getX(), ev.getY());
                m_controller.setActionMode(ss02_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE);
                break;
            default:
                break;
        }

        // Stored only after the switch, so the branches above, and repeat_press_p in particular,
        // compare against the previous press. mouseReleased then compares against this one.
        m_controller.setLastPressX(ev.getX());
        m_controller.setLastPressY(ev.getY());

        return b_handled;
    }

    /**
     * Finishes whatever the press started, chosen by the current action mode. It completes
     * drag-path and polygon selections, applies pending cycles, records moves and rotate/scale
     * drags as undoable operations, and finishes zooms, pen strokes and keystone point placement.
     * The release point is stored as the last location at the end, except on the early returns.
     */
    @Override
    public boolean mouseReleased(MouseEvent ev) {
        boolean b_handled = false;

        // Compares this release with the press point stored at the end of mousePressed. With a
        // press at (50, 50), a release at (51, 51) counts as in place and one at (50, 53) does
        // not.
        boolean released_where_pressed_p =
                (Geometry.twoPointDistance((float) m_controller.getLastPressX(), (float) m_controller.getLastPressY(),
                (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD);
        // A release away from its press cancels the pending cycle state, the armed release mode
        // and the left-click flag, so the branches below see a plain drag or move.
        if (!released_where_pressed_p) {
            m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
            m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
            b_mouse_left_clicked = false;
        }

        switch (m_controller.getActionMode()) {
            // Releases are not expected in these modes. Every press in NOTHING mode changes the
            // mode, and a press in AWAIT mode either enters PERFORM mode or is re-dispatched in
            // SOMETHING_SELECTED mode.
            case ss02_Controller.sm_i_NOTHING_MODE:
            case ss02_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
                DebugOutput.println("don't expect a mouseReleased event in " + m_controller.getActionMode()
                + " mode");
                break;
            // A drag path started from NOTHING or SOMETHING_SELECTED ends here with one of three
            // outcomes. A click in place starts a polyline selection; shift pressed after the
            // press turns a rectangle drag into an editable polygon; anything else selects the
            // objects the drag covered.
            case ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE:
                // a click released where it was made starts a polyline selection
                if (released_where_pressed_p &&
                        b_mouse_left_clicked &&
                        Geometry.twoPointDistance((float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(),
                        (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD) {
                    // R20 needs the release within the threshold of both the press and the last
                    // recorded click, with the left button. The toolbar gains the button that
                    // exits polygon selection.
                    DebugOutput.println("R20");
                    m_controller.initiateDragSelectionPolyline(ev.getX(), ev.getY());
                    m_controller.setActionMode(ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE);
                    m_controller.m_interaction_pane.getToolbar().add(m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
                    m_controller.m_interaction_pane.getToolbar().revalidate();
                    m_controller.m_interaction_pane.repaint();

                    b_handled = true;
                } else if (m_controller.getShiftKeyDown() && !m_b_shift_key_down_on_last_mouse_press &&
                        !m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
                    // R22 needs shift down now but not at the press, and the controller must
                    // report a rectangle rather than a path. The rectangle becomes the starting
                    // polygon and is removed from the display.
                    DebugOutput.println("R22");
                    // creates polygon from dragged rectangle
                    m_controller.initiateDragSelectionPolygon(m_controller.m_drag_rectangle);
                    m_controller.m_interaction_pane.removeDisplayObject(m_controller.m_drag_rectangle);
                    m_controller.setActionMode(ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE);
                    m_controller.m_interaction_pane.getToolbar().add(m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
                    m_controller.m_interaction_pane.getToolbar().revalidate();
                    m_controller.m_interaction_pane.repaint();
                    b_handled = true;
                } else {
                    // Default outcome: select what the drag rectangle and path cover.
                    // selectDragPathObjects fills split_objects_op_list with SplitObjectOperation
                    // entries and receives the mask holder.
                    SplitObjectOperation so_op;
                    DList selection;
                    // a potentially empty list
                    DList split_objects_op_list = new DList();

                    // The selection runs at the highest thread priority, and the finally block
                    // restores the saved priority even if the selection throws.
                    i_currentPriority = Util.maxOutThisThreadPriority();
                    try {
                        selection = m_controller.selectDragPathObjects(m_controller.getDragRectangle(),
                                m_controller.getDragPath(), split_objects_op_list, m_mask_bitmap_passer);
                    } finally {
                        Util.setThisThreadPriority(i_currentPriority);
                    }

                    // fragments split off a selected object join the selection
                    if (split_objects_op_list != null) {
                        // When a split's original object is already selected, its split-off pieces
                        // are added to the selection, so a selected object cut by the path stays
                        // wholly selected.
                        DList current_selected_objects_list = m_controller.getSelectedObjects();
                        for (Enumeration<?> iterator = split_objects_op_list.elements(); iterator.hasMoreElements();) {
                            so_op = (SplitObjectOperation) iterator.nextElement();
                            if (current_selected_objects_list.contains(so_op.m_original_rco)) {
                                m_controller.addSelectedObjects(so_op.m_split_off_rcos);
                            }
                        }
                    }

                    // Continues when the drag hit something or a selection already exists. Only
                    // when both are empty does the release fall back to NOTHING mode.
                    if (!((selection == null) || (selection.size() == 0)) ||
                            (m_controller.getSelectedObjects().size() != 0)) {

                        DebugOutput.println("R8/9 " + selection.size() + " objects: ");
                        s.printRawList(selection);

                        DebugOutput.println("existing selected_objects list: " + m_controller.getSelectedObjects().size());
                        s.printRawList(m_controller.getSelectedObjects());

                        // The new hits go to toggleSelectedObjects along with the current
                        // selection. A shift-started drag (S8) left that selection in place, and a
                        // plain drag (S9) cleared it.
                        m_controller.toggleSelectedObjects(selection);

                        // A highlight built from the mask in element 0 is added both to
                        // m_dl_ceri_list and to the display. Pressing this indicator later moves
                        // the selection (S1e) or opens the popup.
                        Bitmap encircling_mask_highlight_bitmap = m_mask_bitmap_passer[0].makeSemitransparentBitmapOfBinaryMask();
                        ss02_Controller.EncirclingRegionIndicator eri = new ss02_Controller.EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
                        m_controller.m_dl_ceri_list.add(eri);
                        m_controller.m_interaction_pane.addDisplayObject(eri);

                        m_controller.refreshSelectedObjectsViewObjects();
                        // A single hit is made self-selectable, so later presses on it count as
                        // hits rather than empty space.
                        if (selection.size() == 1) {
                            RufConcreteObject selected_primary = (RufConcreteObject) selection.at(0);
                            selected_primary.m_self_selectable_p = true;
                        }
                        // Several selected objects are grouped provisionally; a later move or
                        // rotate/scale release can promote that group when auto-group mode is on.
                        if (m_controller.getSelectedObjects().size() > 1) {
                            m_controller.createProvisionalCompositeObjectForSelection();
                        }

                        m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        // The splits become the latest split operations. A later move or
                        // rotate/scale release bundles them into its undoable operation, and S2 or
                        // S9 presses pass them to undoAndClearLatestSplitOperations.
                        m_controller.addToLatestSplitOperations(split_objects_op_list);

                    } else {
                        // Nothing was selected and nothing was hit, so the toolbar font and both
                        // cycle fields are reset.
                        DebugOutput.println("R8/9 B on clear slate from Path mode");
                        m_controller.restoreToolbarFontDefaults();
                        m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                    }

                    b_handled = true;
                }
                break;
            // Reached after S6 or S7 presses. Only an in-place release acts, carrying out the add
            // or remove that S7 armed; a release away from the press leaves the mode unchanged.
            case ss02_Controller.sm_i_SOMETHING_SELECTED_MODE:
                if (released_where_pressed_p) {
                    if (m_i_release_mode == sm_i_NINGUNA_RELEASE_MODE) {
                        // mousePressed event determined no cycle-add or remove is happening
                        DebugOutput.println("S6 Release   m_i_release_mode " + m_i_release_mode);
                    } else if (m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE) {
                        // Before cycleAddToSelection runs on the last pressed object, the
                        // provisional group and the latest splits are discarded. A new provisional
                        // group is then built for the grown selection.
                        DebugOutput.println("S7 Release Add ");
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.clearLatestSplitOperations();
                        m_controller.cycleAddToSelection(m_controller.getLastPressedRCO());
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.createProvisionalCompositeObjectForSelection();
                        m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                    } else if (m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE) {
                        // Remove counterpart of the add branch; if the selection empties, the mode
                        // falls back to NOTHING.
                        DebugOutput.println("S7 Release Remove ");
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.clearLatestSplitOperations();
                        m_controller.cycleRemoveFromSelection(m_controller.getLastPressedRCO());
                        m_controller.refreshSelectedObjectsViewObjects();
                        m_controller.createProvisionalCompositeObjectForSelection();

                        if (m_controller.getSelectedObjects().size() == 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        }
                    } else {
                        DebugOutput.println("S6 S7 unknown m_i_release_mode " + m_i_release_mode);
                        m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                    }
                }
                b_handled = true;
                break;
            // Reached after L2, S1, S1e, S2, S3, S4 and S5 presses. A release in place runs any
            // armed cycle, and a release after a drag records the move.
            case ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
                if (released_where_pressed_p) {
                    // S3 armed this mode. cycleSelection is applied to the last pressed object,
                    // and an emptied selection returns to NOTHING mode.
                    if (m_i_release_mode == sm_i_CYCLE_SELECTION_RELEASE_MODE) {
                        DebugOutput.println("S3 Release");
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.clearLatestSplitOperations();
                        m_controller.cycleSelection(m_controller.getLastPressedRCO());
                        m_controller.createProvisionalCompositeObjectForSelection();
                        m_controller.refreshSelectedObjectsViewObjects();

                        if (m_controller.getSelectedObjects().size() == 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        }
                    } else if (m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_MODE) {
                        // S5 armed an add or a remove. Both mirror the SOMETHING_SELECTED
                        // branches, except that the group is rebuilt before the view refresh and
                        // an empty result returns to NOTHING mode.
                        DebugOutput.println("S5 Release Add");
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.clearLatestSplitOperations();
                        m_controller.cycleAddToSelection(m_controller.getLastPressedRCO());
                        m_controller.createProvisionalCompositeObjectForSelection();
                        m_controller.refreshSelectedObjectsViewObjects();

                        if (m_controller.getSelectedObjects().size() == 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        }
                    } else if (m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_MODE) {
                        DebugOutput.println("S5 Release Remove");
                        m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                        m_controller.nullifyAnyProvisionalCompositeSelection();
                        m_controller.clearLatestSplitOperations();
                        m_controller.cycleRemoveFromSelection(m_controller.getLastPressedRCO());
                        m_controller.createProvisionalCompositeObjectForSelection();
                        m_controller.refreshSelectedObjectsViewObjects();

                        if (m_controller.getSelectedObjects().size() == 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        }
                    } else {
                        // A press and release in place with no cycle armed. The selection stays,
                        // Group and Merge are enabled when several objects are selected, and the
                        // mode reflects whether anything is selected.
                        DebugOutput.println("release where pressed. L2, S2, S4 " + m_i_release_mode);
                        if (m_controller.getSelectedObjects().size() > 1) {
                            m_popup_Group_menuitem.setEnabled(true);
                            m_popup_Merge_menuitem.setEnabled(true);
                            m_popup_Ungroup_menuitem.setEnabled(false);
                        }
                        if (m_controller.getSelectedObjects().size() > 0) {
                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                        } else {
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        }
                    }
                } else {
                    // the selection was moved; record the translation as an undoable operation
                    if ((ev.getX() != m_controller.getLastX()) || (ev.getY() != m_controller.getLastY())) {
                        // If the pointer moved since the last recorded location, one more drag
                        // update is sent through the controller's m_dpmml, so the objects end at
                        // the release point before the offset is recorded.
                        System.out.println("synchronizing with one last mouseDragged event");
                        m_controller.m_dpmml.mouseDragged(ev);
                    }
                    // Collects the group operations that must be undone and redone together with
                    // the move.
                    DList associated_co_ops = new DList();
                    DList operation_list;

                    if (m_controller.m_provisional_composite_object == null) {
                        DebugOutput.println("L2, S2 release after move, no group to promote ");
                    } else {
                        DebugOutput.println("L2, S2 release after move, promoting " +
                                m_controller.m_provisional_composite_object.toString());
                    }

                    // The provisional group is resized to the moved objects before any promotion.
                    m_controller.resizeAnyProvisionalCompositeSelection();

                    // With auto-group on, a promoted provisional group gets an AddCOOperation, and
                    // promoteRufObjectSelectionToItsConstituents(1) is called on the group to put
                    // it at the front of its constituents' lists.
                    if (m_controller.m_b_basic_auto_group_mode) {
                        if (m_controller.promoteAnyProvisionalCompositeSelection()) {
                            AddCOOperation add_co_op = new AddCOOperation(m_controller.m_provisional_composite_object, m_controller);
                            associated_co_ops.add(add_co_op);
                        }
                        if (m_controller.m_provisional_composite_object != null) {
                            DebugOutput.println("promoting CO " + m_controller.m_provisional_composite_object.toString() +
                                    " to front of its constituents lists");
                            m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
                        }
                    }

                    // With auto-ungroup on, the operations returned by
                    // restructureCompositeObjectsForMovedRCOs for the moved selection join the
                    // collected list.
                    if (m_controller.m_b_basic_auto_ungroup_mode) {
                        operation_list = m_controller.restructureCompositeObjectsForMovedRCOs(
                                m_controller.getSelectedObjects(), false, false);
                        associated_co_ops = Util.nappend(operation_list, associated_co_ops);
                    }

                    // The latest split operations are included too, so one undo entry carries the
                    // splits, the group changes and the move.
                    associated_co_ops = Util.nappend(associated_co_ops,
                            m_controller.getLatestSplitOperations());

                    // The offset is the image-space distance from the press to the last location:
                    // pressed at image x 40 and last at 55 gives dx 15. The operation receives a
                    // clone of the selection list rather than the live list.
                    TranslateObjectsOperation translate_objects_op = new TranslateObjectsOperation(
                            (DList) m_controller.getSelectedObjects().clone(),
                            m_controller.m_provisional_composite_object, associated_co_ops,
                            m_controller.getLastImageX() - m_controller.getLastPressImageX(),
                            m_controller.getLastImageY() - m_controller.getLastPressImageY(), m_controller);
                    // Registering hands the finished move to the undo manager.
                    m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation(translate_objects_op);

                    // grow the panel and image if the moved objects reach past them
                    BoundingBox selecteds_new_bbox = Geometry.unionOfBoundingBoxes(m_controller.getSelectedObjects());
                    // The union's lower-right corner is passed as the needed width and height. If
                    // the moved objects' union ends at (820, 610), the panel and image are asked
                    // to be at least 820 by 610.
                    int iw = (int) selecteds_new_bbox.getBoundingBoxLowerRightX();
                    int ih = (int) selecteds_new_bbox.getBoundingBoxLowerRightY();
                    m_controller.getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw, ih);
                    m_controller.getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw, ih);
                    m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                }
                b_handled = true;
                break;
            // The drag path is removed from the display and turned into a pen stroke, which joins
            // the primary objects and the display when createPenStrokeFromDrag returns one. The
            // mode stays in drawing and the event is not reported as handled.
            case ss02_Controller.sm_i_MOUSE_DRAW_MODE: {
                m_controller.m_interaction_pane.removeDisplayObject(m_controller.getDragPath());
                RufConcreteObject ps = m_controller.createPenStrokeFromDrag();
                if (ps != null) {
                    m_controller.addPrimaryObject(ps);
                    m_controller.getInteractionPane().addDisplayObject(ps);
                }
                break;
            }
            // A rotate/scale drag is committed only if the pointer moved since the last recorded
            // location. Group and split operations are gathered as for a move and passed to
            // executeRotateScaleSelections.
            case ss02_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE:
                DebugOutput.println("R44");
                if ((ev.getX() != m_controller.getLastX()) || (ev.getY() != m_controller.getLastY())) {
                    DList associated_co_ops = new DList();
                    DList operation_list;

                    if (m_controller.m_provisional_composite_object == null) {
                        DebugOutput.println("L55, S55 release after perform rotate/scale, no group to promote ");
                    } else {
                        DebugOutput.println("L55, S55 release after perform rotate/scale, promoting " +
                                m_controller.m_provisional_composite_object.toString());
                    }

                    m_controller.resizeAnyProvisionalCompositeSelection();

                    if (m_controller.m_b_basic_auto_group_mode) {
                        if (m_controller.promoteAnyProvisionalCompositeSelection()) {
                            AddCOOperation add_co_op = new AddCOOperation(m_controller.m_provisional_composite_object, m_controller);
                            associated_co_ops.add(add_co_op);
                        }
                        if (m_controller.m_provisional_composite_object != null) {
                            DebugOutput.println("promoting CO " + m_controller.m_provisional_composite_object.toString() +
                                    " to front of its constituents lists");
                            m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
                        }
                    }

                    if (m_controller.m_b_basic_auto_ungroup_mode) {
                        operation_list = m_controller.restructureCompositeObjectsForMovedRCOs(
                                m_controller.getSelectedObjects(), false, false);
                        associated_co_ops = Util.nappend(operation_list, associated_co_ops);
                    }

                    associated_co_ops = Util.nappend(associated_co_ops,
                            m_controller.getLatestSplitOperations());

                    m_controller.executeRotateScaleSelections(associated_co_ops);

                }
                // Always returns to AWAIT mode, keeping the handles up for another rotate/scale
                // drag; a press away from them leaves the mode.
                m_controller.setActionMode(ss02_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE);
                b_handled = true;
                break;

            // One-shot zoom: after executeZoom, the mode saved in m_i_mode_push is restored and
            // the zoom button's background is reset.
            case ss02_Controller.sm_i_MOUSE_DRAG_ZOOM_MODE:
                m_controller.executeZoom();
                DebugOutput.println("restoring previous mode " + m_controller.m_i_mode_push);
                m_controller.getCustomizer().m_button_zoom.setBackground(Color.lightGray);

                m_controller.setActionMode(m_controller.m_i_mode_push);
                b_handled = true;
                break;
            // A release after the popup opened returns to SOMETHING_SELECTED.
            case ss02_Controller.sm_i_POPUP_MENU:
                m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                b_handled = true;
                break;
            // Each release while drawing a selection polygon either adds a vertex or finishes the
            // polygon. It finishes only on a left click in place at the last click point.
            case ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE:
                DebugOutput.println("released_where_pressed_p: " + released_where_pressed_p + " last_click: (" + m_controller.getLastClickX() + ", " +
                        m_controller.getLastClickY() + ") this_point: (" + ev.getX() + ", " +
                        ev.getY() + ") b_mouse_left_clicked: " + b_mouse_left_clicked);

                if (released_where_pressed_p &&
                        b_mouse_left_clicked &&
                        Geometry.twoPointDistance((float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(),
                        (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD) {
                    // terminating polygon
                    if (m_controller.getShiftKeyDown()) {
                        // With shift held, the polygon is kept for editing. The current polyline,
                        // if any, becomes m_drag_polygon, which is shown in its single-perspective
                        // view while the polyline is removed. When R88a re-dispatches, the
                        // polyline is already null and the edited polygon is reused.
                        DebugOutput.println("R212 shift key down so entering EditSelectionPolygonMode");
                        if (m_controller.m_drag_polyline != null) {
                            m_controller.m_drag_polygon = new Polygon(m_controller.m_drag_polyline);
                        }
                        m_controller.m_interaction_pane.setViewSinglePerspectiveMode(m_controller.m_drag_polygon, 0, s.red);
                        m_controller.m_interaction_pane.removeDisplayObject(m_controller.m_drag_polyline);
                        m_controller.m_drag_polyline = null;
                        m_controller.m_interaction_pane.addDisplayObject(m_controller.m_drag_polygon);
                        m_controller.setActionMode(ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE);
                    } else {

                        DebugOutput.println("R213 shift key not down");

                        // Without shift the shape is applied: the polyline if present, otherwise
                        // the edited polygon, selects objects as in drag-path mode, and the hits
                        // are merged, highlighted and recorded the same way.
                        SplitObjectOperation so_op;
                        DList selection;
                        // a potentially empty list
                        DList split_objects_op_list = new DList();

                        i_currentPriority = Util.maxOutThisThreadPriority();
                        try {
                            if (m_controller.m_drag_polyline != null) {
                                selection = m_controller.selectDragPathObjects(null,
                                        m_controller.m_drag_polyline, split_objects_op_list, m_mask_bitmap_passer);
                            } else {
                                selection = m_controller.selectDragPathObjects(null,
                                        m_controller.m_drag_polygon, split_objects_op_list, m_mask_bitmap_passer);
                            }
                        } finally {
                            Util.setThisThreadPriority(i_currentPriority);
                        }

                        // fragments split off a selected object join the selection
                        if (split_objects_op_list != null) {
                            DList current_selected_objects_list = m_controller.getSelectedObjects();
                            for (Enumeration<?> iterator = split_objects_op_list.elements(); iterator.hasMoreElements();) {
                                so_op = (SplitObjectOperation) iterator.nextElement();
                                if (current_selected_objects_list.contains(so_op.m_original_rco)) {
                                    m_controller.addSelectedObjects(so_op.m_split_off_rcos);
                                }
                            }
                        }

                        //put back to regular toolbar buttons
                        m_controller.m_interaction_pane.getToolbar().remove(m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection);
                        // The exit-polygon button added when this selection began is removed
                        // before the outcome is decided, on both the hit and the empty paths.
                        m_controller.m_interaction_pane.getToolbar().revalidate();
                        m_controller.m_interaction_pane.repaint();

                        // Same outcome rule as drag-path mode: continue if anything was hit or is
                        // already selected, otherwise reset to NOTHING.
                        if (!((selection == null) || (selection.size() == 0)) ||
                                (m_controller.getSelectedObjects().size() != 0)) {

                            DebugOutput.println("R21 " + selection.size() + " objects: ");
                            s.printRawList(selection);

                            m_controller.toggleSelectedObjects(selection);

                            Bitmap encircling_mask_highlight_bitmap = m_mask_bitmap_passer[0].makeSemitransparentBitmapOfBinaryMask();
                            ss02_Controller.EncirclingRegionIndicator eri = new ss02_Controller.EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
                            m_controller.m_dl_ceri_list.add(eri);
                            m_controller.m_interaction_pane.addDisplayObject(eri);

                            m_controller.refreshSelectedObjectsViewObjects();
                            if (selection.size() == 1) {
                                RufConcreteObject selected_primary = (RufConcreteObject) selection.at(0);
                                selected_primary.m_self_selectable_p = true;
                            }
                            if (m_controller.getSelectedObjects().size() > 1) {
                                m_controller.createProvisionalCompositeObjectForSelection();
                            }

                            m_controller.setActionMode(ss02_Controller.sm_i_SOMETHING_SELECTED_MODE);
                            m_controller.addToLatestSplitOperations(split_objects_op_list);

                        } else {
                            DebugOutput.println("R8/9 A on clear slate from Polygon mode");
                            m_controller.restoreToolbarFontDefaults();
                            m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
                            m_i_release_mode = sm_i_NINGUNA_RELEASE_MODE;
                            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                        }
                    }
                } else {
                    // extend the polyline to the release point
                    m_controller.addEndpointToDragSelectionPolyline(ev.getX(), ev.getY());
                    m_dp.repaint(m_controller.m_i_window_drag_min_x - 1,
                            m_controller.m_i_window_drag_min_y - 1,
                            m_controller.m_i_window_drag_max_x + 2,
                            m_controller.m_i_window_drag_max_y + 2);
                }
                b_handled = true;
                break;

            // Releases in text edit mode are only logged and left unhandled.
            case ss02_Controller.sm_i_TEXT_EDIT_MODE:
                DebugOutput.println("R86");
                break;

            // Persistent zoom stays in its mode after zooming, unlike the one-shot zoom above.
            case ss02_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
                m_controller.executeZoom();
                b_handled = true;
                break;

            // After a selection-polygon vertex drag, a left click in place at the last click point
            // finishes the polygon by re-dispatching this release in DRAG_SELECT_POLYGON mode.
            // Otherwise editing continues with the next press.
            case ss02_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE:
                DebugOutput.println("R88 released_where_pressed_p: " + released_where_pressed_p + " last_click: (" + m_controller.getLastClickX() + ", " +
                        m_controller.getLastClickY() + ") this_point: (" + ev.getX() + ", " +
                        ev.getY() + ") b_mouse_left_clicked: " + b_mouse_left_clicked);

                if (released_where_pressed_p &&
                        b_mouse_left_clicked &&
                        Geometry.twoPointDistance((float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(),
                        (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD) {
                    // a click terminates the selection process
                    DebugOutput.println("R88a");
                    m_controller.m_drag_polyline = null;
                    m_controller.setActionMode(ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE);
                    // Clearing the polyline first makes the re-dispatched release use the edited
                    // m_drag_polygon. If shift is still down, it returns to polygon editing
                    // instead of selecting.
                    return mouseReleased(ev);
                } else {
                    DebugOutput.println("R88b");
                    m_controller.setActionMode(ss02_Controller.sm_i_EDIT_SELECTION_POLYGON_MODE);
                }
                break;

            // Keystone counterpart: a click in place ends point placement, otherwise the next
            // press picks another vertex.
            case ss02_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE:
                DebugOutput.println("R108 released_where_pressed_p: " + released_where_pressed_p + " last_click: (" + m_controller.getLastClickX() + ", " +
                        m_controller.getLastClickY() + ") this_point: (" + ev.getX() + ", " +
                        ev.getY() + ") b_mouse_left_clicked: " + b_mouse_left_clicked);
                if (released_where_pressed_p &&
                        b_mouse_left_clicked &&
                        Geometry.twoPointDistance((float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(),
                        (float) ev.getX(), (float) ev.getY()) < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD) {
                    // a click ends point placement and applies the keystone correction
                    m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
                    // The mode is set to NOTHING before the correction runs, and the early return
                    // skips storing the release as the last location.
                    m_controller.performKeystoneCorrection();
                    return true;
                } else {
                    m_controller.setActionMode(ss02_Controller.sm_i_EDIT_KEYSTONE_POLYGON_MODE);
                }
                break;

            default:
                break;
        }

        // Stores the release as the last location for the next event; the early returns above skip
        // this.
        m_controller.setLastX(ev.getX());
        m_controller.setLastY(ev.getY());

        return b_handled;
    }

}
