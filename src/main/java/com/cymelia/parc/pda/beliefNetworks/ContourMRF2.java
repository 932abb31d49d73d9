/*
 * Builds a Markov random field over contour fragments: each ContourObject gets one interior node
 * and two end nodes, and end nodes are then coupled through pairwise energy matrices derived from
 * the geometry of the two ends. The static initializeFromContourObjects drives the whole build. It
 * first uses each end's local alignment and corner assertion links, then scores distant candidate
 * pairs with the figure*CompatibilityScores methods, sorts them and accepts them greedily under
 * per-end slot flags. After that it sets local observation energies on ends left unpaired and adds
 * selector nodes where an end has more than one corner tie. Most link methods split the two ends
 * into left and right from the sign of alpha2 - alpha1, start from a matrix filled with 20.0 that
 * blocks every state pair, and lower only the allowed combinations. The inherited static
 * m_solution_type chooses between belief-propagation and plain node classes and decides whether
 * message arrays are initialized at the end.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.tokens.ContourObject;
import com.cymelia.parc.pda.tokens.CurveChainGroup;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.SpatialRelationship;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Every member is static; the constructor only hands itself to the static builder, which writes
 * the node list, node count and node array into the instance.
 */
public class ContourMRF2 extends MarkovRandomField {

    // These are assumptions for building the MRF for the initial prototype
    public static final int MIN_CO_LENGTH = 5;
    /**
     * Base energy for the modal states of an unpaired end;
     * BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY is added on top before it is stored.
     */
    public static final double EMC_MIN = 0.8;
    /**
     * Base energy for the amodal states of an unpaired end, also raised by the thinline join
     * energy before use.
     */
    public static final double ECS_MIN = 0.4;

    /**
     * The builder already stores the same list in m_imrfn_node_list and fills m_num_nodes and
     * m_imrfn_node_array, so this assignment repeats one of its writes.
     */
    public ContourMRF2(DList cto_list) {

	m_imrfn_node_list = initializeFromContourObjects(this,cto_list);
	DebugOutput.println(toString()+" m_imrfn_node_list: ");
	Util.printRawList(m_imrfn_node_list);
    }

    // Base energy added to every thinline contour join interpretation
    public static double BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY = compatibilityPotentialToEnergy(1.0);

    /**
     * Wrinkle-state energy for unpaired ends whose parent is a color edge or is not a
     * ContourObject; ridge ends get the large value below.
     */
    public static final double E_STOP_NON_THINLINE_SMALL_BIAS_ENERGY = 0.3;
    /**
     * Wrinkle-state energy for unpaired ridge ends; those ends also get a potential of 0.0 for the
     * two wrinkle states.
     */
    public static final double E_STOP_NON_THINLINE_LARGE_BIAS_ENERGY = 20.0;

    /**
     * Prefix for the fully qualified class names passed to getNeighborNodesOfType when an end is
     * checked for any end or corner-tie neighbours.
     */
    public static final String m_package_pathname = "com.cymelia.parc.pda.beliefNetworks";

    // states

    public static final int INT_R = 0;  // Right interior end
    /**
     * Interior states index the rows of the tail and head interior matrices below, so their values
     * must stay 0, 1 and 2.
     */
    public static final int INT_L = 1;  // Left interior end
    /**
     * Must stay 2: the third row of each interior matrix is the one whose zero entries sit on the
     * thinline end states.
     */
    public static final int INT_THINLINE = 2; // Light termination

    /**
     * End states form four triples (corner, modal, amodal, wrinkle) in R, L, THINLINE order, so
     * loops such as i+END_MODAL_R with i from 0 to 2 cover one whole family; index 11 sits just
     * past the wrinkle triple.
     */
    public static final int END_CORNER_R = 0;
    public static final int END_CORNER_L = 1;
    public static final int END_CORNER_THINLINE = 2;
    public static final int END_MODAL_R = 3;
    public static final int END_MODAL_L = 4;
    public static final int END_MODAL_THINLINE = 5; // Light modal termination
    public static final int END_AMODAL_R = 6;
    public static final int END_AMODAL_L = 7;
    public static final int END_AMODAL_THINLINE = 8; // Light amodal termination
    public static final int END_WRINKLE_R = 9;
    public static final int END_WRINKLE_L = 10;
    public static final int END_STOPPED_THINLINE = 11; // Transition to a thinline illusory contour

    // Middle state terms

    public static final int NONEXISTENT=0;
    public static final int CAUSAL_R = 1;
    public static final int CAUSAL_L = 2;
    public static final int CAUSAL_THINLINE = 3;
    public static final int L_ABOVE_R = 4;
    public static final int R_ABOVE_L = 5;

    /**
     * Steps, in the order they must run: create the nodes for each contour, use the local
     * assertion links, gather distant candidates, score and greedily accept candidate pairs, set
     * observation energies on the ends left unpaired, add corner-tie selectors, then copy the
     * nodes into the field's array. The returned list is the same one stored on cmrf.
     */
    public static DList initializeFromContourObjects(ContourMRF2 cmrf, DList cto_list) {

	DList cmrfns = new DList();
	int i=0;
	DList possible_distant_alignment_ends = new DList();
	// Output array for the scoring methods: the ridge scorer writes slot 0 for its first end and
	// slot 1 for its second, and the contrast scorer writes only slot 0. It is reused for every
	// pair and must be read right after each call.
	boolean[] left_side_relation_passer = new boolean[2];

	// The ends are gathered and their links cleared before linkCOs rebuilds links over the same
	// contours, so these calls must run in this order.
	DList ends = ContourObject.gatherICOsEnds_dl(cto_list);
	RufObject.clearLinks(ends);

	SimpleEndLink.linkCOs(cto_list);

	Enumeration iterator = cto_list.elements();
	while (iterator.hasMoreElements()) {
	    ContourObject cto = (ContourObject) iterator.nextElement();

	    SimpleEndToken tail_end = (SimpleEndToken) cto.getTailEnd();
	    SimpleEndToken head_end = (SimpleEndToken) cto.getHeadEnd();

	    InteriorContourMRFNode icmrfn;
	    EndContourMRFNode tail_ecmrfn;
	    EndContourMRFNode head_ecmrfn;

	    // Belief-propagation classes are required in that mode because the final loop casts every
	    // node to IBeliefPropMRFNode.
	    if (m_solution_type == BELIEF_PROP) {
		// belief propagation node types
		icmrfn = new InteriorContourBPMRFNode(cto);
		tail_ecmrfn = new EndContourBPMRFNode(tail_end);
		head_ecmrfn = new EndContourBPMRFNode(head_end);
	    }
	    else {
		icmrfn = new InteriorContourMRFNode(cto);
		tail_ecmrfn = new EndContourMRFNode(tail_end);
		head_ecmrfn = new EndContourMRFNode(head_end);
	    }

	    // List order is interior, tail, head for each contour, and the final node array keeps this
	    // order.
	    cmrfns.add(icmrfn);
	    cmrfns.add(tail_ecmrfn);
	    cmrfns.add(head_ecmrfn);

	    // Every contour's nodes must exist before the end loop below, because it reaches each
	    // end's node through getContourMRFNode.
	    linkInteriorAndEndContourMRFNodes(icmrfn, tail_ecmrfn, head_ecmrfn);
	}

	DList all_cts = new DList();

	// First pass over all ends: use alignment assertion links where they are unambiguous, queue
	// ends without one as distant candidates, and create corner ties for cornering pairs.
	iterator = ends.elements();
	while (iterator.hasMoreElements()) {
	    SimpleEndToken end = (SimpleEndToken) iterator.nextElement();

	    OrderedSet corner_assertion_links = end.getRelationsOfType("CornerAssertionLink");
	    DList related_corner_ends = UnidirectionalLink.gatherLinkPartners(corner_assertion_links);

	    OrderedSet alignment_assertion_links = end.getRelationsOfType("AlignmentAssertionLink");
	    DList related_alignment_ends = UnidirectionalLink.gatherLinkPartners(alignment_assertion_links);
	    // An end with several alignment partners is only logged; it gets no alignment link and is
	    // not queued as a distant candidate.
	    if (related_alignment_ends.size()>1) {
		DebugOutput.println("Strong assumption violated, end "+end.toString()+" has more than one AlignmentAssertionLink ");
	    }
	    else if (related_alignment_ends.size()>0) {
		// we assume that the colinearity is reciprocated
		SimpleEndToken alignment_partner_end = (SimpleEndToken) related_alignment_ends.at(0);

		// Check the strong assumption
		OrderedSet ap_aals = alignment_partner_end.getRelationsOfType("AlignmentAssertionLink");
		// The partner's own alignment partners are counted to check that the link is reciprocated
		// by exactly one link.
		DList ap_aal_ends = UnidirectionalLink.gatherLinkPartners(ap_aals);
		// When the partner has several alignment partners, a single grouping-link partner is
		// looked up instead: the unambiguous grouping spec is tried first and the medium-ambiguity
		// spec only if that finds none.
		if (ap_aal_ends.size()>1) {
		    // try one more time to see if the single alignment link is among the grouping links
		    // this is assuming the grouping functions have been run over the curve objects prior to constructing the MRF

		    // First, use the unambiguous alignment group
		    alignment_partner_end = end.findSingleEndLinkPartner(CurveChainGroup.ms_unambiguous_alignment_grouping_group_spec);
		    if (alignment_partner_end == null) {
			alignment_partner_end = end.findSingleEndLinkPartner(CurveChainGroup.ms_medium_ambiguous_alignment_grouping_group_spec);
		    }
		    if (alignment_partner_end != null) {
			// strong assumption was found to be valid
			linkAligningEnds(end, alignment_partner_end);
		    }
		    else {
			DebugOutput.println("Strong assumption violated, end "+end.toString()+" has more than one AlignmentAssertionLink ");
		    }
		}
		else if (ap_aal_ends.size()<1) {
		    // An unreciprocated alignment link is only logged, and the end is not queued as a
		    // distant candidate.
		    DebugOutput.println("Strong assumption violated, end "+end.toString()+" has alignment partner "+alignment_partner_end.toString()+" which does not have an alignment link back");
		}
		else if (PPDRoot.ms_ppdid_comparator.execute(end,alignment_partner_end)) {
		    // Avoid double-linking two aligning triplets
		    linkAligningEnds(end, alignment_partner_end);
		}
	    }
	    else {
		// no locally-specified alignment link for this end
		possible_distant_alignment_ends.add(end);
	    }

	    Enumeration rce_iterator = related_corner_ends.elements();
	    while (rce_iterator.hasMoreElements()) {
		// The comparator check lets only one of the two orderings of a reciprocal corner pair
		// create a tie.
		SimpleEndToken partner_end = (SimpleEndToken) rce_iterator.nextElement();
		// only add once
		if (PPDRoot.ms_ppdid_comparator.execute(end,partner_end)) {

		    // A corner cost below 1.0 always creates a tie. Between 1.0 and 2.2 a tie is created
		    // only if this end has exactly one corner partner; for example, cost 1.5 ties a lone
		    // partner but not one of two.
		    if (TokenGeometry.twoSimpleEndTokensCornerCost(end, partner_end, TokenGeometry.SMALLEST_FEATURE_SIZE, 0) < 1.0f) {
			CornerTieMRFNode ctmrfn = linkCorneringEndsWithACornerTieMRFNode(end, partner_end);
			// all_cts gathers every tie so that the ties not claimed by any selector can be found
			// later by set difference.
			all_cts.add(ctmrfn);
			cmrfns.add(ctmrfn);
		    }
		    else if (related_corner_ends.size() == 1 &&
			     (TokenGeometry.twoSimpleEndTokensCornerCost(end, partner_end, TokenGeometry.SMALLEST_FEATURE_SIZE, 0) < 2.2f)) {
			CornerTieMRFNode ctmrfn = linkCorneringEndsWithACornerTieMRFNode(end, partner_end);
			all_cts.add(ctmrfn);
			cmrfns.add(ctmrfn);
		    }
		}
	    }
	}

	// The remaining possible_distant.. ends are not paired right now
	DList endpairs = new DList();
	s.clearDisplay();

	DebugOutput.println("possible_distant_alignment_ends");
	s.viewTokens(possible_distant_alignment_ends,0, s.magenta);

	// The Voronoi ridge segments are computed over the distant candidates only; the pairing pass
	// below reads each end's VRS-linked objects as its candidate partners.
	DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsLocsDL(possible_distant_alignment_ends);
	s.viewTokens(vrss,0,s.blue);
	s.clearDisplay();

	// Above 400 candidates the run logs a notice and pauses before the pairwise pass.
	if (possible_distant_alignment_ends.size() > 400) {
	    DebugOutput.println(" this is a lot and the next step will take a while until a more efficient implementation is put in place");
	    s.pause();
	}

	// resolve the distant alignments before doing the gap-filling fits

	RufObject.gindexTokens(possible_distant_alignment_ends);
	// The arrays below are indexed by getGindex, so each candidate's gindex from gindexTokens must
	// lie between 0 and size-1 of this list; the three flag arrays allocated later rely on the
	// same rule.
	DList[] endpairs_considered_gindex_array = new DList[possible_distant_alignment_ends.size()];
	for (i=0; i<possible_distant_alignment_ends.size(); i++) {
	     endpairs_considered_gindex_array[i] = new DList();
	}

	iterator = possible_distant_alignment_ends.elements();
	while (iterator.hasMoreElements()) {
	    // Each candidate end1 is paired with each of its VRS-linked ends end2. Both sides are
	    // widened to their corner partners, and every cross pair in which both ends are candidates
	    // is then scored.
	    SimpleEndToken end1 = (SimpleEndToken) iterator.nextElement();

	    DList vrs_linked_ends = end1.getVRSLinkedObjects();

	    // Ends with no VRS-linked objects contribute no pairs.
	    if (vrs_linked_ends == null) {
		continue;
	    }
	    Enumeration iterator2 = vrs_linked_ends.elements();
	    while (iterator2.hasMoreElements()) {
		SimpleEndToken end2 = (SimpleEndToken) iterator2.nextElement();

		// get e1's corner-to and e2's corner-to and check for
		// crossing possibility

		OrderedSet e1_corner_assertion_links = end1.getRelationsOfType("CornerAssertionLink");
		DList e1_related_corner_ends = UnidirectionalLink.gatherLinkPartners(e1_corner_assertion_links);
		// end1 is added to its own corner partner list so that the direct pair is tried along with
		// the pairs that go through corner partners.
		e1_related_corner_ends.add(end1);

		OrderedSet e2_corner_assertion_links = end2.getRelationsOfType("CornerAssertionLink");
		DList e2_related_corner_ends = UnidirectionalLink.gatherLinkPartners(e2_corner_assertion_links);
		e2_related_corner_ends.add(end2);

		Enumeration iterator1v = e1_related_corner_ends.elements();
		while (iterator1v.hasMoreElements()) {
		    SimpleEndToken end_1v = (SimpleEndToken) iterator1v.nextElement();

		    if (possible_distant_alignment_ends.contains(end_1v)) {
			Enumeration iterator2v = e2_related_corner_ends.elements();
			while (iterator2v.hasMoreElements()) {
			    SimpleEndToken end_2v = (SimpleEndToken) iterator2v.nextElement();

			    // Both widened ends must still be distant candidates, and the comparator keeps
			    // only one ordering of each pair.
			    if (possible_distant_alignment_ends.contains(end_2v) &&
				PPDRoot.ms_ppdid_comparator.execute(end_1v,end_2v)) {

				// The same pair can be reached from several end1/end2 expansions; the per-gindex
				// list of partners already tried stops it from being scored twice.
				if (!endpairs_considered_gindex_array[end_1v.getGindex()].contains(end_2v)) {
				    endpairs_considered_gindex_array[end_1v.getGindex()].add(end_2v);

				    // Pairs already joined by a corner tie are skipped, so one pair of ends cannot
				    // get both a corner tie and a distant link.
				    if (!endpairsLinkedByCornerTie((EndContourMRFNode) end_1v.getContourMRFNode(), (EndContourMRFNode) end_2v.getContourMRFNode())) {

					// both ends are from color edges
					if (((ContourObject) end_1v.getPrimaryParent()).getBColorEdge() &&
					    ((ContourObject) end_2v.getPrimaryParent()).getBColorEdge()) {

					    // Two color-edge ends are scored only as an alignment; index 1 of the
					    // result (Ecs) is the value the greedy pass compares with its threshold.
					    double[] end_compatibility_scores = figureEndsAlignmentInterpretationCompatibilityScores(end_1v, end_2v);
					    double Ecs = end_compatibility_scores[1];

					    EndPair endpair = new EndPair(end_1v, end_2v, Ecs, EndPair.ALIGNMENT_TYPE);
					    endpairs.add(endpair);
					}
					else if (((ContourObject) end_1v.getPrimaryParent()).getBRidge() &&
						 ((ContourObject) end_2v.getPrimaryParent()).getBRidge()) {
					    // both ends are from ridges

					    double[] end_compatibility_scores = figureEndsAlignmentInterpretationCompatibilityScores(end_1v, end_2v);
					    // Two ridge ends always get an alignment candidate. They also get a
					    // modal-overlap candidate when neither end has corner assertion links, and
					    // the two candidates compete in the greedy pass.
					    double Ecs = end_compatibility_scores[1];

					    EndPair endpair = new EndPair(end_1v, end_2v, Ecs, EndPair.ALIGNMENT_TYPE);
					    endpairs.add(endpair);

					    // the overlap interpretation is only considered when neither end has corner ties of its own
					    if ((e1_corner_assertion_links == null || e1_corner_assertion_links.size() == 0) &&
						(e2_corner_assertion_links == null || e2_corner_assertion_links.size() == 0)
						) {
						end_compatibility_scores = figureRidgeEndsModalInterpretationCompatibilityScores(end_1v, end_2v, left_side_relation_passer,false);
						Ecs = end_compatibility_scores[1];
						// there will technically be two competing
						// EndPairs, each with two competing link
						// possibilities; the competition is resolved
						// greedily below.
						endpair = new EndPair(end_1v, end_2v, Ecs, left_side_relation_passer[0], left_side_relation_passer[1], EndPair.END_TERMINATION_MODAL_OVERLAP_TYPE);

						// The overlap pair carries both side flags written by the ridge scorer, so
						// the greedy pass can check which side slot of each end it would claim.
						endpairs.add(endpair);

					    }
					}
					else if (((ContourObject) end_1v.getPrimaryParent()).getBColorEdge() &&
						 ((ContourObject) end_2v.getPrimaryParent()).getBRidge() &&
						 (e2_corner_assertion_links == null || e2_corner_assertion_links.size() == 0)) {
					    // possible to be aligning color-edge so
					    // interpolate between them as necessary

					    double[] end_compatibility_scores = figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(end_1v, end_2v, left_side_relation_passer);
					    // A color-edge end paired with a ridge end that has no corner links; slot
					    // 0 written by the scorer says on which side of the ridge the color end
					    // lies.
					    double Ecs = end_compatibility_scores[1];

					    EndPair endpair = new EndPair(end_1v, end_2v, Ecs, left_side_relation_passer[0], EndPair.COLOR_EDGE_MODAL_ALIGNMENT_WITH_TERMINATION_TYPE);
					    endpairs.add(endpair);

					}
					else if (((ContourObject) end_2v.getPrimaryParent()).getBColorEdge() &&
						 ((ContourObject) end_1v.getPrimaryParent()).getBRidge() &&
						 (e1_corner_assertion_links == null || e1_corner_assertion_links.size() == 0)) {
					    // possible to be aligning

					    double[] end_compatibility_scores = figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(end_2v, end_1v, left_side_relation_passer);
					    // The mirror case: the arguments are swapped so that the color-edge end is
					    // always first in the scoring call and in the EndPair.
					    double Ecs = end_compatibility_scores[1];

					    // Keeping the color-edge end first matters because the greedy pass claims
					    // the alignment slot of m_end1 and a side slot of m_end2.
					    EndPair endpair = new EndPair(end_2v, end_1v, Ecs, left_side_relation_passer[0], EndPair.COLOR_EDGE_MODAL_ALIGNMENT_WITH_TERMINATION_TYPE);
					    endpairs.add(endpair);
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	// Per-candidate slots: each end can take at most one alignment link, one left-side link and
	// one right-side link; pairs that need a slot already taken are skipped.
	boolean[] b_end_alignment_link_filled = new boolean[possible_distant_alignment_ends.size()];
	boolean[] b_end_left_link_filled = new boolean[possible_distant_alignment_ends.size()];
	boolean[] b_end_right_link_filled = new boolean[possible_distant_alignment_ends.size()];
	DList paired_already = new DList();

	EndPairScoreComparator endpair_score_comparator = new EndPairScoreComparator();
	// The greedy pass depends on this order, since pairs earlier in the sorted list claim slots
	// before later ones.
	Sorting.sort(endpairs, endpair_score_comparator);

	iterator = endpairs.elements();

	// Only pairs with Ecs below 0.8 are linked. With Ecs = 1 - Csat + G/2, Csat 0.7 and G 0.2 give
	// 0.4 and are linked, while Csat 0.3 and G 0.4 give 0.9 and are not.
	double ecs_threshold = 0.8;

	while (iterator.hasMoreElements()) {

	    EndPair endpair = (EndPair) iterator.nextElement();
	    SimpleEndToken end1 = endpair.m_end1;
	    SimpleEndToken end2 = endpair.m_end2;

	    if (endpair.getType() == EndPair.ALIGNMENT_TYPE) {

		// An alignment pair needs both ends' alignment slots free.
		if (b_end_alignment_link_filled[end1.getGindex()] ||
		    b_end_alignment_link_filled[end2.getGindex()]) {
		    continue;
		}

		double Ecs = endpair.m_Ecs;

		if (Ecs < ecs_threshold) {
		    linkAligningEnds(end1, end2);
		    b_end_alignment_link_filled[end1.getGindex()] = true;
		    b_end_alignment_link_filled[end2.getGindex()] = true;
		    paired_already.add(end1);
		    paired_already.add(end2);
		}
	    }
	    else if (endpair.getType() == EndPair.COLOR_EDGE_MODAL_ALIGNMENT_WITH_TERMINATION_TYPE) {

		// bail if you're already attached to something
		if (b_end_alignment_link_filled[end1.getGindex()] ||
		    (endpair.m_end1_left_of_end2 && b_end_left_link_filled[end2.getGindex()]) ||
		    (!endpair.m_end1_left_of_end2 && b_end_right_link_filled[end2.getGindex()])) {
		    // The color-edge end (end1) needs its alignment slot free, and the ridge end (end2)
		    // needs free the side slot that m_end1_left_of_end2 selects.
		    continue;
		}

		double Ecs = endpair.m_Ecs;

		if (Ecs < ecs_threshold) {
		    // On success the color end's alignment slot and the ridge end's matching side slot are
		    // claimed.
		    linkColorEdgeAligningWithIsolatedRidgeEnd(endpair.m_end1, endpair.m_end2);
		    b_end_alignment_link_filled[end1.getGindex()] = true;
		    if (endpair.m_end1_left_of_end2) {
			b_end_left_link_filled[end2.getGindex()] = true;
		    }
		    else {
			b_end_right_link_filled[end2.getGindex()] = true;
		    }
		    paired_already.add(end1);
		    paired_already.add(end2);
		}
	    }
	    else if (endpair.getType() == EndPair.END_TERMINATION_MODAL_OVERLAP_TYPE) {

		DebugOutput.println(" now considering ridge endpairs: ");

		if ((endpair.m_end2_left_of_end1 && b_end_left_link_filled[end1.getGindex()]) ||
		    (!endpair.m_end2_left_of_end1 && b_end_right_link_filled[end1.getGindex()]) ||
		    (endpair.m_end1_left_of_end2 && b_end_left_link_filled[end2.getGindex()]) ||
		    (!endpair.m_end1_left_of_end2 && b_end_right_link_filled[end2.getGindex()]) ) {
		    // Each ridge end needs free the side slot on which the other end lies;
		    // m_end2_left_of_end1 selects end1's slot and m_end1_left_of_end2 selects end2's slot.
		    continue;
		}

		double Ecs = endpair.m_Ecs;

		if (Ecs < ecs_threshold) {

		    DebugOutput.println(" now linking ridge endpairs: ");

		    // The link method scores the pair again to build its matrix; Ecs is used here only to
		    // accept or reject the pair.
		    linkRidgeEndTerminationsForModalOverlap(end1, end2);
		    if (endpair.m_end2_left_of_end1) {
			DebugOutput.println("setting end1 "+end1.toString()+" end_left_link_filled to true");
			b_end_left_link_filled[end1.getGindex()] = true;
		    }
		    else {
			DebugOutput.println("setting end1 "+end1.toString()+" end_right_link_filled to true");
			b_end_right_link_filled[end1.getGindex()] = true;
		    }
		    if (endpair.m_end1_left_of_end2) {
			DebugOutput.println("setting end2 "+end2.toString()+" end_left_link_filled to true");
			b_end_left_link_filled[end2.getGindex()] = true;
		    }
		    else {
			DebugOutput.println("setting end2 "+end2.toString()+" end_right_link_filled to true");
			b_end_right_link_filled[end2.getGindex()] = true;
		    }
		    paired_already.add(end1);
		    paired_already.add(end2);
		}
	    }
	}

	// Only distant candidates that were never accepted are left; ends linked through local
	// assertion links were never candidates and keep their observation energies untouched.
	DList unpaired_ends = Util.setDifference(possible_distant_alignment_ends, paired_already);

	// Set the local observation energies of all unpaired ends;
	// this is where the thinline illusory contour possibility is introduced

	iterator = unpaired_ends.elements();

	// Both potentials are computed once from the same sums that are stored as energies below, so
	// the energy and potential arrays stay in step.
	double pmc_min = energyToCompatibilityPotential(EMC_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY);
	double pcs_min = energyToCompatibilityPotential(ECS_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY);

	while (iterator.hasMoreElements()) {

	    SimpleEndToken end = (SimpleEndToken) iterator.nextElement();
	    EndContourMRFNode ecmrfn = (EndContourMRFNode) end.getContourMRFNode();

	    CurvilinearObject parent_co = (CurvilinearObject) end.getPrimaryParent();

	    ContourObject cto;
	    if (parent_co instanceof ContourObject) {
		cto = (ContourObject) parent_co;
	    }
	    else {
		cto = null;
	    }

	    // Color-edge ends, and ends whose parent is not a ContourObject, get the base modal energy
	    // for modal R and L; ridge ends get energy 20.0 and potential 0.0 for those states.
	    if (cto == null || cto.getBColorEdge()) {
		// emc stub out
		ecmrfn.m_local_obs_energy_coeff_array[END_MODAL_R][0] =  EMC_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_MODAL_R][0] = pmc_min;
		ecmrfn.m_local_obs_energy_coeff_array[END_MODAL_L][0] =  EMC_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_MODAL_L][0] = pmc_min;
	    }
	    else {
		// ridge-type watershed stub-out

		// emc stub out
		ecmrfn.m_local_obs_energy_coeff_array[END_MODAL_R][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_MODAL_R][0] = 0.0;
		ecmrfn.m_local_obs_energy_coeff_array[END_MODAL_L][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_MODAL_L][0] = 0.0;
	    }

            // thinline

	    // emc
	    ecmrfn.m_local_obs_energy_coeff_array[END_MODAL_THINLINE][0] = EMC_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    ecmrfn.m_local_obs_potential_coeff_array[END_MODAL_THINLINE][0] = pmc_min;

	    // ecs
	    ecmrfn.m_local_obs_energy_coeff_array[END_AMODAL_R][0] =  ECS_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    ecmrfn.m_local_obs_potential_coeff_array[END_AMODAL_R][0] = pcs_min;
	    ecmrfn.m_local_obs_energy_coeff_array[END_AMODAL_L][0] =  ECS_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    ecmrfn.m_local_obs_potential_coeff_array[END_AMODAL_L][0] = pcs_min;

            // thinline

	    // ecs
	    ecmrfn.m_local_obs_energy_coeff_array[END_AMODAL_THINLINE][0] = ECS_MIN+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    ecmrfn.m_local_obs_potential_coeff_array[END_AMODAL_THINLINE][0] = pcs_min;

	    // Wrinkle energies follow the same split: small bias for color edges and non-ContourObject
	    // parents, large bias with zero potential for ridges.
	    if (cto == null || cto.getBColorEdge()) {
		// wrinkle stub out
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_R][0] =  E_STOP_NON_THINLINE_SMALL_BIAS_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_R][0] = energyToCompatibilityPotential(E_STOP_NON_THINLINE_SMALL_BIAS_ENERGY);
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_L][0] =  E_STOP_NON_THINLINE_SMALL_BIAS_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_L][0] = energyToCompatibilityPotential(E_STOP_NON_THINLINE_SMALL_BIAS_ENERGY);
	    }
	    else {
		// ridge-type watershed stub-out
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_R][0] =  E_STOP_NON_THINLINE_LARGE_BIAS_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_R][0] = 0.0;
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_L][0] =  E_STOP_NON_THINLINE_LARGE_BIAS_ENERGY;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_L][0] = 0.0;
	    }

	    // Make ends which have no potential consistent relationship
	    // of any kind available only to the stopped thinline state
	    if ((ecmrfn.getNeighborNodesOfType(new String(m_package_pathname+".EndContourMRFNode")).size()) == 0 &&
		(ecmrfn.getNeighborNodesOfType(new String(m_package_pathname+".CornerTieMRFNode")).size() == 0)) {
		// corners
		ecmrfn.m_local_obs_energy_coeff_array[END_CORNER_R][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_CORNER_R][0] = 0.0;
		ecmrfn.m_local_obs_energy_coeff_array[END_CORNER_L][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_CORNER_L][0] = 0.0;
		ecmrfn.m_local_obs_energy_coeff_array[END_CORNER_THINLINE][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_CORNER_THINLINE][0] = 0.0;

		// wrinkles
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_R][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_R][0] = energyToCompatibilityPotential(20.0);
		ecmrfn.m_local_obs_energy_coeff_array[END_WRINKLE_L][0] =  20.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_WRINKLE_L][0] = energyToCompatibilityPotential(20.0);

		// thinline
		ecmrfn.m_local_obs_energy_coeff_array[END_STOPPED_THINLINE][0] =  0.0;
		ecmrfn.m_local_obs_potential_coeff_array[END_STOPPED_THINLINE][0] = 1.0;
	    }
	}

	// now find all the corner ties hanging off the different ends and setup the select nodes

	DList non_isolated_cts = new DList();

	// Second pass, over every end rather than only the distant candidates, to find ends shared by
	// several corner ties.
	iterator = ends.elements();
	while (iterator.hasMoreElements()) {
	    SimpleEndToken end = (SimpleEndToken) iterator.nextElement();
	    EndContourMRFNode ecmrfn = (EndContourMRFNode) end.getContourMRFNode();

	    DList this_cts = gatherEndContourMRFNodeCornerTieNeighbors(ecmrfn);

	    // set up a selector for each one of these
	    if (this_cts.size() > 1) {
		TwoWaySelectorMRFNode ct_selector_mrfn = setupCornerTieSelector(this_cts);
		cmrfns.add(ct_selector_mrfn);
		non_isolated_cts = Util.setUnion(non_isolated_cts, this_cts);
	    }
	}

	// find the isolated corner ties and reset their local potentials
	DList isolated_cts = Util.setDifference(all_cts, non_isolated_cts);

	iterator = isolated_cts.elements();
	while (iterator.hasMoreElements()) {
	    CornerTieMRFNode ctmrfn = (CornerTieMRFNode) iterator.nextElement();
	    // Ties not claimed by any selector get a fresh one-column potential array with every state
	    // set to 1.0 except state 0, which is set to 0.0; their energy arrays are left unchanged.
	    ctmrfn.m_local_obs_potential_coeff_array = new double[ctmrfn.getStDim()][1];
	    ArrayUtils.setArrayValues(ctmrfn.m_local_obs_potential_coeff_array, 1.0);
	    ctmrfn.m_local_obs_potential_coeff_array[0][0] = 0.0;
	}

	cmrf.m_imrfn_node_list = cmrfns;
	// Count and array are filled from the final list, so nodes appended by any step above are
	// included.
	cmrf.m_num_nodes = cmrfns.size();
	cmrf.m_imrfn_node_array = new IMRFNode[cmrfns.size()];
	i=0;
	iterator = cmrfns.elements();
	while (iterator.hasMoreElements()) {
	    IMRFNode imrfn = (IMRFNode) iterator.nextElement();
	    cmrf.m_imrfn_node_array[i++] = imrfn;
	    // Message arrays are initialized only after every link above has been created, in
	    // node-list order.
	    if (m_solution_type == BELIEF_PROP) {
		((IBeliefPropMRFNode) imrfn).initializeOutgoingMessageArray();
	    }
	}

	return(cmrfns);
    }

    /**
     * Filters the node's neighbours down to corner-tie nodes, keeping neighbour order; returns an
     * empty list when there are none.
     */
    public static DList gatherEndContourMRFNodeCornerTieNeighbors(IMRFNode imrfn) {

	DList ctn_list = new DList();

	Enumeration iterator = imrfn.getNeighborNodes().elements();
	while (iterator.hasMoreElements()) {
	    IMRFNode neighbor_imrfn = (IMRFNode) iterator.nextElement();
	    if (neighbor_imrfn instanceof CornerTieMRFNode) {
		ctn_list.add(neighbor_imrfn);
	    }
	}

	return(ctn_list);
    }

    /**
     * Scans only the neighbours of the first node and compares node identity with the second node
     * at both the L and R ends of each corner tie. The first node is itself one of the tie's ends,
     * so whichever end of the tie it holds, a match at either end means the pair is tied.
     */
    public static boolean endpairsLinkedByCornerTie(ContourMRFNode ecmrfn1, ContourMRFNode ecmrfn2) {

	DList e1_neighbor_nodes = ecmrfn1.getNeighborNodes();

	Enumeration iterator = e1_neighbor_nodes.elements();
	while (iterator.hasMoreElements()) {
	    IMRFNode imrfn = (IMRFNode) iterator.nextElement();
	    if (imrfn instanceof CornerTieMRFNode) {
		CornerTieMRFNode ctmrfn = (CornerTieMRFNode) imrfn;
		if ((ctmrfn.getLEnd().getContourMRFNode() == ecmrfn2) ||
		    (ctmrfn.getREnd().getContourMRFNode() == ecmrfn2)) {
		    return(true);
		}
	    }
	}
	return(false);
    }

    // Internal energy between the three interior states and the
    // twelve end states

    public static final double[][] m_tailend_interior_energy_matrix = {
	{20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0},
	{0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0},
	{20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0},
    };

    /**
     * Rows are the three interior states and columns the twelve end states; 0.0 marks an allowed
     * pair and 20.0 blocks it. At the tail, INT_R allows the L state of each triple and INT_L the
     * R state; at the head this is reversed. INT_THINLINE allows the thinline states, index 11
     * included, at both ends.
     */
    public static final double[][] m_headend_interior_energy_matrix = {
	{0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0,
	 0.0, 20.0, 20.0},
	{20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0,
	 20.0, 0.0, 20.0},
	{20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0,
	 20.0, 20.0, 0.0}
    };

    /**
     * Static fields initialize in textual order, so these conversions must stay below the energy
     * matrices they read.
     */
    public static final double[][] m_tailend_interior_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_tailend_interior_energy_matrix);
    public static final double[][] m_headend_interior_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_headend_interior_energy_matrix);

    public static final double ZERO_ENERGY = 0.0;
    /**
     * Energy given to every allowed combination in the corner-tie selector matrices.
     */
    public static final double ZERO_ENERGY_IRR = 0.0;

    /**
     * Each link receives the results of copy2dArray rather than the static template arrays
     * themselves; the end node is passed first and the interior node second.
     */
    public static void linkInteriorAndEndContourMRFNodes(InteriorContourMRFNode icmrfn,
						  EndContourMRFNode tail_ecmrfn,
						  EndContourMRFNode head_ecmrfn) {

	// create link to tail end
	double[][] tailend_interior_energy_matrix = ArrayUtils.copy2dArray(m_tailend_interior_energy_matrix);
	double[][] tailend_interior_potential_matrix = ArrayUtils.copy2dArray(m_tailend_interior_potential_matrix);
	createLinkBetweenNodes(tail_ecmrfn, icmrfn, tailend_interior_energy_matrix, tailend_interior_potential_matrix);

	// create link to head end
	double[][] headend_interior_energy_matrix = ArrayUtils.copy2dArray(m_headend_interior_energy_matrix);
	double[][] headend_interior_potential_matrix = ArrayUtils.copy2dArray(m_headend_interior_potential_matrix);
	createLinkBetweenNodes(head_ecmrfn, icmrfn, headend_interior_energy_matrix, headend_interior_potential_matrix);
    }

    /**
     * Builds the 12x12 energy matrix for an alignment between two ends and links their nodes. Left
     * and right come from geometry, Eaa is doubled from the scorer's result, and the bias toward
     * convex or concave joins is scaled by the angle between the ends.
     */
    public static void linkAligningEnds(SimpleEndToken end1, SimpleEndToken end2) {

	// try to figure out the left and the right dynamically
	// in order to catch initial conditions that do not follow from the original
	// AlignmentAssertionLink

	boolean ends_nearly_touching = false;

	// The ends count as nearly touching if any SimpleEndLink from end1 to end2 has a far-alignment
	// cost below 0.4 and a distance below 20. This decides whether the corner-thinline pair below
	// uses Emc or Eaa.
	OrderedSet sel_relations = end1.getRelationsOfType("SimpleEndLink");

	if (sel_relations != null) {
	    Enumeration iterator = sel_relations.elements();
	    while (iterator.hasMoreElements()) {
		SimpleEndLink sel = (SimpleEndLink) iterator.nextElement();

		if ((sel.getLinkToToken() == end2) &&
		    (sel.getFarAlignmentCost() < 0.4f) &&
		    (sel.getDistance() < 20.0)) {

		    ends_nearly_touching = true;
		}
	    }
	}

	Arc arc1 = end1.getArc();
	Arc arc2 = end2.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	op1.setX(arc1.getArcXLoc());
	op1.setY(arc1.getArcYLoc());
	op1.setOr((float) arc1.getOr());

	op2.setX(arc2.getArcXLoc());
	op2.setY(arc2.getArcYLoc());
	op2.setOr((float) arc2.getOr());

	SpatialRelationship sr = new SpatialRelationship();
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	// A positive dalpha makes end1 the left end; zero or negative makes end2 the left end. dtheta
	// is always the magnitude, which is what the bias functions take.
	float dalpha = sr.alpha2 - sr.alpha1;

	SimpleEndToken l_end;
	SimpleEndToken r_end;
	float dtheta;

	if (dalpha > 0.0f) {
	    l_end = end1;
	    r_end = end2;
	    dtheta = dalpha;
	}
	else {
	    l_end = end2;
	    r_end = end1;
	    dtheta = -dalpha;
	}
	// The two bias potentials always sum to 2.0, and both energy terms are derived from them.
	double convexity_bias_potential = ContourMRF2.angleConvexityBiasPotential(dtheta);
	double concavity_bias_potential = ContourMRF2.angleConcavityBiasPotential(dtheta);

	// bias energies for convex and concave interpolation
	double convex_interp_energy_term = compatibilityPotentialToEnergy(convexity_bias_potential);
	double concave_interp_energy_term = compatibilityPotentialToEnergy(concavity_bias_potential);

	EndContourMRFNode l_ecmrfn = (EndContourMRFNode) l_end.getContourMRFNode();
	EndContourMRFNode r_ecmrfn = (EndContourMRFNode) r_end.getContourMRFNode();

	DebugOutput.println(" l_end: "+l_end+" r_end: "+r_end+" l_ecmrfn: "+l_ecmrfn+" r_ecmrfn: "+r_ecmrfn);

	double[] energy_terms = figureEndsAlignmentInterpretationCompatibilityScores(end1, end2);
	// The scorer's Eaa is doubled here only; Ecs, Emc, Edc and Eact are used as returned.
	double Eaa = energy_terms[0] * 2.0;
	double Ecs = energy_terms[1];
	double Emc = energy_terms[2];
	double Edc = energy_terms[3];
	double Eact = energy_terms[4];

	// Every pair starts at 20.0, and only the combinations set below are lowered.
	double[][] energy_matrix = new double[12][12];
	ArrayUtils.setArrayValues(energy_matrix, 20.0);

	// mixed corner/modal/amodal/wrinkle combinations
	for (int i=0; i<=2; i++) {
	    for (int j=0; j<=2; j++) {
		energy_matrix[i+END_MODAL_R][j] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		energy_matrix[i+END_AMODAL_R][j] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

		energy_matrix[i][j+END_MODAL_R] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		energy_matrix[i][j+END_AMODAL_R] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

		energy_matrix[i][j+END_WRINKLE_R] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		energy_matrix[i+END_WRINKLE_R][j] = (Eaa+Eact)*2.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    }
	}

	OrderedSet sel1_relations = end1.getRelationsOfType("CornerAssertionLink");
	OrderedSet sel2_relations = end2.getRelationsOfType("CornerAssertionLink");
	// The test is only for a non-null relation set from either end, not for its size; when it
	// holds, stopped thinline paired with corner R or L costs a tenth of Eaa+Eact plus the join
	// energy.
	if (sel1_relations!=null || sel2_relations!=null) {
	    // can be stopped against
	    energy_matrix[END_STOPPED_THINLINE][0] = (Eaa+Eact)/10.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    energy_matrix[END_STOPPED_THINLINE][1] = (Eaa+Eact)/10.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    energy_matrix[0][END_STOPPED_THINLINE] = (Eaa+Eact)/10.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    energy_matrix[1][END_STOPPED_THINLINE] = (Eaa+Eact)/10.0+BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	}

	if ((((dalpha < 0.0f) && (l_end == end1))) ||
	    (((dalpha > 0.0f) && (l_end == end2)))) {
	    energy_matrix[END_CORNER_R][END_CORNER_L] = Eaa + concave_interp_energy_term;
	    energy_matrix[END_CORNER_L][END_CORNER_R] = Eaa + convex_interp_energy_term;

	    energy_matrix[END_MODAL_R][END_MODAL_L] = Emc + concave_interp_energy_term;
	    energy_matrix[END_MODAL_L][END_MODAL_R] = Emc + convex_interp_energy_term;
	    energy_matrix[END_MODAL_THINLINE][END_MODAL_THINLINE] = Emc + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	    energy_matrix[END_AMODAL_R][END_AMODAL_L] = Ecs + concave_interp_energy_term;
	    energy_matrix[END_AMODAL_L][END_AMODAL_R] = Ecs + convex_interp_energy_term;
	    energy_matrix[END_AMODAL_THINLINE][END_AMODAL_THINLINE] = Ecs + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	}
	else {
	    // R paired with L gets the convex term and L paired with R gets the concave term, for the
	    // corner, modal and amodal families alike; the matching thinline pairs get the plain join
	    // energy.
	    energy_matrix[END_CORNER_R][END_CORNER_L] = Eaa + convex_interp_energy_term;
	    energy_matrix[END_CORNER_L][END_CORNER_R] = Eaa + concave_interp_energy_term;

	    energy_matrix[END_MODAL_R][END_MODAL_L] = Emc + convex_interp_energy_term;
	    energy_matrix[END_MODAL_L][END_MODAL_R] = Emc + concave_interp_energy_term;
	    energy_matrix[END_MODAL_THINLINE][END_MODAL_THINLINE] = Emc + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	    energy_matrix[END_AMODAL_R][END_AMODAL_L] = Ecs + convex_interp_energy_term;
	    energy_matrix[END_AMODAL_L][END_AMODAL_R] = Ecs + concave_interp_energy_term;
	    energy_matrix[END_AMODAL_THINLINE][END_AMODAL_THINLINE] = Ecs + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	}

	// Nearly touching ends use the modal cost for the corner-thinline pair, and other ends use the
	// doubled alignment cost.
	if (ends_nearly_touching) {
	    energy_matrix[END_CORNER_THINLINE][END_CORNER_THINLINE] = Emc + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	}
	else {
	    energy_matrix[END_CORNER_THINLINE][END_CORNER_THINLINE] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	}

	// remaining corner-corner combinations
	energy_matrix[END_CORNER_R][END_CORNER_R] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	energy_matrix[END_CORNER_R][END_CORNER_THINLINE] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	energy_matrix[END_CORNER_L][END_CORNER_L] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	energy_matrix[END_CORNER_L][END_CORNER_THINLINE] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	energy_matrix[END_CORNER_THINLINE][END_CORNER_R] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	energy_matrix[END_CORNER_THINLINE][END_CORNER_L] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	// The potentials must be converted after every energy edit above, since later edits would not
	// reach them.
	double[][] potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

	// links always go from right to left, so that the mailboxes line up correctly

	createLinkBetweenNodes(r_ecmrfn, l_ecmrfn, energy_matrix, potential_matrix);
    }

    /**
     * Creates a corner-tie node between two ends and links it to both end nodes with separate 6x12
     * matrices; each matrix row is a tie state and each column an end state. The tie is returned
     * so the caller can record it and build selectors.
     */
    public static CornerTieMRFNode linkCorneringEndsWithACornerTieMRFNode(SimpleEndToken end1, SimpleEndToken end2) {

	// try to figure out the left and the right dynamically
	// in order to catch initial conditions that do not follow from the original
	// AlignmentAssertionLink

	Arc arc1 = end1.getArc();
	Arc arc2 = end2.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	op1.setX(arc1.getArcXLoc());
	op1.setY(arc1.getArcYLoc());
	op1.setOr((float) arc1.getOr());

	op2.setX(arc2.getArcXLoc());
	op2.setY(arc2.getArcYLoc());
	op2.setOr((float) arc2.getOr());

	SpatialRelationship sr = new SpatialRelationship();
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	float dalpha = sr.alpha2 - sr.alpha1;

	SimpleEndToken l_end;
	SimpleEndToken r_end;
	float dtheta;

	if (dalpha > 0.0f) {
	    l_end = end1;
	    r_end = end2;
	    dtheta = dalpha;
	}
	else {
	    l_end = end2;
	    r_end = end1;
	    dtheta = -dalpha;
	}

	EndContourMRFNode l_ecmrfn = (EndContourMRFNode) l_end.getContourMRFNode();
	EndContourMRFNode r_ecmrfn = (EndContourMRFNode) r_end.getContourMRFNode();

	CornerTieMRFNode ctmrfn = new CornerTieBPMRFNode(l_end,r_end);

	// Eaa comes from the tie node and is lowered by 0.2 with a floor of zero: 0.5 becomes 0.3, and
	// 0.1 becomes 0.0.
	double Eaa = ctmrfn.getEaa();

	// factor down Eaa
	Eaa = Fmath.max(0.0, Eaa - 0.2f);

	double Emc = ctmrfn.getEmc();
	double Ecs = ctmrfn.getEcs();
	double Edc = ctmrfn.getEdc();
	double Eact = ctmrfn.getEact();

	// first take care of the l_end setting up with the corner tie
	double[][] energy_matrix = new double[6][12];
	ArrayUtils.setArrayValues(energy_matrix, 20.0);

	energy_matrix[0][0] = 0.0 + (Eaa + Eact)/2.0;
	energy_matrix[0][1] = 0.0 + (Eaa + Eact)/2.0;
	energy_matrix[0][2] = 0.0 + (Eaa + Eact)/2.0;
	for (int i=3; i<=8; i++) {
	    energy_matrix[0][i] = 0.0 + (Eaa + Eact)/4.0;
	}
	energy_matrix[0][END_AMODAL_R] = 0.0 + (Eaa + Eact);
	energy_matrix[0][END_AMODAL_L] = 0.0 + (Eaa + Eact);
	energy_matrix[0][END_STOPPED_THINLINE] = 0.0 + (Eaa + Eact)/6.0;

	double convexity_bias_potential = ContourMRF2.angleConvexityBiasPotential(dtheta);
	double concavity_bias_potential = ContourMRF2.angleConcavityBiasPotential(dtheta);

	// bias energies for convex and concave interpolation
	double convex_interp_energy_term = compatibilityPotentialToEnergy(convexity_bias_potential);
	double concave_interp_energy_term = compatibilityPotentialToEnergy(concavity_bias_potential);

	if ((((dalpha < 0.0f) && (l_end == end1))) ||
	    (((dalpha > 0.0f) && (l_end == end2)))) {
	    // Tie states 1 and 2 pair with the end's corner R and corner L, each with Edc plus an
	    // angle bias term; tie state 3 pairs with corner thinline.
	    energy_matrix[1][END_CORNER_R] = Edc + concave_interp_energy_term;
	    energy_matrix[2][END_CORNER_L] = Edc + convex_interp_energy_term;
	}
	else {
	    energy_matrix[1][END_CORNER_R] = Edc + convex_interp_energy_term;
	    energy_matrix[2][END_CORNER_L] = Edc + concave_interp_energy_term;
	}

	energy_matrix[3][END_CORNER_THINLINE] = Edc + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	// For the left end, tie state 5 allows amodal R and L; the right-end matrix below gives this
	// role to state 4.
	energy_matrix[5][END_AMODAL_R] = 0.0 + Edc;
	energy_matrix[5][END_AMODAL_L] = 0.0 + Edc;

	OrderedSet osl = l_end.getRelationsOfType("AlignmentAssertionLink");
	OrderedSet osr = r_end.getRelationsOfType("AlignmentAssertionLink");

	// Modal thinline is allowed only when both ends have alignment links. Amodal thinline depends
	// on the right end having one; if it has none, state 4 allows modal L instead.
	if ((osl != null) && (osl.size() > 0) && (osr != null) && (osr.size() > 0)) {
	    energy_matrix[4][END_MODAL_THINLINE] = 0.0 + Edc;
	}
	if ((osr != null) && (osr.size() > 0)) {
	    energy_matrix[5][END_AMODAL_THINLINE] = 0.0 + Edc;
	}
	else if ((osr == null) || (osr.size() == 0)) {
	    energy_matrix[4][END_MODAL_L] = 0.0 + Edc;
	}

	double[][] potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

	// The left end's link is created before the right end's, each with its own matrix.
	createLinkBetweenNodes(l_ecmrfn, ctmrfn, energy_matrix, potential_matrix);

	// now the r_end setting up with the corner tie
	energy_matrix = new double[6][12];
	ArrayUtils.setArrayValues(energy_matrix, 20.0);

	energy_matrix[0][0] = 0.0 + (Eaa + Eact)/2.0;
	energy_matrix[0][1] = 0.0 + (Eaa + Eact)/2.0;
	energy_matrix[0][2] = 0.0 + (Eaa + Eact)/2.0;
	for (int i=3; i<=8; i++) {
	    energy_matrix[0][i] = 0.0 + (Eaa + Eact)/4.0;
	}
	energy_matrix[0][END_AMODAL_R] = 0.0 + (Eaa + Eact);
	energy_matrix[0][END_AMODAL_L] = 0.0 + (Eaa + Eact);
	energy_matrix[0][END_STOPPED_THINLINE] = 0.0 + (Eaa + Eact)/6.0;

	// For the right end, tie states 1 and 2 swap the columns they pair with compared with the left
	// end: state 2 takes corner R and state 1 takes corner L.
	if ((((dalpha > 0.0f) && (l_end == end1))) ||
	    (((dalpha < 0.0f) && (l_end == end2)))) {
	    energy_matrix[2][END_CORNER_R] = Edc + concave_interp_energy_term;
	    energy_matrix[1][END_CORNER_L] = Edc + convex_interp_energy_term;
	}
	else {
	    energy_matrix[2][END_CORNER_R] = Edc + convex_interp_energy_term;
	    energy_matrix[1][END_CORNER_L] = Edc + concave_interp_energy_term;
	}

	energy_matrix[3][END_CORNER_THINLINE] = Edc + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;

	energy_matrix[4][END_AMODAL_R] = 0.0 + Edc;
	energy_matrix[4][END_AMODAL_L] = 0.0 + Edc;

	// The mirror of the left-end rules: state 5 allows modal thinline when both ends have
	// alignment links, and state 4 allows amodal thinline when the left end has any, otherwise
	// state 5 allows modal R.
	if ((osr != null) && (osr.size() > 0) && (osl != null) && (osl.size() > 0)) {
	    energy_matrix[5][END_MODAL_THINLINE] = 0.0 + Edc;
	}
	if ((osl != null) && (osl.size() > 0)) {
	    energy_matrix[4][END_AMODAL_THINLINE] = 0.0 + Edc;
	}
	else if ((osl == null) || (osl.size() == 0)) {
	    energy_matrix[5][END_MODAL_R] = 0.0 + Edc;
	}

	potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

	createLinkBetweenNodes(r_ecmrfn, ctmrfn, energy_matrix, potential_matrix);

	// enable the caller to operate on the corner tie
	return(ctmrfn);
    }

    /**
     * Builds one 6x4 matrix for each of two corner ties, pairing each tie's six states with the
     * selector's four. Selector state 0 needs both ties in state 0. State 1 needs the first tie in
     * states 1 to 5 and the second in 0, and state 2 the reverse. State 3 needs both ties in
     * states 3 to 5. Only entries 0 and 1 of the list are read, so callers pass at least two ties.
     */
    public static TwoWaySelectorBPMRFNode setupCornerTieSelector(DList corner_tie_nodes) {
	// first fill in an effectively impossible energy matrix
	// then substitute in the legal combinations, setting
	// them to ZERO_ENERGY_IRR

	// energies between the first corner tie and the selector
	double[][] sn_energy_1 = new double[6][4];
	ArrayUtils.setArrayValues(sn_energy_1, 20.0);

	sn_energy_1[0][0] = ZERO_ENERGY_IRR;

	sn_energy_1[1][1] = ZERO_ENERGY_IRR;
	sn_energy_1[2][1] = ZERO_ENERGY_IRR;
	sn_energy_1[3][1] = ZERO_ENERGY_IRR;
	sn_energy_1[4][1] = ZERO_ENERGY_IRR;
	sn_energy_1[5][1] = ZERO_ENERGY_IRR;

	sn_energy_1[0][2] = ZERO_ENERGY_IRR;

	sn_energy_1[3][3] = ZERO_ENERGY_IRR;
	sn_energy_1[4][3] = ZERO_ENERGY_IRR;
	sn_energy_1[5][3] = ZERO_ENERGY_IRR;

	// energies between the second corner tie and the selector
	double[][] sn_energy_2 = new double[6][4];
	ArrayUtils.setArrayValues(sn_energy_2, 20.0);

	sn_energy_2[0][0] = ZERO_ENERGY_IRR;

	sn_energy_2[0][1] = ZERO_ENERGY_IRR;

	sn_energy_2[1][2] = ZERO_ENERGY_IRR;
	sn_energy_2[2][2] = ZERO_ENERGY_IRR;
	sn_energy_2[3][2] = ZERO_ENERGY_IRR;
	sn_energy_2[4][2] = ZERO_ENERGY_IRR;
	sn_energy_2[5][2] = ZERO_ENERGY_IRR;

	sn_energy_2[3][3] = ZERO_ENERGY_IRR;
	sn_energy_2[4][3] = ZERO_ENERGY_IRR;
	sn_energy_2[5][3] = ZERO_ENERGY_IRR;

	// The first tie goes with sn_energy_1 and the second with sn_energy_2; swapping them would
	// swap the meanings of selector states 1 and 2.
	TwoWaySelectorBPMRFNode twsbpmrfn = new TwoWaySelectorBPMRFNode((CornerTieMRFNode) corner_tie_nodes.at(0), sn_energy_1,
									(CornerTieMRFNode) corner_tie_nodes.at(1), sn_energy_2);
        return(twsbpmrfn);
    }

    public static void linkColorEdgeAligningWithIsolatedRidgeEnd(SimpleEndToken color_edge_end,
							  SimpleEndToken ridge_end) {

	// Same link with debug output turned off.
	linkColorEdgeAligningWithIsolatedRidgeEnd(color_edge_end, ridge_end, false);
    }

    /**
     * Links a color-edge end to a ridge end so that the color edge's amodal states can meet the
     * ridge's modal R or L state. Which modal state is used depends on the side from which the
     * ridge approaches, and the amodal-modal pairs get Emc plus an angle bias term.
     */
    public static void linkColorEdgeAligningWithIsolatedRidgeEnd(SimpleEndToken color_edge_end,
							  SimpleEndToken ridge_end,
							  boolean tell) {

	boolean ends_nearly_touching = false;

	// The side flag written by the scorer here is not read again; only the energy terms are used.
	boolean[] color_end_left_of_ridge_end_passer = new boolean[1];

	Arc arc1 = color_edge_end.getArc();
	Arc arc2 = ridge_end.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	op1.setX(arc1.getArcXLoc());
	op1.setY(arc1.getArcYLoc());
	op1.setOr((float) arc1.getOr());

	op2.setX(arc2.getArcXLoc());
	op2.setY(arc2.getArcYLoc());
	op2.setOr((float) arc2.getOr());

	SpatialRelationship sr = new SpatialRelationship();
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	SimpleEndToken l_end;
	SimpleEndToken r_end;

	// op2 is always the ridge end, so alpha_ridge is sr.alpha2 in both branches; only l_end, r_end
	// and the sign of dtheta change.
	float dalpha = sr.alpha2 - sr.alpha1;
	float dtheta;
	float alpha_ridge;

	if (dalpha > 0.0f) {
	    l_end = color_edge_end;
	    r_end = ridge_end;
	    dtheta = dalpha;
	    alpha_ridge = sr.alpha2;
	}
	else {
	    l_end = ridge_end;
	    r_end = color_edge_end;
	    dtheta = -dalpha;
	    alpha_ridge = sr.alpha2;
	}

	boolean b_ridge_coming_from_left;
	// A negative ridge alpha means the ridge comes from the left and selects modal R below; zero
	// or positive selects modal L.
	if (alpha_ridge<0.0f) {
	    b_ridge_coming_from_left = true;
	}
	else {
	    b_ridge_coming_from_left = false;
	}

	if (tell) {
	    DebugOutput.println("linkColorEdgeAligningWithIsolatedRidgeEnd color_edge_end: "+color_edge_end.toString()+" ridge_end: "+ridge_end.toString());
	    DebugOutput.println(" l_end: "+l_end.toString()+"  r_end: "+r_end.toString());
	    DebugOutput.println(" alpha_ridge: "+alpha_ridge+" b_ridge_coming_from_left: "+b_ridge_coming_from_left);
	}
	double convexity_bias_potential = ContourMRF2.angleConvexityBiasPotential(dtheta);
	double concavity_bias_potential = ContourMRF2.angleConcavityBiasPotential(dtheta);

	// bias energies for convex and concave interpolation
	double convex_interp_energy_term = compatibilityPotentialToEnergy(convexity_bias_potential);
	double concave_interp_energy_term = compatibilityPotentialToEnergy(concavity_bias_potential);

	EndContourMRFNode ce_ecmrfn = (EndContourMRFNode) color_edge_end.getContourMRFNode();
	EndContourMRFNode r_ecmrfn = (EndContourMRFNode) ridge_end.getContourMRFNode();

	double[] energy_terms = figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(color_edge_end, ridge_end, color_end_left_of_ridge_end_passer, false);
	// Eaa is doubled here, as in linkAligningEnds.
	double Eaa = energy_terms[0] * 2.0;
	double Ecs = energy_terms[1];
	double Emc = energy_terms[2];
	double Edc = energy_terms[3];
	double Eact = energy_terms[4];

	double[][] energy_matrix = new double[12][12];
	ArrayUtils.setArrayValues(energy_matrix, 20.0);

	if (b_ridge_coming_from_left) {
	    // color edge is on the left

	    if ((((dalpha < 0.0f) && (l_end == color_edge_end))) ||
		(((dalpha > 0.0f) && (l_end == ridge_end)))) {

		if (tell) {
		    DebugOutput.println(" dalpha: "+dalpha+" convex "+convex_interp_energy_term);
		}

		// convex interpolation
		energy_matrix[END_AMODAL_R][END_MODAL_R] = Emc + convex_interp_energy_term;
		energy_matrix[END_AMODAL_L][END_MODAL_R] = Emc + convex_interp_energy_term;
		energy_matrix[END_AMODAL_THINLINE][END_MODAL_R] = Emc + convex_interp_energy_term;
	    }
	    else {
		// concave interpolation
		if (tell) {
		    DebugOutput.println(" dalpha: "+dalpha+" concave "+concave_interp_energy_term);
		}

		energy_matrix[END_AMODAL_R][END_MODAL_R] = Emc + concave_interp_energy_term;
		energy_matrix[END_AMODAL_L][END_MODAL_R] = Emc + concave_interp_energy_term;
		energy_matrix[END_AMODAL_THINLINE][END_MODAL_R] = Emc + concave_interp_energy_term;

	    }
	}
	else {
	    // color edge is on the right

	    if ((((dalpha < 0.0f) && (l_end == color_edge_end))) ||
		(((dalpha > 0.0f) && (l_end == ridge_end)))) {

		if (tell) {
		    DebugOutput.println(" dalpha: "+dalpha+" convex "+convex_interp_energy_term);
		}

		// convex interpolation
		energy_matrix[END_AMODAL_R][END_MODAL_L] = Emc + convex_interp_energy_term;
		energy_matrix[END_AMODAL_L][END_MODAL_L] = Emc + convex_interp_energy_term;
		energy_matrix[END_AMODAL_THINLINE][END_MODAL_L] = Emc + convex_interp_energy_term;
	    }
	    else {
		// concave interpolation

		if (tell) {
		    DebugOutput.println(" dalpha: "+dalpha+" concave "+concave_interp_energy_term);
		}

		energy_matrix[END_AMODAL_R][END_MODAL_L] = Emc + concave_interp_energy_term;
		energy_matrix[END_AMODAL_L][END_MODAL_L] = Emc + concave_interp_energy_term;
		energy_matrix[END_AMODAL_THINLINE][END_MODAL_L] = Emc + concave_interp_energy_term;

	    }
	}

	// Amodal and wrinkle rows against corner columns, and wrinkle rows against modal columns, cost
	// Eaa plus the join energy. i+END_WRINKLE_R with i=2 reaches index 11, the stopped thinline
	// state.
	for (int i=0; i<=2; i++) {
	    for (int j=0; j<=2; j++) {
		energy_matrix[i+END_AMODAL_R][j] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		energy_matrix[i+END_WRINKLE_R][j] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
		energy_matrix[i+END_WRINKLE_R][j+END_MODAL_R] = Eaa + BASE_THINLINE_CONTOUR_JOIN_INTERP_ENERGY;
	    }
	}

	double[][] potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

	// The color-edge node is passed first and the ridge node second, whatever l_end and r_end
	// turned out to be.
	createLinkBetweenNodes(ce_ecmrfn, r_ecmrfn, energy_matrix, potential_matrix);
    }

    public static void linkRidgeEndTerminationsForModalOverlap(SimpleEndToken ridge_end1,
							       SimpleEndToken ridge_end2) {

	// Same link with debug output turned off.
	linkRidgeEndTerminationsForModalOverlap(ridge_end1, ridge_end2, false);
    }

    /**
     * Links two ridge ends for a modal-overlap reading. The amodal blocks of the two ends are
     * opened at Emc, or at 2*Emc when both ridge alphas have the same sign. Amodal-wrinkle,
     * wrinkle-amodal and wrinkle-wrinkle blocks cost Eaa, and every other pair stays at 20.
     */
    public static void linkRidgeEndTerminationsForModalOverlap(SimpleEndToken ridge_end1,
							       SimpleEndToken ridge_end2,
							       boolean tell) {

	boolean[] left_side_relation_passer = new boolean[2];

	EndContourMRFNode ecmrfn1 = (EndContourMRFNode) ridge_end1.getContourMRFNode();
	EndContourMRFNode ecmrfn2 = (EndContourMRFNode) ridge_end2.getContourMRFNode();

	DebugOutput.println("linkRidgeEnds "+ecmrfn1.toString()+" "+ecmrfn2.toString());

	double[] energy_terms = figureRidgeEndsModalInterpretationCompatibilityScores(ridge_end1, ridge_end2, left_side_relation_passer, false);
	double Eaa = energy_terms[0] * 2.0;
	double Ecs = energy_terms[1];
	double Emc = energy_terms[2];
	double Edc = energy_terms[3];
	double Eact = energy_terms[4];

	DebugOutput.println("end1: "+ridge_end1.toString()+" end2: "+ridge_end2.toString()+" Eaa: "+Util.truncateDoubleString(Eaa,5)+" Ecs: "+Util.truncateDoubleString(Ecs,5)+" Emc: "+Util.truncateDoubleString(Emc,5)+" Edc: "+Util.truncateDoubleString(Edc,5)+" Eact: "+Util.truncateDoubleString(Eact,5));

	double[][] energy_matrix = new double[12][12];
	ArrayUtils.setArrayValues(energy_matrix, 20.0);

	// The flags hold the signs of the two ridge alphas; differing signs give the plain cost, and
	// matching signs double it, so Emc 0.6 becomes 1.2.
	if (left_side_relation_passer[0] != left_side_relation_passer[1]) {
	    // normal reciprocation
	    energy_matrix[END_AMODAL_R][END_AMODAL_R] = Emc;
	    energy_matrix[END_AMODAL_R][END_AMODAL_R+1] = Emc;
	    energy_matrix[END_AMODAL_R][END_AMODAL_R+2] = Emc;

	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R] = Emc;
	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R+1] = Emc;
	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R+2] = Emc;

	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R] = Emc;
	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R+1] = Emc;
	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R+2] = Emc;
	}
	else {
	    double opp_dir_factor = 2.0;

	    // same-side relation is penalized
	    energy_matrix[END_AMODAL_R][END_AMODAL_R] = Emc * opp_dir_factor;
	    energy_matrix[END_AMODAL_R][END_AMODAL_R+1] = Emc * opp_dir_factor;
	    energy_matrix[END_AMODAL_R][END_AMODAL_R+2] = Emc  * opp_dir_factor;

	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R] = Emc  * opp_dir_factor;
	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R+1] = Emc  * opp_dir_factor;
	    energy_matrix[END_AMODAL_R+1][END_AMODAL_R+2] = Emc  * opp_dir_factor;

	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R] = Emc  * opp_dir_factor;
	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R+1] = Emc  * opp_dir_factor;
	    energy_matrix[END_AMODAL_R+2][END_AMODAL_R+2] = Emc * opp_dir_factor;
	}

	for (int i=0; i<=2; i++) {
	    for (int j=0; j<=2; j++) {

		// j+END_WRINKLE_R with j=2 reaches index 11, so stopped thinline is included in the Eaa
		// blocks.
		energy_matrix[i+END_AMODAL_R][j+END_WRINKLE_R] = Eaa;
		energy_matrix[i+END_WRINKLE_R][j+END_AMODAL_R] = Eaa;
		energy_matrix[i+END_WRINKLE_R][j+END_WRINKLE_R] = Eaa;
	    }
	}

	double[][] potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

	// The first ridge's node is passed first, with no left/right reordering.
	createLinkBetweenNodes(ecmrfn1, ecmrfn2, energy_matrix, potential_matrix);
    }

    /**
     * Static and mutable; both bias functions read it on every call, so changing it changes every
     * matrix built afterwards.
     */
    public static float m_closed_path_prob = 0.7f;

    /**
     * prob_convex rises linearly with dtheta from 0.5 at zero to m_closed_path_prob at 2*pi. With
     * 0.7 and dtheta = pi, prob_convex is 0.6, so this returns 1.2 and the concave version returns
     * 0.8; the two always sum to 2.0.
     */
    public static double angleConvexityBiasPotential(float dtheta) {
	double prob_convex = 0.5 + (m_closed_path_prob - 0.5) * dtheta / 6.2831855f;

	return(2.0 * prob_convex);
    }

    /**
     * Mirror of the convexity bias: it falls from 0.5 toward 1 - m_closed_path_prob as dtheta
     * grows.
     */
    public static double angleConcavityBiasPotential(float dtheta) {
	double prob_concave = 0.5 - (m_closed_path_prob - 0.5) * dtheta / 6.2831855f;

	return(2.0 * prob_concave);
    }

    // returns Eaa, Ecs, Emc, Edc and Eact
    public static double[] figureEndsAlignmentInterpretationCompatibilityScores(SimpleEndToken l_end, SimpleEndToken r_end) {
	// Argument order does not fix left and right; the scorer decides them from the alphas.
	return figureEndsAlignmentInterpretationCompatibilityScores(l_end, r_end, false);
    }

    /**
     * Returns {Eaa, Ecs, Emc, Edc, Eact} for an alignment between two ends. Pairs rejected on
     * angle get {0, 20, 20, 20, 0}, so Ecs 20 is always above the greedy threshold.
     */
    public static double[] figureEndsAlignmentInterpretationCompatibilityScores(SimpleEndToken end1, SimpleEndToken end2, boolean tell) {

	Arc arc1 = end1.getArc();
	Arc arc2 = end2.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	// Token locations are used when the token-to-token distance exceeds the distance between arc
	// locations; otherwise arc locations are used. The orientation always comes from
	// getEndpointOrientation.
	if (TokenGeometry.tokenDistanceToToken(end1, end2) >
	    Geometry.twoPointDistance(arc1.getArcXLoc(),arc1.getArcYLoc(),arc2.getArcXLoc(),arc2.getArcYLoc())) {
	    op1.setX(end1.getXLoc());
	    op1.setY(end1.getYLoc());

	    op2.setX(end2.getXLoc());
	    op2.setY(end2.getYLoc());
	}
	else {
	    op1.setX(arc1.getArcXLoc());
	    op1.setY(arc1.getArcYLoc());

	    op2.setX(arc2.getArcXLoc());
	    op2.setY(arc2.getArcYLoc());
	}

	op1.setOr(end1.getEndpointOrientation());
	op2.setOr(end2.getEndpointOrientation());

	SpatialRelationship sr = new SpatialRelationship();
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	SimpleEndToken l_end;
	SimpleEndToken r_end;

	if ((sr.alpha2 - sr.alpha1) > 0.0f) {
	    l_end = end1;
	    r_end = end2;
	}
	else {
	    l_end = end2;
	    r_end = end1;
	}

	CurvilinearObject co1 = (CurvilinearObject) l_end.getPrimaryParent();
	CurvilinearObject co2 = (CurvilinearObject) r_end.getPrimaryParent();

	// Each length is the smaller of the curve length and 0.52359/|curvature|, with curvature
	// floored at 0.001, so the second term is at most about 523.6. Curvature 0.05 gives 10.47,
	// which wins over a curve length of 30.
	double l1 = Fmath.min(co1.getCurveArrayLength(),
			     0.52359f / Fmath.max(0.001f, Fmath.abs(arc1.getCurvature())));
	double l2 = Fmath.min(co2.getCurveArrayLength(),
			     0.52359f / Fmath.max(0.001f, Fmath.abs(arc2.getCurvature())));

	double d = TokenGeometry.tokenDistanceToToken(l_end, r_end);

	// G is the gap relative to the shorter supporting length: d 10 with min length 10.47 gives
	// 10/30.94, about 0.323. G is 0 for touching ends and approaches 1 as the gap grows.
	double G = d / (d + 2.0 * Fmath.min(l1, l2));

	if (tell) {
	    DebugOutput.println(" end1: "+end1.toString()+"  end2: "+end2.toString()+" alpha1: "+sr.alpha1+" alpha2: "+sr.alpha2+" sr.dtheta: "+sr.dtheta);
	}

	// Pairs whose orientations differ by more than 2.61799 rad, or whose alphas add up in
	// magnitude to more than pi, are rejected.
	if ((Fmath.abs(sr.dtheta) > 2.61799f) || (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2) > 3.1415927f)) {
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	double C = Fmath.max(0.0f, 3.0f*Fmath.max(0.0f, 1.0f - Fmath.abs(sr.alpha1 + sr.alpha2)/3.1415927f) - 2.0f)  *
             Fmath.max(0.0f, 1.0f - (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2))/4.0f);

	double Csat = TokenGeometry.twoEndsAlignmentQualitySatyagraha(l_end, r_end, false);

	// Either alpha beyond pi/2 in magnitude also rejects the pair, after Csat has already been
	// computed.
	if ((Fmath.abs(sr.alpha1) > 1.5707964f) || (Fmath.abs(sr.alpha2) > 1.5707964f)) {
	    if (tell) {
		DebugOutput.println(" abs alpha1 "+Fmath.abs(sr.alpha1)+" or "+" abs alpha2 "+Fmath.abs(sr.alpha2)+" > pi-over-4 so bailing out");
	    }
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	// With Csat 0.8 and G 0.323, the results are Eaa about 0.542, Ecs about 0.362, Emc about
	// 0.723, Edc 0.323 and Eact about 0.135; that Ecs would pass the 0.8 threshold.
	double Eaa = Csat * (1.0 - G);

	double Ecs = 1.0 - Csat + G/2.0;

	double Emc = 2.0*Ecs;

	// grows with G, maximum at G = 1
	double Edc = G;

	double Eact = (1.0 - Csat)*(1.0 - G);

	if (tell) {
	    DebugOutput.println("l_end: "+l_end.toString()+" r_end: "+r_end.toString()+" Csat: "+Util.truncateDoubleString(Csat,5)+" G: "+Util.truncateDoubleString(G,5)+" Eaa: "+Util.truncateDoubleString(Eaa,5)+" Ecs: "+Util.truncateDoubleString(Ecs,5)+" Emc: "+Util.truncateDoubleString(Emc,5)+" Edc: "+Util.truncateDoubleString(Edc,5)+" Eact: "+Util.truncateDoubleString(Eact,5));
	}

	double[] res = new double[5];
	res[0] = Eaa;
	res[1] = Ecs;
	res[2] = Emc;
	res[3] = Edc;
	res[4] = Eact;

	return(res);
    }

    // returns Eaa, Ecs, Emc, Edc and Eact
    public static double[] figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(SimpleEndToken l_end, SimpleEndToken r_end, boolean[] left_side_relation_passer) {
	// Only the side flag in slot 0 is written.
	return figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(l_end, r_end, left_side_relation_passer, false);
    }

    /**
     * Scores a color-edge end against a ridge end by turning the ridge end into a stand-alone
     * terminator aimed at the color end, then scoring the pair as an alignment. Slot 0 of the
     * passer records on which side the ridge lies, taken from the sign of alpha2 before the ridge
     * is reoriented.
     */
    public static double[] figureContrastEndAlignmentWithTerminationInterpretationCompatibilityScores(SimpleEndToken contrast_end, SimpleEndToken ridge_end, boolean[] left_side_relation_passer, boolean tell) {

	SpatialRelationship sr = new SpatialRelationship();

	Arc contrast_end_arc = contrast_end.getArc();
 	Arc ridge_end_arc = ridge_end.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	op1.setX(contrast_end_arc.getArcXLoc());
	op1.setY(contrast_end_arc.getArcYLoc());
	op1.setOr(contrast_end.getEndpointOrientation());

	CurvilinearObject co1 = (CurvilinearObject) contrast_end.getPrimaryParent();

	double l1 = Fmath.min(co1.getCurveArrayLength(),
			     0.52359f / Fmath.max(0.001f, Fmath.abs(contrast_end_arc.getCurvature())));

	// The ridge side uses the token location but the arc orientation, while the contrast side uses
	// the arc location and the endpoint orientation.
	op2.setX(ridge_end.getXLoc());
	op2.setY(ridge_end.getYLoc());
	op2.setOr((float) ridge_end_arc.getOr());

	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	// A ridge alpha below 0.34906 rad in magnitude rejects the pair before any side flag is
	// written.
	if (Fmath.abs(sr.alpha2) < 0.34906f) {
	    if (tell) {
		DebugOutput.println(" ridge too closely pointed toward the color end to induce an illusory modal contour "+sr.alpha2);
	    }
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	if (tell) {
	    DebugOutput.println("left/right determination:   sr.alpha2: "+sr.alpha2);
	}

	if (sr.alpha2 < 0.0f) {
	    left_side_relation_passer[0] = false;
	}
	else {
	    left_side_relation_passer[0] = true;
	}

	// replace the ridge end by a terminator pointing at the contrast end
	op2.setOr(Fmath.atan2(op2.getYf() - op1.getYf(), op1.getXf() - op2.getXf()));
	Arc dummy_arc2 = new Arc(op2.getXf(), op2.getYf(), op2.getOr(), 5.0f, 0.0);
	SimpleEndToken dummy_terminator_end = new SimpleEndToken(dummy_arc2, op2, op2.getOr());

	// Alphas are recomputed with the terminator, and every check below uses these new values.
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	SimpleEndToken l_end;
	SimpleEndToken r_end;

	// Here a negative alpha difference makes the contrast end the left end, the opposite sign rule
	// from the alignment scorer.
	if ((sr.alpha2 - sr.alpha1) < 0.0f) {
	    l_end = contrast_end;
	    r_end = dummy_terminator_end;
	}
	else {
	    l_end = dummy_terminator_end;
	    r_end = contrast_end;
	}

	if (tell) {
	    DebugOutput.println("l_end: "+l_end.toString()+" r_end: "+r_end.toString());
	    DebugOutput.println("dummy_terminator_end: "+dummy_terminator_end.toString()+" x: "+dummy_terminator_end.getXf()+" y: "+dummy_terminator_end.getYf()+" or: "+dummy_terminator_end.getPoseOr()+"  "+dummy_terminator_end.getEndpointOrientation());
	}

	double d = TokenGeometry.tokenDistanceToToken(l_end, r_end);
	// Only the contrast end's length l1 enters G, since the terminator has no curve of its own.
	double G = d / (d + 2.0 * l1);

	if (tell) {
	    DebugOutput.println(" contrast_end: "+contrast_end.toString()+"  ridge_end: "+ridge_end.toString()+" alpha1: "+sr.alpha1+" alpha2: "+sr.alpha2+" sr.dtheta: "+sr.dtheta);
	}

	if ((Fmath.abs(sr.dtheta) > 2.61799f) || (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2) > 3.1415927f)) {
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	double C = Fmath.max(0.0f, 3.0f*Fmath.max(0.0f, 1.0f - Fmath.abs(sr.alpha1 + sr.alpha2)/3.1415927f) - 2.0f)  *
             Fmath.max(0.0f, 1.0f - (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2))/4.0f);

        double Csat = TokenGeometry.twoEndsAlignmentQualitySatyagraha(l_end, r_end, tell);

	// Unlike the alignment scorer, an alpha beyond pi/2 does not reject the pair but sets Csat to
	// 0. That makes Ecs = 1 + G/2, at least 1.0, so such a pair never passes the 0.8 threshold.
	if ((Fmath.abs(sr.alpha1) > 1.5707964f) || (Fmath.abs(sr.alpha2) > 1.5707964f)) {
	    Csat = 0.0;
	}

	double Eaa = Csat * (1.0 - G);

	double Ecs = 1.0 - Csat + G/2.0;

	double Emc = 2.0*Ecs;

	// grows with G, maximum at G = 1
	double Edc = G;

	double Eact = (1.0 - Csat)*(1.0 - G);

	if (tell) {
	    DebugOutput.println("l_end: "+l_end.toString()+" r_end: "+r_end.toString()+" Csat: "+Util.truncateDoubleString(Csat,5)+" G: "+Util.truncateDoubleString(G,5)+" Eaa: "+Util.truncateDoubleString(Eaa,5)+" Ecs: "+Util.truncateDoubleString(Ecs,5)+" Emc: "+Util.truncateDoubleString(Emc,5)+" Edc: "+Util.truncateDoubleString(Edc,5)+" Eact: "+Util.truncateDoubleString(Eact,5));
	}
	double[] res = new double[5];
	res[0] = Eaa;
	res[1] = Ecs;
	res[2] = Emc;
	res[3] = Edc;
	res[4] = Eact;

	return(res);
    }

    public static double[] figureRidgeEndsModalInterpretationCompatibilityScores(SimpleEndToken l_end, SimpleEndToken r_end, boolean[] left_side_relation_passer) {
	// Both slots of the passer are written unless the pair is rejected first.
	return figureRidgeEndsModalInterpretationCompatibilityScores(l_end, r_end, left_side_relation_passer, false);
    }

    /**
     * Scores two ridge ends for a modal overlap. Both must lie nearly side-on to the line joining
     * them; each is then replaced by a terminator aimed at the other, and the terminators are
     * scored as an alignment.
     */
    public static double[] figureRidgeEndsModalInterpretationCompatibilityScores(SimpleEndToken ridge_end1, SimpleEndToken ridge_end2, boolean[] left_side_relation_passer, boolean tell) {

	CurvilinearObject co1 = (CurvilinearObject) ridge_end1.getPrimaryParent();
	CurvilinearObject co2 = (CurvilinearObject) ridge_end2.getPrimaryParent();

	Arc ridge1_arc = ridge_end1.getArc();
	Arc ridge2_arc = ridge_end2.getArc();

	OrientedPoint op1 = new OrientedPoint();
	OrientedPoint op2 = new OrientedPoint();

	op1.setX(ridge1_arc.getArcXLoc());
	op1.setY(ridge1_arc.getArcYLoc());
	op1.setOr((float) ridge1_arc.getOr());

	op2.setX(ridge2_arc.getArcXLoc());
	op2.setY(ridge2_arc.getArcYLoc());
	op2.setOr((float) ridge2_arc.getOr());

	SpatialRelationship sr = new SpatialRelationship();
	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	// both ends have to be roughly perpendicular to the line connecting them
	if ((Fmath.abs(Fmath.abs(sr.alpha1) - 1.5707964f) > 0.69813f) || (Fmath.abs(Fmath.abs(sr.alpha2) - 1.5707964f) > 0.69813f)){
	    DebugOutput.println("bailing wire sr.alpha1: "+sr.alpha1+" "+Fmath.rToD(sr.alpha1)+"   sr.alpha2: "+sr.alpha2+" "+Fmath.rToD(sr.alpha2));
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	// The flags record the sign of each original alpha; linkRidgeEndTerminationsForModalOverlap
	// doubles the cost when the two flags match.
	if (sr.alpha1 < 0.0f) {
	    left_side_relation_passer[0] = false;
	}
	else {
	    left_side_relation_passer[0] = true;
	}

	if (sr.alpha2 < 0.0f) {
	    left_side_relation_passer[1] = false;
	}
	else {
	    left_side_relation_passer[1] = true;
	}

	// replace both ends by terminators pointing at each other

	op1.setX(ridge_end1.getXLoc());
	op1.setY(ridge_end1.getYLoc());
	// op1 is aimed while op2 still holds ridge_end2's arc location, and op2 is then aimed at the
	// moved op1. Reordering these lines would change both orientations.
	op1.setOr(Fmath.atan2(op1.getYf() - op2.getYf(), op2.getXf() - op1.getXf()));
	Arc dummy_arc1 = new Arc(op1.getXf(), op1.getYf(), op1.getOr(), 5.0f, 0.0);
	SimpleEndToken dummy_terminator_end1 = new SimpleEndToken(dummy_arc1, op1, op1.getOr());

	op2.setX(ridge_end2.getXLoc());
	op2.setY(ridge_end2.getYLoc());
	op2.setOr(Fmath.atan2(op2.getYf() - op1.getYf(), op1.getXf() - op2.getXf()));
	Arc dummy_arc2 = new Arc(op2.getXf(), op2.getYf(), op2.getOr(), 5.0f, 0.0);

	SimpleEndToken dummy_terminator_end2 = new SimpleEndToken(dummy_arc2, op2, op2.getOr());

	TokenGeometry.computeTwoOPsAlphas(op1,op2,false,sr);

	SimpleEndToken l_end;
	SimpleEndToken r_end;

	// A negative alpha difference makes the first terminator the left end.
	if ((sr.alpha2 - sr.alpha1) < 0.0f) {
	    l_end = dummy_terminator_end1;
	    r_end = dummy_terminator_end2;
	}
	else {
	    l_end = dummy_terminator_end2;
	    r_end = dummy_terminator_end1;
	}


	l_end.view(0,s.magenta);
	r_end.view(0,s.orange);

	if (tell) {
	    DebugOutput.println("l_end: "+l_end.toString()+" r_end: "+r_end.toString());
	    DebugOutput.println("dummy_terminator_end1: "+dummy_terminator_end1.toString()+" dummy_terminator_end2: "+dummy_terminator_end2.toString()+" x1: "+dummy_terminator_end1.getXf()+" y1: "+dummy_terminator_end1.getYf()+" or1: "+dummy_terminator_end1.getPoseOr()+"  "+dummy_terminator_end1.getEndpointOrientation()+" x2: "+dummy_terminator_end2.getXf()+" y2: "+dummy_terminator_end2.getYf()+" or2: "+dummy_terminator_end2.getPoseOr()+"  "+dummy_terminator_end2.getEndpointOrientation());
	}

	double l1 = Fmath.min(co1.getCurveArrayLength(),
			     0.52359f / Fmath.max(0.001f, Fmath.abs(ridge1_arc.getCurvature())));
	double l2 = Fmath.min(co2.getCurveArrayLength(),
			     0.52359f / Fmath.max(0.001f, Fmath.abs(ridge2_arc.getCurvature())));

	double d = TokenGeometry.tokenDistanceToToken(l_end, r_end);
	// G divides by the sum of both lengths, not twice the smaller one: d 10 with lengths 10 and 20
	// gives 10/40 = 0.25.
	double G = d / (d + l1 + l2);

	if (tell) {
	    DebugOutput.println(" ridge_end1: "+ridge_end1.toString()+"  ridge_end2: "+ridge_end2.toString()+" alpha1: "+sr.alpha1+" alpha2: "+sr.alpha2+" sr.dtheta: "+sr.dtheta);
	}

	if ((Fmath.abs(sr.dtheta) > 2.61799f) || (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2) > 3.1415927f)) {
	    double[] res = new double[5];
	    res[0] = 0.0;
	    res[1] = 20.0;
	    res[2] = 20.0;
	    res[3] = 20.0;
	    res[4] = 0.0;
	    return(res);
	}

	double C = Fmath.max(0.0f, 3.0f*Fmath.max(0.0f, 1.0f - Fmath.abs(sr.alpha1 + sr.alpha2)/3.1415927f) - 2.0f)  *
             Fmath.max(0.0f, 1.0f - (Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2))/4.0f);

        double Csat = TokenGeometry.twoEndsAlignmentQualitySatyagraha(l_end, r_end, tell);

	// As in the contrast scorer, an alpha beyond pi/2 zeroes Csat, which keeps Ecs at 1 + G/2 or
	// more.
	if ((Fmath.abs(sr.alpha1) > 1.5707964f) || (Fmath.abs(sr.alpha2) > 1.5707964f)) {
	    Csat = 0.0;
	}

	double Eaa = Csat * (1.0 - G);

	double Ecs = 1.0 - Csat + G/2.0;

	double Emc = 2.0*Ecs;

	// grows with G, maximum at G = 1
	double Edc = G;

	// this is the complementary term to the G
	double Eact = (1.0 - Csat)*(1.0 - G);

	if (tell) {
	    DebugOutput.println("l_end: "+l_end.toString()+" r_end: "+r_end.toString()+" Csat: "+Util.truncateDoubleString(Csat,5)+" G: "+Util.truncateDoubleString(G,5)+" Eaa: "+Util.truncateDoubleString(Eaa,5)+" Ecs: "+Util.truncateDoubleString(Ecs,5)+" Emc: "+Util.truncateDoubleString(Emc,5)+" Edc: "+Util.truncateDoubleString(Edc,5)+" Eact: "+Util.truncateDoubleString(Eact,5));
	}
	double[] res = new double[5];
	res[0] = Eaa;
	res[1] = Ecs;
	res[2] = Emc;
	res[3] = Edc;
	res[4] = Eact;
	return(res);
    }
}
