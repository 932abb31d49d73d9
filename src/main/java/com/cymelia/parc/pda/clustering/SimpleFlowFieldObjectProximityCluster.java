/*
 * Builds one binary node of a hierarchical proximity clustering, merging two children that are
 * each either a flow field object or another such node. Each constructor computes the
 * support-weighted mean position and splits the children's external ridge segments into cross
 * links (joining the two children) and remaining external links. It scores the merge from the
 * cross-link histogram and derives the node's own histograms for later merges. Sorting the
 * segments depends on each support atom's top-level supported cluster naming one of the two
 * children, so callers must set that before merging. The rest measures node stability against the
 * parent, collects and sorts descendants, prints the tree and draws the node.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Simple cluster hypothesis of two components.
 * <p>
 * This class consists of two children (FlowFieldObjects or clusters) and accessor methods
 * to its Supported Hypotheses (namely those objects
 * for which this cluster is a component), parent
 * cluster (if any), and score.
 */

public class SimpleFlowFieldObjectProximityCluster extends RufObject implements ISimpleCluster, IPoint {

    // fields

    double m_score;			// energy of cluster

    /**
     * Not read or written by any method of this class; other code sets and reads it.
     */
    boolean m_accepted_p = false; // attribute for assessment of the subset of clusters
                                  // which are relevant for the construction of
                                  // a derived object proximity or coincident proximity clustering
    SupportL m_support_l;		// list of ffos in this node's support

    /**
     * Set only by the constructors and never changed; each child is either a FlowFieldObject or
     * another node of this class.
     */
    ISimpleCluster m_child1 = null;		// children of this node in the tree
    ISimpleCluster m_child2 = null;

    /**
     * Filled once at construction with the children's segments that do not join the two children;
     * getNewClusterPartners and later merges read it.
     */
    public transient DList m_external_vrs_list;// vrs's from this node to other nodes

    /**
     * Unnormalized histogram: the sum of both children's complete histograms minus the cross-link
     * histogram, built in figureNewClusterScore.
     */
    public float [] m_complete_vrs_sndist_histogram; // used for ordinary object
    // histogram manipulations in merges


    public float [] m_normalized_complete_vrs_sndist_histogram; // used for ordinary object
    // histogram manipulations in merges


    float m_f_x;				// mean of x values of support atoms
    /**
     * m_f_x and m_f_y are means weighted by support size, so merging keeps them equal to the mean
     * over every support atom without revisiting the atoms.
     */
    float m_f_y;				// mean of y values of support atoms

    /**
     * Records the first child when a merge with a flow field object finds no cross links; see the
     * constructor below.
     */
    public static SimpleFlowFieldObjectProximityCluster m_bozo;

    ISimpleCluster m_parent_cluster = null;
    /**
     * Starts null; clearSupportedHypotheses must run before addSupportedHypothesis or
     * removeSupportedHypothesis, which call methods on this list.
     */
    public DList m_supported_hypotheses; // parents of this object in the heirarchy
    /**
     * Returned by getNodeStability when both this node's and the parent's scores are exactly zero.
     */
    public static final float BOZO_NODE_STABILITY = -100001;
    /**
     * Returned by getNodeStability when only this node's score is exactly zero.
     */
    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = -1000;

    // constructors

    public SimpleFlowFieldObjectProximityCluster () {};

    /**
     * Picks the constructor from the runtime type of arg; any type other than this class or
     * FlowFieldObject is printed and yields null, so callers must handle a null result.
     */
    public static SimpleFlowFieldObjectProximityCluster makeSimpleFlowFieldObjectProximityCluster(SimpleFlowFieldObjectProximityCluster spc1, ISimpleCluster arg) {
	if (arg instanceof SimpleFlowFieldObjectProximityCluster) return new SimpleFlowFieldObjectProximityCluster(spc1, (SimpleFlowFieldObjectProximityCluster) arg);
	else if (arg instanceof FlowFieldObject) return new SimpleFlowFieldObjectProximityCluster(spc1, (FlowFieldObject) arg);
	else   {
	    DebugOutput.println("makeSimpleFlowFieldObjectProximityCluster doesn't recognize type of arg "+arg.toString());
	    return null;
	}
    };

    /** Constructor used for combining two SimpleFlowFieldObjectProximityClusters */
    public SimpleFlowFieldObjectProximityCluster (SimpleFlowFieldObjectProximityCluster spc1, SimpleFlowFieldObjectProximityCluster spc2) {
	// Sizes are held as floats so the weighted means below use float division.
	float n1 = spc1.getSupportSize(),  n2 = spc2.getSupportSize();

	// Example: a child of 3 atoms with mean x 2 merged with one of 1 atom at x 6 gives (2*3 + 6*1)
	// / 4 = 3.
	m_f_x = ( spc1.getXf() * n1 + spc2.getXf() * n2 ) / (n1 + n2);
	m_f_y = ( spc1.getYf() * n1 + spc2.getYf() * n2 ) / (n1 + n2);

	// Index 0 holds the cross links joining the two children, index 1 the remaining external
	// links; both use the atoms' current top-level clusters.
	DList [] link_passer = sortCrossAndExternalVRSLinks(spc1,spc1.getExternalVoronoiRidgeSegments(),spc2,spc2.getExternalVoronoiRidgeSegments());
	m_external_vrs_list = link_passer[1];

	// Two-slot out parameter: figureNewClusterScore fills slot 0 with the unnormalized histogram
	// and slot 1 with the normalized one.
	float [][] hist_passer = new float[2][];
	m_score = figureNewClusterScore(spc1,spc2,hist_passer,link_passer[0]);
	m_complete_vrs_sndist_histogram = hist_passer[0];
	m_normalized_complete_vrs_sndist_histogram = hist_passer[1];

	m_child1 = spc1;
	m_child2 = spc2;
	// Support starts from the first child's atoms and then gains the second child's, so
	// getSupportSize reflects both children.
	m_support_l = new SupportL(spc1.getSupportAtoms(),true);
	m_support_l.append(spc2.getSupportAtoms());
    };


    /** Constructor used for combining a FFO and a SimpleFlowFieldObjectProximityCluster */
    public SimpleFlowFieldObjectProximityCluster (FlowFieldObject ffo1, SimpleFlowFieldObjectProximityCluster spc2) {
	// A single flow field object counts as weight 1 in the mean.
	float n1 = 1.0f,  n2 = spc2.getSupportSize();

	m_f_x = ( ffo1.getXLoc() * n1 + spc2.getXf() * n2 ) / (n1 + n2);
	m_f_y = ( ffo1.getYLoc() * n1 + spc2.getYf() * n2 ) / (n1 + n2);

	DList [] link_passer = sortCrossAndExternalVRSLinks(ffo1,ffo1.getExternalVoronoiRidgeSegments(),spc2,spc2.getExternalVoronoiRidgeSegments());
	m_external_vrs_list = link_passer[1];

	float [][] hist_passer = new float[2][];
	m_score = figureNewClusterScore(ffo1,spc2,hist_passer,link_passer[0]);
	m_complete_vrs_sndist_histogram = hist_passer[0];
	m_normalized_complete_vrs_sndist_histogram = hist_passer[1];

	m_child1 = ffo1;
	m_child2 = spc2;
	// Support starts from the cluster's atoms and then gains the flow field object itself.
	m_support_l = new SupportL(spc2.getSupportAtoms(),true);
	m_support_l.add(ffo1);
    };


    /** Constructor used for combining a FFO and a SimpleFlowFieldObjectProximityCluster */
    public SimpleFlowFieldObjectProximityCluster (SimpleFlowFieldObjectProximityCluster spc1, FlowFieldObject ffo2 ) {
	// Mirror of the previous constructor, with the cluster first and the flow field object second.
	float n1 = spc1.getSupportSize(),  n2 = 1.0f;

	m_f_x = ( spc1.getXf() * n1 + ffo2.getXLoc() * n2 ) / (n1 + n2);
	m_f_y = ( spc1.getYf() * n1 + ffo2.getYLoc() * n2 ) / (n1 + n2);

	DList [] link_passer = sortCrossAndExternalVRSLinks(spc1,spc1.getExternalVoronoiRidgeSegments(),ffo2,ffo2.getExternalVoronoiRidgeSegments());
	m_external_vrs_list = link_passer[1];

	float [][] hist_passer = new float[2][];

	////// big debug start
	if (link_passer[0].size() == 0) {
	    // When no cross links join the children, the first child is recorded in m_bozo, both sides
	    // are printed, and execution pauses before scoring continues.
	    m_bozo = spc1;
	    DebugOutput.println("problem macko "+spc1.toString()+" children: "+spc1.getChild1().toString()+" "+spc1.getChild2().toString()+"  "+ffo2.toString());
	    s.pause();
	};
	////// big debug end

	m_score = figureNewClusterScore(spc1,ffo2,hist_passer,link_passer[0]);
	m_complete_vrs_sndist_histogram = hist_passer[0];
	m_normalized_complete_vrs_sndist_histogram = hist_passer[1];

	m_child1 = spc1;
	m_child2 = ffo2;
	m_support_l = new SupportL(spc1.getSupportAtoms(),true);
	m_support_l.add(ffo2);
    };


    /** Constructor used for combining two FlowFieldObjects */
    public SimpleFlowFieldObjectProximityCluster (FlowFieldObject ffo1, FlowFieldObject ffo2) {
	// Two single objects: the centre is the plain midpoint of their locations.
	float n1 = 1.0f,  n2 = 1.0f;

	m_f_x = ( ffo1.getXLoc() * n1 + ffo2.getXLoc() * n2 ) / (n1 + n2);
	m_f_y = ( ffo1.getYLoc() * n1 + ffo2.getYLoc() * n2 ) / (n1 + n2);

	DList [] link_passer = sortCrossAndExternalVRSLinks(ffo1,ffo1.getExternalVoronoiRidgeSegments(),ffo2,ffo2.getExternalVoronoiRidgeSegments());
	m_external_vrs_list = link_passer[1];

	float [][] hist_passer = new float[2][];
	m_score = figureNewClusterScore(ffo1,ffo2,hist_passer,link_passer[0]);
	m_complete_vrs_sndist_histogram = hist_passer[0];
	m_normalized_complete_vrs_sndist_histogram = hist_passer[1];

	m_child1 = ffo1;
	m_child2 = ffo2;
	// Support is the two flow field objects themselves.
	m_support_l = new SupportL(ffo1,true);
	m_support_l.add(ffo2);
    };

    // generic accessors

    public double getScore() {return m_score;};
    /**
     * Used as the weight of this node in later merges.
     */
    public int getSupportSize()  {return m_support_l.size();};
    public DList getSupportAtoms() {return m_support_l.getSupportObjects();};
    public SupportL getSupportAtomsSupportL() {return m_support_l;};
    /**
     * Same atoms as getSupportAtoms, ordered lexicographically by SupportL.
     */
    public DList getSortedSupportAtoms() {return m_support_l.getLexigraphicallySortedSupportObjects();};
    public Enumeration elements() { return m_support_l.elements();};

    public ISimpleCluster getParent() {return m_parent_cluster;};
    public ISimpleCluster getChild1() {return m_child1;};
    public ISimpleCluster getChild2() {return m_child2;};
    /**
     * Nodes of this class always have two children, so they are never leaves.
     */
    public boolean leafLevel_p() {return false;};

    public void setParentCluster(SimpleFlowFieldObjectProximityCluster spc) {
	m_parent_cluster = spc;
    };
    public void setParent(ISimpleCluster isc) {
	m_parent_cluster = isc;
    };


    /**
     * This node keeps no top-level cluster: the setter ignores its argument and the getter always
     * returns null; only support atoms carry that link.
     */
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {};
    public ISimpleCluster getTopLevelSupportedCluster() {return null;};

    /**
     * Replaces the list with a new empty one and returns it; any earlier entries are dropped.
     */
    public DList clearSupportedHypotheses() {return m_supported_hypotheses = new DList();};
    public DList getSupportedHypotheses() {return m_supported_hypotheses;};
    public void addSupportedHypothesis(ISimpleCluster ic) {m_supported_hypotheses.add(ic);};
    public void removeSupportedHypothesis(ISimpleCluster ic) {m_supported_hypotheses.remove(ic);};
    /**
     * Removes this node from both children's supported-hypothesis lists, detaching it from the
     * tree below.
     */
    public void removeReferencesToSelfFromChildren() {
	getChild1().removeSupportedHypothesis(this);
	getChild2().removeSupportedHypothesis(this);
    };


    /**
     * Alternative scoring that compares support atoms directly by earth mover's distance, without
     * the cross-link histogram or the out parameter.
     */
    public static float figureNewClusterScoreOld(FlowFieldObject ffo1, FlowFieldObject ffo2) {
	return VoronoiRidgeSegment.histogramEMDLeftFFOs(ffo1,ffo2);
    };
    public static float figureNewClusterScoreOld(SimpleFlowFieldObjectProximityCluster spc1, FlowFieldObject ffo2) {
	return VoronoiRidgeSegment.histogramEMDLeftFFOs(spc1.getSupportAtoms(),ffo2);
    };
    public static float figureNewClusterScoreOld(FlowFieldObject ffo1, SimpleFlowFieldObjectProximityCluster spc2) {
	return VoronoiRidgeSegment.histogramEMDLeftFFOs(ffo1,spc2.getSupportAtoms());
    };
    public static float figureNewClusterScoreOld(SimpleFlowFieldObjectProximityCluster spc1, SimpleFlowFieldObjectProximityCluster spc2) {
	return VoronoiRidgeSegment.histogramEMDLeftFFOs(spc1.getSupportAtoms(),spc2.getSupportAtoms());
    };

    /**
     * Scores a merge as the larger of two earth mover's distances: each child's normalized
     * complete histogram against the normalized cross-link histogram. Also writes into hist_passer
     * the new node's complete histogram and its normalized form. The four overloads differ only in
     * the static types of the two children.
     */
    public static float figureNewClusterScore(FlowFieldObject ffo1, FlowFieldObject ffo2, float [][] hist_passer, DList vrss_cross12) {
	float [] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);

	float [] ffo1_normalized_complete_sndist_histogram = ffo1.getNormalizedCompleteVRSSNDistHistogram();
	float [] ffo2_normalized_complete_sndist_histogram = ffo2.getNormalizedCompleteVRSSNDistHistogram();

	float score;

	// Sized 50; this array receives the normalized cross histogram for scoring and is later
	// overwritten with the new node's normalized histogram.
	float [] normalized_cross12_hist = new float[50];
	// When normalization reports failure, the score becomes the fixed value 1e6 instead of a
	// distance.
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist)) score = 1e6F;
	else {
	    // Taking the max means the merge is judged by whichever child's histogram differs more
	    // from the cross-link histogram.
	    score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(ffo1_normalized_complete_sndist_histogram,normalized_cross12_hist),
		       VoronoiRidgeSegment.earthMoversDistanceLeft(ffo2_normalized_complete_sndist_histogram,normalized_cross12_hist));
	};

	// Negating first turns the cross histogram into the accumulator: after both children are added
	// in, it holds child1 + child2 - cross, which is stored as the new complete histogram.
	ArrayUtils.multiplyArrayByScalar(sn_hist_cross12,-1.0f);
	ArrayUtils.addArrayIntoArray(ffo1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
	ArrayUtils.addArrayIntoArray(ffo2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);

	hist_passer[0] = sn_hist_cross12;

	// Re-normalizes into the same 50-slot array; the first normalized contents were only needed
	// for the score above, and this call's result flag is ignored.
	ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
	hist_passer[1] = normalized_cross12_hist;

	return score;
    };

    /**
     * Same procedure as the two-object overload, with the first child a cluster.
     */
    public static float figureNewClusterScore(SimpleFlowFieldObjectProximityCluster spc1, FlowFieldObject ffo2, float [][] hist_passer, DList vrss_cross12 ) {
	float [] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);

	float [] spc1_normalized_complete_sndist_histogram = spc1.getNormalizedCompleteVRSSNDistHistogram();
	float [] ffo2_normalized_complete_sndist_histogram = ffo2.getNormalizedCompleteVRSSNDistHistogram();

	float score;

	float [] normalized_cross12_hist = new float[50];
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist)) score = 1e6F;
	else {
	    score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(spc1_normalized_complete_sndist_histogram,normalized_cross12_hist),
		       VoronoiRidgeSegment.earthMoversDistanceLeft(ffo2_normalized_complete_sndist_histogram,normalized_cross12_hist));
	};

	// Accumulates cluster histogram + object histogram - cross histogram in the negated array.
	ArrayUtils.multiplyArrayByScalar(sn_hist_cross12,-1.0f);
	ArrayUtils.addArrayIntoArray(spc1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
	ArrayUtils.addArrayIntoArray(ffo2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);

	hist_passer[0] = sn_hist_cross12;

	ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
	hist_passer[1] = normalized_cross12_hist;

	return score;
    };

    /**
     * Same procedure as the two-object overload, with the second child a cluster.
     */
    public static float figureNewClusterScore(FlowFieldObject ffo1, SimpleFlowFieldObjectProximityCluster spc2, float [][] hist_passer, DList vrss_cross12) {
	float [] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);

	float [] ffo1_normalized_complete_sndist_histogram = ffo1.getNormalizedCompleteVRSSNDistHistogram();
	float [] spc2_normalized_complete_sndist_histogram = spc2.getNormalizedCompleteVRSSNDistHistogram();

	float score;

	float [] normalized_cross12_hist = new float[50];
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist)) score = 1e6F;
	else {
	    score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(ffo1_normalized_complete_sndist_histogram,normalized_cross12_hist),
		       VoronoiRidgeSegment.earthMoversDistanceLeft(spc2_normalized_complete_sndist_histogram,normalized_cross12_hist));
	};

	ArrayUtils.multiplyArrayByScalar(sn_hist_cross12,-1.0f);
	ArrayUtils.addArrayIntoArray(ffo1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
	ArrayUtils.addArrayIntoArray(spc2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);

	hist_passer[0] = sn_hist_cross12;

	ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
	hist_passer[1] = normalized_cross12_hist;

	return score;
    };


    /**
     * Same procedure as the two-object overload, with both children clusters.
     */
    public static float figureNewClusterScore(SimpleFlowFieldObjectProximityCluster spc1, SimpleFlowFieldObjectProximityCluster spc2, float [][] hist_passer, DList vrss_cross12) {
	float [] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);

	float [] spc1_normalized_complete_sndist_histogram = spc1.getNormalizedCompleteVRSSNDistHistogram();
	float [] spc2_normalized_complete_sndist_histogram = spc2.getNormalizedCompleteVRSSNDistHistogram();

	float score;

	float [] normalized_cross12_hist = new float[50];
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist)) score = 1e6F;
	else {
	    score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(spc1_normalized_complete_sndist_histogram,normalized_cross12_hist),
		       VoronoiRidgeSegment.earthMoversDistanceLeft(spc2_normalized_complete_sndist_histogram,normalized_cross12_hist));
	};

	ArrayUtils.multiplyArrayByScalar(sn_hist_cross12,-1.0f);
	ArrayUtils.addArrayIntoArray(spc1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
	ArrayUtils.addArrayIntoArray(spc2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);

	hist_passer[0] = sn_hist_cross12;

	ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
	hist_passer[1] = normalized_cross12_hist;

	return score;
    };


    /**
     * Stability is the rise in score from this node to its parent. Example: parent score 5, own
     * score 2 gives 3. A root returns 0; zero scores return the sentinel constants instead of a
     * difference.
     */
    public float getNodeStability() {
	if (m_parent_cluster == null) return 0.0F;
	if ((m_score == 0.0) && (m_parent_cluster.getScore() == 0.0)) return BOZO_NODE_STABILITY;
	if (m_score == 0.0) return UNDEFINABLY_HIGH_NODE_STABILITY;
	//is this a good definition?
	return (float) (m_parent_cluster.getScore() - m_score);
    };

    public float getXf() {return m_f_x;};
    /**
     * Double versions of the centre, used through IPoint.
     */
    public double getX() {return m_f_x;};
    public float getYf() {return m_f_y;};
    public double getY() {return m_f_y;};

    /**
     * For each flow field object and each object it is linked to by ridge segments, builds a
     * two-object cluster hypothesis.
     */
    public static DList returnInitialPairwiseSimpleClusterHypotheses(DList ffo_list) {
	DList hypothesis_list = new DList();
	FlowFieldObject ffo1;
	Enumeration iterator1 = ffo_list.elements();
	while (iterator1.hasMoreElements()) {
	    ffo1 = (FlowFieldObject) iterator1.nextElement();
	    FlowFieldObject ffo2;
	    Enumeration iterator2 = ffo1.getVRSLinkedObjects().elements();
	    while (iterator2.hasMoreElements()) {
		ffo2 = (FlowFieldObject) iterator2.nextElement();
		// Only ordered pairs accepted by the shared comparator produce a hypothesis; a pair listed
		// in each other's linked objects would otherwise be built twice.
		if (PPDRoot.ms_ppdid_comparator.execute(ffo1,ffo2))     {
		    SimpleFlowFieldObjectProximityCluster sffopc = new SimpleFlowFieldObjectProximityCluster(ffo1,ffo2);
		    hypothesis_list.add(sffopc);
		};
	    };
	};
	return hypothesis_list;
    };

    /**
     * Points every support atom's top-level supported cluster at this node;
     * sortCrossAndExternalVRSLinks and getNewClusterPartners rely on these links.
     */
    public void tellSupportObjectsAboutNewTopLevelCluster() {
	Enumeration iterator = elements();
	while (iterator.hasMoreElements()) {
	    ISimpleCluster support_object = (ISimpleCluster) iterator.nextElement();
	    support_object.setTopLevelSupportedCluster(this);
	};
    };


    /**
     * Returns the distinct top-level clusters at the far end of this node's external ridge
     * segments, that is, the candidates for the next merge.
     */
    public DList getNewClusterPartners() {
	Enumeration iterator = m_external_vrs_list.elements();
	VoronoiRidgeSegment vrs;
	DList partner_list = new DList();
	// Must run before the loop so that one end of each external segment reports this node as its
	// top-level cluster.
	tellSupportObjectsAboutNewTopLevelCluster();
	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    if (vrs.m_ffo1.getTopLevelSupportedCluster() == this) {
		ISimpleCluster link_other_end_top_level_supported_cluster = vrs.m_ffo2.getTopLevelSupportedCluster();
		// DList.contains keeps each partner listed once even when several segments lead to it.
		if (!partner_list.contains(link_other_end_top_level_supported_cluster)) partner_list.add(link_other_end_top_level_supported_cluster);
	    }
	    else if (vrs.m_ffo2.getTopLevelSupportedCluster() == this) {
		ISimpleCluster link_other_end_top_level_supported_cluster = vrs.m_ffo1.getTopLevelSupportedCluster();
		if (!partner_list.contains(link_other_end_top_level_supported_cluster)) partner_list.add(link_other_end_top_level_supported_cluster);
	    }
	    else {
		// Reached when neither end of a segment reports this node, meaning the top-level links are
		// out of step with this node's external list.
		DebugOutput.println("problem in getNewClusterPartners, vrs: "+vrs.toString()+" neither ffo has this cluster "+toString()+" as top_level_supported_cluster ffo1: "+vrs.m_ffo1.toString()+" "+vrs.m_ffo1.getTopLevelSupportedCluster().toString()+" ffo2: "+vrs.m_ffo2.toString()+" "+vrs.m_ffo2.getTopLevelSupportedCluster().toString());
	    };
	};
	return partner_list;
    };

    public DList getExternalVoronoiRidgeSegments() {
	return m_external_vrs_list;
    };

    /**
     * Splits the union of two external segment lists by checking each segment's endpoint top-level
     * clusters. A segment whose ends belong to isc1 and isc2, in either order, is a cross link,
     * and every other segment is external. Returns cross links at index 0 and external links at
     * index 1.
     */
    public static DList[] sortCrossAndExternalVRSLinks(ISimpleCluster isc1,DList external_vrs_list1,ISimpleCluster isc2,DList external_vrs_list2) {
	VoronoiRidgeSegment vrs;
	DList cross_links = new DList();
	DList external_links = new DList();
	DList [] link_passer = new DList[2];
	// The first list is copied without duplicate checks.
	Enumeration iterator = external_vrs_list1.elements();
	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    ISimpleCluster tl1 = vrs.m_ffo1.getTopLevelSupportedCluster();
	    ISimpleCluster tl2 = vrs.m_ffo2.getTopLevelSupportedCluster();
	    if (((tl1 == isc1) && (tl2 == isc2)) || ((tl1 == isc2) && (tl2 == isc1))) {
		cross_links.add(vrs);
	    }
	    else {
		external_links.add(vrs);
	    };
	};
	iterator = external_vrs_list2.elements();
	// A segment joining the two inputs can appear in both lists, so entries from the second list
	// are added only if not already present.
	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    ISimpleCluster tl1 = vrs.m_ffo1.getTopLevelSupportedCluster();
	    ISimpleCluster tl2 = vrs.m_ffo2.getTopLevelSupportedCluster();
	    if (((tl1 == isc1) && (tl2 == isc2)) || ((tl1 == isc2) && (tl2 == isc1))) {
		if (!cross_links.contains(vrs)) cross_links.add(vrs);
	    }
	    else {
		if (!external_links.contains(vrs)) external_links.add(vrs);
	    };
	};
	link_passer[0] = cross_links; link_passer[1] = external_links;
	return link_passer;
    };

    /** Given ffo_list, returns all FFOs having VRSL links to an object in ffo_list */
    public static DList getObjectsLinkedToObjectsInList(DList ffo_list) {
	// Builds the set of linked objects outside ffo_list with each object once; the contains checks
	// make this quadratic in list size.
	DList linked_object_list = new DList();
	FlowFieldObject ffo1;
	Enumeration iterator1 = ffo_list.elements();
	while (iterator1.hasMoreElements()) {
	    ffo1 = (FlowFieldObject) iterator1.nextElement();
	    FlowFieldObject ffo2;
	    Enumeration iterator2 = ffo1.getVRSLinkedObjects().elements();
	    while (iterator2.hasMoreElements()) {
		ffo2 = (FlowFieldObject) iterator2.nextElement();
		if (!ffo_list.contains(ffo2) && !linked_object_list.contains(ffo2))    {
		    linked_object_list.add(ffo2);
		};
	    };
	};
	return linked_object_list;
    };

    public float [] getCompleteVRSSNDistHistogram() { return m_complete_vrs_sndist_histogram;};
    public float [] getNormalizedCompleteVRSSNDistHistogram() { return m_normalized_complete_vrs_sndist_histogram;};

    /**
     * Prints one line for this node with its size, score, stability and both children.
     */
    public void describe() {
	DebugOutput.println(toString()+" npts: "+getSupportSize()+" score: "+m_score
		+" stability: "+getNodeStability()+
		" child1: "+m_child1.toString()+" child2: "+m_child2.toString());
    };

    /**
     * Short form used in other printouts: identity, support size and score.
     */
    public String returnPrintString() {
	return new String(" "+toString()+" n:"+getSupportSize()+" sc:"+m_score+" ");
    };

    /** Steps down recursively from current object's children to describe each */
    public void describeRecursive(int down_to_level) {
	describeRecursive(down_to_level,down_to_level);
    };

    /**
     * nlevels keeps the starting depth so the indent grows by 3 per level. Example: down_to_level
     * 2 and nlevels 2 print this node at indent 0, then the children at indent 3, and stop below
     * them. Leaf children are printed at indent+3 without recursion.
     */
    public void describeRecursive(int down_to_level, int nlevels) {
	if (down_to_level == 0) return;
	int indent = (nlevels - down_to_level)*3;
	indentN(indent);
	DebugOutput.println(toString()+" "+getSupportSize()+" "+m_score
		+" "+getNodeStability()+" "+m_child1.toString()+" "+m_child2.toString());
	if (m_child1 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child1).describeRecursive(down_to_level-1,nlevels);
	else {indentN(indent+3); DebugOutput.println(m_child1.toString());};
	if (m_child2 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child2).describeRecursive(down_to_level-1,nlevels);
	else {indentN(indent+3); DebugOutput.println(m_child2.toString());};
    };

    public void describeFull() {
	describeFull(0);
    };

    /**
     * Like describeRecursive but with no depth limit, so it prints the whole subtree down to the
     * flow field objects.
     */
    public void describeFull(int indent) {
	indentN(indent);
	DebugOutput.println(toString()+" "+getSupportSize()+" "+m_score
		+" "+getNodeStability()+" "+m_child1.toString()+" "+m_child2.toString());
	if (m_child1 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child1).describeFull(indent+3);
	else {indentN(indent+3); DebugOutput.println(m_child1.toString());};
	if (m_child2 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child2).describeFull(indent+3);
	else {indentN(indent+3); DebugOutput.println(m_child2.toString());};
    };

    /**
     * Prints indent single spaces with no line break before the next line.
     */
    public static void indentN(int indent) {
	for (int i = 0; i < indent; i++) DebugOutput.print(" ");
    };

    /**
     * Returns this node and every cluster node below it in preorder; flow field object children
     * are not included.
     */
    public DList collectNonleafDescendents() {
	DList descendent_list = new DList();
	collectNonleafDescendentsAux(descendent_list);
	return descendent_list;
    };

    /** extracts all the nodes which are lower in the hierarchy */
    private void collectNonleafDescendentsAux(DList descendent_list) {
	// Adds this node before visiting child1's subtree and then child2's.
	if (this instanceof SimpleFlowFieldObjectProximityCluster) {
	    descendent_list.add(this);
	    if (m_child1 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child1).collectNonleafDescendentsAux(descendent_list);
	    if (m_child2 instanceof SimpleFlowFieldObjectProximityCluster) ((SimpleFlowFieldObjectProximityCluster) m_child2).collectNonleafDescendentsAux(descendent_list);
	};
    };

    /**
     * Includes this node itself; the test is strictly greater, so a root with stability 0 passes
     * only for negative thresholds.
     */
    public DList returnMostStableDescendents(float stability_threshold) {
	DList descendents = collectNonleafDescendents();
	DList stable_descendents = new DList();
	Enumeration iterator = descendents.elements();
	while (iterator.hasMoreElements()) {
	    SimpleFlowFieldObjectProximityCluster sc = (SimpleFlowFieldObjectProximityCluster) iterator.nextElement();
	    if (sc.getNodeStability() > stability_threshold) stable_descendents.add(sc);
	};
	return stable_descendents;
    };

    /**
     * Shared comparator used to order descendants by node stability.
     */
    public static SFFOPC_NodeStabilityComparator node_stability_comparator = new SFFOPC_NodeStabilityComparator();

    public DList returnDescendentsSortedByStability() {
	DList descendents = collectNonleafDescendents();
	// Sorts the freshly built list in place; the tree is not changed.
	Sorting.sort(descendents,node_stability_comparator);
	return descendents;
    };

    /**
     * Shared comparator used to order descendants by score.
     */
    public static SFFOPCNodeScoreComparator node_score_comparator = new SFFOPCNodeScoreComparator();

    public DList returnDescendentsSortedByScore() {
	DList descendents = collectNonleafDescendents();
	descendents = collectNonleafDescendents();
	Sorting.sort(descendents,node_score_comparator);
	return descendents;
    };

    /**
     * Walks from the parent up to the root, adding and printing each ancestor; it must be called
     * on a node that has a parent.
     */
    public DList gatherAncestors() {
	DList list = new DList();
	SimpleFlowFieldObjectProximityCluster sffopc = (SimpleFlowFieldObjectProximityCluster) getParent();
	list.add(sffopc);
	DebugOutput.println(sffopc.toString()+" "+sffopc.getSupportAtoms().size()+" "+sffopc.getScore()+" "+sffopc.getNodeStability());
	while (sffopc.getParent() != null) {
	    sffopc = (SimpleFlowFieldObjectProximityCluster) sffopc.getParent();
	    list.add(sffopc);
	    DebugOutput.println(sffopc.toString()+" "+sffopc.getSupportAtoms().size()+" "+sffopc.getScore()+" "+sffopc.getNodeStability());
	};
	return list;
    };


    /**
     * Always draws a radius-2 circle at the centre; other perspectives add the support leaves,
     * lines down to the leaves, or the support's bounding box.
     */
    public Object show(long perspective, long mode) {
	s.viewCircle(getXf(),getYf(),2.0f,mode);
         if (perspective != CLUSTER_CENTER) {
	     if (perspective == CLUSTER_CENTER_AND_SUPPORT) SimpleCluster.walkDownViewLeaves(this,mode);
	     else if (perspective == HIERARCHY) SimpleCluster.walkDownViewLineToLeaves(this,this,mode);
	     else if (perspective == BBOX) {
		 // The bounding box is the union over all support atoms and is recomputed on each call.
		 BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
		 bbox.view(0L,mode);
	     };
         };
	return this;
    };


    /**
     * Undoes show for the same perspective by erasing the circle and the matching extra drawing.
     */
    public Object unShow(long perspective) {
	s.unViewCircle(getXf(),getYf(),2.0f);
	if (perspective != CLUSTER_CENTER) {
	     if (perspective == CLUSTER_CENTER_AND_SUPPORT) SimpleCluster.walkDownUnViewLeaves(this);
	     else if (perspective == HIERARCHY) SimpleCluster.walkDownUnViewLineToLeaves(this,this);
	     else if (perspective == BBOX) {
		 // Recomputes the same union box so that the drawn box is removed.
		 BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
		 bbox.unView(0L);
	     };
         };
	return this;
    };


    /**
     * Perspective codes compared against the perspective argument of show and unShow.
     */
    public static int CLUSTER_CENTER = 0;
    public static int CLUSTER_CENTER_AND_SUPPORT = 1;
    public static int HIERARCHY = 2;
    public static int BBOX = 3;

}
