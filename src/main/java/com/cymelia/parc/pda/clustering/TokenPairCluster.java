/*
 * Builds and evaluates hierarchical groupings of token pairs. Each TokenPairCluster merges two
 * children, which are TokenPairs or earlier clusters, and gathers their distinct supporting
 * RufConcreteObjects. It fits a pose around the convex hull of the supporting bounding-box
 * corners, oriented along the line joining the children's centres, and scores the merge as one
 * minus area coverage times alignment, so lower scores are better. Static helpers propose pairwise
 * clusters under a threshold, rank clusters by salience and greedily drop clusters that share an
 * RCO with one visited earlier; contention only works after every cluster has registered with its
 * RCOs through tellSupportingRCOsAboutMySupport. The child links form a binary tree that the
 * stability, cumulative-score, description and display methods walk, and the Voronoi ridge segment
 * lists must be reset by clearVoronoiRidgeSegmentLinks before any segment is added.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.IVoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenPair;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * A node of a binary merge tree whose location is always the centre of its pose, so the point
 * accessors, distanceTo and the orientation of any later merge all derive from m_pose.
 */
public class TokenPairCluster extends RufConcreteObject 
implements ISimpleCluster, IPoint, IShowCluster, IVoronoiRidgeSegment{

    /**
     * Merge score 1 - area_goodness*alignment_goodness. It is 0 when the RCOs fill the fitted pose
     * and both child poses lie within tolerance of the joining line, and it lies in 0..1 whenever
     * both factors do. Lower is better: the pairwise threshold keeps scores below a limit and
     * cumulative pruning keeps totals at or under a limit.
     */
    double m_score;
    boolean m_accepted_p = false;
    /**
     * Support list: the children's support atoms, with a TokenPair child added as itself; the
     * single-TokenPair and single-RCO constructors fill it with RCOs instead.
     */
    SupportL m_support_l;

    /**
     * Children of the merge; both stay null for clusters built from one TokenPair or one RCO.
     */
    ISimpleCluster m_child1 = null;
    ISimpleCluster m_child2 = null;

    /**
     * TokenPairs that share an RCO with this cluster but are not in its support list; only the
     * two-child constructors assign it, and getNewClusterPartners reads it.
     */
    public transient DList m_token_pairs_sharing_my_rcos_list;

    /**
     * Convex hull of every supporting RCO's bounding-box corners; a merge reuses its children's
     * hull vertices instead of revisiting each RCO.
     */
    public transient Polygon m_supporting_bbox_corner_points_convex_hull;

    /**
     * Distinct supporting RCOs; merges may reorder them, so code must not rely on their order.
     */
    public DList m_supporting_RCO_list;
    /**
     * Sum of width*length over m_supporting_RCO_list with each shared RCO counted once; it is the
     * numerator of area_goodness.
     */
    public float m_supporting_RCO_area_sum;
    /**
     * Sum of m_score over this node and every cluster below it, filled by sumScoresRecursively and
     * zero until that runs.
     */
    float m_cumulative_score = 0.0f;

    public static TokenPairCluster m_bozo;


    ///////////////////////// begin empty_constructor /////////////////////
    public TokenPairCluster() {}
    ///////////////////////// end empty_constructor ///////////////////////




    ///////////////////////// begin makeTokenPairCluster //////////////////
    /** Constructs a TokenPairCluster from a TokenPairCluster and a
     * second ISimpleCluster, which must be a TokenPairCluster or a
     * TokenPair; otherwise returns null.
     *
     * @param tpc1 The first TokenPairCluster.
     * @param arg  The second ISimpleCluster.
     */
    public static TokenPairCluster makeTokenPairCluster (TokenPairCluster tpc1,
            ISimpleCluster arg) {
        // The cluster type is tested first; any other type is logged and yields null, so callers
        // must handle a null result.
        if (arg instanceof TokenPairCluster)
            return new TokenPairCluster(tpc1,
                    (TokenPairCluster)arg);
        if (arg instanceof TokenPair)
            return new TokenPairCluster(tpc1,
                    (TokenPair)arg);
        DebugOutput.println("makeTokenPairCluster doesn't recognize type of arg "+
                arg.toString());
        return null;
    }
    ///////////////////////// end makeTokenPairCluster ////////////////////




    ///////////////////////// begin TPC_TPC_constructor ///////////////////
    /** Constructs a TokenPairCluster from two existing 
     * TokenPairClusters.
     *
     * @param tpc1 The first TokenPairCluster.
     * @param tpc2 The second TokenPairCluster.
     */
    public TokenPairCluster(TokenPairCluster tpc1,
            TokenPairCluster tpc2) {

        // Starts from the concatenation of both children's RCO lists and their area sums, so an
        // RCO both children hold is listed and counted twice until the loop below corrects it.
        m_supporting_RCO_list = Util.append(tpc1.getSupportingRCOs(),
                tpc2.getSupportingRCOs());
        m_supporting_RCO_area_sum = tpc1.getSupportingRCOsAreaSum() +
        tpc2.getSupportingRCOsAreaSum();

        // eliminate any duplicates:
        DList rco_intersection = Util.setIntersection(tpc1.getSupportingRCOs(),
                tpc2.getSupportingRCOs());
        // For each shared RCO, remove drops every matching copy (a JGL sequence removes all
        // matches), add puts one back at the tail, and its area is subtracted once. Example:
        // children holding A(4), B(6) and B(6), C(3) give a sum of 19; B is shared, leaving the
        // list A, C, B and an area sum of 13.
        Enumeration iterator = rco_intersection.elements();
        // this will also change the set ordering of m_supporting_RCO_list:
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco =
                (RufConcreteObject)iterator.nextElement();
            m_supporting_RCO_list.remove(rco);
            m_supporting_RCO_list.add(rco);
            m_supporting_RCO_area_sum -= rco.getPoseWidth()* rco.getPoseLength();
        }

        // Orientation of the line from the first child's centre to the second's, with the y
        // difference taken as first minus second; the new pose is fitted along this angle.
        float new_pose_or =
            Fmath.atan2(tpc1.getYLoc()-tpc2.getYLoc(),
                    tpc2.getXLoc()-tpc1.getXLoc());

        // The hull of the union of both hulls' vertices equals the hull of all supporting corner
        // points, so the children's hulls can stand in for their RCOs.
        m_supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tpc1.
                    getSupportingBBoxCornerPointsConvexHull().getPoints(),
                    tpc2.getSupportingBBoxCornerPointsConvexHull().getPoints()));



        // Pose.fitPose receives the joining orientation and the hull points; the resulting
        // width*length is the area that RCO coverage is measured against.
        m_pose = Pose.fitPose(new_pose_or,
                m_supporting_bbox_corner_points_convex_hull.getPoints());


        // Share of the fitted pose covered by RCO area, capped at 1 because overlapping RCOs can
        // sum past the pose area. Example: an area sum of 13 in a 4 by 5 pose gives 0.65; with an
        // alignment of 0.8 the score is 1 - 0.52 = 0.48.
        float area_goodness = Fmath.min(1f,
                m_supporting_RCO_area_sum/
                (m_pose.getWidth()*m_pose.getLength()));
        // Alignment is judged on the two children's own poses, not on the newly fitted one.
        float alignment_goodness =
            twoPoseAlignmentScore(tpc1.getPose(), tpc2.getPose());
        m_score = 1- area_goodness*alignment_goodness;


        m_bbox = new BoundingBox(m_pose);
        m_child1 = tpc1;
        m_child2 = tpc2;
        m_support_l = new SupportL(tpc1.getSupportAtoms(),
                true);
        m_support_l.append(tpc2.getSupportAtoms());

        // Token pairs sharing an RCO with either child, minus everything now inside this cluster's
        // support, because a pair absorbed by the merge is no longer an outside partner.
        m_token_pairs_sharing_my_rcos_list = 
            Util.setDifference(Util.setUnion(tpc1.getTokenPairsSharingMyRCOsList(),
                    tpc2.getTokenPairsSharingMyRCOsList()),
                    m_support_l.getSupportObjects());
    }
    ///////////////////////// end TPC_TPC_constructor /////////////////////




    ///////////////////////// begin TP_TPC_constructor ////////////////////
    public TokenPairCluster(TokenPair tp1, TokenPairCluster tpc2) {

        // Cloned so that adding the TokenPair's RCOs leaves tpc2's own list unchanged.
        m_supporting_RCO_list = (DList)tpc2.getSupportingRCOs().clone();
        m_supporting_RCO_area_sum = tpc2.getSupportingRCOsAreaSum();
        RufConcreteObject rco;

        // eliminate any duplicates:
        rco = tp1.getRCO1();
        // Each of the pair's RCOs is added, and its area summed, only if it is not already
        // supporting the cluster; this keeps the list distinct and the sum free of double
        // counting.
        if (!m_supporting_RCO_list.contains(rco)) {
            m_supporting_RCO_list.add(rco);
            m_supporting_RCO_area_sum += rco.getPoseWidth()* rco.getPoseLength();
        }
        rco = tp1.getRCO2();
        if (!m_supporting_RCO_list.contains(rco)) {
            m_supporting_RCO_list.add(rco);
            m_supporting_RCO_area_sum += rco.getPoseWidth()* rco.getPoseLength();
        }

        // Same orientation rule as the two-cluster case, running from the TokenPair's centre to
        // the cluster's centre.
        float new_pose_or =
            Fmath.atan2(tp1.getYLoc()-tpc2.getYLoc(),
                    tpc2.getXLoc()-tp1.getXLoc());

        // Hull over the corners of the pair's two RCO boxes plus the cluster's existing hull
        // vertices.
        m_supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(
                    Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp1.getRCO2().getBoundingBox().returnCornerPoints()),
                    tpc2.getSupportingBBoxCornerPointsConvexHull().getPoints()));


        m_pose = Pose.fitPose(new_pose_or, m_supporting_bbox_corner_points_convex_hull.getPoints());

        float area_goodness = Fmath.min(1f,
                m_supporting_RCO_area_sum/
                (m_pose.getWidth()*m_pose.getLength()));
        float alignment_goodness =
            twoPoseAlignmentScore(tp1.getPose(), tpc2.getPose());
        m_score = 1- area_goodness*alignment_goodness;

        m_bbox = new BoundingBox(m_pose);
        m_child1 = tp1;
        m_child2 = tpc2;

        // Support is the cluster's atoms followed by the TokenPair itself, not its RCOs.
        m_support_l = new SupportL(tpc2.getSupportAtoms(),
                true);
        m_support_l.add(tp1);

        // The pair's sharing list is merged with the cluster's, and every support object is
        // subtracted, so neither the pair nor any pair already inside the cluster remains.
        m_token_pairs_sharing_my_rcos_list = 
            Util.setDifference(Util.setUnion(tp1.getOtherTokenPairsSharingMyRCOsList(),
                    tpc2.getTokenPairsSharingMyRCOsList()),
                    m_support_l.getSupportObjects());
    }
    ///////////////////////// end TP_TPC_constructor //////////////////////




    ///////////////////////// begin TPC_TP_constructor ////////////////////
    public TokenPairCluster(TokenPairCluster tpc1, TokenPair tp2) {

        // Mirror of the TokenPair-first constructor with the roles swapped: the orientation runs
        // from the cluster's centre to the pair's, and tp2 is appended after tpc1's support atoms.
        m_supporting_RCO_list = (DList)tpc1.getSupportingRCOs().clone();
        m_supporting_RCO_area_sum = tpc1.getSupportingRCOsAreaSum();
        RufConcreteObject rco;

        // eliminate any duplicates:
        rco = tp2.getRCO1();
        if (!m_supporting_RCO_list.contains(rco)) {
            m_supporting_RCO_list.add(rco);
            m_supporting_RCO_area_sum += rco.getPoseWidth()* rco.getPoseLength();
        }
        rco = tp2.getRCO2();
        if (!m_supporting_RCO_list.contains(rco)) {
            m_supporting_RCO_list.add(rco);
            m_supporting_RCO_area_sum += rco.getPoseWidth()* rco.getPoseLength();
        }
        
        float new_pose_or =
            Fmath.atan2(tpc1.getYLoc()-tp2.getYLoc(),
                    tp2.getXLoc()-tpc1.getXLoc());

        m_supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()),
                    tpc1.getSupportingBBoxCornerPointsConvexHull().getPoints()));

        m_pose = Pose.fitPose(new_pose_or,
                m_supporting_bbox_corner_points_convex_hull.getPoints());

        float area_goodness = Fmath.min(1f,
                m_supporting_RCO_area_sum/
                (m_pose.getWidth()*m_pose.getLength()));
        float alignment_goodness =
            twoPoseAlignmentScore(tpc1.getPose(), tp2.getPose());
        m_score = 1- area_goodness*alignment_goodness;

        m_bbox = new BoundingBox(m_pose);
        m_child1 = tpc1;
        m_child2 = tp2;

        m_support_l = new SupportL(tpc1.getSupportAtoms(),
                true);
        m_support_l.add(tp2);

        m_token_pairs_sharing_my_rcos_list = 
            Util.setDifference(Util.setUnion(tpc1.getTokenPairsSharingMyRCOsList(),
                    tp2.getOtherTokenPairsSharingMyRCOsList()),
                    m_support_l.getSupportObjects());
    }
    ///////////////////////// end TPC_TP_constructor //////////////////////




    ///////////////////////// begin TP_TP_constructor /////////////////////
    /** Creates a TokenPairCluster w/ three supporting RufConcreteObjects,
     * arising from two TokenPairs.
     */
    public TokenPairCluster(TokenPair tp1,
            TokenPair tp2) {

        // Filled by TokenPair.sortCommonRCOsForTwoTokenPairs with the three distinct RCOs of two
        // pairs that share one.
        RufConcreteObject[] rco_passer = new RufConcreteObject[3];

        float new_pose_or = Fmath.atan2(tp1.getYLoc()-tp2.getYLoc(),
                tp2.getXLoc()-tp1.getXLoc());

        // Hull of all four RCO boxes' corners; the shared RCO's corners enter twice, which the set
        // union absorbs.
        m_supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp1.getRCO2().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()))));

        m_pose = Pose.fitPose(new_pose_or, m_supporting_bbox_corner_points_convex_hull.getPoints());
        
        // The pose and hull are already set, but when the pairs share no RCO the constructor logs
        // and returns, so every field assigned below keeps its default.
        if (!TokenPair.sortCommonRCOsForTwoTokenPairs(tp1, tp2, rco_passer)) {
            DebugOutput.println(" problem, trying to create a TokenPairCluster "+
                    "when "+tp1.toString()+" and "+tp2.toString()+
            " don't share a common RCO");
            return;
        }

        m_supporting_RCO_list = new DList();
        m_supporting_RCO_list.add(rco_passer[0]);
        m_supporting_RCO_list.add(rco_passer[1]);
        m_supporting_RCO_list.add(rco_passer[2]);
        // Exactly three RCOs are summed, so the shared one counts once.
        m_supporting_RCO_area_sum = rco_passer[0].getPoseWidth()* rco_passer[0].getPoseLength() +
        rco_passer[1].getPoseWidth()* rco_passer[1].getPoseLength() +
        rco_passer[2].getPoseWidth()* rco_passer[2].getPoseLength();

        float area_goodness = Fmath.min(1f,
                m_supporting_RCO_area_sum/
                (m_pose.getWidth()*m_pose.getLength()));
        float alignment_goodness =
            twoPoseAlignmentScore(tp1.getPose(), tp2.getPose());
        m_score = 1- area_goodness*alignment_goodness;

        m_bbox = new BoundingBox(m_pose);
        m_child1 = tp1;
        m_child2 = tp2;

        // Support is the two TokenPairs themselves.
        m_support_l = new SupportL(tp1, true);
        m_support_l.add(tp2);

        m_token_pairs_sharing_my_rcos_list =
            Util.setDifference(Util.setUnion(tp1.getOtherTokenPairsSharingMyRCOsList(),
                    tp2.getOtherTokenPairsSharingMyRCOsList()),
                    m_support_l.getSupportObjects());


    }



    /**
     * Same computation as the two-pair constructor, also given the score the caller already got
     * from twoTokenPairAlignmentScore.
     */
    public TokenPairCluster(TokenPair tp1,
            TokenPair tp2, float score) {

        RufConcreteObject[] rco_passer = new RufConcreteObject[3];

        float new_pose_or = Fmath.atan2(tp1.getYLoc()-tp2.getYLoc(),
                tp2.getXLoc()-tp1.getXLoc());

        m_supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp1.getRCO2().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()))));

        m_pose = Pose.fitPose(new_pose_or, m_supporting_bbox_corner_points_convex_hull.getPoints());
        
        if (!TokenPair.sortCommonRCOsForTwoTokenPairs(tp1, tp2, rco_passer)) {
            DebugOutput.println(" problem, trying to create a TokenPairCluster "+
                    "when "+tp1.toString()+" and "+tp2.toString()+
            " don't share a common RCO");
            return;
        }


        
        m_supporting_RCO_list = new DList();
        m_supporting_RCO_list.add(rco_passer[0]);
        m_supporting_RCO_list.add(rco_passer[1]);
        m_supporting_RCO_list.add(rco_passer[2]);
        m_supporting_RCO_area_sum = rco_passer[0].getPoseWidth()* rco_passer[0].getPoseLength() +
        rco_passer[1].getPoseWidth()* rco_passer[1].getPoseLength() +
        rco_passer[2].getPoseWidth()* rco_passer[2].getPoseLength();

        float area_goodness = Fmath.min(1f,
                m_supporting_RCO_area_sum/
                (m_pose.getWidth()*m_pose.getLength()));
        float alignment_goodness =
            twoPoseAlignmentScore(tp1.getPose(), tp2.getPose());
        m_score = 1- area_goodness*alignment_goodness;
        // Both values come from the same float expression over the same inputs, so they agree
        // unless a pair changed between the two calls; a mismatch is only logged, and the
        // recomputed score is kept.
        if (m_score != score) {
            DebugOutput.println(" Problem, I computed score "+m_score+" but was "+
                    "passed score "+score);
        }

        m_bbox = new BoundingBox(m_pose);
        m_child1 = tp1;
        m_child2 = tp2;

        m_support_l = new SupportL(tp1, true);
        m_support_l.add(tp2);

        m_token_pairs_sharing_my_rcos_list =
            Util.setDifference(Util.setUnion(tp1.getOtherTokenPairsSharingMyRCOsList(),
                    tp2.getOtherTokenPairsSharingMyRCOsList()),
                    m_support_l.getSupportObjects());

    }
    ///////////////////////// end TP_TP_constructor ///////////////////////





    ///////////////////////// begin TP_constructor ////////////////////////
    /** Constructs a TokenPairCluster from an existing 
     * TokenPair.
     *
     * @param tp The TokenPair.
     */
    public TokenPairCluster(TokenPair tp) {
        // Wraps one TokenPair as a childless cluster: it adopts the pair's pose and score, and its
        // support list holds the pair's two RCOs rather than the pair.
        m_pose = tp.getPose();
        m_supporting_RCO_list = new DList();
        m_supporting_RCO_list.add(tp.getRCO1());
        m_supporting_RCO_list.add(tp.getRCO2());
        m_score = tp.getScore();
        m_bbox = new BoundingBox(m_pose);
        m_child1 = null;
        m_child2 = null;	
        m_support_l = new SupportL(m_supporting_RCO_list, true);

    }
    ///////////////////////// end TP_constructor //////////////////////////

    public TokenPairCluster(RufConcreteObject rco) {
        // Childless cluster around a single RCO, with the RCO's pose and a perfect score of 0.
        m_pose = rco.getPose();
        m_supporting_RCO_list = new DList();
        m_supporting_RCO_list.add(rco);
        m_score = 0.0;
        m_bbox = new BoundingBox(m_pose);
        m_child1 = null;
        m_child2 = null;	
        m_support_l = new SupportL(m_supporting_RCO_list, true);
    }
    
    /**
     * Wraps each TokenPair in its own cluster, keeping input order; every element must be a
     * TokenPair or the cast fails.
     */
    public static DList convertTheseSalientTPSToTPCs(DList tp_list) {
        Enumeration iterator = tp_list.elements();
        DList tpc_list = new DList();
        while (iterator.hasMoreElements()) {
            TokenPair tp = (TokenPair)iterator.nextElement();
            TokenPairCluster tpc = new TokenPairCluster(tp);
            tpc_list.add(tpc);
        }
        return tpc_list;
    }
    
    
    ///////////------ISimpleCluster interface
    ///////////------ISimpleCluster interface
    ///////////------ISimpleCluster interface

    ISimpleCluster m_parent_cluster = null;

    /** The hypotheses supported by this cluster.
     */    
    public DList m_supported_hypotheses;

    /**
     * Used only to push BOZO_NODE_STABILITY below any stability a real score difference can
     * produce.
     */
    public static final float LARGE_SCORE_VALUE = 100000.0f;
    /**
     * Multiplier on the angular excess in twoPoseAlignmentScore; at 1.0, an excess of 1.0 or more
     * uses up the whole alignment factor for that pose.
     */
    public static final float OR_COST_SCALE_FACTOR = 1.0f;

    public double getScore() {return m_score;}

    /**
     * Number of objects in the support list, which is what describe and getPrintString report as
     * the cluster's size.
     */
    public int getSupportSize() {return m_support_l.size();}

    public DList getSupportAtoms() {return m_support_l.getSupportObjects();}

    public SupportL getSupportAtomsSupportL() {return m_support_l;}

    public DList getSortedSupportAtoms() 
    {return m_support_l.getLexigraphicallySortedSupportObjects();}


    public Enumeration elements() {return m_support_l.elements();}

    public ISimpleCluster getParent() {return m_parent_cluster;}
    public ISimpleCluster getChild1() {return m_child1;}
    public ISimpleCluster getChild2() {return m_child2;}
    /**
     * Always false for this class, even for childless clusters.
     */
    public boolean leafLevel_p() {return false;}

    public void setParentCluster(TokenPairCluster tpc) 
    {m_parent_cluster = tpc;}
    
    public void setParent(ISimpleCluster isc) 
    {m_parent_cluster = isc;}

    /**
     * Ignores the call; through this interface a TokenPairCluster records no top-level cluster.
     */
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {}
    
    // Null is used for Top-level supported cluster for TokenPairClusters:
    public ISimpleCluster getTopLevelSupportedCluster() {return null;} 

    ///////////////------end ISimpleCluster interface
    public Polygon getSupportingBBoxCornerPointsConvexHull() {
        return m_supporting_bbox_corner_points_convex_hull;
    }

    public DList getSupportingRCOs() {
        return m_supporting_RCO_list;
    }

    public float getSupportingRCOsAreaSum() {
        return m_supporting_RCO_area_sum;
    }

    public DList clearSupportedHypotheses() {
        // m_supported_hypotheses starts null, so this must run before
        // add/removeSupportedHypothesis; it also discards any earlier hypotheses.
        return m_supported_hypotheses = new DList();
    }

    public DList getSupportedHypotheses() {
        return m_supported_hypotheses;
    }

    public void addSupportedHypothesis(ISimpleCluster ic) {
        m_supported_hypotheses.add(ic);
    }

    public void removeSupportedHypothesis(ISimpleCluster ic) {
        m_supported_hypotheses.remove(ic);
    }




    ////////////////--- alignment scoring
    ////////////////--- alignment scoring
    ////////////////--- alignment scoring
    public static boolean m_tell_score = false;
    /**
     * When set, every twoTokenPairAlignmentScore call logs its area and alignment factors.
     */
    public static void setTellScore(boolean val) {m_tell_score = val;}

    /**
     * Angular slack subtracted before any misalignment cost is charged; it is compared with
     * differences of atan2-based angles.
     */
    public static final float DOR_ALIGNMENT_TOLERANCE = 0.17453f;


    /**
     * Scores a prospective merge of two TokenPairs exactly as the two-pair constructor would,
     * without building a cluster. It returns 100f when the pairs share no RCO, a value that no
     * threshold below 100 lets through.
     */
    public static float twoTokenPairAlignmentScore(TokenPair tp1, TokenPair tp2) {

        RufConcreteObject[] rco_passer = new RufConcreteObject[3];
        float new_pose_or = Fmath.atan2(tp1.getYLoc()-tp2.getYLoc(),
                tp2.getXLoc()-tp1.getXLoc());

        Polygon supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp1.getRCO2().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()))));

        Pose pose = Pose.fitPose(new_pose_or, supporting_bbox_corner_points_convex_hull.getPoints());

        if (!TokenPair.sortCommonRCOsForTwoTokenPairs(tp1, tp2, rco_passer)) {
            DebugOutput.println(" problem, trying to create a TokenPairCluster "+
                    "when "+tp1.toString()+" and "+tp2.toString()+
            " don't share a common RCO");
            return 100f;
        }
        
        DList supporting_RCO_list = new DList();
        supporting_RCO_list.add(rco_passer[0]);
        supporting_RCO_list.add(rco_passer[1]);
        supporting_RCO_list.add(rco_passer[2]);
        float supporting_RCO_area_sum = rco_passer[0].getPoseWidth()* rco_passer[0].getPoseLength() +
        rco_passer[1].getPoseWidth()* rco_passer[1].getPoseLength() +
        rco_passer[2].getPoseWidth()* rco_passer[2].getPoseLength();

        float area_goodness = Fmath.min(1f,
                supporting_RCO_area_sum/
                (pose.getWidth()*pose.getLength()));
        float alignment_goodness =
            twoPoseAlignmentScore(tp1.getPose(), tp2.getPose());
        float score = 1- area_goodness*alignment_goodness;

        if (m_tell_score) {
            DebugOutput.println("RCO_area: "+supporting_RCO_area_sum+
                    " pose area: "+(pose.getWidth()*pose.getLength())+
                    " area_goodness: "+area_goodness+
                    " alignment_goodness "+
                    alignment_goodness+" score: "+score);
        }
        return score;
    }


    /** 
     * ranges between 0 and 1, w/ 1 being total alignment.
     * 
     * Computes the angles between the line joining the two centers
     * and the axes of the two poses.  Discrepancies beyond
     * DOR_ALIGNMENT_TOLERANCE are scaled by OR_COST_SCALE_FACTOR.
     */
    public static float twoPoseAlignmentScore(Pose pose1, Pose pose2) {

        // Angle of the line joining the two pose centres, using the same first-minus-second y
        // convention as the constructors.
        float between_pose_or =
            Fmath.atan2(pose1.getYf()-pose2.getYf(), pose2.getXf()-pose1.getXf());

        // Each pose orientation is first mapped by Geometry.jiveOrientation_180 relative to the
        // joining angle, and the difference is then wrapped by Fmath.within_180_Bounds.
        float dor1 = Fmath.within_180_Bounds(between_pose_or -
                Geometry.jiveOrientation_180(pose1.getOr(), between_pose_or));

        float dor2 = Fmath.within_180_Bounds(between_pose_or -
                Geometry.jiveOrientation_180(pose2.getOr(), between_pose_or));


        // DOR_ALIGNMENT_TOLERANCE here = 10 degrees
        dor1 = Fmath.max(0f, Fmath.abs(dor1) - DOR_ALIGNMENT_TOLERANCE);
        // Only the excess beyond the tolerance counts. Example: deviations of 0.5 and 0.1 become
        // 0.32547 and 0.
        dor2 = Fmath.max(0f, Fmath.abs(dor2) - DOR_ALIGNMENT_TOLERANCE);

        // OR_COST_SCALE_FACTOR here = 1, 
        // penalty here is angular discrepancy
        float cost1 = Fmath.min(1.0f,dor1*OR_COST_SCALE_FACTOR);
        float cost2 = Fmath.min(1.0f,dor2*OR_COST_SCALE_FACTOR);
        // Each cost is capped at 1, so the product stays within 0..1. Example: costs of 0.32547
        // and 0 give 0.67453.
        float final_score = (1.0f-cost1)*(1.0f-cost2);
        return final_score;
    }
    /////////////---end alignment 


    public static float bboxPoseAreaMeasure(TokenPair tp1, TokenPair tp2) {

        // Like area_goodness in the two-pair constructor, but not capped at 1, and it picks the
        // third RCO directly instead of calling sortCommonRCOsForTwoTokenPairs.
        float new_pose_or = Fmath.atan2(tp1.getYLoc()-tp2.getYLoc(),
                tp2.getXLoc()-tp1.getXLoc());

        Polygon supporting_bbox_corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp1.getRCO2().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()))));
                
        Pose union_pose = Pose.fitPose(new_pose_or, supporting_bbox_corner_points_convex_hull.getPoints());

        float rco_bbox_area_sum;

        // The shared RCO is found on tp2's side: if tp2's RCO1 also belongs to tp1, then tp2's
        // RCO2 is the new one; otherwise, if tp2's RCO2 is shared, tp2's RCO1 is. If neither is
        // shared, the sum is 0 and so is the returned score.
        if (tp1.getRCO1() == tp2.getRCO1() ||
                tp1.getRCO2() == tp2.getRCO1()) {
            // sum rco1 and rco2 from tp1, rco2 from tp2
            rco_bbox_area_sum =
                tp1.getRCO1().getPoseLength()*tp1.getRCO1().getPoseWidth() +
                tp1.getRCO2().getPoseLength()*tp1.getRCO2().getPoseWidth() +
                tp2.getRCO2().getPoseLength()*tp2.getRCO2().getPoseWidth() ;
        }
        else if (tp1.getRCO1() == tp2.getRCO2() ||
                tp1.getRCO2() == tp2.getRCO2()) {
            // sum rco1 and rco2 from tp1, rco1 from tp2
            rco_bbox_area_sum =
                tp1.getRCO1().getPoseLength()*tp1.getRCO1().getPoseWidth() +
                tp1.getRCO2().getPoseLength()*tp1.getRCO2().getPoseWidth() +
                tp2.getRCO1().getPoseLength()*tp2.getRCO1().getPoseWidth() ;
        }
        else {
            DebugOutput.println("No shared bboxes between "+tp1.toString()+
                    " and "+tp2.toString());
            rco_bbox_area_sum = 0;
        }

        float score = rco_bbox_area_sum/
        (union_pose.getWidth()*union_pose.getLength());
        return score;
    }


    /**
     * Measures how much of the fitted union pose is covered by the two pairs' own poses, and draws
     * the union pose and both clipped poses as a side effect on every call.
     */
    public static float poseAreaMeasure(TokenPair tp1, TokenPair tp2) {

        float new_pose_or = Fmath.atan2(tp1.getYLoc()-tp2.getYLoc(),
                tp2.getXLoc()-tp1.getXLoc());
        Polygon corner_points_convex_hull =
            Geometry.figureConvexHullOfPoints(Util.setUnion(tp1.getRCO1().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp1.getRCO2().getBoundingBox().returnCornerPoints(),
                    Util.setUnion(tp2.getRCO1().getBoundingBox().returnCornerPoints(),
                    tp2.getRCO2().getBoundingBox().returnCornerPoints()))));
        Pose union_pose = Pose.fitPose(new_pose_or, corner_points_convex_hull.getPoints());
        union_pose.view(0L, s.cyan);

        Polygon union_pose_polygon = new Polygon(union_pose);
        Polygon tp1_pose_polygon = new Polygon(tp1.getPose());
        Polygon tp2_pose_polygon = new Polygon(tp2.getPose());

        // Each pair's pose is clipped to the union pose; their overlap, polygon_c, is subtracted
        // below so that it counts only once.
        Polygon polygon_b1 = Polygon.intersectConvexPolygons(union_pose_polygon, tp1_pose_polygon);
        Polygon polygon_b2 = Polygon.intersectConvexPolygons(union_pose_polygon, tp2_pose_polygon);

        polygon_b1.view(0L, s.orange);
        polygon_b2.view(0L, s.magenta);

        Polygon polygon_c = Polygon.intersectConvexPolygons(polygon_b1, polygon_b2);

        // Each area is the negated first element of closedPathAreaAndPerimeter; because all four
        // share the sign change, the ratio is the same either way and only the logged values
        // depend on it.
        float area_upp = -union_pose_polygon.closedPathAreaAndPerimeter()[0];
        float area_b1 = -polygon_b1.closedPathAreaAndPerimeter()[0];
        float area_b2 = -polygon_b2.closedPathAreaAndPerimeter()[0];
        float area_c = -polygon_c.closedPathAreaAndPerimeter()[0];

        // Inclusion-exclusion gives the area of the union of the clipped poses over the union-pose
        // area. Example: b1 = 10, b2 = 8, c = 3 and upp = 20 give (10 + 8 - 3) / 20 = 0.75.
        float score = (area_b1 + area_b2 - area_c) / area_upp;

        DebugOutput.println("area_upp: "+area_upp+"area_b1: "+area_b1+
                "area_b2: "+area_b2+" area_c: "+area_c);
        return score;
    }


    /**
     * Registers this cluster in each supporting RCO's supported-group list;
     * determineContentiousTPCs reads those lists, so every cluster must register first.
     */
    public void tellSupportingRCOsAboutMySupport() {
        Enumeration iterator = getSupportingRCOs().elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
            rco.addSupportedGroup(this);
        }
    }

    /**
     * Removes this cluster from the supported groups of each
     * supporting RCO.
     */
    public void tellSupportingRCOsThatINoLongerNeedTheirSupport() {
        // Reverses the registration so this cluster stops turning up as a contender for clusters
        // sharing its RCOs.
        Enumeration iterator = getSupportingRCOs().elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
            rco.removeSupportedGroup(this);
        }
    }


    ////////////////////////// begin tellTPCsSupportingRCOsAboutTheirSupport //
    /** given a list of TPCs, informs each of these TPCs' 
     * RufConcreteObjects of their support.  This enables
     * contention determination through each RufConcreteObject's
     * list of supportedGroups.
     */
    public static void tellTPCsSupportingRCOsAboutTheirSupport(DList TPC_list) {
        // Registers every listed cluster; run it before determineTPCsUnderContention or
        // greedyRemoveTCPContentionsBySalienceValue.
        Enumeration iterator = TPC_list.elements();
        while (iterator.hasMoreElements()) {
            TokenPairCluster tpc = (TokenPairCluster)iterator.nextElement();
            tpc.tellSupportingRCOsAboutMySupport();
        }
    }
    //////////////////////////// end tellTPCsSupportingRCOsAboutTheirSupport //


    ////////////////////////// begin determineTPCsUnderContention /////////////
    /** given a list of salient TPCs, has each TPC determine the
     * TPCs it contends with, i.e. those sharing at least one of
     * its RCOs.
     * 
     * Assumes that each TPC has already called 
     * tellSupportingRCOsAboutMySupport().
     */
    public static void determineTPCsUnderContention(DList salient_TPC_list) {
        // Runs determineContentiousTPCs for every listed cluster in turn.
        Enumeration iterator = salient_TPC_list.elements();
        while (iterator.hasMoreElements()) {
            TokenPairCluster tpc = (TokenPairCluster)iterator.nextElement();
            tpc.determineContentiousTPCs();
        }
    }

    /**
     * Returns the other TPCs supported by any of this TPC's RCOs.
     * Assumes tellSupportingRCOsAboutMySupport() already called.
     */

    public DList determineContentiousTPCs() {

        // A new list on each call; nothing is cached between calls.
        DList contentious_tpc_list = new DList();

        Enumeration iterator = getSupportingRCOs().elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject supporting_rco = 
                (RufConcreteObject)iterator.nextElement();
            DList rco_supported_groups = supporting_rco.getSupportedGroups();
            // Once registration is done, a list of size one holds only this cluster, so that RCO
            // has no contenders to add.
            if (rco_supported_groups.size() > 1) {
                Enumeration iterator2 = rco_supported_groups.elements();
                while (iterator2.hasMoreElements()) {
                    // Every registered group is cast to TokenPairCluster, so only clusters may be
                    // registered with these RCOs. A contender sharing two RCOs with this one is
                    // added twice.
                    TokenPairCluster contending_tpc = 
                        (TokenPairCluster)iterator2.nextElement();
                    if (contending_tpc != this)
                        contentious_tpc_list.add(contending_tpc);
                }
            }
        }
        return contentious_tpc_list;
    }
    /////////////////////////// end determineTPCsUnderContention /////////



    public float m_salience_value;

    /** returns m_salience_value;
     *
     * @return m_salience_value.
     */
    public float getSalienceValue()
    { return m_salience_value;}



    /** Salience Value = (1-score)*(1-score)*length,
     * where length denotes the long dimension of the cluster's pose.
     *
     * @return m_salience_value, which is this salience value.
     */
    public float figureSalienceValue()
    {
        // Example: a score of 0.2 and a pose length of 50 give 0.8*0.8*50 = 32; a perfect score
        // keeps the full length.
        m_salience_value = (float)((1.0-m_score)*(1.0-m_score)*m_pose.getLength());
        return m_salience_value;
    }


    ///////////////////////// begin figureTPCsSalienceValues ///////////////////////
    /** given a list of TPCs and TokenPairs, computes the salience
     * value of each.
     */
    public static void figureTPCsSalienceValues(DList tpc_list) {
        
        Enumeration iterator = tpc_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject)iterator.nextElement();
            // TokenPairs compute their own salience; objects of any other type are skipped.
            if (ro instanceof TokenPairCluster) {
                TokenPairCluster tpc = (TokenPairCluster)ro;
                tpc.figureSalienceValue();
            }
            else if (ro instanceof TokenPair) {
                TokenPair tp = (TokenPair)ro;
                tp.figureSalienceValue();
            }
        }
    }
    /////////////////////////// end figureTPCsSalienceValues ///////////////////////



    public static TPTPC_SalienceValueComparator salience_value_comparator = 
    new TPTPC_SalienceValueComparator();


    public static final float BOZO_NODE_STABILITY = -LARGE_SCORE_VALUE -1.0f;
    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = -1000;


    ////////////////////////////begin sortTPCsBySalienceValue //////////////////
    /** Sorts  TPCs into "salience value" order.
     * @param tpc_list The DList of unsorted TPCs.
     *
     * @return tpc_list The sorted TPCs.
     */
    public static DList sortTPCsBySalienceValue(DList tpc_list)
    {
        // Sorts in place with the shared comparator and returns the same list object.
        Sorting.sort(tpc_list, salience_value_comparator);
        return tpc_list;
    }
    ////////////////////////////end sortTPCsBySalienceValue //////////////////




    //////////////////////////// begin pruneTPCsBySalienceValue //////////////
    /** Returns a new list of the TPCs in tpc_list whose
     * salience_value is at least salience_value_threshold.
     *
     * @param tpc_list The mixed list of TPCs, not necessarily
     * in any salience value order.
     * @param salience_value_threshold The salience value threshold.
     *
     * @return The list of survivors.
     */
    public static DList pruneTPCsBySalienceValue(DList tpc_list, 
            float salience_value_threshold) {
        // Builds a new list and leaves the input unchanged; TokenPairs are dropped whatever their
        // salience, and a value equal to the threshold survives.
        DList ok_list = new DList();
        Enumeration iterator = tpc_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject)iterator.nextElement();
            if (ro instanceof TokenPairCluster) {
                TokenPairCluster tpc = (TokenPairCluster)ro;
                if (tpc.getSalienceValue() >= salience_value_threshold)
                    ok_list.add(tpc);
            }
        }
        return ok_list;
    }
    ////////////////////////////end pruneTPCsBySalienceValue ////////////////




    /////////////////////// begin greedyRemoveTCPContentionsBySalienceValue //
    /** Sorts the TokenPairCluster hypotheses by salience value
     * and eliminates all contending with a lesser salience_value.
     * 
     * Right now, does it in a GREEDY algorithm way.
     *
     * @param tpc_list The list of tpcs, cloned to not alter
     * the source list.
     * @return tpc_list, the resulting list, which is made up of 
     * those that survive the contention removal process.
     */
    public static DList greedyRemoveTCPContentionsBySalienceValue(DList tpc_list) {
        // The clone keeps the caller's list unchanged, and the sort below reorders only the copy.
        tpc_list = (DList)tpc_list.clone();
        DList removed_list = new DList();

        tpc_list = sortTPCsBySalienceValue(tpc_list);

        // Walks the sorted copy. A cluster is never its own contender, so the one under the
        // iterator survives, while each of its contenders is removed before the walk reaches it.
        DListIterator iterator = tpc_list.elements();
        while (iterator.hasMoreElements()) {
            TokenPairCluster tpc = (TokenPairCluster)iterator.get();

            DList contentious_tpcs = tpc.determineContentiousTPCs();
            Enumeration iterator2 = contentious_tpcs.elements();
            while (iterator2.hasMoreElements()) {
                TokenPairCluster less_salient_tpc = 
                    (TokenPairCluster)iterator2.nextElement();
                // This only logs. The loop expects any contender more salient than the current
                // cluster to have been removed when that contender was visited, which holds when
                // the comparator places higher salience first; the contender is removed below
                // either way.
                if (less_salient_tpc.getSalienceValue() > tpc.getSalienceValue()) {
                    if (!removed_list.contains(less_salient_tpc)) {
                        DebugOutput.println(" whoops, some bug here, "+
                                less_salient_tpc.toString()+
                                " salience "+less_salient_tpc.getSalienceValue()+
                                " > "+tpc.toString()+
                                " salience "+ tpc.getSalienceValue());
                    }
                }
                // Removal also runs for contenders not in the list or already removed, so
                // removed_list may hold duplicates. Because sharing an RCO is mutual, a cluster
                // the walk still reaches shares no RCO with any earlier survivor, provided every
                // cluster registered with its RCOs.
                tpc_list.remove(less_salient_tpc);
                removed_list.add(less_salient_tpc);
            }
            // Removals touch only other clusters, never the one under the iterator, before it
            // moves on.
            iterator.advance();
        }
        return tpc_list;
    }
    /////////////////////// end greedyRemoveTCPContentionsBySalienceValue ////

    /** NodeStability is "how much better does this cluster look relative
     * its parent?"
     * 
     Note that m_scores range between 0 and 1.0.
     *
     * @return the stability w/r/t it's Parent, 10.0f if there's
     * no parent, or BOZO_NODE_STABILITY if both scores are zero.
     */
    public float getNodeStability() {
        // The result is the parent's score minus this score. Example: a parent at 0.6 and this
        // node at 0.2 give 0.4, where a positive value means this node scores better than the
        // merge above it.
        if (m_parent_cluster == null) 
            return 10.0f; // return 10.0f if there's no parent cluster
        // When both scores are 0 there is no improvement to measure, so the sentinel sorts below
        // every real value.
        if (m_score == 0.0 && m_parent_cluster.getScore() == 0.0)
            return BOZO_NODE_STABILITY;
        return (float)(m_parent_cluster.getScore() - m_score);
    }

    public float getXf() {return m_pose.getXf();}
    public float getYf() {return m_pose.getYf();}
    /**
     * The pose itself is returned as the location point.
     */
    public Point getLoc() {return m_pose;}
    public float getXLoc() {return m_pose.getXf();}
    public float getYLoc() {return m_pose.getYf();}

    public DList getTokenPairsSharingMyRCOsList() {
        return m_token_pairs_sharing_my_rcos_list;
    }


    ////////////////////////////////// begin BBOX_Linking Stuff
    ////////////////////////////////// begin BBOX_Linking Stuff
    ////////////////////////////////// begin BBOX_Linking Stuff

    public transient DList m_internal_vrs_list;
    public transient DList m_external_vrs_list;
    public transient DList m_vrs_linked_objects;
    public transient float m_spine_length_sum;
    public ISimpleCluster m_top_level_supported_cluster;


    /////////// begin BBOX_Linking Stuff
    //////////// begin BBOX_Linking Stuff

    public static float PAIRWISE_SCORE_THRESHOLD = 0.8f;

    /**
     * Static, so the new threshold applies to every later call of
     * returnInitialPairwiseSimpleClusterHypotheses.
     */
    public static void setPairwiseScoreThreshold(float val) 
    {PAIRWISE_SCORE_THRESHOLD = val;}

    /**
     * Proposes one cluster for each pair of token pairs that share an RCO, that
     * PPDRoot.ms_ppdid_comparator accepts, and that score below PAIRWISE_SCORE_THRESHOLD.
     */
    public static DList returnInitialPairwiseSimpleClusterHypotheses(DList token_pair_list) {
        DList hypothesis_list = new DList();
        Enumeration iterator1 = token_pair_list.elements();
        while (iterator1.hasMoreElements()) {
            TokenPair tp1 = (TokenPair)iterator1.nextElement();
            Enumeration iterator2 = 
                tp1.getOtherTokenPairsSharingMyRCOsList().elements();
            while (iterator2.hasMoreElements()) {
                TokenPair tp2 = (TokenPair)iterator2.nextElement();

                // A pair is scored only when this comparator accepts the ordered pair (tp1, tp2).
                if (PPDRoot.ms_ppdid_comparator.execute(tp1, tp2)) {

                    float score = twoTokenPairAlignmentScore(tp1, tp2);
                    // A negative score is logged and both pairs are drawn in pink, but the pair
                    // still qualifies below.
                    if (score < 0){
                        DebugOutput.println(" score "+score+" < 0 for "+
                                tp1.toString()+ " and "+tp2.toString());
                        tp1.view(2L, s.pink);
                        tp2.view(2L, s.pink);
                    }
                    // Lower is better. Example: with a threshold of 0.8, a score of 0.48 yields a
                    // cluster and 0.85 does not; the 100f no-shared-RCO result never passes.
                    if (score < PAIRWISE_SCORE_THRESHOLD){
                        // The score is passed in so the constructor can check it against its own
                        // recomputation.
                        TokenPairCluster tpc = new TokenPairCluster(tp1, tp2, score);
                        hypothesis_list.add(tpc);
                    }
                }
            }
        }
        return hypothesis_list;
    }


    /**
     * Each support object is told that this cluster now holds it at top level; the cast requires
     * every support object to be an ISimpleCluster.
     */
    public void tellSupportObjectsAboutNewTopLevelCluster() {
        Enumeration iterator = elements();
        while (iterator.hasMoreElements()) {
            ISimpleCluster support_object = (ISimpleCluster)iterator.nextElement();
            support_object.setTopLevelSupportedCluster(this);
        }
    }

    /**
     * returns the distinct top-level supported clusters of the
     * TokenPairs that share RufConcreteObjects with this cluster
     * without being part of its support.
     */
    public DList getNewClusterPartners() {
        // Collects the distinct top-level clusters reported by the outside token pairs that share
        // an RCO with this cluster; this needs m_token_pairs_sharing_my_rcos_list, which only the
        // two-child constructors set.
        Enumeration iterator = m_token_pairs_sharing_my_rcos_list.elements();
        DList partner_list = new DList();

        // each member of the cluster is told that it is
        // supported by this cluster.
        m_support_l.getSupportObjects();
        // Runs before the scan, so every call also re-tags this cluster's own support objects with
        // this cluster.
        tellSupportObjectsAboutNewTopLevelCluster();

        // for each TokenPair that shares an rco in a non-supporting way with
        // any of the TokenPairs composing this Cluster:
        while (iterator.hasMoreElements()) {
            TokenPair sharing_tokenpair = (TokenPair)iterator.nextElement();
            ISimpleCluster sharing_tokenpair_top_level_cluster =
                sharing_tokenpair.getTopLevelSupportedCluster();
            // The contains check keeps each partner cluster once, even when several sharing pairs
            // report it.
            if (!partner_list.contains(sharing_tokenpair_top_level_cluster))
                partner_list.add(sharing_tokenpair_top_level_cluster);
        }
        return partner_list;
    }

    public float distanceTo(float i_x, float i_y) {
        // Measured from the given point to the pose centre.
        return Geometry.twoPointDistance( i_x, i_y, m_pose.getXf(), m_pose.getYf());
    }

    public void describe() {
        String parent_string;
        if (getParent() != null)
            parent_string = getParent().toString();
        else parent_string = " no parent";
        // Both children must be set, because their toString calls have no null guard, unlike the
        // parent's.
        DebugOutput.println(toString()+
                " npts: "+getSupportSize()+
                " score: "+m_score+
                " cum_score: "+m_cumulative_score+
                " child1: "+m_child1.toString()+
                " child2: "+m_child2.toString()+
                " parent: "+parent_string);
    }
    public String getPrintString() {
        return new String(" "+toString()+" n:"+getSupportSize()+" sc:"+m_score+" ");
    }
    public void describeRecursive(int down_to_level) {describeRecursive(down_to_level, down_to_level);}
    public void describeRecursive(int down_to_level, int nlevels) {
        // down_to_level counts the remaining levels while nlevels stays fixed to set the
        // indentation. Example: describeRecursive(3) prints at indents 0, 3 and 6 and stops when
        // the count reaches 0; a non-cluster child is printed one indent deeper without using up a
        // level.
        if (down_to_level == 0)
            return;
        int indent = (nlevels - down_to_level)*3;
        indentN(indent);
        DebugOutput.println(toString()+
                " "+getSupportSize()+
                " "+m_score+
                " "+" cum_score "+m_cumulative_score+
                m_child1.toString()+" "+m_child2.toString());
        if (m_child1 instanceof TokenPairCluster)
            ((TokenPairCluster)m_child1).describeRecursive(down_to_level-1, nlevels);
        else {
            indentN(indent+3);
            DebugOutput.println(m_child1.toString());
        }
        if (m_child2 instanceof TokenPairCluster)
            ((TokenPairCluster)m_child2).describeRecursive(down_to_level -1, nlevels);
        else {
            indentN(indent+3);
            DebugOutput.println(m_child2.toString());
        }
    }
    public void describeFull() {
        describeFull(0);
    }
    /**
     * Recurses to the full depth, indenting three spaces per level; like describe, it needs both
     * children set at every cluster node.
     */
    public void describeFull(int indent) {
        indentN(indent);
        DebugOutput.println(toString()+
                " "+getSupportSize()+
                " "+m_score+
                " "+" cum_score: "+m_cumulative_score+
                " "+m_child1.toString()+
                " "+m_child2.toString());
        if (m_child1 instanceof TokenPairCluster)
            ((TokenPairCluster)m_child1).describeFull(indent+3);
        else {
            indentN(indent+3);
            DebugOutput.println(m_child1.toString());
        }
        if (m_child2 instanceof TokenPairCluster)
            ((TokenPairCluster)m_child2).describeFull(indent+3);
        else {
            indentN(indent+3);
            DebugOutput.println(m_child2.toString());
        }
    }
    public static void indentN(int indent) {
        for (int i=0; i<indent; i++)
            DebugOutput.print(" ");
    }



    /**
     * Transient lists start null, so this must run before any add method; it also makes this
     * cluster its own top-level cluster and zeroes the spine length.
     */
    public void clearVoronoiRidgeSegmentLinks() {
        m_internal_vrs_list = new DList();
        m_external_vrs_list = new DList();
        m_vrs_linked_objects = new DList();
        m_top_level_supported_cluster = this;
        m_spine_length_sum = 0f;
    }


    public void addInternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
        m_internal_vrs_list.add(vrs);
    }

    public void addExternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
        // Records the segment's other endpoint as a linked object; if neither endpoint is this
        // cluster, the segment stays in the external list but nothing is linked.
        m_external_vrs_list.add(vrs); 
        // also add the other object to my linked objects list:
        if (vrs.m_rco1 == this)
            addVRSLinkedObject(vrs.m_rco2);
        else if (vrs.m_rco2 == this)
            addVRSLinkedObject(vrs.m_rco1);
        else DebugOutput.println("adding External vrs "+vrs.toString()+
                " to TokenPairCluster "+toString()+
                " but neither vrs.m_rco1 or vrs.m_rco2 is "+
                toString());
    }

    public DList getInternalVoronoiRidgeSegments() {return m_internal_vrs_list;}
    public DList getExternalVoronoiRidgeSegments() {return m_external_vrs_list;}

    public void addVRSLinkedObject(IVoronoiRidgeSegment object) {
        // The contains check keeps linked objects distinct when several segments join the same
        // pair.
        if (!m_vrs_linked_objects.contains(object))
            m_vrs_linked_objects.add(object);
    }
    public DList getVRSLinkedObjects() {return m_vrs_linked_objects;}


    //////////// end BBOX_Linking Stuff
    /////////// end BBOX_Linking Stuff


    public DList collectNonleafDescendents() {
        DList descendent_list = new DList();
        // Pre-order: this node first, then child1's subtree, then child2's.
        collectNonleafDescendentsAux(descendent_list);
        return descendent_list;
    }

    private void collectNonleafDescendentsAux(DList descendent_list) {
        // Always true for this class; the recursion enters only cluster children, so TokenPair
        // leaves never appear in the result.
        if (this instanceof TokenPairCluster) {
            descendent_list.add(this);
            if (m_child1 instanceof TokenPairCluster)
                ((TokenPairCluster)m_child1).collectNonleafDescendentsAux(descendent_list);
            if (m_child2 instanceof TokenPairCluster)
                ((TokenPairCluster)m_child2).collectNonleafDescendentsAux(descendent_list);
        }
    }


    /**
     * Returns the non-leaf descendents whose node stability
     * (improvement in score over their parent) exceeds
     * stability_threshold.
     */

    public DList returnMostStableDescendents(float stability_threshold) {
        // The result includes this cluster itself, and a root without a parent always passes any
        // threshold under 10. The test is strict: at a threshold of 0.4, a stability of 0.4 is
        // excluded.
        DList descendents = collectNonleafDescendents();
        DList stable_descendents = new DList();
        Enumeration iterator = descendents.elements();
        while (iterator.hasMoreElements()) {
            TokenPairCluster sc = (TokenPairCluster)iterator.nextElement();
            if (sc.getNodeStability() > stability_threshold)
                stable_descendents.add(sc);
        }
        return stable_descendents;
    }

    public static TPC_NodeStabilityComparator node_stability_comparator =
        new TPC_NodeStabilityComparator();

    public static DList collectNonleafDependents(DList cluster_list) {
        Enumeration iterator = cluster_list.elements();
        DList descendents = new DList();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject)iterator.nextElement();
            if (ro instanceof TokenPairCluster) {
                TokenPairCluster tpc = (TokenPairCluster)ro;
                // Concatenates each root's descendants; a cluster reachable from two listed roots
                // appears twice.
                descendents = Util.append(descendents, tpc.collectNonleafDescendents());
            }
        }
        return descendents;
    }

    public static DList returnDescendentsSortedByStability(DList cluster_list) {
        DList descendents = collectNonleafDependents(cluster_list);
        // The sort order is whatever TPC_NodeStabilityComparator defines.
        Sorting.sort(descendents, node_stability_comparator);
        return descendents;
    }

    public DList returnDescendentsSortedByStability() {
        DList descendents = collectNonleafDescendents();
        Sorting.sort(descendents, node_stability_comparator);
        return descendents;
    }


    public static NodeScoreComparator node_score_comparator =
        new NodeScoreComparator();

    public static DList returnDescendentsSortedByScore(DList cluster_list) {
        DList descendents = collectNonleafDependents(cluster_list);
        Sorting.sort(descendents, node_score_comparator);
        return descendents;
    }

    public DList returnDescendentsSortedByScore() {
        DList descendents = collectNonleafDescendents();
        descendents = collectNonleafDescendents();
        Sorting.sort(descendents, node_score_comparator);
        return descendents;
    }


public Object show(long perspective, long mode) {
    // The centre circle of radius 2 is drawn for every perspective, and CLUSTER_CENTER stops
    // there.
    s.viewCircle(getXf(), getYf(), 2.0f, mode);

    if (perspective == CLUSTER_CENTER) {
	return this;
    }
    if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
	SimpleCluster.walkDownViewLeaves(this, mode);
    }
    else if (perspective == HIERARCHY) {
	SimpleCluster.walkDownViewLineToLeaves(this, this, mode);
    }
    else if (perspective == BBOX){
	// The box enclosing all support atoms' bounding boxes is recomputed on each call.
	BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
	bbox.view(0L, mode);
    }
    return this;
}

public Object unShow(long perspective) {
    // Mirrors show: the circle is always erased first, then whatever the perspective drew.
    s.unViewCircle(getXf(), getYf(), 2.0f);
    if (perspective == CLUSTER_CENTER) {
	return this;
    }
    if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
	SimpleCluster.walkDownUnViewLeaves(this);
    }
    else if (perspective == HIERARCHY) {
	SimpleCluster.walkDownUnViewLineToLeaves(this, this);
    }
    else if (perspective == BBOX){
	BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
	bbox.unView(0L);
    }
    return this;
}





////////////////////////////////// sumScoresRecursively
////////////////////////////////// sumScoresRecursively
////////////////////////////////// sumScoresRecursively

static public void sumScoresRecursively(DList cluster_list) {
    // Items that are not clusters are skipped; each listed cluster's whole subtree gets a
    // cumulative score.
    Enumeration iterator = cluster_list.elements();

    while (iterator.hasMoreElements()) {
	RufObject ro = (RufObject)iterator.nextElement();
	if (ro instanceof TokenPairCluster) {
	    TokenPairCluster tpc = (TokenPairCluster)ro;
	    tpc.sumScoresRecursively();
	}
    }
}

/**
 * Post-order, so every descendant cluster stores its own total too. Example: a child cluster at
 * 0.2 with two TokenPair children totals 0.2, and a root at 0.3 over that child and one TokenPair
 * totals 0.5.
 */
public float sumScoresRecursively(){
    float child1_cum_score, child2_cum_score;

    if (getChild1() instanceof TokenPairCluster) {
	TokenPairCluster child =
	    (TokenPairCluster)getChild1();
	child1_cum_score = child.sumScoresRecursively();
    }
    else 
	child1_cum_score = 0;

    if (getChild2() instanceof TokenPairCluster) {
	TokenPairCluster child =
	    (TokenPairCluster)getChild2();
	child2_cum_score = child.sumScoresRecursively();
    }
    else 
	child2_cum_score = 0;

    m_cumulative_score = (float)(child1_cum_score + 
				 child2_cum_score +
				 m_score);
    return m_cumulative_score;
}

public float getCumulativeScore() { return m_cumulative_score;}


/**
 * Keeps clusters whose total is at or under the threshold; every element must be a
 * TokenPairCluster. Until sumScoresRecursively runs, every total is 0, so all clusters pass any
 * non-negative threshold.
 */
static public DList pruneClustersByCumScore(DList cluster_list, float cum_score_threshold) {
    DList result = new DList();
    Enumeration iterator = cluster_list.elements();

    while (iterator.hasMoreElements()) {
	TokenPairCluster tpc = (TokenPairCluster)iterator.nextElement();
	if (tpc.getCumulativeScore() <= cum_score_threshold)
	    result.add(tpc);
    }
    return result;
}


////////////////////////////////// sumScoresRecursively
////////////////////////////////// sumScoresRecursively
////////////////////////////////// sumScoresRecursively

static public int CLUSTER_CENTER = 0;
/**
 * Perspective codes that show and unShow compare against their perspective argument.
 */
static public int CLUSTER_CENTER_AND_SUPPORT = 1;
static public int HIERARCHY = 2;
static public int BBOX = 3;
}
