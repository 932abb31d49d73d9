package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

// listen for move and drag events over the display panel

public final class ss02_DisplayPanelMouseMotionListener extends ChainedMouseMotionListener {

	public DisplayPanel m_dp;
	public ss02_Controller m_controller;
	
	/**
	 * Registers itself on the controller; a later instance replaces this reference.
	 */
	public ss02_DisplayPanelMouseMotionListener(ss02_Controller controller){
		m_controller = controller;
		m_dp = controller.getDisplayPanel();
	    m_controller.m_dpmml = this;
	}
	
	/**
	 * Static, so the count is shared by every instance and by both drag and move events. The
	 * modulus must not be zero, or the remainder throws ArithmeticException.
	 */
	public static int m_s_i_mouse_event_count = 0;
	public static int m_s_i_tablet_pc_mouse_event_mod = 3;
	
	public boolean mouseDragged(MouseEvent ev) {
		// with a tablet pen, only every n-th event is processed
		if (m_controller.m_b_TabletPCPen) {
			// Post-increment means the count-0 event is processed: with modulus 3 the 1st, 4th,
			// 7th and later such events pass, and the others return true as handled.
			if (m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod != 0) {
				return true;
			}
		}
		
		int i_evX = ev.getX();
		int i_evY = ev.getY();		  		
		
		boolean b_handled = false;
	    switch (m_controller.getActionMode()) {
	    	case ss02_Controller.sm_i_NOTHING_MODE:
	    	case ss02_Controller.sm_i_SOMETHING_SELECTED_MODE:
			// drag is not expected in these modes; only report it
	    		if (m_controller.getShiftKeyDown()) {
	    			DebugOutput.println("Cannot drag in "+m_controller.getActionMode()+" mode, shift key is down");
	    		} else {
		    		DebugOutput.println("don't expect a mouseDragged event in "+m_controller.getActionMode()+" mode");
		    	}
				break;
			case ss02_Controller.sm_i_DRAG_PATH_SELECTION_MODE:
				m_controller.adjustDragRectangle(i_evX,i_evY);
				m_controller.extendDragPath(i_evX,i_evY);
				if (m_controller.getDragRectangle() != null) {
					// With option 2 the drag rectangle is neither added nor removed here.
					if (m_controller.m_drag_selection_option != ss02_Controller.sm_i_DRAG_PATH_ONLY) {
					// show the drag rectangle only for rectangle selection,
					// hide it for path selection
						if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
							m_controller.getInteractionPane().removeDisplayObject(m_controller.getDragRectangle());
						} else {
							m_controller.getInteractionPane().addDisplayObject(m_controller.getDragRectangle(),true);
						}
					}
				}
				m_dp.repaint(
					m_controller.m_i_window_drag_min_x-1,
					m_controller.m_i_window_drag_min_y-1,
					m_controller.m_i_window_drag_max_x+2,
					m_controller.m_i_window_drag_max_y+2);
				b_handled = true;
				break;
				
			case ss02_Controller.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
				// do mouse move of selected items
				{
					int i_x=i_evX;
					int i_y=i_evY;
					int i_deltaX = i_x-m_controller.getLastX();
					int i_deltaY = i_y-m_controller.getLastY();
					// translate each selected object in the display by the delta amount
					m_controller.setLastX(i_evX);
					m_controller.setLastY(i_evY);
					// nudge selections (if any) incrementally in the display
					IBoundingBox oldBox = m_controller.calcSelectionsBox();
					m_controller.translateSelections(i_deltaX,i_deltaY);
					IBoundingBox newBox = m_controller.calcSelectionsBox();
					m_controller.m_current_window_buffer.setDirty(true);
					// force repainting of union of old box and new box to show dragging
	 				if (oldBox!=null && newBox!=null) {
		 				BoundingBox invalidBox = new BoundingBox();
		 				Geometry.union(invalidBox, oldBox, newBox);
						m_dp.doRepaint(invalidBox);
					} else {
		    			m_dp.repaint();
		    		} // end if oldBox != null
				}
				b_handled = true;
				break;

			case ss02_Controller.sm_i_MOUSE_DRAW_MODE:
				// continue freeform draw, add poly line segment to mouse location
				m_controller.extendDragPath(i_evX, i_evY);
				m_controller.m_current_window_buffer.setDirty(true);
				m_dp.repaint(
					m_controller.m_i_window_drag_min_x-1,
					m_controller.m_i_window_drag_min_y-1,
					m_controller.m_i_window_drag_max_x+2,
					m_controller.m_i_window_drag_max_y+2);
				b_handled = true;
				break;
				
			case ss02_Controller.sm_i_MOUSE_DRAG_ZOOM_MODE:
			case ss02_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_MODE:
				// extend rectangle from anchor point to currently dragged location
				m_controller.adjustDragRectangle(i_evX,i_evY);
				m_dp.repaint(
					m_controller.m_i_window_drag_min_x-1,
					m_controller.m_i_window_drag_min_y-1,
					m_controller.m_i_window_drag_max_x+2,
					m_controller.m_i_window_drag_max_y+2);
				b_handled = true;
				break;
				
			// Modes 7 and 10 leave b_handled false.
			case ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE:
				m_controller.extendDragSelectionPolyline(i_evX, i_evY);
				m_dp.repaint(
					m_controller.m_i_window_drag_min_x-1,
					m_controller.m_i_window_drag_min_y-1,
					m_controller.m_i_window_drag_max_x+2,
					m_controller.m_i_window_drag_max_y+2);
				break;
				
			case ss02_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE:
				// extend current rotate scale drag rectangles and, if immediate,
				// transform the selections right away
				m_controller.updateRotateScaleDragRectangles(i_evX,i_evY);
				if (m_controller.m_b_immediate_rotate_scale) {
					m_controller.performRotateScaleTransformsOnSelections(m_controller.m_dl_rotate_scale_drag_rectangle_list, ss02_Controller.sm_i_APPLY_FORWARD_TRANSFORM_MODE);
				}
				break;
				
			case ss02_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_MODE:
			case ss02_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_MODE:
				{
					// move the edited polygon points by the offset from the focal point
	    			int window_x = i_evX;
	    			int window_y = i_evY;
	    			// Image coordinates are window coordinates divided by the zoom, e.g. x 300 at
	    			// zoom 2 gives 150.
	    			float image_x = (window_x / m_dp.getZoom());
	    			float image_y = (window_y / m_dp.getZoom());
	    			// Widen the drag bounds to include the pointer so the repaint below covers it.
	    			m_controller.m_i_window_drag_min_x = Fmath.min(window_x, m_controller.m_i_window_drag_min_x);
	    			m_controller.m_i_window_drag_min_y = Fmath.min(window_y, m_controller.m_i_window_drag_min_y);
	    			m_controller.m_i_window_drag_max_x = Fmath.max(window_x, m_controller.m_i_window_drag_max_x);
	    			m_controller.m_i_window_drag_max_y = Fmath.max(window_y, m_controller.m_i_window_drag_max_y);
					// just directly modify the points in the object
					float delta_image_x = image_x - m_controller.m_polygon_edit_focal_point.getXf();
					float delta_image_y = image_y - m_controller.m_polygon_edit_focal_point.getYf();
					// Only the first m_polygon_edit_npoints entries are moved; the array must be
					// at least that long.
					for (int i=0; i<m_controller.m_polygon_edit_npoints; i++){
						Point point = m_controller.m_polygon_edit_point_array[i];
						point.setX(point.getXf() + delta_image_x);
						point.setY(point.getYf() + delta_image_y);
					}
	 				m_dp.repaint(
						m_controller.m_i_window_drag_min_x-1,
						m_controller.m_i_window_drag_min_y-1,
						m_controller.m_i_window_drag_max_x+2,
						m_controller.m_i_window_drag_max_y+2);
					b_handled = true;
					break;
				}
			default:
				;
		}
	    
	    return b_handled;
	}
  
	public boolean mouseMoved(MouseEvent ev) {  	
		if (m_controller.m_b_TabletPCPen) {
			if (m_s_i_mouse_event_count++ % m_s_i_tablet_pc_mouse_event_mod != 0) {
				return true;
			}
		}
		
		int i_evX = ev.getX();
		int i_evY = ev.getY();		  		
		
		// ignore events where the position did not change
		if (m_controller.getLastX() == i_evX && m_controller.getLastY() == i_evY){
			return true;
		}
		
		// The foreground test takes image coordinates, while the polyline preview below takes
		// window coordinates.
		final float f_x = i_evX / m_dp.getZoom();
		final float f_y = i_evY / m_dp.getZoom();
		m_controller.setLastX(i_evX);
		m_controller.setLastY(i_evY);

		// change the display cursor if it is over a foreground object
		if (m_controller.mouseOverForegroundP(f_x, f_y)) {
			m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
		} else {
			m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
		}
		
		@SuppressWarnings("unused")
		final int i_x = (int)f_x;
		@SuppressWarnings("unused")
		final int i_y = (int)f_y;
		if (m_controller.getActionMode() == ss02_Controller.sm_i_DRAG_SELECT_POLYGON_MODE) {
			// show the selection line from the last polyline point to the current mouse position
			m_controller.showPolylineDragSelectionToMouseLoc(i_evX, i_evY);
			m_dp.repaint(
				m_controller.m_i_window_drag_min_x-1,
				m_controller.m_i_window_drag_min_y-1,
				m_controller.m_i_window_drag_max_x+2,
				m_controller.m_i_window_drag_max_y+2);
		}
			 		
		// Always true, even for throttled events or unchanged positions.
		return true;
	}
}
