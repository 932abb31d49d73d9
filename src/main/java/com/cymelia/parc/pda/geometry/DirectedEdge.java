package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import java.util.Iterator;
import java.util.List;

/**
 * edge is a directed edge within a Doubly Connected Edge List which contains this edge.
 */
public class DirectedEdge extends GeometryDataObject{

  private static final long serialVersionUID = -7549283502419989762L;
public  DirectedEdge() {
    
  }
  // a directed edge points from the source to the target
  public DirectedEdge(IPoint src, IPoint dst ) {
   m_source = src;
   m_target = dst;
  }
  
  public IPoint getSource() {
    return m_source; 
  }
  
   public IPoint getTarget() {
    return m_target; 
  }
  
  public DirectedEdge getNext() {
    return m_NextSameFace; 
  }
  
  public void setNext(DirectedEdge e) {
    m_NextSameFace = e;
  }
  
  public DirectedEdge getPrev() {
    return m_PrevSameFace; 
  }
  
  public void setPrev(DirectedEdge e) {
    m_PrevSameFace = e;
  }
  
  
  public DirectedEdge getSymm() {
    return m_symm; 
  }
  
  public void setSymm(DirectedEdge e) {
    m_symm = e;
  }
  
  /** getFace gets the Face that this edge is defined within
  */
  public Face getFace() {
    return m_face; 
  }
  
  /** this method is only  necessary for constructing the structure
      as it sets the Face that this edge is defined within in the cache m_face  property
  */
  public void setFace(Face f) {
    m_face = f; 
  }
  
  /** getNeighboringFace gets the Face on the other side of this edge
  */
  public Face getNeighboringFace() {
      // A boundary edge may have no symm, so null here means there is no neighbouring face.
      DirectedEdge dedge_symm = getSymm();
      Face neighboringFace;
      if(dedge_symm ==null) neighboringFace = null;
      else neighboringFace =dedge_symm.getFace();
    return neighboringFace; 
  }
  
  public DirectedEdge getNextSameSource() {
  
    // prev ends at this edge's source, so its symm starts there. The result is null when prev is
    // unset.
    if(getPrev() == null) return null;
    return getPrev().getSymm(); 
  }
  
  public DirectedEdge getPrevSameSource() {
    // symm ends at this edge's source, so the edge after it in its face starts there. The result
    // is null when symm is unset.
    if(getSymm() ==null) return null;
    return getSymm().getNext(); 
  }
  
  /** 
  *return the angle of this edge, from source to target,
  * measured against the x-axis
  */
  public double getAngle() {
    IPoint t = getTarget();
    IPoint s = getSource();
    double dx = t.getXf() - s.getXf();
    double dy = t.getYf() - s.getYf();
    return Math.atan2(dy,dx);
  }
  
  /** 
  *return the angle this edge makes between the specified edge 
  *This is returned as a value bounded by -PI and + PI
  */
  public double getAngle(DirectedEdge dedge) {
   // Both atan2 values lie in (-PI, PI], so the difference lies in (-2PI, 2PI). One wrap brings it
   // back to [-PI, PI]. Example: 170 deg - (-170 deg) = 340 deg, which wraps to -20 deg.
   double angle = getAngle() - dedge.getAngle();
   
   // wrap the difference into the range -PI..PI
   if(angle > Math.PI) angle = angle - Math.PI * 2;            
   if(angle < -Math.PI) angle = angle + Math.PI * 2;
   return angle;
  }
  
  /** 
  *return the sum of the angles between successive edges in the List dedges,
  *  including the angle from the last edge back to the first
  */
  public static double getAngle(List<DirectedEdge> dedges) {
   double sum = 0;
   Iterator<DirectedEdge> itDEdges = dedges.iterator();
   
   DirectedEdge prevDEdge = null;
   DirectedEdge firstDEdge = null;
   DirectedEdge nextDEdge = null;
   // An empty list leaves firstDEdge null, so line 751 throws NullPointerException. A single edge
   // gives 0.
   if(itDEdges.hasNext()) {
      prevDEdge  = itDEdges.next();
      firstDEdge = prevDEdge;
    }
    
    while (itDEdges.hasNext()) {
      nextDEdge = itDEdges.next();
      sum += nextDEdge.getAngle(prevDEdge);
      prevDEdge = nextDEdge;
    }
    // Closing the loop makes a simple closed cycle of edges sum to +2PI or -2PI.
    sum += firstDEdge.getAngle(prevDEdge);
    return sum;
  }
  
  public static Polygon toPolygon(List<DirectedEdge> dedges) {
    
    DList dl = new DList();
    
    for (DirectedEdge de : dedges) {
      // Only sources are taken, so each vertex of a closed cycle appears once. Every source must
      // be a Point, or the cast throws.
      dl.add((Point)de.getSource());
    }
    return new Polygon(dl);
  }
  
  protected Face m_face = null;
  protected IPoint m_source = null;
  protected IPoint m_target = null;
  protected DirectedEdge m_NextSameFace = null; //Next of the directed edge in the face
  protected DirectedEdge m_PrevSameFace = null; //Previous of the directed edge in the face
  protected DirectedEdge m_symm = null;  //Symmetric of the current directed edge 
                                                   //In case of interior edge, symm must exist 
                                                    //In case of boundary edge, symm can be null or an
                                                    //correct directed edge depending on the manipulation/generation of the halfedge
}
