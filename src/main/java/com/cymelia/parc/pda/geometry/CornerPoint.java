package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Corner point is a point on a curve that is a maximum absolute value
 * of curvature on that curve segment.
 */
public class CornerPoint extends Point {

  /**
   * Orders corner points by position along the contour, ascending. This is the same order that
   * CornerPointSortPredicate gives.
   */
  public static class CornerPointComparator implements Comparator<CornerPoint> {

    public int compare(CornerPoint arg0, CornerPoint arg1) {
      return arg0.m_i_index - arg1.m_i_index;
    }
  }

  /**
   * The corner was found at one scale only, so its scale range starts as
   * smallest_scale..smallest_scale.
   */
  public CornerPoint(Point fromPoint, CurveArray contour, int i_index,
      float f_curvature_sign, int smallest_scale, float amplitude) {
    super(fromPoint);
    this.m_contour = contour;
    this.m_i_index = i_index;
    this.m_f_curvature_sign = f_curvature_sign;
    this.m_smallest_scale = smallest_scale;
    this.m_largest_scale = smallest_scale;
    this.m_max_amplitude = amplitude;
    // Must run after m_contour, m_i_index and m_f_curvature_sign are set, because it reads all
    // three.
    initOrientations();
  }

  public CornerPoint(Point fromPoint, CurveArray contour, int i_index,
      float f_curvature_sign, int smallest_scale, float amplitude,
      int largest_scale) {
    super(fromPoint);
    this.m_contour = contour;
    this.m_i_index = i_index;
    this.m_f_curvature_sign = f_curvature_sign;
    this.m_smallest_scale = smallest_scale;
    this.m_largest_scale = largest_scale;
    this.m_max_amplitude = amplitude;
    initOrientations();
  }

  /**
   * The copy shares the same CurveArray reference and recomputes its orientations from it.
   */
  public CornerPoint(CornerPoint fromPoint) {
    // Just pass the right fields to the other constructor:
    this(fromPoint, fromPoint.m_contour, fromPoint.m_i_index,
        fromPoint.m_f_curvature_sign, fromPoint.m_smallest_scale,
        fromPoint.m_max_amplitude, fromPoint.m_largest_scale);
  }

  /**
   * Leaves m_contour null and every orientation at 0. Calling initOrientations on such a point
   * throws a NullPointerException.
   */
  public CornerPoint(Point fromPoint) {
    super(fromPoint);
  }

  /**
   * Chord ends are clamped to the contour. For example, with index 2, distance 4 and 100 points,
   * the ends are points 6 and 0, so chords near an end are shorter.
   */
  public void initOrientations() {
    // Get i+m and i-m, or the ends if out of range
    Point point_p = m_contour.getIthPoint(Fmath.min(m_i_index
        + m_i_EDGE_DIR_CONTOUR_DISTANCE, m_contour.getNumberOfPoints() - 1));
    Point point_m = m_contour.getIthPoint(Fmath.max(m_i_index
        - m_i_EDGE_DIR_CONTOUR_DISTANCE, 0));
    // Compute the orientation of each chord from this point,
    // with the y axis pointing up
    float ip_dir = Fmath.atan2(this.getYf() - point_p.getYf(), point_p.getXf()
        - this.getXf());
    float im_dir = Fmath.atan2(this.getYf() - point_m.getYf(), point_m.getXf()
        - this.getXf());
    // If convex then right edge is im_dir and left edge is ip_dir.
    if (isConvex()) {
      m_left_edge_dir = ip_dir;
      m_right_edge_dir = im_dir;
    } else {
      m_left_edge_dir = im_dir;
      m_right_edge_dir = ip_dir;
    }
    // Set the orientation of the corner to the mean of
    // the edge directions:
    this.m_orientation = Fmath.within_180_Bounds((ip_dir + Geometry
        .straightenOutOrientation(im_dir, ip_dir)) / 2);
  }

  public boolean isConvex() {
    // A zero curvature sign counts as concave.
    if (m_f_curvature_sign > 0) {
      return true;
    } else {
      return false;
    }
  }

  public static void describe(DList corner_point_list) {
    Enumeration iterator = corner_point_list.elements();
    while (iterator.hasMoreElements()) {
      CornerPoint cp = (CornerPoint) iterator.nextElement();
      cp.describe();
    }
  }

  public void describe() {
    DebugOutput.println("CornerPoint: (" + m_f_x + ", " + m_f_y
        + ") curvature_sign=" + m_f_curvature_sign + " scale: ("
        + m_smallest_scale + "-" + m_largest_scale + ") max_amp: "
        + m_max_amplitude);
  }

  /**
   * Returns a new Vector and leaves the input unchanged. The scale range is largest - smallest, so
   * a corner found at scales 2 to 5 has range 3. A single-scale corner passes only when
   * min_scale_range <= 0.
   */
  public static Vector filterCornerPoints(Vector cp_vector,
      int min_scale_range, float min_amplitude) {
    Vector ok_vector = new Vector();
    CornerPoint cp;
    int n = cp_vector.size();
    for (int i = 0; i < n; i++) {
      cp = (CornerPoint) cp_vector.elementAt(i);
      if (cp.m_largest_scale - cp.m_smallest_scale >= min_scale_range
          && cp.m_max_amplitude >= min_amplitude) {
        ok_vector.add(cp);
      }
    }
    return ok_vector;
  }

  public static boolean cornerPointVectorContainsThisIndex(
      Vector<CornerPoint> cp_vector, int index) {
    CornerPoint cp;
    for (Iterator iterator = cp_vector.iterator(); iterator.hasNext();) {
      cp = (CornerPoint) iterator.next();
      if (cp.m_i_index == index) {
        return true;
      }
    }
    return false;
  }

  public static class CornerPointSortPredicate implements BinaryPredicate {
    @Override
    public boolean execute(Object o1, Object o2) {
      return ((CornerPoint) o1).m_i_index < ((CornerPoint) o2).m_i_index;
    }
  }

  public static CornerPointSortPredicate cp_sort_predicate = new CornerPointSortPredicate();

  public static CornerPointComparator cp_comparator = new CornerPointComparator();

  /**
   * Sorts the given vector in place and returns that same vector.
   */
  public static Vector<CornerPoint> sortCornerPointVector(
      Vector<CornerPoint> cp_vector) {
    Collections.sort(cp_vector, cp_comparator);
    return cp_vector;
  }

  // Pointer to the contour stored as a curve array
  public CurveArray m_contour;

  // The location index along the array (and contour)
  public int m_i_index;

  // Range of scales at which the corner was found
  public int m_smallest_scale;

  public int m_largest_scale;

  // Max amplitude of the corner
  public float m_max_amplitude = 0;

  // The curvature sign, needed to determine if the corner is convex or concave
  public float m_f_curvature_sign;

  // The orientation of the corner:
  public float m_orientation;

  // The orientation of the left edge:
  public float m_left_edge_dir;

  // The orientation of the right edge:
  public float m_right_edge_dir;

  /**
   * Number of contour points from the corner to each chord end used for the edge directions.
   */
  public final static int m_i_EDGE_DIR_CONTOUR_DISTANCE = 4;
}
