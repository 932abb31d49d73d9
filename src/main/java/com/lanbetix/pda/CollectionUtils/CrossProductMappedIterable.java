package com.lanbetix.pda.CollectionUtils;

import java.util.List;

/**
 * Maps each combination of the component iterables' cross product to a value.
 */
public class CrossProductMappedIterable<T, V>
	extends MappedIterable<List<T>, V>
{
    /**
     * reducer is applied to each combination from NestedIterableWithListOut over
     * componentIterables.
     */
    public CrossProductMappedIterable(IMapper<List<T>, V> reducer, Iterable<? extends T>... componentIterables)
    {
    	super(new NestedIterableWithListOut<T>(componentIterables), reducer);
    }
}
