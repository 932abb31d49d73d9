package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.SplitObjectOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Controller state for drag selection, zoom rectangles, selection polylines and polygon vertex
 * editing. Each drag point is tracked in both window pixels and image coordinates.
 */
public class ss02_Controller extends Controller implements ITextEntryRecipient {

   InteractionPane m_interaction_pane;
   DisplayPanel m_display_panel;
   
   public ss02_Customizer m_customizer;
   
   public int m_drag_selection_option = 0;
   /**
    * Static, so the action mode is shared by every controller instance.
    */
   public static int m_i_action_mode;

   ///////////////// session info ///////////////////////////////
   
   public WindowBuffer m_current_window_buffer;
   
   ///////////////////////////////////////////////
   //text entry info and status
   public String m_str_text_entry_font_color;
   
   ///////////////////////////////////////////////
   
   //collects the composite objects supported by the given rco, without duplicates
   public DList gatherCOsSupportedByRCO(RufConcreteObject rco) {
      // Always returns a list, empty when the rco has no RufObjectSupportRole relations, and never
      // null. Duplicates are dropped with a linear contains check, keeping the first-seen order.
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
   
   public void setLatestSplitOperations(DList split_objects_op_list) {
      // The given list is kept by reference, not copied.
      m_split_objects_op_list = split_objects_op_list;
   }
   
   public void addToLatestSplitOperations(DList split_objects_op_list) {
       Util.nappend(m_split_objects_op_list,split_objects_op_list);
   }
   
   public DList getLatestSplitOperations() {
      return m_split_objects_op_list;
   }
   
   public void clearLatestSplitOperations() {
      m_split_objects_op_list = new DList();   
   }
   
   /**
    * Operations are undone in list order, then the list is replaced with a fresh empty one.
    */
   public void undoAndClearLatestSplitOperations() {
      Enumeration iterator = m_split_objects_op_list.elements();
      
      while (iterator.hasMoreElements()) {
         
         SplitObjectOperation split_op = (SplitObjectOperation)iterator.nextElement();
         split_op.undoop();
         
      }
      m_split_objects_op_list = new DList();   
   }

   ///////////////////////////////////////////
   //drag support
   public SimpleRectangleGraphicObject m_drag_rectangle; // for selection and zoom
   public int m_i_drag_rectangle_quadrant;
   public Path m_drag_path; // for selection and writing
   public Path m_drag_polyline;
   public Polygon m_drag_polygon;
   
   // drag start point and drag extent, in image coordinates
   public float m_f_image_drag_start_x;
   public float m_f_image_drag_start_y;
   /**
    * The bounding box of every window point seen in the current drag. The image fields below hold
    * the same box in image coordinates. Each drag start collapses both boxes to the start point.
    */
   public int m_i_window_drag_min_x;
   public int m_i_window_drag_min_y;
   public int m_i_window_drag_max_x;
   public int m_i_window_drag_max_y;
   
   public float m_f_image_drag_min_x;
   public float m_f_image_drag_min_y;
   public float m_f_image_drag_max_x;
   public float m_f_image_drag_max_y;
   
   public Point m_polygon_vertex_current_being_edited;
   public Point m_polygon_edit_focal_point;
   public Point[] m_polygon_edit_point_array;
   public int m_polygon_edit_npoints;
   
   public static final float m_f_drag_back_frac = .75f;
   
   public static DList m_split_off_rcos;

   public DList m_dl_previous_rotate_scale_drag_rectangle_list;
   public DList m_dl_rotate_scale_drag_rectangle_list;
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
   
   public void initiateDrag(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      // Image coordinates are window pixels divided by the display zoom. Example: at zoom 2,
      // window point (100,50) is image point (50,25).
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
      // In action mode 4 only the path is shown, drawn in the text entry font color. The drag
      // selection option is ignored in that mode.
      if (m_i_action_mode == 4) {
         long color_as_mode =
            ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
         // getRGB returns a signed int with alpha in the top byte, and widening to long
         // sign-extends it. The mask keeps only 0xRRGGBB. Example: opaque red, 0xFFFF0000, becomes
         // 0xFF0000.
         color_as_mode = (color_as_mode & 0xFFFFFF);
         m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                             color_as_mode);
         m_interaction_pane.addDisplayObject(m_drag_path);
      } else
         if (m_drag_selection_option == 0) {
            DebugOutput.println("viewing drag rectangle and drag path");
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                            s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_rectangle, false);
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                            s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_path);
         } else if (m_drag_selection_option == 1) {
             m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                             s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_rectangle, true);
         } else if (m_drag_selection_option == 2) {
            m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path, 0L,
                                                             s.lightGray);
            m_interaction_pane.addDisplayObject(m_drag_path);
         }
   }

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
      // This immediately adds an endpoint at the start location. It also widens the window bounds
      // from their current values, since only the image bounds are reset here.
      addEndpointToDragSelectionPolyline(window_x, window_y);
      m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline, 0L,
                                                      s.red);
      m_interaction_pane.addDisplayObject(m_drag_polyline);
   }

   public void initiateDragSelectionPolygon
      (SimpleRectangleGraphicObject drag_rectangle) {
      // Corners go upper left, lower left, lower right, then upper right, tracing the rectangle
      // down its left side first.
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

      // Only the window bounds are widened here. The image bounds stay as set by
      // initiateDragSelectionPolyline.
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
         // A zoom drag shows only the rectangle, drawn in red. The drag path is not recreated and
         // keeps its previous value.
         m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L,
                                                             s.red);
            m_interaction_pane.addDisplayObject(m_drag_rectangle);
   }
   
   
   public void executeZoom() {      
         
         // The image-space rectangle is scaled back to window pixels and truncated by the int
         // cast. Example: an upper left x of 10.6 at zoom 2 becomes 21.
         int window_ul_x = (int)(m_drag_rectangle.getUL_X() *
                                 m_display_panel.getZoom());
         int window_ul_y =(int)(m_drag_rectangle.getUL_Y() *
                                m_display_panel.getZoom());
         int window_width = (int)(m_drag_rectangle.getWidth() *
                                 m_display_panel.getZoom());
         int window_height = (int)(m_drag_rectangle.getHeight() *
                                   m_display_panel.getZoom());
      

         // The rubber band is removed before the size test, so it disappears even when no zoom
         // follows.
         m_interaction_pane.removeDisplayObject(m_drag_rectangle,
                                                false);
         Rectangle rectangle = new Rectangle(window_ul_x,
                                             window_ul_y,
                                             window_width,
                                             window_height);
         // ignore rectangles too small to zoom into
         if (rectangle.height > 3 && rectangle.width >3) {
            m_interaction_pane.setZoom(rectangle);
            // The new zoom parameters are stored in the current window buffer so that it keeps
            // this zoom.
            m_current_window_buffer.setZoomParams
               (m_interaction_pane.getZoomParams());
			
			// Index -1 leaves the zoom box with no entry selected.
			m_customizer.m_box_zoom.setSelectedIndex(-1);
			DebugOutput.println(" selected index is " + m_customizer.m_box_zoom.getSelectedIndex()); 
         }
      
   }
  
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
      
         // The absolute extents set here replace the clamped size set above. This lets the
         // rectangle grow in every direction from the start point. Example: start (10,10) and
         // current (4,16) give quadrant 3, size 6 by 6 and upper left (4,10).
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
   public void adjustDragRectangleULToLR(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y =  window_y / f_zoom;

      // This variant only grows right and down from the start point, and the upper left corner is
      // never moved. Dragging above or left of the start collapses the rectangle to zero size. So
      // does a zero extent on either axis, e.g. start (10,10) to (15,10).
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

   /**
    * Only the window bounds are widened while the path is extended. The image bounds keep the
    * values set when the drag began.
    */
   public void extendDragPath(int window_x, int window_y) {
      float image_x, image_y;
      float f_zoom = m_display_panel.getZoom();
      image_x = window_x / f_zoom;
      image_y = window_y / f_zoom;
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
    * The head point is moved in place rather than appended, so the last segment follows the mouse
    * until addEndpointToDragSelectionPolyline fixes a new vertex.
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
      // Distances are compared squared to avoid a square root. Only the ordering matters here, not
      // the real distance.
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

         ipsi = m_drag_polygon.elements(); // reset
         this_index = 0;
         while (ipsi.hasMoreElements() && this_index < nearest_point_index) {
            Point this_point = (Point) ipsi.nextElement();
            ++this_index;
         }
         {
            Point this_point = (Point) ipsi.nextElement();
            // The clone is taken just after the focal vertex has been read, so the forward walk
            // begins at its successor while ipsi is walked backwards.
            IPointSeqIterator ipsi2 =
               (IPointSeqIterator) ipsi.clone();
            // now search outward from the nearest_point_index in both
            // directions while consecutive points stay within this distance
            final float typical_point_turn_off_distance_threshold = 4f;

            // A null focal point means the polygon has no vertices, or none lies within the 1e7
            // squared-distance start value, about 3162 image units. The edit run is then left
            // empty with zero points.
            if (nearest_point == null) {
               DebugOutput.println("safety!!  nearest_point = null ");
               m_polygon_edit_npoints = 0;
               return;
            } else {
               start_index = nearest_point_index;
               this_point = nearest_point;
               ipsi.nextElementBackwards();
               ipsi.nextElementBackwards();
               // Each step compares a vertex with its neighbour along the chain, not with the
               // focal point. So a long run of closely spaced vertices is taken in as a whole.
               // Example: vertices at x = 0, 3, 6, 20 with the focal point at x = 3 give
               // start_index 0 and end_index 2, since the gap of 14 from 6 to 20 exceeds 4.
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
               m_polygon_edit_point_array =
                  new Point[m_polygon_edit_npoints];

               ipsi = m_drag_polygon.elements(); // reset
               this_index = 0; // reset
               while (ipsi.hasMoreElements() && this_index < start_index) {
                  this_point = (Point) ipsi.nextElement();
                  ++this_index;
               }
               this_index = 0; // RE-reset
               // The array holds the Point objects yielded by the polygon's iterator rather than
               // new points. Editing them through the array edits those same objects.
               while (ipsi.hasMoreElements() && this_index < m_polygon_edit_npoints) {
                  this_point = (Point) ipsi.nextElement();
                  m_polygon_edit_point_array[this_index] = this_point;
                  
                  DebugOutput.println("stuffing: "+this_index+"   "+this_point.getPrintString());
                  ++this_index ;
               }
	    }
         } 
   }
   


}
