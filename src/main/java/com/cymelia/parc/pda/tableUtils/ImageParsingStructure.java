package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.s;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import jigl.image.BinaryImage;

/**
 * Measurements of one page used for table parsing. The evidence lists have one entry per image row
 * or per image column, and the local-maxima lists hold row or column indices into them.
 */
public class ImageParsingStructure {

	public ArrayList<ITextField> m_textBoxes;
	public float m_lineSpacing;
	public float m_averageTextHeight;

	// estimate of the average word spacing, measured as number of white pixels between the right side of a word and the
	// left side of the next word
	public float m_wordSpacing;

	// Pixel width of all horizontal and vertical lines (printed or scanned) that the image is expected to contain
	public int m_ExpectedWidthOfPrintedLines;

	/**
	 * Number of histogram bins for printed-line widths. Bin i counts runs of width i+1, and wider
	 * runs are counted in the last bin.
	 */
	static final int m_nPixelsMaxLineWidth = 20;
	static final int m_nPixelsMinLineLength = 50;

	// Scales how quickly alignment evidence decays with distance, relative to the average text height.
	private static final int m_AlignmentDistanceNormalizationFactor = 30;

	// only local maxima of alignment probability above this value will be considered as rows
	static final double m_MinAlignmentStrength = 2.0;

	// Evidence, at each row and column, that the row or column is a printed line, measured as the fraction of
	// black line pixels in a neighborhood around it. Note that these values may overlap.
	public ArrayList<Double> m_HorizontalPrintedLineEvidence;
	public ArrayList<Integer> m_RowTopAlignmentLocalMaxima;
	public ArrayList<Integer> m_RowBottomAlignmentLocalMaxima;
	public ArrayList<Double> m_VerticalPrintedLineEvidence;
	public ArrayList<Integer> m_ColLeftAlignmentLocalMaxima;
	public ArrayList<Integer> m_ColRightAlignmentLocalMaxima;

	// Probabilities, at each row and column, that the row or column is a line of text, as measured by alignment of the
	// top or bottom of text boxes at the row or column.
	// Stored as map pixel row -> alignment (suitable for visualization)
    public ArrayList<Double> m_HorizAlignTop;
    public ArrayList<Double> m_HorizAlignBot;
    public ArrayList<Double> m_VertAlignLeft;
    public ArrayList<Double> m_VertAlignRight;

    // regions of white space, in rows and columns, separated by bounding boxes.
    public ArrayList<WhitespaceRegion> m_horizWhitespaceRegions;
    public ArrayList<WhitespaceRegion> m_vertWhitespaceRegions;

    private int m_nImageRows;
    private int m_nImageCols;

	/**
	 * Builds every field from the image. The steps below run in dependency order.
	 */
	public ImageParsingStructure(CColorImage img) {
		m_nImageRows = img.nRows();
		m_nImageCols = img.nCols();

		//get binary image
		Bitmap bmp = new Bitmap(img);
		Bitmap BinaryBmp = bmp.thresholdBitmap();

		ArrayList<Float> hist = CollectionUtils.newArray(m_nPixelsMaxLineWidth, 0.0f);
		Bitmap[] arr = s.linesNolinesSeparation(new Bitmap(img), m_nPixelsMinLineLength);
		Bitmap bitmapHorizontalLines = arr[1];
		// The vertical-line bitmap is rotated so its lines become horizontal runs, which
		// AddHorizontalLineWidthsToHistogram can measure in the same way.
		Bitmap bitmapVerticalLines = arr[2].rotate90(0);
		AddHorizontalLineWidthsToHistogram(bitmapHorizontalLines, hist);
		AddHorizontalLineWidthsToHistogram(bitmapVerticalLines, hist);
		ArrayList<Float> SmoothedHist = CollectionUtils.SmoothedArray(hist, new float []{0.25f, 0.5f, 0.25f});
		// Converts the peak bin index to a width. A peak in bin 2 gives an expected width of 3
		// pixels.
		m_ExpectedWidthOfPrintedLines = CollectionUtils.iMaxElement(SmoothedHist) + 1;

		m_HorizontalPrintedLineEvidence = CalculatePrintedLineEvidence(bitmapHorizontalLines, m_ExpectedWidthOfPrintedLines);
		// This uses the rotated bitmap, so its entries are indexed by rows of the rotated bitmap,
		// which correspond to original image columns.
		m_VerticalPrintedLineEvidence = CalculatePrintedLineEvidence(bitmapVerticalLines, m_ExpectedWidthOfPrintedLines);

		m_textBoxes = TableParsingUtils.runOCR(BinaryBmp);
		m_averageTextHeight = TableParsingUtils.averageTextHeight(m_textBoxes);
		m_lineSpacing = TableParsingUtils.lineSpacing(m_textBoxes);
		m_wordSpacing = TableParsingUtils.wordSpacing(m_textBoxes);

		// Must run after m_textBoxes and m_averageTextHeight are set, because the alignment
		// evidence divides by the average height and asserts that there is at least one box.
		CalculateAlignmentRawProbabilities();

		// Relies on m_averageTextHeight and the image size being set first.
		m_horizWhitespaceRegions = ExtractWhitespaceRegions(new RowDimensionGetter());
		m_vertWhitespaceRegions = ExtractWhitespaceRegions(new ColDimensionGetter());
	}

	/**
	 * Builds the structure from text boxes alone. The image extent is taken from the boxes plus a
	 * 20-pixel margin.
	 */
	public ImageParsingStructure(ArrayList<? extends ITextField> textBoxes) {
		m_nImageRows = TableParsingUtils.maxCoord(textBoxes, new RowDimensionGetter()) + 20;
		m_nImageCols = TableParsingUtils.maxCoord(textBoxes, new ColDimensionGetter()) + 20;

		// No image is available, so the printed line evidence is all zero
		m_ExpectedWidthOfPrintedLines = 5;
		m_HorizontalPrintedLineEvidence = CollectionUtils.newArray(nImageRows(), 0.0);

		m_VerticalPrintedLineEvidence = CollectionUtils.newArray(nImageCols(), 0.0);


		// Copies into a new list, so later changes to the caller's list do not affect m_textBoxes.
		// The boxes themselves are shared.
		m_textBoxes = new ArrayList<ITextField>();
		m_textBoxes.addAll(textBoxes);

		m_averageTextHeight = TableParsingUtils.averageTextHeight(m_textBoxes);
		m_lineSpacing = TableParsingUtils.lineSpacing(m_textBoxes);
		m_wordSpacing = TableParsingUtils.wordSpacing(m_textBoxes);

		CalculateAlignmentRawProbabilities();

		m_horizWhitespaceRegions = ExtractWhitespaceRegions(new RowDimensionGetter());
		m_vertWhitespaceRegions = ExtractWhitespaceRegions(new ColDimensionGetter());

	}

	/**
	 * Smooths each evidence array with a [0.25, 0.5, 0.25] kernel. It then keeps indices that are
	 * local maxima and exceed m_MinAlignmentStrength.
	 */
	void CalculateAlignmentRawProbabilities() {

		// store as row -> alignment (suitable for visualization)
        ArrayList<Double> HorizAlignTop = CollectionUtils.SmoothedArray(
        			GetBoundaryEvidenceByAlignment( new RowTopGetter() ),
        			new double[]{0.25, 0.5, 0.25});
        m_HorizAlignTop = HorizAlignTop;

        // store as row -> alignment (suitable for visualization)
        ArrayList<Double> HorizAlignBot = CollectionUtils.SmoothedArray(
	    			GetBoundaryEvidenceByAlignment( new RowBottomGetter() ),
	    			new double[]{0.25, 0.5, 0.25});
	    m_HorizAlignBot = HorizAlignBot;

	    // Extract local maxima above a certain threshold. These local maxima correspond to likely block boundaries.
	    m_RowTopAlignmentLocalMaxima = new ArrayList<Integer>();
	    m_RowBottomAlignmentLocalMaxima = new ArrayList<Integer>();
	    for (int i = 0; i < HorizAlignTop.size(); i++) {
	    	if (CollectionUtils.bIsLocalMax(HorizAlignTop, i) &&
	    		HorizAlignTop.get(i) > m_MinAlignmentStrength) {
	    		m_RowTopAlignmentLocalMaxima.add(i);
	    	}
	    	if (CollectionUtils.bIsLocalMax(HorizAlignBot, i) &&
		    	HorizAlignBot.get(i) > m_MinAlignmentStrength) {
		    	m_RowBottomAlignmentLocalMaxima.add(i);
		    }
	    }

	    // store as column -> alignment (suitable for visualization)
        ArrayList<Double> VertAlignLeft = CollectionUtils.SmoothedArray(
	        			GetBoundaryEvidenceByAlignment( new ColLeftGetter() ),
	        			new double[]{0.25, 0.5, 0.25});
	    m_VertAlignLeft = VertAlignLeft;

	    // store as column -> alignment (suitable for visualization)
        ArrayList<Double> VertAlignRight = CollectionUtils.SmoothedArray(
		    			GetBoundaryEvidenceByAlignment( new ColRightGetter() ),
		    			new double[]{0.25, 0.5, 0.25});
		m_VertAlignRight = VertAlignRight;

	    // Extract local maxima above a certain threshold. These local maxima correspond to likely block boundaries.
	    m_ColLeftAlignmentLocalMaxima = new ArrayList<Integer>();
	    m_ColRightAlignmentLocalMaxima = new ArrayList<Integer>();
	    for (int i = 0; i < VertAlignLeft.size(); i++) {
	    	if (CollectionUtils.bIsLocalMax(VertAlignLeft, i) &&
	    		VertAlignLeft.get(i) > m_MinAlignmentStrength) {
	    		m_ColLeftAlignmentLocalMaxima.add(i);
	    	}
	    	if (CollectionUtils.bIsLocalMax(VertAlignRight, i) &&
		    	VertAlignRight.get(i) > m_MinAlignmentStrength) {
		    	m_ColRightAlignmentLocalMaxima.add(i);
		    }
	    }

	}





    // The output array has length equal to the number of rows in the image or the number of columns.
    // ArrayList is indexed by row or column, and the data items are measurements of alignment of boxes on that row or column.
	// Note that m_textBoxes is not required to be sorted in any particular order.
    ArrayList<Double> GetBoundaryEvidenceByAlignment(SalientPointCoordGetter dg) {
    	// The getter chooses whether the array length is the row count or the column count.
    	return GetBoundaryEvidenceByAlignment(dg,
    			dg.get(nImageRows(), nImageCols()),
    			m_textBoxes, m_averageTextHeight);
    }

    // Static version so we can call it on subsets of the full set of boxes or on tokens
    // ArrayList is indexed by row or column, and the data items are measurements of alignment of boxes on that row or column.
    // Note that textBoxes is not required to be sorted in any particular order.
    public static <T extends IBoundingBox> ArrayList<Double>
    	GetBoundaryEvidenceByAlignment(SalientPointCoordGetter dg,
    			int nRows,
    			ArrayList<T> textBoxes,
    			float AverageTextHeight) {

    	ArrayList<Double> probs = CollectionUtils.newArray(nRows, 0.0);

        // An empty box list fails here, before any evidence is accumulated.
        EbartAssertions.isTrue(!textBoxes.isEmpty(), "");
        for (int i = 0; i < textBoxes.size(); i++ ) {
        	// coord may lie outside [0, nRows). It still adds decaying evidence to nearby entries,
        	// because only c is used as an index.
        	int coord = dg.coord( textBoxes.get(i) );
        	for (int c = 0; c < probs.size(); c++ ) {
        		double p = probs.get(c);
        		probs.set(c, p + Math.exp( -m_AlignmentDistanceNormalizationFactor * Math.abs(c - coord) / AverageTextHeight ));
        	}
        }

        return probs;
    }

    // Returns the fraction of line pixels in a neighborhood of width ExpectedWidthOfPrintedLines around each row
    private static ArrayList<Double> CalculatePrintedLineEvidence(Bitmap bmp, int ExpectedWidthOfPrintedLines) {
    	ArrayList<Double> ret = CollectionUtils.newArray(bmp.nRows(), 0.0);

    	// a printed line of width 2*r+1 will be counted by the neighborhood of pixels [-r, r]

    	int radius = ExpectedWidthOfPrintedLines/2;

    	// an upper bound on the number of black pixels observed in a neighborhood around this row
    	long nMaxPossibleBlackPixels = bmp.nCols() * (2 * radius + 1);

    	// The bitmap must wrap a jigl BinaryImage, or the cast throws ClassCastException.
    	byte[][] binary_data = ((BinaryImage)bmp.getJiglImage()).getData();

		for (int iCandidateRow = 0; iCandidateRow < bmp.nRows(); iCandidateRow++) {
			int nBlackPixels = 0;
			for (int r = Math.max(0, iCandidateRow - radius);
					 r <= Math.min(bmp.nRows() - 1, iCandidateRow + radius); r++) {
				for (int c = 0; c < bmp.nCols(); c++) {
					if (binary_data[r][c] == 1) {
						nBlackPixels++;
					}
				}
			}

			ret.set(iCandidateRow, 1.0 * nBlackPixels / nMaxPossibleBlackPixels);
		}

    	return ret;
	}

	/**
	 * Scans each column from top to bottom and records the length of every run of non-zero pixels.
	 * That length is the thickness of a horizontal line.
	 */
	private static void AddHorizontalLineWidthsToHistogram(Bitmap bitmap, ArrayList<Float> hist) {
		EbartAssertions.isTrue(bitmap.getJiglImage() instanceof BinaryImage, "bitmap must be binary at this point");
		byte[][] binary_data = ((BinaryImage)bitmap.getJiglImage()).getData();
		for (int c = 0; c < bitmap.nCols(); c++) {
			boolean bBlackLine = false;
			int CurrWidth = 0;
			// Runs one step past the last row so that a run touching the bottom edge is still
			// closed and counted.
			for (int r = 0; r <= bitmap.nRows(); r++) {

				// if black line, look for end of line
				if (bBlackLine) {
					if (r < bitmap.nRows() && binary_data[r][c] != 0) {
						CurrWidth++;
					}
					else {
						int iBin = CurrWidth - 1;
						EbartAssertions.isTrue(iBin >= 0, "if width is 0, then bBlackLine should be false");
						// Widths beyond the last bin are clamped. With 20 bins, a width of 25 goes
						// into bin 19.
						if (iBin >= hist.size() ) { iBin = hist.size() - 1; }
						EbartAssertions.isTrue(iBin >= 0, "if width is 0, then bBlackLine should be false");
						hist.set(iBin, hist.get(iBin) + 1.0f);

						bBlackLine = false;
						CurrWidth = 0;
					}
				}
				else {
					if (r < bitmap.nRows() && binary_data[r][c] != 0) {
						bBlackLine = true;
						CurrWidth = 1;
					}
				}
			}
		}
	}

	// TODO: allow the boundaries to be items other than textboxes
    private ArrayList<WhitespaceRegion> ExtractWhitespaceRegions(DimensionGetter dg) {
    	// Always uses the soft variant.
    	return ExtractWhitespaceRegionsUsingBoxesSoft(dg);
    }

    // Note that whitespace regions are a closed interval, i.e., both the first pixel and last pixel are white/free.
	private ArrayList<WhitespaceRegion> ExtractWhitespaceRegionsUsingBBoxesHard(DimensionGetter dg) {

		// Extract the horizontal boundaries of the material
    	int left = -1;
    	int right = -1;

    	for (int i = 0; i < m_textBoxes.size(); i++) {
    		IBoundingBox bbox = m_textBoxes.get(i).getBBox();
    		int CurrLeft = dg.SmallerCoord(bbox);
    		int CurrRight = dg.LargerCoord(bbox);

    		if (left < 0 || CurrLeft < left) {
    			left = CurrLeft;
    		}
    		if (right < 0 || CurrRight > right) {
    			right = CurrRight;
    		}
    	}

    	// For every pixel line on the specified dimension, this is set to true if it is free of text
    	ArrayList<Boolean> bLineIsFree = CollectionUtils.newArray( dg.get(nImageRows(), nImageCols()), true);

    	for (int i = 0; i < left; i++) {
    		bLineIsFree.set(i, false);
    	}
    	for (int i = right + 1; i < bLineIsFree.size(); i++) {
    		bLineIsFree.set(i, false);
    	}

    	for (int i = 0; i < m_textBoxes.size(); i++) {
    		IBoundingBox bbox = m_textBoxes.get(i).getBBox();
    		int CurrLeft = dg.SmallerCoord(bbox);
    		int CurrRight = dg.LargerCoord(bbox);
    		
    		// Every box extent must lie within the array bounds, or set() throws.
    		for (int j = CurrLeft; j <= CurrRight; j++) {
    			bLineIsFree.set(j, false);
    		}

    	}

    	ArrayList<WhitespaceRegion> ret = new ArrayList<WhitespaceRegion>();
    	// Now extract the contiguous intervals of free lines
    	for (int i = 0; i < bLineIsFree.size(); ) {
    		// Find the first free point
    		while (i < bLineIsFree.size() && !bLineIsFree.get(i)) { i++; }
    		if  (i >= bLineIsFree.size() ) { break; }

    		WhitespaceRegion reg = new WhitespaceRegion();
    		reg.m_FirstPixel = i;

    		int j;
    		for (j = i + 1; j < bLineIsFree.size() && bLineIsFree.get(j); j++) { }
    		reg.m_LastPixel = j - 1;

    		ret.add(reg);

    		i = j;
    	}

    	return ret;
    }

    /**
     * Only lines between the smallest and largest box centers can be free.
     */
    private ArrayList<WhitespaceRegion> ExtractWhitespaceRegionsUsingBoxesSoft(DimensionGetter dg) {
    	// A white region is defined as a row or column that is "mostly free of text". Mostly, in this case, means an expectation of
    	// less than 20% of the average text height. So a bounding box is allowed to intersect a white region by up to 10% of the average
    	// text height (10% because it is allowed to intrude from either side).


    	// Note: unlike ExtractWhitespaceRegionsUsingBBoxesHard(), this algorithm expects that the boxes aren't just nearly-aligned; they
    	// really are aligned (because they've been pruned to equalize their extents in the relevant dimension). This is why it's okay
    	// to simplify the bbox to its center point.

    	// Find the range of rows or columns relevant to whitespace

    	int left = -1;
    	int right = -1;

    	for (int i = 0; i < m_textBoxes.size(); i++) {
    		IBoundingBox bbox = m_textBoxes.get(i).getBBox();
    		int curr = (dg.SmallerCoord(bbox) + dg.LargerCoord(bbox)) / 2;

    		if (left < 0 || curr < left) {
    			left = curr;
    		}
    		if (right < 0 || curr > right) {
    			right = curr;
    		}
    	}
    	// Lines before 'left' and after 'right' are never considered free

    	ArrayList<Double> fractionBboxesIntersecting = CollectionUtils.newArray( 
    			dg.get(nImageRows(), nImageCols()), 0.0);
    	for (int r = left; r <= right; r++) {
        	for (int i = 0; i < m_textBoxes.size(); i++) {
        		IBoundingBox bbox = m_textBoxes.get(i).getBBox();

        		int CurrLeft = dg.SmallerCoord(bbox);
        		int CurrRight = dg.LargerCoord(bbox);

        		if (r >= CurrLeft && r <= CurrRight) {
        			// Depth of r inside the box, measured from the nearer edge. Boxes up to twice
        			// the average height never reach the cap.
        			int IntersectionSize = Math.min(r - CurrLeft + 1,
        					                        CurrRight - r + 1);
        			if (IntersectionSize > m_averageTextHeight) {
        				IntersectionSize = Math.round(m_averageTextHeight);
        			}

        			// With an average height of 10 and a box covering 100..109, row 100 adds 0.1
        			// and stays free, while row 101 adds 0.2 and does not.
        			fractionBboxesIntersecting.set(r, fractionBboxesIntersecting.get(r) + 1.0 * IntersectionSize / m_averageTextHeight);
        		}
        	}
    	}

    	// This is the same list object, so the 0.2 threshold is applied to unsmoothed values.
    	ArrayList<Double> fractionBboxesIntersectingSmooth = fractionBboxesIntersecting;

    	ArrayList<Boolean> bLineIsFree = CollectionUtils.newArray( fractionBboxesIntersectingSmooth.size(), false);

    	for (int r = left; r <= right; r++) {
    		if (fractionBboxesIntersectingSmooth.get(r) < 0.2) {
    			bLineIsFree.set(r, true);
    		}
    	}

    	ArrayList<WhitespaceRegion> ret = new ArrayList<WhitespaceRegion>();
    	// Now extract the contiguous intervals of free lines
    	for (int i = 0; i < bLineIsFree.size(); ) {
    		// Find the first free point
    		while (i < bLineIsFree.size() && !bLineIsFree.get(i)) { i++; }
    		if  (i >= bLineIsFree.size() ) { break; }

    		WhitespaceRegion reg = new WhitespaceRegion();
    		reg.m_FirstPixel = i;

    		int j;
    		for (j = i + 1; j < bLineIsFree.size() && bLineIsFree.get(j); j++) { }
    		reg.m_LastPixel = j - 1;

    		ret.add(reg);

    		i = j;
    	}

    	return ret;

    }

    /**
     * Updates only the line and word spacing from a fresh OCR pass. The boxes, average height,
     * alignment and whitespace fields keep their values from construction.
     */
    public void ReestimateSpacings(BufferedImage bimg) {

		//get binary image
		CColorImage img = new CColorImage(bimg);
		Bitmap bmp = new Bitmap(img);
		Bitmap BinaryBmp = bmp.thresholdBitmap();

    	ArrayList<ITextField> textBoxes = TableParsingUtils.runOCR(BinaryBmp);

		m_lineSpacing = TableParsingUtils.lineSpacing(textBoxes);
		m_wordSpacing = TableParsingUtils.wordSpacing(textBoxes);
    }

    public int nImageRows() {
    	return m_nImageRows;
    }
    public int nImageCols() {
    	return m_nImageCols;
    }

}
