/*
 * Adds point-specific operations to SupportSeq: copying through cloned backing lists, growing at
 * whichever end is nearer a new point, enumerating the points, and reordering m_support_sequence
 * in place. The reordering methods build a comparator (circular-arc or line-fit) and pass it to
 * JGL Sorting.sort. Only m_support_sequence is reordered; the lexicographically sorted list is
 * left as it was.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 *  A data structure consisting of an ordered sequence of point
 *  objects that can be enumerated with the PointSupportSeqIterator.
 */
public class PointSupportSeq extends SupportSeq {

  public PointSupportSeq (boolean keep_lexigraphic_sort_p) {
    super (keep_lexigraphic_sort_p);
  } // end constructor

  public PointSupportSeq (IPoint initial_point, boolean keep_lexigraphic_sort_p) {
    super (initial_point, keep_lexigraphic_sort_p);
  } // end constructor

  public PointSupportSeq (DList dlist_init, boolean keep_lexigraphic_sort_p) {
    super (dlist_init, keep_lexigraphic_sort_p);
  } // end constructor

  public PointSupportSeq (DList support_sequence_init, boolean keep_lexigraphic_sort_p, DList lexigraphically_sorted_support_list_init) {
    super (support_sequence_init, keep_lexigraphic_sort_p, lexigraphically_sorted_support_list_init);
  } // end constructor
  
  /**
   * Clones the support sequence, and the lexicographically sorted list only when that sort is
   * kept, otherwise passing null. Later reordering of the copy's lists therefore does not touch
   * this object's lists.
   */
  public SupportSeq duplicate ()  {
    DList new_lexigraphically_sorted_support_list = null;
    DList new_support_sequence = (DList) m_support_sequence.clone();
    if (m_keep_lexigraphic_sort_p) {
      new_lexigraphically_sorted_support_list = (DList) m_lexigraphically_sorted_support_list.clone();
    }
    return (new PointSupportSeq (new_support_sequence, m_keep_lexigraphic_sort_p, new_lexigraphically_sorted_support_list));
  } // end duplicate
  
  /**
   * Does the same work as duplicate but returns the concrete type, so callers need no cast.
   */
  public PointSupportSeq duplicatePSS () {
    DList new_lexigraphically_sorted_support_list = null;
    DList new_support_sequence = (DList) m_support_sequence.clone();
    if (m_keep_lexigraphic_sort_p) {
      new_lexigraphically_sorted_support_list = (DList) m_lexigraphically_sorted_support_list.clone();
    }
    return (new PointSupportSeq (new_support_sequence, m_keep_lexigraphic_sort_p, new_lexigraphically_sorted_support_list));
  } // end duplicatePSS
  
  /**
   * Compares squared distances to the head and the tail, which avoids square roots. On a tie, for
   * example 4 and 4, the strict test fails and the point goes to the tail.
   */
  public void addToNearestEnd (IPoint ipoint) {
    IPoint head = (IPoint) getHead();
    IPoint tail = (IPoint) getTail();
    if (Geometry.twoPointDistanceSquared (ipoint, head) < Geometry.twoPointDistanceSquared (ipoint, tail)) {
      addHead (ipoint);
    } else {
      addTail (ipoint);
    }
  } // end addToNearestEnd

  /**
   * The enumeration walks the live m_support_sequence, so a sort or an add during enumeration
   * changes what it sees.
   */
  public Enumeration elements () {
    return new PointSupportSeqIterator (m_support_sequence);
  } // end elements

  /**
   * Returns true and leaves the order alone when there are fewer than three points. It returns
   * false, also unsorted, when no circle fits.
   */
  public boolean sortPointsForCircularArc (IPoint ref_point) {
    Circle circle = new Circle();
   
    if (size() < 3) {
      return true; // skip
    }

    IPoint p1 = (IPoint) getTail();
    IPoint p2 = (IPoint) getHead();
    // The third point is at index size()/2. With 5 points that is index 2.
    IPoint p3 = (IPoint) getNth (size()/2);
    if (! Geometry.fitCircleToThreePoints (p1, p2, p3, circle)) {
      DebugOutput.println ("Unsuccessful in fitting a circle to three points for PointSupportSeq "+toString());
      return false;
    }
    // Only the fitted centre is used; the radius plays no part in the ordering.
    Point center_point = new Point (circle.getCenterX(), circle.getCenterY());
    
    CircularArcSortingComparator circular_arc_sorting_comparator = new  CircularArcSortingComparator (center_point, ref_point);
    Sorting.sort (m_support_sequence, circular_arc_sorting_comparator);
    return true;
  } // end sort points for circular arc
  
  /**
   * For callers that already know the centre: no size check or circle fit is done and nothing is
   * returned.
   */
  public void sortPointsForCircularArc (IPoint center_point, IPoint ref_point) {
    CircularArcSortingComparator circular_arc_sorting_comparator = new  CircularArcSortingComparator (center_point, ref_point);
    Sorting.sort (m_support_sequence, circular_arc_sorting_comparator);
  } // end sortPointsForCircularArc
  
  /**
   * The oriented point defines the axis that LineFitSortingComparator projects each point onto.
   */
  public void sortPointsForLineFit (OrientedPoint op ) {
    LineFitSortingComparator line_fit_sorting_comparator = new LineFitSortingComparator (op);
    Sorting.sort (m_support_sequence, line_fit_sorting_comparator);
  } // end sortPointsForLineFit
} // end class PointSupportSeq
