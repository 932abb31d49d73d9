package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;

import java.util.NoSuchElementException;

/**
 *  Iterator over the points of a support sequence, forwards and backwards.
 */
public class PointSupportSeqIterator extends DListIterator_pda implements IPointSeqIterator {
  /**
   * Holds the same DList it was given, not a copy, so changes to the sequence show through.
   */
  public DList m_support_sequence;
    
  public PointSupportSeqIterator (DList support_sequence) {
    super (support_sequence);
    m_support_sequence = support_sequence;
  } // end constructor
  
  public PointSupportSeqIterator (PointSupportSeq support_seq) {
    super (support_seq.getSupportObjects());
    m_support_sequence = support_seq.getSupportObjects();
  } // end constructor

  public IPoint getFirstPoint () {
    return (IPoint)  m_support_sequence.front();
  } // end getFirstPoint
  
  public IPoint getMidPoint () {
    // Index size/2 picks the later of the two middle points for even sizes, e.g. 4 points gives
    // index 2.
    return (IPoint) m_support_sequence.at (m_support_sequence.size()/2);
  } // end getMidPoint
  
  public IPoint getLastPoint () {
    return (IPoint) m_support_sequence.back();
  } // end getLastPoint
  
  public int getSize () {
    return m_support_sequence.size();
  } // end getSize
  
  /**
   * Returns a shallow clone of this iterator
   * @return      The clone.
   */
  public Object clone() {
    // The clone starts at this iterator's current node but moves independently afterwards.
    PointSupportSeqIterator aclone=new PointSupportSeqIterator(m_support_sequence);
    aclone.myNode=this.myNode;
    return aclone;
  } // end clone
  
  /**
   * Returns the next element in the backwards iteration.
   */
  public IPoint nextElementBackwards() {
    if (myNode == get_myNode_next()) {
      throw new NoSuchElementException("DListIterator_pda");
    } 
    // Reads the current node's element before stepping back, so the first call returns the element
    // the iterator stands on.
    IPoint point = (IPoint) get_myNode_object();
    myNode = get_myNode_previous();
    return point;
  } // end nextElementBackwards
  
  /**
   * Tests if this iterator has any more elements for backwards iteration.
   */
  public boolean hasMoreElementsBackwards() {
    // Backward iteration ends when the current node is the list's own node.
    if (myNode != get_myDList_myNode()) {
      return true;
    } else {
      return false;
    }   
  } // end hasMoreElementsBackwards
  
  public void positionAtBeginning () {
    // The node after the list's own node is the first element.
    myNode=get_myDList_myNode_next();  
  } // end positionAtBeginning
  
  public void positionAtEndObject () {
    // The node before the list's own node is the last element.
    myNode=get_myDList_myNode_previous();  
  } // end positionAtEndObject
  
  public void positionAtDListmyNode () {     // may be no element - may be at end sentinel 
    myNode=get_myDList_myNode();  
  } // end positionAtDListmyNode
  
  public void synchronize (PointSupportSeqIterator reference_iterator) {
    // Only iterators over the identical DList object can share a node; anything else throws an
    // Error.
    if (myDList != reference_iterator.myDList) {
      throw new Error (" problem in synchronize ");
    }
    myNode = reference_iterator.myNode;
  }
  
} // end class PointSupportSeqIterator
