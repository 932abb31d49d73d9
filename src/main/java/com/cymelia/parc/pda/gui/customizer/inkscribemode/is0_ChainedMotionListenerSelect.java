/*
 * Records a gray pen path while the pen drags during a selection gesture. startPath must run
 * first: it creates the path, adds it to the interaction pane, repaints, and captures the
 * controller zoom that mouseDragged divides event coordinates by. is0_ChainedMouseListenerSelect
 * reads the finished path through getPath on release.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class is0_ChainedMotionListenerSelect extends ChainedMouseMotionListener {

    private is0_Controller m_is0Controller;
    private DisplayPanel m_displayPanel;
    private PenPath m_penPath = null;
    private int last_x, last_y;
    private int width,height;
    private float m_f_zoom;

    public
	is0_ChainedMotionListenerSelect( is0_Controller controller ) {
	m_is0Controller = controller;
	m_displayPanel = controller.getPanel();
	width = m_displayPanel.getWidth();
	height = m_displayPanel.getHeight();
    }

    public
	void startPath(PenPoint p) {
	last_x = (int) p.getXf();
	last_y = (int) p.getYf();
	m_penPath = new PenPath();
	m_penPath.setColor((byte) 0x80,(byte) 0x80,(byte) 0x80);
	p.setOwningObject( m_penPath );
	m_penPath.add(p);
	m_displayPanel.getInteractionPane().addDisplayObject(m_penPath,false);
	m_displayPanel.repaint();
	m_f_zoom = m_is0Controller.getZoom();
    }


    public
	boolean mouseDragged(MouseEvent e) {
	// Points are stored unzoomed and the clip rectangle is scaled back up by the zoom; e.g. at
	// zoom 2, event (100,60) becomes point (50,30).
	int x = (int) (e.getX()/m_f_zoom);
	int y = (int) (e.getY()/m_f_zoom);
	// Drags that map to the same unzoomed point add nothing, so no two consecutive points in the
	// path are equal.
	if((x != last_x) || (y != last_y)) {
	    PenPoint p = new PenPoint(x,y,m_penPath);
	    m_penPath.add(p);

	    Rectangle clipRect = new Rectangle((int) (Math.min(x,last_x)*m_f_zoom),(int) (Math.min(y,last_y)*m_f_zoom), (int) (Math.abs(x - last_x)*m_f_zoom),(int) (Math.abs(y - last_y)*m_f_zoom));
	    // Growing by 2 keeps the repaint area non-empty for a purely horizontal or vertical move,
	    // whose rectangle otherwise has zero height or width.
	    clipRect.grow(2,2);
	    m_displayPanel.repaint(clipRect);

	    last_x = x;
	    last_y = y;
	}
	return( true );
    }

    public
	PenPath getPath() {
	return( m_penPath );
    }
}
