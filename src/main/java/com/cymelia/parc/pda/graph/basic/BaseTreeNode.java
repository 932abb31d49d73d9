/*
 * Tree node that keeps a parent link, a child set and a weight. setParent derives the node's depth
 * from the parent's stored depth. Both setters drop the cached neighbor set, so getNeighbors
 * rebuilds it from the current children plus the parent on its next call.
 */
package com.cymelia.parc.pda.graph.basic;

import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.HashSet;
import java.util.Set;

public class BaseTreeNode extends PPDRoot implements ITreeNode {
	public BaseTreeNode() {
	}

	public BaseTreeNode(ITreeNode parent, Set<ITreeNode> children) {
		this.setParent(parent);
		this.setChildren(children);
	}

	public ITreeNode getParent() {
		return m_parent;
	}

	public void setParent(ITreeNode parent) {
		m_parent = parent;
		// The cast means the parent must be a BaseTreeNode. Depth is the parent's depth plus one:
		// a child of a root (depth 0) gets 1. The depth is copied at this moment, so later
		// reparenting an ancestor does not change it here.
		if (parent != null)
			m_DistToRoot = ((BaseTreeNode) parent).m_DistToRoot + 1;
		else
			m_DistToRoot = 0;
		// The parent is part of the neighbor set, so the cache must be rebuilt after a parent
		// change.
		m_neighbors = null;
	}

	public boolean isParentOf(ITreeNode tn) {
		return m_children.contains(tn);
	}

	public Set<? extends ITreeNode> getChildren() {
		return m_children;
	}

	public void setChildren(Set<? extends ITreeNode> children) {
		m_children = children;
		m_neighbors = null;
	}

	public Set<? extends ITreeNode> getNeighbors() {
		// The set is built only on the first call after a change, and the cache itself is
		// returned.
		if (m_neighbors == null) {
			m_neighbors = new HashSet<ITreeNode>();
			if (this.getChildren() != null)
				m_neighbors.addAll(this.getChildren());
			if (this.getParent() != null)
				m_neighbors.add(this.getParent());
		}
		return m_neighbors;
	}

	/**
	 * Get the support objects of this TreeNode. A base tree node keeps no
	 * support objects, so this always returns null.
	 * 
	 * @see ITreeNode#getSupportObjects()
	 */
	public Set<?> getSupportObjects() {
		return null;
	}

	public boolean isLeaf() {
		Set<? extends ITreeNode> children = this.getChildren();
		// A null child set and an empty one both make the node a leaf.
		return (children == null || children.size() == 0) ? true : false;
	}

	public void setWeight(double weight) {
		m_dweight = weight;
	}

	public double getWeight() {
		return m_dweight;
	}

	private ITreeNode m_parent = null;
	private Set<? extends ITreeNode> m_children = null;
	private Set<ITreeNode> m_neighbors = null;
	protected final int m_InitialNumOfChildren = 10;

	/**
	 * Stays -1 until setParent runs; a parentless node gets 0.
	 */
	protected int m_DistToRoot = -1;
	private static final long serialVersionUID = 5420061505071295876L;
	private double m_dweight;

}
