package com.cymelia.parc.pda.math;

/**
 * Small dense linear algebra: solving a square system, a 3x3 determinant and a matrix inverse.
 */
public abstract class LinearAlgebra {

  /**
   * Solves A x = b by Gaussian elimination with partial pivoting; A and b are left unchanged.
   * Returns null when A is singular.
   */
  public static float[] solveLinearEquations(float[][] A, float[] b) {
    int n = b.length;
    double[][] m = new double[n][n + 1];
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        m[i][j] = A[i][j];
      }
      m[i][n] = b[i];
    }
    for (int col = 0; col < n; col++) {
      int pivot = col;
      for (int r = col + 1; r < n; r++) {
        if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
          pivot = r;
        }
      }
      if (m[pivot][col] == 0.0) {
        return null;
      }
      double[] tmp = m[col]; m[col] = m[pivot]; m[pivot] = tmp;
      for (int r = col + 1; r < n; r++) {
        double f = m[r][col] / m[col][col];
        for (int c = col; c <= n; c++) {
          m[r][c] -= f * m[col][c];
        }
      }
    }
    float[] x = new float[n];
    for (int i = n - 1; i >= 0; i--) {
      double s = m[i][n];
      for (int j = i + 1; j < n; j++) {
        s -= m[i][j] * x[j];
      }
      x[i] = (float) (s / m[i][i]);
    }
    return x;
  }

  /** Determinant of the 3x3 matrix given row by row. */
  public static double det(double a11, double a12, double a13,
                           double a21, double a22, double a23,
                           double a31, double a32, double a33) {
    return a11 * (a22 * a33 - a23 * a32)
         - a12 * (a21 * a33 - a23 * a31)
         + a13 * (a21 * a32 - a22 * a31);
  }

  /**
   * Inverts the n x n matrix held at indices 1..n of in (row and column 0 unused) into out, by
   * Gauss-Jordan elimination with partial pivoting. in is left unchanged.
   */
  public static void invertMatrix(double[][] in, double[][] out, int n) {
    double[][] a = new double[n + 1][n + 1];
    for (int i = 1; i <= n; i++) {
      for (int j = 1; j <= n; j++) {
        a[i][j] = in[i][j];
        out[i][j] = (i == j) ? 1.0 : 0.0;
      }
    }
    for (int col = 1; col <= n; col++) {
      int pivot = col;
      for (int r = col + 1; r <= n; r++) {
        if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
          pivot = r;
        }
      }
      double[] t = a[col]; a[col] = a[pivot]; a[pivot] = t;
      double[] u = out[col]; out[col] = out[pivot]; out[pivot] = u;
      double p = a[col][col];
      if (p == 0.0) {
        throw new ArithmeticException("Matrix is singular");
      }
      for (int c = 1; c <= n; c++) {
        a[col][c] /= p;
        out[col][c] /= p;
      }
      for (int r = 1; r <= n; r++) {
        if (r != col) {
          double f = a[r][col];
          for (int c = 1; c <= n; c++) {
            a[r][c] -= f * a[col][c];
            out[r][c] -= f * out[col][c];
          }
        }
      }
    }
  }
}
