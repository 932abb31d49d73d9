package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

// a lattice of GraphLatticeNodes
public class GraphLattice extends RufConcreteObject {

  public ArrayList <HashSet<GraphLatticeNode>> m_graph_lattice_nodes;
  public ArrayList <HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes;
  public ArrayList <HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;
  public int m_total_levels_so_far;
  public ArrayList<HashMap<String, ArrayList<GraphLatticeNode>>> m_primitive_junction_counts_to_gl_nodes_at_level;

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


}
