/*
 * Holds a settable edge weight and a shared comparator that orders edges from lowest to highest
 * weight.
 */
package com.cymelia.parc.pda.geometry.poly2tri;

import com.cymelia.parc.pda.geometry.jgrapht.IHasEdgeWeight;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Comparator;

public class Poly2TriEdge extends PPDRoot implements IHasEdgeWeight
{
	public double m_edge_weight = 1.00000000000123E14;	
	
	public void setEdgeWeight(double val)
	{
		m_edge_weight = val;
	}
	
	@Override
	public double getEdgeWeight()
	{
		return m_edge_weight;
	}
	
	public static Poly2TriEdgeWeightComparator ms_poly2tri_edge_weight_comparator = new Poly2TriEdgeWeightComparator();
	/**
	 * The raw Comparator casts both arguments to Poly2TriEdge. A NaN weight fails both tests and
	 * compares as equal to any edge.
	 */
	public static class Poly2TriEdgeWeightComparator implements Comparator {
	    public int compare(Object o1, Object o2) {
	    	Poly2TriEdge e1 = (Poly2TriEdge)o1;
	    	Poly2TriEdge e2 = (Poly2TriEdge)o2;
	    	if (e1.getEdgeWeight() < e2.getEdgeWeight()){
	    		return -1;
	    	} else if (e1.getEdgeWeight() > e2.getEdgeWeight()){
	    		return 1;
	    	} else {
	    		return 0;
	    	}
	    }
	}
}
