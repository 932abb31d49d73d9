package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

/** corner tie node that implements (max-product) belief-propagation */
public class CornerTieBPMRFNode extends CornerTieMRFNode implements IBeliefPropMRFNode {
   
   /** Outgoing message array: [ith neighboring node as the target node][state of the target node] */
   public double[][] m_outgoing_message_array; // freshly updated

   /** Outgoing message buffer, for when me as "source node" iterates through all the
    *  "target nodes" computing new messages.  These messages must be loaded into
    *  m_outgoing_message_array only when all the message are ready since each message
    *  is a function of the object variable m_belief_vector; so m_belief_vector must not
    *  change value during the computation cycle of messages.  When all messages are stable,
    *  then we can load all the messages into m_outgoing_message_array, which can later be
    *  accessed by the "target node".  [ith neighboring node as the target node][state of the target node] */
   public double[][] m_outgoing_message_buffer; 

   /** [ith neighboring node as the target node][state of the target node] */
   public double [][] m_previous_outgoing_message_array; // state for smoothing
   
   /** construct this node with the two endpoints that it ties */
   public CornerTieBPMRFNode (SimpleEndToken l_set, SimpleEndToken r_set) {
      super(l_set, r_set);
   }
   
   /**
    * Resets every outgoing message to all ones, the multiplicative identity, so a neighbor's first
    * product over incoming messages is unaffected. The outer arrays are rebuilt only when the
    * neighbor count changes, but every row is rebuilt on each call.
    */
   @Override
   public void initializeOutgoingMessageArray () {
      // new belief state --> re-initialize the outgoing message variables
      if ( (m_outgoing_message_array==null) || (m_outgoing_message_array.length!=m_num_neighbors) ) {
         // then set up the belief state variables from scratch 
         m_outgoing_message_array = new double [m_num_neighbors][];
         // Buffer rows are allocated zero-filled; they get values only once beliefPropOneIteration
         // writes them.
         m_outgoing_message_buffer = new double [m_num_neighbors][];
         m_previous_outgoing_message_array = new double [m_num_neighbors][];
      }
      // Each row is sized to the target neighbor's state dimension, not this node's, because a
      // message ranges over the receiver's states. Every entry of m_neighbor_node_array must
      // implement IBeliefPropMRFNode, or the cast throws ClassCastException.
      for (int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
         IBeliefPropMRFNode ibpmrfn = (IBeliefPropMRFNode) m_neighbor_node_array[neighbor_n];
         double neighbor_outgoing_message [] = new double [ibpmrfn.getStDim()];
         ArrayUtils.setArrayValues(neighbor_outgoing_message, 1.0);
         m_outgoing_message_array[neighbor_n] = neighbor_outgoing_message;
         m_outgoing_message_buffer[neighbor_n] = new double [ibpmrfn.getStDim()];
         // Previous messages also start at 1.0, so the first smoothing pass blends the new message
         // with all ones.
         double [] neighbor_previous_outgoing_message = new double [ibpmrfn.getStDim()];
         ArrayUtils.setArrayValues(neighbor_previous_outgoing_message, 1.0);
         m_previous_outgoing_message_array[neighbor_n] = neighbor_previous_outgoing_message;
      }
   }

   /** class-specific initialization of state */
   @Override
   public void initializeState () {
      // Uniform start: with the six states set by CornerTieMRFNode, each entry is 1/6.
      for (int i=0; i<m_st_dim; i++) {
         m_belief_vector[i] = (1.0)/m_st_dim;
      }
      // Messages are reset together with the belief, so a restart does not reuse stale messages.
      initializeOutgoingMessageArray();
   }
   @Override
   public void normalizeMessages () {
      // for scaling to avoid floating point error
      double sum=0.0;
      // Normalizes each buffered message in m_outgoing_message_buffer in place, one message at a
      // time.
      for (int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
         double [] message_vector = m_outgoing_message_buffer [neighbor_n];
         ArrayUtils.normalizeArraySumToOne(message_vector); 
      }
   }

   @Override
   public void loadNextOutgoingMessages () {
      double sum=0.0;
      // Neighbors read m_outgoing_message_array through getOutgoingMessageToNodeI. This step
      // publishes the buffered messages, so it should run only after every node has finished
      // computing the current round.
      for (int neighbor_n=0; neighbor_n<m_num_neighbors; neighbor_n++) {
         ArrayUtils.copy1dArray (m_outgoing_message_buffer [neighbor_n],
                                 m_outgoing_message_array [neighbor_n]);
      }
   }

   @Override
   public double[] getOutgoingMessageToNodeI (int outgoing_node_i) {
      // Returns the live array rather than a copy. The index is this node's position in the
      // caller's own neighbor list.
      return m_outgoing_message_array [outgoing_node_i];
   }
   
   /** compute new belief state and the new outgoing messages.

       The belief of this node is the product of the local belief and all incoming
       neighbor messages.  Each outgoing message is the max, over this node's states,
       of the collected belief (excluding the target neighbor's message) times the
       pairwise potential. */
   @Override
   public void beliefPropOneIteration () {
      double [] local_belief = new double [m_st_dim];
      double [] collected_neighbor_belief = new double [m_st_dim];
      for (int i=0; i<m_st_dim; i++) {
         // Local belief per state is the dot product of that state's coefficient row with the
         // observation vector. With one observation of 1.0, it equals the coefficient.
         local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
      }
      // first, compute the current belief (this is used later for determining states always)
      // set the colleted_neighbor_belief to be multiplicative identity
      for (int i=0; i<m_st_dim; i++) {
         // Starts at 1 so the product over neighbor messages below is a plain product.
         collected_neighbor_belief[i] = 1;
      }
      // product over all neighbor messages
      for (int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
         IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
         // m_i_am_ith_to_neighbor_array[k] is this node's index in neighbor k's list, so the
         // message fetched is the one addressed to this node. It is sized to this node's m_st_dim.
         double [] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
         // aggregate the neighbor messages
         ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
      } // end of neighbor for loop computing aggregated neighbor collected_neighbor_belief
      // now, setup belief vector as product of local belief and neighbor collected_neighbor_belief 
      ArrayUtils.multiplyArrayEntriesPairwise (local_belief, collected_neighbor_belief, m_belief_vector);

      // Loop calculating outoing messages over ALL nodes EXCEPT neighbor i
      // "source_node i" can be thought of as this node from which outgoing messages are sent to target nodes
      for (int n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++) {
         // setup source-node specific local variables
         IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
         // *** figure the collected_neighbor_belief for outgoing message to this target_neighbor, which is product of local
         //        belief with neighbor messages except neighbor messages from this target_neighbor ***
         // compute aggregated input messages:
         // first, setting collected_neighbor_belief to be "local_belief"
         for (int i=0; i<m_st_dim; i++) {
            // Each outgoing message starts from the local belief, not from 1, so the local
            // evidence is counted once per message.
            collected_neighbor_belief[i] = local_belief[i];
         }
         // product over all neighbor msgs exception msgs from the "target_neighbor"
         for (int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
            // Leaving out the target's own message keeps the target's information from being sent
            // straight back to it.
            if (neighbor_index!=n_target_neighbor) { // this means we're not using this target_neighbor as source
               IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
               // Get incoming message from neighbor node
               //    for neighbor with index i, using i_am_ith_to_neighbor_array[i] to find out what my index is at target neighbor in order for neighbor to send me messages
               double [] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
               // aggregate the neighbor messages
               ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
            }
         } // end of neighbor for loop computing aggregated neighbor collected_neighbor_belief
         // integrate momentum term (blend with the current belief)
         for (int i=0; i<m_st_dim; i++) {
            // With m_nrbeta = 1 this is plain max-product. Smaller values pull toward the full
            // belief, which includes the target's message. For example, 0.8*c + 0.2*b.
            collected_neighbor_belief[i] = m_nrbeta * collected_neighbor_belief[i] + (1-m_nrbeta) * m_belief_vector[i];
         }
         // *** max over all source_state_i messages times the pairwise potential to compute the
         //        outgoing message (store temporarily in outgoing message buffer) ***
         // loop over each target_state_i for the target_neighbor for which outgoing message is for
         int target_neighbor_st_dim = target_neighbor.getStDim();
         // The message has one entry per target state. The pairwise potential is indexed [target
         // neighbor][target state][this node's state].
         for (int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++) {
            // loop over to find max
            m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] = 0;
            for (int i=0; i<m_st_dim; i++) {
               m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
                  Fmath.max(m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i],
                            collected_neighbor_belief[i] *
                            m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
            }
         }
      } // end of neighbor loop for computing each outgoing message to n_target_neighbor
      // Normalizing belief, then normalizing messages, then smoothing: smoothing must come last
      // because it reads m_previous_outgoing_message_array and overwrites it.
      normalizeBeliefs (); // normalizing over al states to sum to one to avoid floating point error
      normalizeMessages (); // normalizing over al states to sum to one to *within* each message (since max over combo of messages was figured)
      smoothMessages ();
   } // end of BeliefPropOneIteration
   
   /**
    * Damps each buffered message: alpha*new + (1-alpha)*previous. With m_msalpha = 1 there is no
    * smoothing. For example, alpha 0.5, new 0.4, previous 0.2 gives 0.3.
    */
   public void smoothMessages ()  {
      // loop over each target_neighbor for which outgoing message(s) are for
      for (int n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++) {
         // The stored previous value is the currently published message, not the smoothed one just
         // computed.
         IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
         // how many state dimensions for this target_neighbor
         int target_neighbor_st_dim = target_neighbor.getStDim();
         // loop over each target_state_i for the target_neighbor for which outgoing message is for
         for (int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++) {
            // update old value variable
            m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
               m_outgoing_message_array[n_target_neighbor][neighbor_state_i];
            // For dampening effect, exponential decay of past values:
            // A {1 if no smoothing, <1 if smoothing on} times buffer message value
            // plus B (1-A) times exponential decay of old value
            // A ranges from 1 to 0
            m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i] =
               (m_msalpha * m_outgoing_message_buffer[n_target_neighbor][neighbor_state_i]) +
               ( (1-m_msalpha) * m_previous_outgoing_message_array[n_target_neighbor][neighbor_state_i]);
         } // end of for loop over each target_state_i
      }
   }
   
   /**
    * Diagnostic counterpart of beliefPropOneIteration. It only prints and works on local arrays,
    * leaving the belief and message fields unchanged. It applies neither momentum nor smoothing,
    * so its output can differ from a real iteration.
    */
   public void beliefPropTest () {
      double [] local_belief = new double [m_st_dim];
      double [] collected_neighbor_belief = new double [m_st_dim];
      for (int i=0; i<m_st_dim; i++) {
         local_belief[i] = ArrayUtils.aDotB(m_local_obs_potential_coeff_array[i], m_obs_vector);
      }

      // first, compute the current belief (this is used later for determining states always)
      // set the colleted_neighbor_belief to be multiplicative identity
      for (int i=0; i<m_st_dim; i++) {
         collected_neighbor_belief[i] = 1;
      }
      // product over all neighbor messages
      ArrayUtils.setDoubleNDigits(3);
      DebugOutput.println(this.toString()+" generating new belief:    ");
      for (int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
         IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
         double [] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
         DebugOutput.print("neighbor: "+neighbor_index+" "+neighbor_node.toString());
         ArrayUtils.print1dArray(neighbor_message);
         // aggregate the neighbor messages
         ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
      } // end of neighbor for loop computing aggregated neighbor collected_neighbor_belief
      DebugOutput.print("local belief:     ");
      ArrayUtils.print1dArray(local_belief);      
      double [] standin_m_belief_vector = new double [m_st_dim];
      // now, setup belief vector as product of local belief and neighbor collected_neighbor_belief 
      ArrayUtils.multiplyArrayEntriesPairwise (local_belief, collected_neighbor_belief, standin_m_belief_vector);
      // Unlike beliefPropOneIteration, the belief is normalized immediately so the printed values
      // sum to one.
      ArrayUtils.normalizeArraySumToOne(standin_m_belief_vector);
      ArrayUtils.setDoubleNDigits(6);
      DebugOutput.print("resulting belief_vector:   ");
      ArrayUtils.print1dArray(standin_m_belief_vector);
      DebugOutput.print("Generating outgoing messages: ");

      // Sized from m_outgoing_message_array, so initializeOutgoingMessageArray must have run
      // first; otherwise this throws NullPointerException.
      double [][] standin_m_outgoing_message_array = new double [m_outgoing_message_array.length][];
      for (int jj=0; jj<m_outgoing_message_array.length; jj++) {
         standin_m_outgoing_message_array[jj] = new double [m_outgoing_message_array[jj].length];
      }

      // Loop calculating outoing messages over ALL nodes EXCEPT neighbor i
      // "source_node i" can be thought of as this node from which outgoing messages are sent to target nodes
      for (int n_target_neighbor=0; n_target_neighbor<m_num_neighbors; n_target_neighbor++) {
         // setup source-node specific local variables
         IBeliefPropMRFNode target_neighbor = (IBeliefPropMRFNode)m_neighbor_node_array[n_target_neighbor];
         DebugOutput.println("To target_neighbor: "+n_target_neighbor+" "+target_neighbor.toString());
         // *** figure the collected_neighbor_belief for outgoing message to this target_neighbor, which is product of local
         //        belief with neighbor messages except neighbor messages from this target_neighbor ***
         // compute aggregated input messages:
         for (int i=0; i<m_st_dim; i++) {
            collected_neighbor_belief[i] = local_belief[i];
         }
         DebugOutput.println("local_belief: ");
         ArrayUtils.print1dArray(collected_neighbor_belief);
         // product over all neighbor msgs exception msgs from the "target_neighbor"
         for (int neighbor_index=0; neighbor_index<m_num_neighbors; neighbor_index++) {
            if (neighbor_index!=n_target_neighbor) { // this means we're not using this target_neighbor as source
               IBeliefPropMRFNode neighbor_node = (IBeliefPropMRFNode)m_neighbor_node_array[neighbor_index];
               // Get incoming message from neighbor node
               //    for neighbor with index i, using i_am_ith_to_neighbor_array[i] to find out what my index is at target neighbor in order for neighbor to send me messages
               double [] neighbor_message = neighbor_node.getOutgoingMessageToNodeI(m_i_am_ith_to_neighbor_array[neighbor_index]);
               // aggregate the neighbor messages
               ArrayUtils.multiplyArrayEntriesPairwise(neighbor_message, collected_neighbor_belief);
            }
         } // end of neighbor for loop computing aggregated neighbor collected_neighbor_belief
         DebugOutput.println("after integration of input messages: ");
         ArrayUtils.print1dArray(collected_neighbor_belief);
         // *** max over all source_state_i messages times the pairwise potential to compute the
         //        outgoing message ***
         // loop over each target_state_i for the target_neighbor for which outgoing message is for
         int target_neighbor_st_dim = target_neighbor.getStDim();
         for (int neighbor_state_i=0; neighbor_state_i<target_neighbor_st_dim; neighbor_state_i++) {
            // loop over to find max
            standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] = 0;
            for (int i=0; i<m_st_dim; i++) {
               standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i] =
                  Fmath.max(standin_m_outgoing_message_array[n_target_neighbor][neighbor_state_i],
                            collected_neighbor_belief[i] *
                            m_neighbor_pairwise_potential_coeff_array[n_target_neighbor][neighbor_state_i][i]);
            }
         }
         DebugOutput.println("outgoing message: ");
         // Each message is normalized on its own before printing.
         ArrayUtils.normalizeArraySumToOne(standin_m_outgoing_message_array[n_target_neighbor]);
         ArrayUtils.print1dArray(standin_m_outgoing_message_array[n_target_neighbor]);
      } // end of neighbor loop for computing each outgoing message to n_target_neighbor
      ArrayUtils.setDoubleNDigits(2);
   } // end of BeliefPropTest
} // end of class CornerTieBPMRFNode
