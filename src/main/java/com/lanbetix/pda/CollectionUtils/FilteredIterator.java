/*
 * Lazily yields only the elements of a wrapped iterator that the predicate accepts, by always
 * looking one element ahead. The constructor and each next() call findNextElement, which advances
 * the source until it finds an accepted element or reaches the end, caching that element with the
 * m_hasNext flag that hasNext reads.
 */
package com.lanbetix.pda.CollectionUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator<T>
        implements Iterator<T>
{

    private IFilter<? super T> m_predicate;
    private T m_nextElement;
    private boolean m_hasNext;
    private Iterator<T> m_originalItr;


    public FilteredIterator(Iterator<T> orig_itr, IFilter<? super T> predicate)
    {
        m_originalItr = orig_itr;
        m_predicate = predicate;

        // A null source leaves m_hasNext false, so the iterator is empty; with a non-null source
        // the predicate must not be null.
        if (orig_itr == null)
        {
            // this is an empty iterator
            m_nextElement = null;
        }
        else
        {
            findNextElement();
        }

    }


    private void findNextElement()
    {
        m_nextElement = null;
        m_hasNext = false;
        while (m_originalItr.hasNext())
        {
            T nextElem = m_originalItr.next();
            if (m_predicate.accept(nextElem))
            {
                m_nextElement = nextElem;
                m_hasNext = true;
                break;
            }
        }
    }


    public boolean hasNext()
    {
        // An accepted null element is returned like any other element.
        if ( m_hasNext )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public T next()
    {
        if (hasNext())
        {
            // The result is saved before advancing because findNextElement overwrites
            // m_nextElement; the predicate on the following element therefore runs now, not on the
            // next call.
            T result = m_nextElement;
            findNextElement();
            return result;
        }
        else
        {
            throw  new NoSuchElementException("");
        }
    }

    /**
     * Not supported, since this just filters a raw iterator.
     */
    public void remove()
    {
        throw new UnsupportedOperationException("A Predicated iterator does not support element removal.");
    }
}
