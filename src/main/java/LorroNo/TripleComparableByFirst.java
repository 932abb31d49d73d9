/*
 * Mutable three-value holder whose Comparable first value is exposed through
 * TupleComparableByFirst; the no-argument constructor leaves all three values null.
 */
package LorroNo;

public class TripleComparableByFirst<T1 extends Comparable, T2, T3>
implements TupleComparableByFirst<T1>
{
	public T1 first;
	public T2 second;
	public T3 third;
	public TripleComparableByFirst(T1 f, T2 s, T3 t)
	{
		first = f;
		second = s;
		third = t;
	}
	public TripleComparableByFirst()
	{
		first = null;
		second = null;
		third = null;
	}

	@Override
	public T1 getFirst() {
		return first;
	}
}
