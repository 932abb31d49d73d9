/*
 * Turns pen input on a display panel into ink, selections and grouping hypotheses. A pen-down
 * starts a PenPath through initiateDrag, and extendDrawPath adds image-space points to it. On
 * pen-up, dealWithPenPath sends a path shorter than the cutoff to analyzePenPathAsDot, which makes
 * an ink dot or a tap selection, and a longer one to analyzePenPathAsStroke, which makes an ink
 * stroke or a lasso selection. New ink goes into the primary object list, is chained to the
 * previous stroke or dot, and is queued; preInterpretIPSODsInQueue then breaks strokes at corners
 * and forms text hypotheses, and later passes join stroke ends into junctions on the end
 * blackboard and build closed-path hypotheses. A second selection path, held by the display panel
 * and shown by the toolbar colour, cuts strokes and bitmaps against a lasso polygon and backs cut,
 * copy and paste. initialize must run before ink is added, because it creates the primary list and
 * the end blackboard.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.SpeedAttributedPath;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathGroup;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 <H2>Control of the Inkscribe2 pen gesture interface</H2>
 */
public class is2_Controller extends Controller {

	/**
	 * Display additions and removals go through this pane, while the marks for the second
	 * selection path go through m_display_panel.
	 */
	public InteractionPane m_interaction_pane;
	/**
	 * Taken from the interaction pane in the constructor; it supplies the zoom factor used for
	 * every window-to-image conversion in this class.
	 */
	public DisplayPanel m_display_panel; 
	public is2_Customizer m_customizer;

	// blackboard holding the ends of pen strokes for junction finding
	public SSBlackboard m_end_bb;

	public boolean m_b_TabletPCPen = false;

	/**
	 * Registers itself as the pane's controller and sets shared pen defaults. The display panel
	 * gets the same 8-unit selection distance that getObjectUnderPoint uses, so hit tests on the
	 * panel side and the controller side agree. The PenStroke and Bitmap calls are static, so they
	 * apply class-wide rather than to this controller alone. The primary list stays null until
	 * initialize runs.
	 */
	public is2_Controller(InteractionPane interaction_pane, is2_Customizer customizer) {
		m_interaction_pane = interaction_pane;
		m_display_panel = interaction_pane.getDisplayPanel();
		m_interaction_pane.setController(this);
		m_display_panel.setSelectionDistance(ms_f_INKSCRIBESELECTDISTANCE);
		m_customizer = customizer;
		PenStroke.setMinPathLength(DEFAULT_MIN_PATH_LENGTH);
		Bitmap.setDefaultImageProcessingType(Bitmap.STANDARD);
	} //ctor


	
	/**
	 * dealWithPenPath treats a pen path whose total length is below 4 image units as a dot: a path
	 * of length 3.5 is a tap, one of length 4.0 is a stroke.
	 */
	public static final float ms_f_SHORTLINECUTOFF = 4;
	public static final float ms_f_SELECTIONCUTOFF = 4;
	// distance within which a pen tap selects an object
	public static final float ms_f_INKSCRIBESELECTDISTANCE = 8;
	public static final float DEFAULT_MIN_PATH_LENGTH = 5;
	
	/**
	 * Replaces the primary list, the controller's selection list and the end blackboard with new
	 * empty ones, discarding their contents. It must run before addPrimaryObject,
	 * getEnclosedObjects or resetGroups, which dereference the primary list or the blackboard.
	 */
	public void initialize() {
		m_dl_primary_object_list = new DList();
                m_dl_selected_objects_list = new DList();
                m_end_bb = new SSBlackboard();
	} //done


        /**
         * Pen mode stored by setActionState; its values are the ms_PEN_* constants below.
         * dealWithPenPath takes the state as a parameter and does not read this field.
         */
        public int m_action_state;

        public static final int ms_PEN_UP_STATE = 0;
        public static final int ms_PEN_UP_SELECT_CHOICE_STATE = 1;
        public static final int ms_PEN_DRAW_PATH_STATE = 2;
        public static final int ms_PEN_DRAG_ZOOM_STATE = 3;
        public static final int ms_PEN_MOVE_SELECTIONS_STATE = 4;
        // the names the display panel listeners use for the pen-down states
        public static final int ms_PEN_DOWN_DRAW_STATE = ms_PEN_DRAW_PATH_STATE;
        public static final int ms_PEN_DOWN_ZOOM_STATE = ms_PEN_DRAG_ZOOM_STATE;
        /**
         * The aliases share values, so this constant equals ms_PEN_MOVE_SELECTIONS_STATE (4),
         * which is the value dealWithPenPath tests to skip stroke analysis.
         */
        public static final int ms_PEN_DOWN_SELECT_MOVE_OBJECTS_STATE = ms_PEN_MOVE_SELECTIONS_STATE;

        // records pen gesture mode
        public int m_current_action_state;

        // records whether the zoom button is pressed
        public boolean m_zoom_button_pressed_state = false;

        // records pen location for drag operations
	public int m_i_last_x, m_i_last_y;
	/**
	 * Window coordinates of the latest press and click. The image-space getters divide by the zoom
	 * at the moment they are called, so a zoom change between the press and the read gives a
	 * different image value.
	 */
	public int m_i_last_press_x, m_i_last_press_y;
	public int m_i_last_click_x, m_i_last_click_y;

	// method
	public void setActionState(int new_action_state) {
		m_action_state = new_action_state;
	}

	// method
	public int getActionState() {
		return m_action_state;
	}

	// method
	public void setZoomButtonPressedState(boolean val) {
		m_zoom_button_pressed_state = val;
	};

	// method
	public boolean getZoomButtonPressedState() {
		return m_zoom_button_pressed_state;
	};

        // method
	public DisplayPanel getDisplayPanel() { return m_display_panel; }

        // method
	public InteractionPane getInteractionPane() { return m_interaction_pane; }

        // method
	public is2_Customizer getCustomizer() { return m_customizer; }

	// method
	public final void setLastX(int i_x) { m_i_last_x = i_x; }

	// method
	public final int getLastX() { return m_i_last_x; }

        // method
        public float getLastImageX() {
                // An integer window coordinate divided by the float zoom gives a float image
                // coordinate; at zoom 2.0 a window x of 200 is image x 100.
                return m_i_last_x / m_display_panel.getZoom();
        }

	// method
        public void setLastPressX(int i_x) { m_i_last_press_x = i_x; }

        // method
        public int getLastPressX() { return m_i_last_press_x; }

        // method
        public float getLastPressImageX() {
                return m_i_last_press_x / m_display_panel.getZoom();
        }

	// method
        public void setLastPressY(int i_y) { m_i_last_press_y = i_y; }

        // method
        public int getLastPressY() { return m_i_last_press_y; }

        // method
        public float getLastPressImageY() {
                return m_i_last_press_y / m_display_panel.getZoom();
        }

	// method
        public void setLastClickX(int i_x) { m_i_last_click_x = i_x; }

        // method
        public int getLastClickX() { return m_i_last_click_x; }

	// method
        public void setLastClickY(int i_y) { m_i_last_click_y = i_y; }

        // method
        public int getLastClickY() { return m_i_last_click_y; }

	// method
	public final void setLastY(int i_y) { m_i_last_y = i_y; }

	// method
	public final int getLastY() { return m_i_last_y; }

        // method
        public float getLastImageY() {
                return m_i_last_y / m_display_panel.getZoom();
        }

	// RufConcreteObject list that contains the objects drawn on the page
	public DList m_dl_primary_object_list = null;

	// method
        public DList getPrimaryObjects() {
		// Returns the live list, not a copy, so a caller that changes it changes the page contents
		// seen by getEnclosedObjects and selectAll.
		return m_dl_primary_object_list;
	}

	// method
        public void addPrimaryObjects(DList rco_list) {

		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements()) {
			// Each element goes through addPrimaryObject, so objects already on the page are
			// skipped rather than duplicated.
			addPrimaryObject((RufConcreteObject)(iterator.nextElement()));
		}
	}

	// method
        public void addPrimaryObject(RufConcreteObject po) {
		// The contains test keeps the list free of duplicates. It scans the list each time, so
		// adding n objects one by one costs time proportional to n squared.
		if (! (m_dl_primary_object_list.contains(po))) {
			m_dl_primary_object_list.add(po);
		}
	}

	// method
        public void setPrimaryObjects(DList rco_list) {
		// Adopts the caller's list object itself, so later additions and removals made here also
		// change that list. Passing null leaves the controller without a page list until one is
		// set again.
		m_dl_primary_object_list = rco_list;
	}

	// method
        public void removePrimaryObjects(DList rco_list) {

		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements()) {
			removePrimaryObject((RufConcreteObject)(iterator.nextElement()));
		}
	}

	// method
        public void removePrimaryObject(RufConcreteObject po) {
		m_dl_primary_object_list.remove(po);
	}

	public DList m_dl_selected_objects_list = new DList();

	// bounding box of selections
	private BoundingBox m_selections_box;

	// unclosed stroke that is the drag path being actively constructed
	public PenPath m_draw_path;

	// region of drag
	public float m_f_image_drag_start_x, m_f_image_drag_start_y;
	public int m_i_window_drag_min_x, m_i_window_drag_min_y, 
		   m_i_window_drag_max_x, m_i_window_drag_max_y;
	public float m_f_image_drag_min_x, m_f_image_drag_min_y, 
		     m_f_image_drag_max_x, m_f_image_drag_max_y;

	// showing drag selection rectangle
	public SimpleRectangleGraphicObject m_drag_rectangle;

	// method
	public DList getSelectedObjects() {
		return m_dl_selected_objects_list;
	}

	// method
	public void setSelectedObjects(DList list) 	{
		// The same list object becomes both the controller's selection and the display panel's
		// selection; selectAll and deselectAll instead give the panel a clone.
		m_dl_selected_objects_list = list;
		m_display_panel.setSelections(list);

		if (m_dl_selected_objects_list.size() > 0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		};
	}

        // method
	public void addSelectedObjects(DList list) {

		Enumeration iterator = list.elements();
		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
			// Only objects not yet selected are added to the controller list and the panel. The
			// selectionsExist flag is refreshed even when nothing was added, and no repaint is
			// requested here.
			if (m_dl_selected_objects_list.contains(rco) == false) {
				m_dl_selected_objects_list.add(rco);
				m_display_panel.addSelection(rco);
			}
		}

		if (m_dl_selected_objects_list.size() > 0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		};
	}

	// method
        public void toggleSelectedObjects(DList list) {

		Enumeration iterator = list.elements();
		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
			// Each listed object flips state: an unselected one is added to both records and a
			// selected one is removed from both. An object listed twice therefore ends where it
			// started.
			if (m_dl_selected_objects_list.contains(rco) == false) {
				m_dl_selected_objects_list.add(rco);
				m_display_panel.addSelection(rco);
			} else {
				m_dl_selected_objects_list.remove(rco);
				m_display_panel.removeSelection(rco);
			}
		}

		if (m_dl_selected_objects_list.size() > 0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}

		m_display_panel.repaint();
	}

	// method
        public void addSelectedObject(RufConcreteObject rco) {
		// Does nothing for an object that is already selected, so it never deselects;
		// analyzePenPathAsDot uses removeSelectedObject for that case.
		if (m_dl_selected_objects_list.contains(rco) == false) {
			m_dl_selected_objects_list.add(rco);
			m_display_panel.addSelection(rco);
			m_interaction_pane.selectionsExist(true);
			m_display_panel.repaint();
		}
	}

	// method
	public void removeSelectedObject(RufConcreteObject rco) {
		// Removes the object from both selection records and repaints; an object that is not
		// selected leaves the lists unchanged.
		m_dl_selected_objects_list.remove(rco);
		m_display_panel.removeSelection(rco);
		m_display_panel.repaint();
	}

	// method
        public void removeSelectedObjects(DList list) {

		Enumeration iterator = list.elements();
		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
			m_dl_selected_objects_list.remove(rco);
			m_display_panel.removeSelection(rco);
		}

		if (m_dl_selected_objects_list.size() > 0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}

		m_display_panel.repaint();
	}

	// method
	public void selectAll() {

		Enumeration iterator = m_dl_primary_object_list.elements();
		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
			// Every page object is marked self-selectable before the page is taken as the
			// selection.
			rco.setSelfSelectable(true);
		}

		// The controller keeps a shallow clone of the primary list and the panel gets a further
		// clone, so adding to or removing from any one of the three lists leaves the other two
		// unchanged.
		m_dl_selected_objects_list = (DList)(m_dl_primary_object_list.clone());
		m_display_panel.setSelections((DList)(m_dl_selected_objects_list.clone()));

		if (m_dl_selected_objects_list.size() > 0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		};
	}

	// method
        public void deselectAll() {
		// A fresh empty list replaces the old selection, so code still holding the old list object
		// keeps seeing its former contents.
		m_dl_selected_objects_list = new DList();
		m_display_panel.setSelections((DList)(m_dl_selected_objects_list.clone()));
		m_interaction_pane.selectionsExist(false);
		m_display_panel.repaint();
	}

	// method
        public void setSelectionsBox(BoundingBox selections_box) {
		m_selections_box = selections_box;
		}

	// method
        public IBoundingBox calcSelectionsBox() {

		// recalc the selection bounding box from scratch
		BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list);
		// Recomputed from the current selected list on each call. The result is cached in
		// m_selections_box, which getSelectionsBox returns unchanged until the next
		// calcSelectionsBox or setSelectionsBox.
		m_selections_box = new BoundingBox(selectedBox);

		return m_selections_box;
	}

	// method
        public BoundingBox getSelectionsBox() {
		return m_selections_box;
	}

	// method
	public PenPath getDrawPath() {
		return m_draw_path;
	}

	/**
	 Initiate pen drag.
	 */
	// method
        public void initiateDrag(int window_x, int window_y, boolean display_the_path) {

		// Window coordinates are divided by the panel zoom so that the path is stored in image
		// space; at zoom 0.5 a press at window (40, 60) starts the path at image (80, 120).
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		Path path = new Path(image_x, image_y);
		m_draw_path = new PenPath(path);

		// The window and image extents both collapse to the start point. extendDrawPath later
		// grows only the window extents; the image extents and the start fields stay at the press
		// point.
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

		if (display_the_path == true) {
			// When shown, the raw path stays on the display until analyzePenPathAsDot or
			// analyzePenPathAsStroke removes it.
			m_interaction_pane.addDisplayObject(m_draw_path);
		}
	}

	/**
	 Initiate pen drag for zoom by drawing a rectangle.
	 */
	// method
	public void initiateDragForZoom(int window_x, int window_y) {

		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		// Mark the fixed corner of the rectangle
		m_drag_rectangle = new SimpleRectangleGraphicObject(
		                                 image_x, image_y,
						 0.0f, 0.0f);

		// record window bounds of the rectangle
		m_i_window_drag_min_x = window_x;
		m_i_window_drag_min_y = window_y;
		m_i_window_drag_max_x = window_x;
		m_i_window_drag_max_y = window_y;

		// record image bounds of the rectangle
                m_f_image_drag_min_x = image_x;
		m_f_image_drag_min_y = image_y;
		m_f_image_drag_max_x = image_x;
		m_f_image_drag_max_y = image_y;

		// record the position of the dynamic corner
		m_f_image_drag_start_x = image_x;
		m_f_image_drag_start_y = image_y;

		// display the control rectangle as a red outline of zero size
		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,
                                                                0L,
								s.red);
		m_interaction_pane.addDisplayObject(m_drag_rectangle);
	}

	/**
	 Extend the path.
	 @param window_x the x coordinate of the mouse tap
	 @param window_y the y coordinate of the mouse tap
	 */
	// method
        public void extendDrawPath(int window_x, int window_y) {

		float f_zoom = m_display_panel.getZoom();
                
                // Requires an earlier initiateDrag, because the path being extended is
                // m_draw_path. Each point is converted with the zoom in effect at this call, so
                // window (120, 60) at zoom 1.5 becomes image (80, 40).
                m_draw_path.extend(window_x / f_zoom, window_y / f_zoom);

		// Running minimum and maximum of every window point since initiateDrag: after a press at x
		// 100 and moves to 90 and then 130, min x is 90 and max x is 130.
		m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x ? window_x :
                                     m_i_window_drag_min_x);
		m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y ? window_y :
                                     m_i_window_drag_min_y);
		m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x ? window_x :
                                     m_i_window_drag_max_x);
		m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y ? window_y :
                                     m_i_window_drag_max_y);
	}

        /**
	 Translate the selected objects.
	 @param delta_x the x-direction translation distance in window coordinates
	 @param delta_y the y-direction translation distance in window coordinates
	 */
	// method
	public void translateSelections(int delta_x, int delta_y) {

		// A null list means there is nothing to move; an empty list falls through and moves
		// nothing.
		if (m_dl_selected_objects_list == null) {
			return;
		}

		float f_zoom = m_display_panel.getZoom();

		// Window deltas become image deltas through the current zoom, so a 10-pixel drag at zoom
		// 2.0 moves objects by 5 image units.
		float f_delta_x = delta_x / f_zoom;
		float f_delta_y = delta_y / f_zoom;

		Enumeration iterator = m_dl_selected_objects_list.elements();
		while (iterator.hasMoreElements()) {
			// Every selected element is cast to PPDRoot. Only elements that implement
			// IRigidPoseTransform are moved; the rest are logged, and no repaint is requested
			// here.
			PPDRoot aRoot = (PPDRoot)iterator.nextElement();
			if (aRoot instanceof IRigidPoseTransform) {
				((IRigidPoseTransform)aRoot).translate(f_delta_x, f_delta_y);
				continue;
			} else {
				DebugOutput.println("Can't translate " + aRoot);
			}
		}
	}
	// -----------------------------------------------------
	//  Support for interpreting the pen stroke stream

	public PenStroke m_last_pen_stroke = null;
	/**
	 * Set only by the two branches of analyzePenPathAsStroke that return 1, and read by
	 * heyThatWasntADrawStrokeThatWasASelectionGesture to undo that stroke.
	 */
	public DList m_last_enclosed_objects = null;

	/**
	 * Tail of the doubly linked chain of accepted strokes and dots, in drawing order.
	 */
	public IPenStrokeOrDot m_last_accepted_pen_stroke_or_dot;

	public void linkNextPenStrokeOrDotInSequence(IPenStrokeOrDot ipsod) {
	    // The first item accepted has no predecessor, so in that case only the tail pointer is
	    // set.
	    if (m_last_accepted_pen_stroke_or_dot != null) {
		m_last_accepted_pen_stroke_or_dot.setFollowingPenStrokeOrDot(ipsod);
		ipsod.setPreviousPenStrokeOrDot(m_last_accepted_pen_stroke_or_dot);
	    }
	    m_last_accepted_pen_stroke_or_dot = ipsod;
	}

	// Reinterprets the last encircling stroke as a selection gesture:
	//   the stroke is removed and the objects it enclosed are selected.

	public void heyThatWasntADrawStrokeThatWasASelectionGesture()  {
	    // Valid only right after analyzePenPathAsStroke has returned 1, because it relies on
	    // m_last_pen_stroke and m_last_enclosed_objects from that call. The tail pointer steps
	    // back to the item before the removed stroke, which is null if that stroke was the first.
	    removePrimaryObject(m_last_pen_stroke);
	    m_last_accepted_pen_stroke_or_dot =
		m_last_accepted_pen_stroke_or_dot.getPreviousPenStrokeOrDot();
	    m_interaction_pane.removeDisplayObject(m_last_pen_stroke);
	    addSelectedObjects(m_last_enclosed_objects);
	    // Marks a selection run, so a following lasso or tap adds to these selections instead of
	    // clearing them.
	    m_last_operation_was_select_objects = true;
	}

	/**
	 * Returns 1 only when a closed stroke that encloses objects was kept as ink, so the caller can
	 * offer to reinterpret it as a selection; every other outcome returns 0. Length is tested
	 * before state, so a short path is a dot even in the move-selections state.
	 */
	public int dealWithPenPath(int current_state) {

	    // first determine how long the gesture path was
	    if (m_draw_path.getPathLength() < ms_f_SHORTLINECUTOFF) {
		return analyzePenPathAsDot(m_draw_path);
	    } else {
		// In the move-selections state a long path makes no ink and ends the selection run; this
		// method does not take the raw path off the display in that case.
		if (current_state == ms_PEN_MOVE_SELECTIONS_STATE) {
		    m_last_operation_was_select_objects = false;
		    return 0;
		} else {
		    return analyzePenPathAsStroke(m_draw_path);
		}
	    }
	}

	/**
	 * Largest gap in milliseconds between the previous item's stop time and a dot's start time for
	 * the dot to count as ink. A stroke ending at 10000 and a dot starting at 10300 give 300,
	 * under 500, so the dot is kept; a dot starting at 10600 is treated as a tap. The dot also
	 * counts as ink only when nothing is selected.
	 */
	public static int m_millis_allowed_to_dot_an_i = 500;

	// method
	public static void setMillisAllowedToDotAI(int val) {
	    m_millis_allowed_to_dot_an_i = val;
	}

	public int analyzePenPathAsDot(PenPath draw_path) {
		// The centroid of the short path serves as the tap point, both for the ink dot and for the
		// hit test.
		Point tap_point = draw_path.getCentroid();

		// The raw path always leaves the display; a new PenDot is the only thing that may replace
		// it.
		m_interaction_pane.removeDisplayObject(draw_path);

		// a dot shortly after the previous stroke, with nothing selected, is ink
		if ((m_last_accepted_pen_stroke_or_dot != null) &&
		    ((draw_path.getStartTime() -
			m_last_accepted_pen_stroke_or_dot.getStopTime()) < m_millis_allowed_to_dot_an_i)  &&
		     (getSelectedObjects().size() == 0)) {

		    // for now just accept dot...
		    PenDot pen_dot = new PenDot(new PenPoint(tap_point));

		    // An accepted dot goes through the same steps as an ink stroke: page list, sequence
		    // chain, display and interpretation queue.
		    addPrimaryObject(pen_dot);
		    linkNextPenStrokeOrDotInSequence(pen_dot);
		    m_interaction_pane.addDisplayObject(pen_dot);
		    addIPSODToInterpretationQueue(pen_dot);
		    return 0;
		}

		// see if the point corresponds with any object...
		RufConcreteObject nearby_object = getObjectUnderPoint(tap_point,
							  getPrimaryObjects());

		// Every page object is a candidate, so the nearest object within the 8-unit selection
		// distance is the one hit.
		if (nearby_object != null) {
		    // A dot on an object -> toggle its selection.
		    if (m_dl_selected_objects_list.contains(nearby_object) == false) {
			// Inside a selection run the tapped object joins the current selection; otherwise the
			// old selection is cleared first. In both cases a run starts.
			if (m_last_operation_was_select_objects)
			    addSelectedObject(nearby_object);
			else
			    {
				deselectAll();
				addSelectedObject(nearby_object);
			    }
			m_last_operation_was_select_objects = true;
			return 0;
		    } else {
			// Tapping an object that is already selected deselects it and leaves the run flag as
			// it was.
			removeSelectedObject(nearby_object);
			m_display_panel.repaint();
			return 0;
		    }
		} else { // (nearby_object != null)

		    // A dot on an empty canvas deselects all.
		    if (getSelectedObjects().size() > 0) {
			// A tap on empty canvas clears the selection and ends the run, whether or not anything
			// was selected.
			deselectAll();
			m_last_operation_was_select_objects = false;
			return 0;
		    };

		    deselectAll();
		    m_last_operation_was_select_objects = false;

		    return 0;
		}
	}

	// presume object selects are a run of object selects
	public boolean m_last_operation_was_select_objects = false;

	/**
	 * Spacing passed to fillGapsToEnsureMinPointDistance before a path becomes a stroke or a lasso
	 * polygon, and passed to cleanUpIPSODsPenPaths as well.
	 */
	public static final float MIN_INTERPOINT_DISTANCE = 10;

	/**
	 * An open path becomes ink, and so does a closed path that encloses nothing. A closed path
	 * that encloses objects extends the selection when a run is active; otherwise it becomes ink
	 * and the method returns 1 so that the caller can reinterpret it as a lasso. A stroke kept as
	 * ink clears the existing selection first, except in the no-selection case, where there is
	 * nothing to clear.
	 */
	public int analyzePenPathAsStroke(PenPath draw_path) {

		draw_path.getCentroid();

		// The temporary drag path is removed in every case; only a new PenStroke, if one is made,
		// stays visible.
		m_interaction_pane.removeDisplayObject(draw_path);

		// case 1 -- draw_path is an open path (doesn't enclose an object)
		if (draw_path.isClosed() == false) {
			// An open path is always a new pen stroke.

			deselectAll();

			// Gaps are filled before the stroke is built, so stored strokes and lasso polygons
			// both use the filled path rather than the raw pen samples.
			PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance(MIN_INTERPOINT_DISTANCE);

			PenStroke pen_stroke = new PenStroke(filled_path);

			addPrimaryObject(pen_stroke);
			linkNextPenStrokeOrDotInSequence(pen_stroke);

			// Open strokes and closed strokes that enclose nothing are queued for interpretation.
			// The two branches that return 1 add ink without queueing it.
			addIPSODToInterpretationQueue(pen_stroke);

			// a new pen stroke has ink added to the paper
			m_interaction_pane.addDisplayObject(pen_stroke);

			return 0;
		}

		// case 2 -- closed path: find the objects it encloses
		PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance(MIN_INTERPOINT_DISTANCE);
		// getEnclosedObjects also refills m_DL_noSplit and m_DL_split as a side effect.
		Polygon selection_polygon = getSelectionPolygonFromPath(filled_path);
		DList enclosed_objects = getEnclosedObjects(selection_polygon);

		// nothing enclosed, so the path is a new pen stroke
		if (enclosed_objects.size() == 0) {

		    deselectAll();
		    PenStroke pen_stroke = new PenStroke(filled_path);

		    addPrimaryObject(pen_stroke);
		    linkNextPenStrokeOrDotInSequence(pen_stroke);

		    // a new pen stroke has ink added to the paper
		    m_interaction_pane.addDisplayObject(pen_stroke);

		    addIPSODToInterpretationQueue(pen_stroke);

		    return 0;
		}

		// With nothing selected there is no run to extend. The stroke is kept as ink and
		// remembered together with its enclosed objects for
		// heyThatWasntADrawStrokeThatWasASelectionGesture.
		if (getSelectedObjects().size() == 0) {
		    // No selections: add the stroke as ink, but let the caller
		    //  offer to treat it as a selection gesture instead
		    PenStroke pen_stroke = new PenStroke(filled_path);
		    addPrimaryObject(pen_stroke);
		    linkNextPenStrokeOrDotInSequence(pen_stroke);

		    // a new pen stroke has ink added to the paper
		    m_interaction_pane.addDisplayObject(pen_stroke);
		    m_last_pen_stroke = pen_stroke;
		    m_last_enclosed_objects = enclosed_objects;

		    return 1; // new case for pen strokes

		} else {
		    // extend a run of selections
		    if (m_last_operation_was_select_objects) {
			// During a run the lasso only extends the selection: no ink is added and the raw path
			// is discarded.
			addSelectedObjects(enclosed_objects);
			return 0;
		    } else {
			// A selection exists but the last operation was not a select, so the selection is
			// dropped and the closed stroke is kept as ink, again with a return of 1.
			deselectAll();
			PenStroke pen_stroke = new PenStroke(filled_path);
			addPrimaryObject(pen_stroke);
			linkNextPenStrokeOrDotInSequence(pen_stroke);

			// a new pen stroke has ink added to the paper
			m_interaction_pane.addDisplayObject(pen_stroke);

			m_last_pen_stroke = pen_stroke; 
			m_last_enclosed_objects = enclosed_objects;

			return 1; // new case for pen strokes
		    }
		}
	}

	/**
	 * Two-stage hit test: an object whose bounding box is more than 8 units from the point is
	 * skipped cheaply, and otherwise its exact distance must be strictly below 8. The nearest
	 * passing object wins, and a tie keeps the earlier one. For example, objects at 3 and 6 units
	 * give the one at 3, and an object at exactly 8 is never hit. Returns null for a null or empty
	 * list, or when nothing is close enough.
	 */
	public RufConcreteObject getObjectUnderPoint(Point tap_point,
		                                     DList candidate_object_list) {

		RufConcreteObject best_rco = null;
		// Starts above any distance that can pass the under-8 test, so the first passing object
		// always replaces it.
		float best_distance = 1000000;

		// no candidates means no one gets selected...
		if (candidate_object_list == null) {
			return null;
		}

		// scan through the candidate object list:
		Enumeration iterator = candidate_object_list.elements();

		while (iterator.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());

			// skip an object if the tap distance exceeds the
			//   selection distance to its bounding box.

			if (rco.getBoundingBox().distanceTo(tap_point.getXf(),
			                                    tap_point.getYf()) > ms_f_INKSCRIBESELECTDISTANCE) {
				continue;
			}

                    	float this_distance = rco.distanceTo(tap_point.getXf(),
		                                             tap_point.getYf());
                    	if (this_distance < ms_f_INKSCRIBESELECTDISTANCE) {
                       		 if (this_distance < best_distance) {
                            		best_distance = this_distance;
                            		best_rco = rco;
	                        }
                    	}
		}

		return best_rco;
	}

	/**
	 Form a selection polygon from the input pen path.
	 */
	public Polygon getSelectionPolygonFromPath(Path the_path) {
		// The polygon is built directly from the path's points; analyzePenPathAsStroke passes in
		// the gap-filled path.
		Polygon selection_polygon = new Polygon(the_path);
		return selection_polygon;
	}

	/**
	 * Sorts page objects against a lasso. An object whose bounding box lies inside the polygon is
	 * returned and put in m_DL_noSplit. Otherwise, if the object overlaps the polygon's bounding
	 * box, a PenStroke with at least one point inside goes to m_DL_split, a PenDot inside goes to
	 * m_DL_noSplit, and an ICutCopy goes to m_DL_split without any point test. The returned list
	 * holds both groups, in page-list order.
	 */
	public DList getEnclosedObjects(Polygon select_polygon) {

		// Both lists are replaced on every call, so doEncircleSelection must run after the
		// getEnclosedObjects call whose results it is meant to use.
		m_DL_noSplit = new DList();
		m_DL_split = new DList();

		// force high thread priority during code of high computational complexity
		int i_currentPriority = Util.maxOutThisThreadPriority();

		try {
			DList returnObjects = new DList();
			new DList();
			new DList();

			Enumeration iterator = m_dl_primary_object_list.elements();
			while (iterator.hasMoreElements()) {
				Object object = iterator.nextElement();           
				if (object instanceof RufConcreteObject) {
					RufConcreteObject rco = (RufConcreteObject)object;
					if (select_polygon.polygonEnclosesBBox_p(rco.getBoundingBox()) == true) {
						returnObjects.add(rco);
						m_DL_noSplit.add(rco);

					} else if (rco.isPartlyIn(select_polygon.getBoundingBox()) != 0) {
						if (rco instanceof PenStroke) {
							PenStroke pen_stroke = (PenStroke)rco;
							Enumeration iterator2 = pen_stroke.getPath().elements();
							boolean select = false;
							// Stops at the first enclosed point, so a single point inside the
							// polygon is enough for a long stroke to count.
							while (iterator2.hasMoreElements() && select == false) {
								if (select_polygon.polygonEnclosesPoint_p((PenPoint)iterator2.nextElement())) {
									select = true;
									break;
								}
							}

							if (select) {
								returnObjects.add(pen_stroke);
								m_DL_split.add(pen_stroke);
							}

						} else if (rco instanceof PenDot) {
							PenDot pen_dot = (PenDot)rco;
							if (select_polygon.polygonEnclosesPoint_p(((PenDot)rco).getPoint()) == true) {
								returnObjects.add(pen_dot);
								m_DL_noSplit.add(pen_dot);
							}
						}
						else if (rco instanceof ICutCopy) {				      
							// A cuttable object counts as soon as its box touches the polygon's
							// box; the actual cut happens later, in splitAndUpdate.
							returnObjects.add(rco);
							m_DL_split.add(rco);
						}
					}

				}
			}

			return returnObjects;

		} finally {
			// put the thread priority restore in the finally block
			Util.setThisThreadPriority(i_currentPriority);
		}

	}

	/**
	 * Delegates with the same 10-unit spacing used when strokes are first made, so cleaned paths
	 * match the spacing of live ones.
	 */
	public static DList cleanUpIPSODsPenPaths(DList ipsod_list) {
	    return (PenStroke.cleanUpIPSODsPenPaths(ipsod_list, MIN_INTERPOINT_DISTANCE));
	}

	/**
	 Check whether the pen tap is on an object that it is already selected.
	 @param x the x coordinate of the tap point
	 @param y the y coordinate of the tap point
	 @return true if the pen tap is on an object that it is already selected, or false
	 otherwise
	 */
	// method
        public boolean mousePressOnSelectedObject(int x, int y) {
		// The tap coordinates are used as given, and only objects in the controller's selection
		// list are candidates. The method returns true when one of them lies within the 8-unit
		// selection distance.
		Point point = new Point (x, y);
		RufConcreteObject nearby_object = getObjectUnderPoint(point, getSelectedObjects());

		if (nearby_object == null) { // the point is not on a selected object
			return false;
		} else {		// there is already an object on the point
			return true;
		}
	}

	// method
	public void adjustZoomRectangle(int x, int y) { }

	public void dealWithPenZoom () { 
	}

	// method
	public void resetAll () {
	    // resetGroups runs first and clears the existing end blackboard, then initialize replaces
	    // the page list, the selection list and the blackboard. This means an earlier initialize
	    // must already have created the blackboard.
	    resetGroups ();
	    initialize();
	}

	// takes IPenStrokeOrDots in a DList and drives each path through
	//  the pen path handling
	public void acceptIPSODsFromDList (DList ipsod_list) {
	    // Replays stored strokes and dots one at a time, in list order, as if they were drawn in
	    // the draw state. A dot becomes a one-point path, which falls under the 4-unit cutoff and
	    // goes through analyzePenPathAsDot. A stroke's own path object is reused as m_draw_path,
	    // and every element that is not a dot is cast to PenStroke. The result of dealWithPenPath
	    // is ignored, so a closed stroke that returns 1 stays as ink.
	    Enumeration ipsod_enumeration = ipsod_list.elements();
	    while (ipsod_enumeration.hasMoreElements()) {
		IPenStrokeOrDot ipsod = (IPenStrokeOrDot)ipsod_enumeration.nextElement();
		if (ipsod instanceof PenDot) {
		    PenDot pen_dot = (PenDot)ipsod;
		    PenPoint pen_point = pen_dot.getPoint();
		    // a dot becomes a single-point path
		    m_draw_path = new PenPath(pen_point);
		} else {
		    PenStroke pen_stroke = (PenStroke)ipsod;
		    PenPath pen_path = pen_stroke.getPath();
		    m_draw_path = pen_path;
		}
		dealWithPenPath(ms_PEN_DRAW_PATH_STATE);
	    }
	}


	// -----------------------------------------------------
	//  Grouping hypotheses

  public DList m_possible_graphics_penstrokes = new DList();

  /**
   * Holds only the pieces from the latest preInterpretIPSODsInQueue pass; the end-junction and
   * closed-path passes read this list, while m_possible_graphics_penstrokes keeps all pieces.
   */
  public DList m_newly_added_possible_graphics_penstrokes = new DList();

  /**
   * Each hypothesis list holds CompositeObjects. The grouping object associated with each one
   * carries the interpretation: a TextObject for text, or a ClosedPathObject for closed paths.
   */
  public DList m_text_object_hypotheses = new DList();

  public DList m_graphics_group_hypotheses = new DList();

  public DList m_closed_path_object_hypotheses = new DList();   

  public DList m_open_path_hypotheses = new DList();

  // hypotheses about arrowheads
  public DList m_arrowhead_hypotheses = new DList();

	/**
	 * Clears every hypothesis list, the interpretation queue, the end blackboard and the junction
	 * list. The page list, the selections and the history queue are kept.
	 */
	public void resetGroups() {
		m_text_object_hypotheses = new DList();
		m_graphics_group_hypotheses = new DList();
		m_closed_path_object_hypotheses = new DList();
		m_open_path_hypotheses = new DList();
		m_arrowhead_hypotheses = new DList();
		m_possible_graphics_penstrokes = new DList();
		m_newly_added_possible_graphics_penstrokes = new DList();
		m_ipsod_interpretation_queue = new DList();
		m_end_bb.clearRegister();
		m_junction_objects = new DList();
	}

	/**
	 * Collects the grouping objects behind the text, graphics-group and closed-path hypotheses and
	 * passes each set to s.viewTokens with its own colour; unViewGroups passes the same three sets
	 * to s.unViewTokens.
	 */
	public void viewGroups() {
		DList grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_text_object_hypotheses);
		s.viewTokens(grouping_objects, 32L, s.pink);
		grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_graphics_group_hypotheses);
		s.viewTokens(grouping_objects, 2L, s.magenta);
		grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_closed_path_object_hypotheses);
		s.viewTokens(grouping_objects, 2L, s.cyan);
	}

	public void unViewGroups() {
		DList grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_text_object_hypotheses);
		s.unViewTokens(grouping_objects);
		grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_graphics_group_hypotheses);
		s.unViewTokens(grouping_objects);
		grouping_objects = CompositeObject.getCOsAssociatedGroupingObjects(m_closed_path_object_hypotheses);
		s.unViewTokens(grouping_objects);
	}

	public DList m_stray_ipsod_list = new DList();
	/**
	 * Strokes and dots waiting for preInterpretIPSODsInQueue. Entries added through
	 * addIPSODToInterpretationQueue have had their interpretation status reset to 0; a queue set
	 * as a whole keeps the statuses it had.
	 */
	public DList m_ipsod_interpretation_queue = new DList();
	/**
	 * Everything that has passed through the queue, appended at the end of each preinterpretation
	 * pass.
	 */
	public DList m_all_ipsods_history_queue = new DList();

	public void clearAllIpsodsHistoryQueue() {
		m_all_ipsods_history_queue = new DList();
	}

	/**
	 * Stores a shallow clone, so later additions to the queue leave the caller's list unchanged.
	 */
	public void setInterpretationQueue(DList list) {
		m_ipsod_interpretation_queue = (DList)list.clone();
	}

	/**
	 * Queues every page object. preInterpretIPSODsInQueue casts each non-dot to PenStroke, so by
	 * then the page must hold only strokes and dots. Statuses are not reset here, unlike in
	 * addIPSODToInterpretationQueue.
	 */
	public void copyPrimaryObjectsToInterpretationQueue() {
		m_ipsod_interpretation_queue = (DList)m_dl_primary_object_list.clone();
	}

	public void addIPSODToInterpretationQueue(IPenStrokeOrDot ipsod) {
		ipsod.setInterpretationStatus(0);
		m_ipsod_interpretation_queue.add(ipsod);
	}

	public static boolean m_tell_preinterpret = false;

	public static void setTellPreinterpret(boolean val) {
		m_tell_preinterpret = val;
	}

	// preinterprets the queued pen strokes and moves the queue into the history
	public void preInterpretIPSODsInQueue() {
		// Starting a fresh list means the junction and closed-path passes see only the pieces from
		// this pass. Dots are skipped; after the loop the whole queue, dots included, moves to the
		// history and the queue is emptied.
		m_newly_added_possible_graphics_penstrokes = new DList();
		Enumeration iterator = m_ipsod_interpretation_queue.elements();
		while (iterator.hasMoreElements()) {
			IPenStrokeOrDot ipsod = (IPenStrokeOrDot)iterator.nextElement();
			if (ipsod instanceof PenDot) {
				continue;
			}
			preInterpretPenStrokeInQueue((PenStroke)ipsod);
		}
		m_all_ipsods_history_queue = Util.nappend(m_all_ipsods_history_queue, m_ipsod_interpretation_queue);
		m_ipsod_interpretation_queue = new DList();
	}

	// strongly turning strokes are treated as cursive text; others are broken at corners
	//  and also become candidate graphics strokes
	public void preInterpretPenStrokeInQueue(PenStroke ps) {
		new DList();
		// The turn amount decides the handling. A stroke turning by 25, above the threshold of 20,
		// is marked a text element and grouped whole. A stroke turning by 15 is broken at corners
		// and its pieces replace it on the page; the pieces are then offered to text grouping and
		// also recorded as possible graphics strokes.
		float turn_amount = ps.getTurnAmount();
		if (turn_amount > m_curve_turn_amount_threshold_for_cursive) {
			ps.setInterpretationStatus(PenStroke.TEXT_ELEMENT);
			DList ps_list = new DList();
			ps_list.add(ps);
			// In both branches the text score is computed against the unbroken stroke, even when
			// the pieces are what gets grouped.
			attemptToGroupPenStrokesWithTextObjects(ps, ps_list);
		} else {
			DList ps_list = ps.breakUpPenStrokeAtCorners();
			// The swap needs at least one piece, because it reads the first and last entries of
			// ps_list.
			swapOutPenStrokeReplaceWithBrokenUpStrokes(ps, ps_list);
			attemptToGroupPenStrokesWithTextObjects(ps, ps_list);
			m_newly_added_possible_graphics_penstrokes = Util.append(m_newly_added_possible_graphics_penstrokes,
					ps_list);
			m_possible_graphics_penstrokes = Util.append(m_possible_graphics_penstrokes, ps_list);
		}
	}

	/**
	 * Junctions currently in force: entries dissolved by updateEndLinksOfNewlyAddedPenStrokes are
	 * removed from it, and merged or new ones are added.
	 */
	public DList m_junction_objects = new DList();
	/**
	 * Ends closer than this factor times TokenGeometry.SMALLEST_FEATURE_SIZE join one junction.
	 * The setter takes an int, so only whole factors can be set.
	 */
	private static float ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = 2.0F;
	/**
	 * Set on each updateEndLinksForJunctionObject call to that call's junction and end list;
	 * because they are static, all controllers share them.
	 */
	public static DList m_last_end_list;
	public static JunctionObject m_last_jo;

	public static void setEndsJunctionDistanceThresholdFactor(int val) {
		ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = val;
	}

	public static float getEndsJunctionDistanceThresholdFactor() {
		return ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR;
	}

	// gathers the ends of newly added strokes into junctions with nearby ends,
	//  merging junctions that the new end connects, then relinks the modified junctions
	public void updateEndLinksOfNewlyAddedPenStrokes() {
		// With the default factor of 2, the search radius is twice
		// TokenGeometry.SMALLEST_FEATURE_SIZE.
		float ends_distance_threshold = TokenGeometry.SMALLEST_FEATURE_SIZE * ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR;
		JunctionObject our_happy_jo = null;
		DList modified_jos = new DList();
		DList new_ends = CurvilinearObject.gatherICOsEnds_dl(m_newly_added_possible_graphics_penstrokes);
		Enumeration new_end_iterator = new_ends.elements();
		while (new_end_iterator.hasMoreElements()) {
			EndToken this_end = (EndToken)new_end_iterator.nextElement();
			our_happy_jo = null;
			DList ends_to_merge_into_new_jo = null;
			this_end.view(0L, s.blue);
			// The search runs before this end is added, so it never finds itself. Ends added
			// earlier in the same batch are already on the blackboard and can be found.
			DList nearby_ends_list = m_end_bb.findTokensWithinDistanceOfToken(this_end, ends_distance_threshold,
					SSBlackboard.All_Scales);
			m_end_bb.addToken(this_end);
			// Each neighbour is handled by case. A free neighbour starts or extends a merge set
			// seeded with this end, and any junction this end already joined is dissolved into
			// that set. A neighbour in a junction is dissolved into the set if one exists; if none
			// exists, this end joins that junction. A second, different junction turns both
			// junctions' ends plus this end into the merge set. For example, neighbour A in
			// junction J1 followed by free neighbour B: this end first joins J1, then B dissolves
			// J1, and a new junction of J1's ends, this end and B replaces it.
			if (nearby_ends_list != null && nearby_ends_list.size() != 0) {
				Enumeration nearby_end_iterator = nearby_ends_list.elements();
				while (nearby_end_iterator.hasMoreElements()) {
					EndToken nearby_end = (EndToken)nearby_end_iterator.nextElement();
					if (nearby_end.getJunctionsParticipatedIn_dl().size() == 0) {
						if (ends_to_merge_into_new_jo == null) {
							ends_to_merge_into_new_jo = new DList();
							ends_to_merge_into_new_jo.add(this_end);
							if (our_happy_jo != null) {
								ends_to_merge_into_new_jo = Util.setUnion(ends_to_merge_into_new_jo, our_happy_jo.getEnds_dl());
								m_junction_objects.remove(our_happy_jo);
								modified_jos.remove(our_happy_jo);
								our_happy_jo.removeSelfFromJunctionsParticipatedInByEnds();
							}
						}
						ends_to_merge_into_new_jo.add(nearby_end);
						continue;
					}
					// Only the first junction a neighbour participates in is considered.
					JunctionObject nearby_end_jo = (JunctionObject)nearby_end.getJunctionsParticipatedIn_dl().at(0);
					if (ends_to_merge_into_new_jo != null) {
						m_junction_objects.remove(nearby_end_jo);
						modified_jos.remove(nearby_end_jo);
						ends_to_merge_into_new_jo = Util.setUnion(ends_to_merge_into_new_jo, nearby_end_jo.getEnds_dl());
						nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();
						continue;
					}
					if (our_happy_jo == null) {
						our_happy_jo = nearby_end_jo;
						// Joining an existing junction marks it as modified, so its links are
						// recomputed at the end.
						our_happy_jo.addEnd(this_end, true);
						if (!modified_jos.contains(our_happy_jo)) {
							modified_jos.add(our_happy_jo);
						}
						// Logs the case where addEnd with true did not record the junction on the
						// end itself.
						if (!this_end.getJunctionsParticipatedIn_dl().contains(nearby_end_jo)) {
							DebugOutput.println(" but a problem that this_end " + this_end.toString()
									+ " does not now it participates in nearby_end_jo: "
									+ nearby_end_jo.toString());
						}
						continue;
					}
					if (nearby_end_jo != our_happy_jo) {
						// Both junctions are dissolved and removed from the lists. From here on
						// the merge set is non-null, so any later neighbour that belongs to a
						// junction is dissolved into the set by the branch above.
						ends_to_merge_into_new_jo = Util.setUnion(nearby_end_jo.getEnds_dl(), our_happy_jo.getEnds_dl());
						if (!ends_to_merge_into_new_jo.contains(this_end)) {
							ends_to_merge_into_new_jo.add(this_end);
						}
						m_junction_objects.remove(nearby_end_jo);
						modified_jos.remove(nearby_end_jo);
						nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();
						m_junction_objects.remove(our_happy_jo);
						modified_jos.remove(our_happy_jo);
						our_happy_jo.removeSelfFromJunctionsParticipatedInByEnds();
						continue;
					}
					// Reaching this point means the neighbour already belongs to our_happy_jo, so
					// nothing changes.
					if (our_happy_jo != nearby_end_jo) {
						DebugOutput.println("is2_Controller updateEndLinks... how can we get here? "
								+ this_end.toString());
					}
				}
				if (ends_to_merge_into_new_jo != null) {
					// The merged junction is made once, after all neighbours have been seen, and
					// it replaces every junction dissolved into it.
					our_happy_jo = new JunctionObject(ends_to_merge_into_new_jo, true);
					modified_jos.add(our_happy_jo);
				}
				this_end.unView();
				// Diagnostic scan of every end on the blackboard that logs any end belonging to no
				// junction. It runs for each new end that has neighbours, so its cost grows with
				// the size of the blackboard.
				DList all_ends = m_end_bb.gatherAllTokens();
				Enumeration all_end_iterator = all_ends.elements();
				while (all_end_iterator.hasMoreElements()) {
					EndToken an_end = (EndToken)all_end_iterator.nextElement();
					if (an_end.getJunctionsParticipatedIn_dl().size() == 0) {
						an_end.view(0L, s.cyan);
						DebugOutput.println("Problem: an_end: " + an_end.toString()
								+ " has empty junctions ...");
					}
				}
				continue;
			}
			// no nearby ends: the end forms its own junction
			our_happy_jo = new JunctionObject(this_end, true);
			this_end.addJunctionParticipatedIn(our_happy_jo);
			modified_jos.add(our_happy_jo);
			this_end.unView();
		}
		Enumeration modified_jo_iterator = modified_jos.elements();
		while (modified_jo_iterator.hasMoreElements()) {
			JunctionObject modified_jo = (JunctionObject)modified_jo_iterator.nextElement();
			// A trace flag in SimpleEndLink is turned on for one specific junction id and off for
			// all others, before that junction is relinked.
			if (modified_jo.getId() == 10189) {
				SimpleEndLink.setTellWeed(true);
				DebugOutput.println("set tell weed is true for 10189");
			} else {
				SimpleEndLink.setTellWeed(false);
			}
			// Each modified junction is relinked, then added to m_junction_objects unless it is
			// already there.
			updateEndLinksForJunctionObject(modified_jo);
			if (!m_junction_objects.contains(modified_jo)) {
				m_junction_objects.add(modified_jo);
			}
		}
	}

	/**
	 * Junctions with more ends than this are left unlinked: a junction with 8 ends is linked, one
	 * with 9 is skipped.
	 */
	public static int m_max_junction_size = 8;
	/**
	 * Snapshots of the closed source strokes, taken before and after single-stroke closed paths
	 * are removed in formClosedPathGroupsSeededByNewlyAddedPenStrokes.
	 */
	public DList m_closed_unbroken_src_pss_1;
	public DList m_closed_unbroken_src_pss_2;
	public DList m_open_ps_groups_list;

	public void updateEndLinksForJunctionObject(JunctionObject modified_jo) {
		DList end_list = modified_jo.getEnds_dl();
		m_last_jo = modified_jo;
		m_last_end_list = end_list;
		// skip linking in junctions with too many ends
		if (end_list.size() <= m_max_junction_size) {
			SimpleEndLink.establishSimpleAndAssertiveEndLinksForLocalTRclosure(end_list, 0);
		}
	}

	/**
	 * Builds closed-path hypotheses from the latest pieces. The candidates are the
	 * ClosedPathObjects found among the pieces, plus one ClosedPathGroup for each closed source
	 * stroke not already found as a single-stroke closed path; that group is built from the
	 * stroke's broken-up fragments, or from the stroke alone if it has none. The candidates are
	 * consolidated, and each survivor is wrapped in a CompositeObject over its support atoms and
	 * added to m_closed_path_object_hypotheses.
	 */
	public void formClosedPathGroupsSeededByNewlyAddedPenStrokes() {
		// closed strokes, or closed originals of broken-up strokes
		DList closed_unbroken_source_pss = new DList();
		Enumeration ps_iterator = m_newly_added_possible_graphics_penstrokes.elements();
		while (ps_iterator.hasMoreElements()) {
			PenStroke ps = (PenStroke)ps_iterator.nextElement();
			if (ps.curveIsEssentiallyClosedP()) {
				closed_unbroken_source_pss.add(ps);
			}
			// A piece made by breaking up a closed stroke reaches that stroke through its source
			// link, so the whole closed stroke is considered even when no single piece is closed.
			// The contains test keeps a source from being listed once per piece.
			PenStroke orig_unbroken_src_ps = ps.getOrigUnbrokenPenStrokeSource();
			if (orig_unbroken_src_ps != null && orig_unbroken_src_ps.curveIsEssentiallyClosedP()
					&& !closed_unbroken_source_pss.contains(orig_unbroken_src_ps)) {
				closed_unbroken_source_pss.add(orig_unbroken_src_ps);
			}
		}
		m_closed_unbroken_src_pss_1 = (DList)closed_unbroken_source_pss.clone();
		DList cpos = ClosedPathObject.findClosedPathObjects(m_newly_added_possible_graphics_penstrokes, 0);
		if (cpos != null && cpos.size() > 0) {
			// strokes already found as single-stroke closed paths need no extra group
			Enumeration cpo_iterator = cpos.elements();
			while (cpo_iterator.hasMoreElements()) {
				ClosedPathObject cpo = (ClosedPathObject)cpo_iterator.nextElement();
				DList cpo_support = cpo.getSupportAtoms();
				// A closed path supported by one stroke already covers that stroke, so no second
				// group is formed for it.
				if (cpo_support.size() == 1) {
					PenStroke support_ps = (PenStroke)cpo_support.at(0);
					closed_unbroken_source_pss.remove(support_ps);
				}
			}
		}
		m_closed_unbroken_src_pss_2 = (DList)closed_unbroken_source_pss.clone();
		ps_iterator = closed_unbroken_source_pss.elements();
		while (ps_iterator.hasMoreElements()) {
			PenStroke ps = (PenStroke)ps_iterator.nextElement();
			DList support_list = ps.getBrokenUpFragments();
			if (support_list == null) {
				support_list = new DList();
				support_list.add(ps);
			}
			ClosedPathGroup cpg = new ClosedPathGroup(support_list);
			// Each added group uses the outside counter-clockwise group spec.
			cpg.setGroupSpec(ClosedPathGroup.outside_CCW_group_spec);
			ClosedPathObject cpo = new ClosedPathObject(cpg);
			cpos.add(cpo);
		}
		cpos = ClosedPathObject.consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(cpos);
		if (cpos != null && cpos.size() > 0) {
			Enumeration cpo_iterator = cpos.elements();
			while (cpo_iterator.hasMoreElements()) {
				ClosedPathObject cpo = (ClosedPathObject)cpo_iterator.nextElement();
				DList cpo_support = cpo.getSupportAtoms();
				CompositeObject compobj = new CompositeObject(cpo_support, true);
				m_closed_path_object_hypotheses.add(compobj);
				compobj.setAssociatedGroupingObject(cpo);
			}
			return;
		}
	}

	public DList getClosedPathObjects() {
		return CompositeObject.getCOsAssociatedGroupingObjects(m_closed_path_object_hypotheses);
	}

	/**
	 * Turn amount above which preInterpretPenStrokeInQueue treats a stroke as cursive text;
	 * because it is static, it applies to every controller.
	 */
	public static float m_curve_turn_amount_threshold_for_cursive = 20.0F;
	public TextObject m_last_to;
	public DList m_last_ps_list;

	// replaces a stroke by its broken-up pieces, keeping the stroke sequence links
	public void swapOutPenStrokeReplaceWithBrokenUpStrokes(PenStroke ps, DList ps_list) {
		IPenStrokeOrDot ps_list_first = (IPenStrokeOrDot)ps_list.at(0);
		IPenStrokeOrDot ps_list_last = (IPenStrokeOrDot)ps_list.at(ps_list.size() - 1);
		IPenStrokeOrDot previous_ipsod = ps.getPreviousPenStrokeOrDot();
		IPenStrokeOrDot following_ipsod = ps.getFollowingPenStrokeOrDot();
		if (previous_ipsod != null) {
			previous_ipsod.setFollowingPenStrokeOrDot(ps_list_first);
			ps_list_first.setPreviousPenStrokeOrDot(previous_ipsod);
		}
		if (following_ipsod != null) {
			following_ipsod.setPreviousPenStrokeOrDot(ps_list_last);
			ps_list_last.setFollowingPenStrokeOrDot(following_ipsod);
		}
		if (m_last_accepted_pen_stroke_or_dot == ps) {
			m_last_accepted_pen_stroke_or_dot = ps_list_last;
		}
		removeSelectedObject(ps);
		removePrimaryObject(ps);
		addPrimaryObjects(ps_list);
		m_interaction_pane.removeDisplayObject(ps);
		m_interaction_pane.addDisplayObjects(ps_list, true);
	}

	// adds the strokes to compatible text hypotheses, spawning alternative
	//  hypotheses for weak matches or a new text group if none match
	public void attemptToGroupPenStrokesWithTextObjects(PenStroke orig_ps, DList ps_list) {
		// Scores orig_ps against every text hypothesis and keeps the pairs scoring strictly above
		// 0.4. Each kept pair above 0.8 gets the pieces added to its hypothesis. Each kept pair
		// between the two thresholds spawns two new hypotheses, one of the pieces alone and one of
		// the pair's support plus the pieces, and the old hypothesis stays. With no kept pair, the
		// pieces start a new hypothesis. For example, scores of 0.9, 0.6 and 0.3 give one
		// extension, two spawned hypotheses, and nothing for 0.3.
		TextObject[] to_passer = new TextObject[1];
		double possibly_accept_text_score_threshold = 0.4;
		double certainly_accept_text_score_threshold = 0.8;
		DList hypothesis_grouping_score_pairs = new DList();
		Enumeration group_iterator = m_text_object_hypotheses.elements();
		while (group_iterator.hasMoreElements()) {
			CompositeObject co = (CompositeObject)group_iterator.nextElement();
			TextObject to = (TextObject)co.getAssociatedGroupingObject();
			double score = penStrokeCompatibilityWithTextObject(orig_ps, to);
			m_last_to = to;
			m_last_ps_list = ps_list;
			if (score > possibly_accept_text_score_threshold) {
				GroupingScorePair gsp = new GroupingScorePair(co, ps_list, score, to);
				hypothesis_grouping_score_pairs.add(gsp);
			}
		}
		// The order comes from GSPScoreComparator; sorting does not change which pairs act, since
		// every kept pair is processed.
		Sorting.sort(hypothesis_grouping_score_pairs, m_gsp_score_comparator);
		if (hypothesis_grouping_score_pairs.size() != 0) {
			Enumeration hypothesis_iterator = hypothesis_grouping_score_pairs.elements();
			while (hypothesis_iterator.hasMoreElements()) {
				GroupingScorePair hypothesis_gsp = (GroupingScorePair)hypothesis_iterator.nextElement();
				if (hypothesis_gsp.m_score > certainly_accept_text_score_threshold) {
					CompositeObject co = hypothesis_gsp.m_co;
					TextObject to = (TextObject)co.getAssociatedGroupingObject();
					// Both the TextObject and its CompositeObject receive the pieces, so the
					// hypothesis and its grouping object stay in step.
					to.addIPSODSupportObjects(ps_list);
					co.addSupportAtoms(ps_list);
					if (m_tell_preinterpret) {
						DebugOutput.println(orig_ps.toString()
								+ " very compatible so adding to " + to.toString());
						orig_ps.view(0L, s.blue);
						to.view(2L, s.blue);
						s.pause();
						to.unView();
						orig_ps.unView();
						to.view(2L, s.pink);
					}
					continue;
				}
				TextObject new_to1 = new TextObject(ps_list);
				CompositeObject new_co1 = new CompositeObject(ps_list, true);
				new_co1.setAssociatedGroupingObject(new_to1);
				// New hypotheses go into m_text_object_hypotheses, not into the sorted pair list
				// being iterated, so they are not scored in this call.
				m_text_object_hypotheses.add(new_co1);
				CompositeObject co = hypothesis_gsp.m_co;
				DList new_to_support = Util.append(co.getSupportAtoms(), ps_list);
				TextObject new_to2 = new TextObject(new_to_support);
				DList new_co_support = new DList();
				new_co_support = Util.append(new_co_support, new_to_support);
				CompositeObject new_co2 = new CompositeObject(new_co_support, true);
				new_co2.setAssociatedGroupingObject(new_to2);
				m_text_object_hypotheses.add(new_co2);
				if (m_tell_preinterpret) {
					DebugOutput.println(orig_ps.toString() + " weakly groups "
							+ hypothesis_gsp.m_score + " with existing " + hypothesis_gsp.m_to
							+ " so spawning " + new_to1.toString() + " and "
							+ new_to2.toString());
					new_to1.view(2L, s.blue);
					new_to2.view(2L, s.cyan);
					orig_ps.view(0L, s.blue);
					s.pause();
					new_to1.unView();
					new_to2.unView();
					orig_ps.unView();
					new_to1.view(2L, s.pink);
					new_to2.view(2L, s.pink);
				}
			}
			return;
		}
		TextObject new_to = new TextObject(ps_list);
		CompositeObject new_co = new CompositeObject(ps_list, true);
		new_co.setAssociatedGroupingObject(new_to);
		m_text_object_hypotheses.add(new_co);
		if (m_tell_preinterpret) {
			DebugOutput.println(orig_ps.toString()
					+ " is isolated so forming a new text group " + new_to.toString());
			orig_ps.view(0L, s.blue);
			new_to.view(2L, s.blue);
			s.pause();
			new_to.unView();
			orig_ps.unView();
			new_to.view(2L, s.pink);
		}
	}

	public static boolean m_tell_compatibility = false;

	public static void setTellCompatibility(boolean val) {
		m_tell_compatibility = val;
	}

	// scores in [0,1] how well a pen stroke fits into a text object, from proximity,
	//  vertical overlap, bounding box overlap and leader stroke shape
	public static double penStrokeCompatibilityWithTextObject(PenStroke ps, TextObject to) {
		double r_compatibility_score = 0.0;
		double max_allowable_ltb_dist = 10.0;
		double max_allowable_r_dist = 40.0;
		double bb_hdist_ok_gap = 20.0;
		BoundingBox ps_bb = ps.getBoundingBox();
		BoundingBox to_bb = to.getBoundingBox();
		double bb_dist = BoundingBox.twoIBBoxNearestDistance(ps_bb, to_bb);
		// Nearness falls linearly from 1 for touching boxes to 0 for boxes 10 units apart; a
		// 4-unit gap gives (10 - 4) / 10 = 0.6.
		double ltb_nearness_compatibility_score = Fmath.max(0.0,
				(max_allowable_ltb_dist - bb_dist) / max_allowable_ltb_dist);
		// Measures how far the stroke starts to the left of the text box. The tolerance is the
		// text height times 4, 3 or 2, for texts of one, two, or more strokes. A stroke starting
		// 40 units left of a one-stroke text 20 units high scores 1 - 40 / 80 = 0.5.
		double bb_extent = Fmath.max(0.0, to_bb.getUL_X() - ps_bb.getUL_X());
		double left_extent_tol_factor;
		if (to.getSupportAtoms().size() == 1) {
			left_extent_tol_factor = 4.0;
		} else if (to.getSupportAtoms().size() == 2) {
			left_extent_tol_factor = 3.0;
		} else {
			left_extent_tol_factor = 2.0;
		}
		double ltb_extent_compatibility_score = 1.0
				- Fmath.min(1.0, bb_extent / (left_extent_tol_factor * to_bb.getHeight()));
		// Only a stroke that starts to the right of the text box gets a right-side score. The
		// first 20 units of gap cost nothing, and the score then falls to 0 over the next 40
		// units; a 30-unit gap gives (40 - 10) / 40 = 0.75.
		if (ps_bb.getUL_X() > to_bb.getLR_X()) {
			double bb_hdist = ps_bb.getUL_X() - to_bb.getLR_X();
			bb_hdist = Fmath.max(0.0, bb_hdist - bb_hdist_ok_gap);
			r_compatibility_score = Fmath.max(0.0, (max_allowable_r_dist - bb_hdist) / max_allowable_r_dist);
		} else {
			r_compatibility_score = 0.0;
		}
		// Proximity is the left-extent score capped by the better of the nearness and right-side
		// scores. For a stroke 30 units right of the box, taking that gap as the nearest box
		// distance, an extent score of 1, nearness of 0 and right-side score of 0.75 give 0.75.
		double proximity_compatibility_score = Fmath.min(ltb_extent_compatibility_score,
				Fmath.max(ltb_nearness_compatibility_score, r_compatibility_score));
		float ps_turn_amount = ps.getTurnAmount();
		double leader_stroke_compatibility;
		// A stroke turning by more than 2 passes fully, as does any stroke compared with a text of
		// at most two strokes. Otherwise the difference between the two ends' distances to the
		// text box, divided by the curve length, is raised to the fourth power. A stroke 50 long
		// whose ends are 0 and 25 units from the box gives 1 - 0.5^4 = 0.9375; ends at 0 and 50
		// give 0.
		if (ps_turn_amount > 2.0) {
			leader_stroke_compatibility = 1.0;
		} else if (to.getSupportAtoms().size() <= 2) {
			leader_stroke_compatibility = 1.0;
		} else {
			float d1 = to_bb.distanceTo(ps.getTailEnd().getXLoc(), ps.getTailEnd().getYLoc());
			float d2 = to_bb.distanceTo(ps.getHeadEnd().getXLoc(), ps.getHeadEnd().getYLoc());
			float near_dist = Fmath.min(d1, d2);
			float far_dist = Fmath.max(d1, d2);
			float ddist = far_dist - near_dist;
			leader_stroke_compatibility = Fmath.max(0.0, 1.0 - Fmath.pow(ddist / ps.getCurveLength(), 4.0F));
		}
		// Codes 1 and 6 from figureQualitativeHorizOverlap set this score to zero; every other
		// code leaves it at 1.
		int vert_overlap = BoundingBox.figureQualitativeHorizOverlap(ps_bb, to_bb);
		double vert_overlap_compatibility_score;
		if (vert_overlap != 1 && vert_overlap != 6) {
			vert_overlap_compatibility_score = 1.0;
		} else {
			vert_overlap_compatibility_score = 0.0;
		}
		// Overlap is penalised only for texts of three or more strokes, by the share of the text
		// box that is covered: an intersection of 30% of the text area gives 0.7.
		BoundingBox intersection_bb = BoundingBox.intersectBoundingBoxes(ps_bb, to_bb);
		double bbox_overlap_compatibility_score;
		if (intersection_bb == null) {
			bbox_overlap_compatibility_score = 1.0;
		} else if (to.getSupportAtoms().size() <= 2) {
			bbox_overlap_compatibility_score = 1.0;
		} else {
			bbox_overlap_compatibility_score = Fmath.max(0.0, 1.0 - intersection_bb.getArea() / to_bb.getArea());
		}
		// The factors are multiplied, so any single zero factor rejects the stroke. A proximity of
		// 0.75 with all other factors at 1 gives 0.75, which lies between the 0.4 and 0.8
		// thresholds of attemptToGroupPenStrokesWithTextObjects.
		double compatibility_score = proximity_compatibility_score * vert_overlap_compatibility_score
				* bbox_overlap_compatibility_score * leader_stroke_compatibility;
		if (m_tell_compatibility) {
			DebugOutput.println(ps.toString() + " " + to.toString()
					+ " ltb_nearness_compatibility_score: "
					+ Util.truncateDoubleString(ltb_nearness_compatibility_score, 3)
					+ " ltb_extent_compatibility_score: "
					+ Util.truncateDoubleString(ltb_extent_compatibility_score, 3)
					+ " r_compatibility_score: " + Util.truncateDoubleString(r_compatibility_score, 3)
					+ " proximity_compatibility_score: "
					+ Util.truncateDoubleString(proximity_compatibility_score, 3) + " vert_overlap: "
					+ Util.truncateDoubleString(vert_overlap_compatibility_score, 3) + " bbox: "
					+ Util.truncateDoubleString(bbox_overlap_compatibility_score, 3) + " leader_stroke: "
					+ Util.truncateDoubleString(leader_stroke_compatibility, 3) + " total: "
					+ compatibility_score);
		}
		return compatibility_score;
	}

	/**
	 * A single comparator instance, shared by all controllers, for sorting GroupingScorePairs.
	 */
	public static GSPScoreComparator m_gsp_score_comparator = new GSPScoreComparator();

	/**
	 * Holds one candidate match: the hypothesis, the pieces offered to it, the score, and the
	 * hypothesis's TextObject, which the weak-match log prints.
	 */
	public static class GroupingScorePair {
		public CompositeObject m_co;
		public DList m_added_ipsod_list;
		public double m_score;
		public TextObject m_to;

		public GroupingScorePair(CompositeObject co, DList added_ipsod_list, double score, TextObject to) {
			m_co = co;
			m_added_ipsod_list = added_ipsod_list;
			m_score = score;
			m_to = to;
		}
	}

	/**
	 * Adds a shallow copy of the strokes to the graphics candidates, then clears the links on the
	 * ends of every candidate and relinks the whole set. Each call therefore redoes all links, not
	 * only those of the new strokes.
	 */
	public void linkPenStrokesWithPossibleGraphicsStrokes(DList ps_list) {
		DList ps_list_copy = (DList)ps_list.clone();
		m_possible_graphics_penstrokes = Util.nappend(m_possible_graphics_penstrokes, ps_list_copy);
		DList ends = CurvilinearObject.gatherICOsEnds_dl(m_possible_graphics_penstrokes);
		RufObject.clearLinks(ends);
		SimpleEndLink.linkCOs(m_possible_graphics_penstrokes);
	}

	public void evaluateAndAcceptGoodHypotheses () {
	}

	public void lookForDomainStructureObjects() {
	} 

	/**
	 * Toolbar background colours: the select colour while the panel holds selections, and the
	 * no-select colour otherwise. setToolBar replaces the gray default with the toolbar's own
	 * background.
	 */
	protected Color m_noSelectColor = Color.gray;
	protected Color m_selectColor = Color.green;

    	public boolean m_b_select_showing = false;
	public PenStroke m_potential_select_stroke;
	protected boolean m_b_anyButtonShowing = false;

    	// ----- Selection ------
    	public DList m_selections = new DList();

    	/**
    	 * Select button that popUpSelect places on the display panel and unShowButtons takes down.
    	 */
    	protected JButton m_JButton_selectButton = new JButton ("Select");
    	protected JButton m_JButton_popupButton = new JButton ("+");
    	protected JPopupMenu m_JPopup_menu = new JPopupMenu();
    	public DList m_potential_selections = new DList ();
    	public BoundingBox selection_box;

    	protected JToolBar m_toolBar; // its background shows whether there is a selection

    	protected DList m_DList_cloneOfDisplayObjects = null;

    	/**
    	 * Filled by getEnclosedObjects: m_DL_noSplit holds the objects selected whole, and
    	 * m_DL_split holds the objects that doEncircleSelection tries to cut against the polygon.
    	 */
    	protected DList m_DL_noSplit = new DList();
    	protected DList m_DL_split = new DList();

    	public Polygon m_select_polygon = null;

    	protected PPDRoot m_PPDR_lastDrawnObject;

    	protected DList m_DList_selectionClone;

    	/**
    	 * Must be called before addSelection, addSelections, setSelections, removeSelection or
    	 * deSelectObjects, each of which sets or may set the toolbar background.
    	 */
    	public void setToolBar (JToolBar myBar) {
		m_toolBar = myBar;
		m_noSelectColor = m_toolBar.getBackground();
    	}

	// method
        public float getZoom() {
		// This zoom comes from the interaction pane, while the coordinate conversions in this
		// class use the display panel's zoom.
		return m_interaction_pane.getZoom();
	}

    	public void unsetSelectShowing () { m_b_select_showing = false; }
    	public boolean getSelectShowing () { return m_b_select_showing; }

    	public void showSelectButton (int x, int y, PenStroke stroke) {
		m_potential_select_stroke = stroke;
		Path p = m_potential_select_stroke.getPath();
		m_select_polygon = new Polygon (p);
		// Try both hull orientations and pick the larger one -- note that this can be wrong...
		Polygon poly1 = m_select_polygon.figureCCWPathConvexHull ();
		Polygon poly2 = m_select_polygon.figureCWPathConvexHull ();
		// The larger hull is the one with more vertices as reported by size(); a tie keeps the
		// clockwise hull.
		if (poly1.size () > poly2.size ()) {
			m_select_polygon = poly1;
		} else {
			m_select_polygon = poly2;
		}
		// The popup appears only when something is enclosed; this call also leaves m_DL_noSplit
		// and m_DL_split ready for doEncircleSelection.
		DList DList_selectableObjects = getEnclosedObjects (m_select_polygon);
		if (DList_selectableObjects.size() > 0) {	    
			popUpSelect (DList_selectableObjects, x, y);
		}
		m_display_panel.repaint();
    	}

	/*** makes the popup select button appear
	 *  here selectable_objects is the return value from getEnclosedObjects
	 * ***/
    	public void popUpSelect (DList selectable_objects, int x, int y) {
		// Remembers the candidates and places the 70 by 35 Select button with its top-left corner
		// at (x, y) in panel coordinates. m_b_anyButtonShowing stays true until unShowButtons
		// runs.
		m_potential_selections = selectable_objects;
		m_display_panel.add (m_JButton_selectButton);
		m_JButton_selectButton.setSize (70, 35);
		m_JButton_selectButton.setLocation (x, y);
		m_b_anyButtonShowing = true;
    	}

	/**
	 Returns the displayed objects enclosed by the selection polygon
	 @param select_polygon the selection polygon
	 @return a list of objects
	 */
	public DList getEnclosedObjectsOld (Polygon select_polygon) {

		// Applies the same classification as getEnclosedObjects, but to the pane's filtered
		// display objects instead of the page list; it also refills m_DL_noSplit and m_DL_split.
		DList display_objects = m_interaction_pane.filterDList(m_interaction_pane.getDisplayObjects());
		m_DL_noSplit = new DList();
		m_DL_split = new DList();

		// force high thread priority during code of high computational complexity
		int i_currentPriority = Util.maxOutThisThreadPriority();

		try {
			DList returnObjects = new DList();      
			new DList();
			DList elementsToReinsert = new DList();

			Object o;
			Enumeration iterator = display_objects.elements();
			while (iterator.hasMoreElements()) {
				o = iterator.nextElement();           
				if (o instanceof RufConcreteObject) {
					RufConcreteObject anObject = (RufConcreteObject)o;
					if (select_polygon.polygonEnclosesBBox_p(anObject.getBoundingBox()) == true) {
						returnObjects.add(anObject);
						m_DL_noSplit.add (anObject);

					} else if (anObject.isPartlyIn(select_polygon.getBoundingBox()) != 0) {	
						if (anObject instanceof PenStroke) {
							Enumeration enumerator = ((PenStroke)anObject).getPath().elements();
							boolean select = false;
							while (enumerator.hasMoreElements() && select == false) {
								if (select_polygon.polygonEnclosesPoint_p((PenPoint)enumerator.nextElement())) {
									select = true;
									break;
								}
							}
							if (select) {
								returnObjects.add (anObject);
								m_DL_split.add (anObject);
							}

						} else if (anObject instanceof PenDot) {
							if (select_polygon.polygonEnclosesPoint_p(((PenDot)anObject).getPoint()) == true) {
								returnObjects.add(anObject);  
								m_DL_noSplit.add (anObject);
							}
						}
						else if (anObject instanceof ICutCopy) {
							returnObjects.add (anObject);
							m_DL_split.add (anObject);
						}
					}
				}
			}

			// put back the reinserts
			Enumeration enumerator2 = elementsToReinsert.elements();
			while (enumerator2.hasMoreElements()) {
				m_interaction_pane.addDisplayObject(
					(PPDRoot)enumerator2.nextElement());
			}
			return returnObjects;

		} finally {
			// put the thread priority restore in the finally block
			Util.setThisThreadPriority(i_currentPriority);
		} 
	}

	/**
	 * Cuts a stroke against the lasso, then merges pieces that look accidental. A stroke piece is
	 * merged with its neighbours when it is shorter than 30 units, or than a tenth of the unsplit
	 * stroke's length, and the lasso's speed does not seem constrained over it; for a 400-unit
	 * stroke, any piece under 40 qualifies. A dot piece is kept alone only where the lasso speed
	 * seems constrained. With more than one final piece the stroke is replaced by the pieces;
	 * otherwise it is selected whole. confirmedSplit must already exist.
	 */
	private void smartSplit (RufConcreteObject anObject, Polygon select_polygon, PenStroke selectStroke) {

		DList finalStrokes = new DList();

		SpeedAttributedPath selectPathWithSpeed = new SpeedAttributedPath (selectStroke.getPath());

		if (anObject instanceof PenStroke) {
			PenStroke initialStroke = (PenStroke)anObject;					
			DList cutUpPenStrokes = initialStroke.split (select_polygon);
			if (cutUpPenStrokes.size() > 1) {
				Enumeration enumerator = cutUpPenStrokes.elements();	
				PPDRoot previous = null;
				while (enumerator.hasMoreElements ()) {
					PPDRoot aRoot = (PPDRoot)enumerator.nextElement();
					if (aRoot instanceof PenStroke) {
						PenStroke p = (PenStroke)aRoot;
						float pathLength = p.getPath().getPathLength();
						// short pieces not drawn deliberately are merged with their neighbours
						if ((pathLength < 30 || pathLength < 0.1*initialStroke.getPath().getPathLength())
								&& !selectPathWithSpeed.speedSeemsConstrained (p.getPath())) {
							PPDRoot next = null;
							if (enumerator.hasMoreElements ()) {
								// The following piece is consumed by the merge, so the loop does
								// not visit it on its own.
								next = (PPDRoot)enumerator.nextElement();
							} 
							PenStroke newP = PenStroke.mergeStrokes (previous, p, next);
							// The previous piece, already added, is replaced by the merged stroke
							// that contains it.
							finalStrokes.remove(previous); // remove the added one
							finalStrokes.add (newP);
							aRoot = newP;
						} else {
							finalStrokes.add (p);
						}
					} else if (aRoot instanceof PenDot) {
						PenDot p1 = (PenDot)aRoot;
						if (selectPathWithSpeed.speedSeemsConstrained (p1.getPoint())) {
							finalStrokes.add (p1);
						} else {
							PPDRoot next = null;
							if (enumerator.hasMoreElements ()) {
								next = (PPDRoot)enumerator.nextElement();
							}
							PenStroke newP = PenStroke.mergeStrokes (previous, p1, next );
							finalStrokes.remove(previous); // remove the added one
							finalStrokes.add (newP);
							aRoot = newP;
						}
					}
					previous = aRoot;
				}

			}

			if (finalStrokes.size() > 1) {
				confirmedSplit.add (anObject);

				m_interaction_pane.removeDisplayObject(anObject);
				cutPenStroke2 (finalStrokes);

			} else { addSelection (anObject);}

		}
	}

	/**
	 * Adds every piece to the display. A stroke piece is selected only when more than half of its
	 * path lies inside m_select_polygon, so 60% inside is selected and exactly 50% is not; a dot
	 * piece is selected when it lies inside.
	 */
	private void cutPenStroke2 (DList cutUpPenStrokes) {
		PenStroke p;
		Enumeration enumerator = cutUpPenStrokes.elements();
		while (enumerator.hasMoreElements()) {
			PPDRoot aRoot = (PPDRoot)enumerator.nextElement();
			m_interaction_pane.addDisplayObject(aRoot);

			if (aRoot instanceof PenStroke) {
				p = (PenStroke)aRoot;
				if (p.getPath().fractionEnclosedByPolygon (m_select_polygon) > 0.5) {
					addSelection (p);
				}
			} else if (aRoot instanceof PenDot) {
				if (m_select_polygon.polygonEnclosesPoint_p((((PenDot) aRoot).getPoint()))) {
					addSelection (aRoot);
				}
			}
		}		
	}

	/**
	 * Must follow the getEnclosedObjects call for the same polygon, because it uses the
	 * m_DL_noSplit and m_DL_split lists that call filled. Whole objects are selected at once,
	 * confirmedSplit is reset, each split candidate is cut by splitAndUpdate, and showPopupButton
	 * then clears the buttons and sets the button flag if selections exist.
	 */
	public void doEncircleSelection (Polygon select_polygon) {
		m_select_polygon = select_polygon;
		addSelections (m_DL_noSplit);
		Enumeration iterator = m_DL_split.elements();
		int i = 0;
		confirmedSplit = new DList();
		while (iterator.hasMoreElements()) {
			// the visible object to split                      
			RufConcreteObject anObject = (RufConcreteObject)iterator.nextElement();
			splitAndUpdate (anObject, select_polygon);
		}
		showPopupButton ();
	}

	private DList confirmedSplit = null;

	/**
	 * A stroke piece is selected here when its head point lies inside the polygon, which is a
	 * different rule from the half-enclosed test in cutPenStroke2.
	 */
	private void cutPenStroke (DList cutUpPenStrokes, Polygon select_polygon) {
		PenStroke p;
		Enumeration enumerator = cutUpPenStrokes.elements();
		while (enumerator.hasMoreElements()) {
			PPDRoot aRoot = (PPDRoot)enumerator.nextElement();
			m_interaction_pane.addDisplayObject(aRoot);

			if (aRoot instanceof PenStroke) {
				p = (PenStroke)aRoot;
				if (select_polygon.polygonEnclosesPoint_p(p.getPath().getHeadPoint())) {
					addSelection (p);
				}
			} else if (aRoot instanceof PenDot) {
				if (select_polygon.polygonEnclosesPoint_p(((PenDot) aRoot).getPoint())) {
					addSelection (aRoot);
				}
			}
		}		
	}


	private long lastTime = 0;
	public static DList db_vrss, db_boss, db_bors, db_borps, db_bors2, db_bors3, db_borps3, db_bors4, db_borps4, db_bors5, db_borps5, db_wgrs, db_bors6, db_sc, db_sc0802;
	DList dl_objects;

	public void setTime () {
		lastTime = System.currentTimeMillis();
	}


	/**
	 * Cuts one split candidate. A stroke that splits into several pieces is replaced on the
	 * display by them, and the pieces whose head point is inside are selected; a stroke that does
	 * not split is selected whole. A dot is selected if it lies inside. A BitmapObject is replaced
	 * by a clone with a transparent background and cut with a mask built from the polygon; any
	 * pieces returned are displayed and each non-null piece is selected. Other ICutCopy kinds are
	 * left unchanged.
	 */
	private void splitAndUpdate (RufConcreteObject anObject, Polygon select_polygon) {

		// force high thread priority during code of high computational complexity
		int i_currentPriority = Util.maxOutThisThreadPriority();

		// The priority is restored in finally, including after the early return in the bitmap
		// branch.
		try {

			if (anObject instanceof PenStroke) {
				DList cutUpPenStrokes = ((PenStroke)(anObject)).split(select_polygon);
				if (cutUpPenStrokes.size() > 1) {
					// confirmedSplit records the objects that were replaced by pieces;
					// doEncircleSelection creates it before this method is called.
					confirmedSplit.add (anObject);
					m_interaction_pane.removeDisplayObject(anObject);

					cutPenStroke (cutUpPenStrokes, select_polygon);

				} else { addSelection (anObject);} // if it can't be cut, it is selected whole

			} else if (anObject instanceof PenDot) {
				if (select_polygon.polygonEnclosesPoint_p(((PenDot)anObject).getPoint()) == true) {	    
					addSelection (anObject);
				}
			} else if (anObject instanceof ICutCopy) {

				if (anObject instanceof BitmapObject) {
					BitmapObject bmp = (BitmapObject)((BitmapObject)anObject).clone();

					// prepare a BitmapObject to be cut
					bmp.getBitmap().m_b_backgroundTransparent = true;
					m_interaction_pane.removeDisplayObject(anObject);
					m_interaction_pane.addDisplayObject(bmp);

					// cut it and generate a DList of pieces
					DList dl_someItems = bmp.cut(new
					Bitmap (select_polygon, true , m_interaction_pane));
					if (dl_someItems != null) {
						m_interaction_pane.addDisplayObjects (dl_someItems, false);
						confirmedSplit.add (anObject);
						Enumeration iterator = dl_someItems.elements();
						while (iterator.hasMoreElements()) { 
							Object objtemp = iterator.nextElement();
							if (objtemp != null) { addSelection ((PPDRoot) objtemp); }
						}
						return;
					}
				}
			}
		} finally {
			// put the thread priority restore in the finally block
			Util.setThisThreadPriority(i_currentPriority);
		}
	}

	/**
	 Delete the content of the selections array.
	 */
	public void deleteSelectedObjects() {

		// Acts on the display panel's selections, the record used by the lasso-cutting path, not
		// on m_dl_selected_objects_list.
		if (m_display_panel.getSelections() != null) {

			// remove the actual objects
			m_interaction_pane.removeDisplayObjects(m_display_panel.getSelections(), true);

			// set the selections to empty
			setSelections(null);
		}
	}

	/**
	 Adds an object to the current selection.
	 @param aRoot the object to be added to the selection list
	 */
	public void addSelection(PPDRoot aRoot) {

		// Null is ignored; otherwise the toolbar switches to the select colour and the panel marks
		// the object.
		if (aRoot != null) {
			m_toolBar.setBackground(m_selectColor);
			m_display_panel.addSelection(aRoot);
		}	 
	}

	//	add an array of objects to the selection list
	public void addSelections(DList newones) {
		if (newones != null && newones.size() > 0) {
			m_toolBar.setBackground(m_selectColor);
			m_display_panel.addSelections(newones);
		}
	}

	public void deSelectObjects() {
		if (m_display_panel.getSelections() != null) {
			// The clone is taken before the selection is cleared, and an empty list is stored when
			// there was no selection.
			m_DList_selectionClone = (DList)(m_display_panel.getSelections().clone());
		} else {
			m_DList_selectionClone = new DList();
		}
		m_display_panel.setSelection(null);
		m_toolBar.setBackground(m_noSelectColor);
	}

	public void setSelections(DList selections) {
		m_display_panel.setSelections(selections);
		// The colour follows what the panel reports after the call, so it depends on whether the
		// panel holds an empty list or null.
		if (m_display_panel.getSelections() != null) {
			m_toolBar.setBackground(m_selectColor);
		} else {
			m_toolBar.setBackground(m_noSelectColor);
		}		
	}

	public void removeSelection(PPDRoot selected) {
		m_display_panel.removeSelection(selected);
		// The colour changes back only when the panel then reports null selections.
		if (m_display_panel.getSelections() == null) {
			m_toolBar.setBackground(m_noSelectColor);
		}  
	}

	public boolean cycleSelections(RufConcreteObject rco) {
		return true;

	}

	public void copyObjects() {
		if (m_display_panel.getSelections() == null) {return;}

		// The clone is taken before deSelectObjects clears the panel's selection, so the cut
		// buffer receives the selected objects rather than an empty selection.
		DList selectionClone = (DList)(m_display_panel.getSelections().clone());
		deSelectObjects(); // wipe out reference to the selections 
		m_interaction_pane.setCutBuffer (selectionClone);
	}

	public void cutObjects() {
		if (m_display_panel.getSelections() == null) {return;}

		// Same order as in copyObjects: clone first, then clear, then hand the clone to the pane.
		DList selectionClone = (DList)m_display_panel.getSelections().clone();
		deSelectObjects(); // wipe out reference to the selections 
		m_interaction_pane.cut(selectionClone);

	}

	public void pasteObjects() {
		if (InteractionPane.getCutBuffer() == null) {return;}

		// After pasting, the panel's current selection is cloned, cleared and set again through
		// setSelections, which brings the toolbar colour in line with it.
		m_interaction_pane.paste(InteractionPane.getCutBuffer());
		DList selectionClone = (DList)m_display_panel.getSelections().clone();
		deSelectObjects(); // wipe out reference to the selections 
		setSelections (selectionClone);
	}

	public void unShowButtons () {
		Component cp[] = m_display_panel.getComponents();
		m_b_select_showing = false;
		// m_b_select_showing records whether the Select button was among the panel's children just
		// before they are cleared.
		for (int i = 0; i < cp.length; i++) {
			if (cp[i] == m_JButton_selectButton) {
				m_b_select_showing = true;
			}
		}
		// removeAll takes every child component off the panel, not only the buttons this
		// controller added.
		m_display_panel.removeAll(); // have to remove whatever you might have added
		if (m_JPopup_menu.isVisible()) { 
			m_JPopup_menu.setVisible(false); 
		}
		m_b_anyButtonShowing = false;
		m_display_panel.repaint();
	}

	public boolean buttonsShowing() {
		return m_b_anyButtonShowing;
	}

	public void showPopupButton () {
		unShowButtons();
		// Adds no button itself; it only clears the buttons and sets the flag when the panel holds
		// selections.
		if (m_display_panel.getSelections() != null) {
			m_b_anyButtonShowing = true;
			m_display_panel.repaint();
		}	
	}

	public void showPopupMenu (int x, int y) {
	}

	public BoundingBox getCompositeBoundingBox() {
		return selection_box;
	}

	/**
	 Remember last created object
	 */
	public void setDrawnObject(PPDRoot aRoot) {
		m_PPDR_lastDrawnObject = aRoot;
	}

	/**
	 * Accept new items from the interpreter
	 */
	@Override
	public void acceptDisplayItems (String buffer_name, DList dl_items) {

		DebugOutput.println("accepting items");

		DList dl_newItems = new DList ();
		Enumeration iterator = dl_items.elements();

		Object obj;
		while (iterator.hasMoreElements()) {
			obj = iterator.nextElement();
			// Every incoming item is taken off the display first; afterwards the display is
			// replaced as a whole by the converted items and the selections are cleared.
			m_interaction_pane.removeDisplayObject((PPDRoot)obj);

			// A Bitmap is wrapped in a selectable BitmapObject with a transparent background,
			// another RufConcreteObject is marked selectable as it is, and any other item is
			// dropped from the display.
			if (obj instanceof Bitmap) {
				// promote bitmaps to selectable bitmap objects
				BitmapObject bmo = new BitmapObject((Bitmap)obj);
				bmo.setSelfSelectable(true);
				bmo.getBitmap().setBackgroundTransparent(true);
				bmo.getBitmap().makeBackgroundTransparent();
				dl_newItems.add(bmo);
			} else if (obj instanceof RufConcreteObject) {
				((RufConcreteObject)obj).setSelfSelectable(true);
				dl_newItems.add(obj); 
			}
		}

		m_interaction_pane.setDisplayObjects (dl_newItems);

		setSelections (null);
	}

	/**
	 * Accept new items from the clipboard
	 */
	@Override
	public void acceptPastedItems (DList dl_pasted) {
		Enumeration temp = dl_pasted.elements();
		while (temp.hasMoreElements()) {

			PPDRoot aRoot = (PPDRoot) temp.nextElement();
			// Only pasted Bitmaps are converted: each one is deselected and swapped on the display
			// for a new BitmapObject, and that wrapper is selected. Other pasted items stay as
			// they were pasted.
			if (aRoot instanceof Bitmap) {
				BitmapObject bmo = new BitmapObject((Bitmap)aRoot);
				m_display_panel.removeSelection (aRoot);
				m_interaction_pane.removeDisplayObject (aRoot, true);
				m_interaction_pane.addDisplayObject(bmo, true);
				addSelection(bmo);
			}
		}
		m_display_panel.repaint();
	}

    	public void calcEMD () {
	}

	public DList breakSingleBackgroundBitmapObjectIntoConnectedComponents(BitmapObject orig_bitmap_object) {

		DList returnedBitmapObjects = new DList();

		// do nothing if the background object doesn't exist
		if (orig_bitmap_object == null) {
			// A null input returns null rather than an empty list, so callers must check for it.
			return null;
		}

		DebugOutput.println(" at A...");
		Bitmap orig_bitmap = orig_bitmap_object.getBitmap();

		try {
			// The activity indicator is hidden in the finally block, so it goes away even if
			// masking throws.
			Viewer.showActivityIndicator();

			DebugOutput.println("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
			Viewer.showActivity("Masking");

			// returns a list of bitmaps
			DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(2);

			// Each connected-component bitmap is wrapped as a selectable BitmapObject with a
			// transparent background, in the order the mask call returns them.
			Enumeration iterator = connected_component_bitmaps.elements();
			Viewer.showActivity("BitmapObject");
			while (iterator.hasMoreElements()) {

				Bitmap bitmap = (Bitmap)iterator.nextElement();
				BitmapObject bo = new BitmapObject(bitmap);
				bo.setSelfSelectable(true);
				bo.getBitmap().setBackgroundTransparent(true);
				returnedBitmapObjects.add(bo);
			}
		} finally {
			// assure progress bar goes away
			Viewer.hideActivityIndicator();
		}

		return returnedBitmapObjects;
	}

    	public void engageModedVersion() {
    	} 

	public int analyzeDot(PenPath myPath) { return 0;}
	public void analyzeGestureWithSelections(PenPath thePath) {}

    /**
     * BinaryPredicate for JGL sorting that orders PPDRoots by their distance to a fixed point.
     * Equal distances return false, so neither object is ranked before the other.
     */
    protected class PPDRootComparer implements BinaryPredicate {
        int i_x;
        int i_y;
        public PPDRootComparer(int x, int y) {
            i_x = x;
            i_y = y;
        }
        // true iff o1 is closer to (x,y) than o2
        @Override
        public boolean execute(Object o1, Object o2) {
            if (((PPDRoot)o1).distanceTo(i_x,i_y) < ((PPDRoot)o2).distanceTo(i_x,i_y)) {
                return true;
            } else {
                return false;
            }
        }
    }

} //endofclass
