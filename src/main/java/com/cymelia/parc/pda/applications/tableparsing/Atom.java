/*
 * Holds one bitmap object of a table as an atom, with its own copy of the object's location, its
 * assigned row and column indices, and distances to the cell centre and the row and column axes.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.BitmapObject;

public class Atom {
    public BitmapObject m_bo;
    public Point m_atom_loc;
    public int m_rowIdx;
    public int m_colIdx;
    public double m_dist2CellCtr;
    public double m_dist2RowAxis;
    public double m_dist2ColAxis;
    
    public Atom() {}
    public Atom(BitmapObject bo)
    {
        m_bo = bo;
        m_atom_loc = new Point(m_bo.getLoc());
        // -1 marks that no row or column has been assigned yet.
        m_rowIdx = -1;
        m_colIdx = -1;
    }
    public Point getLoc()
    {
        return m_atom_loc;
    }
    public BoundingBox getBBox()
    {
        return m_bo.getBBox();
    }
    /**
     * Copies the bitmap object only when one is present and always gives the clone its own
     * location Point.
     */
    public Atom clone()
    {
        Atom aclone = new Atom();
        if (m_bo != null)
        {
            aclone.m_bo = (BitmapObject)m_bo.clone();
        }
        aclone.m_atom_loc = new Point(m_atom_loc);
        aclone.m_rowIdx = m_rowIdx;
        aclone.m_colIdx = m_colIdx;
        aclone.m_dist2CellCtr = m_dist2CellCtr;
        aclone.m_dist2RowAxis = m_dist2RowAxis;
        aclone.m_dist2ColAxis = m_dist2ColAxis;
        return aclone;
    }
}
