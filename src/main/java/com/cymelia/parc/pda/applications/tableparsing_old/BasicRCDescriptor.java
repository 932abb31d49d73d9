package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;

public class BasicRCDescriptor {
	public int m_Idx = -1;
	public BoundingBox m_bbox  = new BoundingBox();
	public DList m_atom_list = new DList();  // <Atom>
	public DList m_cells     = new DList();  // <CellDescriptor>
	
	/* Alignment STD: 
	 * 	[0]: Std. of x-values or y-values of upper-left corner of textblock.
	 * 	[1]: Std. of x-values or y-values of center of textblock.
	 * 	[2]: Std. of x-values or y-values of lower-right corner of textblock.
	 */
	public double m_tbAlignmentSTD[] = new double[3]; //Computed in computeScore().
	public double[] m_avgAtomSize = new double[2];  //Computed in computeScore().
	
	public int getIdx() {return(m_Idx);}
	public void setIdx(int idx) {m_Idx = idx;}
	
	public BoundingBox getBBox() {return(m_bbox);}
	
	public double getTopY() {return(m_bbox.getUL_Y());}
	public double getBottomY() {return(m_bbox.getLR_Y());}
	public double getLeftX() {return(m_bbox.getUL_X());}
	public double getRightX() {return(m_bbox.getLR_X());}
	
	//-------------Manipulate the Atom List-------------------
	public DList getAtomList() {return(m_atom_list);}

	/**
	 * Stamps m_Idx onto every atom, so call setIdx first; a later setIdx does not update atoms
	 * already added. The passed list becomes this object's list and is not copied.
	 */
	public void setAtomList(DList atom_list, boolean bIsRow) {
		Enumeration iter = atom_list.elements();
		Atom atom;
		while (iter.hasMoreElements()) {
			atom = (Atom)iter.nextElement();
			if (bIsRow) {
				atom.m_rowIdx = m_Idx;
			} else {
				atom.m_colIdx = m_Idx;
			}
		}
		
		m_atom_list = atom_list;
	} 
	
	public int getAtomNumber() {return(m_atom_list.size());}
	
	public void clearAtomList() { m_atom_list.clear(); }
	
	/*--------------------------------------------------------------------------
	 * Add an atom to the atom list, and set the row/column index of the atom.
	 * Params:
	 * 	bIsRow: True if the rc is a row.
	 ---------------------------------------------------------------------------*/
	public void addAtom(Atom atom, boolean bIsRow) {
		// As in setAtomList, the index written is the current m_Idx.
		if (bIsRow) {
			atom.m_rowIdx = m_Idx;
		} else {
			atom.m_colIdx = m_Idx;
		}
		m_atom_list.add(atom);
	}
	
	/**
	 * The atom's row or column index is left as it was.
	 */
	public void removeAtom(Atom atom) { m_atom_list.remove(atom); }
	
	//Get the bounding boxes (not polygons) from the atom list.
	public DList getAtomListBBoxes() {
		return(Utils.getAtomsBBoxes(m_atom_list));
	}
	
	//-----------------Cell List----------------------
	public DList getCells() {return(m_cells);}
	
	public void setCells(DList cells) {m_cells = cells;}
	
	/*----------------------------------------------------------------------------
	 * Find the cell(s) that belong to this rc.
	 * bIsRow: True if the rc is a row.
	 -----------------------------------------------------------------------------*/
	public DList collectCells(DList cells, boolean bIsRow) {
		// Matches cells by index, so m_Idx must be set. Replaces any previous cell list and keeps
		// the input order.
		m_cells = new DList();
		Enumeration iter = cells.elements();
		CellDescriptor cell;
		
		while (iter.hasMoreElements()) {
			cell = (CellDescriptor)iter.nextElement();
			if (bIsRow) {
				if (cell.m_nRowIdx==m_Idx) {
					m_cells.add(cell);
				}
			} else { //Column.
				if (cell.m_nColIdx==m_Idx) {
					m_cells.add(cell);
				}
			}
		}
		
		return(m_cells);
	}
	
	public double[] computeTextblockAlignmentSTD(boolean bIsRow) {
		int nNumCells = m_cells.size();
		ArrayList<Double> lt = new ArrayList<Double>();
		ArrayList<Double> cc = new ArrayList<Double>();
		ArrayList<Double> rb = new ArrayList<Double>();
		BoundingBox bbox;
		CellDescriptor acell;
		
		for (int i=0; i<nNumCells; i++) {
			acell = (CellDescriptor)m_cells.at(i);
			bbox = acell.getTextBlockBBox();
			// Cells without a text block are skipped, so the deviations cover only cells that have
			// text.
			if (bbox != null) {
				if (bIsRow) { //Row.
					lt.add((double) bbox.getUL_Y());
					cc.add((double) bbox.getCenter().getYf());
					rb.add((double) bbox.getLR_Y());
				} else {//Column.
					lt.add((double) bbox.getUL_X());
					cc.add((double) bbox.getCenter().getXf());
					rb.add((double) bbox.getLR_X());
				}
				
			}
		}
		
		m_tbAlignmentSTD = new double[3];
		m_tbAlignmentSTD[0] = Utils.computeSTD(lt);
		m_tbAlignmentSTD[1] = Utils.computeSTD(cc);
		m_tbAlignmentSTD[2] = Utils.computeSTD(rb);
		
		return(m_tbAlignmentSTD);
	}
	
	//---------------Methods for scoring------------------
	
	/* 
	 * Compute the gaps between the text blocks in each cell of this row/column.
	 * bIsHorizontal: true if the row/column is horizontal
	 * Return:
	 * 	the gaps between the text blocks in each cell. If the rc has one cell or none, null is returned.
	 */
	public double[] computeTextblockGaps(boolean bIsHorizontal) {
		
		// One cell or none yields null, and callers treat null as having no gaps.
		int nNumCells = m_cells.size();
		
		if (nNumCells<=1) { return(null);}
		
		BoundingBox bbox0, bbox1;
		double gap;
				
		double[] gaps = new double[nNumCells-1];
		
		for (int i=0; i<nNumCells-1; i++) {//from left to right, or top to bottom.
			CellDescriptor cell0 = (CellDescriptor)m_cells.at(i);
			CellDescriptor cell1 = (CellDescriptor)m_cells.at(i+1);
			
			bbox0 = cell0.getTextBlockBBox();
			bbox1 = cell1.getTextBlockBBox();
			
			if (bbox0==null || bbox1==null) {
				// MAX_VALUE marks a missing text block, so this gap never passes the narrow-gap
				// test in computeScore.
				gaps[i] = Double.MAX_VALUE;
				continue;
			}
			
			if (bIsHorizontal) {
				// Assumes the cells are in reading order. The gap is negative when adjacent text
				// blocks overlap.
				gap = bbox1.getBoundingBoxUpperLeftX()-bbox0.getBoundingBoxLowerRightX();
			} else {
				gap = bbox1.getBoundingBoxUpperLeftY()-bbox0.getBoundingBoxLowerRightY();	
			}
				gaps[i] = gap;
		}
		
		return(gaps);
	}
	
	
	/*----------------------------------------------------------------------------------
	 * Check if the text lines in each cell distribute evenly vertically.
	 * Return:
	 * 		return false if and only if at least one cell exists in which the text lines
	 * do not distribute well. 
	 -------------------------------------------------------------------------------------*/
	public boolean isTextlinesVerticallyDistributedConsistent() {
		// Throws on an empty cell list. Otherwise returns true unless some cell is marked UNEVEN.
		boolean bIsEven = true;
		
		int nNumCells = m_cells.size();
		
		if (nNumCells < 1) {
			throw new IllegalStateException("No cell in the list.");
		}
		
		
		for (int i=0; i<nNumCells; i++) {
			CellDescriptor acell = (CellDescriptor)m_cells.at(i);
			CellDescriptor.TextlinesVerticalDistributionType dt = acell.m_tlsVerticalDistributionType;
			
			if (dt == CellDescriptor.TextlinesVerticalDistributionType.UNEVEN) {
				return(false);
			}
			
		}
		
		return(bIsEven);	
	}
	
	/* 
	 * Compute the score for this row/column.
	 * 	bIsRow: True if the rc is a row.
	 * Return: 
	 * 	the computed score.
	 * Steps:
	 * 	1. Compute the reward of the alignment STD of the text-blocks.
	 * 	2. Penalize cells whose text lines are not evenly distributed.
	 * 	3. Compute the reward based on the edge-cutting weights for the rc.
	 * 	4. For a row, penalize small distances between text lines of adjacent cells.
	 ------------------------------------------------------------------------------*/
	public double computeScore(boolean bIsRow, AtomGraph atom_graph) {
		// Needs at least one cell in m_cells (run collectCells first), or the consistency check
		// below throws. Returns early before m_tbAlignmentSTD and m_avgAtomSize are recomputed, so
		// on an empty atom list or a single non-empty cell those fields keep their earlier values.
		if (m_atom_list.size()==0) {return(0.0);} //No atom.
		
		double score=0.0;
		
		//Check if only one cell is not empty.
		if (m_cells.size() > 1) {
			CellDescriptor acell;
			int nNumCells = m_cells.size();
			int nNumNonEmptyCell=0;
			DList atomList;
			for (int i=0; i<nNumCells; i++) {
				acell = (CellDescriptor)m_cells.at(i);
				atomList = acell.m_atoms;
				if (atomList != null && atomList.size() > 0) {
					nNumNonEmptyCell++;
				}
			}
			if (nNumNonEmptyCell == 1) {
				return(Parameters.m_singleNonEmptyCellPenalty);
			}
		}
		
		computeTextblockAlignmentSTD(bIsRow); //Sets m_tbAlignmentSTD.
		
		m_avgAtomSize = Utils.computeAverageAtomSize(m_atom_list);
		
		double theta;  //\theta = -\log(T) / avg_size
		if (bIsRow) {
			// score = exp(-theta*minSTD) works out to T^(minSTD/avg_size). With T=0.5 and an
			// average height of 10, minSTD 0 gives 1.0, minSTD 10 gives 0.5 and minSTD 20 gives
			// 0.25.
			theta = -Math.log(Parameters.m_textblockAlignmentSTD)/m_avgAtomSize[1]; //A row: need to use the height.
		} else {
			theta = -Math.log(Parameters.m_textblockAlignmentSTD)/m_avgAtomSize[0];
		}
		
		
		//===============1. Textblock alignment.============================
		double minSTD = Math.min(Math.min(m_tbAlignmentSTD[0], m_tbAlignmentSTD[1]), m_tbAlignmentSTD[2]);
		
		score = Math.exp(-theta*minSTD);
		
		//Check if the text lines in each cell are aligned vertically.
		if (!isTextlinesVerticallyDistributedConsistent()) {
			// Keeps 20% of the alignment reward.
			score = 0.2*score; //Penalize a bit.
		}
		

		//===========Step 2. Weight the score with the total edge-cutting weight.============
		double factor;
		LineSegment cuttingedge; 
		
		if (bIsRow) { //A row: just select the bottom line. 
			cuttingedge = new LineSegment(m_bbox.getBoundingBoxUpperLeftX(), m_bbox.getBoundingBoxLowerRightY(), m_bbox.getBoundingBoxLowerRightX(), m_bbox.getBoundingBoxLowerRightY());
		} else {  //A column: just select the right line.
			cuttingedge = new LineSegment(m_bbox.getBoundingBoxLowerRightX(), m_bbox.getBoundingBoxUpperLeftY(),
					m_bbox.getBoundingBoxLowerRightX(), m_bbox.getBoundingBoxLowerRightY());
		}
		
		double[] edgecutting = Utils.computeTotalEdgeCuttingWeight(atom_graph, cuttingedge);
		theta = -Math.log(Parameters.m_cuttingEdgeWeight);
		// Same shape: factor = w^edgecutting[1]. With w=0.9 and a cutting weight of 2 the score is
		// multiplied by 0.81; with zero weight it is unchanged.
		factor = Math.exp(-theta*edgecutting[1]);
		score *= factor;
		
		//===========Step 3. Avoid too small textline or too small cell.=============
		//Compute the distances between two cells.
		if (bIsRow) { //A row, find the min dist between textlines. 
		
			// Stays at MAX_VALUE when no gap is narrower than an atom width, so the test below
			// leaves the score unchanged.
			double dMinDistance = Double.MAX_VALUE;
			double[] gaps = computeTextblockGaps(true);
			
			int nNumGaps;
			if (gaps == null) {
				nNumGaps = 0;
			} else {
				nNumGaps = gaps.length;
			}
	
			for (int i=0; i<nNumGaps; i++) {
				if (gaps[i] < m_avgAtomSize[0]) { //Gap narrower than the average atom width.
					//compute the distance between two textlines in two cells.
					double mindist = computeMinTextlineDistBetween2Cells(i, i+1);
					
					if (mindist < dMinDistance) {
						dMinDistance = mindist;
					}
				} 
			}
			
			double dThreH = m_avgAtomSize[0];
			
			if (dMinDistance < dThreH) {
			
				// Linear penalty: with a threshold of 10, a distance of 4 keeps 40% of the score.
				factor = dMinDistance/dThreH;
			
				score *= factor;
			}
		}
		
		return(score);
	}
	
	public double computeMinTextlineDistBetween2Cells(int idx_cell1, int idx_cell2) {
		double dMinDistance = Double.MAX_VALUE;
		double dist;
		
		CellDescriptor cell1, cell2;
		Textline tl1, tl2;
		
		cell1 = (CellDescriptor)m_cells.at(idx_cell1);
		cell2 = (CellDescriptor)m_cells.at(idx_cell2);
		
		if (cell1.m_atoms ==null || cell1.m_atoms.size()==0 || cell2.m_atoms==null || cell2.m_atoms.size()==0)
		{return(dMinDistance); }//empty cells.
		
		int nNumTlInCell1 = cell1.m_textlines.size();
		int nNumTlInCell2 = cell2.m_textlines.size();

		double x1, y1, x2, y2;
		for (int i=0; i<nNumTlInCell1; i++) {
			tl1 = ((Textline)cell1.m_textlines.at(i));
			
			BoundingBox bbox1 = tl1.getBBox();
			x1 = bbox1.getBoundingBoxLowerRightX();
			// Measures from the middle of the right edge of each line in the first cell to the
			// middle of the left edge of each line in the second, taking the smallest.
			y1 = bbox1.getCenter().getYf();  //Use the center point of the bounding box.
			
			for (int j=0; j<nNumTlInCell2; j++) {
				tl2 = ((Textline)cell2.m_textlines.at(j));
				
				BoundingBox bbox2 = tl2.getBBox();
				x2 = bbox2.getBoundingBoxUpperLeftX();
				y2 = bbox2.getCenter().getYf();
				dist = Point.distance(x1, y1, x2, y2);
				if (dist < dMinDistance) {
					dMinDistance = dist;
				}
			}
		}
		
		return(dMinDistance);
	}

	@Override
	public BasicRCDescriptor clone() {
		// The bounding box and both arrays get fresh storage in the copy.
		BasicRCDescriptor aclone = new BasicRCDescriptor();
		
		aclone.m_Idx = m_Idx;
		
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate(m_bbox, aclone.m_bbox); 
		
		aclone.m_atom_list = Utils.cloneAtomDList(m_atom_list);
		
		aclone.m_cells = Utils.cloneCellDescriptorDList(m_cells);
		
		if (m_tbAlignmentSTD != null) {
			aclone.m_tbAlignmentSTD = (double[])m_tbAlignmentSTD.clone();
		}
		
		if (m_avgAtomSize != null) {
			aclone.m_avgAtomSize = (double[])m_avgAtomSize.clone();
		}
		
		return(aclone);
	}
}
