package com.lanbetix.numerics;

import java.util.Arrays;

/**
 * utility package of geometric routines.
 */

public class VectorUtils {

	/**
	 * The loop runs over a.length, so b must be at least as long as a; any entries of b past that
	 * are ignored. The same holds for every two-array loop in this class.
	 */
	public static double[] add(double[] a, double[] b) {
		double[] c = a.clone();
		addInPlace(c, b);
		return c;
	}

	public static void addInPlace(double[] a, double[] b) {
		int i = a.length;
		while (--i >= 0) {
			a[i] += b[i];
		}
	}
	
	
	/***
	 * sets the elements of array a to their absolute value.
	 * @param a
	 */
	public static void absInPlace(double[] a) {
		int i = a.length;
		while (--i >= 0) {
			// Negative zero fails the < 0 test, so it stays -0.0. NaN also stays NaN.
			a[i] = (a[i] < 0) ? -a[i] : a[i];
		}
	}	
	
	/***
	 * sets the elements of array a to 1 if they are not less than thresh,
	 * and to 0 otherwise.
	 * 
	 * @param a
	 * @param thresh
	 */
	public static void thresholdInPlace(double[] a, double thresh) {
		int i = a.length;
		while (--i >= 0) {
			// NaN fails every comparison, so a NaN element becomes 1, not 0.
			a[i] = (a[i] < thresh) ? 0 : 1;
			
		}
	}	
	/***
	 * replaces every element in the passed array with its negative.
	 * 
	 * @param a
	 */
	public static void negateInPlace(double[] a) {
		int i = a.length;
		while (--i >= 0) {
			a[i] = -a[i];
		}
	}
	
	public static double[] abs(double[] a) {
		double[] c = new double[a.length];
		int i = a.length;
		while (--i >= 0) {
			c[i] = (a[i] < 0) ? -a[i] : a[i];
		}
		return c;
	}
	
	public static double[] threshold(double[] a, double thresh) {
		double[] c = new double[a.length];
		int i = a.length;
		while (--i >= 0) {
			c[i] = (a[i] < thresh) ? 0 : 1;
		}
		return c;
	}
	
	public static double[] negate(double[] a) {
		double[] c = new double[a.length];
		int i = a.length;
		while (--i >= 0) {
		   	c[i] = -a[i];
		}
		return c;
	}
	
	public static double[] subtract(double[] a, double[] b) {
		double[] c = a.clone();
		subtractInPlace(c, b);
		return c;
	}

	public static void subtractInPlace(double[] a, double[] b) {
		int i = a.length;
		while (--i >= 0) {
			a[i] -= b[i];
		}
	}

	public static double[] weightedSum(double[] a, double[] b, double weighta,
			double weightb) {
		double[] c = a.clone();
		weightedSumInPlace(c, b, weighta, weightb);
		return c;
	}

	public static void weightedSumInPlace(double[] a, double[] b,
			double weighta, double weightb) {
		int i = a.length;
		while (--i >= 0) {
			a[i] = weighta * a[i] + weightb * b[i];
		}
	}

	/**
	 * @return L2Norm sqrt(x_1^2+x_2^2+..+x_n^2)
	 */
	public static double normL2(double... v) {
		// With no arguments the sum stays 0.0, so the norm of an empty vector is 0.
		double d = 0.0;
		for (double x : v) {
			d += x * x;
		}
		d = Math.sqrt(d);
		return d;
	}

	/**
	 * return L2Norm^2 Note: faster than normL2
	 * 
	 * @return L2Norm^2 x_1^2+x_2^2+..+x_n^2
	 */
	public static double normSqL2(double... v) {
		double d = 0.0;
		for (double x : v) {
			d += x * x;
		}
		return d;
	}

	/**
	 * subtracts the two vectors,(v1 - v2).
	 * 
	 */
	public static double[] diff(double[] v1, double[] v2) {
		double[] result = new double[v1.length];
		int i = v1.length;
		while (--i >= 0) {
			result[i] = v1[i] - v2[i];
		}
		return result;
	}

	public static double euclidDist(double[] v1, double[] v2) {
		double dist = 0.0;
		int i = v1.length;
		while (--i >= 0) {
			double d = v1[i] - v2[i];
			dist += d * d;
		}
		return Math.sqrt(dist);
	}

	public static double euclidDistSq(double[] v1, double[] v2) {
		double dist = 0.0;
		int i = v1.length;
		while (--i >= 0) {
			double d = v1[i] - v2[i];
			dist += d * d;
		}
		return dist;
	}

	/**
	 * returns the dot product of x and w.
	 * 
	 * @param x
	 * @param w
	 * @return
	 */
	public static final double dotProduct(double[] x, double[] w) {
		double s = 0.0;
		// Only x.length entries are read, so w must be at least as long as x.
		for (int i = x.length - 1; i >= 0; i--) {
			s += x[i] * w[i];
		}
		return s;
	}

	public static double cosine(double[] v1, double[] v2) {
		double dp = dotProduct(v1, v2);
		double n1 = normL2(v1);
		double n2 = normL2(v2);
		// If either vector is all zeros, this is 0/0 and the result is NaN.
		dp /= n1 * n2;
		return dp;
	}

	/**
	 * return a vector parallel to ref in the projection v1 on ref.
	 * 
	 * @param v1
	 * @param ref
	 * @return
	 */
	public static double[] projection(double[] v1, double[] ref) {

		double result[] = ref.clone();
		double refLengthSq = normSqL2(ref);

		// A zero-length ref has no direction. Returning zeros here avoids dividing by zero below.
		if (refLengthSq == 0.0) {
			Arrays.fill(result, 0.0);
			return result;
		}

		double projLength = VectorUtils.dotProduct(v1, ref);

		if (projLength == 0.0) {
			// the two vectors are perpendicular
			Arrays.fill(result, 0.0);
			return result;
		}

		// The projection is ref scaled by (v1·ref)/|ref|². For example, v1={3,4} and ref={1,0}
		// give 3/1, so the result is {3,0}.
		projLength /= refLengthSq;

		// multiply every element of result by projLength
		ArrayUtils.multiplyToElements(result, projLength);

		return result;
	}

	/***
	 * returns the perpendicular component of v1, perpendicular to ref.
	 * 
	 * @param v1
	 * @param ref
	 * @return
	 */
	public static double[] perpendicular(double[] v1, double[] ref) {
		double[] proj = VectorUtils.projection(v1, ref);

		// When ref is all zeros the projection is zero, so this returns v1's values unchanged.
		double[] perp = VectorUtils.diff(v1, proj);

		return perp;

	}

	/**
	 * Returns the distance of point p from the line through a and b.
	 * 
	 * @param p
	 *            point outside of the line
	 * @param a
	 *            point 1 of the line
	 * @param b
	 *            point 2 of the line
	 * @return
	 */
	public static double distance(double[] p, double[] a, double[] b) {

		double[] btoa = diff(a, b);
		double[] btop = diff(p, b);

		// For example, p={0,2}, a={1,0}, b={0,0} gives btoa={1,0} and btop={0,2}, so perp={0,2}
		// and the distance is 2. If a equals b, btoa is zero and the result is simply |p-b|.
		double[] perp = perpendicular(btop, btoa);

		double dist = normL2(perp);
		return dist;
	}

	public static double[] midPoint(double[] v1, double[] v2) {
		double[] result = new double[v1.length];
		int i = v1.length;
		while (--i >= 0) {
			result[i] = 0.5 * (v1[i] + v2[i]);
		}
		return result;
	}

	/***********************************************************************
	 * Compute intersection of two infinite lines a1a2 and b1b2
	 * 
	 * @param a1
	 *            point 1 of line 1
	 * @param a2
	 *            point 2 of line 1
	 * @param b1
	 *            point 1 of line 2
	 * @param b2
	 *            point 2 of line 2
	 * @return returns {Infinity, Infinity} if no intersection found
	 */
	public static double[] intersectionPoint2D(double[] a1, double[] a2,
			double[] b1, double[] b2) {

		// Only indices 0 and 1 are read. Any further coordinates are ignored.
		double x1 = a1[0], x2 = a2[0], x3 = b1[0], x4 = b2[0];
		double y1 = a1[1], y2 = a2[1], y3 = b1[1], y4 = b2[1];

		double x, y;

		// This is the 2D cross product of the two direction vectors. It is also zero when a1
		// equals a2 or b1 equals b2, since then one line has no direction.
		double denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

		// if lines are parallel/coincident
		if (denominator == 0) {
			return new double[] { Double.POSITIVE_INFINITY,
					Double.POSITIVE_INFINITY };
		}

		denominator = 1.0 / denominator;
		// lambda_a is the position along a1→a2, and it may fall outside [0,1] because the lines
		// are infinite. For example, a1=(0,0), a2=(2,0), b1=(1,-1), b2=(1,1) give denominator 4
		// and lambda_a 2*0.25=0.5, so the point is (1,0).
		double lambda_a = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3));
		lambda_a *= denominator;

		x = x1 + lambda_a * (x2 - x1);
		y = y1 + lambda_a * (y2 - y1);

		return new double[] { x, y };
	}

	/**
	 * The float overloads follow the same rules as the double ones, but sums are accumulated in
	 * float and so carry less precision.
	 */
	public static float[] add(float[] a, float[] b) {
		float[] c = a.clone();
		addInPlace(c, b);
		return c;
	}

	public static void addInPlace(float[] a, float[] b) {
		int i = a.length;
		while (--i >= 0) {
			a[i] += b[i];
		}
	}

	public static float[] subtract(float[] a, float[] b) {
		float[] c = a.clone();
		subtractInPlace(c, b);
		return c;
	}

	public static void subtractInPlace(float[] a, float[] b) {
		int i = a.length;
		while (--i >= 0) {
			a[i] -= b[i];
		}
	}

	public static float[] weightedSum(float[] a, float[] b, float weighta,
			float weightb) {
		float[] c = a.clone();
		weightedSumInPlace(c, b, weighta, weightb);
		return c;
	}

	public static void weightedSumInPlace(float[] a, float[] b,
			float weighta, float weightb) {
		int i = a.length;
		while (--i >= 0) {
			a[i] = weighta * a[i] + weightb * b[i];
		}
	}

	/**
	 * @return L2Norm sqrt(x_1^2+x_2^2+..+x_n^2)
	 */
	public static float normL2(float... v) {
		float d = 0;
		for (float x : v) {
			d += x * x;
		}
		d = (float)Math.sqrt(d);
		return d;
	}

	/**
	 * return L2Norm^2 Note: faster than normL2
	 * 
	 * @return L2Norm^2 x_1^2+x_2^2+..+x_n^2
	 */
	public static float normSqL2(float... v) {
		float d = 0;
		for (float x : v) {
			d += x * x;
		}
		return d;
	}

	/**
	 * subtracts the two vectors,(v1 - v2).
	 * 
	 */
	public static float[] diff(float[] v1, float[] v2) {
		float[] result = new float[v1.length];
		int i = v1.length;
		while (--i >= 0) {
			result[i] = v1[i] - v2[i];
		}
		return result;
	}

	public static float euclidDist(float[] v1, float[] v2) {
		float dist = 0;
		int i = v1.length;
		while (--i >= 0) {
			float d = v1[i] - v2[i];
			dist += d * d;
		}
		return (float)Math.sqrt(dist);
	}

	public static float euclidDistSq(float[] v1, float[] v2) {
		float dist = 0;
		int i = v1.length;
		while (--i >= 0) {
			float d = v1[i] - v2[i];
			dist += d * d;
		}
		return dist;
	}

	/**
	 * returns the dot product of x and w.
	 * 
	 * @param x
	 * @param w
	 * @return
	 */
	public static final float dotProduct(float[] x, float[] w) {
		float s = 0;
		for (int i = x.length - 1; i >= 0; i--) {
			s += x[i] * w[i];
		}
		return s;
	}

	public static float cosine(float[] v1, float[] v2) {
		float dp = dotProduct(v1, v2);
		float n1 = normL2(v1);
		float n2 = normL2(v2);
		dp /= n1 * n2;
		return dp;
	}

	/**
	 * return a vector parallel to ref in the projection v1 on ref.
	 * 
	 * @param v1
	 * @param ref
	 * @return
	 */
	public static float[] projection(float[] v1, float[] ref) {

		float result[] = ref.clone();
		float refLengthSq = normSqL2(ref);

		if (refLengthSq == 0) {
			Arrays.fill(result, 0);
			return result;
		}

		float projLength = VectorUtils.dotProduct(v1, ref);

		if (projLength == 0) {
			// the two vectors are perpendicular
			Arrays.fill(result, 0);
			return result;
		}

		projLength /= refLengthSq;

		// multiply every element of result by projLength
		ArrayUtils.multiplyToElements(result, projLength);

		return result;
	}

	/***
	 * returns the perpendicular component of v1, perpendicular to ref.
	 * 
	 * @param v1
	 * @param ref
	 * @return
	 */
	public static float[] perpendicular(float[] v1, float[] ref) {
		float[] proj = VectorUtils.projection(v1, ref);

		float[] perp = VectorUtils.diff(v1, proj);

		return perp;

	}

	/**
	 * Returns the distance of point p from the line through a and b.
	 * 
	 * @param p
	 *            point outside of the line
	 * @param a
	 *            point 1 of the line
	 * @param b
	 *            point 2 of the line
	 * @return
	 */
	public static float distance(float[] p, float[] a, float[] b) {

		float[] btoa = diff(a, b);
		float[] btop = diff(p, b);

		float[] perp = perpendicular(btop, btoa);

		float dist = normL2(perp);
		return dist;
	}

	public static float[] midPoint(float[] v1, float[] v2) {
		float[] result = new float[v1.length];
		int i = v1.length;
		while (--i >= 0) {
			result[i] = 0.5f * (v1[i] + v2[i]);
		}
		return result;
	}

	/***********************************************************************
	 * Compute intersection of two infinite lines a1a2 and b1b2
	 * 
	 * @param a1
	 *            point 1 of line 1
	 * @param a2
	 *            point 2 of line 1
	 * @param b1
	 *            point 1 of line 2
	 * @param b2
	 *            point 2 of line 2
	 * @return returns {Infinity, Infinity} if no intersection found
	 */
	public static float[] intersectionPoint2D(float[] a1, float[] a2,
			float[] b1, float[] b2) {

		float x1 = a1[0], x2 = a2[0], x3 = b1[0], x4 = b2[0];
		float y1 = a1[1], y2 = a2[1], y3 = b1[1], y4 = b2[1];

		float x, y;

		float denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);

		// if lines are parallel/coincident
		if (denominator == 0) {
			return new float[] { Float.POSITIVE_INFINITY,
					Float.POSITIVE_INFINITY };
		}

		denominator = 1 / denominator;
		float lambda_a = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3));
		lambda_a *= denominator;

		x = x1 + lambda_a * (x2 - x1);
		y = y1 + lambda_a * (y2 - y1);

		return new float[] { x, y };
	}

}
