// Stand-in for ObjectSpace JGL's HashMap, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl;

import java.util.Collections;
import java.util.Enumeration;

/** A hash table from keys to values, walked with a HashMapIterator. */
public class HashMap implements Container {
  private java.util.HashMap map = new java.util.HashMap();

  public Object get(Object key) {
    return map.get(key);
  }

  /** Maps key to value and returns the value it replaced, or null. */
  public Object put(Object key, Object value) {
    return map.put(key, value);
  }

  public Object remove(Object key) {
    return map.remove(key);
  }

  /** The values. */
  public Enumeration elements() {
    return Collections.enumeration(map.values());
  }

  /** An iterator on the first key/value pair of a snapshot of the table. */
  public HashMapIterator begin() {
    return new HashMapIterator(map.keySet().toArray(), map.values().toArray());
  }
}
