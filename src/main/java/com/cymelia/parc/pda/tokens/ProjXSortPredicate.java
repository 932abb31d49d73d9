package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.math.Fmath;

// ProjXSortPredicate is necessary (rather than just sorting by x value)
// because the likelihood is that there is a non-zero rotation, so
// most almost every x will be less than every other.

class ProjXSortPredicate implements BinaryPredicate {
        /**
         * Origin and orientation of the axis that token locations are ordered along.
         */
        OrientedPoint proj_point;

        public ProjXSortPredicate(OrientedPoint op) {
            proj_point = op;
        }

        /**
         * Orders tokens by where their location projects onto the axis through proj_point; at
         * orientation 0 this is plain x order.
         */
        public boolean execute(Object o1, Object o2) { // returns true if o1 is earlier in desired order. (o1<o2)

            ITokenLoc obj1 = (ITokenLoc) o1;
            ITokenLoc obj2 = (ITokenLoc) o2;
            float dx1 = obj1.getXLoc() - proj_point.getXf();
            float dy1 = proj_point.getYf() - obj1.getYLoc(); // note screen y is upside down, pointing down.
            float dx2 = obj2.getXLoc() - proj_point.getXf();
            float dy2 = proj_point.getYf() - obj2.getYLoc(); // note screen y is upside down, pointing down.
            // Flipping y makes the sine term measure upward distance.
            float proj_x1 = dx1*Fmath.cos(proj_point.getOr()) + dy1* Fmath.sin(proj_point.getOr());
            float proj_x2 = dx2*Fmath.cos(proj_point.getOr()) + dy2* Fmath.sin(proj_point.getOr());

            // Strictly less, so tokens with equal projections never come before one another.
            if (proj_x1<proj_x2) { return true; }

            return false;

        }
    }
