package com.cymelia.parc.pda.geometry;

import java.util.Vector;

/** 
 * A class used to histogram the structure
 * formed by subsets of connected cuts.
 *
 * Types are:
 * sm_i_UNKNOWN: not processed yet
 * sm_i_CROSS: a 4-edge and vertex cut that form an X
 * sm_i_OVERSHOT_TEE: a non-branching edge formed by an overhang
 */
public class CutSubGraph {
  
  public static final int sm_i_UNKNOWN = 0;
  public static final int sm_i_CROSS = 1;
  public static final int sm_i_OVERSHOT_TEE = 2;

  public void addEdge(CutEdge anEdge) {
    m_edges.addElement(anEdge);
  }
  
  public void addCutPoint(CutPoint aCutPoint) {
    m_cutPoints.addElement(aCutPoint);
    // The cut point must already have a non-null edge list.
    m_i_maxDegree = Math.max(m_i_maxDegree, aCutPoint.m_v_cutEdges.size());
    if (aCutPoint.isConvex()) {
      ++m_i_numConvex;
    }
  }
  
  public int getType(){
    return m_i_type; 
  }
  
  public int determineType(){
    // A cross takes precedence over an overshot tee.
    if (amCross()) {
      m_i_type = sm_i_CROSS;
    }
    else if (amOverShotTee()) {
      m_i_type = sm_i_OVERSHOT_TEE;
    } else { 
      m_i_type = sm_i_UNKNOWN;
    }
    return m_i_type;
  }

  /**
   * See if there are two 3-edge vertices that 
   * share an edge on a 4-vertex 
   * subgraph.
   * If so, remove that edge and return 1; return 0 if the
   * subgraph has no interior edges, -1 otherwise.
   * NOTE: This does not deal with issues of node
   * intersections (greater than degree 3).
   */
  public int removeInteriorEdges() {
    int i_numPoints = m_cutPoints.size();
    // A plain 4-point cycle has 4 edges and returns 0 here. Adding one chord gives 5 edges, and
    // the removal is attempted.
    if (i_numPoints<4 || m_i_numCycles==0 ) return 0;
    int i_numEdges = m_edges.size();
    if ( i_numEdges <= i_numPoints) return 0;
    if (i_numPoints == 4) {
      // Find two cutpoints that have three edges
      // and share an edge.
      CutPoint cutpointA = null;
      CutPoint cutpointB = null;      
      for (int i = 0; i<4; i++){
        CutPoint aCutPoint = (CutPoint) m_cutPoints.elementAt(i);
        if (aCutPoint.degree() == 3){
          if (cutpointA == null) cutpointA = aCutPoint;
          else {
            cutpointB = aCutPoint;
            break;
          }
        };
      }
      if (cutpointA == null || 
          cutpointB == null) {
        return -1;
      }
      // Only three slots are scanned on each point, because both points have degree 3.
      for (int i = 0; i<3; i++) {
        CutEdge anEdge = (CutEdge) cutpointA.m_v_cutEdges.elementAt(i);
        for (int j = 0; j<3; j++) {
          if (anEdge == (CutEdge)cutpointB.m_v_cutEdges.elementAt(j)) {
            // remove it from both cutpoints
            cutpointA.m_v_cutEdges.removeElementAt(i);
            cutpointB.m_v_cutEdges.removeElementAt(j);
            // remove the edge from the list...
            m_edges.removeElement(anEdge);
            return 1;
          }
        }
      }
      return -1;
    }
    return -1;    
  }
  
  public boolean amCross() {
    // Four cut points with edges relatively the same length and
    // with no convex cut points
    if (m_cutPoints.size() == 4 && m_i_numConvex == 0 && m_edges.size() >= 4) {
      // Uses the first four entries of m_edges. Every one of them must lie within ±20% of their
      // mean, so a mean of 10 allows lengths from 8 to 12.
      float f_averageLength = 0.0f;
      for (int i = 0; i<4; i++){
        CutEdge anEdge = (CutEdge) m_edges.elementAt(i);
        f_averageLength += anEdge.m_f_distance;
      }
      f_averageLength /= 4;
      float f_lowLimit = 0.8f*f_averageLength;
      float f_highLimit = 1.2f*f_averageLength;
      for (int i = 0; i<4; i++){
        CutEdge anEdge = (CutEdge) m_edges.elementAt(i);
        if (anEdge.m_f_distance < f_lowLimit 
            || anEdge.m_f_distance > f_highLimit) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }  
  
  public boolean amOverShotTee(){
    return true;
  }
  
  public int m_i_type = sm_i_UNKNOWN;
  public Vector m_cutPoints = new Vector(4);
  public Vector m_edges = new Vector(4);
  public int m_i_numConvex = 0;
  public int m_i_maxDegree = 0;
  
  // number of cycles found while traversing the graph
  public int m_i_numCycles = 0;
}
