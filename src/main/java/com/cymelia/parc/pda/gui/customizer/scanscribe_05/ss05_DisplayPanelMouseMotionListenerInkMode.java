/*
 * Handles drag events in ink mode according to the controller's action state. The actions are
 * growing a pen stroke, moving selections once a time-or-distance threshold is passed, sizing a
 * zoom rectangle, rotating or scaling selections, and moving keystone vertices. As in the non-ink
 * listener, it reads and writes drag extents, last positions and edit points held by the
 * controller and repaints only the affected region. A static flag records that a move has been
 * confirmed as a real drag; resetCertainThisIsADragToFalse must clear it before the next drag.
 * With a tablet pen, only one event in three is processed.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.event.MouseEvent;

public final class ss05_DisplayPanelMouseMotionListenerInkMode extends ChainedMouseMotionListener {

   public DisplayPanel m_dp;
   public ss05_Controller m_controller;

   public ss05_DisplayPanelMouseMotionListenerInkMode(ss05_Controller controller) {
      m_controller = controller;
      m_dp = controller.getDisplayPanel();
   }

   /**
    * Static, so all instances share it; with the modulus 3 only counts 0, 3, 6 and so on pass.
    */
   public static int m_s_i_mouse_event_count = 0;
   public static int m_s_i_tablet_pc_mouse_event_mod = 3;
   /**
    * A selection move starts once 500 ms have passed since the drag start or once the pointer is
    * at least 10 window pixels from the start point, whichever comes first.
    */
   public static long m_time_before_drag_translate_can_start = 500;
   public static double m_min_window_dist_for_immediate_drag = 10.0;

   /**
    * Only the reset method clears it; if it is left true from an earlier drag, the first move of
    * the next drag takes its delta from the last event instead of the press point.
    */
   public static boolean m_certain_this_is_a_drag = false; // set to true when it looks like this is a drag
   public void resetCertainThisIsADragToFalse() {
      m_certain_this_is_a_drag = false;
   }

   public boolean mouseDragged(MouseEvent ev) {

      boolean b_handled = false;

      // with a tablet pen only every n-th event is processed
      if (m_controller.m_b_TabletPCPen && ((m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod) != 0)) return true;

      final int i_mode = m_controller.getActionState();
      final int i_evX = ev.getX();
      final int i_evY = ev.getY();
      switch (i_mode) {
         case ss05_Controller.sm_INKMODE_PEN_DRAW_PATH_STATE:
            m_controller.extendDrawPath(i_evX, i_evY);
            m_controller.getInteractionPane().setDirty(true);
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            b_handled = true;
            break;
         case ss05_Controller.sm_INKMODE_PEN_MOVE_SELECTIONS_STATE:
            {
               // The draw path grows even while the threshold below is still holding the move
               // back.
               m_controller.extendDrawPath(i_evX, i_evY);
               final int i_x = i_evX;
               final int i_y = i_evY;
               int i_deltaX = i_x - m_controller.getLastX();
               int i_deltaY = i_y - m_controller.getLastY();
               // The last position is updated before the threshold check, so during the held-back
               // period it follows the pointer while nothing moves.
               m_controller.setLastX(i_evX);
               m_controller.setLastY(i_evY);
               final IBoundingBox oldBox = m_controller.calcSelectionsBox();

               {
                  // Example: 200 ms after the drag start with the pointer 6 pixels from the start
                  // point, both tests hold, the event is consumed with no translation, and the
                  // break below leaves the whole switch.
                  final long time_since_drag_start = System.currentTimeMillis() - m_controller.m_drag_start_time;
                  if (time_since_drag_start < m_time_before_drag_translate_can_start &&
                      Geometry.twoPointDistance(i_x,i_y,
                                                m_controller.m_i_window_drag_start_x,m_controller.m_i_window_drag_start_y) <
                      m_min_window_dist_for_immediate_drag) {
                     b_handled = true;
                     break;
                  }

                  // adjust start positions to select from where we pressed
                  // and from now on drag selected objects from where we pressed
                  if (!m_certain_this_is_a_drag) {
                     m_certain_this_is_a_drag = true;
                     // The first real move uses the offset from the press point, so motion
                     // swallowed during the hold is applied at once: a press at (100, 100) with
                     // the pointer now at (112, 105) moves the selections by (12, 5); later events
                     // use the per-event delta.
                     i_deltaX = i_x - m_controller.getLastPressX(); // move from mouse down to current location
                     i_deltaY = i_y - m_controller.getLastPressY();
                  }
               }

               m_controller.translateSelections(i_deltaX, i_deltaY);
               final IBoundingBox newBox = m_controller.calcSelectionsBox();
               m_controller.getInteractionPane().setDirty(true);
               // The old and new boxes are unioned so the repaint covers only the swept area; a
               // null box forces a full repaint.
               if (oldBox==null || newBox==null) {
                  m_dp.repaint();
               }else{
                  BoundingBox invalidBox = new BoundingBox();
                  Geometry.union(invalidBox, oldBox, newBox);
                  m_dp.doRepaint(invalidBox);
               }
               b_handled = true;
            }
            break;
         // Only the rubber-band rectangle follows the pointer here; no zoom is applied in this
         // handler.
         case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE:
            m_controller.adjustDragRectangle(i_evX, i_evY);
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            b_handled = true;
            break;
         case ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE:
            m_controller.updateRotateScaleDragRectangles(i_evX, i_evY);
            if (m_controller.m_b_immediate_rotate_scale) {
               m_controller.performRotateScaleTransformsOnSelections(m_controller.m_dl_rotate_scale_drag_rectangle_list, ss05_Controller.sm_i_APPLY_FORWARD_TRANSFORM_STATE);
            }
            b_handled = true;
            break;
         // Only keystone vertices can be dragged in ink mode; the polygon vertex state has no case
         // here and falls to default.
         case ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE:
            {
               final int window_x = i_evX;
               final int window_y = i_evY;
               // The image position is the window position divided by the zoom: window x 90 at
               // zoom 1.5 is image x 60.
               final float image_x = window_x / m_dp.getZoom();
               final float image_y = window_y / m_dp.getZoom();
               // The extents only grow to include the pointer, so the repaint covers the vertex's
               // whole path during this drag.
               m_controller.m_i_window_drag_min_x = Fmath.min(window_x,m_controller.m_i_window_drag_min_x);
               m_controller.m_i_window_drag_min_y = Fmath.min(window_y,m_controller.m_i_window_drag_min_y);
               m_controller.m_i_window_drag_max_x = Fmath.max(window_x,m_controller.m_i_window_drag_max_x);
               m_controller.m_i_window_drag_max_y = Fmath.max(window_y,m_controller.m_i_window_drag_max_y);

               // Each of the first m_polygon_edit_npoints points moves by the pointer's image
               // offset from the focal point.
               final float delta_image_x = image_x - m_controller.m_polygon_edit_focal_point.getXf();
               final float delta_image_y = image_y - m_controller.m_polygon_edit_focal_point.getYf();
               for (int i=0; i<m_controller.m_polygon_edit_npoints; i++) {
                  final Point point = m_controller.m_polygon_edit_point_array[i];
                  point.setX(point.getXf()+delta_image_x);
                  point.setY(point.getYf()+delta_image_y);
               }
               m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                            m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
               b_handled = true;
            }
            break;
         default:
            break;
      }

      return true; // all mouse motion events are considered 'handled' (at least by this listener)
   }

}
