package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class DelaunayGraphPoint extends Vertex implements IPoint, IDelaunayGraphPoint {

    public DelaunayEdge m_dedge; // as a point, we have a m_dedge that has us as
				// one of its endpoints
    public IDelaunay m_ref_object; // Object that is referred to by this
				   // DelaunayGraphPoint
                
    public boolean isInfinite = false;

    public DelaunayGraphPoint(float xin, float yin) {
	super(xin, yin);
    }

    public DelaunayGraphPoint(DelaunayGraphPoint point) {
	// Only the coordinates are copied. The edge and the reference object stay unset.
	super(point.getXf(), point.getYf());
    }

    public DelaunayGraphPoint(IDelaunay ref_object) {
	// This links both ways, so the reference object can find this graph point.
	super(ref_object.getXf(), ref_object.getYf());
	m_ref_object = ref_object;
	ref_object.setIDelaunayGraphPoint(this);
    }

    public DelaunayGraphPoint(IPoint point) {
	super(point.getXf(), point.getYf());
    }

    public DelaunayGraphPoint() {
    };

    public void setDelaunayEdge(DelaunayEdge dedge) {
	m_dedge = dedge;
    }

    public DelaunayEdge getDelaunayEdge() {
	return m_dedge;
    }

    /** Implementation of IDelaunayGraphPoint interface. */

    @Override
    public void setIDelaunayRefObject(IDelaunay ref_object) {
	m_ref_object = ref_object;
    }

    @Override
    public IDelaunay getIDelaunayRefObject() {
	return m_ref_object;
    }

    public IDelaunay getRefObject() {
	return m_ref_object;
    }

    public boolean isOn(DelaunayEdge e) {

	DelaunayGraphPoint pts = e.Org();
	DelaunayGraphPoint pte = e.Dest();

	if (TriArea(pts, this, pte) == 0) {

	    return true;

	}

	else return false;
    }

    public boolean isRightOf(DelaunayEdge e) {
	DelaunayGraphPoint pts = e.Org();
	DelaunayGraphPoint pte = e.Dest();
	// With org (0,0), dest (1,0) and this point at (0,1), the area is 1, so this returns true.
	// Collinear points give zero and are neither right nor left.
	double tri_area = TriArea(this, pts, pte);
	if (tri_area > 0) {
	    return true;
	} else {
	    return false;
	}
    }

    public boolean isLeftOf(DelaunayEdge e) {
	DelaunayGraphPoint pts = e.Org();
	DelaunayGraphPoint pte = e.Dest();
	if (TriArea(this, pts, pte) < 0) {
	    return true;
	} else {
	    return false;
	}
    }

    double TriArea(DelaunayGraphPoint p1, DelaunayGraphPoint p2,
	    DelaunayGraphPoint p3) {
	// Twice the signed area of p1, p2, p3. Coordinates are widened to double before subtracting,
	// so float precision is not lost in the products.
	double tri_area = ((double) p2.getXf() - (double) p1.getXf())
		* ((double) p3.getYf() - (double) p1.getYf())
		- ((double) p3.getXf() - (double) p1.getXf())
		* ((double) p2.getYf() - (double) p1.getYf());
	return tri_area;
    }

    /** Delaunay primitive: return true if I am in a circle defined by vertices p1, p2, and p3 */
    public boolean isInCircle(DelaunayGraphPoint p1, DelaunayGraphPoint p2,
	    DelaunayGraphPoint p3) {
	double x4 = this.getXf();
	double y4 = this.getYf();
	double x1 = p1.getXf();
	double y1 = p1.getYf();
	double x2 = p2.getXf();
	double y2 = p2.getYf();
	double x3 = p3.getXf();
	double y3 = p3.getYf();
	// This is the 3x3 determinant of rows (xi-x1, yi-y1, xi²+yi²-x1²-y1²) for p2, p3 and this
	// point. With p1 (0,0), p2 (1,0), p3 (0,1) and this point at (0.5,0.5) it is -0.5, so false;
	// swapping p2 and p3 gives +0.5, so true. The result therefore depends on the order of p1, p2,
	// p3.
	double determinant = (x2 - x1) * (y3 - y1)
		* (x4 * x4 + y4 * y4 - x1 * x1 - y1 * y1) + (x3 - x1)
		* (y4 - y1) * (x2 * x2 + y2 * y2 - x1 * x1 - y1 * y1)
		+ (x4 - x1) * (y2 - y1)
		* (x3 * x3 + y3 * y3 - x1 * x1 - y1 * y1) - (x2 - x1)
		* (y4 - y1) * (x3 * x3 + y3 * y3 - x1 * x1 - y1 * y1)

		- (x3 - x1) * (y2 - y1)
		* (x4 * x4 + y4 * y4 - x1 * x1 - y1 * y1) - (x4 - x1)
		* (y3 - y1) * (x2 * x2 + y2 * y2 - x1 * x1 - y1 * y1);

	// A point exactly on the circle gives zero and counts as outside.
	if (determinant > 0) {
	    return true;
	} else {
	    return false;
	}

    }

    /** get all edges notionally incident to this point */
    public HashSet<DelaunayEdge> getAllEdges() {
	HashSet<DelaunayEdge> edge_hs = new HashSet<DelaunayEdge>();
	DelaunayEdge next_edge;

	// m_dedge must be set. It is always kept, whatever isInfinite returns, and the loop stops once
	// Onext reaches an edge already in the set.
	edge_hs.add(m_dedge);
	next_edge = m_dedge.Onext();

	/** add next edge to a list, continue looping till we get back to the
		  beginning */
	while (!edge_hs.contains(next_edge)) {
	    /** don't include finite quad edges in the list */
	    if (next_edge.isInfinite()) {
		edge_hs.add(next_edge);
	    }
	    next_edge = next_edge.Onext();
	}

	return edge_hs;
    }

    /** get list of vertices that are Delaunay neighbors of this one
	   based on computed Delaunay graph */
    public DList computeIDGPDelaunayNeighborsFromDelaunayLinksDL() {
	return Util
		.arrayListToDList(computeIDGPDelaunayNeighborsFromDelaunayLinks());
    }

    /** get list of vertices that are Delaunay neighbors of this one
	   based on computed Delaunay graph */
    @Override
    public <T extends IDelaunay> ArrayList<T>
    computeIDGPDelaunayNeighborsFromDelaunayLinks() {
	IDelaunay neighbor_object;
	DelaunayGraphPoint neighbor_dgp, subject_dgp = this;
	ArrayList<T> delaunay_neighbor_list = new ArrayList<T>();
	DelaunayEdge starting_edge = subject_dgp.getDelaunayEdge();
	DelaunayEdge this_edge = starting_edge;

	// add first neighbor
	neighbor_dgp = this_edge.getDestPt();
	neighbor_object = neighbor_dgp
		.getIDelaunayRefObject();
	if (neighbor_object != null) {
	    delaunay_neighbor_list.add((T) neighbor_object);
	}

	// add remaining neighbors by rotating around this vertex
	this_edge = this_edge.Onext();
	// The walk stops when Onext returns the very starting edge. Neighbors without a reference
	// object are skipped, and no duplicate check is made.
	while (this_edge != starting_edge) {

	    // check whether or not we should add next guy
	    neighbor_dgp = this_edge.getDestPt();
	    neighbor_object = neighbor_dgp.getIDelaunayRefObject();
	    if (neighbor_object != null) {
		delaunay_neighbor_list.add((T) neighbor_object);
	    }

	    // move to next edge
	    this_edge = this_edge.Onext();
	}
	return delaunay_neighbor_list;
    }

    /** get list of vertices that are Delaunay and DelaunayQuad neighbors of this one
	   based on computed Delaunay graph */
    public DList computeIDGPDelaunayQuadNeighborsFromDelaunayLinksDL() {
	return Util
		.arrayListToDList(computeIDGPDelaunayQuadNeighborsFromDelaunayLinks());
    }

    /** get list of vertices that are Delaunay and DelaunayQuad neighbors of this one
	   based on computed Delaunay graph */
    @Override
    public <T extends IDelaunay> ArrayList<T>
    computeIDGPDelaunayQuadNeighborsFromDelaunayLinks() {
	IDelaunay neighbor_object, q1_object, quad_object;
	DelaunayGraphPoint neighbor_dgp, subject_dgp = this, q1_dgp, quad_dgp;
	ArrayList<T> delaunay_neighbor_list = new ArrayList<T>();
	DelaunayEdge starting_edge = subject_dgp.getDelaunayEdge();
	DelaunayEdge this_edge = starting_edge;

	// add first neighbor
	neighbor_dgp = this_edge.getDestPt();
	neighbor_object = neighbor_dgp
		.getIDelaunayRefObject();
	if (neighbor_object != null) {
	    delaunay_neighbor_list.add((T) neighbor_object);
	}
	// add the quad neighbor reached across the first edge
	q1_dgp = this_edge.Sym().Onext().getDestPt();
	quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
	q1_object = q1_dgp.getIDelaunayRefObject();
	quad_object = quad_dgp.getIDelaunayRefObject();
	if (q1_object != null && quad_object != null) {
	    if (!delaunay_neighbor_list.contains(quad_object)) {
		delaunay_neighbor_list.add((T) quad_object);
	    }
	}

	// add remaining neighbors by rotating around this vertex
	this_edge = this_edge.Onext();
	while (this_edge != starting_edge) {

	    // check whether or not we should add next guy
	    neighbor_dgp = this_edge.getDestPt();
	    neighbor_object = neighbor_dgp
		    .getIDelaunayRefObject();
	    // Unlike the first edge, the quad step here runs only when the direct neighbor has a
	    // reference object.
	    if (neighbor_object != null) {
		if (!delaunay_neighbor_list.contains(neighbor_object)) {
		    delaunay_neighbor_list.add((T) neighbor_object);
		}
		// add the quad neighbor reached across this edge
		q1_dgp = this_edge.Sym().Onext().getDestPt();
		quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
		q1_object = q1_dgp.getIDelaunayRefObject();
		quad_object = quad_dgp.getIDelaunayRefObject();
		if (q1_object != null && quad_object != null) {
		    if (!delaunay_neighbor_list.contains(quad_object)) {
			delaunay_neighbor_list.add((T) quad_object);
		    }
		}
	    }

	    // move to next edge
	    this_edge = this_edge.Onext();
	}
	return delaunay_neighbor_list;
    }

    /* Convert IPoints still hidden inside enumerator to DelaunayGraphPoints. */
    public static DList convertPointsToDelaunayGraphPoints(DList point_list) {
	DList graphpoint_list = new DList();
	Enumeration iterator = point_list.elements();
	while (iterator.hasMoreElements()) {
	    IPoint ipoint = (IPoint) iterator.nextElement();
	    // New points carry coordinates only and have no edge or reference object until they are
	    // set.
	    DelaunayGraphPoint graphpoint = new DelaunayGraphPoint(ipoint);
	    graphpoint_list.add(graphpoint);
	}
	return graphpoint_list;
    }

    /** get the edges that point away from this vertex */
    public NavigableSet<DelaunayEdge> getDirectedEdges() {
	DelaunayEdge next_dedge;
	// Edges the comparator ranks as equal are kept only once.
	NavigableSet<DelaunayEdge> dedges = new TreeSet<DelaunayEdge>(
		new DirectedEdgeComparator());

	dedges.add(m_dedge);
	// This relies on the getNextSameSource ring leading back to m_dedge itself.
	for (next_dedge = m_dedge.getNextSameSource(); next_dedge != m_dedge; 
			next_dedge = next_dedge.getNextSameSource()) {
	    dedges.add(next_dedge);
	}
	
	return dedges;
    }

    /**
	 * Gathers all vertices reachable within given edge set 
	 */
    public static HashSet<DelaunayGraphPoint> gatherConnectedVertices(
	    DelaunayGraphPoint starting_dgp, Set<DelaunayEdge> ok_edges) {
	HashSet<DelaunayGraphPoint> dgp_hs = new HashSet<DelaunayGraphPoint>();
	// This records every edge ever pushed, so each edge is pushed at most once and the walk ends.
	HashSet<DelaunayEdge> des_on_stack_hs = new HashSet<DelaunayEdge>();
	Stack<DelaunayEdge> de_stack = new Stack<DelaunayEdge>();
	dgp_hs.add(starting_dgp);

	// seed the stack with the allowed edges of the starting vertex
	HashSet<DelaunayEdge> des_hs = starting_dgp.getAllEdges();
	Iterator<DelaunayEdge> de_iterator = des_hs.iterator();
	while (de_iterator.hasNext()) {
	    DelaunayEdge de = de_iterator.next();
	    if (ok_edges.contains(de)) {
		des_on_stack_hs.add(de);
		de_stack.add(de);
	    }
	}
	while (!de_stack.empty()) {
	    DelaunayEdge de = de_stack.pop();
	    DelaunayGraphPoint dgp = de.getOrgPt();
	    // If the origin is already gathered, the walk continues from the destination. An edge
	    // whose ends are both gathered adds nothing.
	    if (dgp_hs.contains(dgp)) {
		// pick the _other_ vertex
		dgp = de.getDestPt();
		// if that one is on the hash set already too, then we are properly done
		if (dgp_hs.contains(dgp)) {
		    continue;
		}
	    }
	    // if dgp doesn't have reference object proceed no further
	    if (dgp.getIDelaunayRefObject() == null) {
		continue;
	    }
	    dgp_hs.add(dgp);
	    HashSet<DelaunayEdge> des_to_add = dgp.getAllEdges();
	    // The edge just followed is removed so it is not considered again from this end.
	    des_to_add.remove(de);
	    de_iterator = des_to_add.iterator();
	    while (de_iterator.hasNext()) {
		de = de_iterator.next();
		// do not add edges that aren't OK
		if (!ok_edges.contains(de)) {
		    continue;
		}
		// or that are not infinite edges
		if (!de.isInfinite()) {
		    continue;
		}
		// or are already on the stack_hs
		if (des_on_stack_hs.contains(de)) {
		    continue;
		}
		// otherwise add them to the list/stack
		de_stack.add(de);
		des_on_stack_hs.add(de);
	    }
	}
	return dgp_hs;
    }

}
