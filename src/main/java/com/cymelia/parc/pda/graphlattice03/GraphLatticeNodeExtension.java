package com.cymelia.parc.pda.graphlattice03;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Ties a base lattice node to an extension that differs at one junction. The node and end maps
 * come from the GraphNodeMapping passed in and are indexed by base node.
 */
public class GraphLatticeNodeExtension  extends RufObject {
    // a GraphLatticeNodeExtension can be of two types:
    //   an elaboration, in which a legitimate ModelJunction in the base ModelJunctionDataGraph also resides at the same index in the extension ModelJunctionDataGraph 
    //   an expansion, in which there is an extra ModelJunction in the expansions ModelJunctionDataGraph that was not prevalent in the base model junction data graph
    public int m_extension_type;
    // each extension is defined by a base GLN and an extension GLN, and a mapping between GraphNodes in the base and extension ModelJunctionDataGraphs.
    // this mapping is useful for mapping to MJDG subjects, so it makes sense to store it in the extension.
    public GraphLatticeNode m_base_gln;
    public GraphLatticeNode m_extension_gln;
    
    public int m_extension_mj_extended_index; // extension_mj_index
  
    public int m_base_mj_extended_index; // base_mj_index
   
    // indexed by base GL node index; values are node indices in the extension GL.
    public int[] m_mapping_to_extension_node;

    // indexed by [base_node] [base_end]; values are end indices in the extension GL.
    public int[][] m_mapping_to_extension_end;

    public static int EXTENSION_TYPE_ELABORATION = 0;
    public static int EXTENSION_TYPE_EXPANSION = 1;
    
    // ******************************************************************
    // Constructor methods
    // ******************************************************************
    public GraphLatticeNodeExtension(GraphLatticeNode base_gln, GraphLatticeNode extension_gln, GraphNodeMapping gn_mapping) {
        // Scans every base node and compares its type with that of the extension node it maps to.
        // Exactly one node should differ, with the extension one degree higher. Violations only
        // print messages, and the last differing node is kept.
        int base_mj_extended_type;
        int base_mj_extended_degree;

        int extension_mj_type;
        int extension_mj_degree;
        int base_node_i;
        int extension_node_i;
        int base_mj_extended_endi;
        int extended_mj_endi;
        int extended_endi;
        int leftover_extension_endi;
        
        this.m_base_gln = base_gln;
        this.m_extension_gln = extension_gln;
        this.m_mapping_to_extension_node = ArrayUtils.copy1dArray(gn_mapping.m_node_mapping_array);
        this.m_mapping_to_extension_end = ArrayUtils.copy2dArray(gn_mapping.m_end_mapping_array);
        // If no base node differs in type, this stays -1, and m_extension_type keeps Java's
        // default 0, which equals EXTENSION_TYPE_ELABORATION.
        this.m_base_mj_extended_index = -1;
        
        
        int[] base_mapping_to_extension_ends_array;
        // see if there's additional junction object in the extension
        for (base_node_i = 0; base_node_i < base_gln.m_i_num_mj_nodes; base_node_i++) {
            extension_node_i = m_mapping_to_extension_node[base_node_i];
            // get the type and degree of this model junction
            base_mj_extended_type = m_base_gln.m_junction_type_array[base_node_i];
            base_mj_extended_degree = MatchableJunctionObject.junction_type_to_degree_array[base_mj_extended_type];
            // get the type and degree of the model junction in the extension
            extension_mj_type = m_extension_gln.m_junction_type_array[extension_node_i];
            extension_mj_degree = MatchableJunctionObject.junction_type_to_degree_array[extension_mj_type];
            if (base_mj_extended_type != extension_mj_type) {
                if (m_base_mj_extended_index != -1) {
                    DebugOutput.println("Problem in GraphLatticeNodeExtension constructor: extension_gln " + extension_gln.toString() + " is not a valid extension of base_gln " + base_gln.toString());
                }
                if (extension_mj_degree - base_mj_extended_degree != 1) {
                    DebugOutput.println("Problem in GraphLatticeNodeExtension constructor: extension_gln " + extension_gln.toString() + " degree " + extension_mj_degree + " is not one degree larger than base_gln " + base_gln.toString() + " degree " + base_mj_extended_degree);
                }
                // we have found our new odd junction object
                m_base_mj_extended_index = base_node_i;
                m_extension_mj_extended_index = extension_node_i;
                // a base junction of type 0 makes this an expansion, which has no additional mapping information
                if (m_base_gln.m_junction_type_array[base_node_i] == MatchableJunctionObject.MJ_TYPE_F) {
                    this.m_extension_type = EXTENSION_TYPE_EXPANSION;
                }
                else {
                    // our type is elaboration
                    this.m_extension_type = EXTENSION_TYPE_ELABORATION;
                    

                    // invert the end mapping of this junction: for each extension end, note the base end mapped to it,
                    // leaving -1 where no base end maps

                    base_mapping_to_extension_ends_array = new int[extension_mj_degree];
                    ArrayUtils.setArrayValues(base_mapping_to_extension_ends_array, -1); 
                    
                    // Every end mapping value must lie in 0 to extension_mj_degree-1, the size of
                    // this array. For example, a degree-2 base junction whose ends map to
                    // extension ends 0 and 2 of a degree-3 junction gives [0, -1, 1], so end 1 is
                    // the leftover.
                    for (base_mj_extended_endi = 0; base_mj_extended_endi < base_mj_extended_degree; base_mj_extended_endi++) {
                        extended_mj_endi = m_mapping_to_extension_end[base_node_i][base_mj_extended_endi]; 
                        base_mapping_to_extension_ends_array[extended_mj_endi] = base_mj_extended_endi; 
                    }
                    // find the extension end with no base end
                    leftover_extension_endi = -1;
                    for (extended_endi = 0; extended_endi < extension_mj_degree; extended_endi++) {
                        if (base_mapping_to_extension_ends_array[extended_endi] == -1) {
                            // then we found our index
                            if (leftover_extension_endi != -1) {
                                // there was already another index that wasn't found !!! problem
                                DebugOutput.println("Problem in GLNExtension Constructor, more than one extra end");
                            }
                            leftover_extension_endi = extended_endi;
                        }
                    }
                    // For an elaboration, this replaces the node index stored above with the
                    // leftover end index; for an expansion, the node index stays.
                    m_extension_mj_extended_index = leftover_extension_endi;
                }
            }
        }
        
    }
    
    public GraphLatticeNode getBase() {
        return m_base_gln;
    }
    
    public GraphLatticeNode getExtensionGLN() {
        return m_extension_gln;
    }
    
    public int getType() {
        return m_extension_type;
    }
    
    // copies the base mapping arrays into the extension arrays, re-indexed by extension node and extension end
    public void transferMappingArraysForExtension(GraphNodeMapping base_gn_mapping, int[] extension_node_mapping_array, int[][] extension_end_mapping_array) {
        int base_node_mapping_i;
        int base_exten_end_i;
        int num_base_nodes = m_base_gln.m_i_num_mj_nodes;
        
        int mj_degree;
        for (base_node_mapping_i = 0; base_node_mapping_i < num_base_nodes; base_node_mapping_i++) {
            // Example: if base node 2 maps to extension node 3 and its end 1 maps to extension end
            // 2, the subject end for base [2][1] lands at [3][2]. Extension entries that no base
            // node or end maps to are left as the caller set them.
            extension_node_mapping_array[m_mapping_to_extension_node[base_node_mapping_i]] = base_gn_mapping.m_node_mapping_array[base_node_mapping_i];
            mj_degree = MatchableJunctionObject.junction_type_to_degree_array[m_base_gln.m_junction_type_array[base_node_mapping_i]];
            for (base_exten_end_i = 0; base_exten_end_i < mj_degree; base_exten_end_i++) {
                extension_end_mapping_array[m_mapping_to_extension_node[base_node_mapping_i]][m_mapping_to_extension_end[base_node_mapping_i][base_exten_end_i]] = base_gn_mapping.m_end_mapping_array[base_node_mapping_i][base_exten_end_i];
            }
        }
    }
}
