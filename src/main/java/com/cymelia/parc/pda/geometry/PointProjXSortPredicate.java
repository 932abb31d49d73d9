package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.math.Fmath;

class PointProjXSortPredicate implements BinaryPredicate {
  /**
   * Predicate used for sorting points
   *
   */

  OrientedPoint proj_point;
	
  public PointProjXSortPredicate(OrientedPoint op) {
    proj_point = op;
  }
	
  public boolean execute(Object o1, Object o2) {
    Point p1 = (Point)o1;
    Point p2 = (Point) o2;
    // dy has the opposite sign to dx, so y counts as growing upward along the projection axis.
    float dx1 = p1.getXf() - proj_point.getXf();
    float dy1 = proj_point.getYf() - p1.getYf();
    float dx2 = p2.getXf() - proj_point.getXf();
    float dy2 = proj_point.getYf() - p2.getYf();
		
    // start with dx = length of vector pointing to point, dy = width of vector
			
    // multiply by cos(proj_angle) and sin(proj_angle) and add to determine projection of point on axis, then re-use variables
					
    float proj_x1 = dx1 * Fmath.cos(proj_point.getOr()) +
      dy1 * Fmath.sin(proj_point.getOr());
    float proj_x2 = dx2 * Fmath.cos(proj_point.getOr()) +
      dy2 * Fmath.sin(proj_point.getOr());

    // Strict test: points with equal projections give false both ways. Orientation 0 reduces this
    // to an order by x.
    if (proj_x1 < proj_x2) {
      return(true);
    } else {
      return(false);
    }
  }
}
