/*
 * Wraps a source iterator and converts each element with a mapper as next() is called. hasNext and
 * remove pass straight through to the source iterator, so removal affects the underlying
 * collection wherever the source supports it.
 */
package com.lanbetix.pda.CollectionUtils;

import java.util.Iterator;

/**
 * Map the type of an iterator to another type.
 */
public class MappedIterator<S, D>
        implements Iterator<D>
{
    protected Iterator<S> m_sourceIterator;
    protected IMapper<S, ? extends D> m_typeMapper;


    public MappedIterator(Iterator<S> itr, IMapper<S,? extends  D> mapper)
    {
        m_sourceIterator = itr;
        m_typeMapper = mapper;
    }

    public boolean hasNext()
    {
        return m_sourceIterator.hasNext();
    }

    public D next()
    {
        return m_typeMapper.map(m_sourceIterator.next());
    }

    public void remove()
    {
        m_sourceIterator.remove();
    }
}
