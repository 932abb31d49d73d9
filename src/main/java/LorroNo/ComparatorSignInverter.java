/*
 * Wraps a comparator and negates each result, reversing the wrapped order.
 */
package LorroNo;

import java.util.Comparator;

/**
 * inverts sign of a given comparator
 */
public class ComparatorSignInverter<T> implements Comparator<T> {
	private Comparator<T> m_cmp;
	public ComparatorSignInverter(Comparator<T> cmp) {
 		m_cmp = cmp;
	}
	@Override
	public int compare(T o1, T o2) { 
		return -m_cmp.compare(o1, o2);
	}
}
