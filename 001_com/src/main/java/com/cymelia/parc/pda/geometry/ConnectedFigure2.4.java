package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.ObjectIntPair;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {

    protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1);
    protected Vector<ThinnedContourCurveArray> m_thinnedContours = new Vector<ThinnedContourCurveArray>(1);
    protected Vector<Spine> m_spines = new Vector<Spine>(1);
    protected Vector<Junction> m_junctions = new Vector<Junction>();
    // lazily built map from covered spine locations to (contour, index) pairs
    protected transient XYTable m_spinePointsToContourTable;
    public static boolean[] b_leftOfSpine = new boolean[10];

    public static ArrayList<ConnectedFigure2> filterCF2sByNormalizedMomentOfInertia(
            final ArrayList<ConnectedFigure2> cf2s,
            final double threshold
    ) {
        final ArrayList<ConnectedFigure2> ok_cf2s = new ArrayList<ConnectedFigure2>();

        for (final ConnectedFigure2 cf2 : cf2s) {
            final double normalized_moment_of_inertia = cf2.figureNormalizedMomentOfInertia();

            // Figures at or above the threshold are kept. A NaN value is never kept.
            if (normalized_moment_of_inertia >= threshold) ok_cf2s.add(cf2);
        }

        return ok_cf2s;
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<ConnectedFigure2>[] filterCF2sByNumberOfContours(
            final ArrayList<ConnectedFigure2> cf2s,
            final int threshold
    ) {
        final ArrayList<ConnectedFigure2> below_cf2s = new ArrayList<ConnectedFigure2>();
        final ArrayList<ConnectedFigure2> above_or_equal_cf2s = new ArrayList<ConnectedFigure2>();
        final ArrayList[] ret = new ArrayList[2];

        for (final ConnectedFigure2 cf2 : cf2s)
            if (cf2.getContours().size() < threshold) below_cf2s.add(cf2);
            else above_or_equal_cf2s.add(cf2);

        // Index 0 holds figures with fewer contours than the threshold, and index 1 holds the
        // rest.
        ret[0] = below_cf2s;
        ret[1] = above_or_equal_cf2s;

        return ret;
    }

    public void fillInSpineRadiusInfo() {
        // Ensures the table exists, since the field is read directly below.
        getSpinePointsToContourTable();
        final Enumeration spineEnum = m_spines.elements();

        while (spineEnum.hasMoreElements()) {
            final Spine aSpine = (Spine)spineEnum.nextElement();
            final Point[] points = aSpine.getPoints();
            final int i_numPoints = points.length;
            final int[] i_radii = new int[i_numPoints];

            for (int i = 0; i < i_numPoints; i++) {
                final Point aSpinePoint = points[i];
                final float f_x = aSpinePoint.getXf();
                final float f_y = aSpinePoint.getYf();
                final Vector contourIntPairs = (Vector)m_spinePointsToContourTable.get(f_x, f_y);

                if (contourIntPairs != null) {
                    final int i_numPairs = contourIntPairs.size();
                    float f_distance = 0.0f;

                    for (int j = 0; j < i_numPairs; j++) {
                        final ObjectIntPair contourIntPair = (ObjectIntPair)contourIntPairs.elementAt(j);
                        final Point aContourPoint =
                            ((CurveArray)contourIntPair.m_object).getIthPoint(contourIntPair.m_int);
                        f_distance += Geometry.twoPointDistance(aSpinePoint, aContourPoint);
                    }

                    // Radius is the mean distance to the covering contour points. Distances 3 and
                    // 4 give 3.5 before rounding.
                    i_radii[i] = (int)Fmath.round(f_distance / i_numPairs);
                } else {
                    // A point with no covering contour keeps a radius of 0.
                    DebugOutput.println("Warning: fillInSpineRadiusInfo - no info for " + f_x + "," + f_y);
                }
            }

            aSpine.setRadii(i_radii);
        }
    }

    public XYTable getSpinePointsToContourTable() {
        // Built only once. Later changes to the contours are not reflected until this field is
        // cleared.
        if (m_spinePointsToContourTable != null) return m_spinePointsToContourTable;

        m_spinePointsToContourTable = new XYTable();

        final Point coveredPoint = new Point();
        final Enumeration thinnedEnum = m_thinnedContours.elements();
        final Enumeration contourEnum = m_contours.elements();

        while (thinnedEnum.hasMoreElements()) {
            final ThinnedContourCurveArray elTCurve = (ThinnedContourCurveArray)thinnedEnum.nextElement();
            // Thinned contours and contours are paired by position, so m_contours needs at least
            // as many entries as m_thinnedContours, or nextElement throws.
            final CurveArray elCCurve = (CurveArray)contourEnum.nextElement();
            final Point[] points = elTCurve.getPoints();
            final int[] originalindices = elTCurve.getOriginalContourIndices();
            final int i_numPoints = points.length;

            for (int i = 0; i < i_numPoints; i++) {
                // coveredPoint is reused as scratch space. The table is keyed by its float
                // coordinates, read out before the next call overwrites them.
                elTCurve.getCoveredPixelLocation(i, coveredPoint, 0, 0);

                final float f_xCovered = coveredPoint.getXf();
                final float f_yCovered = coveredPoint.getYf();
                Vector contourIntPairs = (Vector)m_spinePointsToContourTable.get(f_xCovered, f_yCovered);

                if (contourIntPairs == null) {
                    contourIntPairs = new Vector(2);
                    m_spinePointsToContourTable.put(f_xCovered, f_yCovered, contourIntPairs);
                }

                // Several thinned points can cover the same location, so each location gathers a
                // list of (contour, original index) pairs.
                contourIntPairs.addElement(new ObjectIntPair(elCCurve, originalindices[i]));
            }
        }

        return m_spinePointsToContourTable;
    }

    // Get the locations of the contour pixels covering a certain location
    public Vector getCoveringContourLocations(
        final Point aPoint,
        final int i_max // stop scanning contours once this many are found
    ) {
        // Coordinates are truncated to ints before lookup.
        final int i_x = (int)aPoint.getXf();
        final int i_y = (int)aPoint.getYf();
        final Vector contourIntPairs = new Vector(4);

        final Enumeration thinnedEnum = m_thinnedContours.elements();
        final Enumeration contourEnum = m_contours.elements();
        ThinnedContourCurveArray elTCurve = null;
        CurveArray elCCurve = null;

        // The limit is checked only between contours, so one contour can push the result past
        // i_max.
        while (thinnedEnum.hasMoreElements() && i_max > contourIntPairs.size()) {
            elTCurve = (ThinnedContourCurveArray)thinnedEnum.nextElement();
            elCCurve = (CurveArray)contourEnum.nextElement();
            elTCurve.getEdgePixelsOfLocation(i_x, i_y, contourIntPairs);
        }

        return contourIntPairs;
    }

    public DList splitViaDrawnSpinewalkCutEdges() {
        return splitViaBitmapDraw(spinesWalkCutEdges());
    }

    public DList splitViaDrawnSpinewalkCutEdges(
        final float f_strokelikeRatio) // num_spinepoints/avg.width
    {
        return splitViaBitmapDraw(spinesWalkCutEdges(f_strokelikeRatio));
    }

    // collect the cut edges found by walking every spine that is long enough
    public Vector spinesWalkCutEdges() {
        return spinesWalkCutEdges(sm_f_DEFAULT_SPINEWALK_STROKELIKE_RATIO);
    }

    public Vector spinesWalkCutEdges(
        final float f_strokelikeRatio) // num_spinepoints/avg.width
    {
        final XYTable spineTable = getSpinePointsToContourTable();
        final XYTable cornerTable = getCornerPointsAsTable(); // XXX maybe should be passed so not recomputed
        // all the time
        final Vector edges = new Vector();

        int i_spineWalkMinLength = determineSpineWalkMinLength();

        for (int i = 0; i < m_spines.size(); i++) {
            final Spine aSpine = (Spine)m_spines.elementAt(i);
            final int i_length = aSpine.getNumberOfPoints();

            // Spines shorter than the knee-based minimum give no cut edges.
            if (i_length < i_spineWalkMinLength) continue;

            spineWalkCutEdges(aSpine, spineTable, cornerTable, edges, f_strokelikeRatio);
        }
        return edges;
    }

    public static float sm_f_SPINEWALK_ALPHA = 0.5f; // alpha value to filter out too large changes in
    // contour width in spinewalking
    public static float sm_f_DEFAULT_SPINEWALK_STROKELIKE_RATIO = 5;
    /**
     * Copied once when the class loads, so a later setDefaultSpineWalkStrokelikeRatio call does
     * not change this minimum length.
     */
    public static int sm_i_DEFAULT_SPINEWALK_MIN_LENGTH = (int)ConnectedFigure2.sm_f_DEFAULT_SPINEWALK_STROKELIKE_RATIO;
    public static float sm_f_SPINEWALK_THICKNESS_RATIO = 2.0f; // width ratio that triggers beginning a new segment
    public static ConnectedFigure2 m_test_cf2;

    public static float getDefaultSpineWalkStrokelikeRatio() {
        return sm_f_DEFAULT_SPINEWALK_STROKELIKE_RATIO;
    }

    public static void setDefaultSpineWalkStrokelikeRatio(
        final float f_ratio) {
        sm_f_DEFAULT_SPINEWALK_STROKELIKE_RATIO = f_ratio;
    }

    // knee of the sorted spine lengths, but at least 5
    public int determineSpineWalkMinLength() {
        int i_numSpines;
        if ((m_spines != null) && ((i_numSpines = m_spines.size()) > 0)) {
            final int[] i_spineLengths = new int[i_numSpines];

            for (int i = 0; i < i_numSpines; i++)
                i_spineLengths[i] = ((Spine)m_spines.elementAt(i)).getNumberOfPoints();

            quicksort(i_spineLengths);

            // The last entry is read as the longest spine, so quicksort must leave the lengths in
            // ascending order.
            final int i_maxLength = i_spineLengths[i_numSpines - 1];
            final float f_scale = i_numSpines / (float)i_maxLength;
            int i_kneeIndex = 0;
            int i_max = Integer.MIN_VALUE;
            int i_xMinusY;
            int i_scaled;

            // Worked example: sorted lengths 2,3,4,10,20 give a scale of 5/20 = 0.25 and scaled
            // lengths 0,0,1,2,5, so i minus scaled is 0,1,1,1,-1. The strict > keeps the first
            // maximum, index 1, so the knee is length 3 and the result is raised to 5.
            for (int i = 0; i < i_numSpines; i++) {
                i_scaled = (int)(f_scale * i_spineLengths[i]);
                i_xMinusY = i - i_scaled;
                if (i_xMinusY > i_max) {
                    i_max = i_xMinusY;
                    i_kneeIndex = i;
                }
            }

            return java.lang.Math.max(i_spineLengths[i_kneeIndex], 5);
        } else {
            return sm_i_DEFAULT_SPINEWALK_MIN_LENGTH;
        }
    }

    public Vector spineWalkCutEdges(final Spine aSpine, final XYTable spineTable, final XYTable cornerTable,
            // result Vector edges, created.
            final Vector edges, final float f_strokelikeRatio) {
        final int i_length = aSpine.getNumberOfPoints();
        Vector startUpPairs = null;
        Vector cutPairs;
        Vector preWalkingPairs;
        // One-element arrays act as out-parameters that reducePairs fills for each point.
        final boolean[] b_firstIsCorner = new boolean[1];
        final boolean[] b_secondIsCorner = new boolean[1];
        final float[] f_widthHolder = new float[1];
        final float f_oneMinusAlpha = 1 - sm_f_SPINEWALK_ALPHA;
        boolean b_suddenWidthChange = false, b_hitCorner = false, b_strokelike = false;
        boolean b_startup = true;
        int i_numWalked; // the number of points we've walked without hitting a 'stop' - either a corner, or a
        // sudden shift in width
        float f_lengthToThicknessRatio;
        float f_filteredWidth;
        float f_widthSum;
        int i_start, i_end;

        // End points of a spine are not walked. A junction end keeps its point so that a cut can
        // be made there.
        if (aSpine.getTailJunction().isEnd()) i_start = 1; // skip the end point
        else i_start = 0;

        if (aSpine.getHeadJunction().isEnd()) // skip the end point
        i_end = i_length - 2;
        else i_end = i_length - 1;

        Vector walkingPairs = null;
        Vector pendingPairs = null;
        i_numWalked = 0;
        f_widthSum = f_filteredWidth = 0.0f;
        final Point[] spinePoints = aSpine.getPoints();
        Point aSpinePoint;
        Point adjacentSpinePoint;

        for (int j = i_start; j <= i_end; j++) {
            aSpinePoint = spinePoints[j];
            // For the first point the neighbour is point 1, so the spine needs at least two
            // points.
            adjacentSpinePoint = spinePoints[(j > 0) ? (j - 1) : 1];
            // cutPairs holds the pairs of the previous point walked, so a cut made on a width jump
            // falls just before the point that widened.
            cutPairs = walkingPairs;
            preWalkingPairs = walkingPairs =
                (Vector)spineTable.get(aSpinePoint.getXf(), aSpinePoint.getYf());

            if ((walkingPairs == null) || (walkingPairs.size() == 1)) {
                DebugOutput.print("Warning: less than 2 contour points for spine point "
                    + aSpinePoint.getXf() + "," + aSpinePoint.getYf());
                DebugOutput.println(" Skipping this point");
                continue;
            }

            // walkingPairs is guaranteed to be non-null at this point
            walkingPairs =
                reducePairs(
                        aSpinePoint,
                        adjacentSpinePoint,
                        walkingPairs,
                        b_firstIsCorner,
                        b_secondIsCorner,
                        f_widthHolder,
                        cornerTable);

            // A zero width gives no usable segment. Skipping it also keeps the width sum positive
            // for the ratio divisions below.
            if (f_widthHolder[0] <= 0) continue;

            if (b_startup) {
                // cut edge at the tail unless the tail point is an end
                if (!aSpine.getTailJunction().isEnd())
                startUpPairs = walkingPairs;
                b_startup = false;
                f_filteredWidth = f_widthHolder[0];
                f_widthSum = f_widthHolder[0];
                i_numWalked++;
            } else {
                // Only a widening can start a new segment here. With a filtered width of 3, a
                // width of 6 or more triggers a cut, and any narrowing does not.
                if (f_widthHolder[0] >= sm_f_SPINEWALK_THICKNESS_RATIO * f_filteredWidth) {
                    // sudden change in width - cut edge here
                    f_lengthToThicknessRatio = i_numWalked / (f_widthSum / i_numWalked);
                    b_strokelike = f_lengthToThicknessRatio >= f_strokelikeRatio;
                    // cut here, then restart
                    if (b_strokelike) {
                        // startUpPairs is set only at the first walked point when the tail is not
                        // an end, and it is cleared at every restart. The tail cut is therefore
                        // emitted only through the first segment that is judged strokelike.
                        if (startUpPairs != null) {
                            // startUpPairs is at tail which is non-end, so store it
                            addSpineWalkCutEdge(startUpPairs, edges);
                        }

                        // a pending cut is now worthwhile as well
                        if (pendingPairs != null) {
                            addSpineWalkCutEdge(pendingPairs, edges);
                            pendingPairs = null; // don't cut again further down
                        }

                        // and cut here to end
                        addSpineWalkCutEdge(cutPairs, edges);
                    } else {
                        // A segment that is too short for its width is not cut yet. Its cut is
                        // kept here and emitted only if a later segment is strokelike. A newer
                        // pending cut replaces an older one.
                        pendingPairs = cutPairs;
                    }

                    f_filteredWidth = f_widthHolder[0];
                    f_widthSum = f_widthHolder[0];
                    i_numWalked = 1;
                    startUpPairs = null;
                } else {
                    // Exponential filter. With alpha 0.5, a filtered width of 4 and a new width of
                    // 6 give 5.
                    f_filteredWidth = f_oneMinusAlpha * f_filteredWidth + sm_f_SPINEWALK_ALPHA * f_widthHolder[0];
                    i_numWalked++;
                    f_widthSum += f_widthHolder[0];

                    // A corner on either side ends the segment. Both counters restart from this
                    // point whether or not a cut is made.
                    if ((b_firstIsCorner[0] || b_secondIsCorner[0])) {
                        f_lengthToThicknessRatio = i_numWalked / (f_widthSum / i_numWalked);
                        b_strokelike = f_lengthToThicknessRatio >= f_strokelikeRatio;

                        if (b_strokelike) {
                            if (startUpPairs != null) {
                                addSpineWalkCutEdge(startUpPairs, edges);
                            }

                            if (pendingPairs != null) {
                                addSpineWalkCutEdge(pendingPairs, edges);
                                pendingPairs = null;
                            }

                            // cut at the corner right away
                            addSpineWalkCutEdge(walkingPairs, edges);
                        } else {
                            pendingPairs = cutPairs;
                        }

                        f_filteredWidth = f_widthHolder[0];
                        f_widthSum = f_widthHolder[0];
                        i_numWalked = 1;
                        startUpPairs = null;
                    } else {
                        // On the last point with a junction head, the remaining segment is cut at
                        // the head if it is strokelike.
                        if ((j == i_end) && !aSpine.getHeadJunction().isEnd()) // last point and the head is
                        // not an end: cut here if worthwhile
                        {
                            f_lengthToThicknessRatio = i_numWalked / (f_widthSum / i_numWalked);
                            b_strokelike = f_lengthToThicknessRatio >= f_strokelikeRatio;

                            if (b_strokelike) {
                                if (startUpPairs != null) {
                                    addSpineWalkCutEdge(startUpPairs, edges);
                                }

                                if (pendingPairs != null) {
                                    addSpineWalkCutEdge(pendingPairs, edges);
                                    pendingPairs = null;
                                }

                                // cut at the head
                                addSpineWalkCutEdge(walkingPairs, edges);
                            }
                        }
                    }
                }
            }
        }

        // This is the same Vector passed in, with the new edges appended.
        return edges;
    }

    protected void addSpineWalkCutEdge(
        final Vector cutPairs,
        final Vector edges) {
        // Only the first two pairs are used, so cutPairs must hold at least two. The cut angle is
        // left as NaN.
        ObjectIntPair pair = (ObjectIntPair)cutPairs.elementAt(0);
        CurveArray contour = (CurveArray)pair.m_object;
        int i_index = pair.m_int;
        final Point contourPointA = contour.getIthPoint(i_index);
        final CutPoint cutPointA = new CutPoint(contourPointA, contour, i_index, Float.NaN);
        pair = (ObjectIntPair)cutPairs.elementAt(1);
        contour = (CurveArray)pair.m_object;
        i_index = pair.m_int;
        final Point contourPointB = contour.getIthPoint(i_index);
        final CutPoint cutPointB = new CutPoint(contourPointB, contour, i_index, Float.NaN);
        final CutEdge anEdge = new CutEdge(cutPointA, cutPointB, Geometry.twoPointDistance(cutPointA, cutPointB));
        // The edge is linked into both cut points as well as added to the result.
        cutPointA.addEdge(anEdge);
        cutPointB.addEdge(anEdge);
        edges.addElement(anEdge);
    }

    // Reduce the contour pairs to one point on each side of the spine,
    // also set the corner status of both and the distance between them
    public Vector reducePairs(
        final Point aSpinePoint,
        final Point adjacentSpinePoint,
        final Vector contourIndexPairs,
        final boolean[] b_firstIsCorner,
        final boolean[] b_secondIsCorner,
        final float[] f_distanceHolder,
        final XYTable cornerTable) {
        final int i_numPairs = contourIndexPairs.size();

        // Exactly two pairs are taken as one point per side with no side test.
        if (i_numPairs == 2) {
            // get the corner info
            ObjectIntPair pair = (ObjectIntPair)contourIndexPairs.elementAt(0);
            Point pointA = ((CurveArray)pair.m_object)
                .getIthPoint(pair.m_int);
            pair = (ObjectIntPair)contourIndexPairs.elementAt(1);

            final Point pointB = ((CurveArray)pair.m_object)
                .getIthPoint(pair.m_int);

            b_firstIsCorner[0] = (cornerTable.get(pointA.getXf(), pointA.getYf())) != null;
            b_secondIsCorner[0] = (cornerTable.get(pointB.getXf(), pointB.getYf())) != null;

            f_distanceHolder[0] = Geometry.twoPointDistance(pointA, pointB);

            // The same Vector from the spine table is returned, not a copy, so callers that change
            // it change the cached table.
            return contourIndexPairs; // no reduction possible
        }

        // the result is of the form (ObjectIntPair(curve,ind_of_an_outer_contour_point))
        // i.e. remove all but one from each side

        final Point[] points = new Point[i_numPairs];
        // true = left of the spine segment, false = right of it
        final boolean[] b_leftOfSpine = new boolean[i_numPairs];
        ObjectIntPair curr_pair;
        CurveArray contour;
        int i_index;
        Point pointA;
        Point pointB;

        for (int i = 0; i < i_numPairs; i++) {
            curr_pair = (ObjectIntPair)contourIndexPairs.elementAt(i);
            pointA = ((CurveArray)curr_pair.m_object).getIthPoint(curr_pair.m_int);
            points[i] = pointA;
            b_leftOfSpine[i] = Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(pointA, aSpinePoint,
                    adjacentSpinePoint);
        }

        int i_bestA = 0, i_bestB = 1; // just any pair
        // Float.MIN_VALUE is the smallest positive float, so an angle of zero never wins. If no
        // pair straddles the spine, the first two pairs are kept.
        float f_bestAngle = Float.MIN_VALUE;
        float f_angle;

        for (int i = 0; i < i_numPairs; i++)
            for (int j = i + 1; j < i_numPairs; j++)
                if (b_leftOfSpine[i] != b_leftOfSpine[j]) {
                    f_angle = Geometry.angleBetweenTwoLines(aSpinePoint, adjacentSpinePoint, points[i], points[j]);
                    if (f_angle > f_bestAngle) {
                        f_bestAngle = f_angle;
                        i_bestA = i;
                        i_bestB = j;
                    }
                }

        // XXXX should make up a straight cut in case of an all-left or all-right
        // configuration
        final Vector v_return = new Vector(2);
        v_return.addElement(contourIndexPairs.elementAt(i_bestA));
        v_return.addElement(contourIndexPairs.elementAt(i_bestB));

        pointA = points[i_bestA];
        pointB = points[i_bestB];

        // now get the corner status and the distance between these
        b_firstIsCorner[0] = (cornerTable.get(pointA.getXf(), pointA.getYf())) != null;
        b_secondIsCorner[0] = (cornerTable.get(pointB.getXf(), pointB.getYf())) != null;

        f_distanceHolder[0] = Geometry.twoPointDistance(pointA, pointB);

        return v_return;
    }

    public static DList doSplits(final DList cf2_list, final float length_width_threshold) {
        return splitCF2sIntoStrokelikeObjectsAndRemainingBlobs(cf2_list, length_width_threshold);
    }

    public static DList splitCF2sIntoStrokelikeObjectsAndRemainingBlobs(
            final DList cf2_list,
            final float length_width_threshold) {
        DList split_up_cf2s = new DList();
        final Enumeration cf2s_iterator = cf2_list.elements();

        while (cf2s_iterator.hasMoreElements()) {
            final ConnectedFigure2 cf2 = (ConnectedFigure2)cf2s_iterator.nextElement();
            final DList this_split_cf2s = cf2.splitIntoStrokelikeObjectsAndRemainingBlobs(length_width_threshold);
            split_up_cf2s = Util.nappend(split_up_cf2s, this_split_cf2s);
        }

        return split_up_cf2s;
    }

    // split off the strokelike spines and rework the spines of every resulting figure
    public DList splitIntoStrokelikeObjectsAndRemainingBlobs(
        final float length_width_threshold) {
        DList split_cf2s = new DList();
        final XYTable cut_edge_loc_table = new XYTable();
        reworkSpines();
        spinesWalkDetermineLocalValidity();
        // The split fills cut_edge_loc_table, which each resulting figure then uses in its
        // validity pass, so the split must come first.
        split_cf2s = splitOffStrokelikeSpines(length_width_threshold, cut_edge_loc_table);
        final Enumeration split_cf2s_iterator = split_cf2s.elements();

        while (split_cf2s_iterator.hasMoreElements()) {
            final ConnectedFigure2 split_cf2 = (ConnectedFigure2)split_cf2s_iterator.nextElement();
            split_cf2.reworkSpines();
            split_cf2.spinesWalkDetermineLocalValidity(cut_edge_loc_table);
        }

        return split_cf2s;
    }

    public static void reworkCF2sSpines(final DList cf2_list) {
        final Enumeration iterator = cf2_list.elements();
        ConnectedFigure2 cf2;

        while (iterator.hasMoreElements()) {
            cf2 = (ConnectedFigure2)iterator.nextElement();
            cf2.reworkSpines();
        }

        cf2sSpinesWalkDetermineLocalWidth(cf2_list);
    }

    public void reworkSpines() {
        spinesWalkDetermineLocalValidity();
        bridgeBridgeableJunctions();
        CurveStructure.breakUpSpinesAtCorners(m_spines, m_junctions);
        // Width is measured last, after spines have been bridged and broken at corners.
        spinesWalkDetermineLocalWidth();
    }

    public static void reworkCF2sSpines(
        final DList cf2_list,
        final XYTable spineTable) {
        final Enumeration iterator = cf2_list.elements();
        ConnectedFigure2 cf2;

        while (iterator.hasMoreElements()) {
            cf2 = (ConnectedFigure2)iterator.nextElement();
            cf2.reworkSpines(spineTable);
        }

        cf2sSpinesWalkDetermineLocalWidth(cf2_list);
    }

    public void reworkSpines(
        final XYTable spineTable) {
        spinesWalkDetermineLocalValidity(spineTable);
        bridgeBridgeableJunctions();
        CurveStructure.breakUpSpinesAtCorners(m_spines, m_junctions);
        spinesWalkDetermineLocalWidth();
    }

    public static int SPINE_MIN_LENGTH = 4;
    public static float MIN_LENGTH_WIDTH_RATIO = 1.5f;

    public static void cf2sSpinesWalkDetermineLocalValidity(
        final DList cf2_list) {
        final Enumeration iterator = cf2_list.elements();

        while (iterator.hasMoreElements())
            ((ConnectedFigure2)iterator.nextElement()).spinesWalkDetermineLocalValidity();
    }
}
