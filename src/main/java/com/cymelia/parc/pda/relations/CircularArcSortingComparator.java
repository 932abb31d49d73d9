/*
 * Orders points by their angle around a fixed center, measured from the direction of a reference
 * point, for use as a sort predicate.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.math.Fmath;

class CircularArcSortingComparator implements BinaryPredicate {
  IPoint m_center_point;

  float m_ref_dir;

  public CircularArcSortingComparator(IPoint center_point,
          IPoint ref_point) {
      m_center_point = center_point;
      // The x difference is taken as center minus point, mirroring the horizontal axis; execute
      // uses the same convention, so the angles stay comparable.
      m_ref_dir = Fmath.atan2(ref_point.getYf()
              - m_center_point.getYf(), m_center_point.getXf()
              - ref_point.getXf());
  }

  /**
   * 
   * @return true if point1's angle, relative to the reference direction,
   *         is smaller than point2's
   */
  public boolean execute(Object o1, Object o2) {
      IPoint p1 = (IPoint) o1;
      IPoint p2 = (IPoint) o2;
      float dir1 = Fmath.atan2(p1.getYf() - m_center_point.getYf(),
              m_center_point.getXf() - p1.getXf());
      float dir2 = Fmath.atan2(p2.getYf() - m_center_point.getYf(),
              m_center_point.getXf() - p2.getXf());
      // Both angles pass through straightenOutOrientation with the same reference and third
      // argument before comparing. Equal results return false, as a strict ordering needs.
      if (Geometry.straightenOutOrientation(dir1, m_ref_dir, 0) < Geometry
              .straightenOutOrientation(dir2, m_ref_dir, 0)) {
          return true;
      } else {
          return false;
      }  
  }
}
