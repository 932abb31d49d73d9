// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

/** A one-argument function object. */
public interface UnaryFunction {
  Object execute(Object object);
}
