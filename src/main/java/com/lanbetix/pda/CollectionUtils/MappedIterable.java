/*
 * Lazily applies a mapper to the elements of another iterable. Each iterator() call starts a new
 * pass over the source, wrapped in a MappedIterator, so mapping happens per element during
 * iteration.
 */
package com.lanbetix.pda.CollectionUtils;

import java.util.Iterator;

/**
 * Map an iterable to another iterable
 */
public class MappedIterable<SourceType, DestType>
        implements Iterable<DestType>
{

	Iterable<SourceType> m_source;
	IMapper<SourceType,DestType> m_mapper;

	public MappedIterable(Iterable<SourceType> source, IMapper<SourceType, DestType> mapper)
	{
		m_source = source;
		m_mapper = mapper;

    }

    public Iterator<DestType> iterator()
    {
        return new MappedIterator<SourceType, DestType>(m_source.iterator(), m_mapper);
    }
}
