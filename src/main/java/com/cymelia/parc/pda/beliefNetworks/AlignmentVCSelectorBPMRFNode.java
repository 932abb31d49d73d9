/*
 * Runs one node's share of max-product belief propagation on a Markov random field. Here the state
 * dimension comes from the superclass as the neighbor count of an end-contour node.
 * initializeState sets a uniform belief and all-ones messages. beliefPropOneIteration reads each
 * neighbor's published message, forms this node's belief from those messages and the local
 * observation potential, and writes one new message per neighbor into m_outgoing_message_buffer
 * after relaxation, normalization and damping. loadNextOutgoingMessages copies the buffer into
 * m_outgoing_message_array, which is the array neighbors read through getOutgoingMessageToNodeI,
 * so new messages stay hidden until that call. beliefPropTest traces the same computation to debug
 * output without writing this node's belief or message fields.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * In theory, a node's state vector can be of any dimension
 */

public class AlignmentVCSelectorBPMRFNode extends AlignmentVCSelectorMRFNode implements IBeliefPropMRFNode{

	/**
	 * Messages published to neighbors, one row per neighbor in neighbor order, each row sized to
	 * that neighbor's state dimension; neighbors read these during their own iterations.
	 */
	public double[][] m_outgoing_message_array;

	/**
	 * Messages being computed this round; beliefPropOneIteration writes them, and only
	 * loadNextOutgoingMessages copies them into m_outgoing_message_array.
	 */
	public double[][] m_outgoing_message_buffer;
	
	/**
	 * Copy of the published messages taken in smoothMessages, used as the older term of the
	 * damping blend.
	 */
	public double[][] m_previous_outgoing_message_array;
	
	/**
	 * State dimension and local potentials come from the superclass constructor; the message
	 * arrays stay null until initializeOutgoingMessageArray runs.
	 */
	public AlignmentVCSelectorBPMRFNode(EndContourMRFNode ecmrfn) {
		super(ecmrfn);
	}
	
	public void initializeOutgoingMessageArray(){
		// Rows are reallocated only when missing or when the neighbor count has changed, but every
		// call still resets their contents.
		if(m_outgoing_message_array==null || m_outgoing_message_array.length != m_num_neighbors){
			//create new array
			m_outgoing_message_array = new double[m_num_neighbors][];
			m_outgoing_message_buffer = new double[m_num_neighbors][];
			m_previous_outgoing_message_array = new double[m_num_neighbors][];
		}
		//now set all values to 1
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++){
			IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
			// All ones is the neutral start for products, so each message row has the length the
			// receiving neighbor's state vector needs.
			double[] neighbor_outgoing_message = new double[ibpmrfn.getStDim()];
			ArrayUtils.setArrayValues(neighbor_outgoing_message, 1.0);
			m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
			
			// The buffer starts at zero and is fully rewritten by beliefPropOneIteration before it
			// is read.
			m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
			
			double[] neighbor_previous_outgoing_message = new double[ibpmrfn.getStDim()];
			ArrayUtils.setArrayValues(neighbor_previous_outgoing_message, 1.0);
			m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
		}
	}
	
	/**
	 * Sets a uniform belief, e.g. 4 states give 0.25 each, then resets every message row.
	 */
	public void initializeState(){
		for(int i=0; i<m_st_dim; i++){
			m_belief_vector[i] = 1./m_st_dim;
		}
		initializeOutgoingMessageArray();
	}
	
	/**
	 * Scales each buffered message to sum to one, e.g. [2,6] becomes [0.25,0.75]; a message
	 * summing to zero gives NaN entries.
	 */
	public void normalizeMessages(){
		//	normalize
		double sum = 0.;
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++){
			sum = 0.;
			double[] message_vector = m_outgoing_message_buffer[neighbor_n];
			int neighbor_dim = message_vector.length;
			int i;
			for(i=0; i<neighbor_dim; i++){
				sum = sum + message_vector[i];
			}
			for(i=0; i<neighbor_dim; i++){
				message_vector[i] = message_vector[i]/sum;
			}
		}
	}
	
	/**
	 * Publishes the buffered messages, so neighbors reading through getOutgoingMessageToNodeI see
	 * this round's values only after this call.
	 */
	public void loadNextOutgoingMessages(){
		double sum = 0.;
		for(int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++){
			ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n], m_outgoing_message_array[neighbor_n]);
		}
	}
	
	/**
	 * Returns the live row, not a copy; the index is the requester's position in this node's
	 * neighbor list.
	 */
	public double[] getOutgoingMessageToNodeI(int outgoing_node_i){
		return m_outgoing_message_array[outgoing_node_i];
	}
	
	public void beliefPropOneIteration(){
		double[] local_belief = new double[m_st_dim];
		double[] collected_neighbor_belief = new double[m_st_dim];
		int i;
		
		for(i=0; i<m_st_dim; i++){
			// Local evidence per state is the dot product of that state's potential coefficients
			// with the observation; with the superclass's one-element observation this is a single
			// product.
			local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
		}
		for(i=0; i<m_st_dim; i++){
			collected_neighbor_belief[i] = 1.;
		}
		int neighbor_index;
		for(neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++){
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
			
			// Asks the neighbor for the message addressed to this node, passing this node's
			// position in that neighbor's list.
			double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
		}
		// Belief is local evidence times every incoming message, and it stays unnormalized until
		// normalizeBeliefs runs at the end.
		ArrayUtils.multiplyArrayEntriesPairwise(local_belief,collected_neighbor_belief,m_belief_vector);
		
		//
		//	Message generation
		//
		int n_target_neighbor;
		for(n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++){
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			//
			//	Combine belief from all neighbors, except target_neighbor
			//
			//
			//	Like before, start with local belief
			//
			for(i=0; i<m_st_dim; i++){
				collected_neighbor_belief[i] = local_belief[i];
			}
			// Leaving out the target's own message keeps a neighbor's information from being sent
			// straight back to it.
			for(neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++){
				if(neighbor_index!=n_target_neighbor){
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
					double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
					ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
				}
			}
			//
			//	Next Relaxation stage
			//
			for(i=0; i<m_st_dim; i++){
				// Mixes the product that excludes the target with the full belief from above,
				// which is still unnormalized here; e.g. m_nrbeta 0.5 with values 0.2 and 0.6
				// gives 0.4.
				collected_neighbor_belief[i] = m_nrbeta*collected_neighbor_belief[i]+(1.- m_nrbeta)*m_belief_vector[i];
			}

			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++){
				//	now must multiply by the pairwise potential
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0.;
				for(i=0; i<m_st_dim; i++){
					// Takes the max over this node's states of belief times pairwise potential,
					// indexed [target][target state][own state]; e.g. beliefs [0.5,0.2] with
					// potentials [0.4,1.0] give max(0.2,0.2)=0.2. Starting from zero relies on the
					// terms being nonnegative.
					m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] ,
					        collected_neighbor_belief[i]*
					        this.m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
				}			
			}
		}
		
		// Normalizing before smoothing means the damping step blends an already normalized new
		// message with the published one.
		normalizeBeliefs();
		normalizeMessages();
		
		smoothMessages();
	}
	
	public void smoothMessages(){
		for(int n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++){
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++){
				// Damps the new message toward the one from the previous round, e.g. m_msalpha 0.8
				// gives 0.8*new + 0.2*previous.
				// This must come before the blend below, so the blend reads the previous
				// round's message.
				m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] = m_outgoing_message_array[n_target_neighbor][neighbor_state_i];
				m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = m_msalpha*m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i]+(1.0-m_msalpha)*m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
			}
		}
	}
	
	/**
	 * Repeats the belief and message computation with debug printing, writing only to local
	 * arrays; it skips the relaxation and smoothing steps, so its printed messages can differ from
	 * those beliefPropOneIteration buffers.
	 */
	public void beliefPropTest(){
		double[] local_belief = new double[m_st_dim];
		double[] collected_neighbor_belief = new double[m_st_dim];
		int i;
		
		for(i=0; i<m_st_dim; i++){
			local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
		}
		for(i=0; i<m_st_dim; i++){
			collected_neighbor_belief[i] = 1.;
		}
		DebugOutput.println(""+toString()+" generating new belief:    ");
		int neighbor_index;
		for(neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++){
			
			IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
			
			double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
			DebugOutput.print("neighbor: "+neighbor_index+" "+neighbor_node.toString());
			ArrayUtils.print1dArray(neighbor_message);
			ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
		}
		DebugOutput.print("local belief:     ");
		ArrayUtils.print1dArray(local_belief);
		
		double[] standin_m_belief_vector = new double[m_st_dim];
		
		ArrayUtils.multiplyArrayEntriesPairwise(local_belief,collected_neighbor_belief,standin_m_belief_vector);
		ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
		
		
		// Raises printed precision to four digits for this trace and sets it to two at the end.
		ArrayUtils.setDoubleNDigits(4);
		DebugOutput.print("resulting belief_vector:   ");
		ArrayUtils.print1dArray(standin_m_belief_vector);
		
		DebugOutput.print("Generating outgoing messages: ");
		
		double[][] standin_m_outgoing_message_array = new double[m_outgoing_message_array.length][];
		for(int jj=0; jj<m_outgoing_message_array.length; jj++){
			standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
		}
		
		int n_target_neighbor;
		for(n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++){
			IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor];
			//
			//	Combine belief from all neighbors, except target_neighbor
			//
			DebugOutput.println("To target_neighbor: "+n_target_neighbor+" "+target_neighbor.toString());
			//
			//	Like before, start with local belief
			//
			for(i=0; i<m_st_dim; i++){
				collected_neighbor_belief[i] = local_belief[i];
			}
			DebugOutput.println("local_belief: ");
			ArrayUtils.print1dArray(collected_neighbor_belief);
			for(neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++){
				if(neighbor_index!=n_target_neighbor){
					IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
					double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
					ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
				}
			}
			DebugOutput.println("after integration of input messages: ");
			ArrayUtils.print1dArray(collected_neighbor_belief);
			//
			//	NEXT STEP - MUST CONSIDER THE POTENTIAL FUNCTION TO CALCULATE THE OUTGOING MESSAGE
			//	
			//	Outgoing message to this neighbour has the dimensions appropriate to that node - the first dimension
			//		MIGHT BE ASSOCIATED WITH LABEL INDICES, AND THAT'S ONLY KNOWN TO THE OTHER NODE
			//
			int target_neighbor_st_dim = target_neighbor.getStDim();
			for(int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++){
				//	now must multiply by the pairwise potential
				standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0.;
				for(i=0; i<m_st_dim; i++){
					standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] ,
				        collected_neighbor_belief[i]*
				        this.m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
				}			
			}
			DebugOutput.println("outgoing message: ");
			// Each message is normalized on its own here, whereas beliefPropOneIteration
			// normalizes all buffered messages together after its loop.
			ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
			ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
		}
		ArrayUtils.setDoubleNDigits(2);
	}
	
}
