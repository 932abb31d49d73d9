/*
 * Graph that also exposes a distinguished root node.
 */
package com.cymelia.parc.pda.graph.basic;

public interface ITree<V extends IGraphNode, E extends IGraphEdge<V>> extends
		IGraph<V, E> {
	V getRoot();
}
