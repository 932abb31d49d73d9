/*
 * Finds every way a GraphLatticeNode's junction graph embeds into a
 * ModelRectilinearJunctionDataGraph and keeps the results as a list of GraphNodeMapping.
 * matchGraphLatticeNodeToDataGraph picks a start junction of the node's rarest type, tries it
 * against each same-typed data-graph junction through GraphLatticeNode.matching3, and stores a new
 * mapping for each success, returning null when none succeeds. matching2 is a separate recursive
 * matcher that follows four link directions and marks visited junctions in two static flag arrays
 * shared by all callers, which initializeFlagArrays resets. clone deep-copies the mappings while
 * sharing the node and data graph.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * GraphNodeMappingSet
 *
 */
public class GraphNodeMappingSet extends PPDRoot {

  public GraphLatticeNode m_gln;
  public ModelRectilinearJunctionDataGraph m_data_graph;

  /**
   * List of GraphNodeMapping; only the two-argument constructor can leave it empty.
   */
  public DList m_mapping_list;
  
  /**
   * creates new GraphNodeMappingSet
   */
  public GraphNodeMappingSet(GraphLatticeNode node, 
                             ModelRectilinearJunctionDataGraph data_graph) {
        
    m_gln = node;
    m_data_graph = data_graph;
    
    m_mapping_list = new DList();
    
  }
  
  public GraphNodeMappingSet(GraphLatticeNode gl_node, 
                             ModelRectilinearJunctionDataGraph data_graph,
                             DList mapping_list) {
    m_gln = gl_node;
    m_data_graph = data_graph;
    // Stored, not copied; the caller's list becomes this set's list.
    m_mapping_list = mapping_list;
  }

  public void addMapping(GraphNodeMapping gnm) {
    m_mapping_list.add(gnm);
  }
  
  /**
   * Indexed by junction number, so indexes must stay below 10000; being static, the flags are
   * shared by every call, and only one matching2 search can be in progress at a time.
   */
  public static boolean [] m_checked_gl_node_junctions_flags = new boolean [10000];
  public static boolean [] m_checked_data_graph_junctions_flags = new boolean [10000];
  
  // static method
  // method for determining if a GraphLatticeNode maps into a data graph, if it does, return mapping
  // @semantics: DO NOT MODIFY the argument: gl_node or data_graph
  public static GraphNodeMappingSet matchGraphLatticeNodeToDataGraph(GraphLatticeNode gl_node,
                                                                     ModelRectilinearJunctionDataGraph data_graph) {
    
    int degree = gl_node.getDegree();
    int num_junctions = data_graph.getJunctionCount();
    
    DList mapping_list = null;
    
    if ((gl_node == null) || (data_graph == null)) {
      return null;
    }

    int start_gln_junction_type = -1;
    int start_gln_junction_index = -1;
    
    // A node with more junctions than the data graph cannot embed, so the search is skipped.
    if (degree > data_graph.m_i_num_mrj_nodes) {
      return null;
    }

    // 1) choose the primitive type with the least nonzero count of this GraphLatticeNode
    // given this primitive type, arbitrarily choose one junction to start with
    int[] primitive_type_and_index_pair = chooseNodeWithLeastNonzeroPrimitiveTypeCount(gl_node.m_primitive_junction_type_counts,
                                                                                       gl_node.m_junction_type_array);
    // The node needs a junction whose type has a nonzero count; otherwise the helper returns null
    // and no start pair exists.
    start_gln_junction_type = primitive_type_and_index_pair[0];
    start_gln_junction_index = primitive_type_and_index_pair[1];
    
    // 2) try to match the start junction to every dg junction with the same type
    boolean match_p = false;
    // Sized by the data graph's junction count and allocated once for all start candidates.
    boolean[] node_mapped_flag_array = new boolean[data_graph.m_i_num_mrj_nodes];
    int[] gln_to_dg_mapping = new int[degree];
    
    for (int dg_junction_index=0; dg_junction_index<data_graph.m_i_num_mrj_nodes; dg_junction_index++) {
      
      // Only a data-graph junction of the same type can host the start junction, which prunes the
      // candidates.
      if (data_graph.m_junction_type_array[dg_junction_index] == start_gln_junction_type) {
        
        match_p = GraphLatticeNode.matching3(gl_node.m_junction_type_array, gl_node.m_link_array, start_gln_junction_index,
                            data_graph.m_junction_type_array, data_graph.m_link_array, dg_junction_index,
                            gln_to_dg_mapping, node_mapped_flag_array);

        // if match, record a GraphNodeMapping for it
        if (match_p) {
          // The mapping takes gln_to_dg_mapping itself, which is why a new array is allocated
          // right after.
          GraphNodeMapping mapping = new GraphNodeMapping(gl_node, data_graph, gln_to_dg_mapping);

          if (mapping_list == null) {
            mapping_list = new DList();
          }
          mapping_list.add(mapping);
          
          // allocate a new gln_to_dg_mapping so that the stored mapping is not overwritten
          gln_to_dg_mapping = new int[degree];
        }
        match_p = false;

      }
    
    }
    
    // No match is reported as null rather than as an empty set, so callers must test for null.
    if (mapping_list != null) {
      return new GraphNodeMappingSet(gl_node, data_graph, mapping_list);
    } else {
      return null;
    }
    
  }

  // helper function for matching
  public static boolean matching2(int[] gl_node_junction_type_array,
                                   int[][] gl_node_link_array,
                                   int gln_match_index,
                                   int[] dg_junction_type_array,
                                   int[][] dg_link_array,
                                   int dg_match_index,
                                   int[] gln_to_dg_mapping_array,
                                   
                                   int backward_direction) {
    
    // base case 0
    if (gl_node_junction_type_array[gln_match_index] !=
        dg_junction_type_array[dg_match_index]) {
      // Type mismatch fails at once, before any flag is touched.
      return false;
    }
    
    // base case 1
    if (m_checked_gl_node_junctions_flags[gln_match_index] !=
       m_checked_data_graph_junctions_flags[dg_match_index]) {
      // A visited node junction paired with an unvisited data-graph junction, or the reverse,
      // cannot be part of one consistent embedding.
      return false;
    }

    
    if (!m_checked_gl_node_junctions_flags[gln_match_index]) {

      // Marked and recorded before recursing, so following a cycle of links back to this junction
      // ends at the consistency check instead of looping.
      m_checked_gl_node_junctions_flags[gln_match_index] = true;
      m_checked_data_graph_junctions_flags[dg_match_index] = true;

      gln_to_dg_mapping_array[gln_match_index] = dg_match_index;

    } else {

      // check if there's consistency for mapping
      if (m_checked_gl_node_junctions_flags[gln_match_index]) {

        // On a revisit the pairing must match: if node junction 2 was first paired with data-graph
        // junction 5, arriving again via 5 returns true and via 6 returns false.
        if (Integer.valueOf(gln_to_dg_mapping_array[gln_match_index]).intValue() == dg_match_index) {
          // correct mapping
          return true;
        } else {
          return false;
        }
        
      } else {
        DebugOutput.println("shouldn't reach here: GraphNodeMapping");
        return false;
      }
    }


    // recursive case
    int node_next_junction_index = -1;
    int graph_next_junction_index = -1;
    int new_backward_direction = -1;

    // Four link directions; the one in backward_direction leads back to the junction just left and
    // is skipped, and a value outside 0 to 3 lets all four be tried. A link of -1 means no
    // neighbor.
    for (int i = 0; i < 4; i++) {
      if (i != backward_direction) {
        // move forward in direction i
        node_next_junction_index = gl_node_link_array[gln_match_index][i];
        graph_next_junction_index = dg_link_array[dg_match_index][i];

        boolean match_p = false;

        if ((node_next_junction_index != -1) ||
            (graph_next_junction_index != -1)) {
          // is it a complete miss?
          if ((node_next_junction_index != -1) &&
              (graph_next_junction_index == -1)) {
            // The node has a neighbor where the data graph has none, so this embedding fails.
            return false;
          } else if ((node_next_junction_index == -1) &&
                     (graph_next_junction_index != -1)) {
            // partial miss
            continue;
          } else {
            //  real matching check:
            new_backward_direction = getBackwardDirection(i);
            // Recursion depth is bounded by the node's junction count, since each junction is
            // visited once before revisits return at the consistency check.
            match_p = matching2(gl_node_junction_type_array, gl_node_link_array,
                                node_next_junction_index,
                                dg_junction_type_array, dg_link_array,
                                graph_next_junction_index,
                                gln_to_dg_mapping_array,
                                new_backward_direction);
            if (!match_p) {
              return false;
            }

          }
        }
      }
    }

    // Every direction was either absent in the node or matched consistently.
    return true;
  
  }
  
  // helper methods for matching
  public static int[] chooseNodeWithLeastNonzeroPrimitiveTypeCount(
                      int[] primitive_junction_type_counts_array,
                      int[] junction_type_array) {

    int[] primitive_type_and_index_pair = new int[2];
    
    // Starting value larger than any expected count, so the first positive count replaces it.
    int least_nonzero_primitive_type_count = 10000000;
    int least_nonzero_count_primitive_type = -1;

    int type_count = -1;
    
    // Strict less-than keeps the lowest type on ties: counts [0,3,1,1] pick type 2, and junction
    // types [1,1,2,3] then give the pair {2,2}.
    for (int i = 0; i < GraphLatticeNode.PRIMITIVE_TYPE_COUNT; i++) {

      type_count = primitive_junction_type_counts_array[i];
      if (type_count > 0) {
        if (type_count < least_nonzero_primitive_type_count) {
          least_nonzero_primitive_type_count = type_count;
          least_nonzero_count_primitive_type = i;
        }
      }
    }

    for (int i=0; i<junction_type_array.length; i++) {
      if (junction_type_array[i] == least_nonzero_count_primitive_type) {
        primitive_type_and_index_pair[0] = least_nonzero_count_primitive_type;
        primitive_type_and_index_pair[1] = i;
        return primitive_type_and_index_pair;
      }
    }

    // Reached when no count is positive or no junction has the chosen type.
    DebugOutput.println("shouldn't be here chooseNodeWithLeastNonzeroPrimitiveTypeCount");
    return null;
  }
  
  
  /**
   * Clears only the first num_junctions entries, so the count must cover the largest junction
   * index the next matching2 search uses and stay at most 10000.
   */
  public static void initializeFlagArrays(int num_junctions) {

    for (int j = 0; j < num_junctions; ++j) {

      m_checked_gl_node_junctions_flags[j] = false;
      m_checked_data_graph_junctions_flags[j] = false;

    }

  }

  /**
   * Looks up the paired direction in ModelRectilinearJunctionDataGraph's table; matching2 passes
   * it on as the direction to skip in the next junction.
   */
  public static int getBackwardDirection(int direction) {
    return ModelRectilinearJunctionDataGraph.
                           ms_corresponding_direction[direction];
  }
  
 
  public int getMappingSetSize() {
    return m_mapping_list.size();
  }
  
  public DList getMappingList() {
    return m_mapping_list;
  }
  
  public ModelRectilinearJunctionDataGraph getDataGraph() {
    return m_data_graph;
  }
  
  
  /**
   * clone
   *
   * @return Object
   */
  public Object clone() {
    
    DList mapping_list_clone = new DList();
    
    mapping_list_clone = new DList();
    
    Enumeration iterator = m_mapping_list.elements();
    while (iterator.hasMoreElements()) {
      GraphNodeMapping mapping = (GraphNodeMapping)iterator.nextElement();
      
      // Each mapping is cloned so the copies' arrays and maps are independent of the originals.
      GraphNodeMapping mapping_clone = (GraphNodeMapping)mapping.clone();
      mapping_list_clone.add(mapping_clone);
    }
    
    // @semantics: still refer to the same GraphLatticeNode and data_graph for m_gln and data_graph
    GraphNodeMappingSet glms_clone = new GraphNodeMappingSet(m_gln, m_data_graph,
                                                             mapping_list_clone);
    
    return glms_clone;

  }

  public void describe() {
    DebugOutput.println(toString() + ": " + getMappingSetSize() + " mappings from GraphLatticeNode "
                        + m_gln.toString() + " to data_graph " + m_data_graph.toString()); 
  }
    
}
