/*
 * Holds one element of UnionFind: its own index, its parent index and, when it is a root, its
 * set's size.
 */
package com.cymelia.parc.pda.geometry;

class UnionFindElement
{
  protected int size    = 1;
  /**
   * Parent index; equals the element's own index only at a root.
   */
  protected int setName;
  protected int name;

  public UnionFindElement( int name )
  {
    setName = name;
    this.name = name;
  }

  public String toString()
  {
    return ("<UnionFindElement: " + name + " in set " + setName + ">" );
  }
}
