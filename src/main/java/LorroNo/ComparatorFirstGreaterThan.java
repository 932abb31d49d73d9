package LorroNo;

import java.util.Comparator;

/**
 * use getFirst() of the 2 elements for comparison
 * it will compare by components :)
 */
public class ComparatorFirstGreaterThan<T extends TupleComparableByFirst<?>> implements Comparator<T> {
	/**
	 * Descending order by first component.
	 */
	@Override
	public int compare(T o1, T o2) { 
		return -o1.getFirst().compareTo(o2.getFirst());
	}
}
