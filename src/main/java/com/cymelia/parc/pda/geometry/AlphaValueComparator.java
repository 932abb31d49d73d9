/*
 * Orders triangles by descending alpha by reversing AlphaTriangle.compareTo, so the largest alpha
 * comes first.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Comparator;

class AlphaValueComparator<TriangleT extends  AlphaTriangle> implements Comparator<TriangleT>
{
	public int compare(TriangleT t0, TriangleT t1)
	{
	    return t1.compareTo(t0);
	}
}
