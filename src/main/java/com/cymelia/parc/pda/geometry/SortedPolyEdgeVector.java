/*
 * Keeps PolyEdge objects in a Vector ordered by PolyEdge.compare, placing each new edge with one
 * backward insertion-sort pass.
 */
package com.cymelia.parc.pda.geometry;

import java.util.Vector;

class SortedPolyEdgeVector extends Vector
{
  public SortedPolyEdgeVector( int i_initialCapacity )
  {
    super( i_initialCapacity );
  }

  public synchronized void addSortedElement( PolyEdge node )
  {
    super.addElement( node );
 
    int i = elementCount - 1;
    int j = i - 1;
    while( i > 0 )
    {
      // The new edge walks left while compare holds against its left neighbour; this pass only
      // orders the list if it was already sorted.
      if( !(((PolyEdge)(elementData[ i ])).compare(((PolyEdge)(elementData[ j ])))) )
      {
        return;
      }
      else
      {
        // switch list elements
        PolyEdge temp = (PolyEdge)(elementData[ j ]);
        elementData[ j ] = elementData[ i ];
        elementData[ i ] = temp;
      }
      i--;
      j--;
    }
  }
}
