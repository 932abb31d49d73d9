/*
 * Runs one node's share of synchronous max-product belief propagation for a two-state end node,
 * with a blend toward the node's own belief and smoothing of messages between rounds.
 * initializeState resets the belief to uniform and the messages to all ones. Each
 * beliefPropOneIteration reads the neighbours' published messages and writes new messages into
 * m_outgoing_message_buffer, where they are normalised and smoothed. loadNextOutgoingMessages then
 * copies the buffer into the published arrays. Neighbours read only the published arrays, so
 * calling beliefPropOneIteration on every node before any node loads keeps the whole round working
 * from the same messages; beliefPropTest repeats the computation into local arrays and prints it.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

/** Questionable null-set representation class.  These may not be needed
  * for non-generic contour.
 *    **/
public class NullVirtualContourBPMRFNode extends NullVirtualContourMRFNode implements IBeliefPropMRFNode {
	
	/**
	 * The end token goes to the superclass; the message arrays stay null until
	 * initializeOutgoingMessageArray or initializeState is called.
	 */
	public NullVirtualContourBPMRFNode( SimpleEndToken set ) {
		super( set );
	}

	/**
	 * Published messages, one per neighbour in m_neighbor_node_array order, each as long as that
	 * neighbour's state count; neighbours read them through getOutgoingMessageToNodeI.
	 */
	public double m_outgoing_message_array[][]; //no need for an incoming_message_array
	//Double buffering of messages for synchronous update
	public double m_outgoing_message_buffer[][];
	/**
	 * Holds the published messages as they were just before smoothMessages blends, and serves as
	 * the old half of that blend.
	 */
	public double m_previous_outgoing_message_array[][];

	/** Allocates the message arrays if needed and resets all messages to 1. **/
	public void initializeOutgoingMessageArray() {
		// The outer arrays are kept when the neighbour count is unchanged, but every inner message
		// is reallocated below to fit its neighbour's state count.
		if( m_outgoing_message_array != null && m_outgoing_message_array.length == m_num_neighbors ) {
			// no need for memory reallocation:
		} else {
			m_outgoing_message_array = new double[m_num_neighbors][];
			m_outgoing_message_buffer = new double[m_num_neighbors][];
			m_previous_outgoing_message_array = new double[m_num_neighbors][];
		}

		for( int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			// Every neighbour must implement IBeliefPropMRFNode or this cast throws
			// ClassCastException; the neighbour's getStDim sets the length of the message sent to
			// it.
			IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
			double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
			// An all-ones start makes the product of incoming messages neutral in the first round,
			// so the first belief comes from local evidence alone.
			ArrayUtils.setArrayValues( neighbor_outgoing_message, 1.0 );
			m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
			// The buffer starts at zero; beliefPropOneIteration overwrites each entry before it is
			// read.
			m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
			double neighbor_previous_outgoing_message[] = new double[ibpmrfn.getStDim()];
			ArrayUtils.setArrayValues( neighbor_previous_outgoing_message, 1.0 );
			m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
		}
	}

	public void initializeState() {
		//reinitialize belief vector
		for( int i = 0; i < m_st_dim; i++ ) {
			// Uniform start, 0.5 for each of the two states.
			m_belief_vector[i] = 1.0/m_st_dim;
		}
		initializeOutgoingMessageArray();
	}

	/**
	 * Scales each newly buffered message to sum to 1, e.g. [3, 1] becomes [0.75, 0.25]. A message
	 * summing to 0 becomes all NaN. Only m_outgoing_message_buffer is touched, not the published
	 * messages.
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
	 * Copies into the existing published arrays rather than replacing them, so array references
	 * already handed out by getOutgoingMessageToNodeI see the new values; call it only once every
	 * node has finished its iteration for the round.
	 */
	public void loadNextOutgoingMessages() {
		double sum = 0;
		for( int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++ ) {
			ArrayUtils.copy1dArray( m_outgoing_message_buffer[neighbor_n], m_outgoing_message_array[neighbor_n] );
		}
	}

	/** implementation of the IBeliefPropMRFNode interface **/
	public double[] getOutgoingMessageToNodeI( int outgoing_node_i ) {
		// Returns the stored array itself, so callers see later in-place changes such as
		// loadNextOutgoingMessages.
		return m_outgoing_message_array[outgoing_node_i];
	}

	/**
	 * The belief is the local evidence times the product of all incoming messages. Each outgoing
	 * message leaves out its target's own message, is blended toward the belief by m_nrbeta, then
	 * is maximised over this node's states through the pairwise potential. Only m_belief_vector
	 * and the buffer change.
	 */
	public void beliefPropOneIteration() {
		//first, collect all the incoming Messages
		double local_belief[] = new double[m_st_dim];
		double collected_neighbor_belief[] = new double[m_st_dim];

		//incorporate local observation vector
		for( int i = 0; i < m_st_dim; i++ ) {
			// Local evidence for a state is the dot product of that state's potential coefficients
			// with the observation vector.
			local_belief[i] = ArrayUtils.aDotB( m_local_obs_potential_coeff_array[i], m_obs_vector );
		}

		for( int i = 0; i < m_st_dim; i++ ) {
			collected_neighbor_belief[i] = 1;
		}

		for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
			// m_i_am_ith_to_neighbor_array gives the slot this node holds in the neighbour's list,
			// so the neighbour returns the message meant for this node.
			double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
			ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
		}

		// The belief is stored unnormalised here; normalizeBeliefs runs only after the messages
		// are built, so the blend below uses this raw product.
		ArrayUtils.multiplyArrayEntriesPairwise( local_belief, collected_neighbor_belief, m_belief_vector );

		// -----------------------------------------------------------------------
		// Here we generate outgoing messages

		for( int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++ ) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];

			for( int i = 0; i < m_st_dim; i++ ) {
				// Restarting from local evidence for each target keeps messages gathered for
				// earlier targets out of this one.
				collected_neighbor_belief[i] = local_belief[i];
			}

			for( int neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++ ) {
				// Leaving out the target's own message keeps its information from being sent
				// straight back to it.
				if( neighbor_index != n_target_neighbor ) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI( m_i_am_ith_to_neighbor_array[neighbor_index] );
					ArrayUtils.multiplyArrayEntriesPairwise( neighbor_message, collected_neighbor_belief );
				}
			}

			//so, for real nonreflexive correction, we write something
			//like the following:
			 
			for( int i = 0; i < m_st_dim; i++ ) {
				// With m_nrbeta 0.5, a product of [0.2, 0.8] and a belief of [0.6, 0.4] give [0.4,
				// 0.6]; with m_nrbeta 1 the plain leave-one-out product is used.
				collected_neighbor_belief[i] = m_nrbeta * collected_neighbor_belief[i] +
											   (1-m_nrbeta) * m_belief_vector[i];
			}

			//now, integrate across prev states, using
			// m_neighbor_pairwise_potential_coeff_array[][][]
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for( int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++ ) {
				// Starting at 0, the entry for target state j becomes the largest collected[i]
				// times potential[target][j][i]; for example, [0.6, 0.2] against [1, 0.5] gives
				// max(0.6, 0.1) = 0.6.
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
		// Normalising before smoothing means the blend mixes a message that sums to 1 with the
		// published one.
		normalizeMessages();

		//do msalpha smoothing
		smoothMessages();
	}
	
	/** smooth out oscillations between messages **/
	public void smoothMessages() {
		// do msalpha smoothing
		for( int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++ ) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			// The loop bound is the target's state count, which matches the message length set in
			// initializeOutgoingMessageArray.
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for( int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++ ) {
					// The published value is saved first, then blended. In the first round the
					// published messages are all ones, so with m_msalpha 0.5 a new [0.75, 0.25]
					// becomes [0.875, 0.625], which sums to 1.5.
					m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
							m_outgoing_message_array[n_target_neighbor][neighbor_state_i];
					m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 
							m_msalpha * m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] + 
							(1-m_msalpha) * m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
			}
		}
		
	}

	/** Recomputes beliefs and outgoing messages like beliefPropOneIteration(), without the
	 * nonreflexive correction and smoothing and without storing them, printing debug output **/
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

		// Reads the same published messages as beliefPropOneIteration, so calling this between
		// that method and loadNextOutgoingMessages shows the round just computed.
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

		// Works on a local belief, so m_belief_vector is left unchanged.
		double standin_m_belief_vector[] = new double[m_st_dim];
		ArrayUtils.multiplyArrayEntriesPairwise( local_belief, collected_neighbor_belief, standin_m_belief_vector );
		ArrayUtils.normalizeArraySumToOne( standin_m_belief_vector );

		// Print precision is raised to four digits and set to two at the end, not back to whatever
		// it was before.
		ArrayUtils.setDoubleNDigits( 4 );
		DebugOutput.print( "resulting belief_vector:   " );
		ArrayUtils.print1dArray( standin_m_belief_vector );

		// -----------------------------------------------------------------------
		// Here we generate outgoing messages

		DebugOutput.print( "Generating outgoing messages: " );

		// The local message arrays have the same shape as the published ones, so neither the
		// buffer nor the published messages change.
		double standin_m_outgoing_message_array[][] = new double[m_outgoing_message_array.length][];
		for( int jj = 0; jj < m_outgoing_message_array.length; jj++ ) {
			standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
		}

		// No m_nrbeta blend or smoothing is applied here, so printed messages can differ from the
		// ones beliefPropOneIteration buffers.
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
			for( int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++ ) {
				standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0;
				for( int i = 0; i < m_st_dim; i++ ) {
					//T_ji is our m_neighbor_pairwise_potential_coeff_array[][][]
					standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
							Fmath.max( standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
									   collected_neighbor_belief[i] * 	m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]  );
				}
			}

			//and, print out the computed outgoing message
			DebugOutput.println( "outgoing message: " );
			// Each message is normalised on its own here, while the real iteration does this
			// through normalizeMessages.
			ArrayUtils.normalizeArraySumToOne( standin_m_outgoing_message_array[n_target_neighbor] );
			ArrayUtils.print1dArray( standin_m_outgoing_message_array[n_target_neighbor] );
		}

		ArrayUtils.setDoubleNDigits( 2 );
	}

}
