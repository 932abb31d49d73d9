// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

/** A two-argument function object (the project's mouse functions). */
public interface BinaryFunction {
  Object execute(Object first, Object second);
}
