package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.LinearAlgebra;
import com.cymelia.parc.pda.util.DebugOutput;

/**
  * A projective transformation of points from the x'y' plane to the
  * xy plane.  Here, we want to map four corner points to
  * four other corner points, in x'y', creating 8 (4 x 2)
  * equations.  We have 9 unknowns, and due to scale, we can 
  * assume a bias of unscaled identity, leaving 8 unknowns.
  * So we cannot map five corner points.  Ergo the name.
  *
  *
  *     [RCPxx RCPxy RCPxc]
  * R = [RCPyx RCPyy RCPyc]
  *     [RCPzx RCPzy RCPzc]
  *
  * new point = R * original point
  * i.e., the new point is in homogeneous coordinates.
  * this new point is of form [Xpr   Ypr   Zpr]
  * Final actual new point is then at x' y' where
  *        x' = Xpr / Zpr
  *        y' = Ypr / Zpr
  *
  */

public class FourPointTransform
{
    // the methods of this class are not going to be synchronized.
    // constructors, allocators do not sync
    /**Constructor
     */
    public FourPointTransform() {
    }

    /** Constructor
      * set all points at once
      *
      */
    public FourPointTransform (float RCPxx, float RCPxy, float RCPxc,
				float RCPyx, float RCPyy, float RCPyc,
				float RCPzx, float RCPzy, float RCPzc)
    {
        m_RCPxx = RCPxx;
        m_RCPxy = RCPxy;
        m_RCPxc = RCPxc;
        m_RCPyx = RCPyx;
        m_RCPyy = RCPyy;
        m_RCPyc = RCPyc;
        m_RCPzx = RCPzx;
        m_RCPzy = RCPzy;
        m_RCPzc = RCPzc;
    }

    /**
      * construct and return an inverted version of the current transformation
      *
      */
    public FourPointTransform invert()
    {
        // The 3x3 matrix sits at indices 1..3 of 4x4 arrays, leaving row and column 0 at zero,
        // matching the 1-based call with size 3.
        double matrix[][] = new double[4][4];
        double result[][] = new double[4][4];
        matrix[1][1] = m_RCPxx;
        matrix[1][2] = m_RCPxy;
        matrix[1][3] = m_RCPxc;
        matrix[2][1] = m_RCPyx;
        matrix[2][2] = m_RCPyy;
        matrix[2][3] = m_RCPyc;
        matrix[3][1] = m_RCPzx;
        matrix[3][2] = m_RCPzy;
        matrix[3][3] = m_RCPzc;

        LinearAlgebra.invertMatrix(matrix,result,3);

        FourPointTransform inverse = new FourPointTransform(
            (float) result[1][1], (float) result[1][2], (float) result[1][3],
            (float) result[2][1], (float) result[2][2], (float) result[2][3],
            (float) result[3][1], (float) result[3][2], (float) result[3][3]);
        return inverse;
    }

    
    /**
     * transform the incoming point, into the target point.
     * Successfully takes into account overlap of the incoming
     * and newpoint as two different points.
     */
    public void transformPoint(float inpoint[], float newpoint[])
    {
      // All three sums go into locals before any output is written, so inpoint and newpoint may be
      // the same array.
      float xpr, ypr, zpr;
      xpr = m_RCPxx*inpoint[0] + m_RCPxy*inpoint[1] + m_RCPxc;
      ypr = m_RCPyx*inpoint[0] + m_RCPyy*inpoint[1] + m_RCPyc;
      zpr = m_RCPzx*inpoint[0] + m_RCPzy*inpoint[1] + m_RCPzc;

      // A zero zpr, for a point that maps to infinity, gives Infinity or NaN rather than an
      // exception.
      newpoint[0] = xpr/zpr;
      newpoint[1] = ypr/zpr;
    }

    /**
     * Both coordinates of p_inpoint are read before p_newpoint is set, so the two may be the same
     * Point.
     */
    public void transformPoint(Point p_inpoint, Point p_newpoint)
    {
      float xpr, ypr, zpr;
      xpr = m_RCPxx*p_inpoint.getXf() + m_RCPxy*p_inpoint.getYf() + m_RCPxc;
      ypr = m_RCPyx*p_inpoint.getXf() + m_RCPyy*p_inpoint.getYf() + m_RCPyc;
      zpr = m_RCPzx*p_inpoint.getXf() + m_RCPzy*p_inpoint.getYf() + m_RCPzc;

      p_newpoint.setX(xpr/zpr);
      p_newpoint.setY(ypr/zpr);
    }


    public Point transformPoint (float x, float y)
    {
      float xpr, ypr, zpr;
      xpr = m_RCPxx*x + m_RCPxy*y + m_RCPxc;
      ypr = m_RCPyx*x + m_RCPyy*y + m_RCPyc;
      zpr = m_RCPzx*x + m_RCPzy*y + m_RCPzc;

      float result_x = xpr/zpr;
      float result_y = ypr/zpr;
      return new Point (result_x, result_y);
    }
    
    /**
      * transform points.points are in packed-pair form.
      * Works successfully even if the from and to arrays are the same array.
      *
      */
    public void transformPoints (int npoints, float from[], float to[] )
    {
        float xpr, ypr, zpr, x_to, y_to, x_from, y_from;
        // Point i sits at from[2i] and from[2i+1], so both arrays need at least 2*npoints entries.
        // Each pair is read before it is written, which allows in-place use.
        for (int i=0; i<npoints; i++)
        {
          x_from = from[i*2];
          y_from = from[i*2 + 1];
          xpr = m_RCPxx*x_from + m_RCPxy*y_from + m_RCPxc;
          ypr = m_RCPyx*x_from + m_RCPyy*y_from + m_RCPyc;
          zpr = m_RCPzx*x_from + m_RCPzy*y_from + m_RCPzc;

          x_to = xpr/zpr;
          y_to = ypr/zpr;

          to[i*2]   = x_to;
          to[i*2+1] = y_to;
        }
    }

    /**
      * figure out the transfrom parameters, given rs and ks.
      * NOTE: The r's and k's must not overlap.
      *
      */
    public static FourPointTransform figureFPTParamsForKeystoneCorners
      (float rx1, float ry1, float rx2,float ry2,
       float rx3, float ry3, float rx4,float ry4,
       float kx1, float ky1, float kx2,float ky2,
       float kx3, float ky3, float kx4,float ky4
       )
    {
        // eight linear equations of the form
        // [coefficients][solution] = [constants]

        float[][] coefficients = new float[8][8];
        float[] constants = new float[8];
        coefficients[0][0] = rx1;
        coefficients[0][1] = ry1;
        coefficients[0][2] = 1.0f;
        coefficients[0][6] = -1.0f * rx1 * kx1;
        coefficients[0][7] = -1.0f * ry1 * kx1;
        constants[0] = kx1;
        coefficients[1][3] = rx1;
        coefficients[1][4] = ry1;
        coefficients[1][5] = 1.0f;
        coefficients[1][6] = -1.0f * rx1 * ky1;
        coefficients[1][7] = -1.0f * ry1 * ky1;
        constants[1] = ky1;
        coefficients[2][0] = rx2;
        coefficients[2][1] = ry2;
        coefficients[2][2] = 1.0f;
        coefficients[2][6] = -1.0f * rx2 * kx2;
        coefficients[2][7] = -1.0f * ry2 * kx2;
        constants[2] = kx2;
        coefficients[3][3] = rx2;
        coefficients[3][4] = ry2;
        coefficients[3][5] = 1.0f;
        coefficients[3][6] = -1.0f * rx2 * ky2;
        coefficients[3][7] = -1.0f * ry2 * ky2;
        constants[3] = ky2;
        coefficients[4][0] = rx3;
        coefficients[4][1] = ry3;
        coefficients[4][2] = 1.0f;
        coefficients[4][6] = -1.0f * rx3 * kx3;
        coefficients[4][7] = -1.0f * ry3 * kx3;
        constants[4] = kx3;
        coefficients[5][3] = rx3;
        coefficients[5][4] = ry3;
        coefficients[5][5] = 1.0f;
        coefficients[5][6] = -1.0f * rx3 * ky3;
        coefficients[5][7] = -1.0f * ry3 * ky3;
        constants[5] = ky3;
        coefficients[6][0] = rx4;
        coefficients[6][1] = ry4;
        coefficients[6][2] = 1.0f;
        coefficients[6][6] = -1.0f * rx4 * kx4;
        coefficients[6][7] = -1.0f * ry4 * kx4;
        constants[6] = kx4;
        coefficients[7][3] = rx4;
        coefficients[7][4] = ry4;
        coefficients[7][5] = 1.0f;
        coefficients[7][6] = -1.0f * rx4 * ky4;
        coefficients[7][7] = -1.0f * ry4 * ky4;
        constants[7] = ky4;

        // solution = [rcpxx rcpxy rcpxc rcpyx rcpyy rcpyc rcpzx rcpzy]
 
        float[] solution = LinearAlgebra.solveLinearEquations(coefficients,constants);
        // The ninth entry is fixed at 1 to remove the overall scale. The solution vector supplies
        // the other eight entries in row order.
        FourPointTransform fpt = new FourPointTransform(solution[0],solution[1],solution[2],solution[3],
            solution[4],solution[5],solution[6],solution[7],1.0f);

        return fpt;

    }

    /**
     * Prints the matrix one row per line.
     */
    public void describe()
    {
        DebugOutput.println((new Float(m_RCPxx)).toString() + "   " +
                            (new Float(m_RCPxy)).toString() + "   " +
                            (new Float(m_RCPxc)).toString());
        DebugOutput.println((new Float(m_RCPyx)).toString() + "   " +
                            (new Float(m_RCPyy)).toString() + "   " +
                            (new Float(m_RCPyc)).toString());
        DebugOutput.println((new Float(m_RCPzx)).toString() + "   " +
                            (new Float(m_RCPzy)).toString() + "   " +
                            (new Float(m_RCPzc)).toString());
    }


    /** operation matrix component, the matrix is 3x3 */
    public float m_RCPxx;
    /** operation matrix component */
    public float m_RCPxy;
    /** operation matrix component */
    public float m_RCPxc;
    /** operation matrix component */
    public float m_RCPyx;
    /** operation matrix component */
    public float m_RCPyy;
    /** operation matrix component */
    public float m_RCPyc;
    /** operation matrix component */
    public float m_RCPzx;
    /** operation matrix component */
    public float m_RCPzy;
    /** operation matrix component */
    public float m_RCPzc;

}
