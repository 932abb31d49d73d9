package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Vector;

/**
 * A class to help describe intersections between edges and curves
 *
 */
public class CutPoint extends Point {

  /**
   * Cut point is a point that should be set on the contour to enhance
   * the chord needed for a given cut.
   */
  
  public CutPoint(Point fromPoint, CurveArray contour, int i_index, 
      float f_curvature_sign) {
    super(fromPoint);
    this.m_contour = contour;
    this.m_i_index = i_index;
    this.m_f_curvature_sign = f_curvature_sign;
  }

  public CutPoint(CutPoint fromPoint) {
    // Just pass the right fields to the other constructor:
    this(fromPoint, fromPoint.m_contour, fromPoint.m_i_index, 
    		fromPoint.m_f_curvature_sign);
    // Vector.clone is shallow, so both cut points share the same CutEdge objects but keep separate
    // lists.
    if (fromPoint.m_v_cutEdges != null) {
      this.m_v_cutEdges = (Vector) fromPoint.m_v_cutEdges.clone();
    }
  }

  public CutPoint(CornerPoint fromPoint) {
    this(fromPoint, fromPoint.m_contour, fromPoint.m_i_index, 
    		fromPoint.m_f_curvature_sign);
  }

  public CutPoint(Point fromPoint) {
    super(fromPoint);
  }

  public boolean isConvex() {
    if (m_f_curvature_sign > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * m_v_cutEdges stays null until addEdge has been called, so degree() needs at least one edge.
   */
  public int degree() { return m_v_cutEdges.size(); }
  
  public void describe() {
    DebugOutput.println("CutPoint_" + m_i_id + " : " + m_f_x + ", "+m_f_y
                        +" on contour "+m_contour
                        +" at "+m_i_index
			+" curvature_sign="+m_f_curvature_sign
                        +" "+ ( (m_v_cutEdges == null) ? 0 : m_v_cutEdges.size() )
                        +" edges");
  }
  
  public void addEdge(CutEdge anEdge) {
    if (m_v_cutEdges == null) {
      m_v_cutEdges = new Vector();
    }
    m_v_cutEdges.addElement(anEdge);
  }
  
  public void removeEdge(CutEdge anEdge) {
    if (m_v_cutEdges == null) {
      return;
    }
    m_v_cutEdges.removeElement(anEdge);
  }
  
  /**
   * The traversal marks visited points by negating their index, and this loop then restores the
   * indices. Index 0 cannot be negated, so Integer.MIN_VALUE stands for it: 7 becomes -7 and then
   * 7 again, and 0 becomes MIN_VALUE and then 0.
   */
  protected int getAllConnectedCutPoints(CutSubGraph subgraph) {
    getAllConnectedCutPointsAux(subgraph);
    Vector cutpoints = subgraph.m_cutPoints;
    int i_numCutPoints = cutpoints.size();
    for (int i = 0; i < i_numCutPoints; i++) {
      CutPoint aCut = (CutPoint) cutpoints.elementAt(i);
      // Any index that was not positive on entry comes back as 0.
      if ( aCut.m_i_index == Integer.MIN_VALUE) {
        aCut.m_i_index = 0;
      } else {
        aCut.m_i_index = -aCut.m_i_index;
      }
    }
    return i_numCutPoints;
  }

  /**
   * Recursion depth grows with the length of the path through connected cut points. This method
   * leaves every traversed edge's m_f_distance negated.
   */
  protected void getAllConnectedCutPointsAux(CutSubGraph subgraph) {
    if (m_i_index > 0) {
      m_i_index = -m_i_index;
    } else {
      // handle zeros correctly
      m_i_index = Integer.MIN_VALUE;
    }
    subgraph.addCutPoint(this);

    for (int i=0; i<m_v_cutEdges.size(); i++){
      CutEdge anEdge = (CutEdge) m_v_cutEdges.elementAt(i);

      // negative distances mean we've been there.
      if (anEdge.m_f_distance < 0) continue; 

      // Set the distance to negative so we don't process it again.
      anEdge.m_f_distance = - anEdge.m_f_distance;
      subgraph.addEdge(anEdge);
      
      CutPoint neighborCutPoint;
      if (anEdge.m_firstCutPoint == this) {
	neighborCutPoint = anEdge.m_secondCutPoint;
      } else {
	neighborCutPoint = anEdge.m_firstCutPoint;
      }
      
      // Each edge is crossed only once, so reaching an already marked point means the edge closes
      // a loop. A triangle yields 3 points, 3 edges and 1 cycle.
      if (neighborCutPoint.m_i_index < 0) {
	++subgraph.m_i_numCycles;
      } else {
	neighborCutPoint.getAllConnectedCutPointsAux(subgraph);
      }
    } // end for
  }  
  
  public boolean validateIndex() {
    // allow null contour for debugging
    if (m_contour == null) return true;
    if (m_i_index < 0 ||
        m_i_index >= m_contour.getNumberOfPoints()) {
      DebugOutput.println("CutPoint "+this+" invalid index "+m_i_index
                          +" for contour "+m_contour);
      describe();
      return false;
    }
    Point aPoint = m_contour.getIthPoint(m_i_index);
    if (getXf() == aPoint.getXf() &&
        getYf() == aPoint.getYf()) {
      return true;
    }
    DebugOutput.println("CutPoint inconsistency, x,y at index is "
                        +aPoint.getXf()+","+aPoint.getYf());

    describe();
    return false;
  }
  
  // Pointer to the contour stored as a curve array
  public CurveArray m_contour;
  
  // The location index along the array (and contour)
  public int m_i_index;
  
  // The curvature sign, needed to determine if the corner is convex or concave
  public float m_f_curvature_sign;
  
  // a list of CutEdge objects.
  
  public Vector m_v_cutEdges;
}
