// Stand-in for ObjectSpace JGL's DListIterator, written from the project's calls (the library is
// not on Maven Central).
package com.objectspace.jgl;

import java.util.NoSuchElementException;

/**
 * A position in a DList: the node it stands on (myNode) in its list (myDList). Standing on the
 * list's own node means being at the end. Two iterators are equal when they stand on the same node.
 */
public class DListIterator implements ForwardIterator {
  protected DList myDList;
  protected DList.DListNode myNode;

  public DListIterator(DListIterator iterator) {
    this(iterator.myDList, iterator.myNode);
  }

  DListIterator(DList list, DList.DListNode node) {
    myDList = list;
    myNode = node;
  }

  public boolean hasMoreElements() {
    return myNode != myDList.myNode;
  }

  /** Returns the element it stands on and steps forward. */
  public Object nextElement() {
    if (myNode == myDList.myNode) return null;  // past the end, as callers walking two lists expect
    Object object = myNode.object;
    myNode = myNode.next;
    return object;
  }

  public Object get() {
    return myNode.object;
  }

  public void put(Object object) {
    if (myNode == myDList.myNode) throw new NoSuchElementException("DListIterator at end");
    myNode.object = object;
  }

  public void advance() {
    myNode = myNode.next;
  }

  public void retreat() {
    myNode = myNode.previous;
  }

  public void retreat(int n) {
    for (; n > 0; n--) myNode = myNode.previous;
  }

  public boolean atBegin() {
    return myNode == myDList.myNode.next;
  }

  public boolean atEnd() {
    return myNode == myDList.myNode;
  }

  /** The index of the element it stands on (size() at the end, -1 if that element was removed). */
  public int index() {
    int i = 0;
    for (DList.DListNode node = myDList.myNode.next; node != myNode; node = node.next, i++)
      if (node == myDList.myNode) return -1;
    return i;
  }

  public boolean equals(Object object) {
    return object instanceof DListIterator && ((DListIterator) object).myNode == myNode;
  }

  public int hashCode() {
    return System.identityHashCode(myNode);
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
