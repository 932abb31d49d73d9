/*
 * Builds a binary tree that groups text fields into columns: each node joins two children (text
 * fields or earlier nodes), unions their bounding boxes, merges their support atoms into a
 * SupportL and builds a TextColumn from them. The node's score comes from figureNewClusterScore,
 * which sums weighted terms for projection overlap, line height and line spacing, so lower scores
 * mean closer, more alike parts. Clustering direction and weights are static and read at
 * construction time, so they must be set before any node is built; changing them later leaves
 * existing scores stale. Voronoi ridge segment links supply the candidate pairs and partners, and
 * the tree is then inspected through node stability (parent score minus own score), cumulative
 * scores and sorted or filtered descendant lists.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Implements IPoint through the center cached in m_f_x/m_f_y and IBoundingBox by delegating to
 * m_bbox; a node's children may be other nodes or plain text fields.
 */
public class TextColumnCluster extends RufObject implements ISimpleCluster, IPoint, IShowCluster, IBoundingBox {
    /**
     * Hierarchical structure to cluster together terminal text lines that are
     * aligned in a column
     */

    // TextColumnCluster instance variables
    public boolean m_accepted_p = false;
    /**
     * Support atoms of both children together, built in the constructor; getSupportSize,
     * getSupportAtoms and elements all read from it.
     */
    public SupportL m_support_l;
    /**
     * Dissimilarity of the two children, computed once in the constructor by the matching
     * figureNewClusterScore overload.
     */
    public double m_score;
    public ISimpleCluster m_child1 = null; // does not have to be a
    // TextColumnCluster, may be a text line
    public ISimpleCluster m_child2 = null;
    /**
     * Union of the two children's boxes at construction; the setters below change this object in
     * place.
     */
    public BoundingBox m_bbox;
    /**
     * Transient, so Java serialization skips it; getNewClusterPartners reads it and throws
     * NullPointerException if it was never assigned.
     */
    public transient DList m_external_vrs_list; // links from members of this cluster
    /**
     * Stays 0 until sumScoresRecursively runs on this node or an ancestor.
     */
    public float m_cumulative_score = 0; // sum of this node's score and its children
    /**
     * Set only in the constructors from m_bbox; later box setters do not update these, so the
     * IPoint coordinates can drift from the box.
     */
    public float m_f_x, m_f_y; // center of the bounding box

    public static TextColumnCluster m_bozo;

    /**
     * Leaves m_bbox, m_support_l, m_text_column and both children null, so the accessors that read
     * them throw until those fields are assigned.
     */
    public TextColumnCluster() {
    }

    /**
     * Builds a cluster from an existing cluster and either another cluster or a
     * text field; returns null for any other kind of argument.
     */
    public static TextColumnCluster makeTextColumnCluster(TextColumnCluster spc1, ISimpleCluster arg) {
        // A null arg fails both type tests and then throws NullPointerException on arg.toString();
        // any other unknown type is logged and gives null, which callers must check.
        if (arg instanceof TextColumnCluster) {
            return new TextColumnCluster(spc1, (TextColumnCluster) arg);
        } else if (arg instanceof ITextField) {
            return new TextColumnCluster(spc1, (ITextField) arg);
        } else {
            DebugOutput.println("makeTextColumnCluster doesn't recognize type of arg " + arg.toString());
            return null;
        }
    }

    /*
     * static variables that specify clustering direction the TextColumnCluster
     * class is to use
     */
    public static int m_column_clustering_direction = Geometry.HORIZONTAL;

    /**
     * Read by every scoring method, by getSpacingBetweenBBoxObjectsPerQor and by each constructor
     * when it builds its TextColumn, so changing it between builds mixes directions within one
     * tree.
     */
    public static void setColumnClusteringDirection(int val) {
        m_column_clustering_direction = val;
    }

    public static int getColumnClusteringDirection() {
        return m_column_clustering_direction;
    }

    // constructors for the different possible pairings of
    // leaf nodes and previously constructed TextColumnCluster s.

    public TextColumnCluster(TextColumnCluster spc1, TextColumnCluster spc2) {
        // The score is computed from the children's own TextColumns, which their constructors
        // already built, so it does not depend on this node's m_text_column, which is assigned
        // last.
        m_score = figureNewClusterScore(spc1, spc2);
        m_bbox = BoundingBox.unionBoundingBoxes(spc1.getBoundingBox(), spc2.getBoundingBox());
        m_f_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
        m_f_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
        m_child1 = spc1;
        m_child2 = spc2;
	// Starts from a copy-style SupportL of the first child's atoms and appends the second's, so
	// atom order follows child order.
	m_support_l = new SupportL(spc1.getSupportAtoms(), true);
        m_support_l.append(spc2.getSupportAtoms());
	m_text_column = new TextColumn(m_support_l.getSupportObjects(), m_column_clustering_direction, false);
    }

    public TextColumnCluster(ITextField tl1, TextColumnCluster spc2) {
        m_score = figureNewClusterScore(tl1, spc2);
        m_bbox = BoundingBox.unionBoundingBoxes(tl1.getBoundingBox(), spc2.getBoundingBox());
        m_f_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
        m_f_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
        m_child1 = tl1;
        m_child2 = spc2;
        // The text field's atoms are not copied into a list; the field itself is added after the
        // cluster's atoms.
        m_support_l = new SupportL(spc2.getSupportAtoms(), true);
        m_support_l.add(tl1);
	m_text_column = new TextColumn(m_support_l.getSupportObjects(), m_column_clustering_direction, false);
    }

    public TextColumnCluster(TextColumnCluster spc1, ITextField tl2) {
        m_score = figureNewClusterScore(spc1, tl2);
        m_bbox = BoundingBox.unionBoundingBoxes(spc1.getBoundingBox(), tl2.getBoundingBox());
        m_f_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
        m_f_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
        m_child1 = spc1;
        m_child2 = tl2;
        m_support_l = new SupportL(spc1.getSupportAtoms(), true);
        m_support_l.add(tl2);
	m_text_column = new TextColumn(m_support_l.getSupportObjects(), m_column_clustering_direction, false);
    }

    public TextColumnCluster(ITextField tl1, ITextField tl2) {
        m_score = figureNewClusterScore(tl1, tl2);
        m_bbox = BoundingBox.unionBoundingBoxes(tl1.getBoundingBox(), tl2.getBoundingBox());
        m_f_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
        m_f_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
        m_child1 = tl1;
        m_child2 = tl2;
        // With two leaves, the support starts from tl1 and then adds tl2.
        m_support_l = new SupportL(tl1, true);
        m_support_l.add(tl2);
	m_text_column = new TextColumn(m_support_l.getSupportObjects(), m_column_clustering_direction, false);
    }

    /**
     * Declared below the constructors but assigned at the end of each two-argument constructor;
     * the scoring overloads that take a cluster read it through getTextColumn.
     */
    public TextColumn m_text_column; // column built from the support objects

    public TextColumn getTextColumn() {
	return m_text_column;
    }

    /**
     * Null for a root; getNodeStability returns 0 and gatherAncestors stops when it sees null
     * here.
     */
    ISimpleCluster m_parent_cluster = null;
    /**
     * Null until clearSupportedHypotheses runs, so addSupportedHypothesis and
     * removeSupportedHypothesis throw NullPointerException before that first call.
     */
    public DList m_supported_hypotheses; // ISimpleCluster instances that support other
    // proposed hypotheses

    // ISimpleCluster methods
    public double getScore() {
        return m_score;
    }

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
     * Nodes of this class are never leaves; leaves in these trees are the text fields.
     */
    public boolean leafLevel_p() {
        return false;
    }

    public void setParentCluster(TextColumnCluster spc) {
        m_parent_cluster = spc;
    }

    public void setParent(ISimpleCluster isc) {
        m_parent_cluster = isc;
    }

    /**
     * Clusters do not record a top-level cluster; tellSupportObjectsAboutNewTopLevelCluster stores
     * it only in support atoms that keep it.
     */
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {
        return;
    }

    /**
     * Always null, so a cluster never counts as its own top-level owner when getNewClusterPartners
     * looks up link ends.
     */
    public ISimpleCluster getTopLevelSupportedCluster() {
        return null;
    }

    /**
     * Replaces any earlier list with a fresh empty one and returns it, so references taken before
     * the call keep the old contents.
     */
    public DList clearSupportedHypotheses() {
        m_supported_hypotheses = new DList();
        return m_supported_hypotheses;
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

    // static methods

    /**
     * figureNewClusterScore handles these combinations: text field with text
     * field, text field with TextColumnCluster, and TextColumnCluster with
     * TextColumnCluster. Lower scores mean the two parts are more alike (close
     * in distance, similar in line height, similar in spacing between lines).
     */

    /**
     * m_tell_score boolean variable, if true then the result of score
     * calculation is dumped to the debug output for diagnostic purposes.
     * Set to false during normal runtime operation.
     */
    public static boolean m_tell_score = false;

    public static void setTellScore(boolean val) {
        m_tell_score = val;
    }

    /**
     * Weights for the three score terms; 0.2, 0.25 and 0.5 are the defaults, and the _hw fields
     * hold the values swapped in for handwriting.
     */
    public static float m_proj_overlap_score_factor = 0.2f;
    public static float m_line_height_score_factor = 0.25f;
    public static float m_line_dist_score_factor = 0.5f;
    public static float m_proj_overlap_score_factor_hw = 0.2f;
    public static float m_line_height_score_factor_hw = 0.1f;
    public static float m_line_dist_score_factor_hw = 0.5f;

    public static void setProjOverlapScoreFactor(float val) {
        m_proj_overlap_score_factor = val;
    }

    public static void setLineHeightScoreFactor(float val) {
        m_line_height_score_factor = val;
    }

    public static void setLineDistScoreFactor(float val) {
        m_line_dist_score_factor = val;
    }

    /**
     * Of the three handwriting values, only the line height weight differs from its default (0.25
     * becomes 0.1); the others equal the defaults, unless the setters were called earlier.
     */
    public static void setColumnClusterParametersForHandwrittenText() {
        setProjOverlapScoreFactor(m_proj_overlap_score_factor_hw);
        setLineHeightScoreFactor(m_line_height_score_factor_hw);
        setLineDistScoreFactor(m_line_dist_score_factor_hw);
    }

    //
    // Note: this version of figureNewClusterScore is for leaf nodes
    //
    public static float figureNewClusterScore(ITextField tl1, ITextField tl2) {
        // Rate of the exponential in the spacing term: larger tau makes the penalty approach its
        // cap faster as the gap grows.
        float tau = 0.5f;
        float proj_overlap_score = m_proj_overlap_score_factor
                * twoBoundingBoxColumnClusterCompatibilityScore(tl1.getBoundingBox(), tl2.getBoundingBox(),
                        m_column_clustering_direction);
        // each line's height gets a standard deviation of half its height
        float line1_height_stddev = tl1.getCharHeight() / 2.0f;
        // Each leaf is treated as a single sample whose spread is half its character height, e.g.
        // height 12 gives stddev 6 and variance 36.
        float line2_height_stddev = tl2.getCharHeight() / 2.0f;
        float line1_height_variance = line1_height_stddev * line1_height_stddev;
        float line2_height_variance = line2_height_stddev * line2_height_stddev;

        // Each side passes mean, variance and a sample count of 1 to the Fisher distance, so two
        // leaves of equal height contribute the least.
        float line_height_fdist = Fmath.fisherDistance(tl1.getCharHeight(), line1_height_variance, 1.0f,
                tl2.getCharHeight(), line2_height_variance, 1.0f);
        float line_height_score = m_line_height_score_factor * line_height_fdist;

        // compute spacing between two lines
        ITextField[] tls = TextLine.putTwoTextLinesInReadingOrder(tl1, tl2, m_column_clustering_direction);
        // The gap is measured from the earlier line's trailing edge to the later line's leading
        // edge, so the helper's ordering decides the sign.
        ITextField otl1 = tls[0]; // in reading order...
        ITextField otl2 = tls[1];
        float line_spacing;
        // HORIZONTAL clustering stacks lines along y, so the gap is vertical; otherwise the gap is
        // taken along x.
        if (m_column_clustering_direction == Geometry.HORIZONTAL) {
            line_spacing = otl2.getBoundingBox().getUL_Y() - otl1.getBoundingBox().getLR_Y();
        } else {
            line_spacing = otl2.getBoundingBox().getUL_X() - otl1.getBoundingBox().getLR_X();
        }
        float mean_line_height = (tl1.getCharHeight() + tl2.getCharHeight()) / 2.0f;
	// Spacing up to a third of the mean character height is tolerated without penalty; heights
	// must not both be zero, or the next division leaves float NaN or infinity.
	float target_line_spacing = mean_line_height / 3.0f;
        // Overlapping lines give negative spacing, which the max clamps to zero excess. Example:
        // heights 10 and 10 with spacing 8 give target 3.33 and excess (8 - 3.33) / 10 = 0.467.
        float normalized_line_excess_spacing = Fmath.max(0.0f, line_spacing - target_line_spacing) / mean_line_height;
        // Rises from 0 toward the weight as the excess grows, so distant lines are capped at
        // m_line_dist_score_factor. Continuing the example: 0.5 * (1 - exp(-0.5 * 0.467)) = 0.5 *
        // 0.208 = 0.104.
        float line_spacing_score = m_line_dist_score_factor * (1.0f - Fmath.exp(-tau * normalized_line_excess_spacing));
        float total_score = proj_overlap_score + line_height_score + line_spacing_score;
        if (m_tell_score) {
            DebugOutput.println("TextColumnClusterScore for " + tl1.toString() + " and " + tl2.toString() + " dir: "
                    + m_column_clustering_direction + " proj_overlap_score: " + proj_overlap_score + " line1_height: "
                    + tl1.getCharHeight() + " var: " + line1_height_variance + " line2_height: " + tl2.getCharHeight()
                    + " var: " + line2_height_variance + " line_height_score: " + line_height_score + " line_spacing: "
                    + line_spacing + " mean_line_height: " + mean_line_height + " normalized_line_excess_spacing: "
                    + normalized_line_excess_spacing + " line_spacing_score: " + line_spacing_score + " total_score: "
                    + total_score);
        }
        return total_score;
    }

    public static float figureNewClusterScore(TextColumnCluster spc1, ITextField tl2) {
        // Swaps the arguments into the text-field-first overload, so the score does not depend on
        // which side the cluster came from.
        return figureNewClusterScore(tl2, spc1);
    }

    public static float figureNewClusterScore(ITextField tl1, TextColumnCluster spc2) {
        // The cluster side uses its column's statistics, taken over all its text lines, instead of
        // a single height.
        TextColumn tc2 = spc2.getTextColumn();
        BoundingBox tl1bbox = tl1.getBoundingBox();
        BoundingBox spc2bbox = spc2.getBoundingBox();
        float proj_overlap_score = m_proj_overlap_score_factor * twoBoundingBoxColumnClusterCompatibilityScore(
                tl1bbox, spc2bbox, m_column_clustering_direction);
        float line_height_stddev = tl1.getCharHeight() / 2.0f;
        float line_height_variance = line_height_stddev * line_height_stddev;
        // The field counts as one sample, while the column's sample count is its number of text
        // lines.
        float line_height_fdist = Fmath.fisherDistance(tl1.getCharHeight(), line_height_variance, 1.0f,
                tc2.getTextHeightMean(), tc2.getTextHeightVariance(), tc2.getTextLines().size());
        float line_height_score = m_line_height_score_factor * line_height_fdist;

        // Distance between the two boxes, or 10000 when they overlap along the clustering axis,
        // which pushes the spacing term up.
        float line_spacing = getSpacingBetweenBBoxObjectsPerQor(tl1bbox, spc2bbox);
        // The single gap is a sample with variance 0 and count 1, compared with the column's line
        // spacing mean and variance; a gap near the usual spacing scores low.
        float line_spacing_fdist = Fmath.fisherDistance(line_spacing, 0.0f, 1.0f, tc2.getLineSpacingMean(),
                tc2.getLineSpacingVariance(), tc2.getTextLines().size());
        float line_spacing_score = m_line_dist_score_factor * line_spacing_fdist;
        float total_score = proj_overlap_score + line_height_score + line_spacing_score;
        if (m_tell_score) {
            DebugOutput.println("TextColumnClusterScore for " + tl1.toString() + " and " + spc2.toString() + " dir: "
                    + m_column_clustering_direction + " proj_overlap_score: " + proj_overlap_score + " line1_height: "
                    + tl1.getCharHeight() + " var: " + line_height_variance + " col_line_height: "
                    + tc2.getTextHeightMean() + " var: " + tc2.getTextHeightVariance() + " line_height_score: "
                    + line_height_score + " line_spacing: " + line_spacing + " line_spacing_fdist: "
                    + line_spacing_fdist + " line_spacing_score: " + line_spacing_score + " total_score: "
                    + total_score);
        }

        return total_score;
    }

    public static float figureNewClusterScore(TextColumnCluster spc1, TextColumnCluster spc2) {
        // Both sides are columns, so height and spacing come from the TextColumn statistics with
        // their line counts, not from per-line estimates.
        TextColumn tc1 = spc1.getTextColumn();
        TextColumn tc2 = spc2.getTextColumn();
        BoundingBox spc1bbox = spc1.getBoundingBox();
        BoundingBox spc2bbox = spc2.getBoundingBox();
        float proj_overlap_score = m_proj_overlap_score_factor * twoBoundingBoxColumnClusterCompatibilityScore(
                spc1.getBoundingBox(), spc2.getBoundingBox(), m_column_clustering_direction);
        // Unlike the leaf overload, this term compares two sets of lines, each weighted by its
        // number of text lines.
        float line_height_score = m_line_height_score_factor * Fmath.fisherDistance(tc1.getTextHeightMean(), tc1.getTextHeightVariance(),
                tc1.getTextLines().size(), tc2.getTextHeightMean(), tc2.getTextHeightVariance(),
                tc2.getTextLines().size());

        // the line spacing term compares the line spacing of the two columns,
        // and also the gap between the two columns against each column's spacing

        float line_spacing = getSpacingBetweenBBoxObjectsPerQor(spc1bbox, spc2bbox);
        // Compares the two columns' internal spacing, so columns with different line pitch score
        // higher whatever the gap between them.
        float between_cluster_line_spacing_fdist = Fmath.fisherDistance(tc1.getLineSpacingMean(), tc1.getLineSpacingVariance(),
                                                              tc1.getTextLines().size(), tc2.getLineSpacingMean(), tc2.getLineSpacingVariance(),
                                                              tc2.getTextLines().size());
        float between_cluster_line_spacing_score = m_line_dist_score_factor * between_cluster_line_spacing_fdist;
        // the gap term takes the better match of the two columns
        float gap_line_spacing_fdist1 = Fmath.fisherDistance(line_spacing, 0.0f, 1.0f, tc1.getLineSpacingMean(), tc1.getLineSpacingVariance(),
                                              tc1.getTextLines().size());
        float gap_line_spacing_fdist2 = Fmath.fisherDistance(line_spacing, 0.0f, 1.0f, tc2.getLineSpacingMean(), tc2.getLineSpacingVariance(),
                                              tc2.getTextLines().size());
        // Keeping the smaller distance means the gap only has to fit one of the two columns'
        // spacing to avoid a penalty.
        float gap_line_spacing_fdist = Fmath.min(gap_line_spacing_fdist1, gap_line_spacing_fdist2);
        float gap_line_spacing_score = m_line_dist_score_factor * gap_line_spacing_fdist;

        // Four terms, one more than the other overloads, so merges of two columns tend to get
        // larger totals than merges involving a leaf.
        float total_score = proj_overlap_score + line_height_score + between_cluster_line_spacing_score +
	   gap_line_spacing_score;
        if (m_tell_score) {
            DebugOutput.println("TextColumnClusterScore for " + spc1.toString() + " and " + spc2.toString() +
		(" dir: ") + m_column_clustering_direction + " proj_overlap_score: " + proj_overlap_score +
		" tc1_line_height: " + tc1.getTextHeightMean() + " var: " + tc1.getTextHeightVariance() +
		" tc2_line_height: " + tc2.getTextHeightMean() + " var: " + tc2.getTextHeightVariance() +
		" line_height_score: " + line_height_score + " line_spacing: " + line_spacing +
		" between_cluster_line_spacing_score: " + between_cluster_line_spacing_score +
		" gap_line_spacing_fdist1: " + gap_line_spacing_fdist1 +
		" gap_line_spacing_fdist2: " + gap_line_spacing_fdist2 +
		" gap_line_spacing_fdist: " + gap_line_spacing_fdist +
		" gap_line_spacing_score: " + gap_line_spacing_score +
		" total_score: " + total_score);
        }

        return total_score;
    }

    /**
     * returns distance between two boundingboxes, taking the reading direction
     * into account, i.e. distance is always positive and defined with respect to
     * reading order
     */
    public static float getSpacingBetweenBBoxObjectsPerQor(IBoundingBox ibbox1, IBoundingBox ibbox2) {
        // The result does not depend on argument order: whichever box comes first, the gap is the
        // later box's leading edge minus the earlier box's trailing edge. Example in HORIZONTAL
        // mode: y 0..10 and y 14..24 give 4.
        float line_spacing;
        if (m_column_clustering_direction == Geometry.HORIZONTAL) {
            if (ibbox1.getBoundingBoxLowerRightY() < ibbox2.getBoundingBoxUpperLeftY()) {
                line_spacing = ibbox2.getBoundingBoxUpperLeftY() - ibbox1.getBoundingBoxLowerRightY();
            } else if (ibbox1.getBoundingBoxUpperLeftY() > ibbox2.getBoundingBoxLowerRightY()) {
                line_spacing = ibbox1.getBoundingBoxUpperLeftY() - ibbox2.getBoundingBoxLowerRightY();
            } else {
                // Reached when the boxes overlap or touch along y; boxes whose edges are equal
                // fail both strict tests and also land here.
                line_spacing = (float) 10000.0; // to make these objects non-compatible
            }
        } else {
            if (ibbox1.getBoundingBoxLowerRightX() < ibbox2.getBoundingBoxUpperLeftX()) {
                line_spacing = ibbox2.getBoundingBoxUpperLeftX() - ibbox1.getBoundingBoxLowerRightX();
            } else if (ibbox1.getBoundingBoxUpperLeftX() > ibbox2.getBoundingBoxLowerRightX()) {
                line_spacing = ibbox1.getBoundingBoxUpperLeftX() - ibbox2.getBoundingBoxLowerRightX();
            } else {
                line_spacing = (float) 10000.0; // to make these objects non-compatible
            }
        }

        return line_spacing;
    }

    public int m_dominant_orientation = -1;

    // codes naming the different types of overlap situations
    public static final int NO_OVERLAP = 1; // boxes don't overlap
    public static final int SIMPLE_OVERLAP = 2;
    public static final int COVERING_OVERLAP = 3;

    /**
     * Returned when boxes cannot cluster in the given direction;
     * twoBoundingBoxColumnClusterCompatibilityScore tests for it with ==, so it must be returned
     * exactly and not changed by arithmetic.
     */
    public static final float LARGE_SCORE_VALUE = (float) 100000.0; // very high, but not undefinably so
    /**
     * Stability given when a node and its parent both score 0, placed below minus
     * LARGE_SCORE_VALUE so any threshold above it excludes such nodes.
     */
    public static final float BOZO_NODE_STABILITY = (float) -100001.0; // below -LARGE_SCORE_VALUE
    public static final float UNDEFINABLY_HIGH_NODE_STABILITY = (float) -1000;

    /**
     * returns an appraisal of the compatibility of two bboxes in a TextColumnCluster with reference to a particular clustering direction.
     */
    public static float twoBoundingBoxColumnClusterCompatibilityScore(BoundingBox bbox1, BoundingBox bbox2,
            int column_clustering_direction) {
        return twoBoundingBoxColumnClusterCompatibilityScore(bbox1, bbox2, column_clustering_direction, false); // default
        // is to
        // not
        // print
        // out
    }

    // sum of the overlap score and the gap score; a box enclosing the other
    // gets a fixed score, boxes that can't cluster get LARGE_SCORE_VALUE
    public static float twoBoundingBoxColumnClusterCompatibilityScore(BoundingBox bbox1, BoundingBox bbox2,
            int column_clustering_direction, boolean tell) {
        // One-element arrays act as out parameters; only gap_score_passer is passed on to
        // figureBBoxOverlapScore.
        int[] overlap_direction_passer = new int[1];
        overlap_direction_passer[0] = -1;
        float[] gap_score_passer = new float[1];

        // to handle the case where a bbox contains another...
        if (bboxEnclosesBBox(bbox1, bbox2)) {
            // Containment is checked before overlap and returns a fixed 10, so a box inside
            // another never reaches the directional overlap and gap scoring.
            return 10.0f;
        } else if (bboxEnclosesBBox(bbox2, bbox1)) {
            return 10.0f;
        }

        float overlap_score = figureBBoxOverlapScore(bbox1, bbox2, column_clustering_direction,
                gap_score_passer, tell);
        // On the penalty the gap score is not added, so callers see exactly LARGE_SCORE_VALUE.
        if (overlap_score == LARGE_SCORE_VALUE) {
            return LARGE_SCORE_VALUE;
        }
        float gap_score = gap_score_passer[0];

        // Both parts are fractions of box extents, so the result does not change with image scale.
        float final_score = overlap_score + gap_score;
        if (tell) {
            DebugOutput.println(" clustering directionr: " + column_clustering_direction + "bbox1: " + bbox1.toString()
                    + " bbox2: " + bbox2.toString() + " overlap_score: " + overlap_score + " gap_score: " + gap_score
                    + " final: " + final_score);
        }
        return final_score;
    }

    public static boolean bboxEnclosesBBox(BoundingBox bbox1, BoundingBox bbox2) {
        // Comparisons are inclusive, so two identical boxes enclose each other and score 10.
        if ((bbox1.getUL_X() <= bbox2.getUL_X()) && (bbox1.getUL_Y() <= bbox2.getUL_Y())
                && (bbox1.getLR_X() >= bbox2.getLR_X()) && (bbox1.getLR_Y() >= bbox2.getLR_Y())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * figureBBoxOverlapScore computes the overlap score between two bounding boxes; the gap score in the
     * clustering direction is passed back in gap_score_passer.
     * The approach is to look for the overlap condition of the two boxes, then compute the
     * appropriate summed up directed overlap score.
     * Coordinates have (0,0) in the upper left.
     */
    public static float figureBBoxOverlapScore(BoundingBox bbox1, BoundingBox bbox2, boolean tell) {
        // Both short overloads throw away the gap score and return only the overlap part; the
        // first uses the static direction.
        float[] gap_score_passer = new float[1];
        return figureBBoxOverlapScore(bbox1, bbox2, m_column_clustering_direction, gap_score_passer,
                tell);
    }

    public static float figureBBoxOverlapScore(BoundingBox bbox1, BoundingBox bbox2, int column_clustering_direction) {
        float[] gap_score_passer = new float[1];
        return figureBBoxOverlapScore(bbox1, bbox2, column_clustering_direction, gap_score_passer,
                false);
    }

    /**
     * Figure score of an overlap of two BoundingBoxes
     * @param bbox_a BoundingBox - one of the two BoundingBox es to be assessed
     * @param bbox_b BoundingBox - one of the two BoundingBox es to be assessed
     * @param column_clustering_direction int - direction in which the boxes are to be clustered
     * @param gap_score_passer float[] - receives the gap score
     * @param tell boolean - verbosity control - if true print the results of this assessment
     * @return float - LARGE_SCORE_VALUE if the BoundingBox es can't be clustered in this direction,
     * otherwise the overlap score.
     */
    public static float figureBBoxOverlapScore(BoundingBox bbox_a, BoundingBox bbox_b, int column_clustering_direction,
            float[] gap_score_passer, boolean tell) {
        float overlap_score_a, overlap_score_b;
        int horiz_overlap_condition = -1;
        int vert_overlap_condition = -1;
        float hspan, vspan, gap_dist, gap_score;
        // The mins and maxes over both boxes give the union extent (min_left..max_right) and the
        // overlap test values without caring which box is which.
        float max_left = Fmath.max(bbox_a.getUL_X(), bbox_b.getUL_X());
        float min_left = Fmath.min(bbox_a.getUL_X(), bbox_b.getUL_X());
        float max_upper = Fmath.max(bbox_a.getUL_Y(), bbox_b.getUL_Y());
        float min_upper = Fmath.min(bbox_a.getUL_Y(), bbox_b.getUL_Y());
        float max_right = Fmath.max(bbox_a.getLR_X(), bbox_b.getLR_X());
        float min_right = Fmath.min(bbox_a.getLR_X(), bbox_b.getLR_X());
        float max_lower = Fmath.max(bbox_a.getLR_Y(), bbox_b.getLR_Y());
        float min_lower = Fmath.min(bbox_a.getLR_Y(), bbox_b.getLR_Y());
        if (tell) {
            DebugOutput.println("max_left: " + max_left + " min_left: " + min_left + "max_upper: " + max_upper
                    + " min_upper: " + min_upper + "max_right: " + max_right + " min_right: " + min_right
                    + "max_lower: " + max_lower + " min_lower: " + min_lower);
        }
        // look for overlap conditions
        if (max_left > min_right) { // no overlap along x
            // Boxes whose x ranges do not meet get this flag; the variable name refers to the
            // clustering case that needs x overlap, not to the axis tested.
            vert_overlap_condition = NO_OVERLAP;
        }
        // Same test along y; a shared edge (max_upper == min_lower) still counts as overlap.
        if (max_upper > min_lower) { // no overlap along y
            horiz_overlap_condition = NO_OVERLAP;
        }
        // determine if bboxes are sufficiently aligned on the perpendicular
        // to the proposed clustering direction that they even can cluster
        if (column_clustering_direction == Geometry.VERTICAL) {
            // VERTICAL clustering needs the boxes to share some y range; otherwise the gap passer
            // is set to 0 and the penalty is returned.
            if (horiz_overlap_condition == NO_OVERLAP) {
                gap_score_passer[0] = (float) 0;
                return LARGE_SCORE_VALUE; // a penalty that keeps them from clustering
            }
            // else, the bboxes overlap along y
            int overlap_condition = BoundingBox.figureQualitativeHorizOverlap(bbox_a, bbox_b);
            // Cases 1 and 6 get the fixed pair 1.0 + 1.0, so their overlap score is 2.0.
            if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
                overlap_score_a = (float) 1.0;
                overlap_score_b = (float) 1.0;
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {
                // Each part divides a y difference by one box's own height, so boxes must have
                // nonzero height. Example: if CASE_2 is returned for a on y 0..10 and b on y
                // 4..14, both parts are 0.4 and the sum is 0.8.
                overlap_score_a = (bbox_b.getUL_Y() - bbox_a.getUL_Y())
                        / (bbox_a.getLR_Y() - bbox_a.getUL_Y());
                overlap_score_b = (bbox_b.getLR_Y() - bbox_a.getLR_Y())
                        / (bbox_b.getLR_Y() - bbox_b.getUL_Y());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {
                // Only box a's share is nonzero here; the next branch mirrors it with box b.
                overlap_score_a = (bbox_a.getLR_Y() - bbox_b.getLR_Y() + bbox_b.getUL_Y() - bbox_a.getUL_Y())
                        / (bbox_a.getLR_Y() - bbox_a.getUL_Y());
                overlap_score_b = 0;
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
                overlap_score_a = 0;
                overlap_score_b = (bbox_b.getLR_Y() - bbox_a.getLR_Y() + bbox_a.getUL_Y() - bbox_b.getUL_Y())
                        / (bbox_b.getLR_Y() - bbox_b.getUL_Y());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
                overlap_score_a = (bbox_a.getLR_Y() - bbox_b.getLR_Y()) / (bbox_a.getLR_Y() - bbox_a.getUL_Y());
                overlap_score_b = (bbox_a.getUL_Y() - bbox_b.getUL_Y()) / (bbox_b.getLR_Y() - bbox_b.getUL_Y());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_6) {
                overlap_score_a = (float) 1.0;
                overlap_score_b = (float) 1.0;
            } else {
                // Any other case code is logged and gives -1 for each part, making the overlap
                // score -2.0.
                DebugOutput.println("overlap score shouldn't be herea");
                overlap_score_a = (float) -1.0;
                overlap_score_b = (float) -1.0;
            }
            float overlap_score = overlap_score_a + overlap_score_b;
            hspan = max_right - min_left;
            vspan = max_lower - min_upper;
            // Positive only when the boxes are apart along x; overlap along x gives a negative
            // value, which is clamped to a zero gap score.
            gap_dist = max_left - min_right;
            // figure gap score
            if (gap_dist < 0) {
                gap_score = (float) 0;
            } else {
                // Gap is normalized by the union width. Example: a on x 0..10 and b on x 15..25
                // give gap 5, hspan 25 and gap score 0.2.
                gap_score = gap_dist / hspan;
            }
            gap_score_passer[0] = gap_score;
            if (tell) {
                DebugOutput.println("aligned horizontally,  overlap_condition " + overlap_condition
                        + " overlap_score_a: " + overlap_score_a + " overlap_score_b: " + overlap_score_b
                        + " overlap_score: " + overlap_score + " hspan: " + hspan + " vspan: " + vspan + " gap_dist: "
                        + gap_dist + " gap_score: " + gap_score);
            }
            return overlap_score;
        } else if (column_clustering_direction == Geometry.HORIZONTAL) {
            // HORIZONTAL clustering needs shared x range, so boxes side by side with no x overlap
            // get the penalty.
            if (vert_overlap_condition == NO_OVERLAP) {
                gap_score_passer[0] = (float) 0;
                return LARGE_SCORE_VALUE; // a penalty that keeps them from clustering
            }

            // else, the bboxes overlap along x
            int overlap_condition = BoundingBox.figureQualitativeVertOverlap(bbox_a, bbox_b);
            if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
                overlap_score_a = (float) 1.0;
                overlap_score_b = (float) 1.0;
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {
                // Same formulas as the vertical branch with x in place of y; the parts are
                // fractions of each box's width, so widths must be nonzero.
                overlap_score_a = (bbox_b.getUL_X() - bbox_a.getUL_X()) / (bbox_a.getLR_X() - bbox_a.getUL_X());
                overlap_score_b = (bbox_b.getLR_X() - bbox_a.getLR_X()) / (bbox_b.getLR_X() - bbox_b.getUL_X());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {
                overlap_score_a = (bbox_a.getLR_X() - bbox_b.getLR_X() + bbox_b.getUL_X() - bbox_a.getUL_X())
                        / (bbox_a.getLR_X() - bbox_a.getUL_X());
                overlap_score_b = 0;
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
                overlap_score_a = 0;
                overlap_score_b = (bbox_b.getLR_X() - bbox_a.getLR_X() + bbox_a.getUL_X() - bbox_b.getUL_X())
                        / (bbox_b.getLR_X() - bbox_b.getUL_X());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
                overlap_score_a = (bbox_a.getLR_X() - bbox_b.getLR_X()) / (bbox_a.getLR_X() - bbox_a.getUL_X());
                overlap_score_b = (bbox_a.getUL_X() - bbox_b.getUL_X()) / (bbox_b.getLR_X() - bbox_b.getUL_X());
            } else if (overlap_condition == BoundingBox.OVERLAP_CASE_6) {
                overlap_score_a = (float) 1.0;
                overlap_score_b = (float) 1.0;
            } else {
                DebugOutput.println("overlap score shouldn't be herea");
                overlap_score_a = (float) -1.0;
                overlap_score_b = (float) -1.0;
            }
            float overlap_score = overlap_score_a + overlap_score_b;
            hspan = max_right - min_left;
            vspan = max_lower - min_upper;
            // Here the gap is the vertical distance between the boxes, the spacing between stacked
            // lines.
            gap_dist = max_upper - min_lower;
            // figure gap score
            if (gap_dist < 0) { // boxes overlap along y
                gap_score = (float) 0;
            } else {
                // Example: a on y 0..10 and b on y 14..24 give gap 4, vspan 24 and gap score of
                // about 0.167.
                gap_score = gap_dist / vspan;
            }
            gap_score_passer[0] = gap_score;
            if (tell) {
                DebugOutput.println("aligned vertically  overlap_condition" + overlap_condition + " hspan: " + hspan
                        + " vspan: " + vspan + " overlap_score_a: " + overlap_score_a + " overlap_score_b: "
                        + overlap_score_b + " overlap_score: " + overlap_score + " gap_dist: " + gap_dist
                        + " gap_score: " + gap_score);
            }
            return overlap_score;

        } else {
            // A direction other than the two handled gives the penalty, and the gap passer is left
            // as the caller set it.
            DebugOutput.println(" figureBBoxOverlapScore doesn't expect to be here ");
            return LARGE_SCORE_VALUE;
        }
    }

    // methods to implement IBoundingBox
    public float getBoundingBoxUpperLeftX() {
        return m_bbox.getBoundingBoxUpperLeftX();
    }

    public float getBoundingBoxUpperLeftY() {
        return m_bbox.getBoundingBoxUpperLeftY();
    }

    public float getBoundingBoxLowerRightX() {
        return m_bbox.getBoundingBoxLowerRightX();
    }

    public float getBoundingBoxLowerRightY() {
        return m_bbox.getBoundingBoxLowerRightY();
    }

    public float getUL_X() {
        return m_bbox.getBoundingBoxUpperLeftX();
    }

    public float getUL_Y() {
        return m_bbox.getBoundingBoxUpperLeftY();
    }

    public float getLR_X() {
        return m_bbox.getBoundingBoxLowerRightX();
    }

    public float getLR_Y() {
        return m_bbox.getBoundingBoxLowerRightY();
    }

    /**
     * These setters change m_bbox in place but do not update m_f_x, m_f_y, the score or
     * m_text_column, which were all derived at construction.
     */
    public void setBoundingBoxUpperLeftX(float f_x) {
        m_bbox.setBoundingBoxUpperLeftX(f_x);
    }

    public void setBoundingBoxUpperLeftY(float f_y) {
        m_bbox.setBoundingBoxUpperLeftY(f_y);
    }

    public void setBoundingBoxLowerRightX(float f_x) {
        m_bbox.setBoundingBoxLowerRightX(f_x);
    }

    public void setBoundingBoxLowerRightY(float f_y) {
        m_bbox.setBoundingBoxLowerRightY(f_y);
    }

    /**
     * Returns the node's own BoundingBox object, not a copy, so changes made through it show up in
     * this node.
     */
    public BoundingBox getBoundingBox() {
        return m_bbox;
    }

    public BoundingBox getBBox() {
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

    public boolean containsPoint(float x, float y) {
        return m_bbox.containsPoint(x, y);
    }

    public boolean containsPoint(Point point) {
        return m_bbox.containsPoint(point);
    }

    /**
     * NodeStability is the difference between the parent's score and this node's score
     */
    public float getNodeStability() {
        // A root has stability 0, so it passes only thresholds below zero in
        // returnMostStableDescendents.
        if (m_parent_cluster == null) {
            return 0.0f;
        } else if ((m_score == 0.0) && (m_parent_cluster.getScore() == 0.0)) {
            // Both scores zero is given the extreme low value instead of the difference 0.
            return BOZO_NODE_STABILITY;
        } else {
            // Example: child score 0.3 and parent score 1.1 give 0.8; a larger value means a
            // bigger rise in score at the next merge up.
            return (float) (m_parent_cluster.getScore() - m_score);
        }

    }

    // implemented IPoint methods
    public float getXf() {
        // Center of the bounding box at construction; the float and double getters return the same
        // value.
        return m_f_x;
    }

    public double getX() {
        return m_f_x;
    }

    public float getYf() {
        return m_f_y;
    }

    public double getY() {
        return m_f_y;
    }

    /**
     * Takes the list of uncombined objects (i.e. the initial list) and returns
     * a cluster for each pair of objects linked by a Voronoi ridge segment.
     */
    public static DList returnInitialPairwiseSimpleClusterHypotheses(DList rco_list) {
        // Each element must be both a RufConcreteObject and an ITextField, and so must every
        // linked object, or the casts throw.
        DList hypothesis_list = new DList();
        RufConcreteObject rco1, rco2;
        for (Enumeration iterator1 = rco_list.elements(); iterator1.hasMoreElements();) {
            rco1 = (RufConcreteObject) iterator1.nextElement();
            for (Enumeration iterator2 = rco1.getVRSLinkedObjects().elements(); iterator2.hasMoreElements();) {
                rco2 = (RufConcreteObject) iterator2.nextElement();
                // The comparator decides which ordering of a linked pair makes a hypothesis, so a
                // pair met from both ends does not have to produce two clusters.
                if (PPDRoot.ms_ppdid_comparator.execute(rco1, rco2)) { // eliminate
                    // double
                    // hypotheses
                    TextColumnCluster tcc = new TextColumnCluster((ITextField) rco1, (ITextField) rco2);
                    // Each hypothesis is a fresh leaf-to-leaf node with no parent; linked objects
                    // need not be in rco_list.
                    hypothesis_list.add(tcc);
                }
            }
        }
        return (hypothesis_list);
    }

    public void tellSupportObjectsAboutNewTopLevelCluster() {
        ISimpleCluster support_object;
        // Every support atom must be an ISimpleCluster or the cast throws; nodes ignore the call,
        // since their setter does nothing.
        for (Enumeration iterator = elements(); iterator.hasMoreElements();) {
            support_object = (ISimpleCluster) iterator.nextElement();
            support_object.setTopLevelSupportedCluster(this);
        }
    }

    public DList getNewClusterPartners() {
        VoronoiRidgeSegment vrs;
        ISimpleCluster link_other_end_top_level_supported_cluster;
        // Needs m_external_vrs_list set beforehand; each link is expected to have one end whose
        // top-level cluster is this node.
        Enumeration iterator = m_external_vrs_list.elements();
        DList partner_list = new DList();
        // Must run before the loop: the ownership tests below compare each link end's top-level
        // cluster with this node, which the call has just set.
        tellSupportObjectsAboutNewTopLevelCluster();
        while (iterator.hasMoreElements()) {
            vrs = (VoronoiRidgeSegment) iterator.nextElement();
            // If the first end belongs to this node, its partner is the cluster that owns the
            // other end.
            if (((ITextField) vrs.m_rco1).getTopLevelSupportedCluster() == TextColumnCluster.this) {
                // one end of the link is in the support of this cluster, so gets the
                // other end..
                link_other_end_top_level_supported_cluster = ((ITextField) vrs.m_rco2)
                        .getTopLevelSupportedCluster();
                // DList.contains keeps each partner once even when several links reach it.
                if (!partner_list.contains(link_other_end_top_level_supported_cluster)) {
                    partner_list.add(link_other_end_top_level_supported_cluster);
                }
            } else if (((TextLine) vrs.m_rco2).getTopLevelSupportedCluster() == TextColumnCluster.this) {
                link_other_end_top_level_supported_cluster = ((ITextField) vrs.m_rco1)
                        .getTopLevelSupportedCluster();
                if (!partner_list.contains(link_other_end_top_level_supported_cluster)) {
                    partner_list.add(link_other_end_top_level_supported_cluster);
                }
            } else {
                // neither end of the link belongs to this cluster
                DebugOutput.println("problem in getNewClusterPartners, vrs: "
                        + vrs.toString()
                        + " neither bo has this cluster "
                        + toString()
                        + " as top_level_supported_cluster "
                        + "tl1: "
                        + ((RufConcreteObject) vrs.m_rco1).toString()
                        + " "
                        + ((ITextField) vrs.m_rco1)
                                .getTopLevelSupportedCluster().toString()
                        + " "
                        + "tl2: "
                        + ((RufConcreteObject) vrs.m_rco2).toString()
                        + " "
                        + ((ITextField) vrs.m_rco2).getTopLevelSupportedCluster().toString());

            }
        }

        return partner_list;
    }

    /**
     * class accessor method to get the vrs links to objects outside the group of
     * input objects
     */
    public DList getExternalVoronoiRidgeSegments() {
        return m_external_vrs_list;
    }

    /**
     * Sorts a collection of Voronoi Ridge Segments into two classes -
     * VoronoiRidgeSegment instances that cross between the two clusters, and
     * links that connect them to objects in other clusters
     */
    public static DList[] sortCrossAndExternalVRSLinks(ISimpleCluster isc1, DList external_vrs_list1,
            ISimpleCluster isc2,
            DList external_vrs_list2) {
        // Both lists are scanned; a link is a cross link when its two ends' top-level clusters are
        // isc1 and isc2 in either order, and external otherwise. Top-level clusters must already
        // be set on the TextLine ends.
        DList cross_links = new DList();
        DList external_links = new DList();
        DList[] link_passer = new DList[2];
        VoronoiRidgeSegment vrs;
        ISimpleCluster tl1, tl2;
        Enumeration iterator;
        for (iterator = external_vrs_list1.elements(); iterator.hasMoreElements();) {
            vrs = (VoronoiRidgeSegment) iterator.nextElement();
            tl1 = ((TextLine) vrs.m_rco1).getTopLevelSupportedCluster();
            tl2 = ((TextLine) vrs.m_rco2).getTopLevelSupportedCluster();
            // Links from the first list go in without a duplicate check, so repeats within that
            // list are kept.
            if (((tl1 == isc1) && (tl2 == isc2)) || ((tl1 == isc2) && (tl2 == isc1))) {
                cross_links.add(vrs);
            } else {
                external_links.add(vrs);
            }
        }
        for (iterator = external_vrs_list2.elements(); iterator.hasMoreElements();) {
            vrs = (VoronoiRidgeSegment) iterator.nextElement();
            tl1 = ((TextLine) vrs.m_rco1).getTopLevelSupportedCluster();
            tl2 = ((TextLine) vrs.m_rco2).getTopLevelSupportedCluster();
            if (((tl1 == isc1) && (tl2 == isc2)) || ((tl1 == isc2) && (tl2 == isc1))) {
                // Links shared by both clusters' lists appear in both inputs; the contains checks
                // stop the second pass from adding them again.
                if (!cross_links.contains(vrs)) {
                    cross_links.add(vrs);
                }
            } else {
                if (!external_links.contains(vrs)) {
                    external_links.add(vrs);
                }
            }
        }
        // The result is indexed by position: index 0 holds cross links and index 1 holds external
        // links.
        link_passer[0] = cross_links;
        link_passer[1] = external_links;
        return link_passer;
    }

    public static DList getObjectsLinkedToObjectsInList(DList bo_list) {
        // Collects the Voronoi neighbors of the listed TextLines that are not themselves listed,
        // each once, in the order first met.
        DList linked_object_list = new DList();
        Enumeration iterator1, iterator2;
        TextLine tl1, tl2;
        for (iterator1 = bo_list.elements(); iterator1.hasMoreElements();) {
            tl1 = (TextLine) iterator1.nextElement();
            for (iterator2 = tl1.getVRSLinkedObjects().elements(); iterator2.hasMoreElements();) {
                tl2 = (TextLine) iterator2.nextElement();
                // Neighbors inside bo_list are skipped, so only links leaving the group count.
                if (!bo_list.contains(tl2)) {
                    if (!linked_object_list.contains(tl2)) {
                        linked_object_list.add(tl2);
                    }
                }
            }
        }
        return linked_object_list;
    }

    public void describe() {
        // Both children must be non-null, which holds for nodes from the two-argument
        // constructors.
        DebugOutput
                .println(toString() + " npts: " + getSupportSize() + " score: " + m_score
                        + " cum_score: " + m_cumulative_score + " child1: " + m_child1.toString()
                        + " child2: " + m_child2.toString());
    }

    public String getPrintString() {
        // Compact form used in lists: name, support size and score.
        return new String(" " + toString() + " n:" + getSupportSize() + " sc:" + m_score + " ");
    }

    public void describeRecursive(int down_to_level) {
        describeRecursive(down_to_level, down_to_level);
    }

    public void describeRecursive(int down_to_level, int nlevels) {
        // down_to_level counts the levels still to print and nlevels the starting depth, so the
        // indent is three spaces per level already printed.
        if (down_to_level == 0) {
            return;
        }
        // Example: describeRecursive(2) prints the root at indent 0 and its cluster children at
        // indent 3; their children that are clusters reach level 0 and print nothing, but leaf
        // children are always printed.
        int indent = (nlevels - down_to_level) * 3;
        indentN(indent);
        DebugOutput.println(toString() + " " + getSupportSize() + " " + m_score + " " + " cum_score " + m_cumulative_score
                + m_child1.toString() + " " + m_child2.toString());
        // Cluster children recurse one level down; leaf children are printed directly, three
        // spaces deeper than this node.
        if (m_child1 instanceof TextColumnCluster) {
            ((TextColumnCluster) m_child1).describeRecursive(down_to_level - 1, nlevels);
        } else {
            indentN(indent + 3);
            DebugOutput.println(m_child1.toString());
        }
        if (m_child2 instanceof TextColumnCluster) {
            ((TextColumnCluster) m_child2).describeRecursive(down_to_level - 1, nlevels);
        } else {
            indentN(indent + 3);
            DebugOutput.println(m_child2.toString());
        }
    }

    public void describeFull() {
        describeFull(0);
    }

    public void describeFull(int indent) {
        // Prints the whole subtree with no depth limit, indenting three spaces per level.
        indentN(indent);
        DebugOutput
                .println(toString() + " " + getSupportSize() + " " + m_score + " " + " cum_score: " + m_cumulative_score
                        + " " + m_child1.toString() + " " + m_child2.toString());
        if (m_child1 instanceof TextColumnCluster) {
            ((TextColumnCluster) m_child1).describeFull(indent + 3);
        } else {
            indentN(indent + 3);
            DebugOutput.println(m_child1.toString());
        }
        if (m_child2 instanceof TextColumnCluster) {
            ((TextColumnCluster) m_child2).describeFull(indent + 3);
        } else {
            indentN(indent + 3);
            DebugOutput.println(m_child2.toString());
        }
    }

    public static void indentN(int indent) {
        // Prints indent spaces without a newline; zero or negative prints nothing.
        for (int i = 0; i < indent; i++) {
            DebugOutput.print(" ");
        }
    }

    /**
     * NONLEAF DESCENDENT SUBQUERY
     */
    public DList collectNonleafDescendents() {
        // The list starts with this node itself, then covers both subtrees in preorder, child1
        // first.
        DList descendent_list = new DList();
        collectNonleafDescendentsAux(descendent_list);
        return descendent_list;
    }

    // this definition of leaf is particular to a context where
    // tree is composed of TextColumnClusters and text fields
    private void collectNonleafDescendentsAux(DList descendent_list) {
        // Only nodes of this class are added; text-field children end the recursion.
        if (this instanceof TextColumnCluster) {
            descendent_list.add(this);
            if (m_child1 instanceof TextColumnCluster) {
                ((TextColumnCluster) m_child1).collectNonleafDescendentsAux(descendent_list);
            }
            if (m_child2 instanceof TextColumnCluster) {
                ((TextColumnCluster) m_child2).collectNonleafDescendentsAux(descendent_list);
            }
        }
    }

    /**
     * returnMostStableDescendents returns a sublist of the list of descendent
     * nodes of this cluster, according to the measure of node stability they
     * exhibit
     */
    public DList returnMostStableDescendents(float stability_threshold) {
        // Comparison is strictly greater than, and this node is included, so a root with stability
        // 0 passes only negative thresholds.
        DList descendents = collectNonleafDescendents();
        DList stable_descendents = new DList();
        Enumeration iterator;
        TextColumnCluster sc;
        for (iterator = descendents.elements(); iterator.hasMoreElements();) {
            sc = (TextColumnCluster) iterator.nextElement();
            // Nodes with BOZO_NODE_STABILITY pass only when the threshold is below minus 100001.
            if (sc.getNodeStability() > stability_threshold) {
                stable_descendents.add(sc);
            }
        }
        return stable_descendents;
    }

    // orders clusters by node stability
    public static TCC_NodeStabilityComparator node_stability_comparator = new TCC_NodeStabilityComparator();

    /**
     * Sorts the preorder list in place with the shared stability comparator; the order is whatever
     * that comparator defines.
     */
    public DList returnDescendentsSortedByStability() {
        DList descendents = collectNonleafDescendents();
        Sorting.sort(descendents, node_stability_comparator);
        return descendents;
    }

    public static NodeScoreComparator node_score_comparator = new NodeScoreComparator();

    public DList returnDescendentsSortedByScore() {
        DList descendents = collectNonleafDescendents();
        descendents = collectNonleafDescendents();
        // Sorts with the shared score comparator; the list holds this node and all its descendants
        // that are clusters.
        Sorting.sort(descendents, node_score_comparator);
        return descendents;
    }

    public DList gatherAncestors() {
        // Needs a parent: with none, tcc is null and the first toString throws. Every ancestor
        // must be a TextColumnCluster for the casts to hold.
        DList list = new DList();
        TextColumnCluster tcc = (TextColumnCluster) getParent();
        list.add(tcc);
        DebugOutput.println(tcc.toString() + " " + tcc.getSupportAtoms().size() + " " + tcc.getScore() + " "
                + tcc.getNodeStability());
        // Climbs until a node with no parent, so the list runs from nearest ancestor to root and
        // logs each one on the way.
        while (tcc.getParent() != null) {
            tcc = (TextColumnCluster) tcc.getParent();
            list.add(tcc);
            DebugOutput.println(tcc.toString() + " " + tcc.getSupportAtoms().size() + " " + tcc.getScore() + " "
                    + tcc.getNodeStability());
        }
        return list;
    }

    public Object show(long perspective, long mode) {
        // The center call is made for every perspective; CLUSTER_CENTER adds nothing more, and the
        // other three add the support leaves, lines from this node to the leaves, or the union box
        // of the support atoms.
        s.viewCircle(getXf(), getYf(), 2.0f, mode);
        if (perspective != CLUSTER_CENTER) {
            if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
                SimpleCluster.walkDownViewLeaves(this, mode);
            } else if (perspective == HIERARCHY) {
                SimpleCluster.walkDownViewLineToLeaves(this, this, mode);
            } else if (perspective == BBOX) {
                BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
                bbox.view(0L, mode);
            }
        }
        return this;
    }

    public Object unShow(long perspective) {
        // Mirrors show; pass the same perspective as to show so that the same items are removed.
        s.unViewCircle(getXf(), getYf(), 2.0f);
        if (perspective != CLUSTER_CENTER) {
            if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
                SimpleCluster.walkDownUnViewLeaves(this);
            } else if (perspective == HIERARCHY) {
                SimpleCluster.walkDownUnViewLineToLeaves(this, this);
            } else if (perspective == BBOX) {
                BoundingBox bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
                bbox.unView(0L);
            }
        }
        return this;
    }

    public float sumScoresRecursively() {
        TextColumnCluster child;
        float child1_cum_score;
        // Post-order: children are summed first, and text-field children add 0.
        if (getChild1() instanceof TextColumnCluster) {
            child = (TextColumnCluster) getChild1();
            child1_cum_score = child.sumScoresRecursively();
        } else {
            child1_cum_score = 0;
        }
        float child2_cum_score;
        if (getChild2() instanceof TextColumnCluster) {
            child = (TextColumnCluster) getChild2();
            child2_cum_score = child.sumScoresRecursively();
        } else {
            child2_cum_score = 0;
        }
        // Example: a root scoring 0.9, with one child cluster scoring 0.3 over two leaves and one
        // leaf child, gets 0.3 + 0 + 0.9 = 1.2.
        m_cumulative_score = (float) (child1_cum_score + child2_cum_score + m_score);
        return m_cumulative_score;
    }

    public float getCumulativeScore() {
        return m_cumulative_score;
    }

    /**
     * for a list of top level clusters, remove those over a certain cum_score
     */
    public static DList pruneClustersByCumScore(DList cluster_list, float cum_score_threshold) {
        // Keeps input order. sumScoresRecursively must have run on each cluster first; otherwise
        // every cumulative score is 0 and all pass any threshold of 0 or more.
        DList result = new DList();
        TextColumnCluster tcc;
        for (Enumeration iterator = cluster_list.elements(); iterator
                .hasMoreElements();) {
            tcc = (TextColumnCluster) iterator.nextElement();
            // The threshold is inclusive: a cluster whose cumulative score equals it is kept.
            if (tcc.getCumulativeScore() <= cum_score_threshold) {
                result.add(tcc);
            }
        }
        return result;
    }

    /**
     * Perspective codes for show and unShow; they are compared by value, so callers should pass
     * these fields rather than literals.
     */
    public static int CLUSTER_CENTER = 0;
    public static int CLUSTER_CENTER_AND_SUPPORT = 1;
    public static int HIERARCHY = 2;
    public static int BBOX = 3;
}
