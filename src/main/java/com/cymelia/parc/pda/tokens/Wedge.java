package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/**
 * This class represents a wedge, as shown in the figure:
 * <CENTER>
 * <PRE>
 *         -  |
 *      /  \  | m_side_length*cos(m_internal_angle/2)
 *     /    \ |
 *    /      \|
 * </PRE>
 *</CENTER>
 * The orientation is the direction that the tip is pointing.
 * 
 * You can also think of this as a sort of skewed parallel. The parallel is
 * repesented as a pose, so there are (x,y) coordinates for it. You might want
 * to use the coordinate of the tip, but you could also just make the wedge
 * be another sort of parallel, congruent with the pose.
 * 
 */
public class Wedge extends RufConcreteObject implements IScore {

  //---------------------------------------------------------------------
  // Public data
  //---------------------------------------------------------------------
  public ICurvilinearObject m_left_side;
  public ICurvilinearObject m_right_side;
  public EndToken m_left_end;
  public EndToken m_right_end;
  /**
   * The tip is stored apart from the pose, whose center lies back from the tip;
   * stuffPoseFromWedgeParams derives one from the other.
   */
  public double m_tip_x_loc;
  public double m_tip_y_loc;
  public double m_internal_angle;
  public double m_side_length;
  private double m_score;
  /**
   * m_tscore is independent of m_score; only setTScore changes it.
   */
  private double m_tscore;

  //---------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------------------------

  /**
   * The constructor for an atomic wedge.
   * 
   * @param tip_x_loc the x coordinate of the tip of the wedge
   * @param tip_y_loc the y coordinate of the tip of the wedge
   * @param orientation the orientation of the wedge
   * @param internal_angle the angle inside the wedge
   * @param side_length the length of the sides of the wedge
   */
  public Wedge(double tip_x_loc, double tip_y_loc, double orientation,
      double internal_angle, double side_length) {
    // Atomic wedge: no sides, ends or support atoms are set, so they stay null, and the score is
    // fixed at 1.0.
    m_tip_x_loc = tip_x_loc;
    m_tip_y_loc = tip_y_loc;

    // Set the pose stuff
    m_pose = new Pose();
    // Orientation must be on the pose before stuffPoseFromWedgeParams, which reads it back. The
    // cast to float drops precision.
    m_pose.setOr((float)orientation);
    m_internal_angle = internal_angle;
    m_side_length = side_length;
    m_score = 1.0;
    stuffPoseFromWedgeParams();
    m_bbox = new BoundingBox(m_pose);
    m_b_atomic = true;
  }

  /** 
   * A check-and-figure-it-out sort of constructor. It's safer to use
   * the other constructors if you know what you are doing.
   */
  public Wedge(ICurvilinearObject side1, ICurvilinearObject side2) {
    // This is a call to a a static method that also figures out the
    // local variables, part of this is the score.
    double param_passer[] = new double[5];
    // The static scorer fills all three arrays. param_passer gets tip, orientation, angle and
    // length; left_is_1_passer gets whether side1 is the left side; end_passer gets the left and
    // right ends.
    boolean left_is_1_passer[] = new boolean[1];
    EndToken end_passer[] = new EndToken[2];
    m_score =
        twoICurvilinearObjectsWedgePoseScore(side1, side2, param_passer,
            left_is_1_passer, end_passer);
    if (left_is_1_passer[0]) {
      m_left_side = side1;
      m_right_side = side2;
      m_left_end = end_passer[0];
      m_right_end = end_passer[1];
    } else {
      m_left_side = side2;
      m_right_side = side1;
      m_left_end = end_passer[0];
      m_right_end = end_passer[1];
    }
    m_tip_x_loc = param_passer[0];
    m_tip_y_loc = param_passer[1];
    // Set the pose stuff
    m_pose = new Pose();
    m_pose.setOr((float)param_passer[2]);
    m_internal_angle = param_passer[3];
    m_side_length = param_passer[4];

    stuffPoseFromWedgeParams();
    m_bbox = new BoundingBox(m_pose);
    m_b_atomic = false;

    // Set up partition
    m_supportl_atoms = new SupportL(true);
    // The support atoms hold the sides in argument order, not in left-right order.
    m_supportl_atoms.add(side1);
    m_supportl_atoms.add(side2);
  }

  /**
   * An attempt to be somewhat efficient.
   */
  public Wedge(SimpleEndToken end1, SimpleEndToken end2) {
    // This is a call to a a static method that also figures out the
    // local variables, part of this is the score.
    double param_passer[] = new double[5];
    boolean left_is_1_passer[] = new boolean[1];
    m_score =
        twoEndTokensWedgePoseScore(end1, end2, param_passer, left_is_1_passer);
    if (left_is_1_passer[0]) {
      // Each side is the primary parent of its end token, which must be an ICurvilinearObject or
      // the cast throws.
      m_left_side = (ICurvilinearObject)end1.getPrimaryParent();
      m_right_side = (ICurvilinearObject)end2.getPrimaryParent();
      m_left_end = end1;
      m_right_end = end2;
    } else {
      m_left_side = (ICurvilinearObject)end2.getPrimaryParent();
      m_right_side = (ICurvilinearObject)end1.getPrimaryParent();
      m_left_end = end2;
      m_right_end = end1;
    }
    m_tip_x_loc = param_passer[0];
    m_tip_y_loc = param_passer[1];
    // Set the pose stuff
    m_pose = new Pose();
    m_pose.setOr((float)param_passer[2]);
    m_internal_angle = param_passer[3];
    m_side_length = param_passer[4];

    stuffPoseFromWedgeParams();
    m_bbox = new BoundingBox(m_pose);
  }

  /**
   * The normal constructor.
   * 
   * @param tip_x_loc the x coordinate of the tip of the wedge
   * @param tip_y_loc the y coordinate of the tip of the wedge
   * @param orientation the orientation of the wedge
   * @param internal_angle the angle inside the wedge
   * @param side_length the length of the sides of the wedge
   */
  public Wedge(SimpleEndToken left_end, SimpleEndToken right_end,
      double tip_x_loc, double tip_y_loc, double orientation,
      double internal_angle, double side_length) {
    m_left_side = (ICurvilinearObject)left_end.getPrimaryParent();
    m_right_side = (ICurvilinearObject)right_end.getPrimaryParent();
    m_left_end = left_end;
    m_right_end = right_end;
    m_tip_x_loc = tip_x_loc;
    m_tip_y_loc = tip_y_loc;
    // Set the pose stuff
    m_pose = new Pose();
    m_pose.setOr((float)orientation);
    m_internal_angle = internal_angle;
    m_side_length = side_length;

    // The score is recomputed from the two sides alone, with ends re-paired by distance inside the
    // scorer. The tip, orientation, angle and side length passed in do not affect it.
    m_score = figureWedgeScoreKnownSides(m_left_side, m_right_side);
    stuffPoseFromWedgeParams();
    m_bbox = new BoundingBox(m_pose);
    m_b_atomic = false;

    // Set up partition
    m_supportl_atoms = new SupportL(true);
    m_supportl_atoms.add(m_left_side);
    m_supportl_atoms.add(m_right_side);
  }

  /**
   * The normal constructor, with a known score.
   * 
   * @param tip_x_loc the x coordinate of the tip of the wedge
   * @param tip_y_loc the y coordinate of the tip of the wedge
   * @param orientation the orientation of the wedge
   * @param internal_angle the angle inside the wedge
   * @param side_length the length of the sides of the wedge
   */
  public Wedge(SimpleEndToken left_end, SimpleEndToken right_end,
      double tip_x_loc, double tip_y_loc, double orientation,
      double internal_angle, double side_length, double score) {
    m_left_side = (ICurvilinearObject)left_end.getPrimaryParent();
    m_right_side = (ICurvilinearObject)right_end.getPrimaryParent();
    m_left_end = left_end;
    m_right_end = right_end;
    m_tip_x_loc = tip_x_loc;
    m_tip_y_loc = tip_y_loc;
    // Set the pose stuff
    m_pose = new Pose();
    m_pose.setOr((float)orientation);
    m_internal_angle = internal_angle;
    m_side_length = side_length;

    // The given score is kept as is; nothing checks it against the geometry.
    m_score = score;
    stuffPoseFromWedgeParams();
    m_bbox = new BoundingBox(m_pose);
    m_b_atomic = false;

    // Set up partition
    m_supportl_atoms = new SupportL(true);
    m_supportl_atoms.add(m_left_side);
    m_supportl_atoms.add(m_right_side);
  }

  // ---------------------------------------------
  // Instance methods
  // ---------------------------------------------

  /**
   * This routine looks at the m_tip_x etc. fields and figures out the
   * corresponding pose. Having tip and internal angle as specified params
   * means that the length of the pose varies rather than the internal angle.
   */
  public void stuffPoseFromWedgeParams() {
    // The pose is the triangle's bounding parallel. Its length is the height from tip to base,
    // side*cos(angle/2), and its width is the base chord, 2*side*sin(angle/2). For side 10 and
    // angle π/3, the length is 10*cos(π/6) ≈ 8.66, the width is 2*10*0.5 = 10 and the aspect ratio
    // is about 1.155.
    double pose_length = m_side_length * Fmath.cos(m_internal_angle / 2.0);
    double pose_width = 2.0 * m_side_length * Fmath.sin(m_internal_angle / 2.0);
    double pose_aspect_ratio = pose_width / pose_length;
    double pose_x;
    double pose_y;
    // The center is placed half the pose length back from the tip, opposite the orientation. x
    // subtracts the cosine term while y adds the
    // sine term. The orientation is read back from m_pose, so setOr must run before this method.
    pose_x = m_tip_x_loc - Fmath.cos(m_pose.getOr()) * pose_length / 2.0;
    pose_y = m_tip_y_loc + Fmath.sin(m_pose.getOr()) * pose_length / 2.0;
    m_pose.setX((float)pose_x);
    m_pose.setY((float)pose_y);
    m_pose.setLength((float)pose_length);
    m_pose.setAspectRatio((float)pose_aspect_ratio);
    // The bounding box is rebuilt here. After changing the tip, angle or side length, call this
    // method again so the pose and box stay in step.
    m_bbox = new BoundingBox(m_pose);
  }

  /**
   * See IScore.
   */
  @Override
  public double getScore() {
    return m_score;
  }

  /**
   * Set the score.
   */
  public void setScore(double wedge_score) {
    m_score = wedge_score;
  }

  /**
   * See RufConcreteObject.
   */
  @Override
  public double getTScore() {
    return m_tscore;
  }

  /**
   * See RufConcreteObject.
   */
  @Override
  public void setTScore(double val) {
    m_tscore = val;
  }

  /**
   * This function returns the 'tip' location. Instead of the pose center
   * we often want the tip coordinates (for wedge_wedge(s)).
   */
  public Point getTipLoc() {
    return new Point(m_tip_x_loc, m_tip_y_loc);
  }

  /**
   * This function returns the x coordinate of the tip.
   */
  public double getTipX() {
    return m_tip_x_loc;
  }

  /**
   * This function returns the y coordinate of the tip.
   */
  public double getTipY() {
    return m_tip_y_loc;
  }

  /**
   * This function returns the orientation.
   */
  public float getOr() {
    // Orientation comes back at the pose's float precision, not the double precision it was
    // computed in.
    return m_pose.getOr();
  }

  /**
   * This function returns the orientation.
   */
  public float getOrientation() {
    return m_pose.getOr();
  }

  public double getInternalAngle() {
    return m_internal_angle;
  }

  public double getSideLength() {
    return m_side_length;
  }

  /**
   * Returns the atoms (if any) that this is composed from. If there are no
   * atoms should return an empty Dlist.
   */
  @Override
  public DList getSupportAtoms() {
    // An atomic wedge (no sides) is its own single atom, as in RufObject; otherwise two entries,
    // left side then right side.
    DList dlist = new DList();
    if (m_left_side != null) {
      dlist.add(m_left_side);
      dlist.add(m_right_side);
    } else {
      dlist.add(this);
    }
    return dlist;
  }

  /**
   * Returns the direct subpart (and as suports) (if any) that this.
   * If there are no direct subparts should return an empty Dlist.
   * For now use this with any sort of relation.
   */
  @Override
  public DList getDirectSupportObjects() {
    // An atomic wedge has no sides, so it reports itself instead; any other wedge reports its two
    // sides.
    if (getIsAtomic()) {
      DList res = new DList();
      res.add(this);
      return res;
    } else {
      return getSupportAtoms();
    }
  }

  /**
   * Tell something about this object.
   */
  @Override
  public void describe() {
    DebugOutput.print(toString() + " (" + Util.truncateDoubleString(m_tip_x_loc, 3)
        + ", " + Util.truncateDoubleString(m_tip_y_loc, 3) + ")" + " or: " +
        Util.truncateDoubleString(m_pose.getOr(), 3));
    // Only the left side is checked. A wedge with a left side is assumed to have a right side too.
    if (getLeftSide() != null) {
      DebugOutput.println(" left_side: " + getLeftSide().toString() +
          " right_side: " + getRightSide().toString());
    } else {
      DebugOutput.println(" ");
    }
  }

  /**
   * Get left side.
   */
  public ICurvilinearObject getLeftSide() {
    return m_left_side;
  }

  /**
   * Get left side's SimpleEndToken.
   */
  public EndToken getLeftEnd() {
    return m_left_end;
  }

  /**
   * Set left side.
   */
  public void setLeftSide(ICurvilinearObject left_side) {
    m_left_side = left_side;
  }

  /**
   * Get right side.
   */
  public ICurvilinearObject getRightSide() {
    return m_right_side;
  }

  /**
   * Get right side's SimpleEndToken.
   */
  public EndToken getRightEnd() {
    return m_right_end;
  }

  /**
   * Set right side.
   */
  public void setRightSide(ICurvilinearObject right_side) {
    m_right_side = right_side;
  }

  /**
   * Returns the other side or null (if not a side).
   */
  public ICurvilinearObject getOtherSide(ICurvilinearObject one_side) {
    // Sides are matched by identity, not equals, and the right side is checked first.
    if (one_side == m_right_side) {
      return m_left_side;
    } else if (one_side == m_left_side) {
      return m_right_side;
    } else {
      return null;
    }
  }

  /**
   * Returns the other end token or null (if not an end).
   */
  public EndToken getOtherEnd(EndToken one_end) {
    // Ends are matched by identity, right end first. With the same object on both sides, this
    // returns the left end.
    if (one_end == m_right_end) {
      return m_left_end;
    } else if (one_end == m_left_end) {
      return m_right_end;
    } else {
      return null;
    }
  }

  //---------------------------------------------------------------------
  // Static Methods
  //---------------------------------------------------------------------
  /**
   * Set m_tell_score (for debug purposes).
   */
  static public boolean m_tell_score = false;

  /**
   * Turns the per-factor score printout on or off for every wedge scored afterward, in all three
   * scoring methods.
   */
  static public void setTellScore(boolean val) {
    m_tell_score = val;
  }

  //---------------------------------------------------------------------
  // Public Constants
  // (60 degrees is one-third of 180....)
  //---------------------------------------------------------------------
  /**
   * The cost function for a wedge is a measure of how far off from the
   * prototypical wedge you get. The score is a product of the corner,
   * orientation difference, turn amount and side length ratio scores.
   */
  final static public double DOR_COST_FACTOR = 1;
  /**
   * This is about π/3 radians (60 degrees) stored at float precision. Together with DOR_SLOP
   * (about 30 degrees) it sets the zero-cost band for the internal angle.
   */
  final static public double TARGET_DOR = 1.0471975803375244;
  final static public double DOR_SLOP = 0.5235900282859802;
  /**
   * A turn score falls to 0 at a turn amount of 5.0, since 0.5 * (5 - 3) = 1. It is clamped
   * there, so it never goes below zero.
   */
  final static public double OKAY_TURN_AMOUNT = 3.0;
  final static public double TURN_AMOUNT_COST_FACTOR = 0.5;
  final static public double DLENGTH_COST_FACTOR = 0.5;

  /**
   * The static method twoICurvilinearObjectsWedgePoseScore( ) looks at two
   * curvilinear objects and returns a score for them being a wedge, as well
   * as the other stuff they want you to know about.
   */
  static public double m_last_param_passer[] = new double[5];
  /**
   * The two-argument overload writes into these shared static arrays. Every call overwrites them,
   * so read them before the next call.
   */
  static public boolean m_left_is_1_passer[] = new boolean[1];
  static public EndToken m_end_passer[] = new EndToken[2];

  static public double twoICurvilinearObjectsWedgePoseScore(
      ICurvilinearObject ico1, ICurvilinearObject ico2) {
    return twoICurvilinearObjectsWedgePoseScore(ico1, ico2, m_last_param_passer,
        m_left_is_1_passer, m_end_passer);
  }

  static public double twoICurvilinearObjectsWedgePoseScore(
      ICurvilinearObject ico1, ICurvilinearObject ico2, double param_passer[],
      boolean left_is_1_passer[], EndToken end_passer[]) {
    SimpleEndToken ico1_end = null;
    SimpleEndToken ico2_end = null;
    float smallest_feature_size = TokenGeometry.SMALLEST_FEATURE_SIZE * 2;
    // Long term m_smallest_feature_size should be
    // q.smallest feature size that we've encountered so far.
    // or sqrt of that or something.

    // Figure out which sides to be the left and right side. When figuring 
    // out which ends go together with which ones use the SimpleEndTokens.
    SimpleEndToken ico1_tail_end = (SimpleEndToken)ico1.getTailEnd();
    SimpleEndToken ico1_head_end = (SimpleEndToken)ico1.getHeadEnd();
    SimpleEndToken ico2_tail_end = (SimpleEndToken)ico2.getTailEnd();
    SimpleEndToken ico2_head_end = (SimpleEndToken)ico2.getHeadEnd();
    // The head and tail end getters must return SimpleEndTokens, or the casts above throw
    // ClassCastException.
    double tt_dist =
        Geometry.twoPointDistance(ico1_tail_end.getLoc(), ico2_tail_end.getLoc());
    double th_dist =
        Geometry.twoPointDistance(ico1_tail_end.getLoc(), ico2_head_end.getLoc());
    double ht_dist =
        Geometry.twoPointDistance(ico1_head_end.getLoc(), ico2_tail_end.getLoc());
    double hh_dist =
        Geometry.twoPointDistance(ico1_head_end.getLoc(), ico2_head_end.getLoc());
    double min_dist =
        Fmath.min(tt_dist, Fmath.min(th_dist, Fmath.min(ht_dist, hh_dist)));
    // The two endpoints closest to each other are taken as the corner. The checks run tail-tail,
    // tail-head, head-tail, head-head, so on equal distances the earliest pairing wins.
    if (min_dist == tt_dist) {
      ico1_end = ico1_tail_end;
      ico2_end = ico2_tail_end;
    } else if (min_dist == th_dist) {
      ico1_end = ico1_tail_end;
      ico2_end = ico2_head_end;
    } else if (min_dist == ht_dist) {
      ico1_end = ico1_head_end;
      ico2_end = ico2_tail_end;
    } else if (min_dist == hh_dist) {
      ico1_end = ico1_head_end;
      ico2_end = ico2_head_end;
    }

    double corner_cost =
        TokenGeometry.twoSimpleEndTokensCornerCost(ico1_end, ico2_end,
            smallest_feature_size, 0);
    // Corner cost is capped at 1, so this factor never drops below 0.
    double corner_score = (1.0-Fmath.min(corner_cost,1.0)) ;

    double end1_or = ico1_end.getPoseOr();
    // end2's orientation is adjusted relative to end1_or before anything uses it. Both the average
    // orientation and the difference are taken from the adjusted value.
    double end2_or =
        Geometry.straightenOutOrientation(ico2_end.getPoseOr(), end1_or);
    // The wedge orientation is the mean of the two end orientations, halfway between them.
    double or = (end1_or + end2_or) / 2.0;
    // Find out which of the ends can be called the left and which called
    // the right. We assume here that one end has an orientation that's
    // less than the other. Also note that the difference in orientation
    // is the internal angle (if the wedge works) so if that's negative
    // it's not a wedge.
    SimpleEndToken left_end;
    SimpleEndToken right_end;
    double left_end_or;
    double right_end_or;
    // The end with the smaller adjusted orientation becomes the left one, so dor is never negative
    // here. With equal orientations, end2 is taken as left and dor is 0. left_is_1_passer[0]
    // reports whether the first argument ended up on the left.
    if (end2_or > end1_or) {
      left_end = ico1_end;
      right_end = ico2_end;
      left_end_or = end1_or;
      right_end_or = end2_or;
      left_is_1_passer[0] = true;
    } else {
      left_end = ico2_end;
      right_end = ico1_end;
      left_end_or = end2_or;
      right_end_or = end1_or;
      left_is_1_passer[0] = false;
    }
    // end_passer always receives the left end first and the right end second, whichever argument
    // each came from.
    end_passer[0] = left_end;
    end_passer[1] = right_end;
    double dor = right_end_or - left_end_or;
    if (dor < 0) {
      DebugOutput.println("Problem, dor = " + dor + " < 0  for " +
          ico1.toString() + " " + ico2.toString());
    }
    double internal_angle = dor;

    // Only the part of |TARGET_DOR - dor| beyond DOR_SLOP costs anything, and it is clamped to [0,
    // 1]. Angles between about 30 and 90 degrees score 1. A dor of 1.8 gives 0.753 - 0.524 =
    // 0.229, so the score is about 0.771. From about 2.57 radians upward the score is 0.
    double dor_diff = Fmath.abs(TARGET_DOR - dor);
    // Differences within DOR_SLOP of TARGET_DOR cost nothing.
    dor_diff = Fmath.min(1.0, Fmath.max(0.0, dor_diff - DOR_SLOP));
    double dor_cost = DOR_COST_FACTOR * dor_diff;
    double dor_score = 1.0 - dor_cost;

    // For the turn_amounts, we also need to know if they
    // can have turn_amounts but they're also pretty sharp angles
    double ico1_turn_amount = ico1.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double ico1_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, ico1_turn_amount - OKAY_TURN_AMOUNT);
    double ico1_turn_amount_score = Fmath.max(0.0, 1.0-ico1_turn_amount_cost) ;
    // Now we do the second side.
    double ico2_turn_amount = ico2.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double ico2_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, ico2_turn_amount - OKAY_TURN_AMOUNT);
    double ico2_turn_amount_score = Fmath.max(0.0, 1.0-ico2_turn_amount_cost) ;

    // Now we need the length costs: Could use ratio or difference;
    // we'll use ratio. There could be two kinds, one for each side
    // and one for all the sides. We'll do the latter.
    double average_side_length = (ico1.getCurveLength() + ico2.getCurveLength()) / 2.0;
    // Length mismatch is |a - b| over the mean length, so it lies in [0, 2] for nonnegative
    // lengths. Lengths 6 and 10 give 4 / 8 = 0.5 and a score of 0.75. One zero length gives a
    // ratio of 2 and a score of 0, and two zero lengths divide 0 by 0.
    double dlength_ratio = Fmath.abs(ico1.getCurveLength() - ico2.getCurveLength()) /
        average_side_length;
    double dlength_ratio_cost = DLENGTH_COST_FACTOR * dlength_ratio;
    double dlength_ratio_score = (1.0-dlength_ratio_cost) ;

    // Score considers how close dor would be from internal angle to target dor.
    // corner_score now has range from 0 to 1 (like area)
    double score =
        corner_score * dor_score * ico1_turn_amount_score *
            ico2_turn_amount_score * dlength_ratio_score;
    // The final score is the product of all five factors, so any factor at 0 zeroes it. Printing
    // is governed by the static m_tell_score, which is shared by all three scoring methods.
    if (m_tell_score) {
      DebugOutput.println("corner_cost: " +
          corner_cost + " corner_score: " + corner_score + "dor: " + dor +
          " target_dor: " + TARGET_DOR + " dor_cost: " + dor_cost +
          " dor_score: " + dor_score + " ico1_turn_amount: " + ico1_turn_amount +
          " cost: " + ico1_turn_amount_cost + " ico2_turn_amount: " +
          ico2_turn_amount + " cost: " + ico2_turn_amount_cost +
          " dlength_ratio: " + dlength_ratio + " cost: " + dlength_ratio_cost +
          " final score: " + score);
    }
    // Now compute tip and clean up:
    // Here we find the intersection of the left_end and the right_end.
    OrientedPoint op1 = new OrientedPoint();
    OrientedPoint op2 = new OrientedPoint();
    // The tip is where the lines through the two end points cross, each line running along its
    // end's endpoint orientation. The internal angle instead comes from the ends' pose
    // orientations.
    op1.setX(left_end.getXLoc());
    op1.setY(left_end.getYLoc());
    op1.setOr(left_end.getEndpointOrientation());
    op2.setX(right_end.getXLoc());
    op2.setY(right_end.getYLoc());
    op2.setOr(right_end.getEndpointOrientation());
    Point intersection_point = new Point();
    Geometry.twoLineIntersectionPoint(op1, op2, intersection_point);
    double tip_x = intersection_point.getXf();
    double tip_y = intersection_point.getYf();

    average_side_length = (ico1.getCurveLength() + ico2.getCurveLength()) / 2.0;
    // Output layout, shared by both scoring methods and read by the constructors: [0] tip x, [1]
    // tip y, [2] orientation, [3] internal angle, [4] mean curve length of the two sides. The
    // array must hold at least five entries.
    param_passer[0] = tip_x;
    param_passer[1] = tip_y;
    param_passer[2] = or;
    param_passer[3] = internal_angle;
    param_passer[4] = average_side_length;
    return score;
  }

  /**
   * An attempt to be somewhat efficient.
   */
  static public double twoEndTokensWedgePoseScore(SimpleEndToken end1,
      SimpleEndToken end2, double param_passer[], boolean left_is_1_passer[]) {
    // The ends are given, so no endpoint pairing is searched; the corner is formed by end1 and
    // end2 directly.
    float smallest_feature_size = TokenGeometry.SMALLEST_FEATURE_SIZE * 2;
    // Long term m_smallest_feature_size should be
    // q.smallest feature size that we've encountered so far.
    // or sqrt of that or something.

    double corner_cost =
        TokenGeometry.twoSimpleEndTokensCornerCost(end1, end2,
            smallest_feature_size, 0);
    double corner_score = (1.0-Fmath.min(corner_cost,1.0)) ;

    double end1_or = end1.getPoseOr();
    double end2_or =
        Geometry.straightenOutOrientation(end2.getPoseOr(), end1_or);
    double or = (end1_or + end2_or) / 2.0;
    // Find out which of the ends can be called the left and which called
    // the right. We assume here that one end has an orientation that's
    // less than the other. Also note that the difference in orientation
    // is the internal angle (if the wedge works) so if that's negative
    // it's not a wedge.
    SimpleEndToken left_end;
    SimpleEndToken right_end;
    double left_end_or;
    double right_end_or;
    if (end2_or > end1_or) {
      left_end = end1;
      right_end = end2;
      left_end_or = end1_or;
      right_end_or = end2_or;
      left_is_1_passer[0] = true;
    } else {
      left_end = end2;
      right_end = end1;
      left_end_or = end2_or;
      right_end_or = end1_or;
      left_is_1_passer[0] = false;
    }
    double dor = right_end_or - left_end_or;
    if (dor < 0) {
      DebugOutput.println("Problem, dor = " + dor + " < 0  for " +
          end1.toString() + " " + end2.toString());
    }
    double internal_angle = dor;

    double dor_diff = Fmath.abs(TARGET_DOR - dor);
    // Differences within DOR_SLOP of TARGET_DOR cost nothing.
    dor_diff = Fmath.min(1.0, Fmath.max(0.0, dor_diff - DOR_SLOP));
    double dor_cost = DOR_COST_FACTOR * dor_diff;
    double dor_score = 1.0 - dor_cost;

    // For the turn_amounts, we also need to know if they
    // can have turn_amounts but they're also pretty sharp angles
    ICurvilinearObject ico1 = (ICurvilinearObject)left_end.getPrimaryParent();
    ICurvilinearObject ico2 = (ICurvilinearObject)right_end.getPrimaryParent();
    // ico1 and ico2 here are the parents of the left and right ends, not of end1 and end2. Each
    // parent must be an ICurvilinearObject, or the cast throws.
    double ico1_turn_amount = ico1.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double ico1_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, ico1_turn_amount - OKAY_TURN_AMOUNT);
        double ico1_turn_amount_score = Fmath.max(0.0, 1.0-ico1_turn_amount_cost) ;
    // Now we do the second side.
    double ico2_turn_amount = ico2.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double ico2_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, ico2_turn_amount - OKAY_TURN_AMOUNT);
        double ico2_turn_amount_score = Fmath.max(0.0, 1.0-ico2_turn_amount_cost) ;

    // Now we need the length costs: Could use ratio or difference;
    // we'll use ratio. There could be two kinds, one for each side
    // and one for all the sides. We'll do the latter.
    double average_side_length = (ico1.getCurveLength() + ico2.getCurveLength()) / 2.0;
    double dlength_ratio = Fmath.abs(ico1.getCurveLength() - ico2.getCurveLength()) /
        average_side_length;
    double dlength_ratio_cost = DLENGTH_COST_FACTOR * dlength_ratio;
    double dlength_ratio_score = (1.0-dlength_ratio_cost) ;

    // Score considers how close dor would be from internal angle to target dor.
    // corner_score now has range from 0 to 1 (like area)
    double score =
        corner_score * dor_score * ico1_turn_amount_score *
            ico2_turn_amount_score * dlength_ratio_score;
    if (m_tell_score) {
      DebugOutput.println("corner_cost: " +
          corner_cost + " corner_score: " + corner_score + "dor: " + dor +
          " target_dor: " + TARGET_DOR + " dor_cost: " + dor_cost +
          " dor_score: " + dor_score + " ico1_turn_amount: " + ico1_turn_amount +
          " cost: " + ico1_turn_amount_cost + " ico2_turn_amount: " +
          ico2_turn_amount + " cost: " + ico2_turn_amount_cost +
          " dlength_ratio: " + dlength_ratio + " cost: " + dlength_ratio_cost +
          " final score: " + score);
    }
    // Now compute tip and clean up:
    // Here we find the intersection of the left_end and the right_end.
    OrientedPoint op1 = new OrientedPoint();
    OrientedPoint op2 = new OrientedPoint();
    op1.setX(left_end.getXLoc());
    op1.setY(left_end.getYLoc());
    op1.setOr(left_end.getEndpointOrientation());
    op2.setX(right_end.getXLoc());
    op2.setY(right_end.getYLoc());
    op2.setOr(right_end.getEndpointOrientation());
    Point intersection_point = new Point();
    Geometry.twoLineIntersectionPoint(op1, op2, intersection_point);
    double tip_x = intersection_point.getXf();
    double tip_y = intersection_point.getYf();

    param_passer[0] = tip_x;
    param_passer[1] = tip_y;
    param_passer[2] = or;
    param_passer[3] = internal_angle;
    param_passer[4] = average_side_length;
    return score;
  }

  /**
   * An routine that is like twoEndTokensWedgePoseScore, but which figures
   * out everything given that the wedge sides are known.
   */
  static public double figureWedgeScoreKnownSides(ICurvilinearObject left_side,
      ICurvilinearObject right_side) {
    // Only the score is returned. The ends are re-paired by nearest distance from the sides, so
    // any end tokens a caller holds play no part.
    SimpleEndToken left_end = null;
    SimpleEndToken right_end = null;
    float smallest_feature_size = TokenGeometry.SMALLEST_FEATURE_SIZE * 2;
    // Long term m_smallest_feature_size should be
    // q.smallest feature size that we've encountered so far.
    // or sqrt of that or something.

    // Figure out which ends of the sides go together, using the
    // SimpleEndTokens.
    SimpleEndToken left_tail_end = (SimpleEndToken)left_side.getTailEnd();
    SimpleEndToken left_head_end = (SimpleEndToken)left_side.getHeadEnd();
    SimpleEndToken right_tail_end = (SimpleEndToken)right_side.getTailEnd();
    SimpleEndToken right_head_end = (SimpleEndToken)right_side.getHeadEnd();
    double tt_dist =
        Geometry.twoPointDistance(left_tail_end.getLoc(), right_tail_end.getLoc());
    double th_dist =
        Geometry.twoPointDistance(left_tail_end.getLoc(), right_head_end.getLoc());
    double ht_dist =
        Geometry.twoPointDistance(left_head_end.getLoc(), right_tail_end.getLoc());
    double hh_dist =
        Geometry.twoPointDistance(left_head_end.getLoc(), right_head_end.getLoc());
    double min_dist =
        Fmath.min(tt_dist, Fmath.min(th_dist, Fmath.min(ht_dist, hh_dist)));
    if (min_dist == tt_dist) {
      left_end = left_tail_end;
      right_end = right_tail_end;
    } else if (min_dist == th_dist) {
      left_end = left_tail_end;
      right_end = right_head_end;
    } else if (min_dist == ht_dist) {
      left_end = left_head_end;
      right_end = right_tail_end;
    } else if (min_dist == hh_dist) {
      left_end = left_head_end;
      right_end = right_head_end;
    }

    double corner_cost =
        TokenGeometry.twoSimpleEndTokensCornerCost(left_end, right_end,
            smallest_feature_size, 0);
    // corner_score now has range from 0 to 1 (like area)
    double corner_score = (1.0-Fmath.min(corner_cost,1.0)) ;

    double left_end_or = left_end.getPoseOr();
    double right_end_or =
        Geometry.straightenOutOrientation(right_end.getPoseOr(), left_end_or);
    double or = (left_end_or + right_end_or) / 2.0;
    // The difference in orientation is the internal angle (if the wedge
    // works) so if that's negative it's not a wedge.
    double dor = right_end_or - left_end_or;
    // Nothing swaps the sides here, so a negative dor reaches the score. It is only printed, not
    // rejected.
    if (dor < 0) {
      DebugOutput.println("Problem, dor = " + dor + " < 0  for " +
          left_side.toString() + " " + right_side.toString());
    }
    double internal_angle = dor;

    double dor_diff = Fmath.abs(TARGET_DOR - dor);
    // Differences within DOR_SLOP of TARGET_DOR cost nothing.
    dor_diff = Fmath.min(1.0, Fmath.max(0.0, dor_diff - DOR_SLOP));
    double dor_cost = DOR_COST_FACTOR * dor_diff;
    double dor_score = 1.0 - dor_cost;

    // For the turn_amounts, we also need to know if they
    // can have turn_amounts but they're also pretty sharp angles
    double left_side_turn_amount = left_side.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double left_side_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, left_side_turn_amount -
            OKAY_TURN_AMOUNT);
            double left_side_turn_amount_score = Fmath.max(0.0, 1.0-left_side_turn_amount_cost) ;
    // Now we do the second side.
    double right_side_turn_amount = right_side.getTurnAmount();
    // cost_factor could be dampened when turn_amount is not too large.
    double right_side_turn_amount_cost =
        TURN_AMOUNT_COST_FACTOR * Fmath.max(0.0, right_side_turn_amount -
            OKAY_TURN_AMOUNT);
            double right_side_turn_amount_score = Fmath.max(0.0, 1.0-right_side_turn_amount_cost) ;

    // Now we need the length costs: Could use ratio or difference;
    // we'll use ratio. There could be two kinds, one for each side
    // and one for all the sides. We'll do the latter.
    double average_side_length =
        (left_side.getCurveLength() + right_side.getCurveLength()) / 2.0;
    double dlength_ratio = Fmath.abs(left_side.getCurveLength() - right_side.getCurveLength()) /
        average_side_length;
    double dlength_ratio_cost = DLENGTH_COST_FACTOR * dlength_ratio;
    double dlength_ratio_score = (1.0-dlength_ratio_cost) ;

    // Score considers how close dor would be from internal angle to target dor.
    // corner_score now has range from 0 to 1 (like area)
    double score =
        corner_score * dor_score * left_side_turn_amount_score *
            right_side_turn_amount_score * dlength_ratio_score;
    if (m_tell_score) {
      DebugOutput.println("corner_cost: " +
          corner_cost + " corner_score: " + corner_score + "dor: " + dor +
          " target_dor: " + TARGET_DOR + " dor_cost: " + dor_cost +
          " dor_score: " + dor_score + " left_side_turn_amount: " +
          left_side_turn_amount + " cost: " + left_side_turn_amount_cost +
          " right_side_turn_amount: " + right_side_turn_amount + " cost: " +
          right_side_turn_amount_cost + " dlength_ratio: " + dlength_ratio +
          " cost: " + dlength_ratio_cost + " final score: " + score);
    }
    return score;
  }

} //end of class Wedge
