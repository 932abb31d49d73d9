/*
 * Groups the end tokens of curvilinear objects into small local clusters and links and grades the
 * ends within each. Clusters grow by flood fill from each unassigned end across nearby ends and
 * short parents, retrying at another scale to aim for 2 to TRCLOSURE_SIZE_THRESHOLD ends. In each
 * cluster, pairs passing any cost threshold get mirrored SimpleEndLinks, and when one end links to
 * both ends of an open parent the higher-corner-cost link is dropped. Survivors are classified as
 * alignments or corners, and table lookups set the saliences of assertion and closure junction
 * links. Tuning values and active turn tables are static and shared.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Pauser;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * A one-way link from m_subject to m_link_to_token holding four geometric measures; the pairing
 * code in this class creates it together with a mirror link running the other way with identical
 * values, and weeding removes both together.
 */
public class SimpleEndLink extends UnidirectionalLink {
  /**
   * Distance between the two end tokens as measured by TokenGeometry.tokenDistanceToToken; -1.0f
   * means not yet filled in.
   */
  float m_distance;
  /**
   * Corner cost for the pair; lower is better, since every test in this class accepts a corner
   * when the cost is below a threshold.
   */
  float m_corner_cost;
  /**
   * Near alignment cost; lower is better, and below 0.85 it qualifies a link as an alignment as
   * long as the far cost is under 5.0.
   */
  float m_near_alignment_cost;
  /**
   * Far alignment cost from twoSimpleEndTokensArcfitAlignmentCost; lower is better, and unlike the
   * other two costs it is computed with the unscaled SMALLEST_FEATURE_SIZE.
   */
  float m_far_alignment_cost;

  /** used for establishing these links, with associated parameters
      not filled in (or filled in later) */

  public SimpleEndLink(SimpleEndToken subject,
                       SimpleEndToken link_to_token) {
    m_subject = subject;
    m_link_to_token = link_to_token;
    // Until the setters run, threshold tests would treat -1.0f as a very good cost, since every
    // test in this class is a less-than comparison.
    m_distance = -1.0f;
    m_corner_cost = -1.0f;
    m_near_alignment_cost = -1.0f;
    m_far_alignment_cost = -1.0f;
  }

  /** used for establishing these links, with associated parameters
      filled in in the call */

  public SimpleEndLink(SimpleEndToken subject,
                       SimpleEndToken link_to_token,
                       float distance, float corner_cost,
                       float near_alignment_cost, float far_alignment_cost) {
    m_subject = subject;
    m_link_to_token = link_to_token;
    // stuffLocalTrclosureArcEndsAffinities passes the same four values to this constructor for
    // both directions of a pair.
    m_distance = distance;
    m_corner_cost = corner_cost;
    m_near_alignment_cost = near_alignment_cost;
    m_far_alignment_cost = far_alignment_cost;
  }

  // some accessors, etc.
  public float getDistance() {
    return m_distance;
  }

  public void setDistance(float distance) {
    m_distance = distance;
  }

  public float getCornerCost() {
    return m_corner_cost;
  }

  public void setCorner_Cost(float corner_cost) {
    m_corner_cost = corner_cost;
  }

  public float getNearAlignmentCost() {
    return m_near_alignment_cost;
  }

  public void setNearAlignmentCost(float near_alignment_cost) {
    m_near_alignment_cost = near_alignment_cost;
  }

  public float getFarAlignmentCost() {
    return m_far_alignment_cost;
  }

  public void setFarAlignmentCost(float far_alignment_cost) {
    m_far_alignment_cost = far_alignment_cost;
  }

  @Override
  public float getNamedLinkFloatParameterValue (String parameter_name) {
    // Names must match exactly, including case; anything else prints a message and yields 0.0f,
    // which a caller cannot tell apart from a genuine zero cost.
    if ("distance".equals(parameter_name)) {
      return m_distance;
    } else if
      ("corner_cost".equals(parameter_name)) {
      return m_corner_cost;
    } else if
      ("near_alignment_cost".equals(parameter_name)) {
      return m_near_alignment_cost;
    } else if
      ("far_alignment_cost".equals(parameter_name)) {
      return m_far_alignment_cost;
    } else {   // default: print error message and return 0.0f
      DebugOutput.println(new StringBuilder("getLinkFloatParameter doesn't recognize parameter name ").append(parameter_name).toString());
      return 0.0f;
    }
  }

  @Override
  public void describe() {
    // Prints one line with the link, both end tokens and the four measures abbreviated d, c, na
    // and fa.
    DebugOutput.println(new StringBuilder().append(toString()).append(" from ").append(m_subject.toString()).append(" to ").append(m_link_to_token.toString()).append(" (d:").append(m_distance).append(" c:").append(m_corner_cost).append(" na: ").append(m_near_alignment_cost).append(" fa: ").append(m_far_alignment_cost).append(")").toString());
  }

  public static void showEndLinks (DList token_list, String link_type_string) {
    // Uses s.blue as the display mode when none is given.
    showEndLinks(token_list, link_type_string, s.blue);
  }

  /** Consider constraining link_type_string format, perhaps via syntax,
      a bit more; e.g., perhaps I don't really want the possibility of
      throwing in classes or specific link names..
   */
  public static void showEndLinks (DList token_list,
                                   String link_type_string,
                                   long mode) {
    // Only elements implementing ICurvilinearObject are examined; for each, relations of the named
    // type on the head end and then the tail end are drawn, and a missing end or an end with no
    // such relations is skipped.
    Enumeration iterator = token_list.elements();
    while (iterator.hasMoreElements()) {
      Object object = iterator.nextElement();
      if (object instanceof ICurvilinearObject) {
        ICurvilinearObject ico = (ICurvilinearObject) object;
        EndToken end = ico.getHeadEnd();
        OrderedSet links;
        if (end != null) {
          links = end.getRelationsOfType(link_type_string);
          if (links != null) {
            Enumeration link_iterator = links.elements();
            while (link_iterator.hasMoreElements()) {
              Relation link = (Relation) link_iterator.nextElement();
              link.view(0, mode);
            }
          }
        }
        end = ico.getTailEnd();
        if (end != null) {
          links = end.getRelationsOfType(link_type_string);
          if (links != null) {
            Enumeration link_iterator = links.elements();
            while (link_iterator.hasMoreElements()) {
              Relation link = (Relation) link_iterator.nextElement();
              link.view(0, mode);
            }
          }
        }
      }
    }
  }

  /** this call uses local trclosure technique*/

  public static void linkCOs (DList co_list) {
    // Gathers the ends, clusters them, links pairs within each cluster, then derives assertive
    // relations; the last step reads the SimpleEndLinks made by the one before, so the order
    // cannot be swapped.
    DList ends = CurvilinearObject.gatherICOsEnds_dl (co_list);
    DList ends_trclosures =
      formLocalTrclosuresOfRelatedEnds (ends, 0);
    establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
    establishAssertiveRelationsForLocalTrclosures(ends_trclosures, 0);
  }

  /** Same as linkCOs, but tells while forming trclosures and
      assertive relations. */

  public static void linkCOsTellAssertions (DList co_list) {
    // Same steps as linkCOs, except that clustering prints and pauses for each cluster and the
    // assertive step prints its table lookups; the link-forming step stays quiet.
    DList ends = CurvilinearObject.gatherICOsEnds_dl (co_list);
    DList ends_trclosures =
      formLocalTrclosuresOfRelatedEnds (ends, 1);
    establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
    establishAssertiveRelationsForLocalTrclosures (ends_trclosures, 1);
  }

  /**
   * Largest cluster accepted without shrinking; larger clusters are retried at 0.8 times the
   * previous scale. Static and settable, so a change affects every later clustering.
   */
  private static int TRCLOSURE_SIZE_THRESHOLD = 12;
  /**
   * A first flood fill reaching this many ends is abandoned: its ends are marked handled but no
   * cluster is formed for them, so no links are made among them.
   */
  private final static int OUTRAGEOUS_TRCLOSURE_SIZE = 1000;
  /**
   * Growth of a singleton cluster continues only while the factor is still below this cap before
   * each 1.2 step.
   */
  private final static float MAX_EXPANSIVE_SHRINKAGE_FACTOR = 3.0f;

  public static void setTrclosureSizeThreshold (int val) {
    TRCLOSURE_SIZE_THRESHOLD = val;
  }

  public static int getTrclosureSizeThreshold () {
    return TRCLOSURE_SIZE_THRESHOLD;
  }

  /** Finds local trclosures of related ends.  A trclosure with fewer
      than 2 ends is retried with a larger shrinkage factor, and one
      with more than TRCLOSURE_SIZE_THRESHOLD ends is retried with a
      smaller one.
   */

  public static DList formLocalTrclosuresOfRelatedEnds
    (DList ends_list, int tell) {
    // construct a blackboard of the ends here
    SSBlackboard end_bb = new SSBlackboard();
    // Builds a blackboard holding exactly these ends, so every neighbour found by distance is a
    // member of ends_list and its gindex indexes the flag arrays.
    end_bb.addTokens(ends_list);
    return formLocalTrclosuresOfRelatedEnds (ends_list, end_bb, tell);
  }

  public static DList formLocalTrclosuresOfRelatedEnds
    (DList ends_list,
     SSBlackboard end_bb,
     int tell) {

    // Precondition: end_bb must hold only ends from ends_list, since each neighbour's gindex is
    // used to index arrays sized to that list.
    int n_ends = ends_list.size();

    // ends indexed by gindex
    RufObject[] ends_garray = RufObject.gindexTokens(ends_list);
    // y_b_end_in_this_local_trclosure is rebuilt by each flood fill attempt;
    // y_b_end_considered_already_p persists across seeds and keeps later fills out of ends already
    // assigned.
    boolean[] y_b_end_in_this_local_trclosure = new boolean[n_ends];
    boolean[] y_b_end_considered_already_p = new boolean[n_ends];
    int trclosure_size = 100;
    float shrinkage_factor = TR_CLOSURE_SHRINKAGE_FACTOR;
    DList trclosure_list= new DList();
    Pauser pauser = new Pauser();

    // Each end not yet assigned seeds a new fill, and fills skip assigned ends, so every end ends
    // up in exactly one cluster or in one abandoned oversized group.
    for (int gindex = 0; gindex < n_ends; gindex++) {
      if (y_b_end_considered_already_p[gindex]) {
      } else {   // i.e. if (!y_b_end_considered_already_p[gindex])
        // Each seed restarts from the base factor TR_CLOSURE_SHRINKAGE_FACTOR with its own budget
        // of ten retries.
        int ntries = 0;
        shrinkage_factor = TR_CLOSURE_SHRINKAGE_FACTOR;
        trclosure_size =
          formLocalTrclosureOfRelatedEnds (gindex,
                                           ends_garray,
                                           y_b_end_in_this_local_trclosure,
                                           y_b_end_considered_already_p,
                                           end_bb,
                                           shrinkage_factor,
                                           tell);
        // The oversized group's ends are marked handled without creating a cluster, so later seeds
        // never re-enter them.
        if (trclosure_size >= OUTRAGEOUS_TRCLOSURE_SIZE)  {
          /** notify considered_already_p for all ends considered,
              without forming a trclosure from them.  If the other
              ends around them should still form trclosures, we will
              get relevant trclosures that won't have links established
              between them.
           */
          for (int end_gindex = 0; end_gindex < n_ends; end_gindex++) {
            if (y_b_end_in_this_local_trclosure[end_gindex]) {
              y_b_end_considered_already_p[end_gindex] = true;
            }
          }
        } else if (trclosure_size < OUTRAGEOUS_TRCLOSURE_SIZE) {
          /** make a new call to formLocalTrclosureOfRelatedEnds
              to drive local trclosure shrinkage */

          if (trclosure_size < 2) {
            // A cluster of only the seed retries at 1.2 times the factor. From the default base
            // 1.0 the tries run 1.2, 1.44, 1.728, 2.07, 2.49, 2.99 and 3.58, stopping early once 2
            // or more ends join; the 3.0 cap is tested before each step, so the last factor
            // exceeds it.
            while (trclosure_size < 2
                   && ntries++ < 10
                   && (shrinkage_factor < MAX_EXPANSIVE_SHRINKAGE_FACTOR)) {
              shrinkage_factor *= 1.2f;
              if (tell > 0) {
                DebugOutput.println(new StringBuilder("trclosure_size ").append(trclosure_size).append(" < ").append(2).append(", retrying with shrinkage_factor = ").append(shrinkage_factor).toString());
              }
              trclosure_size =
                formLocalTrclosureOfRelatedEnds (gindex,
                                                 ends_garray,
                                                 y_b_end_in_this_local_trclosure,
                                                 y_b_end_considered_already_p,
                                                 end_bb,
                                                 shrinkage_factor,
                                                 tell);
            }
          }
          // Shrinks an oversized cluster by 0.8 per try, sharing ntries with the growth loop so
          // both loops together make at most ten retries. Example with threshold 12: size 20 at
          // 1.0, 15 at 0.8, 9 at 0.64, and the loop stops.
          while (trclosure_size > TRCLOSURE_SIZE_THRESHOLD
                 && ntries++ < 10) {
            shrinkage_factor *= 0.8f;
            if (tell > 0) {
              DebugOutput.println(new StringBuilder("trclosure_size ").append(trclosure_size).append(" > ").append(TRCLOSURE_SIZE_THRESHOLD).append(", retrying with shrinkage_factor = ").append(shrinkage_factor).toString());
            }
            trclosure_size =
              formLocalTrclosureOfRelatedEnds (gindex,
                                               ends_garray,
                                               y_b_end_in_this_local_trclosure,
                                               y_b_end_considered_already_p,
                                               end_bb,
                                               shrinkage_factor,
                                               tell);
          }
          /** now put ends in final local trclosure into this_trclosure
              and add it to trclosure_list */

          DList this_trclosure = new DList();
          // Whatever the last attempt produced is accepted, even a lone seed or a group still
          // above the threshold once retries run out; its ends are marked handled and copied in
          // gindex order.
          for (int end_gindex = 0; end_gindex < n_ends; end_gindex++) {
            if (y_b_end_in_this_local_trclosure[end_gindex]) {
              y_b_end_considered_already_p[end_gindex] = true;
              this_trclosure.add(ends_garray[end_gindex]);
            }
          }
          trclosure_list.add(this_trclosure);
        }
        // With tell set, prints the size and each member, draws them, and waits on the Pauser
        // before the next seed.
        if (tell > 0) {
          DebugOutput.println(new StringBuilder("LocalTrclosure: ").append(trclosure_size).append(" ends").toString());
          printAndDisplayLocalTrclosure(y_b_end_in_this_local_trclosure,
                                        ends_garray, 0);
          pauser.pause();
        }
      }
    }
    return trclosure_list;
  }

  /**
   * Multiplies SMALLEST_FEATURE_SIZE to give the neighbour search radius at scale 1.0; static, so
   * setting it affects every later clustering.
   */
  private static float ENDS_DISTANCE_THRESHOLD_FACTOR = 4.0f;

  public static void setTrclosureEndsDistanceThresholdFactor (float val) {
    ENDS_DISTANCE_THRESHOLD_FACTOR = val;
  }

  public static float getTrclosureEndsDistanceThresholdFactor () {
    return ENDS_DISTANCE_THRESHOLD_FACTOR;
  }

  /**
   * Base scale each seed starts from; the retry loops multiply a local copy and leave this value
   * unchanged.
   */
  private static float TR_CLOSURE_SHRINKAGE_FACTOR = 1.0f;

  /**
   * Parents whose curve length is at most SMALLEST_FEATURE_SIZE times this times the scale count
   * as short, and the flood fill then jumps to the parent's other end.
   */
  private final static float MAX_SANDWICH_LENGTH_FACTOR = 4.0f;
  /**
   * A pair of ends gets SimpleEndLinks if any one of these is met: near alignment cost below 2.0,
   * far alignment cost below 0.8, or corner cost below 2.0.
   */
  private final static float MAX_ALIGNMENT_COST_THRESHOLD = 2.0f;
  private final static float MAX_FAR_ALIGNMENT_COST_THRESHOLD = 0.8f;
  private final static float MAX_CORNER_COST_THRESHOLD = 2.0f;

  public static void setTrClosureShrinkageFactor (float val) {
    TR_CLOSURE_SHRINKAGE_FACTOR = val;
  }

  public static float getTrClosureShrinkageFactor () {
    return TR_CLOSURE_SHRINKAGE_FACTOR;
  }

  /** return value is trclosure_size of the patch, although this
      information  may be ignored
   */

  private static int formLocalTrclosureOfRelatedEnds
    (int seed_end_gindex,
     RufObject[] ends_garray,
     boolean[] y_b_end_in_this_local_trclosure,
     boolean[] y_b_end_considered_already_p,
     SSBlackboard end_bb,
     float trclosure_shrinkage_factor,
     int tell) {

    // Depth-first flood fill from one seed over an explicit stack; it writes only
    // y_b_end_in_this_local_trclosure and returns how many ends it marked, leaving the caller to
    // commit them to y_b_end_considered_already_p.
    Stack stack = new Stack();
    int n_ends = ends_garray.length;
    int trclosure_size = 0;
    // Both radii scale with trclosure_shrinkage_factor. With default factors and F =
    // SMALLEST_FEATURE_SIZE, the search radius and short-parent limit are 4F each at scale 1.0 and
    // 3.2F each at 0.8.
    float ends_distance_threshold =
      TokenGeometry.SMALLEST_FEATURE_SIZE
      * ENDS_DISTANCE_THRESHOLD_FACTOR
      * trclosure_shrinkage_factor;

    float max_sandwich_length =
      TokenGeometry.SMALLEST_FEATURE_SIZE
      * MAX_SANDWICH_LENGTH_FACTOR
      * trclosure_shrinkage_factor;

    /** clear y_b_end_in_this_local_trclosure from previous call */

    for (int i = 0; i < n_ends; i++) {
      // Reset so ends marked by the previous attempt or seed do not count toward this one.
      y_b_end_in_this_local_trclosure[i] = false;
    }

    /** Initialize the stack; then begin flood-filling for all
        ends sufficiently close in adjacency */

    stack.push(new Integer(seed_end_gindex));
    // Ends may be pushed many times; the check on popping counts each once and keeps the fill out
    // of ends already in another cluster.
    while (!stack.isEmpty()) {
      int this_gindex = ((Integer) stack.pop()).intValue();
      if (y_b_end_in_this_local_trclosure[this_gindex]
          || y_b_end_considered_already_p[this_gindex]) {
        continue;
      } else {
        y_b_end_in_this_local_trclosure[this_gindex] = true;
        trclosure_size++;
        EndToken this_end = (EndToken) ends_garray[this_gindex];

        /** If this_end's parent is short enough, push its other end
            as well.  An end may be pushed more than once; ends
            already in the trclosure are skipped when popped.
         */

        ICurvilinearObject parent =
          (ICurvilinearObject) this_end.getPrimaryParent();

        // A short parent joins its two ends: the other end enters the fill whatever its distance.
        // An end that is neither head nor tail of its primary parent only prints a message.
        if (parent.getCurveLength() <= max_sandwich_length) {
         if (parent.getHeadEnd() == this_end) {
           stack.push(new Integer(parent.getTailEnd().getGindex()));
         } else if (parent.getTailEnd() == this_end) {
           stack.push(new Integer(parent.getHeadEnd().getGindex()));
         } else {
           DebugOutput.println(new StringBuilder("problem, neither head end ").append(parent.getHeadEnd()).append(" nor tail end ").append(parent.getTailEnd()).append(" of parent ").append(parent).append(" is child end ").append(this_end).toString());
         }
        }

        /** modulate ends_distance_threshold in light of the size
            of this_end's parent, i.e. don't let it be more than
            parent.getCurveLength().
         */

        float even_moreso_ends_distance_threshold =
          Fmath.min(ends_distance_threshold, parent.getCurveLength());

        // The search radius is capped at the parent's curve length, so ends of short parents look
        // less far. Example: radius 4F with a parent of length 2.5F searches within 2.5F at all
        // scales.
        DList nearby_ends_list =
          end_bb.findTokensWithinDistanceOfToken
            (this_end,
             even_moreso_ends_distance_threshold,
             SSBlackboard.All_Scales);

        Enumeration iterator = nearby_ends_list.elements();
        while (iterator.hasMoreElements()) {
          EndToken this_nearby_end = (EndToken) iterator.nextElement();
          // Every neighbour is pushed; those already marked or already in another cluster are
          // filtered when popped.
          stack.push(new Integer(this_nearby_end.getGindex()));
        }
      }
    }
    // The seed is never already marked when first popped, so the count is at least 1.
    return trclosure_size;
  }

  public static void printAndDisplayLocalTrclosure
    (boolean[] y_b_end_in_this_local_trclosure,
     RufObject[] ends_garray,
     int display_mode) {

    // Prints index and end for every marked end and draws it at level 1 in display_mode.
    int n_ends = ends_garray.length;

    // print and view each end of the local trclosure
    for (int i = 0; i < n_ends; i++) {
      if (y_b_end_in_this_local_trclosure[i]) {
        DebugOutput.println(new StringBuilder().append(i).append(" ").append(ends_garray[i]).toString());
        ends_garray[i].view(1, display_mode);
      }
    }
  }

  /* High-level routine for taking stuffed trclosure and going from
     there to establish all Simple End Links */

  public static void establishSimpleEndLinksForLocalTrclosures
    (DList trclosure_list,
     int tell) {
    // Each element of trclosure_list is one cluster's DList of ends, as built by
    // formLocalTrclosuresOfRelatedEnds.
    Enumeration iterator = trclosure_list.elements();
    while (iterator.hasMoreElements()) {
      DList ends_list = (DList) iterator.nextElement();
      // Builds a gindex-indexed array for this cluster alone; the linking code treats gindex as
      // the position in this array, so it is rebuilt for every cluster.
      RufObject[] garray = RufObject.gindexTokens(ends_list);
      establishSimpleEndLinksForLocalTrclosure (garray,
                                                ends_list,
                                                tell);
    }
  }

  /** Establishes simple end links and assertive relations for a
      single local trclosure.
   */

  public static void establishSimpleAndAssertiveEndLinksForLocalTRclosure
    (DList end_list, int tell) {
    // Runs the full sequence for one cluster: simple links, then assertive relations, then
    // salience consistency; each step reads what the previous one wrote.
    RufObject[] garray = RufObject.gindexTokens(end_list);
    establishSimpleEndLinksForLocalTrclosure(garray, end_list, tell);
    establishAssertiveRelationsForLocalTrclosure(garray, end_list, tell);
    consistifyAlignmentAssertionLinks(garray, end_list, tell);
  }

  public static void establishSimpleEndLinksForLocalTrclosure
    (RufObject[] garray,
     DList ends_list,
     int tell) {

    int n_ends = ends_list.size();

    if (tell > 0) {
      DebugOutput.println(new StringBuilder("establishSimpleEndLinksForLocalTrclosure for ").append(n_ends).append(" trclosure_ends").toString());
    }
    // Links every qualifying pair first; weeding then works on each end's complete link set, so
    // the two calls cannot be reordered.
    stuffLocalTrclosureArcEndsAffinities (garray, ends_list, tell);
    if (m_tell_weed) {
      DebugOutput.println(new StringBuilder("establishSimpleEndLinksForLocalTrclosure").append(ends_list).toString());
      Util.printRawList(ends_list);
      DebugOutput.println("garray:  ");
      for (int i=0; i< n_ends; i++) {
        DebugOutput.print(new StringBuilder(" ").append(garray[i].toString()).toString());
      }
      DebugOutput.println(" ");
    }
    // With tell set, lets the user inspect the ends with the mouse before and after weeding.
    if (tell > 0) {
      DebugOutput.println("stroke_fragments before weeding, explore using mouse\n");
      s.mouseDescribeTokens(ends_list);
    }
    weedOutEndsCompetingAlignmentAffinities(garray, ends_list, tell);
    if (tell > 0) {
      DebugOutput.println("stroke_fragments after weeding, explore using mouse\n");
      s.mouseDescribeTokens(ends_list);
    }
  }

  public static void stuffLocalTrclosureArcEndsAffinities
    (RufObject[] garray,
     DList ends_list,
     int tell) {

    // Scale passed to the corner and near alignment cost functions; the far alignment cost always
    // gets the unscaled value.
    float smallest_feature_size_factor =
      TokenGeometry.SMALLEST_FEATURE_SIZE;

    int local_trclosure_n_ends = ends_list.size();

    if (m_tell_weed) {
      DebugOutput.println("describe 3772 before");
      ((SimpleEndToken) ends_list.at(0)).describe();
    }

    // A cluster of exactly 2 ends doubles that scale, e.g. F becomes 2F, for the corner and near
    // costs only.
    if (local_trclosure_n_ends == 2) {
      smallest_feature_size_factor *= 2.0f;
    }

    // Visits each unordered pair once (gindex2 > gindex1); each qualifying pair yields one link in
    // each direction.
    for (int gindex1 = 0; gindex1 < local_trclosure_n_ends; gindex1++) {
      SimpleEndToken end1 = (SimpleEndToken) garray[gindex1];
      for (int gindex2 = gindex1 + 1;
           gindex2 < local_trclosure_n_ends;
           gindex2++) {
        SimpleEndToken end2 = (SimpleEndToken) garray[gindex2];

        if (m_tell_weed) {
          DebugOutput.println(new StringBuilder("gindex1: ").append(gindex1).append(" ").append(end1.toString()).append(" gindex2: ").append(gindex2).append(" ").append(end2.toString()).toString());
        }
        // Two ends of the same open parent are never linked; the two ends of a parent whose curve
        // is essentially closed may be.
        if ((end1.getPrimaryParent() == end2.getPrimaryParent())
            && (!((ICurvilinearObject) end1.getPrimaryParent()).
                curveIsEssentiallyClosedP())) {
          if (tell > 0) {
            DebugOutput.println(" same parent ");
          }
        } else {
          float corner_cost =
            TokenGeometry.twoSimpleEndTokensCornerCost
              (end1, end2, smallest_feature_size_factor, 0);

          float near_alignment_cost =
            TokenGeometry.twoSimpleEndTokensNearAlignmentCost
              (end1, end2, smallest_feature_size_factor, 0);

          float far_alignment_cost =
            TokenGeometry.twoSimpleEndTokensArcfitAlignmentCost
              (end1, end2, TokenGeometry.SMALLEST_FEATURE_SIZE, tell);

          if (tell > 0) {
            DebugOutput.print(new StringBuilder(" cc: ").append(corner_cost).append(" na: ").append(near_alignment_cost).append(" fa: ").append(far_alignment_cost).toString());
          }
          // Any single passing cost suffices. Example: corner 2.5, near 3.0, far 0.5 forms a link
          // because far is below 0.8; corner 2.5, near 2.1, far 0.9 forms none.
          if ((corner_cost < MAX_CORNER_COST_THRESHOLD)
              || (far_alignment_cost < MAX_FAR_ALIGNMENT_COST_THRESHOLD)
              || (near_alignment_cost < MAX_ALIGNMENT_COST_THRESHOLD)) {
            if (tell > 0) {
              DebugOutput.println(" forming link");
            }

            // compute distance between tokens for all SimpleEndLinks.
            float distance =
              TokenGeometry.tokenDistanceToToken(end1, end2);

            // Both directions carry the same distance and costs; weeding later finds the mirror
            // through findUnidirectionalLink and removes both together.
            SimpleEndLink link12 =
              new SimpleEndLink(end1, end2, distance,
                                corner_cost, near_alignment_cost,
                                far_alignment_cost);
            SimpleEndLink link21 =
              new SimpleEndLink(end2, end1, distance,
                                corner_cost, near_alignment_cost,
                                far_alignment_cost);

            // actually form the link
            end1.addRelation(link12);
            // Adding both keeps each end's SimpleEndLink set symmetric, which the
            // exclusive-partnership test in establishAssertiveRelationsForLocalTrclosure depends
            // on.
            end2.addRelation(link21);
          } else {
            if (tell > 0) {
              DebugOutput.println(" NOT  forming link");
            }
          }
        }
      }
    }
    if (m_tell_weed) {
      DebugOutput.println("describe 3772 after");
      ((SimpleEndToken) ends_list.at(0)).describe();
    }
  }

  /** For each end of the local trclosure, removes competing links
      to two ends of the same open parent.
   */

  private static void weedOutEndsCompetingAlignmentAffinities
    (RufObject[] garray, DList ends_list, int tell) {

    int local_trclosure_n_ends = ends_list.size();

    // Weeds each end in turn; since both directions are deleted, links removed while weeding one
    // end are already gone from its partners when their turn comes.
    for (int gindex = 0; gindex < local_trclosure_n_ends; gindex++) {
      SimpleEndToken this_end = (SimpleEndToken) garray[gindex];
      weedOutEndCompetingAlignmentAffinities(this_end, garray);
    }
  }

  /**
   * Public static switch for verbose tracing of link creation and weeding, shared by all callers.
   */
  public static boolean m_tell_weed = false;
  /**
   * A near cost below 0.85, or a far cost below 0.25, lets a link count as an alignment without an
   * exclusive partnership; 5.0 caps the far cost when the near test is the one that qualifies.
   */
  private final static float VERY_GOOD_NEAR_ALIGNMENT_COST_THRESHOLD = 0.85f;
  private final static float VERY_GOOD_FAR_ALIGNMENT_COST_THRESHOLD = 0.25f;
  private final static float WORST_TOLERABLE_FAR_ALIGNMENT_COST_THRESHOLD =
    5.0f;

  public static void setTellWeed (boolean val) {
    m_tell_weed = val;
  }

  /**
   * For one end, compares each pair of its SimpleEndLinks; when both point to ends of the same
   * open parent, the link with the higher corner cost is deleted in both directions. Example:
   * links to endB with corner cost 1.2 and endC with 0.6, the two ends of one open stroke: the
   * link to endB and its mirror go.
   */
  private static void weedOutEndCompetingAlignmentAffinities
    (SimpleEndToken this_end, RufObject[] garray) {

    SimpleEndToken endB;
    SimpleEndToken endC;
    ICurvilinearObject parentB = null;
    ICurvilinearObject parentC = null;
    SimpleEndLink linkC;
    SimpleEndLink linkB;
    int o_index;
    int i_index;
    this_end.getGindex();

    // Finds a list of the links for this_end which are of type "SimpleEndLink".
    Relation[] links_array =
      this_end.getRelationsOfTypeAsArray("SimpleEndLink");
    if (m_tell_weed) {
      DebugOutput.println(new StringBuilder("weeding end ").append(this_end.toString()).toString()); this_end.describe(); DebugOutput.println("relations: "); Util.printRawList(this_end.getRelationsOfTypeAsDList("Relation"));DebugOutput.println("checking links ");
    }
    // A null array means the end has no SimpleEndLinks, and nothing is weeded.
    if (links_array != null) {
      int n_links = links_array.length;
      // links_array is a snapshot; deleted entries are set to null in it so later iterations skip
      // them.
      for (o_index = 0; o_index < n_links; o_index++) {
        linkB = (SimpleEndLink) links_array[o_index];
        if (linkB != null) {
          if (m_tell_weed) {
            DebugOutput.println(new StringBuilder("\nOUTER: ").append(linkB.toString()).toString());
          }
          endB = (SimpleEndToken) linkB.getLinkToToken();
          parentB = (ICurvilinearObject) endB.getPrimaryParent();
          for (i_index = o_index + 1; i_index < n_links; i_index++) {
            SimpleEndLink bad_link;
            int bad_link_index;
            linkC = (SimpleEndLink) links_array[i_index];
            if (linkC != null) {
              if (m_tell_weed) {
                DebugOutput.println(new StringBuilder("\nINNER: ").append(linkC.toString()).toString());
              }
              endC = (SimpleEndToken) linkC.getLinkToToken();
              parentC =
                (ICurvilinearObject) endC.getPrimaryParent();
              // Competition only counts for an open parent; for a closed parent both ends may stay
              // linked.
              if ((parentC == parentB)
                  && !parentC.curveIsEssentiallyClosedP()) {
                {
                  /** Remove the link with the higher corner cost,
                      together with its counterpart */

                  // Find the worse link.
                  if (linkC.getCornerCost() > linkB.getCornerCost()) {
                    // On equal corner costs the earlier link, linkB, is the one removed.
                    bad_link = linkC;
                    bad_link_index = i_index;
                  } else {
                    bad_link = linkB;
                    bad_link_index = o_index;
                  }

                  // Delete all associations.
                  SimpleEndLink bad_link_counterpart = (SimpleEndLink) bad_link.
                    getLinkToToken()
                    .findUnidirectionalLink("SimpleEndLink",
                                            bad_link.getSubject());
                  // Without a mirror link, a message is printed and neither direction is removed.
                  if (bad_link_counterpart == null) {
                    DebugOutput.println("SimpleEndLink Problem: bad_link_counterpart is null.  counterpart to: ");
                    bad_link.describe();
                    System.out.flush();
                  } else {
                    if (m_tell_weed) {
                      DebugOutput.println(new StringBuilder("Deleting link ").append(bad_link.toString()).append(" and counterpart ").append(bad_link_counterpart.toString()).append(" from endA: ").append(this_end.toString()).append(" to endB: ").append(bad_link.getLinkToToken().toString()).toString());
                    }

                    SimpleEndToken bad_link_to_token =
                      (SimpleEndToken) bad_link.getLinkToToken();

                    SimpleEndToken bad_link_subject_token =
                      (SimpleEndToken) bad_link.getSubject();

                    if (m_tell_weed) {
                      DebugOutput.println("Before link deletion subject token: "); bad_link_subject_token.describe (); DebugOutput.println("Before link deletion link_to token: "); bad_link_to_token.describe();
                    }

                    // Removes each direction from its own subject end, then nulls the snapshot
                    // entry so later iterations skip it.
                    bad_link.removeSelfFromSubjectToken();
                    bad_link_counterpart.removeSelfFromSubjectToken();

                    // remove entry from local vector.
                    links_array[bad_link_index] = null;
                    if (m_tell_weed) {
                      DebugOutput.println("After link deletion subject token: "); bad_link_subject_token.describe (); DebugOutput. println("After link deletion link_to token: "); bad_link_to_token.describe();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Upper limit on near alignment cost in the exclusive and very-good-far alignment tests; static
   * and settable through the accessors below.
   */
  private static float WORST_TOLERABLE_NEAR_ALIGNMENT_COST_THRESHOLD = 5.0f;

  /**
   * A corner cost below 0.7 makes a corner for any link; an exclusive pair needs only a corner
   * cost below 2.2, or a far cost below 0.7 with a tolerable near cost to be an alignment.
   */
  private final static float VERY_GOOD_CORNER_COST_THRESHOLD = 0.7f;

  // corner cost threshold for an exclusive link partner
  private final static float LONE_CORNER_PARTNER_COST_THRESHOLD = 2.2f;

  // far alignment cost threshold for an exclusive link partner
  private final static float LONE_FAR_ALIGNMENT_PARTNER_COST_THRESHOLD = 0.7f;

  /**
   * Default capacity of the per-end partner arrays; an end with more than 20 linking partners gets
   * no assertion links.
   */
  private final static int MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS = 20;
  private final static int MAX_POSSIBLE_NUMBER_OF_ALIGNMENT_PARTNERS = 20;

  public static float getWorstTolerableNearAlignmentCostThreshold() {
    return WORST_TOLERABLE_NEAR_ALIGNMENT_COST_THRESHOLD;
  }

  public static void setWorstTolerableNearAlignmentCostThreshold(float val) {
    WORST_TOLERABLE_NEAR_ALIGNMENT_COST_THRESHOLD = val;
  }

  /** Establishes assertive relations for each local trclosure, then
      makes the alignment assertion saliences mutually consistent.
   */

  public static void establishAssertiveRelationsForLocalTrclosures
    (DList trclosure_list,
     int tell) {
    // Each cluster is fully processed, including salience consistency, before the next; the
    // SimpleEndLinks made here join only ends of one cluster, so partners are always found within
    // it.
    Enumeration iterator = trclosure_list.elements();
    while (iterator.hasMoreElements()) {
      DList ends_list = (DList) iterator.nextElement();
      // The garray[other_end.getGindex()] lookups below rely on the linked end's gindex being its
      // position in this cluster's array.
      RufObject[] garray = RufObject.gindexTokens(ends_list);
      establishAssertiveRelationsForLocalTrclosure (garray,
                                                    ends_list,
                                                    tell);
      consistifyAlignmentAssertionLinks(garray, ends_list, tell);
    }
  }

  /** Forms AlignmentAssertionLinks, CornerAssertionLinks and
      ClosureJunctionAssertionLinks from the SimpleEndLinks of each end
      of the local trclosure.
  */

  public static void establishAssertiveRelationsForLocalTrclosure
    (RufObject[] garray,
     DList ends_list,
     int tell) {

    int n_ends = ends_list.size();

    // arrays for computing corner partnerships, etc.
    int[] this_end_corner_partners_index_array = new int[MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS];

    // rotation codes: 0 right corner, 1 left corner, 2 alignment
    int[] this_end_junction_partners_rotation_direction_array = new int[MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS];

    // Parallel arrays: entry i of the junction arrays gives a partner's gindex and its rotation
    // code, while alignment and corner partners are also kept separately; all are reused from one
    // end to the next.
    int[] this_end_junction_partners_index_array = new int[MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS];

    int[] this_end_alignment_partners_index_array = new int[MAX_POSSIBLE_NUMBER_OF_ALIGNMENT_PARTNERS];

    for (int gindex = 0; gindex < n_ends; gindex++) {
      SimpleEndToken this_end = (SimpleEndToken) garray[gindex];
      int n_aligning_ends = 0;
      int n_cornering_ends = 0;
      int n_linking_ends = 0;
      boolean l_corner_p = false;
      boolean alignment_p = false;
      boolean r_corner_p = false;
      boolean multiple_alignments_p = false;
      boolean corner_partners_align_p = false;

      OrderedSet simple_end_links = this_end.getRelationsOfType("SimpleEndLink");
      if (simple_end_links != null) {
        int n_relations = simple_end_links.size();
        // With more than 20 links, all four arrays are reallocated to n_relations, which bounds
        // every count below; the larger arrays stay in use for the remaining ends.
        if ((n_relations > MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS)
            || (n_relations > MAX_POSSIBLE_NUMBER_OF_ALIGNMENT_PARTNERS)) {
          // room for every link of this end; too many linking ends still bails out below
          this_end_corner_partners_index_array = new int[n_relations];
          this_end_junction_partners_rotation_direction_array = new int[n_relations];
          this_end_junction_partners_index_array = new int[n_relations];
          this_end_alignment_partners_index_array = new int[n_relations];
        }
        Enumeration se_link_iterator = simple_end_links.elements();
        while (se_link_iterator.hasMoreElements()) {
          SimpleEndLink this_link = (SimpleEndLink) se_link_iterator.nextElement();
          SimpleEndToken other_end = (SimpleEndToken) this_link.getLinkToToken();
          // Exclusive means this end and its partner each have exactly one SimpleEndLink.
          OrderedSet other_end_links = other_end.getRelationsOfType("SimpleEndLink");

          // both ends have exactly one simple end link
          boolean exclusive_partnership_p = ((n_relations == 1)
                                             && (other_end_links != null)
                                             && (other_end_links.size() == 1));

          /** A link is an alignment if (1) the partnership is exclusive
              with a low far alignment cost, (2) the near alignment cost
              is very good, or (3) the far alignment cost is very good.
              Otherwise it may be a corner.
           */

          if ((exclusive_partnership_p
               && (this_link.getFarAlignmentCost()
                   < LONE_FAR_ALIGNMENT_PARTNER_COST_THRESHOLD)
               && (this_link.getNearAlignmentCost()
                   < WORST_TOLERABLE_NEAR_ALIGNMENT_COST_THRESHOLD))
              || ((this_link.getNearAlignmentCost()
                   < VERY_GOOD_NEAR_ALIGNMENT_COST_THRESHOLD)
                  && (this_link.getFarAlignmentCost()
                      < WORST_TOLERABLE_FAR_ALIGNMENT_COST_THRESHOLD))
              || ((this_link.getFarAlignmentCost()
                   < VERY_GOOD_FAR_ALIGNMENT_COST_THRESHOLD)
                  && (this_link.getNearAlignmentCost()
                      < WORST_TOLERABLE_NEAR_ALIGNMENT_COST_THRESHOLD))) {
            // Alignment tests, in order: exclusive pair with far below 0.7 and near tolerable;
            // near below 0.85 with far below 5.0; or far below 0.25 with near tolerable. Example:
            // a non-exclusive link with near 0.6 and far 3.0 aligns by the second test.
            this_end_alignment_partners_index_array[n_aligning_ends] =
              other_end.getGindex();
            // A second aligning partner marks multiple alignments, which becomes the veto bit of
            // the salience index.
            if (++n_aligning_ends > 1) {
              multiple_alignments_p = true;
            }

            // the other end must have exactly one very good alignment itself
            if (other_end.countSimpleEndAlignments
                (VERY_GOOD_NEAR_ALIGNMENT_COST_THRESHOLD)
                != 1) {
              // Also set when the partner's own count of very good alignments, at the 0.85 near
              // threshold, is not exactly 1.
              multiple_alignments_p = true;
            }

            // set junction partner info for aligning arcs.
            this_end_junction_partners_index_array[n_linking_ends] =
              other_end.getGindex();

            // Alignment partners take rotation code 2 in the shared junction arrays, alongside the
            // corner partners.
            this_end_junction_partners_rotation_direction_array[n_linking_ends] = 2;

            alignment_p = true;

            n_linking_ends++;
          } else if ((exclusive_partnership_p
                      && (this_link.getCornerCost()
                          < LONE_CORNER_PARTNER_COST_THRESHOLD))
                     || (this_link.getCornerCost()
                         < VERY_GOOD_CORNER_COST_THRESHOLD)) {
            // Corners take links that fail the alignment tests: exclusive with corner cost below
            // 2.2, or any link with corner cost below 0.7. Links failing both get no assertion at
            // all.
            this_end_corner_partners_index_array[n_cornering_ends] =
              other_end.getGindex();
            n_cornering_ends++;

            float dor =
              Fmath.within_180_Bounds(other_end.getPoseOr() - this_end.getPoseOr());

            // A positive wrapped orientation difference gives code 0 and sets r_corner_p; zero or
            // negative gives code 1 and sets l_corner_p.
            if (dor > 0.0f) {
              this_end_junction_partners_rotation_direction_array[n_linking_ends] = 0;
              r_corner_p = true;
            } else {  // negative or identically zero
              this_end_junction_partners_rotation_direction_array[n_linking_ends] = 1;
              l_corner_p = true;
            }
            this_end_junction_partners_index_array[n_linking_ends] =
              other_end.getGindex();
            n_linking_ends++;
          }
        }
      }

      /** determine whether any corner partners are aligned, based
          on whether far alignment cost, if any, is below a threshold.
       */

      if (n_cornering_ends > 1) {
        // With two or more corner partners, each pair of them is checked for a SimpleEndLink
        // between them with far alignment cost below 0.25; one such pair sets
        // corner_partners_align_p.
        int i1g;
        int i2g;
        SimpleEndLink corners_link;
        for (int i1 = 0; i1 < n_cornering_ends - 1; i1++) {
          for (int i2 = i1 + 1; i2 < n_cornering_ends; i2++) {
            i1g = this_end_corner_partners_index_array[i1];
            i2g = this_end_corner_partners_index_array[i2];

            if (!((i1g <= (garray.length - 1)) && (i2g <= (garray.length - 1)))) {
              DebugOutput.println("Problem in establishAssertiveRelationsForLocalTrclosure(), ends_list: "); Util.printRawList(ends_list);
            } else {
              // Only one direction is looked up, which suffices because links are made in mirrored
              // pairs.
              corners_link =
                (SimpleEndLink) garray[i1g]
                .findUnidirectionalLink("SimpleEndLink", garray[i2g]);
              if (corners_link != null) {
                if(corners_link.getFarAlignmentCost()
                   < VERY_GOOD_FAR_ALIGNMENT_COST_THRESHOLD) {
                  corner_partners_align_p = true;
                }
              }
            }
          }
        }
      }

      // More than 20 linking ends skips every assertion link for this end, and the else branch
      // prints a message.
      if (n_linking_ends <= MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS) {
        /** look up the saliences of the AlignmentAssertionLinks and
            CornerAssertionLinks from the numbers of aligning and
            cornering ends and whether there are multiple alignments
            and aligned corner partners.
         */

        if (tell > 0) {
          DebugOutput.println(new StringBuilder("this_end: ").append(this_end.toString()).toString());
        }

        // Returns {alignment salience, corner salience} from the tables; multiple_alignments_p is
        // passed as the veto flag.
        float[] js_alignment_salience_and_corner_salience =
          lookUpAlignmentAndCornerAssignmentLinkSaliences
          (n_aligning_ends, n_cornering_ends,
           multiple_alignments_p, corner_partners_align_p, tell);

        float alignment_salience = js_alignment_salience_and_corner_salience[0];
        float corner_salience = js_alignment_salience_and_corner_salience[1];

        /** form the AlignmentAssertionLinks and CornerAssertionLinks
            at this_end
         */

        if (alignment_salience > 0.0f) {
          // Every aligning partner gets a one-way AlignmentAssertionLink from this end with the
          // same salience; the partner adds its own link back on its turn, and
          // consistifyAlignmentAssertionLinks pairs them up.
          int i1g;
          SimpleEndToken other_end;
          for (int i1 = 0; i1 < n_aligning_ends; i1++) {
            i1g = this_end_alignment_partners_index_array[i1];
            other_end = (SimpleEndToken) garray[i1g];
            AlignmentAssertionLink alignment_link =
              new AlignmentAssertionLink (this_end,
                                          other_end,
                                          alignment_salience);
            this_end.addRelation(alignment_link);
          }
        }
        if (corner_salience > 0.0f) {
          // Every cornering partner gets a CornerAssertionLink carrying the one corner salience.
          int i1g;
          SimpleEndToken other_end;
          for (int i1 = 0; i1 < n_cornering_ends; i1++) {
            i1g = this_end_corner_partners_index_array[i1];
            other_end = (SimpleEndToken) garray[i1g];
            CornerAssertionLink corner_link =
              new CornerAssertionLink (this_end,
                                       other_end,
                                       corner_salience);
            this_end.addRelation(corner_link);
          }
        }

        // Closure junction links are added for all linking ends regardless of the two saliences,
        // even when both are zero.
        int i1g;
        SimpleEndToken other_end;
        int turn_direction;

        // map rotation codes to turn directions: right 0, alignment 1, left 2
        for (int i1 = 0; i1 < n_linking_ends; i1++) {
          i1g = this_end_junction_partners_index_array[i1];
          other_end = (SimpleEndToken) garray[i1g];
          // Rotation code to turn direction: 0 (right corner) stays 0, 1 (left corner) becomes 2,
          // 2 (alignment) becomes 1, so turn 1 sits between the two corners; an unexpected code
          // defaults to 1 with a message.
          switch (this_end_junction_partners_rotation_direction_array[i1]) {
          case 0:
            turn_direction = 0;
            break;
          case 1:
            turn_direction = 2;
            break;
          case 2:
            turn_direction = 1;
            break;
          default:
            turn_direction = 1;
            DebugOutput.println(new StringBuilder("this_end_junction_partners_rotation_direction_array value ").append(this_end_junction_partners_rotation_direction_array[i1]).append(" not recognized ").toString());
            DebugOutput.println(new StringBuilder("i1: ").append(i1).append("i1g: ").append(i1g).append(" n_linking_ends: ").append(n_linking_ends).append(" l_corner_p: ").append(l_corner_p).append(" alignment_p: ").append(alignment_p).append(" r_corner_p: ").append(r_corner_p).toString());
            break;
          }
          // Four preferences come back from the tables, indexed by the turn and this end's
          // l_corner_p, alignment_p and r_corner_p flags.
          float[] js_closure_junction_assertion_parameters =
            lookupClosureJunctionTurnPreferences(turn_direction,
                                                 l_corner_p, alignment_p,
                                                 r_corner_p, tell);

          ClosureJunctionAssertionLink closure_junction_assertion_link =
            new ClosureJunctionAssertionLink (this_end,
                                              other_end,
                                              js_closure_junction_assertion_parameters);

          this_end.addRelation(closure_junction_assertion_link);
        }
      } else {
        DebugOutput.println(new StringBuilder("n_linking_ends is ").append(n_linking_ends).append(" > ").append(MAX_POSSIBLE_NUMBER_OF_CORNER_PARTNERS).append(", bailing out of this LTC").toString());
      }
    }
  }

  /* =+=+=+=+=+=  code for looking up mutual affinities, etc.  */

  /** Salience tables, indexed by
   *  n_aligning_ends * 16 + n_cornering_ends * 4 + alignment_veto_p * 2 +
   *   corner_partners_align_p * 1
   */

  private final static float[] alignment_salience_table =
  { 0.0f, 0.0f, 0.0f, 0.0f,  0.0f, 0.0f, 0.0f, 0.0f,
    0.0f, 0.0f, 0.0f, 0.0f,  0.0f, 0.0f, 0.0f, 0.0f,
    3.0f, 3.0f, 1.0f, 1.0f,  1.0f, 1.0f, 1.0f, 1.0f,
    1.5f, 2.0f, 1.0f, 1.0f,  1.5f, 2.0f, 1.0f, 1.0f,
    1.0f, 1.0f, 1.0f, 1.0f,  1.0f, 1.0f, 1.0f, 1.0f,
    1.0f, 1.0f, 1.0f, 1.0f,  1.0f, 1.0f, 1.0f, 1.0f
  };

  /**
   * Both salience tables hold 48 entries, indexed n_aligning_ends*16 + n_cornering_ends*4 + veto*2
   * + corners_align. Example: one aligning end alone gives index 16, alignment 3.0 and corner 0.0;
   * one cornering end alone gives index 4, alignment 0.0 and corner 3.0; no partners gives index
   * 0, both 0.0.
   */
  private final static float[] corner_salience_table =
  { 0.0f, 0.0f, 0.0f, 0.0f,  3.0f, 3.0f, 3.0f, 3.0f,
    2.5f, 2.0f, 2.5f, 2.0f,  2.5f, 2.5f, 2.5f, 2.5f,
    0.0f, 0.0f, 0.0f, 0.0f,  2.0f, 2.0f, 1.0f, 1.0f,
    1.5f, 1.0f, 1.0f, 1.0f,  1.5f, 1.0f, 1.0f, 1.0f,
    1.0f, 1.0f, 1.0f, 1.0f,  2.0f, 2.0f, 2.0f, 2.0f,
    1.0f, 1.0f, 2.0f, 2.0f,  2.0f, 2.0f, 2.0f, 2.0f
  };

  /**
   * Returns a fresh two-element array {alignment salience, corner salience}.
   */
  private static float[] lookUpAlignmentAndCornerAssignmentLinkSaliences
    (int n_aligning_ends,
     int n_cornering_ends,
     boolean alignment_veto_p,
     boolean corner_partners_align_p,
     int tell) {

    float[] js_return_values = new float[2];

    // cap parameters at 2 and 3 to not overflow the arrays
    n_aligning_ends = Fmath.min(n_aligning_ends, 2);
    // The caps keep the largest index at 2*16 + 3*4 + 2 + 1 = 47, the last entry; more partners
    // than the caps read the same row as the cap.
    n_cornering_ends = Fmath.min(n_cornering_ends, 3);

    int alignment_veto_int = (alignment_veto_p) ? 1 : 0;
    int corner_partners_align_int = (corner_partners_align_p) ? 1 : 0;
    // Example: two aligning ends (so multiple alignments is set) and one corner partner: 2*16 +
    // 1*4 + 1*2 + 0 = 38, giving alignment 1.0 and corner 2.0.
    int index = n_aligning_ends * 16
      + n_cornering_ends * 4
      + alignment_veto_int * 2
      + corner_partners_align_int;

    js_return_values[0] = alignment_salience_table[index];
    js_return_values[1] = corner_salience_table[index];
    if (tell != 0) {
      DebugOutput.println(new StringBuilder("AC index case: ").append(index).append("al_sal: ").append(js_return_values[0]).append(" cor_sal: ").append(js_return_values[1]).toString());
    }
    return  js_return_values;
  }

  /*  Closure junction turn preference tables, indexed by
      turn_direction * 8 + l_corner_p * 4 + alignment_p * 2 + r_corner_p
   */

  private static float[] inside_CCW_table =
    {-1.0f,0.7f,-1.0f,0.5f,-1.0f,0.5f,-1.0f,0.5f,-1.0f,-1.0f,1.0f,1.0f,
     -1.0f,-1.0f,0.9f,0.8f,-1.0f,-1.0f,-1.0f,-1.0f,1.0f,1.0f,1.0f,1.0f
    };
  /**
   * The four active tables are indexed turn_direction*8 + l_corner*4 + alignment*2 + r_corner, so
   * 24 entries cover turns 0 to 2. They are non-final and replaced wholesale by the setters below,
   * which affects every later lookup by every caller.
   */
  private static float[] outside_CCW_table =
    {-1.0f,0.7f,-1.0f,0.5f,-1.0f,0.5f,-1.0f,0.5f,-1.0f,-1.0f,1.0f,1.0f,
     -1.0f,-1.0f,1.0f,1.0f,-1.0f,-1.0f,-1.0f,-1.0f,1.0f,0.9f,0.9f,0.6f
    };
  private static float[] inside_CW_table =
    {-1.0f, 1.0f,-1.0f, 1.0f,-1.0f, 1.0f,-1.0f, 1.0f,-1.0f,-1.0f, 1.0f, 0.9f,
     -1.0f,-1.0f, 1.0f, 0.8f,-1.0f,-1.0f,-1.0f,-1.0f, 0.7f, 0.5f, 0.5f, 0.5f
    };

  private static float[] outside_CW_table =
    {-1.0f, 1.0f,-1.0f,0.9f,-1.0f,0.9f,-1.0f,0.6f,-1.0f,-1.0f, 1.0f, 1.0f,
     -1.0f,-1.0f, 1.0f,1.0f,-1.0f,-1.0f,-1.0f,-1.0f, 0.7f, 0.5f, 0.5f, 0.5f
    };

  /**
   * The correct_ tables hold the same values the active tables start with, so setCorrectTables
   * restores the initial behaviour after set1Tables or setp9Tables.
   */
  private static float[] correct_inside_CCW_table =
  { -1.0f, 0.7f, -1.0f, 0.5f,
                        -1.0f, 0.5f, -1.0f, 0.5f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 0.9f, 0.8f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 1.0f, 1.0f, 1.0f
  };

  private static float[] correct_inside_CW_table =
  { -1.0f, 1.0f, -1.0f, 1.0f,
                        -1.0f, 1.0f, -1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 0.9f,
         -1.0f, -1.0f, 1.0f, 0.8f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                                    0.7f, 0.5f, 0.5f, 0.5f
  };

  private static float[] correct_outside_CCW_table =
  { -1.0f, 0.7f, -1.0f, 0.5f,
                        -1.0f, 0.5f, -1.0f, 0.5f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 0.9f, 0.9f, 0.6f
  };

  private static float[] correct_outside_CW_table =
  { -1.0f, 1.0f, -1.0f, 0.9f,
                        -1.0f, 0.9f, -1.0f, 0.6f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               0.7f, 0.5f, 0.5f, 0.5f
  };

  /**
   * Flat variant: every entry reachable from a consistent turn and flag combination is 1.0, with
   * the -1.0 markers in the same places.
   */
  private static float[] all_1_inside_CCW_table =
  { -1.0f, 1.0f, -1.0f, 1.0f,
                        -1.0f, 1.0f, -1.0f, 1.0f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 1.0f, 1.0f, 1.0f
  };

  private static float[] all_1_inside_CW_table =
  { -1.0f, 1.0f, -1.0f, 1.0f,
                        -1.0f, 1.0f, -1.0f, 1.0f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 1.0f, 1.0f, 1.0f
  };

  private static float[] all_1_outside_CCW_table =
  { -1.0f, 1.0f, -1.0f, 1.0f,
                        -1.0f, 1.0f, -1.0f, 1.0f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 1.0f, 1.0f, 1.0f
  };

  private static float[] all_1_outside_CW_table =
  { -1.0f, 1.0f, -1.0f, 1.0f,
                        -1.0f, 1.0f, -1.0f, 1.0f,
                              -1.0f, -1.0f, 1.0f, 1.0f,
         -1.0f, -1.0f, 1.0f, 1.0f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               1.0f, 1.0f, 1.0f, 1.0f
  };

  /**
   * Same layout with every reachable entry 0.9.
   */
  private static float[] all_p9_inside_CCW_table =
  { -1.0f, 0.9f, -1.0f, 0.9f,
                        -1.0f, 0.9f, -1.0f, 0.9f,
                              -1.0f, -1.0f, 0.9f, 0.9f,
         -1.0f, -1.0f, 0.9f, 0.9f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               0.9f, 0.9f, 0.9f, 0.9f
  };

  private static float[] all_p9_inside_CW_table =
  { -1.0f, 0.9f, -1.0f, 0.9f,
                        -1.0f, 0.9f, -1.0f, 0.9f,
                              -1.0f, -1.0f, 0.9f, 0.9f,
         -1.0f, -1.0f, 0.9f, 0.9f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               0.9f, 0.9f, 0.9f, 0.9f
  };

  private static float[] all_p9_outside_CCW_table =
  { -1.0f, 0.9f, -1.0f, 0.9f,
                        -1.0f, 0.9f, -1.0f, 0.9f,
                              -1.0f, -1.0f, 0.9f, 0.9f,
         -1.0f, -1.0f, 0.9f, 0.9f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               0.9f, 0.9f, 0.9f, 0.9f
  };

  private static float[] all_p9_outside_CW_table =
  { -1.0f, 0.9f, -1.0f, 0.9f,
                        -1.0f, 0.9f, -1.0f, 0.9f,
                              -1.0f, -1.0f, 0.9f, 0.9f,
         -1.0f, -1.0f, 0.9f, 0.9f,
                               -1.0f, -1.0f, -1.0f, -1.0f,
                               0.9f, 0.9f, 0.9f, 0.9f
  };

  /** Switch the active closure junction turn preference tables. */

  public static void setCorrectTables() {
    // Points the active tables at the correct_ arrays; the arrays are shared, not copied.
    inside_CCW_table = correct_inside_CCW_table;
    outside_CCW_table = correct_outside_CCW_table;
    inside_CW_table = correct_inside_CW_table;
    outside_CW_table = correct_outside_CW_table;
  }

  /**
   * Makes every consistent lookup return 1.0 for all four preferences.
   */
  public static void set1Tables() {
    inside_CCW_table = all_1_inside_CCW_table;
    outside_CCW_table = all_1_outside_CCW_table;
    inside_CW_table = all_1_inside_CW_table;
    outside_CW_table = all_1_outside_CW_table;
  }

  /**
   * Makes every consistent lookup return 0.9 for all four preferences.
   */
  public static void setp9Tables() {
    inside_CCW_table = all_p9_inside_CCW_table;
    outside_CCW_table = all_p9_outside_CCW_table;
    inside_CW_table = all_p9_inside_CW_table;
    outside_CW_table = all_p9_outside_CW_table;
  }

  /**
   * Returns a fresh array {inside CW, inside CCW, outside CW, outside CCW} read from the four
   * active tables at one index.
   */
  private static float[] lookupClosureJunctionTurnPreferences
    (int turn_direction,
     boolean l_corner_p,
     boolean alignment_p,
     boolean r_corner_p,
     int tell) {

    float[] js_return_values = new float[4];
    float inside_CW_rot_f, inside_CCW_rot_f;
    float outside_CW_rot_f, outside_CCW_rot_f;

    int l_corner_int = (l_corner_p) ? 1 : 0;
    int alignment_int = (alignment_p) ? 1 : 0;
    int r_corner_int = (r_corner_p) ? 1 : 0;

    // Example: an alignment link (turn 1) at an end that also has a right corner: 8 + 0 + 2 + 1 =
    // 11, giving inside CW 0.9, inside CCW 1.0, outside CW 1.0 and outside CCW 1.0 from the
    // initial tables.
    int index = turn_direction * 8
      + l_corner_int * 4
      + alignment_int * 2
      + r_corner_int;

    if (tell != 0) {
      DebugOutput.println(new StringBuilder("Cl index case: ").append(index).toString());
    }
    inside_CW_rot_f = inside_CW_table[index];
    inside_CCW_rot_f = inside_CCW_table[index];
    outside_CW_rot_f = outside_CW_table[index];
    outside_CCW_rot_f = outside_CCW_table[index];

    js_return_values[0] = inside_CW_rot_f;
    js_return_values[1] = inside_CCW_rot_f;
    js_return_values[2] = outside_CW_rot_f;
    js_return_values[3] = outside_CCW_rot_f;

    // now see if we've got a table indexing problem.
    if ((inside_CW_rot_f < 0.0f)
        || (inside_CCW_rot_f < 0.0f)
        || (outside_CW_rot_f < 0.0f)
        || (outside_CCW_rot_f < 0.0f)) { // broken. print stuff out
      // Negative entries sit exactly where the turn's own flag is clear, e.g. turn 0 with
      // r_corner_p false at even indices 0 to 6; the caller sets each flag together with its code,
      // and reaching one prints diagnostics.
      DebugOutput.println(new StringBuilder("Problem with a table index  turn_direction: ").append(turn_direction).append(" l_corner_p: ").append(l_corner_p).append(" alignment_p: ").append(alignment_p).append(" r_corner_p: ").append(r_corner_p).append(" index: ").append(index).toString());
      DebugOutput.println(new StringBuilder("huh1 ").append(inside_CW_table[index]).append(" ").append(inside_CCW_table[index]).append(" ").append(outside_CW_table[index]).append(" ").append(outside_CCW_table[index]).toString());
      DebugOutput.println(new StringBuilder("huh2 ").append(inside_CW_rot_f).append(" ").append(inside_CCW_rot_f).append(" ").append(outside_CW_rot_f).append(" ").append(outside_CCW_rot_f).toString());
      DebugOutput.println("tables");
      for (int i=0; i<23; i++) {
        DebugOutput.println(new StringBuilder("i: ").append(inside_CW_table[i]).append(" ").append(inside_CCW_table[i]).append(" ").append(outside_CW_table[i]).append(" ").append(outside_CCW_table[i]).toString());
      }
      // Stops for interactive inspection after the dump.
      s.pause();
      }
    return js_return_values;
  }

  /** Sets each alignment assertion link and its partner link to the
      smaller of their two saliences.
   */

  private static void consistifyAlignmentAssertionLinks
    (RufObject[] garray,
     DList ends_list,
     int tell) {

    // For each end's AlignmentAssertionLinks, finds the mirror link held by the partner and lowers
    // both to the smaller salience. Example: 3.0 on one side and 1.0 on the other leave both at
    // 1.0; the later visit from the partner sees equal values and changes nothing.
    int n_ends = ends_list.size();
    for (int gindex = 0; gindex < n_ends; gindex++) {
      SimpleEndToken this_end = (SimpleEndToken) garray[gindex];
      OrderedSet alignment_links =
        this_end.getRelationsOfType("AlignmentAssertionLink");
      if (alignment_links != null) {
        Enumeration iterator = alignment_links.elements();
        while (iterator.hasMoreElements()) {
          AlignmentAssertionLink alignment_link =
            (AlignmentAssertionLink) iterator.nextElement();
          SimpleEndToken other_end =
            (SimpleEndToken) alignment_link.getLinkToToken();
          AlignmentAssertionLink partner_link = (AlignmentAssertionLink)
            other_end.findUnidirectionalLink ("AlignmentAssertionLink",
                                              this_end);
          // A missing mirror arises when the partner formed no alignment link back, for instance
          // because its alignment salience was 0.0; diagnostics are printed and this link keeps
          // its salience.
          if (partner_link == null) {
            DebugOutput.println("PROBLEM!!!  Inconsistent links: no partner link for tokenlink\n");
            DebugOutput.println("problem link:\n");
            alignment_link.describe();
            other_end.describe();
          } else {
            float min_salience =
              Fmath.min(alignment_link.getAlignmentSalience(),
                        partner_link.getAlignmentSalience());
            alignment_link.
              setAlignmentSalience (min_salience);
            partner_link.setAlignmentSalience(min_salience);
          }
        }
      }
    }
  }

  /** For each end_token, form one ExtendedPathAssertionLink from the
      first sufficiently salient AlignmentAssertionLink or, failing
      that, the first sufficiently salient CornerAssertionLink.
   */

  public static final float ALIGNMENT_ASSERTION_SALIENCE_THRESHOLD_FOR_EXTENDED_PATH_ASSERTION =
    1.49f;

  /**
   * Among the salience values in the tables, alignment saliences 1.5, 2.0 and 3.0 exceed 1.49,
   * while only corner salience 3.0 exceeds 2.51.
   */
  public static final float CORNER_ASSERTION_SALIENCE_THRESHOLD_FOR_EXTENDED_PATH_ASSERTION =
    2.51f;


  /**
   * Forms at most one ExtendedPathAssertionLink per end: the first alignment assertion above 1.49
   * in iteration order, else the first corner assertion above 2.51; the corner scan ends at once
   * when link_formed_p is already set.
   */
  public static void establishExtendedPathAssertionLinksForEnds
    (DList ends_list) {
    Enumeration iterator = ends_list.elements();
    SimpleEndToken end;
    OrderedSet links_of_type;
    ExtendedPathAssertionLink epa_link;
    AlignmentAssertionLink aa_link;
    CornerAssertionLink ca_link;
    boolean link_formed_p;

    while (iterator.hasMoreElements()) {
      end = (SimpleEndToken) iterator.nextElement();
      link_formed_p = false;  // not formed anything yet!
      links_of_type = end.getRelationsOfType("AlignmentAssertionLink");
      if (links_of_type != null) {
        Enumeration link_iterator = links_of_type.elements();
        while (link_iterator.hasMoreElements()
               && !link_formed_p) {
          aa_link = (AlignmentAssertionLink)
            link_iterator.nextElement();
          if (aa_link.getAlignmentSalience()
              > ALIGNMENT_ASSERTION_SALIENCE_THRESHOLD_FOR_EXTENDED_PATH_ASSERTION) {
            epa_link =
              new ExtendedPathAssertionLink ((SimpleEndToken) aa_link.getSubject(),
                                             (SimpleEndToken) aa_link.getLinkToToken());
            // The new link goes from the assertion's subject to its partner, added only on the
            // subject.
            aa_link.getSubject().addRelation(epa_link);
            link_formed_p = true;
          }
        }
      }
      links_of_type = end.getRelationsOfType("CornerAssertionLink");
      if (links_of_type != null) {
        Enumeration link_iterator = links_of_type.elements();
        while (link_iterator.hasMoreElements()
               && !link_formed_p) {
          ca_link = (CornerAssertionLink)
            link_iterator.nextElement();
          if (ca_link.getCornerSalience()
              > CORNER_ASSERTION_SALIENCE_THRESHOLD_FOR_EXTENDED_PATH_ASSERTION) {
            epa_link =
              new ExtendedPathAssertionLink ((SimpleEndToken) ca_link.getSubject(),
                                             (SimpleEndToken) ca_link.getLinkToToken());
            ca_link.getSubject().addRelation(epa_link);
            link_formed_p = true;
          }
        }
      }
    }
  }

/**
 * Java serialization compares this value when reading; changing it makes previously serialized
 * instances unreadable.
 */
static final long serialVersionUID = -3431213133475219140l;
}
