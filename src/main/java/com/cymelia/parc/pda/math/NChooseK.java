package com.cymelia.parc.pda.math;

import com.objectspace.jgl.DList;

/**
 * Lists the K-element subsets of a list, each as a DList that keeps the order of the source.
 */
public abstract class NChooseK {

  /** Every combination of k elements of dl; k = 0 gives one empty list. */
  public static DList returnListOfAllNChooseKCombinations(DList dl, int k) {
    DList result = new DList();
    Object[] items = new Object[dl.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = dl.at(i);
    }
    if (k >= 0 && k <= items.length) {
      addCombinations(items, 0, k, new DList(), result);
    }
    return result;
  }

  /** The combinations for every k from 0 up to k_max (at most the size of dl). */
  public static DList returnListOfAllNChooseKCombinationsKUpToKMax(DList dl, int k_max) {
    DList result = new DList();
    for (int k = 0; k <= Math.min(k_max, dl.size()); k++) {
      DList for_k = returnListOfAllNChooseKCombinations(dl, k);
      for (int i = 0; i < for_k.size(); i++) {
        result.add(for_k.at(i));
      }
    }
    return result;
  }

  private static void addCombinations(Object[] items, int start, int k, DList chosen, DList result) {
    if (k == 0) {
      DList copy = new DList();
      for (int i = 0; i < chosen.size(); i++) {
        copy.add(chosen.at(i));
      }
      result.add(copy);
      return;
    }
    for (int i = start; i <= items.length - k; i++) {
      chosen.add(items[i]);
      addCombinations(items, i + 1, k - 1, chosen, result);
      chosen.popBack();
    }
  }
}
