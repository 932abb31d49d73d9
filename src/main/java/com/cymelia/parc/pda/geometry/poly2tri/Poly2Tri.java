/*
 * Runs the poly2tri sweep-line Delaunay triangulation through static helpers and can expose the
 * result as a weighted graph. A collection of IDelaunay items is turned into a PointSet of
 * P2TDelaunayGraphPoint and triangulated with DTSweep. triangulate(Collection) then fills each
 * point's neighbor sets, while delaunayTriangulateForMST builds an instance whose vertex and edge
 * sets come from the triangle sides. The Graph methods that return real data read m_vertex_set,
 * m_edge_set and each point's own edge list; the others return null or false.
 */
package com.cymelia.parc.pda.geometry.poly2tri;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.jgrapht.EdgeFactory;
import com.cymelia.parc.pda.geometry.jgrapht.Graph;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.poly2tri.geometry.polygon.Polygon;
import org.poly2tri.geometry.polygon.PolygonSet;
import org.poly2tri.triangulation.Triangulatable;
import org.poly2tri.triangulation.TriangulationAlgorithm;
import org.poly2tri.triangulation.TriangulationContext;
import org.poly2tri.triangulation.TriangulationProcess;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.poly2tri.triangulation.delaunay.sweep.DTSweep;
import org.poly2tri.triangulation.delaunay.sweep.DTSweepContext;
import org.poly2tri.triangulation.sets.ConstrainedPointSet;
import org.poly2tri.triangulation.sets.PointSet;
import org.poly2tri.triangulation.util.PolygonGenerator;
					
public class Poly2Tri extends PPDRoot implements Graph
{
	/**
	 * The default algorithm to use (see {@link TriangulationAlgorithm})
	 */
	private static final TriangulationAlgorithm _defaultAlgorithm = TriangulationAlgorithm.DTSweep;

	/*
	 * for implementing the Graph interface
	 */
	
	public HashSet<P2TDelaunayGraphPoint> m_vertex_set;
	/**
	 * Filled only by figureEdgeAndVertexInfo, and replaced as a whole on each call; null until
	 * then.
	 */
	public HashSet<P2TEdge> m_edge_set;
	/**
	 * The triangulated PointSet whose triangles the edges were built from.
	 */
	public PointSet m_point_set;
	
	/**
	 * Reuses one context for every polygon, clearing it after each run so the next
	 * prepareTriangulation starts from an empty context.
	 */
	public static void triangulate(PolygonSet ps)
	{
		TriangulationContext<?> tcx = Poly2Tri.createContext(_defaultAlgorithm);
		for (Polygon p : ps.getPolygons()){
			tcx.prepareTriangulation(p);
			Poly2Tri.triangulate(tcx);
			tcx.clear();
		}
	}
	
	public static void triangulate(Polygon p)
	{
		Poly2Tri.triangulate(_defaultAlgorithm, p);
	}
	
	public static void triangulate(ConstrainedPointSet cps)
	{
		Poly2Tri.triangulate(_defaultAlgorithm, cps);
	}
	
	/**
	 * Returns the same PointSet it triangulated, now holding its triangles, with neighbor sets
	 * filled in its points; returns null when fewer than three items are given.
	 */
	public static <T extends IDelaunay> PointSet triangulate(Collection<T> idelaunay_collection)
	{	
		PointSet point_set = P2TDelaunayGraphPoint.idelaunayPointsToPoly2TriPointSet(idelaunay_collection);
		
		// The conversion above runs even when this check then discards its result.
		if (idelaunay_collection.size() < 3){
			// if we have less than three points, triangulation doesn't give
			// us any sensible results
			return null;
		}
		Poly2Tri.triangulate(_defaultAlgorithm, point_set);
		stuffDelaunayGraphPointsWithNeighborInfo(point_set);
		return point_set;
	}
	
	/**
	 * For each triangle, every vertex gets the other two in both m_d_neighbor_p2tdgp_hs and
	 * m_dq_neighbor_p2tdgp_hs. The dq set also gets, across each side, the vertex the neighboring
	 * triangle returns from oppositePoint, added in both directions. For example, with triangles
	 * ABC and BCD sharing side BC, processing ABC links A and D. Because the sets are HashSets, a
	 * pair met again from a shared side is stored once. Every triangle point must be a
	 * P2TDelaunayGraphPoint, or the casts throw ClassCastException.
	 */
	public static void stuffDelaunayGraphPointsWithNeighborInfo(PointSet point_set)
	{
		// go through the generated triangles and put neighbor information 
		// (both direct and delaunay) into the DelaunayGraphPoints making up
		// the triangles 
		
		List<DelaunayTriangle> triangles = point_set.getTriangles();
		Iterator<DelaunayTriangle> triangle_iterator = triangles.iterator();
		
		while (triangle_iterator.hasNext()){
			DelaunayTriangle dtriangle = triangle_iterator.next();
			
			P2TDelaunayGraphPoint pt2dgp_0, pt2dgp_1, pt2dgp_2;
			
			pt2dgp_0 = (P2TDelaunayGraphPoint)dtriangle.points[0];
			pt2dgp_1 = (P2TDelaunayGraphPoint)dtriangle.points[1];
			pt2dgp_2 = (P2TDelaunayGraphPoint)dtriangle.points[2];
			
			pt2dgp_0.m_d_neighbor_p2tdgp_hs.add(pt2dgp_1);
			pt2dgp_0.m_d_neighbor_p2tdgp_hs.add(pt2dgp_2);
			
			pt2dgp_1.m_d_neighbor_p2tdgp_hs.add(pt2dgp_0);
			pt2dgp_1.m_d_neighbor_p2tdgp_hs.add(pt2dgp_2);
			
			pt2dgp_2.m_d_neighbor_p2tdgp_hs.add(pt2dgp_0);
			pt2dgp_2.m_d_neighbor_p2tdgp_hs.add(pt2dgp_1);
						
			pt2dgp_0.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_1);
			pt2dgp_0.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_2);
			
			// neighborAcross gives the triangle sharing the side opposite the vertex, or null when
			// that side lies on the hull, so hull sides add no extra link.
			DelaunayTriangle opposite_triangle = dtriangle.neighborAcross(pt2dgp_0);
			P2TDelaunayGraphPoint opposite_point;
			if (opposite_triangle != null){
				opposite_point = (P2TDelaunayGraphPoint)opposite_triangle.oppositePoint(dtriangle, pt2dgp_0);
				pt2dgp_0.m_dq_neighbor_p2tdgp_hs.add(opposite_point);
				opposite_point.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_0);
			}
			
			pt2dgp_1.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_0);
			pt2dgp_1.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_2);
			
			opposite_triangle = dtriangle.neighborAcross(pt2dgp_1);
			if (opposite_triangle != null){
				opposite_point = (P2TDelaunayGraphPoint)opposite_triangle.oppositePoint(dtriangle, pt2dgp_1);
				pt2dgp_1.m_dq_neighbor_p2tdgp_hs.add(opposite_point);
				opposite_point.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_1);
			}
			
			pt2dgp_2.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_0);
			pt2dgp_2.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_1);
			
			opposite_triangle = dtriangle.neighborAcross(pt2dgp_2);
			if (opposite_triangle != null){
				opposite_point = (P2TDelaunayGraphPoint)opposite_triangle.oppositePoint(dtriangle, pt2dgp_2);
				pt2dgp_2.m_dq_neighbor_p2tdgp_hs.add(opposite_point);
				opposite_point.m_dq_neighbor_p2tdgp_hs.add(pt2dgp_2);
			}
		}	
	}
	
	/**
	 * Checks the size before any conversion, so fewer than three items return null without
	 * building a PointSet. The steps must run in this order: the vertex set is copied from the
	 * points, then triangulation fills the triangles that figureEdgeAndVertexInfo reads.
	 */
	public static <T extends IDelaunay> Poly2Tri delaunayTriangulateForMST(Collection<T> idelaunay_collection)
	{
		if (idelaunay_collection.size() < 3){
			// if we have less than three points, triangulation doesn't give
			// us any sensible results
			return null;
		}
		
		Poly2Tri poly2tri = new Poly2Tri();
		
		PointSet point_set = P2TDelaunayGraphPoint.idelaunayPointsToPoly2TriPointSet(idelaunay_collection);
		poly2tri.m_point_set = point_set;
		// The raw Collection cast lets the library's point list fill a set typed for
		// P2TDelaunayGraphPoint; the elements are not checked here.
		poly2tri.m_vertex_set = new HashSet<P2TDelaunayGraphPoint>((Collection) point_set.getPoints());
	
		Poly2Tri.triangulate(_defaultAlgorithm, point_set);
		
		poly2tri.figureEdgeAndVertexInfo(point_set);
		
		return poly2tri;
	}
	
	/**
	 * Makes one P2TEdge for each distinct triangle side, weighted by Geometry.twoPointDistance
	 * between its ends, and registers it on both end points and in the edge set. A side shared by
	 * two triangles is met twice, and the hasEdgeTo test against edges already on the point skips
	 * the second time.
	 */
	public void figureEdgeAndVertexInfo(PointSet point_set)
	{
		HashSet<P2TEdge> edge_set = new HashSet<P2TEdge>();
		
		List<DelaunayTriangle> triangles = point_set.getTriangles();
		Iterator<DelaunayTriangle> triangle_iterator = triangles.iterator();
		
		while (triangle_iterator.hasNext()){
			DelaunayTriangle dtriangle = triangle_iterator.next();
			
			P2TDelaunayGraphPoint p2tdgp_0, p2tdgp_1, p2tdgp_2;
			
			p2tdgp_0 = (P2TDelaunayGraphPoint)dtriangle.points[0];
			p2tdgp_1 = (P2TDelaunayGraphPoint)dtriangle.points[1];
			p2tdgp_2 = (P2TDelaunayGraphPoint)dtriangle.points[2];
									
			// The earlier vertex in the triangle's points array becomes P1, which getEdgeSource
			// reports, and the later one becomes P2, which getEdgeTarget reports.
			if (!p2tdgp_0.hasEdgeTo(p2tdgp_1)){
				double dist = Geometry.twoPointDistance(p2tdgp_0, p2tdgp_1);
				P2TEdge p2t_edge = new P2TEdge(p2tdgp_0, p2tdgp_1, dist);
				p2tdgp_0.addP2TEdge(p2t_edge);
				p2tdgp_1.addP2TEdge(p2t_edge);
				edge_set.add(p2t_edge);
			}
			if (!p2tdgp_0.hasEdgeTo(p2tdgp_2)){
				double dist = Geometry.twoPointDistance(p2tdgp_0, p2tdgp_2);
				P2TEdge p2t_edge = new P2TEdge(p2tdgp_0, p2tdgp_2, dist);
				p2tdgp_0.addP2TEdge(p2t_edge);
				p2tdgp_2.addP2TEdge(p2t_edge);
				edge_set.add(p2t_edge);
			}
			if (!p2tdgp_1.hasEdgeTo(p2tdgp_2)){
				double dist = Geometry.twoPointDistance(p2tdgp_1, p2tdgp_2);
				P2TEdge p2t_edge = new P2TEdge(p2tdgp_1, p2tdgp_2, dist);
				p2tdgp_1.addP2TEdge(p2t_edge);
				p2tdgp_2.addP2TEdge(p2t_edge);
				edge_set.add(p2t_edge);
			}
		}
			
		m_edge_set = edge_set;
	}
	
	/*
	 * begin implementation of the Graph interface
	 * most of the below methods are just stubbed out.
	 */
	
	public Set<P2TEdge> getAllEdges(Object sourceVertex, Object targetVertex)
	{
		return null;
	}
	public P2TEdge getEdge(Object sourceVertex, Object targetVertex)
	{
		return null;
	}
	public boolean addVertex(Object v)
	{
		return false;
	}
	public P2TEdge addEdge(Object sourceVertex, Object targetVertex)
	{
		return null;
	}
	public boolean addEdge(Object sourceVertex, Object targetVertex, Object e)
	{
		return false;
	}
	public EdgeFactory<P2TDelaunayGraphPoint, P2TEdge> getEdgeFactory()
	{
		return null;
	}
	
	public boolean containsEdge(Object sourceVertex, Object targetVertex)
	{
		return false;
	}
	public boolean containsEdge(Object e)
	{
		return false;
	}
	public boolean containsVertex(Object v)
	{
		return false;
	}
	
	public Set<P2TEdge> edgeSet()
	{
		return m_edge_set;
	}
	public Set<P2TEdge> edgesOf(Object vertex)
	{
		// Reads the point's own edge list, filled by figureEdgeAndVertexInfo, rather than scanning
		// m_edge_set.
		P2TDelaunayGraphPoint dgp = (P2TDelaunayGraphPoint)vertex;
		return dgp.getAllEdges();
	}
	public boolean removeAllEdges(Collection edges)
	{
		return false;
	}
	public Set<P2TEdge> removeAllEdges(Object sourceVertex, Object targetVertex)
	{
		return null;
	}
	public boolean removeAllVertices(Collection vertices)
	{
		return false;
	}
	public P2TEdge removeEdge(Object sourceVertex, Object targetVertex)
	{
		return null;
	}
	public boolean removeEdge(Object e)
	{
		return false;
	}
	public boolean removeVertex(Object v)
	{
		return false;
	}
	
	/**
	 * Returns the set of the graph's vertices.
	 */
	public Set<P2TDelaunayGraphPoint> vertexSet()
	{
		return m_vertex_set;
	}
	
	/**
	 * Returns the "target" of the specified edge.
	 * 
	 * @param e edge of interest
	 * @return the target vertex
     */
	@SuppressWarnings("unchecked")
	public P2TDelaunayGraphPoint getEdgeTarget(Object e)
	{
		// Source and target only reflect the order in which the triangle listed the two points.
		P2TEdge edge = (P2TEdge)e;
		return edge.getP2();
	}
	/**
	 * Returns the "source" of the specified edge.
	 * 
	 * @param e edge of interest
	 * @return the source vertex
     */
	@SuppressWarnings("unchecked")
	public P2TDelaunayGraphPoint getEdgeSource(Object e)
	{
		P2TEdge edge = (P2TEdge)e;
		return edge.getP1();
	}
	public double getEdgeWeight(Object e)
	{
		P2TEdge edge = (P2TEdge)e;
		// The distance computed when the edge was built in figureEdgeAndVertexInfo.
		return edge.getEdgeWeight();
	}
	
	/**
	 * end implementation of the Graph interface
	 */
	
	public static void draw(PointSet point_set, long mode)
	{
		// Walks each point's direct neighbors, so every segment is met once from each end. It is
		// keyed by the string of its midpoint so that it is drawn only once. For example, A(0,0)
		// and B(2,4) both give "1.0,2.0". The mode value is passed to view unchanged.
		HashSet<String> used_ls_loc_hs = new HashSet<String>();
		
		// Casts through List<?> because getPoints is typed on the library's point class; this
		// holds only when the set was built from P2TDelaunayGraphPoint objects.
		List<P2TDelaunayGraphPoint> p2tdgp_list = (List<P2TDelaunayGraphPoint>)(List<?>)point_set.getPoints();
		Iterator<P2TDelaunayGraphPoint> p2tdgp_iterator = p2tdgp_list.iterator();
		
		while (p2tdgp_iterator.hasNext()){
			P2TDelaunayGraphPoint p2tdgp = p2tdgp_iterator.next();
			HashSet<P2TDelaunayGraphPoint> neighbor_p2tdgp_hs = p2tdgp.m_d_neighbor_p2tdgp_hs;
			Iterator<P2TDelaunayGraphPoint> neighbor_p2tdgp_iterator = neighbor_p2tdgp_hs.iterator();
			
			while (neighbor_p2tdgp_iterator.hasNext()){
				P2TDelaunayGraphPoint neighbor_p2tdgp = neighbor_p2tdgp_iterator.next();
				LineSegment ls = new LineSegment(p2tdgp, neighbor_p2tdgp);
				double mx = (ls.getX1() + ls.getX2())/2;
				double my = (ls.getY1() + ls.getY2())/2;
				
				// key the segment by its midpoint so each shared edge is drawn once
				@SuppressWarnings("boxing")
				String ls_index = mx + "," + my;
				if (used_ls_loc_hs.contains(ls_index)){
					continue;
				}
				used_ls_loc_hs.add(ls_index);
				ls.view(0, mode);
			}
		}
	}
	
	/**
	 * Start triangulation of the specified point set.
	 * @param ps
	 */
	public static void triangulate(PointSet ps)
	{
		Poly2Tri.triangulate(_defaultAlgorithm, ps);
	}
	
	/**
	 * Creates a new context
	 * @param algorithm Which way to perform the triangulation
	 * @return A newly created context
	 */
	public static TriangulationContext<?> createContext(final TriangulationAlgorithm algorithm)
	{
		// Every algorithm value, including any value added later, yields a DTSweepContext.
		switch (algorithm){
			case DTSweep:
			default:
				return new DTSweepContext();
		}
	}

	/**
	 * Triangulate the polygon with holes and Steiner points.
	 * Do this static on the Poly2Tri class instead of instancing object.
	 *
	 * @see TriangulationAlgorithm#DTSweep
	 * 
	 * @param algorithm
	 * @param t
	 */
	public static void triangulate(TriangulationAlgorithm algorithm, Triangulatable t)
	{
		TriangulationContext<?> tcx = Poly2Tri.createContext(algorithm);
		tcx.prepareTriangulation(t);
		Poly2Tri.triangulate(tcx);
	}
	
	/**
	 * Will do a warmup run to let the JVM optimize the triangulation code
	 */
	public static void warmup()
	{
		// Triangulates a generated polygon of 50000 points with radius 50 and throws the result
		// away, so only the time spent running the code matters.
		final double POLY_SIZE = 50;
		
		final double circleRadius = POLY_SIZE;
		final int circlePointCount = 50000;
		final Polygon polygon = PolygonGenerator.RandomCircleSweep2(circleRadius, circlePointCount);

		TriangulationProcess process = new TriangulationProcess();
		Polygon poly = polygon;
		process.triangulate(poly);
	}
	
	/**
	 * Triangulate a prepared triangulation context
	 * @param tcx
	 */
	public static void triangulate(TriangulationContext<?> tcx){
		// Any context that is not a DTSweepContext fails the cast here with ClassCastException.
		switch (tcx.algorithm()){
			case DTSweep:
			default:
				DTSweep.triangulate((DTSweepContext)tcx);
		}
	}

}
