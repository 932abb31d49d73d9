/*
 * Handles drags that follow startPath. Without selections, it extends a PenPath that is on the
 * display and repaints only the rectangle between successive points. With selections, it moves
 * each IRigidPoseTransform item and the selections box by the drag delta, then repaints the union
 * of the old and new boxes. In both modes each new point is added to m_penPath. startPath must run
 * before drags, since it sets the previous point, the mode and the old box.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class is0_ChainedMouseMotionListener extends ChainedMouseMotionListener {

  // control data structures
  private PT_Controller m_is0Controller;
  private DisplayPanel m_displayPanel;
  /**
   * Previous pointer position, used for the drag delta and the repaint rectangle.
   */
  private int last_x;
  private int last_y;
  /**
   * Chosen in startPath: true when the panel had selections at press time.
   */
  private boolean setTranslateMode;
  // state data
  private int width;
  private int height;
  /**
   * Selections box extent before the latest move, used as the old side of the repaint area.
   */
  private IBoundingBox m_BBox_selectionsBox = null;
private BoundingBox mergeBox = null;
private IBoundingBox newSelectionsBox = null;
  private DList m_DLSelections = null;
  private Enumeration iterator;

  protected PenPath m_penPath = new PenPath();

  public is0_ChainedMouseMotionListener(PT_Controller controller) {
    super();

    m_is0Controller = controller;
    m_displayPanel = controller.getPanel();
    width = m_displayPanel.getWidth();
    height = m_displayPanel.getHeight();

  }
  /**
   * Starts a new pen path at the given point, or begins moving the current selections.
   */
  public void startPath(PenPoint p) {

    last_x = (int) p.getXf();
    last_y = (int) p.getYf();
    m_penPath = new PenPath();
    p.setOwningObject(m_penPath);
    m_penPath.add(p);

    // A null selection list means drawing mode.
    if (m_displayPanel.getSelections() == null) {
      // we are not doing selections, lets draw a little bit
      setTranslateMode = false;
      m_displayPanel.getInteractionPane().addDisplayObject(m_penPath,false);
    } else {
      // we are doing selections
      setTranslateMode = true;
      m_BBox_selectionsBox = new BoundingBox(m_displayPanel.getSelectionsBox());
      m_DLSelections = m_displayPanel.getSelections();
    }
  }
  
  public PenPath getPath(){
    return m_penPath;
  }
  public boolean mouseDragged(MouseEvent e) {

 // get new point
    int x = e.getX();
    int y = e.getY();

    // ignore if same position
    if (x != last_x || y != last_y) {
     
      PenPoint p = new PenPoint(x, y, m_penPath);
      m_penPath.add(p);

      if (setTranslateMode) {
      // translate selections

      // move selections
      iterator = m_DLSelections.elements();
      PPDRoot aRoot;
      while (iterator.hasMoreElements()) {
        aRoot = (PPDRoot) iterator.nextElement();

        if (aRoot instanceof IRigidPoseTransform)
        ((IRigidPoseTransform) aRoot).translate(x - last_x, y - last_y);
      }

      // move selectionsBox geometry

        IBoundingBox newSelectionsBox = m_displayPanel.getSelectionsBox();
        ((BoundingBox)newSelectionsBox).translate(x - last_x, y - last_y);

      // Repaint area is the union of the old and new boxes padded by 10 on each side. For example,
      // old x from 100 to 200 moved to 105 to 205 gives topX 90, botX 215 and a width of 125.
      int topX = (int)Math.min(newSelectionsBox.getBoundingBoxUpperLeftX(),
                          m_BBox_selectionsBox.getBoundingBoxUpperLeftX()) - 10;
      int topY = (int)Math.min(newSelectionsBox.getBoundingBoxUpperLeftY(),
                          m_BBox_selectionsBox.getBoundingBoxUpperLeftY()) - 10;
      // repaint bounding box
      int botX = (int)Math.max(newSelectionsBox.getBoundingBoxLowerRightX(),
                          m_BBox_selectionsBox.getBoundingBoxLowerRightX()) + 10;
      int botY = (int)Math.max(newSelectionsBox.getBoundingBoxLowerRightY(),
                          m_BBox_selectionsBox.getBoundingBoxLowerRightY()) + 10;

      m_displayPanel.getInteractionPane().setDirty(true); // must set dirty because PPDRoots have moved
      m_displayPanel.paintImmediately
      (topX,topY,botX-topX,botY-topY);

      last_x = x;
      last_y = y;
      // The moved box becomes the old extent for the next drag.
      m_BBox_selectionsBox = new BoundingBox(newSelectionsBox);

      return true; // we've consumed, stop

     
      }else {
          // repaint rectangle bounded by old point and new point

          Rectangle clipRect = new Rectangle(
            Math.min(x,last_x),
            Math.min(y,last_y),
            Math.abs(x - last_x),
            Math.abs(y - last_y)
            );

          // Growing by 2 each side covers the end pixels, including straight horizontal or
          // vertical moves whose width or height is 0. For example, (10,10) to (14,12) gives
          // (10,10,4,2), which grows to (8,8,8,6).
          clipRect.grow(2,2);
          m_displayPanel.repaint(clipRect);

          last_x = x;
          last_y = y;
      }

    }

    // Returns true in drawing mode and for ignored same-position drags as well.
    return true;
  
  
  
  }
}
