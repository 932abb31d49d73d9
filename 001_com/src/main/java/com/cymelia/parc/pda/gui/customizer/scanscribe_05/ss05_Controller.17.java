package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.applications.xscribe.XScribeRecognizer;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.SimpleTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.TranslateObjectsOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.Enumeration;
import javax.swing.JFrame;

public class ss05_Controller extends Controller implements ITextEntryRecipient
{
    //Important component instances
    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;

    public XScribeRecognizer m_xs_recognizer;
    public ss05_DisplayPanelMouseListenerInkMode m_dpml_ink_mode;

    public boolean m_b_basic_auto_group_mode = true;
    public boolean m_b_basic_auto_ungroup_mode = true;

    public DList m_dl_selected_objects_list = new DList();

    //this is the composite object currently being selected
    public CompositeObject m_provisional_composite_object = null;

    public float m_f_image_drag_start_x, m_f_image_drag_start_y;
    public int m_i_window_drag_min_x, m_i_window_drag_min_y;
    public int m_i_window_drag_max_x, m_i_window_drag_max_y;
    public float m_f_image_drag_min_x, m_f_image_drag_min_y;
    public float m_f_image_drag_max_x, m_f_image_drag_max_y;

    public String m_str_text_entry_font_color;

    //the undo/edit admin associated with this controller
    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    public static int m_millis_allowed_to_accept_relatively_short_path_as_stroke;

    /**
     * Checks whether the current selection has a formality counterpart.
     * The first slot is set for a counterpart of formality level 2, the
     * second slot for a counterpart of formality level 1.
     */
    public boolean[] assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects()
	{
	boolean[] formality_possibilities = new boolean[2];

	//first deal with the case that the current selection includes a general CompositeObject.
	//If it does not, then check for the stroke-group special case.
	RufObject co = returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);
	if (co != null)
	    {
	    RufObject counterpart_ro = co.getFormalityCounterpart();
	    if (counterpart_ro != null)
		{
		int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
		if (counterpart_ro_formality_level == 2)
		    {
		    formality_possibilities[0] = true;
		    }
		else
		    if (counterpart_ro_formality_level == 1)
			{
			formality_possibilities[1] = true;
			}
		// This returns as soon as any counterpart exists, even one of another level, which leaves
		// both slots false.
		return(formality_possibilities);
		}
	    }

	//check the special case of a stroke-based group.
	RufConcreteObject rco;
	Enumeration iterator = m_dl_selected_objects_list.elements();
	while (iterator.hasMoreElements())
	    {
	    // Every selected object is cast to RufConcreteObject, so any other type here throws
	    // ClassCastException.
	    rco = (RufConcreteObject) iterator.nextElement();
	    OrderedSet afri_roles = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
	    if (afri_roles != null)
		{
		Enumeration roles_iterator = afri_roles.elements();
		// Only the first such relation of each object is examined. Flags from all selected objects
		// accumulate, and none are cleared.
		if (roles_iterator.hasMoreElements())
		    {
		    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
		    RufObject counterpart_ro = afri.getRelatedToObject();
		    int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
		    if (counterpart_ro_formality_level == 2)
			{
			formality_possibilities[0] = true;
			}
		    if (counterpart_ro_formality_level == 1)
			{
			formality_possibilities[1] = true;
			}
		    }
		}
	    }
	//special case -- if there is exactly one PenStroke object in the current selection,
	//we'll just return a "true" in the first slot.
	if (m_dl_selected_objects_list.size() ==  1)
	    {
	    RufObject ro = (RufObject) m_dl_selected_objects_list.at(0);
	    if (ro instanceof PenStroke)
		{
		PenStroke pen_stroke = (PenStroke) ro;
		formality_possibilities[0] = true;
		}
	    }
	return(formality_possibilities);
	}

    /**
     * Opens a dialog to edit the text tag metadata of ro, creating a MetadataLink if none exists.
     */
    public void editTextTag(RufObject ro)
    {
	String metadata_text = null;
	MetadataObject mdo = null;
	MetadataObject existing_text_tag_mdo = null;

	getInteractionPane().getDisplayPanel();

	ro.getRelationsOfType("MetadataLink");
	// Metadata type 0 is also used when creating a new tag below, so a later edit finds and
	// updates the same object.
	existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType(ro, 0);
	metadata_text = MetadataObject.getTextTagString(ro);

	//bring up simple text-entry dialog
	SimpleTextEntry ste_dialog = null;
	if (metadata_text != null)
	    {
	    DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
	    ste_dialog = new SimpleTextEntry("Edit Text Tag", true, metadata_text);
	    }
	else
	    {
	    ste_dialog = new SimpleTextEntry("Edit Text Tag", true);
	    }
	ste_dialog.setVisible(true);
	// On cancel nothing is changed and split operations are kept.
	if (!ste_dialog.wasOkClose())
	    {
	    return;
	    }

	//extract the metadata text string from the text-entry dialog
	metadata_text = ste_dialog.getText();

	    clearLatestSplitOperations();

	DebugOutput.println("ste: " + ste_dialog.toString() + " text: " + metadata_text);

	//if there is an existing text tag metadata object, use its
	//setMetadataString method
	if (existing_text_tag_mdo != null)
	    {
	    // Updating in place keeps a single text tag per object instead of adding another link.
	    existing_text_tag_mdo.setMetadataString(metadata_text);
	    }
	else
	    {
	    //metadata object was not found, make a new instance and add
	    //it to the RufObject metadata:
	    mdo = new MetadataObject(0, metadata_text);
	    MetadataLink mdl = new MetadataLink(ro, mdo);
	    ro.addRelation(mdl);
	    }
    }

    /**
     * Opens a dialog to edit the hyperlink metadata of ro, creating a MetadataLink if none exists.
     */
    public void editHyperlink(RufObject ro)
    {
	String metadata_text = null;
	MetadataObject mdo = null;
	MetadataObject existing_hyperlink_mdo = null;

	getInteractionPane().getDisplayPanel();

	ro.getRelationsOfType("MetadataLink");
	// Metadata type 1 matches the type used when a new hyperlink object is created below.
	existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType(ro, 1);
	metadata_text = MetadataObject.getHyperlinkTextString(ro);

	//bring up simple text-entry dialog
	SimpleTextEntry ste_dialog = null;
	if (metadata_text != null)
	    {
	    DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
	    ste_dialog = new SimpleTextEntry("Edit Hyperlink", true, metadata_text);
	    }
	else
	    {
	    ste_dialog = new SimpleTextEntry("Edit Hyperlink", true);
	    }
	ste_dialog.setVisible(true);
	// On cancel nothing is changed and split operations are kept.
	if (!ste_dialog.wasOkClose())
	    {
	    return;
	    }

	//extract the metadata text string from the text-entry dialog
	metadata_text = ste_dialog.getText();

	    // Hyperlink text is trimmed before storing, while text tags are stored as entered.
	    metadata_text = metadata_text.trim();
	    clearLatestSplitOperations();

	DebugOutput.println("ste: " + ste_dialog.toString() + " text: " + metadata_text);

	//if there is an existing hyperlink metadata object, use its
	//setMetadataString method
	if (existing_hyperlink_mdo != null)
	    {
	    existing_hyperlink_mdo.setMetadataString(metadata_text);
	    }
	else
	    {
	    //metadata object was not found, make a new instance and add
	    //it to the RufObject metadata:
	    mdo = new MetadataObject(1, metadata_text);
	    MetadataLink mdl = new MetadataLink(ro, mdo);
	    ro.addRelation(mdl);
	    }
    }

    public void setUndoEditAdmin(ss05_UndoEditAdmin uea)
    {
	m_UndoEditAdmin_myEditManager = uea;
    }

    /**
     * Discards all undo history. setUndoEditAdmin must have been called first.
     */
    public void resetEditManager()
    {
	m_UndoEditAdmin_myEditManager.discardAllEdits();
    }

    public boolean m_b_TabletPCPen = false;
    //keep track of the last 2 fully collected and accepted pen paths:
    public PenPath m_last_accepted_pen_path;
    public PenPath m_previous_to_last_accepted_pen_path;
    //keep track of the corresponding PenStroke instances too:
    public PenStroke m_last_accepted_pen_stroke;
    public PenStroke m_previous_to_last_accepted_pen_stroke;

    //keep track of the last closed (non-scratchout) path
    public PenPath m_last_closed_pen_path = null;
    //keep track of the last "possible" scratchout
    public PenStroke m_last_possible_scratchout_pen_stroke = null;

    //try keeping current selection polygon as persistant member
    public Polygon m_last_selection_polygon = null;

    public int m_command_menu_x_loc;
    public int m_command_menu_y_loc;

    public PenPath m_draw_path;
    public float m_i_window_drag_start_x;
    public float m_i_window_drag_start_y;
    public long m_drag_start_time;

    public void showBringUpCommandsPopupMenuForSelectedObjects()
    {
	//bounding box union of all selected objects
	BoundingBox selected_objects_bbox = new BoundingBox();
	BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list, selected_objects_bbox);

	int x = (int) selected_objects_bbox.getLR_X() + 20;
	int y = (int) selected_objects_bbox.getUL_Y() - 20;

	// The +20/-20 offset is applied in image units and the result is scaled to window pixels. For
	// example, LR_X 100 at zoom 2 gives 240.
	m_command_menu_x_loc = (int) (x * m_display_panel.getZoom());
	m_command_menu_y_loc = (int) (y * m_display_panel.getZoom());

	//keep the menu inside the visible area
	m_command_menu_x_loc = Fmath.min(m_command_menu_x_loc, m_display_panel.getParent().getWidth() - m_dpml_ink_mode.m_bringup_command_menu_popup_menu.getWidth() - 4);
	m_command_menu_y_loc = Fmath.max(m_command_menu_y_loc, 4);

	DebugOutput.println("ss05_Controller.showBringUpCommandsPopupMenuForSelectedObjects() (" + m_command_menu_x_loc + ", " +  m_command_menu_y_loc + ")");

	m_display_panel.setComponentPopupMenu(m_dpml_ink_mode.m_bringup_command_menu_popup_menu);
	m_dpml_ink_mode.m_bringup_command_menu_popup_menu.show(getDisplayPanel(), m_command_menu_x_loc, m_command_menu_y_loc);
	m_display_panel.requestFocus();
    }

    public void unShowBringUpCommandsPopupMenu()
    {
	m_dpml_ink_mode.m_bringup_command_menu_popup_menu.setVisible(false);
    }


    public void unShowCommandPopupMenu()
    {
	m_dpml_ink_mode.m_command_popup_menu.setVisible(false);
    }

    public void printFocusOwner()
    {
	DebugOutput.println("Focus owner: " + ((JFrame) m_interaction_pane.getParent().getParent().getParent()).getFocusOwner());
    }

    public PenPath getDrawPath()
    {
	return(m_draw_path);
    }

    /**
     * Starts a new draw path at the press point and records the start time and color.
     */
    public void initiateDrag(int window_x, int window_y, boolean display_the_path)
    {
	//convert to image coordinates
	float image_x = window_x / m_display_panel.getZoom();
	float image_y = window_y / m_display_panel.getZoom();
	Path path = new Path(image_x, image_y);

	m_draw_path = new PenPath(path);
	// The window and image bounds all start at the press point, so a drag that never moves has
	// zero extent.
	m_i_window_drag_min_x = window_x;
	m_i_window_drag_min_y = window_y;
	m_i_window_drag_max_x = window_x;
	m_i_window_drag_max_y = window_y;

	m_f_image_drag_min_x = image_x;
	m_f_image_drag_min_y = image_y;
	m_f_image_drag_max_x = image_x;
	m_f_image_drag_max_y = image_y;

	m_f_image_drag_start_x = image_x;
	m_f_image_drag_start_y = image_y;

	m_i_window_drag_start_x = window_x;
	m_i_window_drag_start_y = window_y;
	m_drag_start_time = System.currentTimeMillis();

	//provide a color for the PenPath to appear in
	//check the current value stored for m_str_text_entry_font_color
	//and convert it to a Color instance
	int color_as_a_mode = ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
	// getRGB packs alpha into the top byte, so opaque colors are negative ints. The widening cast
	// sign-extends them, e.g. 0xFFFF0000 becomes 0xFFFFFFFFFFFF0000, and the mask below reduces it
	// to 0xFF0000.
	long true_mode = (long) color_as_a_mode;
	true_mode = true_mode & 0x00FFFFFFL; //strip off the alpha component

	// The alpha-free color is passed as the perspective mode. The full Color is set on the path
	// separately.
	m_interaction_pane.setViewSinglePerspectiveMode(m_draw_path, 0L, true_mode);
	m_draw_path.setColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
	if (display_the_path)
	    {
	    m_interaction_pane.addDisplayObject(m_draw_path);
	    }
    }

    /**
     * Adds a point and grows the window-space bounds of the drag.
     */
    public void extendDrawPath(int window_x, int window_y)
    {
	float f_zoom = m_display_panel.getZoom();

	// Points are stored in image coordinates, while the bounds below stay in window pixels.
	m_draw_path.extend(window_x / f_zoom, window_y / f_zoom);

	m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
	m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
	m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
	m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
    }

    public static final float MIN_INTERPOINT_DISTANCE = 10.0f;
    public Path m_last_draw_path;
    /**
     * Classifies the finished path as a tap, a move of the selection, or a stroke.
     */
    public int dealWithPenPath(int current_state)
    {
	//very short paths are treated as taps
	if (m_draw_path.getPathLength() < 5.0f)
	    {
	    return(analyzePenPathAsTap(m_draw_path));
	    }
	long path_duration_millis = m_draw_path.getStopTime() -
	    m_draw_path.getStartTime();
	//a relatively short path drawn quickly is also treated as a tap, not a stroke
	if ((m_draw_path.getPathLength() < 10) &&
	    (path_duration_millis < m_millis_allowed_to_accept_relatively_short_path_as_stroke))
	    {
	    return(analyzePenPathAsTap(m_draw_path));
	    }
	else
	    {
	    // In state 109 the path is recorded as a translate operation for undo and the command menu
	    // is shown, instead of being analyzed as a stroke.
	    if (current_state == 109)
		{
		m_last_operation_was_select_objects = false;
		DList associated_co_ops = new DList();

		resizeAnyProvisionalCompositeSelection();
		if (promoteAnyProvisionalCompositeSelection())
		    {
		    AddCOOperation add_co_op = new AddCOOperation(m_provisional_composite_object, this);
		    associated_co_ops.add(add_co_op);
		    }

		//make the newly added or refreshed selection boundary underline the selected objects:
		if (m_provisional_composite_object != null)
		    {
		    m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
		    }

		// The list is started over here, so only the operations gathered from this point on go
		// into the translate operation.
		associated_co_ops = new DList();
		resizeAnyProvisionalCompositeSelection();
		if (m_b_basic_auto_group_mode)
		    {
		    if (promoteAnyProvisionalCompositeSelection())
			{
			AddCOOperation add_co_op = new AddCOOperation(m_provisional_composite_object, this);
			associated_co_ops.add(add_co_op);
			}

		    //make the newly added or refreshed selection boundary underline the selected objects:
		    if (m_provisional_composite_object != null)
			{
			m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		    }

		if (m_b_basic_auto_ungroup_mode)
		    {
		    //replace the currently existing composite objects
		    //(if any) of the moved objects
		    DList operation_list = restructureCompositeObjectsForMovedRCOs(getSelectedObjects(), false, false);
		    // Restructuring operations come first in the combined list, and the latest split
		    // operations are appended after them.
		    associated_co_ops = Util.nappend(operation_list, associated_co_ops);
		    }
		
		associated_co_ops = Util.nappend(associated_co_ops, getLatestSplitOperations());			

		getLastImageX();
		getLastImageY();
		getLastPressImageX();
		getLastPressImageY();

		TranslateObjectsOperation translate_objects_op = null;
		// A copy of the selection list is recorded, so later selection changes do not alter this
		// undoable operation.
		translate_objects_op = new TranslateObjectsOperation(
		    (DList) (getSelectedObjects().clone()),
		    m_provisional_composite_object,
		    associated_co_ops,
		    getLastImageX() - getLastPressImageX(),
		    getLastImageY() - getLastPressImageY(),
		    this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(translate_objects_op);

		showBringUpCommandsPopupMenuForSelectedObjects();
		return(100);
		}
	    else
		{
		int result = analyzePenPathAsStroke(m_draw_path);
		return(result);
		}
	    }
    }

    /**
     * All timestamps start at construction time, so the first interval is measured from then.
     */
    public long m_baseline_time = System.currentTimeMillis();
    public long m_time_of_last_tap = System.currentTimeMillis();
    public long m_time_of_previous_to_last_mouse_press = System.currentTimeMillis();
    public long m_time_of_last_mouse_press = System.currentTimeMillis();
    public long m_time_of_last_mouse_release = System.currentTimeMillis();
    public static long m_min_millis_between_successive_taps;
    public static long m_min_millis_between_stroke_and_tap;
    public static long m_min_millis_for_non_bounce_pen_tap;
    public long m_time_of_last_draw_point;
    /**
     * Minimum pen-up time in milliseconds.
     */
    public long m_min_pen_up_millis_before_scratchout = 600L;
    public static long m_min_pen_up_millis_before_encircling;

    /**
      * Interprets the pen path as a tap: selects the objects at the tap point
      * and shows or hides the command popup menu accordingly.
      */
    public int analyzePenPathAsTap(PenPath draw_path)
    {
	Point tap_point = draw_path.getCentroid();

	m_interaction_pane.removeDisplayObject(draw_path);

	long current_time = System.currentTimeMillis();
	// A tap starting too soon after the last accepted stroke only updates the menu and leaves the
	// selection unchanged. For example, a stroke stopping at 1000 and a tap starting at 1150 with
	// a threshold of 200 gives 150 < 200.
	if (((m_last_accepted_pen_path != null) &&
	      ((draw_path.getStartTime() - m_last_accepted_pen_path.getStopTime()) <
	       m_min_millis_between_stroke_and_tap)))

	    {
	    //tap follows the last stroke too closely: just show regular menu
	    if (m_dl_selected_objects_list.size() > 0)
		{
		showBringUpCommandsPopupMenuForSelectedObjects();
		}
	    else
		{
		unShowBringUpCommandsPopupMenu();
		}

	    m_time_of_last_tap = current_time;
	    return(100);
	    }
	else
	    {
	    long tap_duration = m_time_of_last_mouse_release - m_time_of_last_mouse_press;
	    long release_previous_press_duration = m_time_of_last_mouse_release - m_time_of_previous_to_last_mouse_press;
	    m_time_of_last_tap = current_time;
	    }

	m_xs_recognizer.preInterpretPenPathsInInputQueue();

	replaceBrokenUpStrokesOnCanvas();

	int num_tap_selected_objects = -1;
	DList tap_selected_objects;
	// A null result means nothing was hit. The selection is then cleared and the selection indices
	// are reset.
	tap_selected_objects = m_xs_recognizer.selectTap(tap_point, m_last_operation_was_select_objects);

	if (tap_selected_objects == null)
	    {
	    m_last_operation_was_select_objects = false;
	    tap_selected_objects = new DList();
	    resetAllObjectsCurrentSelectionIndices();
	    }
	else
	    {
	    m_last_operation_was_select_objects = true;
	    num_tap_selected_objects = tap_selected_objects.size();
	    }
	// The selection is set first so the view refresh, the toolbar and the provisional composite
	// all work from the new selection.
	setSelectedObjects(tap_selected_objects);
	refreshSelectedObjectsViewObjects();
	setToolbarPropertiesForSelectedItems();
	createProvisionalCompositeObjectForSelection();

	//show regular menu
	if (tap_selected_objects.size() > 0)
	    {
	    showBringUpCommandsPopupMenuForSelectedObjects();
	    }
	else
	    {
	    unShowBringUpCommandsPopupMenu();
	    }
	return(100);
    }

    public boolean m_last_operation_was_select_objects = false;
}
