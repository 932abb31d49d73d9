/*
 * Moves the panel's selected objects along with a drag and records the drag as a pen path in raw
 * event coordinates. startPath must run first: it starts a new path and sets the last position
 * that each later drag step is measured from.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

/**
 * This motion listener is used to translate the selected objects.
 **/

public class is0_ChainedMouseMotionTranslateListener extends ChainedMouseMotionListener
{
	protected PenPath m_penPath = new PenPath();
	protected DisplayPanel m_displayPanel;
	protected is0_Controller m_controller;
	private IBoundingBox m_BBox_selectionsBox = null;
	private BoundingBox  mergeBox = new BoundingBox();
	private IBoundingBox  newSelectionsBox = null;
	private int last_x;
	private int last_y;
    private float	m_f_zoom = 1.0f;
    
	public is0_ChainedMouseMotionTranslateListener(is0_Controller controller)
	{
        m_controller = controller;
        m_displayPanel = controller.getPanel();
    }

	public void setZoom(float zoom)
	{
        m_f_zoom = zoom;
    }
    
	public void startPath( PenPoint p)
	{
		// These seed the first drag delta, so calling mouseDragged before startPath would measure
		// the first step from (0,0).
		last_x = (int)p.getXf();		last_y = (int)p.getYf();
		
		m_penPath = new PenPath();
		p.setOwningObject(m_penPath);
		m_penPath.add(p);
		
		m_BBox_selectionsBox = new BoundingBox( m_displayPanel.getSelectionsBox());
	}
	
	public PenPath getPath()
	{
        return m_penPath;
    }
	
	public boolean mouseDragged( MouseEvent e )
	{
		int x = e.getX();
		int y = e.getY();
		
		// A repeated event at the same pixel adds no point and moves nothing, so the path never
		// holds a zero-length step.
		if ((x==last_x) && (y==last_y))
			return true;
			
		PenPoint p = new PenPoint(x,y,m_penPath);
		m_penPath.add(p);
		
		// Each step moves the selections by the offset from the previous event, e.g. (10,10) to
		// (13,8) moves them by (3,-2), so the steps add up to the whole drag.
		m_displayPanel.translateSelections(x-last_x, y-last_y);
		m_displayPanel.repaint();
		last_x = x;		last_y = y;
		
		return true;
		
	} //mouseDragged()


}
