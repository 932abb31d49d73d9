/*
 * Orders points by squared distance from a reference point, so a JGL sort puts nearer points
 * first. setReferencePoint must be called before execute, or the null reference point throws.
 * Equal distances return false both ways, and squaring avoids a square root without changing the
 * order.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;

/**
 * orders points by their distance from a reference point
 */

class DistanceSortingComparator  implements BinaryPredicate {
  
  
  public IPoint m_reference_point;
  
  public DistanceSortingComparator( ) {
    
  }
  
  public void setReferencePoint(IPoint ref_point) {
    m_reference_point = ref_point;
    
    
  }
  @Override
  public boolean execute(Object o1 ,Object o2) {
    IPoint p1 = (IPoint)o1;
    
    IPoint p2 = (IPoint)o2;
    boolean result =  
      Geometry.twoPointDistanceSquared(m_reference_point.getXf(),      m_reference_point.getYf(), p1.getXf(), p1.getYf()  ) < 
      Geometry.twoPointDistanceSquared(m_reference_point.getXf(),      m_reference_point.getYf(), p2.getXf(), p2.getYf()  );
    return result;
  }
  
}
