package com.cymelia.parc.pda.applications.tableparsing;

import cern.colt.matrix.impl.DenseDoubleMatrix1D;

/**
 * Sorts the given array in place and reorders a parallel index array in step. Afterwards,
 * m_sortindex[k] is the original position of m_sortdataseq[k]. The caller's array is the one that
 * gets sorted.
 */
public class QuickSort
{
	double[] m_sortdataseq = null;
	int[] m_sortindex = null;	// After sorting in ascending order, it records the original indices
	
	public QuickSort()
	{}
	
	public QuickSort(double[] data)
	{
		m_sortdataseq = data;
		m_sortindex = new int[data.length];
		for (int i=0; i<data.length; i++)
			m_sortindex[i] = i;
	}
	
	public void setData(double[] data)
	{
		m_sortdataseq = data;
		m_sortindex = new int[data.length];
		for (int i=0; i<data.length; i++)
			m_sortindex[i] = i;
	}
	
	/**
	 * index must be as long as data. Passing an index from an earlier sort carries the original
	 * positions through this one.
	 */
	public void setData(double[] data, int[] index)
	{
		m_sortdataseq = data;
		m_sortindex = index;
	}
	
	public double[] getData()
	{
		return m_sortdataseq;
	}
	
	public int[] getSortIndex()
	{
		return m_sortindex;
	}
	
	/**
	 * Sort the whole data sequence in ascending order, keeping the index array in step
	 */
	public void sortAscending()
	{
		// An empty array gives the range (0, -1), which returns at once.
		sortAscending(0, m_sortdataseq.length-1);
	}
	
	/**
	 * Sort the range [lo0, hi0] in ascending order
	 * @param lo0
	 * @param hi0
	 */
	private void sortAscending(int lo0, int hi0)
	{
		int lo = lo0;
		int hi = hi0;
		if ( lo >= hi ) 
		{
			return;
		}
		else if( lo == hi - 1 ) 
		{  
			//  Sort a two element list by swapping if necessary.
			if (m_sortdataseq[lo] > m_sortdataseq[hi]) 
			{
				double T = m_sortdataseq[lo];
				m_sortdataseq[lo] = m_sortdataseq[hi];
				m_sortdataseq[hi] = T;
				int Tidx = m_sortindex[lo];
				m_sortindex[lo] = m_sortindex[hi];
				m_sortindex[hi] = Tidx;
			}
			return;
		}

		//  Pick a pivot and move it out of the way
		double pivot = m_sortdataseq[( lo + hi ) / 2];
		m_sortdataseq[( lo + hi ) / 2] = m_sortdataseq[hi];
		m_sortdataseq[hi] = pivot;
		
		// Every data swap is mirrored on the index array, or the index-to-value correspondence is
		// lost.
		int pivotidx = m_sortindex[( lo + hi ) / 2];
		m_sortindex[( lo + hi ) / 2] = m_sortindex[hi];
		m_sortindex[hi] = pivotidx;

		while( lo < hi ) 
		{
			//  Search forward from a[lo] until an element is found that is greater than the pivot or lo >= hi
			while( m_sortdataseq[lo] <= pivot && lo < hi ) 
			{
				lo++;
			}

			//  Search backward from a[hi] until element is found that is less than the pivot, or lo >= hi
			while( pivot <= m_sortdataseq[hi] && lo < hi ) 
			{
				hi--;
			}

			//  Swap elements a[lo] and a[hi]
			if( lo < hi ) 
			{
				double T = m_sortdataseq[lo];
				m_sortdataseq[lo] = m_sortdataseq[hi];
				m_sortdataseq[hi] = T;
				int Tidx = m_sortindex[lo];
				m_sortindex[lo] = m_sortindex[hi];
				m_sortindex[hi] = Tidx;
			}
		}

		//   Put the median in the "center" of the list
		m_sortdataseq[hi0] = m_sortdataseq[hi];
		m_sortdataseq[hi]  = pivot;
		m_sortindex[hi0] = m_sortindex[hi];
		m_sortindex[hi]  = pivotidx;

		//  Recursive calls, elements a[lo0] to a[lo-1] are less than or equal to pivot, elements a[hi+1] to a[hi0] are greater than pivot.
		sortAscending(lo0, lo-1);
		sortAscending(hi+1, hi0);
	}
	
	public static void main(String[] args)
	{
		double[] data = new double[10];
		for (int i=0; i<10; i++)
			data[i] = Math.round(Math.random()*100);
		
		DenseDoubleMatrix1D tmpmtx = new DenseDoubleMatrix1D(data);
		System.out.println(tmpmtx.toString());
		
		
		QuickSort qsort = new QuickSort(data);
		qsort.sortAscending();
		
		tmpmtx = new DenseDoubleMatrix1D(data);
		System.out.println(tmpmtx.toString());
		
		tmpmtx = new DenseDoubleMatrix1D(data.length);
		for (int i=0; i<data.length; i++)
			tmpmtx.set(i, qsort.getSortIndex()[i]);
		System.out.println(tmpmtx.toString());
	}
	
}
