/*
 * Orders points by the x value that Geometry.projectPointOntoAxis writes for each point against
 * the oriented point given at construction, as a less-than predicate for JGL sorting.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;

class LineFitSortingComparator implements BinaryPredicate {
  OrientedPoint m_opoint;
  Point p_result = new Point();

  public LineFitSortingComparator(OrientedPoint opoint) {
    this.m_opoint = opoint;
  }
  public boolean execute (Object o1, Object o2) {
    IPoint p1 = (IPoint) o1;
    IPoint p2 = (IPoint) o2;
   
    Geometry.projectPointOntoAxis(m_opoint, p1, p_result);
    // Read x1 now, because the second projection overwrites the shared p_result point.
    float x1 = p_result.getXf();
    Geometry.projectPointOntoAxis(m_opoint, p2, p_result);
    float x2 = p_result.getXf();
    // The test is strict, so two points with equal projected x compare false both ways.
    if (x1 < x2) 
      return true;
    else
      return false;
  }
}; // end class LineFitSortingComparator
