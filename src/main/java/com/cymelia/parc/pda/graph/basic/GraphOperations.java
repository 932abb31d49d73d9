/*
 * Splits a graph into connected components using an iterative depth-first search. Nodes are
 * indexed in the graph's iteration order, with a parallel checked flag for each. Each search
 * starts from the lowest unchecked index, found by a linear scan. It can optionally follow only
 * edges whose weight is at or below a threshold.
 */
package com.cymelia.parc.pda.graph.basic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class GraphOperations {

	private static int getFirstUncheckedNodeIdx(Vector<Boolean> vecbChecked) {
		boolean bflag;

		// Returns the first false position, or -1 when every flag is true or the vector is empty;
		// for example, [true, true, false] gives 2.
		boolean bAllChecked = true;
		int nIdx = 0;
		for (Iterator itbCk = vecbChecked.iterator(); itbCk.hasNext();) {
			bflag = ((Boolean) itbCk.next()).booleanValue();

			bAllChecked = bAllChecked && bflag;
			if (!bAllChecked)
				return nIdx;
			else
				nIdx++;
		}

		return -1;
	}

	public static Vector<Set<GraphNode>> getConnectedComponents(
			Graph<GraphNode, GraphEdge<GraphNode>> graph) {

		// All edges count, and the threshold is ignored.
		return getConnectedComponents(graph, false, 0.0);

	}

	public static Vector<Set<GraphNode>> getConnectedComponents(
			Graph<GraphNode, GraphEdge<GraphNode>> graph,
			boolean bConsiderEdgeWeight, double dEdgeWeightThre) {

		Vector<Set<GraphNode>> vecConnectComponent = new Vector<Set<GraphNode>>();

		Stack<GraphNode> stackNode = new Stack<GraphNode>();
		Map<GraphNode, Integer> node2IndexMap = new HashMap();

		Vector<GraphNode> vecNodes = new Vector<GraphNode>();
		Vector<Boolean> vecbChecked = new Vector<Boolean>();

		Iterator nodeIterator = graph.getNodes().iterator();
		int nIdx = 0;
		while (nodeIterator.hasNext()) {
			vecNodes.add((GraphNode) nodeIterator.next());
			vecbChecked.add(new Boolean(false));
			node2IndexMap.put(vecNodes.elementAt(nIdx), new Integer(nIdx));
			nIdx++;
		}

		GraphNode node = null;

		int nUncheckedIdx = getFirstUncheckedNodeIdx(vecbChecked);
		while (nUncheckedIdx != -1) {
			node = vecNodes.get(nUncheckedIdx);
			// Nodes are marked when pushed, not when popped, so each node enters the stack at most
			// once.
			vecbChecked.set(nUncheckedIdx, true);

			stackNode.push(node);

			Set<GraphNode> connectComponent = new HashSet<GraphNode>();
			while (!stackNode.empty()) {
				// pick up the pivot node from the stack
				node = stackNode.pop();
				connectComponent.add(node);

				// get the neighborhood of the node
				Set<GraphNode> setNbrs = new HashSet<GraphNode>();
				if (bConsiderEdgeWeight) {
					Set<GraphNode> setNbrsTmp = graph.getNeighborNodes(node);

					for (Iterator iter = setNbrsTmp.iterator(); iter.hasNext();) {
						GraphNode nodeNbr = (GraphNode) iter.next();
						GraphEdge edge = graph.getEdge(node, nodeNbr);
						// Keeps an edge whose weight is at or below the threshold: with a
						// threshold of 1.0, a 1.0 edge is followed and a 1.5 edge is not. Every
						// neighbor must have a stored edge.
						if (edge.getWeight() <= dEdgeWeightThre) {
							setNbrs.add(nodeNbr);
						}
					}
				} else {
					setNbrs = graph.getNeighborNodes(node);
				}

				// Push each neighbor that has not been checked yet onto the
				// stack
				for (Iterator iterator_nbr = setNbrs.iterator(); iterator_nbr
						.hasNext();) {
					GraphNode nbr = (GraphNode) iterator_nbr.next();
					// Each neighbor must be in the graph's node set, or the index lookup is null
					// and unboxing it fails.
					int idx = node2IndexMap.get(nbr).intValue();
					if (vecbChecked.elementAt(idx).booleanValue() == false) {
						stackNode.push(nbr);
						vecbChecked.set(idx, true);
					}
				}
			}

			// A node with no qualifying edges still forms its own one-node component. Components
			// appear in order of their first node.
			vecConnectComponent.add(connectComponent);

			// Each scan restarts at index 0, so many small components cost quadratic time.
			nUncheckedIdx = getFirstUncheckedNodeIdx(vecbChecked);
		}

		return vecConnectComponent;
	}
}
