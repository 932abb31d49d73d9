/*
 * Records one embedding of a GraphLatticeNode's junctions into a
 * ModelRectilinearJunctionDataGraph's junctions in both directions: an int array indexed by node
 * junction gives the data-graph junction, and a HashMap gives the reverse. The three-argument
 * constructor takes a finished forward array and builds the reverse map from it. The two-argument
 * constructor allocates an empty array to be filled through mapGLNSubgraphIndexToDataGraphIndex,
 * which updates both directions together. clone copies both structures but shares the node and
 * data graph.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.HashMap;

/**
 * GraphNodeMapping
 *
 */
public class GraphNodeMapping extends PPDRoot implements Cloneable {
  
  public int m_degree;

  public GraphLatticeNode m_gln;
  public ModelRectilinearJunctionDataGraph m_data_graph;
  
  /**
   * Length equals the node's degree; index is a node junction, value a data-graph junction.
   */
  public int[] m_gln_to_dg_mapping;
  
  /**
   * Data-graph junction index to node junction index, both autoboxed Integers.
   */
  public HashMap m_dg_junction_to_gln_mapping;
  
  /**
   * creates new GraphNodeMapping
   */
  public GraphNodeMapping() {
    m_dg_junction_to_gln_mapping = new HashMap();
  }

  // constructor1 - initializer
  public GraphNodeMapping(GraphLatticeNode node, 
                          ModelRectilinearJunctionDataGraph data_graph) {
   
    m_dg_junction_to_gln_mapping = new HashMap();
    
    // Slots start at 0, which is also a valid junction index until they are set.
    m_gln_to_dg_mapping = new int[node.getDegree()];
    
    m_gln = node;
    m_data_graph = data_graph;
    
    m_degree = node.getDegree();
    
  }

  public GraphNodeMapping(GraphLatticeNode node, 
                          ModelRectilinearJunctionDataGraph data_graph,
                          int[] gln_to_dg_mapping) {
    
    // The array is stored, not copied, so the caller must not write to it afterwards;
    // matchGraphLatticeNodeToDataGraph allocates a fresh one after each stored match.
    m_gln_to_dg_mapping = gln_to_dg_mapping;
    m_degree = node.getDegree();
    
    m_gln = node;
    m_data_graph = data_graph;
    
    m_dg_junction_to_gln_mapping = new HashMap();
    
    for (int i=0; i<m_degree; i++) {
      // If two node junctions map to the same data-graph junction, the higher node index wins in
      // the reverse map.
      m_dg_junction_to_gln_mapping.put(gln_to_dg_mapping[i], i);                              
    }
    
  }

  public int getThisMappingSize() {
    return m_degree;
  }
  
  public void mapGLNSubgraphIndexToDataGraphIndex(int gln_junction_index,
                                              int data_graph_junction_index) {

    m_gln_to_dg_mapping[gln_junction_index] = data_graph_junction_index;
    m_dg_junction_to_gln_mapping.put(data_graph_junction_index, gln_junction_index);
    
  }
  
  public int lookupDGIndexFromGLNIndex(int gln_index) {
    return m_gln_to_dg_mapping[gln_index];
  }
  
  public int lookupGLNIndexFromDGIndex(int dg_index) {
    Object mapped_value = m_dg_junction_to_gln_mapping.get(dg_index);
    if (mapped_value == null) {
      // -1 means this mapping does not cover that data-graph junction.
      return -1;
    } else {
      return (Integer)mapped_value;
    }
  }
  
  public int getDegree() {
    return m_degree;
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
    
    // The array this constructor allocates is replaced by the copy below.
    GraphNodeMapping new_gnm = new GraphNodeMapping(m_gln, m_data_graph);
    new_gnm.m_dg_junction_to_gln_mapping = (HashMap)m_dg_junction_to_gln_mapping.clone();
    
    int degree = m_gln.getDegree();
    
    // @semantics: making a copy of the m_gln_to_dg_mapping array
    new_gnm.m_gln_to_dg_mapping = new int[degree];
    // Copies element by element so the clone can be changed without touching this mapping.
    for (int i=0; i<degree; i++) {
      new_gnm.m_gln_to_dg_mapping[i] = m_gln_to_dg_mapping[i];
    }
    
    return new_gnm;
  }
    
  public void describe() {
    DebugOutput.println(toString() + ": mapping from " + m_gln.toString() + " to data graph "
                        + m_data_graph.toString()); 
  }

  public void describe(boolean enhanced_p) {
    DebugOutput.println(toString() + ": mapping from " + m_gln.toString() + " to data graph "
                        + m_data_graph.toString());
     
    ArrayUtils.print1dArray(m_gln_to_dg_mapping);
  }

}
