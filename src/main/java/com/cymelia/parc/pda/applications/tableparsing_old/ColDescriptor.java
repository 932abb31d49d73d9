/*
 * A column slice of the table grid whose one-argument setAtomList, addAtom and collectCells
 * forward to the inherited two-argument forms with false; clone copies its index, box, atoms,
 * cells and statistics arrays.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;

public class ColDescriptor extends BasicRCDescriptor {
	
	public void setAtomList( DList atom_list ) {
		setAtomList( atom_list, false );
	}		
	public void addAtom( Atom atom ) {
		addAtom( atom, false );
	}
	public DList collectCells( DList cells ) {
		return( collectCells( cells, false ) );
	}
	
	public ColDescriptor clone() {
		ColDescriptor	aclone = new ColDescriptor();
		aclone.m_Idx = m_Idx;
		// A fresh box is filled by copying, so the clone never shares the source's m_bbox
		// instance.
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate( m_bbox, aclone.m_bbox );
		aclone.m_atom_list = Utils.cloneAtomDList( m_atom_list );
		aclone.m_cells = Utils.cloneCellDescriptorDList( m_cells );
		
		// simply cloning double arrays should be OK for deep copying in java?
		if( m_tbAlignmentSTD != null )
			aclone.m_tbAlignmentSTD = (double[]) m_tbAlignmentSTD.clone();
		// Null arrays stay null in the clone.
		if( m_avgAtomSize != null )
			aclone.m_avgAtomSize = (double[]) m_avgAtomSize.clone();
		
		return( aclone );
	}
	
}
