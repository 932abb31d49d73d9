// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

import java.util.Enumeration;

/** A position in a container that reads its element and steps forward; equal at the same place. */
public interface InputIterator extends Enumeration, Cloneable {
  Object get();
  void advance();
  Object clone();
}
