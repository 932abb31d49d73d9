/*
 * A graph edge joining two filtration-tree nodes, which also records the critical triangle that
 * produced it and a weight that stays 0 until setWeight is called.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.graph.basic.IGraphEdge;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.HashSet;
import java.util.Set;

public class AlphaShapeFiltrationTreeEdge<TriangleT extends AlphaTriangle, TN extends AlphaShapeFiltrationTreeNode<TriangleT>> extends PPDRoot implements
        IGraphEdge<TN>
{
    public AlphaShapeFiltrationTreeEdge(TN node0, TN node1, TriangleT triangle)
    {
        setNodes(node0, node1, triangle);
    }

    public Set<TN> getNodes()
    {
        return m_nodes;
    }

    public TriangleT getTriangle()
    {
        return m_triangle;
    }

    protected void setNodes(TN node0, TN node1)
    {
        // The two-element HashSet leaves only one member when node0 equals node1.
        m_nodes = new HashSet<TN>(2);
        m_nodes.add(node0);
        m_nodes.add(node1);
    }

    protected void setNodes(TN node0, TN node1, TriangleT triangle)
    {
        setNodes(node0, node1);
        m_triangle = triangle;
    }

    public void setWeight(double weight)
    {
        this.m_dweight = weight;
    }

    public double getWeight()
    {
        return m_dweight;
    }

    protected Set<TN> m_nodes = null;

    protected TriangleT m_triangle;

    private static final long serialVersionUID = -5223558091770742768L;

    private double m_dweight;
}
