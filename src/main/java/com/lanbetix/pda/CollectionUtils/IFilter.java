/*
 * Predicate deciding whether an element is kept; true means keep.
 */
package com.lanbetix.pda.CollectionUtils;

public interface IFilter<T> {

    boolean accept(T element);
}
