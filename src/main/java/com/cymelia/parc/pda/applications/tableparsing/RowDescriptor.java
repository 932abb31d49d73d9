/*
 * Row variant of BasicRCDescriptor. setAtomList, addAtom and collectCells each forward to the base
 * class version with the flag true, and clone builds a copy of the row's state.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;

public class RowDescriptor extends BasicRCDescriptor 
{
	/**
	 * Set the atom-dimension-based attributes of a row descriptor
	 */
	public void setAtomList(DList atom_list)
	{
		setAtomList(atom_list, true);
	}

	public void addAtom(Atom atom)
	{
		addAtom(atom, true);
	}
	
	/**
	 * collect all CellDescriptors in the row
	 * 
	 * @param cells
	 * @return
	 */
	public DList collectCells(DList cells)
	{
		return collectCells(cells, true);
	}
	
	@Override
	public RowDescriptor clone()
	{
		RowDescriptor aclone = new RowDescriptor();

		aclone.m_Idx = m_Idx;

		// The clone gets its own BoundingBox filled by copyBoundingBoxDelegate, so it does not
		// share the box object.
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate(m_bbox, aclone.m_bbox);

		aclone.m_atom_list = Utils.cloneAtomDList(m_atom_list);

		aclone.m_cells = Utils.cloneCellDescriptorDList(m_cells);
		
		// Either array may be null. Each is cloned only when present; otherwise the copy keeps
		// whatever the new descriptor's constructor set.
		if (m_tbAlignmentSTD != null)
			aclone.m_tbAlignmentSTD = (double[]) m_tbAlignmentSTD.clone();
		if (m_avgAtomSize != null)
			aclone.m_avgAtomSize = (double[]) m_avgAtomSize.clone(); 
		
		return aclone;
	}
}
