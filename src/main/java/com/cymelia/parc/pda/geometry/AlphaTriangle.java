package com.cymelia.parc.pda.geometry;

import java.util.List;
import java.util.NavigableSet;

public class AlphaTriangle extends Triangle implements Comparable<AlphaTriangle> 
{

	public static final	int m_Criticality_None = 0;  // an alpha shape structure w/o any holes or break-edges
	public static final int m_Criticality_Hole = 1;  // an alpha shape structure w/ a hole
	public static final int m_Criticality_Break = 2;  // an alpha shape structure w/ a break-edge
	

	/**
	 * Unlike the other constructors, this one does not call computeAlpha, so getAlpha returns -1
	 * until computeAlpha runs.
	 */
	public AlphaTriangle(DirectedEdge e0,DirectedEdge e1,DirectedEdge e2)
	{
		super(e0,e1,e2);
	}

	public AlphaTriangle(DirectedEdge e)
	{
		super(e);		
		computeAlpha();
	}

	public AlphaTriangle(DirectedEdge[] e)
	{
		super(e);		
		computeAlpha();
	}

	public AlphaTriangle(List<DirectedEdge> e)
	{
		super(e);		
		computeAlpha();
	}
	
	
	/**
	 * Computes alpha at most once. A circle that is already set is reused.
	 */
	protected void computeAlpha()
	{
		if(m_alpha == -1)  // alpha has not been computed yet
		{
			if(m_WeightedCircumscribedCircle == null)
			{
				m_WeightedCircumscribedCircle = ComputeWeightedCircumscribedCircle();
			}
			
			m_alpha = m_WeightedCircumscribedCircle.getRadius();
		}
	}

	// the circumscribed circle of the triangle in which the weight of each vertex is the weight of its RegularTriangulationPoint
	protected Circle ComputeWeightedCircumscribedCircle()
	{
		// Every vertex must be a RegularTriangulationPoint, or the casts throw ClassCastException.
		List<DirectedEdge> dedges = this.getDirectedEdges();
		return new Circle(
				dedges.get(0).getSource(),
				((RegularTriangulationPoint)dedges.get(0).getSource()).getWeight(),
				dedges.get(1).getSource(), 
				((RegularTriangulationPoint)dedges.get(1).getSource()).getWeight(),
				dedges.get(2).getSource(), 
				((RegularTriangulationPoint)dedges.get(2).getSource()).getWeight());
	}
	

	
	public float getAlpha()
	{
		return m_alpha;
	}
	
	/**
	 * Counts the edges whose neighbor is missing or has a strictly larger alpha. 0 gives Hole, 3
	 * gives Break, and 1 or 2 give None unless point connecting is on.
	 */
	public int getCriticality(boolean fPointConnecting)
	{
		if(getAlpha() == 0)
		{
			return m_Criticality_None; // Degenerate triangle, is not important 
		}
		
		int criticality = m_Criticality_None;
		
		List<DirectedEdge> dedges = getDirectedEdges();
		
		int numNeighborsWithLargerAlpha = 0;
		
		for(DirectedEdge dedge:dedges)
		{
			AlphaTriangle atNeighbor = (AlphaTriangle)dedge.getNeighboringFace();
			
			// A missing neighbor counts the same as one with a larger alpha.
			if(atNeighbor == null || atNeighbor.getAlpha() > getAlpha())
			{
				numNeighborsWithLargerAlpha++;
			}
		}
		
		switch(numNeighborsWithLargerAlpha)
		{
		case 0:
			{
				criticality = m_Criticality_Hole; // In general, triangles with no neighbors failing alpha could form holes.
			}
			break;
		case 1:
			{
				if(fPointConnecting == false)
					criticality = m_Criticality_None;
				else
				{
					// Find the edge for which both this edge's and the next edge's neighbors have alpha not smaller than this one.
					DirectedEdge next_de = null;

					for(DirectedEdge dedge:dedges)
					{
						next_de = dedge.getNext();
						AlphaTriangle at1 = (AlphaTriangle)dedge.getNeighboringFace();
						AlphaTriangle at2 = (AlphaTriangle)next_de.getNeighboringFace();
						
						boolean fPassingAlpha = false;
						
						// Equal alpha counts as passing here, while the count above does not treat
						// equal alpha as larger.
						if(at1 != null && at1.getAlpha() >= getAlpha() && at2 != null && at2.getAlpha() >= getAlpha())
						{
							fPassingAlpha = true;
						}
						
						if(fPassingAlpha == true) 
						{
							break;	// correct edge found
						}
					}					
					// If no edge passes, next_de is left at the successor of the last edge in the
					// list.
					RegularTriangulationPoint source = (RegularTriangulationPoint)next_de.getSource();
					NavigableSet<DirectedEdge> dedge_set = source.getDirectedEdges();
					criticality = m_Criticality_None;
					// The result is Break if any other edge around that vertex has a missing or
					// larger-alpha face across its previous edge.
					for(DirectedEdge dedge:dedge_set)
					{
						if(dedge == next_de)
							continue;   // excl. current one.
						AlphaTriangle nFace = (AlphaTriangle)dedge.getPrev().getNeighboringFace();
						if(nFace == null || nFace.getAlpha() > getAlpha())
						{
							criticality = m_Criticality_Break;
							break;
						}
					}
					
				}
			}
			break;
		case 2:
			{
				if(fPointConnecting == false)
					criticality = m_Criticality_None;
				else
					criticality = m_Criticality_Break;
			}
			break;
		case 3:  // All neighbors are missing or have a larger alpha, so it would be a break edge
			{
				criticality = m_Criticality_Break;
			}
			break;
		}

		return criticality;
	}

		
	public Circle getWeightedCircumscribedCircle()
	{
		return m_WeightedCircumscribedCircle;
	}
	
	
	protected Circle m_WeightedCircumscribedCircle = null;
	protected float m_alpha = -1;  // radius of the weighted circumscribed circle; -1 until computed
		

	private static final long serialVersionUID = -296998381521738770L;
	
	
	
	/**
	 * True only when this alpha is strictly below the given alpha. Equal alpha does not remain.
	 */
	public boolean remain(float alpha)
	{
		if(compareTo(alpha) < 0)
			return true;
		
		return false;
	}
	
	
	public int compareTo(float alpha)
	{
		float alpha0 = getAlpha();
		return Float.compare(alpha0, alpha);
	}
	
	
	/**
	 * Orders by alpha, then by id. Returns 0 only for equal objects, and throws when distinct
	 * triangles share both alpha and id.
	 */
	@Override
	public int compareTo(AlphaTriangle at) 
	{
		int ret = compareTo(at.getAlpha());
		
		if(ret != 0)
		{
			return ret;
		}
		
		if(equals(at))
		{
			return ret;
		}

		ret = getId() - at.getId();
		if(ret != 0)
		{
			return ret;
		}
		else
		{
			throw new RuntimeException("Cannot put two different AlphaTriangle object into order");
		}
	}
}
