/*
 * Static helpers that wrap java.lang.Math with float and int overloads, fold angles into fixed
 * ranges, and compute a few small statistics. The float overloads mostly run the double version of
 * the Math function and cast the result back to float. Each angle fold subtracts a whole number of
 * periods, found with floor or ceil of the angle over the period. The statistics helpers add up in
 * double and keep no state; the only fields are the four float constants.
 */
package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.geom.AffineTransform;
import java.util.Arrays;

/**
 * Float and int versions of the java.lang.Math functions (float arguments give float results),
 * angle helpers and a few small statistics helpers.
 */
public abstract class Fmath {

  /**
   * These are Math.PI values rounded to float, and the float angle folds below measure against
   * them rather than against the exact double values.
   */
  public static final float F_PI = (float) Math.PI;
  public static final float F_2PI = (float) (2.0 * Math.PI);
  public static final float F_PI_OVER_2 = (float) (Math.PI / 2.0);
  public static final float F_PI_OVER_4 = (float) (Math.PI / 4.0);

  /**
   * If either argument is NaN the comparison is false and b comes back, so max(NaN, 1f) is 1 and
   * max(1f, NaN) is NaN; min behaves the same way.
   */
  public static float max(float a, float b) { return (a > b) ? a : b; }
  public static int max(int a, int b) { return (a > b) ? a : b; }
  public static long max(long a, long b) { return (a > b) ? a : b; }
  public static double max(double a, double b) { return (a > b) ? a : b; }

  public static float min(float a, float b) { return (a < b) ? a : b; }
  public static int min(int a, int b) { return (a < b) ? a : b; }
  public static long min(long a, long b) { return (a < b) ? a : b; }
  public static double min(double a, double b) { return (a < b) ? a : b; }

  public static float abs(float a) { return Math.abs(a); }
  /**
   * Math.abs(Integer.MIN_VALUE) stays negative, because its positive value does not fit in an int.
   */
  public static int abs(int a) { return Math.abs(a); }
  public static double abs(double a) { return Math.abs(a); }

  public static float cos(float a) { return (float) Math.cos(a); }
  public static double cos(double a) { return Math.cos(a); }
  public static float sin(float a) { return (float) Math.sin(a); }
  public static double sin(double a) { return Math.sin(a); }
  public static float tan(float a) { return (float) Math.tan(a); }
  public static float atan(float a) { return (float) Math.atan(a); }
  public static double atan(double a) { return Math.atan(a); }
  public static float atan2(float y, float x) { return (float) Math.atan2(y, x); }
  /**
   * Takes double arguments but still narrows the result to float.
   */
  public static float atan2(double y, double x) { return (float) Math.atan2(y, x); }

  /**
   * Math.round rounds halves upward, so round(2.5f) is 3 and round(-2.5f) is -2.
   */
  public static int round(float a) { return Math.round(a); }
  /**
   * Math.round(double) returns a long, and this cast to int wraps results beyond the int range.
   */
  public static int round(double a) { return (int) Math.round(a); }
  public static int round(int a) { return a; }

  public static int ceil(float a) { return (int) Math.ceil(a); }
  public static int ceil(double a) { return (int) Math.ceil(a); }
  public static int floor(float a) { return (int) Math.floor(a); }
  public static int floor(double a) { return (int) Math.floor(a); }

  public static float sqrt(float a) { return (float) Math.sqrt(a); }
  public static double sqrt(double a) { return Math.sqrt(a); }

  public static float square(float a) { return a * a; }
  /**
   * Int products wrap on overflow: square(50000) is 2500000000, which does not fit in an int and
   * comes out negative.
   */
  public static int square(int a) { return a * a; }
  public static double square(double a) { return a * a; }

  /** -1, 0 or 1. */
  public static int sign(float a) { return (a > 0.0f) ? 1 : ((a < 0.0f) ? -1 : 0); }
  public static int sign(double a) { return (a > 0.0) ? 1 : ((a < 0.0) ? -1 : 0); }
  public static int sign(int a) { return (a > 0) ? 1 : ((a < 0) ? -1 : 0); }

  public static float log(float a) { return (float) Math.log(a); }
  public static double log(double a) { return Math.log(a); }
  public static float exp(float a) { return (float) Math.exp(a); }
  public static double exp(double a) { return Math.exp(a); }
  public static float pow(float a, float b) { return (float) Math.pow(a, b); }
  public static double pow(double a, double b) { return Math.pow(a, b); }
  /**
   * Computed in double; the cast saturates, so pow(2, 31) returns 2147483647.
   */
  public static int pow(int a, int b) { return (int) Math.pow(a, b); }

  public static float random() { return (float) Math.random(); }

  public static float rToD(float radians) { return radians * (180.0f / F_PI); }
  public static double rToD(double radians) { return Math.toDegrees(radians); }
  public static double rtoD(double radians) { return Math.toDegrees(radians); }
  public static double dToR(double degrees) { return Math.toRadians(degrees); }

  /** The angle folded into [-PI/2, PI/2). */
  public static float within_90_Bounds(float angle) {
    // Example: for angle 2.0, (2.0 + 1.5708) / 3.1416 floors to 1, giving -1.1416. For angle PI/2
    // the quotient is exactly 1, giving -PI/2, so the upper end is excluded.
    return angle - F_PI * (float) Math.floor((angle + F_PI_OVER_2) / F_PI);
  }

  /** The angle folded into (-PI, PI]: PI stays PI, as the horizontal-orientation filters compare with it. */
  public static float within_180_Bounds(float angle) {
    // ceil keeps the upper end. For angle PI the quotient is 0, so PI stays. For -PI it is -1,
    // giving PI. For 4.0 it ceils to 1, giving -2.2832.
    return angle - F_2PI * (float) Math.ceil((angle - F_PI) / F_2PI);
  }

  public static double within_180_Bounds(double angle) {
    return angle - 2.0 * Math.PI * Math.ceil((angle - Math.PI) / (2.0 * Math.PI));
  }

  /** The angle folded into [0, 2PI). */
  public static float within_360_Bounds(float angle) {
    // Example: angle -1 gives floor(-0.159) = -1, so the result is -1 + 2PI = 5.2832.
    return angle - F_2PI * (float) Math.floor(angle / F_2PI);
  }

  /** The value clipped to [-limit, limit]. */
  public static float clipValue(float value, float limit) {
    // A NaN value passes through as NaN, because both comparisons are false.
    return max(-limit, min(limit, value));
  }

  public static boolean equal(float a, float b, float tolerance) {
    // The bound is inclusive, and a NaN on either side never counts as equal.
    return abs(a - b) <= tolerance;
  }

  /** Energy of a probability, -ln(p). */
  public static float probToEnergy(float prob) {
    // prob 1 gives 0 and prob 0 gives positive infinity.
    return (float) -Math.log(prob);
  }

  /** Number of decimal digits of the integer part, without the sign. */
  public static int numIntDigits(int num) {
    // Widening to long before abs lets Integer.MIN_VALUE count as 10 digits; 0 counts as 1.
    return Long.toString(Math.abs((long) num)).length();
  }

  /** Unnormalised Gaussian with peak 1 at mu. */
  public static double gauss(double x, double mu, double sigma) {
    double d = (x - mu) / sigma;
    // Example: x one sigma away from mu gives exp(-0.5), about 0.607.
    return Math.exp(-0.5 * d * d);
  }

  public static float gauss(float x, float mu, float sigma) {
    return (float) gauss((double) x, (double) mu, (double) sigma);
  }

  /** The sigma for which gauss(x, mu, sigma) equals value (0 < value < 1). */
  public static float gaussSigma(float x, float mu, float value) {
    // Solves value = exp(-d^2/2) for sigma. Example: |x - mu| = 2 and value = exp(-0.5) give
    // sqrt(1) = 1, so sigma = 2.
    return (float) (Math.abs(x - mu) / Math.sqrt(-2.0 * Math.log(value)));
  }

  /**
   * Squared distance of the two means over the variance pooled with the sample counts as
   * weights.
   */
  public static float fisherDistance(float mean1, float var1, float n1,
                                     float mean2, float var2, float n2) {
    float d = mean1 - mean2;
    float pooled = (n1 * var1 + n2 * var2) / (n1 + n2);
    // The floor keeps the division finite when both variances are zero: means 1 and 2 then score 1
    // / 1e-6 = 1e6. Counts that sum to zero give a NaN pooled value, which this check does not
    // catch.
    if (pooled < 1.0e-6f) {
      pooled = 1.0e-6f;
    }
    return d * d / pooled;
  }

  /** {mean, variance} of a[first..last] (both inclusive). */
  public static float[] meanAndVariance(float[] a, int first, int last) {
    int n = last - first + 1;
    // An empty or reversed range returns zeros instead of dividing by zero.
    if (n <= 0) {
      return new float[] {0.0f, 0.0f};
    }
    double sum = 0.0, sum2 = 0.0;
    for (int i = first; i <= last; i++) {
      sum += a[i];
      sum2 += (double) a[i] * a[i];
    }
    double mean = sum / n;
    // The variance is E[x^2] - mean^2. It is clamped at zero because rounding can make the
    // difference slightly negative for near-constant data.
    return new float[] {(float) mean, (float) max(0.0, sum2 / n - mean * mean)};
  }

  public static float estimateMedian(float[] a) {
    if (a.length == 0) {
      return 0.0f;
    }
    // Sorts a copy, so the caller's array keeps its order. For even lengths the index picks the
    // upper middle element: {1, 2, 3, 4} gives 3.
    float[] sorted = a.clone();
    Arrays.sort(sorted);
    return sorted[sorted.length / 2];
  }

  /** What to add to b so that its fraction of a pixel matches that of a. */
  public static float offsetToAlignCoordinates(float a, float b) {
    // Example: a = 3.25 and b = 7.75 give 0.25 - 0.75 = -0.5, and 7.25 shares a's fraction 0.25.
    // floor keeps the fraction positive for negative values: -0.25 has fraction 0.75.
    return (a - (float) Math.floor(a)) - (b - (float) Math.floor(b));
  }

  public static void printAffineTransform(AffineTransform at) {
    double[] m = new double[6];
    // getMatrix fills {m00, m10, m01, m11, m02, m12}, so the two printed rows are [m00 m01 m02]
    // and [m10 m11 m12].
    at.getMatrix(m);
    DebugOutput.println("[" + m[0] + " " + m[2] + " " + m[4] + "]");
    DebugOutput.println("[" + m[1] + " " + m[3] + " " + m[5] + "]");
  }
}
