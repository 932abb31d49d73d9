/*
 * Turns an alpha-shape filtration tree into a graph whose nodes are the tree nodes picked by a
 * selector. Each critical triangle of the alpha shape links the selected nodes that own its
 * vertices, and the triangle is stored on each edge it creates. The constructor keeps the shape
 * and root and runs computeSupportObjectMap, which the comment requires before extractGraph.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.graph.basic.Graph;
import com.cymelia.parc.pda.graph.basic.IGraphEdge;
import com.cymelia.parc.pda.graph.basic.IGraphNode;
import com.cymelia.parc.pda.graph.basic.ITreeNode;
import com.cymelia.parc.pda.graph.basic.Tree;

import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;

public class AlphaShapeFiltrationTree<TriangleT extends AlphaTriangle, TN extends AlphaShapeFiltrationTreeNode<TriangleT> > extends Tree<TN, IGraphEdge<TN>>
{
	public AlphaShapeFiltrationTree(AlphaShape2<TriangleT> alphaShape, TN root)
	{
	    m_alphaShape = alphaShape;
	    m_root = root;
	    // Please call before calling extractGraph()
	    computeSupportObjectMap();
	}

	public Graph<TN, AlphaShapeFiltrationTreeEdge<TriangleT,TN>> extractGraph(AlphaShapeFiltrationTreeNode.Selector<TN> selector, Graph<TN, AlphaShapeFiltrationTreeEdge<TriangleT,TN>> graph)
	{
		try
		{
			// The exception is printed here and then rethrown, so callers still receive it.
			return extractGraph(m_root, selector, graph);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			throw e;
		}
	}


	public Graph<TN, AlphaShapeFiltrationTreeEdge<TriangleT,TN>> extractGraph(
	        TN subtree_root, AlphaShapeFiltrationTreeNode.Selector<TN> selector,
	        Graph<TN, AlphaShapeFiltrationTreeEdge<TriangleT,TN>> graph)
	{
	    Set<TN> nodes = graph.getNodes();
	    // selectTreeNode adds the selected nodes directly into the graph's own node set. Nodes the
	    // graph already held therefore also count as selected below.
	    subtree_root.selectTreeNode(selector, nodes);

	    NavigableSet<TriangleT> criticalTriangles = m_alphaShape.getCriticalTriangleSortedByAlpha();
	    for (TriangleT ct : criticalTriangles)
	    {
	        List<IPoint> vertices = ct.getVertices();
	        Set<IGraphNode> neighbor_nodes = new HashSet<IGraphNode>();
	        for (IPoint vertex : vertices)
	        {
	            RegularTriangulationPoint point = (RegularTriangulationPoint)vertex;
	            Object oo = point.getOwningObject();
	            IGraphNode leaf = getNode(oo);
	            ITreeNode node;
	            // walk up to the nearest selected ancestor
	            for (node = (ITreeNode)leaf; node != null && nodes.contains(node) == false; node = node.getParent());
	            if (node != null)
	            {
	                neighbor_nodes.add(node);
	            }
	        }
	        AlphaShapeFiltrationTreeNode[] neighbor_nodes_array = neighbor_nodes.toArray(new AlphaShapeFiltrationTreeNode[0]);
	        // neighbor_nodes is a set, so vertices under the same selected node merge. For
	        // example, vertices owned by A, A and B give {A, B} and one edge. Three distinct nodes
	        // give all three pairwise edges, while zero or one node gives none.
	        switch (neighbor_nodes.size())
	        {
	        case 2:
	            AlphaShapeFiltrationTreeEdge<TriangleT,TN> te = new AlphaShapeFiltrationTreeEdge(
	                    neighbor_nodes_array[0], neighbor_nodes_array[1], ct);
	            graph.addEdge(te);
	            break;
	        case 3:
	            AlphaShapeFiltrationTreeEdge<TriangleT,TN> te0 = new AlphaShapeFiltrationTreeEdge(
	                    neighbor_nodes_array[0], neighbor_nodes_array[1], ct);
	            graph.addEdge(te0);
	            AlphaShapeFiltrationTreeEdge<TriangleT,TN> te1 = new AlphaShapeFiltrationTreeEdge(
	                    neighbor_nodes_array[0], neighbor_nodes_array[2], ct);
	            graph.addEdge(te1);
	            AlphaShapeFiltrationTreeEdge<TriangleT,TN> te2 = new AlphaShapeFiltrationTreeEdge(
	                    neighbor_nodes_array[1], neighbor_nodes_array[2], ct);
	            graph.addEdge(te2);
	            break;
	        default:
	            break;
	        }
	    }
	    return graph;
	}


	AlphaShape2<TriangleT> m_alphaShape = null;
	private static final long serialVersionUID = -7169253420337196879L;
}
