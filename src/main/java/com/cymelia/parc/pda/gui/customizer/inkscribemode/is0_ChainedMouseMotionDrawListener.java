/*
 * Accumulates the pen path for a drawn stroke. setZoom must be called before dragging, because
 * mouseDragged divides event coordinates by m_f_zoom, which starts at 0. startPath begins a fresh
 * path and adds it to the pane, and getPath returns the current path.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class is0_ChainedMouseMotionDrawListener extends ChainedMouseMotionListener {

    private is0_Controller m_is0Controller;
    private DisplayPanel m_displayPanel;
    private int last_x, last_y;
    private int width,height;
    private float m_f_zoom;

    /**
     * Starts as an empty path, so getPath does not return null before startPath.
     */
    protected PenPath m_penPath = new PenPath();

    public
	is0_ChainedMouseMotionDrawListener( is0_Controller controller ) {
	m_is0Controller = controller;
	m_displayPanel = controller.getPanel();
	width = m_displayPanel.getWidth();
	height = m_displayPanel.getHeight();
    }

    public
	void setZoom(float zoom) {
	m_f_zoom = zoom;
    }

    public
	void startPath(PenPoint p) {
	last_x = (int) p.getXf();
	last_y = (int) p.getYf();
	m_penPath = new PenPath();
	p.setOwningObject( m_penPath );
	m_penPath.add(p);
	// Unlike the select listener, startPath neither repaints nor reads the zoom.
	m_displayPanel.getInteractionPane().addDisplayObject(m_penPath,false);
    }


    public
	PenPath getPath() {
	return( m_penPath );
    }

    public
	boolean mouseDragged(MouseEvent e) {
	// Points are stored unzoomed; e.g. at zoom 2, event (80,40) becomes point (40,20), and the
	// clip rectangle is scaled back by 2.
	int x = (int) (e.getX()/m_f_zoom);
	int y = (int) (e.getY()/m_f_zoom);
	// Drags that map to the same unzoomed point add nothing.
	if((x != last_x) || (y != last_y)) {
	    PenPoint p = new PenPoint(x,y,m_penPath);
	    m_penPath.add(p);

	    Rectangle clipRect = new Rectangle((int) (Math.min(x,last_x)*m_f_zoom),
	    				       (int) (Math.min(y,last_y)*m_f_zoom),
	    				       (int) (Math.abs(x - last_x)*m_f_zoom),
	    				       (int) (Math.abs(y - last_y)*m_f_zoom));
	    // Growing by 2 keeps the repaint area non-empty when a segment is purely horizontal or
	    // vertical.
	    clipRect.grow(2,2);
	    m_displayPanel.repaint(clipRect);

	    last_x = x;
	    last_y = y;
	}
	return( true );
    }


}
