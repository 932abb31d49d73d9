/*
 * Models an ellipse by center, orientation and major and minor radii, and answers geometric
 * queries on it: an approximate nearest boundary point with its normal, whether a point or a box
 * is inside, a bounding box, and how closely a path follows the ellipse. Queries on a rotated
 * ellipse rotate the query point by minus the orientation about the center, evaluate it against
 * the cached axis-parallel copy from getTransfHorizEllipse, and rotate results back. The
 * nearest-point code turns screen coordinates (y down) into y up and converts back at the end.
 * translate, rotate and scale change the ellipse in place. Static fields and a BinaryFunction
 * support an interactive mouse test of the nearest-point approximation.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryFunction;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class Ellipse
    extends GeometryDataObject
    implements IMatch
{
    /**
     * Stores the values as given, with no range check and no wrapping of the orientation, which is
     * in radians like the quarter turn added in getEllipseFromPose.
     */
    public Ellipse(double d_center_x, double d_center_y, double d_orientation,
             double d_major_radius, double d_minor_radius)
    {
        m_d_center_x = d_center_x;
        m_d_center_y = d_center_y;
        m_d_orientation = d_orientation;
        m_d_major_radius = d_major_radius;
        m_d_minor_radius = d_minor_radius;
    }

    /**
     * Same as the double constructor; each float is widened to double when assigned.
     */
    public Ellipse(float f_center_x, float f_center_y, float f_orientation,
             float f_major_radius, float f_minor_radius)
    {
        m_d_center_x = f_center_x;
        m_d_center_y = f_center_y;
        m_d_orientation = f_orientation;
        m_d_major_radius = f_major_radius;
        m_d_minor_radius = f_minor_radius;
    }

    /**
     * All five values are zero, so this is a degenerate ellipse until the setters give it radii.
     */
    public Ellipse()
    {
        m_d_center_x = 0;
        m_d_center_y = 0;
        m_d_orientation = 0;
        m_d_major_radius = 0;
        m_d_minor_radius = 0;
    }

    /**
     * Reads the source through its synchronized getters; each getter locks the source separately,
     * not the whole copy at once.
     */
    public Ellipse(Ellipse an_ellipse)
    {
        m_d_center_x = an_ellipse.getCenterX();
        m_d_center_y = an_ellipse.getCenterY();
        m_d_orientation = an_ellipse.getOrientation();
        m_d_major_radius = an_ellipse.getMajorRadius();
        m_d_minor_radius = an_ellipse.getMinorRadius();
    }

    public static Ellipse getEllipseFromPose(Pose pose)
    {
        // Any NaN among the five pose values yields null instead of an ellipse, so callers must
        // check the result.
        if (   Float.isNaN(pose.getXf())
            || Float.isNaN(pose.getYf())
            || Float.isNaN(pose.getOr())
            || Float.isNaN(pose.getLength())
            || Float.isNaN(pose.getWidth()))
        {
            return null;
        }
        // Sizes below 1 are raised to 1, so each radius is at least 0.5; for example a width of
        // 0.2 gives a radius of 0.5 on that axis.
        float length = Fmath.max(pose.getLength(), 1f);
        float width = Fmath.max(pose.getWidth(), 1f);
        double center_x = pose.getXf();
        double center_y = pose.getYf();
        double orientation;
        double major_radius;
        double minor_radius;
        // Below aspect ratio 1 the length lies along the pose orientation and gives the major
        // radius. Otherwise the width gives the major radius and the axis is turned a quarter
        // turn, wrapped by Fmath.within_180_Bounds.
        if (pose.getAspectRatio() < 1.0)
        {
            orientation = pose.getOr();
            major_radius = length / 2.0;
            minor_radius = width / 2.0;
        }
        else
        {
            orientation = Fmath.within_180_Bounds(pose.getOr() + (float) Math.PI/2f);
            major_radius = width / 2.0;
            minor_radius = length / 2.0;
        }
        return new Ellipse(center_x, center_y, orientation, major_radius, minor_radius);
    }

    public synchronized double getCenterX()
    {
        return m_d_center_x;
    }

    public synchronized void setCenterX(double d_center_x)
    {
        m_d_center_x = d_center_x;
    }

    public synchronized double getCenterY()
    {
        return m_d_center_y;
    }

    /**
     * Takes a float, so a value set here carries only float precision, unlike setCenterX.
     */
    public synchronized void setCenterY(float d_center_y)
    {
        m_d_center_y = d_center_y;
    }

    public synchronized double getOrientation()
    {
        return m_d_orientation;
    }

    /**
     * Also takes a float, so the stored orientation has float precision.
     */
    public synchronized void setOrientation(float d_orientation)
    {
        m_d_orientation = d_orientation;
    }

    public synchronized double getMajorRadius()
    {
        return m_d_major_radius;
    }

    public synchronized void setMajorRadius(double d_major_radius)
    {
        m_d_major_radius = d_major_radius;
    }

    public synchronized double getMinorRadius()
    {
        return m_d_minor_radius;
    }

    public synchronized void setMinorRadius(double d_minor_radius)
    {
        m_d_minor_radius = d_minor_radius;
    }

    public void describe()
    {
        // Prints the five values in field order, each passed through Util.truncateDoubleString
        // with 4.
        com.cymelia.parc.pda.util.DebugOutput.println(toString() + ": ("
                          + com.cymelia.parc.pda.util.Util.truncateDoubleString(m_d_center_x, 4)
                          + ", "
                          + com.cymelia.parc.pda.util.Util.truncateDoubleString(m_d_center_y, 4)
                          + ", "
                          + com.cymelia.parc.pda.util.Util.truncateDoubleString(m_d_orientation, 4)
                          + ", "
                          + com.cymelia.parc.pda.util.Util.truncateDoubleString(m_d_major_radius, 4)
                          + ", "
                          + com.cymelia.parc.pda.util.Util.truncateDoubleString(m_d_minor_radius, 4)
                          + ")");
    }

    /**
     * Needs the same runtime class and exact equality of all five doubles, so values that differ
     * only by rounding do not match.
     */
    public boolean matches(Object obj)
    {
        if (getClass() != obj.getClass()) {
            return false;
        }
        Ellipse ell = (Ellipse)obj;

        if (       (m_d_center_x == ell.m_d_center_x)
                && (m_d_center_y == ell.m_d_center_y)
                && (m_d_orientation == ell.m_d_orientation)
                && (m_d_minor_radius == ell.m_d_minor_radius)
                && (m_d_major_radius == ell.m_d_major_radius)) {
            return true;
        }

        return false;
    }

    public synchronized void translate(float f_x, float f_y)
    {
        m_d_center_x += f_x;
        m_d_center_y += f_y;
    }

     /**
      * The center turns about the pivot; dtheta is added to the orientation without wrapping, so
      * repeated rotations can move it outside any fixed range.
      */
     public synchronized void rotate(float dtheta, Point pivot)
     {
        // rotate center point
        Point loc_point = new Point(m_d_center_x, m_d_center_y);
        Geometry.rotateLoc(loc_point, dtheta, pivot);
        m_d_center_x = loc_point.getXf();
        m_d_center_y = loc_point.getYf();
        // orientation
        m_d_orientation += dtheta;
     }

     /**
      * The center moves relative to the given center by mag_factor, and both radii are multiplied
      * by it, so a factor of 2 doubles the ellipse about that point.
      */
     public synchronized void scale(float mag_factor, Point center)
     {
        // center point
        Point loc_point = new Point(m_d_center_x, m_d_center_y);
        Geometry.scaleLoc(loc_point, mag_factor, center);
        m_d_center_x = loc_point.getXf();
        m_d_center_y = loc_point.getYf();
        // scale linear parameters of ellipse
        m_d_major_radius *= mag_factor;
        m_d_minor_radius *= mag_factor;
     }

    /**
     * Writes the center into the caller's point, narrowed to float.
     */
    public void getDefaultPivotCenter(Point pivot)
    {
        pivot.setX((float) m_d_center_x);
        pivot.setY((float) m_d_center_y);
    }

    public Point getDefaultPivotCenter()
    {
        Point loc_point = new Point(m_d_center_x, m_d_center_y);
        return loc_point;
    }

    /**
     * Shared by the mouse test: testPointNearEllipse reads it, so setTestEllipse must run before
     * any mouse event reaches the test function.
     */
    public static Ellipse ms_test_ellipse = null;
    public static Ellipse setTestEllipse(Ellipse ellipse)
    {
        ms_test_ellipse = ellipse;
        return ellipse;
    }


    // for internal computation with an axis-parallel copy of this ellipse
    public Ellipse m_transf_horiz_ellipse = null;

    /**
     * Built on first call and again whenever the shape values have changed. With orientation
     * exactly 0 the ellipse itself serves, so no copy is made; otherwise the copy has the same
     * center and radii with orientation 0.
     */
    public Ellipse getTransfHorizEllipse()
    {
        // The cache is rebuilt when it is missing or no longer equals an orientation-0 ellipse
        // with the current center and radii, so a change made through setters or transforms is
        // picked up on the next call.
        if (m_transf_horiz_ellipse == null
            || !m_transf_horiz_ellipse.matches(new Ellipse(getCenterX(), getCenterY(), 0.0, getMajorRadius(), getMinorRadius()))) {
            // At orientation 0 the ellipse is already axis-parallel. If its orientation changes
            // later, the matches test above fails and a separate copy replaces it.
            if (m_d_orientation == 0.0) {
                // no new object necessary for the transformation itself
                m_transf_horiz_ellipse = this;
            } else {
                m_transf_horiz_ellipse = new Ellipse(getCenterX(), getCenterY(), 0.0, getMajorRadius(), getMinorRadius());
            }
        }
        return m_transf_horiz_ellipse;
    }

    public OrientedPoint approximatePointOnEllipseNearestPoint(Point target_point)
    {
        // Axis-parallel ellipses skip both rotations.
        if (m_d_orientation == 0.0) {
            return approximatePointOnHorizEllipseNearestPoint(target_point);
        }

        // rotate target_point to work with axes of ellipse
        Point pivot = new Point(m_d_center_x, m_d_center_y);
        Point transf_target_point = new Point(target_point);
        // Turning the target by minus the orientation about the center puts it in the frame where
        // the major axis lies along x.
        Geometry.rotateLoc(transf_target_point, -(float)getOrientation(), pivot);

        // calculate with axes-parallel sub-ellipse:
        // setup...
        Ellipse transf_ellipse = getTransfHorizEllipse();
        // ...and do it
        OrientedPoint res_op =
                   transf_ellipse.approximatePointOnHorizEllipseNearestPoint(transf_target_point);

        // rotate result point back
        Geometry.rotateLoc(res_op, (float)getOrientation(), pivot);

        // The result has been rotated back by plus the orientation about the same center, so it is
        // in the caller's frame.
        return res_op;
    }

public OrientedPoint approximatePointOnHorizEllipseNearestPoint(Point target_point)
{
// Sets how quickly the blend below moves from p1 toward p2 as the target moves away from the
// boundary.
double w_factor = 2.0;
double a = m_d_major_radius;
double b = m_d_minor_radius;
// When the minor radius is below 0.001 the boundary is the segment along the major axis, 2a long,
// and the returned orientation is the ellipse's own.
if (com.cymelia.parc.pda.math.Fmath.abs(b) < 0.001) {
    // degenerate ellipse: treat it as a line segment
    LSegment lsegment = new LSegment(m_d_center_x, m_d_center_y, m_d_orientation, m_d_major_radius * 2);
    Point p_result = new Point();
    Geometry.pointOnLSegmentNearestPoint(lsegment, target_point, p_result);
    return new OrientedPoint(p_result, m_d_orientation);
}
// move to origin
double ptarget_x = target_point.getXf() - m_d_center_x;
// y down --> y up
double ptarget_y = m_d_center_y - target_point.getYf();
// avoid target points lying exactly on the x-axis
if (ptarget_y == 0) {
        // A target exactly on the major axis is treated as 0.01 above it in the y-up frame, so the
        // upper half of the ellipse is used and the division for m stays finite.
        ptarget_y = 0.01;
}

double sign = com.cymelia.parc.pda.math.Fmath.sign(ptarget_y);

double ray_slope = ptarget_y / ptarget_x;
// Used only for the cos squared factor in dist_ratio.
double theta = com.cymelia.parc.pda.math.Fmath.atan2(ptarget_y, ptarget_x);

// slope normal to the ray from the ellipse center to the target point
double m;
if (ptarget_y == 0) {
	// very large slope instead of infinity
    m = 1e6;
} else {
    m = -ptarget_x / ptarget_y;
}

// 1st approximation:
double ptarget_x_sq = (ptarget_x * b) / a;	        // scale x so the ellipse maps onto a circle
// Scaling x by b/a maps the ellipse onto a circle of radius b, where the direction of the target
// gives the parameter angle of the boundary point on the ray.
double ptarget_theta_sq = com.cymelia.parc.pda.math.Fmath.atan2(ptarget_y, ptarget_x_sq);

// ellipse point at the angle taken from the virtual circle
double p1_y = b * com.cymelia.parc.pda.math.Fmath.sin(ptarget_theta_sq);
// p1 is where the ray from the center through the target crosses the ellipse; p1_dist is its
// distance from the center.
double p1_x = a * com.cymelia.parc.pda.math.Fmath.cos(ptarget_theta_sq);
double p1_dist = com.cymelia.parc.pda.math.Fmath.sqrt(com.cymelia.parc.pda.math.Fmath.square(p1_x)
                                     + com.cymelia.parc.pda.math.Fmath.square(p1_y));

// ellipse point where the tangent has slope m
double p2_x = sign * (-m * a) / com.cymelia.parc.pda.math.Fmath.sqrt((b*b)/(a*a) + m*m);
// Since the tangent at p2 is perpendicular to the ray, the normal at p2 is parallel to the ray.
// sign picks the half containing the target, and p2_y follows from x²/a² + y²/b² = 1.
double p2_y = sign * b * com.cymelia.parc.pda.math.Fmath.sqrt(1 - (p2_x*p2_x)/(a*a));

// Points with shift applied...
                             // ...first candidate
Point pa = new Point(p1_x + m_d_center_x, m_d_center_y - p1_y);
                             // ...second candidate
Point pb = new Point(p2_x + m_d_center_x, m_d_center_y - p2_y);
// for visual tracing
Point world_origin = new Point (m_d_center_x, m_d_center_y);

// Distance of the target from the center, measured in the shifted y-up frame.
double ptarget_dist = com.cymelia.parc.pda.math.Fmath.sqrt( com.cymelia.parc.pda.math.Fmath.square(ptarget_x)
                                       + com.cymelia.parc.pda.math.Fmath.square(ptarget_y));

// 2nd approximation: interpolation between p1_x and p2_x
double dist_ratio = com.cymelia.parc.pda.math.Fmath.cos(theta) * com.cymelia.parc.pda.math.Fmath.cos(theta) * (ptarget_dist - p1_dist) / a;

// The inside test uses the caller's point against this ellipse; in the rotated case this is the
// axis-parallel copy with the already rotated target.
boolean point_inside_p = isLocInsideEllipse(target_point.getX(), target_point.getY());

// A target on the boundary gives dist_ratio 0 and weighting 1, so pinterp_x equals p1_x. Far
// outside, the weighting tends to 0 and the result moves toward p2. Inside, dist_ratio is negative
// and the weighting exceeds 1. Near the minor axis, cos squared is near 0, so p1 dominates.
double weighting = com.cymelia.parc.pda.math.Fmath.exp(-w_factor * dist_ratio);
double pinterp_x = p2_x + weighting * (p1_x - p2_x);
// An outside target does not let the interpolated x go past the target's own x on its side of the
// center.
if (p1_x > 0) {
    if (pinterp_x > ptarget_x) {
        if (!point_inside_p) {
            // don't go beyond the target point
            pinterp_x = ptarget_x;
        }
    }
}
if (p1_x < 0) {
    if (pinterp_x < ptarget_x) {
        if (!point_inside_p) {
            // don't go beyond the target point
            pinterp_x = ptarget_x;
        }
    }
}

// y is recomputed from the ellipse equation on the target's half, so the result lies on the
// boundary for the chosen x.
double pinterp_y = sign * b * com.cymelia.parc.pda.math.Fmath.sqrt(1 - (pinterp_x*pinterp_x)/(a*a));
// the normal may be jumpy because of errors in the position
double pinterp_normal_theta;
// At x 0 the normal slope is unbounded, so the angle is set directly to plus or minus a quarter
// turn.
if (pinterp_x == 0) {
    // vertical normal
    if (sign > 0) {
        pinterp_normal_theta = +(float) (Math.PI/2);
    } else {
        pinterp_normal_theta = -(float) (Math.PI/2);
    }
} else {
    // Normal slope a²y/(b²x), with y written as sign·b·sqrt(1 − x²/a²); atan gives an angle
    // between minus and plus a quarter turn, which jiveOrientation_180 then adjusts.
    double pinterp_normal_slope = sign * ((a * a) * com.cymelia.parc.pda.math.Fmath.sqrt(1 - com.cymelia.parc.pda.math.Fmath.square(pinterp_x)/(a*a)))
                             / (b * pinterp_x);
    pinterp_normal_theta = com.cymelia.parc.pda.math.Fmath.atan(pinterp_normal_slope);
    // keep the normal on the side of the target point
    if (sign > 0) {
        pinterp_normal_theta = Geometry.jiveOrientation_180(pinterp_normal_theta, +(float) (Math.PI/2));
    } else {
        pinterp_normal_theta = Geometry.jiveOrientation_180(pinterp_normal_theta, -(float) (Math.PI/2));
    }
}
// back to the original coordinate system
OrientedPoint pinterp = new OrientedPoint(pinterp_x + m_d_center_x, m_d_center_y - pinterp_y,
                                          pinterp_normal_theta);
// The point is back in screen coordinates (shift restored, y down again). The angle is the one
// computed in the y-up frame.
return pinterp;
}

    /**
     * Stores the ellipse in the shared static field and installs the test function, so each later
     * mouse event marks the clicked point and its nearest boundary point.
     */
    public static void mouseTestFindPointOnEllipseNearestPoint(Ellipse ellipse)
    {
        InteractionPane iw = s.getInteractionPane();
        setTestEllipse(ellipse);
        iw.setMouseFunction(testPointOnEllipseNearestPointInvocationFunction);
    }

    public static Point ms_last_test_point = null;
    public static OrientedPoint ms_last_test_ellipse_point = null;

    public static BinaryFunction testPointOnEllipseNearestPointInvocationFunction
            = new BinaryFunction()
            {
                // argB must be a MouseEvent; arg is not read.
                public Object execute(Object arg, Object argB)
                {
                    DisplayPanel dp = s.getDisplayPanel();
                    float zoom = dp.getZoom();

                    // The markers from the previous event are removed first, so only one pair is
                    // shown at a time.
                    if (ms_last_test_point != null) {
                        ms_last_test_point.unView();
                        ms_last_test_ellipse_point.unView();
                    }

                    MouseEvent ev = (MouseEvent)argB;
                    // Dividing by the display zoom turns panel pixels into the coordinates the
                    // ellipse uses; at zoom 2 a click at pixel 100 tests x 50.
                    float x = ev.getX()/zoom;
                    float y = ev.getY()/zoom;
                    Point point = new Point(x, y);
                    OrientedPoint nearest_ellipse_point = testPointNearEllipse(x, y);
                    point.view(0l, s.red);
                    nearest_ellipse_point.view(0l,s.red);

                    // Kept so the next event can remove these markers.
                    ms_last_test_point = point;
                    ms_last_test_ellipse_point = nearest_ellipse_point;

                    return null;
                }
            };

    /**
     * Uses the ellipse set by setTestEllipse.
     */
    public static OrientedPoint testPointNearEllipse(double x, double y)
    {
        return ms_test_ellipse.approximatePointOnEllipseNearestPoint(new Point(x, y));
    }

    /**
     * Same test as ellipseEnclosesPoint_p.
     */
    public boolean isPointInsideEllipse(IPoint ipoint)
    {
        return isLocInsideEllipse(ipoint.getXf(), ipoint.getYf());
    }

    public boolean ellipseEnclosesPoint_p(IPoint ipoint)
    {
        return isLocInsideEllipse(ipoint.getXf(), ipoint.getYf());
	}

    /**
     * Rotates the location into the ellipse's own axes before the axis-parallel test, so the
     * result accounts for the orientation.
     */
    public boolean isLocInsideEllipse(double x_loc, double y_loc)
    {
        // rotate target_point to work with axes of ellipse
        Point pivot = new Point(m_d_center_x, m_d_center_y);
        Point transf_target_point = new Point(x_loc, y_loc);
        Geometry.rotateLoc(transf_target_point, -(float) getOrientation(), pivot);

        // calculate with axes-parallel sub-ellipse:
        // setup...
        Ellipse transf_ellipse = getTransfHorizEllipse();
        // ...and do it
        return isPointInsideHorizEllipse(transf_ellipse, transf_target_point);
	}

	/**
	 * Points on the boundary count as inside. For example, with radii 4 and 2, an offset of (2, 1)
	 * gives 0.25 + 0.25 = 0.5 ≤ 1, so the point is inside. The major radius is along x.
	 */
	public static boolean isPointInsideHorizEllipse(Ellipse ellipse, IPoint point)
    {
        double xx = point.getXf() - ellipse.getCenterX();
        double yy = point.getYf() - ellipse.getCenterY();

        if (   com.cymelia.parc.pda.math.Fmath.square(xx/ellipse.getMajorRadius())
             + com.cymelia.parc.pda.math.Fmath.square(yy/ellipse.getMinorRadius()) <= 1) {
            return true;
        }

        return false;
	}

    /**
     * Checks all four corners; because an ellipse is convex, four corners inside mean the whole
     * box is inside.
     */
    public boolean ellipseEnclosesBBox_p(IBoundingBox ibb)
    {
        if (!isLocInsideEllipse(ibb.getUL_X(), ibb.getUL_Y())) {
            return false;
        }
        if (!isLocInsideEllipse(ibb.getUL_X(), ibb.getLR_Y())) {
            return false;
        }
        if (!isLocInsideEllipse(ibb.getLR_X(), ibb.getUL_Y())) {
            return false;
        }
        if (!isLocInsideEllipse(ibb.getLR_X(), ibb.getLR_Y())) {
            return false;
        }

        return true;
	}

    /**
     * Probes four distant points on the horizontal and vertical lines through the center (y −10000
     * is the top in y-down coordinates) and takes each nearest boundary point as one side. The
     * result relies on the nearest-point approximation and on the ellipse lying well within
     * ±10000.
     */
    public BoundingBox getBoundingBox()
    {
        Point target_point = new Point();
        target_point.setX(getCenterX());
        target_point.setY(-10000.0);
        OrientedPoint op_t = approximatePointOnEllipseNearestPoint(target_point);
        target_point.setX(-10000.0);
        target_point.setY(getCenterY());
        OrientedPoint op_l = approximatePointOnEllipseNearestPoint(target_point);
        target_point.setX(10000.0);
        OrientedPoint op_r = approximatePointOnEllipseNearestPoint(target_point);
        target_point.setX(getCenterX());
        target_point.setY(10000.0);
        OrientedPoint op_b = approximatePointOnEllipseNearestPoint(target_point);

        // Left and right come from x of the side probes, top and bottom from y of the vertical
        // probes.
        BoundingBox bbox = new BoundingBox(op_l.getXf(), op_t.getYf(), op_r.getXf(), op_b.getYf());
        return bbox;
	}

    /**
     Default threshold for the ratio of the farthest path point's distance to the ellipse's major radius.
     */
    public static double ms_path_approximiation_fit_dist_minor_axis_ratio_threshold = 0.4;

    /**
     * Tests whether this ellipse is a good fit to a specific path.
     *
     * @param path a path
     * @return true == yes, false == no
     */
    public boolean testEllipseFitToPath(Path path)
    {
        // Uses the shared static threshold, so changing that field changes every call that does
        // not pass its own.
        return testEllipseFitToPath(path, ms_path_approximiation_fit_dist_minor_axis_ratio_threshold);
    }

    /**
     * Tests whether this ellipse is a good fit to a specific path.
     *
     * @param path a path
     * @param path_approximiation_fit_dist_minor_axis_ratio_threshold if the farthest path point's
     * distance to the ellipse, as a multiple of the major radius, exceeds this, the ellipse is not
     * a good fit
     * @return true == yes, false == no
     */
    public boolean testEllipseFitToPath(Path path,
                                        double path_approximiation_fit_dist_minor_axis_ratio_threshold)
    {
        boolean res = true;

        double[] farthest_dist_passer = new double[1];
        findPathFarthestPointFromEllipse(
                             path, farthest_dist_passer);
        double farthest_dist = farthest_dist_passer[0];

        // For example, with major radius 50 and a farthest distance of 25 the ratio is 0.5, which
        // exceeds the default 0.4, so the fit fails.
        double distance_ratio = farthest_dist / m_d_major_radius;

        if (distance_ratio > path_approximiation_fit_dist_minor_axis_ratio_threshold) {
            res = false;
        }

        return res;
    }

    // Also checks midpoints between path points that are far apart.
    public Point findPathFarthestPointFromEllipse(Path path, double[] farthest_dist_passer)
    {
        Point farthest_point = null;
        Point farthest_ellipse_nearest_point = null;

        float farthest_dist_squared = 0;
        // Consecutive points farther apart than 50 also have their midpoint tested, so a long
        // straight gap can still count as a far point.
        float dist_threshold_to_check_midpoint = 50f;
        Enumeration point_iterator = path.getPointList().elements();
        // The point list must be non-empty: its first element is read without a check.
        Point this_point = (Point) point_iterator.nextElement();
        OrientedPoint ellipse_nearest_point =
                this.approximatePointOnEllipseNearestPoint(this_point);
        farthest_dist_squared = Geometry.twoPointDistanceSquared(
                this_point, ellipse_nearest_point);
        farthest_point = this_point;
        farthest_ellipse_nearest_point = ellipse_nearest_point;
        while (point_iterator.hasMoreElements()) {
            Point last_point = this_point;
            this_point = (Point) point_iterator.nextElement();

            ellipse_nearest_point =
                this.approximatePointOnEllipseNearestPoint(this_point);
            float this_dist_squared = Geometry.twoPointDistanceSquared(
                    this_point, ellipse_nearest_point);
            // Only a strictly larger distance replaces the current one, so ties keep the earliest
            // point.
            if (this_dist_squared > farthest_dist_squared) {
                farthest_dist_squared = this_dist_squared;
                farthest_point = this_point;
                farthest_ellipse_nearest_point = ellipse_nearest_point;
            }
            if (Geometry.twoPointDistance(this_point, last_point) >
                    dist_threshold_to_check_midpoint)
                {
                Point midpoint = Geometry.twoPointsMidpoint(
                        last_point, this_point);
                ellipse_nearest_point =
                    this.approximatePointOnEllipseNearestPoint(midpoint);
                this_dist_squared = Geometry.twoPointDistanceSquared(
                        midpoint, ellipse_nearest_point);
                if (this_dist_squared > farthest_dist_squared) {
                    farthest_dist_squared = this_dist_squared;
                    // The returned point can be this midpoint, which is not itself in the path.
                    farthest_point = midpoint;
                    farthest_ellipse_nearest_point = ellipse_nearest_point;
                }
            }
        }

        // The distance goes out through slot 0 of the caller's array; the point itself is the
        // return value.
        farthest_dist_passer[0] = com.cymelia.parc.pda.math.Fmath.sqrt(farthest_dist_squared);
        return farthest_point;
    }

    protected double m_d_center_x;
    protected double m_d_center_y;
    protected double m_d_orientation;
    protected double m_d_major_radius;
    protected double m_d_minor_radius;

    static final long serialVersionUID = -24530157022503731L;
}
