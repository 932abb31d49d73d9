package com.cymelia.parc.pda.applications.tableparsing_old;

/**
 * Tuning constants for table parsing. Every field is public, static and not final, so a change
 * made at run time is seen by every user in the process from then on.
 */
public class Parameters {

	// Parameters Related to preprocessing.
	public static int m_connectComponentMinHeightThre = 5;

	// The minimum width of the connected component by removing ruling line and
	// loops on top is set to be 1 instead of 3.
	public static int m_connectComponentMinWidthThre = 1;

	// It is better to have a median filter instead of mean filter.
	public static int m_histogramSmoothingKernelSize = 3;

	// Need to tune (i.e. parameterize this.) -- be more conservative on big
	// text.
	public static int m_imageBinarizationThre = 10;

	public static int m_lineSeparatorRunLengthThre = 100;

	// Row/column tuning parameters
	public static double m_edgeLengthFactorHorizontal = 0.8;

	public static double m_edgeLengthFactorVertical = 0.1;

	public static double m_balanceEdgeLengthProfileBinHeight = 0.25;

	public static double m_ratioLocalMinimumBinHeightToRowGlobalMaxBinHeight = 0.3;

	public static double m_ratioLocalMinimumBinHeightToColGlobalMaxBinHeight = 0.1;

	// Textline tuning parameters.
	public static double m_atomVerticalAlignmentInTextline = 0.8;

	public static double m_atomHorizontalGapInTextline = 0.8;

	// Grid tuning parameters.
	public static double m_emptyCellScore = 0.5;

	public static double m_textlineVerticalAlignmentSTD = 0.2;

	public static double m_2textlinesBigGap = 0.6;

	public static double m_textlineAcrossCellBBox = 0.9;

	public static double m_textBlockAlignmentInCell = 0.7;

	public static double m_edgeWeightCutByCellBoundary = 0.2;

	public static double m_edgeWeightCutThre = 0.5;

	public static double m_textblockAlignmentSTD = 0.3;

	public static double m_cuttingEdgeWeight = 0.7;

	public static double m_nbrCellTextlineProximity = 0.6;

	// Separate penalty weight for single non-empty cells.
	public static double m_singleNonEmptyCellPenalty = 0.01;

	// These two penalty factors has the unit of per score.
	// TODO: Heavy penalty applied to longer grid layout.
	public static double m_penaltyOfNumOfRows = 0.0;

	public static double m_penaltyOfNumOfCol = 0.0;

	// Grid Heuristics Penalty Cost Weights.
	public static double m_cellScoreWeight = 1.0;

	public static double m_rowScoreWeight = 1.0;

	public static double m_colScoreWeight = 1.0;
}
