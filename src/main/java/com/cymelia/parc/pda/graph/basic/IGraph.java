/*
 * Contract for a graph of weighted nodes and edges, where an edge can be fetched by its two
 * endpoints or by their set, and a node can be looked up by a support object.
 */
package com.cymelia.parc.pda.graph.basic;

import java.util.Map;
import java.util.Set;

public interface IGraph<V extends IGraphNode, E extends IGraphEdge<V>> {
	Set<V> getNodes();

	void setNodes(Set<V> nodes);

	V getNode(Object supportObject);

	void setEdges(Set<E> edges);

	void addEdge(E edge);

	E getEdge(V v0, V v1);

	E getEdge(Set<V> nodes);

	Set<? extends IGraphEdge> getEdges(V node);

	Set<Map.Entry<Set<V>, E>> getEdgeMap();
}
