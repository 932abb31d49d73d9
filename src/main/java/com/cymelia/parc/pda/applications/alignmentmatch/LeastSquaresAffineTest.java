package com.cymelia.parc.pda.applications.alignmentmatch;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

////////////////////////////////////////////////////////////////////////////////
//
// Temp tester for least squares affine transform stuff.
//
////////////////////////////////////////////////////////////////////////////////
public class LeastSquaresAffineTest  {

    // For testing.

    // transforms a list of points into new co-ordinates according to the given affine transform
    public static ArrayList<Point> transformPoints(double[] transform_matrix,
            ArrayList<Point> from_point_list) {

        // transform_matrix holds six coefficients in the order [a, b, c, d, e, f], mapping x' =
        // a*x + b*y + c and y' = d*x + e*y + f. This is the layout solveForAffineTransform
        // returns. For example, [2, 0, 1, 0, 2, -1] maps (3, 4) to (7, 7). A shorter array throws.
        ArrayList<Point> to_point_list = new ArrayList<Point>();

        // get transform's coefficients
        double a = transform_matrix[0];
        double b = transform_matrix[1];
        double c = transform_matrix[2];
        double d = transform_matrix[3];
        double e = transform_matrix[4];
        double f = transform_matrix[5];

        // stuff points from the from_point_list into to_point_list
        Iterator<Point> point_iterator = from_point_list.iterator();
        while (point_iterator.hasNext()) {

            // get coords of from point
            Point from_point = point_iterator.next();
            double from_x = from_point.getXf();
            double from_y = from_point.getYf();

            // work out transformed coords
            double to_x = a * from_x + b * from_y + c;
            double to_y = d * from_x + e * from_y + f;

            // create new Point from transformed coords and stuff into to_point_list
            Point to_point = new Point(to_x, to_y);
            to_point_list.add(to_point);
        }

        return to_point_list;
    }


    // calculates the squared error between corresponding points in the two lists
    // (otherwise known as Sum of Square Differences, SSD)
    // does not check that lists are of the same size
    public static double squaredError(ArrayList<Point> point_list_a,
            ArrayList<Point> point_list_b) {

        // Sized from list_a. A shorter list_b throws, and extra entries in list_b are ignored.
        // Empty lists give 0.0. For example, (0,0) against (3,4) is distance 5 and adds 25.
        int n_points = point_list_a.size();
        int point_i;    // loop counter
        double sum_dist2 = 0.0;

        for (point_i = 0; point_i < n_points; point_i++) {
            Point point_a = point_list_a.get(point_i);
            Point point_b = point_list_b.get(point_i);
            
            double point_i_dist = Geometry.twoPointDistance(point_a, point_b);
            double point_i_dist2 = Fmath.square(point_i_dist);
            
            sum_dist2 += point_i_dist2;
        }

        return sum_dist2;
    }


    // does a least squares solution of A * x = B
    // returns as six tupled affine transform vector
    // assumes that the two point lists are the same size
    public static double[] solveForAffineTransform(ArrayList<Point> point_list_a,
            ArrayList<Point> point_list_b) {

        int n_points = point_list_a.size();
        int point_i;    // loop counter
        int x_i;

        // create matrices and vectors
        double[][] d_A = new double[n_points * 2][6];
        // Each point pair gives two rows, so there are 2n equations for the six unknowns. Fewer
        // than three pairs leaves fewer equations than unknowns.
        double[][] d_B = new double[n_points * 2][1];

        // stuff matrices and vectors from the given lists
        for (point_i = 0; point_i < n_points; point_i++) {

            Point point_a = point_list_a.get(point_i);
            double a_x = point_a.getXf();
            double a_y = point_a.getYf();

            // Row 2i is [ax, ay, 1, 0, 0, 0] with target bx. Row 2i+1 is [0, 0, 0, ax, ay, 1] with
            // target by. The zero columns rely on Java zero-filling new arrays.
            d_A[point_i * 2][0] = a_x;
            d_A[point_i * 2][1] = a_y;
            d_A[point_i * 2][2] = 1.0;

            d_A[point_i * 2 + 1][3] = a_x;
            d_A[point_i * 2 + 1][4] = a_y;
            d_A[point_i * 2 + 1][5] = 1.0;

            Point point_b = point_list_b.get(point_i);
            double b_x = point_b.getXf();
            double b_y = point_b.getYf();

            d_B[point_i * 2][0] = b_x;
            d_B[point_i * 2 + 1][0] = b_y;
        }
        Matrix mat_A = new Matrix(d_A);
        Matrix mat_B = new Matrix(d_B);

        // solve X = (A_T A)^-1 * A_T B = A \ B
        Matrix mat_X = mat_A.solve(mat_B);
        double[][] d_X = mat_X.getArray();

        // stuff result into output vector transform_array
        double[] transform_array = new double[6];
        // d_X is a 6x1 column. It is copied out in the same [a..f] order that transformPoints
        // reads.
        for (x_i = 0; x_i < 6; x_i++) {
            transform_array[x_i] = d_X[x_i][0];
        }

        return transform_array;
    }
}
