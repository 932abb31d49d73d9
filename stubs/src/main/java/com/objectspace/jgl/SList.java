// Stand-in for ObjectSpace JGL's SList, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl;

/** A list used for menus, customizers and saved state; it keeps its elements in a DList. */
public class SList implements Container {
  private DList items = new DList();

  public Object add(Object object) {
    return items.add(object);
  }

  public void pushFront(Object object) {
    items.pushFront(object);
  }

  public Object popBack() {
    return items.popBack();
  }

  public Object at(int index) {
    return items.at(index);
  }

  /** Removes every element equal to object and returns how many went. */
  public int remove(Object object) {
    return items.remove(object);
  }

  public boolean contains(Object object) {
    return items.contains(object);
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public int size() {
    return items.size();
  }

  public void clear() {
    items.clear();
  }

  /** An iterator over the elements; it can also replace them (used by Sorting). */
  public DListIterator elements() {
    return items.begin();
  }
}
