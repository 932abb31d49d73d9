/*
 * Binary min-heap stored in array A, ordered by the double that HeapKey.eval returns for each
 * item. Slot i has children 2i+1 and 2i+2, and fill_ptr counts the filled slots. insert sifts a
 * new item up, and extract_min moves the last item to the root and heapify sifts it down. Keys are
 * recomputed at each comparison rather than stored.
 */
package com.lanbetix.pda.Search;

/**
 * A heap data structure. A heap is a binary tree where each parent is smaller
 * than the children (it is used as a queue.)
 * 
 */
public class Heap {
  Object[] A;
  int fill_ptr = 0;
  HeapKey key;

  public Heap(HeapKey k)  {
    this(k, 500);
  }

  public Heap(HeapKey k, int size) {
    key = k;
    A = new Object[size];
  }
  
  public boolean isEmpty() {
    if (size() == 0)
      return true;
    return false;
  }

  public int size() {
    return fill_ptr;
  }

  final double heap_val(int i) {
    return key.eval(A[i]);
  }

  /**
   * Integer division sends both children to one parent: slots 3 and 4 both give 1.
   */
  final int heap_parent(int i) {
    return (i-1)/2;
  }

  final int heap_left(int i) { return 1+(i)+(i); }
  final int heap_right(int i) { return 2+(i)+(i); }

  void heapify(int i) {
    int l = heap_left(i);
    int r = heap_right(i);
    int smallest;
    int N = fill_ptr-1;
    if (l <= N  
        && heap_val(l) <= heap_val(i))
      smallest = l;
    else 
      smallest = i;
    
    if (r <= N 
        && heap_val(r) <= heap_val(smallest)) 
      smallest = r;
    
    if (smallest != i)
      {
        Object tmp = A[i];
        A[i] = A[smallest];
        A[smallest] = tmp;
        heapify(smallest);
      }
  }

  public /*@ null */ Object peek_min() {
    return A[0];
  }

  /**
   * With one element (fill_ptr 1), A[0] is copied onto itself and then nulled, and heapify(0)
   * finds no children because N is -1, so the heap ends empty.
   */
  public /*@ null */ Object extract_min() {
    Object min = A[0];
    A[0] = A[fill_ptr-1];
    fill_ptr--;
    A[fill_ptr] = null;
    heapify(0);
    return min;
  }

  /**
   * The loop shifts each parent whose key is >= val down into the hole. For keys [1,5,3] and
   * inserting 2, slot 3's parent 1 (key 5) moves down, then parent 0 (key 1) stops the loop, and
   * A[1]=2.
   */
  public void insert(Object item) {
    push_extend(null);
    int i = fill_ptr-1;
    double val = key.eval(item);
    while (i > 0 && heap_val(heap_parent(i)) >= val) {
      A[i] = A[heap_parent(i)];
      i = heap_parent(i);
    }
    A[i] = item;
  }

  void push_extend(Object o) {
    if (fill_ptr >= A.length)
      {
        // Doubling the array keeps the cost of growth spread over many inserts.
        Object[] B = new Object[2*A.length];
        System.arraycopy(A, 0, B, 0, A.length);
        A = B;
      }
    A[fill_ptr] = o;
    fill_ptr++;
  }
  
}
