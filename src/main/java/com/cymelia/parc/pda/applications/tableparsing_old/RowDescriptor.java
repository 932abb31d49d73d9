/*
 * Row form of BasicRCDescriptor: each one-argument method forwards to the inherited two-argument
 * form with true, and clone builds a deep copy.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;

public class RowDescriptor extends BasicRCDescriptor {

	public RowDescriptor() {
	}

	public void setAtomList(DList atom_list) {
		this.setAtomList(atom_list, true);
	}

	public void addAtom(Atom atom) {
		this.addAtom(atom, true);
	}

	public DList collectCells(DList cells) {
		return collectCells(cells, true);
	}

	/**
	 * Copies the bounding box into a fresh one and clones the atom and cell lists through Utils;
	 * the two statistic arrays are cloned only when present, so a null stays null in the copy.
	 */
	@Override
	public RowDescriptor clone() {
		RowDescriptor aclone = new RowDescriptor();
		aclone.m_Idx = m_Idx;
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate(this.m_bbox, aclone.m_bbox);
		aclone.m_atom_list = Utils.cloneAtomDList(m_atom_list);
		aclone.m_cells = Utils.cloneCellDescriptorDList(m_cells);

		if (this.m_tbAlignmentSTD != null) {
			aclone.m_tbAlignmentSTD = (double[]) m_tbAlignmentSTD.clone();
		}
		if (this.m_avgAtomSize != null) {
			aclone.m_avgAtomSize = (double[]) m_avgAtomSize.clone();
		}
		return aclone;
	}
}
