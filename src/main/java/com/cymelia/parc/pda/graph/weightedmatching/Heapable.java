package com.cymelia.parc.pda.graph.weightedmatching;

public interface Heapable {

  // Returns false if the passed in argument is the one
  // that comes first in the sort (i.e. should be
  // towards the top of the heap).
  public boolean compareTo(Heapable thatHeapable);

  /**
   * Heap index is 1-based and becomes -1 after pop.
   */
  public int getHeapIndex();

  public void setHeapIndex(int slot);

}
