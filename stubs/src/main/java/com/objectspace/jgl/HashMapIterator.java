// Stand-in for ObjectSpace JGL's HashMapIterator, written from the project's calls (the library is
// not on Maven Central).
package com.objectspace.jgl;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** Walks the key/value pairs of a HashMap (as they were when begin() was called). */
public class HashMapIterator implements Enumeration {
  private final Object[] keys, values;
  private int index;

  HashMapIterator(Object[] keys, Object[] values) {
    this.keys = keys;
    this.values = values;
  }

  public Object key() {
    return keys[index];
  }

  public Object value() {
    return values[index];
  }

  public void advance() {
    index++;
  }

  public boolean hasMoreElements() {
    return index < keys.length;
  }

  /** Returns the current value and steps forward. */
  public Object nextElement() {
    if (index >= keys.length) throw new NoSuchElementException("HashMapIterator");
    return values[index++];
  }
}
