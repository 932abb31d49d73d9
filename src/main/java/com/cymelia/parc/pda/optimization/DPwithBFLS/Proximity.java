/*
 * Static helpers for a nearest-value lookup and a lookup of a string ignoring case.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import java.util.ArrayList;

public class Proximity {
  /**
   * Returns the index of the element nearest to value by squared difference, the first such index
   * on ties, and -1 for a null or empty array.
   */
  public static int findClosest(float[] array, float value) {
    int minIndex = -1;
    double minDist = Double.POSITIVE_INFINITY;

    if (array != null && array.length>0) {
      for (int i=0; i<array.length; i++) {
        double dist = (array[i] - value) * (array[i] - value);
        if (dist < minDist) {
          minDist = dist;
          minIndex = i;
        }
      }

      return minIndex;
    }
    return minIndex;
  }
  /**
   * Returns the index of the first candidate equal to text ignoring case, or -1; the index<0 test
   * ends the loop at the first hit.
   */
  public static int findFirstExactMatch(String text, ArrayList<String> candidates) {
    int index = -1;
    for (int i=0; index<0 && i<candidates.size(); i++) {
      if (text.compareToIgnoreCase(candidates.get(i)) == 0) {
        index = i;
      }
    }
    return index;
  }

}
