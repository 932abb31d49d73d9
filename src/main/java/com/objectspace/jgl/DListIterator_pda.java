package com.objectspace.jgl;

/**
 * A DListIterator that lets its subclasses (geometry.PathIterator, relations.PointSupportSeqIterator)
 * walk the list's nodes directly: they read and set myNode, compare it with the list's own node
 * (the end of the ring, whose next is the first element and whose previous is the last), and step
 * backwards. It sits in JGL's package to reach the node links.
 */
public class DListIterator_pda extends DListIterator {

  /** Starts on the first element of list (at the end if the list is empty). */
  public DListIterator_pda(DList list) {
    super(list, list.myNode.next);
  }

  /** A plain DListIterator on the same node, for the DList methods that take a position. */
  public DListIterator asDListIterator() {
    return new DListIterator(this);
  }

  public DList.DListNode get_myNode_next() {
    return myNode.next;
  }

  public DList.DListNode get_myNode_previous() {
    return myNode.previous;
  }

  public Object get_myNode_object() {
    return myNode.object;
  }

  public DList.DListNode get_myDList_myNode() {
    return myDList.myNode;
  }

  public DList.DListNode get_myDList_myNode_next() {
    return myDList.myNode.next;
  }

  public DList.DListNode get_myDList_myNode_previous() {
    return myDList.myNode.previous;
  }
}
