/*
 * Represents one node of a tree built over an alpha-shape filtration, with an alpha range from
 * m_alpha_low to m_alpha_high, while subclasses supply the triangle sets through getTriangulation
 * and getLinkTriangulation. selectTreeNode walks down from a node and collects the highest nodes a
 * Selector accepts; selectByAlpha accepts nodes whose low alpha is within a threshold.
 * getTriangulationBorderEdges derives the outline of a node's triangles, and SiblingMap keeps, for
 * each neighbouring node, the lowest-alpha triangle joining the two.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.graph.basic.BaseTreeNode;
import com.cymelia.parc.pda.graph.basic.IGraphEdge;
import com.cymelia.parc.pda.graph.basic.ITreeNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;

public abstract class AlphaShapeFiltrationTreeNode<TriangleT extends AlphaTriangle> extends BaseTreeNode
{

	public class SiblingMap extends HashMap<AlphaShapeFiltrationTreeNode<TriangleT>, TriangleT>
	{
		// This ensures that when a sibling is added, the triangle connecting them is the one with the lowest alpha.
		public TriangleT put(AlphaShapeFiltrationTreeNode<TriangleT> key, TriangleT value)
		{
			TriangleT existing_t = get(key);
			// A tie keeps the stored triangle. Unlike HashMap.put, the return value is the
			// triangle now held, not the previous mapping.
			if(existing_t != null && !(value.getAlpha() < existing_t.getAlpha()))
			{
				return existing_t;
			}
			else
			{
				super.put(key, value);
				return value;
			}
		}
	}
	

	public interface Selector<TN extends ITreeNode>
	{
		public boolean select(TN tn);
	}

	public static class selectByAlpha<T extends AlphaTriangle, TN extends AlphaShapeFiltrationTreeNode<T>> implements Selector<TN>
	{
		float m_alpha = 0.0f;
		public selectByAlpha(float alpha)
		{
			m_alpha = alpha;
		}
		public boolean select(TN tn)
		{
			// The test on the lower bound is inclusive: a node whose low alpha is 3.0 is accepted
			// by a threshold of 3.0.
			if(tn.m_alpha_low <= m_alpha)
				return true;
			else
				return false;
		}
	}

	/**
	 * An edge counts as border when it has no twin, or when its twin's face lies outside this
	 * node's triangulation; the edge collected is the inner side. Each face is walked as exactly
	 * three directed edges.
	 */
	public Set<DirectedEdge> getTriangulationBorderEdges()
	{
		Set<? extends com.cymelia.parc.pda.geometry.Face> triangulation = getTriangulation();
		Set<DirectedEdge> border = new HashSet<DirectedEdge>();
		for(Face t:triangulation)
		{
			List<DirectedEdge> edges = t.getDirectedEdges();
			for(int i=0; i<3; i++)
			{
				DirectedEdge edge_symm = edges.get(i).getSymm();
				if(edge_symm != null)
				{
					Face at1 = edge_symm.getFace();
					if(!triangulation.contains(at1))
					{
						border.add(edges.get(i));						
					}
				}
				else
				{
					border.add(edges.get(i));
				}
			}
		}
		return border;
	}
	

	public Map<AlphaShapeFiltrationTreeNode<TriangleT>, TriangleT> getConnectedSiblings()
	{
		return m_connectedSiblings;
	}
	

	public <TN extends AlphaShapeFiltrationTreeNode<TriangleT>> Set<TN> selectTreeNode(Selector<TN> selector, Set<TN> set)
	{
		@SuppressWarnings("unchecked")
		TN thisnode = (TN) this;
		// Once a node is accepted, its subtree is not visited, so the set ends up holding the
		// topmost accepted nodes. A rejected node with no children adds nothing.
		if(selector.select(thisnode))
		{
			set.add(thisnode);
		}
		else
		{
			Set<? extends ITreeNode> children = getChildren();
			if(children != null)
			{
				for(ITreeNode tn0 : children)
				{
					@SuppressWarnings("unchecked")
					AlphaShapeFiltrationTreeNode<TriangleT> tn = (AlphaShapeFiltrationTreeNode<TriangleT>)tn0;
					tn.selectTreeNode(selector, set);
				}
				return set;
			}
		}
		return set;
	}
	

	@Override
	public Set<?> getSupportObjects() 
	{
		return getTriangulation();
	}

	public Set<? extends IGraphEdge> getIncidentEdges() 
	{
		return null;
	}
	

	public boolean isAnchesterOf(AlphaShapeFiltrationTreeNode<TriangleT> tn)
	{
		return false;
	}
	
	
	public abstract Set<TriangleT> getTriangulation();
	
	/**
	 * Reports the upper end of the node's alpha range.
	 */
	public float getAlpha() { return m_alpha_high; }
	
	public abstract Set<TriangleT> getLinkTriangulation();

	
	public void setPointConnecting(boolean pointConnecting)
	{
		m_pointConnecting = pointConnecting;
	}
	
	protected float m_alpha_low = 0.0f;
	protected float m_alpha_high = 0.0f;

	boolean 		m_pointConnecting = true;
	
	
	protected TreeMap<TriangleT,Set<AlphaShapeFiltrationTreeNode<TriangleT>>> m_connectionMap;
	protected NavigableSet<TriangleT> m_neighborTriangleSet;
	/**
	 * Stays null until a subclass assigns it, so getConnectedSiblings can return null.
	 */
	protected Map<AlphaShapeFiltrationTreeNode<TriangleT>,TriangleT> m_connectedSiblings = null;
	protected Set<TriangleT> m_internalConnectionSet = null;
	
	
	private static final long serialVersionUID = -5289664407097605478L;

}
