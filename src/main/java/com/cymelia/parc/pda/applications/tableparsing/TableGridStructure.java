package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.imageUtils.MatrixInt2D;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A row and column grid over a table's atoms, with separator on/off status deciding the
 * boundaries. The image, atoms, bounding box, profiles and graph are static, so they are shared by
 * every instance, including clones.
 */
public class TableGridStructure extends RufConcreteObject
{
	public double  m_tableParsingScore;					// the table parsing score
	public DList m_rows;								// a doublely-linked list of row descriptors
	public DList m_cols;								// a doublely-linked list of col descriptors
	public DList m_cells;							    // a doublely-linked list of cell descriptors
	public DList m_row_separators;				        // a doublely-linked list of row separators
	public DList m_col_separators;						// a doublely-linked list of column separators
	
	// The following static variables describe the table image and its atoms
	public static BufferedImage m_tableImg;			    // the table image
	/**
	 * Because these are static, any constructor that calls initForBOs or preprocessing replaces
	 * them for all existing instances.
	 */
	public static BoundingBox   m_bbox;				    // the bounding box of all atoms of the table
	public static double        m_bbox_oriX;
	public static double        m_bbox_oriY;
	public static DList         m_atom_dlist;		    // the atoms built from the bitmap objects
	public static DList         m_atombbox_dlist;		// the atom connected component  bounding boxes.
    public static double[]      m_avgccsize;            // the average size of all ccs
	public static int           m_num_atoms;		
	public static DList         m_separators;		    // the separators
	public static DList         m_separator_bboxes;		// the separators bounding boxes 
	public static KernelHistogram1D	  m_xProjProfile;	// the projection profile on the X axis
	public static KernelHistogram1D   m_yProjProfile;	// the projection profile on the Y axis
	public static AtomGraph	m_atom_graph;
	
	// ----------------- enumerators ---------------------
	public enum
    AlignmentType {LEFT, CENTER, RIGHT, JUSTIFY, TOP, BOTTOM, NOT_ALIGNED, UNCLEAR};
	
	// ----------------- constructors --------------------
	public TableGridStructure()
	{}
	
	// init with the bitmap objects
	public TableGridStructure(DList bos)
	{
		initForBOs(bos);
	}
	
	// initialize for a set of BitmapObjects
	public static void initForBOs(DList bos)
	{
			// Atoms and their bounding boxes are appended in the same order, so entry i of both
			// lists comes from the same BitmapObject.
			m_atom_dlist = new DList();
			m_atombbox_dlist = new DList();
			for (Enumeration iterator = bos.elements(); iterator.hasMoreElements(); )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				Atom atom = new Atom(bo);
				m_atom_dlist.add(atom);
				m_atombbox_dlist.add(bo.getBBox());
			}
			m_bbox = BoundingBox.unionObjectsBoundingBoxes(bos);
			m_bbox_oriX = m_bbox.getUL_X();
			m_bbox_oriY = m_bbox.getUL_Y();
			m_num_atoms = m_atom_dlist.size();
	}
	
	// init 2 -- with the initialized row and col
	public TableGridStructure(DList bos, int num_row, int num_col)
	{
		// initialize for the BOs
		initForBOs(bos);
		// Rows and columns must both exist before assignment, since getRowColIdxFromAPoint throws
		// when either is empty.
		initRowsByDefault(num_row);
		initColsByDefault(num_col);
		assignAtomsToCellsByRowColParams_IfInCell();
	}
	
	// init 3
	public TableGridStructure(String imageFilename) throws IOException
	{
		// The image must be loaded first because preprocessing sizes its profiles from m_tableImg.
		// This path binarizes with a fixed threshold of 10 instead of
		// Parameters.m_imageBinarizationThre.
		loadTableImage(imageFilename);
		
		// binarize the table image
		Bitmap bitmap = Util.awtImageToBitmap(m_tableImg);
		Bitmap binaryImg = bitmap.thresholdBitmap(10);
		preprocessing(binaryImg);
	}

	// init 4 -- with a table bitmap
	public TableGridStructure(Bitmap img)
	{
		// Set before preprocessing for the same reason.
		m_tableImg = img.getAwtImage2();
		Bitmap binaryImg = img.thresholdBitmap(Parameters.m_imageBinarizationThre);
		// Preprocess the table image
		preprocessing(binaryImg);
	}	
	
	// ----------------- factory method --------------------
	
	// Load the table image from an image file
	public void loadTableImage(String filename) throws IOException
	{
		m_tableImg = Util.loadBufferedImage(filename);
	}
	
	// setTableImage
	public void setTableImage(BufferedImage tableImg)
	{
		m_tableImg = tableImg;
	}
	
	// getTableImage
	public BufferedImage getTableImage()
	{
		return m_tableImg;
	}
	
	@Override
	public BoundingBox getBBox()
	{
		return m_bbox;
	}
	
	// Collect the row and col bounding boxes together and return the result
	public DList collectRowColBBoxes()
	{
		// Rows come first in the result, so the first getNumOfRows() entries are row boxes and the
		// rest are column boxes.
		if (!checkRowColConsistencyWithRCSeparatorStatus())
			throw new IllegalStateException("The row or column is not consistent with row/col separator status!");
		
		DList listRowColBBoxes = new DList();
		for (Enumeration iter = m_rows.elements(); iter.hasMoreElements(); )
		{
			BoundingBox bbox = ((RowDescriptor) iter.nextElement()).getBBox();
			listRowColBBoxes.add(bbox);
		}
		for (Enumeration iter = m_cols.elements(); iter.hasMoreElements(); )
		{
			BoundingBox bbox = ((ColDescriptor) iter.nextElement()).getBBox();
			listRowColBBoxes.add(bbox);
		}
		return listRowColBBoxes;
	}
	
	/**
	 * Holds when the structure is built from separators. With k separators on, there must be k+1
	 * rows, and the j-th on separator's bottom y must equal the j-th row's bottom y exactly. For
	 * example, statuses [on, off, on] require 3 rows. The last row, which ends at the table
	 * bottom, has no separator to check against.
	 */
	public boolean checkRowColConsistencyWithRCSeparatorStatus()
	{
		int nNumOn = 0;
		
		// check rows
		int nNumRCSeps = m_row_separators.size();
		for (int i = 0; i < nNumRCSeps; i++)
		{
			if ( ((RowColSeparator) m_row_separators.at(i)).getStatus())
				nNumOn++;
		}
		
		// check the rows
		if (m_rows.size() != nNumOn + 1)
			return false;
		
		// check the y coordinates of the lower right corner of the corresponding separators' bounding boxes with the lower right y coordinate of each row
		int j = 0;
		for (int i = 0; i < nNumRCSeps; i++)
		{
			RowColSeparator asep = (RowColSeparator) m_row_separators.at(i);
			if (asep.getStatus())
			{
				double c = asep.getBBox().getLR_Y();
				RowDescriptor arow = (RowDescriptor) m_rows.at(j);
				if (arow.getBottomY() != c)
					return false;
				j++;
			}
		}
		
		// check cols
		nNumOn = 0;
		nNumRCSeps = m_col_separators.size();
		for (int i = 0; i < nNumRCSeps; i++)
		{
			if ( ((RowColSeparator) m_col_separators.at(i)).getStatus())
				nNumOn++;
		}
		
		// check the columns
		if (m_cols.size() != nNumOn + 1)
			return false;
		
		// check the x coordinates of the lower right corner of the corresponding separators' bounding boxes with the lower right x coordinate of each column
		j = 0;
		for (int i = 0; i < nNumRCSeps; i++)
		{
			RowColSeparator asep = (RowColSeparator) m_col_separators.at(i);
			if (asep.getStatus())
			{
				double c = asep.getBBox().getLR_X();
				ColDescriptor acol = (ColDescriptor) m_cols.at(j);
				if (acol.getRightX() != c)
					return false;
				j++;
			}
		}
		
		return true;
	}
	
	// Preprocess the table image to find row and column delimiters and initialize the row-column grid
	public void preprocessing(Bitmap tableImg)
	{
		// detect the lines and extract the no-line background (for finding the text and image blocks)
		Bitmap[] bmps = s.linesNolinesSeparation(tableImg, Parameters.m_lineSeparatorRunLengthThre);
		
		// extract the bitmap objects (CCs) from the no-line background
		DList bos = Utils.computeBitmapObjectsFromATableImage(bmps[0]);
		// init for Bitmap objects
		initForBOs(bos);
		s.viewTokens(m_atombbox_dlist, 0L, s.red);

		// The kernel size is the larger of one fifth of the average component size and the
		// parameter floor. The cast happens before the division, so a width of 42.7 gives 42/5 =
		// 8. Index 0 feeds the X profile and index 1 the Y profile.
		m_avgccsize = Utils.computeAverageConnectedComponentSize(bos);
		// Needs m_tableImg already set, because the profiles have one bin per pixel over [0,
		// width) and [0, height).
		m_xProjProfile = new KernelHistogram1D("Projection onto X Axis", m_tableImg.getWidth(), 0, m_tableImg.getWidth(), KernelHistogram1D.KernelType.GAUSSIAN, Math.max((int)m_avgccsize[0]/5, Parameters.m_histogramSmoothingKernelSize));
		m_yProjProfile = new KernelHistogram1D("Projection onto Y Axis", m_tableImg.getHeight(), 0, m_tableImg.getHeight(), KernelHistogram1D.KernelType.GAUSSIAN, Math.max((int)m_avgccsize[1]/5, Parameters.m_histogramSmoothingKernelSize));
		// Must follow initForBOs, which fills m_atombbox_dlist.
		computeXYProjectionProfilesOfConnectComponentBBoxes(m_atombbox_dlist, m_xProjProfile, m_yProjProfile);
		//  for debugging: display the histogram bins
		DList xbins = m_xProjProfile.generateBinBBoxes4VisualizationInDeveloper(1, m_tableImg.getHeight());
		s.viewTokens(xbins, 0L, s.blue);
		DList ybins = m_yProjProfile.generateBinBBoxes4VisualizationInDeveloper(0, m_tableImg.getWidth());
		s.viewTokens(ybins, 0L, s.blue);
		
		// construct a connectivity graph of atoms (CCs)
		m_separators = new DList();
		m_atom_graph = new AtomGraph();
		m_atom_graph.buildAtomGraph(bmps, bos, m_separators, m_avgccsize, m_xProjProfile, m_yProjProfile);
		//  for debugging: display the neighbor graph
		s.viewTokens(m_atom_graph.getNeighborNodePairs(), 0L, s.green);
		
		// finding the row and col separators
		m_separator_bboxes = TableGridStructure.collectSeparatorBBoxes(m_separators);	
		// Needs m_separators, m_bbox and the profiles built above.
		m_row_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.ROWSEPARATOR, m_yProjProfile);
		
		m_col_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.COLSEPARATOR, m_xProjProfile);
	}
	
	// constructing rows by the known row separators; Row separators are on
	public void initRowsByProjectionProfileAndSeparators()
    {
		// find the row separators
		m_row_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.ROWSEPARATOR, m_yProjProfile);
		
		// construct rows by the row separators of the table
        constructRowsBySeparators(m_row_separators);
    }
	
     //--------------------------------------------------
    // keep the projection profile minima that are low relative to the global maximum and to the neighboring maxima
	public static DList pruneProjectProfileLocalMinima(KernelHistogram1D projProfile, DList minima, DList maxima, double dThre1)
	{
		// dThre1 comes from the caller and compares a minimum with the global maximum bin height.
		// For example, 12 against 60 gives 0.2.
		double dThre2 = 0.50; // if the ratio between the bin height at a minimum to the next maximum horizontal neighbor is less than 0.5: accept the minimum
		double dThre31 = 0.70; // thre31>thre32 in ratio1 and ratio3 in the else case of if(pos_min < pos_first_max)
		double dThre32 = 0.5;

		DList minimaTrue = new DList();
		
		double maxBinH = projProfile.findBinHeightMaximum();  // find the maximum bin height in the histogram
		// For the first maximum
		int nNumMaxima = maxima.size();
		// maxima must hold at least one entry, or at(0) fails.
		double pos_first_max = ((Double) maxima.at(0)).doubleValue();
		double pos_last_max = ((Double) maxima.at(nNumMaxima - 1)).doubleValue();
		for (Enumeration iter = minima.elements(); iter.hasMoreElements(); )
		{
			double pos_min = ((Double) iter.nextElement()).doubleValue();
				
			double binH = projProfile.binHeightAtX(pos_min);
			double ratio1 = binH / maxBinH;
			if (ratio1 < dThre1)
			{
				if (pos_min < pos_first_max)
				{
					double ratio2 = binH/projProfile.binHeightAtX(pos_first_max);
					if (ratio2 < dThre2)
						minimaTrue.add(pos_min);
				}
				else if (pos_min > pos_last_max)
				{
					double ratio2 = binH / projProfile.binHeightAtX(pos_last_max);
					if (ratio2 < dThre2)
						minimaTrue.add(pos_min);
				}
				else
				{
					for (int i = 0; i < nNumMaxima - 1; i++)
					{
						double pos_l_max = ((Double) maxima.at(i)).doubleValue();
						double pos_r_max = ((Double) maxima.at(i+1)).doubleValue();
						if (pos_l_max < pos_min && pos_r_max > pos_min)
						{
							double minmaxbinH = Math.min(projProfile.binHeightAtX(pos_l_max), projProfile.binHeightAtX(pos_r_max));
							
							double ratio2 = binH/minmaxbinH;
							double ratio3 = minmaxbinH/maxBinH;
							if (ratio2 < dThre2)
								minimaTrue.add(pos_min);
							else if (ratio2 < dThre31 && ratio3 > dThre32)
								minimaTrue.add(pos_min);	
						}
					}
				}
		
			}
		}
		return minimaTrue;
	}
	
	/**
	 * True when no atom centre lies in the band between the delimiter and the table's top (or
	 * bottom) edge, so the delimiter cuts off no content. min/max makes it work whether the
	 * delimiter is inside or outside the table. For example, top 100 and delimiter 120 test the
	 * band y 100..120.
	 */
	public static boolean isTopOrBottomBoundaryDelimiter(double delimiter, boolean bIsTop)
	{
		double topy, boty;
		
		if (bIsTop)
		{
			topy = Math.min(m_bbox.getUL_Y(), delimiter);
			boty = Math.max(m_bbox.getUL_Y(), delimiter);
		}
		else
		{
			topy = Math.min(m_bbox.getLR_Y(), delimiter);
			boty = Math.max(m_bbox.getLR_Y(), delimiter);
		}
		
		double leftx = m_bbox.getUL_X();
		double rightx = m_bbox.getLR_X();
		
		// all the atoms' (CCs' bounding boxes) centers must not be inside [topy, boty] x [leftx, rightx]
		BoundingBox gapbbox = new BoundingBox(leftx, topy, rightx, boty);
		boolean atomInGap = false;
		for (Enumeration iter = m_atombbox_dlist.elements(); iter.hasMoreElements(); )
		{
			Point atomctr = ((BoundingBox) iter.nextElement()).getCenter();
			if (gapbbox.containsPoint(atomctr))
			{
				atomInGap = true;
				break;
			}
		}
		if (atomInGap)
			return false;
		else
			return true;
	}

	
	/**
	 * Rows are stacked downward from the table top, and each separator that is on closes one row
	 * at its bottom y. Separators must come in ascending y. With the table spanning y 0..300 and
	 * on separators at 100 and 200, the rows are [0,100], [100,200] and [200,300]. Separators that
	 * are off add no boundary.
	 */
	public void constructRowsBySeparators(DList row_separators)
	{
		DList rowdelimiter = new DList();
		for (Enumeration iter = row_separators.elements(); iter.hasMoreElements(); )
		{
			RowColSeparator rowsep = (RowColSeparator) iter.nextElement();
			if (rowsep.getStatus())  // if the rowsep is on
			{
				double y = rowsep.getBBox().getBoundingBoxLowerRightY();
				rowdelimiter.add(y);
			}
		}
		// The table bottom always closes the last row, so there is one more row than there are on
		// separators, and there is a single row when none is on.
		rowdelimiter.add((double) m_bbox.getLR_Y());  // the last line
		
		// The existing list is cleared rather than replaced, so holders of this m_rows reference
		// see the new rows.
		if (m_rows != null)
			m_rows.clear();
		else
			m_rows = new DList();
		double topy = m_bbox.getUL_Y();
		double leftx = m_bbox.getUL_X();
		double rightx = m_bbox.getLR_X();
		int nNumDelimiter = rowdelimiter.size();
		for (int i = 0; i < nNumDelimiter; i++)
		{
			double boty = ((Double) rowdelimiter.at(i)).doubleValue();
			RowDescriptor row = new RowDescriptor();
			row.setIdx(i);
			row.m_bbox = new BoundingBox(leftx, topy, rightx, boty);
			row.m_atom_list = new DList();
			m_rows.add(row);
			topy = boty;
		}
	}
	
	// constructing cols by the known column separators
	public void initColsByProjectionProfileAndSeparators()
    {
		// find the col separators
		m_col_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.COLSEPARATOR, m_xProjProfile);
		
		// construct cols by the col separators of the table
        constructColsBySeparators(m_col_separators);
    }
	
	/**
	 * Same test as isTopOrBottomBoundaryDelimiter, on a vertical band between the delimiter and
	 * the left or right table edge.
	 */
	public static boolean isLeftOrRightBoundaryDelimiter(double delimiter, boolean bIsLeft)
	{
		double leftx, rightx;
		
		if (bIsLeft)
		{
			leftx = Math.min(m_bbox.getUL_X(), delimiter);
			rightx = Math.max(m_bbox.getUL_X(), delimiter);
		}
		else
		{
			leftx = Math.min(m_bbox.getLR_X(), delimiter);
			rightx = Math.max(m_bbox.getLR_X(), delimiter);
		}
		
		double topy = m_bbox.getUL_Y();
		double boty = m_bbox.getLR_Y();
		
		// all the atoms' (CCs' bounding boxes) centers must not be inside [topy, boty] x [leftx, rightx]
		BoundingBox gapbbox = new BoundingBox(leftx, topy, rightx, boty);
		boolean atomInGap = false;
		for (Enumeration iter = m_atombbox_dlist.elements(); iter.hasMoreElements(); )
		{
			Point atomctr = ((BoundingBox) iter.nextElement()).getCenter();
			if (gapbbox.containsPoint(atomctr))
			{
				atomInGap = true;
				break;
			}
		}
		if (atomInGap)
			return false;
		else
			return true;
	}
	
	
	public void constructColsBySeparators(DList col_separators)
	{
		DList coldelimiter = new DList();
		for (Enumeration iter = m_col_separators.elements(); iter.hasMoreElements(); )
		{
			RowColSeparator colsep = (RowColSeparator) iter.nextElement();
			if (colsep.getStatus())  // if the colsep is on
			{
				double x = colsep.getBBox().getBoundingBoxLowerRightX();
				coldelimiter.add(x);
			}
		}
		coldelimiter.add((double) m_bbox.getLR_X());  // the last line
		
		if (m_cols != null)
			m_cols.clear();
		else
			m_cols = new DList();
		
		double leftx = m_bbox.getUL_X();
		double topy = m_bbox.getUL_Y();
		double boty = m_bbox.getLR_Y();
		int nNumDelimiter = coldelimiter.size();
		for (int i = 0; i < nNumDelimiter; i++)
		{
			double rightx = ((Double) coldelimiter.at(i)).doubleValue();
			ColDescriptor col = new ColDescriptor();
			col.setIdx(i);
			col.m_bbox = new BoundingBox(leftx, topy, rightx, boty);
			col.m_atom_list = new DList();
			m_cols.add(col);
			leftx = rightx;
		}
	}

	
	// within the gap between two neighboring peaks, keep only one delimiter, preferring line separators
	private static DList pruneDuplicateDelimitersByMinMaxValues(double[] delimiters, DList peaks, DList lnseps)
	{
		// Within each gap between consecutive peaks, keeps one delimiter. If the first delimiter
		// in the gap is a line separator, every later one in that gap is dropped. If it is
		// whitespace and a later line separator follows, the first is dropped, that line separator
		// is kept, and all after it are dropped. With no line separators, only the first is kept.
		// For example, gap 50..150 with 60 (whitespace), 90 (line) and 120 (line) keeps only 90.
		// The delimiters must be sorted ascending, and gaps include both ends, so a delimiter
		// equal to a peak counts in both neighbouring gaps.
		DList dels = new DList();
		
		int nNumPeaks = peaks.size();
		int nNumDels = delimiters.length;
		boolean[] pruneflag = new boolean[nNumDels];
		for (int j = 0; j < nNumDels; j++)
			pruneflag[j] = false;
		for (int i = 0; i < nNumPeaks - 1; i++)
		{
			double gapstart = ((Double) peaks.at(i)).doubleValue();
			double gapend = ((Double) peaks.at(i+1)).doubleValue();
			
			// find the dels that fall inside the gap
			int j = 0;
			// The last delimiter never leads a group; it can only be pruned as a follower of an
			// earlier one.
			while (j < nNumDels - 1)  // we do not care if it is the last one or not
			{
				if (delimiters[j] >= gapstart && delimiters[j] <= gapend)
				{
					// prune the less important dels
					boolean hasLineSep = false;
					for (int k = j+1; k < nNumDels; k++)
					{
						if (delimiters[k] <= gapend)
						{
							// The contains test uses Double equality. This matches because these
							// values were copied straight from lseps. A value present both as a
							// line separator and as a minimum appears twice in the array, and the
							// later copy is pruned.
							if (lnseps.contains(delimiters[j]))  // just consider the alignment between consective line delimiters
								pruneflag[k] = true;
							else if (hasLineSep)
								pruneflag[k] = true;
							else if (lnseps.contains(delimiters[k]))
							{
								hasLineSep = true;
								pruneflag[j] = true;
							}
							else
								pruneflag[k] = true;
						}
						else
							break;
					}
					break;
				}
				else
					j++;
			}
		}
		
		for (int j = 0; j < nNumDels; j++)
			if (pruneflag[j] == false)
				dels.add(delimiters[j]);
		
		return dels;
	}
	
	
	/**
	 * Splits the table into equal heights. Height 300 with 4 rows gives 75 each, starting at top
	 * +0, 75, 150 and 225.
	 */
	public void initRowsByDefault(int num_rows)  // the default row heights and col widths
    {
		if (m_bbox.bboxIsValid() && m_bbox != null)   // table's bounding box: valid
		{
			if (num_rows < 1)
				throw new IllegalArgumentException(" The number of rows must be greater than 0!");

			// uniformly divide the bounding box to get the grid
			double dRowHeight = m_bbox.getHeight()/num_rows;
			double dRowLeftX = m_bbox.getUL_X();
			double dRowRightX = m_bbox.getLR_X();

			if (m_rows != null)
				m_rows.clear();
			else
				m_rows = new DList();
			for (int i = 0; i < num_rows; i++)
			{
				double dRowUpperY = m_bbox.getUL_Y() + dRowHeight*i;
				RowDescriptor row = new RowDescriptor();
				row.setIdx(i);
				row.m_bbox = new BoundingBox(dRowLeftX, dRowUpperY, dRowRightX, dRowUpperY+dRowHeight);
				row.m_atom_list = new DList();
				m_rows.add(row);
			}
		}
		else
			throw new RuntimeException("The table bounding box is not initialized properly!");
    }

    public void initColsByDefault(int num_cols)  // the default col widths and row heights
    {
        if (m_bbox.bboxIsValid() && m_bbox != null)   // table's bounding box: valid
		{
			if (num_cols < 1)
				throw new IllegalArgumentException(" The number of rows must be greater than 0!");

			// uniformly divide the bounding box to get the grid
			double dColWidth = m_bbox.getWidth()/num_cols;
			double dColTopY = m_bbox.getUL_Y();
			double dColBotY = m_bbox.getLR_Y();

			if (m_cols != null)
				m_cols.clear();
			else
				m_cols = new DList();
			for (int i = 0; i < num_cols; i++)
			{
				double dColLeftX = m_bbox.getUL_X() + dColWidth*i;
				ColDescriptor col = new ColDescriptor();
				col.setIdx(i);
				col.m_bbox = new BoundingBox(dColLeftX, dColTopY, dColLeftX+dColWidth, dColBotY);
				col.m_atom_list = new DList();
				m_cols.add(col);
			}
		}
		else
			throw new RuntimeException("The table bounding box is not initialized properly!");
    }

	/**
	 * Only sets atom indices; row and column atom lists are not filled here.
	 */
	public void assignAtomsToCellsByRowColParams_IfInCell()
	{
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			Point pt = atom.m_bo.getLoc();
			
			int[] row_col_idx = getRowColIdxFromAPoint(pt);
			atom.m_rowIdx = row_col_idx[0];  // the row index of atom[i]
			atom.m_colIdx = row_col_idx[1];  // the col index of atom[i]
		}
	}

	public int[] getRowColIdxFromAPoint(int nX, int nY)
	{
		if (nX < 0 || nX > m_bbox.getLR_X() || nY < 0 || nY > m_bbox.getLR_Y())
			throw new RuntimeException("The point is not in the grid!");
		
		if (m_rows.size() == 0 || m_cols.size() == 0)
			throw new RuntimeException("The grid has not been initialized!");

		int[] row_col_idx = new int[2];

		for (Enumeration iterator = m_rows.elements(); iterator.hasMoreElements(); )
		{
			RowDescriptor arow = (RowDescriptor) iterator.nextElement();
			double dRowTopY = arow.getTopY();
			double dRowBotY = arow.getBottomY();
			// The first matching row wins, so a y on a shared boundary maps to the upper row. The
			// index stored is the descriptor's idx, not its list position.
			if (nY >= dRowTopY && nY <= dRowBotY)  // "="s is for entries located on the separators
			{
				row_col_idx[0] = arow.getIdx();
				break;
			}
		}

		for (Enumeration iterator = m_cols.elements(); iterator.hasMoreElements(); )
		{
			ColDescriptor acol = (ColDescriptor) iterator.nextElement();
			double dColLftX = acol.getLeftX();
			double dColRitX = acol.getRightX();
			if (nX >= dColLftX && nX <= dColRitX)  // "="s is for entries located on the separators
			{
				row_col_idx[1] = acol.getIdx();
				break;
			}
		}

		return row_col_idx;
	}  // getRowColIdxFromAPoint

	public int[] getRowColIdxFromAPoint(Point pt)
	{
		// Coordinates are truncated toward zero, so 12.9 becomes 12.
		int[] row_col_idx = getRowColIdxFromAPoint((int)pt.getXf(), (int)pt.getYf());
		return row_col_idx;
	} // getRowColIdxFromAPoint

	/**
	 * Linear search by stored idx; returns null when no row has it.
	 */
	public RowDescriptor getRowAt(int rowIdx)
	{
		for (Enumeration iterator = m_rows.elements(); iterator.hasMoreElements(); )
		{
			RowDescriptor arow = (RowDescriptor) iterator.nextElement();
			if (arow.getIdx() == rowIdx)
				return arow;
		}
		return null;
	}

	public ColDescriptor getColAt(int colIdx)
	{
		for (Enumeration iterator = m_cols.elements(); iterator.hasMoreElements(); )
		{
			ColDescriptor acol = (ColDescriptor) iterator.nextElement();
			if (acol.getIdx() == colIdx)
				return acol;
		}
		return null;
	}

	public BoundingBox getCellBoundingBoxByRowColIndex(int rowIdx, int colIdx)
	{
		if (rowIdx < 0 || rowIdx >= m_rows.size() || colIdx < 0 || colIdx >= m_cols.size())
			throw new RuntimeException("The cell is not in the grid!");
		
		RowDescriptor row = getRowAt(rowIdx);
		ColDescriptor col = getColAt(colIdx);
		
		int nTop = (int) row.getTopY();
		int nBot = (int) row.getBottomY();
		int nLft = (int) col.getLeftX();
		int nRit = (int) col.getRightX();
		
		BoundingBox cellbbox = new BoundingBox(nLft, nTop, nRit, nBot);
		return cellbbox;
	}

	public DList getAtomsInARow(int nRowIdx)
	{
		DList atomsInARow = new DList();

		int atom_i = 0;
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			// Every atom must be assigned before this is called; -1 marks an unassigned atom.
			if (atom.m_rowIdx == -1)
				throw new RuntimeException("The atom has not been assigned to any row.");
			if (atom.m_rowIdx == nRowIdx)
				atomsInARow.add(atom);
			atom_i++;
		}
		return atomsInARow;
	}

	public DList getAtomsInACol(int nColIdx)
	{
		DList atomsInACol = new DList();

		int atom_i = 0;
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			if (atom.m_colIdx == -1)
				throw new RuntimeException("The atom has not been assigned to any col.");
			
			if (atom.m_colIdx == nColIdx)
				atomsInACol.add(atom);
			atom_i++;
		}
		return atomsInACol;
	}
	
	/**
	 * Midpoint between the right edge of column 1's atoms and the left edge of column 2's atoms.
	 * For example, 121 and 140 give floor(130.5) = 130.
	 */
	public int computeSeperatorOf2Cols(DList atom_in_col1, DList atom_in_col2)
	{
		// col1
		DList atombboxes_in_col1 = Utils.getAtomsBBoxes(atom_in_col1);
		DList atombboxes_in_col2 = Utils.getAtomsBBoxes(atom_in_col2);
		BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(atombboxes_in_col1);
		int nLeftXOfCol1 = (int)bbox.getUL_X();
		int nRightXOfCol1 = (int)bbox.getLR_X();

		// col2
		bbox = BoundingBox.unionObjectsBoundingBoxes(atombboxes_in_col2);
		int nLeftXOfCol2 = (int)bbox.getUL_X();

		int nSeparatorX = 0;
		
		// the separator is in the middle
		nSeparatorX = (int) Math.floor((nRightXOfCol1 + nLeftXOfCol2)/2.0);

		return nSeparatorX;
	}  // computeSeperatorOf2Cols
	
	public int computeSeperatorOf2Cols(int nColIdx1, int nColIdx2)
	{
		// The second index must be exactly one more than the first.
		if (nColIdx1 - nColIdx2 != -1)
			throw new RuntimeException("The input two columns are not adjacent!");
		
		DList atom_in_col1 = getAtomsInACol(nColIdx1);
		DList atom_in_col2 = getAtomsInACol(nColIdx2);
		
		return computeSeperatorOf2Cols(atom_in_col1, atom_in_col2);
	}

	public int computeSeperatorOf2Rows(DList atom_in_row1, DList atom_in_row2)
	{
		// row1
		DList atombboxes_in_row1 = Utils.getAtomsBBoxes(atom_in_row1);
		BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(atombboxes_in_row1);
		int nTopYOfRow1 = (int) bbox.getUL_Y();
		int nBottomYOfRow1 = (int) bbox.getLR_Y();

		// row2
		DList atombboxes_in_row2 = Utils.getAtomsBBoxes(atom_in_row2);
		bbox = BoundingBox.unionObjectsBoundingBoxes(atombboxes_in_row2);
		int nTopYOfRow2 = (int) bbox.getUL_Y();

		int nSeparatorY = 0;
		
		// the separator is in the middle
		nSeparatorY = (int) Math.floor((nBottomYOfRow1 + nTopYOfRow2)/2.0);

		return nSeparatorY;
	}
	
	public int computeSeperatorOf2Rows(int nRowIdx1, int nRowIdx2)
	{
		if (nRowIdx1 - nRowIdx2 != -1)
			throw new RuntimeException("The input two rows are not adjacent!");
		
		DList atom_in_row1 = getAtomsInARow(nRowIdx1);
		DList atom_in_row2 = getAtomsInARow(nRowIdx2);
		
		return computeSeperatorOf2Rows(atom_in_row1, atom_in_row2);
	}

	public int computeNumOfRowsFromAtomIndecies()
	{
		int nNumOfRows = -10;
		int atom_i = 0;
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			if (atom.m_rowIdx == -1)
				throw new RuntimeException("The atom has not been assigned to any row.");
			if (atom.m_rowIdx > nNumOfRows)
				nNumOfRows = atom.m_rowIdx;
			atom_i++;
		}
		return nNumOfRows+1;
	}

	public int computeNumOfColssFromAtomIndecies()
	{
		int nNumOfCols = -10;
		int atom_i = 0;
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			if (atom.m_colIdx == -1)
				throw new RuntimeException("The atom has not been assigned to any col.");
			if (atom.m_colIdx > nNumOfCols)
				nNumOfCols = atom.m_colIdx;
			atom_i++;
		}
		return nNumOfCols+1;
	}
	
	public int getNumOfRows()
	{
		return m_rows.size();
	}

	public int getNumOfCols()
	{
		return m_cols.size();
	}

	/**
	 * The first separator in m_separators that the atom-to-cell segment crosses decides the
	 * distance, and vertical crossing is tested before horizontal. Crossing a line gives 1e6, and
	 * crossing whitespace gives 10 times its extent; for example, an 8 px high gap gives 80. With
	 * no crossing, the result is the plain segment length between the two locations.
	 */
	public static double computeDistanceBetweenAnAtomAndACell(Atom atom, CellDescriptor cell)
	{
		double dDist = 100000.0;  // max distance
		LineSegment atom2cellLnSeg = new LineSegment(atom.getLoc(), cell.getLoc());
		
		boolean bNoSepFromAtom2Cell = true;
		for (Enumeration iter = m_separators.elements(); iter.hasMoreElements(); )
		{
			Separator sep = (Separator) iter.nextElement();
			BoundingBox sepbbox = sep.getBBox();
			if (sepbbox.isPassThroughWithLineSegmentVertically(atom2cellLnSeg))  // line segment
			{
				bNoSepFromAtom2Cell = false;
				dDist = computeDistancePassThroughASeparator(sep.getType(), sepbbox.getHeight());
				break;
			}
			if (sepbbox.isPassThroughWithLineSegmentHorizontally(atom2cellLnSeg))  // line segment
			{
				bNoSepFromAtom2Cell = false;
				dDist = computeDistancePassThroughASeparator(sep.getType(), sepbbox.getWidth());
				break;
			}
		}

		if (bNoSepFromAtom2Cell)
		{
			double x_d = atom2cellLnSeg.computeLength();
			dDist = x_d;
		}

		return dDist;
	}

	public static double computeVerticalDistanceFromAnAtomToARow(Atom atom, RowDescriptor rowAt)
	{
		double dDist = 100000.0;  // max distance
		// The segment runs straight up or down from the atom to the row centre's y, so only
		// vertical crossings apply. For example, atom y 210 and row centre 250 give 40 when
		// nothing is crossed.
		LineSegment atom2rowLnSeg = new LineSegment(atom.getLoc(), new Point(atom.getLoc().getXf(), rowAt.getBBox().getCenter().getYf()));
		
		boolean bNoSepFromAtom2Row = true;
		for (Enumeration iter = m_separators.elements(); iter.hasMoreElements(); )
		{
			Separator sep = (Separator) iter.nextElement();
			BoundingBox sepbbox = sep.getBBox();
			if (sepbbox.isPassThroughWithLineSegmentVertically(atom2rowLnSeg))  // line segment
			{
				bNoSepFromAtom2Row = false;
				dDist = computeDistancePassThroughASeparator(sep.getType(), sepbbox.getHeight());
				break;
			}
		}

		if (bNoSepFromAtom2Row)
			dDist = Math.abs(atom.getLoc().getYf() - rowAt.getBBox().getCenter().getYf());

		return dDist;
	}
	
	public static double computeHorizontalDistanceFromAnAtomToACol(Atom atom, ColDescriptor colAt)
	{
		double dDist = 100000.0;  // max distance
		// The segment runs horizontally to the column centre's x, so only horizontal crossings
		// apply.
		LineSegment atom2colLnSeg = new LineSegment(atom.getLoc(), new Point(colAt.getBBox().getCenter().getXf(), atom.getLoc().getYf()));
		
		boolean bNoSepFromAtom2Col = true;
		for (Enumeration iter = m_separators.elements(); iter.hasMoreElements(); )
		{
			Separator sep = (Separator) iter.nextElement();
			BoundingBox sepbbox = sep.getBBox();
			if (sepbbox.isPassThroughWithLineSegmentHorizontally(atom2colLnSeg))  // line segment
			{
				bNoSepFromAtom2Col = false;
				dDist = computeDistancePassThroughASeparator(sep.getType(), sepbbox.getWidth());
				break;
			}
		}

		if (bNoSepFromAtom2Col)
			dDist = Math.abs(atom.getLoc().getXf() - colAt.getBBox().getCenter().getXf());

		return dDist;
	}

	// crossing a line separator is effectively forbidden; crossing whitespace is penalized by its size
	public static double computeDistancePassThroughASeparator(Separator.SEPARATORTYPE eType, float dist)
	{
		if (eType == Separator.SEPARATORTYPE.LINE)
			return 1e6;
		else
			return 10.0f*dist;
	}
	
	
	/**
	 * Each bounding box adds one sample per pixel of its area. A box 10 wide and 20 high adds 20
	 * to each of its 10 x positions and 10 to each of its 20 y positions. The outer loop runs
	 * exactly once.
	 */
	public static void computeXYProjectionProfilesOfConnectComponentBBoxes(DList atombbox_dlist, KernelHistogram1D xProjection, KernelHistogram1D yProjection)
	{
		for (int hh = 0, ww = 0, xx, yy; ; )
		{
			// for each atom bounding box
			for (Enumeration iter = atombbox_dlist.elements(); iter.hasMoreElements(); )
			{
				BoundingBox bbox = (BoundingBox) iter.nextElement();
				double height = bbox.getHeight();
				double width = bbox.getWidth();
				int ulX = (int)bbox.getUL_X();
				int ulY = (int)bbox.getUL_Y();

				for (hh = 0; hh < height; hh++)
					for (ww = 0; ww < width; ww++)
					{
						xx = ww + ulX;
						xProjection.fillCenterAt(xx);
					}
				for (ww = 0; ww < width; ww++)
					for (hh = 0; hh < height; hh++)
					{
						yy = hh + ulY;
						yProjection.fillCenterAt(yy);
					}
			}
			break;
		}
	}

	/**
	 * Like computeXYProjectionProfilesOfConnectComponentBBoxes, but counts only pixels inside each
	 * atom box whose grabbed value from m_tableImg is below 10.
	 */
	public static void computeXYProjectionProfilesOfPixels(DList atom_dlist, KernelHistogram1D xProjection, KernelHistogram1D yProjection)
	{
		MatrixInt2D pix = null;
		for (int hh = 0, ww = 0, xx, yy; ; )
		{
			pix = ImageUtils.grabPixels(m_tableImg, null, 1, true);
			// for each atom bounding box
			for (Enumeration iter = atom_dlist.elements(); iter.hasMoreElements(); )
			{
				BoundingBox bbox = ((Atom) iter.nextElement()).m_bo.getBBox();
				double height = bbox.getHeight();
				double width = bbox.getWidth();
				int ulX = (int)bbox.getUL_X();
				int ulY = (int)bbox.getUL_Y();

				for (hh = 0; hh < height; hh++)
					for (ww = 0; ww < width; ww++)
					{
						xx = ww + ulX;
						yy = hh + ulY;
						if (pix.get(xx, yy) < 10)
							xProjection.fillCenterAt(xx);
					}
				for (ww = 0; ww < width; ww++)
					for (hh = 0; hh < height; hh++)
					{
						xx = ww + ulX;
						yy = hh + ulY;
						if (pix.get(xx, yy) < 10)
							yProjection.fillCenterAt(yy);
					}
			}
			break;
		}
	}

	
	// collect the row or column delimiters
	public DList collectRCSeparators(RowColSeparator.RCSeparatorType rctype, KernelHistogram1D projProfile)
	{
		DList rcseps = new DList();
		
		// Find the line separators: horizontal ones for rows, vertical ones for columns
		double s; 
		DList lseps = new DList();
		for (Enumeration iter = m_separators.elements(); iter.hasMoreElements(); )
		{
			Separator sep = (Separator) iter.nextElement();
			if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR && sep.getType() == Separator.SEPARATORTYPE.LINE && sep.isHorizontal())
			{
				s = sep.getBBox().getCenter().getYf();
				lseps.add(s);
			}
			if (rctype == RowColSeparator.RCSeparatorType.COLSEPARATOR && sep.getType() == Separator.SEPARATORTYPE.LINE && sep.isVertical())
			{
				s = sep.getBBox().getCenter().getXf();
				lseps.add(s);
			}
		}
		
		// Find the projection profile minima and maxima
		DList binhmins = projProfile.findBinHeightLocalMinima();
		
		DList binhmaxs = projProfile.findBinHeightLocalMaxima();

		// prune the minima
		DList minsTrue;
		if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR)
			minsTrue = pruneProjectProfileLocalMinima(projProfile, binhmins, binhmaxs, Parameters.m_ratioLocalMinimumBinHeightToRowGlobalMaxBinHeight);
		else
			minsTrue = pruneProjectProfileLocalMinima(projProfile, binhmins, binhmaxs, Parameters.m_ratioLocalMinimumBinHeightToColGlobalMaxBinHeight);
		
		// Find the delimiters for the rows or columns
		binhmaxs.insert(0, Double.valueOf(rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR ? m_bbox.getUL_Y() : m_bbox.getUL_X()));	// add the top and bottom (or left and right) of the image into the peak list
		binhmaxs.add((double) (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR ? m_bbox.getLR_Y() : m_bbox.getLR_X()));
		
		int nNumSep = lseps.size();
		int nNumMin = minsTrue.size();
		double[] delimiters = new double[nNumSep + nNumMin];
		for (int i = 0; i < nNumSep; i++)
		{
			delimiters[i] = ((Double) lseps.at(i)).doubleValue();   // prepare for sorting
		}
		for (int i = 0; i < nNumMin; i++)
		{
			delimiters[i + nNumSep] = ((Double) minsTrue.at(i)).doubleValue();
		}
		// pruneDuplicateDelimitersByMinMaxValues scans by position and needs ascending order.
		QuickSort qs = new QuickSort(delimiters);
		qs.sortAscending();
		delimiters = qs.getData();
		
		DList delimiterTrue = pruneDuplicateDelimitersByMinMaxValues(delimiters, binhmaxs, lseps);  // delete useless delimiters

		// remove the first or last delimiter if no atom lies between it and the table boundary
		int nNumTrueDelimiters;
		if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR)
		{
			if (delimiterTrue.size() > 0 && isTopOrBottomBoundaryDelimiter(((Double)delimiterTrue.at(0)).doubleValue(), true))
				delimiterTrue.remove(0); // 0 is the head
			nNumTrueDelimiters = delimiterTrue.size();
			if (nNumTrueDelimiters > 0 && isTopOrBottomBoundaryDelimiter(((Double)delimiterTrue.at(nNumTrueDelimiters-1)).doubleValue(), false))
				delimiterTrue.remove(nNumTrueDelimiters-1);
		}
		else
		{
			if (delimiterTrue.size() > 0 && isLeftOrRightBoundaryDelimiter(((Double)delimiterTrue.at(0)).doubleValue(), true))
				delimiterTrue.remove(0); // 0 is the head
			nNumTrueDelimiters = delimiterTrue.size();
			if (nNumTrueDelimiters > 0 && isLeftOrRightBoundaryDelimiter(((Double)delimiterTrue.at(nNumTrueDelimiters-1)).doubleValue(), false))
				delimiterTrue.remove(nNumTrueDelimiters-1);
		}

		nNumTrueDelimiters = delimiterTrue.size();
		for (int i = 0; i < nNumTrueDelimiters; i++)
		{
			double delimiter = ((Double) delimiterTrue.at(i)).doubleValue();
			
			BoundingBox sepbbox;
			if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR)
				sepbbox = new BoundingBox(m_bbox.getBoundingBoxUpperLeftX(), delimiter, m_bbox.getBoundingBoxLowerRightX(), delimiter);
			else
				sepbbox = new BoundingBox(delimiter, m_bbox.getBoundingBoxUpperLeftY(), delimiter, m_bbox.getBoundingBoxLowerRightY());
			
			Separator.SEPARATORTYPE septype;
			// The type is LINE only when the delimiter exactly equals a line separator centre,
			// which includes a minimum at that same value.
			if (lseps.contains(delimiter))
				septype = Separator.SEPARATORTYPE.LINE;
			else
				septype = Separator.SEPARATORTYPE.WHITESPACE;
			
			double binH = projProfile.binHeightAtX(delimiter);
			double maxBinH = projProfile.findBinHeightMaximum();
			// A low profile at the delimiter means a likely separator. For example, bin 15 with
			// maximum 60 gives 0.75, and an empty bin gives 1.0.
			double prob = 1.0-binH/maxBinH;

			RowColSeparator rcsep = new RowColSeparator(septype, sepbbox, rctype, prob);
			// Every new separator starts on, so rows and columns built straight after use all of
			// them.
			rcsep.setStatus(true);
			rcseps.add(rcsep);
		}
		return rcseps;
	}
	
	public void viewRowBBoxesInDeveloper()
	{
		for (Enumeration iter = m_rows.elements(); iter.hasMoreElements(); )
		{
			RowDescriptor arow = (RowDescriptor) iter.nextElement();
			BoundingBox bbox = arow.getBBox();
			bbox.view(0, s.gray);
		}
	}
	
	public void viewColBBoxesInDeveloper()
	{
		for (Enumeration iter = m_cols.elements(); iter.hasMoreElements(); )
		{
			ColDescriptor acol = (ColDescriptor) iter.nextElement();
			BoundingBox bbox = acol.getBBox();
			bbox.view(0, s.gray);
		}
	}
	
	public void viewAtomBBoxesInRows()
	{
		for (Enumeration iter = m_rows.elements(); iter.hasMoreElements(); )
		{
			RowDescriptor arow = (RowDescriptor) iter.nextElement();
			DList bboxes = arow.getAtomListBBoxes();
			s.viewTokens(bboxes, 0, s.red);
		}
	}
	
	public void viewAtomBBoxesInCols()
	{
		for (Enumeration iter = m_cols.elements(); iter.hasMoreElements(); )
		{
			ColDescriptor acol = (ColDescriptor) iter.nextElement();
			DList bboxes = acol.getAtomListBBoxes();
			s.viewTokens(bboxes, 0, s.pink);
		}
	}
	
	/**
	 * Each cell's text area divided by the total, so the weights sum to 1. Areas 30, 10 and 0 give
	 * 0.75, 0.25 and 0. Returns null when the total is 0.
	 */
	public double[] computeCellWeights()
	{
		// the total number of cells
		int nNumCell = m_cells.size();
		double[] w = new double[nNumCell];
		for (int i = 0; i < nNumCell; i++)
		{
			CellDescriptor acell = (CellDescriptor) m_cells.at(i);
			w[i] = acell.computeTextArea();
		}
		
		double sum = 0.0;
		for (int i = 0; i < nNumCell; i++)
			sum += w[i];
		if (sum == 0.0)
			return null;
		for (int i = 0; i < nNumCell; i++)
			w[i] /= sum;
		
		return w;
	}

	/**
	 * Yields one solution: rows and columns from freshly collected separators, all on, scored by
	 * eval with that same status.
	 */
	public Solution[] EMParsing()
    {
        // initialize the rows and columns from the projection profiles and separators
		initRowsByProjectionProfileAndSeparators();
		initColsByProjectionProfileAndSeparators();
		boolean[] rowSepStatus = collectRowSeparatorStatus();
		boolean[] colSepStatus = collectColSeparatorStatus();

		double score = eval(rowSepStatus, colSepStatus);
		Solution[] solutions = new Solution[1];
		solutions[0] = new Solution(score, rowSepStatus, colSepStatus);
		return solutions;
    }


	/**
	 * Moves every inner boundary to the midpoint between neighbouring rows' or columns' atom
	 * extents, so every atom must already have row and column indices. The table's outer edges are
	 * not moved.
	 */
	public void computeRowColParametersGivenAtomAssignments()
	{
		int nNumOfRows = m_rows.size();
		int nNumOfCols = m_cols.size();
		
		// Row heights
		double dRowBotY = 0.0;
		for (int r = 0; r < nNumOfRows - 1; r++)
		{
			// Rows r and r+1 share the new boundary, which becomes the bottom of one and the top
			// of the other.
			dRowBotY = computeSeperatorOf2Rows(r, r+1);
			RowDescriptor arow = (RowDescriptor) m_rows.at(r);
			arow.getBBox().setBoundingBoxLowerRightY((float)dRowBotY);
			arow = (RowDescriptor) m_rows.at(r+1);
			arow.getBBox().setBoundingBoxUpperLeftY((float)dRowBotY);
		}
		
		// Col widths
		double dColRitX = 0.0;
		for (int c = 0; c < nNumOfCols - 1; c++)
		{
			dColRitX = computeSeperatorOf2Cols(c, c+1);
			ColDescriptor acol = (ColDescriptor) m_cols.at(c);
			acol.getBBox().setBoundingBoxLowerRightX((float)dColRitX);
			acol = (ColDescriptor) m_cols.at(c+1);
			acol.getBBox().setBoundingBoxUpperLeftX((float)dColRitX);
		}
	}
	
	/**
	 * Returns true when any atom changed row or column, so callers can repeat until nothing moves.
	 * An atom whose row and column are both negative is compared against every row and column. An
	 * already assigned atom only looks at its own row or column and the direct neighbours. It
	 * moves only when a neighbour is strictly closer than the distance stored from the earlier
	 * pass.
	 */
	public boolean assignAtomsToRowsAndColsByRCParams()  // RC parameters: m_rows and m_cols
	{
		boolean bAtomIdxChanged = false;
		
		int nNumMaxCol = getNumOfCols();
		int nNumMaxRow = getNumOfRows();

		// assign all atoms to cells
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			
			int nRowIdx = atom.m_rowIdx;  // the row index of atom[i]
			int nColIdx = atom.m_colIdx;  // the col index of atom[i]

			int nPreRowIdx = nRowIdx;
			int nPreColIdx = nColIdx;
			
			if (nRowIdx < 0 && nColIdx < 0)
			{
				// find the row and the column that are closest to the atom
				atom.m_dist2RowAxis = 1e7;
				for (int r = 0; r < nNumMaxRow; r++)
				{
					double dDist = computeVerticalDistanceFromAnAtomToARow(atom, getRowAt(r));
					if (dDist < atom.m_dist2RowAxis)
					{
						atom.m_rowIdx = r;
						atom.m_dist2RowAxis = dDist;
					}
				}
				
				atom.m_dist2ColAxis = 1e7;
				for (int c = 0; c < nNumMaxCol; c++)
				{
					double dDist = computeHorizontalDistanceFromAnAtomToACol(atom, getColAt(c));
					if (dDist < atom.m_dist2ColAxis)
					{
						atom.m_colIdx = c;
						atom.m_dist2ColAxis = dDist;
					}
				}
			}
			else // these atoms have already been assigned to a row or col bucket
			{
				// getRowAt looks rows up by their stored index, so r must match a RowDescriptor
				// idx. constructRowsBySeparators and initRowsByDefault number rows 0..n-1 to keep
				// this true.
				for (int r = Math.max(0, nRowIdx - 1); r <= Math.min(nNumMaxRow-1, nRowIdx + 1); r++)
				{
					double dDist = computeVerticalDistanceFromAnAtomToARow(atom, getRowAt(r));
					if (dDist < atom.m_dist2RowAxis)
					{
						atom.m_rowIdx = r;
						atom.m_dist2RowAxis = dDist;
					}
				}
				
				for (int c = Math.max(0, nColIdx - 1); c <= Math.min(nNumMaxCol-1, nColIdx + 1); c++)
				{
					double dDist = computeHorizontalDistanceFromAnAtomToACol(atom, getColAt(c));
					if (dDist < atom.m_dist2ColAxis)
					{
						atom.m_colIdx = c;
						atom.m_dist2ColAxis = dDist;
					}
				}
			}
			// The atom is taken out of its old row's list before being added to the new one. A row
			// list that already holds it breaks the rule that each atom is listed once, so that
			// case throws.
			if (nPreRowIdx != atom.m_rowIdx)
			{
				bAtomIdxChanged = true;
				if (nPreRowIdx >= 0)
				{
					RowDescriptor preRow = getRowAt(nPreRowIdx);
					preRow.removeAtom(atom);
				}
				if (getRowAt(atom.m_rowIdx).getAtomList().contains(atom))
					throw new IllegalStateException("The atom has been assigned to this row!");
				getRowAt(atom.m_rowIdx).addAtom(atom);
			}
			
			if (nPreColIdx != atom.m_colIdx)
			{
				bAtomIdxChanged = true;
				if (nPreColIdx >= 0)
				{
					ColDescriptor preCol = getColAt(nPreColIdx);
					preCol.removeAtom(atom);
				}
				if (getColAt(atom.m_colIdx).getAtomList().contains(atom))
					throw new IllegalStateException("The atom has been assigned to this column!");
				getColAt(atom.m_colIdx).addAtom(atom);
			}
		}
		
		return bAtomIdxChanged;
	}  // assignAtomsToRowsAndColsByRCParams

	/**
	 * Rebuilds the cells in row-major order, so the cell at row r and column c sits at index
	 * r*numCols + c. For example, with 3 columns, row 2 and column 1 give index 7.
	 */
	public void assignAtomsByRowColParams()
	{
		int nNumMaxCol = getNumOfCols();
		int nNumMaxRow = getNumOfRows();
		
		m_cells = new DList();
		for (int i = 0; i < nNumMaxRow; i++)
		{
			RowDescriptor arow = (RowDescriptor) m_rows.at(i);
			for (int j = 0; j < nNumMaxCol; j++)
			{
				ColDescriptor acol = (ColDescriptor) m_cols.at(j);
				CellDescriptor acell = new CellDescriptor(arow, acol);
				
				m_cells.add(acell);
				arow.m_cells.add(acell);
				acol.m_cells.add(acell);
			}
		}

		// clear all atoms 
		for (int i = 0; i < nNumMaxRow; i++)
		{
			RowDescriptor arow = (RowDescriptor) m_rows.at(i);
			arow.clearAtomList();
		}
		for (int j = 0; j < nNumMaxCol; j++)
		{
			ColDescriptor acol = (ColDescriptor) m_cols.at(j);
			acol.clearAtomList();
		}
		
		// assign all atoms to cells
		for (Enumeration iterator = m_atom_dlist.elements(); iterator.hasMoreElements(); )
		{
			Atom atom = (Atom) iterator.nextElement();
			
			// Rows are matched on the half-open range (top, bottom], so an atom lying exactly on a
			// shared boundary goes to the upper row. An atom that matches no row keeps the
			// m_rowIdx it already had.
			for (int r = 0; r < nNumMaxRow; r++)
				if (atom.getLoc().getYf() > getRowAt(r).getTopY() && atom.getLoc().getYf() <= getRowAt(r).getBottomY())
				{
					atom.m_rowIdx = r;
					getRowAt(r).addAtom(atom);
					break;
				}
			
			// Columns use the same (left, right] rule, so an atom on a shared boundary goes to the
			// left column.
			for (int c = 0; c < nNumMaxCol; c++)
				if (atom.getLoc().getXf() > getColAt(c).getLeftX() && atom.getLoc().getXf() <= getColAt(c).getRightX())
				{
					atom.m_colIdx = c;
					getColAt(c).addAtom(atom);
					break;
				}

			int cellIdx = atom.m_rowIdx*nNumMaxCol + atom.m_colIdx;
			((CellDescriptor) m_cells.at(cellIdx)).addAtom(atom);
		}
	}

	
	// compute the table parsing score
	public double computeTableParsingScore()
	{
		m_tableParsingScore = 0.0;
		
		// 1. compute the score for each cell
		int nNumCells = m_cells.size();
		double cellScore = 0;
		for (int i = 0; i < nNumCells; i++)
		{
			CellDescriptor acell = (CellDescriptor) m_cells.at(i);
			double tmp = acell.computeScore(m_atom_graph);
			cellScore += tmp;
		}
		cellScore /= (double) nNumCells;   // Average cell score
		
		// 2. sum the scores for each row
		double rowScore = 0;
		int nNumRow = m_rows.size();
		for (int i = 0; i < nNumRow; i++)
		{
			RowDescriptor arow = (RowDescriptor) m_rows.at(i);
			double tmp = arow.computeScore(true, m_atom_graph);
			rowScore += tmp;
		}
		rowScore /= (double) nNumRow;
		// With a penalty of 0.1 and 5 rows, the average row score is scaled by exp(-0.5) ≈ 0.607.
		rowScore *= Math.exp(-Parameters.m_penaltyOfNumOfRows*nNumRow);  // penalize the number of rows
		
		// 3. sum the scores for each column
		int nNumCol = m_cols.size();
		double colScore = 0;
		for (int i = 0; i < nNumCol; i++)
		{
			ColDescriptor acol = (ColDescriptor) m_cols.at(i);
			double tmp = acol.computeScore(false, m_atom_graph);
			colScore += tmp;
		}
		colScore /= (double) nNumCol;
		colScore *= Math.exp(-Parameters.m_penaltyOfNumOfCol*nNumCol);  // penalize the number of columns
		
		// Compute the table score as a weighted sum
		m_tableParsingScore = cellScore*Parameters.m_cellScoreWeight+rowScore*Parameters.m_rowScoreWeight+colScore*Parameters.m_colScoreWeight;
		return m_tableParsingScore;
	}
	
	
	
	// evaluate the parsing score by updating the status of the row/col separators
		public double eval(boolean[] rowSepStatus,	boolean[] colSepStatus)
		{
			// the status arrays must match the separators
			int nNumRow = rowSepStatus.length;
			int nNumCol = colSepStatus.length;
			// Status arrays are matched to separators by position, so their lengths must equal the
			// separator counts.
			if (nNumRow != m_row_separators.size() || nNumCol != m_col_separators.size())
				throw new IllegalStateException("The given row/col status do not match the table structure!");
			
			// set the status of the used separators
			for (int i = 0; i < nNumRow; i++)
				((RowColSeparator) m_row_separators.at(i)).setStatus(rowSepStatus[i]);
			for (int i = 0; i < nNumCol; i++)
				((RowColSeparator) m_col_separators.at(i)).setStatus(colSepStatus[i]);

			// update the rows and columns
			constructRowsBySeparators(m_row_separators);
			constructColsBySeparators(m_col_separators);
			assignAtomsByRowColParams();
			double score = computeTableParsingScore();
			return score;
		}

	public static DList collectSeparatorBBoxes(DList listSeps)
	{
		DList sepbboxes = new DList();
		for (Enumeration iterSep = listSeps.elements(); iterSep.hasMoreElements(); )
		{
			BoundingBox bbox = ((Separator) iterSep.nextElement()).getBBox();
			sepbboxes.add(bbox);
		}
		
		return sepbboxes;
	}

	@Override
	public TableGridStructure clone()
	{
		// Only per-instance fields are copied; the static image, atoms, bounding box, profiles and
		// graph remain shared with the original.
		TableGridStructure aclone = new TableGridStructure();
		
		aclone.m_tableParsingScore = m_tableParsingScore;
		aclone.m_rows = Utils.cloneBasicRCDescriptorDList(m_rows);
		aclone.m_cols = Utils.cloneBasicRCDescriptorDList(m_cols);
		aclone.m_cells = Utils.cloneCellDescriptorDList(m_cells);
		
		// copy the row and col separators
		aclone.m_row_separators = Utils.cloneRowColSeparatorDList(m_row_separators);
		aclone.m_col_separators = Utils.cloneRowColSeparatorDList(m_col_separators);
		
		return aclone;
	}
	
	/**
	 * True only when every row and column status matches its separator at the same position.
	 */
	public boolean isRowColSeparatorStateEqual2(boolean[] rowSepStatus, boolean[] colSepStatus)  // whether the separators' status equals the given status
	{
		// the status arrays must match the separators
		int nNumRow = rowSepStatus.length;
		int nNumCol = colSepStatus.length;
		if (nNumRow != m_row_separators.size() || nNumCol != m_col_separators.size())
			throw new IllegalStateException("The given row/col status do not match the table structure!");
		
		// compare the status of the separators
		for (int i = 0; i < nNumRow; i++)
			if (((RowColSeparator) m_row_separators.at(i)).getStatus() != rowSepStatus[i])
				return false;
		for (int i = 0; i < nNumCol; i++)
			if (((RowColSeparator) m_col_separators.at(i)).getStatus() != colSepStatus[i])
				return false;
		return true;
	}

	public boolean[] collectRowSeparatorStatus()
	{
		int nNumSep = m_row_separators.size();
		boolean[] status = new boolean[nNumSep];
		for (int i = 0; i < nNumSep; i++)
			status[i] = ((RowColSeparator) m_row_separators.at(i)).getStatus();
		return status;
	}
	
	public boolean[] collectColSeparatorStatus()
	{
		int nNumSep = m_col_separators.size();
		boolean[] status = new boolean[nNumSep];
		for (int i = 0; i < nNumSep; i++)
			status[i] = ((RowColSeparator) m_col_separators.at(i)).getStatus();
		return status;
	}
	
	/**
	 * Writes into the caller's arrays; separator status itself is unchanged. Each array must be at
	 * least as long as its separator list.
	 */
	public void setFixedRowColSeparatorStatus(boolean[] rowSepStatus, boolean[] colSepStatus)
	{
		int nNumSeps = m_row_separators.size();
		for (int i = 0; i < nNumSeps; i++)
		{
			RowColSeparator asep = (RowColSeparator) m_row_separators.at(i);
			// Line separators are marked on and whitespace ones off.
			if (asep.m_eType == Separator.SEPARATORTYPE.LINE)  // if the separator is an explicit line separator, force it on
				rowSepStatus[i] = true;
			else
				rowSepStatus[i] = false;
		}
		
		nNumSeps = m_col_separators.size();
		for (int i = 0; i < nNumSeps; i++)
		{
			RowColSeparator asep = (RowColSeparator) m_col_separators.at(i);
			if (asep.m_eType == Separator.SEPARATORTYPE.LINE)  // if the separator is an explicit line separator, force it on
				colSepStatus[i] = true;
			else
				colSepStatus[i] = false;
		}
	}

}
