/*
 * Keeps a point set with its regular triangulation, which the superclass builds from the points
 * during construction. Each triangle is created by reflection, using the configured triangle
 * class's constructor that takes a vector of directed edges.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;
import java.util.Vector;

/**
 * RegularTriangulation is a container of triangulation points and the regular triangulation.
 * Triangles are created reflectively from the given triangle class.
 */
public class RegularTriangulation<TriangleT extends AlphaTriangle,PointT extends RegularTriangulationPoint> extends AbstractRegularTriangulation<TriangleT,PointT> {



	private static final long serialVersionUID = 4544529655243956438L;

	
	public RegularTriangulation(Set<PointT> points, Class<TriangleT> triangle_class) {
		super();
		// The triangle class is assigned before init, so it is already set for any triangle
		// created while the points are triangulated.
		m_triangle_class = triangle_class;
		super.init(points);
	}

	/* (non-Javadoc)
	 * @see com.cymelia.parc.pda.geometry.AbstractRegularTriangulation#describe()
	 */
	@Override
	public void describe() {
		DebugOutput.println(toString()+", # of triange: "+getTriangles().size()+", # of vertices: "+getVertices().size());
	}



	
protected TriangleT makeTriangle(Vector<DirectedEdge> directed_edges) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {


	// The constructor is looked up by the runtime class of directed_edges as its exact parameter
	// type. The triangle class must declare a constructor with that parameter, or
	// NoSuchMethodException is thrown.
	Class[] classes = new Class[1];
	classes[0] = directed_edges.getClass();
	Object[] args = new Object[1];
	args[0] = directed_edges; 
	Constructor<TriangleT> constructor = m_triangle_class.getDeclaredConstructor(classes);
	TriangleT triangle =constructor.newInstance(args);

	return triangle;
	
}

Class<TriangleT> m_triangle_class = null;


}
