package com.cymelia.parc.pda.gui.listeners;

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
 * MouseListener for creating a path with single mouse clicks.<br>
 */
public class CreatePathViaClickMouseListener extends ChainedMouseListener
{
	/** The parent display panel */
	private DisplayPanel m_panel_Display;
	/** MotionListener associated with this MouseListener instance */
	private CreatePathViaClickMouseMotionListener m_motionListener;
	/** The path being created by this listener */
	private Path m_Path;

	/**
	 * Sets the Path associated with this MouseListener
	 * @param aPath
	 */
	public void setPath(Path aPath)
	{
		// The path must hold at least two points: the clicked points, then one trailing motion
		// point that follows the cursor. Both create-by-click listeners pop and re-push that last
		// point.
		m_Path = aPath;
	}

	/**
	 * Returns the Path associated with this MouseListener
	 * @return aPath
	 */
	public Path getPath()
	{
		return m_Path;
	}

	/**
	 * Constructor
	 * @param panel_Display
	 * @param motionListener
	 */
	public CreatePathViaClickMouseListener(DisplayPanel panel_Display, CreatePathViaClickMouseMotionListener motionListener)
	{
		m_panel_Display = panel_Display;
		m_motionListener = motionListener;
	}

	/**
	 * Clicks and releases are consumed while the path is being built; all the work happens on
	 * press.
	 */
	@Override
	public boolean mouseClicked(MouseEvent ev)
	{
		return true; // consume event
	}

	@Override
	public boolean mouseEntered(MouseEvent ev)
	{
		return false;
	}

	@Override
	public boolean mouseExited(MouseEvent ev)
	{
  	// Leaving the panel ends creation and unchains both temporary listeners. Returning false
  	// leaves the exit unconsumed.
  	getChainableListener().removeBeforeListener(this);
  	m_motionListener.getChainableListener().removeBeforeListener(m_motionListener);
  	// Drop the trailing motion point. A path left with one point or none has no segment, so it is
  	// taken off the pane.
  	m_Path.popBack();
		if (m_Path.size() <= 1)
		{
			m_panel_Display.getInteractionPane().removeDisplayObject(m_Path);
		}
		m_panel_Display.repaint();
		return false;
	}

	@Override
	public boolean mousePressed(MouseEvent ev)
	{
		int i_evX = ev.getX();
		int i_evY = ev.getY();
		m_panel_Display.setLastX(i_evX);
		m_panel_Display.setLastY(i_evY);
	  float f_zoom = m_panel_Display.getZoom();
	  // Screen to world, truncated: x 25 at zoom 2 gives 12.
	  int i_x = (int)((float)i_evX / f_zoom);
	  int i_y = (int)((float)i_evY / f_zoom);
    // Popping the motion point makes back() the last clicked point. The same Point object is
    // reused below as the new motion point.
    Point motionPoint = (Point)m_Path.popBack();
    Point lastPoint = (Point)m_Path.back();
    int i_lastx = Fmath.floor(lastPoint.getXf());
    int i_lasty = Fmath.floor(lastPoint.getYf());
    
    // show position in status bar
  	m_panel_Display.getInteractionPane().showPosition(i_x,i_y);
  	
  	// A right click ends the path: the listeners are removed, the mode returns to 0, and no motion
  	// point is added back.
  	if (SwingUtilities.isRightMouseButton(ev))
  	{
  		//if the right button was clicked remove the mouse
  		// listeners and compute the actual last point in the path
  		m_panel_Display.getMouseListener().removeBeforeListener(this);
  		m_motionListener.getChainableListener().removeBeforeListener(m_motionListener);
  		m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
  		
  		Point firstPoint = (Point)m_Path.front(); // first point in path
  		float f_dist = Geometry.twoPointDistance(i_x, i_y, firstPoint.getXf(), firstPoint.getYf());
  		// Distance is measured in world units. Within the selection distance the end snaps to the
  		// first point, which closes the path.
  		if (f_dist < m_panel_Display.getSelectionDistance())
  		{
  			// will make a closed path
  			i_x = (int)firstPoint.getXf();
  			i_y = (int)firstPoint.getYf();
  		}
  	}
  	
  	// create the new end point for the path being created
    Point newPoint = new Point(i_x, i_y);
    m_Path.add(newPoint);
  	// restore the motion point for the path being created
    if (!SwingUtilities.isRightMouseButton(ev))
      {
        motionPoint.setX(i_x);
        motionPoint.setY(i_y);
        m_Path.add(motionPoint);
      }
    
    // repaint the display
    Rectangle rectClip = new Rectangle((int)(Math.min(i_lastx,i_x)*f_zoom)
                                      ,(int)(Math.min(i_lasty,i_y)*f_zoom)
                                      ,(int)(Math.max(1,Math.abs(i_lastx-i_x))*f_zoom)
                                      ,(int)(Math.max(1,Math.abs(i_lasty-i_y))*f_zoom));
    // The clip covers the new segment in screen units. max(1, ...) keeps a vertical or horizontal
    // segment from giving zero width. Last (10,10), new (10,30) at zoom 2 give (20,20,2,40), grown
    // here to (18,18,6,44).
    rectClip.grow(2,2);
    m_panel_Display.repaint(rectClip);
    return true;
	}

	@Override
	public boolean mouseReleased(MouseEvent ev)
	{
		return true; // consume mouse event
	}

}
