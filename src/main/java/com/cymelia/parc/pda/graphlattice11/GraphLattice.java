package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import java.util.Collection;
import java.util.Collections;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.RufObject;
import java.io.File;
import com.cymelia.parc.pda.tokens.s;
import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.formsparsing.FormEvaluation;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import com.cymelia.parc.pda.util.DOMUtils;
import java.io.BufferedWriter;
import java.io.FileWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.util.Iterator;

public class GraphLattice
  extends RufConcreteObject {

  public static final int EAST = 0;
  public static final int NORTH = 1;
  public static final int WEST = 2;
  public static final int SOUTH = 3;

  public GraphLattice() {
    init();
    add1stLevelNodes();
  }

  public GraphLattice(boolean add_first_level_nodes) {
    init();
    if (add_first_level_nodes) {
      add1stLevelNodes();
    }
  }

  public void init() {
    //
    m_graph_lattice_nodes = new ArrayList<HashSet<GraphLatticeNode>> ();
    m_candidate_graph_lattice_nodes = new ArrayList<HashSet<GraphLatticeNode>> ();
    m_accepted_graph_lattice_nodes = new ArrayList<HashSet<GraphLatticeNode>> ();
    // Slot 0 of each per-level list stays null, so levels are 1-based and getting level N reads
    // index N.
    m_graph_lattice_nodes.add(null);
    m_candidate_graph_lattice_nodes.add(null);
    m_accepted_graph_lattice_nodes.add(null);
    m_total_levels_so_far = 0;
    //
    m_primitive_junction_counts_to_gl_nodes_at_level = new ArrayList<HashMap<String, ArrayList<GraphLatticeNode>>> ();
    m_primitive_junction_counts_to_gl_nodes_at_level.add(null);
    // Per-level lookup maps are preallocated for levels 1 to 9999, so a level at 10000 or above
    // has no map, and get() on it throws IndexOutOfBoundsException.
    for (int i=1;i<10000;i++) {
      m_primitive_junction_counts_to_gl_nodes_at_level.add(new HashMap<String, ArrayList<GraphLatticeNode>> ());
    }
    //
    resetClusters();
    resetClusterCentroids();
  }

  public void add1stLevelNodes() {
    HashSet<GraphLatticeNode> first_level_nodes = new HashSet<GraphLatticeNode> ();
    HashSet<GraphLatticeNode> accepted_first_level_nodes = new HashSet<GraphLatticeNode> ();
    HashSet<GraphLatticeNode> candidate_first_level_nodes = new HashSet<GraphLatticeNode> ();
    //
    HashMap<String, ArrayList<GraphLatticeNode>> this_primitive_junction_counts_to_gl_nodes_at_this_level = m_primitive_junction_counts_to_gl_nodes_at_level.get(1);
    ArrayList<GraphLatticeNode> list = new ArrayList<GraphLatticeNode> ();
    // Level 1 holds 13 primitive nodes. All of them are accepted directly, and the level-1
    // candidate set stays empty.
    for (int i=0;i<GraphLatticeNode.PRIMITIVE_TYPE_COUNT;i++) {
      GraphLatticeNode node = new GraphLatticeNode("primitive", i);
      first_level_nodes.add(node);
      accepted_first_level_nodes.add(node);
      //
      list.add(node);
      String s = node.primitiveTypeCountsToString();
      // A clone is stored because the same list is cleared and reused for the next primitive. If
      // two primitives give the same count string, the later put replaces the earlier entry.
      this_primitive_junction_counts_to_gl_nodes_at_this_level.put(s, (ArrayList<GraphLatticeNode>)list.clone());
      list.clear();
      //
    }
    m_graph_lattice_nodes.add(first_level_nodes);
    m_candidate_graph_lattice_nodes.add(candidate_first_level_nodes);
    m_accepted_graph_lattice_nodes.add(accepted_first_level_nodes);
    //
    m_total_levels_so_far = 1;
  }

  public void setViewingParameters(float max_X, float max_Y) {

    float min_x_boundary = 0f;
    float max_x_boundary = 0f;
    float min_y_boundary = 0f;
    float max_y_boundary = 0f;
    max_x_boundary = max_X;
    max_y_boundary = max_Y;
    //
    m_pose.setX((max_x_boundary - min_x_boundary)/2.0f);
    m_pose.setY((max_y_boundary - min_y_boundary)/2.0f);
    m_pose.setOr(0f);
    /* aspect ratio 1:1
     */
    m_pose.setLength(max_x_boundary - min_x_boundary + 500f);
    m_pose.setWidth(max_y_boundary - min_y_boundary + 500f);
    m_pose.setAspectRatio(1.0f);
    m_bbox = new BoundingBox(m_pose);
  }

  public static int oppositeDirection(int dir) {
    // Maps EAST 0 to WEST 2 and NORTH 1 to SOUTH 3, and back. It is meant for inputs 0 to 3.
    return (dir + 2) % 4;
  }

  public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes = null; // entire set of GLNs, level 1, level2, level3 ...
  public ArrayList<HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes = null; // entire set of candidate GLNs, level 1,2,3...
  public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes = null; // subset of glns selected via learning process

  public HashMap<ModelRectilinearJunctionDataGraph, double[]> m_mrjdg_jnmcv_hm;
  public HashMap<ModelRectilinearJunctionDataGraph, Integer> m_mrjdg_max_mapped_level_hm;
  public double[] m_idf_weighting;

  public ArrayList<HashMap<String, ArrayList<GraphLatticeNode>>> m_primitive_junction_counts_to_gl_nodes_at_level;

  public int m_total_levels_so_far;

  public int m_cluster_gl_from_level = 0;
  public int m_cluster_gl_to_level = 0;
  public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;
  public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs;
  public HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_hm;
  public HashMap<ModelRectilinearJunctionDataGraph, Integer> m_mrjdg_cluster_index_hm;
  public ArrayList<ModelRectilinearJunctionDataGraph> m_mrjdg_list;
  public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_per_cluster_centroid_contributor_mrjdg_list;
  public ArrayList<double[]> m_mrjdg_centroid_cluster_centroid_array;
  public ArrayList<double[]> m_mrjdg_centroid_cluster_feature_sum_array;
  public ArrayList<Integer> m_mrjdg_centroid_cluster_mrjdg_count_array;
  public ArrayList<Integer> m_cluster_max_mrjdg_size_array;
  public HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>> m_cluster_name_cluster_hm;
  public HashMap<ModelRectilinearJunctionDataGraph, String> m_mrjdg_cluster_name_hm;

  public void resetClusters() {
    int num_clusters;
    // A null list means nothing exists yet and zero clusters are made. Otherwise the same number
    // of clusters is kept, each now empty. The JNMCV map, the max-mapped-level map and the mrjdg
    // list are also replaced.
    if (m_mrjdg_cluster_list == null) {
      // first time
      num_clusters = 0;
    }
    else {
      // keep the same number of clusters, but empty them
      num_clusters = m_mrjdg_cluster_list.size();
    }
    //
    m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> ();
    m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>> ();
    m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer> ();
    m_unknown_cluster_membership_mrjdgs = new ArrayList<ModelRectilinearJunctionDataGraph> ();
    m_mrjdg_max_mapped_level_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer> ();
    m_mrjdg_jnmcv_hm = new HashMap<ModelRectilinearJunctionDataGraph, double[]> ();
    for(int i=0;i<num_clusters;i++) {
      m_mrjdg_cluster_list.add(new ArrayList());
    }
    //
    m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph> ();

  }

  public boolean m_freeze_clusters = false;
  public void setFreezeClusters(boolean val) {
    m_freeze_clusters = val;
  }

  public void resetClusterCentroids() {
    // clustering information
    m_per_cluster_centroid_contributor_mrjdg_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> ();
    m_mrjdg_centroid_cluster_centroid_array = new ArrayList<double[]> ();
    m_mrjdg_centroid_cluster_feature_sum_array = new ArrayList<double[]> ();
    m_mrjdg_centroid_cluster_mrjdg_count_array = new ArrayList<Integer> ();
    m_cluster_max_mrjdg_size_array = new ArrayList<Integer> ();

    // init calls resetClusters, and then this call runs it again with no clusters.
    m_mrjdg_cluster_list = null; // so resetClusters starts with no clusters
    resetClusters();
  }

  public void resetJNMCVs() {
    m_mrjdg_jnmcv_hm = new HashMap<ModelRectilinearJunctionDataGraph, double[]> ();
  }

  public void setUnknowns(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    m_unknown_cluster_membership_mrjdgs = mrjdg_list;
  }

  public void expandToLevel(int val) {
    // Prints usage only and expands nothing.
    DebugOutput.println("Usage: expandToLevel(int expand_to_level, ModelRectilinearJunctionDataGraph mrjdg);");
  }

  public ArrayList<int[]> m_node_count_per_level_tally;
  public void expandToLevel(int expand_to_level, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    ModelRectilinearJunctionDataGraph mrjdg = null;
    int mrjdg_count = 1;

    // construct the per-level node count tally
    m_node_count_per_level_tally = new ArrayList<int[]> ();
    // Slot k of each level's tally array (k starting at 1) holds the size of that level after the
    // k-th mrjdg. Slot 0 stays 0. For example, 3 mrjdgs give arrays of length 4.
    m_node_count_per_level_tally.add(null); // there is no 0th level
    int level_i;
    for(level_i=1;level_i<=expand_to_level;level_i++) {
      int[] tally_array = new int[mrjdg_list.size()+1];
      tally_array[0] = 0;
      m_node_count_per_level_tally.add(tally_array);
    }

    Iterator mrjdg_iterator = mrjdg_list.iterator();
    while (mrjdg_iterator.hasNext()) {
      mrjdg = (ModelRectilinearJunctionDataGraph)mrjdg_iterator.next();
      expandToLevel(expand_to_level, mrjdg);
      // Mappings are cleared after each mrjdg, so the next one is matched without them.
      clearAllMappings(false);
      // tally counts per level
      int[] tally_array; 
      for(level_i=1;level_i<=expand_to_level;level_i++) {
        tally_array = m_node_count_per_level_tally.get(level_i);
        tally_array[mrjdg_count] = (getNodesAtLevel(level_i)).size();
      }
      mrjdg_count++;
    }
  }

  public void expandToLevel(int expand_to_level, ModelRectilinearJunctionDataGraph mrjdg) {
    // Levels are built bottom-up, because each step needs the previous level matched and extended.
    // With expand_to_level at 1 or below, only the brute-force match at that level runs.
    for (int i=2;i<=expand_to_level;i++) {
      expandOneLevelUpFrom(i - 1, mrjdg);
    }
    matchMRJDGWithGLNodesAtLevelBruteForce(expand_to_level, mrjdg);
  }

  public void expandToLevelSelectively(int val) {
    DebugOutput.println("Usage: expandToLevelSelectively(int expand_to_level, ModelRectilinearJunctionDataGraph mrjdg);");
  }

  /**
   * Build a selectively expanded GL from a list of mrjdgs
   */
  public void expandToLevelSelectively(int expand_to_level, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    ModelRectilinearJunctionDataGraph mrjdg = null;
    int mrjdg_count = 1;

    Iterator mrjdg_iterator = mrjdg_list.iterator();
    while (mrjdg_iterator.hasNext()) {
      mrjdg = (ModelRectilinearJunctionDataGraph)mrjdg_iterator.next();
      DebugOutput.println("" + (mrjdg_count++) + " " + mrjdg.toString());
      expandToLevelSelectively(expand_to_level, mrjdg);
    }
  }

  public void expandToLevelSelectively(int expand_to_level, ModelRectilinearJunctionDataGraph mrjdg) {
    for (int i=2;i<=expand_to_level;i++) {
      int expanded_node_count;
      // Levels 2 to 5 are expanded fully. Levels above 5 go through cost-bounded selection.
      if (i <= 5) {
        expanded_node_count = expandOneLevelUpFrom(i - 1, mrjdg);
      }
      else {
        // above level 5, expand selectively
        int target_max_calc = i * 2 / 3;
        setTargetMaxCommonAncestorLevelCost(target_max_calc);
        expanded_node_count = expandOneLevelUpFromSelectively(i - 1, mrjdg);
      }
      DebugOutput.println("level " + i + " added node_count: " + expanded_node_count);
    }
    // use mappings to match at the final level
    matchMRJDGWithGLNodesAtLevelUseMappings(expand_to_level, mrjdg);
  }

  public long m_determine_extensions_time;
  public long m_generate_extensions_time;
  public long m_add_glns_time;
  public long m_check_for_redundancy_time;
  public long m_add_nonparent_struts_time;
  public int m_extension_options_count;
  public int m_extended_gln_count;
  public int m_redundant_gln_count;

  public void tellBuildTimings() {
      DebugOutput.println("determine extensions: " + (m_determine_extensions_time / 1000000d) + " generate extensions: " + (m_generate_extensions_time / 1000000d) + " add glns: " + (m_add_glns_time / 1000000d) + "\ncheck for redundancy: " + (m_check_for_redundancy_time / 1000000d) + " add nonparent_struts: " + (m_add_nonparent_struts_time / 1000000d) + "\n test_for_needed_strut_count: " + GraphLatticeNode.m_test_for_needed_strut_count + " test_for_needed_strut_time: " + (GraphLatticeNode.m_test_for_needed_strut_timer / 1000000d));
      DebugOutput.println(" num options: " + m_extension_options_count + " average options/gln: " + (m_extension_options_count / ((double)m_extended_gln_count)) + " redundant_gln_count: " + m_redundant_gln_count);
  }

  public int expandOneLevelUpFrom(int previous_level, ModelRectilinearJunctionDataGraph mrjdg) {
    int nodes_added_count = 0;

    {
      // for profiling, reset timers
      m_determine_extensions_time = 0l;
      m_generate_extensions_time = 0l;
      m_add_glns_time = 0l;
      m_extension_options_count = 0;
      m_extended_gln_count = 0;
      m_redundant_gln_count = 0;
      m_check_for_redundancy_time = 0l;
      m_add_nonparent_struts_time = 0l;
      GraphLatticeNode.resetTestForNeededStrutCount();
      GraphLatticeNode.resetTestForNeededStrutTimer();
    }

    // Level 1 is matched by brute force. Higher levels use the mappings held at the previous
    // level.
    if (previous_level == 1) {
      matchMRJDGWithGLNodesAtLevelBruteForce(previous_level, mrjdg);
    }
    else {
      // match to each node at previous_level using mappings
      matchMRJDGWithGLNodesAtLevelUseMappings(previous_level, mrjdg);
    }

    HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(previous_level);
    Iterator gln_iterator = glns_at_level.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = (GraphLatticeNode)gln_iterator.next();
      //
      long start_time = System.nanoTime();
      HashMap<String, int[]> hm_extension_options = gln.determineExtensionOptionsFromAllMappingSets();
      long stop_time = System.nanoTime();
      long elapsed_time = stop_time - start_time;
      m_determine_extensions_time += elapsed_time;
      //
      start_time = System.nanoTime();
      ArrayList<GraphLatticeNode> new_glns = generateExtensionsToGraphLatticeNode(gln, hm_extension_options);
      stop_time = System.nanoTime();
      elapsed_time = stop_time - start_time;
      m_generate_extensions_time += elapsed_time;
      //
      m_extension_options_count += hm_extension_options.size();
      m_extended_gln_count++;
      //
      nodes_added_count += new_glns.size();
      //
      start_time = System.nanoTime();
      addGraphLatticeNodes(new_glns, false);
      stop_time = System.nanoTime();
      elapsed_time = stop_time - start_time;
      m_add_glns_time += elapsed_time;
      //
      acceptGraphLatticeNodes(new_glns); // no filtering
    }
    // max keeps the count from shrinking when a lower level is expanded again.
    m_total_levels_so_far = Fmath.max(m_total_levels_so_far, previous_level+1);
    return nodes_added_count;
  }

  public int m_max_nodes_to_accept = 100;
  public void setMaxNodesToAccept(int val) {
    m_max_nodes_to_accept = val;
  }
  public int m_z = 4;
  public void setZ(int val) {
    m_z = val;
  }
  public int m_target_max_common_ancestor_level_cost = 10000;

	
	/**
	 * Set by the static selection methods to the latest matrix and accepted indices. They are
	 * shared by all callers, and each call overwrites them.
	 */
	public static int[][] ms_cac_matrix = null;
	public static HashSet<Integer> ms_accepted_index_hs = null;

  public void setTargetMaxCommonAncestorLevelCost(int val) {
    m_target_max_common_ancestor_level_cost = val;
  }

  public int expandOneLevelUpFromSelectively(int previous_level, ModelRectilinearJunctionDataGraph mrjdg) {
    int nodes_added_count = 0;
    int new_level = previous_level + 1;
    boolean tentatively_incremented_total_levels_so_far = false;

    {
      // for profiling, reset timers
      m_determine_extensions_time = 0l;
      m_generate_extensions_time = 0l;
      m_add_glns_time = 0l;
      m_extension_options_count = 0;
      m_extended_gln_count = 0;
      m_redundant_gln_count = 0;
      m_check_for_redundancy_time = 0l;
      m_add_nonparent_struts_time = 0l;
      GraphLatticeNode.resetTestForNeededStrutCount();
      GraphLatticeNode.resetTestForNeededStrutTimer();
    }

    // m_total_levels_so_far is incremented tentatively and
    // un-incremented if no nodes end up being added
    if (previous_level == 1) {
      matchMRJDGWithGLNodesAtLevelBruteForce(previous_level, mrjdg);
    }
    else {
      // match to each node at previous_level using mappings
      matchMRJDGWithGLNodesAtLevelUseMappings(previous_level, mrjdg);
    }
    // The level count is raised before the extension loop, not after it.
    if ((previous_level + 1) > m_total_levels_so_far) {
      tentatively_incremented_total_levels_so_far = true;
      m_total_levels_so_far = previous_level + 1;
    }

    // Unlike full expansion, only accepted nodes at the previous level are extended here.
    HashSet<GraphLatticeNode> accepted_glns_at_previous_level = getAcceptedNodesAtLevel(previous_level);

    Iterator gln_iterator = accepted_glns_at_previous_level.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = (GraphLatticeNode)gln_iterator.next();
      //
      long start_time = System.nanoTime();
      HashMap<String, int[]> hm_extension_options = gln.determineExtensionOptionsFromAllMappingSets();
      long stop_time = System.nanoTime();
      long elapsed_time = stop_time - start_time;
      m_determine_extensions_time += elapsed_time;
      //
      start_time = System.nanoTime();
      ArrayList<GraphLatticeNode> new_glns = generateExtensionsToGraphLatticeNode(gln, hm_extension_options);
      stop_time = System.nanoTime();
      elapsed_time = stop_time - start_time;
      m_generate_extensions_time += elapsed_time;
      //
      m_extension_options_count += hm_extension_options.size();
      m_extended_gln_count++;
      //
      nodes_added_count += new_glns.size();
      //
      start_time = System.nanoTime();
      addGraphLatticeNodes(new_glns, true);
      stop_time = System.nanoTime();
      elapsed_time = stop_time - start_time;
      m_add_glns_time += elapsed_time;
    }

    // The level count was raised before any nodes were added. It is rolled back only when this
    // call raised it and nothing was added, so an empty new level is never counted. When the level
    // already existed, selection still runs even with no additions.
    if (0 == nodes_added_count && tentatively_incremented_total_levels_so_far) {
      // undo the tentative increment
      m_total_levels_so_far--;
      return 0;                   // there are none to accept
    }

    // Only nodes that pass the cost-bounded nonoverlap selection are accepted, so the next
    // selective level extends just these.
    HashSet<GraphLatticeNode> accepted_glns_at_level = selectNodesAtLevelToAccept_3(new_level);
    acceptGraphLatticeNodes(accepted_glns_at_level);
    return nodes_added_count;
  }

  /**
   * Accept the first m_max_nodes_to_accept nodes at the level
   */
  public HashSet<GraphLatticeNode> selectNodesAtLevelToAccept_1(int level) {
    HashSet<GraphLatticeNode> sorted_nodes_at_new_level = (HashSet<GraphLatticeNode>)getNodesAtLevel(level).clone();
    HashSet<GraphLatticeNode> accepted_glns_at_level = new HashSet();
    Iterator<GraphLatticeNode> gln_iterator = sorted_nodes_at_new_level.iterator();
    int accepted_count = 0;
    // HashSet iteration order is not defined, so which nodes make up the first
    // m_max_nodes_to_accept is arbitrary. The count is compared before it is incremented, so at
    // most m_max_nodes_to_accept nodes are taken.
    while(gln_iterator.hasNext() && accepted_count++ < m_max_nodes_to_accept) {
      GraphLatticeNode gln = gln_iterator.next();
      accepted_glns_at_level.add(gln);
    }
    return accepted_glns_at_level;
  }

  public HashSet<GraphLatticeNode> selectNodesAtLevelToAccept_2(int level) {
    HashSet<GraphLatticeNode> nodes_at_level = getCandidateNodesAtLevel(level);
    // choose maximally nonoverlapping candidates, passing m_max_nodes_to_accept as the cost bound
    HashSet<GraphLatticeNode> glns_at_level_to_accept = chooseMaximallyNonoverlappingGLNs(nodes_at_level, m_max_nodes_to_accept);
    return glns_at_level_to_accept;
  }

  public HashSet<GraphLatticeNode> selectNodesAtLevelToAccept_3(int level) {
    HashSet<GraphLatticeNode> nodes_at_level = getCandidateNodesAtLevel(level);
    // choose maximally nonoverlapping candidates within the target common ancestor level cost
    HashSet<GraphLatticeNode> glns_at_level_to_accept = chooseMaximallyNonoverlappingGLNs(nodes_at_level, m_target_max_common_ancestor_level_cost);
    return glns_at_level_to_accept;
  }

  public static int figureTwoGraphLatticeNodesTotalAncestorOverlap(GraphLatticeNode gln1, GraphLatticeNode gln2) {
    int shared_ancestor_count = 0;
    // gln1's subgraph size bounds the scan for both nodes. gln2's ancestor array must therefore
    // have at least that many levels.
    int subgraph_size = gln1.getSubgraphSize();
    HashSet[] gln1_ancestors = gln1.getAllAncestors();
    HashSet[] gln2_ancestors = gln2.getAllAncestors();
    // Counts shared ancestors at every level below the node's own level, starting at 1. For
    // example, 2 shared ancestors at level 3 and 1 at level 4 give 3.
    for(int level_i=1;level_i<subgraph_size;level_i++) {
      int this_level_shared_ancestor_count = Util.setIntersectionSize(gln1_ancestors[level_i], gln2_ancestors[level_i]);
      shared_ancestor_count += this_level_shared_ancestor_count;
    }
    return shared_ancestor_count;
  }

  /**
   * starting from the highest level, find out
   * for two glnodes at what level they have ancestors
   */
  public static int[] figureTwoGraphLatticeNodesHighestAncestorLevelCount(GraphLatticeNode gln1, GraphLatticeNode gln2) {
    int[] ret = new int[2];
    int subgraph_size = gln1.getSubgraphSize();
    HashSet[] gln1_ancestors = gln1.getAllAncestors();
    HashSet[] gln2_ancestors = gln2.getAllAncestors();
    // Scans from the highest ancestor level down and stops at the first level with any shared
    // ancestor. For example, with subgraph size 6 and overlap only at levels 4 and 2, the result
    // is {4, count at level 4}.
    for(int level_i=subgraph_size-1;level_i>0;level_i--) {
      int this_level_shared_ancestor_count = Util.setIntersectionSize(gln1_ancestors[level_i], gln2_ancestors[level_i]);
      if (this_level_shared_ancestor_count > 0) {
        ret[0] = level_i;
        ret[1] = this_level_shared_ancestor_count;
        return ret;
      }
    }
    // {0, 0} means the two nodes share no ancestor at any level.
    ret[0] = 0;
    ret[1] = 0;
    return ret;
  }

    /**
     * select GraphLatticeNodes from candidate_gln_hs, adding them as long as their common ancestor level cost with the
     * already selected ones does not exceed target_max_common_ancestor_level_cost, and return the selected subset
     */

    public static HashSet<GraphLatticeNode> chooseMaximallyNonoverlappingGLNs(HashSet<GraphLatticeNode> candidate_gln_hs,
                                                                              int target_max_common_ancestor_level_cost) {
        HashSet<Integer> selected_indices = null;
        HashSet<GraphLatticeNode> candidates_to_accept = new HashSet<GraphLatticeNode>();

        // The selection step always accepts index 0, so an empty candidate set must return before
        // any matrix is built.
        if(candidate_gln_hs.size() == 0)
            return candidates_to_accept;

        ArrayList<GraphLatticeNode> candidate_gln_list = Util.hashSetToArrayList(candidate_gln_hs);

        DebugOutput.println("creating common ancestor level cost matrix for " + candidate_gln_hs.size() + " candidate GLNs");
        // n candidates cost n(n-1)/2 ancestor comparisons.
        int[][] cac_matrix = createMatrixOfCommonAncestorLevelCost(candidate_gln_list);
        DebugOutput.println("selecting GLNs until cost " + target_max_common_ancestor_level_cost + " is reached");
        // Index 0 is accepted first whenever the target is 0 or more. That is whichever GLN the
        // list holds first.
        selected_indices = selectElementsUntilTargetCostIsReached(cac_matrix, target_max_common_ancestor_level_cost);

        Iterator<Integer> index_iterator = selected_indices.iterator();

        while(index_iterator.hasNext()) {
            int accept_index = index_iterator.next();
            // The indices refer to candidate_gln_list, so that list must stay as built above.
            GraphLatticeNode gln_to_accept = candidate_gln_list.get(accept_index);
            candidates_to_accept.add(gln_to_accept);
        }

        return candidates_to_accept;
    }


    /**
     * get the cost for all pairs of GLNs, where the cost is the highest ancestor level the two GLNs have in common.
     * the matrix is symmetric, the rows and columns are indices into gln_list
     */

    public static int[][] createMatrixOfCommonAncestorLevelCost(ArrayList<GraphLatticeNode> gln_list) {
        int i=0;
        int j=0;

        int n_items = gln_list.size();

        int[][] cac_matrix = new int[n_items][n_items];

        for(i=0;i<n_items;i++) {
            GraphLatticeNode gln1 = gln_list.get(i);
            // j starts at i+1, so the diagonal keeps its default 0. Each pair is computed once and
            // mirrored.
            for(j=i+1;j<n_items;j++) {
                GraphLatticeNode gln2 = gln_list.get(j);

                int[] cac = figureTwoGraphLatticeNodesHighestAncestorLevelCount(gln1,gln2);
                
                int highest_common_level = cac[0];
                int ancestor_count_at_highest_common_level = cac[1];

                // Only the highest common level is used as the cost. The ancestor count at that
                // level does not enter the matrix.
                int cost = highest_common_level;
                cac_matrix[i][j] = cost;
                cac_matrix[j][i] = cost;
            }
        }
        // Each call replaces the shared static matrix.
        ms_cac_matrix = cac_matrix;
        return cac_matrix;
    }

    /**
     * given a list of GraphLatticeNodes, return a matrix containing the squared count of shared ancestor nodes for any two.
     * the rows and columns are indices into the GraphLatticeNode list.
     * MINIMIZING the SUM of these values over the chosen pairs favours combinations that share few ancestor nodes.
     */

    public static int[][] createMatrixOfAncestorOverlapCounts(ArrayList<GraphLatticeNode> gln_list) {
        int i=0;
        int j=0;

        int n_items = gln_list.size();

        int[][] overlap_count_matrix = new int[n_items][n_items];

        for(i=0;i<n_items;i++) {
            GraphLatticeNode gln1 = gln_list.get(i);
            for(j=i+1;j<n_items;j++) {
                GraphLatticeNode gln2 = gln_list.get(j);

                // Squaring makes two overlaps of 1 cost 1 + 1 = 2, while a single overlap of 2
                // costs 4.
                int overlap_count = figureTwoGraphLatticeNodesTotalAncestorOverlap(gln1,gln2);

                overlap_count_matrix[i][j] = overlap_count * overlap_count;  // squaring penalizes large overlaps more strongly
                overlap_count_matrix[j][i] = overlap_count * overlap_count;
            }
        }
        return overlap_count_matrix;
    }

    /**
     * choose num_to_accept columns (or rows) whose values summed over the other chosen columns are LOW,
     * i.e. a combination whose elements share as few ancestor nodes between them as possible.
     * starts with the first num_to_accept indices and repeatedly swaps the worst accepted index for the best not accepted one
     * while that lowers the score
     */

    public static HashSet selectElementsMinimizingMatrixSums(int[][] overlap_count_matrix, int num_to_accept) {
        int worst_accepted_index = 0;
        int best_not_accepted_index = 0;

        int ocm_length = overlap_count_matrix.length;

        HashSet<Integer> not_accepted_index_hs = new HashSet<Integer>();
        HashSet<Integer> accepted_index_hs = new HashSet<Integer>();

        // handle trivial case: e.g. accept 5 from a ocm_length of 3

        if(num_to_accept >= ocm_length) {
            for(int i=0;i<ocm_length;i++)
                accepted_index_hs.add(i);
            // This early return leaves ms_accepted_index_hs unchanged.
            return accepted_index_hs;
        }

        // we should accept num_to_accept columns

        int i=0;

        // With num_to_accept 0, nothing is accepted, no swap can happen, and an empty set is
        // returned.
        for(i=0;i<num_to_accept;i++) {  // arbitrarily say the first num_to_accept with the lowest index are accepted
            accepted_index_hs.add(i);
        }
        for(i=num_to_accept;i<ocm_length;i++) {
            not_accepted_index_hs.add(i);
        }

        // 10 only forces the first pass, since best_not_accepted_count starts at 0. Both counts
        // are recomputed inside the loop.
        int worst_accepted_count = 10;
        int best_not_accepted_count = 0;

        /*
         * go until best_not_accepted_count is no longer smaller than worst_accepted_count
         */

        while(best_not_accepted_count < worst_accepted_count) {
            worst_accepted_count = 0;

            Iterator<Integer> index_iterator = accepted_index_hs.iterator();
            
            // find the worst_accepted_index

            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the "committed cost" of this index, i.e. the sum of its costs with every accepted index

                int this_index_count = 0;

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_hs.contains(j)) {
                        this_index_count += overlap_count_matrix[this_index][j];
                    }
                }
                // Strict > means that if every accepted index has count 0, worst_accepted_index
                // keeps its old value. No candidate can score below 0 with non-negative costs, so
                // the loop then ends without a swap.
                if(this_index_count > worst_accepted_count) {
                    worst_accepted_count = this_index_count;
                    worst_accepted_index = this_index;
                }
            }

            // SWAP BEST NOT_ACCEPTED INDEX FOR THE WORST ACCEPTED_INDEX

            // find the best_not_accepted_index

            best_not_accepted_count = 1000000000;   // larger than any expected sum

            index_iterator = not_accepted_index_hs.iterator();
            
            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the "committed cost" of this index, i.e. the sum of its costs with every accepted index

                int this_index_count = 0;

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_hs.contains(j))
                        this_index_count += overlap_count_matrix[this_index][j];
                }
                if(this_index_count < best_not_accepted_count) {
                    best_not_accepted_count = this_index_count;
                    best_not_accepted_index = this_index;
                }
            }

            // The candidate's count includes its cost with the worst accepted index, which is
            // about to leave. For example, with accepted {0,1}, m[0][1]=4, m[2][0]=1 and
            // m[2][1]=0, candidate 2 scores 1 against 4, and the swap is made.
            if(best_not_accepted_count < worst_accepted_count) {
                // do the necessary swapping in hs's
                accepted_index_hs.remove(worst_accepted_index);
                accepted_index_hs.add(best_not_accepted_index);
                not_accepted_index_hs.remove(best_not_accepted_index);
                not_accepted_index_hs.add(worst_accepted_index);
                DebugOutput.println("replacing worst accepted " + worst_accepted_count + " with best not accepted " + best_not_accepted_count);
            }
            else {
                DebugOutput.println("accepting " + num_to_accept + " nodes, worst accepted score: " + worst_accepted_count);
            }
        }
        ms_accepted_index_hs = accepted_index_hs;
        return accepted_index_hs;
    }

    /**
     * choose elements from the cost_matrix supplied, starting with element 0: keep adding the element whose highest cost
     * with any accepted element is lowest, as long as that cost does not exceed target_max_cost.
     * return a HashSet containing the accepted indices
     */

    public static HashSet<Integer> selectElementsUntilTargetCostIsReached(int[][] cost_matrix, int target_max_cost) {
        int worst_candidate_index = 0;

        int ocm_length = cost_matrix.length;

        HashSet<Integer> accepted_index_hs = new HashSet<Integer>();
        HashSet<Integer> not_accepted_index_hs = new HashSet<Integer>();
        // Mirrors accepted_index_hs so the inner loop can test membership by array index.
        boolean [] accepted_index_flag_array = new boolean[ocm_length];

        int i=0;

        for(i=0;i<ocm_length;i++) {  // start with nothing accepted, add one element at a time
            not_accepted_index_hs.add(i);
            accepted_index_flag_array[i] = false;
        }

        /*
         * each round accepts the chosen element, then looks among the not accepted elements for the one whose
         * highest cost with the accepted elements is lowest; the loop ends when that cost exceeds target_max_cost
         */

        int worst_candidate_cost = 0;  // start at 0 so that element 0 is accepted first

        // Element 0 is always accepted first when target_max_cost is 0 or more. If target_max_cost
        // is negative, nothing is accepted and the set comes back empty. The matrix must have at
        // least one row, because index 0 is used unconditionally.
        while((worst_candidate_cost <= target_max_cost)) {
            not_accepted_index_hs.remove(worst_candidate_index);
            accepted_index_hs.add(worst_candidate_index);
            accepted_index_flag_array[worst_candidate_index] = true;
            // find the best candidate index to add

            worst_candidate_cost = 1000000;  // within the loop use this as HIGH number
            // -1 survives only when every element is already accepted. The cost then stays at
            // 1000000 and ends the loop, which requires target_max_cost below 1000000.
            worst_candidate_index = -1;

            Iterator<Integer> index_iterator = not_accepted_index_hs.iterator();
            
            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the worst cost of this index with any accepted element

                int this_index_cost = 0;  // lower is better

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_flag_array[j]) {
                        // A candidate's cost is its highest cost with any accepted element. For
                        // example, costs 3 and 1 with the two accepted elements give 3. The lowest
                        // such cost is chosen next.
                        this_index_cost = Fmath.max(this_index_cost,cost_matrix[this_index][j]);
                    }
                }

                // On equal costs, the first index in HashSet iteration order wins.
                if(this_index_cost < worst_candidate_cost) {
                    worst_candidate_cost = this_index_cost;
                    worst_candidate_index = this_index;
                }
            }
        }

        ms_accepted_index_hs = accepted_index_hs;
        return accepted_index_hs;
    }


    /**
     * Calls clearOutAllAncestorsMemory on every node at this level.
     */
    public void clearOutAllAncestorsMemoryAtLevel(int level) {
        HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);

        Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();
            gln.clearOutAllAncestorsMemory();
        }
    }

    /**
     * for each iteration, go through the MRJDGs in mmrjdgs, weakest (lowest exclusivity weight) first,
     * and expand the accepted GLNs with the highest exclusivity score on that MRJDG (all tied ones together).
     * as soon as expansions generate candidates, accept them into the lattice and go on with the next iteration
     */

    public void growGraphLatticeForMaximallyDiscriminativeGLNs(int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
        ArrayList<GraphLatticeNode> glns_to_expand = null;
        int max_to_expand_per_mrjdg = 10000;

        for(int iteration_i=0;iteration_i < n_times;iteration_i++) {
            // Weights are recomputed at the start of every iteration, after the previous
            // iteration's acceptGraphLatticeNodes call.
            ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mmrjdg_spal = getGLNExclusivityWeightsForDataGraphs(mmrjdgs);
            Iterator<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mmrjdg_sp_iterator = weight_mmrjdg_spal.iterator();
            while(weight_mmrjdg_sp_iterator.hasNext()) {
                SortablePair<Double,ModelRectilinearJunctionDataGraph> weight_mmrjdg_sp = weight_mmrjdg_sp_iterator.next();
                ModelRectilinearJunctionDataGraph weakest_mrjdg = weight_mmrjdg_sp.value;

                // The tried set is rebuilt for each data graph, so a GLN that produced nothing for
                // one data graph can be expanded again for the next.
                HashSet<GraphLatticeNode> gln_tried_already_hs = new HashSet<GraphLatticeNode>();
                GraphLatticeNode gln;

                DebugOutput.println("iteration " + iteration_i + "  weakest for " + weakest_mrjdg.getImageFilename() + " : " + weight_mmrjdg_sp.sortKey);

                ArrayList<SortablePair<Double,GraphLatticeNode>> weakest_mmrjdg_gln_exclusivity_scores_spal = getGLNExclusivityScoresForDataGraph(weakest_mrjdg);

                glns_to_expand = new ArrayList<GraphLatticeNode>();

                // expand the GLNs with the highest exclusivity score on weakest_mrjdg
                // note EQUALS not GREATER THAN in the examination of scores, this allows more than one to be added to glns_to_expand
                // elements must be skipped if they're already in gln_tried_already_hs

                int num_added = 0;

                int index_a = 0;
                // Each pass of this loop takes one group of GLNs tied for the highest remaining
                // score. It ends when a group yields candidates or when the list is used up. The
                // score list must not be empty, because get(index_a) is called before any size
                // check.
                while(num_added == 0) {
                    SortablePair<Double,GraphLatticeNode> gln_exclusivity_scores_sp = weakest_mmrjdg_gln_exclusivity_scores_spal.get(index_a);
                    double highest_score = gln_exclusivity_scores_sp.sortKey;
                    gln = gln_exclusivity_scores_sp.value;
                    // The first GLN of a group is added without the tried check. The expansion
                    // loop below skips it if it was already expanded.
                    glns_to_expand.add(gln);
                    int index_b = index_a + 1;
                    while(index_b < weakest_mmrjdg_gln_exclusivity_scores_spal.size()) {
                        gln_exclusivity_scores_sp = weakest_mmrjdg_gln_exclusivity_scores_spal.get(index_b);
                        double score = gln_exclusivity_scores_sp.sortKey;
                        if(score == highest_score) { // populate glns_to_expand with the GLNs tied for the highest score
                            gln = gln_exclusivity_scores_sp.value;
                            if(gln_tried_already_hs.contains(gln)) {
                                   index_b++;
                                   continue;
                                }
                            glns_to_expand.add(gln);
                            // When the 10000 cap is hit, index_a is not advanced, so the next pass
                            // rescans the same tie group. GLNs already expanded are skipped at
                            // that point, so the next untried members of the group are picked up.
                            if(glns_to_expand.size() >= max_to_expand_per_mrjdg) {
                            break;
                            }
                        index_b++;
                        }
                        else {
                        // Moving index_a to the first lower score makes the next pass start on the
                        // next tie group down.
                        index_a = index_b;
                        break;
                       }
                   }
    
                    // iterate through the list and expand the GLNs that have the highest scores
    
                   if(glns_to_expand.size() == 0)
                       continue;
    
                   DebugOutput.println("expanding " + glns_to_expand.size() + " GraphLatticeNodes for " + weakest_mrjdg.toString() + " with score of " + highest_score);
                   Iterator<GraphLatticeNode> gln_iterator = glns_to_expand.iterator();
    
                    while(gln_iterator.hasNext()) {
                        gln = gln_iterator.next();
                        if(gln_tried_already_hs.contains(gln))
                            continue;
                        int this_gln_num_added = expandGraphLatticeNode(gln,mmrjdgs).size();
                        num_added += this_gln_num_added;
                        gln_tried_already_hs.add(gln);
                        DebugOutput.println("  expanded  " + gln.toString() + " at level " + gln.getSubgraphSize() + "   num candidates generated: " + num_added);
                    }

                    int aa = 6;
                    ArrayList<GraphLatticeNode> glns_to_expand_copy = glns_to_expand;
                    glns_to_expand = new ArrayList<GraphLatticeNode>(); // failsafe to not expand the same thing twice
                    // Once any candidates exist, they are all accepted and no further GLNs are
                    // expanded for this data graph. Otherwise the next tie group is tried until
                    // index_b reaches the end of the list.
                    if(num_added > 0) {
                        acceptGraphLatticeNodes(getAllCandidateNodes());  // put the weakness plugs into the lattice
                        break;  // exit out of foreach weakee
                    }
                    else {
                        int i = 5;
                        // no GLNs left to expand for this weakee, go to the next one
                        if(index_b >= weakest_mmrjdg_gln_exclusivity_scores_spal.size())
                            break;
                   }
                }
                // Propagates the stop, so each iteration accepts candidates for at most one data
                // graph, the weakest one that produced any.
                if(num_added > 0)
                    break;   // exit out of foreach weaker mrjdg
            }
        }
    }


    /**
     * Returns only accepted GLNs that have a mapping set for ref_mrjdg and at least one mapped
     * data graph, highest weight first.
     */
    public ArrayList<SortablePair<Double,GraphLatticeNode>> getGLNExclusivityScoresForDataGraph(ModelRectilinearJunctionDataGraph ref_mrjdg) {
        GraphLatticeNode gln;

        // pair each accepted GLN that maps to ref_mrjdg with its exclusivity weight

        ArrayList<SortablePair<Double,GraphLatticeNode>> glns_by_exclusivity_spal = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

        double weight_sum = 0.0;
        HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
        Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();

        while(gln_iterator.hasNext()) {
            gln = gln_iterator.next();

            // skip GLNs without a mapping set for ref_mrjdg or without any mapped data graphs

            GraphNodeMappingSet ref_gnms = gln.getMappingSetForDataGraph(ref_mrjdg);
            if(ref_gnms == null)
                continue;
            // This count covers all data graphs, not only ref_mrjdg. Skipping zero keeps 1.0/0
            // from producing an infinite weight.
            int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
            if(ref_dgs_mapped_count == 0)
                continue;
            // For example, a GLN mapped to 4 data graphs with subgraph size 5 gets 0.25 +
            // 0.0000005 = 0.2500005. The size term only separates equal counts while it stays
            // below the gap between 1/n and 1/(n+1). At n = 100 that gap is about 0.000099, so
            // sizes under about 990 stay tie-breakers.
            double weight = 1.0/ref_dgs_mapped_count + 0.0000001 * gln.getSubgraphSize();  // the subgraph size term only breaks ties, favouring larger subgraphs
            SortablePair<Double,GraphLatticeNode> gln_exclusivity_sp = new SortablePair<Double,GraphLatticeNode>(weight,gln);

            glns_by_exclusivity_spal.add(gln_exclusivity_sp);
        }
        // sort the list with the highest weights first
        Collections.sort(glns_by_exclusivity_spal);
        // After the ascending sort, reversing puts the highest weights first. This is the order
        // the expansion loop walks, comparing scores for exact equality.
        Collections.reverse(glns_by_exclusivity_spal);

        return glns_by_exclusivity_spal;
    }

    /**
     * return a SORTED (lowest weight first, as a SortablePair<Double,MRJDG> ArrayList) list of mmrjdgs by GLNExclusivityWeight
     */

    public ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> getGLNExclusivityWeightsForDataGraphs(ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
        // Lowest weight first, so the data graph whose GLNs are least exclusive is expanded first.
        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mrjdg_spal = new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();

        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mmrjdgs.iterator();
        while(mrjdg_iterator.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
            double weight = getGLNExclusivityWeightForDataGraph(mrjdg);
            SortablePair<Double,ModelRectilinearJunctionDataGraph> weight_mrjdg_sp = new SortablePair<Double,ModelRectilinearJunctionDataGraph>(weight,mrjdg);
            weight_mrjdg_spal.add(weight_mrjdg_sp);
        }

        // now sort, the mrjdgs with the lowest exclusivity weights come first
        // and therefore have the highest priority for glns_to_expand

        Collections.sort(weight_mrjdg_spal);
        
        return weight_mrjdg_spal;
    }


    /**
     * arrange the GraphLatticeNodes at a given level by the number of MRJDGs that they map onto
     */

    public ArrayList<SortablePair<Integer,GraphLatticeNode>> sortGLNsByNumberOfMRJDGsMapped(int level_for_glns) {
        ArrayList<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_sps = new ArrayList<SortablePair<Integer,GraphLatticeNode>>();

        HashSet glns_at_level = getNodesAtLevel(level_for_glns);

        Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();
            int dgs_mapped_to_count = gln.getDataGraphsMappedToCount();
            SortablePair<Integer,GraphLatticeNode> sp = new SortablePair<Integer,GraphLatticeNode>(new Integer(dgs_mapped_to_count),gln);
            glns_mapping_count_sps.add(sp);
        }
        // The ascending order puts counts 0 and 1 first. tallyNumberOfUniquelyMappedGLNsPerMRJDG
        // depends on this to stop at the first count above 1.
        Collections.sort(glns_mapping_count_sps);

        return glns_mapping_count_sps;
    }

    /**
     * only accept 1:1 mapping matches, RETURN A SORTED LIST of mrjdgs and the number of these UNIQUE GLNs that they have
     */

    public ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>> tallyNumberOfUniquelyMappedGLNsPerMRJDG(ArrayList<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_sps) {
        HashMap<ModelRectilinearJunctionDataGraph,Integer> uniquely_mapped_mrjdg_by_count_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();

        Iterator<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_iterator = glns_mapping_count_sps.iterator();
        while(glns_mapping_count_iterator.hasNext()) {
            SortablePair<Integer,GraphLatticeNode> glns_mapping_count_sp = glns_mapping_count_iterator.next();
            Integer the_integer = glns_mapping_count_sp.sortKey;
            int int_value = the_integer.intValue();

            // The input must be sorted ascending by mapping count, as
            // sortGLNsByNumberOfMRJDGsMapped returns it. Otherwise uniquely mapped GLNs after the
            // first larger count are not tallied.
            if(int_value > 1)   // OK, we got to non-unique mappings, these aren't counted
                break;          // the list is sorted, so no use continuing

            // dig the mrjdg out of the non-ambiguously mapped GLN and if it's the first encountered, put it into the hashmap with a 1, if it's already there, increment it and store again

            GraphLatticeNode gln = glns_mapping_count_sp.value;

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();

            if(gln_mapping_sets.size() > 0) {
                // Only the first mapping of the first mapping set identifies the data graph. That
                // mapping list must not be empty.
                GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);

                ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();

                // take the first GraphNodeMapping and extract the DataGraph from it

                GraphNodeMapping graph_node_mapping = mapping_list.get(0);
                ModelRectilinearJunctionDataGraph mrjdg = graph_node_mapping.getDataGraph();

                // add this uniquely mapped mrjdg into the HashMap with a count of 1, add one to an existing count, etc.

                Integer the_integer2 = uniquely_mapped_mrjdg_by_count_hm.get(mrjdg);

                if (the_integer2 == null) {
                    uniquely_mapped_mrjdg_by_count_hm.put(mrjdg, 1);
                }
                else {
                    int_value = the_integer2.intValue();
                    int_value++;
                    uniquely_mapped_mrjdg_by_count_hm.put(mrjdg, int_value);
                }
            }
        }

        // return a SORTED ArrayList of SortablePair<Integer,MRJDG>s

        ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>> mrjdg_unique_count_sp_al = new ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>>();

        Iterator<ModelRectilinearJunctionDataGraph> hm_keys = uniquely_mapped_mrjdg_by_count_hm.keySet().iterator();

        while(hm_keys.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = hm_keys.next();
            Integer the_integer = uniquely_mapped_mrjdg_by_count_hm.get(mrjdg);
            SortablePair<Integer,ModelRectilinearJunctionDataGraph> mrjdg_unique_count_sp = new SortablePair<Integer,ModelRectilinearJunctionDataGraph>(the_integer,mrjdg);
            mrjdg_unique_count_sp_al.add(mrjdg_unique_count_sp);
        }
        Collections.sort(mrjdg_unique_count_sp_al);
        // GLNs with no mapping sets are skipped, so data graphs without uniquely mapped GLNs do
        // not appear at all.
        Collections.reverse(mrjdg_unique_count_sp_al);   // NOTE THE INVERSION, THIS LIST NOW SORTS BIGGEST TALLY TO LOWEST

        return mrjdg_unique_count_sp_al;
    }

    /**
     * given a Collection of GraphLatticeNodes, create and return the subset of them that map to target_mrjdg
     */

    public ArrayList<GraphLatticeNode> getGLNsThatMapToMRJDG(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<GraphLatticeNode>();

        Iterator<GraphLatticeNode> gln_iterator = glns.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
            Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();

            while(gln_mapping_set_iterator.hasNext()) {
                GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();
    
                ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
                // Data graphs are compared by identity, not equals.
                if(mrjdg == target_mrjdg) {
                    ok_glns.add(gln);
                    break;  // add each GLN only once
                }
            }
        }
        return ok_glns;
    }

    /**
     * given a Collection of GraphLatticeNodes, create and return the subset of them that map to target_mrjdg AND contain target_mrj in that mapping
     */

    public ArrayList<GraphLatticeNode> getGLNsThatMapToMRJDGJunction(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg, ModelRectilinearJunction target_mrj) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<GraphLatticeNode>();
        // Looked up once, because every GLN is checked against the same data graph.
        int target_junction_index = target_mrjdg.getIndexOfJunction(target_mrj);

        Iterator<GraphLatticeNode> gln_iterator = glns.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
            Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();

            while(gln_mapping_set_iterator.hasNext()) {
                GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();

                ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
                if(mrjdg == target_mrjdg) {

                    // scan mappings for target_junction_index in the GraphNodeMapping
                    // on each mapping in this particular gnms, find out if it contains a mapping for the target_junction_index

                    ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
                    Iterator<GraphNodeMapping> gnm_iterator = mapping_list.iterator();
                    while(gnm_iterator.hasNext()) {
                        GraphNodeMapping gnm = gnm_iterator.next();
                        int mapping_index = gnm.lookupGLNIndexFromDGIndex(target_junction_index);

                        // found it, add to list

                        if(mapping_index >= 0) {
                            ok_glns.add(gln);
                            break;  // add each GLN only once
                        }
                    }
                }
            }
        }
        return ok_glns;
    }

  public ArrayList<GraphNodeMapping> getGraphNodeMappingsOntoMRJDGJunction(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg, ModelRectilinearJunction target_mrj) {
    // Stays empty when no node has a mapping set for target_mrjdg.
    ArrayList<GraphNodeMapping> ok_gnms = new ArrayList();
    int target_junction_index = target_mrjdg.getIndexOfJunction(target_mrj);
    Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
      Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();
      while (gln_mapping_set_iterator.hasNext()) {
        GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();
        ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
        // Compared by identity, not equality.
        if (mrjdg == target_mrjdg) {
          Iterator<GraphNodeMapping> gnm_iterator = gln_mapping_set.getMappingList().iterator();
          while (gnm_iterator.hasNext()) {
            GraphNodeMapping gnm = gnm_iterator.next();
            // A negative index means this mapping does not cover the target junction.
            if (gnm.lookupGLNIndexFromDGIndex(target_junction_index) >= 0) {
              ok_gnms.add(gnm);
            }
          }
        }
      }
    }
    return (ok_gnms);
  }

  public void filterGraphLatticeNodeMappingsByMappingToAllExemplars(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> mrjdg_group_list) {
    Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> mrjdg_group_iterator = mrjdg_group_list.iterator();
    while (mrjdg_group_iterator.hasNext()) {
      ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_group = mrjdg_group_iterator.next();
      // Groups smaller than two are skipped. The first element is the model and the rest are
      // exemplars.
      if (mrjdg_group.size() < 2) {
        continue; // need at least two graphs: one model and at least one exemplar
      }

        ModelRectilinearJunctionDataGraph model_mrjdg = mrjdg_group.get(0);
        ArrayList<ModelRectilinearJunctionDataGraph> exemplar_list = Util.nthCdr(1, mrjdg_group);
        DebugOutput.println("filtering this graphlattice for model " + model_mrjdg.toString() + " " + model_mrjdg.getImageFilepath());
        for (int i = 0; i < exemplar_list.size(); i++) {
          ModelRectilinearJunctionDataGraph exemplar_mrjdg = exemplar_list.get(i);
          DebugOutput.println("     " + exemplar_mrjdg.toString() + " " + exemplar_mrjdg.getImageFilepath());
        }
        int filtered_out_count = filterModelMRJDGGraphLatticeNodeMappingsByMappingToAllExemplars(model_mrjdg, exemplar_list);
        DebugOutput.println("filtered out " + filtered_out_count + " mappings");
      
    }
  }

  /**
   * Passed as the score threshold to doesThereExistAnAcceptableMapping.
   */
  public double m_mapping_correspondence_score_threshold = 0.01;
  public ArrayList<GraphLatticeNode> m_last_removed_glns;

  public void setMappingCorrespondenceScoreThreshold(double val) {
    m_mapping_correspondence_score_threshold = val;
  }

  /**
   * Exemplars are matched onto the lattice only for this check and unmapped at the end. The count
   * returned is the number of nodes whose reference mappings were cleared.
   */
  public int filterModelMRJDGGraphLatticeNodeMappingsByMappingToAllExemplars(ModelRectilinearJunctionDataGraph ref_mrjdg, ArrayList<ModelRectilinearJunctionDataGraph> exemplar_mrjdg_list) {
    int num_unmapped = 0;
    // Replaced on every call, so it lists only the nodes cleared by the latest call.
    m_last_removed_glns = new ArrayList();
    // first: match the exemplar graphs onto the lattice.
    matchMRJDGs(exemplar_mrjdg_list);

    HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
    Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      GraphNodeMappingSet ref_gnms = gln.getMappingSetForDataGraph(ref_mrjdg);
      if (ref_gnms == null) {
        continue; // if no ref mapping glnms, we cannot filter this one with respect to the exemplars
      }

        boolean remove_mapping_p = true;
        // second: consider exemplar mappings
        Iterator<ModelRectilinearJunctionDataGraph> exemplar_mrjdg_iterator = exemplar_mrjdg_list.iterator();
        while (exemplar_mrjdg_iterator.hasNext()) {
          ModelRectilinearJunctionDataGraph exemplar_mrjdg = exemplar_mrjdg_iterator.next();
          GraphNodeMappingSet exemplar_gnms = gln.getMappingSetForDataGraph(exemplar_mrjdg);
          // A node with no mapping onto this exemplar gives no evidence. If no exemplar accepts,
          // the reference mapping is removed.
          if (exemplar_gnms == null) {
            continue; // skip it
          }

            // third: if the ref gnms maps correspond with any exemplar mapping glnms, then accept this ref gnms.
            boolean exists_acceptable_mapping_p = GraphNodeMapping.doesThereExistAnAcceptableMapping(exemplar_gnms, ref_gnms, m_mapping_correspondence_score_threshold);
            if (exists_acceptable_mapping_p) {
              remove_mapping_p = false;
              break;
            }
          
        }
        // fourth: otherwise, unmap the ref gnms.
        if (remove_mapping_p) {
          num_unmapped++;
          // Only the reference graph's mappings are dropped. The node itself stays in the lattice.
          gln.clearMappingSetsForDataGraph(ref_mrjdg);
          m_last_removed_glns.add(gln);
        }
      
    }
    unmapMRJDGs(exemplar_mrjdg_list);
    return (num_unmapped);
  }

  public ArrayList<ArrayList<String>> m_duplicate_mrjdg_groups;
  public HashMap<ModelRectilinearJunctionDataGraph, Double> m_mrjdg_self_match_hm;

  public int[] buildHistogramOfSimilarities(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    int[] sim_histogram = new int[10];
    double relative_sim_threshold_for_duplicate = 0.8;
    m_duplicate_mrjdg_groups = new ArrayList();
    m_mrjdg_self_match_hm = new HashMap();

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    // This pass must finish before the second loop. Line 149 looks up the self-score of whichever
    // graph ranked next, and that graph may appear later in the list.
    while (mrjdg_iterator.hasNext()) { // compute self-similarity of each mrjdg. used as divisor to estimate relative similarity
      ModelRectilinearJunctionDataGraph test_mrjdg = mrjdg_iterator.next();
      ModelRectilinearJunctionDataGraph test_mrjdg_copy = test_mrjdg.copySelf();
      ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_spal = compareMRJDGToModelsByVoting(test_mrjdg_copy);
      // Entry 0 of the result is taken as the graph's score against itself. The second loop also
      // reads entry 1, so each result needs at least two entries.
      SortablePair<Double, ModelRectilinearJunctionDataGraph> sim_sp = sim_spal.get(0);
      double score_match_to_self = sim_sp.sortKey;
      m_mrjdg_self_match_hm.put(test_mrjdg, sim_sp.sortKey);
    }

    mrjdg_iterator = mrjdg_list.iterator();
    while (mrjdg_iterator.hasNext()) {
      ModelRectilinearJunctionDataGraph test_mrjdg = mrjdg_iterator.next();
      ModelRectilinearJunctionDataGraph test_mrjdg_copy = test_mrjdg.copySelf();
      ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_spal = compareMRJDGToModelsByVoting(test_mrjdg_copy);
      SortablePair<Double, ModelRectilinearJunctionDataGraph> sim_sp = sim_spal.get(0);
      double score_match_to_self = sim_sp.sortKey;
      m_mrjdg_self_match_hm.put(test_mrjdg, sim_sp.sortKey);
      sim_sp = sim_spal.get(1);
      double score_match_to_next = sim_sp.sortKey;
      ModelRectilinearJunctionDataGraph next_matching_mrjdg = sim_sp.value;
      // Every graph returned by the comparison must be a key in m_mrjdg_self_match_hm, that is, a
      // member of mrjdg_list.
      double next_match_to_itself = m_mrjdg_self_match_hm.get(next_matching_mrjdg).doubleValue();
      double denom = Fmath.min(score_match_to_self, next_match_to_itself);
      // Ratio of the score against the next graph to the smaller of the two self-scores. For
      // example, 6.0 / min(10.0, 8.0) = 0.75, which line 152 puts in bin 7.
      double relative_sim = score_match_to_next / denom;
      // Scales the ratio to a bin from 0 to 9 and caps it at 9, so a ratio of 1.0 or more lands in
      // the last bin. For example, 1.2 gives 12, which becomes 9.
      int hist_bin = (int) Fmath.min(9.0, relative_sim * 10);

      String test_mrjdg_name = test_mrjdg.getImageFilepath();
      // Groups are keyed by the path from its last separator onward, with the separator kept. Two
      // graphs whose files share a name in different directories end up under the same key.
      int index = test_mrjdg_name.lastIndexOf(File.separator);
      test_mrjdg_name = test_mrjdg_name.substring(index);
      String next_matching_mrjdg_name = next_matching_mrjdg.getImageFilepath();
      index = next_matching_mrjdg_name.lastIndexOf(File.separator);
      next_matching_mrjdg_name = next_matching_mrjdg_name.substring(index);
      DebugOutput.println(test_mrjdg_name + "  " + Util.truncateDoubleString(score_match_to_next, 4) + " / min(" + Util.truncateDoubleString(score_match_to_self, 4) + ", " + Util.truncateDoubleString(next_match_to_itself, 4) + ") = " + Util.truncateDoubleString(relative_sim, 4) + "  " + hist_bin + "               next best: " + next_matching_mrjdg_name);
      sim_histogram[hist_bin]++;

      if (test_mrjdg_name.equals(next_matching_mrjdg_name)) {
        int i = 4;
      }
      ArrayList<String> this_mrjdg_dup_group = null;
      Iterator<ArrayList<String>> dup_group_iterator = m_duplicate_mrjdg_groups.iterator();
      while (dup_group_iterator.hasNext()) {
        ArrayList<String> dup_group = dup_group_iterator.next();
        if (dup_group.contains(test_mrjdg_name)) {
          this_mrjdg_dup_group = dup_group;
        }
      }
      if (this_mrjdg_dup_group == null) {
        this_mrjdg_dup_group = new ArrayList();
        this_mrjdg_dup_group.add(test_mrjdg_name);
        m_duplicate_mrjdg_groups.add(this_mrjdg_dup_group);
      }
      ArrayList<ArrayList<String>> clusters_to_merge = new ArrayList();
      Iterator<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_sp_iterator = sim_spal.iterator();
      // The scan assumes the list is ordered best first. It stops at the first entry below 0.8,
      // and everything ranked after that is never considered a duplicate.
      while (sim_sp_iterator.hasNext()) {
        sim_sp = sim_sp_iterator.next();
        score_match_to_next = sim_sp.sortKey;
        next_matching_mrjdg = sim_sp.value;
        next_matching_mrjdg_name = next_matching_mrjdg.getImageFilepath();
        index = next_matching_mrjdg_name.lastIndexOf(File.separator);
        next_matching_mrjdg_name = next_matching_mrjdg_name.substring(index);
        next_match_to_itself = m_mrjdg_self_match_hm.get(next_matching_mrjdg).doubleValue();
        denom = Fmath.min(score_match_to_self, next_match_to_itself);
        relative_sim = score_match_to_next / denom;
        if (relative_sim < relative_sim_threshold_for_duplicate) {
          break;
        }
        // otherwise, this it belongs in same equivalence class as test_mrjdg.
        if (this_mrjdg_dup_group.contains(next_matching_mrjdg_name)) {
          continue; // next_matching_mrjdg already in equiv class. continue to next one down
        }
        // if next_matching_mrjdg already in an existing dup group, then store subsumed group and merge the remaining lists
        Iterator<ArrayList<String>> iterator2 = m_duplicate_mrjdg_groups.iterator();
        while (iterator2.hasNext()) {
          ArrayList<String> dup_group = iterator2.next();
          if (dup_group.contains(next_matching_mrjdg_name) && !clusters_to_merge.contains(dup_group)) { // found an existing duplicate group containing next_matching_mrjdg
            clusters_to_merge.add(dup_group);
          }
        }
      }
      // merge such duplicate groups and record them for removal from top-level.
      Iterator<ArrayList<String>> clusters_to_merge_iterator = clusters_to_merge.iterator();
      // Folds the gathered groups into this graph's group and drops them from the top-level list.
      // This keeps every name in exactly one group.
      while (clusters_to_merge_iterator.hasNext()) {
        ArrayList<String> cluster_to_merge = clusters_to_merge_iterator.next();
        this_mrjdg_dup_group.addAll(cluster_to_merge);
        m_duplicate_mrjdg_groups.remove(cluster_to_merge);
      }
    }

    return (sim_histogram);
  }

  // Maximally Discriminative GraphLatticeNodes by Weighted Voting
  public boolean m_weighted_voting_p = true;
  public double[][] m_wvote_discrimination_matrix;

public double m_best_wvd_improvement_so_far = 0.0;

  public void setUseWeightedVoting(boolean val) {
    m_weighted_voting_p = val;
  }

  public void growGraphLatticeForMaximallyDiscriminativeGLNs4(int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
    ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_gln_list = new ArrayList();
    HashSet<GraphLatticeNode> zero_score_candidate_glns = new HashSet();

    // Assigns the gindex values that serve as matrix row and column indices. It must run before
    // the matrix is built, and every graph reached through a node's mapping sets needs a gindex
    // below mmrjdgs.size().
    RufObject.gindexTokens(mmrjdgs);
    // The matrix is built from the accepted nodes before expansion adds the new candidates that
    // get scored against it.
    double[][] wvote_discrimination_matrix = createWVoteDiscriminationMatrixForGLNMappingsOntoMRJDGs(getAllAcceptedNodes(), mmrjdgs);
    m_wvote_discrimination_matrix = wvote_discrimination_matrix;
    this.expandAllAcceptedGraphLatticeNodes(mmrjdgs); // add children of accepted gln's
    scored_candidate_gln_list = scoreCandidateGLNsForImprovingWVoteDiscrimination(getAllCandidateNodes(), mmrjdgs, wvote_discrimination_matrix, zero_score_candidate_glns);
    // Sorting ascending and then reversing puts the highest score at index 0, which is where the
    // iteration takes its pick.
    Collections.sort(scored_candidate_gln_list);
    Collections.reverse(scored_candidate_gln_list);

    iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs4(n_times, mmrjdgs, wvote_discrimination_matrix, scored_candidate_gln_list, zero_score_candidate_glns);
  }

  public ArrayList<SortablePair<Double, GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs4(int n_times,
      ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
      double[][] wvote_discrimination_matrix,
      ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_gln_list,
      HashSet<GraphLatticeNode> zero_score_candidate_glns) {
    for (int iteration_i = 0; iteration_i < n_times; iteration_i++) {
      // find the max scoring gln in candidate space which adds the most WVote distinction.
      SortablePair<Double, GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
      scored_candidate_gln_list.remove(0);
      double top_score = sp.sortKey;
      GraphLatticeNode gln_to_accept = sp.value;

      acceptGraphLatticeNode(gln_to_accept); // move it to accepted pool

      // The matrix is updated in place before rescoring, so the new scores reflect the node just
      // accepted.
      addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(gln_to_accept, mmrjdgs, wvote_discrimination_matrix);
      ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode(gln_to_accept, mmrjdgs);
      DebugOutput.println(iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize()
          + " score: " + Util.truncateDoubleString(top_score, 4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates ");
      DebugOutput.println(" wvd matrix sum: " + ArrayUtils.sumValuesIn2dArray(wvote_discrimination_matrix));

      // rescore the gln's in candidate space.
      scored_candidate_gln_list = scoreCandidateGLNsForImprovingWVoteDiscrimination(getAllCandidateNodes(), mmrjdgs, wvote_discrimination_matrix, zero_score_candidate_glns);
      Collections.sort(scored_candidate_gln_list);
      Collections.reverse(scored_candidate_gln_list);
    }

    return (scored_candidate_gln_list);
  }

  public double[][] createWVoteDiscriminationMatrixForGLNMappingsOntoMRJDGs(Collection<GraphLatticeNode> glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
    int len = mmrjdgs.size();
    double[][] wvote_discrimination_matrix = new double[len][len];

    Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(gln, mmrjdgs, wvote_discrimination_matrix);
    }
    return (wvote_discrimination_matrix);
  }

  public void addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(GraphLatticeNode gln, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, double[][] wvote_discrimination_matrix) {
    int len = mmrjdgs.size();
    // Number of data graphs this node is mapped onto, used to set the vote weight.
    int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
    // Returning here also keeps the weight below from dividing by zero.
    if (ref_dgs_mapped_count == 0) {
      return; // no need to waste time. there are no accepted mappings to which we can add wvd
    }
    double weight;
    if (m_weighted_voting_p) {
      // A node mapped onto fewer graphs casts heavier votes. For example, a node mapped to 4
      // graphs adds 0.25 per pair.
      weight = 1.0 / ref_dgs_mapped_count;
    } else {
      weight = 1.0;
    }
    ArrayList<GraphNodeMappingSet> gnms_list = gln.getAllMappingSets();
    int num_gnmss = gnms_list.size();
    for (int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++) {
      GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
      ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
      int i = mrjdg1.getGindex();

      // Adds weight to [i][j] when the node maps onto graph i but not onto graph j, so the matrix
      // is not symmetric. For example, with a node mapped to A and B out of A, B, C and D,
      // weighted, the cells [A][C], [A][D], [B][C] and [B][D] each gain 0.5.
      for (int mmj = 0; mmj < len; mmj++) {
        ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get(mmj);
        if (gln.getMappingSetForDataGraph(mrjdg2) == null) {
          int j = mrjdg2.getGindex();
          wvote_discrimination_matrix[i][j] += weight;
        }
      }
    }
  }

  /**
   * The argument order matters. The value counts evidence present in mrjdg1 and absent from
   * mrjdg2.
   */
  public double getWVoteDiscriminationBetweenMRJDGs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, double[][] wvote_discrimination_matrix) {
    int i = mrjdg1.getGindex();
    int j = mrjdg2.getGindex();
    double wvd = wvote_discrimination_matrix[i][j];
    return (wvd);
  }

  public ArrayList<SortablePair<Double, GraphLatticeNode>> scoreCandidateGLNsForImprovingWVoteDiscrimination(Collection<GraphLatticeNode> candidate_glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, double[][] wvote_discrimination_matrix, HashSet<GraphLatticeNode> zero_score_candidate_glns) {
    Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
    ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_glns = new ArrayList();
    // Both counters are reset at the start of every scoring pass.
    m_thousand_count_sum = 0;
    m_best_wvd_improvement_so_far = 0.0;
    while (candidate_gln_iterator.hasNext()) {
      GraphLatticeNode candidate_gln = candidate_gln_iterator.next();
      if (zero_score_candidate_glns.contains(candidate_gln)) {
        continue;
      }
      Double score = scoreCandidateGLNForImprovingWVoteDiscrimination(candidate_gln, mmrjdgs, wvote_discrimination_matrix);
      // Zero-scoring candidates are cached so later passes skip them. They are left out of the
      // returned list.
      if (score == 0.0) {
        zero_score_candidate_glns.add(candidate_gln);
        continue;
      }
      SortablePair<Double, GraphLatticeNode> sp = new SortablePair(score, candidate_gln);
      scored_candidate_glns.add(sp);
    }
    return (scored_candidate_glns);
  }

  public int[][] m_hamming_distance_matrix;
  public int m_thousand_count_sum;

public double m_best_hd_improvement_so_far = 0.0;


	
	
/**
 * Scores a candidate by summing weight/discrimination over each pair of a graph it maps and a
 * graph it does not. Small existing discrimination yields large gains.
 */
public Double scoreCandidateGLNForImprovingWVoteDiscrimination( GraphLatticeNode candidate_gln, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
double[][] wvote_discrimination_matrix ) {
	double wvote_discrimination_improvement_sum = 0.0;
	
	int len = mmrjdgs.size();
	int thousand_count = 0;
	int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
	
	// can't map to just one so we can't improve the average
	if( num_mapping_sets == 1)
		return 0.0;
	
	// is this a good candidate gln?   it is if there are acceptable mappings
	boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
	if( !exists_acceptable_mapping_p )
			return 0.0;
	

	ArrayList<GraphNodeMappingSet> gnms_list = candidate_gln.getAllMappingSets();
	int num_gnmss = gnms_list.size();
	double gln_weight;
	if( m_weighted_voting_p )
		gln_weight = (1.0 / (double)num_gnmss);
	else
		gln_weight = 1.0;
	
	for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ )	{
		GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
		ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
		int i = mrjdg1.getGindex();
		for( int mmj = 0; mmj < len; mmj++ ) {
			ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
			// cull non candidates
			if( candidate_gln.getMappingSetForDataGraph( mrjdg2 ) != null )
				continue;
			int j = mrjdg2.getGindex();
			double this_wvote_discrimination = wvote_discrimination_matrix[i][j];
			double this_wvote_discrimination_improvement;
				// A zero entry gets a fixed 1000 instead of a division by zero.
				if( this_wvote_discrimination == 0 )
					this_wvote_discrimination_improvement = 1000.0;
				else
					this_wvote_discrimination_improvement = gln_weight / this_wvote_discrimination;

			// Unlike the Hamming version, small nonzero entries can also exceed 100 here.
			if( this_wvote_discrimination_improvement > 100.0 )
				thousand_count++;
				
			wvote_discrimination_improvement_sum += this_wvote_discrimination_improvement;
		}
	}
	
	m_thousand_count_sum += thousand_count;
	
	// The best is kept with >=, so a tie replaces it.
	if( wvote_discrimination_improvement_sum >= m_best_wvd_improvement_so_far )	{
		m_best_wvd_improvement_so_far = wvote_discrimination_improvement_sum;
	}
	return wvote_discrimination_improvement_sum;
}
public static ArrayList<Double> collectWVoteDiscriminationsSorted( double[][] wvote_discrimination_matrix ) {
	int len = wvote_discrimination_matrix.length;
	ArrayList<Double> wvd_array = new ArrayList<Double>();
	for( int i = 0; i < len; i++ ) {
		for( int j = 0; j < len; j++ ) {
			// The diagonal is skipped, so a len x len matrix yields len*(len-1) values, each
			// unordered pair twice if the matrix is symmetric.
			if( i == j )
				continue;
			wvd_array.add( wvote_discrimination_matrix[i][j] );
		}
	}
	Collections.sort( wvd_array );
	return wvd_array;
}

public void growGraphLatticeForMaximallyDiscriminativeGLNs3( int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list = new ArrayList<SortablePair<Double,GraphLatticeNode>>();
		HashSet<GraphLatticeNode> zero_score_candidate_glns = new HashSet<GraphLatticeNode>();		// track gln's with no helpfulness (since its immutable) scores for presorting 1st
		
		// The matrix rows and columns are gindex values, so indices must be assigned before the
		// matrix is built or read.
		RufObject.gindexTokens( mmrjdgs );		

		// The matrix is built from the accepted nodes alone, before expansion adds candidates.
		int[][] hamming_distance_matrix = createHammingDistanceMatrixForGLNMappingsOntoMRJDGs( getAllAcceptedNodes(), mmrjdgs );
		m_hamming_distance_matrix = hamming_distance_matrix;
		
		expandAllAcceptedGraphLatticeNodes( mmrjdgs );
		scored_candidate_gln_list = scoreCandidateGLNsForImprovingHammingDistance( this.getAllCandidateNodes(), mmrjdgs, hamming_distance_matrix, zero_score_candidate_glns );
		
		// Sort, then reverse, so the highest-ordered pair sits at index 0, where the iteration
		// takes its top scorer.
		Collections.sort( scored_candidate_gln_list );
		Collections.reverse( scored_candidate_gln_list );
	
		iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs3( n_times, mmrjdgs, hamming_distance_matrix, scored_candidate_gln_list, zero_score_candidate_glns  );

}

public ArrayList<SortablePair<Double,GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs3( 
		int n_times, 
		ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, 
		int[][] hamming_distance_matrix,
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list,
		HashSet<GraphLatticeNode> zero_score_candidate_glns ) {

		for( int iteration_i = 0; iteration_i < n_times; iteration_i++ ) {

			// The list must hold at least one candidate on every iteration, or get(0) throws.
			// After rescoring, only nonzero scorers remain.
			SortablePair<Double,GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
			scored_candidate_gln_list.remove(0);
			double top_score = sp.sortKey;
			GraphLatticeNode gln_to_accept = sp.value;

			// now, accept the top scorer.. which can access other high scorers
			acceptGraphLatticeNode( gln_to_accept );
			// This has to run before the rescoring below, which reads the same matrix. Updating in
			// place avoids rebuilding the matrix from all accepted nodes.
			addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( gln_to_accept, mmrjdgs, hamming_distance_matrix );		// incremental update
			ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode( gln_to_accept, mmrjdgs );

			DebugOutput.println( iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize() + " score: "  		
					+ Util.truncateDoubleString(top_score,4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates " ) ;
			DebugOutput.println( " hd matrix sum: " + ArrayUtils.sumValuesIn2dArray(hamming_distance_matrix) );

			// now rescore all candidates
			scored_candidate_gln_list = scoreCandidateGLNsForImprovingHammingDistance( this.getAllCandidateNodes(), mmrjdgs, hamming_distance_matrix, zero_score_candidate_glns );
			Collections.sort( scored_candidate_gln_list );
			Collections.reverse( scored_candidate_gln_list );

		}
	return scored_candidate_gln_list;

}

	public int[][]  createHammingDistanceMatrixForGLNMappingsOntoMRJDGs( Collection<GraphLatticeNode> glns, 
				ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

			// create the matrix containing the hamming distances between models.. starts as 0 and grows as we accept glns.. 
			int len = mmrjdgs.size();
			int[][] hamming_distance_matrix = new int[len][];

			// create matrix as a ragged upper triangular one without the diagonal - row i has length len-i-1
			for( int i = 0; i < len; i++ ) {
				// Row i has length len-i-1, so with four graphs the rows are 3, 2, 1 and 0 long.
				// The diagonal is never stored.
				int[] hd_col = new int[len-i-1];
				hamming_distance_matrix[i] =  hd_col;
			}

			Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
			while( gln_iterator.hasNext() ) {
				GraphLatticeNode gln = gln_iterator.next();
				addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( gln, mmrjdgs, hamming_distance_matrix );
			}

			return hamming_distance_matrix;
	 }


	// incremental upkeep of hamming distance matrix
	public void addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( GraphLatticeNode gln, 
				ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, int[][] hamming_distance_matrix ) {
			int len = mmrjdgs.size();
			ArrayList<GraphNodeMappingSet> gnms_list = gln.getAllMappingSets();
			int num_gnmss = gnms_list.size();
			// Each mapping set adds one to every pair formed by its graph and a graph this node
			// does not map to. With one set per graph, an entry counts the accepted nodes found in
			// exactly one of the two graphs.
			for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ ) {
					GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
					ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
					int i = mrjdg1.getGindex();
					// compute hamming distance between this and all non matching models
					for( int mmj = 0; mmj < len; mmj++ ) {
						ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
						// does gln map to mrjdg2?  if so, skip doing hamming distance
						if( gln.getMappingSetForDataGraph( mrjdg2 ) != null )
							continue;
						int j = mrjdg2.getGindex();
						int ii, jj;
						if( i < j )
							{ ii = i; jj = j;}
						else	
							{ ii = j; jj = i;}
						// Upper-triangular storage: pair (ii, jj) with ii < jj lives at row ii,
						// slot jj-ii-1. With four graphs, pair (1,3) is row 1, slot 1. Every
						// gindex must lie in 0..len-1, and i must differ from j, or the slot
						// becomes -1.
						hamming_distance_matrix[ii][jj-ii-1]++;
					}

				}

	}

	public int getHammingDistanceBetweenMRJDGs( ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, int[][] hamming_distance_matrix ) {
		int i = mrjdg1.getGindex();
		int j = mrjdg2.getGindex();
		if( i > j ) {
			int temp = i;
			i = j;
			j = temp;
		}
		// Passing the same graph twice gives j2 = -1 and throws.
		int j2 = j - i - 1;
		int hd = hamming_distance_matrix[i][j2];
		return hd;
	}

	/**
	 * Only nonzero scores are returned. Zero scorers are added to the shared set, which this
	 * method both reads and extends.
	 */
	public ArrayList<SortablePair<Double,GraphLatticeNode>> scoreCandidateGLNsForImprovingHammingDistance( 
			Collection<GraphLatticeNode> candidate_glns, 
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
			int[][] hamming_distance_matrix,
			HashSet<GraphLatticeNode> zero_score_candidate_glns ) {

		Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_glns = new ArrayList<SortablePair<Double,GraphLatticeNode>>();
		// Both trackers are reset, so they reflect only this scoring pass.
		m_thousand_count_sum = 0;
		m_best_hd_improvement_so_far = 0.0;
		while( candidate_gln_iterator.hasNext() ) {

			GraphLatticeNode candidate_gln = candidate_gln_iterator.next();	

			if( zero_score_candidate_glns.contains(candidate_gln) )
				continue;
			Double score = scoreCandidateGLNForImprovingHammingDistance( candidate_gln, mmrjdgs, hamming_distance_matrix );
			// track of 0 scores - these won't be scored again since they arent helpful
			if( score == 0.0 )
				zero_score_candidate_glns.add(candidate_gln);	// these can be removed from future sorting as they'll never have positive score after the graphlatticenode is no longer a candidate... ie immutable
			else	// ONLY KEEP NON ZERO!!
			{
				SortablePair<Double,GraphLatticeNode> sp = new SortablePair<Double,GraphLatticeNode>(score, candidate_gln);
				scored_candidate_glns.add( sp );
			}
		}

		return scored_candidate_glns;
	}


	/**
	 * Sums, over each graph this node maps and each graph it does not, the gain that accepting the
	 * node would give their Hamming distance.
	 */
	public Double scoreCandidateGLNForImprovingHammingDistance( GraphLatticeNode candidate_gln,
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
			int[][] hamming_distance_matrix ) {

			double hamming_distance_improvement_sum = 0.0;	
			int len = mmrjdgs.size();
			int thousand_count = 0;
			int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
			
			// can't map to just one so we can't improve the average
			if( num_mapping_sets == 1)
				return 0.0;

			// is this a good candidate gln?   it is if there are acceptable mappings
			boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
			if( !exists_acceptable_mapping_p )
					return 0.0;

			ArrayList<GraphNodeMappingSet> gnms_list = candidate_gln.getAllMappingSets();
			int num_gnmss = gnms_list.size();
			for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ )	{
				GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
				ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
				int i = mrjdg1.getGindex();
				// how much does 'gnms' change the 'shape' of the hamming distance for gnms1's model?  
				int[] hd_col = hamming_distance_matrix[i];
				for( int mmj = 0; mmj < len; mmj++ ) {
					ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
					// cull non candidates
					if( candidate_gln.getMappingSetForDataGraph( mrjdg2 ) != null )
						continue;
					int j = mrjdg2.getGindex();
					int ii, jj;
					if( i < j )
						{ ii = i; jj = j;}
					else	
						{ ii = j; jj = i;}
					int this_hamming_distance = hamming_distance_matrix[ii][jj-ii-1];							

					double this_hamming_distance_improvement;
					if( this_hamming_distance == 0 )
						this_hamming_distance_improvement = 1000.0;
					else
						this_hamming_distance_improvement = ((double)(this_hamming_distance+1) / (double)this_hamming_distance) - 1.0;

					// Because 1/h never exceeds 1, only zero-distance pairs pass this test.
					if( this_hamming_distance_improvement > 100.0 )
						thousand_count++;

					hamming_distance_improvement_sum += this_hamming_distance_improvement;

				}
			}

			m_thousand_count_sum += thousand_count;

			if( hamming_distance_improvement_sum >= m_best_hd_improvement_so_far )	{
				m_best_hd_improvement_so_far = hamming_distance_improvement_sum;
			}
			return hamming_distance_improvement_sum;
	}

	/**
	 * Rows hold only off-diagonal pairs with i < j, so each unordered pair appears once.
	 */
	public static ArrayList<Integer> collectHammingDistancesSorted( int[][] hamming_distance_matrix ) {
		int len = hamming_distance_matrix.length;
		ArrayList<Integer> hd_array = new ArrayList<Integer>();
		for( int i = 0; i < len; i++ ) {
			// leaving out diag
			int[] col = hamming_distance_matrix[i];
			int col_len = col.length;
			for( int j = 0; j < col_len; j++ ) {
				hd_array.add( col[j] );
			}
		}
		Collections.sort( hd_array );
		return hd_array;
	}

	public void growGraphLatticeForMaximallyDiscriminativeGLNs2( int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

		expandAllAcceptedGraphLatticeNodes( mmrjdgs );
		scored_candidate_gln_list = scoreCandidateGLNsForMaximalDiscriminativeness( this.getAllCandidateNodes(), mmrjdgs );
		Collections.sort( scored_candidate_gln_list );
		Collections.reverse( scored_candidate_gln_list );

		iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs2( n_times, mmrjdgs, scored_candidate_gln_list );

}

public ArrayList<SortablePair<Double,GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs2( 
	int n_times, 
	ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
	ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list ) {

		for( int iteration_i = 0; iteration_i < n_times; iteration_i++ ) {

			SortablePair<Double,GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
			scored_candidate_gln_list.remove(0);
			double top_score = sp.sortKey;
			GraphLatticeNode gln_to_accept = sp.value;

			// now, accept the top scorer.. which can access other high scorers
			acceptGraphLatticeNode( gln_to_accept );
			ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode( gln_to_accept, mmrjdgs );

			// now score them all
			scored_candidate_gln_list = scoreCandidateGLNsForMaximalDiscriminativeness( this.getAllCandidateNodes(), mmrjdgs );
			Collections.sort( scored_candidate_gln_list );
			Collections.reverse( scored_candidate_gln_list );

			DebugOutput.println( iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize() + " score: "  + Util.truncateDoubleString(top_score,4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates " ) ;

		}
	return scored_candidate_gln_list;

}





	/**
	 * Only accepted nodes are expanded. The new candidates do not feed back into this loop.
	 */
	public void expandAllAcceptedGraphLatticeNodes( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {
		ArrayList<GraphLatticeNode> newly_expanded_glns = new ArrayList<GraphLatticeNode>();
		Iterator<GraphLatticeNode> accepted_gln_iterator = this.getAllAcceptedNodes().iterator();				// adding candidate nodes to this itr screws it up - will expand more than once!
		while( accepted_gln_iterator.hasNext() ) {
			GraphLatticeNode accepted_gln = accepted_gln_iterator.next();	
			expandGraphLatticeNode( accepted_gln, mmrjdgs );
		}
	}

	public void expandAllAcceptedGraphLatticeNodesKeepOnlyDiscriminatingCandidates( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {
		ArrayList<GraphLatticeNode> newly_expanded_glns = new ArrayList<GraphLatticeNode>();
		Iterator<GraphLatticeNode> accepted_gln_iterator = this.getAllAcceptedNodes().iterator();				// adding candidate nodes to this itr screws it up - will expand more than once!
		while( accepted_gln_iterator.hasNext() ) {
			GraphLatticeNode accepted_gln = accepted_gln_iterator.next();	
			expandGraphLatticeNodeKeepOnlyDiscriminatingCandidates( accepted_gln, mmrjdgs );
		}
	}

	/**
	 * Exclusivity weights are taken once from the accepted nodes, so every candidate in one pass
	 * is scored against the same weights.
	 */
	public ArrayList<SortablePair<Double,GraphLatticeNode>> scoreCandidateGLNsForMaximalDiscriminativeness( Collection<GraphLatticeNode> candidate_glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_glns = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

		// exclusivity weights of the data graphs are computed once from the accepted nodes
		HashMap<ModelRectilinearJunctionDataGraph,Double> mmrjdg_exclusivity_weight_hm = getGLNExclusivityWeightsHashMapForDataGraphs( mmrjdgs );

		while( candidate_gln_iterator.hasNext() ) {

			GraphLatticeNode candidate_gln = candidate_gln_iterator.next();	

			Double score = scoreCandidateGLNForMaximalDiscriminativeness( candidate_gln, mmrjdgs, mmrjdg_exclusivity_weight_hm );
			SortablePair<Double,GraphLatticeNode> sp = new SortablePair<Double,GraphLatticeNode>(score, candidate_gln);
			scored_candidate_glns.add( sp );

		}

		return scored_candidate_glns;
	}

	// mapping restriction weight per data graph

	public HashMap<ModelRectilinearJunctionDataGraph,Double> getGLNExclusivityWeightsHashMapForDataGraphs( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		HashMap<ModelRectilinearJunctionDataGraph,Double> weight_mrjdg_hm = new HashMap<ModelRectilinearJunctionDataGraph,Double>();
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mmrjdgs.iterator();
		while( mrjdg_iterator.hasNext() ) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			double weight = getGLNExclusivityWeightForDataGraph( mrjdg );
			weight_mrjdg_hm.put( mrjdg, weight );
		}

		return weight_mrjdg_hm;

	}


	// accumulate
	// if 1 mapping, weight = 1
	// if N mapping, weight = 1/N
	public double getGLNExclusivityWeightForDataGraph( ModelRectilinearJunctionDataGraph ref_mrjdg ) {

		double weight_sum = 0.0;

		// collect all of the gln's that map to this data graph
		HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
		Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();
		while( gln_iterator.hasNext() ) {
			GraphLatticeNode gln = gln_iterator.next();
			GraphNodeMappingSet ref_gnms	= gln.getMappingSetForDataGraph( ref_mrjdg );
			// set of gln's  that map to this datagraph
			if( ref_gnms == null )
				continue;
			// rules on weights:
			// 1. if it only maps to one, s/he's exclusive - weight 1.0 to that dg
			// 2. if more, weight is diluted by count of mappings in that model to all others 
			int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
			// This skip prevents dividing by zero.
			if( ref_dgs_mapped_count == 0 )
				continue;
			// A node mapping 4 graphs adds 0.25 to each of them. A node that is exclusive to one
			// graph adds 1.0.
			double weight = 1.0 / (double)ref_dgs_mapped_count;
			weight_sum += weight;
		}
		return weight_sum;
	}

	// for each data graph mapped to in this gln, divide the gln's exclusivity by that data graph's exclusivity weight
	// final score is then sum of each of these
	public Double scoreCandidateGLNForMaximalDiscriminativeness( 
			GraphLatticeNode candidate_gln, 
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, 
			HashMap<ModelRectilinearJunctionDataGraph,Double> mmrjdg_exclusivity_weight_hm ) {

			double candidate_gln_helpfulness_score = 0.0;	

			ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs_mapped_to_by_gln = candidate_gln.getDataGraphsMappedTo();
			int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
			
			// can't map to just one so we can't improve the average
			if( num_mapping_sets == 1)
				return 0.0;

			// criterion for continuing: there's a mapping set for this gln such that the map score satisfies the threshold
			boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
			if( !exists_acceptable_mapping_p )
					return 0.0;

			// A candidate mapping 3 graphs has exclusivity 1/3. On a graph whose weight is 0.5 it
			// contributes 0.667.
			double gln_exclusivity = 1.0 / (double)num_mapping_sets;

			// for all mrjdgs that this gln 'covers' or maps, sum gln-exclusivity over gln-overlap
			// ie freedom from restriction divided by restriction on mrjdg, summed over all mrjdgs
			Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdgs_mapped_to_by_gln.iterator();
			while( mrjdg_iterator.hasNext() ) {
				ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
				// Every graph this candidate maps to must be a key here, or unboxing the null
				// throws. A graph that no accepted node maps to has weight 0, which makes this
				// term Infinity and ranks the candidate above every finite score.
				double mrjdg_exclusivity_weight = mmrjdg_exclusivity_weight_hm.get( mrjdg );
				double candidate_gln_helpfulness_on_this_mrjdg = gln_exclusivity / mrjdg_exclusivity_weight; 
				candidate_gln_helpfulness_score += candidate_gln_helpfulness_on_this_mrjdg;
			}
			return candidate_gln_helpfulness_score;

	}

  // determine whether any pair of mappingsets in the gln has at least one
  // 'acceptable' mapping between them
  public boolean determineGLNMappingSetCoCorrespondence
    (GraphLatticeNode gln, double mapping_correspondence_score_threshold) {
    // Pairs are taken once each with ms2_i > ms1_i, so fewer than two mapping sets always gives
    // false. The scan stops at the first pair that has an acceptable mapping.
    ArrayList<GraphNodeMappingSet> mapping_sets = gln.getAllMappingSets();
    for (int ms1_i=0; ms1_i<mapping_sets.size(); ms1_i++) {
      GraphNodeMappingSet gnms1 = mapping_sets.get(ms1_i);
      for (int ms2_i=ms1_i+1; ms2_i<mapping_sets.size(); ms2_i++) {
        GraphNodeMappingSet gnms2 = mapping_sets.get(ms2_i);
        boolean exists_acceptable_mapping_p =
          GraphNodeMapping.doesThereExistAnAcceptableMapping(gnms1, gnms2, mapping_correspondence_score_threshold);
        if (exists_acceptable_mapping_p) return true;
      }
    }
    return false;
  }

  // jumpstart lattice-node mapping process
  public void jumpstart(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    jumpstartPrimitiveGLNs(mrjdg_list);
  }

  public void jumpstartPrimitiveGLNs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    matchMRJDGs(mrjdg_list);
    // This iteration relies on expansions being larger than level 1. Adding to the level-1 set
    // while iterating it would throw ConcurrentModificationException.
    Iterator<GraphLatticeNode> gln_iterator = getNodesAtLevel(1).iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      expandGraphLatticeNode(gln, mrjdg_list);
    }
    // Scans run from level 1 to m_total_levels_so_far, so level 2 is always included after the
    // jumpstart, even when no extension was generated.
    m_total_levels_so_far = Fmath.max(2, m_total_levels_so_far);
  }


  public void expandMaximalMappingGLNs(int num_times, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    int iteration = 1;
    for ( int i=0; i<num_times; i++) {
      GraphLatticeNode gln_to_expand = getWeightedMaximalMappingCountCandidateGLN();
      // no candidate left, or the best one has no mappings
      if (gln_to_expand == null || gln_to_expand.getMappingCount() == 0) return;
            
      // Accepting first takes the node out of the candidate set, so the next pass cannot select it
      // again. Its children then enter as candidates.
      acceptGraphLatticeNode(gln_to_expand);
      int new_gln_count =
        expandGraphLatticeNode(gln_to_expand, mrjdg_list).size();
      DebugOutput.println
        (iteration++ +" expanded "+gln_to_expand.toString()+" level "+gln_to_expand.getSubgraphSize()+
         " based on "+gln_to_expand.getMappingCount()+" mappings.  Num new glns: "+new_gln_count+
         "  new gl gnode_count: "+this.getNodeCount());
    }
        
  }

  // select the GraphLatticeNode with the Maximal MappingCount
  public GraphLatticeNode getMaximalMappingCountCandidateGLN () {
    // Starting at 0 with a strict > means a node with zero mappings is never chosen, and null
    // comes back when no candidate has any. On a tie the first node met wins: lower levels first,
    // then HashSet order.
    int max_mapping_count = 0;
    GraphLatticeNode max_mapping_count_gln = null;
    for (int level_i=1; level_i<=m_total_levels_so_far; level_i++) {
      HashSet<GraphLatticeNode> candidate_glns_at_level = getCandidateNodesAtLevel(level_i);
      Iterator<GraphLatticeNode> gln_iterator = candidate_glns_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        int this_gln_mapping_count = gln.getMappingCount();
        if (this_gln_mapping_count > max_mapping_count) {
          max_mapping_count = this_gln_mapping_count;
          max_mapping_count_gln = gln;
        }
      }
    }
    return max_mapping_count_gln;
  }

  /**
   * With weight 1.0 the score grows linearly with subgraph size.
   */
  public double m_depth_weighting_for_selecting_max_count_candidate_node = 1.0; // favor depth
  public void setDepthWeightingForSelectingMaxCountCandidateNode(double val) {
    m_depth_weighting_for_selecting_max_count_candidate_node = val; }

  // select the GraphLatticeNode with the Maximal weighted MappingCount
  public GraphLatticeNode getWeightedMaximalMappingCountCandidateGLN () {
    double max_mapping_count_score = 0;
    GraphLatticeNode max_mapping_count_score_gln = null;
    for (int level_i=1; level_i<=m_total_levels_so_far; level_i++) {
      HashSet<GraphLatticeNode> candidate_glns_at_level = getCandidateNodesAtLevel(level_i);
      Iterator<GraphLatticeNode> gln_iterator = candidate_glns_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        int this_gln_mapping_count = gln.getMappingCount();
        // Example: 5 mappings at subgraph size 3 with weight 1.0 score 5 * 3 = 15. With weight 0.0
        // the score is just the count, 5.
        double this_gln_mapping_count_score = 
          this_gln_mapping_count * Fmath.pow(gln.getSubgraphSize(), m_depth_weighting_for_selecting_max_count_candidate_node);
        if (this_gln_mapping_count_score > max_mapping_count_score) {
          max_mapping_count_score = this_gln_mapping_count_score;
          max_mapping_count_score_gln = gln;
        }
      }
    }
    return max_mapping_count_score_gln;
  }

  public void expandMaximalNodeTypeDiversityGLNs
    (int num_times, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    int iteration = 1;
    for ( int i=0; i<num_times; i++) {
      ArrayList<GraphLatticeNode> glns_to_expand = getWeightedMaximalNodeTypeDiversityCandidateGLNs();
      Iterator<GraphLatticeNode> gln_iterator = glns_to_expand.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln_to_expand = gln_iterator.next();
        // This return leaves the whole method, so the remaining tied nodes and all remaining
        // passes are skipped. An empty selection makes a pass do nothing.
        if (gln_to_expand.getMappingCount() == 0) return;
            
        acceptGraphLatticeNode(gln_to_expand);
        int new_gln_count =
          expandGraphLatticeNode(gln_to_expand, mrjdg_list).size();
        DebugOutput.println
          (iteration++ +" expanded "+gln_to_expand.toString()+" level "+gln_to_expand.getSubgraphSize()+
           " entropy "+
           Util.truncateDoubleString(gln_to_expand.getJunctionTypeEntropy(), 4)+
           " based on "+gln_to_expand.getMappingCount()+" mappings to "+
           gln_to_expand.getDataGraphsMappedToCount()+" dgs.  Num new glns: "+new_gln_count+
           "  new gl gnode_count: "+this.getNodeCount());
      }
    }
        
  }

  /**
   * With weight 0.0, pow(size, 0) is 1, so the score is the entropy alone.
   */
  public double m_depth_weighting_for_selecting_max_diversity_candidate_node = 0.0; // diversity alone
  public void setDepthWeightingForSelectingMaxDiversityCandidateNode(double val) {
    m_depth_weighting_for_selecting_max_diversity_candidate_node = val; }

  /**
   * These static fields hold the last parent/child pair that mapped inconsistently, and the last
   * set of redundant nodes, for later inspection.
   */
  public static GraphLatticeNode m_test_parent_gln;
  public static GraphLatticeNode m_test_child_gln;
  public static ArrayList<GraphLatticeNode> m_redundant_glns;

  // select the GraphLatticeNodes with the Maximal weighted junction type entropy
  public ArrayList<GraphLatticeNode> getWeightedMaximalNodeTypeDiversityCandidateGLNs () {
    // Zero-entropy nodes can never be selected. Equal scores are collected by exact double
    // comparison, so every tied node is returned.
    double max_diversity_score = 0;
    ArrayList<GraphLatticeNode> max_score_glns = new ArrayList<GraphLatticeNode>();
    for (int level_i=1; level_i<=m_total_levels_so_far; level_i++) {
      HashSet<GraphLatticeNode> candidate_glns_at_level = getCandidateNodesAtLevel(level_i);
      Iterator<GraphLatticeNode> gln_iterator = candidate_glns_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        if (gln.getDataGraphsMappedToCount() < 2) {
          continue; // this node fails to qualify as a DiversityCandidate
          // unless it maps to at least two distinct model instances
        }
        double this_gln_junction_type_diversity = gln.getJunctionTypeEntropy ();
        // Example: entropy 1.5 at subgraph size 4 with weight 1.0 scores 6.0.
        double this_gln_diversity_score = 
          this_gln_junction_type_diversity * 
          Fmath.pow(gln.getSubgraphSize(), m_depth_weighting_for_selecting_max_diversity_candidate_node);

        if (this_gln_diversity_score > max_diversity_score) {
          max_diversity_score = this_gln_diversity_score;
          max_score_glns = new ArrayList<GraphLatticeNode>();
          max_score_glns.add(gln);
                    
        } else if ( this_gln_diversity_score == max_diversity_score) { // if there's a tie, take them both
          max_score_glns.add(gln);
        }
      }
    }
    return max_score_glns;
  }

  /**
   * expand the GraphLatticeNodes in this collection
   * @return total number of new GLNs created.
   */

  public int expandGraphLatticeNodes(Collection<GraphLatticeNode> gln_list,
                                     ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
    int gln_count = 0;
    int expansion_count = 0;
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      DebugOutput.print(".");
      // Progress marks: a dot per node, plus the running count at 0, 100, 200 and so on.
      if ((gln_count % 100) == 0) {DebugOutput.print(""+gln_count);}
      gln_count++;

      int this_gln_expansion_count = expandGraphLatticeNode(gln, mrjdg_list).size();
      expansion_count += this_gln_expansion_count;
    }
    return expansion_count;
  }
    
  /**
   * Create all GraphNodeLatticenodes that are one extension of the tempate pattern gln
   * @return an ArrayList of all GraphLatticeNodes that expands gln.
   */

  public ArrayList<GraphLatticeNode> expandGraphLatticeNode
    (GraphLatticeNode gln, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        
    // new_gln ends up as the last generated extension. It is read after the loop only to update
    // the level count, on the assumption that all extensions share one subgraph size.
    GraphLatticeNode new_gln = null;
    HashMap<String, int[]> hm_extension_options = gln.getExtensionOptions();
    ArrayList<GraphLatticeNode> new_glns =
      generateExtensionsToGraphLatticeNode(gln, hm_extension_options);
        
    Iterator<GraphLatticeNode> gln_iterator = new_glns.iterator();
    while (gln_iterator.hasNext()) {
      new_gln = gln_iterator.next();
            
      // match expanded gl templates to all known model fragments
      Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
      int mapping_count = 0;
            
      while (mrjdg_iterator.hasNext()) {
        ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
        GraphNodeMappingSet mapping_set =
          GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(new_gln, mrjdg);
        if (mapping_set != null) {
          new_gln.registerDataGraph(mrjdg, mapping_set);
          mapping_count += mapping_set.getMappingSetSize();
        }
      }
      // The node's own count must equal the sum of its registered mapping-set sizes. A mismatch is
      // reported, but the node is still kept.
      if (new_gln.getMappingCount() != mapping_count) {
        DebugOutput.println("Problem in mapping count counting"); s.pause();
      }

      // This runs after every data graph is registered, so the options reflect all mapping sets.
      new_gln.establishExtensionOptionsFromAllMappingSets();
            
    }
    // Every extension becomes a candidate, including those with no mappings at all.
    addGraphLatticeNodes(new_glns, true);
    if (new_gln != null) { // just to get a val for the next line
      m_total_levels_so_far = Fmath.max(m_total_levels_so_far, new_gln.getSubgraphSize());
    }
    return new_glns;
  }

  /**
   * Create all GraphNodeLatticenodes that are one extension of the template pattern
   * gln, but keep as candidates only those that map to fewer data graphs than
   * the gln we're expanding.  Extensions that map to as many data graphs as the
   * parent are removed as candidates.
   * @return an ArrayList of the kept GraphLatticeNodes that expand gln.
   */
  public ArrayList<GraphLatticeNode> expandGraphLatticeNodeKeepOnlyDiscriminatingCandidates
    (GraphLatticeNode parent_gln, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        
    GraphLatticeNode child_gln = null;
    HashMap<String, int[]> hm_extension_options = parent_gln.getExtensionOptions();
    ArrayList<GraphLatticeNode> child_glns =
      generateExtensionsToGraphLatticeNode(parent_gln, hm_extension_options);
    ArrayList<GraphLatticeNode> ok_child_glns = new ArrayList<GraphLatticeNode>();
    ArrayList<GraphLatticeNode> rejected_child_glns = new ArrayList<GraphLatticeNode>();
    // This count is taken from the parent before any child is matched.
    int parent_dgs_mapped_to_count = parent_gln.getDataGraphsMappedToCount();
       
    Iterator<GraphLatticeNode> gln_iterator = child_glns.iterator();
    while (gln_iterator.hasNext()) {
      child_gln = gln_iterator.next();
      // match expanded gl templates to all known model fragments
      Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
      int child_mapping_count = 0;
      int child_dgs_mapped_to_count = 0;
            
      while (mrjdg_iterator.hasNext()) {
        ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
        GraphNodeMappingSet mapping_set =
          GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(child_gln, mrjdg);
        if (mapping_set != null) {
          child_gln.registerDataGraph(mrjdg, mapping_set);
          child_mapping_count += mapping_set.getMappingSetSize();
          // A non-null but empty mapping set is registered but does not count as a data graph
          // mapped to.
          if (mapping_set.getMappingSetSize() > 0) {
            child_dgs_mapped_to_count++;
          }
        }
      }
      if (child_gln.getMappingCount() != child_mapping_count) {
        DebugOutput.println("Problem in mapping count counting"); s.pause();
      }

      // A child should never map to more data graphs than its parent. Such a child is reported and
      // placed in neither list, so it is neither added nor expanded.
      if (child_dgs_mapped_to_count > parent_dgs_mapped_to_count) {
        m_test_child_gln = child_gln;
        m_test_parent_gln = parent_gln;
        DebugOutput.println
          ("Problem in mapping count counting, child maps to "+child_dgs_mapped_to_count+
           " more dgs than parent "+parent_dgs_mapped_to_count+"  "+parent_gln.toString());
        s.pause();
      } else if (child_dgs_mapped_to_count == parent_dgs_mapped_to_count) {
        // A child mapping to exactly as many data graphs as the parent does not discriminate. It
        // is not added to the lattice here.
        rejected_child_glns.add(child_gln);
      } else if (child_dgs_mapped_to_count < parent_dgs_mapped_to_count) {
        ok_child_glns.add(child_gln);
        // Extension options are built only for kept children.
        child_gln.establishExtensionOptionsFromAllMappingSets();
      }
    }
    addGraphLatticeNodes(ok_child_glns, true);
    removeCandidateGraphLatticeNodes(rejected_child_glns);
    // The level count is taken from the first child even when that child was rejected, so levels
    // can grow when nothing is kept.
    if (child_glns.size() > 0) { // just to get a val for the next line
      child_gln = child_glns.get(0);
      m_total_levels_so_far = Fmath.max(m_total_levels_so_far, child_gln.getSubgraphSize());
    }
    return ok_child_glns;
  }


  public void clearAllMappingsStoreCountFirst() {
    clearAllMappings(true);
  }

  public void clearAllMappings() {
    clearAllMappings(false);
  }

  public void clearAllMappings(boolean store_count_p) {
    Iterator<GraphLatticeNode> gln_iterator = getAllNodes().iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      gln.clearAllMappings(store_count_p);
    }
  }

  public void clearAllMappingsUpToLevelN(int up_to_level_n) {
    for (int level_i=1; level_i<=up_to_level_n; level_i++) {
      HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);
      Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        gln.clearAllMappings(false);
      }
    }
  }

  public void clearAllMappingsAtAndAboveLevel(int starting_level_to_clear) {
    // This bound comes from m_total_levels_so_far, while the up-to-level method takes the caller's
    // bound.
    for (int level_i=starting_level_to_clear; level_i<=m_total_levels_so_far; level_i++) {
      HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);
      Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        gln.clearAllMappings(false);
      }
    }
  }

  public void clearAllMappingsAtLevel(int level_to_clear) {
    HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_to_clear);
    Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      gln.clearAllMappings(false);
    }
  }
        
  public void clearAllMappingsForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
    Iterator<GraphLatticeNode> gln_iterator = getAllNodes().iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      gln.clearMappingSetsForDataGraph(mrjdg);
    }
  }

  public void clearAllMappingCountStorage() {
    Iterator<GraphLatticeNode> gln_iterator = getAllNodes().iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      gln.clearMappingCountStorage();
    }
  }

  public void checkForGLNsMaxedOutMappingSetCountAndClearExcessMappings() {
    Iterator<GraphLatticeNode> gln_iterator = getAllNodes().iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      gln.checkForMaxedOutMappingSetCountAndClearExcessMappings();
    }
  }

  /** 
   * add a list of GraphLatticeNode objects to the appropriate HashSet in the
   * ArrayList m_graph_lattice_nodes.
   * 
   * @param gln_list the ArrayList of GraphLatticeNode objects to add.
   */

  public void addGraphLatticeNodes(ArrayList<GraphLatticeNode> gln_list, boolean add_as_candidate_p) {
    if (gln_list == null) return;
    Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      addGraphLatticeNodeToLattice(gln, add_as_candidate_p);
    }
  }


  /** 
   * add this GraphLatticeNode to the appropriate HashSet in the
   * ArrayList m_graph_lattice_nodes.
   * 
   * @param gln the GraphLatticeNode to add.
   */

  public void addGraphLatticeNodeToLattice(GraphLatticeNode gln, boolean add_as_candidate_p) {
    // The level index is the subgraph size, so index 0 of each per-level list is never filled by
    // size-1 nodes.
    int level = gln.getSubgraphSize();
    // Only one layer is added per call, so level may be at most the current list size. Example:
    // with size 3 (levels 0..2), level 3 adds a layer, but level 4 would fail on get.
    if (m_graph_lattice_nodes.size() <= level) { // add a new layer
      m_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
      m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
      m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
    }
    HashSet<GraphLatticeNode> nodes_at_level = m_graph_lattice_nodes.get(level);
    // A node already present is left untouched. It is not made a candidate again even when
    // add_as_candidate_p is true. Membership uses GraphLatticeNode's equals and hashCode.
    if (nodes_at_level.contains(gln)) return;
    nodes_at_level.add(gln);
    // m_primitive_junction_counts_to_gl_nodes_at_level is not grown here, so it must already hold
    // a map for this level.
    HashMap<String, ArrayList<GraphLatticeNode>> primitive_count_gln_hashmap =
      m_primitive_junction_counts_to_gl_nodes_at_level.get(level);
    String primitive_count_string = gln.primitiveTypeCountsToString();
    ArrayList<GraphLatticeNode> same_primitive_count_glns =
      primitive_count_gln_hashmap.get(primitive_count_string);
    if (same_primitive_count_glns == null) {
      same_primitive_count_glns = new ArrayList<GraphLatticeNode>();
      primitive_count_gln_hashmap.put(primitive_count_string, same_primitive_count_glns);
    }
    same_primitive_count_glns.add(gln);
    if (add_as_candidate_p) {
      HashSet<GraphLatticeNode> candidate_nodes_at_level = m_candidate_graph_lattice_nodes.get(level);
      candidate_nodes_at_level.add(gln);
    }
  }

  /** 
   * Move a list of GraphLatticeNode objects to the appropriate 'accepted' HashSet in the
   * ArrayList m_accepted_graph_lattice_nodes.
   * 
   * @param gln_list the list of GraphLatticeNode objects to move from candidate to accepted
   */

  public void acceptGraphLatticeNodes(HashSet<GraphLatticeNode> gln_list) {
    if (gln_list == null) return;
    Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      acceptGraphLatticeNode(gln);
    }
    
  }
  public void acceptGraphLatticeNodes(ArrayList<GraphLatticeNode> gln_list) {
    if (gln_list == null) return;
    Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      acceptGraphLatticeNode(gln);
    }
  }

  /** 
   * Move this GraphLatticeNode to the appropriate 'accepted' HashSet in the
   * ArrayList m_accepted_graph_lattice_nodes.
   * 
   * @param gln the GraphLatticeNode to accept.
   */

  public void acceptGraphLatticeNode(GraphLatticeNode gln) {
    
    int level = gln.getSubgraphSize();
    if (m_accepted_graph_lattice_nodes.size() <= level) { // add a new layer
      m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
    }
    HashSet<GraphLatticeNode> accepted_nodes_at_level = m_accepted_graph_lattice_nodes.get(level);
    // Accepting an already accepted node is a no-op.
    if (accepted_nodes_at_level.contains(gln)) return;

    // Accepting can add at most one layer to each list, with the same one-level-at-a-time limit as
    // adding.
    if (m_candidate_graph_lattice_nodes.size() <= level) { // add a new layer
      m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
    }
    HashSet<GraphLatticeNode> candidate_nodes_at_level = m_candidate_graph_lattice_nodes.get(level);

    // Removal comes before adding, so an accepted node is never also left as a candidate at its
    // level.
    candidate_nodes_at_level.remove(gln);
    accepted_nodes_at_level.add(gln);
  }


  /** 
   * remove all GraphLatticeNode objects from the 'candidate' HashSets in the
   * ArrayList m_candidate_graph_lattice_nodes, from the top level down.
   * 
   * @return true if every removal succeeded.
   */

  public boolean removeAllCandidateGraphLatticeNodes() {
    boolean ok_p = true;
    // Levels are cleared from the top down to level 1.
    for (int level_i=m_total_levels_so_far; level_i>=1; level_i--) {
      boolean this_ok_p = removeAllCandidateGLNsAtLevel(level_i);
      // this_ok_p is computed on its own line so every level is processed even after a failure.
      // Writing ok_p && removeAll...(level_i) would short-circuit and skip the remaining levels.
      ok_p = ok_p && this_ok_p;
    }
    return ok_p;
  }

  public boolean removeAllCandidateGLNsAtLevel(int level_i) {
    boolean ok_p = true;
    // iterate over a copy, since removal changes the candidate set
    HashSet<GraphLatticeNode> level_i_glns_clone =
      (HashSet<GraphLatticeNode>) getCandidateNodesAtLevel(level_i).clone();
    ok_p = removeCandidateGraphLatticeNodes(level_i_glns_clone);
    return ok_p;
  }

  /** 
   * remove a list of GraphLatticeNode objects from the appropriate 'candidate' HashSet in the
   * ArrayList m_candidate_graph_lattice_nodes.
   * 
   * @param gln_list the GraphLatticeNode objects to remove.
   */

  public boolean removeCandidateGraphLatticeNodes(Collection<GraphLatticeNode> gln_list) {
    boolean ok_p = true;
    Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      // &= does not short-circuit, so removal is attempted for every node and one failure makes
      // the result false.
      ok_p &= removeCandidateGraphLatticeNode(gln);
    }
    return ok_p;
  }

    /** Removes a candidate node and its struts from the lattice.
     *  If the node supports an accepted node that has no accepted
     *  parent, nothing is removed and false is returned, otherwise
     *  true is returned.
     */

    public boolean removeCandidateGraphLatticeNode(GraphLatticeNode gln) {
	// Upward struts lead to the nodes this one supports. The refusal check is done in full before
	// anything is unlinked, so a refused removal leaves the lattice unchanged.
	HashMap<String, Strut> upward_struts = gln.getUpwardStruts();
	if (upward_struts.size() > 0) {
	    // if this node supports an accepted node that has no
	    // accepted parent, this node cannot be removed.
	    ArrayList<GraphLatticeNode> supported_glns =
		Strut.gatherUpwardGLNsFromStruts(upward_struts);
	    Iterator<GraphLatticeNode> supported_gln_iterator =
		supported_glns.iterator();
	    while (supported_gln_iterator.hasNext()) {
		GraphLatticeNode
		    supported_gln = supported_gln_iterator.next();
		if (isGLNAccepted(supported_gln) &&
		    !isAnyParentGLNAccepted(supported_gln)) {
		    DebugOutput.println("cannot removeCandidateGraphLatticeNode " +
					gln.toString() + " at level " +
					gln.getSubgraphSize() +
					" because it supports an accepted " +
					"GLN that has no accepted support");
		    return false;
		}
	    }
	}

	// Each supported node loses its downward strut back to gln. Then each parent below loses its
	// upward strut to gln. After both steps, no strut refers to gln.
	if (upward_struts.size() > 0) {
	    Iterator<Strut> strut_iterator =
		upward_struts.values().iterator();
	    while (strut_iterator.hasNext()) {
		Strut strut = strut_iterator.next();
		GraphLatticeNode supported_gln = strut.m_child;
		// remove the downward strut from the supported node
		supported_gln.removeDownwardStrut(strut);

		DebugOutput.print("!");
	    }
	}
	Strut[] downward_struts = gln.getDownwardStruts();
	for (int i=0; i<downward_struts.length; i++) {
	    Strut strut = downward_struts[i];
	    // Downward strut arrays may hold null entries, which are skipped.
	    if(strut == null) {
		continue;
	    }

	    GraphLatticeNode parent_gln = strut.m_parent;

	    // remove the upward strut from the parent node
	    parent_gln.removeUpwardStrut(strut);
	}
	int gln_subgraph_size = gln.getSubgraphSize();
	if (m_graph_lattice_nodes.size() <= gln_subgraph_size) {
	    m_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	    m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	    m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	}

	HashSet<GraphLatticeNode> nodes_at_level =
	    m_graph_lattice_nodes.get(gln_subgraph_size);
	HashSet<GraphLatticeNode> candidate_nodes_at_level =
	    m_candidate_graph_lattice_nodes.get(gln_subgraph_size);
	HashMap<String, ArrayList<GraphLatticeNode>> primitive_junction_counts_to_gl_nodes_at_level_hm =
	    m_primitive_junction_counts_to_gl_nodes_at_level.get(gln_subgraph_size);

	// The node leaves the all-nodes and candidate sets only. The accepted sets are not touched
	// here.
	nodes_at_level.remove(gln);
	candidate_nodes_at_level.remove(gln);
	String primitive_count_string =
	    gln.primitiveTypeCountsToString();
	// remove only this node from the list of nodes with the same counts
	ArrayList<GraphLatticeNode> same_primitive_count_glns =
	    primitive_junction_counts_to_gl_nodes_at_level_hm.get(primitive_count_string);
	if (same_primitive_count_glns != null) {
	    same_primitive_count_glns.remove(gln);
	    // The emptied key is dropped so that a later equivalence check at this level returns null
	    // at once instead of iterating an empty list.
	    if (same_primitive_count_glns.isEmpty()) {
		primitive_junction_counts_to_gl_nodes_at_level_hm.remove(primitive_count_string);
	    }
	}

	return true;
    }

    /**
     * Returns true as soon as any non-null downward strut leads to a parent found in the accepted
     * collection.
     */
    public boolean isAnyParentGLNAccepted(GraphLatticeNode supported_gln) {
	Strut[] downward_struts = supported_gln.getDownwardStruts();
	for (int strut_i=0; strut_i<downward_struts.length; strut_i++) {
	    Strut downward_strut = downward_struts[strut_i];
	    if(downward_strut == null) {
		continue;
	    }
	    GraphLatticeNode parent_gln = downward_strut.m_parent;
	    if(isGLNAccepted(parent_gln)) {
		return true;
	    }
	}
	return false;
    }

    private boolean isGLNAccepted(GraphLatticeNode gln) {
	int level = gln.getSubgraphSize();
	if (level >= m_accepted_graph_lattice_nodes.size()) {
	    return false;
	}
	HashSet<GraphLatticeNode> accepted_at_level = m_accepted_graph_lattice_nodes.get(level);
	return accepted_at_level != null && accepted_at_level.contains(gln);
    }

    public ArrayList<GraphLatticeNode>
	generateExtensionsToGraphLatticeNode(GraphLatticeNode gln,
					     HashMap<String, int[]> hm_extension_options) {
	
	ArrayList<GraphLatticeNode> new_extension_glns =
	    new ArrayList<GraphLatticeNode>();
	// the existing extension glns are hashed by primitive type count string
	HashMap<String, ArrayList<GraphLatticeNode>> local_primitive_count_hashmap =
	    new HashMap<String, ArrayList<GraphLatticeNode>>();
	// This field is static, so it is shared by every lattice. It is replaced on each call, so it
	// holds only the redundant nodes of the latest call.
	m_redundant_glns = new ArrayList<GraphLatticeNode>();
	int i;

	// an extension option holds the junction type of the new junction
	// followed by one link index per direction.
	// if a link index is -1, the corresponding direction is unconnected in
	// the new gln.

	int new_size = gln.getSubgraphSize() + 1;

	Iterator<int[]> eo_iterator =
	    hm_extension_options.values().iterator();
	while (eo_iterator.hasNext()) {
	    int[] extension_option = eo_iterator.next();
	    int[] new_junction_type_array = new int[new_size];
	    int[][] new_link_array = new int[new_size][4];
	    ArrayUtils.copy1dArray(gln.m_junction_type_array,
			       new_junction_type_array);
	    // add in the new junction type to the end of the new_junction_type_array
	    int extension_junction_type = extension_option[0];
	    // The new junction always goes last, so the old indices keep their places. For example, a
	    // 3-junction gln gives new_size 4, with the new junction at index 3 and junctions 0..2
	    // unchanged. This is why the strut below can use an identity mapping table of length 3.
	    int extension_index = new_size-1;
	    new_junction_type_array[extension_index] = extension_junction_type;
	    
	    // copy all the links from gln
	    for (i=0;i<gln.getSubgraphSize();i++) {
		ArrayUtils.copy1dArray(gln.m_link_array[i],
			       new_link_array[i]);
	    }
	    // next add in the links to the uniquely new site_model and reciprocal
	    int link_to_gln_index;
	    // for each direction
	    for (int dir=0; dir<4; dir++) {
		// this junction index to link to this direction is contained
		// in the extension option.
		// note:
		// this index into gln is the same as the index into the new
		// gln 
		link_to_gln_index = extension_option[1+dir];
		// A link index of 0 or more names a junction of gln, and that index is the same in the new
		// node. For example, an option {t, 2, -1, -1, 0} joins direction 0 to junction 2 and
		// direction 3 to junction 0, and writes the reciprocal links in the opposite directions.
		if(link_to_gln_index >= 0) {
		    // add the reciprocal link to existing gln
		    new_link_array[link_to_gln_index][oppositeDirection(dir)]
			= extension_index;
		    // add the link from the new junction
		    new_link_array[extension_index][dir]
			= link_to_gln_index;
		} else {
		    // if this direction does not connect to anything,
		    // make its link index -1 (unknown.)
		    new_link_array[extension_index][dir] = -1;
		}
	    }
	    
	    GraphLatticeNode new_gln =
		new GraphLatticeNode(new_junction_type_array, new_link_array);

	    // did this gln exist already at this level, or is there one
	    // already in the subgraph being constructed?

	    long start_time = System.nanoTime();

	    // The node is first checked against the lattice level of size new_size. A hit there is
	    // recorded in m_redundant_glns and counted. The check against extensions made earlier in
	    // this call comes below; a duplicate found there is skipped without being recorded or
	    // counted.
	    boolean redundant_p =
		isEquivalentGLNAlreadyThere(new_gln) != null;
	    long stop_time = System.nanoTime();
	    long elapsed_time = stop_time - start_time;
	    m_check_for_redundancy_time += elapsed_time;

	    if(redundant_p) {
		m_redundant_glns.add(new_gln);
		m_redundant_gln_count += 1;
		continue;
	    }


	    String primitive_count_string =
		new_gln.primitiveTypeCountsToString();
	    ArrayList<GraphLatticeNode> primitive_count_list =
		local_primitive_count_hashmap.get(primitive_count_string);
	    if (primitive_count_list != null) {
		// this count vector is already there.
		// for each gln with the same primitive count vector
		// check if they are equivalent under relabelings
		Iterator<GraphLatticeNode> same_primitive_count_gln_eterator =
		    primitive_count_list.iterator();
		GraphLatticeNode already_with_primitive_count_gln;
		while (same_primitive_count_gln_eterator.hasNext()) {
		    already_with_primitive_count_gln =
			same_primitive_count_gln_eterator.next();
		    // A null result means there is no relabeling under which the two nodes match.
		    if (new_gln.matchToAnotherGraphLatticeNode(already_with_primitive_count_gln)
			== null) {
			// no match under relabeling
			continue;
		    }
		    // this gln is equivalent to the new_gln
		    redundant_p = true;
		    break;
		}
	    } else {
		// first gln with these counts
		primitive_count_list = new ArrayList<GraphLatticeNode>();
		local_primitive_count_hashmap.put(primitive_count_string,
						  primitive_count_list);
	    }
	    
	    if (redundant_p) {
		continue;
	    }

	    // this is a new node
	    primitive_count_list.add(new_gln);
	    
	    new_extension_glns.add(new_gln);

	    // make the strut with an identity mapping table

	    int[] junction_mapping_table = new int[new_size-1];
	    
	    for (i=0;i<new_size-1; i++) {
		junction_mapping_table[i] = i;
	    }

	    Strut new_strut =
		new Strut(gln, new_gln,
			  extension_option, 
			  new_size-1,     // index of the new junction
			  junction_mapping_table);

	    // The strut is registered on both ends, so it can be walked upward from gln and downward
	    // from new_gln.
	    gln.addUpwardStrut(new_strut);
	    new_gln.addDownwardStrut(new_strut);

	    // time adding the non-parent struts
	    start_time = System.nanoTime();
	    // This runs after the parent strut is in place.
	    new_gln.addNonParentStruts(this);
	    stop_time = System.nanoTime();
	    elapsed_time = stop_time - start_time;
	    m_add_nonparent_struts_time += elapsed_time;

	}
	return new_extension_glns;
    }

    /**
     * Builds a node from the data graph and returns the equivalent lattice node, or null if the
     * lattice has none.
     */
    public GraphLatticeNode getGraphLatticeNodeToMatchDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	GraphLatticeNode target_gln = new GraphLatticeNode(mrjdg);

	return isEquivalentGLNAlreadyThere(target_gln);
    }


    public HashSet<GraphLatticeNode> getGraphLatticeNodesThatMatchToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	return getGLNsThatMatchToDataGraph(mrjdg);
    }
    public HashSet<GraphLatticeNode> getGLNsThatMatchToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	return getGLNsThatMatchToDataGraph(getAllNodes(),
					   mrjdg);
    }
   
    /** returns the nodes in gln_list that have a mapping set for mrjdg.
     */
    public HashSet<GraphLatticeNode> getGLNsThatMatchToDataGraph(Collection<GraphLatticeNode> gln_list,
							  ModelRectilinearJunctionDataGraph mrjdg) {
    
	HashSet<GraphLatticeNode> matching_gln_list = new HashSet<GraphLatticeNode>();
	GraphLatticeNode gln;
	GraphNodeMappingSet map_set;

	Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
	while (gln_iterator.hasNext()) {
	    gln = gln_iterator.next();
	    // A node counts only if a mapping set for mrjdg is already registered, so matching must
	    // have run first.
	    map_set = gln.getMappingSetForDataGraph(mrjdg);
	    if(map_set != null) {
		matching_gln_list.add(gln);
	    }
	}
	return matching_gln_list;
    }

    /** Check if a gln equivalent to gln already exists.
     * Check if an existing gln has the same number of each junction types
     * and an equivalent topology.  
     * Iterate over existing nodes that have the same
     * sizes and primitive type counts.
     * Returns the equivalent gln, or null if there is none.
     */
    public GraphLatticeNode isEquivalentGLNAlreadyThere(GraphLatticeNode gln) { 

	int subgraph_size = gln.getSubgraphSize();
	// These arrays are allocated once and passed to every matching3 call below.
	int[] mapping_array = new int[subgraph_size];
	boolean[] node_mapped_flag_array = new boolean[subgraph_size];

	String primitive_count_string =
	    gln.primitiveTypeCountsToString();
	HashMap<String, ArrayList<GraphLatticeNode>> primitive_count_gln_hashmap =
	    m_primitive_junction_counts_to_gl_nodes_at_level.get(subgraph_size);
	ArrayList<GraphLatticeNode> same_primitive_count_glns =
	    primitive_count_gln_hashmap.get(primitive_count_string);
	// When no node at this level has the same primitive counts, none can be equivalent.
	if (same_primitive_count_glns == null) {
	    return null;
	}
	Iterator<GraphLatticeNode> gln_iterator = same_primitive_count_glns.iterator();
	// The start junction is taken from the primitive type with the fewest nonzero occurrences in
	// gln. Only junctions of that type in spc_gln can be its image, so the other junctions are
	// skipped before the costly match. The result holds the type at [0] and the index at [1].
	int[] primitive_type_and_index_pair = 
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(gln.m_primitive_junction_type_counts, gln.m_junction_type_array);
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];
	while (gln_iterator.hasNext()) {
	    GraphLatticeNode spc_gln = gln_iterator.next();
	    for (int spc_gln_junction_index=0; spc_gln_junction_index<subgraph_size; spc_gln_junction_index++) {
		if(spc_gln.m_junction_type_array[spc_gln_junction_index] !=
		   start_gln_junction_type) {
		    continue;
		}
		boolean matching3_res =
		    GraphLatticeNode.matching3(gln.m_junction_type_array,
					       gln.m_link_array,
					       start_gln_junction_index,
					       spc_gln.m_junction_type_array,
					       spc_gln.m_link_array,
					       spc_gln_junction_index,
					       mapping_array,
					       node_mapped_flag_array
					       );
		if (matching3_res) {
		    return spc_gln;
		}
	    }
	}
	return null;
	
    }

    /* compare the sweep-up and the brute force matching times over multiple mrjdgs
     */

    public void compareMatchTimings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs,
				    int how_many_mrjdgs_to_use,
				    int how_many_runs_per_mrjdg) {
	int mrjdg_count = 0;
	
	double time_sum = 0.0;
	double bf_time_sum = 0.0;

	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdgs.iterator();

	while (mrjdg_iterator.hasNext() &&
	       (mrjdg_count < how_many_mrjdgs_to_use)) {
	    mrjdg_count++;
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();

	    double time;
	    time = testMatchTiming(mrjdg, how_many_runs_per_mrjdg, false);
	    time_sum += time;

	    double bf_time;
	    bf_time = testMatchTimingBruteForce(mrjdg, how_many_runs_per_mrjdg,
						false);
	    bf_time_sum += bf_time;
	}
	// If mrjdgs is empty, the loop never runs and both averages become 0.0/0.0, which is NaN.
	time_sum /= (double)mrjdg_count;
	bf_time_sum /= (double)mrjdg_count;
	DebugOutput.println("final averages levels " + m_total_levels_so_far);
	DebugOutput.println(" time: " + Util.truncateDoubleString(time_sum, 3) +
			    " bf_time: " + Util.truncateDoubleString(bf_time_sum, 3));
	
    }


    public double testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph,
					    int n_times) {
	return testMatchTimingBruteForce(data_graph, n_times, true);
    }

    public double testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph,
			    int n_times,
			    boolean tell) {
	long time_sum = 0;
	long min_time = Long.MAX_VALUE;
	// Every run starts with all mappings cleared, so each one matches from scratch. The fastest
	// run is the one reported.
	for (int count=0; count<n_times; count++) {
	    clearAllNodesMappings();
	    long this_time =
		testMatchTimingBruteForce(data_graph);
	    time_sum += this_time;
	    min_time =
		Fmath.min(min_time,
			  this_time);
	}
	// The minimum time in nanoseconds is turned into microseconds per node. For example, 2,000,000
	// ns over 500 nodes gives 4.0. With n_times 0, min_time stays Long.MAX_VALUE.
	double microseconds_per_node = min_time/(1000.0*getNodeCount());
	if (tell) {
	    DebugOutput.println(" total time: " +
				Util.formatLongWithCommas(time_sum) +
				" average time seconds: " + 1.0 * 
				time_sum/(1000000.0*n_times) + "   " +
				(time_sum/(1000.0*n_times*
					   getNodeCount())) + " microseconds / node");
	    DebugOutput.println(" min time: " +
				Util.formatLongWithCommas(min_time) +
				" min time seconds: " + 1.0 * 
				min_time/(1000000.0) + "   " +
				(min_time/(1000.0*getNodeCount())) +
				" microseconds / node");
	}
	return microseconds_per_node;

    }

    /** testMatchTimingBruteForce measures the performance for
     * matching by brute force.
     */

    public long testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesBruteForce(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = stop_time - start_time;
	return elapsed_time;
    }

    public int matchMRJDGWithGLNodesBruteForce(ModelRectilinearJunctionDataGraph data_graph) {
	int this_level_match_count;
	int total_match_count = 0;

	// Levels are indexed by subgraph size starting at 1, so index 0 is never matched.
	for (int level_i=1; level_i <= m_total_levels_so_far; level_i++) {
	    this_level_match_count =
		matchMRJDGWithGLNodesAtLevelBruteForce(level_i, data_graph);
	    total_match_count += this_level_match_count;
	}

	return total_match_count;

    }

    /** matchMRJDGWithGLNodesAtLevelBruteForce links graph lattice nodes at a
     * given level with a data graph by matching each node directly
     * to the data graph, reusing mapping sets that already exist.
     * Returns the total number of matches.
     */

    public int matchMRJDGWithGLNodesAtLevelBruteForce(int matching_level,
				    ModelRectilinearJunctionDataGraph data_graph) {

	HashSet<GraphLatticeNode> all_nodes_at_matching_level =
	    m_graph_lattice_nodes.get(matching_level);

	Iterator<GraphLatticeNode> gln_iterator =
	    all_nodes_at_matching_level.iterator();

	int total_match_count = 0;
	while (gln_iterator.hasNext()) {
	    GraphLatticeNode gl_node = gln_iterator.next();

	    GraphNodeMappingSet existing_mapping_set =
		gl_node.getMappingSetForDataGraph(data_graph);

	    // An existing mapping set is only counted, not recomputed. This is why the timing runs
	    // clear all mappings before each run.
	    if(existing_mapping_set != null) {
		total_match_count += existing_mapping_set.getMappingSetSize();
		continue;
	    }

	    // if there is no mapping set for this gln, create one.
	    // find all mappings of gl_node to data_graph
	    GraphNodeMappingSet mapping_set = 
		GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(gl_node,
									data_graph);

	    // A null set means no match. Nothing is registered, so a later call will try this node
	    // again.
	    if (mapping_set != null) {
		gl_node.registerDataGraph(data_graph, mapping_set);
		int this_num_matches =
		    mapping_set.getMappingSetSize();
		total_match_count += this_num_matches;
	    }

	}
	return total_match_count;
    }

    /** measures the performance for
     * matching of one data graph across the whole lattice
     * using the sweep-up algorithm.
     */

    public double testMatchTiming(ModelRectilinearJunctionDataGraph data_graph,
				  int n_times) {
	return testMatchTiming(data_graph, n_times, true);
    }

    public double testMatchTiming(ModelRectilinearJunctionDataGraph data_graph,
			    int n_times,
			    boolean tell) {
	long time_sum = 0;
	long min_time = Long.MAX_VALUE;
	for (int count=0; count<n_times; count++) {
	    clearAllNodesMappings();
	    long this_time =
		testMatchTiming(data_graph);
	    time_sum += this_time;
	    min_time =
		Fmath.min(min_time,
			  this_time);
	}
	// This uses the same per-node figure as the brute force timing, so the two results can be
	// compared directly.
	double microseconds_per_node = min_time/(1000.0*getNodeCount());
	if (tell) {
	    DebugOutput.println(" total time: " +
				Util.formatLongWithCommas(time_sum) +
				" average time seconds: " + 1.0 * 
				time_sum/(1000000.0*n_times) + "   " +
				(time_sum/(1000.0*n_times*
					   getNodeCount())) + " microseconds / node");
	    DebugOutput.println(" min time: " +
				Util.formatLongWithCommas(min_time) +
				" min time seconds: " + 1.0 * 
				min_time/(1000000.0) + "   " +
				(min_time/(1000.0*getNodeCount())) +
				" microseconds / node");
	}
	return microseconds_per_node;

    }

    /** testMatchTiming measures the performance for
     * matching of one data graph across the whole lattice
     * using the sweep-up algorithm.
     */

    public long testMatchTiming(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesSweepUpward(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = stop_time - start_time;
	return elapsed_time;
    }

    public void matchMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	}
    }

    public void matchMRJDGsRetainOnlyLevelNMappings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
						    int retain_mappings_only_at_level_n) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	    // The clear runs after each data graph's sweep, so that sweep still sees the lower-level
	    // mappings it builds on.
	    clearAllMappingsUpToLevelN(retain_mappings_only_at_level_n - 1);
	}
    }

    public void matchMRJDGsLimitMappings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	    // The excess mappings are trimmed after each data graph's sweep, not once at the end.
	    checkForGLNsMaxedOutMappingSetCountAndClearExcessMappings();
	}
    }

    public void unmapMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    unmapMRJDGToGLNodesSweepUpward(mrjdg);
	}
    }


    /**
     * Matching first gives every reachable level its mapping set for mrjdg. Removal then starts at
     * level 1 and climbs through upward struts. It climbs only through nodes that had a mapping
     * set, so a node with none stops the climb along that path.
     */
    public void unmapMRJDGToGLNodesSweepUpward(ModelRectilinearJunctionDataGraph mrjdg) {
	// match it upward then unmap it from the bottom level upward
	matchMRJDGWithGLNodesSweepUpward(mrjdg);

	HashSet<GraphLatticeNode> possibly_mapped_glns_next_level =
		new HashSet<GraphLatticeNode>();
	GraphLatticeNode possibly_mapped_gln_next_level;

	// first unmap all of the lowest level mappings.
	HashSet<GraphLatticeNode> level1_glns = getNodesAtLevel(1);
	Iterator<GraphLatticeNode> level1_gln_iterator =
		level1_glns.iterator();
	while (level1_gln_iterator.hasNext()) {
	    GraphLatticeNode gln = level1_gln_iterator.next();
	    GraphNodeMappingSet gnms =
		gln.getMappingSetForDataGraph(mrjdg);
	    if(gnms != null) {		    
		// remove the mapping set
		gln.removeMappingSet(gnms);

		Iterator<Strut> strut_iterator =
		    gln.getUpwardStruts().values().iterator();
		while (strut_iterator.hasNext()) {
		    Strut strut = strut_iterator.next();
		    possibly_mapped_gln_next_level = strut.m_child;

		    // this might be added more than once to possibly_mapped_glns_next_level,
		    // but that is OK because it is a hashset.

		    possibly_mapped_glns_next_level.add(possibly_mapped_gln_next_level);
		}
	    }
	}

	// now propagate unmapping up from lower level mapped nodes.
	while (possibly_mapped_glns_next_level.size() > 0) {
	    // the nodes gathered on the previous pass are processed on this pass,
	    // while the nodes they support are gathered into a new set.
	    HashSet<GraphLatticeNode> possibly_mapped_glns_this_level =
		possibly_mapped_glns_next_level;
	    // The set gathered on the last pass becomes this pass's work, and a fresh set collects the
	    // next level.
	    possibly_mapped_glns_next_level =
		new HashSet<GraphLatticeNode>();

	    Iterator<GraphLatticeNode> gln_iterator =
		possibly_mapped_glns_this_level.iterator();
	    while (gln_iterator.hasNext()) {
		GraphLatticeNode gln = gln_iterator.next();
		GraphNodeMappingSet gnms =
		    gln.getMappingSetForDataGraph(mrjdg);
		if(gnms != null) {		    
		    // remove the mapping set
		    gln.removeMappingSet(gnms);

		    Iterator<Strut> strut_iterator =
			gln.getUpwardStruts().values().iterator();
		    while (strut_iterator.hasNext()) {
			Strut strut = strut_iterator.next();
			possibly_mapped_gln_next_level = strut.m_child;

			// this might be added more than once to possibly_mapped_glns_next_level,
			// but that is OK because it is a hashset.

			possibly_mapped_glns_next_level.add(possibly_mapped_gln_next_level);
		    }

		}

	    }
	}

    }

    /**
     * Level 1 is matched by brute force. Each higher level is matched from the mappings of the
     * level below, so levels must be visited in ascending order.
     */
    public int matchMRJDGWithGLNodesSweepUpward(ModelRectilinearJunctionDataGraph data_graph) {
	int this_level_match_count;
	int total_match_count = 0;

	// first match at level 1 - the lowest level without any struts leading down.
	// use the BruteForce procedure
	total_match_count =
	    matchMRJDGWithGLNodesAtLevelBruteForce(1, data_graph);

	// now link to higher levels of site_models using the UseMappings procedure.
	for (int to_level_i=2; to_level_i <= m_total_levels_so_far; to_level_i++) {
	    this_level_match_count =
		matchMRJDGWithGLNodesAtLevelUseMappings(to_level_i, data_graph);
	    total_match_count += this_level_match_count;
	}

	return total_match_count;
    }

    public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;

    /**
     * Returns the summed mapping-set sizes over all data graphs, not the number of nodes matched;
     * each graph's matches are registered on the nodes as a side effect.
     */
    public int matchMRJDGsWithGLNodesAtLevelUseMappings(int matching_level, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	int node_match_count = 0;
	for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
	    node_match_count += matchMRJDGWithGLNodesAtLevelUseMappings(matching_level, mrjdg);
	}
	return node_match_count;
    }

    public int matchMRJDGWithGLNodesAtLevelUseMappings(int matching_level, ModelRectilinearJunctionDataGraph data_graph) {
	int total_match_count = 0;
	// A level below 1 is only logged; the lookup below still runs with it.
	if (matching_level < 1) {
	    DebugOutput.println("Error: matchMRJDGWithGLNodesAtLevelUseMappings called with matching_level " + matching_level);
	}
	// Level 1 has no parent mappings to extend, so nothing is matched here and 0 is returned.
	if (matching_level == 1) {
	    DebugOutput.println("Error: matchMRJDGWithGLNodesAtLevelUseMappings called with matching_level 1, use matchMRJDGWithGLNodesAtLevelBruteForce(1, .) instead.");
	    return 0;
	}

	HashSet<GraphLatticeNode> all_nodes_at_matching_level = m_graph_lattice_nodes.get(matching_level);
	for (GraphLatticeNode gl_node : all_nodes_at_matching_level) {
	    GraphNodeMappingSet mapping_set = gl_node.matchToDataGraphUsingParentMappings(data_graph);
	    if (mapping_set != null) {
		gl_node.registerDataGraph(data_graph, mapping_set);
		// Counts every mapping in the set, so one node can add more than 1.
		int this_num_matches = mapping_set.getMappingSetSize();
		total_match_count += this_num_matches;
	    }
	}

	return total_match_count;
    }


    public long testMatchTimingPush(ModelRectilinearJunctionDataGraph data_graph, int n_times) {
	long time_sum = 0;
	for (int count = 0; count < n_times; count++) {
	    // Mappings are cleared before each run so every timed push starts from the same state; the
	    // clearing itself is not timed.
	    clearAllNodesMappings();
	    time_sum += testMatchTimingPush(data_graph);
	}
	DebugOutput.println(" total time: " + Util.formatLongWithCommas(time_sum));
	return time_sum;
    }

    public long testMatchTimingPush(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesPushUpward(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = (stop_time - start_time);
	// Prints milliseconds, e.g. 2,500,000 ns prints 2.5.
	DebugOutput.println(" elapsed_time: " + elapsed_time/1000000.0);
	return elapsed_time;
    }

    /**
     * Returns the number of nodes mapped at levels 2 and up, not the number of mappings. Level 1
     * is not matched here: its mapping sets for data_graph must already be registered, or the
     * candidate set stays empty and nothing above level 1 is tried.
     */
    public int matchMRJDGWithGLNodesPushUpward(ModelRectilinearJunctionDataGraph data_graph) {
	int total_match_count = 0;
	HashSet<GraphLatticeNode> next_level_candidate_nodes = new HashSet<GraphLatticeNode>();

	// level 1 - find the next_level_candidate_nodes
	HashSet<GraphLatticeNode> level_1_nodes = getNodesAtLevel(1); 
	for(Iterator<GraphLatticeNode> nli = level_1_nodes.iterator(); nli.hasNext(); ) {
	    GraphLatticeNode node = nli.next();
	    GraphNodeMappingSet gnms = node.getMappingSetForDataGraph(data_graph);
	    if (gnms == null) {
		continue;
	    }
	    for(Iterator<Strut> si = node.getUpwardStruts().values().iterator(); si.hasNext(); ) {
		Strut strut = si.next();
		GraphLatticeNode next_level_node = strut.m_child;
		next_level_candidate_nodes.add(next_level_node);
	    }
	}

	// Only children (via upward struts) of nodes mapped at the previous level are tried, so a
	// level is never scanned in full.
	for (int to_level_i = 2; to_level_i <= m_total_levels_so_far; to_level_i++) {
	    HashSet<GraphLatticeNode> next_level_mapped_nodes = matchMRJDGWithGLNodesAtLevelUseMappings2(next_level_candidate_nodes, data_graph);
	    total_match_count += next_level_mapped_nodes.size();
	    // Safe to clear here because the mapped nodes are held in a separate set returned by the
	    // call above.
	    next_level_candidate_nodes.clear();
	    // now find the next level children and 
	    // put them in next_level_candidate_nodes
	    for(Iterator<GraphLatticeNode> nli = next_level_mapped_nodes.iterator(); nli.hasNext(); ) {
		GraphLatticeNode node = nli.next();
		GraphNodeMappingSet gnms = node.getMappingSetForDataGraph(data_graph);
		if (gnms == null) {
		    continue;
		}
		for(Iterator<Strut> si = node.getUpwardStruts().values().iterator(); si.hasNext(); ) {
		    Strut strut = si.next();
		    GraphLatticeNode next_level_node = strut.m_child;
		    next_level_candidate_nodes.add(next_level_node);
		}
	    }
	}

	return total_match_count;
    }

    public HashSet<GraphLatticeNode> matchMRJDGWithGLNodesAtLevelUseMappings2(HashSet<GraphLatticeNode> node_hs, ModelRectilinearJunctionDataGraph data_graph) {
	HashSet<GraphLatticeNode> actually_mapped_nodes = new HashSet<GraphLatticeNode>();
	for (GraphLatticeNode gl_node : node_hs) {
	    GraphNodeMappingSet mapping_set = gl_node.matchToDataGraphUsingParentMappings(data_graph);
	    if (mapping_set != null) {
		// Registering here lets the push loop read this mapping set back through
		// getMappingSetForDataGraph when it collects the next level's candidates.
		gl_node.registerDataGraph(data_graph, mapping_set);
		actually_mapped_nodes.add(gl_node);
	    }
	}
	return actually_mapped_nodes;
    }


    public HashSet<GraphLatticeNode> extractRepeatedNodesFromGraphLatticeAtLevel(int top_repeated, int level) {
	getNodesAtLevel(level);
	return null;
    }

     public void figureNodesMatchCountMinusLargestChildMatchCount() {
	  HashSet<GraphLatticeNode> all_nodes = getAllNodes();
	  for (Iterator<GraphLatticeNode> gln_iterator = all_nodes.iterator(); gln_iterator.hasNext(); ) {
	       GraphLatticeNode gln = gln_iterator.next();
	       gln.figureMatchCountMinusLargestChildMatchCount();
	  }
     }


     /**
      * Sorts the given list in place and returns that same list.
      */
     public static ArrayList<GraphLatticeNode> sortNodesByMatchingCount(ArrayList<GraphLatticeNode> node_list) {
	 Collections.sort(node_list, m_gln_match_count_comparator);
	 return node_list;
    }

    public static GraphLatticeNodeMatchCountComparator m_gln_match_count_comparator = new GraphLatticeNodeMatchCountComparator();
    public static GraphLatticeNodeInterestingness_A_Comparator m_gln_interestingness_A_comparator = new GraphLatticeNodeInterestingness_A_Comparator();
    public static GraphLatticeNodeInterestingness_B_Comparator m_gln_interestingness_B_comparator = new GraphLatticeNodeInterestingness_B_Comparator();

    public int m_current_sorting_comparator_type = 1; // 1 is count
    public int m_sorting_comparator_type_match_count = 1;
    public int m_sorting_comparator_type_interestingness_A = 2;
    public int m_sorting_comparator_type_interestingness_B = 3;
    public int m_sorting_comparator_type_PPDId = 4;
    /**
     * m_current_sorting_comparator_type and m_current_sorting_comparator must change together, as
     * setSortingComparatorType does.
     */
    public BinaryPredicate m_current_sorting_comparator = m_gln_match_count_comparator;

    public void setSortingComparatorType(int val) {
	if (val == m_sorting_comparator_type_match_count) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_match_count_comparator;
	} else if (val == m_sorting_comparator_type_interestingness_A) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_interestingness_A_comparator;
	} else if (val == m_sorting_comparator_type_interestingness_B) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_interestingness_B_comparator;
	} else if (val == m_sorting_comparator_type_PPDId) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = PPDRoot.ms_ppdid_comparator;
	} else {
	    // An unrecognized value leaves both the type and the comparator unchanged.
	    DebugOutput.println("unrecognized sorting_comparator_type " + val);
	}
    }

    public boolean m_histogram_profiles_of_ancestor_counts_flag = false;

    public void setHistogramProfilesOfAncestorCountsFlag(boolean val) {
	m_histogram_profiles_of_ancestor_counts_flag = val;
    }

    
    public void buildHistogramProfilesOfAncestorCounts() {
	m_count_progress = 0;
	for(int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    buildHistogramProfilesOfAncestorCountsForNodesAtLevel(level_i);
	}
	setHistogramProfilesOfAncestorCountsFlag(true);
    }

    public int m_count_progress; // used to print progress in buildHistogramProfilesOfAncestorCountsForNodesAtLevel(int) [used by buildHistogramProfilesOfAncestorCounts]

    public void buildHistogramProfilesOfAncestorCountsForNodesAtLevel(int level) {
	HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);
	for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
	    GraphLatticeNode gln = gln_iterator.next();
	    gln.m_histogram_profile_of_ancestor_counts_array = gln.buildHistogramProfileOfAncestorCounts(); // the gln object collects the data
	    // m_count_progress is reset only in buildHistogramProfilesOfAncestorCounts, so dots are
	    // printed every 1000 nodes across all levels, starting with the first node.
	    if (m_count_progress++ % 1000 == 0) {
		DebugOutput.print(".");
	    }
	}
    }
    

    public ArrayList<GraphLatticeNode> pickOutNodesContainingRepeatedCells() {
	ArrayList<GraphLatticeNode> repeated_cell_nodes = new ArrayList<GraphLatticeNode>();
	
	// Histograms are built at most once; the flag is set only after every level has been built.
	if (!m_histogram_profiles_of_ancestor_counts_flag) {
	    buildHistogramProfilesOfAncestorCounts();
	}

	// Only even levels are visited, because the repeated cell is half the level.
	for (int level_i = 2; level_i <= m_total_levels_so_far; level_i = level_i + 2) {
	    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level_i);
	    // Level 2 reads index 0 and level 4 reads index 1, i.e. the histogram for ancestors of
	    // size level_i/2.
	    int target_hpac_subgraph_size_index = (level_i/2)-1;

	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		int [] level_i2_ancestor_count_hist = gln.m_histogram_profile_of_ancestor_counts_array.get(target_hpac_subgraph_size_index);
		if (level_i2_ancestor_count_hist[2] == 1) { // has a cell repeated once at level i/2 in level i
		    repeated_cell_nodes.add(gln);
		}
	    }
	}

	return repeated_cell_nodes;
    }

	
    /**
     * Unlike pickOutNodesContainingRepeatedCells, this needs no histogram profiles.
     */
    public ArrayList<GraphLatticeNode> pickOutNodesComprisedOfATwoRepeatingUnit() { 
	ArrayList<GraphLatticeNode> repeated_cell_nodes = new ArrayList<GraphLatticeNode>();
	
	for (int level_i = 2; level_i <= m_total_levels_so_far; level_i = level_i + 2) {
	    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level_i);

	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		ArrayList<GraphLatticeNode> this_gln_repeating_ancestor = gln.findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN();
		if (this_gln_repeating_ancestor != null) {
		    repeated_cell_nodes.add(gln);
		}
	    }
	}

	return repeated_cell_nodes;
    }

    
    
    /**
     * Never returns null; nodes are appended level by level from level 1 upward.
     */
    public ArrayList<GraphLatticeNode> getNodesMappingToOnlyOneDataGraph() {
	ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();
	ArrayList<GraphLatticeNode> this_ok_node_list = new ArrayList<GraphLatticeNode>();
	for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    this_ok_node_list = getNodesMappingToOnlyOneDataGraphAtLevel(level_i); 
	    if (this_ok_node_list != null) {
		ok_node_list.addAll(this_ok_node_list);
	    }
	}
	return ok_node_list;
    }

    public ArrayList<GraphLatticeNode> getNodesMappingToOnlyOneDataGraphAtLevel(int level_i) {
	ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();
	HashSet<GraphLatticeNode> node_list = getNodesAtLevel(level_i);
	for(Iterator<GraphLatticeNode> gln_iterator = node_list.iterator(); gln_iterator.hasNext(); ) {
	    GraphLatticeNode gln = gln_iterator.next();
	    // Keeps nodes registered against exactly one data graph.
	    if (gln.getAllMappingSets().size() == 1) {
		ok_node_list.add(gln);
	    }
	}
	return ok_node_list;
    }



    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
	return compareJunctionNormalizedMatchCountVectorsForDataGraphs(mrjdg1, mrjdg2, false);
    }


    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, 
									  ModelRectilinearJunctionDataGraph mrjdg2,
									  boolean tell) {
	return compareJunctionNormalizedMatchCountVectorsForDataGraphs(mrjdg1, mrjdg2, 1, m_total_levels_so_far, tell);
    }

    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, 
									  ModelRectilinearJunctionDataGraph mrjdg2,
									  int from_level, int to_level, 
									  boolean tell) {
	// Both sweeps must run before figureNormFactor, which unboxes entries of
	// m_mrjdg_max_mapped_level_hm; a missing entry throws NullPointerException there.
	matchMRJDGWithGLNodesSweepUpward(mrjdg1); // do this first to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] mcv1 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg1, from_level, to_level);

	matchMRJDGWithGLNodesSweepUpward(mrjdg2); // do this second to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] mcv2 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg2, from_level, to_level);
	
	double norm_factor = figureNormFactor(mrjdg1, mrjdg2, from_level, to_level);
	return compareJunctionNormalizedMatchCountVectors(mcv1, mcv2, norm_factor, tell);
    }

    public double figureNormFactor(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2,
				   int from_level, int to_level) {
	double norm_factor;
	// With the full level range, the deepest mapped level is used instead of the number of levels.
	// For example, sizes 12 and 9 with max mapped levels 5 and 3 give 12 * 5 = 60. The range 2..4
	// gives 12 * 3 = 36 instead.
	if (from_level <= 1 && to_level >= m_total_levels_so_far) {
	    // full level range: scale by the deepest level either data graph was mapped to
	    int mrjdg1_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg1);
	    int mrjdg2_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg2);
	    int deepest_mapped_level = Fmath.max(mrjdg1_max_max_level, mrjdg2_max_max_level);
	    norm_factor = Fmath.max(mrjdg1.getSize(), mrjdg2.getSize()) * deepest_mapped_level;
	} else {
	    norm_factor = Fmath.max(mrjdg1.getSize(), mrjdg2.getSize()) * (to_level - from_level + 1);
	}
	return norm_factor;
    }

    /**
     * Same rule as figureNormFactor, for one data graph against a given size; the graph must
     * already have an entry in m_mrjdg_max_mapped_level_hm.
     */
    public double figureNormFactor2(ModelRectilinearJunctionDataGraph mrjdg1, int other_size, int from_level,
				    int to_level) {
	double norm_factor;
	if (from_level <= 1 && to_level >= m_total_levels_so_far) {
	    int mrjdg1_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg1);
	    norm_factor = Fmath.max(mrjdg1.getSize(), other_size) * mrjdg1_max_max_level;
	} else {
	    norm_factor = Fmath.max(mrjdg1.getSize(), other_size) * (to_level - from_level + 1);
	}
	return norm_factor;
    }

    public static final int ms_similarity_distance_type_CMD = 1; // vector_difference(v1,v2)/nf
    public static final int ms_similarity_distance_type_COSINE = 2; // cosine distance
    public static final int ms_similarity_distance_type_DICE = 3; // Dice coefficient
    public int ms_current_similarity_distance_type = ms_similarity_distance_type_CMD; // 1 for vectorDiff, 2 for cosineDistance, 3 for diceCoefficient

    public int getSimilarityDistance() {
	return ms_current_similarity_distance_type;
    }

    public static final String [] ms_simiarlity_distance_type_names;
    public String getSimilarityDistanceName() { 
	// The type code is used directly as the array index, so any value set through
	// setSimilarityDistanceType must fall inside the names array.
	return ms_simiarlity_distance_type_names[ms_current_similarity_distance_type];
    }

    public void setSimilarityDistanceType(int type) {
	ms_current_similarity_distance_type = type;
    }

    public void setSimilarityDistanceType_CMD() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_CMD;
    }

    public void setSimilarityDistanceType_COSINE() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_COSINE;
    }

    public void setSimilarityDistanceType_DICE() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_DICE;
    }

    public double compareJunctionNormalizedMatchCountVectors(double [] jnmcv1, double [] jnmcv2, double norm_factor) {
	return compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor, false);
    }

    /**
     * Only the CMD type uses norm_factor; a zero norm_factor yields Infinity or NaN. For any type
     * code other than 1, 2 or 3 the result is 0.
     */
    public double compareJunctionNormalizedMatchCountVectors(double [] jnmcv1, double [] jnmcv2, double norm_factor, boolean tell) {
	double dist = 0;
	if (ms_current_similarity_distance_type == ms_similarity_distance_type_CMD) {
	    double vd = vectorDiff(jnmcv1, jnmcv2);
	    dist = vd/norm_factor; // scale by norm_factor
	} else if (ms_current_similarity_distance_type == ms_similarity_distance_type_COSINE) {
	    dist = ArrayUtils.cosineDistance(jnmcv1, jnmcv2); 
	} else if (ms_current_similarity_distance_type == ms_similarity_distance_type_DICE) {
	    dist = diceCoefficient(jnmcv1, jnmcv2); 
	}

	if (tell) {
	    ArrayUtils.print1dArray(jnmcv1, 0, 200);
	    ArrayUtils.print1dArray(jnmcv2, 0, 200);
	}

	return dist;
    }

    /**
     * Returns the last level l such that every level from 1 through l has a node with mapping sets
     * for both data graphs. The result is 0 if level 1 has none and m_total_levels_so_far if every
     * level has one.
     */
    public int findDeepestCommonMatchLevel(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
	int level_i;
	for (level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    HashSet<GraphLatticeNode> nodes_at_level;
	    if (m_use_only_accepted_nodes_for_match_count_vectors) {
		nodes_at_level = getAcceptedNodesAtLevel(level_i);
	    } else {
		nodes_at_level = getNodesAtLevel(level_i); 
	    }

	    boolean common_match_found_p = false;
	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		GraphNodeMappingSet gnms1 = gln.getMappingSetForDataGraph(mrjdg1);
		GraphNodeMappingSet gnms2 = gln.getMappingSetForDataGraph(mrjdg2);
		if (gnms1 != null && gnms2 != null) {
		    ArrayList<GraphNodeMapping> mappings1 = gnms1.getMappingList();
		    ArrayList<GraphNodeMapping> mappings2 = gnms2.getMappingList();
		    // Both mapping sets must exist, but only one of them needs to be non-empty.
		    if (mappings1.size() > 0 || mappings2.size() > 0) {
			common_match_found_p = true;
			break;
		    }
		}
	    }
	    if (!common_match_found_p) {
		return level_i - 1;
	    }
	}
	return level_i - 1;
    }


    public double compareJNMatchCountVectorsPrintDetailed(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, int from_level, int to_level) {
	// Same order as in compareJunctionNormalizedMatchCountVectorsForDataGraphs: both sweeps must
	// run before figureNormFactor.
	matchMRJDGWithGLNodesSweepUpward(mrjdg1); // do this first to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] jnmcv1 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg1, from_level, to_level);
	matchMRJDGWithGLNodesSweepUpward(mrjdg2); // do this second to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] jnmcv2 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg2, from_level, to_level);


	double norm_factor = figureNormFactor(mrjdg1, mrjdg2, from_level, to_level);
	return compareJunctionNormalizedMatchCountVectorsPrintDetailed(jnmcv1, jnmcv2, from_level, to_level, norm_factor);
    }

  // Prints per-level sums and the nodes whose match counts differ notably, then returns the
  // normalized vector difference.
  public double compareJunctionNormalizedMatchCountVectorsPrintDetailed(double[] jnmcv1, double[] jnmcv2,
                                                                        int from_level, int to_level, double norm_factor) {
    int i = 0;
    int nonzero_count = 0;
    boolean tell_glns_p = true;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
        nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
      if (tell_glns_p) {
        DebugOutput.println(String.valueOf(level_i));
      }
      double sum1 = 0.0;
      double sum2 = 0.0;
      double diff_sum = 0.0;
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        // i runs across all levels without resetting. Both vectors must come from the same level
        // range and accepted-only setting, or they will not line up or will be too short.
        double v1 = jnmcv1[i];
        double v2 = jnmcv2[i];
        sum1 += v1;
        sum2 += v2;
        // The score is the shared amount minus the mismatch. For 3 and 1 it is 1 - 2 = -1, and for
        // 2 and 2 it is 2 - 0 = 2.
        double this_diff = Fmath.min(v1, v2) - Fmath.abs(v1 - v2);
        diff_sum += this_diff;
        if ((v1 > 0.0 || v2 > 0.0) && tell_glns_p && Fmath.abs(this_diff) > 0.5) {
          DebugOutput.println(gln.toString() + "    " + Util.truncateDoubleString(v1, 4) + "    "
                  + Util.truncateDoubleString(v2, 4) + "    " + "  diff: "
                  + Util.truncateDoubleString(this_diff, 4));
        }
        i++;
      }
      if (tell_glns_p) {
        DebugOutput.println("            " + Util.truncateDoubleString(sum1, 4) + "    "
                + Util.truncateDoubleString(sum2, 4) + "     " + Util.truncateDoubleString(diff_sum, 4));
      }
      else {
        DebugOutput.println(level_i + "       " + Util.truncateDoubleString(sum1, 4) + "    "
                + Util.truncateDoubleString(sum2, 4) + "     " + Util.truncateDoubleString(diff_sum, 4));
      }
    }
    double vd = vectorDiff(jnmcv1, jnmcv2);
    for (i = 0; i < jnmcv1.length; i++) {
      if (jnmcv1[i] > 0.0 || jnmcv2[i] > 0.0) {
        nonzero_count++;
      }
    }
    DebugOutput.println("vd: " + vd);
    // The vector difference is only divided at the end, so the per-level sums printed above are
    // not normalized.
    return vd / norm_factor;
  }

  // Sum over elements of min(a, b) - |a - b|, returned negated.
  public int vectorDiff(int[] v1, int[] v2) {
    int diff_sum = 0;
    int length = v1.length;
    for (int i = 0; i < length; i++) {
      int this_diff = Fmath.min(v1[i], v2[i]) - Fmath.abs(v1[i] - v2[i]);
      diff_sum += this_diff;
    }
    // Negating makes larger results mean more different. The double version below returns the
    // unnegated sum, where larger means more alike.
    return -diff_sum;
  }

  // Sum over elements of min(a, b) - |a - b|.
  public double vectorDiff(double[] v1, double[] v2) {
    double diff_sum = 0.0;
    int length = v1.length;
    for (int i = 0; i < length; i++) {
      double this_diff = Fmath.min(v1[i], v2[i]) - Fmath.abs(v1[i] - v2[i]);
      diff_sum += this_diff;
    }
    return diff_sum;
  }

    /**
     * Computes the Dice coefficient, 2 * sum(min) / sum(a + b). For (2, 0) against (1, 1) this
     * gives 2 / 4 = 0.5. Identical non-negative vectors give 1. If both sums are zero, the result
     * is NaN.
     */
    public double diceCoefficient(double[] v1, double[] v2) {
        double num_sum = 0.0;
        double denom_sum = 0.0;
        int length = v1.length;
        for (int i = 0; i < length; i++) {
            num_sum += 2.0 * Fmath.min(v1[i], v2[i]);
            denom_sum += v1[i] + v2[i];
        }
        double coeff = num_sum / denom_sum;
        return coeff;
    }

    /**
     * Matches both graphs first so the lattice nodes carry their mapping sets. A node is skipped
     * when both counts fall below the minimum, or both exceed the maximum, or they differ by more
     * than max_mapping_count_diff. With min 2, max 10 and diff 3: (1, 1) is skipped, (1, 3) is
     * kept, (12, 11) is skipped and (0, 5) is skipped.
     */
    public ArrayList<GraphLatticeNode> getCommonCountGLNs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2,
                                        int min_target_mapping_count, int max_target_mapping_count, int max_mapping_count_diff) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<>();
        matchMRJDGWithGLNodesSweepUpward(mrjdg1);
        matchMRJDGWithGLNodesSweepUpward(mrjdg2);
        for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
            HashSet<GraphLatticeNode> nodes_at_level;
            if (m_use_only_accepted_nodes_for_match_count_vectors) {
                nodes_at_level = getAcceptedNodesAtLevel(level_i);
            } else {
                nodes_at_level = getNodesAtLevel(level_i);
            }
            Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
            while (gln_iterator.hasNext()) {
                GraphLatticeNode gln = gln_iterator.next();
                GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg1);
                int mrjdg1_mapping_count;
                if (gnms == null) mrjdg1_mapping_count = 0;
                else mrjdg1_mapping_count = gnms.getMappingSetSize();
                gnms = gln.getMappingSetForDataGraph(mrjdg2);
                int mrjdg2_mapping_count;
                if (gnms == null) mrjdg2_mapping_count = 0;
                else mrjdg2_mapping_count = gnms.getMappingSetSize();
                if (((mrjdg1_mapping_count < min_target_mapping_count) &&
                        (mrjdg2_mapping_count < min_target_mapping_count)) ||
                        ((mrjdg1_mapping_count > max_target_mapping_count) &&
                                (mrjdg2_mapping_count > max_target_mapping_count))) continue;
                if (Fmath.abs(mrjdg1_mapping_count - mrjdg2_mapping_count) > max_mapping_count_diff) continue;
                ok_glns.add(gln);
            }//while (gln_iterator...

        }//for (int level_i...

        return ok_glns;
    }


    public int compareMatchCountVectorsForDataGraphsRaw(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
        int[] mcv1 = extractMatchCountVectorForDataGraph(mrjdg1);
        int[] mcv2 = extractMatchCountVectorForDataGraph(mrjdg2);
        // Sum of squared differences over all levels from 1. A result of 0 means every node has
        // the same match count for both graphs.
        int ssd = ArrayUtils.sumSquaredDifference(mcv1, mcv2);
        return ssd;
    }


  public int[] extractMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
    return extractMatchCountVectorForDataGraph(mrjdg, 1, m_total_levels_so_far);
  }



  public double[] extractJunctionNormalizedMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
    return extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg, 1, m_total_levels_so_far);
  }



  public void setUseOnlyAcceptedNodesForMatchCountVectors(boolean val) {
      m_use_only_accepted_nodes_for_match_count_vectors = val;
  }

  public void setAcceptedOnly(boolean val) { m_use_only_accepted_nodes_for_match_count_vectors = val; }


  public int[] extractMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg, int from_level, int to_level) {
    int num_glns = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
          num_glns += getAcceptedNodesAtLevel(level_i).size();
      }
      else {
          num_glns += getNodesAtLevel(level_i).size();
      }
    }

    // The first loop only sizes the array. Positions follow level order, then the set's iteration
    // order within a level. Vectors are comparable position by position only when taken from the
    // same node sets under the same accepted-only setting.
    int[] match_count_vector = new int[num_glns];
    int mcv_index = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
          nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
          nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        int this_gln_match_count_for_mrjdg;
        // A node with no mapping set for the graph counts as 0 matches, so every node keeps a
        // slot.
        if (gnms == null) this_gln_match_count_for_mrjdg = 0;
        else this_gln_match_count_for_mrjdg = gnms.getMappingSetSize();
        match_count_vector[mcv_index] = this_gln_match_count_for_mrjdg;
        mcv_index++;
      }

    }
    return match_count_vector;
  }


  public double[] extractJunctionNormalizedMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg, int from_level, int to_level) {
    int num_glns = 0;
    int deepest_mapped_level = -1;
    int mrjdg_size = mrjdg.getSize();
    double[] junction_weight_vector = new double[mrjdg_size];


    for (int level_i = from_level; level_i <= to_level; level_i++) {
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        num_glns += getAcceptedNodesAtLevel(level_i).size();
      }
      else {
        num_glns += getNodesAtLevel(level_i).size();
      }
    }

    double[] junction_normalized_match_count_vector = new double[num_glns];
    int mcv_index = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      // Weights are rebuilt for each level, so a junction's influence is shared only among nodes
      // of the same level.
      ArrayUtils.setArrayValues(junction_weight_vector, 0.0);
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
        nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

      // first pass: get influence for each DataGraph junction
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        if (gnms == null) {// no mapping for mrjdg at this gln, so nothing contributed.
          continue;
        }
        ArrayList<GraphNodeMapping> gln_mappings = gnms.getMappingList();
        Iterator<GraphNodeMapping> gnm_iterator = gln_mappings.iterator();
        while (gnm_iterator.hasNext()) {
          GraphNodeMapping gnm = gnm_iterator.next();
          // A node at level k stands for k junctions, so each of its mappings names k data graph
          // junctions and each adds one to that junction's tally. For example, three mappings at
          // level 2 add six counts in total.
          for (int gln_index = 0; gln_index < level_i; gln_index++) {
            int dg_junction_index = gnm.lookupDGIndexFromGLNIndex(gln_index);
            junction_weight_vector[dg_junction_index] += 1;
          }
        }
      }
      for (int dg_junction_index = 0; dg_junction_index < mrjdg_size; dg_junction_index++) {
        if (junction_weight_vector[dg_junction_index] > 0) {
          // Reciprocal weights make every covered junction contribute a total of exactly 1 across
          // the level. A junction hit by 4 mappings is worth 0.25 in each of them. Junctions never
          // hit stay at 0, which avoids dividing by zero.
          junction_weight_vector[dg_junction_index] = 1 / junction_weight_vector[dg_junction_index];
        }
      }

      // second pass: get normalized match counts based on weighted junction contributions
      gln_iterator = nodes_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        double this_gln_junction_normalized_match_count = 0.0;
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        if (gnms == null) {
          // no mapping for mrjdg at this gln, so no match count.
        }
        else {
          // Levels run upward, so this ends as the highest level with any mapping set for the
          // graph. It stays -1 if no node at any level maps it.
          deepest_mapped_level = level_i;
          ArrayList<GraphNodeMapping> gln_mappings = gnms.getMappingList();
          Iterator<GraphNodeMapping> gnm_iterator = gln_mappings.iterator();
          while (gnm_iterator.hasNext()) {
            GraphNodeMapping gnm = gnm_iterator.next();
            for (int gln_index = 0; gln_index < level_i; gln_index++) {
              int dg_junction_index = gnm.lookupDGIndexFromGLNIndex(gln_index);
              this_gln_junction_normalized_match_count += junction_weight_vector[dg_junction_index];
            }
          }
        }
        junction_normalized_match_count_vector[mcv_index] = this_gln_junction_normalized_match_count;
        mcv_index++;
      }
    }
    // The deepest mapped level is recorded only for the full level range, and this needs
    // m_mrjdg_max_mapped_level_hm to exist already. Partial ranges change nothing here.
    if ((from_level == 1) && (to_level == m_total_levels_so_far)) {
      m_mrjdg_max_mapped_level_hm.put(mrjdg, Integer.valueOf(deepest_mapped_level));
    }
    return junction_normalized_match_count_vector;

  }

    // for histogramming cluster stats
    public double m_cluster_stats_histogram_min = -2.0;
    public double m_cluster_stats_histogram_max = 1.0;
    public void setClusterStatsHistogramMin(double val) { m_cluster_stats_histogram_min = val; }
    public void setClusterStatsHistogramMax(double val) { m_cluster_stats_histogram_max = val; }


    public int[] histogramWithinClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        return histogramWithinClusterDistances(mrjdg_list, null);
    }


    /**
     * A histogram passed in is added to, not cleared, and needs at least
     * m_cluster_stats_histogram_num_bins entries. Only pairs with index2 > index1 are counted, so
     * each unordered pair appears once and no graph is compared with itself.
     */
    public int[] histogramWithinClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int[] histogram) {
        int num_mrjdgs = mrjdg_list.size();
        if (histogram == null) histogram = new int[m_cluster_stats_histogram_num_bins];
        HashMap<ModelRectilinearJunctionDataGraph, double[]> mrjdg_jnmcv_hm = m_mrjdg_jnmcv_hm;
        for (int index1 = 0; index1 < num_mrjdgs; index1++) {
            ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_list.get(index1);
            double[] jnmcv1 = mrjdg_jnmcv_hm.get(mrjdg1);
            for (int index2 = index1 + 1; index2 < num_mrjdgs; index2++) {
                ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_list.get(index2);
                double[] jnmcv2 = mrjdg_jnmcv_hm.get(mrjdg2);
                double norm_factor = figureNormFactor(mrjdg1, mrjdg2, m_cluster_gl_from_level, m_cluster_gl_to_level);
                double val = compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor);

                // Shifting by min and scaling maps [min, max) onto the bins. With the defaults -2,
                // 1 and 800 bins, 0 lands in bin floor(2 * 800 / 3) = 533. Values outside the
                // range are clamped into the first or last bin.
                val -= m_cluster_stats_histogram_min;
                int index = Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                        Fmath.floor(
                                val * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min)
                        )
                ));
                histogram[index]++;
            }
        }
        return histogram;
    }


    public int[] histogramBetweenTwoClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster1,
                                                     ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster2) {
        return histogramBetweenTwoClusterDistances(mrjdg_cluster1, mrjdg_cluster2, null);
    }

    /**
     * Every cross pair is counted, so this gives size1 * size2 entries, added into the given
     * histogram when one is passed.
     */
    public int[] histogramBetweenTwoClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster1,
                                                     ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster2, int[] histogram) {
        HashMap<ModelRectilinearJunctionDataGraph, double[]> mrjdg_jnmcv_hm = m_mrjdg_jnmcv_hm;
        if (histogram == null) histogram = new int[m_cluster_stats_histogram_num_bins];
        for (int index1 = 0; index1 < mrjdg_cluster1.size(); index1++) {
            ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_cluster1.get(index1);
            double[] jnmcv1 = mrjdg_jnmcv_hm.get(mrjdg1);
            for (int index2 = 0; index2 < mrjdg_cluster2.size(); index2++) {
                ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_cluster2.get(index2);
                double[] jnmcv2 = mrjdg_jnmcv_hm.get(mrjdg2);
                double norm_factor = figureNormFactor(mrjdg1, mrjdg2, m_cluster_gl_from_level, m_cluster_gl_to_level);
                double val = compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor);

                val -= m_cluster_stats_histogram_min;
                int index = Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                        Fmath.floor(
                                val * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min)
                        )
                ));
                histogram[index]++;
            }
        }
        return histogram;
    }


    public int[] histogramAllBetweenClusterDistances(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_list) {

        int[] histogram = new int[m_cluster_stats_histogram_num_bins];

        for (int index1 = 0; index1 < cluster_list.size(); index1++) {
            ArrayList<ModelRectilinearJunctionDataGraph> cluster1 = cluster_list.get(index1);
            for (int index2 = index1 + 1; index2 < cluster_list.size(); index2++) {
                ArrayList<ModelRectilinearJunctionDataGraph> cluster2 = cluster_list.get(index2);
                histogramBetweenTwoClusterDistances(cluster1, cluster2, histogram);
            }
        }
        // The end bins collect every clamped out-of-range value. Capping them keeps those bins
        // from dominating the plot.
        clipHistogramLastBin(histogram);
        return histogram;
    }


    public int[] histogramAllWithinClusterDistances(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_list) {

        int[] histogram = new int[m_cluster_stats_histogram_num_bins];

        for (int i = 0; i < cluster_list.size(); i++) {
            ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_list.get(i);
            histogramWithinClusterDistances(cluster, histogram);
        }
        clipHistogramLastBin(histogram);
        return histogram;
    }


    public int[] histogramMRJDGsToClusterCentroids(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs, ArrayList<Integer> cluster_index_list) {
        int[] histogram = new int[m_cluster_stats_histogram_num_bins];
        Iterator<Integer> cluster_iterator = cluster_index_list.iterator();
        while (cluster_iterator.hasNext()) {
            int cluster_index = cluster_iterator.next().intValue();
            int[] this_cluster_hist = histogramMRJDGsToClusterCentroids(mrjdgs, cluster_index);
            // Sums the per-cluster histograms. A cluster index listed twice is counted twice.
            ArrayUtils.addArrayIntoArray(this_cluster_hist, histogram);
        }//while
        return histogram;
    }



    public int[] histogramMRJDGsToClusterCentroids(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs, int cluster_index) {
        int count = 0;
        int[] histogram = new int[m_cluster_stats_histogram_num_bins];
        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdgs.iterator();
        while (mrjdg_iterator.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
            double score = scoreToCentroidCluster(mrjdg, cluster_index);
            DebugOutput.println(count++ + "  " + mrjdg.toString() + " " + score);
            score -= m_cluster_stats_histogram_min;
            // Uses the same clamped binning as the pairwise histograms, so the results are
            // directly comparable.
            int index =
                    Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                            Fmath.floor(
                                    score * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min))));
            histogram[index]++;
        }//while
        return histogram;
    }

    public int m_cluster_stats_histogram_num_bins = 800;


    public ArrayList<ModelRectilinearJunctionDataGraph> m_last_augmented_mrjdg_list;

    // Caps the first and last bins at the largest count among the inner bins.
    public void clipHistogramLastBin(int[] histogram) {
        // Only the inner bins set the cap. For a histogram of length 2 the cap is 0, so both bins
        // become 0 for non-negative counts.
        int max_val = 0;
        for (int i = 1; i < histogram.length - 1; i++) {
            max_val = Fmath.max(histogram[i], max_val);
        }
        histogram[histogram.length - 1] =
                Fmath.min(histogram[histogram.length - 1], max_val);
        histogram[0] =
                Fmath.min(histogram[0], max_val);
    }



    public void plotSimsAndThresholds(int[] sim_histogram) {
        int[] histogram_loc_passer = new int[2];
        Fplot.setPlotDisplayWindowHeight(2000);
        Fplot.setGraphSize(800, 120);
        // The two-element array receives two histogram locations, which are later passed to
        // showThresholdLocations. They must be found before that call.
        findClearClusterThresholds(sim_histogram, histogram_loc_passer);
        Fplot.fplot(sim_histogram);
        showThresholdLocations(sim_histogram, histogram_loc_passer[0], histogram_loc_passer[1]);
    }

	
	public void plotSimsAndThresholds(int[] sim_histogram, int s_min, int s_max) {
		int[] histogram_loc_passer = new int[2];
		Fplot.setPlotDisplayWindowHeight(2000);
		Fplot.setGraphSize(800, 120);

		findClearClusterThresholds(sim_histogram, s_min, s_max, histogram_loc_passer);
		Fplot.fplot(sim_histogram);
		showThresholdLocations(sim_histogram, histogram_loc_passer[0], histogram_loc_passer[1]);
	}

	
	public int[] buildTroughScoreArray(int[] histogram) {
		int[] trough_score_array = new int[histogram.length];
		for (int i = 0; i < histogram.length; i++) {
			trough_score_array[i] = figureTroughScore(histogram, i);
		}
		return trough_score_array;
	}
	
	public int figureTroughScore(int[] histogram, int center_i) {

		double left_trough_score = 0;
		double right_trough_score = 0;
		int hist_max = ArrayUtils.minAndMaxValueIn1dArray(histogram)[1];
		// When the tallest bucket is under 20, mm is 0. An empty bucket then makes the divisor 0,
		// the double division yields infinity, and the int cast at the end turns that into
		// Integer.MAX_VALUE.
		int mm = (int)(5.0 * hist_max / 100.0);
		int hist_center_val = histogram[center_i];
		
		int min_threshold = -100000;
		int max_threshold = 100000;
		
		for (int i = center_i; i >= 0; i--) {
			int hist_val = histogram[i];
			// A side's sum stops at the first bucket outside the range -100000 to 100000.
			if (histogram[i] < min_threshold || histogram[i] > max_threshold) break;
			// mm, 5% of the tallest bucket, is the lowest count a bucket can contribute, so
			// near-empty buckets do not swamp the sum. Distance is floored at 2, so the center
			// bucket and its two neighbours weigh the same. Example: hist_max 400 gives mm 20, and
			// a bucket of 3 at distance 1 adds 10000/(2*20) = 250.
			double this_ts = 10000.0 / (Fmath.max(2, (center_i - i)) * Fmath.max(histogram[i], mm));
			left_trough_score += this_ts;
		}
		for (int i = center_i; i < histogram.length; i++) {
			int hist_val = histogram[i];
			if (histogram[i] < min_threshold || histogram[i] > max_threshold) break;
			double this_ts = 10000.0 / (Fmath.max(2, (i - center_i)) * Fmath.max(histogram[i], mm));
			right_trough_score += this_ts;
		}
		// Multiplying the two sides means a bucket scores well only with low, near neighbours on
		// both sides. Each side also counts the center bucket itself.
		double trough_score = left_trough_score * right_trough_score;
		return (int)trough_score;
	}

	/**
	 * Uses a simple heuristic to find a pair of clear cluster thresholds
	 * inside a similarity histogram.
	 * <p>
	 * Each candidate bucket gets a trough score that grows as the buckets on
	 * either side of it are nearer and emptier. The bucket with the highest
	 * trough score is taken as the point of peak ambiguity.
	 */
	public double[] findClearClusterThresholds(int[] sim_histogram) {
		int[] histogram_loc_passer = new int[2];
		// The default search takes centers from 60% of the length up to, but not including, the
		// last bucket. For 100 buckets that is 60 to 98.
		return findClearClusterThresholds(sim_histogram, (int)(0.6*sim_histogram.length), sim_histogram.length-1, histogram_loc_passer);
	}
	public double[] findClearClusterThresholds(int[] sim_histogram, int[] histogram_loc_passer) {
		return findClearClusterThresholds(sim_histogram, (int)(0.6*sim_histogram.length), sim_histogram.length-1, histogram_loc_passer);
	}

	/**
	 * Uses a simple heuristic to find a pair of clear cluster thresholds
	 * inside a similarity histogram.
	 * <p>
	 * Each candidate bucket gets a trough score that grows as the buckets on
	 * either side of it are nearer and emptier. The bucket with the highest
	 * trough score is taken as the point of peak ambiguity.
	 * 
	 * @param sim_histogram to be analyzed
	 * @param min bucket to consider as the lowest possible center
	 * @param max bucket to consider as the highest possible center
	 * @param histogram_loc_passer receives the left and right threshold bucket indices
	 * @return pair of cluster threshold values
	 */
	public double[] findClearClusterThresholds(int[] sim_histogram, int min, int max, int[] histogram_loc_passer) {
		int best_trough_score = 0;
		int best_trough_index = -1;
		int length = sim_histogram.length;
		int left_i = 0;
		int right_i = 0;
		max = Fmath.min(max, length);
		// max is exclusive. Only a score above 0 replaces the best, so if none does,
		// best_trough_index stays -1 and the read of sim_histogram below throws
		// ArrayIndexOutOfBoundsException.
		for (int i = min; i < max; i++) {
			int trough_score = figureTroughScore(sim_histogram, i);
			if (trough_score > best_trough_score) {
				best_trough_score = trough_score;
				best_trough_index = i;
			}
		}
		DebugOutput.println("best_trough_index: " + best_trough_index + " best_trough_score: " + best_trough_score);
		int sum = 0;
		int count = 0;
		// Averages up to 20 buckets around the trough, from index-10 to index+9, and never reaches
		// the last bucket.
		for (int i = Fmath.max(0, (best_trough_index - 10)); i < Fmath.min((best_trough_index + 10), (sim_histogram.length-1)); i++) {
			sum += sim_histogram[i];
			count++;
		}
		DebugOutput.println("sum: " + sum + " count: " + count);
		double ave = (double)sum / (double)count;
		int v1 = sim_histogram[best_trough_index];
		// A bucket counts as a cluster edge once it reaches twice the local average, or the
		// average plus 6 when that is larger. ave 3 gives th 9, and ave 10 gives th 20.
		int th = Fmath.round(Fmath.max(ave * 2.0, ave + 6.0));
		
		DebugOutput.println("ave: " + ave + " th: " + th);
		
		// left_i and right_i stay 0 when no bucket reaches th on that side. The right scan stops
		// before max.
		for (int i = best_trough_index; i >= 0; i--) {
			if (sim_histogram[i] >= th) { left_i = i; break; };
		}
		for (int i = best_trough_index; i < max; i++) {
			if (sim_histogram[i] >= th) { right_i = i; break; };
		}
		
		double[] ret = new double[2];
		// Bucket indices map linearly onto the range from m_cluster_stats_histogram_min to
		// m_cluster_stats_histogram_max. With 100 buckets and the default range, index 70 gives -2
		// + 0.7*3 = 0.1.
		double center_th = m_cluster_stats_histogram_min + ((double)best_trough_index / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		double left_trough_threshold = m_cluster_stats_histogram_min + ((double)left_i / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		double right_trough_threshold = m_cluster_stats_histogram_min + ((double)right_i / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		
		DebugOutput.println("before adjustment left_trough_index: " + left_i + " right_trough_index: " + right_i);
		DebugOutput.println("before adjustment left_trough_threshold: " + left_trough_threshold  + " right_trough_threshold: " + right_trough_threshold);
		
		// Pulls each threshold 10% toward the trough center. A left threshold of -0.2 with a
		// center of 0.1 becomes -0.17.
		left_trough_threshold = 0.9*left_trough_threshold + 0.1*center_th;
		right_trough_threshold = 0.9*right_trough_threshold + 0.1*center_th;
		
		ret[0] = left_trough_threshold;
		ret[1] = right_trough_threshold;
		
		// Converts the adjusted thresholds back to bucket indices, truncated. With 100 buckets,
		// -0.17 becomes 1.83*100/3, which truncates to 61.
		left_i = (int)( (left_trough_threshold-m_cluster_stats_histogram_min) * (double)sim_histogram.length / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min));
		right_i = (int)( (right_trough_threshold-m_cluster_stats_histogram_min) * (double)sim_histogram.length / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min));

		DebugOutput.println("after adjustment left_trough_index: " + left_i + " right_trough_index: " + right_i);
		DebugOutput.println("left_trough_threshold: " + left_trough_threshold  + " right_trough_threshold: " + right_trough_threshold);
		

		// histogram_loc_passer needs at least two slots. It receives the adjusted indices, not the
		// ones from before adjustment.
		histogram_loc_passer[0] = left_i;
		histogram_loc_passer[1] = right_i;
		
		return ret;
	}

	public void showThresholdLocations(int[] sim_histogram, int left, int right) {
		int y0 = Fplot.GRAPH_Y0;
		int y1 = y0 + 10;
		
		// Map histogram index into x coord
		int left_x = (int)( Fplot.GRAPH_X0 + ((double)Fplot.m_GRAPH_WIDTH * (double)left/(double)sim_histogram.length) );
		int right_x = (int)( Fplot.GRAPH_X0 + ((double)Fplot.m_GRAPH_WIDTH * (double)right/(double)sim_histogram.length) );
		DebugOutput.println("left_x: " + left_x + " right_x: " + right_x);
		
		LineSegment ls1 = new LineSegment(left_x, y0, left_x, y1);
		LineSegment ls2 = new LineSegment(right_x, y0, right_x, y1);
		ls1.view();
		ls2.view();
	}

	/**
	 * Figure out maximal mapping GLNs across every possible pair in mrjdg_list
	 */
	public void findMaximalMappingGLNsPairwise(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		int count = 1;
		for (int i1 = 0; i1 < mrjdg_list.size(); i1++) {
			ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_list.get(i1);
			for (int i2 = i1+1; i2 < mrjdg_list.size(); i2++) {
				ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_list.get(i2);
				ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_pair = new ArrayList<ModelRectilinearJunctionDataGraph>();
				mrjdg_pair.add(mrjdg1);
				mrjdg_pair.add(mrjdg2);
				// getNodeCount reports the whole lattice, which keeps growing across pairs.
				DebugOutput.println(""+(count++)+" mrjdg1: " + mrjdg1.toString() + " mrjdg2: " + mrjdg2.toString() + "  num_nodes: " + getNodeCount());
				// 100000 only caps the iterations; the loop also ends when no peak GLN is found.
				findMaximalMappingGLNs(mrjdg_pair, 100000);
				// This pair's mappings are cleared before the next pair, so they do not carry
				// over.
				clearAllNodesMappings();
				System.gc();
			}
		}
	}


	/**
	 * Drives the rest of the GraphLattice to find and return the maximal
	 * mapping subgraphs for a list of already constructed
	 * ModelRectilinearJunctionDataGraph objects.
	 * 
	 */
	public ArrayList<GraphLatticeNode> findMaximalMappingGLNs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int n_times) {
		// List of data graphs which gets whittled down with each iteration
		ArrayList<ModelRectilinearJunctionDataGraph> augmented_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		ArrayList<ModelRectilinearJunctionDataGraph> last_augmented_mrjdg_list = null;
		
		// Maximal subgraph list is built up as the algorithm runs.
		ArrayList<GraphLatticeNode> maximal_subgraph_list = new ArrayList<GraphLatticeNode>();

		augmented_mrjdg_list = mrjdg_list;
		// Primitive GLNs are seeded once, from the original graphs. Later iterations work on
		// whittled copies.
		jumpstartPrimitiveGLNs(augmented_mrjdg_list);
		
		for (int count = 0; count < n_times; count++) { 
			
			matchMRJDGs(augmented_mrjdg_list);
			GraphLatticeNode peak_gln  = expandMaximalSubgraphNodeGLNChain(augmented_mrjdg_list, 100000);
			if (peak_gln == null) break;
			maximal_subgraph_list.add(peak_gln);

			// whittle down the augmented_mrjdg_list based on what peak_gln maps to
			last_augmented_mrjdg_list = augmented_mrjdg_list;
			
			// Whittling reads peak_gln's mappings to the current list, so it must run before those
			// graphs are unmapped.
			augmented_mrjdg_list = whittleDataGraphsByGraphLatticeChain(augmented_mrjdg_list, peak_gln);
			
			unmapMRJDGs(last_augmented_mrjdg_list);
			
			// Keeps the latest whittled list available after the run.
			m_last_augmented_mrjdg_list = augmented_mrjdg_list;
		}
		if ( last_augmented_mrjdg_list != null ) unmapMRJDGs(last_augmented_mrjdg_list);
		
		// Rematching the original list leaves the lattice's mappings referring to the caller's
		// graphs rather than to whittled copies.
		matchMRJDGs(mrjdg_list);
		
		return maximal_subgraph_list;
	}
	
	/**
	 * Given a maximal mapping GLN, return a list of data graphs, one per data
	 * graph, that are the whittled down versions of the orig data graphs. That is,
	 * graphs where the junctions participating in any peak_gln mapping are
	 * removed from that data graph.
	 * 
	 * @param orig_mrjdg_list - original list of candidate data graphs
	 * @param gln_to_whittle_by - a graph lattice node (GLN) for which
	 *            mappings exist to all data graphs in orig_mrjdg_list
	 * 
	 * @return whittled down list of data graphs
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> whittleDataGraphsByGraphLatticeChain(ArrayList<ModelRectilinearJunctionDataGraph> orig_mrjdg_list, GraphLatticeNode gln_to_whittle_by) {
		ArrayList<ModelRectilinearJunctionDataGraph> whittled_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		
		ModelRectilinearJunctionDataGraph whittled_mrjdg = null;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = orig_mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			// Relies on gln_to_whittle_by mapping to every graph in the list; a null set here
			// would throw.
			GraphNodeMappingSet gnms = gln_to_whittle_by.getMappingSetForDataGraph(mrjdg);
			ArrayList<GraphNodeMapping> mappings = gnms.getMappingList();
			Iterator<GraphNodeMapping> mappings_iterator = mappings.iterator();
			
			ArrayList<Integer> junctions_to_whittle_index_arraylist = new ArrayList<Integer>();
			HashSet<Integer> junctions_to_whittle_index_hs = new HashSet<Integer>();
			while (mappings_iterator.hasNext()) {
				GraphNodeMapping gnm = mappings_iterator.next();
				
				for (int i = 0; i < gnm.m_gln_to_dg_mapping.length; i++) {
					int junction_to_whittle = gnm.m_gln_to_dg_mapping[i];
					if (!junctions_to_whittle_index_hs.contains(junction_to_whittle)) {
						junctions_to_whittle_index_arraylist.add(junction_to_whittle);
						junctions_to_whittle_index_hs.add(junction_to_whittle);
					}
				}
					
				// Indices are gathered across all mappings without duplicates and passed to
				// whittleAwayJunctions in ascending order. The call runs once per mapping, and the
				// result from the last mapping, which covers the full union, is the one kept.
				Collections.sort(junctions_to_whittle_index_arraylist);
				
				int num_junctions_to_whittle = junctions_to_whittle_index_arraylist.size();
				int[] junctions_to_whittle_array = new int[num_junctions_to_whittle];
				for (int i = 0; i < num_junctions_to_whittle; i++) {
					junctions_to_whittle_array[i] = junctions_to_whittle_index_arraylist.get(i);
				}
				
				whittled_mrjdg = mrjdg.whittleAwayJunctions(junctions_to_whittle_array);
			}
			whittled_mrjdg_list.add(whittled_mrjdg);
		}
		return whittled_mrjdg_list;
	}
	
	
	/**
	 * Starting at level 2 and going up to to_level, picks at each level the
	 * candidate GLN which maps to everything in mrjdg_list with the largest
	 * minimum mapping count, accepts it and expands it; stops when no such
	 * candidate exists.
	 * <p>
	 * Also removes candidates at the levels it passes through.
	 * 
	 * @param mrjdg_list is a list of data graphs to find maximal mapping(s) to
	 * @param to_level is the highest level in the lattice to search in.
	 * @return the last GLN expanded, or null if none was
	 */
	public GraphLatticeNode expandMaximalSubgraphNodeGLNChain(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int to_level) {
		GraphLatticeNode last_gln_expanded = null;
		int iteration = 1;
		
		// Each time through, build up the next gln in a chain.
		for (int level_i = 2; level_i <= to_level; level_i++) {

			HashSet<GraphLatticeNode> candidate_glns_at_level = getNodesAtLevel(level_i); 
			// The chain ends when the lattice has no nodes at this level.
			if ( (candidate_glns_at_level == null) || (candidate_glns_at_level.size() == 0) ) return last_gln_expanded;
			Iterator<GraphLatticeNode> candidate_glns_iterator = candidate_glns_at_level.iterator();

			// Identify a candidate node that maps to all of the data graphs in mrjdg_list
			// and whose smallest mapping count over those data graphs is the largest.
			int max_min_mappings_count = 0;
			GraphLatticeNode max_min_mappings_gln = null;
			while (candidate_glns_iterator.hasNext()) {
				GraphLatticeNode gln = candidate_glns_iterator.next();
				boolean maps_to_all_dgs = true;
				// The start value lets the first graph's count set the minimum.
				int min_mappings_count = 1000000;
				Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
				while (mrjdg_iterator.hasNext()) {
					ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
					GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
					if (gnms == null) { maps_to_all_dgs = false; break; }
					int mapping_count = gnms.getMappingList().size();
					min_mappings_count = Fmath.min(min_mappings_count, mapping_count);
				}
				// Because the best starts at 0, a winner needs at least one mapping in every
				// graph. Ties keep the first candidate seen, and HashSet iteration order is
				// unspecified.
				if ((maps_to_all_dgs) && (min_mappings_count > max_min_mappings_count)) {
					max_min_mappings_count = min_mappings_count;
					max_min_mappings_gln = gln;
				}
			}
			
			GraphLatticeNode gln_to_expand = max_min_mappings_gln;
			
			// No candidate maps to all data graphs, so the chain ends here.
			if ( gln_to_expand == null ) {
				// Candidates at level 2 are never removed here; only levels 3 and up are cleared.
				if (level_i >= 3) removeAllCandidateGLNsAtLevel(level_i);
				return last_gln_expanded;
			}

			last_gln_expanded = gln_to_expand;
			acceptGraphLatticeNode(gln_to_expand);

			if (level_i >= 3) removeAllCandidateGLNsAtLevel(level_i);

			// Expand this node into candidate nodes one level higher
			expandGraphLatticeNode(gln_to_expand, mrjdg_list).size();
		}
		
		return last_gln_expanded;
	}

	/**
	 * Find the accepted GLNs which map to a data graph while none of the GLNs
	 * reached by their upward struts map to it.
	 * 
	 * @param mrjdg - data graph to find local peak GLNs for
	 * @return ArrayList<GraphLatticeNode> 
	 */
	public ArrayList<GraphLatticeNode> findLocalPeakLevelGLNsMappingToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
		
		ArrayList<GraphLatticeNode> local_peak_glns = new ArrayList<GraphLatticeNode>();
		// Levels are numbered from 1; index 0 of the level lists is not read by these loops.
		for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
			HashSet<GraphLatticeNode> glns_at_level = getAcceptedNodesAtLevel(level_i);
			
			Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();

				// Take a look if this GLN maps to the data graph
				if (gln.getMappingSetForDataGraph(mrjdg) == null) continue;

				// This GLN maps to the data graph; it is a local peak only if no upward strut leads to a GLN that also maps to it
				boolean local_peak_p = true;
				HashMap<String, Strut> upward_struts = gln.getUpwardStruts();
				if (upward_struts.size() > 0) {
					Iterator<Strut> strut_iterator = upward_struts.values().iterator();
					while (strut_iterator.hasNext()) {
						Strut strut = strut_iterator.next();
						// A mapping on the GLN an upward strut leads to means this GLN is not the
						// top match for mrjdg.
						GraphLatticeNode child_gln = strut.m_child;
						if (child_gln.getMappingSetForDataGraph(mrjdg) != null) {
							local_peak_p = false;
							break;
						}
					}
				}
				if (local_peak_p) local_peak_glns.add(gln);
				
			}
		}
		return local_peak_glns;
	}

	public int getTotalMatchCount() {
		int total_mapping_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			total_mapping_count += getMatchingCountAtLevel(level);
		}
		return total_mapping_count;
	}
	
	public int getMatchingCountAtLevel(int level) {
		int count = 0;
		HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
		Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
		while (gln_iterator.hasNext()) {
			GraphLatticeNode node = gln_iterator.next();
			count += node.getMappingCount();
		}
		return count; 
	}

	public void showTotalMatchingCount() {
		DebugOutput.println("Total matching count: " + getTotalMatchCount());
	}

	public int getMatchingFileCount() {
		int total_mapping_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			int mapped_at_level_count = 0;
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			HashSet<ModelRectilinearJunctionDataGraph> mrjdgs_this_level = new HashSet<ModelRectilinearJunctionDataGraph>();
			Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();
				int this_gln_mapped_count = gln.getDataGraphsMappedToCount();
				// The total counts a data graph once for every GLN that maps to it. Only the
				// printed per-level figure counts distinct graphs.
				mrjdgs_this_level.addAll(gln.getDataGraphsMappedTo());
				total_mapping_count += this_gln_mapped_count;
				mapped_at_level_count += this_gln_mapped_count;
			}
			DebugOutput.println("level: " + level + " n_mapped: " + mapped_at_level_count + "   data graphs mapped to: " + mrjdgs_this_level.size());
		}
		return total_mapping_count; 
	}

	public void showMatchingFileCount() {
		DebugOutput.println("Total node/file matching count: " + getMatchingFileCount());
	}

	public void printNodeCountAtEachLevel() {
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			HashSet<GraphLatticeNode> accepted_nodes_this_level = m_accepted_graph_lattice_nodes.get(level);
			// Accepted node counts are printed only when this flag is set.
			if (m_use_only_accepted_nodes_for_match_count_vectors) {
				DebugOutput.println("Level " + level + " has " + nodes_this_level.size() + " nodes,    " + accepted_nodes_this_level.size());
			}
			else {
				DebugOutput.println("Level " + level + " has " + nodes_this_level.size() + " nodes.");
			}
		}
	}

	public void printStats() {
		// The last level is excluded here and printed separately below, with its node count only
		// and no strut count.
		for (int level = 1; level < m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(level);
			int num_nodes_at_level = nodes_at_this_level.size();
			Iterator<GraphLatticeNode> gln_iterator = nodes_at_this_level.iterator();
			int num_struts_from_level_to_next = 0;
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();
				num_struts_from_level_to_next += gln.getUpwardStrutCount();
			}
			DebugOutput.println("Level " + level + " nodes: " + num_nodes_at_level + "      struts:  " + num_struts_from_level_to_next);
		}
		HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(m_total_levels_so_far);
		int num_nodes_at_level = nodes_at_this_level.size();
		DebugOutput.println("Level " + m_total_levels_so_far + " nodes: " + num_nodes_at_level);
	}

	public int getTotalStrutCount() {
		int total_structs_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode ANode = gln_iterator.next();
				total_structs_count += ANode.getUpwardStrutCount();
			}
		}
		return total_structs_count; 
	}

	public int getNodeCount() {
		int node_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}

	public int getAcceptedNodeCount() {
		int node_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_accepted_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}

	public int getNodeCountAtLevelsAtAndAbove(int at_and_above_level) {
		int node_count = 0;
		for (int level = at_and_above_level; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}


  @Override
  public void describe() {
    DebugOutput.println("Total Levels: " + m_total_levels_so_far);

    printNodeCountAtEachLevel();

    // The accepted count is shown only when match count vectors use accepted nodes alone.
    if (m_use_only_accepted_nodes_for_match_count_vectors == false) 
      DebugOutput.println("Total node count: " + getNodeCount());

    else
      DebugOutput.println("Total node count: " + getNodeCount() + 
	                  "     accepted node count: " + getAcceptedNodeCount());

    DebugOutput.println("nodes at levels 10+ : " + getNodeCountAtLevelsAtAndAbove(10));

    int total_matching_count = getTotalMatchCount();
    int matching_file_count = getMatchingFileCount();


    DebugOutput.println("\nTotal Match Count: " + total_matching_count);
    DebugOutput.println("File Matching Count: " + matching_file_count);

    DebugOutput.println("Strut Count: " + getTotalStrutCount());

    // With no nodes, this double division gives NaN or Infinity instead of throwing.
    DebugOutput.println("Average Mappings/Node: " + (double)total_matching_count /
			(double)getNodeCount());
  }






  // return nodes at levels 2 and above with at least
  // n_threshold associated MappingSets
  public ArrayList<GraphLatticeNode> returnNodesWithAtLeastNMappingSets(int n_threshold) {

    ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();

    // skip level 1
    int level_i = 2;

    // Levels 2 through m_total_levels_so_far, inclusive.
    while (level_i <= m_total_levels_so_far) {

      ArrayList<GraphLatticeNode> this_level_ok_node_list = returnNodesAtLevelWithAtLeastNMappingSets(n_threshold, level_i);

      ok_node_list.addAll(this_level_ok_node_list);

      level_i++;
    }

    return ok_node_list;
  }


  public ArrayList<GraphLatticeNode> returnNodesAtLevelWithAtLeastNMappingSets(int n_threshold, 
                                                                                                                                int level) {
    ArrayList<GraphLatticeNode> ok_nodes = new ArrayList<GraphLatticeNode>();

    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);
    Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();

      // The threshold is inclusive.
      if (gln.getAllMappingSets().size() >= n_threshold) {
	ok_nodes.add(gln);
      }
    }

    return ok_nodes;
  }



  // given a combined set of training examples and two individual sets of
  // training examples, find out which nodes have 
  // mappings from all the examples, including those
  // trained with only a single example model
  // e.g., if there are 10 examples in one class and 10 examples in another
  // and a model for image with both of them gets trained with all
  // 20 examples, then we find out which nodes were matched from all
  // 20
  public static ArrayList<GraphLatticeNode> findIntersectingNodesAtLevel(GraphLattice glboth, int level, GraphLattice gl1,
							   GraphLattice gl2) {

    ArrayList<GraphLattice> all_gls = new ArrayList<GraphLattice>();

    all_gls.add(gl1);
    all_gls.add(gl2);

    return findIntersectingNodesAtLevel(glboth, level, all_gls);
  }


  // we passed in all of the examples in gl_combined
  // we are now looking for nodes that have mappings
  // in every graphlattice that was used to train with a subset of the examples

  public static ArrayList<GraphLatticeNode> findIntersectingNodesAtLevel(GraphLattice gl_combined, int level, 
    ArrayList<GraphLattice> gl_list) {

    ArrayList<GraphLatticeNode> all_have_glns = new ArrayList<GraphLatticeNode>();

    // An empty gl_list returns no nodes rather than every node.
    if (gl_list.size() < 1) return all_have_glns;

    // level must not exceed gl_combined's level count, or the set is null.
    Iterator<GraphLatticeNode> gln_iterator = gl_combined.getNodesAtLevel(level).iterator();

    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();

      boolean ok_p = true;

      Iterator<GraphLattice> gl_iterator = gl_list.iterator();

      while (gl_iterator.hasNext()) {
	GraphLattice gl = gl_iterator.next();

        // A null result is read as gl having no equivalent node. Checking stops at the first
        // lattice lacking one.
        if (gl.isEquivalentGLNAlreadyThere(gln) == null) {
	  ok_p = false;
          break;
	}
      }

      if (ok_p == true) {
	all_have_glns.add(gln);
      }
    }
    
    return all_have_glns;
  }



  /**
   * Returns the nodes of glboth at level that have an equivalent in neither gl1 nor gl2. glboth
   * comes last here, unlike findIntersectingNodesAtLevel.
   */
  public static ArrayList<GraphLatticeNode> findNodesAtLevelNotCoveredBySingleTrainedGLs(int level, 
		             GraphLattice gl1, GraphLattice gl2, GraphLattice glboth) {

     ArrayList<GraphLatticeNode> nc_nodes = new ArrayList<GraphLatticeNode>();

     HashSet<GraphLatticeNode> glboth_l_nodes = glboth.getNodesAtLevel(level);

     Iterator<GraphLatticeNode> glb_iterator = glboth_l_nodes.iterator();

     while (glb_iterator.hasNext()) {
       GraphLatticeNode glboth_node = glb_iterator.next();

       if ((gl1.isEquivalentGLNAlreadyThere(glboth_node) != null) ||
	   (gl2.isEquivalentGLNAlreadyThere(glboth_node) != null)) {

	 // OK, we found it, leave it alone

       }
       else {
	 nc_nodes.add(glboth_node);
       }
     }

     return nc_nodes;
  }




  /**
   * A HashSet, so a node present at several levels appears once.
   */
  public HashSet<GraphLatticeNode> getAllNodes() {

    HashSet<GraphLatticeNode> all_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_nodes = getNodesAtLevel(level_i);

      all_nodes_hs.addAll(this_level_nodes);

      level_i++;
    }

    return all_nodes_hs;
  }



  public HashSet<GraphLatticeNode> getAllAcceptedNodes() {

    HashSet<GraphLatticeNode> all_accepted_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_accepted_nodes = getAcceptedNodesAtLevel(level_i);

      all_accepted_nodes_hs.addAll(this_level_accepted_nodes);

      level_i++;
    }

    return all_accepted_nodes_hs;
  }



  public HashSet<GraphLatticeNode> getAllCandidateNodes() {

    HashSet<GraphLatticeNode> all_candidate_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_candidate_nodes = getCandidateNodesAtLevel(level_i);

      all_candidate_nodes_hs.addAll(this_level_candidate_nodes);

      level_i++;
    }

    return all_candidate_nodes_hs;
  }




  public HashSet<GraphLatticeNode>  getNodesAtLevel(int level) {

    // A level above m_total_levels_so_far gives null, not an empty set. Callers here iterate the
    // result directly, so they must stay in range.
    if (level > m_total_levels_so_far) return null; 

    HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(level);

    return nodes_at_this_level;
  }



  /**
   * No upper bound check here; an out-of-range level throws from the list.
   */
  public HashSet<GraphLatticeNode>  getAcceptedNodesAtLevel(int level) {

    HashSet<GraphLatticeNode> accepted_nodes_at_this_level = m_accepted_graph_lattice_nodes.get(level);

    return accepted_nodes_at_this_level;
  }



  public HashSet<GraphLatticeNode>  getCandidateNodesAtLevel(int level) {

    HashSet<GraphLatticeNode> candidate_nodes_at_this_level = m_candidate_graph_lattice_nodes.get(level);

    return candidate_nodes_at_this_level;
  }


  public void clearAllNodesMappings() {

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      clearAllNodesMappingsAtLevel(level_i);

      level_i++;
    }
  }




  /**
   * Reads the list directly, so level must index an existing entry.
   */
  public void clearAllNodesMappingsAtLevel(int level) {

    HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);

    Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();

    while (gln_iterator.hasNext()) {
      
      GraphLatticeNode node = gln_iterator.next();

      node.clearAllMappings(false);
    }
  }




  // lays out the nodes of one level in rows of horizontal_interval_amount nodes,
  // setting each node's pose and bounding box
  public void setPoseForAllNodesAtLevel(int level, double height_for_each_level,
                                                    double width_for_each_horiz_interval,
                                                    int horizontal_interval_amount,
                                                    int height_blank_between_levels, int start_pt_X) {

    HashSet<GraphLatticeNode> all_nodes_this_level = getNodesAtLevel(level);

    Iterator<GraphLatticeNode> gln_iterator = all_nodes_this_level.iterator();


    int node_amount_this_level = all_nodes_this_level.size();

    // number_of_vertical_intervals is the truncated quotient plus one
    int number_of_vertical_intervals = 
    (int)((double)node_amount_this_level / horizontal_interval_amount) + 1;

    double height_for_each_vertical_interval = height_for_each_level / number_of_vertical_intervals;

    // Level 1 starts at 100, and each further level moves down by a level height plus the blank.
    // For example, height 200, blank 50, level 3: 250 * 2 + 100 = 600.
    double start_point_Y = (height_for_each_level + height_blank_between_levels) * (level - 1) + 100.0f;
 
    double start_point_X = start_pt_X;

    int current_horizontal_interval_count = 0;

    float Loc_X = (float)start_point_X;
    float Loc_Y = (float)start_point_Y;

    float length;

    // node size is the smaller of the row height and the column width
    if (height_for_each_vertical_interval < width_for_each_horiz_interval)
      length = (float)height_for_each_vertical_interval;
    else
      length = (float)width_for_each_horiz_interval;

    DebugOutput.println("level " + level + " length " + length);

    // Nodes are placed in HashSet iteration order, so which node gets which cell is not fixed.
    while (gln_iterator.hasNext()) {
      GraphLatticeNode node = gln_iterator.next();
      
      Pose pose = node.getPose();
   
      pose.setLoc(Loc_X, Loc_Y);
      pose.setLength(length);
      pose.setWidth(length);

      // Built after the pose is updated so the box matches the new location and size.
      node.m_bbox = new BoundingBox(pose);

      current_horizontal_interval_count++;

      // After horizontal_interval_amount nodes, return to the left edge and move down one row.
      if (current_horizontal_interval_count == horizontal_interval_amount) {

	current_horizontal_interval_count = 0;
        Loc_X = (float)start_point_X;
        
        Loc_Y += height_for_each_vertical_interval;
      }
      else {
	
        float new_Loc_X = (float)(Loc_X + width_for_each_horiz_interval);
        float new_Loc_Y = Loc_Y;  // same Y coordinate

        Loc_X = new_Loc_X;
        Loc_Y = new_Loc_Y;
      }

    }
  }




	
  public double m_cluster_dist_threshold = 1.0;
  public void setClusterDistThreshold(double val) {m_cluster_dist_threshold = val;}

  // a distance below (or a similarity above) this value adds an MRJDG to an existing cluster
  public double m_clear_cluster_dist_threshold = 0.5;
  public void setClearClusterDistThreshold(double val) {m_clear_cluster_dist_threshold = val;}

  // a distance above (or a similarity below) this value starts a new cluster
  public double m_clear_not_cluster_dist_threshold = 0.4;
  public void setClearNotClusterDistThreshold(double val) {m_clear_not_cluster_dist_threshold = val;}

  // once this number of files have been added to a cluster, adding additional files will not grow the model,
  // but they will still be added to the ModelRectilinearJunctionDataGraph list being built
  public int m_cluster_size_to_not_grow_graphlattice = 100000;
  public void setClusterSizeToNotGrowGraphlattice(int val) {m_cluster_size_to_not_grow_graphlattice = val; }

  public int m_cluster_core_size = 20;
  public void setClusterCoreSize(int val) {m_cluster_core_size = val; }


  /**
   * With the default thresholds of 0.5 and 0.4, a similarity from 0.4 to 0.5 is left undecided. A
   * distance is either below 0.5 or above 0.4, so under distance scoring nothing is undecided.
   * This method always treats best_dist as a distance, whatever m_dist_score_p says. Each call
   * resets the cluster state.
   */
  public void expandToLevelSelectivelyWhileClustering(int expand_to_level, 
             ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg = null;

    int mrjdg_count = 1;

    double[] best_dist_passer = new double[1];

    m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer>();

    m_unknown_cluster_membership_mrjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();

    m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      DebugOutput.println((mrjdg_count++) + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());

      ModelRectilinearJunctionDataGraph closest_mrjdg;
	
      closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer);

      double best_dist = best_dist_passer[0];

      if (best_dist < m_clear_cluster_dist_threshold) {
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	// Added before expanding so that matchMRJDGs below also matches the new MRJDG.
	m_mrjdg_list.add(mrjdg);

	// Every member maps to the same list object, so adding through any member updates the whole
	// cluster.
	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(" adding to cluster ");	

	Util.printRawList(cluster);

	// The cluster already holds mrjdg here, so growth stops once the cluster reaches the cap;
	// 100000 by default.
	if (cluster.size() < m_cluster_size_to_not_grow_graphlattice) {
          DebugOutput.println(" growing graphlattice ");
	  expandToLevelSelectively(expand_to_level, mrjdg);
	  matchMRJDGs(m_mrjdg_list);
	}
      }
      else if (best_dist > m_clear_not_cluster_dist_threshold) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
	// start a new cluster
	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(" starting a new cluster ");
        DebugOutput.println(" growing graphlattice ");
	expandToLevelSelectively(expand_to_level, mrjdg);
	matchMRJDGs(m_mrjdg_list);
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster");

        DebugOutput.println(" growing graphlattice ");
	// grow the model with this MRJDG, then look for the closest known MRJDG again
	expandToLevelSelectively(expand_to_level, mrjdg);
	matchMRJDGs(m_mrjdg_list);

	closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer);

        best_dist = best_dist_passer[0];

        if (best_dist < m_clear_cluster_dist_threshold) {
	
	  ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	  cluster.add(mrjdg);

	  m_mrjdg_list.add(mrjdg);

	  m_mrjdg_cluster_hm.put(mrjdg, cluster);

	  DebugOutput.println(" Now found a matching cluster, adding to cluster ");	

	  Util.printRawList(cluster);
	}

	else if (best_dist > m_clear_not_cluster_dist_threshold) {
	  
	  ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
	
	  cluster.add(mrjdg);

	  m_mrjdg_list.add(mrjdg);

	  m_mrjdg_cluster_hm.put(mrjdg, cluster);

	  m_mrjdg_cluster_list.add(cluster);

	  DebugOutput.println("Now we see this mrjdg is different, so starting a new cluster ");
	}
	
	else {

	  DebugOutput.println("Still cannot determine cluster membership or not ");
	  m_unknown_cluster_membership_mrjdgs.add(mrjdg);
	}
      }
    }

  }




  public boolean m_dist_score_p = false;
  public boolean m_similarity_score_p = true; // else use distance measure

  /**
   * Keeps the two flags opposite; set them through here so exactly one is true.
   */
  public void setDistScoreP(boolean val) { 
     m_dist_score_p = val; 
     m_similarity_score_p = !(val);
  }


  /**
   * Single pass in list order: each MRJDG is compared only with MRJDGs already placed, so results
   * depend on input order. Undecided MRJDGs never enter m_mrjdg_list and are never compared
   * against later.
   */
  public void formClustersExhaustive(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg = null;

    int mrjdg_count = 1;

    double[] best_dist_passer = new double[1];

    m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer>();

    m_unknown_cluster_membership_mrjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();

    m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

    // junction count vectors of the MRJDGs, used for the distances below
    buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      DebugOutput.println((mrjdg_count++) + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());

      ModelRectilinearJunctionDataGraph closest_mrjdg;
	
      closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer, m_mrjdg_list, m_mrjdg_jnmcv_hm);

      double best_dist = best_dist_passer[0];

      // The test flips with the score kind: a distance must be small, a similarity large.
      if ((m_dist_score_p && best_dist < m_clear_cluster_dist_threshold)
	  ||
	  (m_similarity_score_p && best_dist > m_clear_cluster_dist_threshold)) {
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	m_mrjdg_list.add(mrjdg);

	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(" adding to cluster ");	

	Util.printRawList(cluster);
      }
      else if ((m_dist_score_p && best_dist > m_clear_not_cluster_dist_threshold)
	       ||
	       (m_similarity_score_p && best_dist < m_clear_not_cluster_dist_threshold)) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();

	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(" starting a new cluster ");
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster");

	m_unknown_cluster_membership_mrjdgs.add(mrjdg);
      }
    }
  }





  /**
   * Unlike the other clustering methods, this does not reset the cluster lists and maps. It
   * appends to them, so they must already be allocated, and repeated calls accumulate clusters.
   */
  public void formClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg;
    ModelRectilinearJunctionDataGraph closest_mrjdg = null;

    int mrjdg_count = 0;

    double[] best_dist_passer = new double[1];

    // junction count vectors of the MRJDGs, used for the distances below
    buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      mrjdg_count++;

      // when scoring by distance, start with a huge number; when scoring by
      // similarity, start with a very big negative number
      double best_cluster_dist;

      // If no cluster exists yet, the sentinel survives the loop. 10,000,000 is above any sane
      // distance threshold and -10,000,000 below any similarity threshold, so the first MRJDG
      // always starts a new cluster.
      if (m_dist_score_p)
	best_cluster_dist = (double)10000000;
      else 
	best_cluster_dist = (double)-10000000;

      Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();

      while (cluster_iterator.hasNext()) {
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();

	ModelRectilinearJunctionDataGraph this_cluster_closest_mrjdg = 
	        findClosestKnownMRJDG(mrjdg, best_dist_passer, cluster, m_mrjdg_jnmcv_hm);

        double best_dist = best_dist_passer[0];

        // Strict comparison, so on a tie the cluster found first is kept.
        if ((m_dist_score_p && best_dist < best_cluster_dist)
	    ||
	    (m_similarity_score_p && best_dist > best_cluster_dist)) {

	  best_cluster_dist = best_dist;
	  closest_mrjdg = this_cluster_closest_mrjdg;
	}
      }

      if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold)
	  ||
	  (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)){
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	m_mrjdg_list.add(mrjdg);

	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(mrjdg_count + " adding " + mrjdg.toString() + " to cluster  of size " 
			                    + cluster.size() + "     "
	                                    + Util.truncateDoubleString(best_cluster_dist,4) + "   " + closest_mrjdg.toString());	
      }

      else if ((m_dist_score_p && best_cluster_dist > m_clear_not_cluster_dist_threshold)
	       ||
	       (m_similarity_score_p && best_cluster_dist < m_clear_not_cluster_dist_threshold)) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();

	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(mrjdg_count + " starting a new cluster " + Util.truncateDoubleString(best_cluster_dist,4));
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster " + mrjdg.toString() + "  " +
	                    Util.truncateDoubleString(best_cluster_dist,4));

	m_unknown_cluster_membership_mrjdgs.add(mrjdg);
      }
    }
  }

    /**
     * Cap on centroid contributors per cluster; later members join without moving the centroid or
     * its max size.
     */
    public int m_centroid_max_mrjdg_count = 200;


    public void setCentroidMaxMRJDGCount(int val) {
        m_centroid_max_mrjdg_count = val;
    }


    public void iterateFormCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, boolean force_all_at_the_end) {
        int last_unknowns_count = -1;
        int pass_number = 1;

        DebugOutput.println("pass " + pass_number++);
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        formCentroidClusters(mrjdg_list);

        // The clone gives each pass a fixed input, separate from the unknowns list that the pass
        // appends to.
        ArrayList<ModelRectilinearJunctionDataGraph> unknowns_clone = (ArrayList<ModelRectilinearJunctionDataGraph>) m_unknown_cluster_membership_mrjdgs.clone();
        int this_unknowns_count = unknowns_clone.size();
        // Repeats only while unknowns remain and the last pass changed their number; a pass that
        // resolves none ends the loop.
        while (this_unknowns_count > 0 && last_unknowns_count != this_unknowns_count) {
            last_unknowns_count = this_unknowns_count;
            setUnknowns(new ArrayList());

            DebugOutput.println("pass " + pass_number++);
            // Later passes reuse the vectors built for the full list, since the unknowns come from
            // it.
            formCentroidClusters(unknowns_clone);
            unknowns_clone = (ArrayList<ModelRectilinearJunctionDataGraph>) m_unknown_cluster_membership_mrjdgs.clone();
            this_unknowns_count = unknowns_clone.size();
        }

        if (force_all_at_the_end) {
            // this means run a final pass on the remaining after having a trial assignment to the clusters, whilst lowering the threshold to minimum to avoid bouncing some samples back out to unknown again.
            double clear_cluster_dist_threshold_storage = m_clear_cluster_dist_threshold;
            double clear_not_cluster_dist_threshold_storage = m_clear_not_cluster_dist_threshold;
            // With -1000, any similarity score above it clears the join test, so each remaining
            // mrjdg joins its best cluster instead of returning to unknown. The saved thresholds
            // are restored after this pass.
            m_clear_cluster_dist_threshold = -1000;
            m_clear_not_cluster_dist_threshold = -1000;
            setUnknowns(new ArrayList());
            DebugOutput.println("final pass " + pass_number++ + " forced choice with " + unknowns_clone.size() + " remaining unknown mrjdgs");
            formCentroidClusters(unknowns_clone);
            m_clear_cluster_dist_threshold = clear_cluster_dist_threshold_storage;
            m_clear_not_cluster_dist_threshold = clear_not_cluster_dist_threshold_storage;
        }
    }

    public void formCentroidClustersPlus(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        formCentroidClusters(mrjdg_list);
    }

    // assigns each mrjdg to its best cluster, starts a new cluster, or marks it as unknown
    public void formCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        // Only sizes are checked: a map at least as large as the list passes even if some entries
        // belong to other mrjdgs.
        if ((m_mrjdg_jnmcv_hm == null) || (m_mrjdg_jnmcv_hm.keySet().size() < mrjdg_list.size())) {
            DebugOutput.println("You need to run buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list); before calling formCentroidClusterCenters()");
            return;
        }
        double best_cluster_dist;
        double cluster_dist;
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            // Sentinels lie far outside the expected score range so the first scored cluster
            // becomes the best.
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }
            int cluster_index = 0;
            for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)) {
                    best_cluster_dist = cluster_dist;
                    best_cluster = cluster;
                    best_cluster_index = cluster_index;
                }
                cluster_index++;
            }
            // now classify based on best found
            if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold) || (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)) {
                // When clusters are frozen, a clear match is neither recorded nor listed as
                // unknown, so it drops out of this pass.
                if (!m_freeze_clusters) {
                    maybeAddMRJDGToCentroidCluster(mrjdg, best_cluster_index); // this means cluster centers are now dynamic
                    m_mrjdg_list.add(mrjdg);
                    m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                    m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
                    // Per-mrjdg logging is limited to lists of at most 200.
                    if (mrjdg_list.size() <= 200)
                        DebugOutput.println(mrjdg_count+" adding "+mrjdg.toString()+" "+mrjdg.getImageFilename()+" to cluster "+best_cluster_index+" of size " + best_cluster.size() + "     " + Util.truncateDoubleString(best_cluster_dist, 4));
                }
            }
            else if ((m_dist_score_p && best_cluster_dist > m_clear_not_cluster_dist_threshold) ||  (m_similarity_score_p && best_cluster_dist < m_clear_not_cluster_dist_threshold)) {
                createNewCentroidCluster(mrjdg);
                DebugOutput.println(mrjdg_count+"  "+mrjdg.toString()+" starting a new cluster " + (m_mrjdg_cluster_list.size() - 1) + "  " + Util.truncateDoubleString(best_cluster_dist, 4));
            }
            else {
                DebugOutput.println(" cannot tell about membership in an existing cluster "+mrjdg.toString()+"  " + Util.truncateDoubleString(best_cluster_dist, 4));
                m_unknown_cluster_membership_mrjdgs.add(mrjdg);
            }
        }
    }

    public void reworkCentroidClusterMemberships(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        double best_cluster_dist;
        double cluster_dist;
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }
            int cluster_index = 0;
            for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)) {
                    best_cluster_dist = cluster_dist;
                    best_cluster = cluster;
                    best_cluster_index = cluster_index;
                }
                cluster_index++;
            }

            // now reclassify based on best cluster found
            int existing_cluster_assignment_index = m_mrjdg_cluster_index_hm.get(mrjdg);
            ArrayList<ModelRectilinearJunctionDataGraph> currently_assigned_cluster = m_mrjdg_cluster_list.get(existing_cluster_assignment_index);
            // Retract from the old centroid before adding to the new one. The mrjdg may still
            // count in its current centroid while being scored, and later mrjdgs see centroids
            // already moved by earlier ones, so list order affects the outcome.
            if (best_cluster_index != existing_cluster_assignment_index) {
                DebugOutput.println("reassigning " + mrjdg.toString() + "  " + mrjdg.getImageFilename() + " from cluster " + existing_cluster_assignment_index + " to " + best_cluster_index);
                maybeRemoveMRJDGFromCentroidCluster(mrjdg, existing_cluster_assignment_index);
                maybeAddMRJDGToCentroidCluster(mrjdg, best_cluster_index); // this means cluster centers are now dynamic
                m_mrjdg_cluster_hm.remove(mrjdg);
                m_mrjdg_cluster_index_hm.remove(mrjdg);
                m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
            }
        }
    }


    // this one assigns to existing clusters without updating their centroids
    public void classifyIntoCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        double best_cluster_dist;
        double cluster_dist;
        int cluster_list_size = m_mrjdg_centroid_cluster_centroid_array.size();
        // Vectors are built here for the given list, unlike formCentroidClusters, which expects
        // them already built.
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }

                int cluster_index = 0;
                for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                    cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                    if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)){
                        best_cluster_dist = cluster_dist;
                        best_cluster = cluster;
                        best_cluster_index = cluster_index;
                    }
                    cluster_index++;
                }

                // now classify based on best cluster found
                if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold) || (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)) {
                    m_mrjdg_list.add(mrjdg);
                    // Appends to membership only; sums, counts, contributors and max size stay as
                    // they were. No new cluster is ever started here, so anything short of the
                    // join threshold becomes unknown.
                    best_cluster.add(mrjdg);
                    m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                    m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
                }
                else {
                    m_unknown_cluster_membership_mrjdgs.add(mrjdg);
            }
        }
    }

    public double scoreToCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int cluster_index) {
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        double[] cluster_centroid_jnmcv = m_mrjdg_centroid_cluster_centroid_array.get(cluster_index);
        int cluster_max_mrjdg_size = m_cluster_max_mrjdg_size_array.get(cluster_index);
        // Normalization depends on the mrjdg, the largest contributor size recorded for the
        // cluster and the cluster level range.
        double norm_factor = figureNormFactor2(mrjdg, cluster_max_mrjdg_size, m_cluster_gl_from_level, m_cluster_gl_to_level);
        double this_score = compareJunctionNormalizedMatchCountVectors(mrjdg_jnmcv, cluster_centroid_jnmcv, norm_factor);
        return this_score;
    }


    /**
     * Membership always grows, but only the first m_centroid_max_mrjdg_count contributors feed the
     * running mean and the max size; later members leave both untouched. Example: sums [3,1] with
     * count 2 give centroid [1.5,0.5]; adding [1,1] gives sums [4,2], count 3, centroid
     * [1.33,0.67].
     */
    public void maybeAddMRJDGToCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int add_to_cluster_index) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(add_to_cluster_index);
		cluster.add(mrjdg); // do this even if the centroiding is full
        int cluster_mrjdg_count = m_mrjdg_centroid_cluster_mrjdg_count_array.get(add_to_cluster_index);
        if (cluster_mrjdg_count >= m_centroid_max_mrjdg_count) {
            return;
        }
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = m_per_cluster_centroid_contributor_mrjdg_list.get(add_to_cluster_index);
        this_cluster_centroid_contributor_mrjdg_list.add(mrjdg); // keep a list of contributors to be able to retract it when we move it out
        cluster_mrjdg_count++;
        m_mrjdg_centroid_cluster_mrjdg_count_array.set(add_to_cluster_index, cluster_mrjdg_count);
        double[] cluster_jnmcv_sums = m_mrjdg_centroid_cluster_feature_sum_array.get(add_to_cluster_index);
        double[] cluster_jnmcv_centroid = m_mrjdg_centroid_cluster_centroid_array.get(add_to_cluster_index);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            cluster_jnmcv_sums[i] += mrjdg_jnmcv[i];
            cluster_jnmcv_centroid[i] = cluster_jnmcv_sums[i] / cluster_mrjdg_count;
        }
        // fix max size
        int cluster_max_mrjdg_size = m_cluster_max_mrjdg_size_array.get(add_to_cluster_index);
        cluster_max_mrjdg_size = Fmath.max(cluster_max_mrjdg_size, mrjdg.getSize());
        m_cluster_max_mrjdg_size_array.set(add_to_cluster_index, cluster_max_mrjdg_size);
    }

    /**
     * Membership is always dropped, but the centroid is retracted only if the mrjdg is in the
     * contributor list, so members added after the cap never move the centroid on removal. If the
     * last contributor leaves, the count becomes 0 and the double division yields NaN or infinity
     * rather than throwing.
     */
    public void maybeRemoveMRJDGFromCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int remove_from_cluster_index) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(remove_from_cluster_index);
        cluster.remove(mrjdg); // remove anyway
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = m_per_cluster_centroid_contributor_mrjdg_list.get(remove_from_cluster_index);
        if (!this_cluster_centroid_contributor_mrjdg_list.contains(mrjdg))
            return;
        this_cluster_centroid_contributor_mrjdg_list.remove(mrjdg);
        int cluster_mrjdg_count = m_mrjdg_centroid_cluster_mrjdg_count_array.get(remove_from_cluster_index);

        cluster_mrjdg_count--;

        m_mrjdg_centroid_cluster_mrjdg_count_array.set(remove_from_cluster_index, cluster_mrjdg_count);
        double[] cluster_jnmcv_sums = m_mrjdg_centroid_cluster_feature_sum_array.get(remove_from_cluster_index);
        double[] cluster_jnmcv_centroid = m_mrjdg_centroid_cluster_centroid_array.get(remove_from_cluster_index);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            cluster_jnmcv_sums[i] -= mrjdg_jnmcv[i];
            cluster_jnmcv_centroid[i] = cluster_jnmcv_sums[i] / cluster_mrjdg_count;
        }
    // leave max size alone
    }

    public ArrayList<ModelRectilinearJunctionDataGraph> createNewCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
        cluster.add(mrjdg);
        m_mrjdg_list.add(mrjdg);
        m_mrjdg_cluster_hm.put(mrjdg, cluster);
        // Read before the add so it equals the new cluster's index. Every per-cluster list below
        // is appended once here, keeping all of them aligned by cluster index.
        m_mrjdg_cluster_index_hm.put(mrjdg, m_mrjdg_cluster_list.size());
        m_mrjdg_cluster_list.add(cluster);
        // keep a list of every thing that is centroid averaged for any particular cluster to retract if ever subsequently assign to another cluster
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
        this_cluster_centroid_contributor_mrjdg_list.add(mrjdg);
        m_per_cluster_centroid_contributor_mrjdg_list.add(this_cluster_centroid_contributor_mrjdg_list);
        m_mrjdg_centroid_cluster_mrjdg_count_array.add(1);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        int jnmcv_length = mrjdg_jnmcv.length;
        double[] jnmcv_sum_array = new double[jnmcv_length];
        double[] jnmcv_centroid_array = new double[jnmcv_length];
        // With a count of 1 the centroid equals the mrjdg's vector; sum and centroid are separate
        // arrays so later centroid updates leave the sums intact.
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            jnmcv_sum_array[i] += mrjdg_jnmcv[i];
            jnmcv_centroid_array[i] = jnmcv_sum_array[i];
        }
        m_mrjdg_centroid_cluster_feature_sum_array.add(jnmcv_sum_array);
        m_mrjdg_centroid_cluster_centroid_array.add(jnmcv_centroid_array);
        m_cluster_max_mrjdg_size_array.add(mrjdg.getSize());
        return cluster;
    }



    public ArrayList<ModelRectilinearJunctionDataGraph> retryUnknownClusterMembershipMRJDGs() {
        ArrayList<ModelRectilinearJunctionDataGraph> first_m_cluster_core_size_mrjdgs_list = new  ArrayList<ModelRectilinearJunctionDataGraph>();
        // An empty unknown list returns a new empty list without building any vectors.
        if (m_unknown_cluster_membership_mrjdgs.size() == 0)
            return new ArrayList<ModelRectilinearJunctionDataGraph>();
        for (ArrayList<ModelRectilinearJunctionDataGraph> cluster: m_mrjdg_cluster_list) {
            ArrayList<ModelRectilinearJunctionDataGraph> first_m = Util.firstn(m_cluster_core_size, cluster);
            first_m_cluster_core_size_mrjdgs_list.addAll(first_m);  	// collect the core members of each cluster
        }
        DebugOutput.println("retry... building m_mrjdg_jnmcv_hm from " + first_m_cluster_core_size_mrjdgs_list.size()+" core cluster mrjdgs");
        // form the vector
        buildMRJDGJunctionNormalizedCountVectorHashmap(first_m_cluster_core_size_mrjdgs_list, m_cluster_gl_from_level, m_cluster_gl_to_level);
        // assign the unknowns to the existing clusters
        ArrayList<ModelRectilinearJunctionDataGraph> new_unknowns = assignMRJDGsToExistingClusters(m_unknown_cluster_membership_mrjdgs);
        // The unknown list is replaced by the mrjdgs that still could not be assigned.
        m_unknown_cluster_membership_mrjdgs = new_unknowns;
        return new_unknowns;
    }

    public ArrayList<ModelRectilinearJunctionDataGraph> assignMRJDGsToExistingClusters(ArrayList<ModelRectilinearJunctionDataGraph> to_assign_mrjdg_list) {
        ArrayList<ModelRectilinearJunctionDataGraph> unassignable_mjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();
        // Counter starts at 1 and serves log numbering only.
        int mrjdg_count = 1;
        for (ModelRectilinearJunctionDataGraph mrjdg : to_assign_mrjdg_list) {
            DebugOutput.println(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
            boolean assigned_to_cluster_p = assignMRJDGToExistingClusters(mrjdg);
            if (!assigned_to_cluster_p)
                unassignable_mjdgs.add(mrjdg);
        }
        return unassignable_mjdgs;
    }

	
	public boolean assignMRJDGToExistingClusters(ModelRectilinearJunctionDataGraph mrjdg) {
		ModelRectilinearJunctionDataGraph closest_mrjdg=null;
		double best_dist_passer[] = new double[1];
		double best_dist = -1.010101;
		int cluster_index = 0;
		int best_cluster_index = -1;
		double best_cluster_dist;
		// Sentinels that any real score beats: lower is better when scoring distances, higher is
		// better when scoring similarity.
		if (m_dist_score_p==true) {
			best_cluster_dist = 10000000;
		} else {
			best_cluster_dist = -10000000;
		}
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			ModelRectilinearJunctionDataGraph this_cluster_closest_mrjdg = findClosestKnownMRJDG(mrjdg,best_dist_passer,cluster,m_mrjdg_jnmcv_hm);
			best_dist = best_dist_passer[0];
			// In distance mode the smallest score wins; in similarity mode the largest wins.
			if ( ((m_dist_score_p==true)&&(best_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(best_dist > best_cluster_dist)) ) {
				best_cluster_dist = best_dist;
				closest_mrjdg = this_cluster_closest_mrjdg;
				ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}
		// closest_mrjdg must be non-null here, so at least one cluster has to yield a candidate
		// that beats the starting sentinel.
		DebugOutput.println(toString() + "  " + mrjdg.getImageFile() + " closest mrjdg: " + closest_mrjdg.toString() + "  " + closest_mrjdg.getImageFile() + " dist: " + best_cluster_dist);
		// In distance mode the graph joins only if the score is below
		// m_clear_cluster_dist_threshold; in similarity mode only if above it.
		if ( ((m_dist_score_p==true)&&(best_cluster_dist < m_clear_cluster_dist_threshold)) || ((m_similarity_score_p==true)&&(best_cluster_dist > m_clear_cluster_dist_threshold)) ) {
			// Every member maps to its own cluster list in m_mrjdg_cluster_hm, so looking up
			// closest_mrjdg gives the best cluster's list.
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);
			cluster.add(mrjdg);
			matchMRJDGWithGLNodesSweepUpward(mrjdg);
			// The vector is extracted between the sweep and clearAllNodesMappings, because
			// extraction reads the mappings the sweep leaves. Clearing afterwards lets the next
			// graph start from no mappings.
			double jn_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(
					mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			clearAllNodesMappings();
			m_mrjdg_jnmcv_hm.put(mrjdg,jn_match_count_vector);
			m_mrjdg_list.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			// The stored index is the cluster's position in m_mrjdg_cluster_list.
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(best_cluster_index));
			DebugOutput.println(" adding to cluster ");
			Util.printRawList(cluster);
			return true;
		}
		DebugOutput.println(" close cluster not found ");
		return false;
	}

	/**
	 * The unknown list is replaced by whatever still cannot be assigned, so repeated calls shrink
	 * it or leave it as it is.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> retryUnknownCentroidClusterMembershipMRJDGs() {
		ArrayList<ModelRectilinearJunctionDataGraph> new_unknowns = assignMRJDGsToExistingCentroidClusters(m_unknown_cluster_membership_mrjdgs);
		m_unknown_cluster_membership_mrjdgs = new_unknowns;
		return new_unknowns;
	}
	
	public ArrayList<ModelRectilinearJunctionDataGraph> assignMRJDGsToExistingCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> to_assign_mrjdg_list) {
		ArrayList<ModelRectilinearJunctionDataGraph> unassignable_mjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();
		int mrjdg_count = 1;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = to_assign_mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			DebugOutput.print(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
			boolean assigned_to_cluster_p = assignMRJDGToExistingCentroidClusters(mrjdg);
			if (assigned_to_cluster_p==false) {
				unassignable_mjdgs.add(mrjdg);
			}
		}
		return unassignable_mjdgs;
	}
	public boolean assignMRJDGToExistingCentroidClusters(ModelRectilinearJunctionDataGraph mrjdg) {
		double best_cluster_dist = -1.010101;
		ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
		int cluster_index = 0;
		int best_cluster_index = -1;
		if (m_dist_score_p==true) {
			best_cluster_dist = 10000000;
		} else {
			best_cluster_dist = -10000000;
		}
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			double cluster_dist = scoreToCentroidCluster(mrjdg,cluster_index);
			if ( ((m_dist_score_p==true)&&(cluster_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(cluster_dist > best_cluster_dist)) ) {
				best_cluster_dist = cluster_dist;
				best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}
		DebugOutput.println(best_cluster_index + "  " + best_cluster_dist);
		if ( ((m_dist_score_p==true)&&(best_cluster_dist < m_clear_cluster_dist_threshold))
				||
			 ((m_similarity_score_p==true)&&(best_cluster_dist > m_clear_cluster_dist_threshold)) ) {
			m_mrjdg_list.add(mrjdg);
			best_cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,best_cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(best_cluster_index));
			return true;
		}
		DebugOutput.println(" close cluster not found ");
		return false;
	}
	
	public HashMap<ModelRectilinearJunctionDataGraph,double[]> buildMRJDGJunctionNormalizedCountVectorHashmap(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		// The default level range runs from 1 to m_total_levels_so_far.
		return buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list,1,m_total_levels_so_far);
	}

	public HashMap<ModelRectilinearJunctionDataGraph,double[]> buildMRJDGJunctionNormalizedCountVectorHashmap(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,int from_level,int to_level) {
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		// Both maps are replaced, so vectors from an earlier call are dropped. The level range is
		// recorded so later comparisons use the same range as the stored vectors.
		m_mrjdg_jnmcv_hm = new HashMap<ModelRectilinearJunctionDataGraph,double[]>();
		m_mrjdg_max_mapped_level_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		m_cluster_gl_from_level = from_level;
		m_cluster_gl_to_level = to_level;
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			matchMRJDGWithGLNodesSweepUpward(mrjdg);
			double junction_normalized_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg,from_level,to_level);
			clearAllNodesMappings();
			DebugOutput.print(".");
			m_mrjdg_jnmcv_hm.put(mrjdg, junction_normalized_match_count_vector);
		}
		DebugOutput.println("");
		return (m_mrjdg_jnmcv_hm);
	}
	
	public ModelRectilinearJunctionDataGraph classifyOneJNCVMethod(ModelRectilinearJunctionDataGraph test_mrjdg) {
		// A cluster is picked only if its score beats -1.010101 in the active direction. If none
		// does, best_cluster stays null and null is returned.
		double best_cluster_dist = -1.010101;
		ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
		int cluster_index = 0;
		int best_cluster_index = -1;
		ModelRectilinearJunctionDataGraph cluster_mrjdg=null;
		
		matchMRJDGWithGLNodesSweepUpward(test_mrjdg);
		double junction_normalized_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(test_mrjdg,1,m_total_levels_so_far);
		// The test vector sits in m_mrjdg_jnmcv_hm only while the clusters are scored, and it is
		// removed at 174 so it does not stay among the known vectors.
		m_mrjdg_jnmcv_hm.put(test_mrjdg, junction_normalized_match_count_vector);
		
		cluster_index = 0;
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			double cluster_dist = scoreToCentroidCluster(test_mrjdg,cluster_index);
			if ( ((m_dist_score_p==true)&&(cluster_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(cluster_dist > best_cluster_dist)) ) {
				best_cluster_dist = cluster_dist;
				best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}		
		m_mrjdg_jnmcv_hm.remove(test_mrjdg);
		clearAllMappingsForDataGraph(test_mrjdg);
		if (best_cluster!=null) {
			// The cluster's first member stands for the whole cluster.
			cluster_mrjdg = best_cluster.get(0);
		} 
		return cluster_mrjdg;
	}
	

	
	public void expandToLevelSelectivelyWhileClusteringOld1(int expand_to_level,ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		ModelRectilinearJunctionDataGraph mrjdg = null;
		int mrjdg_count = 1;
		double best_dist_passer[] = new double[1];
		m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();
		m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph,ArrayList<ModelRectilinearJunctionDataGraph>>();
		m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			mrjdg = mrjdg_iterator.next();
			// each new mrjdg is added as it comes in
			DebugOutput.println(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
			// For the first graph the known list is empty, so no graph is found and the sentinel
			// comes back as the score. In distance mode, 10000000 is not below the threshold, so a
			// new cluster is started.
			ModelRectilinearJunctionDataGraph closest_mrjdg = findClosestKnownMRJDG(mrjdg,best_dist_passer);
			// The graph joins m_mrjdg_list before the cluster decision, so matchMRJDGs below
			// covers it too.
			m_mrjdg_list.add(mrjdg);
			double best_dist = best_dist_passer[0];
			if (best_dist < m_cluster_dist_threshold) {
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);
				cluster.add(mrjdg);
				m_mrjdg_cluster_hm.put(mrjdg, cluster);
				DebugOutput.println(" adding to cluster ");
				Util.printRawList(cluster);
				// With the default of 100000, the lattice keeps growing for practically every
				// cluster size.
				if (cluster.size()<m_cluster_size_to_not_grow_graphlattice) {
					DebugOutput.println(" growing graphlattice ");
					expandToLevelSelectively(expand_to_level,mrjdg);
					matchMRJDGs(m_mrjdg_list);
				} 
			} else {
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
				cluster.add(mrjdg);
				m_mrjdg_cluster_hm.put(mrjdg, cluster);
				m_mrjdg_cluster_list.add(cluster);
				DebugOutput.println(" starting a new cluster " );
				DebugOutput.println(" growing graphlattice ");
				expandToLevelSelectively(expand_to_level,mrjdg);
				matchMRJDGs(m_mrjdg_list);
			}
		}
	}
	public ModelRectilinearJunctionDataGraph findClosestKnownMRJDG(ModelRectilinearJunctionDataGraph target_mrjdg,double best_dist_passer[]) {
		return findClosestKnownMRJDG(target_mrjdg,best_dist_passer,m_mrjdg_list,null);
	}
	// the best score found is returned through best_dist_passer[0]
	public ModelRectilinearJunctionDataGraph findClosestKnownMRJDG(ModelRectilinearJunctionDataGraph target_mrjdg,double best_dist_passer[],ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,HashMap<ModelRectilinearJunctionDataGraph, double[]> known_mrjdg_jnmcv_hm) {
		ModelRectilinearJunctionDataGraph best_matching_known_mrjdg=null;
		int count=0;
		double best_dist;
		if (m_dist_score_p==true) {
			best_dist = 10000000;
		} else {
			best_dist = -10000000;
		}
		
		matchMRJDGWithGLNodesSweepUpward(target_mrjdg);
		double target_jnmcv[] = extractJunctionNormalizedMatchCountVectorForDataGraph(target_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
		clearAllNodesMappings();
		
		Iterator<ModelRectilinearJunctionDataGraph> known_mrjdg_iterator = mrjdg_list.iterator();
		
		// count is bumped before the self check at 245, so when the target is itself in mrjdg_list
		// it uses up one of the m_cluster_core_size slots. With the default 20, at most 19 other
		// graphs are then compared. Only the first entries of the list are ever looked at.
		while (known_mrjdg_iterator.hasNext() && (count++<m_cluster_core_size)) {
			ModelRectilinearJunctionDataGraph known_mrjdg = known_mrjdg_iterator.next();
			if (known_mrjdg==target_mrjdg) continue;
			
			double known_mrjdg_jnmcv[];
			// Without a precomputed map, the known graph's vector is extracted over the same level
			// range as the target's.
			if (known_mrjdg_jnmcv_hm!=null) {
				known_mrjdg_jnmcv = known_mrjdg_jnmcv_hm.get(known_mrjdg);
			} else {
				known_mrjdg_jnmcv = extractJunctionNormalizedMatchCountVectorForDataGraph(known_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			}
			double norm_factor = figureNormFactor(target_mrjdg,known_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			double this_dist = compareJunctionNormalizedMatchCountVectors(target_jnmcv,known_mrjdg_jnmcv,norm_factor);
			if ( ((m_dist_score_p==true)&&(this_dist < best_dist)) || ((m_similarity_score_p==true)&&(this_dist > best_dist)) ) {
				best_dist = this_dist;
				best_matching_known_mrjdg = known_mrjdg;
			}
		}
		// If nothing beat the sentinel, the sentinel is passed back and null is returned.
		best_dist_passer[0] = best_dist;
		return best_matching_known_mrjdg;
	}
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> formGraphLatticeClusterListFromModelMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> model_mrjdgs) {
		int index =0;
		resetClusters();
		resetClusterCentroids();
		m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = model_mrjdgs.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			// Each model graph is recorded as mapped up to m_total_levels_so_far.
			m_mrjdg_max_mapped_level_hm.put(mrjdg,new Integer(m_total_levels_so_far));
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
			cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			m_mrjdg_cluster_list.add(cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(index));
			index++;
		}
		return m_mrjdg_cluster_list;
	}
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> formGraphLatticeClusterListFromModelMRJDGsWithJNCVs(ArrayList<ModelRectilinearJunctionDataGraph> model_mrjdgs) {
		int index =0;
		resetClusters();
		resetClusterCentroids();
		m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		buildMRJDGJunctionNormalizedCountVectorHashmap(model_mrjdgs);
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = model_mrjdgs.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			m_mrjdg_max_mapped_level_hm.put(mrjdg,new Integer(m_total_levels_so_far));
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
			cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			m_mrjdg_cluster_list.add(cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(index));
			// A new centroid cluster starts with a count of 1, and its sum equals the member's
			// vector, so the centroid is that vector. For example, [0.2, 0.5] gives sum [0.2, 0.5]
			// and centroid [0.2, 0.5]. Sum and centroid are separate arrays so that changing one
			// does not change the other.
			m_mrjdg_centroid_cluster_mrjdg_count_array.add(new Integer(1));
			double mrjdg_jnmcv[] = m_mrjdg_jnmcv_hm.get(mrjdg);
			double jnmcv_sum_array[] = new double[mrjdg_jnmcv.length];
			double jnmcv_center_array[] = new double[jnmcv_sum_array.length];
			for (int i=0;i<mrjdg_jnmcv.length;i++) {
				jnmcv_sum_array[i] += mrjdg_jnmcv[i];
				jnmcv_center_array[i] = jnmcv_sum_array[i];
			}
			m_mrjdg_centroid_cluster_feature_sum_array.add(jnmcv_sum_array);
			m_mrjdg_centroid_cluster_centroid_array.add(jnmcv_center_array);
			// The largest member size starts as the single member's size.
			m_cluster_max_mrjdg_size_array.add(new Integer(mrjdg.getSize()));
			index++;
		}
		return m_mrjdg_cluster_list;
	}
	public double compareMRJDGToModel(
			ModelRectilinearJunctionDataGraph test_mrjdg,
			ModelRectilinearJunctionDataGraph model_mrjdg) {
		return compareMRJDGToModel(test_mrjdg,model_mrjdg,1,m_total_levels_so_far);
	}
	public ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> compareMRJDGToModels(ModelRectilinearJunctionDataGraph test_mrjdg) {
		return compareMRJDGToModels(test_mrjdg,1,m_total_levels_so_far);
	}
	public  ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> compareMRJDGToModels(
			ModelRectilinearJunctionDataGraph test_mrjdg,int from_level, int to_level) {
		ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>  scored_list = new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();
		matchMRJDGWithGLNodesSweepUpward(test_mrjdg);
		double test_jnmcv[] = extractJunctionNormalizedMatchCountVectorForDataGraph(test_mrjdg,from_level,to_level);
		// The test graph is recorded as mapped up to to_level.
		m_mrjdg_max_mapped_level_hm.put(test_mrjdg,new Integer(to_level));
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> this_cluster = cluster_iterator.next();
			// Each cluster is compared through its first member alone, whose vector must already
			// be in m_mrjdg_jnmcv_hm.
			ModelRectilinearJunctionDataGraph this_cluster_mrjdg = this_cluster.get(0);
			double this_cluster_jnmcv[] = m_mrjdg_jnmcv_hm.get(this_cluster_mrjdg);
			double norm_factor = figureNormFactor(test_mrjdg,this_cluster_mrjdg,from_level,to_level);
			double this_cluster_sim_score = compareJunctionNormalizedMatchCountVectors(test_jnmcv,this_cluster_jnmcv,norm_factor);
			SortablePair<Double,ModelRectilinearJunctionDataGraph> score_pair = new SortablePair<Double,ModelRectilinearJunctionDataGraph>(this_cluster_sim_score,this_cluster_mrjdg);
			scored_list.add(score_pair);
		}
		// Mappings are cleared only after every cluster has been scored.
		clearAllNodesMappings();
		// Sorting ascending and then reversing puts the highest score first. Scores 0.3, 0.9 and
		// 0.6 come out as 0.9, 0.6, 0.3.
		Collections.sort(scored_list);
		Collections.reverse(scored_list);
		return scored_list;
	}

    public double compareMRJDGToModel
        (ModelRectilinearJunctionDataGraph test_mrjdg,
         ModelRectilinearJunctionDataGraph model_mrjdg,
         final int from_level,
         final int to_level
        )
    {
        // does this need to be reified??
        matchMRJDGWithGLNodesSweepUpward(test_mrjdg);

        // The upward sweep above runs before the vector is read. Unlike the voting path, the test
        // graph's mappings are not cleared afterwards.
        double[] test_jnmcv=extractJunctionNormalizedMatchCountVectorForDataGraph
            (test_mrjdg,from_level,to_level);
        // The model's vector comes from the precomputed map, not from a fresh extraction.
        double[] model_jnmcv=m_mrjdg_jnmcv_hm.get(model_mrjdg);

        double norm_factor=figureNormFactor(test_mrjdg,model_mrjdg,from_level,to_level);

        double score=compareJunctionNormalizedMatchCountVectors
            (test_jnmcv,model_jnmcv,norm_factor);

        return score;
    }

    /**
     * Keeps order and scores, replacing each graph with its image filename.
     */
    public static ArrayList<SortablePair<Double,String>> convertMatchScoresToImageFilepaths
        (ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> d_mrjdg_list)
    {
        ArrayList<SortablePair<Double,String>> d_s_list=
            new ArrayList<SortablePair<Double,String>>();
        Iterator<SortablePair<Double,ModelRectilinearJunctionDataGraph>> 
            d_mrjdg_iterator=d_mrjdg_list.iterator();
        while(d_mrjdg_iterator.hasNext())
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> d_mrjdg=
                d_mrjdg_iterator.next();
            ModelRectilinearJunctionDataGraph mrjdg=d_mrjdg.value;
            String image_filepath=mrjdg.getImageFilename();
            SortablePair<Double,String> d_s=
                new SortablePair<Double,String>(d_mrjdg.sortKey,image_filepath);
            d_s_list.add(d_s);
        }
        return d_s_list;
    }

    public void printFirstNMRJDGClasses
        (final int n,
         ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> pair_list
        )
    {
        // n must not exceed the list size, or get throws.
        for(int i=0;i<n;i++)
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> sp=
                pair_list.get(i);
            Double the_double=sp.sortKey;
            double score=the_double.doubleValue();
            ModelRectilinearJunctionDataGraph mrjdg=sp.value;
            DebugOutput.println
                ("i: "+i+" "+Util.truncateDoubleString(score,4)+" "+mrjdg.getImageFilename());
        }
    }

    public boolean m_use_voting_similarity_comparison=true;

    public void setUseVotingSimilarityComparison(boolean val)
    {
        m_use_voting_similarity_comparison=val;
    }

    public int computeSimilaritiesToClustersWriteToXMLFiles
        (String mrjdg_filename_or_dirname,
         String xml_dest_base_dir,
         final int top_n,
         final int starting_n,
         final int max_number_to_process
        )
    {
        DebugOutput.println("reading max "+max_number_to_process+" mrjdgs from files...");
        // The end bound is starting_n+max_number_to_process, e.g. 100 and 50 give 150. The int sum
        // overflows near Integer.MAX_VALUE.
        ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list=
            ModelRectilinearJunctionDataGraph.readModelRectilinearJunctionDataGraphsFromFiles
            (mrjdg_filename_or_dirname,starting_n,starting_n+max_number_to_process);
        DebugOutput.println
            ("computing similarities for "+mrjdg_list.size()+" mrjdgs...");
        return computeSimilaritiesToClustersWriteToXMLFiles
            (mrjdg_list,xml_dest_base_dir,top_n);
    }

    public int computeSimilaritiesToClustersWriteToXMLFiles
        (String mrjdg_filename_or_dirname,
         String xml_dest_base_dir,
         final int top_n,
         final int max_number_to_process
        )
    {
        DebugOutput.println("reading max "+max_number_to_process+" mrjdgs from files...");
        ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list=
            ModelRectilinearJunctionDataGraph.readModelRectilinearJunctionDataGraphsFromFiles
            (mrjdg_filename_or_dirname,max_number_to_process);
        DebugOutput.println
            ("computing similarities for "+mrjdg_list.size()+" mrjdgs...");
        return computeSimilaritiesToClustersWriteToXMLFiles
            (mrjdg_list,xml_dest_base_dir,top_n);
    }

    /**
     * Returns how many XML files were written. Graphs that fail validation or whose write throws
     * are skipped and not counted.
     */
    public int computeSimilaritiesToClustersWriteToXMLFiles
        (ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
         String xml_dest_base_dir,
         final int top_n
        )
    {
        // for each mrjdg
        // 0 validate the mrjdg
        // 1 compute the top 'top_n' classes
        // 2 find out which batch and tiff file it's from
        // 3 find where xml file should be written to
        // 4 write xml file

        int processed_count=0;

        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator=mrjdg_list.iterator();
        while(mrjdg_iterator.hasNext())
        {
            ModelRectilinearJunctionDataGraph mrjdg=mrjdg_iterator.next();
            boolean validated_p=mrjdg.validate();
            if(validated_p == false)
            {
                continue;
            }
            String top_n_scores_xml_string=computeSimilaritiesToClustersProduceXMLString
                (mrjdg,top_n);

            String image_pathname=mrjdg.getImageFilename();
            String[] batch_and_dcn_name=FormEvaluation.pullOutBatchAndImageName2
                (image_pathname);
            // The helper must return at least three entries. A null third entry means there is no
            // image number, so the name has no ".number" part, e.g. "D1-topNScores.xml" rather
            // than "D1.3-topNScores.xml".
            String batch_name=batch_and_dcn_name[0];
            String dcn_name=batch_and_dcn_name[1];
            String image_number_name=batch_and_dcn_name[2];

            // Output goes to one subdirectory per batch under the base directory, created on
            // demand.
            String xml_dest_dir=xml_dest_base_dir+File.separator+batch_name;
            Util.createDirPathIfItDoesntExist(xml_dest_dir,false);
            String xml_dest_pathname;
            if(image_number_name == null)
                xml_dest_pathname=xml_dest_dir+File.separator+
                    dcn_name+"-topNScores.xml";
            else
                xml_dest_pathname=xml_dest_dir+File.separator+
                    dcn_name+"."+image_number_name+"-topNScores.xml";
            try
            {
                Util.writeStringToFile(xml_dest_pathname,top_n_scores_xml_string);
            }
            catch(Exception e)
            {
                // A failed write is logged and the loop moves on to the next graph, so one bad
                // path doesn't stop the run.
                DebugOutput.println
                    ("Exception in GraphLattice.computeSimilaritiesToClustersWriteToXMLFiles: "+
                     e.toString());
                s.pause();
                continue;
            }

            processed_count++;
            // One dot per written file, plus a line every 50.
            DebugOutput.print(".");
            if(processed_count%50==0)
                DebugOutput.println
                    (""+processed_count+" "+image_pathname);
        }
        return processed_count;
    }

    public String computeSimilaritiesToClustersProduceXMLString
        (ModelRectilinearJunctionDataGraph test_mrjdg,final int top_n)
    {
        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> similarity_pair_list;
        if(m_use_voting_similarity_comparison)
            similarity_pair_list=compareMRJDGToModelsByVoting(test_mrjdg);
        else
            similarity_pair_list=compareMRJDGToModels(test_mrjdg);

        String test_mrjdg_image_filename=test_mrjdg.getImageFilename();
        String string=
            "<?xml version=\"1.0\"?>\n"+
            "<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n"+
            "]>\n";
        string+="<SimilarityValues>\n";
        string+="   <filename> "+test_mrjdg_image_filename+" </filename>\n";
        // This records top_n even when fewer entries follow because the list is shorter.
        string+="   <num_similarity_values>"+top_n+"</num_similarity_values>\n";
        // Entries are written in list order. The voting comparison puts the highest score first.
        for(int i=0;i<Fmath.min(top_n,similarity_pair_list.size());i++)
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> sp=
                similarity_pair_list.get(i);
            Double the_double=sp.sortKey;
            double sim_value=the_double.doubleValue();
            ModelRectilinearJunctionDataGraph model_mrjdg=sp.value;
            String model_mrjdg_image_filepath=model_mrjdg.getImageFilename();
            string+="   <similarity file=\""+
                model_mrjdg_image_filepath+"\" val=\""+sim_value+"\"/>\n";
        }

        string+="</SimilarityValues>\n";
        return string;
    }

    public double m_gln_weight_threshold_for_tallying_votes=
        0.01;

    public void setGLNWeightThresholdForTallyingVotes(double val) { m_gln_weight_threshold_for_tallying_votes=val;}

    public HashSet<GraphLatticeNode> m_last_test_mapping_glns;

    public ModelRectilinearJunctionDataGraph m_ref_mrjdg;

    public void setRefMRJDG(ModelRectilinearJunctionDataGraph ref_mrjdg) { m_ref_mrjdg=ref_mrjdg; }

    public ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> compareMRJDGToModelsByVoting
        (ModelRectilinearJunctionDataGraph test_mrjdg)
    {
        int n_categories=m_mrjdg_cluster_list.size();
        double[] vote_tally_array=new double[n_categories];

        m_last_test_mapping_glns=new HashSet<GraphLatticeNode>();

        GraphNodeMapping[] matching_gnm_passer=new GraphNodeMapping[2];
        GraphNodeMapping test_gnm=null;
        GraphNodeMapping ref_gnm=null;
        int c_count=0,x_count=0;

        matchMRJDGWithGLNodesSweepUpward(test_mrjdg);

        // run over all glns in lattice
        // if test_mrjdg is mapped, stash that test_gnms for later
        // if so, compare the test_gnms with the ref_gnms that is mapped with this gln
        // and add a vote for the cluster of each acceptable ref mrjdg

        HashSet<GraphLatticeNode> all_glns=getAllAcceptedNodes();
        {
            Iterator<GraphLatticeNode> gln_iterator=all_glns.iterator();
            while(gln_iterator.hasNext())
            {
                GraphLatticeNode gln=gln_iterator.next();
                GraphNodeMappingSet test_gnms=gln.getMappingSetForDataGraph(test_mrjdg);
                if(test_gnms == null)
                {
                    continue;
                }

                // the test graph itself is mapped to this gln, so leave it out of the count
                int ref_dgs_mapped_count=gln.getDataGraphsMappedToCount()-1;
                if(ref_dgs_mapped_count == 0)
                {
                    continue;
                }

                double weight=1.0D/ref_dgs_mapped_count;
                // This check always uses 1/count, even when unweighted voting later resets the
                // weight to 1. With the default 0.01 it skips nodes shared by more than 100 other
                // graphs.
                if(weight < m_gln_weight_threshold_for_tallying_votes)
                {
                    DebugOutput.println
                        ("GraphLattice.compareMRJDGToModelsByVoting() sees weight "+
                         weight+" Why is this, the glns should have been filtered by num mappings");
                    s.pause();
                    continue;
                }

                if(m_weighted_voting_p)
                    weight=1.0D/ref_dgs_mapped_count;
                else
                    weight=1.0D;

                HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet> gnms_hm=
                    gln.getAllMappingSetsHM();
                Iterator<ModelRectilinearJunctionDataGraph> gnmshm_mrjdg_iterator=
                    gnms_hm.keySet().iterator();
                while(gnmshm_mrjdg_iterator.hasNext())
                {
                    ModelRectilinearJunctionDataGraph ref_mrjdg=gnmshm_mrjdg_iterator.next();
                    if(ref_mrjdg == test_mrjdg) continue;

                    GraphNodeMappingSet ref_gnms=gln.getMappingSetForDataGraph(ref_mrjdg);

                    boolean exists_acceptable_mapping_p=
                        GraphNodeMapping.doesThereExistAnAcceptableMapping
                        (test_gnms,ref_gnms,m_mapping_correspondence_score_threshold);
                    if(exists_acceptable_mapping_p)
                    {
                        // Every reference graph mapped to an accepted node must have an entry
                        // here, with an index below the cluster list size. Otherwise intValue or
                        // the array write throws.
                        Integer integer=m_mrjdg_cluster_index_hm.get(ref_mrjdg);
                        int ref_dg_index=integer.intValue();
                        vote_tally_array[ref_dg_index]+=weight;

                        // Only nodes where the test graph matches m_ref_mrjdg acceptably are kept.
                        // The set is rebuilt on every call, so it reflects the last test graph
                        // only.
                        if(ref_mrjdg == m_ref_mrjdg)
                            m_last_test_mapping_glns.add(gln);

                        c_count++;
                    }
                    else
                        x_count++;
                }
            }
        }

        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> mrjdg_vote_sp_al=
            new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();
        for(int ref_dg_index=0;ref_dg_index<n_categories;ref_dg_index++)
        {
            // Each cluster is reported through its first member, so an empty cluster throws here.
            // Clusters that got no votes still appear, with score 0.
            ModelRectilinearJunctionDataGraph ref_mrjdg=
                m_mrjdg_cluster_list.get(ref_dg_index).get(0);
            double weighted_vote_sum=vote_tally_array[ref_dg_index];
            SortablePair<Double,ModelRectilinearJunctionDataGraph> mrjdg_vote_sp=
                new SortablePair<Double,ModelRectilinearJunctionDataGraph>
                (weighted_vote_sum,ref_mrjdg);
            mrjdg_vote_sp_al.add(mrjdg_vote_sp);
        }

        // This runs only after the tally, which reads the test graph's mapping sets on every node.
        clearAllMappingsForDataGraph(test_mrjdg);
        // Sorting and then reversing puts the highest vote total first.
        Collections.sort(mrjdg_vote_sp_al);
        Collections.reverse(mrjdg_vote_sp_al);
        return mrjdg_vote_sp_al;
    }

    public void compareClustersWithGroundtruth(String groundtruth_clusters_dccm_project_filename)
    {
        GraphLattice groundtruth_cluster_gl=
            readClustersFromDCCMProject(groundtruth_clusters_dccm_project_filename);
        if(groundtruth_cluster_gl == null)
        {
            DebugOutput.println("unable to read groundtruth clusters from "+groundtruth_clusters_dccm_project_filename);
            return;
        }
        compareGraphLatticeClustersWithGroundtruth(groundtruth_cluster_gl);
    }

    public static GraphLattice readClustersFromDCCMProject(String groundtruth_clusters_dccm_project_filename)
    {
        DCCMProjectSAXHandlerForClusters dccm_project_sax_handler_for_clusters=
            new DCCMProjectSAXHandlerForClusters();

        // External entities and external DTD loading are turned off where the parser allows it. A
        // parser that rejects a feature throws, and parsing then goes ahead with its defaults.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // don't resolve external entities or external DTDs
        try
        {
            factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        }
        catch(Exception feature_exception)
        {
            // parser doesn't support these features; parse with its defaults
        }
        SAXParser saxParser;

        File file = new File(groundtruth_clusters_dccm_project_filename);
        try
        {
            saxParser = factory.newSAXParser();
            saxParser.parse(file,dccm_project_sax_handler_for_clusters);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }

        GraphLattice gl=dccm_project_sax_handler_for_clusters.getGraphLattice();

        return gl;
    }

    /**
     * This prints correct and wrong assignment counts, the oversegmentation number and unassigned
     * graphs. Edit cost = wrong + max(0, oversegmented) + unassigned.
     */
    public void compareGraphLatticeClustersWithGroundtruth(GraphLattice groundtruth_cluster_gl)
    {
        int correct_count=0,wrong_count=0,
            oversegmented_cluster_count=0;

        // find mappings to groundtruth, for each in our cluster, tally which
        // groundtruth class it is most highly overlapping with

        ArrayList<String> cluster_index_to_gt_cluster_name_mapping=
            findMappingsToGroundtruth(groundtruth_cluster_gl);

        // build hm from mrjdg filename to cluster index in this lattice

        HashMap<String,Integer> mrjdg_name_to_cluster_index_hm=
            buildMRJDGFilenameToClusterIndexHashMap();

        // build hm from mrjdg filename to groundtruth cluster name

        HashMap<String,String> mrjdg_filename_to_gt_cluster_name_hm=
            buildMRJDGFilenameToGTClusterNameHashMap
            (groundtruth_cluster_gl.m_mrjdg_cluster_name_hm);

        // compute oversegmentation number- cluster_index_to_gt_cluster_name_mapping.size() -
        // number of groundtruth clusters
        // unassigned: m_unknown_cluster_membership_mrjdgs.size()

        oversegmented_cluster_count=
            cluster_index_to_gt_cluster_name_mapping.size()-
            groundtruth_cluster_gl.m_mrjdg_cluster_list.size();

        // for each mrjdg in our clusters, see if groundtruth cluster of our_mapped_cluster equals
        // gt_cluster of mrjdg (for this cluster)
        {
            Iterator<String> mrjdg_filename_iterator=mrjdg_name_to_cluster_index_hm.keySet().iterator();
            while(mrjdg_filename_iterator.hasNext())
            {
                String mrjdg_filename_key=mrjdg_filename_iterator.next();
                Integer integer=mrjdg_name_to_cluster_index_hm.get(mrjdg_filename_key);
                int this_gl_assigned_cluster_index=integer.intValue();
                String this_gl_assigned_gt_cluster_name=
                    cluster_index_to_gt_cluster_name_mapping.get(this_gl_assigned_cluster_index);
                String gt_cluster_name=mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg_filename_key);
                // A filename with no groundtruth entry gives a null name, and it counts as wrong.
                if(this_gl_assigned_gt_cluster_name.equals(gt_cluster_name))
                    correct_count++;
                else
                {
                    DebugOutput.println(mrjdg_filename_key+" assigned to "+
                                        this_gl_assigned_cluster_index+" "+this_gl_assigned_gt_cluster_name+
                                        " but groundtruth says "+gt_cluster_name);
                    wrong_count++;
                }
            }
        }

        DebugOutput.println
            ("correct: "+correct_count+"   wrong: "+wrong_count+
             " oversegmented clusters:"+oversegmented_cluster_count+
             " unassigned: "+m_unknown_cluster_membership_mrjdgs.size()+"  cluster edit cost: "+
             (wrong_count+Fmath.max(0,oversegmented_cluster_count)+m_unknown_cluster_membership_mrjdgs.size()));
    }
    
    /**
     * Returns one name per cluster, in m_mrjdg_cluster_list order, so list positions match cluster
     * indices.
     */
    public ArrayList<String> findMappingsToGroundtruth(GraphLattice groundtruth_cluster_gl)
    {
        int cluster_index=0;
        ArrayList<String> gt_cluster_name_mapping_al=
            new ArrayList<String>();
        // build HM from mrjdgs in groundtruth to determine groundtruth
        HashMap<String,String> mrjdg_filename_to_gt_cluster_name_hm=
            new HashMap<String,String>();
        mrjdg_filename_to_gt_cluster_name_hm=
            buildMRJDGFilenameToGTClusterNameHashMap
            (groundtruth_cluster_gl.m_mrjdg_cluster_name_hm);
        Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator=
            m_mrjdg_cluster_list.iterator();
        while(cluster_iterator.hasNext())
        {
            ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster=cluster_iterator.next();
            String best_matching_groundtruth_cluster_name=
                findBestMatchingGroundtruthCluster
                (mrjdg_cluster,groundtruth_cluster_gl,
                 mrjdg_filename_to_gt_cluster_name_hm);
            gt_cluster_name_mapping_al.add(best_matching_groundtruth_cluster_name);
            cluster_index++;
        }
        return gt_cluster_name_mapping_al;
    }

    /**
     * Two graphs with the same image filename collapse into one key. Whichever the map iteration
     * reaches last wins.
     */
    public static HashMap<String,String> buildMRJDGFilenameToGTClusterNameHashMap
        (HashMap<ModelRectilinearJunctionDataGraph,String> mrjdg_to_gt_cluster_name_hm)
    {
        HashMap<String,String> mrjdg_name_to_cluster_name_hm=
            new HashMap<String,String>();
        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_to_gt_cluster_name_hm_iterator=
            mrjdg_to_gt_cluster_name_hm.keySet().iterator();
        while(mrjdg_to_gt_cluster_name_hm_iterator.hasNext())
        {
            ModelRectilinearJunctionDataGraph mrjdg=mrjdg_to_gt_cluster_name_hm_iterator.next();
            String filename=mrjdg.getImageFilename();
            String cluster_name=mrjdg_to_gt_cluster_name_hm.get(mrjdg);
            mrjdg_name_to_cluster_name_hm.put(filename,cluster_name);
        }
        return mrjdg_name_to_cluster_name_hm;
    }

	/**
	 * Majority vote. Each member votes for the groundtruth cluster its image filename maps to.
	 * Members with no mapping are logged and skipped. Returns "(no match)" when no votes were
	 * cast.
	 */
	public String findBestMatchingGroundtruthCluster(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster,
			GraphLattice groundtruth_cluster_gl, HashMap<String, String> mrjdg_filename_to_gt_cluster_name_hm) {

		// get the list of groundtruth cluster names from groundtruth_gl, and map names to indices
		ArrayList<String> name_array = new ArrayList<>();
		HashMap<String, Integer> name_to_index_hm = new HashMap<>();
		Iterator<String> cluster_name_iterator = groundtruth_cluster_gl.m_cluster_name_cluster_hm.keySet().iterator();
		int index = 0;
		while (cluster_name_iterator.hasNext()) {
			String cluster_name = cluster_name_iterator.next();
			name_array.add(cluster_name);
			name_to_index_hm.put(cluster_name, index);
			index++;
		}
		int[] vote_counter = new int[index]; // index is now the length of the groundtruth cluster list
		int max_votes = 0;
		int max_votes_index = -1; // unassigned

		// iterate across each mrjdg in mrjdg_cluster, get the string name of its cluster, and increment the correct
		// vote_counter
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_cluster.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			String mrjdg_filename = mrjdg.getImageFilename();
			String cluster_name = mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg_filename);
			if (cluster_name == null) {
				DebugOutput
						.println(
								new StringBuilder(
										"findBestMatchingGroundtruthCluster sees a null cluster_name for mrjdg ")
												.append(mrjdg.toString()).append(" filename: ").append(mrjdg_filename)
												.toString());
				continue;
			}
			// Every name in the filename map must be a key of the groundtruth lattice's cluster
			// map. Otherwise get returns null and unboxing it throws NullPointerException.
			Integer integer = name_to_index_hm.get(cluster_name);
			// This reuses index, so after the loop it no longer holds the name count. The search
			// below uses vote_counter.length instead.
			index = integer;
			vote_counter[index]++;
		}

		// find and return the name of the cluster with the most votes, else return "(no match)"
		for (index = 0; index < vote_counter.length; index++) {
			// Strict > keeps the earlier index on a tie. The order comes from HashMap key
			// iteration, which follows no sort, so a tie has no defined winner. A name with zero
			// votes can never win.
			if (vote_counter[index] > max_votes) {
				max_votes = vote_counter[index];
				max_votes_index = index;
			}
		} // end for each vote_counter
		// Index -1 remains when no member voted. That happens for an empty cluster, when every
		// filename is unmapped, or when there are no groundtruth clusters.
		if (max_votes_index >= 0) {
			String max_votes_cluster_name = name_array.get(max_votes_index);
			return max_votes_cluster_name;
		} else {
			DebugOutput.println(new StringBuilder("no matching groundtruth cluster for mrjdg_cluster of length ")
					.append(mrjdg_cluster.size()).toString());
			if (mrjdg_cluster.size() > 0) {
				Util.printRawList(mrjdg_cluster);
			}
			return "(no match)";
		}
	}

	/**
	 * Maps each image filename to the position of its cluster in m_mrjdg_cluster_list. A filename
	 * present in several clusters keeps the last cluster's index.
	 */
	public HashMap<String, Integer> buildMRJDGFilenameToClusterIndexHashMap() {
		HashMap<String, Integer> mrjdg_filename_cluster_index_hm = new HashMap<String, Integer>();

		int cluster_index = 0;
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();

			Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = cluster.iterator();
			while (mrjdg_iterator.hasNext()) {
				ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
				String mrjdg_filename = mrjdg.getImageFilename();
				mrjdg_filename_cluster_index_hm.put(mrjdg_filename, cluster_index);

			}
			cluster_index++;
		}
		return mrjdg_filename_cluster_index_hm;
	}

	/**
	 * Keeps only members whose groundtruth name equals target_class_name. Filenames without a
	 * groundtruth entry give null and are dropped. target_class_name must be non-null.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> pullOutMRJDGsOfGroundtruthType(
			ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, String target_class_name,
			GraphLattice groundtruth_gl) {
		ArrayList<ModelRectilinearJunctionDataGraph> ok_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		HashMap<String, String> mrjdg_filename_to_gt_cluster_name_hm = buildMRJDGFilenameToGTClusterNameHashMap(
				groundtruth_gl.m_mrjdg_cluster_name_hm);

		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			String groundtruth_name = mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg.getImageFilename());
			if (target_class_name.equals(groundtruth_name)) {
				ok_mrjdg_list.add(mrjdg);
			}
		}
		return ok_mrjdg_list;
	}

	/**
	 * The start and stop member indices are inclusive, so the defaults write 30 members per
	 * cluster.
	 */
	public int m_write_clusters_starting_member_n = 0; // numbered from zero
	public int m_write_clusters_stopping_member_n = 29; // numbered from zero, only used for DCCM XML file writing

	public String m_image_file_root_dirpath;
	public String m_dccm_root_dirpath;

	public static int each_display_size;
	public static int height_blank_between_levels;
	public static int graph_lattice_display_width;
	public static int graph_lattice_display_height;
	public static int bitmap_display_wideth;
	public static int bitmap_display_height;
	public static int horizontal_interval_amount;

	static {
		// entry 0 is left unset
		String[] ss = new String[4];
		ss[1] = "CMD";
		ss[2] = "COSINE";
		ss[3] = "DICE";
		// Index 0 stays null, so name lookups must use indices 1..3.
		ms_simiarlity_distance_type_names = ss;
		each_display_size = 2304;
		height_blank_between_levels = 50;
		// All display dimensions share the single each_display_size value.
		graph_lattice_display_width = each_display_size;
		graph_lattice_display_height = each_display_size;
		bitmap_display_wideth = each_display_size;
		bitmap_display_height = each_display_size;
		horizontal_interval_amount = 20;
	}

	public void setClusterMemberRangeToWriteAsXML(int starting_member_n, int stopping_member_n) {
		m_write_clusters_starting_member_n = starting_member_n;
		m_write_clusters_stopping_member_n = stopping_member_n;
	}

	// writes m_mrjdg_cluster_list as a project XML file of clusters for use with the DCCM program
	// assumes each mrjdg filename is a full file path
	public void writeClustersAsDCCMProjectXMLFile(String xml_filepath, String image_file_root_dirpath,
			String dccm_root_dirpath) {
		// Both separators become File.separator so the stored root matches paths built on this
		// platform. The DCCM root is stored as given.
		image_file_root_dirpath = image_file_root_dirpath.replace("/", File.separator);
		image_file_root_dirpath = image_file_root_dirpath.replace("\\", File.separator);

		m_image_file_root_dirpath = image_file_root_dirpath.replace("/", File.separator);
		m_image_file_root_dirpath = m_image_file_root_dirpath.replace("\\", File.separator);
		m_dccm_root_dirpath = dccm_root_dirpath;
		// Any failure is only printed to stderr. The caller gets no signal, and the file may be
		// partly written.
		try {
			FileWriter fstream = new FileWriter(xml_filepath);
			BufferedWriter bw = new BufferedWriter(fstream);
			writeClustersAsDCCMProjectXMLToBufferedWriter(bw);
			bw.close();
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	// writes m_mrjdg_cluster_list as a project XML file of clusters for use with the DCCM program
	public void writeClustersAsDCCMProjectXMLToBufferedWriter(BufferedWriter bw) {
		// cluster_index doubles as the DocList uid. The SubcategoryPacket loop and the DocList
		// loop must walk m_mrjdg_cluster_list in the same order, or packets point at the wrong
		// members.
		int cluster_index = 0; // numbered from zero
		try {
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write(" <DCCM_Project>\n");

			// first come the definitions of DCCM cluster membership
			bw.write("   <ClassifierStagesTree type=\"CategoryHierarchy\">\n");
			bw.write("     <ClassifierStage name=\"Root\">\n");
			bw.write("       <DocListSlot role=\"INPUT_GT_TRAINING_DOCL\" uid=\"-101\"/>\n");
			bw.write("       <DocListSlot role=\"INPUT_GT_TESTING_DOCL\" uid=\"-102\"/>\n");
			bw.write("       <DocListSlot role=\"INPUT_PROCESSING_DOCL\" uid=\"-103\"/>\n");

			// subcategory packets
			for (cluster_index = 0; cluster_index < m_mrjdg_cluster_list.size(); cluster_index++) {
				bw.write(new StringBuilder("       <SubcategoryPacket uar_sp=\"false\" name=\"Cat_").append(
						cluster_index).append("\">\n").toString());
				bw
						.write(new StringBuilder(
								"         <DocListSlot role=\"SUBCATEGORY_GT_TRAINING_DOCL\" uid= \"").append(
								cluster_index).append("\"/>\n").toString());
				bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TESTING_DOCL\" uid=\"-104\"/>\n");
				bw.write("         <DocListSlot role=\"SUBCATEGORY_PROCESSING_DOCL\" uid=\"-105\"/>\n");
				bw.write("       </SubcategoryPacket>\n");
			}

			// add in the DoclistSlot for the unassigned_images doclist, which acts like a subcategory packet
			bw.write("       <SubcategoryPacket uar_sp=\"false\" name=\"Cat_unassigned_images\">\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TRAINING_DOCL\" uid= \"unassigned_images\"/>\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TESTING_DOCL\" uid=\"-104\"/>\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_PROCESSING_DOCL\" uid=\"-105\"/>\n");
			bw.write("       </SubcategoryPacket>\n");

			bw.write("     </ClassifierStage>\n");
			bw.write("   </ClassifierStagesTree>\n");

			// classifier decision functions
			bw.write("  <ClassifierStagesTree type=\"ClassifierStages\">\n");
			bw.write("    <ClassifierStage name=\"Root\">\n");
			bw.write("      <DocListSlot role=\"INPUT_GT_TRAINING_DOCL\" uid=\"-106\"/>\n");
			bw.write("      <DocListSlot role=\"INPUT_GT_TESTING_DOCL\" uid=\"-107\"/>\n");
			bw.write("      <DocListSlot role=\"INPUT_PROCESSING_DOCL\" uid=\"-108\"/>\n");
			bw.write("      <DocClassifierSlot full_id=\"Choose\" selected=\"true\"/>\n");
			bw.write("    </ClassifierStage>\n");
			bw.write("  </ClassifierStagesTree>\n");
			// end classifier decision functions

			// write out the doclists that describe cluster membership
			bw.write("   <DocLists>\n");

			// Every uid named in a DocListSlot above needs a DocList here. These are -101..-108,
			// one per cluster index, and unassigned_images.
			bw.write("     <DocList uid=\"-101\"/>\n");
			bw.write("     <DocList uid=\"-102\"/>\n");
			bw.write("     <DocList uid=\"-103\"/>\n");
			bw.write("     <DocList uid=\"-104\"/>\n");
			bw.write("     <DocList uid=\"-105\"/>\n");
			bw.write("     <DocList uid=\"-106\"/>\n");
			bw.write("     <DocList uid=\"-107\"/>\n");
			bw.write("     <DocList uid=\"-108\"/>\n");

			// write out the DocLists for all clusters with image filenames
			for (cluster_index = 0; cluster_index < m_mrjdg_cluster_list.size(); cluster_index++) {
				bw.write(new StringBuilder("     <DocList uid=\"").append(cluster_index).append("\">\n").toString());
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(cluster_index);

				// write out a limited number of images per cluster, 30 by default
				int starting_mrjdg_index;
				int stopping_mrjdg_index;
				// Range rule, both ends inclusive. With the defaults 0..29, a 50-member cluster
				// writes indices 0..29. A cluster no bigger than the stop index writes its last
				// (stop - start) members instead. Size 20 gives max(0, 20-29)=0, so 0..19. Size 30
				// gives 1..29. An empty cluster gives 0..-1 and an empty DocList. When size
				// exceeds stop, start must not exceed stop.
				if (cluster.size() > m_write_clusters_stopping_member_n) {
					starting_mrjdg_index = m_write_clusters_starting_member_n;
					stopping_mrjdg_index = m_write_clusters_stopping_member_n;
				} else { // the cluster is smaller than the desired range to write, just write the end of the cluster
					starting_mrjdg_index = Fmath.max(0,
							cluster.size() - (m_write_clusters_stopping_member_n - m_write_clusters_starting_member_n));
					stopping_mrjdg_index = cluster.size() - 1;
				}

				for (int mrjdg_index = starting_mrjdg_index; mrjdg_index <= stopping_mrjdg_index; mrjdg_index++) {
					ModelRectilinearJunctionDataGraph mrjdg = cluster.get(mrjdg_index);
					String filepath = mrjdg.getImageFilename();
					String image_name = Util.extractFilenameFromFilepath(filepath);
					String filepath_dccm = modifyFilepathForDCCMDataPreppedPath(filepath);
					bw.write(
							new StringBuilder("       <Doc name=\"").append(image_name).append("\" source=\"").append(
									filepath_dccm).append("\"/>\n").toString());
				}
				bw.write("     </DocList>\n");
			}

			// add in the DocList corresponding to the unassigned_cluster_members
			bw.write("     <DocList uid=\"unassigned_images\">\n");
			// Unassigned members are written in full, with no member range limit. The list must be
			// non-null.
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_unknown_cluster_membership_mrjdgs;
			for (int mrjdg_index = 0; mrjdg_index < cluster.size(); mrjdg_index++) {
				ModelRectilinearJunctionDataGraph mrjdg = cluster.get(mrjdg_index);
				String filepath = mrjdg.getImageFilename();
				String image_name = Util.extractFilenameFromFilepath(filepath);
				String filepath_dccm = modifyFilepathForDCCMDataPreppedPath(filepath);
				bw.write(new StringBuilder("       <Doc name=\"").append(image_name).append("\" source=\"").append(
						filepath_dccm).append("\"/>\n").toString());
			}
			bw.write("     </DocList>\n");

			bw.write("   </DocLists>\n");

			// the decision function
			bw.write("  <DocClassifiers>\n");
			// A raw '>' inside an attribute value is legal XML, so "best>Thr" needs no escaping.
			bw
					.write(
							"    <DocClassifier short_id=\"Choose\" full_id=\"Choose\" creation_time=\"null\" trained_p=\"false\" dummy_p=\"false\">\n");
			bw.write("      <FeatureType>XX</FeatureType>\n");
			bw.write("      <ClassifierType>Nothing</ClassifierType>\n");
			bw.write("      <Categories/>\n");
			bw.write("      <DClassifier type=\"1\" type_name=\"Nothing\">\n");

			bw.write("        <DefaultDecisionFunctionsParams>\n");
			bw.write("          <DefaultDecisionFunctionParams df_type=\"0\">\n");
			bw.write("            <Param>0.85</Param>\n");
			bw.write("          </DefaultDecisionFunctionParams>\n");
			bw.write("          <DefaultDecisionFunctionParams df_type=\"1\">\n");
			bw.write("            <Param>0.86</Param>\n");
			bw.write("            <Param>0.09</Param>\n");
			bw.write("          </DefaultDecisionFunctionParams>\n");
			bw.write("        </DefaultDecisionFunctionsParams>\n");

			bw.write("      </DClassifier>\n");
			bw.write("      <DecisionFunctions>\n");
			bw.write(
					"        <DecisionFunction df_type=\"0\" id=\"best>Thr\" closed_p=\"false\" selected=\"true\">\n");
			bw.write("          <ParamArray/>\n");
			bw.write("        </DecisionFunction>\n");
			bw.write(
					"        <DecisionFunction df_type=\"1\" id=\"best>Thr;best>2nd\" closed_p=\"false\">\n");
			bw.write("          <ParamArray/>\n");
			bw.write("        </DecisionFunction>\n");
			bw.write("      </DecisionFunctions>\n");
			bw.write("    </DocClassifier>\n");
			bw.write("  </DocClassifiers>\n");
			// end of classifiers section

			// the list of doc thumbnails is left empty
			bw.write("  <DocThumbnailStrips>\n");

			bw.write("  </DocThumbnailStrips>\n");

			bw.write(" </DCCM_Project>\n");
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	public String modifyFilepathForDCCMDataPreppedPath(String filepath) {
		String new_filepath;
		// indexOf == 0 means the root is a prefix of filepath. m_image_file_root_dirpath must
		// already be set, as writeClustersAsDCCMProjectXMLFile does. Filepaths are not
		// separator-normalized, so they must use File.separator for the prefix to match. Root
		// "/img", DCCM root "/dccm", "/img/x/p.tif" gives "/dccm/x/p.png".
		if (filepath.indexOf(m_image_file_root_dirpath) == 0) {// image_file_root_filepath is a prefix of filepath, m_image_file_root_dirpath is defined
			// String.valueOf turns a null m_dccm_root_dirpath into the text "null" at the front of
			// the path.
			new_filepath = new StringBuilder(String.valueOf(m_dccm_root_dirpath)).append(
					filepath.substring(m_image_file_root_dirpath.length())).toString();
		} else {
			new_filepath = filepath;
		}
		// This matches only the exact lowercase ".tif" ending. ".TIF" and ".tiff" pass through
		// unchanged. The 4 removed characters are ".tif".
		if (new_filepath.endsWith(".tif")) { // modify the file extension to .png
			new_filepath = new_filepath.substring(0, new_filepath.length() - 4);
			new_filepath = new StringBuilder(String.valueOf(new_filepath)).append(".png").toString();
		}
		DebugOutput.println(new StringBuilder("modified filepath ").append(filepath).append(" to ").append(
				new_filepath).toString());

		return new_filepath;
	}

	public void writeToXMLFile(String xml_filename) {
		try {
			FileWriter fstream = new FileWriter(xml_filename);
			BufferedWriter bw = new BufferedWriter(fstream);
			writeAsXMLToBufferedWriter(bw);
			bw.close();
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	public void writeAsXMLToBufferedWriter(BufferedWriter bw) {
		// collect all the struts in the nodes in the hashset strut_hs while writing the nodes
		HashSet<Strut> strut_hs = new HashSet<Strut>();
		try {
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write(new StringBuilder(" <GraphLattice num_levels=\"").append(m_total_levels_so_far).append(
					"\" use_only_accepted_p=\"").append(m_use_only_accepted_nodes_for_match_count_vectors).append(
					"\">\n").toString());
			bw.write("   <GraphLatticeNodes>\n");
			// Levels are numbered from 1 through m_total_levels_so_far inclusive.
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);

				Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln.writeAsXMLToBufferedWriter(bw, "     ");
					HashMap<String, Strut> this_gln_upward_struts = gln.getUpwardStruts();
					Collection<Strut> this_gln_struts = this_gln_upward_struts.values();
					strut_hs.addAll(this_gln_struts);
				}
			} // end foreach level
			bw.write("   </GraphLatticeNodes>\n");

			// now list all the (un-ordered) struts
			DebugOutput.println(new StringBuilder("strut count ").append(strut_hs.size()).toString());
			Iterator<Strut> strut_iterator = strut_hs.iterator();
			bw.write("   <Struts>\n");
			while (strut_iterator.hasNext()) {
				Strut strut = strut_iterator.next();
				strut.writeAsXMLToBufferedWriter(bw, "     ");
			}
			bw.write("   </Struts>\n");

			// now list the accepted nodes at each level
			bw.write("   <AcceptedGLNodes>\n");
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				// for each level, make a usable list of separated ids
				HashSet<GraphLatticeNode> accepted_glns_at_level = getAcceptedNodesAtLevel(level_i);
				Iterator<GraphLatticeNode> gln_iterator = accepted_glns_at_level.iterator();
				// The nodes attribute is a space-separated id list. Only ids after the first get a
				// leading space. An empty level gives nodes="".
				String gln_listing_string = new String(new StringBuilder("     <NodeList level=\"").append(level_i)
						.append("\" nodes=\"").toString());

				if (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(gln.getId())
							.toString();
				}
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(" ").append(
							gln.getId()).toString();
				}
				gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append("\" />\n")
						.toString();
				bw.write(gln_listing_string);
			}
			bw.write("   </AcceptedGLNodes>\n");

			// now list the candidate nodes at each level
			bw.write("   <CandidateGLNodes>\n");
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				// for each level, make a usable list of separated ids
				HashSet<GraphLatticeNode> candidate_glns_at_level = getCandidateNodesAtLevel(level_i);
				Iterator<GraphLatticeNode> gln_iterator = candidate_glns_at_level.iterator();
				String gln_listing_string = new String(new StringBuilder("     <NodeList level=\"").append(level_i)
						.append("\" nodes=\"").toString());

				if (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(gln.getId())
							.toString();
				}
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(" ").append(
							gln.getId()).toString();
				}
				gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append("\"/>\n")
						.toString();
				bw.write(gln_listing_string);
			}
			bw.write("   </CandidateGLNodes>\n");

			bw.write(" </GraphLattice>\n");
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Returns null when the file cannot be read as an XML document.
	 */
	public static GraphLattice readGraphLatticeFromXMLFile(String filename) {
		Document xmldocument = DOMUtils.readXMLDocumentFromFile(filename);
		if (xmldocument == null) {
			DebugOutput.println(new StringBuilder("unable to read xml file ").append(filename).toString());
			return null;
		}
		GraphLattice gl = parseGraphLatticeFromXMLDocument(xmldocument);
		return gl;
	}

  /** Parses from xml doc. */
  public static GraphLattice parseGraphLatticeFromXMLDocument(Document doc) {

    // The loop below appends to the three per-level lists, so this constructor must leave them
    // allocated.
    GraphLattice gl = new GraphLattice(false); // empty unlinked gl

    // get levels, NodeList info for gln id's, GraphLatticeNode info, and Strut info

    NodeList gl_nodelist = doc.getElementsByTagName("GraphLattice");
    // Only the first GraphLattice element is read; any later ones are ignored.
    Node gl_node = gl_nodelist.item(0);
    // Sets how many levels are filled below; each level from 1 up to this count must appear in
    // both the AcceptedGLNodes and CandidateGLNodes lists.
    final int num_levels = DOMUtils.getNodeIntAttributeOfName(gl_node,"num_levels");
    gl.m_total_levels_so_far = num_levels;
    final String use_only_accepted_string = DOMUtils.getNodeAttributeOfName(gl_node,"use_only_accepted_p");
    // Only the exact string "true" turns the flag on; any other value leaves it false.
    if(use_only_accepted_string.equals("true")){
      gl.m_use_only_accepted_nodes_for_match_count_vectors = true;
    }

    // parse accepted glnodes XmlID
    final NodeList accepted_glnodes_nodelist = doc.getElementsByTagName("AcceptedGLNodes");
    final Node accepted_glnodes_node = accepted_glnodes_nodelist.item(0);
    // parse accepted glns node
    final ArrayList<ArrayList<Integer>> accepted_gln_xmlid_by_level_al = parseXMLGLNodesNode(accepted_glnodes_node);


    // parse candidate glnodes
    final NodeList candidate_glnodes_nodelist = doc.getElementsByTagName("CandidateGLNodes");
    final Node candidate_glnodes_node = candidate_glnodes_nodelist.item(0);
    // parse candidate glns node
    final ArrayList<ArrayList<Integer>> candidate_gln_xmlid_by_level_al = parseXMLGLNodesNode(candidate_glnodes_node);

    // parse the info in the GraphLatticeNodes node
    final NodeList glns_nodelist = doc.getElementsByTagName("GraphLatticeNodes");
    final Node glns_node = glns_nodelist.item(0); //Node
    final HashMap<Integer,GraphLatticeNode> xmlid_to_gln_hm = GraphLatticeNode.parseGLNsNodeList(glns_node);

    // parse the info in the struts (nb Struts refer to xml ids in the datastructure handed to them)
    final NodeList struts_nodelist = doc.getElementsByTagName("Struts");
    final Node struts_node = struts_nodelist.item(0);
    // Struts resolve their node references through the xml-id map, so the nodes must be parsed
    // before the struts.
    final HashMap<Integer,Strut> xmlid_to_strut_hm = Strut.parseStrutNodeList(struts_node, xmlid_to_gln_hm);

    // The strut map is only counted here; this method does not store it on the lattice.
    DebugOutput.println("num struts: " + xmlid_to_strut_hm.size());

    // add GLNodes to their various accepted, candidate, and lattice sets
    for (int level_i=1; level_i <= num_levels; level_i++) {
      // One empty set per list is appended before any node of this level is added, so each list
      // holds exactly one set per level processed so far.
      gl.m_graph_lattice_nodes.add( new HashSet<GraphLatticeNode>());
      gl.m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
      gl.m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>() );
      // The per-level id lists keep a null at index 0, so index level_i is level level_i itself.
      final ArrayList<Integer> accepted_gln_xmlids_at_level = accepted_gln_xmlid_by_level_al.get(level_i);
      final ArrayList<Integer> candidate_gln_xmlids_at_level = candidate_gln_xmlid_by_level_al.get(level_i);
      for (final int gln_xml_id : accepted_gln_xmlids_at_level) {
        final GraphLatticeNode accepted_gln = xmlid_to_gln_hm.get(gln_xml_id);
        // Accepted nodes go into the lattice before they are accepted. The same node objects may
        // come back in the candidate loop, because both loops look them up in one map.
        gl.addGraphLatticeNodeToLattice(accepted_gln,true);
        gl.acceptGraphLatticeNode(accepted_gln);
      }
      for (final int gln_xml_id : candidate_gln_xmlids_at_level) {
        final GraphLatticeNode candidate_gln = xmlid_to_gln_hm.get(gln_xml_id);
        gl.addGraphLatticeNodeToLattice(candidate_gln,true);
      }
        
    }
   
    return gl;
  } // parseGraphLatticeFromXMLDocument

  /** Parses the xml ids of the nodes in each level's NodeList child of 'glnodes_node'. */
  public static ArrayList<ArrayList<Integer>> parseXMLGLNodesNode(Node glnodes_node) {
    // Index 0 holds a null so that list index equals level number, e.g. level 2 is at index 2.
    final ArrayList<ArrayList<Integer>> by_level_xml_id_al = new ArrayList<ArrayList<Integer>>(); // by level number; col 0 is null bec there's no level 0
    by_level_xml_id_al.add(null); // level 0 doesn't have accepted nodes
    // The level count is the number of NodeList children, so the levels must be numbered 1 to n
    // with no gaps. A missing number makes get(0) below fail.
    final int n_levels = DOMUtils.getChildNodesOfTagName(glnodes_node, "NodeList").size();
    for (int level_i=1; level_i <= n_levels; level_i++) {
      // Matches the level attribute against the plain decimal text, so a value written as "01"
      // would not match level 1.
      final ArrayList<Node> level_i_node_al = DOMUtils.getChildNodesOfTagNameAndAttribute(glnodes_node,"NodeList","level",new String(level_i + ""));
      final Node level_i_node = level_i_node_al.get(0);
      final String node_xml_ids_string = DOMUtils.getNodeAttributeOfName(level_i_node, "nodes");
      ArrayList<Integer> xml_id_al;
      // An empty nodes attribute gives an empty list, not a parse of "", so a level with no nodes
      // is still valid.
      if (node_xml_ids_string.length() == 0) { // level doesn't have accepted nodes
        xml_id_al = new ArrayList<Integer>();
      }
      else {
        xml_id_al = Util.parseNumbersInStringToIntArrayList(node_xml_ids_string);
      }
      by_level_xml_id_al.add(xml_id_al);
    }
    return by_level_xml_id_al;
  }

  /** Displays GLNodes in order from level 2 up, using 'sample_mrjdgs' for graphical data. */
  public void displayGLNodes(ArrayList<ModelRectilinearJunctionDataGraph> sample_mrjdgs) {
    displayGLNodes(2,sample_mrjdgs);
  }

  /** Displays GLNodes in order from 'starting_level' up, using 'sample_mrjdgs' for graphical data. When a gln has
      no mappings, the next sample mrjdgs are matched until one gives it a mapping.  */
  public void displayGLNodes(int starting_level, ArrayList<ModelRectilinearJunctionDataGraph> sample_mrjdgs) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // Clearing first means every mapping shown comes from a sample matched during this call.
    clearAllMappings();
    // The sample list must not be empty, or get(0) throws.
    mrjdg = sample_mrjdgs.get(mrjdg_index); last_mrjdg = mrjdg;
    matchMRJDGWithGLNodesSweepUpward(mrjdg);
    // now display mappings betw all glns and mrjdgs
    for (int level_i=starting_level; level_i <= m_total_levels_so_far; level_i++) { // for each level
      final HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);
      for (final Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator(); gln_iterator.hasNext(); ) {
        final GraphLatticeNode gln = gln_iterator.next();
        ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
        // Further samples are matched without clearing, so mappings build up. mrjdg_index never
        // goes back, so each sample is used at most once across all nodes.
        while (gln_mapping_sets.size() == 0) { // if no mapping, change sample mrjdg
          mrjdg_index++;
          if (mrjdg_index >= sample_mrjdgs.size()) {
            DebugOutput.println("unable to find a sample mrjdg to display " + gln.toString());
            break;
          }        
          mrjdg = sample_mrjdgs.get(mrjdg_index);
          DebugOutput.println("mapping " + mrjdg.toString() + " for GLN " + gln.toString());        
          matchMRJDGWithGLNodesSweepUpward(mrjdg);
          gln_mapping_sets = gln.getAllMappingSets();
        }
        if (gln_mapping_sets.size() > 0) {
          final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
          final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
          graph_node_mapping = mapping_list.get(0);
          // The graph shown is the one the first mapping belongs to, which may be an earlier
          // sample than the one just matched.
          mrjdg = graph_node_mapping.getDataGraph();
        }
        // The data graph is redrawn only when it changes, compared by reference.
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        // Removing the previous mapping keeps one red mapping on screen at a time.
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(gln.toString() + " " + mrjdg.toString());
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }


  public void displayGLNodesAndFirstMapping(Collection<GraphLatticeNode> gln_list) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // now display mappings betw all glns and mrjdgs
    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
      // Nodes with no mappings are skipped without any output.
      if (gln_mapping_sets.size() > 0) {
        final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
        final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
        graph_node_mapping = mapping_list.get(0);
        mrjdg = graph_node_mapping.getDataGraph();
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(gln.toString() + " " + mrjdg.toString() + "  " + gln.getMappingCount() + " mappings to " + gln.getDataGraphsMappedToCount()  + " data graphs");        
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }

  
  
  /** Displays how glns in the graph lattice map onto the mrjdg, if at all */
  public void displayGLNodesMappingOntoMRJDG(ModelRectilinearJunctionDataGraph mrjdg) {
    final HashSet<GraphLatticeNode> gln_list = getGLNsThatMatchToDataGraph(mrjdg); // returns glns that match to mrjdg
    displayGLNodesMappingOntoMRJDG(gln_list,mrjdg);
  }

  /** Displays in red only those graph lattice nodes expected_to_match_glns that don't match 'mrjdg'. */
  public void displayGLNodesThatDontMappOntoMRJDG(HashSet<GraphLatticeNode> expected_to_match_glns,ModelRectilinearJunctionDataGraph mrjdg) {
    final HashSet<GraphLatticeNode> matching_glns = getGLNsThatMatchToDataGraph(mrjdg); // returns glns that match to mrjdg
    final HashSet<GraphLatticeNode> nonmatching_glns = Util.setDifference(expected_to_match_glns, matching_glns);
    displayGLNodesMappingOntoMRJDG(nonmatching_glns,mrjdg);
  }

  /** Sum of weight of glns, where the weight is the inverse of the number of data graphs that it maps to
      (1000 if it maps to none). */
  public static double sumGLNsWeights(Collection<GraphLatticeNode> gln_list) {
    double weight_sum = 0;
    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      final int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
      double weight;
      if (ref_dgs_mapped_count == 0) { weight = 1000; DebugOutput.println(gln.toString() + " " + weight);} else { weight = 1.0/ref_dgs_mapped_count; };
      weight_sum += weight;
    }
    return weight_sum;
  } 

  /** Displays graph lattice nodes onto mrjdg. But mappings displayed are not necessarily
      those from created from this glnode => mrjdg mappinging, they can come from a diff 'clear all mappings' time. */
  public void displayGLNodesMappingOntoMRJDG(Collection<GraphLatticeNode> gln_list,ModelRectilinearJunctionDataGraph mrjdg) {
    int mrjdg_index = 0; 
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    double weight_sum = 0;

    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      final GraphNodeMappingSet gln_mapping_set = gln.getMappingSetForDataGraph(mrjdg);
      // Nodes with no mapping set for this data graph are reported and left out of weight_sum.
      if (gln_mapping_set == null) {
        DebugOutput.println("gln "+ gln.toString() + " does not map onto " + mrjdg.toString());
        continue;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
      graph_node_mapping = mapping_list.get(0);
      if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
      graph_node_mapping.view(0,s.red);
      last_graph_node_mapping = graph_node_mapping;
      final int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
      double weight;
      // Same weight rule as sumGLNsWeights.
      if (ref_dgs_mapped_count == 0) { weight = 1000; } else { weight = 1.0/ref_dgs_mapped_count; };
      weight_sum += weight;
      DebugOutput.println(gln.toString() + " size " + gln.getSubgraphSize() + "   weight: " + Util.truncateDoubleString(weight, 4));        
      s.pause(); // show new and removed mappings, pause while displaying
    }
    DebugOutput.println("weight_sum: " + Util.truncateDoubleString(weight_sum, 4));
  }

  /** Displays graph node mappings onto mrjdg. */
  public void displayGraphNodeMappingsOntoMRJDG(Collection<GraphNodeMapping> gnm_list,ModelRectilinearJunctionDataGraph mrjdg) {
    int mrjdg_index = 0; 
    GraphNodeMapping last_gnm = null;
    for (final Iterator<GraphNodeMapping> gnm_iterator = gnm_list.iterator(); gnm_iterator.hasNext(); ) {
      final GraphNodeMapping gnm = gnm_iterator.next();
      // Mappings onto other data graphs are skipped, compared by reference.
      if (gnm.getDataGraph() != mrjdg) { continue; }
      if (last_gnm != null) { last_gnm.unView(); }
      gnm.view(0,s.red);
      last_gnm = gnm;
      DebugOutput.println(gnm.toString());        
      s.pause(); // show new and removed mappings, pause while displaying
    }
  }
  
  /** Displays the first mapping of each gln in 'gln_sps_list' onto mrjdg, printing the weight paired with the gln.
      Pauses after each mapping. */
  public void displayGLNodesMappingOntoMRJDGPrintWeights(ArrayList<SortablePair<Double,GraphLatticeNode>> gln_sps_list,
                                                         ModelRectilinearJunctionDataGraph mrjdg) 
  {
    int mrjdg_index = 0; 
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
   
    for (final Iterator<SortablePair<Double,GraphLatticeNode>> gln_sps_iterator = gln_sps_list.iterator(); gln_sps_iterator.hasNext(); ) {
      final SortablePair<Double,GraphLatticeNode> gln_sps = gln_sps_iterator.next();
      // The printed weight is the key from the pair, not recomputed from the node.
      final double weight = gln_sps.sortKey;
      final GraphLatticeNode gln = gln_sps.value;
      final GraphNodeMappingSet gln_mapping_set = gln.getMappingSetForDataGraph(mrjdg);
      if (gln_mapping_set == null) {
        DebugOutput.println("gln "+ gln.toString() + " does not map onto " + mrjdg.toString());
        continue;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
      graph_node_mapping = mapping_list.get(0);
      if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
      graph_node_mapping.view(0,s.red);
      last_graph_node_mapping = graph_node_mapping;
      DebugOutput.println(mrjdg.toString() + "   " + gln.toString() + " size: " + gln.getSubgraphSize() + "  weight: " + Util.truncateDoubleString(weight, 4));
      s.pause(); // show new and removed mappings, pause while displaying
    }
  }

  /** Displays the first mapping of each gln in 'gln_sps_list' onto its data graph, printing the weight paired with
      the gln, and pausing after each one. */
  public void displayGLNodesAndFirstMappingPrintWeights(ArrayList<SortablePair<Double,GraphLatticeNode>> gln_sps_list) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // now display mappings betw all glns and mrjdgs
    for (final Iterator<SortablePair<Double,GraphLatticeNode>> gln_sps_iterator = gln_sps_list.iterator(); gln_sps_iterator.hasNext(); ) {
      final SortablePair<Double,GraphLatticeNode> gln_sps = gln_sps_iterator.next();
      final double weight = gln_sps.sortKey;
      final GraphLatticeNode gln = gln_sps.value;
      final ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
      if (gln_mapping_sets.size() > 0) {
        final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
        final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
        graph_node_mapping = mapping_list.get(0);
        mrjdg = graph_node_mapping.getDataGraph();
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(mrjdg.toString() + "   " + gln.toString() + " size: " + gln.getSubgraphSize() + "  weight: " + Util.truncateDoubleString(weight, 4));
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }

  
  
  /** Shows each of the mappings of a graph lattice node onto data graphs. */
  public void displayAGraphLatticeNodesMappings(GraphLatticeNode gln) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping gnm = null; GraphNodeMapping last_gnm = null;
    ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
    if (gln_mapping_sets.size() == 0) {
      DebugOutput.println("gln "+ gln.toString() + "  has no mappings");
      return;
    }
    for (final Iterator<GraphNodeMappingSet> gnms_iterator = gln_mapping_sets.iterator(); gnms_iterator.hasNext(); ) {
      final GraphNodeMappingSet gnms = gnms_iterator.next();
      mrjdg = gnms.getDataGraph();
      // Redraws only when the data graph changes between mapping sets.
      if (mrjdg != last_mrjdg) { // get a new mrjdg
        s.clearDisplay();
        mrjdg.view(); 
        DebugOutput.println(gln.toString() + " " + mrjdg.toString());
        last_mrjdg = mrjdg;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gnms.getMappingList();
      for (final Iterator<GraphNodeMapping> mapping_iterator = mapping_list.iterator(); mapping_iterator.hasNext(); ) {
        gnm = mapping_iterator.next();
        gnm.view(0,s.red);
        DebugOutput.print("    " + gnm.toString());
        s.pause(); // show new and removed mappings, pause while displaying
        // Each mapping is removed after its pause, so only one shows at a time.
        gnm.unView();
      }
    }
  }  
  
  
  /** Shows the graph lattice nodes, laid out by level. */
  public void show() { show(s.blue); }

  /** Shows the graph lattice nodes, laid out by level and colored by which file types ("barchart", "r0",
      "titleblock") they match to. */
  public void show(long l_mode) {
    int total_level=m_total_levels_so_far;
    // Example: a height of 600 over 3 levels gives 200 per level. With a 20 pixel blank between
    // levels, each level gets 180 pixels of drawing height.
    double temp_height = (double) graph_lattice_display_height/total_level;
    double height_for_each_level =temp_height-height_blank_between_levels;
    // horizontal_interval_amount divides the display width into equal slots. Both divisions are
    // done in double, so a zero divisor gives infinity, not an exception.
    double width_for_each_horiz_interval = (double) graph_lattice_display_width/horizontal_interval_amount;
    int count=0;
    int temp_barchart_match_counts=0;int temp_taxform_match_count=0;int temp_titleblock_match_count=0;
    
    for(int i=1;i<=total_level;i++){
      getNodesAtLevel(i);
      // All node poses are set before any node is drawn.
      setPoseForAllNodesAtLevel(i, height_for_each_level, width_for_each_horiz_interval,
                              horizontal_interval_amount, height_blank_between_levels, bitmap_display_wideth);
    }
    for(int i=1;i<=total_level;i++){
      HashSet<GraphLatticeNode> nodes_at_this_level=getNodesAtLevel(i);
      for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_this_level.iterator(); gln_iterator.hasNext();){
        GraphLatticeNode node = gln_iterator.next();
        temp_barchart_match_counts=node.getTotalMatchCountOfCertainFileType("barchart");
        temp_taxform_match_count=node.getTotalMatchCountOfCertainFileType("r0");
        temp_titleblock_match_count=node.getTotalMatchCountOfCertainFileType("titleblock");
        
        // The color shows which file types a node matches. Red means only titleblock, green only
        // barchart, and magenta only r0. Yellow covers no matches as well as matches to more than
        // one type.
        if(temp_barchart_match_counts==0&&temp_taxform_match_count==0&&temp_titleblock_match_count!=0)
        {
          l_mode=s.red;
        }else if(temp_barchart_match_counts!=0&&temp_taxform_match_count==0&&temp_titleblock_match_count==0)
        {
          l_mode=s.green;
        }else if(temp_barchart_match_counts==0&&temp_taxform_match_count!=0&&temp_titleblock_match_count==0)
        {
          l_mode=s.magenta;
        }else
        {
          l_mode=s.yellow;
        }
        node.view(1048576L, l_mode);
        count++;
      }
    }
    DebugOutput.println("count "+count);
  }
}
