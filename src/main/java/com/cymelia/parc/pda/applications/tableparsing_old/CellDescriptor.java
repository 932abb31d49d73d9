package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.tableparsing_old.TableGridStructure.AlignmentType;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;

import java.util.Enumeration;

/**
 * One table cell: its grid indices, its bounding box, the atoms and textlines assigned to it, and
 * the layout statistics derived from them for scoring.
 */
public class CellDescriptor {
	
	public int					m_nRowIdx;
	public int					m_nColIdx;
	public BoundingBox			m_bbox;
	public double				m_metric; // 1000000 means it has not been set
	
	public DList				m_atoms;
	public DList				m_textlines;
	
	public double[]			m_avgAtomSize; // using atoms in the cell, actually textlines in the cell.
	
	public double[]			m_tlsAlignment3STD; //should this be used more broadly or just local?
	// if too many lines are deleted, this number might not be unrelated to the alignment score!
	public AlignmentType		m_tlsAlignmentType;
	
	// 3 types of vertical distributions of textlines are that
	// even (default)
	// uneven, a lot of gaps 
	// below and above average,OK, for mult.lines, this is not very accurate, but it is quite fast!
	// maybe we need something more fancy, like distance of even distribution.
	// either upper, or middle, or lower portion only.
	// 2 lines and large gap type
	public enum TextlinesVerticalDistributionType {
		EVEN,
		UNEVEN,
		TWOLINESBIGGAP
	};
	
	public TextlinesVerticalDistributionType		m_tlsVerticalDistributionType;
	
	public double				m_tlsVerticalGapMean;
	public double				m_tlsVerticalGapSTD;
	
	public CellDescriptor() {
		m_nRowIdx = -1;
		m_nColIdx = -1;
		m_bbox = new BoundingBox();
		m_metric = 1000000.0;
	}
	
	public CellDescriptor( int nRowIdx, int nColIdx ) {
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1000000.0;
	}
	
	public CellDescriptor( int nRowIdx, int nColIdx, AlignmentType alignmenttype ) {
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1000000.0;
		m_tlsAlignmentType = alignmenttype;
	}
	
	public CellDescriptor( int nRowIdx, int nColIdx, DList atoms ) {
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1000000.0;
		
		// setAtoms stamps this cell's row and column onto every atom, so the indices must already
		// be set. computeTextlinesAlignmentType then needs both m_textlines and m_avgAtomSize.
		setAtoms( atoms );
		// textline computation must go after setAtoms!
		m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
		m_textlines = Utils.computeTextlinesFromGivenAtoms( atoms, m_avgAtomSize );
		
		computeTextlinesAlignmentType();
	}
	
	public CellDescriptor( int nRowIdx, int nColIdx, DList atoms, AlignmentType alignmenttype ) {
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1000000.0;
		m_tlsAlignmentType = alignmenttype;
		setAtoms( atoms );
		// textline computation must go after setAtoms!
		m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
		m_textlines = Utils.computeTextlinesFromGivenAtoms( atoms, m_avgAtomSize );
		
		computeTextlinesAlignmentType();
	}
	
	// constructor from the intersection of two slices (row and col)
	public CellDescriptor( RowDescriptor atRow, ColDescriptor atCol ) {
		// Leaves m_atoms and m_textlines null; only the indices and the intersected box are set.
		computeCellFromRowColDescriptors( atRow, atCol );
	}

	public Point getLoc() {
		return( m_bbox.getCenter() );
	}
	
	public void computeCellFromRowColDescriptors( RowDescriptor atRow, ColDescriptor atCol ) {
		m_nRowIdx = atRow.getIdx();
		m_nColIdx = atCol.getIdx();
		m_bbox = BoundingBox.intersectBoundingBoxes( atRow.getBBox(), atCol.getBBox() );
		m_metric = 1000000.0;
	}
	
	public BoundingBox getCellBBox() {
		return( m_bbox );
	}
	
	/**
	 * Returns null when there are no textlines. Otherwise it is the union of the textline boxes,
	 * which can be smaller than the cell box.
	 */
	public BoundingBox getTextBlockBBox() {
		if( (m_textlines == null) || (m_textlines.size() == 0) )
			return( null );
		return( BoundingBox.unionObjectsBoundingBoxes( Utils.getTextlinesBBoxes( m_textlines ) ) );
		
	}
	
	public double getTopY() {
		return( m_bbox.getUL_Y() );
	}
	
	public double getBottomY() {
		return( m_bbox.getLR_Y() );
	}
	
	public double getLeftX() {
		return( m_bbox.getUL_X() );
	}

	public double getRightX() {
		return( m_bbox.getLR_X() );
	}

	/**
	 * A cell without an atom list has nothing to clear.
	 */
	public void clearAtoms() {
		if( m_atoms != null )
			m_atoms.clear();
	}
	
	public void addAtom( Atom atom ) {
		// Stamping the indices is what lets collectAtomsByLabels find this atom later.
		atom.m_colIdx = m_nColIdx;
		atom.m_rowIdx = m_nRowIdx;
		if( m_atoms == null )
			m_atoms = new DList(); //like in RowDescriptor or ColDescriptor
		m_atoms.add( atom );
	}
	
	public void removeAtom( Atom atom ) {
		m_atoms.remove( atom );
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up here. Each
	 * atom is relabelled to this cell.
	 */
	public void setAtoms( DList atoms ) {
		Atom			atom;
		Enumeration		iter;
		for( iter = atoms.elements(); iter.hasMoreElements(); ) {
			atom = (Atom) iter.nextElement();
			atom.m_colIdx = m_nColIdx;
			atom.m_rowIdx = m_nRowIdx;
		}
		// preferrably, should this be a hard copy to give up the control on putting atoms into the cell ?!
		m_atoms = atoms;
	}

	public DList getAtoms() {
		return( m_atoms );
	}
	
	public double[] getAvgAtomSize() {
		return( m_avgAtomSize );
	}
	
	public DList collectAtomsByLabels( DList atomList ) {
		DList	atoms = new DList();
		
		Atom		atom;
		Enumeration iter;
		for( iter = atomList.elements(); iter.hasMoreElements(); ) {
			atom = (Atom) iter.nextElement();
			if( (atom.m_colIdx == m_nColIdx ) && (atom.m_rowIdx == m_nRowIdx) ) {
				atoms.add( atom );
			}
		}
		
		return( atoms );
	}
	
	/**
	 * An atom belongs to the cell when its centre point lies in the box, so a straddling atom goes
	 * to whichever cell holds its centre.
	 */
	public DList collectAtomsByCellBBox( DList atomList ) {
		
		DList	atoms = new DList();
		
		Atom		atom;
		Enumeration iter;
		for( iter = atomList.elements(); iter.hasMoreElements(); ) {
			atom = (Atom) iter.nextElement();
			Point ctr = atom.getLoc();
			if( m_bbox.containsPoint( ctr ) ) {
				atoms.add( atom );
			}
		}
		
		return( atoms );
	}

	
	public DList getTextlines() {
		return( m_textlines );
	}

	/**
	 * The flattened atom list keeps textline order, then atom order within each line.
	 * m_avgAtomSize is not recomputed here.
	 */
	public void setTextlines( DList tls ) {
		Textline tl;
		
		m_textlines = tls;
		
		DList atoms = new DList();
		for( Enumeration iter = tls.elements(); iter.hasMoreElements(); ) {
			tl = (Textline)iter.nextElement();
			// collect the individual atoms of each textline
			for( Enumeration atomIter = tl.getAtoms().elements(); atomIter.hasMoreElements(); )
				atoms.add( atomIter.nextElement() );
		}
		
		setAtoms( atoms );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// ColDescriptor's m_tbAlignment also corresponds to CellDescriptor's m_tlsAlignmentType
	// but contains information of each edge of the textblock
	// This one contains the alignment information of each textlines inside the cell
	// Note that the types of the bounding boxes here are axis-aligned.
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private double[] computeTextlinesAlignment() {
		m_tlsAlignment3STD = new double[3];
		m_tlsAlignment3STD = Utils.computeTextlinesAlignment( m_textlines );
		return( m_tlsAlignment3STD );
	}

	/**
	 * The three spreads are read as [0] left edge, [1] centre and [2] right edge. Each is tested
	 * against the average atom width. All three below it gives JUSTIFY; otherwise LEFT wins over
	 * CENTER, which wins over RIGHT. The result is also copied onto every textline.
	 */
	public AlignmentType computeTextlinesAlignmentType() {
		computeTextlinesAlignment();
		
		m_tlsAlignmentType = null;
		
		double			thre = m_avgAtomSize[0];
		
		// need at least 2 lines to be able to determine the alignment
		if( m_textlines.size() <= 1 ) {
			setTextlineAlignmentType( AlignmentType.UNCLEAR );
			m_tlsAlignmentType = AlignmentType.UNCLEAR;
			return( m_tlsAlignmentType );
		}
		
			if( (m_tlsAlignment3STD[0] < thre) && (m_tlsAlignment3STD[1] < thre) && (m_tlsAlignment3STD[2] < thre) ) {
				m_tlsAlignmentType = AlignmentType.JUSTIFY;
				setTextlineAlignmentType( AlignmentType.JUSTIFY );
				return( m_tlsAlignmentType );
			}
			else if( m_tlsAlignment3STD[0] < thre ) {
				m_tlsAlignmentType = AlignmentType.LEFT;
				setTextlineAlignmentType( AlignmentType.LEFT );
				return( m_tlsAlignmentType );
			}
			else if( m_tlsAlignment3STD[1] < thre ) {
				m_tlsAlignmentType = AlignmentType.CENTER;
				setTextlineAlignmentType( AlignmentType.CENTER );
				return( m_tlsAlignmentType );
			} 
			else if( m_tlsAlignment3STD[2] < thre ) {
				m_tlsAlignmentType = AlignmentType.RIGHT;
				setTextlineAlignmentType( AlignmentType.RIGHT );
				return( m_tlsAlignmentType );
			}
			else {
				m_tlsAlignmentType = AlignmentType.NOT_ALIGNED;
				setTextlineAlignmentType( AlignmentType.NOT_ALIGNED );
				return( m_tlsAlignmentType );
			}
	}

	public void setTextlineAlignmentType( AlignmentType tlat ) {
		Textline	tl;
		
		int nNumTls = m_textlines.size();
		for( int i=0; i<nNumTls; i++ ) {
			tl = (Textline) m_textlines.at( i );
			tl.setAlignmentType( tlat );
		}
	}
	
	/**
	 * The thresholds come from the average atom height, m_avgAtomSize[1].
	 */
	public TextlinesVerticalDistributionType computeTextlinesVerticalDistributionType() {
		Textline		tl;
		// An empty cell leaves m_tlsVerticalGapMean and m_tlsVerticalGapSTD unchanged.
		if( (m_textlines == null) || (m_textlines.size() == 0) ) {
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			return( m_tlsVerticalDistributionType );
		}
		
		int nNumTls = m_textlines.size();
		
		if( nNumTls == 1 ) {
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			m_tlsVerticalGapMean = 0;
			m_tlsVerticalGapSTD = 0;
		}
		else if( nNumTls == 2 ) {
			double dThreH = m_avgAtomSize[1];
			tl = (Textline) m_textlines.at( 1 );
			// The gap is line 1's top minus line 0's bottom, so line 0 must be the upper line. For
			// example, with a bottom at 50 and a top at 62 the gap is 12. At an average height of
			// 10 that is TWOLINESBIGGAP.
			m_tlsVerticalGapMean = tl.getBBox().getUL_Y() - ((Textline)m_textlines.at(0)).getBBox().getLR_Y();			
			m_tlsVerticalGapSTD = 0;
			if( m_tlsVerticalGapMean >= dThreH )
				m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.TWOLINESBIGGAP;
			else
				m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
		}
		else {
			double[] dGapMeasure = Utils.computeTextlinesVerticalGapSTD( m_textlines );
			m_tlsVerticalGapMean = dGapMeasure[0];
			m_tlsVerticalGapSTD = dGapMeasure[1];
			// A negative mean means the lines overlap. A spread above a third of the atom height,
			// for example 4 at a height of 12, also counts as uneven.
			if( (m_tlsVerticalGapMean < 0) || (m_tlsVerticalGapSTD > (m_avgAtomSize[1] / 3.0)) )
				m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.UNEVEN;
			else
				m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
		}
		
		return( m_tlsVerticalDistributionType );
	}
	
	// not a good choice to put here
	public double computeTextArea() {
		Textline	tl;
		
		if( m_textlines == null ) {
			m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
			m_textlines = Utils.computeTextlinesFromGivenAtoms( m_atoms, m_avgAtomSize );
		}
		if( m_textlines == null )
			return( 0 );
		
		
		double area = 0;
		int nNumTls = m_textlines.size();
		
		for( int i=0; i<nNumTls; i++ ) {
			tl = (Textline) m_textlines.at( i );
			area += tl.getBBox().getArea();
		}
		
		return( area );
	}
	

	// A bunch of parameters appears here. They are put together to minimize the possible mistakes.
	public double computeScore( AtomGraph atom_graph ) {
		// simpler cases
		if( (m_atoms == null) || (m_atoms.size() == 0) ) { 
			m_avgAtomSize = null;
			m_textlines = null;
			m_tlsAlignmentType = AlignmentType.UNCLEAR;
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			
			// Derived fields are reset so a later call does not see stale statistics for an
			// emptied cell.
			return( Parameters.m_emptyCellScore ); // this amount should be kept small!
		}
		
		// A zero size component would make the theta divisions below infinite, so the size is
		// recomputed.
		if( (m_avgAtomSize == null) || (m_avgAtomSize[0] == 0) || (m_avgAtomSize[1] == 0) )
			m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
		// Existing textlines are kept even if m_atoms changed since they were built; only a null
		// list is rebuilt.
		if( (m_textlines == null) ) {
			m_textlines = Utils.computeTextlinesFromGivenAtoms( m_atoms, m_avgAtomSize );
		}
		
		// first calculate alignment Score
		m_tlsAlignmentType = computeTextlinesAlignmentType();
		// then vertical distribution
		m_tlsVerticalDistributionType = computeTextlinesVerticalDistributionType();

		Textline		tl;
		double			score = 0;
		int				nNumTls = m_textlines.size();
		// compute mean alignment score
		for( int i=0; i<nNumTls; i++ ) {
			tl = (Textline) m_textlines.at( i );
			double tmp = tl.computeAlignmentScore();
			score += tmp;
		}
		score /= nNumTls;  // should this be taken average?

		// compute penalty here of missing linear structures
		// two conditions for sufficing alignment type
		// one is general condition covering all
		// the other is the weighing for missing things
		
		if( m_tlsAlignmentType == AlignmentType.NOT_ALIGNED ) {
			score *= 0.05;
		}
		else if( m_tlsAlignmentType == AlignmentType.UNCLEAR ) {
			// A factor of 1 is kept so that a single-line cell does not score zero.
			score *= 1.0; // background score == 0, so to avoid score == 0!
		}
		else {
			// The factor equals m_textlineVerticalAlignmentSTD when the smallest spread is twice
			// the atom width. For example, with a parameter of 0.5 and a width of 10, theta is
			// about 0.0347 and a spread of 20 gives 0.5.
			double theta = -Math.log( Parameters.m_textlineVerticalAlignmentSTD ) / m_avgAtomSize[0] / 2;
			double minSTD = Math.min( Math.min( m_tlsAlignment3STD[0], m_tlsAlignment3STD[1] ), m_tlsAlignment3STD[2] );
			double tmp = Math.exp( -theta * minSTD ); 
			score *= tmp;
		}
		
		// note that countings of vertical distribution type above
		// typically a kind of missing structure condition
		if( m_tlsVerticalDistributionType == TextlinesVerticalDistributionType.UNEVEN ) {
			score *= 0.05;
		}
		else if( m_tlsVerticalDistributionType == TextlinesVerticalDistributionType.TWOLINESBIGGAP ) {		
			double dGap = ((Textline)m_textlines.at(1)).getBBox().getUL_Y() - ((Textline)m_textlines.at(0)).getBBox().getLR_Y();
			// The factor equals m_2textlinesBigGap when the gap is exactly one atom height. This
			// type is only set when the gap is at least that large.
			double theta = -Math.log( Parameters.m_2textlinesBigGap ) / m_avgAtomSize[1];
			double tmp = Math.exp( -theta * dGap );
			score *= tmp;
		}
		
		// penalize textlines sticking out of the cell bounding box
		double threH = m_avgAtomSize[0]/2.0;
		double threV = m_avgAtomSize[1]/2.0;
		double thetaH = -Math.log( Parameters.m_textlineAcrossCellBBox ) / m_avgAtomSize[0];
		double thetaV = -Math.log( Parameters.m_textlineAcrossCellBBox ) / m_avgAtomSize[1];
		for( int i=0; i<nNumTls; i++ ) {
			tl = (Textline) m_textlines.at( i );
			
			BoundingBox tlbbox = tl.getBBox();
			// Each overhang shows up as a negative distance. Overhangs under half an atom size are
			// ignored. Beyond that, the factor is exp(theta*dist), which equals
			// m_textlineAcrossCellBBox at one atom size. For example, a width of 10 with an
			// overhang of 10 gives exactly the parameter.
			double dist = tlbbox.getBoundingBoxUpperLeftX() - m_bbox.getBoundingBoxUpperLeftX();			
			if( dist <= -threH ) {
				score *= Math.exp( thetaH * dist ); 
			}
			dist = m_bbox.getBoundingBoxLowerRightX() - tlbbox.getBoundingBoxLowerRightX();
			if( dist <= -threH ) {				
				score *= Math.exp( thetaH * dist ); 
			}
				dist = tlbbox.getBoundingBoxUpperLeftY() - m_bbox.getBoundingBoxUpperLeftY();
				if( dist <= -threV ) {
					score *= Math.exp( thetaV * dist ); 
				}
				dist = m_bbox.getBoundingBoxLowerRightY() - tlbbox.getBoundingBoxLowerRightY();
				if( dist <= -threV ) {
					score *= Math.exp( thetaV * dist ); 
				}
		}
		
		// also need to take into account the textblock's aligning with the cell bounding box
		BoundingBox tbBBox = getTextBlockBBox();
		if( tbBBox != null ) {
			threH = m_avgAtomSize[0] * 2.0;
			threV = m_avgAtomSize[1] * 2.0;
			
			double left2left = Math.abs( tbBBox.getBoundingBoxUpperLeftX() - m_bbox.getBoundingBoxUpperLeftX() );
			double right2right = Math.abs( m_bbox.getBoundingBoxLowerRightX() - tbBBox.getBoundingBoxLowerRightX() );
			double top2top = Math.abs( tbBBox.getBoundingBoxUpperLeftY() - m_bbox.getBoundingBoxUpperLeftY() );
			double bot2bot = Math.abs( m_bbox.getBoundingBoxLowerRightY() - tbBBox.getBoundingBoxLowerRightY() );
			double centerXDist = Math.abs( m_bbox.getCenter().getXf() - tbBBox.getCenter().getXf() );
			double centerYDist = Math.abs( m_bbox.getCenter().getYf() - tbBBox.getCenter().getYf() );
			
			// treat badly positioned textblocks in the cell
			double[] tmps = new double[7];
			// The block is scored against seven anchorings: top or bottom combined with left,
			// right or horizontal centre, plus centred both ways. Centre anchorings use half the
			// tolerance. Element 0 of the extremum found over them is multiplied in.
			tmps[0] = computeTextBlockAlignmentScore( top2top, threV, left2left, threH );
			tmps[1] = computeTextBlockAlignmentScore( top2top, threV, right2right, threH );
			tmps[2] = computeTextBlockAlignmentScore( top2top, threV, centerXDist, threH/2.0 );
			tmps[3] = computeTextBlockAlignmentScore( bot2bot, threV, left2left, threH );
			tmps[4] = computeTextBlockAlignmentScore( bot2bot, threV, right2right, threH );
			tmps[5] = computeTextBlockAlignmentScore( bot2bot, threV, centerXDist, threH/2.0 );
			tmps[6] = computeTextBlockAlignmentScore( centerYDist, threV/2.0, centerXDist, threH/2.0 );
			double[] extremum = Utils.findExtremumValueAndItsIndex( tmps, true );
			score *= extremum[0];
		}

		// Basically check left and right most chars in each line. If the atom_graph edges along the boundary
		// get too high cost, then it strongly suggests that the bounding box should be either expanded or shrunk!!!
		// Here, simply cut the score heavily. 
		// OK, the score given here may vary a lot depending on the score function of AtomGraph!!
		// Note that this Sudoku strategy is highly independent of the local line alignment just around the L/R boundary.
		// It has a strong global sense from the most left and most right to see if this is the most appreciable cellbox.
		
		// First, check each line individually
		double cellLeftX = m_bbox.getBoundingBoxUpperLeftX();
		double cellRightX = m_bbox.getBoundingBoxLowerRightX();
		// Theta is not scaled by atom size, so the factor is m_edgeWeightCutByCellBoundary raised
		// to the edge weight. For example, a parameter of 0.5 and a weight of 2 give 0.25.
		double theta = -Math.log( Parameters.m_edgeWeightCutByCellBoundary ); 
		for( int i=0; i<nNumTls; i++ ) {
			tl = (Textline) m_textlines.at( i );

			double tmp = 0;
			double tlLeftX = tl.getBBox().getBoundingBoxUpperLeftX();
			if( Math.abs( tlLeftX - cellLeftX ) < (m_avgAtomSize[0]/2.0) ) {
				// The first atom is taken as the line's left end and the last as its right end, so
				// textline atoms are expected in left-to-right order.
				Atom atom = (Atom) tl.getAtoms().at( 0 );
				double[] edgeweights = atom_graph.getLeftAndRightEdgesWeightsOfAnAtom( atom );
				if( edgeweights[0] > Parameters.m_edgeWeightCutThre )
					tmp = Math.exp( -theta * edgeweights[0] );
				else
					tmp = 1.0;
			}
			else
				tmp = 1.0;
			score *= tmp;
			
			tmp = 0;
			double tlRightX = tl.getBBox().getBoundingBoxLowerRightX();
			if( Math.abs( cellRightX - tlRightX ) < (m_avgAtomSize[0]/2.0) ) {
				Atom atom = (Atom) tl.getAtoms().at( tl.m_atoms.size()-1 );
				double[] edgeweights = atom_graph.getLeftAndRightEdgesWeightsOfAnAtom( atom );
				if( edgeweights[1] > Parameters.m_edgeWeightCutThre ) 
					tmp = Math.exp( -theta * edgeweights[1] );
				else
					tmp = 1.0;
			}
			else
				tmp = 1.0;
			score *= tmp;
		}
							
		return( score );
	}
	
	/**
	 * Each distance within its tolerance contributes 1. Beyond it, the factor decays to
	 * m_textBlockAlignmentInCell at twice the tolerance. For example, a tolerance of 20 and a
	 * distance of 40 give the parameter. Both tolerances must be nonzero.
	 */
	private double computeTextBlockAlignmentScore( double dist1, double thre1, double dist2, double thre2 ) {
		double score = 1.0;
		double theta1 = -Math.log( Parameters.m_textBlockAlignmentInCell ) / thre1;
		if( dist1 > thre1 ) 
			score *= Math.exp( -theta1 * (dist1 - thre1) );
		double theta2 = -Math.log( Parameters.m_textBlockAlignmentInCell ) / thre2;
		if( dist2 > thre2 )
			score *= Math.exp( -theta2 * (dist2 - thre2) );
		
		return( score );
	}
	
	public CellDescriptor clone() {
		CellDescriptor		aclone = new CellDescriptor();
		aclone.m_nRowIdx = m_nRowIdx;
		aclone.m_nColIdx = m_nColIdx;
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate( m_bbox, aclone.m_bbox );
		aclone.m_metric = m_metric;
		
		aclone.m_atoms = Utils.cloneAtomDList( m_atoms );
		aclone.m_textlines = Utils.cloneTextlineDList( m_textlines );

		// simply cloning double arrays should be OK for deep copying in java?
		if( m_avgAtomSize != null)
			aclone.m_avgAtomSize = (double[]) m_avgAtomSize.clone();
		if( m_tlsAlignment3STD != null )
			aclone.m_tlsAlignment3STD = (double[]) m_tlsAlignment3STD.clone();
		aclone.m_tlsAlignmentType = m_tlsAlignmentType;
		aclone.m_tlsVerticalDistributionType = m_tlsVerticalDistributionType;
		aclone.m_tlsVerticalGapMean = m_tlsVerticalGapMean;
		aclone.m_tlsVerticalGapSTD = m_tlsVerticalGapSTD;
		
		return( aclone );		
	}


}
