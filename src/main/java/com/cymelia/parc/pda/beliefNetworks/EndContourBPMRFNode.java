package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Belief-propagation version of the end node. Neighbors read this node's live messages during an
 * iteration, while new messages go to a buffer. This keeps every node in a sweep working from the
 * previous round's messages until loadNextOutgoingMessages publishes them.
 */
public class EndContourBPMRFNode extends EndContourMRFNode implements IBeliefPropMRFNode{

  public EndContourBPMRFNode(SimpleEndToken set) { super(set); }

  // one outgoing message per neighbor, plus a buffer for the next messages
  // and the previous messages used for smoothing

  public double m_outgoing_message_array[][];
  public double m_outgoing_message_buffer[][];
  public double m_previous_outgoing_message_array[][];

  /**
   * Must run after all neighbors have been added, because sizes follow m_num_neighbors. Every
   * neighbor must implement IBeliefPropMRFNode, or the cast throws. Outer arrays are reallocated
   * only when the neighbor count changed. Inner arrays are always replaced, and the messages
   * restart at all ones, which leaves products unchanged.
   */
  public void initializeOutgoingMessageArray() {
    if((m_outgoing_message_array == null)
       || (m_outgoing_message_array.length != m_num_neighbors)) {
      // message stuff
      m_outgoing_message_array = new double[m_num_neighbors][];
      // keep an array of the last state of the messages for smoothing
      m_previous_outgoing_message_array = new double[m_num_neighbors][];
      // buffer
      m_outgoing_message_buffer = new double[m_num_neighbors][];
    }
    for(int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      // each message is sized to the receiving neighbor's state dimension
      IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_n];
      // Sized by the receiver's state count, not this node's, since the message is indexed by the
      // receiver's states.
      double neighbor_outgoing_message[] = new double[ibpmrfn.getStDim()];
      ArrayUtils.setArrayValues(neighbor_outgoing_message, 1.0);
      m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
      // buffer stuff
      m_outgoing_message_buffer[neighbor_n] = new double[ibpmrfn.getStDim()];
      // keep an array of the last state of the messages for smoothing
      double neighbor_previous_outgoing_message[] = new double[ibpmrfn.getStDim()];
      ArrayUtils.setArrayValues(neighbor_previous_outgoing_message, 1.0);
      m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
    }
  }
  
  /**
   * Uniform start, e.g. 12 states gives 1/12 each, and resets every message to ones.
   */
  public void initializeState() {
    for(int i = 0; i < m_st_dim; i++) {
      m_belief_vector[i] = 1.0 / (double)m_st_dim;
    }
    initializeOutgoingMessageArray();
  }

  /**
   * Acts on the buffered messages; the live messages that neighbors currently read are left as they are.
   */
  public void normalizeMessages() { 
    double sum = 0.0;
    for(int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      double message_vector[] = m_outgoing_message_buffer[neighbor_n];
      ArrayUtils.normalizeArraySumToOne(message_vector);
    }
  }

  /**
   * Publishes the buffered messages. Call this only once every node has run its iteration;
   * otherwise some nodes read new messages and some read old ones in the same round.
   */
  public void loadNextOutgoingMessages() {
    double sum = 0.0;
    for(int neighbor_n = 0; neighbor_n < m_num_neighbors; neighbor_n++) {
      ArrayUtils.copy1dArray(m_outgoing_message_buffer[neighbor_n],
                             m_outgoing_message_array[neighbor_n]);
    }
  }

  /**
   * The index is the receiver's position in this node's neighbor list. The live array is returned
   * itself, so callers must not modify it.
   */
  public double[] getOutgoingMessageToNodeI(int outgoing_node_i) {
    return m_outgoing_message_array[outgoing_node_i];
  }

  /**
   * One max-product step. This updates the belief vector and the message buffer, but not the live
   * messages.
   */
  public void beliefPropOneIteration() {
    double local_belief[] = new double[m_st_dim];
    double collected_neighbor_belief[] = new double[m_st_dim];
    int i;

    for(i = 0; i < m_st_dim; i++) {
      // With one observation of value 1.0, this is the state's local potential: 1.0 if allowed,
      // 0.0 if ruled out.
      local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
    }

    // step one. generate a full belief, with each node allowed to contribute.
    for(i = 0; i < m_st_dim; i++) {  collected_neighbor_belief[i] = 1.0; }
    // integrate each neighbor message
    int neighbor_index;
    for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
      IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
      // we need the outgoing message from the neighbor destined for this node.
      double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
      // apply the inference process
      ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
    }
    // integrate the local observation node's belief

    ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, m_belief_vector);

      // now generate new outgoing messages
    // for each target downstream neighbor, recompute belief, minus the contribution from that neighbor.
    for(int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
      // Leaving out the target's own message keeps it from being echoed back to the target.
      IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
      
        // restart from the local belief
      for(i = 0; i < m_st_dim; i++) {
        collected_neighbor_belief[i] = local_belief[i];
      }
      // integrate each neighbor message except the target receiving neighbor
      for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
        if(neighbor_index != n_target_neighbor) {
          IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
          // we need the outgoing message from the neighbor destined for this node.
          double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
          ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
        }
      }
      // blend with the full belief, weighted by m_nrbeta
      for(i = 0; i < m_st_dim; i++) {
        // With m_nrbeta 1 this is the plain message; lower values mix in the full belief, which
        // still contains the target's message. Example: beta 0.8, excluded 0.5, full 0.25 gives
        // 0.45. The full belief is not yet normalized at this point, so the mix uses raw products.
        collected_neighbor_belief[i] = m_nrbeta * collected_neighbor_belief[i] + (1.0 - m_nrbeta) * m_belief_vector[i];
      }
     // maxproduct
      // the message stored is for the downstream target neighbor
      int target_neighbor_st_dim = target_neighbor.getStDim();
      // Starting each entry at 0.0 assumes the products are nonnegative. The potentials are
      // indexed [target][target state][this state].
      for(int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
        // initialize the receiving vector location
        m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0.0;
        // take the maximum over this node's states of the collected neighbor belief (minus the targeted
        // receiving neighbor) times the pairwise potential function mapping from the receiving neighbor node's
        // state to the current node.
        for(i = 0; i < m_st_dim; i++) {
            // the potentials are in the form: [receiving_state][sending_state]
            m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
              Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
                        collected_neighbor_belief[i] *
                        m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
          }
      }
    }
    // Normalizing and smoothing must follow the computation; smoothing must also run before
    // loadNextOutgoingMessages overwrites the live array.
    normalizeBeliefs();
    normalizeMessages();
    smoothMessages();
  }

  /**
   * Buffer becomes alpha times new plus (1 - alpha) times previous. Example: alpha 0.5, new 0.6,
   * previous 0.2 gives 0.4.
   */
  public void smoothMessages() {
    for(int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
      IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
      // message smoothing
        // the message stored is for the downstream target neighbor
      int target_neighbor_st_dim = target_neighbor.getStDim();
      for(int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
        // Previous takes the message neighbors read this round, and the new message damps toward it.
        m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
          m_outgoing_message_array[n_target_neighbor][neighbor_state_i];
        m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
          m_msalpha * m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] +
          (1.0 - m_msalpha) * m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i];
      }
    }
  }

  /**
   * Diagnostic replay of an iteration that prints each step. It writes only local arrays, leaves
   * beliefs and messages untouched, and skips the m_nrbeta mix and smoothing.
   */
  public void beliefPropTest() {
    double local_belief[] = new double[m_st_dim];
    double collected_neighbor_belief[] = new double[m_st_dim];
    int i;
    for(i = 0; i < m_st_dim; i++) {
      local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
    }
    // step one. generate a full belief, with each node allowed to contribute.
    for(i = 0; i < m_st_dim; i++) {  collected_neighbor_belief[i] = 1.0; }
    DebugOutput.println(this.toString() + " generating new belief:    ");
    int neighbor_index;
    for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
      IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
      // we need the outgoing message from the neighbor destined for this node.
      double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
      DebugOutput.print("neighbor: " + neighbor_index + " " + neighbor_node.toString());
        ArrayUtils.print1dArray(neighbor_message);
      // apply the inference process
      ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
    }
    DebugOutput.print("local belief:     ");
    ArrayUtils.print1dArray(local_belief);
    double standin_m_belief_vector[] = new double[m_st_dim];
    ArrayUtils.multiplyArrayEntriesPairwise(local_belief, collected_neighbor_belief, standin_m_belief_vector);
    ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
    // More print digits for this trace; the setting is set back to 2 at the end, whatever it was
    // before.
    ArrayUtils.setDoubleNDigits(5);
    DebugOutput.print("resulting belief_vector:   ");
    ArrayUtils.print1dArray(standin_m_belief_vector);
    DebugOutput.print("Generating outgoing messages: ");
    double standin_m_outgoing_message_array[][] = new double[m_outgoing_message_array.length][];
    for (int jj = 0; jj < m_outgoing_message_array.length; jj++) {
      standin_m_outgoing_message_array[jj] = new double[m_outgoing_message_array[jj].length];
    }
    // now generate new outgoing messages
    // for each target downstream neighbor, recompute belief, minus the contribution from that neighbor.
    for(int n_target_neighbor = 0; n_target_neighbor < m_num_neighbors; n_target_neighbor++) {
      IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
      DebugOutput.println("To target_neighbor: " + n_target_neighbor + " " + target_neighbor.toString());
      // restart from the local belief
      for(i = 0; i < m_st_dim; i++) {
        collected_neighbor_belief[i] = local_belief[i];
      }
      DebugOutput.println("local_belief: ");
      ArrayUtils.print1dArray(collected_neighbor_belief);
      // integrate each neighbor message except the target receiving neighbor
      for(neighbor_index = 0; neighbor_index < m_num_neighbors; neighbor_index++) {
        if(neighbor_index != n_target_neighbor) {
          IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
          // we need the outgoing message from the neighbor destined for this node.
          double neighbor_message[] = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
          ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
        }
      }
      DebugOutput.println("after integration of input messages: ");
      ArrayUtils.print1dArray(collected_neighbor_belief);
      // max product
      // the message stored is for the downstream target neighbor
      int target_neighbor_st_dim = target_neighbor.getStDim();
      for(int neighbor_state_i = 0; neighbor_state_i < target_neighbor_st_dim; neighbor_state_i++) {
        // initialize the receiving vector location
        standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0.0;
        // take the maximum over this node's states of the collected neighbor belief (minus the targeted
        // receiving neighbor) times the pairwise potential function mapping from the receiving neighbor node's
        // state to the current node.
        for(i = 0; i < m_st_dim; i++) {
          // the potentials are in the form: [receiving_state][sending_state]
          double problem_number = Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                            collected_neighbor_belief[i] *
  m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
          // Reports the factors of a NaN entry before the maximum absorbs it.
          if(Double.isNaN(problem_number)) {
            DebugOutput.println("  this is NaN: " + problem_number + " collected_neighbor_belief[i]: " + collected_neighbor_belief[i] +
                                " m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]: " +
                               m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
          }
          standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
           Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                      collected_neighbor_belief[i] *
 m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
        }
      }
      DebugOutput.println("outgoing message: ");
      ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
      ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
      ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
    }
    ArrayUtils.setDoubleNDigits(2);
  };
}
