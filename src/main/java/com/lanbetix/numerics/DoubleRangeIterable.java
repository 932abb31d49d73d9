/*
 * Produces an arithmetic sequence of doubles from a start value and step, for a count either
 * derived from an end limit or given directly. The iterator and rangeArray both build values by
 * repeated addition from the same three fields, so they agree, and each iterator call starts its
 * own pass.
 */
package com.lanbetix.numerics;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a range of doubles, either up to a limit or for a
 * fixed number of steps.
 */	
public class DoubleRangeIterable implements Iterable<Double> {
	double m_from, m_step;
	int m_numSteps;
	
	
	
	/**
	 * Includes to only when whole steps reach it: from 0, step 0.5, to 2 gives 1 + 4 = 5 values,
	 * while to 1.9 gives 1 + (int)3.8 = 4, ending at 1.5. A step pointing away from to gives no
	 * values.
	 */
	public DoubleRangeIterable(double from, double step, double to) {
	//Use below constructor if we know the number of steps
	//we want to take, rather than the step length
	if (step == 0)
		throw new IllegalArgumentException("Zero step not permitted for this constructor");
	m_from = from;
	m_step = step;
	if (((step < 0) && (from < to)) || ((step > 0) && (from > to)))
		m_numSteps = 0;
	else if (from == to)
		m_numSteps = 1;
	else
		m_numSteps = 1 + (int)((to - from)/step);
	}
	
	/**
	 * Nothing is checked here: a zero step repeats from, and a count of zero or less gives an
	 * empty range.
	 */
	public DoubleRangeIterable(double from, double step, int nSteps) {
		m_from = from;
		m_step = step;
		m_numSteps = nSteps;
		}
	
	@Override
	public Iterator<Double> iterator() {
		return new Iterator<Double> () {
			int stepsLeft = m_numSteps;
			double current = m_from;
			
			@Override
			public boolean hasNext() {
				if (stepsLeft > 0)
					return true;
				else
					return false;
			}
			@Override
			public Double next() {
				if (stepsLeft <= 0) throw new NoSuchElementException();
				double t = current;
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
	
	public double[] rangeArray()  {
		double[] result;
		
			// A negative step count yields an empty range, as in the iterator
			result = new double[Math.max(m_numSteps, 0)];
		
		double current = m_from;
		for (int i=0; i<m_numSteps; current+=m_step, i++) {
			result[i] = current;
		}
		
		return result;
	}
	
	/**
	 * dri5's int limit selects the step-count constructor, so it yields only -1.0. dri2 and dri4
	 * step away from their limits and print empty lines.
	 */
	public static void main(String[] args) {
		DoubleRangeIterable dri1 = new DoubleRangeIterable(-1, .1, 1.0);
		DoubleRangeIterable dri2 = new DoubleRangeIterable(1, .1, -1.0);
		DoubleRangeIterable dri3 = new DoubleRangeIterable(1, -.1, -1.0);
		DoubleRangeIterable dri4 = new DoubleRangeIterable(-1, -.1, 1.0);
		DoubleRangeIterable dri5 = new DoubleRangeIterable(-1, .1, 1);
		
		for (double x : dri1)
			System.out.print(x+" ");
		System.out.println();
		for (double x : dri2)
			System.out.print(x+" ");
		System.out.println();
		for (double x : dri3)
			System.out.print(x+" ");
		System.out.println();
		for (double x : dri4)
			System.out.print(x+" ");
		System.out.println();
		for (double x : dri5)
			System.out.print(x+" ");
		System.out.println();
		
		System.out.println(Arrays.toString(dri1.rangeArray()));
		System.out.println(Arrays.toString(dri2.rangeArray()));
		System.out.println(Arrays.toString(dri3.rangeArray()));
		System.out.println(Arrays.toString(dri4.rangeArray()));
		System.out.println(Arrays.toString(dri5.rangeArray()));
	}
	
}
