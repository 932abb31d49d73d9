/*
 * Records a drag as a pink PenPath in unzoomed model coordinates while a zoom region is drawn,
 * repainting only the area around each new segment. startPath must run before mouseDragged,
 * because it creates m_penPath and seeds last_x and last_y. setZoom must also come first, because
 * every coordinate is divided or multiplied by m_f_zoom, which starts at 0.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class is0_CustomZoomMouseMotionListener extends ChainedMouseMotionListener
  {
  private float m_f_zoom;
  private is0_Controller m_controller;
  private PenPath m_penPath = null;

  protected int x,y,last_x,last_y;
  protected PenPoint pt;
  protected Rectangle clipRect;
  protected DisplayPanel m_displayPanel;


  public is0_CustomZoomMouseMotionListener(is0_Controller controller)
    { 
    m_controller = controller; 
    m_displayPanel = controller.getPanel();
    }

  public boolean mouseDragged(MouseEvent e)
    {
    // Dividing by the zoom maps screen pixels back to model units; at zoom 2.0 a pointer at x=100
    // becomes x=50.
    x = (int)(e.getX()/m_f_zoom);
    y = (int)(e.getY()/m_f_zoom);

    // A point is added only when the truncated model position changes, so moves smaller than one
    // model unit add nothing.
    if (x != last_x || y != last_y)
      {
      // create the new point
      pt = new PenPoint(x,y,m_penPath);
      m_penPath.add(pt);

      //invalidate and repaint graphics region
      clipRect = new Rectangle(
        (int)(Math.min(x,last_x)*m_f_zoom),(int)(Math.min(y,last_y)*m_f_zoom),
        (int)(Math.abs(x-last_x)*m_f_zoom),(int)(Math.abs(y-last_y)*m_f_zoom));
      // The dirty rectangle is scaled back to screen pixels and grown by 2 on each side, so a
      // purely horizontal or vertical step, whose width or height is 0, still repaints.
      clipRect.grow(2,2);
      m_displayPanel.repaint(clipRect);
      last_x = x;
      last_y = y;
      }

    return true;
    }

  public void setZoom(float zoom)
    { m_f_zoom = zoom; }

  public void startPath(PenPoint p)
    {
    // The press point is converted from screen to model units in place before it becomes the first
    // point of the path.
    p.setX(p.getXf()/m_f_zoom);
    p.setY(p.getYf()/m_f_zoom);
    last_x = (int) p.getXf();
    last_y = (int) p.getYf();
    m_penPath = new PenPath();
    p.setOwningObject(m_penPath);
    m_penPath.add(p);
    m_penPath.setColor(Color.pink);
    (m_controller.getPanel().getInteractionPane()).addDisplayObject(m_penPath,false);
    }

  public PenPath getPath() 
    { return m_penPath; }
 
}
