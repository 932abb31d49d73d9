/*
 * Weighted undirected edge between two nodes. getNodes returns a fresh unordered set, which Graph
 * uses as the edge's key, so endpoint order is visible only through getNode0 and getNode1.
 */
package com.cymelia.parc.pda.graph.basic;

import java.util.HashSet;
import java.util.Set;

public class GraphEdge<V extends IGraphNode> implements IGraphEdge<V> {
	/* ----------------------- Data members ----------------------- */
	private static final double defaultweight = 0;
	protected V m_node0 = null;
	protected V m_node1 = null;
	private double m_dweight = 0;

	/* ----------------------- Constructors ----------------------- */
	public GraphEdge() {

	}

	public GraphEdge(V node0, V node1) {
		setNodes(node0, node1);
	}

	public GraphEdge(V node0, V node1, double weight) {
		setNodes(node0, node1);
		setWeight(weight);
	}

	/* ----------------------- Manipulation ----------------------- */
	protected void setNodes(V node0, V node1) {
		m_node0 = node0;
		m_node1 = node1;
	}

	public Set<V> getNodes() {
		// A new set is built on every call. If both endpoints are the same node, it has one
		// element.
		Set<V> nodes = new HashSet<V>();
		nodes.add(m_node0);
		nodes.add(m_node1);
		return nodes;
	}

	public V getNode0() {
		return m_node0;
	}

	public V getNode1() {
		return m_node1;
	}

	public void setWeight(double weight) {
		m_dweight = weight;
	}

	public void resetWeight() {
		// Restores the weight of 0 that a new edge starts with.
		setWeight(defaultweight);
	}

	public double getWeight() {
		return m_dweight;
	}

	public double getDefaultWeight() {
		return defaultweight;
	}

}
