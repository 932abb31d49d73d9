/*
 * Drives a display pane's template view. It records the GUI's action mode, the latest mouse
 * positions and modifier keys that callers feed in, and runs drag-to-zoom. A zoom starts with
 * initiateDragForZoom, which creates a rectangle at the press point and adds it to the pane;
 * adjustDragRectangle or adjustDragRectangleULToLR then reshapes it as the mouse moves, and
 * executeZoom removes it and zooms the pane to it. Window pixels become image coordinates by
 * dividing by the display panel's zoom, and go back by multiplying. The drag methods need
 * initiateDragForZoom to have run first, because they use the rectangle it stores.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Rectangle;

public class TemplateController extends Controller {

  // "Governing" objects:
  InteractionPane m_interaction_pane;
  DisplayPanel m_display_panel;
  public TemplateCustomizer m_customizer;

  // Event listeners (in alphabetic order)
  public TemplateDisplayPanelMouseListener m_dpml;
  public TemplateDisplayPanelMouseMotionListener  m_dpmml;

  // The mode of the GUI that this Controller controls, i.e., the action mode
  public static final int sm_i_NOTHING_MODE = 0;
  public static final int sm_i_MOUSE_DRAG_ZOOM_MODE = 1;
  /**
   * Static, so every TemplateController instance reads and changes one shared mode; it starts at
   * sm_i_NOTHING_MODE (0).
   */
  public static int m_i_action_mode;

  // Temporaries
  public int m_i_mode_push;   // Used to record the mode when entering a sub-mode.
  public int m_i_last_x;
  public int m_i_last_y;
  public int m_i_last_press_x;
  public int m_i_last_press_y;
  public int m_i_last_click_x;
  public int m_i_last_click_y;
  /**
   * The modifier-key flags are only stored and returned by this class; callers set them through
   * the setters below.
   */
  private boolean m_b_shift_down;
  private boolean m_b_alt_down;
  private boolean m_b_ctrl_down;
  /**
   * Stays null until initiateDragForZoom or setDragRectangle supplies one; executeZoom and both
   * adjust methods dereference it.
   */
  public SimpleRectangleGraphicObject m_drag_rectangle;
  /**
   * Side of the drag start the pointer is on: 1 is x at or right of start with smaller y, 2 is
   * left with smaller y, 3 is left with y not less, 4 is at or right with y not less.
   */
  public int   m_i_drag_rectangle_quadrant;
  public float m_f_image_drag_start_x;
  public float m_f_image_drag_start_y;
  /**
   * Bounding box of every pointer position since the drag began, kept in window pixels here and in
   * image units below; initiateDragForZoom resets all of them to the start point.
   */
  public int   m_i_window_drag_min_x;
  public int   m_i_window_drag_min_y;
  public int   m_i_window_drag_max_x;
  public int   m_i_window_drag_max_y;
  public float m_f_image_drag_min_x;
  public float m_f_image_drag_min_y;
  public float m_f_image_drag_max_x;
  public float m_f_image_drag_max_y;

  /**
   * The display panel is fetched once here, and every later window/image conversion uses that
   * instance.
   */
  public TemplateController( InteractionPane interaction_pane,
			     TemplateCustomizer customizer ) {
    m_interaction_pane = interaction_pane;
    m_display_panel = interaction_pane.getDisplayPanel();
    interaction_pane.setController( this );
    m_customizer = customizer;
  }

  /*************************************************
   * This is where arbitrary initialization gets done.
   *************************************************/
  public void initialize() {
    DebugOutput.println( "Welcome to the Template GUI" );
  }


  public DisplayPanel getDisplayPanel() {
    return m_display_panel;
  }


  public InteractionPane getInteractionPane() {
    return m_interaction_pane;
  }


  public TemplateCustomizer getCustomizer() {
    return m_customizer;
  }

  
  
  
  
  // -------------------------------------------------------------------------
  // -------------------------- MODE CONTROL ---------------------------------
  // -------------------------------------------------------------------------


  public int getActionMode() {
    return m_i_action_mode;
  }


  /*************************************************
Set a new action mode for the GUI.
   *************************************************/
  public void setActionMode( int i_new_mode ) {
    // Only sm_i_NOTHING_MODE and sm_i_MOUSE_DRAG_ZOOM_MODE are acted on; other values leave the
    // mode unchanged. Asking for nothing mode always sets it, and grays the zoom button back if
    // zoom mode was on. Asking for zoom mode toggles: from mode 0 it saves 0 in m_i_mode_push,
    // paints the button pink and enters zoom; a second call restores the saved 0 and grays the
    // button.
    switch ( i_new_mode ) {
    case sm_i_NOTHING_MODE:
      switch( m_i_action_mode ) {
      case sm_i_MOUSE_DRAG_ZOOM_MODE:
	m_customizer.m_button_zoom.setBackground( Color.lightGray );
	m_i_action_mode = i_new_mode;
	break;
      default:
	switch( m_i_action_mode ) {
	case sm_i_MOUSE_DRAG_ZOOM_MODE:
	  m_customizer.m_button_zoom.setBackground( Color.lightGray );
	  break;
	default:
	  break;
	}
	m_i_action_mode = i_new_mode;
      }
      break;
    case sm_i_MOUSE_DRAG_ZOOM_MODE:
      if ( m_i_action_mode == sm_i_MOUSE_DRAG_ZOOM_MODE ) {
	m_customizer.m_button_zoom.setBackground( Color.lightGray );
	m_i_action_mode = m_i_mode_push;
	break;
      }
      m_i_mode_push = m_i_action_mode;
      m_customizer.m_button_zoom.setBackground( Color.pink );
      m_i_action_mode = sm_i_MOUSE_DRAG_ZOOM_MODE;
      break;
    default:
      break;
    }
  }
   

  public void enterMouseDragZoomMode() {
    // Saves the current mode only when not already zooming, then relies on setActionMode's toggle.
    // So calling this while zoom mode is on leaves zoom mode, restores the saved mode and grays
    // the button, despite the pink set just before.
    if ( getActionMode() != sm_i_MOUSE_DRAG_ZOOM_MODE ) m_i_mode_push = getActionMode();
    m_customizer.m_button_zoom.setBackground( Color.pink );
    setActionMode( sm_i_MOUSE_DRAG_ZOOM_MODE );
  }



  // -------------------------------------------------------------------------
  // -------------------"scratch-pad" variables  ----------------------------
  // -------------------------------------------------------------------------

  public final void setLastX( int i_x ) { m_i_last_x = i_x; }


  public final int getLastX() { return m_i_last_x; }


  /**
   * Dividing the int pixel value by the float zoom gives a float image coordinate: a last x of 300
   * at zoom 2.0 yields 150.0.
   */
  public float getLastImageX() { 
    return m_i_last_x / m_display_panel.getZoom();
  }


  public void setLastPressX( int i_x ) { m_i_last_press_x = i_x; }


  public int getLastPressX() { return m_i_last_press_x; }


  public float getLastPressImageX() {
    return m_i_last_press_x / m_display_panel.getZoom();
  }


  public void setLastPressY( int i_y ) { m_i_last_press_y = i_y; }


  public int getLastPressY() { return m_i_last_press_y; }


  public float getLastPressImageY() {
    return m_i_last_press_y / m_display_panel.getZoom();
  }


  public void setLastClickX( int i_x ) { m_i_last_click_x = i_x; }


  public int getLastClickX() { return m_i_last_click_x; }


  public void setLastClickY( int i_y ) { m_i_last_click_y = i_y; }


  public int getLastClickY() { return m_i_last_click_y; }


  public final void setLastY( int i_y ) { m_i_last_y = i_y; }


  public final int getLastY() { return m_i_last_y; }


  public float getLastImageY() { 
    return m_i_last_y / m_display_panel.getZoom();
  }


  public void setShiftKeyDown( boolean b_down ) {
    m_b_shift_down = b_down;
  }


  public boolean getShiftKeyDown() {
    return m_b_shift_down;
  }


  public void setAltKeyDown( boolean b_down ) {
    m_b_alt_down = b_down;
  }


  public boolean getAltKeyDown() {
    return m_b_alt_down;
  }


  public void setCtrlKeyDown( boolean b_down ) {
    m_b_ctrl_down = b_down;
  }


  public boolean getCtrlKeyDown() {
    return m_b_ctrl_down;
  }

  

  // ------------------------------------------------------------------------- 
  // -------------------------- PROCESS ACTIONS---------------------------------
  // ------------------------------------------------------------------------- 

  /*************************************************
   * Accept an entire buffer of display items.
   *************************************************/
  public void acceptDisplayItems( String buffer_name, DList display_items ) {
	// Only inspects and logs the list; no branch stores or displays anything. An empty list and a
	// list of more than one item both return early.
	BitmapObject bo = null;

    DebugOutput.println( "AOR accept "+display_items.size()+" display items." );

    if ( display_items.size() > 1 ) {
      DebugOutput.println( "cannot load more than 1 display items" );
      return;
    }
	else if ( display_items.size() == 0 ) {
      DebugOutput.println( "loading 0 display_items" );
      return;
    }

    else if ( display_items.size() == 1
	    && (display_items.at( 0 )) instanceof Bitmap ) {
      Bitmap bitmap = (Bitmap)display_items.at( 0 );
      DebugOutput.println( "We do not yet process Bitmaps in AOR" );
	}

    else {
      DebugOutput.println( " Puzzling situation: display_items is not a set of RufObjects"+
        " and not a single Bitmap" );
    }
  }
  
   // -------- DRAG RECTANGLE  -----------------------------------------------

  public SimpleRectangleGraphicObject getDragRectangle() {
    return m_drag_rectangle;
  }


  public void setDragRectangle( SimpleRectangleGraphicObject aRectangle ) {
    m_drag_rectangle = aRectangle;
  }


  /**
   * The rectangle starts with zero size at the press point in image units. Every extent field is
   * reset to that point, so later min/max tracking covers only this drag.
   */
  public void initiateDragForZoom( int window_x, int window_y ) {
    float image_x = window_x / m_display_panel.getZoom();
    float image_y = window_y / m_display_panel.getZoom();
    m_drag_rectangle = new SimpleRectangleGraphicObject( image_x, image_y,
							 (float)0.0, (float)0.0 );
    m_i_window_drag_min_x = m_i_window_drag_max_x = window_x;
    m_i_window_drag_min_y = m_i_window_drag_max_y = window_y;
    m_f_image_drag_min_x = m_f_image_drag_max_x = m_f_image_drag_start_x = image_x;
    m_f_image_drag_min_y = m_f_image_drag_max_y = m_f_image_drag_start_y = image_y;
    m_interaction_pane.setViewSinglePerspectiveMode( m_drag_rectangle, 0L, s.red );
    m_interaction_pane.addDisplayObject( m_drag_rectangle );
  }


  /**
   * Image units are multiplied back to window pixels and truncated to int, and the rectangle
   * leaves the pane whether or not a zoom follows. At zoom 2.0, UL (10,20) with size 50x40 gives
   * the window rectangle (20,40,100,80) and zooms. A width of 1.5 gives 3 pixels, which fails the
   * > 3 test, so tiny or empty drags never zoom.
   */
  public void executeZoom() {
    int window_ul_x = (int)( m_drag_rectangle.getUL_X() * m_display_panel.getZoom() );
    int window_ul_y = (int)( m_drag_rectangle.getUL_Y() * m_display_panel.getZoom() );
    int window_width = (int)( m_drag_rectangle.getWidth() * m_display_panel.getZoom() );
    int window_height = (int)( m_drag_rectangle.getHeight() * m_display_panel.getZoom() );
    m_interaction_pane.removeDisplayObject( m_drag_rectangle, false );
    Rectangle rectangle = new Rectangle( window_ul_x, window_ul_y, window_width, window_height );
    if ( rectangle.height > 3 && rectangle.width > 3 ) {
      m_interaction_pane.setZoom( rectangle );
    }
  }

  public float getZoom() {
    return m_display_panel.getZoom();
  }

  /**
   * Lets the drag go in any direction from the start point, with the quadrant deciding which
   * corner the start point becomes. Start (10,10) and pointer (4,16) in image units give quadrant
   * 3, size 6x6 and UL (4,10).
   */
  public void adjustDragRectangle( int window_x, int window_y ) {
    float f_zoom = m_display_panel.getZoom();
    float image_x = window_x / f_zoom;
    float image_y = window_y / f_zoom;

    // First get the quadrant right
    if ( image_x < m_f_image_drag_start_x ) {
      if ( image_y < m_f_image_drag_start_y ) {
	m_i_drag_rectangle_quadrant = 2;
      }
      else {
	m_i_drag_rectangle_quadrant = 3;
      }
    }
    else if ( image_y < m_f_image_drag_start_y ) {
      m_i_drag_rectangle_quadrant = 1;
    }
    else {
      m_i_drag_rectangle_quadrant = 4;
    }

    // Set the width and height to the quadrant-independent sizes.
    float width = Fmath.max( 0, image_x - m_f_image_drag_start_x );
    float height = Fmath.max( 0, image_y - m_f_image_drag_start_y );
    if ( width == 0 || height == 0 ) width = height = 0;
    m_drag_rectangle.setSize( width, height );

    // Track the extent covered by the drag.
    m_i_window_drag_min_x = ( window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x );
    m_i_window_drag_min_y = ( window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y );
    m_i_window_drag_max_x = ( window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x );
    m_i_window_drag_max_y = ( window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y );
    m_f_image_drag_min_x  = ( image_x  < m_f_image_drag_min_x  ? image_x  : m_f_image_drag_min_x  );
    m_f_image_drag_min_y  = ( image_y  < m_f_image_drag_min_y  ? image_y  : m_f_image_drag_min_y  );
    m_f_image_drag_max_x  = ( image_x  > m_f_image_drag_max_x  ? image_x  : m_f_image_drag_max_x  );
    m_f_image_drag_max_y  = ( image_y  > m_f_image_drag_max_y  ? image_y  : m_f_image_drag_max_y  );

    // Set the width and height of the drag rectangle as a function of the difference
    // between starting coordinates and current coordinates.
    m_drag_rectangle.setWidth( Math.abs( image_x - m_f_image_drag_start_x ) );
    m_drag_rectangle.setHeight( Math.abs( image_y - m_f_image_drag_start_y ) );

    // Quadrant 2 puts the UL corner at the pointer and quadrant 4 keeps it at the start. Quadrants
    // 1 and 3 each move only one coordinate away from the start.
    switch ( m_i_drag_rectangle_quadrant ) {
    case 1:
      m_drag_rectangle.setUL_X( m_f_image_drag_start_x );
      m_drag_rectangle.setUL_Y( m_f_image_drag_start_y - m_drag_rectangle.getHeight() );
      break;
    case 2:
      m_drag_rectangle.setUL_X( image_x );
      m_drag_rectangle.setUL_Y( image_y );
      break;
    case 3:
      m_drag_rectangle.setUL_X( m_f_image_drag_start_x - m_drag_rectangle.getWidth() );
      m_drag_rectangle.setUL_Y( m_f_image_drag_start_y );
      break;
    case 4:
      m_drag_rectangle.setUL_X( m_f_image_drag_start_x );
      m_drag_rectangle.setUL_Y( m_f_image_drag_start_y );
      break;
    }
    return;
  }


  /**
   * Supports only drags down and to the right: the UL corner is never moved, and if either offset
   * is zero or negative both collapse to 0. Start (10,10) and pointer (30,5) give width 20 and
   * height 0, so the size becomes 0x0, which executeZoom then ignores. Extent tracking is the same
   * as in adjustDragRectangle.
   */
  public void adjustDragRectangleULToLR( int window_x, int window_y ) {
    float image_x = window_x / m_display_panel.getZoom();
    float image_y = window_y / m_display_panel.getZoom();
    float width = Fmath.max( 0, image_x - m_f_image_drag_start_x );
    float height = Fmath.max( 0, image_y - m_f_image_drag_start_y );
    if ( width == 0 || height == 0 ) width = height = 0;
    m_drag_rectangle.setSize( width, height );

    // Track the extent covered by the drag.
    m_i_window_drag_min_x = Fmath.min( window_x, m_i_window_drag_min_x );
    m_i_window_drag_min_y = Fmath.min( window_y, m_i_window_drag_min_y );
    m_i_window_drag_max_x = Fmath.max( window_x, m_i_window_drag_max_x );
    m_i_window_drag_max_y = Fmath.max( window_y, m_i_window_drag_max_y );
    m_f_image_drag_min_x  = Fmath.min( image_x, m_f_image_drag_min_x );
    m_f_image_drag_min_y  = Fmath.min( image_y, m_f_image_drag_min_y );
    m_f_image_drag_max_x  = Fmath.max( image_x, m_f_image_drag_max_x );
    m_f_image_drag_max_y  = Fmath.max( image_y, m_f_image_drag_max_y );
  }


  // ----------------- EDIT OPERATIONS (copy, paste, etc.) ---------------------


  public void cutSelection() {
  }
  

  public void duplicateSelectedItems() {
  }
}
