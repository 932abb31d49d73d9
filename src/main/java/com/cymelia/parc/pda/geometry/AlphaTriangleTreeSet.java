/*
 * Keeps alpha triangles sorted by descending alpha and adds headSet and tailSet keyed by a float.
 * A TreeSet range needs an element as its bound, so a probe triangle carrying the requested alpha
 * is built by reflection. Both methods return a new separate set, or null when the set or the
 * range is empty.
 */
package com.cymelia.parc.pda.geometry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public class AlphaTriangleTreeSet<TriangleT extends AlphaTriangle> extends TreeSet<TriangleT>
{

	public AlphaTriangleTreeSet()
	{
		super(new AlphaValueComparator<TriangleT>());
	}
	
	public AlphaTriangleTreeSet(Collection<? extends TriangleT> c)
	{
		this();
		addAll(c);
	}
	
	// builds a probe triangle of the same class as the elements, carrying the given alpha
	@SuppressWarnings("unchecked")
	private TriangleT makeTriangle(float alpha)
	{
		TriangleT t = null;
		// The element's runtime class must declare a constructor that takes exactly the runtime
		// class of its edge container. Otherwise the NoSuchMethodException is rethrown as a
		// RuntimeException.
		Class tclass = first().getClass();
		Constructor<? extends TriangleT> constructor;
		try {
			constructor = tclass.getDeclaredConstructor(first().m_directed_edges.getClass());
		} catch (SecurityException e1) {
			e1.printStackTrace();
			throw new RuntimeException("Security Exception");
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			throw new RuntimeException("NoSuchMethodException");
		}
		
		try {
			t =  constructor.newInstance(first().m_directed_edges);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException("IllegalArgumentException");
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException("InstantiationException");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException("IllegalAccessException");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException("InvocationTargetException");
		}

		// The constructor has computed alpha from first()'s edges. That value is overwritten so
		// the probe sorts at the requested alpha. The next cast requires elements to be
		// CF2AlphaTriangle.
		t.m_alpha = alpha;
		((CF2AlphaTriangle)t).m_internal = false;
		
		return t;
	}
	
	public AlphaTriangleTreeSet<TriangleT> headSet(float alpha)
	{
		if(isEmpty() == true)
			return null;
	
		TriangleT t = makeTriangle(alpha);

		// The order is descending, so with alphas {9, 5, 2} headSet(5) yields 9 and tailSet(5)
		// yields 2. An element with equal alpha falls on either side according to
		// AlphaTriangle.compareTo's tie-break against the probe.
		SortedSet<TriangleT> heads = headSet(t);
		if(heads.size() > 0)
		{
			AlphaTriangleTreeSet<TriangleT> set = new AlphaTriangleTreeSet<TriangleT>(heads);
			return set;
		}
		else
			return null;
	}
	
	public AlphaTriangleTreeSet<TriangleT> tailSet(float alpha)
	{
		if(isEmpty() == true)
			return null;

		TriangleT t = makeTriangle(alpha);
		
		SortedSet<TriangleT> tails = tailSet(t);
		if(tails.size() > 0)
		{
			AlphaTriangleTreeSet<TriangleT> set = new AlphaTriangleTreeSet<TriangleT>(tails);
			return set;
		}
		else
			return null;
	}
	
	
	private static final long serialVersionUID = 6406986946204012605L;
}
