/*
 * Builds, scores and inspects binary cluster trees over bitmap objects joined by Voronoi ridge
 * segments. Each pairwise constructor merges two objects or clusters into a parent whose bounding
 * box is the union of both, whose support is both supports combined, and whose score comes from
 * ProximityGroup2 against the static object list and dilation radius, so setAllTOsList and
 * setDilationRadius must be called before any merge. growFromSeed instead grows a chain of
 * list-built clusters, each time adding the outside neighbour with the highest summed link binding
 * score and scoring the result with a distance-histogram fill measure. Static helpers score how
 * compatible two bounding boxes are along the static clustering direction. A nested
 * RectangularGroupHypothesis greedily grows groups scored by how much of their box their members
 * cover, and the tree walkers print, sum, sort and filter descendants.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.IVoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.ProximityGroup2;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/** Class BitmapObjectRectilinearProximityCluster. contains a collection of BitmapObjects in a binary hierarchical rectilinear clustering.
 **/
public class BitmapObjectRectilinearProximityCluster  extends RufObject implements ISimpleCluster, IPoint, IShowCluster, IBoundingBox{

    /**
     * Set by the pairwise constructors from the group score among distractors, or replaced in
     * growFromSeed by the grader fill score; getNodeStability, the sorting comparators and the
     * salience filters all read it.
     */
    float m_score;
    boolean m_accepted_p = false;
    /**
     * Objects supporting this cluster; initializeBovrslLists replaces it with a new SupportL over
     * the list it is given, so the one a constructor builds from its children is superseded.
     */
    SupportL m_support_l;
    /**
     * Each child is either a cluster or a BitmapObject; list-built clusters leave both null, and
     * describe and the recursive describers call toString on both, so they suit only
     * pairwise-built trees.
     */
    ISimpleCluster m_child1 = null;
    ISimpleCluster m_child2 = null;
    /**
     * Union of the children's boxes; list-built clusters leave it null, so the bounding-box
     * accessors and setters suit only pairwise-built clusters.
     */
    BoundingBox m_bbox;

    public transient DList m_internal_vrs_list;
    /**
     * Ridge segments from this cluster's support to objects outside both merged children; later
     * merges and getNewClusterPartners read it.
     */
    public transient DList m_external_vrs_list;

    /**
     * Links with both ends in the support go to the internal list; links whose far end lies
     * outside go to the external list; initializeBovrslLists fills both.
     */
    public transient DList m_internal_bovrsl_list;
    public transient DList m_external_bovrsl_list;

    /**
     * Zero until sumScoresRecursively runs on an ancestor or on this node, which
     * pruneClustersByCumScore relies on.
     */
    float m_cumulative_score = 0.0f;

    // x and y coords of the center of the bounding box.
    float m_f_x;
    float m_f_y;

    /**
     * Shared by every instance as the distractor set when a merged cluster is scored; it is read
     * at construction time only.
     */
    public static DList m_all_tos;
    public static void setAllTOsList(DList all_tos_list) {
	m_all_tos =  all_tos_list;
    }

    // really the dilation distance, this is the amount of distortion to allow for a potential
    // new member added to the cluster.  If some other object is within this distance then proximate others will
    // get a lower score because of the potential for shadowing.
    public static float m_dilation_radius = 20.0f;
    /**
     * Affects only clusters scored after the call; existing clusters keep their scores.
     */
    public static void setDilationRadius(float val) {
	m_dilation_radius = val;
    }


    /**
     * Leaves every field at its default, so support, bounding box and link lists are null until
     * other code sets them.
     */
    public BitmapObjectRectilinearProximityCluster() {}



    /* From a previous cluster and another cluster or bitmap object */
    public static BitmapObjectRectilinearProximityCluster makeBitmapObjectRectilinearProximityCluster(BitmapObjectRectilinearProximityCluster spc1, ISimpleCluster arg) {

	// The cluster test comes first; any other ISimpleCluster type is logged and yields null, so
	// callers must check the result, and a null arg fails both tests and then throws when its
	// toString is called.
	if (arg instanceof BitmapObjectRectilinearProximityCluster)
	    return new BitmapObjectRectilinearProximityCluster(spc1, (BitmapObjectRectilinearProximityCluster) arg);

	else if (arg instanceof BitmapObject)
	    return new BitmapObjectRectilinearProximityCluster(spc1, (BitmapObject) arg);
	else {
	    DebugOutput.println("makeBitmapObjectRectilinearProximityCluster doesn't recognize type of arg " + arg.toString());
	    return null;
	}
    }

    /* Clustering direction: 202 for horizontal alignment, 101 for vertical alignment. */

    public static int m_rectilinear_clustering_direction = Geometry.HORIZONTAL;
    public static BitmapObjectRectilinearProximityCluster m_bozo;
    /**
     * Read by figureNewClusterScore and the two-argument figureBBoxOverlapScore; any value other
     * than Geometry.HORIZONTAL or Geometry.VERTICAL makes figureBBoxOverlapScore log and return
     * LARGE_SCORE_VALUE.
     */
    public static void setRectilinearClusteringDirection(int val) {
	m_rectilinear_clustering_direction = val;
    }


    /** contructor for a new cluster produced by merging two clusters */
    public BitmapObjectRectilinearProximityCluster(BitmapObjectRectilinearProximityCluster spc1, BitmapObjectRectilinearProximityCluster spc2) {

	// Create the bbox for the pair of objects.

	m_bbox = new BoundingBox(Fmath.min(spc1.getBoundingBox().getUL_X(), spc2.getBoundingBox().getUL_X()),
				 Fmath.min(spc1.getBoundingBox().getUL_Y(), spc2.getBoundingBox().getUL_Y()),
				 Fmath.max(spc1.getBoundingBox().getLR_X(), spc2.getBoundingBox().getLR_X()),
				 Fmath.max(spc1.getBoundingBox().getLR_Y(), spc2.getBoundingBox().getLR_Y()));


	// Cluster point is the box centre; e.g. UL (10, 20) and LR (30, 60) give (20, 40), which getX
	// and getY report.
	m_f_x  = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2.0f;
	m_f_y  = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2.0f;

	// Segments are classed by each endpoint's top-level supported cluster, so spc1 and spc2 must
	// already be recorded as their objects' top-level clusters for segments running between them
	// to be found and dropped as cross links.
	DList[] link_passer  = sortCrossAndExternalVRSLinks(spc1, spc1.getExternalVoronoiRidgeSegments(),
							    spc2, spc2.getExternalVoronoiRidgeSegments());
	// Only element 1 is kept: segments joining the two children become internal to the merge and
	// leave the external list.
	m_external_vrs_list = link_passer[1];

	m_child1 = spc1;
	m_child2 = spc2;
	// Support is spc1's objects followed by spc2's, before initializeBovrslLists rebuilds the
	// SupportL over that same sequence.
	m_support_l = new SupportL(spc1.getSupportAtoms(), true);
	m_support_l.append(spc2.getSupportAtoms());

	// Must run before scoring, because it replaces m_support_l, whose objects the score reads
	// next.
	initializeBovrslLists(m_support_l.getSupportObjects());

	// Both m_all_tos and m_dilation_radius are static, so every cluster built between two setter
	// calls is scored against the same distractors and radius.
	m_score = ProximityGroup2.figureGroupScoreAmongDistractors(m_support_l.getSupportObjects(),
								   m_all_tos,
								   m_dilation_radius);
    }

    /** contructor for a new cluster produced by merging an edge from a point to a cluster */
    public BitmapObjectRectilinearProximityCluster(BitmapObject bo1, BitmapObjectRectilinearProximityCluster spc2) {

	// Create the bbox for the pair of objects.

	m_bbox = new BoundingBox(Fmath.min(bo1.getBoundingBox().getUL_X(), spc2.getBoundingBox().getUL_X()),
				 Fmath.min(bo1.getBoundingBox().getUL_Y(), spc2.getBoundingBox().getUL_Y()),
				 Fmath.max(bo1.getBoundingBox().getLR_X(), spc2.getBoundingBox().getLR_X()),
				 Fmath.max(bo1.getBoundingBox().getLR_Y(), spc2.getBoundingBox().getLR_Y()));


	m_f_x  = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2.0f;
	m_f_y  = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2.0f;

	DList[] link_passer  = sortCrossAndExternalVRSLinks(bo1, bo1.getExternalVoronoiRidgeSegments(),
							    spc2, spc2.getExternalVoronoiRidgeSegments());

	// As in the cluster-cluster merge, links between bo1 and spc2 are discarded and only links
	// leaving both remain.
	m_external_vrs_list = link_passer[1];

	m_child1 = bo1;
	m_child2 = spc2;
	// Support starts from spc2's objects and appends bo1, so bo1 ends up last even though it is
	// child1.
	m_support_l = new SupportL(spc2.getSupportAtoms(), true);
	m_support_l.add(bo1);

	initializeBovrslLists(m_support_l.getSupportObjects());

	m_score = ProximityGroup2.figureGroupScoreAmongDistractors(m_support_l.getSupportObjects(),
								   m_all_tos,
								   m_dilation_radius);
    }


    /** contructor for a new cluster produced by merging an edge from a point to a cluster */
    public BitmapObjectRectilinearProximityCluster(BitmapObjectRectilinearProximityCluster spc1, BitmapObject bo2) {

	// Create the bbox for the pair of objects.

	m_bbox = new BoundingBox(Fmath.min(spc1.getBoundingBox().getUL_X(), bo2.getBoundingBox().getUL_X()),
				 Fmath.min(spc1.getBoundingBox().getUL_Y(), bo2.getBoundingBox().getUL_Y()),
				 Fmath.max(spc1.getBoundingBox().getLR_X(), bo2.getBoundingBox().getLR_X()),
				 Fmath.max(spc1.getBoundingBox().getLR_Y(), bo2.getBoundingBox().getLR_Y()));


	m_f_x  = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2.0f;
	m_f_y  = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2.0f;



	DList[] link_passer  = sortCrossAndExternalVRSLinks(spc1, spc1.getExternalVoronoiRidgeSegments(),
							    bo2, bo2.getExternalVoronoiRidgeSegments());

	m_external_vrs_list = link_passer[1];

	m_child1 = spc1;
	m_child2 = bo2;
	// Support is spc1's objects with bo2 appended at the end.
	m_support_l = new SupportL(spc1.getSupportAtoms(), true);
	m_support_l.add(bo2);

	initializeBovrslLists(m_support_l.getSupportObjects());

	m_score = ProximityGroup2.figureGroupScoreAmongDistractors(m_support_l.getSupportObjects(),
								   m_all_tos,
								   m_dilation_radius);
    }

    /* From two bitmap objects */
    public BitmapObjectRectilinearProximityCluster(BitmapObject bo1, BitmapObject bo2) {

	// Create the bbox for the pair of objects.

	m_bbox = new BoundingBox(Fmath.min(bo1.getBoundingBox().getUL_X(), bo2.getBoundingBox().getUL_X()),
				 Fmath.min(bo1.getBoundingBox().getUL_Y(), bo2.getBoundingBox().getUL_Y()),
				 Fmath.max(bo1.getBoundingBox().getLR_X(), bo2.getBoundingBox().getLR_X()),
				 Fmath.max(bo1.getBoundingBox().getLR_Y(), bo2.getBoundingBox().getLR_Y()));


	m_f_x  = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2.0f;
	m_f_y  = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2.0f;


	DList[] link_passer  = sortCrossAndExternalVRSLinks(bo1, bo1.getExternalVoronoiRidgeSegments(),
							    bo2, bo2.getExternalVoronoiRidgeSegments());

	// For two single objects the cross links are those whose ends have bo1 and bo2 as their
	// top-level clusters.
	m_external_vrs_list = link_passer[1];

	m_child1 = bo1;
	m_child2 = bo2;
	// Support starts with bo1 alone, then bo2 is added.
	m_support_l = new SupportL(bo1, true);
	m_support_l.add(bo2);

	initializeBovrslLists(m_support_l.getSupportObjects());

	m_score = ProximityGroup2.figureGroupScoreAmongDistractors(m_support_l.getSupportObjects(),
								   m_all_tos,
								   m_dilation_radius);
    }




    /* From a list of bitmap objects */
    public BitmapObjectRectilinearProximityCluster(DList bo_list) {

	// All this does is initialize the support and the bovrsl lists.
	initializeBovrslLists(bo_list);

    }

    /**
     * Maps each support object to itself; membership is tested with Hashtable.contains, which
     * searches values, and works because each value is its own key.
     */
    Hashtable m_support_ht;

   /**
    * Rebuilds the support table and SupportL from bo_list, then sorts every link of each support
    * object by its far end. A link joining two support objects is met from both ends, so it lands
    * in the internal list twice, while an external link is added once per support end it touches.
    */
   public void initializeBovrslLists(DList bo_list) {

       m_support_ht = new Hashtable(2 * bo_list.size());// make it a sparse hashing table
       m_support_l = new SupportL(bo_list, false);

       m_internal_bovrsl_list = new DList();
       m_external_bovrsl_list = new DList();

       Enumeration bo_iterator = bo_list.elements();
       BitmapObject bo;
       /** fill up the hash table. */
       while (bo_iterator.hasMoreElements()) {
	   bo = (BitmapObject) bo_iterator.nextElement();
	   m_support_ht.put(bo, bo);
       }

       BitmapObjectVoronoiRidgeSegmentLink bovrsl;
       bo_iterator = bo_list.elements();
       Enumeration bovrsl_iterator;
       RufConcreteObject neighbor_rco;

      while (bo_iterator.hasMoreElements()) {

	  bo = (BitmapObject) bo_iterator.nextElement();

	  // objects without any links are skipped.
	  OrderedSet bovrsls = (bo.getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink"));
	  // Objects with no link relations add nothing to either list.
	  if (bovrsls == null)
	      continue;
	  bovrsl_iterator = bovrsls.elements();
	  while (bovrsl_iterator.hasMoreElements()) {
	      bovrsl = (BitmapObjectVoronoiRidgeSegmentLink) bovrsl_iterator.nextElement();
	      // The token at the far end from bo decides whether the link is internal or external.
	      neighbor_rco = (RufConcreteObject) bovrsl.getLinkedToToken(bo);
	      if (m_support_ht.contains(neighbor_rco)) 
		  m_internal_bovrsl_list.add(bovrsl);
	      else
		  m_external_bovrsl_list.add(bovrsl);
	  }
      }
    }

    // returns array of two histograms,  one for the internal and one for the external relations.
    public float[][]  returnHistogramsOfInternalAndExternalBBoxDistances() {

	// Row 0 is the internal histogram and row 1 the external one, each of 50 bins.
	float[][] hist_arrays = new float[2][];
	hist_arrays[0] = compileVRSLSBBoxesSNDistanceHistogram(m_internal_bovrsl_list);
	hist_arrays[1] = compileVRSLSBBoxesSNDistanceHistogram(m_external_bovrsl_list);

	return hist_arrays;
    }


    /**
     * For every ridge segment under every link, the nearest distance between the two endpoint
     * boxes is converted by TokenGeometry.sizeLengthToScale, floored at zero, scaled by
     * VoronoiRidgeSegment.hist_bin_factor and truncated to a bin. The array has 50 bins, so that
     * product must stay below 50 or the increment throws; a product of 7.8, for instance, lands in
     * bin 7.
     */
    public static float[] compileVRSLSBBoxesSNDistanceHistogram(DList bovrsls) {

	float[] hist_array = new float[50];

	Enumeration bovrsl_iterator = bovrsls.elements();
	BitmapObjectVoronoiRidgeSegmentLink bovrsl;
	VoronoiRidgeSegment vrs;
	RufConcreteObject rco1;
	RufConcreteObject rco2;
	float bbox_dist; 
	int sn_hist_bin_index;
	float v_edge_length_factor;

	while (bovrsl_iterator.hasMoreElements()) {
	    bovrsl = (BitmapObjectVoronoiRidgeSegmentLink) bovrsl_iterator.nextElement();
	    Enumeration vrs_iterator = bovrsl.getVRSs().elements();
	    while (vrs_iterator.hasMoreElements()) {
		vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();

		rco1 = (RufConcreteObject) vrs.getRCO1();
		rco2 = (RufConcreteObject) vrs.getRCO2();

		bbox_dist = ((float) BoundingBox.twoIBBoxNearestDistance(rco1, rco2));
		
		sn_hist_bin_index = (int) (VoronoiRidgeSegment.hist_bin_factor * 
					       Fmath.max(0.0f, TokenGeometry.sizeLengthToScale(bbox_dist)));
		// A fixed factor of 1 makes each bin a plain count of segments at that scaled distance.
		v_edge_length_factor = 1.0f;
		hist_array[sn_hist_bin_index] += v_edge_length_factor;
	    }
	}
	return hist_array;
    } 

/** Find an object to add to this hypothesis. */ 
    public BitmapObject selectNextBOToInclude() {

	float best_bovrsl_binding_score;


	// At least 100 slots, or one per external link; each link names one outside object, so
	// distinct objects never outnumber links and the slot index stays in range.
	BitmapObject [] external_bo_array = new BitmapObject[Math.max(100, m_external_bovrsl_list.size())];
	BitmapObject best_external_bo = null;
	BitmapObject external_bo;

	BitmapObjectVoronoiRidgeSegmentLink bovrsl;
	Enumeration bovrsl_iterator;
	int next_bo_index = 0;

	// store bovrsls binding scores indexed by bo's.
	float [] binding_score_accumulator = new float[external_bo_array.length];
	float this_bovrsl_binding_score;
	int the_bo_index;
	int purported_bo_index;


	// first rank all the external bovrsls.

	best_bovrsl_binding_score = 0.0f; 


	// Each external link adds its binding score to the slot of its outside object, so objects
	// reached by several links accumulate several scores.
	bovrsl_iterator = m_external_bovrsl_list.elements();
	while (bovrsl_iterator.hasMoreElements()) {
	    bovrsl = (BitmapObjectVoronoiRidgeSegmentLink) bovrsl_iterator.nextElement();

	    // setup external_bo to be the end of the bovrsl which isn't in the support.

	    if (m_support_ht.contains(bovrsl.getRO1())) 
		external_bo = (BitmapObject) bovrsl.getRO2();
	    else if (m_support_ht.contains(bovrsl.getRO2()))
		external_bo = (BitmapObject) bovrsl.getRO1();
	    else {
		external_bo = null;
	    }

	    this_bovrsl_binding_score = figureBOVRSLBindingScore(bovrsl);

	    // the temp int of each external bo holds its index in external_bo_array.

	    purported_bo_index = external_bo.getTempInt();
	    if (external_bo_array[purported_bo_index] == external_bo)
		the_bo_index = purported_bo_index;
	    else {
		external_bo.setTempInt(next_bo_index);
		external_bo_array[next_bo_index] = external_bo;
		the_bo_index = next_bo_index;

		// increment the external bo index
		next_bo_index ++;
	    }
	    binding_score_accumulator[the_bo_index] += this_bovrsl_binding_score;
	}

	// Now an array of external bo's and an array (analogous indexing) of accumulated
	// binding scores for those objects.  Scan the binding_score_accumulator
	// for the largest value.

	for (int i = 0; i < next_bo_index; i++) 
	    if (binding_score_accumulator[i] > best_bovrsl_binding_score) {
		best_bovrsl_binding_score = binding_score_accumulator[i];
		best_external_bo = external_bo_array[i];
	    }

	DebugOutput.println("best_bovrsl_binding_score: " + best_bovrsl_binding_score);
	return best_external_bo;

    }

    /**
     * Each segment adds 50 minus its histogram bin, computed exactly as in
     * compileVRSLSBBoxesSNDistanceHistogram, so nearer boxes bind harder; e.g. segments in bins 3
     * and 10 give 47 + 40 = 87.
     */
    public float figureBOVRSLBindingScore(BitmapObjectVoronoiRidgeSegmentLink bovrsl) {
	Enumeration vrs_iterator = bovrsl.getVRSs().elements();
	float cum_binding_score = 0.0f;

	VoronoiRidgeSegment vrs;
    
	RufConcreteObject rco1;
	RufConcreteObject rco2;
	float bbox_dist;
	int sn_hist_bin_index;
	float v_edge_length_factor;
	float weighting_factor;
	float this_binding_score;

	while (vrs_iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();

	    rco1 = (RufConcreteObject) vrs.getRCO1();
	    rco2 = (RufConcreteObject) vrs.getRCO2();

	    bbox_dist = ((float) BoundingBox.twoIBBoxNearestDistance(rco1, rco2));
		
	    sn_hist_bin_index = (int) (VoronoiRidgeSegment.hist_bin_factor * 
				       Fmath.max(0.0f, TokenGeometry.sizeLengthToScale(bbox_dist)));

	    weighting_factor = (float) (50 - sn_hist_bin_index);

	    v_edge_length_factor = 1.0f;

	    this_binding_score = weighting_factor * v_edge_length_factor;

	    cum_binding_score += this_binding_score;
	}
	return cum_binding_score;
    }

    /**
     * Both histograms are normalised to sum one and smoothed with parameter 2.0, then
     * graderFillMeasure is given the external histogram as the load and the internal one as the
     * capacity. A low result means internal distances sit mostly below external ones, which
     * extractSalientBORPCs looks for as local minima.
     */
    public float graderFillScore() {
	float[][] hists = returnHistogramsOfInternalAndExternalBBoxDistances();
	ArrayUtils.normalizeArraySumToOne(hists[0]);
	ArrayUtils.normalizeArraySumToOne(hists[1]);

	hists[0] = ArrayUtils.gaussSmooth1dArray(hists[0], 2.0f);
	hists[1] =  ArrayUtils.gaussSmooth1dArray(hists[1], 2.0f);

	float score = graderFillMeasure(hists[1], hists[0]);// external don't want vacuum, internal don't want overflow
	return score;
}

	/** Create a list of all the borpc's we can grow from a particular object. */
    public static DList  growFromSeed(BitmapObject bo) {

	// The seed-only cluster is listed first and keeps score zero, since the list constructor
	// computes no score; each later entry adds one more object and is scored by graderFillScore.
	DList bo_list = new DList();
	bo_list.add(bo);
	DList borpc_list = new DList();
	BitmapObjectRectilinearProximityCluster borpc = new BitmapObjectRectilinearProximityCluster(bo_list);
	borpc_list.add(borpc);
	BitmapObject next_bo;

	// Each pass rebuilds a cluster from the whole grown list, so link lists and the support table
	// are recomputed from scratch rather than updated.
	while ((next_bo = borpc.selectNextBOToInclude()) != null) {
	    bo_list.add(next_bo);
	    borpc = new BitmapObjectRectilinearProximityCluster(bo_list);
	    // Replaces the distractor score with the fill score, so entries after the first carry
	    // comparable fill scores in growth order.
	    borpc.m_score = borpc.graderFillScore();
	    borpc_list.add(borpc);
	}
	return borpc_list;
    }

    /**
     * Scores come out in list order, narrowed from double to float.
     */
    public static  float[]  extractGraderFillScores(DList borpc_list) {
	int num_borpcs = borpc_list.size();
	float score_array[] = new float[num_borpcs];
	BitmapObjectRectilinearProximityCluster borpc;
	float score;

	for (int i = 0;  i < num_borpcs; i ++) {
	    borpc = (BitmapObjectRectilinearProximityCluster) borpc_list.at(i);
	    score = (float) borpc.getScore();
	    score_array[i] = score;
	}
	return score_array;
    }

    public static DList  extractSalientBORPCs(DList borpc_list, float threshold) {

	BitmapObjectRectilinearProximityCluster my_borpc;
	
	DList local_min_borpcs = new DList();
	float [] score_array = BitmapObjectRectilinearProximityCluster.extractGraderFillScores(borpc_list);
	int length = score_array.length;

	// just look for local mins.
	for (int i = 2; i < length - 2; i++) {
	    // The loop covers indices 2 to length-3 so both neighbours on each side exist; the first
	    // two and last two entries are never chosen, a list shorter than five yields nothing, and
	    // ties with a neighbour fail the strict tests. E.g. [0.9, 0.8, 0.3, 0.7, 0.8] picks index
	    // 2 if 0.3 is below threshold.
	    if (score_array[i] < threshold &&
		score_array[i] < score_array[i - 1] && score_array[i] < score_array[i - 2] && 
		score_array[i] < score_array[i + 1] && score_array[i] < score_array[i + 2]) {
		my_borpc = (BitmapObjectRectilinearProximityCluster) borpc_list.at(i);
		local_min_borpcs.add(my_borpc);
	    }
	}
	return local_min_borpcs;
    }

    /**
     * Sweeps bins from nearest to farthest, carrying distr_a's mass forward and depositing it into
     * distr_b only at the same or a later bin. The result is the total deposited: a = [0.5, 0.5,
     * 0] and b = [0, 0.5, 0.5] give 0 + 0.5 + 0.5 = 1.0, while a = [0, 0, 1] and b = [1, 0, 0]
     * give 0 because a's mass arrives after b's. Both arrays are read up to distr_a's length.
     */
    public static float graderFillMeasure(float[] distr_a, float[] distr_b) {
	float fill_sum = 0.0f;
	float current_blade_load = 0.0f;
	float this_i_transfer;
	int length = distr_a.length;
	for (int i = 0; i < length; i++) {
	    // add histogram entry at this distance to current load on blade
	    current_blade_load += distr_a[i];
	    this_i_transfer = Fmath.min(current_blade_load, distr_b[i]);
	    fill_sum += this_i_transfer;
	    current_blade_load -= this_i_transfer;
	    current_blade_load = Fmath.max(current_blade_load, 0.0f);// don't allow negative loads
	}
	return fill_sum;
    }

    /**
     * Set through setParent; null marks a root, which getNodeStability and gatherAncestors treat
     * specially.
     */
    ISimpleCluster m_parent_cluster = null;
    /**
     * Null until clearSupportedHypotheses runs, so that call must come before
     * addSupportedHypothesis or removeSupportedHypothesis.
     */
    public DList m_supported_hypotheses;



    public double getScore() {
	return m_score;
    }

    /** return the number of points supporting this cluster. */
    public int getSupportSize() {
	return m_support_l.size();
    }

    public DList getSupportAtoms() {
    	return m_support_l.getSupportObjects(); 	    
    }

    public SupportL getSupportAtomsSupportL() {
	return m_support_l; 
    }
    
    public DList getSortedSupportAtoms() {
	return m_support_l.getLexigraphicallySortedSupportObjects(); 
    }

    public Enumeration elements() {
	return m_support_l.elements(); 	    
    }

    public ISimpleCluster getParent() {
	return m_parent_cluster;
    }

    public ISimpleCluster getChild1() {
	return m_child1;
    }

    public ISimpleCluster getChild2() {
	return m_child2;
    }


    /**
     * Leaves of these trees are BitmapObjects, so a cluster node is never a leaf.
     */
    public boolean leafLevel_p() {
	return false;
    }

    public void setParent(BitmapObjectRectilinearProximityCluster spc) {
	m_parent_cluster = spc;
    }

    public void setParent(ISimpleCluster isc) {
	m_parent_cluster = isc;
    }

    /**
     * Only support objects track their top-level cluster; the cluster ignores the value and
     * reports null.
     */
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {
    }

    public ISimpleCluster getTopLevelSupportedCluster() {
	return null;
    }

    /**
     * Replaces any earlier list with a fresh empty one and returns it.
     */
    public DList clearSupportedHypotheses() {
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


    /** These functions return the rectilinear compatibility score for merging the two arguments
	in the current clustering direction.
    */
    public static float figureNewClusterScore(BitmapObject bo1, BitmapObject bo2) {
	// Each overload compares bounding boxes only, along the static direction, so a cluster and a
	// single object are handled alike.
	float score = twoBoundingBoxRectilinearCompatibilityScore(bo1.getBoundingBox(), bo2.getBoundingBox(), 
								  m_rectilinear_clustering_direction);
	return score;
    }

    public static float figureNewClusterScore(BitmapObjectRectilinearProximityCluster spc1, BitmapObject bo2) {
	float score = twoBoundingBoxRectilinearCompatibilityScore(spc1.getBoundingBox(), bo2.getBoundingBox(), 
							   m_rectilinear_clustering_direction);

	return score;
    }

    public static float figureNewClusterScore(BitmapObject bo1, BitmapObjectRectilinearProximityCluster spc2) {
	float score = twoBoundingBoxRectilinearCompatibilityScore(bo1.getBoundingBox(), spc2.getBoundingBox(), 
								  m_rectilinear_clustering_direction);
	return score;
    }

    public static float figureNewClusterScore(BitmapObjectRectilinearProximityCluster spc1, 
					      BitmapObjectRectilinearProximityCluster spc2) {

	float score = twoBoundingBoxRectilinearCompatibilityScore(spc1.getBoundingBox(), spc2.getBoundingBox(), 
							   m_rectilinear_clustering_direction);
	return score;
    }

    public int m_dominant_orientation = -1;

    /**
     * NO_OVERLAP marks two boxes whose extents are disjoint along one axis in
     * figureBBoxOverlapScore.
     */
    public static final int NO_OVERLAP = 1;
    public static final int SIMPLE_OVERLAP = 2;
    public static final int COVERING_OVERLAP = 3;

    /**
     * Sentinel for boxes that cannot join along the direction; callers test it with ==, so it must
     * pass through unchanged.
     */
    public static final float LARGE_SCORE_VALUE = 100000.0f;
    /**
     * getNodeStability returns this when both the node and its parent score exactly zero.
     */
    public static final float BOZO_NODE_STABILITY = -100001f;
    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = -1000.0f;


    public static float twoBoundingBoxRectilinearCompatibilityScore(IBoundingBox ibbox1, IBoundingBox ibbox2, 
								    int rectilinear_clustering_direction) {

	return twoBoundingBoxRectilinearCompatibilityScore(ibbox1, ibbox2, rectilinear_clustering_direction, false);
    }


    public static float twoBoundingBoxRectilinearCompatibilityScore(IBoundingBox ibbox1, IBoundingBox ibbox2, 
								    int rectilinear_clustering_direction, boolean tell) {
	int [] overlap_direction_passer = new int[1];
	overlap_direction_passer[0] = -1;
	// One-element array used as an out-parameter for the gap score.
	float[] gap_score_passer = new float[1];

	// Containment in either direction short-circuits to a fixed score of 10, with no overlap or
	// gap computed.
	if (BoundingBox.bboxContainsBbox(ibbox1, ibbox2))
	    return 10.0f;

	else if (BoundingBox.bboxContainsBbox(ibbox2, ibbox1))
	    return 10.0f;

	float overlap_score;

	overlap_score = figureBBoxOverlapScore(ibbox1, ibbox2, rectilinear_clustering_direction, gap_score_passer, tell);
	// The sentinel is returned without adding a gap, so the equality test still works for callers.
	if (overlap_score == LARGE_SCORE_VALUE)
	    return LARGE_SCORE_VALUE;

	float gap_score = gap_score_passer[0];
	// E.g. an overlap score of 0.5 and a gap score of 0.25 give 0.75.
	float final_score = overlap_score + gap_score;
	if (tell) DebugOutput.println(" clustering directionr: " + rectilinear_clustering_direction + "ibbox1: " 
				      + ibbox1.toString() + " ibbox2: " + ibbox2.toString() + " overlap_score: " + overlap_score + 
				      " gap_score: " + gap_score + " final: " + final_score);
	return final_score;
    }


    /** Called by those functions which use the overlap score, not the additional gap penalization.
    */
    public static float figureBBoxOverlapScore(IBoundingBox ibbox1, IBoundingBox ibbox2, boolean tell) {

	float[] gap_score_passer = new float[1];
	return figureBBoxOverlapScore(ibbox1, ibbox2, m_rectilinear_clustering_direction, gap_score_passer, tell);

    }
    public static float figureBBoxOverlapScore(IBoundingBox ibbox1, IBoundingBox ibbox2, int rectilinear_clustering_direction) {

	float[] gap_score_passer = new float[1];
	return figureBBoxOverlapScore(ibbox1, ibbox2, rectilinear_clustering_direction, gap_score_passer, false);

    }



    /** Figures the overlap score of the two bboxes across the clustering direction, returning
	LARGE_SCORE_VALUE if they don't overlap in the other dimension.
	Also returns the gap score along the clustering direction in gap_score_passer.
    */

    public static float figureBBoxOverlapScore(IBoundingBox ibbox_a, IBoundingBox ibbox_b, 
					       int rectilinear_clustering_direction, float[] gap_score_passer, boolean tell) {
	float overlap_score = 0.0f, gap_score = 0;

	int horiz_overlap_condition = -1;
	int vert_overlap_condition = -1;
	int overlap_condition;

	float max_left, min_left, max_upper, min_upper, max_right, min_right, max_lower, min_lower;
	max_left = Fmath.max(ibbox_a.getUL_X(), ibbox_b.getUL_X() );
	min_left = Fmath.min(ibbox_a.getUL_X(), ibbox_b.getUL_X() );
	max_upper = Fmath.max(ibbox_a.getUL_Y(), ibbox_b.getUL_Y() );
	min_upper = Fmath.min(ibbox_a.getUL_Y(), ibbox_b.getUL_Y() );
	max_right = Fmath.max(ibbox_a.getLR_X(), ibbox_b.getLR_X() );
	min_right = Fmath.min(ibbox_a.getLR_X(), ibbox_b.getLR_X() );
	max_lower = Fmath.max(ibbox_a.getLR_Y(), ibbox_b.getLR_Y() );
	min_lower = Fmath.min(ibbox_a.getLR_Y(), ibbox_b.getLR_Y() );

	if (tell) {
	    DebugOutput.println("max_left: " + max_left + " min_left: " + min_left + "max_upper: " + max_upper + 
				" min_upper: " + min_upper + "max_right: " + max_right + " min_right: " + min_right + "max_lower: " + max_lower 
				+ " min_lower: " + min_lower);

	 }
	// Disjoint x ranges: a spanning x 0..10 and b spanning x 15..25 give max_left 15 > min_right
	// 10.
	if (max_left > min_right)
	    vert_overlap_condition = NO_OVERLAP;
	// Same test on y ranges; either flag set leaves the other at -1.
	if (max_upper > min_lower)
	    horiz_overlap_condition = NO_OVERLAP;


	// Horizontal grouping needs shared vertical extent; the overlap scores then measure how far
	// the boxes' tops and bottoms disagree.
	if (rectilinear_clustering_direction == Geometry.HORIZONTAL /* horizontal proximity alignment */) {


	    // if bboxes are stacked vertically with no horiz overlap then bail with a severe penalty.
	    if (horiz_overlap_condition == NO_OVERLAP) {
		gap_score_passer[0] = 0.0f;
		return LARGE_SCORE_VALUE;
	    }



	    overlap_condition = BoundingBox.figureQualitativeHorizOverlap(ibbox_a, ibbox_b);
	    float overlap_score_a, overlap_score_b;


	    if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
		overlap_score_a  = 1.0f;
		overlap_score_b  = 1.0f;
	    }

	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {

		// The share of a above b's top plus the share of b below a's bottom; a at y 0..10 and b at
		// y 2..12 give 2/10 + 2/10 = 0.4.
		overlap_score_a = (ibbox_b.getUL_Y() - ibbox_a.getUL_Y()) / (ibbox_a.getLR_Y() - ibbox_a.getUL_Y());
		overlap_score_b = (ibbox_b.getLR_Y() - ibbox_a.getLR_Y()) / (ibbox_b.getLR_Y() - ibbox_b.getUL_Y());
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {
		overlap_score_a  = ((ibbox_a.getLR_Y() - ibbox_b.getLR_Y()) + (ibbox_b.getUL_Y() - ibbox_a.getUL_Y())) 
		    / (ibbox_a.getLR_Y() - ibbox_a.getUL_Y());
		overlap_score_b = 0.0f;
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
		overlap_score_a = 0.0f;
		overlap_score_b = ((ibbox_b.getLR_Y() - ibbox_a.getLR_Y()) + (ibbox_a.getUL_Y() - ibbox_b.getUL_Y())) 
		    / (ibbox_b.getLR_Y() - ibbox_b.getUL_Y());
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
		overlap_score_a = (ibbox_a.getLR_Y() - ibbox_b.getLR_Y()) / (ibbox_a.getLR_Y() - ibbox_a.getUL_Y());
		overlap_score_b = (ibbox_a.getUL_Y() - ibbox_b.getUL_Y()) / (ibbox_b.getLR_Y() - ibbox_b.getUL_Y());
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_6)  {
		overlap_score_a = 1.0f;
		overlap_score_b = 1.0f;
	    }
	    else {
		DebugOutput.println("overlap score shouldn't be herea");
		overlap_score_a = -1.0f;
		overlap_score_b = -1.0f;
	    }
	    // Cases 1 and 6 give 2, cases 3 and 4 charge only one box, and zero means the tops and
	    // bottoms line up.
	    overlap_score = overlap_score_a + overlap_score_b;

	    // The gap counts only when the x ranges are disjoint and is divided by the union's width;
	    // with x 0..10 and 15..25 the gap is 5 over a span of 25, giving 0.2.
	    float hspan = max_right - min_left;
	    float vspan = max_lower - min_upper;
	    float gap_dist = max_left - min_right;

	    if (gap_dist < 0.0f) 
		gap_score = 0.0f;
	    else
		gap_score = gap_dist / hspan; // normalize to horiz range
	    gap_score_passer[0] = gap_score;


	    if (tell) {
		DebugOutput.println("aligned horizontally,  overlap_condition " + overlap_condition + " overlap_score_a: " 
		    + overlap_score_a + " overlap_score_b: " + overlap_score_b + " overlap_score: " + overlap_score 
		    + " hspan: " + hspan + " vspan: " + vspan + " gap_dist: " + gap_dist + " gap_score: " + gap_score);
	    }

	    return overlap_score;
	}

	/** vertical proximity alignment */
	else if (rectilinear_clustering_direction == Geometry.VERTICAL) {

	    // once again,  extension of clustering should stop at a gap.
	    if (vert_overlap_condition == NO_OVERLAP) {
		gap_score_passer[0] = 0.0f;
		return LARGE_SCORE_VALUE;
	    }
	    // Mirrors the horizontal branch with the axes swapped: shared horizontal extent is
	    // required and left and right edges are compared.
	    overlap_condition = BoundingBox.figureQualitativeVertOverlap(ibbox_a, ibbox_b);
	    float overlap_score_a, overlap_score_b; 

	    if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
		    overlap_score_a = 1.0f;
		    overlap_score_b = 1.0f;
		}
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {
		    overlap_score_a = (ibbox_b.getUL_X() - ibbox_a.getUL_X()) / (ibbox_a.getLR_X() - ibbox_a.getUL_X());
		    overlap_score_b = (ibbox_b.getLR_X() - ibbox_a.getLR_X()) / (ibbox_b.getLR_X() - ibbox_b.getUL_X());
		}
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {

		overlap_score_a = ((ibbox_a.getLR_X() - ibbox_b.getLR_X())
			     + (ibbox_b.getUL_X() - ibbox_a.getUL_X())) / (ibbox_a.getLR_X() - ibbox_a.getUL_X());
		overlap_score_b = 0.0f;
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
		overlap_score_a = 0.0f;
		overlap_score_b = ((ibbox_b.getLR_X() - ibbox_a.getLR_X()) + (ibbox_a.getUL_X() 
					    - ibbox_b.getUL_X())) / (ibbox_b.getLR_X() - ibbox_b.getUL_X());
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
		overlap_score_a = (ibbox_a.getLR_X() - ibbox_b.getLR_X()) / (ibbox_a.getLR_X() - ibbox_a.getUL_X());
		overlap_score_b = (ibbox_a.getUL_X() - ibbox_b.getUL_X()) / (ibbox_b.getLR_X() - ibbox_b.getUL_X());
	    }
	    else if (overlap_condition == BoundingBox.OVERLAP_CASE_6)  {
		overlap_score_a = 1.0f;
		overlap_score_b = 1.0f;
	    }
	    else {
		DebugOutput.println("overlap score shouldn't be herea");
		overlap_score_a = -1.0f;
		overlap_score_b = -1.0f;
	    }

	    overlap_score = overlap_score_a + overlap_score_b;

	    float hspan = max_right - min_left;
	    float vspan = max_lower - min_upper;
	    // Gap between the y ranges, positive only when they are disjoint, divided by the union's
	    // height.
	    float gap_dist = max_upper - min_lower;


	    if (gap_dist < 0.0f) 
		gap_score = 0.0f;
	    else {
		gap_score = gap_dist / vspan;// normalize to vertical range
	    }
	    gap_score_passer[0] = gap_score;

	    if (tell) {
		DebugOutput.println("aligned vertically  overlap_condition" + overlap_condition 
		    + " hspan: " + hspan + " vspan: " + vspan + " overlap_score_a: " 
		    + overlap_score_a + " overlap_score_b: " + overlap_score_b + " overlap_score: " + overlap_score  
		    + " gap_dist: " + gap_dist + " gap_score: " + gap_score);

	    }
	    return overlap_score;
	}
	else {
	    // gap_score_passer is left unwritten on this path.
	    DebugOutput.println(" figureBBoxOverlapScore doesn't expect to be here ");
	    return LARGE_SCORE_VALUE;
	}
    }


    /** filters out objects whose bboxes are wholly contained in the bbox of another. */
    public static DList pruneBOsEnclosedByAnother(DList bo_list, DList vrs_list) {

	// Only pairs joined by a ridge segment are compared; the contained object is removed from the
	// clone, and when each box contains the other the first test removes bo2.
	DList bo_list_copy = (DList) bo_list.clone();

	Enumeration vrs_iterator = vrs_list.elements();
	VoronoiRidgeSegment vrs;
	BitmapObject bo1, bo2;

	while (vrs_iterator.hasMoreElements()) {

	    vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();
	    bo1 = (BitmapObject) vrs.getRCO1();
	    bo2 = (BitmapObject) vrs.getRCO2();
	    if (BoundingBox.bboxContainsBbox(bo1, bo2))
		bo_list_copy.remove(bo2);
	    else if (BoundingBox.bboxContainsBbox(bo2, bo1))
		bo_list_copy.remove(bo1);
	 
	}
	return bo_list_copy;
    }

    /** method for getting the x value of the upper corner of the bounding box.  */
  public float getBoundingBoxUpperLeftX() {
	return  m_bbox.getBoundingBoxUpperLeftX();
    }

    /** method for getting the y value of the upper corner of the bounding box.  */
    public float getBoundingBoxUpperLeftY() {
	return  m_bbox.getBoundingBoxUpperLeftY();
    }

    /** method for getting the x value of the lower corner of the bounding box.  */
    public float getBoundingBoxLowerRightX() {
       return  m_bbox.getBoundingBoxLowerRightX();
    }

    /** method for getting the y value of the lower corner of the bounding box.  */
    public float getBoundingBoxLowerRightY() {
      return  m_bbox.getBoundingBoxLowerRightY();
    }


    /**
     * Short-named IBoundingBox accessors returning the same values as the long-named ones above.
     */
    public float getUL_X() { return m_bbox.getBoundingBoxUpperLeftX(); }
    public float getUL_Y() { return m_bbox.getBoundingBoxUpperLeftY(); }
    public float getLR_X() { return m_bbox.getBoundingBoxLowerRightX(); }
    public float getLR_Y() { return m_bbox.getBoundingBoxLowerRightY(); }



    /** This method sets the x value of the upper corner of the bounding box.   */
    public void setBoundingBoxUpperLeftX(float f_x) {
	// The setters change the box object that getBoundingBox hands out, and m_f_x and m_f_y are not
	// recomputed, so getX and getY keep the old centre.
	m_bbox.setBoundingBoxUpperLeftX(f_x);
    }

    /**This method sets the y value of the upper corner of the bounding box.   */
    public void setBoundingBoxUpperLeftY(float f_y) {
	m_bbox.setBoundingBoxUpperLeftY(f_y);
    }

    /** This method sets the x value of the lower corner of the bounding box.   */
    public void setBoundingBoxLowerRightX(float f_x) {
	m_bbox.setBoundingBoxLowerRightX(f_x);
    }


    /** This method sets the y value of the lower corner of the bounding box.   */
    public void setBoundingBoxLowerRightY(float f_y) {
	m_bbox.setBoundingBoxLowerRightY(f_y);
    }

    /** return the bbox associated with this cluster. */
    public BoundingBox getBBox() {
	return m_bbox;
    }

    /** return the bbox associated with this cluster. */
    public BoundingBox getBoundingBox() {
	return m_bbox;
    }


    public boolean bboxIsValid() { 
	return m_bbox.bboxIsValid(); 
    }

    public boolean getIsValid() {
	return m_bbox.getIsValid();
    }

     public void setIsValid(boolean val) {
	m_bbox.setIsValid(val);
    }


    /** Returns true if this object's bbox contains the point x y */
    public boolean containsPoint(float x, float y) {
	return m_bbox.containsPoint(x,  y);
    }

    /** Returns true if this object's bbox contains the point point */
    public boolean containsPoint(Point point) {
	return m_bbox.containsPoint(point);
    }

    /* The node stability is the difference between the parent's score and this cluster's score. */

    public float getNodeStability() {
	// Roots get 0 and all-zero pairs get the sentinel; otherwise parent minus own score, e.g. a
	// parent at 0.8 over a child at 0.3 gives 0.5.
	if (m_parent_cluster == null)
	    return 0.0f;
	else if  (m_score == 0.0f && m_parent_cluster.getScore() == 0.0)
	    return BOZO_NODE_STABILITY;
	else
	    return (float) (m_parent_cluster.getScore() - m_score);
    }

    public float getXf() {
	return m_f_x;
    }

    public double getX() {
	return  m_f_x;
    }

    public float getYf() {
	return m_f_y;
    }

    public double getY() {
	return  m_f_y;
    }

  /** Make the initial clustering hypotheses, one for each linked pair of BOs. */

    public static DList returnInitialPairwiseSimpleClusterHypotheses (DList bo_list) {

	// First find all the connected pairs.	

	DList hypothesis_list = new DList();
	BitmapObjectRectilinearProximityCluster borpc;
	Enumeration iterator1 = bo_list.elements();
	Enumeration iterator2; 
	BitmapObject bo2;
	BitmapObject bo1;


	// Every linked pair is met once from each end; the comparator admits it only when it accepts
	// (bo1, bo2) in that order, so when it is a strict ordering each pair yields one hypothesis.
	while (iterator1.hasMoreElements()) {
	    bo1 = (BitmapObject) iterator1.nextElement();
	    iterator2 = bo1.getVRSLinkedObjects().elements();
	    while (iterator2.hasMoreElements()) {
		bo2 = (BitmapObject) iterator2.nextElement();
		if (PPDRoot.ms_ppdid_comparator.execute(bo1, bo2)) {
		    borpc = new BitmapObjectRectilinearProximityCluster(bo1, bo2);
		    hypothesis_list.add(borpc);
		}
		
	    }
	 
	}
	
	return hypothesis_list;
    }


    // Iterates over the support objects informing each of them that they are controlled by this one.
    public void tellSupportObjectsAboutNewTopLevelCluster() {
	// Every support element is cast to ISimpleCluster, so each must implement it.
	Enumeration iterator = elements();
	ISimpleCluster support_object;

	while (iterator.hasMoreElements()) {
	    support_object = (ISimpleCluster) iterator.nextElement();
	    support_object.setTopLevelSupportedCluster(this);
	}
    }

    /** Returns the top level clusters at the other ends of this cluster's external ridge segments. */
    public DList getNewClusterPartners() {
	// Marks this cluster as top-level for its support first, so the end tests below can find which
	// end belongs here; each other-end cluster is added once, in first-met order, and segments
	// with neither end here are logged.
	Enumeration iterator = m_external_vrs_list.elements();
	DList partner_list = new DList();
	VoronoiRidgeSegment vrs;
	ISimpleCluster link_other_end_top_level_supported_cluster;

	tellSupportObjectsAboutNewTopLevelCluster();

	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    if (((BitmapObject) vrs.m_rco1).getTopLevelSupportedCluster() == this) {
		link_other_end_top_level_supported_cluster = ((BitmapObject) vrs.m_rco2).getTopLevelSupportedCluster();
		if (!partner_list.contains(link_other_end_top_level_supported_cluster))
		    partner_list.add(link_other_end_top_level_supported_cluster);
	    }
	    else if (((BitmapObject) vrs.m_rco2).getTopLevelSupportedCluster() == this) {
		link_other_end_top_level_supported_cluster = ((BitmapObject) vrs.m_rco1).getTopLevelSupportedCluster();
		if (!partner_list.contains(link_other_end_top_level_supported_cluster))
		    partner_list.add(link_other_end_top_level_supported_cluster);
	    }
	    else
		DebugOutput.println("problem in getNewClusterPartners, vrs: " + vrs.toString() 
				    + " neither bo has this cluster " + toString() 
				    + " as top_level_supported_cluster bo1: " + ((BitmapObject) vrs.m_rco1).toString() 
				    + " " + ((BitmapObject) vrs.m_rco1).getTopLevelSupportedCluster().toString() 
				    + " bo2: " + ((BitmapObject) vrs.m_rco2).toString() 
				    + " " + ((BitmapObject) vrs.m_rco2).getTopLevelSupportedCluster().toString());
	}
	return partner_list;
    }

    public DList getExternalVoronoiRidgeSegments() {
	return m_external_vrs_list;
    }

    public DList getInternalVoronoiRidgeSegments() {
	return m_internal_vrs_list;
    }

    /** Sorts the external ridge segments of two clusters into those crossing between the two clusters (element 0)
	and those leading elsewhere (element 1). */
    public static DList[] sortCrossAndExternalVRSLinks(ISimpleCluster isc1, DList external_vrs_list1, 
						       ISimpleCluster isc2, DList external_vrs_list2) {
	// A segment is a cross link when its ends' top-level clusters are isc1 and isc2 in either
	// order; e.g. a segment joining the two children, present in both external lists, is added to
	// cross_links once. The contains checks in the second loop stop such double entries, while
	// repeats inside the first list are kept.
	DList cross_links = new DList();
	DList external_links = new DList();
	DList[] link_passer = new DList[2];
	Enumeration iterator = external_vrs_list1.elements();
	VoronoiRidgeSegment vrs;
	ISimpleCluster tl1, tl2;

	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    tl1 = ((BitmapObject) vrs.m_rco1).getTopLevelSupportedCluster();
	    tl2 = ((BitmapObject) vrs.m_rco2).getTopLevelSupportedCluster();
	    if ((tl1 == isc1 && tl2 == isc2) || (tl1 == isc2 && tl2 == isc1))
		cross_links.add(vrs);
	    else
		external_links.add(vrs);
	}

	iterator = external_vrs_list2.elements();
	while (iterator.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    tl1 = ((BitmapObject) vrs.m_rco1).getTopLevelSupportedCluster();
	    tl2 = ((BitmapObject) vrs.m_rco2).getTopLevelSupportedCluster();
	    if ((tl1 == isc1 && tl2 == isc2) || (tl1 == isc2 && tl2 == isc1)) {
		if (!cross_links.contains(vrs))
		    cross_links.add(vrs);
	    }
	    else if (!external_links.contains(vrs))
		external_links.add(vrs);
	}

	link_passer[0] = cross_links;
	link_passer[1] = external_links;
	return link_passer;
    }

    /**
     * Collects each outside neighbour once, in the order first met, skipping objects already in
     * bo_list.
     */
    public static DList getObjectsLinkedToObjectsInList(DList bo_list) {
	DList linked_object_list = new DList();
	Enumeration iterator1 = bo_list.elements();
	Enumeration iterator2;
	BitmapObject bo1;
	BitmapObject bo2;

	while (iterator1.hasMoreElements()) {
	    bo1 = (BitmapObject) iterator1.nextElement();
	    iterator2 = bo1.getVRSLinkedObjects().elements();
	    while (iterator2.hasMoreElements()) {
		bo2 = (BitmapObject) iterator2.nextElement();
		if (!bo_list.contains(bo2) && !linked_object_list.contains(bo2))
		    linked_object_list.add(bo2);
	    }
	}
	return linked_object_list;
    }

    /**
     * Both children must be non-null, which holds only for pairwise-built clusters.
     */
    public void describe() {
	DebugOutput.println(toString() + " npts: " + getSupportSize() + " score: " + m_score 
			    + " cum_score: " + m_cumulative_score 
			    + " child1: " + m_child1.toString() + " child2: " + m_child2.toString());
    }

    public String getPrintString() {
	return new String(" " + toString() + " n:" + getSupportSize() + " sc:" + m_score + " ");
    }

    public void describeRecursive(int down_to_level) {
	describeRecursive(down_to_level, down_to_level);
    }

    /**
     * down_to_level is the depth still allowed and nlevels the starting depth, so each level
     * indents three more spaces; describeRecursive(3) prints the root at 0, children at 3 and
     * grandchildren at 6, then stops.
     */
    public void describeRecursive(int down_to_level, int nlevels) {
	if (down_to_level == 0)
	    return;
	int indent = (nlevels - down_to_level) * 3;
	indentN(indent);
	DebugOutput.println(toString() + " " + getSupportSize() + " " + m_score + " " + " cum_score " 
			    + m_cumulative_score + m_child1.toString() + " " + m_child2.toString());

	if (m_child1 instanceof BitmapObjectRectilinearProximityCluster)
	    ((BitmapObjectRectilinearProximityCluster) m_child1).describeRecursive(down_to_level - 1, nlevels);
	else {
	    indentN(indent + 3);
	    DebugOutput.println(m_child1.toString());
	}

	if (m_child2 instanceof BitmapObjectRectilinearProximityCluster)
	    ((BitmapObjectRectilinearProximityCluster) m_child2).describeRecursive(down_to_level - 1, nlevels);
	else {
	    indentN(indent + 3);
	    DebugOutput.println(m_child2.toString());
	}
    }

    public void describeFull() {
	describeFull(0);
    }

    /**
     * Like describeRecursive but with no depth limit, walking down to every leaf.
     */
    public void describeFull(int indent) {
	indentN(indent);
	DebugOutput.println(toString() + " " + getSupportSize() + " " + m_score + " " + " cum_score: " 
			    + m_cumulative_score + " " + m_child1.toString() + " " + m_child2.toString());

	if (m_child1 instanceof BitmapObjectRectilinearProximityCluster)
	    ((BitmapObjectRectilinearProximityCluster) m_child1).describeFull(indent + 3);
	else {
	    indentN(indent + 3);
	    DebugOutput.println(m_child1.toString());
	}

	if (m_child2 instanceof BitmapObjectRectilinearProximityCluster)
	    ((BitmapObjectRectilinearProximityCluster) m_child2).describeFull(indent + 3);
	else {
	    indentN(indent + 3);
	    DebugOutput.println(m_child2.toString());
	}
    }

    public static void indentN(int indent) {
	for (int i = 0; i < indent; i++)
	    DebugOutput.print(" ");
    }

    public DList collectNonleafDescendents() {
	DList descendent_list = new DList();
	collectNonleafDescendentsAux(descendent_list);
	return descendent_list;
    }

    /**
     * Pre-order: this node, then child1's subtree, then child2's; leaf objects are never added.
     */
    private void collectNonleafDescendentsAux(DList descendent_list) {
	if (this instanceof BitmapObjectRectilinearProximityCluster) {
	    descendent_list.add(this);
	    if (m_child1 instanceof BitmapObjectRectilinearProximityCluster)
		((BitmapObjectRectilinearProximityCluster) m_child1).collectNonleafDescendentsAux(descendent_list);
	    if (m_child2 instanceof BitmapObjectRectilinearProximityCluster)
		((BitmapObjectRectilinearProximityCluster) m_child2).collectNonleafDescendentsAux(descendent_list);
	}
    }

    /**
     * The threshold is strict, and roots, whose stability is 0, pass only when it is negative.
     */
    public DList returnMostStableDescendents(float stability_threshold) {
	DList descendents = collectNonleafDescendents();
	DList stable_descendents = new DList();
	Enumeration iterator = descendents.elements();
	BitmapObjectRectilinearProximityCluster sc;

	while (iterator.hasMoreElements()) {
	    sc = (BitmapObjectRectilinearProximityCluster) iterator.nextElement();
	    if (sc.getNodeStability() > stability_threshold)
		stable_descendents.add(sc);
	}
	return stable_descendents;
    }

    public static BORPC_NodeStabilityComparator node_stability_comparator = new BORPC_NodeStabilityComparator();

    public DList returnDescendentsSortedByStability() {
	DList descendents = collectNonleafDescendents();
	// Sorting.sort reorders the fresh descendant list in place with the stability comparator.
	Sorting.sort(descendents, node_stability_comparator);
	return descendents;
    }

    public static NodeScoreComparator node_score_comparator = new NodeScoreComparator();

    public DList returnDescendentsSortedByScore() {
	DList descendents = collectNonleafDescendents();
	descendents = collectNonleafDescendents();
	Sorting.sort(descendents, node_score_comparator);
	return descendents;
    }

    /**
     * Starts from the parent and walks to the root, logging each ancestor; calling it on a root
     * fails because the first parent is null.
     */
    public DList gatherAncestors() {
	DList list = new DList();
	BitmapObjectRectilinearProximityCluster borpc = (BitmapObjectRectilinearProximityCluster) getParent();
	list.add(borpc);
	DebugOutput.println(borpc.toString() + " " + borpc.getSupportAtoms().size() + " " + borpc.getScore() 
			    + " " + borpc.getNodeStability());

	while (borpc.getParent() != null) {
	    borpc = (BitmapObjectRectilinearProximityCluster) borpc.getParent();
	    list.add(borpc);
	    DebugOutput.println(borpc.toString() + " " + borpc.getSupportAtoms().size() + " " + borpc.getScore() 
				+ " " + borpc.getNodeStability());
	}
	return list;
    }

    /**
     * Every perspective draws the centre mark, and the others add more; BBOX draws the union of
     * the support objects' boxes, not m_bbox, so it suits list-built clusters too.
     */
    public Object show(long perspective, long mode) {
	s.viewCircle(getXf(), getYf(), 2.0f, mode);
	if (perspective != CLUSTER_CENTER) {
	    if (perspective == CLUSTER_CENTER_AND_SUPPORT)
		SimpleCluster.walkDownViewLeaves(this, mode);
	    else if (perspective == HIERARCHY)
		SimpleCluster.walkDownViewLineToLeaves(this, this, mode);
	    else if (perspective == BBOX) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
		bbox.view(0L, mode);
	    }
	}
	return this;
    }

    /**
     * Must be given the same perspective that show used, or the extra drawing is not removed.
     */
    public Object unShow(long perspective) {
	s.unViewCircle(getXf(), getYf(), 2.0f);
	if (perspective != CLUSTER_CENTER) {
	    if (perspective == CLUSTER_CENTER_AND_SUPPORT)
		SimpleCluster.walkDownUnViewLeaves(this);
	    else if (perspective == HIERARCHY)
		SimpleCluster.walkDownUnViewLineToLeaves(this, this);
	    else if (perspective == BBOX) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
		bbox.unView(0L);
	    }
	}
	return this;
    }

    /** Sets and returns the sum of the scores of this cluster and all its nonleaf descendents. */
    public float sumScoresRecursively() {
	float child1_cum_score;
	float child2_cum_score;
	BitmapObjectRectilinearProximityCluster child;

	if (getChild1() instanceof BitmapObjectRectilinearProximityCluster) {
	    child = (BitmapObjectRectilinearProximityCluster) getChild1();
	    child1_cum_score = child.sumScoresRecursively();
	}
	else
	    child1_cum_score = 0.0f;

	if (getChild2() instanceof BitmapObjectRectilinearProximityCluster) {
	    child = (BitmapObjectRectilinearProximityCluster) getChild2();
	    child2_cum_score = child.sumScoresRecursively();
	}
	else
	    child2_cum_score = 0.0f;

	m_cumulative_score = child1_cum_score + child2_cum_score + m_score;
	return m_cumulative_score;
    }

    public float getCumulativeScore() {
	return m_cumulative_score;
    }

    /**
     * Keeps clusters whose cumulative score is at or below the threshold; sumScoresRecursively
     * must have run first, or every score reads as zero and passes.
     */
    public static DList pruneClustersByCumScore(DList cluster_list, float cum_score_threshold) {
	DList result = new DList();
	Enumeration iterator = cluster_list.elements();
	BitmapObjectRectilinearProximityCluster borpc;

	while (iterator.hasMoreElements()) {
	    borpc = (BitmapObjectRectilinearProximityCluster) iterator.nextElement();
	    if (borpc.getCumulativeScore() <= cum_score_threshold)
		result.add(borpc);
	}
	return result;
    }

    /**
     * Perspective codes for show and unShow; they are non-final and compared by value.
     */
    public static int CLUSTER_CENTER = 0;
    public static int CLUSTER_CENTER_AND_SUPPORT = 1;
    public static int HIERARCHY = 2;
    public static int BBOX = 3;

    /** Greedily expands a rectangular group hypothesis from the seed, returning the trail of best hypotheses. */
    public static DList greedyGrowCompactEnclosingRectanglesFromSeed(IBoundingBox seed_ibbox) {
	DList rgh_trail = new DList();
	RectangularGroupHypothesis initial_rgh = new RectangularGroupHypothesis((IVoronoiRidgeSegment) seed_ibbox);
	DList rgh_list = new DList();
	rgh_list.add(initial_rgh);
	DebugOutput.println("starting with rgh_list: ");
	Util.printRawList(rgh_list);
	RectangularGroupHypothesis best_rgh;

	while (rgh_list.size() > 0) {
	    best_rgh = selectHighestScoringRGH(rgh_list);
	    rgh_trail.add(best_rgh);
	    rgh_list = best_rgh.expandHypothesis();
	}
	return rgh_trail;
    }

    /**
     * Strictly greater from zero, so the first of equal maxima wins and an empty or all-zero list
     * gives null.
     */
    public static RectangularGroupHypothesis selectHighestScoringRGH(DList rgh_list) {
	Enumeration iterator = rgh_list.elements();
	double best_score = 0.0;
	double this_score;
	RectangularGroupHypothesis best_rgh = null;
	RectangularGroupHypothesis this_rgh;

	while (iterator.hasMoreElements()) {
	    this_rgh = (RectangularGroupHypothesis) iterator.nextElement();
	    this_score = this_rgh.getScore();
	    if (this_score > best_score) {
		best_score = this_score;
		best_rgh = this_rgh;
	    }
	}
	return best_rgh;
    }

    /**
     * Counts hypotheses built by either constructor since the last reset.
     */
    public static int m_num_rghs_created = 0;

    public static void resetNumRGHsCreated() {
	m_num_rghs_created = 0;
    }

    /** A group of objects whose score is the fraction of its bounding box covered by its members' bounding boxes. */
    public static class RectangularGroupHypothesis extends PPDRoot implements IBoundingBox {
	/**
	 * Both tables map each object to itself: members in the first, outside objects joined to a
	 * member by a ridge segment in the second.
	 */
	public Hashtable m_support_ibbox_hashtable;
	public Hashtable m_external_linked_ibbox_hashtable;
	public BoundingBox m_bbox;
	public double m_area;
	/**
	 * Member box areas summed with overlaps counted again, so it can exceed m_area.
	 */
	public double m_support_area_sum;
	/**
	 * Coverage of the union box, capped at 1: two 10x10 boxes 10 apart give 200 / 300 = 0.667.
	 */
	public double m_score;

	/**
	 * A single seed covers its own box, so its score is 1 when its area is nonzero; its outside
	 * neighbours are the far ends of its external ridge segments.
	 */
	public RectangularGroupHypothesis(IVoronoiRidgeSegment ivrs) {
	    m_support_ibbox_hashtable = new Hashtable();
	    m_external_linked_ibbox_hashtable = new Hashtable();
	    m_support_ibbox_hashtable.put(ivrs, ivrs);
	    m_bbox = ((IBoundingBox) ivrs).getBoundingBox();
	    m_area = m_bbox.getArea();
	    m_support_area_sum = m_area;
	    m_score = Fmath.min(1.0, m_support_area_sum / m_area);

	    DList vrs_list = ivrs.getExternalVoronoiRidgeSegments();
	    Enumeration vrs_iterator = vrs_list.elements();
	    VoronoiRidgeSegment vrs;
	    RufConcreteObject neighbor_rco;

	    while (vrs_iterator.hasMoreElements()) {
		vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();
		if (vrs.getRCO1() == ivrs)
		    neighbor_rco = (RufConcreteObject) vrs.getRCO2();
		else
		    neighbor_rco = (RufConcreteObject) vrs.getRCO1();
		m_external_linked_ibbox_hashtable.put(neighbor_rco, neighbor_rco);
	    }
	    BitmapObjectRectilinearProximityCluster.m_num_rghs_created++;
	}

	/**
	 * Takes the tables as given; expandRectangularGroupHypotheses passes fresh clones, so
	 * hypotheses never share tables.
	 */
	public RectangularGroupHypothesis(Hashtable new_support_ibbox_hashtable, BoundingBox new_bbox, 
					  double new_support_area_sum, Hashtable new_external_linked_ibbox_hashtable) {
	    m_support_ibbox_hashtable = new_support_ibbox_hashtable;
	    m_bbox = new_bbox;
	    m_area = new_bbox.getArea();
	    m_support_area_sum = new_support_area_sum;
	    m_score = Fmath.min(1.0, m_support_area_sum / m_area);
	    m_external_linked_ibbox_hashtable = new_external_linked_ibbox_hashtable;
	    BitmapObjectRectilinearProximityCluster.m_num_rghs_created++;
	}

	public double getScore() {
	    return m_score;
	}

	@Override
	public void describe() {
	    DebugOutput.println(toString() + " score: " + getScore() + " bbox: " + m_bbox.toString());
	}

	public double getArea() {
	    return m_area;
	}

	public double getSupportAreaSum() {
	    return m_support_area_sum;
	}

	public Hashtable getSupportIBBoxHashtable() {
	    return m_support_ibbox_hashtable;
	}

	public Hashtable getExternalLinkedIBBoxHashtable() {
	    return m_external_linked_ibbox_hashtable;
	}

	/** Returns one new hypothesis for each externally linked neighbor. */
	public DList expandHypothesis() {
	    // Builds one independent candidate per outside neighbour, each adding just that neighbour.
	    Enumeration iterator = m_external_linked_ibbox_hashtable.elements();
	    DList new_rgh_list = new DList();
	    IBoundingBox neighbor_ibbox;
	    RectangularGroupHypothesis new_rgh;

	    while (iterator.hasMoreElements()) {
		neighbor_ibbox = (IBoundingBox) iterator.nextElement();
		new_rgh = expandRectangularGroupHypotheses(this, neighbor_ibbox);
		new_rgh_list.add(new_rgh);
	    }
	    return new_rgh_list;
	}

	public static RectangularGroupHypothesis expandRectangularGroupHypotheses(RectangularGroupHypothesis rgh, 
										  IBoundingBox new_member_ibbox) {
	    // Hashtable.clone is shallow but gives a separate table, so the parent and sibling
	    // hypotheses are unchanged by these puts and removes.
	    Hashtable new_support_ibbox_hashtable = (Hashtable) rgh.getSupportIBBoxHashtable().clone();
	    new_support_ibbox_hashtable.put(new_member_ibbox, new_member_ibbox);
	    Hashtable new_external_linked_ibbox_hashtable = (Hashtable) rgh.getExternalLinkedIBBoxHashtable().clone();
	    new_external_linked_ibbox_hashtable.remove(new_member_ibbox);
	    BoundingBox new_bbox = BoundingBox.unionBoundingBoxes(rgh.getBBox(), new_member_ibbox.getBoundingBox());
	    // The new member's full area is added even where it overlaps existing members; the score
	    // cap in the constructor bounds the effect.
	    double new_support_area_sum = rgh.getSupportAreaSum() + new_member_ibbox.getBoundingBox().getArea();

	    // The new member must implement IVoronoiRidgeSegment; far ends of its segments join the
	    // outside table unless already members.
	    Enumeration vrs_iterator = ((IVoronoiRidgeSegment) new_member_ibbox).getExternalVoronoiRidgeSegments().elements();
	    VoronoiRidgeSegment vrs;
	    RufConcreteObject other_rco;

	    while (vrs_iterator.hasMoreElements()) {
		vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();
		if (vrs.getRCO1() == new_member_ibbox)
		    other_rco = (RufConcreteObject) vrs.getRCO2();
		else
		    other_rco = (RufConcreteObject) vrs.getRCO1();
		if (!new_support_ibbox_hashtable.contains(other_rco))
		    new_external_linked_ibbox_hashtable.put(other_rco, other_rco);
	    }

	    RectangularGroupHypothesis new_rgh = new RectangularGroupHypothesis(new_support_ibbox_hashtable, new_bbox, 
										 new_support_area_sum, 
										 new_external_linked_ibbox_hashtable);
	    return new_rgh;
	}

	public float getBoundingBoxUpperLeftX() { return m_bbox.getUL_X(); }
	public float getUL_X() { return m_bbox.getUL_X(); }
	/**
	 * The box of a hypothesis is fixed at construction, so the setters do nothing and validity is
	 * always true; expansion makes new hypotheses instead.
	 */
	public void setBoundingBoxUpperLeftX(float f_x) {}

	public float getBoundingBoxUpperLeftY() { return m_bbox.getUL_Y(); }
	public float getUL_Y() { return m_bbox.getUL_Y(); }
	public void setBoundingBoxUpperLeftY(float f_y) {}

	public float getBoundingBoxLowerRightX() { return m_bbox.getLR_X(); }
	public float getLR_X() { return m_bbox.getLR_X(); }
	public void setBoundingBoxLowerRightX(float f_x) {}

	public float getBoundingBoxLowerRightY() { return m_bbox.getLR_Y(); }
	public float getLR_Y() { return m_bbox.getLR_Y(); }
	public void setBoundingBoxLowerRightY(float f_y) {}

	public BoundingBox getBoundingBox() {
	    return m_bbox;
	}

	public BoundingBox getBBox() {
	    return m_bbox;
	}

	public boolean bboxIsValid() {
	    return true;
	}

	public boolean getIsValid() {
	    return true;
	}

	public void setIsValid(boolean val) {}

	public boolean containsPoint(float x, float y) {
	    return m_bbox.containsPoint(x, y);
	}

	public boolean containsPoint(Point point) {
	    return m_bbox.containsPoint(point);
	}
    }

    /**
     * Scores in trail order, narrowed from double to float.
     */
    public static float[] extractRGHScores(DList BORPCRGH_list) {
	int num_rghs = BORPCRGH_list.size();
	float score_array[] = new float[num_rghs];
	RectangularGroupHypothesis rgh;
	float score;

	for (int i = 0; i < num_rghs; i++) {
	    rgh = (RectangularGroupHypothesis) BORPCRGH_list.at(i);
	    score = (float) rgh.getScore();
	    score_array[i] = score;
	}
	return score_array;
    }

    /**
     * The returned indices are positions in the score array, so they map straight back to
     * hypotheses in the input list.
     */
    public static DList extractSalientRGHs(DList BORPCRGH_list, double threshold) {
	DList salient_rgh_list = new DList();
	float [] score_array = extractRGHScores(BORPCRGH_list);
	float [] score_diff_array = new float[score_array.length];
	ArrayUtils.centerSurroundDifferenceArray(score_array, score_diff_array, score_array.length);
	int [] index_array = ArrayUtils.returnAboveThresholdIndices(score_diff_array, (float) threshold);
	RectangularGroupHypothesis rgh;

	for (int i = 0; i < index_array.length; i++) {
	    rgh = (RectangularGroupHypothesis) BORPCRGH_list.at(index_array[i]);
	    salient_rgh_list.add(rgh);
	}
	return salient_rgh_list;
    }

    /** Keeps hypotheses whose score ratios to both the previous and the next hypothesis exceed the thresholds. */
    public static DList extractSalientRGHsFractional(DList BORPCRGH_list, double fraction_threshold_last, 
						     double fraction_threshold_next) {
	// Needs at least two hypotheses; the first and last are never tested. Scores 0.5, 0.9, 0.6
	// with both thresholds at 1.2 keep the middle one, since 0.9 / 0.5 = 1.8 and 0.9 / 0.6 = 1.5.
	DList salient_rgh_list = new DList();
	Enumeration iterator = BORPCRGH_list.elements();
	RectangularGroupHypothesis rgh = (RectangularGroupHypothesis) iterator.nextElement();
	RectangularGroupHypothesis last_rgh = rgh;
	RectangularGroupHypothesis next_rgh;
	rgh = (RectangularGroupHypothesis) iterator.nextElement();

	while (iterator.hasMoreElements()) {
	    next_rgh = (RectangularGroupHypothesis) iterator.nextElement();
	    if (rgh.getScore() / last_rgh.getScore() > fraction_threshold_last 
		&& rgh.getScore() / next_rgh.getScore() > fraction_threshold_next)
		salient_rgh_list.add(rgh);
	    last_rgh = rgh;
	    rgh = next_rgh;
	}
	return salient_rgh_list;
    }

    /**
     * Stage one filters as extractSalientRGHs does; stage two takes differences between
     * neighbouring survivors, negates them and thresholds again.
     */
    public static DList extractSalientRGHsTwoStage(DList BORPCRGH_list, double first_stage_threshold, 
						   double second_stage_threshold) {
	DList first_stage_salient_rgh_list = new DList();
	DList second_stage_salient_rgh_list = new DList();
	RectangularGroupHypothesis rgh;
	int i;

	float [] first_stage_score_array = extractRGHScores(BORPCRGH_list);
	float [] first_stage_score_diff_array = new float[first_stage_score_array.length];
	ArrayUtils.centerSurroundDifferenceArray(first_stage_score_array, first_stage_score_diff_array, 
						 first_stage_score_array.length);
	int [] first_stage_index_array = ArrayUtils.returnAboveThresholdIndices(first_stage_score_diff_array, 
										(float) first_stage_threshold);
	DebugOutput.println("first_stage_index_array: ");
	ArrayUtils.print1dArray(first_stage_index_array);

	for (i = 0; i < first_stage_index_array.length; i++) {
	    rgh = (RectangularGroupHypothesis) BORPCRGH_list.at(first_stage_index_array[i]);
	    first_stage_salient_rgh_list.add(rgh);
	}

	float [] second_stage_score_array = extractRGHScores(first_stage_salient_rgh_list);
	float [] second_stage_score_diff_array = new float[second_stage_score_array.length];
	ArrayUtils.simpleDifferenceArray(second_stage_score_array, second_stage_score_diff_array, 
					 second_stage_score_array.length);
	// Negation reverses the sign of each difference before the threshold, so the opposite change
	// in score is kept.
	ArrayUtils.multiplyArrayByScalar(second_stage_score_diff_array, -1.0f);
	int [] second_stage_index_array = ArrayUtils.returnAboveThresholdIndices(second_stage_score_diff_array, 
										 (float) second_stage_threshold);

	for (i = 0; i < second_stage_index_array.length; i++) {
	    // Second-stage indices refer to positions in the first-stage list, not in the original
	    // trail.
	    rgh = (RectangularGroupHypothesis) first_stage_salient_rgh_list.at(second_stage_index_array[i]);
	    second_stage_salient_rgh_list.add(rgh);
	}
	return second_stage_salient_rgh_list;
    }

}
