// Stand-in for ObjectSpace JGL, written from the project's calls (the library is not on Maven Central).
package com.objectspace.jgl;

/** An InputIterator over a sequence (DList.start() and finish() give one). */
public interface ForwardIterator extends InputIterator {
}
