package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
   Handles mouse motion events in Path
   Path Instancing done via a protocol of Click then Move then Click
   to change a vertex Position at the cursor.
   <br> It works in conjunction with the
   TB_CreatePathViaClickMouseListener class.
*/
public class TB_CreatePathViaClickMouseMotionListener extends ChainedMouseMotionListener {

  /** Pointer to display panel */
  private DisplayPanel m_panel_Display;

  /**
   * Path being drawn.
   * Its last point is the motion preview point.
   */
  private Path m_Path;

  public void setPath(Path aPath) {
    m_Path = aPath;
  }

  public Path getPath() {
    return m_Path;
  }

  public TB_CreatePathViaClickMouseMotionListener(DisplayPanel panel_Display) {
    super();
    m_panel_Display = panel_Display;
  }

  /**
   * Dragging plays no part in click-by-click drawing, so drags go to the next listener.
   */
  public boolean mouseDragged(MouseEvent ev) {
    return false; // Forward to next listener in chain of mouse motion listeners.
  }

  // Change the point and do motion feedback:
  public boolean mouseMoved(MouseEvent ev) {

    // Moves the preview point, the last point of the path, to the cursor and redraws the rubber
    // band segment from the last real point.
    int i_evX = ev.getX();
    m_panel_Display.setLastX(i_evX);

    int i_evY = ev.getY();
    m_panel_Display.setLastY(i_evY);

    float f_zoom = m_panel_Display.getZoom();

    int i_x = (int) (i_evX / f_zoom);
    int i_y = (int) (i_evY / f_zoom);

    // Popping the preview point exposes the last real point, which anchors the rubber band
    // segment.
    Point lastMovePoint = (Point) m_Path.popBack();

    // Copy the last movement point as we will be altering its value and must
    // repaint its old position.
    Point oldLastMovePoint = new Point(lastMovePoint);


    // The same object is updated and pushed back, so the path length stays the same.
    lastMovePoint.setX(i_x);
    lastMovePoint.setY(i_y);

    Point lastRealPoint = (Point) m_Path.back();
    m_Path.pushBack(lastMovePoint);

    int i_lastx = Fmath.floor(lastRealPoint.getXf());
    int i_lasty = Fmath.floor(lastRealPoint.getYf());

    //Making currx and curry visible in the status bar
    m_panel_Display.getInteractionPane().showPosition(i_x, i_y);

    // rubber band the line segment:
    //clipregion of what needs to be redrawn


    Rectangle rectClip = new Rectangle(
        (int) (Math.min(i_lastx, i_x) * f_zoom)
        , (int) (Math.min(i_lasty, i_y) * f_zoom)
        , (int) ((Math.max(1, Math.abs(i_lastx - i_x))) * f_zoom)
        , (int) ((Math.max(1, Math.abs(i_lasty - i_y))) * f_zoom));

    // Include the old preview point so its segment gets erased.
    java.awt.Point awtPoint = new java.awt.Point((int) (oldLastMovePoint.getXf() * f_zoom)
        , (int) (oldLastMovePoint.getYf() * f_zoom));

    // The clip must also cover the old preview position, or the previous rubber band segment would
    // stay on screen.
    rectClip.add(awtPoint);
    rectClip.grow(2, 2);

    // paintImmediately paints synchronously, so the feedback keeps up with the cursor.
    m_panel_Display.paintImmediately(rectClip);

    return false; // Forward to next listener in chain of mouse motion listeners.

  } // end function


}
