package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddObjectsOperation;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.PMTable;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SharpenBlurOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import jigl.image.Image;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.ApplyImageProcessingOperation;
import jigl.image.BinaryImage;
import com.cymelia.parc.pda.geometry.FourPointTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.KeystoneOperation;
import com.cymelia.parc.pda.math.Fmath;
import java.awt.Rectangle;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveCOOperation;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SplitObjectOperation;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RotateScaleObjectsOperation;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import java.util.ArrayList;
import java.util.HashSet;
import java.awt.geom.AffineTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.ChangeCOMembershipOperation;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.PPDClipboard;
import java.util.Vector;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.gui.ITextEntrySource;
import com.cymelia.parc.pda.gui.SimpleTextEntry;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.MetadataObject;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.JOptionPane;

/**
 * One controller serves one interaction pane. The constructor only wires the pane, display panel
 * and customizer together. initialize must run next, because it creates the primary object list,
 * the undo administrator and the first window buffer, which nearly every other method reads
 * without a null check.
 */
public class ss02_Controller extends Controller 
	implements ITextEntryRecipient

{

	/**
	 * Accessors for the display panel, interaction pane and customizer.
	 */

	public DisplayPanel getDisplayPanel() { return m_display_panel;}
	public InteractionPane getInteractionPane() { return m_interaction_pane;}
	public ss02_Customizer getCustomizer() {return m_customizer;}

	DisplayPanel m_display_panel;
	InteractionPane m_interaction_pane;
	public ss02_Customizer m_customizer;
	/**
	 * Rubber-band rectangle in image coordinates. initiateDrag or initiateDragForZoom create it at
	 * zero size and adjustDragRectangle reshapes it; leaving the drag-path mode removes it from
	 * the display.
	 */
	public SimpleRectangleGraphicObject m_drag_rectangle;
	/**
	 * Freehand path of the current drag, in image coordinates. In draw mode
	 * createPenStrokeFromDrag turns it into a pen stroke; otherwise it can serve as the selection
	 * lasso.
	 */
	public Path m_drag_path;
	/**
	 * Click-by-click polyline of a polygon selection. Fixed vertices are added by
	 * addEndpointToDragSelectionPolyline, and showPolylineDragSelectionToMouseLoc moves its head
	 * point with the mouse.
	 */
	public Path m_drag_polyline;
	/**
	 * Four-corner polygon edited either for keystone correction or for polygon selection. Its
	 * vertex order, upper-left, lower-left, lower-right, upper-right, is set by the methods that
	 * create it and is relied on by performKeystoneCorrection.
	 */
	public Polygon m_drag_polygon;


	/***********************************************************************************/
	/** Wait Cursor Operations *********************************************************/
	/***********************************************************************************/

	public Cursor m_cursor_push;
	/**
	 * m_cursor_push holds the cursor that showWaitCursor replaced. This field holds the cursor the
	 * panel ought to show: the wait cursor between showWaitCursor and restoreCursorFromWaitCursor,
	 * and the default cursor otherwise.
	 */
	public Cursor m_supposed_to_be_cursor;
	
	/**
	 * Must be paired with restoreCursorFromWaitCursor. Two calls without a restore in between save
	 * the wait cursor itself in m_cursor_push, so the later restore leaves the wait cursor
	 * showing.
	 */
	public void showWaitCursor()
	{
		m_cursor_push = m_display_panel.getDisplayPanelCursor();
		m_supposed_to_be_cursor = m_display_panel.m_wait_cursor;
		m_display_panel.setDisplayPanelCursor(m_display_panel.m_wait_cursor);
	}
	public void restoreCursorFromWaitCursor()
	{
		// The expected cursor returns to the default, but the panel gets whatever cursor was saved
		// by showWaitCursor, which may be a non-default cursor.
		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
		m_display_panel.setDisplayPanelCursor(m_cursor_push);
	}
	public Cursor getSupposedToBeCursor()
	{
		// Lazily falls back to the panel's default cursor when no wait cursor has been shown yet,
		// and remembers that choice.
		if (m_supposed_to_be_cursor != null) {
			return m_supposed_to_be_cursor;
		}
		else {
			m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
			return m_supposed_to_be_cursor;
		}
	}

	/***********************************************************************************/
	/** Action Mode Stuff **************************************************************/
	/***********************************************************************************/

	public static final int sm_i_NOTHING_MODE = 0;
	/**
	 * Action modes stored in m_i_action_mode; NOTHING (0) is the idle state. Because
	 * m_i_action_mode is static, every controller instance sees the same current mode.
	 */
	public static final int sm_i_DRAG_PATH_SELECTION_MODE = 1;
	public static final int sm_i_SOMETHING_SELECTED_MODE = 2;
	public static final int sm_i_MOUSE_MOVE_SELECTIONS_MODE = 3;
	public static final int sm_i_MOUSE_DRAW_MODE = 4;
	public static final int sm_i_MOUSE_DRAG_ZOOM_MODE = 5;
	public static final int sm_i_POPUP_MENU = 6;
	public static final int sm_i_DRAG_SELECT_POLYGON_MODE = 7;
	public static final int sm_i_TEXT_EDIT_MODE = 8;
	public static final int sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE = 9;
	public static final int sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE = 10;
	public static final int sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE = 11;
    public static final int sm_i_EDIT_SELECTION_POLYGON_MODE = 12;
    public static final int sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE = 13;
    public static final int sm_i_EDIT_KEYSTONE_POLYGON_MODE = 14;
    public static final int sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE = 15;

    /**
     * the current interaction mode, one of the sm_i_*_MODE constants
     */
	public static int m_i_action_mode;
	/**
	 * the mode saved when entering sm_i_MOUSE_DRAG_ZOOM_MODE
	 */
    public int m_i_mode_push;

	/**
	 * Cached union box of the selection, the overlay markers and the encircling indicators, filled
	 * by calcSelectionsBox. It is null when nothing is selected.
	 */
	private BoundingBox m_selectionsBox;

	public int getActionMode() 
	{ 
		return m_i_action_mode; 
	}
	/**
	 * Only the zoom modes set a special button colour and return early. The drag-zoom entry
	 * remembers the previous mode unless it is already zooming, while persistent zoom does not
	 * push one. For any other new mode, a zoom button left coloured by a zoom mode goes back to
	 * light grey, and the mode is stored without other clean-up. Example: going from
	 * SOMETHING_SELECTED to NOTHING empties the selection and resets the toolbar fonts; going from
	 * SOMETHING_SELECTED straight to TEXT_EDIT leaves the selection as it is.
	 */
	public void setActionMode(int i_new_mode) 
	{ 
		// the exit code of the current mode runs only when returning to sm_i_NOTHING_MODE;
		// the zoom modes are entered directly
		switch(i_new_mode)
		{
			case sm_i_NOTHING_MODE:
				switch(m_i_action_mode)
				{
					case sm_i_NOTHING_MODE:
						break;
					case sm_i_MOUSE_DRAW_MODE:
					{
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
						m_interaction_pane.getToolbar().revalidate();
						m_interaction_pane.repaint();
					}
						break;

					case sm_i_DRAG_PATH_SELECTION_MODE:
					{
						if (m_drag_path != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_path, false);
						}
						if (m_drag_rectangle != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
						}
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
						break;
					}
					
					case sm_i_SOMETHING_SELECTED_MODE:
					case sm_i_POPUP_MENU:
					case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
						// dismiss the current selection
					{
						// The selection is replaced with a new empty list directly instead of
						// through clearSelectedObjectsList. That method calls
						// setActionMode(NOTHING), and since m_i_action_mode still holds the old
						// mode at this point, it would re-enter this same branch.
						m_dl_selected_objects_list = new DList();
						m_interaction_pane.selectionsExist(false);
						refreshSelectedObjectsViewObjects();
						setLastPressedRCO(null);
				        restoreToolbarFontDefaults();
						m_interaction_pane.repaintTheDisplayPanelYouTurkey(); 
					}
						break;

					case sm_i_DRAG_SELECT_POLYGON_MODE:
					{
						if (m_drag_polyline != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
						m_interaction_pane.getToolbar().revalidate();
						// The mouse listener's add/remove cycling and release handling go back to
						// their neutral states, so the next press does not continue a polygon
						// selection.
						m_dpml.m_i_cycle_add_or_remove_selection = ss02_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
						m_dpml.m_i_release_mode = ss02_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
					case sm_i_MOUSE_DRAG_ZOOM_MODE:
					case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
						m_customizer.m_button_zoom.setBackground(Color.lightGray);
						break;
					case sm_i_TEXT_EDIT_MODE:
						// Leaving text edit mode keeps the typed text, just as if the entry had
						// been confirmed.
						textEntryCompleted(true); break;
					case sm_i_EDIT_SELECTION_POLYGON_MODE:
					{
						if (m_drag_polygon != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
						m_interaction_pane.getToolbar().revalidate();
						m_dpml.m_i_cycle_add_or_remove_selection = ss02_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
						m_dpml.m_i_release_mode = ss02_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
					case sm_i_EDIT_KEYSTONE_POLYGON_MODE:
					case sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE:
					{
						if (m_drag_polygon != null)
						{
							m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
						}
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
						m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_performKeystoneCorrection);
						m_interaction_pane.getToolbar().revalidate();
						m_dpml.m_i_cycle_add_or_remove_selection = ss02_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
						m_dpml.m_i_release_mode = ss02_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
						m_interaction_pane.getToolbar().repaint();
						m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					}
						break;
		    	}
				break;
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
				// The mode to return to is recorded only when not already zooming, so repeated
				// entries keep the original mode instead of overwriting it with the zoom mode.
				if (m_i_action_mode != sm_i_MOUSE_DRAG_ZOOM_MODE) m_i_mode_push = m_i_action_mode;
				m_customizer.m_button_zoom.setBackground(Color.pink);
				m_i_action_mode = sm_i_MOUSE_DRAG_ZOOM_MODE;
				return;
			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				m_customizer.m_button_zoom.setBackground(Color.red);
				m_i_action_mode = sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE;
				return;
		}

		// Reached for every new mode except the two zoom modes. If a zoom mode is being left, the
		// zoom button loses its highlight.
		switch(m_i_action_mode)
		{
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
			case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				m_customizer.m_button_zoom.setBackground(Color.lightGray);
				break;
		}

		m_i_action_mode = i_new_mode; 
	}

    //////////////////////////////////////////////////////////////////////
	// Draw Mode Stuff

    /**
     * what is currently being drawn while in sm_i_MOUSE_DRAW_MODE
     */
	public int m_i_draw_what_mode;

    /**
     * What a draw-mode drag produces. enterFreeformDrawMode always chooses MOUSE_DRAG_DRAW_CURVE.
     */
    public static final int sm_i_MOUSE_CLICK_DRAW_LINE = 0;
    public static final int sm_i_MOUSE_CLICK_DRAW_POLYLINE = 1;
    public static final int sm_i_MOUSE_CLICK_DRAW_POLYGON = 2;
    public static final int sm_i_MOUSE_DRAG_DRAW_CURVE = 3;
    public static final int sm_i_MOUSE_DRAG_DRAW_RECTANGLE = 4;
    public static final int sm_i_MOUSE_DRAG_DRAW_OVAL = 5;

    public static final int sm_i_STRETCH_NS = 0;
    public static final int sm_i_STRETCH_EW = 1;
    public static final int sm_i_STRETCH_NESW = 2;
    public static final int sm_i_STRETCH_NWSE = 3;

	public int getDrawWhatMode() { return m_i_draw_what_mode; }
	public void setDrawWhatMode(int i_mode) { m_i_draw_what_mode = i_mode; }

	/**
	 * saves the current mode and enters the drag zoom mode
	 */
	public void enterMouseDragZoomMode()
	{
		// Pushes the current mode so it can be restored after the zoom drag. setActionMode repeats
		// the same push and colouring, so this entry point and a direct setActionMode call leave
		// identical state.
		if (getActionMode() != sm_i_MOUSE_DRAG_ZOOM_MODE) m_i_mode_push = getActionMode(); //push
		m_customizer.m_button_zoom.setBackground(Color.pink);
		setActionMode(sm_i_MOUSE_DRAG_ZOOM_MODE);
	}



	/**
	 * when the user turns on draw mode turn off current selection and put toolbar in draw mode
	 */
    public void enterFreeformDrawMode() 
    {
		// The current mode is torn down case by case here rather than through
		// setActionMode(NOTHING). The method then switches to draw mode with curve drawing and
		// puts the exit button on the toolbar.
		int current_mode = getActionMode();
		switch(current_mode)
		{
			case sm_i_NOTHING_MODE:
				// nothing to do
				break;
			
			case sm_i_TEXT_EDIT_MODE:
				textEntryCompleted(true); // complete the text entry
				break;
			
			case sm_i_SOMETHING_SELECTED_MODE:
			case sm_i_POPUP_MENU:
			case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
				// dismiss the current selection
			{
					// clearSelectedObjectsList itself ends in setActionMode(NOTHING), which also
					// runs the selection exit code. By the time draw mode is set, the mode is
					// therefore already idle.
					clearSelectedObjectsList();
					refreshSelectedObjectsViewObjects();
					setLastPressedRCO(null);
			        restoreToolbarFontDefaults();
			}
				break;
			case sm_i_DRAG_SELECT_POLYGON_MODE:
			{
				if (m_drag_polyline != null)
				{
					m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
				}
				m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
				m_interaction_pane.getToolbar().revalidate();
				m_dpml.m_i_cycle_add_or_remove_selection = ss02_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
				m_dpml.m_i_release_mode = ss02_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
			}
				break;

			case sm_i_MOUSE_DRAW_MODE:
				DebugOutput.println("not sure how to enter MOUSE_DRAW_MODE from mode "+current_mode);
				break;

		}
		// Mode first, then the draw kind and the toolbar button. The NOTHING branch of
		// setActionMode later removes that button through its MOUSE_DRAW_MODE case.
		setActionMode(sm_i_MOUSE_DRAW_MODE);
		setDrawWhatMode(sm_i_MOUSE_DRAG_DRAW_CURVE);
		m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_exitFreeformDraw);
		m_interaction_pane.getToolbar().revalidate();
		m_interaction_pane.repaint();
		
    }
    /**
     * Removes the exit button and returns to idle. The NOTHING transition's draw-mode case
     * performs the same removal again, which has no further effect on the toolbar.
     */
    public void exitFreeformDrawMode()
    {
		m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
		m_interaction_pane.getToolbar().revalidate();
		m_interaction_pane.repaint();
	    setActionMode(sm_i_NOTHING_MODE);
    }



 	/**
 	 * Turns the finished drag path into a pen stroke coloured by m_str_text_entry_font_color and
 	 * records an AddObjectsOperation for it. A path of one point or fewer gives null and nothing
 	 * is recorded. The stroke's selectables are the null object first, then the stroke itself.
 	 * This method does not add the stroke to the primary or display lists.
 	 */
 	public PenStroke createPenStrokeFromDrag()
    {
				if (getDragPath().getPoints().size() > 1)
				{
					PenStroke new_penstroke = new PenStroke(getDragPath());
					new_penstroke.setSelfSelectable(true);
					new_penstroke.addSelectable(RufObject.m_null_ruf_object);
					new_penstroke.addSelectable(new_penstroke);
					new_penstroke.setColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
					AddObjectsOperation add_objects_op = new AddObjectsOperation(new_penstroke, this);
					this.m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
					return new_penstroke;
				}
				else
				{
					// scribble not added: too simple
				}
		return null;
    }


	/**
	 * Undo administrator of the buffer being shown. swapInWindowBuffer replaces it with the
	 * incoming buffer's own administrator, so operations land in the history of the buffer on
	 * screen.
	 */
	public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;
	/**
	 * Display panel mouse listener. Leaving the polygon and keystone modes writes its cycle and
	 * release fields, so it must be assigned before those modes end.
	 */
	public ss02_DisplayPanelMouseListener m_dpml;

	/**
	 * the objects currently selected by the user
	 */
	public DList m_dl_selected_objects_list = new DList();

	
	/**
	 * The primary list, undo administrator and window buffers stay unset until initialize runs.
	 * Registering with the pane comes first, so the pane can reach this controller from then on.
	 */
	public ss02_Controller(InteractionPane interaction_pane, ss02_Customizer customizer ) 
	{
		super();
		m_interaction_pane = interaction_pane;
		m_display_panel = interaction_pane.getDisplayPanel();
		interaction_pane.setController(this);
		m_customizer = customizer;
	
	}
	
	
    /////////////  ///////////  ////////////
    /////////////  Selection Drag Option
    ///////////////////////////////////////

    public int m_drag_selection_option = 0;
	/**
	 * Values of m_drag_selection_option, which saveState persists. 0: the drag's end point decides
	 * between rectangle and path. 1: rectangle only. 2: path only.
	 */
	public static final int sm_i_DRAG_RECTANGLE_PATH = 0;
	public static final int sm_i_DRAG_RECTANGLE_ONLY = 1;
	public static final int sm_i_DRAG_PATH_ONLY = 2;
    /**
     * Values outside 0..2 are ignored, leaving the previous option in force.
     */
    public void setDragSelectionOption(int new_value)
    {
        if (new_value<0 || new_value>2)
        {   
            // forget it
        }
        else
        {   m_drag_selection_option = new_value;
        }
    }


    /////////////  ///////////  ////////////
    /////////////  Auto Group Options
    ///////////////////////////////////////

    public boolean m_b_basic_auto_group_mode = true;

	/**
	 * With m_b_basic_auto_group_mode on, paste and duplicate promote a multi-object result into a
	 * recorded group. All three grouping flags are written by saveState and read back by
	 * restoreOptionsMenuSettings.
	 */
	public boolean m_b_basic_auto_ungroup_mode = true;

	public boolean m_b_advanced_auto_group_ungroup_mode = false;

    /**
     * Menu items that start null and must be assigned from outside. The structuring methods check
     * m_menuItem_EditConnectedFigures for null before disabling it.
     */
    public JCheckBoxMenuItem m_menuItem_OptionStandardImageLoad = null;		
	public JCheckBoxMenuItem m_menuItem_OptionSolidGraphicsImageLoad = null;
	public JCheckBoxMenuItem m_menuItem_OptionPhotographicImageLoad = null;
	public JCheckBoxMenuItem m_menuItem_OptionPastelImageLoad = null;
	public JMenuItem m_menuItem_EditConnectedFigures = null;

    /**
     * Image load options. Structure-on-load runs structureSelectedObjects on a newly loaded bitmap
     * and takes priority over mask-on-load, which splits it into connected components. Automatic
     * processing selects standard background processing instead of none. All of these except
     * m_b_standardImageLoad are saved to and restored from the state file.
     */
    protected boolean m_b_maskOnLoad = false;
    protected boolean m_b_structureOnLoad = false;
    public boolean m_b_standardImageLoad = true;
	public boolean m_b_automaticProcessingOnImageLoad = true;
    public boolean m_b_solidGraphicsImageLoad = false;
    public boolean m_b_photographicImageLoad = false;
    public boolean m_b_pastelImageLoad = false;
	
	
	public boolean m_b_immediate_rotate_scale = false;

	/**
	 * When set, text typed over a single bitmap takes its font size from the bitmap's box height.
	 * Text typed over several objects takes the tallest box's height, but only after structuring
	 * has run.
	 */
	public boolean m_b_auto_font_size_mode = true;

	/** 
	 * Color of text entry and new pen strokes, as a string read by
	 * ColorUtils.stringColorToColor
	 */
	public String m_str_text_entry_font_color;


	public boolean m_b_TabletPCPen = false;
	
	/////////////  Save State ///////////////
	
	protected String getStateFilename() {
		// The options file lives in the pane's state directory, joined with the platform file
		// separator.
		return m_interaction_pane.getStateDirectory()+System.getProperty("file.separator")+"ss10ini.jos";
	}

	/**
	 * Program exiting
	 */
	@Override
	public void exiting() {
		// Options are written on exit so that restoreOptionsMenuSettings finds them at the next
		// start.
		saveState();
	}
	
	
	/**
	 * Writes the options as one serialized DList in a fixed order: the drag option Integer, eleven
	 * Booleans, the background sensitivity Integer, and the tablet pen Boolean (14 entries).
	 * restoreOptionsMenuSettings reads by position, so a new entry must be appended at the end and
	 * read behind a hasMoreElements check. Failures are shown in a dialog, not thrown.
	 */
	public void saveState() {
		String str_fileStateName = getStateFilename();
		try {
			DList dl_state = new DList();
		
			dl_state.add( new Integer( m_drag_selection_option ) );
		
			dl_state.add( new Boolean( m_b_basic_auto_group_mode ) );
			dl_state.add( new Boolean( m_b_basic_auto_ungroup_mode ) );
			dl_state.add( new Boolean( m_b_advanced_auto_group_ungroup_mode ) );
			dl_state.add( new Boolean( m_b_maskOnLoad ) );
			dl_state.add( new Boolean( m_b_structureOnLoad ) );
			
			dl_state.add( new Boolean(m_b_immediate_rotate_scale ) );
			dl_state.add( new Boolean(m_b_auto_font_size_mode ) );
			
			dl_state.add( new Boolean(m_b_solidGraphicsImageLoad ) );
			dl_state.add( new Boolean(m_b_photographicImageLoad) );
			dl_state.add( new Boolean(m_b_pastelImageLoad) );
			dl_state.add( new Boolean(m_b_automaticProcessingOnImageLoad) );
			
			dl_state.add( new Integer(Bitmap.getStandardProcessing2SensitivityThreshold()) );
			dl_state.add( new Boolean( m_b_TabletPCPen ) );
			
			FileOutputStream fostream = new FileOutputStream(str_fileStateName);
			ObjectOutputStream objstream = new ObjectOutputStream(fostream);
		
			// The object stream is flushed so its buffered data reaches the file before the
			// underlying file stream is closed.
			objstream.writeObject(dl_state);
			objstream.flush();
			fostream.close();
		} catch( Exception e) {
			JOptionPane.showMessageDialog(m_interaction_pane, "Exception during saveState:" + e);
		}
	}
	
	/////////////  Restore State ///////////////
	
	public void restoreOptionsMenuSettings() {
		// Applies each saved value to its field and, where there is one, to its menu item. The
		// first six entries are always read. Later groups are read only when present, so older and
		// shorter files still load: entries 7-10, 11-12, 13 and 14. A missing or unreadable file
		// returns silently. A malformed one shows a dialog, and the values applied before the
		// failure stay in force.
		String str_fileStateName = getStateFilename();
		File file_state = new File(str_fileStateName);
		if (!file_state.canRead() || !file_state.isFile()) {
			return;
		}
		try {
			FileInputStream fistream = new FileInputStream(str_fileStateName);
			DList dl_state;
			// The inner finally closes the file even when deserialization fails; the outer catch
			// then reports the failure.
			try {
				ObjectInputStream objstream = new ObjectInputStream(fistream);
			
				dl_state = (DList)objstream.readObject();
			
			} finally {
				fistream.close();
			}
			
			Enumeration enumerator = dl_state.elements();
	
			Integer I_aSetting;
			Boolean B_aSetting;
			
			I_aSetting = (Integer)enumerator.nextElement();
			m_drag_selection_option = I_aSetting.intValue();
			// A value other than the three options ticks no menu item but is still stored in the
			// field.
			switch( m_drag_selection_option )
			{
				case sm_i_DRAG_RECTANGLE_PATH:
					m_customizer.m_menuItem_OptionsDragSelectRectanglePath.setSelected(true);
					break;
				case sm_i_DRAG_RECTANGLE_ONLY:
					m_customizer.m_menuItem_OptionsDragSelectRectangleOnly.setSelected(true);
					break;
				case sm_i_DRAG_PATH_ONLY:
					m_customizer.m_menuItem_OptionsDragSelectPathOnly.setSelected(true);
					break;
			}
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_basic_auto_group_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsBasicAutoGroup.setSelected(m_b_basic_auto_group_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_basic_auto_ungroup_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsBasicAutoUngroup.setSelected(m_b_basic_auto_ungroup_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_advanced_auto_group_ungroup_mode = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsAdvancedAutoGroup.setSelected( m_b_advanced_auto_group_ungroup_mode);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_maskOnLoad = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsMaskOnLoad.setSelected(m_b_maskOnLoad);
			
			B_aSetting = (Boolean)enumerator.nextElement();
			m_b_structureOnLoad = B_aSetting.booleanValue();
			m_customizer.m_menuItem_OptionsStructureOnLoad.setSelected(m_b_structureOnLoad);
	
			// later settings are only present in newer state files
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_immediate_rotate_scale = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsImmediateRotateScale.setSelected(m_b_immediate_rotate_scale);
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_auto_font_size_mode = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsAutoFontSize.setSelected(m_b_auto_font_size_mode);
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_solidGraphicsImageLoad = B_aSetting.booleanValue();
	
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_photographicImageLoad = B_aSetting.booleanValue();
			}
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_pastelImageLoad = B_aSetting.booleanValue();
			
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_automaticProcessingOnImageLoad = B_aSetting.booleanValue();
				// The automatic-processing flag drives the Standard Image Load menu item.
				m_customizer.m_menuItem_OptionsStandardImageLoad.setSelected(m_b_automaticProcessingOnImageLoad);
			}
			if (enumerator.hasMoreElements())
			{
				I_aSetting = (Integer)enumerator.nextElement();
				// Goes through setBackgroundSensitivity so that both menu labels update along with
				// the Bitmap threshold.
				setBackgroundSensitivity(I_aSetting.intValue());
	
			}
			if (enumerator.hasMoreElements())
			{
				B_aSetting = (Boolean)enumerator.nextElement();
				m_b_TabletPCPen = B_aSetting.booleanValue();
				m_customizer.m_menuItem_OptionsTabletPCPen.setSelected(m_b_TabletPCPen);
	
			}
		} catch( Exception e ) {
			JOptionPane.showMessageDialog(m_interaction_pane, "Exception during restoreState: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Sets the global Bitmap threshold used by standard processing and shows it in the options and
	 * edit submenu labels. The value is not per buffer; saveState reads it back from Bitmap.
	 */
	public void setBackgroundSensitivity(int sensitivity)
	{
		DebugOutput.println("setting sensitivity to "+sensitivity);
		Bitmap.setStandardProcessing2SensitivityThreshold(sensitivity);
		String new_sensitivity_text = new String("  -Background Sensitivity:    "+sensitivity);
		m_customizer.m_options_sensitivity_submenu.setText(new_sensitivity_text);
		m_customizer.m_edit_sensitivity_submenu.setText(new_sensitivity_text);
	}

    /**
     * Sets a global Bitmap contrast flag and keeps the edit and options check items in step with
     * it.
     */
    public void setEnhanceTextGraphicsContrast(boolean val)
    {
        Bitmap.setBoostSP2HFContrast(val);
        m_customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setSelected(val);
        m_customizer.m_menuItem_OptionsEnhanceTextGraphicsContrast.setSelected(val);
        
    }

	/**
	 * Amount used by the next sharpenBlurImage. Positive values sharpen; negative values are
	 * turned into a blur factor there.
	 */
	public float m_sharpen_blur_amount = 3.0f;
	/**
	 * Last mouse position in window pixels. The getLast*Image* methods divide it by the current
	 * zoom to get image coordinates.
	 */
	public int m_i_last_x;

	/**
	 * The current buffer's objects in drawing order, with later objects drawn on top. It is the
	 * same list the current WindowBuffer holds, so changing it changes the buffer's contents. Null
	 * until initialize.
	 */
	public DList m_dl_primary_object_list = null;

	/**
	 * Encircling region indicators shown around pasted objects. They are hit-tested after the
	 * primary list, moved with the selection, and removed by clearCeris.
	 */
	public DList m_dl_ceri_list = new DList ();
	public int m_i_last_y;
	public int m_i_last_press_x;
	public int m_i_last_press_y;
	public int m_i_last_click_x;
	public int m_i_last_click_y;
	/**
	 * Modifier state recorded by the mouse listeners. Shift makes Select Anchored add to the
	 * selection and snaps rotation to 45 degrees. textEntryCompleted resets all three flags.
	 */
	private boolean m_b_shift_down;
	private boolean m_b_alt_down;
	private boolean m_b_ctrl_down;

	/**
	 * The int overload widens its argument to float. Both overloads only store the amount for the
	 * next sharpenBlurImage.
	 */
	public void setSharpenBlurAmount (int val) {
		m_sharpen_blur_amount = val;
	}
	public void setSharpenBlurAmount (float val) {
		m_sharpen_blur_amount = val;
	}

	/**
	 * Picks one bitmap object: the single selected object, or with nothing selected, the only
	 * primary object. Any other case, or a non-bitmap, shows a dialog and returns. The operation
	 * is recorded and the bitmap then changed in place. Example: amount -3 becomes 1/(1+3) = 0.25,
	 * amount 3 stays 3, and amount 0 stays 0.
	 */
	public void sharpenBlurImage () {
		// negative amounts are mapped into (0, 1) to blur instead of sharpen
		float sb_amount;
		if (m_sharpen_blur_amount < 0.0f) {
		  sb_amount = 1.0f/(1.0f-m_sharpen_blur_amount);
		}
		else
		  sb_amount = m_sharpen_blur_amount;

		BitmapObject selected_bo;

		if (m_dl_selected_objects_list.size() == 1) {
			RufConcreteObject rco = (RufConcreteObject) m_dl_selected_objects_list.at (0);
			
			if (!(rco instanceof BitmapObject)) {
				DebugOutput.println ("Can only apply sharpening and blurring to raster objects.");
				JOptionPane.showMessageDialog (m_interaction_pane, "Can only apply image processing to raster objects");
				return;
			}
			selected_bo = (BitmapObject) rco;
		}
		else if (m_dl_selected_objects_list.size () > 1) {
			DebugOutput.println ("Problem: Sharpen/Blur called but more than one selected object");
			JOptionPane.showMessageDialog (m_interaction_pane, "Cannot Sharpen/Blur: multiple selected objects");
			return;
		}
		else {
			// With nothing selected, exactly one primary object must exist for the operation to
			// proceed.
			if (m_dl_primary_object_list.size() != 1) {
				DebugOutput.println ("Problem: Sharpen/Blur called but more than one m_dl_primary_object");
				s.printRawList (m_dl_primary_object_list);
				JOptionPane.showMessageDialog (m_interaction_pane, "Cannot Sharpen/Blur: multiple objects, none selected");
				return;
			}
			RufConcreteObject rco = (RufConcreteObject) m_dl_primary_object_list.at(0);
			if (!(rco instanceof BitmapObject)) {
				DebugOutput.println ("Can only apply sharpening and blurring to raster objects.");
				JOptionPane.showMessageDialog (m_interaction_pane, "Can only apply image processing to raster objects");
				return;
			}
			selected_bo  = (BitmapObject) rco ;
		}

		// selected_bo.getBitmap is the same as the one in the SharpenBlurOperation
		Bitmap unproc_bitmap = selected_bo.getBitmap ();
		SharpenBlurOperation sharpen_blur_op = new SharpenBlurOperation (unproc_bitmap, sb_amount, this);
		m_UndoEditAdmin_myEditManager.addEditableOperation (sharpen_blur_op);

		try {
			Viewer.showActivityIndicator ();
			Viewer.showActivity ("Sharpening/Blurring Image");
			// Thread priority is raised for the filter and restored in the inner finally. The
			// outer finally hides the activity indicator even if the filter throws.
			int i_currentPriority = Util.maxOutThisThreadPriority ();
			try {
				unproc_bitmap.applySharpenBlurImage (sb_amount);
			}
			finally {
				Util.setThisThreadPriority (i_currentPriority);
			}
		}
		finally {
			Viewer.hideActivityIndicator ();
		}
		m_interaction_pane.repaintTheDisplayPanelYouTurkey ();
	}

	public final void setLastX (int i_x) {
		m_i_last_x = i_x;
	}
	public final int getLastX () {
		return m_i_last_x;
	}
	/**
	 * Window pixel divided by zoom: at zoom 2, window x 300 is image x 150.
	 */
	public float getLastImageX () {
		return ((float)m_i_last_x)/m_display_panel.getZoom ();
	}

	public void setLastPressX (int i_x) {
		m_i_last_press_x = i_x;
	}
	public int getLastPressX () {
		return m_i_last_press_x;
	}
	public float getLastPressImageX () {
		return ((float)m_i_last_press_x)/m_display_panel.getZoom ();
	}

	public void setLastPressY (int i_y) {
		m_i_last_press_y = i_y;
	}
	public int getLastPressY () {
		return m_i_last_press_y;
	}
	public float getLastPressImageY () {
		return ((float)m_i_last_press_y)/m_display_panel.getZoom ();
	}

	public void setLastClickX (int i_x) {
		m_i_last_click_x = i_x;
	}
	public int getLastClickX () {
		return m_i_last_click_x;
	}

	public void setLastClickY (int i_y) {
		m_i_last_click_y = i_y;
	}
	public int getLastClickY () {
		return m_i_last_click_y;
	}

	public final void setLastY (int i_y) {
		m_i_last_y = i_y;
	}
	public final int getLastY () {
		return m_i_last_y;
	}
	public float getLastImageY () {
		return ((float)m_i_last_y)/m_display_panel.getZoom ();
	}

	public void setShiftKeyDown (boolean b_down) {
		m_b_shift_down = b_down;
	}
	public boolean getShiftKeyDown () {
		return m_b_shift_down;
	}
	public void setAltKeyDown (boolean b_down) {
		m_b_alt_down = b_down;
	}
	public boolean getAltKeyDown () {
		return m_b_alt_down;
	}
	public void setCtrlKeyDown (boolean b_down) {
		m_b_ctrl_down = b_down;
	}
	public boolean getCtrlKeyDown () {
		return m_b_ctrl_down;
	}

	/**
	 * Primary objects win over encircling indicators. The indicator list is searched only when no
	 * primary object is hit.
	 */
	public RufObject getObjectUnderLoc (float image_x, float image_y) {
	  RufObject real_object = getObjectUnderLocAux (image_x, image_y, m_dl_primary_object_list);
	  if (real_object != null)
		return real_object;
	  return getObjectUnderLocAux (image_x, image_y, m_dl_ceri_list);
	}
	
	/**
	 * Same test as getObjectUnderLoc but returns a boolean, and skips the indicator search when
	 * that list is empty.
	 */
	public boolean mouseOverForegroundP (float image_x, float image_y) {
	  if (getObjectUnderLocAux (image_x, image_y, m_dl_primary_object_list) != null)
		return true;
	  if ((m_dl_ceri_list.size() > 0) &&
		  (getObjectUnderLocAux (image_x, image_y, m_dl_ceri_list) != null))
		return true;
	  return false;
	}



	// Expects image_x and image_y to be in the image coord space.
	// Bitmaps are hit-tested topmost first by their highlight alpha; otherwise the
	// nearest curvilinear object within the selection distance is returned.
	public RufObject getObjectUnderLocAux (float image_x, float image_y, DList object_list) {
		float ul_x=0, ul_y=0, lr_x=0, lr_y=0;
		// A curve hit only records best_object while the scan continues downward, whereas a bitmap
		// hit returns at once. A bitmap lying below a nearby curve can therefore be returned
		// instead of that curve.
		float best_dist = (float)10000000.0;
		RufObject best_object = null;

		float f_selectionDistance = m_display_panel.getSelectionDistance ();

		if (object_list == null) return null;
		// Reverses a clone, so the caller's list keeps its order and the last-drawn object, the
		// topmost, is tested first.
		DList object_list_reverse = (DList) object_list.clone ();
		object_list_reverse.reverse ();
		Enumeration iterator = object_list_reverse.elements ();
		while (iterator.hasMoreElements ()) {
			IBoundingBox object = (IBoundingBox) iterator.nextElement ();
			if (object instanceof BitmapObject) {
			   BitmapObject bo = (BitmapObject) object;
			   // Anchored bitmaps (not self-selectable) are skipped, so clicks pass through them
			   // to what lies beneath.
			   if (! bo.m_self_selectable_p) continue;
			   Bitmap bitmap = bo.getBitmap ();
			   ul_x = bitmap.getHighlightBoundingBoxUpperLeftX ();
			   ul_y = bitmap.getHighlightBoundingBoxUpperLeftY ();
			   // Subtracting 1 makes the lower-right corner inclusive. A 10-pixel-wide highlight
			   // starting at x 0 accepts 0..9, which keeps the alpha lookup below inside the
			   // image.
			   lr_x = bitmap.getHighlightBoundingBoxLowerRightX () - 1;
			   lr_y = bitmap.getHighlightBoundingBoxLowerRightY () - 1;
			   if (Geometry.rectContainsPoint (ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
				  Image jigl_image = bitmap.getJiglHighlightImage ();
				  // The point is shifted into the highlight image's own coordinates. A transparent
				  // pixel inside the box does not count as a hit.
				  if (((AlphaColorImage2)jigl_image).getAlpha ((int)(image_x - ul_x), (int)(image_y - ul_y)) != 0) {
					 return bo;
				  }
			   }
			}
			else if (object instanceof ICurvilinearObject) {
			   float dist =((PPDRoot)object).distanceTo (image_x,image_y);
			   // The selection distance is in window pixels, so it is divided by zoom: at zoom 2,
			   // a 10-pixel distance allows 5 image units.
			   if ((dist < (f_selectionDistance)/m_display_panel.getZoom ()) && (dist < best_dist)) {
				  best_dist = dist;
				  best_object = (RufObject) object;
			   }
			}
		}
		return best_object;
	}


	// Returns the first handle of any rectangle in rsdr_list whose box contains the point
	public IBoundingBox getRSDRHandleUnderLoc (float image_x, float image_y, DList rsdr_list) {
	   float ul_x=0, ul_y=0, lr_x=0, lr_y=0;
	   // Half-size of each handle's hit box: 4.5 window pixels turned into image units. At zoom
	   // 0.5, a handle accepts points within 9 image units of its centre on both axes.
	   float box_hsize = (float) 4.5;
	   box_hsize = box_hsize / m_display_panel.getZoom ();
	   if (rsdr_list == null) return null;
	   Enumeration iterator = rsdr_list.elements ();
	   while (iterator.hasMoreElements ()) {
		   RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator.nextElement ();
		   Enumeration iterator2 = rsdr.getHandleList ().elements ();
		   while (iterator2.hasMoreElements ()) {
			  RotateScaleDragRectangle.RSDragRectangleElement rsdre = 
						(RotateScaleDragRectangle.RSDragRectangleElement)iterator2.nextElement ();
			  ul_x = rsdre.getXf ()-box_hsize; ul_y = rsdre.getYf ()-box_hsize; lr_x = rsdre.getXf ()+box_hsize; lr_y = rsdre.getYf ()+box_hsize;
			  if (Geometry.rectContainsPoint (ul_x,ul_y,lr_x,lr_y,image_x,image_y)){
				 return rsdre;
			  }
		   }
		}
		return null;
	}

	/**
	 * The first buffer is named Document1, and automatic names continue from 2, so the first
	 * generated name is Document2.
	 */
	public String m_str_default_initial_buffer_name = "Document1";
	public String m_str_unnamed_buffer_base_name = "Document";
	public int m_i_current_unnamed_base_buffer_number = 2;
	
	/**
	 * All open buffers, mirrored by the Window menu through addNewWindowMenuItem and
	 * removeWindowMenuItem. deleteWindowBuffer never leaves this list empty.
	 */
	public DList m_dl_window_buffer_list;
	public WindowBuffer m_current_window_buffer;

	// use this when autonaming buffers
	public String gensymNewUnnamedBufferName () {
		// Returns the base name followed by the counter, then advances the counter: the first call
		// gives Document2 and the next Document3. Names are not checked against open buffers.
		Integer buffer_number_integer = new Integer (m_i_current_unnamed_base_buffer_number);
		m_i_current_unnamed_base_buffer_number++;
		return new String (m_str_unnamed_buffer_base_name + buffer_number_integer.toString ()); 
	}

	public ActionEvent m_stupid;
	
	/**
	 * Creates the first buffer and shares the new primary list and undo administrator with it, so
	 * edits go straight into that buffer. Its zoom parameters are set to 0, 0, 1. Options are then
	 * restored, and the sensitivity and contrast menu entries are enabled only when automatic
	 * processing is on.
	 */
	public void initialize () {
		m_dl_primary_object_list = new DList();
		m_UndoEditAdmin_myEditManager = new ss02_UndoEditAdmin (m_customizer.m_menuItem_EditUndo,
						m_customizer.m_menuItem_EditRedo);
		m_current_window_buffer = new WindowBuffer (m_str_default_initial_buffer_name, m_dl_primary_object_list,
						  m_UndoEditAdmin_myEditManager, m_interaction_pane.getPMTable ());
		m_current_window_buffer.m_zoom_params [0] = (float) 0;
		m_current_window_buffer.m_zoom_params [1] = (float) 0;
		m_current_window_buffer.m_zoom_params [2] = (float) 1;
		m_dl_window_buffer_list = new DList ();
		m_dl_window_buffer_list.add (m_current_window_buffer);
		restoreOptionsMenuSettings ();
		if (m_b_automaticProcessingOnImageLoad){
			getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
			getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
		} else {
			getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
			getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);}
	}
	
	/**
	 * State of one document, kept while another buffer is shown: objects, zoom parameters, undo
	 * administrator, dirty flag, image size, dots per inch and PM table. swapInWindowBuffer copies
	 * these values into the controller, panel and pane, and
	 * storeCurrentValuesInOutgoingWindowBuffer copies them back. As an inner class it uses the
	 * enclosing controller's customizer and pane.
	 */
	public class WindowBuffer {
	   public String m_str_buffer_name;
	   public DList m_dl_object_list;
	   public float [] m_zoom_params = {0, 0, 1};
	   public ss02_UndoEditAdmin m_undo_manager;
	   public boolean m_b_dirty = false;
	   public boolean m_b_float_image_size = true;
	   public boolean m_b_yoke_height_width = true;
	   public int m_i_dp_image_width;
	   public int m_i_dp_image_height;
	   public float m_f_dots_per_inch;
	   public PMTable m_pm_table;
	  
	   /**
	    * Used when the undo administrator and PM table already exist. The image size comes from
	    * the lower-right corner of the objects' union box, so objects spanning x 10..500 give
	    * width 500. An empty list defaults to 1024 by 768. Dots per inch stays 0 here.
	    */
	   public WindowBuffer (String buffer_name, DList object_list, ss02_UndoEditAdmin undo_manager, PMTable pm_table) {
		  DebugOutput.println ("WindowBuffer constructor 1");
		  m_str_buffer_name = buffer_name;
		  m_dl_object_list = object_list;
		  m_undo_manager = undo_manager;
		  m_b_float_image_size = true;
		  m_b_yoke_height_width = true;
		  if (object_list.size () > 0) {
			 BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
			 m_i_dp_image_width = (int) bbox.getBoundingBoxLowerRightX ();
			 m_i_dp_image_height = (int) bbox.getBoundingBoxLowerRightY ();
		  }
		  else {
			 m_i_dp_image_width = 1024;
			 m_i_dp_image_height = 768;
		  }

		  m_pm_table = pm_table;
	   }

	   /**
	    * Used for newly loaded documents. It creates its own undo administrator bound to the Edit
	    * menu's undo and redo items, takes dots per inch from the screen resolution, and starts an
	    * empty PM table.
	    */
	   public WindowBuffer (String buffer_name, DList object_list) {
		  DebugOutput.println ("WindowBuffer constructor 2");
		  m_str_buffer_name = buffer_name;
		  m_dl_object_list = object_list;
		  m_undo_manager = new ss02_UndoEditAdmin (m_customizer.m_menuItem_EditUndo,m_customizer.m_menuItem_EditRedo);
		  m_b_float_image_size = true;
		  m_b_yoke_height_width = true;
		  m_f_dots_per_inch = Toolkit.getDefaultToolkit().getScreenResolution();
		  if (object_list.size () > 0) {
			 BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
			 m_i_dp_image_width = (int) bbox.getBoundingBoxLowerRightX ();
			 m_i_dp_image_height = (int) bbox.getBoundingBoxLowerRightY ();
			}
		  else {
			 m_i_dp_image_width = 1024;
			 m_i_dp_image_height = 768;
		  }
		 m_pm_table = new PMTable ();
	   }

	   public String getBufferName () {
	 	  return m_str_buffer_name;
	   }
	   public void setBufferName (String str_name) {
		  m_str_buffer_name = str_name;
	   }
	   public boolean isDirty () {
		  return m_b_dirty;
	   }
	   public final void setDirty (boolean b_dirty) {
		  m_b_dirty = b_dirty;
	   }
	   public boolean getFloatImageSize () {
		  return m_b_float_image_size;
	   }
	   public void setFloatImageSize (boolean val) {
		  m_b_float_image_size = val;
	   }
	   public boolean getYokeHeightWidth () {
		  return m_b_yoke_height_width;
	   }
	   public void setYokeHeightWidth (boolean val) {
		  m_b_yoke_height_width = val;
	   }
	   public int getDPImageWidth () {
		  return m_i_dp_image_width;
	   }
	   public void setDPImageWidth (int val) {
		  m_i_dp_image_width = val;
	   }
	   public int getDPImageHeight () {
		  return m_i_dp_image_height;
	   }
	   public void setDPImageHeight (int val) {
		  m_i_dp_image_height = val;
	   }
	   public float getDotsPerInch () {
		  return m_f_dots_per_inch;
	   }
	   public void setDotsPerInch (float val) {
		  m_f_dots_per_inch = val;
	   }
	   public PMTable getPMTable () {
		  return m_pm_table;
	   }
	   public void setPMTable (PMTable val) {
		  m_pm_table = val;
	   }
	   /**
	    * Copies the three values into this buffer's own array, so the caller can reuse its array.
	    * An array shorter than three throws.
	    */
	   public void setZoomParams (float [] zoom_params) {
		  m_zoom_params [0] = zoom_params [0];
		  m_zoom_params [1] = zoom_params [1];
		  m_zoom_params [2] = zoom_params [2];
	   }
	
	   public int querySave (boolean b_revert) {
	   // return:  0 - yes, 1 - no, 2 - cancel
		  int i_confirm = 2;
		  // A clean buffer skips the dialog and returns 2 without saving. Closing the dialog
		  // returns -1, which saves nothing either.
		  if (isDirty ()) {
			 String query_string;
			 if (b_revert) query_string = new String ("Buffer " + m_str_buffer_name
							 + " has been changed.  \n Save it as something else before reverting the buffer?");
			 else query_string = new String ("Buffer " + m_str_buffer_name + " has been changed.  Save it?");
			 i_confirm = JOptionPane.showOptionDialog
							 (m_interaction_pane, query_string, "Safety Check",
								 JOptionPane.YES_NO_CANCEL_OPTION,
								 JOptionPane.QUESTION_MESSAGE, null, null, null);
		  }
		  if (i_confirm == 0) {
			 // temporarily show this buffer's objects so the save writes them
			 DList interaction_pane_current_display_objects = m_interaction_pane.getDisplayObjects ();
			 m_interaction_pane.setDisplayObjects (m_dl_object_list);
			 // Reverting saves through Save As so the changes go to a file the user chooses.
			 // Otherwise the buffer is saved under its own name.
			 if (b_revert) {
				m_interaction_pane.FileSaveAs (null);
			 }
			 else {
				m_interaction_pane.FileSave (m_str_buffer_name, true);
			 }
			 m_interaction_pane.setDisplayObjects (interaction_pane_current_display_objects);
			 setDirty (false);
		  }
		  return i_confirm;
	   }
	}

	public WindowBuffer getCurrentWindowBuffer() {
		return m_current_window_buffer;
	}
	
	/**
	 * A name matches by identity or by equals, so null matches a buffer with a null name. The
	 * current buffer's live values are stored before the found one is shown. An unknown name only
	 * logs.
	 */
	public void swapInWindowBuffer (String target_buffer_name) {
		WindowBuffer selected_window_buffer = null;
		Enumeration iterator = m_dl_window_buffer_list.elements ();
		while (iterator.hasMoreElements ()) {
		  WindowBuffer wb = (WindowBuffer) iterator.nextElement ();
		  if (wb.m_str_buffer_name == target_buffer_name
				  || (target_buffer_name != null && target_buffer_name.equals (wb.m_str_buffer_name))) {
			 selected_window_buffer = wb;
			 break;
		  }
		}
		if (selected_window_buffer == null) {
		  DebugOutput.println ("Problem, cannot find a window buffer named " + target_buffer_name
						  + " in the list of window buffers");
		  return;
		}
		
		storeCurrentValuesInOutgoingWindowBuffer (m_current_window_buffer);
		swapInWindowBuffer (selected_window_buffer);
	}

	/**
	 * Must run before swapInWindowBuffer replaces m_dl_primary_object_list; otherwise the outgoing
	 * buffer would record the incoming buffer's list. It copies the live list, panel image size
	 * and page setup values into the buffer being left.
	 */
	public void storeCurrentValuesInOutgoingWindowBuffer (WindowBuffer outgoing_window_buffer) {
	  // release cached highlight and AWT images of the outgoing bitmaps
	  Enumeration iterator = m_dl_primary_object_list.elements ();
	  while (iterator.hasMoreElements ()) {
		RufConcreteObject rco = (RufConcreteObject) iterator.nextElement ();
		if (rco instanceof BitmapObject) {
		  BitmapObject bo = (BitmapObject) rco;
		  Bitmap bitmap = bo.getBitmap ();
		  bitmap.flushHighlightImageCacheAndAWTImages ();
		}
	  }

	  outgoing_window_buffer.m_dl_object_list = m_dl_primary_object_list;
	  outgoing_window_buffer.m_b_float_image_size = m_display_panel.getFloatImageSize ();
	  outgoing_window_buffer.m_b_yoke_height_width = m_interaction_pane.getPageSetupParams().getYokeHeightWidth ();
	  outgoing_window_buffer.m_f_dots_per_inch = m_interaction_pane.getPageSetupParams().getDotsPerInch ();
	  outgoing_window_buffer.m_i_dp_image_width = m_display_panel.getImageWidth ();
	  outgoing_window_buffer.m_i_dp_image_height = m_display_panel.getImageHeight ();
	}


/**
 * Makes the incoming buffer current. It drops the pending processing target, the selection, the
 * provisional group and uncommitted split operations, then adopts the buffer's list and undo
 * administrator. Undo, redo and Select Anchored menu state follow the buffer, and name, zoom,
 * display objects, dirty flag, image size and PM table go to the pane and panel. It does not store
 * the outgoing buffer's values; callers do that first.
 */
public void swapInWindowBuffer(WindowBuffer incoming_window_buffer) {
  WindowBuffer outgoing_window_buffer = m_current_window_buffer;

  if (incoming_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed");
    return;
  }

  // The processing target belongs to the outgoing buffer, so it is forgotten.
  m_bo_to_process = null;

  // clearSelectedObjectsList also switches to idle through setActionMode, which runs the current
  // mode's exit code.
  clearSelectedObjectsList();
  refreshSelectedObjectsViewObjects();

  nullifyAnyProvisionalCompositeSelection();
  // Split operations from the last selection cut are undone, so objects cut in the outgoing buffer
  // are put back together before it goes out of view.
  undoAndClearLatestSplitOperations();

  m_dl_primary_object_list = incoming_window_buffer.m_dl_object_list;
  m_UndoEditAdmin_myEditManager = incoming_window_buffer.m_undo_manager;

  // initialize the state of the edit menu with information from the current buffer

  // set Undo
  if ( m_UndoEditAdmin_myEditManager.m_UM_undoManager.canUndo() ) {
    m_customizer.m_menuItem_EditUndo.setEnabled(true);
  }
  else {m_customizer.m_menuItem_EditUndo.setEnabled(false);}

  if ( m_UndoEditAdmin_myEditManager.m_UM_undoManager.canRedo() ) {
    m_customizer.m_menuItem_EditRedo.setEnabled(true);
  }
  else {m_customizer.m_menuItem_EditRedo.setEnabled(false);}

  // Select Anchored is offered only when the incoming buffer holds anchored objects.
  m_customizer.m_menuItem_EditSelectAnchored.setEnabled(
		     anyAnchoredObjectsHere(m_dl_primary_object_list));

  m_customizer.setSelectedWindowMenuItem(incoming_window_buffer.m_str_buffer_name);

  m_current_window_buffer = incoming_window_buffer;
  m_interaction_pane.setFileName(incoming_window_buffer.getBufferName());
  m_interaction_pane.setZoomParams(incoming_window_buffer.m_zoom_params);

  // An index of -1 clears the zoom box selection, so no preset is shown as chosen.
  m_customizer.m_box_zoom.setSelectedIndex(-1);

  // The pane gets a clone, so the display list and the primary list are separate lists. Code that
  // adds, removes or reorders objects must update both.
  m_interaction_pane.setDisplayObjects((DList)m_dl_primary_object_list.clone());
  m_interaction_pane.setDirty(m_current_window_buffer.isDirty());

  m_display_panel.setFloatImageSize(incoming_window_buffer.getFloatImageSize());

  m_interaction_pane.getPageSetupParams().setYokeHeightWidth(incoming_window_buffer.getYokeHeightWidth());
  m_interaction_pane.getPageSetupParams().setDotsPerInch(incoming_window_buffer.getDotsPerInch());
  m_display_panel.setImageWidth(incoming_window_buffer.getDPImageWidth());
  m_display_panel.setImageHeight(incoming_window_buffer.getDPImageHeight());
  
  m_interaction_pane.setPMTable(incoming_window_buffer.getPMTable());
  m_interaction_pane.repaintTheDisplayPanelYouTurkey();
}


/**
 * Deletes the buffer with the given name. When none matches, only a log line is written.
 */
public void deleteWindowBuffer(String target_buffer_name) {

  WindowBuffer selected_window_buffer = null;

  for (Enumeration iterator=m_dl_window_buffer_list.elements();
       iterator.hasMoreElements(); ) {
    WindowBuffer wb = (WindowBuffer)iterator.nextElement();
    if (wb.m_str_buffer_name == target_buffer_name) {
      selected_window_buffer = wb;
      break;
    }
  }

  if (selected_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed in delete");
    return;
  }

  deleteWindowBuffer(selected_window_buffer);

}

/**
 * Also removes the buffer's Window menu item, and forgets the remembered unprocessed image if its
 * object belongs to this buffer. Deleting the current buffer makes the last remaining buffer
 * current; when none remains, a fresh empty unnamed buffer is created so one always exists.
 * Example: deleting Document1 when it is the only buffer creates and shows Document2.
 */
public void deleteWindowBuffer(WindowBuffer selected_window_buffer) {

  if (selected_window_buffer == null) {
    DebugOutput.println("Problem, a null selected_window_buffer was passed in delete");
    return;
  }

  // if the last unprocessed image belongs to an object in the buffer
  // to be removed, forget about that image

  if (m_bo_associated_with_last_unprocessed_image != null) {
    if (selected_window_buffer.m_dl_object_list.
	contains(m_bo_associated_with_last_unprocessed_image)) {
      DebugOutput.println("nulling out m_aci2_last_unprocessed_image");
      m_bo_associated_with_last_unprocessed_image = null;
      m_aci2_last_unprocessed_image = null;
    }
  }

  m_customizer.removeWindowMenuItem(
		       selected_window_buffer.m_str_buffer_name);

  m_dl_window_buffer_list.remove( selected_window_buffer);

  // Deleting a buffer that is not on screen needs no swap.
  if ( m_current_window_buffer == selected_window_buffer) {
    if ( m_dl_window_buffer_list.size() == 0) {
      String name = gensymNewUnnamedBufferName();
      m_current_window_buffer =
	new WindowBuffer(name,new DList(), 
			 new ss02_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
						m_customizer.m_menuItem_EditRedo),
			 new PMTable());
      m_dl_window_buffer_list = new DList();
      m_dl_window_buffer_list.add(m_current_window_buffer);
      m_customizer.addNewWindowMenuItem(name);
    }
    else {
      // The most recently added buffer becomes current.
      m_current_window_buffer = (WindowBuffer)(m_dl_window_buffer_list.at(m_dl_window_buffer_list.size()-1));
    }
    m_dl_primary_object_list = m_current_window_buffer.m_dl_object_list;
    // The deleted buffer's state is discarded, so no store of outgoing values is made before the
    // swap.
    swapInWindowBuffer(m_current_window_buffer);
  }

}

public int querySaveAllWindowBuffers() {
  // Asks about each dirty buffer in list order. Cancel stops at once and returns CANCEL_OPTION.
  // Otherwise the method returns 0 after all buffers, even when some were answered No.
  int this_query_save_return_val = 0;
  for (Enumeration iterator=m_dl_window_buffer_list.elements();
       iterator.hasMoreElements(); ) {
    WindowBuffer window_buffer = (WindowBuffer)iterator.nextElement();
    if ( window_buffer.isDirty()) {
      this_query_save_return_val = window_buffer.querySave(false);
    }
    if (this_query_save_return_val == JOptionPane.CANCEL_OPTION) {return JOptionPane.CANCEL_OPTION;}
  }
  return 0;
}


  /**
   * Opens loaded items as a new buffer in one of three ways. Several objects, or one non-Bitmap,
   * are cloned into the buffer and the zoom is fitted to them. An empty list gives an empty
   * buffer. A single Bitmap is processed and wrapped in a BitmapObject. Each way adds the buffer
   * and its Window menu item, stores the current buffer's values and swaps the new buffer in.
   */
  @Override
  public void acceptDisplayItems(String buffer_name, DList display_items) {

    BitmapObject bo = null;

    // A lone Bitmap is treated as a raw image to process; any other non-empty list is treated as
    // ready-made objects.
    if (display_items.size() > 1 || (display_items.size() == 1 && !(display_items.at(0) instanceof Bitmap))) {

      // display_items is a set of RufConcreteObjects

      DList new_primary_object_list = (DList)display_items.clone();
      // The zoom is fitted here, before the new buffer copies the pane's zoom parameters below.
      m_interaction_pane.setZoomToFit(new_primary_object_list);
      m_customizer.m_box_zoom.setSelectedIndex(-1);

      for (Enumeration iterator=display_items.elements(); iterator.hasMoreElements(); ) {
	Object object = iterator.nextElement();
	// Items that are not RufConcreteObjects are only logged and are still loaded.
	if ( !(object instanceof RufConcreteObject)) {
	  DebugOutput.println("puzzled in acceptDisplayItems, loading " + 
			      display_items.size() + " items but this one is not a RufConcreteObject");
	}
      }

      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      new_window_buffer.setZoomParams(m_interaction_pane.getZoomParams());
      
      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);

      return;
    } else if (display_items.size() == 0) {
      
      DList new_primary_object_list = new DList();
      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      
      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);
      
      return;
    // a single Bitmap...
    } else if (display_items.size() == 1 && display_items.at(0) instanceof Bitmap) {
      Bitmap bitmap = (Bitmap) display_items.at(0);
      // Binary images are rebuilt as an AlphaColorImage2 bitmap at 0,0. The unprocessed copy kept
      // below is made only for AlphaColorImage2 images.
      if (bitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
	// recondition a binary image as an AlphaColorImage2
	if ( !(bitmap.getJiglImage() instanceof BinaryImage)) {
	  DebugOutput.println("ss02_Controller expected a jigl.image.BinaryImage but instead found " +
			      bitmap.getJiglImage().toString());
	} else {
	  DebugOutput.print("replacing binary bitmap " + bitmap.toString());
	  BinaryImage jigl_binary_image = (BinaryImage)(bitmap.getJiglImage());
	  AlphaColorImage2 aci2 =
	    AlphaColorImage2.createAlphaColorImage2FromBinaryBytes(jigl_binary_image.getData1d(false), bitmap.getWidth(), bitmap.getHeight(), false);
	  bitmap = new Bitmap(aci2,0.0F,0.0F);
	  DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
	}

      }

      // Without automatic processing, the background is conditioned to white and left
      // unthresholded. With it, the bitmap is marked for processing.
      if ( !m_b_automaticProcessingOnImageLoad) {
	DebugOutput.println("bitmap.setBackgroundThresholdType(NO_PROCESSING) for " + bitmap.toString());
	bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
	bitmap.conditionPhotographicWhite();
      } else if (m_b_automaticProcessingOnImageLoad) {
	bitmap.setBackgroundThresholdType(APPLY_PROCESSING);
	DebugOutput.println("STANDARD processing for " + bitmap.toString());
	m_current_window_buffer.setDirty(true);
      } else {
	bitmap.setBackgroundThresholdType(APPLY_PROCESSING);
	DebugOutput.println("unknown processing for " + bitmap.toString() + " setting to STANDARD processing");
      }

      // Remembers the name of the buffer the image was loaded into.
      m_str_last_loaded_window_buffer_name = buffer_name;
        
      Image jigl_image = bitmap.getJiglImage();
      if (jigl_image instanceof AlphaColorImage2) {
        // keep an unprocessed copy so that processing can be reapplied later
        m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
      } else {
        m_aci2_last_unprocessed_image = null;
      }

      // Background transparency is computed at raised priority with progress display on. The
      // finally restores the thread priority even if this throws.
      int i_currentPriority = Util.maxOutThisThreadPriority();

      try {
	Bitmap.setShowBitmapProcessingProgress(true);
	bitmap.makeBackgroundTransparent();
	Bitmap.setShowBitmapProcessingProgress(false);
      } finally {
	Util.setThisThreadPriority(i_currentPriority);
      }

      // wrap the bitmap in a new BitmapObject
      bo = new BitmapObject(bitmap);
      // A loaded image starts anchored (not self-selectable), so clicks fall through it until
      // Select Anchored or Select All.
      bo.setSelfSelectable(false);
      bo.addSelectable(RufObject.m_null_ruf_object); 
      bo.addSelectable(bo);
      // This object's original pixels are the ones held in m_aci2_last_unprocessed_image, which
      // lets applyFGBGImageProcessing reprocess it later.
      m_bo_associated_with_last_unprocessed_image = bo;

      DList new_primary_object_list = new DList(); 
      new_primary_object_list.add(bo);
      WindowBuffer new_window_buffer = 
	new WindowBuffer(buffer_name,new_primary_object_list);
      // Zoom parameters are computed to frame the single bitmap rather than copied from the pane.
      new_window_buffer.setZoomParams(m_interaction_pane.returnZoomParamsToFrameObjects(new_primary_object_list));
      
      float[] zp = new_window_buffer.m_zoom_params;
      DebugOutput.println("acceptDisplayItems setZoomParams: (" + zp[0] + ", " + zp[1] + ", " + zp[2] + ")");

      m_dl_window_buffer_list.add(new_window_buffer);
      m_customizer.addNewWindowMenuItem(buffer_name);
      
      // hand off current buffer state to new buffer
      storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
      swapInWindowBuffer(new_window_buffer);

      // Structuring and masking work on m_dl_selected_objects_list, so the new bitmap is placed
      // there for the call and the selection is cleared afterwards. Structuring wins when both
      // options are on.
      if ( m_b_structureOnLoad) {
	m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
	structureSelectedObjects();
	clearSelectedObjectsList();
      }
      else {
	if ( m_b_maskOnLoad) {
	  m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
	  breakSelectedBitmapObjectsIntoConnectedComponents();
	  clearSelectedObjectsList();
	}
      }
      return;
    }
    else {
      DebugOutput.println(" Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
      return;

    }
  }

/**
 * Pixels of the most recently loaded or pasted image, saved before background processing. Only one
 * such image is kept across all buffers, tied to m_bo_associated_with_last_unprocessed_image.
 */
public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
public String m_str_last_loaded_window_buffer_name = null; 

  public BitmapObject m_bo_associated_with_last_unprocessed_image; 
  /**
   * Target chosen by checkStatusForEditMenuProcessingEnablement and consumed, then reset to null,
   * by applyFGBGImageProcessing.
   */
  public BitmapObject m_bo_to_process;

  /**
   * Processing kinds passed to applySpecifiedImageProcessing, and results of
   * checkStatusForEditMenuProcessingEnablement. REAPPLY_PROCESSING_OK shares the value 1 with
   * APPLY_PROCESSING; a check result of 0 means no processing applies.
   */
  public static final int NO_PROCESSING = 0;
  public static final int APPLY_PROCESSING = 1;
  public static final int REAPPLY_PROCESSING_OK = 1;
  public static final int APPLY_PROCESSING_OK = 2; 

/**
 * Bitmap object chosen by initiateKeystoneUnwarp for performKeystoneCorrection. It is static, so
 * all controllers share it.
 */
public static BitmapObject m_bo_to_unwarp;

 /**
  * Output rectangle of the last keystone correction, in image coordinates.
  */
 public BoundingBox m_clip_bbox;


/**
 * Reprocesses m_bo_to_process from unprocessed pixels and swaps the result in. The remembered
 * object can always be reprocessed. Any other object qualifies only while still unprocessed, and
 * its current image then becomes the remembered original. A target must have been chosen by
 * checkStatusForEditMenuProcessingEnablement; it is cleared at the end, so a second call without a
 * new check does nothing.
 */
public void applyFGBGImageProcessing(
			int processing_type,
			boolean b_create_apply_image_processing_op) {

  boolean b_ok_to_process = false;

  if (m_bo_to_process == null) {
    DebugOutput.println("applyFGBGImageProcessing m_bo_to_process is null");
    return;
  }

  // match to a bo that has state and supports further processing

  if (m_bo_to_process == m_bo_associated_with_last_unprocessed_image) {
    b_ok_to_process = true; // aci2 taken from memory of last processing
  } else {
    // An object that was processed and whose original pixels are not remembered cannot be
    // reprocessed, so the call is refused.
    if (m_bo_to_process.getBitmap().getImageProcessingType() != Bitmap.NO_PROCESSING) {
      DebugOutput.println(
       "Unable to apply image processing because bo " +
	m_bo_to_process.toString() +
	" is not the last bo whose image was processed " +
	m_bo_associated_with_last_unprocessed_image.toString());
      return;
    }
    // update last unprocessed
    m_bo_associated_with_last_unprocessed_image = m_bo_to_process;
    Image jigl_image = m_bo_to_process.getBitmap().getJiglImage();
    if (jigl_image instanceof AlphaColorImage2) {
      // The object's current image becomes the remembered original from now on.
      m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image;
      b_ok_to_process = true; 
    } else {
      m_aci2_last_unprocessed_image = null;
      return;
    }
  }

  Bitmap prior_bitmap = m_bo_to_process.getBitmap();

  // Processing receives a new AlphaColorImage2 built from the remembered image, placed at the old
  // bitmap's position.
  AlphaColorImage2 aci2_copy =
    new AlphaColorImage2(m_aci2_last_unprocessed_image);
  Bitmap processed_bitmap =
   applySpecifiedImageProcessing(processing_type,
				 aci2_copy,
				 prior_bitmap.getX(),
				 prior_bitmap.getY());

  m_current_window_buffer.setDirty(true);

  // replace bitmap
  m_bo_to_process.setBitmap(processed_bitmap);
  // Callers pass false when this application should not be recorded as an undo operation.
  if ( b_create_apply_image_processing_op) {
    ApplyImageProcessingOperation apply_image_processing_op = 
	       new ApplyImageProcessingOperation(processing_type,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(apply_image_processing_op);
  }

  m_bo_to_process = null;

}


  /**
   * Builds a new Bitmap at x,y and prepares its background. NO_PROCESSING whitens the background
   * without thresholding; any other kind uses standard thresholding. Transparency is then computed
   * at raised priority, and the activity indicator is hidden even on failure.
   */
  public Bitmap applySpecifiedImageProcessing(
					int processing_type,
					AlphaColorImage2 aci2,
					float x, float y) {

    // used by applyFGBGImageProcessing

      Bitmap new_bitmap;
      
      try {
        Viewer.showActivityIndicator();
        Viewer.showActivity("Image Processing");

      new_bitmap =
	new Bitmap(aci2,x,y);
      if (processing_type == NO_PROCESSING) {
        new_bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
        new_bitmap.conditionPhotographicWhite();

      }  else if (processing_type == APPLY_PROCESSING) {
	new_bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
      } else {
        new_bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
      }

	int i_currentPriority =
	  Util.maxOutThisThreadPriority();

	try {
	  Bitmap.setShowBitmapProcessingProgress(true);
	  new_bitmap.makeBackgroundTransparent(); 
	  Bitmap.setShowBitmapProcessingProgress(false);
	} finally {
	  Util.setThisThreadPriority(i_currentPriority);
	}

      } finally {
	Viewer.hideActivityIndicator();
      }

    return new_bitmap;
  }

/**
 * Decides whether Edit-menu image processing applies and records the target in m_bo_to_process.
 * The candidate is the single selected object or, with nothing selected, the only primary object,
 * and it must be a BitmapObject. An unprocessed one gives APPLY_PROCESSING_OK (2). A processed one
 * that is still the remembered object gives REAPPLY_PROCESSING_OK (1). Anything else gives 0 and
 * no target.
 */
public int checkStatusForEditMenuProcessingEnablement() {
  m_bo_to_process = null;
  BitmapObject bo_of_interest; // bo which contains the item of interest as a bitmap
  RufConcreteObject rco;
  if (m_dl_selected_objects_list.size() == 1) {
    rco = (RufConcreteObject)(m_dl_selected_objects_list.at(0));
    if ( !(rco instanceof BitmapObject)) {
      return 0;
    } else {
      bo_of_interest = (BitmapObject)rco;
    }
  } else if (m_dl_selected_objects_list.size() > 1) {
    return 0;
  } else {
    if (m_dl_primary_object_list.size() != 1) {
      return 0;
    }
    rco = (RufConcreteObject)(m_dl_primary_object_list.at(0));
    if ( !(rco instanceof BitmapObject)) {
      return 0;
    } else {
      bo_of_interest = (BitmapObject)rco;
    }    
  }
  
  // have a single bo_of_interest
  if (bo_of_interest.getBitmap().getImageProcessingType() == Bitmap.NO_PROCESSING) {
    m_bo_to_process = bo_of_interest;
    return APPLY_PROCESSING_OK;
  } else {
    if (bo_of_interest == m_bo_associated_with_last_unprocessed_image) {
      m_bo_to_process = bo_of_interest;
      return REAPPLY_PROCESSING_OK;
    }
  }
  return 0;
}

public void initiateKeystoneUnwarp() {

  // use the only object if it is a bitmap object,
  // otherwise the only selected object if it is one

  m_bo_to_unwarp = null; 

  // The only primary object is tried first. The selection is consulted only when the buffer does
  // not hold exactly one object, so a lone non-bitmap object ends the search.
  if (m_dl_primary_object_list.size() == 1) {

    RufConcreteObject rco = (RufConcreteObject) m_dl_primary_object_list.at(0);

    if ( rco instanceof BitmapObject) {
      m_bo_to_unwarp = (BitmapObject)(rco);
    }

  } else if (m_dl_selected_objects_list.size() == 1) {

    RufConcreteObject rco = (RufConcreteObject) m_dl_selected_objects_list.at(0);

    if ( rco instanceof BitmapObject) {
      m_bo_to_unwarp = (BitmapObject)(rco);
    }

  }

  if (m_bo_to_unwarp == null) {
    JOptionPane.showMessageDialog(m_interaction_pane, "Not a single object specified to keystone unwarp");
    return;
  }

  initiateEditKeystonePolygon();
}

    //---------------------------------------------+
    //                                             |
    //  The pink polygon used to select region for |
    //  keystone correction                        |
    //                                             |
    //---------------------------------------------+
    
    
    public int m_i_window_drag_min_x;
    /**
     * Window-pixel extent of the current drag, widened by each drag update. Keystone editing sets
     * it from the viewport size.
     */
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;
    
    /**
     * Starts keystone editing with a pink polygon at window pixel 50,50, sized to the viewport
     * less 100 pixels each way and converted to image units. Example: an 800 by 600 viewport at
     * zoom 2 gives corners at image 25,25 and 375,275. Corner order is upper-left, lower-left,
     * lower-right, upper-right. The abandon and perform buttons are added and the mode switches to
     * keystone editing.
     */
    public void initiateEditKeystonePolygon()
    {
        // Start the polygon as a rectangle inset within the visible viewport
        
        Rectangle viewport_rectangle = m_interaction_pane.m_scroll_Display.getViewport().getViewRect();
        
        int window_in_ul_x = 50; 
        int window_in_ul_y = 50;
        int window_in_width = (int) viewport_rectangle.getWidth() - 100;
        int window_in_height = (int) viewport_rectangle.getHeight() - 100;
        
        m_i_window_drag_min_x = window_in_ul_x;
        m_i_window_drag_min_y = window_in_ul_y;
        // The drag bounds keep a 40-pixel margin on the right and bottom.
        m_i_window_drag_max_x = (int) viewport_rectangle.getWidth() - 40;
        m_i_window_drag_max_y = (int) viewport_rectangle.getHeight() - 40;
        
        float image_in_ul_x = (float) window_in_ul_x / m_display_panel.getZoom(); 
        float image_in_ul_y = (float) window_in_ul_y / m_display_panel.getZoom();
        float image_in_lr_x = image_in_ul_x + (float) window_in_width / m_display_panel.getZoom();
        float image_in_lr_y = image_in_ul_y + (float) window_in_height / m_display_panel.getZoom();
        Path polyline = new Path(image_in_ul_x, image_in_ul_y);
        polyline.extend(image_in_ul_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_ul_y);
        
        m_drag_polygon = new Polygon(polyline);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon, 0L, s.pink);
        m_interaction_pane.addDisplayObject(m_drag_polygon); 
        
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_abandonKeystoneCorrection); 
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_performKeystoneCorrection); 
        m_interaction_pane.getToolbar().revalidate(); 
        
        setActionMode(sm_i_EDIT_KEYSTONE_POLYGON_MODE); 
    }
    
    /**
     * Maps the edited quadrilateral onto an upright rectangle of the same area and warps the
     * bitmap into it. Corners are renamed so that p1 is upper-left, p2 upper-right, p3 lower-left
     * and p4 lower-right. The vanishing points of the two pairs of opposite edges choose a
     * reference corner. The ratio of two derived lengths, lh and lv, sets the rectangle's aspect
     * ratio.
     */
    public void performKeystoneCorrection()
    {
        DebugOutput.println("performing keystone correction on " + m_drag_polygon.toString()); 
        float kx1,ky1, kx2,ky2, kx3,ky3, kx4, ky4;
        float c = 0.0f, f = 0.0f, h_sign = 1.0f, g_sign = 1.0f ; 
        Point center = new Point();
        Point origin = new Point();
        Point vanish_h = new Point();
        Point vanish_v = new Point();
        Point p1, p2, p3, p4, pt, pb, pl, pr, mh, mv;
        
        p1 = m_drag_polygon.getIthPoint(0); 
        p2 = m_drag_polygon.getIthPoint(3); 
        p3 = m_drag_polygon.getIthPoint(1); 
        p4 = m_drag_polygon.getIthPoint(2); 
   
        // The diagonals p1-p4 and p2-p3 must cross, which fails for self-crossing or non-convex
        // corner placements. The crossing point written here is overwritten below.
        if(Geometry.twoLineSegmentIntersectionPoint(p1, p4, p2, p3, center) != Geometry.DO_INTERSECT)
        {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return; 
        }
        
        float xt, yt, xl, yl, xb, yb, xr, yr;
        
        // Edge midpoints: top (p1,p2), left (p1,p3), bottom (p3,p4) and right (p2,p4).
        xt = (p1.getXf() + p2.getXf())/2.0f;
        yt = (p1.getYf() + p2.getYf())/2.0f;
        xl = (p1.getXf() + p3.getXf())/2.0f;
        yl = (p1.getYf() + p3.getYf())/2.0f;
        xb = (p3.getXf() + p4.getXf())/2.0f;
        yb = (p3.getYf() + p4.getYf())/2.0f;
        xr = (p2.getXf() + p4.getXf())/2.0f;
        yr = (p2.getYf() + p4.getYf())/2.0f;
        
        pt = new Point(xt, yt);
        pl = new Point(xl, yl);
        pr = new Point(xr, yr);
        pb = new Point(xb, yb);
        
        // From here on, the centre is where the lines joining opposite edge midpoints cross, not
        // where the diagonals cross.
        if(Geometry.twoLineSegmentIntersectionPoint(pt, pb, pl, pr, center) != Geometry.DO_INTERSECT)
        {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return; 
        }
        
        // Corners are taken relative to that centre, so the distances below are measured from it.
        kx1 = p1.getXf() - center.getXf(); 
        ky1 = p1.getYf() - center.getYf();
        kx2 = p2.getXf() - center.getXf();
        ky2 = p2.getYf() - center.getYf();
        kx3 = p3.getXf() - center.getXf();
        ky3 = p3.getYf() - center.getYf();
        kx4 = p4.getXf() - center.getXf();
        ky4 = p4.getYf() - center.getYf();
        
        // Direction angles of the top and bottom edges; their intersection is the horizontal
        // vanishing point. When the lines do not intersect, a far point is used at x 100000 on
        // p1's row.
        float theta1 = Fmath.atan2((ky2 - ky1),(kx1 - kx2));
        float theta2 = Fmath.atan2((ky4 - ky3),(kx3 - kx4));
        
        if(!Geometry.twoLineIntersectionPoint(kx1, ky1, theta1, kx3, ky3, theta2, vanish_h))
        {
            vanish_h.setX((float) 1e5);
            vanish_h.setY(ky1);
        }
        
        // The same is done for the left and right edges, giving the vertical vanishing point, or a
        // far point at y 100000 in p1's column.
        theta1 = Fmath.atan2((ky3 - ky1),(kx1 - kx3));
        theta2 = Fmath.atan2((ky4 - ky2),(kx2 - kx4));
        
        if(!Geometry.twoLineIntersectionPoint(kx1, ky1, theta1, kx2, ky2, theta2, vanish_v))
        {
            vanish_v.setX(kx1);
            vanish_v.setY((float) 1e5);
        }
        
        
        mh = null;
        mv = null;
        
        // Which side of the centre each vanishing point lies on selects the reference corner
        // (origin) and its horizontal and vertical neighbours mh and mv. Example: both at
        // non-negative coordinates choose p1, with p2 and p3 as neighbours. A zero coordinate
        // matches the first case whose test it passes.
        if(vanish_h.getXf() <= 0.0f && vanish_v.getYf() <= 0.0f)
        {
            c = kx4;
            f = ky4; 
            origin.setX(kx4);
            origin.setY(ky4);
            mh = new Point(kx3, ky3);
            mv = new Point(kx2, ky2);
        }
        else if(vanish_h.getXf() <= 0.0f && vanish_v.getYf() >= 0.0f)
        {
            c = kx2;
            f = ky2; 
            origin.setX(kx2);
            origin.setY(ky2);
            mh = new Point(kx1, ky1);
            mv = new Point(kx4, ky4);
        }
        else if(vanish_h.getXf() >= 0.0f && vanish_v.getYf() <= 0.0f)
        {
            c = kx3;
            f = ky3; 
            origin.setX(kx3);
            origin.setY(ky3);
            mh = new Point(kx4, ky4);
            mv = new Point(kx1, ky1);
        }
        else if(vanish_h.getXf() >= 0.0f && vanish_v.getYf() >= 0.0f)
        {
            c = kx1;
            f = ky1; 
            origin.setX(kx1);
            origin.setY(ky1);
            mh = new Point(kx2, ky2);
            mv = new Point(kx3, ky3);
        }
        
        if( mh == null || mv == null)
        {
            DebugOutput.println(" mh or mv are null");
        }
        
        Bitmap bitmap_to_unwarp = m_bo_to_unwarp.getBitmap(); 
        
        
        // ff and dd are both the bitmap's larger dimension. lh and lv use the formula of testl,
        // with m the neighbour distance, v the vanishing distance, and d = f = ff.
        float ff = Fmath.max(bitmap_to_unwarp.getWidth(), bitmap_to_unwarp.getHeight());
        float dd = ff; 
        
        float vh_dist = Geometry.twoPointDistance(origin, vanish_h); 
        float vv_dist = Geometry.twoPointDistance(origin, vanish_v);
        
        float mh_dist = Geometry.twoPointDistance(origin, mh); 
        float mv_dist = Geometry.twoPointDistance(origin, mv); 
        
        // Example: with ff = dd = 1000, vh_dist = 1000 and mh_dist = 100, theta_h = atan2(1000,
        // 1000) ≈ 0.785 and sin = cos ≈ 0.707. Then lh = -(100·2000)/(70.7 - 707.1) ≈ 314.
        float theta_h = Fmath.atan2(ff,vh_dist); 
        float lh = -1.0f*(mh_dist*(dd + ff))/(mh_dist*Fmath.sin(theta_h) - ff*Fmath.cos(theta_h)); 
        
        float theta_v = Fmath.atan2(ff,vv_dist); 
        float lv = -1.0f*(mv_dist*(dd + ff))/(mv_dist*Fmath.sin(theta_v) - ff*Fmath.cos(theta_v)); 
        
        DebugOutput.println(  "vh_dist: " + vh_dist +  " theta_h: " + theta_h + " mh_dist: " + mh_dist
                          + " lh: " + lh);
        DebugOutput.println(  "vv_dist: " + vv_dist +  " theta_v: " + theta_v + " mv_dist: " + mv_dist 
                          + " lv: " + lv);
        
        // The rectangle keeps the polygon's absolute area and is centred on the midpoint crossing,
        // with width = sqrt(area·ratio) and height = area/width. Example: area 40000 with ratio 1
        // gives 200 by 200; ratio 4 gives 400 by 100.
        float aspect_ratio =  lh/lv;
        float[] area_perimeter = m_drag_polygon.closedPathAreaAndPerimeter();
        float area = Fmath.abs(area_perimeter[0]);
        float width = Fmath.sqrt(area * aspect_ratio);
        float height = area / width;
        float ul_x = center.getXf() - width/2.0f; 
        float ul_y = center.getYf() - height/2.0f; 
         
        // Target corners in the same order as p1..p4: upper-left, upper-right, lower-left,
        // lower-right.
        float rx1 = ul_x; 
        float ry1 = ul_y; 
        float rx2 = ul_x + width;
        float ry2 = ul_y;
        float rx3 = ul_x;
        float ry3 = ul_y + height;
        float rx4 = ul_x + width;
        float ry4 =  ul_y + height;
        
        DebugOutput.println("aspect_ratio: " + aspect_ratio + " area: " + area
                           + "width: " + width + " height: " + height
                           + " center: (" + center.getXf() + ", " + center.getYf() + ")"); 
        
        // construct m_clip_bbox so that it can be used to modify the image
        
        m_clip_bbox = new BoundingBox(rx1, ry1, rx4, ry4); 
        
        
        // The transform is fitted to absolute positions, so the centre-relative values are
        // replaced by the raw polygon corners.
        kx1 = p1.getXf(); 
        ky1 = p1.getYf(); 
        kx2 = p2.getXf();
        ky2 = p2.getYf(); 
        kx3 = p3.getXf(); 
        ky3 = p3.getYf();
        kx4 = p4.getXf(); 
        ky4 = p4.getYf(); 
        
        
        FourPointTransform fpt = 
            FourPointTransform.figureFPTParamsForKeystoneCorners(kx1,ky1,kx2,ky2,kx3,ky3,kx4,ky4,
                rx1, ry1, rx2, ry2, rx3, ry3, rx4, ry4); 
        
        DebugOutput.println("clip_bbox:");
        m_clip_bbox.describe();

        if(m_bo_to_unwarp == null)
        {
            return;
        }
    
        bitmap_to_unwarp = m_bo_to_unwarp.getBitmap(); 
             
        
         // The new BitmapObject wraps the same bitmap that is warped below, and it is
         // self-selectable, unlike a freshly loaded image. The operation receives both the old and
         // the new object, the transform and the clip box.
         BitmapObject new_bo = new BitmapObject(bitmap_to_unwarp);
        
         new_bo.setSelfSelectable(true); 
    
         new_bo.addSelectable(RufObject.m_null_ruf_object);
         new_bo.addSelectable(new_bo);
        
         KeystoneOperation keystone_op = new KeystoneOperation(m_bo_to_unwarp, new_bo, fpt, m_clip_bbox, this);
         m_UndoEditAdmin_myEditManager.addEditableOperation(keystone_op);  
         m_current_window_buffer.setDirty(true);
         
         try {
             Viewer.showActivityIndicator();
             Viewer.showActivity("Keystone Correction");
                 
             int i_currentPriority = Util.maxOutThisThreadPriority();
             try {
                 // The bitmap's cached original is warped into m_clip_bbox at raised priority.
                 bitmap_to_unwarp.fourPointTransformCurrentImageReplaceCachedOriginal(fpt, m_clip_bbox);
             } finally {
                 Util.setThisThreadPriority(i_currentPriority);
             }
         
         }
         finally {
             Viewer.hideActivityIndicator();
         }
     
        // replace m_bo_to_unwarp with new_bo in data structures
        
         removePrimaryObject(m_bo_to_unwarp);
         m_interaction_pane.removeDisplayObject(m_bo_to_unwarp);
         m_dl_primary_object_list.add(new_bo);
         m_interaction_pane.addDisplayObject(new_bo); 
         m_bo_to_unwarp = null;
         
         m_interaction_pane.repaintTheDisplayPanelYouTurkey(); 
    }
    
    public DList getPrimaryObjects()
    {
        return m_dl_primary_object_list; 
    }
    
    /**
     * Each object is added unless already present, so duplicates are skipped. The display list is
     * not touched.
     */
    public void addPrimaryObjects(DList rco_list)
    {
        Enumeration iterator = rco_list.elements();
        while(iterator.hasMoreElements())
        {
            addPrimaryObject((RufConcreteObject) iterator.nextElement());
        }
    }
    
    public void addPrimaryObject(RufConcreteObject po)
    {
        // New objects go at the end of the list, which is the top of the drawing order.
        if(!m_dl_primary_object_list.contains(po))
        {
            m_dl_primary_object_list.add(po);
        }
    }
    
    public void removePrimaryObjects(DList rco_list)
    {
        Enumeration iterator = rco_list.elements();
        while(iterator.hasMoreElements())
        {
            removePrimaryObject((RufConcreteObject) iterator.nextElement());
        }
    }
    
    public void removePrimaryObject(RufConcreteObject po)
    {
        // Removes from the primary list only; callers remove the object from the display list
        // themselves.
        m_dl_primary_object_list.remove(po); 
    }
   /**
    * The objects that the last cycle-add step actually put into the selection, so the next step
    * can take exactly those out again. m_dl_removed_selections does the same for cycle-remove.
    */
   public DList m_dl_added_selections;
   public DList m_dl_removed_selections;  
    
   public DList getSelectedObjects()
   {
       return m_dl_selected_objects_list; 
   }
    
   /**
    * Adopts the given list itself, not a copy, and tells the pane whether anything is selected.
    * Markers are not refreshed here.
    */
   public void setSelectedObjects(DList list)
   {
       m_dl_selected_objects_list = list;
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
   /**
    * Adds each object not already selected, then updates the pane's selection flag.
    */
   public void addSelectedObjects(DList list)
   {
       Enumeration iterator = list.elements();
       while(iterator.hasMoreElements())
       {
           Object obj = iterator.nextElement();
           if(!m_dl_selected_objects_list.contains(obj))
           {
               m_dl_selected_objects_list.add(obj);
           }
       }
       
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
   /**
    * Each object flips membership: absent ones are added and present ones removed. An object
    * listed twice flips twice and ends where it started.
    */
   public void toggleSelectedObjects(DList list)
   {
       Enumeration iterator = list.elements();
       while(iterator.hasMoreElements())
       {
           Object obj = iterator.nextElement();
           if(!m_dl_selected_objects_list.contains(obj))
           {
               m_dl_selected_objects_list.add(obj);
           }
           else
               m_dl_selected_objects_list.remove(obj);
       }
       
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
     /**
      * Unlike the list variants, the single-object add and remove do not update the pane's
      * selection flag.
      */
     public void addSelectedObject(RufConcreteObject rco)
    {
        if(!m_dl_selected_objects_list.contains(rco))
        {
            m_dl_selected_objects_list.add(rco);
        }
    }
    
    public void removeSelectedObject(RufConcreteObject rco)
    {
        m_dl_selected_objects_list.remove(rco); 
    }
    
    public void removeSelectedObjects(DList list)
    {
        Enumeration iterator = list.elements();
        while(iterator.hasMoreElements())
        {
            Object obj = iterator.nextElement();
            m_dl_selected_objects_list.remove(obj);
        }
        
        if(m_dl_selected_objects_list.size() > 0)
            m_interaction_pane.selectionsExist(true); 
        else
            m_interaction_pane.selectionsExist(false);
    }
    
    /**
     * Makes every primary object selectable, which un-anchors loaded images, and selects a clone
     * of the primary list. With two or more objects a provisional group is prepared. Select
     * Anchored is disabled because nothing is anchored afterwards. An empty buffer returns to
     * idle.
     */
    public void selectAll()
    {
        Enumeration iterator = m_dl_primary_object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            rco.setSelfSelectable(true);
        }
        
    
        
        m_dl_selected_objects_list = (DList) m_dl_primary_object_list.clone();
        refreshSelectedObjectsViewObjects(); 
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        if(m_dl_selected_objects_list.size() > 0)
        {
            m_interaction_pane.selectionsExist(true);
            if(m_dl_selected_objects_list.size() > 1)
                createProvisionalCompositeObjectForSelection();
            setActionMode(sm_i_SOMETHING_SELECTED_MODE); 
        }
        else
        {
            m_interaction_pane.selectionsExist(false);
            setActionMode(sm_i_NOTHING_MODE);
        }
    }
    
    public void anchorObjects(DList object_list)
    {
        // Pending split operations are forgotten because they would no longer match the objects
        // after this change.
        clearLatestSplitOperations();
        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            rco.setSelfSelectable(false);
        }
        // The whole selection is dropped, not only the anchored objects. The menu item for
        // selecting anchored objects is enabled when anything was anchored.
        m_dl_selected_objects_list = new DList(); 
        
        if(object_list.size() > 0)
        {
            m_customizer.m_menuItem_EditSelectAnchored.setEnabled(true);
        }
        
        this.refreshSelectedObjectsViewObjects();
    }
    
    /**
     * True when at least one object is not self-selectable; an empty list gives false.
     */
    public boolean anyAnchoredObjectsHere(DList object_list)
    {
        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if(!rco.m_self_selectable_p)
                return true;
        }
        return false;
    }
    
    /**
     * Selects every anchored object and makes it selectable again. With shift held, these are
     * added to the current selection rather than replacing it. Since nothing stays anchored, the
     * menu item is disabled at the end.
     */
    public void selectAnchoredObjects()
    {
        if(!getShiftKeyDown())  
            m_dl_selected_objects_list = new DList(); 
        Enumeration iterator = m_dl_primary_object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if(!rco.m_self_selectable_p)
            {
                rco.setSelfSelectable(true);
                m_dl_selected_objects_list.add(rco);
            }
        }
        
        if(m_dl_selected_objects_list.size() > 0)
        {
            m_interaction_pane.selectionsExist(true);
            setActionMode(sm_i_SOMETHING_SELECTED_MODE); 
        }
        else
        {
            m_interaction_pane.selectionsExist(false);
            setActionMode(sm_i_NOTHING_MODE);
        }
        
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        refreshSelectedObjectsViewObjects();
    }
    
    /**
     * Resets each object's selection-cycle index, empties the selection, removes the encircling
     * indicators and returns to idle through setActionMode, which runs the current mode's exit
     * code. Markers are not refreshed; callers follow with refreshSelectedObjectsViewObjects.
     */
    public void clearSelectedObjectsList()
    {
        RufObject.resetROsCurrentSelectionIndices(m_dl_selected_objects_list); 
        m_dl_selected_objects_list = new DList();
        clearCeris();
        m_interaction_pane.selectionsExist(false);
        setActionMode(sm_i_NOTHING_MODE);
    }
    
    /**
     * Replaces the selection with the object's next selection option. Each call advances the
     * object's cycle index, so repeated clicks step through its options.
     */
    public void cycleSelection(RufConcreteObject object)
    {  
        m_dl_selected_objects_list = new DList(); 
        DList sel_list = object.getNextSelectionOption();
        addSelectedObjects(sel_list);
    }
    
    /**
     * Restarts the object's options from the first and adds that option to the selection. It
     * records in m_dl_added_selections only the objects that were not already selected, so the
     * next cycle step can remove just those.
     */
    public void initiateCycleAddToSelection(RufConcreteObject object)
    {
        object.resetCurrentSelectionIndex();
        DList sel_list = object.getNextSelectionOption(); 
        m_dl_added_selections = new DList();
        Enumeration iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(!m_dl_selected_objects_list.contains(rco))
            {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }
    
    /**
     * Takes back the previous step's additions, then adds the next option and records its new
     * members. Example: with selection {A}, option 1 = {B} adds B. Option 2 = {A,B,C} first
     * removes B, then adds B and C, recording {B,C} because A was already selected.
     */
    public void cycleAddToSelection(RufConcreteObject object)
    {
        Enumeration iterator = m_dl_added_selections.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            m_dl_selected_objects_list.remove(rco); 
        }
        DList sel_list = object.getNextSelectionOption();        
        m_dl_added_selections = new DList();
        iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(!m_dl_selected_objects_list.contains(rco))
            {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }
    
    /**
     * Mirror of initiateCycleAddToSelection: removes the object's first option and records only
     * the objects that were actually selected.
     */
    public void initiateCycleRemoveFromSelection(RufConcreteObject object)
    {
        object.resetCurrentSelectionIndex();
        DList sel_list = object.getNextSelectionOption(); 
        m_dl_removed_selections = new DList();
        Enumeration iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(m_dl_selected_objects_list.contains(rco))
            {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
    }

            
    /**
     * Puts back what the previous step removed, then removes the next option's objects and records
     * only those that were selected.
     */
    public void cycleRemoveFromSelection(RufConcreteObject object) {
        DebugOutput.println("cycleRemoveFromSelection");
        DebugOutput.println("m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
        Enumeration iterator = m_dl_removed_selections.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            addSelectedObject(rco);
        }
        DList sel_list = object.getNextSelectionOption();
        DebugOutput.println("sel_list: ");
        s.printRawList(sel_list);
        m_dl_removed_selections = new DList();
        iterator = sel_list.elements(); 
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (m_dl_selected_objects_list.contains(rco)) { 
                m_dl_removed_selections.add(rco);
            }             
            m_dl_selected_objects_list.remove(rco);                 
        }
        DebugOutput.println("finally m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
    }

    /**
     * translate the selected objects by the given amount.
     * @param delta_x translation in the x direction.
     * @param delta_y translation in the y direction.
     */
    public void translateSelections(int delta_x, int delta_y) {
        if (m_dl_selected_objects_list == null) {
            return;
        }
        // Deltas arrive in window pixels and are divided by zoom: a 20-pixel drag at zoom 2 moves
        // objects 10 image units. The selection, its overlay markers and the encircling indicators
        // all move together so they stay aligned; other object types are only logged.
        float f_zoom = m_display_panel.getZoom();
        float f_delta_x = delta_x / f_zoom;
        float f_delta_y = delta_y / f_zoom;
        Enumeration iterator = m_dl_selected_objects_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof PenStroke) {
                ((PenStroke) aRoot).translate(f_delta_x, f_delta_y, false);
            }
            else if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
        iterator = m_dl_overlay_object_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
        iterator = m_dl_ceri_list.elements();
        while (iterator.hasMoreElements()) {
            PPDRoot aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof IRigidPoseTransform) {
                ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
            }
            else {
                DebugOutput.println("Can't translate " + aRoot);
            }
        }
    }

    /**
     * setter for the selectionsBox.
     * @param selectionsBox A valid bounding box after calcSelectionsBox or null.
     */
    public void setSelectionsBox(BoundingBox selectionsBox) {
        m_selectionsBox = selectionsBox;    
    }

    /**
     * recalculates the selections box.
     * @return a valid BoundingBox or null if nothing is selected.
     */
    public IBoundingBox calcSelectionsBox() {
        // Unions the selected objects and the overlay markers, grows the result by the bitmap
        // highlight radius plus one, then adds the encircling indicators' box without growth.
        // Example: a selection spanning x 10..50 with radius 3 becomes 6..54. The result is null
        // when there is neither a selection nor an overlay.
        BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(
                m_dl_selected_objects_list);
        BoundingBox overlayBox =  BoundingBox.unionObjectsBoundingBoxes(
                m_dl_overlay_object_list);
        BoundingBox encirclingBox = BoundingBox.unionObjectsBoundingBoxes(
                m_dl_ceri_list);
        if (selectedBox != null) {
            if (overlayBox != null) {
                m_selectionsBox = new BoundingBox();
                Geometry.union(m_selectionsBox, selectedBox, overlayBox);
            }
            else {            
                m_selectionsBox = selectedBox;
            }
        }
        else if (overlayBox != null) {
            m_selectionsBox = overlayBox;
        }
        else {
            m_selectionsBox = null;
        }
        if (m_selectionsBox != null) {
            m_selectionsBox.grow(Bitmap.sm_i_highlightRadius + 1);        
        }
        // include the box of the encircling region indicators in the
        // selections box
        if (encirclingBox != null) {
            Geometry.union(m_selectionsBox, m_selectionsBox, encirclingBox);
        }
        return m_selectionsBox;          
    }

    /**
     * getter for the selectionsBox.
     * @return A valid bounding box after calcSelectionsBox or null.
     */
    public BoundingBox getSelectionsBox() {
        return m_selectionsBox;
    }
    
    /**
     * Bitmap object marking a pasted region. Making it self-selectable lets the hit test in
     * getObjectUnderLocAux accept it.
     */
    public static class EncirclingRegionIndicator extends BitmapObject {
        public EncirclingRegionIndicator(Bitmap bitmap) {
            super(bitmap);
            m_self_selectable_p = true;
        }    
    }
    public void clearCeris() {
        // Each indicator is removed from the display before the list is replaced.
        Enumeration iterator = m_dl_ceri_list.elements();
        while (iterator.hasMoreElements()) {
            EncirclingRegionIndicator ceri =
                (EncirclingRegionIndicator) iterator.nextElement();
            m_interaction_pane.removeDisplayObject(ceri);
        }
        m_dl_ceri_list = new DList();
    }

    /**
     * Visual feedback for the selection.
     */
    public DList  m_dl_overlay_object_list = new DList();
    
    /**
     * Return the objects used to make the overlays for the
     * current selection.
     */
    public DList getOverlayObjects() {
        return m_dl_overlay_object_list;
    }
    
    /**
     * Marks a BitmapObject we visually select.
     * @see #refreshSelectedObjectsViewObjects()
     */
    private class BitmapObjectMarker extends SimpleRectangleGraphicObject {
        /** We mark this one. */
        protected BitmapObject m_bitmapObjectWeMark;
        
        /**
         * The unit rectangle at 0,0 is only a placeholder. refreshSelectedObjectsViewObjects uses
         * the marker to know whose view mode to reset.
         */
        protected BitmapObjectMarker(BitmapObject bitmapObjectWeMark) { 
 
            super(0.0F, 0.0F, 1.0F, 1.0F); 
     
            m_bitmapObjectWeMark = bitmapObjectWeMark; 
        } 
    }
                     
 
    /**
     * Marks a PenStroke we visually select.
     * @see #refreshSelectedObjectsViewObjects()
     */
    private class PenStrokeMarker extends SimpleRectangleGraphicObject {
        /** We mark this one. */
        protected PenStroke m_PenStrokeWeMark;
        
        protected PenStrokeMarker(PenStroke PenStrokeWeMark) { 
 
            super(0.0F, 0.0F, 1.0F, 1.0F); 
     
            m_PenStrokeWeMark = PenStrokeWeMark; 
        } 
    }


    /**
     * Change the view perspectives for all the selected elements.
     * The old markers are reset or removed and new marker objects
     * are built for the current selection.
     * @see PenStrokeMarker
     */
    public void refreshSelectedObjectsViewObjects() {
        // First pass: markers reset their object's view mode to 0,0, and every other overlay, such
        // as rotate/scale handles, is removed from the display. Second pass: bitmaps and pen
        // strokes get the selection view-mode value and a marker, while other selected objects are
        // put into the overlay list themselves.
        Enumeration iterator = m_dl_overlay_object_list.elements();
         
        while (iterator.hasMoreElements()) {
            PPDRoot vo = (PPDRoot) iterator.nextElement();
            if (vo instanceof BitmapObjectMarker) {
                m_interaction_pane.setViewPerspectiveMode(
                    ((BitmapObjectMarker) vo).m_bitmapObjectWeMark, 
                    0L, 0L);
            }
            else if (vo instanceof PenStrokeMarker) {
                m_interaction_pane.setViewPerspectiveMode(
                    ((PenStrokeMarker) vo).m_PenStrokeWeMark,
                    0L, 0L);
            } 
            else {
                m_interaction_pane.removeDisplayObject(vo);
            }       
        }
        m_dl_overlay_object_list = new DList();
        iterator = m_dl_selected_objects_list.elements();
        // For each RufConcreteObject make the appropriate marker.
        while (iterator.hasMoreElements()) {
            RufConcreteObject ro = (RufConcreteObject) iterator.nextElement();
            if (ro instanceof BitmapObject) {
                m_interaction_pane.setViewPerspectiveMode(ro,
                    0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new BitmapObjectMarker((BitmapObject) ro));
            }
            else if (ro instanceof PenStroke) {
                m_interaction_pane.setViewPerspectiveMode(ro, 
                    0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new PenStrokeMarker((PenStroke) ro));
            }
            else {
                m_dl_overlay_object_list.add(ro);
            }
        }
        m_interaction_pane.getDisplayPanel().repaint();        
    }
    
    /**
     *  Selected objects are moved to the end of the primary object list
     *  and of the display objects, keeping their relative order.
     */
    public void bringSelectedItemsToFront() { 
        DList disp = m_interaction_pane.getDisplayObjects();
        // Objects are collected by walking the primary list, not the selection, so they keep their
        // stacking order among themselves. Example: selecting C and A in A,B,C,D gives B,D,A,C.
        DList bring_to_front_list = new DList();
        // we'll affect the selected objects, so don't 
        // maintain any old splitCO lists.
        clearLatestSplitOperations();
        // collect the selected objects in primary list order
        Enumeration iterator = m_dl_primary_object_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();        
            if ((m_dl_selected_objects_list.contains( rco))) {
                bring_to_front_list.add(rco);
            }    
        }

        iterator = bring_to_front_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            // relative ordering of primary_object_list maintained
            m_dl_primary_object_list.remove(rco);
            m_dl_primary_object_list.add(rco);       
            // move objects in the selection set in the display objects
            disp.remove(rco);
            disp.add(rco);
        }
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
    
    /**
     *  Selected objects are moved to the start of the primary object list
     *  and of the display objects, keeping their relative order.
     */
    public void sendSelectedItemsToBack() { 
        DList disp = m_interaction_pane.getDisplayObjects();
        DList send_to_back_list = new DList();
        // we'll affect the selected objects, so don't 
        // maintain any old splitCO lists.
        clearLatestSplitOperations();
        // collect the selected objects in primary list order
        Enumeration iterator = m_dl_primary_object_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();        
            if ((m_dl_selected_objects_list.contains( rco))) {
                send_to_back_list.add(rco);
            }    
        }
        // send to back - reverse order of sorting
        send_to_back_list.reverse();

        iterator = send_to_back_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            // relative ordering of primary_object_list maintained
            m_dl_primary_object_list.remove(rco);
            m_dl_primary_object_list.insert(0,rco);       
            // move objects in the selection set in the display objects
            disp.remove(rco);
            disp.insert(0,rco);
        }
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    /**
     * Object under the last mouse press; cleared when the selection is dismissed.
     */
    public RufConcreteObject m_last_pressed_rco = null;
    public void setLastPressedRCO(RufConcreteObject rco){
        m_last_pressed_rco = rco;
    }
    
    public RufConcreteObject getLastPressedRCO(){
        return m_last_pressed_rco;
    }
    
    
    /**
     * Group shown for a multi-object selection. It is not attached to its members' support roles
     * until promoteAnyProvisionalCompositeSelection.
     */
    public CompositeObject m_provisional_composite_object = null;
    public CompositeObject m_existing_composite_object = null;

    /**
     * Creates a provisional composite for the selected objects, or reuses an
     * existing composite that represents exactly these objects.
     */
    public void createProvisionalCompositeObjectForSelection() {
        
        // a composite is only needed for more than one selected object
        if (m_dl_selected_objects_list.size() < 2) {
            DebugOutput.println("zero or one object, no need to deal with provisional composites");
            m_provisional_composite_object = null;
        }
        else {
            // look for an existing composite with the same support objects
            m_provisional_composite_object = returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);   
            
            // A new group is built from a clone of the selection, so later selection changes do
            // not alter its members. The lookup just before sorts the selection list in place by
            // id, so the selection is in id order afterwards.
            if (m_provisional_composite_object == null) {
                
                // else create a new CO
                m_provisional_composite_object = new CompositeObject((DList) m_dl_selected_objects_list.clone(), false);         
                m_provisional_composite_object.setSelfSelectable(true);
                    
                DebugOutput.println("created new provisional_composite_object: " + 
                        m_provisional_composite_object.toString());
            }
            else {
                    
                   DebugOutput.println("provisional_composite_object exists already: " + 
                        m_provisional_composite_object.toString());   
            }
        }
    }
    /**
     * makes sure that any earlier provisional composite selection is not affected
     */
    public void nullifyAnyProvisionalCompositeSelection() {

        m_provisional_composite_object = null;
    }
    /**
     * Adds the provisional composite's support role to its support atoms.
     * @return true if the support role was added, false if there is no
     * provisional composite or it is already supported.
     */
    public boolean promoteAnyProvisionalCompositeSelection(){ 
     
        // Uses the first member to test whether the group is attached: if that member already
        // lists the group as directly supported, nothing is done and false is returned. Callers
        // create an AddCOOperation only when true comes back, which happens on the first
        // promotion.
        if (m_provisional_composite_object != null) {
            
            RufConcreteObject rco = (RufConcreteObject)m_provisional_composite_object.getSupportAtoms().at(0);
            // already promoted
            if (rco.getDirectlySupportedRufObjects().contains(m_provisional_composite_object)) {
                return false;
            } 
            else {
                m_provisional_composite_object.addSelfSupportRoleToSupportAtoms(1);
            } 
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * resize the provisional composite's bounding box to fit its current support.
     */
    public void resizeAnyProvisionalCompositeSelection(){
        
        // Fits the group's box to the current positions of its members.
        if (m_provisional_composite_object != null){
            DebugOutput.println("resizing provisional composite selection " + m_provisional_composite_object.toString());
            m_provisional_composite_object.resizeBBoxForCurrentSupport();   
        }else{
            DebugOutput.println("no  provisional composite selection to resize ");  
        }

    }
    
    /**
     * deletes the CO support role from each of the support objects of a composite.
     */
    public void unGroupCompositeObject(CompositeObject co){
        // A null group only logs. Otherwise each member loses its support role for this group.
        if (co == null){
            DebugOutput.println("Unexpected null CompositeObject co in unGroupCompositeObject");
            return;
        }
        co.eliminateSelfSupportRoleFromSupportAtoms();         
    }

    /**
     * Ungroups every composite supported by the given objects.
     * @param rco_list
     */        
    public void removeRCOsGroupMemberships(DList rco_list){
        // Dissolves every group that any of the objects supports, including groups with members
        // outside the list.
        DList co_list = gatherCOsSupportedByRCOs(rco_list);
        Enumeration iterator = co_list.elements();
        while (iterator.hasMoreElements()) {
            CompositeObject co = (CompositeObject) iterator.nextElement(); 
            unGroupCompositeObject(co);
        }
    }        

    /**
     * Looks for a Composite Object representing the same RufObjects.
     * The given list is sorted with ms_ppdid_comparator so that it can be
     * compared with the lexigraphically sorted support objects of a composite.
     * 
     * @param rco_list
     * @return CompositeObject that exists already or null
     */
    public CompositeObject returnExistingCompositeObjectRepresentingObjects(DList rco_list){
        boolean composite_exists_already_p = false;
        
        // Only groups among the first object's selectables are candidates, because any matching
        // group must include that object; it is taken before sorting. Equality with the group's
        // sorted support list then requires exactly the same members. rco_list must be non-empty
        // and is sorted in place.
        RufConcreteObject first_selected_rco = (RufConcreteObject) rco_list.at(0);
                        
        // just need to find one existing co which matches the currently selected rcos
        // sort rcos by ppdid so they match up with CO support atom list ordering
        Sorting.sort(rco_list, PPDRoot.ms_ppdid_comparator);
        
        Enumeration iterator = (first_selected_rco.getSelectables()).elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            if (ro instanceof CompositeObject) { 
                if (rco_list.equals(
                        ((CompositeObject) ro).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects())) {
                    return (CompositeObject) ro;
                }
            }
        }
        return null;
    }
    
    /**
     * used when RCOs are removed, replaced or moved.
     * 
     * Every CO supported by the moved RCOs is replaced by new COs for the
     * remaining and, where they left the CO's bounding box, the moved RCOs.
     * The old COs lose their support roles.
     * 
     * @param moved_rco_list - may be a single element
     * @param removed_p - whether removal or modification operation.
     * @param replacing_p - whether the removed RCOs are being replaced.
     * @return the remove and add CO operations, in reverse order
     */
    public DList restructureCompositeObjectsForMovedRCOs(DList moved_rco_list, 
                                                         boolean removed_p,
                                                         boolean replacing_p){
        DList eliminated_co_list = new DList();
        DList added_co_list = new DList();
        DList operation_list = new DList();
        
        // Each affected group is handled on its own. On removal, the remaining members, if two or
        // more, get a replacement group. On a move where every moved member left the group's box,
        // the moved members and the remaining members each get a new group if they number two or
        // more; otherwise the group is recreated with the same members. Example: when A and B are
        // dragged out of group {A,B,C,D}, groups {A,B} and {C,D} replace it.
        DList co_list = gatherCOsSupportedByRCOs(moved_rco_list);
        
        DebugOutput.println("restructureCompositeObjectsForMovedRCOs   co_list: ");
    
        s.printRawList(co_list);
        s.utility_list = co_list;
        Enumeration iterator = co_list.elements(); 
        while (iterator.hasMoreElements()) {
            
            boolean eliminate_co_p = true;
            CompositeObject co = (CompositeObject) iterator.nextElement();
            // the moved RCOs which actually support this composite
            DList moved_support_rcos = 
                Util.setIntersection(moved_rco_list, co.getSupportAtoms());
           
            DebugOutput.println("!!RCOs outside BBOx of CO " + co.toString() + " : "
                    + " removed_p flag: " + removed_p);
            s.printRawList(co.returnRCOsOutsideBBox(moved_support_rcos));  
      
            if (removed_p) {
                DList remaining_supporting_rcos = 
                    Util.setDifference(co.getSupportAtoms(),  moved_rco_list);
                
                if (remaining_supporting_rcos.size() > 1) { 
                    // if the remaining supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == co) {    
                           
                        // A replacement is made only when no group with exactly these members
                        // exists, or the only match is the group being replaced. The lookup also
                        // sorts remaining_supporting_rcos in place.
                        CompositeObject replacement_co = new CompositeObject(remaining_supporting_rcos, false);
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                           
                        added_co_list.add(replacement_co);
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + remaining_supporting_rcos.size() + " remaining RCOs");
                    } //composite doesn't exist already 
                } // remainder are more than one RCO
                if (replacing_p && remaining_supporting_rcos.size() == 0) {
                    // all supports are being replaced: keep the CO
                    eliminate_co_p = false;
                }
            } else { // moving

               // all moved objects outside bbox of co
               if (co.returnRCOsOutsideBBox(moved_support_rcos).size() == 
                    moved_support_rcos.size()) {
                    
                if (moved_support_rcos.size() > 1) { // if are more than one RCO
                    // if the moved supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(moved_support_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(moved_support_rcos) == co) {
                            
                        CompositeObject replacement_co = new CompositeObject(moved_support_rcos, false);
        
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                            
                        added_co_list.add(replacement_co);      
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + moved_support_rcos.size() + " moved RCOs");
                    } // new composite doesn't exist already 
                } // more than one move RCO
                        
                DList remaining_supporting_rcos = 
                    Util.setDifference(co.getSupportAtoms(),  moved_rco_list);
                
                if (remaining_supporting_rcos.size() > 1) { 
                    // if the remaining supports comprise a composite 
                    // that exists then we needn't worry about adding it
                    if (returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == null
                            || returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos) == co) {
                                
                        CompositeObject replacement_co = new CompositeObject(remaining_supporting_rcos, false);
    
                        replacement_co.setSelfSelectable(true);
                        // link the replacement co to the supports of the affected co
                        replacement_co.replaceOtherWithSelfInSupportingROs(co);
                                
                        added_co_list.add(replacement_co);      
                        DebugOutput.println(" new CO: " + replacement_co.toString() + " for " + remaining_supporting_rcos.size() + " remaining RCOs");
                    } // composite doesn't exist already 
                } // remainder are more than one RCO
                            
               } else {                
                   // some moved objects are still inside the CO's bbox:
                   // replace the CO by a new one with the same support
                   CompositeObject replacement_co = new CompositeObject(co.getSupportAtoms(), false);
                                
                    replacement_co.setSelfSelectable(true);
                     
                   DebugOutput.println(" new CO: " + replacement_co.toString() + " replacing " + co.toString() + " support size: " + co.getSupportAtoms().size());
                   
                   replacement_co.replaceOtherWithSelfInSupportingROs(co);
                   
                   added_co_list.add(replacement_co);
                }
             
            } // if this a removal operation

            
            // Old groups lose their support roles now, while the operations built below only
            // record the change.
            if (eliminate_co_p) {
                // eliminate old co's support roles in PPD
                co.eliminateSelfSupportRoleFromSupportAtoms(); 
                eliminated_co_list.add(co); 
            }               
      
        } // while iterate over co_list
 
        DebugOutput.println(" eliminated " + eliminated_co_list.size() + 
                " COs  and added " + added_co_list.size() + " COs");
               

        iterator = eliminated_co_list.elements(); 
        while (iterator.hasMoreElements()) {
            CompositeObject eliminated_co = (CompositeObject) iterator.nextElement();
            AbstractOperation operation = new RemoveCOOperation(eliminated_co, this);
        
             operation_list.add(operation);   
            
        }
         
        iterator = added_co_list.elements(); 
        while (iterator.hasMoreElements()) {
            CompositeObject replacement_co = (CompositeObject) iterator.nextElement();
            AbstractOperation operation = new AddCOOperation(replacement_co, this);
        
             operation_list.add(operation);   
            
        } 
        // Removals were listed before additions. After reversing, the list holds the additions
        // first, in reverse order, followed by the removals in reverse order.
        operation_list.reverse();

        return operation_list;
 
    }
    /**
     * Gathers the COs supported by the given RCOs.
     * 
     * @param rco_list - support objects for some set of COs
     * @return list of the COs currently supported by the rco_list objects
     */
    public DList gatherCOsSupportedByRCOs(DList rco_list){
        // Follows each object's support-role relations to the objects they support, collecting
        // each group once. Every supported object is cast to CompositeObject.
        DList co_list = new DList();
        Enumeration iterator = rco_list.elements(); 
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            OrderedSet cosr_roles = 
                rco.getRelationsOfType("RufObjectSupportRole");
        
            if (cosr_roles != null) { 
                Enumeration iterator2 = cosr_roles.elements();
            
                while (iterator2.hasMoreElements()) {
                    RufObjectSupportRole cosr = 
                        (RufObjectSupportRole) iterator2.nextElement();
                    CompositeObject co = (CompositeObject) cosr.getSupportedObject();
                
                    if (!co_list.contains(co)){
                        co_list.add(co);
                    }
                }
            }
        }
        return co_list;

    }

   
   ///////////////////////////////////////////////
   
   //collects the composite objects supported by the given rco, without duplicates
   public DList gatherCOsSupportedByRCO(RufConcreteObject rco) {
      // Single-object form of gatherCOsSupportedByRCOs; an object without support roles gives an
      // empty list.
      DList co_list = new DList();
      OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
      if (cosr_roles != null) {
         Enumeration iterator2 = cosr_roles.elements(); 
         while (iterator2.hasMoreElements()) {
           RufObjectSupportRole cosr = (RufObjectSupportRole)iterator2.nextElement();
           CompositeObject co = (CompositeObject)cosr.getSupportedObject();
           if (!co_list.contains(co)) co_list.add(co);
         }
         return co_list;
      } else {
         return co_list;
      }
   }

   ////////////////////////////
   //undo operations support for SplitObjectOperations
   public DList m_split_objects_op_list = new DList();
   
   /**
    * Split operations from the most recent selection cut. They are kept until an edit claims them
    * (cutItems folds them into its remove operation) or discards them.
    * undoAndClearLatestSplitOperations puts the cut objects back together.
    */
   public void setLatestSplitOperations(DList split_objects_op_list) {
      m_split_objects_op_list = split_objects_op_list;
   }
   
   public void addToLatestSplitOperations(DList split_objects_op_list) {
       // Appends to the current pending list instead of replacing it.
       Util.nappend(m_split_objects_op_list,split_objects_op_list);
   }
   
   public DList getLatestSplitOperations() {
      return m_split_objects_op_list;
   }
   
   public void clearLatestSplitOperations() {
      m_split_objects_op_list = new DList();   
   }
   
   public void undoAndClearLatestSplitOperations() {
      // Each operation's undoop runs in the recorded order, then the list is emptied.
      Enumeration iterator = m_split_objects_op_list.elements();
      
      while (iterator.hasMoreElements()) {
         
         SplitObjectOperation split_op = (SplitObjectOperation)iterator.nextElement();
         split_op.undoop();
         
      }
      m_split_objects_op_list = new DList();   
   }
   /**
    * Quadrant of the drag's current point relative to its start, set by adjustDragRectangle. 1:
    * right and up. 2: left and up. 3: left and down. 4: right and down. Image y grows downward.
    */
   public int m_i_drag_rectangle_quadrant;
   
   // drag start point and drag extent, in image coordinates
   public float m_f_image_drag_start_x;
   public float m_f_image_drag_start_y;
   
   /**
    * Extremes reached during the drag. returnTrueIfPathSectionFalseIfRectangleSelection measures
    * against the corner they form in the drag's quadrant.
    */
   public float m_f_image_drag_min_x;
   public float m_f_image_drag_min_y;
   public float m_f_image_drag_max_x;
   public float m_f_image_drag_max_y;
   
   /**
    * Vertices of m_drag_polygon chosen for dragging by selectPolygonPointsToEdit: the vertex
    * nearest the press plus the run of closely spaced vertices around it, m_polygon_edit_npoints
    * in all.
    */
   public Point m_polygon_vertex_current_being_edited;
   public Point m_polygon_edit_focal_point;
   public Point[] m_polygon_edit_point_array;
   public int m_polygon_edit_npoints;
   
   public static final float m_f_drag_back_frac = .75f;

    
    // the latest list of objects split off by a cut in selectCutAux
    public static DList     m_split_off_rcos = null;

   /**
    * The live drag rectangles, one per selected object or one for the group, and their state at
    * the start of the current drag. Both lists are handed to the undo operation when a drag is
    * committed.
    */
   public DList m_dl_previous_rotate_scale_drag_rectangle_list;
   public DList m_dl_rotate_scale_drag_rectangle_list;
   /**
    * Handle being dragged; its role selects the branch in updateRotateScaleDragRectangles.
    */
   public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;
      
   public SimpleRectangleGraphicObject getDragRectangle() { return m_drag_rectangle; }
   public void setDragRectangle(SimpleRectangleGraphicObject aRectangle) {
      m_drag_rectangle = aRectangle;
   }
   
   public Path getDragPath() { return m_drag_path; }
   public void setDragPath(Path aPath) {
      m_drag_path = aPath;
   }

   public Path getDragPolyline() {return m_drag_polyline; }
   public void setDragPolyline(Path aPath) {
      m_drag_polyline = aPath;
   }
   
   public Path getDragPolygon() {return m_drag_polygon; }
   
   /**
    * Starts a drag at a window point with a zero-size rectangle, a one-point path in image
    * coordinates, and window and image extents reset to that point. Draw mode shows only the path,
    * in the pen colour. Otherwise the selection option decides whether the rectangle, the path or
    * both are shown in light grey.
    */
   public void initiateDrag(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      
      m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y,0,0);
         // zero-size

      m_drag_path = new Path(image_x,image_y);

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
      if (m_i_action_mode == sm_i_MOUSE_DRAW_MODE) {
         long color_as_mode =
            ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
         // getRGB packs alpha into the top byte, and masking with 0xFFFFFF keeps only red, green
         // and blue. For example, opaque red 0xFFFF0000 becomes 0xFF0000.
         color_as_mode = (color_as_mode & 0xFFFFFF);
         m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                             color_as_mode);
         m_interaction_pane.addDisplayObject(m_drag_path);
      } else
         if (m_drag_selection_option == sm_i_DRAG_RECTANGLE_PATH) {
            DebugOutput.println("viewing drag rectangle and drag path");
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                            s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_rectangle, false);
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                            s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_path);
         } else if (m_drag_selection_option == sm_i_DRAG_RECTANGLE_ONLY) {
             m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                             s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_rectangle, true);
         } else if (m_drag_selection_option == sm_i_DRAG_PATH_ONLY) {
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                             s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_path);
         }
   }

   /**
    * Starts a polygon selection. The first click is both the path's start and, through
    * addEndpointToDragSelectionPolyline, a second point at the same place, so the polyline begins
    * with two points there.
    */
   public void initiateDragSelectionPolyline(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      m_drag_polyline = new Path(image_x,image_y);

      m_f_image_drag_start_x = image_x;
      m_f_image_drag_start_y = image_y;
      m_f_image_drag_min_x = image_x;
      m_f_image_drag_min_y = image_y;
      m_f_image_drag_max_x = image_x;
      m_f_image_drag_max_y = image_y;
      addEndpointToDragSelectionPolyline(window_x, window_y);
      m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline, 0L,
                                                      s.red);
      m_interaction_pane.addDisplayObject(m_drag_polyline);
   }

   /**
    * Turns a drag rectangle into an editable four-vertex polygon in the order upper-left,
    * lower-left, lower-right, upper-right, shown in red.
    */
   public void initiateDragSelectionPolygon
      (SimpleRectangleGraphicObject drag_rectangle) {
      Path polyline = new Path(drag_rectangle.getUL_X(),
                               drag_rectangle.getUL_Y());
      polyline.add(new Point(drag_rectangle.getUL_X(),
                             drag_rectangle.getUL_Y() +
                             drag_rectangle.getHeight()));
      polyline.add(new Point(drag_rectangle.getUL_X() +
                             drag_rectangle.getWidth(),
                             drag_rectangle.getUL_Y() +
                             drag_rectangle.getHeight()));
      polyline.add(new Point(drag_rectangle.getUL_X() +
                             drag_rectangle.getWidth(),
                             drag_rectangle.getUL_Y()));
      m_drag_polygon = new Polygon(polyline);
      m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon, 0L,
                                                      s.red);
      m_interaction_pane.addDisplayObject(m_drag_polygon);
   }


   //_________________________________

   // Path POINT-APPEND section
    
   public void addEndpointToDragSelectionPolyline(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;

      // Adds a fixed vertex at the click and widens the window extent to include it.
      m_drag_polyline.add(new Point(image_x,image_y));
      m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
      m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
      m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
      m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
   
   }

   // Path SHAPE-ADJUSTMENT or ZOOM/EXECUTION section
   
  @Override
  public float getZoom() {
		return m_display_panel.getZoom();
	}


   
   /**
    * Like initiateDrag, but only the rectangle is created and shown, in red, with no path.
    */
   public void initiateDragForZoom(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      
      m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y,0,0);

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
         m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                             s.red);
            m_interaction_pane.addDisplayObject(m_drag_rectangle);
   }
   
   
   public void executeZoom() {      
         
         // Converts the image-space rectangle back to window pixels and removes it from the
         // display. The zoom happens only when the rectangle is more than 3 pixels each way, and
         // the new zoom is stored in the current buffer. Example: a 20 by 10 image rectangle at
         // zoom 0.25 is 5 by 2 pixels and is ignored.
         int window_ul_x = (int)(m_drag_rectangle.getUL_X() *
                                 m_display_panel.getZoom());
         int window_ul_y =(int)(m_drag_rectangle.getUL_Y() *
                                m_display_panel.getZoom());
         int window_width = (int)(m_drag_rectangle.getWidth() *
                                 m_display_panel.getZoom());
         int window_height = (int)(m_drag_rectangle.getHeight() *
                                   m_display_panel.getZoom());
      

         m_interaction_pane.removeDisplayObject(m_drag_rectangle,
                                                false);
         Rectangle rectangle = new Rectangle(window_ul_x,
                                             window_ul_y,
                                             window_width,
                                             window_height);
         // ignore rectangles too small to zoom into
         if (rectangle.height > 3 && rectangle.width >3) {
            m_interaction_pane.setZoom(rectangle);
            m_current_window_buffer.setZoomParams
               (m_interaction_pane.getZoomParams());
			
			m_customizer.m_box_zoom.setSelectedIndex(-1);
			DebugOutput.println(" selected index is " + m_customizer.m_box_zoom.getSelectedIndex()); 
         }
      
   }
  
   /**
    * Reshapes the rubber band so it spans from the start point to the current point in any
    * direction. Absolute width and height are set, then the quadrant fixes the upper-left corner.
    * Example: start 100,100 and current 60,130 gives quadrant 3, width 40, height 30 and
    * upper-left 60,100.
    */
   public void adjustDragRectangle(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y =  window_y / f_zoom;

      // quadrant of the current point relative to the drag start point
      if (image_x < m_f_image_drag_start_x) {
         if (image_y < m_f_image_drag_start_y) {
            m_i_drag_rectangle_quadrant = 2;
         } else {
            m_i_drag_rectangle_quadrant = 3;
         }
      } else {
         if (image_y < m_f_image_drag_start_y) {
            m_i_drag_rectangle_quadrant = 1;
         } else {
            m_i_drag_rectangle_quadrant = 4;
         }
      }
      float width = Fmath.max(0, image_x - m_f_image_drag_start_x);
      float height = Fmath.max(0, image_y - m_f_image_drag_start_y);
      if (width == 0 || height == 0) {
    	  width = 0;
    	  height = 0;
      }
      
      m_drag_rectangle.setSize(width, height);

      m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x)?
                               window_x : m_i_window_drag_min_x;
      m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y)?
                               window_y : m_i_window_drag_min_y;
      m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x)?
                               window_x : m_i_window_drag_max_x;
      m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y)?
                               window_y : m_i_window_drag_max_y;
                               
      m_f_image_drag_min_x = (image_x < m_f_image_drag_min_x)?
                               image_x : m_f_image_drag_min_x;
      m_f_image_drag_min_y = (image_y < m_f_image_drag_min_y)?
                               image_y : m_f_image_drag_min_y;
      m_f_image_drag_max_x = (image_x > m_f_image_drag_max_x)?
                               image_x : m_f_image_drag_max_x;
      m_f_image_drag_max_y = (image_y > m_f_image_drag_max_y)?
                               image_y : m_f_image_drag_max_y;
      
         m_drag_rectangle.setWidth(Math.abs(image_x -
                                            m_f_image_drag_start_x));
         m_drag_rectangle.setHeight(Math.abs(image_y -
                                             m_f_image_drag_start_y));
      switch (m_i_drag_rectangle_quadrant) {
      case 1:
         m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
         m_drag_rectangle.setUL_Y(m_f_image_drag_start_y -
                                 m_drag_rectangle.getHeight());
         break;
      case 2:
         m_drag_rectangle.setUL_X(image_x);
         m_drag_rectangle.setUL_Y(image_y);

         break;
      case 3:
         m_drag_rectangle.setUL_X(m_f_image_drag_start_x -
                                  m_drag_rectangle.getWidth());
         m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
         break;
      case 4:
         m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
         m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
         break;
      }
   }
   /**
    * Variant that grows only to the right and down. A current point left of, above, level with or
    * in line with the start gives a zero-size rectangle. Example: start 100,100 and current
    * 150,100 gives 0 by 0 because the height is 0.
    */
   public void adjustDragRectangleULToLR(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y =  window_y / f_zoom;

      float width = Fmath.max(0, image_x - m_f_image_drag_start_x);
      float height = Fmath.max(0, image_y - m_f_image_drag_start_y);
      if (width == 0 || height == 0) {
    	  width = 0;
    	  height = 0;
      }
      
      m_drag_rectangle.setSize(width, height);

      m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
      m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
      m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
      m_i_window_drag_max_y = Fmath.max(window_y,  m_i_window_drag_max_y);
                               
      m_f_image_drag_min_x = Fmath.min(image_x, m_f_image_drag_min_x);
      m_f_image_drag_min_y = Fmath.min(image_y, m_f_image_drag_min_y);
      m_f_image_drag_max_x = Fmath.max(image_x, m_f_image_drag_max_x);
      m_f_image_drag_max_y = Fmath.max(image_y, m_f_image_drag_max_y);
      
   }

   public void extendDragPath(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      // Adds the point to the freehand path and widens the window extent.
      m_drag_path.extend(image_x, image_y);
      m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x)?
                               window_x : m_i_window_drag_min_x;
      m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y)?
                               window_y : m_i_window_drag_min_y;
      m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x )?
                               window_x : m_i_window_drag_max_x;
      m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y)?
                               window_y : m_i_window_drag_max_y;

   }
   
   public void extendDragSelectionPolyline(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      m_drag_polyline.extend(image_x, image_y);

      m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
      m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
      m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
      m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
   
   }
   
   /**
    * Moves the polyline's head point to the mouse without adding a vertex, changing that point
    * object in place to give the rubber-band segment.
    */
   public void showPolylineDragSelectionToMouseLoc(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      Point endpoint = m_drag_polyline.getHeadPoint();

      m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
      m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
      m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
      m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
      // move the head point of the polyline to the mouse location
      endpoint.setX(image_x);
      endpoint.setY(image_y);
   }

   /**
    * Finds the vertex nearest the press by squared distance, so no square root is needed. It then
    * walks backward and forward from it while consecutive vertices lie within 4 image units of
    * each other, and copies that run into m_polygon_edit_point_array. Example: vertices 2 units
    * apart around the nearest one, followed by a 10-unit gap, give just that tight cluster. A
    * plain four-corner polygon with distant corners gives only the nearest corner.
    */
   public void selectPolygonPointsToEdit(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
      
      // first find a focal point consisting of the closest polygon vertex,
      // then encompass the adjacent points that lie close to their neighbours
      int nearest_point_index = 0;
      int this_index = -1;
      int start_index = 0;
      int end_index = 0;
      
      Point nearest_point = null;
      float best_dist = (float)(1e7);
      IPointSeqIterator ipsi = m_drag_polygon.elements();
         while (ipsi.hasMoreElements()) {
            Point this_point = (Point) ipsi.nextElement();
            ++this_index;
            float this_dist =
               Geometry.twoPointDistanceSquared(image_x,
                                                image_y, 
                                                this_point.getXf(),
                                                this_point.getYf());
            if (this_dist < best_dist) {
               best_dist = this_dist;
               nearest_point_index = this_index;
               nearest_point = this_point;
            }
         }
         m_polygon_edit_focal_point = nearest_point;

         // A second pass moves a fresh iterator up to the nearest vertex, so the run can be walked
         // in both directions from there.
         ipsi = m_drag_polygon.elements(); // reset
         this_index = 0;
         while (ipsi.hasMoreElements() && this_index < nearest_point_index) {
            Point this_point = (Point) ipsi.nextElement();
            ++this_index;
         }
         {
            Point this_point = (Point) ipsi.nextElement();
            IPointSeqIterator ipsi2 =
               (IPointSeqIterator) ipsi.clone();
            // now search outward from the nearest_point_index in both
            // directions while consecutive points stay within this distance
            final float typical_point_turn_off_distance_threshold = 4f;

            if (nearest_point == null) {
               DebugOutput.println("safety!!  nearest_point = null ");
               m_polygon_edit_npoints = 0;
               return;
            } else {
               start_index = nearest_point_index;
               this_point = nearest_point;
               ipsi.nextElementBackwards();
               ipsi.nextElementBackwards();
               while (ipsi.hasMoreElementsBackwards()) {
                  Point last_point = this_point;
                  this_point = (Point) ipsi.nextElementBackwards();
                  if (Geometry.twoPointDistance(this_point,last_point) >
                      typical_point_turn_off_distance_threshold)
                     break;
                  --start_index;
               }
         
               end_index = nearest_point_index;
               this_point = nearest_point;
               while (ipsi2.hasMoreElements()) {
                  Point last_point = this_point;
                  this_point = (Point) ipsi2.nextElement();
                  if (Geometry.twoPointDistance(this_point,last_point) >
                      typical_point_turn_off_distance_threshold)
                     break;
                  ++end_index;
               }
               // first figure out number of points to allocate in stuffing array,
               // then run through again and stuff

               
               m_polygon_edit_npoints = end_index - start_index + 1;
               // The count is end - start + 1: start 3 and end 6 give 4 vertices.
               m_polygon_edit_point_array =
                  new Point[m_polygon_edit_npoints];

               // A third pass skips to start_index and copies the run in order.
               ipsi = m_drag_polygon.elements(); // reset
               this_index = 0; // reset
               while (ipsi.hasMoreElements() && this_index < start_index) {
                  this_point = (Point) ipsi.nextElement();
                  ++this_index;
               }
               this_index = 0; // RE-reset
               while (ipsi.hasMoreElements() && this_index < m_polygon_edit_npoints) {
                  this_point = (Point) ipsi.nextElement();
                  m_polygon_edit_point_array[this_index] = this_point;
                  
                  DebugOutput.println("stuffing: "+this_index+"   "+this_point.getPrintString());
                  ++this_index ;
               }
	    }
         } 
   }

    /**
     * selectDragPathObjects
     *
     * we take the drag path and drag rectangle params, remove them from the
     * display, and find objects that are partly or wholly in the region.
     * this method takes the current polyline (drag path) and drag rectangle
     * and returns a set of all the resulting primary objects described by
     * those coordinates
     **/

    public DList selectDragPathObjects(   SimpleRectangleGraphicObject   drag_rectangle,
                                         Path                     drag_path,
                 						DList					   split_ops_list, 
                 						Bitmap[]				   mask_bitmap_passer         ) {
       	// remove the drag rectangle and path from the display list
    	if (   m_drag_rectangle != null) m_interaction_pane.  removeDisplayObject(  m_drag_rectangle,               false);
    	if (   m_drag_path      != null) m_interaction_pane.  removeDisplayObject(  m_drag_path,                    false);
    	if (   m_drag_polygon   != null) m_interaction_pane.  removeDisplayObject(  m_drag_polygon,                 true);
    	if (   m_drag_polyline  != null) m_interaction_pane.  removeDisplayObject(  m_drag_polyline,                true);
    	m_interaction_pane.repaintTheDisplayPanelYouTurkey();

    	// TODO - this is kludged  because penstroke objects wrapped
    	// by fragments are technically in a list pointed to by the parent
    	// primary object.  so when the primaryobjects are removed, the fragments
    	// come along for the ride.  this iterator is used to try to stay with
    	// the parent objects when finding out what to add
        m_drag_path.getHeadPoint();

        // Chooses the selection region. In polygon-select mode it is the drawn polygon. When the
        // option asks for a path, or the drag ends near its start, it is the drag path. Otherwise
        // it is the drag rectangle made into a four-point polygon. All three go through
        // selectCutAux, which splits objects crossing the boundary.
        if (getActionMode() == sm_i_DRAG_SELECT_POLYGON_MODE) {

            Polygon drag_polygon = new Polygon(drag_path);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
        }
        // if user has selected path in options, or the drag end point asks for it, use path
        else if (         m_drag_selection_option             == sm_i_DRAG_PATH_ONLY    ||
        		  (       m_drag_selection_option             == sm_i_DRAG_RECTANGLE_PATH    &&
        		    returnTrueIfPathSectionFalseIfRectangleSelection()  )    ) { // use path selection

            Polygon drag_polygon = new Polygon(drag_path);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
        }
        else { // use the drag rectangle
    		DList dl_points  = new DList();

    		// TODO - here we need to pan scan the display in order to get the bitmap
    		m_display_panel.getZoom();
    		// Rectangle corners clockwise from upper-left, in image coordinates.
    		float  f_ulx			     = drag_rectangle.getUL_X();
    		float  f_uly                 = drag_rectangle.getUL_Y();
    		float  f_width               = drag_rectangle.getWidth();
    		float  f_height              = drag_rectangle.getHeight();

    		// make a polygon
    		dl_points.add(new Point(f_ulx, f_uly));
    		dl_points.add(new Point(f_ulx + f_width, f_uly));
    		dl_points.add(new Point(f_ulx + f_width, f_uly + f_height));
    		dl_points.add(new Point(f_ulx, f_uly + f_height));
    		
            Polygon rectangle_polygon 	 = new Polygon(dl_points);

            // selectCutAux splits the objects, connects them to their supports
            // and records the split operations
            return selectCutAux(rectangle_polygon, split_ops_list, mask_bitmap_passer);
        }
    }

    public boolean returnTrueIfPathSectionFalseIfRectangleSelection()
    {
        // Example for quadrant 4: start 0,0 with extremes reaching 100,100 puts the corner about
        // 141 away. An end point at 30,40 is 50 away, and 50 < 0.75·141 ≈ 106, so the path is
        // used; ending at 100,100 picks the rectangle instead.
        Point last_point = m_drag_path.getHeadPoint();

        // for each quadrant: if the drag endpoint is closer to the drag start than
        // 3/4 of the distance to the quadrant's corner, do the path action,
        // otherwise do the select action from the drag rectangle
        switch (  m_i_drag_rectangle_quadrant) {
                case 1: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                         <
                        0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_max_x,  m_f_image_drag_min_y)    )
                            return true;
                    else  return false;
                }
                case 2: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_min_x,  m_f_image_drag_min_y)    )
                        return true;
                    else  return false;
                }
                case 3: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_min_x,  m_f_image_drag_max_y)    )
                        return true;
                    else  return false;
                }
                case 4: {
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(),  last_point.getYf())
                            <
                            0.75f *  Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y,  m_f_image_drag_max_x,  m_f_image_drag_max_y)    )
                        return true;
                    else  return false;
                }
                // quadrants should go from 1 to 4, so this is garbage
                default:  return true;
            }
    }

     /**
      * selectCutAux - this is the sister ss02 method of selectDragPathObjects
      *
      * it returns the list of objects that are partly or wholly enclosed by the polygon
      * and also accumulates the split operations for the cut objects
      * the list now includes the cut objects
      *
      * currently inefficient - redo to use bboxes and
      * only invoke the segmentation algorithm once
      */

     public DList selectCutAux( Polygon drag_polygon ,
                                   DList    split_ops_list ,
                                   Bitmap[] mask_bitmap_passer ) {

    	 // Cuts every primary object along the polygon and returns what lies inside.
    	 // Path-splittable objects are split into inside and outside fragments. Cuttable objects
    	 // fully enclosed are taken whole, and partly overlapping ones are cut with the polygon
    	 // mask. Other objects are taken when their location point is inside. Split objects are
    	 // replaced by their pieces in both lists, their groups gain the pieces, and one
    	 // SplitObjectOperation per split goes into split_ops_list.
    	 DebugOutput.println("selectCutAux entry");

    	 // list of things in the region
        DList       dl_selected_items           = new DList();
    	 // central storage of bounding box
    	 IBoundingBox drag_bbox = drag_polygon.getBoundingBox();
        DList       dl_objects_to_remove        = new DList();
        // accumulate a list of cut objects for later insertion into the
        // primary object list
        DList       newly_split_off_primary_objects_dlidlps = new DList();

        // get a handle on the display objects (for removal of originals)
        // this could be a dictionary instead, or could use tagged objects
        DList       disp = m_interaction_pane.getDisplayObjects();

        //to keep track of which objects are to be removed from the display and primary object lists
        DList primary_objects_to_remove = new DList();

        // make an enumerator for the primary object list.
        // its clones are used later as cursors to splice into the dlist
        DListIterator enumerator = m_dl_primary_object_list.elements();

        // Priority is raised for the whole scan and restored in the finally; the list splicing
        // happens afterwards at normal priority.
        int i_currentPriority = Util.maxOutThisThreadPriority();

        try {

        	// convert the drag polygon to a binary bitmask
            Bitmap bm_mask = Bitmap.binaryBitmapFromFilledPath(drag_polygon);

            // hand the mask bitmap back
            mask_bitmap_passer[0] = bm_mask;

            // describe the mask for debugging
            bm_mask.describe();

            // The primary list is not changed inside this loop, so the enumeration is not
            // disturbed. Replacements are spliced in afterwards at positions saved as iterator
            // clones.
            while (enumerator.hasMoreElements()) {

                // grab the child object
                 RufConcreteObject primary_object = (RufConcreteObject) enumerator.nextElement();

                // TODO - continue here - need to do polygon enclosure for line objects
	           
	            // if the primary object supports the ICutCopyPaths interface
                if (primary_object instanceof ICutCopyPaths) {
                    
                	ICutCopyPaths iccp = (ICutCopyPaths) primary_object;
                    
                	// split the penstroke paths by the polygon. this returns a pair of
                	// array lists - the inside and the outside fragments
                    ArrayList[] split_penstrokes = iccp.splitByPolygon(drag_polygon);
      
                    // convert the array lists to Dlists
                    DList inside_ps_fragments  = Util.arrayListToDList(split_penstrokes[0]);
                    DList outside_ps_fragments = Util.arrayListToDList(split_penstrokes[1]);
             
                    // if there were no inside fragments, continue
                    if (inside_ps_fragments.size() == 0 ) continue;

                    // if the drag region was not empty
                    primary_objects_to_remove.add(primary_object);
                        
                    // append the outside fragments on to the inside fragments
                    DList all_ps_fragments = Util.append(inside_ps_fragments, outside_ps_fragments);
                        
                    // add the inside fragments on to the list of selected objects
                    dl_selected_items =
                    Util.nappend(dl_selected_items,  (DList) inside_ps_fragments.clone());
                       
                    // Outside fragments follow inside ones. The operation receives a reversed
                    // clone, leaving the list used for splicing unchanged.
                    DList all_ps_fragments_clone2 = (DList) all_ps_fragments.clone();
                    
                    all_ps_fragments_clone2.reverse();
                    
                    SplitObjectOperation split_objects_op = 
                    new SplitObjectOperation(        primary_object,
                                                     all_ps_fragments_clone2,
                                                     bm_mask,
                                                     this                        );
                     split_ops_list.add(split_objects_op);
                        
                     // find an iterator object pointing to the primary object
                     // in the display list
                     // TODO - debug
                     DListIterator disp_iterator = disp.find(primary_object);
                     // Advancing moves the iterator past the original in the display list, marking
                     // where its fragments are spliced.
                     disp_iterator.advance();
                    
                     if (disp_iterator == null) {
                    	 DebugOutput.println("Problem! disp_iterator is null for primary_object: " + primary_object.toString());
                     }
                    
                     // accumulate the iterators for insertion
                     // TODO - follow up on list iterators
                     DListIteratorDListPair dlidlp = 
                     new DListIteratorDListPair((DListIterator) enumerator.clone(), 
                                                disp_iterator, all_ps_fragments);
                     newly_split_off_primary_objects_dlidlps.add(dlidlp);

                     // now, all the fragments must be connected to their support
                     Enumeration iterator = all_ps_fragments.elements();
                     while (iterator.hasMoreElements()) {
                    	 RufConcreteObject split_off_object = (RufConcreteObject) iterator.nextElement();
                        
                    	 // Fragments become selectable on their own, with the null object as their
                    	 // first selection option and themselves added last, after their group
                    	 // membership is set up.
                    	 split_off_object.setSelfSelectable(true);
                    	 split_off_object.addSelectable(RufObject.m_null_ruf_object);
                    	 
                    	 // for all primary supports (the support's parent may be the primary object)
                    	 HashSet hs_primary_object_supported_cos = primary_object.getDirectlySupportedRufObjects();
                    	 // Each group that the original currently supports gains this fragment as
                    	 // a member and has its box recomputed from its members. For stroke
                    	 // splits, the original is then dropped from the group.
                    	 DList primary_object_supported_cos = Util.hashSetToDList(hs_primary_object_supported_cos);
                    	 if (primary_object_supported_cos != null) {
                    		 Enumeration iterator3 = primary_object_supported_cos.elements();
                    		 while (iterator3.hasMoreElements()) {
                    			 CompositeObject supported_co = (CompositeObject) iterator3.nextElement();

                    			 // add the cut stroke RCO to the composite object's support set
                    			 supported_co.addSupportAtomDealWithSupportRole(split_off_object);

                    			 // recompute and reset the bounding box for the support
                    			 BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
                    			 supported_co.setBoundingBox(new_bbox);  
                    			 // remove the primary object - the top penstroke
                    			 supported_co.removeSupportAtomDealWithSupportRole(primary_object);
                    		 }
                    	 }
                          // add a self reference or the objects won't select
                          split_off_object.addSelectable(split_off_object);
                     }  // end enumeration
                }

                // if the primary object can be cut
                else if ( primary_object instanceof ICutCopy ) {
                	
                	// check for enclosure of the primary object by the drag polygon
                	if (  drag_polygon.polygonEnclosesBBox_p(primary_object.getBoundingBox()))
                	{
                		// A fully enclosed object needs no cut and keeps its place in both lists.
                		dl_selected_items.add(primary_object);
                	}                	
                	else if (primary_object.isPartlyIn(drag_bbox) != 0) {  // maybe I should use a bboxEnclosesPolygon function
                		// Cutting with the mask returns the pieces, which are also kept in the
                		// static m_split_off_rcos. A single piece identical to the object means
                		// nothing was cut off, so it is selected whole without a split operation.
                		DList split_off_RCOs = ((ICutCopy) primary_object).cut(bm_mask);
                		m_split_off_rcos = split_off_RCOs;
                		if (split_off_RCOs != null) {
                			if (split_off_RCOs.size() == 1 &&
                					split_off_RCOs.at(0) == primary_object            ) {
                				DebugOutput.println("Condition Danny");
                				dl_selected_items.add(primary_object);
                			}
                			else {                      
                				// leave the order of split_off_RCOs alone
                				// - make a local copy and reverse that
                				DList split_off_RCOs_clone = (DList) split_off_RCOs.clone();

                				split_off_RCOs_clone.reverse();

                				// Pieces are added to the selection in reverse order, while the
                				// list spliced into the object lists keeps the order the cut
                				// returned.
                				dl_selected_items =
                						Util.nappend(dl_selected_items, 
                									 split_off_RCOs_clone);

                				DList split_off_RCOs_clone2 = (DList) split_off_RCOs.clone();
                				split_off_RCOs_clone2.reverse();

                				SplitObjectOperation split_objects_op = 
                					new SplitObjectOperation(        primary_object, 
                							split_off_RCOs_clone2,
                							bm_mask,
                							this                        );
                				split_ops_list.add(split_objects_op);

                				// find an iterator object pointing to the primary object
                				// in the display
                				DListIterator disp_iterator = disp.find(primary_object);
                				disp_iterator.advance();

                				if (disp_iterator == null) {
                					DebugOutput.println("Problem! disp_iterator is null for primary_object: " + primary_object.toString());
                				}

                				// accumulate the iterators for insertion
                				DListIteratorDListPair dlidlp = 
                					new DListIteratorDListPair((DListIterator) enumerator.clone(), 
                							disp_iterator, split_off_RCOs);
                				newly_split_off_primary_objects_dlidlps.add(dlidlp);

		                            // now, all the fragments must be connected to their support
		                            Enumeration iterator = split_off_RCOs.elements();
		                            while (iterator.hasMoreElements()) {
		                            	RufConcreteObject split_off_object = (RufConcreteObject) iterator.nextElement();

		                            	split_off_object.setSelfSelectable(true);
		                            	split_off_object.addSelectable(RufObject.m_null_ruf_object);
		                            	// add a self reference or the objects won't select
		                            	split_off_object.addSelectable(split_off_object);

		                            	// for all primary supports (the support's parent may be the primary object)
		                            	HashSet hs_primary_object_supported_cos = primary_object.getDirectlySupportedRufObjects();
		                            	DList primary_object_supported_cos = Util.hashSetToDList(hs_primary_object_supported_cos);
		                            	if (primary_object_supported_cos != null) {
		                            		Enumeration iterator3 = primary_object_supported_cos.elements();
		                            		while (iterator3.hasMoreElements()) {
		                            			CompositeObject supported_co = (CompositeObject) iterator3.nextElement();
		                            			// add the cut RCO to the composite object's support set
		                            			supported_co.addSupportAtomDealWithSupportRole(split_off_object);
		                            			// recompute and reset the bounding box for the support
		                            			BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(supported_co.getSupportAtoms());
		                            			supported_co.setBoundingBox(new_bbox);  
		                            			// might need to remove the primary support here
		                            		}
		                            	}


		                            }  // end enumeration
                			}
                		}
                	}      // end if primary_object.isPartlyIn(bbox)
                } // end if primary_object is cuttable

                else {  // everything else - see if its location
                	// is enclosed by the polygon boundary
                	// this is not a very discerning hittest
                	if (drag_polygon.polygonEnclosesPoint_p(primary_object.getLoc() )) {
                		// Objects that are neither cuttable nor path-splittable are taken when
                		// their location point lies inside the polygon; their extent is not
                		// tested.
                		dl_selected_items.add(primary_object);
                	}
                }
            }
        }
        finally  {
            Util.setThisThreadPriority(i_currentPriority);
        }

        // add the fragments for insertion into the object lists
        Enumeration iterator = newly_split_off_primary_objects_dlidlps.elements();
        while (iterator.hasMoreElements()) {

        	DListIteratorDListPair dlidlp = 
                (DListIteratorDListPair) iterator.nextElement();
             if (dlidlp.m_disp_iterator == null) {
            	 DebugOutput.println("Problem 22! dlidlp.m_disp_iterator is null");
             }

            // TODO - fix insertion of composite object
        	// TODO -should place the fragments just after the primary object
            m_dl_primary_object_list.splice(dlidlp.m_primary_object_list_iterator, (DList) dlidlp.m_dlist.clone());

            // Each split's pieces are spliced into the primary list (as a clone) and into the
            // display list at the positions saved during the scan.
            disp.splice(dlidlp.m_disp_iterator, dlidlp.m_dlist);
        }

		// remove the original objects that were cut
		removePrimaryObjects(primary_objects_to_remove);
		
		// remove them from the interaction pane as well
        iterator = primary_objects_to_remove.elements();
        // The originals leave both lists only after all splicing is done, so the saved positions
        // were used while their neighbours were still in place.
        while (iterator.hasMoreElements()) {
        	PPDRoot ppdr = (PPDRoot) iterator.nextElement();
        	m_interaction_pane.removeDisplayObject(ppdr);
        }

        DebugOutput.println("selectCutAux returning dl_selected_items: ");
        s.printRawList(dl_selected_items);
        
        return dl_selected_items;
    }

     // this class is used to accumulate info about the objects that have been
     // split off, for later insertion into the primary object list and display
     // list
     
     static class DListIteratorDListPair {
    	 
         DListIteratorDListPair(DListIterator primary_object_list_iterator, DListIterator disp_iterator, DList dlist) {
             m_primary_object_list_iterator = primary_object_list_iterator;
             m_disp_iterator                = disp_iterator;
             m_dlist                        = dlist;
         }
         /**
          * Where to splice: an iterator into the primary list, one into the display list, and the
          * pieces to insert.
          */
         DListIterator m_primary_object_list_iterator;
         DListIterator m_disp_iterator;
         DList    m_dlist;
     }
 	 
    /**
     * Builds rotate/scale drag rectangles for the selection: one per object, or one around the
     * whole selection when b_group is set. Each rectangle gets a copy as its previous state, its
     * handles are shown as overlays, and the mode waits for a handle drag.
     */
    public void initiateRotateScaleSelection(boolean b_group) {

        // instantiate a list of previous drag rectangles
        m_dl_previous_rotate_scale_drag_rectangle_list = new DList();
        // instantiate a list of  drag rectangles
        // one for each object
        m_dl_rotate_scale_drag_rectangle_list          = new DList();
        m_rotate_scale_handle = null;

        if (!b_group) {
            Enumeration iterator1 = m_dl_selected_objects_list.elements();
            while (iterator1.hasMoreElements()) {
                // TODO - fix
                RotateScaleDragRectangle rsdr =
                        new RotateScaleDragRectangle((IBoundingBox) iterator1.nextElement());
                m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
                m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
            }
        }
        else {
        	// TODO - continue here to make sure group rsdr is working properly
            RotateScaleDragRectangle rsdr =
                    new RotateScaleDragRectangle(m_dl_selected_objects_list);
            m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
            m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
        }
        addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);

        setActionMode(sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE);
    }

    /**
     * Each handle is displayed and registered as an overlay, so refreshSelectedObjectsViewObjects
     * removes it with the other overlays. The given list becomes the live list.
     */
    public void addRotateScaleHandlesToDisplay(DList rsdr_list) {
        Enumeration iterator1 = rsdr_list.elements();
        while (iterator1.hasMoreElements()) {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements()) {
        	  RotateScaleDragRectangle.RSDragRectangleElement handle_element =
                 	(RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
             m_interaction_pane.addDisplayObject(handle_element);
             m_dl_overlay_object_list.add(handle_element);
          }
        }
        m_dl_rotate_scale_drag_rectangle_list = rsdr_list;
    }

    /**
     * Removes the handles from the display and the overlay list without changing which list is
     * live.
     */
    public void clearRotateScaleHandlesFromDisplay(DList rsdr_list) {
        Enumeration iterator1 = rsdr_list.elements();
        while (iterator1.hasMoreElements()) {
        	RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
            Enumeration iterator2 = rsdr.getHandleList().elements();
            while (iterator2.hasMoreElements()) {
            	RotateScaleDragRectangle.RSDragRectangleElement handle_element =
                    (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
                m_interaction_pane.removeDisplayObject(  handle_element );
                // TODO - double check the fact that we need to be using remove here instead of dm variant of remove
                // the using of dm remove might be killing performance
                m_dl_overlay_object_list.remove(  handle_element);
            }
        }
    }

    public RotateScaleDragRectangle test_rsdr = null;

    public void setTestRSDR(RotateScaleDragRectangle rsdr) {
        test_rsdr = rsdr;
    }

    // flag variables to define the mode of transformation applied to the objects
    
    // apply the forward transform
    final static public int sm_i_APPLY_FORWARD_TRANSFORM_MODE = 0;
    // apply the forward transform to the bos only
    final static public int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE = 1;
    // apply the inverse  transform to the pss
    final static public int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE = 2;
    // reapply the forward transform
    final static public int sm_i_REAPPLY_FORWARD_TRANSFORM_MODE = 3;
    
    
    /**
     * Commits a finished handle drag. It records a RotateScaleObjectsOperation holding the live
     * and previous rectangle lists, the provisional group and the associated group operations. The
     * forward transform is then applied using a full copy, so the recorded lists stay as they
     * were. Afterwards the applied copy becomes the previous list and a partial copy of it becomes
     * the live list for the next drag, with handles redrawn.
     */
    public void executeRotateScaleSelections(DList associated_co_ops) {       
        DebugOutput.println("copying " + ((RotateScaleDragRectangle) m_dl_rotate_scale_drag_rectangle_list.at(0)).toString()
                             + " and previous " + ((RotateScaleDragRectangle) m_dl_previous_rotate_scale_drag_rectangle_list.at(0)).toString());

        // make a copy of the current rsdr for  holding on to
        DList rsdr_list_copy  = RotateScaleDragRectangle.copyRSDRList(m_dl_rotate_scale_drag_rectangle_list,
                                                                       /* b_make_partial_copy = */  false);

        // make a (discardable) copy of the old rsdr
        DList previous_rsdr_list_copy  = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,
              /* b_make_partial_copy = */  false);

        // build the operation for the transform
         RotateScaleObjectsOperation rotate_scale_objects_op =
                 new RotateScaleObjectsOperation(
                                                  m_dl_rotate_scale_drag_rectangle_list,
                                                  m_dl_previous_rotate_scale_drag_rectangle_list,
                                                  m_provisional_composite_object,
                                                  associated_co_ops,
                                                  this                                                  );
         // put the operation on the undo stack
         m_UndoEditAdmin_myEditManager.addEditableOperation(rotate_scale_objects_op);
         
         // clear the rotate scale handles of the current rsdr list and replace
         // the list with its copy
         clearRotateScaleHandlesFromDisplay(m_dl_rotate_scale_drag_rectangle_list);
         // The operation keeps the original list objects; from here on the controller works on the
         // full copy.
         m_dl_rotate_scale_drag_rectangle_list = rsdr_list_copy;
         
         // clear the latest split operations
         clearLatestSplitOperations();
         
         // put the actual values in the penstrokes
         performRotateScaleTransformsOnSelections(m_dl_rotate_scale_drag_rectangle_list, sm_i_APPLY_FORWARD_TRANSFORM_MODE);

         // save the list of  rotatescaledragrectangles
         m_dl_previous_rotate_scale_drag_rectangle_list = m_dl_rotate_scale_drag_rectangle_list;

         // use a copy of the drag rectangles - not the object list that is being bashed
         m_dl_rotate_scale_drag_rectangle_list = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list, /* b_make_partial_copy = */true);
         
         // update the overlay by clearing the previous list
         clearRotateScaleHandlesFromDisplay(m_dl_previous_rotate_scale_drag_rectangle_list);
         addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);

         m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    /**
     * For each drag rectangle, computes the scale and rotation since the rectangle was created
     * (cumulative) and the change since the last application (incremental). Bitmaps are
     * re-rendered from their cached original with the cumulative transform and repositioned. Pen
     * strokes are transformed in place by the incremental transform about their pivot, then moved.
     * The mode limits the work to bitmaps or to strokes, or measures from the drag segment's
     * start. At the end, the panel and image grow to fit.
     */
    public void performRotateScaleTransformsOnSelections(DList rotate_scale_drag_rectangle_list, int mode)
    {
        float cos_or_ps = -100.0f;
        float sin_or_ps = -100.0f;
        float width_stretch_ps = 1.0f;
        float height_stretch_ps = 1.0f;
        Enumeration iterator1 = rotate_scale_drag_rectangle_list.elements();
        while (iterator1.hasMoreElements()) {
            RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
            rsdr.describe();

            // The incremental stretch is the current half-size over the initial one, divided by
            // what was already applied. Example: initial half-width 50, applied 1.5 and current
            // 100 give 100/50/1.5 ≈ 1.33, and 1.5 × 1.33 = 2.
            float incremental_xstretch_factor = rsdr.m_hwidth / rsdr.m_initial_hwidth / rsdr.m_cumulative_width_stretch;
            float incremental_ystretch_factor = rsdr.m_hheight / rsdr.m_initial_hheight / rsdr.m_cumulative_height_stretch;
            float incremental_dor = rsdr.getOr() - rsdr.m_cumulative_dor;
            // Reapplying measures the change from the start of this drag segment instead of from
            // the accumulated values.
            if (mode == sm_i_REAPPLY_FORWARD_TRANSFORM_MODE) {
                incremental_xstretch_factor = rsdr.m_hwidth / rsdr.m_this_segment_beginning_hwidth;
                incremental_ystretch_factor = rsdr.m_hheight / rsdr.m_this_segment_beginning_hheight; 
                incremental_dor = rsdr.getOr() - rsdr.m_this_segment_beginning_or;
            } else if (mode == sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE) {
                // pen strokes are placed using the scale/rotation at the beginning of this drag segment
                incremental_xstretch_factor = rsdr.m_this_segment_beginning_hwidth / rsdr.m_hwidth;
                incremental_ystretch_factor = rsdr.m_this_segment_beginning_hheight / rsdr.m_hheight;
                incremental_dor = rsdr.m_this_segment_beginning_or - rsdr.getOr();
                cos_or_ps = Fmath.cos(rsdr.m_this_segment_beginning_or);
                sin_or_ps = Fmath.sin(rsdr.m_this_segment_beginning_or);
                width_stretch_ps = rsdr.m_this_segment_beginning_hwidth / rsdr.m_initial_hwidth;
                height_stretch_ps = rsdr.m_this_segment_beginning_hheight / rsdr.m_initial_hheight;
            }

            // save the cumulative stretch and rotation for the next time through
            rsdr.m_cumulative_width_stretch = rsdr.m_hwidth / rsdr.m_initial_hwidth;
            rsdr.m_cumulative_height_stretch = rsdr.m_hheight / rsdr.m_initial_hheight;
            float cumulative_width_stretch = rsdr.m_cumulative_width_stretch;
            float cumulative_height_stretch = rsdr.m_cumulative_height_stretch;
            AffineTransform scale_stretch_transform = new AffineTransform(cumulative_width_stretch, 0.0f,
                                                                          0.0f, cumulative_height_stretch,
                                                                          0.0f, 0.0f);
            rsdr.m_cumulative_dor = rsdr.getOr();
            float sin_or = Fmath.sin(rsdr.m_cumulative_dor);
            float cos_or = Fmath.cos(rsdr.m_cumulative_dor);
            if (mode != sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE) {
                sin_or_ps = Fmath.sin(rsdr.m_cumulative_dor);
                cos_or_ps = Fmath.cos(rsdr.m_cumulative_dor);
                width_stretch_ps = cumulative_width_stretch;
                height_stretch_ps = cumulative_height_stretch;
            }
            // AffineTransform takes m00, m10, m01, m11, so this builds the matrix [cos sin; -sin
            // cos]. It matches the new_x2 and new_y2 location formulas used below.
            AffineTransform rotation_transform = new AffineTransform(cos_or, -sin_or,
                                                                     sin_or, cos_or,
                                                                     0.0f, 0.0f);
            AffineTransform inverse_rotation_transform = new AffineTransform(cos_or, sin_or,
                                                                             -sin_or, cos_or,
                                                                             0.0f, 0.0f);
            AffineTransform tentative_current_transform = (AffineTransform) rotation_transform.clone();
            // roll the rotate/scale transform into one matrix
            tentative_current_transform.concatenate(scale_stretch_transform);

            float sin_incremental_dor = Fmath.sin(incremental_dor);
            float cos_incremental_dor = Fmath.cos(incremental_dor);
            AffineTransform incremental_rotation_transform = new AffineTransform(cos_incremental_dor, -sin_incremental_dor,
                                                                                 sin_incremental_dor, cos_incremental_dor,
                                                                                 0.0f, 0.0f);

            AffineTransform incremental_scale_stretch_transform = new AffineTransform(incremental_xstretch_factor, 0.0f, 0.0f, incremental_ystretch_factor,
                                                                                      0.0f, 0.0f);
            
            // incremental_transform is the stretch transform object itself, composed as
            // R_inc·R·S_inc·R⁻¹. A point is turned into the rectangle's axes, stretched by the
            // increments, turned back, then rotated by the incremental angle.
            AffineTransform incremental_transform = incremental_scale_stretch_transform;
            incremental_transform.concatenate(inverse_rotation_transform);
            incremental_transform.preConcatenate(rotation_transform);
            incremental_transform.preConcatenate(incremental_rotation_transform);

            // now render this transform in the different objects in the rsdr list
            DList rco_list = rsdr.getObjectList();
            int bo_index = 0;
            Enumeration iterator2 = rco_list.elements();
            while (iterator2.hasMoreElements()) {
                RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
                if ((rco instanceof BitmapObject) && (mode != sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE)) {
                    BitmapObject bo = (BitmapObject) rco;
                    // Positions start from the rectangle's stored original locations, so bitmaps
                    // do not carry rounding from earlier steps. The offset from the initial corner
                    // is stretched, rotated, then added to the current rectangle position.
                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);
                    float x_in_rsdr_frame = bo_orig_loc.getXf() - rsdr.getInitialX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf() - rsdr.getInitialY();

                    float new_x1 = x_in_rsdr_frame * cumulative_width_stretch;
                    float new_y1 = y_in_rsdr_frame * cumulative_height_stretch;
                    float new_x2 = new_x1 * cos_or + new_y1 * sin_or;
                    float new_y2 = -1.0f * new_x1 * sin_or + new_y1 * cos_or;

                    // only the linear part is needed; the location is set separately below
                    AffineTransform total_bitmap_transform = new AffineTransform(tentative_current_transform.getScaleX(),
                                                                                 tentative_current_transform.getShearY(),
                                                                                 tentative_current_transform.getShearX(),
                                                                                 tentative_current_transform.getScaleY(),
                                                                                 0.0, 0.0);
                    // The object's own stored transform is applied first (rightmost), then the
                    // rectangle's cumulative rotate/scale.
                    total_bitmap_transform.concatenate(rsdr.getIthBitmapAffineTransform(bo_index));

                    bo.getBitmap().transformAboutCenterFromCachedOriginal(total_bitmap_transform);
                    bo.setLocation(rsdr.getX() + new_x2, rsdr.getY() + new_y2);
                } else if ((rco instanceof PenStroke) && (mode != sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE)) {
                    PenStroke ps = (PenStroke) rco;

                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);
                    // Strokes measure their offset from the rectangle's current position, not its
                    // initial one as bitmaps do.
                    float x_in_rsdr_frame = bo_orig_loc.getXf() - rsdr.getX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf() - rsdr.getY();

                    float new_x1 = x_in_rsdr_frame * width_stretch_ps;
                    float new_y1 = y_in_rsdr_frame * height_stretch_ps;
                    float new_x2 = new_x1 * cos_or_ps + new_y1 * sin_or_ps;
                    float new_y2 = -1.0f * new_x1 * sin_or_ps + new_y1 * cos_or_ps;
                    AffineTransform stroke_total_transform = new AffineTransform(incremental_transform.getScaleX(),
                                                                                 incremental_transform.getShearY(),
                                                                                 incremental_transform.getShearX(),
                                                                                 incremental_transform.getScaleY(),
                                                                                 0.0, 0.0);
                    ps.transformAboutPivotCenter(stroke_total_transform);
                    Point pivot_center = ps.getDefaultPivotCenter();
                    // After the in-place transform, the stroke is shifted so its pivot centre
                    // lands on the computed location, and its pose is recomputed.
                    ps.translate(rsdr.getX() + new_x2 - pivot_center.getXf(),
                                 rsdr.getY() + new_y2 - pivot_center.getYf());
                    ps.recalculatePose();
                }
                bo_index++;
            }

        }
        // grow the display panel and image to fit the transformed objects
        BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes(m_dl_primary_object_list);
        int iw = (int) rcos_new_bbox.getBoundingBoxLowerRightX();
        int ih = (int) rcos_new_bbox.getBoundingBoxLowerRightY();
        // The lower-right corner of all primary objects, truncated, is the minimum size; the panel
        // only grows. Image growth also depends on the panel's own permission check.
        getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw, ih);
        getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw, ih);
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

  // applies the current drag position of the rotate/scale handle to every
  // rotate/scale drag rectangle in the list, according to the handle's role.
  public void updateRotateScaleDragRectangles(
    int window_x, int window_y
  )
  {
    // convert window coordinates to image coordinates
    float image_x = window_x / m_display_panel.getZoom();
    float image_y = window_y / m_display_panel.getZoom();
    
    
    float dx_adjustment_fraction=1.0f;
    float dy_adjustment_fraction=1.0f;
    float dtheta=0.0f;
    // handle_rsdr is the rectangle that owns the dragged handle. Its geometry sets the factors,
    // which are then applied to every live rectangle, so in per-object mode all selected objects
    // scale or turn together.
    RotateScaleDragRectangle handle_rsdr=
      m_rotate_scale_handle.getRSDR();


    Point stationary_point=new Point();

    switch (m_rotate_scale_handle.getRole())
    {
      // corner handles scale both axes, keeping the opposite box stationary
      case RotateScaleDragRectangle.ROLE_TL_BOX:
      {
        // Corner handles scale uniformly by the ratio of the pointer's distance from the opposite
        // corner to the current diagonal. Example: half-sizes 30 and 40 give diagonal 100, and a
        // pointer 150 away gives 45 and 60. Factors against the initial size set each rectangle's
        // size, factors against the segment start move its contents, and each rectangle's opposite
        // corner stays fixed.
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_br_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_br_box.getXf());
          stationary_point.setY(rsdr.m_br_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(7);
        }


      }
      
      break;
      // edge handles scale one axis only
      case RotateScaleDragRectangle.ROLE_TM_BOX:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_bm_box));
        // Edge handles measure the pointer's distance from the line through the opposite edge
        // handle at orientation m_or; half of that is the new half-height. Example: a pointer 80
        // units from the line gives half-height 40.
        float hheight = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or,
                image_x,
                image_y
          )/2);
        
        float hheight_factor     =hheight/handle_rsdr.m_initial_hheight;
        float hheight_loc_factor =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          stationary_point.setX(rsdr.m_bm_box.getXf());
          stationary_point.setY(rsdr.m_bm_box.getYf());
          
          rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(6);
        }
        
        }
      break;
      case RotateScaleDragRectangle.ROLE_TR_BOX:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_bl_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_bl_box.getXf());
          stationary_point.setY(rsdr.m_bl_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(5);
        }
      }

      break;
      case RotateScaleDragRectangle.ROLE_LM_BOX:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_rm_box));
        // Left and right handles measure across the perpendicular direction, m_or plus 90 degrees,
        // and change only the width.
        float hwidth = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or+(float)(Math.PI/2.0f),
                image_x,
                image_y
          )/2);
          
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHwidth(
            rsdr.m_initial_hwidth*
            hwidth_factor);
          
          stationary_point.setX(rsdr.m_rm_box.getXf());
          stationary_point.setY(rsdr.m_rm_box.getYf());
          
          rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(4);
        }
        
        }
      break;
      case RotateScaleDragRectangle.ROLE_RM_BOX:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_lm_box));
        float hwidth = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or+(float)(Math.PI/2.0f),
                image_x,
                image_y
          )/2);
          
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHwidth(
            rsdr.m_initial_hwidth*hwidth_factor);
          
          stationary_point.setX(rsdr.m_lm_box.getXf());
          stationary_point.setY(rsdr.m_lm_box.getYf());
          
          rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(3);
        }
        
        }
      break;
      case RotateScaleDragRectangle.ROLE_BL_BOX:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tr_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
                
            
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_tr_box.getXf());
          stationary_point.setY(rsdr.m_tr_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(2);
        }




      }
      
      break;
      case RotateScaleDragRectangle.ROLE_BM_BOX:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tm_box));
        float hheight = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or,
                image_x,
                image_y
          )/2);
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        DebugOutput.println("hheight: "+hheight+" initial_hheight: "+handle_rsdr.m_initial_hheight+" hheight_factor: "+hheight_factor);
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          stationary_point.setX(rsdr.m_tm_box.getXf());
          stationary_point.setY(rsdr.m_tm_box.getYf());
          
          
          rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
            
          rsdr.positionRSDragRectangleElements(1);
        }
        }
      break;
      case RotateScaleDragRectangle.ROLE_BR_BOX:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tl_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
                
            
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_tl_box.getXf());
          stationary_point.setY(rsdr.m_tl_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(0);
        }




      }
      
      break;
      // rotation handles set the orientation from the drag position
      // relative to the rectangle's center, optionally snapped to 45 degrees
      case RotateScaleDragRectangle.ROLE_L_CIRCLE:
        {
        // The angle from the rectangle centre to the pointer gives the orientation. The argument
        // order makes each rotation handle give 0 when the pointer lies in that handle's rest
        // direction; for this handle, that is straight left of the centre.
        float m_or = Fmath.atan2
          (
            image_y-handle_rsdr.getY(),
            handle_rsdr.getX()-image_x
          );
        // With shift held, the orientation snaps to the nearest 45 degrees.
        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }

        
        }
      break;
      case RotateScaleDragRectangle.ROLE_R_CIRCLE:
        {
        float m_or = Fmath.atan2
          (
            handle_rsdr.getY()-image_y,
            image_x          -handle_rsdr.getX()
          );
          
        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }
        
      }
      break;
      case RotateScaleDragRectangle.ROLE_T_CIRCLE:
      {
        // The quarter turn is added so that a pointer straight above the centre gives orientation
        // 0 for the top handle.
        float m_or = Fmath.atan2
          (
            image_y-handle_rsdr.getY(),
            handle_rsdr.getX()-image_x
          )+
          (float)(Math.PI/2.0f);

        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }

          Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
          while (iterator.hasMoreElements())
          {
            RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
            rsdr.setOr(m_or);
            rsdr.positionRSDragRectangleElements();
          }
        }
      break;
      case RotateScaleDragRectangle.ROLE_B_CIRCLE:
      {
        float m_or = Fmath.atan2
          (
            handle_rsdr.getY()-image_y,
            image_x          -handle_rsdr.getX()
          )+
          (float)(Math.PI/2.0f);


        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }
        

        
        }
      break;


      default:
        DebugOutput.println("no box type recognized");
      break;
    }
    
    
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }
  
  // rounds the orientation to the nearest multiple of 45 degrees
  public float snapOrientationToNearest45(float orientation)
  {
    // Rounds the angle, in radians, to a whole number of quarter-pi steps. Example: 0.9 is 1.15
    // steps, which rounds to 1 and gives π/4 ≈ 0.785.
    int quarters = Fmath.round(orientation/(float)(Math.PI/4.0f));
    float quarters_adjusted_or= (float)(Math.PI/4.0f)*quarters;
    return quarters_adjusted_or;
    
  }
  
  /**
   * Follows the pane's paste enablement after cut and copy.
   */
  public boolean b_something_to_paste=false;
  
  public static final float DUPLICATION_RCO_OFFSET = 30.0f;
  

  public DList getCutBuffer()
  {
    // The cut buffer lives statically on InteractionPane, so all window buffers share it.
    return InteractionPane.getCutBuffer();
  }

  /**
   * cuts the objects into the cut buffer and records an undoable remove operation.
   */
  public void cutItems(
      DList rco_list
  )
  {
    // Default form: the objects go to the cut buffer, the operation is recorded, and the objects
    // are not being replaced.
    cutItems(rco_list,true,null,false);
  }

  /**
   * removes the objects from the document and the display. if b_toBuffer is set,
   * the objects become the cut buffer contents and paste is enabled when there is
   * at least one of them. if remove_objects_operation_passer is null the remove
   * operation is added to the edit manager, otherwise it is handed back in its
   * first element.
   */
  public void cutItems(
      DList rco_list,
      boolean b_toBuffer,
      RemoveObjectsOperation[] remove_objects_operation_passer,
      boolean replacing_p
  )
  {
    // composite objects containing the removed objects have to be restructured
    DList co_operation_list =
       restructureCompositeObjectsForMovedRCOs(
          rco_list,true,replacing_p
       );

    // Group restructuring above runs while the objects are still in the document. The operation
    // receives a clone of the previous cut buffer contents when the objects go to the buffer.
    DList cut_buffer_contents_duplicate;
    if (
          b_toBuffer
          &&
          (InteractionPane.getCutBuffer()!=null)
    )
    {
      cut_buffer_contents_duplicate = 
        (DList)InteractionPane.getCutBuffer().clone();
    }
    else
    {
      cut_buffer_contents_duplicate = null;
    }
    
    // Group operations come first in the list, followed by any pending split operations.
    co_operation_list = 
      Util.nappend( 
          co_operation_list , 
          getLatestSplitOperations()
      );
    
    RemoveObjectsOperation remove_objects_op = 
       new RemoveObjectsOperation(
           (DList)rco_list.clone() , cut_buffer_contents_duplicate , 
           co_operation_list ,
           this
       );
    if (remove_objects_operation_passer == null)
    {
      m_UndoEditAdmin_myEditManager.addEditableOperation(remove_objects_op);
    }
    else
    {
      remove_objects_operation_passer[0] = 
         remove_objects_op;
    }
    
    // the split operations now belong to the remove operation
    clearLatestSplitOperations();
    
    
    
    if (b_toBuffer)
    {
      // The buffer receives rco_list itself; the operation holds a clone.
      m_interaction_pane.setCutBuffer(rco_list);
      if (rco_list.size()>0)
      {
        m_interaction_pane.enablePaste(true);
        b_something_to_paste=true;
      }
      else
      {
        m_interaction_pane.enablePaste(false);
        b_something_to_paste=false;
      }
    }
    
    // removal takes place whether or not the objects go to the buffer
        removePrimaryObjects(
           rco_list
        );
        // clearSelectedObjectsList ends in setActionMode(NOTHING), which runs the current mode's
        // exit code before the objects leave the display.
        clearSelectedObjectsList();
        refreshSelectedObjectsViewObjects();


      Enumeration iterator = rco_list.elements();
      while (iterator.hasMoreElements())
      {
        m_interaction_pane.removeDisplayObject((PPDRoot)iterator.nextElement());
      }

  }
  
  /**
   * Copies bitmaps (by clone) and pen strokes (by copy constructor) into the cut buffer, leaving
   * out other object types. No undo operation is recorded. Paste is enabled whenever rco_list is
   * non-empty, even if none of its objects were copyable.
   */
  public void copyItems(
      DList rco_list
  )
  {
    // duplicate bitmaps and pen strokes into a new cut buffer
    DList duplicate_item_list = new DList();
    
    Enumeration iterator = rco_list.elements();
    RufConcreteObject rco;
    while (iterator.hasMoreElements())
    {
      rco=((RufConcreteObject)iterator.nextElement());
      
      if (rco instanceof BitmapObject)
      {
        RufConcreteObject duplicate_rco = (RufConcreteObject)
           ((BitmapObject)rco).clone();
        duplicate_rco.setSelfSelectable(true);
        duplicate_item_list.add(
          duplicate_rco
        );
      }
      else if (rco instanceof PenStroke)
      {
        RufConcreteObject duplicate_rco = new PenStroke((PenStroke)rco);
        duplicate_rco.setSelfSelectable(true);
        duplicate_item_list.add(
          duplicate_rco
        );
      }
    }
    
    this.clearLatestSplitOperations();
    
    m_interaction_pane.setCutBuffer(duplicate_item_list);
    if (rco_list.size()>0)
    {
      m_interaction_pane.enablePaste(true);
      b_something_to_paste=true;
    }
    else
    {
      m_interaction_pane.enablePaste(false);
      b_something_to_paste=false;
    }
    
    // the document itself is not modified here
  }

  /**
   * Overlay pane for typing, created lazily by initInvisibleOverlayTextEntryPane and then reused.
   * The text entry methods expect it to exist.
   */
  public transient InvisibleOverlayTextEntry m_textEntry = null;
  public String m_text_entry_font_family;
  public int m_default_text_entry_font_size;

  
  /**
   * Pastes from the system clipboard when examineSystemClipboard returns 2, 4 or 5, and otherwise
   * from the internal cut buffer. Code 2 gives an image bitmap object, code 4 a text object over
   * the clipboard image, and code 5 a text object rendered from clipboard text in the default
   * font. The pasted objects become the selection and get an encircling indicator. With auto
   * grouping on they also get a promoted group, and one AddObjectsOperation records objects and
   * group together.
   */
  public void paste() 
  {
    Bitmap bitmap = null;
    DList duplicate_item_list = new DList();
    DList our_cut_buffer = InteractionPane.getCutBuffer();
    DList disp_list = m_interaction_pane.getDisplayObjects();
    int i_systemClip =  PPDClipboard.examineSystemClipboard();
    DList co_operation_list = new DList();

    DebugOutput.println(" examineSystemClipboard returns "+ i_systemClip);
    if (i_systemClip == 2 || 
        i_systemClip == 4 ||
        i_systemClip == 5) 
    {
      Vector objs =  PPDClipboard.objectsFromSystemClipboard();
      java.awt.Image awtImage = null;
      if (objs == null) 
      {
        DebugOutput.println(" Something wrong in getting an awtImage from PPDClipboard.systemClipboardToImage()");
        return;
      }
      String strText = null;
      // Only the first image and the first string in the clipboard list are used.
      for (int i = 0; i < objs.size(); i++) 
      {
        Object obj = objs.elementAt(i);
        if (obj instanceof java.awt.Image && awtImage == null) 
        {
          awtImage = (java.awt.Image) obj;
        }
        else if (obj instanceof String && strText == null) 
        {
          strText = (String) obj;
        }
      }
      if (awtImage != null) 
      {
        // The pasted image is placed at image position 10,10, and its background processing
        // follows the automatic-processing option.
        bitmap =  new Bitmap (awtImage,(byte) 2,10f,10f);
        if (m_b_automaticProcessingOnImageLoad) 
        {
          DebugOutput.println(" STANDARD processing for "+ bitmap.toString());
          bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
        }
        else 
        {
          DebugOutput.println("NO_PROCESSING processing for "+ bitmap.toString());
          bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
            // in paste case, default is clean white
          bitmap.conditionPhotographicWhite();
        }
          // save a first cut
        Image jigl_image =  bitmap.getJiglImage();
        if (jigl_image instanceof AlphaColorImage2) 
        {
          // As with a loaded image, the pasted pixels are remembered before processing. Code 2
          // also ties them to the new object for later reprocessing.
          m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
        }
        else 
        {
          m_aci2_last_unprocessed_image = null;
        }
        try 
        {
          Viewer.showActivityIndicator();
          int i_currentPriority = Util.maxOutThisThreadPriority();
          try 
          {
            Bitmap.setShowBitmapProcessingProgress(true);
            bitmap.makeBackgroundTransparent();
            Bitmap.setShowBitmapProcessingProgress(false);
          }
          finally 
          {
            Util.setThisThreadPriority(i_currentPriority);
          }
        }
        finally 
        {
          Viewer.hideActivityIndicator();
        }
      }
      if (i_systemClip == 2) 
      {
        BitmapObject new_bo = new BitmapObject(bitmap);
        new_bo.setSelfSelectable(true);
        new_bo.addSelectable(RufObject.m_null_ruf_object);	
        new_bo.addSelectable(new_bo);
        duplicate_item_list.add(new_bo);
        m_bo_associated_with_last_unprocessed_image = new_bo;
      }
      else if (i_systemClip == 4) 
      {
        initInvisibleOverlayTextEntryPane();
        AttributedText attrText =  new AttributedText(strText, m_textEntry);
        TextStringBitmapObject tsbo =  new TextStringBitmapObject(bitmap, attrText);
        tsbo.setSelfSelectable(true);
        tsbo.addSelectable(RufObject.m_null_ruf_object);	
        tsbo.addSelectable(tsbo);
        duplicate_item_list.add(tsbo);
      }
      else 
      {
        // getInvisibleOverlayTextEntryPane also adds the pane to the display panel. The text is
        // rendered there into a bitmap with the default family, colour and size, and the pane is
        // hidden again.
        getInvisibleOverlayTextEntryPane();
        AttributedText attrText =  new AttributedText(strText, m_textEntry);
        m_textEntry.setStyledDocument(m_textEntry.makeDefaultStyledDocument(attrText));
        m_textEntry.setFontFamily( m_text_entry_font_family);
        m_textEntry.setFontColor( ColorUtils.stringColorToColor( m_str_text_entry_font_color));
        m_textEntry.setFontSize( m_default_text_entry_font_size);
        bitmap = m_textEntry.getBitmap();
        m_textEntry.setVisible( false);
        TextStringBitmapObject tsbo =  new TextStringBitmapObject(bitmap, attrText);
        tsbo.setSelfSelectable(true);
        tsbo.addSelectable(RufObject.m_null_ruf_object);	
        tsbo.addSelectable(tsbo);
        duplicate_item_list.add(tsbo);
      }
    }
    else if (our_cut_buffer != null && !our_cut_buffer.isEmpty()) 
    {
      // Buffer contents are duplicated rather than pasted directly, so the same buffer can be
      // pasted again. Objects other than bitmaps and pen strokes are skipped.
      Enumeration iterator = our_cut_buffer.elements();
      while (iterator.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
        if (rco instanceof BitmapObject) 
        {
          RufConcreteObject duplicate_rco =  (RufConcreteObject) ((BitmapObject) rco).clone();
            // self-y
          duplicate_rco.setSelfSelectable( true);
          duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
          duplicate_rco.addSelectable( duplicate_rco);
          duplicate_item_list.add(duplicate_rco);
        }
        else if (rco instanceof PenStroke) 
        {
          RufConcreteObject duplicate_rco =  new PenStroke( (PenStroke) rco);
            // self-y
          duplicate_rco.setSelfSelectable( true);
          duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
          duplicate_rco.addSelectable( duplicate_rco);
          duplicate_item_list.add(duplicate_rco);
        }
      }
    }
    else 
    {
      return;
    }

      // move over to the multiple select case
    setSelectedObjects(duplicate_item_list);
    refreshSelectedObjectsViewObjects();
    // The pasted objects are selected before grouping because the provisional group is built from
    // the selection list.
    createProvisionalCompositeObjectForSelection();
    m_interaction_pane.selectionsExist(true);
    setActionMode(sm_i_SOMETHING_SELECTED_MODE);
    if (m_b_basic_auto_group_mode) 
    {
      if (promoteAnyProvisionalCompositeSelection()) 
      {
        AddCOOperation  add_co_op =  new AddCOOperation(m_provisional_composite_object, this);
        co_operation_list.add(add_co_op);
      }
    }
    AddObjectsOperation  add_objects_op =  new AddObjectsOperation(
      (DList) duplicate_item_list.clone(), co_operation_list,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
      // create the ring item/encircling region marker works
    BoundingBox bbox =  Geometry.unionOfBoundingBoxes(duplicate_item_list);
    // The indicator is a semi-transparent rectangle over the union box of the pasted objects. It
    // is removed by the next clearSelectedObjectsList.
    Bitmap encircling_mask_highlight_bitmap =  Bitmap.makeSemitransparentRectangleBitmap(bbox);
    EncirclingRegionIndicator eri =  new EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
    m_dl_ceri_list.add(eri);
    m_interaction_pane.addDisplayObject(eri);
    addPrimaryObjects(duplicate_item_list);
    // Appended at the end of the display list, so pasted objects appear on top.
    disp_list.splice(disp_list.size(), (DList) duplicate_item_list.clone());
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
  }
  /**
   * Copies bitmaps and pen strokes 30 units right and down, selects the copies and appends them on
   * top. If auto grouping promotes a group, that group and the objects are recorded as two
   * separate operations, group first. Unlike paste, the cut buffer is untouched and no encircling
   * indicator is shown.
   */
  public void duplicateItems(DList rco_list) 
  {
    DList duplicate_item_list = new DList();
    DList disp_list = m_interaction_pane.getDisplayObjects();

    Enumeration iterator = rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      if (rco instanceof BitmapObject) 
      {
        RufConcreteObject duplicate_rco =  (RufConcreteObject) ((BitmapObject) rco).clone();
        duplicate_rco.setSelfSelectable( true);
        duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
        duplicate_rco.addSelectable( duplicate_rco);
        ((BitmapObject) duplicate_rco).translate( 30f,30f);
        duplicate_item_list.add(duplicate_rco);
      }
      else if (rco instanceof PenStroke) 
      {
        RufConcreteObject duplicate_rco =  new PenStroke( (PenStroke) rco);
        ((PenStroke) duplicate_rco).translate( 30f,30f);
          // self-y
        duplicate_rco.setSelfSelectable( true);
        duplicate_rco.addSelectable( RufObject.m_null_ruf_object);	
        duplicate_rco.addSelectable( duplicate_rco);
        duplicate_item_list.add(duplicate_rco);
      }
    }

      // move over to the multiple select case
    setSelectedObjects(duplicate_item_list);
    refreshSelectedObjectsViewObjects();
    createProvisionalCompositeObjectForSelection();
    setActionMode(sm_i_SOMETHING_SELECTED_MODE);
    if (m_b_basic_auto_group_mode) 
    {
      if (promoteAnyProvisionalCompositeSelection()) 
      {
        AddCOOperation  add_co_op =  new AddCOOperation(m_provisional_composite_object, this);
        m_UndoEditAdmin_myEditManager.addEditableOperation(add_co_op);
      }
    }
    AddObjectsOperation  add_objects_op =  new AddObjectsOperation(
      (DList) duplicate_item_list.clone(), new DList(),this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
    addPrimaryObjects(duplicate_item_list);
    disp_list.splice(disp_list.size(), (DList) duplicate_item_list.clone());
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
  }
  
  /**
   * Replaces the objects with one merged object: a single pen stroke if all are strokes that can
   * be joined, otherwise a bitmap union of their bitmaps and rendered strokes. Groups with members
   * outside the list swap the merged members for the new object; groups made only of merged
   * objects are left as they are. One AddObjectsOperation records the new object and carries the
   * removal and membership changes.
   */
  public void mergeItems(DList rco_list) 
	{
    RufConcreteObject merge_rco = null;
    DList union_co_list =  new DList();
    DList ok_union_co_list =  new DList();
    DList bitmap_list =  new DList();
    DList rco_obsolete_co_list =  new DList();
    DList change_op_list =  new DList();

    RufConcreteObject.alignRCOsOrderWithReferenceDList( rco_list, m_dl_primary_object_list);
    boolean b_all_penstrokes = true;
    Enumeration iterator = rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      union_co_list = Util.setUnion( union_co_list, gatherCOsSupportedByRCO( rco));
      if (!( rco instanceof PenStroke)) 
      {
        b_all_penstrokes = false;
      }
    }
    if (b_all_penstrokes) 
    {
      merge_rco =  PenStroke.attemptToMergePenStrokes( rco_list);
      if (merge_rco == null) 
      {
        b_all_penstrokes = false;
      }
    }
    if (!b_all_penstrokes) 
    {
      iterator =  rco_list.elements();
      while (iterator.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
        if (rco instanceof BitmapObject) 
        {
          BitmapObject bo = (BitmapObject) rco;
          bitmap_list.add( bo.getBitmap());
        }
        else if (rco instanceof PenStroke) 
        {
          PenStroke ps = (PenStroke) rco;
          Bitmap ps_bitmap =  Bitmap.createAndRenderPathIntoColorBitmap( ps.getPath(), ps.getColor().getRGB());
          bitmap_list.add( ps_bitmap);
        }
        // The union and its object are rebuilt on each pass. Only the one from the last pass is
        // kept, and it covers all the bitmaps collected by then.
        Bitmap merge_bitmap =  Bitmap.union( bitmap_list);
        BitmapObject merge_bo =  new BitmapObject( merge_bitmap);
        merge_rco = merge_bo;
      }
    }
    merge_rco.setSelfSelectable( true);
    merge_rco.addSelectable( RufObject.m_null_ruf_object);	
    merge_rco.addSelectable( merge_rco);
    iterator = union_co_list.elements();
    while (iterator.hasMoreElements()) 
    {
      CompositeObject co =  (CompositeObject) iterator.nextElement();
        // would this be made obsolete by the merge?
      if (Util.setDifference( co.getSupportAtoms(), rco_list).size() > 0) 
      {
          // no.  at least one support atom outside rco_list remains, so the
          // composite keeps its support role.
        ok_union_co_list.add( co);
      }
    }
    // Each surviving group loses the merged members it had and gains the merged object, and its
    // box is recomputed. A ChangeCOMembershipOperation records the old and new members.
    iterator = ok_union_co_list.elements();
    while (iterator.hasMoreElements()) 
    {
      CompositeObject co =  (CompositeObject) iterator.nextElement();
      DList this_co_now_obsolete_rcos = Util.setIntersection( co.getSupportAtoms(), rco_list);
      Enumeration iterator2 = this_co_now_obsolete_rcos.elements();
      while (iterator2.hasMoreElements()) 
      {
        RufConcreteObject rco =  (RufConcreteObject) iterator2.nextElement();
        co.removeSupportAtomDealWithSupportRole( rco);
      }
      co.addSupportAtomDealWithSupportRole( merge_rco);
      BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(co.getSupportAtoms()); 
      co.setBoundingBox(new_bbox);
      DList merge_rco_dlist = new DList();
      merge_rco_dlist.add(merge_rco);
      ChangeCOMembershipOperation change_op =  new ChangeCOMembershipOperation( 
        co, this_co_now_obsolete_rcos, 
        merge_rco_dlist, this);
      change_op_list.add(change_op);
    }
    RemoveObjectsOperation remove_objects_op =  new RemoveObjectsOperation( rco_list, null, change_op_list,this);
    DList merge_rco_dlist = new DList();
    merge_rco_dlist.add(merge_rco);
    AddObjectsOperation add_objects_op =  new AddObjectsOperation(merge_rco_dlist, remove_objects_op,this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
    removePrimaryObjects(rco_list);
    iterator =  rco_list.elements();
    while (iterator.hasMoreElements()) 
    {
      RufConcreteObject rco =  (RufConcreteObject) iterator.nextElement();
      m_interaction_pane.removeDisplayObject(rco);
    }
      // move over to the single select case
    merge_rco_dlist = new DList();
    merge_rco_dlist.add(merge_rco);
    setSelectedObjects(merge_rco_dlist);
    refreshSelectedObjectsViewObjects();
    addPrimaryObject(merge_rco);
    m_interaction_pane.addDisplayObject(merge_rco);
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    return;
	}
  
  /**
   * Replaces each selected bitmap object with one object per connected component of its opaque
   * pixels, making the background transparent first if needed. The groups of the selected objects
   * are dissolved beforehand. The new pieces are selectable, appended on top, and not selected. No
   * undo operation is recorded.
   */
  public void breakSelectedBitmapObjectsIntoConnectedComponents() 
  {
    DebugOutput.println(" in breakSingle...");
    removeRCOsGroupMemberships(m_dl_selected_objects_list);
    Enumeration iterator = m_dl_selected_objects_list.elements();
    try 
    {
      Viewer.showActivityIndicator();
      while (iterator.hasMoreElements()) 
      {
        Object object =  iterator.nextElement();
        if (object instanceof BitmapObject) 
          {
          BitmapObject orig_bo =  (BitmapObject) object;
          Bitmap orig_bitmap = orig_bo.getBitmap();
          DebugOutput.println("calling bitmap.connectedFiguresMask() on "+
            orig_bitmap.toString());
          if (!orig_bitmap.m_b_backgroundTransparent) 
            {
            orig_bitmap.makeBackgroundTransparent();
            }
          Viewer.showActivity("Masking");
          DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(2);
          Enumeration cc_iterator = connected_component_bitmaps.elements();
          removePrimaryObject(orig_bo);
          m_interaction_pane.removeDisplayObject(orig_bo);
          Viewer.showActivity("BitmapObjects");
          while (cc_iterator.hasMoreElements()) 
            {
            Bitmap bitmap =  (Bitmap) cc_iterator.nextElement();
            BitmapObject bo = new BitmapObject(bitmap);
            bo.setSelfSelectable( true);
            bo.addSelectable(RufObject.m_null_ruf_object);	
            bo.addSelectable( bo);
            addPrimaryObject(bo);
            m_interaction_pane.addDisplayObject(bo);
            }
          }
        }
      }
    finally 
    {
      Viewer.hideActivityIndicator();
    }
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

  public float CLUSTER_SCORE_THRESHOLD =  0.6f;
  public float CLUSTER_STABILITY_THRESHOLD =  0.4f;
  /**
   * Set once structuring has finished; auto font sizing over several selected objects depends on
   * it.
   */
  public boolean m_b_structure_run_p =  false;
  /**
   * Static fields keep the intermediate lists of the last structuring run reachable after the
   * method returns; each run overwrites them.
   */
  public static DList db_vrss;     // any image part regions
  public static DList db_boss;      // any objects in the image (some may have anything in them)
  public static DList db_bors;      // initial fig figs
  public static DList db_borps;     // initial pradd fig figs
  public static DList db_bors2;      // grown fig/ground
  public static DList db_bors3;      // dilated
  public static DList db_borps3;     // dilated + pradd
  public static DList db_bors4;      // consolidated several group regions
  public static DList db_borps4;     // consolidated several group regions + pradd
  public static DList db_bors5;      // hull fill (isolated chars/lines) + doc bound
  public static DList db_borps5;     // hull fill (isolated chars/lines) + doc bound + pradd
  public static DList db_wgrs;         // WORK REGIONS
  public static DList db_bors6;  
  public static DList db_sc;
  public static DList db_sc0802;

  /**
   * Replaces the selected bitmaps with component objects and builds groups from their layout. Pen
   * strokes are put back untouched. The bitmaps are unioned, split into components and filtered.
   * Ridge segments, proximity clustering and repeated merging and alignment of object chains then
   * produce text lines and word groups. Each resulting chain becomes a CompositeObject offered as
   * a selection option on its members.
   */
  public void structureSelectedObjects () {
    DebugOutput.println (" in structureSelectedObjects...");
    try {
      if (m_dl_selected_objects_list.size() < 1) return;
      // Selected objects leave both lists and lose their group memberships before processing; pen
      // strokes are put back on top inside the loop below.
      removePrimaryObjects (m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects (m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        if (rco instanceof PenStroke) {
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject)) {
          DebugOutput.println (" problem: encountered a non-BitmapObject: "+rco.toString());
        } else {
          BitmapObject bo = (BitmapObject)rco;

          if (!bo.getBitmap().isBackgroundTransparent())
            bo.getBitmap().makeBackgroundTransparent ();
        }
      }
      // All selected bitmaps are unioned into one containing bitmap, which is then segmented.
      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);

      Viewer.showActivityIndicator();
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println ("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
      Viewer.showActivity("Masking");
      DList connected_component_bitmaps =
        orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
      Viewer.showActivity("Dusting");
      connected_component_bitmaps =
        VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);
      iterator = connected_component_bitmaps.elements();

      if (m_menuItem_EditConnectedFigures != null)
        m_menuItem_EditConnectedFigures.setEnabled (false);

      Viewer.showActivity("BitmapObject");
      DList bos = new DList ();
      while (iterator.hasMoreElements()) {
        Bitmap bitmap = (Bitmap)iterator.nextElement();
        BitmapObject bo = new BitmapObject (bitmap);
        bos.add (bo);
        bo.setSelfSelectable (true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      // Objects of outlier size are left out of the ridge and clustering steps but stay in the
      // document.
      DList boss = BitmapObject.filterOutlierSizeBitmapObjects (bos);

      Viewer.showActivity("Ridges");
      VoronoiRidgeSegment.setOrWeightingFactor(5f);
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments (binary_bitmap, boss);
      // the ridge computation leaves its results in static fields of VoronoiRidgeSegment
      vrs = VoronoiRidgeSegment.vrss;
      bos = VoronoiRidgeSegment.boss;
      DList cass = VoronoiRidgeSegment.cass;
      db_vrss =
        vrs;
      Viewer.showActivity("consolidating links");
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);
      Viewer.showActivity("Clusters");
      SimpleCluster.setClusterRule (2);
      SimpleBitmapObjectProximityCluster root_cluster =
        (SimpleBitmapObjectProximityCluster)SimpleCluster.runTreeClustering (boss);
      // A null root cluster ends the run after the new objects are in place, before any groups are
      // made.
      if (root_cluster == null) return;
      Viewer.showActivity("grouping clusters");
      DList sc =
        root_cluster.returnDescendentsSortedByScore();
      // The cluster list is pruned by score at 0.8, then by stability at 0.2, and the remaining
      // clusters become object chains.
      DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc, 0.8f), 0.2f);
      DList bors = BORiver.makeBORiversFromClusters(sc0802);
      db_bors = (DList)bors.clone();

      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
      db_borps = (DList)borps.clone();

      // The share-support, merge and alignment steps are repeated over the growing chain lists,
      // each round starting from the previous round's result.
      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
      db_bors2 = (DList)bors2.clone();

      DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
      BORiver.mopUpContainedBOs(bors3);

      db_bors3 = (DList)bors3.clone();

      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
      DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);
      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);
      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);

      db_boss = boss;
      db_sc = sc;
      db_sc0802 = sc0802;
      db_borps = borps;
      db_bors2 = bors2;
      db_bors3 = bors3;
      db_borps3 = borps3;
      db_bors = bors;
      db_bors4 = bors4;
      db_bors5 = bors5;
      db_borps5 = borps5;
      db_bors6 = bors6;
      db_wgrs = wgrs;
      DList composite_object_list = new DList();

      Viewer.showActivity("resulting structures");
        DList all_groups = Util.append(bors6, wgrs);
        iterator = all_groups.elements();
        while (iterator.hasMoreElements()) {
          BORiver bor = (BORiver) iterator.nextElement();
          // Each member lists the new group among its selectables, so cycling through a member's
          // options reaches the group.
          CompositeObject composite_object = new CompositeObject (bor.getMemberBOs(), true);
          composite_object.setSelfSelectable(true);
          composite_object_list.add(composite_object);
          Enumeration iterator2 = composite_object.getSupportAtoms().elements();
          while (iterator2.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
            rco.addSelectable(composite_object);
          }
        }

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      m_b_structure_run_p = true;
    } finally {
      Viewer.hideActivityIndicator();
    }
  }

  public DList problem_cfs = null;
  public DList cf2_chars, cf2_strokes, cf2_longbitmaps;
  public static Bitmap m_last_bitmap;
  public static DList m_ccrvos;
  public static DList m_char_type_bitmaps;
  /**
   * Variant that classifies connected figures into characters, strokes and long bitmaps, and
   * builds curvilinear objects for the strokes. It links their ends to find closed paths and
   * alignment groups, and makes a CompositeObject for each closed path or alignment group whose
   * member bitmaps are not already grouped. It stops there, without the clustering stage of
   * structureSelectedObjects.
   */
  public void structureSelectedObjectsExperimental () {
    problem_cfs = new DList();
    DebugOutput.println (" in structureSelectedObjects...");
    DebugOutput.println ("classifier loaded");
    try {
      if (m_menuItem_EditConnectedFigures != null)
        m_menuItem_EditConnectedFigures.setEnabled (false);
      if (m_dl_selected_objects_list.size() < 1) return;
      removePrimaryObjects (m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects (m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        if (rco instanceof PenStroke) {
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject)) {
          DebugOutput.println (" problem: encountered a non-BitmapObject: "+rco.toString());
        } else {
          BitmapObject bo = (BitmapObject)rco;

          if (!bo.getBitmap().isBackgroundTransparent())
            bo.getBitmap().makeBackgroundTransparent ();
        }
      }
      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);

      Viewer.showActivityIndicator();


      orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println ("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "+orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");

      DList cf2s = ConnectedFigure2.
        readoutClassifiedAndSplitFigures (orig_bitmap, ConnectedFigure2.m_default_connectivity);
      DList[] cf2s_by_type = ConnectedFigure2.
        collectPrincipalConnectedFiguresTypes (cf2s, ConnectedFigure2.DEFAULT_THRESHOLD_ARRAY);
      cf2_chars = cf2s_by_type[0];
      cf2_strokes = cf2s_by_type[1];
      cf2_longbitmaps = cf2s_by_type[2];
      iterator = cf2s.elements();

      Viewer.showActivity("Sorting "+cf2_chars.size()+" "+cf2_strokes.size()+" "+cf2_longbitmaps.size());
      DList bos = new DList ();
      DList char_bos = new DList();
      DList crvos = new DList();
      while (iterator.hasMoreElements()) {
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        cf2.carveSourceBitmapRegion(orig_bitmap);
        BitmapObject bo = new BitmapObject (cf2.getSourceBitmap());
        if (bo == null) problem_cfs.add(cf2);
        bos.add (bo);
        bo.setSelfSelectable (true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
        // Only stroke figures get a curvilinear counterpart; character and long figures are
        // collected separately.
        if (cf2_strokes.contains(cf2)) {
          CurvilinearObject crvo = new CurvilinearObject(cf2, bo);
          crvos.add(crvo);
        }
        if (cf2_chars.contains(cf2) || cf2_longbitmaps.contains(cf2)) {
          char_bos.add(bo);
        }
      }
      /******************************************
       * curvilinear objects ************************
       ******************************************/
      Viewer.showActivity("CurvilinearObjects");
      DList crvosr = crvos;
      /******************************************
       * closed path objects ************************
       ******************************************/
      Viewer.showActivity("Closures");
        SimpleEndLink.linkCOs (crvosr);
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
      s.cpos = cpos;
      /******************************************
       * alignments and extensions ************************
       ******************************************/
      Viewer.showActivity("Alignments");
      DList crvos_alex = s.alignmentAndExtendedGroupCOs(crvosr);
      s.cos_alex = crvos_alex;
      /******************************************
       * composite objects ************************
       ******************************************/
      DList new_cos = new DList();
      Viewer.showActivity("Composite Objects");
      DebugOutput.println ("**** Creating Closure Composite Objects ***");
      iterator = cpos.elements();
      while (iterator.hasMoreElements()) {
        ClosedPathObject cpo = (ClosedPathObject)(iterator.nextElement());
        DList support_crvos = cpo.getSupportAtoms();
        if (support_crvos != null && support_crvos.size() > 0) {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          // A group is created only when no group has exactly these bitmaps, which also prevents
          // duplicates between closed paths and alignment groups.
          if (returnExistingCompositeObjectRepresentingObjects(support_bos) == null) {
            CompositeObject co = new CompositeObject ((DList) support_bos.clone(), true);
            co.setSelfSelectable (true);
            DebugOutput.println ("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of ClosedPathObject "+cpo.toString());
            Enumeration iterator2 = support_bos.elements();
            while (iterator2.hasMoreElements()) {
              RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      DebugOutput.println ("**** Creating Alignment and Continuity Composite Objects ***");
      iterator = crvos_alex.elements();
      while (iterator.hasMoreElements()) {
        CurvilinearObject crvo = (CurvilinearObject)(iterator.nextElement());
        DList support_crvos = crvo.getSupportAtoms();
        if (support_crvos != null && support_crvos.size() > 0) {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          if (returnExistingCompositeObjectRepresentingObjects(support_bos) == null) {
            CompositeObject co = new CompositeObject ((DList) support_bos.clone(), true);
            co.setSelfSelectable (true);
            co.addSelectable(RufObject.m_null_ruf_object);
            co.addSelectable(co);
            DebugOutput.println ("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of CurvilinearObject "+crvo.toString());
            Enumeration iterator2 = support_bos.elements();
            while (iterator2.hasMoreElements()) {
              RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      s.cpos4 = new_cos;
      return;
    } finally {
      Viewer.hideActivityIndicator();
    }

  }

  /**
   * Re-segments the selected bitmaps into character and curve objects, then builds closure,
   * alignment, text-line and word-group CompositeObjects. Returns early on an empty selection, on
   * one that yields no character bitmaps and no curves (putting it back), or on an empty clustering.
   */
  public void structureSelectedObjectsExperimentalOldMethod()
  {
    DebugOutput.println(" in structureSelectedObjects...");
    try
    {
      if (m_menuItem_EditConnectedFigures != null) m_menuItem_EditConnectedFigures.setEnabled(false);
      if (m_dl_selected_objects_list.size() < 1) return;

      removePrimaryObjects(m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof PenStroke)
        {
          // PenStrokes go straight back as primary display objects
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject))
        {
          DebugOutput.println(" problem: encountered a non-BitmapObject: " + rco.toString());
          continue;
        }
        BitmapObject bo = (BitmapObject) rco;
        if (!bo.getBitmap().isBackgroundTransparent())
          bo.getBitmap().makeBackgroundTransparent();
      }

      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list); // in source bitmap coordinate space
      Viewer.showActivityIndicator();
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on " + orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");

      DList bos = new DList();
      DList crvos = new DList();
      DList char_bos = new DList();

      DList char_type_bitmaps = new DList();
      // char_type_bitmaps in image coordinate space
      DList curve_arrays = new DList();
      // curve_arrays in image coordinate space
      Geometry.translateObjects(orig_bitmap.getX(), orig_bitmap.getY(), char_type_bitmaps);
      Geometry.translateObjects(orig_bitmap.getX(), orig_bitmap.getY(), curve_arrays);

      // remove dust bitmaps
      char_type_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps(char_type_bitmaps);
      m_char_type_bitmaps = char_type_bitmaps;
      // char_type_bitmaps should be entirely within orig_bitmap

      // With no character bitmaps and no curves nothing would replace the selection, so it goes
      // back on the primary list and the display (its groups stay dissolved).
      if (char_type_bitmaps.size() < 1 && curve_arrays.size() < 1)
      {
        addPrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.addDisplayObjects(m_dl_selected_objects_list, true);
        return;
      }

      // for CharacterObjects:
      Viewer.showActivity("CharacterObjects");
      for (Enumeration iterator = char_type_bitmaps.elements(); iterator.hasMoreElements();)
      {
        Bitmap bitmap = (Bitmap) iterator.nextElement();
        // Each character bitmap is used to carve a region from the unioned bitmap, and that region
        // becomes the new object.
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe(bitmap);
        BitmapObject bo = new BitmapObject(source_bitmap_region);
        bos.add(bo);
        char_bos.add(bo);
        bo.setSelfSelectable(true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      // for CurvilinearObjects:
      Viewer.showActivity("CurvilinearObjects");
      for (Enumeration iterator = curve_arrays.elements(); iterator.hasMoreElements();)
      {
        CurveArray ca = (CurveArray) iterator.nextElement();
        // A curve is rendered as circles along its length, thresholded, then used to carve its
        // region. The resulting object and its curvilinear counterpart refer to each other.
        Bitmap bitmap = ca.drawRadiusedCirclesIntoBitmap(true);
        bitmap = bitmap.thresholdBitmap();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe(bitmap);
        // protect against bitmap off orig_bitmap
        if (source_bitmap_region != null)
        {
          BitmapObject bo = new BitmapObject(source_bitmap_region);
          m_interaction_pane.addDisplayObject(bo);
          CurvilinearObject crvo = new CurvilinearObject(ca, bo);
          bo.setCurvilinearObjectCounterpart(crvo);
          bos.add(bo);
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);
          crvos.add(crvo);
        }
      }

      DList crvosr = crvos;

      m_ccrvos = crvos;

      // calculate CurvilinearObject closures:
      Viewer.showActivity("Closures");
      SimpleEndLink.linkCOs(crvosr);
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
      s.cpos = cpos;

      // calculate CurvilinearObject alignments between objects:
      Viewer.showActivity("Alignments");
      DList crvos_alex = CurvilinearObject.alignmentAndExtendedGroupCOs(crvosr);
      s.cos_alex = crvos_alex;

      DList new_cos = new DList();

      // CurvilinearObject closure-CompositeObject creation
      // Will only create a closure-CompositeObject if it has not already created a CompositeObject for this support
      Viewer.showActivity("Composite Objects");
      DebugOutput.println("**** Creating Closure Composite Objects ***");
      for (Enumeration iterator = cpos.elements(); iterator.hasMoreElements();)
      {
        ClosedPathObject cpo = (ClosedPathObject) iterator.nextElement();
        DList support_crvos = cpo.getSupportAtoms();
        if ((support_crvos != null) && (support_crvos.size() > 0))
        {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          CompositeObject extant_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
          if (extant_co == null)
          {
            CompositeObject co = new CompositeObject((DList) support_bos.clone(), true);
            co.setSelfSelectable(true);
            // Unlike the other structuring method, each group here remembers the closed path,
            // curve or chain it came from.
            co.setAssociatedGroupingObject(cpo);
            DebugOutput.println("creating CO " + co.toString() + " for support of size " + support_bos.size() + " of ClosedPathObject " + cpo.toString());

            // add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
            for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements();)
            {
              RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }

      // CurvilinearObject alignment-CompositeObject creation (grouping by alignment and continuity)
      // Will only create an alignment-CompositeObject if it has not already created a CompositeObject for this support
      DebugOutput.println("**** Creating Alignment and Continuity Composite Objects ***");
      for (Enumeration iterator = crvos_alex.elements(); iterator.hasMoreElements();)
      {
        CurvilinearObject crvo = (CurvilinearObject) iterator.nextElement();
        DList support_crvos = crvo.getSupportAtoms();
        if ((support_crvos != null) && (support_crvos.size() > 0))
        {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          CompositeObject extant_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
          if (extant_co == null)
          {
            CompositeObject co = new CompositeObject((DList) support_bos.clone(), true);
            co.setSelfSelectable(true);
            co.setAssociatedGroupingObject(crvo);
            DebugOutput.println("creating CO " + co.toString() + " for support of size " + support_bos.size() + " of CurvilinearObject " + crvo.toString());

            // add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
            for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements();)
            {
              RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      s.cpos4 = new_cos;

      Viewer.showActivity("Characters");

      Viewer.showActivity("Ridges");
      // Performing Voronoi ridge segment structuring on character objects:
      DList boss = char_bos;
      // Only character objects take part in ridges and clustering here; curves were grouped above.
      VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss);

      db_vrss = vrs;

      Viewer.showActivity("consolidating links");
      // consolidate VoronoiRidgeSegments to BOs' Links
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

      String viewer_string = new String("Clusters " + (boss.size()));
      Viewer.showActivity(viewer_string);
      // set the clustering rule used for the proximity clustering below
      SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);

      SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss); // returns root_cluster
      if (root_cluster == null) return;
      Viewer.showActivity("grouping clusters");
      DList sc = root_cluster.returnDescendentsSortedByScore(); // sort of mis-named: returns a DList of all the clusters below root_cluster, more-or-less in order of score
      DList sc0802 = SimpleCluster.pruneClustersByScore(sc, 0.8f);
      sc0802 = SimpleCluster.pruneClustersByStability(sc0802, 0.2f);
      DList bors = BORiver.makeBORiversFromClusters(sc0802);
      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
      DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2); // <-- alignments get grouped 
      BORiver.mopUpContainedBOs(bors3); // <-- tags remaining BOs into already existing groups
      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
      DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4); // <-- alignments get grouped 
      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5); // <-- text lines get grouped 
      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6); // <-- word groups get grouped

      db_boss = boss;
      db_sc = sc;
      db_sc0802 = sc0802;
      db_bors = bors;
      db_borps = borps;
      db_bors2 = bors2;
      db_bors3 = bors3;
      db_borps3 = borps3;

      db_bors = bors;
      db_bors4 = bors4;
      db_bors5 = bors5;
      db_borps5 = borps5;
      db_bors6 = bors6;
      db_wgrs = wgrs;

      DList composite_object_list = new DList();
      Viewer.showActivity("resulting structures");
      // CompositeObject creation for resulting BORivers
      DList all_groups = Util.append(bors6, wgrs);
      for (Enumeration iterator = all_groups.elements(); iterator.hasMoreElements();)
      {
        BORiver bor = (BORiver) iterator.nextElement();
        CompositeObject composite_object = new CompositeObject(bor.getMemberBOs(), true);
        composite_object.setSelfSelectable(true);
        composite_object.setAssociatedGroupingObject(bor);
        composite_object_list.add(composite_object);
        // now add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
        for (Enumeration iterator2 = composite_object.getSupportAtoms().elements(); iterator2.hasMoreElements();)
        {
          RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
          rco.addSelectable(composite_object);
        }
      }
      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      m_b_structure_run_p = true;
    }
    finally
    {
      Viewer.hideActivityIndicator();
    }
  }
  /**
   * How finished text is applied. 0 edits an existing text object in place, 1 inserts a new one,
   * and 2 replaces the object or objects it was typed over. editOrInsertText writes the literal
   * numbers.
   */
  public int m_i_text_entry_condition;
  public final static int TEXT_ENTRY_CONDITION_EDIT_EXISTING_TSBO = 0;
  public final static int TEXT_ENTRY_CONDITION_INSERT_NEW_TEXT = 1;
  public final static int TEXT_ENTRY_CONDITION_REPLACE_SELECTED = 2;
  /**
   * Targets of the entry in progress: the text object being edited (condition 0), or the single
   * object or cloned selection being replaced (condition 2).
   */
  public TextStringBitmapObject m_tsbo_for_text_edit;
  RufConcreteObject m_rco_for_text_edit;
  DList m_dl_selections_for_text_edit;
  /**
   * Font size of the entry in progress, in image units; the overlay shows the text at this size
   * times the zoom.
   */
  public int m_current_text_entry_font_size;

  /**
   * Ensures the overlay exists and is a child of the display panel, then validates the panel. It
   * is called at every entry start, re-adding the same pane each time.
   */
  public InvisibleOverlayTextEntry getInvisibleOverlayTextEntryPane()
  {
    getInteractionPane().getInteractionWindow();
    DisplayPanel dp = getInteractionPane().getDisplayPanel();
    initInvisibleOverlayTextEntryPane();
    dp.add(m_textEntry);
    dp.validate();
    return m_textEntry;
  }

  public void initInvisibleOverlayTextEntryPane()
  {
    // Created once, transparent, and registered with TextStringBitmapObject; later calls reuse it.
    if (m_textEntry == null)
    {
      m_textEntry = new InvisibleOverlayTextEntry(this, 0);
      m_textEntry.setOpaque(false); // should draw with a transparent bg
      TextStringBitmapObject.setInvisibleOverlayTextEntry(m_textEntry);
    }
  }

  /**
   * Set while the controller itself writes the toolbar font boxes, so that the setOrChange
   * handlers fired by those writes return at once instead of treating them as user choices.
   */
  public boolean m_b_just_resetting_toolbar = false;
  public static final int sm_i_ROUGH = 0;
  public static final int sm_i_FORMAL = 1;
  public ss02_DisplayPanelMouseMotionListener m_dpmml;

  /**
   * While typing, changes the font of the text being entered and makes it the default. Otherwise
   * the family is applied to selected text objects, and the user is asked whether it should also
   * become the default. With no text object selected, it becomes the default without a question.
   */
  public void setOrChangeFontFamily(String str_font_family)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;

    if (m_b_just_resetting_toolbar) return;

    // The overlay is created hidden on first use, so the isVisible test below has an object to
    // ask.
    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font family while typing...
      m_textEntry.adjustFontFamilyOfExistingText(str_font_family);
      m_text_entry_font_family = str_font_family;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontFamily(str_font_family);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_text_entry_font_family = str_font_family; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  /**
   * Same pattern for size. While typing, the overlay shows size times zoom, so 12 at zoom 1.5
   * displays at 18, and both the current and default sizes take the unzoomed value.
   */
  public void setOrChangeFontSize(int font_size)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;

    if (m_b_just_resetting_toolbar) return;

    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font size while typing...
      m_textEntry.adjustFontSizeOfExistingText((int) (font_size * m_display_panel.getZoom()));
      m_current_text_entry_font_size = font_size;
      m_default_text_entry_font_size = font_size;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontSize(font_size);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font size too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_default_text_entry_font_size = font_size; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  /**
   * Same pattern for colour. Selected pen strokes are recoloured too and also count as a reason to
   * ask about the default.
   */
  public void setOrChangeFontColor(String str_font_color)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;
    Color color = ColorUtils.stringColorToColor(str_font_color);

    if (m_b_just_resetting_toolbar) return;

    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font color while typing...
      m_textEntry.adjustFontColorOfExistingText(ColorUtils.stringColorToColor(str_font_color));
      m_str_text_entry_font_color = str_font_color;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects and PenStrokes
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontColor(str_font_color);
          selected_tsbos_p = true;
        }
        else if (rco instanceof PenStroke)
        {
          ((PenStroke) rco).setColor(color);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font color too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_str_text_entry_font_color = str_font_color; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  public void editOrInsertText()
  {
    // Character.MAX_VALUE, 0xFFFF, means there is no initial character.
    editOrInsertText(Character.MAX_VALUE);
  }


	public void editOrInsertText(char c_initialChar) {
		//		if only 1 item selected, 
		//			& item is a TSBO, then edit it
		//			& item is a BitmapObj, then edit it 
		//			& item is a PenStroke, then start text entry at the last x,y
		//			else start new text entry
		//		if no item selected, start new text entry
		//		if >1 item selected, start text entry over all of them
		DList dl_selections = getSelectedObjects();
		if (dl_selections.size() == 1) {
			Object obj = dl_selections.at(0);

			if (obj instanceof TextStringBitmapObject) {
				// start editing displayed TextStringBitmapObject
				TextStringBitmapObject tsbo = (TextStringBitmapObject) obj;
				// Condition 0: the text object is hidden while its text is edited in the overlay,
				// placed at the object's bitmap position in window pixels. The toolbar boxes show
				// the object's font with the reset flag raised, so no change handler fires.
				m_tsbo_for_text_edit = tsbo;
				m_i_text_entry_condition = 0;
				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
				AttributedText attrText = tsbo.getAttributedText();
				iote.setStyledDocument(iote.makeDefaultStyledDocument(attrText, c_initialChar));
				m_current_text_entry_font_size = ((TextStringBitmapObject) obj).getAttributedText().getDefaultFontSize();
				iote.setLocation(
						(int)(tsbo.getBitmap().getX()*m_display_panel.getZoom()), 
						(int)(tsbo.getBitmap().getY()*m_display_panel.getZoom()), 
						m_display_panel.getZoom());
				iote.adjustFontSizeOfExistingText((int) 
						(m_current_text_entry_font_size * m_display_panel.getZoom()));
						// change size of existing text to the zoomed entry font size
				iote.setFontFamily(tsbo.getAttributedText().getDefaultFontFamily());
				iote.setFontColor( new Color(tsbo.getAttributedText().getDefaultFontColor()) );
				// The caret goes to the end, plus one for an initial typed character. Example:
				// text "abc" with an initial key gives position 4.
				int i_textLength = attrText.m_str_chars.length() + ((
						(c_initialChar != (char)0xFFFF)
						)? 1 : 0);
					// add 1 if there is an initial character
				iote.setCaretPosition(i_textLength);  // Hit the *end* by default.
	
				m_b_just_resetting_toolbar = true;
				m_customizer.m_box_toolbar_Font_family.setSelectedItem(tsbo.getAttributedText().getDefaultFontFamily());
				Integer fjd = new Integer((tsbo.getAttributedText().getDefaultFontSize()));
				setFontSizeSelectedItem(fjd.toString());
				String str_temp_font_color = ColorUtils.getStringForRGBColor(tsbo.getAttributedText().getDefaultFontColor());
				m_customizer.m_box_toolbar_Font_color.setSelectedItem(str_temp_font_color);
				m_b_just_resetting_toolbar = false;
	
				// undisplay object itself while typing
				getInteractionPane().removeDisplayObject(tsbo);
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();

				return;
			} else if (obj instanceof BitmapObject) {
				// start text entry over displayed BitmapObject
				BitmapObject bo = (BitmapObject) obj;
				m_rco_for_text_edit = bo;
				m_dl_selections_for_text_edit = null;
				
				// Over a bitmap, the overlay starts at the bitmap's upper-left corner. With auto
				// font size, the box height becomes the font size, so a 24-unit-tall scribble
				// gives size 24.
				m_i_text_entry_condition = 2;
				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
				if (m_b_auto_font_size_mode) {
					m_current_text_entry_font_size = (int) bo.getBoundingBox().getHeight();
				} else {
					m_current_text_entry_font_size = m_default_text_entry_font_size;
				}
				iote.setLocation( 
						(int)(bo.getBoundingBoxUpperLeftX()*m_display_panel.getZoom()), 
						(int)(bo.getBoundingBoxUpperLeftY()*m_display_panel.getZoom()),
						m_display_panel.getZoom());
				iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
						(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
				if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
				iote.setFontFamily(m_text_entry_font_family);
				iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
				iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
					// change size of existing text to the zoomed entry font size
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
	
				m_b_just_resetting_toolbar = true;
				Integer fjd = new Integer(m_current_text_entry_font_size);
				setFontSizeSelectedItem(fjd.toString());
				m_b_just_resetting_toolbar = false;
	
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();
				
				return;
			} else if (obj instanceof PenStroke) {
				// start text entry for displayed PenStroke, at last x,y
				m_rco_for_text_edit = (RufConcreteObject) obj;
				m_dl_selections_for_text_edit = null;
				m_i_text_entry_condition = 2;

				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();

				m_current_text_entry_font_size = m_default_text_entry_font_size;
				// At a pen stroke, the overlay is placed 4 pixels left of the last mouse point and
				// one font size above it.
				iote.setLocation(getLastX()-4, getLastY()-m_current_text_entry_font_size, m_display_panel.getZoom());

				iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
						(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
				if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
				iote.setFontFamily(m_text_entry_font_family);
				iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
				iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
					// change size of existing text to the zoomed entry font size
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
	
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();

				return;
			} else {
				DebugOutput.println("editOrInsertText doesn't recognize type of object " + obj.toString() + ", will just enter new text as usual");
				// fall through to the case that starts new text entry
			}
		}

		// Reached with no selection, or with one object of a type not handled above: a new text
		// object will be created.
		if (dl_selections.size() <= 1) {
			// easy case of starting solo text object
			m_i_text_entry_condition = 1;
			InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();

			m_current_text_entry_font_size = m_default_text_entry_font_size;
			iote.setLocation(getLastX()-4, getLastY()-m_current_text_entry_font_size, m_display_panel.getZoom());

			iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
					(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
			if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
			iote.setFontFamily(m_text_entry_font_family);
			iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
			iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
				// change size of existing text to the zoomed entry font size
			iote.setupSize(m_display_panel.getZoom());
			iote.setVisible(true);
			iote.showPinkRectangle();
			Util.requestFocusDeferred(iote);
				// give the text pane the keyboard focus

			m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
			m_interaction_pane.getToolbar().revalidate();
			m_interaction_pane.repaint();

			return;
		} else {
			// start text entry over all selected objects, sized to the tallest one
			m_dl_selections_for_text_edit = (DList)dl_selections.clone();
			m_rco_for_text_edit = null;
			m_i_text_entry_condition = 2;

			// construct bbox of all selected items
			BoundingBox union_bbox = Geometry.unionOfBoundingBoxes(dl_selections);

			InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
			// Auto sizing uses the tallest selected box only after structuring has run; otherwise
			// the default size applies.
			if (m_b_auto_font_size_mode && m_b_structure_run_p) {
				m_current_text_entry_font_size = BoundingBox.maxBoundingBoxesHeight(dl_selections);
			} else {
				m_current_text_entry_font_size = m_default_text_entry_font_size;
			}

			iote.setLocation( 
					(int)(union_bbox.getBoundingBoxUpperLeftX()*m_display_panel.getZoom()), 
					(int)(union_bbox.getBoundingBoxUpperLeftY()*m_display_panel.getZoom()),
					m_display_panel.getZoom());
			iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
					(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
			if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
			iote.setFontFamily(m_text_entry_font_family);
			iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
			iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
				// change size of existing text to the zoomed entry font size
			iote.setupSize(m_display_panel.getZoom());
			iote.setVisible(true);
			iote.showPinkRectangle();
			Util.requestFocusDeferred(iote);
				// give the text pane the keyboard focus

			m_b_just_resetting_toolbar = true;
			Integer fjd = new Integer(m_current_text_entry_font_size);
			setFontSizeSelectedItem(fjd.toString());
			m_b_just_resetting_toolbar = false;

			m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
			m_interaction_pane.getToolbar().revalidate();
			m_interaction_pane.repaint();

			return;
		}

	}
	
	public void textEntryCompleted(boolean ok_p) {
		// finish text entry only if the overlay is showing
		if (m_textEntry.isVisible()) {
			m_textEntry.erasePinkRectangle();
			textEntryCompleted(m_textEntry, ok_p);
		}
	}


/**
 * Hides the overlay, rebuilds its document at the unzoomed size and resets the toolbar to the
 * defaults. The text is then applied per m_i_text_entry_condition: 0 rewrites the edited object, 1
 * adds a new object at the overlay position, and 2 replaces the targets and records one
 * AddObjectsOperation carrying their removal. Discarding puts an edited object back on display.
 * The selection is cleared in every case.
 */
public void textEntryCompleted( ITextEntrySource iote, boolean b_keep_text_p) {
   AddObjectsOperation add_objects_op;

   setShiftKeyDown( false);
   setAltKeyDown( false);
   setCtrlKeyDown( false);

   iote.setVisible( false);

   // return focus back to DisplayPanel
   getInteractionPane().getDisplayPanel().requestFocus();

   // The overlay showed the text at size times zoom; going back to the unzoomed size makes the
   // rendered bitmap use image-space size.
   iote.adjustFontSizeOfExistingText( m_current_text_entry_font_size);
   // rebuild the entry's document and default style, then reset the toolbar to the text entry defaults
   {
      InvisibleOverlayTextEntry iote_iote;
      DefaultStyledDocument docTemp; 
      Style defaultStyle;
      AttributedText attributed_textTemp;
      // The source is cast to InvisibleOverlayTextEntry, so only that kind of source can complete
      // here.
      iote_iote = (InvisibleOverlayTextEntry) iote;
      attributed_textTemp = iote.getAttributedText();
      attributed_textTemp.setDefaultFontSize( m_current_text_entry_font_size);
      docTemp = iote_iote.makeDefaultStyledDocument( attributed_textTemp);
      iote_iote.setStyledDocument( docTemp);

      defaultStyle = iote_iote.getDefaultStyle();
      StyleConstants.setFontFamily( defaultStyle, attributed_textTemp.getDefaultFontFamily());
      StyleConstants.setFontSize( defaultStyle, attributed_textTemp.getDefaultFontSize() );
      StyleConstants.setForeground( defaultStyle, new Color( attributed_textTemp.getDefaultFontColor()) );

      m_b_just_resetting_toolbar = true;
         m_customizer.m_box_toolbar_Font_family.setSelectedItem( m_text_entry_font_family);
         Integer fjd = new Integer(m_default_text_entry_font_size);
         setFontSizeSelectedItem( fjd.toString());
         m_customizer.m_box_toolbar_Font_color.setSelectedItem( m_str_text_entry_font_color);
         m_interaction_pane.getToolbar().remove( m_customizer.m_button_toolbar_enterText);
         m_interaction_pane.getToolbar().revalidate();
         m_interaction_pane.repaint();
      m_b_just_resetting_toolbar = false;
   }

         
   if( !b_keep_text_p) {
      if( m_i_text_entry_condition == 0) {
         getInteractionPane().addDisplayObject( m_tsbo_for_text_edit);
      }
        clearSelectedObjectsList();
        refreshSelectedObjectsViewObjects();
      return;
   }

   Bitmap bitmap_of_text = iote.getBitmap();
   AttributedText attributed_text = iote.getAttributedText();

   if( m_i_text_entry_condition == 0) {
      // Edited text that renders 1 pixel or less in either direction counts as deleted, and the
      // object is cut into the buffer with an undo record.
      if( bitmap_of_text == null || bitmap_of_text.getWidth() <= 1 || bitmap_of_text.getHeight() <= 1) {
         DList cut_tsbo_dlist = new DList();
         cut_tsbo_dlist.add( m_tsbo_for_text_edit);
         cutItems( cut_tsbo_dlist, true, null, false);
         new DList();
      }
      else {
         bitmap_of_text.translate( m_tsbo_for_text_edit.getBoundingBoxUpperLeftX(), m_tsbo_for_text_edit.getBoundingBoxUpperLeftY());
         m_tsbo_for_text_edit.setBitmapAndText( bitmap_of_text, attributed_text);
         getInteractionPane().addDisplayObject( m_tsbo_for_text_edit);
      }
   }
   else if( m_i_text_entry_condition == 1) {

      // do not allow empty strings
      if( attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }

      // do not allow a missing or tiny bitmap
      if( bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }
      // New text objects need non-empty text other than a lone newline and a bitmap of at least 4
      // by 4 pixels. The overlay's window position is converted to image units and shifted by 4 on
      // each axis.
      TextStringBitmapObject new_tsbo = new TextStringBitmapObject( bitmap_of_text, attributed_text);
      java.awt.Point location = iote.getLocation();
      new_tsbo.translate( location.x / m_display_panel.getZoom() + 4.0f, location.y / m_display_panel.getZoom() + 4.0f );
      new_tsbo.setSelfSelectable( true);
      new_tsbo.addSelectable( RufObject.m_null_ruf_object);
      new_tsbo.addSelectable( new_tsbo);
      getInteractionPane().addDisplayObject( new_tsbo);
      addPrimaryObject( new_tsbo);

      clearSelectedObjectsList();
      refreshSelectedObjectsViewObjects();
      return;
   }
   else if( m_i_text_entry_condition == 2) {
      // do not allow empty strings
      if( attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }
      // do not allow a missing or tiny bitmap
      if( bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }

      TextStringBitmapObject new_tsbo = new TextStringBitmapObject( bitmap_of_text, attributed_text);

      float f_xTranslate =0, f_yTranslate = 0;
      int i_initialFontSize = 0;

      RemoveObjectsOperation[] roo_passer;

      // Text typed over several objects is placed at their union box's corner plus 4. Through the
      // promoted provisional group, it is linked as an alternative interpretation of that group.
      if( m_dl_selections_for_text_edit != null) {
         BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes( m_dl_selections_for_text_edit);
         f_xTranslate = selectedBox.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4f ;
         f_yTranslate = selectedBox.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4f ;

         promoteAnyProvisionalCompositeSelection();
         if( m_provisional_composite_object != null) {
            m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents();

               AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps( m_provisional_composite_object, new_tsbo);
         }
         else DebugOutput.println( "replacing m_dl_selections_for_text_edit list of length " + m_dl_selections_for_text_edit.size() + " with TSBO " + new_tsbo.toString() + " but found m_provisional_composite_object to be null");
      }
      else if( m_rco_for_text_edit != null) {
         // Over one object, the text is aligned with that object's corner plus 4 and linked to it.
         // The object is then placed in a list so that both kinds of target go through the same
         // cut below.
         f_xTranslate = m_rco_for_text_edit.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4f ;
         f_yTranslate = m_rco_for_text_edit.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4f ;

         AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps( m_rco_for_text_edit, new_tsbo);
         
         m_dl_selections_for_text_edit = new DList();
         m_dl_selections_for_text_edit.add( m_rco_for_text_edit);

         m_rco_for_text_edit = null;
      }
      new_tsbo.translate( f_xTranslate, f_yTranslate);

      new_tsbo.setSelfSelectable( true);
      new_tsbo.addSelectable( RufObject.m_null_ruf_object);
      new_tsbo.addSelectable( new_tsbo);


      roo_passer = new RemoveObjectsOperation[1];
         // The targets are cut without going to the buffer and without being recorded, and are
         // marked as being replaced. The returned remove operation is carried by the
         // AddObjectsOperation below.
         cutItems( m_dl_selections_for_text_edit, false, roo_passer, true);

      DList dl_new_tsbo = new DList();
      dl_new_tsbo.add( new_tsbo);
      add_objects_op = new AddObjectsOperation( dl_new_tsbo, roo_passer[0], this);
      
      m_UndoEditAdmin_myEditManager.addEditableOperation( add_objects_op);

      m_dl_selections_for_text_edit = null;
      new DList();
      
      getInteractionPane().addDisplayObject( new_tsbo);
      addPrimaryObject( new_tsbo);
   }

   clearSelectedObjectsList();
   refreshSelectedObjectsViewObjects();
}

public void restoreToolbarFontDefaults() {
   // marks the following toolbar updates as a reset
   m_b_just_resetting_toolbar = true;
      // Puts the default family, size and colour back in the toolbar boxes.
      m_customizer.m_box_toolbar_Font_family.setSelectedItem( m_text_entry_font_family);
      Integer fjd = new Integer(m_default_text_entry_font_size);
      setFontSizeSelectedItem( fjd.toString());
      m_customizer.m_box_toolbar_Font_color.setSelectedItem( m_str_text_entry_font_color);
   m_b_just_resetting_toolbar = false;
}


public void setFontSizeSelectedItem( String str_item) {
   // The size box is made non-editable while the item is set, and its previous editability is
   // restored afterwards.
   boolean b_currentlyEditable = m_customizer.m_box_toolbar_Font_size.isEditable();
   m_customizer.m_box_toolbar_Font_size.setEditable( false);
   m_customizer.m_box_toolbar_Font_size.setSelectedItem( str_item);
   m_customizer.m_box_toolbar_Font_size.setEditable( b_currentlyEditable);
}



public void setToolbarFontPropertiesToThatOfTSBO( RufConcreteObject rco) {
   // Shows a text object's family, size and colour in the toolbar with the reset flag raised;
   // other objects are ignored.
   if( ! (rco instanceof TextStringBitmapObject) ) return;
   TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;


   m_b_just_resetting_toolbar = true;
      m_customizer.m_box_toolbar_Font_family.setSelectedItem( tsbo.getAttributedText().getDefaultFontFamily());
      Integer fjd = new Integer(tsbo.getAttributedText().getDefaultFontSize());
      setFontSizeSelectedItem( fjd.toString());
      String str_temp_font_color = ColorUtils.getStringForRGBColor( tsbo.getAttributedText().getDefaultFontColor());
      m_customizer.m_box_toolbar_Font_color.setSelectedItem( str_temp_font_color);
   m_b_just_resetting_toolbar = false;
}


public int getObjectFormalityLevel( RufObject ro) {
   // 1 for text objects, 0 for anything else, -1 if a class cannot be loaded
   try {
   // Only exact classes match, so a subclass of TextStringBitmapObject falls through to level 0.
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.TextStringBitmapObject"))) return(1);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.BitmapObject"))) return(0);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.PenStroke"))) return(0);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.CompositeObject"))) return(0);
   }
   catch( ClassNotFoundException e) {
      DebugOutput.println( "getObjectFormality... class not found for rco " + ro.toString());
      return(-1);
   }
   return(0);
}


/**
 * Swaps the selection for its alternative form at the requested level. First, a group with exactly
 * the selected members may have a counterpart; if that counterpart's level matches, the group's
 * members go out and the counterpart comes in. Otherwise each selected object's first
 * alternative-formality relation is used: a group counterpart brings in all its members, a single
 * object brings in itself. Lists, display and selection are updated and recorded as one operation.
 */
public void swapInFormalityCounterpartsForSelectedObjects( int to_formality) {
   DList swap_out_objects = new DList();
   DList swap_in_objects = new DList();

   boolean aok = false;
   // This lookup sorts the selection list in place.
   CompositeObject co = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list);
   if( co != null) {
      RufObject counterpart_ro = co.getFormalityCounterpart();
      if( counterpart_ro != null) {
         int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
         if( to_formality == counterpart_ro_formality_level) {
            swap_out_objects = Util.append( swap_out_objects, co.getSupportAtoms());
            swap_in_objects.add( counterpart_ro);
            aok = true;
         }
      }
   }
   if( aok == false) {
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while( iterator.hasMoreElements() ) {
         RufConcreteObject selected_rco = (RufConcreteObject) iterator.nextElement();
         OrderedSet afri_roles = selected_rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
         if( afri_roles != null) {
            Enumeration roles_iterator = afri_roles.elements();
            if( roles_iterator.hasMoreElements()) {
               AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();

               RufObject counterpart_ro = afri.getRelatedToObject();
               int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
               if( to_formality == counterpart_ro_formality_level) {
                  if( counterpart_ro instanceof CompositeObject) {
                     co = (CompositeObject) counterpart_ro;
                        swap_out_objects.add( selected_rco);
                        swap_in_objects = Util.append( swap_in_objects, co.getSupportAtoms());
                  }
                  else if( counterpart_ro instanceof RufConcreteObject) {
                     swap_out_objects.add( selected_rco);
                     swap_in_objects.add( counterpart_ro);
                  }
               }
            }
         }
      }
   }
   m_interaction_pane.removeDisplayObjects( swap_out_objects, false);
   removePrimaryObjects( swap_out_objects);
   m_interaction_pane.addDisplayObjects( swap_in_objects, false);
   addPrimaryObjects( swap_in_objects);

   removeSelectedObjects( swap_out_objects);
   addSelectedObjects( swap_in_objects);

   // The remove operation is carried inside the add operation, so the swap is recorded as a single
   // entry.
   RemoveObjectsOperation remove_objects_op = new RemoveObjectsOperation( swap_out_objects, null, this);
   DList associated_ops = new DList();
   associated_ops.add( remove_objects_op);
   AddObjectsOperation add_objects_op = new AddObjectsOperation( swap_in_objects, associated_ops, this);
   m_UndoEditAdmin_myEditManager.addEditableOperation( add_objects_op);
}



public boolean[] assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects() {
   // 0 means TSBO, 1 means BitmapObject or any other RufConcreteObject
   boolean[] formality_possibilities = new boolean[2];
   // Flag 0 is set for a level-1 counterpart and flag 1 for a level-0 one. A group with exactly
   // the selected members and a counterpart decides alone. Otherwise each selected object's first
   // relation contributes. Level -1 sets neither flag.
   RufObject co = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list);
   if( co != null) {
      RufObject counterpart_ro = co.getFormalityCounterpart();
      if( counterpart_ro != null) {
         int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
         if( counterpart_ro_formality_level == 1) formality_possibilities[0] = true;
         else if( counterpart_ro_formality_level == 0) formality_possibilities[1] = true;
         return(formality_possibilities);
      }
   }
   Enumeration iterator = m_dl_selected_objects_list.elements();
   while( iterator.hasMoreElements() ) {
      RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      OrderedSet afri_roles = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
      if( afri_roles != null) {
         Enumeration roles_iterator = afri_roles.elements();
         if( roles_iterator.hasMoreElements()) {
            AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
            RufObject counterpart_ro = afri.getRelatedToObject();
            int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
            if( counterpart_ro_formality_level == 1) formality_possibilities[0] = true;
            if( counterpart_ro_formality_level == 0) formality_possibilities[1] = true;
         }
      }
   }
   return(formality_possibilities);
}



/**
 * Shows a text entry prefilled with the object's existing text tag. On OK it updates that tag's
 * metadata object or, if there is none, creates one of the same type 0 used for the lookup and
 * links it to the object. Cancel changes nothing. The change is not recorded for undo.
 */
public void editTextTag( RufObject ro) {
   String metadata_text = null;
   MetadataObject mdo = null;
   MetadataObject existing_text_tag_mdo = null;
   SimpleTextEntry ste;

   getInteractionPane().getDisplayPanel();

   // check for pre-existing text tag
   ro.getRelationsOfType("MetadataLink");
   existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType( ro, 0);
   metadata_text = MetadataObject.getTextTagString( ro);
   if( metadata_text != null) {
      DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
      ste = new SimpleTextEntry( "Edit Text Tag", true, metadata_text);
   }
   else {
      ste = new SimpleTextEntry( "Edit Text Tag", true);
   }

   ste.setVisible(true);

   if( !ste.wasOkClose()) {
      return;
   }
   metadata_text = ste.getText();

   clearLatestSplitOperations();

   DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

   if( existing_text_tag_mdo != null ) {
      existing_text_tag_mdo.setMetadataString( metadata_text);
   }
   else {
      mdo = new MetadataObject( 0, metadata_text);
      MetadataLink mdl = new MetadataLink( ro, mdo);
      ro.addRelation( mdl);
   }
}

/**
 * Same as editTextTag but for metadata type 1, and the entered text is trimmed of surrounding
 * whitespace.
 */
public void editHyperlink( RufObject ro) {
   String metadata_text = null;

   MetadataObject mdo = null;
   MetadataObject existing_hyperlink_mdo = null;
   SimpleTextEntry ste;

   getInteractionPane().getDisplayPanel();

   // check for pre-existing hyperlink
   ro.getRelationsOfType("MetadataLink");
   existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType( ro, 1);
   metadata_text = MetadataObject.getHyperlinkTextString( ro);
   if( metadata_text != null) {
      DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
      ste = new SimpleTextEntry( "Edit Hyperlink", true, metadata_text);
   }
   else {
      ste = new SimpleTextEntry( "Edit Hyperlink", true);
   }

   ste.setVisible(true);

   if( !ste.wasOkClose()) return;
   metadata_text = ste.getText();
   metadata_text = metadata_text.trim();
   clearLatestSplitOperations();

   DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

   if( existing_hyperlink_mdo != null) {
      existing_hyperlink_mdo.setMetadataString( metadata_text);
   }
   else {
      mdo = new MetadataObject( 1, metadata_text);
      MetadataLink mdl = new MetadataLink( ro, mdo);
      ro.addRelation( mdl);
   }
}
   

public void setUndoEditAdmin( ss02_UndoEditAdmin uea) {
   m_UndoEditAdmin_myEditManager = uea;
}

public void resetEditManager() {
   // Discards only the current buffer's undo history.
   m_UndoEditAdmin_myEditManager.discardAllEdits();
}


/**
 * Standalone form of the length formula used in performKeystoneCorrection: theta = atan2(f, v) and
 * l = -m(d+f)/(m·sin theta - f·cos theta). Example: m = 100 and v = f = d = 1000 give about 314.
 */
public static float testl( float m, float v, float d, float f) {
   float theta, l;

   theta = Fmath.atan2( f, v);

   l = -1 * (( m * ( d+f)) / ( m * Fmath.sin( theta) -  f * Fmath.cos( theta)));

   return(l);
}
    
}
