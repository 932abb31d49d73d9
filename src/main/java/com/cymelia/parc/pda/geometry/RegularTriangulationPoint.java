package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * <p/>
 * RegularTriangulationPoint A Point belonging to a regular Triangulation.
 * Called regular because it adds a weight to the Point abstraction or a Circle,
 * as used in computational geometry. Currently it is simply the same as a Circle
 * (it extends it) but might end up being an Ellipse
 */
public class RegularTriangulationPoint extends Circle
		implements IPoint {

	/**
	 * @label ne
	 * @link 
	 * @undirected
	 * @supplierCardinality 1..*
	 */
	protected NavigableSet<DirectedEdge> m_DEdgeSet;

	/**
	 * The constructor establishes a regular triangulation vertex having a
	 * default radius of 0.
	 */
	public RegularTriangulationPoint() {
		// init() must run in every constructor, or m_DEdgeSet stays null and addDirectedEdge
		// fails; the Point constructors reach it through line 53.
		init();
	}

	/**
	 * The constructor establishes a regular triangulation vertex having point
	 * passed in it. The radius is 0.0, however, for there is no weight
	 *
	 */
	public RegularTriangulationPoint(Point aPoint) {
		this(aPoint, 0.0f);
	}

	/**
	 * The constructor establishes a regular triangulation vertex having point
	 * passed in it. The Weight is turned into the radius.
	 *
	 */
	public RegularTriangulationPoint(Point aPoint, float weight) {
		// The weight is stored as its square root in the radius, so weight 4 gives radius 2 and
		// getWeight squares it back to 4. A negative weight gives a NaN radius.
		super(aPoint, (float) Math.sqrt(weight));
		init();
	}

	protected void init() {
		DirectedEdgeComparator<DirectedEdge> dedgeCom = new DirectedEdgeComparator<DirectedEdge>();
		// Edges that the comparator ranks as equal count as duplicates, and only the first one
		// added is kept. Iteration follows the comparator's order.
		m_DEdgeSet = new TreeSet<DirectedEdge>(dedgeCom);
	}

	/**
	 * Adds a DirectedEdge that this vertex participates to form.
	 *
	 */
	public void addDirectedEdge(DirectedEdge dEdge) {
		m_DEdgeSet.add(dEdge);
	}

	/**
	 * Applies the Circle method getRadius() and returns the square thereof.
	 * 
	 */
	public float getWeight() {
		float r = getRadius();
		return r * r;
	}

	/**
	 * Sets the radius of the Circle, which is the Regular Triangulation version
	 * of a point, to the square root of the weight passed in.
	 * 
	 */
	public void setWeight(float weight) {
		float r = (float) Math.sqrt(weight);
		setRadius(r);
	}

	/**
	 * Returns the NavigableSet of DirectedEdges available for vertex.
	 *
	 */
	public NavigableSet<DirectedEdge> getDirectedEdges() {
		// Returns the live set, so a caller that changes it changes this vertex's edges.
		return m_DEdgeSet;
	}

	/**
	 * Anonymous Class instantiator
	 */
	public static <P extends RegularTriangulationPoint> HashSet<P> convertFromDList(
			DList pointList, Class<P> cp) throws IllegalAccessException,
			InstantiationException {

		HashSet<P> points = new HashSet<P>(pointList.size());
		P point = null;

		Enumeration pointList_enum = pointList.elements();

		while (pointList_enum.hasMoreElements()) {
			// Every element of the list must implement IPoint, or this cast throws.
			IPoint pt = (IPoint) pointList_enum.nextElement();
			// Each point is built with cp's no-arg constructor. Only X and Y are copied, so the
			// weight keeps that constructor's value.
			point = cp.newInstance();
			point.setX(pt.getXf());
			point.setY(pt.getYf());
			points.add(point);
		}
		return points;
	}

	/**
	 * erases all DirectedEdges of this vertex.
	 */
	public void resetConnectivities() {
		// Only the edges are removed; position and weight are kept.
		m_DEdgeSet.clear();

	}

	public static HashSet<RegularTriangulationPoint> convertFromDList(
			DList pointList) throws InstantiationException,
			IllegalAccessException {
		return convertFromDList(pointList, RegularTriangulationPoint.class);
	}

	public static HashSet<RegularTriangulationPoint> convertBitmapToPointCloud(
			Bitmap aBitmap) throws InstantiationException,
			IllegalAccessException {
		return convertBitmapToPointCloud(aBitmap,
				RegularTriangulationPoint.class);
	}

	/**
	 * The Serial Version UID.
	 */
	private static final long serialVersionUID = -46060535969955803L;
}
