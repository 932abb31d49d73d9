package com.cymelia.parc.pda.geometry.poly2tri;

import com.cymelia.parc.pda.geometry.jgrapht.IHasEdgeWeight;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Graphics;
import java.util.Comparator;

/**
 * Edge between two P2TDelaunayGraphPoints, kept in the order given; its weight orders edges
 * through P2TEdgeWeightComparator.
 */
public class P2TEdge extends PPDRoot implements IHasEdgeWeight
{

    /**
     * Edges built without a weight keep this value, so the comparator places them after any edge
     * given a smaller weight.
     */
    public double m_edge_weight = 1.00000000000123E14; // incredibly high
    public P2TDelaunayGraphPoint m_p2tdgp_p1;
    public P2TDelaunayGraphPoint m_p2tdgp_p2;

    public P2TEdge(P2TDelaunayGraphPoint p2tdgp_p1, P2TDelaunayGraphPoint p2tdgp_p2)
    {
        super();
        m_p2tdgp_p1 = p2tdgp_p1;
        m_p2tdgp_p2 = p2tdgp_p2;
    }

    /**
     * Specify a weight along with initialization
     * 
     * @param p2tdgp_p1
     * @param p2tdgp_p2
     * @param edge_weight
     */

    public P2TEdge(P2TDelaunayGraphPoint p2tdgp_p1, P2TDelaunayGraphPoint p2tdgp_p2,
            double edge_weight)
    {
        super();
        m_p2tdgp_p1 = p2tdgp_p1;
        m_p2tdgp_p2 = p2tdgp_p2;
        m_edge_weight = edge_weight;
    }

    /**
     * Get first vertex on edge
     */

    public P2TDelaunayGraphPoint getP1()
    {
        return m_p2tdgp_p1;
    }

    /**
     * Get second vertex on edge
     */

    public P2TDelaunayGraphPoint getP2()
    {
        return m_p2tdgp_p2;
    }

    /**
     * Set weight of edge
     * 
     * @param val
     */
    public void setEdgeWeight(double val)
    {
        m_edge_weight = val;
    }

    /**
     * This interface requires a getter for the weight of an edge. The default value is
     * 1.00000000000123E14
     * 
     */

    @Override
    public double getEdgeWeight()
    {
        return m_edge_weight;
    }

    /**
     * Shared instance; the comparator holds no state.
     */
    public static P2TEdgeWeightComparator ms_poly2tri_edge_weight_comparator = new P2TEdgeWeightComparator();

    /**
     * This class is a standard Comparator for P2TEdge objects. If further ordering is needed a more complicated one would
     * have to be used in a comparable way.
     * 
     *
     */
    public static class P2TEdgeWeightComparator implements Comparator
    {

        /**
         * Equal weights, and any NaN weight, compare as 0. A TreeSet using this comparator
         * therefore keeps only one of several equal-weight edges.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
            P2TEdge e1 = (P2TEdge) o1;
            P2TEdge e2 = (P2TEdge) o2;

            if (e1.getEdgeWeight() < e2.getEdgeWeight()) {
                return -1;
            } else if (e1.getEdgeWeight() > e2.getEdgeWeight()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object drawSelf(Viewer viewer, long l_perspective, long l_mode)
    {
        // draw the edge as a line between its two points
        GraphicsViewerInternal gv = (GraphicsViewerInternal) viewer;

        // releaseGraphics runs even if drawing throws.
        try {
            Graphics g = gv.getGraphics();
            gv.modeSet(this, l_mode);
            // scaleToZoom turns the float coordinates into int screen positions at the current
            // zoom.
            int i_x1 = gv.scaleToZoom(m_p2tdgp_p1.getXf());
            int i_y1 = gv.scaleToZoom(m_p2tdgp_p1.getYf());
            int i_x2 = gv.scaleToZoom(m_p2tdgp_p2.getXf());
            int i_y2 = gv.scaleToZoom(m_p2tdgp_p2.getYf());
            g.drawLine(i_x1, i_y1, i_x2, i_y2);
            gv.modeUnSet(l_mode);
        } finally {
            gv.releaseGraphics();
        }

        return this;
    }

}
