package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator_pda;

import java.util.NoSuchElementException;

/** This iterator class extends DListIterator class to carry a more specific scope */

public class PathIterator extends DListIterator_pda implements IPointSeqIterator {
  
  Path m_path;

  /** constructor Instantiate an iterator based on info present in the Path
    * @param the_path Path to iterate in
    */
  public PathIterator( Path the_path ) {
    // Iterates the Path's own delegate list, so the iterator and m_path walk the same nodes.
    super( the_path.m_DListDelegate );
    m_path = the_path;
  }

  /** constructor Instantiate an iterator based on info present in the
    * given DList, making a Path instance out of it
    * @param point_list DList to iterate in
    */
  public PathIterator( DList point_list ) {
    super( point_list );
    // Wraps the list in a new Path so the point accessors below also work for a plain DList.
    m_path = new Path( point_list );
  }

  /** retrieve start point
    * @return the first Point in the Path
    */
  public IPoint getFirstPoint() {
    return (IPoint) m_path.front();
  }

  /** retrieve approximate center point
    * @return the middle Point in the Path
    */
  public IPoint getMidPoint() {
    // Uses index size/2. A 5-point path gives index 2, and a 4-point path also gives 2, the later
    // of its two middle points.
    return (IPoint) m_path.at( m_path.size() / 2 );
  }

  /** retrieve end point
    * @return the last Point in the Path
    */
  public IPoint getLastPoint() {
    return (IPoint) m_path.back();
  }

  /** retieve the size (Nmber of vertices) of the Path
    * @return Size of Path
    */
  public int getSize() { return m_path.size(); }

  /** 
   * clone the iterator's data 
   * @return a cloned instance
   */
  public Object clone() {
    PathIterator aclone = new PathIterator(m_path);
    // The clone starts at the same node as this iterator and moves independently afterwards.
    aclone.myNode = this.myNode;
    return aclone;
  }

  /**
   * this routine returns previous object in container
   */
  public IPoint nextElementBackwards() {
    // Returns the current point, then steps back one node.
    if (myNode == get_myNode_next())
      throw new NoSuchElementException("DListIterator_pda");
    IPoint point = (IPoint) get_myNode_object();
    myNode = get_myNode_previous();
    return point;
  }
  
  public boolean hasMoreElementsBackwards() {
    // Stays true until the iterator stands on the list's own head node.
    if (myNode != get_myDList_myNode())
      return true;
    return false;
  }

  public void positionAtBeginning() {
    myNode = get_myDList_myNode_next();
  }
 
  public void positionAtEndObject() {
    myNode = get_myDList_myNode_previous();  // <master> is at end of list, <myNode_next> is beginning
  }	

  public void positionAtDListmyNode() {
    myNode = get_myDList_myNode();  // <master> is at end of list
  }	
  
  public void synchronize(PathIterator reference_iterator) {
    // Positions only make sense within one list, so an iterator over a different list is refused
    // with an Error.
    if ( this.myDList != reference_iterator.myDList )
      throw new Error(" problem in synchronize ");
    this.myNode = reference_iterator.myNode;
  }

} // end of class PathIterator
