/*
 * Static geometry and scoring routines for tokens that carry a location, an orientation and a
 * scale. They convert between scale locations and pixel sizes, measure raw and scale-normalized
 * distances, build pairwise spatial relationships, and rate how well two curve end tokens form a
 * corner or line up. Other routines fit a pose to a polygon from a length-weighted
 * edge-orientation histogram, measure the gap between two corner lists, order boxes for reading,
 * filter tokens by pose size and find dominant box dimensions. SMALLEST_FEATURE_SIZE and
 * NICE_WIDE_RADIUS_FACTOR are mutable statics that the default-size overloads read. The three
 * Satyagraha alignment-quality routines write into shared public static scratch points, so
 * concurrent calls overwrite each other's intermediate values. Cost methods grow as a pair fits
 * worse, and the quality methods grow as it fits better.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.lanbetix.pda.stats.StatsComputer1D;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.math.IMatrixTransform;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Every method and field here is static; the nested comparator classes are the only types with
 * instance state.
 */
public final class TokenGeometry {
  //constants:

  public static final float IGNORE_FLOAT = -10101.0f;

  //size bounds
  static final float Q_FOR_MAG_FACTOR = 0.69314718f;
  static final float LOG_SIGMA_MIN_HALFSIZE = -0.69314718f;
  /**
   * Offset L0 in the scale/size conversions. With it at 0, scale location 0 maps to size 1, and
   * each added unit of scale multiplies size by exp(0.69314718) = 2.
   */
  static final float LOG_SIGMA_MIN = 0.0f;

  /**
   * Default pixel unit for every cost and quality routine whose overload omits a size; global and
   * writable through setSmallestFeatureSize. MAX_FIT_ARCLENGTH reads it once during class
   * initialization, when it is still 4, so it stays at 200 after any later change.
   */
  public static float SMALLEST_FEATURE_SIZE = 4.0f;

  /**
   * Weight on the normalized end-to-end distance in pureDistanceCost and
   * twoSimpleEndTokensCornerCost. The distance is divided by the feature size, passed through
   * Util.slopVariable with NORM_DIST_SLOP, then multiplied by this factor.
   */
  private static final float END_TO_END_CORNER_MEASURE_DIST_FACTOR = 0.5f;
  private static final float END_TO_END_CORNER_MEASURE_NORM_DIST_SLOP = 1.0f;
  /**
   * Weight on the amount returned by cornerMeasureSkewAmount when it is added to the corner
   * distance cost.
   */
  private static final float END_TO_END_CORNER_MEASURE_SKEW_FACTOR = 1.0f;
  /**
   * The three _SK constants feed cornerMeasureSkewAmount. The distance factor and slop factor
   * shape dist_gate, and DIST_SLOP_SK sets dist_tol = feature size * 0.5, which is 2 px at the
   * default size of 4.
   */
  private static final float END_TO_END_CORNER_MEASURE_DIST_SLOP_FACTOR_SK = 0.5f;
  private static final float END_TO_END_CORNER_MEASURE_DIST_FACTOR_SK = 1.0f;
  private static final float END_TO_END_CORNER_MEASURE_DIST_SLOP_SK = 0.5f;

  /**
   * Alpha weights for cornerMeasureSkewAmount: CM_ALPHA_* acts on |alpha1 + alpha2| and
   * CM_ALPHA_B_* on the sign-selected alpha parts, each passed through slopVariable with its TOL
   * before weighting.
   */
  private static final float CM_ALPHA_TOL = 0.9f; //no extra cost will be assessed below this value
  private static final float CM_ALPHA_FACTOR = 0.8f;
  private static final float CM_ALPHA_B_TOL = 0.5f; //no extra cost
  private static final float CM_ALPHA_B_FACTOR = 1.0f;
  /**
   * Per-pixel skew rates, each divided by the feature size before use. Positive projected x
   * offsets cost five times as much as negative ones (2.0 against 0.4), so at size 4 a 2 px
   * forward offset costs 1.0 and a 2 px backward one costs 0.2.
   */
  private static final float CM_SKEW_NEG_X_COST_FACTOR = 0.4f; //per pixel
  private static final float CM_SKEW_POS_X_COST_FACTOR = 2.0f; //per pixel
  private static final float CM_SKEW_Y_COST_FACTOR = 1.0f; //per pixel

  /**
   * Weights for the far and near alignment costs: SKEW scales alignmentMeasureSkewAmount, DOR and
   * DOR_SLOP act on the endpoint orientation mismatch, and DIST with NORM_DIST_SLOP gives the
   * distance term added by the near variant.
   */
  private static final float END_TO_END_ALIGNMENT_MEASURE_SKEW_FACTOR = 3.0f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_DOR_FACTOR = 2.0f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_DOR_SLOP = 0.2f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_DIST_FACTOR = 1.2f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_NORM_DIST_SLOP = 1.0f;
  /**
   * Counterparts of the corner _SK constants, used by alignmentMeasureSkewAmount for its dist_gate
   * and dist_tol.
   */
  private static final float END_TO_END_ALIGNMENT_MEASURE_DIST_SLOP_FACTOR_SK = 0.5f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_DIST_FACTOR_SK = 1.0f;
  private static final float END_TO_END_ALIGNMENT_MEASURE_DIST_SLOP_SK = 0.5f;

  private static final float AM_ALPHA_TOL = 0.8f; //no extra cost will be assessed below this value
  private static final float AM_ALPHA_FACTOR = 1.0f;
  /**
   * With the negative-x rate at zero, an offset behind an end adds nothing to the alignment skew;
   * only forward and sideways offsets cost.
   */
  private static final float AM_SKEW_NEG_X_COST_FACTOR = 0.0f; //per pixel
  private static final float AM_SKEW_POS_X_COST_FACTOR = 2.0f; //per pixel
  private static final float AM_SKEW_Y_COST_FACTOR = 1.0f; //per pixel

  private static final int MIN_DESIRED_SECTION_HLENGTH = 4;

  public static float getSmallestFeatureSize() {
    return SMALLEST_FEATURE_SIZE;
  }

  /**
   * Changes the size used by every later default-size call across the program, because the field
   * is static. MAX_FIT_ARCLENGTH is not recomputed.
   */
  public static void setSmallestFeatureSize(float sfs) {
    SMALLEST_FEATURE_SIZE = sfs;
  }

  /**
   * Inverse of sizeLengthToScale: size = exp(scale * Q + L0). For example, scale 2 gives
   * exp(1.386) = 4.
   */
  public static float scaleToSizeLength(float scale_loc) {
    //mag_factor = exp(Q*(L-L0))  ==> scale_loc = (LN(mag_factor)-L0)/Q
    return Fmath.exp(scale_loc * Q_FOR_MAG_FACTOR + LOG_SIGMA_MIN);
  }

  /**
   * Size 8 gives ln 8 / 0.693 = 3. The size must be positive for the logarithm to be finite.
   */
  public static float sizeLengthToScale(float size_length) {
    //L = L0 + ln(mag_factor)/Q
    return (Fmath.log(size_length) - LOG_SIGMA_MIN) / Q_FOR_MAG_FACTOR;
  }

  /**
   * Converts a ratio of sizes to a difference of scale locations: a factor of 4 gives 2.
   */
  public static float magFactorToDeltaScale(float mag_factor) {
    return Fmath.log(mag_factor) / Q_FOR_MAG_FACTOR;
  }

  /**
   * Inverse of magFactorToDeltaScale; each scale location is also passed here directly to get that
   * scale's pixel factor.
   */
  public static float deltaScaleToMagFactor(float delta_scale) {
    return Fmath.exp(delta_scale * Q_FOR_MAG_FACTOR);
  }

  /**
   * Divides a pixel distance by the mean pixel factor of the two scales. The equal-scale branch is
   * the same formula with the mean taken over one value. For example, distance 10 at scales 1 and
   * 2 has factors 2 and 4, so the result is 20 / 6 = 3.33.
   */
  public static float normalizedDistance(float distance, float scale1, float scale2) {
    if (scale1 == scale2) {
      return distance / TokenGeometry.deltaScaleToMagFactor(scale1);
    }
    else {
      return (2.0f * distance) /
          (TokenGeometry.deltaScaleToMagFactor(scale1) +
              TokenGeometry.deltaScaleToMagFactor(scale2));
    }
  }

  /**
   * Exact inverse of normalizedDistance for the same pair of scales: 3.33 at scales 1 and 2
   * becomes 3.33 * 3 = 10 again.
   */
  public static float unNormalizedDistance(float ndistance, float s1, float s2) {
    if (s1 == s2) {
      return ndistance * TokenGeometry.deltaScaleToMagFactor(s1);
    }
    else {
      return ndistance * (TokenGeometry.deltaScaleToMagFactor(s1) +
                                                    TokenGeometry.deltaScaleToMagFactor(s2))
          / 2.0f;
    }
  }

  /**
   * Plain Euclidean distances between token centers, or between a token and a point. The squared
   * forms skip the square root for cheaper comparisons.
   */
  public static float tokenDistanceToLoc(ITokenLoc token, Point point) {
    return Fmath.sqrt(Fmath.square(token.getXLoc() - point.getXf()) +
                             Fmath.square(token.getYLoc() - point.getYf()));
  }

  public static float tokenDistanceSquaredToLoc(ITokenLoc token, IPoint ipoint) {
    return (Fmath.square(token.getXLoc() - ipoint.getXf()) +
            Fmath.square(token.getYLoc() - ipoint.getYf()));
  }

  public static float tokenDistanceToToken(ITokenLoc token1, ITokenLoc token2) {
    return Fmath.sqrt(Fmath.square(token1.getXLoc() - token2.getXLoc()) +
                             Fmath.square(token1.getYLoc() - token2.getYLoc()));
  }

  public static float tokenDistanceSquaredToToken(ITokenLoc token1, ITokenLoc token2) {
    return (Fmath.square(token1.getXLoc() - token2.getXLoc()) +
            Fmath.square(token1.getYLoc() - token2.getYLoc()));
  }

  /**
   * Normalizes by both tokens' pose scales, so a given normalized distance means a larger pixel
   * gap between large tokens than between small ones.
   */
  public static float tokenNDistanceToToken(ITokenPose token1, ITokenPose token2) {
    return TokenGeometry.normalizedDistance(
        Geometry.twoPointDistance(token1.getXLoc(), token1.getYLoc(), token2.getXLoc(),
                                  token2.getYLoc()),
        token1.getPoseScaleLoc(), token2.getPoseScaleLoc());
  }

  /**
   * The point has no scale of its own, so the caller supplies the scale location to average
   * against.
   */
  public static float tokenNDistanceToLoc(ITokenPose token1, Point loc, float point_scale_loc) {
    return TokenGeometry.normalizedDistance(
        Geometry.twoPointDistance(token1.getXLoc(), token1.getYLoc(), loc.getXf(), loc.getYf()),
        token1.getPoseScaleLoc(), point_scale_loc);
  }

  /**
   * Allocating wrapper; the five-argument overload below fills in every field of the result.
   */
  public static SpatialRelationship twoTokensSpatialRelationship(ITokenPose token1,
      ITokenPose token2, boolean negangle_p, boolean o180_symmetry_p) {
    SpatialRelationship sr = new SpatialRelationship();

    TokenGeometry.twoTokensSpatialRelationship(token1, token2, negangle_p, o180_symmetry_p, sr);

    return sr;
  }

   /**
    * The y difference is taken first-minus-second, so an angle grows toward smaller y. For
    * example, token2 at (10, -10) from token1 at the origin gives dx = 10, dy = 10 and 0.785 rad.
    * Coincident tokens get 0 rather than the value of atan2(0, 0).
    */
   public static float tokenDirToToken(ITokenLoc token1, ITokenLoc token2) {
     float dx = token2.getXLoc() - token1.getXLoc();
     float dy = token1.getYLoc() - token2.getYLoc();
     float gamma = (dx == 0.f && dy == 0.f) ? 0.f : Fmath.within_180_Bounds(Fmath.atan2(dy, dx));

     return gamma;
   }

  /**
   * Fills sr with distance, normalized distance, scale difference, orientation difference and the
   * two alphas. With o180_symmetry_p set, every angle is reduced modulo a half turn; otherwise it
   * is kept within a full turn.
   */
  public static void twoTokensSpatialRelationship(ITokenPose token1, ITokenPose token2,
                                            boolean negangle_p, boolean o180_symmetry_p,
                                            SpatialRelationship sr) {
    //two ITokenPose interfaces and dist, ndist and dscale
    float dx = token2.getXLoc() - token1.getXLoc();
    // Reversed y difference, matching tokenDirToToken, so gamma is measured with y growing
    // downward.
    float dy = token1.getYLoc() - token2.getYLoc();
    float dist = Geometry.twoPointDistance(token1.getXLoc(), token1.getYLoc(), token2.getXLoc(),
        token2.getYLoc());
    float ndist = TokenGeometry.normalizedDistance(dist, token1.getPoseScaleLoc(),
        token2.getPoseScaleLoc());
    // Positive when token1 sits at the larger scale location.
    float dscale = token1.getPoseScaleLoc() - token2.getPoseScaleLoc();
    float dtheta, alpha1, alpha2;

    //alpha1 is angle between the action axis and the t1 pose orientation
    //alpha2 is angle between the action axis and the t2 pose orientation

    if (o180_symmetry_p) {
      // In the symmetric case the alphas are pose minus gamma, the opposite sign convention from
      // the other branch, and both are measured from the same direction gamma.
      float gamma = (dx == 0.f && dy == 0.f) ? 0.f : Fmath.within_90_Bounds(Fmath.atan2(dy, dx));
      dtheta = Fmath.within_90_Bounds(token2.getPoseOr() - token1.getPoseOr());
      alpha1 = Fmath.within_90_Bounds(token1.getPoseOr() - gamma);
      alpha2 = Fmath.within_90_Bounds(token2.getPoseOr() - gamma);
    }
    else {
      //gamma is the angle from t1 to t2
      float gamma = (dx == 0.f && dy == 0.f) ? 0.f : Fmath.within_180_Bounds(Fmath.atan2(dy, dx));
      // With negangle_p, a half turn is added so that two tokens pointing in opposite directions
      // get dtheta 0. For example, orientations 0 and pi give pi + pi, which wraps to 0.
      dtheta = negangle_p ? Fmath.within_180_Bounds(
          token2.getPoseOr() - token1.getPoseOr() + 3.1415927f) :
          Fmath.within_180_Bounds(token2.getPoseOr() - token1.getPoseOr());
      // alpha2 uses the reverse direction gamma + pi, so each alpha is measured from its own token
      // toward the other. For example, token1 at the origin facing 0 and token2 at (10, 0) facing
      // pi give gamma = 0, alpha1 = 0 and alpha2 = 0 + pi - pi = 0.
      alpha1 = Fmath.within_180_Bounds(gamma - token1.getPoseOr());
      alpha2 = Fmath.within_180_Bounds(gamma + 3.1415927f - token2.getPoseOr());
    }

    sr.distance = dist;
    sr.dtheta = dtheta;
    sr.alpha1 = alpha1;
    sr.alpha2 = alpha2;
    sr.ndistance = ndist;
    sr.dscale = dscale;
  }

  /**
   * Same dtheta as twoTokensSpatialRelationship computes without o180 symmetry, without the
   * distance and alpha work.
   */
  public static float tokenDtheta(ITokenPose t1, ITokenPose t2, boolean negangle_p) {

    if (negangle_p) {
      return Fmath.within_180_Bounds(3.1415927f + t2.getPoseOr() - t1.getPoseOr());
    }
    else {
      return Fmath.within_180_Bounds(t2.getPoseOr() - t1.getPoseOr());
    }
  }

  /**
   * Fills only dtheta, alpha1 and alpha2 of sr. In the non-symmetric branch the half turn is
   * always added to dtheta, as if negangle_p were true. Distance fields are left as they were.
   */
  public static void computeTwoOPsAlphas(OrientedPoint t1, OrientedPoint t2, boolean o180_symmetry_p, SpatialRelationship sr) {
    float dx = t2.getXf() - t1.getXf();
    float dy = t1.getYf() - t2.getYf();

    if (o180_symmetry_p) {
      float gamma = (dx == 0.0f && dy == 0.0f) ? 0.0f : Fmath.within_90_Bounds(Fmath.atan2(dy, dx));
      sr.dtheta = Fmath.within_90_Bounds(t2.getOr() - t1.getOr());
      sr.alpha1 = Fmath.within_90_Bounds(t1.getOr() - gamma);
      sr.alpha2 = Fmath.within_90_Bounds(t2.getOr() - gamma);
    } else {
      //gamma is the angle from t1 to t2
      float gamma = (dx == 0.0f && dy == 0.0f) ? 0.0f : Fmath.within_180_Bounds(Fmath.atan2(dy, dx));
      sr.dtheta = Fmath.within_180_Bounds(t2.getOr() - t1.getOr() + 3.1415927f);
      sr.alpha1 = Fmath.within_180_Bounds(gamma - t1.getOr());
      sr.alpha2 = Fmath.within_180_Bounds(gamma + 3.1415927f - t2.getOr());
    }
  }

  /**
   * Same computation as the OrientedPoint overload, reading location and orientation through
   * ITokenPose.
   */
  public static void computeTwoOPsAlphas(ITokenPose t1, ITokenPose t2, boolean o180_symmetry_p, SpatialRelationship sr) {
    float dx = t2.getXLoc() - t1.getXLoc();
    float dy = t1.getYLoc() - t2.getYLoc();

    if (o180_symmetry_p) {
      float gamma = (dx == 0.0f && dy == 0.0f) ? 0.0f : Fmath.within_90_Bounds(Fmath.atan2(dy, dx));
      sr.dtheta = Fmath.within_90_Bounds(t2.getPoseOr() - t1.getPoseOr());
      sr.alpha1 = Fmath.within_90_Bounds(t1.getPoseOr() - gamma);
      sr.alpha2 = Fmath.within_90_Bounds(t2.getPoseOr() - gamma);
    }
    else {
      //gamma is the angle from t1 to t2
      float gamma = (dx == 0.0f && dy == 0.0f) ? 0.0f : Fmath.within_180_Bounds(Fmath.atan2(dy, dx));
      sr.dtheta = Fmath.within_180_Bounds(t2.getPoseOr() - t1.getPoseOr() + 3.1415927f);
      sr.alpha1 = Fmath.within_180_Bounds(gamma - t1.getPoseOr());
      sr.alpha2 = Fmath.within_180_Bounds(gamma + 3.1415927f - t2.getPoseOr());
    }
  }

  //average over token Locs
  public static Point averageTokensLocsDL(DList token_list) {
    // Arithmetic mean of the token locations. An empty list gives 0 / 0, which in float arithmetic
    // is NaN for both coordinates.
    float x_sum = 0.0f;
    float y_sum = 0.0f;

    Enumeration iterator = token_list.elements();

    while (iterator.hasMoreElements()) {
      ITokenLoc token = (ITokenLoc) iterator.nextElement();

      x_sum += token.getXLoc();
      y_sum += token.getYLoc();
    }

    return new Point(x_sum / (float) token_list.size(),
                     y_sum / (float) token_list.size());
  }

  //average over token Locs
  public static Point averageTokensLocs(List<? extends ITokenLoc> token_list) {
    // Same mean over a typed list; an empty list again yields NaN coordinates.
    float x_sum = 0.0f;
    float y_sum = 0.0f;

    for (ITokenLoc token : token_list) {
      x_sum += token.getXLoc();
      y_sum += token.getYLoc();
    }

    return new Point(x_sum / (float) token_list.size(),
        y_sum / (float) token_list.size());
  }

  //find the median location
  public static Point medianTokensLocs(List<ITokenLoc> token_list) {
    // Copies x and y into separate double arrays and takes each median independently, so the
    // result need not be the location of any single token.
    double x[] = new double[token_list.size()];
    double y[] = new double[token_list.size()];
    int i = 0;

    for (ITokenLoc token : token_list) {
      x[i] = token.getXLoc();
      y[i++] = token.getYLoc();
    }

    StatsComputer1D x_stats = new StatsComputer1D(x);
    StatsComputer1D y_stats = new StatsComputer1D(y);

    return new Point(x_stats.getMedian(), y_stats.getMedian());
  }

  //average orientation
  public static float averagePoseOrientations(DList ipose_list) {
    // A null or empty list returns 0 instead of dividing by zero.
    float or_sum = 0.0f;

    if (ipose_list == null || ipose_list.size() < 1) {
      return 0.0f;
    }

    Enumeration iterator = ipose_list.elements();

    //orientations are brought into line with the first element
    ITokenPose ipose = (ITokenPose) ipose_list.at(0);
    // Each orientation, including the first, goes through jiveOrientation_180 against the first
    // element's orientation before it is summed, so all terms are taken relative to one reference
    // before averaging.
    float initial_or = ipose.getPoseOr();

    while (iterator.hasMoreElements()) {
      ipose = (ITokenPose) iterator.nextElement();
      float this_or = ipose.getPoseOr();
      this_or = Geometry.jiveOrientation_180(this_or, initial_or);
      or_sum += this_or;
    }

    or_sum /= (float) ipose_list.size();

    return or_sum;
  }

  /**
   * Uses the global SMALLEST_FEATURE_SIZE.
   */
  public static float pureDistanceCost(float dist) {
    return TokenGeometry.pureDistanceCost(dist, SMALLEST_FEATURE_SIZE);
  }

  /**
   * Same distance term as the corner cost, for a bare distance. For example, dist 12 at size 4
   * gives norm_dist 3, which is slopped with tolerance 1 and then halved.
   */
  public static float pureDistanceCost(float dist, float smallest_feature_size) {
    float norm_dist = dist / smallest_feature_size;
    float norm_dist_slopped = Util.slopVariable(norm_dist, END_TO_END_CORNER_MEASURE_NORM_DIST_SLOP);
    float dist_cost = END_TO_END_CORNER_MEASURE_DIST_FACTOR * norm_dist_slopped;
    return dist_cost;
  }

  /**
   * Corner cost = distance term + skew term; tell > 0 only adds debug printing. When tell > 0 the
   * trace dereferences both ends' primary parents.
   */
  public static float twoSimpleEndTokensCornerCost(SimpleEndToken end1,
                                                   SimpleEndToken end2,
                                                   float smallest_feature_size,
                                                   int tell) {
    if (tell > 0) {
      DebugOutput.println(
          "twoSimpleEndTokensCornerCost  end1: " + end1.getIdString() + " CO: " +
          end1.getPrimaryParent().getIdString() + " end2: " + end2.getIdString() + " CO: " +
          end2.getPrimaryParent().getIdString() + " smlst_ftr_sz: " + smallest_feature_size);
    }

    // Distance between the two end tokens' locations, while the skew term below uses their
    // endpoint oriented points.
    float dist = Geometry.twoPointDistance(end1.getLoc(), end2.getLoc());
    float norm_dist = dist / smallest_feature_size;
    float norm_dist_slopped = Util.slopVariable(norm_dist, END_TO_END_CORNER_MEASURE_NORM_DIST_SLOP);
    float dist_cost = END_TO_END_CORNER_MEASURE_DIST_FACTOR * norm_dist_slopped;
    float skew_amount = TokenGeometry.cornerMeasureSkewAmount(end1.getEndpoint(), end2.getEndpoint(),
        smallest_feature_size, tell);
    // The skew factor is 1.0, so the skew amount enters unchanged.
    float skew_cost = END_TO_END_CORNER_MEASURE_SKEW_FACTOR * skew_amount;
    float corner_cost = dist_cost + skew_cost;

    if (tell > 0) {
      DebugOutput.println("dist: " + dist + "  " + dist_cost + " skew_amount: " +
                          skew_amount + "  " + skew_cost + " CORNER: " + corner_cost);
    }

    return corner_cost;
  }

  //skewness test: 0 skew is no cost
  private static float cornerMeasureSkewAmount(OrientedPoint op_end1, OrientedPoint op_end2,
      float smallest_feature_size, int tell) {
    //project the midpoint between the ends onto each end's axis
    Point n1pr = new Point();
    // Scores how far two endpoints are from meeting cleanly at a corner. The midpoint between them
    // is projected onto each end's axis, the x and y parts of those projections are charged per
    // pixel, and two alpha terms are gated by distance.
    Point n2pr = new Point();
    Point p_int = new Point((op_end1.getXf() + op_end2.getXf()) / 2.0f,
                            (op_end1.getYf() + op_end2.getYf()) / 2.0f);
    // n1pr and n2pr receive the midpoint projected onto each end's axis. The code reads x as the
    // along-axis part and y as the sideways part.
    Geometry.projectPointOntoAxis(op_end1, p_int, n1pr);
    Geometry.projectPointOntoAxis(op_end2, p_int, n2pr);

    if (tell > 0) {
      DebugOutput.println("before nx1pr: " + Util.formatPoint(n1pr) + Util.formatPoint(n2pr));
    }

    //the penalty is described in terms of "smallest_feature_size" units.
    float dist = Geometry.twoPointDistance(op_end1, op_end2);
    // The distance is expressed in feature-size units, so the same geometry costs the same at any
    // scale.
    float norm_dist = dist / smallest_feature_size;
    // dist_gate is capped at 1 and multiplies both alpha terms, so the angle penalties are
    // weighted by how far apart the ends are.
    float dist_gate = Fmath.min(1.0f,
                                Util.slopVariable(norm_dist * END_TO_END_CORNER_MEASURE_DIST_FACTOR_SK,
                      END_TO_END_CORNER_MEASURE_DIST_SLOP_FACTOR_SK));

    // Tolerance in pixels given to slopVariable for each projected offset: 2 px at the default
    // size of 4.
    float dist_tol = smallest_feature_size * END_TO_END_CORNER_MEASURE_DIST_SLOP_SK;

    if (tell > 0)
      DebugOutput.println("dist: " + dist + " norm_dist: " + norm_dist);

    float nx1pr = Util.slopVariable(n1pr.getXf(), dist_tol);
    float nx2pr = Util.slopVariable(n2pr.getXf(), dist_tol);
    // The two sideways parts are summed before the absolute value is taken, so equal offsets to
    // opposite sides cancel in the corner measure.
    float nypr = Util.slopVariable(Fmath.abs(n1pr.getYf() + n2pr.getYf()), dist_tol);

    float neg_x_cost_factor = CM_SKEW_NEG_X_COST_FACTOR / smallest_feature_size;
    float pos_x_cost_factor = CM_SKEW_POS_X_COST_FACTOR / smallest_feature_size;
    float y_cost_factor = CM_SKEW_Y_COST_FACTOR / smallest_feature_size;
    // Backward (negative) and forward (positive) offsets are charged at different rates. At size
    // 4, nx1pr = 2 costs 2 * 0.5 = 1.0, while nx1pr = -2 costs 2 * 0.1 = 0.2.
    float skew_x1 = (nx1pr < 0.0f) ? (-nx1pr) * neg_x_cost_factor : nx1pr * pos_x_cost_factor;
    float skew_x2 = (nx2pr < 0.0f) ? (-nx2pr) * neg_x_cost_factor : nx2pr * pos_x_cost_factor;
    float skew_y = nypr * y_cost_factor;

    SpatialRelationship sr = new SpatialRelationship();
    // Only alpha1 and alpha2 are read from sr; non-symmetric alphas are needed so their signs
    // survive.
    TokenGeometry.computeTwoOPsAlphas(op_end1, op_end2, false, sr);

    // Penalizes |alpha1 + alpha2|, so two ends whose alphas cancel escape this term.
    float alpha_term = CM_ALPHA_FACTOR *
        Util.slopVariable(Fmath.abs(sr.alpha1 + sr.alpha2), CM_ALPHA_TOL) * dist_gate;
    // dor is zero when the endpoint orientations differ by a half turn. Its sign picks which alpha
    // directions count in alpha_b: only the part of -alpha2 and alpha1 that agrees with sign_dor
    // adds cost, because of the max(0, ...) clamps.
    float dor = Fmath.within_180_Bounds(3.1415927f + op_end1.getOr() - op_end2.getOr());
    float sign_dor = Fmath.sign(dor);
    float alpha_b = CM_ALPHA_B_FACTOR *
        Util.slopVariable(Fmath.max(0.0f, sign_dor * -sr.alpha2) +
                          Fmath.max(0.0f, sign_dor * sr.alpha1), CM_ALPHA_B_TOL) * dist_gate;

    // The total is the plain sum of the alpha, alpha_b and three skew terms, with no further
    // normalization.
    float finall = alpha_term + alpha_b + skew_x1 + skew_x2 + skew_y;

    if (tell > 0) {
      DebugOutput.println("after nx1pr: " + nx1pr + " nypr: " + nypr + " nx2pr: " + nx2pr);
      DebugOutput.println("skx1: " + skew_x1 + " skx2: " + skew_x2 + " sky: " + skew_y);
      DebugOutput.println("alpha1: " + sr.alpha1 + " alpha2: " + sr.alpha2 +
                          " dist_gate: " + dist_gate + " alpha_term: " +
                          alpha_term + " alpha_b: " + alpha_b + " final skew: " + finall);
    }

    return finall;
  }

  /**
   * Far alignment cost = 3 * alignment skew + 2 * slopped |dor|. It has no distance term, so it
   * rates direction agreement for ends that may be far apart.
   */
  public static float twoSimpleEndTokensFarAlignmentCost(SimpleEndToken end1,
                                                         SimpleEndToken end2,
                                                         float smallest_feature_size,
                                                         int tell) {
    if (tell > 0) {
      DebugOutput.println(
          "twoSimpleEndTokensFarAlignmentCost  end1: " + end1.getIdString() + " CO: " +
          end1.getPrimaryParent().getIdString() + " end2: " + end2.getIdString() + " CO: " +
          end2.getPrimaryParent().getIdString() + " smlst_ftr_sz: " + smallest_feature_size);
    }

    float skew_amount = TokenGeometry.alignmentMeasureSkewAmount(end1.getEndpoint(),
        end2.getEndpoint(),
        smallest_feature_size, tell);
    float skew_cost = END_TO_END_ALIGNMENT_MEASURE_SKEW_FACTOR * skew_amount;

    // Zero when the endpoint orientations are exactly a half turn apart; the magnitude is what is
    // penalized.
    float dor = Fmath.within_180_Bounds(3.1415927f +
                                        end1.getEndpointOrientation() -
                                        end2.getEndpointOrientation());
    float dor_slopped = Util.slopVariable(Fmath.abs(dor), END_TO_END_ALIGNMENT_MEASURE_DOR_SLOP);
    float dor_cost = END_TO_END_ALIGNMENT_MEASURE_DOR_FACTOR * dor_slopped;

    float far_alignment_cost = skew_cost + dor_cost;

    if (tell > 0) {
      DebugOutput.println("dor: " + dor + "  " + dor_cost + " skew_amount: " +
                          skew_amount + "  " + skew_cost + " FAR_ALIGNMENT: " +
                          far_alignment_cost);
    }

    return far_alignment_cost;
  }

  /**
   * Near cost = a previously computed far cost + 1.2 * slopped normalized distance. Passing the
   * far cost in lets a caller that already has it skip recomputing the skew.
   */
  public static float twoSimpleEndTokensNearAlignmentCost(SimpleEndToken end1, SimpleEndToken end2, float far_alignment_cost, float smallest_feature_size, int tell) {

    float dist = Geometry.twoPointDistance(end1.getLoc(), end2.getLoc());
    float norm_dist = dist / smallest_feature_size;
    float norm_dist_slopped = Util.slopVariable(norm_dist, END_TO_END_ALIGNMENT_MEASURE_NORM_DIST_SLOP);
    float dist_cost =
        END_TO_END_ALIGNMENT_MEASURE_DIST_FACTOR * norm_dist_slopped;

    float near_alignment_cost = far_alignment_cost + dist_cost;

    return near_alignment_cost;
  }

  /**
   * Computes the far cost itself, then adds the same distance term, so it returns what the other
   * overload returns when given that far cost.
   */
  public static float twoSimpleEndTokensNearAlignmentCost(SimpleEndToken end1, SimpleEndToken end2, float smallest_feature_size, int tell) {
    float far_alignment_cost = twoSimpleEndTokensFarAlignmentCost(end1, end2, smallest_feature_size, tell);

    float dist = Geometry.twoPointDistance(end1.getLoc(), end2.getLoc());
    float norm_dist = dist / smallest_feature_size;
    float norm_dist_slopped = Util.slopVariable(norm_dist, END_TO_END_ALIGNMENT_MEASURE_NORM_DIST_SLOP);
    float dist_cost = END_TO_END_ALIGNMENT_MEASURE_DIST_FACTOR * norm_dist_slopped;

    float near_alignment_cost = far_alignment_cost + dist_cost;

    return near_alignment_cost;
  }

  /**
   * Alignment version of the skew measure. Each end's sideways offset is charged separately after
   * its own absolute value, so opposite offsets do not cancel. Backward offsets cost nothing here,
   * and there is no alpha_b term.
   */
  private static float alignmentMeasureSkewAmount(OrientedPoint op_end1, OrientedPoint op_end2,
      float smallest_feature_size, int tell) {
    Point n1pr = new Point();
    Point n2pr = new Point();
    Point p_int = new Point((op_end1.getXf() + op_end2.getXf()) / 2.0f,
                            (op_end1.getYf() + op_end2.getYf()) / 2.0f);
    Geometry.projectPointOntoAxis(op_end1, p_int, n1pr);
    Geometry.projectPointOntoAxis(op_end2, p_int, n2pr);

    if (tell > 0) {
      DebugOutput.println("before nx1pr: " + Util.formatPoint(n1pr) + Util.formatPoint(n2pr));
    }

    float dist = Geometry.twoPointDistance(op_end1, op_end2);
    float norm_dist = dist / smallest_feature_size;
    // Same gating as the corner measure, using the alignment _SK constants.
    float dist_gate =
        Fmath.min(1.0f,
                  Util.slopVariable(norm_dist * END_TO_END_ALIGNMENT_MEASURE_DIST_FACTOR_SK,
                      END_TO_END_ALIGNMENT_MEASURE_DIST_SLOP_FACTOR_SK));

    float dist_tol = smallest_feature_size * END_TO_END_ALIGNMENT_MEASURE_DIST_SLOP_SK;


    if (tell > 0) {
      DebugOutput.println("dist: " + dist + " norm_dist: " + norm_dist);
    }

    float nx1pr = Util.slopVariable(n1pr.getXf(), dist_tol);
    // Absolute sideways offsets are slopped per end, unlike the summed form in the corner measure.
    float ny1pr = Util.slopVariable(Fmath.abs(n1pr.getYf()), dist_tol);
    float nx2pr = Util.slopVariable(n2pr.getXf(), dist_tol);
    float ny2pr = Util.slopVariable(Fmath.abs(n2pr.getYf()), dist_tol);

    float neg_x_cost_factor = AM_SKEW_NEG_X_COST_FACTOR / smallest_feature_size;
    float pos_x_cost_factor = AM_SKEW_POS_X_COST_FACTOR / smallest_feature_size;
    float y_cost_factor = AM_SKEW_Y_COST_FACTOR / smallest_feature_size;
    float skew_x1 = (nx1pr < 0.0f) ? (-nx1pr) * neg_x_cost_factor : nx1pr * pos_x_cost_factor;
    float skew_y1 = ny1pr * y_cost_factor;
    float skew_x2 = (nx2pr < 0.0f) ? (-nx2pr) * neg_x_cost_factor : nx2pr * pos_x_cost_factor;
    float skew_y2 = ny2pr * y_cost_factor;

    SpatialRelationship sr = new SpatialRelationship();
    TokenGeometry.computeTwoOPsAlphas(op_end1, op_end2, false, sr);

    // Penalizes |alpha1 + alpha2| with the alignment tolerance and weight, gated by distance.
    float alpha_term = AM_ALPHA_FACTOR *
        Util.slopVariable(Fmath.abs(sr.alpha1 + sr.alpha2), AM_ALPHA_TOL) * dist_gate;

    float finall = alpha_term + skew_x1 + skew_y1 + skew_x2 + skew_y2;

    if (tell > 0) {
      DebugOutput.println("after nx1pr: " + nx1pr + " ny1pr: " + ny1pr + " nx2pr: " + nx2pr + " ny2pr: " + ny2pr);
      DebugOutput.println("skx1: " + skew_x1 + " sky1: " + skew_y1 + " skx2: " + skew_x2 + " sky2: " + skew_y2);
      DebugOutput.println("alpha1: " + sr.alpha1 + " alpha2: " + sr.alpha2 +
                          " dist_gate: " + dist_gate + " alpha_term: " +
                          alpha_term + " final: " + finall);
    }

    return finall;
  }

  //arc alignment pixel limit: use this to keep search from wandering off too far
  private static final float MAX_FIT_ARCLENGTH = (TokenGeometry.SMALLEST_FEATURE_SIZE * 50.0f);
  /**
   * Also the floor for the halving loop in twoSimpleEndTokensArcFitAlignmentQuality.
   */
  private static final float MIN_POINT_SAMPLING = 5.0f; //minimum section length for a fit
  private static final float POINT_SAMPLING_RATIO = 5.f;

  private static final float SNC_MAXO = 0.333f; //maximum allowed abs of sn curvature without cost
  /**
   * With SNC_MAXO at 0.333, snc_factor peaks at 0.333 * 3 = 0.999 when the curvature term is zero
   * and drops to 0 at |sn_curvature| >= 0.333.
   */
  private static final float SNC_FACTOR_FACTOR = 3.0f;

  /**
   * Turns the arc-fit quality into a cost: 1 / max(0.01, quality / 8). Quality 8 gives cost 1,
   * quality 16 gives 0.5, and quality 0 hits the floor and gives 100.
   */
  public static float twoSimpleEndTokensArcfitAlignmentCost(SimpleEndToken end1,
                                                            SimpleEndToken end2,
                                                            float smallest_feature_size, int tell) {
    float quality = TokenGeometry.twoSimpleEndTokensArcFitAlignmentQuality(end1, end2, smallest_feature_size, tell);

    float cost = 1.0f / Fmath.max(0.01f, quality / 8.0f);

    if (tell > 0) {
      DebugOutput.println("arcfit quality: " + quality + " cost: " + cost);
    }

    return cost;
  }

  /**
   * Joins the tails of the two parent curves at their touching ends into one point array, fits a
   * circular arc to it and scores the fit. The section length is halved and the fit repeated, and
   * the best score over all passes is kept.
   */
  public static float twoSimpleEndTokensArcFitAlignmentQuality(SimpleEndToken end1,
                                                               SimpleEndToken end2,
                                                               float smallest_feature_size, int tell) {
    float best_alignment_score = 0;
    ICurvilinearObject parent1 = (ICurvilinearObject) end1.getPrimaryParent();
    CurveArray ca1 = parent1.getCurveArray();
    int length1 = ca1.getNumberOfPoints();
    ICurvilinearObject parent2 = (ICurvilinearObject) end2.getPrimaryParent();
    CurveArray ca2 = parent2.getCurveArray();
    int length2 = ca2.getNumberOfPoints();

    // Start length: twice the shorter curve's point count, limited to MAX_FIT_ARCLENGTH (200).
    // Curves of 30 and 50 points start at 60.
    int section_length = Fmath.min((int) MAX_FIT_ARCLENGTH,
                              2 * Fmath.min(length1, length2));

    //halve the section length each pass and keep the best score
    while ( (best_alignment_score == 0 &&
             section_length > MIN_POINT_SAMPLING)||
            section_length > 4.0f * MIN_POINT_SAMPLING) {
      // Half of the section comes from each curve. Integer division drops the remainder, so an odd
      // section_length leaves its last slot outside both copies.
      int section_hlength = section_length / 2;

      CurveArray temp_ca = new CurveArray(section_length);

      //have two ends of temp array rise up to attachment point
      //(flip as necessary)

      if (end1.getSelfDirection() == Geometry.TAIL) {
        // The branch depends on whether end1 is its curve's TAIL: the reversed copy starts at
        // index 0, and the forward copy takes the last section_hlength points. Either way the
        // first half of temp_ca is filled from end1's curve.
        CurveArray.copyCurveArraySectionReverse(ca1, temp_ca, 0, 0, section_hlength);
      }
      else {
        CurveArray.copyCurveArraySection(ca1, temp_ca,
                                         ca1.getNumberOfPoints() - section_hlength,
                                         0, section_hlength);
      }

      // End2's curve fills the second half, starting at offset section_hlength, either forward
      // from index 0 or reversed from its last section_hlength points.
      if (end2.getSelfDirection() == Geometry.TAIL) {
        CurveArray.copyCurveArraySection(ca2, temp_ca, 0, section_hlength, section_hlength);
      }
      else {
        CurveArray.copyCurveArraySectionReverse(ca2, temp_ca,
                                                ca2.getNumberOfPoints() - section_hlength,
                                                section_hlength, section_hlength);
      }

      //fit arc to final array
      Arc arc_fit = temp_ca.fitArc();

      if (tell > 0) {
        DebugOutput.println("section_length: " + section_length + " temp_ca");
        temp_ca.view();
        s.pause();
        DebugOutput.println(
            "arc_x_loc: " + arc_fit.getArcXLoc() +
            " arc_y_loc: " + arc_fit.getArcYLoc() +
            " orientation: " + arc_fit.getOrientation() +
            " angular_extent: " + arc_fit.getAngularExtent() +
            " arc_length: " + arc_fit.getArcLength());
        arc_fit.view();
        s.pause();
      }

      //compute score as length / max deviation,
      //gated by sn_curve_coefficient less than SNC_MAXO
      float fq_max_dev = temp_ca.circularArcFitQualityMaxDeviation(arc_fit);

      // Points per pixel of worst deviation: 32 points with a maximum deviation of 2 give 16. A
      // zero deviation makes the float division infinite.
      float fit_quality = section_length / fq_max_dev;

      // Curvature times arc length over 8. For example, arc length 32 at curvature 0.025 gives
      // 0.1.
      float sn_curvature = (float) ((arc_fit.getArcLength() * arc_fit.getCurvature()) / 8.0);

      // For sn_curvature 0.1: (0.333 - 0.1) * 3 = 0.699. Strongly bent fits score 0 here.
      float snc_factor = Fmath.max(0.0f, SNC_MAXO - Fmath.abs(sn_curvature)) * SNC_FACTOR_FACTOR;

      //modulated by a gap penalty
      float gap_factor = Fmath.min(1.0f,
                                   Fmath.max(0.25f, section_length /
                                             arc_fit.getArcLength()));

      // Product of the three factors; gap_factor lies in [0.25, 1] and falls when the fitted arc
      // is longer than the section. With the numbers above: 16 * 0.699 * 1 = 11.2, which the cost
      // wrapper turns into 1 / 1.4 = 0.71.
      float alignment_score = fit_quality * snc_factor * gap_factor;

      // Every factor is non-negative, so best_alignment_score stays at 0 until some pass scores
      // above 0. The loop test uses that: from 60 the passes run at 60 and 30, continue to 15 and
      // 7 only while nothing has scored, and stop at 3.
      best_alignment_score = Fmath.max(alignment_score, best_alignment_score);

      if (tell > 0) {
        DebugOutput.println(
            "fit_quality: " + fit_quality +
            " fq_max_dev: " + fq_max_dev +
            " sn_curvature: " + sn_curvature + " gap_factor: " +
            gap_factor + " final: " + alignment_score);
      }

      // Integer halving; successive lengths from 60 are 30, 15, 7, 3.
      section_length /= 2;
    }

    return best_alignment_score;
  }

  /**
   * One pass of the same join, fit and score at the full starting section length, with no halving
   * and no best-of comparison.
   */
  public static float twoSimpleEndTokensArcFitAlignmentQualitySingleFit(SimpleEndToken end1,
                                                               SimpleEndToken end2,
                                                               float smallest_feature_size, int tell) {
    ICurvilinearObject parent1 = (ICurvilinearObject) end1.getPrimaryParent();
    CurveArray ca1 = parent1.getCurveArray();
    int length1 = ca1.getNumberOfPoints();
    ICurvilinearObject parent2 = (ICurvilinearObject) end2.getPrimaryParent();
    CurveArray ca2 = parent2.getCurveArray();
    int length2 = ca2.getNumberOfPoints();

    // Same start length as the iterative version, limited to MAX_FIT_ARCLENGTH.
    int section_length = Fmath.min((int) MAX_FIT_ARCLENGTH,
                              2 * Fmath.min(length1, length2));

      int section_hlength = section_length / 2;

      CurveArray temp_ca = new CurveArray(section_length);

      //have two ends of temp array rise up to attachment point
      //(flip as necessary)

      if (end1.getSelfDirection() == Geometry.TAIL) {
        CurveArray.copyCurveArraySectionReverse(ca1, temp_ca, 0, 0, section_hlength);
      }
      else {
        CurveArray.copyCurveArraySection(ca1, temp_ca,
                                         ca1.getNumberOfPoints() - section_hlength,
                                         0, section_hlength);
      }

      if (end2.getSelfDirection() == Geometry.TAIL) {
        CurveArray.copyCurveArraySection(ca2, temp_ca, 0, section_hlength, section_hlength);
      }
      else {
        CurveArray.copyCurveArraySectionReverse(ca2, temp_ca,
                                                ca2.getNumberOfPoints() - section_hlength,
                                                section_hlength, section_hlength);
      }

      //fit arc to final array
      Arc arc_fit = temp_ca.fitArc();

      if (tell > 0) {
        DebugOutput.println("temp_ca");
        temp_ca.view();
        s.pause();
        DebugOutput.println(
            "arc_x_loc: " + arc_fit.getArcXLoc() +
            " arc_y_loc: " + arc_fit.getArcYLoc() +
            " orientation: " + arc_fit.getOrientation() +
            " angular_extent: " + arc_fit.getAngularExtent() +
            " arc_length: " + arc_fit.getArcLength());
        arc_fit.view();
        s.pause();
      }

      //compute score as length / max deviation,
      //gated by sn_curve_coefficient less than SNC_MAXO
      float fq_max_dev = temp_ca.circularArcFitQualityMaxDeviation(arc_fit);

      // Same fit_quality, sn_curvature, snc_factor and gap_factor formulas as the loop body above.
      float fit_quality = section_length / fq_max_dev;

      float sn_curvature = (float) ((arc_fit.getArcLength() * arc_fit.getCurvature()) / 8.0);

      float snc_factor = Fmath.max(0.0f, SNC_MAXO - Fmath.abs(sn_curvature)) * SNC_FACTOR_FACTOR;

      //modulated by a gap penalty
      float gap_factor = Fmath.min(1.0f,
                                   Fmath.max(0.25f, section_length /
                                             arc_fit.getArcLength()));

      float alignment_score = fit_quality * snc_factor * gap_factor;

      fq_max_dev = Fmath.max(0.5f, fq_max_dev -
                             (smallest_feature_size / 4.0f));

      if (tell > 0) {
        DebugOutput.println(
            "fit_quality: " + fit_quality +
            " fq_max_dev: " + fq_max_dev +
            " sn_curvature: " + sn_curvature + " gap_factor: " +
            gap_factor + " final: " + alignment_score);
      }

    // Returns the single pass's score, before any cost conversion.
    return alignment_score;
  }

  //this measure is a notion of proximity: 1 is 0 distance, 0 is 2 smallest features
  //away
  public static float twoEndsProximityQualitySatyagraha(SimpleEndToken end1, SimpleEndToken end2,
                                                        boolean tell) {
    // Uses the global SMALLEST_FEATURE_SIZE.
    return TokenGeometry.twoEndsProximityQualitySatyagraha(end1, end2, SMALLEST_FEATURE_SIZE, tell);
  }


  /**
   * Quality = 1 - min(1, slopped distance / (2 * feature size)). At size 4 the divisor is 8, so a
   * slopped distance of 4 gives 0.5, and 8 or more gives 0.
   */
  public static float twoEndsProximityQualitySatyagraha(SimpleEndToken end1, SimpleEndToken end2,
                                                        float smallest_feature_size, boolean tell) {
     float dist = TokenGeometry.tokenDistanceToToken(end1, end2);
     float slopped_distance = Util.slopVariable(dist, smallest_feature_size);

     float quality = 1 - Fmath.min(1.0f, slopped_distance / (2.0f * smallest_feature_size));

     return quality;
   }

  public static float pureDistanceProximityQualitySatyagraha(float distance) {
     return pureDistanceProximityQualitySatyagraha(distance, SMALLEST_FEATURE_SIZE);
   }

   /**
    * Same proximity formula for a bare distance rather than two end tokens.
    */
   public static float pureDistanceProximityQualitySatyagraha(float distance, float smallest_feature_size) {
     float slopped_distance = Util.slopVariable(distance, smallest_feature_size);

     float quality = 1 - Fmath.min(1.0f, slopped_distance / (2.0f * smallest_feature_size));

     return quality;
   }

  /**
   * Shared scratch objects for the Satyagraha alignment routines; each call of those routines
   * overwrites them. Concurrent calls share them, and a caller holding a reference to one sees it
   * change on the next call.
   */
  public static OrientedPoint op1 = new OrientedPoint();
  public static OrientedPoint op2 = new OrientedPoint();
  public static Point p_intersection = new Point();
  public static Point p_intersection2 = new Point();
  public static Point p_int_proj1 = new Point();
  public static Point p_int_proj2 = new Point();
  public static Point p_proj_2_onto_1 = new Point();
  public static Point p_proj_1_onto_2 = new Point();
  public static SpatialRelationship sr_satya = new SpatialRelationship();


  public static float twoEndsAlignmentQualitySatyagraha(SimpleEndToken end1, SimpleEndToken end2,
                                                        boolean tell) {
    // Uses the global SMALLEST_FEATURE_SIZE.
    return TokenGeometry.twoEndsAlignmentQualitySatyagraha(end1, end2, SMALLEST_FEATURE_SIZE, tell);
  }

  /**
   * A tangent radius of NICE_WIDE_RADIUS_FACTOR feature sizes (10 px at the default) or more earns
   * full radius quality. Writable through setNiceWideRadiusFactor.
   */
  public static float NICE_WIDE_RADIUS_FACTOR = 2.5f;
  public static final float ALIGNMENT_MAX_DOR_LIMIT = 2.09439f; //120 degrees
  public static final float ALIGNMENT_MIN_DOR_LIMIT = 0.261799f; //15 degrees
  /**
   * Equals ALIGNMENT_MAX_DOR_LIMIT - ALIGNMENT_MIN_DOR_LIMIT (2.09439 - 0.261799), so the
   * close-range cost ramps linearly from 0 at 15 degrees to 1 at 120 degrees.
   */
  public static final float ALIGNMENT_DDOR = 1.8325909f;
  /**
   * Floors used by poseParametersOfPolygon for the pose length and its width / length ratio.
   */
  public static final float MIN_POSE_LENGTH = 1.0f;
  public static final float MIN_POSE_ECCENTRICITY = 0.02f;
  /**
   * Forty bins over a quarter turn, each about 2.25 degrees wide.
   */
  private static final int HIST_ARRAY_SIZE = 40;

  public static void setNiceWideRadiusFactor(float val) {
    NICE_WIDE_RADIUS_FACTOR = val;
  }

  //returns 0 to 1
  public static float twoEndsAlignmentQualitySatyagraha(SimpleEndToken end1, SimpleEndToken end2,
                                                        float smallest_feature_size, boolean tell) {
    // At size 4: full radius quality needs radius 10, and distance_constant is 2 px, used both as
    // the close-range limit and as the sideways shift below.
    float nice_wide_radius = NICE_WIDE_RADIUS_FACTOR * smallest_feature_size;
    float distance_constant = smallest_feature_size / 2.0f;

    // Overwritten by the side test later in the method.
    float sign = 1.0f;

    // The scratch points take the ends' locations and endpoint orientations; later steps displace
    // them, leaving the tokens untouched.
    op1.setX(end1.getXLoc());
    op1.setY(end1.getYLoc());
    op1.setOr(end1.getEndpointOrientation());

    op2.setX(end2.getXLoc());
    op2.setY(end2.getYLoc());
    op2.setOr(end2.getEndpointOrientation());

    float dist = Geometry.twoPointDistance(op1, op2);

    //nudge exactly antiparallel orientations apart
    float or1 = end1.getEndpointOrientation();
    // or1 and or2 keep the unnudged orientations; only op1 is nudged.
    float or2 = end2.getEndpointOrientation();

    // When the two endpoint orientations are opposite to within 0.001 rad, their axes are
    // parallel. The 0.001 rad nudge to op1 keeps the line intersections and the tangent-circle
    // quadratic below away from that exactly parallel case.
    if (Fmath.abs(or1 -
                  Geometry.straightenOutOrientation(or2 + 3.1415927f, or1)) <
        0.001f) {
      op1.setOr(op1.getOr() + 0.001f);
    }

    //ends very close together: quality depends only on the orientation difference
    if (dist <= (2.0f * distance_constant)) {
      // Zero when the endpoint orientations are opposite. Below 15 degrees the cost is 0, above
      // 120 degrees it is 1, and between it is linear: 60 degrees (1.047 rad) gives (1.047 -
      // 0.262) / 1.833 = 0.43, so quality 0.57.
      float total_delta_theta =
          Fmath.abs(
              Fmath.within_180_Bounds(end1.getEndpointOrientation() - end2.getEndpointOrientation() + 3.1415927f));
      float dtheta_cost;

      if (total_delta_theta >= ALIGNMENT_MAX_DOR_LIMIT) {
        dtheta_cost = 1.0f;
      }
      else if (total_delta_theta <= ALIGNMENT_MIN_DOR_LIMIT) {
        dtheta_cost = 0;
      }
      else {
        dtheta_cost = (total_delta_theta - ALIGNMENT_MIN_DOR_LIMIT) / ALIGNMENT_DDOR;
      }

      float dtheta_quality = 1.0f - dtheta_cost;
      float final_quality = dtheta_quality;

      if (tell) {
        DebugOutput.println(
            " ends only " + dist + " from each other, so quality is based on dtheta " +
            total_delta_theta + " dtheta_quality: " +
            dtheta_quality + " final: " + final_quality);
      }

      return final_quality;
    }

    // When the axes have no intersection point, the midpoint of the two ends stands in for it.
    if (!Geometry.twoLineIntersectionPoint(op1, op2, p_intersection) ){
      p_intersection.setX((op1.getXf() + op2.getXf()) / 2.0f);
      p_intersection.setY((op1.getYf() + op2.getYf()) / 2.0f);
    }

    // Where the intersection falls along each axis; comparing the two x parts decides which end is
    // shifted first in the branches below.
    Geometry.projectPointOntoAxis(op1, p_intersection, p_int_proj1);
    Geometry.projectPointOntoAxis(op2, p_intersection, p_int_proj2);

    TokenGeometry.computeTwoOPsAlphas(op1, op2, false, sr_satya);

    // The sign of alpha2 - alpha1, together with the projection comparison, picks one of four
    // shift patterns.
    float alpha_diff = sr_satya.alpha2 - sr_satya.alpha1;

    if (tell) {
      DebugOutput.println(" alpha1: " + sr_satya.alpha1 + " alpha2: " +
          sr_satya.alpha2);
    }

    float dx1;
    float dy1;

    // In each case one point is shifted sideways by distance_constant. The other is then shifted
    // along its own perpendicular by a solved amount t1, clipped to distance_constant, aiming to
    // make the two points equally far from where their axes meet.
    if (p_int_proj1.getXf() > p_int_proj2.getXf()) {
      if (alpha_diff < 0) {
        //displace op1 to the right
        op1.displaceSideways(distance_constant);

        float x0 = op2.getXf();
        float y0 = op2.getYf();
        float dx0 = Fmath.cos(op2.getOr());
        float dy0 = -Fmath.sin(op2.getOr());
        dx1 = Fmath.cos(op2.getOr() + 1.5707964f);
        dy1 = -Fmath.sin(op2.getOr() + 1.5707964f);

        float x3 = op1.getXf();
        float y3 = op1.getYf();
        float dx3 = Fmath.cos(op1.getOr());
        float dy3 = -Fmath.sin(op1.getOr());

        if (tell) {
          DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                              dy1 + " dx3: " + dx3 + " dy3: " + dy3);
        }

        // Solves cross(P0 + t1*d1 - P3, d3 - d0) = 0 for t1. Points P0 and P3 with unit directions
        // d0 and d3 reach one common point after equal runs s exactly when P0 - P3 = s(d3 - d0),
        // so this t1 shifts P0 along d1 until the two points are the same distance from the axes'
        // meeting point.
        float t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
                   (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));

        // Limited with Fmath.clipValue to distance_constant before it is applied.
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op2 to the left
        op2.displaceSideways(-t1pr);

        if (tell) {
          DebugOutput.println(
              "t1: " + t1 + " A displace " + op1.toString() +
              " right then " + op2.toString() + " left");
        }

      }
      else {
        //displace op1 to the left
        op1.displaceSideways(-distance_constant);

        // Mirror of the case above, with op1 shifted the other way and op2's perpendicular taken a
        // quarter turn the other way.
        float x0 = op2.getXf();
        float y0 = op2.getYf();
        float dx0 = Fmath.cos(op2.getOr());
        float dy0 = -Fmath.sin(op2.getOr());
        dx1 = Fmath.cos(op2.getOr() - 1.5707964f);
        dy1 = -Fmath.sin(op2.getOr() - 1.5707964f);
        float x3 = op1.getXf();
        float y3 = op1.getYf();
        float dx3 = Fmath.cos(op1.getOr());
        float dy3 = -Fmath.sin(op1.getOr());

        if (tell) {
          DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                              dy1 + " dx3: " + dx3 + " dy3: " + dy3);
        }

        // Same equal-run solve as above, for the opposite perpendicular.
        float t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
                   (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op2 to the right
        op2.displaceSideways(t1pr);

        if (tell) {
          DebugOutput.println(
              "t1: " + t1 + " A displace " + op1.toString() +
              " left then " + op2.toString() + " right");
        }

      }
    }
    else {
      if (alpha_diff > 0) {

        //displace op2 to the right
        op2.displaceSideways(distance_constant);

        // Roles swapped: op2 moves first by distance_constant, and op1 is then shifted along its
        // own perpendicular by the solved amount.
        float x0 = op1.getXf();
        float y0 = op1.getYf();
        float dx0 = Fmath.cos(op1.getOr());
        float dy0 = -Fmath.sin(op1.getOr());
        dx1 = Fmath.cos(op1.getOr() + 1.5707964f);
        dy1 = -Fmath.sin(op1.getOr() + 1.5707964f);
        float x3 = op2.getXf();
        float y3 = op2.getYf();
        float dx3 = Fmath.cos(op2.getOr());
        float dy3 = -Fmath.sin(op2.getOr());

        if (tell) {
          DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                              dy1 + " dx3: " + dx3 + " dy3: " + dy3);
        }

        // Same equal-run solve with op1 as P0 and op2 as P3.
        float t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
                   (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op1 to the left
        op1.displaceSideways(-t1pr);

        if (tell) {
          DebugOutput.println(
              "t1: " + t1 + " B displace " + op2.toString() +
              " right then " + op1.toString() + " left");
        }

      }
      else {
        //displace op2 to the left
        op2.displaceSideways( -distance_constant);

        // Last of the four cases: op2 moves to the other side first, then op1 is moved along its
        // opposite perpendicular.
        float x0 = op1.getXf();
        float y0 = op1.getYf();
        float dx0 = Fmath.cos(op1.getOr());
        float dy0 = -Fmath.sin(op1.getOr());
        dx1 = Fmath.cos(op1.getOr() - 1.5707964f);
        dy1 = -Fmath.sin(op1.getOr() - 1.5707964f);
        float x3 = op2.getXf();
        float y3 = op2.getYf();
        float dx3 = Fmath.cos(op2.getOr());
        float dy3 = -Fmath.sin(op2.getOr());

        if (tell) {
          DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                              dy1 + " dx3: " + dx3 + " dy3: " + dy3);
        }

        // Same equal-run solve as the case above.
        float t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
                   (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op1 to the right
        op1.displaceSideways(t1pr);

        if (tell) {
          DebugOutput.println(
              "t1: " + t1 + " B displace " + op2.toString() +
              " left then " + op1.toString() + " right");
        }

      }
    }

    if (tell) {
      end1.view();
      end2.view();
      op1.view();
      op2.view();
    }

    if (!Geometry.twoLineIntersectionPoint(op1, op2, p_intersection) ){
      p_intersection.setX((op1.getXf() + op2.getXf()) / 2.0f);
      p_intersection.setY((op1.getYf() + op2.getYf()) / 2.0f);
    }

    Geometry.projectPointOntoAxis(op1, op2, p_proj_2_onto_1);
    Geometry.projectPointOntoAxis(op2, op1, p_proj_1_onto_2);

    // Alphas are recomputed for the shifted points, while p_int_proj1 and p_int_proj2 used in the
    // side test below still hold values from before the shift.
    TokenGeometry.computeTwoOPsAlphas(op1, op2, false, sr_satya);

    alpha_diff = sr_satya.alpha2 - sr_satya.alpha1;

    if (tell) {
      DebugOutput.println(" alpha1: " + sr_satya.alpha1 + " alpha2: " +
          sr_satya.alpha2);
    }

    //sign selects the side on which the tangent circles lie
    if (p_int_proj1.getXf() > p_int_proj2.getXf()) {
      // sign = +1 or -1 chooses which perpendicular of each axis the circle centers are placed on.
      if (alpha_diff > 0) {
        sign = 1.0f;
      }
      else {
        sign = -1.0f;
      }
    }
    else {
      if (alpha_diff > 0) {
        sign = -1.0f;
      }
      else {
        sign = 1.0f;
      }
    }

     float x1 = op1.getXf();
     float y1 = op1.getYf();
     float x2 = op2.getXf();
     float y2 = op2.getYf();
     // Unit perpendiculars on the chosen side, with y negated to match the screen-y convention
     // used throughout.
     dx1 = Fmath.cos(op1.getOr() + sign * 1.5707964f);
     dy1 = -Fmath.sin(op1.getOr() + sign * 1.5707964f);
     float dx2 = Fmath.cos(op2.getOr() + sign * 1.5707964f);
     float dy2 = -Fmath.sin(op2.getOr() + sign * 1.5707964f);

     float dxperp = dx1 - dx2;
     float dyperp = dy1 - dy2;

     //quadratic aa*r^2 + bb*r + cc = 0 for the radius of two equal touching tangent circles
     float aa = -4.0f + dxperp * dxperp + dyperp * dyperp;

     // Centers C1 = P1 + r*n1 and C2 = P2 + r*n2; two equal circles touch when |C1 - C2| = 2r.
     // Squaring gives (|n1 - n2|^2 - 4) r^2 + 2 (P1 - P2)·(n1 - n2) r + |P1 - P2|^2 = 0, with the
     // three coefficients being aa, bb and cc.
     float bb = 2.0f * ( (x1 - x2) * dxperp + (y1 - y2) * dyperp);
     float cc = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
     // Since the perpendiculars are unit vectors, aa <= 0 and cc >= 0, so the roots' product cc/aa
     // is not positive and at most one root is positive.
     float discrim = bb * bb - 4.0f * aa * cc;
     // No real radius: quality 1 is returned.
     if (discrim < 0) {
       if (tell && tell) {
         DebugOutput.println(" discrim " + discrim + " < 0 so returning 1.0f");
       }
       return 1.0f;
     }
     discrim = Fmath.sqrt(discrim);

     // aa near zero means n1 = -n2, which happens when the axes are parallel and pointing opposite
     // ways; the quadratic loses its r^2 term and quality 1 is returned. The println after the
     // tell check runs every time this branch is taken.
     if (Fmath.abs(aa) < 0.0000001f) {
       if (tell) {
         DebugOutput.println(" aa = " + aa + " so returning 1");
       }

       DebugOutput.println("bb: " + bb + " aa: " + aa + " discrim: " + discrim);
       return 1.0f;
     }

     // Worked case: P1 = (0, 0) and P2 = (10, 0), both facing 0, give n1 = n2, aa = -4, bb = 0 and
     // cc = 100. The roots are -5 and 5, so radius 5, with centers (0, -5) and (10, -5) exactly 10
     // = 2r apart.
     float res1 = (-bb + discrim) / (2.0f * aa);
     float res2 = (-bb - discrim) / (2.0f * aa);

     if (tell) {
       DebugOutput.println("bb: " + bb + " aa: " + aa + " discrim: " + discrim + " res1: " + res1 +
                           " res2: " + res2);
     }

     float radius;

     // With no non-negative root, quality 1 is returned.
     if (res1 < 0 && res2 < 0) {
       return 1.0f;
     }

     // Picks the smallest non-negative root.
     if (res1 < 0) {
       radius = res2;
     }
     else if (res2 < 0) {
       radius = res1;
     }
     else if (res1 < res2) {
       radius = res1;
     }
     else {
       radius = res2;
     }

     float cx1 = x1 + dx1 * radius;
     float cy1 = y1 + dy1 * radius;
     float cx2 = x2 + dx2 * radius;
     float cy2 = y2 + dy2 * radius;


     if (tell) {
       Circle circle1 = new Circle(cx1, cy1, radius);
       Circle circle2 = new Circle(cx2, cy2, radius);
       circle1.view();
       circle2.view();
     }

     // Direction from center 1 to center 2, with the y difference reversed. Because the circles
     // are equal and touch, their contact point lies on this line.
     float circle_circle_angle = Fmath.atan2((cy1 - cy2),(cx2 - cx1));
     // Points from center 1 back toward op1, opposite the offset used to place the center, so
     // delta_theta1 is the arc turned on circle 1 from op1 to the contact point.
     float or1perp = op1.getOr() - sign * 1.5707964f;

    float soo_res = Geometry.straightenOutOrientation(or1perp, circle_circle_angle);
    if (soo_res == 123.456f) {
      DebugOutput.println(
      " SET1: " + end1.toString() +
      " SET2: " + end2.toString() +
      " (cy1-cy2): " + (cy1 - cy2) +
      " (cx2-cx1): " + (cx2 - cx1) +
      " circle_circle_angle: " + circle_circle_angle
      );
    }

     float delta_theta1 = circle_circle_angle -
         Geometry.straightenOutOrientation(or1perp, circle_circle_angle);

     if (tell) {
       DebugOutput.println("circle_circle_angle:" + circle_circle_angle);
     }

     float or2perp = op2.getOr() - sign * 1.5707964f;

     // A half turn gives the direction from center 2 toward center 1, for the arc on circle 2.
     circle_circle_angle = circle_circle_angle + 3.1415927f;

     soo_res = Geometry.straightenOutOrientation(or2perp, circle_circle_angle);
     if (soo_res == 123.456f) {
       DebugOutput.println(
           " SET1: " + end1.toString() +
           " SET2: " + end2.toString() +
           " (cy1-cy2): " + (cy1 - cy2) +
           " (cx2-cx1): " + (cx2 - cx1) +
           " circle_circle_angle: " + circle_circle_angle
           );
     }

     float delta_theta2 = circle_circle_angle -
         Geometry.straightenOutOrientation(or2perp, circle_circle_angle);

     if (tell) {
       DebugOutput.println("circle_circle_angle:" + circle_circle_angle);
       DebugOutput.println(
           "delta_theta1: " + delta_theta1 + " delta_theta2: " + delta_theta2);
     }

     // Total turning along the two-arc path from one end to the other.
     float total_delta_theta = Fmath.abs(delta_theta1) + Fmath.abs(delta_theta2);

     total_delta_theta = Util.slopVariable(total_delta_theta,
                                           ALIGNMENT_MIN_DOR_LIMIT);


     // Wider circles mean a gentler join: radius 5 against a nice radius of 10 gives 0.5.
     float radius_quality = Fmath.min(1.0f, radius / nice_wide_radius);

     //when total_delta_theta reaches ALIGNMENT_MAX_DOR_LIMIT, cost is 1
     float dtheta_cost = Fmath.min(1.0f, total_delta_theta / ALIGNMENT_MAX_DOR_LIMIT);
     // For example, a total turn of 1.0 rad gives cost 1.0 / 2.094 = 0.48 and quality 0.52.
     float dtheta_quality = 1.0f - dtheta_cost;

     // Both factors must be good; with the numbers above: 0.5 * 0.52 = 0.26.
     float final_quality = radius_quality * dtheta_quality;

     if (tell) {
       DebugOutput.println(
           "radius: " + radius + " radius_quality: " + radius_quality + " dtheta: " + total_delta_theta + " dtheta_quality: " + dtheta_quality + " final: " + final_quality);
     }

     return final_quality;
  }

  /**
   * Variant that shifts by a full feature size and has no close-range shortcut and no parallel
   * nudge. It derives a single tangent circle from the perpendiculars' intersection and rates the
   * raw orientation mismatch instead of arc angles. It prints its trace whether or not tell is
   * set.
   */
  public static float twoEndsAlignmentQualitySatyagrahaAdjust(SimpleEndToken end1, SimpleEndToken end2,
                                                        float smallest_feature_size, boolean tell) {
    float nice_wide_radius = NICE_WIDE_RADIUS_FACTOR * smallest_feature_size;
    float distance_constant = smallest_feature_size;

    op1.setX(end1.getXLoc());
    op1.setY(end1.getYLoc());
    op1.setOr(end1.getEndpointOrientation());

    op2.setX(end2.getXLoc());
    op2.setY(end2.getYLoc());
    op2.setOr(end2.getEndpointOrientation());

    Geometry.twoLineIntersectionPoint(op1, op2, p_intersection);

    Geometry.projectPointOntoAxis(op1, op2, p_proj_2_onto_1);
    Geometry.projectPointOntoAxis(op2, op1, p_proj_1_onto_2);
    Geometry.projectPointOntoAxis(op1, p_intersection, p_int_proj1);
    Geometry.projectPointOntoAxis(op2, p_intersection, p_int_proj2);

    TokenGeometry.computeTwoOPsAlphas(op1, op2, false, sr_satya);

    float alpha_diff = sr_satya.alpha2 - sr_satya.alpha1;

    DebugOutput.println(" alpha1: " + sr_satya.alpha1 + " alpha2: " +
        sr_satya.alpha2);

    // Holds the last solved shift; it is read again after the branches to decide whether sliding
    // is needed.
    float t1;

    // Same four-way case split and equal-run solve as twoEndsAlignmentQualitySatyagraha, with
    // distance_constant equal to the full feature size.
    if (p_int_proj1.getXf() > p_int_proj2.getXf()) {
      if (alpha_diff < 0) {
        //displace op1 to the right
        op1.displaceSideways(distance_constant);

        float x0 = op2.getXf();
        float y0 = op2.getYf();
        float dx0 = Fmath.cos(op2.getOr());
        float dy0 = -Fmath.sin(op2.getOr());
        float dx1 = Fmath.cos(op2.getOr() + 1.5707964f);
        float dy1 = -Fmath.sin(op2.getOr() + 1.5707964f);
        float x3 = op1.getXf();
        float y3 = op1.getYf();
        float dx3 = Fmath.cos(op1.getOr());
        float dy3 = -Fmath.sin(op1.getOr());

        DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                            dy1 + " dx3: " + dx3 + " dy3: " + dy3);

        t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
             (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op2 to the left
        op2.displaceSideways(-t1pr);

        DebugOutput.println(
            "t1: " + t1 + " A displace " + op1.toString() +
            " right then " + op2.toString() + " left");
      }
      else {
        //displace op1 to the left
        op1.displaceSideways(-distance_constant);

        float x0 = op2.getXf();
        float y0 = op2.getYf();
        float dx0 = Fmath.cos(op2.getOr());
        float dy0 = -Fmath.sin(op2.getOr());
        float dx1 = Fmath.cos(op2.getOr() - 1.5707964f);
        float dy1 = -Fmath.sin(op2.getOr() - 1.5707964f);
        float x3 = op1.getXf();
        float y3 = op1.getYf();
        float dx3 = Fmath.cos(op1.getOr());
        float dy3 = -Fmath.sin(op1.getOr());

        DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                            dy1 + " dx3: " + dx3 + " dy3: " + dy3);

        t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
             (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op2 to the right
        op2.displaceSideways(t1pr);

        DebugOutput.println(
            "t1: " + t1 + " A displace " + op1.toString() +
            " left then " + op2.toString() + " right");
      }
    }
    else {
      if (alpha_diff > 0) {
        //displace op2 to the right
        op2.displaceSideways(distance_constant);

        float x0 = op1.getXf();
        float y0 = op1.getYf();
        float dx0 = Fmath.cos(op1.getOr());
        float dy0 = -Fmath.sin(op1.getOr());
        float dx1 = Fmath.cos(op1.getOr() + 1.5707964f);
        float dy1 = -Fmath.sin(op1.getOr() + 1.5707964f);
        float x3 = op2.getXf();
        float y3 = op2.getYf();
        float dx3 = Fmath.cos(op2.getOr());
        float dy3 = -Fmath.sin(op2.getOr());

        DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                            dy1 + " dx3: " + dx3 + " dy3: " + dy3);

        t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
             (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op1 to the left
        op1.displaceSideways(-t1pr);

        DebugOutput.println(
            "t1: " + t1 + " B displace " + op2.toString() +
            " right then " + op1.toString() + " left");
      }
      else {
        //displace op2 to the left
        op2.displaceSideways(-distance_constant);

        float x0 = op1.getXf();
        float y0 = op1.getYf();
        float dx0 = Fmath.cos(op1.getOr());
        float dy0 = -Fmath.sin(op1.getOr());
        float dx1 = Fmath.cos(op1.getOr() - 1.5707964f);
        float dy1 = -Fmath.sin(op1.getOr() - 1.5707964f);
        float x3 = op2.getXf();
        float y3 = op2.getYf();
        float dx3 = Fmath.cos(op2.getOr());
        float dy3 = -Fmath.sin(op2.getOr());

        DebugOutput.println("dx0: " + dx0 + " dy0: " + dy0 + " dx1: " + dx1 + " dy1: " +
                            dy1 + " dx3: " + dx3 + " dy3: " + dy3);

        t1 = ((x0 - x3) * (dy3 - dy0) - (y0 - y3) * (dx3 - dx0)) /
             (dy1 * (dx3 - dx0) - dx1 * (dy3 - dy0));
        float t1pr = Fmath.clipValue(t1, distance_constant);

        //displace op1 to the right
        op1.displaceSideways(t1pr);

        DebugOutput.println(
            "t1: " + t1 + " B displace " + op2.toString() +
            " left then " + op1.toString() + " right");
      }
    }

    if (tell) {
      end1.view();
      end2.view();
      op1.view();
      op2.view();
    }

    //displacement was clipped: slide the nearer point along its axis to match distances to the intersection
    if (Fmath.abs(t1) > distance_constant) {
      // With d1 < d2, op2 is moved to d1 behind the intersection along its own direction,
      // otherwise op1 to d2, so both points end up the same distance from the meeting point.
      Geometry.twoLineIntersectionPoint(op1, op2, p_intersection);
      float d1 = Geometry.twoPointDistance(p_intersection, op1);
      float d2 = Geometry.twoPointDistance(p_intersection, op2);

      DebugOutput.println("d1: " + d1 + " d2: " + d2);

      if (d1 < d2) {
        op2.setX(p_intersection.getXf() - d1 * Fmath.cos(op2.getOr()));
        op2.setY(p_intersection.getYf() + d1 * Fmath.sin(op2.getOr()));
      }
      else {
        op1.setX(p_intersection.getXf() - d2 * Fmath.cos(op1.getOr()));
        op1.setY(p_intersection.getYf() + d2 * Fmath.sin(op1.getOr()));
      }

      if (tell) {
        op1.view();
        op2.view();
        showTangentCircles(op1, op2);
      }
    }

    // The unrotated copy of op1 is kept for the half-plane test after both points are rotated.
    OrientedPoint op1_duplicate = new OrientedPoint(op1);
    // Both points turn a quarter turn so that their axes become the normals through the points.
    op1.setOr(op1.getOr() + 1.5707964f);
    op2.setOr(op2.getOr() + 1.5707964f);

    //the perpendiculars meet at the center of the tangent circle
    Geometry.twoLineIntersectionPoint(op1, op2, p_intersection2);

    // Radius 0, and so quality 0, when the center lies on the side that disagrees with the sign of
    // alpha_diff.
    float radius;

    if ((alpha_diff > 0 && Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1_duplicate, p_intersection2)) ||
        (alpha_diff < 0 && !Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1_duplicate, p_intersection2))) {
      radius = 0.0f;
    }
    else {
      // Distance from the center to op1; rotation did not move op1's location.
      radius = Geometry.twoPointDistance(p_intersection2, op1);
    }

    float radius_quality = Fmath.min(1.0f, radius / nice_wide_radius);

    // Linear cost from 0 at no mismatch to 1 at 120 degrees, without the 15-degree dead zone: 60
    // degrees gives 0.5.
    float dor = Fmath.within_180_Bounds(end1.getEndpointOrientation() - end2.getEndpointOrientation() + 3.1415927f);
    float dor_cost = Fmath.min(1.0f, Fmath.abs(dor) / ALIGNMENT_MAX_DOR_LIMIT);
    float dor_quality = 1.0f - dor_cost;

    float final_quality = radius_quality * dor_quality;

    DebugOutput.println(
        "radius: " + radius + " radius_quality: " + radius_quality + " dor: " + dor +
        " dor_quality: " + dor_quality + " final: " + final_quality);

    return final_quality;
  }

  //draws the circle tangent to both oriented points' axes
  public static void showTangentCircles(OrientedPoint op1, OrientedPoint op2) {
    // Works on copies, so the callers' points keep their orientations. The circle's radius is
    // measured to op1 only, so it passes through op2 only when both are equally far from the
    // center.
    Point intersection = new Point();
    OrientedPoint op1pr = new OrientedPoint(op1);
    op1pr.setOr(op1pr.getOr() + 1.5707964f);
    OrientedPoint op2pr = new OrientedPoint(op2);
    op2pr.setOr(op2pr.getOr() + 1.5707964f);

    Geometry.twoLineIntersectionPoint(op1pr, op2pr, intersection);

    Circle circle = new Circle(intersection,
                               Geometry.twoPointDistance(intersection, op1pr));

    circle.view();
  }

  /**
   * Two-circle quality without the sideways shifts, the close-range shortcut or the parallel
   * nudge. On a negative discriminant or two negative roots it returns 0, where the basic variant
   * returns 1. It always draws both circles and prints its trace.
   */
  public static float twoEndsAlignmentQualitySatyagrahaTwoCircle(SimpleEndToken end1, SimpleEndToken end2,
                                                        float smallest_feature_size, boolean tell) {
    float nice_wide_radius = NICE_WIDE_RADIUS_FACTOR * smallest_feature_size;
    float distance_constant = smallest_feature_size;

    float sign = 1.0f;

      op1.setX(end1.getXLoc());
      op1.setY(end1.getYLoc());
      op1.setOr(end1.getEndpointOrientation());

      op2.setX(end2.getXLoc());
      op2.setY(end2.getYLoc());
      op2.setOr(end2.getEndpointOrientation());

      Geometry.twoLineIntersectionPoint(op1, op2, p_intersection);

      Geometry.projectPointOntoAxis(op1, op2, p_proj_2_onto_1);
      Geometry.projectPointOntoAxis(op2, op1, p_proj_1_onto_2);
      Geometry.projectPointOntoAxis(op1, p_intersection, p_int_proj1);
      Geometry.projectPointOntoAxis(op2, p_intersection, p_int_proj2);

      TokenGeometry.computeTwoOPsAlphas(op1, op2, false, sr_satya);

      float alpha_diff = sr_satya.alpha2 - sr_satya.alpha1;

      DebugOutput.println(" alpha1: " + sr_satya.alpha1 + " alpha2: " +
          sr_satya.alpha2);

    // Same side choice as in twoEndsAlignmentQualitySatyagraha.
    if (p_int_proj1.getXf() > p_int_proj2.getXf()) {
      if (alpha_diff > 0) {
        sign = 1.0f;
      }
      else {
        sign = -1.0f;
      }
    }
    else {
      if (alpha_diff > 0) {
        sign = -1.0f;
      }
      else {
        sign = 1.0f;
      }
    }

     float x1 = op1.getXf();
     float y1 = op1.getYf();
     float x2 = op2.getXf();
     float y2 = op2.getYf();
     float dx1 = Fmath.cos(op1.getOr() + sign * 1.5707964f);
     float dy1 = -Fmath.sin(op1.getOr() + sign * 1.5707964f);
     float dx2 = Fmath.cos(op2.getOr() + sign * 1.5707964f);
     float dy2 = -Fmath.sin(op2.getOr() + sign * 1.5707964f);

     float dxperp = dx1 - dx2;
     float dyperp = dy1 - dy2;

     //quadratic aa*r^2 + bb*r + cc = 0 for the radius of two equal touching tangent circles
     float aa = -4.0f + dxperp * dxperp + dyperp * dyperp;

     // Same touching-circles quadratic as derived in twoEndsAlignmentQualitySatyagraha.
     float bb = 2.0f * ( (x1 - x2) * dxperp + (y1 - y2) * dyperp);
     float cc = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
     float discrim = bb * bb - 4.0f * aa * cc;
     if (discrim < 0) {
       return 0.0f;
     }
     discrim = Fmath.sqrt(discrim);

     float res1 = (-bb + discrim) / (2.0f * aa);
     float res2 = (-bb - discrim) / (2.0f * aa);

     DebugOutput.println("res1: " + res1 + " res2: " + res2);

     float radius;

     if (res1 < 0 && res2 < 0) {
       DebugOutput.println(
           "TokenGeometry problem B both res1 " + res1 + " < 0 "
           + " and res2 " + res2 + " < 0");

       DebugOutput.println("End1: " + end1.toString() +
                           " parent: " + end1.getPrimaryParent() +
                           " End2: " + end2.toString() +
                           " parent: " + end2.getPrimaryParent());
       return 0.0f;
     }

     // Smallest non-negative root, as in the basic variant.
     if (res1 < 0) {
       radius = res2;
     }
     else if (res2 < 0) {
       radius = res1;
     }
     else if (res1 < res2) {
       radius = res1;
     }
     else {
       radius = res2;
     }

     float cx1 = x1 + dx1 * radius;
     float cy1 = y1 + dy1 * radius;
     float cx2 = x2 + dx2 * radius;
     float cy2 = y2 + dy2 * radius;

     Circle circle1 = new Circle(cx1, cy1, radius);
     Circle circle2 = new Circle(cx2, cy2, radius);
     circle1.view();
     circle2.view();

     // Prints a diagnostic when the two centers have nearly the same x.
     if (Fmath.abs(cx2 - cx1) < 0.00001) {
       DebugOutput.println(
           "circle_circle_angle degenerate2 (cx2-cx1)= " + (cx2 - cx1)
           + " end1: " + end1.toString() +
           " end2: " + end2.toString());

       s.pause();
     }

     float circle_circle_angle = Fmath.atan2((cy1 - cy2), (cx2 - cx1));
     float or1perp = op1.getOr() - sign * 1.5707964f;

     // Arc on circle 1 from op1 to the contact point, as in the basic variant.
     float delta_theta1 = circle_circle_angle -
         Geometry.straightenOutOrientation(or1perp, circle_circle_angle);

     DebugOutput.println("circle_circle_angle:" + circle_circle_angle);

     float or2perp = op2.getOr() - sign * 1.5707964f;

     circle_circle_angle = circle_circle_angle + 3.1415927f;  //flip this back
     float delta_theta2 = circle_circle_angle -
         Geometry.straightenOutOrientation(or2perp, circle_circle_angle);

     DebugOutput.println("circle_circle_angle:" + circle_circle_angle);

     DebugOutput.println(
         "delta_theta1: " + delta_theta1 + " delta_theta2: " + delta_theta2);

     // The rest matches the basic variant: summed arcs, slopped by 15 degrees, rated against 120
     // degrees and multiplied by radius quality.
     float total_delta_theta = Fmath.abs(delta_theta1) + Fmath.abs(delta_theta2);

     total_delta_theta = Util.slopVariable(total_delta_theta,
                                           ALIGNMENT_MIN_DOR_LIMIT);

     float radius_quality = Fmath.min(1.0f, radius / nice_wide_radius);

     float dtheta_cost = Fmath.min(1.0f, total_delta_theta / ALIGNMENT_MAX_DOR_LIMIT);
     float dtheta_quality = 1.0f - dtheta_cost;

     float final_quality = radius_quality * dtheta_quality;

     DebugOutput.println(
         "radius: " + radius + " radius_quality: " + radius_quality + " dtheta: " + total_delta_theta + " dtheta_quality: " + dtheta_quality + " final: " + final_quality);
     return final_quality;
  }

  /**
   * Scores how well target_point lies in a beam cast from op. Targets within divergence -
   * sharpness of the axis score 1, targets beyond divergence + sharpness score 0, and between them
   * the score falls linearly. For example, with divergence 0.5 and sharpness 0.1, a target 0.5 off
   * axis gives d_angle 0.1 and score 1 - 0.1 / 0.2 = 0.5.
   */
  public static double pointVectorFlashlightAlignmentScore(OrientedPoint op,
      Point target_point, double beam_divergence_halfangle, double beam_sharpness_halfangle) {
    double left_vector_l = op.getOr() + beam_divergence_halfangle + beam_sharpness_halfangle;
    double left_vector_r = op.getOr() + beam_divergence_halfangle - beam_sharpness_halfangle;
    double right_vector_l = op.getOr() - beam_divergence_halfangle + beam_sharpness_halfangle;
    double right_vector_r = op.getOr() - beam_divergence_halfangle - beam_sharpness_halfangle;
    // Direction from op to the target with the y difference reversed, then brought near op's
    // orientation so it compares directly with the four edge angles.
    double off_axis_vector = Fmath.atan2(op.getYf() - target_point.getYf(), target_point.getXf() - op.getXf());
    off_axis_vector = Geometry.straightenOutOrientation(off_axis_vector, op.getOr());

    if (off_axis_vector > left_vector_l) {
      return 0.0f;
    }

    if (off_axis_vector < right_vector_r) {
      return 0.0f;
    }

    if (off_axis_vector < left_vector_r &&
        off_axis_vector > right_vector_l) {
      return 1.0f;
    }

    double d_angle;

    // A target exactly on an inner edge fails every test above and reaches the final branch, which
    // prints a message and gives d_angle 0, so score 1.
    if (off_axis_vector > left_vector_r) {
      d_angle = off_axis_vector - left_vector_r;
    }
    else if (off_axis_vector < right_vector_l) {
      d_angle = right_vector_l - off_axis_vector;
    }
    else {
      DebugOutput.println(
          "confused about vectors in pointEndFlashlightAlignmentScore op: " +
          op.toString() + " target point: " + target_point.toString());
      d_angle = 0.0f;
    }

    double cost = d_angle / (2.0f * beam_sharpness_halfangle);
    double score = 1.0f - cost;

    return score;
  }

  /**
   * Global debug switch for poseParametersOfPolygon's drawing and printing.
   */
  public static boolean tell_pose_params = false;

  public static void setTellPoseParams(boolean val) {
    tell_pose_params = val;
  }

  /**
   * Fits an oriented box to a polygon. The dominant edge orientation modulo a quarter turn comes
   * from a length-weighted histogram smoothed with wraparound and refined by a parabola fit. The
   * vertices are measured in that frame, and the box center, orientation along the longer side,
   * length and width / length ratio go into a new Pose.
   */
  public static Pose poseParametersOfPolygon(Polygon polygon) {
    // Starting extremes that the vertices' frame coordinates are expected to pass.
    float xpr_min = 100000;
    float ypr_min = 100000;
    float xpr_max = -100000;
    float ypr_max = -1000000;

    OrientedPoint centroid = new OrientedPoint();
    Pose pose_result = new Pose();

    polygon.getCentroid(centroid);

    if (tell_pose_params) {
      s.viewCircle(centroid.getXf(), centroid.getYf(), 2.0f, s.blue);
      centroid.print();
    }

    // The head point serves as the previous vertex for the first element, so the first edge runs
    // from the head to that element.
    Point point = polygon.getHeadPoint();

    Enumeration iterator = polygon.elements();

    float[] hist_array = new float[HIST_ARRAY_SIZE];

    int index;

    for (index = 0; index < HIST_ARRAY_SIZE; index++) {
      hist_array[index] = 0.0f;
    }

    //histogram of edge orientations (modulo 90 degrees), weighted by edge length
    while (iterator.hasMoreElements()) {
      // Each step forms the edge from the previous vertex to the next element.
      Point last_point = point;

      point = (Point) iterator.nextElement();

      float l = Geometry.twoPointDistance(last_point, point);

      if (tell_pose_params) {
        point.view();
        DebugOutput.print("\n l: " + l);
      }

      // Zero-length edges, such as a head point equal to the first element, add nothing and are
      // skipped.
      if (l > 0.0f) {
        // Reduced to a quarter turn and shifted into [0, pi/2), because a box's sides repeat every
        // quarter turn.
        float or = Fmath.within_90_Bounds(Fmath.atan2(point.getYf() - last_point.getYf(),
                                      last_point.getXf() - point.getXf()));

        if (or < 0.0f) {
          or += 1.5707964f;
        }

        // Bin index, clamped to the array. For example, 0.8 rad gives floor(0.8 * 40 / 1.5708) =
        // floor(20.37) = 20.
        index = Fmath.max(0, Fmath.min(HIST_ARRAY_SIZE - 1,
                                       Fmath.floor(or * HIST_ARRAY_SIZE /
            1.5707964f)));

        if (tell_pose_params) {
          DebugOutput.print(" index: " + index);
        }

        hist_array[index] += l;
      }
    }

    if (tell_pose_params) {
      DebugOutput.println("hist_array:");
      ArrayUtils.print1dArray(hist_array);
      Fplot.fplot(hist_array);
    }

    // Smoothed in place with a Gaussian of width 40 / 7, about 5.7 bins. WRAPAROUND lets bins near
    // 0 and near a quarter turn support each other, since they are the same box direction.
    ArrayUtils.convolveArrayWithGaussian(hist_array, hist_array, HIST_ARRAY_SIZE,
                                         HIST_ARRAY_SIZE / 7.0f, ArrayUtils.WRAPAROUND);

    if (tell_pose_params) {
      DebugOutput.println("hist_array after gaus smoothing:");
      ArrayUtils.print1dArray(hist_array);
      Fplot.fplot(hist_array);
    }

    // One-element array used to receive the peak index from maxValueIn1dArray.
    int[] java_sucks_int_value = new int[1];

    ArrayUtils.maxValueIn1dArray(hist_array, 0, HIST_ARRAY_SIZE - 1, java_sucks_int_value);
    index = java_sucks_int_value[0];

    float interpolated_indexf =
        ArrayUtils.
        centerOfParabolaFitToModeHumpWithWraparound(hist_array, HIST_ARRAY_SIZE, index);

    // Converts the refined bin position to an angle at the bin center: index 20 gives 20.5 *
    // 1.5708 / 40 = 0.805 rad.
    float orientation = (interpolated_indexf + 0.5f) * 1.5707964f / (float) HIST_ARRAY_SIZE;

    // The centroid, given this orientation, becomes the frame in which vertex extents are
    // measured.
    centroid.setOr(orientation);
    Point transformed_point = new Point();

    if (tell_pose_params) {
      DebugOutput.println("interpolated_indexf: " + interpolated_indexf +
                          " orientation: " + orientation);
    }

    iterator = polygon.elements();

    while (iterator.hasMoreElements()) {
      point = (Point) iterator.nextElement();

      // Each vertex is expressed in the centroid frame, and the running extents grow to cover it.
      Geometry.transformXYToDXYInFrame(centroid, point, transformed_point);

      xpr_min = Fmath.min(xpr_min, transformed_point.getXf());
      ypr_min = Fmath.min(ypr_min, transformed_point.getYf());
      xpr_max = Fmath.max(xpr_max, transformed_point.getXf());
      ypr_max = Fmath.max(ypr_max, transformed_point.getYf());
    }

    // The middle of the extents is mapped back to screen coordinates as the pose location, which
    // can differ from the centroid.
    transformed_point.setX((xpr_min + xpr_max) / 2.0f);
    transformed_point.setY((ypr_min + ypr_max) / 2.0f);

    Geometry.transformDXYInFrameToScreenXY(centroid, transformed_point, pose_result);

    //make the longer extent the pose's length axis
    if (xpr_max - xpr_min < ypr_max - ypr_min) {
      // When the box is taller than wide in the frame, orientation turns a quarter turn and the
      // extents swap, so length always lies along the longer side.
      orientation += 1.5707964f;

      float t_min = xpr_min;
      float t_max = xpr_max;

      xpr_min = ypr_min;
      xpr_max = ypr_max;

      ypr_min = t_min;
      ypr_max = t_max;
    }

    pose_result.setOr(orientation);

    // Floors keep the pose usable for thin or single-point polygons: extents of 20 by 5 give
    // length 20 and ratio 0.25, while a width of 0 gives ratio 0.02.
    float length = Fmath.max(xpr_max - xpr_min, MIN_POSE_LENGTH);
    float width = (ypr_max - ypr_min);
    float eccentricity = Fmath.max(width / length, MIN_POSE_ECCENTRICITY);

    if (tell_pose_params) {
      DebugOutput.println("found length " + length + " width " + width);
    }

    pose_result.setLength(length);
    pose_result.setAspectRatio(eccentricity);

    return pose_result;
  }

  /**
   * Orientation is fixed to the direction from tp1 to tp2, with y reversed, and the pose is fitted
   * to both poses' corner points combined.
   */
  public static Pose poseFitToTwoPoses(ITokenPose tp1, ITokenPose tp2) {
    float new_pose_or =
      Fmath.atan2(tp1.getYLoc() - tp2.getYLoc(), tp2.getXLoc() - tp1.getXLoc());

    DList pl1 = tp1.getPose().returnCornerPoints();
    DList pl2 = tp2.getPose().returnCornerPoints();

    DList pl = Util.nappend(pl1, pl2);

    Pose new_pose = Pose.fitPose(new_pose_or, pl);

    return new_pose;
  }

  /**
   * Collects every pose's corner points into one list and lets Pose.fitPose choose the orientation
   * as well as the extent.
   */
  public static Pose poseFitToTokensPoses(DList itoken_pose_list) {
    DList corner_point_list = new DList();
    Enumeration iterator = itoken_pose_list.elements();

    while (iterator.hasMoreElements()) {
      ITokenPose this_itoken_pose = (ITokenPose) iterator.nextElement();

      DList this_pose_corner_points = this_itoken_pose.getPose().returnCornerPoints();
      corner_point_list = Util.nappend(this_pose_corner_points, corner_point_list);
    }

    Pose new_pose = Pose.fitPose(corner_point_list);

    return new_pose;
  }

  /**
   * Estimates the gap between two corner lists. For each list it keeps the three corners nearest
   * the other object's center, then takes the smallest distance from any kept corner of one list
   * to the two segments joining the other's nearest corner to its second and third nearest. Each
   * list needs at least three points for all six kept corners to be set.
   */
  public static float minDistBetweenBoxes(ITokenLoc rco1, ITokenLoc rco2,
      DList pl1, DList pl2) {
    Point p1 = null;
    Point p2 = null;
    Point p1_1 = null;
    Point p1_2 = null;
    Point p1_3 = null;
    Point p2_1 = null;
    Point p2_2 = null;
    Point p2_3 = null;

    // Start values larger than any squared distance expected here, so the first corners always
    // enter the top three.
    float best_dist = 2147483647;
    float second_best_dist = 2147483647;
    float third_best_dist = 2147483647;

    float x = rco2.getXLoc();
    float y = rco2.getYLoc();

    //three corners of box 1 nearest the center of box 2
    Enumeration iterator = pl1.elements();

    while (iterator.hasMoreElements()) {
      Point p = (Point) iterator.nextElement();
      float this_dist = Geometry.twoPointDistanceSquared(x, y, p.getXf(), p.getYf());
      // Insertion into a running top three: a new best pushes the old first and second down one
      // place.
      if (this_dist < best_dist) {
        third_best_dist = second_best_dist;
        p1_3 = p1_2;
        second_best_dist = best_dist;
        p1_2 = p1_1;
        best_dist = this_dist;
        p1_1 = p;
      }
      else if (this_dist < second_best_dist) {
        third_best_dist = second_best_dist;
        p1_3 = p1_2;
        second_best_dist = this_dist;
        p1_2 = p;
      }
      else if (this_dist < third_best_dist) {
        third_best_dist = this_dist;
        p1_3 = p;
      }
    }

    // Reset before ranking the second list against the first object's center.
    best_dist = 2147483647;
    second_best_dist = 2147483647;
    third_best_dist = 2147483647;

    x = rco1.getXLoc();
    y = rco1.getYLoc();

    //three corners of box 2 nearest the center of box 1
    iterator = pl2.elements();

    while (iterator.hasMoreElements()) {
      Point p = (Point) iterator.nextElement();
      float this_dist = Geometry.twoPointDistanceSquared(x, y, p.getXf(), p.getYf());
      if (this_dist < best_dist) {
        third_best_dist = second_best_dist;
        p2_3 = p2_2;
        second_best_dist = best_dist;
        p2_2 = p2_1;
        best_dist = this_dist;
        p2_1 = p;
      }
      else if (this_dist < second_best_dist) {
        third_best_dist = second_best_dist;
        p2_3 = p2_2;
        second_best_dist = this_dist;
        p2_2 = p;
      }
      else if (this_dist < third_best_dist) {
        third_best_dist = this_dist;
        p2_3 = p;
      }
    }

    Point p_proj = new Point();

    // Twelve corner-to-segment tests, six in each direction, all kept squared until the minimum is
    // found.
    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_2, p1_1, p_proj);
    float d1_12 = Geometry.twoPointDistanceSquared(p1_1, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_2, p1_2, p_proj);
    float d2_12 = Geometry.twoPointDistanceSquared(p1_2, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_2, p1_3, p_proj);
    float d3_12 = Geometry.twoPointDistanceSquared(p1_3, p_proj);

    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_3, p1_1, p_proj);
    float d1_13 = Geometry.twoPointDistanceSquared(p1_1, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_3, p1_2, p_proj);
    float d2_13 = Geometry.twoPointDistanceSquared(p1_2, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p2_1, p2_3, p1_3, p_proj);
    float d3_13 = Geometry.twoPointDistanceSquared(p1_3, p_proj);

    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_2, p2_1, p_proj);
    float d12_1 = Geometry.twoPointDistanceSquared(p2_1, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_2, p2_2, p_proj);
    float d12_2 = Geometry.twoPointDistanceSquared(p2_2, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_2, p2_3, p_proj);
    float d12_3 = Geometry.twoPointDistanceSquared(p2_3, p_proj);

    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_3, p2_1, p_proj);
    float d13_1 = Geometry.twoPointDistanceSquared(p2_1, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_3, p2_2, p_proj);
    float d13_2 = Geometry.twoPointDistanceSquared(p2_2, p_proj);
    Geometry.pointOnLineSegmentNearestPoint(p1_1, p1_3, p2_3, p_proj);
    float d13_3 = Geometry.twoPointDistanceSquared(p2_3, p_proj);

    best_dist =
    Fmath.min(d1_12,
    Fmath.min(d2_12,
    Fmath.min(d3_12,
    Fmath.min(d1_13,
    Fmath.min(d2_13,
    Fmath.min(d3_13,
    Fmath.min(d12_1,
    Fmath.min(d12_2,
    Fmath.min(d12_3,
    Fmath.min(d13_1,
    Fmath.min(d13_2,
    d13_3)))))))))));

    // The square root is taken once, after every comparison has been done on squared values.
    best_dist = Fmath.sqrt(best_dist);

    return best_dist;
  }

  /**
   * Shared comparator instances; setReadingOrderComaratorOrientation changes the orientation for
   * every user of this one.
   */
  public static ReadingOrderComparator m_reading_order_comparator = new ReadingOrderComparator();

  /**
   * Read only by ReadingOrderComparator.execute, in its orientation-0 fallback: true orders by
   * vertical separation, false by horizontal separation. compare does not read it.
   */
  public static boolean ms_top_to_bottom_dominated_reading_order = true;

  public static void setTopToBottomDominatedReadingOrder(boolean val) {
    ms_top_to_bottom_dominated_reading_order = val;
  }

  public static XLocComparator m_x_loc_comparator = new XLocComparator();
  public static YLocComparator m_y_loc_comparator = new YLocComparator();

  /**
   * Accepted values are 0 or 101, 1, 2, and 3 or 202; any other value makes the comparator print a
   * message on each call.
   */
  public static void setReadingOrderComaratorOrientation(int qor) {
    m_reading_order_comparator.setOrientation(qor);
  }

  /**
   * True when ibb1 comes before ibb2 under the shared comparator's current orientation.
   */
  public static boolean testReadingOrderComparator(IBoundingBox ibb1, IBoundingBox ibb2) {
    return m_reading_order_comparator.execute(ibb1, ibb2);
  }

  /**
   * Orders bounding boxes for reading. execute answers whether the first box comes first, for jgl
   * algorithms, and compare gives a negative, zero or positive result for java.util sorting. For
   * each orientation the boxes are compared first along the axis with positive projection overlap
   * and otherwise by their relative position.
   */
  public static class ReadingOrderComparator implements BinaryPredicate, Comparator {
    boolean m_inverse = false;
    /**
     * Selects the reading direction; defaults to 0 through the initializer block.
     */
    int m_orientation;
    {
      m_orientation = 0;
    }

    public void setOrientation(int val) {
      m_orientation = val;
    }

    public int getOrientation() {
      return m_orientation;
    }

    @Override
    public boolean execute(Object o1, Object o2) {
      // Non-box arguments print a message and give false, so they never come first.
      if (!(o1 instanceof IBoundingBox)) {
        DebugOutput.println("object " + o1.toString() +
                            " not an instance of IBoundingBox in ReadingOrderComparator");
        return false;
      }

      if (!(o2 instanceof IBoundingBox)) {
        DebugOutput.println("object " + o2.toString() +
                            " not an instance of IBoundingBox in ReadingOrderComparator");
        return false;
      }

      IBoundingBox ibb1 = (IBoundingBox) o1;
      IBoundingBox ibb2 = (IBoundingBox) o2;
      //compare by projection overlap first; if no overlap, by relative position

      float cx1 = (ibb1.getBoundingBoxUpperLeftX() +
                   ibb1.getBoundingBoxLowerRightX()) / 2.0f;
      // Box centers, used only by the half-plane fallbacks.
      float cy1 = (ibb1.getBoundingBoxUpperLeftY() +
                   ibb1.getBoundingBoxLowerRightY()) / 2.0f;
      float cx2 = (ibb2.getBoundingBoxUpperLeftX() +
                   ibb2.getBoundingBoxLowerRightX()) / 2.0f;
      float cy2 = (ibb2.getBoundingBoxUpperLeftY() +
                   ibb2.getBoundingBoxLowerRightY()) / 2.0f;

      // Orientation 0 or 101: with horizontal overlap the smaller upper-left x comes first,
      // otherwise with vertical overlap the smaller upper-left y, otherwise the global flag
      // decides.
      if (m_orientation == 0 ||
          m_orientation == 1 + 100) {
        if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxUpperLeftX();
          float x2 = ibb2.getBoundingBoxUpperLeftX();

          if (x1 < x2) {
            return true;
          }
          else {
            return false;
          }
        }
        else if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxUpperLeftY();
          float y2 = ibb2.getBoundingBoxUpperLeftY();

          if (y1 < y2) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          if (ms_top_to_bottom_dominated_reading_order) {
            // Box 1 comes first only when its bottom edge is above box 2's top edge, or, with the
            // flag false, when its right edge is left of box 2's left edge.
            if (ibb1.getLR_Y() < ibb2.getUL_Y()) {
              return true;
            }
            else {
              return false;
            }
          }
          else {
            if (ibb1.getLR_X() < ibb2.getUL_X()) {
              return true;
            }
            else {
              return false;
            }
          }
        }
      }
      else if (m_orientation == 2) {
        // Orientation 2 reverses the order: the larger lower-right x, then the larger lower-right
        // y, comes first. Without overlap, box 1 comes first when box 2's center lies in the left
        // half-plane of a 45-degree line through box 1's center.
        if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxLowerRightX();
          float x2 = ibb2.getBoundingBoxLowerRightX();

          if (x1 > x2) {
            return true;
          }
          else {
            return false;
          }
        }
        else if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxLowerRightY();
          float y2 = ibb2.getBoundingBoxLowerRightY();

          if (y1 > y2) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 0.7853982f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return true;
          }
          else {
            return false;
          }
        }

      }
      else if (m_orientation == 3 ||
               m_orientation == 2 + 200) {

        // Orientation 3 or 202 checks vertical overlap first: the larger upper-left y, then the
        // smaller lower-right x, comes first. The fallback uses a 135-degree line, and box 1 comes
        // first when box 2's center is not in its left half-plane.
        if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxUpperLeftY();
          float y2 = ibb2.getBoundingBoxUpperLeftY();

          if (y1 > y2) {
            return true;
          }
          else {
            return false;
          }
        }
        else if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxLowerRightX();
          float x2 = ibb2.getBoundingBoxLowerRightX();

          if (x1 < x2) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 2.3561945f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return false;
          }
          else {
            return true;
          }
        }
      }
      else if (m_orientation == 1) {
        // Orientation 1: the smaller lower-right y, then the larger upper-left x, comes first,
        // with a 135-degree half-plane fallback.
        if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxLowerRightY();
          float y2 = ibb2.getBoundingBoxLowerRightY();

          if (y1 < y2) {
            return true;
          }
          else {
            return false;
          }
        }
        else if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxUpperLeftX();
          float x2 = ibb2.getBoundingBoxUpperLeftX();

          if (x1 > x2) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 2.3561945f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return true;
          }
          else {
            return false;
          }

        }
      }
      else {
        // Unknown orientations print a message and report that box 1 does not come first.
        DebugOutput.println("ReadingOrderComparator unknown orientation " +
                            m_orientation);
        return false;
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      // Non-box arguments print a message and return -1.
      if (!(o1 instanceof IBoundingBox)) {
        DebugOutput.println("object " + o1.toString() +
                            " not an instance of IBoundingBox in ReadingOrderComparator");
        return -1;
      }

      if (!(o2 instanceof IBoundingBox)) {
        DebugOutput.println("object " + o2.toString() +
                            " not an instance of IBoundingBox in ReadingOrderComparator");
        return -1;
      }

      IBoundingBox ibb1 = (IBoundingBox) o1;
      IBoundingBox ibb2 = (IBoundingBox) o2;

      //compare by projection overlap first; if no overlap, by relative position

      float cx1 = (ibb1.getBoundingBoxUpperLeftX() + ibb1.getBoundingBoxLowerRightX()) / 2.0f;
      float cy1 = (ibb1.getBoundingBoxUpperLeftY() + ibb1.getBoundingBoxLowerRightY()) / 2.0f;
      float cx2 = (ibb2.getBoundingBoxUpperLeftX() + ibb2.getBoundingBoxLowerRightX()) / 2.0f;
      float cy2 = (ibb2.getBoundingBoxUpperLeftY() + ibb2.getBoundingBoxLowerRightY()) / 2.0f;

      // Same overlap tests as execute, returning the sign of the difference, so boxes with equal
      // edges compare as 0. Unlike execute, the no-overlap fallback here uses the 45-degree
      // half-plane test: a result of 1 puts o1 after o2.
      if (m_orientation == 0 || m_orientation == 1 + 100) {
        if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxUpperLeftX();
          float x2 = ibb2.getBoundingBoxUpperLeftX();

          return Fmath.sign(x1 - x2);
        }
        else if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxUpperLeftY();
          float y2 = ibb2.getBoundingBoxUpperLeftY();

          return Fmath.sign(y1 - y2);
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 0.7853982f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return 1;
          }
          else {
            return -1;
          }
        }
      }
      else if (m_orientation == 2) {
        // Differences are taken second-minus-first so that larger edges sort first, matching
        // execute for orientation 2.
        if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxLowerRightX();
          float x2 = ibb2.getBoundingBoxLowerRightX();


          return Fmath.sign(x2 - x1);
        }
        else if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxLowerRightY();
          float y2 = ibb2.getBoundingBoxLowerRightY();

          return Fmath.sign(y2 - y1);
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 0.7853982f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return -1;
          }
          else {
            return 1;
          }
        }

      }
      else if (m_orientation == 3 || m_orientation == 2 + 200) {
        // Vertical overlap is tested first; the larger upper-left y sorts first, then the smaller
        // lower-right x.
        if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxUpperLeftY();
          float y2 = ibb2.getBoundingBoxUpperLeftY();

          return Fmath.sign(y2 - y1);
        }
        else if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxLowerRightX();
          float x2 = ibb2.getBoundingBoxLowerRightX();

          return Fmath.sign(x1 - x2);
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 2.3561945f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return 1;
          }
          else {
            return -1;
          }
        }
      }
      else if (m_orientation == 1) {
        // The smaller lower-right y sorts first, then the larger upper-left x, with a 135-degree
        // half-plane fallback.
        if (BoundingBox.figureVertOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float y1 = ibb1.getBoundingBoxLowerRightY();
          float y2 = ibb2.getBoundingBoxLowerRightY();

          return Fmath.sign(y1 - y2);
        }
        else if (BoundingBox.figureHorizOverlapProportion(ibb1.getBoundingBox(), ibb2.getBoundingBox()) > 0) {
          float x1 = ibb1.getBoundingBoxUpperLeftX();
          float x2 = ibb2.getBoundingBoxUpperLeftX();

          return Fmath.sign(x2 - x1);
        }
        else {
          OrientedPoint op1 = new OrientedPoint(cx1, cy1, 2.3561945f);
          Point p2pr = new Point(cx2, cy2);

          if (Geometry.pointIsInLeftHalfPlaneDefinedByOP(op1,p2pr)) {
            return -1;
          }
          else {
            return 1;
          }
        }
      }
      else {
        DebugOutput.println("ReadingOrderComparator unknown orientation " +
                            m_orientation);
        // Unknown orientations put o1 after o2.
        return 1;
      }
    }
  }

  /**
   * Orders by x location ascending. Objects that are not RufConcreteObject compare as equal in
   * compare and never come first in execute.
   */
  public static class XLocComparator implements Comparator, BinaryPredicate {
    @Override
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof RufConcreteObject)) {
        return 0;
      }

      if (!(o2 instanceof RufConcreteObject)) {
        return 0;
      }

      RufConcreteObject rco1 = (RufConcreteObject) o1;
      RufConcreteObject rco2 = (RufConcreteObject) o2;

      float x1 = rco1.getXLoc();
      float x2 = rco2.getXLoc();

      if (x1 < x2) {
        return -1;
      }
      else if (x2 < x1) {
        return 1;
      }
      else {
        return 0;
      }
    }

    @Override
    public boolean execute(Object o1, Object o2) {
      if (!(o1 instanceof RufConcreteObject)) {
        return false;
      }

      if (!(o2 instanceof RufConcreteObject)) {
        return false;
      }

      RufConcreteObject rco1 = (RufConcreteObject) o1;
      RufConcreteObject rco2 = (RufConcreteObject) o2;

      float x1 = rco1.getXLoc();
      float x2 = rco2.getXLoc();

      // Strict less-than, so equal x locations give false in both argument orders.
      if (x1 < x2) {
        return true;
      }
      else if (x2 < x1) {
        return false;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Same as XLocComparator, using y location.
   */
  public static class YLocComparator implements Comparator, BinaryPredicate {
    @Override
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof RufConcreteObject)) {
        return 0;
      }

      if (!(o2 instanceof RufConcreteObject)) {
        return 0;
      }

      RufConcreteObject rco1 = (RufConcreteObject) o1;
      RufConcreteObject rco2 = (RufConcreteObject) o2;

      float y1 = rco1.getYLoc();
      float y2 = rco2.getYLoc();

      if (y1 < y2) {
        return -1;
      }
      else if (y2 < y1) {
        return 1;
      }
      else {
        return 0;
      }
    }

    @Override
    public boolean execute(Object o1, Object o2) {
      if (!(o1 instanceof RufConcreteObject)) {
        return false;
      }

      if (!(o2 instanceof RufConcreteObject)) {
        return false;
      }

      RufConcreteObject rco1 = (RufConcreteObject) o1;
      RufConcreteObject rco2 = (RufConcreteObject) o2;

      float y1 = rco1.getYLoc();
      float y2 = rco2.getYLoc();

      if (y1 < y2) {
        return true;
      }
      else if (y2 < y1) {
        return false;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Each criterion whose bound is not IGNORE_FLOAT is compared with >=, and area is width *
   * length. With b_AND set, the else-if chain keeps a token as soon as any enabled minimum is met,
   * so with every bound ignored nothing is kept. With b_AND clear, a token is kept unless some
   * enabled minimum is missed, so with every bound ignored all are kept. Either way each token is
   * added at most once, in list order.
   */
  public static DList filterTokensByMinPoseParam(DList itokenpose_list,
      float min_length, float min_width, float min_aspect_ratio, float min_area,
      boolean b_AND) {

    DList res = new DList();
    Enumeration iterator = itokenpose_list.elements();

    if (b_AND) {
      while (iterator.hasMoreElements()) {
        ITokenPose itp = (ITokenPose) iterator.nextElement();

        if (min_length != IGNORE_FLOAT &&
            itp.getPoseLength() >= min_length) {
          res.add(itp);
        }
        else if (min_width != IGNORE_FLOAT &&
                 itp.getPoseWidth() >= min_width) {
          res.add(itp);
        }
        else if (min_aspect_ratio != IGNORE_FLOAT &&
                 itp.getPoseAspectRatio() >= min_aspect_ratio) {
          res.add(itp);
        }
        else if (min_area != IGNORE_FLOAT &&
                 itp.getPoseWidth() * itp.getPoseLength() >= min_area) {
          res.add(itp);
        }
      }
    }
    else {
      while (iterator.hasMoreElements()) {
        ITokenPose itp = (ITokenPose) iterator.nextElement();
        // For example, min_length 10 with the other bounds ignored keeps exactly the tokens of
        // length 10 or more.
        if (!((min_length != IGNORE_FLOAT &&
             itp.getPoseLength() < min_length) ||
            (min_width != IGNORE_FLOAT &&
             itp.getPoseWidth() < min_width) ||
            (min_aspect_ratio != IGNORE_FLOAT &&
             itp.getPoseAspectRatio() < min_aspect_ratio) ||
            (min_area != IGNORE_FLOAT &&
             itp.getPoseWidth() * itp.getPoseLength() < min_area))) {

          res.add(itp);
        }
      }
    }

    return res;
  }

  /**
   * Mirror of filterTokensByMinPoseParam with <= bounds: b_AND set keeps a token when any enabled
   * maximum holds, and b_AND clear keeps it only when none is exceeded.
   */
  public static DList filterTokensByMaxPoseParam(DList itokenpose_list,
      float max_length, float max_width, float max_aspect_ratio, float max_area,
      boolean b_AND) {

    DList res = new DList();
    Enumeration iterator = itokenpose_list.elements();

    if (b_AND) {
      while (iterator.hasMoreElements()) {
        ITokenPose itp = (ITokenPose) iterator.nextElement();

        if (max_length != IGNORE_FLOAT &&
            itp.getPoseLength() <= max_length) {
          res.add(itp);
        }
        else if (max_width != IGNORE_FLOAT &&
                 itp.getPoseWidth() <= max_width) {
          res.add(itp);
        }
        else if (max_aspect_ratio != IGNORE_FLOAT &&
                 itp.getPoseAspectRatio() <= max_aspect_ratio) {
          res.add(itp);
        }
        else if (max_area != IGNORE_FLOAT &&
                 itp.getPoseWidth() * itp.getPoseLength() <= max_area) {
          res.add(itp);
        }
      }
    }
    else {
      while (iterator.hasMoreElements()) {
        ITokenPose itp = (ITokenPose) iterator.nextElement();
        if (!((max_length != IGNORE_FLOAT &&
             itp.getPoseLength() > max_length) ||
            (max_width != IGNORE_FLOAT &&
             itp.getPoseWidth() > max_width) ||
            (max_aspect_ratio != IGNORE_FLOAT &&
             itp.getPoseAspectRatio() > max_aspect_ratio) ||
            (max_area != IGNORE_FLOAT &&
             itp.getPoseWidth() * itp.getPoseLength() > max_area))) {

          res.add(itp);
        }
      }
    }

    return res;
  }

  public static int[] determineIBBoxDominantDimensionRange(
      DList ibbox_list,
      double threshold_frac_from_peak,
      int min_width_to_consider,
      int max_width_to_consider,
      int min_height_to_consider,
      int max_height_to_consider) {
    // Converts the DList to an ArrayList and delegates to the Collection overload.
    ArrayList<IBoundingBox> ibbox_al = Util.dListToArrayList(ibbox_list);
    return determineIBBoxDominantDimensionRange(
        ibbox_al,
        threshold_frac_from_peak,
        min_width_to_consider,
        max_width_to_consider,
        min_height_to_consider,
        max_height_to_consider);
  }

  /**
   * Finds the dominant width and height ranges. In each histogram the peak bin in [min, max) is
   * found, with the earliest bin winning ties, and the walk goes outward until a bin falls below
   * round(peak * threshold_frac_from_peak). Returns {min width, max width, min height, max
   * height}.
   */
  public static int[] determineIBBoxDominantDimensionRange(
      Collection<IBoundingBox> ibbox_collection,
      double threshold_frac_from_peak,
      int min_width_to_consider,
      int max_width_to_consider,
      int min_height_to_consider,
      int max_height_to_consider) {
    int peak_width_hist_count = 0;
    int peak_width_hist_index = -1;
    int peak_height_hist_count = 0;
    int peak_height_hist_index = -1;
    int min_width_res = 0;
    int max_width_res = 0;
    int min_height_res = 0;
    int max_height_res = 0;

    int[] res = new int[4];

    // Bin i counts boxes of that width or height, with the histograms built up to the given
    // maxima.
    int[] width_hist = BoundingBox.histogramBoundingBoxesWidth(ibbox_collection, max_width_to_consider);
    int[] height_hist = BoundingBox.histogramBoundingBoxesHeight(ibbox_collection, max_height_to_consider);

    int i, ii;

    for (i = min_width_to_consider; i < max_width_to_consider; i++) {
      if (width_hist[i] > peak_width_hist_count) {
        peak_width_hist_count = width_hist[i];
        peak_width_hist_index = i;
      }
    }

    // For example, bins 10..14 holding 2, 8, 10, 7, 1 with fraction 0.5 give peak 10 at bin 12 and
    // threshold 5.
    int width_count_thresh = Fmath.round(peak_width_hist_count * threshold_frac_from_peak);

    // The walk stops at the first bin below the threshold and records that bin, so the range
    // reaches one bin past the dense part. In the example it stops at bin 10, and the upward walk
    // stops at bin 14, giving [10, 14].
    for (ii = peak_width_hist_index; ii >= min_width_to_consider; ii--) {
      if (width_hist[ii] < width_count_thresh) {
        min_width_res = ii;
        break;
      }
      else {
        min_width_res = ii;
      }
    }

    // If no bin falls below the threshold, the last bin checked, max_width_to_consider - 1,
    // becomes the upper end.
    for (ii = peak_width_hist_index; ii < max_width_to_consider; ii++) {
      if (width_hist[ii] < width_count_thresh) {
        max_width_res = ii;
        break;
      }
      else {
        max_width_res = ii;
      }
    }

    for (i = min_height_to_consider; i <
         max_height_to_consider; i++) {
      if (height_hist[i] > peak_height_hist_count) {
        peak_height_hist_count = height_hist[i];
        peak_height_hist_index = i;
      }
    }

    int height_count_thresh = Fmath.round(peak_height_hist_count * threshold_frac_from_peak);

    // Same downward and upward walks over the height histogram.
    for (ii = peak_height_hist_index; ii >= min_height_to_consider; ii--) {
      if (height_hist[ii] < height_count_thresh) {
        min_height_res = ii;
        break;
      }
      else {
        min_height_res = ii;
      }
    }

    for (ii = peak_height_hist_index; ii < max_height_to_consider; ii++) {
      if (height_hist[ii] < height_count_thresh) {
        max_height_res = ii;
        break;
      }
      else {
        max_height_res = ii;
      }
    }

    res[0] = min_width_res;
    res[1] = max_width_res;
    res[2] = min_height_res;
    res[3] = max_height_res;

    return res;
  }


  public static <T extends IRigidPoseTransform>
      ArrayList<IRigidPoseTransform>
      translateObjectsCopy(ArrayList<T> irpt_list, float dx, float dy) {
    return null;
  }

  public static <T extends IRigidPoseTransform>
      ArrayList<IRigidPoseTransform>
      translateObjectsCopies(ArrayList<T> from_irpt_list, ArrayList<T> to_irpt_list, float dx,
                             float dy) {
    return null;
  }

  /**
   * Moves each element by (dx, dy) through its own translate, changing the listed objects
   * themselves.
   */
  public static <T extends IRigidPoseTransform>
      void translateObjectsInPlace(ArrayList<T> irpt_list, float dx, float dy) {
    Iterator<T> irpt_iterator = irpt_list.iterator();

    while (irpt_iterator.hasNext()) {
      T irpt = irpt_iterator.next();

      irpt.translate(dx, dy);
    }
  }

  /**
   * Rotates each element by dorientation about the shared pivot.
   */
  public static <T extends IRigidPoseTransform>
      void rotateObjectsInPlace(ArrayList<T> irpt_list, float dorientation, Point pivot) {
    Iterator<T> irpt_iterator = irpt_list.iterator();

    while (irpt_iterator.hasNext()) {
      T irpt = irpt_iterator.next();

      irpt.rotate(dorientation, pivot);
    }
  }

  /**
   * Scales each element by mag_factor about the shared pivot.
   */
  public static <T extends IRigidPoseTransform> void scaleObjectsInPlace(ArrayList<T> irpt_list,
      float mag_factor, Point pivot) {
    Iterator<T> irpt_iterator = irpt_list.iterator();

    while (irpt_iterator.hasNext()) {
      T irpt = irpt_iterator.next();

      irpt.scale(mag_factor, pivot);
    }
  }

  /**
   * Applies the same matrix to each element through its applyMatrixTransform.
   */
  public static <T extends IMatrixTransform> void transformObjectsInPlace(ArrayList<T> irpt_list,
      Matrix transformMatrix) {
    Iterator<T> irpt_iterator = irpt_list.iterator();

    while(irpt_iterator.hasNext()) {
      T irpt = irpt_iterator.next();

      irpt.applyMatrixTransform(transformMatrix);
    }
  }
}
