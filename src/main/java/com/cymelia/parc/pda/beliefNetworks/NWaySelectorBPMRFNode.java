/*
 * Runs max-product belief propagation for a selector node that sits on top of the potentials built
 * by NWaySelectorMRFNode. For each neighbor the node keeps two messages: the current one that
 * neighbors read through getOutgoingMessageToNodeI, and a buffer that beliefPropOneIteration fills
 * and normalizes. Neighbors read only the current set, so one sweep can update the nodes in any
 * order against the previous round's messages. loadNextOutgoingMessages then publishes the buffer.
 * initializeState or initializeOutgoingMessageArray must run before the first iteration, because
 * both message arrays start null.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

public class NWaySelectorBPMRFNode extends NWaySelectorMRFNode implements IBeliefPropMRFNode {
	/**
	 * Both arrays are indexed by neighbor position, and each row is as long as that neighbor's
	 * state dimension. The first holds the messages neighbors read now, and the second holds the
	 * messages being computed for the next round.
	 */
	public double m_outgoing_message_array[][], m_outgoing_message_buffer[][];
	
	public NWaySelectorBPMRFNode(DList choice_node_list) {
		super(choice_node_list);
	}
	
	public NWaySelectorBPMRFNode(DList choice_node_list,boolean b_let_state_3_have_zero_energy) {
		super(choice_node_list,b_let_state_3_have_zero_energy);
	}
	
	public void initializeOutgoingMessageArray() {
		// The outer arrays are reallocated only when they are missing or the neighbor count has
		// changed, but the rows are rebuilt on every call, which resets all messages.
		if(m_outgoing_message_array == null || m_outgoing_message_array.length != m_num_neighbors) {
			m_outgoing_message_array = new double[m_num_neighbors][];
			m_outgoing_message_buffer = new double[m_num_neighbors][];
		}		
		for(int neighbor_n=0;neighbor_n<m_num_neighbors;neighbor_n++) {
			IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
			double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
			// All-ones messages leave a product unchanged, so the first iteration's belief depends
			// only on local evidence.
			ArrayUtils.setArrayValues(neighbor_outgoing_message,1.0);
			m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
			m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
		}
	};
	
	/**
	 * Sets the belief to uniform, for example 0.25 each for four states, then resets the messages.
	 */
	public void initializeState() {
		for(int i=0;i<m_st_dim;i++) {
			m_belief_vector[i] = 1.0/m_st_dim;
		}
		initializeOutgoingMessageArray();
	}
	
	/**
	 * Scales each newly buffered message to sum to 1. A message whose entries sum to zero becomes NaN.
	 */
	public void normalizeMessages() {
		double sum = 0;
		// The sum is recomputed for each neighbor, so a buffered message [2, 6] becomes [0.25,
		// 0.75]. This must run before loadNextOutgoingMessages publishes the buffer.
		for(int neighbor_n=0;neighbor_n<m_num_neighbors;neighbor_n++) {
			sum = 0;
			double message_vector[] = m_outgoing_message_buffer[neighbor_n];
			int neighbor_dim = message_vector.length;
			int i;
			for(i=0;i<neighbor_dim;i++) {
				sum += message_vector[i];
			}
			for(i=0;i<neighbor_dim;i++) {
				message_vector[i] /= sum;
			}
		}
	}
	
	/**
	 * Call this only after every node has finished its iteration, or some nodes would read a mix
	 * of old and new messages.
	 */
	public void loadNextOutgoingMessages() {
		double sum = 0;
		for(int neighbor_n=0;neighbor_n<m_num_neighbors;neighbor_n++) {
			ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n],m_outgoing_message_array[neighbor_n]);
		}		
	}
	
	/**
	 * Returns the current-set array itself, not the buffer.
	 */
	public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
		return m_outgoing_message_array[outgoing_node_i];
	}
	
	

	

	
	


	/**
	 * The belief is local evidence times all incoming messages. The message to each target uses
	 * every incoming message except the target's own, so a neighbor's information is not echoed
	 * back to it.
	 */
	public void beliefPropOneIteration() {
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];

		for(int i=0;i<m_st_dim;i++) {
			local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],m_obs_vector);
		}
		for(int i=0;i<m_st_dim;i++) {
			collected_neighbor_belief[i] = 1;
		}
		for(int neighbor_index = 0;neighbor_index<m_num_neighbors;neighbor_index++) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
			// This node's position in the neighbor's own list, which is the index the neighbor
			// uses for its message to this node.
			double neighbor_message[] = 
				neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
		}
		
		// The unnormalized belief goes into m_belief_vector and is scaled by normalizeBeliefs at
		// the end.
		ArrayUtils.multiplyArrayEntriesPairwise(local_belief,collected_neighbor_belief,m_belief_vector);

		
		// max-product message to each neighbor, excluding that neighbor's own incoming message
		for(int n_target_neighbor = 0;n_target_neighbor < m_num_neighbors;n_target_neighbor++ ) {
			IBeliefPropMRFNode	 target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			for(int i=0;i<m_st_dim;i++) {
				// For each target, collected_neighbor_belief is reset to the local evidence before
				// the other neighbors' messages are multiplied in.
				collected_neighbor_belief[i] = local_belief[i];
			}
			for(int neighbor_index = 0;neighbor_index<m_num_neighbors;neighbor_index++) {
				if(neighbor_index != n_target_neighbor) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = 
						neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
					ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
				}
			}
			int target_neighbor_st_dim = target_neighbor.getStDim(); 
			// For each target state, the entry is the maximum over this node's states of the
			// collected value times the pairwise potential, with the running maximum starting at
			// 0. For example, collected [0.6, 0.4] with potentials [1, 0.5] gives max(0.6, 0.2) =
			// 0.6.
			for(int neighbor_state_i=0;neighbor_state_i<target_neighbor_st_dim;neighbor_state_i++) {
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i]= 0;
				for(int i=0;i<m_st_dim;i++) {
					m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 
						(Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
								   (collected_neighbor_belief[i]*
								   m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i])));
				}
			}
			
		}
		// Normalization waits until every target is done, and the current messages stay unchanged
		// until loadNextOutgoingMessages.
		normalizeBeliefs();
		normalizeMessages();
	}
	
	
	
/**
 * Repeats the computation of beliefPropOneIteration and prints the intermediate values. The belief
 * and messages go into arrays local to this method, so the node's own state and buffers are
 * untouched, and each message is normalized as soon as it is built.
 */
public void beliefPropTest() {
	double local_belief[] = new double[m_st_dim];
	double collected_neighbor_belief[] = new double[m_st_dim];

	for(int i=0;i<m_st_dim;i++) {
		local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],m_obs_vector);
	}
	for(int i=0;i<m_st_dim;i++) {
		collected_neighbor_belief[i] = 1;
	}
	DebugOutput.println(this.toString()+" generating new belief:    ");
	for(int neighbor_index = 0;neighbor_index<m_num_neighbors;neighbor_index++) {
		IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
		double neighbor_message[] = 
			neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
		DebugOutput.print("neighbor: "+neighbor_index+" "+neighbor_node.toString());
		ArrayUtils.print1dArray(neighbor_message);
		ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
	}
	
	DebugOutput.print("local belief:     ");
	ArrayUtils.print1dArray(local_belief);
	double standin_m_belief_vector[] = new double[m_st_dim];
	ArrayUtils.multiplyArrayEntriesPairwise(local_belief,collected_neighbor_belief,standin_m_belief_vector);
	ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
	// Printing uses four digits during this trace and is set back to two at the end.
	ArrayUtils.setDoubleNDigits(4);

	DebugOutput.print("resulting belief_vector:   ");
	ArrayUtils.print1dArray(standin_m_belief_vector);
	DebugOutput.println("Generating outgoing messages: ");
	double standin_m_outgoing_message_array[][] = 
		new double[m_outgoing_message_array.length][];
	for(int j=0;j<m_outgoing_message_array.length;j++) {
		standin_m_outgoing_message_array[j] = new double[m_outgoing_message_array[j].length];
	}
	
	for(int n_target_neighbor = 0;n_target_neighbor < m_num_neighbors;n_target_neighbor++ ) {
		IBeliefPropMRFNode	 target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
		DebugOutput.println("To target_neighbor: "+n_target_neighbor+" "+target_neighbor.toString());
		for(int i=0;i<m_st_dim;i++) {
			collected_neighbor_belief[i] = local_belief[i];
		}
		DebugOutput.println("local_belief: ");
		ArrayUtils.print1dArray(collected_neighbor_belief);
		for(int neighbor_index = 0;neighbor_index<m_num_neighbors;neighbor_index++) {
			if(neighbor_index != n_target_neighbor) {
				IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
				double neighbor_message[] = 
					neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
				ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
			}
		}
		DebugOutput.println("after integration of input messages: ");
		ArrayUtils.print1dArray(collected_neighbor_belief);
		int target_neighbor_st_dim = target_neighbor.getStDim(); 
		for(int neighbor_state_i=0;neighbor_state_i<target_neighbor_st_dim;neighbor_state_i++) {
			standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i]= 0;
			for(int i=0;i<m_st_dim;i++) {
				standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 
					(Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
							   (collected_neighbor_belief[i]*
							   m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i])));
			}
		}
		DebugOutput.println("outgoing message: ");
		ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
		ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
		
	}
	ArrayUtils.setDoubleNDigits(2);
}
	
}
