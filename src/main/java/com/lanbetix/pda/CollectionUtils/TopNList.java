package com.lanbetix.pda.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Holds at most n elements, kept in descending order by compareTo.
 */
public class TopNList <E extends Comparable<E>> implements Iterable<E>{

	private ArrayList<E> m_sortedList;
	private int m_capacity;
	
	public TopNList(int n){
		// There is one slot beyond capacity because add inserts before it trims.
		m_sortedList = new ArrayList<E>(n + 1);
		m_capacity = n;
	}
	
	public int size(){
		return m_sortedList.size();
	}
	
	// Puts elem into list if sortkey is large enough to merit inclusion,
	// then trims off the end to enforce capacity policy if necessary.
	// returns index of inserted elem, or -1 if element was deemed too small to merit inclusion.
	public int add(E elem){
		// The scan moves left only while elem is strictly greater, so elem lands after any equal
		// elements and earlier arrivals win ties. When the list is full, an element equal to the
		// last one gets index n and is rejected with no change. Capacity 0 rejects every element.
		int i = m_sortedList.size();
		// Linear scan from the end for the insertion point
		while((i > 0) && (0 < elem.compareTo(m_sortedList.get(i-1)))) i--;
		// Would land past capacity
		if(i >= m_capacity ) return -1;
		m_sortedList.add(i, elem);
		
		// Enforce size constraint, but note that if size constraint holds at entry, then 
		// only one element can ever be kicked off
		if(m_sortedList.size() > m_capacity){
			// Example: at capacity 2 holding [0.9, 0.5], adding 0.7 gives i = 1 and [0.9, 0.7,
			// 0.5]; then 0.5 at index 2 is dropped.
			m_sortedList.remove(m_capacity);
		}
		return i;
	}
	
	public E remove(int i){
		return m_sortedList.remove(i);
	}
	
	@Override
	public Iterator<E> iterator() {
		return m_sortedList.iterator();
	}
	
	public E getFirst(){
		if(m_sortedList.size() > 0){
			return m_sortedList.get(0);
		}
		throw new NoSuchElementException();
	}
	
	public E get(int index) {
		return m_sortedList.get(index);
		
	}
	
	public E getLast(){
		if(m_sortedList.size() > 0){
			return m_sortedList.get(m_sortedList.size() - 1);
		}
		throw new NoSuchElementException();
	}
	
	@Override
	public String toString() {
		return m_sortedList.toString();
	}
	
	public static void main(String [] args){
		TopNList<Double> topn = new TopNList<Double>(4);
		Random r = new Random();
		// Only expect a few to make it in each time
		// due to dropping off of lower elements
		for(int i = 0; i < 20; ++i){
			double a = r.nextDouble();
			int where = topn.add(a);
			System.out.println(where + " " + a + " -- " + topn + " : " + topn.getLast());
		}
		
	}
}
