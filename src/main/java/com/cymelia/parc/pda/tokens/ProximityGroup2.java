/*
 * Grows groups of bounding-box objects outward from a seed and scores each candidate group by
 * proximity. figureGroupScoreAmongDistractors rates a set of members by how fully their boxes fill
 * their convex hull and by how little outside objects overlap a dilated ring around that hull.
 * greedyGrowCompactEnclosingRectanglesFromSeed starts a ProximityGroupHypothesis from one seed. On
 * each pass it expands the current hypothesis into one candidate per Voronoi-linked neighbour,
 * keeps the best-scoring candidate and records it in a trail. The extractSalient methods then pick
 * the trail entries whose scores stand out from the entries next to them.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ProximityGroup2 groups objects by proximity, scoring candidate groups by their
 * compactness and by how much surrounding distractor objects intrude on them.
 */
public class ProximityGroup2 extends Group {

    /**
     * Neither constructor assigns this, so it stays 0 unless a caller sets it.
     */
    public float  m_score; /* score of the strength of the group */
    public Hashtable m_support_ht; // list of BLOBs that the group judged as support

	public static Object obj1;
	public static Object obj2;
	public static Object obj3;

    public ProximityGroup2(DList bo_list) {
        // Builds the member table from the list; the other constructor keeps the given table
        // object itself.
        m_support_ht = Util.dlistToHashtable(bo_list);
    }

    public ProximityGroup2(Hashtable ht) {
        m_support_ht = ht;
    }

    /**
     * score a given grouping of rectangles in terms of its distinctiveness
     * from surrounding noise.
     * This function compares rectangles' areas.
     */
    public static float figureGroupScoreAmongDistractors(DList in_group_bos, DList all_bos, float dilation_radius) {

        // Converts both lists to tables and delegates to the table overload, so both overloads
        // score the same way.
        Hashtable in_group_bos_ht = Util.dlistToHashtable(in_group_bos);
        Hashtable all_bos_ht = Util.dlistToHashtable(all_bos);

        return figureGroupScoreAmongDistractors(in_group_bos_ht, all_bos_ht, dilation_radius);

    }

    /**
     * score a given grouping of rectangles in terms of its distinctiveness
     * from surrounding noise.
     * This function compares rectangles' areas.
     */
    public static float figureGroupScoreAmongDistractors(Hashtable in_group_bos, Hashtable all_bos, float dilation_radius) {

        new DList();
        float intruding_polygon_area_sum = 0f;

        DList corner_points = RufConcreteObject.gatherRCOsBBoxCornerPoints(in_group_bos);
        // The hull is built from the points gathered from the members' bounding boxes, so it
        // surrounds the member boxes rather than only their centres.
        Polygon hull = Geometry.figureConvexHullOfPoints(corner_points);
        // The band between this dilated hull and the hull is the zone in which outside objects
        // count as intruders.
        Polygon dilated_hull = hull.approximatelyDilatePolygon(dilation_radius);

        float[] area_perimeter_array = hull.closedPathAreaAndPerimeter();

        float hull_area = -area_perimeter_array[0];
        // need minus sign because (for some reason that probably has something to do with orientation) area is negative
        float in_group_bos_area = BoundingBox.sumIBBoxesAreas(in_group_bos);

        new DList();
        area_perimeter_array = dilated_hull.closedPathAreaAndPerimeter();
        // Area of the band between the hull and the dilated hull; it is the denominator of the
        // external score.
        float annulus_area = -area_perimeter_array[0] - hull_area;

        BoundingBox dilated_hull_bbox = dilated_hull.getBoundingBox();

        // Adds up, for each object not in the group, the part of its bounding box that lies inside
        // the dilated hull. Hashtable.contains tests values, and the hypothesis tables store each
        // object as its own value.
        Enumeration iterator = all_bos.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (in_group_bos.contains(rco)) { continue; }
            //first just look at bbox to see if we should do real calc
            if (BoundingBox.intersectObjectsBoundingBoxes(rco, dilated_hull_bbox) == null) { continue; }
            // The cheap box test passed, so the object's box polygon is now clipped against the
            // dilated hull to get the exact overlap.
            Polygon intruding_object_bbox_polygon = new Polygon(rco.getBoundingBox());
            Polygon intruding_object_overlap_polygon = Polygon.intersectConvexPolygons(intruding_object_bbox_polygon, dilated_hull);
            if (intruding_object_overlap_polygon == null) { continue; }
            area_perimeter_array = intruding_object_overlap_polygon.closedPathAreaAndPerimeter();
            intruding_polygon_area_sum += -area_perimeter_array[0]; // area is negative

        }

        // Fraction of the hull covered by member boxes, capped at 1 because overlapping member
        // boxes can add up to more than the hull area.
        float internal_score = Fmath.min(1, in_group_bos_area / hull_area);

        float external_score =
                Fmath.min(1, intruding_polygon_area_sum / annulus_area);

        // The fourth root makes even a small intrusion costly. For example, an intrusion of 16 in
        // a band of 100 gives 0.16, whose fourth root is 0.632, leaving an external score of
        // 0.368.
        external_score = 1 - Fmath.pow(external_score, 0.25f);

        // Multiplying means a group scores high only when it is both compact and isolated.
        // Continuing the example, member boxes of 80 in a hull of 100 give 0.8, and 0.8 times
        // 0.368 is about 0.294.
        float score = internal_score * external_score;

        return score;

    }

    public static DList greedyGrowCompactEnclosingRectanglesFromSeed(IVoronoiRidgeSegment seed_ivrs, DList all_rcos, float dilation_radius) {

        // Greedy best-first growth: each pass keeps only the highest-scoring child of the previous
        // choice, so each trail entry extends the support of the entry before it by one neighbour.
        DList pgh_trail = new DList();
        Hashtable all_rcos_ht = Util.dlistToHashtable(all_rcos);
        ProximityGroupHypothesis initial_pgh = new ProximityGroupHypothesis(seed_ivrs, all_rcos_ht, dilation_radius);
        DList pgh_list = new DList();
        pgh_list.add(initial_pgh);
        DebugOutput.println("starting with pgh_list: ");
        Util.printRawList(pgh_list);

        // The loop ends when the chosen hypothesis has no external-linked objects, because
        // expandHypothesis then returns an empty list.
        while (pgh_list.size() > 0) {
            ProximityGroupHypothesis best_pgh = selectHighestScoringPGH(pgh_list);
            pgh_trail.add(best_pgh);
            pgh_list = best_pgh.expandHypothesis();
        }

        return pgh_trail;

    }

	/**
	 * Returns the first hypothesis with the strictly highest score, so ties keep the earlier
	 * entry, and it returns null for an empty list. The best_pgh == null test lets the first
	 * element win even when its score is 0 or negative.
	 */
	public static ProximityGroupHypothesis selectHighestScoringPGH(DList pgh_list) {
	    Enumeration iterator = pgh_list.elements();
	    Double best_score=new Double(0); Double this_score;
	    ProximityGroupHypothesis best_pgh=null; ProximityGroupHypothesis this_pgh=null;
	    while (iterator.hasMoreElements()) {
	        this_pgh = (ProximityGroupHypothesis)iterator.nextElement();
	        this_score = this_pgh.getScore();
	        if (best_pgh == null || this_score > best_score) {
	            best_score = this_score;
	            best_pgh = this_pgh;
	        }
	    }
	    return best_pgh;
	}

    /**
     * One candidate group: its members, the frontier of linked objects outside it, and a score
     * computed once at construction from the members against all objects.
     */
    public static class ProximityGroupHypothesis extends PPDRoot {

        public Hashtable m_support_ibbox_hashtable; // currently supported elements in group
        public Hashtable m_external_linked_ibbox_hashtable; // not supported by group but in link to supported elements
        public double m_score;
        public Hashtable m_all_rcos_ht;

        float m_dilation_radius;

        /**
         * Seeds a hypothesis with one member. The frontier is the other end of each of the seed's
         * external ridge segments, chosen by comparing each end with the seed by reference.
         */
        public ProximityGroupHypothesis(IVoronoiRidgeSegment ivrs, Hashtable all_rcos, float dilation_radius) {

            m_support_ibbox_hashtable = new Hashtable(5);
            m_support_ibbox_hashtable.put(ivrs, ivrs);
            m_all_rcos_ht = all_rcos;
            m_dilation_radius = dilation_radius;
            m_external_linked_ibbox_hashtable = new Hashtable();
            m_score = figureGroupScoreAmongDistractors(m_support_ibbox_hashtable, m_all_rcos_ht, dilation_radius);

            // put all the neighbors into m_external_linked_ibbox_hashtable
            DList vrs_list = ivrs.getExternalVoronoiRidgeSegments();
            Enumeration vrs_iterator = vrs_list.elements();
            while (vrs_iterator.hasMoreElements()) {
                VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) vrs_iterator.nextElement();

                RufConcreteObject neighbor_rco;
                if (vrs.getRCO1() == ivrs) {
                    neighbor_rco = (RufConcreteObject) vrs.getRCO2();
                } else {
                    neighbor_rco = (RufConcreteObject) vrs.getRCO1();
                }
                m_external_linked_ibbox_hashtable.put(neighbor_rco, neighbor_rco);

            }

        }

        /**
         * Keeps the given tables without copying them; expandRectangularGroupHypotheses passes in
         * fresh clones.
         */
        public ProximityGroupHypothesis(Hashtable new_support_ibbox_hashtable, Hashtable new_external_linked_ibbox_hashtable, Hashtable all_rcos, float dilation_radius) {

            m_support_ibbox_hashtable = new_support_ibbox_hashtable;
            m_external_linked_ibbox_hashtable = new_external_linked_ibbox_hashtable;
            m_all_rcos_ht = all_rcos;
            m_dilation_radius = dilation_radius;
            m_score = figureGroupScoreAmongDistractors(m_support_ibbox_hashtable, m_all_rcos_ht, dilation_radius);

        }

        public double getScore() {
            return m_score;
        }

        public Hashtable getAllRCOs() {
            return m_all_rcos_ht;
        }

        public float getDilationRadius() { return m_dilation_radius; }

        public void describe() {
            DebugOutput.println(this.toString() + " score: " + this.getScore());
        }

        public Hashtable getSupportIBBoxHashtable() {
            return m_support_ibbox_hashtable;
        }

        public Hashtable getExternalLinkedIBBoxHashtable() {
            return m_external_linked_ibbox_hashtable;
        }

        /**
         * Builds one child hypothesis per frontier object; an empty frontier gives an empty list.
         */
        public DList expandHypothesis() {

            Enumeration iterator = m_external_linked_ibbox_hashtable.elements();

            DList new_pgh_list = new DList();

            while (iterator.hasMoreElements()) {

                IBoundingBox neighbor_ibbox = (IBoundingBox)iterator.nextElement();
                ProximityGroupHypothesis new_pgh = expandRectangularGroupHypotheses(this, neighbor_ibbox);
                new_pgh_list.add(new_pgh);

            }

            return new_pgh_list;

        }

        public static ProximityGroupHypothesis expandRectangularGroupHypotheses(ProximityGroupHypothesis pgh, IBoundingBox new_member_ibbox) {

            // take care of m_support_ibbox_hashtable
            Hashtable new_support_ibbox_hashtable = (Hashtable) pgh.getSupportIBBoxHashtable().clone();
            // The support table was cloned so that the parent, which is already in the trail,
            // keeps its own members; Hashtable.clone copies the table but not the objects in it.
            new_support_ibbox_hashtable.put(new_member_ibbox, new_member_ibbox);

            // take care of m_external_linked_ibbox_hashtable
            Hashtable new_external_linked_ibbox_hashtable = (Hashtable) pgh.getExternalLinkedIBBoxHashtable().clone();
            new_external_linked_ibbox_hashtable.remove(new_member_ibbox);

            // add all the new external linked members
            Enumeration vrs_iterator = ((IVoronoiRidgeSegment)new_member_ibbox).getExternalVoronoiRidgeSegments().elements();
            // new_member_ibbox must also be an IVoronoiRidgeSegment, or the cast above throws
            // ClassCastException. Its linked objects join the frontier unless they are already
            // members.
            while (vrs_iterator.hasMoreElements()) {

                VoronoiRidgeSegment vrs = (VoronoiRidgeSegment)vrs_iterator.nextElement();
                RufConcreteObject other_rco;
                if (vrs.getRCO1() == new_member_ibbox) { other_rco = (RufConcreteObject)vrs.getRCO2(); }
                else { other_rco = (RufConcreteObject)vrs.getRCO1(); }
                if (!new_support_ibbox_hashtable.contains(other_rco)) {
                    new_external_linked_ibbox_hashtable.put(other_rco, other_rco);
                }
            }

            // Scoring runs inside this constructor, so every expansion recomputes the hull and the
            // intrusion areas.
            ProximityGroupHypothesis new_pgh = new ProximityGroupHypothesis(new_support_ibbox_hashtable, new_external_linked_ibbox_hashtable, pgh.getAllRCOs(), pgh.getDilationRadius());
            return new_pgh;

        }

    }

    /**
     * Copies the scores in list order, narrowing each from double to float.
     */
    public static float[] extractPGHScores(DList PG2PGH_list) {

        int num_pghs = PG2PGH_list.size();
        float[] score_array = new float[num_pghs];

        for (int i = 0; i < num_pghs; i++) {

            ProximityGroupHypothesis pgh = (ProximityGroupHypothesis) PG2PGH_list.at(i);
            float score = (float) pgh.getScore();
            score_array[i] = score;

        }

        return score_array;

    }


    public static DList extractSalientPGHs(DList PG2PGH_list, double threshold) {

        DList salient_pgh_list = new DList();
        // The threshold is applied to the output of centerSurroundDifferenceArray, not to the raw
        // scores, and the indices it yields select entries from the input list.
        float[] score_array = extractPGHScores(PG2PGH_list);

        float[] score_diff_array = new float[score_array.length];
        ArrayUtils.centerSurroundDifferenceArray(score_array, score_diff_array, score_array.length);

        int[] index_array = ArrayUtils.returnAboveThresholdIndices(score_diff_array, (float)threshold);

        Fplot.fplot(score_array);
        Fplot.fplot(score_diff_array);

        for (int i = 0; i < index_array.length; i++) {

            ProximityGroupHypothesis pgh = (ProximityGroupHypothesis) PG2PGH_list.at(index_array[i]);
            salient_pgh_list.add(pgh);

        }

        return salient_pgh_list;

    }

    public static DList extractSalientPGHsFractional(DList PG2PGH_list, double fraction_threshold_last, double fraction_threshold_next) {

        DList salient_pgh_list = new DList();

        Enumeration iterator = PG2PGH_list.elements();
        ProximityGroupHypothesis last_pgh = null;
        ProximityGroupHypothesis pgh = null;
        ProximityGroupHypothesis next_pgh = null;

        // Only interior entries are tested, each against the entry before and the entry after it,
        // so lists shorter than three give nothing and the first and last entries are never kept.
        // For example, scores 0.2, 0.5, 0.3 with both thresholds at 1.5 keep the middle entry,
        // since 0.5/0.2 is 2.5 and 0.5/0.3 is about 1.67.
        if (PG2PGH_list.size() < 2) { return salient_pgh_list; }
		pgh = (ProximityGroupHypothesis)iterator.nextElement();
        last_pgh = pgh;
        pgh = (ProximityGroupHypothesis)iterator.nextElement();

        while (iterator.hasMoreElements()) {
			next_pgh = (ProximityGroupHypothesis)iterator.nextElement();
            if ((pgh.getScore() / last_pgh.getScore() > fraction_threshold_last) && (pgh.getScore() / next_pgh.getScore() > fraction_threshold_next)) {
                salient_pgh_list.add(pgh);
            }
            last_pgh = pgh;
            pgh = next_pgh;
		}

        return salient_pgh_list;

    }

    /**
     * The first stage selects entries as extractSalientPGHs does. The second stage takes
     * simpleDifferenceArray of the surviving scores, negates it and thresholds it again.
     */
    public static DList extractSalientPGHsTwoStage(DList PG2PGH_list, double first_stage_threshold, double second_stage_threshold) {

        DList first_stage_salient_pgh_list = new DList();
        DList second_stage_salient_pgh_list = new DList();
        float[] first_stage_score_array = extractPGHScores(PG2PGH_list);

        float[] first_stage_score_diff_array = new float[first_stage_score_array.length];
        ArrayUtils.centerSurroundDifferenceArray(first_stage_score_array, first_stage_score_diff_array, first_stage_score_array.length);

        int[] first_stage_index_array = ArrayUtils.returnAboveThresholdIndices(first_stage_score_diff_array, (float)first_stage_threshold);
        DebugOutput.println("first_stage_index_array: ");
        ArrayUtils.print1dArray(first_stage_index_array);

        for (int i = 0; i < first_stage_index_array.length; i++) {

            ProximityGroupHypothesis pgh = (ProximityGroupHypothesis) PG2PGH_list.at(first_stage_index_array[i]);
            first_stage_salient_pgh_list.add(pgh);

        }

        float[] second_stage_score_array = extractPGHScores(first_stage_salient_pgh_list);

        float[] second_stage_score_diff_array = new float[second_stage_score_array.length];
        ArrayUtils.simpleDifferenceArray(second_stage_score_array, second_stage_score_diff_array, second_stage_score_array.length);
        ArrayUtils.multiplyArrayByScalar(second_stage_score_diff_array, -1f);
        int[] second_stage_index_array = ArrayUtils.returnAboveThresholdIndices(second_stage_score_diff_array, (float)second_stage_threshold);

        for (int i = 0; i < second_stage_index_array.length; i++) {

            // These indices refer to the first-stage list, not to the input list.
            ProximityGroupHypothesis pgh = (ProximityGroupHypothesis) first_stage_salient_pgh_list.at(second_stage_index_array[i]);
            second_stage_salient_pgh_list.add(pgh);

        }

        return second_stage_salient_pgh_list;

    }



}
