/*
 * Feeds the same seven integers to a TopNList and a BottomNList of capacity 3, then checks what
 * each keeps and the position that add reports. It then merges two SortablePair lists whose values
 * overlap.
 */
package com.lanbetix.pda.CollectionUtils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TopAndBottomNListTest {

    private static final List<Integer> INPUT = Arrays.asList(5, 9, 1, 7, 3, 8, 2);

    /**
     * Copies whatever the list's iterator yields, so the asserts see its iteration order.
     */
    private static List<Integer> contents(Iterable<Integer> list) {
        List<Integer> result = new ArrayList<Integer>();
        for (Integer i : list) {
            result.add(i);
        }
        return result;
    }

    @Test
    public void topNListKeepsTheLargestInDescendingOrder() {
        TopNList<Integer> top = new TopNList<Integer>(3);
        for (Integer i : INPUT) {
            top.add(i);
        }
        assertEquals(Arrays.asList(9, 8, 7), contents(top));
        // 6 is below the smallest kept value, 7, so add returns -1 and keeps nothing. 10 goes in
        // at position 0 and pushes 7 out.
        assertEquals(-1, top.add(6));
        assertEquals(0, top.add(10));
        assertEquals(Arrays.asList(10, 9, 8), contents(top));
    }

    @Test
    public void bottomNListKeepsTheSmallestInAscendingOrder() {
        BottomNList<Integer> bottom = new BottomNList<Integer>(3);
        for (Integer i : INPUT) {
            bottom.add(i);
        }
        assertEquals(Arrays.asList(1, 2, 3), contents(bottom));
        // A second 3 ties the largest kept value and is turned away with -1, so an equal value
        // does not displace a kept one. 0 then goes in at the front and 3 drops out.
        assertEquals(-1, bottom.add(3));
        assertEquals(0, bottom.add(0));
        assertEquals(Arrays.asList(0, 1, 2), contents(bottom));
    }

    /** "a" is in both lists, with key 1 in the first and 5 in the second. */
    @Test
    public void mergingSortablePairListsKeepsTheLargerOrSmallerKeyOfASharedValue() {
        List<SortablePair<Integer, String>> list1 = Arrays.asList(
            new SortablePair<Integer, String>(1, "a"), new SortablePair<Integer, String>(3, "b"));
        List<SortablePair<Integer, String>> list2 = Arrays.asList(
            new SortablePair<Integer, String>(5, "a"), new SortablePair<Integer, String>(2, "c"));
        List<SortablePair<Integer, String>> largest = SortablePair.mergeSortablePairListsKeepLargest(list1, list2);
        // Keeping the larger key, a takes 5 over 1, and the result runs by descending key: a 5, b
        // 3, c 2.
        assertEquals(Arrays.asList(5, 3, 2), SortablePair.keys(largest));
        assertEquals(Arrays.asList("a", "b", "c"), SortablePair.values(largest));
        List<SortablePair<Integer, String>> smallest = SortablePair.mergeSortablePairListsKeepSmallest(list1, list2);
        // Keeping the smaller key, a keeps 1, yet the result still runs by descending key: b 3, c
        // 2, a 1.
        assertEquals(Arrays.asList(3, 2, 1), SortablePair.keys(smallest));
        assertEquals(Arrays.asList("b", "c", "a"), SortablePair.values(smallest));
    }
}
