package com.lanbetix.pda.CollectionUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over all elements of the inner iterables of a TwiceIterable, in order.
 */
public class TwiceIterableIterator<T> implements Iterator<T> {
  private boolean                      m_hasNext;

  private T                            m_nextElementToServe;

  Iterator<? extends T>       m_currentElementIterator;

  Iterator<Iterable<? extends T>> m_theIterableIterator;

  /**
   * The first element is fetched here in advance, so hasNext() only reads m_hasNext and never
   * moves the inner iterators.
   */
  public TwiceIterableIterator(TwiceIterable<T> theIterable) {
    // Get the iterator over the inner iterables
    try {
    m_theIterableIterator = theIterable.getElementIterables().iterator();
    } catch (NullPointerException e) { m_hasNext = false; }
    
    if (m_theIterableIterator.hasNext()) {
      m_currentElementIterator = m_theIterableIterator.next().iterator();
      m_hasNext = true;
    }
    else {
      m_currentElementIterator = null;
      m_hasNext = false;
    }

    if (m_hasNext)
      computeNext();
  }

  /**
   * @see java.util.Iterator#hasNext()
   */
  @Override
  public boolean hasNext() {
    return m_hasNext;
  }

  /**
   * @see java.util.Iterator#next()
   */
  @Override
  public T next() {
    if (m_hasNext) {
      // Keep the element fetched in advance, then fetch the following one before returning this
      // one.
      T result = m_nextElementToServe;
      computeNext();
      return result;
    }
    throw new NoSuchElementException("");
  }
  
  @Override
  public void remove() {
    if (m_hasNext)
        m_currentElementIterator.remove();
  }
  
  private void computeNext() {

    // Skips any number of empty inner iterables in a row until one has an element or none remain.
    while (!m_currentElementIterator.hasNext()) {
      if (!m_theIterableIterator.hasNext()) {
        m_currentElementIterator = null;
        m_hasNext = false;
        return;
      } else {
        m_currentElementIterator = m_theIterableIterator.next().iterator();
      }
    }

    m_nextElementToServe = m_currentElementIterator.next();
    m_hasNext = true;
  }
}
