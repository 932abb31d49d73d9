// Stand-in for ObjectSpace JGL's Array, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/** A growable array with index access. */
public class Array implements Container {
  private ArrayList items;

  public Array() {
    items = new ArrayList();
  }

  /** An array of size elements, all null. */
  public Array(int size) {
    items = new ArrayList(Collections.nCopies(size, null));
  }

  public Object add(Object object) {
    items.add(object);
    return null;
  }

  public Object at(int index) {
    return items.get(index);
  }

  public void put(int index, Object object) {
    items.set(index, object);
  }

  public int size() {
    return items.size();
  }

  public void trimToSize() {
    items.trimToSize();
  }

  public Enumeration elements() {
    return Collections.enumeration(items);
  }
}
