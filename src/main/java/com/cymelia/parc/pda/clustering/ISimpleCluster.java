package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

/**
 *
 * The SimpleCluster is a Cluster object which captures the basic properties of the 
 * "Cluster" algorithm.  Clustering is a general purpose algorithm
 * that works on anything that can be described w/ a List of boolean properties.
 *
 *
 **/
public interface ISimpleCluster extends IBinaryTree<ISimpleCluster> {

	public double getScore();

	public DList getSupportAtoms();

	public DList getSortedSupportAtoms();

	public int getSupportSize();

	public Enumeration elements();

	public boolean leafLevel_p();

	/**
	 * A cluster can point at the top-level cluster that supports it; getTopLevelSupportedCluster
	 * reads that cluster back.
	 */
	public void setTopLevelSupportedCluster(ISimpleCluster cluster);

	public ISimpleCluster getTopLevelSupportedCluster();

	public float getNodeStability();

	/**
	 * Parent and children are narrowed to ISimpleCluster here. setParent lets a node be attached
	 * under a new parent.
	 */
	public ISimpleCluster getParent();

	public ISimpleCluster getChild1();

	public ISimpleCluster getChild2();

	public void setParent(ISimpleCluster parent);

	public DList getSupportedHypotheses();

	// ultra simple (automatically passed by items)
	public void addSupportedHypothesis(ISimpleCluster g);

	public void removeSupportedHypothesis(ISimpleCluster g);
}
