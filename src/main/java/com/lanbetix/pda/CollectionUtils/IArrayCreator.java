/*
 * Supplies a typed array of a requested size for generic toArray.
 */
package com.lanbetix.pda.CollectionUtils;

public interface IArrayCreator<T>
{
    T[] createArray(int size);
}
