/*
 * Orders directed edges by their atan2 angle, ascending from -PI to PI, returning 0 only for equal
 * angles.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Comparator;

/**
 * Compares angles of DirectedEdges 
 */

class DirectedEdgeComparator <T extends DirectedEdge> implements Comparator<T> {
  
  @Override
  public int compare(T de0, T de1) {
    
    double angle0 = de0.getAngle();
    double angle1 = de1.getAngle();
    if(angle0 < angle1) return -1;
    if(angle0 > angle1) return 1;
    return 0;   
  }
}
