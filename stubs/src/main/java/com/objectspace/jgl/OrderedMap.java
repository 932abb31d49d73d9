// Stand-in for ObjectSpace JGL's OrderedMap, written from the project's calls (the library is not
// on Maven Central).
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/** A map whose keys are kept in an OrderedSet (ascending hash codes) and looked up with equals(). */
public class OrderedMap implements Container {
  private OrderedSet keys = new OrderedSet();
  private java.util.HashMap values = new java.util.HashMap();

  public Object get(Object key) {
    return values.get(key);
  }

  /** Adds the pair unless key is present; returns the value already held, or null if added. */
  public Object add(Object key, Object value) {
    if (keys.add(key) != null) return values.get(key);
    values.put(key, value);
    return null;
  }

  /** Maps key to value and returns the value it replaced, or null. */
  public Object put(Object key, Object value) {
    keys.put(key);
    return values.put(key, value);
  }

  /** Removes key and returns its value, or null. */
  public Object remove(Object key) {
    keys.remove(key);
    return values.remove(key);
  }

  /** The keys in order. */
  public Enumeration keys() {
    return Collections.enumeration(new ArrayList(keys.items));
  }

  /** The values in the order of their keys. */
  public Enumeration elements() {
    ArrayList list = new ArrayList();
    for (Object key : keys.items) list.add(values.get(key));
    return Collections.enumeration(list);
  }

  /** A shallow copy: the same keys and values in a new map. */
  public Object clone() {
    try {
      OrderedMap copy = (OrderedMap) super.clone();
      copy.keys = (OrderedSet) keys.clone();
      copy.values = new java.util.HashMap(values);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
