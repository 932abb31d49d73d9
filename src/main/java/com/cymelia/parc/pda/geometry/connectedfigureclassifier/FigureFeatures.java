package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveStructure;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** Stores numerical features of a ConnectedFigure2 intended
 for classifying or guessing the class.
 Example features include the area of the figure and its
 perimeter and its eccentricity, etc.;
 These features can be normalized for differences in size;
 for many features this requires knowing the image from
 which they were extracted.
 */
public class FigureFeatures extends PPDRoot implements Serializable {

  // basic element types.
  // these are long-form and full-words because
  // they may be used in the attribute relation file format
  // used by Weka
  public float m_f_outerAreaNorm;
  public float m_f_perimeterNorm;
  public float m_f_eccentricity;
  public float m_f_wiggliness;
  public float m_f_perimeterAreaRatio;
  public float m_f_bboxDiagonalNorm;

  public float m_f_distanceToEdgeNorm;

  public int m_i_numSkeletons;
  public int m_i_numSkeletonJunctions;
  public int m_i_numSkeletonEnds;
  public float m_f_skeletonsLengthNorm;
  public float m_f_maxRadiusNorm;

  public float m_f_maxRadiusPerimeterRatio;
  public float m_f_skeletonPerimeterRatio;

  public int m_i_numOuterCorners;
  public int m_i_numInternalContours;
  public float m_f_innerAreaNorm;
  public int m_i_numInnerCorners;

  public float m_f_innerOuterAreaRatio;
  
  public float m_f_hullAreaNorm;
  public float m_f_hullPerimeterAreaRatio;
  public float m_f_innerHullAreaNorm;
  public float m_f_innerOuterHullAreaRatio;

  public void describe() {
    DebugOutput.println(
                        "m_f_outerAreaNorm " + 
                        m_f_outerAreaNorm + "\n" +
                        "m_f_perimeterNorm " +
                        m_f_perimeterNorm + "\n" +
                        "m_f_eccentricity " + 
                        m_f_eccentricity + "\n" +
                        "m_f_wiggliness " + 
                        m_f_wiggliness + "\n" +
                        "m_f_perimeterAreaRatio " + 
                        m_f_perimeterAreaRatio + "\n" +
                        "m_f_bboxDiagonalNorm " + 
                        m_f_bboxDiagonalNorm + "\n" +
                        "m_f_distanceToEdgeNorm " + 
                        m_f_distanceToEdgeNorm + "\n" +
                        "m_i_numSkeletons " + 
                        m_i_numSkeletons + "\n" +
                        "m_i_numSkeletonJunctions " + 
                        m_i_numSkeletonJunctions + "\n" +
                        "m_i_numSkeletonEnds " + 
                        m_i_numSkeletonEnds + "\n" +
                        "m_f_skeletonsLengthNorm " + 
                        m_f_skeletonsLengthNorm + "\n" +
                        "m_f_maxRadiusNorm " + 
                        m_f_maxRadiusNorm + "\n" +
                        "m_i_numOuterCorners " + 
                        m_i_numOuterCorners + "\n" +
                        "m_i_numInternalContours " + 
                        m_i_numInternalContours + "\n" +
                        "m_f_innerAreaNorm " + 
                        m_f_innerAreaNorm + "\n" +
                        "m_i_numInnerCorners " + 
                        m_i_numInnerCorners + "\n" +
                        "m_f_innerOuterAreaRatio " + 
                        m_f_innerOuterAreaRatio + "\n" +
                        "m_f_skeletonPerimeterRatio " + 
                        m_f_skeletonPerimeterRatio + "\n" +
                        "m_f_maxRadiusPerimeterRatio " + 
                        m_f_maxRadiusPerimeterRatio + "\n" +
                        "m_f_hullAreaNorm " + 
                        m_f_hullAreaNorm + "\n" +
                        "m_f_hullPerimeterAreaRatio " + 
                        m_f_hullPerimeterAreaRatio + "\n" +
                        "m_f_innerHullAreaNorm " + 
                        m_f_innerHullAreaNorm + "\n" +
                        "m_f_innerOuterHullAreaRatio " + 
                        m_f_innerOuterHullAreaRatio
                        );
  }

  /** The feature names, in order, in a static array for convenience.
   */
  public static String[] sm_str_allFeatureNames = {
    "m_f_outerAreaNorm",
    "m_f_perimeterNorm",
    "m_f_eccentricity",
    "m_f_wiggliness",
    "m_f_perimeterAreaRatio",
    "m_f_bboxDiagonalNorm",

    "m_f_distanceToEdgeNorm",

    "m_i_numSkeletons",
    "m_i_numSkeletonJunctions",
    "m_i_numSkeletonEnds",
    "m_f_skeletonsLengthNorm",
    "m_f_maxRadiusNorm",

    "m_i_numOuterCorners",
    "m_i_numInternalContours",
    "m_f_innerAreaNorm",
    "m_i_numInnerCorners",

    "m_f_innerOuterAreaRatio",
    "m_f_skeletonPerimeterRatio",
    "m_f_maxRadiusPerimeterRatio",
    "m_f_hullAreaNorm",
    "m_f_hullPerimeterAreaRatio",
    "m_f_innerHullAreaNorm",
    "m_f_innerOuterHullAreaRatio"
  };

  /** Return all the strings naming all the FigureFeatures members
   as a DList.
   */
  public static DList getAllFeatureNamesAsDList() {
    // The order follows sm_str_allFeatureNames, which differs from the field declaration order.
    // Code that matches features by position must use this array.
    DList dlist = new DList();
    for (int i =0; i< sm_str_allFeatureNames.length; i++) {
      dlist.add(sm_str_allFeatureNames[i]);
    }
    return dlist;
  }

  /**
   * A negative value turns length filtering off: all spines, junctions and ends are counted as
   * reported. Zero or more filters by number of points.
   */
  public static int sm_i_cF2MinimumSpineLengthToConsider = 5;
  public static int getCF2MinimumSpineLengthToConsider() {
    return sm_i_cF2MinimumSpineLengthToConsider;
  }
  public static void setCF2MinimumSpineLengthToConsider(
                                                        int i_cF2MinimumSpineLengthToConsider) {
    sm_i_cF2MinimumSpineLengthToConsider =
      i_cF2MinimumSpineLengthToConsider;
  }

  /** factor for low-pass filtration for computing wiggliness,
   for ex-post-facto exponential decay;
   this is the old signal part.
   */
  public static final float sm_f_ALPHA = 0.125f;

  /** factor for low-pass filtration for computing wiggliness,
   for ex-post-facto exponential decay;
   this is the new signal part.
   */
  public static final float sm_f_ONE_MINUS_ALPHA = 1 - sm_f_ALPHA;

  /** Two pi, as a float. */
  static final float MY_2PI = (float)(2 * Math.PI);
  /** Pi plus a small tolerance. */
  static final float PI_PLUS_EPSILON = 3.1416f;

  static final long serialVersionUID = -8307737749063846285L;


  /** For constructing an array of features from
   a test set.
   @return an initialized FigureFeatures[]
   */
  public static FigureFeatures[] fill(ConnectedFigure2[] cfigs,
                                      int i_imageHeight, int i_imageWidth) {
    // A null entry in cfigs leaves a null at the same index of the result.
    int i_length = cfigs.length;
    FigureFeatures[] ffArray = new FigureFeatures[i_length];
    for (int i = 0; i< i_length; i++) {
      if (cfigs[i] != null) {
        FigureFeatures features = new FigureFeatures();
        features.fill(cfigs[i], i_imageHeight, i_imageWidth);
        ffArray[i] = features;
      }
    }
    return ffArray;
  }
  
  public FigureFeatures() { }

  public FigureFeatures(ConnectedFigure2 cf2) {
    // Assumes a 1000 by 1000 image, so the Norm features and m_f_distanceToEdgeNorm are relative
    // to 1000 pixels.
    fill(cf2, 1000, 1000);
  }

  /** Load up this object with the appropriate features
   from a particular cf2.
   A few of the features depend on the image, so in general
   running this on a testing set we will need to pass in
   the source image height and width that corresponds to
   the cf2 in question.
   */
  public void fill(ConnectedFigure2 cfig,
                   int i_imageHeight, int i_imageWidth) {
    // Read once so every count in this fill uses the same threshold, even if the static setter is
    // called meanwhile.
    int i_minimumSpineLength = getCF2MinimumSpineLengthToConsider();
    int i, i_length;
    // do anything that iterates over the outer contour first,
    // so we don't have to go to a helper function.
    CurveArray outerContour = cfig.getContours().elementAt(0);

    // iterate over the outer contour for perimeter, area,
    // and wiggliness at the same time.
    i_length = outerContour.getNumberOfPoints();
    float f_x, f_y;
    float last_x, last_y, f_area_sum = 0;
    float orientation_estimate;
    // orientation estimate is smoothed with an exponential decay,
    // done as an ex post facto filter
    float last_orientation_estimate = 2.36f;
    float this_curvature, this_orientation_estimate;
    float f_sum_curvature_squared = 0;

    // closed path: the last segment wraps back to the first point
    Point[] points = outerContour.getPoints();
    // The outer contour must have at least one point; an empty one throws here.
    last_x = f_x = points[0].getXf();
    last_y = f_y = points[0].getYf();

    // perimeter is the sum of the segment lengths
    float dxdt, dydt, f_perimeter = 0, dt;

    // The pass with i == i_length closes the path from the last point back to the first, so there
    // are i_length segments.
    for (i=1; i<=i_length; i++) {
      if (i < i_length) {
        f_x = points[i].getXf();
        f_y = points[i].getYf();
      } else {
        // don't create any new points
        f_x = points[0].getXf();
        f_y = points[0].getYf();
      }
      // this is a piece of the area over 2,
      // in other words, a triangle created
      // by the current segment plus
      // the origin:
      f_area_sum += f_x * (f_y - last_y) - f_y * (f_x - last_x);
      dxdt = f_x - last_x;
      dydt = f_y - last_y;
      dt = (float)Math.sqrt(dxdt*dxdt + dydt*dydt);
      f_perimeter += dt;
      // wiggliness:
      // this estimate as arc tangent is quantized,
      // so we filter it with a moving average with exponential decay:
      // p(n) = alpha*p(n-1) + (1-alpha)*err(n)
      // The segment angle is first unwrapped so that the
      // difference from the previous angle is at most about PI.

      orientation_estimate = (float)Math.atan2(dydt, dxdt);
      // Unwrapped against the smoothed previous estimate, not the raw previous segment angle.
      orientation_estimate = StraightenOutOrientation(orientation_estimate,
                                                      last_orientation_estimate,
                                                      false);
      // With ALPHA 0.125 the new estimate is 1/8 old plus 7/8 new. Old 0 and new 1.0 give 0.875.
      this_orientation_estimate = sm_f_ALPHA * last_orientation_estimate 
        + sm_f_ONE_MINUS_ALPHA * orientation_estimate;
      // Curvature is the change in the smoothed estimate, so isolated quantization jumps are
      // damped.
      this_curvature = this_orientation_estimate - last_orientation_estimate;
      f_sum_curvature_squared += this_curvature * this_curvature;
      last_orientation_estimate = this_orientation_estimate;
      last_x = f_x;
      last_y = f_y;
    }
    
    // bounding box
    float f_min_x = cfig.getBoundingBoxUpperLeftX();
    float f_min_y = cfig.getBoundingBoxUpperLeftY();
    float f_max_x = cfig.getBoundingBoxLowerRightX();
    float f_max_y = cfig.getBoundingBoxLowerRightY();
    float f_bbox_width = f_max_x - f_min_x;
    float f_bbox_height = f_max_y - f_min_y;

    int[] i_areaHolder = new int[1];
    float f_linearNorm;
    float f_areaNorm;
    float f_figArea;
    // normalize by the image height
    f_linearNorm = i_imageHeight;
    // Height alone sets both the linear and the area norm; width is used only for the edge
    // distance.
    f_areaNorm = i_imageHeight * i_imageHeight;
    
    // abs because the sign of the sum depends on the contour's traversal direction.
    f_figArea = Math.abs(f_area_sum / 2);
    m_f_outerAreaNorm = f_figArea / f_areaNorm;
    m_f_perimeterNorm = f_perimeter / f_linearNorm;
    // i_areaHolder[0] is read after this call; the inner-area features below are an area minus it.
    m_f_eccentricity = cfig.getBitmap().eccentricity(i_areaHolder);
    // i_length still holds the outer contour's point count here; it is reused for spines below, so
    // this line must stay before that loop.
    m_f_wiggliness = 100 * ( (f_sum_curvature_squared-0.5f) / i_length);
    // Equals 1 for a circle: (2πr)² / (4π·πr²). A unit square gives 16 / 4π ≈ 1.27. Zero area
    // gives infinity.
    m_f_perimeterAreaRatio = (f_perimeter * f_perimeter) / (4 * (float)Math.PI * f_figArea);
    m_f_bboxDiagonalNorm = (Fmath.sqrt((f_bbox_height * f_bbox_height +
                                        f_bbox_width * f_bbox_width)) /
                            f_linearNorm);

    // Smallest of the left, top, right and bottom gaps. It is negative if the bounding box extends
    // past the given image size.
    float f_minx = Fmath.min(i_imageWidth - f_max_x,  f_min_x);
    float f_miny = Fmath.min(i_imageHeight - f_max_y,  f_min_y);
    m_f_distanceToEdgeNorm = Fmath.min(f_minx, f_miny) / f_linearNorm;

    // get the skeleton (spines)
    // max radius
    // junctions, ends
    if (cfig.getSpines() != null) {
      if (i_minimumSpineLength >= 0) {
        // count only spines of at least the minimum length
        m_i_numSkeletons = 0;
        Vector spines = cfig.getSpines();
        for (i=0; i<spines.size(); i++) {
          if (((Spine)(spines.elementAt(i))).
              getNumberOfPoints() >= i_minimumSpineLength) {
            m_i_numSkeletons++;
          }
        }
      }
      else {
        m_i_numSkeletons = cfig.getSpines().size();
      }
      // sum the number of points of all spines, regardless of length.
      m_f_skeletonsLengthNorm = 0;
      m_f_skeletonPerimeterRatio = 0;
      Enumeration enumerator = cfig.getSpines().elements();
      while (enumerator.hasMoreElements()) {
        // Counts every spine regardless of length, unlike m_i_numSkeletons when filtering is on.
        i_length = ((CurveArray)(enumerator.nextElement())).getNumberOfPoints();
          m_f_skeletonsLengthNorm += i_length;
          // in case we want to normalize with perimeter:
          m_f_skeletonPerimeterRatio += i_length;
      }
      m_f_skeletonPerimeterRatio /= f_perimeter;
      // normalize by the image height
      m_f_skeletonsLengthNorm /= f_linearNorm;
    }
    else {
      m_i_numSkeletons = 0;
      m_f_skeletonsLengthNorm = 0;
      m_f_skeletonPerimeterRatio = 0;
    }

    // with a minimum spine length, a junction counts only if at least 2
    // of its curves are long enough; with exactly one, it counts as an end.
    m_i_numSkeletonEnds = 0;
    if (i_minimumSpineLength < 0) {
      m_i_numSkeletonJunctions = (cfig.getJunctions() != null) ?
        cfig.getJunctions().size() : 0;
    }
    else {
      m_i_numSkeletonJunctions = 0;
      Vector junctions = cfig.getJunctions();
      if (junctions != null) {
        for (i=0; i<junctions.size(); i++) {
          int i_numAtLeast = ((Junction)(junctions.elementAt(i))).
            getNumberOfCurvesAtLeastThisLength(i_minimumSpineLength); 
          if (i_numAtLeast >= 2) {
            // real junction
            m_i_numSkeletonJunctions++;
          }
          else if (i_numAtLeast == 1) {
            // spine end:
            m_i_numSkeletonEnds++;
          }
        }
      }
    }

    if (i_minimumSpineLength < 0) {
      // Overwrites the count, so with filtering off, junctions contribute nothing to ends.
      m_i_numSkeletonEnds = (cfig.getEnds() != null) ?
        cfig.getEnds().size() : 0;
    }

    else {
      Vector ends = cfig.getEnds();
      if (ends != null) {
        for (i=0; i<ends.size(); i++) {
          int i_numAtLeast = ((Junction)(ends.elementAt(i))).
            getNumberOfCurvesAtLeastThisLength(i_minimumSpineLength); 
          if (i_numAtLeast > 0) {
            m_i_numSkeletonEnds++;
          }
          // else, no connection: not added to the count
        }
      }
    }

    // Truncated to int before both radius features are computed.
    int i_maxRadius = (int)(cfig.getMaximumRadius());
    // normalized by image height
    m_f_maxRadiusNorm = i_maxRadius / f_linearNorm;

    m_f_maxRadiusPerimeterRatio = i_maxRadius / f_perimeter;

    // outer (convex) corners.
    m_i_numOuterCorners = cfig.getNumberOfOutsideCorners();

    // contours: the '-1' adjusts for the outer contour
    m_i_numInternalContours = cfig.getContours().size() - 1;
    // Clamped at 0 when i_areaHolder[0] exceeds the contour area.
    m_f_innerAreaNorm = Fmath.max(0.0f, (f_figArea - i_areaHolder[0]) / f_areaNorm);

    m_f_innerOuterAreaRatio = Fmath.max(0.0f, (f_figArea - i_areaHolder[0]) / f_figArea);

    if (m_i_numInternalContours != 0) {
      m_i_numInnerCorners = 0;
      Enumeration enumerator = cfig.getContours().elements();
      // Element 0 is the outer contour; only inner contours add corners.
      enumerator.nextElement(); // skip the first (outer) contour
      while (enumerator.hasMoreElements()) {
        CurveArray innerContour = (CurveArray)(enumerator.nextElement());
        m_i_numInnerCorners +=
          CurveStructure.findCornerIndices(
                                          innerContour, true).size();
      }
    }
    else {
      m_i_numInnerCorners = 0;
    }

    // convex hull of the outer contour
    outerContour = cfig.getContours().elementAt(0);
    float[] f_hullAreaAndPerimeter = outerContour. getCCWConvexHull().
      closedPathAreaAndPerimeter();
    // abs so the result does not depend on the sign convention of closedPathAreaAndPerimeter.
    float f_hullArea = Fmath.abs(f_hullAreaAndPerimeter[0]);
    float f_hullPerimeter = f_hullAreaAndPerimeter[1];
    m_f_hullAreaNorm = f_hullArea / f_areaNorm;
    m_f_hullPerimeterAreaRatio = 
      (f_hullPerimeter * f_hullPerimeter) /
      (4 * (float)Math.PI * f_hullArea);

    m_f_innerHullAreaNorm = (f_hullArea - i_areaHolder[0]) / f_areaNorm;
    m_f_innerOuterHullAreaRatio = Fmath.max(0.0f, (f_hullArea - i_areaHolder[0]) / f_hullArea);
  }

  /** Unwraps an orientation by multiples of 2 PI so that it differs
   from the previous orientation by no more than about PI.
   If straighten_out_180_degrees_p is set and the difference is exactly
   PI, the previous orientation is returned.
   */
  float StraightenOutOrientation (float this_orientation,
                                  float prev_orientation,
                                  boolean straighten_out_180_degrees_p) {
    // Shifts by 2π until within PI_PLUS_EPSILON of the previous value. For this=3.0 and prev=-3.0
    // the difference is 6.0, so 3.0-2π ≈ -3.283 is returned, with a difference of 0.283.
    float absdor = Math.abs(this_orientation - prev_orientation);
    // fill passes false, so this branch never runs from there. Recursive calls also pass false.
    if ((absdor == Math.PI) && straighten_out_180_degrees_p) {
      return prev_orientation;
    }
    
    // The tolerance sits slightly above π so that a difference that rounds just past π in float is
    // kept rather than shifted.
    if (absdor <= PI_PLUS_EPSILON) {
      return this_orientation;
    }
    else {
      if (this_orientation > prev_orientation) {
        return StraightenOutOrientation(this_orientation - MY_2PI,
                                        prev_orientation, false);
      }
      else {
        return StraightenOutOrientation(this_orientation + MY_2PI,
                                        prev_orientation, false);
      }
    }
  }
  
}
