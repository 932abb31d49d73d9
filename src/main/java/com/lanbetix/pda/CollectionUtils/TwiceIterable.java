/*
 * Chains several arrays or iterables into one Iterable that serves their elements one source after
 * another. Each constructor and add appends sources to m_iterables in the order given, and arrays
 * are wrapped as list views. iterator() passes this object to TwiceIterableIterator, which walks
 * getElementIterables() source by source.
 */
package com.lanbetix.pda.CollectionUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An Iterable over the elements of several arrays or iterables, served one after the other.
 */
public class TwiceIterable<T> implements Iterable<T>, Serializable {

  private static final long serialVersionUID = -6177252895061215204L;

  /**
   * Sources are kept in the order added, and that order is the serving order; an empty source
   * contributes no elements.
   */
  protected List<Iterable<? extends T>> m_iterables = new Vector<Iterable<? extends T>>();

  public TwiceIterable() { }
  
  public <SubClass extends T> TwiceIterable(SubClass[]... arraysOfSubClass) {
    this();
    for(SubClass[] arrayOfT : arraysOfSubClass) {
      add(arrayOfT);
    }
  }
  
  public TwiceIterable(Iterable<? extends T> ... iterables) {
    this();
    for(Iterable<? extends T> iterable : iterables) {
      add(iterable);
    }
  }
  
  /**
   * Takes one iterable of iterables rather than varargs, appending each inner iterable in the
   * order it yields them.
   */
  public TwiceIterable(Iterable<? extends Iterable<? extends T>> listOfLists) {
    this();
    for(Iterable<? extends T> i : listOfLists) {
      add(i);
    }
  }
  
  public <SubClass extends T> void add(SubClass[] arrayOfT) {
    m_iterables.add(Arrays.asList(arrayOfT));
  }

  public void add(Iterable<? extends T> iterableT) {
    m_iterables.add(iterableT);
  }

  public Iterable<Iterable<? extends T>> getElementIterables() {
    return m_iterables;
  }

  /**
   * @see java.lang.Iterable#iterator()
   */
  @Override
  public Iterator<T> iterator() {
    return new TwiceIterableIterator<T>(this);
  }
}
