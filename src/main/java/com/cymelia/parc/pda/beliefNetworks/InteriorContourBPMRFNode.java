package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ContourObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Belief-propagation node for an interior contour. Each neighbor reads this node's messages from
 * m_outgoing_message_array while beliefPropOneIteration writes new ones into
 * m_outgoing_message_buffer. Because of this, every node computes from the same previous round
 * until loadNextOutgoingMessages runs.
 */
public class InteriorContourBPMRFNode extends InteriorContourMRFNode implements IBeliefPropMRFNode{


    public double [][] m_outgoing_message_array; // holds neighbor_st_dim-length message vector to connecting neighbor node indexed by the i'th neighbor
            // so, indexed by the ith-neighbor, ie, by m_neighbor_node_array
    public double [][] m_outgoing_message_buffer;

    public InteriorContourBPMRFNode(CurvilinearObject co) {
        super(co);
    }

    public InteriorContourBPMRFNode(ContourObject cto) {
        super(cto);
    }

    @Override
    public void initializeOutgoingMessageArray() {
        // The outer arrays are reallocated only when the neighbor count changed, but every
        // per-neighbor message is replaced below on each call.
        if((m_outgoing_message_array == null) || (m_outgoing_message_array.length != m_num_neighbors)) {
            m_outgoing_message_array = new double[m_num_neighbors][];
            m_outgoing_message_buffer = new double[m_num_neighbors][];
        }
        for(int neighbor_n = 0;neighbor_n < m_num_neighbors; neighbor_n++) {
            IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)(m_neighbor_node_array[neighbor_n]);
            // A message is sized by the receiving neighbor's state dimension, not by m_st_dim.
            double[] neighbor_outgoing_message = new double[ibpmrfn.getStDim()];
            // All-ones is neutral under the pairwise products that combine incoming messages.
            ArrayUtils.setArrayValues(neighbor_outgoing_message,1.0);
            m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message; // message outgoing to ith neighbor
            m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
        }
    }

    @Override
    public void initializeState() {
        // initialization for BP algorithm
        for (int i = 0; i < m_st_dim; i++) {
            // Uniform start, e.g. 1/3 for each of the 3 states.
            m_belief_vector[i] = 1.0/m_st_dim;
        }
        // initialize outgoing message vectors
        initializeOutgoingMessageArray();
    }

    @Override
    public void normalizeMessages() {
        double sum = 0;
        for(int neighbor_n = 0;neighbor_n < m_num_neighbors; neighbor_n++) {
            double[] message_vector = m_outgoing_message_buffer[neighbor_n];
            ArrayUtils.normalizeArraySumToOne(message_vector);
        }
    }

    @Override
    public void loadNextOutgoingMessages() {
        double sum = 0;
        for(int neighbor_n = 0;neighbor_n < m_num_neighbors; neighbor_n++) {
            // Call only after every node has finished its iteration; copying earlier lets a
            // neighbor read a message from the current round.
            ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n], m_outgoing_message_array[neighbor_n]);
        }
    }

    @Override
    public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
        // Returns the stored array itself, not a copy.
        return m_outgoing_message_array[outgoing_node_i];
    }

    @Override
    public void beliefPropOneIteration() {
        double[] local_belief = new double[m_st_dim];
        double[] collected_neighbor_belief = new double[m_st_dim];
        int i;

        // initial step -- get local belief
        for(i = 0; i< m_st_dim; i++) {
            // With m_obs_dim 1 this is coefficient times observation, e.g. 0.6 * 1.0 = 0.6.
            local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
        }
        // initialize collected neighbor beliefs
        for(i = 0; i < m_st_dim; i++) {
            collected_neighbor_belief[i] = 1.0;
        }
        // generate new belief
        int neighbor_index;
        // The belief uses every incoming message. Each message has length m_st_dim because the
        // neighbor sized it with this node's getStDim.
        for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
            IBeliefPropMRFNode neighbor_node =
                (IBeliefPropMRFNode)(m_neighbor_node_array[neighbor_index]);
            // this is the index of this contour relative to its neighbor
            // which is the same as the neighbor's node index relative to the current node
            double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
            ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
        }
        // Stored unnormalized here; normalizeBeliefs below scales it.
        ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, m_belief_vector);

        // Each outgoing message leaves out the target's own message, so a neighbor does not get
        // its information echoed back.
        for(int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
            IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)(m_neighbor_node_array[n_target_neighbor]);
            // start from the local belief
            for(i = 0; i < m_st_dim; i++) {
                collected_neighbor_belief[i] = local_belief[i];
            }
            for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
// if the neighbor is the current target, skip it
                if(neighbor_index != n_target_neighbor) {
                    IBeliefPropMRFNode neighbor_node =
                        (IBeliefPropMRFNode)(m_neighbor_node_array[neighbor_index]);
                    double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
                    ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
                }
            }
            // max-product message to the target neighbor, written to the buffer
            int target_neighbor_st_dim = target_neighbor.getStDim();
            // Max-product: for each target state, take the maximum over this node's states of
            // collected belief times the pairwise potential [neighbor][target state][own state].
            // For example, collected {0.2, 0.5} and potentials {1.0, 0.4} give max(0.2, 0.2) =
            // 0.2.
            for(int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
                // Starting at 0 means a product that is not positive never raises the entry.
                m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0;
                for(i = 0; i < m_st_dim; i++) {
                    m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
                        Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
                        collected_neighbor_belief[i]*
                        m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
                }
            }
        } // of for(int n_target_neighbor = 0;n_target_neighbor < m_num_neighbors;.....
        // This runs after all buffers are written, so it normalizes the messages computed this
        // round.
        normalizeBeliefs();
        normalizeMessages();
    }

    /**
     * Prints one iteration step by step into local arrays, leaving the belief, messages and buffer
     * unchanged. Like beliefPropOneIteration, it normalizes each message it computes. The
     * message array must be initialized first.
     */
    public void beliefPropTest() {
        double[] local_belief = new double[m_st_dim];
        double[] collected_neighbor_belief = new double[m_st_dim];
        int i;
        // initial step -- get local belief
        for(i = 0; i< m_st_dim; i++) {
            local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
        }
        // initialize collected  neighbor beliefs
        for(i = 0; i < m_st_dim; i++) {
            collected_neighbor_belief[i] = 1.0;
        }
        // generate new belief
        DebugOutput.println("generating new belief:    ");
        int neighbor_index;
        for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
            IBeliefPropMRFNode neighbor_node =
                (IBeliefPropMRFNode)(m_neighbor_node_array[neighbor_index]);
            // this is the index of this contour relative to its neighbor
            // which is the same as the neighbor's node index relative to the current node
            double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
            DebugOutput.print("neighbor: " + neighbor_index +" "+ neighbor_node.toString());
            ArrayUtils.print1dArray(neighbor_message);
            ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
        }
        DebugOutput.print("local belief:     ");
        ArrayUtils.print1dArray(local_belief);
        double[] standin_m_belief_vector = new double[m_st_dim];
        ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, standin_m_belief_vector);
        ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
        // Print precision goes to 4 digits and is set to 2 at the end, not restored to its earlier
        // value.
        ArrayUtils.setDoubleNDigits(4);
        DebugOutput.print("resulting belief_vector:   ");
        ArrayUtils.print1dArray(standin_m_belief_vector);

        DebugOutput.print("Generating outgoing messages: ");
        double[][] standin_m_outgoing_message_array = new double[m_outgoing_message_array.length][];
        for(int jj = 0; jj<m_outgoing_message_array.length; jj++) {
            standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
        }

        for(int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
            IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)(m_neighbor_node_array[n_target_neighbor]);
            DebugOutput.println("To target_neighbor: "+ n_target_neighbor + " " + target_neighbor.toString());
            // start from the local belief
            for(i = 0; i < m_st_dim; i++) {
                collected_neighbor_belief[i] = local_belief[i];
            }
            DebugOutput.println("local_belief: ");
            ArrayUtils.print1dArray(collected_neighbor_belief);

            for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
// if the neighbor is the current target, skip it
                if(neighbor_index != n_target_neighbor) {
                    IBeliefPropMRFNode neighbor_node =
                        (IBeliefPropMRFNode)(m_neighbor_node_array[neighbor_index]);
                    double[] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
                    ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
                }
            }
            DebugOutput.println("after integration of input messages: ");
            ArrayUtils.print1dArray(collected_neighbor_belief);
            int target_neighbor_st_dim = target_neighbor.getStDim();
            for(int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
                standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0;
                for(i = 0; i < m_st_dim; i++) {
                    standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                        collected_neighbor_belief[i]*
                        m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
                }
            }
            DebugOutput.println("outgoing message: ");
            ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
            ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
        }
        ArrayUtils.setDoubleNDigits(2);
    }

}
