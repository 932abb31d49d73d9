// Stand-in for ObjectSpace JGL's DList, written from the project's calls (the library is not on
// Maven Central).
package com.objectspace.jgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A doubly-linked list. Its nodes form a ring closed by the list's own node (myNode), which holds no
 * element: myNode.next is the first element, myNode.previous the last, and an iterator standing on
 * myNode is at the end. Iterators hold a node, so they keep their place while other elements are
 * inserted or removed. Index ranges (from, to) include both ends; iterator ranges exclude the last.
 * Elements are matched with equals(), and two lists are equal when their elements are.
 */
public class DList implements Container {

  /** One link of the ring. */
  public static final class DListNode {
    Object object;
    DListNode next, previous;
  }

  transient DListNode myNode = newHead();
  transient int length;

  public DList() {
  }

  public DList(int count, Object value) {
    insert(0, count, value);
  }

  private static DListNode newHead() {
    DListNode head = new DListNode();
    head.next = head.previous = head;
    return head;
  }

  DListNode insertBefore(DListNode position, Object object) {
    DListNode node = new DListNode();
    node.object = object;
    node.next = position;
    node.previous = position.previous;
    position.previous.next = node;
    position.previous = node;
    length++;
    return node;
  }

  /** Unlinks a node. The node keeps its own links, so an iterator on it can still step on. */
  Object unlink(DListNode node) {
    if (node == myNode)
      throw new NoSuchElementException("DList: no element at the end position");
    node.previous.next = node.next;
    node.next.previous = node.previous;
    length--;
    return node.object;
  }

  /** The node at index; index == size() gives the end node. */
  DListNode nodeAt(int index) {
    if (index < 0 || index > length)
      throw new IndexOutOfBoundsException("DList index " + index + ", size " + length);
    DListNode node = myNode;
    if (index < length / 2)
      for (int i = 0; i <= index; i++) node = node.next;
    else
      for (int i = length; i > index; i--) node = node.previous;
    return node;
  }

  private DListNode elementNode(int index) {
    if (index >= length)
      throw new IndexOutOfBoundsException("DList index " + index + ", size " + length);
    return nodeAt(index);
  }

  DListNode nodeOf(Enumeration position) {
    DListIterator iterator = (DListIterator) position;
    if (iterator.myDList != this)
      throw new IllegalArgumentException("iterator belongs to another DList");
    return iterator.myNode;
  }

  private static boolean matches(Object value, Object object) {
    return value == null ? object == null : value.equals(object);
  }

  public int size() {
    return length;
  }

  public int maxSize() {
    return Integer.MAX_VALUE;
  }

  public boolean isEmpty() {
    return length == 0;
  }

  public void clear() {
    myNode.next = myNode.previous = myNode;
    length = 0;
  }

  public DListIterator elements() {
    return begin();
  }

  public DListIterator begin() {
    return new DListIterator(this, myNode.next);
  }

  public DListIterator end() {
    return new DListIterator(this, myNode);
  }

  public ForwardIterator start() {
    return begin();
  }

  public ForwardIterator finish() {
    return end();
  }

  /** Appends; always succeeds, so there is no displaced element to return. */
  public Object add(Object object) {
    insertBefore(myNode, object);
    return null;
  }

  public void pushBack(Object object) {
    insertBefore(myNode, object);
  }

  public void pushFront(Object object) {
    insertBefore(myNode.next, object);
  }

  public Object popFront() {
    return unlink(myNode.next);
  }

  public Object popBack() {
    return unlink(myNode.previous);
  }

  public Object front() {
    if (length == 0) throw new NoSuchElementException("DList is empty");
    return myNode.next.object;
  }

  public Object back() {
    if (length == 0) throw new NoSuchElementException("DList is empty");
    return myNode.previous.object;
  }

  public Object at(int index) {
    return elementNode(index).object;
  }

  public void put(int index, Object object) {
    elementNode(index).object = object;
  }

  public void insert(int index, Object object) {
    insertBefore(nodeAt(index), object);
  }

  /** Inserts before position and returns an iterator on the new element. */
  public DListIterator insert(DListIterator position, Object object) {
    return new DListIterator(this, insertBefore(nodeOf(position), object));
  }

  public void insert(int index, int count, Object object) {
    DListNode position = nodeAt(index);
    for (int i = 0; i < count; i++) insertBefore(position, object);
  }

  public void insert(DListIterator position, int count, Object object) {
    DListNode node = nodeOf(position);
    for (int i = 0; i < count; i++) insertBefore(node, object);
  }

  public void insert(DListIterator position, InputIterator first, InputIterator last) {
    DListNode node = nodeOf(position);
    ArrayList objects = new ArrayList();
    for (InputIterator i = (InputIterator) first.clone(); !i.equals(last); i.advance())
      objects.add(i.get());
    for (Object object : objects) insertBefore(node, object);
  }

  public Object remove(Enumeration position) {
    return unlink(nodeOf(position));
  }

  public Object remove(int index) {
    return unlink(elementNode(index));
  }

  /** Removes every element equal to value and returns how many went. */
  public int remove(Object value) {
    return removeFrom(myNode.next, myNode, true, value, Integer.MAX_VALUE);
  }

  public int remove(Object value, int count) {
    return removeFrom(myNode.next, myNode, true, value, count);
  }

  public int remove(Enumeration first, Enumeration last) {
    return removeFrom(nodeOf(first), nodeOf(last), false, null, Integer.MAX_VALUE);
  }

  public int remove(Enumeration first, Enumeration last, Object value) {
    return removeFrom(nodeOf(first), nodeOf(last), true, value, Integer.MAX_VALUE);
  }

  public int remove(int from, int to) {
    return removeFrom(elementNode(from), elementNode(to).next, false, null, Integer.MAX_VALUE);
  }

  public int remove(int from, int to, Object value) {
    return removeFrom(elementNode(from), elementNode(to).next, true, value, Integer.MAX_VALUE);
  }

  private int removeFrom(DListNode from, DListNode to, boolean match, Object value, int max) {
    int removed = 0;
    for (DListNode node = from; node != to && node != myNode && removed < max; node = node.next)
      if (!match || matches(value, node.object)) {
        unlink(node);
        removed++;
      }
    return removed;
  }

  public int count(Object value) {
    return count(begin(), end(), value);
  }

  public int count(int from, int to, Object value) {
    return count(new DListIterator(this, elementNode(from)),
        new DListIterator(this, elementNode(to).next), value);
  }

  public int count(DListIterator from, DListIterator to, Object value) {
    int n = 0;
    DListNode stop = nodeOf(to);
    for (DListNode node = nodeOf(from); node != stop && node != myNode; node = node.next)
      if (matches(value, node.object)) n++;
    return n;
  }

  public int replace(Object oldValue, Object newValue) {
    return replace(begin(), end(), oldValue, newValue);
  }

  public int replace(int from, int to, Object oldValue, Object newValue) {
    return replace(new DListIterator(this, elementNode(from)),
        new DListIterator(this, elementNode(to).next), oldValue, newValue);
  }

  public int replace(DListIterator from, DListIterator to, Object oldValue, Object newValue) {
    int n = 0;
    DListNode stop = nodeOf(to);
    for (DListNode node = nodeOf(from); node != stop && node != myNode; node = node.next)
      if (matches(oldValue, node.object)) {
        node.object = newValue;
        n++;
      }
    return n;
  }

  public boolean contains(Object value) {
    return indexOf(value) >= 0;
  }

  /** The index of the first element equal to value, or -1. */
  public int indexOf(Object value) {
    int i = 0;
    for (DListNode node = myNode.next; node != myNode; node = node.next, i++)
      if (matches(value, node.object)) return i;
    return -1;
  }

  public int indexOf(int from, int to, Object value) {
    DListNode node = elementNode(from);
    for (int i = from; i <= to && node != myNode; i++, node = node.next)
      if (matches(value, node.object)) return i;
    return -1;
  }

  /** An iterator on the first element equal to value, or end(). */
  public DListIterator find(Object value) {
    return find(begin(), end(), value);
  }

  public DListIterator find(DListIterator from, DListIterator to, Object value) {
    DListNode stop = nodeOf(to);
    DListNode node = nodeOf(from);
    while (node != stop && node != myNode && !matches(value, node.object)) node = node.next;
    return new DListIterator(this, node);
  }

  /** Moves all of list's elements before position. */
  public void splice(DListIterator position, DList list) {
    move(nodeOf(position), list, list.myNode.next, list.myNode);
  }

  public void splice(int index, DList list) {
    move(nodeAt(index), list, list.myNode.next, list.myNode);
  }

  public void splice(DListIterator position, DList list, DListIterator source) {
    DListNode node = list.nodeOf(source);
    move(nodeOf(position), list, node, node.next);
  }

  public void splice(int index, DList list, int sourceIndex) {
    DListNode node = list.elementNode(sourceIndex);
    move(nodeAt(index), list, node, node.next);
  }

  public void splice(DListIterator position, DList list, DListIterator first, DListIterator last) {
    move(nodeOf(position), list, list.nodeOf(first), list.nodeOf(last));
  }

  public void splice(int index, DList list, int from, int to) {
    move(nodeAt(index), list, list.elementNode(from), list.elementNode(to).next);
  }

  /** Relinks list's nodes [first, stop) before position, keeping the nodes themselves. */
  private void move(DListNode position, DList list, DListNode first, DListNode stop) {
    if (first == stop || position == first) return;
    int n = 0;
    DListNode last = first;
    for (DListNode node = first; node != stop; node = node.next) {
      if (node == list.myNode) throw new IllegalArgumentException("splice range passes the end");
      last = node;
      n++;
    }
    first.previous.next = stop;
    stop.previous = first.previous;
    list.length -= n;
    first.previous = position.previous;
    last.next = position;
    position.previous.next = first;
    position.previous = last;
    length += n;
  }

  /** Removes each element equal to the one before it. */
  public void unique() {
    for (DListNode node = myNode.next; node != myNode && node.next != myNode;)
      if (matches(node.object, node.next.object)) unlink(node.next);
      else node = node.next;
  }

  public void swap(DList list) {
    DListNode head = myNode;
    int n = length;
    myNode = list.myNode;
    length = list.length;
    list.myNode = head;
    list.length = n;
  }

  /** Reverses the order in place; iterators stay on their elements. */
  public void reverse() {
    DListNode node = myNode;
    do {
      DListNode next = node.next;
      node.next = node.previous;
      node.previous = next;
      node = next;
    } while (node != myNode);
  }

  /** A shallow copy: a new list holding the same elements. */
  public Object clone() {
    try {
      DList copy = (DList) super.clone();
      copy.myNode = newHead();
      copy.length = 0;
      for (DListNode node = myNode.next; node != myNode; node = node.next) copy.add(node.object);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** Lists are equal when they hold equal elements in the same order (SupportL compares so). */
  public boolean equals(Object object) {
    if (!(object instanceof DList) || ((DList) object).length != length) return false;
    DListNode other = ((DList) object).myNode.next;
    for (DListNode node = myNode.next; node != myNode; node = node.next, other = other.next)
      if (!matches(node.object, other.object)) return false;
    return true;
  }

  public int hashCode() {
    int hash = 1;
    for (DListNode node = myNode.next; node != myNode; node = node.next)
      hash = 31 * hash + (node.object == null ? 0 : node.object.hashCode());
    return hash;
  }

  public String toString() {
    StringBuilder text = new StringBuilder("DList(");
    for (DListNode node = myNode.next; node != myNode; node = node.next)
      text.append(node == myNode.next ? " " : ", ").append(node.object);
    return text.append(" )").toString();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    out.writeInt(length);
    for (DListNode node = myNode.next; node != myNode; node = node.next) out.writeObject(node.object);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    myNode = newHead();
    for (int n = in.readInt(); n > 0; n--) add(in.readObject());
  }
}
