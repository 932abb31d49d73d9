package com.cymelia.parc.pda.math;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The JAMA matrix, with the results that callers keep typed as this class, and a printout into
 * a StringBuilder.
 */
public class Matrix extends Jama.Matrix {

  static final long serialVersionUID = 1L;

  public Matrix(int m, int n) { super(m, n); }
  public Matrix(double[][] a) { super(a); }
  public Matrix(double[] vals, int m) { super(vals, m); }

  private static Matrix of(Jama.Matrix m) {
    return (m instanceof Matrix) ? (Matrix) m : new Matrix(m.getArray());
  }

  public static Matrix identity(int m, int n) { return of(Jama.Matrix.identity(m, n)); }

  @Override public Matrix getMatrix(int i0, int i1, int j0, int j1) { return of(super.getMatrix(i0, i1, j0, j1)); }
  @Override public Matrix getMatrix(int[] r, int[] c) { return of(super.getMatrix(r, c)); }
  @Override public Matrix transpose() { return of(super.transpose()); }
  @Override public Matrix minus(Jama.Matrix b) { return of(super.minus(b)); }
  @Override public Matrix times(Jama.Matrix b) { return of(super.times(b)); }
  @Override public Matrix solve(Jama.Matrix b) { return of(super.solve(b)); }

  /** The rows as print(w, d) writes them: columns w wide, d decimals. */
  public StringBuilder printToStringBuilder(int w, int d) {
    StringWriter sw = new StringWriter();
    print(new PrintWriter(sw, true), w, d);
    return new StringBuilder(sw.toString());
  }
}
