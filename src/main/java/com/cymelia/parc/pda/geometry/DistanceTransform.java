package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.List;

/**
 * uses techniques described in <quote>"Distance transforms of sampled funtions"</quote>
 * to compute the distance transform of curves and images
 */
public final class DistanceTransform {

   /** infinity value */
   public static final float INF = 1E20f;

   /**
    * distance transform of functions f
    * 
    * i.e. for each q, g(q) = min_p ((q - p)^2 + f(p)) <p>
    * computes the Generalized Distance Transform according to <quote>"Distance
    * transforms of sampled functions"</quote> the GDT takes any function on a
    * regular grid and computes for each grid location the minimum value of the
    * function plus a Euclidean term.<br>
    * If the function is 0 on a set of points, and infinite elsewhere, then the
    * GDT is nothing else but the distance to this set of points.
    * 
    * the algorithm is O(n)
    * 
    * @param f
    *           vector containing the sampling of function f
    * @param n
    *           number of samples in f
    * @return transform of function f
    */
   public static float[] oneDimensionalSquaredL2DT(float[] f, int n) {
      // n must be at least 1, because v[0] and z[1] are written unconditionally, and f must hold
      // at least n samples. The result is a new array and f is left unchanged.
      float[] d = new float[n];

      // v: locations of the parabolas in the lower envelope,
      // z: boundaries between the parabolas
      int[] v = new int[n];
      // There is one more slot than in v: when all n parabolas are kept, the trailing sentinel is
      // written to z[n].
      float[] z = new float[n + 1];

      int k = 0;

      v[0] = 0;
      // The ±1E20 sentinels bound the envelope. They stop the drop loop at k = 0 and keep the fill
      // loop from running past the last parabola.
      z[0] = -INF;
      z[1] = INF;

      // compute the lower envelope
      int q = 1;
      while (q <= n - 1) {
         // Abscissa where the parabola rooted at q meets the one rooted at v[k]: ((f[q] + q²) -
         // (f[v] + v²)) / (2q - 2v). For f = {0, 4}, q = 1 and v = 0 this gives (4 + 1 - 0) / 2 =
         // 2.5. v[k] is always an earlier index than q, so the divisor is positive.
         float s = (f[q] + Fmath.square(q) - (f[v[k]] + Fmath.square(v[k]))) / (2 * q - 2 * v[k]);

         // drop the parabolas hidden by the new one
         while (s <= z[k]) {
            // The new parabola lies below v[k] from z[k] onward, so v[k] leaves the envelope. With
            // f between 0 and INF, s stays above the -1E20 sentinel in z[0], so k stops at 0.
            k--;

            s = (f[q] + Fmath.square(q) - (f[v[k]] + Fmath.square(v[k]))) / (2 * q - 2 * v[k]);
         }

         k++;
         v[k] = q;
         z[k] = s;
         z[k + 1] = INF;
         q++;
      }

      // fill in the values of the distance transform
      k = 0;
      for (q = 0; q <= n - 1; q++) {
         // Advance to the parabola whose interval contains q. The 1E20 sentinel after the last
         // boundary keeps k in range.
         while (z[k + 1] < q) {
            k++;
         }

         // Example: f = {0, INF, INF} gives d = {0, 1, 4}, the squared distance to sample 0.
         d[q] = Fmath.square(q - v[k]) + f[v[k]];
      }

      return d;
   }

   /**
    * two-dimensional squared L2 distance transform<br>
    * transform in place, i.e. it alters the reference passed as input
    * parameter<br>
    * 
    * @param imRef
    *           image
    */
   public static void twoDimensionalSquaredL2DT(float[][] imRef) {
      // imRef must have at least one row, and every row must hold width entries. Columns are
      // transformed first and rows second. The squared distance is separable, so two 1D passes
      // give the full 2D result.
      int width = imRef[0].length;
      int height = imRef.length;

      // One buffer serves both passes, so it is sized for the longer side. Each call uses only the
      // first height or width entries.
      float[] f = new float[Fmath.max(width, height)];

      // DT along columns
      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            f[y] = imRef[y][x];
         }

         float[] d = oneDimensionalSquaredL2DT(f, height);

         for (int y = 0; y < height; y++) {
            imRef[y][x] = d[y];
         }
      }

      // DT along lines
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            f[x] = imRef[y][x];
         }

         float[] d = oneDimensionalSquaredL2DT(f, width);

         for (int x = 0; x < width; x++) {
            imRef[y][x] = d[x];
         }
      }
   }

   /**
    * two-dimensional l2 distance transform<br>
    * 
    * transform in place, i.e. it alters the reference passed as input
    * parameter<br>
    * 
    * @param imRef
    *           image
    */
   public static void twoDimensionalL2DT(float[][] imRef) {
      int width = imRef[0].length;
      int height = imRef.length;

      float[] f = new float[Fmath.max(width, height)];

      // DT along columns
      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            f[y] = imRef[y][x];
         }

         float[] d = oneDimensionalSquaredL2DT(f, height);

         for (int y = 0; y < height; y++) {
            imRef[y][x] = d[y];
         }
      }

      // DT along lines
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            f[x] = imRef[y][x];
         }

         float[] d = oneDimensionalSquaredL2DT(f, width);

         for (int x = 0; x < width; x++) {
            // The root is taken only after the row pass, because the row pass must add squared
            // column distances. Example with a feature at (0,0): the column pass leaves 16 at
            // (0,4), the row pass gives 16 + 9 = 25 at (3,4), and the root is 5. If the image has
            // no feature at all, values stay near INF before the root and end near 1E10.
            imRef[y][x] = Fmath.sqrt(d[x]);
         }
      }
   }

   /**
    * one-dimensional l1 distance transform<br>
    * 
    * @param f
    *           vector
    * @param n
    *           number of samples
    * @return distance transform of f
    */
   public static float[] oneDimensionalL1DT(float[] f, int n) { // computes the
      // DT by passing
      // twice on the
      // array
      // forward pass
      for (int q = 1; q < n; q++) {
         // The forward pass carries values from the left and the backward pass carries them from
         // the right, so each entry becomes min over p of f[p] + |q - p|. f is changed in place
         // and returned. Example {4, 2, 8, 6, 1}: the forward pass gives {4, 2, 3, 4, 1} and the
         // backward pass gives {3, 2, 3, 2, 1}. With n below 2 both loops are skipped.
         f[q] = Fmath.min(f[q], f[q - 1] + 1f);
      }

      // backward pass
      for (int q = n - 2; q >= 0; q--) {
         f[q] = Fmath.min(f[q], f[q + 1] + 1f);
      }

      return f;
   }

   /**
    * two-dimensional L1 distance transform (very slow)<br>
    * 
    * transform in place, i.e. it alters the reference passed as input
    * parameter<br>
    * 
    * @param imRef
    *           image
    */
   public static void twoDimensionalL1DTSlow(float[][] imRef) {
      int width = imRef[0].length;
      int height = imRef.length;

      float[] f = new float[Fmath.max(width, height)];

      // DT along columns
      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            f[y] = imRef[y][x];
         }

         // oneDimensionalL1DT works in place, so d is f itself. It is copied back before f is
         // refilled.
         float[] d = oneDimensionalL1DT(f, height);

         for (int y = 0; y < height; y++) {
            imRef[y][x] = d[y];
         }
      }

      // DT along lines
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            f[x] = imRef[y][x];
         }

         float[] d = oneDimensionalL1DT(f, width);

         for (int x = 0; x < width; x++) {
            imRef[y][x] = d[x];
         }
      }
   }

   /**
    * two-dimensional l1 distance transform<br>
    * 
    * transform in place, i.e. it alters the reference passed as input parameter
    * 
    * <br>
    * 
    * @param imRef
    *           image
    */
   public static void twoDimensionalL1DT(float[][] imRef) {
      int width = imRef[0].length;
      int height = imRef.length;

      // DT along columns
      for (int x = 0; x < width; x++) {
         // forward pass
         for (int y = 1; y < height; y++) {
            // This is the same two-pass scheme as oneDimensionalL1DT, run directly on imRef
            // without a buffer, first on columns and then on rows. Together the passes give the
            // city-block distance, matching twoDimensionalL1DTSlow.
            float value = imRef[y - 1][x] + 1f;

            if (imRef[y][x] > value) {
               imRef[y][x] = value;
            }
         }
         // backward pass
         for (int y = height - 2; y >= 0; y--) {
            float value = imRef[y + 1][x] + 1f;

            if (imRef[y][x] > value) {
               imRef[y][x] = value;
            }
         }
      }

      // DT along lines
      for (int y = 0; y < height; y++) {
         // forward pass
         for (int x = 1; x < width; x++) {
            float value = imRef[y][x - 1] + 1f;

            if (imRef[y][x] > value) {
               imRef[y][x] = value;
            }
         }
         // backward pass
         for (int x = width - 2; x >= 0; x--) {
            float value = imRef[y][x + 1] + 1f;

            if (imRef[y][x] > value) {
               imRef[y][x] = value;
            }
         }
      }
   }

   /**
    * one-dimensional l1 distance transform of each row, in place
    * 
    * @param imRef
    */
   public static void transformRowsL1DT(float[][] imRef) {

      int width = imRef[0].length;
      int height = imRef.length;

      float[] f = new float[Fmath.max(width, height)];

      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            f[x] = imRef[y][x];
         }

         float[] d = oneDimensionalL1DT(f, width);

         for (int x = 0; x < width; x++) {
            imRef[y][x] = d[x];
         }
      }
   }

   /**
    * one-dimensional l1 distance transform of each column, in place
    * 
    * @param imRef
    */
   public static void transformColsL1DT(float[][] imRef) {

      int width = imRef[0].length;
      int height = imRef.length;

      float[] f = new float[Fmath.max(width, height)];

      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            f[y] = imRef[y][x];
         }

         float[] d = oneDimensionalL1DT(f, height);

         for (int y = 0; y < height; y++) {
            imRef[y][x] = d[y];
         }
      }
   }

   /**
    * return distance transform (L2 no sqrt) of a binary image (assuming that
    * white is the set to transform)
    * 
    * @param img
    * @return DT transform
    */
   public static Bitmap binaryImageSquaredL2DT(Bitmap img) {
      int width = img.getWidth();
      int height = img.getHeight();

      byte[][] imgData = img.getBinaryBitmapData();

      // For non-binary bitmaps the data is null, and the caller receives null instead of a bitmap.
      if (imgData == null) {
         DebugOutput.println("DistanceTransform.binaryImageSquaredL2DT is implemented only for binary bitmaps");

         return null;
      }

      float[][] sampledData = new float[height][width];

      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            // Only pixels equal to 1 are features at distance 0; every other value becomes INF.
            if (imgData[y][x] == 1) {
               sampledData[y][x] = 0f;
            }
            else {
               sampledData[y][x] = INF;
            }
         }
      }

      // compute the DT
      twoDimensionalSquaredL2DT(sampledData);


      return buildGreyBitmap(sampledData, 1f);
   }

   /**
    * return distance transform (L2) of a binary image (assuming that
    * white is the set to transform)
    * 
    * @param img
    * @return DT transform
    */
   public static Bitmap binaryImageL2DT(Bitmap img) {
      int width = img.getWidth();
      int height = img.getHeight();

      byte[][] imgData = img.getBinaryBitmapData();

      if (imgData == null) {
         DebugOutput.println("DistanceTransform.binaryImageSquaredL2DT is implemented only for binary bitmaps");

         return null;
      }

      float[][] sampledData = new float[height][width];

      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            if (imgData[y][x] == 1) {
               sampledData[y][x] = 0f;
            }
            else {
               sampledData[y][x] = INF;
            }
         }
      }

      // compute the DT
      twoDimensionalL2DT(sampledData);


      return buildGreyBitmap(sampledData, 1f);
   }

   /**
    * return distance transform (L1) of a binary image (assuming that
    * white is the set to transform)
    * 
    * @param img
    * @return DT transform
    */
   public static Bitmap binaryImageL1DT(Bitmap img) {
      int width = img.getWidth();
      int height = img.getHeight();

      byte[][] imgData = img.getBinaryBitmapData();

      if (imgData == null) {
         DebugOutput.println("DistanceTransform.binaryImageSquaredL1DT is implemented only for binary bitmaps");

         return null;
      }

      float[][] sampledData = new float[height][width];

      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            if (imgData[y][x] == 1) {
               sampledData[y][x] = 0f;
            }
            else {
               sampledData[y][x] = INF;
            }
         }
      }

      // compute the DT
      twoDimensionalL1DT(sampledData);


      return buildGreyBitmap(sampledData, 1f);
   }

   /**
    * create bitmap to display sampled data thru GrayImage2
    * 
    * @param sampledData
    * @param lightness_scaling_factor
    * @return
    */
   public static Bitmap buildGreyBitmap(float[][] sampledData, float lightness_scaling_factor) {
      GrayImage2 gi2 = new GrayImage2(sampledData, lightness_scaling_factor);

      Bitmap bitmap = new Bitmap(gi2, 0f, 0f);

      return bitmap;
   }

   /**
    * return matrix resulting from the sampling of the curvilinear objects
    * (0 on their points, INF elsewhere)
    * 
    * @param cos
    * @param width
    * @param height
    * @param testForValidPoints
    * @return
    */
   public static float[][] getSampledDataFromCOs(List<ICurvilinearObject> cos, int width, int height,
                                                 boolean testForValidPoints) {
      float[][] sampledData = new float[height][width];

      for (int i = 0; i < height; i++) {
         for (int j = 0; j < width; j++) {
            sampledData[i][j] = INF;
         }
      }

      // A single Point is refilled by each nextElement call and reused for all objects.
      Point point = new Point();

      if (testForValidPoints) {
         // mark the points of the curvilinear objects lying inside the matrix

         for (ICurvilinearObject co : cos) {
            CurveArray ca = co.getCurveArray();

            CurveArrayIterator cai = ca.elements();

            while (cai.hasMoreElements()) {
               cai.nextElement(point);

               // The cast truncates toward zero, so coordinates in (-1, 0) land in row or column 0
               // and pass the bounds test.
               int i = (int) point.getYf();
               int j = (int) point.getXf();

               if (i >= 0 && j >= 0 && i < height && j < width) {

                  sampledData[i][j] = 0f;
               }
            }
         }
      }
      else {
         // mark the points of the curvilinear objects

         for (ICurvilinearObject co : cos) {
            CurveArray ca = co.getCurveArray();

            CurveArrayIterator cai = ca.elements();

            while (cai.hasMoreElements()) {
               cai.nextElement(point);

               int i = (int) point.getYf();
               int j = (int) point.getXf();

               // Without the bounds test, a point outside the matrix throws
               // ArrayIndexOutOfBoundsException.
               sampledData[i][j] = 0f;
            }
         }
      }

      return sampledData;
   }

   /**
    * evaluate objects according to the distance transform of sampledData
    * 
    * @param cos
    * @param dt
    * @return
    */
   public static float evaluateCOsOnDistanceTransform(List<ICurvilinearObject> cos, float[][] dt) {
      float score = 0f;
      // sum is a double to limit rounding when many distances are added.
      double sum = 0l;

      int width = dt[0].length;
      int height = dt.length;

      int numberPoints = 0;
      int invalidPoints = 0;

      Point point = new Point();

      for (ICurvilinearObject co : cos) {
         CurveArray ca = co.getCurveArray();

         CurveArrayIterator cai = ca.elements();

         while (cai.hasMoreElements()) {
            cai.nextElement(point);

            int i = (int) point.getYf();
            int j = (int) point.getXf();

            if (i >= 0 && j >= 0 && i < height && j < width) {
               sum += dt[i][j];
            }
            else {
               invalidPoints++;
            }
         }

         // The total comes from getNumberOfPoints, while invalidPoints counts iterated points. The
         // two must agree for the penalty to be a share.
         numberPoints += ca.getNumberOfPoints();
      }

      // mean distance over valid points, penalized by the share of invalid points
      int validPoints = numberPoints - invalidPoints;

      if (validPoints > 0) {
         // The score is the mean distance at valid points plus 100 times the share of points lying
         // outside dt. Example: 8 points, 2 outside, sum 12 gives 12 / 6 + 100 * 2 / 8 = 27. Any
         // INF entry hit in dt makes the score huge.
         score = (float) (sum / validPoints) + (100f * invalidPoints) / numberPoints;
      }
      else {
         // When no point falls inside dt, including an empty list, the score is INF.
         score = INF;
      }

      return score;
   }

   /**
    * main unit testing
    * 
    * @param args
    */
   public static void main(String[] args) {
      // test 1D
      float[] test1d = { 4f, 2f, 8f, 6f, 1f };

      oneDimensionalL1DT(test1d, 5);

      // test 3x3 image
      float[][] test11 = new float[3][3];
      float[][] test12 = new float[3][3];
      float[][] test13 = new float[3][3];

      generateSinglePixelTest(test11, test12, test13);

      computeDTs(test11, test12, test13);

      // The previous calls transformed the arrays in place, so they are regenerated first.
      generateSinglePixelTest(test11, test12, test13);

      computeRowColDTs(test11, test12, test13);

      // test 5x5 image
      float[][] test21 = new float[5][5];
      float[][] test22 = new float[5][5];
      float[][] test23 = new float[5][5];

      generateDiagonalTest(test21, test22, test23);

      computeDTs(test21, test22, test23);

      generateDiagonalTest(test21, test22, test23);

      computeRowColDTs(test21, test22, test23);

      // test 9x9 image
      float[][] test31 = new float[9][9];
      float[][] test32 = new float[9][9];
      float[][] test33 = new float[9][9];

      generateTriangularTest(test31, test32, test33);

      computeDTs(test31, test32, test33);

      generateTriangularTest(test31, test32, test33);

      computeRowColDTs(test31, test32, test33);

   }

   private static void computeDTs(float[][] test1, float[][] test2, float[][] test3) {
      DebugOutput.println("Distance transform for the squared Euclidean");

      twoDimensionalSquaredL2DT(test1);

      // display
      ArrayUtils.print2dArray(test1);

      DebugOutput.println("Distance transform for the l2-norm");

      twoDimensionalL2DT(test2);

      // display
      ArrayUtils.print2dArray(test2);

      DebugOutput.println("Distance transform for the l1-norm");

      twoDimensionalL1DT(test3);

      // display
      ArrayUtils.print2dArray(test3);
   }

   private static void computeRowColDTs(float[][] test1, float[][] test2, float[][] test3) {
      DebugOutput.println("Distance transform along rows for the l1-norm");

      transformRowsL1DT(test1);

      // display
      ArrayUtils.print2dArray(test1);

      DebugOutput.println("Distance transform along columns for the l1-norm");

      transformColsL1DT(test2);

      // display
      ArrayUtils.print2dArray(test2);
   }

   /**
    * copy test into test1, test2 and test3
    * 
    * @param test
    * @param test1
    * @param test2
    * @param test3
    */
   private static void initializeTest(float[][] test, float[][] test1, float[][] test2, float[][] test3) {
      int rows = test.length;
      int cols = test[0].length;

      for (int y = 0; y < rows; y++) {
         for (int x = 0; x < cols; x++) {
            // Each transform alters its input, so every array gets its own copy of the same
            // pattern. The targets must be at least as large as test.
            test3[y][x] = test2[y][x] = test1[y][x] = test[y][x];
         }
      }
   }

   /**
    * generate 3x3 test array
    * 
    * @param test1
    * @param test2
    * @param test3
    */
   private static void generateSinglePixelTest(float[][] test1, float[][] test2, float[][] test3) {
      float t = INF;

      // 3x3 array
      float[][] test = { { t, t, t }, { t, 0f, t }, { t, t, t } };

      initializeTest(test, test1, test2, test3);
   }

   /**
    * generate 5x5 test array
    * 
    * @param test1
    * @param test2
    * @param test3
    */
   private static void generateDiagonalTest(float[][] test1, float[][] test2, float[][] test3) {
      float t = INF;

      // 5x5 array
      float[][] test = {
            { t, t, t, t, t },

            { t, t, t, 0f, t },

            { t, t, 0f, t, t },

            { t, 0f, t, t, t },

            { t, t, t, t, t } };

      initializeTest(test, test1, test2, test3);
   }

   /**
    * generate 9x9 test array
    * 
    * @param test1
    * @param test2
    * @param test3
    */
   private static void generateTriangularTest(float[][] test1, float[][] test2, float[][] test3) {
      float t = INF;

      // 9x9 array
      float[][] test = {
            { t, t, t, t, t, t, t, t, t },

            { t, t, t, t, t, t, t, t, t },

            { t, t, t, t, 0f, t, t, t, t },

            { t, t, t, 0f, t, 0f, t, t, t },

            { t, t, 0f, t, t, t, 0f, t, t },

            { t, 0f, t, t, t, t, t, 0f, t },

            { t, 0f, 0f, 0f, 0f, 0f, 0f, 0f, t },

            { t, t, t, t, t, t, t, t, t },

            { t, t, t, t, t, t, t, t, t } };

      initializeTest(test, test1, test2, test3);
   }
}
