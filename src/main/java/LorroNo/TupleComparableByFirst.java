/*
 * Exposes a tuple's Comparable first element so tuples can be ordered by it.
 */
package LorroNo;

public interface TupleComparableByFirst<T1 extends Comparable> {
public T1 getFirst();
}
