/*
 * Handles mouse drags and moves over the display panel for AorController, choosing the behaviour
 * from the controller's action mode. Drags can grow a rubber-band rectangle, a selection path, a
 * freeform stroke or a selection polyline, translate the selected objects, or update the
 * rotate/scale rectangles. Each case repaints either the controller's window drag bounds or the
 * union of the old and new selection boxes. Moves switch the cursor depending on whether an object
 * lies under the pointer. Both methods share the controller's last-x and last-y position, which
 * the move-selections drag uses to compute its deltas.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

public final class AorDisplayPanelMouseMotionListener
	extends ChainedMouseMotionListener
{
	
	public DisplayPanel m_dp;
	public AorController m_controller;
  
	public AorDisplayPanelMouseMotionListener(AorController controller) {
	    m_controller = controller;
	    m_dp = controller.getDisplayPanel();
	    // Registers itself on the controller so the controller can reach this listener.
	    controller.m_dpmml = this;	    
	}
    
    public static int m_s_i_mouse_event_count = 0;
    public static int m_s_i_tablet_pc_mouse_event_mod = 3;

    
    public boolean mouseDragged (MouseEvent ev)
    {    	
	int i_evX = ev.getX();
	int i_evY = ev.getY();
	boolean b_handled = false;
	switch(m_controller.getActionMode()) {
	case AorController.sm_i_NOTHING_MODE:
	case AorController.sm_i_SOMETHING_SELECTED_MODE:
	    // Drags in these two modes are only logged and are left unhandled.
	    if (m_controller.getShiftKeyDown()) {
		DebugOutput.println("Cannot drag in "+m_controller.getActionMode()+" mode, shift key is down");
	    }
	    else {
		DebugOutput.println("don't expect a mouseDragged event in "+m_controller.getActionMode()+" mode");
	    }
	    break;
	case AorController.sm_i_DRAG_PATH_SELECTION_MODE:
	    
	    // Both the rectangle and the path are updated on every drag, so either selection style
	    // stays ready; the controller's choice then decides whether the rectangle is shown on the
	    // interaction pane or removed from it.
	    m_controller.adjustDragRectangle(i_evX,i_evY);
	    m_controller.extendDragPath(i_evX,i_evY);
	    if (m_controller.getDragRectangle() != null) {
		if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) { // punt the dragRectangle		    
		    m_controller.getInteractionPane().removeDisplayObject(m_controller.getDragRectangle());
		}
		else {
		    m_controller.getInteractionPane().addDisplayObject(m_controller.getDragRectangle(), true);
		}
	    }
	    // Repaints the area given by the controller's window drag bounds, with the -1 and +2
	    // margins applied.
	    m_dp.repaint(	
			 m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
			 m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
	    b_handled = true;
	    break;
			
	case AorController.sm_i_MOUSE_MOVE_SELECTIONS_MODE:
	    
	    
	    int i_x = i_evX;
	    int i_y = i_evY;
	    // The delta comes from the last recorded position, which is updated before translating;
	    // for example, last (10,20) and event (14,18) move the selections by (4,-2).
	    int i_deltaX = i_x - m_controller.getLastX();
	    int i_deltaY = i_y - m_controller.getLastY();
	    m_controller.setLastX(i_evX);
	    m_controller.setLastY(i_evY);
	    IBoundingBox oldBox = m_controller.calcSelectionsBox();
	    m_controller.translateSelections(i_deltaX, i_deltaY);
	    IBoundingBox newBox = 	m_controller.calcSelectionsBox();
	    if (oldBox == null || newBox == null) {
		m_dp.repaint();
	    }
	    else {
		BoundingBox invalidBox = new BoundingBox();
		Geometry.union(invalidBox, oldBox, newBox);
		m_dp.doRepaint(invalidBox);
	    }
	    b_handled = true;
	    break;
	case AorController.sm_i_MOUSE_DRAW_MODE:
	    m_controller.extendDragPath(i_evX,i_evY);
	    m_dp.repaint(m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
			     m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
			
	    b_handled = true;
	    break;
	case AorController.sm_i_MOUSE_DRAG_ZOOM_MODE:

	    m_controller.adjustDragRectangle(i_evX,i_evY);
	    m_dp.repaint(	
			 m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
			 m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
	    b_handled = true;
	    break;
			
	case AorController.sm_i_DRAG_SELECT_POLYGON_MODE:
	    m_controller.extendDragSelectionPolyline(i_evX,i_evY);
	    m_dp.repaint(	
			 m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
			 m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
	    break;
			
			
	case AorController.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE:
		        		
	    m_controller.updateRotateScaleDragRectangles(i_evX,i_evY);
	    // With the immediate flag on, which the options menu sets, the selections are transformed
	    // on each drag event as well as the rectangles being updated.
	    if  (m_controller.m_b_immediate_rotate_scale) {
		m_controller.performRotateScaleTransformsOnSelections(m_controller.m_dl_rotate_scale_drag_rectangle_list, 
								      AorController.sm_i_APPLY_FORWARD_TRANSFORM_MODE);
	    }
	    break;
					
	default:
	    break;
	}
	return b_handled;
    }

    /**
     * Always returns true; a move to the same pixel as the last one is dropped before any work is
     * done.
     */
    public boolean mouseMoved(MouseEvent ev) {    	
		int i_evX = ev.getX();
		int i_evY = ev.getY();
		// ignore mouse motion if it hasn't actually moved
		if ((m_controller.getLastX() == i_evX) && (m_controller.getLastY() == i_evY)) {
		    return true;
		}
		// Converts window pixels to model coordinates by dividing by the zoom; for example, x 300
		// at zoom 1.5 gives 200.0, and that is the value the hit test uses.
		float f_x = (float) i_evX/m_dp.getZoom();
		float f_y = (float) i_evY/m_dp.getZoom();
		m_controller.setLastX(i_evX);
		m_controller.setLastY(i_evY);

		if (m_controller.mouseOverObjectP(f_x, f_y)) {
		    m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
		}
		else {
		    m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
		}
		int i_x = (int) f_x;
		int i_y = (int) f_y;
		// In polygon-selection mode the pending polyline segment follows the pointer, using window
		// coordinates rather than zoomed ones.
		if (m_controller.getActionMode() == AorController.sm_i_DRAG_SELECT_POLYGON_MODE) {
		    m_controller.showPolylineDragSelectionToMouseLoc(i_evX,i_evY);
		    m_dp.repaint(m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
				 m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
		}
		return true;
    }
	  
}
