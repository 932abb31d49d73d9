/*
 * Holds one table atom: a BitmapObject, a location taken from it, the row and column the atom
 * belongs to, and its distances to a cell centre and to row and column axes. The BitmapObject
 * constructor starts both indices at -1. clone copies every field, cloning the bitmap object only
 * when one is set.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.BitmapObject;

public class Atom {
  //////////////////////////////////////////////////
  //
  // Members
  //
  //////////////////////////////////////////////////
  // a Bitmap Object to rep. an atom
  public BitmapObject m_bo;
  
  // Atom loc (double)
  public Point m_atom_loc;

  //The row and col index the atom belongs to
  public int m_rowIdx;
  public int m_colIdx;
  
  public double m_dist2CellCtr;
  public double m_dist2RowAxis;
  public double m_dist2ColAxis;
  
  //////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////
  public Atom() {}
  
  public Atom(BitmapObject bo) {
    m_bo = bo;
    m_atom_loc = new Point(m_bo.getLoc());
    // -1 stands for no row or column assigned yet.
    m_rowIdx = -1;
    m_colIdx = -1;
  }

  public Point getLoc() { return m_atom_loc; }
  
  public BoundingBox getBBox() { return m_bo.getBBox(); }
  
  // cloning this atom
  @Override
  public Atom clone() {
    Atom aclone = new Atom();
    
    // An Atom made with the no-argument constructor has no BitmapObject, so its clone keeps m_bo
    // null.
    if(m_bo != null)
      aclone.m_bo = (BitmapObject) m_bo.clone();

    aclone.m_atom_loc = new Point(m_atom_loc);

    aclone.m_rowIdx  = m_rowIdx;
    aclone.m_colIdx  = m_colIdx;
    
    aclone.m_dist2CellCtr = m_dist2CellCtr;
    aclone.m_dist2RowAxis = m_dist2RowAxis;
    aclone.m_dist2ColAxis = m_dist2ColAxis;
    
    return aclone;
  }

}
