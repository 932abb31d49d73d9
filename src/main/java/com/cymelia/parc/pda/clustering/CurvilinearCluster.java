/*
 * Groups points into a cluster that lies along a circular arc and scores how well they fit it.
 * Most constructors join two inputs, each a cluster or a single point, into an ordered point
 * sequence. They then fit an Arc with PointSequenceAuxClass.fitArc, or build a straight segment
 * when both inputs are lone points, and call figureClusterScore to combine fit deviation, gap
 * spacing and angular step into a penalty. The constructors that take a gindex array also record
 * membership in a boolean array indexed by each point's gindex, and subsumedBy compares these
 * arrays between clusters. show and unShow draw and erase the center, the arc and the member
 * points according to a perspective code.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.PointSupportSeqIterator;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class CurvilinearCluster extends PPDRoot 
implements ILatticeCluster  { 

    /**
     * Penalty set by figureClusterScore; it is 0 when fit quality, gap spread and angular step all
     * stay within their tolerances.
     */
    double m_score;
    
    /**
     * Dispatches on the runtime type of arg to the matching indexed constructor; any other type
     * prints a debug line and returns null.
     */
    public static CurvilinearCluster
    makeCurvilinearCluster(CurvilinearCluster sc1, ILatticeCluster arg, ILatticeCluster[] cp_indexed_array) {
        if (arg instanceof CurvilinearCluster)
            return new CurvilinearCluster (sc1, (CurvilinearCluster)arg, cp_indexed_array);
        else if (arg instanceof ClusterablePoint)
            return new CurvilinearCluster (sc1, (ClusterablePoint)arg, cp_indexed_array);
        else {
            DebugOutput.println("makeCurvilinearCluster doesn't recognize type of arg " + arg.toString());
            return null;
        }
    }
    
    /**
     * Membership is the OR of both clusters' arrays, so a point shared by both appears once. The
     * sequence is then rebuilt in gindex order from cp_indexed_array, where slot i must hold the
     * point whose gindex is i.
     */
    public CurvilinearCluster (CurvilinearCluster sc1, CurvilinearCluster sc2, ILatticeCluster[] cp_indexed_array) {
        m_support_size = sc1.getSupportSize() + sc2.getSupportSize();
        m_support_array = new boolean[cp_indexed_array.length];
        sc1.mergeInSupportArray(m_support_array);
        sc2.mergeInSupportArray(m_support_array);
        m_support_seq = new PointSupportSeq(true);
        for (int i=0; i<cp_indexed_array.length; ++i)
            if (m_support_array[i]) m_support_seq.add(cp_indexed_array[i]);
//        sort points to try to get a linear arc -- relies on the assumption that
//        the cluster is linear to begin with.
        m_support_seq.sortPointsForCircularArc(sc1.getTailPoint());
        // The arc is fitted to the sorted sequence and the score is computed from that arc, so
        // fitting must follow sorting and scoring must follow fitting.
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }

    public CurvilinearCluster (ClusterablePoint sc1, CurvilinearCluster sc2, ILatticeCluster[] cp_indexed_array) {
        m_support_size = 1 + sc2.getSupportSize();
        m_support_array = new boolean[cp_indexed_array.length];
        sc2.mergeInSupportArray(m_support_array);
        // The lone point marks its own gindex slot, and the loop below picks it up together with
        // sc2's points.
        m_support_array[sc1.getGindex()] = true;
        m_support_seq = new PointSupportSeq(true);
        for (int i=0; i<cp_indexed_array.length; ++i)
            if (m_support_array[i]) m_support_seq.add(cp_indexed_array[i]);
//        sort points to try to get a linear arc -- relies on the assumption that
//        the cluster is linear to begin with.
        m_support_seq.sortPointsForCircularArc(sc2.getTailPoint());
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }

    public CurvilinearCluster (CurvilinearCluster sc1, ClusterablePoint sc2, ILatticeCluster[] cp_indexed_array) {
        m_support_size = sc1.getSupportSize() + 1;
        m_support_array = new boolean[cp_indexed_array.length];
        sc1.mergeInSupportArray(m_support_array);
        m_support_array[sc2.getGindex()] = true;
        m_support_seq = new PointSupportSeq(true);
        for (int i=0; i<cp_indexed_array.length; ++i)
            if (m_support_array[i]) m_support_seq.add(cp_indexed_array[i]);
//        sort points to try to get a linear arc -- relies on the assumption that
//        the cluster is linear to begin with.
        m_support_seq.sortPointsForCircularArc(sc1.getTailPoint());
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }

    /**
     * Two lone points need no fitting, so the arc is the straight segment between them. Example:
     * (0,0) and (4,3) give center (2, 1.5), length 5, angular extent 0, and orientation atan2(3,
     * -4), because the x difference is taken as sc1 minus sc2.
     */
    public CurvilinearCluster (ClusterablePoint sc1, ClusterablePoint sc2, ILatticeCluster[] cp_indexed_array) {
        m_support_size = 2;
        m_support_array = new boolean[cp_indexed_array.length];
        m_support_array[sc1.getGindex()] = true;
        m_support_array[sc2.getGindex()] = true;
        m_support_seq = new PointSupportSeq(true);
        for (int i=0; i<cp_indexed_array.length; ++i)
            if (m_support_array[i]) m_support_seq.add(cp_indexed_array[i]);
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = new Arc();
        m_arc.setArcXLoc((sc1.getXf() + sc2.getXf()) / 2f);  // this will deal with negative coords
        m_arc.setArcYLoc((sc1.getYf() + sc2.getYf()) / 2f);
        m_arc.setOrientation(Fmath.atan2(sc2.getYf() - sc1.getYf(), sc1.getXf() - sc2.getXf()));  // Y is backwards
        m_arc.setArcLength(Geometry.twoPointDistance(sc1, sc2)); 
        m_arc.setAngularExtent(0.0); 
        m_score = figureClusterScore();
    }

    /**
     * ORs this cluster's membership into the caller's array, which must be at least as long as
     * m_support_array; a slot ends up true if either array had it true.
     */
    public void mergeInSupportArray (boolean[] support_array) {
        for (int i=0; i<m_support_array.length; ++i) {
            if (m_support_array[i]) support_array[i] = true;
        }
    }
 
    /**
     * Same dispatch as the indexed version, but it reaches the constructors that join the two
     * sequences end to end and keep their order.
     */
    public static CurvilinearCluster
    makeCurvilinearCluster(CurvilinearCluster sc1, ILatticeCluster arg) {
        if (arg instanceof CurvilinearCluster)
            return new CurvilinearCluster (sc1, (CurvilinearCluster)arg);
        else if (arg instanceof ClusterablePoint)
            return new CurvilinearCluster (sc1, (ClusterablePoint)arg);
        else {
            DebugOutput.println("makeCurvilinearCluster doesn't recognize type of arg " + arg.toString());
            return null;
        }
    }
    
    /**
     * Joins at the closest pair of endpoints among tail-tail, tail-head, head-tail and head-head,
     * with ties settled in the order dht, dhh, dth, dtt. seq1 may be reversed so that the chosen
     * ends meet, but seq2 is always added in its own order.
     */
    public CurvilinearCluster (CurvilinearCluster sc1, CurvilinearCluster sc2) {
        float n1 = sc1.getSupportSize();
        float n2 = sc2.getSupportSize();
        DList seq1 = sc1.getSupportAtoms();
        DList seq2 = sc2.getSupportAtoms();
        m_support_seq = new PointSupportSeq(seq1, false);
//         determine the best way to add sc2
        float dtt = Geometry.twoPointDistance(sc1.getTailPoint(), sc2.getTailPoint());
        float dth = Geometry.twoPointDistance(sc1.getTailPoint(), sc2.getHeadPoint());
        float dht = Geometry.twoPointDistance(sc1.getHeadPoint(), sc2.getTailPoint());
        float dhh = Geometry.twoPointDistance(sc1.getHeadPoint(), sc2.getHeadPoint());        
        float dmin = Fmath.min(dtt, Fmath.min(dth, Fmath.min(dht, dhh)));
        // Example: if sc1's head is 1 unit from sc2's tail and every other pair is farther apart,
        // seq2 is appended unchanged.
        if (dmin == dht)
            m_support_seq.append(seq2);
        else if (dmin == dhh) {
            m_support_seq.getSupportObjects().reverse();
            m_support_seq.prepend(seq2);
        } 
        else if (dmin == dth)
            m_support_seq.prepend(seq2);
        else if (dmin == dtt) {
            m_support_seq.getSupportObjects().reverse();
            m_support_seq.append(seq2);
        }
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }

    public CurvilinearCluster (ClusterablePoint sc1, CurvilinearCluster sc2) {
        float n1 = 1f;
        float n2 = sc2.getSupportSize();
        DList seq2 = sc2.getSupportAtoms();
        m_support_seq = new PointSupportSeq(seq2, false);
//      determine the best way to add sc1
        float dt = Geometry.twoPointDistance(sc1, sc2.getTailPoint());
        float dh = Geometry.twoPointDistance(sc1, sc2.getHeadPoint());
        if (dt < dh)
            m_support_seq.addTail(sc1);
        else
            m_support_seq.addHead(sc1);
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }
    
    public CurvilinearCluster (CurvilinearCluster sc1, ClusterablePoint sc2) {
        float n1 = sc1.getSupportSize();
        float n2 = 1f;
        DList seq1 = sc1.getSupportAtoms();
        m_support_seq = new PointSupportSeq(seq1, false);
//      determine the best way to add sc2
        float dt = Geometry.twoPointDistance(sc2, sc1.getTailPoint());
        float dh = Geometry.twoPointDistance(sc2, sc1.getHeadPoint());
        if (dt < dh)
            m_support_seq.addTail(sc2);
        else
            m_support_seq.addHead(sc2);
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }

    public CurvilinearCluster (ClusterablePoint sc1, ClusterablePoint sc2) {
        float n1 = 1f;
        float n2 = 1f;
        // The sequence holds sc1 followed by sc2, and the arc is built directly as a straight
        // segment, as in the indexed two-point constructor.
        m_support_seq = new PointSupportSeq(sc1, false);
        m_support_seq.add(sc2);
        m_arc = new Arc();
        m_arc.setArcXLoc((sc1.getXf() + sc2.getXf()) / 2f);  // this will deal with negative coords
        m_arc.setArcYLoc((sc1.getYf() + sc2.getYf()) / 2f);
        m_arc.setOrientation(Fmath.atan2(sc2.getYf() - sc1.getYf(), sc1.getXf() - sc2.getXf()));
        m_arc.setArcLength(Geometry.twoPointDistance(sc1, sc2)); 
        m_arc.setAngularExtent(0.0); 
        m_score = figureClusterScore();
    }
    
    /**
     * Keeps the list's own order as the sequence order and fits an arc to it.
     */
    public CurvilinearCluster (DList point_list) {
        m_support_seq = new PointSupportSeq(point_list, false);
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)m_support_seq.elements();
        m_arc = PointSequenceAuxClass.fitArc(iterator);
        m_score = figureClusterScore();
    }
    
    public void describe () {
        DebugOutput.println(toString() + " npts: " + getSupportSize() + " score: " + m_score);
        for (Enumeration iterator=elements(); iterator.hasMoreElements();)
            DebugOutput.print(" " + iterator.nextElement().toString());
        DebugOutput.print("\n");
    }
    
    public double getScore () {return m_score;}
    
    
    int m_support_size;
    /**
     * Counts the points in the support sequence.
     */
    public int getSupportSize () {return m_support_seq.size();}

//    try to get everything from the sequence
    PointSupportSeq m_support_seq;
    public DList getSupportAtoms () {return m_support_seq.getSupportObjects();}
    public SupportL getSupportAtomsSupportL () {return m_support_seq;}
    public Enumeration elements () {return new PointSupportSeqIterator(m_support_seq);}
    
   
    int m_gindex;
    public int getGindex () {return m_gindex;}
    public void setGindex(int gindex) {m_gindex = gindex;}
    
    /**
     * One slot per entry of the gindex array, true where that point supports this cluster; in this
     * class only the indexed constructors set it.
     */
    boolean m_support_array[]; 
    public boolean[] getSupportArray() {return m_support_array;}
    
    //    the arc... 
    Arc m_arc;
    public Arc getArc () {return m_arc;}
    
//    the tail and head points
    public ClusterablePoint getTailPoint () {return (ClusterablePoint)m_support_seq.getTail();}
    /**
     * The head and tail come from the ends of the sequence, so reversing or re-sorting it changes
     * which points they are.
     */
    public ClusterablePoint getHeadPoint () {return (ClusterablePoint)m_support_seq.getHead();}
    
    public static final float SCORE_ANGULAR_EXTENT_FACTOR = 30f;
    public static final float SCORE_ANGULAR_EXTENT_TOL = 0.43633f; // 25 deg

    public static final float SCORE_FIT_QUALITY_TOL = 50f;
    public static final float SCORE_FIT_QUALITY_FACTOR = 1f;
    
    public static final float SCORE_DIST_STDDEV_FACTOR = 60f;
    public static final float SCORE_DIST_STDDEV_TOL = 0.01f;

    public float figureClusterScore( ) {return figureClusterScore(false);}
    
    /**
     * Fit quality is arc length divided by the largest deviation from the arc. The gaps between
     * consecutive points give a mean and a standard deviation, which is normalized by arc length,
     * and the largest gap gives an angular step. The score is stored in m_score as well as
     * returned.
     */
    public float figureClusterScore(boolean tell ) {
        PointSupportSeqIterator iterator = (PointSupportSeqIterator)elements();
        float ave = 0f;  float sum_dist = 0f;  float sum_dist2 = 0f;  // accumulators for distance stddev
        int N = 0;
        float dist_var=0f; float dist_stddev=0f; float normalized_dist_stddev=0f;
        float max_dev = PointSequenceAuxClass.circularArcFitQualityMaxDeviation(iterator, m_arc);
        float fit_quality=  m_arc.getArcLength() / max_dev;
        iterator = (PointSupportSeqIterator)elements();
        // The first point seeds the walk, and N counts gaps, so n points give N = n - 1.
        ClusterablePoint p1 = (ClusterablePoint)iterator.nextElement(); 
        float max_dist = 0f; 
        while (iterator.hasMoreElements()) {
            ClusterablePoint p2 = (ClusterablePoint)iterator.nextElement();
            float this_dist = Geometry.twoPointDistance(p1, p2);
            sum_dist += this_dist;
            sum_dist2 += this_dist * this_dist;
            ++N;
            max_dist = Fmath.max(this_dist, max_dist);
            p1 = p2;
        }
        // With only one gap there is no spread, so this penalty input is zero.
        if (N==1)
            normalized_dist_stddev = 0f;
        else {
            ave = sum_dist / (float)N;
            // Variance is the mean of the squares minus the square of the mean. Example: gaps 2
            // and 4 give mean 3, mean square 10, variance 1 and stddev 1; with an arc length of 20
            // the normalized value is 0.05.
            dist_var = (sum_dist2 / (float)N) - (ave * ave);
            dist_stddev = Fmath.sqrt(dist_var);    		
            normalized_dist_stddev = dist_stddev / m_arc.getArcLength();
        }
        if (tell) DebugOutput.println("ave: " + ave + " N: " + N + " dist_var: " + dist_var + 
                                      " dist_stddev: " + dist_stddev + " normalized_dist_stddev: " + normalized_dist_stddev);
        // Total turning scaled by the share of the arc covered by the largest gap. Example: extent
        // 1.0 rad, largest gap 2 and arc length 10 give 0.2 rad, which is below
        // SCORE_ANGULAR_EXTENT_TOL, so it adds no penalty.
        float max_angular_extent = 
        (float)Fmath.abs(m_arc.getAngularExtent() * max_dist / m_arc.getArcLength());
        m_score = arcClusterScoreFunction(fit_quality, max_angular_extent, normalized_dist_stddev);
        if (tell) DebugOutput.println("figureClusterScore " + toString() + 
                                      " max_dev: " + max_dev  + " fit_quality: " + fit_quality + 
                                      " max_dist: " + max_dist +
                                      " total angular_extent: " +  m_arc.getAngularExtent() +
                                      " arc_length: " + m_arc.getArcLength() + 
                                      " max_angular_extent: " + max_angular_extent +
                                      " norm_dist_stddev: " + normalized_dist_stddev + " score: " + m_score);
        return (float)m_score;
    }
    
    /**
     * Sum of three one-sided penalties, each zero inside its tolerance. Example: fit_quality 40,
     * angular extent 0.5 and stddev 0.02 give 10 + 1.91 + 0.6, about 12.51.
     */
    public static float arcClusterScoreFunction(float fit_quality, float max_angular_extent, float dist_stddev) {
	    float val = Fmath.max(0f, (SCORE_FIT_QUALITY_TOL - fit_quality) * SCORE_FIT_QUALITY_FACTOR) + 
		Fmath.max(0f, (max_angular_extent - SCORE_ANGULAR_EXTENT_TOL) * SCORE_ANGULAR_EXTENT_FACTOR) +
		Fmath.max(0f, (dist_stddev - SCORE_DIST_STDDEV_TOL) * SCORE_DIST_STDDEV_FACTOR);
	    return val;
    }
    

    
    /**
     * Perspective codes for show and unShow; any other value draws or erases only the center
     * marker.
     */
    public static int ARC = 0;
    public static int SUPPORT = 1;
    public static int ARC_AND_SUPPORT = 2;
    public Object show(long perspective, long mode) {
        // The radius-2 marker at the arc center is always drawn, and unShow erases it with the
        // same center and radius.
        s.viewCircle(m_arc.getArcXLoc(), m_arc.getArcYLoc(), 2f, mode);
        if (perspective == ARC) m_arc.view(0L, mode);
        else if (perspective == SUPPORT) viewLeaves(mode);
        else if (perspective == ARC_AND_SUPPORT) {
            m_arc.view(0L, mode);
            viewLeaves(mode);
        }
        return this;
    }
    
    public Object unShow(long perspective) {
        s.unViewCircle(m_arc.getArcXLoc(), m_arc.getArcYLoc(), 2f);
        if (perspective == ARC) m_arc.unView(0L);
        else if (perspective == SUPPORT) unViewLeaves();
        else if (perspective == ARC_AND_SUPPORT) {
            m_arc.unView(0L);
            unViewLeaves();
        }
        return this;
    }

    /**
     * Each support element draws itself through its own view method, so every element must be a
     * PPDRoot.
     */
    public void viewLeaves (long mode) {
        Enumeration iterator = elements();
        while (iterator.hasMoreElements()) {
            ((PPDRoot)iterator.nextElement()).view(0L, mode);
        }
    }
    
    public void unViewLeaves () {
        Enumeration iterator = elements();
        while (iterator.hasMoreElements()) {
            ((Point)iterator.nextElement()).unView(0L);
        }
    }
    
    public void viewLinesToLeaves (ILatticeCluster cc, long mode) {
        Enumeration iterator = elements();
        while (iterator.hasMoreElements()) {
            Point this_object = (Point)iterator.nextElement();
        }
    }
    
    public void unViewLinesToLeaves (ILatticeCluster cc) {
        Enumeration iterator = elements();
        while (iterator.hasMoreElements()) {
            Point this_object = (Point)iterator.nextElement();
        }
    }
    

    
    /**
     * True when this cluster's support is a subset of test_object's and its score times 1.33 is at
     * least the other's score. Example: scores 10 and 13 give 13.3 >= 13, so the subset is
     * subsumed; against a score of 14 it is not. test_object must be a CurvilinearCluster for the
     * cast to succeed.
     */
    public boolean subsumedBy (ILatticeCluster test_object) {
        CurvilinearCluster test_cc = (CurvilinearCluster)test_object;
        if (LatticeCluster.supportArrayASubsetOfSupportArray_p (getSupportArray(), test_cc.getSupportArray())
                && ((getScore() * 1.33) >= test_cc.getScore()))
            return true;
        else
            return false;
    }
    
    
}
