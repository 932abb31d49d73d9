package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
    for (int i=0;i<13;i++) {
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

  public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;
  public ArrayList<HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes;
  public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;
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
  public static int[][] ms_cac_matrix;
  public static HashSet<Integer> ms_accepted_index_hs;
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
    Iterator<GraphLatticeNode> gln_iterator = (Iterator<GraphLatticeNode>)sorted_nodes_at_new_level.iterator();
    int accepted_count = 0;
    // HashSet iteration order is not defined, so which nodes make up the first
    // m_max_nodes_to_accept is arbitrary. The count is compared before it is incremented, so at
    // most m_max_nodes_to_accept nodes are taken.
    while(gln_iterator.hasNext() && accepted_count++ < m_max_nodes_to_accept) {
      GraphLatticeNode gln = (GraphLatticeNode)gln_iterator.next();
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
}
