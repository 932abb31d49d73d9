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

  private boolean                      m_pendingAdvance;

  /**
   * The first element is fetched here in advance. Later elements are fetched by hasNext() or
   * next() only after the previously served element is no longer removable.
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
    if (m_pendingAdvance) {
      m_pendingAdvance = false;
      computeNext();
    }
    return m_hasNext;
  }

  /**
   * @see java.util.Iterator#next()
   */
  @Override
  public T next() {
    if (m_pendingAdvance) {
      m_pendingAdvance = false;
      computeNext();
    }
    if (m_hasNext) {
      // Serve the element fetched in advance; the following one is fetched on the next call to
      // hasNext() or next().
      T result = m_nextElementToServe;
      m_pendingAdvance = true;
      return result;
    }
    throw new NoSuchElementException("");
  }
  
  @Override
  public void remove() {
    if (m_pendingAdvance)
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
