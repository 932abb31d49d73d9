/*
 * Runs belief propagation on the four-state selector node, with two message tables per neighbour.
 * getOutgoingMessageToNodeI serves m_outgoing_message_array to neighbours. beliefPropOneIteration
 * writes new messages only into m_outgoing_message_buffer and then normalises that buffer.
 * loadNextOutgoingMessages is the step that transfers the buffer, so in one sweep every node reads
 * the previous round's messages. Outgoing messages take a maximum over this node's states rather
 * than a sum. The arrays must be set up by initializeOutgoingMessageArray after all links exist.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * This class is the implementation of a node in an MRF that allows another
 * nodes in an MRF to be selected by one of two selector variables.
 */
public class TwoWaySelectorBPMRFNode extends TwoWaySelectorMRFNode implements IBeliefPropMRFNode {
  /**
   * The superclass builds both links. No message storage exists until
   * initializeOutgoingMessageArray is called.
   */
  public TwoWaySelectorBPMRFNode(IMRFNode choice_node_1, double[][] energy_matrix_1,
                                 IMRFNode choice_node_2, double[][] energy_matrix_2) {
    super(choice_node_1, energy_matrix_1, choice_node_2, energy_matrix_2);
  }

  // m_outgoing_message_array[neighbor_n][n_neighbor_state]
  public double[][] m_outgoing_message_array;
  /**
   * This buffer holds the messages computed by the latest iteration; neighbours never read it
   * directly.
   */
  public double[][] m_outgoing_message_buffer;

  /**
   * The outer arrays are reallocated only when they are missing or the neighbour count has
   * changed. Every call still replaces each inner vector, so messages restart as all ones, sized
   * to that neighbour's state count. Every neighbour must implement IBeliefPropMRFNode.
   */
  public void initializeOutgoingMessageArray() {
    if (m_outgoing_message_array == null ||
          m_outgoing_message_array.length != m_num_neighbors) {
      m_outgoing_message_array = new double[m_num_neighbors][];
      m_outgoing_message_buffer = new double[m_num_neighbors][];
    }

    for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      IBeliefPropMRFNode ibpmrfn =
          ((IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n]);
      double[] neighbor_outgoing_message = new double[ibpmrfn.getStDim()];

      ArrayUtils.setArrayValues(neighbor_outgoing_message, 1.0);
      m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
      m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
    }
  }

  /**
   * With four states, each belief entry resets to 0.25. The messages are also reset to all ones.
   */
  public void initializeState() {
    for (int i = 0; i < m_st_dim; i++) {
      m_belief_vector[i] = 1.0 / (double) m_st_dim; //init each st. val to unif. prob.
    }

    initializeOutgoingMessageArray();
  }

  /**
   * Scales each newly buffered message in m_outgoing_message_buffer to sum to one; for example,
   * {2, 6} becomes {0.25, 0.75}. A message whose entries sum to zero divides by zero and becomes NaN.
   */
  public void normalizeMessages() {
    //Normalize outgoing messages
    double sum = 0.0;

    for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      sum = 0;

      double[] message_vector = m_outgoing_message_buffer[neighbor_n];
      int neighbor_dim = message_vector.length;
      int i;

      for (i = 0; i < neighbor_dim; i++) {
        sum += message_vector[i];
      }

      // Only the buffer is normalised here. Neighbours see the result only after
      // loadNextOutgoingMessages.
      for (i = 0; i < neighbor_dim; i++) {
        message_vector[i] = message_vector[i] / sum;
      }
    }
  }

  /**
   * Until this runs, neighbours calling getOutgoingMessageToNodeI read m_outgoing_message_array,
   * not the messages just computed into the buffer.
   */
  public void loadNextOutgoingMessages() {
    // Load the buffer
    double sum = 0;

    for (int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n],
                             m_outgoing_message_array[neighbor_n]);
    }
  }

  /**
   * The index is the caller's slot in this node's neighbour list. Callers get it from their
   * m_i_am_ith_to_neighbor_array. The stored vector itself is returned.
   */
  public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
    return m_outgoing_message_array[outgoing_node_i];
  }

  /**
   * The belief is the local potential times every incoming message. For each neighbour, the
   * outgoing entry for neighbour state j is the maximum over own states i of collected[i] times
   * potential[neighbour][j][i]. Here collected is the local potential times the messages from all
   * other neighbours. For example, collected {0.2, 0.8} with potentials {0.5, 0.25} gives max(0.1,
   * 0.2) = 0.2.
   */
  public void beliefPropOneIteration() {
    //Loop through all the neighbors and compute the outgoing messages:
    double[] local_belief = new double[m_st_dim];
    double[] collected_neighbor_belief = new double[m_st_dim];
    double[] neighbor_message;
    int i;
    int neighbor_index;

    //setup local belief vector without integrating the neighbor messages:
    for (i = 0; i < m_st_dim; i++) {
      // With one observation entry that starts at 1.0, this dot product is just the state's single
      // potential coefficient.
      local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],
                                         m_obs_vector);
    }

    //collect neighbor messages:
    for (i = 0; i < m_st_dim; i++) {
      // Ones act as the identity for the pairwise products that follow.
      collected_neighbor_belief[i] = 1;
    }

    for (neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
      IBeliefPropMRFNode neighbor_node =
          ((IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index]);
      // m_i_am_ith_to_neighbor_array picks this node's slot in the neighbour's list, so the
      // message meant for this node is fetched.
      neighbor_message =
          neighbor_node.getOutgoingMessageToNodeI(
                                                 m_i_am_ith_to_neighbor_array[neighbor_index]);
      ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,
                                              collected_neighbor_belief);
    }

    //incorporate local belief info to get node's belief
    ArrayUtils
        .multiplyArrayEntriesPairwise(local_belief,
                                      collected_neighbor_belief,
                                      m_belief_vector);

    int n_target_neighbor;

    for (n_target_neighbor = 0; n_target_neighbor < m_num_neighbors;
         n_target_neighbor++) {
      IBeliefPropMRFNode target_neighbor =
          ((IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor]);

      //re-copy the local belief pot.:
      for (i = 0; i < m_st_dim; i++) {
        // The vector is reused for every target, so it must be reset to the local potential each
        // time. Otherwise messages from earlier targets would pile up.
        collected_neighbor_belief[i] = local_belief[i];
      }

      //gather all neighbor messages, except from target_neighbor
      for (neighbor_index = 0; neighbor_index < m_num_neighbors;
           neighbor_index++) {
        // Leaving out the target's own message keeps a neighbour from getting its own information
        // echoed back.
        if (neighbor_index != n_target_neighbor) {
          IBeliefPropMRFNode neighbor_node =
              ((IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index]);
          neighbor_message =
              neighbor_node.getOutgoingMessageToNodeI(
                                                     m_i_am_ith_to_neighbor_array[neighbor_index]);
          ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,
                                                  collected_neighbor_belief);
        }
      }

      //now we have collected belief info. for all but this target_neighbor,
      //compute outgoing message to this node.
      int neighbor_state_i;
      // The message length follows the target's state count, which can differ from this node's
      // four states.
      int target_neighbor_st_dim = target_neighbor.getStDim();

      for (neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim;
           neighbor_state_i++) {
        m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
            0.0;

        for (i = 0; i < m_st_dim; i++) {
          m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
              Fmath.max(
                   m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
                   collected_neighbor_belief[i]
                   * m_neighbor_pairwise_potential_coeff_array[
                   n_target_neighbor][neighbor_state_i][i]);
        }
      }
    }

    // Normalize beliefs and messages:
    normalizeBeliefs();
    // Beliefs and buffered messages are normalised together at the end. m_outgoing_message_array
    // is untouched until loadNextOutgoingMessages.
    normalizeMessages();
  }

  //test method that prints the steps in ones belief propagation iteration.
  public void beliefPropTest() {
    double[] local_belief = new double[m_st_dim];
    double[] collected_neighbor_belief = new double[m_st_dim];
    double[] neighbor_message;

    int i;
    int neighbor_index;

    //setup local belief vector without integrating the neighbor messages:
    for (i = 0; i < m_st_dim; i++) {
      local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i],
                                         m_obs_vector);
    }

    //collect neighbor messages:
    for (i = 0; i < m_st_dim; i++) {
      collected_neighbor_belief[i] = 1;
    }

    DebugOutput.println(toString() + " generating new belief:    ");

    for (neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
      IBeliefPropMRFNode neighbor_node =
          ((IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index]);
      neighbor_message =
          neighbor_node.getOutgoingMessageToNodeI(
                                                 m_i_am_ith_to_neighbor_array[neighbor_index]);
      DebugOutput.print("neighbor: " + neighbor_index + " "
                        + neighbor_node.toString());
      ArrayUtils.print1dArray(neighbor_message);
      ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,
                                              collected_neighbor_belief);
    }

    DebugOutput.print("local belief:     ");
    ArrayUtils.print1dArray(local_belief);

    double[] standin_m_belief_vector = new double[m_st_dim];
    ArrayUtils.multiplyArrayEntriesPairwise(local_belief,
                                            collected_neighbor_belief,
                                            standin_m_belief_vector);
    ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);

    // The print precision is raised to 4 digits for this trace and set to 2 at the end, whatever
    // it was before.
    ArrayUtils.setDoubleNDigits(4);
    DebugOutput.print("resulting belief_vector:   ");
    ArrayUtils.print1dArray(standin_m_belief_vector);

    DebugOutput.println("Generating outgoing messages: ");

    int n_target_neighbor;
    double[][] standin_m_outgoing_message_array =
        new double[m_outgoing_message_array.length][];
    for (int jj = 0; jj < m_outgoing_message_array.length; jj++) {
      standin_m_outgoing_message_array[jj] =
          new double[m_outgoing_message_array[jj].length];
    }

    for (n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
      IBeliefPropMRFNode target_neighbor =
          ((IBeliefPropMRFNode) m_neighbor_node_array[n_target_neighbor]);
      DebugOutput.println("To target_neighbor: " + n_target_neighbor + " "
                          + target_neighbor.toString());
      //re-copy the local belief pot.:
      for (i = 0; i < m_st_dim; i++) {
        collected_neighbor_belief[i] = local_belief[i];
      }

      DebugOutput.println("local_belief: ");
      ArrayUtils.print1dArray(collected_neighbor_belief);
      //gather all neighbor messages, except from target_neighbor
      for (neighbor_index = 0; neighbor_index < m_num_neighbors;
           neighbor_index++) {
        if (neighbor_index != n_target_neighbor) {
          IBeliefPropMRFNode neighbor_node =
              ((IBeliefPropMRFNode) m_neighbor_node_array[neighbor_index]);
          neighbor_message =
              neighbor_node.getOutgoingMessageToNodeI(
                                                     m_i_am_ith_to_neighbor_array[neighbor_index]);
          ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message,
                                                  collected_neighbor_belief);
        }
      }

      DebugOutput.println("after integration of input messages: ");
      ArrayUtils.print1dArray(collected_neighbor_belief);

      //now we have collected belief info. for all but this target_neighbor,
      //compute outgoing message to this node.
      int neighbor_state_i;
      int target_neighbor_st_dim = target_neighbor.getStDim();

      for (neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim;
           neighbor_state_i++) {
        standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
            0.0;

        for (i = 0; i < m_st_dim; i++) {
          standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
              Fmath.max(
                   standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                   collected_neighbor_belief[i]
                   * m_neighbor_pairwise_potential_coeff_array[
                   n_target_neighbor][neighbor_state_i][i]);
        }
      }

      DebugOutput.println("outgoing message: ");

      // Each message is normalised as soon as it is built, unlike beliefPropOneIteration, which
      // normalises all of them afterwards.
      ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[
                                        n_target_neighbor]);
      ArrayUtils.print1dArray(standin_m_outgoing_message_array[
                              n_target_neighbor]);
    }

    // This leaves the shared ArrayUtils print precision at 2 digits.
    ArrayUtils.setDoubleNDigits(2);
  }
}
