package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Mouse Motion Listener to handle mouse movement over panel<br>
 * <br>
 * This is chained on top of an existing MouseMotionListener and
 * is dynamically added and removed from the chain when clicked-to-
 * create mode is initiated in the main panel.
 */
public class CreatePathViaClickMouseMotionListener extends ChainedMouseMotionListener
{
	/** The parent display panel */
	private DisplayPanel m_panel_Display;
	/** The path being created by this listener */
	private Path m_Path;

	/** Sets the Path associated with this MouseMotionListener
	 * 
	 * @param aPath
	 */
	public void setPath(Path aPath)
	{
		m_Path = aPath;
	}

	/**
	 * Returns the Path associated with this MouseMotionListener
	 * @return aPath
	 */
	public Path getPath()
	{
		return m_Path;
	}

	/**
	 * Constructor
	 * @param panel_Display
	 */
	public CreatePathViaClickMouseMotionListener(DisplayPanel panel_Display)
	{
		m_panel_Display = panel_Display;
	}

	@Override
	public boolean mouseDragged(MouseEvent ev)
	{
		return false;
	}

	@Override
	public boolean mouseMoved(MouseEvent ev)
	{
		int i_evX = ev.getX();
		int i_evY = ev.getY();
		m_panel_Display.setLastX(i_evX);
		m_panel_Display.setLastY(i_evY);
	  float f_zoom = m_panel_Display.getZoom();
	  // Screen to world, truncated, the same conversion the click listener uses.
	  int i_x = (int)((float)i_evX / f_zoom);
	  int i_y = (int)((float)i_evY / f_zoom);
	  
	  // Precondition: the path holds at least one clicked point and a trailing motion point. The
	  // motion point is popped so back() reads the last clicked point, then it is pushed again.
	  Point lastMovePoint = (Point)m_Path.popBack(); // motion point
	  // The copy must be taken before setX/setY below, because they change the same object that is
	  // pushed back.
	  Point oldLastMovePoint = new Point(lastMovePoint); // copy motion point
	  lastMovePoint.setX(i_x);
	  lastMovePoint.setY(i_y);
		Point lastRealPoint = (Point)m_Path.back(); // last real point
		m_Path.pushBack(lastMovePoint); // replace motion point
		int i_lastx = Fmath.floor(lastRealPoint.getXf());
		int i_lasty = Fmath.floor(lastRealPoint.getYf());
    
    // show position in status bar
  	m_panel_Display.getInteractionPane().showPosition(i_x,i_y);
  	
    // repaint the display
		// build the clip rectangle
    Rectangle rectClip = new Rectangle((int)(Math.min(i_lastx,i_x)*f_zoom)
                                      ,(int)(Math.min(i_lasty,i_y)*f_zoom)
                                      ,(int)(Math.max(1,Math.abs(i_lastx-i_x))*f_zoom)
                                      ,(int)(Math.max(1,Math.abs(i_lasty-i_y))*f_zoom));
    // add the previous line to the clip rectangle
    java.awt.Point awtPoint = new java.awt.Point((int)(oldLastMovePoint.getXf()*f_zoom)
    																						,(int)(oldLastMovePoint.getYf()*f_zoom));
    // Without the old motion point in the clip, the previous rubber-band segment would stay on
    // screen.
    rectClip.add(awtPoint);
    // add a little space so objects at previous line get cleaned.
    rectClip.grow(2,2);
    // Paints at once instead of waiting for a coalesced repaint, so the rubber band keeps up with
    // the pointer.
    m_panel_Display.paintImmediately(rectClip);
		// Returning false leaves the move unconsumed.
		return false;
	}

}
