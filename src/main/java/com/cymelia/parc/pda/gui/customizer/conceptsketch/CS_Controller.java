package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.applications.conceptsketch.ConceptSketchRecognizer;
import com.cymelia.parc.pda.applications.conceptsketch.StrokeQueue;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_ChainedMotionRSDListener;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.IPSODIO;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class CS_Controller extends Controller {

	public CS_Controller(InteractionPane interaction_pane, CS_Customizer customizer) {
		m_interaction_pane = interaction_pane;
		m_customizer = customizer;
		m_display_panel = interaction_pane.getDisplayPanel();
		m_interaction_pane.setController(this);
		m_display_panel.setSelectionDistance(ms_f_INKSCRIBESELECTDISTANCE);
		PenStroke.setMinPathLength(DEFAULT_MIN_PATH_LENGTH);
		Bitmap.setDefaultImageProcessingType(Bitmap.STANDARD);
		m_dl_primary_object_list = new DList();
		m_dl_selected_objects_list = new DList();
		m_raw_stroke_queue = new StrokeQueue();
		m_finished_stroke_queue = new StrokeQueue();
		// Both queues are started before the recognizer is built, so it never receives a queue
		// that is not yet running.
		m_raw_stroke_queue.start();
		m_finished_stroke_queue.start();
		m_all_raw_strokes = new DList();
		// These two tables map in opposite directions, id to object and object to id, and must be
		// kept in step. getObjectsForIds reads the first and buildIdArrayForObjects reads the
		// second. Keys are boxed ids; 200 is only the initial capacity.
		m_ppdid_to_gui_object_hashtable = new Hashtable(200);
		m_gui_object_to_ppdid_hashtable = new Hashtable(200);
		// The recognizer gets the panel size only once, here. Later size changes are not passed on
		// by this class.
		m_cs_recognizer = new ConceptSketchRecognizer(m_raw_stroke_queue, m_finished_stroke_queue, m_display_panel.getWidth(), m_display_panel.getHeight());
		m_cs_recognizer.setCSController(this);
		m_cs_recognizer_thread = new Thread(m_cs_recognizer);
		DebugOutput.println(" recognizer flag: " + ConceptSketchRecognizer.getRunningStatus());
		// The flag is cleared before the recognizer thread starts, so every wait loop here holds
		// off until the recognizer reports it is ready. Clearing it after start() would let it
		// overwrite a readiness signal the thread had already given.
		setOkToCallRecognizer(false);
		m_cs_recognizer_thread.start();	
	}

	public void initialize(){

	}
	
	public void setOkToCallRecognizer(boolean val) { 
		m_b_ok_to_call_recognizer = val;
	}
	
	public void setDisplayPanelMouseListener( CS_DisplayPanelMouseListener val ) { 
		m_display_panel_mouse_listener = val;
	}

		public InteractionPane m_interaction_pane;
		public DisplayPanel m_display_panel;
		public CS_Customizer m_customizer;
    	public CS_DisplayPanelMouseListener m_display_panel_mouse_listener;
		
		public ConceptSketchRecognizer m_cs_recognizer;
		public Thread m_cs_recognizer_thread;
		
		public static final float ms_f_SHORTLINECUTOFF = 5;
		public static final float ms_f_SELECTIONCUTOFF = ms_f_SHORTLINECUTOFF;
		public static final float ms_f_INKSCRIBESELECTDISTANCE = 8;
		public static final float DEFAULT_MIN_PATH_LENGTH = ms_f_SHORTLINECUTOFF;
		
		/**
		 * Static, so these dot limits are shared by every controller.
		 */
		public static int m_max_size_of_previous_stroke_to_accept_a_dot = 6;
		public static float m_max_length_of_previous_stroke_to_accept_a_dot = 10;
		
		public boolean m_b_TabletPCPen = false;
		
		public StrokeQueue m_raw_stroke_queue;
      	public StrokeQueue m_finished_stroke_queue;
      	public DList m_all_raw_strokes;
      	public volatile boolean m_b_ok_to_call_recognizer = true;
      	
      	public Cursor m_default_cursor;
      	public Cursor m_wait_cursor = new Cursor(Cursor.WAIT_CURSOR);
      	
      	// action states
      	public int   m_action_state;
		public static final int ms_PEN_UP_STATE                    = 0;
		public static final int ms_PEN_UP_SELECT_CHOICE_STATE      = 1;
		public static final int ms_PEN_DOWN_SELECT_CHOICE_STATE    = 2;
		public static final int ms_PEN_UP_BRINGUP_COMMAND_MENU_STATE   = 3;
		public static final int ms_PEN_DOWN_BRINGUP_COMMAND_MENU_STATE = 4;
		public static final int ms_PEN_UP_COMMAND_MENU_STATE       = 5;
		public static final int ms_PEN_DOWN_COMMAND_MENU_STATE     = 6;
		public static final int ms_PEN_DRAW_PATH_STATE             = 7;
		public static final int ms_PEN_DRAG_ZOOM_STATE             = 8;
		public static final int ms_PEN_MOVE_SELECTIONS_STATE       = 9;
		public static final int ms_PEN_UP_DELETE_CHOICE_STATE      = 10;
		public static final int ms_PEN_DOWN_DELETE_CHOICE_STATE      = 11;
		public int m_current_action_state;
      		
      	public void setActionState (int new_action_state)
		{
			m_action_state = new_action_state;
		}
	    
	    /* 
		 * action state accessor
		 */
		public int getActionState()
		{
			return m_action_state;
		} 
		      	
	    public boolean m_zoom_button_pressed_state = false;
   		public void setZoomButtonPressedState (boolean val)
		{
			m_zoom_button_pressed_state = val;
		}
		public boolean getZoomButtonPressedState ()
		{
			return (m_zoom_button_pressed_state);
		} 
		
	    public DisplayPanel getDisplayPanel() {
	    	return (m_display_panel);
	    }
		
	    public InteractionPane getInteractionPane() {
	    	return (m_interaction_pane);
	    }

	    public CS_Customizer getCustomizer() {
	    	return (m_customizer);
	    }
	    
	    //----------------------------------------------------------------
	    // position info variables
 
	    /** 
	 	* LAST LOCATION VARIABLES
	 	* these are the most-recently-accessed screen and corresponding
	 	* image coordinates.  
	 	* These must be kept SEPARATE because the last screen 
	 	* position that map to the same image position may
	 	* differ, and vice-versa.
	 	*/
		public int m_i_last_x;
		public int m_i_last_y;
	
		/** Mutators and accessors for screen (x,y) position.
		* @param i_x, i_y - the x and y locations respectively
		* @return these return in basic format
	 	*/
		public final void setLastX(int i_x) { m_i_last_x = i_x; }
		public final int getLastX() { return(m_i_last_x); }
		/**
		 * Screen to image is division by zoom. For example, x 100 at zoom 2 gives 50. Float
		 * division means a zoom of 0 gives infinity rather than an exception.
		 */
		public float getLastImageX() { return( m_i_last_x/m_display_panel.getZoom() ); }
		public final void setLastY(int i_y) { m_i_last_y = i_y; }
		public final int getLastY() { return(m_i_last_y); }
		public float getLastImageY() { return( m_i_last_y/m_display_panel.getZoom() ); }
	
		/** 
	 	* LAST PRESS LOCATION VARIABLES
	 	* these are the most-recent screen and corresponding
	 	* image coordinates when the mouse was pressed.  
	 	* These must be kept SEPARATE because the last screen 
	 	* position that map to the same image position may
	 	* differ, and vice-versa.
	 	*/
		public int m_i_last_press_x;
		public int m_i_last_press_y;
	
		/** 
	 	* Mutators and accessors for screen (x,y) position at which 
		* the mouse was last pressed.
		* @param i_x, i_y - the x and y locations respectively
		* @return these return in basic format
	 	*/
		public void setLastPressX(int i_x) { m_i_last_press_x = i_x; }
		public int getLastPressX() { return(m_i_last_press_x); }
		public float getLastPressImageX() { return( m_i_last_press_x/m_display_panel.getZoom() ); }
		public void setLastPressY(int i_y) { m_i_last_press_y = i_y; }
		public int getLastPressY() { return(m_i_last_press_y); }
		public float getLastPressImageY() { return( m_i_last_press_y/m_display_panel.getZoom() ); }
	
		/** 
	 	* LAST CLICK LOCATION VARIABLES
	 	* these are the most-recent screen and corresponding
	 	* image coordinates when the mouse was clicked.  
	 	* These must be kept SEPARATE because the last screen 
	 	* position that map to the same image position may
	 	* differ, and vice-versa.
	 	*/
		public int m_i_last_click_x;
		public int m_i_last_click_y;
	
		/** 
	 	* Mutators and accessors for screen (x,y) position at which 
		* the mouse was last clicked.
		* @param i_x, i_y - the x and y locations respectively
		* @return these return in basic format
	 	*/
		public void setLastClickX(int i_x) { m_i_last_click_x = i_x; }
		public int getLastClickX() { return(m_i_last_click_x); }
		public void setLastClickY(int i_y) { m_i_last_click_y = i_y; }
		public int getLastClickY() { return(m_i_last_click_y); }
		
		/*************** OBJECT ACTION ELEMENTS ****************  */
		/** LIST OF OTHER OBJECTS ON THE SCREEN 
		 */
		public DList m_dl_primary_object_list = null;
	
		/** LIST OF OBJECTS ON THE SCREEN WITH HOT SELECTIONS
		 * These selections are a subset of the other_objects list.   
		 */
		public DList m_dl_selected_objects_list;
		
		// stuff for command menu triggering
		
		public int m_command_menu_x_loc;
		public int m_command_menu_y_loc;
		
		/** the selections box is the temporary bounding box for all 
		 * currently selected objects.
		 */
		private BoundingBox m_selections_box;

		public DList getPrimaryObjects() {
			return(m_dl_primary_object_list);
		}
		public void addPrimaryObjects(DList ppdroot_list) {
			// adds without duplicates
			Enumeration iterator = ppdroot_list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot po = (PPDRoot)iterator.nextElement();
				addPrimaryObject(po);
			}
		}
		public void addPrimaryObject(PPDRoot po) {
			// adds without duplicates
			if (!m_dl_primary_object_list.contains(po)){
				m_dl_primary_object_list.add(po);
			}
		}
		
		public void setPrimaryObjects(DList ppdroot_list) {
			// The given list becomes the live primary list by reference, with no duplicate check.
			m_dl_primary_object_list = ppdroot_list;
		}
		public void removePrimaryObjects(DList ppdroot_list) {
			Enumeration iterator = ppdroot_list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot po = (PPDRoot)iterator.nextElement();
				removePrimaryObject(po);
			}
		}
		public void removePrimaryObject(PPDRoot po) {
			m_dl_primary_object_list.remove(po);	
		}

	  	public DList getSelectedObjects() {
	  		return(m_dl_selected_objects_list);
	  	}
		public void setSelectedObjects(DList list) {
			m_dl_selected_objects_list = list;
	    	// The caller's list becomes the controller's selection, but the panel gets a clone, so
	    	// later edits to one do not change the other.
	    	m_display_panel.setSelections((DList)list.clone());
			if (m_dl_selected_objects_list.size() > 0) {
				m_interaction_pane.selectionsExist(true);
			}else{
				m_interaction_pane.selectionsExist(false);
			}
			updateRotateScaleDragRectangle();
			m_display_panel.repaint();
		}
		public void addSelectedObjects(DList list) {
			Enumeration iterator = list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot ppdroot = (PPDRoot)iterator.nextElement();
				if ( ! m_dl_selected_objects_list.contains(ppdroot) ) {
					m_dl_selected_objects_list.add(ppdroot);
		    		m_display_panel.addSelection(ppdroot);
				}
			}
			if (m_dl_selected_objects_list.size() > 0) {
				m_interaction_pane.selectionsExist(true);
			}else{
				m_interaction_pane.selectionsExist(false);
			}
			updateRotateScaleDragRectangle();
			m_display_panel.repaint();
		}
		/**
		 * An object listed twice in the argument is toggled twice and ends as it started.
		 */
		public void toggleSelectedObjects(DList list) {
			Enumeration iterator = list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot ppdroot = (PPDRoot)iterator.nextElement();
				if ( ! m_dl_selected_objects_list.contains(ppdroot) ) {
					m_dl_selected_objects_list.add(ppdroot);
		    		m_display_panel.addSelection(ppdroot);
				}else{
					m_dl_selected_objects_list.remove(ppdroot);
		    		m_display_panel.removeSelection(ppdroot);
				}
			}
			if (m_dl_selected_objects_list.size() > 0) {
				m_interaction_pane.selectionsExist(true);
			}else{
				m_interaction_pane.selectionsExist(false);
			}
			updateRotateScaleDragRectangle();
			m_display_panel.repaint();
		}
		public void addSelectedObject(PPDRoot ppdroot) {
			if ( ! m_dl_selected_objects_list.contains(ppdroot) ) {
				m_dl_selected_objects_list.add(ppdroot);
	    		m_display_panel.addSelection(ppdroot);
				updateRotateScaleDragRectangle();
				m_display_panel.repaint();
			}

		}
		public void removeSelectedObject(PPDRoot ppdroot) {
			m_dl_selected_objects_list.remove(ppdroot);
	    	m_display_panel.removeSelection(ppdroot);
			updateRotateScaleDragRectangle();
			m_display_panel.repaint();
		}
		public void removeSelectedObjects(DList list) {
			Enumeration iterator = list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot ppdroot = (PPDRoot)iterator.nextElement();
				m_dl_selected_objects_list.remove(ppdroot);
	    		m_display_panel.removeSelection(ppdroot);
			}
			if (m_dl_selected_objects_list.size() > 0) {
				m_interaction_pane.selectionsExist(true);
			}else{
				m_interaction_pane.selectionsExist(false);
			}
			updateRotateScaleDragRectangle();
			m_display_panel.repaint();
		}
		public void selectAll() {
			Enumeration iterator = m_dl_primary_object_list.elements();
			while (iterator.hasMoreElements()) {
				PPDRoot ppdroot = (PPDRoot) iterator.nextElement();
			}
			// The selection is a separate copy, so later changes to the primary list do not alter
			// it.
			m_dl_selected_objects_list = (DList)m_dl_primary_object_list.clone();
	    	m_display_panel.setSelections((DList)m_dl_selected_objects_list.clone());
			if (m_dl_selected_objects_list.size() > 0) {
				m_interaction_pane.selectionsExist(true);
			}else{
				m_interaction_pane.selectionsExist(false);
			}
		}
		public void deselectAll() {
			m_dl_selected_objects_list = new DList();
	    	m_display_panel.setSelections((DList)m_dl_selected_objects_list.clone());
			m_interaction_pane.selectionsExist(false);
			m_display_panel.repaint();
		}
	  	
	  	public void showBringUpCommandsPopupMenuForSelectedObjects(){
	  		// figure out a place based on where the selected objects bounding box is
	  		BoundingBox selected_objects_bbox = new BoundingBox();
	  		BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list, selected_objects_bbox);
	  		// The menu goes 20 to the right of the selection's right edge and 20 above its top.
	  		// For example, LR_X 300 and UL_Y 100 put it at (320, 80). setDisplayPanelMouseListener
	  		// must have been called first.
	  		int x = (int)selected_objects_bbox.getLR_X() + 20;
	  		int y = (int)selected_objects_bbox.getUL_Y() - 20;
	  		m_command_menu_x_loc = x;
	  		m_command_menu_y_loc = y;
	  		m_display_panel_mouse_listener.m_bringup_command_menu_popup_menu.show(this.getDisplayPanel(), x, y);
	  	}
	  	
	  	public void unShowBringUpCommandsPopupMenu(){
			m_display_panel_mouse_listener.m_bringup_command_menu_popup_menu.setVisible(false);
	  	}
	  	
	  	/** cut objects from the screen
	  	*/
	  	public void cutSelectedObjects() {
			m_last_operation_was_select_objects = false; 
			
			// The flag is cleared first so a later closed stroke does not try to extend a
			// selection that is about to be cut.
			int [] selected_objects_ids = buildIdArrayForObjects(getSelectedObjects());
			// The recognizer returns the ids it actually deleted, and only those objects are
			// removed here and at the display.
			int [] returned_selected_object_ids = m_cs_recognizer.deletePaths(selected_objects_ids);
			
			DList selected_objects = getObjectsForIds(returned_selected_object_ids);
			removePrimaryObjects(selected_objects);
			m_interaction_pane.removeDisplayObjects(selected_objects, true);// yes, delete completely
			deselectAll();
			
	  	}
		
		/**
		 * Mutators and accessor for the selections box (temporary bounding
		 * box for all selected elements).
		 */
		public void setSelectionsBox( BoundingBox selections_box )
		{
			m_selections_box = selections_box;
		}
		public IBoundingBox calcSelectionsBox()
		{
			BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list);
			m_selections_box = new BoundingBox(selectedBox);
			return ( m_selections_box );
		}
		
		public BoundingBox getSelectionsBox()
		{
			return ( m_selections_box );
		}
		
		/** clear all of the graphic objects
		*/
		public void clearAll() {
			m_dl_primary_object_list = new DList();
			m_dl_selected_objects_list = new DList();
			m_ppdid_to_gui_object_hashtable.clear();
			m_gui_object_to_ppdid_hashtable.clear();
			m_interaction_pane.clearDisplayObjects();
			m_raw_stroke_queue.clear();
			m_finished_stroke_queue.clear();
			m_cs_recognizer.resetGroups();
			m_cs_recognizer.initialize();
		}
		
		/** returns the current draw path 
		 */
		public PenPath getDrawPath() {
			return(m_draw_path);
		}
		
		// drag variables, path
		/** PATH of points for dragging operations. 
		 * This is an actual PenPath which is also the object displayed on screen.
		 */
		public PenPath m_draw_path;

		// drag variables, area of bounding box
		/** x coordinate of the start of the drag path in screen coordinates
		 */ 
		public float m_i_window_drag_start_x;
		/** y coordinate of the start of the drag path in screen coordinates
		 */ 
		public float m_i_window_drag_start_y;
		/** x coordinate of the start of the drag path in image coordinates
		 */ 
		public float m_f_image_drag_start_x;
		/** y coordinate of the start of the drag path in image coordinates
		 */ 
		public float m_f_image_drag_start_y;
		/** start time of drag in milliseconds since 1970
		 */ 
		public long m_drag_start_time;
		/** minimal x coordinate of enclosing bounding box of drag path in screen's coordinates
		 */ 
		public int m_i_window_drag_min_x;
		/** minimal y coordinate of enclosing bounding box of drag path in screen's coordinates
		 */ 
		public int m_i_window_drag_min_y;
		/** maximum x coordinate of enclosing bounding box of drag path in screen's coordinates
		 */ 
		public int m_i_window_drag_max_x;
		/** maximum y coordinate of enclosing bounding box of drag path in screen's coordinates
		 */ 
		public int m_i_window_drag_max_y;
		/** minimal x coordinate of enclosing bounding box of drag path in image coordinates
		 */ 
		public float m_f_image_drag_min_x;
		/** minimal y coordinate of enclosing bounding box of drag path in image coordinates
		 */ 
		public float m_f_image_drag_min_y;
		/** maximum x coordinate of enclosing bounding box of drag path in image coordinates
		 */ 
		public float m_f_image_drag_max_x;
		/** maximum y coordinate of enclosing bounding box of drag path in image coordinates
		 */ 
		public float m_f_image_drag_max_y;
		/** simple rectangle used as the zoom drag rectangle
		 */
		public SimpleRectangleGraphicObject m_drag_rectangle;

		public DList m_processed_IPSODs;

		/** Initiate the drag process. 
		 * Prepares the pen drag path and optionally draws it. 
		 * @param window_x          screen x-coordinate of start of drag path.
		 * @param window_y          screen y-coordinate of start of drag path.
		 * @param display_the_path true if the path should be drawn, else don't.
		 */
		public void initiateDrag( int window_x, int window_y, boolean display_the_path )
		{
			// The path is stored in image coordinates while the bounds are kept in both. For
			// example, window x 40 at zoom 0.5 gives image x 80.
			float image_x = window_x/m_display_panel.getZoom();
			float image_y = window_y/m_display_panel.getZoom();
			Path path = new Path(image_x,image_y);
			m_draw_path = new PenPath(path);

			// quick cache of drag vars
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
			
			if ( display_the_path )
			{
				// draw pen path
				m_interaction_pane.addDisplayObject(m_draw_path);
			}
		}
		
		/** Initiate the drag process for zooming. 
		 * Prepares the drag rectangle and draws it. 
		 * @param window_x          screen x-coordinate of start of drag.
		 * @param window_y          screen y-coordinate of start of drag.
		 */
		public void initiateDragForZoom(int window_x, int window_y){
			float image_x = window_x/m_display_panel.getZoom();
			float image_y = window_y/m_display_panel.getZoom();
		
			m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y,0,0);

			// quick cache of drag vars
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

			// draw the drag rectangle
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L, s.red);
			m_interaction_pane.addDisplayObject(m_drag_rectangle);

		}
		
		
	
		/**	Extend the drag path to the specified screen point and
		 * grow the screen drag area accordingly.
		 * @param window_x          screen x-coordinate of extension of drag path.
		 * @param window_y          screen y-coordinate of extension of drag path.
		 */
		public void extendDrawPath( int window_x, int window_y )
		{
			float f_zoom = m_display_panel.getZoom();
			
			// extend the drag path
			m_draw_path.extend(window_x/f_zoom, window_y/f_zoom);

			// extend drag area
			m_i_window_drag_min_x = (window_x<m_i_window_drag_min_x)?window_x:m_i_window_drag_min_x;
			m_i_window_drag_min_y = (window_y<m_i_window_drag_min_y)?window_y:m_i_window_drag_min_y;
			m_i_window_drag_max_x = (window_x>m_i_window_drag_max_x)?window_x:m_i_window_drag_max_x;
			m_i_window_drag_max_y = (window_y>m_i_window_drag_max_y)?window_y:m_i_window_drag_max_y;
		}
	
		/** translate selection elements within the image
		 * @param delta_x  delta amount (change) to move in screen x direction.
		 * @param delta_y  delta amount (change) to move in screen y direction.
		 */
		public void translateSelections( int delta_x, int delta_y )
		{
			if (m_dl_selected_objects_list == null) return;
					
			float f_zoom = m_display_panel.getZoom();
			// Screen deltas become image deltas before moving. Objects that cannot be translated
			// are logged and left in place.
			float f_delta_x = delta_x/f_zoom;
			float f_delta_y = delta_y/f_zoom;
			Enumeration iterator = m_dl_selected_objects_list.elements();
			while(iterator.hasMoreElements())
			{
				PPDRoot aRoot = (PPDRoot)iterator.nextElement();
	
				if ( aRoot instanceof IRigidPoseTransform) {
					((IRigidPoseTransform)aRoot).translate(f_delta_x, f_delta_y);
	
				} else {
					DebugOutput.println("Can't translate " + aRoot);
				} 
			}	
		}
		
		
	  /*************************************************************    
	   * OPERATIONS FOR MANIPULATING DRAGGED PATHS AND RELATED 
	   * DISPLAY OBJECTS
	   *************************************************************/


		
		/** Decide what to do with a user drawn/dragged path.
		* Short paths are treated as dots or taps; longer ones as strokes,
		* unless the selections are being moved.
		*
		* This function is for pen actions, where you can LIFT 
		* the pen to change states: the pen up event causes the state machine
		* to enter a state, then decide what actions to perform based on what
		* state you are in.
		* @return the new action state
	 	*/	  
		public PenPath m_last_closed_pen_path = null;
		public PenPath m_last_possible_scratchout_pen_path = null;
		public Polygon m_last_selection_polygon = null;
		public PenPath m_last_draw_path; 

		public int dealWithPenPath (int current_state) {
			// first, check for dot-like objects
			if ( m_draw_path.getPathLength() < DEFAULT_MIN_PATH_LENGTH){
				return (analyzePenPathAsDot(m_draw_path));
			}
			// Otherwise, the path is longer than a hiccup, and we analyze it as a real stroke
			
			if (current_state == CS_Controller.ms_PEN_MOVE_SELECTIONS_STATE){
				m_last_operation_was_select_objects = false; 
				return ms_PEN_UP_STATE;
			}else{
				return analyzePenPathAsStroke(m_draw_path);
								
			}
		}
		
		// ACCEPTABLE MILLISECONDS FOR COMPLETING AN "i" DOT
		public static int m_millis_allowed_to_dot_an_i = 500; // half a second
		static public void setMillisAllowedToDotAI(int val){
			m_millis_allowed_to_dot_an_i = val;
		}
		
		// LAST TAP TIME
		public long m_time_of_last_tap = System.currentTimeMillis();
		public static long m_min_millis_between_successive_taps = 200; // 200 ms
		
		
		/** Figure out what to do with a dot.
		* If it follows the previous stroke closely enough it is accepted as
		* ink; otherwise it is treated as a tap that selects objects.
		* @return the new action state
	 	*/	  
		public int analyzePenPathAsDot(PenPath draw_path){
			
			Point tap_point = draw_path.getCentroid();
			m_interaction_pane.removeDisplayObject(draw_path); // remove the draw path from the display

			// if within some time of the previous stroke, put it in. OTHERWISE, GO DO A TAP!
			if ( (m_last_accepted_pen_path != null) && 
			    ((draw_path.getStartTime() - m_last_accepted_pen_path.getStopTime()) < m_millis_allowed_to_dot_an_i) &&
			    (getSelectedObjects().size()== 0) &&
			    ((m_last_accepted_pen_path.size() > m_max_size_of_previous_stroke_to_accept_a_dot) || 
			     (Geometry.twoPointDistance(m_last_accepted_pen_path.getTailPoint(), m_last_accepted_pen_path.getHeadPoint()) > m_max_length_of_previous_stroke_to_accept_a_dot)
			    )
			  )
			{
				// accept the tap as a dot
				PenPoint p = new PenPoint(tap_point);
				// A dot becomes a one-point path that is its own raw parent, as every newly
				// accepted stroke is.
				PenPath pen_path = new PenPath(p);
				pen_path.setParentPathId(pen_path.getId());
				tentativelyAcceptPenPathAsInk(pen_path, true);
			}else{
				// GO DO A TAP!
				long current_time = System.currentTimeMillis();
			    // Taps less than 200 ms apart only reshow or hide the command menu. The tap time
			    // is updated only when a tap is processed, so a fast run of taps measures from the
			    // first one.
			    if ((current_time - m_time_of_last_tap) < m_min_millis_between_successive_taps){
			    	// just showed the menu; reopen it
			    	if (m_dl_selected_objects_list.size() > 0){
			    		showBringUpCommandsPopupMenuForSelectedObjects();
			    	}else{
						unShowBringUpCommandsPopupMenu();
			    	}
					return ms_PEN_UP_STATE;
			    }else{
			    	m_time_of_last_tap = current_time;
			    	// proceed with tap processing
			    }
			    
		 	    DebugOutput.println(" TAP RUN STATUS: " + ConceptSketchRecognizer.getRunningStatus());	
				if (!ConceptSketchRecognizer.getRunningStatus()) {
					m_cs_recognizer_thread = new Thread(m_cs_recognizer);
					setOkToCallRecognizer(false);
					m_display_panel.setCursor(m_wait_cursor);
					m_cs_recognizer_thread.start();
				}
				// This loop blocks the calling thread, checking every 10 ms, until
				// m_b_ok_to_call_recognizer turns true. Nothing in this class sets it to true, so
				// the wait ends only when the recognizer, which holds this controller since
				// setCSController, does so. Interrupts are swallowed and the loop simply keeps
				// waiting.
				while (!m_b_ok_to_call_recognizer) {
					try {
						Thread.sleep(10);
					}catch(Exception e){}
				}	
				m_display_panel.setCursor(m_default_cursor);
				// Finished strokes must be swapped in before selectTap, so the ids it returns
				// already have objects in m_ppdid_to_gui_object_hashtable.
				replaceBrokenUpStrokesOnCanvas();
				// run a routine for selecting an object and return the list of selected IDs
				int [] selected_object_ids = m_cs_recognizer.selectTap(tap_point, m_last_operation_was_select_objects);
				// A null result means no selection. getObjectsForIds turns null into an empty
				// list, so the selection is cleared.
				if (selected_object_ids == null){
					m_last_operation_was_select_objects = false;
				}else{
					m_last_operation_was_select_objects = true;
				}
				DList selected_objects = getObjectsForIds(selected_object_ids);
				setSelectedObjects(selected_objects);
				
				if (selected_objects.size() > 0){
					// show menu for action on selected 
					showBringUpCommandsPopupMenuForSelectedObjects();

				}else{
					// make sure no menu is bringing stuff up that will confound the user
					unShowBringUpCommandsPopupMenu();
				}

				
			}
						
			return ms_PEN_UP_STATE;
			
		} // analyzePenPathAsDot
		
		
		// note to ourselves if the last operation was to select
		public boolean m_last_operation_was_select_objects = false; 
		
		// INTERPOINT DISTANCE FOR PEN PATHS
		public static final float MIN_INTERPOINT_DISTANCE = 10f;

		// TIMER FOR SCRATCHOUT DETECTION
		public long m_time_of_last_draw_point;
		// minimum pen-up time before a stroke may be treated as a scratchout
		public long m_min_pen_up_millis_before_scratchout = 800; 
		
		/** Decide what to do with a stroke.
		* A possible scratchout over existing objects is checked first;
		* open strokes are accepted as ink; closed strokes may select the
		* objects they enclose.
		* @return the new action state
	 	*/	  
		public int analyzePenPathAsStroke(PenPath draw_path){
			
			int [] newly_selected_object_ids = null;
			
			draw_path.getCentroid();
			
			// The pen-up gap is measured against the previous stroke's stop time before that time
			// is replaced with this one's. For example, previous stop 1000 ms and this start 1900
			// ms give 900 ms, which is over the 800 ms limit.
			long pen_up_time_before_this_draw_path = draw_path.getStartTime() - m_time_of_last_draw_point ;
			m_last_draw_path = draw_path;
			m_time_of_last_draw_point = draw_path.getStopTime();
	
			m_interaction_pane.removeDisplayObject(draw_path); // remove the draw path from the display
		
			// check for scratchout FIRST, which might take that itself instead of doing a selection
			 if (( pen_up_time_before_this_draw_path > m_min_pen_up_millis_before_scratchout) &&
			     ( draw_path.size() > 10) &&
			     ( draw_path.penPathCouldBeScratchoutGesture()))
			 {
			 	// make a polygon using the convex hull of the drawn path
			 	Polygon draw_path_convex_hull = Geometry.figureConvexHullOfPoints(draw_path.getPointList());
	
			 	// get the objects touched by that polygon
			 	DList objects_covered_by_possible_scratchout = getObjectsIntersectingPolygon(draw_path_convex_hull);
			 	
			 	objects_covered_by_possible_scratchout.remove(draw_path);
			 	
			 	// if it is a valid scratchout
				if (objects_covered_by_possible_scratchout.size() > 0) {
					PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance(MIN_INTERPOINT_DISTANCE);
					filled_path.setParentPathId(filled_path.getId());

					m_last_possible_scratchout_pen_path = filled_path;
					
					// The scratchout is kept as ink without calling the recognizer. It is
					// remembered in m_last_possible_scratchout_pen_path so
					// heyThatWasntADrawStrokeThatWasADeleteGesture can withdraw it.
					tentativelyAcceptPenPathAsInk(filled_path, false);
					
					// wait for the recognizer before asking it about the scratchout
					if (!ConceptSketchRecognizer.getRunningStatus()) {	
						m_cs_recognizer_thread = new Thread(m_cs_recognizer);
						setOkToCallRecognizer(false);
						m_display_panel.setCursor(m_wait_cursor);
						m_cs_recognizer_thread.start();
					}
					while (!m_b_ok_to_call_recognizer) {
						try {
							Thread.sleep(10);
						}catch(Exception e){}
					}	
					
					m_display_panel.setCursor(m_default_cursor);
					replaceBrokenUpStrokesOnCanvas();
				
					newly_selected_object_ids = m_cs_recognizer.scratchOut(m_last_possible_scratchout_pen_path);
					if (newly_selected_object_ids != null){
		
						DebugOutput.println("selected object IDs for scratchout: ");
						ArrayUtils.print1dArray(newly_selected_object_ids);					
						DList selected_objects = getObjectsForIds(newly_selected_object_ids);
						addSelectedObjects(selected_objects);
						// show menu for action on selected 
						showBringUpCommandsPopupMenuForSelectedObjects();
						// The objects are now selected and the menu is up. This state lets the
						// user confirm the delete.
						return(ms_PEN_UP_DELETE_CHOICE_STATE);
						
					}else{
						DebugOutput.println("no objects under scratchout gesture, it must be a stroke");
						return (ms_PEN_UP_STATE);
					}					
		        }
			 }// endif possible scratchout
			
			 // OTHERWISE DEAL WITH THE STROKE IN THE USUAL WAY
	
			 // if the path does not appear closed, leave it as ink
			if ( !draw_path.penPathAppearsClosed() ) {
				if (m_dl_selected_objects_list.size() > 0){
					deselectAll();
					unShowBringUpCommandsPopupMenu();
								
				}
				// Gaps are filled so consecutive points are at most MIN_INTERPOINT_DISTANCE (10)
				// apart. The filled copy, not the drawn path, is what gets stored.
				PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance(MIN_INTERPOINT_DISTANCE);
				filled_path.setParentPathId(filled_path.getId());
				tentativelyAcceptPenPathAsInk(filled_path, true);
				
				return (ms_PEN_UP_STATE);
			}// endif not closed
	
			// PATH IS CLOSED
			
			// fill any gaps
			PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance(MIN_INTERPOINT_DISTANCE);
			filled_path.setParentPathId(filled_path.getId());
			
			// first convert the path to a polygon.
			Polygon selection_polygon = getSelectionPolygonFromPath(draw_path);
	
			// then see which objects lie completely within the path
			DList enclosed_objects = getEnclosedObjects(selection_polygon);
			
			if ( enclosed_objects.size() == 0 ) {
				// no enclosed objects, must be a loop
				if (m_dl_selected_objects_list.size() > 0){
					deselectAll();
					unShowBringUpCommandsPopupMenu();
				}
				
				tentativelyAcceptPenPathAsInk(filled_path, true);
				
				DebugOutput.println ("closed stroke, nothing selected");
				return (ms_PEN_UP_STATE);
			} // endif no objects fully enclosed
			
			// nothing selected yet: keep the stroke as ink and let the user choose
			if (getSelectedObjects().size()== 0) {
				tentativelyAcceptPenPathAsInk(filled_path, false);
				m_last_closed_pen_path = filled_path;
				m_last_selection_polygon = selection_polygon;
				return ( ms_PEN_UP_SELECT_CHOICE_STATE);
			}
			
			// Right after a select, a closed stroke adds to the selection and is never kept as
			// ink.
			if (m_last_operation_was_select_objects) {
				// LAST OPERATION WAS SELECT OBJECTS: add the enclosed objects to the selection
				newly_selected_object_ids = m_cs_recognizer.selectPath(selection_polygon);
				if (newly_selected_object_ids == null){
					DebugOutput.println("selected object IDs: is null");					
				}else{
					DList newly_selected_objects = getObjectsForIds(newly_selected_object_ids);
					addSelectedObjects(newly_selected_objects);
					// show menu for action on selected 
					showBringUpCommandsPopupMenuForSelectedObjects();

				}
				return ( ms_PEN_UP_STATE);
			}else{
				// LAST OPERATION WAS NOT SELECT OBJECTS: drop the selection,
				//   keep the stroke as ink and let the user choose
				deselectAll();
				unShowBringUpCommandsPopupMenu();
				tentativelyAcceptPenPathAsInk(filled_path, false);
				
				m_last_closed_pen_path = filled_path;
				m_last_selection_polygon = selection_polygon;
				
				
				return (ms_PEN_UP_SELECT_CHOICE_STATE);
				
			} // endelse
		} // analyzePenPathAsStroke
		
		public void tentativelyAcceptPenPathAsInk(PenPath pen_path, boolean b_call_recognizer){
			// adds a tentative stroke
					
			addPrimaryObject(pen_path);
			m_interaction_pane.addDisplayObject(pen_path);
			
			// need this for re-selection
			m_previous_to_last_accepted_pen_path = m_last_accepted_pen_path;
			m_last_accepted_pen_path = pen_path;

			// add it to the raw queue to the recognizer
			m_raw_stroke_queue.addPenPath(pen_path);
			replaceBrokenUpStrokesOnCanvas();
			m_all_raw_strokes.add(pen_path);
			m_ppdid_to_gui_object_hashtable.put(pen_path.getId(), pen_path);
			m_gui_object_to_ppdid_hashtable.put(pen_path, pen_path.getId());
			// Accepting ink always ends a select sequence, so the next closed stroke will not add
			// to an old selection.
			m_last_operation_was_select_objects = false; 
					
			
		}
		
		public PenPath m_last_accepted_pen_path;
		public PenPath m_previous_to_last_accepted_pen_path;

		/**
		 * the last closed stroke was accepted as ink, but it was meant as a selection gesture:
		 *  withdraw it and select with its polygon
		 */
		public void heyThatWasntADrawStrokeThatWasASelectionGesture(){
			//remove the m_last_closed_pen_path
			DebugOutput.println("hey withdrawing  last closed pen_path: " + m_last_closed_pen_path.toString() + " as ink");
			
			// Reverses tentativelyAcceptPenPathAsInk for the last closed stroke. Call it only
			// after analyzePenPathAsStroke has set m_last_closed_pen_path, otherwise the debug
			// line above throws on null.
			removePrimaryObject(m_last_closed_pen_path);
			m_interaction_pane.removeDisplayObject(m_last_closed_pen_path);
			m_raw_stroke_queue.removePenPath(m_last_closed_pen_path);
			m_all_raw_strokes.remove(m_last_closed_pen_path);
			m_ppdid_to_gui_object_hashtable.remove(m_last_closed_pen_path.getId());
			
			// switch the last_stroke
			m_last_accepted_pen_path = m_previous_to_last_accepted_pen_path;
			
			// then wait for permission from the recognizer
			if (!ConceptSketchRecognizer.getRunningStatus()) {
				m_cs_recognizer_thread = new Thread(m_cs_recognizer);
				setOkToCallRecognizer(false);
				m_display_panel.setCursor(m_wait_cursor);
				m_cs_recognizer_thread.start();
			}
			while (!m_b_ok_to_call_recognizer) {
				try {
					Thread.sleep(10);
				}catch(Exception e){}
			}	
			m_display_panel.setCursor(m_default_cursor);
			replaceBrokenUpStrokesOnCanvas();
	
			// The polygon saved with the stroke is used, not one rebuilt from the withdrawn path.
			int [] selected_object_ids = m_cs_recognizer.selectPath(m_last_selection_polygon);
			if (selected_object_ids == null){
				DebugOutput.println("selected object IDs: is null");					
			}else{
				DebugOutput.println("selected object IDs: ");
				ArrayUtils.print1dArray(selected_object_ids);
			}
			DList selected_objects = getObjectsForIds(selected_object_ids);
			addSelectedObjects(selected_objects);
			
			// show menu for action on selected 
			showBringUpCommandsPopupMenuForSelectedObjects();
			
			// Set last, after tentativelyAccept-style clearing can no longer run. This makes the
			// next closed stroke extend this selection.
			m_last_operation_was_select_objects = true;
			
			return;				
			
		}
		
		
		/**
		 * the last possible scratchout was accepted as ink, but it was meant as a delete gesture:
		 *  withdraw it and cut the selected objects
		 */

		public void heyThatWasntADrawStrokeThatWasADeleteGesture(){
			//remove the m_last_possible_scratchout_pen_path
			DebugOutput.println("hey withdrawing  last possible scratchout pen_path: " + m_last_possible_scratchout_pen_path.toString() + " as ink");
			
			removePrimaryObject(m_last_possible_scratchout_pen_path);
			m_interaction_pane.removeDisplayObject(m_last_possible_scratchout_pen_path);
			m_raw_stroke_queue.removePenPath(m_last_possible_scratchout_pen_path);
			m_all_raw_strokes.remove(m_last_possible_scratchout_pen_path);
			m_ppdid_to_gui_object_hashtable.remove(m_last_possible_scratchout_pen_path.getId());
			
			// switch the last_stroke
			m_last_accepted_pen_path = m_previous_to_last_accepted_pen_path;		    

			// Cuts what scratchOut selected, so the selection must still be the one made by the
			// scratchout.
			cutSelectedObjects();
			
			
			m_last_operation_was_select_objects = false;			
			
		}
		
		
		/** 
		 * look at list of returned objects and
		 * figure out which is clicked, if any, applying a selection_distance criterion 
		 * don't actually set the selection here
		 * returns the PPDRoot that is clicked or null if none   
		 */
		public PPDRoot getObjectUnderPoint(Point tap_point, DList candidate_object_list){
			IBoundingBox best_ibb = null;
			float distance;
			float best_distance = 1000000f; // initialize to impossibly large
			if (candidate_object_list == null){
				return (null);
			}
			Enumeration iterator = candidate_object_list.elements();
			while(iterator.hasMoreElements()){
				IBoundingBox ibb = (IBoundingBox)(iterator.nextElement());
				// A cheap bounding-box distance check skips far objects before the exact distance
				// is computed. Both use the strict limit of 8. Every candidate must implement
				// IBoundingBox and be a PPDRoot. The result is the nearest hit, or null for no hit
				// or a null list.
				if ( ibb.getBoundingBox().distanceTo(tap_point.getXf(), tap_point.getYf()) > ms_f_INKSCRIBESELECTDISTANCE){
		    		continue;
		    	}
				distance = ibb.distanceTo(tap_point.getXf(), tap_point.getYf());
				if ((distance < ms_f_INKSCRIBESELECTDISTANCE) && (distance < best_distance)){
					best_distance = distance;
					best_ibb = ibb;
				}
			}
			return ((PPDRoot)best_ibb);
		}
		
	/*******        GEOMETRY ROUTINES            *********/
		
		/** Create a selection polygon from the specified path.
	 	*	This currently just uses a pigtail algorithm to 
	 	*	clip the end of the path, then converts the path into a polygon.
	 	*/
		public Polygon getSelectionPolygonFromPath(Path the_path)
		{
			Polygon selection_polygon = Polygon.getPolygonFromPathClipPigtails(the_path);
	
			return (selection_polygon); 
		}
	
		/**	Get the list of objects that are fully enclosed by the
		* specified selection polygon.  
		* @param subPolygon is a polygon to be used for selection
		* @param return a DList of those objects enclosed by the polygon.
		*	
		* All objects are searched to see if they lie wholly within the 
		* given polygon - no partial overlap is allowed.
		* <p><b>Note: This will falsely include objects which intersect 
		* the polygon's bounding box but not the actual polygon.</b>
	 	*/
		
		protected DList m_DL_noSplit = new DList(); 
		protected DList m_DL_split = new DList();
		public DList getEnclosedObjects(Polygon subPolygon){
			m_DL_noSplit = new DList();
			m_DL_split = new DList();
		
		    // Thread priority is raised for the scan and restored in the finally block, even if a
		    // cast or test throws.
		    int i_currentPriority = Util.maxOutThisThreadPriority();
			try{
			
				DList returnObjects = new DList();
				
				IBoundingBox ibb = null;
				
				Object object;
			
				Enumeration iterator = m_dl_primary_object_list.elements();
				while(iterator.hasMoreElements()) {
					object = iterator.nextElement();
					
					// Objects without a bounding box are never selectable by enclosure.
					if (!(object instanceof IBoundingBox)){
						continue;
			
					}	
					ibb = (IBoundingBox)object;
					
					
					// first we trim down what we have to search in by sorting using bbox
					
					// see if the polygon encloses the entire mbb
					if ((subPolygon.polygonEnclosesBBox_p(ibb.getBoundingBox())))
					{
						returnObjects.add(ibb);
						m_DL_noSplit.add(ibb);
					}else{
						// the bounding box is partly in: check the object itself
						if (((PPDRoot)ibb).isPartlyIn(subPolygon.getBoundingBox()) != 0){
							if (ibb instanceof PenPath) {
								PenPath pen_path = (PenPath)ibb;
								// select the path only if all of its points are inside
								boolean select = true;
								Enumeration iterator2 = pen_path.elements();
								while (iterator2.hasMoreElements() && select) {
									if (!subPolygon.polygonEnclosesPoint_p((PenPoint)iterator2.nextElement())){
										select = false;
										break;
									}
								}
								if (select) {
									returnObjects.add(pen_path);
								}
		
							}else if (ibb instanceof PenPoint) {
								PenPoint pen_point = (PenPoint)ibb;
								if (subPolygon.polygonEnclosesPoint_p(pen_point)) {
									returnObjects.add(pen_point);
								}
								
								
							}else if (ibb instanceof PolygonGraphicObject) {
								PolygonGraphicObject pgo = (PolygonGraphicObject)ibb;
								if (subPolygon.polygonEnclosesPath_p(pgo.getPolygon())) {
									returnObjects.add(pgo);
								}
								
								
							} else if (ibb instanceof PolylineGraphicObject) {
								PolylineGraphicObject plgo = (PolylineGraphicObject)ibb;
								if (subPolygon.polygonEnclosesPath_p(plgo.getPath())) {
									returnObjects.add(plgo);
								}
								
							} else if (ibb instanceof ICutCopy) {
								returnObjects.add(ibb);
							}
						} // mbb partly in
					}
				}// end object loop
				return (returnObjects);
		    
		        }finally{
					Util.setThisThreadPriority(i_currentPriority);
		        }
	   	}

	/**	Get the whole list of objects that overlap with 
	 	*	the specified polygon.  
		* @param test_polygon is a polygon to be used for selection
		* @param return a DList of those objects touched by the polygon.
		*	
		* All objects are searched to see if they have any overlap with the 
	 	* given polygon. Partial overlap is allowed.
	 	*/
		public DList getObjectsIntersectingPolygon(Polygon test_polygon) {
			DList return_objects = new DList();
	
			Enumeration iterator = m_dl_primary_object_list.elements();
			while(iterator.hasMoreElements()) {
				Object object = iterator.nextElement();

				// process the object
				if (object instanceof PenPath) {
					PenPath pen_path = (PenPath)object;
					if (test_polygon.polygonIntersectsPath_p(pen_path)){
						return_objects.add(pen_path);
					}
				} else if (object instanceof PolygonGraphicObject) {
					PolygonGraphicObject pgo = (PolygonGraphicObject)object;
					if (test_polygon.polygonIntersectsPath_p(pgo.getPolygon())) {
						return_objects.add(object);	
					}
				} else if (object instanceof IBoundingBox) {
					BoundingBox bbox = ((IBoundingBox)object).getBoundingBox();
					Polygon ibb_polygon = new Polygon(bbox);
					if (Polygon.intersectConvexPolygons(test_polygon, ibb_polygon) != null){
							return_objects.add(object);
					}
				}
			} 
			return return_objects;
		} // end getObjectsIntersectingPolygon

		public boolean mousePressOnSelectedObject( int x, int y ) {
			Point point = new Point(x,y);
			PPDRoot nearby_object = getObjectUnderPoint(point, getSelectedObjects());
			
			if (nearby_object == null){
				return false;
			}
			
			// Hit means within the selection distance of an object that is already selected.
			return true;
			
		} // mousePressOnSelectedObject()
		
	
		public void adjustZoomRectangle(int x, int y){
		}// adjustZoomRectangle
	  
	
		/** Deal with a pen zoom.
	 	*/
		public void dealWithPenZoom(){
		} // dealWithPenZoom

		/**
		 * convert a list of raw pen strokes to a list of PenStroke structural tokens
		 */
		static public DList convertRawPenPathsToPenStrokes(DList raw_penpath_list){
			DList ps_list = new DList();
			Enumeration raw_stroke_iterator = raw_penpath_list.elements();
			while (raw_stroke_iterator.hasMoreElements()){
				PenPath raw_pen_path = (PenPath)(raw_stroke_iterator.nextElement());
				PenStroke pen_stroke = new PenStroke(raw_pen_path);
				ps_list.add(pen_stroke);
			}
			
			return ps_list;				
		}

		public void saveRawStrokes( String file_path){
			// convert the stroke list to an IPSOD list
			DList ipsod_list = convertRawPenPathsToPenStrokes(m_all_raw_strokes);
			// write the output to the file
			IPSODIO.writeIPSODsToXMLFile(file_path, ipsod_list);
		}
		
		public DList readRawStrokesFromIPSODFile( String file_path){
			// read the ipsod list
			DList ipsod_list = IPSODIO.readIPSODsFromXMLFile(file_path);
			if (ipsod_list == null){
				return null;
			}
			DList penpath_list = covertIPSODsToPenPaths(ipsod_list);
			return penpath_list;
		}

		public void readAndSetRawStrokesFromIPSODFile( String file_path){
			// read the ipsod list
			DList ipsod_list = IPSODIO.readIPSODsFromXMLFile(file_path);
			// A file that cannot be read leaves the canvas and tables as they were.
			if (ipsod_list == null){
				return;}
			DList penpath_list = covertIPSODsToPenPaths(ipsod_list);
			setPrimaryObjects(penpath_list);
			m_interaction_pane.addDisplayObjects(penpath_list, true);
			
			// Sorting works in place on penpath_list, which is now also the primary list. The
			// primary list therefore ends up in first-point time order too, and the raw queue
			// receives strokes oldest first.
			Sorting.sort(penpath_list , ConceptSketchRecognizer.m_first_point_time_comparator);
			m_raw_stroke_queue.setContents(penpath_list);

			Enumeration iterator = penpath_list.elements();
			
			while (iterator.hasMoreElements()){
				PenPath pen_path = (PenPath)(iterator.nextElement());
				// New entries are added to the existing tables; nothing is cleared first.
				m_ppdid_to_gui_object_hashtable.put(pen_path.getId(), pen_path);
				m_gui_object_to_ppdid_hashtable.put(pen_path, pen_path.getId());
			}
			
			return;
		}

		/**
		 * Read in a list of IPSOD --> convert to PenPath objects
		 */
		public DList covertIPSODsToPenPaths( DList ipsod_list){
			
			Enumeration ipsod_iterator = ipsod_list.elements();
			DList penpath_list = new DList();
			while (ipsod_iterator.hasMoreElements()){
				IPenStrokeOrDot ipsod =(IPenStrokeOrDot) (ipsod_iterator.nextElement());

				// convert it to a PenPath
				PenPath pen_path = ipsod.getPenPath();
				
				// Each loaded path becomes its own raw parent, so finished pieces the recognizer
				// derives from it replace it through replaceBrokenUpStrokesOnCanvas.
				pen_path.setParentPathId(pen_path.getId());
				penpath_list.add(pen_path);
				
			}
		
			return penpath_list;			
		}

		/*
		 *  selection display and cut/copy/paste
		 */

		/**
		 * Adds the object to the selected set of the display panel.
		 * @param aRoot
		 *            to add
		 */
		public void addSelection(PPDRoot aRoot) {
	
			if (aRoot != null) {
				m_toolBar.setBackground(m_selectColor);
				m_display_panel.addSelection(aRoot);
			}
		}
	
		public void addSelections(DList newones) {
			if ((newones != null) && (newones.size() > 0)) {
				// setToolBar must be called before any of these selection helpers, since each one
				// colors m_toolBar.
				m_toolBar.setBackground(m_selectColor);
				m_display_panel.addSelections(newones);
			}
		}
	
		public void deSelectObjects() {
	
			if (m_display_panel.getSelections() != null) {
				// The old selection is copied before the panel's selection is cleared.
				m_DList_selectionClone = (DList) m_display_panel.getSelections().clone();
			} else {
				m_DList_selectionClone = new DList();
			}
			m_display_panel.setSelection(null);
			m_toolBar.setBackground(m_noSelectColor);
		}
		
		public void setSelections(DList selections) {
			m_display_panel.setSelections((DList) selections.clone());
			if (m_display_panel.getSelections() != null) {
				m_toolBar.setBackground(m_selectColor);
			} else {
				m_toolBar.setBackground(m_noSelectColor);
			}
		}
	
		public void removeSelection(PPDRoot selected) {
	
			m_display_panel.removeSelection(selected);
			if (m_display_panel.getSelections() == null) {
				m_toolBar.setBackground(m_noSelectColor);
			}
		}
	
		public boolean cycleSelections(PPDRoot ppdroot) {

			return true;
		}
	
		public void copyObjects() {
	
			if (m_display_panel.getSelections() == null) {
				return;
			}
			DList selectionClone = (DList) m_display_panel.getSelections().clone();
			deSelectObjects();
			unShowBringUpCommandsPopupMenu();
			m_interaction_pane.setCutBuffer(selectionClone);
		}
	
		public void cutObjects() {
			if (m_display_panel.getSelections() == null) {
				return;
			}
			DList selectionClone = (DList) m_display_panel.getSelections().clone();
			deSelectObjects();
			unShowBringUpCommandsPopupMenu();
			m_interaction_pane.cut(selectionClone);

		}
	
		public void pasteObjects() {
	
			if (InteractionPane.getCutBuffer() == null) {
				return;
			}
			m_interaction_pane.paste(InteractionPane.getCutBuffer());
			
			// Whatever the panel reports as selected after the paste is cleared and set again
			// through setSelections, so the toolbar color follows.
			DList selectionClone = (DList) m_display_panel.getSelections().clone();
			deSelectObjects();
			unShowBringUpCommandsPopupMenu();
			setSelections(selectionClone);
			
	
		}
	
		protected Color m_noSelectColor = Color.gray;
	
		protected Color m_selectColor = Color.green;
	
		public boolean m_b_select_showing = false;
	
		public PenStroke m_potential_select_stroke;
	
		// / show the select or not
		protected boolean m_b_anyButtonShowing = false;
	
		// / the currently selected objects
		public DList m_selections = new DList();
	
		protected JButton m_JButton_selectButton = new JButton("Select");
	
		protected JButton m_JButton_popupButton = new JButton("+");
	
		protected JPopupMenu m_JPopup_menu = new JPopupMenu();
	
		// / these are potential selections updated by various methods
		public DList m_potential_selections = new DList();
		
		public BoundingBox selection_box;
	
		// this clone can be used to assist, for instance,
		// in determining whether the selection has changed
		protected DList m_DList_selectionClone;
	
		// / the base toolbar
		protected JToolBar m_toolBar;
	
		protected DList m_DList_cloneOfDisplayObjects = null;
	
	
	
		public void setToolBar(JToolBar myBar) {
			m_toolBar = myBar;
			// The bar's current background becomes the no-selection color.
			m_noSelectColor = m_toolBar.getBackground();
		}
	
			
		public void preinterpretAnyRawStrokes() {
			m_cs_recognizer.preInterpretStrokesInInputStrokeQueue();
			replaceBrokenUpStrokesOnCanvas();
			
		}
		
		public DList getObjectsForIds(int [] selected_object_id_array){
			
			
			DList object_list = new DList();

			// A null array gives an empty list. An unknown id still adds a null entry, so the
			// result is always as long as the array.
			if (selected_object_id_array==null) return object_list;

			for (int i=0; i < selected_object_id_array.length; i++){
				int id = selected_object_id_array[i];
				Object object = m_ppdid_to_gui_object_hashtable.get(id);
				if (object == null) {
					DebugOutput.println(" confusion here, trying to get object whose ID is " +id + " but it is not in the m_ppdid_to_gui_object_hashtable");
				}
				object_list.add(object);
			}
			
			return object_list;
		}
		
		
		public int [] buildIdArrayForObjects(DList penpath_list) {
			Enumeration iterator = penpath_list.elements();
			int n_objects = penpath_list.size();
			int [] id_array = new int [n_objects];
			int ith = 0;
			while (iterator.hasMoreElements()){
				Object object = iterator.nextElement();
			    // Every object passed in must be registered in m_gui_object_to_ppdid_hashtable. An
			    // unknown object yields null, and unboxing it throws a NullPointerException.
			    int key_id = (Integer)m_gui_object_to_ppdid_hashtable.get(object);
			    id_array[ith] = key_id;
			    ith++;
			}
			return id_array;
		}
		
		public Hashtable m_ppdid_to_gui_object_hashtable;
		public Hashtable m_gui_object_to_ppdid_hashtable;

		/**
		 * Put the strokes finished by the recognizer on the canvas in place of their raw parents
		 *
		 */
		public void replaceBrokenUpStrokesOnCanvas(){
			DList raw_parents_already_removed = new DList();
			while (m_finished_stroke_queue.hasPenPaths()){
				PenPath finished_pen_path = m_finished_stroke_queue.getNextPenPath();
				
				// if the object has not yet been drawn, draw it
				addPrimaryObject(finished_pen_path);
				m_interaction_pane.addDisplayObject(finished_pen_path);
								
				// put this object pair into the hash table and reverse hashtable
				m_ppdid_to_gui_object_hashtable.put(finished_pen_path.getId(), finished_pen_path);
				m_gui_object_to_ppdid_hashtable.put(finished_pen_path, finished_pen_path.getId());

				// then if its parent has not yet been removed 
				//  just remove the parent pen_path
				int raw_parent_id = finished_pen_path.getParentPathId();
				PenPath raw_pen_path = (PenPath)(m_ppdid_to_gui_object_hashtable.get(raw_parent_id));
				if (raw_pen_path == null) {
					DebugOutput.println(" problem, raw_pen_path for raw_parent_id "+raw_parent_id+" is null");
				}
				
				if (!raw_parents_already_removed.contains(raw_pen_path)){
					removePrimaryObject(raw_pen_path);
					m_interaction_pane.removeDisplayObject(raw_pen_path);
					raw_parents_already_removed.add(raw_pen_path);
				}
			}
		}

		
		/**
		 * Starts the recognizer thread if it is not already running.
		 */
		public void performStructureRecognition(){
			// Unlike the other recognizer calls, this does not wait for the recognizer or change
			// the cursor.
			if (!ConceptSketchRecognizer.getRunningStatus()) {	
				m_cs_recognizer_thread = new Thread(m_cs_recognizer);
				setOkToCallRecognizer(false);
				m_cs_recognizer_thread.start();
			}
			
		}
		
		/**
		 * Go get a new formalization for the selected objects from the recognizer
		 */
		public void formalizeSelectedObjects(){
			m_last_operation_was_select_objects = false;
			// select the object(s)
			String xml_formalization_command = null;
			int [] 
			       selected_objects_id_array = buildIdArrayForObjects(getSelectedObjects());

			   if (!ConceptSketchRecognizer.getRunningStatus()) {	
					m_cs_recognizer_thread = new Thread(m_cs_recognizer);
					setOkToCallRecognizer(false);
					m_cs_recognizer_thread.start();
				}

				while (!m_b_ok_to_call_recognizer) {
					try {
						Thread.sleep(10);
					}catch(Exception e){}
				}

				replaceBrokenUpStrokesOnCanvas();

			 // Ids are taken before the wait and the stroke swap, so they name the objects the
			 // user selected even if finished strokes replace raw ones meanwhile.
			 xml_formalization_command = m_cs_recognizer.formalizeObjects(selected_objects_id_array);
			
        	// The selection is dropped before the command is applied, so removed objects are not
        	// left selected.
        	if (m_dl_selected_objects_list.size() > 0){
    			deselectAll();
    			unShowBringUpCommandsPopupMenu();    			
        	}
			// parse the xml command and dole out the actions to the appropriate places
			parseAndActOnFormalizationCommand(xml_formalization_command);
			
		}
		
		/**
		 * Go get a new informalization for the selected formal objects from the recognizer
		 */
		public void roughenSelectedObjects(){
			m_last_operation_was_select_objects = false;
			// select the object(s)
			String xml_informalization_command = null;
			int [] 
			       selected_objects_id_array = buildIdArrayForObjects(getSelectedObjects());

			   if (!ConceptSketchRecognizer.getRunningStatus()) {	
					m_cs_recognizer_thread = new Thread(m_cs_recognizer);
					setOkToCallRecognizer(false);
					m_cs_recognizer_thread.start();
				}

				while (!m_b_ok_to_call_recognizer) {
					try {
						Thread.sleep(10);
					}catch(Exception e){}
				}

				replaceBrokenUpStrokesOnCanvas();

				xml_informalization_command = m_cs_recognizer.roughenObjects(selected_objects_id_array);
			
        	if (m_dl_selected_objects_list.size() > 0){
    			deselectAll();
    			unShowBringUpCommandsPopupMenu();    			
        	}
			// parse the xml command and dole out the actions to the appropriate places
			parseAndActOnFormalizationCommand(xml_informalization_command);
			
		}
		
		public static FormalizationCommandSAXHandler m_handler;
		/**
		 * Parse the xml-blob of commands, which are formalization commands
		 */
		public void parseAndActOnFormalizationCommand(String xml_formalization_command){
			// StringBufferInputStream keeps only the low eight bits of each char, so the command
			// reaches the parser unchanged only if every char is below 256. A null command throws
			// here, outside the try block.
			StringBufferInputStream command_stream = new StringBufferInputStream(xml_formalization_command);
			Vector objects_to_introduce,ppdIds_of_objects_to_introduce, object_ids_to_remove, object_ids_to_add;
			
		    // Create our handler
			try {
				DefaultHandler handler = new FormalizationCommandSAXHandler();
				// Kept in a static field, so it holds the handler from the most recent parse
				// across all controllers.
				m_handler = (FormalizationCommandSAXHandler)handler;
				// Get a new SAX Parser Factory
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Get a SAX parser from the factory
				SAXParser saxParser = factory.newSAXParser();
				// Parse it!
				saxParser.parse(command_stream,handler);
				
				// the handler will hold the list of formalized objects to be put in the graphic id hashtable
				objects_to_introduce = ((FormalizationCommandSAXHandler)handler).getObjectsToIntroduce();
				ppdIds_of_objects_to_introduce = ((FormalizationCommandSAXHandler)handler).getPPDIDsOfObjectsToIntroduce();
				
				// the ids that need to be removed
				object_ids_to_remove = ((FormalizationCommandSAXHandler)handler).getObjectIDsToRemove();

				// the ids that need to be added
				object_ids_to_add = ((FormalizationCommandSAXHandler)handler).getObjectIDsToAdd();
				
			   DebugOutput.println("objects_to_introduce: " + objects_to_introduce); 
			   DebugOutput.println("ppdIds_of_objects_to_introduce: " + ppdIds_of_objects_to_introduce); 
			   DebugOutput.println("object_ids_to_remove: " + object_ids_to_remove); 
			   DebugOutput.println("object_ids_to_add: " + object_ids_to_add); 
			   
			   // The two vectors are parallel: element i of objects_to_introduce has the id at
			   // index i of the other. New objects are registered first, so the remove and add ids
			   // that follow can refer to them.
			   if ((objects_to_introduce != null) && (objects_to_introduce.size()>0)){
				   for (int i = 0; i < objects_to_introduce.size(); i++){
					   PPDRoot new_object = (PPDRoot)objects_to_introduce.elementAt(i);
					   int new_object_ppdid = ((Integer)ppdIds_of_objects_to_introduce.elementAt(i)).intValue();
					   m_ppdid_to_gui_object_hashtable.put(new_object_ppdid, new_object);
					   m_gui_object_to_ppdid_hashtable.put(new_object, new_object_ppdid);
				   }
			   }// endif objects to introduce
			   
			   if ((object_ids_to_remove != null) && (object_ids_to_remove.size()>0)){
				   for (int i = 0; i < object_ids_to_remove.size(); i++){
					   int object_id_to_remove = ((Integer)object_ids_to_remove.elementAt(i)).intValue();
					   PPDRoot object_to_remove = (PPDRoot)m_ppdid_to_gui_object_hashtable.get(object_id_to_remove);
					   removePrimaryObject(object_to_remove);
					   m_interaction_pane.removeDisplayObject(object_to_remove);
				   }
			   }// endif objects to remove
			   
			   if ((object_ids_to_add != null) && (object_ids_to_add.size()>0)){
				   for (int i = 0; i < object_ids_to_add.size(); i++){
					   int object_id_to_add = ((Integer)object_ids_to_add.elementAt(i)).intValue();
					   PPDRoot object_to_add = (PPDRoot)m_ppdid_to_gui_object_hashtable.get(object_id_to_add);
					   addPrimaryObject(object_to_add);
					   m_interaction_pane.addDisplayObject(object_to_add);
				   }
			   }// endif objects to add
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		
		private CS_RotateScaleDragRectangle m_rsdr_Rect = null;
		private CS_RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle = null;
		public void hideRotateScaleDragRectangle()
		{
			// Removes the rectangle only if one was created.
			if( m_rsdr_Rect != null )
			{
				m_interaction_pane.removeDisplayObject(m_rsdr_Rect);
			}
		}
		private is0_ChainedMotionRSDListener m_rsdrListener = null;
		
		public void updateRotateScaleDragRectangle()
		{
		}
		
		
		
}
