/*
 * Runs one node's share of synchronous max-product belief propagation for a node built from two
 * other nodes. initializeState resets the belief to uniform and every message to all ones.
 * beliefPropOneIteration reads the neighbours' published messages and writes the node's belief,
 * plus normalised next messages into m_outgoing_message_buffer. loadNextOutgoingMessages copies
 * the buffer into the published arrays that getOutgoingMessageToNodeI hands out. Since neighbours
 * see only the published arrays, running the iteration on every node before any load keeps a round
 * synchronous; beliefPropTest repeats the computation into local arrays and prints each step.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/** Belief propagation variant of SimpleTwoWaySelectorMRFNode, the selector
 *  among two nodes.
 */
public class SimpleTwoWaySelectorBPMRFNode extends SimpleTwoWaySelectorMRFNode implements IBeliefPropMRFNode {

	/**
	 * Published messages, one per neighbour in m_neighbor_node_array order, each as long as that
	 * neighbour's state count.
	 */
	public double m_outgoing_message_array[][]; //no need for an incoming_message_array
	//Double buffering of messages for synchronous update
	public double m_outgoing_message_buffer[][];
	
	/**
	 * Both nodes go to the superclass; the message arrays remain null until
	 * initializeOutgoingMessageArray or initializeState is called.
	 */
	public SimpleTwoWaySelectorBPMRFNode( BasicMRFNode node_b, BasicMRFNode node_c ) {
		super( node_b, node_c );
	}

	/** Allocates the message arrays if needed and resets all messages to 1. **/
	public void initializeOutgoingMessageArray() {
		// The outer arrays are reused when the neighbour count is unchanged; the inner messages
		// are reallocated each time to fit each neighbour.
		if( m_outgoing_message_array != null && m_outgoing_message_array.length == m_num_neighbors ) {
			// no need for memory reallocation:
		} else {
			m_outgoing_message_array = new double[m_num_neighbors][];
			m_outgoing_message_buffer = new double[m_num_neighbors][];
		}

		for( int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			// Each neighbour must implement IBeliefPropMRFNode or this cast throws
			// ClassCastException; its getStDim gives the message length.
			IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
			double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
			// All ones make the first round's product of incoming messages neutral, so the first
			// belief equals the local evidence.
			ArrayUtils.setArrayValues( neighbor_outgoing_message, 1.0 );
			m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
			// The buffer starts at zero and is fully overwritten by beliefPropOneIteration before
			// it is read.
			m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
		}
	}

	public void initializeState() {
		//reinitialize belief vector
		for( int i = 0; i < m_st_dim; i++ ) {
			// Uniform start, for example 0.5 each when there are two states.
			m_belief_vector[i] = 1.0/m_st_dim;
		}
		initializeOutgoingMessageArray();
	}

	/**
	 * Scales each buffered message to sum to 1; one summing to 0 becomes all NaN. The published
	 * messages are not touched.
	 */
	public void normalizeMessages() {
		double sum = 0;
		for( int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			sum=0.0;

			double message_vector[] = m_outgoing_message_buffer[neighbor_n];
			int neighbor_dim = message_vector.length;
			for( int i = 0; i < neighbor_dim; i++ ) {
				sum += message_vector[i];
			}
			for( int i = 0; i < neighbor_dim; i++ ) {
				message_vector[i] /= sum;
			}
		}
	}

	/**
	 * Copies into the existing published arrays so references held by neighbours see the new
	 * values; call it only after every node has run beliefPropOneIteration for the round.
	 */
	public void loadNextOutgoingMessages() {
		double sum = 0;
		for( int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			ArrayUtils.copy1dArray( m_outgoing_message_buffer[neighbor_n], m_outgoing_message_array[neighbor_n] );
		}
	}

	/** implementation of the IBeliefPropMRFNode interface **/
	public double[] getOutgoingMessageToNodeI( int outgoing_node_i ) {
		// Returns the stored array itself, so later in-place loads are visible to callers.
		return m_outgoing_message_array[outgoing_node_i];
	}

	/**
	 * The belief is the local evidence times the product of all incoming messages. Each outgoing
	 * message uses every incoming message except the target's, maximised over this node's states
	 * through the pairwise potential. There is no belief blend or smoothing, so a message can
	 * change fully from one round to the next.
	 */
	public void beliefPropOneIteration() {
		//first, collect all the incoming Messages
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];

		//incorporate local observation vector
		for( int i = 0; i < m_st_dim; i++ ) {
			// The dot product of this state's coefficients with the observation vector gives its
			// local evidence.
			local_belief[i] = ArrayUtils.aDotB( m_local_obs_potential_coeff_array[i], m_obs_vector );
		}

		for( int i = 0; i < m_st_dim; i++ ) {
			collected_neighbor_belief[i] = 1;
		}

		for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
			// The neighbour is asked for its message in the slot this node occupies in that
			// neighbour's list.
			double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
			ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
		}

		// Stored unnormalised; normalizeBeliefs runs only once all messages are built.
		ArrayUtils.multiplyArrayEntriesPairwise( local_belief, collected_neighbor_belief, m_belief_vector );

		// -----------------------------------------------------------------------
		// Here we generate outgoing messages

		for( int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++ ) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];

			for( int i = 0; i < m_st_dim; i++ ) {
				// Each target starts again from the local evidence, so products from an earlier
				// target don't carry over.
				collected_neighbor_belief[i] = local_belief[i];
			}

			for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
				// Skipping the target's own message keeps it from receiving its own information
				// back.
				if( neighbor_index != n_target_neighbor ) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
					ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
				}
			}

			//now, integrate across prev states, using
			// m_neighbor_pairwise_potential_coeff_array[][][]
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for( int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++ ) {
				// Starting at 0, the entry for target state j becomes the largest collected[i]
				// times potential[target][j][i]; for example, [0.3, 0.9] against [0.5, 1] gives
				// max(0.15, 0.9) = 0.9.
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0;
				for( int i = 0; i < m_st_dim; i++ ) {
					//T_ji is our m_neighbor_pairwise_potential_coeff_array[][][]
					m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
							Fmath.max( m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
									   collected_neighbor_belief[i] * 	m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]  );
				}
			}
		}

		//now, messages have been generated and placed in the buffer.
		normalizeBeliefs(); //safety
		// This normalizes the buffer just filled, not the published arrays.
		normalizeMessages();
	}

	/** Recomputes beliefs and outgoing messages like beliefPropOneIteration(), without
	 * storing them, printing debug output **/
	public void beliefPropTest() {
		//first, collect all the incoming Messages
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];

		//incorporate local observation vector
		for( int i = 0; i < m_st_dim; i++ ) {
			local_belief[i] = ArrayUtils.aDotB( m_local_obs_potential_coeff_array[i], m_obs_vector );
		}

		for( int i = 0; i < m_st_dim; i++ ) {
			collected_neighbor_belief[i] = 1;
		}

		// Reads the same published messages as beliefPropOneIteration, so it shows what that
		// method would compute now.
		DebugOutput.println( toString() + " generating new belief:    " );

		for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
			double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
			DebugOutput.print( "neighbor: " + neighbor_index + " " + neighbor_node.toString() );
			ArrayUtils.print1dArray( neighbor_message );
			ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
		}

		DebugOutput.print( "local belief:     " );
		ArrayUtils.print1dArray( local_belief );

		// A local belief keeps m_belief_vector unchanged.
		double standin_m_belief_vector[] = new double[m_st_dim];
		ArrayUtils.multiplyArrayEntriesPairwise( local_belief, collected_neighbor_belief, standin_m_belief_vector );
		ArrayUtils.normalizeArraySumToOne( standin_m_belief_vector );

		// Four print digits are used here, and the setting is forced to two at the end rather than
		// restored.
		ArrayUtils.setDoubleNDigits( 4 );
		DebugOutput.print( "resulting belief_vector:   " );
		ArrayUtils.print1dArray( standin_m_belief_vector );

		// -----------------------------------------------------------------------
		// Here we generate outgoing messages (same thing that happens in beliefPropOneIteration())

		DebugOutput.println( "Generating outgoing messages: " );

		// The local arrays match the published messages in shape, so neither the buffer nor the
		// published messages are written.
		double standin_m_outgoing_message_array[][] = new double[m_outgoing_message_array.length][];
		for( int jj = 0; jj < m_outgoing_message_array.length; jj++ ) {
			standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
		}

		for( int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++ ) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			DebugOutput.println( "To target_neighbor: " + n_target_neighbor + " " + target_neighbor.toString() );

			for( int i = 0; i < m_st_dim; i++ ) {
				collected_neighbor_belief[i] = local_belief[i];
			}

			DebugOutput.println( "local_belief: " );
			ArrayUtils.print1dArray( collected_neighbor_belief );

			for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
				if( neighbor_index != n_target_neighbor ) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
					ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
				}
			}

			DebugOutput.println( "after integration of input messages: " );
			ArrayUtils.print1dArray( collected_neighbor_belief );

			//now, integrate across prev states, using
			// m_neighbor_pairwise_potential_coeff_array[][][]
			int target_neighbor_st_dim = target_neighbor.getStDim();
			// The same max over this node's states as in beliefPropOneIteration.
			for( int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++ ) {
				standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0;
				for( int i = 0; i < m_st_dim; i++ ) {
					//T_ji is our m_neighbor_pairwise_potential_coeff_array[][][]
					standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
							Fmath.max( standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
					   collected_neighbor_belief[i] *
					   m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]  );
				}
			}

			//and, print out the computed outgoing message
			DebugOutput.println( "outgoing message: " );
			// Normalised one message at a time here, while beliefPropOneIteration does it for all
			// of them through normalizeMessages.
			ArrayUtils.normalizeArraySumToOne( standin_m_outgoing_message_array[n_target_neighbor] );
			ArrayUtils.print1dArray( standin_m_outgoing_message_array[n_target_neighbor] );
		}

		// Leaves print precision at two digits for any later output.
		ArrayUtils.setDoubleNDigits( 2 );
	}

}
