package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/** Create Paths via click protocol (one click per point, right click
    finishes). */
public class TB_CreatePathViaClickMouseListener extends ChainedMouseListener {

  /** Pointer to display panel */
  private DisplayPanel m_panel_Display;

  /** Motion listener that moves the preview point between clicks. */
  private TB_CreatePathViaClickMouseMotionListener m_motionListener;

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

  public TB_CreatePathViaClickMouseListener(DisplayPanel panel_Display
      , TB_CreatePathViaClickMouseMotionListener motionListener) {

    m_panel_Display = panel_Display;
    m_motionListener = motionListener;
  }

  /**
   * Clicks and releases are consumed so they are not forwarded while a path is being drawn.
   */
  public boolean mouseClicked(MouseEvent ev) {
    return true;
  }

  public boolean mouseEntered(MouseEvent ev) {
    return false; // Forward to next listener in mouse listener chain.
  }

  /**
   * Unhooks both listeners so later clicks and moves no longer extend this path.
   */
  public boolean mouseExited(MouseEvent ev) {
    getChainableListener().removeBeforeListener(this);
    m_motionListener.getChainableListener().removeBeforeListener(m_motionListener);

    // Remove the motion preview point
    m_Path.popBack();

    // Make sure we delete path if less than 2 points long.
    if (m_Path.size()<=1) {
      m_panel_Display.getInteractionPane().removeDisplayObject(m_Path);
    }
    m_panel_Display.repaint();

    return false; // Forward to next listener in mouse listener chain.
  }

  /**
   * Expects the path to end with at least one real point followed by the preview point.
   */
  public boolean mousePressed(MouseEvent ev) {

    int i_evX = ev.getX();
    m_panel_Display.setLastX(i_evX);

    int i_evY = ev.getY();
    m_panel_Display.setLastY(i_evY);

    float f_zoom = m_panel_Display.getZoom();

    // Screen pixels are divided by the zoom and truncated to original coordinates. For example, x
    // 101 at zoom 2 gives 50.
    int i_x = (int) (i_evX / f_zoom);
    int i_y = (int) (i_evY / f_zoom);

    // Remove the motion preview point
    Point motionPoint = (Point) m_Path.popBack();

    Point lastPoint = (Point) m_Path.back();

    int i_lastx = Fmath.floor(lastPoint.getXf());
    int i_lasty = Fmath.floor(lastPoint.getYf());

    //Making currx and curry visible in the status bar
    m_panel_Display.getInteractionPane().showPosition(i_x, i_y);


    // Button pressed:
    if (SwingUtilities.isRightMouseButton(ev)) {

      // Right mouse => Finish up in any case
      m_panel_Display.getMouseListener().removeBeforeListener(this);
      m_motionListener.getChainableListener().removeBeforeListener(m_motionListener);
      // set mode to idle...we are done.
      m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

      // A finishing click within the selection distance of the first point lands exactly on it,
      // which closes the path.
      Point firstPoint = (Point) m_Path.front();
      float f_dist = Geometry.twoPointDistance(i_x, i_y, firstPoint.getXf(), firstPoint.getYf());

      if (f_dist < m_panel_Display.getSelectionDistance()) {
        // Snap to the first point
        i_x = (int) firstPoint.getXf();
        i_y = (int) firstPoint.getYf();
      }
    }

    // On a right click this point is the last one, and the popped preview point is not put back.
    Point p = new Point(i_x, i_y);
    m_Path.add(p);

    // After adding, points are (r0 r1 ... rn i_x i_y)

    if (!(SwingUtilities.isRightMouseButton(ev))) {
      // Postinsert point as last "motion" point
      motionPoint.setX(i_x);
      motionPoint.setY(i_y);
      m_Path.add(motionPoint); // add a preview point in case movement is used
      // After adding, points are (r0 r1 ... rn i_x i_y i_x i_y)
    }
    //clipregion of what needs to be redrawn

    Rectangle rectClip = new Rectangle(
        (int) (Math.min(i_lastx, i_x) * f_zoom)
        , (int) (Math.min(i_lasty, i_y) * f_zoom)
        , (int) ((Math.max(1, Math.abs(i_lastx - i_x))) * f_zoom)
        , (int) ((Math.max(1, Math.abs(i_lasty - i_y))) * f_zoom));

    // The clip spans the new segment, at least one original unit each way, plus 2 pixels per side.
    // For example, last (10,10) and new (10,30) at zoom 2 give (20,20,2,40), grown to
    // (18,18,6,44).
    rectClip.grow(2, 2);

    m_panel_Display.repaint(rectClip);
    return true;
  }

  public boolean mouseReleased(MouseEvent ev) {
    return true;
  }
}
