/*
 * Builds and scores closed-path groups out of chains of curve tokens. A best-first search grows a
 * head tree and a tail tree of TreeNode objects from a seed token, and pairs each newly expanded
 * node with every node in the other tree's list. For each pair, assembleTreeGroup rejects it if
 * the two branches share tokens or if the two ends face apart. Otherwise it splices the token
 * lists, builds a polygon approximation and a directionality array, and constructs a group whose
 * constructor scores it from area, convex hull and endpoint geometry. Groups above the accept
 * threshold are collected, and one above the done threshold ends the search at once.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class ClosedPathGroup extends CurveChainGroup {

  /**
   * Narrowed copy of the group spec. setGroupSpec casts to ClosedPathGroupSpec, so passing any
   * other GroupSpec subtype throws ClassCastException.
   */
  public ClosedPathGroupSpec m_group_spec;
  /**
   * Cumulative turn attenuation of the head branch, later compared in groupSupersededInList_p.
   * figureClosedPathScores resets it to 1.0, so assembleTreeGroup copies the branch value only
   * after the constructor has run.
   */
  public float m_head_branch_attenuation;
  public float m_tail_branch_attenuation;
  /**
   * Sum of the absolute alphas of the two ends, recorded by assembleTreeGroup after it passes the
   * facing test.
   */
  public float m_path_ends_facing_angle;
  /**
   * Closure score set by figureClosedPathScores. It is 0 when the path has fewer than three
   * distinct points or when either convex hull cannot be built.
   */
  public float m_score;

  /**
   * Ends as passed to the six-argument constructor, which receives the tail end before the head
   * end.
   */
  public EndToken m_tail_end;
  public EndToken m_head_end;

  public int m_depth;  // for tree stuff
  public Polygon m_path;
  /**
   * Pose of m_path, filled by stuffPose. The six-argument constructor does not call stuffPose, so
   * evaluateGroupScore calls it before a group is added to the accepted list.
   */
  public Pose m_pose;
  /**
   * Seed token of the head branch, set by assembleTreeGroup.
   */
  public ICurvilinearObject m_seed;
  /**
   * Tree nodes whose branches were joined to make this group.
   */
  public TreeNode m_head_tree_node;
  public TreeNode m_tail_tree_node;
  /**
   * Debug switches. Either one turns on printing, highlighting and pauses in the search and
   * scoring code.
   */
  public static boolean tell_tree = false;
  public static boolean show_fast = false;
  public static int tree_node_count = 0;
  /**
   * Running counters: calls to assembleTreeGroup, groups actually constructed there, and searches
   * started.
   */
  public static int assemble_tree_group_count = 0;
  public static int bcg_count = 0;
  public static int search_count = 0;
  /**
   * Total milliseconds spent inside the ClosedPathGroup constructor (including scoring) across all
   * assembled groups.
   */
  public static long bcg_time   = 0;
  /**
   * When the gap between the two ends is at most 5% of the two branches' combined path length, the
   * facing-angle test is skipped. For example, a gap of 8 on a length of 200 gives 0.04, so the
   * gate is 0.
   */
  static final float END_DIST_GATE_RATIO_THREHSOLD = .05f; // ratio of distance between path ends to path total length
  public static final float CLOSED_PATH_APPROXIMATION_TOL = 5.0f;
  /**
   * Multiplies SMALLEST_FEATURE_SIZE to give the floor of the endpoint distance tolerance in
   * estimateBranchingClosureGroupScore.
   */
  static final float ENDPOINT_DISTANCE_TOLERANCE_FACTOR = 2.0f;
  static final int depth_limit = 20;

  public static void setTellTree(boolean b_val){
    tell_tree = b_val;
  }

  public static void setShowFast(boolean b_val){
    show_fast = b_val;
  }

  /**
   * Upper limit on the summed absolute alphas of the two ends, in the same units as those alphas.
   * It is mutable and global, shared by every search.
   */
  public static float ENDS_FACING_THRESHOLD = 3.5f;

  public static void setEndsFacingThreshold(float ends_facing_threshold){
    ENDS_FACING_THRESHOLD = ends_facing_threshold;
  }


   public GroupSpec getGroupSpec() {
     return m_group_spec;
   }

   public void setGroupSpec(GroupSpec group_spec) {
     m_group_spec = (ClosedPathGroupSpec) group_spec;
   }


  /**
   * Joins a head branch and a tail branch into one candidate group. It returns null if their token
   * sets overlap, or if the ends are far enough apart to be gated and face away by more than
   * ENDS_FACING_THRESHOLD. Otherwise it returns a scored group carrying both branch attenuations.
   */
  public static ClosedPathGroup assembleTreeGroup(TreeNode head_branch, TreeNode tail_branch){

    assemble_tree_group_count += 1;

    EndToken h_end = head_branch.m_outward_end;
    EndToken t_end =  tail_branch.m_outward_end;

    if (tell_tree) {
      DebugOutput.println("assembleTreeGroup head " + head_branch.toString() + " " +
		   head_branch.m_token.toString() + " " + head_branch.m_depth + " " + head_branch.m_cumulative_turn_attenuation + 
			  "    tail: " + tail_branch.toString() + " " + tail_branch.m_token.toString() + " " + 
			  tail_branch.m_depth + " " + tail_branch.m_cumulative_turn_attenuation);

      // Highlights the two ends while debugging. Each exit path below unViews them again.
      h_end.view(0, s.magenta);
      t_end.view(0, s.orange);
    }

    // these are input order lists
    DList tail_outward_end_list = tail_branch.m_outward_end_list;
    DList head_outward_end_list = head_branch.m_outward_end_list;

    // these are order sorted lists
    DList tail_lexically_sorted_token_list = tail_branch.m_lexically_sorted_token_list;
    DList head_lexically_sorted_token_list = head_branch.m_lexically_sorted_token_list;

    // This merge-style test needs both lists sorted by ascending id. It is linear in their total
    // length, rather than the pairwise cost of listsDuplicateAnyItemsP.
    if (lexicallySortedListsDuplicateAnyItemsP(head_lexically_sorted_token_list, tail_lexically_sorted_token_list)){
      if (tell_tree) {
	DebugOutput.println("head_token_list and tail_token_lists duplicate items\n");
	h_end.unView(0);
	t_end.unView(0);
      }
      // path is backtracking and making some path closure on its own,
      // so don't use this group; this is expensive since tail_branch and
      // head_branch may be very large.
      return null;
    }

    // Fills sr.alpha1 and sr.alpha2, the angles of the two ends relative to each other, which are
    // used for the facing test below.
    SpatialRelationship sr = new SpatialRelationship();
    TokenGeometry.computeTwoOPsAlphas((SimpleEndToken) h_end, (SimpleEndToken) t_end, false, sr);
    float ends_distance = TokenGeometry.tokenDistanceToToken(h_end, t_end);
    // path_length is the sum of both branches' curve lengths. If it is 0 with a nonzero gap, the
    // ratio is infinite and the gate is 1. If both are 0, the ratio is NaN, the comparison is
    // false and the gate is 0.
    float dist_gate,
          path_length = head_branch.branchPathLength() + tail_branch.branchPathLength();

    if (ends_distance / path_length > END_DIST_GATE_RATIO_THREHSOLD) dist_gate = 1.0f;
    else dist_gate = 0.0f;

    // With the gate at 0 the product is 0, so closely spaced ends pass the test however they
    // point.
    float ends_facing_angle = Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2);
    if (dist_gate * ends_facing_angle > ENDS_FACING_THRESHOLD){
      if (tell_tree) {
	DebugOutput.println("not assembling group because ends_facing_angle " + ends_facing_angle + " > " + ENDS_FACING_THRESHOLD);
	s.pause();
	h_end.unView(0);
	t_end.unView(0);
      }
      return null;
    }

    // these are input order token lists
    DList ttail_token_list = tail_branch.m_token_list;
    DList thead_token_list = head_branch.m_token_list;

    ICurvilinearObject seed_token_root = tail_branch.m_seed_token;

    // Reverse the tail list, glue in the seed token then append the head list.
    DList group_token_list = (DList) ttail_token_list.clone();
    group_token_list.reverse();
    group_token_list.add(seed_token_root);
    // Splicing at the current size appends the cloned head list after the seed.
    group_token_list.splice(group_token_list.size(), (DList)(thead_token_list.clone()));

 
    // Both helpers walk the same outward-end lists, so the polygon and the directionality flags
    // follow the token order built above.
    Polygon path_approximation = figureThisGuysPathApproximation(seed_token_root,
								 tail_outward_end_list,
								 head_outward_end_list);
    boolean [] directionality_array = figureDirectionalityArray(seed_token_root,
								tail_outward_end_list,
								head_outward_end_list);

    bcg_count += 1;
    // The timing covers only the constructor, which includes figureClosedPathScores.
    long start_time = System.currentTimeMillis();	

    // Scoring runs inside this constructor, so new_group.m_score is already final when the debug
    // print below reads it.
    ClosedPathGroup new_group = new ClosedPathGroup(head_branch.m_group_spec,
						    group_token_list,
						    path_approximation,
						    t_end,
						    h_end,
						    directionality_array);

    new_group.m_seed = head_branch.m_seed_token;
    new_group.m_head_tree_node = head_branch;
    new_group.m_tail_tree_node = tail_branch;

    long done_time = System.currentTimeMillis();	

    long ttime = done_time - start_time;
    bcg_time += ttime;

    // This must come after construction, because figureClosedPathScores overwrites both
    // attenuations with 1.0.
    new_group.m_head_branch_attenuation = head_branch.m_cumulative_turn_attenuation;
    new_group.m_tail_branch_attenuation = tail_branch.m_cumulative_turn_attenuation;
    new_group.m_path_ends_facing_angle = ends_facing_angle;

    if (tell_tree) {
      DebugOutput.println("new_group: " + new_group.toString() + " score " + new_group.m_score + " H-att "+
			  new_group.m_head_branch_attenuation + " T-att " + new_group.m_tail_branch_attenuation);
      s.pause();
      h_end.unView(0);
      t_end.unView(0);
    }
    return new_group;
  }
 
  /**
   * Main constructor used by assembleTreeGroup. It stores the path, ends and directionality flags,
   * then scores the group with no debug output.
   */
  public ClosedPathGroup(ClosedPathGroupSpec group_spec, 
			 DList supporting_tokens_list,
			 Polygon path_approximation,
			 EndToken tail_end,
			 EndToken head_end,
			 boolean [] directionality_array){
    super(group_spec, supporting_tokens_list, tail_end, head_end);
    m_group_spec = group_spec;
    m_path = path_approximation;
    m_tail_end = tail_end;
    m_head_end = head_end;
    m_directionality_array = directionality_array;
    figureClosedPathScores(false);
 }

  /**
   * Builds a group from a polygon alone. This class leaves spec, ends and support unset, computes
   * the pose, and then scores the polygon.
   */
  public ClosedPathGroup(Polygon path_approximation){
    m_path = path_approximation;
    stuffPose();
    figureClosedPathScores(false);
  }

  /**
   * Like the polygon constructor, but also records the supporting tokens as a SupportSeq.
   */
  public ClosedPathGroup(DList supporting_tokens_list, Polygon path_approximation){
    m_support_seq = new SupportSeq(supporting_tokens_list, true);
    m_path = path_approximation;
    stuffPose();
    figureClosedPathScores(false);
  }

  /**
   * Derives the polygon from the tokens themselves, by building a CurvilinearObject over them and
   * closing its path into a Polygon.
   */
  public ClosedPathGroup(DList supporting_tokens_list){
    CurvilinearObject co = new CurvilinearObject(supporting_tokens_list);
    Path path_approximation = co.getPath();
    Polygon closed_path_approximation = new Polygon(path_approximation);
    m_support_seq = new SupportSeq(supporting_tokens_list, true);
    m_path = closed_path_approximation;
    stuffPose();
    figureClosedPathScores(false);
  }


  /**
   * Recomputes m_pose from the current m_path. Call it again if the path changes.
   */
  public void stuffPose(){
    m_pose = TokenGeometry.poseParametersOfPolygon(m_path);
  }
 
  public Path getPath(){
    return m_path;
  }

  /**
   * Prints the group with its inside/outside kind, size, attenuations and score, then its support.
   * Any inside/outside value other than INSIDE or OUTSIDE prints as UNKNOWN.
   */
  public void describe(){
    String inside_outside_string;
    if (m_group_spec.getInsideOutside() == ClosedPathGroupSpec.INSIDE)
      inside_outside_string = "INSIDE";
    else if (m_group_spec.getInsideOutside() == ClosedPathGroupSpec.OUTSIDE)
      inside_outside_string = "OUTSIDE";
    else inside_outside_string = "UNKNOWN";
    DebugOutput.print("ClosedPathGroup: " + toString() + " " + 
		 inside_outside_string + " size: " + size() + 
		 " h_att: " + m_head_branch_attenuation +
		 " t_att: " + m_tail_branch_attenuation +
		 " score: " + m_score + "\nsupport: ");
    (getSupportL()).describe(); 
  }

  /**
   * Scores how well m_path closes. It combines the path's area against its larger convex hull, how
   * far apart the path's two end points are relative to the perimeter, and how close each end
   * comes to the rest of the path. The result goes to m_score, and both branch attenuations are
   * reset to 1.0. With tell set, it also prints the end alphas and intermediate values.
   */
  public void figureClosedPathScores(boolean tell){
    float path_area, path_perimeter, hull_CW_area, hull_CCW_area, endpoint_distance;
    float [] two_floats = new float[2];
    // This removes repeated points from m_path itself, so the stored path changes. The size check
    // that follows counts only distinct points.
    m_path.eliminateRepeatingPoints();
    // With fewer than three points there is no enclosed area, so the score is 0.
    if (m_path.size() < 3) {
      m_score = 0.0f;
      return;
    }
    // Both winding directions of the hull are computed. If either is null, the group gets a zero
    // score rather than a partial one.
    Polygon convex_hull_CCW = m_path.figureCCWPathConvexHull();
    Polygon convex_hull_CW = m_path.figureCWPathConvexHull();

    if ((convex_hull_CCW == null) || (convex_hull_CW == null)){
      DebugOutput.println("could not figureClosedPathScores of " + toString());
      m_score = 0.0f;
      return;
    }
    // closedPathAreaAndPerimeter writes the signed area to slot 0 and the perimeter to slot 1. The
    // path area is taken as an absolute value so direction does not matter.
    m_path.closedPathAreaAndPerimeter(two_floats);
    path_area = Fmath.abs(two_floats[0]);
    path_perimeter = two_floats[1];

    convex_hull_CCW.closedPathAreaAndPerimeter(two_floats);
    // The CCW hull's signed area is negated while the CW hull's is used as it is. The score later
    // takes the larger of the two.
    hull_CCW_area = -two_floats[0];

    convex_hull_CW.closedPathAreaAndPerimeter(two_floats);
    hull_CW_area = two_floats[0];

    Point head_pt = m_path.getHeadPoint();
    Point tail_pt = m_path.getTailPoint();
    float head_pt_nearest_approach, tail_pt_nearest_approach;

    endpoint_distance = Geometry.twoPointDistance(head_pt, tail_pt);
    // Finds a point on the path near each end point, using flag 1 for the head and 0 for the tail.
    // The distances from the ends to these points feed the non-end nearest approach measure.
    Point head_pt_nearest_approach_pt = m_path.oneHumpOrMoreInDistance(head_pt, 1);
    Point tail_pt_nearest_approach_pt = m_path.oneHumpOrMoreInDistance(tail_pt, 0);

    head_pt_nearest_approach = Geometry.twoPointDistance(head_pt, head_pt_nearest_approach_pt);
    tail_pt_nearest_approach = Geometry.twoPointDistance(tail_pt, tail_pt_nearest_approach_pt);

    // This block only prints diagnostics. It recomputes the end alphas, so it needs m_head_end and
    // m_tail_end to be SimpleEndToken instances.
    if (tell) {
      SpatialRelationship sr = new SpatialRelationship();
      TokenGeometry.computeTwoOPsAlphas((SimpleEndToken) m_head_end, (SimpleEndToken) m_tail_end, false, sr);
      float ends_distance = TokenGeometry.tokenDistanceToToken(m_head_end, m_tail_end);
      float dist_gate = 1.0f;

      float ends_facing_angle = Fmath.abs(sr.alpha1) + Fmath.abs(sr.alpha2);
      
      DebugOutput.println("head_or: " + ((SimpleEndToken) m_head_end).getPoseOr() + " tail_or: " + ((SimpleEndToken) m_tail_end).getPoseOr());
      DebugOutput.println("sr.alpha1: " + sr.alpha1 + " sr.alpha2: " + sr.alpha2);
      DebugOutput.println("ends_facing_angle " + ends_facing_angle + " vs threshold " + ENDS_FACING_THRESHOLD);
    }

    if (tell_tree || tell) DebugOutput.println(" path_area: " + path_area + 
				    " path_perimeter: " + path_perimeter +
				    " hull_CCW_area: " + hull_CCW_area + 
				    " hull_CW_area: " + hull_CW_area + 
				    " endpoint_distance: " + endpoint_distance);
    m_score = estimateBranchingClosureGroupScore(path_area, path_perimeter, 
						 hull_CCW_area, hull_CW_area, 
						 endpoint_distance,
						 head_pt_nearest_approach,
						 tail_pt_nearest_approach,
						 tell);

    // Both attenuations are reset here. Callers that track branch attenuations, such as
    // assembleTreeGroup, must assign them after this runs.
    m_head_branch_attenuation = 1.0f;
    m_tail_branch_attenuation = m_head_branch_attenuation = 1.0f;
    return;

  }

  /**
   * Tests by object identity whether any element appears in both lists. It compares every pair, so
   * it costs the product of the two sizes and needs no ordering.
   */
  public static boolean listsDuplicateAnyItemsP(DList list1, DList list2){
    Object l1e, l2e;
    Enumeration iterator1 = list1.elements();
    while (iterator1.hasMoreElements()){
      l1e = iterator1.nextElement();
      Enumeration iterator2 = list2.elements();
      while (iterator2.hasMoreElements()){
	l2e = iterator2.nextElement();
	if (l1e == l2e) 
	  return true;
      }
    }
    return false;
  }

  /**
   * Merge walk over two lists sorted by ascending PPDRoot id, returning true on the first shared
   * object. Whichever current element has the smaller id advances. For ids [1, 4, 7] and [2, 4]: 1
   * < 2 advances the first list, 4 is not below 2 so the second list advances, then both hold the
   * same 4 and the result is true.
   */
  public static boolean lexicallySortedListsDuplicateAnyItemsP(DList list1, DList list2){
    Object l1e, l2e;
    Enumeration iterator1 = list1.elements();
    Enumeration iterator2 = list2.elements();

    // If either list is empty, no item can be shared.
    if (!iterator1.hasMoreElements() || !iterator2.hasMoreElements()) return false;

    l1e = iterator1.nextElement();
    l2e = iterator2.nextElement();
    while ((l1e != null) && (l2e != null)){
      if (l1e == l2e) return true;
      // Elements must be PPDRoot instances for this cast. Equal ids on different objects fall to
      // the else branch and advance the second list.
      if (((PPDRoot) l1e).getId() <  ((PPDRoot) l2e).getId()){
	if (iterator1.hasMoreElements())
	  l1e = iterator1.nextElement();
	else l1e = null;
      }
      else {
 	if (iterator2.hasMoreElements())
	  l2e = iterator2.nextElement();
	else l2e = null;
      }
    }
    return false;
  }

  /**
   * True only when both lists have the same size and hold the identical objects in the same order.
   */
  public static boolean listsEqualP(DList l1, DList l2){

    Enumeration it1, it2;

    if (l1.size() != l2.size()) return false;

    it1 = l1.elements();
    it2 = l2.elements();
    while(it1.hasMoreElements()){
      if (it1.nextElement() != it2.nextElement()) return false;
    }
    return true;
    
  }

  /**
   * Combines three factors into a score. The first is the path area over the larger hull area,
   * scaled by 1.125 and capped at 1. The second is 1 minus the endpoint distance over the
   * perimeter. The third is the non-end nearest approach measure. For area 900, hull 1000,
   * perimeter 120 and endpoint distance 6: the area term is min(1, 1012.5/1000) = 1, the distance
   * term is 1 - 0.05 = 0.95, and if 6 minus the tolerance is below SMALLEST_FEATURE_SIZE the
   * measure is 1, so the score is 0.95.
   */
  public float estimateBranchingClosureGroupScore(float path_area, float path_perimeter, 
						  float hull_CCW_area, float hull_CW_area, 
						  float endpoint_distance,
						  float head_pt_nearest_approach, 
						  float tail_pt_nearest_approach,
						  boolean tell){

    float path_hull_area_ratio;
    float endpoint_distance_perimeter_ratio;
    float endpoint_distance_tolerance;
    float non_end_nearest_approach_measure;

    // The 1.125 factor lets a path covering 8/9 of its hull already reach the cap of 1. The .0001
    // floor keeps a zero hull area from dividing by zero.
    path_hull_area_ratio = Fmath.min(1.0f, (1.125f * path_area) / Fmath.max(.0001f, 
									    Fmath.max(hull_CCW_area, hull_CW_area)));
    if (tell) DebugOutput.println("path__hull_area_ratio: " + path_hull_area_ratio);

    endpoint_distance_perimeter_ratio = endpoint_distance / path_perimeter;

    // The tolerance is at least twice SMALLEST_FEATURE_SIZE and grows to 1% of the perimeter on
    // large paths. For a perimeter of 500 it is the larger of 2 × SMALLEST_FEATURE_SIZE and 5.
    endpoint_distance_tolerance = Fmath.max(TokenGeometry.SMALLEST_FEATURE_SIZE * ENDPOINT_DISTANCE_TOLERANCE_FACTOR,
					    path_perimeter / 100.0f);
    if (tell) DebugOutput.println("endpoint_distance_tolerance: " + endpoint_distance_tolerance + 
				  " (endpoint_distance - endpoint_distance_tolerance) " 
				  + (endpoint_distance - endpoint_distance_tolerance) + 
				  " min nearest approach: " + Fmath.min(head_pt_nearest_approach, tail_pt_nearest_approach) +
				  " ratio : " + (Fmath.min(head_pt_nearest_approach, tail_pt_nearest_approach)) / (endpoint_distance - endpoint_distance_tolerance));

    // Ends that are within the tolerance plus one feature size of each other count as closed, so
    // the measure is 1. Otherwise, the closer either end comes to the path relative to the
    // leftover gap, the lower the measure, capped at 1.
    if ((endpoint_distance - endpoint_distance_tolerance) < TokenGeometry.SMALLEST_FEATURE_SIZE)
      non_end_nearest_approach_measure = 1.0f;
    else non_end_nearest_approach_measure = Fmath.min(1.0f, 
						      (Fmath.min(head_pt_nearest_approach, tail_pt_nearest_approach) / 
						       (endpoint_distance - endpoint_distance_tolerance)));

    if (tell) DebugOutput.println("endpoint_distance: " + endpoint_distance + 
				  " head_pt_nearest_approach: " + head_pt_nearest_approach +
				  " tail_pt_nearest_approach: " + tail_pt_nearest_approach + 
				  " measure: " + non_end_nearest_approach_measure);

    if (path_hull_area_ratio > 1.0f) {
      if (tell)   DebugOutput.println("path_hull_area_ratio " + path_hull_area_ratio + " > 1.0 so returning 0.0");
      return 0.0f;
    }

    // Each factor is at most 1 under normal geometry, so a perfect closure scores about 1 and any
    // weak factor pulls the product down.
    float score = path_hull_area_ratio * (1.0f - endpoint_distance_perimeter_ratio) * non_end_nearest_approach_measure;

    if (tell) DebugOutput.println("final score: " + score);

    return score;
  }

  /**
   * Chains the seed's path with the parent paths of each outward end into one polygon. Tail-side
   * segments are prepended in list order and head-side segments appended in list order. Each
   * segment is reversed when its outward end requires it, and a point that duplicates a seed end
   * point within 1.0 is dropped.
   */
  public static Polygon figureThisGuysPathApproximation(ICurvilinearObject seed_token,
					       DList tail_dir_outward_ends_list,
					       DList  head_dir_outward_ends_list){

    EndToken this_outward_end;
    ICurvilinearObject outward_end_parent; // ends must always have a parent; this token can't be an anchor
    Point current_path_head_point, current_path_tail_point;

    if (seed_token == null) return null;
    // The seed path is copied, because nprepend and nappend modify current_path in place.
    Path current_path = new Path(seed_token.getPath());
    // These points are captured once from the seed and never updated. Every overlap check below
    // compares against the seed's original ends, not the growing path's ends.
    current_path_head_point = current_path.getHeadPoint();
    current_path_tail_point = current_path.getTailPoint();

    Enumeration outward_end_iterator = tail_dir_outward_ends_list.elements();
    while (outward_end_iterator.hasMoreElements()){
      this_outward_end = (EndToken) outward_end_iterator.nextElement();
      outward_end_parent = (ICurvilinearObject) this_outward_end.getPrimaryParent();
      // Each segment is a copy, so lopping points and nreverse do not alter the parent token's own
      // path.
      Path new_path_segment = new Path(outward_end_parent.getPath());
      if (this_outward_end == outward_end_parent.getTailEnd()){
	// end is tail so just prepend this path segment but
	// first clean overlapping regions if necessary
	if (Geometry.twoPointDistance(current_path_tail_point, new_path_segment.getHeadPoint()) < 1.0f)
	  new_path_segment.lopOffHeadPoint();

	current_path.nprepend(new_path_segment);
      }
      else {
	// end is head so need to reverse this path segment and prepend it but
	// first clean overlapping regions if necessary
	if (Geometry.twoPointDistance(current_path_tail_point, new_path_segment.getTailPoint()) < 1.0f)
	  new_path_segment.lopOffTailPoint();

	new_path_segment.nreverse();

	current_path.nprepend(new_path_segment);
      }
    }

    outward_end_iterator = head_dir_outward_ends_list.elements();
    while (outward_end_iterator.hasMoreElements()){
      this_outward_end = (EndToken) outward_end_iterator.nextElement();
      outward_end_parent = (ICurvilinearObject) this_outward_end.getPrimaryParent();
      Path new_path_segment =  new Path(outward_end_parent.getPath());
      if (this_outward_end == outward_end_parent.getTailEnd()){
	// end is tail so need to reverse this path segment and just append it but
	// first clean overlapping regions if necessary
	if (Geometry.twoPointDistance(current_path_head_point, new_path_segment.getHeadPoint()) < 1.0f)
	  new_path_segment.lopOffHeadPoint();
	new_path_segment.nreverse();
	current_path.nappend(new_path_segment);
      }
      else {
	// end is head so just append it but
	// first clean overlapping regions if necessary
	if (Geometry.twoPointDistance(current_path_head_point, new_path_segment.getTailPoint()) < 1.0f)
	  new_path_segment.lopOffTailPoint();
	current_path.nappend(new_path_segment);
      }
    }
    // The open chained path is wrapped as a Polygon, which figureClosedPathScores treats as
    // closed.
    return new Polygon(current_path);
  }

  /**
   * Builds one flag per token, in the same order as assembleTreeGroup's token list: reversed tail
   * tokens, then the seed, then head tokens. The seed is always true. A tail token is true when
   * its outward end is its parent's tail end, and a head token is true when its outward end is its
   * parent's head end. With two tail ends and one head end, the array has length 4: the seed at
   * index 2, tail ends at 1 then 0, and the head end at 3.
   */
  public static boolean [] figureDirectionalityArray(ICurvilinearObject seed_token_root,
						     DList tail_outward_end_list,
						     DList head_outward_end_list){
    
    int index;

    EndToken this_outward_end;
    ICurvilinearObject outward_end_parent; 

    boolean [] directionality_array = new boolean[tail_outward_end_list.size() + head_outward_end_list.size() + 1];

    // The seed's slot equals the tail count. Tail entries fill downward from it and head entries
    // fill upward, so no slot is written twice.
    index = tail_outward_end_list.size();
    directionality_array[index] = true;

    Enumeration outward_end_iterator = tail_outward_end_list.elements();
    while (outward_end_iterator.hasMoreElements()){
      this_outward_end = (EndToken) outward_end_iterator.nextElement();
      outward_end_parent = (ICurvilinearObject) this_outward_end.getPrimaryParent();
      index -= 1;
      if (this_outward_end == outward_end_parent.getTailEnd())
	directionality_array[index] = true;
      else directionality_array[index] = false;
    }

    index = tail_outward_end_list.size();
    outward_end_iterator = head_outward_end_list.elements();
    while (outward_end_iterator.hasMoreElements()){
      this_outward_end = (EndToken) outward_end_iterator.nextElement();
      outward_end_parent = (ICurvilinearObject) this_outward_end.getPrimaryParent();
      index += 1;
      if (this_outward_end == outward_end_parent.getHeadEnd())
	directionality_array[index] = true;
      else directionality_array[index] = false;
    }
    return directionality_array;
  }

  /**
   * Caps each tree node list in the search. When it overflows, the node with the lowest best
   * unexpanded attenuation is dropped.
   */
  public static int max_tree_branch_node_list_size = 20; // limit size of list of tree nodes to scan for promising ones

  public static void setMaxTreeBranchNodeListSize(int val){
    max_tree_branch_node_list_size = val;
  }

  public static float SCORE_THRESHOLD_FOR_ACCEPTANCE = .80f;
  public static float FINISHED_GROUP_SCORE_THRESHOLD = .98f;

  // Best first search from the seed token. The head and tail tree node
  // lists are kept ordered by best unexpanded child cumulative
  // attenuation; the side whose best value is higher gets its front node
  // expanded, and the new node is assembled into candidate groups with
  // every node of the other side's list.
  public static DList searchForClosedPathsFromSeed(ICurvilinearObject seed_token, ClosedPathGroupSpec group_spec,
						   float cumatt_threshold, 
						   float accept_score_threhsold, 
						   float done_score_threshold){
    ClosedPathGroup group;
    TreeNode tn_to_expand;
    TreeNode new_head_tree_node, new_tail_tree_node;
    TreeNode this_head_tree_node, this_tail_tree_node;

    DList head_extensions = null;
    DList tail_extensions = null;
    // These lists collect every outward end each tree has reached, starting with the seed's own
    // end, and are handed to expandThisTreeNode.
    DList head_tree_end_list = new DList();
    DList tail_tree_end_list = new DList();
    DList accepted_groups = new DList();

    float best_head_cumatt = 0.0f;
    float best_tail_cumatt = 0.0f;

    search_count += 1;

    TreeNode head_tree = new TreeNode(seed_token, group_spec, Geometry.HEAD);
    DList head_tree_node_list = new DList();
    head_tree_node_list.add(head_tree);
    head_tree_end_list.add(seed_token.getHeadEnd());
    best_head_cumatt = head_tree.m_best_unexpanded_child_cumulative_attenuation;
    // The tail tree grows from the seed's other end in the opposite direction, so it uses the spec
    // with the opposite rotation.
    TreeNode tail_tree = new TreeNode(seed_token, getOppositeRotationGroupSpec(group_spec), Geometry.TAIL);
    DList tail_tree_node_list = new DList();
    tail_tree_node_list.add(tail_tree);
    tail_tree_end_list.add(seed_token.getTailEnd());
    best_tail_cumatt = tail_tree.m_best_unexpanded_child_cumulative_attenuation;

    // first try the individual single token tree ends 
    group = assembleTreeGroup(head_tree, tail_tree);
    if (group != null){
      if (!group.groupDuplicatedInListP(accepted_groups)){
	if (tell_tree || show_fast){
	  if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold,
				 new String(" head_tree 0: " + head_tree.toString() +
					    " tail_tree: " + tail_tree.toString() + " " + group.m_score))) return accepted_groups;
	}
	else if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold)) return accepted_groups;
      }
    }

    // Ties go to the tail side, because the head side is expanded only when its best value is
    // strictly higher.
    while ((best_head_cumatt > cumatt_threshold) || (best_tail_cumatt > cumatt_threshold)){

      if (best_head_cumatt > best_tail_cumatt){
	tn_to_expand = (TreeNode) head_tree_node_list.front();
	// The front node is removed before expansion. If expansion succeeds it is reinserted by its
	// possibly changed value. If expansion fails it is left out for good.
	head_tree_node_list.remove(0);
	new_head_tree_node = tn_to_expand.expandThisTreeNode(head_tree_end_list);
	if (new_head_tree_node != null){
	  head_tree_end_list.add(new_head_tree_node.m_outward_end);

	  // if the expansion succeeded and you get a node then put it in the list
	  // and make candidate groups.
	  Enumeration tail_tree_node_list_iterator = tail_tree_node_list.elements();
	  while (tail_tree_node_list_iterator.hasMoreElements()){
	    this_tail_tree_node =  (TreeNode) tail_tree_node_list_iterator.nextElement();
	    group = assembleTreeGroup(new_head_tree_node, this_tail_tree_node);
	    if (group != null){
	      // A group already in the accepted list is not scored again, so duplicates are never
	      // added twice.
	      if (!group.groupDuplicatedInListP(accepted_groups)){
		if (tell_tree || show_fast){
		  if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold,
					 new String(" new_head_tree_node c: " + new_head_tree_node.toString() +
						    " this_tail_tree_node: " + this_tail_tree_node.toString() + " " + group.m_score))) return accepted_groups;
		}
		else if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold)) return accepted_groups;
	      }
	      else {
		if (tell_tree) DebugOutput.println("group " + group.toString() + " duplicated in accepted_groups list so not evaluating");
	      }
	    }
	  }

	  // Both the expanded parent and the new child go back in value order, so the list front stays
	  // the best candidate for the next round.
	  insertInCumattOrder(tn_to_expand,head_tree_node_list);
	  insertInCumattOrder(new_head_tree_node, head_tree_node_list);
	  best_head_cumatt = ((TreeNode) head_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation;

	  // maintain a limit on the size of the tree node list
	  if (head_tree_node_list.size() > max_tree_branch_node_list_size) 
	    head_tree_node_list.remove(head_tree_node_list.size() - 1);
	}
	else {
	  // expansion was impossible so just leave it out of the list
	  if (head_tree_node_list.size() == 0) best_head_cumatt = 0.0f;
	  else best_head_cumatt =( (TreeNode) head_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation;
	}
      }
      else {
	tn_to_expand = (TreeNode) tail_tree_node_list.front();
	tail_tree_node_list.remove(0);
	new_tail_tree_node = tn_to_expand.expandThisTreeNode(tail_tree_end_list);

	if (new_tail_tree_node != null){
	  tail_tree_end_list.add(new_tail_tree_node.m_outward_end);

	  Enumeration head_tree_node_list_iterator = head_tree_node_list.elements();
	  while (head_tree_node_list_iterator.hasMoreElements()){
	    this_head_tree_node = (TreeNode) head_tree_node_list_iterator.nextElement();
	    group = assembleTreeGroup(this_head_tree_node, new_tail_tree_node);
	    if (group != null){
	      if (!group.groupDuplicatedInListP(accepted_groups)){
		if (tell_tree || show_fast){
		  if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold,
					 new String(" this_head_tree_node d: " + this_head_tree_node.toString() +
						    " new_tail_tree_node: " + new_tail_tree_node.toString() + " " + group.m_score))) return accepted_groups;
		}
		else if (evaluateGroupScore(group, accepted_groups, accept_score_threhsold, done_score_threshold)) return accepted_groups;
	      }
	      else {
		if (tell_tree) DebugOutput.println("group " + group.toString() + " duplicated in accepted_groups list so not evaluating");
	      }
	    } 
	  }
	  // Mirrors the head branch: reinsert, refresh the best value, then trim to
	  // max_tree_branch_node_list_size.
	  insertInCumattOrder(tn_to_expand, tail_tree_node_list);
	  insertInCumattOrder(new_tail_tree_node, tail_tree_node_list);
	  best_tail_cumatt = ((TreeNode) tail_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation;
	  if (tail_tree_node_list.size() > max_tree_branch_node_list_size) 
	    tail_tree_node_list.remove(tail_tree_node_list.size() - 1);
	}
	else {
	  if (tail_tree_node_list.size() == 0) best_tail_cumatt = 0.0f;
	    else best_tail_cumatt =( (TreeNode) tail_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation;
	}
      }

      // Debug dump of both lists. It reads the front of each list, so it relies on neither list
      // being empty.
      if (tell_tree) {
	DebugOutput.println("head_tree_node_list:  best: " + ((TreeNode) head_tree_node_list.front()).toString() + "  " + 
		     ((TreeNode) head_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation);
	s.printRawList(head_tree_node_list);
	DebugOutput.println("tail_tree_node_list:  best: " + ((TreeNode) tail_tree_node_list.front()).toString() + "  " + 
		     ((TreeNode) tail_tree_node_list.front()).m_best_unexpanded_child_cumulative_attenuation);
	s.printRawList(tail_tree_node_list);
      }
    }
 
    return accepted_groups;
  }

  /**
   * Keeps the list in descending order of best unexpanded child cumulative attenuation.
   * nextElement returns the current node and advances, retreat steps back onto that node, and
   * insert places tn before it. Equal values stay behind existing ones, so inserting 0.7 into
   * [0.9, 0.7, 0.4] gives [0.9, 0.7, 0.7(new), 0.4]. If no element is lower, tn goes at the end.
   */
  public static void insertInCumattOrder(TreeNode tn, DList tree_node_list){

    DListIterator iterator = tree_node_list.elements();
    float target_score = tn.m_best_unexpanded_child_cumulative_attenuation;
    float list_element_score;

    while (iterator.hasMoreElements()){

      list_element_score = ((TreeNode) iterator.nextElement()).m_best_unexpanded_child_cumulative_attenuation;
      if (target_score > list_element_score){
	// insert here
	iterator.retreat();
	tree_node_list.insert(iterator, tn);
	return;
      }
    }
    tree_node_list.add(tn);
  }

  // retired search; always returns null
  public static DList searchForClosedPathsFromSeedOld(ICurvilinearObject seed_token, ClosedPathGroupSpec group_spec){
    return null;
  }
  
  /**
   * Adds the group, with its pose filled in, when its score is above either threshold. It returns
   * true only above done_score_threshold, which tells the search to stop. A group above the done
   * threshold is added even when the accept threshold is set higher.
   */
  static boolean evaluateGroupScore(ClosedPathGroup group, DList accepted_group_list, 
			     float accept_score_threshold, 
			     float done_score_threshold){

    if ((group != null) && (group.m_score > done_score_threshold)){
      group.stuffPose();
      accepted_group_list.add(group);
      return true;
    }
    else if ((group != null) && (group.m_score > accept_score_threshold)){
      group.stuffPose();
      accepted_group_list.add(group);
    }
    return false;
  }

   /**
    * Same decisions as the four-argument form. When tell_tree or show_fast is set, it also prints
    * the stage label, describes the group and pauses.
    */
   static boolean evaluateGroupScore(ClosedPathGroup group, DList accepted_group_list, 
			     float accept_score_threshold, 
			     float done_score_threshold,
			     String stage_string){

    if ((group != null) && (group.m_score > done_score_threshold)){
      group.stuffPose();
      accepted_group_list.add(group);
      if (tell_tree || show_fast){
	DebugOutput.println("\n*****ACCEPTING excellent " + group.toString() + " " + stage_string);
	group.describe();
	s.pause();
      }
      return true;
    }
    else if ((group != null) && (group.m_score > accept_score_threshold)){
      group.stuffPose();
      accepted_group_list.add(group);
      if (tell_tree || show_fast){
	DebugOutput.println("\n*****ACCEPTING ok " + group.toString() + " " + stage_string+"\n");
	group.describe();
	s.pause();
      }
    }
    return false;
  }

  /**
   * Creates a spec with the ClosureJunctionAssertionLink link type and the given inside/outside
   * kind and rotation.
   */
  public static ClosedPathGroupSpec setUpGroupSpecForClosedPathGrouping(int inside_outside, int rotation){
    ClosedPathGroupSpec group_spec = new ClosedPathGroupSpec();
    group_spec.setLinkType("ClosureJunctionAssertionLink");
    group_spec.setInsideOutside(inside_outside);
    group_spec.setRotation(rotation);
    return group_spec;
  }

  /**
   * Four shared specs. getOppositeRotationGroupSpec returns these instances, and
   * backwardWindingNumberFromDirectionPreference compares against them by identity.
   */
  public static final ClosedPathGroupSpec inside_CW_group_spec =  setUpGroupSpecForClosedPathGrouping(ClosedPathGroupSpec.INSIDE, ClosedPathGroupSpec.CW);
  public static final ClosedPathGroupSpec inside_CCW_group_spec =  setUpGroupSpecForClosedPathGrouping(ClosedPathGroupSpec.INSIDE, ClosedPathGroupSpec.CCW);
  public static final ClosedPathGroupSpec outside_CW_group_spec =  setUpGroupSpecForClosedPathGrouping(ClosedPathGroupSpec.OUTSIDE, ClosedPathGroupSpec.CW);
  public static final ClosedPathGroupSpec outside_CCW_group_spec =  setUpGroupSpecForClosedPathGrouping(ClosedPathGroupSpec.OUTSIDE, ClosedPathGroupSpec.CCW);

  /**
   * Tuning for groupSupersededInList_p: the pose cost limit, the score and attenuation margins,
   * and the weights passed to Pose.twoPoseSimilarityCost.
   */
  public static final float CONSOLIDATE_GROUPS_POSE_SIMILARITY_THRESHOLD = .25f;
  public static final float SCORE_EPSILON = .02f;
  public static final float BRANCH_EPSILON = .05f;
  public static final float CONSOLIDATION_POSE_NDIST_FACTOR = 2.0f;
  public static final float CONSOLIDATION_POSE_DOR_FACTOR = .5f;
  public static final float CONSOLIDATION_POSE_DSCALE_FACTOR = 1.0f;

  static final long serialVersionUID = 207777777912788366L;

  /**
   * Keeps the inside/outside kind and flips the rotation. Any value other than INSIDE is treated
   * as OUTSIDE, and any rotation other than CW maps to the CW spec.
   */
  public static ClosedPathGroupSpec getOppositeRotationGroupSpec(ClosedPathGroupSpec group_spec){
    if (group_spec.getInsideOutside() == ClosedPathGroupSpec.INSIDE){
      if (group_spec.getRotation() == ClosedPathGroupSpec.CW) return inside_CCW_group_spec;
      else return inside_CW_group_spec;
    }
    else {
      if (group_spec.getRotation() == ClosedPathGroupSpec.CW) return outside_CCW_group_spec;
      else return outside_CW_group_spec;
    }
  }

  // returns true if this group is superseded by some other group
  // in group_list, and false otherwise 

  public boolean groupSupersededInList_p (DList group_list){
    
    ClosedPathGroup other_group = null;
    int group_length = size();

    if (Group.tell_consolidate) DebugOutput.println("groupSupersededInList_p target: " + toString() + " against group_list of length " + group_list.size());

    Enumeration other_group_iterator = group_list.elements();

    super_search:
    while (other_group_iterator.hasMoreElements()){


      // Removes the previous candidate's highlight before highlighting the next one.
      if (Group.tell_consolidate && (other_group != null)) other_group.unView(2);

      other_group = (ClosedPathGroup) other_group_iterator.nextElement();
      if (Group.tell_consolidate){
	other_group.view(2, s.green);
	DebugOutput.println("comparing target " + toString() + " with other " + other_group.toString());
      }

      // The group itself may be in the list. It is skipped by identity so that it never supersedes
      // itself.
      if (this == other_group){
	if (Group.tell_consolidate) DebugOutput.println("target_group " + toString() + " == other_group " + other_group.toString());
	continue super_search;
      }
	
      // first get some simple ones out of the way
      if (m_score > other_group.m_score + SCORE_EPSILON){
	if (Group.tell_consolidate) DebugOutput.println("score " + m_score + " > " + other_group.m_score);
	continue super_search;
      }
      
      if (m_head_branch_attenuation > (other_group.m_head_branch_attenuation + BRANCH_EPSILON)){
	if (Group.tell_consolidate) DebugOutput.println("head_branch_attenuation " + m_head_branch_attenuation + " > " + other_group.m_head_branch_attenuation);
	continue super_search;
      }
      
      if (m_tail_branch_attenuation > (other_group.m_tail_branch_attenuation + BRANCH_EPSILON)){
	if (Group.tell_consolidate) DebugOutput.println("tail_branch_attenuation " + m_tail_branch_attenuation + " > " + other_group.m_tail_branch_attenuation);
	continue super_search;
      }
      
      // The other group is skipped only when both tests fail, so either a close pose or a support
      // subset is enough to keep it as a superseding candidate.
      if ((Pose.twoPoseSimilarityCost(m_pose, other_group.m_pose, 
				      CONSOLIDATION_POSE_NDIST_FACTOR, CONSOLIDATION_POSE_DOR_FACTOR, 
				      CONSOLIDATION_POSE_DSCALE_FACTOR, false) > CONSOLIDATE_GROUPS_POSE_SIMILARITY_THRESHOLD) &&
	  (!(SupportL.supportLASubsetofSupportL_p(getSupportL(), other_group.getSupportL())))) {
	if (Group.tell_consolidate)  
	  DebugOutput.println(" pose similarity " + 
			      Pose.twoPoseSimilarityCost(m_pose, other_group.m_pose, 
							 CONSOLIDATION_POSE_NDIST_FACTOR, CONSOLIDATION_POSE_DOR_FACTOR, 
							 CONSOLIDATION_POSE_DSCALE_FACTOR, true) +
			      " > " + CONSOLIDATE_GROUPS_POSE_SIMILARITY_THRESHOLD + " && ! subset");
	continue super_search;
      }
      if (Group.tell_consolidate) {
	DebugOutput.println("target " + toString() + "(" + m_pose.getXf() + ", " + m_pose.getYf() + ", " + 
		     m_pose.getOr() + ", " +  m_pose.getLength() + ", " + m_pose.getAspectRatio() + ")");
	DebugOutput.println("other " + other_group.toString() + "(" + other_group.m_pose.getXf() + ", " + other_group.m_pose.getYf() + ", " + 
		     other_group.m_pose.getOr() + ", " +  other_group.m_pose.getLength() + ", " + other_group.m_pose.getAspectRatio() + ")");
	DebugOutput.println(" pose similarity: " + 
		     Pose.twoPoseSimilarityCost(m_pose, other_group.m_pose, 
						CONSOLIDATION_POSE_NDIST_FACTOR, CONSOLIDATION_POSE_DOR_FACTOR, 
						CONSOLIDATION_POSE_DSCALE_FACTOR, true));

	DebugOutput.println("returning true");
	s.pause();
      }
      if (Group.tell_consolidate) other_group.unView(2);
      return true;
    }
    if (Group.tell_consolidate && (other_group != null)) other_group.unView(2);
    return false;
  }

 /**
  * Returns the smaller of overlap/length1 and overlap/length2. For example, group1 with ids 1
  * (length 10) and 3 (length 20), and group2 with ids 3 (length 20) and 5 (length 30), give
  * lengths 30 and 50 with an overlap of 20, so the result is min(0.67, 0.4) = 0.4.
  */
 public static float twoClosedPathGroupsSupportOverlapProportion(Group group1, Group group2, boolean tell  ){
      
   // Returns the smaller of the two proportions of supporting curve
   // length that the two groups have in common.

   int length1, length2, overlap_length;    // length1 and length2 are summed supporting
                                            // token curve lengths
   ICurvilinearObject t1 = null, t2 = null;

   length1 = 0;
   length2 = 0;
   overlap_length = 0;

   // assume for now that CurvilinearObject tokens have unique ids.

   Enumeration iterator1 = group1.getSupportL().getLexigraphicEnumeration();
   Enumeration iterator2 = group2.getSupportL().getLexigraphicEnumeration();

   if (iterator1.hasMoreElements()) t1 = (ICurvilinearObject) iterator1.nextElement();
   if (iterator2.hasMoreElements()) t2 = (ICurvilinearObject) iterator2.nextElement();
      
 
   // Walk both lexically sorted support lists in step, using token ids
   // as the sort order. Equal tokens advance both iterators and add to
   // the overlap; otherwise the one with the smaller id advances. Keep
   // this up until both lists are used up.
   while (true) {
     // The walk ends only when both current tokens are null, after every token's length has been
     // added to its side's total.
     if ((t1 == null) && (t2 == null)) {
       if (tell) DebugOutput.println("length1: " + length1 + " length2: " + length2 + " overlap_length: " + overlap_length);
       return  Fmath.min( (float) overlap_length / (float) length1, 
			  (float) overlap_length / (float) length2);
     }

     // A shared token adds its length to both totals and to the overlap, then both sides move on.
     if (t1 == t2){
       length1 += t1.getCurveLength();
       length2 += t2.getCurveLength();
       overlap_length += t1.getCurveLength();
       t1 = (ICurvilinearObject) iterator1.nextElement();
       t2 = (ICurvilinearObject) iterator2.nextElement();
     }
     else if (t1 == null){
       length2 += t2.getCurveLength();
       t2 = (ICurvilinearObject) iterator2.nextElement();
     }
     else if (t2 == null){
       length1 += t1.getCurveLength();
       t1 = (ICurvilinearObject) iterator1.nextElement();
     }
     else if (((PPDRoot) t2).getId() < ((PPDRoot) t1).getId()){
       length2 += t2.getCurveLength();
       t2 = (ICurvilinearObject) iterator2.nextElement();
     }
     else if (((PPDRoot) t1).getId() < ((PPDRoot) t2).getId()){
       length1 += t1.getCurveLength();
       t1 = (ICurvilinearObject) iterator1.nextElement();
     } 
     else {
       DebugOutput.println("SortedListIntersectionSize confused at ");
     }

     if (tell && (t1 != null) && (t2 != null)) DebugOutput.println("t1: " + t1.toString() + " " + length1 + " t2: " + 
			    t2.toString() + " " + length2 + " overlap: " + overlap_length); 
     else if (tell && (t1 != null)) DebugOutput.println("t1: " + t1.toString() + " " + length1 + " t2 petered out: t2_length " + length2 + 
					 " overlap: " + overlap_length);
     else if (tell && (t2 != null)) DebugOutput.println("t1 petered out: t2_length: " + length1 + 
					" t2: " + t2.toString() + length2 + 
					" overlap: " + overlap_length);
     else if (tell)  DebugOutput.println("t1 petered out: t2_length: " + length1 + 
			      " t2 petered out: t2_length " + length2 + 
			      " overlap: " + overlap_length);
     
   }

 }

 /**
  * Compares the path's winding number with the rotation of the shared spec this group uses. It is
  * true for +1 with either CW spec or -1 with either CCW spec. Specs that are not one of the four
  * shared instances, and other winding numbers, give false.
  */
 public boolean backwardWindingNumberFromDirectionPreference(){
   
   int winding_number = m_path.getWindingNumber();

   if (((winding_number == 1) && (m_group_spec == inside_CW_group_spec)) ||
       ((winding_number == 1) && (m_group_spec == outside_CW_group_spec)) ||
       ((winding_number == -1) && (m_group_spec == inside_CCW_group_spec)) ||
       ((winding_number == -1) && (m_group_spec == outside_CCW_group_spec)))
     return true;
   else return false;


 }

 /**
  * Returns a new list holding, in their original order, only the groups whose winding number
  * agrees with their spec's rotation. The input list is left unchanged.
  */
 public static DList identifyOKDirectionPreferenceClosedPathGroups(DList cpg_list){
   DList ok_list = new DList();
   Enumeration iterator = cpg_list.elements();
   while(iterator.hasMoreElements()){
     ClosedPathGroup cpg = (ClosedPathGroup) iterator.nextElement();
     if (! cpg.backwardWindingNumberFromDirectionPreference())
       ok_list.add(cpg);
   }
   return ok_list;
 }

}
