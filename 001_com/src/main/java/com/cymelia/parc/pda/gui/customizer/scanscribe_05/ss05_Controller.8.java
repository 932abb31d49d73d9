package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Rectangle;

/**
 * Handles zoom and selection drags. Shapes are kept in image units (window divided by zoom), and
 * window bounds are kept in pixels.
 */
public class ss05_Controller extends Controller implements ITextEntryRecipient {
    //
    //   Interaction pane that shows the drag objects and
    //   carries out the zoom.
    //
    public InteractionPane m_interaction_pane;
    //
    //   Display panel that supplies the zoom factor.
    //
    public DisplayPanel m_display_panel;
    //
    //   Drag selection option: 2 selects by the path, 0 chooses
    //   between path and rectangle from the shape of the drag.
    //
    public int m_drag_selection_option = 0;

    //
    //   Window buffer that receives the zoom parameters.
    //
        public WindowBuffer m_current_window_buffer;
        //
        //   Rectangle shown while dragging.
        //
        public  SimpleRectangleGraphicObject m_drag_rectangle;
        //
        //   Track the quadrant the user is currently dragging to
        //
        public int m_i_drag_rectangle_quadrant;
    //
    //   Freehand path traced by the drag.
    //
        public  Path                         m_drag_path;

    //
    //   Polyline built by the polyline drag selection.
    //
        public  Path                         m_drag_polyline;

    //
    //   Polygon built from a drag rectangle.
    //
        public  Polygon                      m_drag_polygon;

    /**
     * The start point stays fixed for the whole drag. The min and max fields grow into the drag's
     * bounding box, in window pixels for the int fields and in image units for the float fields.
     */
    public float m_f_image_drag_start_x;
    public float m_f_image_drag_start_y;
    public int m_i_window_drag_min_x;
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;
    public float m_f_image_drag_min_x;
    public float m_f_image_drag_min_y;
    public float m_f_image_drag_max_x;
    public float m_f_image_drag_max_y;
     
    //
    //   Points of the drag polygon picked for editing.
    //
    public Point m_polygon_edit_focal_point;
    /**
     * Read only the first m_polygon_edit_npoints entries of this array.
     */
    public Point[] m_polygon_edit_point_array;
    public int     m_polygon_edit_npoints;

    public void initiateDragForZoom(int window_x, int window_y) {
        // Window pixels divided by the zoom give image units. Example: zoom 2 and window x 100
        // give image x 50.
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y, 0.0f, 0.0f);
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
    public void executeZoom() {
        // Converts image units back to window pixels, truncating toward zero.
        int window_ul_x = (int)(m_drag_rectangle.getUL_X()*m_display_panel.getZoom());
        int window_ul_y = (int)(m_drag_rectangle.getUL_Y()*m_display_panel.getZoom());
        int window_width = (int)(m_drag_rectangle.getWidth()*m_display_panel.getZoom());
        int window_height = (int)(m_drag_rectangle.getHeight()*m_display_panel.getZoom());
        m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
        Rectangle rectangle = new Rectangle(window_ul_x, window_ul_y, window_width, window_height);        
        // A drag of 3 window pixels or less in either dimension, such as a plain click, does not
        // zoom. The drag rectangle is removed from the display either way.
        if ((rectangle.height > 3) && (rectangle.width > 3)) {
            m_interaction_pane.setZoom(rectangle);
            // The window buffer takes the pane's parameters only after setZoom has applied them.
            m_current_window_buffer.setZoomParams( m_interaction_pane.getZoomParams());
        }
    }
    @Override
    public float getZoom() {
        return m_display_panel.getZoom();
    }
    public void adjustDragRectangle(int window_x, int window_y) {
        float f_zoom = m_display_panel.getZoom();
        float image_x = window_x/f_zoom;
        float image_y = window_y/f_zoom;
        // A pointer exactly on the start x counts as right (1 or 4), and exactly on the start y
        // counts as lower (3 or 4). Window y grows downward, so smaller y is "upper".
        if (image_x < m_f_image_drag_start_x) {
            if (image_y < m_f_image_drag_start_y) m_i_drag_rectangle_quadrant = 2;
            else m_i_drag_rectangle_quadrant = 3;
        } else {
            if (image_y < m_f_image_drag_start_y) m_i_drag_rectangle_quadrant = 1;
            else m_i_drag_rectangle_quadrant = 4;
        }
        float width = Fmath.max(0.0f, image_x - m_f_image_drag_start_x);
        float height = Fmath.max(0.0f, image_y - m_f_image_drag_start_y);
        if (width==0.0f || height==0.0f) width = height = 0.0f;
        m_drag_rectangle.setSize(width, height);
        m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
        m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
        m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
        m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
        m_f_image_drag_min_x = image_x < m_f_image_drag_min_x ? image_x : m_f_image_drag_min_x;
        m_f_image_drag_min_y = image_y < m_f_image_drag_min_y ? image_y : m_f_image_drag_min_y;
        m_f_image_drag_max_x = image_x > m_f_image_drag_max_x ? image_x : m_f_image_drag_max_x;
        m_f_image_drag_max_y = image_y > m_f_image_drag_max_y ? image_y : m_f_image_drag_max_y;
        m_drag_rectangle.setWidth(Math.abs(image_x - m_f_image_drag_start_x));
        m_drag_rectangle.setHeight(Math.abs(image_y - m_f_image_drag_start_y));
        // Places the upper-left corner so the rectangle always spans from the start to the
        // pointer. Example: start (10,10), pointer (4,16) gives quadrant 3, width 6, height 6, and
        // upper-left (4,10).
        switch (m_i_drag_rectangle_quadrant) {
        case 1: // UR
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y - m_drag_rectangle.getHeight());
            break;
        case 2: // UL
            m_drag_rectangle.setUL_X(image_x);
            m_drag_rectangle.setUL_Y(image_y);
            break;
        case 3: // LL
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x - m_drag_rectangle.getWidth());
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
            break;
        case 4: // LR
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
            break;
        default: break;
        }
    }
    public void adjustDragRectangleULToLR(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        float width = Fmath.max(0.0f, image_x - m_f_image_drag_start_x);
        float height = Fmath.max(0.0f, image_y - m_f_image_drag_start_y);
        // Dragging up or left of the start collapses both sides to zero. Example: start (10,10),
        // pointer (5,20) gives width max(0,-5)=0, so the height becomes 0 as well.
        if (width==0.0f || height==0.0f) width = height = 0.0f;
        m_drag_rectangle.setSize(width, height);
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
        m_f_image_drag_min_x = Fmath.min(image_x, m_f_image_drag_min_x);
        m_f_image_drag_min_y = Fmath.min(image_y, m_f_image_drag_min_y);
        m_f_image_drag_max_x = Fmath.max(image_x, m_f_image_drag_max_x);
        m_f_image_drag_max_y = Fmath.max(image_y, m_f_image_drag_max_y);
    }
    /**
     * Only the window bounds are updated here; the image bounds used by
     * returnTrueIfPathSectionFalseIfRectangleSelection are not.
     */
    public void extendDragPath(int window_x, int window_y) {
        float f_zoom = m_display_panel.getZoom();
        m_drag_path.extend(window_x/f_zoom, window_y/f_zoom);
        m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
        m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
        m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
        m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
    }
    public void initiateDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline = new Path(image_x, image_y);
        m_f_image_drag_start_x = image_x;
        m_f_image_drag_start_y = image_y;
        m_f_image_drag_min_x = image_x;
        m_f_image_drag_min_y = image_y;
        m_f_image_drag_max_x = image_x;
        m_f_image_drag_max_y = image_y;
        // Adds a second point at the start so there is a separate head point for
        // showPolylineDragSelectionToMouseLoc to move.
        addEndpointToDragSelectionPolyline(window_x, window_y);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline, 0L, s.red);
        m_interaction_pane.addDisplayObject(m_drag_polyline);
    }
    public void initiateDragSelectionPolygon(SimpleRectangleGraphicObject drag_rectangle) {
        // The corner order here is UL, LL, LR, UR.
        Path polyline = new Path(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y());
        polyline.add(new Point(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
        polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
        polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y()));
        m_drag_polygon = new Polygon(polyline);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon, 0L, s.red);
        m_interaction_pane.addDisplayObject(m_drag_polygon);
    }
    public void addEndpointToDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline.add(new Point(image_x, image_y));
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
    }
    public void extendDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline.extend(image_x, image_y);
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
    }
    public void showPolylineDragSelectionToMouseLoc(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        Point endpoint = m_drag_polyline.getHeadPoint();
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
        // Moves the existing head point in place. Only addEndpointToDragSelectionPolyline adds a
        // new vertex.
        endpoint.setX(image_x);
        endpoint.setY(image_y);
    }
    public void selectPolygonPointsToEdit(int window_x, int window_y) {
        // select a point from the polygon
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        int nearest_point_index = 0;
        int this_index = -1;
        int start_index = 0;
        int end_index = 0;
        int npoints = 0;
        Point nearest_point = null;
        Point last_point = null;
        Point this_point = null;
        // Squared distances keep the same order as real distances, so no square root is needed. A
        // vertex farther than about 3162 image units from the pointer is never picked, and
        // nearest_point then stays null.
        float best_dist = 10000000.0f;
        float this_dist = 0.0f;
        IPointSeqIterator ipsi = m_drag_polygon.elements();
        while (ipsi.hasMoreElements()) {
            this_point = (Point)ipsi.nextElement();
            this_index += 1;
            this_dist = Geometry.twoPointDistanceSquared(image_x, image_y, this_point.getXf(), this_point.getYf());
            if (this_dist < best_dist) { 
                   best_dist = this_dist;
                   nearest_point_index = this_index;
                   nearest_point = this_point;
            }
        }
        m_polygon_edit_focal_point = nearest_point;
        // scan the points next to this one.
        ipsi = m_drag_polygon.elements();
        this_index = 0;
        while (ipsi.hasMoreElements() && (this_index < nearest_point_index)) {
            ipsi.nextElement();
            this_index += 1;
        }
        this_point = (Point)ipsi.nextElement();
        // ipsi2 keeps the position just after the nearest point, so the forward scan below starts
        // at its successor.
        IPointSeqIterator ipsi2 = (IPointSeqIterator)ipsi.clone();
        if (nearest_point == null) {
            DebugOutput.println("safety!!  nearest_point = null ");
            // m_polygon_edit_point_array keeps its earlier contents here; only the count is
            // cleared.
            m_polygon_edit_npoints = 0;
            return;
        }
        start_index = this_index = nearest_point_index;
        this_point = nearest_point;
        ipsi.nextElementBackwards();
        ipsi.nextElementBackwards();
        // Neighbours join the edited run while consecutive points are at most 4 image units apart.
        // A larger gap ends the run in that direction.
        while (ipsi.hasMoreElementsBackwards()) {
            last_point = this_point;
            this_point = (Point)ipsi.nextElementBackwards();
            if (Geometry.twoPointDistance(this_point, last_point) > 4.0f)
                break; // new component
            start_index -= 1;
        }
        end_index = this_index = nearest_point_index;
        this_point = nearest_point;
        while (ipsi2.hasMoreElements()) {
            last_point = this_point;
            this_point = (Point)ipsi2.nextElement();
            if (Geometry.twoPointDistance(this_point, last_point) > 4.0f)
                break;
            end_index += 1;
        }
        // Example: nearest index 5, two close points before it and one after gives start 3, end 6
        // and 4 points.
        npoints = end_index - start_index + 1;
        m_polygon_edit_npoints = npoints;
        // copy the points from start_index to end_index.
        m_polygon_edit_point_array = new Point[npoints];
        ipsi = m_drag_polygon.elements();
        this_index = 0;
        while (ipsi.hasMoreElements() && (this_index < start_index)) {
            ipsi.nextElement();
            this_index += 1;
        }
        this_index = 0;
        // If the polygon ends first, the remaining array entries stay null.
        while (ipsi.hasMoreElements() && (this_index < npoints)) {
            this_point = (Point)ipsi.nextElement();
            m_polygon_edit_point_array[this_index] = this_point;
            DebugOutput.println("stuffing: " + this_index + "   " + this_point.getPrintString());
            this_index += 1;
        }
    }

    /**
     * The selection uses the drag_rectangle and drag_path arguments, while the display removal
     * uses the fields.
     */
    public DList selectDragPathObjects(SimpleRectangleGraphicObject drag_rectangle, Path drag_path, DList split_ops_list, Bitmap[] mask_bitmap_passer) {
        //
        // Remove the drag objects from the display, then select
        // with the drag path or with the drag rectangle, each
        // turned into a polygon.
        //
                   if (m_drag_rectangle!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
                   if (m_drag_path!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_path, false);
                   if (m_drag_polygon!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
                   if (m_drag_polyline!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
                    // Repaints once, after all drag objects are removed.
                    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
                    m_drag_path.getHeadPoint();
                // This action state always cuts with the freehand path, whatever
                // m_drag_selection_option is.
                if (this.getActionState() == 7) {
                    Polygon drag_polygon = new Polygon(drag_path);
                    return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
                } else if ((m_drag_selection_option == 2) || 
                                        ((m_drag_selection_option == 0) && (returnTrueIfPathSectionFalseIfRectangleSelection()))) {
                             // simple handling for the freehand path selection mode:
                             // create a polygon and return the intersections with the drag
                             // polygon.
                    Polygon drag_polygon = new Polygon(drag_path);
                    return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
                } else {
                    //
                    //  create a polygon from the rectangle
                    //
                         DList dl_points = new DList();
                         m_display_panel.getZoom();
                         float f_ulx = drag_rectangle.getUL_X();
                         float f_uly = drag_rectangle.getUL_Y();
                         float f_width = drag_rectangle.getWidth();
                         float f_height = drag_rectangle.getHeight();
                         // The rectangle is already in image coordinates, so its corners are used
                         // without any zoom conversion. The corner order is UL, UR, LR, LL.
                         dl_points.add(new Point(f_ulx, f_uly));
                         dl_points.add(new Point(f_ulx + f_width, f_uly));
                         dl_points.add(new Point(f_ulx + f_width, f_uly + f_height));
                         dl_points.add(new Point(f_ulx, f_uly + f_height));
                         Polygon rectangle_polygon = new Polygon(dl_points);
                    return selectCutAux(rectangle_polygon, split_ops_list, mask_bitmap_passer);
                }
    }
    /**
     * Chooses freehand-path selection when the path's last point ends closer to the start than
     * 0.75 of the distance from the start to the bounding-box corner in the drag's quadrant.
     * Example: start (0,0), quadrant 4, max (100,100) gives a corner distance of about 141.4 and a
     * threshold of about 106.1. Ending at (10,20), about 22.4 away, selects by path; ending at
     * (90,90), about 127.3 away, selects by rectangle.
     */
    public boolean returnTrueIfPathSectionFalseIfRectangleSelection() {
                Point last_point = m_drag_path.getHeadPoint();
                switch (this.m_i_drag_rectangle_quadrant) {
                case 1: // UR
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_max_x, m_f_image_drag_min_y)) 
                        return true;
                    else return false;
                case 2: // UL
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_min_x, m_f_image_drag_min_y)) 
                        return true;
                    else return false;
                case 3: // LL
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_min_x, m_f_image_drag_max_y)) 
                        return true;
                    else return false;
                case 4: // LR
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_max_x, m_f_image_drag_max_y)) 
                        return true;
                    else return false;
                // When no quadrant has been set (still 0), the path is used.
                default: 
                    break;
                }
                return true;
    }

}
