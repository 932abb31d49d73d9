package com.cymelia.parc.pda.graph.basic;

import java.util.Set;

/**
 * Interface that describes a node of a tree. It provides a link to the parent
 * and a set of "children" in that it provides non-leaf nodes of the tree some
 * way of finding their descendents.
 */
public interface ITreeNode extends IGraphNode {
	ITreeNode getParent();

	/**
	 * May be null or empty for a leaf. Tree's traversal stops at null.
	 */
	Set<? extends ITreeNode> getChildren();

	void setParent(ITreeNode parent);

	void setChildren(Set<? extends ITreeNode> children);

	boolean isLeaf();
}
