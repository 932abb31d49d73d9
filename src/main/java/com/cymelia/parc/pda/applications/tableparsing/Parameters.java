package com.cymelia.parc.pda.applications.tableparsing;

/**
 * All fields are public static and not final. An assignment anywhere changes the value for every
 * later caller in the same process.
 */
public class Parameters 
{
	/**
	 * A set of parameters needed for algorithms: TO BE TUNED
	 *
	 */

	// ---- -----Connected component minimum size
	public static int m_connectComponentMinHeightThre = 5;   // In pixels
	public static int m_connectComponentMinWidthThre = 1;    // In pixels

	// ---- -----Histogram smoothing kernel size 
	// ---- -----TO BE TUNED
	public static int m_histogramSmoothingKernelSize = 3;

	// ---- -----Image binarization for STROKE page: the threshold of pixel's RGB to decide on/off pixels
	public static int m_imageBinarizationThre = 10;        // TO BE TUNED
	
	// ---- -----Line separators' states change-to-OFF run length threshold for STROKE page
	public static int m_lineSeparatorRunLengthThre = 100;
	
	// ---- -----Weighted factor to balance row and column edges
	public static double m_edgeLengthFactorHorizontal = 0.8;
	/**
	 * The horizontal and vertical factors are set separately, so row and column edges are weighed
	 * differently.
	 */
	public static double m_edgeLengthFactorVertical   = 0.1;
	
	public static double m_balanceEdgeLengthProfileBinHeight = 0.25;   // It is in pixel unit in the case for Abby XML, which is the avg height
	
	/**
	 * The row and column ratios differ, so row and column minima are held to different thresholds.
	 */
	public static double m_ratioLocalMinimumBinHeightToRowGlobalMaxBinHeight = 0.3;
	public static double m_ratioLocalMinimumBinHeightToColGlobalMaxBinHeight = 0.1;  // used for printed table 
	
	// ---- -----TO BE TUNED
	public static double m_atomVerticalAlignmentInTextline = 0.8;    // textline
	public static double m_atomHorizontalGapInTextline = 0.8;        // textline
	public static double m_emptyCellScore = 0.5;                     // textline, taken as a penalty --- increase it to allow more empty cells
	public static double m_textlineVerticalAlignmentSTD = 0.2;       // textline
	public static double m_2textlinesBigGap = 0.6;                   // textblock
	public static double m_textlineAcrossCellBBox = 0.9;             // textblock
	public static double m_textBlockAlignmentInCell = 0.7;           // textblock
	public static double m_edgeWeightCutByCellBoundary = 0.2;        // textblock
	
	public static double m_edgeWeightCutThre = 0.5;                  // textblock
	
	public static double m_textblockAlignmentSTD = 0.3;            // textblock rowDescriptorClusterScore
	
	public static double m_cuttingEdgeWeight = 0.7;  // textblock     // TO BE TUNED

	public static double m_nbrCellTextlineProximity = 0.6;
	public static double m_singleNonEmptyCellPenalty = 0.01;
	public static double m_penaltyOfNumOfRows = 0.0;
	public static double m_penaltyOfNumOfCol = 0.0;
	
	// ---- ----- For computeWeightedTableScore()
	public static double m_cellScoreWeight = 1.0;
	public static double m_rowScoreWeight = 1.0;
	public static double m_colScoreWeight = 1.0;
}
