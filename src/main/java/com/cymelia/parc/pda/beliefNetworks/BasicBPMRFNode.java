package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * A belief-propagation node whose messages are computed into a buffer and published separately, so
 * one round can be run on every node before any neighbor sees the new values.
 */
public class BasicBPMRFNode extends BasicMRFNode implements IBeliefPropMRFNode, IRigidPoseTransform {
	public double m_outgoing_message_array[][];
	public double m_outgoing_message_buffer[][];
	public double m_previous_outgoing_message_array[][];
	
	public BasicBPMRFNode(int state_dim, int obs_dim) {
		m_pose = new Pose(100,100,0,200,0.5f);
		m_bbox = new BoundingBox(m_pose);
		m_st_dim = state_dim;
		m_obs_dim = obs_dim;
		m_belief_vector = new double[state_dim];
		m_obs_vector = new double[obs_dim];
		initializeBeliefVector(1.0/(double)state_dim);
		initializeObsVector(1.0/(double)m_obs_dim);
		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];
		// initialize to no observation evidence for now...
		initializeLocalObservationEnergyAndPotentialFunctions(0.0, 1.0);
	}
	
	/** Ensures that m_outgoing_message_array is valid for the current set of neighbors, including
	* sizing to correspond 1-to-1 with neighbor list, and each each individual messages being sized
	* by the state dimension of the neighbor it points to.
	*/
	public void initializeOutgoingMessageArray() {
		// The outer arrays are kept when the neighbor count is unchanged, but every message is
		// rebuilt because each one is sized by that neighbor's state dimension.
		if (m_outgoing_message_array == null || m_outgoing_message_array.length != m_num_neighbors) {
			m_outgoing_message_array = new double[m_num_neighbors][];
		    m_outgoing_message_buffer = new double[m_num_neighbors][];
		    m_previous_outgoing_message_array = new double[m_num_neighbors][];
		}
		for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
		    // Every neighbor must implement IBeliefPropMRFNode, or this cast throws
		    // ClassCastException.
		    IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
		    double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
		    // All-ones messages make the first product over neighbors leave the local belief
		    // unchanged.
		    ArrayUtils.setArrayValues(neighbor_outgoing_message, 1.0);
		    m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
		    // The buffer starts at zero; it holds nothing usable until beliefPropOneIteration
		    // fills it.
		    m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
		    double neighbor_previous_outgoing_message[] = new double[ibpmrfn.getStDim()];
		    ArrayUtils.setArrayValues(neighbor_previous_outgoing_message, 1.0);
		    m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
		}
	}
	
	/** These should NOT be called while belief propagation is going on. */
	public void initializeState() {
		// Resets beliefs to uniform and messages to all ones, which discards everything learned so
		// far.
		for (int i=0; i< m_st_dim; i++) {
   	        m_belief_vector[i] = 1.0/(double)m_st_dim;
        }
	    initializeOutgoingMessageArray();
	}
	
	public void normalizeMessages() {
		double sum = 0;
		for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
		    double message_vector[] = m_outgoing_message_buffer[neighbor_n];
		    ArrayUtils.normalizeArraySumToOne(message_vector);
		}
	}
	
	/**
	 * Call only after every node has run beliefPropOneIteration for the round; otherwise neighbors
	 * would read a mix of old and new messages.
	 */
	public void loadNextOutgoingMessages() {
		double sum = 0;
		for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n],
					m_outgoing_message_array[neighbor_n]);
		}	
	}
	
	/** Returns a pointer to the ith outgoing message double array.  Caller
	 * must be careful to correctly modify the contents of this array. */
	public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
		// Returns the live array, not a copy; neighbors read it directly during their own
		// iteration.
		return m_outgoing_message_array[outgoing_node_i];
	}
	
	/** Evaluates belief propagation for one round of synchronous updates of all pairwise messages
	 * (i.e. one iteration through the list of neighbors).
	 */
	public void beliefPropOneIteration() {
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];
		int i;
		for (i=0; i < m_st_dim; i++) {
			// With a potential row of all 1.0 and a uniform observation of obs_dim entries, this
			// is obs_dim * (1/obs_dim) = 1, so no state is favored.
			local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
		}
        // initialize collected_neighbor_belief to 1.0 for self total
		for (i=0; i < m_st_dim; i++) {
		  collected_neighbor_belief[i] = 1;
		}
	    // integrate all the neighbor messages' opinions.
		for (int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
		     IBeliefPropMRFNode neighbor_node = 
		       (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
		     // m_i_am_ith_to_neighbor_array[n] is this node's index in neighbor n's list, so this
		     // reads the message that neighbor sent here.
		     double neighbor_message[] = 
		    	     neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
		     ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
		}
        // The three-argument form writes the product into m_belief_vector; it stays unnormalized
        // until normalizeBeliefs.
        ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, m_belief_vector);
        // Now generate outgoing messages:
        for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
       		IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
            // copy in local belief as the basis for subsequent calculation:
   		    for (i=0; i < m_st_dim; i++) {
   		   		collected_neighbor_belief[i] = local_belief[i];
   		    }
   		    // Now collect all outputs from all remaining input messages to get an aggregated belief about
   		    // what the target_neighbor is thinking/stating:
   		    for (int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
   		    	// The target's own message is left out, so its evidence is not echoed back to it.
   		    	if (neighbor_index != n_target_neighbor) {
				    IBeliefPropMRFNode neighbor_node = 
				    	(IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
				    double neighbor_message[] = 
				    	  neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
				    ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
   		    	}
   		    }
            // Now calculate the outgoing message by applying the neighbor's pairwise potential matrix
   		    // to the aggregated belief vector we just collected.			    
   		    
   		    // Added damping/exponential smoothing operator: (lag belief filter)
   		    // which is as follows over time:
   		    // bel_t = (nrbeta) * newbel_t + (1 - nrbeta)*bel_{t-1} 
   		    // (note careful order of overwrite):
   		    for (i=0; i < m_st_dim; i++) {
   		    	// Worked number: with m_nrbeta 0.5, a new value of 0.8 and a belief of 0.4 gives
   		    	// 0.6. m_belief_vector here is this iteration's product from above, not yet
   		    	// normalized.
   		    	collected_neighbor_belief[i] = m_nrbeta*collected_neighbor_belief[i] + (1.0 - m_nrbeta)*m_belief_vector[i];
   		    }
   		    
   		    
   		    int target_neighbor_st_dim = target_neighbor.getStDim(); // same as size of message to target
   		    // target message bins:
			for (int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
                // set outgoing message that we're building to 0 for bin neighbor_state_i
       		    m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0;
			    // belief vector positions:
       		    for (i=0; i < m_st_dim; i++) {
       		    	// Max-product update: the message bin for neighbor state j is the largest
       		    	// collected[i]*potential[target][j][i] over own states i. For collected [0.2,
       		    	// 0.6] and potential row [0.9, 0.5] this gives max(0.18, 0.30) = 0.30.
       		    	// Starting the bin at 0 assumes these products are nonnegative.
       		    	m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 
       		    		 Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
       		    				collected_neighbor_belief[i]*
       		    			   m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
       		    }
			}
        }
        // Normalization and smoothing run only after every target's message has been built in the
        // buffer. normalizeMessages works on the buffer, not the published array.
        normalizeBeliefs(); // prevent numerical instability from building up.
        normalizeMessages(); // prevent numerical instability from building up.
        smoothMessages(); // average message with prev and current to stabilize.
	}

	/**
	 * Performs message smoothing on the outgoing message buffer and updates the previous
	 * message array as a separate step after all new message values have been computed
	 * in beliefPropOneIteration()
	 */
	public void smoothMessages() {
		for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
   		    IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
   		    int target_neighbor_st_dim = target_neighbor.getStDim(); // same as size of message to target
   		    // target message bins:
			for (int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
				// copy current outgoing message array into previous array
				// for this round's smoothing:
				m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 
					m_outgoing_message_array[n_target_neighbor][neighbor_state_i];					
				// perform smoothing
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
				     m_msalpha*m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] +
                     (1.0-m_msalpha)*m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
			}
		}
	}
	
	/** Prints the beliefs and outgoing messages one round of belief propagation would produce,
	 * computed into local arrays without changing the node's state.
	 */
	public void beliefPropTest() {
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];
		int i;
		for (i=0; i < m_st_dim; i++) {
			local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
		}
        // initialize collected_neighbor_belief to 1.0 for self total
		for (i=0; i < m_st_dim; i++) {
		  collected_neighbor_belief[i] = 1;
		}
		DebugOutput.println(  toString() + " generating new belief:    ");

	    // integrate all the neighbor messages' opinions.
		for (int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
		     IBeliefPropMRFNode neighbor_node = 
		       (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
		     double neighbor_message[] = 
		    	     neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			 DebugOutput.print(new StringBuilder("neighbor: ").append(neighbor_index).append(" ").append(neighbor_node.toString()).toString());
			 ArrayUtils.print1dArray(neighbor_message);
		     ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
		}
		DebugOutput.print("local belief:     ");
		ArrayUtils.print1dArray(local_belief);
		double standin_m_belief_vector[] = new double[m_st_dim];
        ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, standin_m_belief_vector);
        ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
        // Print precision is a shared setting; it is set to 2 at the end whatever it was before.
        ArrayUtils.setDoubleNDigits(4);
		DebugOutput.print("resulting belief_vector:   ");
		ArrayUtils.print1dArray(standin_m_belief_vector);
		DebugOutput.println("Generating outgoing messages: ");
        // Now generate outgoing messages:
		double standin_m_outgoing_message_array[][] = new double[m_outgoing_message_array.length][];
	    // Sized from m_outgoing_message_array, so initializeOutgoingMessageArray must have run
	    // first, or this throws NullPointerException.
	    for (int jj=0; jj<m_outgoing_message_array.length;jj++) standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
        for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
       		IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
       		DebugOutput.println(new StringBuilder("To target_neighbor: ").append(n_target_neighbor).append(" ").append(target_neighbor.toString()).toString());
            // copy in local belief as the basis for subsequent calculation:
   		    for (i=0; i < m_st_dim; i++) {
   		   		collected_neighbor_belief[i] = local_belief[i];
   		    }
   		    DebugOutput.println("local_belief: ");
   		    ArrayUtils.print1dArray(collected_neighbor_belief);
   		    // Now collect all outputs from all remaining input messages to get an aggregated belief about
   		    // what the target_neighbor is thinking/stating:
   		    for (int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
   		    	if (neighbor_index != n_target_neighbor) {
				    IBeliefPropMRFNode neighbor_node = 
				    	(IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
				    double neighbor_message[] = 
				    	  neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
				    ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
   		    	}
   		    }
   		    DebugOutput.println("after integration of input messages: ");
   		    ArrayUtils.print1dArray(collected_neighbor_belief);
            // Now calculate the outgoing message by applying the neighbor's pairwise potential matrix
   		    // to the aggregated belief vector we just collected.			    
   		    int target_neighbor_st_dim = target_neighbor.getStDim(); // same as size of message to target
   		    // target message bins:
			for (int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
                // set outgoing message that we're building to 0 for bin neighbor_state_i
      		    standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0;
			    // belief vector positions:
       		    for (i=0; i < m_st_dim; i++) {
       		      	standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 
       		    		 Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
       		    				collected_neighbor_belief[i]*
       		    			   m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
       		    }
			}
			DebugOutput.println("outgoing message: ");
			// Here each message is normalized on its own with no damping or smoothing, so printed
			// messages can differ from what beliefPropOneIteration buffers.
			ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
			ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
        }
        ArrayUtils.setDoubleNDigits(2);
	}
	
}
