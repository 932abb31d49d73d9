package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.math.Transforms;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jigl.image.BinaryImage;

/**
 * A curve held as an array of points: contours, spines and edge curves. The first m_i_length
 * entries of m_points are the points; the array may be longer. A curve made from chain codes
 * also keeps the codes: code i (i &gt;= 1) is the step from point i-1 to point i, in the
 * directions of CC_DIR_X/Y_OFFSET_TABLE; code 0 is not a step.
 */
public class CurveArray extends GeometryDataObject implements IBoundingBox {

  static final long serialVersionUID = 1L;

  public static final int[] CC_DIR_X_OFFSET_TABLE = CurveStructure.CC_DIR_X_OFFSET_TABLE;
  public static final int[] CC_DIR_Y_OFFSET_TABLE = CurveStructure.CC_DIR_Y_OFFSET_TABLE;

  public Point[] m_points;
  public int m_i_length;
  public boolean m_b_closed = false;
  public boolean m_b_hole = false;
  public int[] m_radii;
  protected int m_i_type;
  protected transient BoundingBox m_bbox;
  protected boolean m_b_chaincodeStorage = false;
  protected byte[] m_by_chaincodes;
  protected transient CurvilinearObject m_tempStorage;
  private transient Float m_f_signedArea;

  // ------------------------------------------------------------------ constructors

  /** An empty curve with room for capacity points. */
  public CurveArray(int capacity) {
    this(capacity, 0);
  }

  public CurveArray(int capacity, int type) {
    m_points = new Point[Math.max(capacity, 1)];
    m_i_length = 0;
    m_i_type = type;
  }

  /** Uses the given array itself. */
  public CurveArray(Point[] points, int type) {
    m_points = points;
    m_i_length = points.length;
    m_i_type = type;
  }

  public CurveArray(Point[] points) {
    this(points, 0);
  }

  public CurveArray(Point[] points, int[] radii) {
    this(points, 0);
    m_radii = radii;
  }

  public CurveArray(float[] xs, float[] ys, int type) {
    m_i_length = xs.length;
    m_points = new Point[Math.max(m_i_length, 1)];
    for (int i = 0; i < m_i_length; i++) {
      m_points[i] = new Point(xs[i], ys[i]);
    }
    m_i_type = type;
  }

  public CurveArray(double[] xs, double[] ys, int type) {
    m_i_length = xs.length;
    m_points = new Point[Math.max(m_i_length, 1)];
    for (int i = 0; i < m_i_length; i++) {
      m_points[i] = new Point((float) xs[i], (float) ys[i]);
    }
    m_i_type = type;
  }

  /** A copy: new points, radii and codes. */
  public CurveArray(CurveArray ca) {
    m_i_length = ca.m_i_length;
    m_points = new Point[Math.max(m_i_length, 1)];
    for (int i = 0; i < m_i_length; i++) {
      m_points[i] = new Point(ca.m_points[i]);
    }
    m_b_closed = ca.m_b_closed;
    m_b_hole = ca.m_b_hole;
    m_i_type = ca.m_i_type;
    m_radii = (ca.m_radii == null) ? null : ca.m_radii.clone();
    m_b_chaincodeStorage = ca.m_b_chaincodeStorage;
    m_by_chaincodes = (ca.m_by_chaincodes == null) ? null : ca.m_by_chaincodes.clone();
  }

  /** The curve of codes.length points starting at (x0, y0); the codes are kept when b_storeChaincodes. */
  public CurveArray(float x0, float y0, byte[] codes, int type, boolean b_storeChaincodes) {
    this(x0, y0, codes, type, codes.length);
    if (!b_storeChaincodes) {
      m_b_chaincodeStorage = false;
      m_by_chaincodes = null;
    }
  }

  /** The curve of the first length codes, starting at (x0, y0); the codes are kept. */
  public CurveArray(float x0, float y0, byte[] codes, int type, int length) {
    m_i_type = type;
    m_i_length = length;
    m_by_chaincodes = Arrays.copyOf(codes, length);
    m_b_chaincodeStorage = true;
    m_points = new Point[Math.max(length, 1)];
    float x = x0, y = y0;
    for (int i = 0; i < length; i++) {
      if (i > 0) {
        x += CC_DIR_X_OFFSET_TABLE[codes[i]];
        y += CC_DIR_Y_OFFSET_TABLE[codes[i]];
      }
      m_points[i] = new Point(x, y);
    }
  }

  // ------------------------------------------------------------------ points

  public int getNumberOfPoints() { return m_i_length; }

  /** The point array itself; it may be longer than getNumberOfPoints(). */
  public Point[] getPoints() { return m_points; }

  public void setPoints(Point[] points) {
    m_points = points;
    m_i_length = points.length;
    dropChaincodes();
    invalidateBoundingBox();
  }

  public Point getIthPoint(int i) { return m_points[i]; }

  public void getIthPoint(int i, Point p) { p.setLoc(m_points[i].getXf(), m_points[i].getYf()); }

  public Point getFirstPoint() { return m_points[0]; }

  public Point getLastPoint() { return m_points[m_i_length - 1]; }

  public Point getTailPoint() { return getFirstPoint(); }

  public Point getHeadPoint() { return getLastPoint(); }

  /** Puts p (copied) first; an empty curve then holds that one point. */
  public void setFirstPoint(Point p) {
    m_points[0] = new Point(p.getXf(), p.getYf());
    m_i_length = Math.max(m_i_length, 1);
    dropChaincodes();
    invalidateBoundingBox();
  }

  /** Puts p (copied) last. */
  public void setLastPoint(Point p) {
    m_points[m_i_length - 1] = new Point(p.getXf(), p.getYf());
    dropChaincodes();
    invalidateBoundingBox();
  }

  public CurveArrayIterator elements() { return new CurveArrayIterator(this); }

  public boolean isClosed() { return m_b_closed; }
  public void setClosed(boolean b_closed) { m_b_closed = b_closed; }
  public boolean isHole() { return m_b_hole; }
  public void setHole(boolean b_hole) { m_b_hole = b_hole; }
  public int getType() { return m_i_type; }
  public void setType(int type) { m_i_type = type; }
  public int[] getRadii() { return m_radii; }
  public void setRadii(int[] radii) { m_radii = radii; }
  public CurvilinearObject getTempStorage() { return m_tempStorage; }
  public void setTempStorage(CurvilinearObject co) { m_tempStorage = co; }

  public boolean getIsChaincodeStorage() { return m_b_chaincodeStorage; }

  /** The chain codes (see the class comment); made from the points when the curve keeps none. */
  public byte[] getOpenChainCodes() { return (m_by_chaincodes != null) ? m_by_chaincodes : codesFromPoints(m_points, m_i_length); }

  private void dropChaincodes() {
    m_b_chaincodeStorage = false;
    m_by_chaincodes = null;
  }

  private void ensureCapacity(int n) {
    if (n > m_points.length) {
      m_points = Arrays.copyOf(m_points, Math.max(n, 2 * m_points.length));
    }
  }

  public float[] getXArray() {
    float[] xs = new float[m_i_length];
    for (int i = 0; i < m_i_length; i++) xs[i] = m_points[i].getXf();
    return xs;
  }

  public float[] getYArray() {
    float[] ys = new float[m_i_length];
    for (int i = 0; i < m_i_length; i++) ys[i] = m_points[i].getYf();
    return ys;
  }

  public double[] getXArrayD() {
    double[] xs = new double[m_i_length];
    for (int i = 0; i < m_i_length; i++) xs[i] = m_points[i].getXf();
    return xs;
  }

  public double[] getYArrayD() {
    double[] ys = new double[m_i_length];
    for (int i = 0; i < m_i_length; i++) ys[i] = m_points[i].getYf();
    return ys;
  }

  /** holder[0] gets the x values and holder[1] the y values. */
  public void getXYArrays(float[][] holder) {
    holder[0] = getXArray();
    holder[1] = getYArray();
  }

  public Point getNearestPoint(Point p) {
    Point best = null;
    float best_d = Float.MAX_VALUE;
    for (int i = 0; i < m_i_length; i++) {
      float d = Geometry.twoPointDistance(p, m_points[i]);
      if (d < best_d) {
        best_d = d;
        best = m_points[i];
      }
    }
    return best;
  }

  /** Distance from (x, y) to the nearest point of the curve. */
  @Override
  public float distanceTo(float f_x, float f_y) {
    float best = Float.MAX_VALUE;
    for (int i = 0; i < m_i_length; i++) {
      best = Math.min(best, m_points[i].distanceTo(f_x, f_y));
    }
    return best;
  }

  /** Index of the first point whose truncated coordinates are (x, y), or -1. */
  public int getIndexOfPointOnCurveArray(int x, int y) {
    for (int i = 0; i < m_i_length; i++) {
      if ((int) m_points[i].getXf() == x && (int) m_points[i].getYf() == y) return i;
    }
    return -1;
  }

  /** Points start (inclusive) to end (exclusive), copied, with their radii. */
  public CurveArray subCurveArray(int start, int end) {
    Point[] pts = new Point[end - start];
    for (int i = start; i < end; i++) pts[i - start] = new Point(m_points[i]);
    CurveArray ca = new CurveArray(pts, m_i_type);
    if (m_radii != null) ca.m_radii = Arrays.copyOfRange(m_radii, start, end);
    return ca;
  }

  public CurveArray reverseCopy() {
    CurveArray ca = new CurveArray(this);
    for (int i = 0; i < m_i_length; i++) ca.m_points[i] = new Point(m_points[m_i_length - 1 - i]);
    if (m_radii != null) {
      for (int i = 0; i < m_i_length; i++) ca.m_radii[i] = m_radii[m_i_length - 1 - i];
    }
    if (m_b_chaincodeStorage) ca.m_by_chaincodes = codesFromPoints(ca.m_points, m_i_length);
    return ca;
  }

  private static byte[] codesFromPoints(Point[] pts, int n) {
    byte[] codes = new byte[n];
    for (int i = 1; i < n; i++) codes[i] = (byte) getDirectionBetween(pts[i - 1], pts[i]);
    return codes;
  }

  /** Every step-th point, copied, as a DList. */
  public DList sampleCAPoints(int step) {
    DList dl = new DList();
    for (int i = 0; i < m_i_length; i += Math.max(step, 1)) dl.add(new Point(m_points[i]));
    return dl;
  }

  /** n points spaced evenly along the curve, from its first to its last point. */
  public CurveArray copyCurveArraySampled(int n) {
    float[] cum = new float[m_i_length];
    for (int i = 1; i < m_i_length; i++) {
      cum[i] = cum[i - 1] + Geometry.twoPointDistance(m_points[i - 1], m_points[i]);
    }
    float total = (m_i_length > 0) ? cum[m_i_length - 1] : 0f;
    Point[] pts = new Point[n];
    int j = 0;
    for (int k = 0; k < n; k++) {
      float s = (n > 1) ? total * k / (n - 1) : 0f;
      while (j < m_i_length - 2 && cum[j + 1] < s) j++;
      if (m_i_length < 2 || cum[j + 1] <= cum[j]) {
        pts[k] = new Point(m_points[Math.min(j, m_i_length - 1)]);
      } else {
        float t = Math.min(1f, (s - cum[j]) / (cum[j + 1] - cum[j]));
        pts[k] = new Point(m_points[j].getXf() + t * (m_points[j + 1].getXf() - m_points[j].getXf()),
                           m_points[j].getYf() + t * (m_points[j + 1].getYf() - m_points[j].getYf()));
      }
    }
    CurveArray ca = new CurveArray(pts, m_i_type);
    ca.m_b_closed = m_b_closed;
    ca.m_b_hole = m_b_hole;
    return ca;
  }

  /**
   * Turning angle per unit length at each point. The ends of an open curve get 0; a closed
   * curve wraps around.
   */
  public float[] getCurvatures() {
    float[] k = new float[m_i_length];
    for (int i = 0; i < m_i_length; i++) {
      int prev = i - 1, next = i + 1;
      if (m_b_closed) {
        prev = (prev + m_i_length) % m_i_length;
        next = next % m_i_length;
      } else if (prev < 0 || next >= m_i_length) {
        continue;
      }
      Point a = m_points[prev], b = m_points[i], c = m_points[next];
      float d1 = Geometry.twoPointDistance(a, b), d2 = Geometry.twoPointDistance(b, c);
      if (d1 == 0f || d2 == 0f) continue;
      double turn = Math.atan2(c.getYf() - b.getYf(), c.getXf() - b.getXf())
                  - Math.atan2(b.getYf() - a.getYf(), b.getXf() - a.getXf());
      turn = Math.atan2(Math.sin(turn), Math.cos(turn));
      k[i] = (float) (2.0 * turn / (d1 + d2));
    }
    return k;
  }

  // ------------------------------------------------------------------ fits

  public Pose fitPose() { return PointSequenceAuxClass.fitPose(elements()); }

  public Arc fitArc() {
    if (m_i_length == 1) return null;
    if (m_i_length == 2) return new Arc(m_points[0], m_points[1]);
    return PointSequenceAuxClass.fitArc(elements());
  }

  public Arc fitArc(CurveArrayIterator iterator) { return PointSequenceAuxClass.fitArc(iterator); }

  public Path splitAndMergeApproximate(float f_distance_tolerance) {
    return PointSequenceAuxClass.splitAndMergeApproximate(elements(), f_distance_tolerance);
  }

  public float circularArcFitQualityMaxDeviation(Arc arc) {
    return PointSequenceAuxClass.circularArcFitQualityMaxDeviation(elements(), arc);
  }

  public Polygon getCCWConvexHull() {
    return Path.computeConvexHullOfPoints(Arrays.asList(Arrays.copyOf(m_points, m_i_length)));
  }

  // ------------------------------------------------------------------ transforms

  @Override
  public void translate(float f_x, float f_y) {
    for (int i = 0; i < m_i_length; i++) m_points[i].translate(f_x, f_y);
    invalidateBoundingBox();
  }

  @Override
  public void rotate(float f_dorientation, Point p_pivot) {
    for (int i = 0; i < m_i_length; i++) m_points[i].rotate(f_dorientation, p_pivot);
    dropChaincodes();
    invalidateBoundingBox();
  }

  @Override
  public void scale(float f_magFactor, Point p_center) {
    for (int i = 0; i < m_i_length; i++) m_points[i].scale(f_magFactor, p_center);
    dropChaincodes();
    invalidateBoundingBox();
  }

  public void applyMatrixTransform(Matrix transform) {
    Transforms.applyMatrixTransform(Arrays.copyOf(m_points, m_i_length), transform);
    dropChaincodes();
    invalidateBoundingBox();
  }

  // ------------------------------------------------------------------ bounding box

  public BoundingBox getBoundingBox() {
    if (m_bbox == null) {
      float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
      float maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
      for (int i = 0; i < m_i_length; i++) {
        minx = Math.min(minx, m_points[i].getXf());
        miny = Math.min(miny, m_points[i].getYf());
        maxx = Math.max(maxx, m_points[i].getXf());
        maxy = Math.max(maxy, m_points[i].getYf());
      }
      m_bbox = new BoundingBox(minx, miny, maxx, maxy);
    }
    return m_bbox;
  }

  public BoundingBox getBBox() { return getBoundingBox(); }

  public void invalidateBoundingBox() {
    m_bbox = null;
    m_f_signedArea = null;
  }

  /** Copies this curve's box into bbox. */
  public void stuffBoundingBox(IBoundingBox bbox) {
    BoundingBox b = getBoundingBox();
    bbox.setBoundingBoxUpperLeftX(b.getBoundingBoxUpperLeftX());
    bbox.setBoundingBoxUpperLeftY(b.getBoundingBoxUpperLeftY());
    bbox.setBoundingBoxLowerRightX(b.getBoundingBoxLowerRightX());
    bbox.setBoundingBoxLowerRightY(b.getBoundingBoxLowerRightY());
    bbox.setIsValid(true);
  }

  public float getBoundingBoxUpperLeftX() { return getBoundingBox().getBoundingBoxUpperLeftX(); }
  public float getBoundingBoxUpperLeftY() { return getBoundingBox().getBoundingBoxUpperLeftY(); }
  public float getBoundingBoxLowerRightX() { return getBoundingBox().getBoundingBoxLowerRightX(); }
  public float getBoundingBoxLowerRightY() { return getBoundingBox().getBoundingBoxLowerRightY(); }
  public float getUL_X() { return getBoundingBoxUpperLeftX(); }
  public float getUL_Y() { return getBoundingBoxUpperLeftY(); }
  public float getLR_X() { return getBoundingBoxLowerRightX(); }
  public float getLR_Y() { return getBoundingBoxLowerRightY(); }
  public void setBoundingBoxUpperLeftX(float x) { getBoundingBox().setBoundingBoxUpperLeftX(x); }
  public void setBoundingBoxUpperLeftY(float y) { getBoundingBox().setBoundingBoxUpperLeftY(y); }
  public void setBoundingBoxLowerRightX(float x) { getBoundingBox().setBoundingBoxLowerRightX(x); }
  public void setBoundingBoxLowerRightY(float y) { getBoundingBox().setBoundingBoxLowerRightY(y); }
  public boolean bboxIsValid() { return getBoundingBox().bboxIsValid(); }
  public boolean getIsValid() { return getBoundingBox().getIsValid(); }
  public void setIsValid(boolean is_valid) { getBoundingBox().setIsValid(is_valid); }
  public boolean containsPoint(Point point) { return getBoundingBox().containsPoint(point); }
  public boolean containsPoint(float px, float py) { return getBoundingBox().containsPoint(px, py); }

  @Override
  public void describe() {
    DebugOutput.println(toString() + " length: " + m_i_length + " closed: " + m_b_closed
                        + " hole: " + m_b_hole + " type: " + m_i_type
                        + " chaincodes: " + m_b_chaincodeStorage);
  }

  // ------------------------------------------------------------------ building curves

  /** Appends the 8-connected line of whole-number points from the last point to p. */
  public void appendQuantizedLineSegmentIntoCurveArray(Point p) {
    Point last = m_points[m_i_length - 1];
    float dx = p.getXf() - last.getXf(), dy = p.getYf() - last.getYf();
    int n = Math.max(1, Math.round(Math.max(Math.abs(dx), Math.abs(dy))));
    ensureCapacity(m_i_length + n);
    for (int k = 1; k <= n; k++) {
      m_points[m_i_length++] = new Point(Math.round(last.getXf() + dx * k / n),
                                         Math.round(last.getYf() + dy * k / n));
    }
    dropChaincodes();
    invalidateBoundingBox();
  }

  /**
   * Writes the 8-connected line of whole-number points from a to b into this curve from index
   * start; the curve then ends with b.
   */
  public void drawQuantizedLineSegmentIntoCurveArray(Point a, Point b, int start) {
    float dx = b.getXf() - a.getXf(), dy = b.getYf() - a.getYf();
    int n = Math.round(Math.max(Math.abs(dx), Math.abs(dy)));
    ensureCapacity(start + n + 1);
    for (int k = 0; k <= n; k++) {
      float t = (n == 0) ? 0f : (float) k / n;
      m_points[start + k] = new Point(Math.round(a.getXf() + dx * t), Math.round(a.getYf() + dy * t));
    }
    m_i_length = start + n + 1;
    dropChaincodes();
    invalidateBoundingBox();
  }

  /** The 4-connected line of whole-number points from a to b, both included. */
  public static CurveArray drawQuantized4ConnectedLineSegment(Point a, Point b) {
    int x = Math.round(a.getXf()), y = Math.round(a.getYf());
    int x1 = Math.round(b.getXf()), y1 = Math.round(b.getYf());
    int dx = x1 - x, dy = y1 - y;
    int sx = Integer.signum(dx), sy = Integer.signum(dy);
    int n = Math.abs(dx) + Math.abs(dy);
    Point[] pts = new Point[n + 1];
    pts[0] = new Point(x, y);
    for (int k = 1; k <= n; k++) {
      // step along the axis that keeps the point nearer the ideal line
      float ex = Math.abs((x + sx - a.getXf()) * dy - (y - a.getYf()) * dx);
      float ey = Math.abs((x - a.getXf()) * dy - (y + sy - a.getYf()) * dx);
      if (y == y1 || (x != x1 && ex <= ey)) x += sx; else y += sy;
      pts[k] = new Point(x, y);
    }
    return new CurveArray(pts, 2);
  }

  /** Points one unit apart on the straight line from p1 to p2, both included. */
  public static CurveArray createStraightLineCurveArray(Point p1, Point p2) {
    float dx = p2.getXf() - p1.getXf(), dy = p2.getYf() - p1.getYf();
    int n = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dy * dy)));
    Point[] pts = new Point[n + 1];
    for (int k = 0; k <= n; k++) pts[k] = new Point(p1.getXf() + dx * k / n, p1.getYf() + dy * k / n);
    return new CurveArray(pts, 2);
  }

  /** Chain-code direction (0..7) of the step from a to b by the signs of dx and dy; -1 if equal. */
  public static int getDirectionBetween(Point a, Point b) {
    int sx = (int) Math.signum(b.getXf() - a.getXf());
    int sy = (int) Math.signum(b.getYf() - a.getYf());
    for (int d = 0; d < 8; d++) {
      if (CC_DIR_X_OFFSET_TABLE[d] == sx && CC_DIR_Y_OFFSET_TABLE[d] == sy) return d;
    }
    return -1;
  }

  /**
   * A mid-crack curve from a to b made of mid-crack moves: whole steps along x or y while one
   * offset is larger, then half-pixel diagonal steps. The directions at the ends are not used.
   */
  public static CurveArray getMidCrackCurveBetween(Point a, int i_dir_a, Point b, int i_dir_b) {
    ArrayList<Point> pts = new ArrayList<Point>();
    float x = a.getXf(), y = a.getYf();
    pts.add(new Point(x, y));
    float rx = b.getXf() - x, ry = b.getYf() - y;
    while (Math.abs(rx) > 0.25f || Math.abs(ry) > 0.25f) {
      float mx, my;
      if (Math.abs(rx) >= Math.abs(ry) + 0.75f) { mx = Math.signum(rx); my = 0f; }
      else if (Math.abs(ry) >= Math.abs(rx) + 0.75f) { mx = 0f; my = Math.signum(ry); }
      else { mx = 0.5f * Math.signum(rx); my = 0.5f * Math.signum(ry); }
      x += mx; y += my; rx -= mx; ry -= my;
      pts.add(new Point(x, y));
    }
    return new CurveArray(pts.toArray(new Point[0]), 3);
  }

  /**
   * Index of the first point whose step from the one before it is not a mid-crack move (a whole
   * step along x or y, or a half-pixel diagonal), counting the closing step of a closed curve;
   * -1 if all are legal.
   */
  public int containsIllegalLengthMidCrackMoves() {
    int last = m_b_closed ? m_i_length : m_i_length - 1;
    for (int i = 1; i <= last; i++) {
      Point p = m_points[i - 1], q = m_points[i % m_i_length];
      float adx = Math.abs(q.getXf() - p.getXf()), ady = Math.abs(q.getYf() - p.getYf());
      boolean straight = (adx == 1f && ady == 0f) || (adx == 0f && ady == 1f);
      boolean diagonal = (adx == 0.5f && ady == 0.5f);
      if (!straight && !diagonal) return i % m_i_length;
    }
    return -1;
  }

  /**
   * Makes a closed curve start where a raster-scan contour tracer starts: at its topmost, then
   * leftmost point. Returns how far the start moved (new index = old index - shift, wrapped);
   * 0 for an open curve.
   */
  public int ensureLegalMidCrackStartPoint() {
    if (!m_b_closed || m_i_length == 0) return 0;
    int s = 0;
    for (int i = 1; i < m_i_length; i++) {
      Point p = m_points[i], b = m_points[s];
      if (p.getYf() < b.getYf() || (p.getYf() == b.getYf() && p.getXf() < b.getXf())) s = i;
    }
    if (s != 0) {
      Point[] pts = new Point[m_i_length];
      for (int i = 0; i < m_i_length; i++) pts[i] = m_points[(i + s) % m_i_length];
      System.arraycopy(pts, 0, m_points, 0, m_i_length);
      if (m_radii != null) {
        int[] r = new int[m_i_length];
        for (int i = 0; i < m_i_length; i++) r[i] = m_radii[(i + s) % m_i_length];
        m_radii = r;
      }
      if (m_b_chaincodeStorage) m_by_chaincodes = codesFromPoints(m_points, m_i_length);
    }
    return s;
  }

  // ------------------------------------------------------------------ copying and joining

  /** Copies n points of src from src_start into dst from dst_start, growing dst as needed. */
  public static void copyCurveArraySection(CurveArray src, CurveArray dst, int src_start, int dst_start, int n) {
    dst.ensureCapacity(dst_start + n);
    for (int k = 0; k < n; k++) dst.m_points[dst_start + k] = new Point(src.m_points[src_start + k]);
    dst.m_i_length = Math.max(dst.m_i_length, dst_start + n);
    dst.dropChaincodes();
    dst.invalidateBoundingBox();
  }

  /** As copyCurveArraySection, with the n source points in reverse order. */
  public static void copyCurveArraySectionReverse(CurveArray src, CurveArray dst, int src_start, int dst_start, int n) {
    dst.ensureCapacity(dst_start + n);
    for (int k = 0; k < n; k++) dst.m_points[dst_start + k] = new Point(src.m_points[src_start + n - 1 - k]);
    dst.m_i_length = Math.max(dst.m_i_length, dst_start + n);
    dst.dropChaincodes();
    dst.invalidateBoundingBox();
  }

  public static List<CurveArray> copyCurveArrays(List<CurveArray> cas) {
    List<CurveArray> copies = new ArrayList<CurveArray>(cas.size());
    for (CurveArray ca : cas) copies.add(new CurveArray(ca));
    return copies;
  }

  /** The curves with at least min_length points. */
  public static DList filterCurveArraysByLength(DList cas, int min_length) {
    DList result = new DList();
    Enumeration e = cas.elements();
    while (e.hasMoreElements()) {
      CurveArray ca = (CurveArray) e.nextElement();
      if (ca.getNumberOfPoints() >= min_length) result.add(ca);
    }
    return result;
  }

  /** Points of ca from the end farther from p to the end nearer to p. */
  private static Point[] pointsEndingNear(CurveArray ca, Point p) {
    int n = ca.m_i_length;
    boolean b_reverse = Geometry.twoPointDistance(ca.m_points[0], p) < Geometry.twoPointDistance(ca.m_points[n - 1], p);
    Point[] pts = new Point[n];
    for (int i = 0; i < n; i++) pts[i] = new Point(ca.m_points[b_reverse ? n - 1 - i : i]);
    return pts;
  }

  /**
   * One curve from two whose ends meet: each is turned so that their two nearest ends join, a
   * point shared by both ends is kept once.
   */
  public static CurveArray appendClearlyAlignedCurveArrays(CurveArray a, CurveArray b) {
    Point a0 = a.getFirstPoint(), a1 = a.getLastPoint(), b0 = b.getFirstPoint(), b1 = b.getLastPoint();
    float d00 = Geometry.twoPointDistance(a0, b0), d01 = Geometry.twoPointDistance(a0, b1);
    float d10 = Geometry.twoPointDistance(a1, b0), d11 = Geometry.twoPointDistance(a1, b1);
    float best = Math.min(Math.min(d00, d01), Math.min(d10, d11));
    Point a_join = (best == d00 || best == d01) ? a0 : a1;
    Point b_join = (best == d00 || best == d10) ? b0 : b1;
    Point[] pa = pointsEndingNear(a, a_join);
    Point[] pb = pointsEndingNear(b, b_join);
    ArrayList<Point> pts = new ArrayList<Point>(Arrays.asList(pa));
    for (int i = pb.length - 1; i >= 0; i--) {
      if (i == pb.length - 1 && pb[i].sameLoc(pa[pa.length - 1])) continue;
      pts.add(pb[i]);
    }
    return new CurveArray(pts.toArray(new Point[0]), a.getType());
  }

  /** a, then the junction's point, then b, each turned so that its nearer end meets the junction. */
  public static CurveArray appendCurveArraysOnePointBetween(CurveArray a, CurveArray b, Junction junction) {
    Point j = junction.getPoint();
    Point[] pa = pointsEndingNear(a, j);
    Point[] pb = pointsEndingNear(b, j);
    Point[] pts = new Point[pa.length + 1 + pb.length];
    System.arraycopy(pa, 0, pts, 0, pa.length);
    pts[pa.length] = new Point(j);
    for (int i = 0; i < pb.length; i++) pts[pa.length + 1 + i] = pb[pb.length - 1 - i];
    return new CurveArray(pts, a.getType());
  }

  // ------------------------------------------------------------------ painting

  /** Puts this curve into the cell (x + xoff, y + yoff) of each point, within the array. */
  public void drawSelfIntoArray(GeometryDataObject[][] array, int i_width, float f_xoff, float f_yoff) {
    paintIntoArray(array, f_xoff, f_yoff, this);
  }

  /** Empties the cells of this curve's points that still hold this curve. */
  public void eraseSelfFromArray(GeometryDataObject[][] array, int i_width, float f_xoff, float f_yoff) {
    paintIntoArray(array, f_xoff, f_yoff, null);
  }

  private void paintIntoArray(GeometryDataObject[][] array, float f_xoff, float f_yoff, GeometryDataObject value) {
    for (int i = 0; i < m_i_length; i++) {
      int x = (int) (m_points[i].getXf() + f_xoff), y = (int) (m_points[i].getYf() + f_yoff);
      if (x < 0 || y < 0 || x >= array.length || y >= array[x].length) continue;
      if (value != null || array[x][y] == this) array[x][y] = value;
    }
  }

  /**
   * The pixel on the figure's side of point i (inside an outer contour, outside a hole), as whole
   * numbers after adding the offsets. A curve that is not closed uses its left side.
   */
  public void getCoveredPixelLocation(int i, Point p, float f_xoff, float f_yoff) {
    Point prev = m_points[(i > 0) ? i - 1 : (m_b_closed ? m_i_length - 1 : 0)];
    Point next = m_points[(i < m_i_length - 1) ? i + 1 : (m_b_closed ? 0 : m_i_length - 1)];
    float tx = next.getXf() - prev.getXf(), ty = next.getYf() - prev.getYf();
    float len = (float) Math.sqrt(tx * tx + ty * ty);
    float side = 1f;
    if (m_b_closed) {
      side = Math.signum(signedArea());
      if (m_b_hole) side = -side;
    }
    float nx = 0f, ny = 0f;
    if (len > 0f) {
      nx = -ty / len * side * 0.5f;
      ny = tx / len * side * 0.5f;
    }
    p.setLoc((float) Math.floor(m_points[i].getXf() + nx + f_xoff),
             (float) Math.floor(m_points[i].getYf() + ny + f_yoff));
  }

  public void getCoveredPixelLocation(int i, Point p, int i_xoff, int i_yoff) {
    getCoveredPixelLocation(i, p, (float) i_xoff, (float) i_yoff);
  }

  private float signedArea() {
    if (m_f_signedArea != null) return m_f_signedArea;
    double a = 0.0;
    for (int i = 0; i < m_i_length; i++) {
      Point p = m_points[i], q = m_points[(i + 1) % m_i_length];
      a += (double) p.getXf() * q.getYf() - (double) q.getXf() * p.getYf();
    }
    m_f_signedArea = (float) (a / 2.0);
    return m_f_signedArea;
  }

  /**
   * Calls back for every pixel (column k, row j) of a w x h grid whose centre (ox + k, oy + j)
   * lies inside the closed curves by the even-odd rule.
   */
  private static void fillByParity(List<CurveArray> contours, float ox, float oy, int w, int h, PixelSetter setter) {
    float[] xs = new float[16];
    for (int j = 0; j < h; j++) {
      float ys = oy + j;
      int n = 0;
      for (CurveArray c : contours) {
        for (int i = 0; i < c.m_i_length; i++) {
          Point p = c.m_points[i], q = c.m_points[(i + 1) % c.m_i_length];
          if ((p.getYf() <= ys) != (q.getYf() <= ys)) {
            if (n == xs.length) xs = Arrays.copyOf(xs, 2 * n);
            xs[n++] = p.getXf() + (ys - p.getYf()) * (q.getXf() - p.getXf()) / (q.getYf() - p.getYf());
          }
        }
      }
      Arrays.sort(xs, 0, n);
      for (int m = 0; m + 1 < n; m += 2) {
        int k0 = Math.max(0, (int) Math.ceil(xs[m] - ox));
        int k1 = Math.min(w - 1, (int) Math.floor(xs[m + 1] - ox));
        for (int k = k0; k <= k1; k++) setter.set(k, j);
      }
    }
  }

  private interface PixelSetter {
    void set(int k, int j);
  }

  /**
   * Puts each closed curve into the cells of the pixels it encloses (b_fill) or of its own
   * points; pixel (k, j) is cell j * width + k, centred on x + xoff = k when filled.
   */
  public static void RenderObjectCurveArrays(Vector contours, final Object[] image, final int width,
                                             float f_xoff, float f_yoff, boolean b_fill) {
    final int height = image.length / width;
    for (int c = 0; c < contours.size(); c++) {
      final CurveArray ca = (CurveArray) contours.elementAt(c);
      if (b_fill) {
        fillByParity(Arrays.asList(ca), -f_xoff, -f_yoff, width, height, (k, j) -> image[j * width + k] = ca);
      } else {
        for (int i = 0; i < ca.m_i_length; i++) {
          int k = (int) Math.floor(ca.m_points[i].getXf() + f_xoff), j = (int) Math.floor(ca.m_points[i].getYf() + f_yoff);
          if (k >= 0 && j >= 0 && k < width && j < height) image[j * width + k] = ca;
        }
      }
    }
  }

  /**
   * The binary bitmap of the figure bounded by the closed contours (holes by the even-odd
   * rule). Pixel k of the bitmap is centred on x = f_x + k.
   */
  public static Bitmap bitmapFromContours(Vector<CurveArray> contours, float f_x, float f_y) {
    float maxx = f_x + 1f, maxy = f_y + 1f;
    for (CurveArray c : contours) {
      maxx = Math.max(maxx, c.getBoundingBoxLowerRightX());
      maxy = Math.max(maxy, c.getBoundingBoxLowerRightY());
    }
    final BinaryImage image = new BinaryImage((int) Math.ceil(maxx - f_x), (int) Math.ceil(maxy - f_y));
    fillByParity(contours, f_x, f_y, image.X(), image.Y(), (k, j) -> image.set(k, j, 1));
    return new Bitmap(image, f_x, f_y);
  }

  /** Like bitmapFromContours, but placed by the upper-left corner (f_x, f_y) of the contours' box. */
  public static Bitmap bitmapFromContoursViaParity(Vector contours, float f_x, float f_y) {
    return bitmapFromContours((Vector<CurveArray>) contours, f_x + 0.5f, f_y + 0.5f);
  }

  /** A bitmap with the pixels centred on this curve's (whole-number) points set. */
  public Bitmap bitmapFromPixelCentered() {
    BoundingBox b = getBoundingBox();
    float ox = b.getBoundingBoxUpperLeftX() - 0.5f, oy = b.getBoundingBoxUpperLeftY() - 0.5f;
    BinaryImage image = new BinaryImage(Math.round(b.getWidth()) + 1, Math.round(b.getHeight()) + 1);
    for (int i = 0; i < m_i_length; i++) {
      image.set(Math.round(m_points[i].getXf() - ox - 0.5f), Math.round(m_points[i].getYf() - oy - 0.5f), 1);
    }
    return new Bitmap(image, ox, oy);
  }

  /**
   * The bitmap of the discs of radius m_radii[i] (1 without radii) about each point, pixels
   * centred on whole-number points: filled discs, or their rims when !b_fill.
   */
  public Bitmap drawRadiusedCirclesIntoBitmap(boolean b_fill) {
    int r_max = 1;
    for (int i = 0; m_radii != null && i < m_i_length; i++) r_max = Math.max(r_max, m_radii[i]);
    BoundingBox b = getBoundingBox();
    float ox = (float) Math.floor(b.getBoundingBoxUpperLeftX()) - r_max - 0.5f;
    float oy = (float) Math.floor(b.getBoundingBoxUpperLeftY()) - r_max - 0.5f;
    int w = (int) Math.ceil(b.getBoundingBoxLowerRightX() - ox) + r_max + 1;
    int h = (int) Math.ceil(b.getBoundingBoxLowerRightY() - oy) + r_max + 1;
    BinaryImage image = new BinaryImage(w, h);
    for (int i = 0; i < m_i_length; i++) {
      int r = (m_radii != null) ? m_radii[i] : 1;
      float cx = m_points[i].getXf() - ox - 0.5f, cy = m_points[i].getYf() - oy - 0.5f;
      for (int y = Math.max(0, (int) (cy - r - 1)); y <= Math.min(h - 1, (int) (cy + r + 1)); y++) {
        for (int x = Math.max(0, (int) (cx - r - 1)); x <= Math.min(w - 1, (int) (cx + r + 1)); x++) {
          double d = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
          if (d <= r + 0.5 && (b_fill || d >= r - 0.5)) image.set(x, y, 1);
        }
      }
    }
    return new Bitmap(image, ox, oy);
  }

  // ------------------------------------------------------------------ thinned images

  private static boolean on(BinaryImage im, int x, int y) {
    return im != null && x >= 0 && y >= 0 && x < im.X() && y < im.Y() && im.get(x, y) != 0;
  }

  public static BinaryImage findJunctionsFast(BinaryImage thinned) {
    return findJunctionsFast(thinned, null, null);
  }

  /**
   * The pixels of a thinned image where three or more branches meet: set pixels whose ring of
   * eight neighbours holds three or more separate runs of set pixels. The junction and end
   * (one-run) pixels are also added to the lists that are not null.
   */
  public static BinaryImage findJunctionsFast(BinaryImage thinned, DList dl_junctions, DList dl_ends) {
    int w = thinned.X(), h = thinned.Y();
    BinaryImage junctions = new BinaryImage(w, h);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        if (thinned.get(x, y) == 0) continue;
        int runs = 0;
        for (int d = 0; d < 8; d++) {
          int e = (d + 1) % 8;
          if (!on(thinned, x + CC_DIR_X_OFFSET_TABLE[d], y + CC_DIR_Y_OFFSET_TABLE[d])
              && on(thinned, x + CC_DIR_X_OFFSET_TABLE[e], y + CC_DIR_Y_OFFSET_TABLE[e])) runs++;
        }
        if (runs >= 3) {
          junctions.set(x, y, 1);
          if (dl_junctions != null) dl_junctions.add(new Point(x, y));
        } else if (runs == 1 && dl_ends != null) {
          dl_ends.add(new Point(x, y));
        }
      }
    }
    return junctions;
  }

  public static DList accumulateCurveArraysFromThinnedBinaryImage(BinaryImage thinned, BinaryImage junctions) {
    return accumulateCurveArraysFromThinnedBinaryImage(thinned, junctions, null, false, true, false);
  }

  public static DList accumulateCurveArraysFromThinnedBinaryImage(BinaryImage thinned, BinaryImage junctions,
                                                                  boolean b_chaincodeStorage) {
    return accumulateCurveArraysFromThinnedBinaryImage(thinned, junctions, null, false, true, b_chaincodeStorage);
  }

  /**
   * The 8-connected chains of the set pixels of a thinned image that are not junction pixels,
   * as curves of whole-number pixel points: first the chains from their free ends (pixels whose
   * ring of eight holds other than two runs of chain pixels), then the closed loops. b_spines makes Spines (type 2). A single pixel touching no junction pixel is
   * kept only with b_singlePixels. With a junction table (key x + width * y), each chain end
   * gets the Junction at a junction pixel next to it, or else an end Junction at the end pixel,
   * and the junctions record their curves (Spines are also given their ends).
   */
  public static DList accumulateCurveArraysFromThinnedBinaryImage(BinaryImage thinned, BinaryImage junctions,
                                                                  Hashtable<Integer, Junction> junctionTable,
                                                                  boolean b_spines, boolean b_singlePixels,
                                                                  boolean b_chaincodeStorage) {
    int w = thinned.X(), h = thinned.Y();
    boolean[] curve = new boolean[w * h];
    boolean[] junc = new boolean[w * h];
    boolean[] done = new boolean[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        junc[x + w * y] = on(junctions, x, y);
        curve[x + w * y] = thinned.get(x, y) != 0 && !junc[x + w * y];
      }
    }
    DList result = new DList();
    for (int pass = 0; pass < 2; pass++) {
      for (int start = 0; start < w * h; start++) {
        // the first pass starts at chain ends only, the second takes what is left: loops
        if (!curve[start] || done[start] || (pass == 0 && curveRuns(curve, junc, w, h, start) == 2)) continue;
        ArrayList<Point> chain = new ArrayList<Point>();
        int cur = start;
        while (cur >= 0) {
          done[cur] = true;
          chain.add(new Point(cur % w, cur / w));
          cur = nextInChain(curve, junc, done, w, h, cur);
        }
        Point first = chain.get(0), last = chain.get(chain.size() - 1);
        Point[] jpts = adjacentJunctionPixels(junctions, first, last);
        if (chain.size() == 1 && jpts[0] == null && !b_singlePixels) continue;
        Point[] pts = chain.toArray(new Point[0]);
        CurveArray ca;
        if (b_chaincodeStorage && !b_spines) {
          ca = new CurveArray(first.getXf(), first.getYf(), codesFromPoints(pts, pts.length), 2, true);
        } else {
          ca = b_spines ? new Spine(pts, 2) : new CurveArray(pts, 2);
        }
        ca.m_b_closed = (pass == 1 && pts.length > 2
                         && Math.abs(first.getXf() - last.getXf()) <= 1f && Math.abs(first.getYf() - last.getYf()) <= 1f);
        if (junctionTable != null && !ca.m_b_closed) {
          Junction tail = junctionAt(junctionTable, w, (jpts[0] != null) ? jpts[0] : first, ca);
          Junction head = junctionAt(junctionTable, w, (jpts[1] != null) ? jpts[1] : last, ca);
          if (ca instanceof Spine) ((Spine) ca).assignJunctions(tail, head);
        }
        result.add(ca);
      }
    }
    return result;
  }

  /** Number of separate runs of linked chain pixels in the ring of eight around p: 2 inside a chain. */
  private static int curveRuns(boolean[] curve, boolean[] junc, int w, int h, int p) {
    int runs = 0;
    for (int d = 0; d < 8; d++) {
      if (!linked(curve, junc, w, h, p, d) && linked(curve, junc, w, h, p, (d + 1) % 8)) runs++;
    }
    return runs;
  }

  private static boolean isSet(boolean[] image, int w, int h, int x, int y) {
    return x >= 0 && y >= 0 && x < w && y < h && image[x + w * y];
  }

  /**
   * Whether the neighbour of p in direction d is a chain pixel joined to p: a diagonal step that
   * passes a junction pixel touching both sides of it does not join (the junction does).
   */
  private static boolean linked(boolean[] curve, boolean[] junc, int w, int h, int p, int d) {
    int x = p % w, y = p / w, dx = CC_DIR_X_OFFSET_TABLE[d], dy = CC_DIR_Y_OFFSET_TABLE[d];
    if (!isSet(curve, w, h, x + dx, y + dy)) return false;
    return dx == 0 || dy == 0 || !(isSet(junc, w, h, x + dx, y) || isSet(junc, w, h, x, y + dy));
  }

  /** The next unvisited linked chain pixel after p, side neighbours before diagonal ones; -1 if none. */
  private static int nextInChain(boolean[] curve, boolean[] junc, boolean[] done, int w, int h, int p) {
    int x = p % w, y = p / w;
    for (int pass = 0; pass < 2; pass++) {
      for (int d = pass; d < 8; d += 2) {
        int n = x + CC_DIR_X_OFFSET_TABLE[d] + w * (y + CC_DIR_Y_OFFSET_TABLE[d]);
        if (linked(curve, junc, w, h, p, d) && !done[n]) return n;
      }
    }
    return -1;
  }

  /** Junction pixels next to the first and to the last point (two different ones for one point). */
  private static Point[] adjacentJunctionPixels(BinaryImage junctions, Point first, Point last) {
    Point[] found = new Point[2];
    for (int end = 0; end < 2; end++) {
      Point p = (end == 0) ? first : last;
      for (int d = 0; d < 8 && found[end] == null; d++) {
        int x = (int) p.getXf() + CC_DIR_X_OFFSET_TABLE[d], y = (int) p.getYf() + CC_DIR_Y_OFFSET_TABLE[d];
        if (on(junctions, x, y) && (end == 0 || found[0] == null || first != last
                                    || found[0].getXf() != x || found[0].getYf() != y)) {
          found[end] = new Point(x, y);
        }
      }
    }
    return found;
  }

  private static Junction junctionAt(Hashtable<Integer, Junction> table, int w, Point p, CurveArray ca) {
    Integer key = Integer.valueOf((int) p.getXf() + w * (int) p.getYf());
    Junction j = table.get(key);
    if (j == null) {
      j = new Junction((int) p.getXf(), (int) p.getYf());
      table.put(key, j);
    }
    j.addCurve(ca);
    return j;
  }
}
