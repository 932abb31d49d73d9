package com.cymelia.parc.pda.geometry.poly2tri;

import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IDelaunayGraphPoint;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.sets.PointSet;

/**
 * PPD custom objects to go into poly2tri so we can easily pull delaunay
 * neighbors and quad neighbors from the Delaunay graph result
 * 
 * 
 */

public class P2TDelaunayGraphPoint extends TriangulationPoint implements IDelaunayGraphPoint
{

    /**
     * Null when built from raw coordinates. Neighbor extraction then puts null into its result,
     * and gatherConnectedVertices only ever includes such a point as the seed.
     */
    IDelaunay m_ref_object;

    /**
     * Coordinates live here rather than in TriangulationPoint, and the getters below are
     * overridden to read these fields.
     */
    public double m_x; // coordinates kept in this class
    public double m_y;
    public double m_z; // mirrored from parent

    /**
     * Copies the reference's float coordinates and registers this point back on it, so each side
     * can reach the other. Neighbor sets stay null until idelaunayPointsToPoly2TriPointSet creates
     * them.
     */
    public P2TDelaunayGraphPoint(IDelaunay idelaunay_ref)
    {
        super();
        m_x = idelaunay_ref.getXf();
        m_y = idelaunay_ref.getYf();
        m_ref_object = idelaunay_ref;
        idelaunay_ref.setIDelaunayGraphPoint(this); // register this point with its reference object
    }

    /**
     * No reference object and null neighbor sets, so both compute methods return null for this
     * point.
     */
    public P2TDelaunayGraphPoint(double x, double y)
    {
        super();
        m_x = x;
        m_y = y;
    }

    @Override
    public void set(double x, double y, double z)
    {
        m_x = x;
        m_y = y;
        m_z = z;
    }

    /**
     * Get x value
     */
    @Override
    public double getX()
    {
        return m_x;
    }

    /**
     * Get y value
     */

    @Override
    public double getY()
    {
        return m_y;
    }

    /**
     * PPD implemented method mirrored from parent
     */
    @Override
    public double getZ()
    {
        return m_z;
    }

    /**
     * Get z value from parent class mirror
     */

    public double get()
    {
        return m_z;
    }

    /**
     * PPD get X as float
     */

    @Override
    public float getXf()
    {
        return (float) m_x;
    }

    /**
     * PPD - get y as float
     */

    @Override
    public float getYf()
    {
        return (float) m_y;
    }

    /**
     * PPD mirrored method from parent class
     */
    @Override
    public float getZf()
    {
        return (float) m_z;
    }

    // Mirrored methods from IDelaunayGraphPoint

    /**
     * PPD a second reference to one of the source objects of the Delaunay graph
     */
    @Override
    public IDelaunay getIDelaunayRefObject()
    {
        return m_ref_object;
    }

    @Override
    public void setIDelaunayRefObject(IDelaunay idelaunay_ref)
    {
        m_ref_object = idelaunay_ref;
    }

    /**
     * Null until idelaunayPointsToPoly2TriPointSet gives them empty sets.
     */
    public HashSet<P2TDelaunayGraphPoint> m_d_neighbor_p2tdgp_hs = null;
    public HashSet<P2TDelaunayGraphPoint> m_dq_neighbor_p2tdgp_hs = null;
    /**
     * PPD list of neighbors over Delaunay edges. The ones to be extracted from
     * Poly2Tri
     */
    public ArrayList<IDelaunay> m_idelaunay_neighbor_al = null;
    public ArrayList<IDelaunay> m_idelaunay_quad_neighbor_al = null;

    @Override
    public ArrayList<IDelaunay> computeIDGPDelaunayNeighborsFromDelaunayLinks()
    {
        // A null set means the point never went through idelaunayPointsToPoly2TriPointSet, and
        // callers get null rather than an empty list.
        if (m_d_neighbor_p2tdgp_hs == null) {
            DebugOutput.println(
                    "need to call Poly2Tri.triangulate before asking for Delaunay neighbors");
            return null;
        }
        // Built once and cached, so neighbors added to the set after the first call are not
        // reflected later.
        if (m_idelaunay_neighbor_al == null) {
            m_idelaunay_neighbor_al = extractReferenceIDelaunays(m_d_neighbor_p2tdgp_hs);
        }
        return m_idelaunay_neighbor_al;
    }

    @Override
    public ArrayList<IDelaunay> computeIDGPDelaunayQuadNeighborsFromDelaunayLinks()
    {
        if (m_dq_neighbor_p2tdgp_hs == null) {
            DebugOutput.println(
                    "need to call Poly2Tri.triangulate before asking for Delaunay quad neighbors");
            return null;
        }

        // Cached the same way as the Delaunay neighbor list.
        if (m_idelaunay_quad_neighbor_al == null) {
            m_idelaunay_quad_neighbor_al = extractReferenceIDelaunays(m_dq_neighbor_p2tdgp_hs);
        }
        return m_idelaunay_quad_neighbor_al;
    }

    /**
     * Maps each point to its reference object in the collection's iteration order. A point without
     * one adds a null entry, and empty input gives an empty list.
     */
    public ArrayList<IDelaunay> extractReferenceIDelaunays(Collection<P2TDelaunayGraphPoint> p2tdgps)
    {
        ArrayList<IDelaunay> idelaunay_al = new ArrayList<IDelaunay>();
        for (Iterator iterator = p2tdgps.iterator(); iterator.hasNext();) {

            P2TDelaunayGraphPoint p2tdgp = (P2TDelaunayGraphPoint) iterator.next();
            IDelaunay idelaunay = p2tdgp.getIDelaunayRefObject();
            idelaunay_al.add(idelaunay);
        }
        return idelaunay_al;
    }

    /**
     * Poly2Tri needs the points in a special PointSet class
     */
    public static <T extends IDelaunay> PointSet idelaunayPointsToPoly2TriPointSet(
            Collection<T> idelaunay_list)
    {
        // Each IDelaunay gets a fresh point, which registers itself on that object.
        ArrayList<P2TDelaunayGraphPoint> p2tdgp_al = new ArrayList<P2TDelaunayGraphPoint>();
        // now loop over all data and prepare PointSet for Poly2Tri triangulation
        Iterator id_iterator = idelaunay_list.iterator();
        while (id_iterator.hasNext()) {
            T idelaunay = (T) id_iterator.next();
            P2TDelaunayGraphPoint p2tdgp = new P2TDelaunayGraphPoint(idelaunay);
            // Empty, non-null sets let the compute methods return lists instead of null.
            p2tdgp.m_d_neighbor_p2tdgp_hs = new HashSet();
            p2tdgp.m_dq_neighbor_p2tdgp_hs = new HashSet();
            p2tdgp_al.add(p2tdgp);
        }
        PointSet point_set = new PointSet(new ArrayList<TriangulationPoint>(p2tdgp_al));
        return point_set;
    }

    /* edges stuff */
    public HashSet<P2TEdge> m_p2t_edges_hs = new HashSet(); // list of edges

    /**
     * add new edge to point
     * 
     * @param p2t_edge
     */
    public void addP2TEdge(P2TEdge p2t_edge)
    {
        m_p2t_edges_hs.add(p2t_edge);
    }

    /**
     * PPD - get all edges as a hashset
     */
    public HashSet<P2TEdge> getAllEdges()
    {
        return m_p2t_edges_hs;
    }

    /**
     * Either orientation counts as a match. Points are compared by identity, not by coordinates.
     */
    public boolean hasEdgeTo(P2TDelaunayGraphPoint other_dgp)
    {
        for (Iterator edge_iterator = m_p2t_edges_hs.iterator(); edge_iterator.hasNext();) {
            P2TEdge edge = (P2TEdge) edge_iterator.next();
            if (edge.m_p2tdgp_p1 == this && edge.m_p2tdgp_p2 == other_dgp) {
                return true;
            } else if (edge.m_p2tdgp_p2 == this && edge.m_p2tdgp_p1 == other_dgp) {
                return true;
            }
        }
        return false;
    }

    /*** GRAPH EXTRACTION METHODS ***/
    /**
     * Starting from a start point walk a set of edges and return all vertices connected to it from
     * the starting point using the set of edges to walk on
     * 
     * @param starting_dgp
     * @param ok_edges
     * @return
     */
    public static HashSet<P2TDelaunayGraphPoint> gatherConnectedVertices(
            P2TDelaunayGraphPoint starting_dgp, Set<P2TEdge> ok_edges)
    {
        HashSet<P2TDelaunayGraphPoint> dgp_hs = new HashSet();
        HashSet<P2TEdge> des_on_stack_hs = new HashSet();
        Stack<P2TEdge> de_stack = new Stack();
        // The seed is included even without a reference object, unlike points reached later.
        dgp_hs.add(starting_dgp); // add seed to extract from dgp set
        HashSet<P2TEdge> des = starting_dgp.getAllEdges();
        Iterator de_iterator = des.iterator();
        while (de_iterator.hasNext()) {
            P2TEdge de = (P2TEdge) de_iterator.next();
            // Only edges in ok_edges are walked. des_on_stack_hs records every edge ever pushed,
            // so each edge is pushed at most once and the loop terminates.
            if (ok_edges.contains(de)) {
                des_on_stack_hs.add(de);
                de_stack.add(de);
            }
        }
        // now add edges from neighbors until we get the connected set of points
        while (!de_stack.empty()) {
            P2TEdge de = de_stack.pop();
            P2TDelaunayGraphPoint dgp = de.getP1();
            // Take whichever endpoint is new; if both are already collected, the edge adds
            // nothing.
            if (dgp_hs.contains(dgp)) {
                dgp = de.getP2();
                if (dgp_hs.contains(dgp)) {
                    continue; // only get here if both points have already been seen
                }
            }

            // Points without a reference object are left out and their edges are not followed, so
            // they block the walk.
            if (dgp.getIDelaunayRefObject() == null) {
                continue; // skip points without a reference object
            }
            dgp_hs.add(dgp); // new vert

            HashSet<P2TEdge> des_to_add = new HashSet<P2TEdge>(dgp.getAllEdges());
            des_to_add.remove(de); // remove the edge we arrived over
            de_iterator = des_to_add.iterator(); // add neighboring edges we haven't seen yet
            while (de_iterator.hasNext()) {
                de = (P2TEdge) de_iterator.next();
                if (!ok_edges.contains(de) || des_on_stack_hs.contains(de)) {
                    continue; // skip if not in ok_edges or in current stack
                }
                de_stack.add(de);
                des_on_stack_hs.add(de);
            }
        }
        // Always contains at least the seed.
        return dgp_hs;
    }
}
