/*
 * Models one table row or column: it keeps its index, bounding box, its atoms and the cells whose
 * row or column index matches, and scores how plausible it is. setIdx must run before setAtomList
 * or addAtom, because those stamp the current index onto each atom. collectCells must fill m_cells
 * before computeScore runs, since the alignment, gap, distribution and textline-distance checks
 * all read it. computeScore combines textblock alignment, textline distribution, the edge-cutting
 * weight of an atom graph along the box edge and, for rows only, textline spacing. It also
 * overwrites m_tbAlignmentSTD and m_avgAtomSize as a side effect.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;

public class BasicRCDescriptor
{
	/**
	 * Stays -1 until setIdx is called; collectCells selects cells by this value and addAtom and
	 * setAtomList copy it into atoms.
	 */
	public int m_Idx = -1;
	public BoundingBox m_bbox = new BoundingBox();
	public DList m_atom_list = new DList();
	public DList m_cells = new DList(); // list of CellDescriptors.
	/**
	 * Filled by computeTextblockAlignmentSTD: index 0 is the top/left edge, 1 the center and 2 the
	 * bottom/right edge spread of the cells' textblock boxes.
	 */
	public double m_tbAlignmentSTD[] = new double[3];
	/**
	 * Written by computeScore; index 1 scales row alignment, while index 0 scales column alignment
	 * and is the gap and distance threshold for rows.
	 */
	public double m_avgAtomSize[] = new double[2];
		
	public int getIdx()
	{
		return m_Idx;
	}
	
	public void setIdx(int idx)
	{
		m_Idx = idx;
	}
	
	public BoundingBox getBBox()
	{
		return m_bbox;
	}
	
	public double getTopY()
	{
		return m_bbox.getUL_Y();
	}
		
	public double getBottomY()
	{
		return m_bbox.getLR_Y( );
	}	
	
	public double getLeftX()
	{
		return m_bbox.getUL_X();
	}
	
	public double getRightX()
	{
		return m_bbox.getLR_X();
	}

	
	public DList getAtomList()
	{
		return m_atom_list;
	}	
	
	
	/**
	 * Keeps the caller's list object itself, so later changes made through either reference are
	 * shared.
	 */
	public void setAtomList(DList atom_list, boolean bIsRow) // no copy
	{
		Enumeration iter =  atom_list.elements();
		Atom atom;
		while ( iter.hasMoreElements() )
		{
			atom = (Atom) iter.nextElement();
			if (bIsRow)
				atom.m_rowIdx = m_Idx;
			else
				atom.m_colIdx = m_Idx;
		}
		m_atom_list = atom_list;
	}	
	
	public int getAtomNumber()
	{
		return m_atom_list.size();
	}
	
	
	public void clearAtomList()
	{
		m_atom_list.clear();
	}
	
	public void addAtom(Atom atom, boolean bIsRow) // set the row or column info simultaneously
	{
		if (bIsRow)
			atom.m_rowIdx = m_Idx;
		else 
			atom.m_colIdx =m_Idx;
		
		m_atom_list.add(atom);
	}
	
	
	public void removeAtom(Atom atom)
	{
		m_atom_list.remove(atom);
	}
	
	
	public DList getAtomListBBoxes()
	{
		return Utils.getAtomsBBoxes(m_atom_list);			
	}
	
	public DList getCells()
	{
		return m_cells;
	}
	
	public void setCells( DList cells )
	{
		m_cells = cells;
	}
	
	// collect the cells that contribute to this row/column. based on the current
	// atom list.
	public DList collectCells( DList cells, boolean bIsRow )
	{
		// A fresh list replaces the old one, so cells from an earlier call never linger; matching
		// cells keep the input order.
		m_cells = new DList();
	
		
		Enumeration iter =  cells.elements();
		CellDescriptor cell;
		while ( iter.hasMoreElements() )
		{
			cell = (CellDescriptor) iter.nextElement();
			if (bIsRow)
			{
				if (cell.m_nRowIdx == m_Idx)
					m_cells.add(cell);
			}
			else
			{
				if (cell.m_nColIdx == m_Idx)
					m_cells.add(cell);
			}				
		}
		
		return m_cells;
	}
	
	
	public double[] computeTextblockAlignmentSTD(boolean bIsRow)
	{
		// Cells without a textblock box are skipped; for a row this measures the spread of top,
		// center and bottom Y, and for a column the spread of left, center and right X, so lower
		// values mean better alignment.
		int nNumCells = m_cells.size(); 
		ArrayList<Double> lt = new ArrayList<>(); // possible change to double[]
		ArrayList<Double> cc = new ArrayList<>();
		ArrayList<Double> rb = new ArrayList<>();
		
		for ( int i=0; i<nNumCells; i++ )
		{
			CellDescriptor acell = (CellDescriptor) m_cells.at(i);
			BoundingBox bbox = acell.getTextBlockBBox();
			if ( bbox == null )
				continue;
			
			if ( bIsRow ) // row
			{
				lt.add((double) bbox.getUL_Y());
				cc.add((double) bbox.getCenter().getYf());
				rb.add((double) bbox.getLR_Y());					
			}
			else // column
			{
				lt.add((double) bbox.getUL_X());
				cc.add((double) bbox.getCenter().getXf());
				rb.add((double) bbox.getLR_X());					
			}				
		}
		
		m_tbAlignmentSTD = new double[3];
		m_tbAlignmentSTD[0] = Utils.computeSTD(lt);
		m_tbAlignmentSTD[1] = Utils.computeSTD(cc);
		m_tbAlignmentSTD[2] = Utils.computeSTD(rb);		
		
		return m_tbAlignmentSTD;
	}
	

	// textblock gap.
	
	public double[] computeTextblockGaps( boolean bIsHorizontal)
	{
		// One cell or none returns null. A pair where either textblock is missing gets MAX_VALUE.
		// A negative gap means the two textblocks overlap.
		int nNumCells = m_cells.size();
		if (nNumCells <= 1)
			return null;
		
		// n cells give n-1 gaps between neighbours in list order; e.g. box0 right X 100 and box1
		// left X 112 give a gap of 12.
		double gaps[] = new double[nNumCells-1];
		for ( int i=0; i<nNumCells - 1; i++ )
		{
			CellDescriptor cell0 = (CellDescriptor) m_cells.at(i);
			CellDescriptor cell1 = (CellDescriptor) m_cells.at(i+1);
			BoundingBox bbox0 = cell0.getTextBlockBBox(); // may be null,
			BoundingBox bbox1 = cell1.getTextBlockBBox(); // may be null
			
			if (bbox0 == null || bbox1==null )
				gaps[i] = Double.MAX_VALUE;
			else
			{
				double gap;
				if (bIsHorizontal)
					gap = bbox1.getBoundingBoxUpperLeftX() - bbox0.getBoundingBoxLowerRightX();
				else 
					gap = bbox1.getBoundingBoxUpperLeftY() - bbox0.getBoundingBoxLowerRightY();
				
				gaps[i] = gap;
			}
		}
		
		return gaps;
	}
	
	

	
	// do all cells have evenly distributed textlines?
	public boolean isTextlinesVerticallyDistributedConsistent()
	{
		boolean bIsEven = true;
		
		int nNumCells = m_cells.size();
		// computeScore calls this method, so it throws as well when its atom list is non-empty but
		// m_cells is empty.
		if (nNumCells < 1)
			throw new IllegalStateException("No cell in the list.");
		
		for ( int i=0; i<nNumCells; i++ )
		{
			CellDescriptor acell = (CellDescriptor) m_cells.at(i);
			CellDescriptor.TextlinesVerticalDistributionType dt = acell.m_tlsVerticalDistributionType;
			// A single UNEVEN cell makes the result false; bIsEven itself never changes.
			if ( dt == CellDescriptor.TextlinesVerticalDistributionType.UNEVEN)
				return false;				
		}		
		
		return bIsEven;		
	}
	
	
	public double computeScore( boolean bIsRow, AtomGraph atom_graph )
	{
		// empty row/column is never favored.
		if ( m_atom_list.size() == 0 )
			return 0.0; 
		
		double score = 0; 
		

				
		// With more than one cell, if exactly one holds atoms the fixed penalty is returned at
		// once and no other factor is applied; cells with a null atom list count as empty.
		if ( m_cells.size()>1)
		{
			int nNumNonEmptyCell = 0;			
			int nNumCells = m_cells.size();
			for ( int i=0; i<nNumCells; i++ )
			{
				CellDescriptor acell = (CellDescriptor) m_cells.at(i);
				DList atomList = acell.m_atoms;
				if ( atomList == null)
					;
				else if ( atomList.size() >0)
					nNumNonEmptyCell ++;					
			}
						
			if ( nNumNonEmptyCell ==1 )
				return Parameters.m_singleNonEmptyCellPenalty;
		}		
		
				
		computeTextblockAlignmentSTD(bIsRow);
		m_avgAtomSize = Utils.computeAverageAtomSize(m_atom_list);

		// theta makes exp(-theta*std) equal Parameters.m_textblockAlignmentSTD when std is one
		// average atom size; e.g. parameter 0.5 and size 10 give 0.5 at std 10 and 1.0 at std 0.
		double theta;
		if (bIsRow)
			theta = -Math.log(Parameters.m_textblockAlignmentSTD)/m_avgAtomSize[1];
		else
			theta = -Math.log(Parameters.m_textblockAlignmentSTD)/m_avgAtomSize[0];	

		
		
		// we should evaluate in all three dimensions.
		double minSTD = Math.min(Math.min(m_tbAlignmentSTD[0],m_tbAlignmentSTD[1]),m_tbAlignmentSTD[2]);
		// Taking the smallest of the three spreads lets a row aligned only by tops, centers or
		// bottoms still score high.
		score = Math.exp(-theta*minSTD); 
			
		// penalty if textlines are not distributed evenly in textblock
		if ( ! isTextlinesVerticallyDistributedConsistent() )
		{	
			// Any cell with uneven textlines cuts the score to a fifth.
			score *= 0.2;
		}	
		
		
		double factor;
		LineSegment cuttingedge;
		// The cut runs along the bottom edge of the box for a row and along the right edge for a
		// column; only index 1 of the returned weights is used, giving factor = w^weight, e.g. w
		// 0.5 and weight 2 give 0.25.
		if ( bIsRow )
		{
			// criterion based on the edge-cutting of the graph
			cuttingedge = new LineSegment(m_bbox.getBoundingBoxUpperLeftX(),m_bbox.getBoundingBoxLowerRightY(),
				m_bbox.getBoundingBoxLowerRightX(),m_bbox.getBoundingBoxLowerRightY());
			double edgecutting[] = Utils.computeTotalEdgeCuttingWeight(atom_graph, cuttingedge);
			theta = 
				-Math.log(Parameters.m_cuttingEdgeWeight);
			factor = Math.exp(-theta*edgecutting[1]);			
		}
		else
		{
			cuttingedge = new LineSegment(m_bbox.getBoundingBoxLowerRightX(),m_bbox.getBoundingBoxUpperLeftY(),
				m_bbox.getBoundingBoxLowerRightX(),m_bbox.getBoundingBoxLowerRightY());
			double edgecutting[] = Utils.computeTotalEdgeCuttingWeight(atom_graph, cuttingedge);
			theta = -Math.log(Parameters.m_cuttingEdgeWeight);
			factor = Math.exp(-theta*edgecutting[1]);			
		}
		score *= factor;
	
		
		
		// minimum distance between every two neighboring cells
		if (bIsRow)
		{
			// Rows only; it stays MAX_VALUE when no gap qualifies, so the score is then left
			// unchanged.
			double dMinDistance = Double.MAX_VALUE;
			double gaps[] = computeTextblockGaps( true ); // null means no valid gap, may contain MAX_VALUE
			int nNumGaps = (gaps == null)?0:gaps.length;
			// Gaps set to MAX_VALUE for missing textblocks never pass the threshold, and
			// overlapping (negative) gaps always do.
			for ( int i=0; i<nNumGaps; i++ )
			{
					// we approximate that the 2 columns have alined reading lines, otherwise, too much computation.
					if (gaps[i] < m_avgAtomSize[0] ) // the maximum intercellgap maybe not provide enough separation.
					{
						double mindist = computeMinTextlineDistBetween2Cells(i, i+1);	
						if ( mindist < dMinDistance ) 
							dMinDistance = mindist;
					}
			}
			
			double dThreH = m_avgAtomSize[0];
			// The score is scaled by the closest textline distance over one atom size; e.g.
			// distance 6 with threshold 10 gives a factor of 0.6.
			if (dMinDistance < dThreH) 
			{
				factor = dMinDistance/dThreH;
				score *= factor;
			}
		}
		
		return score;
	}
	
	
	// minimum distance between right-center of left cell textblock and left-center of right cell textblock.
	public double computeMinTextlineDistBetween2Cells( int idx_cell1, int idx_cell2 )
	{
		// If either cell has no atoms the result stays MAX_VALUE, so computeScore ignores that
		// pair.
		double dMinDistance = Double.MAX_VALUE;
		CellDescriptor cell1 = (CellDescriptor) m_cells.at(idx_cell1);
		CellDescriptor cell2 = (CellDescriptor) m_cells.at(idx_cell2);
			
		if ( cell1.m_atoms == null || cell1.m_atoms.size()==0 )
			return dMinDistance;
		if ( cell2.m_atoms == null || cell2.m_atoms.size()==0 )
			return dMinDistance;
			
		int nNumTlInCell1 = cell1.m_textlines.size();
		int nNumTlInCell2 = cell2.m_textlines.size();
			
		// Every textline pair is compared, measuring from the middle of the right edge of a
		// first-cell line to the middle of the left edge of a second-cell line, as Euclidean
		// distance.
		for ( int i=0; i<nNumTlInCell1; i++ )
		{
			Textline tl1 = (Textline) cell1.m_textlines.at(i);
			BoundingBox bbox1 = tl1.getBBox();
			double x1 = bbox1.getBoundingBoxLowerRightX();
			double y1 = bbox1.getCenter().getYf();
				
			for ( int j=0; j<nNumTlInCell2; j++ )
			{
				Textline tl2 = (Textline) cell2.m_textlines.at(j);
				BoundingBox bbox2 = tl2.getBBox();
				double x2 = bbox2.getBoundingBoxUpperLeftX();
				double y2 = bbox2.getCenter().getYf();
						
				double dist = Point.distance(x1,y1,x2,y2);
				if ( dist < dMinDistance )
					dMinDistance = dist;
			}		
		}
					
		return dMinDistance;			
	}
	
	@Override
	public BasicRCDescriptor clone()
	{
		// The box is copied into a new BoundingBox, the lists go through the Utils clone helpers
		// and the arrays are cloned, so the copy does not share those arrays or the box with the
		// original.
		BasicRCDescriptor aclone = new BasicRCDescriptor();
		aclone.m_Idx = m_Idx;
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate(m_bbox, aclone.m_bbox);
		aclone.m_atom_list = Utils.cloneAtomDList(m_atom_list);
		aclone.m_cells = Utils.cloneCellDescriptorDList(m_cells);
		if ( m_tbAlignmentSTD != null )
			aclone.m_tbAlignmentSTD = (double[]) m_tbAlignmentSTD.clone();
		if ( m_avgAtomSize != null )
			aclone.m_avgAtomSize =(double[]) m_avgAtomSize.clone();
		
		return aclone;
	}	
}
