package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Fitting and approximation helpers for point sequences: centroids, lines, segments,
 * poses, arcs, circles and polyline approximations.
 */
public class PointSequenceAuxClass {



  /**
   * Return the centroid of the data (which is in the iterator.)   
   */
  public static Point getCentroid(IPointSeqIterator iterator) {    
    // Cloning keeps this pass from advancing the caller's iterator, so the fitters can hand the
    // same iterator to several passes in turn.
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    float x_sum, y_sum;
    x_sum=y_sum=0;
    int n=0;
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      x_sum += this_point.getXf();
      y_sum += this_point.getYf();
      n++;
    }    
    // Float division does not throw here: an empty sequence gives n = 0, and both coordinates come
    // out NaN.
    return new Point( x_sum/n, y_sum/n );
  }

  /**
   * Return the centroid of the data (which is in the iterator.)   
   */
  public static Point getCentroid(Enumeration iterator) {    
    float x_sum, y_sum;
    x_sum=y_sum=0;
    int n=0;
    // Unlike the IPointSeqIterator overloads, this one uses up the caller's enumeration, which
    // cannot be read again afterwards.
    while (iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)iterator.nextElement();
      x_sum += this_point.getXf();
      y_sum += this_point.getYf();
      n++;
    }    
    return new Point( x_sum/n, y_sum/n );
  }

  /**
   * Return the centroid of the data (which is in the iterator.)   
   */
  public static void getCentroid(IPointSeqIterator iterator, Point result) {    
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    float x_sum, y_sum;
    x_sum=y_sum=0;
    int n=0;
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      x_sum += this_point.getXf();
      y_sum += this_point.getYf();
      n++;
    }    
    // With no points n is 0 and result is set to (NaN, NaN); the caller's point is overwritten
    // either way.
    result.setX( x_sum/n);
    result.setY( y_sum/n );
  }





  /**
   * Find given the data pointed to by iterator, the best line fit to the data.  We find
   * a center of mass location, then we fit the best line with fixed center of mass
   * location to find the appropriate alignment angle.
   */
  public static OrientedPoint fitLine(IPointSeqIterator iterator) {
    OrientedPoint op_result = 
      new OrientedPoint(0.0f,0.0f,0.0f);
    // The centroid must be stored first, because the correlation sums below are taken about
    // op_result's location.
    getCentroid(iterator, op_result);

    float[] TwoDCorrMat = new float[3];
    fill2x2CorrelationMatrixForFixedLocLineThroughPoints(iterator, op_result, TwoDCorrMat);
    op_result.setOr( orFromMainTwoDEigenvectors( TwoDCorrMat ));
    return op_result;
    
  }

    
  
  /**
   * Find the parameters of the 2x2 matrix for a least squares fit to a data set when the line is required to pass
   * through a fixed location.  The result [xx, xy, yy] is returned in the input float array TwoDCorrMat.
   */
  public static void fill2x2CorrelationMatrixForFixedLocLineThroughPoints(IPointSeqIterator iterator, IPoint origin, float[] TwoDCorrMat) {
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    float x0 = origin.getXf();
    float y0 = origin.getYf();
    // The sums restart from zero on every call, so a reused TwoDCorrMat array needs no clearing.
    TwoDCorrMat[0] = 0.0f;
    TwoDCorrMat[1] = 0.0f;
    TwoDCorrMat[2] = 0.0f;
    float dx,dy;
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      dx = this_point.getXf()-x0;
      // The negated dy puts the orientation derived from these sums in the same sign convention as
      // the atan2(p1.y - p2.y, p2.x - p1.x) chord angles used by the fitters.
      dy = y0-this_point.getYf();   // y is measured negated
      // Example: about origin (0,0), the points (2,0) and (-2,0) give [8, 0, 0]; a single point at
      // the origin gives all zeros.
      TwoDCorrMat[0] += dx*dx;
      TwoDCorrMat[1] += dx*dy;
      TwoDCorrMat[2] += dy*dy;
    }
  }





  /**
   * Given the input matrix [XX,XY;XY,YY], return the orientation associated with the leading eigenvector.
   */
  public static float orFromMainTwoDEigenvectors(float[] TwoDCorrMat) {
    // minus_b is the trace and discrim is trace² - 4·det, so (minus_b ± sqrt(discrim))/2 are the
    // two eigenvalues, and eigmax is the larger one. For [4,0,1]: trace 5, discrim 9, eigmax 4.
    float minus_b = TwoDCorrMat[0] + TwoDCorrMat[2];
    float discrim = minus_b*minus_b-4.0f*(TwoDCorrMat[0]*TwoDCorrMat[2]-TwoDCorrMat[1]*TwoDCorrMat[1]);
    if (discrim < 0.0f) {
      // This might happen, for example, with very small rounding errors...
      DebugOutput.println("discrim: " + discrim);
      discrim = Fmath.max(0.0f, discrim);
    }
    float sqrt_bsq = Fmath.sqrt(discrim);
    // The roots of the characteristic equation are real but may be degenerate.
    float eig1 = minus_b + sqrt_bsq;
    float eig2 = minus_b - sqrt_bsq;
    float eigmax = Fmath.max(eig1, eig2)/2.0f;
    // (t1, t2) is (M - eigmax·I) applied to (1,1). That matrix is symmetric and has the leading
    // eigenvector in its null space, so its range is perpendicular to that eigenvector, which is
    // therefore taken as (-B, A) below. For [4,0,1]: t1 = 0, t2 = -3, direction (1,0), or = 0.
    float xxpxy = TwoDCorrMat[0]+TwoDCorrMat[1];
    float xypyy = TwoDCorrMat[1]+TwoDCorrMat[2];
    float t1 = xxpxy-eigmax;
    float t2 = xypyy-eigmax;
    float Aeigmax, Beigmax;
    Aeigmax = t1;
    // If both rows are nearly zero relative to the eigenvalue, use the first row for both components.
    if (eigmax == 0) {
      Beigmax = t2;
    } else if ((Fmath.abs(t1)/eigmax<1e-5f) & (Fmath.abs(t2)/eigmax<1e-5f)) {
      // (t1, t2) is near zero only when the leading eigenvector is close to the (1,1) diagonal.
      // Setting B = -t1 makes (-B, A) = (t1, t1), which lies exactly on that diagonal.
      Beigmax = -t1;
    } else Beigmax = t2;
    // Now deal with degeneracy of e'val modulus and e'vec zero.
    if ((Aeigmax == 0) && (Beigmax == 0)) {
      // Reached when (1,1) is exactly the leading eigenvector. For example, [1,1,1] gives A = 1, B
      // = -1 and or = π/4. It is also reached when both eigenvalues are equal, and then A and B
      // stay 0.
      Aeigmax = TwoDCorrMat[1];     // i.e. XY
      Beigmax = TwoDCorrMat[0]-eigmax;
    }
    // Avoid a zero component.
    Beigmax = (Beigmax == 0) ? (1e-08f) : Beigmax;  
    
    float denom = Fmath.sqrt(Aeigmax*Aeigmax+Beigmax*Beigmax);
    float v1x = -Beigmax/denom;
    float v1y = Aeigmax/denom;
    // The result names an axis only: or and or ± π describe the same line. The fitters pass it
    // through Geometry.jiveOrientation_180 with a chord angle when a heading matters.
    float or = Fmath.atan2(v1y, v1x);
    return or;
  }


  /**
   * Given the input matrix [XX,XY;XY,YY], return the orientation associated with the leading eigenvector.
   */
  public static float orFromMainTwoDEigenvectors(float xx, float xy, float yy) {
    float minus_b = xx + yy;
    float discrim = minus_b * minus_b - 4.0f * (xx * yy - xy * xy);
    discrim = Fmath.max(0.0f, discrim);
    float sqrt_bsq = Fmath.sqrt(discrim);
    // The roots of the characteristic equation are real but may be degenerate.
    float eig1 = minus_b + sqrt_bsq;
    float eig2 = minus_b - sqrt_bsq;
    float eigmax = Fmath.max(eig1, eig2)/2.0f;
    float xxpxy = xx+xy;
    float xypyy = xy+yy;
    float t1 = xxpxy-eigmax;
    float t2 = xypyy-eigmax;
    float Aeigmax, Beigmax;
    Aeigmax = t1;
    // If both rows are nearly zero relative to the eigenvalue, use the first row for both components.
    if (eigmax == 0) {
      Beigmax = t2;
    } else if ((Fmath.abs(t1)/eigmax<1e-5f) & (Fmath.abs(t2)/eigmax<1e-5f)) {
      Beigmax = -t1;
    } else Beigmax = t2;
    // Now deal with degeneracy of e'val modulus and e'vec zero.
    if ((Aeigmax == 0) && (Beigmax == 0)) {
      Aeigmax = xy;
      Beigmax = xx - eigmax;
    }
    // Avoid a zero component.
    Beigmax = (Beigmax == 0) ? (1e-08f) : Beigmax;  
  
    float denom = Fmath.sqrt(Aeigmax*Aeigmax+Beigmax*Beigmax);
    float v1x = -Beigmax/denom;
    float v1y = Aeigmax/denom;
    float or = Fmath.atan2(v1y, v1x);
    return or;
  }


  
  /**
   * From point sequence iterator data, find a oriented line segment with correct location, length and orientation that approximates 
   * (in a least squares way) the point sequence.  
   */
  public static LSegment fitLSegment(IPointSeqIterator iterator) {
    Point proj_point = new Point();
    IPointSeqIterator iterator_clone = (IPointSeqIterator)iterator.clone();
    LSegment ls_result = 
      new LSegment();
    // These sentinels assume every projection lies within ±9999999.
    float proj_min =  9999999.0f;
    float proj_max = -9999999.0f;

    getCentroid(iterator, ls_result);

    float[] TwoDCorrMat = new float[3];
    fill2x2CorrelationMatrixForFixedLocLineThroughPoints(iterator, ls_result, TwoDCorrMat);
    ls_result.setOr( orFromMainTwoDEigenvectors( TwoDCorrMat ));
    // This loop reads the caller's iterator directly. The calls above clone it, so it is still at
    // the start here, but it is exhausted when the method returns.
    while (iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)iterator.nextElement();
      Geometry.projectPointOntoAxis(ls_result, this_point, proj_point);
      proj_min = Fmath.min(proj_min, proj_point.getXf());
      proj_max = Fmath.max(proj_max, proj_point.getXf());
    }
    // Projections are measured from the centroid along or, so the extent is max - min; projections
    // of -2 and 6 give length 8.
    ls_result.setLength(proj_max - proj_min);
    // The centroid need not be the middle of the extent. Shifting by the midpoint of the
    // projections centres the segment: with -2 and 6, it moves 2 along or.
    float proj_dx = (proj_max + proj_min)/2.0f;
    ls_result.setX(ls_result.getXf() + proj_dx*Fmath.cos(ls_result.getOr()));
    // The minus sign matches the negated y used for the orientation.
    ls_result.setY(ls_result.getYf() - proj_dx*Fmath.sin(ls_result.getOr()));
    return ls_result;
  }




  /**
   * From point sequence iterator data, find a pose with correct location, length and orientation that approximates 
   * (in a least squares way) the point sequence.  
   */
  public static Pose fitPose(IPointSeqIterator iterator) {
    return fitPose(iterator, null);
  }

  /**
   * From point sequence iterator data, find a pose with correct location, length and orientation that approximates 
   * (in a least squares way) the point sequence.  
   */
  public static Pose fitPose(IPointSeqIterator iterator, PPDRoot ppd_root) {
    Point proj_point = new Point();
    IPointSeqIterator iterator_clone = (IPointSeqIterator)iterator.clone();
    Pose pose_result = 
      new Pose();
    float proj_x_min =  9999999.0f;
    float proj_x_max = -9999999.0f;
    float proj_y_min =  9999999.0f;
    float proj_y_max = -9999999.0f;

    getCentroid(iterator, pose_result);

    float[] TwoDCorrMat = new float[3];
    fill2x2CorrelationMatrixForFixedLocLineThroughPoints(iterator, pose_result, TwoDCorrMat);
    float pose_or = orFromMainTwoDEigenvectors( TwoDCorrMat );

    // Orient the eigenvector direction along the chord from the first point to the last.
    IPoint p_first = iterator.getFirstPoint();
    IPoint p_last  = iterator.getLastPoint();
    // Coincident first and last points, as in a closed stroke, would give atan2(0, 0), so 0 is
    // used instead.
    float ca_or = (p_first.getXf() == p_last.getXf() && p_first.getYf() == p_last.getYf())?0.0f:(Fmath.atan2(p_first.getYf()-p_last.getYf(),p_last.getXf()-p_first.getXf()));
    // The eigenvector fixes the axis only up to 180°. The chord angle chooses which of the two
    // directions the pose takes.
    pose_or = Geometry.jiveOrientation_180(pose_or, ca_or);
    pose_result.setOr(pose_or);

    // As in fitLSegment, this loop uses up the caller's iterator.
    while (iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)iterator.nextElement();
      Geometry.projectPointOntoAxis(pose_result, this_point, proj_point);
      proj_x_min = Fmath.min(proj_x_min, proj_point.getXf());
      proj_x_max = Fmath.max(proj_x_max, proj_point.getXf());
      proj_y_min = Fmath.min(proj_y_min, proj_point.getYf());
      proj_y_max = Fmath.max(proj_y_max, proj_point.getYf());
    }
    pose_result.setLength(proj_x_max - proj_x_min);
    float width = (proj_y_max - proj_y_min);

    pose_result.setWidth(width);
    float proj_dx = (proj_x_max + proj_x_min)/2.0f;
    float proj_dy = (proj_y_max + proj_y_min)/2.0f;
    // Moves the centroid to the centre of the bounding box in the pose frame: proj_dx along or,
    // proj_dy across it, with y negated as elsewhere.
    pose_result.setX(pose_result.getXf() + proj_dx*Fmath.cos(pose_result.getOr()) + proj_dy*Fmath.sin(pose_result.getOr()));
    pose_result.setY(pose_result.getYf() - proj_dx*Fmath.sin(pose_result.getOr()) + proj_dy*Fmath.cos(pose_result.getOr()));
    return pose_result;
  }


  
  /**
   * From point sequence iterator data, find a pose with the given orientation that approximates 
   * (in a least squares way) the point sequence.  
   */
  public static Pose fitPose(float pose_or, IPointSeqIterator iterator, PPDRoot ppd_root) {
    Point proj_point = new Point();
    IPointSeqIterator iterator_clone = (IPointSeqIterator)iterator.clone();
    Pose pose_result = 
      new Pose();
    float proj_x_min =  9999999.0f;
    float proj_x_max = -9999999.0f;
    float proj_y_min =  9999999.0f;
    float proj_y_max = -9999999.0f;

    getCentroid(iterator, pose_result);

    // Orient the given direction along the chord from the first point to the last.
    IPoint p_first = iterator.getFirstPoint();
    IPoint p_last  = iterator.getLastPoint();
    float ca_or = (p_first.getXf() == p_last.getXf() && p_first.getYf() == p_last.getYf())?0.0f:(Fmath.atan2(p_first.getYf()-p_last.getYf(),p_last.getXf()-p_first.getXf()));
    // The given orientation is treated as an axis and resolved against the chord in the same way
    // as the fitted one.
    pose_or = Geometry.jiveOrientation_180(pose_or, ca_or);
    pose_result.setOr(pose_or);

    while (iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)iterator.nextElement();
      Geometry.projectPointOntoAxis(pose_result, this_point, proj_point);
      proj_x_min = Fmath.min(proj_x_min, proj_point.getXf());
      proj_x_max = Fmath.max(proj_x_max, proj_point.getXf());
      proj_y_min = Fmath.min(proj_y_min, proj_point.getYf());
      proj_y_max = Fmath.max(proj_y_max, proj_point.getYf());
    }
    pose_result.setLength(proj_x_max - proj_x_min);
    float width = (proj_y_max - proj_y_min);

    pose_result.setWidth(width);
        
    float proj_dx = (proj_x_max + proj_x_min)/2.0f;
    float proj_dy = (proj_y_max + proj_y_min)/2.0f;
    pose_result.setX(pose_result.getXf() + proj_dx*Fmath.cos(pose_result.getOr()) + proj_dy*Fmath.sin(pose_result.getOr()));
    pose_result.setY(pose_result.getYf() - proj_dx*Fmath.sin(pose_result.getOr()) + proj_dy*Fmath.cos(pose_result.getOr()));
    return pose_result;
  }




  /**
   * General purpose algorithm for fitting Arc's to data.  Does not necessarily get parabolic shaped arcs correct, but there should
   * be another specific algorithm for that.
   */
  public static Arc fitArc(IPointSeqIterator iterator) {
    boolean fit_deep_circle_p = fitDeepOrShallowCircleToData(iterator);
    // Exactly three points always go to the circle fit, whatever their shape.
    if (fit_deep_circle_p || (iterator.getSize() == 3)) {
      return fitDeepCircularArcToData( iterator );
    } else {
      return fitShallowCircularArcToData( iterator );
    }
    
  }
  
  /**
   * Public and not final, so assigning it changes the deep/shallow decision for every caller.
   */
  public static float PROJ_ENDPOINT_DISTANCE_THRESHOLD = 0.35f;

  static final float DEFAULT_MM_DIST = 0.5f;

  public static final float DEFAULT_SPLIT_AND_MERGE_DISTANCE_TOLERANCE_FACTOR = 1.0f;





  /**
   * Returns true if the data is best interpreted as circular shaped.  End points which protrude (at least) past the 
   * intersection of the circle with the chord between the end points will be interpreted as deep arcs; otherwise they
   * will be interpreted as parabolic shaped.
   * 
   */
  public static boolean fitDeepOrShallowCircleToData(IPointSeqIterator iterator) {
    IPoint p1 = iterator.getFirstPoint();
    IPoint p2 = iterator.getMidPoint();
    IPoint p3 = iterator.getLastPoint();
    float d12, d23, d13;
    // Squared distances give the same ordering as the distances themselves, without any square
    // roots.
    d12 = Geometry.twoPointDistanceSquared(p1, p2);
    d13 = Geometry.twoPointDistanceSquared(p1, p3);
    d23 = Geometry.twoPointDistanceSquared(p2, p3);
    if ((d13<d12) || (d13<d23)) { // If the end points are not the farthest apart, we have a deep arc.
      return true;      
    }
    float theta = Fmath.atan2(p1.getYf()-p3.getYf(),p3.getXf()-p1.getXf());
    float endpoint_dist = Geometry.twoPointDistance(p1, p3);
    float proj_dist = Geometry.pointToLineDistance(p1.getXf(),p1.getYf(),theta, 
                                                   p2.getXf(),p2.getYf());
    // The ratio compares the mid point's distance from the chord with the chord length. A chord of
    // 10 with the mid point 4 away gives 0.4, a deep arc; a semicircle gives 0.5.
    if ((proj_dist/endpoint_dist) > PROJ_ENDPOINT_DISTANCE_THRESHOLD) 
      return true; // The mid point is far from the chord relative to its length - so deep arc.
    return false;
    
  }


    
  public static Arc fitShallowCircularArcToData(IPointSeqIterator iterator) {
    Arc arc = new Arc();
    fitLineToDataForShallowArcFit(iterator, arc);
    double orientation = arc.getOrientation();
    double pcurvature = fitParabolicCurvatureAndVerticalOffset(iterator, arc);
    // Have to multiply parabolic curvature by 2 to get true curvature.
    double curvature = 2*pcurvature;
    IPoint p_tail = iterator.getFirstPoint();
    IPoint p_head = iterator.getLastPoint();
    // Below 1e-7 the radius would exceed 1e7. The result is then a straight arc, and its circle is
    // left as new Arc() made it.
    if (Fmath.abs(curvature) < 1.0e-07) {
      // Yield a line!  Cheaper.
      arc.setAngularExtent(0.0);
      arc.setArcLength( Geometry.twoPointDistance(p_tail, p_head));
      return arc; // note: we don't set the circle.
    }
    // For y = p·x² the curvature at the vertex is 2p, so p = 0.05 gives curvature 0.1 and radius
    // 10.
    double radius = 1.0/Fmath.abs(curvature);
    // project centercurvature to vector from arcloc, to center
    double sign_curvature = Fmath.sign(curvature);
    // The centre lies one radius from the fitted vertex, perpendicular to the axis, and the sign
    // of the curvature picks the side.
    float center_x = (float)(arc.getArcXLoc() - radius*Fmath.sin(arc.getOr())*sign_curvature);
    float center_y = (float)(arc.getArcYLoc() - radius*Fmath.cos(arc.getOr())*sign_curvature);
    float tail_direction = Fmath.atan2(center_y-p_tail.getYf(),p_tail.getXf()-center_x);
    float head_direction = Fmath.atan2(center_y-p_head.getYf(),p_head.getXf()-center_x);
    // Straightening the head angle against the tail keeps max - min equal to the swept angle,
    // instead of jumping by 2π across the atan2 cut.
    head_direction = Geometry.straightenOutOrientation(head_direction, tail_direction, 0);
    float max_direction = Fmath.max(tail_direction, head_direction);
    float min_direction = Fmath.min(tail_direction, head_direction);
    float mid_direction = (max_direction + min_direction)/2.0f;
    // The tangent at the arc's middle is perpendicular to the radius there. The curvature sign
    // sets which way it turns, and the result is then aligned with the fitted axis.
    orientation = Geometry.straightenOutOrientation(mid_direction+ sign_curvature*1.5707963267948966, orientation,1);
      
    arc.setArcXLoc( (float) ( center_x + radius*Fmath.cos(mid_direction) ));
    arc.setArcYLoc( (float) ( center_y - radius*Fmath.sin(mid_direction) ));
    arc.setOrientation(orientation);
    arc.setCircle(new Circle(center_x, center_y, (float)radius));
    // Arc length is radius × swept angle, so radius 10 over 0.5 rad gives 5. The angular extent
    // carries the curvature sign.
    arc.setArcLength( (float)(radius * (max_direction - min_direction) ));
    arc.setAngularExtent( sign_curvature * (max_direction - min_direction));
    return arc;
  }
  
  public static void fitLineToDataForShallowArcFit(IPointSeqIterator iterator, Arc arc) {
    Point p_tmp = new Point();
    OrientedPoint op_tmp = new OrientedPoint();

    getCentroid(iterator, op_tmp);
    float[] TwoDCorrMat = new float[3];
    fill2x2CorrelationMatrixForFixedLocLineThroughPoints(iterator, op_tmp, TwoDCorrMat);
    float or0 = orFromMainTwoDEigenvectors( TwoDCorrMat );
    float x0 = op_tmp.getXf();
    float y0 = op_tmp.getYf();    
    IPoint p_tail = iterator.getFirstPoint();
    IPoint p_head = iterator.getLastPoint();
    float ca_or = (p_tail.getXf() == p_head.getXf() && p_tail.getYf() == p_head.getYf())?0.0f:(Fmath.atan2(p_tail.getYf()-p_head.getYf(),p_head.getXf()-p_tail.getXf()));
    // The same chord rule as in fitPose makes the parabola frame's x axis point from the first
    // point toward the last.
    or0 = Geometry.jiveOrientation_180(or0, ca_or);
    float sin_or = Fmath.sin(or0);
    float cos_or = Fmath.cos(or0);
    float dxf = p_tail.getXf()-x0;
    float dyf = y0-p_tail.getYf();
    float dxr = p_head.getXf()-x0;
    float dyr = y0-p_head.getYf();
    float xproj_f = dxf*cos_or+dyf*sin_or;
    float xproj_r = dxr*cos_or+dyr*sin_or;
    // The arc location is placed on the axis halfway between the end points' projections, not at
    // the centroid, so the parabola is centred on the span.
    Geometry.transformDXYToFrame(x0,y0, sin_or, cos_or,
                                 ((xproj_f+xproj_r)/2.0f),0.0f,p_tmp);
    arc.setArcXLoc(p_tmp.getXf());
    arc.setArcYLoc(p_tmp.getYf());
    ca_or = (p_tail.getXf() == p_head.getXf() && p_tail.getYf() == p_head.getYf())?0.0f:(Fmath.atan2(p_tail.getYf()-p_head.getYf(),p_head.getXf()-p_tail.getXf()));
    arc.setOrientation(or0);
  }


  /** 
   * Assumption is that the curve passes roughly through the center of the data.
   * Fits a parabola (line-orthogonal) through the data and returns the curvature at the height of the center of mass.
   */
  public static double fitParabolicCurvatureAndVerticalOffset(IPointSeqIterator iterator, Arc arc) {
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    double x2_sum, y_sum, x4_sum, x2y_sum;
    x2_sum=y_sum=x4_sum=x2y_sum=0;
    double x0 = arc.getArcXLoc();
    double y0 = arc.getArcYLoc();
    double or0 = arc.getOrientation();
    double sin_or = Fmath.sin(or0);
    double cos_or = Fmath.cos(or0);
    double x2, x, y;
    double dx,dy;
    double N;
    N=0.0;
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      dx = this_point.getXf()-x0;
      dy = y0-this_point.getYf();
      // Local frame: x runs along the fitted axis and y across it, both about the current arc
      // location.
      x = dx*cos_or+dy*sin_or;
      y = dx*sin_or-dy*cos_or;
      x2 = x*x;
      //sums for t-values
      x2_sum += x2;
      y_sum += y;
      // now sums for t-squared-values
      x4_sum += x2*x2;
      x2y_sum += x2*y;
      N += 1;
    }    
    // Least squares for y ≈ a + p·x² with no linear term; denom is the negated determinant of the
    // normal equations. It is zero with no points, with one point, or whenever all points share
    // the same |x|, and then the arc location is left unchanged.
    double denom = ( x2_sum*x2_sum - N*x4_sum );
    if (denom == 0.0) {
      // Degenerate, no curvature possible.
      return 0.0f;
    }
    double y_offset = (x2_sum*x2y_sum - y_sum*x4_sum)/denom;
    // y_offset is taken so that the offset is measure from the line, in the direction of the curvature.
    double pcurvature = (N*x2y_sum - x2_sum*y_sum)/denom;
    // The vertex moves by y_offset across the axis, so the shallow fit's centre and tangent are
    // computed from this shifted location.
    arc.setArcXLoc((float)(x0 + y_offset*sin_or));
    arc.setArcYLoc((float)(y0 + y_offset*cos_or));
    return pcurvature;
  }

  /**
   * Fit a circle to the data and return the arc of it running from the first to the last point.
   */
  public static Arc fitDeepCircularArcToData(IPointSeqIterator iterator) {
    Point p_centroid = new Point();
    Circle circle = fitCircleToDataThomasAndChan(iterator, p_centroid);
    float center_x = circle.getCenterX();
    float center_y = circle.getCenterY();
    float radius = circle.getRadius();
    float target_dir_to_point_cloud = (center_x == p_centroid.getXf() && center_y == p_centroid.getYf())?0.0f:(Fmath.atan2(center_y-p_centroid.getYf(), p_centroid.getXf() - center_x));
    IPoint p_tail = iterator.getFirstPoint();
    IPoint p_mid = iterator.getMidPoint();
    IPoint p_head = iterator.getLastPoint();
    float starting_x = p_tail.getXf();
    float starting_y = p_tail.getYf();
    float stopping_x = p_head.getXf();
    float stopping_y = p_head.getYf();
    float mid_x = p_mid.getXf();
    float mid_y = p_mid.getYf();
    float starting_dir = Fmath.atan2(center_y-starting_y,starting_x - center_x);
    // Straightened against starting_dir so the difference is the swept angle, without a 2π jump.
    float stopping_dir = Geometry.straightenOutOrientation( 
                                  Fmath.atan2(center_y-stopping_y, stopping_x - center_x),
                                  starting_dir, 0);
    float ave_dir = (starting_dir + stopping_dir)/2.0f;
    float or;
    float total_angle;
    Point p_tmp = new Point();
    float mid_dir = Fmath.atan2(center_y - mid_y, mid_x - center_x);
    // This finds the point on the chord nearest the mid point. If it lands within 1e-5 of an end
    // point, the mid point projects beyond the chord's ends.
    Geometry.pointOnLineSegmentSpecifiedLineNearestPoint(p_tail, p_head, p_mid, p_tmp);
    float xx = p_tmp.getXf();
    float yy = p_tmp.getYf();
    boolean g_180_p;
    // The arc wraps past 180 degrees if the mid point lies opposite the average end direction,
    // or if it projects onto one of the end points.
    if ( (Fmath.abs(Fmath.within_180_Bounds(ave_dir - mid_dir)) > Fmath.F_PI_OVER_2) || 
         (Fmath.equal(xx, starting_x, 1.0e-05f) && Fmath.equal(yy, starting_y, 1e-05f)) ||
         (Fmath.equal(xx, stopping_x, 1.0e-05f) && Fmath.equal(yy, stopping_y, 1e-05f))) {
      g_180_p = true;          
      // Long way round: the middle direction is the short-way average plus π. For ends at 0 and 1
      // rad with the mid point at π, ave_dir ≈ 3.64 and total_angle = 1 - 2π ≈ -5.28, the opposite
      // sign to the short way.
      ave_dir = (starting_dir + stopping_dir + Fmath.F_2PI)/2.0f;
      or = ( stopping_dir > starting_dir) ? (( starting_dir + stopping_dir)/2.0f + Fmath.F_PI_OVER_2) : 
                ( (starting_dir + stopping_dir)/ 2.0f - Fmath.F_PI_OVER_2 );
      total_angle = ( stopping_dir > starting_dir) ? ( stopping_dir - starting_dir - Fmath.F_2PI) :
        (Fmath.F_2PI - (starting_dir - stopping_dir));  
    } else {
      g_180_p = false;
      ave_dir = (starting_dir + stopping_dir)/2.0f;
      or = ( stopping_dir > starting_dir) ? (( starting_dir + stopping_dir)/2.0f + Fmath.F_PI_OVER_2) : 
        ( (starting_dir + stopping_dir)/ 2.0f - Fmath.F_PI_OVER_2 );
      // Short way: the extent is signed by the direction of travel from the first point to the
      // last.
      total_angle = ( stopping_dir - starting_dir );
    }
    or = Fmath.within_180_Bounds(or);

    // The location is the circle point at ave_dir, with y subtracted to match the negated-y
    // angles. The length is the unsigned extent times the radius.
    Arc arc = new Arc(center_x + radius*Fmath.cos(ave_dir), center_y - radius*Fmath.sin(ave_dir), 
                      or, Fmath.abs(total_angle * radius), total_angle, circle);

    return arc;
  }  




  /**
   * Fit a Circle through the data contained in the iterator.  Return the resulting circle, and the center of mass
   * of the data through the p_centroid parameter.
   */
  public static Circle fitCircleToDataThomasAndChan(IPointSeqIterator iterator, Point p_centroid) {
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    float N, sum_x2, sum_y2, sum_x3, sum_y3, sum_xy2, sum_x2y, sum_x, sum_y, sum_xy;
    N = sum_x2 = sum_y2 = sum_x3 = sum_y3 = sum_xy2 = sum_x2y = sum_x = sum_y = sum_xy = 0.0f;

    // The centroid pass clones the iterator itself, so my_iterator is still at the start for the
    // loop below.
    getCentroid( iterator, p_centroid);
    float xc = p_centroid.getXf();
    float yc = p_centroid.getYf();
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      // Shift to reduce round-off error
      float x = this_point.getXf() - xc;
      float y = this_point.getYf() - yc;
      float x2 = x*x;
      float y2 = y*y;
      sum_x += x;
      sum_y += y;
      sum_x2 += x2;
      sum_y2 += y2;
      sum_xy += x*y;
      sum_x2y += x2*y;
      sum_xy2 += x*y2;
      sum_x3 += x*x2;
      sum_y3 += y*y2;
      N += 1.0f;
    }
    // The centre solves the linear 2x2 system [a1 b1; a2 b2]·c = [c1; c2], which is solved by
    // Cramer's rule below.
    float a1 = 2.0f*(sum_x*sum_x-N*sum_x2);
    float a2 = 2.0f*(sum_x*sum_y-N*sum_xy);
    float b1 = a2;
    float b2 = 2.0f*(sum_y*sum_y-N*sum_y2);
    float c1 = sum_x2*sum_x - N*sum_x3 + sum_x*sum_y2 - N*sum_xy2;
    float c2 = sum_x2*sum_y - N*sum_y3 + sum_y*sum_y2 - N*sum_x2y;
    float a1b2ma2b1 = a1*b2-a2*b1;
    // Collinear points make the determinant zero. Replacing it with 1e-5 avoids division by zero
    // and typically yields a very distant centre and a huge radius.
    if (Fmath.abs(a1b2ma2b1) == 0.0f) {
      a1b2ma2b1 = 1.0e-05f;
    }
    float center_x = (c1*b2-c2*b1)/a1b2ma2b1;
    float center_y = (a1*c2-a2*c1)/a1b2ma2b1;
    // The radius is the RMS distance from the centre, with the mean of (x-cx)² + (y-cy)² expanded
    // into the sums. The points (1,0), (0,1), (-1,0), (0,-1) give centre (0,0) and radius 1.
    float radius = Fmath.sqrt((sum_x2 - 2.0f*sum_x*center_x+N*center_x*center_x+
                               sum_y2 - 2.0f*sum_y*center_y+N*center_y*center_y)/N);
    center_x += xc;
    center_y += yc;
    return new Circle(center_x, center_y, radius);

  }




  /**
   * Return the largest distance of the data pointed to by the iterator from the arc.  The result is
   * never less than the larger of a fixed ratio of the arclength and DEFAULT_MM_DIST.
   */
  public static float circularArcFitQualityMaxDeviation(IPointSeqIterator iterator, Arc arc) {
    IPointSeqIterator my_iterator = (IPointSeqIterator)iterator.clone();
    OrientedPoint nearest_point_on_arc = new OrientedPoint();
    float d2;		
    // The result has a floor of max(arc length / 400, 0.5). An arc of length 300 never reports
    // less than 0.75, and empty data returns exactly the floor.
    float min_max_dist = Fmath.max(arc.getArcLength()/400.0f, DEFAULT_MM_DIST);
    float max_d2 = Fmath.square(min_max_dist);
		
    while (my_iterator.hasMoreElements()) {
      IPoint this_point = (IPoint)my_iterator.nextElement();
      Geometry.pointOnCircularArcNearestPoint(arc, this_point, nearest_point_on_arc);
      d2 = Geometry.twoPointDistanceSquared(this_point, nearest_point_on_arc);
      max_d2 = Fmath.max(d2, max_d2);
    }
    float fq_max_dev = Fmath.sqrt(max_d2);
    return fq_max_dev;
  }
  

  


  /**
   * A point that remembers its index in the original point sequence.
   */
  static class IndexPoint extends Point {
    /**
     * The point's index in the original sequence, with -1 meaning not set. The split pass relies
     * on it to know where each segment's data ends.
     */
    int i_index;
    IndexPoint() {
      i_index = -1;
    }
    IndexPoint(IPoint point) {
      m_f_x = point.getXf();
      m_f_y = point.getYf();
      i_index = -1;
    }
    IndexPoint(IPoint point, int index) {
      m_f_x = point.getXf();
      m_f_y = point.getYf();
      i_index = index;
    }
    int getIndex() {
      return i_index;
    }
    void setIndex(int index) {
      i_index = index;
    }
  }
  



  /**
   * Default distance tolerance for the split and merge polyline approximation.
   */
  public static final float DEFAULT_SPLIT_AND_MERGE_DISTANCE_TOLERANCE = TokenGeometry.SMALLEST_FEATURE_SIZE*DEFAULT_SPLIT_AND_MERGE_DISTANCE_TOLERANCE_FACTOR;




  /**
   * The default value for the limit on the number of (split,merge) iterations for polyline
   * segmentation (see below.)
   */
  static final int SPLIT_AND_MERGE_MAX_ITERATIONS = 100;

  /**
   * Approximate the point sequence by a polyline.  Segments whose farthest data point lies beyond the tolerance
   * are split there, and vertices lying within the tolerance of the line through their neighbours are merged away,
   * until the error is within the tolerance or the iteration limit is reached.
   */
  public static Path splitAndMergeApproximate(IPointSeqIterator path_iterator,
                                              float f_distance_tolerance) {
    // Starting at twice the tolerance forces at least one pass when the tolerance is positive. A
    // zero or negative tolerance skips the loop and returns only the first and last points.
    float max_error = 2.0f*f_distance_tolerance;
    int iter = 0;
    Path sm_approx = new Path();
    IndexPoint front_ip = new IndexPoint(path_iterator.getFirstPoint(), 0);
    sm_approx.insert(0, front_ip);
    IndexPoint back_ip = new IndexPoint(path_iterator.getLastPoint(), path_iterator.getSize()-1);
    sm_approx.add(back_ip);
    // At most SPLIT_AND_MERGE_MAX_ITERATIONS passes run, so the result may still exceed the
    // tolerance.
    while ((max_error > f_distance_tolerance) && (iter++ < SPLIT_AND_MERGE_MAX_ITERATIONS)) {
      // Each pass needs a fresh clone, because splitting reads it strictly forward across all
      // segments in turn.
      IPointSeqIterator path_iterator_copy = (IPointSeqIterator)path_iterator.clone();	
      max_error = splitPolylineWhereNecessary(sm_approx, path_iterator_copy, f_distance_tolerance);	
      max_error = Fmath.max(max_error, mergePolylineWhereNecessary(sm_approx,f_distance_tolerance));
    }
    return new Path(sm_approx);
  }

  static float splitPolylineWhereNecessary(Path sm_approx, IPointSeqIterator path_iterator, 
                                           float distance_tol) {
    float max_error = 0.0f;
    PathIterator sm_approx_iterator = sm_approx.elements();
    float this_max_dist;
    IndexPoint interceding_point;
		
    interceding_point = new IndexPoint();
    // Vertices must stay in increasing index order, because segmentMaxDistToCurve continues
    // reading the shared iterator from where the previous segment stopped.
    IndexPoint segment_end_ipoint = (IndexPoint)sm_approx_iterator.nextElement();
    while (sm_approx_iterator.hasMoreElements()) {
      IndexPoint segment_start_ipoint = segment_end_ipoint;
      segment_end_ipoint = (IndexPoint)sm_approx_iterator.nextElement();
      this_max_dist = segmentMaxDistToCurve(segment_start_ipoint, segment_end_ipoint, 
                                            path_iterator, interceding_point);
      max_error = Fmath.max(this_max_dist, max_error);
      if (this_max_dist > distance_tol) {
        // Split the segment at its farthest data point.
        sm_approx_iterator.retreat();
        sm_approx.insert(sm_approx_iterator, interceding_point);
        sm_approx_iterator.advance();
      }
      // The inserted object now belongs to the path, and reusing it would move that vertex.
      interceding_point = new IndexPoint(); // Not the same point
    }
    return max_error;
  }



  static float segmentMaxDistToCurve(IndexPoint ip_segment_start, IndexPoint ip_segment_end, 
                                     IPointSeqIterator path_iterator, IndexPoint interceding_point) {
    int segment_end_index = ip_segment_end.getIndex();
    // Data points are read from the iterator's current position up to, but not including, the end
    // vertex's index. The end vertex itself is read by the next segment.
    int path_index = path_iterator.index();
    Point p_temp = new Point();
    float max_dist = 0.0f;
    float this_dist;
    // Coincident ends occur, for example, in a closed stroke, where the line through the two ends
    // is undefined.
    if ((ip_segment_start.getXf() == ip_segment_end.getXf()) && (ip_segment_start.getYf() == ip_segment_end.getYf())) {
      // Degenerate segment: measure the distance to its start point.
      for (; path_index < segment_end_index; path_index++) {
        IPoint path_point = (IPoint)path_iterator.nextElement();
        this_dist = Geometry.twoPointDistanceSquared(ip_segment_start, path_point);
        // interceding_point is written only for a positive distance. If every point lies on the
        // segment it stays untouched, 0 is returned, and no split happens for a non-negative
        // tolerance.
        if (this_dist > max_dist) {
          max_dist = this_dist;
          interceding_point.setX( path_point.getXf() );
          interceding_point.setY( path_point.getYf() );
          interceding_point.setIndex(path_index);
        }
      }
    } else {
      for (; path_index < segment_end_index; path_index++) {
        IPoint path_point = (IPoint)path_iterator.nextElement();
        Geometry.pointOnLineSegmentSpecifiedLineNearestPoint(ip_segment_start, ip_segment_end, path_point, p_temp);
        this_dist = Geometry.twoPointDistanceSquared(path_point, p_temp);
        if (this_dist > max_dist) {
          max_dist = this_dist;
          interceding_point.setX( path_point.getXf() );
          interceding_point.setY( path_point.getYf() );
          interceding_point.setIndex(path_index);
        }
      }
    }
    return Fmath.sqrt(max_dist);
  }



  static float mergePolylineWhereNecessary(Path sm_approx, float distance_tol) {
    float max_error = 0.0f;
    PathIterator sm_approx_iterator = sm_approx.elements();
    Point p_temp = new Point();
		
    // With fewer than three vertices there is no middle vertex to remove.
    if (sm_approx.size() < 3) {
      return 0.0f;
    }
    IndexPoint p_segment_mid = (IndexPoint)sm_approx_iterator.nextElement();
    IndexPoint p_segment_end = (IndexPoint)sm_approx_iterator.nextElement();
    float this_dist;
	
    while (sm_approx_iterator.hasMoreElements()) {
      IndexPoint p_segment_start = p_segment_mid;
      p_segment_mid = p_segment_end;
      p_segment_end = (IndexPoint)sm_approx_iterator.nextElement();
      Geometry.pointOnLineSegmentSpecifiedLineNearestPoint(p_segment_start, p_segment_end, p_segment_mid, p_temp);
      this_dist = Geometry.twoPointDistance(p_segment_mid, p_temp);
      // A NaN distance is treated as infinite, so the vertex is kept and the returned error
      // exceeds any tolerance.
      if (Float.isNaN(this_dist)) {
        this_dist = Float.MAX_VALUE;
      }
      max_error = Fmath.max(this_dist, max_error);
      if (this_dist < distance_tol) {
        // Remove the middle vertex.
        PathIterator sm_approx_iterator_clone = (PathIterator)sm_approx_iterator.clone();
        // The iterator has just returned the end vertex, so stepping back two lands on the middle
        // one.
        sm_approx_iterator_clone.retreat(2);
        sm_approx.remove(sm_approx_iterator_clone.asDListIterator());
        p_segment_mid = p_segment_start;
      }
    }
    return max_error;
  }


  
  /**
   * Return the direction of each edge between successive points.  If 'fClosed' is true, the last entry holds the
   * direction of the edge from the last point back to the first.  Returns null for fewer than two points.
   */
  public static float[] getAngles(IPointSequence points, boolean fClosed) {
    Point one, center;
    float[] angles = (float[]) null;
    
    int numPoints = points.getNumberOfPoints();
    if(numPoints < 2)
      return null;
    
    if(fClosed) {
      // Closed sequences get one edge per point, with the closing edge last: three points give 3
      // angles closed and 2 open.
      angles = new float[numPoints];
      center = points.getIthPoint(numPoints - 1);
      one  = points.getIthPoint(0);
      angles[numPoints-1] = Geometry.angleRadial(center,one);
      center = one;
    }
    else {
      angles = new float[numPoints - 1];
      center = points.getIthPoint(0);
    }
    
    for(int i = 1; i < numPoints; i++) {
      one = points.getIthPoint(i);
      angles[i-1] = Geometry.angleRadial(center,one);
      center = one;
    }
    
    return angles;
  }

  /**
   * Return the change in direction between successive edges, each within 180 degrees.  If 'fClosed' is true,
   * the last entry holds the change from the closing edge to the first edge.
   */
  public static float[] getDeltaAngles(IPointSequence points, boolean fClosed) {
    float[] angles = getAngles(points,fClosed);
    if (angles == null)
      return null;
    // The loop overwrites angles[0], and its original value is still needed for the closing delta.
    float angle0 = angles[0];
    
    for(int i = 0; i < (angles.length - 1); i++)
      angles[i] = Fmath.within_180_Bounds(angles[i+1] - angles[i]);
    // angles[length-1] still holds the closing-edge direction, because the loop writes only up to
    // index length-2.
    if(fClosed)
      angles[angles.length - 1] = Fmath.within_180_Bounds(angle0 - 
                                                          angles[angles.length - 1]);
    
    return angles;
  }
}
