/*
 * Checks that Graph.setEdges replaces the edge set rather than adding to it. After a-b is swapped
 * for a-c, node a's only neighbour is c and its only edge is a-c.
 */
package com.cymelia.parc.pda.graph.basic;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GraphTest
	{
	@Test public void setEdgesReplacesTheNeighbors()
		{
		GraphNode a = new GraphNode("a"), b = new GraphNode("b"), c = new GraphNode("c");
		Set<GraphNode> nodes = new HashSet<GraphNode>(Arrays.asList(a, b, c));
		Set<GraphEdge<GraphNode>> edges = new HashSet<GraphEdge<GraphNode>>();
		edges.add(new GraphEdge<GraphNode>(a, b));
		Graph<GraphNode, GraphEdge<GraphNode>> g = new Graph<GraphNode, GraphEdge<GraphNode>>(nodes, edges);
		GraphEdge<GraphNode> ac = new GraphEdge<GraphNode>(a, c);
		g.setEdges(Collections.singleton(ac));
		// If the old a-b edge were kept, b would still appear among a's neighbours.
		assertEquals(Collections.singleton(c), g.getNeighborNodes(a));
		assertEquals(Collections.singleton(ac), g.getEdges(a));
		}
	}
