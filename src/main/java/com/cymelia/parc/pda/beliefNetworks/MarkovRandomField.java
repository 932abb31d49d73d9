/*
 * Stores the nodes of a Markov random field, links pairs of nodes with mirrored pairwise energy
 * and potential matrices, and drives whole-network steps such as initialization, clamping, belief
 * propagation sweeps and normalization by calling each node in turn. Nodes live both in an array
 * and in a DList, filled in the same insertion order by addNode, so a node's array index doubles
 * as its position in any state vector. The energy methods score either soft belief vectors or hard
 * integer states as local observation terms plus pairwise terms. Exhaustive search methods
 * enumerate every joint state, overwriting node states as they go.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
*
* A class that defines MRFs. It is a colleciton of IMRFNode, which implement specific representations of these nodes.
* This class has no explicit spatial reference, so we        can use it to represent MRFs in space and time.
*
*/
public class MarkovRandomField extends PPDRoot {
  /**
   * Count of added nodes and the fill level of the array; entries at this index and above are
   * null.
   */
  public int m_num_nodes              = 0;
  public DList m_imrfn_node_list      = new DList();
  /**
   * Starts with room for 10 nodes and is replaced by a larger copy in addNode when full.
   */
  public IMRFNode[] m_imrfn_node_array = new IMRFNode[10];



  // constant defining the solution method that can be used with this class of MRFs
  public static final int BELIEF_PROP  = 0;

  /**
   * Static, so the setting is shared by every MarkovRandomField instance rather than held per
   * network.
   */
  public static int m_solution_type   = BELIEF_PROP;

  public static void setSolutionType(int val) {
    m_solution_type = val;
  }



  public void describe() {
    DebugOutput.println(toString() + " nodes: ");
    Util.printRawList(m_imrfn_node_list);
  }

  public IMRFNode getIthNode(int i){
    // Index is the node's insertion position; an index at or past m_num_nodes yields null or an
    // ArrayIndexOutOfBoundsException.
    return m_imrfn_node_array[i];
  }

  public DList getNodeList(){
    return m_imrfn_node_list;
  }

  public void addNode(IMRFNode new_node) {
    // first check if we need to augment the array
    if (m_num_nodes + 1 > m_imrfn_node_array.length ) {
      IMRFNode[] new_m_imrfn_node_array = new IMRFNode[m_num_nodes + 10];
      for (int node_n = 0; node_n < m_num_nodes ; node_n++) {
        new_m_imrfn_node_array[node_n] = m_imrfn_node_array[node_n];
      }
      m_imrfn_node_array = new_m_imrfn_node_array;
    }

    // now add to the array
    m_imrfn_node_array[m_num_nodes] = new_node;
    // now add to the list
    m_imrfn_node_list.add(new_node);
    
    m_num_nodes++;
  }

  public static double [][] convertEnergyMatrixToCompatibilityPotentialMatrix(double[][] energy_matrix) {
    int n_rows = energy_matrix.length;
    // Column count is taken from row 0, so the matrix must be rectangular and have at least one
    // row; an empty outer array throws ArrayIndexOutOfBoundsException.
    int n_columns = energy_matrix[0].length;

    double[][] compatibility_matrix = new double[n_rows][n_columns];

    for (int row_i = 0 ; row_i < n_rows ; row_i++) {
      for (int column_i= 0 ; column_i < n_columns ; column_i++) {
        compatibility_matrix[row_i][column_i] = energyToCompatibilityPotential(energy_matrix[row_i][column_i]);
      }
    }

    return compatibility_matrix;
  }


  // static because it can be used for all MRFs
  public static double energyToCompatibilityPotential(double energy) {
    // Energies above 100 are cut straight to a potential of 0 instead of going through Fmath.exp;
    // e.g. an energy of 150 gives 0.
    if (energy> 100) {
      return 0;
    }
    return  Fmath.exp(-energy);
  }

  public static double compatibilityPotentialToEnergy(double potential) {
    // Negated Fmath.log of the potential; an energy that energyToCompatibilityPotential cut to 0
    // because it was above 100 cannot be recovered this way.
    return -Fmath.log(potential);
  }

  public void checkNaNs() {
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      ((BasicMRFNode)imrfn).checkNaNs();
    }
  }

  public static void createLinkBetweenNodes(IMRFNode node_a, IMRFNode node_b,
										    double[][] a_to_b_energy_matrix,
											double[][] a_to_b_potential_matrix) {
    // Both neighbor counts are read before either node is linked, so each index is the slot count
    // on the other side as it stood before this call.
    int a_is_ith_to_b = node_b.getNeighborNodes().size();
    int b_is_ith_to_a = node_a.getNeighborNodes().size();
    //add b to a
    node_a.addNeighborNode(node_b, a_is_ith_to_b, a_to_b_energy_matrix, a_to_b_potential_matrix);
	// transpose energy matrix to create one for b
    double[][]  b_to_a_energy_matrix = new double[node_a.getStDim()][node_b.getStDim()];   //transposing indexes
	// The b-side matrices have node_a's state count as rows and node_b's as columns, so the given
	// a-to-b matrices must have node_b's state count as rows, e.g. a with 2 states and b with 3
	// needs 3x2 inputs and yields 2x3 transposes.
	double[][]  b_to_a_potential_matrix = new double[node_a.getStDim()][node_b.getStDim()]; 
    for (int ia = 0; ia < node_a.getStDim(); ia++)
      for (int ib = 0; ib < node_b.getStDim(); ib++){
		  // Copies entry [ib][ia] to [ia][ib], so both nodes read a pair's cost with the row
		  // indexed by the neighbor's state, as tallyTwoNodesStateEnergy does with
		  // energy_matrix[st2][st1].
		  b_to_a_energy_matrix[ia][ib] = a_to_b_energy_matrix[ib][ia];
		  b_to_a_potential_matrix[ia][ib] = a_to_b_potential_matrix[ib][ia];
	  }
    //add a to b
    node_b.addNeighborNode(node_a, b_is_ith_to_a, b_to_a_energy_matrix, b_to_a_potential_matrix);
  }

  /**
   * each node's state and belief vector is initialized by the node itself
   */
  public void initializeState() {
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      imrfn.initializeState();
    }
  }

  /**
   * Static and takes any list, so it can clamp a subset of nodes, each to the same value val.
   */
  public static void clampMRFNodesBeliefs(DList imrf_node_list, int val) {
    Enumeration iterator = imrf_node_list.elements();
    while (iterator.hasMoreElements()) {
      IMRFNode imrfn = (IMRFNode)iterator.nextElement();
      imrfn.clampNodeBelief(val);
    }
  }

  public void unclampAll() {
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      imrfn.unclampNodeBelief();
    }
  }


  /**
   * state of node becomes dominant belief
   */
  public void setStatesToDominantBeliefs() {
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      imrfn.setStateToDominantBelief();
    }
  }

  /**
   * belief of node becomes a "one-hot" vector with value 1 for the current state or dominant belief
   */
  public void setBeliefVectorsToStates() {
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      imrfn.setBeliefVectorToState();
    }
  }

  public void dominantBeliefs() {
    // set node's states to the dbl and set the belief vector to the state
    setStatesToDominantBeliefs();
    // Must follow setStatesToDominantBeliefs, because the one-hot vector is built from each node's
    // freshly set state.
    setBeliefVectorsToStates();
  }


  public static boolean m_test_bp = false;

  static public void setTestBP(boolean val) {
      m_test_bp = val;
  }

 public static final int M_SUM_PRODUCT = 0;
 public static final int M_MAX_PRODUCT = 1;
  
 /**
  * Static and shared across all networks; the default is the max-product variant.
  */
 public static int m_belief_prop_type =M_MAX_PRODUCT;
 static public void setBeliefPropType(int val){//0=sum product 1=max product
	m_belief_prop_type = val;
 }
 
 
  // the main entry point, propagates beliefs
  // n_iterations : fixed number of iterations

  public void beliefProp(int n_iterations) {
		// Runs exactly n_iterations sweeps with no convergence test; zero or a negative count does
		// nothing.
		for (int i = 0; i < n_iterations; i++) {
			beliefPropOneIteration();
		}
  }


  public void beliefPropOneIteration() {

    // update all messages and beliefs for all neighbors
    for (int i = 0; i < m_num_nodes; i++) {

      // Every node must implement IBeliefPropMRFNode, otherwise the cast throws
      // ClassCastException.
      IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_imrfn_node_array[i];

      ibpmrfn.beliefPropOneIteration();

    }

    // now update all new incomming messages
    for (int i = 0; i < m_num_nodes; i++) {
      IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_imrfn_node_array[i];
      ibpmrfn.loadNextOutgoingMessages();
    }
  }


  public void normalizeBeliefs() {
    // normalize the beliefs of every node
    for (int i = 0; i < m_num_nodes; i++) {
      IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_imrfn_node_array[i];
      ibpmrfn.normalizeBeliefs();
    }
  }

  public void normalizeMessages() {
    // normalize the messages of every node
    for (int i = 0; i < m_num_nodes; i++) {
      IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_imrfn_node_array[i];
      ibpmrfn.normalizeMessages();

    }
  }


  public double tallyNodesBeliefEnergy() {
    return tallySomeNodesBeliefEnergy(m_imrfn_node_list);
  }


  public static double tallySomeNodesBeliefEnergy(DList imrfnode_list) {
    double energy_sum = 0.0;
    double energy;

    Enumeration iterator1 = imrfnode_list.elements();
    while (iterator1.hasMoreElements()) {
      IMRFNode node1 =  (IMRFNode)iterator1.nextElement();


      // The local energy is added to the sum whether or not it passes the -100 print test below.
      energy = tallyNodeLocalBeliefEnergy(node1);
      if (energy> -100) {

        DebugOutput.println("nodee1 " + node1.toString() + " local energy: " + Util.truncateDoubleString(energy, 3));
      }

      energy_sum += energy;

      Enumeration iterator2 = imrfnode_list.elements();
      while (iterator2.hasMoreElements()) {
        IMRFNode node2 = (IMRFNode)iterator2.nextElement();

        // Comparing ids counts each unordered pair once, e.g. ids 3 and 5 are scored only when
        // node1 is 3; a node is never paired with itself. This nested scan is quadratic in list
        // length.
        if (((PPDRoot)node1).getId() < ((PPDRoot)node2).getId()) {
          energy = tallyTwoNodesBeliefEnergy(node1, node2);
          // Values of -100 or less, including the non-neighbor sentinel, are neither printed nor
          // added.
          if (energy > -100) {

            DebugOutput.println("node1: " + node1.toString() + " node2: " + node2.toString() +
                                " energy " + Util.truncateDoubleString(energy,3));
            energy_sum += energy;

          }
        }
      }
    }
    return energy_sum;
  } // end tallySomeNodesBeliefEnergy


  public double tallyNodesStateEnergy() {
    return tallySomeNodesStateEnergy(m_imrfn_node_list);
  }

  public static double tallySomeNodesStateEnergy(DList imrfnode_list) {
    // Uses 0.01 as the print threshold; the threshold changes only what is printed, never the
    // returned sum.
    return tallySomeNodesStateEnergy(imrfnode_list, 0.01);
  }

  public static double tallySomeNodesStateEnergy(DList imrfnode_list,
                                                 double energy_to_tell_threshold) {
    double energy_sum = 0.0;
    double energy;


    Enumeration iterator1 = imrfnode_list.elements();
    while (iterator1.hasMoreElements()) {
      IMRFNode node1 =  (IMRFNode)iterator1.nextElement();

      energy = tallyNodeLocalStateEnergy(node1);

      if (energy > -100) {
        // Prints only terms at or above the threshold whose magnitude exceeds 0.001, so
        // zero-energy nodes stay quiet even with a negative threshold.
        if (energy >= energy_to_tell_threshold && Fmath.abs(energy)- 0.001 > 0 ) {
          DebugOutput.println("node1 " + node1.toString() + " local energy: " + Util.truncateDoubleString(energy,3));
        }
        // Unlike the belief tally, local terms of -100 or less are also left out of the sum here.
        energy_sum += energy;
      }

      Enumeration iterator2 = imrfnode_list.elements();
      while (iterator2.hasMoreElements()) {
        IMRFNode node2 = (IMRFNode)iterator2.nextElement();

        if (((PPDRoot)node1).getId() < ((PPDRoot)node2).getId()) {
          energy = tallyTwoNodesStateEnergy(node1, node2);
          if (energy > -100) {
            if (energy >= energy_to_tell_threshold && energy != 0.0 ) {
              DebugOutput.println("node1: " + node1.toString() + " node2: " + node2.toString() +
                                  " energy " + Util.truncateDoubleString(energy,3));
            }
            energy_sum += energy;
          }
        }
      }
    }

    return energy_sum;
  } // end tallySomeNodesStateEnergy

  public static double tallyTwoNodesBeliefEnergy(IMRFNode node1, IMRFNode node2) {
    int node2_is_ith = -1;
    // Only node1's neighbor list is searched, so the result depends on the link having been made
    // from node1's side, which createLinkBetweenNodes does for both nodes.
    int num_neighbors = node1.getNeighborNodes().size();
    IMRFNode[] node1_neighbor_array = node1.getNeighborNodeArray();

    double energy = 0.0;

    double node1_st_vector[] = node1.getBeliefVector();
    double node2_st_vector[] = node2.getBeliefVector();


    // first we find if the nodes are neighbors and the index
    for (int i = 0; i < num_neighbors ; i++) {
      // Neighbors are matched by reference identity, not by equals.
      if (node1_neighbor_array[i] == node2) {
        node2_is_ith = i;
        break;
      }
    }

    if (node2_is_ith < 0) {
      return -100;  // sentinel for non-neighbors
    }

    double [][] energy_matrix = node1.getPairwiseEnergyFunction(node2_is_ith);


    for (int st1 = 0 ; st1 < node1.getStDim(); st1++) {
      for (int st2 = 0 ; st2 < node2.getStDim(); st2++) {

        // Expected pairwise energy under the two belief vectors, e.g. beliefs (1,0) and (0.5,0.5)
        // with energy_matrix[1][0] = 2 and [0][0] = 0 give 1*0.5*0 + 1*0.5*2 = 1 plus terms
        // weighted by node1's zero belief.
        double this_energy = node1_st_vector[st1] * node2_st_vector[st2] * energy_matrix[st2][st1];
        energy = energy + this_energy;
      }
    }
    return energy;
  } // end tallyTwoNodesBeliefEnergy


  public static double tallyNodeLocalBeliefEnergy(IMRFNode node) {
    return tallyNodeLocalBeliefEnergy( node, false);
  }

  public static double tallyNodeLocalBeliefEnergy(IMRFNode node, boolean tell) {
    double energy_sum = 0.0;
    double coeff;

    double [][] local_energy_coeff_array = node.getLocalObservationEnergyFunction();

    double obs_vector[] = node.getObsVector();
    double belief_vector[] =node.getBeliefVector();
    int node_st_dim = node.getStDim();
    int node_obs_dim = node.getObsDim();

    for (int i_st = 0; i_st < node_st_dim; i_st++) {
      for (int i_obs = 0; i_obs < node_obs_dim; i_obs++) {
        coeff = local_energy_coeff_array[i_st][i_obs];
        // Each observation weight is scaled by the belief in the state, so a one-hot belief
        // reduces this to the state-based tally.
        double energy = coeff * obs_vector[i_obs] * belief_vector[i_st];

        if (tell) {
          DebugOutput.println("i_st: " + i_st + " i_obs: " + i_obs + " belief: " + belief_vector[i_st] +
                              " obs: " + obs_vector[i_obs] + " coeff: " + coeff + " energy: " + Util.truncateDoubleString(energy, 3));
        }

        energy_sum += energy;
      }
    }

    return energy_sum;
  }


  public static double tallyNodeLocalStateEnergy(IMRFNode node) {
    return tallyNodeLocalStateEnergy(node, false);
  }

  public static double tallyNodeLocalStateEnergy(IMRFNode node, boolean tell) {
    double energy_sum = 0.0;
    double coeff;

    double [][] local_energy_coeff_array = node.getLocalObservationEnergyFunction();

    double[] obs_vector = node.getObsVector();
    int state = node.getState();
    int node_st_dim = node.getStDim();
    int node_obs_dim = node.getObsDim();

    for (int i_obs = 0; i_obs < node_obs_dim; i_obs++) {
      // Picks the coefficient row of the current state and dots it with the observations, e.g.
      // state 1 with row (2, 0.5) and observations (1, 4) gives 2*1 + 0.5*4 = 4.
      coeff = local_energy_coeff_array[state][i_obs];
      double energy = coeff * obs_vector[i_obs];

      if (tell) {
        DebugOutput.println("state: " + state + " i_obs: " + i_obs +
                            " obs: " + obs_vector[i_obs] + " coeff: " + coeff +
                            " energy: " + Util.truncateDoubleString(energy, 3));
      }

      energy_sum += energy;
    }


    return energy_sum;
  } // end tallyNodeLocalStateEnergy

  /**
   * Same tally for an explicit state, leaving the node's stored state untouched so hypothetical
   * assignments can be scored.
   */
  public static double tallyNodeLocalStateEnergy(IMRFNode node, int state, boolean tell) {
    double energy_sum = 0.0;
    double coeff;

    double [][] local_energy_coeff_array = node.getLocalObservationEnergyFunction();

    double[] obs_vector = node.getObsVector();
    int node_st_dim = node.getStDim();
    int node_obs_dim = node.getObsDim();

    for (int i_obs = 0; i_obs < node_obs_dim; i_obs++) {
      coeff = local_energy_coeff_array[state][i_obs];
      double energy = coeff * obs_vector[i_obs];

      if (tell) {
        DebugOutput.println("state: " + state + " i_obs: " + i_obs +
                            " obs: " + obs_vector[i_obs] + " coeff: " + coeff +
                            " energy: " + Util.truncateDoubleString(energy, 3));
      }

      energy_sum += energy;
    }

    return energy_sum;
  }




  /**
   * Uses the current states from getState(). Returns -100
   * when node2 is not in node1's neighbor list.
   */
  public static double tallyTwoNodesStateEnergy(IMRFNode node1, IMRFNode node2) {
    int node2_is_ith = -1;
    int num_neighbors = node1.getNeighborNodes().size();
    IMRFNode[] node1_neighbor_array = node1.getNeighborNodeArray();

    double energy_entry;

    int st1 = node1.getState();
    int st2 = node2.getState();

    // find if the nodes are neighbors and the index
    for (int i = 0; i < num_neighbors ; i++) {
      if (node1_neighbor_array[i] == node2) {
        node2_is_ith = i;
        break;
      }
    }

    if (node2_is_ith < 0) {
      return -100;  // sentinel for non-neighbors
    }

    double [][] energy_matrix = node1.getPairwiseEnergyFunction(node2_is_ith);

    // Row is indexed by node2's state and column by node1's, matching the transposed layout built
    // in createLinkBetweenNodes.
    energy_entry = energy_matrix[st2][st1];

    return energy_entry;
  }



  /**
   * Scores a hypothetical pair of states without reading or changing either node's stored state;
   * returns the same -100 sentinel for non-neighbors.
   */
  public static double tallyTwoNodesStateEnergy(IMRFNode node1, int node1_state, IMRFNode node2, int node2_state) {
    int node2_is_ith = -1;
    int num_neighbors = node1.getNeighborNodes().size();
    IMRFNode[] node1_neighbor_array = node1.getNeighborNodeArray();

    double energy_entry;

    int st1 = node1_state;
    int st2 = node2_state;

    // find if the nodes are neighbors and the index
    for (int i = 0; i < num_neighbors ; i++) {
      if (node1_neighbor_array[i] == node2) {
        node2_is_ith = i;
        break;
      }
    }

    if (node2_is_ith < 0) {
      return -100;
    }

    double [][] energy_matrix = node1.getPairwiseEnergyFunction(node2_is_ith);

    energy_entry = energy_matrix[st2][st1];

    return energy_entry;
  }


  public int[] extractStateVector() {
    int res[] = new int[m_num_nodes];
    for (int i = 0; i < m_num_nodes; i++) {
      IMRFNode imrfn = m_imrfn_node_array[i];
      // Takes each node's dominant belief, not its stored state, and requires BasicMRFNode nodes;
      // result index i matches array index i.
      res[i] = ((BasicMRFNode)imrfn).getDominantBelief();
    }
    
    return res;
  }

  public void tallyCompareStateVectorsEnergies(int[] state_vector1, int[] state_vector2) {
    tallyCompareStateVectorsEnergies(state_vector1, state_vector2, getNodeList());
  }

  public void tallyCompareStateVectorsEnergies(int[] state_vector1, int[] state_vector2, DList node_list) {
    double energy1_sum = 0.0;
    double energy2_sum = 0.0;

    double energy1, energy2;

    int node_a_index = -1;
    // Walks the full node list rather than node_list so the index counters stay aligned with
    // positions in the state vectors.
    Enumeration iterator_a = m_imrfn_node_list.elements();
    while (iterator_a.hasMoreElements()) {
      IMRFNode node_a = (IMRFNode)iterator_a.nextElement();

      // Incremented before the membership test so skipped nodes still advance the index.
      node_a_index++;

      // contains is a linear scan of node_list, adding another factor of list length to the cost.
      if (node_list.contains(node_a) == false) {
        continue;
      }

      energy1 = tallyNodeLocalStateEnergy(node_a, state_vector1[node_a_index], false);
      energy2 = tallyNodeLocalStateEnergy(node_a, state_vector2[node_a_index], false);


      // Prints only terms that differ between the two assignments, to show where the totals
      // diverge.
      if ((energy1 != energy2)) {
        DebugOutput.println("node_a " + node_a.toString() + " local energy1: " +
                            Util.truncateDoubleString(energy1, 3) + " local energy2: " +
                            Util.truncateDoubleString(energy2, 3));
      }

      energy1_sum += energy1;
      energy2_sum += energy2;

      Enumeration iterator_b = m_imrfn_node_list.elements();
      int node_b_index = -1;
      while (iterator_b.hasMoreElements()) {
        IMRFNode node_b = (IMRFNode)iterator_b.nextElement();

        node_b_index++;

        if (node_list.contains(node_b) == false ) {
          continue;
        }

        if (((PPDRoot)node_a).getId() < ((PPDRoot)node_b).getId()) {
          energy1 = tallyTwoNodesStateEnergy(node_a, state_vector1[node_a_index], node_b, state_vector1[node_b_index]);
          energy2 = tallyTwoNodesStateEnergy(node_a, state_vector2[node_a_index], node_b, state_vector2[node_b_index]);

          if (energy1 != energy2)  {
            DebugOutput.println("node_a: " + node_a.toString() + " node_b: " + node_b.toString() +
                                " energy1 " + Util.truncateDoubleString(energy1,3) + " energy2 " + Util.truncateDoubleString(energy2,3));
          }

          // The non-neighbor sentinel is excluded per vector; local terms above are added without
          // this test.
          if (energy1 > -100) {
            energy1_sum += energy1;
          }
          if (energy2 > -100) {
            energy2_sum += energy2;
          }
        }
      }
    }

    DebugOutput.println(" energy1: " + energy1_sum + " energy2: " + energy2_sum);

  }



  // this is not efficient, needs to create set of all possible assignments
  public void tellAboutEnergiesAllCombos() {
    int[] configuration_space = new int[m_imrfn_node_list.size()];
    int[] dominant_belief_configuration = new int[m_imrfn_node_list.size()];

    // Runs before the dominant configuration is collected, because the minimum search sets states
    // to dominant beliefs and then leaves every node at its last enumerated state, its state count
    // minus one.
    double min_energy = figureMinEnergyAllCombos();

    // collect dbl config
    setStatesToDominantBeliefs();
    for (int ith_node = 0 ; ith_node < m_imrfn_node_list.size() ; ith_node++) {
      IMRFNode imrfn = m_imrfn_node_array[ith_node];
      dominant_belief_configuration[ith_node] = imrfn.getState();
    }

    // Enumerates every joint state a second time, printing each; the node states are not restored
    // afterwards.
    tellAboutEnergiesAllCombosAux(configuration_space, 0, dominant_belief_configuration, min_energy);
    DebugOutput.println(" ");
  }


  //  recursive auxiliary
  public void tellAboutEnergiesAllCombosAux(int [] current_configuration, int current_node_i,
                                            int[] dominant_configuration, double min_energy) {

    // Recursion depth equals the node index; with no nodes, slot 0 is null and this call throws
    // NullPointerException.
    IMRFNode current_node = m_imrfn_node_array[current_node_i];

    int current_node_m_states = current_node.getStDim();

    int current_node_state;
    //for all comobinations ...
    for (current_node_state = 0; current_node_state < current_node_m_states ; current_node_state++) {
      // The state is written into the node itself so that tallySomeNodesStateEnergy, which reads
      // getState, scores this configuration.
      current_node.setState(current_node_state);
      current_configuration[current_node_i] = current_node_state;

      // if on last node then print configuration and energy
      if (current_node_i == m_imrfn_node_list.size() -1) {

        IMRFNode print_node;
        for (int print_node_i = 0 ; print_node_i < m_imrfn_node_list.size() ; print_node_i++) {
          print_node = m_imrfn_node_array[print_node_i];

          DebugOutput.print(print_node.toString() + ": " + current_configuration[print_node_i] + " " + " ");
        }

        // The -100 threshold only affects printing inside the tally; every configuration costs one
        // quadratic tally, and the number of configurations is the product of the state counts,
        // e.g. ten binary nodes give 1024.
        double this_configuration_energy = tallySomeNodesStateEnergy(m_imrfn_node_list, -100.0);
        DebugOutput.print(" " + this_configuration_energy);

        // Exact equality works because the minimum was produced by the same summation over the
        // same configuration, marking each minimum-energy row with "##".
        if (this_configuration_energy == min_energy) {
          DebugOutput.print(" ## ");
        }

        // Marks the configuration chosen by dominant beliefs with "***", so one line carrying both
        // marks means the dominant beliefs reach a minimum.
        if (ArrayUtils.testArraysIdentical(current_configuration, dominant_configuration)) {
          DebugOutput.print(" *** ");
        }

        DebugOutput.println(" ");
      }

      else {// else make recursive call
        tellAboutEnergiesAllCombosAux(current_configuration,current_node_i + 1,dominant_configuration,  min_energy);
      }
    }

  } // end tellAboutEnergiesAllCombosAux

  // not efficient recursively calls and recreates vector for all possible assignments
 public double figureMinEnergyAllCombos() {
   int[] configuration_space = new int[m_imrfn_node_list.size()];
   int[] dominant_belief_configuration = new int[m_imrfn_node_list.size()];

   // collect dbl config
   setStatesToDominantBeliefs();
   for (int ith_node = 0 ; ith_node < m_imrfn_node_list.size() ; ith_node++) {
     IMRFNode imrfn = m_imrfn_node_array[ith_node];
     dominant_belief_configuration[ith_node] = imrfn.getState();
   }

   return figureMinEnergyAllCombosAux(configuration_space, 0, dominant_belief_configuration);
 }

 //  recursive auxiliary
 public double figureMinEnergyAllCombosAux(int [] current_configuration, int current_node_i,
                                           int[] dominant_configuration) {

   IMRFNode current_node = m_imrfn_node_array[current_node_i];

   int current_node_m_states = current_node.getStDim();


   // Starting bound; if every configuration scores above it, this value is returned instead of a
   // real energy.
   double min_energy = 10000000.0;
   double this_energy;
   int current_node_state;

   //for all comobinations ...

   for (current_node_state = 0; current_node_state < current_node_m_states ; current_node_state++) {
     current_node.setState(current_node_state);
     current_configuration[current_node_i] = current_node_state;

     // if on last node then compute the configuration's energy
     if (current_node_i == m_imrfn_node_list.size() -1) {
       this_energy = tallySomeNodesStateEnergy(m_imrfn_node_list, -100.0);
       // At the last node a full configuration is set, so its total energy is compared against the
       // running minimum.
       min_energy = Fmath.min(this_energy, min_energy);
     }
     else {
       // Minimum over this node's states of the minimum over all settings of the later nodes,
       // giving the global minimum at the root call.
       min_energy = Fmath.min(min_energy, figureMinEnergyAllCombosAux(current_configuration,
                                                                current_node_i + 1, dominant_configuration));
     }
   }

   return min_energy;
 }


  /**
   * Auxiliary to track the belief of one node in time
   */
  public float[] trackBeliefInTime(IMRFNode imrf, int state, int ntimes){
    float[] belief_array = new float[ntimes];
    for (int i = 0; i < ntimes; i++){
      // Each step runs one propagation sweep on the whole network, so tracking also advances the
      // network's messages and beliefs.
      beliefProp(1);
      // Reads the belief for one state after each sweep and narrows it to float.
      belief_array[i] = (float)imrf.getBeliefVector()[state];
    }
    return belief_array;
  }


  public void show() {
    int i;
    for (i = 0; i < m_num_nodes; i++) {
      ((RufConcreteObject)m_imrfn_node_array[i]).view();
    }
  }

} // class
