/*
 * Builds a 2D weighted (regular) triangulation of a point set. Each point is lifted to z = x² + y²
 * - weight, the 3D convex hull is computed with QuickHull3D, and the triangles are taken from hull
 * faces whose normal has positive z. init connects the edges of neighbouring triangles in opposite
 * directions as symmetric pairs. It then hands each face's three directed edges to the subclass's
 * makeTriangle.
 */
package com.cymelia.parc.pda.geometry;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import com.github.quickhull3d.QuickHull3D;
import com.github.quickhull3d.Vector3d;

public abstract class AbstractRegularTriangulation<
	TriangleT extends Triangle, 
	PointT extends RegularTriangulationPoint> extends GeometryDataObject 
{
	protected abstract TriangleT makeTriangle(Vector<DirectedEdge> edges) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException;

	protected void init(Set<PointT> points) 
	{
		int numPoints = points.size();
		m_points = points;
		RegularTriangulationPoint[] pointArray = new RegularTriangulationPoint[points.size()];
		pointArray = points.toArray(pointArray);

		// Room for one coordinate triple per point plus one extra point, stored at index
		// numPoints.
		double[] coords = new double[m_nDim*(numPoints+1)];

		double x0 = 0;
		double y0 = 0;
		double z0 = 0;

		int pointArrayLength = pointArray.length; 
		for(int i=0; i<pointArrayLength; i++)
		{
			double px = pointArray[i].getXf();
			coords[m_nDim*i+0] = px;	
			double x = px;

			double py = pointArray[i].getYf();
			coords[m_nDim*i+1] = py;
			double y = py;

			// lift onto the paraboloid, lowered by the point's weight
			double pz = x*x+y*y - pointArray[i].getWeight();
			coords[m_nDim*i+2] = pz;
			double z = pz;

			x0 += x;
			y0 += y;
			// z0 starts at 0, so the extra point is at least 1 above every lifted point; for
			// example, lifted z values 0 and 2 put it at z = 3.
			z0 = Math.max(z, z0);

			// Each point is reset before this run's directed edges are attached to it.
			pointArray[i].resetConnectivities();
		}

		x0 /= pointArrayLength;
		y0 /= pointArrayLength;
		z0 += 1;

		// extra point above all lifted points
		coords[m_nDim*pointArrayLength+0] = x0;
		coords[m_nDim*pointArrayLength+1] = y0;
		coords[m_nDim*pointArrayLength+2] = z0;


		QuickHull3D convexHull3D = new QuickHull3D(coords);

		convexHull3D.triangulate();



		int[][] faces = convexHull3D.getFaces(2*m_nDim+3);
		m_triangles = new HashSet<TriangleT>(faces.length);

		for(int i=0; i<faces.length; i++)
		{
			int[] v = faces[i];

			Vector3d norm = new Vector3d();
			// The cross product (v1 - v0) × (v2 - v0) uses the vertex order returned by getFaces;
			// faces whose normal has z ≤ 0 are skipped.
			norm.cross(
					new Vector3d(
						coords[v[1]*m_nDim+0]-coords[v[0]*m_nDim+0],
						coords[v[1]*m_nDim+1]-coords[v[0]*m_nDim+1],
						coords[v[1]*m_nDim+2]-coords[v[0]*m_nDim+2]
						),
					new Vector3d(
						coords[v[2]*m_nDim+0]-coords[v[0]*m_nDim+0],
						coords[v[2]*m_nDim+1]-coords[v[0]*m_nDim+1],
						coords[v[2]*m_nDim+2]-coords[v[0]*m_nDim+2]
						)
					);

			if(norm.z <= 0)
			{
				continue;
			}

			Vector<DirectedEdge> des = new Vector<DirectedEdge>(m_nEdge);

			for(int j=0; j<m_nEdge; j++)
			{
				// Creates the edge v[j] → v[j+1], wrapping from the last vertex back to v[0], and
				// registers it with its source point.
				DirectedEdge de = new DirectedEdge(pointArray[v[j]], pointArray[v[(j+1)%m_nEdge]]);

				des.add(de);
				pointArray[v[j]].addDirectedEdge(de);

				// find de's symmetric edge
				de.setSymm(null); // by default
				// Looks in the target's edge set for the reverse edge (target → source). If it is
				// found, the pair is linked both ways; otherwise the edge stays unpaired until the
				// neighbouring face is processed and finds it.
				for(DirectedEdge de1 : pointArray[v[(j+1)%m_nEdge]].m_DEdgeSet)
				{
					if(de.getSource() == de1.getTarget())
					{
						de.setSymm(de1);
						de1.setSymm(de);
						break;
					}
				}
			}

			TriangleT triangle = null;
			
			// A failed makeTriangle only prints a message; that face is left out, but its edges
			// stay registered on their points.
			try {
				triangle = makeTriangle(des);
			} catch (Exception e) {
				System.err.println(e.toString()+": cannot make triangle");
			}
			
			if(triangle != null)
				m_triangles.add(triangle);
		}
	}

	public Set<TriangleT> getTriangles() { return m_triangles; }
	public Set<PointT> getVertices() { return m_points; }

	/**
	 * Forwards the perspective and mode to every triangle and returns this object.
	 */
	public Object view(long l_perspective, long l_mode)
	{
		if((l_perspective & 0L) == 0)
		{
			Set<TriangleT> triangles = getTriangles();
			for(TriangleT t : triangles)
				t.view(l_perspective, l_mode);

			return this;
		}
		return this;
	}

	public Object view() { return view(0, 0); }

	protected Set<TriangleT> m_triangles = null;
	protected Set<PointT> m_points = null;
	protected final int m_nDim = 3;
	protected final int m_nEdge = 3;
}
