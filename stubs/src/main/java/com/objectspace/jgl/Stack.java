// Stand-in for ObjectSpace JGL's Stack, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;

/** A last-in first-out stack. */
public class Stack implements Container {
  private ArrayList items = new ArrayList();

  public Object push(Object object) {
    items.add(object);
    return null;
  }

  public Object pop() {
    if (items.isEmpty()) throw new EmptyStackException();
    return items.remove(items.size() - 1);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /** The elements from the bottom of the stack to its top. */
  public Enumeration elements() {
    return Collections.enumeration(items);
  }
}
