/*
 * Models an oriented rectangle as a centre, an orientation, a length along that orientation and an
 * aspect ratio (width divided by length), on top of the LSegment fields. A pose can be built from
 * coordinates, another segment, an axis-aligned bounding box, or a fit to a point list. It can be
 * moved, rotated, scaled or stretched about a pivot, and turned in quarter turns. It also yields
 * its four corners and scores how alike two poses are. Width is never stored: it is always length
 * times aspect ratio, so changing the length alone also changes the width.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.IMatrixTransform;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

public class Pose extends LSegment implements IStretch,IMatrixTransform {
  // Methods
  public Pose(double d_x, double d_y, double d_or, double d_l,
              double d_aspect_ratio) {
    // The double arguments are narrowed to float, so any precision beyond float is lost here.
    super( (float) d_x, (float) d_y, (float) d_or, (float) d_l);
    m_f_aspect_ratio = (float) d_aspect_ratio;
 }

  public Pose(float f_x, float f_y, float f_or, float f_l,
              float f_aspect_ratio) {
    super(f_x, f_y, f_or, f_l);
    m_f_aspect_ratio = f_aspect_ratio;
  }

  public Pose(int i_x, int i_y, float f_or, float f_l, float f_aspect_ratio) {
    super(i_x, i_y, f_or, f_l);
    m_f_aspect_ratio = f_aspect_ratio;
  }


  public Pose(LSegment lsegment, float aspect_ratio) {
    super(lsegment);
    m_f_aspect_ratio = aspect_ratio;
  }

  public Pose(Pose aPose) {
    super(aPose);
    m_f_aspect_ratio = aPose.m_f_aspect_ratio;
  }


  /**
   * An aspect ratio of 0 makes getWidth return 0 whatever the length.
   */
  public Pose() {
    m_f_aspect_ratio = 0f;
  }

  public Pose(float x_loc, float y_loc) {
    // With zero orientation and zero length, this pose is just a point at the given location.
    super(x_loc, y_loc, (float) 0.0, (float) 0.0);
    m_f_aspect_ratio = (float) 0.0;
  }


  public Pose(BoundingBox bbox, int qor) {
    // The centre is the midpoint of the box corners. For example, a horizontal box from (10,20) to
    // (30,60) gives centre (20,40), orientation 0, length 20 and aspect 40/20 = 2. The same box as
    // vertical gives orientation π/2, length 40 and aspect 0.5.
    m_f_x = (bbox.getUL_X() + bbox.getLR_X()) / (float) 2.0;
    m_f_y = (bbox.getUL_Y() + bbox.getLR_Y()) / (float) 2.0;
    // -1: undefined
    if (qor == Geometry.UNDEFINED) {
      DebugOutput.
      println(
      " Warning, Pose constructor sees a qor of Geometry.UNDEFINED (undefined), defaulting to HORIZONTAL");
    }

    // 202: horizontal
    if ( (qor == Geometry.HORIZONTAL) || (qor == Geometry.UNDEFINED)) {
      m_f_or = (float) 0.0;
      //since horizontal, length determined by x extent of box
      m_f_length = bbox.getLR_X() - bbox.getUL_X();
      //width is determined by the y extent of the box
      float width = bbox.getLR_Y() - bbox.getUL_Y();
      // A box with no x extent has length 0, so this float division gives Infinity or NaN and does
      // not throw.
      m_f_aspect_ratio = width / m_f_length;
    } // end if (qor==horizontal etc..)

    else { //qor is vertical
      m_f_or = Fmath.F_PI_OVER_2;
      //length
      m_f_length = bbox.getLR_Y() - bbox.getUL_Y();
      //width
      float width = bbox.getLR_X() - bbox.getUL_X();
      m_f_aspect_ratio = width / m_f_length;
    } // end if/else on qor.
  } // end constructor

  /**
   * The copy keeps the centre while length and width trade places. For example, length 10 with
   * aspect 0.5 (width 5) becomes length 5 with aspect 2 (width 10). The orientation is passed
   * through within_180_Bounds after the quarter turn is added.
   */
  public Pose returnNewPoseRotatedBy_90() {
    Pose rotated_pose = new Pose(this);
    rotated_pose.setLength(m_f_length * m_f_aspect_ratio);
    rotated_pose.setAspectRatio(1.0f / m_f_aspect_ratio);
    rotated_pose.setOr(Fmath.within_180_Bounds(m_f_or + Fmath.F_PI_OVER_2));
    return rotated_pose;
  }


  public void setPoseParameters(Pose source_pose) {
    m_f_x = source_pose.getXf();
    m_f_y = source_pose.getYf();
    m_f_or = source_pose.getOr();
    m_f_length = source_pose.getLength();
    m_f_aspect_ratio = source_pose.getAspectRatio();
  }


  /**
   * sets this Pose to match the passed in bbox.
   * qor param specifies whether this bbox is horizontal / vert / undefined;
   * undefined is treated as horizontal.
   **/
  public void setPoseParameters(BoundingBox bbox, int qor) {
    // Gives the same result as the BoundingBox constructor, but updates this pose in place.
    m_f_x = (bbox.getUL_X() + bbox.getLR_X()) / (float) 2.0;
    m_f_y = (bbox.getUL_Y() + bbox.getLR_Y()) / (float) 2.0;
    // -1: undefined
    if (qor == Geometry.UNDEFINED) {
      DebugOutput.
      println(
      " Warning, Pose constructor sees a qor of Geometry.UNDEFINED (undefined), defaulting to HORIZONTAL");
    }

    // 202: horizontal
    if ( (qor == Geometry.HORIZONTAL) || (qor == Geometry.UNDEFINED)) {
      m_f_or = (float) 0.0;
      //since horizontal, length determined by x extent of box
      m_f_length = bbox.getLR_X() - bbox.getUL_X();
      //width is determined by the y extent of the box
      float width = bbox.getLR_Y() - bbox.getUL_Y();
      m_f_aspect_ratio = width / m_f_length;
    } // end if (qor==horizontal etc..)

    else { //qor is vertical
      m_f_or = Fmath.F_PI_OVER_2;
      //length
      m_f_length = bbox.getLR_Y() - bbox.getUL_Y();
      //width
      float width = bbox.getLR_X() - bbox.getUL_X();
      m_f_aspect_ratio = width / m_f_length;
    } // end if/else on qor.
  } // end setPoseParameters


  public static Pose fitPose(Collection<IPoint> point_list) {
    DList ipoint_dlist;
	  // Only an ArrayList or a HashSet is converted; any other Collection returns null without
	  // fitting. A HashSet hands its points to the fitter in hash order, not insertion order.
	  if(point_list instanceof ArrayList)
		  ipoint_dlist = Util.arrayListToDList((ArrayList<?>)point_list);
	  else if(point_list instanceof HashSet)
		  ipoint_dlist = Util.hashSetToDList((HashSet<?>)point_list);
	  else
		  return null;
	  PathIterator iterator = new PathIterator(ipoint_dlist);
      return PointSequenceAuxClass.fitPose(iterator, null);
  }

  public static Pose fitPose(DList point_list) {
    PathIterator iterator = new PathIterator(point_list);
    return PointSequenceAuxClass.fitPose(iterator, null);

  }

  /**
   * Same as the version above, but the requested orientation pose_or is passed on to the fitter.
   */
  public static Pose fitPose(float pose_or, DList point_list) {
    PathIterator iterator = new PathIterator(point_list);
    return PointSequenceAuxClass.fitPose(pose_or, iterator, null);

  }


  public synchronized float getAspectRatio() {
    return m_f_aspect_ratio;
  }

  public synchronized void setAspectRatio(float f_aspect_ratio) {
    m_f_aspect_ratio = f_aspect_ratio;
  }

  /**
   * Width is derived on each call. For example, length 20 with aspect 2 gives 40.
   */
  public synchronized float getWidth() {
    return m_f_length *
        m_f_aspect_ratio;
  }

  public synchronized float getLength() {
    return m_f_length;
  }

  public synchronized float getOrientation() {
    return m_f_or;
  }


  public synchronized void setWidth(float f_new_width) {
    // With zero length no ratio can give the requested width, so the aspect ratio falls back to 1
    // and the requested width is dropped; getWidth then returns 0.
    if (m_f_length == 0.0) {
      m_f_aspect_ratio = 1.0f;
    }
    else {
      m_f_aspect_ratio = f_new_width / m_f_length;
    }
  }

//  Progressively reorients the Pose to match the angle passed in
//  in increments of 90 degrees.

  public void jivePose_90(float reference_angle) {
    // 0.7854 is about π/4, half of one quarter turn, so the recursion stops once the orientation
    // is within that of the reference. The raw difference is compared without wrapping angles.
    float absdor = Math.abs(m_f_or - reference_angle);
    if (absdor < 0.7854F) {
      return;
    }
    // Each step swaps length and width (length times aspect, then aspect inverted) and moves the
    // orientation π/2 toward the reference. For example, orientation 2.0 with reference 0 takes
    // one step to about 0.429 and then stops.
    if (m_f_or > reference_angle) { // subtract 90 degree
      m_f_length *= m_f_aspect_ratio;
      m_f_aspect_ratio = 1.0f / m_f_aspect_ratio;
      m_f_or -= Fmath.F_PI_OVER_2;
      jivePose_90(reference_angle);
    }
    else { // add 90 degree
      m_f_length *= m_f_aspect_ratio;
      m_f_aspect_ratio = 1.0f / m_f_aspect_ratio;
      m_f_or += Fmath.F_PI_OVER_2;
      jivePose_90(reference_angle);
    }
  }

  public void describe() {
    DebugOutput.println("Pose:(" + m_f_x + ", " + m_f_y + ", " + m_f_or +
                ", " + m_f_length + ", " + m_f_aspect_ratio + ")");
  }

  public void print() {
    DebugOutput.print("zpr(" + m_f_x + ", " + m_f_y + ")");
  }

  public void translate(float f_dx, float f_dy) {
    m_f_x += f_dx;
    m_f_y += f_dy;
  }


  /**
   * The centre orbits the pivot by f_dtheta and the orientation gains the same amount; the
   * orientation is not wrapped afterwards.
   */
  public void rotate(float f_dtheta, Point pivot) {
    float px = pivot.getXf();
    float py = pivot.getYf();
    float r = Geometry.twoPointDistance(m_f_x, m_f_y, px, py);
    m_f_or += f_dtheta;

    // if the distance is 0, no need to do the rest
    if (r != 0.0F) {
      // The y difference is taken as py minus y because y grows downward. For example, pivot
      // (0,0), centre (1,0) and f_dtheta π/2 move the centre to about (0,-1), upward on screen.
      float theta = Fmath.atan2(py - m_f_y, m_f_x - px); // phi
      theta += f_dtheta;
      m_f_x = px + r * Fmath.cos(theta);
      m_f_y = py - r * Fmath.sin(theta);
    }
  }


  /**
   * The aspect ratio is left alone, so width scales with length. The centre's distance from the
   * pivot is scaled along the same screen-convention angle used by rotate.
   */
  public void scale(float f_magFactor, Point pivot) {
    float px = pivot.getXf();
    float py = pivot.getYf();
    float r = Geometry.twoPointDistance(m_f_x, m_f_y, px, py);
    m_f_length *= f_magFactor;

    // if the distance is 0, no need to do the rest
    if (r != 0.0F) {
      float theta = Fmath.atan2(py - m_f_y, m_f_x - px); // phi
      r *= f_magFactor;
      m_f_x = px + r * Fmath.cos(theta);
      m_f_y = py - r * Fmath.sin(theta);
    }
  }

  /** stretch the pose along the x axis */
  public void stretchX(float x_scale_factor, Point pivot) {
    stretch(x_scale_factor, 1.0f, pivot);
  }

  /** stretch the pose along the y axis */
  public void stretchY(float y_scale_factor, Point pivot) {
    stretch(1.0f, y_scale_factor, pivot);
  }

  /**
   * Stretches the two ends of the length axis and the centre about the pivot. The new length is
   * the distance between the stretched ends, and the orientation is rebuilt from the scaled cosine
   * and sine. The aspect ratio is kept, so width follows the new length.
   */
  public void stretch(float xsf, float ysf, Point pivot) {
    Point p1 = new Point();
    Point p2 = new Point();
    float width = m_f_length * m_f_aspect_ratio;
    float cos = Fmath.cos(m_f_or);
    float sin = Fmath.sin(m_f_or);
    float px = pivot.getXf();
    float py = pivot.getYf();

    float d = m_f_length / 2.0f;
    // The ends lie half a length either side of the centre; y subtracts the sine because y grows
    // downward. For example, orientation 0 and length 10 stretched by xsf 2 about the centre gives
    // ends at ±10 and length 20, with orientation atan2(0,2) = 0.
    p1.setX(m_f_x + d * cos);
    p1.setY(m_f_y - d * sin);
    p2.setX(m_f_x - d * cos);
    p2.setY(m_f_y + d * sin);

    Geometry.stretchLoc(p1, xsf, ysf, pivot);
    Geometry.stretchLoc(p2, xsf, ysf, pivot);
    m_f_length = Geometry.twoPointDistance(p1, p2);
    // The pose itself is stretched as a location, which moves its centre.
    Geometry.stretchLoc(this, xsf, ysf, pivot);
    m_f_or = Fmath.atan2(ysf * Fmath.sin(m_f_or),
                         xsf * Fmath.cos(m_f_or));
  }


  /**
   * Fills a point the caller supplies, so no new Point is allocated; the overload below returns a
   * fresh one.
   */
  public void getDefaultPivotCenter(Point pivot) {
    pivot.setX(m_f_x);
    pivot.setY(m_f_y);
  }

  public Point getDefaultPivotCenter() {
    return new Point(m_f_x, m_f_y);
  }


  /** twoPoseSimilarityCost(p1,p2)
*
* high value means high cost i.e. low similarity */
  public static float twoPoseSimilarityCost(Pose p1, Pose p2,
                                            float ndist_factor,
                                            float dor_factor,
                                            float dscale_factor,
                                            boolean tell) {
    // The cost is a weighted sum of three terms: centre distance normalised by both scales,
    // orientation difference, and scale difference. A factor of 0 drops its term.
    // jiveOrientation_180 adjusts or2 relative to or1 before the absolute difference is taken.
    float or1 = p1.getOr();
    float or2 = p2.getOr();
    float scale1 = TokenGeometry.sizeLengthToScale(p1.getLength());
    float scale2 = TokenGeometry.sizeLengthToScale(p2.getLength());
    float ndist = TokenGeometry.normalizedDistance(Geometry.
      twoPointDistance(p1, p2),
      scale1, scale2);
    float abs_dor = Fmath.abs(Geometry.jiveOrientation_180(or2, or1) - or1);
    float dscale = Fmath.abs(scale1 - scale2);

    float ndist_cost = ndist * ndist_factor;
    float dor_cost = abs_dor * dor_factor;
    float dscale_cost = dscale * dscale_factor;

    if (tell) {
      DebugOutput.println(" ndist " + ndist + " " + ndist_cost +
                  " abs_dor: " + abs_dor + " " + dor_cost +
                  " dscale: " + dscale + " " + dscale_cost +
                  " total: " + (ndist_cost + dor_cost + dscale_cost));
    }

    return(ndist_cost + dor_cost + dscale_cost);
  } // end twoPoseSimilarityCost


  /** twoPoseGrossSimilarityCost(p1,p2)
*
 *  Between 0 and 1.0: the greater the value, the less alike the two poses.
*/
  public static float twoPoseGrossSimilarityCost(Pose p1, Pose p2,
                                                 boolean tell) {

    float result;

    // Aspect ratios are floored at 0.1. This keeps each eccentricity denominator below at no less
    // than 1 - 0.5*0.9 = 0.55, so it stays positive.
    float ecc1 = Fmath.max(p1.getAspectRatio(), 0.1f);
    float ecc2 = Fmath.max(p2.getAspectRatio(), 0.1f);
    // two pole eccentricities

    float dx = p2.getXf() - p1.getXf();
    // dy is reversed so that gamma, the direction from p1 to p2, is measured with upward as
    // positive.
    float dy = p1.getYf() - p2.getYf(); // in screen coordinates

    float or1 = p1.getOr();
    float or2 = p2.getOr();

    float scale1 = TokenGeometry.sizeLengthToScale(p1.getLength());
    float scale2 = TokenGeometry.sizeLengthToScale(p2.getLength());
    float dscale = Fmath.abs(scale1 - scale2);

    float dist = Fmath.sqrt(dx * dx + dy * dy);
    float gamma;

    if (dx == 0.0f && dy == 0.0f) {
      gamma = 0.0f; // arbitrary
    } else {
      gamma = Fmath.within_180_Bounds(Fmath.atan2(dy, dx));
    }

    float dor = Fmath.within_90_Bounds(or2 - or1);

    // alpha1 is the angle between the line joining the centres and p1's axis. alpha2 uses gamma+π,
    // the direction back from p2 to p1.
    float alpha1 = Fmath.within_180_Bounds(gamma - or1);
    float alpha2 = Fmath.within_180_Bounds(gamma + Fmath.F_PI - or2);

    // A separation across a thin pose's axis counts for more. For example, ecc 0.1 with |sin
    // alpha| = 1 gives 1/0.55, about 1.82, while separation along the axis gives 1.
    float snd_eccentricity_factor1 = 1.0f /
        (1.0f - 0.5f * (1.0f - ecc1) * Fmath.abs(Fmath.sin(alpha1)));

    float d1 = TokenGeometry.normalizedDistance(dist, scale1, scale1) *
        snd_eccentricity_factor1 * GROSS_POSE_SIMILARITY_D1_FACTOR;

    // d/(d+1) maps any non-negative distance into [0,1); for example, d1 = 1 gives 0.5.
    float snd_factor1 = d1 / (d1 + 1.0f);

    float snd_eccentricity_factor2 = 1.0f /
        (1.0f - 0.5f * (1.0f - ecc2) * Fmath.abs(Fmath.sin(alpha2)));

    float d2 = TokenGeometry.normalizedDistance(dist, scale2, scale2) *
        snd_eccentricity_factor2 * GROSS_POSE_SIMILARITY_D1_FACTOR;

    float snd_factor2 = d2 / (d2 + 1.0f);

    float eccentricity_factor = Fmath.abs(ecc1 - ecc2);
    // The orientation difference is damped as the larger aspect ratio rises, so a pose closer to
    // square gives orientation less weight.
    float dor_eccentricity_factor = 1.0f - Fmath.max(ecc1, ecc2);
    float dorientation_factor = dor_eccentricity_factor *
        Fmath.abs(dor) / Fmath.F_PI_OVER_2; // range: 0 to 1

    float dscale_factor = dscale / (1.0f + dscale);

    // Each term acts as a separate chance of difference: the result is 1 minus the product of
    // their complements. For example, snd_factor1 = snd_factor2 = 0.5 with the other terms 0 gives
    // 1 - 0.625², which is 0.609375.
    result = 1.0f -
        (1.0f - snd_factor1 * GROSS_POSE_SIMILARITY_DISTANCE_FACTOR) *
        (1.0f - snd_factor2 * GROSS_POSE_SIMILARITY_DISTANCE_FACTOR) *
        (1.0f - eccentricity_factor) * (1.0f - dorientation_factor) *
        (1.0f - dscale_factor);

    if (tell) {
      DebugOutput.println("gross_similariy between poses " + p1.toString() +
                  " and " + p2.toString() +
                  " ecc1: " + ecc1 +
                  " ecc2: " + ecc2 +
                  " or1: " + or1 +
                  " or2: " + or2 +
                  " dor: " + dor +
                  " scale1: " + scale1 +
                  " scale2: " + scale2 +
                  " dscale: " + dscale +
                  " gamma: " + gamma +
                  " alpha1: " + alpha1 +
                  " alpha2: " + alpha2 +
                  " dist: " + dist +
                  " d1: " + d1 +
                  " snd_factor1: " + snd_factor1 +
                  " snd_eccentricity_factor1: " + snd_eccentricity_factor1 +
                  " d2: " + d2 +
                  " snd_factor2: " + snd_factor2 +
                  " snd_eccentricity_factor2: " + snd_eccentricity_factor2 +
                  " eccentricity_factor: " + eccentricity_factor +
                  " dor_eccentricity_factor: " + dor_eccentricity_factor +
                  " dorientation_factor: " + dorientation_factor +
                  " dscale_factor: " + dscale_factor +
                  " result: " + result);
    } // end if tell

    return result;
  } // end twoPoseGrossSimilarityCost


  /**
   * Fits one circular arc through both poses' end points and centres, six points in all. It
   * returns the largest deviation divided by the arc length and writes the arc length to
   * arc_length_passer[0], so the caller must pass an array of at least one element.
   */
  public static float twoPosesArcMaxDev(Pose pose1, Pose pose2,
                                        float[] arc_length_passer,
                                        boolean show) {

    SimpleEndToken[] pose1_ends =
        SimpleEndToken.returnSimpleEndsOfLSegment(pose1);
    SimpleEndToken[] pose2_ends =
        SimpleEndToken.returnSimpleEndsOfLSegment(pose2);
    DList point_list = new DList();

    Point p1 = new Point(pose1_ends[0].getXLoc(), pose1_ends[0].getYLoc());
    Point p2 = new Point(pose1_ends[1].getXLoc(), pose1_ends[1].getYLoc());
    Point p3 = new Point(pose2_ends[0].getXLoc(), pose2_ends[0].getYLoc());
    Point p4 = new Point(pose2_ends[1].getXLoc(), pose2_ends[1].getYLoc());
    Point p5 = new Point(pose1.getXf(), pose1.getYf());
    Point p6 = new Point(pose2.getXf(), pose2.getYf());

    point_list.add(p1);
    point_list.add(p2);
    point_list.add(p3);
    point_list.add(p4);
    point_list.add(p5);
    point_list.add(p6);

    Path path = new Path(point_list);
    OrientedPoint line_fit = path.fitLine();
    // can optimize by using orientation of pose 1 as a rough line fit
    BinaryPredicate point_proj_x_sort_predicate = new PointProjXSortPredicate(
      line_fit);
    // The points are ordered by their projection onto the fitted line, so the path runs along that
    // line instead of in insertion order.
    Sorting.sort(point_list, point_proj_x_sort_predicate);
    path = new Path(point_list);
    Arc arc = path.fitArc();
    float max_dev = path.circularArcFitQualityMaxDeviation(arc);
    float arc_length = arc.getArcLength();

    if (show) {
      path.view(2097152L, s.green);
      arc.view(0L, s.green);
      DebugOutput.println("max_dev: " + max_dev + " arc_length: " +
                  arc_length + " max_dev_factor: " + max_dev / arc_length);
    }

    arc_length_passer[0] = arc_length;
    // An arc length of 0 makes this float division give Infinity or NaN.
    return max_dev / arc_length;
  } // end twoPosesArcMaxDev


  /** returns the points of the 4 corners of each pose in the list */
  public DList returnPosesCornerPoints(DList pose_list) {
    // Collects four corners for each pose in the list, so n poses give 4n points; this pose's own
    // fields are not read.
    DList corner_point_list = new DList();
    Enumeration iterator = pose_list.elements();

    while (iterator.hasMoreElements()) {
      Pose this_pose = (Pose) iterator.nextElement();
      DList this_pose_corner_points = this_pose.returnCornerPoints();
      // the 4 corners of the pose
      corner_point_list = Util.nappend(this_pose_corner_points,
                                       corner_point_list);
    }
    return corner_point_list;
  } // end returnPosesCornerPoints

  /** returns the points of the 4 corners of the current pose. */
  public DList returnCornerPoints() {

    // The offsets split half the length along the axis and half the width across it, with y
    // growing downward. For example, centre (0,0), orientation 0, length 10 and width 4 give
    // (5,-2), (-5,-2), (-5,2), (5,2), going round the rectangle.
    float cos_or = Fmath.cos(getOr());
    float sin_or = Fmath.sin(getOr());
    float hlength = getLength() / 2.0f;
    float hwidth = getWidth() / 2.0f;
    float dxl = hlength * cos_or;
    float dyl = hlength * sin_or;
    float dxw = hwidth * sin_or;
    float dyw = hwidth * cos_or;
    Point point;
    DList point_list = new DList();

    // top right
    point = new Point(getXf() + dxl - dxw, getYf() - dyl - dyw);
    point_list.add(point);
    // top left
    point = new Point(getXf() - dxl - dxw, getYf() + dyl - dyw);
    point_list.add(point);
    // bottom left
    point = new Point(getXf() - dxl + dxw, getYf() + dyl + dyw);
    point_list.add(point);
    // bottom right
    point = new Point(getXf() + dxl + dxw, getYf() - dyl + dyw);
    point_list.add(point);

    return point_list;
  } // end returnCornerPoints


/** read in a string, file representation of poses and parse it into a list of poses */
  public static DList readPosesFromFile(String str_filename) {

    // Reads one pose per line, stopping at end of file or the first empty line. Null is returned
    // if the file cannot be opened or a read fails, but a parse exception from parsePoseFromString
    // escapes the method.
    DList pose_list = new DList();
    FileReader file_reader;
    BufferedReader buffered_reader;
    String string;

    try {
      file_reader = new FileReader(str_filename);
      if (file_reader == null) {
        DebugOutput.println("unable to open file " + file_reader);
      }
      buffered_reader = new BufferedReader(file_reader);
    } // end try
    catch (Exception e) {
      DebugOutput.println("unable to open file writer for " + str_filename +
                  " : " + e.getMessage());
      return null;
    } // end catch

    try {
    try {
      string = buffered_reader.readLine();
    } // end try

    catch (Exception e) {
      DebugOutput.println("unable to read string " + e.getMessage());
      return null;
    } // end catch

   while ((string != null) && (string.length() > 0)) {

     Pose pose = parsePoseFromString(string);
     pose_list.add(pose);

     try {
       string = buffered_reader.readLine();
     }
     catch (Exception e) {
       DebugOutput.println("unable to read string " + e.getMessage());
       return null;
     } // end catch
   } // end while string for reading lines



    return pose_list;
    } finally {
      try {
        buffered_reader.close();
      } catch (Exception e) {
        DebugOutput.println("unable to close file " + e.getMessage());
      }
    }
  } // end readPosesFromFile








/**
 * Expects five numbers separated by single spaces: x, y, orientation, length and aspect ratio.
 * With fewer fields, indexOf gives -1 and substring throws; a double or leading space yields an
 * empty field, and parseFloat throws NumberFormatException. For example, "10 20 0.5 30 0.25" gives
 * centre (10,20), orientation 0.5, length 30 and width 7.5.
 */
public static Pose parsePoseFromString(String string) {
  int left_index = 0;
  int right_index;

    // get x_loc

  right_index = string.indexOf(" ");
  String float_string = string.substring(left_index,right_index);
  float x_loc = Float.parseFloat(float_string);

    // y_loc

  left_index = right_index+1; // move on past whitespace
  right_index = string.indexOf(" ",left_index);
  float_string = string.substring(left_index,right_index);
  float y_loc = Float.parseFloat(float_string);

    // or

  left_index = right_index+1; // move on past whitespace
  right_index = string.indexOf(" ",left_index);
  float_string = string.substring(left_index,right_index);
  float or = Float.parseFloat(float_string);

    // length

  left_index = right_index+1; // move on past whitespace
  right_index = string.indexOf(" ",left_index);
  float_string = string.substring(left_index,right_index);
  float length = Float.parseFloat(float_string);

    // aspect_ratio

  left_index = right_index+1; // move on past whitespace
  // The last field runs to the end of the line, and parseFloat trims surrounding whitespace, so
  // trailing spaces are accepted.
  float_string = string.substring(left_index);

  float aspect_ratio = Float.parseFloat(float_string);

  // pack into a Pose

  Pose pose = new Pose(x_loc,y_loc,or,length,aspect_ratio);
  return pose;
  }
  // end parsePoseFromString
  public BoundingBox getPoseBoundingBox() {
    // Builds the same box as getBoundingBox.
    return new BoundingBox(this);
  }



  public BoundingBox getBoundingBox() {
    return new BoundingBox(this);	
  }
  public void applyMatrixTransform(Matrix transform) {
		DebugOutput.println("applyMatrixTransform(Matrix transform) not implemented for " + this.toString());
		
	}

  // Fields
  public static final float GROSS_POSE_SIMILARITY_D1_FACTOR = (float).6;
  /**
   * Because of this weight, each distance complement stays above 0.25, so distance alone can raise
   * the gross cost to at most 1 - 0.25², which is 0.9375.
   */
  public static final float GROSS_POSE_SIMILARITY_DISTANCE_FACTOR =
      (float).75;

  /**
   * Width divided by length; it is 0 for a pose built with no size.
   */
  protected float m_f_aspect_ratio;
  static final long serialVersionUID = -639876468879983883L;
}
