/*
 * Turns drag and move events on the display panel into actions chosen by the controller's current
 * action state. These actions are extending a selection path or rectangle, moving selected
 * objects, drawing, sizing a zoom rectangle, rotating or scaling selections, and moving polygon or
 * keystone vertices. The controller holds all the state the handlers share, such as the last
 * pointer position, drag extents, edit points and selections; each handler updates it and then
 * asks the panel to repaint only the region that changed. mouseMoved keeps the last position
 * current and switches the cursor between crosshair and default depending on whether the pointer
 * is over foreground. With a tablet pen, both handlers drop events through one static counter.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

public final class ss05_DisplayPanelMouseMotionListener extends ChainedMouseMotionListener {

   public DisplayPanel m_dp;
   public ss05_Controller m_controller;

   /**
    * Takes the panel from the controller and stores this listener in the controller's m_dpmml
    * field.
    */
   public ss05_DisplayPanelMouseMotionListener(ss05_Controller controller) {
      m_controller = controller;
      m_dp = controller.getDisplayPanel();
      controller.m_dpmml = this;
   }

   /**
    * Static, so mouseDragged, mouseMoved and every instance share it; with the modulus 3 only
    * counts 0, 3, 6 and so on pass, so one event in three is processed and the others return true
    * at once.
    */
   public static int m_s_i_mouse_event_count = 0;
   public static int m_s_i_tablet_pc_mouse_event_mod = 3;
   public boolean mouseDragged(MouseEvent ev) {

      // with a tablet pen only every n-th event is processed
      if (m_controller.m_b_TabletPCPen && ((m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod) != 0)) return true;

      final int i_evX = ev.getX();
      final int i_evY = ev.getY();
      boolean b_handled = false;

      // Each state decides both the work done and whether the event counts as handled; states with
      // no case fall to default and return false.
      switch (m_controller.getActionState()) {
         case ss05_Controller.sm_i_NOTHING_STATE:
         case ss05_Controller.sm_i_SOMETHING_SELECTED_STATE:
            // In the idle and selected states no drag is in progress, so the event is only logged,
            // with a separate message when shift is held, and false is returned.
            if (m_controller.getShiftKeyDown()) {
               DebugOutput.println(new StringBuilder("Cannot drag in ").append(m_controller.getActionState())
                     .append(" mode, shift key is down").toString());
               break;
            }
            DebugOutput.println(new StringBuilder("don't expect a mouseDragged event in ")
                  .append(m_controller.getActionState()).append(" mode").toString());
            break;
         case ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE:
            // The drag rectangle and the free path grow together; the selection option below
            // decides which of them is shown.
            m_controller.adjustDragRectangle(i_evX, i_evY);
            m_controller.extendDragPath(i_evX, i_evY);
            // With lasso only, nothing is added; otherwise the rectangle is removed from the
            // interaction pane while path mode is chosen and added while rectangle mode is chosen,
            // so the display follows the mode if it changes during the drag.
            if (m_controller.getDragRectangle() != null) {
               if (m_controller.m_drag_selection_option == ss05_Controller.sm_i_DRAG_LASSO_ONLY) {
                  // no-op
               }else if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
                  m_controller.getInteractionPane().removeDisplayObject(m_controller.getDragRectangle());
               }else{
                  m_controller.getInteractionPane().addDisplayObject(m_controller.getDragRectangle(),true);
               }
            }
            // Repaints from the controller's accumulated drag extents, widened by one pixel before
            // the minimum and two after the maximum, so strokes lying on the edge are redrawn too.
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            b_handled = true;
            break;
         case ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE:
            {
               final int i_x = i_evX;
               final int i_y = i_evY;
               // The delta is measured from the previous event, not from the press: last at (100,
               // 40) and now at (107, 38) moves the selections by (7, -2), and the last position
               // is updated at once so the next event measures from here.
               final int i_deltaX = i_x - m_controller.getLastX();
               final int i_deltaY = i_y - m_controller.getLastY();
               m_controller.setLastX(i_evX);
               m_controller.setLastY(i_evY);
               // Boxes taken before and after the move are unioned, so only the area the
               // selections left and the area they entered are redrawn; if either box is null the
               // whole panel is repainted.
               final IBoundingBox oldBox = m_controller.calcSelectionsBox();
               m_controller.translateSelections(i_deltaX, i_deltaY);
               final IBoundingBox newBox = m_controller.calcSelectionsBox();
               m_controller.m_current_window_buffer.setDirty(true);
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
         case ss05_Controller.sm_i_MOUSE_DRAW_STATE:
            m_controller.extendDragPath(i_evX, i_evY);
            m_controller.m_current_window_buffer.setDirty(true);
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            b_handled = true;
            break;
         // Both zoom states only resize the rubber-band rectangle here; no zoom is applied in this
         // handler.
         case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE:
         case ss05_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
            m_controller.adjustDragRectangle(i_evX, i_evY);
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            b_handled = true;
            break;
         case ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE:
            m_controller.extendDragSelectionPolyline(i_evX, i_evY);
            m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                         m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
            break;
         case ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE:
            // The drag rectangles always follow the pointer; the selections themselves are
            // transformed on each event only when immediate rotate/scale is on.
            m_controller.updateRotateScaleDragRectangles(i_evX, i_evY);
            if (m_controller.m_b_immediate_rotate_scale) {
               m_controller.performRotateScaleTransformsOnSelections(m_controller.m_dl_rotate_scale_drag_rectangle_list, ss05_Controller.sm_i_APPLY_FORWARD_TRANSFORM_STATE);
            }
            break;
         case ss05_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE:
         case ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE:
            {
               final int window_x = i_evX;
               final int window_y = i_evY;
               // Window coordinates become image coordinates by dividing by the zoom: at zoom 2,
               // window (300, 120) is image (150, 60).
               final float image_x = window_x / m_dp.getZoom();
               final float image_y = window_y / m_dp.getZoom();
               // The drag extents only ever grow to include the pointer, so the repaint below
               // covers every place the vertex has been during this drag.
               m_controller.m_i_window_drag_min_x = Fmath.min(window_x,m_controller.m_i_window_drag_min_x);
               m_controller.m_i_window_drag_min_y = Fmath.min(window_y,m_controller.m_i_window_drag_min_y);
               m_controller.m_i_window_drag_max_x = Fmath.max(window_x,m_controller.m_i_window_drag_max_x);
               m_controller.m_i_window_drag_max_y = Fmath.max(window_y,m_controller.m_i_window_drag_max_y);

               // Each of the first m_polygon_edit_npoints edit points is shifted by the pointer's
               // offset from the focal point, in image units.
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

      return b_handled; // not all actions were 'handled' by the above code
   }

   /**
    * Returns true on every path.
    */
   public boolean mouseMoved(MouseEvent ev) {

      if (m_controller.m_b_TabletPCPen && ((m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod) != 0)) return true;

      final int i_evX = ev.getX();
      final int i_evY = ev.getY();
      // A move event at the last recorded position stops here, so the cursor and the polyline
      // preview are not recomputed.
      if (m_controller.getLastX() == i_evX && m_controller.getLastY() == i_evY) return true;
      final float f_x = i_evX / m_dp.getZoom();
      final float f_y = i_evY / m_dp.getZoom();
      m_controller.setLastX(i_evX);
      m_controller.setLastY(i_evY);

      // While a text cursor is being placed, the position is still recorded but the cursor shape
      // is left alone.
      if (m_controller.getActionState() == ss05_Controller.sm_i_PLACE_TEXT_CURSOR_STATE) {
         return true;
      }

      // Foreground is tested in image coordinates, which is why the window position was divided by
      // the zoom above.
      if (m_controller.mouseOverForegroundP(f_x,f_y)) {
         m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
      }else{
         m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
      }

      final int i_x = (int)f_x;
      final int i_y = (int)f_y;
      // In polygon selection the polyline preview is extended to the pointer even when no button
      // is held, and the drag extent is repainted.
      if (m_controller.getActionState() == ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE) {
         m_controller.showPolylineDragSelectionToMouseLoc(i_evX, i_evY);
         m_dp.repaint(m_controller.m_i_window_drag_min_x-1,m_controller.m_i_window_drag_min_y-1,
                      m_controller.m_i_window_drag_max_x+2,m_controller.m_i_window_drag_max_y+2);
      }

      return true;
   }

}
