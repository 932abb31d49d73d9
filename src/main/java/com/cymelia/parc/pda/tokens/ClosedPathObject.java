/*
 * Models one closed path found among curvilinear stroke tokens, and drives the search that finds
 * such paths. Each object wraps a ClosedPathGroup: it copies the group's path, pose and support
 * sequence, and derives a combined score from the group's score and its two branch attenuations.
 * The static search methods first index the tokens. They then seed ClosedPathGroup searches from
 * cornering tokens and afterwards from larger noncornering tokens, using four flag arrays indexed
 * by gindex to skip seeds already covered. The surviving groups are wrapped as objects, and each
 * cluster of near-duplicates collapses to a single object. The static thresholds are shared by
 * every search call, and each search overwrites m_consolidateds.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.ClosedPathSupportRole;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.ruf.RufClosedStrokePath;
import com.cymelia.parc.pda.ruf.RufMolecule;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.graphicObjects.ClosedGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An object is built only from a ClosedPathGroup. After construction most of its state is
 * read-only. The exceptions are the support sequence, the enclosed set, the externally assigned
 * tscore, and the bounding box, which its setters change in place.
 */
public class ClosedPathObject extends RufConcreteObject
 implements ITokenPose, IBoundingBox, ITokenPath, IChainObject, IScore, IClosedPathObject {

  /* -------------------------------------------------- DATA STRUCTURE */

  public ClosedPathGroup m_group;
  /**
   * Taken from the group at construction. getConvexHull, returnEnclosedObjects,
   * getFormalCounterpart and the formal RufSpace export all read it, and the formal export casts
   * it to Polygon.
   */
  public Path m_path;
  /**
   * Combined score fixed in the constructor. getScore, getEnclosureScore,
   * thresholdPruneCPOsByScore and cluster consolidation all rank objects by this value rather than
   * by the group's raw score.
   */
  public float m_cscore;
  /**
   * No code in this class computes this value. It holds whatever was last passed to setTScore and
   * starts at zero.
   */
  public double m_tscore;
  /**
   * Ordered support tokens. fitPolygonToClosedPathObjectVertices relies on this order to link
   * neighboring tokens. setSupportSeq can replace it without touching the group's own sequence.
   */
  public SupportSeq m_support_seq;
  /**
   * Stays null until setEnclosedObjects is called. getEnclosureScore treats null as no penalty,
   * while enclosesRCO needs it to be set.
   */
  public HashSet m_enclosed_objects = null;
  /**
   * This is compared with the fraction of path points inside in returnEnclosedObjects().
   */
  public static final double m_inside_points_to_be_considered_enclosed_threshold = 0.90;

  /**
   * Copies references from the group rather than recomputing any geometry. The group must
   * therefore already have its path, pose, score, attenuations and support sequence filled in.
   */
  public ClosedPathObject (ClosedPathGroup group) {
    m_group = group;
    m_path = group.m_path;
    m_pose = group.m_pose;
    m_bbox = m_path.getBoundingBox();
    m_b_atomic = false;
    // Square roots soften each attenuation. A group with score 0.9, head attenuation 0.64 and tail
    // attenuation 1.0 gets 0.9 * 0.8 * 1.0 = 0.72, whereas the raw product used by the flag update
    // would be 0.576.
    m_cscore = group.m_score *
               Fmath.sqrt(group.m_head_branch_attenuation) *
               Fmath.sqrt(group.m_tail_branch_attenuation);
    m_support_seq = m_group.m_support_seq;
  }

  public ClosedPathGroup getGroup () {
    return m_group;
  }

  /* -------------------------------------------------- SIMPLE ACCESS */

  public Pose getPose () {
    return m_pose;
  }

  public Path getPath () {
    return m_path;
  }

  /**
   * A hull needs at least three points, so a shorter path yields null, which returnEnclosedObjects
   * turns into an empty result. The hull is recomputed on every call rather than cached.
   */
  public Polygon getConvexHull () {
    Polygon hull;

    if (m_path.size() < 3) {
      return null;
    }
    hull = Geometry.figureConvexHullOfPoints(m_path.getPointList());

    return hull;
  }

  /**
   * Widens the float combined score. Consolidation and most pruning compare this value, not the
   * group's raw geometric score.
   */
  public double getScore() {
    return (double)m_cscore;
  }

  public double getTScore() {
    return m_tscore;
  }

  public void setTScore(double val) {
    m_tscore = val;
  }

  /**
   * Scales the score down for paths that enclose few objects. With n enclosed objects the factor
   * is (n + 1) / 5, so 0 gives 0.2, 2 gives 0.6 and 4 gives 1.0. More than four objects, or no
   * enclosed set at all, returns the full score.
   */
  public double getEnclosureScore() {
    if (m_enclosed_objects == null) {
      return getScore();
    }
    if (m_enclosed_objects.size() > 4) {
      return getScore();
    }
    double score = getScore() *
      Fmath.min(1.0, ((double)m_enclosed_objects.size() + 1.0) / 5.0);
    return score;
  }

  /**
   * Returns the same sequence as getSupportSeq. Consolidation debugging reads its
   * lexicographically sorted list through this name.
   */
  public SupportSeq getSupportAtomsSupportL () {
    return m_support_seq;
  }

  public SupportSeq getSupportSeq () {
    return m_support_seq;
  }

  /**
   * Changes only this object's field; the group keeps its own sequence. The overlap test in
   * consolidation goes through the groups, so it is not affected by this setter.
   */
  public void setSupportSeq (SupportSeq support_seq) {
    m_support_seq = support_seq;
  }

  /**
   * Delegates to the current support sequence, so a sequence replaced with null makes this call
   * throw a NullPointerException.
   */
  public DList getDirectSupportObjects () {
    return m_support_seq.getSupportObjects();
  }

  /**
   * Prints the raw geometric score next to the combined score, which shows how much the branch
   * attenuations removed.
   */
  public void describe () {
    DebugOutput.println("ClosedPathObject: " + toString() + " " +
                        "Group: " + m_group.toString() + " " +
                        "geometric score: " + m_group.m_score + " " +
                        "cscore: " + m_cscore);
  }

  /**
   * Measures from the pose position, not from the nearest point on the path. A point lying on the
   * outline of a large loop can therefore be far away by this measure.
   */
  public float distanceTo(float i_x, float i_y) {
    return Geometry.twoPointDistance(i_x, i_y, m_pose.getXf(), m_pose.getYf());
  }

  /* -------------------------------------------------- SIMPLE UPDATES */
  
  public HashSet getEnclosedObjects () {
    // Returns the stored set itself. Changes the caller makes to it show through in
    // getEnclosureScore and enclosesRCO.
    return m_enclosed_objects;
  }

  /**
   * Keeps the caller's set as given. returnEnclosedObjects produces a set of the expected kind but
   * does not call this setter itself.
   */
  public void setEnclosedObjects (HashSet enclosed_objects) {
    m_enclosed_objects = enclosed_objects;
  }

  /**
   * Looks up membership in the stored set only. returnEnclosedObjects does not fill that set, so
   * setEnclosedObjects must run first, or a NullPointerException results.
   */
  public boolean enclosesRCO (RufConcreteObject rco) {
    return m_enclosed_objects.contains(rco);
  }

  /* calculates the set of objects enclosed by the convex hull of the
     current ClosedPathObject.

     path-like objects count as enclosed when the fraction of their
     points that are interior exceeds
     m_inside_points_to_be_considered_enclosed_threshold.  point objects
     only need to lie within the hull.
  */
  public HashSet returnEnclosedObjects (HashSet object_hs) {
    // Debug printing in this method is switched by this local flag, which is fixed at false.
    boolean tell = false;
    // Support atoms are fetched once so that each candidate can be checked against them. A path
    // never counts as enclosing the strokes that form it.
    DList cpo_support_atoms = getSupportAtoms();
    Polygon polygon = getConvexHull();
    // The result is always a new set, and this object's stored enclosed set is left unchanged.
    // Callers who want enclosesRCO or getEnclosureScore to reflect it must pass it to
    // setEnclosedObjects.
    HashSet enclosed_objects = new HashSet();
    
    // Fewer than three path points give no hull, and then nothing counts as enclosed.
    if (polygon == null) {
      // too few points for returnEnclosedObjects()
      return enclosed_objects;
    }

    Iterator object_iterator = object_hs.iterator();
   l1:
    while (object_iterator.hasNext()) {
      Object object = object_iterator.next();

      // A null support-atom list skips this check entirely. Otherwise any candidate that is one of
      // this path's own atoms is passed over before any geometry is tested.
      if (cpo_support_atoms != null) {   // can't support oneself
        if (cpo_support_atoms.contains(object)) {
          if (tell) {
            DebugOutput.println("continue1");
          }
          continue;
        }
      }

      // Candidates that do not provide a bounding box are ignored and never reach the finer tests
      // below.
      if (object instanceof IBoundingBox) {
        IBoundingBox ibb = (IBoundingBox)object;

        // A bounding box wholly inside the hull is enough for any kind of object. The per-point
        // and per-type tests below therefore run only for objects that are not fully contained.
        if (polygon.polygonEnclosesBBox_p(ibb.getBoundingBox())) {
          enclosed_objects.add(ibb);
          if (tell) {
            DebugOutput.println("ok ibbox");
          }
          continue;
        }

        // The cast requires every bounding-box candidate that reaches this point to be a PPDRoot.
        // The overlap check against the hull's bounding box is a cheap prefilter: objects with no
        // overlap there are dropped, and those that overlap are judged by their type below.
        if (((PPDRoot)ibb).isPartlyIn(polygon.getBoundingBox()) != 0) {
          // Counts every path point against the hull itself, so a stroke poking slightly out can
          // still qualify when nearly all of its points lie inside.
          if (ibb instanceof ICurvilinearObject) {
            Path path = ((ICurvilinearObject)ibb).getPath();
            Enumeration iterator2 = path.elements();
            int number_pts_in = 0;
            int number_pts_out = 0;
            
            while (iterator2.hasMoreElements()) {
              Point point = (Point)iterator2.nextElement();
              if (polygon.polygonEnclosesPoint_p(point)) {
                number_pts_in++;
              } else {
                number_pts_out++;
              }
            }

            if (tell) {
              DebugOutput.println("num_pts_in: " + number_pts_in + " num_pts_out: " + number_pts_out);
            }

            // The test divides inside points by all points. Example: 10 in and 1 out gives 0.91
            // and is accepted, while 9 in and 1 out gives 0.9, which is not above the threshold.
            // With no outside points, the division gives 1, which is accepted. An empty path
            // gives NaN, which is rejected.
            if ((double)number_pts_in / (number_pts_in + number_pts_out) > 
                m_inside_points_to_be_considered_enclosed_threshold) {
              enclosed_objects.add(ibb);
            }
          } else if (ibb instanceof PenDot) {
            Point point = ((PenDot)ibb).getPoint();
            
            if (polygon.polygonEnclosesPoint_p(point)) {
              enclosed_objects.add(ibb);
            }
          } else if (ibb instanceof ICutCopy) {
            enclosed_objects.add(ibb);
          } else if (ibb instanceof GraphicObject) {
            enclosed_objects.add(ibb);
          } else {
            if (tell) {
              DebugOutput.println(" failed to get accepted");
            }
          }
        }
      }
    }

    return enclosed_objects;
  }

  /**
   * Every bounding-box accessor delegates to the box taken from the path at construction. The
   * setters change that box object and leave the m_path and m_pose fields untouched.
   */
  public float getBoundingBoxUpperLeftX () {
    return m_bbox.getBoundingBoxUpperLeftX();
  }
  
  public void setBoundingBoxUpperLeftX (float f_x) {
    m_bbox.setBoundingBoxUpperLeftX(f_x);
  }
  
  public float getBoundingBoxUpperLeftY () {
    return m_bbox.getBoundingBoxUpperLeftY();
  }
  
  public void setBoundingBoxUpperLeftY (float f_y) {
    m_bbox.setBoundingBoxUpperLeftY(f_y);
  }
  
  public float getBoundingBoxLowerRightX () {
    return m_bbox.getBoundingBoxLowerRightX();
  }
  
  public void setBoundingBoxLowerRightX (float f_x) {
    m_bbox.setBoundingBoxLowerRightX(f_x);
  }
  
  public float getBoundingBoxLowerRightY () {
    return m_bbox.getBoundingBoxLowerRightY();
  }
  
  public void setBoundingBoxLowerRightY (float f_y) {
    m_bbox.setBoundingBoxLowerRightY(f_y);
  }
  
  /* -------------------------------------------------- SCORING PARAMETERS */
  
  public static ICurvilinearObject check_seed_co = null;

  /**
   * When a token is set here, the search methods print that token's four analyzed-as flags after
   * each seeding step. The token must belong to the list being searched, since its gindex indexes
   * the flag arrays. Passing null turns the trace off.
   */
  public static void setCheckSeedCO (ICurvilinearObject co) {
    check_seed_co = co;
  }

  /**
   * Noncornering seeds must reach this pose scale before any search is started from them. In
   * findClosedPathObjectsOld the same rule applies to every seed of the second phase.
   */
  public static final float MIN_SCALE_LOC_FOR_CLOSURE_SEEDING = 3F;

  /**
   * Passed as the third argument of searchForClosedPathsFromSeed: the outside value for outside
   * group specs and the inside value for inside specs. The Old search variant does not take these
   * values.
   */
  public static float outside_cumatt_threshold = 0.6F;
  public static float inside_cumatt_threshold = 0.9F;

  /**
   * Every setter here changes a shared static value, so it affects all later search calls in the
   * process, not just the next one.
   */
  public static void setOutsideCumattThreshold (float val) {
    outside_cumatt_threshold = val;
  }
  
  public static void setInsideCumattThreshold (float val) {
    inside_cumatt_threshold = val;
  }
  
  /**
   * Fourth and fifth search arguments, again split by outside and inside group specs. The defaults
   * are 0.8 for accept and 0.98 for done on both sides.
   */
  public static float outside_accept_score_threshold = 0.8F;
  public static float outside_done_score_threshold = 0.98F;
  
  public static float inside_accept_score_threshold = 0.8F;
  public static float inside_done_score_threshold = 0.98F;
  
  public static void setOutsideAcceptScoreThreshold (float val) {
    outside_accept_score_threshold = val;
  }
  
  public static void setOutsideDoneScoreThreshold (float val) {
    outside_done_score_threshold = val;
  }
  
  public static void setInsideAcceptScoreThreshold (float val) {
    inside_accept_score_threshold = val;
  }
  
  public static void setInsideDoneScoreThreshold (float val) {
    inside_done_score_threshold = val;
  }
  
  /* -------------------------------------------------- CLOSED PATH SEARCH */

  public static DList findClosedPathObjects (DList co_list, int tell) {

    // Uses the same list as both the token pool and the seed source.
    return findClosedPathObjects(co_list, co_list, tell);
  }

  /* the closed path search:
     seeds ClosedPathGroup.searchForClosedPathsFromSeed() from each isolated
     cornering token, then from each remaining token of sufficient scale,
     updating the analyzed-as flag arrays along the way, and finally
     consolidates the resulting ClosedPathObjects.
  */
  public static DList findClosedPathObjects (DList co_list, DList seed_co_list, int tell) {
    // Indexes the whole token pool first, because the flag arrays are sized by the returned array
    // and indexed by each token's gindex. Every seed in seed_co_list must therefore also be in
    // co_list, or its flag lookup goes out of range.
    RufObject co_garray[] = RufObject.gindexTokens(co_list);  /* just in case this hasn't been called yet */
    int num_cos = co_garray.length;
    // One flag per token for each pairing of inside or outside with clockwise or counterclockwise.
    // A true flag means a search of that kind from that token is skipped, because the token was
    // already a seed or was traversed by a high-scoring group of that kind. Inside searches update
    // only inside arrays and outside searches only outside arrays.
    boolean analyzed_as_inside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_inside_CCW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CCW_flag_array[] = new boolean[num_cos];
    DList inside_groups, outside_groups;
    DList noncornering_token_list;
    DList cornering_token_list;
    long start_time, stop_time;
    int corner_search_count;

    inside_groups = new DList();
    outside_groups = new DList();

    // These ClosedPathGroup counters are static and accumulate across searches. They are reset
    // here so that the timing and count report covers only this call.
    ClosedPathGroup.tree_node_count = 0;
    ClosedPathGroup.assemble_tree_group_count = 0;
    ClosedPathGroup.bcg_count = 0;
    ClosedPathGroup.search_count = 0;
    ClosedPathGroup.bcg_time = 0;
    
    start_time = System.currentTimeMillis();

    noncornering_token_list = new DList();
    // Splits the seeds: the returned list holds the isolated cornering tokens, and the rest are
    // added to noncornering_token_list. That list must start empty so that the second phase sees
    // only this call's tokens.
    cornering_token_list = CurvilinearObject.selectIsolatedCorneringTokens(seed_co_list, noncornering_token_list);
    DebugOutput.println("\n" + cornering_token_list.size() + " isolated cornering tokens, " + noncornering_token_list.size() + " noncornering tokens");

    if (tell > 0) {
      s.viewTokens(cornering_token_list, 1, s.blue);
    }

    // Corner phase. In this method only outside searches run from corner seeds, so the inside
    // lists stay null here and inside groups come only from the noncornering phase.
    Enumeration iterator = cornering_token_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      DebugOutput.print(".");

      this_seed_token = (ICurvilinearObject)iterator.nextElement();
      // The clockwise search runs only when the token reports a clear clockwise corner. The
      // counterclockwise check below is independent, so one token can seed both directions.
      if (this_seed_token.clearCornerCW_p()) {

        if (!analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.outside_CW_group_spec,
                                                                                outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          // The seed is marked even when its search finds no groups, so it is never searched again
          // in this direction. Then the support tokens of high-scoring groups are marked, with
          // tokens traversed backwards going into the counterclockwise array.
          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token,
                                       analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups,
                                        analyzed_as_outside_CW_flag_array,
                                        analyzed_as_outside_CCW_flag_array);
        }

        // Trace of the watched token's four flags after this step. It only reads the arrays.
        if (check_seed_co != null) {
          DebugOutput.println("2 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

      }

      if (this_seed_token.clearCornerCCW_p()) {

        if (!analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(this_seed_token, ClosedPathGroup.outside_CCW_group_spec, 
                                                                                 outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("4 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

      }

      // Groups from the two directions of one seed are merged and consolidated together before
      // joining the running list. Duplicates found from the same seed collapse early, while
      // duplicates across seeds wait for the final pose-cluster consolidation.
      DList this_inside_groups = Util.nappend(this_CW_inside_groups, this_CCW_inside_groups);
      this_inside_groups = Group.consolidateGroupList(this_inside_groups);
      inside_groups = Util.nappend(inside_groups, this_inside_groups);

      DList this_outside_groups = Util.nappend(this_CW_outside_groups, this_CCW_outside_groups);
      this_outside_groups = Group.consolidateGroupList(this_outside_groups);
      outside_groups = Util.nappend(outside_groups, this_outside_groups);
    }

    DebugOutput.println("search called " + ClosedPathGroup.search_count + " times so far ");

    corner_search_count = ClosedPathGroup.search_count;

    DebugOutput.println("found " + inside_groups.size() + " inside groups and " +
                        outside_groups.size() + " outside groups from corner seeds");

    DebugOutput.println("Now checking remaining stroke-fragments as seeds");

    // Second phase: each noncornering token runs up to four searches in a fixed order, namely
    // inside clockwise, outside clockwise, inside counterclockwise and outside counterclockwise.
    // An earlier search in the same iteration can skip a later one of its kind. For example, if
    // the inside clockwise search yields a high-scoring group that runs through this seed
    // backwards, the seed's inside counterclockwise flag gets set and that search is skipped.
    iterator = noncornering_token_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      this_seed_token = (ICurvilinearObject)iterator.nextElement();

      // Tokens below the minimum pose scale start no search in this phase.
      if (((RufConcreteObject)this_seed_token).getPoseScaleLoc() >= MIN_SCALE_LOC_FOR_CLOSURE_SEEDING) {
        DebugOutput.print(",");

        if (!analyzed_as_inside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                               this_seed_token, ClosedPathGroup.inside_CW_group_spec, 
                                                                               inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_inside_groups, analyzed_as_inside_CW_flag_array, analyzed_as_inside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("5 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.outside_CW_group_spec, 
                                                                                outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups, analyzed_as_outside_CW_flag_array, analyzed_as_outside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("6 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_inside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.inside_CCW_group_spec, 
                                                                                inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_inside_groups, analyzed_as_inside_CCW_flag_array, analyzed_as_inside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("7 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(this_seed_token, ClosedPathGroup.outside_CCW_group_spec, 
                                                                                 outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("8 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        DList this_inside_groups = Util.nappend(
                                                this_CW_inside_groups, this_CCW_inside_groups);
        this_inside_groups = Group.consolidateGroupList(this_inside_groups);
        inside_groups = Util.nappend(inside_groups, this_inside_groups);

        DList this_outside_groups = Util.nappend(
                                                 this_CW_outside_groups, this_CCW_outside_groups);
        this_outside_groups = Group.consolidateGroupList(this_outside_groups);
        outside_groups = Util.nappend(outside_groups, this_outside_groups);
      }
    }
    // Reporting block that runs only when tell is positive. It reads the group lists, the elapsed
    // milliseconds and the static search counters, and it does not alter what is returned. The
    // additional count is the number of searches made after the corner phase.
    if (tell > 0) {
      s.viewTokens(inside_groups, 2, s.green);
      
      s.viewTokens(outside_groups, 2, s.blue);
      
      DebugOutput.println(inside_groups.size() + " inside_groups (in green), " + 
                          outside_groups.size() + " outside_groups (in blue)");
      stop_time = System.currentTimeMillis();
      DebugOutput.println(" total time = " + (stop_time - start_time) +
                          " bcg time = " + ClosedPathGroup.bcg_time);
      DebugOutput.println("\n total tree_node_count: " + 
                          ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " +
                          ClosedPathGroup.assemble_tree_group_count + " bcg_count: " +
                          ClosedPathGroup.bcg_count + " called search " + 
                          ClosedPathGroup.search_count + " times.");
      DebugOutput.println(" (search called an additional  " + 
                          (ClosedPathGroup.search_count - corner_search_count) + " times.)");
      s.pause();
      s.unViewTokens(inside_groups, 2);
      s.unViewTokens(outside_groups, 2);
      s.unViewTokens(cornering_token_list, 1);
    }

    s.cpgs1 = (DList)inside_groups.clone();
    s.cpgs2 = (DList)outside_groups.clone();

    DebugOutput.println("now have " + inside_groups.size() + " inside groups and " + 
                        outside_groups.size() + " outside groups from all seeds in cpos1 and cpos2");
    
    // Inside and outside groups are joined so that the final consolidation can merge an inside and
    // an outside path describing the same loop. In that case the outside one gets a small bonus in
    // chooseOneClosedPathObjectFromCluster.
    DList closed_path_groups = Util.nappend(inside_groups, outside_groups);

    // Each group becomes exactly one object. Near-duplicates are then clustered by pose and
    // support overlap, and one object per cluster is kept.
    DList closed_path_objects = closedPathObjectsFromGroups(closed_path_groups);

    DList consolidated_closed_path_objects =
      consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(closed_path_objects);

    DebugOutput.println("A after: " + consolidated_closed_path_objects.size() + " consolidated_closed_path_objects");
 
    // Static copy of the result. Each of the four search methods overwrites it, so it reflects
    // only the latest search.
    m_consolidateds = (DList)consolidated_closed_path_objects.clone();

    if (tell > 0) {
      s.viewTokens(consolidated_closed_path_objects, 2, s.blue);
      
      s.pause();
      
      s.unViewTokens(consolidated_closed_path_objects, 2);
    }

    return consolidated_closed_path_objects;
  }
  
  /**
   * Thresholds used only by findClosedPathObjectsNoSCMTDistinction, in place of the inside and
   * outside sets. Their defaults equal the outside defaults.
   */
  public static float nodistinction_cumatt_threshold = 0.6F;
  public static float nodistinction_accept_score_threshold = 0.8F;
  public static float nodistinction_done_score_threshold = 0.98F;
  
  public static DList m_consolidateds;

  /**
   * Consolidation joins two objects only when their support overlap proportion is above 0.5 and
   * their gross pose similarity cost is below 0.23. Both limits must hold.
   */
  public static final float CONSOLIDATE_GROUPS_OVERLAP_PROPORTION_THRESHOLD = 0.5F;
  public static final float CONSOLIDATE_GROUPS_POSE_GROSS_SIMILARITY_THRESHOLD = 0.23F;

  /* like findClosedPathObjects(), but the maximally turning (inside) and
     smooth continuation (outside) searches can each be switched on or off */
  public static DList findClosedPathObjectsMoreControl (DList co_list, boolean b_smooth_continuation,
                                                        boolean b_maximally_turning, int tell) {
    // Unlike findClosedPathObjects, the token list is both pool and seed source here. Corner seeds
    // also run inside searches when b_maximally_turning is true. With both switches false, no
    // search is started at all.
    RufObject co_garray[] = RufObject.gindexTokens(co_list);  /* just in case this hasn't been called yet */
    int num_cos = co_garray.length;
    boolean analyzed_as_inside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_inside_CCW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CCW_flag_array[] = new boolean[num_cos];
    DList inside_groups, outside_groups;
    DList noncornering_token_list;
    DList cornering_token_list;
    long start_time, stop_time;
    int corner_search_count;

    inside_groups = new DList();
    outside_groups = new DList();

    ClosedPathGroup.tree_node_count = 0;
    ClosedPathGroup.assemble_tree_group_count = 0;
    ClosedPathGroup.bcg_count = 0;
    ClosedPathGroup.search_count = 0;
    ClosedPathGroup.bcg_time = 0;
    
    start_time = System.currentTimeMillis();

    noncornering_token_list = new DList();
    cornering_token_list = CurvilinearObject.selectIsolatedCorneringTokens(co_list, noncornering_token_list);
    DebugOutput.println("\n" + cornering_token_list.size() + " isolated cornering tokens, " + noncornering_token_list.size() + " noncornering tokens");

    if (tell > 0) {
      s.viewTokens(cornering_token_list, 1, s.blue);
    }

    Enumeration iterator = cornering_token_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      DebugOutput.print(".");

      this_seed_token = (ICurvilinearObject)iterator.nextElement();
      // Within a clear direction the inside search runs before the outside one, and each switch
      // gates only its own kind. Each kind updates only its own two arrays, so turning one kind
      // off does not change which seeds the other kind searches.
      if (this_seed_token.clearCornerCW_p()) {

        if (b_maximally_turning && !analyzed_as_inside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                               this_seed_token, ClosedPathGroup.inside_CW_group_spec, 
                                                                               inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_inside_groups, analyzed_as_inside_CW_flag_array, analyzed_as_inside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("5 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        // The flag trace for this outside search prints only when the search actually runs, unlike
        // the inside trace above, which prints whenever the direction is clear.
        if (b_smooth_continuation && !analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.outside_CW_group_spec,
                                                                                outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups, analyzed_as_outside_CW_flag_array, analyzed_as_outside_CCW_flag_array);

          if (check_seed_co != null) {
            DebugOutput.println("2 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                                analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
          }
        }

      }

      if (this_seed_token.clearCornerCCW_p()) {

        if (b_maximally_turning && !analyzed_as_inside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.inside_CCW_group_spec, 
                                                                                inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_inside_groups, analyzed_as_inside_CCW_flag_array, analyzed_as_inside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("7 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (b_smooth_continuation && !analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(this_seed_token, ClosedPathGroup.outside_CCW_group_spec, 
                                                                                 outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);

          if (check_seed_co != null) {
            DebugOutput.println("4 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                                analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                                analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
          }
        }

      }

      DList this_inside_groups = Util.nappend(this_CW_inside_groups, this_CCW_inside_groups);
      this_inside_groups = Group.consolidateGroupList(this_inside_groups);
      inside_groups = Util.nappend(inside_groups, this_inside_groups);

      DList this_outside_groups = Util.nappend(this_CW_outside_groups, this_CCW_outside_groups);
      this_outside_groups = Group.consolidateGroupList(this_outside_groups);
      outside_groups = Util.nappend(outside_groups, this_outside_groups);
    }

    DebugOutput.println("search called " + ClosedPathGroup.search_count + " times so far ");

    corner_search_count = ClosedPathGroup.search_count;

    DebugOutput.println("found " + inside_groups.size() + " inside groups and " +
                        outside_groups.size() + " outside groups from corner seeds");

    DebugOutput.println("Now checking remaining stroke-fragments as seeds");

    // Second phase mirrors findClosedPathObjects, with each search kind gated by its switch. The
    // fixed order still lets an earlier search of one kind skip a later search of the same kind.
    iterator = noncornering_token_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      this_seed_token = (ICurvilinearObject)iterator.nextElement();

      if (((RufConcreteObject)this_seed_token).getPoseScaleLoc() >= MIN_SCALE_LOC_FOR_CLOSURE_SEEDING) {
        DebugOutput.print(",");

        if (b_maximally_turning && !analyzed_as_inside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                               this_seed_token, ClosedPathGroup.inside_CW_group_spec, 
                                                                               inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_inside_groups, analyzed_as_inside_CW_flag_array, analyzed_as_inside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("5 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (b_smooth_continuation && !analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.outside_CW_group_spec, 
                                                                                outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups, analyzed_as_outside_CW_flag_array, analyzed_as_outside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("6 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (b_maximally_turning && !analyzed_as_inside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                                this_seed_token, ClosedPathGroup.inside_CCW_group_spec, 
                                                                                inside_cumatt_threshold, inside_accept_score_threshold, inside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_inside_groups, analyzed_as_inside_CCW_flag_array, analyzed_as_inside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("7 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (b_smooth_continuation && !analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeed(this_seed_token, ClosedPathGroup.outside_CCW_group_spec, 
                                                                                 outside_cumatt_threshold, outside_accept_score_threshold, outside_done_score_threshold);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("8 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        DList this_inside_groups = Util.nappend(
                                                this_CW_inside_groups, this_CCW_inside_groups);
        this_inside_groups = Group.consolidateGroupList(this_inside_groups);
        inside_groups = Util.nappend(inside_groups, this_inside_groups);

        DList this_outside_groups = Util.nappend(
                                                 this_CW_outside_groups, this_CCW_outside_groups);
        this_outside_groups = Group.consolidateGroupList(this_outside_groups);
        outside_groups = Util.nappend(outside_groups, this_outside_groups);
      }
    }
    if (tell > 0) {
      s.viewTokens(inside_groups, 2, s.green);
      
      s.viewTokens(outside_groups, 2, s.blue);
      
      DebugOutput.println(inside_groups.size() + " inside_groups (in green), " + 
                          outside_groups.size() + " outside_groups (in blue)");
      stop_time = System.currentTimeMillis();
      DebugOutput.println(" total time = " + (stop_time - start_time) +
                          " bcg time = " + ClosedPathGroup.bcg_time);
      DebugOutput.println("\n total tree_node_count: " + 
                          ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " +
                          ClosedPathGroup.assemble_tree_group_count + " bcg_count: " +
                          ClosedPathGroup.bcg_count + " called search " + 
                          ClosedPathGroup.search_count + " times.");
      DebugOutput.println(" (search called an additional  " + 
                          (ClosedPathGroup.search_count - corner_search_count) + " times.)");
      s.pause();
      s.unViewTokens(inside_groups, 2);
      s.unViewTokens(outside_groups, 2);
      s.unViewTokens(cornering_token_list, 1);
    }

    s.cpgs1 = (DList)inside_groups.clone();
    s.cpgs2 = (DList)outside_groups.clone();

    DebugOutput.println("now have " + inside_groups.size() + " inside groups and " + 
                        outside_groups.size() + " outside groups from all seeds in cpos1 and cpos2");
    
    DList closed_path_groups = Util.nappend(inside_groups, outside_groups);

    DList closed_path_objects = closedPathObjectsFromGroups(closed_path_groups);

    DList consolidated_closed_path_objects =
      consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(closed_path_objects);

    // The letter in each of these messages tells which search method produced the count.
    DebugOutput.println("B after: " + consolidated_closed_path_objects.size() + " consolidated_closed_path_objects");
 
    m_consolidateds = (DList)consolidated_closed_path_objects.clone();

    if (tell > 0) {
      s.viewTokens(consolidated_closed_path_objects, 2, s.blue);
      
      s.pause();
      
      s.unViewTokens(consolidated_closed_path_objects, 2);
    }

    return consolidated_closed_path_objects;
  }
  
  /**
   * Every token in co_list seeds exactly one search, always with the outside clockwise spec and
   * the nodistinction thresholds. No corner selection, scale gate or flag check limits which
   * tokens seed.
   */
  public static DList findClosedPathObjectsNoSCMTDistinction (DList co_list, int tell) {
    RufObject co_garray[] = RufObject.gindexTokens(co_list);  /* just in case this hasn't been called yet */
    int num_cos = co_garray.length;
    boolean analyzed_as_inside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_inside_CCW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CCW_flag_array[] = new boolean[num_cos];
    
    DList all_groups;
    
    long start_time;
    int corner_search_count;
    
    all_groups = new DList();

    ClosedPathGroup.tree_node_count = 0;
    ClosedPathGroup.assemble_tree_group_count = 0;
    ClosedPathGroup.bcg_count = 0;
    ClosedPathGroup.search_count = 0;
    ClosedPathGroup.bcg_time = 0;
    
    start_time = System.currentTimeMillis();
    
    Enumeration iterator = co_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_groups;
      
      DebugOutput.print(".");
      
      this_seed_token = (ICurvilinearObject)iterator.nextElement();

      this_groups = ClosedPathGroup.searchForClosedPathsFromSeed(
                                                                 this_seed_token, ClosedPathGroup.outside_CW_group_spec, 
                                                                 nodistinction_cumatt_threshold, nodistinction_accept_score_threshold, 
                                                                 nodistinction_done_score_threshold);
      
      // New groups go in front of the accumulated list, and the whole list is consolidated after
      // every seed. Duplicates across seeds therefore collapse here as well as in the final
      // pose-cluster pass.
      all_groups = Util.nappend(this_groups, all_groups);
      all_groups = Group.consolidateGroupList(all_groups);
    }
  
    DebugOutput.println("search called " + ClosedPathGroup.search_count + " times so far ");
    
    corner_search_count = ClosedPathGroup.search_count;
    
    DebugOutput.println("now have " + all_groups.size() + " groups");

    DList closed_path_objects = closedPathObjectsFromGroups(all_groups);

    DList consolidated_closed_path_objects =
      consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(closed_path_objects);

    DebugOutput.println("C after: " + consolidated_closed_path_objects.size() + " consolidated_closed_path_objects");
 
    m_consolidateds = (DList)consolidated_closed_path_objects.clone();

    if (tell > 0) {
      s.viewTokens(consolidated_closed_path_objects, 2, s.blue);
      
      s.pause();
      
      s.unViewTokens(consolidated_closed_path_objects, 2);
    }

    return consolidated_closed_path_objects;
  }
  
  /**
   * Variant that calls searchForClosedPathsFromSeedOld, which takes only the seed and the spec,
   * with no thresholds. It runs both inside and outside searches from each clear corner. Its
   * second phase walks the whole token list, cornering tokens included, and relies on the flags to
   * skip directions already covered.
   */
  public static DList findClosedPathObjectsOld (DList co_list, int tell) {
    RufObject co_garray[] = RufObject.gindexTokens(co_list);  /* just in case this hasn't been called yet */
    int num_cos = co_garray.length;
    boolean analyzed_as_inside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_inside_CCW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CW_flag_array[] = new boolean[num_cos];
    boolean analyzed_as_outside_CCW_flag_array[] = new boolean[num_cos];

    DList inside_groups;
    DList outside_groups;
    DList cornering_token_list;
    long start_time, stop_time;
    int corner_search_count;

    inside_groups = new DList();
    outside_groups = new DList();

    ClosedPathGroup.tree_node_count = 0;
    ClosedPathGroup.assemble_tree_group_count = 0;
    ClosedPathGroup.bcg_count = 0;
    ClosedPathGroup.search_count = 0;
    ClosedPathGroup.bcg_time = 0;

    start_time = System.currentTimeMillis();

    // Uses the single-argument selection, which returns only the cornering tokens; no noncornering
    // list is built here.
    cornering_token_list = CurvilinearObject.selectIsolatedCorneringTokens(co_list);

    DebugOutput.println("\n" + cornering_token_list.size() + " isolated cornering tokens");

    if (tell > 0) {
      s.viewTokens(cornering_token_list, 1, s.blue);
    }

    Enumeration iterator = cornering_token_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      DebugOutput.print(".");

      this_seed_token = (ICurvilinearObject)iterator.nextElement();
      // For each clear direction the inside search runs before the outside one. Flags set by
      // searches from one seed can skip searches from seeds later in the list.
      if (this_seed_token.clearCornerCW_p()) {

        if (!analyzed_as_inside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                  this_seed_token, ClosedPathGroup.inside_CW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_inside_groups, analyzed_as_inside_CW_flag_array, analyzed_as_inside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("1 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                   this_seed_token, ClosedPathGroup.outside_CW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups, analyzed_as_outside_CW_flag_array, analyzed_as_outside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("2 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

      }

      if (this_seed_token.clearCornerCCW_p()) {

        if (!analyzed_as_inside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                   this_seed_token, ClosedPathGroup.inside_CCW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_inside_groups, analyzed_as_inside_CCW_flag_array, analyzed_as_inside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("3 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(this_seed_token, ClosedPathGroup.outside_CCW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("4 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

      }

      DList this_inside_groups = Util.nappend(this_CW_inside_groups, this_CCW_inside_groups);
      this_inside_groups = Group.consolidateGroupList(this_inside_groups);
      inside_groups = Util.nappend(inside_groups, this_inside_groups);

      DList this_outside_groups = Util.nappend(this_CW_outside_groups, this_CCW_outside_groups);
      this_outside_groups = Group.consolidateGroupList(this_outside_groups);
      outside_groups = Util.nappend(outside_groups, this_outside_groups);
    }

    DebugOutput.println("search called " + ClosedPathGroup.search_count + " times so far ");

    corner_search_count = ClosedPathGroup.search_count;

    DebugOutput.println("found " + inside_groups.size() + " inside groups and " +
                        outside_groups.size() + " outside groups from corner seeds");

    DebugOutput.println("Now checking remaining stroke-fragments as seeds");

    // Every token in the pool is revisited here, including cornering ones. A cornering token
    // already searched in a direction has that flag set, so only its remaining combinations run,
    // subject to the scale gate.
    iterator = co_list.elements();
    while (iterator.hasMoreElements()) {
      ICurvilinearObject this_seed_token;
      DList this_CW_inside_groups=null, this_CCW_inside_groups=null, this_CW_outside_groups=null, this_CCW_outside_groups=null;

      this_seed_token = (ICurvilinearObject)iterator.nextElement();

      if (((RufConcreteObject)this_seed_token).getPoseScaleLoc() >= MIN_SCALE_LOC_FOR_CLOSURE_SEEDING) {
        DebugOutput.print(",");

        if (!analyzed_as_inside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                  this_seed_token, ClosedPathGroup.inside_CW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_inside_groups, analyzed_as_inside_CW_flag_array, analyzed_as_inside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("5 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CW_flag_array[this_seed_token.getGindex()]) {
          this_CW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                   this_seed_token, ClosedPathGroup.outside_CW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CW_outside_groups, analyzed_as_outside_CW_flag_array, analyzed_as_outside_CCW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("6 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_inside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_inside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(
                                                                                   this_seed_token, ClosedPathGroup.inside_CCW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_inside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_inside_groups, analyzed_as_inside_CCW_flag_array, analyzed_as_inside_CW_flag_array);
        }

        if (check_seed_co != null) {
          DebugOutput.println("7 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        if (!analyzed_as_outside_CCW_flag_array[this_seed_token.getGindex()]) {
          this_CCW_outside_groups = ClosedPathGroup.searchForClosedPathsFromSeedOld(this_seed_token, ClosedPathGroup.outside_CCW_group_spec);

          updateAnalyzedAs_X_FlagArray((RufObject)this_seed_token, analyzed_as_outside_CCW_flag_array);
          updateAnalyzedAs_X_FlagArrays(this_CCW_outside_groups, analyzed_as_outside_CCW_flag_array, analyzed_as_outside_CW_flag_array);

        }

        if (check_seed_co != null) {
          DebugOutput.println("8 seed " + this_seed_token.toString() + " checking test CO: " + check_seed_co.toString() + " " + 
                              analyzed_as_inside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_inside_CCW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CW_flag_array[check_seed_co.getGindex()] + " " +
                              analyzed_as_outside_CCW_flag_array[check_seed_co.getGindex()]);
        }

        DList this_inside_groups = Util.nappend(
                                                this_CW_inside_groups, this_CCW_inside_groups);
        this_inside_groups = Group.consolidateGroupList(this_inside_groups);
        inside_groups = Util.nappend(inside_groups, this_inside_groups);

        DList this_outside_groups = Util.nappend(
                                                 this_CW_outside_groups, this_CCW_outside_groups);
        this_outside_groups = Group.consolidateGroupList(this_outside_groups);
        outside_groups = Util.nappend(outside_groups, this_outside_groups);
      }
    }
    if (tell > 0) {
      s.viewTokens(inside_groups, 2, s.green);
      
      s.viewTokens(outside_groups, 2, s.blue);
      
      DebugOutput.println(inside_groups.size() + " inside_groups (in green), " + 
                          outside_groups.size() + " outside_groups (in blue)");
      stop_time = System.currentTimeMillis();
      DebugOutput.println(" total time = " + (stop_time - start_time) +
                          " bcg time = " + ClosedPathGroup.bcg_time);
      DebugOutput.println("\n total tree_node_count: " + 
                          ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " +
                          ClosedPathGroup.assemble_tree_group_count + " bcg_count: " +
                          ClosedPathGroup.bcg_count + " called search " + 
                          ClosedPathGroup.search_count + " times.");
      DebugOutput.println(" (search called an additional  " + 
                          (ClosedPathGroup.search_count - corner_search_count) + " times.)");
      s.pause();
      s.unViewTokens(inside_groups, 2);
      s.unViewTokens(outside_groups, 2);
      s.unViewTokens(cornering_token_list, 1);
    }

    s.cpgs1 = (DList)inside_groups.clone();
    s.cpgs2 = (DList)outside_groups.clone();

    DebugOutput.println("now have " + inside_groups.size() + " inside groups and " + 
                        outside_groups.size() + " outside groups from all seeds in cpos1 and cpos2");
    
    DList closed_path_groups = Util.nappend(inside_groups, outside_groups);

    DList closed_path_objects = closedPathObjectsFromGroups(closed_path_groups);

    DList consolidated_closed_path_objects =
      consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(closed_path_objects);

    DebugOutput.println("D after: " + consolidated_closed_path_objects.size() + " consolidated_closed_path_objects");
 
    m_consolidateds = (DList)consolidated_closed_path_objects.clone();
    
    if (tell > 0) {
      s.viewTokens(consolidated_closed_path_objects, 2, s.blue);
      
      s.pause();
      
      s.unViewTokens(consolidated_closed_path_objects, 2);
    }

    return consolidated_closed_path_objects;
  }

  /* -------------------------------------------------- MACHINERY */

  public static DList closedPathObjectsFromGroups (DList closed_path_groups) {
    // Wraps each group in a new object, in list order and with no filtering, so an empty group
    // list gives an empty object list.
    Enumeration iterator;
    ClosedPathGroup cpg;
    DList closed_path_objects;

    iterator = closed_path_groups.elements();
    closed_path_objects = new DList();
    while (iterator.hasMoreElements()) {
      cpg = (ClosedPathGroup)iterator.nextElement();
      ClosedPathObject cpo = new ClosedPathObject(cpg);
      closed_path_objects.add(cpo);
    }

    return closed_path_objects;
  }

  /* -------------------------------------------------- FILTERS */

  public static boolean tell_consolidate_by_pose = false;
  
  public static DList m_consolidateds2;
  
  public static DList m_last_cluster;

  public static final float THRESHOLD_CSCORE_TO_COUNT_SEEDS_AS_TRAVERSED = 0.8F;

  static final long serialVersionUID = 207777777912788355L;

  public static void setTellConsolidateByPose (boolean value) {
    tell_consolidate_by_pose = value;
  }
 
  /*
   * clusters ClosedPathObjects whose poses are near and grossly similar and
   * whose supports overlap enough, then keeps one object per cluster:
   * the one with the highest score, where smooth continuation objects
   * get a small bonus.
   */
  public static DList consolidateClosedPathObjectsByPoseClustersAndSupportOverlap (
      DList closed_path_objects) {
    // The blackboard holds every object not yet clustered and answers pose-neighborhood queries.
    // Removing a token from it is how the loop records that the token already belongs to a
    // cluster.
    SSBlackboard group_bb;
    DList cluster_list;
    // Neighborhood radius in normalized pose distance, passed to the blackboard query across all
    // scales.
    float ndist_threshold = 1;

    group_bb = new SSBlackboard();
    cluster_list = new DList();
    group_bb.addTokens(closed_path_objects);

    Enumeration iterator = closed_path_objects.elements();
    while (iterator.hasMoreElements()) {
      ClosedPathObject token = (ClosedPathObject)iterator.nextElement();
      // Only tokens still on the board start a cluster. An object already absorbed as a neighbor
      // is skipped, so it never starts a second cluster.
      if (group_bb.verifyToken(token)) {
        // The starting token is removed before the neighbor query, so it does not come back as its
        // own neighbor.
        group_bb.removeToken(token);

        DList neighbor_list = group_bb.findTokensWithinNDistanceOfPose(
                                                                       token, ndist_threshold, SSBlackboard.All_Scales);
        if (tell_consolidate_by_pose) {
          DebugOutput.println("token " + token.toString() + " neighbor_list length: " + neighbor_list.size());
          token.view(2, s.blue);
          token.view(1, s.blue);
        }

        // Clustering is greedy. Neighbors are compared only with the starting token, never with
        // one another, so two neighbors that would fail against each other can still share a
        // cluster. Input order decides which token starts each cluster.
        DList cluster = new DList();
        cluster.insert(0, token);
        Enumeration neighbor_iterator = neighbor_list.elements();
        while (neighbor_iterator.hasMoreElements()) {
          ClosedPathObject ntoken = (ClosedPathObject)neighbor_iterator.nextElement();
          if (tell_consolidate_by_pose) {
            DebugOutput.println("consolidate " + token.toString() +
                                " and ntoken " + ntoken.toString() +
                                "? pose_similarity: " +
                                Pose.twoPoseGrossSimilarityCost(token.m_pose, ntoken.m_pose, true) +
                                " overlap_proportion: " +
                                ClosedPathGroup.twoClosedPathGroupsSupportOverlapProportion(
                                                                                            token.getGroup(), ntoken.getGroup(), false));
          }

          // Both tests must pass. A neighbor with pose cost 0.2 and overlap proportion 0.6 joins.
          // One with pose cost 0.2 and overlap exactly 0.5 does not, since the overlap must be
          // strictly above the limit.
          if (Pose.twoPoseGrossSimilarityCost(token.m_pose, ntoken.m_pose, false) <
              CONSOLIDATE_GROUPS_POSE_GROSS_SIMILARITY_THRESHOLD &&
              ClosedPathGroup.twoClosedPathGroupsSupportOverlapProportion(
                                                                          token.getGroup(), ntoken.getGroup(), false) >
              CONSOLIDATE_GROUPS_OVERLAP_PROPORTION_THRESHOLD) {
            if (tell_consolidate_by_pose) {
              DebugOutput.println(" < 0.23, 0.5OK");
            }
            // A joined neighbor is removed from the board, so it cannot start or join a later
            // cluster. New members go to the front, which leaves the starting token last.
            group_bb.removeToken(ntoken);
            cluster.insert(0, ntoken);
          } else {
            if (tell_consolidate_by_pose) {
              DebugOutput.println("no dice");
            }
          }

          if (tell_consolidate_by_pose) {
            s.printRawList(token.getSupportAtomsSupportL().m_lexigraphically_sorted_support_list);
            s.printRawList(ntoken.getSupportAtomsSupportL().m_lexigraphically_sorted_support_list);
            s.pause();
            ntoken.unView(2);
            ntoken.unView(1);
            token.unView(2);
            token.unView(1);
          }
        }

        cluster_list.add(cluster);
      }
    }

    // done collecting clusters:

    DList consolidated_list = new DList();

    // Second pass picks one object per cluster. A cluster that yields no choice is stored in
    // m_last_cluster instead of the output, and only the latest such cluster is kept.
    iterator = cluster_list.elements();
    while (iterator.hasMoreElements()) {
      DList cluster = (DList)iterator.nextElement();
      ClosedPathObject chosen_object = chooseOneClosedPathObjectFromCluster(cluster);
      // Every cluster holds at least its starting token, so null comes back only when every
      // member's adjusted score is at most -1.
      if (chosen_object == null) {
        m_last_cluster = cluster;
      } else {
        consolidated_list.add(chosen_object);
      }
    }
    // Static copy of the consolidated list, replaced by every call.
    m_consolidateds2 = (DList)consolidated_list.clone();
    return consolidated_list;
  }

  /**
   * Picks the highest score, adding 0.01 for outside-spec groups. For example, an inside object
   * scoring 0.85 loses to an outside one scoring 0.845, whose adjusted score is 0.855. The
   * comparison is strict, so on a tie the earlier member in list order wins; that is the most
   * recently joined neighbor, since members are inserted at the front.
   */
  public static ClosedPathObject chooseOneClosedPathObjectFromCluster(DList object_list) {
    double best_scoree = -1;
    ClosedPathObject best_object = null;
    Enumeration iterator = object_list.elements();
    while (iterator.hasMoreElements()) {
      ClosedPathObject this_object = (ClosedPathObject)iterator.nextElement();
      ClosedPathGroup this_group = this_object.m_group;
      double this_scoree = this_object.getScore();
      if (this_group.m_group_spec.getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) {
        this_scoree = this_scoree + 0.01;
      }
      if (this_scoree > best_scoree) {
        best_scoree = this_scoree;
        best_object = this_object;
      }
    }
    return best_object;
  }

  /* -------------------------------------------------- SEARCH MISC */

  public static void updateAnalyzedAs_X_FlagArray (RufObject token, boolean analyzed_as_X_flag_array[]) {
    // Marks a single token. Its gindex must come from the same indexing that sized the array.
    analyzed_as_X_flag_array[token.getGindex()] = true;
  }

  /**
   * Walks the support list and the directionality array in parallel by position, so the array must
   * be at least as long as the support list. For example, support [a, b] with directionality
   * [true, false], and the clockwise array passed first, marks a as clockwise and b as
   * counterclockwise.
   */
  public static void updateAnalyzedAs_X_FlagArrays (ChainGroup group, 
                                                    boolean analyzed_as_X_rot_flag_array[], boolean analyzed_as_X_opposite_rot_flag_array[]) {
    /* marks each support token of the group as analyzed, in the given
       rotation direction if the group traverses it forwards, otherwise
       in the opposite rotation direction
    */
    Enumeration support_iterator;
    ICurvilinearObject support_token;
    int seq_index = 0;

    support_iterator = ((group.getSupportL()).elements());
    boolean directionality_array[] = group.getDirectionalityArray();
    while (support_iterator.hasMoreElements()) {
      support_token = (ICurvilinearObject)support_iterator.nextElement();
      int gindex = support_token.getGindex();
      if (directionality_array[seq_index]) {
        analyzed_as_X_rot_flag_array[gindex] = true;
      } else {
        analyzed_as_X_opposite_rot_flag_array[gindex] = true;
      }
      seq_index++;
    }
  }

  /**
   * Every element must be a ClosedPathGroup. The test uses the raw product of the score and both
   * attenuations, not the square-rooted combined score. For example, score 0.9 with head 0.81 and
   * tail 1.0 gives 0.729, so no tokens are marked, even though the object's combined score would
   * be 0.81.
   */
  public static void updateAnalyzedAs_X_FlagArrays (DList group_list,
                                                    boolean analyzed_as_X_rot_flag_array[], boolean analyzed_as_X_opposite_rot_flag_array[]) {
    Enumeration iterator = group_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathGroup group = (ClosedPathGroup)iterator.nextElement();
      if (group.m_score * group.m_head_branch_attenuation * group.m_tail_branch_attenuation > 
          THRESHOLD_CSCORE_TO_COUNT_SEEDS_AS_TRAVERSED) {
        // only groups scoring high enough mark their support tokens as traversed
        updateAnalyzedAs_X_FlagArrays(group, analyzed_as_X_rot_flag_array, analyzed_as_X_opposite_rot_flag_array);
      }
    }
  }

  /**
   * A null list is allowed and does nothing. Otherwise each object informs its own support tokens.
   */
  public static void tellCPOsSupportingCOsAboutTheirSupportRoles (DList cpo_list) {
    Enumeration cpo_iterator;
    ClosedPathObject cpo;

    if (cpo_list == null) {
      return;
    }
    cpo_iterator = cpo_list.elements();
    while (cpo_iterator.hasMoreElements()) {
      cpo = (ClosedPathObject)cpo_iterator.nextElement();

      cpo.tellSupportingCOsAboutTheirSupportRoles();
    }
  }

  /**
   * Constructs one ClosedPathSupportRole per token in the support sequence, pairing that token
   * with this object. The new role is not stored here, so any effect comes from its constructor.
   * Calling this twice constructs a second role for each token.
   */
  public void tellSupportingCOsAboutTheirSupportRoles () {
    Enumeration support_l_iterator = m_support_seq.elements();
    while (support_l_iterator.hasMoreElements()) {
      ICurvilinearObject co = (ICurvilinearObject)support_l_iterator.nextElement();

      new ClosedPathSupportRole(co, 
                                this);
    }
  }
  
  /**
   * Keeps only objects whose group does not report a backward winding number from its direction
   * preference. The test itself is left entirely to the group.
   */
  public static DList identifyOKDirectionPreferenceClosedPathObjects (DList cpo_list) {

    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if (!cpo.getGroup().backwardWindingNumberFromDirectionPreference()) {
        ok_list.add(cpo);
      }
    }

    return ok_list;
  }

  /* -------------------------------------------------- RUF */
    
  public RufTreeNode writeObjectToRufSpace (
                                            RufSpace ruf_space, int target_formality) {

    // Resolution order: first delegate to a related object closer to the requested formality, then
    // reuse a node already written at that formality, and only then build a new molecule here.
    RufObject closer_formality_related_object = null;
    RufMolecule ruf_mcsp;
    RufTreeNode ruf_tree_node;

    DebugOutput.println("ClosedPathObject " + toString() + " writeObjectToRufSpace " + target_formality);

    closer_formality_related_object = findCloserFormalityRelatedObject(target_formality);
    if (closer_formality_related_object != null) {
      DebugOutput.println("closer_formality_related_object " + closer_formality_related_object.toString());
      // The closer object writes itself instead, and this object records no node of its own on
      // this path.
      return closer_formality_related_object.writeObjectToRufSpace(ruf_space, target_formality);
    }

    ruf_tree_node = getRufTreeNode(target_formality);
    // A cached node means this object was already written at this formality. Returning it keeps
    // repeated calls from adding another molecule to the space.
    if (ruf_tree_node != null) {
      return ruf_tree_node;
    }

    DebugOutput.println("ok ClosedPathObject actually doing the work");

    DebugOutput.println("writing " + toString() + " to RufSpace as a RufMolecule");

    // Formal output is a closed stroke path that also carries coordinates. Rough output and any
    // unrecognized level produce a plain molecule without coordinates.
    if (target_formality == sm_i_FORMAL) {
      ruf_mcsp = new RufClosedStrokePath();
    } else if (target_formality == sm_i_ROUGH) {
      ruf_mcsp = new RufMolecule();
    } else {
      DebugOutput.println("ClosedPathObject.writeObjectToRufSpace() cannot tell target_formality level " + target_formality);
      ruf_mcsp = new RufMolecule();
    }

    // Each support atom is written at the same formality and linked both ways: its node becomes a
    // constituent of the molecule, and the molecule is recorded as its container.
    Enumeration iterator = getSupportAtoms().elements();
    while (iterator.hasMoreElements()) {
      RufObject support_object = (RufObject)iterator.nextElement();

      RufTreeNode support_ruf_tree_node = support_object.writeObjectToRufSpace(ruf_space, target_formality);
      ruf_mcsp.addConstituent(support_ruf_tree_node);
      support_ruf_tree_node.addConstituentOf(ruf_mcsp);
    }

    if (target_formality == sm_i_FORMAL) {
      // The formal form needs the path to be a Polygon at runtime. It is cast before its points
      // are flattened into an x, y sequence for the closed stroke path.
      int ruf_points[] = ((Polygon)m_path).convertToXYSequentialFormat();
      ((RufClosedStrokePath)ruf_mcsp).setPoints(ruf_points);
    }

    // The molecule is added to the space and then cached for this formality, so later calls return
    // it through the cached-node check above.
    ruf_space.addMolecule(ruf_mcsp);

    setRufTreeNode(ruf_mcsp, target_formality);

    return ruf_mcsp;
  }

  /* -------------------------------------------------- FORMAL VERSIONS */

  public Polygon fitPolygonToClosedPathObjectVertices () { 
    // Builds a polygon with one vertex per gap between consecutive support tokens, each vertex
    // being the midpoint of the two facing ends. A closing vertex joins the last token's free end
    // to the first token's free end, so n tokens give n vertices. A single supporting token gives
    // null.
    DList point_list;
    IPoint begin_point, current_point, far_end;
    ICurvilinearObject current_ico, next_ico;
    Enumeration ss_iterator;
    IPoint t1, h1, t2, h2;
    float dtt, dth, dht, dhh, dt, dh, min_dist;

    point_list = new DList();
    begin_point = current_point = far_end = null;
    ss_iterator = m_support_seq.elements();
    current_ico = (ICurvilinearObject)ss_iterator.nextElement();
    if (! ss_iterator.hasMoreElements()) {
      DebugOutput.println("only one ICurvilinearObject supporting " + toString() + " in fitPolygonToClosedPathObjectVertices()");
      return null;
    }
    next_ico = (ICurvilinearObject)ss_iterator.nextElement();
    t1 = current_ico.getTailEnd().getLoc();
    h1 = current_ico.getHeadEnd().getLoc();
    t2 = next_ico.getTailEnd().getLoc();
    h2 = next_ico.getHeadEnd().getLoc();
    // Squared distances are enough to pick the closest pair of ends, and they avoid square roots.
    dtt = Geometry.twoPointDistanceSquared(t1, t2);
    dth = Geometry.twoPointDistanceSquared(t1, h2);
    dht = Geometry.twoPointDistanceSquared(h1, t2);
    dhh = Geometry.twoPointDistanceSquared(h1, h2);
    min_dist = Fmath.min(dtt, Fmath.min(dth, Fmath.min(dht, dhh)));
    // The closest of the four end pairings fixes the orientation. Its midpoint is the first
    // vertex, the first token's other end is kept as begin_point for closing, and the second
    // token's other end becomes far_end. Equal distances resolve in the order tail-tail,
    // tail-head, head-tail, head-head.
    if (min_dist == dtt) {
      begin_point = h1;
      far_end = h2;
      current_point = Geometry.twoPointsMidpoint(t1, t2);
    } else if (min_dist == dth) {
      begin_point = h1;
      far_end = t2;
      current_point = Geometry.twoPointsMidpoint(t1, h2);
    } else if (min_dist == dht) {
      begin_point = t1;
      far_end = h2;
      current_point = Geometry.twoPointsMidpoint(h1, t2);
    } else if (min_dist == dhh) {
      begin_point = t1;
      far_end = t2;
      current_point = Geometry.twoPointsMidpoint(h1, h2);
    }
    point_list.add(current_point);
    // Each further token attaches by whichever end is closer to far_end, with ties going to the
    // tail. If its head is nearer, the vertex is the midpoint of far_end and that head, and its
    // tail becomes the new far_end.
    while (ss_iterator.hasMoreElements()) {
      next_ico = (ICurvilinearObject)ss_iterator.nextElement();
      t2 = next_ico.getTailEnd().getLoc();
      h2 = next_ico.getHeadEnd().getLoc();
      dt = Geometry.twoPointDistanceSquared(far_end, t2);
      dh = Geometry.twoPointDistanceSquared(far_end, h2);
      min_dist = Fmath.min(dt, dh);
      if (min_dist == dt) {
        current_point = Geometry.twoPointsMidpoint(far_end, t2);
        far_end = h2;
      } else {
        current_point = Geometry.twoPointsMidpoint(far_end, h2);
        far_end = t2;
      }
      point_list.add(current_point);
    }
    // Closing vertex joining the last free end back to the first token's free end.
    current_point = Geometry.twoPointsMidpoint(far_end, begin_point);
    point_list.add(current_point);
    Polygon polygon = new Polygon(point_list);
    return polygon;
  } 
  
  /**
   * Makes a Polygon from the path points, then hands it to GraphicObject, which fits a formal
   * closed shape to it.
   */
  public ClosedGraphicObject getFormalCounterpart () { // closedpathobject only, far from general
    ClosedGraphicObject formal_graphic_object;

    Polygon polygon = new Polygon (m_path);
    formal_graphic_object = GraphicObject.fitGraphicObjectToPolygon(polygon);
    return formal_graphic_object;
  } 

  /* -------------------------------------------------- PRUNING */
  
  public static DList thresholdPruneCPOsByGroupScore (DList cpo_list, float threshold) {
    // Tests the group's raw geometric score, without the branch attenuations that reduce the
    // combined score. Objects at exactly the threshold are kept, in input order.
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if (cpo.getGroup().m_score >= threshold) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }

  /**
   * Tests the combined score, which includes the square-rooted attenuations, so it can drop
   * objects the group-score prune keeps. For example, group score 0.9 with head attenuation 0.64
   * gives 0.72 and fails a threshold of 0.8.
   */
  public static DList thresholdPruneCPOsByScore (DList cpo_list, float threshold) {
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if (cpo.m_cscore >= threshold) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }
  
  /**
   * Both the width and the height of the bounding box must reach their minimums; reaching only one
   * is not enough.
   */
  public static DList thresholdPruneCPOsByMinSize (DList cpo_list, int min_width, int min_height) {
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if (cpo.getBoundingBox().getWidth() >= min_width && 
          cpo.getBoundingBox().getHeight() >= min_height) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }
  
  /**
   * Keeps objects built from an inside group spec, the kind that findClosedPathObjectsMoreControl
   * gates with b_maximally_turning.
   */
  public static DList extractMaximallyTurningCPOs (DList cpo_list) {
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if ( ((ClosedPathGroupSpec)cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.INSIDE) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }
  
  /**
   * Keeps objects built from an outside group spec, the kind that findClosedPathObjectsMoreControl
   * gates with b_smooth_continuation.
   */
  public static DList extractSmoothContinuationCPOs (DList cpo_list) {
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if ( ((ClosedPathGroupSpec)cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }
  
  /**
   * Applies the same test as thresholdPruneCPOsByGroupScore: keeps objects whose group's raw score
   * is at least the threshold, in input order.
   */
  public static DList knockEggs (DList cpo_list, float threshold) {
    DList ok_list = new DList();
    Enumeration iterator = cpo_list.elements();

    while (iterator.hasMoreElements()) {
      ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
      if (cpo.getGroup().m_score >= threshold) {
        ok_list.add(cpo);
      }
    }
    return ok_list;
  }
}
