// Stand-in for ObjectSpace JGL's Sorting, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl.algorithms;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.SList;

import java.util.Enumeration;

/**
 * Sorts a container in place so that no element comes after one that the predicate puts it before.
 * The sort is a stable merge sort that only asks predicate.execute(a, b) ("a comes before b"), so
 * a predicate that is not a strict order never makes it fail.
 */
public final class Sorting {
  private Sorting() {
  }

  public static void sort(DList list, BinaryPredicate predicate) {
    putBack(sorted(list.elements(), list.size(), predicate), list.begin());
  }

  public static void sort(SList list, BinaryPredicate predicate) {
    putBack(sorted(list.elements(), list.size(), predicate), list.elements());
  }

  public static void sort(Array array, BinaryPredicate predicate) {
    Object[] objects = sorted(array.elements(), array.size(), predicate);
    for (int i = 0; i < objects.length; i++) array.put(i, objects[i]);
  }

  private static void putBack(Object[] objects, DListIterator position) {
    for (Object object : objects) {
      position.put(object);
      position.advance();
    }
  }

  private static Object[] sorted(Enumeration elements, int size, BinaryPredicate predicate) {
    Object[] objects = new Object[size];
    for (int i = 0; i < size; i++) objects[i] = elements.nextElement();
    mergeSort(objects, objects.clone(), 0, size, predicate);
    return objects;
  }

  private static void mergeSort(Object[] a, Object[] work, int low, int high, BinaryPredicate p) {
    if (high - low < 2) return;
    int middle = (low + high) >>> 1;
    mergeSort(a, work, low, middle, p);
    mergeSort(a, work, middle, high, p);
    System.arraycopy(a, low, work, low, high - low);
    for (int i = low, j = middle, k = low; k < high; k++)
      a[k] = j >= high || (i < middle && !p.execute(work[j], work[i])) ? work[i++] : work[j++];
  }
}
