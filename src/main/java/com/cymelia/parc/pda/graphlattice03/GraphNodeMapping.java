package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * One match of a GraphLatticeNode onto a ModelJunctionDataGraph. Node mapping entry i is the dg
 * node for gln node i, -1 while unmapped. End mapping row i holds the end rotation offset in slot
 * 0 and, in later slots, the dg end matched to each later gln end.
 */
public class GraphNodeMapping  extends PPDRoot {

  public GraphLatticeNode m_gln;
  public ModelJunctionDataGraph m_mjdg;
  public int[] m_node_mapping_array;
  public int[][] m_end_mapping_array;
  public ModelJunction[] m_viewable_mj_array = null;

  /**
   * Keeps the given arrays by reference, so a caller that goes on editing them changes this
   * mapping.
   */
  public GraphNodeMapping(GraphLatticeNode gln, ModelJunctionDataGraph mjdg, int[] node_mapping_array, int[][] end_mapping_array) {
    m_gln=gln;
    m_mjdg=mjdg;
    m_node_mapping_array=node_mapping_array;
    m_end_mapping_array=end_mapping_array;
  }

  public GraphLatticeNode getGraphLatticeNode() {
    return m_gln;
  }

  public ModelJunctionDataGraph getModelJunctionDataGraph() {
    return m_mjdg;
  }

  public int[] getNodeMappingArray() {
    return m_node_mapping_array;
  }

  public int[][] getEndMappingArray() {
    return m_end_mapping_array;
  }

  /**
   * Prints the node mapping and the first three end slots of each node. end_mapping_array needs at
   * least as many rows as node_mapping_array, each row with at least three entries.
   */
  public static void printMappingArrays(int[] node_mapping_array, int[][] end_mapping_array) {
      // print results
    int length = node_mapping_array.length;
    int i;
    for (i=0; i<length; i++)
      DebugOutput.print(Util.formatIntForNDigits(node_mapping_array[i],2)+" ");
    DebugOutput.println(" ");
    for (i=0; i<length; i++)
      DebugOutput.print(Util.formatIntForNDigits(end_mapping_array[i][0],2)+" ");
    DebugOutput.println(" ");
    for (i=0; i<length; i++)
      DebugOutput.print(Util.formatIntForNDigits(end_mapping_array[i][1],2)+" ");
    DebugOutput.println(" ");
    for (i=0; i<length; i++)
      DebugOutput.print(Util.formatIntForNDigits(end_mapping_array[i][2],2)+" ");
    DebugOutput.println(" ");
  }

  @Override
  public void describe() {
    DebugOutput.println(toString() + " GraphLatticeNode: " + m_gln.toString() + " ModelJunctionDataGraph: "+ m_mjdg.toString()+" mapping:");
    printMappingArrays();
  }

  public void printMappingArrays() {
    printMappingArrays(m_node_mapping_array,m_end_mapping_array);
  }

  // used when viewing
  public static float m_fs_viewable_mj_x_offset=10F;
  public static float m_fs_viewable_mj_y_offset=-10F;
  public ModelJunction[] getViewableMJArray() {
    // Built once and cached. Later changes to the mapping arrays or to the static offsets are not
    // reflected while m_viewable_mj_array is non-null.
    int num_mjs = m_gln.getNumMJNodes();
    if (m_viewable_mj_array != null) {
      return m_viewable_mj_array;
    }

    // compute list if needed
    m_viewable_mj_array = new ModelJunction[num_mjs];
    for (int gln_node=0; gln_node<num_mjs; gln_node++) {
      ModelJunction mapped_mjdg_mj = m_mjdg.m_mj_array[m_node_mapping_array[gln_node]];
      int end_rot_offset = m_end_mapping_array[gln_node][0];
      int gln_mj_type = m_gln.getJunctionTypeArray()[gln_node];
      // Each viewable junction uses the gln type, the mapped dg junction and the rotation offset
      // kept in end slot 0.
      ModelJunction viewable_mj = new ModelJunction(gln_mj_type,mapped_mjdg_mj,end_rot_offset);
      viewable_mj.translate(m_fs_viewable_mj_x_offset,m_fs_viewable_mj_y_offset);
      m_viewable_mj_array[gln_node]=viewable_mj;
    }

    return m_viewable_mj_array;
  }




  /**
   * Needs at least one gln node. With no dg nodes the returned list is empty.
   */
  public static DList performSubgraphMatching(GraphLatticeNode gln, ModelJunctionDataGraph mjdg) {

    // gather the variables used for the match
    int[] gln_junction_type_array = gln.getJunctionTypeArray();
    int[][] gln_link_array = gln.getLinkArray();
    int[] dg_junction_type_array = mjdg.getJunctionTypeArray();
    int[][] dg_link_array = mjdg.getLinkArray();

    int num_gln_nodes = gln.getNumMJNodes();
    int num_dg_nodes = mjdg.getNumMJNodes();

    DList matches = new DList();

    int match_attempt_count=0;
    // only try matching starting from the first gln node
    int gln_node=0;

      // compute some things about the current gln node
    int current_gln_node = gln_node;
    int gln0_type = gln_junction_type_array[0];
    int gln0_end0_typeend_index = typeend_lookup_table[gln0_type][0];

    // initialize the mappings to all inactive indices
    int[] node_mapping_array = new int[gln.getNumMJNodes()];
    int[][] end_mapping_array = new int[gln.getNumMJNodes()][ModelJunctionDataGraph.m_i_max_junction_degree_supported ];
    ArrayUtils.setArrayValues(node_mapping_array,-1);

      // try every possible dg end as the start of a chain
    for (int dg_node_index=0; dg_node_index< num_dg_nodes; dg_node_index++) {
      int dg_node_type = dg_junction_type_array[dg_node_index];
      int dg_node_degree = MatchableJunctionObject.junction_type_to_degree_array[dg_node_type];
      for (int dg_end=0; dg_end< dg_node_degree; dg_end++) {
        // see if this mj can be used as a seed for a chain
        int dg_typeend_index = typeend_lookup_table[dg_node_type][dg_end];
        // The seed must pass the same typeend test as every later link, with the gln typeend as
        // row and the dg typeend as column.
        if (typeend_compatibility_matrix[gln0_end0_typeend_index][dg_typeend_index] == true) {
          // initialize the mapping for the seed
          node_mapping_array[0]=dg_node_index;
          // Slot 0 is read as node 0's rotation offset, so gln end 0 of node 0 is paired with this
          // dg end.
          end_mapping_array[0][0]=dg_end;

          DebugOutput.println("/////////////");
          DebugOutput.println("Launching Match Attempt "+match_attempt_count);
          // try a match
          boolean b_match = performSubgraphMatchingAux(gln_junction_type_array,
                                                          gln_link_array,
                                                          dg_junction_type_array,
                                                          dg_link_array,
                                                          node_mapping_array,
                                                          end_mapping_array,
                                                          current_gln_node);
          // The attempt count goes up after it is printed.
          DebugOutput.println("Match Attempt "+match_attempt_count+++" : "+b_match);

          if (b_match== true) {
            DebugOutput.println("--------------");
            printMappingArrays(node_mapping_array,end_mapping_array);
            DebugOutput.println("--------------");
            GraphNodeMapping gnm = new GraphNodeMapping(gln,mjdg,node_mapping_array,end_mapping_array);
            matches.add(gnm);
            // start fresh arrays for the next match
            node_mapping_array = new int[gln.getNumMJNodes()];
            end_mapping_array = new int[gln.getNumMJNodes()][ModelJunctionDataGraph.m_i_max_junction_degree_supported ];
            ArrayUtils.setArrayValues(node_mapping_array,-1);
            ArrayUtils.setArrayValues(end_mapping_array,-1);

          }
        } // if compatible dg end
      } // for dg_end
    } // dg_node_index
    return matches;

  }

  /**
   * Depth-first match of current_gln_node's links. The node must already be mapped, with its
   * rotation in end slot 0. Returns true with the outboard nodes it mapped left in place, or false
   * with them reset to -1.
   */
  public static boolean performSubgraphMatchingAux(int[] gln_junction_type_array, int[][] gln_link_array, int[] dg_junction_type_array, int[][] dg_link_array,
                                                   int[] node_mapping_array, int[][] end_mapping_array,
                                                   int current_gln_node){

    // use this gln node to go search the dg space for a mapping
    // going end by end as far as possible
    // while doing this it is assumed that the current gln and dg mappings are storable

    // compute some things
    int current_gln_type = gln_junction_type_array[current_gln_node];
    int current_gln_node_degree = MatchableJunctionObject.junction_type_to_degree_array[current_gln_type];

    int current_dg_node = node_mapping_array[current_gln_node];
    int current_dg_node_end0_offset = end_mapping_array[current_gln_node][0];
    int current_dg_node_type = dg_junction_type_array[current_dg_node];
    int current_dg_node_degree = MatchableJunctionObject.junction_type_to_degree_array[current_dg_node_type];
    int[] node_mapping_at_entry = node_mapping_array.clone();

    // One entry per end of the current node; 4 is the most ends any type has in
    // typeend_lookup_table.
    int[] outboard_nodes_tested_array = new int[4];
    int outboard_nodes_tested_count=0;
    // dg_node_end is -1 because we don't need to find it intially
    int dg_node_end=-1;

    DebugOutput.println("current_gln_node: "+current_gln_node+ " current_dg_node: "+ current_dg_node);
    printMappingArrays(node_mapping_array,end_mapping_array);

    // proceed through all ends trying to match up with the dg properly
    for (int gln_end_index=0; gln_end_index<current_gln_node_degree; gln_end_index++) {

      // get some information about the new gln node
      int gln_outboard_node = gln_link_array[current_gln_node][2*gln_end_index];
      int gln_outboard_node_type = gln_junction_type_array[gln_outboard_node];

      DebugOutput.println("For loop current_gln_node: "+ current_gln_node + " gln_end_index: "+ gln_end_index);
      // if this is the first link of the node, it is assumed that the dg end to match up with
      // can be found directly.  in later runs, angle info must be used to match an end
      if (dg_node_end==-1)  {
        // absolute assumption that the first dg end matches the gln-to-prevgln end
        dg_node_end = (gln_end_index+end_mapping_array[current_gln_node][0])%current_dg_node_degree;
        DebugOutput.println("no need to call findNextDGNodeEnd because dg_node_end == -1, setting to "+dg_node_end);
      } else {
        dg_node_end = findNextDGNodeEnd(gln_end_index,
                                        dg_node_end,
                                        current_gln_type,
                                        current_dg_node_type);
        // store the new found end in the table
        end_mapping_array[current_gln_node][gln_end_index] = dg_node_end;
      }
      int dg_outboard_node = dg_link_array[current_dg_node][2*dg_node_end];



      // common conditions
      // A the gln outboard node has already been visited
      if (node_mapping_array[gln_outboard_node] != -1) {
          // if the loop closes up properly then be done with the dg end
        DebugOutput.println("Condition A revisiting gln_outboard_node " + gln_outboard_node + "[0]: "+ node_mapping_array[gln_outboard_node] + " != -1");
        // A gln node that is already mapped and reached again must map to this same dg outboard
        // node, otherwise the cycle closes differently in the two graphs.
        if (node_mapping_array[gln_outboard_node] != dg_outboard_node ) {
          // else clean up and propogate false
                // clean up the last matches
          DebugOutput.println("  loop closes improperly so cleaning up "+outboard_nodes_tested_count+" from gln "+ current_gln_node);
          // The mapping arrays are shared by every recursion level and reused across seeds, so on
          // failure this level resets each gln node mapped since it was entered (node entry and every end
          // entry back to -1) before returning false.
          while (outboard_nodes_tested_count>0) {
            outboard_nodes_tested_count--;
            node_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]]=-1;
            for (int e=0; e<ModelJunctionDataGraph.m_i_max_junction_degree_supported; e++) {
              end_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]][e]=-1;
            }
          }
          resetNodesMappedSince(node_mapping_at_entry, node_mapping_array, end_mapping_array);
          return false;
        } else {
          // end of loop and it properly closes
          DebugOutput.println(" loop closes properly so continuing ");
        }

        // not revisiting a gln node yet
      } else {
        // get needed info to do topological matching
        int gln_outboard_node_end_to_this_node = gln_link_array[current_gln_node][gln_end_index*2 +1];
        int gln_outboard_node_typeend_index = typeend_lookup_table[gln_outboard_node_type][gln_outboard_node_end_to_this_node];

        // end of branch?
        // end of branch condition, map the dg end on to the gln node and go one with life
        // B end of branch. gln node is of type F.  therfore match up geometrically with any geom gln node end-dg node combination
        if (gln_outboard_node_type==MatchableJunctionObject.MJ_TYPE_F) {
          // map up the gln node to the dg node
          node_mapping_array[gln_outboard_node]= dg_outboard_node;
          end_mapping_array[gln_outboard_node][0]=0;
          // note that we added on so we can clean it out if
          // things don't work out
          outboard_nodes_tested_array[outboard_nodes_tested_count++] = gln_outboard_node;
          DebugOutput.println("Condition B end of branch, gln_outboard_node "+ gln_outboard_node+" is of type F, mapping to dg_outboard_node "+dg_outboard_node );
          // not end of branch so check for topology match
        } else {
          // C non end of branch. find outboard node topologically match it and call vector match
          int dg_outboard_node_type = dg_junction_type_array[dg_outboard_node];

          // match up prim type and prim end
          int dg_outboard_node_end_to_dg_node = dg_link_array[current_dg_node][dg_node_end*2+1];
          int dg_outboard_node_typeend_index = typeend_lookup_table[dg_outboard_node_type][dg_outboard_node_end_to_dg_node];

	  DebugOutput.println("gln_end_index: " + gln_end_index + " dg_node_end: " + dg_node_end
		    +" gln_outboard_node: " + gln_outboard_node +" dg_outboard_node: " + dg_outboard_node);
	  DebugOutput.println(" gln_outboard_typeend: " + gln_outboard_node_typeend_index + " dg_outboard_typeend: " + dg_outboard_node_typeend_index + " compatability: " + typeend_compatibility_matrix[gln_outboard_node_typeend_index][dg_outboard_node_typeend_index]);

          // if the typeends match
          if (typeend_compatibility_matrix[gln_outboard_node_typeend_index][dg_outboard_node_typeend_index] == true) {
            // remap the gln outboard node to the dg outboard node
            node_mapping_array[gln_outboard_node]= dg_outboard_node;
            // Rotation that lines up the gln outboard node's ends with the dg outboard node's
            // ends, brought into 0..degree-1 by a single addition; this holds while both end
            // indices are below the dg node's degree. Example: dg end back is 0, gln end back is
            // 2, dg degree 3, so -2 becomes 1.
            int rot_offset = dg_outboard_node_end_to_dg_node - gln_outboard_node_end_to_this_node;
            if (rot_offset<0)
              rot_offset+=MatchableJunctionObject.junction_type_to_degree_array[dg_outboard_node_type];

            DebugOutput.println("dg_outboard_node_end_to_dg_node: " + dg_outboard_node_end_to_dg_node
		      + " gln_outboard_node_end_to_this_node: " + gln_outboard_node_end_to_this_node
		      + " rot_offset: " + rot_offset);


            end_mapping_array[gln_outboard_node][0]=rot_offset;
            // after remapping it add to the list
            outboard_nodes_tested_array[outboard_nodes_tested_count++] = gln_outboard_node;

            // now descend one node using the outboard node

	    DebugOutput.println("  calling recursively..." );
            //recursive call on match
            boolean ret_val = performSubgraphMatchingAux(gln_junction_type_array, gln_link_array,
                                                         dg_junction_type_array, dg_link_array,
                                                         node_mapping_array, end_mapping_array,
                                                         gln_outboard_node);

            DebugOutput.println(" ...recursive call returned "+ret_val);
            // fail if it fails
            // otherwise continue
            if (ret_val == false) {
              // clean up the last matches and return
              DebugOutput.println("  false E so cleaning up "+outboard_nodes_tested_count+" from gln "+ current_gln_node);
              while (outboard_nodes_tested_count>0) {
                outboard_nodes_tested_count--;
                node_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]]=-1;
                for (int e=0; e<ModelJunctionDataGraph.m_i_max_junction_degree_supported; e++) {
                  end_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]][e]=-1;
                }
              }
              resetNodesMappedSince(node_mapping_at_entry, node_mapping_array, end_mapping_array);
              return false;
            } else {
	      DebugOutput.println(" true so proceeding to next end ");
	    }


          } else { // typeend match
            // clean up the last matches and return
	    DebugOutput.println("  false F so cleaning up "+outboard_nodes_tested_count+" from gln "+ current_gln_node);
            while (outboard_nodes_tested_count>0) {
              outboard_nodes_tested_count--;
              node_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]]=-1;
              for (int e=0; e<ModelJunctionDataGraph.m_i_max_junction_degree_supported; e++) {
                end_mapping_array[outboard_nodes_tested_array[outboard_nodes_tested_count]][e]=-1;
              }
            }
            resetNodesMappedSince(node_mapping_at_entry, node_mapping_array, end_mapping_array);
            return false;
          }
	}
      } // A current gln end node remap strategy
    } // for gln_end
    DebugOutput.println("got all the way through node "+current_gln_node+" so returning true");
    return true;
  }

  private static void resetNodesMappedSince(int[] node_mapping_at_entry, int[] node_mapping_array, int[][] end_mapping_array) {
    for (int n=0; n<node_mapping_array.length; n++) {
      if (node_mapping_at_entry[n]==-1 && node_mapping_array[n]!=-1) {
        node_mapping_array[n]=-1;
        for (int e=0; e<ModelJunctionDataGraph.m_i_max_junction_degree_supported; e++) {
          end_mapping_array[n][e]=-1;
        }
      }
    }
  }

  public static int findNextDGNodeEnd(int gln_end_index,
				      int prev_dg_node_end,
                                      int current_gln_type,
                                      int current_dg_node_type) {

    int current_dg_node_degree = MatchableJunctionObject.junction_type_to_degree_array[current_dg_node_type];
    float dg_dtheta_skip1=10000;
    float dg_dtheta_skip2=1000;


    int next_dg_node_end=prev_dg_node_end+1;

    // angle between the previous and the current gln end
    float gln_dtheta = ModelJunction.default_internal_angle_sequence_table[current_gln_type][gln_end_index-1];

    // get dg dthetas
    int dg_node_end_next =     (prev_dg_node_end+1)%current_dg_node_degree;
    float dg_dtheta_next = ModelJunction.default_internal_angle_sequence_table[current_dg_node_type][prev_dg_node_end];
    // get 1 skip
    int dg_node_end_skip1 =     (prev_dg_node_end+2)%current_dg_node_degree;
    // Each candidate's angle is the sum of internal angles from the previous dg end up to it, to
    // compare with the single gln angle.
    dg_dtheta_skip1 = dg_dtheta_next + ModelJunction.default_internal_angle_sequence_table[current_dg_node_type][dg_node_end_next];
    // get 2 skip
    int dg_node_end_skip2 =     (prev_dg_node_end+3)%current_dg_node_degree;
    dg_dtheta_skip2 = dg_dtheta_skip1 + ModelJunction.default_internal_angle_sequence_table[current_dg_node_type][dg_node_end_skip1];

    // compare the closeness of the degree and set the next end
    float dtheta_next = Fmath.abs(gln_dtheta - Geometry.straightenOutOrientation(dg_dtheta_next,gln_dtheta));
    float dtheta_skip1 = Fmath.abs(gln_dtheta - Geometry.straightenOutOrientation(dg_dtheta_skip1,gln_dtheta));
    float dtheta_skip2 = Fmath.abs(gln_dtheta - Geometry.straightenOutOrientation(dg_dtheta_skip2,gln_dtheta));

    float min_dtheta = Fmath.min(dtheta_next,Fmath.min(dtheta_skip1,dtheta_skip2));

    // Ties go to the nearest end: next before skip1 before skip2.
    if (min_dtheta==dtheta_next) {
      next_dg_node_end = dg_node_end_next;
    } else if (min_dtheta==dtheta_skip1) {
      next_dg_node_end = dg_node_end_skip1;
    } else if (min_dtheta==dtheta_skip2) {
      next_dg_node_end = dg_node_end_skip2;
    } else {
      DebugOutput.println("Bozo in findNextDGNodeEnd, just doing next");
    }

    DebugOutput.println("findNextDGNodeEnd prev_dg_node_end: "+prev_dg_node_end+" gln_dtheta: "+gln_dtheta+" dtheta_next: "+dtheta_next+" dtheta_skip1: "+dtheta_skip1+" dtheta_skip2: "+dtheta_skip2+" next_dg_node_end: "+next_dg_node_end);
    return next_dg_node_end;
  }



  /**
   * Builds a fresh data graph from onto_gln on every call.
   */
  public static DList performSubgraphMatching(GraphLatticeNode gln, GraphLatticeNode onto_gln) {
    // make a dg
    // match two graph nodes
    ModelJunctionDataGraph onto_mjdg = new ModelJunctionDataGraph(onto_gln);

    // run alg
    return performSubgraphMatching(gln, onto_mjdg);
  }


  /**
   * Shows each mapping in list order, pausing between view and unview.
   */
  public static void runThroughMappings(DList graph_node_mapping_list, ModelJunctionDataGraph mjdg) {
    int cnt=0;
    DebugOutput.println("size is : "+graph_node_mapping_list.size());
    for(Enumeration iterator = graph_node_mapping_list.elements();
	iterator.hasMoreElements();) {
      GraphNodeMapping gnm = (GraphNodeMapping)iterator.nextElement();
      DebugOutput.println(gnm.toString());
      gnm.view();
      s.pause();
      gnm.unView();
    }

  }

  /**
   * Maps a junction type (row) and one of its ends (column) to a typeend index 0..14. -1 marks
   * ends past the type's degree, which is 1 for type 0, 2 for types 1 and 2, 3 for types 3 and 4,
   * and 4 for type 5.
   */
  public static int[][] typeend_lookup_table =
                       {{0,-1,-1,-1}, // 0
                        {1,2,-1,-1}, //1
                        {3,4,-1,-1}, // 2
                        {5,6,7,-1}, // 3
                        {8,9,10,-1}, // 4
                        {11,12,13,14}}; // 5
  // highest typeend index
  public static int max_typeend_index=14;

  /**
   * Indexed [gln typeend][dg typeend] and not symmetric. Row 0, the type 0 end, accepts every dg
   * typeend, and columns 11 to 14, the type 5 ends, accept every gln typeend.
   */
  public static boolean[][] typeend_compatibility_matrix =
  {{true,  true, true, true,  true, true, true, true, true,  true, true,  true, true,  true,  true},
   {false, true, false,false, false,false,true, true, true,  true, true,  true, true,  true,  true},
   {false, false,true, false, false,true, false,true, true,  true, true,  true, true,  true,  true},
   {false, true, false,false, false,true, true, false,false, false,false, true, true,  true,  true},
   {false, false,true, false, false,true, true, false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,true, false,false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,true, false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,false,true, false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,false,false,true,  true, true,  true, true,  true,  true},
   {false, false,false,false, false,false,false,false,true,  true, true,  true, true,  true,  true},
   {false, false,false,false, false,false,false,false,true,  true, true,  true, true,  true,  true},
   {false, false,false,false, false,false,false,false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,false,false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,false,false,false, false,false, true, true,  true,  true},
   {false, false,false,false, false,false,false,false,false, false,false, true, true,  true,  true}};


}
