/*
 * Sorts key ascending in place and applies each swap to array too, so array ends up permuted
 * alongside its key. A max-heap is first built by inserting elements one by one. Its root is then
 * repeatedly swapped to the end of the shrinking heap and the new root sifted down. array must be
 * at least as long as key, and equal keys may change order.
 */
package com.lanbetix.numerics;

/**
 * Sort key, using heapsort.  Reorder values at the same time.
 */
public class HeapSort {
public static void sort(double key[], double array[]) {
    int heapsize, n, p;
    double tmp;

    // Sifts element heapsize up while it beats its parent, and index 0 needs no work.
    for (heapsize=0; heapsize < key.length; heapsize++) {
        for (n = heapsize; n > 0; n = p)  {
            p = (n - 1)/2;
            if (key[n] > key[p]) {
                tmp = key[n];
                key[n] = key[p];
                key[p] = tmp;
                tmp = array[n];
                array[n] = array[p];
                array[p] = tmp;
            }
            else
                break;
        }
    }

    // Traced for key {3,1,2}: the heap is already {3,1,2}, swapping out 3 gives {2,1,3}, then
    // swapping out 2 gives {1,2,3}.
    for (heapsize = key.length; heapsize > 0; ) {
        heapsize--;
        tmp = key[0];
        key[0] = key[heapsize];
        key[heapsize] = tmp;
        tmp = array[0];
        array[0] = array[heapsize];
        array[heapsize] = tmp;

        
        n = 0;
        for(;;) {
            int right, left = 2*n + 1;
            if (left >= heapsize)
                break;
            right = left + 1;
            if (right >= heapsize) {
                if (key[left] > key[n]) {
                    tmp = key[left];
                    key[left] = key[n];
                    key[n] = tmp;
                    tmp = array[left];
                    array[left] = array[n];
                    array[n] = tmp;
                }
                break;
            }
            else if (key[left] > key[n]) {
                // Once the left child beats the parent, the larger child swaps up, and a tie
                // between the children takes the right one.
                if(key[left] > key[right]) {
                    tmp = key[left];
                    key[left] = key[n];
                    key[n] = tmp;
                    tmp = array[left];
                    array[left] = array[n];
                    array[n] = tmp;
                    n = left;
                }
                else {
                    tmp = key[right];
                    key[right] = key[n];
                    key[n] = tmp;
                    tmp = array[right];
                    array[right] = array[n];
                    array[n] = tmp;
                    n = right;
                }
            }
            else if (key[right] > key[n]) {
                tmp = key[right];
                key[right] = key[n];
                key[n] = tmp;
                tmp = array[right];
                array[right] = array[n];
                array[n] = tmp;
                n = right;
            }
            else {
                break;
            }
        }
    }

}
}
