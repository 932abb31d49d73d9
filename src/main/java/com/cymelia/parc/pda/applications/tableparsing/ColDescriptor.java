/*
 * Gives a column form of BasicRCDescriptor: its one-argument overloads call the base class's
 * two-argument versions with false.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;

public class ColDescriptor extends BasicRCDescriptor {

	public void setAtomList(DList atom_list)
	{
		setAtomList( atom_list, false);
	}
	
	public void addAtom( Atom atom)
	{
		addAtom( atom, false);
	}
	
	public DList collectCells( DList cells)
	{		
		return collectCells(cells, false);
	}
	
	@Override
	public ColDescriptor clone()
	{
		// Copies index, box, atom and cell lists, and both optional arrays into a new column
		// descriptor.
		ColDescriptor aclone = new ColDescriptor();
		
		aclone.m_Idx = m_Idx;
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate( m_bbox, aclone.m_bbox);
		aclone.m_atom_list = Utils.cloneAtomDList( m_atom_list);
		aclone.m_cells = Utils.cloneCellDescriptorDList( m_cells);
		
		if( m_tbAlignmentSTD!=null )
		{	aclone.m_tbAlignmentSTD = (double[])m_tbAlignmentSTD.clone();	}
		
		if( m_avgAtomSize!=null )
		{	aclone.m_avgAtomSize = (double[])m_avgAtomSize.clone();	}
		
		return aclone;		
	}
}
