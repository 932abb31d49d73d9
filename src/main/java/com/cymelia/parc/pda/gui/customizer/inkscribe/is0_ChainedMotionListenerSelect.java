package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This motion listener is used to build a pen path and trigger 
 * repainting. This enables us to figure out if the trajectory at 
 * mouse up time was a tap or a more complex mark.
 **/

public class is0_ChainedMotionListenerSelect extends ChainedMouseMotionListener 
{
    /** 
     * is0_Controller that sent this listener.
     * 
     **/
    private is0_Controller m_is0Controller;
    private DisplayPanel m_displayPanel;
    private PenPath m_penPath = null;
    private int last_x;
    private int last_y;
    private int width;
    private int height;
    private float m_f_zoom;
    
    
    /** Default constructor for this listener.
	*
	* 
	* @param controller The is0_Controller that created this listener. 
	**/
    public is0_ChainedMotionListenerSelect(is0_Controller controller)
	{
        m_is0Controller = controller;
        m_displayPanel = controller.getPanel();
        width = m_displayPanel.getWidth();
        height = m_displayPanel.getHeight();		
    }
    
    /** Starts a new pen path.
	 *
	 * @param p The first point in the path. 
	 **/

    public void startPath( PenPoint p)
    {
		// startPath must run before mouseDragged. Until then m_penPath is null and m_f_zoom is
		// zero.
		last_x = (int)p.getXf();
        last_y = (int)p.getYf();
        m_penPath = new PenPath();
		m_penPath.setColor( (byte)-128, (byte)-128, (byte)-128);
        // The first point is tied to the path, as the points added in mouseDragged are through
        // their constructor.
        p.setOwningObject(m_penPath);
        m_penPath.add(p);
		/// do this to enable showing the pen path
        m_displayPanel.getInteractionPane().addDisplayObject(m_penPath,false);
        m_displayPanel.repaint();
        // Zoom is read once per path, so a zoom change during a drag is not seen until the next
        // startPath.
        m_f_zoom = m_is0Controller.getZoom();
    }

    /** Responds to a mouse drag by repainting part of the screen. 
	 *
	 * @param e The MouseEvent that called this method.
	 *
	 * @return boolean Used by the call back chain to decide 
	 * if further listeners should receive the event. 
	 **/ 
    public boolean mouseDragged( MouseEvent e )
	{
        // Screen coordinates are divided by zoom so the path is stored unzoomed. For example, x
        // 300 at zoom 1.5 is stored as 200.
        int x = (int)(e.getX()/m_f_zoom);
        int y = (int)(e.getY()/m_f_zoom);
		// A drag that stays inside the same unzoomed pixel adds no point and repaints nothing.
		if ((x!=last_x) || (y!=last_y))
        {
            PenPoint p = new PenPoint(x,y,m_penPath);
            m_penPath.add(p);
            // The clip is converted back to screen units. For example, last_x 200 and x 210 at
            // zoom 1.5 give screen x 300 and width 15.
            Rectangle clipRect = new Rectangle((int)(Math.min(x,last_x)*m_f_zoom), (int)(Math.min(y,last_y)*m_f_zoom), 
                                    (int)(Math.abs(x-last_x)*m_f_zoom), (int)(Math.abs(y-last_y)*m_f_zoom));
            clipRect.grow(2,2); // pen width fudge factor
            m_displayPanel.repaint(clipRect);

			last_x = x;
			last_y = y;
		}
		return true;
    }

    /** Gets the pen path traversed by this listener.
	 *
	 * @return PenPath 
	 **/
	public PenPath getPath()
	{
		return m_penPath;
	}
}
