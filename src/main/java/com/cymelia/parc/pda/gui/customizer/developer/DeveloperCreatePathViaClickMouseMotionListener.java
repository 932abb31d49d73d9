package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/** MouseMotionListener that updates the move point on the Path
 during Path creation via clicks. */ 
public class DeveloperCreatePathViaClickMouseMotionListener 
	extends ChainedMouseMotionListener {
   private DisplayPanel m_panel_Display;
   private Path m_Path; // path being created
	/** Set the active path */
	public void setPath (Path aPath) {
		m_Path = aPath;
	}
	/** Get the active path */
	public Path getPath () {
		return m_Path;
	}

	public DeveloperCreatePathViaClickMouseMotionListener(
		DisplayPanel panel_Display) {
      m_panel_Display = panel_Display;
   	}

   @Override
   public boolean mouseDragged(MouseEvent ev) {
		// Drags are left unhandled; only plain moves update the motion point.
		return false;
	}

   @Override
   public boolean mouseMoved(MouseEvent ev) {
        // Get event coordinates
        int i_evX = ev.getX();
        int i_evY = ev.getY();
        m_panel_Display.setLastX(i_evX);
        m_panel_Display.setLastY(i_evY);
        
        // Convert from event coordinates to screen coordinates
        // (after zoom and scroll have been applied to the image.
        float f_zoom = m_panel_Display.getZoom();
        int i_x = (int) (i_evX / f_zoom); 
        int i_y = (int) (i_evY / f_zoom); 

		// Pull off the "new point" whose values we are setting
		// and set it to be at that position.
		Point lastMovePoint = (Point) m_Path.popBack(); 
		// The old position is copied before the point moves, so the clip can also erase the line
		// drawn to it.
		Point oldLastMovePoint = new Point(lastMovePoint);
		lastMovePoint.setX(i_x);
		lastMovePoint.setY(i_y);

		// Get the last real point.
		Point lastRealPoint = (Point) m_Path.back();

		// This push comes only after back() has read the last real point. Pushing first would make
		// back() return the moving point itself.
		m_Path.pushBack(lastMovePoint);

		// Get a point as an approximation to our last point.
		int i_lastx = Fmath.floor(lastRealPoint.getXf());
		int i_lasty = Fmath.floor(lastRealPoint.getYf());

        m_panel_Display.getInteractionPane().showPosition(i_x, i_y);
        
		// Allow for the old position on the screen and the
		// new and expend the clip to cover enough region to 
		// repaint the new path and to erase the old position.
        Rectangle rectClip = new Rectangle(
            (int) (Math.min(i_lastx, i_x) * f_zoom),
            (int) (Math.min(i_lasty, i_y) * f_zoom), 
            (int) (Math.max(1,Math.abs(i_lastx - i_x)) * f_zoom),
            (int) (Math.max(1,Math.abs(i_lasty - i_y)) * f_zoom)
            );
		// Rectangle.add stretches the clip to take in the old end, which is converted to event
		// coordinates with the zoom.
		java.awt.Point awtPoint = new java.awt.Point(
			(int) (oldLastMovePoint.getXf() * f_zoom),
			(int) (oldLastMovePoint.getYf() * f_zoom));
		rectClip.add(awtPoint);

		// Grow a bit to allow for line width
		rectClip.grow(2, 2);
		// The region is painted at once rather than queued, so the line keeps up with the cursor.
		m_panel_Display.paintImmediately(rectClip);
			
		return false;
   	}
}
