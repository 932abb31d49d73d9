package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Listener placed ahead of the panel's own mouse listener while a path is built by clicks. The
 * path always ends with a motion point that the paired motion listener keeps under the cursor, and
 * every point before it is a real one.
 */
public class DeveloperCreatePathViaClickMouseListener extends ChainedMouseListener {
   private DisplayPanel m_panel_Display;
   private DeveloperCreatePathViaClickMouseMotionListener m_motionListener;
   private Path m_Path; // path being created
	/** Set the active path */
	public void setPath (Path aPath) {
		m_Path = aPath;
	}
	/** Get the active path */
	public Path getPath () {
		return m_Path;
	}

   public DeveloperCreatePathViaClickMouseListener(DisplayPanel panel_Display, 
		DeveloperCreatePathViaClickMouseMotionListener motionListener) {
      m_panel_Display = panel_Display;
      m_motionListener = motionListener;
   }

   @Override
   public boolean mouseClicked(MouseEvent ev) {
		// Clicks are always reported as handled while creation is active.
		return true;
    }

   @Override
   public boolean mouseEntered(MouseEvent ev) {  
   	return false;
   	}

   @Override
   public boolean mouseExited(MouseEvent ev) {        
        // Return to select mode.
		getChainableListener().removeBeforeListener(this);
		// Both listeners leave their chains, so moving out of the panel ends creation.
		m_motionListener.getChainableListener().removeBeforeListener(
			m_motionListener);
		// And remove last point
		m_Path.popBack();
		// If the Path emptied when we removed its last point,
		// then remove it.
		if (m_Path.size() <= 1) {
			// Once the motion point is gone, one remaining point means no segment was ever placed,
			// so the path is taken off the display.
			m_panel_Display.getInteractionPane().removeDisplayObject(m_Path);
			}
		
		m_panel_Display.repaint();

		return false;
   	}

	/** Process mouse presses, one of which might end creation mode. */
	@Override
	public boolean mousePressed(MouseEvent ev) {
        // Get event coordinates
        int i_evX = ev.getX();
        int i_evY = ev.getY();
        m_panel_Display.setLastX(i_evX);
        m_panel_Display.setLastY(i_evY);
        
        // Convert from event coordinates to screen coordinates
        // (after zoom and scroll have been applied to the image.
        float f_zoom = m_panel_Display.getZoom();
        // Dividing by zoom gives image coordinates. At zoom 2.0 an event x of 301 gives 150,
        // because the cast truncates.
        int i_x = (int) (i_evX / f_zoom); 
        int i_y = (int) (i_evY / f_zoom); 

		// Get the last point (not yet correct).
		Point motionPoint = (Point) m_Path.popBack(); 
		// get the second-last (real) point
		Point lastPoint = (Point) m_Path.back();

		// Get a point as an approximation to our last point.
		int i_lastx = Fmath.floor(lastPoint.getXf());
		int i_lasty = Fmath.floor(lastPoint.getYf());

        m_panel_Display.getInteractionPane().showPosition(i_x, i_y);
        
		// Newpoint is where the position at this press
		// is, or the first point if this is the right mouse
		// button and the press is near it.  A right press ends
		// creation and returns to the select mode.
		if (SwingUtilities.isRightMouseButton(ev)) {
			// Remove this as the click listener
			m_panel_Display.getMouseListener().
				removeBeforeListener(this);
			// and as the mouse motion listener as well
			m_motionListener.getChainableListener().
				removeBeforeListener(m_motionListener);
			// Change the action mode so we know what we're up to.
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

			// Is this point on the first point?
			Point firstPoint = (Point) m_Path.front();
			// A right press within the selection distance of the first point snaps onto it
			// exactly, which closes the path.
			float f_dist = Geometry.twoPointDistance(i_x, i_y, 
				firstPoint.getXf(), firstPoint.getYf());
			if (f_dist < m_panel_Display.getSelectionDistance()) {
				i_x = (int) firstPoint.getXf();
				i_y = (int) firstPoint.getYf();
				}
			}
		Point newPoint = new Point(i_x, i_y);

		// put this new point in the path
      m_Path.add(newPoint);

		// in case we're not ending this, put the motion point
		// state back.
		if (!SwingUtilities.isRightMouseButton(ev)) {
			// The motion point is put back only when creation goes on. After a right press the
			// path ends on its last real point.
			motionPoint.setX(i_x);
			motionPoint.setY(i_y);
      	m_Path.add(motionPoint);
			}

		// Paint the line that was just created/extended
		// (actually, just part of that line for update speed).
		Rectangle rectClip = new Rectangle(
  			(int) (Math.min(i_lastx,i_x) * f_zoom),
   		(int) (Math.min(i_lasty,i_y) * f_zoom), 
			(int) (Math.max(1, Math.abs(i_lastx - i_x)) * f_zoom),
   		(int) (Math.max(1, Math.abs(i_lasty - i_y)) * f_zoom) 
   	);
		// Grow a bit to allow for line width
		rectClip.grow(2, 2);
		// The clip covers the new segment, scaled back to event coordinates, at least one image
		// unit wide. Last (10,10) and new (40,20) at zoom 2 give (20,20,60,20), grown to
		// (18,18,64,24).
		m_panel_Display.repaint(rectClip);
		
		return true;
   	}

   @Override
   public boolean mouseReleased(MouseEvent ev) {        
		return true;
   	}
}
