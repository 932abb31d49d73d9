package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Records the dragged zoom region in unzoomed coordinates and repaints only the area each new
 * segment covers.
 */
public class is0_CustomZoomMouseMotionListener extends ChainedMouseMotionListener {
	
	private float m_f_zoom ;
	private is0_Controller m_controller;
	// The underlying pen path
	private PenPath m_penPath = null;

	// Components of the pen position
	protected int x, y;
	protected int last_x, last_y;
	protected PenPoint pt;
	protected Rectangle clipRect;

	// Display panel being drawn on
	protected DisplayPanel m_displayPanel;
	/**
	 * startPath must run before any drag, since m_penPath is null until then. setZoom must have
	 * supplied the current nonzero zoom.
	 */
	public is0_CustomZoomMouseMotionListener(is0_Controller controller) {

		m_controller = controller;
		m_displayPanel = controller.getPanel();
	}

	/**
	 * The mouse is being dragged
	 */
	 public boolean mouseDragged(MouseEvent e) {

		// The screen position is divided by the zoom. At zoom 2, event (100,60) is stored as
		// (50,30).
		x = (int) ((e.getX() )/ m_f_zoom);
		y = (int) ((e.getY() )/ m_f_zoom);
		
		if ((x != last_x) || (y != last_y)) {
			pt = new PenPoint(x, y, m_penPath);
			m_penPath.add(pt);

			// Scaled back to screen space. At zoom 2, a step from (40,30) to (50,30) gives
			// (80,60,20,0), and growing it gives (78,58,24,4), so horizontal or vertical segments
			// still repaint.
			clipRect =
				new Rectangle(
					(int)(Math.min(x,last_x)*m_f_zoom),
					(int)(Math.min(y,last_y)*m_f_zoom),
					(int)(Math.abs(x - last_x)*m_f_zoom),
					(int)(Math.abs(y - last_y)*m_f_zoom));
			clipRect.grow(2, 2);
			m_displayPanel.repaint(clipRect);

			last_x = x;
			last_y = y;
		}

		// Allow the event to propagate to the next recipient in the chain
		return true;
	}
	
	public void setZoom(float zoom) {
		m_f_zoom = zoom;
	}


	/** *****************
	 * Start a new zoom region path at the given point
	 */
	public void startPath(PenPoint p) {

		// Changes p in place to unzoomed coordinates before it joins the path.
		p.setX(p.getXf()/m_f_zoom);
		p.setY(p.getYf()/m_f_zoom);

		last_x = (int) p.getXf();
		last_y = (int) p.getYf();
		m_penPath = new PenPath();
		p.setOwningObject(m_penPath);
		m_penPath.add(p);

		//draw path 
		m_penPath.setColor(Color.pink);
		// The path is shown as a pink display object while the region is dragged.
		m_controller.getPanel().getInteractionPane().addDisplayObject(m_penPath, false);
	}

	public PenPath getPath() {
		return m_penPath;
	}
}
