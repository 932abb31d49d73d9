/*
 * Drives an interactive pixel-labeling editor in which a loaded image becomes the background
 * bitmap object and a copy of it, the canvas, receives every label bitmap overlaid in the order of
 * the primary object list. Mouse handling elsewhere feeds window coordinates into the drag, path,
 * polyline, polygon and brush methods here, which convert them to image coordinates through the
 * display zoom. A painted region is cut from the canvas, recoloured with the current label colour
 * (keeping locked colours), wrapped as a label object, appended to the primary list and overlaid
 * back onto the canvas. initialize() must run once before anything else, because it creates the
 * object list, undo manager, configuration, brush panel and state manager that nearly every other
 * method uses. Loading a file goes through loadFile, which calls acceptItem and then seeds the
 * compare-source stack. The bootstrap and compare features build their results from the same
 * canvas and background.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.filedrop.FileDrop;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Ellipse;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.IWAppletCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.EditInfo;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTConfiguration;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTLabel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTObject;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IEditHistory;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IGTMapper;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IPixLabelMapProvider;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IPixelLabelMap;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.PixelLabelIndexedColorMap;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine.StateManager;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.CompareSourcePanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.DataPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.LabelBrushPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.LabelMappingPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.undo.UndoableEdit;

import jigl.image.BinaryImage;
import jigl.image.Image;

import org.apache.commons.lang.ArrayUtils;

/**
 * Also acts as its own listener registry: registered ActionListeners receive string commands
 * through fireActionEvent. It also listens for the commands sent by the label mapping panel.
 */
public class GTL_Controller
   extends Controller
   implements IListenerRegister, ActionListener
{
	InteractionPane m_interaction_pane;
	DisplayPanel m_display_panel;
	public GTL_Customizer m_customizer;

	/**
	 * Only wires the controller to the pane and customizer. The object list, undo manager,
	 * configuration, brush panel and state manager stay null until initialize() runs.
	 */
	public GTL_Controller(	InteractionPane interaction_pane,
				GTL_Customizer customizer)
	{
		super();
		m_interaction_pane = interaction_pane;
		m_display_panel = interaction_pane.getDisplayPanel();

		interaction_pane.setController(this);

		m_customizer = customizer;
	}


//-------------------------------------------------------
	//
	//  Drag Selection option.
	//  (determines which drag objects to create)
	//
	public int m_drag_selection_option = sm_i_DRAG_RECTANGLE_PATH;
	/**
	 * Values for m_drag_selection_option, read by initiateDrag to decide which drag shape is
	 * shown: 0 shows rectangle and path, 1 only the rectangle, 2 only the path.
	 */
	public static final int sm_i_DRAG_RECTANGLE_PATH = 0;
	public static final int sm_i_DRAG_RECTANGLE_ONLY = 1;
	public static final int sm_i_DRAG_PATH_ONLY = 2;

	/**
	 * Any value outside 0..2 is ignored, so the previous option stays in force.
	 */
	public void setDragSelectionOption(int drag_option)
	{
		if(    drag_option >= sm_i_DRAG_RECTANGLE_PATH
			&& drag_option <= sm_i_DRAG_PATH_ONLY)
			m_drag_selection_option = drag_option;
	}

	public DisplayPanel getDisplayPanel()
	{
		return m_display_panel;
	}

	public InteractionPane getInteractionPane()
	{
		return m_interaction_pane;
	}



	// customizer accessor
	public GTL_Customizer getCustomizer()
	{
		return m_customizer;
	}



	//
	// cursor data
	//
	public Cursor m_cursor_push;	// holds the cursor as it was before the save
	public Cursor m_supposed_to_be_cursor;
					// announces what the cursor was supposed to be when it was
					// pressed.

	public void showWaitCursor()
	{
		// save the former cursor
		m_cursor_push = m_display_panel.getDisplayPanelCursor();

		// set supposed_to_be_cursor to be the wait cursor
		m_supposed_to_be_cursor = m_display_panel.m_wait_cursor;

		m_display_panel.setDisplayPanelCursor(m_display_panel.m_wait_cursor);
	}

	/**
	 * The panel gets back the saved cursor, but the "supposed to be" cursor is set to the default
	 * cursor, not to the saved one.
	 */
	public void restoreCursorFromWaitCursor()
	{
		// restore the cursor to what it was supposed to be

		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
		m_display_panel.setDisplayPanelCursor(m_cursor_push);
	}

	/**
	 * Lazily falls back to the panel's default cursor the first time it is asked for, before any
	 * wait cursor has been shown.
	 */
	public Cursor getSupposedToBeCursor()
	{
		if(m_supposed_to_be_cursor != null)
			return m_supposed_to_be_cursor;

		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;

		return m_supposed_to_be_cursor;
	}



	//
	// action (edit) modes for editing objects
	//
	public static final int sm_i_NOTHING_MODE = 0;
	public static final int sm_i_DRAG_PATH_SELECTION_MODE = 1;
	public static final int sm_i_SOMETHING_SELECTED_MODE = 2;
	public static final int sm_i_MOUSE_MOVE_SELECTIONS_MODE = 3;
	public static final int sm_i_MOUSE_DRAW_MODE = 4;
	public static final int sm_i_MOUSE_DRAG_ZOOM_MODE = 5;


	public static final int sm_i_DRAG_SELECT_POLYGON_MODE = 7;

	public static final int sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE = 11;

	public static final int sm_i_EDIT_SELECTION_POLYGON_MODE = 12;
	public static final int sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE = 13;
	public static final int sm_i_EDIT_KEYSTONE_POLYGON_MODE = 14;
	public static final int sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE = 15;
	/**
	 * Number of labels generated when segmentation mode is switched on in
	 * activateSegmentationMode.
	 */
	public static final int MAX_SEGMENTATION_LABELS = 65534;

	// current mode
	public static int m_i_action_mode = sm_i_NOTHING_MODE;

	/**
	 * Set only when entering sm_i_MOUSE_DRAG_ZOOM_MODE; it records the mode that was active just
	 * before.
	 */
	public int m_i_mode_push = sm_i_NOTHING_MODE;

	public int getActionMode()
	{
		return m_i_action_mode;
	}

	/**
	 * The two zoom modes return early: drag zoom first saves the current mode and turns the button
	 * pink, while persistent zoom turns it red without saving. Entering nothing-mode first undoes
	 * what the old mode left on screen. Every other path then resets the button to light gray if
	 * the old mode was a zoom mode. Example: going from persistent zoom to draw mode skips the
	 * first switch, turns the button gray in the second, and stores draw mode.
	 */
	public void setActionMode(int i_new_mode)
	{
		switch(i_new_mode)
		{
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
				m_i_mode_push = m_i_action_mode;	// save the current mode

				// set the button color to pink
				m_customizer.m_button_zoom.setBackground(Color.pink);
				m_i_action_mode = i_new_mode;
				return;

			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				// set the button color to red
				m_customizer.m_button_zoom.setBackground(Color.red);
				m_i_action_mode = i_new_mode;
				return;

			case sm_i_NOTHING_MODE:
				//
				// turn off incompatible modes
				//
				switch(m_i_action_mode)
				{
					// A drag selection may have left the rectangle, the path or both on the pane.
					// Each one is removed if present, followed by one explicit repaint.
					case sm_i_DRAG_PATH_SELECTION_MODE:
						if(m_drag_path != null)
							m_interaction_pane.removeDisplayObject(m_drag_path, false);
						if(m_drag_rectangle != null)
							m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
						break;

					case sm_i_MOUSE_DRAW_MODE:
						// refresh the toolbar and the panel
						m_interaction_pane.getToolbar().revalidate();
						m_interaction_pane.repaint();
						break;

					case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
					case sm_i_MOUSE_DRAG_ZOOM_MODE:
					case sm_i_SOMETHING_SELECTED_MODE:
						// set the button color to lightGray
						m_customizer.m_button_zoom.setBackground(Color.lightGray);
						break;
				}
				break;
		}

		//
		// turn off incompatible modes
		//
		switch(m_i_action_mode)
		{
			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
				// set the button color to lightGray
				m_customizer.m_button_zoom.setBackground(Color.lightGray);
				break;
		}

		m_i_action_mode = i_new_mode;
	}

	/**
	 * No cleanup is done when the controller exits.
	 */
	@Override
	public void exiting()
	{
		// put cleanup code here
	}



//  ----------------------------------------------------
	//
	// we need to keep track of mouse positions
	//
	public int m_i_last_x;
	public int m_i_last_y;
	public int m_i_last_press_x;
	public int m_i_last_press_y;
	public int m_i_last_click_x;
	public int m_i_last_click_y;

	public final void setLastX(int i_x)
	{
		m_i_last_x = i_x;
	}
	public final int getLastX()
	{
		return m_i_last_x;
	}
	/**
	 * Example: at zoom 2, a window x of 101 gives 101 / 2 + 0.5 = 51.0.
	 */
	public float getLastImageX()
	{
		return getImageOffsetFromWindowOffset(m_i_last_x);

	}

	public void setLastPressX(int i_x)
	{
		m_i_last_press_x = i_x;
	}
	public int getLastPressX()
	{
		return m_i_last_press_x;
	}

	/**
	 * Uses the same zoom conversion, plus the half-pixel offset, as getLastImageX.
	 */
	public float getLastPressImageX()
	{
		return getImageOffsetFromWindowOffset(m_i_last_press_x);
	}

	public void setLastPressY(int i_y)
	{
		m_i_last_press_y = i_y;
	}
	public int getLastPressY()
	{
		return m_i_last_press_y;
	}
	public float getLastPressImageY()
	{
		return getImageOffsetFromWindowOffset(m_i_last_press_y);
	}

	public void setLastClickX(int i_x)
	{
		m_i_last_click_x = i_x;
	}
	public int getLastClickX()
	{
		return m_i_last_click_x;
	}
	public void setLastClickY(int i_y)
	{
		m_i_last_click_y = i_y;
	}
	public int getLastClickY()
	{
		return m_i_last_click_y;
	}

	public final void setLastY(int i_y)
	{
		m_i_last_y = i_y;
	}
	public final int getLastY()
	{
		return m_i_last_y;
	}
	public float getLastImageY()
	{
		return getImageOffsetFromWindowOffset(m_i_last_y);
	}


	//
	// catalog the state of the shift, alt, & ctrl keys
	//
	private boolean m_b_shift_down;
	private boolean m_b_alt_down;
	private boolean m_b_ctrl_down;

	public void setShiftKeyDown(boolean b_down)
	{
		m_b_shift_down = b_down;
	}
	public boolean getShiftKeyDown()
	{
		return m_b_shift_down;
	}

	public void setAltKeyDown(boolean b_down)
	{
		m_b_alt_down = b_down;
	}
	public boolean getAltKeyDown()
	{
		return m_b_alt_down;
	}

	public void setCtrlKeyDown(boolean b_down)
	{
		m_b_ctrl_down = b_down;
	}
	public boolean getCtrlKeyDown()
	{
		return m_b_ctrl_down;
	}

	/**
	 * Returns every self-selectable GTObject that has at least one non-transparent pixel inside
	 * roi. Other object types are skipped. A null list gives an empty list, not null. Only the
	 * part of the object's box that overlaps roi is scanned, column by column. Example: roi
	 * (10,10)-(20,20) and an object box (15,5)-(30,30) overlap in (15,10)-(20,20), so x runs
	 * 15..19 and y 10..19. With the bitmap's upper left at (15,5), the alpha lookups run over
	 * offsets x 0..4 and y 5..14.
	 */
	public ArrayList<RufConcreteObject> getObjectsUnderAreaAux(BoundingBox roi, DList object_list)
	{
		ArrayList<RufConcreteObject> objs = new ArrayList<RufConcreteObject>();
		if(object_list == null)
			return objs;
		Enumeration iterator = object_list.elements();

		while(iterator.hasMoreElements())
		{
			RufConcreteObject object = ((RufConcreteObject) iterator.nextElement());

			if(object instanceof GTObject)
			{
				if(!object.isSelfSelectable())
					continue;
			}
			else
			{
				continue;
			}

			// if any pixel of the object lies within the roi,
			// add the object to the list of selected objects

			// calculate the intersection area between roi and the object
			BoundingBox intersect_bb = BoundingBox.intersectBoundingBoxes(roi, object.getBBox());
			if(intersect_bb != null) {
				// get bounds for the intersection area
				float it_ul_x = intersect_bb.getBoundingBoxUpperLeftX();
				float it_ul_y = intersect_bb.getBoundingBoxUpperLeftY();
				// The lower-right corner is exclusive, so 1 is subtracted to keep the inclusive
				// loop bounds inside the overlap.
				float it_lr_x = intersect_bb.getBoundingBoxLowerRightX() -1;
				float it_lr_y = intersect_bb.getBoundingBoxLowerRightY() -1;

				// get bounds for the bitmap object
				Bitmap bitmap = ((GTObject)object).getBitmap();
				float ul_x = bitmap.getBoundingBoxUpperLeftX();
				float ul_y = bitmap.getBoundingBoxUpperLeftY();
				Image jigl_image = bitmap.getJiglImage();
				// loop through pixels of the intersection area
				pixels:
				for (int x = (int)it_ul_x; x <= (int)it_lr_x; x++) {
					for (int y = (int)it_ul_y; y <= (int)it_lr_y; y++) {
						int x_offset = (int)(x - ul_x);
						int y_offset = (int)(y - ul_y);
						// the point is within the object, then add the object to the list of selected objects
						if(x_offset >=0 && y_offset >=0 && ((AlphaColorImage2)jigl_image).getAlpha(x_offset, y_offset) != 0)
						{
							objs.add(object);
							// The labelled break ends the scan at the first opaque pixel, so each
							// object is added at most once.
							break pixels;
						}
					}
				}

			}
		}
		return objs;
	}


	/**
	 * Searches the objects the interaction pane displays, not the primary list. The cast is safe
	 * because the helper only ever returns GTObjects.
	 */
	public GTObject getObjectUnderLoc(float image_x, float image_y)
	{
		RufObject real_object = getObjectUnderLocAux(image_x, image_y,
						m_interaction_pane.getDisplayObjects());

		if(real_object != null)
			return (GTObject) real_object;

		return null;	// none found
	}

	/**
	 * Same hit test as getObjectUnderLoc, but run against the primary object list.
	 */
	public boolean mouseOverForegroundP(float image_x, float image_y) {

		RufObject o = getObjectUnderLocAux(image_x, image_y, m_dl_primary_object_list);
		if (o != null) {
			return true;
		} else {
			return false;
		}

	}


	/**
	 * Returns the first self-selectable GTObject whose highlight bitmap has a non-zero alpha under
	 * the point, or null if there is none. Because the list is checked in reverse, the object
	 * added last wins. The clone keeps the caller's list in its original order.
	 */
	public RufObject getObjectUnderLocAux(float image_x, float image_y, DList object_list)
	{
		float ul_x = 0, ul_y = 0, lr_x = 0, lr_y = 0;	// bounding box

		RufObject best_object = null;

		if(object_list == null)
			return null;

		// reverse the list so that the less significant objects
		// are checked last
		DList object_list_reverse = (DList) object_list.clone();
		object_list_reverse.reverse();
		Enumeration iterator = object_list_reverse.elements();

		IBoundingBox object;
		while(iterator.hasMoreElements())
		{
			object = (IBoundingBox) iterator.nextElement();

			if(!(object instanceof GTObject))
				continue;

			GTObject bo = (GTObject) object;
			if(!bo.isSelfSelectable())
				continue;

			// if the mouse is over the object's highlighted bitmap,
			// return the object

			Bitmap bitmap = bo.getBitmap();

			ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
			ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
			lr_x = bitmap.getHighlightBoundingBoxLowerRightX() - 1;
			    // I subtract 1, since the lower right point is exclusive
			lr_y = bitmap.getHighlightBoundingBoxLowerRightY() - 1;

			// Cheap box test first, so the alpha lookup only runs for points inside the highlight
			// box. Example: highlight upper left (10,20) and point (12.7,25.3) read the alpha at
			// (2,5).
			if(Geometry.rectContainsPoint(
			   ul_x, ul_y, lr_x, lr_y, image_x, image_y))
			{
				// only select the objects whose bounding boxes
				// actually contain the mouse point.
				Image jigl_image = bitmap.getJiglHighlightImage();

				if(((AlphaColorImage2)jigl_image).getAlpha((int) (image_x-ul_x), (int) (image_y-ul_y)) != 0) {
					return bo;
				}
			}
		}

		return best_object;
	}

	/**
	 * Like getObjectUnderLocAux but collects every hit, topmost first, and does not check
	 * isSelfSelectable. A null list returns null here, not an empty list.
	 */
	public ArrayList<RufConcreteObject> getObjectsUnderLocAux(float image_x, float image_y, DList object_list)
	{
		float ul_x = 0, ul_y = 0, lr_x = 0, lr_y = 0;	// bounding box

		if(object_list == null)
			return null;
		// reverse the list so that the less significant objects
		// are checked last
		ArrayList<RufConcreteObject> selected_object_list = new ArrayList<RufConcreteObject>();

		DList object_list_reverse = (DList) object_list.clone();
		object_list_reverse.reverse();
		Enumeration iterator = object_list_reverse.elements();

		IBoundingBox object;
		while(iterator.hasMoreElements())
		{
			object = (IBoundingBox) iterator.nextElement();

			if(object instanceof GTObject)
			{
				GTObject bo = (GTObject) object;
				Bitmap bitmap = bo.getBitmap();

				ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
				ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
				lr_x = bitmap.getHighlightBoundingBoxLowerRightX() - 1;
			    // I subtract 1, since the lower right point is exclusive
				lr_y = bitmap.getHighlightBoundingBoxLowerRightY() - 1;

				if(Geometry.rectContainsPoint(
						ul_x, ul_y, lr_x, lr_y, image_x, image_y))
				{
					// only select the objects whose bounding boxes
					// actually contain the mouse point.
					Image jigl_image = bitmap.getJiglHighlightImage();

					if(((AlphaColorImage2)jigl_image).getAlpha((int) (image_x-ul_x), (int) (image_y-ul_y)) != 0) {
						selected_object_list.add((RufConcreteObject)object);
					}
				}

			}
		}
		return selected_object_list;
	}

	/**
	 * Unnamed buffer names are the base name plus a counter. The counter starts at 2 because the
	 * initial buffer is already called Document1.
	 */
	public String m_str_default_initial_buffer_name = "Document1";
	public String m_str_unnamed_buffer_base_name = "Document";
	public int m_i_current_unnamed_base_buffer_number = 2;
	private IGTMapper m_GTFileMapper;


	/**
	 * Each call uses the counter and then increments it: the first call gives "Document2", the
	 * next "Document3".
	 */
	public String gensymNewUnnamedBufferName()
	{
		Integer buffer_number_integer =
			new Integer(m_i_current_unnamed_base_buffer_number);
		m_i_current_unnamed_base_buffer_number++;

		return new String(
			m_str_unnamed_buffer_base_name + buffer_number_integer.toString());
	}

	private GTConfiguration m_gt_configuration;
	/**
	 * Set-up that must run once before use. Order matters: the label colour map must exist before
	 * the brush panel, and the brush panel before the state manager, which registers it as a
	 * listener. The configuration is read from a stream when running as an applet, built from
	 * defaults when there is no user.name property, and otherwise read from the user's
	 * configuration. Any IOException falls back to the defaults.
	 */
	public void initialize()
	{
		m_dl_primary_object_list = new DList();

		m_GTFileMapper = new IGTMapper.BasicGTMapper();

		// create the undo / redo edit manager
		m_UndoEditAdmin_myEditManager = new GTL_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
				m_customizer.m_menuItem_EditRedo);

		try
		{
			if(m_interaction_pane.getInteractionWindow() instanceof IWAppletCustom) {
				m_gt_configuration = GTConfiguration.readInDefaultGTConfigurationFromStream();
			} else if (System.getProperty("user.name") == null ) {
					m_gt_configuration = GTConfiguration.createDefaultGTConfiguration();
			}
			else {
				m_gt_configuration = GTConfiguration.readInGTConfiguration();
			}

			m_label_color_map = m_gt_configuration.getLabelColorMap();
		} catch(IOException e) {
			e.printStackTrace();
			m_gt_configuration = GTConfiguration.createDefaultGTConfiguration();
			m_label_color_map = m_gt_configuration.getLabelColorMap();
		}
		// Both arrays come from the same LinkedHashMap in insertion order, so colors[i] belongs to
		// labels[i].
		int[] colors = new int[m_label_color_map.values().size()];
		int i=0;
		for(Integer c:m_label_color_map.values()) {
			colors[i++] = c.intValue();
		}

		String [] labels = m_label_color_map.keySet().toArray(new String[0]);

		// The label brush panel holds at most MAXNUMLABELS labels, so truncate if longer.
		if(labels.length > LabelBrushPanel.MAXNUMLABELS ) {
			labels = Arrays.copyOf(labels, LabelBrushPanel.MAXNUMLABELS);
			colors = Arrays.copyOf(colors, LabelBrushPanel.MAXNUMLABELS);
		}
		m_labelBrushPanel = new LabelBrushPanel(
				labels,
				colors
			);
		addActionListener(m_labelBrushPanel);
		// The first two colours are treated as background and unassigned by getNextLabelColor, so
		// painting starts on the third. The configuration therefore needs at least three labels.
		setCurrentLabelColor(colors[2]);

		// Created after the brush panel exists, because the select-edit state gets the brush panel
		// as a listener right afterwards.
		m_stateManager = new StateManager(this);
		m_stateManager.intialize();
		((IListenerRegister)m_stateManager.getSelectEditState()).addActionListener(m_labelBrushPanel);

		// Dropping files onto the pane loads only the first one, through the customizer's file
		// menu listener. A load failure is reported in a dialog instead of being thrown.
		new FileDrop(
				m_interaction_pane,
				// Drag and drop support
				new FileDrop.Listener()
				{
					public void filesDropped( java.io.File[] files )
					{
						GTL_MenuFileListener fl = (GTL_MenuFileListener) getCustomizer().getMenuFileListener();
						if(files != null  && files[0] != null) {
							try {
								fl.loadFile(files[0].getPath());
							} catch (IOException e) {
								e.printStackTrace();
								JOptionPane.showMessageDialog(m_interaction_pane,
									"File " + files[0].getPath() + " could not be loaded");
							}
						}
					}   // end filesDropped
				}); // end FileDrop.Listener
		// Selections in the compare-source panel are forwarded to the file menu listener.
		m_compareSource_panel = new CompareSourcePanel(this);
		m_compareSource_panel.addActionListener(m_customizer.getMenuFileListener());
	}

	/**
	 * Takes the first display item as the new image. A binary bitmap is first rebuilt as a colour
	 * image with alpha, then its background is made transparent. The result becomes the only
	 * primary object and the background, and the canvas starts as a separate copy of it. The
	 * structured list and any open mapping panel are cleared first, so nothing from the previous
	 * image survives.
	 */
	@Override
	public void acceptDisplayItems(String buffer_name, DList display_items) {
		BitmapObject bo = null;
		clearStructuredGTObjectList();
		disposeLabelMappingPanel();

		Bitmap bitmap = (Bitmap) display_items.at(0);
		if(bitmap.getImageDepth() == Bitmap.sm_by_BINARY)
		{
			if(!(bitmap.getJiglImage() instanceof BinaryImage))
			{
				DebugOutput.println("ss02_Controller expected a jigl.image." +
					"BinaryImage but instead found " + bitmap.getJiglImage().toString());
			}
			else
			{
				DebugOutput.print("replacing binary bitmap " + bitmap.toString());
				BinaryImage jigl_binary_image = (BinaryImage) bitmap.getJiglImage();

				// copy the binary pixels into a new AlphaColorImage2 (aci2)
				AlphaColorImage2 aci2 =
					AlphaColorImage2.createAlphaColorImage2FromBinaryBytes(
						jigl_binary_image.getData1d(false), bitmap.getWidth(),
						bitmap.getHeight(), /* pre_process_background = */ false);

				// create the new Bitmap
				bitmap = new Bitmap( aci2, 0, 0);

				DebugOutput.println(
					" with new aci2 bitmap " +
					bitmap.toString());
			}
		}

		// convert the photographic background into transparency
		DebugOutput.println("bitmap.setBackgroundThresholdType(NO_PROCESSING) for "
			+ bitmap.toString());
		// NO_PROCESSING (0) is the threshold type used for every accepted image.
		bitmap.setBackgroundThresholdType(NO_PROCESSING);

		bitmap.conditionPhotographicWhite();

		// preserve the current priority
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try
		{
			Bitmap.setShowBitmapProcessingProgress(true);
			bitmap.makeBackgroundTransparent();
			Bitmap.setShowBitmapProcessingProgress(false);
		} finally
		{
			// restore the priority
			Util.setThisThreadPriority(i_currentPriority);
		}
		// The background wraps the bitmap but cannot select itself. Its selectable set is
		// "nothing" plus itself.
		bo = new BitmapObject(bitmap);
		// register "nothing" and the item itself as the objects selectable.
		// make the returned item unselectable.
		bo.setSelfSelectable(false);
		bo.addSelectable(RufObject.m_null_ruf_object);
		bo.addSelectable(bo);

		m_bo_associated_with_last_unprocessed_image = bo;

		// acquire the new bitmapobject and make it the only one on the canvas
		DList new_primary_object_list = new DList();

		new_primary_object_list.add(bo);
		m_dl_primary_object_list = new_primary_object_list;

		this.setBackGroundBitmapObject(bo);
		// The canvas is a copy, so painting labels on it never alters the background bitmap that
		// rebuilds use.
		m_canvasBitmap = getBackGroundBitmapObject().getBitmap().copyRegion(getBackGroundBitmapObject().getBitmap().getBBox());

		m_stateManager.setState(m_stateManager.getDragROIState());

		getCustomizer().setEnabledAll(true);

	}

	/**
	 * Installs a loaded label image as the new background and canvas, and makes the canvas the
	 * pane's only display object. The cast requires plm to be a PixelLabelIndexedColorMap, whose
	 * data file supplies the window title and recent-files entry. With clearHistory false, undo
	 * history and the structured list are kept; resetSourceStack uses this when reloading the same
	 * file.
	 */
	protected void acceptItem(IPixelLabelMap plm, Bitmap theBitmap, boolean clearHistory) {
		InteractionPane ip = getInteractionPane();
		DisplayPanel panel_Display = getInteractionPane().getDisplayPanel();

		BitmapObject bo = new BitmapObject(theBitmap);
		bo.setSelfSelectable(false);
		resetPrimaryObjectList();
		resetBootstrap();
		// resetBootstrap does not touch m_bootstrap_BO, so it is cleared here.
		m_bootstrap_BO = null;
		// acquire the new bitmapobject and make it the only one on the canvas
		addPrimaryObject(bo);
		this.setBackGroundBitmapObject(bo);
		m_canvasBitmap = getBackGroundBitmapObject().getBitmap().copyRegion(getBackGroundBitmapObject().getBitmap().getBBox());

		m_stateManager.setState(m_stateManager.getDragROIState());

		getCustomizer().setEnabledAll(true);



		DList dl_new = new DList();
		dl_new.add(getCanvasBitmap());
		ip.setDisplayObjects(dl_new);
			// gave the interaction_pane the canvas bitmap in a DList


		// update the display panel size
		panel_Display.setMinimumPreferredSize(
				theBitmap.getWidth(), theBitmap.getHeight());

		File inFile = ((PixelLabelIndexedColorMap)plm).getDataFile();
		ip.setFileName(inFile.getPath());
		ip.addMRUFile(inFile.getPath());
		panel_Display.repaint();
		setPixelLabelMap(plm);

		ip.setDirty(false);
		if(clearHistory){ // if the same file is reloaded, do NOT reset history
			// clear the undo list
			m_UndoEditAdmin_myEditManager.discardAllEdits();

			clearStructuredGTObjectList();

		}

		// A fresh default EditInfo is appended on every accept, including reloads that keep undo
		// history.
		if(plm instanceof IEditHistory){
			EditInfo info = EditInfo.createDefaultEditInfo();
			IEditHistory plme = (IEditHistory) plm;
			plme.addEditInfo(info);
		}

	}

	/**
	 * Reverses acceptItem: canvas, background and current object become null, the state machine
	 * returns to its initial state and the customizer is disabled. Canvas-based methods need a new
	 * accept before they can be used again.
	 */
	protected void clearItem(boolean clearHistory) {
		InteractionPane ip = getInteractionPane();
		DisplayPanel panel_Display = getInteractionPane().getDisplayPanel();


		resetPrimaryObjectList();

		m_canvasBitmap = null;
		m_backGroundBitmapOject = null;
		m_currentGTObject = null;

		m_stateManager.setState(m_stateManager.getInitalState());

		getCustomizer().setEnabledAll(false);
		ip.clearDisplayObjects();

		ip.setFileName("");
		panel_Display.repaint();

		ip.setDirty(false);

		if(clearHistory){ // if the same file is reloaded, do NOT reset history
			// clear the undo list
			m_UndoEditAdmin_myEditManager.discardAllEdits();

			clearStructuredGTObjectList();
		}

	}

	// indicates the last image to be processed
	public AlphaColorImage2 m_aci2_last_unprocessed_image = null;


	// indicates the last image loaded by the display window
	public String m_str_last_loaded_window_buffer_name = null;


	// indicates the Bitmap associated with the above image
	public BitmapObject m_bo_associated_with_last_unprocessed_image;
	public BitmapObject m_bo_to_process;

	// inter-image (and inter-transaction) data fields
	public static final int NO_PROCESSING = 0;

	public static final int APPLY_PROCESSING = 1;
	public static final int REAPPLY_PROCESSING_OK = 1;
	public static final int APPLY_PROCESSING_OK = 2;





	//
	// Selection data
	//
	public DList m_dl_primary_object_list = null;


	// get the primary (and background) objects
	public DList getPrimaryObjects()
	{
		return m_dl_primary_object_list;
	}

	// add a number of new objects primary objects to the active buffer
	public void addPrimaryObjects(DList rco_list)
	{
		Enumeration iterator = rco_list.elements();
		while(iterator.hasMoreElements())
			addPrimaryObject((RufConcreteObject) iterator.nextElement());
	}

	// add a new object to the list of first-class objects in the active buffer
	public void addPrimaryObject(RufConcreteObject po)
	{
		// only add it if it isn't already in the list
		if (!m_dl_primary_object_list.contains(po)) {
			m_dl_primary_object_list.add(po);
		}
		if(po == this.m_bootstrap_BO)
			m_bootstrap_BO = (BitmapObject) po;
	}
	// add a new object to the list of first-class objects in the active buffer
	public void addPrimaryObject(RufConcreteObject po, int index)
	{
		// only add it if it isn't already in the list
		if (!m_dl_primary_object_list.contains(po)) {
			m_dl_primary_object_list.insert(index, po);
		}
		if((BitmapObject) po == this.m_bootstrap_BO)
			m_bootstrap_BO = (BitmapObject) po;
	}

	// remove a number of primary objects from the list
	public void removePrimaryObjects(DList rco_list)
	{
		Enumeration iterator = rco_list.elements();
		while(iterator.hasMoreElements())
			removePrimaryObject((RufConcreteObject) iterator.nextElement());
	}

	/**
	 * Removing the bootstrap object clears m_bootstrap_BO, so the next bootStrap does not ask to
	 * undo it. The cast requires po to be a BitmapObject.
	 */
	public void removePrimaryObject(RufConcreteObject po)
	{
		m_dl_primary_object_list.remove(po);
		if((BitmapObject) po == this.m_bootstrap_BO)
			m_bootstrap_BO = null;
	}

	//
	// Drag selection data
	//
	public SimpleRectangleGraphicObject m_drag_rectangle;
	/**
	 * Set by adjustDragRectangle relative to the drag start: 1 = x right and y smaller, 2 = both
	 * smaller, 3 = x left and y larger, 4 = both larger. It stays 0 until the first adjustment.
	 */
	public int m_i_drag_rectangle_quadrant; // rectangle current quadrant.  A number from 1-4
	public Path m_drag_path;

	public Path m_drag_polyline;
	public Polygon m_drag_polygon;


	// image coordinates where the drag started
	public float m_f_image_drag_start_x;
	public float m_f_image_drag_start_y;

// mouse coordinate range of drag rectangle
	public int m_i_window_drag_min_x;
	public int m_i_window_drag_min_y;
	public int m_i_window_drag_max_x;
	public int m_i_window_drag_max_y;

// image coordinate range of drag rectangle
	public float m_f_image_drag_min_x;
	public float m_f_image_drag_min_y;
	public float m_f_image_drag_max_x;
	public float m_f_image_drag_max_y;

//
// keystone (point) editing data
//
	public Point m_polygon_vertex_current_being_edited;

	// polygon point editing
	public Point m_polygon_edit_focal_point;
	public Point[] m_polygon_edit_point_array;
	public int m_polygon_edit_npoints;


	//
	// drag back control parameter
	//
	public static final float m_f_drag_back_frac = 0.75f;


	// rotate / scale selection data
	public DList m_dl_previous_rotate_scale_drag_rectangle_list;
	public DList m_dl_rotate_scale_drag_rectangle_list;

	public SimpleRectangleGraphicObject getDragRectangle()
	{
		return m_drag_rectangle;
	}

	public void setDragRectangle(SimpleRectangleGraphicObject aRectangle)
	{
		m_drag_rectangle = aRectangle;
	}


	public Path getDragPath()
	{
		return m_drag_path;
	}

	public void setDragPath(Path aPath)
	{
		m_drag_path = aPath;
	}


	public Path getDragPolyline()
	{
		return m_drag_polyline;
	}

	public void setDragPolyline(Path aPath)
	{
		m_drag_polyline = aPath;
	}

	public Path getDragPolygon()
	{
		return m_drag_polygon;
	}


	/**
	 * Always creates both a zero-size rectangle and a one-point path at the press point, and seeds
	 * the start, min and max values from it. In draw mode only the path is shown, whatever the
	 * drag option. Otherwise the option chooses which shapes are displayed. Both shapes use the
	 * label colour as their view mode.
	 */
	public void initiateDrag(int window_x, int window_y)
	{
		float image_x = getImageOffsetFromWindowOffset(window_x);
		float image_y = getImageOffsetFromWindowOffset(window_y);

		// initialize the drag rectangle
		m_drag_rectangle =
			new SimpleRectangleGraphicObject(image_x, image_y, 0, 0);

		// initialize the drag path
		m_drag_path = new Path(image_x, image_y);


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

		// The mask drops the alpha byte so only the RGB label colour is passed as the view mode.
		long color_as_mode = getCurrentLabelColor() & 0x00ffffff;
		if(m_i_action_mode == sm_i_MOUSE_DRAW_MODE) {
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path,
				0L, color_as_mode);

			m_interaction_pane.addDisplayObject(m_drag_path);
		} else if (m_drag_selection_option == sm_i_DRAG_RECTANGLE_PATH) {
			DebugOutput.println("viewing drag rectangle and drag path");
			// register the drag rectangle as an object and view it
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,
										0L,
										color_as_mode
										);
			m_interaction_pane.addDisplayObject(m_drag_rectangle, false);

			// register the drag path as an object and view it
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path,
										0L,
										color_as_mode);

			m_interaction_pane.addDisplayObject(m_drag_path);

		} else if(m_drag_selection_option == sm_i_DRAG_RECTANGLE_ONLY) {
			// register the drag rectangle as an object
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,
										0L,
										color_as_mode);

			m_interaction_pane.addDisplayObject(m_drag_rectangle, true);

		} else if(m_drag_selection_option == sm_i_DRAG_PATH_ONLY) {
			// register the drag path as an object and view it
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path,
										0L,
										color_as_mode);
			m_interaction_pane.addDisplayObject(m_drag_path);

		}
	}

	/**
	 * Zoom drags need only the rectangle, drawn in red. The drag path from earlier drags is left
	 * untouched.
	 */
	public void initiateDragForZoom(int window_x, int window_y)
	{
		float image_x = getImageOffsetFromWindowOffset(window_x);
		float image_y = getImageOffsetFromWindowOffset(window_y);

		// initialize the drag rectangle
		m_drag_rectangle =
			new SimpleRectangleGraphicObject(image_x, image_y, 0, 0);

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

		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,
			0L, s.red);
		m_interaction_pane.addDisplayObject(m_drag_rectangle);
	}

	// convert a window offset to an image according to zoom factor
	private float getImageOffsetFromWindowOffset(int window_x) {
		return (window_x / m_display_panel.getZoom() + 0.5f);
	}

	/**
	 * Converts the image-space drag rectangle back to window pixels by multiplying by the zoom.
	 * The rectangle is removed from the pane before the size check, so it vanishes even when no
	 * zoom follows. Example: at zoom 2, a rectangle 1.5 image units wide is 3 window pixels wide,
	 * which is too small, so the zoom stays as it was.
	 */
	public void executeZoom()
	{
		int window_ul_x = (int) (m_drag_rectangle.getUL_X() * m_display_panel.getZoom());
		int window_ul_y = (int) (m_drag_rectangle.getUL_Y() * m_display_panel.getZoom());
		int window_width = (int) (m_drag_rectangle.getWidth() * m_display_panel.getZoom());
		int window_height = (int) (m_drag_rectangle.getHeight() * m_display_panel.getZoom());

		// remove the object
		m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);

		Rectangle rectangle = new Rectangle(window_ul_x, window_ul_y, window_width, window_height);

		if(rectangle.height <= 3 || rectangle.width <= 3)
			return;

		m_interaction_pane.setZoom(rectangle);

		// Index -1 leaves no preset zoom entry shown as selected.
		m_customizer.m_box_zoom.setSelectedIndex(-1);
		DebugOutput.println(" selected index is " +
			m_customizer.m_box_zoom.getSelectedIndex());
	}

	/**
	 * Resizes the rubber-band rectangle so it always spans from the start point to the mouse,
	 * whichever way the mouse moved. Example: start (50,50) and mouse (40,70) give quadrant 3,
	 * width 10, height 20 and upper left (40,50). Mouse (60,30) gives quadrant 1, size 10 x 20 and
	 * upper left (50,30).
	 */
	public void adjustDragRectangle(int window_x, int window_y)
	{
		m_display_panel.getZoom();

		float image_x = getImageOffsetFromWindowOffset(window_x);
		float image_y = getImageOffsetFromWindowOffset(window_y);

		if(image_x < m_f_image_drag_start_x)
		{
			if(image_y < m_f_image_drag_start_y)
				m_i_drag_rectangle_quadrant = 2;
			else
				m_i_drag_rectangle_quadrant = 3;
		}
		else
		{
			if(image_y < m_f_image_drag_start_y)
				m_i_drag_rectangle_quadrant = 1;
			else
				m_i_drag_rectangle_quadrant = 4;
		}


		float width = Fmath.max(
			0, image_x - m_f_image_drag_start_x);

		float height = Fmath.max(
			0, image_y - m_f_image_drag_start_y);

		// This clamped size is passed to setSize, but width and height are set again below from
		// absolute distances.
		if(width == 0 || height == 0)
		{
			width = 0;
			height = 0;
		}

		m_drag_rectangle.setSize(width, height);

		// update mouse & bitmap min / max values
		m_i_window_drag_min_x =
			( (window_x < m_i_window_drag_min_x) ?
			window_x : m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			( (window_y < m_i_window_drag_min_y) ?
			window_y : m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			( (window_x > m_i_window_drag_max_x) ?
			window_x : m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			( (window_y > m_i_window_drag_max_y) ?
			window_y : m_i_window_drag_max_y);

			m_f_image_drag_min_x =
				( (image_x < m_f_image_drag_min_x) ?
				image_x : m_f_image_drag_min_x);

			m_f_image_drag_min_y =
				( (image_y < m_f_image_drag_min_y) ?
				image_y : m_f_image_drag_min_y);

			m_f_image_drag_max_x =
				( (image_x > m_f_image_drag_max_x) ?
				image_x : m_f_image_drag_max_x);

			m_f_image_drag_max_y =
				( (image_y > m_f_image_drag_max_y) ?
				image_y : m_f_image_drag_max_y);
		// end update


		m_drag_rectangle.setWidth( Math.abs(image_x - m_f_image_drag_start_x));
		m_drag_rectangle.setHeight( Math.abs(image_y - m_f_image_drag_start_y));


		switch(m_i_drag_rectangle_quadrant)
		{
			case 1:
				m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
				m_drag_rectangle.setUL_Y(
					(m_f_image_drag_start_y - m_drag_rectangle.getHeight())
					);
				break;

			case 2:
				m_drag_rectangle.setUL_X(image_x);
				m_drag_rectangle.setUL_Y(image_y);
				break;

			case 3:
				m_drag_rectangle.setUL_X((m_f_image_drag_start_x - m_drag_rectangle.getWidth()));
				m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
				break;

			case 4:
				m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
				m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
				break;
		}

	}

	/**
	 * Only grows the rectangle toward the lower right of its start point, and does not add the
	 * half-pixel offset. A negative extent on either axis collapses both to 0. Example: start
	 * (10,10) and mouse image (30,5) give height -5, so the size becomes 0 x 0.
	 */
	public void adjustDragRectangleULToLR(int window_x, int window_y) {
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();


		float width = Fmath.max(
			0, image_x - m_f_image_drag_start_x);

		float height = Fmath.max(
			0, image_y - m_f_image_drag_start_y);

		if(width == 0 || height == 0)
		{
			width = 0;
			height = 0;
		}

		m_drag_rectangle.setSize(width, height);

		// update mouse & bitmap min / max values
		m_i_window_drag_min_x =
			Fmath.min(window_x, m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			Fmath.min(window_y, m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			Fmath.max(window_x, m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			Fmath.max(window_y, m_i_window_drag_max_y);

		m_f_image_drag_min_x =
			Fmath.min(image_x, m_f_image_drag_min_x);

		m_f_image_drag_min_y =
			Fmath.min(image_y, m_f_image_drag_min_y);

		m_f_image_drag_max_x =
			Fmath.max(image_x, m_f_image_drag_max_x);

		m_f_image_drag_max_y =
			Fmath.max(image_y, m_f_image_drag_max_y);

	}


	/**
	 * Appends the mouse point to the freehand drag path. Only the window extent is widened here;
	 * the image extent is not.
	 */
	public void extendDragPath(int window_x, int window_y)
	{
		m_display_panel.getZoom();
		float image_x = getImageOffsetFromWindowOffset(window_x);
		float image_y = getImageOffsetFromWindowOffset(window_y);


		m_drag_path.extend(image_x, image_y);

		// update mouse min / max values
		m_i_window_drag_min_x =
			( (window_x < m_i_window_drag_min_x) ?
			window_x : m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			( (window_y < m_i_window_drag_min_y) ?
			window_y : m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			( (window_x > m_i_window_drag_max_x) ?
			window_x : m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			( (window_y > m_i_window_drag_max_y) ?
			window_y : m_i_window_drag_max_y);
	}

	/**
	 * Starts a click-by-click polyline. Adding the start point again through
	 * addEndpointToDragSelectionPolyline gives the polyline a fixed first vertex plus a current
	 * endpoint.
	 */
	public void initiateDragSelectionPolyline(int window_x, int window_y)
	{
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		m_drag_polyline = new Path(image_x, image_y);

		m_f_image_drag_start_x = image_x;
		m_f_image_drag_start_y = image_y;

		m_f_image_drag_min_x = image_x;
		m_f_image_drag_min_y = image_y;

		m_f_image_drag_max_x = image_x;
		m_f_image_drag_max_y = image_y;

		long mode = getCurrentLabelColor() & 0x00ffffff;

		addEndpointToDragSelectionPolyline(window_x, window_y);

		// register the drag polyline as an object and view it
		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline,
										0L,
										mode);

		m_interaction_pane.addDisplayObject(m_drag_polyline);

	}

	/**
	 * Builds a four-vertex polygon from the rectangle's corners, in the order upper-left,
	 * lower-left, lower-right, upper-right, and shows it in red.
	 */
	public void initiateDragSelectionPolygon(SimpleRectangleGraphicObject drag_rectangle) {
		Path polyline = new Path(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y());
		polyline.add(new Point(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
		polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
		polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y()));

		m_drag_polygon = new Polygon(polyline);

		// register the drag polygon as an object and view it
		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon,
										0L,
										s.red);

		m_interaction_pane.addDisplayObject(m_drag_polygon);

	}


	/**
	 * Fixes the current mouse point as a new polyline vertex. Returns quietly when no polyline has
	 * been started.
	 */
	public void addEndpointToDragSelectionPolyline(int window_x, int window_y)
	{
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();


		if(m_drag_polyline == null)
			return;

		m_drag_polyline.add(new Point(image_x, image_y));

		// update mouse min / max values
		m_i_window_drag_min_x =
			Fmath.min(window_x, m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			Fmath.min(window_y, m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			Fmath.max(window_x, m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			Fmath.max(window_y, m_i_window_drag_max_y);
	}


	/**
	 * Has no null check, so initiateDragSelectionPolyline must have run first.
	 */
	public void extendDragSelectionPolyline(int window_x, int window_y)
	{
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();


		m_drag_polyline.extend(image_x, image_y);

		// update mouse min / max values
		m_i_window_drag_min_x =
			Fmath.min(window_x, m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			Fmath.min(window_y, m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			Fmath.max(window_x, m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			Fmath.max(window_y, m_i_window_drag_max_y);
	}

	/**
	 * Moves the head point of the polyline in place instead of adding a vertex, so the last
	 * segment follows the mouse until the next click fixes it.
	 */
	public void showPolylineDragSelectionToMouseLoc(int window_x, int window_y)
	{
		if(m_drag_polyline == null)
			return;

		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		Point endpoint = m_drag_polyline.getHeadPoint();

		// update mouse min / max values
		m_i_window_drag_min_x =
			Fmath.min(window_x, m_i_window_drag_min_x);

		m_i_window_drag_min_y =
			Fmath.min(window_y, m_i_window_drag_min_y);

		m_i_window_drag_max_x =
			Fmath.max(window_x, m_i_window_drag_max_x);

		m_i_window_drag_max_y =
			Fmath.max(window_y, m_i_window_drag_max_y);

		endpoint.setX(image_x);
		endpoint.setY(image_y);
	}

//   ----------------------------------------------------
	public void selectPolygonPointsToEdit(int window_x, int window_y)
	{
		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		// look for the nearest point!!
		int nearest_point_index = 0;
		int this_index = -1;

		int start_index = 0;
		int end_index = 0;

		Point nearest_point = null;

		// Squared-distance start value: a vertex more than about 3162 units away (the square root
		// of 10^7) is never chosen.
		float best_dist = 10000000f;
		Point this_point;
		IPointSeqIterator ipsi = m_drag_polygon.elements();
		while(ipsi.hasMoreElements())
		{
			this_point = (Point) ipsi.nextElement();
			this_index++;
			float this_dist = Geometry.twoPointDistanceSquared(
				image_x, image_y, this_point.getXf(), this_point.getYf());
			if(this_dist < best_dist)
			{
				best_dist = this_dist;
				nearest_point_index = this_index;
				nearest_point = this_point;
			}
		}

		// set the focal point
		m_polygon_edit_focal_point = nearest_point;

		// advance the iterator to the nearest point
		ipsi = m_drag_polygon.elements();
		for(this_index = 0;
			ipsi.hasMoreElements() && this_index < nearest_point_index;
			this_index++)
		{
			ipsi.nextElement();
		}
		this_point = (Point) ipsi.nextElement();
		// ipsi now points just past the nearest point



		// clone an iterator to determine the endpoint
		IPointSeqIterator ipsi2 =
			(IPointSeqIterator) ipsi.clone();


		// start_index and end_index are the indexes of the keystone points
		// note, they represent the (0, max) values, and do not necessarily
		// equal nearest_point_index
		if(nearest_point == null)
		{
			// With no vertex found the count becomes 0, and the previous point array is left as it
			// was.
			DebugOutput.println("safety!!  nearest_point = null ");
			m_polygon_edit_npoints = 0;
			return;
		}
		start_index = nearest_point_index;
		this_point = nearest_point;

		// step back over the nearest point
		ipsi.nextElementBackwards();
		ipsi.nextElementBackwards();
		Point last_point;

		// determine the start point that way
		while(ipsi.hasMoreElementsBackwards())
		{
			last_point = this_point;
			this_point = (Point) ipsi.nextElementBackwards();
			if(Geometry.twoPointDistance(this_point, last_point) <= 4.0f)
			{
				start_index--;
			}
			else
			{
				break;
			}
		}


		// determine the end point that way
		end_index = nearest_point_index;
		this_point = nearest_point;
		while(ipsi2.hasMoreElements())
		{
			last_point = this_point;
			this_point = (Point) ipsi2.nextElement();
			if(Geometry.twoPointDistance(this_point, last_point) <= 4.0f)
			{
				end_index++;
			}
			else
			{
				break;
			}
		}

		// Inclusive run length: start 4 and end 6 give 3.
		m_polygon_edit_npoints = end_index - start_index + 1;
		m_polygon_edit_point_array = new Point[m_polygon_edit_npoints];

		// re-establish the iterator

		ipsi = m_drag_polygon.elements();
		// A fresh iterator is advanced to start_index, because the earlier iterators are already
		// past the selected run.
		for(this_index = 0; ipsi.hasMoreElements() &&
			this_index < start_index; this_index++)
		{
			ipsi.nextElement();
		}

		int i;
		for(i = 0; ipsi.hasMoreElements() && i < m_polygon_edit_npoints; i++)
		{
			this_point = (Point) ipsi.nextElement();
			m_polygon_edit_point_array[i] = this_point;
			DebugOutput.println("stuffing: " + i + "   " + this_point.getPrintString());
		}
	}

//   ----------------------------------------------------
	//
	// checks to see whether we are performing a path-drawn selection
	// or a rectangle-drawn selection
	public boolean returnTrueIfPathSectionFalseIfRectangleSelection()
	{
		Point last_point= m_drag_path.getHeadPoint();
		switch(m_i_drag_rectangle_quadrant)
		{
			case 1:
				if(Geometry.twoPointDistance(m_f_image_drag_start_x,
											 m_f_image_drag_start_y,
							  			     last_point.getXf(),
							 			     last_point.getYf())
					<
					m_f_drag_back_frac * Geometry.twoPointDistance(
											 m_f_image_drag_start_x,
									 		 m_f_image_drag_start_y,
								 			 m_f_image_drag_max_x,
								 			 m_f_image_drag_min_y))
				{
					// ended point path
					return true;
				}
				else
				{
					// ended point rectangle
					return false;
				}

			case 2:
				if(Geometry.twoPointDistance(m_f_image_drag_start_x,
											 m_f_image_drag_start_y,
							  			     last_point.getXf(),
							 			     last_point.getYf())
					<
					m_f_drag_back_frac * Geometry.twoPointDistance(
											 m_f_image_drag_start_x,
									 		 m_f_image_drag_start_y,
								 			 m_f_image_drag_min_x,
								 			 m_f_image_drag_min_y))
				{
					// ended point path
					return true;
				}
				else
				{
					// ended point rectangle
					return false;
				}

			case 3:
				if(Geometry.twoPointDistance(m_f_image_drag_start_x,
											 m_f_image_drag_start_y,
							  			     last_point.getXf(),
							 			     last_point.getYf())
					<
					m_f_drag_back_frac * Geometry.twoPointDistance(
											 m_f_image_drag_start_x,
									 		 m_f_image_drag_start_y,
								 			 m_f_image_drag_min_x,
								 			 m_f_image_drag_max_y))
				{
					// ended point path
					return true;
				}
				else
				{
					// ended point rectangle
					return false;
				}

			case 4:
				if(Geometry.twoPointDistance(m_f_image_drag_start_x,
											 m_f_image_drag_start_y,
							  			     last_point.getXf(),
							 			     last_point.getYf())
					<
					m_f_drag_back_frac * Geometry.twoPointDistance(
											 m_f_image_drag_start_x,
									 		 m_f_image_drag_start_y,
								 			 m_f_image_drag_max_x,
								 			 m_f_image_drag_max_y))
				{
					// ended point path
					return true;
				}
				else
				{
					// ended point rectangle
					return false;
				}
		}
		return true;
	}

	public boolean m_b_immediate_rotate_scale = false;


	// snap to the nearest multiple of pi/4
	public float snapOrientationToNearest45(float orientation) {
		int quarters = Fmath.round(orientation / 0.7853982f);
		return (quarters * 0.7853982f);
	}

	//
	// mode flags
	//
	public static final int sm_i_APPLY_FORWARD_TRANSFORM_MODE = 0;
	public static final int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE = 1;
	public static final int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE = 2;
	public static final int sm_i_REAPPLY_FORWARD_TRANSFORM_MODE = 3;


	//
	// cluster variables
	//
	public float CLUSTER_SCORE_THRESHOLD = 0.6f;
	public float CLUSTER_STABILITY_THRESHOLD = 0.4f;
	public boolean m_b_structure_run_p = false;


	//
	// debugging lists
	//
	public static DList db_vrss = null;
	public static DList db_boss = null;
	public static DList db_bors = null;
	public static DList db_borps = null;

	public static DList db_bors2 = null;

	public static DList db_bors3 = null;
	public static DList db_borps3 = null;


	public static DList db_bors4 = null;
	public static DList db_borps4 = null;


	public static DList db_bors5 = null;
	public static DList db_borps5 = null;

	public static DList db_wgrs = null;
	public static DList db_bors6 = null;
	public static DList db_sc = null;
	public static DList db_sc0802 = null;


	// the undo / redo edit manager
	public GTL_UndoEditAdmin m_UndoEditAdmin_myEditManager;
	public void setUndoEditAdmin(GTL_UndoEditAdmin uea)
	{
		m_UndoEditAdmin_myEditManager = uea;
	}

	public void resetEditManager()
	{
		m_UndoEditAdmin_myEditManager.discardAllEdits();
	}

//====================


	public static float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 2;
	private LabelBrushPanel m_labelBrushPanel;
	private CompareSourcePanel m_compareSource_panel;

	private StateManager m_stateManager;

		/**
		 * the unlabeled background image
		 */
	private BitmapObject m_backGroundBitmapOject;

		/**
		 * the canvas all labels are drawn on
		 */
	private Bitmap m_canvasBitmap;

		/**
		 * the brush mouse painting will use
		 */
	private Bitmap m_brushBitmap;

		/**
		 * the object currently being labeled
		 */
	private GTObject m_currentGTObject;

		/**
		 * path of the current item being worked on
		 */
	private Path m_currentPath;

		/**
		 * set when the mouse was only clicked
		 */
	private boolean m_isClick = false;

	/**
	 * Disc of brush diameter in the current label colour, built by createBrushBitmap. paintBrush
	 * wraps it in a new Bitmap at each mouse position.
	 */
	private AlphaColorImage2 m_brushImage;
	private BinaryImage m_brushMaskImage;

	/**
	 * Insertion-ordered label name to colour map. Order matters: the first two entries are treated
	 * as background and unassigned when cycling labels.
	 */
	private LinkedHashMap<String, Integer> m_label_color_map;
	private LineAndCCGTObjectFinder m_autoLabeler;

	private IPixelLabelMap m_pixelLabelMap;

		/**
		 * structured objects, cleared when a new image is accepted
		 */
	private DList m_structuredGTObjectList = new DList();
	/**
	 * Kept in step with the brush panel by setCurrentLabelColor. getCurrentLabelColor reads the
	 * panel, not this field.
	 */
	public int m_currentLabelColor;

	/**
	 * Ellipses shown around unassigned regions and the object holding those regions. Both are
	 * filled by getUnassignedBBs.
	 */
	ArrayList<Ellipse> m_unassignedBBS;
	GTObject m_unassigned_gto;

	public LabelBrushPanel getLabelBrushPopupMenu(){
		return m_labelBrushPanel;
	}


	public StateManager getStateManager() {
		return m_stateManager;
	}

	public int getCurrentBrushSize() {
		return m_labelBrushPanel.getCurrentBrushSize();
	}

	/**
	 * Cycles to the next colour in map order, skipping entries 0 and 1. Example: with five colours
	 * and the current one at index 4, 5 % 5 = 0, which jumps to 2. A colour not found in the map
	 * (index -1) also gives 2. Needs at least three colours.
	 */
	public int getNextLabelColor() {
		ArrayList<Integer> colors = new ArrayList<Integer> (m_label_color_map.values());
		int index = colors.indexOf(m_currentLabelColor);
		index++;
		index = index % colors.size();
		if ( index == 0  || index == 1 ){
			index = 2; // skip over background or unassigned
		}
		return colors.get(index) & 0x00FFFFFF;
	}

	/**
	 * Cycles backward; landing on entry 0 or 1 wraps to the last entry. Example: with five
	 * colours, index 3 gives 2 and index 2 gives 4. A colour not found gives -2, because Java's %
	 * keeps the sign, so it also wraps to the last entry.
	 */
	public int getPreviousLabelColor() {
		ArrayList<Integer> colors = new ArrayList<Integer> (m_label_color_map.values());
		int index = colors.indexOf(m_currentLabelColor);
		index--;
		index = index % colors.size();
		if ( index <= 1 ){
			index = colors.size()-1;  // skip over background or unassigned
		}
		return colors.get(index) & 0x00FFFFFF;
	}

	/**
	 * The alpha byte is stripped before storing, so colours compare equal to the 24-bit values
	 * used elsewhere.
	 */
	public void setCurrentLabelColor( int labelColor ){
		m_currentLabelColor = labelColor & 0x00FFFFFF;
		getLabelBrushPopupMenu().setCurrentLabelColor(labelColor & 0x00FFFFFF);
	}

	/**
	 * The brush panel is the source of truth, so a colour picked in the panel is seen here at
	 * once.
	 */
	public int getCurrentLabelColor(){
		return getLabelBrushPopupMenu().getCurrentLabelColor() & 0x00FFFFFF;
	}

	void setBackGroundBitmapObject(BitmapObject bo) {
		m_backGroundBitmapOject = bo;
	}

	public BitmapObject getBackGroundBitmapObject() {
		return m_backGroundBitmapOject;
	}

	/**
	 * Overlaying only adds pixels on top of the canvas, so this can draw new labels but cannot
	 * erase; erasing needs the bounding-box overload, which rebuilds the region. Afterwards the
	 * current canvas is stored as compare source 0, and the whole pane is repainted.
	 */
	public void updateCanvasBitmapObject(BitmapObject bo) {
		if(!m_interaction_pane.getDisplayObjects().contains(getCanvasBitmap()))
			m_interaction_pane.addDisplayObject( getCanvasBitmap());
		m_canvasBitmap.overlayBitmap(bo.getBitmap());
		updateSourceStack(0);
		m_interaction_pane.repaint();



	}

	/**
	 * Returns the canvas color at a window location, or white outside the canvas.
	 * @param window_x  window x
	 * @param window_y  window y
	 * @return  labelColor
	 */
	public int getLabelColorAtLocation(int window_x, int window_y){

		// Example: at zoom 2, window (20,30) gives image (10.5,15.5), truncated to (10,15). Inside
		// the canvas the raw pixel is returned, alpha byte included; outside it the result is
		// white with no alpha.
		int image_x = (int)getImageOffsetFromWindowOffset(window_x);
		int image_y = (int)getImageOffsetFromWindowOffset(window_y);

		if(image_x < m_canvasBitmap.getWidth() && image_y < m_canvasBitmap.getHeight()){
			AlphaColorImage2 bg_color_image =(AlphaColorImage2) (m_canvasBitmap.getJiglImage());
			return bg_color_image.get(image_x, image_y);
		}else{
			return 0x00FFFFFF;
		}

	}

	/**
	 * Assumes we are not locking background (white) pixels
	 */
	public void changeBitmapColorTransparencySetLockedColorFromCanvas(Bitmap otherbmp, Bitmap bgbmp, int color) {

		ArrayList<Integer> locked_colors = getLabelBrushPopupMenu().getLockedColors();

		int xoffset = Fmath.round(otherbmp.getBoundingBoxUpperLeftX()-bgbmp.getBoundingBoxUpperLeftX());
		int yoffset = Fmath.round(otherbmp.getBoundingBoxUpperLeftY()-bgbmp.getBoundingBoxUpperLeftY());
		int bgwidth = bgbmp.getWidth();
		int bgheight = bgbmp.getHeight();
		int otherwidth = otherbmp.getWidth();
		int otherheight = otherbmp.getHeight();
		int otherpixel, bgpixel;

		int bgindex, otherindex;
		int i_x, i_y;
		int i_xuleft = Fmath.max(0, xoffset);
		int i_xlright = Fmath.min(bgwidth, xoffset + otherwidth);
		int i_yuleft = Fmath.max(0, yoffset);
		int i_ylright = Fmath.min(bgheight, yoffset + otherheight);
		// No overlap means nothing to recolour.
		if ( i_xlright - i_xuleft < 0 || i_ylright - i_yuleft < 0) {
			return;
		}

		AlphaColorImage2 bg_color_image = (AlphaColorImage2) (bgbmp.getJiglImage());
		int[] bgdata = bg_color_image.getData();

		AlphaColorImage2 othercolorimage = (AlphaColorImage2) (otherbmp.getJiglImage());
		int[] otherdata = othercolorimage.getData();

		for (i_y = i_yuleft; i_y < i_ylright; i_y++) {
			bgindex = bgwidth * i_y + i_xuleft;
			// Row start in otherbmp: both bitmaps are row-major, so the row is (i_y - yoffset) and
			// the column is (i_xuleft - xoffset).
			otherindex = (i_y - yoffset) * otherwidth + (i_xuleft - xoffset);

			for (i_x = i_xuleft; i_x < i_xlright; i_x++, otherindex++, bgindex++) {
				otherpixel = otherdata[otherindex];
				bgpixel = bgdata[bgindex];

				boolean locked = false;
				int bg_color = bgpixel & 0x00FFFFFF;
				// loop over the locked colors
				for(Integer locked_color: locked_colors) {
					if (bg_color ==  locked_color) {
						locked = true;
						break;
					}
				}
				// the object pixel is colored --- not transparent
				if ((otherpixel & 0xFF000000) != 0) {
					// don't overlay on locked-color

					if(locked){
						otherdata[otherindex] = GTLabel.BACKGROUNDCOLOR;
					} else {
						if (otherpixel != GTLabel.BACKGROUNDCOLOR) {
							otherdata[otherindex] = color;
						}
					}
				}
			}
		}

	}



		/**
		 * updates canvas with changes in the rectangle
		*/
	public void updateCanvasBitmapObject(BoundingBox roi) {
		if(!m_interaction_pane.getDisplayObjects().contains(getCanvasBitmap()))
			m_interaction_pane.addDisplayObject( getCanvasBitmap());
		getOverlayedBitmap(m_canvasBitmap, getPrimaryObjects(), roi);
		updateSourceStack(0);
	}

	public Bitmap getCanvasBitmap(){
		return m_canvasBitmap;
	}

	/**
	 * Rebuilds the brush bitmap for the current diameter and colour. It takes the old brush bitmap
	 * off the pane, but the new one only appears on the pane at the next paintBrush.
	 */
	public void createBrushBitmap(){

			int diameter = getCurrentBrushSize();
			int color = getCurrentLabelColor();

			BufferedImage image = new BufferedImage(diameter,diameter,BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.createGraphics();
			g.setColor(new Color(color));
			g.fillOval(0,0,diameter,diameter);

			m_brushImage =  new AlphaColorImage2( image );
			m_display_panel.getInteractionPane().removeDisplayObject(m_brushBitmap);

			m_brushBitmap = new Bitmap(m_brushImage, 0, 0);

			// create the brush mask image; a white brush gets a red oval as its mask
			if(new Color(color).getRGB() != Color.WHITE.getRGB())
				m_brushMaskImage = new BinaryImage( image );
			else {
				image = new BufferedImage(diameter,diameter,BufferedImage.TYPE_INT_ARGB);
				g = image.createGraphics();
				g.setColor(Color.red);
				g.fillOval(0,0,diameter,diameter);
				m_brushMaskImage = new BinaryImage( image );
			}



	}

	/**
	 * Window to image conversion without the half-pixel offset that getImageOffsetFromWindowOffset
	 * adds.
	 */
	public double adjustByZoom(int x ){
		return ((double)x) / (this.m_display_panel.getZoom());
	}

	/**
	 * Centres the brush on the mouse, using integer halves of the brush size. Example: zoom 2,
	 * window (100,60) and a 9-pixel brush put its upper left at (46,26). Only the scaled union of
	 * the old and new brush areas is repainted. createBrushBitmap must have run first.
	 */
	public void paintBrush(int windowX, int windowY) {

		// adjust windowX and windowY by the zoom

		double x = adjustByZoom(windowX) - m_brushBitmap.getWidth() / 2;
		double y = adjustByZoom(windowY) - m_brushBitmap.getHeight() / 2;
		m_display_panel.getInteractionPane().removeDisplayObject(m_brushBitmap);
		Bitmap old_bmp = m_brushBitmap;
		m_brushBitmap = new Bitmap( m_brushImage, (float)x, (float)y);

		m_display_panel.getInteractionPane().addDisplayObject( m_brushBitmap);

		BoundingBox bb = BoundingBox.unionBoundingBoxes(old_bmp,m_brushBitmap);
		bb.scale(4);


		m_interaction_pane.repaintForDisplayObject(bb);
	}



	/**
	 * Overlays, in list order, every non-background bitmap object that touches roi onto canvas.
	 * Unlike getOverlayedBitmap it does not lay the background down first, so the pixels already
	 * on the canvas stay underneath. A null or invalid roi returns the canvas unchanged.
	 */
	public Bitmap getOverlayedBitmapNoBackGround(Bitmap canvas, DList gto_list, BoundingBox roi){
		if(roi == null || !roi.bboxIsValid())
			return canvas;

		DList roi_gtos = new DList();
		// start off the list with objects under roi
		Enumeration it = gto_list.elements();

				 while(it.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)it.nextElement();
			if(rco.isPartlyIn(roi) > 0 && rco instanceof BitmapObject && rco != m_backGroundBitmapOject) {
				// image overlaps with region of interest
				roi_gtos.add(rco);
			}
				 }
				 it = roi_gtos.elements();
				 while(it.hasMoreElements()) {
			BitmapObject rco = (BitmapObject)it.nextElement();
			canvas.overlayBitmap(rco.getBitmap());
				 }
				 return canvas;
	}

	// overlays all bitmaps on canvas
	public Bitmap getOverlayedBitmap(Bitmap canvas, DList obj_list, BoundingBox roi){
		if(roi == null || !roi.bboxIsValid())
			return canvas;

		DList gto_list = (DList)obj_list.clone();
		// get it under the roi
		boolean found = true;
		BitmapObject background_bo = this.getBackGroundBitmapObject();
		// find objects that intersect with the roi
		while(gto_list.size() > 0 && found) {
			found = false;
			DList gto_list2 = (DList)gto_list.clone();
			Enumeration it = gto_list2.elements();
			while(it.hasMoreElements()) {
				RufConcreteObject rco = (RufConcreteObject)it.nextElement();
				if(rco.isPartlyIn(roi) > 0 && rco instanceof BitmapObject && rco != background_bo ) {
					// image overlaps with region of interest
					roi = BoundingBox.unionBoundingBoxes(roi, rco);
					gto_list.remove(rco);
					found = true;
				}
			}
		}




		DList roi_gtos = new DList();
		// start off the list with objects under roi
		Enumeration it ;
		// The upper-left corner is pushed out by half a pixel on each axis before the background
		// region is copied.
		BoundingBox roi2  = new BoundingBox(roi.getUL_X()-0.5, roi.getUL_Y()-0.5, roi.getLR_X(), roi.getLR_Y());
		// always include background
		DList bs = background_bo.getBitmap().copy(new Polygon(roi2));
		if(bs != null && bs.size() != 0) {
			Bitmap b = (Bitmap)bs.at(0);
			// since background is always before others, overlay BGBitmap
			if(!isImageWhite(b))
				roi_gtos.add(new BitmapObject(b));
		}

		it = obj_list.elements();
		while(it.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)it.nextElement();
			if(rco.isPartlyIn(roi) > 0 && rco instanceof BitmapObject && rco != m_backGroundBitmapOject) {
				// image overlaps with region of interest
				roi_gtos.add(rco);
			}
		}
		it = roi_gtos.elements();
		while(it.hasMoreElements()) {
			BitmapObject rco = (BitmapObject)it.nextElement();
			canvas.overlayBitmap(rco.getBitmap());
		}

		m_interaction_pane.repaintForDisplayObject(roi);
		return canvas;
	}



	/**
	 * Despite its name it returns nothing: pixels whose RGB equals a locked colour are set to
	 * transparent white in place. A null list does nothing.
	 */
	public void getBitmapWithoutLockedColors(Bitmap bmp, ArrayList<Integer> locked_colors){

		if (locked_colors == null) {
			return;
		}
		int[] data = ((AlphaColorImage2)bmp.getImage()).getDataIntArray();
		int i;
		for(i = 0; i < data.length; i++) {
			for(Integer locked_color: locked_colors){
				if((data[i] & 0x00FFFFFF) == locked_color){
					data[i] = 0x00FFFFFF;
					break;
				}
			}
		}
	}

	// assumes locked color will not be background / white
	public boolean hasLockedColors(Bitmap bmp, ArrayList<Integer> locked_colors){

		if (locked_colors == null) {
			return false;
		}
		int[] data = ((AlphaColorImage2)bmp.getImage()).getDataIntArray();
		int i;
		for(i = 0; i < data.length; i++) {
			for(Integer locked_color: locked_colors){
				if((data[i] & 0x00FFFFFF) == locked_color){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Cuts the canvas region under path and recolours it to (transparency << 24) | color, keeping
	 * locked colours. If any pixel is still opaque, the result becomes the current GTObject, goes
	 * on the primary list and is overlaid onto the canvas. Example: transparency 0x80 and colour
	 * 0x00FF0000 give 0x80FF0000. color must be 24-bit, or its high byte mixes into the alpha.
	 */
	public void paintBitmapUnderPathWithColorTransparency( Path path, int color, int transparency) {

		removeDragObjects();

		// get the overlapping image
		DList bitmaps = getCanvasBitmap().copy(path);
		// A path that copies nothing from the canvas ends the operation before any object is
		// created.
		if(bitmaps == null || bitmaps.size() == 0)
			return;
		Bitmap copy_bmp = (Bitmap)bitmaps.at(0);
		changeBitmapColorTransparencySetLockedColorFromCanvas(copy_bmp,getCanvasBitmap(), (transparency << 24) | color);
		// check if image is white : if so, we are done.
		if(isImageWhite(copy_bmp))
			return;

		// assign the current object
		setCurrentGTObject(new GTObject(new BitmapObject(copy_bmp),getCurrentLabelColor(),getCurrentPath() ));
		// this will make this bmp available for the next operation.
		addPrimaryObject(m_currentGTObject);
		// replace canvas with new bmp
		updateCanvasBitmapObject(m_currentGTObject);
	}


	public Path getCurrentPath(){
		return m_currentPath;
	}
	public void setCurrentPath( Path path) {
		m_currentPath = path;
	}
	/**
	 * True when every pixel is fully transparent (shows as white); also true for an empty array.
	 */
	public static boolean isImageWhite( Bitmap bmp) {
		int[] data = ((AlphaColorImage2)bmp.getImage()).getData();
		int value;
		boolean empty = true;
		for(int i= 0; i < data.length;i++){
			value = data[i];
			if( (value & 0xFF000000) != 0) {
				empty = false;
				break;
			}
		}
		return empty;
	}



	/**
	 * assume color always contains full information
	 */
	public Bitmap changeBitmapColorTransparency(Bitmap inputBmp, int color) {
			// read out / write in the data of the Bitmap.

		if (inputBmp == null) {
			return null;
		}
		Bitmap bmp = inputBmp.copyRegion(inputBmp.getBBox());
		int otherpixel;

		int i;
		int[] data = ((AlphaColorImage2)bmp.getImage()).getData();

		for(i=0; i < data.length;i++){
			otherpixel = 0x00FFFFFF & data[i];
			if(otherpixel != GTLabel.BACKGROUNDCOLOR)	data[i] = color;
		}
		return bmp;
	}


	/**
	 * Re-setting the current object refreshes the tentative-colour notification and button before
	 * recolouring. On commit the object is recorded as an undoable add, stops being current, and
	 * the label colour may advance when that menu option is selected.
	 */
	public void changeCurrentGTObjectTransparency(int currentLabelColor,  int transparency, boolean commit)
	{
		setCurrentGTObject(m_currentGTObject);
		if(m_currentGTObject == null)
			return;

		if(m_currentGTObject != null)
		{
			changeGTObjectColorTransparency( m_currentGTObject, currentLabelColor, transparency, commit);
			 if (commit) {
				 AddObjectsOperation add_objects_op = new AddObjectsOperation(m_currentGTObject, this, -1);
					m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
					setCurrentGTObject(null);
					if (getCustomizer().m_menuItem_EditAutomaticallyAdvanceLabel.isSelected()) {
						setCurrentLabelColor(getNextLabelColor());
					}
			 }
		}
	}

	/**
	 * On commit the object takes the final label colour and its bounding box is reset through
	 * setPath. Otherwise it is shown in the tentative shade of the colour. Either way the
	 * locked-colour rule applies, and the result is overlaid onto the canvas.
	 */
	public void changeGTObjectColorTransparency(GTObject gto, int currentLabelColor,  int transparency, boolean commit)
	{


		Bitmap bmp = gto.getBitmap();
		if(bmp == null)
			return;

		// adjust the color and transparency_gradient whether we are to commit or use a tentative color
		int color;
		if(commit) {
			color = currentLabelColor;
			gto.setLabelColor(currentLabelColor);
			gto.setPath(gto.getPath()); // resets bounding box
		} else {
			color = GTLabel.getTentativeColor(currentLabelColor);
		}
		changeBitmapColorTransparencySetLockedColorFromCanvas(bmp,getCanvasBitmap(), (transparency << 24) | color);

		// Show the changes on the canvas

		updateCanvasBitmapObject(gto);
	}

	/**
	 * The object must leave the primary list before the rebuild, or getOverlayedBitmap would draw
	 * it again over its own box.
	 */
	public void removeCurrentGTObject() {
		if(m_currentGTObject == null)
			return;
		this.removePrimaryObject( (RufConcreteObject) m_currentGTObject );
		this.getInteractionPane().removeDisplayObject( m_currentGTObject);
		updateCanvasBitmapObject(m_currentGTObject.m_bbox); // repaint only the area that needs repainting
		setCurrentGTObject(null);
	}
	/**
	 * Box of brush size whose upper left sits half a pixel before the point. Example: (10,20) with
	 * brush 5 gives (9.5,19.5)-(14.5,24.5).
	 */
	public BoundingBox getBrushBoundingBox(float x, float y) {
		float brush_size = getCurrentBrushSize();
		float ulx = x-0.5f;
		float uly = y-0.5f;
		float llx = ulx + brush_size;
		float lly = uly + brush_size;
		return new BoundingBox(ulx,uly,llx,lly);
	}

	public  Bitmap getBrushBitmap( ) {
		return m_brushBitmap;
	}

	public void displayState() {
		m_customizer.getStateButton().setText(m_stateManager.getCurrentState().getStateName());
	}

	/**
	 * Takes every drag shape that exists off the pane and repaints once. The fields keep their
	 * objects.
	 */
	public void removeDragObjects( ) {

		if(m_drag_rectangle != null) m_interaction_pane.removeDisplayObject(m_drag_rectangle,false);

		if(m_drag_path != null) m_interaction_pane.removeDisplayObject(m_drag_path,false);

		if(m_drag_polygon != null) m_interaction_pane.removeDisplayObject(m_drag_polygon,true);

		if(m_drag_polyline != null) m_interaction_pane.removeDisplayObject(m_drag_polyline,true);

		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

	public void  setClickTrue() {
		m_isClick = true;
	}
	public int getTentativeColor( ) {
		int color = this.getCurrentLabelColor();

		return GTLabel.getTentativeColor(color);
	}

	/**
	 * Turns off wheel scrolling of the display scroll pane.
	 */
	public void disableMouseWheelScroll() {
			m_interaction_pane.m_scroll_Display.setWheelScrollingEnabled(false);

	}

	/**
	 * Turns wheel scrolling back on if it is off.
	 */
	public void enableMouseWheelScroll() {
		if(!m_interaction_pane.m_scroll_Display.isWheelScrollingEnabled()){
			m_interaction_pane.m_scroll_Display.setWheelScrollingEnabled(true);
		}
	}

	public LinkedHashMap<String, Integer> getLabelColorMap() {
		return m_label_color_map;
	}

	public IGTMapper getGTMapper() {
		return m_GTFileMapper;
	}

	public void setGTMapper( IGTMapper mapper) {
		this.m_GTFileMapper = mapper;
	}

	/**
	 * Listeners get "tentativeColor <value>" or "noTentativeColor", and the tentative button is
	 * shown or hidden to match. The tentative value comes from the current label colour, not from
	 * the object's own colour.
	 */
	public void setCurrentGTObject(GTObject gto) {
		m_currentGTObject = gto;
		if (gto != null) {
			fireActionEvent("tentativeColor "+GTLabel.getTentativeColor(getCurrentLabelColor()));
			getCustomizer().getTentativeButton().setVisible(true);
			getCustomizer().getTentativeButton().setText("Tentative Color");
			getCustomizer().getTentativeButton().setBackground( new Color(GTLabel.getTentativeColor(getCurrentLabelColor())));
		} else {
			fireActionEvent("noTentativeColor");
			getCustomizer().getTentativeButton().setVisible(false);
			getCustomizer().getTentativeButton().setText(" ");
			getCustomizer().getTentativeButton().setBackground( Color.LIGHT_GRAY);
		}
	}
	/**
	 * Unlike removeCurrentGTObject, this only takes the object off the display; it stays in the
	 * primary list and on the canvas.
	 */
	public void clearCurrentGTObject() {
		this.getInteractionPane().removeDisplayObject( m_currentGTObject);
		setCurrentGTObject(null);

	}
	public GTObject getCurrentGTObject() {
		return m_currentGTObject;
	}


	/**
	 * A key must be held for wheel zooming unless the configuration maps wheel zoom to no key.
	 */
	public boolean keyPressedRequiredForScrollZoom() {
		// if Mouse Zoom is configured to NONE, the user does not need to keep key pressed
		if(m_gt_configuration.getFunctionKeyCode(GTConfiguration.KeyFunction.MouseWheelZoom) == GTConfiguration.KeyCode.NONE){
			return false;
		}
		return true;
	}

	/**
	 * Recreates the list if it is null, then merges the new objects in through Util.mergeLists.
	 */
	public void addToStructuredGTObjectList(DList list) {
		if(m_structuredGTObjectList == null) {
			m_structuredGTObjectList = new DList();
		}
		m_structuredGTObjectList = Util.mergeLists(m_structuredGTObjectList, list);
	}

	/**
	 * Does nothing for a null list or object, or when the object is not in the list.
	 */
	public void removeFromStructuredGTObjectList(GTObject gto) {
		if(m_structuredGTObjectList == null || gto == null){
			return;
		}
		if(m_structuredGTObjectList.contains(gto)) {
			m_structuredGTObjectList.remove(gto);
		}
	}

	public DList getStructuredGTObjectList() {
		return m_structuredGTObjectList;
	}
	/**
	 * Relies on the list being non-null; the field starts with an empty list.
	 */
	public void clearStructuredGTObjectList() {
		m_structuredGTObjectList.clear();
	}

	/**
	 * Keeps the primary list and the pane's display list in step when objects are removed.
	 */
	public void removeGTObjects(DList object_list) {
		this.removePrimaryObjects( object_list);
		m_interaction_pane.removeDisplayObjectList(object_list, true);
	}

	/**
	 * Keeps the primary list and the pane's display list in step when objects are added.
	 */
	public void addGTObjects(DList object_list) {
		this.addPrimaryObjects( object_list);
		m_interaction_pane.addDisplayObjectList(object_list, true);
	}

	public void setPixelLabelMap(IPixelLabelMap plm) {
		this.m_pixelLabelMap = plm;
	}
	public IPixelLabelMap getPixelLabelMap() {
		return m_pixelLabelMap;
	}

	/**
	 * Returns the first provider listed by the configuration, or null when there is no
	 * configuration or no provider.
	 */
	public IPixLabelMapProvider getPixelLabelMapProvider() {
		if(m_gt_configuration == null) {
			return null;
		}
		ArrayList<IPixLabelMapProvider> ps =  m_gt_configuration.getPixelLabelMapProviders(this);
		if(ps.size() > 0) {
			return ps.get(0);
		}
		return null;
	}

	/**
	 * Flips the button back to its find command and hides the ellipses. The ellipse list itself is
	 * kept.
	 */
	public void hideUnassignedBBs() {

		getCustomizer().m_button_unassigned.setText("Find Unassigned");
		getCustomizer().m_button_unassigned.setActionCommand("FindUnassigned");
		if(m_unassignedBBS != null) {
			for(Ellipse e: m_unassignedBBS) {
				e.unView();
			}
		}
		removeFromStructuredGTObjectList(m_unassigned_gto);

	}

	/**
	 * The button is flipped to its hide command before the search, so it reads "Hide Unassigned"
	 * even when null is returned. Each connected unassigned region gets its box grown by one pixel
	 * on every side, and an axis-aligned ellipse drawn in orange. Example: a region
	 * (10,10)-(20,14) becomes box (9,9)-(21,15), an ellipse centred at (15,12) measuring 12 x 6.
	 */
	public ArrayList<Ellipse> getUnassignedBBs(long stop_threshold ) {
		getCustomizer().m_button_unassigned.setText("Hide Unassigned");
		getCustomizer().m_button_unassigned.setActionCommand("HideUnassigned");
		Bitmap canvas = getCanvasBitmap();
		Bitmap bmp = getUnassignedBitmap(canvas);
		if(bmp == null)
			return null;

		ConnectedFigure2[] ccs = ConnectedFigure2.readoutFiguresContoursOnly(bmp,false);
		m_unassignedBBS = new ArrayList<Ellipse>();

		for(ConnectedFigure2 cc : ccs) {
			BoundingBox bb = new BoundingBox(cc.getUL_X()-1, cc.getUL_Y()-1,cc.getLR_X()+1, cc.getLR_Y()+1);
			Ellipse e = new Ellipse(bb.getCenter().getXf(),bb.getCenter().getYf(),0,bb.getWidth(),bb.getHeight());
			m_unassignedBBS.add(e);
			e.view(0L,s.orange);
		}
		if(ccs.length > 0){
			// The unassigned pixels go on the structured list as one object with label colour 0
			// and no path.
			m_unassigned_gto = new GTObject(new BitmapObject(bmp),0,null);
			DList gtos = new DList();
			gtos.add(m_unassigned_gto);
			addToStructuredGTObjectList(gtos);
		}
		return m_unassignedBBS;
	}

	/**
	 * Places the unassigned image at the origin, or returns null when there is none.
	 */
	public Bitmap getUnassignedBitmap(Bitmap canvas) {
		Image image = getUnassignedImage(canvas);
		if(image == null)
			return null;
		return new Bitmap(image,0,0);
	}

	/**
	 * Null unless the unassigned image is an AlphaColorImage2.
	 */
	public java.awt.image.BufferedImage getUnassignedBufferedImage(Bitmap canvas) {
		Image image = getUnassignedImage(canvas);
		if(image == null || !(image instanceof AlphaColorImage2))
			return null;
		return ((AlphaColorImage2)image).getBufferedImage();
	}

	/**
	 * Copies every pixel with non-zero alpha that is either opaque black or has an RGB not found
	 * among the label colours. All other pixels stay transparent white. Returns null when nothing
	 * qualifies. Example: 0xFF123456 is copied if 0x123456 is no label colour.
	 */
	public Image getUnassignedImage(Bitmap canvas) {
		if(canvas == null)
			return null;

		AlphaColorImage2 canvas_image = (AlphaColorImage2)canvas.getJiglImage();
		int [] canvas_data = canvas_image.getData();

		AlphaColorImage2 new_image = new AlphaColorImage2(canvas.getWidth(),canvas.getHeight(),0x00FFFFFF);
		int [] new_data = new_image.getData();

		boolean found = false;
		HashMap<String,Integer> map = getLabelColorMap();
		for(int i=0; i < canvas_data.length;i++){
			int value = canvas_data[i];
			if( (value & 0xFF000000) != 0 && (value == Color.BLACK.getRGB() || !map.containsValue(new Integer(value & 0x00FFFFFF))) ){
				found = true;
				new_data[i] = value;
			}
		}
		if(!found) {
			return null;
		}
		return new_image;
	}

	public Image getBrushMaskImage() {
		return m_brushMaskImage;
	}

	public void addStructuredObject(GTObject object) {
		if( m_structuredGTObjectList != null && !m_structuredGTObjectList.contains(object)) {
			m_structuredGTObjectList.add(object);
		}
	}

	public void addUndoOperation(UndoableEdit undo_op) {
		m_UndoEditAdmin_myEditManager.addEditableOperation(undo_op);
	}

	/**
	 * Example: 0x00A1B2C3 gives {161, 178, 195}.
	 */
	public static int[] getRGBFromColor(int color) {
		int[] rgb = new int[3];
		rgb[0] = ((color & 0x00FF0000) >> 16) ;
		rgb[1] = ((color & 0x0000FF00) >> 8) ;
		rgb[2] = (color & 0x000000FF);

		return rgb;

	}




		// label maps loaded for comparison, with their bitmaps
	LinkedHashMap<IPixelLabelMap,Bitmap> m_compareSources = new LinkedHashMap<IPixelLabelMap,Bitmap>();

	ArrayList<Bitmap> m_compareSourceBitmaps = new ArrayList<Bitmap>();
	/**
	 * A map already present is ignored. Keys must be PixelLabelIndexedColorMap, whose data-file
	 * paths fill the panel list in order.
	 */
	public void addItemToSourceStatck(IPixelLabelMap plm, Bitmap bmp, boolean display) {
		if (m_compareSources.containsKey(plm)) return;
		m_compareSources.put(plm, bmp);
		ArrayList<String> sources = new ArrayList<String>();
		for(IPixelLabelMap plm2: m_compareSources.keySet()) {
			sources.add( ((PixelLabelIndexedColorMap)plm2).getDataFile().getPath());
		}

		m_compareSource_panel.updateList(sources,m_compareSource_panel.getlastSelectedIndex());
	}



	Bitmap m_compare_result = null;
	/**
	 * The first call copies the canvas into m_compare_result. Every later call marks the pixels
	 * where bmp differs with the marker value, so marks accumulate until clearCompareObjects. bmp
	 * must have at least as many pixels as the canvas, since both are walked by the same index.
	 */
	public void compare(Bitmap bmp) {
		m_compareSource_panel.show();
		if(m_compare_result == null) {
			Bitmap canvas = getCanvasBitmap();
			if(canvas == null) {

				return;
			}
			m_compare_result = canvas.copyRegion(canvas.getBBox());
		}
		AlphaColorImage2 compare_image =(AlphaColorImage2) m_compare_result.getJiglImage();
		int [] compare_data = compare_image.getData();

		AlphaColorImage2 new_image =(AlphaColorImage2) bmp.getJiglImage();
		int [] new_data = new_image.getData();
		for(int i=0; i < compare_data.length; i++){
			if(!(new_data[i] == compare_data[i] )){
				// 0xFFFEFEFE is the difference marker that createCompareResultBBList looks for.
				compare_data[i] = 0xFFFEFEFE;
			}
		}
		createCompareResultBBList();
	}

	/**
	 * Starts from source 0's bitmap and marks every pixel where any other source differs from it.
	 * The source stack must not be empty.
	 */
	public void compareAll() {
		m_compareSource_panel.show();
		Bitmap src = getSourceBitmap(this.getPixelLabelMapFromSourceStack(0));
		m_compare_result = src.copyRegion(src.getBBox());
		AlphaColorImage2 compare_image =(AlphaColorImage2) m_compare_result.getJiglImage();
		int [] compare_data = compare_image.getData();


		for(IPixelLabelMap plm: m_compareSources.keySet()) {
			if( getSourceIndex(plm) == 0) continue; // already set
			Bitmap bmp = getSourceBitmap(plm);
			AlphaColorImage2 new_image =(AlphaColorImage2) bmp.getJiglImage();
			int [] new_data = new_image.getData();
			for(int i=0; i < compare_data.length; i++){
				if(!(new_data[i] == compare_data[i] )){
					compare_data[i] = 0xFFFEFEFE;
				}
			}
		}
		createCompareResultBBList();

	}

	ArrayList<Ellipse>m_compareBBs = new ArrayList<Ellipse>();
	/**
	 * Hides the old ellipses, then works on a copy so the marked image survives for later
	 * comparisons. Every pixel except the marker is cleared, each marked region's box is grown by
	 * one pixel, and an ellipse is made for it. The ellipses are stored but only shown by
	 * viewCompareResult.
	 */
	public void createCompareResultBBList() {
		hideCompareResult();
		if(m_compare_result == null)
			return;

		Bitmap result = m_compare_result.copyRegion(m_compare_result.getBBox());
		AlphaColorImage2 result_image =(AlphaColorImage2) result.getJiglImage();
		int [] result_data = result_image.getData();

		for(int i=0; i < result_data.length; i++){
			if(result_data[i] != 0xFFFEFEFE ){
				result_data[i] = 0x00FFFFFF;
			}
		}


		ConnectedFigure2[] ccs = ConnectedFigure2.readoutFiguresContoursOnly(result,false);

		ArrayList<Ellipse> es = new ArrayList<Ellipse>();
		for(ConnectedFigure2 cc : ccs){
			// grow each box by one pixel
			BoundingBox bb = new BoundingBox(cc.getUL_X()-1, cc.getUL_Y()-1,cc.getLR_X()+1, cc.getLR_Y()+1);
			Ellipse e = new Ellipse(bb.getCenter().getXf(),bb.getCenter().getYf(),0,bb.getWidth(),bb.getHeight());
			es.add(e);

		}

		m_compareBBs = es;

	}

	/**
	 * Hides the ellipses from the last comparison.
	 */
	public void hideCompareResult() {
		// hide previous one
		if(m_compareBBs != null){
			for(Ellipse e: m_compareBBs){
				e.unView();
			}
		}
	}
	/**
	 * Shows the stored comparison ellipses in orange.
	 */
	public void viewCompareResult() {
		if(m_compareBBs != null){
			for(Ellipse e: m_compareBBs){
				e.view(0L,s.orange);
			}
		}
	}
	/**
	 * Also empties the source stack, so updateSourceStack does nothing until a new source is
	 * added.
	 */
	public void clearCompareObjects() {
		hideCompareResult();
		m_compareSource_panel.hide();
		m_compare_result = null;
		m_compareBBs.clear();
		clearSourceStatck();
	}

	public void clearSourceStatck() {
		m_compareSources.clear();
	}

	/**
	 * Matches on exact data-file path and returns the first match, or null.
	 */
	public IPixelLabelMap getCompareSourcePixelLabelMap( String file_name) {
		Set<IPixelLabelMap> maps = m_compareSources.keySet();
		for(IPixelLabelMap map: maps) {
			if(((PixelLabelIndexedColorMap)map).getDataFile().getPath().equals(file_name)) return map;
		}

		return null;
	}
	public Bitmap getSourceBitmap(IPixelLabelMap plm) {

		return m_compareSources.get(plm);
	}

	/**
	 * Replaces the list instead of clearing it, so callers holding the old list keep its contents.
	 */
	public void resetPrimaryObjectList() {
		m_dl_primary_object_list = new DList();
	}


	/**
	 * Position in insertion order, or -1 when absent.
	 */
	public int getSourceIndex(IPixelLabelMap plm) {
		ArrayList<IPixelLabelMap> plms = new ArrayList<IPixelLabelMap>(m_compareSources.keySet());
		return plms.indexOf(plm);
	}

	public void setEnableAll(boolean value) {
		m_customizer.setEnabledAll(value);
	}

	/**
	 * Null when the stack is empty; an index at or past its size throws.
	 */
	public IPixelLabelMap getPixelLabelMapFromSourceStack(int i) {
		if (m_compareSources.size() == 0) return null;
		ArrayList<IPixelLabelMap> plms = new ArrayList<IPixelLabelMap>(m_compareSources.keySet());
		return plms.get(i);
	}

		/**
		 * Stores the canvas bitmap as the source at the given index.
		 * @param index  index in the source stack
		 */
	public void updateSourceStack(int index) {
		// The canvas object itself is stored, not a copy, so the entry follows later canvas edits.
		// Putting an existing key keeps its place in the LinkedHashMap.
		if (m_compareSources.size() == 0) return;
		getSourceBitmap(this.getPixelLabelMapFromSourceStack(index));
		m_compareSources.put(this.getPixelLabelMapFromSourceStack(index),m_canvasBitmap);

	}

	/**
	 * Needs at least two sources. Source 0's bitmap is reloaded through acceptItem without
	 * clearing undo history, then the stack is cut down to just the current map with that bitmap.
	 */
	public void resetSourceStack() {
		if (m_compareSources.size() <= 1) return;
		// get original
		IPixelLabelMap plm = getPixelLabelMapFromSourceStack(0);
		if(plm == null) return;
		Bitmap bmp = getSourceBitmap(plm);
		if(bmp == null) return;

		acceptItem( plm, bmp, false);
		setEnableAll(true);
		clearSourceStatck();
		addItemToSourceStatck(this.getPixelLabelMap(), bmp, true);


	}

	/**
	 * The panel's selection moves back one entry after the removal.
	 */
	public void removeItemFromSourceStack(IPixelLabelMap plm) {
		m_compareSources.remove(plm);
		ArrayList<String> sources = new ArrayList<String>();
		for(IPixelLabelMap plm2: m_compareSources.keySet()) {
			sources.add( ((PixelLabelIndexedColorMap)plm2).getDataFile().getPath());
		}
		m_compareSource_panel.updateList(sources,m_compareSource_panel.getlastSelectedIndex()-1);
	}

	protected ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();
	/**
	 * Untouched copy of the bootstrap labels, so each mapping is applied afresh instead of on top
	 * of earlier remaps.
	 */
	private short[] m_bootstrap_labels;
	private LabelMappingPanel m_labelMappingPanel;
	private PixelLabelIndexedColorMap m_pnm;
	private BitmapObject m_bootstrap_BO;

	@Override
	public ArrayList<ActionListener> getActionListeners() {
		return m_registeredActionListeners;
		}

	@Override
	public void addActionListeners(ArrayList<ActionListener> als) {
		m_registeredActionListeners.addAll(als);
	}

	@Override
	public void addActionListener(ActionListener listener) {
		m_registeredActionListeners.add(listener);

	}

	@Override
	public void removeActionListener(ActionListener listener) {
		m_registeredActionListeners.remove(listener);

	}

	/**
	 * Listeners are called synchronously in registration order, each with a new event whose source
	 * is this controller and id is 0.
	 */
	@Override
	public void fireActionEvent(String actionCommand) {
		for ( ActionListener listener : m_registeredActionListeners )
		{
			listener.actionPerformed(new ActionEvent(this,0,actionCommand));
		}

	}

	/**
	 * Keeps only the primary objects added before the bootstrap object, the background included.
	 * The canvas is rebuilt from a fresh background copy plus those objects. m_bootstrap_BO is not
	 * cleared here; bootStrap replaces it right after calling this.
	 */
	public void resetBeforeLastBootStrap() {
		int index = m_dl_primary_object_list.indexOf(m_bootstrap_BO); // keep objects added before the bootstrap
		DList new_list = new DList();
		for(int i = 0; i < index; i++) {
			RufConcreteObject ruf = (RufConcreteObject)m_dl_primary_object_list.at(i);
			new_list.add(ruf);
		}
		m_canvasBitmap = m_backGroundBitmapOject.getBitmap().copyRegion(this.m_backGroundBitmapOject.getBitmap().getBBox());
		setCurrentGTObject(null);
		m_dl_primary_object_list = new_list;
		updateCanvasBitmapObject(m_canvasBitmap.getBBox());
		resetBootstrap();

	}
	/**
	 * Drops the bootstrap labels, mapping-panel reference and label map; m_bootstrap_BO is kept.
	 */
	private void resetBootstrap() {
		m_bootstrap_labels = null;
		m_labelMappingPanel = null;
		m_pnm = null;

	}
	/**
	 * Any answer except Yes, closing the dialog included, unticks the menu item and changes
	 * nothing. Otherwise the loaded label map grows to MAX_SEGMENTATION_LABELS labels and is
	 * marked as segmentation mode. The current colour becomes colour-mapping entry 2, past
	 * background and unassigned. The loaded map must be a PixelLabelIndexedColorMap.
	 */
	public void activateSegmentationMode() {
		// ask user whether he is sure
		int option = javax.swing.JOptionPane.showOptionDialog(
				null,
				"This mode enables 65534 labels and automatically "
				+ "advances the label after each selection.\n"
				+ "WARNING: You cannot return to standard labeling mode.  Are you sure you want to proceed?",
				"Segmentation mode",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				null
			);
		if(option != JOptionPane.YES_OPTION) {
			m_customizer.m_menuItem_EditSegmentationMode.setSelected(false);
			return;
		}

		createLabels(this.MAX_SEGMENTATION_LABELS);
		m_customizer.setSegmentationModeEnabled(true);
		((PixelLabelIndexedColorMap)getPixelLabelMap()).setEditMode("Segmentation");
		this.setCurrentLabelColor(getPixelLabelMap().getColorMapping()[2]); // always skip past unassigned
	}

	/**
	 * Generates the labels in the loaded map and installs its colour map, which also rebuilds the
	 * brush panel submenu.
	 */
	public void createLabels(int howMany) {
		PixelLabelIndexedColorMap plm = (PixelLabelIndexedColorMap)getPixelLabelMap();
		plm.generateManyLabels(howMany);
		this.setLabelColorMap(plm.getLabelColorMap());
	}

	/**
	 * Asks a provider to label the unlabeled background image. The result fills only pixels not
	 * yet labelled by existing objects, and the combined bitmap is added as one undoable object. A
	 * second bootstrap first rolls back to before the previous one, unless the user answers No;
	 * closing the dialog (-1) counts as going ahead. The inner finally restores thread priority
	 * and the outer one hides the activity indicator, including on the early returns.
	 */
	public void bootStrap() {
		try{
		if(m_bootstrap_BO != null) {
			int ret = javax.swing.JOptionPane.showOptionDialog(
					null,
					"This will reset your previous labels to up until last bootstrap operation",
					"Proceed?",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					null,
					null
				);
			if(ret == 1) { // user says NO
				return;
			}

			resetBeforeLastBootStrap();
		}


		Viewer.showActivityIndicator();
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try
		{
			BufferedImage unlabeledImage =
			 getBackGroundBitmapObject().getBitmap().getBufferedImage();

			if(unlabeledImage == null)
				return;

			IPixLabelMapProvider alb = this.getPixelLabelMapProvider();
			if(alb == null)
				return;
			alb.setImage(unlabeledImage);
			short[] labels = alb.getLabels(null);
			m_bootstrap_labels = org.apache.commons.lang.ArrayUtils.clone(labels);
			IPixelLabelMap initMap = this.getPixelLabelMap();
			// The label map is rebuilt at the image's size with the current label colours, so
			// bootstrap labels share the editor's colours.
			m_pnm = new PixelLabelIndexedColorMap(labels, unlabeledImage.getWidth(), unlabeledImage.getHeight(), initMap.getLabelColorMap());

			// should not draw to m_canvasBitmap since we first need to replace the current obj with pnm
			Bitmap bootstrap_bmp = new Bitmap(m_pnm.getImage(), 0, 0);

			BitmapObject background = this.getBackGroundBitmapObject();
			AlphaColorImage2 aci = new AlphaColorImage2(background.getBitmap().getWidth(),
			background.getBitmap().getHeight(),0x00FFFFFF);
			// Starts fully transparent white. Every non-background primary object is overlaid
			// first, so pixels already labelled by the user are opaque and are not overwritten.
			Bitmap signedbmp = new Bitmap(aci, 0, 0);
			Enumeration it = getPrimaryObjects().elements();
			while(it.hasMoreElements()) {
				BitmapObject rco = (BitmapObject)it.nextElement();
				if(rco == background)
					continue;
				signedbmp.overlayBitmap(rco.getBitmap());
			}

			// fill the still transparent pixels with the bootstrap labels
			overlayBitmapOnTransparentPixelOnly(signedbmp, bootstrap_bmp, 0,0);

			m_bootstrap_BO = new BitmapObject(signedbmp.copyRegion(signedbmp.getBBox()));

			addPrimaryObject(m_bootstrap_BO);

			updateCanvasBitmapObject(m_bootstrap_BO);


			disposeLabelMappingPanel();

			// only show the mapping panel if the labels fit in the brush panel
			if(alb.getLabelStrings().length <= LabelBrushPanel.MAXNUMLABELS) {
				m_labelMappingPanel= new LabelMappingPanel(alb.getLabelStrings(),	initMap.getColorMapping(),
					"Bootstraper Label", initMap.getLabelMapping(), initMap.getColorMapping(), "GTLabeler Label");
				m_labelMappingPanel.addActionListener(this);
				m_labelMappingPanel.show();

				}

			AddObjectsOperation bootstrap_op = new AddObjectsOperation(m_bootstrap_BO, this, -1);
			m_UndoEditAdmin_myEditManager.addEditableOperation(bootstrap_op);
			return;
		} finally
		{
			// restore the priority
			Util.setThisThreadPriority(i_currentPriority);
		}
		} finally
		{
			Viewer.hideActivityIndicator();
		}
	}

	/**
	 * Closes the mapping panel if one is open and drops the reference.
	 */
	private void disposeLabelMappingPanel() {
		if(m_labelMappingPanel != null) {
			m_labelMappingPanel.exit();
			m_labelMappingPanel = null;
		}

	}
	/**
	 * Responds to "ApplyLabelMapping", which needs a previous bootStrap that opened the mapping
	 * panel. The label map is rebuilt from the untouched label copy and remapped. The old
	 * bootstrap object is removed and its area rebuilt. The composite is then made exactly as in
	 * bootStrap and installed as the new bootstrap object. "CommitLabelMapping" has no effect
	 * here.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("ApplyLabelMapping")) {

			int[] indexMap = m_labelMappingPanel.getMappingResult();
			IPixelLabelMap initMap = this.getPixelLabelMap();
			// reset the label map
			m_pnm=new PixelLabelIndexedColorMap( org.apache.commons.lang.ArrayUtils.clone(m_bootstrap_labels), m_pnm.getWidth(), m_pnm.getHeight(), initMap.getLabelColorMap());

			m_pnm.remap( indexMap, initMap);

			Bitmap bmp = new Bitmap(m_pnm.getImage(), 0, 0);

						// erase the current bootstrap object from the canvas
			BitmapObject bo  = this.m_bootstrap_BO;
			this.removePrimaryObject((RufConcreteObject)m_bootstrap_BO );

						// update the canvas with the new operation
			updateCanvasBitmapObject(bo.getBBox());


			BitmapObject background = this.getBackGroundBitmapObject();
			AlphaColorImage2 aci = new AlphaColorImage2(background.getBitmap().getWidth(),
			background.getBitmap().getHeight(),0x00FFFFFF);
			Bitmap signedbmp = new Bitmap(aci, 0, 0);
			Enumeration it = getPrimaryObjects().elements();
			while(it.hasMoreElements()) {
				BitmapObject rco = (BitmapObject)it.nextElement();
				if(rco == background)
					continue;
				signedbmp.overlayBitmap(rco.getBitmap());
			}

			overlayBitmapOnTransparentPixelOnly(signedbmp, bmp, 0,0);
			m_bootstrap_BO = new BitmapObject(signedbmp.copyRegion(signedbmp.getBBox()));

			addPrimaryObject(m_bootstrap_BO);

						// show the canvas
			updateCanvasBitmapObject(m_bootstrap_BO);


			} else if(e.getActionCommand().equals("CommitLabelMapping")) {
			}
	}

	/**
	 * Copies pixels from abitmap into thebitmap, shifted by the offsets, but only where thebitmap
	 * is fully transparent and the source RGB is not GTLabel.UNASSIGNEDCOLOR. Example: a target
	 * pixel 0x00FFFFFF under a source 0xFF00FF00 becomes 0xFF00FF00. Only depth 2 colour images on
	 * both sides are handled; any other depth leaves the target unchanged.
	 */
	public void overlayBitmapOnTransparentPixelOnly(Bitmap thebitmap, Bitmap abitmap, int i_xOffset, int i_yOffset) {
		int i_ourwidth = thebitmap.getWidth();
		int i_ourheight = thebitmap.getHeight();
		int i_otherwidth = abitmap.getWidth();
		int i_otherheight = abitmap.getHeight();

//		 here we calculate how the other bitmap fits

//		 uleft is upper left, right is lower right

		int i_xuleft = Fmath.max(0, i_xOffset);
		int i_xlright = Fmath.min(i_ourwidth, i_xOffset + i_otherwidth);
		int i_yuleft = Fmath.max(0, i_yOffset);
		int i_ylright = Fmath.min(i_ourheight, i_yOffset + i_otherheight);
		// No overlap means nothing to copy.
		if ( i_xlright - i_xuleft < 0 || i_ylright - i_yuleft < 0) {
			return;
		}

		AlphaColorImage2 othercolorimage;
		int[] i_otherData;

		int i_otherIndex, i_thisIndex;
		int i_x, i_y;

		int i_otherPixel, i_thisPixel;

		int[] i_thisData;

		AlphaColorImage2 thiscolorimage;


		switch(thebitmap.m_by_imageDepth)
		{

				// color image
			case 2:

				// The pixel array is read from the jigl image, so the bitmap is switched to that
				// format first.
				if(thebitmap.m_by_imageFormat != Bitmap.sm_by_JIGL_IMAGE)
				{
					thebitmap.setImage(thebitmap.getJiglImage());
				}

				thiscolorimage = (AlphaColorImage2) (thebitmap.getJiglImage());
				int i_thisWidth = thiscolorimage.getWidth();
				i_thisData = thiscolorimage.getData();

				if(abitmap.getImageDepth() == 2)
				{
					othercolorimage = (AlphaColorImage2) (abitmap.getJiglImage());
					i_otherData = othercolorimage.getData();
					int i_otherWidth = othercolorimage.getWidth();

					for (i_y = i_yuleft; i_y < i_ylright; i_y++) {
						i_thisIndex = i_thisWidth * i_y + i_xuleft;
						i_otherIndex = (i_y - i_yOffset) * i_otherWidth + (i_xuleft - i_xOffset);

						for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherIndex++, i_thisIndex++) {
							i_otherPixel = i_otherData[i_otherIndex];
							i_thisPixel = i_thisData[i_thisIndex];

							// only write where this bitmap is transparent
							//  and the other pixel is not unassigned
							if ((i_thisPixel & 0xFF000000) == 0)
							{
								if (  (i_otherPixel & 0xFFFFFF) != GTLabel.UNASSIGNEDCOLOR) {
									i_thisData[i_thisIndex] = i_otherPixel;
								}
							}
						}
					}
				}

				// The cached display images are dropped so the changed pixels are shown.
				thiscolorimage.invalidateCachedAwtImageSource();
				thebitmap.flushImageCaches();
				break;

			default:
				break;
		}

		return;

	}


	/**
	 * Shows the newest edit entry, with editable user, time and notes, next to the previous one,
	 * which is read-only and left empty when there is only one entry. The loaded map must
	 * implement IEditHistory and hold at least one entry. Any action from the panel replaces the
	 * newest entry with the edited user, time and notes.
	 */
	public void viewEditInfo() {

		String[] names = new String[] {
			"Current Data", "User", "Date / Time", "Notes",
			"Previous Data", "User", "Data / Time", "Notes"
		};

		String [] values = new String[names.length];
		IEditHistory eh =(IEditHistory) this.getPixelLabelMap();

		values[0] = null;
		EditInfo info = eh.getEditHistory().get( eh.getEditHistory().size()-1);
		values[1] = info.getUser();
		values[2] = info.getCurrentTime();
		values[3] = info.getNotes();

		values[4] = null;
		if(eh.getEditHistory().size() >= 2) {
			info = eh.getEditHistory().get( eh.getEditHistory().size()-2);
			values[5] = info.getUser();
			values[6] = info.getTimeStamp();
			values[7] = info.getNotes();
		}
		// notes are shown in text areas
		Class[] types = new Class[] {
			null, null, null,JTextArea.class,
			null, null, null,JTextArea.class
		};

		// only the current user, date and notes are editable
		boolean[] editable = new boolean[] {
			false, true, true, true,
			false, false, false, false
		};


		final DataPanel dp = new DataPanel( names, values, types, editable, 400,400);
		dp.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						IEditHistory eh =(IEditHistory) GTL_Controller.this.getPixelLabelMap();
						EditInfo ei = new EditInfo();
						String[] data = dp.getData();
						ei.setUser(data[1]);
						ei.setTimeStamp(data[2]);
						ei.setNotes(data[3]);
						eh.resetEditInfo(ei, eh.getEditHistory().size()-1);
					}
				});
		dp.show("Edit Meta Data");
		return;

	}

	/**
	 * A null or empty map is ignored. Otherwise the brush panel's label submenu is rebuilt from
	 * the names and colours in map order.
	 */
	public void setLabelColorMap(
			LinkedHashMap<String, Integer> labelColorMap) {
		if(labelColorMap == null || labelColorMap.size() == 0) return;
		m_label_color_map = labelColorMap;

		m_labelBrushPanel.createLabelSubMenu(
				labelColorMap.keySet().toArray(new String[0]),
				org.apache.commons.lang.ArrayUtils.toPrimitive
				(labelColorMap.values().toArray(new Integer[0])));
	}

	/**
	 * On IOException the previous configuration stays, and its colour map is re-read. The brush
	 * panel is not rebuilt here.
	 */
	public void resetConfiguration(File conf_file) {
		try {
			m_gt_configuration = GTConfiguration.readInGTConfiguration(conf_file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_label_color_map = m_gt_configuration.getLabelColorMap();
	}


	/**
	 * The mapper gives the image file for the chosen input. A successful load replaces the canvas
	 * with undo history cleared, resets the compare stack to this file alone, installs the file's
	 * label colours and selects its next label when that is non-negative.
	 */
	public void loadFile(String str_filename) {
		Bitmap bmp = null;
		IGTMapper gtMapper = this.getGTMapper();
		File inFile = new File(str_filename); // input file
		File imageFile = gtMapper.getImageFile(inFile);
		PixelLabelIndexedColorMap plm = new PixelLabelIndexedColorMap(inFile, imageFile, this.getLabelColorMap());

		bmp = loadFile( inFile,plm);
		if(bmp != null) {
			acceptItem(plm, bmp,true);
			clearSourceStatck();
			addItemToSourceStatck(plm,
					this.getCanvasBitmap(),
					true);
			setLabelColorMap(plm.getLabelColorMap());


			if(plm.getNextLabel() >= 0) {
				setCurrentLabelColor(plm.getNextLabel());
			}
		}


	}

	/**
	 * Returns null after a dialog when the file is missing or cannot be read. For an .xml file the
	 * label map loads the file and supplies the image, segmentation mode is switched on if the map
	 * says so, and the map's pixel data is then cleared. Any other file is loaded as an image and
	 * switches segmentation mode off. The activity indicator is hidden in the finally block on
	 * every path.
	 */
	protected Bitmap loadFile(File file, IPixelLabelMap plm) {
		InteractionPane ip = getInteractionPane();
		DisplayPanel panel_Display = getInteractionPane().getDisplayPanel();
		String str_filename = file.getPath();

//      decide whether the input file exists first
		if(!Util.readableFileExists( file.getPath() ) )
		{
			JOptionPane.showMessageDialog(ip,
				"File " + str_filename + " not found for loading");
			return null;
		}

		panel_Display.setSelection(null);
		java.awt.Image awtImage = null;
		Bitmap theBitmap;

		try
		{
		    //Start animation
		    Viewer.showActivityIndicator();
		    Viewer.showActivity("Loading");

			if(str_filename.endsWith(".xml")) {
				try {
					plm.loadNewMap(file);
					if(plm instanceof PixelLabelIndexedColorMap) {
						awtImage = ((PixelLabelIndexedColorMap)plm).getImage();
						String editMode =  ((PixelLabelIndexedColorMap)plm).getEditMode();
						if("Segmentation".equals(editMode)) {
							this.getCustomizer().setSegmentationModeEnabled(true);
						}
					}

					if(plm instanceof PixelLabelIndexedColorMap) {
						((PixelLabelIndexedColorMap)plm).clearData();
					}

				} catch(Exception e) {
					JOptionPane.showMessageDialog(ip,
						"File " + str_filename + " could not be loaded");
					   //Stop Animation
					Viewer.hideActivityIndicator();
					return null;
				}
			} else {
				awtImage = Util.loadAwtImage(str_filename);
				this.getCustomizer().setSegmentationModeEnabled(false);
			}

			if(awtImage == null)
			{
				//Stop Animation
				Viewer.hideActivityIndicator();
				return null;
			}

			theBitmap = GTL_Util.convertBitmapFromAWTImage(awtImage);
		}
		finally
		{
			//Stop Animation
			Viewer.hideActivityIndicator();
		}
		return theBitmap;
	}
	/**
	 * True overlays the background bitmap onto the canvas, over the labels. False rebuilds the
	 * whole canvas from the background and all label objects.
	 */
	public void setOriginalOnTop( boolean originalOnTop) {
		if( originalOnTop ) {
			updateCanvasBitmapObject(this.getBackGroundBitmapObject());
		}else {
			updateCanvasBitmapObject( getCanvasBitmap().getBBox() );
		}


	}

}
