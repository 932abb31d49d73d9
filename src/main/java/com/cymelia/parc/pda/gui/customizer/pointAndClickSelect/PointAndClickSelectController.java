/*
 * Connects an InteractionPane and its DisplayPanel to a PointAndClickSelect customizer: it loads a
 * single Bitmap for display, records mouse positions and modifier keys, and runs a rubber-band
 * zoom. Window coordinates become image coordinates by dividing by the display panel's zoom, and
 * image coordinates go back to window coordinates by multiplying by it. A zoom drag runs in order:
 * initiateDragForZoom on press, then adjustDragRectangle or adjustDragRectangleULToLR on each
 * move, then executeZoom. The last two steps rely on the rectangle the first step creates. A
 * static helper also parses comma-terminated polygon strings into a Polygon.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.NumberParser;

import java.awt.Rectangle;

/**
 * @purpose  This is the controller part of the interactor for PointAndClickSelect application.
 */
public class PointAndClickSelectController extends Controller
{
  InteractionPane        m_interaction_pane;
  DisplayPanel           m_display_panel;
  public PointAndClickSelectCustomizer m_customizer;

  public PointAndClickSelectDisplayPanelMouseListener       m_dpml;
  public PointAndClickSelectDisplayPanelMouseMotionListener m_dpmml;

  public static final int sm_i_INITIAL_STATE = 0;
  public static final int sm_i_MOUSE_DRAG_ZOOM_STATE = 1;
  public static final int sm_i_PRESS_SELECT_STATE = 2;
  
  /**
   * Registers this controller with the pane and caches the pane's display panel once; every zoom
   * conversion in this class reads that cached panel.
   */
  public PointAndClickSelectController(InteractionPane interaction_pane, PointAndClickSelectCustomizer customizer)
  {
    m_interaction_pane = interaction_pane;
    m_display_panel = interaction_pane.getDisplayPanel();
    interaction_pane.setController(this);
    m_customizer = customizer;
  }

  /**
   * Console output is switched on before the greeting is printed; then the OCR facility is
   * initialized and the state machine's control parameters are loaded from XML.
   */
  public void initialize()
  {
		m_interaction_pane.sysIOtoConsole(true);
		DebugOutput.println("Welcome to the PointAndClickSelect GUI");
		GeneralOCRFacility.initializeOCRFacility();
		PointAndClickStateMachine.readControlParametersFromXMLFile();
  }

	/**
	 * The parameters are read again after the specialty is set, so the reading happens under the
	 * new specialty value.
	 */
	public void setSpecialty(int val)
	{
		PointAndClickStateMachine.setSpecialty(val);
		PointAndClickStateMachine.readControlParametersFromXMLFile();
	}

  public DisplayPanel getDisplayPanel() { return m_display_panel; }
  public InteractionPane getInteractionPane() { return m_interaction_pane; }
  public PointAndClickSelectCustomizer getCustomizer() { return m_customizer; }


  //========================== IO ===============================
  
  //......... this is the bitmap to be displayed
  public static Bitmap m_orig_bitmap = null;
  public DList m_current_text_region_text_group_list;
  public int m_current_nth_text_group;
  public String m_current_text_string;
  
  //....... Sets the bitmap being displayed.
  public static void setOrigBitmap(Bitmap bitmap)
  {
    m_orig_bitmap = bitmap;
  }
  
  //=============================== STATE ==========================================
  
  public DList	m_current_selected_text = null;
  
  /**
   * Static, so one action state is shared by every instance of this controller; getCurrentState
   * returns it.
   */
  public static int 		m_i_action_state;
  public int				m_i_state_push;
  
  //..........................................
  //......In the PointAndClickSelect Application, this is the threshold in screen pixels
  //...........under which a region in the image must receive a new TextRegion or Text.
  public float      m_f_process_new_region_mouse_press_distance_threshold = 20;
  public int 	m_i_current_select_region_mouse_press_x;
  public int 	m_i_current_select_region_mouse_press_y;
  
  public Polygon	m_highlight_display_polygon = null;
  
  //...... the mouse state
  public int 		m_i_last_x, m_i_last_y;
  public int 		m_i_last_press_x, m_i_last_press_y;
  public int 		m_i_last_click_x, m_i_last_click_y;
  private boolean m_b_shift_down; // true when shift key is down; false otherwise
  private boolean m_b_alt_down; // true when alt key is down; false otherwise
  private boolean m_b_ctrl_down; // true when ctrl key is down; false otherwise
  
  
  /**
   * Set from the buffer name on every call to acceptDisplayItems, even when the items are then
   * rejected.
   */
  public String m_last_file_loaded;

  //....... for mouse drags
  public SimpleRectangleGraphicObject	m_drag_rectangle;
  /**
   * Where the pointer lies relative to the drag start, set by adjustDragRectangle: 1 up right, 2
   * up left, 3 lower left, 4 lower right, where up means a smaller y.
   */
  public int                            m_i_drag_rectangle_quadrant;
  /**
   * The drag anchor in image coordinates; it stays fixed from initiateDragForZoom until the next
   * drag begins.
   */
  public float                          m_f_image_drag_start_x;
  public float                          m_f_image_drag_start_y;
  /**
   * These eight fields hold the bounding box of every pointer position seen since the drag began,
   * in window and in image coordinates.
   */
  public int                            m_i_window_drag_min_x;
  public int                            m_i_window_drag_min_y;
  public int                            m_i_window_drag_max_x;
  public int                            m_i_window_drag_max_y;
  public float                          m_f_image_drag_min_x;
  public float                          m_f_image_drag_min_y;
  public float                          m_f_image_drag_max_x;
  public float                          m_f_image_drag_max_y;

  
  public int 	getCurrentState() { return m_i_action_state; }
  
  public final void 	setLastX(int i_x) { m_i_last_x = i_x; }
  public final int 	getLastX() { return m_i_last_x; }
  /**
   * Example: a last x of 300 window pixels at zoom 2.0 gives image x 150.
   */
  public float        getLastImageX() { return m_i_last_x / m_display_panel.getZoom(); }

  public void         setLastPressX(int i_x) { m_i_last_press_x = i_x; }
  public int          getLastPressX() { return m_i_last_press_x; }
  public float   		getLastPressImageX() { return  m_i_last_press_x / m_display_panel.getZoom(); }  

  public void		setLastPressY(int i_y) { m_i_last_press_y = i_y; }
  public int		getLastPressY() { return m_i_last_press_y; }
  public float		getLastPressImageY() { return m_i_last_press_y / m_display_panel.getZoom(); }
  
  public void		setLastClickX(int i_x) { m_i_last_click_x = i_x; }
  public int 		getLastClickX() { return m_i_last_click_x; }

  public void		setLastClickY(int i_y) { m_i_last_click_y = i_y; }
  public int		getLastClickY() { return m_i_last_click_y; }
  
  public final void	setLastY(int i_y) { m_i_last_y = i_y; }
  public final int	getLastY() { return m_i_last_y; }
  public float    getLastImageY() { return m_i_last_y / m_display_panel.getZoom(); }
  public void		setShiftKeyDown(boolean b_down) { m_b_shift_down = b_down; }
  public boolean	getShiftKeyDown() { return m_b_shift_down; }
  public void		setAltKeyDown(boolean b_down) { m_b_alt_down = b_down; }
  public boolean	getAltKeyDown() { return m_b_alt_down; }
  public void		setCtrlKeyDown(boolean b_down) { m_b_ctrl_down = b_down; }
  public boolean	getCtrlKeyDown() { return m_b_ctrl_down; }
  
  
 
  
  //=============================== DISPLAY ==========================================
  
  
  @Override
  public void acceptDisplayItems(String buffer_name, DList display_items)
  {
		BitmapObject bo = null;
		m_last_file_loaded = buffer_name;
		// Only a single Bitmap is accepted; more than one item, no items, or one item that is not
		// a Bitmap each log a message and return without changing the bitmap or the zoom.
		if (display_items.size() > 1)
		{
		  DebugOutput.println("cannot load more than 1 display items");
		  return;
		}
		else if (display_items.size() == 0)
		{
		  DebugOutput.println("loading 0 display_items");
		  return;
		}
		else if ((display_items.size() == 1)
		  && (display_items.at(0) instanceof Bitmap))
		{
		  Bitmap bitmap = (Bitmap) display_items.at(0);
		  setOrigBitmap(bitmap);
		  // The zoom rectangle spans the bitmap's full width and a fixed height of 100 pixels from
		  // the top-left corner.
		  Rectangle rectangle = new Rectangle(0,0,bitmap.getWidth(),100);
		  // With the height fixed at 100, this test reduces to width > 3, so a bitmap three pixels
		  // wide or narrower keeps the current zoom.
		  if (rectangle.height > 3 && rectangle.width > 3)
		  {
		  	// The zoom is reset to 1.0 first so that bitmap pixels and window pixels match;
		  	// setZoom(Rectangle) is given window coordinates, as executeZoom also shows.
		  	m_interaction_pane.setZoom(1.0F);
		  	m_interaction_pane.setZoom(rectangle);
		  }
		}
		else
		{
		  DebugOutput.println(" Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
		  return;
		}
  }
  
  
  //==================== GRAPHIC DISPLAY ===============
  
  public SimpleRectangleGraphicObject getDragRectangle() { return m_drag_rectangle; }
  
  public void setDragRectangle(SimpleRectangleGraphicObject aRectangle) { m_drag_rectangle = aRectangle; }
  
  /**
   * Starts a zero-size rectangle at the press point and collapses all min/max bounds and the
   * anchor onto that point, then shows the rectangle in red on the pane.
   */
  public void initiateDragForZoom(int window_x, int window_y)
  {
    float image_x = window_x / m_display_panel.getZoom();
    float image_y = window_y / m_display_panel.getZoom();
    m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y, 0, 0);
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
    m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L, s.red);
    m_interaction_pane.addDisplayObject(m_drag_rectangle);
  }
  
    /**
     *  Zooms to the area of the drag rectangle and removes the rectangle from the display.
     */
    public void executeZoom()
    {
      // Image coordinates are multiplied by the zoom and truncated to ints; an upper-left x of
      // 50.7 at zoom 2.0 gives 101.
      int ul_x = (int) (m_drag_rectangle.getUL_X() * m_display_panel.getZoom());
      int ul_y = (int) (m_drag_rectangle.getUL_Y() * m_display_panel.getZoom());
      int width = (int) (m_drag_rectangle.getWidth() * m_display_panel.getZoom());
      int height = (int) (m_drag_rectangle.getHeight() * m_display_panel.getZoom());
      // The rectangle is removed before the size test, so a small drag clears it from the display
      // without zooming.
      m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
      Rectangle rectangle = new Rectangle(ul_x, ul_y, width, height);
      // A drag of three window pixels or less in either direction leaves the zoom unchanged.
      if (rectangle.height > 3 && rectangle.width > 3)
        m_interaction_pane.setZoom(rectangle);
    }

  public float getZoom() { return m_display_panel.getZoom(); }
  
  public void adjustDragRectangle(int window_x, int window_y)
  {
    float f_zoom = m_display_panel.getZoom();
    float image_x = window_x / f_zoom;
    float image_y = window_y / f_zoom;
    
    // A pointer exactly on the anchor's x counts as right of it, and one exactly on its y counts
    // as below it.
    if (image_x < m_f_image_drag_start_x)
    {	//.... left of the drag start
      if (image_y < m_f_image_drag_start_y)
        m_i_drag_rectangle_quadrant = 2;
      else
        m_i_drag_rectangle_quadrant = 3;
    }
    else if (image_y < m_f_image_drag_start_y)
      m_i_drag_rectangle_quadrant = 1;
    else
      m_i_drag_rectangle_quadrant = 4;
    
    // A drag up or left yields zero here; setWidth and setHeight below then set the size from
    // absolute distances.
    float width = Fmath.max(0,image_x - m_f_image_drag_start_x);
    float height = Fmath.max(0, image_y - m_f_image_drag_start_y);
    if (width == 0 || height == 0)
    {
      width = 0;
      height = 0;
    }
    
    m_drag_rectangle.setSize(width, height);
    
    // Each bound moves only outward, so these fields cover every position the pointer has reached
    // during the drag, not only the current one.
    m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x)? window_x: m_i_window_drag_min_x ;
    m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y)? window_y: m_i_window_drag_min_y;
    m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x)? window_x: m_i_window_drag_max_x;
    m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y)? window_y: m_i_window_drag_max_y;
    m_f_image_drag_min_x = (image_x < m_f_image_drag_min_x)? image_x: m_f_image_drag_min_x ;
    m_f_image_drag_min_y = (image_y < m_f_image_drag_min_y)? image_y: m_f_image_drag_min_y;
    m_f_image_drag_max_x = (image_x > m_f_image_drag_max_x)? image_x: m_f_image_drag_max_x;
    m_f_image_drag_max_y = (image_y > m_f_image_drag_max_y)? image_y: m_f_image_drag_max_y;
    // Example at zoom 1.0: anchor (100,100) and pointer (80,130) give width 20 and height 30, and
    // quadrant 3.
    m_drag_rectangle.setWidth(Math.abs(image_x - m_f_image_drag_start_x));
    m_drag_rectangle.setHeight(Math.abs(image_y - m_f_image_drag_start_y));
    
    // The upper-left corner is placed so that the rectangle spans the anchor and the pointer; in
    // the quadrant 3 example it becomes (100-20, 100) = (80, 100).
    switch(m_i_drag_rectangle_quadrant)
    {
      case 1: //.... up right
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
        // Subtracting the height from the anchor's y puts the top edge at the pointer's y.
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y - m_drag_rectangle.getHeight());
        break;
      case 2: //.... up left
        m_drag_rectangle.setUL_X(image_x);
        m_drag_rectangle.setUL_Y(image_y);
        break;
      case 3: //.... lower left
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x - m_drag_rectangle.getWidth());
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
        break;
      case 4: //.... lower right
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
        break;
      default:
        break;
    }
  }
  
  /**
   * Grows the rectangle only down and to the right of the anchor and never moves its upper-left
   * corner. If the pointer is above or left of the anchor, both sides become zero: anchor
   * (100,100) with pointer (150,90) gives width 50 and height 0, so the size is set to 0 by 0.
   */
  public void adjustDragRectangleULToLR(int window_x, int window_y)
  {
    float image_x = window_x / m_display_panel.getZoom();
    float image_y = window_y / m_display_panel.getZoom();
    
    float width = Fmath.max(0,image_x - m_f_image_drag_start_x);
    float height = Fmath.max(0, image_y - m_f_image_drag_start_y);
    if (width == 0 || height == 0)
    {
      width = 0;
      height = 0;
    }
    
    m_drag_rectangle.setSize(width, height);
    
    // The bounds are still widened as in adjustDragRectangle, even when the rectangle has zero
    // size.
    m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
    m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
    m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
    m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
    m_f_image_drag_min_x = Fmath.min(image_x, m_f_image_drag_min_x) ;
    m_f_image_drag_min_y = Fmath.min(image_y, m_f_image_drag_min_y);
    m_f_image_drag_max_x = Fmath.max(image_x, m_f_image_drag_max_x);
    m_f_image_drag_max_y = Fmath.max(image_y, m_f_image_drag_max_y);
  }
  
  //...................... these two methods are for keyboard commands
  //........................... when there is stuff selected; they do nothing here
  
  public void cutSelection()
  {
  }
  
  public void duplicateSelectedItems()
  {
  }
  

  //.............. for parsing returned strings of the form
  //................. "n, x1, y1, x2, y2, ..., " where every number is followed by a comma
  //................. and may be surrounded by spaces; the numbers are read with NumberParser
  public static String m_ret_string;
  /**
   * Example: "2, 10, 20, 30, 40," yields a polygon with the points (10,20) and (30,40). Each
   * number, the last included, must be followed by a comma; otherwise indexOf returns -1 and
   * substring throws StringIndexOutOfBoundsException. Fields after the first 2n coordinates are
   * ignored.
   */
  public static Polygon parsePolygonFromRetString(String ret_string)
  {
      int     r_index;    // right index of the next interesting string
      int		l_index;    // left index of the next interesting string
      String  temp_string;  // for the coordinates of each point in polygon
      int     n;            // number of points in polygon
      int     x;            // x coordinate of point in polygon
      int     y;            // y coordinate of point in polygon
      Point   point;        // point in polygon
      // A one-element array that NumberParser fills with the parsed value, read back from index 0.
      int[] int_passer = new int[1];  // for extracting numbers from String
      DList point_list;     // ordered list of points
      Polygon polygon;      // the polygon to be returned
      
      
      //...... get number of points in polygon
      r_index = ret_string.indexOf(",");  // first comma, after the point count
      // The most recent input is kept in a static field and replaced on each call.
      m_ret_string = ret_string;
      temp_string = ret_string.substring(0, r_index); // now temp_string has no
      //.. comma, but spaces
      NumberParser.parseIntString(temp_string, int_passer); // now int_passer has
      //..the number of points
      n = int_passer[0];
      
      point_list = new DList();  // Empty List of points
      
      // Each pass reads two comma-terminated fields, x and then y, starting just after the comma
      // that r_index last found; if n is zero or negative, the polygon gets an empty point list.
      for (int i = 0; i < n; i++)
      {
          l_index = r_index + 1;
          r_index = ret_string.indexOf(",",l_index);
          temp_string = ret_string.substring(l_index, r_index);
          NumberParser.parseIntString(temp_string, int_passer);
          x = int_passer[0];

          l_index = r_index + 1;
          r_index = ret_string.indexOf(",",l_index);
          temp_string = ret_string.substring(l_index, r_index);
          NumberParser.parseIntString(temp_string, int_passer);
          y = int_passer[0];
          
          point = new Point(x,y);
          point_list.add(point);
      }
      
      polygon = new Polygon(point_list);
      return polygon;
  }

}
