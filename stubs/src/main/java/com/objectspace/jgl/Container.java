// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

import java.io.Serializable;
import java.util.Enumeration;

/** A container: cloneable, serializable, and walked through an enumeration of its elements. */
public interface Container extends Cloneable, Serializable {
  Enumeration elements();
}
