package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This motion listener is used to build a pen path but does not 
 * comment on the mouse being released.
 **/

public class is0_ChainedMouseMotionDrawListener extends ChainedMouseMotionListener 
{
    /** 
     * is0_Controller that sent this listener.
     * 
     **/
    private is0_Controller m_is0Controller;

    private DisplayPanel m_displayPanel;

    private int last_x;
    private int last_y;

    private int width;
    private int height;

    private float m_f_zoom;

    /**
     * Starts non-null, so getPath returns an empty path before any startPath.
     */
    protected PenPath m_penPath = new PenPath();

    /** Default constructor for this listener.
     *
     * 
     * @param controller The is0_Controller that created this listener. 
     **/
    public is0_ChainedMouseMotionDrawListener(is0_Controller controller)
    {
        m_is0Controller = controller;
        m_displayPanel = controller.getPanel();
        width = m_displayPanel.getWidth();
        height = m_displayPanel.getHeight();     
    }

    /**
     * Must be called before dragging. The default zoom of 0 makes the division infinite, and the
     * int cast then yields Integer.MAX_VALUE.
     */
    public void setZoom(float zoom)
    {
        m_f_zoom = zoom;
    }
    /** Starts a new pen path.
     *
     * @param p The first point in the path. 
     **/

    public void startPath( PenPoint p)
    {
        last_x = (int)p.getXf();
        last_y = (int)p.getYf();
        m_penPath = new PenPath();
        p.setOwningObject(m_penPath);
        m_penPath.add(p);
        // Unlike the select listener, nothing is repainted here. The path first shows on the first
        // drag.
        m_displayPanel.getInteractionPane().addDisplayObject(m_penPath, false);
    }

    /** Gets the pen path traversed by this listener.
     *
     * @return PenPath 
     **/
    public PenPath getPath()
    {
        return m_penPath;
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
        // Points are stored unzoomed. For example, x 300 at zoom 1.5 is stored as 200.
        int x = (int)(e.getX()/m_f_zoom);
        int y = (int)(e.getY()/m_f_zoom);
        if ((x!=last_x) || (y!=last_y))
        {
            PenPoint p = new PenPoint(x,y,m_penPath);
            m_penPath.add(p);
            // The clip goes back to screen units. For example, last_x 200 and x 210 at zoom 1.5
            // give x 300 and width 15, grown by 2 on each side.
            Rectangle clipRect = new Rectangle((int)(Math.min(x,last_x)*m_f_zoom), (int)(Math.min(y,last_y)*m_f_zoom), 
                                    (int)(Math.abs(x-last_x)*m_f_zoom), (int)(Math.abs(y-last_y)*m_f_zoom));
            clipRect.grow(2,2); // pen width fudge factor
            m_displayPanel.repaint(clipRect);
            last_x = x;
            last_y = y;
        }
        return true;
    } //mouseDragged()
}
