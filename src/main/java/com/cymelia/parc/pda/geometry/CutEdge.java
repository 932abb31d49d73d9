/*
 * Models one candidate cut between two cut points on contours, scores it, and carries it out.
 * getScore sums length, contour, concavity, spine-junction, spine-angle and contour-angle terms
 * over the spine crossings recorded by addSpinePoint, and caches the total. getSubGraphs groups
 * edges into connected subgraphs with a depth-first walk that temporarily negates edge distances
 * and cut point indices as visited marks and then restores them. apply rebuilds contour point
 * arrays, splitting one contour or merging two. It then remaps every cut point index in the
 * contour-to-cut-point hash and creates replicates for the two cut points. applyByDraw and
 * applyByColoring alter the binary bitmap along the cut instead.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.IntVector;
import com.cymelia.parc.pda.util.ObjectPointPair;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jigl.image.BinaryImage;

/**
 * A class for a cut possibility.  This cut edge is between two cut points
 * each on a contour.  If the two cutpoints are on different contours
 * then the contours will be merged by the cut.  If they are on the same
 * contour then it will be split by the cut.
 * <p>
 * In either case there will be a cutting curve between 
 * the two contours which will be used to cut the original figure.
 * <p>
 * The cut edge will also know of which spines it is crossing.  This information
 * can be used to score the cut edges.
 */
public class CutEdge extends PPDRoot
{
  public static final String cut_edge_string = "cut_edge";
  /**
   * Leaves both endpoints null and the distance at -1, so isComplete stays false until stuffFields
   * supplies real endpoints and addSpinePoint records a crossing.
   */
  public        CutEdge()
  {
    stuffFields(null, null, -1.0F);
  }

  /**
   * The distance is kept as given. getScore reads it as the cut length and window size, and its
   * sign is later borrowed as a visited mark by the subgraph traversal.
   */
  public        CutEdge(CutPoint i_first_point,
                        CutPoint i_second_point,
                        float i_f_distance)
  {
    stuffFields(i_first_point, i_second_point, i_f_distance);
  }

  /**
   * Replaces the spine crossing list with a new empty Vector on each call, so earlier crossings
   * are discarded. The cached score is left as it was.
   */
  public void   stuffFields(CutPoint i_first_point,
                            CutPoint i_second_point,
                            float i_f_distance)
  {
    m_firstCutPoint = i_first_point;
    m_spinePoints = new Vector(1);
    m_secondCutPoint = i_second_point;
    m_f_distance = i_f_distance;
  }

  /**
   * True only when both endpoints are set and at least one spine crossing has been recorded.
   */
  public boolean isComplete()
  {
    if (m_spinePoints.isEmpty() ||
        m_firstCutPoint == null ||
        m_secondCutPoint == null)
      return false;
    return true;
  }

  /**
   * Unhooks this edge from both endpoints' edge lists, then nulls the spine list and sets the
   * distance to NaN. apply and numberSpinesCrossed test that null spine list to treat the edge as
   * dead.
   */
  public void   invalidate()
  {
    if (m_firstCutPoint != null)
      m_firstCutPoint.removeEdge(this);
    if (m_secondCutPoint != null)
      m_secondCutPoint.removeEdge(this);
    m_spinePoints = null;
    m_f_distance = Float.NaN;
  }

  public LineSegment    getLineSegment()
  {
    return new LineSegment(m_firstCutPoint, m_secondCutPoint);
  }

  /**
   * Overrides the cached score; passing NaN makes the next getScore recompute it from scratch.
   */
  public void   setScore(float i_f_score)
  {
    m_f_score = i_f_score;
  }

  /**
   * Returns the cached score if one exists; otherwise it sums six terms and caches the total. For
   * example, with distance 4 on one outer contour between two concave points, the length term
   * gives 0.25, generation 1 and concavity 1, before the spine and contour-angle terms are added.
   */
  public float  getScore()
  {
    // NaN marks a score not yet computed, so a computed NaN is never cached and is recomputed on
    // each call.
    if (!Float.isNaN(m_f_score))
      return m_f_score;

    // always prefer cuts within a contour rather than between
    // contours - thus only being left with cuts in different
    // connected components
    float i_f_score_generation = 0.0F;
    // Both cut points on the same contour that is not a hole earn 1. A self cut on a hole, or any
    // cut between two contours, earns 0.
    if (m_firstCutPoint.m_contour == m_secondCutPoint.m_contour &&
        !m_firstCutPoint.m_contour.isHole())
      i_f_score_generation = 1F;

    // always prefer cuts with minimum length
    float i_f_score_invLength = 
      1F / Fmath.max(1F, m_f_distance);

    // always prefer cuts that are between concave cutpoints
    // rather than two convex ones - a cut from convex to
    // concave would be bad as it would destroy a good 
    // attachment point
    float i_f_score_concave = 0F;
    // Concavity is read from isConvex on each cut point; one convex end is enough to lose this
    // bonus.
    if (!m_firstCutPoint.isConvex() &&
        !m_secondCutPoint.isConvex())
      i_f_score_concave = 1.0F;

    // With no crossings recorded, the averaging below divides zero by zero. That yields NaN in
    // float arithmetic, so the total score is NaN as well.
    int   i_num_spine_points = m_spinePoints.size();
    float i_f_score_junctionDist = 0F;
    float i_f_score_spineAngle = 0F;
    for (int i_spines_counter = 0;
         i_spines_counter < i_num_spine_points;
         i_spines_counter++)
    {
      // Each entry pairs a Spine with the point where the cut crosses it, as stored by
      // addSpinePoint.
      ObjectPointPair i_pair =
        (ObjectPointPair)m_spinePoints.elementAt(i_spines_counter);
      Spine   i_spine = (Spine) i_pair.m_object;
      Point   i_point = i_pair.m_point;

      Junction i_tail_junction = i_spine.getTailJunction();
      Junction i_head_junction = i_spine.getHeadJunction();
      // Each existing junction adds or subtracts the inverse of its distance to the crossing, with
      // the distance clamped to at least 1 so one junction moves the term by at most 1. An end
      // junction subtracts and any other junction adds: a crossing 4 units from a non-end tail
      // junction and 2 units from an end head junction contributes 0.25 - 0.5 = -0.25.
      if (i_tail_junction != null)
        {
          if (i_tail_junction.isEnd())
            i_f_score_junctionDist -= 1F / 
              Fmath.max(Geometry.twoPointDistance(i_point, 
                                                  i_tail_junction.getPoint()), 1F);
          else 
            i_f_score_junctionDist += 1F /
              Fmath.max(Geometry.twoPointDistance(i_point, 
                                                  i_tail_junction.getPoint()), 1F);
        }
      if (i_head_junction != null)
        {
          if (i_head_junction.isEnd())
            i_f_score_junctionDist -= 1F /
              Fmath.max(Geometry.twoPointDistance(i_point, 
                                                  i_head_junction.getPoint()), 1F);
          else
            i_f_score_junctionDist += 1F /
              Fmath.max(Geometry.twoPointDistance(i_point, 
                                                  i_head_junction.getPoint()), 1F);
        }
      // Finds the crossing's position along the spine by scanning for a point at the same
      // location. The loop body is empty, and the counter stops at the match or at the array
      // length.
      Point[] i_all_spine_points = i_spine.getPoints();
      int     i_point_counter = 0;
      for (i_point_counter = 0;
           i_point_counter < i_all_spine_points.length && 
           !i_point.sameLoc(i_all_spine_points[i_point_counter]);
           ++i_point_counter)
        ;
      // A crossing that is not a spine point but lies on the tail junction is treated as index 0,
      // and one on the head junction as the last index. Otherwise the spine is skipped for the
      // angle term, though its junction contribution is already added and it still counts in the
      // divisor.
      if (i_point_counter >= i_all_spine_points.length)
        if (i_tail_junction != null &&
            i_point.sameLoc(i_tail_junction.getPoint()))
          i_point_counter = 0;
        else if (i_head_junction != null &&
                 i_point.sameLoc(i_head_junction.getPoint()))
          i_point_counter = i_all_spine_points.length - 1;
        else
          {
            DebugOutput.println("Warning, spine point index not found! - skipping spine");
            continue;
          }

      // The window is the smaller of the cut length and half the spine's point count, and the
      // neighbour indices are clamped to the array and truncated by the int cast. For example,
      // index 5, distance 3.2 and 20 points give a window of 3.2, a before index of (int) 1.8 = 1
      // and an after index of (int) 8.2 = 8.
      float i_amount_to_try = Fmath.min(CutEdge.this.m_f_distance, i_spine.getNumberOfPoints() / 2.0F) ;
      Point i_spine_before_attempt = i_all_spine_points[(int)(((i_point_counter - i_amount_to_try) > 0 ) ? 
                                                              i_point_counter - i_amount_to_try : 0)];
      // The angle between the cut and the chord through the two spine points found here is divided
      // by F_PI_OVER_2 before it is added.
      Point i_spine_after_attempt  = i_all_spine_points[(int)(((i_point_counter + i_amount_to_try) < i_all_spine_points.length) ? 
                                                              i_point_counter + i_amount_to_try : 
                                                              i_all_spine_points.length - 1)];
      // If the points before and after coincide we consider this
      // a nearly orthogonal crossing and give it a 0.5 score
      if (i_spine_after_attempt.sameLoc(i_spine_before_attempt))
        i_f_score_spineAngle += 0.5D;
      else
        i_f_score_spineAngle +=   
          Geometry.angleBetweenTwoLines(CutEdge.this.m_firstCutPoint,
                                        CutEdge.this.m_secondCutPoint,
                                        i_spine_before_attempt, 
                                        i_spine_after_attempt) / 
          Fmath.F_PI_OVER_2;
    }
    // divide by the number of spines.
    i_f_score_spineAngle     = i_f_score_spineAngle / i_num_spine_points;
    // Both spine terms are averaged over every recorded crossing, skipped ones included, so their
    // scale does not grow with the number of spines crossed.
    i_f_score_junctionDist = i_f_score_junctionDist / i_num_spine_points;

    // For each cut point, a contour neighbour is picked on both sides, a window away, wrapping
    // around the closed contour. The window is min(distance, n/2 - 1) but at least 1. With 10
    // points, index 1 and distance 4, the window is 4, giving before index 1 - 4 + 10 = 7 and
    // after index 5.
    Point[] i_contour_points = m_firstCutPoint.m_contour.getPoints();
    int     i_counter = m_firstCutPoint.m_i_index;
    float   i_f_amount_to_try = 
              Fmath.max(Fmath.min(CutEdge.this.m_f_distance,
                                                                    i_contour_points.length/2F - 1F), 1F);
    Point i_first_contour_before_point = 
      i_contour_points[(int) ((i_counter - i_f_amount_to_try >= 0.0F) ? 
                                i_counter - i_f_amount_to_try : 
                                i_contour_points.length + (i_counter - i_f_amount_to_try))];
    Point i_first_contour_after_point =
      i_contour_points[(int) ((i_counter + i_f_amount_to_try < i_contour_points.length)? 
                                i_counter + i_f_amount_to_try : 
                                i_counter + i_f_amount_to_try - i_contour_points.length)];
    // The same neighbour selection for the second cut point, now on its own contour, which may be
    // the same contour as the first.
    i_contour_points = m_secondCutPoint.m_contour.getPoints();
    i_counter = m_secondCutPoint.m_i_index;
    i_f_amount_to_try = 
      Fmath.max(Fmath.min(CutEdge.this.m_f_distance, 
                                  i_contour_points.length/2F - 1F), 1F);
    Point i_second_contour_before_point = 
      i_contour_points[(int)((i_counter - i_f_amount_to_try >= 0.0F) ? 
                             i_counter - i_f_amount_to_try :
                             i_contour_points.length + (i_counter - i_f_amount_to_try))];
    Point i_second_contour_after_point = 
      i_contour_points[(int)((i_counter + i_f_amount_to_try < i_contour_points.length) ?
                             i_counter + i_f_amount_to_try : 
                             i_counter + i_f_amount_to_try - i_contour_points.length)];
    // Angle one pairs the first point's incoming stretch with the second point's incoming stretch;
    // angle two pairs it with the second point's outgoing stretch. The smaller of the two decides
    // which pairing of the remaining stretches is used below.
    float i_f_contour_angle_one = 
      Geometry.angleBetweenTwoLines(i_first_contour_before_point, 
                                    CutEdge.this.m_firstCutPoint, 
                                    i_second_contour_before_point, 
                                    CutEdge.this.m_secondCutPoint);
    float i_f_contour_angle_two = 
      Geometry.angleBetweenTwoLines(i_first_contour_before_point, 
                                    CutEdge.this.m_firstCutPoint, 
                                    CutEdge.this.m_secondCutPoint, 
                                    i_second_contour_after_point);
    
    float i_f_score_contour_angle = 0F;
    // The term is the mean of the cosines of the chosen pair of angles, so it lies between -1 and
    // 1 whenever both angles are finite.
    if (i_f_contour_angle_one < i_f_contour_angle_two)
      {
        i_f_score_contour_angle = 
          (Fmath.cos(i_f_contour_angle_one) + 
           Fmath.cos(Geometry.angleBetweenTwoLines(CutEdge.this.m_firstCutPoint, 
                                                  i_first_contour_after_point, 
                                                  CutEdge.this.m_secondCutPoint, 
                                                  i_second_contour_after_point))) / 2.0F;
      }
    else
      {
        i_f_score_contour_angle = 
          (Fmath.cos(i_f_contour_angle_two) + 
           Fmath.cos(Geometry.angleBetweenTwoLines(CutEdge.this.m_firstCutPoint, 
                                                   i_first_contour_after_point, 
                                                   i_second_contour_before_point, 
                                                   CutEdge.this.m_secondCutPoint))) / 2.0F;
      }
    // A NaN here would make the whole score NaN, so it is replaced by 0 and the other terms still
    // count.
    if (Float.isNaN(i_f_score_contour_angle))
      { DebugOutput.println("f_contourAngleScore is NaN - setting to zero");
	i_f_score_contour_angle = 0F;
      }

    // The six terms are summed with equal weight, and the total is cached in m_f_score. Later
    // calls return that value until setScore changes it.
    float i_f_score = 
      i_f_score_invLength +
      i_f_score_generation +
      i_f_score_junctionDist +
      i_f_score_spineAngle +
      i_f_score_concave +
      i_f_score_contour_angle;
    this.m_f_score = i_f_score;
    return this.m_f_score;
  }

  /**
   * Records where this cut crosses a spine. A crossing is matched to an existing entry only for
   * the same Spine object and only if it lies within 2 units in both x and y; in that case the
   * stored point is moved to the new coordinates instead of adding a duplicate. With an entry at
   * (10, 10), a crossing at (11.5, 9) updates it, while (13, 10) adds a second entry for that
   * spine.
   */
  public void   addSpinePoint(Spine i_spine, float i_x, float i_y)
  {
    int i_size = m_spinePoints.size();
    for (int i_counter = 0;
	 i_counter < i_size;
	 ++i_counter)
      {
	ObjectPointPair i_pair = 
	  (ObjectPointPair) m_spinePoints.elementAt(i_counter);
	if (i_pair.m_object == i_spine)
 	  {
	    Point i_point    = i_pair.m_point;
	    float i_f_curr_x = i_point.getXf();
	    float i_f_curr_y = i_point.getYf();
	    
	    // The window is inclusive on all four sides, so a point exactly 2 away on each axis still
	    // merges.
	    if ((i_x >= i_f_curr_x-2 &&
		 i_x <= i_f_curr_x+2) &&
		(i_y >= i_f_curr_y-2 &&
		 i_y <= i_f_curr_y+2))
	      { i_point.setX(i_x); i_point.setY(i_y); 
		return;
	      }
	  }
      }
    m_spinePoints.addElement(new ObjectPointPair(i_spine, 
                                                 new Point(i_x, i_y)));
  }

  /**
   * Prints both endpoints, the distance and each spine crossing to DebugOutput. It reads both cut
   * points and the spine list, so it expects an edge that has not been invalidated.
   */
  @Override
  public void describe()
  {
    DebugOutput.println("CutEdge " + this + " :");
    DebugOutput.print("\t");
    m_firstCutPoint.describe();
    DebugOutput.println("\t=>");
    DebugOutput.print("\t");
    m_secondCutPoint.describe();
    DebugOutput.println("dist = " + m_f_distance + ", " +  m_spinePoints.size() + " spines:");
    for (int i_counter = 0; i_counter < m_spinePoints.size(); i_counter++)
      {
        ObjectPointPair i_object = (ObjectPointPair)m_spinePoints.elementAt(i_counter);
        DebugOutput.println("\t" + i_object.m_object + " " + i_object.m_point.getXf() + ", " + i_object.m_point.getYf());
      }
  }

  /**
   * Describes each element of the Vector in order; every element must be a CutEdge or the cast
   * throws.
   */
  public static void    describe(Vector i_graph_edges)
  {
    for (int i_counter = 0; 
	 i_counter < i_graph_edges.size(); 
	 i_counter++)
      {
	CutEdge i_edge = (CutEdge) i_graph_edges.elementAt(i_counter);
	i_edge.describe();
      }
  }

  public CutPoint getFirstCutPoint()
  {
    return m_firstCutPoint;
  }

  public CutPoint getSecondCutPoint()
  {
    return m_secondCutPoint;
  }

  /**
   * Collects each distinct endpoint of the given edges in order of first appearance, checking
   * membership with the list's contains before adding.
   */
  public static DList getCutPointsList(Vector i_cutEdges)
  {
    DList i_return = new DList();
    for (int i_counter = 0; i_counter < i_cutEdges.size(); i_counter++)
      {
        CutEdge i_cc_edge = (CutEdge) i_cutEdges.elementAt(i_counter);
        if (!i_return.contains(i_cc_edge.m_firstCutPoint))
          i_return.add(i_cc_edge.m_firstCutPoint);
        if (!i_return.contains(i_cc_edge.m_secondCutPoint))
          i_return.add(i_cc_edge.m_secondCutPoint);
      }
    return i_return;
  }

  /**
   * Groups the endpoints of the edges by their contour. An XYTable is created for a contour the
   * first time it is seen, and each cut point is stored under its x and y coordinates.
   */
  public static Hashtable getCutPointsXYHash(Vector i_ccEdges)
  {
    Hashtable i_return = new Hashtable();
    for (int i_counter = 0; i_counter < i_ccEdges.size(); i_counter++)
      {
        CutEdge i_cc_edge = (CutEdge) i_ccEdges.elementAt(i_counter);
        CutPoint i_point = i_cc_edge.m_firstCutPoint;
        CurveArray i_contour = i_point.m_contour;
        XYTable i_table;
        i_table = (XYTable) i_return.get(i_contour);
        if (i_table == null)
          {
            i_table = new XYTable();
            i_return.put(i_contour, i_table);
          }
       i_table.put(i_point.m_f_x, i_point.m_f_y, i_point);
        i_point = i_cc_edge.m_secondCutPoint;
        i_contour = i_point.m_contour;
        i_table = (XYTable) i_return.get(i_contour);
        if (i_table == null)
          {
            i_table = new XYTable();
            i_return.put(i_contour, i_table);
          }
       i_table.put(i_point.m_f_x, i_point.m_f_y, i_point);
      }
    return i_return;
  }

  /**
   * Maps each contour to a Vector of the distinct cut points lying on it, in order of first
   * appearance. This is the shape that apply and the index remapping methods expect, since they
   * cast each value to a Vector of CutPoint.
   */
  public static Hashtable getCutPointsHash(Vector i_ccEdges)
  {
    Hashtable i_return = new Hashtable();
    for (int i_counter = 0; i_counter < i_ccEdges.size(); i_counter++)
      {
        CutEdge i_cc_edge = (CutEdge) i_ccEdges.elementAt(i_counter);
        CutPoint i_point = i_cc_edge.m_firstCutPoint;
        CurveArray i_contour = i_point.m_contour;
        Vector i_list = (Vector) i_return.get(i_contour);
        if (i_list == null)
          {
            i_list = new Vector();
            i_return.put(i_contour, i_list);
          }
        if (! i_list.contains(i_point))
          i_list.addElement(i_point);
        i_point = i_cc_edge.m_secondCutPoint;
        i_contour = i_point.m_contour;
        i_list = (Vector) i_return.get(i_contour);
        if (i_list == null)
          {
            i_list = new Vector();
            i_return.put(i_contour, i_list);
          }
        if (! i_list.contains(i_point))
          i_list.addElement(i_point);
      }
    return i_return;
  }


  /**
   * Partitions edges into connected subgraphs and files them by cut point count: element k of the
   * result is a Vector of the subgraphs with k cut points, or null if none has that count. The
   * sign of m_f_distance serves as a visited mark that this loop sets and clears.
   */
  public static Vector getSubGraphs(Vector i_ccEdges)
  {
    Vector i_return = new Vector();
    int i_num_edges = i_ccEdges.size();
    for (int i_counter = 0; i_counter < i_num_edges; i_counter++)
      {
        CutEdge i_cc_edge = (CutEdge) i_ccEdges.elementAt(i_counter);
        int i_num_cut_points;
        // A negative distance marks an edge already reached from an earlier subgraph. Its sign is
        // restored here, and it starts no subgraph of its own.
        if (i_cc_edge.m_f_distance < 0F)
          i_cc_edge.m_f_distance = -i_cc_edge.m_f_distance;
        else
          {
            // Collects the subgraph reachable from this edge's first cut point. It then negates
            // this edge's distance and calls removeInteriorEdges on the subgraph.
            CutSubGraph i_subgraph = new CutSubGraph();
            i_num_cut_points = 
              i_cc_edge.m_firstCutPoint.getAllConnectedCutPoints(i_subgraph);
            i_cc_edge.m_f_distance = -i_cc_edge.m_f_distance;
            
            i_subgraph.removeInteriorEdges();
            
            // Grows the result so that index i_num_cut_points exists. A result of size 2 and a
            // count of 4 gets nulls at 2 and 3 and a new Vector at 4.
            if (i_num_cut_points > (i_return.size() - 1)) // index starts at zero
              {
                // then we need to fill in missing ones before 
                // we add this one
                for (int i_fill_counter = i_return.size();
                     i_fill_counter < i_num_cut_points;
                     i_fill_counter++)
                  i_return.addElement(null);
                i_return.addElement(new Vector(5));
              }
            // A slot padded with null earlier gets its Vector only when a subgraph of that size
            // arrives.
            if (i_return.elementAt(i_num_cut_points) == null)
              i_return.setElementAt(new Vector(5), i_num_cut_points);
            ((Vector) i_return.elementAt(i_num_cut_points)).addElement(i_subgraph);
          }
      }
    return i_return;
  }

  /**
   * Runs the recursive collection, then undoes the marks it left on cut point indices: a negated
   * index is flipped back, and Integer.MIN_VALUE, the mark for index 0, becomes 0 again. Edge
   * distances stay negated and must be restored by the caller. Returns the number of cut points
   * gathered.
   */
  protected int getAllConnectedCutPoints(CutSubGraph i_subgraph)
  {
    getAllConnectedCutPointsAux(i_subgraph);
    Vector i_allCutPoints = i_subgraph.m_cutPoints;
    int i_num_cut_points = i_allCutPoints.size();
    for (int i_counter = 0; i_counter < i_num_cut_points; i_counter++)
      {
        CutPoint i_cp = (CutPoint) i_allCutPoints.elementAt(i_counter);
        if (i_cp.m_i_index == Integer.MIN_VALUE)
          i_cp.m_i_index = 0;    // restore original value
        else 
          i_cp.m_i_index = -i_cp.m_i_index;
      }
    return i_num_cut_points;
  }

  /**
   * Depth-first walk over edges that share cut points. Each visited edge gets a negated distance
   * and is added to the subgraph. Each newly reached cut point gets a negated index, or
   * Integer.MIN_VALUE if its index is 0, because 0 cannot be negated. Reaching a cut point that is
   * already marked increments the subgraph's cycle count instead of recursing.
   */
  protected void        getAllConnectedCutPointsAux(CutSubGraph i_subgraph)
  {
    // turn off ourselves
    m_f_distance = -m_f_distance;
    // The distance was already negated, so the recursion below, which only follows edges whose
    // distance is not negative, cannot re-enter this edge.
    i_subgraph.addEdge(this);
  
    // traverse first point
    if (m_firstCutPoint.m_i_index < 0)
      i_subgraph.m_i_numCycles++;
    else
      {
        // then we need to recurse deeper
        if (m_firstCutPoint.m_i_index > 0)
          m_firstCutPoint.m_i_index = -m_firstCutPoint.m_i_index;
        else
          m_firstCutPoint.m_i_index = Integer.MIN_VALUE;

        // The point is marked before its edges are followed, so a path that returns to it counts
        // as a cycle instead of recursing again.
        i_subgraph.addCutPoint(m_firstCutPoint);
        
        Vector i_newCutEdges = m_firstCutPoint.m_v_cutEdges;
        for (int i_counter = 0; i_counter < i_newCutEdges.size(); i_counter++)
          {
            CutEdge i_cce_edge = (CutEdge) i_newCutEdges.elementAt(i_counter);
            if (i_cce_edge.m_f_distance >= 0F)
              i_cce_edge.getAllConnectedCutPointsAux(i_subgraph);
          }
      }
    // traverse second point
    if (m_secondCutPoint.m_i_index < 0)
      i_subgraph.m_i_numCycles++;
    else
      {
        // then we need to recurse deeper
        if (m_secondCutPoint.m_i_index > 0)
          m_secondCutPoint.m_i_index = -m_secondCutPoint.m_i_index;
        else
          m_secondCutPoint.m_i_index = Integer.MIN_VALUE;

        i_subgraph.addCutPoint(m_secondCutPoint);
        
        Vector i_newCutEdges = m_secondCutPoint.m_v_cutEdges;
        for (int i_counter = 0; i_counter < i_newCutEdges.size(); i_counter++)
          {
            CutEdge i_cce_edge = (CutEdge) i_newCutEdges.elementAt(i_counter);
            if (i_cce_edge.m_f_distance >= 0F)
              i_cce_edge.getAllConnectedCutPointsAux(i_subgraph);
          }
        return;
      }
  }



  /**
   * Clears the figure's pixels along a straight 4-connected line between the contour points at the
   * two cut indices. It returns the pixels that were black as a curve in figure coordinates.
   * Returns null when an endpoint or its contour is missing, or when the cut would join two
   * different outer contours. A bitmap that is not a binary JIGL image raises a RuntimeException.
   */
  public CurveArray     applyByDraw(Bitmap i_figure)
  {
    if (i_figure.getImageFormat() != Bitmap.sm_by_JIGL_IMAGE ||
        i_figure.getImageDepth() != Bitmap.sm_by_BINARY)
      throw new RuntimeException("CutEdge.apply passed non jigl or non binary bitmap");
    if (m_firstCutPoint == null ||
        m_secondCutPoint == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated edge");
        return null;
      }
    CurveArray i_first_contour = m_firstCutPoint.m_contour;
    CurveArray i_second_contour = m_secondCutPoint.m_contour;
    if (i_first_contour == null ||
        i_second_contour == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated cutpoint point");
        return null;
      }
    int     i_first_contour_index = m_firstCutPoint.m_i_index;
    Point   i_first_contour_point =
      i_first_contour.getIthPoint(i_first_contour_index);
    int     i_second_contour_index = m_secondCutPoint.m_i_index;
    Point   i_second_contour_point =
      i_second_contour.getIthPoint(i_second_contour_index);

    // if they are both "holes" then we want to join the two loops.  Otherwise we are either 
    // splicing out a "tube" that grew off into a corner or cutting an object in two halves.

    if (i_first_contour != i_second_contour &&
	!i_first_contour.isHole() && 
	!i_second_contour.isHole())
      {
	DebugOutput.println("Warning CutEdge.apply on two unequal outer contours");
	return null;
      }
    // cut out any black pixels along the cutting line

    BinaryImage i_binImage = (BinaryImage) i_figure.getJiglImage();
    byte[][]    i_binImageData = i_binImage.getData();

    CurveArray  i_cutting_curve = null;
    IntVector   i_start_directions = new IntVector();

    i_cutting_curve =
      CurveArray.drawQuantized4ConnectedLineSegment(i_first_contour_point,
                                                    i_second_contour_point);

    Vector      i_removed_black_points = new Vector(i_cutting_curve.getNumberOfPoints());
    int i_height        = i_binImage.Y();
    int i_width         = i_binImage.X();
    // Figure coordinates are mapped to array indices by subtracting the bounding box's upper-left
    // corner plus 0.5 and truncating. With the corner at (10, 20), the point (15.5, 22.5) lands on
    // column 5, row 2. The int cast truncates toward zero, so a difference between -1 and 0 also
    // becomes index 0.
    float i_f_x_offset  = i_figure.getBoundingBoxUpperLeftX() + 0.5F;
    float i_f_y_offset  = i_figure.getBoundingBoxUpperLeftY() + 0.5F;
    Point[] i_cutting_points = i_cutting_curve.getPoints();
    int     i_cutting_length = i_cutting_curve.getNumberOfPoints();
    for (int i_counter = 0; i_counter < i_cutting_length; i_counter++)
      {
	// assume integral coordinates
	Point i_cutting_point = i_cutting_points[i_counter];
	int   i_x = (int) (i_cutting_point.getXf() - i_f_x_offset);
	int   i_y = (int) (i_cutting_point.getYf() - i_f_y_offset);
	// Points that fall outside the image are skipped; only in-range pixels are tested and cleared.
	if ( i_x < 0 ||
	     i_x >= i_width ||
	     i_y < 0 ||
	     i_y >= i_height)
	  continue;
	if (i_binImageData[i_y][i_x] == 0x1)
          i_removed_black_points.add(new Point(i_cutting_point.getXf(),
                                               i_cutting_point.getYf()));
        // Every in-range pixel on the line is set to 0, but only those that were 1 before are
        // reported.
        i_binImageData[i_y][i_x] = 0x0;
      }

    int     i_counter = 0;
    int     i_num_black_points = i_removed_black_points.size();
    i_cutting_points = new Point[i_num_black_points];
    for (i_counter = 0; i_counter < i_num_black_points; i_counter++)
      i_cutting_points[i_counter] = (Point) i_removed_black_points.elementAt(i_counter);

    return new CurveArray(i_cutting_points, 2);
  }

  /**
   * Makes the same cut as the single-argument applyByDraw. For each black pixel removed, it also
   * stores the four points half a pixel away on each axis in the given XYTable, keyed by their own
   * coordinates. For a removed pixel at (15.5, 22.5), these are (15, 22.5), (16, 22.5), (15.5, 22)
   * and (15.5, 23).
   */
  public CurveArray     applyByDraw(Bitmap i_figure, XYTable i_cut_edge_hash)
  {
    if (i_figure.getImageFormat() != Bitmap.sm_by_JIGL_IMAGE ||
        i_figure.getImageDepth() != Bitmap.sm_by_BINARY)
      throw new RuntimeException("CutEdge.apply passed non jigl or non binary bitmap");
    if (m_firstCutPoint == null ||
        m_secondCutPoint == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated edge");
        return null;
      }
    CurveArray i_first_contour = m_firstCutPoint.m_contour;
    CurveArray i_second_contour = m_secondCutPoint.m_contour;
    if (i_first_contour == null ||
        i_second_contour == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated cutpoint point");
        return null;
      }
    int     i_first_contour_index = m_firstCutPoint.m_i_index;
    Point   i_first_contour_point =
      i_first_contour.getIthPoint(i_first_contour_index);
    int     i_second_contour_index = m_secondCutPoint.m_i_index;
    Point   i_second_contour_point =
      i_second_contour.getIthPoint(i_second_contour_index);

    // if they are both "holes" then we want to join the two loops.  Otherwise we are either 
    // splicing out a "tube" that grew off into a corner or cutting an object in two halves.

    if (i_first_contour != i_second_contour &&
	!i_first_contour.isHole() && 
	!i_second_contour.isHole())
      {
	DebugOutput.println("Warning CutEdge.apply on two unequal outer contours");
	return null;
      }
    // cut out any black pixels along the cutting line and record
    // the crack locations around each removed pixel

    BinaryImage i_binImage = (BinaryImage) i_figure.getJiglImage();
    byte[][]    i_binImageData = i_binImage.getData();

    CurveArray  i_cutting_curve = null;
    IntVector   i_start_directions = new IntVector();

    i_cutting_curve =
      CurveArray.drawQuantized4ConnectedLineSegment(i_first_contour_point,
                                                    i_second_contour_point);

    Vector      i_removed_black_points = new Vector(i_cutting_curve.getNumberOfPoints());
    int i_height        = i_binImage.Y();
    int i_width         = i_binImage.X();
    float i_f_x_offset  = i_figure.getBoundingBoxUpperLeftX() + 0.5F;
    float i_f_y_offset  = i_figure.getBoundingBoxUpperLeftY() + 0.5F;
    Point[] i_cutting_points = i_cutting_curve.getPoints();
    int     i_cutting_length = i_cutting_curve.getNumberOfPoints();
    for (int i_counter = 0; i_counter < i_cutting_length; i_counter++)
      {
	// assume integral coordinates
	Point i_cutting_point = i_cutting_points[i_counter];
	int   i_x = (int) (i_cutting_point.getXf() - i_f_x_offset);
	int   i_y = (int) (i_cutting_point.getYf() - i_f_y_offset);
	if ( i_x < 0 ||
	     i_x >= i_width ||
	     i_y < 0 ||
	     i_y >= i_height)
	  continue;
	if (i_binImageData[i_y][i_x] == 0x1)
          {
            // Each point stored in the table is a new Point equal to the key it is stored under.
            Point i_bl_NE_point = new Point(i_cutting_point.getXf(),
                                            i_cutting_point.getYf());
            i_removed_black_points.add(i_bl_NE_point);
            i_bl_NE_point = new Point(i_cutting_point.getXf() - 0.5F,
                                      i_cutting_point.getYf());
            i_cut_edge_hash.put(i_cutting_point.getXf() - 0.5F,
                                i_cutting_point.getYf(),
                                i_bl_NE_point);
            i_bl_NE_point = new Point(i_cutting_point.getXf() + 0.5F,
                                      i_cutting_point.getYf());
            i_cut_edge_hash.put(i_cutting_point.getXf() + 0.5F,
                                i_cutting_point.getYf(),
                                i_bl_NE_point);
	    i_bl_NE_point = new Point(i_cutting_point.getXf(),
                                      i_cutting_point.getYf() - 0.5F);
            i_cut_edge_hash.put(i_cutting_point.getXf(),
                                i_cutting_point.getYf() - 0.5F,
                                i_bl_NE_point);
            i_bl_NE_point = new Point(i_cutting_point.getXf(),
                                      i_cutting_point.getYf() + 0.5F);
            i_cut_edge_hash.put(i_cutting_point.getXf(),
                                i_cutting_point.getYf() + 0.5F,
                                i_bl_NE_point);
          }
        i_binImageData[i_y][i_x] = 0x0;
      }

    int     i_counter = 0;
    int     i_num_black_points = i_removed_black_points.size();
    i_cutting_points = new Point[i_num_black_points];
    for (i_counter = 0; i_counter < i_num_black_points; i_counter++)
      i_cutting_points[i_counter] = (Point) i_removed_black_points.elementAt(i_counter);

    return new CurveArray(i_cutting_points, 2);
  }

  /**
   * Bit value ORed into pixels by applyByColoring. Pixels are compared against 0 and 1 elsewhere
   * in this class, so this bit sits apart from the black bit.
   */
  protected final byte sm_by_CUTINFO = 2;
  /**
   * Marks the pixels along a mid-crack curve between the two contour points by ORing sm_by_CUTINFO
   * into them, leaving the black bit untouched. It has the same bitmap checks and early returns as
   * applyByDraw, but returns nothing.
   */
  public    void        applyByColoring(Bitmap i_figure)
  {
    if (i_figure.getImageFormat() != Bitmap.sm_by_JIGL_IMAGE ||
        i_figure.getImageDepth() != Bitmap.sm_by_BINARY)
      throw new RuntimeException("CutEdge.apply passed non jigl or non binary bitmap");
    if (m_firstCutPoint == null ||
        m_secondCutPoint == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated edge");
        return;
      }
    CurveArray i_first_contour = m_firstCutPoint.m_contour;
    CurveArray i_second_contour = m_secondCutPoint.m_contour;
    if (i_first_contour == null ||
        i_second_contour == null)
      {
        DebugOutput.println("CutEdge.apply - skipping invalidated cutpoint point");
        return;
      }
    int     i_first_contour_index = m_firstCutPoint.m_i_index;
    Point   i_first_contour_point =
      i_first_contour.getIthPoint(i_first_contour_index);
    int     i_second_contour_index = m_secondCutPoint.m_i_index;
    Point   i_second_contour_point =
      i_second_contour.getIthPoint(i_second_contour_index);

    // if they are both "holes" then we want to join the two loops.  Otherwise we are either 
    // splicing out a "tube" that grew off into a corner or cutting an object in two halves.

    if (i_first_contour != i_second_contour &&
	!i_first_contour.isHole() && 
	!i_second_contour.isHole())
      {
	DebugOutput.println("Warning CutEdge.apply on two unequal outer contours");
	return;
      }
    // mark the pixels along the cutting curve with the cut info bit

    BinaryImage i_binImage = (BinaryImage) i_figure.getJiglImage();
    byte[][]    i_binImageData = i_binImage.getData();

    // the cutting curve is in figure coordinates - it must be offset by
    // the i_figure.getBoundingBoxUpperLeft*() values
    CurveArray  i_cutting_curve = null;
    IntVector   i_start_directions = new IntVector();

    i_cutting_curve =
      CurveArray.getMidCrackCurveBetween(i_first_contour_point,
					 -1,
					 i_second_contour_point,
					 -1);
              
    float i_f_x_offset  = i_figure.getBoundingBoxUpperLeftX() + 0.5F;
    float i_f_y_offset  = i_figure.getBoundingBoxUpperLeftY() + 0.5F;
    Point[] i_cutting_points = i_cutting_curve.getPoints();
    int     i_cutting_length = i_cutting_curve.getNumberOfPoints();
    // There is no range check here, so each curve point must map inside the image array or
    // indexing throws.
    for (int i_counter = 0; i_counter < i_cutting_length; i_counter++)
      {
	// assume integral coordinates
	Point i_cutting_point = i_cutting_points[i_counter];
        i_binImageData[(int) (i_cutting_point.getYf() - i_f_y_offset)]
                    [(int) (i_cutting_point.getXf() - i_f_x_offset)] |= sm_by_CUTINFO;
      }
  }

  /**
   * Performs the cut on the contour lists. A cut within one contour splits it into the shortened
   * original plus a new outer contour; a cut between a hole and another contour merges the second
   * into the first. The point arrays are rebuilt, the outer and inner lists updated, and the cut
   * points in i_curve_cutpoints_hash, a map from contour to Vector of CutPoint, are remapped to
   * their new indices. Splices come from the stored ones or, when none is set, from the straight
   * ones.
   */
  public void  apply(Vector i_outer_contours, 
                     Vector i_inner_contours,
                     Hashtable i_curve_cutpoints_hash)
  {
    if (m_firstCutPoint == null ||
	m_secondCutPoint == null ||
	m_spinePoints == null)
      {
	DebugOutput.println("CutEdge.apply - skipping invalidated edge");
        return;
      }
    CurveArray i_first_contour = m_firstCutPoint.m_contour;
    CurveArray i_second_contour = m_secondCutPoint.m_contour;
    if (i_first_contour == null ||
	i_second_contour == null)
      {
	DebugOutput.println("CutEdge.apply - skipping invalidated cutedge");
        return;
      }
    // Both contours must still be listed as outer or inner; a contour already merged away by an
    // earlier cut makes this edge a no-op.
    if ((!i_outer_contours.contains(i_first_contour) &&
         !i_inner_contours.contains(i_first_contour)) ||
	(!i_outer_contours.contains(i_second_contour) &&
         !i_inner_contours.contains(i_second_contour)))
      {
	DebugOutput.println("Warning Skipping CutEdge.apply - one or both contours not involved!");
	return;
      }
    int     i_first_contour_index = m_firstCutPoint.m_i_index;
    int     i_second_contour_index = m_secondCutPoint.m_i_index;

    // if they are both "holes" then we want to join the two loops.  Otherwise we are either 
    // splicing out a "tube" that grew off into a corner or cutting an object in two halves.

    if (i_first_contour != i_second_contour &&
	!i_first_contour.isHole() && 
	!i_second_contour.isHole())
      {
	// Before the exception is thrown, both contours are appended to the Vector held as Util's
	// static object, which is created on first use.
	DebugOutput.println("Warning Skipping CutEdge.apply on two unequal outer contours");
        describe();
        if (Util.getStaticObject() == null)
          Util.setStaticObject(new Vector());
        ((Vector) Util.getStaticObject()).addElement(i_first_contour);
        ((Vector) Util.getStaticObject()).addElement(i_second_contour);
        throw new RuntimeException("CutEdge.apply on two unequal outer contours");
      }
    if (i_first_contour == i_second_contour)
      {
        DebugOutput.print("CutEdge.apply: single Contour - ");
        describe();

	// in this case we split the curve up but first we insure that 
	// the first index is before the second index
	boolean b_swapped = false;
	// Only the local indices are swapped; the cut points themselves keep their roles.
	if (m_firstCutPoint.m_i_index > m_secondCutPoint.m_i_index)
	  {
	    b_swapped = true;
	    int i_temp = i_second_contour_index;
	    i_second_contour_index = i_first_contour_index;
	    i_first_contour_index = i_temp;
	  }
	// The splices are fetched in edge direction and swapped along with the indices, so
	// first_to_second always runs from the lower index to the higher one.
	CurveArray first_to_second_connecting_curve = getFirstToSecondSpliceToUse();
        if (first_to_second_connecting_curve == null)
          first_to_second_connecting_curve = getStraightFirstToSecondSpliceToUse();
	CurveArray second_to_first_connecting_curve = getSecondToFirstSpliceToUse();
        if (second_to_first_connecting_curve == null)
          second_to_first_connecting_curve = getStraightSecondToFirstSpliceToUse();
	if (b_swapped)
	  {
	    CurveArray temp = first_to_second_connecting_curve;
	    first_to_second_connecting_curve = second_to_first_connecting_curve;
	    second_to_first_connecting_curve = temp;
	  }
	// build the points of the shortened original curve
	Point[] i_all_original_points = i_first_contour.getPoints();
	int     i_first_to_second_connecting_length
	  = first_to_second_connecting_curve.getNumberOfPoints();
	// The shortened original is points 0..first, then the forward splice, then points second..end.
	// With 20 points, indices 5 and 12 and a splice of 3, this is 6 + 3 + 8 = 17 points.
	Point[] i_all_new_original_points =
	  new Point[i_first_contour_index + 1 + i_first_to_second_connecting_length + (i_first_contour.getNumberOfPoints() - i_second_contour_index)];
	System.arraycopy(i_all_original_points, 0,
			 i_all_new_original_points, 0,
			 i_first_contour_index + 1);
	System.arraycopy(first_to_second_connecting_curve.getPoints(), 0,
			 i_all_new_original_points, i_first_contour_index + 1,
			 i_first_to_second_connecting_length);
	System.arraycopy(i_all_original_points, i_second_contour_index,
			 i_all_new_original_points,
			 i_first_contour_index + 1 + i_first_to_second_connecting_length,
			 i_first_contour.getNumberOfPoints() - i_second_contour_index);

	// now create another one that is the rest of the points between
	int     i_second_to_first_connecting_length
	  = second_to_first_connecting_curve.getNumberOfPoints();
	// The new contour is points first..second followed by the backward splice, so both cut points
	// appear on both contours. With the numbers above and a backward splice of 4, it has 8 + 4 =
	// 12 points.
	Point[] i_all_new_points =
	  new Point[1 + i_second_contour_index - i_first_contour_index + i_second_to_first_connecting_length];
	System.arraycopy(i_all_original_points, i_first_contour_index,
			 i_all_new_points, 0, 
			 1 + i_second_contour_index - i_first_contour_index);
	System.arraycopy(second_to_first_connecting_curve.getPoints(), 0,
			 i_all_new_points, 1 + i_second_contour_index - i_first_contour_index, 
			 i_second_to_first_connecting_length);

	// The original keeps its identity and only gets new points, so its keys in the hash and its
	// place in the contour lists stay valid. The new contour is always added as a closed outer
	// contour.
	i_first_contour.setPoints(i_all_new_original_points);
	CurveArray i_new_contour = new CurveArray(i_all_new_points,
						  3);
	i_new_contour.setClosed(true);
	i_new_contour.setHole(false);
	i_outer_contours.addElement(i_new_contour);

	// Now recalculate all the indexes of the cutpoints associated with the contour.
	// All the cutpoints that were before the first index stay on the original
	// contour, as do the ones after the second but shifted.  All the ones that
	// were between first and second are now owned by i_new_contour and so
	// adjusted accordingly

        int i_first_mid_crack_start_shift = i_first_contour.ensureLegalMidCrackStartPoint();
        // Both contours are normalised before remapping, and the shifts returned are subtracted
        // from the remapped indices in adjustSelfCutCutPoints.
        int i_new_mid_crack_start_shift   = i_new_contour.ensureLegalMidCrackStartPoint();
        // When the indices were swapped, the cut point with the lower index is passed first,
        // matching the order in which the arrays were built.
        if (b_swapped)
          adjustSelfCutCutPoints(i_curve_cutpoints_hash,
                                 i_first_contour, i_new_contour,
                                 CutEdge.this.m_secondCutPoint,
                                 CutEdge.this.m_firstCutPoint,
                                 i_first_mid_crack_start_shift,
                                 i_new_mid_crack_start_shift,
                                 i_first_to_second_connecting_length);
        else
          adjustSelfCutCutPoints(i_curve_cutpoints_hash,
                                 i_first_contour, i_new_contour,
                                 CutEdge.this.m_firstCutPoint,
                                 CutEdge.this.m_secondCutPoint,
                                 i_first_mid_crack_start_shift,
                                 i_new_mid_crack_start_shift,
                                i_first_to_second_connecting_length);
        // These checks only write to DebugOutput; their results neither stop nor undo the cut.
        DebugOutput.println("xxx checking for illegal cutpoint indices");
        validateCutPointIndices(i_curve_cutpoints_hash);

        DebugOutput.println("xxx checking for illegal moves");
        int i_failed_move = i_first_contour.containsIllegalLengthMidCrackMoves();
        if (i_failed_move >= 0)
          DebugOutput.println("xxx " + i_first_contour + " contains illegal length move at " + i_failed_move);
        i_failed_move = i_new_contour.containsIllegalLengthMidCrackMoves();
        if (i_failed_move >= 0)
          DebugOutput.println("xxx " + i_new_contour + " contains illegal length move at " + i_failed_move);
      }
    else
      {
        // Merging appends, after points 0..first cut, the first splice, the whole second contour
        // starting and ending at its cut point, the second splice, and the rest of the first
        // contour.
        DebugOutput.print("CutEdge.apply: cross Contour - ");
        describe();

	// in this case we connect two different contours.
	// first we get the two midcrack splice curves
	CurveArray first_contour_splice_curve = getFirstToSecondSpliceToUse();
        if (first_contour_splice_curve == null)
          first_contour_splice_curve = getStraightFirstToSecondSpliceToUse();
	CurveArray second_contour_splice_curve = getSecondToFirstSpliceToUse();
        if (second_contour_splice_curve == null)
          second_contour_splice_curve = getStraightSecondToFirstSpliceToUse();

	// shove all the points into the big array
	int i_first_contour_splice_length = 
	  first_contour_splice_curve.getNumberOfPoints();
	int i_second_contour_splice_length =
	  second_contour_splice_curve.getNumberOfPoints();
	Point[] i_first_contour_points = i_first_contour.getPoints();
	Point[] i_second_contour_points = i_second_contour.getPoints();
	int i_first_contour_length = i_first_contour.getNumberOfPoints();
	int i_second_contour_length = i_second_contour.getNumberOfPoints();
        int i_all_points_index = 0;
	// Both cut points are copied twice, which accounts for the + 2. With 10 and 8 points, cut
	// indices 3 and 5 and splices of 2 and 4, the pieces are 4 + 2 + 3 + 6 + 4 + 7 = 26 = 10 + 8 +
	// 2 + 4 + 2.
	Point[] i_all_points = 
	  new Point[i_first_contour_length + i_second_contour_length +
	            i_first_contour_splice_length + i_second_contour_splice_length + 2];
	// first_contour up to first cut point
        System.arraycopy(i_first_contour_points, 0,
	                 i_all_points, i_all_points_index,
			 i_first_contour_index + 1);
        i_all_points_index += i_first_contour_index + 1;
	// first_contour_splice_curve
	System.arraycopy(first_contour_splice_curve.getPoints(), 0,
	                 i_all_points, i_all_points_index, 
			 i_first_contour_splice_length);
        i_all_points_index += i_first_contour_splice_length;
	// second contour from second cutpoint around 
	// to the second cutpoint again
  	System.arraycopy(i_second_contour_points, i_second_contour_index,
	                 i_all_points, i_all_points_index,
			 i_second_contour_length - i_second_contour_index);
        i_all_points_index += i_second_contour_length - i_second_contour_index;
  	System.arraycopy(i_second_contour_points, 0, i_all_points, i_all_points_index, 
			 i_second_contour_index + 1);
        i_all_points_index += i_second_contour_index + 1;
	// second_contour_splice_curve
	System.arraycopy(second_contour_splice_curve.getPoints(), 0,
	                 i_all_points, i_all_points_index, 
			 i_second_contour_splice_length);
        i_all_points_index += i_second_contour_splice_length;
	// i_first_contour from the first cut point to the end
	System.arraycopy(i_first_contour_points, i_first_contour_index, 
			 i_all_points, i_all_points_index, 
			 i_first_contour_length - i_first_contour_index);

	// The first contour object receives the merged points and survives, while the second leaves
	// the lists. If the first is an outer contour, the second must be a hole, because two distinct
	// outer contours were rejected above; so it is removed from the inner list.
	i_first_contour.setPoints(i_all_points);

	// We merge the two contours and get rid of i_second_contour in the process
        if (i_first_contour.isHole() && i_second_contour.isHole())
	  // take the second loop and merge it in with the first
          i_inner_contours.removeElement(i_second_contour);
        else if (i_first_contour.isHole())
	  {
	    // then merge it in with the joined outer one
	    i_inner_contours.removeElement(i_first_contour);
            // A hole merged with an outer contour becomes the outer boundary: it leaves the inner
            // list, loses its hole flag and takes the second contour's place among the outer ones.
            i_first_contour.setHole(false);
	    i_outer_contours.addElement(i_first_contour);
	    i_outer_contours.removeElement(i_second_contour);
	  }
	else 
          i_inner_contours.removeElement(i_second_contour);

        // The merged contour's start shift is passed to adjustCutPoints, which subtracts it from
        // every remapped index.
        int i_mid_crack_start_shift = i_first_contour.ensureLegalMidCrackStartPoint();
        adjustCutPoints(i_curve_cutpoints_hash,
	                i_first_contour, i_second_contour,
                        CutEdge.this.m_firstCutPoint,
			CutEdge.this.m_secondCutPoint, 
                        i_first_contour_splice_length,
			i_second_contour_splice_length,
                        i_mid_crack_start_shift);

        DebugOutput.println("xxx checking for illegal cutpoint indices");
        validateCutPointIndices(i_curve_cutpoints_hash);

        DebugOutput.println("xxx checking for illegal moves");
        int i_failed_move = i_first_contour.containsIllegalLengthMidCrackMoves();
        if (i_failed_move >= 0)
          DebugOutput.println("xxx " + i_first_contour + " contains illegal length move at " + i_failed_move);
      }
  }

  /**
   * Remaps the cut points after a merge. Points of both contours end up in the first contour's
   * bucket, the second contour's bucket leaves the hash, and each cut point gains a replicate for
   * its second occurrence on the merged contour.
   */
  protected static void adjustCutPoints(Hashtable i_curve_cutpoints_hash,
                                        CurveArray i_first_contour,
                                        CurveArray i_second_contour,
                                        CutPoint i_first_cut_point, 
                                        CutPoint i_second_cut_point, 
                                        int i_first_splice_length,
                                        int i_second_splice_length,
                                        int i_mid_crack_start_shift)
  {
    // The first contour already holds the merged points, so its length is the merged length used
    // for wrapping. The second still has its old points, and its length serves as an offset.
    int     i_first_contour_length = i_first_contour.getNumberOfPoints();
    int     i_second_contour_length = i_second_contour.getNumberOfPoints();
    // The cut indices are captured before the loops change them, because the loops compare against
    // the old positions.
    int     i_first_contour_index = i_first_cut_point.m_i_index;
    int     i_second_contour_index = i_second_cut_point.m_i_index;

    // get rid of the f_curvature_sign info in the two cutpoints
    // as it is no longer valid
    i_first_cut_point.m_f_curvature_sign = Float.NaN;
    i_second_cut_point.m_f_curvature_sign  = Float.NaN;

    Vector  i_first_contour_hash_bucket = (Vector) 
      i_curve_cutpoints_hash.get(i_first_contour);
    Vector  i_second_contour_hash_bucket = (Vector) 
      i_curve_cutpoints_hash.get(i_second_contour);
    // the second contour has been merged into the first
    i_curve_cutpoints_hash.remove(i_second_contour);

    // cutpoints of the first contour up to the first cut point only follow
    // the start shift, the rest come after both splices and the second contour
    Enumeration enumerator = i_first_contour_hash_bucket.elements();
    while (enumerator.hasMoreElements())
      {
	CutPoint i_c_p = (CutPoint) enumerator.nextElement();
        // First-contour points at or before the cut point keep their place and only follow the
        // start shift. A shift that takes an index below 0 wraps by the merged length.
        if (i_c_p.m_i_index <= i_first_contour_index)
          {
            int i_new_index = i_c_p.m_i_index - i_mid_crack_start_shift;
            if (i_new_index < 0)
              i_new_index += i_first_contour_length;
	    i_c_p.m_i_index = i_new_index;
            continue;
          }
        // Points after the cut are pushed past both splices and the copied second contour, since
        // the rest of the first contour starts at first + L1 + n2 + L2 + 2. With first index 3, L1
        // 2, n2 8, L2 4 and no shift, old index 5 moves to 5 + 2 + 8 + 4 + 2 = 21.
        int i_new_index = i_c_p.m_i_index + i_first_splice_length + i_second_contour_length +
          i_second_splice_length + 2 - i_mid_crack_start_shift;
        if (i_new_index < 0)
          i_new_index += i_first_contour_length;
        i_c_p.m_i_index = i_new_index;
        if (!i_c_p.validateIndex())
          DebugOutput.println("XXX index problem firstContour");
      }

    // second contour cutpoints are all remapped into the first contour
    // following the first splice
    enumerator = i_second_contour_hash_bucket.elements();
    while (enumerator.hasMoreElements())
      {
	CutPoint i_c_p = (CutPoint) enumerator.nextElement();
        int i_new_index;
        // The second contour is copied starting at its cut point, which lands just after the first
        // splice. With first index 3 and L1 2, second-contour index 5 lands at 6, so old 7 becomes
        // 8, and old 0 follows the tail at 6 + (8 - 5) + 0 = 9.
        if (i_c_p.m_i_index >= i_second_contour_index)
          i_new_index = i_first_contour_index + i_first_splice_length + 1 +
            i_c_p.m_i_index - i_second_contour_index;
        else
          i_new_index = i_first_contour_index + i_first_splice_length + 1 +
            (i_second_contour_length - i_second_contour_index) + i_c_p.m_i_index;
        i_new_index -= i_mid_crack_start_shift;
        if (i_new_index < 0)
          i_new_index += i_first_contour_length;
        i_c_p.m_i_index = i_new_index;
        // The point now belongs to the merged contour and is appended to its bucket, after the
        // first loop has finished enumerating that bucket.
        i_c_p.m_contour = i_first_contour;
        i_first_contour_hash_bucket.addElement(i_c_p);
        if (!i_c_p.validateIndex())
          DebugOutput.println("XXX index problem secondContour");
      }

    // the cut points appear a second time on the merged contour
    CutPoint i_first_cut_point_replicate = new CutPoint(i_first_cut_point);
    int i_new_index = i_first_cut_point_replicate.m_i_index + i_first_splice_length +
      i_second_contour_length + i_second_splice_length + 2;
    i_first_cut_point_replicate.m_i_index = i_new_index % i_first_contour_length;
    if (!i_first_cut_point_replicate.validateIndex())
      DebugOutput.println("XXX index problem firstCutPointReplicate");
    CutPoint i_second_cut_point_replicate = new CutPoint(i_second_cut_point);
    i_new_index = i_second_cut_point_replicate.m_i_index + i_second_contour_length;
    i_second_cut_point_replicate.m_i_index = i_new_index % i_first_contour_length;
    if (!i_second_cut_point_replicate.validateIndex())
      DebugOutput.println("XXX index problem secondCutPointReplicate");
    i_first_contour_hash_bucket.addElement(i_first_cut_point_replicate);
    i_first_contour_hash_bucket.addElement(i_second_cut_point_replicate);

    // edges touching a cut point that lie in the left half plane of the cut
    // are moved to the replicate, the others are dropped from the replicate
    enumerator = i_first_contour_hash_bucket.elements();
    while (enumerator.hasMoreElements())
      {
	CutPoint i_cut_point = (CutPoint) enumerator.nextElement();
	Vector i_cut_edges = i_cut_point.m_v_cutEdges;
	for (int i_counter = 0; i_counter < i_cut_edges.size(); i_counter++)
	  {
	    CutEdge i_edge = (CutEdge) i_cut_edges.elementAt(i_counter);
	    // Edges not starting at a cut point are examined only when they end at one. The else
	    // branch below handles edges starting at one of the two cut points, using the far end for
	    // the side test.
	    if (i_edge.m_firstCutPoint != i_first_cut_point &&
		i_edge.m_firstCutPoint != i_second_cut_point)
	      {
		if (i_edge.m_secondCutPoint == i_first_cut_point ||
		    i_edge.m_secondCutPoint == i_second_cut_point)
		  {
		    if (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(i_edge.m_firstCutPoint,
									     i_second_cut_point,
									     i_first_cut_point))
		      {
			// The counter is decremented after removal so that the element sliding into this slot
			// is not skipped.
			i_cut_edges.removeElementAt(i_counter--);
			if (i_edge.m_secondCutPoint == i_first_cut_point)
			  i_edge.m_secondCutPoint = i_first_cut_point_replicate;
			else
			  i_edge.m_secondCutPoint = i_second_cut_point_replicate;
		      }
		    else if (i_edge.m_secondCutPoint == i_first_cut_point)
		      i_first_cut_point_replicate.removeEdge(i_edge);
		    else
		      i_second_cut_point_replicate.removeEdge(i_edge);
		  }
	      }
	    else if (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(i_edge.m_secondCutPoint,
									  i_second_cut_point,
									  i_first_cut_point))
	      {
		i_cut_edges.removeElementAt(i_counter--);
		if (i_edge.m_firstCutPoint == i_first_cut_point)
		  i_edge.m_firstCutPoint = i_first_cut_point_replicate;
		else
		  i_edge.m_firstCutPoint = i_second_cut_point_replicate;
	      }
	    else if (i_edge.m_firstCutPoint == i_first_cut_point)
	      i_first_cut_point_replicate.removeEdge(i_edge);
	    else
	      i_second_cut_point_replicate.removeEdge(i_edge);
	  }
      }
  }

  /**
   * Remaps the cut points after a self cut, replacing the original bucket with two new Vectors:
   * one for the shortened original and one for the new contour. i_index_compensation and
   * i_new_curve_index_compensation are the start shifts of the two contours, and
   * i_first_spline_length is the forward splice length. i_first_cut_point must be the cut point
   * with the lower index.
   */
  protected static void adjustSelfCutCutPoints(Hashtable i_curve_cutpoints_hash,
                                               CurveArray i_orig_curve_array,
                                               CurveArray i_new_curve_array, 
                                               CutPoint i_first_cut_point, 
                                               CutPoint i_second_cut_point,
                                               int i_index_compensation,
                                               int i_new_curve_index_compensation,
                                               int i_first_spline_length)
  {
    CutPoint i_new_first_cut_point = null;
    CutPoint i_new_second_cut_point = null;
    int i_orig_curve_array_length  = i_orig_curve_array.getNumberOfPoints();
    int i_new_curve_array_length   = i_new_curve_array.getNumberOfPoints();
    int i_orig_first_cut_point     = i_first_cut_point.m_i_index;
    int i_orig_second_cut_point    = i_second_cut_point.m_i_index;

    Vector  i_old_cut_point_list = (Vector) i_curve_cutpoints_hash.get(i_orig_curve_array);
    Vector  i_new_orig_cut_point_list = new Vector();
    Vector  i_new_new_cut_point_list = new Vector();
    i_curve_cutpoints_hash.put(i_orig_curve_array, i_new_orig_cut_point_list);
    i_curve_cutpoints_hash.put(i_new_curve_array, i_new_new_cut_point_list);

    Enumeration enumerator = i_old_cut_point_list.elements();
    while (enumerator.hasMoreElements())
      {
	CutPoint i_c_p = (CutPoint) enumerator.nextElement();
        
        // The first cut point stays on the original at its old index less the shift. Its replicate
        // opens the new contour at index 0 less the new shift, wrapped by the new length.
        if (i_first_cut_point == i_c_p)
          {
            int i_cut_point_index = i_c_p.m_i_index - i_index_compensation;
            if (i_cut_point_index < 0)
              i_cut_point_index += i_orig_curve_array_length;
            i_c_p.m_i_index = i_cut_point_index;
            i_c_p.m_f_curvature_sign = Float.NaN;
            i_new_orig_cut_point_list.addElement(i_c_p);
            if (!i_c_p.validateIndex())
              DebugOutput.println("XXX index problem firstCutPoint");
            i_new_first_cut_point = new CutPoint(i_c_p);
            i_new_first_cut_point.m_contour = i_new_curve_array;
            i_new_new_cut_point_list.addElement(i_new_first_cut_point);
            i_cut_point_index = -i_new_curve_index_compensation;
            if (i_cut_point_index < 0)
              i_cut_point_index += i_new_curve_array_length;
            i_new_first_cut_point.m_i_index = i_cut_point_index;
            if (!i_new_first_cut_point.validateIndex())
              DebugOutput.println("XXX index problem firstCutPointReplicate");
            continue;
          }
        // The copy is taken before the index changes, so it still holds the old index. On the
        // original, the second cut point follows the splice at first + L1 + 1; on the new contour,
        // it sits at old second minus first. With 20 points, cut indices 5 and 12, L1 3 and no
        // shifts, this gives 9 and 7.
        if (i_second_cut_point == i_c_p)
          {
            i_new_second_cut_point = new CutPoint(i_c_p);
            int i_cut_point_index = 
              (i_orig_first_cut_point + i_first_spline_length + 1 - i_index_compensation);
            if (i_cut_point_index < 0)
              i_cut_point_index += i_orig_curve_array_length;
            i_c_p.m_i_index = i_cut_point_index;
            i_c_p.m_f_curvature_sign  = Float.NaN;
            i_new_orig_cut_point_list.addElement(i_c_p);
            if (!i_c_p.validateIndex())
              DebugOutput.println("XXX index problem secondCutPoint");
            i_new_second_cut_point.m_contour = i_new_curve_array;
            i_cut_point_index = 
              (i_new_second_cut_point.m_i_index - i_orig_first_cut_point -
	       i_new_curve_index_compensation);
            if (i_cut_point_index < 0)
              i_cut_point_index += i_new_curve_array_length;
            i_new_second_cut_point.m_i_index = i_cut_point_index;
            i_new_new_cut_point_list.addElement(i_new_second_cut_point);
            if (!i_new_second_cut_point.validateIndex())
              DebugOutput.println("XXX index problem secondCutPointReplicate");
            continue;
          }
        // Points before the first cut keep their index less the shift. Points after the second cut
        // shift by first + L1 + 1 - second, so with the numbers above old 15 becomes 12.
        if (i_c_p.m_i_index < i_orig_first_cut_point)
          {
            int i_cut_point_index = 
              (i_c_p.m_i_index - i_index_compensation);
            if (i_cut_point_index < 0)
              i_cut_point_index += i_orig_curve_array_length;
            i_c_p.m_i_index = i_cut_point_index;
            i_new_orig_cut_point_list.addElement(i_c_p);
            if (!i_c_p.validateIndex())
              DebugOutput.println("XXX index problem aCutPoint before splice");
          }
        else if (i_c_p.m_i_index > i_orig_second_cut_point)
          {
            int i_cut_point_index = 
              i_orig_first_cut_point + i_first_spline_length + 
              (i_c_p.m_i_index - i_orig_second_cut_point) + 
              1 - i_index_compensation;
            if (i_cut_point_index < 0)
              i_cut_point_index += i_orig_curve_array_length;
            i_c_p.m_i_index = i_cut_point_index;
            i_new_orig_cut_point_list.addElement(i_c_p);
            if (!i_c_p.validateIndex())
              DebugOutput.println("XXX index problem aCutPoint after splice");
          }
        // stuff between gets put into the new contour
	else    
          {
            // Points strictly between the cuts move to the new contour at their offset from the
            // first cut, so with the numbers above old 8 becomes 3.
            int i_cut_point_index = 
              (i_c_p.m_i_index - i_orig_first_cut_point - (i_new_curve_index_compensation));
            if (i_cut_point_index < 0)
              i_cut_point_index += i_new_curve_array_length;
            i_c_p.m_i_index = i_cut_point_index;
            i_c_p.m_contour = i_new_curve_array;
            i_new_new_cut_point_list.addElement(i_c_p);
            if (!i_c_p.validateIndex())
              DebugOutput.println("XXX index problem aCutPoint on new contour");
          }
      }
    
    // now we have to clean up the edge lists of edges that were on 
    // multiple contours and are now on one or remain on two.
    
    // for both contour lists
    enumerator = i_new_orig_cut_point_list.elements();
    
    // Two passes clean up the edge lists: the first over the original contour's points and the
    // second over the new contour's, with the enumerator switched at the end of each pass. Edges
    // with neither end on the scanned point's contour are removed from its list in both passes.
    // The remaining rules apply only in the first pass.
    for (int i_contour = 0; i_contour < 2; i_contour++)
      {
	while (enumerator.hasMoreElements())
	  {
	    CutPoint i_cut_point = (CutPoint) enumerator.nextElement();
	    Vector i_cut_edges = i_cut_point.m_v_cutEdges;
	    for (int i_counter = 0; i_counter < i_cut_edges.size(); i_counter++)
	      {
		CutEdge i_edge = (CutEdge) i_cut_edges.elementAt(i_counter);
		// if neither end of the edge is on this cutpoint's contour
		if (i_edge.m_firstCutPoint.m_contour != i_cut_point.m_contour &&
		    i_edge.m_secondCutPoint.m_contour != i_cut_point.m_contour)
		  {
		    i_cut_edges.removeElementAt(i_counter--);
		    continue;
		  }
		if (i_contour <= 0)
		  // we are the original so we make sure that edges from
		  // original to new are moved onto the replicates
		  {
		    // An edge joining the original and the new contour is removed from the scanned list.
		    // When the scanned point is a cut point, the matching end is retargeted to that
		    // point's replicate on the new contour.
		    if ((i_edge.m_firstCutPoint.m_contour == i_orig_curve_array &&
			 i_edge.m_secondCutPoint.m_contour == i_new_curve_array) ||
			(i_edge.m_firstCutPoint.m_contour == i_new_curve_array &&
			 i_edge.m_secondCutPoint.m_contour == i_orig_curve_array))
		      {
			i_cut_edges.removeElementAt(i_counter--);
			if (i_cut_point == i_first_cut_point)
			  {
			    if (i_edge.m_firstCutPoint == i_first_cut_point)
			      i_edge.m_firstCutPoint = i_new_first_cut_point;
			    else if (i_edge.m_secondCutPoint == i_first_cut_point)
			      i_edge.m_secondCutPoint = i_new_first_cut_point;
			  }
			else if (i_cut_point == i_second_cut_point)
			  {
			    if (i_edge.m_firstCutPoint == i_second_cut_point)
			      i_edge.m_firstCutPoint = i_new_second_cut_point;
			    else if (i_edge.m_secondCutPoint == i_second_cut_point)
			      i_edge.m_secondCutPoint = i_new_second_cut_point;
			  }
			continue;
		      }
		    // edges from a cut point leaving the original contour that lie
		    // in the left half plane of the cut are moved onto the replicate
		    if (((i_edge.m_firstCutPoint == i_first_cut_point &&
			  i_edge.m_secondCutPoint.m_contour != i_orig_curve_array) ||
			 (i_edge.m_firstCutPoint == i_second_cut_point &&
			  i_edge.m_secondCutPoint.m_contour != i_orig_curve_array)) &&
			Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(i_edge.m_secondCutPoint,
									     i_second_cut_point, 
									     i_first_cut_point))
		      {
			i_cut_edges.removeElementAt(i_counter--);
			if (i_edge.m_firstCutPoint == i_first_cut_point)
			  i_edge.m_firstCutPoint = i_new_first_cut_point;
			else
			  i_edge.m_firstCutPoint = i_new_second_cut_point;
		      }
		    else if (((i_edge.m_secondCutPoint == i_first_cut_point &&
			       i_edge.m_firstCutPoint.m_contour != i_orig_curve_array) ||
			      (i_edge.m_secondCutPoint == i_second_cut_point &&
			       i_edge.m_firstCutPoint.m_contour != i_orig_curve_array)) &&
			     Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(i_edge.m_firstCutPoint,
										  i_second_cut_point, 
										  i_first_cut_point))
		      {
			i_cut_edges.removeElementAt(i_counter--);
			if (i_edge.m_secondCutPoint == i_first_cut_point)
			  i_edge.m_secondCutPoint = i_new_first_cut_point;
			else
			  i_edge.m_secondCutPoint = i_new_second_cut_point;
		      }
		  }
	      }
	  }
	enumerator = i_new_new_cut_point_list.elements();
      }
  }





  /**
   * Returns whether every cut point in every bucket has a valid index. Once one check fails, &&
   * stops calling validateIndex on the rest.
   */
  protected boolean validateCutPointIndices(Hashtable ht_curve_array_cut_points)
  {
    boolean b_return = true;
    Enumeration enumerator = ht_curve_array_cut_points.elements(); 
    while (enumerator.hasMoreElements())
    {
      Vector v_cutpoints = (Vector) enumerator.nextElement();
      for (int i_counter = 0; i_counter < v_cutpoints.size(); i_counter++)
        {
          CutPoint i_cp = (CutPoint) v_cutpoints.elementAt(i_counter);
          b_return = b_return && i_cp.validateIndex();
        }
    }
    return b_return;
  }



  /**
   * The line runs between the cut points themselves, not between the contour points looked up by
   * their indices as in applyByDraw.
   */
  public CurveArray getLine()
  {
    return CurveArray.drawQuantized4ConnectedLineSegment(m_firstCutPoint,
						      m_secondCutPoint);
  }

  /**
   * A null splice here makes apply fall back to the straight splice built from the contour
   * directions.
   */
  public void setFirstToSecondSpliceToUse(CurveArray i_spliceToUse)
  {
    m_firstToSecondSpliceToUse = i_spliceToUse;
  }

  public CurveArray getFirstToSecondSpliceToUse()
  {
    return m_firstToSecondSpliceToUse;
  }

  public void setSecondToFirstSpliceToUse(CurveArray i_spliceToUse)
  {
    m_secondToFirstSpliceToUse = i_spliceToUse;
  }

  public CurveArray getSecondToFirstSpliceToUse()
  {
    return m_secondToFirstSpliceToUse;
  }


  /**
   * Builds a mid-crack curve from the first cut point to the second. The start direction is the
   * step onto the first cut point from its predecessor, wrapping to the last point at index 0. The
   * end direction is the step from the second cut point to its successor, wrapping to point 0 at
   * the last index.
   */
  public CurveArray getStraightFirstToSecondSpliceToUse()
  {
    CurveArray i_firstContour = m_firstCutPoint.m_contour;
    CurveArray i_secondContour = m_secondCutPoint.m_contour;
    int        i_firstContourIndex = m_firstCutPoint.m_i_index;
    int        i_secondContourIndex = m_secondCutPoint.m_i_index;
    int        i_d_first, i_d_second;
    Point      i_firstContourPrevPoint = 
      (i_firstContourIndex != 0) ? 
        i_firstContour.getIthPoint(i_firstContourIndex - 1) :
        i_firstContour.getLastPoint();
    i_d_first   = CurveArray.getDirectionBetween(i_firstContourPrevPoint, 
					     m_firstCutPoint);
    Point i_secondContourNextPoint = 
      (i_secondContourIndex != (i_secondContour.getNumberOfPoints() - 1)) ?
        i_secondContour.getIthPoint(i_secondContourIndex + 1) :
        i_secondContour.getIthPoint(0);
    i_d_second  = CurveArray.getDirectionBetween(m_secondCutPoint, 
                                                 i_secondContourNextPoint);
    return CurveArray.getMidCrackCurveBetween(m_firstCutPoint,
                                              i_d_first,
                                              m_secondCutPoint,
                                              i_d_second);
  }

  /**
   * Builds the return curve from the second cut point to the first. Both directions are steps onto
   * a cut point from its predecessor on its own contour, each wrapping to that contour's last
   * point at index 0.
   */
  public CurveArray getStraightSecondToFirstSpliceToUse()
  {
    CurveArray i_firstContour = m_firstCutPoint.m_contour;
    CurveArray i_secondContour = m_secondCutPoint.m_contour;
    int        i_firstContourIndex = m_firstCutPoint.m_i_index;
    int        i_secondContourIndex = m_secondCutPoint.m_i_index;
    int        i_d_first, i_d_second;
    Point      i_secondContourPrevPoint = 
      (i_secondContourIndex != 0) ? 
        i_secondContour.getIthPoint(i_secondContourIndex - 1) :
        i_secondContour.getLastPoint();
    i_d_second   = CurveArray.getDirectionBetween(i_secondContourPrevPoint, 
                                                  m_secondCutPoint);
    Point i_firstContourPrevPoint = 
      (i_firstContourIndex != 0) ?
        i_firstContour.getIthPoint(i_firstContourIndex - 1) :
        i_firstContour.getLastPoint();
    i_d_first  = CurveArray.getDirectionBetween(i_firstContourPrevPoint, 
		                           m_firstCutPoint);
    return CurveArray.getMidCrackCurveBetween(m_secondCutPoint,
                                              i_d_second,
                                              m_firstCutPoint,
                                              i_d_first);
  }

  /**
   * Returns 0 for an invalidated edge, whose spine list is null.
   */
  public int numberSpinesCrossed()
  {
    if (m_spinePoints == null)
      return 0;
    return m_spinePoints.size();
  }

  /**
   * Endpoints of the cut. The remapping methods may retarget an edge's endpoints to replicate cut
   * points.
   */
  CutPoint                      m_firstCutPoint;
  /**
   * ObjectPointPair entries of Spine and crossing point, merged per spine within 2 units; null
   * after invalidate.
   */
  Vector                        m_spinePoints;
  CutPoint                      m_secondCutPoint;
  /**
   * Splices set from outside; when one is null, apply uses the matching straight splice.
   */
  CurveArray                    m_firstToSecondSpliceToUse;
  CurveArray                    m_secondToFirstSpliceToUse;
  /**
   * Length of the cut, used by getScore for the length term and the window sizes. The subgraph
   * traversal temporarily negates it as a visited mark, and invalidate sets it to NaN.
   */
  float                         m_f_distance;
  /**
   * Cached score; NaN means getScore must compute it.
   */
  float                         m_f_score = Float.NaN;
}
