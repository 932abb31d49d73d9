package com.lanbetix.pda.Search;

/**
 * (Used in the heap datastructure (q.v.) ) Returns a number for sorting
 * 
 */
public interface HeapKey {
    /**
     * Lower values leave the heap first; item may be null.
     */
    public double eval(final /*@ null */ Object item);
}
