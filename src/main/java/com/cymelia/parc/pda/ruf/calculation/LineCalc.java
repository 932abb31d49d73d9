package com.cymelia.parc.pda.ruf.calculation;

import com.cymelia.parc.pda.ruf.RufStroke;

/**
 * Some geometric calculations about lines and points.
 */
public final class LineCalc {

    /**
     * Give the distance between a pixel and a line.
     * @param i_pointX point absolute X
     * @param i_pointY point absolute Y
     * @param i_lineStartX line Start point absolute X
     * @param i_lineStartY line Start point absolute Y
     * @param i_lineEndX line End point absolute X
     * @param i_lineEndY line End point absolute Y
     * @return distance between the pixel and line.
     */
    public static double PointDistanceFromLine(int i_pointX, int i_pointY, int i_lineStartX, int i_lineStartY, int i_lineEndX, int i_lineEndY) {

        //      pointStart *   |           pointEnd *
        //                      \
        //                       |d             / B angle between the line and the horizontal axe.
        //                        \---*         /
        //                       A  pointPixel /
        // pointPixel *           \    %      /
        //                           \  %    /
        // %: distance we want to find.
        // A= Angle between A and the horizontal axe.
        // B = Angle between the line and the horizontal axe.
        // d: Distance between the point and the line's start point.
        // Trigonometry: (C=90°).
        // % = sin(A-B)*d
        // with tan(A) = (Y2-Y1)/(X2-X1)

        double d_lineAngle = Math.atan((double)(i_lineEndY - i_lineStartY) / (i_lineEndX - i_lineStartX));

        double d_pointHeight = i_pointY - i_lineStartY;
        double d_pointWidth  = i_pointX - i_lineStartX;

        double d_pointAngle  = Math.atan(d_pointHeight / d_pointWidth);
        double d_linePointAngle = d_pointAngle - d_lineAngle;

        double d_lineStartToPointDistance = Math.sqrt(d_pointHeight*d_pointHeight + d_pointWidth*d_pointWidth);

        double d_pointToLineDistance = d_lineStartToPointDistance * Math.sin(d_linePointAngle);
        return Math.abs(d_pointToLineDistance);
    }

    /**
     * Give the maximum distance between pixels and a line.
     * @param i_points absolute array of points (x0,y0,x1,y1 ...)
     * @param i_lineStartX line Start point absolute X
     * @param i_lineStartY line Start point absolute Y
     * @param i_lineEndX line End point absolute X
     * @param i_lineEndY line End point absolute Y
     * @return distance between the pixel and line.
     */
    public static double MaxPointDistanceFromLine(int[] i_points, int i_lineStartX, int i_lineStartY, int i_lineEndX, int i_lineEndY) {

        double d_max = 0;
        for(int i=0; i<i_points.length ; i+=2) {
            double d_current = PointDistanceFromLine(i_points[i], i_points[i+1], i_lineStartX, i_lineStartY, i_lineEndX, i_lineEndY);
            if ( d_current > d_max) d_max = d_current;
        }

        return d_max;
    }

    /**
     * Give the line length.
     * @param i_lineStartX line Start point absolute X
     * @param i_lineStartY line Start point absolute Y
     * @param i_lineEndX line End point absolute X
     * @param i_lineEndY line End point absolute Y
     * @return line length
     */
    public static double LineLength(int i_lineStartX, int i_lineStartY, int i_lineEndX, int i_lineEndY) {
         double d_lineHeight = i_lineEndY-i_lineStartY;
         double d_lineWidth  = i_lineEndX-i_lineStartX;

         return Math.sqrt(d_lineHeight*d_lineHeight + d_lineWidth*d_lineWidth);
    }


    /**
     * Tell whether a stroke is straight: the farthest point from the line between
     * its first and last points, relative to that line's length, is below the threshold.
     */
    public static boolean IsStraightHeuristic0(RufStroke aStroke, double d_threshold) {

        int[] i_points = aStroke.getAbsoluteWithStart();

        double d_max = MaxPointDistanceFromLine(i_points, i_points[0], i_points[1], i_points[i_points.length-2], i_points[i_points.length-1]);
        double d_length = LineLength(i_points[0], i_points[1], i_points[i_points.length-2], i_points[i_points.length-1]);

        boolean b_result = ((d_max/d_length)<d_threshold);

        return b_result;
    }


    /**
     * Give the distance between two points.
     * @param i_point1X point 1 absolute X
     * @param i_point1Y point 1 absolute Y
     * @param i_point2X point 2 absolute X
     * @param i_point2Y point 2 absolute Y
     * @return Distance between point 1 and point 2
     */
    public static double PointDistanceFromPoint(int i_point1X, int i_point1Y, int i_point2X, int i_point2Y) {

        i_point1X -= i_point2X; i_point1X*=i_point1X;
        i_point1Y -= i_point2Y; i_point1Y*=i_point1Y;

        return Math.sqrt(i_point1X+ i_point1Y);
    }








    /**
     * Give the orientation of the line (startpoint to stoppoint).
     * Orientation is how much the segment starting from
     * start point and ending at stop point <entete>
     * (like the <|---- a boat front) is turned.
     * we wan't to know the shape of the line orientation.
     *           90
     *           ^
     *   180  <     >   0
     *           v
     *          270
     *
     * orientation each 360 degree of rotation.
     * @param i_pointSX line start point X
     * @param i_pointSY line start point Y
     * @param i_pointEX line stop point X
     * @param i_pointEY line stop point Y
     * @return orientation of the line between those two points.
     */
    public static double LineOrientation(int i_pointSX, int i_pointSY, int i_pointEX, int i_pointEY) {

        //        90
        //   180\  |  / 0
        //        \ | /
        //          x
        if (i_pointSX <= i_pointEX) {
            // end point on the right
            if (i_pointSY>=i_pointEY) {
                // end point higher
                return Math.atan(((double)(i_pointSY-i_pointEY) / (i_pointEX-i_pointSX)));
            }
            else {
                return 2*Math.PI - Math.atan((double)(i_pointEY-i_pointSY) / (i_pointEX-i_pointSX));
            }
        }
        else {
            // end point on left
            if (i_pointSY>=i_pointEY) {
                // end point higher
                return Math.PI - Math.atan((double)(i_pointSY-i_pointEY) / (i_pointSX-i_pointEX));
            }
            else {
                return Math.PI + Math.atan((double)(i_pointEY-i_pointSY) / (i_pointSX-i_pointEX));
            }
        }
     }//fLineOrientation


}
