/*
 * Sorts a double key array in place with quicksort and applies every swap to each companion array,
 * double or int, at the same indices, so each row stays with its key. The public sort methods pick
 * ascending or descending and pass the range 0..length-1 to the drivers. The partition methods
 * pick the middle element as pivot and return its final index, and the drivers then sort the two
 * sides. Companion arrays must be at least as long as key. The sort is not stable: ascending keys
 * {2,1,1} with companions {a,b,c} end as {1,1,2} with {c,b,a}.
 */
package com.lanbetix.numerics;

import java.util.Arrays;

/**
 * Performs sorting of arrays in-place according to the "key" array. Uses
 * QuickSort.
 */
public class QuickSortWikiPedia {

  /**
   * Lomuto partition of key[begin..end] in descending order. The middle element is the pivot and
   * is parked at end. Every key strictly greater than it is swapped to the front, and then the
   * pivot is swapped into the first slot after them, whose index is returned. For {4,2,3,7,1} over
   * 0..4 the pivot is 3, the result is {4,7,3,2,1} and the method returns 2.
   */
  private static int partitionDescending(double[] key, int begin, int end,
      double[]... arrays) {
    // Adding half the width to begin avoids the int overflow that begin + end could reach on very
    // large indices.
    int index = begin + (end - begin) / 2;
    double pivot = key[index];
    double tmp;
    for (double[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmp = key[index];
    key[index] = key[end];
    key[end] = tmp;
    index = begin;
    // Invariant: key[begin..index-1] all exceed the pivot, and index is the next slot for a
    // qualifying key; companions are swapped at the same indices.
    for (int i = begin; i < end; ++i) {
      if (key[i] > pivot) {
        for (double[] array : arrays) {
          tmp = array[index];
          array[index] = array[i];
          array[i] = tmp;
        }
        tmp = key[index];
        key[index] = key[i];
        key[i] = tmp;
        index++;
      }
    }
    // Moving the parked pivot from end to index puts it in its final sorted position between the
    // two sides.
    for (double[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmp = key[index];
    key[index] = key[end];
    key[end] = tmp;
    return index;
  }

  /**
   * Same scheme as the descending partition, but keys less than or equal to the pivot move to the
   * front, so duplicates of the pivot end up on its left.
   */
  private static int partitionAscending(double[] key, int begin, int end,
      double[]... arrays) {
    int index = begin + (end - begin) / 2;
    double pivot = key[index];
    double tmp;
    for (double[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmp = key[index];
    key[index] = key[end];
    key[end] = tmp;
    index = begin;
    for (int i = begin; i < end; ++i) {
      if (key[i] <= pivot) {
        for (double[] array : arrays) {
          tmp = array[index];
          array[index] = array[i];
          array[i] = tmp;
        }
        tmp = key[index];
        key[index] = key[i];
        key[i] = tmp;
        index++;
      }
    }
    for (double[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmp = key[index];
    key[index] = key[end];
    key[end] = tmp;
    return index;
  }

  /**
   * Int-companion form of the descending partition; key stays double, so key swaps use a separate
   * double temporary.
   */
  private static int partitionDescending(double[] key, int begin, int end,
      int[]... arrays) {
    int index = begin + (end - begin) / 2;
    double pivot = key[index];
    int tmp;
    for (int[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    double tmpDouble = key[index];
    key[index] = key[end];
    key[end] = tmpDouble;
    index = begin;
    for (int i = begin; i < end; ++i) {
      if (key[i] > pivot) {
        for (int[] array : arrays) {
          tmp = array[index];
          array[index] = array[i];
          array[i] = tmp;
        }
        tmpDouble = key[index];
        key[index] = key[i];
        key[i] = tmpDouble;
        index++;
      }
    }
    for (int[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmpDouble = key[index];
    key[index] = key[end];
    key[end] = tmpDouble;
    return index;
  }

  private static int partitionAscending(double[] key, int begin, int end,
      int[]... arrays) {
    int index = begin + (end - begin) / 2;
    double pivot = key[index];
    int tmp;
    for (int[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    double tmpDouble = key[index];
    key[index] = key[end];
    key[end] = tmpDouble;
    index = begin;
    for (int i = begin; i < end; ++i) {
      if (key[i] <= pivot) {
        for (int[] array : arrays) {
          tmp = array[index];
          array[index] = array[i];
          array[i] = tmp;
        }
        tmpDouble = key[index];
        key[index] = key[i];
        key[i] = tmpDouble;
        index++;
      }
    }
    for (int[] array : arrays) {
      tmp = array[index];
      array[index] = array[end];
      array[end] = tmp;
    }
    tmpDouble = key[index];
    key[index] = key[end];
    key[end] = tmpDouble;
    return index;
  }

  /**
   * Sorts one- and two-element ranges directly, then partitions once and hands each side to the
   * stack-based qsortAscending, smaller side first.
   */
  private static void qsortAscendingRecursion(double[] key, int begin, int end,
      double[]... arrays) {
    if (end <= begin) return;
    if (end == begin + 1) {

      if (key[begin] > key[end]) {
        double tmp = key[begin];
        key[begin] = key[end];
        key[end] = tmp;
        for (double[] array : arrays) {
          tmp = array[begin];
          array[begin] = array[end];
          array[end] = tmp;
        }

      }
      return;
    }

    if (end > begin) {
      int index = partitionAscending(key, begin, end, arrays);
      if (index - begin < end - index) {
        qsortAscending(key, begin, index - 1, arrays);
        qsortAscending(key, index + 1, end, arrays);
      } else {
        qsortAscending(key, index + 1, end, arrays);
        qsortAscending(key, begin, index - 1, arrays);
      }

    }
  }

  /**
   * Iterative ascending quicksort that keeps pending (start, stop) pairs on an explicit stack of
   * 64 pairs instead of recursing. Each popped range with start < stop is partitioned, and both
   * sides are pushed with the smaller one last, so it is popped next. Every popped range is
   * printed to standard output.
   */
  private static void qsortAscending(double[] key, int start, int stop,
      double[]... arrays) {

    System.out.println("Starting qsort: " + start + ", " + stop);
    final int MAX_STACK_DEPTH = 64;
    int top = 0;
    int[] stack = new int[2 * MAX_STACK_DEPTH];

    stack[top++] = start;
    stack[top++] = stop;

    while (top > 0) {
      stop = stack[--top];
      start = stack[--top];

      System.out.println(start + " " + stop);
      // Ranges of zero or one element are already sorted; this also covers an empty key, where
      // stop is -1.
      if (start >= stop) continue;

      int i = partitionAscending(key, start, stop, arrays);

      // Example: start 0, stop 9, pivot lands at 7: the larger side 0..6 is pushed first and 8..9
      // is popped next.
      if (i - start > stop - i) {
        stack[top++] = start;
        stack[top++] = i - 1;
        stack[top++] = i + 1;
        stack[top++] = stop;
      } else {
        stack[top++] = i + 1;
        stack[top++] = stop;
        stack[top++] = start;
        stack[top++] = i - 1;
      }
    }

  }

  /**
   * Descending quicksort that handles two-element ranges directly. After each partition it
   * recurses only into the smaller side and loops on the larger one by moving begin or end, which
   * bounds recursion depth by about log2 of the range length.
   */
  private static void qsortDescending(double[] key, int begin, int end,
      double[]... arrays) {
    if (end <= begin) return;

    // Sort pairs
    if (end == begin + 1) {
      if (key[begin] < key[end]) {
        double tmp = key[begin];
        key[begin] = key[end];
        key[end] = tmp;
        for (double[] array : arrays) {
          tmp = array[begin];
          array[begin] = array[end];
          array[end] = tmp;
        }
      }
      return;
    }

    while (end > begin) {
      int index = partitionDescending(key, begin, end, arrays);
      if (index - begin < end - index) {
        qsortDescending(key, begin, index - 1, arrays);
        begin = index + 1;
      } else {
        qsortDescending(key, index + 1, end, arrays);
        end = index - 1;
      }
    }
  }

  /**
   * Same smaller-side recursion scheme as qsortDescending, in ascending order with int companion
   * arrays.
   */
  private static void qsortAscending(double[] key, int begin, int end,
      int[]... arrays) {
    if (end <= begin) return;

    // Sort pairs
    if (end == begin + 1) {
      if (key[begin] > key[end]) {
        double tmp = key[begin];
        key[begin] = key[end];
        key[end] = tmp;
        for (int[] array : arrays) {
          int tmpInt = array[begin];
          array[begin] = array[end];
          array[end] = tmpInt;
        }
      }
      return;
    }

    while (end > begin) {
      int index = partitionAscending(key, begin, end, arrays);
      if (index - begin < end - index) {
        qsortAscending(key, begin, index - 1, arrays);
        begin = index + 1;
      } else {
        qsortAscending(key, index + 1, end, arrays);
        end = index - 1;
      }
    }
  }

  private static void qsortDescending(double[] key, int begin, int end,
      int[]... arrays) {
    if (end <= begin) return;

    // Sort pairs
    if (end == begin + 1) {
      if (key[begin] < key[end]) {
        double tmp = key[begin];
        key[begin] = key[end];
        key[end] = tmp;
        for (int[] array : arrays) {
          int tmpInt = array[begin];
          array[begin] = array[end];
          array[end] = tmpInt;
        }
      }
      return;
    }

    while (end > begin) {
      int index = partitionDescending(key, begin, end, arrays);
      if (index - begin < end - index) {
        qsortDescending(key, begin, index - 1, arrays);
        begin = index + 1;
      } else {
        qsortDescending(key, index + 1, end, arrays);
        end = index - 1;
      }
    }
  }

  /**
   * Sort key in place (and corresponding arrays in same order)x
   * 
   * @param ascending
   *          if true, sort in ascending order. Descending otherwise.
   * @param key
   *          array of keys to sort on.
   * @param arrays
   *          arrays to sort based on the key array.
   */
  public static void sort(boolean ascending, double[] key, double[]... arrays) {
    // just call QSort qsort.
    if (ascending)
      qsortAscending(key, 0, key.length - 1, arrays);
    else
      qsortDescending(key, 0, key.length - 1, arrays);
  }

  /**
   * Int-companion form of sort; its ascending path uses the recursive int overload, so unlike the
   * double form it prints nothing.
   */
  public static void sort(boolean ascending, double[] key, int[]... arrays) {
    if (ascending)
      qsortAscending(key, 0, key.length - 1, arrays);
    else
      qsortDescending(key, 0, key.length - 1, arrays);
  }

  /**
   * Returns a sorted index vector.
   */
  public static int[] sortIndex(boolean ascending, double[] key) {
    // Sorting key in place permutes this int array with it, so entry j of the result is the value
    // indexArray gave to the original position of the j-th sorted key; key is left sorted.
    int[] indices = ArrayUtils.indexArray(key.length);
    sort(ascending, key, indices);
    return indices;
  }

  /**
   * Float-key form of sortIndex; works on a double copy, so key itself is left unsorted.
   */
  public static int[] sortIndex(boolean ascending, float[] key) {
    // Each float widens exactly to double, so the order matches the float values.
    double[] doubleKey = new double[key.length];
    for (int i = 0; i < key.length; i++)
      doubleKey[i] = key[i];
    return sortIndex(ascending, doubleKey);
  }

  /**
   * Defaults to ascending, which runs the stack-based double sort and so prints each range it
   * visits.
   */
  public static void sort(double[] key, double[]... arrays) {
    sort(true, key, arrays);
  }

  /**
   * Demo of a descending sort: key {4,2,3,7,1} with values {1,2,3,4,5} becomes {7,4,3,2,1} with
   * {4,1,3,2,5}.
   */
  public static void main(String[] args) {
    double[] key = new double[] { 4., 2., 3., 7., 1. };
    double[][] vals = new double[][] { new double[] { 1., 2., 3., 4., 5. } };
    sort(false, key, vals);
    System.out.println(Arrays.toString(key));
    for (double[] v : vals)
      System.out.println(Arrays.toString(v));

  }
}
