package com.cymelia.parc.pda.beliefNetworks;

/**
 * Node that exchanges per-neighbor messages in max-product belief propagation.
 */
public interface IBeliefPropMRFNode extends IMRFNode {
	
	void initializeOutgoingMessageArray();
	
	/** get array of probability weights meant to be incorporated into belief of other nodes */
	double[] getOutgoingMessageToNodeI(int outgoing_node_i);

	void beliefPropOneIteration();
	
	/**
	 * Copies buffered messages into the live ones.
	 */
	void loadNextOutgoingMessages();
	
	void normalizeMessages();
}
