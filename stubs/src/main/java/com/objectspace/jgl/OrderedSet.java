// Stand-in for ObjectSpace JGL's OrderedSet, written from the project's calls (the library is not
// on Maven Central).
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A set kept in the order of its BinaryPredicate (by default, ascending hashCode()). An element
 * is present once: elements that the predicate does not tell apart are matched with equals().
 */
public class OrderedSet implements Container {

  /** The default order: ascending hash codes. */
  static final class HashOrder implements BinaryPredicate, Serializable {
    public boolean execute(Object first, Object second) {
      return first.hashCode() < second.hashCode();
    }
  }

  private final BinaryPredicate comparator;
  ArrayList items = new ArrayList();

  public OrderedSet() {
    this(new HashOrder());
  }

  public OrderedSet(BinaryPredicate comparator) {
    this.comparator = comparator;
  }

  /** The first index whose element does not come before object. */
  private int lowerBound(Object object) {
    int low = 0, high = items.size();
    while (low < high) {
      int middle = (low + high) >>> 1;
      if (comparator.execute(items.get(middle), object)) low = middle + 1;
      else high = middle;
    }
    return low;
  }

  /** The index of the element equal to object, or -1. */
  int find(Object object) {
    for (int i = lowerBound(object); i < items.size() && !comparator.execute(object, items.get(i)); i++)
      if (object.equals(items.get(i))) return i;
    return -1;
  }

  private void insert(Object object) {
    int i = lowerBound(object);
    while (i < items.size() && !comparator.execute(object, items.get(i))) i++;
    items.add(i, object);
  }

  /** Adds object unless an equal element is present; returns that element, or null if added. */
  public Object add(Object object) {
    int i = find(object);
    if (i >= 0) return items.get(i);
    insert(object);
    return null;
  }

  /** Adds object, replacing an equal element; returns the replaced element or null. */
  public Object put(Object object) {
    int i = find(object);
    if (i >= 0) return items.set(i, object);
    insert(object);
    return null;
  }

  /** Removes object and returns how many elements went (0 or 1). */
  public int remove(Object object) {
    int i = find(object);
    if (i < 0) return 0;
    items.remove(i);
    return 1;
  }

  /** The elements of this set that are not in other. */
  public OrderedSet difference(OrderedSet other) {
    OrderedSet result = new OrderedSet(comparator);
    for (Object object : items)
      if (other.find(object) < 0) result.items.add(object);
    return result;
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public OrderedSetIterator elements() {
    return start();
  }

  public OrderedSetIterator start() {
    return new OrderedSetIterator(this, 0);
  }

  public Object clone() {
    try {
      OrderedSet copy = (OrderedSet) super.clone();
      copy.items = new ArrayList(items);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public String toString() {
    return "OrderedSet" + items;
  }
}
