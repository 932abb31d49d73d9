/*
 * Walks the cartesian product of its component Iterables like an odometer, with the last component
 * changing fastest, and hands out each combination as an array with one element per component.
 * Each iterator keeps one Iterator per component and a buffer holding the current combination.
 * next copies the buffer and then advances it, so hasNext already knows whether another
 * combination exists. When a component runs out, its iterator() is called again, so each component
 * must be iterable more than once. An empty component gives no combinations; no components give
 * one empty array.
 */
package com.lanbetix.pda.CollectionUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.numerics.IntRangeIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

// Iterates over the cartesian product of the component Iterables,
// yielding an array with one element from each component.

public class NestedIterableWithArrayOut<T> implements Iterable<T[]>{

	/**
	 * Components in constructor order; index 0 changes slowest.
	 */
	private ArrayList<Iterable<? extends T>>  m_components = new ArrayList<Iterable<? extends T>>();
	/**
	 * Used only as the template passed to ArrayUtils.createArrayInstance when an iterator builds
	 * its buffer.
	 */
	T [ ]m_sampleOut;
	public NestedIterableWithArrayOut(T[] sampleReturnArray, Iterable<? extends T>... componentIterables){
		for(Iterable<? extends T> itrbl : componentIterables){
			m_components.add(itrbl);
		}
		m_sampleOut = sampleReturnArray;
	}
	
	@Override
	public Iterator<T[]> iterator() {
		return new Iterator<T[]>() {
			
			int maxDepth = m_components.size();
			
			Iterator<? extends T> iterators[] = new Iterator[maxDepth];
			T[] nextOut = ArrayUtils.createArrayInstance(m_sampleOut, maxDepth);
			boolean m_hasNext = true;;
			// Initially set up an Iterator for each dimension
			{
				// If any component is empty, m_hasNext becomes false and the loop stops, so next
				// is never allowed to return a partly filled array.
				for(int d = maxDepth; --d >= 0;){
					iterators[d] = m_components.get(d).iterator();
					if(! iterators[d].hasNext()){
						m_hasNext = false;
						break;
					}
					nextOut[d] = iterators[d].next();
				}
			}

			
			// advance component i by one, rolling over into component i - 1 when i is used up
			private boolean computeNext(int i){
				if(i < 0) return false;
				if(iterators[i].hasNext()){
					nextOut[i] = iterators[i].next();
					return true;
				}
				// This index is used up, get a new iterator for it
				iterators[i] = m_components.get(i).iterator();
				if(iterators[i].hasNext()){
					nextOut[i] = iterators[i].next();
					return computeNext(i - 1);
				}
				// running out 
				return false;
			}
				
			private void computeNext(){
				if(! m_hasNext) return;
				if(computeNext(maxDepth - 1)){
					return;
				}
				else m_hasNext = false;
			}
			
			@Override
			public boolean hasNext() {
				return m_hasNext;
			}

			@Override
			public T[] next() {
				if(! m_hasNext) throw new NoSuchElementException();
				// Cloned because later advances overwrite nextOut in place, which would otherwise
				// change arrays already handed out; the copy is shallow.
				T[] result = nextOut.clone();
				computeNext();
				return result;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	
	public static void main(String [] args){
		IntRangeIterable dri1 = new IntRangeIterable(0, 1, 3);
		IntRangeIterable dri2 = new IntRangeIterable(0, 1, 2);
		IntRangeIterable dri3 = new IntRangeIterable(0, 1, 4);
		for(int x : dri1){
			System.out.print(x + " ");
		}
		System.out.println();
		for(int x : dri2){
			System.out.print(x + " ");
		}
		System.out.println();
		for(int x : dri3){
			System.out.print(x + " ");
		}
		System.out.println();
		// The sample array's element type Integer sets the element type of each returned array.
		NestedIterableWithArrayOut<Integer> nii = new NestedIterableWithArrayOut<Integer>(new Integer[3], dri1, dri2, dri3);
		for(Integer [] arr : nii){
			System.out.println(Arrays.toString(arr));
		}
	}
}
