/*
 * Tracks one mouse drag over the display panel: a rectangle, a freehand path, a selection polyline
 * and a selection polygon, plus running minimum and maximum extents in window pixels and image
 * coordinates. Window positions become image positions by dividing by the panel's zoom, and the
 * drag objects are handed to the interaction pane to be shown and later removed. A drag starts
 * with initiateDrag, initiateDragForZoom or initiateDragSelectionPolyline, which create the
 * objects and reset the start point and extents. The adjust, extend and add methods must follow on
 * the same instance, since they use those objects and widen those extents. When the drag ends,
 * callers can classify it with returnTrueIfPathSectionFalseIfRectangleSelection, zoom to it with
 * executeZoom, or clear it with removeDragObjects; the action mode is a static field shared by
 * every instance.
 */
package com.cymelia.parc.pda.gui.util;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;

public class DragPathManager {
  
  /**
   * Replaced by a new object in initiateDrag and initiateDragForZoom; adjustDragRectangle,
   * adjustDragRectangleULToLR and executeZoom assume it is non-null.
   */
  public SimpleRectangleGraphicObject m_drag_rectangle;
  public SimpleRectangleGraphicObject getDragRectangle() { return m_drag_rectangle; }
  public void setDragRectangle(SimpleRectangleGraphicObject aRectangle) { m_drag_rectangle = aRectangle; }
  
  /**
   * Set to 1 through 4 by adjustDragRectangle from the pointer's place relative to the drag start:
   * 1 right and above, 2 left and above, 3 left and below, 4 right and below, where smaller y
   * counts as above and ties on either axis go to the right or lower side. It is 0 until the first
   * adjustDragRectangle call and is not reset when a new drag starts.
   */
  public int m_i_drag_rectangle_quadrant;
  
  /**
   * Started by initiateDrag and grown by extendDragPath; its head point is what
   * returnTrueIfPathSectionFalseIfRectangleSelection measures against the extents.
   */
  public Path m_drag_path;
  public Path getDragPath() { return m_drag_path; }
  public void setDragPath(Path aPath) { m_drag_path = aPath; }
  
  /**
   * Null until initiateDragSelectionPolyline creates it; addEndpointToDragSelectionPolyline and
   * showPolylineDragSelectionToMouseLoc return early while it is null.
   */
  public Path m_drag_polyline;
  public Path getDragPolyline() { return m_drag_polyline; }
  public void setDragPolyline(Path aPath) { m_drag_polyline = aPath; }
  
  /**
   * Built from a rectangle by initiateDragSelectionPolygon and searched by
   * selectPolygonPointsToEdit.
   */
  public Polygon m_drag_polygon;
  public Path getDragPolygon() { return m_drag_polygon; }
  
  public float m_f_image_drag_start_x, m_f_image_drag_start_y;  //  where the mouse went down in the image plane
  /**
   * Window-pixel extents, reset to the press point only by initiateDrag and initiateDragForZoom
   * and afterwards only widened.
   */
  public int m_i_window_drag_min_x, m_i_window_drag_min_y;
  public int m_i_window_drag_max_x, m_i_window_drag_max_y;
  /**
   * Image-coordinate extents; initiateDragSelectionPolyline also resets them, but extendDragPath
   * and the polyline add, extend and show methods never widen them.
   */
  public float m_f_image_drag_min_x, m_f_image_drag_min_y;
  public float m_f_image_drag_max_x, m_f_image_drag_max_y;
  
  private InteractionPane m_interaction_pane;
  private DisplayPanel m_display_panel;
  
  /**
   * Values accepted by setDragSelectionOption; initiateDrag uses them to choose whether the
   * rectangle, the path or both are shown.
   */
  public static final int sm_i_DRAG_RECTANGLE_PATH = 0;
  public static final int sm_i_DRAG_RECTANGLE_ONLY = 1;
  public static final int sm_i_DRAG_PATH_ONLY = 2;
  
  /**
   * setActionMode treats NOTHING, MOUSE_DRAG_ZOOM and MOUSE_DRAG_PERSISTENT_ZOOM specially and
   * stores any other value as given.
   */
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
   * m_drag_selection_option starts at 0, which is sm_i_DRAG_RECTANGLE_PATH, and changes only
   * through setDragSelectionOption.
   */
  int m_action_mode, m_drag_selection_option;
  
  /**
   * Static, so every DragPathManager reads and writes one shared action mode; m_i_mode_push is per
   * instance and holds the mode that was active when drag-zoom mode was entered.
   */
  public static int m_i_action_mode;
  public int m_i_mode_push;

  public Point m_polygon_vertex_current_being_edited = null;
  public Point m_polygon_edit_focal_point = null;

  /**
   * Filled by selectPolygonPointsToEdit with the run of vertices around the one nearest the
   * pointer; m_polygon_edit_npoints is its length, or 0 when no vertex was in range, in which case
   * the array keeps its earlier contents.
   */
  public Point[] m_polygon_edit_point_array = null;
  public int m_polygon_edit_npoints = 0;

  /**
   * Share of the start-to-corner distance used by
   * returnTrueIfPathSectionFalseIfRectangleSelection: a drag ending closer to the start than this
   * share counts as a path.
   */
  public static final float m_f_drag_back_frac = 0.75f;
  
  
  public DragPathManager(InteractionPane interactionpane)
  {
    m_interaction_pane = interactionpane;
    // The panel is taken once here, but its zoom is read afresh on every conversion, so zoom
    // changes between calls are picked up.
    m_display_panel = interactionpane.getDisplayPanel();
  }
  
  public void setDragSelectionOption(int modeval) {
    // Values outside 0 to 2 are ignored and the previous option stays in effect.
    if ((modeval < sm_i_DRAG_RECTANGLE_PATH) ||
        (modeval > sm_i_DRAG_PATH_ONLY)) {
      return;
    }
    
    m_drag_selection_option = modeval;
    return;
  }
  
  public int getActionMode() { return m_i_action_mode; }
  
  
  public void setActionMode(int i_new_mode) {
    // exit old action mode
    switch ( i_new_mode ) {
      case sm_i_NOTHING_MODE:
        switch (m_i_action_mode) {
          case sm_i_DRAG_PATH_SELECTION_MODE:
            if (m_drag_path != null) {
               m_interaction_pane.removeDisplayObject(m_drag_path,false);
            }
            if (m_drag_rectangle != null) {
              m_interaction_pane.removeDisplayObject(m_drag_rectangle,false);
            }
            m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;
          // For draw mode nothing is removed; the toolbar is revalidated and the pane repainted.
          case sm_i_MOUSE_DRAW_MODE:
          m_interaction_pane.getToolbar().revalidate();
          m_interaction_pane.repaint(); 
        }  // end switch for old action modes
        break;
      case sm_i_MOUSE_DRAG_ZOOM_MODE:
        m_i_mode_push = m_i_action_mode;
        m_i_action_mode = sm_i_MOUSE_DRAG_ZOOM_MODE;
        return;
      case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
        m_i_action_mode = sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE;
        return;
    } // end switch for moving to this new action mode
    
  
    // enter new modes
    switch (m_i_action_mode) {
      // Every mode not returned from above, NOTHING included, is stored here.
      default:
        m_i_action_mode = i_new_mode;
    }

  }  // end setActionMode method
  
  public void initiateDrag(int i_x, int i_y, long color_as_mode) {
    // Both axes go through getImageOffsetFromWindowOffset, so the start point carries its
    // half-unit shift.
    float f_x = getImageOffsetFromWindowOffset(i_x);
    float f_y = getImageOffsetFromWindowOffset(i_y);

    // A zero-size rectangle and a path are both started at the press point whatever the selection
    // option, so later adjust and extend calls have objects to work on.
    m_drag_rectangle = new SimpleRectangleGraphicObject(f_x,f_y,0.0f,0.0f);
    m_drag_path = new Path(f_x,f_y);
    
    // All extents collapse to the press point so the following adjust and extend calls grow them
    // from here.
    m_i_window_drag_min_x = i_x;
    m_i_window_drag_min_y = i_y;
    m_i_window_drag_max_x = i_x;
    m_i_window_drag_max_y = i_y;
    m_f_image_drag_min_x = f_x;
    m_f_image_drag_min_y = f_y;
    m_f_image_drag_max_x = f_x;
    m_f_image_drag_max_y = f_y;
    m_f_image_drag_start_x = f_x;
    m_f_image_drag_start_y = f_y;

    // Draw mode shows only the path and ignores the selection option; otherwise the option picks
    // which objects are shown, all in the caller's colour.
    if( m_i_action_mode == sm_i_MOUSE_DRAW_MODE ) {
      m_interaction_pane.setViewSinglePerspectiveMode(
        m_drag_path,
        0L,
        color_as_mode);
      m_interaction_pane.addDisplayObject(m_drag_path);
    } else if (m_drag_selection_option == sm_i_DRAG_RECTANGLE_PATH) {
      DebugOutput.println("viewing drag rectangle and drag path");
      m_interaction_pane.setViewSinglePerspectiveMode(
        m_drag_rectangle,
        0L,
        color_as_mode);
      m_interaction_pane.addDisplayObject(m_drag_rectangle,false);
      
      m_interaction_pane.setViewSinglePerspectiveMode(
        m_drag_path,
        0L,
        color_as_mode);
      m_interaction_pane.addDisplayObject(m_drag_path);
    } else if (m_drag_selection_option == sm_i_DRAG_RECTANGLE_ONLY) {
      m_interaction_pane.setViewSinglePerspectiveMode(
        m_drag_rectangle,
        0L,
        color_as_mode);
      m_interaction_pane.addDisplayObject(m_drag_rectangle,true);
    } else if (m_drag_selection_option == sm_i_DRAG_PATH_ONLY) {
        m_interaction_pane.setViewSinglePerspectiveMode(
          m_drag_path,
          0L,
          color_as_mode);
      m_interaction_pane.addDisplayObject(m_drag_path);
    }
  }
  
  public void initiateDragForZoom(int i_x, int i_y) {
  	
  	  	    // Same reset as initiateDrag, but only a new rectangle is created and it is always
  	  	    // drawn red; m_drag_path keeps whatever it held before.
  	  	    float f_x = getImageOffsetFromWindowOffset(i_x);
  	  	    float f_y = getImageOffsetFromWindowOffset(i_y);

  		    m_drag_rectangle = new SimpleRectangleGraphicObject(f_x,f_y,0.0f,0.0f);
  	    m_i_window_drag_min_x = i_x;
  	    m_i_window_drag_min_y = i_y;
  	    m_i_window_drag_max_x = i_x;
  	    m_i_window_drag_max_y = i_y;
  	    m_f_image_drag_min_x = f_x;
  	    m_f_image_drag_min_y = f_y;
  	    m_f_image_drag_max_x = f_x;
  	    m_f_image_drag_max_y = f_y;
  	  	    m_f_image_drag_start_x = f_x;
  	  	  	    m_f_image_drag_start_y = f_y;

  	  	    m_interaction_pane.setViewSinglePerspectiveMode(
  	  	      m_drag_rectangle,
  	  	      0L,
  	  	      s.red);
  	  	    m_interaction_pane.addDisplayObject(m_drag_rectangle);
  	  	    
  }
  
  private float getImageOffsetFromWindowOffset(int i_window_offset) {
    // Divides by zoom and adds half a unit, so at zoom 2 window offset 10 becomes 5.5. Several
    // methods here divide by zoom without the shift, so the two conversions differ by 0.5 for the
    // same pixel.
    return i_window_offset / m_display_panel.getZoom() + 0.5f;
  }
  
  
  public void adjustDragRectangle(int i_x, int i_y ) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = getImageOffsetFromWindowOffset(i_x);
    float f_y = getImageOffsetFromWindowOffset(i_y);
    float f_h;   // height of rectangle we are creating
    float f_w;   // width of rectangle we are creating
    
    // first determine which quadrant, relative to the drag start point,
    // the rectangle is being dragged into
    if (f_x < m_f_image_drag_start_x) {
      if (f_y < m_f_image_drag_start_y) {
        m_i_drag_rectangle_quadrant = 2;
      } else {
        m_i_drag_rectangle_quadrant = 3; 
      }
    } else {
      if (f_y < m_f_image_drag_start_y) {
        m_i_drag_rectangle_quadrant = 1; 
      } else {
        m_i_drag_rectangle_quadrant = 4;
      }
    }  
    
    f_w = Fmath.max(0.0f,f_x - m_f_image_drag_start_x);
    f_h = Fmath.max(0.0f,f_y - m_f_image_drag_start_y);
    
    if (f_w == 0.0f ||f_h == 0.0f) {
      f_w = f_h = 0.0f;
    }
    
    m_drag_rectangle.setSize(f_w,f_h);
    
    
    // calculate the min & max in the windows pixel values
    m_i_window_drag_min_x = (i_x < m_i_window_drag_min_x) ?
                             i_x : m_i_window_drag_min_x;
    m_i_window_drag_min_y = (i_y < m_i_window_drag_min_y) ?
                             i_y : m_i_window_drag_min_y;
    m_i_window_drag_max_x =(i_x > m_i_window_drag_max_x) ?
                            i_x : m_i_window_drag_max_x;
    m_i_window_drag_max_y = (i_y > m_i_window_drag_max_y) ?
                             i_y : m_i_window_drag_max_y; 
    
    // calculate the min & max in the image pixel values
    m_f_image_drag_min_x = (f_x < m_f_image_drag_min_x) ?
                             f_x : m_f_image_drag_min_x;
    // Image extents keep the farthest position reached in each direction during the drag, even
    // after the pointer moves back; returnTrueIfPathSectionFalseIfRectangleSelection compares the
    // final position against them.
    m_f_image_drag_min_y = (f_y < m_f_image_drag_min_y) ?
                             f_y : m_f_image_drag_min_y;
    m_f_image_drag_max_x =(f_x > m_f_image_drag_max_x) ?
                            f_x : m_f_image_drag_max_x;
    m_f_image_drag_max_y = (f_y > m_f_image_drag_max_y) ?
                             f_y : m_f_image_drag_max_y; 
    
    // Width and height are the absolute offsets from the start and the quadrant picks the
    // upper-left corner, so the rectangle always spans start to pointer. Example: start (10,10)
    // and pointer (15,6) is quadrant 1, giving width 5, height 4 and corner (10,6); pointer (4,14)
    // is quadrant 3, giving width 6, height 4 and corner (4,10).
    m_drag_rectangle.setWidth(Math.abs(f_x - m_f_image_drag_start_x)); 
    m_drag_rectangle.setHeight(Math.abs(f_y - m_f_image_drag_start_y)); 
    switch (m_i_drag_rectangle_quadrant) {
      case 1: // y decreasing as x increases
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y - m_drag_rectangle.getHeight());  
        break;
      case 2: // drag moved up and to the left of the starting spot
        m_drag_rectangle.setUL_X(f_x);
        m_drag_rectangle.setUL_Y(f_y);
        break; 
      case 3: // y increasing as x decreases
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x - m_drag_rectangle.getWidth());
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
        break;
      case 4:
        m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
        m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
        break;        
    }

  }
  
  /**
   * Grows the rectangle only toward the lower right: the corner is never moved, and if the pointer
   * is left of or above the start on either axis both sides become 0. Coordinates are i/zoom
   * without the half-unit shift, e.g. start (10,10) and pointer image position (14,9) give height
   * 0, so the size is 0 by 0. Window and image extents are widened as in adjustDragRectangle.
   */
  public void adjustDragRectangleULToLR(int i_x, int i_y) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;
    float f_h;   // height of rectangle we are creating
    float f_w;   // width of rectangle we are creating
    
    f_w = Fmath.max(0.0f,f_x - m_f_image_drag_start_x);
    f_h = Fmath.max(0.0f,f_y - m_f_image_drag_start_y);
    
    if (f_w == 0.0f ||f_h == 0.0f) {
      f_w = f_h = 0.0f;
    }
    
    m_drag_rectangle.setSize(f_w,f_h);
    
    
    // calculate the min & max in the windows pixel values
    m_i_window_drag_min_x = Fmath.min(i_x,m_i_window_drag_min_x);
    m_i_window_drag_min_y = Fmath.min(i_y,m_i_window_drag_min_y);
    m_i_window_drag_max_x = Fmath.max(i_x,m_i_window_drag_max_x);
    m_i_window_drag_max_y = Fmath.max(i_y,m_i_window_drag_max_y); 
    
    // calculate the min & max in the image pixel values
    m_f_image_drag_min_x = Fmath.min(f_x,m_f_image_drag_min_x);
    m_f_image_drag_min_y = Fmath.min(f_y,m_f_image_drag_min_y);
    m_f_image_drag_max_x = Fmath.max(f_x,m_f_image_drag_max_x);
    m_f_image_drag_max_y = Fmath.max(f_y,m_f_image_drag_max_y);
  }
  
  /**
   * Needs a path from initiateDrag. Adds the pointer position, half-unit shift included, and
   * widens only the window extents; the image extents stay as adjustDragRectangle last left them.
   */
  public void extendDragPath(int i_x, int i_y) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = getImageOffsetFromWindowOffset(i_x);
    float f_y = getImageOffsetFromWindowOffset(i_y);    
    m_drag_path.extend(f_x,f_y);
    
    m_i_window_drag_min_x = (i_x < m_i_window_drag_min_x) ?
                             i_x : m_i_window_drag_min_x;
    m_i_window_drag_min_y = (i_y < m_i_window_drag_min_y) ?
                             i_y : m_i_window_drag_min_y;
    m_i_window_drag_max_x =(i_x > m_i_window_drag_max_x) ?
                            i_x : m_i_window_drag_max_x;
    m_i_window_drag_max_y = (i_y > m_i_window_drag_max_y) ?
                             i_y : m_i_window_drag_max_y;   
  }
  
  /**
   * Starts a new polyline at the pointer, using i/zoom without the half-unit shift, and resets the
   * image start and extents. Window extents are not reset here; the endpoint added next only
   * widens the values they already hold.
   */
  public void initiateDragSelectionPolyline(int i_x, int i_y, long color_mode) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;    
    
    m_drag_polyline = new Path(f_x,f_y);
    
    
    //  adjust the min/max values for the image space
    m_f_image_drag_start_x = f_x;
    m_f_image_drag_start_y = f_y;

    m_f_image_drag_min_x = f_x;
    m_f_image_drag_min_y = f_y;
    m_f_image_drag_max_x = f_x;
    m_f_image_drag_max_y = f_y;

    // Must come after m_drag_polyline is assigned, because addEndpointToDragSelectionPolyline
    // returns early while it is null.
    addEndpointToDragSelectionPolyline(i_x,i_y);

    m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline,
                                0L,color_mode);
    m_interaction_pane.addDisplayObject(m_drag_polyline);
  }
  
  /**
   * Builds a four-vertex polygon from the rectangle's corners in the order upper-left, lower-left,
   * lower-right, upper-right; corner (2,3) with width 4 and height 5 gives (2,3), (2,8), (6,8),
   * (6,3). It is drawn red and becomes the polygon selectPolygonPointsToEdit searches.
   */
  public void initiateDragSelectionPolygon(SimpleRectangleGraphicObject drag_rectangle) {
    Path boundaryPath = new Path(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y());
    boundaryPath.add(new Point(drag_rectangle.getUL_X(), 
                               drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
    boundaryPath.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(),
                               drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
    boundaryPath.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), 
                               drag_rectangle.getUL_Y()));
    
    m_drag_polygon = new Polygon(boundaryPath);
    
    
    m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon,
                                0L,s.red);
    m_interaction_pane.addDisplayObject(m_drag_polygon);
    
    
  }
  
  
  
  public void addEndpointToDragSelectionPolyline(int i_x, int i_y) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;    
    
    if (m_drag_polyline == null) {
      return;
    }
    
    // Adds a new vertex, then widens the window extents only.
    m_drag_polyline.add(new Point(f_x,f_y));
    m_i_window_drag_min_x = Fmath.min(i_x,m_i_window_drag_min_x);
    m_i_window_drag_min_y = Fmath.min(i_y,m_i_window_drag_min_y);
    m_i_window_drag_max_x = Fmath.max(i_x,m_i_window_drag_max_x);
    m_i_window_drag_max_y = Fmath.max(i_y,m_i_window_drag_max_y);    
  }
  
  /**
   * No null check here, so a polyline must already have been started.
   */
  public void extendDragSelectionPolyline(int i_x, int i_y) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;    
    m_drag_polyline.extend(f_x,f_y);
    m_i_window_drag_min_x = Fmath.min(i_x,m_i_window_drag_min_x);
    m_i_window_drag_min_y = Fmath.min(i_y,m_i_window_drag_min_y);
    m_i_window_drag_max_x = Fmath.max(i_x,m_i_window_drag_max_x);
    m_i_window_drag_max_y = Fmath.max(i_y,m_i_window_drag_max_y);
    
  }
  
  /**
   * Moves the polyline's head point to the pointer in place instead of adding a vertex, so
   * repeated mouse moves do not grow the polyline; window extents still widen.
   */
  public void showPolylineDragSelectionToMouseLoc(int i_x, int i_y) {
    if (m_drag_polyline == null) {
      return;
    }
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;  
    
    Point p_end_of_curve = m_drag_polyline.getHeadPoint();
    
    // calculate the min & max in the windows pixel values
    m_i_window_drag_min_x = Fmath.min(i_x, m_i_window_drag_min_x);
    m_i_window_drag_min_y = Fmath.min(i_y, m_i_window_drag_min_y);
    m_i_window_drag_max_x = Fmath.max(i_x, m_i_window_drag_max_x);
    m_i_window_drag_max_y = Fmath.max(i_y, m_i_window_drag_max_y);
    
    p_end_of_curve.setX(f_x);
    p_end_of_curve.setY(f_y);
    
  }
  
  /**
   * Finds the polygon vertex nearest the pointer, widens that to the run of consecutive vertices
   * on either side whose step-to-step spacing stays within 4 image units, and copies the run into
   * m_polygon_edit_point_array.
   */
  public void selectPolygonPointsToEdit(int i_x, int i_y) {
    float f_zoom = m_display_panel.getZoom();
    float f_x = i_x / f_zoom;
    float f_y = i_y / f_zoom;    
    int i_idx = -1,
    i_largest_idx = 0,
    i_starting_idx = 0,
    i_ending_idx = 0;

    Point p_point = null;
    Point p_nearest_point = null;  // we will do the ultra slow!!! method
    // for figuring this out by
    // acutally calcuating it

    float f_d_squared = 10000000f;  //  some big #, like 10^7

    // With a starting bound of 10^7 squared units, a vertex more than about 3162 units away is
    // never taken; if none is closer, p_nearest_point stays null.
    float f_closest_d_squared = f_d_squared;

    Point p_last_point = null;

    IPointSeqIterator pi_pts_enum = m_drag_polygon.elements();

    while (pi_pts_enum.hasMoreElements()) {
      p_point = (Point)pi_pts_enum.nextElement();
      i_idx++;
      f_d_squared = Geometry.twoPointDistanceSquared(f_x,f_y,p_point.getXf(),p_point.getYf());

      // Strict less-than keeps the first vertex found on ties.
      if (f_d_squared < f_closest_d_squared) {
        f_closest_d_squared = f_d_squared;
        i_largest_idx = i_idx;
        p_nearest_point = p_point;
      }

    }

    m_polygon_edit_focal_point = p_nearest_point;

    // figure out where the nearest curve point is located

    pi_pts_enum = m_drag_polygon.elements();
    i_idx = 0;
    // Skips to the nearest vertex's index so the following nextElement returns it and leaves the
    // iterator just past it; the clone then walks backward and the original walks forward from
    // there.
    while (pi_pts_enum.hasMoreElements() && i_idx < i_largest_idx) {
      p_point = (Point)pi_pts_enum.nextElement();
      i_idx++;
    }

    p_point = (Point)pi_pts_enum.nextElement();
    IPointSeqIterator pi_starting_pt_enum = (IPointSeqIterator)pi_pts_enum.clone();
    IPointSeqIterator pi_ending_pt_enum = pi_pts_enum;

    // No vertex in range: the edit count is zeroed and the array is left untouched.
    if (p_nearest_point == null) {
      DebugOutput.println("safety!!  nearest_point = null ");
      m_polygon_edit_npoints = 0;
      return;
    }

    i_starting_idx = i_largest_idx;
    p_point = p_nearest_point;

    // Two backward steps are taken before the loop; inside it, each step compares the point
    // reached with the one before, starting from the nearest vertex, and the run ends at the first
    // gap over 4 units.
    pi_starting_pt_enum.nextElementBackwards();
    pi_starting_pt_enum.nextElementBackwards();

    while (pi_starting_pt_enum.hasMoreElementsBackwards()) {
      p_last_point = p_point;
      p_point = (Point)pi_starting_pt_enum.nextElementBackwards();

      if (Geometry.twoPointDistance(p_point,p_last_point) > 4.0f ) break;

      i_starting_idx--;
    }

    i_ending_idx = i_largest_idx;
    p_point = p_nearest_point;

    while (pi_ending_pt_enum.hasMoreElements()) {
      p_last_point = p_point;
      p_point = (Point)pi_ending_pt_enum.nextElement();

      if (Geometry.twoPointDistance(p_point,p_last_point) > 4.0f) break;

      i_ending_idx++;
    }

    // Example: nearest index 5, two backward steps within 4 units give start 3, one forward step
    // gives end 6, so 4 vertices, indices 3 to 6, are selected.
    m_polygon_edit_npoints = 1 + i_ending_idx - i_starting_idx;

    m_polygon_edit_point_array = new Point[m_polygon_edit_npoints];

    pi_pts_enum = m_drag_polygon.elements();
    i_idx = 0;
    while (pi_pts_enum.hasMoreElements() && i_idx < i_starting_idx) {
      p_point = (Point)pi_pts_enum.nextElement();
      i_idx++;
    }

    i_idx = 0;
    // Copying stops early if the polygon runs out before npoints vertices, leaving the remaining
    // array entries null.
    while (pi_pts_enum.hasMoreElements() && i_idx < m_polygon_edit_npoints) {
      p_point = (Point)pi_pts_enum.nextElement();
      m_polygon_edit_point_array[i_idx] = p_point;
      DebugOutput.println("stuffing: " + i_idx + "   " + p_point.getPrintString());
      i_idx++;
    }

  }
  
  
  /**
   * If the path's head point ended closer to the start than 0.75 of the distance from the start to
   * the farthest extent corner in the rectangle's quadrant, the drag counts as a path (true),
   * otherwise as a rectangle (false). Example: start (0,0), quadrant 4 and max extents (40,30)
   * give a corner distance of 50 and a cutoff of 37.5; ending at (10,10), about 14.1 away, returns
   * true, while ending at (40,30) returns false.
   */
  public boolean returnTrueIfPathSectionFalseIfRectangleSelection() {
    Point p_last_point = m_drag_path.getHeadPoint();
    // Quadrant and image extents come from adjustDragRectangle, so the test reflects its last
    // call; extendDragPath alone updates neither.
    switch (m_i_drag_rectangle_quadrant) {
      case 1:  // y decreasing as x increases
        if ( Geometry.twoPointDistance(m_f_image_drag_start_x,
                                 m_f_image_drag_start_y,
                                 p_last_point.getXf(),
                                 p_last_point.getYf())
             <
             m_f_drag_back_frac *             
             Geometry.twoPointDistance(m_f_image_drag_start_x,
               m_f_image_drag_start_y,    
               m_f_image_drag_max_x,
               m_f_image_drag_min_y)) {                 
           return true;
         } else {
           return false;
         }      
      case 2: //  to upper left corner min,min
        if ( Geometry.twoPointDistance(m_f_image_drag_start_x,
                                 m_f_image_drag_start_y,
                                 p_last_point.getXf(),
                                 p_last_point.getYf())
             <
                m_f_drag_back_frac *
             Geometry.twoPointDistance(m_f_image_drag_start_x,
               m_f_image_drag_start_y,    
               m_f_image_drag_min_x,
               m_f_image_drag_min_y)) {                 
           return true;
         } else {
           return false;
         }
      case 3:  //  going to the lower left corner min,max
        if ( Geometry.twoPointDistance(m_f_image_drag_start_x,
                                 m_f_image_drag_start_y,
                                 p_last_point.getXf(),
                                 p_last_point.getYf())
             <
                m_f_drag_back_frac *
             Geometry.twoPointDistance(m_f_image_drag_start_x,
               m_f_image_drag_start_y,    
               m_f_image_drag_min_x,
               m_f_image_drag_max_y)) {                 
           return true;
         } else {
           return false;
         }
      case 4:  //  going to the lower right corner max,max
        if ( Geometry.twoPointDistance(m_f_image_drag_start_x,
                                 m_f_image_drag_start_y,
                                 p_last_point.getXf(),
                                 p_last_point.getYf())
             <
                m_f_drag_back_frac *
             Geometry.twoPointDistance(m_f_image_drag_start_x,
               m_f_image_drag_start_y,    
               m_f_image_drag_max_x,
               m_f_image_drag_max_y)) {                 
           return true;
         } else {
           return false;
         }
      // A quadrant of 0, the value before any adjustDragRectangle call on this instance, lands
      // here and counts as a path.
      default:  //  this should never happen
        return true;
    }
  }
  
   /**
    * Removes whichever drag objects exist and repaints once at the end; the fields keep their
    * references, so a later call removes the same objects again.
    */
   public void removeDragObjects() {
     if (m_drag_rectangle != null) {
       m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
     }
     if (m_drag_path != null) {
       m_interaction_pane.removeDisplayObject(m_drag_path, false);
     }
     if (m_drag_polygon != null) {
       m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
     }
     if (m_drag_polyline != null) {
      m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
     }
     m_interaction_pane.repaintTheDisplayPanelYouTurkey();
     
      
   }

  public boolean m_b_immediate_rotate_scale = false;

  public static final int sm_i_APPLY_FORWARD_TRANSFORM_MODE = 0;
  public static final int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE = 1;
  public static final int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE = 2;
  public static final int sm_i_REAPPLY_FORWARD_TRANSFORM_MODE = 3;
  
  
  /**
   * Rounds an angle in radians to the nearest multiple of pi/4: 0.9 divided by about 0.785 is
   * about 1.15, which rounds to 1, giving pi/4.
   */
  public float snapOrientationToNearest45(float f_orien_in)
  {
    int i_45_degrees = Fmath.round(f_orien_in / (((float)Math.PI)/4.0f));
    return i_45_degrees*((float)Math.PI)/4.0f;
  }
  

  
  public DList m_dl_previous_rotate_scale_drag_rectangle_list;
  public DList m_dl_rotate_scale_drag_rectangle_list;


/**
 * Converts the rectangle to window pixels by multiplying by zoom and truncating, removes it from
 * the display, and zooms the pane to it unless either side is 3 pixels or less. Removal comes
 * before the size check, so a rejected rectangle also disappears. Example: at zoom 2 an image
 * width of 1.9 becomes 3 pixels and no zoom happens.
 */
public void executeZoom() {
	
	    //  convert the drag rectangle from image to window coordinates
	    int i_x = (int) (m_drag_rectangle.getUL_X() * m_display_panel.getZoom());
	    int i_y = (int) (m_drag_rectangle.getUL_Y() * m_display_panel.getZoom());
	    int i_width = (int) (m_drag_rectangle.getWidth() * m_display_panel.getZoom());
	    int i_height = (int) (m_drag_rectangle.getHeight() * m_display_panel.getZoom());
	    
	    m_interaction_pane.removeDisplayObject(m_drag_rectangle,false);
	    
	    //  ignore rectangles too small to zoom into
	    Rectangle ir_selection_rectangle = new Rectangle(i_x, i_y, i_width, i_height);
	    if ((ir_selection_rectangle.height <= 3) || (ir_selection_rectangle.width <= 3)) {
	     return;
	    }
	    
	    m_interaction_pane.setZoom(ir_selection_rectangle);
        
}
  
}
