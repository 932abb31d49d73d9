/*
 * Builds and scores hypotheses that a set of points lies along one circular arc, and grows them
 * one point at a time. Each cluster fits an arc to its ordered support and collects nearby
 * non-support points from the Delaunay graph as excluded points. It then scores itself from fit
 * quality, widest gap and excluded-point clearance, and registers itself with every support point.
 * Seeds are two-point clusters taken over Delaunay edges. The extension methods add one end
 * neighbor at a time, sort the candidates with capc_score_comparator and follow the first one;
 * generateExtensionHypotheses2 reuses a cluster already registered on the tail point. A separate
 * static path samples random point sets, bins the same three fit measures and counts them in a
 * five-dimensional table.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.NChooseK;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.PointSupportSeqIterator;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.tokens.ChainGroup;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * The constructors derive m_arc, m_bbox, m_excluded_points and m_score from the support sequence
 * once. No method here refreshes them when the sequence changes.
 */
public class CircularArcPointCluster extends ChainGroup implements IBoundingBox {
    public Arc m_arc;
    /**
     * Arc length divided by the largest deviation of a support point from m_arc. Written by
     * figureCAPCScore.
     */
    public float m_fit_quality;
    /**
     * Largest deviation of a support point from m_arc. It also sets the distance cutoff in the
     * extension methods once the support has 5 or more points.
     */
    public float m_max_dev;
    /**
     * Set from the return of figureCAPCScore() in every constructor; that method holds the
     * formula.
     */
    public float m_score;  // heuristic for goodness of the cluster
    public BoundingBox m_bbox;
    /**
     * Non-support points found around the support in the Delaunay graph. Their distance to the arc
     * drives the clearance factor of the score.
     */
    public DList /* of IPoint */ m_excluded_points;
    public PointSupportSeq m_psupport_seq;
    /**
     * Candidate one-point extensions sorted by capc_score_comparator. Null until a
     * generateExtensionHypotheses method runs, and replaced on each run.
     */
    public DList /* of CircularArcPointCluster */ m_extension_hypotheses;
    /**
     * Excluded points closer than hthickness to the arc. Rebuilt on each call to
     * figureExcludedPointsNearMissCost and null before the first call.
     */
    public DList /* of IPoint */ m_should_have_these_points;
    /**
     * Builds a cluster from an unordered list; the first element is the reference for ordering
     * along the arc. The bounding box comes from the list passed in rather than the sorted
     * sequence. The steps run in this order because the score reads both m_arc and
     * m_excluded_points.
     */
    public CircularArcPointCluster (DList /*of PointSupporter*/ point_list) {
        IPoint arbitrary_ref_point = (IPoint) point_list.at(0);
        m_psupport_seq = new PointSupportSeq(point_list, true);
        // sort the seq so they form a circular arc
        boolean okay = m_psupport_seq.sortPointsForCircularArc(arbitrary_ref_point);
        // A failed sort is only reported, and the arc is still fitted to whatever order the
        // sequence then holds.
        if (!(okay)) 
            DebugOutput.println("cannot fit circle to points m_psupport_seq " + m_psupport_seq.toString());
        if (!(okay)) m_psupport_seq.describe();
        PointSupportSeqIterator iterator = 
            (PointSupportSeqIterator) m_psupport_seq.elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_bbox = BoundingBox.returnBoundingBoxOfIPoints(point_list);
        // Excluded points must exist before scoring, since figureCAPCScore measures their
        // clearance from m_arc.
        m_excluded_points = gatherExcludedDelaunayQuadNeighbors(m_psupport_seq);
        m_score = figureCAPCScore();
        // Registration lets getExistingCircularArcPointCluster later find this cluster from any of
        // its support points.
        tellSupportAboutThisHypothesis();
        // capc_count is static and counts clusters from every constructor, including rejected
        // seeds and extension candidates.
        ++capc_count;
    }

    /**
     * Two-point form used for seeds. ip1 is the ordering reference, and the bounding box comes
     * from the support objects after sorting.
     */
    public CircularArcPointCluster (IPoint ip1, IPoint ip2) {
        IPoint arbitrary_ref_point = ip1;
        m_psupport_seq = new PointSupportSeq(ip1, true);
        m_psupport_seq.addTail(ip2);
        // sort the seq so they form a circular arc
        boolean okay = m_psupport_seq.sortPointsForCircularArc(arbitrary_ref_point);
        if (!(okay)) 
            DebugOutput.println("cannot fit circle to points m_psupport_seq " + m_psupport_seq.toString());
        if (!(okay)) m_psupport_seq.describe();
        PointSupportSeqIterator iterator = 
            (PointSupportSeqIterator) m_psupport_seq.elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_bbox = BoundingBox.returnBoundingBoxOfIPoints(getSupportObjects());
        m_excluded_points = gatherExcludedDelaunayQuadNeighbors(m_psupport_seq);
        m_score = figureCAPCScore();
        tellSupportAboutThisHypothesis();
        ++capc_count;
    }

    /**
     * Shared by all instances and never reset in this class.
     */
    public static int capc_count = 0;
    /**
     * Takes the sequence as given, with no sorting, so the caller must supply points already in
     * arc order. The extension methods meet this by adding the new point at the head or tail of a
     * copy of an ordered sequence. The object passed in becomes this cluster's support.
     */
    public CircularArcPointCluster (PointSupportSeq point_seq) {
        m_psupport_seq = point_seq;
        PointSupportSeqIterator iterator = 
            (PointSupportSeqIterator) m_psupport_seq.elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_bbox = BoundingBox.returnBoundingBoxOfIPoints(getSupportObjects());
        m_excluded_points = gatherExcludedDelaunayQuadNeighbors(m_psupport_seq);
        m_score = figureCAPCScore();
        tellSupportAboutThisHypothesis();
        ++capc_count;
    }

    @Override
    public void describe() {
        DebugOutput.print(toString() + " arc: " + m_arc.toString() + " max_dev: " + m_max_dev + " fit_quality: " + m_fit_quality + " score: " + m_score + " support: (");
        Enumeration iterator = m_psupport_seq.elements();
        while (iterator.hasMoreElements()) DebugOutput.print(iterator.nextElement().toString() + " ");
        DebugOutput.println(")");
    }

    public Arc getCircularArcFit(){
        return m_arc;
    }

    public float getScore() { return m_score; }

    public Arc getArc()
           {return m_arc; }


    public DList  /*of IPoint*/getExcludedPoints()
           {return m_excluded_points; }


    public PointSupportSeq getSupport()
           {return m_psupport_seq; }


    /**
     * getSupportL and getSupportSeq return the same PointSupportSeq object as getSupport, typed as
     * the interfaces it implements.
     */
    @Override
    public SupportL getSupportL()
           {return m_psupport_seq; }

    @Override
    public SupportSeq getSupportSeq()
           {return m_psupport_seq; }

    @Override
    public DList getSupportObjects(){
       return m_psupport_seq.getSupportObjects();
    }

    /**
     * Returns the list from the latest generate call, or null if none has run.
     */
    public DList getExtensionHypotheses()
           {return m_extension_hypotheses; }

    /**
     * Adds this cluster to the supported-hypotheses list of each support point. Every element must
     * be an IClusterablePoint, or the cast fails with ClassCastException.
     */
    public void tellSupportAboutThisHypothesis(){
        PointSupportSeqIterator iterator = 
            (PointSupportSeqIterator) m_psupport_seq.elements();
        while (iterator.hasMoreElements()) {
            IClusterablePoint ipc = (IClusterablePoint) iterator.nextElement();
            ipc.addSupportedHypothesis(this);
        }
    }

    // gathers all the points adjacent to points on support_list via in the Delaunay graph
    public static DList /*of IDelaunay*/
    gatherExcludedDelaunayNeighbors(SupportL supportl) {
        // Visits the Delaunay ring of each support point. It starts from the point's stored edge,
        // steps with Onext to the next edge sharing that origin until it returns to the start, and
        // takes each edge's destination as a neighbor.
        Enumeration support_iterator = supportl.elements();
        DList this_neighbor_list = new DList();
        DList excluded_neighbor_list = new DList();
        while (support_iterator.hasMoreElements()) {
            IDelaunay support_point = 
                (IDelaunay) support_iterator.nextElement();
            DelaunayGraphPoint dgp = (DelaunayGraphPoint) support_point.getIDelaunayGraphPoint();
            IDelaunay last_neighbor_point = null;
            DelaunayEdge starting_edge = dgp.getDelaunayEdge();
            DelaunayEdge this_edge = starting_edge;
            // The starting edge is handled before the loop, because the loop stops as soon as
            // this_edge equals starting_edge.
            DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt ();
            IDelaunay neighbor_point = neighbor_dgp.getRefObject();
            // Graph points with a null reference object are skipped, as are support points and
            // points already gathered. The result therefore holds each outside neighbor once, in
            // order of discovery.
            if (neighbor_point != null) {
                if ((!supportl.contains(neighbor_point)) &&
                    (!excluded_neighbor_list.contains(neighbor_point))) {
                    excluded_neighbor_list.add(neighbor_point);
                } // checked for support OK
            } // null
            this_edge = this_edge.Onext();
            while (!(this_edge == starting_edge)) {
                neighbor_dgp = this_edge.getDestPt ();
                neighbor_point = neighbor_dgp.getRefObject();
                if (neighbor_point != null) {
                    if ((!supportl.contains(neighbor_point)) &&
                        (!excluded_neighbor_list.contains(neighbor_point))) {
                        excluded_neighbor_list.add(neighbor_point);
                    } // checked for support OK
                } // null
                this_edge = this_edge.Onext();
            } // while Onext not starting edge neighbor gather
        } // while support points iterator
        return excluded_neighbor_list;
    } // scan

     // gathers all the points adjacent to points on support_list via in the Delaunay graph
    // and from the Delaunay quad meshes immediately adjacent to adjacent to the support points
    // this means that we should correctly get all the points near rather than just on the arc
     public static DList /*of IDelaunay*/
    gatherExcludedDelaunayQuadNeighbors(SupportL supportl) {
        // Like gatherExcludedDelaunayNeighbors, but each step also takes one further point. It
        // reverses the current edge so it starts at the neighbor, advances Onext twice around that
        // neighbor, and takes that edge's destination.
        Enumeration support_iterator = supportl.elements();
        DList this_neighbor_list = new DList();
        DList excluded_neighbor_list = new DList();
        while (support_iterator.hasMoreElements()) {
            IDelaunay support_point = 
                (IDelaunay) support_iterator.nextElement();
            DelaunayGraphPoint dgp = (DelaunayGraphPoint) support_point.getIDelaunayGraphPoint();
            // Inside the loop this marker is set to every non-null neighbor, support or not. It
            // stays null only after a null neighbor, or when the first neighbor is null or on the
            // support.
            IDelaunay last_nonsupport_neighbor_point = null;
            DelaunayEdge starting_edge = dgp.getDelaunayEdge();
            DelaunayEdge this_edge = starting_edge;
            DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt ();
            IDelaunay neighbor_point = neighbor_dgp.getRefObject();
            if (neighbor_point != null) {
                // For the first edge the neighbor is recorded but no quad point is taken; the
                // starting edge's quad point is taken after the loop instead.
                if (!supportl.contains(neighbor_point)) {
                    last_nonsupport_neighbor_point = neighbor_point;
                    if (!excluded_neighbor_list.contains(neighbor_point)) {
                        excluded_neighbor_list.add(neighbor_point);
                    } // checked for support OK
                }
            } // null
            this_edge = this_edge.Onext();
            while (!(this_edge == starting_edge)) {
                neighbor_dgp = this_edge.getDestPt ();
                neighbor_point = neighbor_dgp.getRefObject();
                if (neighbor_point != null) {
                    if ((!supportl.contains(neighbor_point)) &&
                        (!excluded_neighbor_list.contains(neighbor_point))) {
                        excluded_neighbor_list.add(neighbor_point);
                    } // checked for support OK
                    
                    // now gather everyone in this quad cell
                    // but not if the point is on support
                    if (last_nonsupport_neighbor_point != null) {
                        DelaunayGraphPoint quad_dgp = 
                            this_edge.Sym().Onext().Onext().getDestPt();
                        IDelaunay quad_point = quad_dgp.getRefObject();
                        if (quad_point != null) {
                            if ( (!supportl.contains(quad_point)) &&
                                (!excluded_neighbor_list.contains(quad_point))) {
                                excluded_neighbor_list.add(quad_point);
                            } // checked for support OK
                        }
                    }
                    last_nonsupport_neighbor_point = neighbor_point;
                } else last_nonsupport_neighbor_point = null;
                this_edge = this_edge.Onext();
            } // while Onext not starting edge neighbor gather
            // tie it up at the end
            neighbor_dgp = this_edge.getDestPt ();
            neighbor_point = neighbor_dgp.getRefObject();
            // now gather everyone in this quad cell
            // but not if the point is on support
            if ((neighbor_point != null)
                & (last_nonsupport_neighbor_point != null)) {
                DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
                IDelaunay quad_point = quad_dgp.getRefObject();
                if (quad_point != null) {
                    if ((!supportl.contains(quad_point)) &&
                        (!(excluded_neighbor_list.contains(quad_point)))) {
                        excluded_neighbor_list.add(quad_point);
                    } // checked for support OK
                }
            }
        } // while support points iterator
        return excluded_neighbor_list;
    } // scan


    public static final float SCORE_ANGULAR_EXTENT_FACTOR = 30.0f;
    public static final float SCORE_ANGULAR_EXTENT_TOL = 0.43633f;
    /**
     * Scores with no debug output; the constructors call this form.
     */
    public float figureCAPCScore () {
        return (figureCAPCScore(false));
    }

    /**
     * Computes three measures from the ordered support and the fitted arc, turns each into a
     * factor clamped to [0, 1], and returns the support size times the three factors. It also
     * writes m_max_dev and m_fit_quality. The local m_score below hides the field, so the field
     * changes only where a caller assigns the return value.
     */
    public float figureCAPCScore (boolean tell) {
        IPoint p1, p2;
        // Largest distance between consecutive support points in sequence order, so it depends on
        // the arc sorting. With a single point it stays 0.
        float max_successive_dist = 0.0f;
        PointSupportSeqIterator pss_iterator = 
            (PointSupportSeqIterator) m_psupport_seq.elements();
        p1 = (IPoint) pss_iterator.nextElement();
        while (pss_iterator.hasMoreElements()) {
            p2 = (IPoint) (pss_iterator.nextElement());
            float this_dist = Geometry.twoPointDistance(p1, p2);
            max_successive_dist = Fmath.max(this_dist, max_successive_dist);
            p1 = p2;
        }

        pss_iterator = (PointSupportSeqIterator) m_psupport_seq.elements();
        m_max_dev = PointSequenceAuxClass.circularArcFitQualityMaxDeviation(pss_iterator,
                                                              m_arc);
        // An arc 40 long whose worst point lies 0.8 off gives a fit quality of 50.
        m_fit_quality = m_arc.getArcLength() / m_max_dev;

        // Scales the arc's angular extent by the widest gap's share of the arc length, which
        // approximates the angle that gap spans. An extent of 2.0 with a gap of 10 on a length of
        // 40 gives 0.5.
        float max_angular_extent = (float)Fmath.abs(m_arc.getAngularExtent() * max_successive_dist / 
                m_arc.getArcLength());
        // The closest excluded point's distance is divided below by the widest gap, so clearance
        // is measured in the support's own spacing. A clearance of 6 with a gap of 10 gives 0.6.
        float min_excluded_dist = Geometry.minPointDistToCircularArc(m_excluded_points,
                                                           m_arc, true);
        // scale with max successive dist
        float min_excluded_dist_quality = min_excluded_dist / max_successive_dist;

        // the score is given by N_included_points * fit_quality_penalty_term * max_angular_extent_penalty_term * near_excluded_point_penalty_term
        // each term is a linear ramp clamped to [0, 1]
        max_angular_extent = (float)Fmath.abs(m_arc.getAngularExtent() *
                 max_successive_dist / m_arc.getArcLength());
        float n_included_points = getSupport().size();
        // The fit factor ramps from 0 at fit quality 5 to 1 at 50, so 27.5 gives 0.5.
        float fit_quality_penalty_term = Fmath.max(0.0f,Fmath.min(1.0f, (m_fit_quality - 5.0f)/(45.0f)));
        // The gap factor falls from 1 at angle 0 to 0 at 1.39. An angle of 0.695 gives 0.5, and
        // 1.39 or more zeroes the whole score.
        float max_angular_extent_penalty_term =  Fmath.max(0.0f,Fmath.min(1.0f,(1 - max_angular_extent/1.39f)));
        // The clearance factor ramps from 0 at 0.2 to 1 at 1.0, so 0.6 gives 0.5.
        float near_excluded_point_penalty_term = Fmath.max(0.0f,Fmath.min(1.0f, (min_excluded_dist_quality - 0.2f)/0.8f));
        // For example, 4 points with all three factors at 0.5 give 4 × 0.125 = 0.5. Since each
        // factor is at most 1, the score never exceeds the support size.
        float m_score = n_included_points * fit_quality_penalty_term * max_angular_extent_penalty_term * near_excluded_point_penalty_term;
        // With tell set, prints every measure and factor, and also the gap angle converted to
        // degrees.
        if (tell)
            DebugOutput.println("figureClusterScore " + toString() + " max_dev: " + 
                m_max_dev + " fit_quality: " + m_fit_quality + " /" + 
                fit_quality_penalty_term +
                 "/ max_angular_extent: " + 
                max_angular_extent + " " + (max_angular_extent*180.0f/3.1415927f) +
                " /" + max_angular_extent_penalty_term +
                "/ min_excluded_dist: " + min_excluded_dist + " " + 
                 min_excluded_dist_quality + " /"+ 
                near_excluded_point_penalty_term + "/" + " score: " + m_score);
        return m_score;
    }

    /**
     * Static, so changing it alters the near-miss cost for every cluster.
     */
    public static float m_f_should_have_cost_penalty = 0.5f;
    public static float[][][][][] m_arcstat_table;
    /**
     * Starts from 1.0 and adds cost for excluded points lying beside the given arc; only points
     * whose projection falls within the arc's span count. The parameter m_excluded_points hides
     * the field of the same name, so the caller's list is used. A point closer than hthickness
     * adds m_f_should_have_cost_penalty and is recorded in m_should_have_these_points. An empty
     * list returns 1.0.
     */
    public  float figureExcludedPointsNearMissCost (Arc arc, float hthickness, DList   m_excluded_points, boolean tell) {
        // returns a cost that grows for each excluded point lying within
        // hthickness of the arc, and gradually for those within twice that
        float ht2 = hthickness*2;
        float cost_sum = 1.0f;
        m_should_have_these_points= new DList();
        Enumeration iterator = m_excluded_points.elements();
        // handle arcs that are lines
        if (Fmath.abs(arc.getCurvature()) <= 0.0001) {
            LSegment lsegment = new LSegment(arc.getArcXLoc(),
                                             arc.getArcYLoc(),
                                             (float) arc.getOr(),
                                             arc.getArcLength());
            float l_over_2 = lsegment.getLength()/2;
            Point p_result = new Point();
            while (iterator.hasMoreElements()) {
                IPoint p = (IPoint) (iterator.nextElement());
                Geometry.projectPointOntoAxis(lsegment,  p, p_result);
                // Keeps points whose along-axis coordinate lies within plus or minus half the
                // length. This treats the projected x as measured from the segment's midpoint and
                // y as the perpendicular offset.
                if (Fmath.abs( p_result.getXf()) < l_over_2) {
                    float dist = Fmath.abs( p_result.getYf());
                    if (dist < hthickness) {
                        m_should_have_these_points.add(p);
                        cost_sum += m_f_should_have_cost_penalty;
                        if (tell) {
                            DebugOutput.println ("l should have "+ p.toString() + " dist: " +  dist);
                            // Marks the point in cyan, wrapping non-Point implementations in a new
                            // Point first.
                            if (!(p instanceof Point))
                                (new Point (p.getXf(), p.getYf())).view(0, s.cyan);
                            else ((Point)p).view(0, s.cyan);
                            }
                        } // hthickness
                    else if (dist < ht2) {
                        //smooth cost to zero for this sin fnc
                        float this_cost = Fmath.sin ((dist - hthickness)*3.1415927f/hthickness);
                        if (tell) DebugOutput.println  (p.toString() + " l dist: " +  dist + " this_cost: " + this_cost );
                        // Between hthickness and twice it, the cost is a sine bump that is 0 at
                        // either edge and 1 in the middle. With hthickness 2, a distance of 3 adds
                        // 1 and a distance of 2.5 adds about 0.71.
                        cost_sum += this_cost;
                        }
                    } //inside baxis
            }
            return cost_sum;
        }
        // handle true arcs
        OrientedPoint utility_point = new OrientedPoint();
        OrientedPoint utility_point2 = new OrientedPoint();
        OrientedPoint op_n_end = utility_point;
        OrientedPoint op_s_end = utility_point2;
        Geometry.endpointsOfCircularArc (arc, op_n_end, op_s_end);
        Circle utility_circle = new Circle (0,0,0);

        Geometry.circleParametersFromArcSpec (arc, utility_circle);

        while (iterator.hasMoreElements()) {
            IPoint p = (IPoint) (iterator.nextElement());
            // The span test gets a zero tolerance, and points outside the span add nothing.
            if (Geometry.pointProjectsWithinCircularArcSpan_p (arc, p, utility_circle, op_n_end, op_s_end, 0.0f)) {
                Geometry.pointOnCircleNearestPoint (utility_circle, p, utility_point);
                float dist = Geometry.twoPointDistance (p, utility_point);
                if (dist  < hthickness) {
                    m_should_have_these_points.add(p);
                    cost_sum += m_f_should_have_cost_penalty;
                    if (tell)
                        {
                        DebugOutput.println ("a should have "+ p.toString() + " dist: " +  dist );
                        if (!(p instanceof Point))
                            (new Point (p.getXf(), p.getYf())).view(0, s.cyan);
                        else ((Point)p).view(0, s.cyan);
                        }
                } //hthickness
                else if (dist < ht2) {
                    //smooth cost to zero for this one sine fnc
                    float this_cost = Fmath.sin ((dist - hthickness)*3.1415927f/hthickness);
                    if (tell)
                        DebugOutput.println  (p.toString() + " a dist: " +  dist + " this_cost: " + this_cost );
                    cost_sum += this_cost;
                }
            } // projects
        } // while

        return cost_sum;
    }



    // extends the support at its head or tail by each Delaunay quad neighbor
    // of the head and tail that lies beyond the ends of the arc, and returns
    // a DList of CircularArcPointCluster
    public DList generateExtensionHypotheses () {
        // find the neighbors of the end
        DList hypothesis_list = new DList();
        // The head and tail must implement IDelaunay. The candidates are the union of both ends'
        // quad neighbors.
        IDelaunay  head_point = (IDelaunay) m_psupport_seq.getHead();
        IDelaunay tail_point = (IDelaunay) m_psupport_seq.getTail();
        DList head_delaunay_quad_neighbors = head_point.getDelaunayQuadNeighborsDL();
        DList tail_delaunay_quad_neighbors = tail_point.getDelaunayQuadNeighborsDL();
        DList delaunay_quad_neighbors = Util.setUnion(head_delaunay_quad_neighbors, tail_delaunay_quad_neighbors);
        float unreasonable_distance_threshold;
        // Sets the cutoff on distance from the arc. With 5 or more points it is the larger of 4 ×
        // m_max_dev and a fifth of the arc length, so 0.5 and 40 give 8; with fewer points it is
        // half the arc length, so 40 gives 20. It relies on m_max_dev having been set by the
        // constructor's scoring.
        if (m_psupport_seq.size() >= 5) unreasonable_distance_threshold =
                Fmath.max (m_max_dev * 4.0f, m_arc.getArcLength()/5.0f);
        else
           unreasonable_distance_threshold = m_arc.getArcLength()/2.0f;
        // for each neighbor, form the hypothesis and append it to the hypothesis_list list
        Enumeration iterator = delaunay_quad_neighbors.elements();
         // handle arcs that are lines
        if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {
            LSegment lsegment = new LSegment(m_arc.getArcXLoc(),
                                             m_arc.getArcYLoc(),
                                             (float) m_arc.getOr(),
                                             m_arc.getArcLength());
            float l_over_2 = lsegment.getLength()/2;
            Point p_result = new Point();
            while (iterator.hasMoreElements()) {
                IPoint p = (IPoint) (iterator.nextElement());
                if (m_psupport_seq.contains(p)) continue;
                Geometry.projectPointOntoAxis(lsegment,  p, p_result);
                if (Fmath.abs( p_result.getYf()) > unreasonable_distance_threshold) continue;
                if (p_result.getXf() > l_over_2) {
                    // Each candidate works on a copy, so this cluster's support is left unchanged.
                    // The new cluster comes from the unsorted constructor, which also registers it
                    // with all its support points.
                    PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                    new_support_seq.addHead(p);
                    CircularArcPointCluster new_capc = new CircularArcPointCluster(new_support_seq);
                    hypothesis_list.add(new_capc);
                }
                else if (p_result.getXf() < -l_over_2) {
                    PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                    new_support_seq.addTail(p);
                    CircularArcPointCluster new_capc = new CircularArcPointCluster(new_support_seq);
                    hypothesis_list.add(new_capc);
                }
            }
        
        }
        else {
            OrientedPoint utility_point = new OrientedPoint();
            OrientedPoint utility_point2 = new OrientedPoint();
            OrientedPoint op_n_end = utility_point;
            OrientedPoint op_s_end = utility_point2;
            Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
            Circle utility_circle = new Circle (0,0,0);
            Geometry.circleParametersFromArcSpec (m_arc, utility_circle);
           
            while (iterator.hasMoreElements()) {
                IPoint p = (IPoint) (iterator.nextElement());
                // reject those that are already included and those whose 
                // distance to the arc is too great
                if (m_psupport_seq.contains(p)) continue;
                if (Geometry.pointToCircleDistance(p, utility_circle) > unreasonable_distance_threshold)
                    {
                    continue;
                    }
                
                // Only points whose projection falls outside the arc's span become candidates.
                if (Geometry.pointProjectsWithinCircularArcSpan_p (m_arc, p, utility_circle, op_n_end, op_s_end, 0.0f)) {
                    continue;
                }
                // extend at whichever end is closer
                PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                // The new point joins whichever end is nearer by squared distance; a tie goes to
                // the tail.
                if (Geometry.twoPointDistanceSquared(p, (IPoint) m_psupport_seq.getHead()) <
                    Geometry.twoPointDistanceSquared(p, (IPoint) m_psupport_seq.getTail())) new_support_seq.addHead(p);
                else new_support_seq.addTail(p);
                CircularArcPointCluster new_capc = new CircularArcPointCluster(new_support_seq);
                hypothesis_list.add(new_capc);
            }
        
        }
           // sort the list by descending score
        Sorting.sort (hypothesis_list, 
                    capc_score_comparator); 
        // The list is sorted before it is stored, so element 0 is the candidate the extension
        // loops follow.
        m_extension_hypotheses = hypothesis_list;
        return hypothesis_list;
    }

 /**
  * Picks candidates the same way as generateExtensionHypotheses, but first looks for a cluster
  * with the same support already registered on the new sequence's tail. Reusing it avoids a second
  * construction, a second registration and a second capc_count increment, and lets different
  * chains share one instance.
  */
 public DList generateExtensionHypotheses2 () {
        // find the neighbors of the end
        DList hypothesis_list = new DList();
        IDelaunay  head_point = (IDelaunay) m_psupport_seq.getHead();
        IDelaunay tail_point = (IDelaunay) m_psupport_seq.getTail();
        DList head_delaunay_quad_neighbors = head_point.getDelaunayQuadNeighborsDL();
        DList tail_delaunay_quad_neighbors = tail_point.getDelaunayQuadNeighborsDL();
        DList delaunay_quad_neighbors = Util.setUnion(head_delaunay_quad_neighbors, tail_delaunay_quad_neighbors);
        float unreasonable_distance_threshold;
        if (m_psupport_seq.size() >= 5) unreasonable_distance_threshold =
                Fmath.max (m_max_dev * 4.0f, m_arc.getArcLength()/5.0f);
        else
           unreasonable_distance_threshold = m_arc.getArcLength()/2.0f;
        // for each neighbor, reuse or form the hypothesis and append it to the hypothesis_list list
        Enumeration iterator = delaunay_quad_neighbors.elements();
         // handle arcs that are lines
        if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {
            LSegment lsegment = new LSegment(m_arc.getArcXLoc(),
                                             m_arc.getArcYLoc(),
                                             (float) m_arc.getOr(),
                                             m_arc.getArcLength());
            float l_over_2 = lsegment.getLength()/2;
            Point p_result = new Point();
            while (iterator.hasMoreElements()) {
                IPoint p = (IPoint) (iterator.nextElement());
                if (m_psupport_seq.contains(p)) continue;
                Geometry.projectPointOntoAxis(lsegment,  p, p_result);
                if (Fmath.abs( p_result.getYf()) > unreasonable_distance_threshold) continue;
                if (p_result.getXf() > l_over_2) {
                    PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                    new_support_seq.addHead(p);
                    CircularArcPointCluster new_capc = getExistingCircularArcPointCluster(new_support_seq);
                    if (new_capc == null) new_capc = new CircularArcPointCluster(new_support_seq);
                    hypothesis_list.add(new_capc);
                }
                else if (p_result.getXf() < -l_over_2) {
                    PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                    new_support_seq.addTail(p);
                    CircularArcPointCluster new_capc = getExistingCircularArcPointCluster(new_support_seq);
                    if (new_capc == null) new_capc = new CircularArcPointCluster(new_support_seq);
                    hypothesis_list.add(new_capc);
                }
            }
        
        }
        else {
            OrientedPoint utility_point = new OrientedPoint();
            OrientedPoint utility_point2 = new OrientedPoint();
            OrientedPoint op_n_end = utility_point;
            OrientedPoint op_s_end = utility_point2;
            Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
            Circle utility_circle = new Circle (0,0,0);
            Geometry.circleParametersFromArcSpec (m_arc, utility_circle);
            while (iterator.hasMoreElements()) {
                IPoint p = (IPoint) (iterator.nextElement());
                // reject those that are already included and those whose 
                // distance to the arc is too great
                if (m_psupport_seq.contains(p)) continue;
                if (Geometry.pointToCircleDistance(p, utility_circle) > unreasonable_distance_threshold) {
                    continue;
                    }
                if (Geometry.pointProjectsWithinCircularArcSpan_p (m_arc, p, utility_circle, op_n_end, op_s_end, 0.0f)) {
                    continue;
                }
                // extend at whichever end is closer
                PointSupportSeq new_support_seq = m_psupport_seq.duplicatePSS();
                if (Geometry.twoPointDistanceSquared(p, (IPoint) m_psupport_seq.getHead()) <
                    Geometry.twoPointDistanceSquared(p, (IPoint) m_psupport_seq.getTail())) new_support_seq.addHead(p);
                else new_support_seq.addTail(p);
                CircularArcPointCluster new_capc = getExistingCircularArcPointCluster(new_support_seq);
                if (new_capc == null) new_capc = new CircularArcPointCluster(new_support_seq);
                hypothesis_list.add(new_capc);
            }
        
        }
        // sort the list by descending score
        Sorting.sort (hypothesis_list, 
                    capc_score_comparator); 
        m_extension_hypotheses = hypothesis_list;
        return hypothesis_list;
    }
    
    /**
     * Every constructor registers a cluster with all its support points, so an existing cluster
     * with the target's support is registered on the target's tail, and searching that one point's
     * list is enough. Returns the first match, or null if there is none. Every registered
     * hypothesis must be a CircularArcPointCluster for the cast to succeed.
     */
    public static CircularArcPointCluster getExistingCircularArcPointCluster(PointSupportSeq target_point_support_seq) {
        int n = target_point_support_seq.size();
        // look among the hypotheses supported by the tail point
        IClusterablePoint ipc = (IClusterablePoint) target_point_support_seq.getTail();
        DList supported_hypotheses = ipc.getSupportedHypotheses();
        Enumeration iterator = supported_hypotheses.elements();
        while (iterator.hasMoreElements()) {
            CircularArcPointCluster capc = (CircularArcPointCluster) iterator.nextElement();
            if (SupportL.lexigraphicallySortedSupportLsEqual(target_point_support_seq, capc.getSupportSeq())) return capc;
        } // for support curr hypotheses
        return null;
    }

    /**
     * Greedy climb: extends while the best candidate scores strictly above score_threshold, and
     * returns the last cluster accepted. The seed itself comes back if it has no candidates or its
     * best one fails. With threshold 2 and best scores of 3.1 then 1.8, the 3.1 cluster is
     * returned.
     */
    public CircularArcPointCluster extendSeedToScoreThreshold(float score_threshold) {
        CircularArcPointCluster current_capc = this;
        current_capc.generateExtensionHypotheses();
        DList extension_list = current_capc.getExtensionHypotheses();
        if (extension_list.size() < 1) return current_capc;
        // get the best one
        CircularArcPointCluster best_extension = (CircularArcPointCluster) extension_list.at(0);
        // Each pass grows the support by one point not already in it.
        while (best_extension.getScore() > score_threshold) {
            current_capc = best_extension;
            current_capc.generateExtensionHypotheses();
            extension_list = current_capc.getExtensionHypotheses();
            if (extension_list.size() < 1) return current_capc;
            best_extension = (CircularArcPointCluster) extension_list.at(0);
        } // while extension score above threshold
        return current_capc;
    }

    /**
     * Runs extendSeedToBestScoreThresholdRatio on each seed in order and appends each result list
     * with Util.nappend. Because extension reuses registered clusters, different seeds can report
     * the same instance.
     */
    public static DList extendSeedsToBestScoreThresholdRatio(DList seed_capc_list, float best_score_threshold_ratio) {
        Enumeration seed_iterator = seed_capc_list.elements();
        DList extended_capc_list = new DList();
        while (seed_iterator.hasMoreElements()) {
            CircularArcPointCluster capc = (CircularArcPointCluster) seed_iterator.nextElement();
            DList this_extendeds =     capc.extendSeedToBestScoreThresholdRatio(best_score_threshold_ratio);
            extended_capc_list = Util.nappend(extended_capc_list,  this_extendeds);
            }
        return extended_capc_list;
    }

   /* extends greedily while the best extension's score stays above the given
      ratio of the best score seen so far along the chain, and returns the
      local score maxima along the extension chain */
    
    public DList extendSeedToBestScoreThresholdRatio(float best_score_threshold_ratio) {
        // Follows the best candidate while it scores above best_score_threshold_ratio times the
        // best score seen so far, starting from this seed's score. Every accepted cluster is
        // recorded in extension_chain.
        CircularArcPointCluster current_capc = this;
        float best_score_along_extension_chain = getScore();
        DList extension_chain = new DList();
        current_capc.generateExtensionHypotheses2();
        DList extension_candidate_list = current_capc.getExtensionHypotheses();
        // With no candidates, the seed alone is returned.
        if (extension_candidate_list.size() < 1) {
            extension_chain.add(this);
            return extension_chain;
        }
        extension_chain.add(current_capc);
        // get the best one and run until below target threshold
        CircularArcPointCluster best_extension = (CircularArcPointCluster) extension_candidate_list.at(0);
        // With ratio 0.8 and a seed scoring 4, a candidate of 5 passes (above 3.2) and raises the
        // best to 5. Then 4.5 passes (above 4.0), and 3.9 fails, leaving the chain 4, 5, 4.5.
        while (best_extension.getScore() > best_score_along_extension_chain*best_score_threshold_ratio) {
            best_score_along_extension_chain = Fmath.max(best_score_along_extension_chain, best_extension.getScore());
            current_capc = best_extension;
            extension_chain.add(current_capc);
            current_capc.generateExtensionHypotheses2();
            extension_candidate_list = current_capc.getExtensionHypotheses();
            if (extension_candidate_list.size() < 1) break;
            best_extension = (CircularArcPointCluster) extension_candidate_list.at(0);
        } // while extension score above threshold
        // now collect the local score maxima along the extension chain
        DList local_score_max_capcs =new DList();
        // Each end counts as a maximum by comparison with its single neighbor: the first must
        // strictly beat the second, while the last need only match the one before it. For the
        // chain 4, 5, 4.5 neither end qualifies.
        if (extension_chain.size() == 1) local_score_max_capcs.add(extension_chain.at(0));
        if (extension_chain.size() >= 2) { 
            if (((CircularArcPointCluster) extension_chain.at(0)).getScore() > ((CircularArcPointCluster) extension_chain.at(1)).getScore())
                local_score_max_capcs.add(extension_chain.at(0));
            if (((CircularArcPointCluster) extension_chain.at(extension_chain.size() - 1)).getScore() >= ((CircularArcPointCluster) extension_chain.at(extension_chain.size() - 2)).getScore())
                local_score_max_capcs.add(extension_chain.at(extension_chain.size() - 1));
        } //>=2
        // An interior entry must be at least the previous score and strictly above the next. A run
        // of equal scores followed by a lower one therefore reports only its last member.
        // Qualifying ends come first in the result and interior maxima after, not in chain order.
        if (extension_chain.size() > 2) { 
            // go through and collect all the maxima
            for (int i = 1; i < extension_chain.size() - 1; i++) {
                if ((((CircularArcPointCluster) extension_chain.at(i)).getScore() >= 
                     ((CircularArcPointCluster) extension_chain.at(i-1)).getScore()) &&
                    (((CircularArcPointCluster) extension_chain.at(i)).getScore() > 
                     ((CircularArcPointCluster) extension_chain.at(i+1)).getScore()))
                    local_score_max_capcs.add(extension_chain.at(i));
            } //for
            
           return local_score_max_capcs;
      
        } // >2 
        else return local_score_max_capcs;
 
    }

    // generate the seed CAPCs from all of the Delaunay neighbors
    public static DList /*of CircularArcPointCluster*/ 
    generateSeedCAPCsFromDelaunayLinkedPointPairs(DList /*of PPDRoot*/ point_list) {
        // Uses a threshold of 1.5, which a two-point seed (score at most 2) reaches only if its
        // three factors multiply to at least 0.75.
        return generateSeedCAPCsFromDelaunayLinkedPointPairs(point_list, 1.5f);
    }


    public static DList /*of CircularArcPointCluster*/ 
    generateSeedCAPCsFromDelaunayLinkedPointPairs(DList /*of IDelaunay*/ point_list, float score_threshold) {
        // Walks each point's Delaunay edge ring and builds a two-point cluster for each neighbor
        // with a reference object. Comparing PPDRoot ids makes an edge between distinct ids yield
        // a seed from one end only, so every point must also be a PPDRoot.
        Enumeration point_iterator = point_list.elements();
        DList capc_list = new DList();
        while (point_iterator.hasMoreElements()) {
            IDelaunay point = (IDelaunay) point_iterator.nextElement();
            DelaunayGraphPoint dgp = (DelaunayGraphPoint) point.getIDelaunayGraphPoint();
            IDelaunay last_neighbor_point = null;
            DelaunayEdge starting_edge = dgp.getDelaunayEdge();
            DelaunayEdge this_edge = starting_edge;
            DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt ();
            IDelaunay neighbor_point = neighbor_dgp.getRefObject();
            if (neighbor_point != null) {
                if (((PPDRoot)point).getId() < ((PPDRoot)neighbor_point).getId()) {
                    // Construction registers the cluster with both points even when the threshold
                    // then rejects it, so rejected seeds stay reachable through
                    // getSupportedHypotheses.
                    CircularArcPointCluster capc = new CircularArcPointCluster(point, neighbor_point);
                    if (capc.getScore() >= score_threshold) capc_list.add(capc);
                } // id compare
            } // null
            this_edge = this_edge.Onext();
            while (!(this_edge == starting_edge)) {
                neighbor_dgp = this_edge.getDestPt ();
                neighbor_point = neighbor_dgp.getRefObject();
                if (neighbor_point != null) {
                    if (((PPDRoot)point).getId() > ((PPDRoot)neighbor_point).getId()) {
                        // The edge must be advanced before continue; otherwise the loop would
                        // revisit the same edge forever.
                        this_edge = this_edge.Onext();
                        continue;
                    }
                    CircularArcPointCluster capc = new CircularArcPointCluster(point, neighbor_point);
                    if (capc.getScore() >= score_threshold) capc_list.add(capc);
                } // id compare
                this_edge = this_edge.Onext();
            } // while Onext not starting edge neighbor gather
        } // while point_iterator
        return capc_list;
    }

    /**
     * Copies the clusters whose score is at least min_score, in their original order, into a new
     * list; the input list is left unchanged.
     */
    public static DList thresholdPruneCAPCsByScore(DList capc_list, float min_score) {
        Enumeration iterator = capc_list.elements();
        DList ok_capcs = new DList();
        while (iterator.hasMoreElements()) {
            CircularArcPointCluster capc = (CircularArcPointCluster) iterator.nextElement();
            if (capc.getScore() >= min_score) ok_capcs.add(capc);
        }
        return ok_capcs;
    }

 

   // For statistical collection
   public static int[] m_arcstat_n_binning_table = { 1,2,3,4,5,6,8,10,12,15};
    /**
     * Bin edges for the statistics table. The n and m tables hold upper bounds and the angle table
     * ascending upper bounds. The fit-quality and clearance tables hold descending lower bounds,
     * as the bin functions below use them.
     */
    public static int[] m_arcstat_m_binning_table =  new int[] { 0,1,2,3,5,10,15} ;
   public static float[] m_arcstat_fit_quality_binning_table = { 80.0f, 40.0f, 20.0f, 10.0f, 5.0f, (float) (0.0)};
   public static float[] m_arcstat_max_angular_extent_binning_table = 
                                                       { (float) (0.08726659), (float) (0.17453317), (float) (0.34906635), (float) (0.6108), (float) (1.221)};
   public static float[] m_arcstat_excluded_dist_quality_binning_table = 
                                                       { (float) (1.5), (float) (1.2), (float) (1.0), (float) (0.8), (float) (0.6)};
   /**
    * Counts up to 6 map to n - 1. Above that, the result is the first edge from index 6 that n
    * does not exceed: 7 and 8 give 6, 9 and 10 give 7, and 13 to 15 and anything larger give 9.
    * addToArcstatTableForEndpointsAndPointsInRegion passes at least 1, keeping the index
    * non-negative.
    */
   public static int nToNBin (int n) {
       if(n <= 6) return n -1;
       else {
           for (int i = 6; i<m_arcstat_n_binning_table.length; i++) {
               if (n <= m_arcstat_n_binning_table[i]) return i;
          } //for n table
          // beyond the table: last bin
          return m_arcstat_n_binning_table.length-1;
      } // else
  }//n 

   /**
    * Counts up to 5 map to themselves, so 4 gives 4 and 5 gives 5. From 6 the scan starts at index
    * 5: 6 to 10 give 5, while 11 to 15 and anything larger give 6.
    */
   public static int mToMBin (int m) {
       if(m <= 5) return m;
       else {
           for (int i = 5; i<m_arcstat_m_binning_table.length; i++) {
               if (m <= m_arcstat_m_binning_table[i]) return i;
          } //for m table
          // beyond the table: last bin
          return m_arcstat_m_binning_table.length-1;
      } // else
  }//m
   /**
    * Returns the first bin whose lower bound the value reaches. 30 gives 2, 80 or more gives 0,
    * and anything below 5, negatives included, falls to the last bin, 5.
    */
   public static int fitQualityToFitQualityBin(float fit_quality) {
       for (int i = 0; i< m_arcstat_fit_quality_binning_table.length; i++)
           if (fit_quality >= m_arcstat_fit_quality_binning_table[i]) return i;
       // beyond the table: last bin
       return m_arcstat_fit_quality_binning_table.length - 1;
  }

   /**
    * Returns the first bin whose upper bound is not exceeded; 0.2 gives 2. Values above the last
    * bound share bin 4 with those up to it.
    */
   public static int angularExtentToAngularExtentBin(float max_angular_extent) {
        for (int i = 0; i< m_arcstat_max_angular_extent_binning_table.length; i++)
           if (max_angular_extent <= m_arcstat_max_angular_extent_binning_table[i]) return i;
       // beyond the table: last bin
       return m_arcstat_max_angular_extent_binning_table.length - 1;
   }

   /**
    * Uses the same descending scheme as fit quality: 1.3 gives 1, 1.5 or more gives 0, and
    * anything below 0.8 lands in bin 4.
    */
   public static int excludedDistQualityToExcludedDistQualityBin(float excluded_dist_quality) { 
       for (int i = 0; i< m_arcstat_excluded_dist_quality_binning_table.length; i++)
           if (excluded_dist_quality >= m_arcstat_excluded_dist_quality_binning_table[i]) return i;
       // beyond the table: last bin
       return m_arcstat_excluded_dist_quality_binning_table.length - 1;
   }
    
    /**
     * Width and height of the area that random sample points are drawn from.
     */
    public static int m_dim_x = 1000;
    public static int m_dim_y = 500;
    /**
     * Regions with more interior points than this are skipped, because every non-empty subset is
     * sampled. Fifteen points already give 2^15 - 1 = 32767 subsets.
     */
    public static int m_max_point_set_size = 15;
    /**
     * Widens the display filter in figureArcFitSampleParams; it is set only around the call in
     * testArcFitSampleParams.
     */
    public static boolean m_catch_all = false;

    public static float[][][][][] buildArcstatTable (DList list_of_random_points) {
        // Allocates a zeroed table of 10 × 7 × 6 × 5 × 5 counters, one per bin combination.
        float[][][][][] arcstat_table = new float [m_arcstat_n_binning_table.length]
                           [m_arcstat_m_binning_table.length]
                           [m_arcstat_fit_quality_binning_table.length]
                           [m_arcstat_max_angular_extent_binning_table.length]
                           [m_arcstat_excluded_dist_quality_binning_table.length];
       addToArcstatTable(arcstat_table, list_of_random_points);
       return arcstat_table;
    }

    public static float[][][][][] buildArcstatTable (int num_trials, int num_pts_per_trial) {
        float[][][][][] arcstat_table = new float [m_arcstat_n_binning_table.length]
                           [m_arcstat_m_binning_table.length]
                           [m_arcstat_fit_quality_binning_table.length]
                           [m_arcstat_max_angular_extent_binning_table.length]
                           [m_arcstat_excluded_dist_quality_binning_table.length];
        // Fills the table from num_trials fresh random sets of num_pts_per_trial points each.
        addToArcstatTable(arcstat_table,  num_trials,  num_pts_per_trial); 
        return arcstat_table;
    }

    public static void addToArcstatTable (float[][][][][] arcstat_table, int num_trials, int num_pts_per_trial) {
        int trial_num;
        for (trial_num = 0; trial_num < num_trials; trial_num++) {
            DebugOutput.println("trial " + trial_num + 1);
            // Each trial draws a new random list, and its counts accumulate in the table passed
            // in.
            DList list_of_random_points = makeListOfRandomPoints(num_pts_per_trial);
            addToArcstatTable(arcstat_table, list_of_random_points);
        } // trial
    }

    /**
     * Counts arc-fit samples for every unordered pair of points, using the pair as arc endpoints
     * and the points inside their diameter circle as the region. Every element must be a Point.
     */
    public static void addToArcstatTable (float[][][][][] arcstat_table, DList list_of_random_points) {
        Point point1, point2;
        // for each pair
        Enumeration iterator1 = list_of_random_points.elements();
        int count =0;
        s.viewTokens(list_of_random_points);
        while (iterator1.hasMoreElements()) {
            point1 = (Point) iterator1.nextElement();
            // The clone starts where iterator1 now stands, just past point1, so each pair is
            // visited once and no point is paired with itself.
            Enumeration iterator2 = (Enumeration) ((DListIterator)iterator1).clone();
            while (iterator2.hasMoreElements()) {
                point2 = (Point) iterator2.nextElement();
                // gather the points in the center
                DList point_set = gatherPointsInRegion(point1, point2, list_of_random_points);
                ++count;
                // Oversized regions are skipped but still counted in count.
                if (point_set.size() <= m_max_point_set_size) { 
                    DebugOutput.println("count: " + count + " point_set size: " + point_set.size());
                    s.M_viewCircle(point1.getXf(),point1.getYf(), 4.0f, s.red);
                    s.M_viewCircle(point2.getXf(),point2.getYf(), 4.0f, s.red);
                    addToArcstatTableForEndpointsAndPointsInRegion(arcstat_table, point1, point2, point_set);
                    s.M_unViewCircle(point1.getXf(),point1.getYf(), 4.0f);
                    s.M_unViewCircle(point2.getXf(),point2.getYf(), 4.0f);
                } //if set
            } //iter 2
        } // iter 1
    }

    /**
     * Returns the points, other than the two endpoints, strictly inside the circle whose diameter
     * is the segment between them. With endpoints (0,0) and (10,0), (5,3) is kept at distance 3 <
     * 5, but (5,5) is not.
     */
    public static DList gatherPointsInRegion(Point point1, Point point2, DList list_of_random_points){
        float cx = (point1.getXf() + point2.getXf())/2;
        float cy = (point1.getYf() + point2.getYf())/2;
        Point center_point = new Point(cx, cy);
        float radius = Geometry.twoPointDistance(point1, point2)/2.0f;
        DList ok_point_list = new DList();
        Enumeration iterator = list_of_random_points.elements();
        while (iterator.hasMoreElements()) {
            Point point = (Point) iterator.nextElement();
            if (point == point1) continue;
            if (point == point2) continue;
            if (Geometry.twoPointDistance(point, center_point) < radius) ok_point_list.add(point);
        }
        return ok_point_list;
    }

    /**
     * For each k from 1 to the region size, takes every k-point subset as interior support, adds
     * the two endpoints, and treats the rest of the region as excluded. Each sample adds 1 to the
     * bin of its measures. The empty subset is never sampled, and sample_params is reused across
     * samples.
     */
    public static void addToArcstatTableForEndpointsAndPointsInRegion(float[][][][][] arcstat_table, Point point1,
                                                               Point point2, DList point_set) {
        float[] sample_params;
        int npts = point_set.size();
        Enumeration included_set_iterator;
        sample_params = new float[3];
        for (int k = 1; k <= npts; k++) {
            DList included_set_list = NChooseK.returnListOfAllNChooseKCombinations(point_set, k);
            included_set_iterator = included_set_list.elements();
            while (included_set_iterator.hasMoreElements()) {
                DList included_set = (DList) included_set_iterator.nextElement();
                included_set.add(point1);
                included_set.add(point2);
                DList excluded_set = Util.setDifference(point_set, included_set);
                // run an arc fit and return fit_quality, max_angular_extent and excluded_dist_quality
                figureArcFitSampleParams(included_set, excluded_set, sample_params);
                // n counts interior points only, so the two endpoints are subtracted.
                int n_bin = nToNBin(included_set.size() - 2);
                int m_bin = mToMBin(excluded_set.size());
                int fit_quality_bin = fitQualityToFitQualityBin(sample_params[0]);
                int angular_extent_bin = angularExtentToAngularExtentBin(sample_params[1]);
                int excluded_dist_quality_bin = excludedDistQualityToExcludedDistQualityBin(sample_params[2]);
                // add to the appropriate table entry
                arcstat_table[n_bin][m_bin][fit_quality_bin][angular_extent_bin][excluded_dist_quality_bin] += 1.0f;
            }
        }
           

    }
           
    /**
     * Runs the sampling for one pair into a local table that is then discarded, with m_catch_all
     * set so more samples pass the display filter. Regions larger than m_max_point_set_size are
     * only reported.
     */
    public static void testArcFitSampleParams (Point point1, Point point2, DList list_of_random_points) {
         DList region_points = gatherPointsInRegion(point1, point2,  list_of_random_points);
         float[][][][][] arcstat_table = new float [m_arcstat_n_binning_table.length]
                           [m_arcstat_m_binning_table.length]
                           [m_arcstat_fit_quality_binning_table.length]
                           [m_arcstat_max_angular_extent_binning_table.length]
                           [m_arcstat_excluded_dist_quality_binning_table.length];
        if (region_points.size() > m_max_point_set_size)
            DebugOutput.println("region_points.size() " + region_points.size() + " > m_max_point_set_size " + m_max_point_set_size);
        DebugOutput.println("region_points.size() " + region_points.size() + ", m_max_point_set_size " + m_max_point_set_size);
         if (region_points.size() <= m_max_point_set_size) {
             s.M_viewCircle(point1.getXf(),point1.getYf(), 4.0f, s.red);
             s.M_viewCircle(point2.getXf(),point2.getYf(), 4.0f, s.red);
             m_catch_all = true;
             addToArcstatTableForEndpointsAndPointsInRegion(arcstat_table, point1, point2, region_points);
             m_catch_all = false;
             s.M_unViewCircle(point1.getXf(),point1.getYf(), 4.0f);
             s.M_unViewCircle(point2.getXf(),point2.getYf(), 4.0f);
         } //if

         
    } 

    /**
     * Returns a new array holding fit quality, gap angle and clearance, and prints them.
     */
    public static float[] figureArcFitSampleParams (DList included_points, DList excluded_points) {
        float[] params_passer = new float[3];
        figureArcFitSampleParams (included_points, excluded_points, params_passer);
        DebugOutput.println("fit_quality: " 
                            +params_passer[0]
                            +" max_angular_extent: "
                            +params_passer[1]
                            +" min_excluded_dist_quality: "
                            +params_passer[2]);
        return params_passer;
    }

    /**
     * Static switch for the display in figureArcFitSampleParams; on by default.
     */
    public static boolean m_show_sample_params = true;
	public static void setShowSampleParams (boolean val) {
    	m_show_sample_params = val;
    }
    

    /**
     * Repeats the score's measurements for a bare point list: orders the included points for an
     * arc from the first one, then fits the arc. It writes fit quality, gap angle and clearance
     * into params_passer[0], [1] and [2].
     */
    public static void figureArcFitSampleParams (DList included_points, DList excluded_points, float[] params_passer){
        // sort points to fit an arc
        IPoint arbitrary_ref_point = (IPoint) included_points.at(0);
        PointSupportSeq psupport_seq = new PointSupportSeq(included_points, true);
        psupport_seq.sortPointsForCircularArc(arbitrary_ref_point);

        PointSupportSeqIterator pss_iterator = 
            (PointSupportSeqIterator) psupport_seq.elements();
        Arc arc = PointSequenceAuxClass.fitArc(pss_iterator);
        pss_iterator = (PointSupportSeqIterator) psupport_seq.elements();
        float max_dev = PointSequenceAuxClass.circularArcFitQualityMaxDeviation(pss_iterator, arc);
        // figure the quality of fit
        float fit_quality = arc.getArcLength() / max_dev;
        // figure the maximum separation.  
        IPoint p1, p2;
        pss_iterator = (PointSupportSeqIterator) psupport_seq.elements();
        p1 = (IPoint) pss_iterator.nextElement();
        float max_successive_dist = 0.0f;
        while (pss_iterator.hasMoreElements()) {
            p2 = (IPoint) (pss_iterator.nextElement());
            float this_dist = Geometry.twoPointDistance(p1, p2);
            max_successive_dist = Fmath.max(this_dist, max_successive_dist);
            p1 = p2;
        }
        float max_angular_extent = (float)Fmath.abs(arc.getAngularExtent() * max_successive_dist / 
                arc.getArcLength());
         float min_excluded_dist = Geometry.minPointDistToCircularArc(excluded_points,
                                                                     arc,
                                                                     true);
        float min_excluded_dist_quality = min_excluded_dist / max_successive_dist;
        // The outputs are written before the display filter, so an early return still leaves all
        // three filled.
        params_passer[0] = fit_quality;
        params_passer[1] = max_angular_extent;
        params_passer[2] = min_excluded_dist_quality;
        if (m_show_sample_params) {
            int n_bin = nToNBin(included_points.size() - 2);
            int m_bin = mToMBin(excluded_points.size());
            int fit_quality_bin = fitQualityToFitQualityBin(params_passer[0]);
            int angular_extent_bin = angularExtentToAngularExtentBin(params_passer[1]);
            int excluded_dist_quality_bin = excludedDistQualityToExcludedDistQualityBin(params_passer[2]);
            // Displays only samples with fit-quality bin at most 3, gap bin at most 2 and
            // clearance bin at most 2. When m_catch_all is set, it also displays samples with all
            // three bins at most 4.
            if (!(((( fit_quality_bin <=3) && (angular_extent_bin <= 2))&&
                  (excluded_dist_quality_bin <= 2))
                  ||
                  (m_catch_all &&
                  (fit_quality_bin <= 4) && (angular_extent_bin <= 4) &&
                 (excluded_dist_quality_bin <= 4))))
                     return;
            // Included points are drawn in blue and excluded ones in orange; both lists must hold
            // Point objects for these casts.
            Enumeration iterator = included_points.elements();
            while (iterator.hasMoreElements()) {
                Point point = (Point) iterator.nextElement();
                s.M_viewCircle(point.getXf(),point.getYf(), 4.0f, s.blue);
            }
            iterator = excluded_points.elements();
            while (iterator.hasMoreElements()) {
                Point point = (Point) iterator.nextElement();
                s.M_viewCircle(point.getXf(),point.getYf(), 4.0f, s.orange);
            }
            arc.view(0, s.blue);
            DebugOutput.println("max_dev: " + max_dev + 
                                " fit_quality: " 
                            +params_passer[0] +
                                " max_angular_extent: "
                            +params_passer[1] +
                            " min_exl_dist: " +
                            min_excluded_dist
                            +" min_excluded_dist_quality: "
                            +params_passer[2]);
            DebugOutput.println("n: "+ (included_points.size() - 2) + ":/" + n_bin+"/ m: "
                                +excluded_points.size() + ":/" + m_bin
                                + "/ fq: "+params_passer[0]+ ":/" + fit_quality_bin + 
                                "/ angext: "+params_passer[1]+ ":/" + angular_extent_bin + 
                                "/ excldist: "+params_passer[2]+ ":/" + excluded_dist_quality_bin +"/");
            // Calls s.pause() while the sample is on screen, then erases the arc and every marker.
            s.pause();
            arc.unView();
            iterator= included_points.elements();
            while (iterator.hasMoreElements()) {
                Point point = (Point) iterator.nextElement();
                s.M_unViewCircle(point.getXf(),point.getYf(), 4.0f);
                }
            iterator= excluded_points.elements();
            while (iterator.hasMoreElements()) {
                Point point = (Point) iterator.nextElement();
                s.M_unViewCircle(point.getXf(),point.getYf(), 4.0f);
                }
        } //if show
    }
    

   /**
    * Builds num_pts new points, scaling Fmath.random() by m_dim_x for x and by m_dim_y for y.
    */
   public static DList makeListOfRandomPoints (int num_pts) {
       DList point_list = new DList();
       float x, y;
       for (int i = 0; i < num_pts; i++) {
           x = Fmath.random() * m_dim_x;
           y = Fmath.random() * m_dim_y;
           Point point = new Point(x,y);
           point_list.add(point);                
        } //for
       return point_list;
   }           
			
    /**
     * Bounding-box queries and setters delegate to m_bbox, which the constructors build from the
     * support points.
     */
    @Override
    public float getBoundingBoxUpperLeftX() { return m_bbox.getBoundingBoxUpperLeftX(); }
    @Override
    public float getBoundingBoxUpperLeftY() { return m_bbox.getBoundingBoxUpperLeftY(); }
    @Override
    public float getBoundingBoxLowerRightX() { return m_bbox.getBoundingBoxLowerRightX(); }
    @Override
    public float getBoundingBoxLowerRightY() { return m_bbox.getBoundingBoxLowerRightY(); }
    /**
     * The short names return the same values as the long ones.
     */
    @Override
  public float getUL_X() { return m_bbox.getBoundingBoxUpperLeftX(); }
    @Override
    public float getUL_Y() { return m_bbox.getBoundingBoxUpperLeftY(); }
    @Override
    public float getLR_X() { return m_bbox.getBoundingBoxLowerRightX(); }
    @Override
    public float getLR_Y() { return m_bbox.getBoundingBoxLowerRightY(); }
    @Override
    public void setBoundingBoxUpperLeftX(float f_x) { m_bbox.setBoundingBoxUpperLeftX(f_x); }
    @Override
    public void setBoundingBoxUpperLeftY(float f_y) { m_bbox.setBoundingBoxUpperLeftY(f_y); }
    @Override
    public void setBoundingBoxLowerRightX(float f_x) { m_bbox.setBoundingBoxLowerRightX(f_x); }
    @Override
    public void setBoundingBoxLowerRightY(float f_y) { m_bbox.setBoundingBoxLowerRightY(f_y); }
    @Override
    public BoundingBox getBoundingBox() { return m_bbox; }
    @Override
    public BoundingBox getBBox() { return m_bbox; }
    /**
     * Replaces the box with the given one and returns it; later reads and writes go to that
     * object.
     */
    public BoundingBox setBoundingBox(BoundingBox bbox) { 
        m_bbox = bbox;
        return bbox;
    }
    @Override
    public boolean bboxIsValid() { return m_bbox.bboxIsValid(); }
    @Override
    public boolean getIsValid(){ return m_bbox.getIsValid();}
    @Override
  public void setIsValid(boolean val){ m_bbox.setIsValid(val);}
    @Override
    public boolean containsPoint(float x, float y) { return m_bbox.containsPoint(x,y); }
    @Override
       public boolean containsPoint(Point point) { return m_bbox.containsPoint(point); }

  /**
   * Measures to the arc's location point rather than to the nearest point on the arc.
   */
  @Override
  public float distanceTo(float i_x, float i_y){
  	return Geometry.twoPointDistance(i_x,i_y,m_arc.getArcXLoc(),m_arc.getArcYLoc());
   }

  /**
   * Shared comparator used to sort the candidate lists in both extension generators.
   */
  public static BinaryPredicate capc_score_comparator = new CAPCScoreComparator();
}
