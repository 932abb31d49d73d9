package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 *  The class VirtualContourBPMRFNode, nodes representing virtual contours in the boundary MRF, specialized as
 *  a belief propagation MRF node using the BPA belief update rules.
 *
 *  	Constructor forms the virtual contour connecting the two given end tokens.
 *
**/
public class VirtualContourBPMRFNode extends VirtualContourMRFNode implements IBeliefPropMRFNode {

	//	State vector is inherited from ContourMRFNode <- MRFNode

	//observation vector, inherited from ContourMRFNode <- MRFNode

		public double[][]				m_outgoing_message_array; //[num_neighbors][st_dim]
		public double[][]				m_outgoing_message_buffer; //[num_neighbors][st_dim]
		public double[][]				m_previous_outgoing_message_array; //[num_neighbors][st_dim]

	/**
	*	inherited from VirtualContourMRFNode
	**/

	public VirtualContourBPMRFNode(SimpleEndToken l_set, SimpleEndToken r_set) {
		super(l_set,r_set);
	}



	/**
	 * Messages are indexed [neighbor][neighbor state], so each row is sized by the neighbor's
	 * getStDim(), not this node's. The neighbor list must already be set, and every neighbor must
	 * implement IBeliefPropMRFNode or the cast throws ClassCastException.
	 */
	public void initializeOutgoingMessageArray() {
		// Outer arrays are reallocated only when missing or when the neighbor count has changed.
		// Rows are always replaced below, so calling this again resets every message.
		if(m_outgoing_message_array==null ||  m_outgoing_message_array.length != m_num_neighbors) {
			m_outgoing_message_array = new double[m_num_neighbors][];
			m_outgoing_message_buffer = new double[m_num_neighbors][];
			m_previous_outgoing_message_array = new double[m_num_neighbors][];
		}
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
			IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_n];
			double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
			// All-ones is the neutral starting message, since multiplying it into a product leaves
			// the product unchanged.
			ArrayUtils.setArrayValues(neighbor_outgoing_message,1.0);
			m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
			m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
			double neighbor_previous_outgoing_message[] = new double[ibpmrfn.getStDim()];
			// Previous messages also start at 1.0, so the first smoothing blends the new message
			// with all-ones.
			ArrayUtils.setArrayValues(neighbor_previous_outgoing_message,1.0);
			m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
		}
	}


	/**
	  * set local variables (state vector (belief vector) and outgoing messages to uniform values...
	**/

	public void initializeState() {
		// With the nine states set up by the superclass, each entry starts at 1/9.
		for(int i=0; i<m_st_dim; i++) m_belief_vector[i] = 1.0/(double)m_st_dim;
		initializeOutgoingMessageArray();
	}


	/**
	 * Normalizes the buffered messages in m_outgoing_message_buffer; the published array is left as it is.
	 */
	public void normalizeMessages() {
		double sum=0.0;
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
			double message_vector[] = m_outgoing_message_buffer[neighbor_n];
			ArrayUtils.normalizeArraySumToOne(message_vector);
		}
	}



	/**
	  *	Transfer latest outgoing messages from the buffer to the output message vector...
	**/

	public void loadNextOutgoingMessages() {
		double sum=0.0;
		// Neighbors read m_outgoing_message_array during their own iteration, so new messages go
		// to the buffer and are only copied over here. Calling this after every node has iterated
		// keeps one sweep from mixing old and new messages.
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
			ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n],m_outgoing_message_array[neighbor_n]);
		}
	}


	/**
	 * Returns the stored array itself, so callers read it but must not change it.
	 */
	public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
		return m_outgoing_message_array[outgoing_node_i];
	}






	/**
	*   The Belief Propagation One Iteration Updating Algorithm.
	*
	*/

	public void beliefPropOneIteration() {

		//BP belief update formula:
	// bel(s_i) = k phi(s_i,y_i) * product_j:Nbrs(NODEi) [m_ji(s_i)]

	// * bel(s_i) is state distribution of MRF node i
	// * phi(s_i,y_i) is probabilistic assertion that if node i is in state s_i  that the observed data from
	// 				that local environment should be  y_i
	// * m_ji(s_i) is the message received by node i, from each neighboring node NODEj
	// k is a normalization factor

		// for i to NODEi's neighbor set NBRS(i), the BPA,  message update formula is:
	// m_ij(s_j) = max_(over all s_i) [phi_ij(s_i,s_j) product k:((NBRS(i)-{j})) [m_ki(s_i)]
	//		where  phi_ij(s_i,s_j) is a probabilistic assertion that the pattering of the ith node leads to occurance of jth node's pattering
	//
	// NOTE:					 "k in NBR(i) minus j"  means  "for k to the neighbor set of i" (i.e. (k in NBR(i)) not including node j in this set
	//
	//   NOTE:  the gathered product for each message is blended with the current belief by  m_nrbeta,
	//              and messages are smoothed against the previous ones by  m_msalpha.


		double local_prod[] = new double[m_st_dim];
		double collected_neighbor_beliefs[] = new double[m_st_dim];

	//first compute the local observational compatibility function supplied by local_obs_potential_coeff array for each state
		for(int i=0; i<m_st_dim; i++) local_prod[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],m_obs_vector);

		for(int i=0; i<m_st_dim; i++) collected_neighbor_beliefs[i] = 1.0;

	//**belief generation**
	//get the neighbor messages for each and multiply into the beliefs array
		for(int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
			// m_i_am_ith_to_neighbor_array holds this node's slot in the neighbor's own list, so
			// the neighbor returns the message addressed to this node.
			double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_beliefs);
		}
		// The belief is the local term times every incoming message. It stays unnormalized until
		// normalizeBeliefs runs below.
		ArrayUtils.multiplyArrayEntriesPairwise(local_prod,collected_neighbor_beliefs,m_belief_vector);

	//**message generation**
	//for each of the NODEi's neighbors gather together all the node info that is not the target neighbor's message
	//and compare probabilities to make up the message array to return
	//use the temp local_prod array to compute BPA products and sums on current ithNEIGHBOR pairwise potential

		for(int n_target_neighbor=0;n_target_neighbor<m_num_neighbors;n_target_neighbor++) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
			// Restart from the local term for each target. The target's own message is skipped
			// below so it is not sent back to it.
			for(int i=0; i<m_st_dim; i++) collected_neighbor_beliefs[i] = local_prod[i];
			for(int neighbor_index=0;neighbor_index<m_num_neighbors;neighbor_index++) {
				if(neighbor_index != n_target_neighbor) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
					ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_beliefs);
				}
			}

	//here we handle the generalized belief propagation algorithm parameter nrbeta by pulling the partial belief estimate
	//  partially toward the current belief values
			for(int i=0;i<m_st_dim;i++) {
				// m_belief_vector is still unnormalized at this point, because normalizeBeliefs
				// runs after this loop. With m_nrbeta 0.8, a product of 0.5 and a belief of 0.2
				// give 0.8*0.5 + 0.2*0.2 = 0.44. With m_nrbeta 1.0 the product passes through
				// unchanged.
				collected_neighbor_beliefs[i] = m_nrbeta*collected_neighbor_beliefs[i]  + (1.0-m_nrbeta)*m_belief_vector[i];
			}

	//at this point all the message info (local prior contribution, gathered neighbor messages) is in collected_neighbor_beliefs.
	//compute message from NODEi to targetneighbor into the buffer
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i = 0;neighbor_state_i<target_neighbor_st_dim;neighbor_state_i++) {
				// This is a max-product step: each entry is the largest collected[i] *
				// potential[target][target state][own state] over this node's states. Starting
				// from 0.0 relies on those products being nonnegative.
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0.0;
				for(int i=0; i<m_st_dim; i++)  m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
                        Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
					    collected_neighbor_beliefs[i]*m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
				}
			}
			// Order matters here. smoothMessages reads the published messages as the previous
			// value. So it has to run after normalizeMessages and before loadNextOutgoingMessages
			// replaces them.
			normalizeBeliefs();
			normalizeMessages();

			smoothMessages();
		}



	/**
	 * Blends each buffered message with the previous one. With m_msalpha 0.7, a new 0.6 and a
	 * previous 0.2 give 0.42 + 0.06 = 0.48. With m_msalpha 1.0 the new message is kept as is.
	 */
	public void smoothMessages() {

		//for each neighbor target node...
		for(int n_target_neighbor=0;n_target_neighbor<m_num_neighbors;n_target_neighbor++) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i = 0;neighbor_state_i<target_neighbor_st_dim;neighbor_state_i++) {
	//set current val up as prev for the blend below, BEFORE transfer to permanent out slot
				m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] = m_outgoing_message_array[n_target_neighbor][neighbor_state_i];
	//buffer new value properly composited with last contrib
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = m_msalpha*m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i]  +  (1.0-m_msalpha)*m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
			}
		}
	}

//	******************************************************

	public void beliefPropTest()  {  /*test function printing belief and message traces*/



	/*************************/
	/*belief propagation test*/
	/*************************/


//first compute the local observational compatibility function supplied by local_obs_potential_coeff array as each state x for NODEi
		double local_belief[] = new double[m_st_dim];
		// This works only on local copies, so the node's beliefs and messages are left unchanged.
		// Unlike beliefPropOneIteration, it applies no m_nrbeta blend and no m_msalpha smoothing.
		for(int i=0; i<m_st_dim; i++) { 	local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],m_obs_vector);  
		}

		
		double collected_neighbor_belief[] = new double[m_st_dim];
		for(int i=0; i<m_st_dim; i++) collected_neighbor_belief[i] = 1.0;

	//**belief generation**
	//get the neighbor messages for each into the beliefs array



		DebugOutput.println(toString() + " generating new belief:    ");
		for(int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
			double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			DebugOutput.print("neighbor: " + neighbor_index + " " + neighbor_node.toString() );
			ArrayUtils.print1dArray(neighbor_message);
			ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
		}
		DebugOutput.print("local belief:     ");
		ArrayUtils.print1dArray(local_belief);
		double standin_m_belief_vector[] = new double[m_st_dim];
		ArrayUtils.multiplyArrayEntriesPairwise(local_belief,collected_neighbor_belief,standin_m_belief_vector);
		ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
		// Print precision is raised to 6 digits for this trace and set to 2 at the end, whatever
		// it was before.
		ArrayUtils.setDoubleNDigits(6);
		DebugOutput.print("resulting belief_vector:   ");
		ArrayUtils.print1dArray(standin_m_belief_vector);

		DebugOutput.print("Generating outgoing messages: ");
		// Row lengths come from m_outgoing_message_array, so initializeOutgoingMessageArray must
		// have run first.
		double standin_m_outgoing_message_array[][] = new double[m_outgoing_message_array.length][];
		for(int jj=0;jj<m_outgoing_message_array.length;jj++) {
			standin_m_outgoing_message_array[jj] = new double[ m_outgoing_message_array[jj].length ];
		}

	//**message generation**
	//for each of the NODEi's neighbors gather together all the node info that is not the target neighbor's message
	//and compare probabilities to make up the message array to return
	//use the temp local_belief array to compute BPA products and sums on current ithNEIGHBOR pairwise potential

		for(int n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++) {
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
			DebugOutput.println("To target_neighbor: " + n_target_neighbor + " " + target_neighbor.toString() );
			for(int i=0; i<m_st_dim; i++) collected_neighbor_belief[i] = local_belief[i];
			DebugOutput.println("local_belief: ");
			ArrayUtils.print1dArray(collected_neighbor_belief);
			for(int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
				if(neighbor_index != n_target_neighbor) {
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
					double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
					ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,collected_neighbor_belief);
				}
			}
			DebugOutput.println("after integration of input messages: ");
			ArrayUtils.print1dArray(collected_neighbor_belief);
	//at this point all the message info is in the collected_neighbor_belief array.
	//compute message from NODEi to targetneighbor);
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i = 0;neighbor_state_i<target_neighbor_st_dim;neighbor_state_i++) {
				standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0.0;
				for(int i=0; i<m_st_dim; i++)   {
					standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
									Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
									collected_neighbor_belief[i]*m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]); }
			}
			DebugOutput.println("outgoing message: ");
			ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
			ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
		}
		ArrayUtils.setDoubleNDigits(2);
	}

	
}
