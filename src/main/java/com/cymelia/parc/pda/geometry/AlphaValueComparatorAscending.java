/*
 * Orders triangles by ascending alpha, using AlphaTriangle.compareTo directly, including its
 * tie-break by id.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Comparator;

class AlphaValueComparatorAscending<TriangleT extends  AlphaTriangle> implements Comparator<TriangleT>
{
	public int compare(TriangleT t0, TriangleT t1)
	{
	    return t0.compareTo(t1);
	}
}
