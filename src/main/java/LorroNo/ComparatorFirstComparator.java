package LorroNo;

import java.util.Comparator;

/**
 * use any other comparator to compare by "first" component of a Pair or any other "struct by value"
 */
public class ComparatorFirstComparator<T extends Pair<?,?>> implements Comparator<T> {
	/**
	 * Raw comparator applied to the first components. It must accept their runtime type.
	 */
	private Comparator m_comp;
	public ComparatorFirstComparator(Comparator comp) {
		m_comp = comp;
	}
	
	@Override
	public int compare(T o1, T o2) { 
		return m_comp.compare(o1.getFirst(), o2.getFirst());
	}
}
