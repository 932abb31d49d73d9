/*
 * Holds one table cell: its row and column indices, its bounding box, the atoms assigned to it and
 * the textlines grouped from those atoms. Every way of adding atoms stamps them with this cell's
 * row and column indices, which is what collectAtomsByLabels later matches on. computeScore is the
 * main consumer: it fills in the average atom size and textlines when they are missing, classifies
 * horizontal alignment and vertical spacing, then multiplies a base score by exponential penalty
 * factors. The average atom size serves as the distance scale for nearly every threshold here, so
 * it must be set before any classification or scoring.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.tableparsing.TableGridStructure.AlignmentType;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;

import java.util.Enumeration;

public class CellDescriptor {
	public int m_nRowIdx; // row index
	public int m_nColIdx; // col index
	public BoundingBox m_bbox; // bounding box of the cell
	/**
	 * Starts at 1E06 in every constructor and in computeCellFromRowColDescriptors; within this
	 * class it is otherwise only copied by clone.
	 */
	public double m_metric; // a metric reflecting this cell's possibility
	public DList m_atoms; // a list of the atoms that assigned to this cell
	public DList m_textlines; // a list of the textlines inside this cell
	public double[] m_avgAtomSize; // [0] is the average width of atoms in the same textline; [1] is the average height of atoms in the different textlines.
	public double[] m_tlsAlignment3STD; // the standard deviation of the computed textlines' left/center/right x edges
	public AlignmentType m_tlsAlignmentType; // the alignment type of the textlines based on their x alignment
	/**
	 * EVEN covers zero or one textline, small gaps, and tight spacing. UNEVEN applies to three or
	 * more lines with overlap or scattered gaps. TWOLINESBIGGAP applies to exactly two lines
	 * separated by at least one average atom height.
	 */
	public static enum TextlinesVerticalDistributionType {EVEN, UNEVEN, TWOLINESBIGGAP};
	public TextlinesVerticalDistributionType m_tlsVerticalDistributionType; 
	public double m_tlsVerticalGapMean; // the mean of the vertical gap between the neighbouring textlines in the cell
	public double m_tlsVerticalGapSTD; // the standard deviation of the vertical gap between the neighbouring textlines in the cell

	
	/**
	 * Indices of -1 mark a cell not yet placed in the grid; atoms and textlines stay null until
	 * set.
	 */
	public CellDescriptor()
	{
		m_nRowIdx = -1;
		m_nColIdx = -1;
		m_bbox = new BoundingBox();
		m_metric = 1E06;
	}
	public CellDescriptor(int nRowIdx, int nColIdx)
	{
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();		
		m_metric = 1E06;
	}
	
	public CellDescriptor(int nRowIdx, int nColIdx, AlignmentType alignmenttype)
	{
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1E06;
		m_tlsAlignmentType = alignmenttype;
	}
	
	/**
	 * Order matters: indices are set before setAtoms stamps them onto the atoms, the average size
	 * is needed to group textlines, and alignment classification needs both.
	 */
	public CellDescriptor(int nRowIdx, int nColIdx, DList atoms)
	{
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1E06;
		setAtoms( atoms);
		m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms);
		m_textlines = Utils.computeTextlinesFromGivenAtoms( atoms, m_avgAtomSize);
		computeTextlinesAlignmentType();
	}
	
	/**
	 * The alignmenttype argument is stored first but then replaced by the value
	 * computeTextlinesAlignmentType derives from the atoms.
	 */
	public CellDescriptor(int nRowIdx, int nColIdx, DList atoms, AlignmentType alignmenttype)
	{
		m_nRowIdx = nRowIdx;
		m_nColIdx = nColIdx;
		m_bbox = new BoundingBox();
		m_metric = 1E06;
		m_tlsAlignmentType = alignmenttype;
		setAtoms( atoms);
		m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms);
		m_textlines = Utils.computeTextlinesFromGivenAtoms( atoms, m_avgAtomSize);
		computeTextlinesAlignmentType();
	}
	
	public CellDescriptor(RowDescriptor atRow, ColDescriptor atCol)
	{
		computeCellFromRowColDescriptors(atRow, atCol);
	}
	
	public Point getLoc()
	{
		return m_bbox.getCenter();
	}
	
	/**
	 * The cell box is the overlap of the row box and the column box; atoms and textlines are left
	 * untouched.
	 */
	public void computeCellFromRowColDescriptors(RowDescriptor atRow, ColDescriptor atCol)
	{
		m_nRowIdx = atRow.getIdx();
		m_nColIdx = atCol.getIdx();
		m_bbox = BoundingBox.intersectBoundingBoxes( atRow.getBBox(), atCol.getBBox());
		m_metric = 1E06;
	}
	public BoundingBox getCellBBox(){ return m_bbox; }
	
	/**
	 * Returns null for a cell without textlines; otherwise the union of all textline boxes.
	 */
	public BoundingBox getTextBlockBBox()
	{
		if( m_textlines==null || m_textlines.size()==0 )
			return null;
		
		return BoundingBox.unionObjectsBoundingBoxes( Utils.getTextlinesBBoxes( m_textlines));
	}
	
	/**
	 * Top is UL_Y and bottom is LR_Y, so y grows downward; the vertical gap formulas below (next
	 * line's UL_Y minus previous line's LR_Y) rely on this.
	 */
	public double getTopY(){ return m_bbox.getUL_Y(); }
	public double getBottomY(){ return m_bbox.getLR_Y(); }
	public double getLeftX(){ return m_bbox.getUL_X(); }
	public double getRightX(){ return m_bbox.getLR_X(); }
	public void clearAtoms(){ if( m_atoms!=null ) m_atoms.clear(); }
	/**
	 * Stamps the atom with this cell's indices before storing it and creates the list on first
	 * use.
	 */
	public void addAtom( Atom atom){ 
		
		atom.m_colIdx = m_nColIdx;
		atom.m_rowIdx = m_nRowIdx;		
		
		if( m_atoms==null )
			m_atoms = new DList();
		
		m_atoms.add(atom); 
	}
	public void removeAtom( Atom atom){ m_atoms.remove( atom); }
	/**
	 * Keeps the given list object itself rather than a copy, after stamping each atom with this
	 * cell's indices; atoms must not be null.
	 */
	public void setAtoms( DList atoms )
	{
		Atom atom;
		for( Enumeration iter = atoms.elements(); iter.hasMoreElements(); )
		{
			atom = (Atom)iter.nextElement();
			
			atom.m_colIdx = m_nColIdx;
			atom.m_rowIdx = m_nRowIdx;
		}
		
		m_atoms = atoms;
	}
	
	public DList getAtoms(){ return m_atoms; }
	
	public double[] getAvgAtomSize(){ return m_avgAtomSize; }
	
	/**
	 * Selects by the stamped row and column indices rather than by geometry; the returned list is
	 * new but holds the same atom objects.
	 */
	public DList collectAtomsByLabels( DList atomList)
	{
		DList atoms = new DList();
		
		Atom atom;
		for( Enumeration iter=atomList.elements(); iter.hasMoreElements(); )
		{
			atom = (Atom)(iter.nextElement());
			if( atom.m_colIdx==m_nColIdx && atom.m_rowIdx==m_nRowIdx )
			{	atoms.add( atom);	}
		}
		
		return atoms;
	}
	
	/**
	 * Selects atoms whose centre point lies in the cell box, whatever indices they carry.
	 */
	public DList collectAtomsByCellBBox( DList atomList)
	{
		DList atoms = new DList();
		
		Atom atom;
		Point ctr;
		for( Enumeration iter=atomList.elements(); iter.hasMoreElements(); )
		{
			atom = (Atom)(iter.nextElement());
			ctr = atom.getLoc();
			if ( m_bbox.containsPoint( ctr) )
			{	atoms.add(atom);	}
		}
		
		return atoms;
	}
	
	public DList getTextlines()
	{ return m_textlines; }
	
	/**
	 * Flattens the atoms of all given textlines into one new list and stamps them; the average
	 * atom size is not recomputed here.
	 */
	public void setTextlines( DList tls)
	{ 
		m_textlines = tls;
		DList atoms = new DList();
		Textline tl;
		for( Enumeration iter=tls.elements(); iter.hasMoreElements(); )
		{
			tl = (Textline)( iter.nextElement());
			// collect the individual atoms of each textline
			for( Enumeration atomIter=tl.getAtoms().elements(); atomIter.hasMoreElements(); )
				atoms.add( atomIter.nextElement());
		}
		setAtoms( atoms);
	}
	
	private double[] computeTextlinesAlignment()
	{
		// Fills m_tlsAlignment3STD with the left, centre and right x-edge deviations that
		// computeTextlinesAlignmentType compares.
		m_tlsAlignment3STD = new double[3];
		m_tlsAlignment3STD = Utils.computeTextlinesAlignment( m_textlines);
		return m_tlsAlignment3STD;
	}
	
	//Classify the textlines' alignment by comparing their left/center/right deviations to the average atom width.
	public AlignmentType computeTextlinesAlignmentType()
	{
		// Requires m_textlines and m_avgAtomSize to be non-null; the threshold is the average atom
		// width.
		computeTextlinesAlignment();
		
		m_tlsAlignmentType = null;
		
		double thre = m_avgAtomSize[0];
		
		// With zero or one textline there is nothing to compare, so the type is UNCLEAR even
		// though the deviations were still computed.
		if( m_textlines.size()<=1 ) 
		{
			// Set the alignment type to CellDescriptor and all the enclosed textlines
			setTextlineAlignmentType( AlignmentType.UNCLEAR);
			m_tlsAlignmentType = AlignmentType.UNCLEAR;
			return m_tlsAlignmentType; 
		}
		
		if( m_tlsAlignment3STD[0]<thre && m_tlsAlignment3STD[1]<thre && m_tlsAlignment3STD[2]<thre )
		{
			m_tlsAlignmentType = AlignmentType.JUSTIFY;
			setTextlineAlignmentType( AlignmentType.JUSTIFY);
			return m_tlsAlignmentType;
		}	
		
		// Left is tested before centre and centre before right, so the first deviation under the
		// threshold wins. For example, with width 8 and deviations {3, 10, 12}, the result is
		// LEFT; with {3, 5, 6}, all three are under 8, so the earlier test gives JUSTIFY.
		if( m_tlsAlignment3STD[0]<thre )
		{	
			m_tlsAlignmentType = AlignmentType.LEFT;
			setTextlineAlignmentType( AlignmentType.LEFT);
			return m_tlsAlignmentType;
		}
		
		else if( m_tlsAlignment3STD[1]<thre )
		{	
			m_tlsAlignmentType = AlignmentType.CENTER;
			setTextlineAlignmentType( AlignmentType.CENTER);
			return m_tlsAlignmentType;
		}
		
		else if( m_tlsAlignment3STD[2]<thre )
		{	
			m_tlsAlignmentType = AlignmentType.RIGHT;
			setTextlineAlignmentType( AlignmentType.RIGHT);
			return m_tlsAlignmentType; 
		}
		
		m_tlsAlignmentType = AlignmentType.NOT_ALIGNED;
		setTextlineAlignmentType( AlignmentType.NOT_ALIGNED);
		
		return m_tlsAlignmentType;
		
	}
	
	/**
	 * Pushes the cell-level type onto every textline so each one carries its cell's
	 * classification.
	 */
	public void setTextlineAlignmentType( AlignmentType tlat)
	{
		Textline tl;
		int nNumTls = m_textlines.size();
		for( int i=0; i<nNumTls; i++)
		{
			tl = (Textline)( m_textlines.at(i));
			tl.setAlignmentType( tlat);
		}
	}
	
	public TextlinesVerticalDistributionType computeTextlinesVerticalDistributionType()
	{
		double[] dGapMeasure;
		
		// Without textlines, the type is EVEN and the gap mean and deviation keep their earlier
		// values.
		if( m_textlines==null || m_textlines.size()==0 )
		{
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			return m_tlsVerticalDistributionType;
		}

		int nNumTls = m_textlines.size();
		if( nNumTls==1 )
		{
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			m_tlsVerticalGapMean = 0;
			m_tlsVerticalGapSTD = 0;			
		}
		else if( nNumTls==2 )
		{
			double dThreH = m_avgAtomSize[1];
			
			m_tlsVerticalGapMean = ((Textline)(m_textlines.at(1))).getBBox().getUL_Y() - ((Textline)(m_textlines.at(0))).getBBox().getLR_Y();
			m_tlsVerticalGapSTD = 0;			
			if( m_tlsVerticalGapMean >= dThreH )
			{	m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.TWOLINESBIGGAP;	}
			else
			{	m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;	}
		}
		else
		{
			dGapMeasure = Utils.computeTextlinesVerticalGapSTD( m_textlines);
			m_tlsVerticalGapMean = dGapMeasure[0];
			m_tlsVerticalGapSTD = dGapMeasure[1];
			// A negative mean gap means lines overlap vertically. Example: with average height 9,
			// a gap deviation above 3 makes the spacing UNEVEN.
			if( m_tlsVerticalGapMean<0 || m_tlsVerticalGapSTD>m_avgAtomSize[1]/3 )
			{  	m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.UNEVEN;	}
			else
			{	m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;	}		
		}
	
		return m_tlsVerticalDistributionType;
	}
	
	public double computeTextArea()
	{
		Textline tl;

		// Builds textlines from the atoms when none are stored; the area is the sum of textline
		// box areas, so overlapping boxes count twice.
		if( m_textlines == null )
		{
			//Get text block thus textlines info
			m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms);
			m_textlines = Utils.computeTextlinesFromGivenAtoms( m_atoms, m_avgAtomSize);
		}
		
		if( m_textlines==null )
			return 0;
		
		double area = 0;
		int nNumTls = m_textlines.size();
		for( int i=0; i<nNumTls; i++)
		{
			tl = (Textline)( m_textlines.at(i));
			area += tl.getBBox().getArea();
		}
		
		return area;
	}
	
	public double computeScore( AtomGraph atom_graph)
	{
		Textline tl;
		double score, tmp;
		int i;
		
		// An empty cell clears its derived state and takes the fixed empty-cell score instead of
		// being scored.
		if( m_atoms==null || m_atoms.size()==0)
		{
			m_avgAtomSize = null;
			m_textlines = null;
			m_tlsAlignmentType = AlignmentType.UNCLEAR;
			m_tlsVerticalDistributionType = TextlinesVerticalDistributionType.EVEN;
			
			return Parameters.m_emptyCellScore;
		}
		else
		{
			// A zero width or height would make the later theta divisions infinite, so such a size
			// is recomputed from the atoms.
			if( m_avgAtomSize==null || m_avgAtomSize[0]==0 || m_avgAtomSize[1]==0 )	//set the average atom size if it's not set yet.
				m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms);

			//Reset m_textlines in case they does not exist
			if( m_textlines==null )
				m_textlines = Utils.computeTextlinesFromGivenAtoms( m_atoms, m_avgAtomSize);
			m_tlsAlignmentType = computeTextlinesAlignmentType();
			m_tlsVerticalDistributionType = computeTextlinesVerticalDistributionType();
			
			// The base score is the mean of the per-textline alignment scores; every later step
			// only multiplies it.
			score = 0;
			int nNumTls = m_textlines.size();
			for( i=0; i<nNumTls; i++)
			{
				tl = (Textline)(m_textlines.at(i));
				tmp = tl.computeAlignmentScore();
				score += tmp;
			}
			score /= nNumTls;
			
			//2. What's the alignment metric of textlines in cell?
			if( m_tlsAlignmentType==AlignmentType.NOT_ALIGNED )
			{  score *= 0.05;	}
			else if( m_tlsAlignmentType==AlignmentType.UNCLEAR )
			{  score *= 1.0;	}
			else
			{
				// Theta makes the factor equal m_textlineVerticalAlignmentSTD when the smallest
				// deviation is two atom widths. Example: parameter 0.5 and width 10 give theta ≈
				// 0.0347, so deviation 20 gives 0.5 and deviation 0 gives 1.
				double theta = - Math.log( Parameters.m_textlineVerticalAlignmentSTD) / m_avgAtomSize[0] / 2;
				double minSTD = Math.min( Math.min( m_tlsAlignment3STD[0],  m_tlsAlignment3STD[1]),  m_tlsAlignment3STD[2]);
				
				tmp = Math.exp( - theta * minSTD );
				score *= tmp;
			}
			//3. What's the vertical distribution of textlines in cell?
			if( m_tlsVerticalDistributionType==TextlinesVerticalDistributionType.UNEVEN )
			{  score *= 0.05;	}
			else if( m_tlsVerticalDistributionType==TextlinesVerticalDistributionType.TWOLINESBIGGAP )
			{
				// Theta1 makes a gap of one average atom height cost exactly the
				// m_2textlinesBigGap factor; larger gaps cost more.
				double dGap = ((Textline)(m_textlines.at(1))).getBBox().getUL_Y() - ((Textline)(m_textlines.at(0))).getBBox().getLR_Y();
				double theta1 = - Math.log( Parameters.m_2textlinesBigGap) / m_avgAtomSize[1];	
				tmp = Math.exp( - theta1 * dGap );
				score *= tmp;				
			}
			
			//4. Penalize textlines that stick out of the cell bounding box.
			double threH = m_avgAtomSize[0]/2;
			// A dist value is negative when a textline reaches past that cell edge, and it is only
			// penalized once the overhang reaches half an atom size. Example: width 10 and
			// parameter 0.1 give theta0 ≈ 0.230, so a 5-unit overhang multiplies by about 0.316.
			// The four sides of every textline are checked separately, so penalties compound.
			double threV = m_avgAtomSize[1]/2;
			
			double theta0 = -Math.log( Parameters.m_textlineAcrossCellBBox) / m_avgAtomSize[0];
			double theta1 = -Math.log( Parameters.m_textlineAcrossCellBBox) / m_avgAtomSize[1];
			BoundingBox tlbbox;
			double dist;
			
			for( i=0; i<nNumTls; i++)
			{
				tl = (Textline)(m_textlines.at(i));
		
				tlbbox = tl.getBBox();
				dist = tlbbox.getBoundingBoxUpperLeftX() - m_bbox.getBoundingBoxUpperLeftX();
				if( dist <= -threH )
					score *= Math.exp( theta0 * dist);
				
				dist = m_bbox.getBoundingBoxLowerRightX() - tlbbox.getBoundingBoxLowerRightX();
				if( dist <= -threH )
					score *= Math.exp( theta0 * dist);
				
				dist = tlbbox.getBoundingBoxUpperLeftY() - m_bbox.getBoundingBoxUpperLeftY();
				if( dist <= -threV )
					score *= Math.exp( theta1 * dist);
				
				dist = m_bbox.getBoundingBoxLowerRightY() - tlbbox.getBoundingBoxLowerRightY();
				if( dist <= -threV )
					score *= Math.exp( theta1 * dist);				
			}

			//5. Check the text block bounding box's alignment to the cell; the best of the alignment variants is used.
			BoundingBox tbBBox = getTextBlockBBox();			
			if( tbBBox != null)	// in case the cell is an empty one
			{
				// Seven combinations of vertical anchor (top, bottom, centre) and horizontal
				// anchor (left, right, centre) are scored, with a tolerance of two atom sizes that
				// is halved for centre distances; only the best combination affects the score.
				threH = 2.0 * m_avgAtomSize[0];
				threV = 2.0 * m_avgAtomSize[1];
				
				double left2left  = Math.abs( tbBBox.getBoundingBoxUpperLeftX()  -  m_bbox.getBoundingBoxUpperLeftX());
				double right2right  = Math.abs( m_bbox.getBoundingBoxLowerRightX() - tbBBox.getBoundingBoxLowerRightX());
				double top2top  = Math.abs( tbBBox.getBoundingBoxUpperLeftY() -  m_bbox.getBoundingBoxUpperLeftY());
				double bot2bot  = Math.abs( m_bbox.getBoundingBoxLowerRightY() - tbBBox.getBoundingBoxLowerRightY());
				double centerXDist = 	Math.abs( m_bbox.getCenter().getXf() - tbBBox.getCenter().getXf());
				double centerYDist = 	Math.abs( m_bbox.getCenter().getYf() - tbBBox.getCenter().getYf());
								
				double[] tmps = new double[7];
				tmps[0] = computeTextBlockAlignmentScore( top2top, threV, left2left, threH);		
				tmps[1] = computeTextBlockAlignmentScore( top2top, threV, right2right, threH);				
				tmps[2] = computeTextBlockAlignmentScore( top2top, threV, centerXDist, threH/2);	
				tmps[3] = computeTextBlockAlignmentScore( bot2bot, threV, left2left, threH);
				tmps[4] = computeTextBlockAlignmentScore( bot2bot, threV, right2right, threH);
				tmps[5] = computeTextBlockAlignmentScore( bot2bot, threV, centerXDist, threH/2);
				//Center align
				tmps[6] = computeTextBlockAlignmentScore( centerYDist, threV/2, centerXDist, threH/2);				
				
				double[] extremum = Utils.findExtremumValueAndItsIndex( tmps, true);
				score *= extremum[0]; 		
			}
			
			//Check the textlines left edges and right edges are not cut by cell boundary.
			double cellLeftX, cellRightX, tlLeftX, tlRightX;
			// When a textline's edge lies within half an atom width of the cell edge, a strong
			// graph edge from its outer atom suggests the cell boundary cuts through connected
			// text. The factor equals the parameter raised to the edge weight; for example,
			// parameter 0.5 and weight 2 give 0.25.
			cellLeftX = m_bbox.getBoundingBoxUpperLeftX();
			cellRightX = m_bbox.getBoundingBoxLowerRightX();
			
			double theta = -Math.log( Parameters.m_edgeWeightCutByCellBoundary);
			double[] edgeweights;
			Atom atom0, atom1;
			for( i=0; i<nNumTls; i++)
			{
				tl = (Textline)(m_textlines.at(i));
				double factor0 = 1.0;
				tlLeftX = tl.getBBox().getBoundingBoxUpperLeftX();
				if( Math.abs( tlLeftX-cellLeftX )<m_avgAtomSize[0]/2 )
				{
					atom0 = (Atom)(tl.getAtoms().at(0));
					edgeweights = atom_graph.getLeftAndRightEdgesWeightsOfAnAtom( atom0);
					if( edgeweights[0]>Parameters.m_edgeWeightCutThre )
						factor0 = Math.exp( - theta * edgeweights[0]);
				}
				score *= factor0;
				
				double factor1 = 1.0;
				tlRightX = tl.getBBox().getBoundingBoxLowerRightX();
				if( Math.abs(cellRightX - tlRightX)<m_avgAtomSize[0]/2 )
				{
					// Uses the last atom of the textline for the right-hand edge weight.
					atom1 = (Atom)(tl.getAtoms().at( tl.m_atoms.size()-1));
					edgeweights = atom_graph.getLeftAndRightEdgesWeightsOfAnAtom( atom1);
					if( edgeweights[1]>Parameters.m_edgeWeightCutThre )
						factor1 = Math.exp( - theta * edgeweights[1]);
				}
				score *= factor1;
			}
			
			return score;			
		}
	}
	
	/**
	 * A distance within its threshold costs nothing, and the excess is penalized so that an excess
	 * equal to the threshold gives m_textBlockAlignmentInCell. Example: threshold 20, distance 30
	 * and parameter 0.5 give about 0.707; the two factors multiply.
	 */
	private double computeTextBlockAlignmentScore( double dist1, double thre1, double dist2, double thre2)
	{
		double tmp;
		double score = 1.0;
		if( dist1>thre1 )
		{	
			double theta1 = - Math.log( Parameters.m_textBlockAlignmentInCell) / thre1;			
			tmp = Math.exp( - theta1 * (dist1 - thre1));
			score *= tmp;
		}
		if(  dist2>thre2 )
		{
			double theta2 = - Math.log( Parameters.m_textBlockAlignmentInCell) / thre2;
			tmp = Math.exp( - theta2 * (dist2 - thre2));
			score *= tmp;
		}
		
		return score;
		
	}
	
	@Override
	public CellDescriptor clone()
	{
		// Copies the box into a fresh BoundingBox and the arrays with clone(); the lists go
		// through the Utils clone helpers, and the enum values are shared.
		CellDescriptor aclone = new CellDescriptor();
		aclone.m_nRowIdx = m_nRowIdx;
		aclone.m_nColIdx = m_nColIdx;
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate( m_bbox, aclone.m_bbox);
		aclone.m_metric = m_metric;
		
		aclone.m_atoms = Utils.cloneAtomDList( m_atoms);
		aclone.m_textlines = Utils.cloneTextlineDList( m_textlines);
		
		if( m_avgAtomSize!=null )
		{	aclone.m_avgAtomSize = (double[])m_avgAtomSize.clone();	}
		
		if( m_tlsAlignment3STD!=null )
		{	aclone.m_tlsAlignment3STD = (double[])m_tlsAlignment3STD.clone(); }
		
		aclone.m_tlsAlignmentType = m_tlsAlignmentType;
		aclone.m_tlsVerticalDistributionType = m_tlsVerticalDistributionType;
		aclone.m_tlsVerticalGapMean = m_tlsVerticalGapMean;
		aclone.m_tlsVerticalGapSTD = m_tlsVerticalGapSTD;
		
		return aclone;		
	}

}
