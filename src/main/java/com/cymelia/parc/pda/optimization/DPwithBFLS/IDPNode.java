package com.cymelia.parc.pda.optimization.DPwithBFLS;

import java.util.ArrayList;

/**
 * An interface for the nodes in the DP lattice
 * A node holds one observation in the sequence
 */
public interface IDPNode
{
	/**
	 * get the content in the node
	 * @return the content in the node
	 */
	public Object getContent();
	
	/**
	 * get local cost
	 * @return local cost
	 */
	public double getLocalCost();

	/**
	 * set local cost
	 * @param localCost
	 */
	public void setLocalCost(double localCost);

	/**
	 * get linking cost with given node
	 * @param node
	 * @return linking cost
	 */
	public double getLinkingCost(IDPNode node);

	/**
	 * add the given linking cost for the given node
	 * @param node
	 * @param cost
	 */
	public void addLinkingCost(IDPNode node, double cost);

	/**
	 * get the cost accumulated up to this node
	 * @return the best possible cost from the start up until this node
	 */
	public double getBestCost();

	/**
	 * set the cost accumulated up to this node
	 * @param bestCost
	 */
	public void setBestCost(double bestCost);

	/**
	 * get the previous node that via which this node attains its corresponding best cost
	 * @return the previous node that via which this node attains its corresponding best cost
	 */
	public IDPNode getBestPrev();

	/**
	 * set the best node preceding this node in the sequence
	 * @param bestPrev
	 */
	public void setBestPrev(IDPNode bestPrev);

	/**
	 * get the candidate previous states to this node
	 * @return an ArrayList of candidate previous nodes
	 */
	public ArrayList<IDPNode> getPrevCandidates();

	/**
	 * Returns the position of this node's observation in the sequence. Each node holds one
	 * observation, so nodes sharing an index are alternative states for that observation.
	 */
	public int getIndexInSequence();
}
