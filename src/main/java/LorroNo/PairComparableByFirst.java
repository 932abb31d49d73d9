package LorroNo;

/**
 * Basic Pair container a la std::pair (public members of non-final types)
 *
 */

public class PairComparableByFirst<T1 extends Comparable, T2> implements TupleComparableByFirst<T1> {

    public T1 first;
    public T2 second;
    
    public PairComparableByFirst(T1 f, T2 s) { first = f; second = s; }
    public T1 getFirst() { return first;};
}
