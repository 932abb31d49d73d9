/*
 * Builds a planar Delaunay triangulation incrementally. The constructor lays down a huge bounding
 * triangle. insertObjects wraps each IDelaunay in a DelaunayGraphPoint and hands it to insertSite.
 * insertSite finds the enclosing face with Locate, joins the point to that face's corners with a
 * spliced edge plus Connect calls, and restores the Delaunay property with Swap edge flips. The
 * edges live in the inherited list, which the drawing, line export, weighting and Graph views read
 * four entries at a time; GetVoronoiDiagram turns triangle circumcentres into dual edges.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.jgrapht.EdgeFactory;
import com.cymelia.parc.pda.geometry.jgrapht.Graph;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Delaunay triangulation built on the Guibas &amp; Stolfi quad-edge structure.
 */
public class DelaunayTriangulation extends DelaunayQuadEdge implements Graph{
  
  private static final long serialVersionUID = -4852613632817370108L;
/**
 * Half-size of the bounding triangle built by init, and the coordinate limit past which
 * insertObjects skips a site; the test is strict, so a coordinate of exactly 1000000 is still
 * inserted.
 */
public static final float ms_infinity = 1000000;
  
  public DelaunayTriangulation() {
    super();
    
    // Locate starts its walk from firstElement(), so the bounding edges made by init must exist
    // before any site is inserted.
    init();
    
  }
  
  /**
   * Creates three quad edges forming the triangle (0,-2000000), (-1000000,1000000),
   * (1000000,1000000), flags each corner isInfinite, and sets every Onext ring by hand.
   */
  public void init() {
 
    DelaunayEdge a, b, c;

    a = MakeDelaunayQuadEdge();
    b = MakeDelaunayQuadEdge();
    c = MakeDelaunayQuadEdge();
    
    DelaunayGraphPoint aGraphPnt, bGraphPnt, cGraphPnt;
    
    // bounding triangle far outside the sites
    aGraphPnt = new DelaunayGraphPoint(0, -2 * ms_infinity);
    bGraphPnt = new DelaunayGraphPoint(-ms_infinity, ms_infinity);
    cGraphPnt = new DelaunayGraphPoint(ms_infinity, ms_infinity);
    a.SetOrg(aGraphPnt);
    b.SetOrg(bGraphPnt);
    c.SetOrg(cGraphPnt);
    
    a.SetDest(b.Org());
    a.Org().isInfinite = true;
    b.SetDest(c.Org()); 
    b.Org().isInfinite = true;
    c.SetDest(a.Org());
    c.Org().isInfinite = true;
    
    // Each corner's origin ring holds just two edges that point to each other, e.g. at
    // (0,-2000000) a and c.Sym(); the Rot and invRot duals each form a three-edge ring.
    a.SetOnext(c.Sym());
    a.Rot().SetOnext(b.Rot());
    a.Sym().SetOnext(b);
    a.invRot().SetOnext(b.invRot());
    
    b.SetOnext(a.Sym());
    b.Rot().SetOnext(c.Rot());
    b.Sym().SetOnext(c);
    b.invRot().SetOnext(c.invRot());
    
    c.SetOnext(b.Sym());
    c.Rot().SetOnext(a.Rot());
    c.Sym().SetOnext(a);
    c.invRot().SetOnext(a.invRot());   
  }
  
  /*****************************************************************************
    *Connect and DeleteEdge. Topological operators of the quad edge algebra.
    ****************************************************************************/
  
  public DelaunayEdge Connect(DelaunayEdge a, DelaunayEdge b) {
    // The new edge runs from a.Dest() to b.Org(); splicing it after a.Lnext() and its Sym at b
    // puts a, e and b on one face, which is how insertSite closes each fan triangle.
    DelaunayEdge e;
    e = MakeDelaunayQuadEdge();
    e.SetOrg(a.Dest());
    e.SetDest(b.Org());
    Splice(e, a.Lnext());
    Splice(e.Sym(), b);
    return e;
  }
  
  /**
   * Detaches both ends from their origin rings, then removes four list entries: e and its three
   * successive Rot() values, each read before the current one is removed.
   */
  public void DeleteEdge(DelaunayEdge e) {
    Splice(e, e.Oprev());
    Splice(e.Sym(), e.Sym().Oprev());
    
    for(int i=0;i<3;i++) {
      DelaunayEdge edge = e.Rot();
      removeElement(e);
      e = edge;
    }
    
    removeElement(e);
  }
  
  /*****************************************************************************
    *Swap. Flips an edge within the quadrilateral formed by its two triangles.
    ****************************************************************************/
  
  public void Swap(DelaunayEdge e) {
    // a and b precede e around each endpoint; splicing e out of both rings and back in after
    // a.Lnext() and b.Lnext() moves it across the quadrilateral, and its endpoints are then reset
    // to the opposite corners.
    DelaunayEdge a = e.Oprev();
    DelaunayEdge b = e.Sym().Oprev();
    
    Splice(e, a);
    Splice(e.Sym(), b);
    Splice(e, a.Lnext());
    Splice(e.Sym(), b.Lnext());
    
    e.SetOrg(a.Dest());
    e.SetDest(b.Dest());
  }
  
  // debugging handle used by printEdgesOrgs()
  public static DelaunayTriangulation last_dt = null;
  public static float ms_max_point_distance_from_origin;
  
  
  /**
   * The triangulation is built and then dropped; nothing is returned.
   */
  public static void delaunayTriangulate(DList object_list) {
    
    DelaunayTriangulation dt = new DelaunayTriangulation();
    dt.insertObjects(object_list);
  }  
  
  /**
   * The three overloads differ only in how the input becomes a DList before insertObjects.
   */
  public static DelaunayTriangulation delaunayTriangulateReturnTriangulation(ArrayList<? extends IDelaunay> object_list) {
    
    DelaunayTriangulation dt = new DelaunayTriangulation();
    DList object_list_dl = Util.arrayListToDList(object_list);
    dt.insertObjects(object_list_dl);
    
    return dt;
  } 
  
  public static DelaunayTriangulation delaunayTriangulateReturnTriangulation(Collection<? extends IDelaunay> object_collection) {
    
    DelaunayTriangulation dt = new DelaunayTriangulation();
    DList object_list_dl = Util.collectionToDList(object_collection);
    dt.insertObjects(object_list_dl);
    
    return dt;
  } 
  
  /** object_list is a DList of objects which must implements geometry.IDelaunay
    * created and returns a geometry.DelaunayTriangulation
    */
  public static DelaunayTriangulation delaunayTriangulateReturnTriangulation(DList object_list) {
    
    DelaunayTriangulation dt = new DelaunayTriangulation();
    dt.insertObjects(object_list);
    
    
    return dt;
  }  
  
  public void insertObjects(DList object_list) {
    // Every element must implement IDelaunay, or the cast throws ClassCastException. Sites beyond
    // ms_infinity are reported and skipped; sites beyond the smaller limit are reported but still inserted.
    Enumeration iterator = object_list.elements();
    
    while(iterator.hasMoreElements()) {
      IDelaunay object = (IDelaunay)iterator.nextElement(); 
      DelaunayGraphPoint graphpoint = new DelaunayGraphPoint(object);
      
      if (( Fmath.abs(graphpoint.getXf()) > ms_infinity)
        || (Fmath.abs(graphpoint.getYf()) > ms_infinity) ) {
        DebugOutput.println("Problem in DelaunayTriangulation: object " + object.toString() + " has location (" 
          + graphpoint.getXf() + ", " + graphpoint.getYf() + ") that is too far from the origin to triangulate.\n"
          + " It is skipped");
        continue;
      }
      
      // Example: x = 20000 logs a warning and is inserted, while x = 2000000 was already skipped
      // by the test above.
      if ( Fmath.abs(graphpoint.getXf()) > 10000
        ||(Fmath.abs(graphpoint.getYf()) > 10000)) {
        DebugOutput.println("Possible problem in DelaunayTriangulation: object " + object.toString() + " has location (" 
          + graphpoint.getXf() + ", " + graphpoint.getYf() + ") far");
      }         
      this.insertSite(graphpoint);
    }    
  }
  
  /**
   * Locks last_dt while printing; when it is null only a message is printed.
   */
  public static void printEdgesOrgs() {
    if(last_dt != null) {
      synchronized(last_dt) {
        last_dt.printEdgesOrgsD();
      }
      
    }
    else DebugOutput.println("DelaunayTriangulation.last_dt - check if assignments to it are commented out");
  }
  
  public void  printEdgesOrgsD() {
    // Steps by four, the number of entries DeleteEdge removes per quad edge, printing one entry of
    // each group.
    for(int i=0;i <size();i+=4) {
      DelaunayEdge e = elementAt(i);
      DebugOutput.println(e.toString() + "  norg: " + (e.getOrgPt() != null ? e.getOrgPt().toString() : " null ") 
                     + " dest: " + (e.Dest() != null ? e.Dest().toString() : " null "));
    }   
  }
  
  
  /**
   * For each object prints the edge held by its graph point, or (null) when that point is not a
   * DelaunayGraphPoint, which includes a null point.
   */
  public static void printObjectsEdges(DList object_list) {
    Enumeration iterator = object_list.elements();
    
    while(iterator.hasMoreElements()) {
      IDelaunay object = (IDelaunay)iterator.nextElement();
      String print_string;
      IDelaunayGraphPoint idgp = object.getIDelaunayGraphPoint();
      if (idgp instanceof DelaunayGraphPoint) {
        DelaunayGraphPoint dgp = (DelaunayGraphPoint)idgp;
        print_string = dgp.getDelaunayEdge().toString();
      }
      else  print_string = "(null)";
      DebugOutput.println(object.toString() + "  edge: " + print_string);
    }
  }
  
  /*****************************************************************************
    *insertSite. Main geometry of Delaunay DG
    ****************************************************************************
    */
  
  public void insertSite(DelaunayGraphPoint X) {
    // A null result, or an edge with an endpoint at X's coordinates, means X lies on top of an
    // existing point, and X is not inserted.
    DelaunayEdge e = Locate(X);
    // Locate returns null only after exhausting its step limit with X on an existing point.
    if (e == null) return;
    if ((X.getXf() == e.Org().getXf() && X.getYf() == e.Org().getYf())
      || (X.getXf() == e.Dest().getXf() && X.getYf() == e.Dest().getYf())) return;
    
    // With X on e, deleting e merges its two triangles, so the fan below is built around a
    // quadrilateral starting from e.Oprev().
    if (X.isOn(e)) {
      DelaunayEdge t = e.Oprev();
      DeleteEdge(e);
      e = t;
    }
    // Creates interior edge and splices it in. Creates a null face
    
    
    DelaunayEdge base = MakeDelaunayQuadEdge();
    // StartPnt marks where the fan began; both loops below stop when the walk comes back to it.
    DelaunayGraphPoint StartPnt = e.Org();
    base.SetOrg(StartPnt);
    base.Sym().SetOrg(X);
    base.SetDest(X);
    Splice(base, e);
    
    // Connects all boundary edges to form interior edges and faces
    do {
      // Each Connect adds a spoke from the next boundary corner to X; around a triangle the first
      // spoke is made above and this loop adds two more, around a quadrilateral three.
      base = Connect(e, base.Sym());
      e = base.Oprev();
    }while(e.Dest() != StartPnt);
    
    // Swaps new edges to yield Delaunay DG
    
    for(;;) {
     
      
      DelaunayEdge t = e.Oprev();//return the edge which is opposite the current e edge       
      // The in-circle test is computed on every pass, even when the right-of test below fails.
      boolean passTest = X.isInCircle(e.Org(), t.Dest(), e.Dest());
      // Flips when X lies inside the circle through e.Org(), t.Dest(), e.Dest() and t.Dest() is
      // right of e, then steps back so the edges exposed by the flip are rechecked.
      if((t.Dest().isRightOf(e)) && passTest) {
       
        Swap(e);
        e = e.Oprev();
      } else if (e.Org() == StartPnt) { //  No more EdgeFlips
        return;
      } else { // Next Edge
        // Moves on to the next boundary edge of the star around X.
        e = e.Onext().Lprev();
      }
    }// end for
    
    
  }
  
  public DelaunayEdge Locate(DelaunayGraphPoint X) {
    DelaunayEdge e = firstElement();
    return Locate(X,e);
    
  }
  
  /*****************************************************************************
    *Locate. Returns the Edge or Face that contains the site. 
    * Gives up after 1000 steps.
    *****************************************************************************/
  public DelaunayEdge Locate(DelaunayGraphPoint X, DelaunayEdge e) {
    // Caps the walk at 1000 steps so a cycle cannot loop forever.
    int count = 0;
    while (true) {
      count++;
      if(count <= 1000) {
     
        // The match uses coordinates, so a separate point at the same location also ends the walk.
        if ((X.getXf() == e.Org().getXf() && X.getYf() == e.Org().getYf())
          || (X.getXf() == e.Dest().getXf() && X.getYf() == e.Dest().getYf()))
          return e;
        else if (X.isRightOf(e)) {
          // X is right of e; turning to e.Sym() puts X on its left.
          e = e.Sym();
        }
        else if (!X.isRightOf(e.next)) {
          // X is left of e but not right of e.next, so the walk advances along e.next.
          e = e.next;
        }
        else if (X.isRightOf(e.Dprev())) {
        
          // X is left of e and right of both e.next and e.Dprev(), so e is returned as bounding
          // X's face.
          return e;
        }
        else {
          // Otherwise the walk turns onto e.Dprev().
          e = e.Dprev();
        }
      }
      else {
        // Past the limit, X on an endpoint returns null, which insertSite treats as a duplicate;
        // otherwise the current edge is logged and returned, and insertSite carries on with it.
        if((X.getXf() == e.Org().getXf() && X.getYf() == e.Org().getYf())
          || (X.getXf() == e.Dest().getXf() && X.getYf() == e.Dest().getYf())){
          DebugOutput.println(" DelaunayTriangulation.Locate x,y = " + X.getXf() 
                                 + "," + X.getYf() 
                                 + " found point " + X.toString() 
                                 + " refobject: " + X.getIDelaunayRefObject() 
                                 + " to overlie an existing point"); 
         return null;
        }
        else {
          e.Dest();
          
          DebugOutput.println("DelaunayTriangulation might have gone around in circles, to avoid an infinte loop we'll break out now with "
                                 + " e: " + e.toString()
                                 +" e.Org: " + e.Org().toString()
                                 +" e.Dest: "+ e.Dest().toString());
          return e;
        }
      }
    }
    
    
  }
  
  
  /*****************************************************************************
    *getVoronoiDiagram. Sets the dual edges to the Voronoi edges of the
    *triangulation, skipping the edges of the base triangle.
    *****************************************************************************/
  public void GetVoronoiDiagram() {
    // Starting at 12 skips three groups of four entries, 3 × 4 = 12, the base triangle's edges,
    // then visits one entry per group.
    for(int i = 12; i < size(); i+=4) {
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        
        // pl comes from e with e.Onext(), pr from e with e.Oprev(), the two triangles sharing e;
        // the dual edge then runs from pr to pl.
        DelaunayGraphPoint pl = getVoronoiVertex(e,e.Onext());
        DelaunayGraphPoint pr = getVoronoiVertex(e, e.Oprev());
        e.dual.SetOrg(pr);
        e.dual.SetDest(pl);
      }
    }
  }
  
  /*****************************************************************************
    *getVoronoiVertex of the triangle adjacent to e1 and e2. 
    *****************************************************************************/
  DelaunayGraphPoint getVoronoiVertex(DelaunayEdge e1, DelaunayEdge e2) {
    // Circumcentre of e1.Org(), e1.Dest(), e2.Dest(): c1 and c2 are the right-hand sides of two
    // perpendicular bisectors, solved by Cramer's rule over det. Example: org (0,0), dest (2,0),
    // third (0,2) gives det 4, c1 = c2 = -2 and centre (1,1). Collinear points make det 0, and the
    // double division then yields infinity or NaN rather than throwing.
    double x2,x1,x3,y2,y1,y3,det,c1,c2;
    float pntx,pnty;
    
    x2 = e1.Org().getXf();
    y2 = e1.Org().getYf();
    x1 = e1.Dest().getXf();
    y1 = e1.Dest().getYf();
    x3 = e2.Dest().getXf();
    y3 = e2.Dest().getYf();
    
    det =(y2 - y3) * (x2 - x1) - (y2 - y1) * (x2 - x3);
    c1 = (x1 + x2) * (x2 - x1) / 2 + (y2 - y1) * (y1 + y2) / 2;
    c2 = (x2 + x3) * (x2 - x3) / 2 + (y2 - y3) * (y2 + y3) / 2;
    pntx = (float) ((c1 * (y2 - y3) - c2 * (y2 - y1)) / det);
    pnty = (float) ((c2 * (x2 - x1) - c1 * (x2 - x3)) / det);
    
    DelaunayGraphPoint pnt = new DelaunayGraphPoint(pntx, pnty);
    pnt.isInfinite = false;
    return pnt;
    
  }
  
  /**
   * Inclusive length bounds for draw: segments shorter than the minimum or longer than the maximum
   * are not viewed.
   */
  public double m_draw_dt_length_min_distance_threshold = 0;
  public void setDrawDTLengthMinDistanceThreshold(double val) {
    m_draw_dt_length_min_distance_threshold = val;
  }
  public double m_draw_dt_length_max_distance_threshold = 100000000;
  public void setDrawDTLengthMaxDistanceThreshold(double val) {
    m_draw_dt_length_max_distance_threshold = val;
  }
  
  /** this renders the delaunay triangulation
    *
    **/
  public void draw(long mode) {
    // Views every fourth entry whose isInfinite() is true, provided its segment length lies within
    // the two thresholds.
    for(int i=0;i<size();i+=4) {
     
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        if(e.Lnext().isInfinite() && e.Rnext().isInfinite()) {
          
          LineSegment line_segment = new LineSegment(e.Org(), e.Dest());
          float ls_length = line_segment.getLength();
          if(ls_length >=  m_draw_dt_length_min_distance_threshold
            && ls_length <=  m_draw_dt_length_max_distance_threshold) {
            line_segment.view(0L, mode);
          }
        }
        else {
          LineSegment line_segment = new LineSegment(e.Org(), e.Dest());
          float ls_length = line_segment.getLength();
          if(ls_length >=  m_draw_dt_length_min_distance_threshold
            && ls_length <=  m_draw_dt_length_max_distance_threshold) {
            line_segment.view(0L, mode);
          }
        }
      }
    }
    
  }
  
  /**
    * this sets the graph edge weight to be the distance between vertices that it joins
    *
    **/
  public void setEdgeWeightsAsVertexDistances() {

    // Stores the twoPointDistance of the endpoints on every fourth entry whose isInfinite() is
    // true.
    for(int i=0;i<size();i+=4) {
     
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
          
          DelaunayGraphPoint org = e.Org();
          DelaunayGraphPoint dest = e.Dest();
        double dist = Geometry.twoPointDistance(org, dest);
          e.setEdgeWeight(dist);
          e.Sym().setEdgeWeight(dist); // both directions get the same weight
      }
    }
    
  }
  
  /**
    * lines() returns the lines that make up the dt as a DList of LineSegment objects
    **/
  public DList lines() {
    // Builds a fresh DList on each call, with one LineSegment per selected entry.
    DList dl_return  = new DList();
    for(int i=0;i<size();i+=4) {
     
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        LineSegment line_segment;
        if(e.Lnext().isInfinite() && e.Rnext().isInfinite()) {
          
          line_segment = new LineSegment(e.Org(), e.Dest());
        }
        else {
          line_segment = new LineSegment(e.Org(), e.Dest());
        }
        
          dl_return.add(line_segment);
      }
    }
    return dl_return;
  }
  
  public void drawVoronoi(long mode) {
    // Refreshes the dual edges first, then views the entry at offset 1 of each group of four.
    GetVoronoiDiagram();
    for(int i=1;i<size();i+=4) {
     
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        
          LineSegment line_segment = new LineSegment(e.Org(), e.Dest());
          line_segment.view(0L, mode);
      
      }
    }
    
  }
  
  @Override
  public Set<DelaunayEdge> getAllEdges(Object sourceVertex, Object targetVertex) {
    // This method, and each Graph method below other than edgeSet, edgesOf, vertexSet,
    // getEdgeSource, getEdgeTarget and getEdgeWeight, returns null or false without reading the
    // triangulation.
    return null;
  }
  
  @Override
  public DelaunayEdge getEdge(Object sourceVertex, Object targetVertex) {
    return null;
  }
  
  @Override
  public EdgeFactory<DelaunayGraphPoint, DelaunayEdge> getEdgeFactory() {
    return null;
  }
  
  @Override
  public DelaunayEdge addEdge(Object sourceVertex, Object targetVertex) {
    return null;
  }
  
  @Override
  public boolean addEdge(Object sourceVertex, Object targetVertex, Object e) {
    return false;
  }
  
  @Override
  public boolean addVertex(Object v) {
    return false;
  }
  
  @Override
  public boolean containsEdge(Object sourceVertex, Object targetVertex) {
    
    return false;
  }
  
  @Override
  public boolean containsEdge(Object e) {
    return false;
  }
  
  @Override
  public boolean containsVertex(Object v) {
    return false;
  }
  
  @Override
  public Set<DelaunayEdge> edgeSet() {
    // each selected edge together with its Sym
    HashSet<DelaunayEdge> edge_set = new HashSet<DelaunayEdge>();
    // The HashSet keeps an edge reached twice only once.
    for(int i=0;i<size();i+=4) {
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        edge_set.add(e);
        edge_set.add(e.Sym());
      }
    }
    return edge_set;
  }
  
  @Override
  public Set<DelaunayEdge> edgesOf(Object vertex) {
    // the vertex keeps its own set of edges
    
    DelaunayGraphPoint dgp = (DelaunayGraphPoint)vertex;
    // A vertex that is not a DelaunayGraphPoint throws ClassCastException.
    return dgp.getAllEdges();
  }
  
  @Override
  public boolean removeAllEdges(Collection edges) {
    return false;
  }
  
  @Override
  public Set<DelaunayEdge> removeAllEdges(Object sourceVertex, Object targetVertex) {
    return null;
  }
  
  @Override
  public boolean removeAllVertices(Collection vertices) {
    return false;
  }
  
  @Override
  public DelaunayEdge removeEdge(Object sourceVertex, Object targetVertex) {
    return null;
    
  }
  
  @Override
  public boolean removeEdge(Object e) {
    return false;
  }
  
  @Override
  public boolean removeVertex(Object v) {
    
    return false;
    
  }
  
  @Override
  public Set<DelaunayGraphPoint> vertexSet() {
    
    HashSet<DelaunayGraphPoint> vertex_set = new HashSet<DelaunayGraphPoint>();
    // Collects both endpoints of each selected entry; points that compare equal collapse into one,
    // so a shared vertex is not repeated.
    for(int i=0;i<size();i+=4) {
      DelaunayEdge e = elementAt(i);
      if(e.isInfinite()) {
        vertex_set.add(e.getOrgPt());
        vertex_set.add(e.getDestPt());
      }
    }
    return vertex_set;
  }
  
  @Override
  public DelaunayGraphPoint getEdgeSource(Object e) {
    // An argument that is not a DelaunayEdge throws ClassCastException; the same holds for
    // getEdgeTarget and getEdgeWeight.
    DelaunayEdge edge = (DelaunayEdge)e;
    return edge.getOrgPt();
  }
  
  
  @Override
  public DelaunayGraphPoint getEdgeTarget(Object e) {
    DelaunayEdge edge = (DelaunayEdge)e;
    return edge.getDestPt();
  }
  
  @Override
  public double getEdgeWeight(Object e) {
    DelaunayEdge edge = (DelaunayEdge)e;
    return edge.getEdgeWeight();
  }
  
  /**
   * Returns a new set holding each input edge and its Sym(), so an input that already holds both
   * halves yields an equal set.
   */
  public HashSet<DelaunayEdge> getEdgesWithSyms(Set<DelaunayEdge> edge_set) {
    HashSet<DelaunayEdge> res = new HashSet<DelaunayEdge>();
    Iterator<DelaunayEdge> de_iterator = edge_set.iterator();
    while(de_iterator.hasNext()) {
      DelaunayEdge dedge = de_iterator.next();
      res.add(dedge);
      res.add(dedge.Sym());
    }
    return res;
  }
  
  
}
