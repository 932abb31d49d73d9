// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

/** A two-argument test; the project's comparators answer "first comes before second". */
public interface BinaryPredicate {
  boolean execute(Object first, Object second);
}
