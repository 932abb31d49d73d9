/*
 * Builds and scores candidate word clusters of bitmap objects for a lattice of clusters. The
 * constructors combine two clusters, a cluster and one bitmap object, two bitmap objects, or a
 * whole list. Each one ORs membership flags, indexed by gindex over the shared cp_indexed_array,
 * then rebuilds the support list and bounding box from them. Every constructor ends by scoring
 * (score5): the members are surrounded by an offset, subdivided copy of their convex hull, and all
 * perimeter and hull points are Delaunay-triangulated. The links become a distance matrix, its
 * connected components and a hull-distance histogram. The static op carries the outer polygon from
 * score5Points into the link scoring, and lower scores are better.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/*

Represents the cluster of bitmap objects that participate in
a cluster BLOB object. Also has methods to combine subclusters into
bigger clusters.

*/

public class BitmapObjectWordCluster extends PPDRoot implements ILatticeCluster {
  /**
   * Set last in each constructor by figureBitmapObjectWordClusterScore (score5); lower is better,
   * and subsumedBy compares it.
   */
  double m_score;
  /**
   * Only changed through setGindex; it stays 0 until a caller sets it.
   */
  int m_gindex;
  int m_support_size;
  /**
   * One flag per entry of m_cp_indexed_array, true where the element with that gindex belongs to
   * the cluster; it is null when built from a DList.
   */
  boolean[] m_support_array;
  SupportL m_support_l;
  /**
   * Union of the member bounding boxes; getX and getY take its centre.
   */
  BoundingBox m_bbox;
  /**
   * The lattice elements indexed by gindex: it supplies the members for m_support_l and is passed
   * to restoreGindices after every score.
   */
  ILatticeCluster[] m_cp_indexed_array;
  Arc m_arc;

  /**
   * Dispatches on the runtime type of arg to the matching constructor; any other type is reported
   * through DebugOutput and gives null, so callers must handle a null result.
   */
  public static BitmapObjectWordCluster 
    makeBitmapObjectWordCluster(BitmapObjectWordCluster bowc, ILatticeCluster arg, ILatticeCluster[] cp_indexed_array){
    if (arg instanceof BitmapObjectWordCluster) {
      return new BitmapObjectWordCluster(bowc,(BitmapObjectWordCluster) arg, cp_indexed_array);
    }else if (arg instanceof BitmapObject) {
      return new BitmapObjectWordCluster(bowc,(BitmapObject) arg, cp_indexed_array);
    }else  {
      DebugOutput.println("makeBitmapObjectWordCluster doesn't recognize type of arg " + arg.toString());
      return null;
    }
  }

  /**
   * Merges two clusters: flags are ORed, so a shared member is counted once in the support list.
   * For example, {3,5} plus {5,7} gives flags 3, 5 and 7, and getSupportSize returns 3. Both
   * clusters need non-null support arrays no longer than cp_indexed_array, because
   * mergeInSupportArray writes their indices into the new array.
   */
  public BitmapObjectWordCluster(BitmapObjectWordCluster bowc1, 
                                 BitmapObjectWordCluster bowc2, 
                                 ILatticeCluster [] cp_indexed_array) {
    m_support_size = bowc1.getSupportSize() + bowc2.getSupportSize();
    m_support_array = new boolean[cp_indexed_array.length];
    m_cp_indexed_array = cp_indexed_array;
    bowc1.mergeInSupportArray(m_support_array);
    bowc2.mergeInSupportArray(m_support_array);
    m_support_l = new SupportL(true); 
    // Rebuilds the support list in gindex order, taking the members from cp_indexed_array rather
    // than from the two input clusters.
    for (int i = 0; i < cp_indexed_array.length; i++) {
      if (m_support_array[i]) {
        m_support_l.add(cp_indexed_array[i]);
      }
    }
    m_bbox = new BoundingBox();
    Geometry.union(m_bbox, bowc1.getBoundingBox(), bowc2.getBoundingBox());
    // Scoring must come last, since it reads m_support_l and restores gindices through
    // m_cp_indexed_array, both assigned above.
    m_score = figureBitmapObjectWordClusterScore();
  }

  public BitmapObjectWordCluster(BitmapObjectWordCluster bowc1, 
                                 BitmapObject bo, 
                                 ILatticeCluster[] cp_indexed_array) {
    m_support_size = bowc1.getSupportSize() + 1;
    m_support_array = new boolean[cp_indexed_array.length];
    m_cp_indexed_array = cp_indexed_array;
    bowc1.mergeInSupportArray(m_support_array);
    // bo.getGindex() must lie within cp_indexed_array, or this store throws
    // ArrayIndexOutOfBoundsException.
    m_support_array[bo.getGindex()] = true;

    m_support_l = new SupportL(true); 
    for (int i = 0; i < cp_indexed_array.length; i++) {
      if (m_support_array[i]) {
        m_support_l.add(cp_indexed_array[i]);
      }
    }
    m_bbox = new BoundingBox();
    Geometry.union(m_bbox, bowc1.getBoundingBox(), bo.getBoundingBox());
    m_score = figureBitmapObjectWordClusterScore();
  }

  public BitmapObjectWordCluster(BitmapObject bo1, 
                                 BitmapObject bo2, 
                                 ILatticeCluster[] cp_indexed_array) {
    // If bo1 and bo2 carry the same gindex, only one flag is set and the support list holds a
    // single object.
    m_support_size = 2;
    m_support_array = new boolean[cp_indexed_array.length];
    m_cp_indexed_array = cp_indexed_array;
    m_support_array[bo1.getGindex()] = true;
    m_support_array[bo2.getGindex()] = true;
    m_support_l = new SupportL(true); 
    for (int i = 0; i < cp_indexed_array.length; i++) {
      if (m_support_array[i]) {
        m_support_l.add(cp_indexed_array[i]);
      }
    }
    m_bbox = new BoundingBox();
    Geometry.union(m_bbox, bo1.getBoundingBox(), bo2.getBoundingBox());
    m_score = figureBitmapObjectWordClusterScore();
  }

  /**
   * ORs this cluster's flags into the caller's array and never clears an entry; the loop runs over
   * this array's length, so the target must be at least as long.
   */
  public void mergeInSupportArray(boolean [] support_array) {
    for (int i = 0; i < m_support_array.length; i++) {
      if (m_support_array[i]) support_array[i] = true;
    }
  }

  public BoundingBox getBoundingBox(){
    return m_bbox;
  }

  /**
   * Builds a cluster straight from a list of bitmap objects with no support array. The indexed
   * array comes from ClusterablePoint.gindexClusterablePoints and is used to restore gindices
   * after scoring.
   */
  public BitmapObjectWordCluster (DList bo_list){
    m_support_size = bo_list.size();
    m_support_l = new SupportL(bo_list, true); 
    m_support_array = null;
    m_cp_indexed_array = ClusterablePoint.gindexClusterablePoints(bo_list);
    // The box starts as a copy of the first object's box, so the union loop has a valid seed; the
    // first object is merged again, which leaves the box unchanged.
    m_bbox = new BoundingBox(((BitmapObject)bo_list.front()).getBoundingBox());
    Enumeration iterator = bo_list.elements();
    while (iterator.hasMoreElements()) {
      BitmapObject bo = (BitmapObject)iterator.nextElement();
      Geometry.union(m_bbox, m_bbox, bo.getBoundingBox());
    }
    m_score = figureBitmapObjectWordClusterScore();
  }

    public void describe() {
      DebugOutput.println(toString() + " npts: " + getSupportSize() + " score: " + m_score);
      Enumeration iterator = elements();
      while (iterator.hasMoreElements()) {
        DebugOutput.print(" " + iterator.nextElement().toString());
      }
      DebugOutput.print("\n");
    }

  public float getX(){
    // Centre of the bounding box: upper-left x 10 and lower-right x 30 give 20.
    return (m_bbox.getBoundingBoxUpperLeftX() + m_bbox.getBoundingBoxLowerRightX())/2.0f;
  }

  public float getY(){
    return (m_bbox.getBoundingBoxUpperLeftY() + m_bbox.getBoundingBoxLowerRightY())/2.0f;
  }

  public double getScore(){
    return m_score;
  }

  public int getSupportSize(){
    // Counts the support list, not the m_support_size field.
    return m_support_l.size();
  }

  public DList getSupportAtoms(){
    return m_support_l.getSupportObjects();
  }

  public SupportL getSupportAtomsSupportL(){
    return m_support_l;
  }

  public Enumeration elements(){
    return m_support_l.elements();
  }

  public int getGindex() {
    return m_gindex;
  }

  public void setGindex(int gindex) {
    m_gindex = gindex;
  }

  public boolean [] getSupportArray(){
    return m_support_array;
  }

  public float figureBitmapObjectWordClusterScore(){
    // The constructors score with score5 and no drawing; the other scorer variants are reached
    // only by direct calls.
    return figureBitmapObjectWordClusterScore5(false);
  }

  //;;;ratio of the convex hull area of the bounding box corners
  //;;;to the summed bounding box areas; lower numbers=better
  public float figureBitmapObjectWordClusterScore1(boolean tell){
    // Collects all four corners of every member box and sums the box areas. Two adjacent 10x10
    // boxes give a 20x10 hull, so the score is 200/200 = 1.0; with a 10-unit gap the hull becomes
    // 30x10 and the score 1.5. Zero total area makes the float division give infinity or NaN.
    DList bbox_point_list = new DList();
    float area_sum = 0;
    float [] area_and_perimeter_array = new float[2];
    Enumeration bo_iterator = m_support_l.elements();
    while (bo_iterator.hasMoreElements()) {
      BitmapObject bo = (BitmapObject)bo_iterator.nextElement();
      Point point = new Point(bo.getBoundingBoxUpperLeftX(), bo.getBoundingBoxUpperLeftY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxLowerRightX(), bo.getBoundingBoxUpperLeftY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxUpperLeftX(), bo.getBoundingBoxLowerRightY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxLowerRightX(), bo.getBoundingBoxLowerRightY());
      bbox_point_list.add(point);
      float this_area = 
        (bo.getBoundingBoxLowerRightX() - bo.getBoundingBoxUpperLeftX()) *
        (bo.getBoundingBoxLowerRightY() - bo.getBoundingBoxUpperLeftY());
      area_sum += this_area;
    }
    Polygon convex_hull = Geometry.figureConvexHullOfPoints(bbox_point_list);
    convex_hull.closedPathAreaAndPerimeter(area_and_perimeter_array);
    float convex_hull_area = Fmath.abs(area_and_perimeter_array[0]);
    float score = convex_hull_area / area_sum;
    if (tell) {
      convex_hull.view();
      DebugOutput.println("area_sum: " + area_sum 
                          + " convex_hull_area: " + convex_hull_area
                          + " score: " + score);
    }
    return score;
  }

  //;;;ratio of the convex hull area of the perimeter points
  //;;;to the summed perimeter areas; lower numbers=better
  public float figureBitmapObjectWordClusterScore3(boolean tell){
    DList total_point_list = new DList();
    float area_sum = 0;
    // Reused for both the member perimeters and the hull; index 0 is the signed area, so Fmath.abs
    // makes the result independent of winding direction.
    float [] area_and_perimeter_array = new float[2];
    Enumeration bo_iterator = m_support_l.elements();
    while (bo_iterator.hasMoreElements()) {
      BitmapObject bo = (BitmapObject)bo_iterator.nextElement();
      bo.getPerimeterApproximation().closedPathAreaAndPerimeter(area_and_perimeter_array);
      float this_area = Fmath.abs(area_and_perimeter_array[0]);
      DList this_point_list = bo.getPerimeterApproximation().getPoints();
      // All perimeter points go into one list so a single convex hull covers every member.
      Util.nappend(total_point_list, this_point_list);
      area_sum += this_area;
    }
    Polygon convex_hull = Geometry.figureConvexHullOfPoints(total_point_list);
    convex_hull.closedPathAreaAndPerimeter(area_and_perimeter_array);
    float convex_hull_area = Fmath.abs(area_and_perimeter_array[0]);
    float score = convex_hull_area / area_sum;
    if (tell) {
      convex_hull.view();
      DebugOutput.println("area_sum: " + area_sum 
                          + " convex_hull_area: " + convex_hull_area
                          + " score: " + score);
    }
    return score;
  }

  //;;;find the smallest distance from each bitmap object
  //;;;to another bitmap object in the cluster;  then return the worst 
  //;;;of these distances.
  //;;;lower numbers=better
  public float figureBitmapObjectWordClusterScore2(boolean tell){
    // For objects A, B, C with AB=5, BC=12, AC=20, the nearest distances are 5, 5 and 12, so the
    // score is 12. A single object has no partner, so its best distance stays at 1e8 and that
    // becomes the score.
    Enumeration bo_iterator = m_support_l.elements();
    float bo1_best_dist = 1.0000001e6f;
    float worst_dist = 0.0f;
    while (bo_iterator.hasMoreElements()) {
      BitmapObject bo1 = (BitmapObject)bo_iterator.nextElement();
      Enumeration bo_iterator2 = m_support_l.elements();
      // Resets the nearest distance for each new bo1, because the inner enumeration is non-empty
      // whenever the outer one has an element.
      if (bo_iterator2.hasMoreElements()) bo1_best_dist = 1e8f;
      while (bo_iterator2.hasMoreElements()) {
        BitmapObject bo2 = (BitmapObject)bo_iterator2.nextElement();
        if (bo1 == bo2) continue;
        float this_dist = BitmapObject.twoBOsDistanceCached(bo1, bo2);
        bo1_best_dist = Fmath.min(this_dist, bo1_best_dist);
      }
      worst_dist = Fmath.max(worst_dist, bo1_best_dist);
    }
    return worst_dist;
  }

  /**
   * Outer polygon stored by the latest score5Points call; the score5 methods pass it into
   * findScoreFromDelaunayLinks right after computing points, so each later score5Points call
   * overwrites it.
   */
  public static Polygon op = null;

  // algorithm:
  //;;; (1) collect all the perimeter points of all the bitmap objects 
  //;;; (2) find the convex hull of the bitmap objects
  //;;; (3) trace that hull
  //;;;     i) moving it outward by the separation distance
  //;;;     ii) subdividing long segments
  //;;; (4) compute the Delaunay triangulation of all those points
  //;;; (5) score from the links between bitmap objects and the
  //;;;     links to the outer hull
  //;;; lower numbers=better

  public static float score5_separation_distance = 4.0f;
  /**
   * Public tunables read on every score5 call; changing them alters all later scores, including
   * those computed inside constructors.
   */
  public static float score5_interpoint_spacing = 10.0f;
  /**
   * Sentinel for no link in the distance matrix; it is tested with exact equality, so entries must
   * be assigned only this value or real distances.
   */
  public static final float nixoid_distance_value = 1.010101e6f;

  public float score5(boolean tell){
    return figureBitmapObjectWordClusterScore5(tell);
  }

  public float figureBitmapObjectWordClusterScore5(boolean tell){
    // Gets the points, triangulates them, then scores the links; op must come from the
    // score5Points call just before, so these steps keep this order.
    DList bo_list = m_support_l.getSupportObjects();
    DList point_list = 
      score5Points(bo_list, score5_separation_distance, score5_interpoint_spacing);
    DelaunayTriangulation dtriangulation = 
      DelaunayTriangulation.delaunayTriangulateReturnTriangulation(point_list);
    if (tell) dtriangulation.draw(s.pink);
    float score = 
      findScoreFromDelaunayLinks(bo_list, op, dtriangulation, score5_separation_distance, tell);
    //;;;undo the gindices on the WOs 
    ClusterablePoint.restoreGindices(m_cp_indexed_array);
    return score;
  }

  /**
   * Static form for any list of bitmap objects; unlike the instance method, it never draws and
   * never restores gindices.
   */
  public static float score5Score(DList bo_list, float sep_dist, float int_spac){
    DList point_list = 
      score5Points(bo_list, sep_dist, int_spac);
    DelaunayTriangulation dtriangulation = 
      DelaunayTriangulation.delaunayTriangulateReturnTriangulation(point_list);
    return 
      findScoreFromDelaunayLinks(bo_list, op, dtriangulation, sep_dist, false);
  }

  public static DList score5Points(DList bo_list, float sep_dist, float int_spac){
    float separation_distance = sep_dist;
    float min_interpoint_spacing = int_spac;
    // Member perimeter points come first and the outer polygon's points are appended. The outer
    // points are created with the new polygon as owner, which is how link scoring tells hull
    // points from object points.
    DList bos_point_list = BitmapObject.gatherBOsPerimeterPoints(bo_list);
    Polygon convex_hull = BitmapObject.convexHullOfBOs(bo_list);
    Polygon outer_polygon = traceConvexPolygonIncreaseDiameter(convex_hull, separation_distance, min_interpoint_spacing);
    op = outer_polygon;
    DList outer_perimeter_point_list = BitmapObject.getPathPoints(outer_polygon, outer_polygon);
    DList point_list = Util.nappend(bos_point_list, outer_perimeter_point_list);
    return point_list;
  }

  /**
   * Walks consecutive hull vertices and emits each edge shifted sideways by separation_distance
   * and subdivided. The closing edge back to the first vertex is traced without its end point. The
   * hull must have at least one vertex, because the first nextElement call runs unchecked.
   */
  public static Polygon traceConvexPolygonIncreaseDiameter(Polygon convex_hull, float separation_distance, float min_interpoint_spacing){
    Enumeration iterator = convex_hull.elements();
    Point last_point = null, this_point = null;
    DList new_point_list = new DList();
    Polygon new_polygon = new Polygon();
    this_point = (Point)iterator.nextElement();
    while (iterator.hasMoreElements()) {
      last_point = this_point;
      this_point = (Point)iterator.nextElement();
      //;;;adds the offset, subdivided points of this edge
      //;;;to new_point_list
      traceCPID_aux(last_point, this_point, new_point_list, 
                     separation_distance, min_interpoint_spacing,
                     new_polygon, true);
    }
    last_point = this_point;
    //;;;close the polygon
    this_point = (Point)convex_hull.front();
    traceCPID_aux(last_point, this_point, new_point_list, 
                   separation_distance, min_interpoint_spacing,
                   new_polygon, false);
    // Points are set once, after all edges are traced; each point was already created with
    // new_polygon as its owner.
    new_polygon.setPoints(new_point_list);
    return new_polygon;
  }

  private static void 
    traceCPID_aux(Point last_point, 
                  Point this_point, 
                  DList new_point_list,
                  float separation_distance, 
                  float min_interpoint_spacing,
                  Polygon new_polygon,
                  boolean include_last_point_p){

    Point last_new_point;
    // The last emitted point decides whether this edge's shifted start is new; with an empty list
    // the start of the first edge is never emitted.
    if (new_point_list.size() == 0) {
      last_new_point = null;
    }else{
      last_new_point = (Point)new_point_list.back();
    }
    // The y difference is negated before atan2. An edge from (0,0) to (10,0) gets dir 0 and offset
    // (0,4) with separation 4, while an edge from (0,0) to (0,10) gets dir -pi/2 and offset
    // (-4,0).
    float dir = 
      Fmath.atan2(last_point.getYf() - this_point.getYf(),
                  this_point.getXf() - last_point.getXf());
    float dx = separation_distance * Fmath.sin(dir);
    float dy = separation_distance * Fmath.cos(dir);
    float x0 = last_point.getXf() + dx;
    float y0 = last_point.getYf() + dy;
    float x1 = this_point.getXf() + dx;
    float y1 = this_point.getYf() + dy;
    float dxm=x1-x0, dym=y1-y0;
    float dist = Geometry.twoPointDistance(x0, y0, x1, y1);
    // Short edges are not subdivided: only the shifted start (when it differs exactly from the
    // previous point) and, if requested, the shifted end are added.
    if (dist <= min_interpoint_spacing){
      if (last_new_point != null &&
          (x0!=last_new_point.getXf() ||
           y0!=last_new_point.getYf())){
        Point new_point = new Point(x0, y0, new_polygon);
        new_point_list.add(new_point);
      }
      if (include_last_point_p){
        Point new_point = new Point(x1, y1, new_polygon);
        new_point_list.add(new_point);
      }
    }else{
      int first_interp;
      if (last_new_point != null &&
          (x0!=last_new_point.getXf() ||
           y0!=last_new_point.getYf())){
        first_interp = 0;
      }else{
        first_interp = 1;
      }
      // With dist 25 and spacing 10 this gives 3 steps of about 8.33, placing points at 0, 8.33
      // and 16.67 along the edge (0 only when the start is new), plus the end at 25 if requested.
      int n_interps = Fmath.ceil(dist/min_interpoint_spacing);
      float dxx = dxm/n_interps;
      float dyy = dym/n_interps;
      for (int interp_n = first_interp; interp_n < n_interps; interp_n++){
        //;;;interpolated points along the edge, excluding its end
        float dxj = x0 + dxx * interp_n;
        float dyj = y0 + dyy * interp_n;
        Point new_point = new Point(dxj, dyj, new_polygon);
        new_point_list.add(new_point);
      }
      if (include_last_point_p){
        //;;;last point of this sub path
        Point new_point = new Point(x1, y1, new_polygon);
        new_point_list.add(new_point);
      }
    }
  }

  /*
  ;;; Uses the Delaunay links between different bitmap objects to build
  ;;; a distance matrix, and histograms the lengths of the links between
  ;;; bitmap objects and the outer hull. If the objects form one connected
  ;;; component, returns the worst link distance plus a histogram cost;
  ;;; otherwise returns the distance between component centroids.
  */
  public static float findScoreFromDelaunayLinks(DList bo_list,
                                                 Polygon outer_polygon,
                                                 DelaunayTriangulation dtriangulation,
                                                 float sep_dist,
                                                 boolean tell){
    // The returned array is used as a lookup from gindex to bitmap object, and dist_matrix is
    // indexed by the same gindices, so they must fall in 0..n_bos-1.
    RufObject [] garray = RufObject.gindexTokens(bo_list);
    int n_bos = bo_list.size();
    float [][] dist_matrix = new float[n_bos][n_bos];
    float worst_dist = 0.0f;
    int org_bo_index, dest_bo_index;
    bo_list.elements();
    BitmapObject wo1 = null, wo2 = null;
    int nedges = dtriangulation.size();
    int n_bins = 50;
    BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(bo_list);
    float max_hdim;
    float histogram_bin_size;
    max_hdim = Fmath.max(bbox.getWidth(), bbox.getHeight());
    histogram_bin_size = max_hdim / n_bins;
    //;;;initialize a histogram of distances to the outer shell of the 
    //;;;convex hull of all the pieces
    int [] hull_dist_histogram = new int[n_bins];
    // The hull pose width scales the histogram bins, and the hull perimeter normalises the
    // histogram cost.
    Pose pose = 
      TokenGeometry.poseParametersOfPolygon(outer_polygon);
    float perimeter = outer_polygon.closedPathPerimeter();
    float pose_width = pose.getWidth();
    int bin_index;
    int hull_fudge_bin = 
      Fmath.min(n_bins-1,Fmath.round(n_bins * 24.4f / pose_width));
    float distance;
    // Every pair starts unlinked; only Delaunay links between two different objects overwrite
    // entries below.
    for (int row_index = 0; row_index < n_bos; row_index++) {
      for (int col_index = 0; col_index < n_bos; col_index++) {
        dist_matrix[row_index][col_index] = nixoid_distance_value;
      }
    }
    int edge_index;
    // Reads every fourth entry, so only one edge record of each group of four is examined, and
    // only those for which isInfinite() is true are measured.
    for (edge_index = 0; edge_index < nedges; edge_index+=4) {
      DelaunayEdge dedge = 
        dtriangulation.elementAt(edge_index);
      if (dedge.isInfinite()) {
        Point org  = (Point)dedge.getOrgPt().getRefObject();
        Point dest = (Point)dedge.getDestPt().getRefObject();
        distance = Geometry.twoPointDistance(org, dest);
        // A link between two different objects keeps the shortest distance seen in both directions
        // of the matrix. Links inside one object or between two hull points are ignored.
        if (org.getOwningObject() != outer_polygon &&
            dest.getOwningObject() != outer_polygon &&
            org.getOwningObject() != dest.getOwningObject()) {
          org_bo_index = ((RufObject)org.getOwningObject()).getGindex();
          dest_bo_index = ((RufObject)dest.getOwningObject()).getGindex();
          distance = Geometry.twoPointDistance(org, dest);
          if (tell) s.viewLineSegment(org, dest, s.cyan);
          dist_matrix[org_bo_index][dest_bo_index] = 
            Fmath.min(dist_matrix[org_bo_index][dest_bo_index], distance);
          dist_matrix[dest_bo_index][org_bo_index] =
            Fmath.min(dist_matrix[dest_bo_index][org_bo_index], distance);
        }else if (org.getOwningObject() == outer_polygon &&
                  dest.getOwningObject() != outer_polygon) {
          distance = Geometry.twoPointDistance(org, dest);
          // With sep 4 and pose width 200, a hull link of 48 gives 50*(48-8)/200 = 10, so it lands
          // in bin 10; anything shorter than 8 falls into bin 0, and bins are capped at 49.
          bin_index = Fmath.min(n_bins-1,Fmath.max(0,Fmath.round(n_bins * (distance - (2 * sep_dist)) / pose_width)));
          hull_dist_histogram[bin_index]++;
        }else if (org.getOwningObject() != outer_polygon &&
                  dest.getOwningObject() == outer_polygon) {
          distance = Geometry.twoPointDistance(org, dest);
          bin_index = Fmath.min(n_bins-1,Fmath.max(0,Fmath.round(n_bins * (distance - (2 * sep_dist)) / pose_width)));
          hull_dist_histogram[bin_index]++;
        }
      }
    }
    //;;;gather the connected components of BOs
    DList cc_list = gatherBO_CCsFromDistanceMatrix(dist_matrix);
    //;;;if we were given a connected cluster, 
    //;;;return the worst distance between any two linked pieces
    if (cc_list.size() == 1) {
      for (int row_index = 0; row_index < n_bos; row_index++) {
        //;;;find worst linked pair that isn't nixoid 
        for (int col_index = 0; col_index < n_bos; col_index++) {
          if (dist_matrix[row_index][col_index] != nixoid_distance_value && 
              dist_matrix[row_index][col_index] > worst_dist) {
            worst_dist = dist_matrix[row_index][col_index];
            // The worst pair is tracked only for the tell output.
            wo1 = (BitmapObject)garray[row_index];
            wo2 = (BitmapObject)garray[col_index];
          }
        }
      }
      if (tell){
        if (wo1 != null) {
          DebugOutput.println("worst bos pair: " +
                              wo1.toString() + " " +
                              wo2.toString());
          wo1.view(32, s.green);
          wo2.view(32, s.green);
        }
        DebugOutput.println("worst_dist: " + worst_dist);
        DebugOutput.println("hull distance histogram");
        ArrayUtils.print1dArray(hull_dist_histogram);
      }
      //;;;add the cost of links far from the outer hull
      float histogram_cost = 
        figureHistogramCost(hull_dist_histogram, pose_width, perimeter, tell);
      return worst_dist + histogram_cost;
    } else {
      //;;;there are 2 or more connected components, measure the 
      //;;;worst of these distances
      if (tell) DebugOutput.println(cc_list.size() + "  connected components " +
                                    cc_list.toString());
      // With several components, the histogram is discarded and the score depends only on the gaps
      // between component centroids.
      float cc_dist = figureCCDist(cc_list, garray);
      return cc_dist;
    }
  }

  /**
   * Depth-first search over the matrix: a non-sentinel entry in either direction counts as a link,
   * and marking indices used on push puts each index in exactly one component. Links 0-2 with
   * index 1 isolated give [[0,2],[1]].
   */
  public static DList gatherBO_CCsFromDistanceMatrix(float [][] dist_matrix){
    DList cc_list = new DList();
    int n_bos = dist_matrix.length;
    boolean [] used_p = new boolean[n_bos];
    Stack stack = new Stack();
    for (int bigi = 0; bigi < n_bos; bigi++){
      if(used_p[bigi]) continue;
      DList current_cc = new DList();
      stack.push(new Integer(bigi));
      while (!stack.isEmpty()){
        int stack_i = (Integer)stack.pop();
        current_cc.add(new Integer(stack_i));
        used_p[stack_i] = true;
        //;;;collect not-yet-collected neighbors 
        for (int k = 0; k < n_bos; k++){
          if (used_p[k]) continue;
          if (dist_matrix[stack_i][k] != nixoid_distance_value){
            stack.push(new Integer(k));
            used_p[k] = true;
          }else if (dist_matrix[k][stack_i] != nixoid_distance_value){
            stack.push(new Integer(k));
            used_p[k] = true;
          }
        }
      }
      cc_list.add(current_cc);
    }
    return cc_list;
  }

  /**
   * Averages getXLoc and getYLoc over each component, then takes, for each centroid, the nearest
   * centroid listed after it. Centroids at x 0, 30 and 100 give 30 and 70; the last has no
   * successor, so the result is 70.
   */
  public static float figureCCDist(DList cc_list, RufObject [] garray) {
    //;;;there are 2 or more connected components, measure the 
    //;;;worst of these distances
    DList centroid_list = new DList();
    Enumeration iterator1 = cc_list.elements();
    float bad_distance = 1e6f;
    float worst_dist_overall = 0.000f;
    while (iterator1.hasMoreElements()) {
      DList index_list = (DList)iterator1.nextElement();
      Enumeration iterator2 = index_list.elements();
      //;;;compute centroid of this component
      float x_sum = 0.0f;
      float y_sum = 0.0f;
      float cc_object_count = 0.0f;
      while (iterator2.hasMoreElements()) {
        int index = ((Integer)iterator2.nextElement()).intValue();
        BitmapObject bo = (BitmapObject)garray[index];
        x_sum += bo.getXLoc();
        y_sum += bo.getYLoc();
        cc_object_count += 1.0f;
      }
      Point centroid = new Point(x_sum / cc_object_count, y_sum / cc_object_count);
      centroid_list.add(centroid);
    }
    iterator1 = centroid_list.elements();
    while (iterator1.hasMoreElements()) {
      Point centroid = (Point)iterator1.nextElement();
      //;;;find distance to nearest of the following centroids 
      float best_dist_for_this_centroid = bad_distance;
      // The clone starts just past the current centroid, since nextElement has already advanced
      // iterator1, so each pair is measured once.
      Enumeration iterator2 = (DListIterator)((DListIterator)iterator1).clone();
      while (iterator2.hasMoreElements()) {
        Point centroid2 = (Point)iterator2.nextElement();
        float this_dist = Geometry.twoPointDistance(centroid, centroid2);
        best_dist_for_this_centroid = Fmath.min(best_dist_for_this_centroid, this_dist);
      }
      // The last centroid never finds a successor and keeps bad_distance, so it is left out of the
      // maximum.
      if (best_dist_for_this_centroid != bad_distance) {
        worst_dist_overall = Fmath.max(worst_dist_overall, best_dist_for_this_centroid);
      }
    }
    return worst_dist_overall;
  }

  /*
    Sums the histogram counts weighted by the squared bin distance,
    skipping the first fraction of the bins, and divides the sum
    by the perimeter.
  */

  public static float threshold_pose_width_fraction =  0.1f;
  public static float figureHistogramCost(int [] histogram, 
                                           float pose_width,
                                           float perimeter,
                                          boolean tell){
    int len = histogram.length;
    int count = 0;
    //;;;cut off the first fraction of the histogram
    int starting_bin = (int)(threshold_pose_width_fraction * len);
    float sum = 0.0f;
    for (int i = starting_bin; i < len; i++){
      // Inverts the binning: bin i stands for a distance beyond 2*sep of i*pose_width/len. With
      // width 200, bin 10 means 40, so each count adds 1600 before dividing by the perimeter.
      float dist = ((i * pose_width)/len);
      sum += histogram[i] * dist * dist;
      // The count only appears in the tell output.
      count += histogram[i];
    }
    if (tell){
      DebugOutput.println("figureHistogramSecondMoment " +
                          " sum: " + sum + " count: " + count + " pose_width: " + pose_width +
                          " perimeter: " + perimeter + " cost: " + (sum/perimeter));
    }
    return sum/perimeter;
  }

  /**
   * Fits a pose to the convex hull of all member box corners, the same hull
   * figureBitmapObjectWordClusterScore1 measures.
   */
  public Pose fitPoseToBitmapObjectCluster(){
    DList bbox_point_list = new DList();
    Enumeration bo_iterator = m_support_l.elements();
    while (bo_iterator.hasMoreElements()) {
      BitmapObject bo = (BitmapObject)bo_iterator.nextElement();
      Point point = new Point(bo.getBoundingBoxUpperLeftX(), bo.getBoundingBoxUpperLeftY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxLowerRightX(), bo.getBoundingBoxUpperLeftY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxUpperLeftX(), bo.getBoundingBoxLowerRightY());
      bbox_point_list.add(point);
      point = new Point(bo.getBoundingBoxLowerRightX(), bo.getBoundingBoxLowerRightY());
      bbox_point_list.add(point);
    }
    Polygon convex_hull = Geometry.figureConvexHullOfPoints(bbox_point_list);
    Pose pose = TokenGeometry.poseParametersOfPolygon(convex_hull);
    return pose;
  }

  /**
   * test_object must be a BitmapObjectWordCluster, because it is cast directly.
   */
  public boolean subsumedBy(ILatticeCluster test_object){
    BitmapObjectWordCluster test_cc = (BitmapObjectWordCluster)test_object;
    //;;;return true if it is a subset and score of potentially-encompassing
    //;;;cluster is not too much worse
    if (LatticeCluster.supportArrayASubsetOfSupportArray_p(getSupportArray(),
                                                           test_cc.getSupportArray()) &&
                                                           ((1.5 * getScore())) >= test_cc.getScore()){
        return true;
    }else{
        return false;
    }   
  }

  public static int BBOX = 0;
  public static int SUPPORT = 1;
  public static int BBOX_AND_SUPPORT = 2;

 /**
  * Always draws a radius-5 circle at the box centre. BBOX, SUPPORT and BBOX_AND_SUPPORT add the
  * box, the members or both, and any other perspective draws only the circle.
  */
 public Object show(long perspective, long mode){
   s.viewCircle(getX(), getY(), 5.0f, mode);
   if (perspective == BBOX){
     m_bbox.view(0, mode);
   }else if (perspective == SUPPORT){
     viewLeaves(mode);
   }else if (perspective == BBOX_AND_SUPPORT){
     viewLeaves(mode);    
     m_bbox.view(0, mode);
   }
   return this;
  }

 /**
  * Mirrors show for the same perspective values, so it should be called with the perspective that
  * was shown.
  */
 public Object unShow(long perspective){
   s.unViewCircle(getX(), getY(), 5.0f);
   if (perspective == BBOX){
     m_bbox.unView(0);
   }else if (perspective == SUPPORT){
     unViewLeaves();
   }else if (perspective == BBOX_AND_SUPPORT){
     m_bbox.unView(0);
     unViewLeaves();    
   }
   return this;
 }

  /**
   * Each support element is cast to PPDRoot, so every member must be one.
   */
  public void viewLeaves(long mode){
    Enumeration iterator = elements();
    while (iterator.hasMoreElements()) {
      ((PPDRoot)iterator.nextElement()).view(0, mode);
    }
  }  

  public void unViewLeaves(){
    Enumeration iterator = elements();
    while (iterator.hasMoreElements()) {
      ((PPDRoot)iterator.nextElement()).unView(0);
    }
  }  

  public void viewLinesToLeaves(ILatticeCluster cc, long mode){
    Enumeration iterator = elements();
    while (iterator.hasMoreElements()) {
      Point point = (Point)iterator.nextElement();
      //;;;lines from cc to point are not drawn yet
    }
  }  

  public void unViewLinesToLeaves(ILatticeCluster cc){
    Enumeration iterator = elements();
    while (iterator.hasMoreElements()) {
      Point point = (Point)iterator.nextElement();
      //;;;lines from cc to point are not undrawn yet
    }
  }  


}//;;;end of BitmapObjectWordCluster
