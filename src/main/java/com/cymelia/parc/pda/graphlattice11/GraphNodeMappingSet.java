/*
 * Finds the ways a lattice node's junction subgraph can be placed inside a junction data graph,
 * and keeps each result as a GraphNodeMapping in a list that shares one lattice node and one data
 * graph. matchGraphLatticeNodeToDataGraph picks a junction of the rarest type in the subgraph as
 * an anchor. It tries every data-graph junction of that type as the anchor's image and wraps each
 * successful index assignment in a mapping. matching2 is a recursive walk over four-direction link
 * tables. It records its assignments in two static flag arrays shared by all calls, so
 * initializeFlagArrays must clear them before each walk.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Iterator;

public class GraphNodeMappingSet extends PPDRoot {
  public GraphLatticeNode m_gln;
  public ModelRectilinearJunctionDataGraph m_data_graph;
  /**
   * The list passed to the three-argument constructor is stored as given, so later addMapping
   * calls also change the caller's list.
   */
  public ArrayList<GraphNodeMapping> m_mapping_list;

  public GraphNodeMappingSet(GraphLatticeNode gln, ModelRectilinearJunctionDataGraph data_graph) {
    m_gln = gln;
    m_data_graph = data_graph;
    m_mapping_list = new ArrayList<>();
  }

  public GraphNodeMappingSet(GraphLatticeNode gl_node, ModelRectilinearJunctionDataGraph data_graph,
      ArrayList<GraphNodeMapping> mapping_list) {
    m_gln = gl_node;
    m_data_graph = data_graph;
    m_mapping_list = mapping_list;
  }

  public void addMapping(GraphNodeMapping gnm) {
    m_mapping_list.add(gnm);
  }

  public GraphLatticeNode getGraphLatticeNode() {
    return m_gln;
  }

  public GraphLatticeNode getGLN() {
    return m_gln;
  }

  /**
   * Shared by every matching2 call, whatever the instance: an entry turns true once that junction
   * has been paired during the current walk. Both arrays hold 10000 entries, so junction indices
   * must stay below that.
   */
  public static boolean[] m_checked_gl_node_junctions_flags = new boolean[10000];
  public static boolean[] m_checked_data_graph_junctions_flags = new boolean[10000];

  public static GraphNodeMappingSet matchGraphLatticeNodeToDataGraph(GraphLatticeNode gl_node,
      ModelRectilinearJunctionDataGraph data_graph) {
    //
    // first find junction with the lowest count to start
    //
    ArrayList<GraphNodeMapping> mapping_list = new ArrayList<>();
    if (gl_node == null || data_graph == null)
      return null;
    int degree = gl_node.getSubgraphSize();
    int start_gln_junction_type = -1;
    int start_gln_junction_index = -1;
    // A subgraph with more junctions than the data graph cannot fit inside it, so no search is
    // made.
    if (degree > data_graph.m_i_num_mrj_nodes)
      return null;
    // Anchoring on the type with the fewest subgraph junctions keeps the number of data-graph
    // starting points tried below low.
    int[] primitive_type_and_index_pair = chooseNodeWithLeastNonzeroPrimitiveTypeCount(
        gl_node.m_primitive_junction_type_counts, gl_node.m_junction_type_array);
    start_gln_junction_type = primitive_type_and_index_pair[0];
    start_gln_junction_index = primitive_type_and_index_pair[1];
    boolean match_p = false;
    // This array is handed to matching3 on every try and is never cleared between tries here.
    boolean[] node_mapped_flag_array = new boolean[data_graph.m_i_num_mrj_nodes];
    int[] gln_to_dg_mapping = new int[degree];
    for (int dg_junction_index = 0; dg_junction_index < data_graph.m_i_num_mrj_nodes; ++dg_junction_index) {
      if (data_graph.m_junction_type_array[dg_junction_index] == start_gln_junction_type) {
        match_p = GraphLatticeNode.matching3(gl_node.m_junction_type_array, // gln
            gl_node.m_link_array, 
            start_gln_junction_index, // gln
            data_graph.m_junction_type_array, // data_graph
            data_graph.m_link_array, 
            dg_junction_index, // data graph
            gln_to_dg_mapping, node_mapped_flag_array);
        if (match_p) {
          // The mapping stores this array itself, not a copy, so a new buffer is allocated after
          // each match to keep later tries from overwriting it.
          GraphNodeMapping mapping = new GraphNodeMapping(gl_node, data_graph, gln_to_dg_mapping);
          if (mapping_list == null) {
            mapping_list = new ArrayList<>();
          }
          mapping_list.add(mapping);
          // reallocate buffer
          gln_to_dg_mapping = new int[degree];
        }
        match_p = false;
      }
    }
    // mapping_list is created at the top and never set to null, so once past the early returns a
    // set is always returned, even an empty one.
    if (mapping_list != null)
      return new GraphNodeMappingSet(gl_node, data_graph, mapping_list);
    else
      return null;
  }

  public static boolean matching2(int[] gl_node_junction_type_array, int[][] gl_node_link_array, int gln_match_index,
      int[] dg_junction_type_array, int[][] dg_link_array, int dg_match_index, int[] gln_to_dg_mapping_array,
      int backward_direction) {
    //
    // check to see that they are the same before proceeding
    //
    if (gl_node_junction_type_array[gln_match_index] != dg_junction_type_array[dg_match_index])
      return false;
    //
    // if GraphLatticeNode says junction was mapped, then DataGraph junction
    // must also, else bad news, and similarly for DataGraph junctions
    //
    if (m_checked_gl_node_junctions_flags[gln_match_index] != m_checked_data_graph_junctions_flags[dg_match_index])
      return false;
    // Neither junction has been paired yet, so both are claimed and the pair is recorded. The walk
    // then recurses along each of the four link directions except the one it arrived through.
    if (!m_checked_gl_node_junctions_flags[gln_match_index]) { // neither
      // junction has
      // been mapped
      // yet
      m_checked_gl_node_junctions_flags[gln_match_index] = true;
      m_checked_data_graph_junctions_flags[dg_match_index] = true;
      gln_to_dg_mapping_array[gln_match_index] = dg_match_index;
      int node_next_junction_index = -1, graph_next_junction_index = -1, new_backward_direction = -1;
      // add recursion for the next level
      for (int i = 0; i < 4; ++i) {
        if (i != backward_direction) {
          node_next_junction_index = gl_node_link_array[gln_match_index][i];
          graph_next_junction_index = dg_link_array[dg_match_index][i];
          if (node_next_junction_index != -1 || graph_next_junction_index != -1) {
            // A value of -1 means there is no link in that direction. A subgraph link without a
            // matching data-graph link fails the whole match.
            if (node_next_junction_index != -1 && graph_next_junction_index == -1)
              return false;
            // the data graph may have links beyond the subgraph
            if (node_next_junction_index == -1 && graph_next_junction_index != -1)
              continue;
            // The reverse of direction i is passed down so the child call does not walk back to
            // this junction.
            new_backward_direction = getBackwardDirection(i);
            if (!matching2(gl_node_junction_type_array, gl_node_link_array, node_next_junction_index,
                dg_junction_type_array, dg_link_array, graph_next_junction_index, gln_to_dg_mapping_array,
                new_backward_direction)) {
              // One failing branch aborts the whole walk, and any flags set before that point stay
              // set until the arrays are cleared again.
              return false;
            }
          }
        }
      }
      // Reached only when every forward link matched. The branch below handles a pair reached
      // again along a cycle: it succeeds only if the stored pairing agrees with the current one,
      // and it does not recurse further.
      return (true);
    } else if (m_checked_gl_node_junctions_flags[gln_match_index]) { // BOTH
      // have matched
      // before,
      // verify
      // that THIS
      // is
      // consistent,
      // but no
      // further
      // need for
      // recursion
      if (Integer.valueOf(gln_to_dg_mapping_array[gln_match_index]).intValue() == dg_match_index)
        return true;
      else
        return false;
    } else { // shouldn't reach here, error
      DebugOutput.println("shouldn't reach here: GraphNodeMapping");
      return false;
    }
  }

  public static int[] chooseNodeWithLeastNonzeroPrimitiveTypeCount(int[] primitive_junction_type_counts_array,
      int[] junction_type_array) {
    int[] primitive_type_and_index_pair = new int[2];
    int least_nonzero_primitive_type_count = 10000000;
    int least_nonzero_count_primitive_type = -1;
    // Example: counts {3,0,1} select type 2 with count 1. Type 1 is skipped because a zero count
    // means no junction of that type occurs.
    for (int i = 0; i < GraphLatticeNode.PRIMITIVE_TYPE_COUNT; ++i) {
      int type_count = primitive_junction_type_counts_array[i];
      if (type_count > 0 && type_count < least_nonzero_primitive_type_count) {
        least_nonzero_primitive_type_count = type_count;
        least_nonzero_count_primitive_type = i;
      }
    }
    // Returns the first subgraph junction of the chosen type. The method returns null if no type
    // had a nonzero count or no junction carries that type.
    for (int i = 0; i < junction_type_array.length; ++i) {
      if (junction_type_array[i] == least_nonzero_count_primitive_type) {
        primitive_type_and_index_pair[0] = least_nonzero_count_primitive_type;
        primitive_type_and_index_pair[1] = i; // index in gl_node
        return primitive_type_and_index_pair;
      }
    }
    //
    // shouldn't make it to here
    // if made it here, error!!!
    //
    DebugOutput.println("shouldn't be here chooseNodeWithLeastNonzeroPrimitiveTypeCount");
    return null;
  }

  /**
   * Only the first count entries of each flag array are cleared, so count must cover every index
   * the next walk can reach.
   */
  public static void initializeFlagArrays(int count) {
    for (int i = 0; i < count; ++i) {
      m_checked_gl_node_junctions_flags[i] = false;
      m_checked_data_graph_junctions_flags[i] = false;
    }
  }

  public static int getBackwardDirection(int direction) {
    // The reverse direction comes from the data graph's lookup table, so the four direction codes
    // used here must match that table's layout.
    return ModelRectilinearJunctionDataGraph.ms_corresponding_direction[direction];
  }

  public int getMappingSetSize() {
    return m_mapping_list.size();
  }

  public ArrayList<GraphNodeMapping> getMappingList() {
    return m_mapping_list;
  }

  public ModelRectilinearJunctionDataGraph getDataGraph() {
    return m_data_graph;
  }

  /**
   * Each mapping is cloned through GraphNodeMapping.clone, so later changes to the clone's index
   * arrays leave the originals untouched.
   */
  public Object clone() {
    ArrayList<GraphNodeMapping> mapping_list_clone = new ArrayList<>();
    Iterator<GraphNodeMapping> gnm_iterator = m_mapping_list.iterator();
    while (gnm_iterator.hasNext()) {
      GraphNodeMapping mapping = gnm_iterator.next();
      GraphNodeMapping mapping_clone = (GraphNodeMapping) mapping.clone();
      mapping_list_clone.add(mapping_clone);
    }
    // The lattice node and data graph are shared with the original rather than cloned.
    GraphNodeMappingSet glms_clone = new GraphNodeMappingSet(m_gln, m_data_graph, mapping_list_clone);
    return glms_clone;
  }

  public void describe() {
    DebugOutput
        .println(toString() + ": " + getMappingSetSize() + " mappings from GraphLatticeNode " + m_gln.toString()
            + " to data_graph " + m_data_graph.toString());
  }
}
