// Stand-in for ObjectSpace JGL's OrderedSetIterator, written from the project's calls (the library
// is not on Maven Central).
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A position in an OrderedSet: the element it stands on (null at the end). Like a node of a tree,
 * it keeps its place when other elements are added or removed, so callers may remove the element
 * just returned while they walk the set.
 */
public class OrderedSetIterator implements Enumeration, Cloneable {
  private final OrderedSet set;
  private int index;
  private Object element;

  OrderedSetIterator(OrderedSet set, int index) {
    this.set = set;
    this.index = index;
    element = index < set.items.size() ? set.items.get(index) : null;
  }

  /** The index of the element it stands on, found again if earlier elements came or went. */
  private int position() {
    if (element == null) return index = set.items.size();
    if (index < set.items.size() && set.items.get(index) == element) return index;
    for (int i = 0; i < set.items.size(); i++)
      if (set.items.get(i) == element) return index = i;
    return index;
  }

  public boolean hasMoreElements() {
    return position() < set.items.size();
  }

  public Object nextElement() {
    if (!hasMoreElements()) throw new NoSuchElementException("OrderedSetIterator");
    Object object = set.items.get(index++);
    element = index < set.items.size() ? set.items.get(index) : null;
    return object;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
