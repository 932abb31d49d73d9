package com.cymelia.parc.pda.graph.basic;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base tree implementation that knows about its underlying Set structures in
 * that it can traverse the entire tree in prefix-order and maintain a hash map
 * for the leaves. This is particularly useful for finding leaves that are
 * related to particular support objects in the constituent arrays of
 * structures.
 */
public class Tree<TN extends ITreeNode, TE extends IGraphEdge<TN>> extends
		Graph<TN, TE> implements ITree<TN, TE> {

	public Tree() {
		super();
	}

	/**
	 * The node set is already filled by super, so computeNodeSet does not walk from the root. The
	 * support-object map is then replaced by one that holds only leaves.
	 */
	public Tree(Set<TN> v, Set<TE> e) {
		super(v, e);
		this.computeSupportObjectMap();
	}

	public TN getRoot() {
		// Null unless a subclass sets m_root.
		return m_root;
	}

	/**
	 * Return a prefix-ordered iterator over nodes in the tree
	 */
	public Iterable<TN> prefixIteration() {
		// The result is in prefix order only when the node set was empty on the first call.
		// Otherwise the existing set is returned in insertion order.
		this.computeNodeSet();
		return this.getNodes();
	}

	/**
	 * Computes the SupportObjectMap (hashed containment of Leaf nodes by
	 * support object)
	 */
	protected void computeSupportObjectMap() {
		this.computeNodeSet();
		Map<Object, TN> supportObjectMap = new HashMap<Object, TN>();
		for (TN v : this.getNodes()) {
			if (v.isLeaf()) {
				Set<?> sos = v.getSupportObjects();
				for (Object so : sos) {
					supportObjectMap.put(so, v);
				}
			}
		}
		// An empty result is stored as null, which getNode checks for.
		if (supportObjectMap.size() > 0) {
			m_SupportObjectMap = supportObjectMap;
		} else {
			m_SupportObjectMap = null;
		}
	}

	/**
	 * Compute the set of nodes of the tree in prefix order
	 * 
	 */
	protected void computeNodeSet() {
		if (m_nodes == null) {
			m_nodes = new LinkedHashSet<TN>();
		}
		// The walk runs only while the set is empty, so later changes to the tree are not picked
		// up once it is filled.
		if (m_nodes.size() == 0) {
			this.traverse_prefix(this.m_nodes, m_root);
		}
	}

	/**
	 * @param root
	 */
	private void traverse_prefix(Collection<TN> m_nodes, TN root) {
		// NB This capitalizes on the fact that m_nodes is actually a linked hash
		// set
		// Walk down the branches adding nodes to the tree pre-order
		if (root == null)
			return;
		m_nodes.add(root);
		Set<? extends ITreeNode> children = root.getChildren();
		if (children == null)
			return;
		for (ITreeNode child : children) {
			this.traverse_prefix(m_nodes, (TN) child);
		}
	}

	protected TN m_root = null;
	private static final long serialVersionUID = -660441836862057203L;
}
