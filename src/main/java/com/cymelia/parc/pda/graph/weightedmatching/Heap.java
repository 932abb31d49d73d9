/*
 * Binary heap of Heapable items kept in an ArrayList with 1-based heap indices, where index i
 * lives in list slot i-1. Each item is told its index whenever it moves, which lets improve sift
 * it up after its key gets better. Item a sits above b when a.compareTo(b) is true.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import java.util.ArrayList;

public class Heap {

  ArrayList contents;

  public Heap() {
    contents = new ArrayList();
  }

  public Heap(int initialCapacity) {
    contents = new ArrayList(initialCapacity);
  }

  public boolean isEmpty() {
    return contents.isEmpty();
  }
  
  public void push(Heapable element) {
    addI(element);
    itemUp(contents.size());
  }

  /**
   * Each parent that active should precede moves down one level, and then active fills the final
   * hole.
   */
  private void itemUp(int current) {
    Heapable active = getI(current);
    int parent;
    while ( current != 1) {
      parent = current / 2;
      if (active.compareTo(getI(parent))) setI(getI(parent), current);
      else break;
      current = parent;
    }
    setI(active, current);
  }

  public Heapable pop() {
    Heapable result = (Heapable) contents.get(0);
    holeDown();
    result.setHeapIndex(-1);
    return result;
  }

  public void improve(Heapable element) {
    itemUp(element.getHeapIndex());
  }

  /**
   * The hole left at the root moves to the preferred child until it has no child. The last item is
   * then removed; unless the hole was that item's own slot, the item fills the hole and is sifted
   * up.
   */
  private void holeDown() {
    int current = 1;
    int child;
    while ((child = 2 * current) < contents.size()) {
      if (getI(child).compareTo(getI(child + 1))) {
        setI(getI(child), current);
        current = child;
      }
      else {
        setI(getI(child + 1), current);
        current = child + 1;
      }
    }
    Heapable last = (Heapable) contents.get(contents.size()-1);
    contents.set(contents.size()-1, null);
    contents.remove(contents.size()-1);
    if (current-1 < contents.size()) {
      setI(last, current);
      itemUp(current);
    }
  }

  private void addI(Heapable item) {
    contents.add(item);
    item.setHeapIndex(contents.size());
  }

  
  private void setI(Heapable item, int heapIndex) {
    contents.set(heapIndex - 1, item);
    item.setHeapIndex(heapIndex);
  }

  private Heapable getI(int heapIndex) {
    return (Heapable) contents.get(heapIndex - 1);
  }

  public int getHeapSize() {
    return contents.size();
  }

}
