package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;

/**
 * A class computing the Alpha Shape of a set of 2D points.
 *
 * <p>
 * Based on delaunayTriangulation.
 *
 */
public class AlphaShape2<TriangleT extends AlphaTriangle> extends AbstractAlphaShape<TriangleT>
{
	/**
	 * Converts the bitmap with point class pc; reflection exceptions from the conversion propagate
	 * to the caller.
	 */
	public <PT extends RegularTriangulationPoint>
	AlphaShape2(Bitmap aBitmap, Class<PT> pc, Class<TriangleT> TC) throws IllegalAccessException, InstantiationException
	{
		this(RegularTriangulationPoint.convertBitmapToPointCloud(aBitmap, pc), TC);
	}


	public <P extends RegularTriangulationPoint>
	AlphaShape2(Set<P> points, Class<TriangleT> TC)
	{
		this(new RegularTriangulation<TriangleT, P>(points, TC));
		// m_triangleClass is set only here, after the delegated constructor has built the
		// tessellation.
		m_triangleClass = TC;
	}

	public <P extends RegularTriangulationPoint>
	AlphaShape2(RegularTriangulation<TriangleT, P> dt)
	{
    	// The tree set may merge triangles it orders as equal.
    	m_convexHullTessalation = new AlphaTriangleTreeSet<TriangleT>(dt.getTriangles());
    	// A size mismatch throws instead of silently dropping triangles.
    	if (dt.getTriangles().size()!=m_convexHullTessalation.size())
    		throw new RuntimeException("Unexepected lost of triangles"+dt.getTriangles().size()+":"+m_convexHullTessalation.size());
	}


    /**
     * Leaves m_convexHullTessalation unset; a caller must fill it before any alpha query.
     */
    public AlphaShape2()
    {
    }

	/**
	 * Display statistical description of alpha shape.
	 */
	public void describe()
	{
		Set<TriangleT> alphaTriangulation = getAlphaShapeTriangulation(m_alpha);
		Set<Set<TriangleT>> alphaConnectedTriangulation = getAlphaShapeConnectedTriangulations(m_alpha);
		DebugOutput.println(this.toString()+", # of triange: "+alphaTriangulation.size() + ", # of connected comp: "+alphaConnectedTriangulation.size()+", alpha: "+m_alpha);
	}

	/**
	 * Creates an AlphaShape2 from a point cloud.
	 * @param pointList point cloud as a DList of DPoint2d objects
	 * @return an AlphaShape2 object, or null if it could not be created
	 */
	public static AlphaShape2<AlphaTriangle> getAlphaShape2(DList pointList)
	{
		// Any exception is printed and turned into null, so callers must check the result.
		try
		{
			AlphaShape2<AlphaTriangle> as = new AlphaShape2<AlphaTriangle>(
					RegularTriangulationPoint.convertFromDList(pointList), AlphaTriangle.class);
	    	return as;
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
			return null;
		}
	}

	/**
	 * Creates an AlphaShape2 from a bitmap.
	 * @param aBitmap bitmap converted to a point cloud
	 * @return an AlphaShape2 object, or null if it could not be created
	 */
	public static AlphaShape2<AlphaTriangle> getAlphaShape2(Bitmap aBitmap)
	{
		// Same null-on-failure contract as the DList overload.
		try
		{
			AlphaShape2<AlphaTriangle> as = new AlphaShape2<AlphaTriangle>(aBitmap, RegularTriangulationPoint.class, AlphaTriangle.class);
	    	return as;
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
			return null;
		}
	}
	
	/**
	 * Splits the triangles remaining at the given alpha into connected components.
	 * 
	 * @param <T> set type of the triangulation
	 * @param selectedTriangulation triangles to split
	 * @param pointConnecting not used; the member setting m_pointConnecting is applied
	 * @param alpha alpha value
	 * @param connectingTriangles optional output mapping each component to its neighboring triangles
	 * @return the connected components
	 */
	public <T extends Set<TriangleT>> Set<T> getConnectedTriangulations
	(T selectedTriangulation, boolean pointConnecting, float alpha, Map<Set<TriangleT>,Set<TriangleT>> connectingTriangles)
	{
		// Each component has the runtime class of selectedTriangulation, created by reflection, so
		// that class needs an accessible no-arg constructor.
		Set<T> connectedTriangulation = new HashSet<T>();
		// visitedSet is shared across all seeds, so a triangle lands in exactly one component.
		Set<Face> visitedSet = new HashSet<Face>(selectedTriangulation.size()*2);
		try
		{
			for(TriangleT at : selectedTriangulation)
			{
				// Triangles that do not remain at alpha never seed a component.
				if (at.remain(alpha) && ! visitedSet.contains(at))
				{
					visitedSet.add(at);
					@SuppressWarnings("unchecked")
					T cc = (T)selectedTriangulation.getClass().newInstance();
					@SuppressWarnings("unchecked")
					T connectingSet = (T)selectedTriangulation.getClass().newInstance();
					cc.add(at);
					neighborhoodExpansion(at, alpha, cc, visitedSet, connectingSet, m_pointConnecting);
					connectedTriangulation.add(cc);
					// cc is complete before it is used as a key; changing it afterwards would
					// change its hash and lose the map entry.
					if (connectingTriangles!=null)
						connectingTriangles.put(cc, connectingSet);
				}
			}
		}
		catch (InstantiationException e)
		{
			// On an instantiation failure the components gathered so far are still returned.
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
    		e.printStackTrace();
		}
		return connectedTriangulation;
	}



    /**
     * neighborhood expansion using recursion algorithm
     *
     * Warning: Java default native stack size is too small, and can lead to StackOverflowError with recursive algorithm.
     * Should only be used with the valid -Xss parameter (maximum stack size for any java thread).
     */
    @Deprecated
    protected void neighborhoodExpansionWithRecursion(TriangleT at, float alpha, Set<TriangleT> cc, Set<Face> visitedSet, boolean pointConnecting)
    {
    	try
    	{
    		// On StackOverflowError only a message is printed, and cc keeps whatever was added
    		// before the overflow.
    		neighborhoodExpansionOld(at, alpha, cc, visitedSet, pointConnecting);
    	}
    	catch(StackOverflowError e)
    	{
    		System.out.println("Stack Overflow. Please restart java VM with larger maximum native stack size for any thread, with options \"-Xss\". For example, \"-Xss16M\" ");
    	}
    }

    @Deprecated
    protected void neighborhoodExpansionOld(TriangleT at, float alpha, Set<TriangleT> cc, Set<Face> visitedSet, boolean pointConnecting) throws StackOverflowError
    {
		List<DirectedEdge> dedges =  at.getDirectedEdges();
		Queue<DirectedEdge> borderEdges = new LinkedList<DirectedEdge>();

    	// First phase: neighbors across regular edges
    	for(DirectedEdge dedge : dedges)
    	{
    		@SuppressWarnings("unchecked")
			TriangleT atNeighbor = (TriangleT)dedge.getNeighboringFace();
    		/*
    		 * Unlike graph, adjoining vertices can have two separate edges between them due
    		 * to the nature of triangle
    		 */
    		if (atNeighbor != null && atNeighbor.remain(alpha))
    		{
    			if (visitedSet.contains(atNeighbor))
    				continue;

    			visitedSet.add(atNeighbor);
    			cc.add(atNeighbor);
				neighborhoodExpansionOld(atNeighbor, alpha, cc, visitedSet, pointConnecting);
    		}
    		else
    		{
    			if (pointConnecting)
    			{
    				// edges without a remaining neighbor are checked for a connection through their vertices
    				borderEdges.offer(dedge);
    			}
    		}
    	}
    	// Second phase: neighbors across point-edges
    	if (pointConnecting)
    	{
    	// For each border edge, look around the source vertex of the next edge of the same face
    	// for the first remaining face, so triangles touching only at that vertex join the
    	// component.
    	while (!borderEdges.isEmpty())
    	{
    		DirectedEdge bde = borderEdges.remove();
    		DirectedEdge nextDE_sameface = bde.getNext();
			RegularTriangulationPoint source = (RegularTriangulationPoint)nextDE_sameface.getSource();
			NavigableSet<DirectedEdge> dedge_set = source.getDirectedEdges();
			// headSet excludes nextDE_sameface and tailSet includes it; together they cover every
			// edge of the vertex.
			SortedSet<DirectedEdge> head_set = dedge_set.headSet(nextDE_sameface);
			SortedSet<DirectedEdge> tail_set = dedge_set.tailSet(nextDE_sameface);
			boolean fNextTriangleFound = false;
			for(DirectedEdge de : tail_set)
			{
    			// tailSet is inclusive, so the starting edge itself is skipped.
    			if (de == nextDE_sameface)
    				continue;
    			@SuppressWarnings("unchecked")
				TriangleT atNeighbor = (TriangleT)de.getFace();
    			if (atNeighbor != null && atNeighbor.remain(alpha))
    			{
    				if (!visitedSet.contains(atNeighbor))
    				{
    					visitedSet.add(atNeighbor);
    					cc.add(atNeighbor);
    					neighborhoodExpansionOld(atNeighbor, alpha, cc, visitedSet, pointConnecting);
    				}
    				// The scan stops at the first remaining face even when it was already visited.
    				fNextTriangleFound = true;
    				break;
    			}
			}
			if (fNextTriangleFound==false)
			{
				// Nothing remaining after the starting edge, so wrap around and scan the edges
				// before it.
				for(DirectedEdge de : head_set )
				{
	    			@SuppressWarnings("unchecked")
					TriangleT atNeighbor = (TriangleT)de.getFace();
	    			if (de == nextDE_sameface)
	    				break;
	    			if (atNeighbor != null && atNeighbor.remain(alpha))
	    			{
	    				if (visitedSet.contains(atNeighbor))
	    					break;
	    				visitedSet.add(atNeighbor);
	    				cc.add(atNeighbor);
	    				neighborhoodExpansionOld(atNeighbor, alpha, cc, visitedSet, pointConnecting);
	    				break;
	    			}
				}
			}

    	}
    	}
    }

	/**
	 * neighborhood expansion using stack
	 *
	 * @param triangle starting triangle
	 * @param alpha alpha value
	 * @param outConnectedTriangles output
	 * @param visitedSet triangles already visited
	 * @param neighborTriangleSet output
	 * @param pointConnecting whether triangles sharing only a vertex are connected
	 * @throws StackOverflowError
	 */
	protected void neighborhoodExpansion(TriangleT triangle, float alpha, Set<TriangleT> outConnectedTriangles,
			Set<Face> visitedSet, Set<TriangleT> neighborTriangleSet,
			boolean pointConnecting) throws StackOverflowError
	{
    	// An explicit stack replaces the recursion of neighborhoodExpansionOld, so the component
    	// size is not limited by thread stack depth.
    	Deque<TriangleT> stack = new LinkedList<TriangleT>();
    	stack.push(triangle);
    	while(stack.size() > 0)
    	{
    		TriangleT at = stack.pop();

			List<DirectedEdge> dedges =  at.getDirectedEdges();
			Queue<DirectedEdge> borderEdges = new LinkedList<DirectedEdge>();

	    	// First phase: neighbors across regular edges
	    	for(DirectedEdge dedge : dedges)
	    	{
				@SuppressWarnings("unchecked")
				TriangleT atNeighbor = (TriangleT)dedge.getNeighboringFace();
				if (atNeighbor != null && atNeighbor.remain(alpha))
				{
					if (visitedSet.contains(atNeighbor))
						continue;
					// A triangle is marked visited before it is pushed, so it is pushed at most
					// once.
					visitedSet.add(atNeighbor);
					outConnectedTriangles.add(atNeighbor);
	    			stack.push(atNeighbor);
				}
				else
				{
					// Faces across the edge that fail remain(alpha) are reported as neighboring
					// triangles; a null face adds nothing.
					if (atNeighbor != null)
						neighborTriangleSet.add(atNeighbor);
					if (pointConnecting)
						borderEdges.offer(dedge);
				}
	    	}
	    	// Second phase: neighbors across point-edges
	    	if (pointConnecting)
	    	while (!borderEdges.isEmpty())
	    	{
	    		DirectedEdge bde = borderEdges.remove();
	    		DirectedEdge nextDE_sameface = bde.getNext();
				RegularTriangulationPoint source = (RegularTriangulationPoint)nextDE_sameface.getSource();
				// Edges are scanned in the sort order of the vertex's edge set, starting from
				// nextDE_sameface.
				NavigableSet<DirectedEdge> dedge_set = source.getDirectedEdges();
				SortedSet<DirectedEdge> head_set = dedge_set.headSet(nextDE_sameface);
				SortedSet<DirectedEdge> tail_set = dedge_set.tailSet(nextDE_sameface);
				boolean fNextTriangleFound = false;
				for(DirectedEdge de : tail_set)
				{
	    			if (de == nextDE_sameface)
	    				continue;
	    			@SuppressWarnings("unchecked")
					TriangleT atNeighbor = (TriangleT)de.getFace();
	    			if (atNeighbor != null && atNeighbor.remain(alpha))
	    			{
	    				if (!visitedSet.contains(atNeighbor))
	    				{
	    					visitedSet.add(atNeighbor);
	    					outConnectedTriangles.add(atNeighbor);
	    					stack.push(atNeighbor);
	    				}
	    				fNextTriangleFound = true;
	    				break;
	    			}
	    			// Faces passed over during the scan around the vertex are also recorded as
	    			// neighbors.
	    			if (atNeighbor != null)
	    				neighborTriangleSet.add(atNeighbor);
				}
				if (fNextTriangleFound==false)
				{
					// Wrap-around: scan edges ordered before nextDE_sameface, stopping at the
					// first remaining face.
					for(DirectedEdge de : head_set )
					{
		    			@SuppressWarnings("unchecked")
						TriangleT atNeighbor = (TriangleT)de.getFace();
		    			if (de == nextDE_sameface)
		    				break;
		    			if (atNeighbor != null && atNeighbor.remain(alpha))
		    			{
		    				if (visitedSet.contains(atNeighbor))
		    					break;
		    				visitedSet.add(atNeighbor);
		    				outConnectedTriangles.add(atNeighbor);
		    				stack.push(atNeighbor);
		    				break;
		    			}
		    			if (atNeighbor != null)
		    				neighborTriangleSet.add(atNeighbor);
					}
				}

			}
    	}
    }

	private static final long serialVersionUID = 8212143923622599124L;
}
