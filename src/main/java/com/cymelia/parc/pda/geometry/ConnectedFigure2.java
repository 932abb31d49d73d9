package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.connectedfigureclassifier.ConnectedFigure2Classifier;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.XYTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import com.cymelia.parc.pda.util.IntVector;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.Util;
import java.util.Collection;
import com.cymelia.parc.pda.util.ObjectIntPair;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.tokens.s;
import java.util.List;

import jigl.image.BinaryImage;

public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {

    // contains CurveArrays
    protected Vector<CurveArray> m_contours = new Vector<>(1);
    protected Vector<ThinnedContourCurveArray> m_thinnedContours = new Vector<>(1);
    protected Vector<Spine> m_spines = new Vector<>(1);

    // contains Junctions
    protected Vector<Junction> m_junctions = new Vector<>();

    // contains Junctions
    protected Vector<Junction> m_ends = new Vector<>(2);

    // will contain the parent (ConnectedFigure2) if there is one.
    protected ConnectedFigure2 m_parent = null;

    // contains the classification distribution array, returned from a
    // classification trial test.
    protected float[] m_f_classificationDistribution;

    // the type of the ConnectedFigure2, whether it is a simple box, ellipse, or
    // what.
    int m_i_type = UNCLASSIFIED_TYPE;

    protected transient Bitmap m_cachedBitmap;
    protected transient Bitmap m_source_bitmap;

    protected transient Vector<CornerPoint> m_cornerPoints;

    protected transient XYTable m_spinePointsToContourTable;

    protected transient float m_f_maximumRadius = -1;

    // for debugging help.
    protected static final long CFDEBUG = 0x20;

    Spine m_principal_spine = null;

    /** the number of the connectivity used in labelcc */
    public static final int m_4_CONNECTED = 1;

    /** the number of the connectivity used in labelcc */
    public static final int m_8_CONNECTED = 2;

    // the default connectivity of ConnectedFigure2
    public static int m_default_connectivity = m_8_CONNECTED;

    public static BinaryImage last_tb;
    public static BinaryImage last_jb;

    // the bitmap most recently passed to readoutFigures
    public static Bitmap m_last_bitmap;

    // the figure array at the time a spine fell into a region without a figure
    public static ConnectedFigure2[] figures_debug;

    // the default connectivity can be set and gotten for this classes static
    // methods dealing only with setting/getting data pixels, not for
    // constructor Bitmap construction or other Bitmap methods.
    public static void setDefaultConnectivity(int val) {
        // An invalid value is reported but still stored.
        if ((val != m_4_CONNECTED) && (val != m_8_CONNECTED))
            DebugOutput
                    .println("Problem in ConnectedFigure2: trying to set connectivity to "
                            + val
                            + " which is neither m_4_CONNECTED nor m_8_CONNECTED");
        m_default_connectivity = val;
    }

    /**
     * This returns the classifier's list, not the figures read out.
     */
    public static DList readoutClassifiedAndSplitFigures(Bitmap theBitmap,
            int connectivity) {

        ConnectedFigure2[] firstFigs = readoutFigures(theBitmap, false,
                connectivity);
        return ConnectedFigure2Classifier.classifyFigures(firstFigs, theBitmap
                .getWidth(), theBitmap.getHeight(), 0);
    }

    public static DList readoutClassifiedFiguresAsDList(Bitmap theBitmap,
            int connectivity) {

        DList list = new DList();
        ConnectedFigure2[] firstFigs = readoutFigures(theBitmap, false,
                connectivity);

        // Only the side effects of classifyFiguresNoSplit on firstFigs are used; its result is
        // ignored.
        ConnectedFigure2Classifier.classifyFiguresNoSplit(firstFigs, null,
                theBitmap.getWidth(), theBitmap.getHeight(), null);

        int i_end = firstFigs.length;

        for (int i = 0; i < i_end; i++) {
            list.add(firstFigs[i]);
        }
        return list;

    }

    public static ConnectedFigure2[] readoutClassifiedFigures(Bitmap theBitmap,
            int connectivity) {

        ConnectedFigure2[] firstFigs = readoutFigures(theBitmap, false,
                connectivity);

        ConnectedFigure2Classifier.classifyFiguresNoSplit(firstFigs, null,
                theBitmap.getWidth(), theBitmap.getHeight(), null);

        return firstFigs;
    }

    public static DList readoutFiguresAsDList(Bitmap theBitmap, int connectivity) {
        DList list = new DList();
        ConnectedFigure2[] cf2_array = readoutFigures(theBitmap, false,
                connectivity);

        int i_end = cf2_array.length;

        for (int i = 0; i < i_end; i++) {
            list.add(cf2_array[i]);
        }

        return list;
    }

    public static ArrayList<ConnectedFigure2> readoutFiguresAsArrayList(Bitmap theBitmap) {
        return readoutFiguresAsArrayList(theBitmap, m_default_connectivity);
    }

    public static ArrayList<ConnectedFigure2> readoutFiguresAsArrayList(Bitmap theBitmap,
            int connectivity) {
        ArrayList<ConnectedFigure2> cf2_al = new ArrayList<>();
        ConnectedFigure2[] cf2_array = readoutFigures(theBitmap, false,
                connectivity);

        int i_end = cf2_array.length;
        for (int i = 0; i < i_end; i++) {
            cf2_al.add(cf2_array[i]);
        }

        return cf2_al;
    }

    public static DList readoutFiguresContoursOnlyAsDList(Bitmap theBitmap,
            int connectivity) {
        DList list = new DList();
        ConnectedFigure2[] cf2_array = readoutFiguresContoursOnly(theBitmap,
                false, connectivity);

        int i_end = cf2_array.length;
        for (int i = 0; i < i_end; i++) {
            list.add(cf2_array[i]);
        }

        return list;
    }

    /**
     * Bitmaps equal under equals collapse to one entry in the returned set.
     */
    public static Set<Bitmap> readoutConnectedComponentBitmaps(
            Bitmap bitmap) {

        HashSet<Bitmap> bos = new HashSet<>();
        ConnectedFigure2[] cf2_array = readoutFiguresContoursOnly(bitmap,
                false, m_default_connectivity);
        for (ConnectedFigure2 cf2 : cf2_array)
            bos.add(cf2.getBitmap());
        return bos;

    }

    public static Set<Bitmap> readoutConnectedComponentBitmaps(
            Bitmap bitmap, int connectivity) {

        HashSet<Bitmap> bos = new HashSet<>();
        ConnectedFigure2[] cf2_array = readoutFiguresContoursOnly(bitmap,
                false, connectivity);
        for (ConnectedFigure2 cf2 : cf2_array)
            bos.add(cf2.getBitmap());
        return bos;

    }

    // returns an array
    public static ConnectedFigure2[] readoutFigures(Bitmap theBitmap) {
        return readoutFigures(theBitmap, false, m_default_connectivity);
    }

    // returns an array
    public static ConnectedFigure2[] readoutFigures(Bitmap theBitmap,
            int connectivity) {
        return readoutFigures(theBitmap, false, connectivity);
    }

    /** the labelling mode label4cc or labelcc is connectivity dependent */
    public static ConnectedFigure2[] readoutFigures(Bitmap theBitmap,
            boolean b_cutMarkedBinary, int connectivity) {
        // This is recorded even if the readout then fails.
        m_last_bitmap = theBitmap;
        float f_xdisplacement = theBitmap.getX();
        float f_ydisplacement = theBitmap.getY();

        int i_width;
        int i_height;

        byte[] binary_1d_byte_array;

        // Depth 0 reads the BinaryImage directly and depth 1 thresholds. Other depths use the
        // alpha channel, first making the background transparent, which changes theBitmap itself.
        if (theBitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
            binary_1d_byte_array = ((BinaryImage) theBitmap.getJiglImage())
                    .getData1d(false); // the false
            // means there is no copy made, and if you modify the byte array,
            // you will be
            // modifying the data in the actual BinaryImage
        } else if (theBitmap.getImageDepth() == Bitmap.sm_by_GREY) {
            binary_1d_byte_array = theBitmap.thresholdReturnMask(0);
        }
        else {
            // This mutates the caller's bitmap before labelling.
            if (!theBitmap.isBackgroundTransparent())
                theBitmap.makeBackgroundTransparent();
            binary_1d_byte_array = ((AlphaColorImage2) theBitmap.getJiglImage())
                    .getAlphaAsByteArray();
        }

        i_width = theBitmap.getWidth();
        i_height = theBitmap.getHeight();

        int[] i_maxLabelHolder = new int[1];

        int[] regionIds;

        if (connectivity == m_8_CONNECTED) {
            regionIds = labelcc(binary_1d_byte_array, i_width, i_height,
                    i_maxLabelHolder);
        } else if (connectivity == m_4_CONNECTED) {
            regionIds = label4cc(binary_1d_byte_array, i_width, i_height,
                    i_maxLabelHolder);
        } else {
            DebugOutput
                    .println("ConnectedFigure2 problem connectivity "
                            + connectivity
                            + " is neither 4_CONNECTED nor 8_CONNECTED");
            return null;
        }

        if (regionIds == null)
            return new ConnectedFigure2[0];

        // A null return, not an empty array, means the connectivity was neither m_4_CONNECTED nor
        // m_8_CONNECTED; the wrappers that loop over the result do not check for it.
        MidCrack aMidCrack = new MidCrack(binary_1d_byte_array, (float) 0,
                (float) 0, i_width, i_height);

        aMidCrack.setCutMarkedBinary(b_cutMarkedBinary);

        // The unthinned contours must be read out before midCrackContourThinEdgeLink changes
        // aMidCrack. The two lists are walked in step below, so both must come from the same
        // MidCrack in the same order.
        DList contours = aMidCrack.getEdgeLinkMCCCurveArrays(connectivity);

        aMidCrack.midCrackContourThinEdgeLink(Integer.MAX_VALUE);

        // original thinnedContours
        DList thinnedContours = aMidCrack.getEdgeLinkMCCCurveArrays();

        Bitmap thinnedBitmap = aMidCrack.makeBitmap();

        BinaryImage thinnedBinary = (BinaryImage) thinnedBitmap.getJiglImage();

        BinaryImage juncBinary = CurveArray.findJunctionsFast(thinnedBinary,
                null, null);

        DList eight_connected_touching_junction_list = null;

        if (connectivity == m_4_CONNECTED) {
            // now look for (4) neighbors of each of the pixels of the original
            // binary
            // that may be associated with junctions in the thinbinary, but that
            // do not have 4-neighbors. If those points have 8-neighbors that
            // are
            // junctions in the junc binary, mark those points as also being
            // junctions.

            eight_connected_touching_junction_list = mark8ConnectedTouchPointsAsJunctions(
                    binary_1d_byte_array, i_width, i_height, juncBinary);
        }

        Hashtable<Integer, Junction> junctionTable = new Hashtable<>();

        DList spines = CurveArray.accumulateCurveArraysFromThinnedBinaryImage(
                thinnedBinary, juncBinary, junctionTable, true, false, false);

        if (connectivity == m_4_CONNECTED) {
            // now take back out the ones that had been added from the
            // eight-neighbor analysis

            Enumeration ec_iterator = eight_connected_touching_junction_list
                    .elements();
            Point point;
            while (ec_iterator.hasMoreElements()) {
                point = (Point) ec_iterator.nextElement();
                juncBinary.set((int) point.getXf(), (int) point.getYf(), 0);

            }

        }

        // chains of adjacent junction pixels
        DList interJunctionSpines = CurveArray
                .accumulateCurveArraysFromThinnedBinaryImage(juncBinary,
                        new BinaryImage(i_width, i_height, (byte) 0), null,
                        true, true, false);

        Enumeration<Spine> enumerator = interJunctionSpines.elements();

        while (enumerator.hasMoreElements()) {

            Spine interJunctionSpine = enumerator.nextElement();

            int i_length = interJunctionSpine.getNumberOfPoints();
            // A chain of one junction pixel has no neighbouring pair to link.
            if (i_length <= 1)
                continue;

            Point[] interPoints = interJunctionSpine.getPoints();

            for (int i = 0; i < i_length - 1; i++) {

                // get back all the endpoints of the segments made up

                Point pointA = interPoints[i];
                Point pointB = interPoints[i + 1];

                Junction junctionA = null;
                // The key is x + i_width * y, the same row-major index used into regionIds. With
                // i_width = 100, the point (5, 2) gives key 205. Junctions created during spine
                // accumulation are looked up by this key, so each pixel maps to a single Junction.
                Integer IkeyA = new Integer((int) pointA.getXf()
                        + (int) (i_width * pointA.getYf()));

                junctionA = junctionTable.get(IkeyA);
                if (junctionA == null) {
                    junctionA = new Junction((int) pointA.getXf(), (int) pointA
                            .getYf());
                    junctionTable
                            .put(IkeyA,
                                    junctionA);

                }

                Junction junctionB = null;
                Integer IkeyB = new Integer((int) pointB.getXf()
                        + (int) (i_width * pointB.getYf()));

                junctionB = junctionTable.get(IkeyB);
                if (junctionB == null) {
                    junctionB = new Junction((int) pointB.getXf(), (int) pointB
                            .getYf());
                    junctionTable
                            .put(IkeyB,
                                    junctionB);

                }

                // add the Points A and B to the Junction tables, removing dupes
                // make each wire another local Spine.

                Point[] onePoints = new Point[1];
                onePoints[0] = pointA;
                // Each adjacent pair of junction pixels gets its own spine holding only pointA,
                // wired to both junctions. This keeps the junction graph connected across runs of
                // junction pixels.
                Spine onePointSpine = new Spine(onePoints, 2);

                junctionA.addCurve(onePointSpine);
                junctionB.addCurve(onePointSpine);

                onePointSpine.assignJunctions(junctionA, junctionB);

                spines.add(onePointSpine);

            }

        }

        // number is one more as 0 points to background, >0 number points to the
        // figure of that region

        ConnectedFigure2[] figures = new ConnectedFigure2[i_maxLabelHolder[0] + 1];

        Enumeration enumCont = contours.elements();

        Enumeration enumThin = thinnedContours.elements();

        int i_numfigs = 0;

        while (enumCont.hasMoreElements()) {
            EdgeLinkMCCCCurveArray elcurve = (EdgeLinkMCCCCurveArray) enumCont
                    .nextElement();
            // This assumes thinnedContours has one entry per contour, in the same order. If it
            // were shorter, nextElement would throw NoSuchElementException.
            EdgeLinkMCCCCurveArray elthin = (EdgeLinkMCCCCurveArray) enumThin.nextElement();

            int i_region;

            if (elcurve.isHole()) {
                // Contour start points are in doubled (mid-crack) coordinates, so halving gives a
                // pixel. A hole's start pixel lies inside the figure around it. For an outer
                // contour the figure pixel is one row further down, unless y0h is negative. For
                // example, with x0h = 6 and y0h = 4, a hole reads regionIds[3 + 2 * i_width] and
                // an outer contour reads regionIds[3 + 3 * i_width].
                i_region = regionIds[(elcurve.x0h / 2 + (elcurve.y0h / 2)
                        * i_width)];
            } else
                i_region = regionIds[(elcurve.x0h / 2 + (elcurve.y0h / 2 + (elcurve.y0h < 0 ? 0
                        : 1))
                        * i_width)];

            ConnectedFigure2 aFigure = figures[i_region];

            if (aFigure == null) {
                aFigure = new ConnectedFigure2();
                figures[i_region] = aFigure;
                ++i_numfigs;
            }

            if (elcurve.isHole()) {
                CurveArray aContour = elcurve.curveArray();
                aContour.setHole(true);
                aContour.setClosed(true);
                aFigure.m_contours.addElement(aContour);

                ThinnedContourCurveArray aThinnedContour = elthin
                        .thinnedContourCurveArray(elcurve, aContour);
                aThinnedContour.setHole(true);
                aThinnedContour.setClosed(true);
                aFigure.m_thinnedContours.addElement(aThinnedContour);
            } else {
                CurveArray aContour = elcurve.curveArray();
                aContour.setHole(false);
                aContour.setClosed(true);
                // Outer contours go to the front and holes are appended. A figure's outer boundary
                // therefore sits at index 0 whatever order the contours arrive in.
                // m_thinnedContours is kept parallel to m_contours.
                aFigure.m_contours.insertElementAt(aContour, 0);

                ThinnedContourCurveArray aThinnedContour = elthin
                        .thinnedContourCurveArray(elcurve, aContour);
                aThinnedContour.setHole(false);
                aThinnedContour.setClosed(true);
                aFigure.m_thinnedContours.insertElementAt(aThinnedContour, 0);
            }
        }

        enumerator = spines.elements();

        while (enumerator.hasMoreElements()) {

            Spine carray = enumerator.nextElement();

            // A spine is assigned to a figure by the region of its first point.
            int i_region = regionIds[(int) (carray.getFirstPoint().getXf() + carray
                    .getFirstPoint().getYf()
                    * i_width)];

            ConnectedFigure2 aFigure = figures[i_region];

            // A spine whose region has no figure is dropped. The whole figures array is kept in
            // figures_debug.
            if (aFigure == null) {
                // should not happen; keep the figures for inspection
                DebugOutput.println("for some reason figures[" + i_region
                        + "] is null");
                figures_debug = figures;
                continue;
            }
            aFigure.m_spines.addElement(carray);
        }

        Enumeration<Junction> enumJunction = junctionTable.elements();

        while (enumJunction.hasMoreElements()) {
            Junction aJunction = enumJunction.nextElement();
            int i_junctionIndex = (int) (aJunction.getXf() + aJunction.getYf()
                    * i_width);
            int i_region = regionIds[i_junctionIndex];

            // junctions may lie in regions without a figure
            ConnectedFigure2 aFigure = figures[i_region];

            // Junctions in regions with no contour are dropped.
            if (aFigure == null)
                continue;

            // End junctions and inner junctions are kept in separate lists on the figure.
            if (aJunction.isEnd()) {
                aFigure.m_ends.addElement(aJunction);
            } else {
                if (aFigure.m_junctions == null)
                    aFigure.m_junctions = new Vector<>(1);
                aFigure.m_junctions.addElement(aJunction);
            }
        }

        // lastly we need to translate the stuff back
        boolean b_doTranslate = (f_xdisplacement != 0 || f_ydisplacement != 0);

        ConnectedFigure2[] returnedFigures = new ConnectedFigure2[i_numfigs];
        int j = 0;

        // Null entries are dropped; the figures come back in ascending region label order.
        for (int i = 0; i < figures.length; i++) {
            ConnectedFigure2 aFigure = figures[i];
            if (aFigure != null) {

                if (b_doTranslate)
                    aFigure.translate(f_xdisplacement, f_ydisplacement);

                returnedFigures[j++] = aFigure;
            }

        }

        return returnedFigures;
    }

    // returns an array
    public static ConnectedFigure2[] readoutFiguresContoursOnly(
            Bitmap theBitmap, boolean b_cutMarkedBinary) {
        return readoutFiguresContoursOnly(theBitmap, b_cutMarkedBinary,
                m_default_connectivity);
    }

    public static Set<ConnectedFigure2> readoutFiguresContoursOnlyAsSet(
            Bitmap theBitmap, boolean b_cutMarkedBinary) {
        Set<ConnectedFigure2> cf2Set = new HashSet<>();
        ConnectedFigure2[] cf2s = readoutFiguresContoursOnly(theBitmap,
                b_cutMarkedBinary, m_default_connectivity);
        for (ConnectedFigure2 cf2 : cf2s)
            cf2Set.add(cf2);
        return cf2Set;
    }

    /**
     * Every bitmap is read out with the default connectivity, and results from all bitmaps are
     * merged into one set.
     */
    public static Set<ConnectedFigure2> readoutFiguresContoursOnly(
            Set<Bitmap> bitmaps, boolean b_cutMarkedBinary) {
        Set<ConnectedFigure2> cf2Set = new HashSet<>();
        for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext();) {
            Bitmap aBitmap = it.next();
            // bitmaps narrower or lower than two pixels are skipped
            if (aBitmap.getWidth() >= 2 && aBitmap.getHeight() >= 2)
                for (ConnectedFigure2 cf2 : readoutFiguresContoursOnly(
                        aBitmap, b_cutMarkedBinary))
                    cf2Set.add(cf2);
        }

        return cf2Set;
    }

    public static ArrayList<ConnectedFigure2> readoutFiguresContoursOnlyAsArrayList(
            Bitmap theBitmap) {
        return readoutFiguresContoursOnlyAsArrayList(theBitmap,
                m_default_connectivity);
    }

    public static ArrayList<ConnectedFigure2> readoutFiguresContoursOnlyAsArrayList(
            Bitmap theBitmap, int connectivity) {
        ArrayList<ConnectedFigure2> cf2s_al = new ArrayList<>();
        ConnectedFigure2[] cf2_array = readoutFiguresContoursOnly(theBitmap,
                false, connectivity);

        int num_cf2s = cf2_array.length;
        for (int i = 0; i < num_cf2s; i++) {
            cf2s_al.add(cf2_array[i]);
        }

        return cf2s_al;
    }

    /**
     * This is the same readout as readoutFigures, without thinning, spines or junctions, so only
     * m_contours is filled. The depth 1 threshold call here takes no argument.
     */
    public static ConnectedFigure2[] readoutFiguresContoursOnly(
            Bitmap theBitmap, boolean b_cutMarkedBinary, int connectivity) {
        float f_xdisplacement = theBitmap.getX();
        float f_ydisplacement = theBitmap.getY();

        int i_width;
        int i_height;

        byte[] binary_1d_byte_array;

        if (theBitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
            binary_1d_byte_array = ((BinaryImage) theBitmap.getJiglImage())
                    .getData1d(false); // the false
            // means there is no copy made, and if you modify the byte array,
            // you will be
            // modifying the data in the actual BinaryImage
        } else if (theBitmap.getImageDepth() == Bitmap.sm_by_GREY) {
            binary_1d_byte_array = theBitmap.thresholdReturnMask();
        }
        else {
            if (!theBitmap.isBackgroundTransparent())
                theBitmap.makeBackgroundTransparent();
            binary_1d_byte_array = ((AlphaColorImage2) theBitmap.getJiglImage())
                    .getAlphaAsByteArray();
        }

        i_width = theBitmap.getWidth();
        i_height = theBitmap.getHeight();

        int[] i_maxLabelHolder = new int[1];

        int[] regionIds;

        if (connectivity == m_8_CONNECTED) {
            regionIds = labelcc(binary_1d_byte_array, i_width, i_height,
                    i_maxLabelHolder);
        } else if (connectivity == m_4_CONNECTED) {
            regionIds = label4cc(binary_1d_byte_array, i_width, i_height,
                    i_maxLabelHolder);
        } else {
            DebugOutput
                    .println("ConnectedFigure2 problem connectivity "
                            + connectivity
                            + " is neither 4_CONNECTED nor 8_CONNECTED");
            return null;
        }

        if (regionIds == null)
            return new ConnectedFigure2[0];

        MidCrack aMidCrack = new MidCrack(binary_1d_byte_array, (float) 0,
                (float) 0, i_width, i_height);

        aMidCrack.setCutMarkedBinary(b_cutMarkedBinary);

        DList contours = aMidCrack.getEdgeLinkMCCCurveArrays(connectivity);

        ConnectedFigure2[] figures = new ConnectedFigure2[i_maxLabelHolder[0] + 1];

        Enumeration enumCont = contours.elements();

        int i_numfigs = 0;

        // An outer contour goes to the front and holes are appended, so m_contours[0] is the outer
        // boundary.
        while (enumCont.hasMoreElements()) {
            EdgeLinkMCCCCurveArray elcurve = (EdgeLinkMCCCCurveArray) enumCont
                    .nextElement();

            int i_region;

            if (elcurve.isHole()) {
                i_region = regionIds[(elcurve.x0h / 2 + (elcurve.y0h / 2)
                        * i_width)];
            } else
                i_region = regionIds[(elcurve.x0h / 2 + (elcurve.y0h / 2 + (elcurve.y0h < 0 ? 0
                        : 1))
                        * i_width)];

            ConnectedFigure2 aFigure = figures[i_region];

            if (aFigure == null) {
                aFigure = new ConnectedFigure2();
                figures[i_region] = aFigure;
                ++i_numfigs;
            }

            if (elcurve.isHole()) {
                CurveArray aContour = elcurve.curveArray();
                aContour.setHole(true);
                aContour.setClosed(true);
                aFigure.m_contours.addElement(aContour);
            } else {
                CurveArray aContour = elcurve.curveArray();
                aContour.setHole(false);
                aContour.setClosed(true);
                aFigure.m_contours.insertElementAt(aContour, 0);
            }
        }

        // lastly we need to translate the stuff back
        boolean b_doTranslate = (f_xdisplacement != 0 || f_ydisplacement != 0);

        ConnectedFigure2[] returnedFigures = new ConnectedFigure2[i_numfigs];
        int j = 0;

        for (int i = 0; i < figures.length; i++) {
            ConnectedFigure2 aFigure = figures[i];
            if (aFigure != null) {

                if (b_doTranslate)
                    aFigure.translate(f_xdisplacement, f_ydisplacement);

                returnedFigures[j++] = aFigure;
            }

        }

        return returnedFigures;
    }

    /**
     * This adapts an iterator of figures into an iterator of their bitmaps. remove removes the
     * figure from the underlying collection.
     */
    public static class IteratorCF2Bitmaps implements Iterator<Bitmap> {

        public IteratorCF2Bitmaps(Iterator<ConnectedFigure2> cf2s) {
            itCF2 = cf2s;
        }

        protected Iterator<ConnectedFigure2> itCF2 = null;

        public boolean hasNext() {
            return itCF2.hasNext();
        }

        public Bitmap next() {
            return itCF2.next().getBitmap();
        }

        public void remove() {
            itCF2.remove();
        }
    }

    static class CCLabel {
        int val = 0;
    }

	
	/**
	 * Labels 4-connected regions of equal value, background included, so every pixel gets a label.
	 * Two row buffers hold the previous row's values and labels. After merging, labels run from 1
	 * to the number of regions. Requires width >= 1 and in.length >= width*height.
	 */
	public static int[] label4cc(
		int[] in, 
		int width,
		int height)
	{
		int[] out = new int[in.length];
		
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// prime the top row
		decodeRow(in, I1, 0, 0, width);
		// The first pixel has no left or upper neighbour, so it always opens label 1.
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++)  
		{
		    int v2 = I1[i-1];
		    int l2 = O1[i-1];
		    // The top row has no row above, so the left pixel stands in for both neighbours and no
		    // equivalence can be recorded.
		    label4Pixel(i, label, I1[i], v2, v2, l2, l2, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			for (int i = 0; i < width; i++) {
				int v0 = I2[i];
				int v1 = I1[i];
				int l1 = O1[i];
				if (i == 0) {
					// At the left edge the pixel above stands in for the missing left neighbour.
					label4Pixel(i, label, v0, v1, v1, l1, l1, ec1, ec2, O2);
				} else {
					int v2 = I2[i-1];
					int l2 = O2[i-1];
					label4Pixel(i, label, v0, v1, v2, l1, l2, ec1, ec2, O2);
				}
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			// After the swap, I1 and O1 hold the row just finished, which becomes the row above
			// for the next pass.
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	/**
	 * Every outcome of the two tests assigns O[i], so every pixel gets a label of at least 1. Two
	 * different labels can meet only when the pixel matches both above and left, and that is the
	 * only case recorded as an equivalence.
	 */
	final static void label4Pixel(
			int i, 
			CCLabel label, 
			int v0, int v1, int v2, 
			int l1, int l2,
			IntVector ec1, IntVector ec2,
			int[] O)
	{
		if (v0 != v1 && v0 != v2) {
			O[i] = ++label.val;
		} else 	if (v0 == v1 && v0 == v2) {
			O[i] = l2;
			if (l1 != l2) {
				ec1.addElement(l1);
				ec2.addElement(l2);
			}
		} else if (v0 == v1) {
			O[i] = l1;
		} else if (v0 == v2) {
			O[i] = l2;
		}
	}
	
	
	/** Copy row y of 'I', starting at x, into the beginning of 'O'.
	 * @param I
	 * @param O
	 * @param x
	 * @param y
	 * @param width of I
	 */
	static void decodeRow(
			int[] I,
			int[] O,	/** the array we will write into */
			int x,		/** x to read from in *I*, i.e. x of (x,y) in I */
			int y,		/** y to index into *I* array */
			int width)	/** width of the image (so we can index into in) - this is for I array */
	{
		// Copies O.length values, so O must be exactly one row long.
		System.arraycopy(I, y*width+x, O, 0, O.length);
	}
	
	static void encodeRow(
			int[] O,
			int[] I,	/** the array we want to write from */
			int x,		/** where we want to write from *in* array, i.e. x of (x,y) in *out* array */
			int y,		/** index into *O* array */
			int width)	/** width of the image (so we can index into out) - this is for O array */
	{
		// copy row from *in* array to *out* matrix at (x,y)
		System.arraycopy(I, 0, O, y*width+x, I.length);
	}
	
	
	
	public static int[] label4cc(
			byte[] in, 
			int width,
			int height)
	{		
		// The maximum label is computed and then discarded.
		int[] i_dummy = new int[1];
		return label4cc(in, width, height, i_dummy);
	}
	
	/** Label 4-connected components.
	 * 
	 * Return the output labeling AND the maximum label in the output array.
	 * The maximum label is stored in the first element of the holder parameter.
	 * @param in
	 * @param width
	 * @param height
	 * @param i_maxLabelHolder result: will contain the maximum label
	 * @return the labeling, or null if width or height is less than 2
	 */
	public static int[] label4cc(
		byte[] in, 
		int width,
		int height,
		int[] i_maxLabelHolder)
	{
		// Returns null for images under 2 pixels in either direction and leaves i_maxLabelHolder
		// untouched.
		if (width < 2 || height < 2) {
			return null;
		}
		
		int[] out = new int[in.length];
		
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// prime the top row
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++)  
		{
		    int v2 = I1[i-1];
		    int l2 = O1[i-1];
		    label4Pixel(i, label, I1[i], v2, v2, l2, l2, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			for (int i = 0; i < width; i++) {
				int v0 = I2[i];
				int v1 = I1[i];
				int l1 = O1[i];
				if (i == 0) {
					label4Pixel(i, label, v0, v1, v1, l1, l1, ec1, ec2, O2);
				} else {
					int v2 = I2[i-1];
					int l2 = O2[i-1];
					label4Pixel(i, label, v0, v1, v2, l1, l2, ec1, ec2, O2);
				}
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		int i_max = 0;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				int i_temp = lut[O[i]];
				O[i] = i_temp;
				if (i_temp > i_max) {
					i_max = i_temp;
				}
			}
			encodeRow(out, O, 0, j, width);
		}

		// Labels are consecutive from 1, so this maximum equals the number of regions.
		i_maxLabelHolder[0] = i_max;
		return out;
	}
	

	/**
	 * 8-connected version of the labeling, with the same null return for narrow images and the
	 * same meaning for the holder.
	 */
	public static int[] labelcc(
			byte[] in, 
			int width,
			int height,
			int[] i_maxLabelHolder)
	{
		if (width < 2 || height < 2) {
			return null;
		}
		
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		// The top row has no row above, so all four neighbours take the left pixel's value and
		// label.
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			
			// read a row from the input
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				// At the left edge the pixel above stands in for the missing left and upper-left
				// neighbours. Their labels are equal, so no equivalence is recorded here.
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur, Lur;
				try {
					ur = I1[1];
					Lur = O1[1];					
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					throw new RuntimeException("width less than 2");
				}				
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				// At the right edge the pixel above stands in for the missing upper-right
				// neighbour.
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		int i_max = 0;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				int i_temp = lut[O[i]];
				O[i] = i_temp;
				if (i_temp > i_max) {
					i_max = i_temp;
				}
			}
			encodeRow(out, O, 0, j, width);
		}
		
		i_maxLabelHolder[0] = i_max;
		return out;
	}
	
	/**
	 * Takes the label of the first neighbour with the same value, checked in the order left,
	 * above, upper-left, upper-right; if none matches, it opens a new label. Left and above touch
	 * diagonally, so when their values agree but their labels differ, the pair is recorded for
	 * merging whatever the current pixel is. No other neighbour pair is recorded here.
	 */
	final static void labelPixel(
			int i,
			CCLabel label, 
			int c, int l, int a, int ul, int ur, 
			int Ll, int La, int Lul, int Lur,
			IntVector ec1, IntVector ec2,
			int[] O)
	{
		if (l == a) {
			if (Ll != La) {
				ec1.addElement(Ll);
				ec2.addElement(La);
			}
		}
		
		if 			(c == l) 	O[i] = Ll;
		else if		(c == a) 	O[i] = La;
		else if 	(c == ul) 	O[i] = Lul;
		else if	 	(c == ur) 	O[i] = Lur;
		else 					O[i] = ++label.val;
	}
	
	
	/**
	 * Renumbers the provisional labels so that each set of equivalent labels gets one number.
	 * Numbers count up from 1 in ascending order of each set's union-find representative, and
	 * entry 0 stays 0. For example, labels 1..5 with representatives 1,2,3,2,5 sort to
	 * 0,1,2,2,3,5, and the table becomes 0,1,2,3,2,4. The largest entry is therefore the number of
	 * classes.
	 */
	static int[] mergeLabels(
			int label,
			IntVector ec1,
			IntVector ec2)
	{
		
		// The equivalent label pairs compose a graph.  This function computes the equivalence classes
		// for the graph nodes.
		int len = label+1;
		
		UnionFind uf = new UnionFind(len);
		
		for (int i = ec1.size()-1; i >= 0; i--) {
			int a = ec1.elementAt(i);
			int b = ec2.elementAt(i);
			uf.union(Math.min(a,b), Math.max(a,b));
		}
		
		// find the representative of each label
		int[] lut0 = new int[len];
		for (int i = label; i > 0; i--) {
			lut0[i] = uf.find(i);
		}
		
		// find the canonical equivalence class numbers
		int[] sorted = new int[len];
		System.arraycopy(lut0, 0, sorted, 0, len);
		quicksort(sorted);
		
		// tmp is indexed by representative, so it must cover the whole label range.
		int[] tmp = new int[len]; // will contain the new eq. class numbers
		int n = 0; // the current eq. class number
		int prev = 0; // the last-seen eq. class
		
		// Label 0 is never unioned, so it is alone in its set and sorted[0] is always 0. Starting
		// at index 1 with prev at 0 keeps it from getting a class number.
		for (int i = 1; i < len; i++) {
			int val = sorted[i];
			if (val == prev) {	// same equivalence class
				continue;
			} else {
				n = n+1;
				tmp[val] = n; // get the new eq. class number
				prev = val;
			}
		}
		
		// create the lut from 'label' number to canonical equiv. class number
		int[] lut = new int[len];
		for (int i = label; i > 0; i--) {
			lut[i] = tmp[lut0[i]];
		}
		
		return lut;
		
	}
	
	
	/** Find the equivalence classes. 
	 * 
	 * The unions recorded in uf define a graph of connected components over the nodes 1 to size-1.
	 * An equivalence class is the "canonical name" of one of the connected components (a natural number),
	 * and an entry in lut gives the equivalence class for the node given by the lut array index.
	 * 
	 * @param uf 
	 * @return	 The "canonical" naming for each connected component in the graph defined
	 *  by the unions recorded in the disjoint-set data structure uf. 
	 */
	static int[] enumerateLabels(UnionFind uf) {
		// Same renumbering as mergeLabels, applied to an already built UnionFind. Node 0 is left
		// out and maps to 0.
		int len = uf.getSize();
		
		// find the representative of each label
		int[] lut0 = new int[len];
		for (int i = len-1; i > 0; i--) {
			lut0[i] = uf.find(i);
		}
		
		// find the canonical equivalence class numbers
		int[] sorted = new int[len];
		System.arraycopy(lut0, 0, sorted, 0, len);
		quicksort(sorted);
		
		int[] tmp = new int[len]; // will contain the new eq. class numbers
		int n = 0; // the current eq. class number
		int prev = 0; // the last-seen eq. class
		
		for (int i = 1; i < len; i++) {
			int val = sorted[i];
			if (val == prev) {	// same equivalence class
				continue;
			} else {
				n = n+1;
				tmp[val] = n; // get the new eq. class number
				prev = val;
			}
		}
		
		// create the lut from 'label' number to canonical equiv. class number
		int[] lut = new int[len];
		for (int i = len-1; i > 0; i--) {
			lut[i] = tmp[lut0[i]];
		}
		
		return lut;
	}
	
	
	/** Label 8-connected components of an image given as an int array.
	 * 
	 * @param in
	 * @param width
	 * @param height
	 * @return the labeling
	 */
	public static int[] labelcc(
			int[] in, 
			int width,
			int height)
	{
		// There is no size check. With width 1 and more than one row, reading I1[1] at the left
		// edge throws ArrayIndexOutOfBoundsException.
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur = I1[1];
				int Lur = O1[1];
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
			
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	public static int[] labelcc(
			byte[] in, 
			int width,
			int height)
	{
		// There is no size check. With width 1 and more than one row, reading I1[1] at the left
		// edge throws ArrayIndexOutOfBoundsException.
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur = I1[1];
				int Lur = O1[1];
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	/** Get a row from I1 starting at x, y, of length width.  Store at beginning of O.
	 * 
	 * @param I1
	 * @param O
	 * @param x
	 * @param y
	 * @param width
	 */
	static void decodeRow (
			byte[] I1, int[] O, 
			int x, 
			int y, 
			int width)
	{
		// The start offset comes from width but the count comes from O.length, so O.length must
		// equal width. Bytes widen with their sign, but values are only compared for equality, so
		// distinct bytes stay distinct.
		for (int j = O.length-1, i_offset = y * width + x + width-1; j >= 0; j--, i_offset--) {
			O[j] = I1[i_offset];
		}
	}
	
	
	/**
	 * Sorts ascending in place. An empty array passes hi0 = -1 and is left unchanged.
	 */
	public static final void quicksort (int[] a) {
		 quicksort(a, 0, a.length-1);
	}
	
	/**
	 * lo0 and hi0 are inclusive bounds.
	 */
	public static final void quicksort (int[] a, int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		int mid;
		
		if (hi0 > lo0) {
			mid = a[(lo0 + hi0)/2];
			while (lo <= hi) {
				while ((lo < hi0) && (a[lo] < mid)) lo++;
				while ((hi > lo0) && a[hi] > mid) hi--;
				
				if (lo <= hi) {
					int t = a[lo];
					a[lo] = a[hi];
					a[hi] = t;
					lo++;
					hi--;
				}
			}
			
			if (lo0 < hi) quicksort(a, lo0, hi);
			if (lo < hi0) quicksort(a, lo, hi0);
		}
	}
	
	/** Create a new figure holding only the outer contour of this figure.
	 * 
	 * @return ConnectedFigure2 with outer contour only
	 */
	public ConnectedFigure2 createConnectedFigure2OfOuterContour() {
		ConnectedFigure2 new_cf2 = new ConnectedFigure2();
		
		Vector outer_contour_vector = new Vector<CurveArray>();

		// the outermost contour is index 0 if there are any contours...
		outer_contour_vector.add(m_contours.elementAt(0));
		
		new_cf2.setContours(outer_contour_vector);
		
		return new_cf2;
	}

	
	/** Mark the pixels of diagonal-only (8-connected) touch points in juncBinary.
	 * 
	 * @return DList of Points
	 */
	public static DList mark8ConnectedTouchPointsAsJunctions(byte[] binary_1d_byte_array, int i_width,
			int i_height, BinaryImage juncBinary) {
		// Scans every 2x2 window. The loops stop one short of each edge so the right and lower
		// reads stay in range. Only exact 0 and 1 values match. A pixel shared by two matching
		// windows, as along a diagonal run, is set again and added to the list twice.
		int widthm1 = i_width - 1;
		int heightm1 = i_height - 1;
		int x, y, bim_ptr;
		byte v1; // 1 if topleft is 1, else 0
		byte v2; // 1 if topright is 1
		byte v3; // 1 if bottomleft is 1
		byte v4; // 1 if bottomright is 1
		DList point_list;
		point_list = new DList();

				for (y = 0; y < heightm1; y++)
					for (x = 0; x < widthm1;x++) {
						bim_ptr = y * i_width + x;
						v1 = binary_1d_byte_array[bim_ptr];
						v2 = binary_1d_byte_array[bim_ptr + 1];
						v3 = binary_1d_byte_array[bim_ptr + i_width];
						v4 = binary_1d_byte_array[bim_ptr + i_width + 1];
						if (v1 == 1 && v2 == 0 && v3 == 0 && v4 == 1) {
							juncBinary.set(x,     y, 1);
							juncBinary.set(x + 1, y + 1, 1);
							point_list.add(new Point (x,     y));
							point_list.add(new Point (x + 1, y + 1));
						} else if (v1 == 0 && v2 == 1 && v3 == 1 && v4 == 0) {
							juncBinary.set(x,     y + 1, 1);
							juncBinary.set(x + 1, y, 1);
							point_list.add(new Point (x,     y + 1));
							point_list.add(new Point (x + 1, y));
						}
					}

		return point_list;
	}



	@Override
	public void describe() {
		
		// Entries in m_ends may be null, and only non-null entries among the first two are
		// counted.
		int end0_cnt = (m_ends.size() < 1) ? 0 : ((m_ends.elementAt(0) == null) ? 0 : 1);
		int end1_cnt = (m_ends.size() < 2) ? 0 : ((m_ends.elementAt(1) == null) ? 0 : 1);
		
		DebugOutput.println(toString() 
				+ " spines: " + ((m_spines == null) ? 0 : m_spines.size()) 
				+ " junctions: " + ((m_junctions == null) ? 0 : m_junctions.size())
				+ " ends: " + (end0_cnt + end1_cnt)
				+ " corners: " + getCornerPoints().size()
				);
	}

	/** Return the probability that this figure is a character.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probCharacter() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		// Indices 10 and 11 also feed other prob methods, so sums across these methods can exceed
		// 1. The distribution needs at least 12 entries here.
		return m_f_classificationDistribution[4] + m_f_classificationDistribution[9] + m_f_classificationDistribution[10] + m_f_classificationDistribution[11];
	}

	/** Return the probability that this figure is a stroke.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probStroke() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[5] +
			   m_f_classificationDistribution[10] +
			   m_f_classificationDistribution[11];
	}	
	
	/** Return the probability that this figure is a long bitmap.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probLongBitmap() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[7] + m_f_classificationDistribution[8];
	}
	
	/** Return the probability that this figure is a blob.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probBlob() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[6] + m_f_classificationDistribution[9];
	}
	
	/** Return the probability that this figure is dust.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probDust() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[3] + m_f_classificationDistribution[11];
	}	

	/** Return the probability that this figure is a scan artifact.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probScanArtifact() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		// Reads index 13, so the distribution needs at least 14 entries.
		return m_f_classificationDistribution[13];
	}	

  //Probability methods
  public float prob(String str_type){
    if(str_type.equals("Character")){
      return probCharacter();
    }else if(str_type.equals("Stroke")){
      return probStroke();
    }else if(str_type.equals("LongBitmap")){
      return probLongBitmap();
    }else if(str_type.equals("Blob")){
      return probBlob();
    }else if(str_type.equals("Dust")){
      return probDust();
    }else if(str_type.equals("ScanArtifact")){
      return probScanArtifact();
    }else{
      // Long names are checked first; any other name is looked up among the short names in
      // typeName. An unknown name gives -1, which indexes outside the distribution array.
      return prob(getType(str_type));
    }
  }
  
  public float prob(int i_type){
    // Without a distribution this throws a RuntimeException instead of a NullPointerException.
    if(m_f_classificationDistribution == null){
      throwNoDistribution();
    }
    return m_f_classificationDistribution[i_type];
  }
 
  /**
   * This returns the stored array itself, so writes to it change this figure's probabilities.
   */
  public float[] getClassificationDistribution(){
    return m_f_classificationDistribution;
  }
 
  public void printClassificationDistribution(){
    for(int i=0; i<NUM_TYPES; ++i){
      DebugOutput.print(getTypeName(i)+": "+prob(i)+"  ");
    }
    DebugOutput.print("\n");
  }
  
  /**
   * Returns the int corresponding to the most-likely type
   * according to the type probabilites. Ties go to the
   * type that is checked first.
   */
  public int returnMaxProbType(){
    float max_prob = 0;
    float this_prob;
    int max_i= -1;
    
    this_prob = probCharacter(); //idx 4
    max_prob = this_prob;
    max_i = CHARACTER_TYPE;
    
    this_prob = probStroke(); //idx 5
    // Each later type must be strictly greater to win, so the checking order decides ties:
    // Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact. The result is never -1, because
    // Character is taken first.
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = STROKE_TYPE;
    }
    
    this_prob = probLongBitmap(); //idx 7
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = LONGBITMAP_TYPE;
    }
    
    this_prob = probBlob(); //idx 6
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = BLOB_TYPE;
    }
    
    this_prob = probDust(); //idx 3
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = DUST_TYPE;
    }
    
    this_prob = probScanArtifact(); //idx 13
    if(this_prob > max_prob){
      max_prob = this_prob;
      max_i = SCANARTIFACT_TYPE;
    }
    
    //in case all values are 0 return CHARACTER_TYPE
    return max_i;
  }
  
  //this currently assumes we will only pass collections of ConnectedFigure2s
  /**
   * Sorts a collection of ConnectedFigure2s into DLists by type (Character, Stroke,
   * LongBitmap, Blob, Dust, ScanArtifact). A figure goes into a type's list if its
   * probability for that type exceeds the type's threshold or is its maximal probability.
   **/
  
  public static final float[] DEFAULT_THRESHOLD_ARRAY = {0.3f,0.2f,0.4f,0.4f,0.4f,0.4f};
  
  public static DList[] collectPrincipalConnectedFiguresTypes(DList connected_figure_list){
    return collectPrincipalConnectedFiguresTypes(connected_figure_list, DEFAULT_THRESHOLD_ARRAY);
  }
 
  /**
   * threshold_array needs at least six entries, in the same order as prob_array and the result.
   */
  public static DList[] collectPrincipalConnectedFiguresTypes(DList connected_figure_list, float[] threshold_array){

    DList[] result = new DList[6];
    DList char_dlist = new DList();
    DList stroke_dlist = new DList();
    DList longbitmap_dlist = new DList();
    DList blob_dlist = new DList();
    DList dust_dlist = new DList();
    DList scanartifact_dlist = new DList();
    float[] prob_array = new float[6];
    float max_prob = 0;
   
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      //obviate repeated function calls - Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      prob_array[0] = cf.probCharacter();//idx 4
      prob_array[1] = cf.probStroke();//idx 5
      prob_array[2] = cf.probLongBitmap();//idx 7
      prob_array[3] = cf.probBlob();//idx 6
      prob_array[4] = cf.probDust();//idx 3
      prob_array[5] = cf.probScanArtifact();//idx 13
     
      max_prob = Fmath.max(prob_array[0],prob_array[1]);//comp character and stroke
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[3]);//...and Blob
      max_prob = Fmath.max(max_prob,prob_array[4]);//...and Dust
      max_prob = Fmath.max(max_prob,prob_array[5]);//...and ScanArtifact
     
      //1 - Character
      if(prob_array[0] > threshold_array[0] || prob_array[0] == max_prob){//character
        char_dlist.add(cf);
      }
      //2 - Stroke
      if(prob_array[1] > threshold_array[1] || prob_array[1] == max_prob){//stroke
        stroke_dlist.add(cf);
      }
      //3 - LongBitmap
      if(prob_array[2] > threshold_array[2] || prob_array[2] == max_prob){//long bitmap
        longbitmap_dlist.add(cf);
      }
      //4 - Blob
      if(prob_array[3] > threshold_array[3] || prob_array[3] == max_prob){//blob
        blob_dlist.add(cf);
      }
      //5 - Dust
      if(prob_array[4] > threshold_array[4] || prob_array[4] == max_prob){//dust   
        dust_dlist.add(cf);
      }
      
      //6 - ScanArtifact
      if(prob_array[5] > threshold_array[5] || prob_array[5] == max_prob){//scan artifact
        scanartifact_dlist.add(cf);
      }
    }
   
    result[0] = char_dlist;
    result[1] = stroke_dlist;
    result[2] = longbitmap_dlist;
    result[3] = blob_dlist;
    result[4] = dust_dlist;
    result[5] = scanartifact_dlist;
    return result;
  }
 
  public static float[] CLEAR_AND_AMBIGUOUS_THRESHOLDS = {0.2f, 0.2f, 0.2f};
 
  /**
   * The array is kept by reference and shared by all callers, so later writes to it change the
   * thresholds. It needs at least three entries.
   */
  public static void setClearAndAmbiguousThresholds(float[] array){
    CLEAR_AND_AMBIGUOUS_THRESHOLDS = array;
  }
 
  /**
   * 1 - only char, 2 - only stroke, 3 - ambiguous and 4 - neither
   */
  public static DList[] collectClearAndAmbiguousStrokesAndCharElements(DList connected_figure_list){
    DList[] result = new DList[4];
    DList char_only_dlist = new DList();
    DList stroke_only_dlist = new DList();
    DList both_dlist = new DList();//ambiguous
    DList neither_dlist = new DList();
    // Only six slots are filled, in the order Character, Stroke, LongBitmap, Blob, Dust,
    // ScanArtifact.
    float[] prob_array = new float[6];
    float max_prob = 0;
    float char_only_max_stroke_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[0];//default 0.2f
    float stroke_only_max_char_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[1];//default 0.2f
    float stroke_only_max_longbitmap_prob = CLEAR_AND_AMBIGUOUS_THRESHOLDS[2];//default 0.2f
   
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      //obviate repeated function calls - Character, Stroke, LongBitmap, Blob, Dust, ScanArtifact
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      prob_array[0] = cf.probCharacter();//idx 4
      prob_array[1] = cf.probStroke();//idx 5
      prob_array[2] = cf.probLongBitmap();//idx 7
      prob_array[3] = cf.probBlob();//idx 6
      prob_array[4] = cf.probDust();//idx 3
      prob_array[5] = cf.probScanArtifact();//idx 13
     
      max_prob = Fmath.max(prob_array[0],prob_array[1]);//comp character and stroke
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[2]);//...and longBitmap
      max_prob = Fmath.max(max_prob,prob_array[3]);//...and Blob
      max_prob = Fmath.max(max_prob,prob_array[4]);//...and Dust
      max_prob = Fmath.max(max_prob,prob_array[5]);//...and ScanArtifact
     
      // Character is tested before LongBitmap and Stroke, so a tie between them counts as
      // Character. A LongBitmap maximum uses the same stroke test as Character.
      if(prob_array[0] == max_prob){//CHARACTER is max type
        if(prob_array[1] < char_only_max_stroke_prob){//char only
          char_only_dlist.add(cf);
        }else{ //char and stroke
          both_dlist.add(cf);
        }
      }else if(prob_array[2] == max_prob){//LONGBITMAP is max type
        if(prob_array[1] < char_only_max_stroke_prob){//char only
          char_only_dlist.add(cf);
        }else{ //char and stroke
          both_dlist.add(cf);
        }
      }else if(prob_array[1] == max_prob){//STROKE is max type
        if(prob_array[0] < stroke_only_max_char_prob && prob_array[2] < stroke_only_max_longbitmap_prob){//stroke only
          stroke_only_dlist.add(cf);
        }else{//char and stroke
          both_dlist.add(cf);
        }
      }else{//some other max type
        neither_dlist.add(cf);
      }
    }
    DebugOutput.println("char_only: "+char_only_dlist.size()+" stroke_only: "
        +stroke_only_dlist.size()+" ambiguous: "+both_dlist.size()+" neither: "+neither_dlist.size());
    result[0] = char_only_dlist;
    result[1] = stroke_only_dlist;
    result[2] = both_dlist;
    result[3] = neither_dlist;
    return result;
  }
 
  /**
   * Collects figures whose character probability exceeds the threshold
   * or whose most likely type is character.
   */
  public static DList collectCharacters(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      // returnMaxProbType is recomputed for each figure; ties go to Character, so a tied figure is
      // always included here.
      if(cf.probCharacter() > threshold || cf.returnMaxProbType()==ConnectedFigure2.CHR_TYPE){
        result.add(cf);
      }
    }
    return result;
  }
 
  
  public static DList collectStrokes(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      // A Stroke tied with Character is not the maximum type here, so it is included only above
      // the threshold.
      if(cf.probStroke() > threshold || cf.returnMaxProbType()==ConnectedFigure2.STRK_TYPE){
        result.add(cf);
      }
    }
    return result;
  }

  public static DList collectLongBitmaps(DList connected_figure_list, float threshold){
    DList result = new DList();
    java.util.Enumeration iterator = connected_figure_list.elements();
    while(iterator.hasMoreElements()){
      ConnectedFigure2 cf = (ConnectedFigure2)iterator.nextElement();
      if(cf.probLongBitmap() > threshold || cf.returnMaxProbType()==ConnectedFigure2.LNGBTMP_TYPE){
        result.add(cf);
      }
    }
    return result;
  }
 
  // Methods that retrieve classification distribution as double[]
  public double[] getClassificationDistributionAsDoubles(){
    return getClassificationDistributionAsDoubles(0);
  }
  
  /**
   * Passing 3 undoes the three-slot shift of setClassificationDistribution(double[]). For example,
   * a 15-entry array gives 12 doubles starting at Dst.
   */
  public double[] getClassificationDistributionAsDoubles(int i_start){
    int i_length = m_f_classificationDistribution.length - i_start;
    double[] d_values = new double[i_length];
    int i_index = 0;
    for(int i=i_start; i<m_f_classificationDistribution.length; ++i){
      d_values[i_index++] = (double)m_f_classificationDistribution[i];
    }
    return d_values;
  }
  
  // Sets classification distribution from double[]
  // The incoming 0th entry is stored at index 3 (DST_TYPE)
  public void setClassificationDistribution(double[] d_classificationDistribution){
    if(d_classificationDistribution != null){
      // Offset by 3 so Ignored, Unclassified and Unknown stay 0
      m_f_classificationDistribution = new float[d_classificationDistribution.length + 3];
      for(int i=0; i<d_classificationDistribution.length; ++i){
        m_f_classificationDistribution[i+3] = (float)d_classificationDistribution[i];
      }
    }else{
      m_f_classificationDistribution = null;
    }
  }
  
  /**
   * The array is stored by reference, not copied. Its indices must follow the typeName layout,
   * with at least NUM_TYPES entries for printClassificationDistribution.
   */
  public void setClassificationDistribution(float[] f_classificationDistribution){
    m_f_classificationDistribution = f_classificationDistribution;
  }
  
  protected void throwNoDistribution(){
    throw new RuntimeException("No class probability distribution available");
  }
 
  /**
   * The positions must match the *_TYPE constants and the distribution layout. NUM_TYPES must
   * equal this length.
   */
  public static final String typeName [] = {
    "Ignored",//0
    "Unclassified",//1
    "Unknown",//2
    "Dst",//3
    "Chr",//4
    "Strk",//5
    "Blb",//6
    "LngBtmp",//7
    "StrkLngBtmp",//8
    "ChrBlb",//9
    "ChrStrk",//10
    "ChrStrkDst",//11
    "Combination",//12
    "ScnArtfct",//13
    "Multistrk"//14
  };

  public static final int NUM_TYPES = 15;
  public static final int IGNORED_TYPE = 0;
  public static final int UNCLASSIFIED_TYPE = 1;
  public static final int UNKNOWN_TYPE = 2;
  /**
   * The long and short names are aliases for the same index, so they can be used interchangeably.
   */
  public static final int DST_TYPE = 3;
  public static final int DUST_TYPE = 3;
  public static final int CHR_TYPE = 4;
  public static final int CHARACTER_TYPE = 4;
  public static final int STRK_TYPE = 5;
  public static final int STROKE_TYPE = 5;
  public static final int BLB_TYPE = 6;
  public static final int BLOB_TYPE = 6;
  public static final int LNGBTMP_TYPE = 7;
  public static final int LONGBITMAP_TYPE = 7;
  public static final int STRK_LNGBTMP_TYPE = 8;
  public static final int CHR_BLB_TYPE = 9;
  public static final int CHR_STRK_TYPE = 10;
  public static final int CHR_STRK_DST_TYPE = 11;
  public static final int COMBINATION_TYPE = 12;
  public static final int SCN_ARTFCT_TYPE = 13;
  public static final int SCANARTIFACT_TYPE = 13;
  public static final int MULTISTRK_TYPE = 14;
 
  /**
   * Returns the name of the given type.
   */
  public static String getTypeName(int i_type){
    // There is no range check; a type outside 0..14 throws ArrayIndexOutOfBoundsException.
    return typeName[i_type];
  }
 
  public static int getType(String str_typename){
    for(int i=0; i<typeName.length; ++i){
      if(str_typename.equals(typeName[i])){
        return i;
      }
    }
    return -1; //bad
  }
  public static int getNumberOfTypes(){
    return typeName.length;
  }
  
  public int getType(){
    return m_i_type;
  }

  public void setType(int i_type){
    m_i_type = i_type;
  }
    
    /**
     * Returns the corner indices of the first (outside) contour.
     */
    public IntVector getOutsideCorners() {

        // Vector.firstElement throws NoSuchElementException when there are no contours.
        return CurveStructure.findCornerIndices(m_contours.firstElement(), true);
    }

  public int getNumberOfOutsideCorners() {
		return getOutsideCorners().size();
	}

    
    /** 
     * Returns the corner points in an XYTable keyed by their x- and y-coordinates.
     */
    public XYTable getCornerPointsAsTable(){
      Vector corners = getCornerPoints();
      XYTable table = new XYTable();
      for(int i=0; i<corners.size(); ++i){
        CornerPoint corner = (CornerPoint)corners.elementAt(i);
        table.put(corner.getXf(), corner.getYf(), corner);
      }
      return table;
    }
    
    /**
     * Returns the corner points of all contours in one Vector.
     * The result is computed once and cached.
     */
    public Vector<CornerPoint> getCornerPoints(){
      // The cache is transient, so it is rebuilt after deserialization. Callers get the cached
      // Vector itself, and changes they make to it change the cache.
      if(m_cornerPoints != null){
        return m_cornerPoints;
      }else{
        Enumeration<CurveArray> enumerator = m_contours.elements();
        Vector<CornerPoint> corner_points = new Vector<CornerPoint>();
        while(enumerator.hasMoreElements()){
          CurveArray ca = enumerator.nextElement();
          Vector<CornerPoint> this_ca_corner_points = 
            CurveStructure.findCornerPointsXY(ca, true);
          int n_this_ca = this_ca_corner_points.size();
          for(int i=0; i<n_this_ca; ++i){
            corner_points.addElement(
              this_ca_corner_points.elementAt(i));
          }
        }
        m_cornerPoints = corner_points;
        return m_cornerPoints;
      }
    }
 
     public DList getListOfCorners(){
       DList corner_list = new DList();
       // getCornerPoints() must run first so m_cornerPoints is filled before it is read directly
       // below.
       int length = getCornerPoints().size();
       for(int i=0; i<length; ++i){
         corner_list.add(m_cornerPoints.elementAt(i));
       }
       return corner_list;
     }
    
    public DList getCornersAsDList(){
      DList corner_list = new DList();
      int length = getCornerPoints().size();
      for(int i=0; i<length; ++i){
        corner_list.add(m_cornerPoints.elementAt(i));
      }
      return corner_list;
    }
    
    public DList getCornerPointsAsDList(){
      DList corner_list = new DList();
      int length = getCornerPoints().size();
      for(int i=0; i<length; ++i){
        corner_list.add(m_cornerPoints.elementAt(i));
      }
      return corner_list;
    }
    
    public static DList getCF2sCorners(DList cf2_list){
      Enumeration iterator = cf2_list.elements();
      
      DList result = new DList();
      
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Vector v = cf2.getCornerPoints();
        result = Util.nappend(result,Util.vectorToDList(v));
      }
      return result;
    }

    /**
     * Returns the maximal distance from the curve boundary to its medial axis.
     */
    public float getMaximumRadius() {
        // A negative value means not yet computed; -1 is the initial value.
        if (m_f_maximumRadius >= 0)
            return (m_f_maximumRadius);

        // The bounding-box estimate is not cached, so it is recomputed on every call. For example,
        // a 10 by 6 box gives 4.
        if (m_spines.isEmpty()) // no spines: estimate from the bounding box of the first contour
            return ((((IBoundingBox)m_contours.elementAt(0)).getBoundingBox().getWidth() +
                ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox().getHeight()) / 4.0f);
                
        Enumeration enumerator = m_thinnedContours.elements();
        float f_max = -1;
        while (enumerator.hasMoreElements()) {
            ThinnedContourCurveArray tCurve = (ThinnedContourCurveArray) enumerator.nextElement();
            float f_temp = tCurve.maxDistanceToOriginalContour();
            if (f_temp > f_max)
                f_max = f_temp;
        }
        // If there are spines but no thinned contours, this stores -0.5, which stays negative and
        // is recomputed next time.
        m_f_maximumRadius = f_max + 0.5f; //additional half-pixel for ensuring a non-zero value for the radius
        return m_f_maximumRadius;
    } 

    
    public static DList getCF2sBitmaps(DList cf2s){
      Enumeration iterator = cf2s.elements();
      
      DList bitmaps = new DList();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap bitmap = cf2.getBitmap();
        bitmaps.add(bitmap);
      }
      return bitmaps;
    }

    public static ArrayList getCF2sBitmaps(Collection cf2s){
      ArrayList bitmaps = new ArrayList();
      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap bitmap = cf2.getBitmap();
        bitmaps.add(bitmap);
      }
      return bitmaps;
    }

    public static Bitmap renderCF2sIntoBitmap(Collection cf2s){
      BoundingBox union_bbox = BoundingBox.unionObjectsBoundingBoxes(cf2s);
      if(union_bbox == null){
        return null;
      }
      // The half-pixel offset matches the one getBitmap uses, so the figure bitmaps line up when
      // overlaid. An empty union box gives null, and no bitmap is built.
      Bitmap res_bitmap = new Bitmap(0, 
                                     (int)union_bbox.getWidth(), (int)union_bbox.getHeight(), 
                                     union_bbox.getUL_X() + 0.5f, union_bbox.getUL_Y() + 0.5f);

      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    /**
     * The caller owns res_bitmap, and its size is not checked against the figures.
     */
    public static Bitmap renderCF2sIntoBitmap(Collection cf2s, Bitmap res_bitmap){
      Iterator iterator = cf2s.iterator();
      while(iterator.hasNext()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.next();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    public static Bitmap renderCF2sIntoBitmap(DList cf2s){
      BoundingBox union_bbox = BoundingBox.unionObjectsBoundingBoxes(cf2s);
      if(union_bbox == null){
        return null;
      }
      Bitmap res_bitmap = new Bitmap(0, 
                                     (int)union_bbox.getWidth(), (int)union_bbox.getHeight(), 
                                     union_bbox.getUL_X() + 0.5f, union_bbox.getUL_Y() + 0.5f);

      java.util.Enumeration iterator = cf2s.elements();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }

    public static Bitmap renderCF2sIntoBitmap(DList cf2s, Bitmap res_bitmap){
      java.util.Enumeration iterator = cf2s.elements();
      while(iterator.hasMoreElements()){
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        Bitmap cf2_bitmap = cf2.getBitmap();
        res_bitmap.overlayBitmap(cf2_bitmap);
      }
      return res_bitmap;
    }
    
    public Bitmap getBitmap(){
      // This is built once from the contours and kept in a transient field, so it is rebuilt after
      // deserialization.
      if(m_cachedBitmap == null){
        m_cachedBitmap = CurveArray.bitmapFromContours(m_contours, getBoundingBoxUpperLeftX() + 0.5F, getBoundingBoxUpperLeftY() + 0.5F);
      }
      return m_cachedBitmap;
    }

    public Bitmap carveSourceBitmapRegion(Bitmap source_bitmap){
      Bitmap cfMask = getBitmap();
      DList dl_parts = source_bitmap.cutCopyAux(cfMask,false);
      // If the source carves into several parts, only the first is kept. On null the old
      // m_source_bitmap stays as it was.
      if( dl_parts != null ){
        if ( dl_parts.size() == 1) {
          m_source_bitmap = (Bitmap) dl_parts.at(0);
          return m_source_bitmap;
        } else {
          DebugOutput.println ("carveSourceBitmapRegion for " + toString() +
            " source_bitmap: " + source_bitmap.toString() + " carves into " + dl_parts.size() + " parts");
          m_source_bitmap = (Bitmap)dl_parts.at(0);
          return m_source_bitmap;
        }
      } else return null;
    }

    public Bitmap getSourceBitmap(){
      return m_source_bitmap;
    }

    // Returns (u20 + u02) / u00 over the figure's pixels, with the central
    // moments normalized by the larger bitmap dimension
    public double figureNormalizedMomentOfInertia(){
      
      double u00 = 0;
      double u02 = 0;
      double u20 = 0;
      double central_x = 0;
      double central_y = 0;
      double x = 0;
      double y = 0;
      double sum_x = 0;
      double sum_y = 0;
      double n = 0;
      
      Bitmap bitmap = getBitmap();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      double max_dim = Fmath.max(width,height);
      
      byte[][] data = bitmap.getBinaryBitmapData();
      
      // Compute sum of all and x/y spatial moments
      for(int i=0;i<height;i++){
        for(int j=0;j<width;j++){
          if(data[i][j] != 0){
            x = i;
            y = j;
            sum_x += x;
            sum_y += y;
            n += 1;
          }
        }
      }
      
      // normalize
      sum_x = sum_x / n;
      sum_y = sum_y / n;
      
      // Compute central moments up to 2nd order
      for(int i=0;i<height;i++){
        for(int j=0;j<width;j++){
          // x is the row and y the column. Offsets are divided by the larger bitmap dimension to
          // keep the moments independent of scale. For example, a full 2x2 bitmap has offsets of
          // ±0.25, so u20 = u02 = 0.25, u00 = 4, and the result is 0.125.
          if(data[i][j] != 0){
            x = i;
            y = j;
            central_x = (x - sum_x) / max_dim;
            central_y = (y - sum_y) / max_dim;
            u00 += 1;
            u20 += central_x * central_x;
            u02 += central_y * central_y;
          }
        }
      }
      
      double sum_u20_u02 = (u20 + u02)/u00;
      
      return sum_u20_u02;
    }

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
                    i_radii[i] = Fmath.round(f_distance / i_numPairs);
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
            final Spine aSpine = m_spines.elementAt(i);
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
                i_spineLengths[i] = m_spines.elementAt(i).getNumberOfPoints();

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
                walkingPairs = cutPairs; // keep the pairs of the last usable point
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

	/**
	 * Presents a collection of figures as a collection of their bitmaps, computed lazily on each
	 * next().
	 */
	public static class IterableCF2Bitmaps implements Iterable<Bitmap>
	{
		protected Iterable<ConnectedFigure2> cf2s = null;
		public IterableCF2Bitmaps(Iterable<ConnectedFigure2> cf2s)
		{
			this.cf2s = cf2s;
		}
		public Iterator<Bitmap> iterator()
		{
			return new IteratorCF2Bitmaps(cf2s.iterator());
		}
	}

    public void spinesWalkDetermineLocalValidity() {
		XYTable spineTable = getSpinePointsToContourTable();
		for ( int i = 0; i < m_spines.size(); i++ ) {
			Spine aSpine = m_spines.elementAt(i);
			if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
				spineWalkDetermineLocalSpineValidity( aSpine, spineTable, null );
		}
    }
    
    public void spinesWalkDetermineLocalValidity( XYTable edge_cut_loc_table ) {
		XYTable spineTable = getSpinePointsToContourTable();
		for ( int i = 0; i < m_spines.size(); i++ ) {
			Spine aSpine = m_spines.elementAt(i);
			if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
				spineWalkDetermineLocalSpineValidity( aSpine, spineTable, edge_cut_loc_table );
		}
    }
    
    public void spineWalkDetermineLocalValidity( Spine spine ) {
		XYTable spineTable = getSpinePointsToContourTable();
		// This single-spine form uses its own minimum of 4, not SPINE_MIN_LENGTH.
		int i_spineWalkMinLength = 4;
		if (spine.getNumberOfPoints()>=i_spineWalkMinLength)
			spineWalkDetermineLocalSpineValidity( spine, spineTable, null );
    }
    
    public static float m_local_spine_validity_angle_threshold = 2.09439F;
  public static void setLocalSpineValidityAngleThreshold( float val ) {
    m_local_spine_validity_angle_threshold = val;
  }
    
    // a valid region is closed off only when more than this many spine points
    // separate it from the next valid region
    public final static int m_invalid_segment_tolerance_length = 3;
    
    public void spineWalkDetermineLocalSpineValidity( Spine aSpine, XYTable spineTable, 
					     XYTable edge_cut_loc_table )
    {
	int i_length = aSpine.getNumberOfPoints();

	// Negative indices mean "unset"; -1 specifically marks that no valid segment has started yet,
	// which the walk below tests for.
	int valid_segment_starting_index = -5, valid_segment_ending_index = -2,
	    invalid_segment_starting_index = -3, invalid_segment_ending_index = -4;

	boolean b_valid_state = false;		
	boolean b_last_spine_loc_valid = false;

	// mask out the visits of the 2 ends
	int i_start, i_end;
	// A point sitting at an end junction is left out of the walk at either end.
	if ( aSpine.getTailJunction().isEnd() )
	    i_start = 1;
	else
	    i_start = 0;
	if ( aSpine.getHeadJunction().isEnd() )
	    i_end = i_length - 2;
	else
	    i_end = i_length-1;

	Vector walkingPairs = null;
	int i_numWalked = 0;
	
	// Each walk replaces the spine's previous segment list; entries are int pairs {first, last} of
	// inclusive point indices.
	aSpine.m_valid_segment_list = new DList();
	
	Point[] spinePoints = aSpine.getPoints();
			
	// classify the starting point before walking the spine:
	{
	    // The start block takes the next point as neighbour, so the spine needs at least i_start+2
	    // points.
	    Point aSpinePoint = spinePoints[i_start];
	    Point adjacentSpinePoint = spinePoints[i_start + 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    if ( ( walkingPairs != null ) && ( ! (walkingPairs.size() == 1) ) ) {
		walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						  walkingPairs );

		ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		// we found another line on this contour equidistant to the
		// spine point

				
		if ( ( edge_cut_loc_table != null ) &&
		     ( ( edge_cut_loc_table.get( pointA.getXf(), pointA.getYf() ) != null ) ||
		       ( edge_cut_loc_table.get( pointB.getXf(), pointB.getYf() ) != null ) ) ) {
					
		    b_valid_state = false;
		    invalid_segment_starting_index = i_start;
		    valid_segment_starting_index = -1;
					
		} else {
					
		    // The y difference is negated so the angle is measured with y growing upward; the two
		    // angles are directions from the spine point to its two contour points.
		    float angleA = Fmath.atan2( aSpinePoint.getYf() - pointA.getYf(),
					      pointA.getXf() - aSpinePoint.getXf() );
		    float angleB = Fmath.atan2( aSpinePoint.getYf() - pointB.getYf(),
					      pointB.getXf() - aSpinePoint.getXf() );
		    float abs_angle_diff = Fmath.abs( Fmath.within_180_Bounds( angleA - angleB ) );
		    // The threshold is in radians; 2.09439 is about 120 degrees, so the contour points
		    // must lie nearly opposite each other.
		    if (abs_angle_diff>m_local_spine_validity_angle_threshold) {
			// we are in business, this is a valid spine loc
			valid_segment_starting_index = i_start;
			b_valid_state = true;

		    } else {
			invalid_segment_starting_index = i_start;
			valid_segment_starting_index = -1;
			b_valid_state = false;
		    }

		}

	    } else {
				
		invalid_segment_starting_index = i_start;
		valid_segment_starting_index = -1;
		b_valid_state = false;

	    }

	}
	
	int j;
	for ( j = i_start; j <= i_end; j++ ) {
	    
	    Point aSpinePoint = spinePoints[j];
	    // The neighbour is the previous point, or point 1 at index 0, so the direction line always
	    // uses two distinct points.
	    Point adjacentSpinePoint = spinePoints[(j>0) ? j-1 : 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    
	    if ( walkingPairs == null ) {
		
		b_last_spine_loc_valid = false;
		
	    } else {
		
		// A location with exactly one contour pair keeps the validity of the previous location.
		if ( ! (walkingPairs.size() == 1) ) {
		    
		    walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						      walkingPairs );
		    ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		    Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		    pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		    Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		    // we found another line on this contour equidistant to the
		    // spine point
		    
		    if ( ( edge_cut_loc_table != null ) && 
			 ( ( edge_cut_loc_table.get( pointA.getXf(), pointA.getYf() ) != null ) ||
			   ( edge_cut_loc_table.get( pointB.getXf(), pointB.getYf() ) != null ) ) ) {
			
			b_last_spine_loc_valid = false;
			
		    } else {
			
			float angleA = Fmath.atan2( aSpinePoint.getYf() - pointA.getYf(),
					      pointA.getXf() - aSpinePoint.getXf() );
			float angleB = Fmath.atan2( aSpinePoint.getYf() - pointB.getYf(),
					      pointB.getXf() - aSpinePoint.getXf() );
			float abs_angle_diff = Fmath.abs( Fmath.within_180_Bounds( angleA - angleB ) );
			b_last_spine_loc_valid = 
			    (abs_angle_diff > 
			     m_local_spine_validity_angle_threshold);
		    }
		    
		}
		
	    }

	    if ( b_last_spine_loc_valid ) {
		if ( b_valid_state == false ) {
		    if ( valid_segment_starting_index == -1 ) {
			valid_segment_starting_index = j;
		    } else { 
			// A new valid run is split off only after a gap of more than
			// m_invalid_segment_tolerance_length points; e.g. an old run ending at 10 is closed
			// when validity returns at 14 (14-10=4>3), but at 13 it is merged and its end is
			// overwritten later.
			if (( j - valid_segment_ending_index > m_invalid_segment_tolerance_length
			      ) && (valid_segment_starting_index>-1)) {
			    // ending the old valid region and beginning a new one
			    int[] valid_segment_intpair = new int[2];
			    valid_segment_intpair[0] = valid_segment_starting_index;
			    valid_segment_intpair[1] = valid_segment_ending_index;
			    aSpine.m_valid_segment_list.add( valid_segment_intpair );
			    valid_segment_starting_index = j;
			}
		    }
		    
		    b_valid_state = true;
		}
	    } else {
		if ( b_valid_state == true ) {
		    // ending the old valid region
		    valid_segment_ending_index = j - 1;
		    b_valid_state = false;
		}
	    }
	}

	// The loop leaves j at i_end+1, so step back to the last visited point.
	j--;
	if ( b_last_spine_loc_valid ) {
	    int[] valid_segment_intpair = new int[2];
	    valid_segment_intpair[0] = valid_segment_starting_index;
	    valid_segment_intpair[1] = j;
	    aSpine.m_valid_segment_list.add( valid_segment_intpair );
	} else if ( valid_segment_starting_index < 0 ) {
	    ;
	} else if ( valid_segment_starting_index < valid_segment_ending_index ) {
	    int[] valid_segment_intpair = new int[2];
	    valid_segment_intpair[0] = valid_segment_starting_index;
	    valid_segment_intpair[1] = valid_segment_ending_index;
	    aSpine.m_valid_segment_list.add( valid_segment_intpair );
	}

    } // end spineWalkDetermineLocalSpineValidity
    

    /**
     * Scratch arrays shared by every instance and call, so calls to reducePairsSimple must not
     * overlap, and at most 10 contour pairs fit.
     */
    public static Point[] temp_points_array = new Point[10];
    public static boolean[] b_ok_point_p = new boolean[10];
    
    public Vector reducePairsSimple( Point aSpinePoint, Point adjacentSpinePoint, 
			       Vector contourIndexPairs )
    {
	int i_numPairs = contourIndexPairs.size();
	Point pointA;
	ObjectIntPair pair;

	// Exactly two pairs need no reduction and the same vector is returned.
	if ( i_numPairs == 2 ) {
	    return (contourIndexPairs);
	} else {
	    int i, ii, j;

	    for ( i = 0 ; i<i_numPairs; i++ ) {
		pair = (ObjectIntPair) (contourIndexPairs.elementAt(i));
		pointA = ((CurveArray) pair.m_object).getIthPoint(pair.m_int);
		
		boolean b_duplicate = false;
		for ( ii = 0; ii<i; ii++ ) {
		    // Duplicates are detected by reference, not by coordinates; only the first occurrence
		    // of a contour point is kept.
		    if ( pointA == temp_points_array[ii] ) {
			b_duplicate = true;
			break;
		    }
		}
		b_ok_point_p[i] = !b_duplicate;
		if ( b_duplicate ) {
		    continue;
		}
		temp_points_array[i] = pointA;
		b_leftOfSpine[i] =
		    Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP( pointA,
								   aSpinePoint,
								   adjacentSpinePoint );
	    }

	    // Float.MIN_VALUE is the smallest positive float, so any positive angle beats it; if no
	    // two points lie on opposite sides of the spine, pairs 0 and 1 are returned.
	    float f_bestAngle = Float.MIN_VALUE;
	    int i_bestA = 0, i_bestB = 1;

	    for ( i = 0; i<i_numPairs; i++ ) {
		if ( ! b_ok_point_p[i] ) {
		    continue;
		}
		for ( j = i + 1 ; j<i_numPairs; j++ ) {
		    if ( ! b_ok_point_p[j] ) {
			continue;
		    }
		    // Only pairs straddling the spine direction are candidates, one contour point on each
		    // side.
		    if ( b_leftOfSpine[i] != b_leftOfSpine[j] ) {
			float f_angle = Geometry.angleBetweenTwoLines( aSpinePoint, adjacentSpinePoint, 
									temp_points_array[i], 
									temp_points_array[j] );
			if ( f_angle > f_bestAngle ) {
			    f_bestAngle = f_angle;
			    i_bestA = i;
			    i_bestB = j;
			}
		    }
		}
	    }

	    Vector v_return = new Vector(2);
	    v_return.addElement( contourIndexPairs.elementAt(i_bestA) );
	    v_return.addElement( contourIndexPairs.elementAt(i_bestB) );
	    return v_return;
	}
	
    } // end reducePairsSimple

    public static void cf2sSpinesWalkDetermineLocalWidth( DList cf2_list ) {
	Enumeration iterator = cf2_list.elements();
	ConnectedFigure2 cf2;
	
	while ( iterator.hasMoreElements() ) {
	    cf2 = (ConnectedFigure2)(iterator.nextElement());
	    cf2.spinesWalkDetermineLocalWidth();
	}
    }
    
    public void spinesWalkDetermineLocalWidth() {
	XYTable spineTable = getSpinePointsToContourTable();
	Spine aSpine;
	
	for ( int i = 0; i < m_spines.size(); i++ ) {
	    aSpine = m_spines.elementAt(i);
	    if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
		spineWalkDetermineLocalSpineWidth( aSpine, spineTable );
	}
    }

    public void spineWalkDetermineLocalSpineWidth( Spine aSpine, XYTable spineTable )
    {
	int i_length = aSpine.getNumberOfPoints();

	float width_sum = 0f, count = 0f;
	
	// mask out the visits of the 2 ends
	int i_start, i_end;
	if ( aSpine.getTailJunction().isEnd() )
	    i_start = 1;
	else
	    i_start = 0;
	if ( aSpine.getHeadJunction().isEnd() )
	    i_end = i_length - 2;
	else
	    i_end = i_length-1;

	// allocate the array for computed widths
	if ( aSpine.m_local_width == null )
	    aSpine.m_local_width = new float[i_length];

	Vector walkingPairs = null;
	int i_numWalked = 0;
	Point[] spinePoints = aSpine.getPoints();
			
	for ( int j = i_start; j <= i_end; j++ ) {
	    
	    Point aSpinePoint = spinePoints[j];
	    Point adjacentSpinePoint = spinePoints[(j>0) ? j-1 : 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    
	    if ( ( walkingPairs != null ) && ( ! (walkingPairs.size() == 1) ) ) {

		walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						  walkingPairs );
		ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		// we found another line on this contour equidistant to the
		// spine point
		float this_width = Geometry.twoPointDistance( pointA, pointB );
		aSpine.m_local_width[j] = this_width;
		width_sum += this_width;
		count++;

	    } 

	}
	
	// If no location had two contour pairs, count is 0 and the average is NaN.
	aSpine.m_average_width = width_sum / count;
	
    } // end spineWalkDetermineLocalSpineWidth

    
    public void bridgeBridgeableJunctions() {
	DList sbs_list = detectBridgeableSpinePairs( m_junctions );
	if ( sbs_list == null ) {
	    return;
	}
	performBridgingOfBridgeableJunctions( sbs_list );
    }
    
    public void performBridgingOfBridgeableJunctions( DList sbs_list ) {
	DListIterator iterator = sbs_list.elements();
	SpineBridgeStruct sbs;

	// One-element arrays act as out parameters for the end junction and last spine reached by each
	// extension.
	Junction[] junction_passer = new Junction[1];
	Spine[] last_extension_passer = new Spine[1];

	Spine final_bridging_spine = null;

	for ( sbs = (SpineBridgeStruct) iterator.get(); sbs != null; 
	      sbs = (SpineBridgeStruct) iterator.get() ) {

	    Junction obsolete_end1_junction = null, obsolete_end2_junction = null, 
		new_end1_junction = null, new_end2_junction = null;
	    Spine last_end1_extension, last_end2_extension;

	    // The spine itself serves as the starting curve array for growing in that direction.
	    CurveArray ca1 = 
		extendBridgingInOneDirection( sbs.m_spine1, sbs.m_spine1, 
					      sbs.m_obsolete_junction, sbs_list, 
					      junction_passer, last_extension_passer );
	    // Read the passers before the second call overwrites them.
	    obsolete_end1_junction = junction_passer[0];
	    last_end1_extension = last_extension_passer[0];

	    CurveArray ca2 = 
		extendBridgingInOneDirection( sbs.m_spine2, sbs.m_spine2, 
					      sbs.m_obsolete_junction, sbs_list, 
					      junction_passer, last_extension_passer );
	    obsolete_end2_junction = junction_passer[0];
	    last_end2_extension = last_extension_passer[0];

	    // delete the obsolete junction
	    m_junctions.removeElement( sbs.m_obsolete_junction );
	    // now ravel up the spines which were attached at the obsolete junction
	    // (not including the 2 spines which will form the bridge)
	    Enumeration spine_iterator =
		sbs.m_obsolete_junction.getCurves().elements();
	    while ( spine_iterator.hasMoreElements() ) {
		Spine junction_spine = (Spine)(spine_iterator.nextElement());
		if ( junction_spine == sbs.m_spine1 )
		    continue;
		if ( junction_spine == sbs.m_spine2 )
		    continue;
		
		m_spines.removeElement( junction_spine );
	    };
	    

	    // fuse the 2 curve arrays into 1, and make a new bridging spine from it:
	    CurveArray final_bridging_ca = CurveArray.appendCurveArraysOnePointBetween( ca1, ca2, 
								sbs.m_obsolete_junction );
	    final_bridging_spine = new Spine( final_bridging_ca, 2 );
	    m_spines.addElement( final_bridging_spine );

	    // now attach the new bridging spine to new junctions that replace
	    // the obsolete end junctions

	    new_end1_junction =
		replaceJunction( obsolete_end1_junction, last_end1_extension,
				 final_bridging_spine );
	    // Both directions may reach the same junction; one replacement then serves both ends of
	    // the bridging spine.
	    if ( obsolete_end2_junction == obsolete_end1_junction ) {
		new_end2_junction = new_end1_junction;
	    } else if ( obsolete_end2_junction == null ) {
		new_end2_junction = null;
	    } else {
		new_end2_junction =
		    replaceJunction( obsolete_end2_junction, last_end2_extension,
				     final_bridging_spine );
	    }
	    final_bridging_spine.assignJunctions( new_end1_junction, new_end2_junction );
	    // The extension calls remove chained entries from sbs_list, so junctions already merged
	    // into a bridge are not bridged again.
	    iterator.advance();
	}
    }

    public static DList stupid_list = new DList();
    
    public final static int FOUR_WAY_JUNCTION_DISTANCE_THRESHOLD = 3;
    public CurveArray extendBridgingInOneDirection( CurveArray growing_ca, Spine distal_spine,
					       Junction distal_spine_proximal_bridging_junction,
					       DList cf_sbs_list,
					       Junction[] junction_passer,
					       Spine[] distal_extension_passer ) {
	// follows the chain of bridgeable junctions away from the proximal junction,
	// appending each extension spine to the growing curve array; the last
	// junction and spine reached are handed back through the passer arrays
	Spine extension_spine = null; 
		
	SpineBridgeStruct sbs;

	Junction distal_end_junction =
	    distal_spine.getSpineOtherJunction( distal_spine_proximal_bridging_junction );

	sbs = sbsListContainsJunction( cf_sbs_list, distal_end_junction );

	// The distal spine is dropped from m_spines because its points are now part of the growing
	// curve array.
	m_spines.removeElement( distal_spine );

	if ( sbs == null ) {
// end of chain:

	    junction_passer[0] = distal_end_junction;
	    distal_extension_passer[0] = distal_spine;
	    
	    return growing_ca;
	} else {
	    // else continue to grow the growing CurveArray:

	    cf_sbs_list.remove( sbs );
	    m_junctions.remove( sbs.m_obsolete_junction );

	    if ( distal_spine == sbs.m_spine1 ) {
		extension_spine = sbs.m_spine2;
	    } else if ( distal_spine == sbs.m_spine2 ) {
		extension_spine = sbs.m_spine1;
	    } else {
		// extension_spine stays null here and is then passed on.
		DebugOutput.println("problem, distal_spine " + distal_spine.toString() +
		    " is neither " + sbs.m_spine1.toString() + " nor " + 
		    sbs.m_spine2.toString() );
	    }
	    
            // now ravel up the spines which were attached at the distal end junction,
            // including neither of the two bridging spines:
            Enumeration spine_iterator = 
				distal_end_junction.getCurves().elements();
            while ( spine_iterator.hasMoreElements() ) {
				Spine junction_spine = (Spine)(spine_iterator.nextElement());
				if ( junction_spine == sbs.m_spine1 )
		    			continue;
				if ( junction_spine == sbs.m_spine2 )
		    			continue;
				m_spines.removeElement( junction_spine );
            };
	    

	    CurveArray bridging_ca = 
		CurveArray.appendClearlyAlignedCurveArrays(growing_ca,
							       extension_spine);

	    // Keeps a reference to every merged spine and curve array; nothing here clears it.
	    stupid_list.add( distal_spine );
	    stupid_list.add( extension_spine );
	    stupid_list.add( bridging_ca );

	    // Recurses once per chained junction, so a long chain means a deep call stack.
	    return extendBridgingInOneDirection( bridging_ca, extension_spine, 
					  distal_end_junction, cf_sbs_list,
					  junction_passer, distal_extension_passer );
	    
	}
	
    } // end extendBridgingInOneDirection

    public SpineBridgeStruct sbsListContainsJunction( DList sbs_list, 
						      Junction target_junction )
    {
		Enumeration iterator = 
			sbs_list.elements();
		while ( iterator.hasMoreElements() ) {
			SpineBridgeStruct sbs = (SpineBridgeStruct)(iterator.nextElement());
			if ( sbs.m_obsolete_junction == target_junction )
			    return sbs;
		}

		return null;
    }
    
    public Junction replaceJunction( Junction obsolete_junction, 
				     Spine last_extension,
				     Spine final_bridging_spine )
    {
	Enumeration iterator = (obsolete_junction.getCurves()).elements();
	Spine spine;
	// The replacement sits at the obsolete junction's coordinates truncated to int.
	Junction new_junction = 
	    new Junction( (int)(obsolete_junction.getXf()),
			  (int)(obsolete_junction.getYf()) );
	
	while ( iterator.hasMoreElements() ) {
	    spine = (Spine) (iterator.nextElement());
	    if ( spine == last_extension ) // the last extension is replaced by
		continue;                // the bridging spine
	    
	    // The spine is reattached at whichever of its ends pointed to the obsolete junction.
	    if ( obsolete_junction == spine.getTailJunction() ) {
		spine.setTailJunction( new_junction );
	    }
	    else if ( obsolete_junction == spine.getHeadJunction() ){
		spine.setHeadJunction( new_junction );
	    }
	    else {
		DebugOutput.println("expecting to replace spine " + spine.toString() +
		    "'s junction end " + obsolete_junction.toString() +
				   " but found the junctions to be T: " +
				   spine.getTailJunction().toString() +
				   "  H: " + spine.getHeadJunction().toString() );
	    }				
	    
	    new_junction.addCurve( spine );
	} // end for--all--adjacent-spines
	
	// Added after the loop so the bridging spine is always attached even though last_extension was
	// skipped.
	new_junction.addCurve( final_bridging_spine ); // this is the new spine
					       // through which this
					       // node to node connection
					       // is effected
	
	m_junctions.removeElement( obsolete_junction );
	m_junctions.addElement( new_junction );
	return new_junction;
    }

    public static class SpineBridgeStruct {
	public Spine m_spine1 = null, m_spine2 = null;

	public DList m_invalid_spines;

	public Junction m_obsolete_junction;


	public String toString()
	{
	    return new String( " SBS for " + m_obsolete_junction.toString() );
	}

	public void describe() {
	    DebugOutput.println( toString() + 
						 " spine1: " + m_spine1.toString() +
						 " spine2: " + m_spine2.toString() );
	}

    }

    /**
     * Returns null only for a null list; otherwise a possibly empty list with one entry per
     * junction that can be bridged.
     */
    public static DList detectBridgeableSpinePairs( DList junction_list ) {
	if ( junction_list == null )
	    return null;
	Enumeration iterator = junction_list.elements();
	DList sbs_list = new DList();

	while ( iterator.hasMoreElements() ) { 
	    Junction junction = (Junction) iterator.nextElement();
	    SpineBridgeStruct sbs = junctionIndicatesBridgeableSpinePair( junction );
	    if ( sbs != null ) {
		sbs_list.add( sbs );
	    }
	}

	return sbs_list;
    }

    /**
     * Same as the DList overload, for a Vector of junctions.
     */
    public static DList detectBridgeableSpinePairs( Vector junction_vector ) {
	if ( junction_vector == null )
	    return null;
	int i;
	DList sbs_list = new DList();

	for ( i = 0; i < junction_vector.size(); i++ ) { 
	    Junction junction = (Junction) junction_vector.elementAt(i);
	    SpineBridgeStruct sbs = junctionIndicatesBridgeableSpinePair( junction );
	    if ( sbs != null ) {
		sbs_list.add( sbs );
	    }
	}

	return sbs_list;
    }

   /**
    * Returns true at the first overlapping bitmap; an empty collection gives false.
    */
   public static boolean doesCF2OverlapACF2InList( ConnectedFigure2 test_cf2, Collection<ConnectedFigure2> target_cf2s){
      Bitmap test_cf2_bitmap = test_cf2.getBitmap();
      Iterator<ConnectedFigure2> target_cf2_iterator = target_cf2s.iterator();
      while (target_cf2_iterator.hasNext()){
         ConnectedFigure2 target_cf2 = target_cf2_iterator.next();
         Bitmap target_bitmap = target_cf2.getBitmap();
         if (Bitmap.doBinaryBitmapsOverlap( test_cf2_bitmap, target_bitmap))
            return true;
      }
      return false;
   }//end doesCF2OverlapACF2InList

   // the junction: may have multiple valid spines AND invalid spines
   // if the valid spines only complete a gap, this is bridgeable
   public static SpineBridgeStruct  junctionIndicatesBridgeableSpinePair( Junction junction){
      // Returns null unless the junction yields one unambiguous pair of distinct spines. Any
      // returned struct has both spines, the list and the junction set.
      int valid_spine_count = 0;
      Spine valid_spine1 = null;
      Spine valid_spine2 = null;
      Enumeration e = junction.getCurves().elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         // A spine counts as valid only if its valid segment list is non-null and non-empty.
         if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0))
            continue;//skip the invalid spines for now
         else
            if (valid_spine_count == 0){
               valid_spine1 = spine;
               valid_spine_count++;
            }else if (valid_spine_count == 1){
               valid_spine2 = spine;
               valid_spine_count++;
            }else return null; //more than 2 valid spines at junction
      }//end while: find the valid spines

      // With exactly two valid spines, dangling invalid spines are gathered into the list; these
      // have no far junction or a far junction of degree 1. A short invalid spine of 3 points or
      // fewer that runs to another junction refuses the bridge. Longer ones are left alone and are
      // not listed.
      if (valid_spine_count == 2){//could be a gap in the visible spine
         e = junction.getCurves().elements();
         DList invalid_spine_list = new DList();
         while (e.hasMoreElements()){
            Spine spine = (Spine) e.nextElement();
            if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0)){
               Junction other_end_junction = spine.getSpineOtherJunction( junction);
               if ((other_end_junction == null) || (other_end_junction.getDegree() == 1)){
                  invalid_spine_list.add (spine);
               }else{
                  if (spine.getNumberOfPoints() <= 3){ //short invalid spine between two junctions
                     return null;
                  }
               }//end else
            }//end if to check invalid spines, if any
         }//end while: check the invalid spine ends

         //we have 2 valid spines and a certain number of invalid spine ends
         if (valid_spine1 == valid_spine2){
            // A spine listed twice among the junction's curves is counted as both valid spines,
            // and bridging it to itself is refused.
            return null; //geometry error
         }
         SpineBridgeStruct result_sbs = new SpineBridgeStruct();
         result_sbs.m_spine1 = valid_spine1;
         result_sbs.m_spine2 = valid_spine2;
         result_sbs.m_invalid_spines = invalid_spine_list;
         result_sbs.m_obsolete_junction = junction;//gaps have 2 good spines + invalid spines
         return result_sbs;
      }else if (valid_spine_count == 1){//check for a gap associated with this junction
         // With one valid spine, the partner is sought across an invalid spine whose far junction
         // has exactly one valid spine. A far end with more than one valid spine refuses the
         // bridge, and a second candidate makes the gap ambiguous. Far ends with none are ignored.
         // invalid_spine_list is never filled here, so m_invalid_spines stays empty.
         e = junction.getCurves().elements();
         DList invalid_spine_list = new DList();
         while (e.hasMoreElements()){
            Spine spine = (Spine) e.nextElement();
            if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0)){
               Junction other_end_junction = spine.getSpineOtherJunction( junction);
               // Skips spines that loop back to this junction or have no far end.
               if ((other_end_junction == junction) || (other_end_junction == null)){
                  continue; //not a gap
               }else{//discover gap
                  if (other_end_junction.getValidDegree() > 1){ //outer junction wants to connect to > 1 spines, punt
                     return null;
                  }else if (other_end_junction.getValidDegree() == 1){
                     if (valid_spine2 == null){
                        // The invalid connecting spine itself becomes m_spine2.
                        valid_spine2 = spine;
                     }else return null;//gap at this junction is ambiguous: 2 gaps
                  }
               }//end else: possible gap
            }//end if check for invalid spines
         }//end while: look for gaps
         if (valid_spine2 == null)
            return null; //no gap found
         //we have 2 spines to bridge
         if (valid_spine1 == valid_spine2){
            return null; //geometry error
         }

         SpineBridgeStruct result_sbs = new SpineBridgeStruct();
         result_sbs.m_spine1 = valid_spine1;
         result_sbs.m_spine2 = valid_spine2;
         result_sbs.m_invalid_spines = invalid_spine_list;
         result_sbs.m_obsolete_junction = junction;
         return result_sbs;
      }else return null; //0, or >2 valid spines attached to this junction so no gap
   }//end junctionIndicatesBridgeableSpinePair( junction)

   public static DList splitOffCF2sStrokelikeSpines( DList cf2_list, float threshold_length_width_ratio,
                                                     XYTable cut_edge_table){
      DList split_cf2s = new DList(); //split off
      Enumeration e = cf2_list.elements();
      while (e.hasMoreElements()){
         ConnectedFigure2 cf2 = (ConnectedFigure2) e.nextElement();
         DList this_splits = cf2.splitOffStrokelikeSpines( threshold_length_width_ratio,
                                                           cut_edge_table);
         split_cf2s = Util.nappend( this_splits, split_cf2s);
      }//end while
      return split_cf2s;
   }//end splitOffCF2sStrokelikeSpines( cf2_list, spine_threshold, cut_edge_table)

   // find strokelike CF2s and split them into multiple CF2s at endpoints
   public DList splitOffStrokelikeSpines( float threshold_length_width_ratio, XYTable cut_edge_table) {
      // Order matters: the spines chosen here feed the cut edge search, and those edges drive the
      // bitmap split recorded against cut_edge_table.
      DList strokelike_spines = Spine.getSpinesAboveThresholdAverageLengthWidthRatio(  getSpinesAsDList(), threshold_length_width_ratio);
      Vector cut_edges = getStrokelikeSpinesCutEdges( strokelike_spines, threshold_length_width_ratio);
      DList split_cf2s = splitViaBitmapDraw( cut_edges, cut_edge_table);
      return split_cf2s;
   }//end splitOffStrokelikeSpines()

   /**
    * Ratios applied to a spine's local width to get search radii in contour points. Both are
    * static and shared by all figures.
    */
   public static float m_f_concave_corner_search_distance_ratio = 2.0f;
   public static float m_f_nearby_cut_loc_search_distance_ratio = 1.0f;

   static final float sm_f_distanceEpsilon = 6.0f;

   // want to cut at the narrowest points on the significant stroke perimeter
   // currently just take end points from spines, but these could be wider than local minimum width
   public Vector getStrokelikeSpinesCutEdges(  DList strokelike_spines, float threshold_length_width_ratio){
      Vector edges = new Vector();
      XYTable spineTable = getSpinePointsToContourTable();
      // The corner table supplies concave corners to snap to. cut_loc_table collects each chosen
      // cut point for the later snapping pass.
      XYTable corner_table = getCornerPointsAsTable();
      XYTable cut_loc_table = new XYTable();
      DList v_cut_oip_duo_list = new DList();
      Enumeration e = strokelike_spines.elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         int spine_length = spine.getNumberOfPoints();
         int i=0;
         boolean b_make_cut;
         Point end_point = spine.getTailPoint();
         // An end is cut only where it meets other spines. It is never cut at a free end of degree
         // below 2. It is always cut where more than one valid spine meets. Otherwise it is cut
         // only if the junction holds a branching spine or several not-too-short ones.
         Junction junction = spine.getTailJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;
         if (b_make_cut){//cut at the tail end of the spine
            // The spine table gives the contour pairs facing this spine point; at least two are
            // needed to span the stroke.
            Vector v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=0; i<spine_length-1; i++){
                  end_point = spine.getIthPoint( i);
                  v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_oip_duo != null) && (v_cut_oip_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i+1);
            // The neighbouring spine point is passed along with the end point. The code below
            // reads elements 0 and 1 of the result as the two sides of the cut.
            v_cut_oip_duo = reducePairsSimple( end_point, adjacent_point,
                                               v_cut_oip_duo);

            // try to snap each cut point of the pair to a nearby concave corner
            float spine_local_width = spine.m_local_width[i];
            ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            ObjectIntPair concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                                             (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 0, concave_corner_cut_oip);
            }

            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 1, concave_corner_cut_oip);
            }

            v_cut_oip_duo_list.add( v_cut_oip_duo); //preparing to add this pair to the cut cutPoints
            //save the locations of the cutPoints... following pairs may snap to these locations
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            CurveArray cp_ca = (CurveArray) cut_oip.m_object;
            int cp_index = cut_oip.m_int;
            Point cp_point = cp_ca.getIthPoint(cp_index);
            // The width travels with the pair so the snapping pass below can size its search. The
            // table is keyed by position, so a later cut at the same spot replaces the earlier
            // entry.
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            cp_ca = (CurveArray) cut_oip.m_object;
            cp_index = cut_oip.m_int;
            cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
         }//end if: cut at the tail end of the spine

         //repeat for head end of spine
         end_point = spine.getHeadPoint();
         i = spine_length-1;
         junction = spine.getHeadJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;

         if (b_make_cut){//cut at the head end of the spine
            Vector v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=spine_length-1; i>0; i--){
                  end_point = spine.getIthPoint( i);
                  v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_oip_duo != null) && (v_cut_oip_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i-1);
            v_cut_oip_duo = reducePairsSimple( end_point, adjacent_point,
                                               v_cut_oip_duo);

            // try to snap each cut point of the pair to a nearby concave corner
            float spine_local_width = spine.m_local_width[i];
            ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            ObjectIntPair concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 0, concave_corner_cut_oip);
            }

            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 1, concave_corner_cut_oip);
            }

            v_cut_oip_duo_list.add( v_cut_oip_duo); //preparing to add this pair to the cut cutPoints
            //save the locations of the cutPoints... following pairs may snap to these locations
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            CurveArray cp_ca = (CurveArray) cut_oip.m_object;
            int cp_index = cut_oip.m_int;
            Point cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            cp_ca = (CurveArray) cut_oip.m_object;
            cp_index = cut_oip.m_int;
            cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);

         }//end: cut at the head end of the spine

      }//end while: check strokelike spines for loose ends near corners

      // we may be able to snap to a nearby cutPoint on a previous cut edge
      e = v_cut_oip_duo_list.elements();
      while (e.hasMoreElements()){
         Vector v_cut_oip_duo = (Vector) e.nextElement();
         ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
         float spine_local_width = cut_oip.m_float; //look for nearby cuts to snap to here
         ObjectIntPair nearby_cut_oip = findCutOipNearLoc( cut_oip, cut_loc_table,
                                                           (int) (spine_local_width * m_f_nearby_cut_loc_search_distance_ratio));
         if (nearby_cut_oip != null){
            // Midway index along the same contour, truncated; e.g. indices 40 and 45 give 42. The
            // new pair keeps cut_oip's curve.
            int average_int = (cut_oip.m_int + nearby_cut_oip.m_int)/2;
            ObjectIntPair average_oip = new ObjectIntPair( cut_oip.m_object, average_int);
            v_cut_oip_duo.set( 0, average_oip);
         }
         cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
         spine_local_width = cut_oip.m_float;
         nearby_cut_oip = findCutOipNearLoc( cut_oip, cut_loc_table,
                                             (int) (spine_local_width * m_f_nearby_cut_loc_search_distance_ratio));
         if (nearby_cut_oip != null){
            int average_int = (cut_oip.m_int + nearby_cut_oip.m_int)/2;
            ObjectIntPair average_oip = new ObjectIntPair( cut_oip.m_object, average_int);
            v_cut_oip_duo.set( 1, average_oip);
         }
         addSpineWalkCutEdge( v_cut_oip_duo, edges);
      }//end while: snap to nearby cuts and make the cut edges
      return edges;
   }//end getStrokelikeSpinesCutEdges

   /**
    * m_object must be a CurveArray and m_int an index into it.
    */
   public static Point objectIntPairToPoint( ObjectIntPair obj_int){
      CurveArray cp_ca = (CurveArray) obj_int.m_object;
      int cp_index = obj_int.m_int;
      Point point = cp_ca.getIthPoint(cp_index);
      return point;
   }//end objectIntPairToPoint

   public static void tellCutPoints( Vector v_cut_oips){
      for (int i=0; i<v_cut_oips.size(); i++){
         ObjectIntPair obj_int_pair = (ObjectIntPair) v_cut_oips.elementAt(i);
         CurveArray cp_ca = (CurveArray) obj_int_pair.m_object;
         int cp_index = obj_int_pair.m_int;
         Point point = cp_ca.getIthPoint(cp_index);
         DebugOutput.println( point.getPrintString());
      }//end for
   }//end tellCutpoints( v_cut_oips)

   public static void showVCutEdges( Vector edges, long mode){
      for (int i=0; i<edges.size(); i++){
         // edges must hold only CutEdge objects; mode is passed on unchanged.
         CutEdge cut_edge = (CutEdge) edges.elementAt(i);
      	CutPoint first_cutpoint = cut_edge.getFirstCutPoint();
      	CutPoint second_cutpoint = cut_edge.getSecondCutPoint();
      	s.viewLineSegment( first_cutpoint, second_cutpoint, mode);
      }//end for
   }//end showVCutEdges

   //searches both ways along the contour, up to search_distance, for a concave corner
   public ObjectIntPair findConcaveCornerNearLoc( ObjectIntPair default_cut_point,
                                                  XYTable corner_point_table,
                                                  int search_distance){
      CurveArray ca = (CurveArray) default_cut_point.m_object;
      int cut_point_home = default_cut_point.m_int;
      int ca_length = ca.getNumberOfPoints();
      // Requiring more contour points than the search distance keeps each index within one wrap,
      // so a single add or subtract of ca_length is enough; e.g. length 10, home 1, di 3 gives im
      // -2, wrapped to 8, and ip 4.
      if (ca_length <= search_distance)
         return null;
      // The contour is treated as closed. At di 0 both directions hit the home point itself, so a
      // concave corner exactly at the cut is kept. At each distance the forward side ip is checked
      // before im, so it wins a tie. Convex corners are passed over.
      for (int di=0; di<=search_distance; di++){
         int im = cut_point_home - di;
         if (im < 0)
            im += ca_length;
         int ip = cut_point_home + di;
         if (ip >= ca_length)
            ip -= ca_length;
         Point point = ca.getIthPoint( ip);
         CornerPoint cp = (CornerPoint) corner_point_table.get( point.getXf(), point.getYf());
         if (cp != null){
            if (!cp.isConvex()){
               ObjectIntPair corner_oip = new ObjectIntPair( ca, ip);
               return corner_oip;
            }
         }
         point = ca.getIthPoint( im);
         cp = (CornerPoint) corner_point_table.get( point.getXf(), point.getYf());
         if (cp != null){
            if (!cp.isConvex()){
               ObjectIntPair corner_oip = new ObjectIntPair( ca, im);
               return corner_oip;
            }
         }
      }//end for
      return null;
   }//findConcaveCornerNearLoc

   //searches both ways along the contour, up to search_distance, for an already recorded cut location
   public ObjectIntPair findCutOipNearLoc( ObjectIntPair default_cut_oip,
                                                  XYTable cut_oip_table,
                                                  int search_distance){
      CurveArray ca = (CurveArray) default_cut_oip.m_object;
      int cut_oip_home = default_cut_oip.m_int;
      int ca_length = ca.getNumberOfPoints();
      if (ca_length <= search_distance)
         return null;
      // Starts at 1, not 0: every recorded cut point is itself in the table, so checking distance
      // 0 would always find the point being snapped and return it.
      for (int di=1; di<=search_distance; di++){
         int im = cut_oip_home - di;
         if (im < 0)
            im += ca_length;
         int ip = cut_oip_home + di;
         if (ip >= ca_length)
            ip -= ca_length;
         Point point = ca.getIthPoint( ip);
         ObjectIntPair nearby_oip = (ObjectIntPair) cut_oip_table.get( point.getXf(), point.getYf());
         if (nearby_oip != null){
            return nearby_oip;
         }
         point = ca.getIthPoint( im);
         nearby_oip = (ObjectIntPair) cut_oip_table.get( point.getXf(), point.getYf());
         if (nearby_oip != null){
            return nearby_oip;
         }
      }//end for
      return null;
   }//findCutOipNearLoc

   // cuts at the spine ends without snapping to corners or nearby cuts
   public Vector getStrokelikeSpinesCutEdgesSimple(  DList strokelike_spines, float threshold_length_width_ratio){
      Vector edges = new Vector();
      XYTable spineTable = getSpinePointsToContourTable();
      Enumeration e = strokelike_spines.elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         int spine_length = spine.getNumberOfPoints();
         int i=0;
         boolean b_make_cut;
         Point end_point = spine.getTailPoint();
         Junction junction = spine.getTailJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;
         if (b_make_cut){//cut at the tail end of the spine
            Vector v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=0; i<spine_length-1; i++){
                  end_point = spine.getIthPoint( i);
                  v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_point_duo != null) && (v_cut_point_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i+1);
            v_cut_point_duo = reducePairsSimple( end_point, adjacent_point,
                                                 v_cut_point_duo);
            addSpineWalkCutEdge( v_cut_point_duo, edges);
         }//end if: cut at the tail end of the spine

         //repeat for head end of spine
         end_point = spine.getHeadPoint();
         i = spine_length-1;
         junction = spine.getHeadJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;

         if (b_make_cut){//cut at the head end of the spine
            Vector v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=spine_length-1; i>0; i--){
                  end_point = spine.getIthPoint( i);
                  v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_point_duo != null) && (v_cut_point_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i-1);
            v_cut_point_duo = reducePairsSimple( end_point, adjacent_point,
                                                 v_cut_point_duo);
            addSpineWalkCutEdge( v_cut_point_duo, edges);
         }//end: cut at the head end of the spine
      }//end while
      return edges;
   }//end getStrokelikeSpinesCutEdgesSimple

   //intentionally empty
   public void polishOffStrokelikeSpineEnds() {
   }//end polishOffStrokelikeSpineEnds()

    /**
     * Groups consecutive cuts that share the same first CutPoint object and keeps, from each
     * group, every cut whose distance equals the group's minimum. Ties are all kept. Input must be
     * ordered so that cuts sharing a first point are adjacent; a first point that reappears later
     * starts a new group. With one cut or none, the same Vector is returned, not a new one.
     */
    public static Vector minDistCandidateCuts(final Vector originalSplits)
    {
        if(originalSplits.size()<=1)    // if <=1 original split, return it
            return originalSplits;

        // otherwise, check and see which split has the shortest distance -- store these
        // as we go
        Vector minDistFilteredSplits=new Vector();

        Vector aPointSplits=new Vector(); // for each pair of xPoints, find min distance split, then add to minDistFilteredSplits

        CutEdge prevCutInfo=(CutEdge)originalSplits.elementAt(0); // assume split Vector ordered by xPoints
        aPointSplits.addElement(prevCutInfo);
        CutPoint prevFirstCutPoint=prevCutInfo.m_firstCutPoint; // pull some fields out so we don't have to reget them
        float f_minDist=prevCutInfo.m_f_distance;
        for(int i=1; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            // This compares references, so two CutPoints at equal coordinates still count as
            // different groups.
            if(ccCutEdge.m_firstCutPoint!=prevFirstCutPoint) // first xPoint for new ccCutEdge is different
            {
                for(int j=0; j < aPointSplits.size(); ++j) // take splits saved, add ones with min dist to minDistFilteredSplits
                {
                    CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
                    // Exact float equality holds because f_minDist was copied from one of these
                    // same fields. Cuts appended before the minimum dropped are removed here. For
                    // example, distances 5,3,3,4 store 5,3,3 (4 was never stored) and keep only
                    // the two 3s.
                    if(ccCutIntoTemp.m_f_distance==f_minDist) // if distance for this ccCutIntoTemp is min, add to results
                        minDistFilteredSplits.addElement(ccCutIntoTemp);
                    else // DEBUG ONLY
                      DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                            " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_f_distance+" > "+f_minDist);
                }
                aPointSplits=new Vector(); // create new Vector, storing ccCutEdge for comparison to rest of splits for this xPoint
                prevCutInfo=ccCutEdge;
                aPointSplits.addElement(prevCutInfo);
                prevFirstCutPoint=prevCutInfo.m_firstCutPoint;
                f_minDist=prevCutInfo.m_f_distance;
            }
            else
            {
                float f_numDist=ccCutEdge.m_f_distance;
                // Using <= keeps later ties. A larger distance is never stored, but earlier,
                // larger entries stay until the group is flushed.
                if(f_numDist <= f_minDist) // if new distance is <= current min, reset min and keep this entry
                {
                    f_minDist=f_numDist;
                    aPointSplits.addElement(ccCutEdge);
                }
            }
        }
        // check results, save min-dist splits into minDistFilteredSplits
        for(int j=0; j < aPointSplits.size(); ++j)
        {
            // The last group is flushed here, since the loop only flushes when a new first point
            // appears.
            CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
            if(ccCutIntoTemp.m_f_distance==f_minDist) // if distance for this ccCutIntoTemp is min, add to results
                minDistFilteredSplits.addElement(ccCutIntoTemp);
            else // DEBUG ONLY
              DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                    " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_f_distance+" > "+f_minDist);
        }

        return minDistFilteredSplits;
    }

    /**
     * Same grouping as minDistCandidateCuts, but it keeps the cuts with the fewest crossed spine
     * points in each group. The same ordering and the same return of the input for one cut or none
     * apply.
     */
    public static Vector minSpineCandidateCuts(final Vector originalSplits)
    {
        if(originalSplits.size()<=1)    // if <=1 original split, return it
            return originalSplits;

        // otherwise, check and see which split has fewest number of spines
        Vector minSpineFilteredSplits=new Vector();

        Vector aPointSplits=new Vector(); // for each pair of xPoints, find min spine split
        CutEdge prevCutInfo=(CutEdge)originalSplits.elementAt(0); // assume split Vector ordered by xPoints
        aPointSplits.addElement(prevCutInfo);
        CutPoint prevFirstCutPoint=prevCutInfo.m_firstCutPoint; // pull some fields out so we don't have to reget them
        int i_minSpines=prevCutInfo.m_spinePoints.size();
        for(int i=1; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            if(ccCutEdge.m_firstCutPoint!=prevFirstCutPoint) // first xPoint for new ccCutEdge is different
            {
                for(int j=0; j < aPointSplits.size(); ++j)
                {
                    CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
                    if(ccCutIntoTemp.m_spinePoints.size()==i_minSpines)
                        minSpineFilteredSplits.addElement(ccCutIntoTemp);
                    else // DEBUG ONLY
                      DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                        " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_spinePoints.size()+" > "+i_minSpines);
                }
                aPointSplits=new Vector();
                prevCutInfo=ccCutEdge;
                aPointSplits.addElement(prevCutInfo);
                prevFirstCutPoint=prevCutInfo.m_firstCutPoint;
                i_minSpines=prevCutInfo.m_spinePoints.size();
            }
            else
            {
                int i_numSpines=ccCutEdge.m_spinePoints.size();
                if(i_numSpines<=i_minSpines) // if new spine count is <= current min, reset min and keep this entry
                {
                    i_minSpines=i_numSpines;
                    aPointSplits.addElement(ccCutEdge);
                }
            }
        }
        for(int j=0; j < aPointSplits.size(); ++j)
        {
            CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
            if(ccCutIntoTemp.m_spinePoints.size()==i_minSpines)
                minSpineFilteredSplits.addElement(ccCutIntoTemp);
            else // DEBUG ONLY
              DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                    " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_spinePoints.size()+" > "+i_minSpines);
        }
        return minSpineFilteredSplits;
    }

    /**
     * Keeps cuts crossing at most i_numSpines spine points. Rejected cuts are not only left out:
     * they are also invalidated in place, which changes the caller's objects.
     */
    public static Vector spineLimitedCandidateCuts(final Vector originalSplits, int i_numSpines)
    {
        // cycle through the list, looking for cuts with no more than the number of spines specified
        Vector v_results=new Vector();
        for(int i=0; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            if(ccCutEdge.m_spinePoints.size()<=i_numSpines)
                v_results.addElement(ccCutEdge);
            else // invalidate it
            {
                ccCutEdge.invalidate();
            }
        }
        return v_results; // return the potential cuts
    }
    /*
     * returns list of candidate cuts between pairs of corners
     */
    public Vector candidateCornerToCornerCuts(int i_minSpines, int i_maxSpines)
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        // Only contour 0's bounding box sets the offset and the array size, so every other contour
        // and spine must lie inside it to be drawn in range. An empty m_contours makes
        // elementAt(0) throw.
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);
        // Two extra cells of slack absorb the half-pixel shift and the truncation of the width.
        int i_width = (int)bbox.getWidth()+2;
        int i_height = (int)bbox.getHeight()+2;

        // draw into a 2D array
        GeometryDataObject[][] detectionArray = new GeometryDataObject[i_width][i_height];
        Enumeration enumerator=m_contours.elements();
        while(enumerator.hasMoreElements())
        {
            CurveArray aContour = (CurveArray)enumerator.nextElement();
            aContour.drawSelfIntoArray(detectionArray, i_width, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }
        enumerator=m_spines.elements();
        while(enumerator.hasMoreElements())
        {
            Spine aSpine = (Spine)enumerator.nextElement();
            aSpine.drawSelfIntoArray(detectionArray, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }

        // get all the corners
        Vector v_corners = getCornerPoints();
        int i_numCorners = v_corners.size();
        CutPoint[] cutpoints=new CutPoint[i_numCorners]; // corner cutpoints

        for(int i = 0; i < i_numCorners; ++i)
        {
            CutPoint aCutPoint=new CutPoint((CornerPoint)v_corners.elementAt(i)); // create a cutpoint out of the corner
            // Corners on contours of four points or fewer stay null in cutpoints. Every later loop
            // must skip the nulls.
            if(aCutPoint.m_contour.getNumberOfPoints()>4) // don't add ones from small contours
            {
                // The shift is done in place on the CutPoint and is undone after the pair loop.
                // Any new early return must undo it too.
                aCutPoint.translate(f_xOffset,f_yOffset); // translate to positive region to match detection array
                cutpoints[i]=aCutPoint;
            }
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_results=new Vector(); // this will be the set of points returned
        byte[][] figureMap=((BinaryImage)getBitmap().getJiglImage()).getData(); // get the figure map

        // Twice the largest radius plus 6. For example, a radius of 10 gives a limit of 26.
        float f_distanceThreshold=getMaximumRadius()*2+6;
        int i_numTests=0;
        CutEdge ccCutEdge = null;
        CutEdge ccCutEdgeResult = null;
        for(int i_x = 0; i_x < i_numCorners; ++i_x) // go through all corners (x)
        {
            CutPoint xCutPoint = cutpoints[i_x];
            if(xCutPoint == null) // corner from a small contour was skipped
                continue;
            float f_xCurvature = xCutPoint.m_f_curvature_sign;
            // Starting at i_x+1 tests each unordered pair once.
            for(int i_y = i_x+1; i_y < i_numCorners; ++i_y) // go through all corners (y)
            {
                i_numTests++;
                // check if distance(x,y) is within twice the largest spine radius (plus slack)
                CutPoint yCutPoint = cutpoints[i_y];
                if(yCutPoint == null) // corner from a small contour was skipped
                    continue;

                // skip pairs that are farther apart than the threshold
                float f_distance = Geometry.twoPointDistance(xCutPoint,yCutPoint);
                if(f_distance > f_distanceThreshold) continue;

                // if both corners are convex, don't link them
                if ((f_xCurvature > 0) && (yCutPoint.m_f_curvature_sign>0) )
                    continue;

                // (x,y) distance <= twice maximum distance
                if ((ccCutEdge == null) || (ccCutEdgeResult != null)) // if no current one, or one we can't reuse, create a new one
                    ccCutEdge = new CutEdge(xCutPoint, yCutPoint, f_distance); // create a cut edge
                else
                    ccCutEdge.stuffFields(xCutPoint, yCutPoint, f_distance); // stuff fields into previous instance so we don't have to keep creating

                // check all points in-between corners to see if they are in the figure
                ccCutEdgeResult = cutToCutIntersects(detectionArray, figureMap, ccCutEdge,
                                                     f_distance, f_xOffset, f_yOffset);
                // When a cut is rejected, the returned null lets the next pair reuse the same
                // CutEdge through stuffFields. When a cut is accepted, the result is non-null, so
                // a fresh CutEdge is made next time and the stored edge is not overwritten.
                if(ccCutEdgeResult != null)
                {
                    int i_numSpines = ccCutEdge.numberSpinesCrossed();
                    if((i_numSpines>=i_minSpines)&&(i_numSpines<=i_maxSpines))
                    {
                        v_results.addElement(ccCutEdgeResult);
                        // make the cutpoints have a reference to the edges they're in
                        xCutPoint.addEdge(ccCutEdgeResult);
                        // Both end points keep a reference to the edge so that each corner knows
                        // its candidate cuts.
                        yCutPoint.addEdge(ccCutEdgeResult);
                    }
                }
            }
        }
        // revert cutpoints to non-translated state
        for(int i = 0; i < i_numCorners; ++i)
            if(cutpoints[i] != null)
                cutpoints[i].translate( -f_xOffset, -f_yOffset);
        return v_results; // return the potential cuts
    }

    public Vector candidateDeluanyCornerToCornerCuts(int i_minSpines, int i_maxSpines)
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);
        int i_width = (int)bbox.getWidth()+2;
        int i_height = (int)bbox.getHeight()+2;

        // draw into a 2D array
        GeometryDataObject[][] detectionArray = new GeometryDataObject[i_width][i_height];
        Enumeration enumerator=m_contours.elements();
        while(enumerator.hasMoreElements())
        {
            CurveArray aContour = (CurveArray)enumerator.nextElement();
            aContour.drawSelfIntoArray(detectionArray, i_width, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }
        enumerator=m_spines.elements();
        while(enumerator.hasMoreElements())
        {
            Spine aSpine = (Spine)enumerator.nextElement();
            aSpine.drawSelfIntoArray(detectionArray, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_deluanyCandidates = getDeluanyCornerCutInfos();
        Vector v_results=new Vector(); // this will be the set of points returned
        byte[][] figureMap=((BinaryImage)getBitmap().getJiglImage()).getData(); // get the figure map

        for(int i=0; i < v_deluanyCandidates.size(); ++i)
        {
            CutEdge ccCutEdge = (CutEdge)v_deluanyCandidates.elementAt(i);
            // The candidates' points were already shifted into array space by
            // getDeluanyCornerCutInfos. A null return means the cut was rejected.
            ccCutEdge = cutToCutIntersects(detectionArray, figureMap, ccCutEdge, ccCutEdge.m_f_distance, f_xOffset, f_yOffset);
            if(ccCutEdge != null)
            {
                int i_numSpines = ccCutEdge.numberSpinesCrossed();
                if((i_numSpines>=i_minSpines)&&(i_numSpines<=i_maxSpines))
                {
                    v_results.addElement(ccCutEdge);
                    ccCutEdge.m_firstCutPoint.addEdge(ccCutEdge);
                    ccCutEdge.m_secondCutPoint.addEdge(ccCutEdge);
                }
            }
        }
        // revert cutpoints to non-translated state
        enumerator=CutEdge.getCutPointsList(v_results).elements();
        // Shifts the returned edges' points back to figure coordinates.
        while(enumerator.hasMoreElements())
          ((CutPoint)enumerator.nextElement()).translate(-f_xOffset,-f_yOffset); // undo the translation added for the detection array
        return v_results; // return the potential cuts
    }

    /**
     * The returned CutEdges hold CutPoints still shifted by the detection-array offset. Callers
     * must undo the shift, as candidateDeluanyCornerToCornerCuts does.
     */
    public Vector getDeluanyCornerCutInfos()
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);

        // get all the corners
        Vector v_corners = getCornerPoints();
        int i_numCorners = v_corners.size();
        DList dl_cuts=new DList();

        for(int i = 0; i < i_numCorners; ++i)
        {
            CutPoint aCutPoint=new CutPoint((CornerPoint)v_corners.elementAt(i)); // create a cutpoint out of the corner

            if(aCutPoint.m_contour.getNumberOfPoints()>4) // don't add ones from small contours
            {
                aCutPoint.translate(f_xOffset,f_yOffset); // translate to positive region to match detection array
                dl_cuts.add(aCutPoint);
            }
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_results=new Vector(); // this will be the set of points returned

        DelaunayTriangulation triag = DelaunayTriangulation.delaunayTriangulateReturnTriangulation(dl_cuts);
        triag.GetVoronoiDiagram(); // compute the voronoi diagram

        float f_distanceThreshold=getMaximumRadius()*2+6;
        // The triangulation is read in strides of 4. Element i is taken as the Delaunay edge and
        // element i+1 as its paired Voronoi edge.
        for(int i=0; i < triag.size(); i+=4) // check all edges, to see if sufficiently interior and short enough
        {
            DelaunayEdge dedge = triag.elementAt(i);
            DelaunayEdge vedge = triag.elementAt(i+1);
            // Only edges for which isInfinite() returns true are considered.
            if(dedge.isInfinite())
            {
                CutPoint cutPointA = (CutPoint)dedge.Org().getRefObject();
                CutPoint cutPointB = (CutPoint)dedge.Dest().getRefObject();

                if(cutPointA.isConvex() && cutPointB.isConvex()) //if both corners are convex, don't link them
                    continue;
                // skip pairs that are farther apart than the threshold
                float f_distance = Geometry.twoPointDistance(cutPointA, cutPointB);
                if(f_distance > f_distanceThreshold) continue;

                if(isEdgeSignificant(cutPointA, cutPointB, f_distance, vedge.Org(), vedge.Dest()))
                {
                    CutEdge ccEdge = new CutEdge(cutPointA, cutPointB, f_distance);
                    v_results.addElement(ccEdge);
                }
            }
        }
        // Clears the static reference so that the triangulation is not kept alive after this call.
        DelaunayTriangulation.last_dt=null;
        return v_results;
    }

    /**
     * Keeps a cut if its Voronoi edge's two ends fall on opposite sides of it. Otherwise it keeps
     * the cut if either Voronoi end lies closer to the cut's midpoint than
     * LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD times its length.
     */
    public static boolean isEdgeSignificant(CutPoint lp1, CutPoint lp2, float lp_dist, Vertex ve1, Vertex ve2)
    {
        // retain edges whose voronoi edge has its endpoints on opposite sides of the cut
        if((Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp1,lp2) && Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp2,lp1)) ||
           (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp1,lp2) && Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp2,lp1)))
        return true;

        // otherwise accept if a voronoi vertex lies close to the midpoint of the cut
        Point midpoint = new Point((lp1.getXf()+lp2.getXf())/2,(lp1.getYf()+lp2.getYf())/2);
        // For example, a 20-unit cut with a ratio of 0.5 needs a Voronoi end strictly within 10
        // units of the midpoint.
        float v_dist_threshold = lp_dist * LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD;
        float d1 = Geometry.twoPointDistance(ve1,midpoint);
        float d2 = Geometry.twoPointDistance(ve2,midpoint);
        float min_dist = Fmath.min(d1, d2);
        if (min_dist < v_dist_threshold)
        {
            return true;
        }
        return false;
    }

    //
    // VARIABLES AND CONSTANTS
    //

    // Constants that control significance thresholds for different object functions
    public static float LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD = 0.5f;

    public Bitmap m_new_figure_bitmap;

    /*
     * returns the cut edge with its crossed spine points added, or null if the cut
     * leaves the figure, crosses another significant contour, or is not complete
     */
    protected CutEdge cutToCutIntersects(GeometryDataObject[][] detectionArray, byte[][] figureMap, CutEdge ccEdge,
                                             float f_distance, float f_xOffset, float f_yOffset)
    {
        // The capacity is ceil(distance) samples along the cut.
        CurveArray curve = new CurveArray(Fmath.ceil(f_distance));
        CutPoint pointA = ccEdge.m_firstCutPoint;
        CutPoint pointB = ccEdge.m_secondCutPoint;
        curve.drawQuantizedLineSegmentIntoCurveArray(pointA,pointB,0);
        Point[] points = curve.getPoints();
        GeometryDataObject hit = null;

        int i_width = detectionArray.length; // cut off for column checks

        int i_len=curve.m_i_length;
        int i_lenMinus1=i_len-1;
        int i_lenMinus2=i_len-2;

        for(int i=0; i < i_len; ++i)
        {
            Point aPoint = points[i];
            // Coordinates are already shifted to be non-negative, so the int cast works as floor
            // here.
            int i_x = (int)aPoint.getXf();
            int i_y = (int)aPoint.getYf();
            // figureMap is indexed [row][column] and detectionArray [column][row]. Off-figure
            // pixels are tolerated in the first two and last two samples, and anywhere on cuts of
            // four samples or fewer. With 10 samples, indices 2 to 7 must be on.
            if(figureMap[i_y][i_x]==0) // see if pixel is off in bitmap
            {
                // close to the cut points an edge crossing is allowed
                if( i_len>4 && (i>1) && (i<i_lenMinus2)) // need to get averaged points and test to make sure not outside figure
                  return null;
            }

            // check the yx point
            hit = detectionArray[i_x][i_y]; // x,y because yx is in column,row (x,y) format
            // Only the two side columns are tried, in the order x+1 then x-1. i_x moves to the
            // column that was hit, so a spine point is recorded where the spine was actually
            // found. Rows are not widened.
            if(hit==null) // try the neighbouring columns
            {
                if(i_x+1 >= i_width) // don't fall off the end of the cols
                    hit=null;
                else
                    hit=detectionArray[i_x+1][i_y];
                if(hit!=null)
                    ++i_x;
                else{
                    if(i_x > 0)
                        hit=detectionArray[i_x-1][i_y];
                    if(hit!=null)
                        --i_x;
                }
            }

            if(hit!=null)
            {
                if(hit instanceof Spine)
                {
                    // The offset is subtracted so the spine point is stored in figure coordinates.
                    ccEdge.addSpinePoint((Spine)hit,i_x-f_xOffset, i_y-f_yOffset); // add the spine info to ccEdge
                }
                else // it's not a spine -- if not from one of the contours (from and to point), return fail
                {
                    // Crossing the contour of either end point, or any contour of six points or
                    // fewer, does not block the cut.
                    if(((hit!=ccEdge.m_firstCutPoint.m_contour)&&(hit!=ccEdge.m_secondCutPoint.m_contour) && (((CurveArray)hit).getNumberOfPoints()>6)))
                    {
                        return null;
                    }
                }
            }
        }

        // it's complete
        if(!ccEdge.isComplete()) // if it's not a valid cut, return null
            return null;
        return ccEdge;
    }

    /*
     * split the figure using the cuts whose score is at least (max_score * f_edgeScoreThreshold)
     */
    public DList splitViaDrawnScoredCutEdges(float f_edgeScoreThreshold)
    {
        // By default, Delaunay candidates crossing one or two spine points are used.
        return splitViaDrawnScoredCutEdges(f_edgeScoreThreshold, candidateDeluanyCornerToCornerCuts(1, 2));
    }
    public DList splitViaDrawnScoredCutEdges(float f_edgeScoreThreshold, Vector prospectiveEdges)
    {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. If every
        // score is at most 0, the maximum stays at that tiny positive value.
        float f_maxScore = Float.MIN_VALUE;
        int i_numEdges = prospectiveEdges.size();
        for(int i=0;i<i_numEdges;++i)
        {
           CutEdge edge = (CutEdge)prospectiveEdges.elementAt(i);
           float f_edgeScore = edge.getScore();
           if(f_edgeScore>f_maxScore)
             f_maxScore=f_edgeScore;
        }

        // keep only those above the threshold
        Vector edgesToUse = new Vector();
        for(int i=0;i<i_numEdges;++i)
        {
           CutEdge edge = (CutEdge)prospectiveEdges.elementAt(i);
           // Scores are taken relative to the best one. For example, a best score of 8 with a
           // threshold of 0.75 keeps scores of 6 and above. An empty input yields an empty edge
           // list.
           if(edge.getScore()/f_maxScore>=f_edgeScoreThreshold) // threshold criterion
             edgesToUse.addElement(edge);
        }
        return splitViaBitmapDraw(edgesToUse); // separate the two and make the cuts
    }

    /*
     * return a DList of connectedFigures2, splitting according to the edges in the cuts list
     */
    public DList splitViaBitmapDraw(DList cutEdges, XYTable cut_edge_loc_table)
    {
        // The DList overload only converts its input and delegates to the Vector version.
        Vector v_cutEdges=Util.dlistToVector(cutEdges); // convert the DList into a Vector
        return splitViaBitmapDraw(v_cutEdges, cut_edge_loc_table); // delegate to the Vector version
    }

	//--------------------------------------- splitting ---------------------------------------


	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in. The cut edges are drawn into the figure's bitmap and
	 * the resulting figures are read back out of it.
	 * Each cut line is attached to the new figure whose contours lie next to it
	 * most often.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 * Without any cut edges the DList just holds this figure.
	 */
	public DList splitViaBitmapDraw(Vector cutEdges, XYTable cut_edge_loc_table) {
		DList dl_return = new DList();

		// With no cut edges the result holds this figure itself, and its parent is left unchanged.
		if (cutEdges == null || cutEdges.isEmpty()) {
			dl_return.add(this);
			return dl_return;
		}
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...
		Vector v_cutLines = new Vector();

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// A cut may return no line. It has still been drawn into the bitmap, but nothing from
			// it is attached to a new figure.
			CurveArray cutLine = anEdge.applyByDraw(newFigureBitmap, cut_edge_loc_table);
			if (cutLine != null) {
				v_cutLines.addElement(cutLine);
			}
		}
		//read out the figures, then find for each cut line the figure it belongs to
		ConnectedFigure2 newFigures[] = ConnectedFigure2.readoutFigures(newFigureBitmap);
		int i_numNewFigures = newFigures.length;
		int i_numCutLines = v_cutLines.size();
		// Indexed in step with newFigures. An entry stays null for any figure that wins no cut
		// line.
		Vector[] adjacents = new Vector[i_numNewFigures];
		for (int i = 0; i < i_numCutLines; i++) {
			// Starting below zero means the first figure is always taken, even with zero
			// adjacency. The strict comparison keeps the earlier figure on ties.
			int i_max = -1;
			int i_maxIndex = -1;
			CurveArray cutLine = (CurveArray)v_cutLines.elementAt(i);
			for (int j = 0; j < i_numNewFigures; j++) {
				int i_adj = 0;
				Vector v_contours = newFigures[j].m_contours;
				int i_numContours = v_contours.size();
				for (int m = 0; m < i_numContours; m++) {
					i_adj += adjacenies((CurveArray)v_contours.elementAt(m), cutLine);
				}
				if (i_adj > i_max) {
					i_max = i_adj;
					i_maxIndex = j;
				}
			}
			// Only cut lines that have points yet touch no contour are dropped.
			if (i_max < 1 && cutLine.getNumberOfPoints() > 0) {
				//we didn't find any enclosing figure.
				DebugOutput.println("xxx - Orphaned cutLine " +
						cutLine +
						" setting figures and cut to DebugStaticObject"
				);
				continue;
			}
			if (adjacents[i_maxIndex] == null) {
				adjacents[i_maxIndex] = new Vector(1);
			}
			adjacents[i_maxIndex].addElement(cutLine);
		}
		for (int i = 0; i < newFigures.length; i++) {
			ConnectedFigure2 newFigure = newFigures[i];
			if (newFigure != null) {
				Vector v_adjacents = adjacents[i];
				if (v_adjacents != null) {
					// addAdjacentCutLines returns a different figure object, so the parent is set
					// on the replacement.
					newFigure = newFigure.addAdjacentCutLines(v_adjacents);
				}
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}
	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in. The cut edges are drawn into the figure's bitmap and
	 * the resulting figures are read back out of it.
	 * Each cut line is attached to the new figure whose contours lie next to it
	 * most often.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 * Without any cut edges the DList just holds this figure.
	 */
	public DList splitViaBitmapDraw(Vector cutEdges) {
		DList dl_return = new DList();

		if (cutEdges == null || cutEdges.isEmpty()) {
			dl_return.add(this);
			return dl_return;
		}
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...
		Vector v_cutLines = new Vector();

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// Same as the other overload, except that the cuts are drawn without a location table.
			CurveArray cutLine = anEdge.applyByDraw(newFigureBitmap);
			if (cutLine != null) {
				v_cutLines.addElement(cutLine);
			}
		}
		//read out the figures, then find for each cut line the figure it belongs to
		ConnectedFigure2 newFigures[] = ConnectedFigure2.readoutFigures(newFigureBitmap);
		int i_numNewFigures = newFigures.length;
		int i_numCutLines = v_cutLines.size();
		Vector[] adjacents = new Vector[i_numNewFigures];
		for (int i = 0; i < i_numCutLines; i++) {
			int i_max = -1;
			int i_maxIndex = -1;
			CurveArray cutLine = (CurveArray)v_cutLines.elementAt(i);
			for (int j = 0; j < i_numNewFigures; j++) {
				int i_adj = 0;
				Vector v_contours = newFigures[j].m_contours;
				int i_numContours = v_contours.size();
				for (int m = 0; m < i_numContours; m++) {
					i_adj += adjacenies((CurveArray)v_contours.elementAt(m), cutLine);
				}
				if (i_adj > i_max) {
					i_max = i_adj;
					i_maxIndex = j;
				}
			}
			if (i_max < 1 && cutLine.getNumberOfPoints() > 0) {
				//we didn't find any enclosing figure.
				DebugOutput.println("xxx - Orphaned cutLine " +
						cutLine +
						" setting figures and cut to DebugStaticObject"
				);
				continue;
			}
			if (adjacents[i_maxIndex] == null) {
				adjacents[i_maxIndex] = new Vector(1);
			}
			adjacents[i_maxIndex].addElement(cutLine);
		}
		for (int i = 0; i < newFigures.length; i++) {
			ConnectedFigure2 newFigure = newFigures[i];
			if (newFigure != null) {
				Vector v_adjacents = adjacents[i];
				if (v_adjacents != null) {
					newFigure = newFigure.addAdjacentCutLines(v_adjacents);
				}
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}

	/**
	 * Unions the bitmaps of the adjacent cut lines with this figure's bitmap
	 * and reads the figures back out of the result.
	 * If there are several, returns the one with the longest outer contour.
	 */
	protected ConnectedFigure2 addAdjacentCutLines(Vector v_adjacents) {
		DList dl_adjacentsBms = new DList();
		CurveArray outerContour = m_contours.elementAt(0);
		for (int j = 0; j < v_adjacents.size(); j++) {
			CurveArray cutLine = (CurveArray)v_adjacents.elementAt(j);
			dl_adjacentsBms.add(cutLine.bitmapFromPixelCentered());
		}
		dl_adjacentsBms.add(getBitmap());
		Bitmap unionedBitmap = Bitmap.union(dl_adjacentsBms);
		// Bitmaps under 3 pixels wide or high get a 1-pixel white border. The origin moves back by the pad
		// so the content keeps its place, e.g. x=10 becomes x=9.
		if (unionedBitmap.getWidth() < 3 || unionedBitmap.getHeight() < 3) {
			int i_pad = 1;
			BinaryImage origJigl = (BinaryImage)unionedBitmap.getJiglImage();
			origJigl.makeWhiteBordered(i_pad);
			unionedBitmap = new Bitmap(
					origJigl.makeWhiteBordered(i_pad),
					unionedBitmap.getX() - 1,
					unionedBitmap.getY() - 1
			);
		}
		// Of several figures, the one with the most outer-contour points is kept. Ties keep the
		// earlier one.
		ConnectedFigure2[] tackedOnFigures = readoutFigures(unionedBitmap);
		//there may be multiple figures...
		//we'll just find the longest one and use just that as our figure.
		if (tackedOnFigures.length > 1) {
			//longest is determined by number of contour points
			ConnectedFigure2 longest = tackedOnFigures[0];
			int i_longestLength = longest.getContours().elementAt(0).getNumberOfPoints();
			for (int i = 1; i < tackedOnFigures.length; i++) {
				int i_length = tackedOnFigures[i].getContours().elementAt(0).getNumberOfPoints();
				if (i_length > i_longestLength) {
					i_longestLength = i_length;
					longest = tackedOnFigures[i];
				}
			}
			return longest;
		}
		return tackedOnFigures[0];
	}

	//counts the pairs of contour and cutLine points that lie less than a pixel
	//apart in both x and y
	public int adjacenies(CurveArray contour, CurveArray cutLine) {
		Point[] points = contour.getPoints();
		int i_length = contour.getNumberOfPoints();
		Point[] cutPoints = cutLine.getPoints();
		int i_cutLength = cutLine.getNumberOfPoints();
		int i_count = 0;
		BoundingBox bbox = new BoundingBox(cutLine.getBoundingBox());
		// The box is grown by 1 to match the one-pixel tolerance, so the quick rejection never
		// drops a pair that would count.
		bbox.grow(1.0f);
		if (!Geometry.intersects(bbox, contour.getBoundingBox())) {
			return 0;
		}
		for (int i = i_length - 1; i >= 0; i--) {
			Point aPoint = points[i];
			float f_x = aPoint.getXf();
			float f_y = aPoint.getYf();
			for (int j = i_cutLength - 1; j >= 0; j--) {
				Point aCutPoint = cutPoints[j];
				float f_xC = aCutPoint.getXf();
				float f_yC = aCutPoint.getYf();
				float f_xdiff = f_x - f_xC;
				if (f_xdiff < 0) {
					f_xdiff = -f_xdiff;
				}
				float f_ydiff = f_y - f_yC;
				if (f_ydiff < 0) {
					f_ydiff = -f_ydiff;
				}
				if (f_xdiff < 1 && f_ydiff < 1) {
					i_count++;
				}
			}
		}
		return i_count;
	}

	/**
	 * Draws all cut edges into the figure's bitmap and reads the figures back
	 * out of it (connectivity 2). All of the new figures have this figure as
	 * their parent.
	 */
	public DList splitViaBitmapColorization(Vector cutEdges) {
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// The returned cut line is ignored, so no cut lines are attached to the figures read
			// out below.
			anEdge.applyByDraw(newFigureBitmap);
		}
		if (newFigureBitmap.getWidth() < 3) {
			int i_pad = 1;
			BinaryImage origJigl = (BinaryImage)newFigureBitmap.getJiglImage();
			origJigl.makeWhiteBordered(i_pad);
			newFigureBitmap = new Bitmap(
					origJigl.makeWhiteBordered(i_pad),
					newFigureBitmap.getX() - i_pad,
					newFigureBitmap.getY() - i_pad
			);
		}
		// Unlike the other split methods, this readout passes 2.
		ConnectedFigure2 newFigures[] = readoutFigures(newFigureBitmap, m_8_CONNECTED);
		DList dl_return = new DList();
		//produce the figures from rereading the bitmap, store the parent as this
		//and add them to the returned DList.
		for (int i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
			ConnectedFigure2 newFigure = newFigures[i_newFigIndex];
			if (newFigure != null) {
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}

	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in, by splitting its contours.
	 * The inner contours are grouped with the outer contour that encloses them,
	 * and each group is turned back into figures via a bitmap.
	 * Where a group yields several figures, those much smaller than the largest
	 * are dropped.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 */
	public DList split(Vector cutEdges) {
		DList dl_return = new DList();
		//do the actual contour splitting
		Hashtable ht_allCutPointsInvolved = CutEdge.getCutPointsHash(cutEdges);
		Vector v_outerContours = new Vector(2);
		// Element 0 of m_contours is the outer contour; the rest are inner ones.
		CurveArray outerContour = m_contours.elementAt(0);
		v_outerContours.addElement(outerContour);
		Vector v_innerContours = new Vector();

		int i_numContours = m_contours.size();
		for (int i = 1; i < i_numContours; i++) {
			v_innerContours.addElement(m_contours.elementAt(i));
		}

		// The contour renderer needs these
		BoundingBox boxd = getBoundingBox();
		int i_height = (int)boxd.getHeight();
		int i_width = (int)boxd.getWidth();
		float f_bboxULX = getBoundingBoxUpperLeftX();
		float f_bboxULY = getBoundingBoxUpperLeftY();

		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			DebugOutput.println("Split - applying edge " + i_cutIndex);
			//this may add to v_outerContours
			anEdge.apply(v_outerContours, v_innerContours, ht_allCutPointsInvolved);
		}

		//one group per outer contour, so that we know which
		//inner contours go with which outer one
		Hashtable outerContourTable = new Hashtable();
		int i_numOuters = v_outerContours.size();
		for (int i_outerIndex = 0; i_outerIndex < i_numOuters; i_outerIndex++) {
			outerContour = (CurveArray)v_outerContours.elementAt(i_outerIndex);
			Vector v_groupedContours = new Vector();
			v_groupedContours.addElement(outerContour);
			outerContourTable.put(outerContour, v_groupedContours);
		}

		if (!v_innerContours.isEmpty()) {
			// Render the outer contours, with the contour object in each pixel,
			// to see which inner contours are collected by which outer one

			Object[] objectImage = new Object[i_width * i_height];
			CurveArray.RenderObjectCurveArrays(
					v_outerContours, objectImage, i_width,
					- (f_bboxULX + 0.5f), -(f_bboxULY + 0.5f), true
			);

			Point firstPoint = new Point();
			for (int i_innerIndex = 0; i_innerIndex < v_innerContours.size(); i_innerIndex++) {
				CurveArray innerContour = (CurveArray)v_innerContours.elementAt(i_innerIndex);
				// Only the first covered pixel of an inner contour decides which group it joins.
				innerContour.getCoveredPixelLocation(0, firstPoint, -(f_bboxULX + 0.5f), -(f_bboxULY + 0.5f));
				outerContour = (CurveArray)objectImage[(int)(firstPoint.getYf() * i_width + firstPoint.getXf())];
				if (outerContour != null) {
					Vector v_groupedContours = (Vector)outerContourTable.get(outerContour);
					v_groupedContours.addElement(innerContour);
				} else {
					DebugOutput.println("Warning: No outer contour containing inner contour " +
							innerContour +
							" stashing in Util.getStaticObject()"
					);
					// Inner contours that no outer contour holds are kept in the shared static
					// object, not in any new figure. That object must be a Vector.
					if (Util.getStaticObject() == null) {
						Util.setStaticObject(
								new Vector()
						);
					}
					((Vector)Util.getStaticObject()).addElement(innerContour);
				}
			}
		}

		ConnectedFigure2 newFigure;
		int i_pad = 1;
		for (Enumeration enumerator = outerContourTable.elements(); enumerator.hasMoreElements();) {
			Vector v_groupedContours = (Vector)enumerator.nextElement();
			IBoundingBox ibox = (IBoundingBox) v_groupedContours.elementAt(0);
			// The group's first element is the outer contour, so its box sets the bitmap origin.
			Bitmap newFigureBitmap = CurveArray.bitmapFromContoursViaParity(
					v_groupedContours, ibox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftY()
			);
			if (newFigureBitmap.getWidth() < 3 || newFigureBitmap.getHeight() < 3) {
				i_pad = 1;
				BinaryImage origJigl = (BinaryImage)newFigureBitmap.getJiglImage();
				origJigl.makeWhiteBordered(i_pad);
				newFigureBitmap = new Bitmap(
						origJigl.makeWhiteBordered(i_pad),
						newFigureBitmap.getX() - i_pad,
						newFigureBitmap.getY() - i_pad
				);
			}
			ConnectedFigure2[] newFigures = readoutFigures(newFigureBitmap);
			// Figures whose bounding-box area is under sm_f_relativeSizeThreshold times the
			// largest are dropped. With 0.1 and a largest area of 400, anything under 40 goes.
			if (newFigures.length > 1) {
				// reject some of these and add all the rest

				//first pass: find the maximium area
				float f_maxArea = -1;
				int i_newFigIndex;
				for (i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
					newFigure = newFigures[i_newFigIndex];
					if (newFigure != null) {
						float f_area = newFigure.getBoundingBox().getArea();
						if (f_area > f_maxArea) {
							f_maxArea = f_area;
						}
					}
				}
				//now pick out all of the ones that are sufficiently large
				for (i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
					newFigure = newFigures[i_newFigIndex];
					if (newFigure != null) {
						if (newFigure.getBoundingBox().getArea() < (f_maxArea * sm_f_relativeSizeThreshold)) {
							continue;
						}
						newFigure.m_parent = this;
						dl_return.add(newFigure);
					}
				}

			} else if (newFigures[0] != null) {
				newFigures[0].m_parent = this;
				dl_return.add(newFigures[0]);
			}
		}
		return dl_return;
	}

	//rejection threshold for size of figure which will be accepted during
	//the split method.
	static float sm_f_relativeSizeThreshold = .1f;

	//--------------------------------------- splitOriginal ---------------------------------------


	/**
	 * Splits a figure of type 12 or 14 into subfigures along its spines.
	 * A type 12 figure with a large maximum radius is split by radius; if that
	 * yields at most one subfigure it becomes type 14 and is returned itself.
	 * Otherwise the long spines are broken up at corners and each segment is
	 * drawn into a bitmap and read back as subfigures; with at most one segment
	 * the figure becomes type 5 and is returned itself.
	 * Throws for any other type.
	 */
	public DList splitOriginal()
	{
		if ( (m_i_type != COMBINATION_TYPE) && (m_i_type != MULTISTRK_TYPE) )
		{
			throw new RuntimeException("splitOriginal called on non-splittable class");
		}

		// Radii are filled in when the first spine has none.
		if (m_spines.elementAt(0).getRadii() == null) {
			fillInSpineRadiusInfo();
		}

		DList dl_return = new DList();
		final int MIN_SPINE_LENGTH = 1 ;
		Vector segs;
		int M;

		final int N_THINNING_PASSES = 10;
		final int MIN_CURVE_LENGTH = 5;

		switch ( m_i_type )
		{
			case COMBINATION_TYPE: {
				//if max radius is small, fall through to the spine breakup
				if (this.getMaximumRadius() > N_THINNING_PASSES)
				{
					Vector subfigs = splitFigureByRadiusOriginal(N_THINNING_PASSES, MIN_CURVE_LENGTH);
					// At most one subfigure: the type becomes 14 and this figure is returned, so a
					// later call goes straight to the spine breakup.
					if (subfigs.size() <= 1) {
						setType(MULTISTRK_TYPE);
						dl_return.add(this);
						break;
					}

					Enumeration enumerator = subfigs.elements();
					while (enumerator.hasMoreElements()) {
						ConnectedFigure2 subFigure = (ConnectedFigure2)enumerator.nextElement();
						Vector subSpines = subFigure.getSpines();
						if (subSpines == null || subSpines.isEmpty()) {
							DebugOutput.println("Warning: Ignoring spineless subfigure");
							continue;
						} else {
							dl_return.add(subFigure);
						}
					}
					break;
				}
			}
			case MULTISTRK_TYPE: {
				// SPINES -> CCCURVES
				Vector longSpines = new Vector();
				Vector allSpines = getSpines();

				if (allSpines != null)
				{
					// Spines with more than MIN_SPINE_LENGTH points are collected in reverse
					// order.
					for (int j = allSpines.size() - 1; j >= 0; j--)
					{
						CurveArray ca = (CurveArray)allSpines.elementAt(j);
						if (ca.getNumberOfPoints() > MIN_SPINE_LENGTH)
						{
							longSpines.addElement(ca);
						}
					}
					segs = CurveStructure.breakUpCCCurveArraysAtCorners(longSpines,
							CurveStructure.m_curveBreakupStructure);
					M = segs.size();

					// At most one segment: the type becomes 5 and this figure is returned.
					if (M <= 1)
					{
						switch ( m_i_type )
						{
							default:
							{
								setType(STRK_TYPE);
								dl_return.add(this);
								break;
							}
						}
						break;
					}
				}
				else
				{
					DebugOutput.println("Warning: Ignoring spineless object classified as MULTISTRK");
					break;
				}

				for (int j = 0; j < M; j++)
				{
					CurveArray subSpine = (CurveArray)segs.elementAt(j);
					// Each segment is redrawn from its radius circles. The subfigures added here
					// get no parent, as in case 12.
					Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
					ConnectedFigure2[] subFigures = readoutFigures(bmap);
					for (int k = 0; k < subFigures.length; k++) {
						if (subFigures[k] != null) {
							dl_return.add(subFigures[k]);
						}
					}
				}

				break;
			}

			// Other types already threw above.
			default:
			{
				break;
			}
		}
		return dl_return;
	}

	/**
	 * Splits the spines into runs of fat (radius above radiusThresh) and thin
	 * points; each run longer than minLength is drawn into a bitmap and read
	 * back as subfigures.
	 */
	public Vector splitFigureByRadiusOriginal(int radiusThresh, int minLength)
	{
		Vector subfigs = new Vector();
		// Each spine must have its radii filled and at least one point, since radii[0] is read.
		int N = m_spines.size();

		final int FAT   = 1;
		final int THIN  = 2;
		int state = 0;
		int start = 0, length;

		for (int i = 0; i < N; i++) {
			CurveArray ca = (CurveArray)m_spines.elementAt(i);
			int len = ca.getNumberOfPoints();
			int[] radii = ca.getRadii();

			start = 0;
			length = 1;
			//determine first state based on first pt
			state = radii[0]  > radiusThresh ? FAT : THIN;

			for (int j = 1; j < len; j++) {
				int r = radii[j];

				switch (state) {
					case FAT : {
						if (r > radiusThresh) {
							length++;
							// On the last point the run is closed with end j+1, so that point is
							// included.
							if (j < (len-1)) continue;
						}
						// A run of minLength points or fewer is not emitted, and start and length
						// are kept. It is absorbed into the next run. With minLength 5, 3 fat
						// points then 8 thin ones yield one sub spine from 0 to 11. The point
						// where the state flips is not counted in length.
						if (length > minLength) {
							CurveArray subSpine = ca.subCurveArray(start,
									(j < (len-1) ? j :	j+1));
							Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
							ConnectedFigure2[] subFigures = readoutFigures(bmap);
							for (int k = 0; k < subFigures.length; k++) {
								if (subFigures[k] != null) {
									subfigs.addElement(subFigures[k]);
								}
							}
							// The point that ended the run starts the next one.
							start = j ;
							length = 1;
						}
						state = THIN;
						break;
					}
					case THIN :  {
						if (r <= radiusThresh) {
							length++;
							if (j < (len-1)) continue;
						}
						if (length > minLength) {
							CurveArray subSpine = ca.subCurveArray(start,
									(j < (len-1) ? j :	j+1));
							Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
							ConnectedFigure2[] subFigures = readoutFigures(bmap);
							for (int k = 0; k < subFigures.length; k++) {
								if (subFigures[k] != null) {
									subfigs.addElement(subFigures[k]);
								}
							}
							length = 1;
							start = j;
						}
						state = FAT;
						break;
					}
				}
			}
		}
		return subfigs;
	}

	//--------------------------------------- accessors and mutators ---------------------------------------


	public ConnectedFigure2 getParent() {
		return m_parent;
	}
	public void setParent(ConnectedFigure2 theParent) {
		m_parent = theParent;
	}

	/**
	 * Get the contours which describe the figure. The first element is the
	 * outer contour, the inner contours follow.
	 */
	public Vector<CurveArray> getContours() {
		// Returns the field itself; changes to it change the figure.
		return m_contours;
	}

	/**
	 * Get the contours Vector as a DList
	 */
	public DList getContoursAsDList() {
		return Util.vectorToDList(m_contours);
	}

	/**
	 * Get contours from a collection of figures
	 */
	@SuppressWarnings("static-access")
	public static DList getCF2sContours(DList cf2_list) {
		Enumeration iterator = cf2_list.elements();
		ConnectedFigure2 cf2 = null;
		Vector v = null;
		DList result = new DList();
		while (iterator.hasMoreElements()) {
			cf2 = (ConnectedFigure2)iterator.nextElement();
			v = cf2.getContours();
			// nappend's result is reassigned on every pass.
			result = Util.nappend(result, Util.vectorToDList(v));
		}
		return result;
	}

	public void setContours(Vector theContours) {
		// The caller's Vector is stored as given, not copied.
		m_contours = theContours;
	}

	//these are thinned versions of the contours
	public Vector getThinnedContours() {
		return m_thinnedContours;
	}

	public void setThinnedContours(Vector theContours) {
		m_thinnedContours = theContours;
	}

	@SuppressWarnings("static-access")
	public static DList getCF2sSpines(DList cf2_list) {
		Enumeration iterator = cf2_list.elements();
		ConnectedFigure2 cf2 = null;
		Vector v = null;
		DList result = new DList();
		while (iterator.hasMoreElements()) {
			cf2 = (ConnectedFigure2)iterator.nextElement();
			v = cf2.getSpines();
			result = Util.nappend(result, Util.vectorToDList(v));
		}
		return result;
	}

	public Vector getSpines() {
		return m_spines;
	}

	/**
	 * Get the spines as a DList
	 */
	public DList getSpinesAsDList() {
		return Util.vectorToDList(m_spines);
	}

	/**
	 * A new list each call, empty when m_spines is null.
	 */
	public DList getListOfSpines() {
		DList spine_list = new DList();
		if (m_spines != null) {
			int length = m_spines.size();
			for (int i = 0; i < length; i++) {
				spine_list.add(m_spines.elementAt(i));
			}
			return spine_list;
		} else {
			return spine_list;
		}
	}
	public void setSpines(Vector theSpines) {
		m_spines = theSpines;
	}
	//------------------------------------ helpers ----------------------------------------

	static final long serialVersionUID = -8820081769423374268L;

	/*****************************************************************************************
	 * principal spine: the spine with the most points, cached after the first lookup
	 *****************************************************************************************/

	public Spine getPrincipalSpine()
		{
		
		// A found spine is cached and returned as is on later calls. A null result is not cached,
		// so the scan runs again next time.
		if (m_principal_spine != null) return m_principal_spine;
		
		int n_spines = m_spines.size();
		
		if (n_spines == 0) return null;
		if (n_spines == 1) 
			{
			m_principal_spine = m_spines.elementAt(0);
			return m_spines.elementAt(0);
			}

		int max_size = 0;
		Spine principal_spine = null;
		
		for (int i = 0; i < n_spines; i++)
			{
			Spine this_spine = m_spines.elementAt(i);
			int this_size = this_spine.getNumberOfPoints();
			// The strict comparison keeps the first spine among equal sizes. If every spine has 0
			// points, the result is null.
			if (this_size > max_size)
				{
				max_size = this_size;
				principal_spine = this_spine;
				}
			}
			
		m_principal_spine = principal_spine;
		return principal_spine;
		}
	
	/*****************************************************************************************
	 * collect junctions into a list
	 *****************************************************************************************/

	public static DList getCF2sJunctions(DList cf2_list)
		{
		Enumeration iterator = cf2_list.elements();
		DList result = new DList();
		
		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			Vector v = cf2.getJunctions();
			// Figures whose junction vector is null add nothing to the result.
			if (v != null) result = Util.nappend(result,Util.vectorToDList(v));
			}
		return result;
		}

	public Vector getJunctions()
		{
		return m_junctions;
		}

	public DList getJunctionsAsDList()
		{
		// The junctions are copied into a new DList. Adding to or removing from the result leaves
		// m_junctions unchanged, though the Junction objects are shared.
		DList junction_list = new DList();
		if (m_junctions != null)
			{
			int length = m_junctions.size();
			for (int i=0; i < length; i++) junction_list.add(m_junctions.elementAt(i));
			return junction_list;
			} else return junction_list;
		}

	public DList getListOfJunctions()
		{
		DList junction_list = new DList();
		if (m_junctions != null)
			{
			int length = m_junctions.size();
			for (int i=0; i < length; i++) junction_list.add(m_junctions.elementAt(i));
			return junction_list;
			} else return junction_list;
		}

	public Vector getEnds()
		{
		return m_ends;
		}

	public DList getListOfEnds()
		{
		DList end_list = new DList();
		if (m_ends != null)
			{
			int length = m_ends.size();
			for (int i=0; i < length; i++) end_list.add(m_ends.elementAt(i));
			return end_list;
			} else return end_list;
		}

	/*****************************************************************************************
	 * gather the bbox center points of cf2s, each owned by its cf2
	 *****************************************************************************************/

	public static DList gatherCF2sLocPoints(DList cf2_list)
		{
		DList result_list = new DList();
		Enumeration iterator = cf2_list.elements();
		
		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			// The location point is the bbox center, computed in float. Corners (10,20) and
			// (30,60) give (20,40).
			float x = (cf2.getBoundingBoxUpperLeftX() + cf2.getBoundingBoxLowerRightX()) / 2;
			float y = (cf2.getBoundingBoxUpperLeftY() + cf2.getBoundingBoxLowerRightY()) / 2;
			Point point = new Point(x,y);
			point.setOwningObject(cf2);
			result_list.add(point);
			}
		return result_list;
		}

	/*****************************************************************************************
	 * Geometry interface routines area
	 *****************************************************************************************/

	/*****************************************************************************************
	 * bounding box API, return bbox of the first contour whose bbox is always the entire figure bbox
	 *****************************************************************************************/

	public float getBoundingBoxUpperLeftX()
		{
		// Every bounding-box accessor delegates to the first contour. With no contours, elementAt
		// throws ArrayIndexOutOfBoundsException.
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftX();
		}

	/**
	 * Setters change only the first contour's box. The other contours and the spines keep their
	 * own coordinates.
	 */
	public void setBoundingBoxUpperLeftX(float f_x)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxUpperLeftX(f_x);
		return;
		}

	public float getBoundingBoxUpperLeftY()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftY();
		}

	public void setBoundingBoxUpperLeftY(float f_y)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxUpperLeftY(f_y);
		return;
		}

	public float getBoundingBoxLowerRightX()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightX();
		}

	public void setBoundingBoxLowerRightX(float f_x)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxLowerRightX(f_x);
		return;
		}

	public float getBoundingBoxLowerRightY()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightY();
		}

	public void setBoundingBoxLowerRightY(float f_y)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxLowerRightY(f_y);
		return;
		}

	public float getUL_X()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftX();
		}

	public float getUL_Y()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftY();
		}

	public float getLR_X()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightX();
		}

	public float getLR_Y()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightY();
		}

	public BoundingBox getBoundingBox()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox();
		}

	public BoundingBox getBBox()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox();
		}

	public boolean bboxIsValid()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getIsValid();
		}

	public boolean getIsValid()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getIsValid();
		}
		
	// validity comes from the first contour's bbox, so setting it here has no effect
	public void setIsValid(boolean val)
		{
		}

	/*****************************************************************************************
	 * Geometry transformation, alignment, and scaling routines
	 *****************************************************************************************/

	/*****************************************************************************************
	 * test to see if point is in bbox
	 *****************************************************************************************/

	public boolean containsPoint(float x,float y)
		{
		return getBoundingBox().containsPoint(x,y);
		}

	public boolean containsPoint(Point point)
		{
		return getBoundingBox().containsPoint(point);
		}

	/******************************************************************************************************
	 * distance functions
	 ******************************************************************************************************/

	public float distanceTo(float i_x, float i_y)
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().distanceTo(i_x, i_y);
		}

	/*****************************************************************************************
	 * Translate alignment
	 *****************************************************************************************/

	public void translate(float f_x, float f_y)
		{
		// Offsets are rounded to whole units before anything moves, so every part, including the
		// cached bitmap, shifts by the same integer amount. Math.round sends 2.5 to 3 and -2.5 to
		// -2.
		f_x = (float) Math.round(f_x);
		f_y = (float) Math.round(f_y);
		GeometryDataObject.translate(m_contours, f_x, f_y);
		GeometryDataObject.translate(m_thinnedContours, f_x, f_y);
		GeometryDataObject.translate(m_spines, f_x, f_y);

		// m_junctions is null-checked but m_ends is not, so m_ends must never be null here.
		if (m_junctions !=null) GeometryDataObject.translate(m_junctions,f_x,f_y);
		GeometryDataObject.translate(m_ends,f_x,f_y);
		if (m_cachedBitmap != null) m_cachedBitmap.translate(f_x,f_y);

		if (m_cornerPoints != null) GeometryDataObject.translate(m_cornerPoints, f_x, f_y);
		}

	/*****************************************************************************************
	 * Rotate alignment
	 *****************************************************************************************/

	public synchronized void rotate(float dtheta, Point pivot)
		{
		GeometryDataObject.rotate(m_contours, dtheta, pivot);
		GeometryDataObject.rotate(m_thinnedContours, dtheta, pivot);
		GeometryDataObject.rotate(m_spines, dtheta, pivot);

		if (m_junctions !=null) GeometryDataObject.rotate(m_junctions,dtheta,pivot);

		GeometryDataObject.rotate(m_ends,dtheta,pivot);

		if (m_cachedBitmap != null) m_cachedBitmap.rotate(dtheta,pivot);

		if (m_cornerPoints != null) GeometryDataObject.rotate(m_cornerPoints, dtheta, pivot);
		}

	/*****************************************************************************************
	 * scaleBy alignment
	 *****************************************************************************************/

	public synchronized void scale(float mag_factor, Point center)
		{
		GeometryDataObject.scale(m_contours, mag_factor, center);
		GeometryDataObject.scale(m_thinnedContours,mag_factor, center);
		GeometryDataObject.scale(m_spines, mag_factor, center);

		if (m_junctions !=null) GeometryDataObject.scale(m_junctions, mag_factor, center);

		GeometryDataObject.scale(m_ends,mag_factor, center);

		if (m_cachedBitmap != null)
			{
			m_cachedBitmap.scale(mag_factor,center);
			// After scaling, the cached bitmap is reset to processing type 0 and replaced by the
			// result of a threshold at 100.
			m_cachedBitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
			m_cachedBitmap = m_cachedBitmap.thresholdBitmap(100);
			}

		if (m_cornerPoints != null) GeometryDataObject.scale(m_cornerPoints, mag_factor, center);
		}

	public void getDefaultPivotCenter(Point pivot)
		{
		((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getDefaultPivotCenter(pivot);
		return;
		}

	public Point getDefaultPivotCenter()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getDefaultPivotCenter();
		}
		
	/*******************************************************************************************
	 * code to find upper and lower extrema points of bitmap 
	 *******************************************************************************************/

	public static ArrayList<Point>[] findUpperAndLowerExtremaPointsOfBitmapCF2s(Bitmap bitmap)
		{
		DList cf2s = readoutFiguresContoursOnlyAsDList(bitmap,m_default_connectivity);
		
		// Only the first returned list, the cf2s inside all four size limits, is used from here
		// on.
		DList[] cf2s_filtered = BoundingBox.filterIBBoxesBySizeTolAND(
			cf2s,
			m_min_cf2_width_for_initial_text_finding,
			m_max_cf2_width_for_initial_text_finding,
			m_min_cf2_height_for_initial_text_finding,
			m_max_cf2_height_for_initial_text_finding);

		DList ok_cf2s = cf2s_filtered[0];

		ArrayList ok_cf2s_filtered_al = Util.dListToArrayList(ok_cf2s);
		ArrayList[] dim_consistency_cf2s = filterCF2ByWidthAndHeightConsistency(ok_cf2s_filtered_al);
		
		m_dim_inlier_cf2s = dim_consistency_cf2s[0];
		m_dim_outlier_cf2s = dim_consistency_cf2s[1];
			
		// Extrema are taken from every cf2 that passed the size filter, not only the width/height
		// inliers. The inlier and outlier split is only stored in the static fields, and every
		// call overwrites them.
		ArrayList[] extrema = findUpperAndLowerExtremaPointsOfCF2s(ok_cf2s);
		return extrema;
		}
	
	/*******************************************************************************************
	 * size limits for initial text finding and the width and height histograms of the cf2s
	 *******************************************************************************************/

	public static int m_min_cf2_width_for_initial_text_finding = 2;
	public static int m_min_cf2_height_for_initial_text_finding = 8;

	public static int m_max_cf2_width_for_initial_text_finding = 10000;
	public static int m_max_cf2_height_for_initial_text_finding = 10000;

	public static int[] m_cf2_height_hist_array;

	public static int[] m_cf2_width_hist_array;

	public static ArrayList m_dim_inlier_cf2s;
	public static ArrayList m_dim_outlier_cf2s;

	/*******************************************************************************************
	* consistency of nearby height requires (fraction of cf2 count) population 
	*******************************************************************************************/

	public static double m_cf2_count_fraction_for_height_width_hist_threshold = 0.01;

	public static ArrayList[] filterCF2ByWidthAndHeightConsistency(ArrayList<ConnectedFigure2> cf2s)
		{
		ArrayList[] res = new ArrayList[2];
		ArrayList inlier_cf2s = new ArrayList();
		ArrayList outlier_cf2s = new ArrayList();
		
		m_cf2_width_hist_array = BoundingBox.histogramBoundingBoxesWidth(cf2s, m_max_cf2_width_for_initial_text_finding);
		m_cf2_height_hist_array = BoundingBox.histogramBoundingBoxesHeight(cf2s, m_max_cf2_height_for_initial_text_finding);
		
		int[] cf2_width_hist_array = m_cf2_width_hist_array;
		int[] cf2_height_hist_array = m_cf2_height_hist_array;
		// The threshold is a truncated fraction of the cf2 count. With 250 cf2s at 0.01 it is 2,
		// so a width bin and a height bin must each hold at least 3. With fewer than 100 cf2s it
		// truncates to 0, and any nonzero bin passes.
		int hist_threshold = (int) (cf2s.size() * m_cf2_count_fraction_for_height_width_hist_threshold);
		
		for (int i=0; i < cf2s.size(); i++)
			{
			ConnectedFigure2 cf2 = cf2s.get(i);
			int width = Fmath.round(cf2.getLR_X() - cf2.getUL_X());
			int height = Fmath.round(cf2.getLR_Y() - cf2.getUL_Y());
		
			// A cf2 is an inlier only if both its width bin and its height bin clear the
			// threshold. Failing either makes it an outlier.
			if (((m_cf2_width_hist_array[width] > hist_threshold) && (m_cf2_height_hist_array[height] > hist_threshold)))
				{
				inlier_cf2s.add(cf2);
				}
			else 
				{
				outlier_cf2s.add(cf2);
				}
			}
		
		res[0] = inlier_cf2s;
		res[1] = outlier_cf2s;
		
		return res;
		}
	
	/**
	 * Shared by all instances. Changing it through setYHystDist affects every later extremum
	 * search.
	 */
	public static int m_y_hyst_dist = 2;

	public static void setYHystDist(int val)
		{
		m_y_hyst_dist = val;
		}

	
	/*******************************************************************************************
	* collect upper and lower, convex and concave extrema points of the contours of all cf2s
	* into four lists: upper convex, upper concave, lower convex, lower concave
	*******************************************************************************************/

	public static ArrayList<Point>[] findUpperAndLowerExtremaPointsOfCF2s(DList cf2_list)
		{
		Enumeration iterator = cf2_list.elements();

		ArrayList<Point> upper_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> upper_concave_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_concave_extrema_al = new ArrayList<Point>();

        ArrayList[] extrema_list = new ArrayList[4];
        extrema_list[0] = upper_convex_extrema_al;
        extrema_list[1] = upper_concave_extrema_al;
        extrema_list[2] = lower_convex_extrema_al;
        extrema_list[3] = lower_concave_extrema_al;

		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			cf2.findUpperAndLowerExtremaPoints(extrema_list);
			}

		return extrema_list;
		}

	public List[] findUpperAndLowerExtremaPoints()
		{
		ArrayList<Point> upper_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> upper_concave_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_concave_extrema_al = new ArrayList<Point>();

        ArrayList[] extrema_list = new ArrayList[4];
        extrema_list[0] = upper_convex_extrema_al;
        extrema_list[1] = upper_concave_extrema_al;
        extrema_list[2] = lower_convex_extrema_al;
        extrema_list[3] = lower_concave_extrema_al;

		findUpperAndLowerExtremaPoints(extrema_list);

		return extrema_list;
		}
		
	/*******************************************************************************************
	 * number of consecutive points at the same y that marks an extended extremum point
	 *******************************************************************************************/

	public static int m_same_y_count_threshold = 4;

	protected boolean m_isArtificiallySplit = false;
	public boolean isArtificiallySplit() {return m_isArtificiallySplit;}
	public void setArtificiallySplit(boolean b) {m_isArtificiallySplit = b;}
	
	/**
	 * The four lists are filled in place in this order: upper convex, upper concave, lower convex,
	 * lower concave. Every point added is reassigned to this cf2 as its owner.
	 */
	public void findUpperAndLowerExtremaPoints(ArrayList<Point>[] extrema_list)
		{
		ArrayList upper_convex_extrema_al = extrema_list[0];
		ArrayList upper_concave_extrema_al = extrema_list[1];
		ArrayList lower_convex_extrema_al = extrema_list[2];
		ArrayList lower_concave_extrema_al = extrema_list[3];

		float y_bar_dist = 2;

		float this_cf2_mid_y = (getUL_Y() + getLR_Y()) / 2;

		boolean b_going_right;
		Point candidate_extended_extrema_point = null;
		int lu = 0;
		int i_prev = 0;
		int i_extreme = 0;
		boolean b_outer_ca = true;
		float x, y, last_x, last_y;
		int i, length;
		boolean b_was_going_right;
		int same_y_count = 0;
		Point point;
		CurveArray ca;
		Point last_pp = null;

		// add first point in contour as upper convex or upper concave point depending on b_outer_ca flag

		Enumeration iterator = m_contours.elements();
		float y_min_bar, y_max_bar, y_min, y_max;

		while(iterator.hasMoreElements())
			{
			// Each contour starts in state 1, looking for a maximum y. State 2 looks for a minimum
			// y. An emitted extremum flips the state and restarts tracking from the current point.
			lu = 1;
			ca = (CurveArray) iterator.nextElement();

			length = ca.getNumberOfPoints();
			point = ca.getIthPoint(0);

			// The first contour is treated as the outer one. Its first point is always taken as
			// upper convex, with no mid-y test, and the walk starts moving left. Every later
			// contour's first point goes to upper concave and starts moving right.
			if (b_outer_ca)
				{
				upper_convex_extrema_al.add(point);
				point.setOwningObject(this);
				b_going_right = false;
				b_was_going_right = false;
				}
			else 
				{
				upper_concave_extrema_al.add(point);
				point.setOwningObject(this);
				b_going_right = true;
				b_was_going_right = true;
				}

			last_x = point.getXf();
			last_y = point.getYf();
			y_min_bar = y_max_bar = y_min = y_max = point.getYf();

			for (i = 1; i < length; i++)
				{
				point = ca.getIthPoint(i);
				x = point.getXf();
				y = point.getYf();

				if ((x) > (last_x)) b_going_right = true;
				else if ((x) < (last_x)) b_going_right = false;

				if (lu == 1)
					{
					if ((y) > y_max)
						{
						i_extreme = i;
						y_max = y;
						b_was_going_right = b_going_right;
						candidate_extended_extrema_point = null;
						}

					// Hysteresis on the rise: the bar trails the highest y by m_y_hyst_dist, so
					// the peak is only emitted once y falls back to the bar. With a distance of 2
					// and y running 40, 43, 50, 49, 48, the bar becomes 41, then 48, and at 48 the
					// point at 50 is emitted; a one-pixel wobble at 49 is ignored.
					if ((y) > (y_max_bar + m_y_hyst_dist))
						{
						y_max_bar = y - m_y_hyst_dist;
						i_prev = i;
						}
					else if ((y) <= y_max_bar)
						{
						Point extrema_point = ca.getIthPoint(i_extreme);

						// A maximum-y extremum reached while moving right goes to lower convex,
						// otherwise to lower concave. It is only kept when the y that ended the
						// rise is past the figure's mid y; the extremum's own y is not tested.
						if (b_was_going_right) // positive x, increasing y
							{
							if (y > this_cf2_mid_y)
								{
								lower_convex_extrema_al.add(extrema_point); // add max point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									lower_convex_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}
						else
							{
							if (y > this_cf2_mid_y)
								{
								lower_concave_extrema_al.add(extrema_point); // add max point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									lower_concave_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}

						lu = 2;
						y_min_bar = y + m_y_hyst_dist;
						y_min = y;
						i_extreme = i;
						}
					}
				else if (lu == 2)
					{
					if ((y) < y_min)
						{
						i_extreme = i;
						y_min = y;
						b_was_going_right = b_going_right;
						candidate_extended_extrema_point = null;
						}

					// The same hysteresis, mirrored for the fall. With a distance of 2, a minimum
					// at 20 is emitted once y climbs back to 22.
					if ((y) < (y_min_bar - m_y_hyst_dist))
						{
						y_min_bar = y + m_y_hyst_dist;
						i_prev = i;
						}
					else if ((y) >= y_min_bar)
						{
						Point extrema_point = ca.getIthPoint(i_extreme);

						// A minimum-y extremum reached while moving left goes to upper convex,
						// otherwise to upper concave. It is only kept when the y that ended the
						// fall is above the figure's mid y.
						if (!b_was_going_right) // negative x, decreasing y
							{
							if (y < this_cf2_mid_y)
								{
								upper_convex_extrema_al.add(extrema_point); // add min point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									upper_convex_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}

								}
							}
						else
							{
							if (y < this_cf2_mid_y)
								{
								upper_concave_extrema_al.add(extrema_point); // add min point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									upper_concave_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}

						lu = 1;
						y_max_bar = y - m_y_hyst_dist;
						y_max = y;
						i_extreme = i;
						}
					}

				// extend extrema lines looking for constant runs of duplicate y-locations
				
				if (y == last_y)
					{
					same_y_count++;
					
					if (same_y_count >= m_same_y_count_threshold)
						{
						if (candidate_extended_extrema_point == null) 
							candidate_extended_extrema_point = ca.getIthPoint(i);
						}
					}
				else same_y_count = 0;
				
				last_x = x;
				last_y = y;
				}

			b_outer_ca = false; // only the first contour is the outer one
			}

		return;
		}
		
	/*******************************************************************************************
	* plot histogram of y-position of extrema for visual inspection
	*******************************************************************************************/

	public static void plotExtremaProjs(List[] extrema)
		{
		// 3350 bins cover rounded y values 0 to 3349. The colors follow the list order: red,
		// green, pink, cyan.
		int[] upper_convex_extrema_hist = buildHistArrayOfPointYLocs(extrema[0],3350);
		int[] upper_concave_extrema_hist = buildHistArrayOfPointYLocs(extrema[1],3350);
		int[] lower_convex_extrema_hist = buildHistArrayOfPointYLocs(extrema[2],3350);
		int[] lower_concave_extrema_hist = buildHistArrayOfPointYLocs(extrema[3],3350);

		plotYProjHist(upper_convex_extrema_hist,10.0,s.red);
		plotYProjHist(upper_concave_extrema_hist,10.0,s.green);
		plotYProjHist(lower_convex_extrema_hist,10.0,s.pink);
		plotYProjHist(lower_concave_extrema_hist,10.0,s.cyan);
		}

	public static int[] buildHistArrayOfPointYLocs(List point_array, int max_y)
		{
		int[] hist_array = new int[max_y];
		int hist_index;
		
		for (int i=0; i < point_array.size(); i++)
			{
			Point point = (Point) point_array.get(i);
			hist_index = Fmath.round(point.getYf());
			
			// Points at or beyond max_y are reported, the program pauses, and the point is skipped
			// instead of indexing past the array.
			if (hist_index >= max_y) 
				{
				DebugOutput.println(" buildHistArrayOfPointYLocs found hist_index " + hist_index + " > max_y " + max_y);
				s.pause();
				continue;
				}
				
			// Each point adds one to its own rounded-y bin and one to each neighbor inside the
			// array, which smooths the plot. A point at y 7.6 raises bins 7, 8 and 9.
			if (hist_index > 0) hist_array[hist_index-1]++;
			hist_array[hist_index]++;
			if (hist_index + 1 < max_y) hist_array[hist_index+1]++;
			}
			
		return hist_array;
		}

	public static void plotYProjHist(int[] y_proj_hist_array, double scale_factor, long mode)
		{
		float last_x = 0;
		float last_y = 0;
		float this_x, this_y;

		// Bin index is plotted as y and count times scale_factor as x. The polyline starts at the
		// origin, so the first segment runs from (0,0) to bin 1, and bin 0 is never drawn.
		for (int i=1; i < y_proj_hist_array.length; i++)
			{
			this_y = i;
			this_x = (float) (y_proj_hist_array[i] * scale_factor);
			s.viewLineSegment(last_x,last_y,this_x,this_y,mode);
			last_x = this_x;
			last_y = this_y;
			}
		}

}
