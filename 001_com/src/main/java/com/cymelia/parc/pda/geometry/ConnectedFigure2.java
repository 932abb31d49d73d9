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
    int m_i_type = 1;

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
        if (theBitmap.getImageDepth() == 0) {
            binary_1d_byte_array = ((BinaryImage) theBitmap.getJiglImage())
                    .getData1d(false); // the false
            // means there is no copy made, and if you modify the byte array,
            // you will be
            // modifying the data in the actual BinaryImage
        } else if (theBitmap.getImageDepth() == 1) {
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
                i_region = regionIds[(int) (elcurve.x0h / 2 + (elcurve.y0h / 2)
                        * i_width)];
            } else
                i_region = regionIds[(int) (elcurve.x0h / 2 + (elcurve.y0h / 2 + (elcurve.y0h < 0 ? 0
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

            Spine carray = (Spine) enumerator.nextElement();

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
            Junction aJunction = (Junction) enumJunction.nextElement();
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
                        aBitmap, false))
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

        if (theBitmap.getImageDepth() == 0) {
            binary_1d_byte_array = ((BinaryImage) theBitmap.getJiglImage())
                    .getData1d(false); // the false
            // means there is no copy made, and if you modify the byte array,
            // you will be
            // modifying the data in the actual BinaryImage
        } else if (theBitmap.getImageDepth() == 1) {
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
                i_region = regionIds[(int) (elcurve.x0h / 2 + (elcurve.y0h / 2)
                        * i_width)];
            } else
                i_region = regionIds[(int) (elcurve.x0h / 2 + (elcurve.y0h / 2 + (elcurve.y0h < 0 ? 0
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

}
