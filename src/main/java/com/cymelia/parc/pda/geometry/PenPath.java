package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import com.cymelia.parc.pda.util.IntVector;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Represents a sequence of points observed from a pen.  Each
 * point is at a location with a time.
 */
public class PenPath extends Path implements IStretch, ITime, ICutCopyPaths {

    /** The ratio of opening distance to path length below which a PenPath
     *  can be (conservatively) thought of as closed. */
    public static final float m_f_PENPATHCLOSEDRATIO = 0.15F;


    // ----------------------------------------------------------------------------
    // ------------------------------- Properties ---------------------------------
    // ----------------------------------------------------------------------------

    // Red-Green-Blue pen color for this PenPath
    public byte m_b_red = 0;
    public byte m_b_green = 0;
    public byte m_b_blue = 0;

    // Id of the parent path, set and read through setParentPathId / getParentPathId.
    private int m_i_parent_path_id = 0;

    // Turning measure array computed by the last call of returnTurnPoints().
    public static double[] m_last_turning_measure_array;


    // ----------------------------------------------------------------------------
    // --------------------------------- Methods ----------------------------------
    // ----------------------------------------------------------------------------

    static final long serialVersionUID = -914704189748972975L;

    /**
     * Constructor method
     */
    public PenPath() {
    }

    /**
     * Copy constructor
     */
    public PenPath(PenPath thePenPath) {
        Enumeration iterator = thePenPath.elements();

        while (iterator.hasMoreElements()) {
            // Each point is copied with its time, intensity and color, and the copy is owned by
            // this path.
            PenPoint point = (PenPoint) iterator.nextElement();
            PenPoint copy = new PenPoint(point, this);
            copy.setIntensity(point.getIntensity());
            copy.setColor(point.getColor());
            this.add(copy);
        }
    }

    /**
     * Becomes a pen path.
     */
    public PenPath(Path thePath) {
        Enumeration iterator = thePath.elements();

        while (iterator.hasMoreElements()) {
            // The cast to Point picks the PenPoint(Point, Object) constructor, so every point,
            // even one that is already a PenPoint, gets the current time rather than its own.
            this.add(new PenPoint((Point) iterator.nextElement(), this));
        }
    }

    /**
     * Constructs a PenPath from a DList of PenPoints which are pointed to,
     *  not copied.
     */
    public PenPath(DList dl_points) {
        // The list is shared, not copied, so later changes to dl_points show up in this path.
        this.m_DListDelegate = dl_points;
        this.calculateAndSetBoundingBox();
    }

    /**
     * Constructs a single-point PenPath from a single PenPoint.
     */
    public PenPath(PenPoint pen_point) {
        this.m_DListDelegate = new DList();
        this.m_DListDelegate.add(pen_point);
    }

    /**
     * Make and return a copy of ourselves.
     */
    @Override
    public PenPath clone() {
        // Points are new objects through the copy constructor; the path's RGB bytes and parent
        // path id are copied over.
        PenPath results = new PenPath(this);
        results.setColor(this.getColor());
        results.setParentPathId(this.getParentPathId());
        return results;
    }

    /**
     * Return the time of the first point.
     */
    @Override
    public long getTime() {
        // The tail point is the first point, so this equals getStartTime().
        PenPoint p = (PenPoint) this.getTailPoint();
        return p.getTime();
    }

    public long getStartTime() {
        PenPoint p = (PenPoint) this.getTailPoint();
        return p.getTime();
    }

    public long getStopTime() {
        // The head point is the last point drawn.
        PenPoint p = (PenPoint) this.getHeadPoint();
        return p.getTime();
    }

    public long[] getPointTimes() {
        DList point_list = this.m_DListDelegate;
        // One entry per point, in list order. Every element must be a PenPoint or the cast below
        // throws.
        long[] time_array = new long[this.m_DListDelegate.size()];
        int index = 0;

        Enumeration iterator = point_list.elements();
        while (iterator.hasMoreElements()) {
            PenPoint pp = (PenPoint) iterator.nextElement();
            time_array[index] = pp.getTime();
            ++index;
        }
        return time_array;
    }

    /**
     * Set the color with 24-bit 0xRRGGBB color.
     */
    public void setColor(int rgb) {
        // Example: 0x12AB34 gives red 0x12, green 0xAB, blue 0x34. The alpha byte is masked off.
        // 0xAB is stored as the signed byte -85, and getColor() masks it back.
        this.m_b_red = (byte) ((rgb & 0x00FF0000) >> 16);
        this.m_b_green = (byte) ((rgb & 0x0000FF00) >> 8);
        this.m_b_blue = (byte) (rgb & 0x000000FF);
    }

    /**
     * Set the color from three byte values:  Red, Green, Blue.
     */
    public void setColor(byte r, byte g, byte b) {
        m_b_red = r;
        m_b_green = g;
        m_b_blue = b;
    }

    /**
     * Set the color from three integer values:  Red, Green, Blue.
     */
    public void setColor(int r, int g, int b) {
        // Only the low 8 bits are kept, so 300 becomes 44.
        m_b_red = (byte) r;
        m_b_green = (byte) g;
        m_b_blue = (byte) b;
    }

    /**
     * Set the color from a java.awt.Color
     */
    public void setColor(Color color) {
        // Alpha is dropped.
        m_b_red = (byte) color.getRed();
        m_b_green = (byte) color.getGreen();
        m_b_blue = (byte) color.getBlue();
    }

    /**
     * Return the color as 24-bit 0xRRGGBB color.
     */
    public int getColor() {
        // The mask undoes sign extension. A byte of -1 widens to 0xFFFFFFFF, and the mask brings
        // it back to 0xFF.
        int int_red = 0x000000FF & (int) this.m_b_red;
        int int_green = 0x000000FF & (int) this.m_b_green;
        int int_blue = 0x000000FF & (int) this.m_b_blue;
        int color = (int_red << 16) + (int_green << 8) + int_blue;
        return color;
    }

    /**
     * Return the color as a java.awt.Color
     */
    public Color getColorAsColor() {
        int dummy_int = 0;
        // OR with zero leaves the value as it is. The 0xFF mask does the work, as in getColor().
        int i_red = (dummy_int | this.m_b_red) & 0x000000FF;
        dummy_int = 0;
        int i_green = (dummy_int | this.m_b_green) & 0x000000FF;
        dummy_int = 0;
        int i_blue = (dummy_int | this.m_b_blue) & 0x000000FF;
        return new Color(i_red, i_green, i_blue);
    }

    /**
     * Uses the given list as the point list if it holds PenPoints; otherwise
     *  appends PenPoint copies of its points to this path.
     */
    @Override
    public void setPoints(DList dl_points) {
        // Only the last element's type is checked, so the list is taken to hold one kind of point.
        // Plain Points are appended to the existing points with the current time; they do not
        // replace them.
        if (!(dl_points.back() instanceof PenPoint)) {
            Enumeration iterator = dl_points.elements();
            while (iterator.hasMoreElements()) {
                this.add(new PenPoint((Point) iterator.nextElement(), this));
            }
        } else {
            this.m_DListDelegate = dl_points;
        }
    }

    /**
     * Extends path.  The given point is appended to the end of the path.
     *
     * @param p - The PenPoint to add.
     */
    public void extend(PenPoint p) {
        // The point is added by reference. The bounding box is invalidated so it will be
        // recomputed.
        this.m_DListDelegate.add(p);
        this.invalidateBoundingBox();
    }

    /**
     * Extends path.  New point is appended to the end of the path, and set to
     * the point at (x, y) at the current time.
     *
     * @param x - The x-coordinate of the new point
     * @param y - The y-coordinate of the new point
     */
    @Override
    public void extend(float x, float y) {
        // The new point has the current time and no owning object.
        this.m_DListDelegate.add(new PenPoint(x, y));
        this.invalidateBoundingBox();
    }

    /**
     * Returns true if the PenPath is closed.
     *
     * A path of at least 10 points counts as closed when the ratio of
     * the distance between start and end points, to the length of the path,
     * is less than the constant m_f_PENPATHCLOSEDRATIO.
     */
    @Override
    public boolean isClosed() {

        // Paths under 10 points are never closed. With zero path length the ratio is NaN or
        // infinite, both fail the test below, so the path reads as open.
        if (this.getPointList().size() < 10) {
            return false;
        }
        float dist = Geometry.twoPointDistance(super.getHeadPoint(),
                super.getTailPoint());
        // Example: length 200 and endpoints 25 apart give 0.125 < 0.15, so the path is closed.
        float f_openingToLengthRatio = dist / this.getPathLength();
        if (f_openingToLengthRatio < m_f_PENPATHCLOSEDRATIO) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the PenPath is more or less closed or "looks closed,"
     * in the sense that its first point comes near a point of its last third,
     * or its last point comes near a point of its first third, within half of
     * m_f_PENPATHCLOSEDRATIO times the path length.
     *
     * If the path is actually closed as defined by isClosed(), this returns
     * a true result as well.
     */
    @Override
    public boolean penPathAppearsClosed() {

        if (this.isClosed()) {
            return true;
        }

        // This is the point count, not the geometric length. With 30 points, the last point is
        // checked against the first point's neighbours at indices 29 down to 20, and the first
        // point is checked at indices 0 to 9. A path length of 200 gives a threshold of 200 * 0.15
        // / 2 = 15.
        int path_length = this.size();
        int hpoint_stop_index = (path_length * 2) / 3;
        int tpoint_stop_index = path_length / 3;
        float dist_threshold = (this.getPathLength() * PenPath.m_f_PENPATHCLOSEDRATIO) / 2.0f;
        Point tpoint = (Point) this.m_DListDelegate.at(0);
        int hpoint_index = path_length - 1;
        while (hpoint_index >= hpoint_stop_index) {
            Point hpoint = (Point) this.m_DListDelegate.at(hpoint_index);
            float dist = Geometry.twoPointDistance(hpoint, tpoint);
            if (dist < dist_threshold) {
                return true;
            }
            --hpoint_index;
        }
        Point hpoint = (Point) this.m_DListDelegate.at(path_length - 1);
        int tpoint_index = 0;
        while (tpoint_index < tpoint_stop_index) {
            tpoint = (Point) this.m_DListDelegate.at(tpoint_index);
            float dist = Geometry.twoPointDistance(hpoint, tpoint);
            if (dist < dist_threshold) {
                return true;
            }
            ++tpoint_index;
        }
        return false;
    }

    /**
     * Returns true if penpath looks like a scratchout or cross out gesture.
     */
    public boolean penPathCouldBeScratchoutGesture() {
        // Directions are taken between successive turn points, not raw points. Five turn points
        // give three direction changes to count.
        DList turn_point_list = this.returnTurnPoints();
        int turn_count = 0;
        int non_turn_count = 0;

        if (turn_point_list.size() < 5) {
            return false;
        }

        Enumeration iterator = turn_point_list.elements();

        // Prime the pump by calculating the initial direction
        //
        PenPoint this_point = (PenPoint) iterator.nextElement();
        PenPoint last_point = this_point;
        this_point = (PenPoint) iterator.nextElement();
        // The y difference runs last minus this, the same way as in returnTurnPoints(), so both
        // methods measure direction alike.
        double this_dir = Fmath.atan2(last_point.getYf() - this_point.getYf(),
                this_point.getXf() - last_point.getXf());

        while (iterator.hasMoreElements()) {
            last_point = this_point;
            this_point = (PenPoint) iterator.nextElement();
            double last_dir = this_dir;
            this_dir = Fmath.atan2(last_point.getYf() - this_point.getYf(),
                    this_point.getXf() - last_point.getXf());
            this_dir = Geometry.straightenOutOrientation(this_dir, last_dir);
            // Turn of more than about 2 PI / 3 radians (120 deg)
            if (Fmath.abs(this_dir - last_dir) > 2.094395160675049) {
                ++turn_count;
            } else {
                ++non_turn_count;
            }
        }
        // Accepted only when there are at most 2 straight runs, at least 3 sharp turns, and at
        // least twice as many turns as straight runs. Example: 4 turns with 2 straight passes; 3
        // turns with 2 straight fails (ratio 1.5).
        if (non_turn_count > 2) {
            return false;
        }
        if (turn_count < 3) {
            return false;
        }
        // When non_turn_count is 0 the double division gives Infinity, which passes.
        if (((double) turn_count) / (double) non_turn_count < 2.0) {
            return false;
        }
        return true;
    }

    /**
     * Returns a DList of the points at the peaks of the turning measure
     * (orientation change) that reach at least 60% of its maximum, plus the
     * first and last points when they are not near a peak.
     */
    public DList returnTurnPoints() {
        // There are npts-1 segments, so the last entry of or_array and speed_array stays 0.
        int npts = this.size();
        double[] or_array = new double[npts];
        double[] speed_array = new double[npts];
        double[] sm_speed_array = new double[npts];
        double[] turning_measure_array = new double[npts];

        double last_or = 0.0;
        DList point_list = new DList();

        // Calculate vector of pen point orientations.
        Enumeration iterator = this.getPointList().elements();
        PenPoint pt;
        PenPoint ptnext = (PenPoint) iterator.nextElement();
        int i = 0;
        while (iterator.hasMoreElements()) {
            pt = ptnext;
            ptnext = (PenPoint) iterator.nextElement();
            double this_or = Fmath.atan2(pt.getYf() - ptnext.getYf(),
                    ptnext.getXf() - pt.getXf());
            // or_array[i] is the direction of the segment from point i to point i+1.
            this_or = Geometry.straightenOutOrientation(this_or, last_or);
            last_or = this_or;
            or_array[i] = this_or;
            long dtime = ptnext.getTime() - pt.getTime();
            // Duplicate or out-of-order timestamps leave the speed at 0 instead of dividing by
            // zero.
            if (dtime > 0) {
                speed_array[i] = ((double) Geometry.twoPointDistance(pt, ptnext)) /
                        ((double) dtime);
            }
            ++i;
        }

        // Smooth the speed array.
        sm_speed_array = ArrayUtils.gaussSmooth1dArray(speed_array, 1.0);

        // Calculate turning measure array, which is built of the difference
        //  in the orientation of the pen path two points before and after each point.
        for (i = 4; i < (npts - 4); ++i) {
            // The first and last four entries stay 0, which keeps i-2 and i+2 inside the filled
            // range. Example: 20 points run i from 4 to 15 and read or_array[2..17]. Paths under 9
            // points get an all-zero measure.
            double or_diff = or_array[i - 2] - or_array[i + 2];
            double speed_diff = ((sm_speed_array[i - 2] + sm_speed_array[i + 2]) - (sm_speed_array[i - 1] + sm_speed_array[i] + sm_speed_array[i + 1]) * 2.0 / 3.0);
            turning_measure_array[i] = Fmath.abs(or_diff);
        }

        // This field is static, so each call on any PenPath replaces it.
        m_last_turning_measure_array = turning_measure_array;

        // Turning points are local maxima in the turningMeasureArray.
        double[] min_max = ArrayUtils.minAndMaxValueIn1dArray(turning_measure_array);
        // Peaks must reach 60% of the largest turning measure. Example: a maximum of 1.5 rad sets
        // the cutoff at 0.9.
        IntVector iv = CurveStructure.runPeakAbsAmplitudeWindowOverArray(turning_measure_array,
                min_max[1] * 0.6,
                turning_measure_array.length - 1);

        // The first point is added only when the first peak is more than 3 points from it. The
        // last point is added only when the last peak lies before index size-3. Example: with 30
        // points, a peak at 28 suppresses the endpoint.
        if (iv.elementAt(0) > 3) {
            point_list.add(this.getIthPoint(0));
        }
        for (i = 0; i < iv.size(); ++i) {
            int index = iv.elementAt(i);
            PenPoint pt1 = (PenPoint) this.getIthPoint(index);
            point_list.add(pt1);
        }
        if (iv.elementAt(iv.size() - 1) < this.size() - 3) {
            point_list.add(this.getIthPoint(this.size() - 1));
        }

        return point_list;
    }


    // ----------------------------------------------------------------------------
    // --------------- Implementation of the IStretch interface -------------------
    // ----------------------------------------------------------------------------

    @Override
    public void stretchX(float xsf, com.cymelia.parc.pda.geometry.Point center) {
        Enumeration iterator = this.elements();

        while (iterator.hasMoreElements()) {
            ((PenPoint) iterator.nextElement()).stretchX(xsf, center);
        }
    }

    public void shortenClosedPath() {
        Point p = getHeadPoint();
        Point currentPoint;
        Point lastPt;


        Enumeration iterator = this.elements();
        lastPt = (Point) iterator.nextElement();
        while (iterator.hasMoreElements()) {
            currentPoint = (Point) iterator.nextElement();
            if (Geometry.twoPointDistanceSquared(currentPoint, p) < Geometry.twoPointDistanceSquared(lastPt, p))
                lastPt = currentPoint;
            else
                break;
        }
        iterator = this.elements();
        // Removals go to a clone, so the enumeration over the current list is not disturbed.
        DList newList = (DList) this.m_DListDelegate.clone();
        while (iterator.hasMoreElements()) {
            p = (Point) iterator.nextElement();
            if (p == lastPt)
                break;
            else
                newList.remove(p);
        }
        this.setPoints(newList);
    }

    @Override
    public void stretchY(float ysf, com.cymelia.parc.pda.geometry.Point center) {
        Enumeration iterator = this.elements();

        while (iterator.hasMoreElements()) {
            ((PenPoint) iterator.nextElement()).stretchY(ysf, center);
        }
    }

    @Override
    public void stretch(float xsf, float ysf,
                        com.cymelia.parc.pda.geometry.Point center) {
        Enumeration iterator = this.elements();

        while (iterator.hasMoreElements()) {
            ((PenPoint) iterator.nextElement()).stretch(xsf, ysf, center);
        }
    }


    // ----------------------------------------------------------------------------
    // ------------- Implementation of the ICutCopyPastePaths interface -----------
    // ----------------------------------------------------------------------------

    @Override
    public ArrayList<ICutCopyPaths>[] splitByPolygon(Polygon cut_polygon) {
        // Index 0 holds the enclosed runs and index 1 the others. For an empty path both entries
        // are null.
        ArrayList[] ret = new ArrayList[2];
        ArrayList<ICutCopyPaths> enclosed_paths = new ArrayList<ICutCopyPaths>();
        ArrayList<ICutCopyPaths> not_enclosed_paths = new ArrayList<ICutCopyPaths>();
        Enumeration iterator = this.elements();
        PenPoint p = null;
        PenPoint last_point = null;
        if (!iterator.hasMoreElements()) {
            return ret;
        }
        p = (PenPoint) iterator.nextElement();
        while (p != null) {
            PenPath current_path = new PenPath();
            // Every run after the first starts with a copy of the previous run's last point, so
            // neighbouring pieces share an endpoint and the segment crossing the polygon edge is
            // kept.
            if (last_point != null) {
                current_path.add(last_point);
            }
            current_path.add(p);
            if (cut_polygon.polygonEnclosesPoint_p(p)) {
                while (iterator.hasMoreElements()) {
                    // This is a copy, so a point in two runs is never the same object.
                    last_point = new PenPoint(p);
                    p = (PenPoint) iterator.nextElement();
                    if (!cut_polygon.polygonEnclosesPoint_p(p)) {
                        break;
                    }
                    current_path.add(p);
                }
                enclosed_paths.add(current_path);
                if (!iterator.hasMoreElements() && cut_polygon.polygonEnclosesPoint_p(p)) {
                    // An exhausted iterator ends the outer loop through p == null.
                    p = null;
                }
            } else {
                while (iterator.hasMoreElements()) {
                    last_point = new PenPoint(p);
                    p = (PenPoint) iterator.nextElement();
                    if (cut_polygon.polygonEnclosesPoint_p(p)) {
                        break;
                    }
                    current_path.add(p);
                }
                not_enclosed_paths.add(current_path);
                if (!iterator.hasMoreElements() && !cut_polygon.polygonEnclosesPoint_p(p)) {
                    p = null;
                }
            }
        }
        // When the path was not split, return this path itself
        if (enclosed_paths.size() == 1 && not_enclosed_paths.size() == 0) {
            PenPath apath = (PenPath) enclosed_paths.get(0);
            // Equal size means every point fell into one run, so this path itself is returned
            // instead of the copy.
            if (apath.size() == this.size())
                enclosed_paths.set(0, this);
        }
        if (enclosed_paths.size() == 0 && not_enclosed_paths.size() == 1) {
            PenPath apath = (PenPath) not_enclosed_paths.get(0);
            if (apath.size() == this.size()) {
                not_enclosed_paths.set(0, this);
            }
        }
        ret[0] = enclosed_paths;
        ret[1] = not_enclosed_paths;
        return ret;
    }

    @Override
    public DList split(Polygon cutPolygon) {
        // Inside and outside runs alternate. The point that ends a run starts the next one. A path
        // with zero or one point yields an empty list.
        Enumeration iterator = this.elements();
        DList pathsToReturn = new DList();
        Point p = null;

        if (iterator.hasMoreElements()) {
            p = (PenPoint) iterator.nextElement();
        }

        while (iterator.hasMoreElements()) {
            PenPath currentPath = new PenPath();
            if (cutPolygon.polygonEnclosesPoint_p(p)) {
                while (cutPolygon.polygonEnclosesPoint_p(p) && iterator.hasMoreElements()) {
                    currentPath.add(p);
                    p = (PenPoint) iterator.nextElement();
                }
            } else { /* point not inside Polygon, collect the outside run */
                while (!cutPolygon.polygonEnclosesPoint_p(p) && iterator.hasMoreElements()) {
                    currentPath.add(p);
                    p = (PenPoint) iterator.nextElement();
                }
            }
            pathsToReturn.add(currentPath);
        }
        if (pathsToReturn.size() > 0) {
            PenPath lastPath = (PenPath) pathsToReturn.back();
            if (cutPolygon.polygonEnclosesPoint_p(p) != cutPolygon.polygonEnclosesPoint_p(lastPath.getHeadPoint())) {
                lastPath = new PenPath();
                pathsToReturn.add(lastPath);
            }
            lastPath.add(p);
        }

        return pathsToReturn;
    }

    @Override
    public DList splitReturnEnclosedPaths(Polygon cutPolygon) {
        // Like split(), but outside runs are skipped and not returned.
        Enumeration iterator = this.elements();
        DList pathsToReturn = new DList();
        Point p = null;

        if (iterator.hasMoreElements()) {
            p = (PenPoint) iterator.nextElement();
        }

        while (p != null) {
            if (cutPolygon.polygonEnclosesPoint_p(p)) {
                PenPath currentPath = new PenPath();
                while (cutPolygon.polygonEnclosesPoint_p(p) && iterator.hasMoreElements()) {
                    currentPath.add(p);
                    p = (PenPoint) iterator.nextElement();
                }
                if (cutPolygon.polygonEnclosesPoint_p(p)) {
                    currentPath.add(p);
                    p = null;
                }
                pathsToReturn.add(currentPath);
            } else { /* point not inside Polygon, skip the outside run */
                while (!cutPolygon.polygonEnclosesPoint_p(p) && iterator.hasMoreElements()) {
                    p = (PenPoint) iterator.nextElement();
                }
                if (!cutPolygon.polygonEnclosesPoint_p(p)) {
                    p = null;
                }
            }
        }

        return pathsToReturn;
    }

    /**
     * Create a new PenPath that is a segment of this PenPath, but constructed
     *  from its first..last indices of its points, using shallow copies of the
     *  parent's PenPoints.
     */
    @Override
    public PenPath shallowCopyPathSegment(int first_index, int last_index) {
        // Both ends are inclusive: indices 2 to 5 give 4 points. The points are shared, so moving
        // one moves it in both paths.
        DList new_point_list = new DList();
        for (int i = first_index; i <= last_index; ++i) {
            new_point_list.add(this.m_DListDelegate.at(i));
        }
        PenPath new_path = new PenPath(new_point_list);
        return new_path;
    }

    /**
     * Joins a list of PenPaths into one new PenPath that shares their PenPoints;
     *  a path's first point is skipped when it equals the previous path's last point.
     *  A single path is copied; an empty list yields null.
     */
    public static PenPath appendPenPaths(DList penpath_list) {
        // Points are shared with the input paths, not copied. The result's RGB color stays 0.
        DList new_point_list = new DList();
        PenPoint this_penpoint = null;
        PenPath this_penpath;
        Enumeration penpoint_iterator;
        Enumeration penpath_iterator = penpath_list.elements();

        if (penpath_list.size() == 0) {
            return null;
        }

        if (penpath_list.size() == 1) {
            // A single path goes through the copy constructor, so its points are new copies with
            // intensity 5 and color 0, unlike the shared points below.
            return new PenPath((PenPath) penpath_list.at(0));
        }

        this_penpath = (PenPath) penpath_iterator.nextElement();
        penpoint_iterator = this_penpath.elements();
        while (penpoint_iterator.hasMoreElements()) {
            this_penpoint = (PenPoint) penpoint_iterator.nextElement();
            new_point_list.add(this_penpoint);
        }
        PenPoint last_path_head = this_penpoint;

        while (penpath_iterator.hasMoreElements()) {
            this_penpath = (PenPath) penpath_iterator.nextElement();
            penpoint_iterator = this_penpath.elements();
            PenPoint this_path_tail = (PenPoint) penpoint_iterator.nextElement();
            // Only x and y are compared exactly; times are ignored. Example: one path ending at
            // (3,4) and the next starting at (3,4) keep a single point there.
            if (last_path_head.getXf() != this_path_tail.getXf() ||
                    last_path_head.getYf() != this_path_tail.getYf()) {
                new_point_list.add(this_path_tail);
            }
            while (penpoint_iterator.hasMoreElements()) {
                this_penpoint = (PenPoint) penpoint_iterator.nextElement();
                new_point_list.add(this_penpoint);
            }
            last_path_head = this_penpoint;
        }
        return new PenPath(new_point_list);
    }


    /**
     * Returns a new PenPath with interpolated points where a gap between two
     *       adjacent points was greater than min_interpoint_distance.
     *       Repeated points are dropped.
     *
     * @param min_interpoint_distance the maximum distance allowed between a pair of points.
     * @return a new PenPath with interpolated points.
     */
    @Override
    public PenPath fillGapsToEnsureMinPointDistance(float min_interpoint_distance) {
        DList new_dlist = new DList();
        PenPath new_path = new PenPath();
        PenPoint prev, next;
        Enumeration iterator = this.m_DListDelegate.elements();
        next = (PenPoint) iterator.nextElement();
        // Copies made this way have intensity 5 and color 0. Only interpolated points carry prev's
        // color.
        new_dlist.add(new PenPoint(next, new_path));
        while (iterator.hasMoreElements()) {
            prev = next;
            next = (PenPoint) iterator.nextElement();
            float dist = Geometry.twoPointDistance(prev, next);
            // A repeated point is dropped along with its timestamp.
            if (dist == 0) {
                continue;
            } else if (dist <= min_interpoint_distance) {
                new_dlist.add(new PenPoint(next, new_path));
            } else {
                float x_prev = prev.getXf();
                float y_prev = prev.getYf();
                long t_prev = prev.getTime();
                float dxm = next.getXf() - x_prev;
                float dym = next.getYf() - y_prev;
                float dtm = next.getTime() - t_prev;
                // Example: prev (0,0) at t=100, next (10,0) at t=150, limit 4. Then dist is 10 and
                // n is ceil(2.5) = 3, giving points at x 3.33, 6.67 and 10 with times 117, 133 and
                // 150. The last interpolated point lands on next, so next is not added separately.
                int n_interps = Fmath.ceil(dist / min_interpoint_distance);
                float dxx = dxm / n_interps;
                float dyy = dym / n_interps;
                float dtt = dtm / n_interps;

                for (int interp_n = 1; interp_n <= n_interps; ++interp_n) {
                    float interp_pt_x = x_prev + dxx * interp_n;
                    float interp_pt_y = y_prev + dyy * interp_n;
                    long interp_pt_t = Math.round(((double) t_prev) + dtt * interp_n);
                    new_dlist.add(new PenPoint(interp_pt_x, interp_pt_y, new_path, interp_pt_t, prev.getColor()));
                }
            }
        }
        // The list holds PenPoints, so setPoints adopts it directly.
        new_path.setPoints(new_dlist);
        new_path.setColor(this.getColor());
        return new_path;
    }


    /**
     * Inserts points so that no two successive points are further apart
     * in time than some number of milliseconds.
     * <p>
     * The inserted points are copies of the position of the point at the
     * start of the gap, placed every 10 milliseconds across the gap.
     *
     * @param maxTime the maximum time allowed between two successive
     *          points.
     */
    public void fillGapsToEnsureMinTime(long maxTime) {
        Enumeration iterator = this.m_DListDelegate.elements();
        PenPoint ppoint;
        PenPoint prev;
        DList newList = new DList();
        prev = (PenPoint) iterator.nextElement();
        // Inserted points are always 10 ms apart, whatever maxTime is. Example: prev at 1000 and
        // the next point at 1045 with maxTime 30 insert points at 1010, 1020, 1030 and 1040, all
        // at prev's position.
        while (iterator.hasMoreElements()) {
            ppoint = (PenPoint) iterator.nextElement();
            if ((ppoint.getTime() - prev.getTime()) > maxTime) {
                newList.add(prev);
                for (long i = (prev.getTime() + 10); i < ppoint.getTime(); i += 10) {
                    newList.add(new PenPoint(prev.getXf(), prev.getYf(), this, i, prev.getColor()));
                }
            } else {
                newList.add(prev);
            }
            prev = ppoint;
        }
        newList.add(prev);
        // Inserted points repeat existing positions, so the bounding box is unchanged.
        this.m_DListDelegate = newList;
    }

    /**
     * Return distance to the nearest point of the path from the given
     * point, or <code>Float.NaN</code> if the PenPath is empty.
     */
    @Override
    public float distanceTo(float i_x, float i_y) {
        float bestDistance;

        // Create Point to hold the Point
        //  (i_x, i_y)
        //
        Point asPoint = new Point(i_x, i_y);
        // Create a point that can hold the projection results
        //
        Point nearestPoint = new Point();
        // Create a point to hold the leading candidate
        //
        Point bestPoint = null;
        // Initialize the best distance
        bestDistance = 100000000F;
        if (this.size() == 0) {
            return Float.NaN;
        } else {
            if (this.size() == 1) {
                return Geometry.twoPointDistance(this.getTailPoint(), asPoint);
            } else {
                Enumeration iterator = this.elements();
                Point firstPoint, nextPoint;
                firstPoint = (Point) iterator.nextElement();
                while (iterator.hasMoreElements()) {
                    nextPoint = (Point) iterator.nextElement();
                    // This measures distance to each segment, not only to the vertices.
                    // nearestPoint is reused as the output on every pass.
                    Geometry.pointOnLineSegmentNearestPoint(firstPoint, nextPoint, asPoint, nearestPoint);
                    float f_dist = Geometry.twoPointDistance(asPoint, nearestPoint);

                    if (f_dist < bestDistance) {
                        bestDistance = f_dist;
                    }
                    firstPoint = nextPoint;
                }
            }
        }
        return bestDistance;
    }

    public int getParentPathId() {
        return m_i_parent_path_id;
    }

    public void setParentPathId(int path_id) {
        this.m_i_parent_path_id = path_id;
    }

}
