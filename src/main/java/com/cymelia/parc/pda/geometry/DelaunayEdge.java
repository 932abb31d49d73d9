package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.geometry.jgrapht.IHasEdgeWeight;

import java.util.Comparator;

/*
 * An extended QuadEdge that does not directly depend on JTS data structures.
 */
public class DelaunayEdge 
	extends DirectedEdge
	implements IHasEdgeWeight  {

	private static final long serialVersionUID = 8494583581498846452L;

	// The rotated edge, which is directed from right to left.
  /*pkg*/ DelaunayEdge dual = null;
  
  /*pkg*/ DelaunayEdge next = null;
  
  /*pkg*/ DelaunayGraphPoint org = null;

  /**
   * An edge whose weight is never set keeps this large default, so the comparator orders it after
   * any smaller weight.
   */
  public double m_edge_weight = 1.00000000000123E14;
  
  public void setEdgeWeight(double val) {
    m_edge_weight = val;
  }
  
  public double getEdgeWeight()  { return m_edge_weight; }

  public static class DelaunayEdgeWeightComparator implements Comparator {
    
    /**
     * Sorts by weight, ascending. A NaN weight compares equal to everything.
     */
    public int compare(Object o1, Object o2) {
      DelaunayEdge e1 = (DelaunayEdge) o1;
      DelaunayEdge e2 = (DelaunayEdge) o2;
      if (e1.getEdgeWeight() < e2.getEdgeWeight())
        return -1;
      if (e1.getEdgeWeight() > e2.getEdgeWeight())
        return 1;
      return 0;
    }
  }
  
  public static DelaunayEdgeWeightComparator ms_delaunay_edge_weight_comparator = new DelaunayEdgeWeightComparator();

  public void SetOrg(DelaunayGraphPoint pt)
  {
    org = pt;
    // Also records this edge on the point, so the point keeps the last edge whose origin was set
    // to it.
    pt.setDelaunayEdge(this);
  }
  
  public void SetDest(DelaunayGraphPoint pt)
  {
    // The destination is stored as the origin of Sym(), so the dual ring must be linked first.
    Sym().org = pt;
  }
  
  public void SetRot(DelaunayEdge e)
  {
    dual = e;
  }
  
  public void SetSym(DelaunayEdge e)
  {
    dual.dual = e;
  }
  
  public void setInvRot(DelaunayEdge e)
  {
    dual.dual.dual = e;
  }
  
  public void SetOnext(DelaunayEdge e)
  {
    next = e;
  }
  
  public void SetLnext(DelaunayEdge e)
  {
    // Writes the same slot that Lnext() reads, namely invRot().next.dual.
    invRot().next.dual = e;
  }
  
  public void SetOprev(DelaunayEdge e)
  {
    // Writes the same slot that Oprev() reads, namely dual.next.dual.
    dual.next.dual = e;
  }
  
  public void SetRnext(DelaunayEdge e)
  {
    dual.next.dual.dual.dual = e;
  }
   
  public DelaunayGraphPoint getOrgPt() 
  {
    return org;
  }

  public DelaunayGraphPoint getDestPt() 
  {
    return Sym().org;
  }

  public DelaunayGraphPoint Org() 
  {
    return org;
  } 
  
  public DelaunayGraphPoint Dest() 
  {
    return Sym().org;
  }
  
  public DelaunayEdge Rot() 
  {
    return dual; 
  }
  
  public DelaunayEdge Sym() 
  {
    return dual.dual; 
  }
  
  public DelaunayEdge invRot() 
  {
    return dual.dual.dual;
  }
  
  public DelaunayEdge Onext() 
  {
    return next; 
  }
  
  public DelaunayEdge Lnext() 
  {
    return invRot().next.dual;
  }
  
  public DelaunayEdge Oprev() 
  {
    return dual.next.dual;
  }
  
  public DelaunayEdge Rnext() 
  {
    return dual.next.invRot();
  }
  
  public DelaunayEdge  Dprev()
  {
    return invRot().next.invRot();
  }
  
  public DelaunayEdge  Lprev()
  {
    return next.Sym();
  }
  
  public boolean isInfinite() { 
    if (Org() != null && Org().isInfinite == false && 
        Dest() != null && Dest().isInfinite == false) {
        return true;
    }
    return false;
  }

  /*
   *  public methods to enable the interface
   */
  
  /**
   * Gets the source vertex
   * 
   * @return Source vertex
   */
  public DelaunayGraphPoint getSource()  { return Org(); }

  /**
   * Gets the target vertex
   * 
   * @return Target vertex
   */
  public DelaunayGraphPoint getTarget()  { return Dest(); }

   /**
   * Gets next edge adjacent to this on the target side.
   * i.e. the one in DelaunayEdge Lnext().
   *
   * @return
   */
  public DelaunayEdge getNext() { return Lnext(); }

  /**
   * Gets the edge previous to this.
   * i.e., the one in DelaunayEdge Lprev()
   *
   * @return previous edge
   */
  public DelaunayEdge getPrev() { return Lprev(); }

  /**
   * Gets the next CCW edge with the same source vertex.
   * in DelaunayEdge Onext()
   *
   * @return
   */
  public DelaunayEdge getNextSameSource() { return Onext(); }

  
  /**
   * Gets the prev CW edge with the same source vertex.
   * in DelaunayEdge Oprev()
   *
   * @return previous edge with the same source vertex
   */
  public DelaunayEdge getPrevSameSource() { return Oprev(); }
  
   /**
   * Gets twin (symmetric) edge of this edge
   *
   * @return Symmetric edge
   */
  public DelaunayEdge getSymm() { return Sym(); }

  public IPoint[] getVertices() {
    // The array is {origin, destination}, and either entry may be null.
    IPoint[] vertices = new IPoint[2];
    vertices[0] = Org();
    vertices[1] = Dest();
    return vertices;
  }
}
