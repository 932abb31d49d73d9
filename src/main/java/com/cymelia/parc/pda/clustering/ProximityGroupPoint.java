/*
 * Wraps 2D points for proximity grouping. Static helpers turn RufConcreteObject locations or
 * IPoints into ProximityGroupPoints. Each point collects PGS records, each pairing another
 * groupable with a distance cost, either through addProximityAssociate or by walking the Delaunay
 * edges around its graph vertex. That walk requires setDelaunayGraphPoint to have been called
 * first. reconstructProximityAssociateList then sorts the records with the affinity cost
 * comparator and reduces them to the bare associates, and getProximityAssociateList builds that
 * list lazily on first use.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

import java.util.Enumeration;

public class ProximityGroupPoint extends Point
implements IProximityGroupable {
    public ProximityGroupPoint () {
	super();
    }
    
    public ProximityGroupPoint (IPoint ipoint) {
	super(ipoint);
    }

    public ProximityGroupPoint (float x, float y) {
	super(x, y);
    }

    /**
     * Builds one new point per object from its x and y location, keeping input order; an empty
     * input gives an empty list.
     */
    public static DList getPGPointsFromRufConcreteObjects (DList rco_list) {
	DList pgpoint_list = new DList();
	Enumeration iterator = rco_list.elements();
	while (iterator.hasMoreElements()) {
	    RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
	    ProximityGroupPoint pgpoint = new ProximityGroupPoint(rco.getXLoc(), rco.getYLoc());
	    pgpoint_list.add(pgpoint);
	}
	return pgpoint_list;
    }

    public static DList ipointsToPGPoints (DList ipoint_list) {
	Enumeration iterator = ipoint_list.elements();
	DList pgp_list = new DList();
	while (iterator.hasMoreElements()) {
	    IPoint ipoint = (IPoint) iterator.nextElement();
	    ProximityGroupPoint pgp = new ProximityGroupPoint(ipoint);
	    pgp_list.add(pgp);
	}
	return pgp_list;
    }

    /* --------------------------- proximity associates by various measures --------------*/

    public static class PGS {
	/**
	 * Pairs an associate with the cost used to order it; the Delaunay walks below store the
	 * Euclidean distance from this point here.
	 */
	public IProximityGroupable m_ipg;
	public float m_affinity_cost;
	public PGS (IProximityGroupable ipg, float affinity_cost) {
	    m_ipg = ipg;
	    m_affinity_cost = affinity_cost;
	}
    }

    /**
     * Raw associate records in insertion order; both neighbor walks replace this list outright
     * rather than appending to it.
     */
    public DList m_pgs_list = new DList();

    public void addProximityAssociate (IProximityGroupable ipg, float affinity_cost) {
	m_pgs_list.add(new PGS(ipg, affinity_cost));
    }
    
    /**
     * Sorted view of m_pgs_list holding only the associates; null means it must be rebuilt before
     * use.
     */
    public DList m_proximity_associate_list = null;
    public DList getProximityAssociateList() {
	if (m_proximity_associate_list == null) reconstructProximityAssociateList();
	return m_proximity_associate_list;
    }
    public void clearProximityAssociateList () {
	// Clearing both keeps the next getProximityAssociateList call from returning a list built from
	// discarded records.
	m_pgs_list.clear();
	m_proximity_associate_list = null;
    }
    public static void reconstructPGPsProximityAssociateLists(DList pgp_list) {
	Enumeration iterator = pgp_list.elements();
	while (iterator.hasMoreElements()) {
	    ProximityGroupPoint pgp = (ProximityGroupPoint) iterator.nextElement();
	    pgp.reconstructProximityAssociateList();
	}
    }
    public void reconstructProximityAssociateList () {
	// Sorting.sort reorders m_pgs_list in place, so the record list also ends up in comparator
	// order.
	Sorting.sort(m_pgs_list, m_pgs_affinity_cost_comparator);
	m_proximity_associate_list = new DList();
	Enumeration iterator = m_pgs_list.elements();
	while (iterator.hasMoreElements()) {
	    PGS pgs = (PGS) iterator.nextElement();
	    m_proximity_associate_list.add(pgs.m_ipg);
	}
    }

    /* -------------- end proximity associates by various measures ------------*/

    /* -------------- extraction of proximity associates, by various measures ------------*/

    /* ------------- code for getting PG delaunay neighbor lists -----------*/
    public static void computePGPsPGSNeighbors (DList pgp_list) {
	Enumeration iterator = pgp_list.elements();
	while (iterator.hasMoreElements()) {
	    ProximityGroupPoint pgp = (ProximityGroupPoint) iterator.nextElement();
	    pgp.computePGSNeighborsFromDelaunayLinks();
	}
    }
    public  void computePGSNeighborsFromDelaunayLinks() {
	// Replaces the records but leaves m_proximity_associate_list as it was, so an earlier sorted
	// list stays visible until it is reconstructed or cleared.
	m_pgs_list = new DList();
	// m_dgp must already be set; the walk starts at the vertex's edge and follows Onext around the
	// vertex until it returns to that edge.
	DelaunayEdge starting_edge=m_dgp.getDelaunayEdge();
	DelaunayEdge this_edge=starting_edge;
	DelaunayGraphPoint neighbor_dgp= this_edge.getDestPt();
	IDelaunay neighbor_object = neighbor_dgp.getRefObject();
	// Graph points with no reference object are skipped; any reference object found is cast to
	// IProximityGroupable.
	if (neighbor_object != null) {
	    m_pgs_list.add(new PGS((IProximityGroupable) neighbor_object, Geometry.twoPointDistance(this, neighbor_object)));
	}
	for (this_edge=this_edge.Onext(); this_edge != starting_edge; this_edge=this_edge.Onext()) { 
	    neighbor_dgp=this_edge.getDestPt();
	    neighbor_object = neighbor_dgp.getRefObject();
	    if (neighbor_object != null) {
		m_pgs_list.add(new PGS((IProximityGroupable) neighbor_object, Geometry.twoPointDistance(this, neighbor_object)));
	    }
	}
    }
    public static void computePGPsPGSQuadNeighbors (DList pgp_list) {
	Enumeration iterator = pgp_list.elements();
	while (iterator.hasMoreElements()) {
	    ProximityGroupPoint pgp = (ProximityGroupPoint) iterator.nextElement();
	    pgp.computePGSQuadNeighborsFromDelaunayLinks();
	}
    }
    public  void computePGSQuadNeighborsFromDelaunayLinks() {
	m_pgs_list = new DList();
	DelaunayEdge starting_edge=m_dgp.getDelaunayEdge();
	DelaunayEdge this_edge=starting_edge;
	DelaunayGraphPoint neighbor_dgp= this_edge.getDestPt();
	IDelaunay neighbor_object = neighbor_dgp.getRefObject();
	if (neighbor_object != null) {
	    m_pgs_list.add(new PGS((IProximityGroupable) neighbor_object, Geometry.twoPointDistance(this, neighbor_object)));
	}
	
	// Reverses the edge so it starts at the neighbor, then steps twice around the neighbor with
	// Onext; the destination is a point two hops away. It is computed here even when the direct
	// neighbor has no reference object.
	DelaunayGraphPoint quad_dgp=this_edge.Sym().Onext().Onext().getDestPt();
	IDelaunay quad_object = quad_dgp.getRefObject();
	if (quad_object != null && !pgsListHasIpg(quad_object)) {
	    m_pgs_list.add(new PGS((IProximityGroupable) quad_object, Geometry.twoPointDistance(this, quad_object)));
	}
	    
	for (this_edge=this_edge.Onext(); this_edge != starting_edge; this_edge=this_edge.Onext()) { 
	    neighbor_dgp=this_edge.getDestPt();
	    neighbor_object = neighbor_dgp.getRefObject();
	    if (neighbor_object != null) {
		if (!pgsListHasIpg(neighbor_object)) m_pgs_list.add(new PGS((IProximityGroupable) neighbor_object, Geometry.twoPointDistance(this, neighbor_object)));
		
		// Inside the loop the second hop is taken only when the direct neighbor has a reference
		// object.
		quad_dgp=this_edge.Sym().Onext().Onext().getDestPt();
		quad_object = quad_dgp.getRefObject();
		if (quad_object != null && !pgsListHasIpg(quad_object)) {
		    m_pgs_list.add(new PGS((IProximityGroupable) quad_object, Geometry.twoPointDistance(this, quad_object)));
		}
	    }
	}
    }
    
    /**
     * Compares by reference, so two distinct objects at the same location both count as separate
     * entries.
     */
    private boolean pgsListHasIpg (Object obj) {
	Enumeration iterator = m_pgs_list.elements();
	while (iterator.hasMoreElements()) {
	    if (((PGS) iterator.nextElement()).m_ipg == obj) return true;
	}
	return false;
    }

    PGSAffinityCostComparator m_pgs_affinity_cost_comparator = new PGSAffinityCostComparator();
    public DelaunayGraphPoint m_dgp;
    public DelaunayGraphPoint getDelaunayGraphPoint () {
	return m_dgp;
    }
    public void setDelaunayGraphPoint (DelaunayGraphPoint delaunay_graph_point) {
	m_dgp = delaunay_graph_point;
    }
}
