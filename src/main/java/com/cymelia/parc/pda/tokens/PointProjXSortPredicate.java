package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;

/**
 * PointProjXSortPredicate is necessary (rather than just sorting by x value)
 * because the likelihood is that there is a non-zero rotation, so
 * most almost every x will be less than every other.
 */
class PointProjXSortPredicate implements BinaryPredicate {
        /**
         * Origin and orientation of the axis that points are ordered along.
         */
        OrientedPoint proj_point;

        public PointProjXSortPredicate(OrientedPoint op) {
            proj_point = op;
        }

        /**
         * Orders points by their signed distance along the axis through proj_point at its
         * orientation. At orientation 0 this reduces to dx, i.e. plain x order.
         */
        public boolean execute(Object o1, Object o2) { // returns true if o1 is earlier in desired order. (o1<o2)

            Point p1 = (Point) o1;
            Point p2 = (Point) o2;
            float dx1 = p1.getXf() - proj_point.getXf();
            // Flipping y makes the sine term measure upward distance.
            float dy1 = proj_point.getYf() - p1.getYf(); // note screen y is upside down, pointing down.
            float dx2 = p2.getXf() - proj_point.getXf();
            float dy2 = proj_point.getYf() - p2.getYf(); // note screen y is upside down, pointing down.
            float proj_x1 = dx1*Fmath.cos(proj_point.getOr()) + dy1* Fmath.sin(proj_point.getOr());
            float proj_x2 = dx2*Fmath.cos(proj_point.getOr()) + dy2* Fmath.sin(proj_point.getOr());

            // Strictly less, so points with equal projections never come before one another.
            if (proj_x1<proj_x2) { return true; }

            return false;

        }
    }
