/*
 * Implements disjoint sets over the integers 0 to n-1, storing each element's parent index in
 * setName. An element whose parent is itself is the root, and only a root's size counts its set.
 * find uses path compression and union attaches the smaller set under the larger, returning the
 * surviving root. Element ids must lie within 0 and element_count - 1.
 */
package com.cymelia.parc.pda.geometry;

public class UnionFind
{

  protected UnionFindElement[] element;

  public UnionFind( int element_count )
  {
    element = new UnionFindElement[ element_count ];

    for( int i = 0; i < element_count; i++ )
    {
      element[ i ] = new UnionFindElement( i );
    }
  }

  public int find( int i )
  {
    int name = i;

    // Recursion depth equals the current path length. Every element on the path is then linked
    // straight to the root.
    if( element[ i ].setName != i )
    {
      // path compression
      name = find( element[ i ].setName );
      element[ i ].setName = name;
    }

    return( name );
  }

  public int union( int i, int j )
  {
    // Works on roots, so joining two elements already in one set returns that root unchanged.
    i = find( i );
    j = find( j );

    if( i == j )
    {
      return i;
    }

    // union by size: the larger set becomes the root
    if( element[ i ].size < element[ j ].size )
    {
      int temp = i;
      i = j;
      j = temp;
    }

    element[ j ].setName = i;
    element[ i ].size = element[ i ].size + element[ j ].size;

    return( i );
  }

  public int unionOrdered( int i, int j )
  {
    // Passing the smaller index first means equal-sized sets keep the lower root: unionOrdered(5,
    // 2) on two single elements returns 2.
    if( i <= j )
      return( union( i, j ) );
    else
      return( union( j, i ) );
  }

  public int  getSize()
  {
    return( element.length );
  }

  public String toString()
  {
    int i;
    int size = element.length;
    StringBuffer sb = new StringBuffer();


    sb.append( "{UnionFind:" );

    for( i = 0; i < size; i++ )
    {
      if( element[ i ].setName == i )
      {
        sb.append( " " + i + ":{" );

        boolean first = true;

        for( int j = 0; j < size; j++ )
        {
          // Members are matched on their stored parent, not through find, so an element appears
          // under its root only when its parent link points straight at it.
          if( element[ j ].setName == i )
          {
            if( first == true )
            {
              sb.append( j );
            }
            else
            {
              sb.append( " " + j );
            }
            first = false;
          }
        }
        sb.append( "}" );
      }
    }
    sb.append( "}" );

    return( sb.toString() );
  }

  /**
   * Counts roots, which is the number of separate sets.
   */
  public int getCount()
  {
    int n = 0;
    int size = element.length;
    for( int i = 0; i < size; i++ )
    {
      if( element[ i ].setName == i )
      {
        n++;
      }
    }

    return( n );
  }

  public int getCountNonSingleton()
  {
    int n = 0;
    int size = element.length;
    for( int i = 0; i < size; i++ )
    {
      // Counts roots of sets with more than one element.
      if( (element[ i ].size > 1) && ( element[ i ].setName == i) )
      {
        n++;
      }
    }
    return( n );
  }
}
