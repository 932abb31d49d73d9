/*
 * Float counterpart of the double range: a start value and step repeated for a count that is
 * either computed from an end limit or given directly. Iterator and rangeArray both add m_step to
 * a running float, so each rounding error carries into later values and both produce the same
 * sequence.
 */
package com.lanbetix.numerics;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over a range of floats, either up to a limit or for a
 * fixed number of steps.
 */	
public class FloatRangeIterable implements Iterable<Float> {
	float m_from, m_step;
	int m_numSteps;
	
	
	
	public FloatRangeIterable(float from, float step, float to) {
	//Use below constructor if we know the number of steps
	//we want to take, rather than the step length
	if (step == 0)
		throw new IllegalArgumentException("Zero step not permitted for this constructor");
	m_from = from;
	m_step = step;
	// Opposite signs of step and to - from give an empty range. Otherwise the count truncates, so
	// from 0, step 0.25, to 1 gives 1 + 4 = 5 values, and to 0.9 gives 1 + (int)3.6 = 4.
	if (((step < 0) && (from < to)) || ((step > 0) && (from > to)))
		m_numSteps = 0;
	else if (from == to)
		m_numSteps = 1;
	else
		m_numSteps = 1 + (int)((to - from)/step);
	}
	
	/**
	 * A zero step or a non-positive count is accepted, and a non-positive count gives an empty
	 * iteration and array.
	 */
	public FloatRangeIterable(float from, float step, int nSteps) {
		m_from = from;
		m_step = step;
		m_numSteps = nSteps;
		}
	
	@Override
	public Iterator<Float> iterator() {
		return new Iterator<Float> () {
			int stepsLeft = m_numSteps;
			float current = m_from;
			
			@Override
			public boolean hasNext() {
				if (stepsLeft > 0)
					return true;
				else
					return false;
			}
			@Override
			public Float next() {
				if (stepsLeft <= 0) throw new NoSuchElementException();
				float t = current;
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
	
	public float[] rangeArray()  {
		float[] result;
		
			// A negative step count yields an empty range, as in the iterator
			result = new float[Math.max(m_numSteps, 0)];
		
		float current = m_from;
		for (int i=0; i<m_numSteps; current+=m_step, i++) {
			result[i] = current;
		}
		
		return result;
	}
	
	public static void main(String[] args) {
		FloatRangeIterable dri1 = new FloatRangeIterable(-1, .1F, 1.0F);
		FloatRangeIterable dri2 = new FloatRangeIterable(1, .1F, -1.0F);
		FloatRangeIterable dri3 = new FloatRangeIterable(1, -.1F, -1.0F);
		FloatRangeIterable dri4 = new FloatRangeIterable(-1, -.1F, 1.0F);
		// The int 1 picks the count constructor over the float-limit one, so dri5 holds just -1.0.
		FloatRangeIterable dri5 = new FloatRangeIterable(-1, .1F, 1);
		
		for (float x : dri1)
			System.out.print(x+" ");
		System.out.println();
		for (float x : dri2)
			System.out.print(x+" ");
		System.out.println();
		for (float x : dri3)
			System.out.print(x+" ");
		System.out.println();
		for (float x : dri4)
			System.out.print(x+" ");
		System.out.println();
		for (float x : dri5)
			System.out.print(x+" ");
		System.out.println();
		
		System.out.println(Arrays.toString(dri1.rangeArray()));
		System.out.println(Arrays.toString(dri2.rangeArray()));
		System.out.println(Arrays.toString(dri3.rangeArray()));
		System.out.println(Arrays.toString(dri4.rangeArray()));
		System.out.println(Arrays.toString(dri5.rangeArray()));
	
		System.out.println(20.0F);

	}
}
