/*
 * Yields count values of an int arithmetic sequence, both through a fresh iterator per call and as
 * an array from rangeArray. Both add m_step to a running int, which wraps on overflow as Java int
 * arithmetic does. Both treat a count of zero or less as an empty range.
 */
package com.lanbetix.numerics;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a range of ints for a fixed number of steps.
 */	
public class IntRangeIterable implements Iterable<Integer> {
	int m_from, m_step;
	int m_numSteps;
	
	
	
	/**
	 * The count is taken as given, with no end limit, and a zero step repeats from.
	 */
	public IntRangeIterable(int from, int step, int nSteps) {
		m_from = from;
		m_step = step;
		m_numSteps = nSteps;
		}
	
	@Override
	public Iterator<Integer> iterator() {
		return new Iterator<Integer> () {
			// Each iterator copies the count and start, so passes over one instance do not
			// interfere.
			int stepsLeft = m_numSteps;
			int current = m_from;
			
			@Override
			public boolean hasNext() {
				if (stepsLeft > 0)
					return true;
				else
					return false;
			}
			@Override
			public Integer next() {
				if (stepsLeft <= 0) throw new NoSuchElementException();
				int t = current;
				current += m_step;
				stepsLeft--;
				return t;
			}
			@Override
			public void remove() {
					throw new UnsupportedOperationException();
			}
		};
	}
	
	public int[] rangeArray()  {
		int[] result;
		
			// A negative step count yields an empty range, as in the iterator
			result = new int[Math.max(m_numSteps, 0)];
		
		int current = m_from;
		for (int i=0; i<m_numSteps; current+=m_step, i++) {
			result[i] = current;
		}
		
		return result;
	}
	
	/**
	 * dri2 and dri3 have negative counts and print nothing. dri4 counts down from -10 to -19, and
	 * dri5 prints just -10.
	 */
	public static void main(String[] args) {
		IntRangeIterable dri1 = new IntRangeIterable(-10, 1, 10);
		IntRangeIterable dri2 = new IntRangeIterable(10, 1, -10);
		IntRangeIterable dri3 = new IntRangeIterable(10, -1, -10);
		IntRangeIterable dri4 = new IntRangeIterable(-10, -1, 10);
		IntRangeIterable dri5 = new IntRangeIterable(-10, 1, 1);
		
		for (int x : dri1)
			System.out.print(x+" ");
		System.out.println();
		for (int x : dri2)
			System.out.print(x+" ");
		System.out.println();
		for (int x : dri3)
			System.out.print(x+" ");
		System.out.println();
		for (int x : dri4)
			System.out.print(x+" ");
		System.out.println();
		for (int x : dri5)
			System.out.print(x+" ");
		System.out.println();
		
		System.out.println(Arrays.toString(dri1.rangeArray()));
		System.out.println(Arrays.toString(dri2.rangeArray()));
		System.out.println(Arrays.toString(dri3.rangeArray()));
		System.out.println(Arrays.toString(dri4.rangeArray()));
		System.out.println(Arrays.toString(dri5.rangeArray()));
	}
	
}
