package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**  * Abstract class BasicMRFNode. <p>
 */ 

abstract public class BasicMRFNode extends RufConcreteObject implements IMRFNode, IRigidPoseTransform {

    // the number of neighbors of this node
    public int m_num_neighbors = 0;

    // used to store neighbors (an array is used since it gives
    // us O(1) access time; neighbors have integer indices between 0 and m_num_neighbors)
    public IMRFNode[] m_neighbor_node_array = new IMRFNode[5];

    // used to store neighbors and support enumeration
    public DList m_neighbor_node_list = new DList();

    // number of possible states
    public int m_st_dim;

    // dimension of observation at this node
    public int m_obs_dim;

    // belief vector holds the estimate of the probability distribution 
    // over node state (marginal local probabilites)
    public double[] m_belief_vector;

    // index of the current state of the node
    public int m_state;

    // observation vector
    public double[] m_obs_vector;
    
    // local energy function coefficient matrix
    public double[][] m_local_obs_energy_coeff_array;

    // local potential function coefficient matrix
    public double[][] m_local_obs_potential_coeff_array;

    // pairwise energy function coefficient matrices -- we use 
    // an array in order to have O(1) access time
    public double[][][] m_neighbor_pairwise_energy_coeff_array = new double[5][][];

    // pairwise potential function coefficient matrices -- we use 
    // an array in order to have O(1) access time
    public double[][][] m_neighbor_pairwise_potential_coeff_array = new double[5][][];

    // for each neighbor, the index at which this node appears among that neighbor's neighbors
    public int[] m_i_am_ith_to_neighbor_array = new int[5];

    /**
     * Static, so setMSAlpha and setNRBeta change the value for every node at once.
     */
    public static double m_msalpha = 0.6;
    static public void setMSAlpha(double val) {m_msalpha = val; }
    public static double m_nrbeta = 1.0;
    static public void setNRBeta(double val) {m_nrbeta = val; }

    public void initializeBeliefVector(double val) {
	for (int i=0; i < m_st_dim; i++) {
	    m_belief_vector[i] = val;
	}
    }

    public void initializeObsVector(double val) {
	for (int i=0; i < m_obs_dim; i++) {
	    m_obs_vector[i] = val;
	}
    }
    
    public void initializeLocalObservationEnergyAndPotentialFunctions(double energy_val, double potential_val) {
	for (int i_st=0; i_st < m_st_dim; i_st++) {
            for (int i_obs=0; i_obs < m_obs_dim; i_obs++) {
		m_local_obs_energy_coeff_array[i_st][i_obs] = energy_val;
		m_local_obs_potential_coeff_array[i_st][i_obs] = potential_val;
	    }
	}
    }
    
    // printout of this node's belief vector and list of neighbors
    public void describe() {
	DebugOutput.println(this.toString() + " belief: " + this.beliefVectorToString());
	if (m_num_neighbors > 0) {
	    DebugOutput.print(" neighbors: (");
	    // The last neighbor is printed on its own so the list closes with ")" and no trailing
	    // comma.
	    for (int i=0; i < m_num_neighbors-1; i++) {
		DebugOutput.print(m_neighbor_node_array[i].toString() + ", "); 
	    }
	    DebugOutput.println(m_neighbor_node_array[m_num_neighbors-1].toString() + ")");
	} else {
	    DebugOutput.println(" neighbors: ()");
	}
	ArrayUtils.print1dArray(m_i_am_ith_to_neighbor_array);
    }

    public static long getKey(BasicMRFNode bmrfn) {
	// Negating the id puts single-node keys on the negative side for positive ids, apart from the
	// pair keys built below.
	return -bmrfn.getId();
    }

    // combine two node ids into one key, id1 in the high 32 bits and id2 in the low 32 bits
    public static long getKey(BasicMRFNode bmrfn1, BasicMRFNode bmrfn2) {
	long id1 = bmrfn1.getId();
	long id2 = bmrfn2.getId();
	// Each pair of int ids gives its own key; the key depends on argument order, so
	// getKey(a, b) and getKey(b, a) differ unless a and b have the same id.
	long key = (id1 << 32) + (id2 & 0xFFFFFFFFL);
	return key;
    }

    public int getStDim() {
	return m_st_dim;
    }
    public int getObsDim() {
	return m_obs_dim;
    }

    public double[] getBeliefVector() {
	return m_belief_vector;
    }

    /**
     * Stores the caller's array itself; later changes by the caller show up in this node.
     */
    public void setBeliefVector(double[] belief_vector) {
	m_belief_vector = belief_vector;
    }

    // set this node's belief at state of state_index = 1 - ie 100%
    public void setBelief(int state_index) {
	for (int i=0; i<m_st_dim; i++) {
            if (i==state_index) {
		m_belief_vector[i]=1;
	    } else {
		m_belief_vector[i]=0;
	    }
	}
    }

    /**
     * Returns -1 when no belief is above 0, including when m_st_dim is 0; on ties the lowest index
     * wins because the comparison is strict.
     */
    public int getDominantBelief() {
	int i_max = -1;
	double max=0;
	for (int i=0; i<m_st_dim; i++) {
	    if (m_belief_vector[i]>max) {
		max = m_belief_vector[i];
		i_max = i;
	    } 
	}
	return i_max;
    }

    public int setStateToDominantBelief() {
	// This assignment does not go through setState, so its range check is not applied and m_state
	// may become -1.
	m_state = getDominantBelief();
	return m_state;
    }

    public void setBeliefVectorToState() {
	ArrayUtils.setArrayValues(m_belief_vector, 0.0);
	// getState() indexes the vector directly, so m_state must lie in 0..m_st_dim-1.
	m_belief_vector[getState()]=1.0;
    }

    
    public void initializeState() {
	for (int i=0; i < m_st_dim; i++) {
	    // Uniform start, e.g. 4 states give 0.25 each; m_belief_vector must already hold at least
	    // m_st_dim entries.
	    m_belief_vector[i]=(1.0/m_st_dim);
	}
    }

    /**
     * Example: [2, 6] becomes [0.25, 0.75]; a zero sum gives NaN entries.
     */
    public void normalizeBeliefs() {
	double sum = 0.0;
	for (int i=0; i < m_st_dim; i++) {
	    sum += m_belief_vector[i];
	}
	for (int i=0; i < m_st_dim; i++) {
	    m_belief_vector[i] /= sum;
	}
    }

    
    // get the state
    public int getState() {
	return m_state;
    }

    // set the state
    public void setState(int state_index) {
	// Only the upper bound is checked; an index at or past m_st_dim is logged and the old state is
	// kept.
	if (state_index >= m_st_dim) {
	    DebugOutput.println("attempting to set index " + state_index + " of state vector for "
			       + this.toString() + " beyond the length " + m_st_dim);
	    return;
	}
	m_state = state_index;
    }
    
    /**
     * Stores the caller's array itself; m_obs_dim is not updated to match its length.
     */
    public void setObsVector(double[] obs_vector) {
	m_obs_vector = obs_vector;
    }

    public double[] getObsVector() {
	return m_obs_vector;
    }

    public double[] generateRandomObsVector() {
	// Returns null here; callers must handle a missing vector.
	return null;
    }

    // store original values of m_obs_vector, m_obs_dim and m_local_obs_potential_coeff_array
    public double[] m_obs_vector_storage;
    public double[][] m_local_obs_potential_coeff_array_storage=null;
    public int m_obs_dim_storage;
    // clamp this node to the given belief vector by replacing the observation vector
    // with a single unit observation; the originals are kept for unclampNodeBelief
    public void clampNodeBelief(double[] target_node_belief_vector) {
	// A length mismatch is only logged; the method still goes on to clamp.
	if (target_node_belief_vector.length != m_st_dim) {
	    DebugOutput.println("problem in clampObsInput " + toString() + ": obs_input_vector is of dim " + target_node_belief_vector.length + " but needs to be of dim " + m_st_dim );
	}
	// save values of m_local_obs_potential_coeff_array and m_obs_vector unless already clamped
	if (m_local_obs_potential_coeff_array_storage == null) {
	    m_obs_vector_storage = m_obs_vector;
	    this.m_local_obs_potential_coeff_array_storage = m_local_obs_potential_coeff_array;
	    m_obs_dim_storage = m_obs_dim;
	}
	// replace both with param's
        m_obs_vector = new double[1];
	m_obs_vector[0]=1.0;
	m_obs_dim = 1;
	// A clamped node has a single observation of 1.0, so its local potential is one column with
	// one row per state.
	this.m_local_obs_potential_coeff_array = new double[m_st_dim][1];
	for (int i=0; i < m_st_dim && i < target_node_belief_vector.length; i++) {
	    this.m_local_obs_potential_coeff_array[i][0] = target_node_belief_vector[i];
	}
    }

    // clamp this node to a single state: the local potentials become 1.0 in the
    // target_node_state_index row and 0 elsewhere
    public void clampNodeBelief(int target_node_state_index) {
	// save values of m_local_obs_potential_coeff_array and m_obs_vector unless already clamped
	if (m_local_obs_potential_coeff_array_storage == null) {
	    m_obs_vector_storage = m_obs_vector;
	    this.m_local_obs_potential_coeff_array_storage = m_local_obs_potential_coeff_array;
	    m_obs_dim_storage = m_obs_dim;
	}
	// clamp by replacing local_obs vector values w arrays w a 1.0 in the state_index row
        m_obs_vector = new double[1];
	m_obs_vector[0]=1.0;
	m_obs_dim = 1;
	this.m_local_obs_potential_coeff_array = new double[m_st_dim][1];
	// Rows other than target_node_state_index stay 0 from array allocation; an index outside
	// 0..m_st_dim-1 throws.
	m_local_obs_potential_coeff_array[target_node_state_index][0]=1.0;
    }

    // restore m_obs_vector, m_obs_dim and m_local_obs_potential_coeff_array saved when clamping
    public void unclampNodeBelief() {
	// Calling this on an unclamped node changes nothing.
	if (m_local_obs_potential_coeff_array_storage != null) {
	    m_obs_vector = m_obs_vector_storage;
	    this.m_local_obs_potential_coeff_array = m_local_obs_potential_coeff_array_storage;
	    this.m_obs_dim = m_obs_dim_storage;
	}
	// Clearing storage lets the next clamp save the restored values afresh.
	this.m_local_obs_potential_coeff_array_storage = null;
    }
	
    
    // set the vector of this node's neighbors
    public void setNeighborNodes(DList node_list) {
	// The enumeration walks the caller's list, while a clone is stored, so later edits to the
	// caller's list do not change this node's list.
	Enumeration iterator = node_list.elements();
	// update the number of neighbors
	m_num_neighbors = node_list.size();
	// we bail and reallocate memory for the neighbor array -- 
	// NB m_num_neighbors needs to be correctly set before this
	m_neighbor_node_array = new IMRFNode[m_num_neighbors];
	if (m_num_neighbors > m_i_am_ith_to_neighbor_array.length) {
	    double[][][] new_energy_array = new double[m_num_neighbors][][];
	    double[][][] new_potential_array = new double[m_num_neighbors][][];
	    int[] new_i_am_ith_array = new int[m_num_neighbors];
	    System.arraycopy(m_neighbor_pairwise_energy_coeff_array, 0, new_energy_array, 0, m_neighbor_pairwise_energy_coeff_array.length);
	    System.arraycopy(m_neighbor_pairwise_potential_coeff_array, 0, new_potential_array, 0, m_neighbor_pairwise_potential_coeff_array.length);
	    System.arraycopy(m_i_am_ith_to_neighbor_array, 0, new_i_am_ith_array, 0, m_i_am_ith_to_neighbor_array.length);
	    m_neighbor_pairwise_energy_coeff_array = new_energy_array;
	    m_neighbor_pairwise_potential_coeff_array = new_potential_array;
	    m_i_am_ith_to_neighbor_array = new_i_am_ith_array;
	}
	int n_index = 0;
	this.m_neighbor_node_list=(DList)node_list.clone();
	while(iterator.hasMoreElements()) {
	    IMRFNode neighbor_node = (IMRFNode)iterator.nextElement();
	    m_neighbor_node_array[n_index++]=neighbor_node;
	}
    }

    // get the neighbor nodes
    public DList getNeighborNodes() {
        return m_neighbor_node_list;
    }

    public IMRFNode[] getNeighborNodeArray() {
	return m_neighbor_node_array;
    }

    // get the neighbors of this node that are instances of a particular node subclass
    public DList getNeighborNodesOfType(String type_name) {
	DList res = new DList();
	IMRFNode neighbor = null;
	Class target_class = null;
	Enumeration iterator = this.getNeighborNodes().elements();
	try {
	    // type_name must be a fully qualified class name; if the class cannot be found, the empty
	    // list is returned after logging.
	    target_class = Class.forName(type_name);
	} catch(ClassNotFoundException e) {
	    DebugOutput.println(" could not find class for type_name string " + type_name);
	    return res;
	}
	while (iterator.hasMoreElements()) {
	    neighbor = (IMRFNode)iterator.nextElement();
	    // isInstance also matches subclasses of the named type.
	    if (target_class.isInstance(neighbor)) {
		res.add(neighbor);
	    }
	}
	return res;
    }
    
    // add a new neighbor
    public void addNeighborNode(IMRFNode new_neighbor_node, int i_am_ith_to_neighbor) {
	// The node, pairwise energy, pairwise potential and i_am_ith arrays share one index per
	// neighbor, so all four must grow together; each growth adds 5 slots.
	if (m_num_neighbors + 1 > m_neighbor_node_array.length) {
	    // if the arrays are full, replace them w new ones 5 larger
	    IMRFNode[] new_neighbor_node_array = new IMRFNode[m_num_neighbors+5];
            double[][][] new_m_neighbor_pairwise_energy_coeff_array = new double[m_num_neighbors+5][][];
            double[][][] new_m_neighbor_pairwise_potential_coeff_array= new double[m_num_neighbors+5][][];
	    int[] new_i_am_ith_to_neighbor_array = new int[m_num_neighbors+5];
	    // copy values
	    for (int n_index = 0; n_index < m_num_neighbors; n_index++) {
		new_neighbor_node_array[n_index] = m_neighbor_node_array[n_index];
                new_m_neighbor_pairwise_energy_coeff_array[n_index] = m_neighbor_pairwise_energy_coeff_array[n_index];
                new_m_neighbor_pairwise_potential_coeff_array[n_index] = m_neighbor_pairwise_potential_coeff_array[n_index];
		new_i_am_ith_to_neighbor_array[n_index] = m_i_am_ith_to_neighbor_array[n_index];
	    }
	    // now substitute
	    m_neighbor_node_array = new_neighbor_node_array;
            m_neighbor_pairwise_energy_coeff_array = new_m_neighbor_pairwise_energy_coeff_array;
            m_neighbor_pairwise_potential_coeff_array = new_m_neighbor_pairwise_potential_coeff_array;
	    m_i_am_ith_to_neighbor_array = new_i_am_ith_to_neighbor_array;
	}
	// now add new_neighbor_node to the list
	m_neighbor_node_array[m_num_neighbors]= new_neighbor_node;
	// The list is appended in the same order as the array, so enumerating it visits neighbors by
	// index.
	m_neighbor_node_list.add(new_neighbor_node);
	m_i_am_ith_to_neighbor_array[m_num_neighbors]= i_am_ith_to_neighbor;
	// add default energy 0, potential 1 matrices appropriate to new_neighbor_node
	int n_i, n_j;
	int neighbor_st_dim = new_neighbor_node.getStDim();
	// Pairwise matrices are indexed [neighbor state][this node's state]: the outer length is the
	// neighbor's state count and each row has m_st_dim entries, the order tellEnergies,
	// tellPotentials and checkNaNs read them in.
	double[][] me_to_neighbor_energy_matrix = new double[neighbor_st_dim][];
	double[][] me_to_neighbor_potential_matrix = new double[neighbor_st_dim][];
	for (n_i = 0; n_i < new_neighbor_node.getStDim(); n_i++) {
	    double[] slice = new double[m_st_dim];
	    for (n_j = 0 ; n_j < m_st_dim; n_j++) {
		slice[n_j] = 0.0;
	    }
	    me_to_neighbor_energy_matrix[n_i]=slice;
	}
	for (n_i = 0; n_i < new_neighbor_node.getStDim(); n_i++) {
	    double[] slice = new double[m_st_dim];
	    for (n_j = 0 ; n_j < m_st_dim; n_j++) {
		slice[n_j] = 1.0;
	    }
	    me_to_neighbor_potential_matrix[n_i]=slice;
	}
	m_neighbor_pairwise_energy_coeff_array[m_num_neighbors]=me_to_neighbor_energy_matrix;
        m_neighbor_pairwise_potential_coeff_array[m_num_neighbors]=me_to_neighbor_potential_matrix;
	// increment m_num_neighbors
	m_num_neighbors++;
    }

    // add a new neighbor as above, but with nondefault energy and potential matrices (params)
    public void addNeighborNode(IMRFNode new_neighbor_node, int i_am_ith_to_neighbor, 
				double[][] me_to_neighbor_energy_matrix, double[][] me_to_neighbor_potential_matrix) {
	// Same growth rule as the default-matrix version; the given matrices are stored as passed and
	// must follow the [neighbor state][this node's state] layout.
	if (m_num_neighbors + 1 > m_neighbor_node_array.length) {
	    // if the arrays are full, replace them w new ones 5 larger
	    IMRFNode[] new_neighbor_node_array = new IMRFNode[m_num_neighbors+5];
            double[][][] new_m_neighbor_pairwise_energy_coeff_array = new double[m_num_neighbors+5][][];
            double[][][] new_m_neighbor_pairwise_potential_coeff_array= new double[m_num_neighbors+5][][];
	    int[] new_i_am_ith_to_neighbor_array = new int[m_num_neighbors+5];
	    // copy values
	    for (int n_index = 0; n_index < m_num_neighbors; n_index++) {
		new_neighbor_node_array[n_index] = m_neighbor_node_array[n_index];
                new_m_neighbor_pairwise_energy_coeff_array[n_index] = m_neighbor_pairwise_energy_coeff_array[n_index];
                new_m_neighbor_pairwise_potential_coeff_array[n_index] = m_neighbor_pairwise_potential_coeff_array[n_index];
		new_i_am_ith_to_neighbor_array[n_index] = m_i_am_ith_to_neighbor_array[n_index];
	    }
	    // now substitute
	    m_neighbor_node_array = new_neighbor_node_array;
            m_neighbor_pairwise_energy_coeff_array = new_m_neighbor_pairwise_energy_coeff_array;
            m_neighbor_pairwise_potential_coeff_array = new_m_neighbor_pairwise_potential_coeff_array;
	    m_i_am_ith_to_neighbor_array = new_i_am_ith_to_neighbor_array;
	}
	// now add new_neighbor_node to the list
	m_neighbor_node_array[m_num_neighbors]= new_neighbor_node;
	m_neighbor_node_list.add(new_neighbor_node);
	m_i_am_ith_to_neighbor_array[m_num_neighbors]= i_am_ith_to_neighbor;
	m_neighbor_pairwise_energy_coeff_array[m_num_neighbors]=me_to_neighbor_energy_matrix;
        m_neighbor_pairwise_potential_coeff_array[m_num_neighbors]=me_to_neighbor_potential_matrix;
	// increment m_num_neighbors
	m_num_neighbors++;
    }

    // get local potentials. NB -- this and the next 3 methods return the
    // underlying arrays, not copies
    public double[][] getLocalObservationPotentialFunction() {
	return m_local_obs_potential_coeff_array;
    }

    // get local energies
    public double[][] getLocalObservationEnergyFunction() {
	return m_local_obs_energy_coeff_array;
    }

    // get pairwise energy between this node and the neighbor at position neighbor_n
    public double[][] getPairwiseEnergyFunction(int neighbor_n) {
        return m_neighbor_pairwise_energy_coeff_array[neighbor_n];
    }

    // get pairwise potential between neighbor pos (position in neighbors array) 
    // and this node, specified as int
    public double[][] getPairwisePotentialFunction(int neighbor_n) {
        return m_neighbor_pairwise_potential_coeff_array[neighbor_n];
    }

    // get pairwise potential between this node and a specific neighbor, specified as BasicMRFNode
    public double[][] getPairwisePotentialFunction(BasicMRFNode neighbor_cmrfn) {
	for (int ni=0; ni < m_num_neighbors; ni++) {
	    // Neighbors are compared by identity; null is returned if neighbor_cmrfn is not a
	    // neighbor.
	    if (m_neighbor_node_array[ni]==neighbor_cmrfn) {
		return m_neighbor_pairwise_potential_coeff_array[ni];
	    }
	}
        return null;
    }

    // print local energies, and any pairwise energies at or below the threshold
    // (default 0.8) as [state, neighbor state]:energy
    public void tellEnergies() {
	this.tellEnergies(0.8);
    }
    public void tellEnergies(double threshold) {
	DebugOutput.println(this.toString());
	DebugOutput.println("local:");
	ArrayUtils.print2dArray(this.getLocalObservationEnergyFunction());
	for (int neighbor_i=0; neighbor_i < m_num_neighbors; neighbor_i++) {
	    // Every neighbor must be a BasicMRFNode, since the cast throws for any other IMRFNode.
	    BasicMRFNode neighbor_cmrfn = (BasicMRFNode)m_neighbor_node_array[neighbor_i];
	    DebugOutput.println("neighbor: " + neighbor_cmrfn.toString());
	    for (int state_j=0; state_j < m_st_dim; state_j++) {
		for (int neighbor_state_j=0; neighbor_state_j < neighbor_cmrfn.getStDim(); neighbor_state_j++) {
		    double energy = m_neighbor_pairwise_energy_coeff_array[neighbor_i][neighbor_state_j][state_j];
		    // Lower energies are the ones printed.
		    if (energy <= threshold) {
			DebugOutput.print("[" + state_j + ", " + neighbor_state_j + "]:" + Util.truncateDoubleString(energy, 3) + "  ");
		    }
		}    
	    }
	    DebugOutput.println(" ");
	}
    }

    // print local potentials, and any pairwise potentials at or above the threshold
    // (default 0.1) as [state, neighbor state]:potential
    public void tellPotentials() {
	this.tellPotentials(0.1);
    }
    public void tellPotentials(double threshold) {
	DebugOutput.println(this.toString());
	DebugOutput.println("local:");
	ArrayUtils.print2dArray(this.getLocalObservationPotentialFunction());
	for (int neighbor_i=0; neighbor_i < m_num_neighbors; neighbor_i++) {
	    BasicMRFNode neighbor_cmrfn = (BasicMRFNode)m_neighbor_node_array[neighbor_i];
	    DebugOutput.println("neighbor: " + neighbor_cmrfn.toString());
	    for (int state_j=0; state_j < m_st_dim; state_j++) {
		for (int neighbor_state_j=0; neighbor_state_j < neighbor_cmrfn.getStDim(); neighbor_state_j++) {
		    double potential = m_neighbor_pairwise_potential_coeff_array[neighbor_i][neighbor_state_j][state_j];
		    // Higher potentials are the ones printed.
		    if (potential >= threshold) {
			DebugOutput.print("[" + state_j + ", " + neighbor_state_j + "]:" + Util.truncateDoubleString(potential,3) + "  ");
		    }
		}    
	    }
	    DebugOutput.println(" ");
	}
    }

    // check local and pairwise potentials for NaN values, and complain if any occur
    public void checkNaNs() {
        for (int local_j=0; local_j < this.getStDim(); local_j++) {
	    // Only column 0 of the local potentials is checked, which is the only column while the
	    // node is clamped.
	    double potential = this.getLocalObservationPotentialFunction()[local_j][0];
	    if (Double.isNaN(potential)) {
		DebugOutput.println(" NaN " + this.toString() + 
				    " local j: " + local_j); 
	    }
	}    
	for (int neighbor_i=0; neighbor_i < m_num_neighbors; neighbor_i++) {
	    BasicMRFNode neighbor_cmrfn = (BasicMRFNode)m_neighbor_node_array[neighbor_i];
	    for (int state_j=0; state_j < m_st_dim; state_j++) {
		for (int neighbor_state_j=0; neighbor_state_j < neighbor_cmrfn.getStDim(); neighbor_state_j++) {
		    double potential = m_neighbor_pairwise_potential_coeff_array[neighbor_i][neighbor_state_j][state_j];
		    if (Double.isNaN(potential)) {
			DebugOutput.println(" NaN " + this.toString() + 
					    " neighbor_i: " + neighbor_i + " " + neighbor_cmrfn.toString() + 
					   " state_j: " + state_j + " neighbor_state_j: " + neighbor_state_j);
		    }
		}    
	    }
	}
    }
    
    public String beliefVectorToString() {
	// truncate values, since otherwise the output is unreadable
	String string = new String("["+ Util.truncateDoubleString(m_belief_vector[0], 2));
	for (int i=1; i < m_st_dim ; i++) {
	   string =  new String(string + ", " + Util.truncateDoubleString(m_belief_vector[i], 2));
	}
	string = new String(string + "]");
	return string;
    }
    
    public void translate(float f_x, float f_y) {
	// These transform methods only log and leave the node unchanged.
	DebugOutput.println("IRigidPoseTransform method translate not implemented on abstract ContourBPMRFNode");
    }
    
    
    public void rotate(float f_dorientation, Point pivot) {
	DebugOutput.println("IRigidPoseTransform method rotate not implemented on abstract ContourBPMRFNode");
    }
    
    public void scale(float f_magFactor, Point center) {
	DebugOutput.println("IRigidPoseTransform method scale not implemented on abstract ContourBPMRFNode");
    }
    
    public void getDefaultPivotCenter (Point pivot) {
	DebugOutput.println("IRigidPoseTransform method getDefaultPivotCenter not implemented on abstract ContourBPMRFNode");
    } 

    public Point getDefaultPivotCenter () {
        DebugOutput.println("IRigidPoseTransform method getDefaultPivotCenter not implemented on abstract ContourBPMRFNode");
	// Returns a fresh default Point, not a computed pivot.
	return new Point ();
    }

    

}
