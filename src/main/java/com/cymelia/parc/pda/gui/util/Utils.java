/*
 * Static helpers for Swing panels and for hit-testing bounding-box objects held in a JGL DList.
 * The two alignment setters give one alignment value to each direct child of a container. The two
 * lookup methods walk a DList by enumeration: one gathers each RufConcreteObject whose box
 * overlaps a region, and the other picks the IBoundingBox that contains a point and whose box
 * center lies nearest to it.
 */
package com.cymelia.parc.pda.gui.util;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JComponent;

public class Utils
{

  // -------------------------------------------------------------------------

  static public void setComponentAlignmentX(Container panel, float alignment)
  {
    // Each child is cast to JComponent, so a child that is not one raises ClassCastException and
    // the children after it are left unchanged.
    Component componentsCopy[]=panel.getComponents();
    for (Component c : componentsCopy)
      ((JComponent)c).setAlignmentX(alignment);
  }

  static public void setComponentAlignmentY(Container panel, float alignment)
  {
    Component componentsCopy[]=panel.getComponents();
    for (Component c : componentsCopy)
      ((JComponent)c).setAlignmentY(alignment);
  }

  // -------------------------------------------------------------------------
  // return a list containing all objects stored in the object_list argument
  // whose bounding box intersects the roi region passed in
  static public ArrayList<RufConcreteObject> getObjectsUnderArea(BoundingBox roi, DList object_list)
  {
    // A null list yields this empty list rather than null, so callers can iterate the result
    // directly.
    ArrayList<RufConcreteObject> objs = new ArrayList<RufConcreteObject>();
    if (object_list == null)
      return objs;

    Object element;
    RufConcreteObject object;
    BoundingBox intersect_bb;

    // find objects under region
    Enumeration iterator = object_list.elements();
    while (iterator.hasMoreElements())
    {
      element = iterator.nextElement();

      // Elements of any other type are skipped without notice.
      if (element instanceof RufConcreteObject)
      {
        object = (RufConcreteObject)element;
        // A non-null intersection means the two boxes overlap; the intersection box itself is not
        // kept.
        if ((intersect_bb = BoundingBox.intersectBoundingBoxes(roi, object.getBBox())) != null)
          objs.add(object);
      }
    }

    return objs;
  }

  // -------------------------------------------------------------------------
  // returns the object under location point
  static public IBoundingBox getObjectUnderLoc(float image_x, float image_y, DList object_list)
  {
    if (object_list == null)
      return null;

    // The reversal is applied to the clone, so the scan below visits elements from the end of
    // object_list toward its start.
    DList object_list_reverse = (DList) object_list.clone();

    Object object;
    ArrayList<IBoundingBox> objs = new ArrayList<IBoundingBox>();

    // find objects containing the location
    object_list_reverse.reverse();
    Enumeration iterator = object_list_reverse.elements();
    while (iterator.hasMoreElements())
    {
      object = iterator.nextElement();

      // Only IBoundingBox elements whose box contains the point become candidates.
      if (object instanceof IBoundingBox
          && ((IBoundingBox)object).containsPoint(new Point(image_x,image_y)))
          objs.add((IBoundingBox)object);
    }

    // if no objects found, return null
    if (objs.size() == 0)
      return null;

    // find the object whose center is closest to the location
    IBoundingBox closestobj = null;
    float l, distance = Float.MAX_VALUE;
    for (IBoundingBox obj : objs)
    {
      BoundingBox bb = obj.getBBox();
      Point p = bb.getCenter();
      // The strict < keeps the first candidate found at a given distance. Because candidates were
      // gathered in reverse, ties go to the element nearer the end of object_list: with two
      // centers each 3 away from the point, the later list element is returned.
      if ((l = p.distanceTo(image_x, image_y)) < distance)
      {
        distance = l;
        closestobj = obj;
      }
    }

    return closestobj;
  }

}
