package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/***
 * The underlying class describes a circle with a very simple geometry.
 ***/

public class CircleGraphicObject extends ClosedGraphicObject {
  // class elements
  // 
  // the geometric underpinnings of the token
  public Circle m_circle;

  //
  // fraction of inside points above which a
  // stroke counts as drawn inside the circle
  //
  public final static double m_inside_points_to_be_considered_enclosed_threshold = 0.9;

  /**
   * This constructor sets neither m_bbox nor m_pose.
   */
  public CircleGraphicObject(final Circle circle) {

    m_b_atomic = true;
    m_circle = circle;
  }

  public CircleGraphicObject(float x, float y, float radius) {

    m_b_atomic = true;
    m_circle = new Circle(x, y, radius);
    // The box is padded by 1 on each side. For example, center (10,10) with radius 5 gives (4,4)
    // to (16,16).
    m_bbox = new BoundingBox(x - radius - 1f, y - radius - 1f, x + radius + 1f, y + radius + 1f); // lazy approach to
                                                                                                  // the bbox
  }

  // end of constructor
  public Circle getCircle() {
    return m_circle;
  }

  public float getCenterX() {
    return m_circle.getXf();
  }

  public float getCenterY() {
    return m_circle.getYf();
  }

  public float getRadius() {
    return m_circle.getRadius();
  }

  // describe method
  @Override
  public void describe() {
    DebugOutput.println("CircleGO " + this.toString() + " <" + m_circle.getCenterX() + ", " + m_circle.getCenterY() + ", " + m_circle.getRadius() + ">");
  }

  @Override
  public void translate(float f_x, float f_y) {
    // translate all relevant elements

    m_circle.translate(f_x, f_y);
    if (m_pose != null) {
      m_pose.translate(f_x, f_y);
    }

    m_bbox.translate(f_x, f_y);

  }

  @Override
  public void scale(float f_magFactor) {
    // scale all relevant elements

    if (m_pose != null) {
      // The circle and the pose are scaled about the object's own location, and then the box and
      // location are resynced. Without a pose, the circle and the box are scaled about the center.
      Point center = new Point( getXLoc(), getYLoc());
      m_circle.scale(f_magFactor, center);
      m_pose.scale(f_magFactor, center);

      syncBBoxAndLoc();
    } else {
      scale(f_magFactor, new Point(getCenterX(), getCenterY()));
    }

  }

  // scale relative to Point p
  @Override
  public void scale(float f_magFactor, Point p) {
    // The circle, the pose and the box are all scaled about the same point, so they stay aligned.
    m_circle.scale(f_magFactor, p);

    if (m_pose != null) {
      m_pose.scale(f_magFactor, p);
    }

    m_bbox.scale(f_magFactor, p);
  }

  //##########################
  // Geometric requests
  //##########################

  //
  // distance from a point to the circle
  //
  @Override
  public float distanceTo(float i_x, float i_y) {
    Point target_point = new Point(i_x, i_y);

    return (Geometry.pointToCircleDistance(target_point, m_circle));
  }

  //
  //  the circle encloses a hashset of objects object_hs
  //
  @Override
  public HashSet returnEnclosedObjects(HashSet object_hs) {    //

    // Set this to true to trace why each object is or is not accepted.
    boolean tell = false;

    // The circle's own support atoms are excluded, so the strokes that drew the circle are never
    // reported as enclosed.
    DList cpo_support_atoms = getSupportAtoms();  // support atoms for CircleGraphicObject constructed for this gesture
    HashSet enclosed_objects = new HashSet();
    Iterator object_iterator = object_hs.iterator();
    objectLoop: while (object_iterator.hasNext()) {
      Object object = object_iterator.next();
      // Objects that do not implement IBoundingBox are never returned.
      if ((cpo_support_atoms != null) && (cpo_support_atoms.contains(object))) {

        // avoid members of the support atom group for this CircleGraphicObject
        if (tell) DebugOutput.println("continue1");
        continue;
      } else if (object instanceof IBoundingBox) {

        IBoundingBox ibb = (IBoundingBox) object;

        // A box lying fully inside the circle is accepted without checking anything further.
        if (m_circle.circleEnclosesBBox_p(ibb.getBoundingBox())) {
          enclosed_objects.add(ibb);
          if (tell) DebugOutput.println("ok ibbox");
          continue;

        } else if (((PPDRoot) ibb).isPartlyIn(m_circle.getBoundingBox()) != 0) {

          if (ibb instanceof ICurvilinearObject) {
            Path path = ((ICurvilinearObject) ibb).getPath();

            Enumeration iterator2 = path.elements();

            int number_pts_in = 0;
            int number_pts_out = 0;

            while (iterator2.hasMoreElements()) {
              Point p = (Point) iterator2.nextElement();

              if (m_circle.circleEnclosesPoint_p(p)) {
                number_pts_in++;
              } else {
                number_pts_out++;
              }
            }

            if (tell) DebugOutput.println("num_pts_in: " + number_pts_in + " num_pts_out: " + number_pts_out);

            // The ratio is inside to all points. For example, 10 in and 1 out gives 0.91 and is
            // accepted, while 9 in and 1 out gives 0.9 and is not. With no points outside, a
            // positive count gives 1 and is accepted. An empty path gives NaN and is rejected.
            if ((((double) number_pts_in) / (number_pts_in + number_pts_out)) > m_inside_points_to_be_considered_enclosed_threshold) {
              enclosed_objects.add(ibb);
            }

            continue;

          } else if (ibb instanceof PenDot) {
            // A dot is judged by its single point only.
            Point p = ((PenDot) ibb).getPoint();
            if (m_circle.circleEnclosesPoint_p(p)) {
              enclosed_objects.add(ibb);

            }
            continue objectLoop;

          } else if (ibb instanceof ICutCopy) {
            // Cut/copy objects and graphic objects are accepted on box overlap alone.
            enclosed_objects.add(ibb);
            continue;
          } else if (ibb instanceof GraphicObject) {
            enclosed_objects.add(ibb);
            continue;
          } else {
            if (tell) DebugOutput.println(" failed to get accepted");
          }
        }

      }
    } //objectIterator

    return enclosed_objects;
  } //ReturnEnclosedObject

} //CircleGraphicObject
