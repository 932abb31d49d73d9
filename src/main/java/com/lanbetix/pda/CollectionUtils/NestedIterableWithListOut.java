/*
 * Same odometer walk over the cartesian product of component Iterables as the array version, with
 * the last component changing fastest. Each combination is handed out as a new ArrayList, so no
 * template array is needed. Each iterator keeps one Iterator per component and a list holding the
 * current combination, which next copies before advancing. An exhausted component is restarted by
 * calling its iterator() again, so components must be iterable more than once. Any empty component
 * means no combinations; no components yield one empty list.
 */
package com.lanbetix.pda.CollectionUtils;

import com.lanbetix.numerics.IntRangeIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

// Iterates over the cartesian product of the component Iterables,
// yielding a list with one element from each component.

public class NestedIterableWithListOut<T> implements Iterable<List<T>>{

	private ArrayList<Iterable<? extends T>>  m_components = new ArrayList<Iterable<? extends T>>();
	/**
	 * The varargs are copied into m_components, so later changes to the passed array don't reach
	 * this object.
	 */
	public NestedIterableWithListOut(Iterable<? extends T>... componentIterables){
		for(Iterable<? extends T> itrbl : componentIterables){
			m_components.add(itrbl);
		}
	}
	
	@Override
	public Iterator<List<T>> iterator() {
		return new Iterator<List<T>>() {
			
			int maxDepth = m_components.size();
			
			Iterator<? extends T> iterators[] = new Iterator[maxDepth];
			List<T> nextOut = new ArrayList<T>(maxDepth);
			boolean m_hasNext = true;;
			// Initially set up an Iterator for each dimension
			{
				// Fills in ascending order because ArrayList.add(index, e) needs index to be at
				// most the current size; starting from the last component would throw
				// IndexOutOfBoundsException. An empty component stops the loop and clears
				// m_hasNext.
				for(int d = 0; d < maxDepth; ++d){
					iterators[d] = m_components.get(d).iterator();
					if(! iterators[d].hasNext()){
						m_hasNext = false;
						break;
					}
					nextOut.add(d, iterators[d].next());
				}
			}

			
			// advance component i by one, rolling over into component i - 1 when i is used up
			private boolean computeNext(int i){
				if(i < 0) return false;
				if(iterators[i].hasNext()){
					nextOut.set(i, iterators[i].next());
					return true;
				}
				// This index is used up, get a new iterator for it
				iterators[i] = m_components.get(i).iterator();
				if(iterators[i].hasNext()){
					nextOut.set(i, iterators[i].next());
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
			public List<T> next() {
				if(! m_hasNext) throw new NoSuchElementException();
				// A fresh list on each call, because later set calls on nextOut would otherwise
				// change lists already returned.
				List<T> result = new ArrayList<T>(maxDepth);
				for(T item : nextOut){
					result.add(item);
				}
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
		NestedIterableWithListOut<Integer> nii = new NestedIterableWithListOut<Integer>(dri1, dri2, dri3);
		for(List<Integer> arr : nii){
			System.out.println(Arrays.toString(arr.toArray(new Integer[arr.size()])));
		}
	}
}
