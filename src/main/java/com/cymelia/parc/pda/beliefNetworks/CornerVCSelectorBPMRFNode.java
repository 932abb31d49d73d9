/*
 * Runs damped max-product belief propagation for a node whose states come one per neighbor of an
 * end-contour node. Each beliefPropOneIteration call reads the messages its neighbors publish
 * through getOutgoingMessageToNodeI and updates the belief vector. It then writes new messages
 * into a buffer, which is normalized and smoothed against the published ones.
 * loadNextOutgoingMessages publishes the buffer, so neighbors reading during a sweep still see the
 * previous messages. initializeState must run first so the message arrays exist and hold ones;
 * beliefPropTest repeats the computation with printing and leaves the node's state untouched.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * The class describes a vertex classification selector belief propagation mrf node.
 */
public class CornerVCSelectorBPMRFNode extends CornerVCSelectorMRFNode implements IBeliefPropMRFNode {

    /**
     * Messages currently published to neighbors, one row per neighbor index, each row as long as
     * that neighbor's state dimension; neighbors read them through getOutgoingMessageToNodeI.
     */
    public double[][] m_outgoing_message_array;
    /**
     * Messages computed during the current iteration, kept apart so this node's updates do not
     * change what neighbors read until loadNextOutgoingMessages runs.
     */
    public double[][] m_outgoing_message_buffer;
    /**
     * Copy of the published messages taken by smoothMessages and used as the old term of its
     * blend.
     */
    public double[][] m_previous_outgoing_message_array;


    public CornerVCSelectorBPMRFNode (EndContourMRFNode ecmrfn) {
        super (ecmrfn);
    }
    public void initializeOutgoingMessageArray () {
        // The outer arrays are reallocated only when the neighbor count changed, but every row is
        // replaced in the loop below either way.
        if (m_outgoing_message_array == null ||
            m_outgoing_message_array.length != m_num_neighbors) {
            m_outgoing_message_array = new double[m_num_neighbors][];
            m_outgoing_message_buffer = new double[m_num_neighbors][];
            m_previous_outgoing_message_array = new double[m_num_neighbors][];
        }
        for (int neighbor_n=0; neighbor_n<m_num_neighbors; ++neighbor_n) {
            // Each neighbor must implement IBeliefPropMRFNode or the cast fails; rows start at
            // 1.0, the neutral value for the products built in beliefPropOneIteration.
            IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_n];
            double[] neighbor_outgoing_message = new double[ibpmrfn.getStDim()];
            ArrayUtils.setArrayValues (neighbor_outgoing_message, 1.0);
            m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
            m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];            
            double[] neighbor_previous_outgoing_message = new double[ibpmrfn.getStDim()];
            ArrayUtils.setArrayValues (neighbor_previous_outgoing_message, 1.0);
            m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
        }
    }
    public void initializeState () {
        for (int i=0; i<m_st_dim; ++i) {
            // Uniform start, for instance 0.25 per state with four states.
            m_belief_vector[i] = 1.0/m_st_dim;
        }
        initializeOutgoingMessageArray();
    }
    /**
     * Scales each buffered message so it sums to one. An all-zero message divides by zero and
     * becomes NaN.
     */
    public void normalizeMessages () {
        double sum = 0.0f;
        for (int neighbor_n=0; neighbor_n<m_num_neighbors; ++neighbor_n) {
            sum = 0.0f;
            double[] message_vector = m_outgoing_message_buffer[neighbor_n];
            // Row lengths follow each neighbor's state dimension, so rows may differ in length.
            final int neighbor_dim = message_vector.length;
            int i;
            for (i=0; i<neighbor_dim; ++i) {
                sum += message_vector[i];
            }
            for (i=0; i<neighbor_dim; ++i) {
                message_vector[i] /= sum;
            }
        }
    }

    // copies the outgoing message buffer over to the array of outgoing messages.
    public void loadNextOutgoingMessages () {
        double sum = 0.0f;
        for (int neighbor_n=0; neighbor_n<m_num_neighbors; ++neighbor_n) {
            ArrayUtils.copy1dArray (m_outgoing_message_buffer[neighbor_n],
                                    m_outgoing_message_array [neighbor_n]);
        }
    }
    // method that gets called by the recipient of the message
    public double[] getOutgoingMessageToNodeI (int outgoing_node_i) {
        // Returns the row itself, so the caller reads the live published message; outgoing_node_i
        // is the caller's position in this node's neighbor list.
        return m_outgoing_message_array[outgoing_node_i];
    }
    // this method does not require neighbors in any particular order
    public void beliefPropOneIteration () {
        double[] local_belief = new double[m_st_dim];
        double[] collected_neighbor_belief = new double[m_st_dim];
        int i;
        int neighbor_index;
        // local_belief = local_obs_potential_coeff_array . obs_vector
        for (i=0; i<m_st_dim; ++i) {
            // One dot product per state, of that state's coefficient row with the observation
            // vector.
            local_belief[i] = ArrayUtils.aDotB (m_local_obs_potential_coeff_array[i],
                                                m_obs_vector);
        }
        // collected_neighbors_belief = 1 * outgoing_message_array
        for (i=0; i<m_st_dim; ++i) {
            collected_neighbor_belief[i] = 1.0f;
        }
        for (neighbor_index=0; neighbor_index<m_num_neighbors; ++neighbor_index) {
            IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
            final double[] neighbor_message =
                neighbor_node.getOutgoingMessageToNodeI (m_i_am_ith_to_neighbor_array[neighbor_index]);
            ArrayUtils.multiplyArrayEntriesPairwise (neighbor_message,
                                                     collected_neighbor_belief);
        }
        // update the belief_vector
        ArrayUtils.multiplyArrayEntriesPairwise (local_belief,
                                                 collected_neighbor_belief,
                                                 m_belief_vector);
        // collect and send next messages outgoing to each neighbor
        for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; ++n_target_neighbor) {
            IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
            // first recreate collected_neighbor_belief
            for (i=0; i<m_st_dim; ++i) {
                collected_neighbor_belief[i] = local_belief[i];
            }
            // The target's own message is left out so that what it sent is not echoed back to it.
            for (neighbor_index=0; neighbor_index<m_num_neighbors; ++neighbor_index) {
                if (neighbor_index != n_target_neighbor) {
                    IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
                    final double[] neighbor_message =
                        neighbor_node.getOutgoingMessageToNodeI (m_i_am_ith_to_neighbor_array[neighbor_index]);
                    ArrayUtils.multiplyArrayEntriesPairwise (neighbor_message,
                                                             collected_neighbor_belief);
                }
            }
            // collected_neighbor_belief = m_nrbeta*collected_neighbor_belief + (1-m_nrbeta)*m_belief_vector
            for (i=0; i<m_st_dim; ++i) {
                // Damping toward the current belief: with m_nrbeta 0.8, a product of 0.5 and a
                // belief of 0.25 give 0.4 + 0.05 = 0.45; at m_nrbeta 1 the plain leave-one-out
                // product is used.
                collected_neighbor_belief[i] = m_nrbeta*collected_neighbor_belief[i] + (1.0-m_nrbeta)*m_belief_vector[i];
            }
            final int target_neighbor_st_dim = target_neighbor.getStDim();
            // Max-product step: entry j is the largest, over this node's states i, of collected[i]
            // times the pairwise coefficient at [target][j][i]. For collected [0.2, 0.8] and
            // coefficients [0.5, 0.1] it is max(0.1, 0.08) = 0.1. Starting from zero means an
            // entry whose products are all negative ends at zero.
            for (int neighbor_state_i=0; neighbor_state_i < target_neighbor_st_dim; ++neighbor_state_i) {
                m_outgoing_message_buffer [n_target_neighbor][neighbor_state_i] = 0.0f;
                for (i=0; i<m_st_dim; ++i) {
                    m_outgoing_message_buffer [n_target_neighbor][neighbor_state_i] =
                        Fmath.max (m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
                                   collected_neighbor_belief[i] *
                                   m_neighbor_pairwise_potential_coeff_array [n_target_neighbor][neighbor_state_i][i]);
                }
            }
        }
        // Normalization comes before smoothing, so the blend works on a sum-to-one new message;
        // the result stays in the buffer until loadNextOutgoingMessages publishes it.
        normalizeBeliefs();
        normalizeMessages();
        // now foreach message_buffer -> message_array we'll do a smoothing operation
        smoothMessages();
    }
    /**
     * With m_msalpha 0.5, a new value of 0.6 and a previous value of 0.2 give 0.4. Previous first
     * takes the currently published message, so this must run before loadNextOutgoingMessages
     * overwrites it.
     */
    public void smoothMessages () {
        // now foreach message_buffer -> message_array we'll do a smoothing operation
        for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; ++n_target_neighbor) {
            IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
            // Only the first getStDim entries of each row are touched, matching the lengths
            // allocated in initializeOutgoingMessageArray.
            final int target_neighbor_st_dim = target_neighbor.getStDim();
            for (int neighbor_state_i=0; neighbor_state_i < target_neighbor_st_dim; ++neighbor_state_i) {
                m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
                    m_outgoing_message_array[n_target_neighbor][neighbor_state_i];                    
                m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
                    m_msalpha * m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] +
                    (1.0 - m_msalpha) * m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
                }
            }        
    }
    /**
     * Recomputes one iteration's belief and outgoing messages into local arrays and prints each
     * step through DebugOutput and ArrayUtils, leaving the node's belief and message arrays
     * unchanged. Unlike beliefPropOneIteration it applies neither the m_nrbeta blend nor
     * smoothing. It normalizes the belief and each message to sum to one before printing them.
     */
    public void beliefPropTest () {
        double[] local_belief = new double[m_st_dim];
        double[] collected_neighbor_belief = new double[m_st_dim];
        int i;
        int neighbor_index;
        // local_belief = local_obs_potential_coeff_array . obs_vector
        for (i=0; i<m_st_dim; ++i) {
            local_belief[i] = ArrayUtils.aDotB (m_local_obs_potential_coeff_array[i],
                                                m_obs_vector);
        }
        // collected_neighbors_belief = 1 * outgoing_message_array
        for (i=0; i<m_st_dim; ++i) {
            collected_neighbor_belief[i] = 1.0f;
        }
        com.cymelia.parc.pda.util.DebugOutput.println (toString() + " generating new belief:    ");
        for (neighbor_index=0; neighbor_index<m_num_neighbors; ++neighbor_index) {
            IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
            final double[] neighbor_message =
                neighbor_node.getOutgoingMessageToNodeI (m_i_am_ith_to_neighbor_array[neighbor_index]);
            com.cymelia.parc.pda.util.DebugOutput.print ("neighbor: " +
                                                       neighbor_index + " " +
                                                       neighbor_node.toString());
            ArrayUtils.print1dArray (neighbor_message);
            ArrayUtils.multiplyArrayEntriesPairwise (neighbor_message,
                                                     collected_neighbor_belief);
        }
        com.cymelia.parc.pda.util.DebugOutput.print ("local belief:     ");
        ArrayUtils.print1dArray (local_belief);
        double[] standin_m_belief_vector = new double[m_st_dim];
        ArrayUtils.multiplyArrayEntriesPairwise (local_belief,
                                                 collected_neighbor_belief,
                                                 standin_m_belief_vector);
        ArrayUtils.normalizeArraySumToOne (standin_m_belief_vector);
        // Four digits are set for printing the belief and messages; the end of the method sets
        // two.
        ArrayUtils.setDoubleNDigits (4);
        com.cymelia.parc.pda.util.DebugOutput.print ("resulting belief_vector:   ");
        ArrayUtils.print1dArray (standin_m_belief_vector);

        
        com.cymelia.parc.pda.util.DebugOutput.print ("Generating outgoing messages: ");
        // Shaped like the published messages, so each row length matches its neighbor's state
        // dimension once initializeOutgoingMessageArray has run.
        double[][] standin_m_outgoing_message_array =
            new double[m_outgoing_message_array.length][];
        for (int jj = 0; jj < m_outgoing_message_array.length; ++jj) {
            standin_m_outgoing_message_array[jj] =
                new double[m_outgoing_message_array[jj].length];
        }
        for (int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; ++n_target_neighbor) {
            IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];

            com.cymelia.parc.pda.util.DebugOutput.println ("To target_neighbor: " + n_target_neighbor + " " + target_neighbor.toString());
            for (i=0; i<m_st_dim; ++i) {
                collected_neighbor_belief[i] = local_belief[i];
            }
            com.cymelia.parc.pda.util.DebugOutput.println ("local_belief: ");
            ArrayUtils.print1dArray (collected_neighbor_belief);
            for (neighbor_index=0; neighbor_index<m_num_neighbors; ++neighbor_index) {
                if (neighbor_index != n_target_neighbor) {
                    IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
                    final double[] neighbor_message =
                        neighbor_node.getOutgoingMessageToNodeI (m_i_am_ith_to_neighbor_array[neighbor_index]);
                    ArrayUtils.multiplyArrayEntriesPairwise (neighbor_message,
                                                             collected_neighbor_belief);
                }
            }
            com.cymelia.parc.pda.util.DebugOutput.println ("after integration of input messages: ");
            ArrayUtils.print1dArray (collected_neighbor_belief);
            final int target_neighbor_st_dim = target_neighbor.getStDim();
            for (int neighbor_state_i=0; neighbor_state_i < target_neighbor_st_dim; ++neighbor_state_i) {
                standin_m_outgoing_message_array [n_target_neighbor][neighbor_state_i] = 0.0f;
                for (i=0; i<m_st_dim; ++i) {
                    standin_m_outgoing_message_array [n_target_neighbor][neighbor_state_i] =
                        Fmath.max (standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                                   collected_neighbor_belief[i] *
                                   m_neighbor_pairwise_potential_coeff_array [n_target_neighbor][neighbor_state_i][i]);
                }
            }
            com.cymelia.parc.pda.util.DebugOutput.println ("outgoing message: ");
            ArrayUtils.normalizeArraySumToOne (standin_m_outgoing_message_array[n_target_neighbor]);
            ArrayUtils.print1dArray (standin_m_outgoing_message_array[n_target_neighbor]);
        }
        ArrayUtils.setDoubleNDigits (2);
    }

}
