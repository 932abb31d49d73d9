package com.lanbetix.pda.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * Used to keep track the Bottom N items in a list.
 *
 * @param <E> what's in the List
 */
public class BottomNList<E extends Comparable<E>> implements Iterable<E> {
  
  private ArrayList<E> m_sortedList;
  private int m_capacity;
  
  public BottomNList(int n) {
    // Room for n+1 items, because add briefly holds one extra element before trimming it.
    m_sortedList = new ArrayList<E>(n+1);
    m_capacity = n;
  }
  
  public int size() {
    return m_sortedList.size();
  }
  
  /** 
   * Add an element to the list. If that pushes the list over the 
   * max elements allowed, lets the last element drop off. If the 
   * list is full and the added element is not smaller than the 
   * largest item, does not insert the new item (returns -1).
   * 
   * @param elem
   * @return	the index at which the element was inserted, or -1 if it was not inserted.
   */
  public int add(E elem) {
    
    int i;
    // The scan stops at an equal element, so a new item goes after any items equal to it. When the
    // list is full, an item equal to the largest is therefore rejected.
    for(i = m_sortedList.size(); (i > 0) && elem.compareTo(m_sortedList.get(i-1)) < 0; i--) {
      // find the insertion point
    }
    // With a capacity of 0 or less, this always holds and nothing is ever inserted.
    if(i >= m_capacity) {
      // this item does not belong on the bottom list
      return -1;
    }
    m_sortedList.add(i, elem);
    
    // now trim the end
    if(m_sortedList.size() > m_capacity) {
      // At most one item can overflow, and it sits at index m_capacity. For example, with capacity
      // 3, adding 3 to [1,2,5] gives [1,2,3,5], which trims to [1,2,3], and the method returns 2.
      m_sortedList.remove(m_capacity);
    }
    
    return i;
    
  }
  
  public E remove(int i) {
    return m_sortedList.remove(i);
  }
  
  @Override
  public Iterator<E> iterator() {
    // This is the backing list's own iterator, so its remove changes this list. Removing items
    // keeps the remaining order sorted.
    return m_sortedList.iterator();
  }
  
  /** Gets the smallest item in the cache. */
  public E getFirst() {
    if(m_sortedList.size() > 0) {
      return m_sortedList.get(0);
    } else {
      throw new NoSuchElementException();
    }
  }
  
  /** gets the i-th smallest item. */
  public E get(int index) {
    return m_sortedList.get(index);
  }

  /** Gets the largest item in the cache. */
  public E getLast() {
    if(m_sortedList.size() > 0) {
      return m_sortedList.get(m_sortedList.size()-1);
    }  else {
      throw new NoSuchElementException();
    }
  }
  
  @Override
  public String toString() {
    return m_sortedList.toString();
  }
  
  public static void main(String args[]) {
    BottomNList<Double> bottomn = new BottomNList<Double>(4);
    
    Random r = new Random();
    
    for(int i=0;i<20;i++) {
      double a = r.nextDouble();
      int where = bottomn.add(a);
      System.out.println(where + " " + a + " -- " + bottomn + " : " + bottomn.getFirst() + " : " + bottomn.getLast());
    }
    int i = 0;
    for(Double d: bottomn) {
      System.out.println(" i: " + i++ + " value: " + d);
    }
  }

}
