// Stand-in for ObjectSpace JGL's OrderedSetIterator, written from the project's calls (the library
// is not on Maven Central).
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** A position in an OrderedSet, by index in the set's order. */
public class OrderedSetIterator implements Enumeration, Cloneable {
  private final OrderedSet set;
  private int index;

  OrderedSetIterator(OrderedSet set, int index) {
    this.set = set;
    this.index = index;
  }

  public boolean hasMoreElements() {
    return index < set.items.size();
  }

  public Object nextElement() {
    if (!hasMoreElements()) throw new NoSuchElementException("OrderedSetIterator");
    return set.items.get(index++);
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
