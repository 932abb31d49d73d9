package com.cymelia.parc.pda.ruf.calculation;

/**
 * Some functionnalities about arrays.
 */
public final class ArrayCalc {

    /**
     * Give the derivative point of the points in the array.
     * Points is considered ac (x0,y0,x1,y1,x2,y2 ...), result will contain F'(xi) where (xi,yi) is a point.
     * The result array will be smaller : 2 times less element (element count = i_points.length/2 -1)
     * @param i_points absolute array of points
     * @return array of derivative F'(xi) values
     */
    public static float[] PointsDerivative(int[] i_points) {

        float[] f_return = new float[i_points.length/2 -1];
        for(int i=0 ; i<i_points.length-3 ; i+=2) {
            f_return [i/2] = ((float)(i_points[i+3]-i_points[i+1]))/((float)(i_points[i+2]-i_points[i]));
        }

        return f_return;
    }
}
