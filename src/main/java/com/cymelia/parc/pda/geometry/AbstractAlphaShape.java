/*
 * Computes 2D alpha shapes from a stored triangulation in which every triangle carries an alpha
 * value. For a given alpha it selects the remaining triangles and groups them into connected
 * components. It then collects each component's border edges and traces those edges into closed
 * loops and polygons. The triangle set, its components and the critical-triangle list are cached
 * in fields keyed on the last alpha and on the point-connecting flag. Changing either of these
 * drops the dependent caches so they are rebuilt on the next request.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Vector;

public abstract class AbstractAlphaShape<TriangleT extends AlphaTriangle> extends GeometryDataObject
{
	/**
	 * Orders triangles in the reverse of their natural compareTo order.
	 */
	class AlphaValueComparator implements Comparator<TriangleT>
	{
		public int compare(TriangleT t0, TriangleT t1)
		{
			return t1.compareTo(t0);
		}
	}

	public NavigableSet<TriangleT> getConvexHull() 
	{ 
		return m_convexHullTessalation; 
	}

	/**
	 * Returns the cached set when alpha equals the last one used; otherwise it recomputes the set
	 * and clears the connected-component cache, because that cache belongs to the old alpha.
	 */
	public Set<TriangleT> getAlphaShapeTriangulation(float alpha)
	{
		if(alpha == m_alpha)
			return m_alphaShapeTriangulation;


		// The overload chosen here is the tailSet version, because the field's static type is
		// AlphaTriangleTreeSet and only that overload returns a type assignable to it.
		m_alphaShapeTriangulation = getAlphaShapeTriangulation(m_convexHullTessalation, alpha);
		m_alpha = alpha;

		m_alphaConnectedTriangulation = null;

		return m_alphaShapeTriangulation;
	}

	public AlphaTriangleTreeSet<TriangleT> getAlphaShapeTriangulation(AlphaTriangleTreeSet<TriangleT> triangulation, float alpha)
	{
		return triangulation.tailSet(alpha);
	}

	/**
	 * Filters by calling remain on each triangle and copies the matches into a new HashSet, so the
	 * caller's set is left unchanged.
	 */
	public Set<TriangleT> getAlphaShapeTriangulation(Set<TriangleT> triangulation, float alpha)
	{
		Set<TriangleT> alphaShapeTriangulation = new HashSet<TriangleT>();
		for(TriangleT at : triangulation)
		{
			if(at.remain(alpha))
			{
				alphaShapeTriangulation.add(at);
			}
		}



		return alphaShapeTriangulation;
	}
	
	
	public Set<Set<TriangleT>> getAlphaShapeConnectedTriangulations(float alpha)
	{
		if(m_alpha != alpha)
		{
			// Calling this also sets m_alpha and nulls m_alphaConnectedTriangulation, so the cache
			// check below only hits for a repeated alpha.
			getAlphaShapeTriangulation(alpha); // generate m_alphaShapeTriangulation if not generated for this alpha
		}

		if(m_alphaConnectedTriangulation != null) return m_alphaConnectedTriangulation; // already generated
		AlphaShape2<TriangleT> handle = new AlphaShape2<TriangleT>();
		m_alphaConnectedTriangulation = handle.getConnectedTriangulations(m_alphaShapeTriangulation, m_pointConnecting, alpha, null);
		return m_alphaConnectedTriangulation;
	}

	/**
	 * Builds one border-edge set per connected component; each set is freshly allocated, which
	 * lets getAlphaShapeBorders empty it while tracing.
	 */
	public Set<Set<DirectedEdge>> getAlphaShapeConnected(float alpha)
	{
		Set<Set<TriangleT>> alphaShapeConnectedTriangulations = getAlphaShapeConnectedTriangulations(alpha);
		Set<Set<DirectedEdge>> alphaShapeConnectedBorders = new HashSet<Set<DirectedEdge>>();
		for(Set<TriangleT> atls : alphaShapeConnectedTriangulations)
		{
			Set<DirectedEdge> alphaShapeBorder = getAlphaShape(atls, alpha);

			alphaShapeConnectedBorders.add(alphaShapeBorder);
		}

		return alphaShapeConnectedBorders;
	}

	/**
	 * Depends on getAlphaShapeBorders putting the counter-clockwise loop at index 0; that loop is
	 * marked as the outer border and every later loop as an inner one.
	 */
	public Set<List<Polygon>> getAlphaShapeBorderPolygons(float alpha)
	{
		Set<List<List<DirectedEdge>>> borders = getAlphaShapeBorders(alpha);
		Set<List<Polygon>> borderPolygons = new HashSet<List<Polygon>>();
		for(List<List<DirectedEdge>> aCAS : borders)
		{
			List<Polygon> polygons = new Vector<Polygon>();
			boolean firstOne = true;
			for(List<DirectedEdge> border : aCAS)
			{
				Polygon polygon = DirectedEdge.toPolygon(border);
				if(firstOne)
				{ 
					polygon.m_winding_number = -1; // top level outer border
					firstOne = false;
				}
				else
				{
					polygon.m_winding_number = 1; // inner border
				}

				polygons.add(polygon);
			}
			
			borderPolygons.add(polygons);
		}
		
	
		return borderPolygons;
	}

	/**
	 * Repeatedly removes an arbitrary edge from a component's border set and traces the loop that
	 * starts at it, which removes the loop's other edges too. This continues until the set is
	 * empty.
	 */
	public Set<List<List<DirectedEdge>>> getAlphaShapeBorders(float alpha)
	{
		Set<Set<DirectedEdge>> alphaShapeConnectedBorderSet = getAlphaShapeConnected(alpha);
		Set<List<List<DirectedEdge>>> alphaShapeConnectedBorders = new HashSet<List<List<DirectedEdge>>>();
		for(Set<DirectedEdge> aCAS : alphaShapeConnectedBorderSet)
		{
			List<List<DirectedEdge>> borderList = new Vector<List<DirectedEdge>>();

			do
			{
				DirectedEdge aDE = null;
				// This loop only takes the first element the iterator yields and removes it.
				for(Iterator<DirectedEdge> itDEdge = aCAS.iterator(); !aCAS.isEmpty() && itDEdge.hasNext(); )
				{
					aDE = itDEdge.next();
					itDEdge.remove();
					break;
				}

				if(aDE == null)
					break;


				List<DirectedEdge> border = new Vector<DirectedEdge>();
				boolean counterClockwise = traceBorder(aDE, aCAS, border);
				// Counter-clockwise loops go to the front of the list, so the outer border comes
				// first and clockwise (inner) loops follow.
				if(counterClockwise)
					borderList.add(0,border);
				else
					borderList.add(border);
			}
			while(true);

			alphaShapeConnectedBorders.add(borderList);
		}

		return alphaShapeConnectedBorders;
	}

	/**
	 * Follows border edges from dedge until it returns to dedge, removing each visited edge from
	 * dedges and appending it to border. It sums getAngle over consecutive pairs, including the
	 * closing pair. A total near +2π means counter-clockwise; near -2π means clockwise. The
	 * tolerance is 0.01π, about 0.0314, so a total of 6.30 is accepted, since |6.2832 - 6.30| ≈
	 * 0.017.
	 */
	protected boolean traceBorder(DirectedEdge dedge, Set<DirectedEdge> dedges, List<DirectedEdge> border)
	{
		DirectedEdge prevDEdge = dedge; // previous DEdge
		DirectedEdge firstDEdge = dedge;
		border.add(prevDEdge);

		double angle_sum = 0; // counter-clockwise
		for(DirectedEdge nextDEdge = getNextDEdgeSameBorder(prevDEdge); nextDEdge != firstDEdge; nextDEdge = getNextDEdgeSameBorder(nextDEdge))
		{
			dedges.remove(nextDEdge);
			double angle = nextDEdge.getAngle(prevDEdge);	
			angle_sum += angle;

			border.add(nextDEdge);
			prevDEdge = nextDEdge;
		}

		angle_sum += firstDEdge.getAngle(prevDEdge);
		if(Math.abs(+Math.PI*2 - angle_sum) < Math.PI*0.01)
		{
			return true; // counter-clockwise
		}
		else if(Math.abs(-Math.PI*2 - angle_sum) < Math.PI*0.01)
		{
			return false; // inner border, clock-wise
		}
		else
		{
			throw new RuntimeException("The border is not valid");
		}
	}

	/**
	 * Starts from dedge.getNext() and rotates through edges sharing that edge's source via
	 * getPrevSameSource. It stops at the first edge that has no symmetric edge or whose symmetric
	 * edge's face does not remain. The test uses m_alpha, not a parameter, so tracing follows the
	 * alpha last cached; getAlphaShapeBorders sets it first through getAlphaShapeConnected.
	 */
	protected DirectedEdge getNextDEdgeSameBorder(DirectedEdge dedge) 
	{ 
		DirectedEdge aDEdge = dedge.getNext();
		DirectedEdge firstDEdge = aDEdge;
		while(aDEdge != null)
		{
			DirectedEdge symmDEdge = aDEdge.getSymm();
			if(symmDEdge == null)
			{
				break;
			}
			
			AlphaTriangle at = (AlphaTriangle)symmDEdge.getFace();
			if(!at.remain(m_alpha))
			{
				break;
			}


			aDEdge = aDEdge.getPrevSameSource();
			// Coming back to the starting edge means every neighbouring face remains, so no border
			// edge leaves this vertex.
			if(aDEdge == firstDEdge)
				throw new RuntimeException("The border is not closed");
		}

		return aDEdge;
	}

	public Set<DirectedEdge> getAlphaShape(float alpha)
	{
		Set<TriangleT> alphaShapeTriangulation = getAlphaShapeTriangulation(alpha);
		return getAlphaShape(alphaShapeTriangulation, alpha);
		
	}
	
	/**
	 * A directed edge belongs to the border when its triangle remains and the face across it is
	 * absent or does not remain.
	 */
	public Set<DirectedEdge> getAlphaShape(Set<TriangleT> alphaShapeTriangulation, float alpha)
	{
		Set<DirectedEdge> alphaShapeBorder = new HashSet<DirectedEdge>();
		for(TriangleT t : alphaShapeTriangulation)
		{
			if(!t.remain(alpha))
				continue;

			// border of the alpha shape
			List<DirectedEdge> edges = t.getDirectedEdges();
			for(DirectedEdge edge : edges)
			{
				AlphaTriangle neighborFace = (AlphaTriangle)edge.getNeighboringFace();
				if(neighborFace == null ||
						(neighborFace != null && !neighborFace.remain(alpha)))
				{
					alphaShapeBorder.add(edge);
				}
			}
		}

		return alphaShapeBorder;
	}

	// For connected component traversal among the alpha triangulation.
	public void setPointConnecting(boolean pointConnecting)
	{
		if(m_pointConnecting == pointConnecting) return;

		m_pointConnecting = pointConnecting; 

		m_alphaConnectedTriangulation = null; // recompute
		m_CriticalTriangleSortedByAlpha = null; // recompute
	}

	public boolean getPointConnecting() { return m_pointConnecting; }

	protected boolean m_pointConnecting = true;
	public float getAlpha() { return m_alpha; }
	
	/**
	 * Reports on the currently cached alpha, which may trigger computing the triangulation and
	 * components.
	 */
	public void describe() 
	{ 
		Set<TriangleT> alphaTriangulation = getAlphaShapeTriangulation(m_alpha);
		Set<Set<TriangleT>> alphaConnectedTriangulation = getAlphaShapeConnectedTriangulations(m_alpha);
		DebugOutput.println(toString() + ", # of triange: " + alphaTriangulation.size() + ", # of connected comp: " + alphaConnectedTriangulation.size() + ", alpha: " + m_alpha );
	}

	public NavigableSet<TriangleT> getTriangleSortedByAlpha()
	{
		return getConvexHull();
	}

	/**
	 * Collects the hull triangles whose getCriticality for the current flag equals 2, in the order
	 * of AlphaTriangleTreeSet. The result is cached until setPointConnecting changes the flag.
	 */
	public NavigableSet<TriangleT> getCriticalTriangleSortedByAlpha()
	{
		if(m_CriticalTriangleSortedByAlpha != null)
			return m_CriticalTriangleSortedByAlpha;

		NavigableSet<TriangleT> sortedTriangles = new AlphaTriangleTreeSet<TriangleT>();
		for(TriangleT at : m_convexHullTessalation)
		{
			if(at.getCriticality(m_pointConnecting) == 2)
			{
				sortedTriangles.add(at);
			}
		}
		
		m_CriticalTriangleSortedByAlpha = sortedTriangles;
		return sortedTriangles;
	}

	/**
	 * Transient, so it is skipped by Java serialization and rebuilt lazily after deserialization.
	 */
	protected transient NavigableSet<TriangleT> m_CriticalTriangleSortedByAlpha = null;
	
	/**
	 * Delegates to a fixed, descending list of alpha values.
	 */
	public float[] getAlphaBinsForFiltrationTree()
	{ 
		return getAlphaBinsForFiltrationTreePageSegExperimentalReduced2();
	}

	public float[] getAlphaBinsForFiltrationTreePageSegExperimentalReduced2() 
	{
		float[] alphaValues = { 24.f, 12.0f,  6.0f,  4.f};
		return alphaValues;
	}

	public float[] getAlphaBinsForFiltrationTreePageSegExperimental() 
	{
		float[] alphaValues = { 95.f, 75.f, 50.f, 25.f, 17.5f, 10.f, 5.0f, 1.0f};
		return alphaValues;
	}
	
	public float[] getAlphaBinsForFiltrationTree(float start, float end, int numOfBins)
	{
		float[] alphaValues = constructAlphaValueArray(start, end, numOfBins);
		return alphaValues;
	}

	/**
	 * Returns one alpha per critical triangle, in the set's iteration order; numOfBins does not
	 * limit the count.
	 */
	public float[] getAlphaBinsForFiltrationTreeByCriticalTriangles(int numOfBins)
	{
		NavigableSet<TriangleT> sortedCriticalTriangles = getCriticalTriangleSortedByAlpha();
		float[] alphaValues = new float[sortedCriticalTriangles.size()];
		int i=0;
		for(TriangleT t : sortedCriticalTriangles)
		{
			alphaValues[i] = t.getAlpha();
			i++;
		}
		
		System.out.println("Number of critical alpha triangle: " + alphaValues.length + "/" + m_convexHullTessalation.size());
		return alphaValues;
	}
	
	/**
	 * Puts each hull triangle's alpha into one of numOfBins equal-width bins, clamping values
	 * outside the range to the end bins. For example, start 0, end 10 and 5 bins give a step of 2:
	 * alpha 7 goes to bin 3, alpha 12 is clamped to bin 4, and alpha -1 is clamped to bin 0.
	 */
	public int[] getTriangleNumberHistogram(float alpha_start, float alpha_end, int numOfBins)
	{
		float stepSize = (alpha_end - alpha_start)/numOfBins;
		int[] histogram = new int[numOfBins];

		for(TriangleT at : m_convexHullTessalation)
		{
			int indexBin = (int)Math.floor((at.getAlpha()-alpha_start)/stepSize);
			if(indexBin >= numOfBins)
				indexBin = numOfBins-1;

			if(indexBin < 0)
				indexBin = 0;

			histogram[indexBin]++;
		}
		

		return histogram;
	}

	/**
	 * Counts components at each sampled alpha; each sample replaces the cached triangulation, so
	 * m_alpha is left at the last sample.
	 */
	public int[] getConnectedComponentNumberHistogram(float alpha_start, float alpha_end, int numOfBins)
	{
		int[] histogram = new int[numOfBins];
		float[] alphaValues = constructAlphaValueArray(alpha_start, alpha_end, numOfBins);
		for(int i=0; i<numOfBins; i++)
		{
			float alpha = alphaValues[i];
			
			Set<Set<TriangleT>> alphaShapeConnectedTriangulations = getAlphaShapeConnectedTriangulations(alpha);

			int numConnectedComponents = alphaShapeConnectedTriangulations.size();
			histogram[i] = numConnectedComponents;
		}
		
			
		return histogram;
	}

	/**
	 * Returns numOfBins evenly spaced values that include both ends, since the step divides by
	 * numOfBins - 1; for example, 0, 10, 5 gives 0, 2.5, 5, 7.5, 10.
	 */
	protected float[] constructAlphaValueArray(float alpha_start, float alpha_end, int numOfBins)
	{
		float[] alphaValues = new float[numOfBins];
		float stepSize = (alpha_end - alpha_start)/(numOfBins-1);
		for(int i=0; i<numOfBins; i++)
		{
			alphaValues[i] = alpha_start + stepSize*i;
		}
			
		return alphaValues;
	}

	/**
	 * Triangles remaining at m_alpha; also returned by getTriangulation.
	 */
	protected AlphaTriangleTreeSet<TriangleT> m_alphaShapeTriangulation;
	/**
	 * Components for m_alpha; null means they must be recomputed.
	 */
	protected Set<Set<TriangleT>> m_alphaConnectedTriangulation;
	protected float m_alpha;
	/**
	 * All triangles, queried by alpha through tailSet.
	 */
	protected AlphaTriangleTreeSet<TriangleT> m_convexHullTessalation;
	protected Class<TriangleT> m_triangleClass = null;

	public Set<TriangleT> getTriangulation() {
		return m_alphaShapeTriangulation;
	}
}
