package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.HashSet;
import java.util.Set;

/**
 * A class computing the Alpha Shape of a set of 2D points.
 *
 * <p>
 * Based on delaunayTriangulation.
 *
 */
public class AlphaShape extends AbstractAlphaShape<AlphaTriangle>
{
	public AlphaShape(Bitmap aBitmap)
	{
		DList pointList = aBitmap.convertToPointCloud();
    	DelaunayTriangulation dt = DelaunayTriangulation.delaunayTriangulateReturnTriangulation(pointList);

    	storeConvexHullTessalation(dt);

	}


	public AlphaShape(DelaunayTriangulation dt)
    {
    	storeConvexHullTessalation(dt);
    }


	/**
	 * STORE the initial DELAUNAY TRIANGULATION as the CONVEX HULL TESSALATION
	 */
	protected void storeConvexHullTessalation(DelaunayTriangulation dt)
	{
		m_convexHullTessalation = new AlphaTriangleTreeSet();
		Set<DelaunayEdge> edgesVisited = new HashSet<DelaunayEdge>(dt.size(), (float)0.75);
		// Steps by two, so only elements at even indices start a triangle; edges reached through
		// getNext() are marked visited so each triangle is added once.
		for(int i=0; i<dt.size(); i+=2)
		{
    		DelaunayEdge e0 = dt.elementAt(i);
    		if (edgesVisited.contains(e0))
    			continue;
    		DelaunayEdge e1 = e0.getNext();
    		DelaunayEdge e2 = e1.getNext();
    		// Only faces whose three edges all report isInfinite() are stored; every other face is
    		// skipped.
    		if (e0.isInfinite() && e1.isInfinite() && e2.isInfinite())
    		{
        		AlphaTriangle at = new AlphaTriangle(e0, e1, e2);
        		// mark all these edges as visited
        		edgesVisited.add(e0); edgesVisited.add(e1); edgesVisited.add(e2);
        		m_convexHullTessalation.add(at);
    		}
		}

	}


	/**
	 * Display statistical description of alpha shape.
	 */
	public void describe()
	{
		Set<AlphaTriangle> alphaTriangulation = getAlphaShapeTriangulation(m_alpha);
		Set<Set<AlphaTriangle>> alphaConnectedTriangulation = getAlphaShapeConnectedTriangulations(m_alpha);
		DebugOutput.println(this.toString()+", # of triange: "+alphaTriangulation.size() + ", # of connected comp: "+alphaConnectedTriangulation.size()+", alpha: "+m_alpha);
	}

	private static final long serialVersionUID = 8212143923622599124L;

}
