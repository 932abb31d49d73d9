/*
 * Matches a test page against a reference page by aligning their near-horizontal and near-vertical
 * COs and scoring each alignment with distance transforms. Extraction filters the COs into a
 * horizontal list sorted top to bottom and a vertical list sorted left to right, and later steps
 * rely on that order. One path pairs COs across the pages, turns each pair into two points, drops
 * outlier points and estimates a test-to-reference matrix. It then scores transformed test COs on
 * reference distance transforms (forward) and reference COs on distance transforms of the
 * transformed test COs (backward). The computeMatch path instead tries a transform for every
 * pairing of leading CO locations, keeps the forward results in a BottomNList, re-scores the
 * leading ones backward and averages the first forward and first backward scores. All tuning
 * values are static fields, set one by one or through setExperiment, so every caller in the
 * process shares them.
 */
package com.cymelia.parc.pda.applications.alignmentmatch;

import com.lanbetix.pda.CollectionUtils.BottomNList;
import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.stats.StatsComputer1D;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.DistanceTransform;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.math.Transforms;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Alignment based curvilinear object matching algorithm based on distance transforms.
 */
public final class MatchByAlignment {

	///////////////////////////////////////////////////////////////////////////////////////
	// Image processing parameters
	///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This threshold determines how much deviation from a line segment determines that a segment is not a line, radians 
	 */
	private static float ms_orientationTolerance = (float) (Math.PI / 60.0f);

	/**
	 * Minimum length of CO for it to be included into horizontal and vertical lines lists
	 */
	private static int ms_minimumCOLength = 40;

	/**
	 * Aspect ratio to test line thickness
	 */
	private static float ms_aspectRatioThreshold = (float) 0.3;

	/**
	 * Parameter that tests for curve closure
	 */
	private static float ms_closedCurvatureThreshold = -1.0f;

	/**
	 * left edge screening parameter
	 */
	private static float ms_leftEdgeThreshold = -1.0f;
	
	/**
	 * top edge screening parameter
	 */
	private static float ms_topEdgeThreshold = -1.0f;
	
	/**
	 * right edge screening parameter
	 */
	private static float ms_rightEdgeThreshold = -1.0f;
	
	/**
	 * bottom edge screening parameter
	 */
	private static float ms_bottomEdgeThreshold = -1.0f;

	///////////////////////////////////////////////////////////////////////////////////////
	// Matching algorithm parameters
	///////////////////////////////////////////////////////////////////////////////////////

	private static int ms_numHorizontalCandidates = 1;
	/**
	 * Together with ms_numHorizontalCandidates, sets how many leading entries of each sorted list
	 * the candidate loops in generateTestByForwardEvaluation pair up, and the minimum list sizes
	 * demanded before matching. The loop count grows with the square of each value: 9 and 5 give
	 * 9*5*9*5 = 2025 transform estimates.
	 */
	private static int ms_numVerticalCandidates = 1;
	/**
	 * Cap on accepted CO pairs per search direction in findHorizontalPointCorrespondence and
	 * findVerticalPointCorrespondence. Each accepted pair later yields two points, so the default
	 * of 4 allows up to 8 points per direction before duplicates are dropped.
	 */
	private static int ms_max_num_correspodence_points = 4;
	/**
	 * Divides the full turn into equal steps for the multiple-orientation path. The default 4
	 * gives a step of 2π/4 = π/2, so orientation k rotates the test COs by k*π/2.
	 */
	private static int ms_numAngleStepTests = 4;
	/**
	 * Number of test orientations tried. Any value above 1 routes forward evaluation, backward
	 * evaluation and debug viewing through the multiple-orientation variants, while 1 uses the
	 * unrotated single-orientation ones.
	 */
	private static int ms_numOrientationTests = 1;
	/**
	 * Capacity passed to every BottomNList of results, and the number of forward results that the
	 * backward pass re-evaluates.
	 */
	private static int ms_numTopCandidatesToEvaluate = 6;
	/**
	 * Cost returned, or stored as backward score, whenever a match cannot be computed, so that a
	 * failure reads as a very high cost next to real average distances.
	 */
	public static float ms_maxScore = 100000.0f;
	public static float[][] ms_hor_ref_dt = null;
	public static float[][] ms_ver_ref_dt = null;
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Debug
	///////////////////////////////////////////////////////////////////////////////////////

	private static boolean ms_debug = false;

	///////////////////////////////////////////////////////////////////////////////////////
	// Correspondence and alignment estimation parameters
	///////////////////////////////////////////////////////////////////////////////////////

	private static float ms_alignmentEstimationThreshold = 1000000.0f;
	/**
	 * Parameter to remove correspondence point pairs whose CO are too short
	 */
	private static float ms_minCorrespondenceCOLength = 300.0f;
	/**
	 * Minimum value of computeLengthAndDistanceCorrespondenceScore, which lies in [0,1], for a
	 * test CO to be accepted as a reference CO's partner.
	 */
	private static float ms_correspondenceRejectionThreshold = (float) 0.5;
	/**
	 * Convergence tolerance, and on the next line the iteration cap, handed to
	 * Transforms.estimateIterativeOrthogonalTransformation by both matrix estimators.
	 */
	private static float ms_iterativeTransformEstimationThreshold = 0.0001f;
	private static int ms_maxNumberOfIterations = 10;
	/**
	 * computeSingleMatch drops any result whose forward average distance is above this value, so
	 * the backward pass never runs for it.
	 */
	private static float ms_forwardEvaluationThreshold = 50.0f;
	/**
	 * Largest per-axis offset that haveNearLocations allows between a reference CO location and a
	 * test CO location. With 100, dx = 100 is accepted and dx = 101 is rejected.
	 */
	private static int ms_maxCorrepondenceTranslation = 100;
	/**
	 * Number of curve points stepped in from each end when getPointCorrespondenceAtEnds picks its
	 * points, so the points come from inside each curve rather than from its first or last point.
	 */
	private static int ms_distanceToCAEnds = 50;

	///////////////////////////////////////////////////////////////////////////////////////
	// Outlier removal parameters
	///////////////////////////////////////////////////////////////////////////////////////
	
	public static float ms_iqr_scaling_coefficient = 1.5f;
	/**
	 * Half-width of the keep band, in standard deviations, for the mean/std outlier filters. With
	 * mean 5 and standard deviation 2 the band is 5 ± 3, that is 2 to 8.
	 */
	public static double ms_std_scaling_coefficient = 1.5;
	/**
	 * Points, not pairs, that must remain after outlier removal in each orientation (or in total
	 * when no orientation flags are given) for alignment estimation to go ahead.
	 */
	public static final int ms_min_number_corresponding_points = 3;
	/**
	 * Accepted CO pairs needed in each orientation by findPointCorrespondence. Two pairs give four
	 * points per orientation.
	 */
	public static final int ms_min_number_correspoinding_pairs = 2;
	/**
	 * Selects the filter in removeOutliers: 0 uses mean/std on point distances, 1 and 2 the
	 * interquartile range on distances, 3 mean/std per orientation, 4 and 5 the interquartile
	 * range per orientation. Any other value skips removal.
	 */
	private static int ms_outlier_detection_method = 3;
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Setter and Getter methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	public static void setOrientationTolerance(float orientationTolerance) {
		// Every setter writes a static field, so a change affects all later matches in the
		// process. setExperiment overwrites several of these fields at once and can undo earlier
		// individual changes.
		MatchByAlignment.ms_orientationTolerance = orientationTolerance;
	}

	public static float getOrientationTolerance() {
		return ms_orientationTolerance;
	}

	public static void setMinimumCOLength(int minimumCOLength) {
		MatchByAlignment.ms_minimumCOLength = minimumCOLength;
	}

	public static int getMinimumCOLength() {
		return ms_minimumCOLength;
	}

	public static void setAspectRatioThreshold(float aspectRatioThreshold) {
		MatchByAlignment.ms_aspectRatioThreshold = aspectRatioThreshold;
	}

	public static float getAspectRatioThreshold() {
		return ms_aspectRatioThreshold;
	}

	public static void setClosedCurvatureThreshold(float closedCurvatureThreshold) {
		MatchByAlignment.ms_closedCurvatureThreshold = closedCurvatureThreshold;
	}

	public static float getClosedCurvatureThreshold() {
		return ms_closedCurvatureThreshold;
	}

	public static void setLeftEdgeThreshold(float leftEdgeThreshold) {
		MatchByAlignment.ms_leftEdgeThreshold = leftEdgeThreshold;
	}

	public static float getLeftEdgeThreshold() {
		return ms_leftEdgeThreshold;
	}

	public static void setTopEdgeThreshold(float topEdgeThreshold) {
		MatchByAlignment.ms_topEdgeThreshold = topEdgeThreshold;
	}

	public static float getTopEdgeThreshold() {
		return ms_topEdgeThreshold;
	}

	public static void setRightEdgeThreshold(float rightEdgeThreshold) {
		MatchByAlignment.ms_rightEdgeThreshold = rightEdgeThreshold;
	}

	public static float getRightEdgeThreshold() {
		return ms_rightEdgeThreshold;
	}

	public static void setBottomEdgeThreshold(float bottomEdgeThreshold) {
		MatchByAlignment.ms_bottomEdgeThreshold = bottomEdgeThreshold;
	}

	public static float getBottomEdgeThreshold() {
		return ms_bottomEdgeThreshold;
	}

	public static void setNumHorizontalCandidates(int numHorizontalCandidates) {
		MatchByAlignment.ms_numHorizontalCandidates = numHorizontalCandidates;
	}

	public static int getNumHorizontalCandidates() {
		return ms_numHorizontalCandidates;
	}

	public static void setNumVerticalCandidates(int numVerticalCandidates) {
		MatchByAlignment.ms_numVerticalCandidates = numVerticalCandidates;
	}

	public static int getNumVerticalCandidates() {
		return ms_numVerticalCandidates;
	}

	/**
	 * A negative value lets the correspondence searches try every reference CO. Zero makes those
	 * searches return null instead of a list.
	 */
	public static void setEdgeMaxNumCorrespondencePoints(int max_num_correspodence_points) {
		MatchByAlignment.ms_max_num_correspodence_points = max_num_correspodence_points;
	}

	public static int getEdgeMaxNumCorrespondencePoints() {
		return ms_max_num_correspodence_points;
	}

	public static void setNumAngleStepTests(int numAngleStepTests) {
		MatchByAlignment.ms_numAngleStepTests = numAngleStepTests;
	}

	public static int getNumAngleStepTests() {
		return ms_numAngleStepTests;
	}

	public static void setNumOrientationTests(int numOrientationTests) {
		MatchByAlignment.ms_numOrientationTests = numOrientationTests;
	}

	public static int getNumOrientationTests() {
		return ms_numOrientationTests;
	}

	public static void setNumTopCandidatesToEvaluate(int numTopCandidatesToEvaluate) {
		MatchByAlignment.ms_numTopCandidatesToEvaluate = numTopCandidatesToEvaluate;
	}

	public static int getNumTopCandidatesToEvaluate() {
		return ms_numTopCandidatesToEvaluate;
	}

	public static void setDebugOn(boolean debug) {
		MatchByAlignment.ms_debug = debug;
	}

	public static boolean isDebugOn() {
		return ms_debug;
	}

	public static void setAlignmentEstimationThreshold(float alignmentEstimationThreshold) {
		MatchByAlignment.ms_alignmentEstimationThreshold = alignmentEstimationThreshold;
	}
	
	public float getAlignmentEstimationThreshold() {
		return ms_alignmentEstimationThreshold;
	}
	
	public static void setMinCorrespondenceCOLength(float minCorrespondenceCOLength) {
		MatchByAlignment.ms_minCorrespondenceCOLength = minCorrespondenceCOLength;
	}
	
	public static float getMinCorrespondenceCOLength() {
		return ms_minCorrespondenceCOLength;
	}

	public static void setCorrespondenceRejectionThreshold(float correspondenceRejectionTrhreshold) {
		MatchByAlignment.ms_correspondenceRejectionThreshold = correspondenceRejectionTrhreshold;
	}

	public static float getCorrespondenceRejectionThreshold() {
		return ms_correspondenceRejectionThreshold;
	}

	public static void setIterativeTransformEstimationThreshold(float iterativeTransformEstimationThreshold) {
		MatchByAlignment.ms_iterativeTransformEstimationThreshold = iterativeTransformEstimationThreshold;
	}

	public static float getIterativeTransformEstimationThreshold() {
		return ms_iterativeTransformEstimationThreshold;
	}
	
	public static void setMaxNumberOfIterations(int maxNumberOfIterations) {
		MatchByAlignment.ms_maxNumberOfIterations = maxNumberOfIterations;
	}

	public static int getMaxNumberOfIterations() {
		return ms_maxNumberOfIterations;
	}

	public static void setForwardEvaluationThreshold(float forwardEvaluationThreshold) {
		MatchByAlignment.ms_forwardEvaluationThreshold = forwardEvaluationThreshold;
	}

	public static float getForwardEvaluationThreshold() {
		return ms_forwardEvaluationThreshold;
	}

	public static void setMaxCorrepondenceTranslation(int maxCorrepondenceTranslation) {
		MatchByAlignment.ms_maxCorrepondenceTranslation = maxCorrepondenceTranslation;
	}

	public static int getMaxCorrepondenceTranslation() {
		return ms_maxCorrepondenceTranslation;
	}

	public static void setDistanceToCAEnds(int distanceToCAEnds) {
		MatchByAlignment.ms_distanceToCAEnds = distanceToCAEnds;
	}

	public static int getDistanceToCAEnds() {
		return ms_distanceToCAEnds;
	}

	public static void setOutlierDetectionMethod(int outlier_detection_method) {
		MatchByAlignment.ms_outlier_detection_method = outlier_detection_method;
	}

	public static int getOutlierDetectionMethod() {
		return ms_outlier_detection_method;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Experiment bundles
	///////////////////////////////////////////////////////////////////////////////////////

	public enum Experiment {AMADENTAL, DOCINTERACTIONS};
	
	public static Experiment ms_experiment = Experiment.AMADENTAL;
	
	public static Experiment getExperiment() {
		return ms_experiment;
	}
	
	public static void setExperiment(String experiment) {
		// Enum.valueOf needs the exact constant name, such as "AMADENTAL". Any other string throws
		// IllegalArgumentException before any parameter is changed.
		Experiment exp = Experiment.valueOf(experiment);
		setExperiment(exp);
	}

	public static void setExperiment(Experiment experiment) {
		// Each bundle sets the CO filters, the edge thresholds and the candidate and orientation
		// counts together. Correspondence and estimation thresholds such as
		// ms_minCorrespondenceCOLength keep their current values.
		switch (experiment) {
		case AMADENTAL: {
			setOrientationTolerance((float) (Math.PI / 60.0f));
			// A negative value turns the length filter off, because
			// filterCOsByLengthApectAndCurvature only applies filters whose threshold is >= 0. The
			// aspect-ratio and closed-curve filters are turned off the same way.
			setMinimumCOLength(-1);
			setAspectRatioThreshold(-1.0f);
			setClosedCurvatureThreshold(-1.0f);
			setNumHorizontalCandidates(9);
			setNumVerticalCandidates(5);
			setNumOrientationTests(1);
			// These thresholds turn on location filtering. Horizontal COs are split at y = 12 and
			// at height - 13, and vertical COs at x = 8 and at width - 12. For example, a
			// 1000-pixel-high page is cut at 987.
			setLeftEdgeThreshold(8.0f);
			setTopEdgeThreshold(12.0f);
			setRightEdgeThreshold(12.0f);
			setBottomEdgeThreshold(13.0f);

			// ms_experiment is only updated inside a recognized case, so the default branch keeps
			// reporting the previous bundle.
			ms_experiment = experiment;
			break;
		}

		case DOCINTERACTIONS:
			setOrientationTolerance((float) (Math.PI / 60.0f));
			setMinimumCOLength(40);
			setAspectRatioThreshold((float) 0.3);
			setClosedCurvatureThreshold(-1.0f);
			setNumHorizontalCandidates(5);
			setNumVerticalCandidates(10);
			// Two orientation tests turn on the multiple-orientation path, which rotates the test
			// COs by 0 and by one angle step (π/2 with the default four steps).
			setNumOrientationTests(2);
			setLeftEdgeThreshold(-1.0f);
			setTopEdgeThreshold(-1.0f);
			setRightEdgeThreshold(-1.0f);
			setBottomEdgeThreshold(-1.0f);

			ms_experiment = experiment;
			break;

		default:
			DebugOutput.println("Unknown experiment bundle: " + experiment.toString());
			DebugOutput.println("Using default set to: " + ms_experiment);
			break;
		}
		
		// MatchByAlignmentImageProcessing receives the same bundle on every path, including the
		// default branch.
		MatchByAlignmentImageProcessing.setExperiment(experiment);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Main methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static MatchByAlignmentResult computeSingleMatch(String ref_name, String tst_name) {
		// Both images are loaded from their names, and the names then serve as identifiers of the
		// two line sets.
		Bitmap ref_bitmap = Util.loadImageReturnBitmap(ref_name);
		Bitmap tst_bitmap = Util.loadImageReturnBitmap(tst_name);
		return computeSingleMatch(ref_name, ref_bitmap, tst_name, tst_bitmap);
	}

	public static MatchByAlignmentResult computeSingleMatch(String ref_name, Bitmap ref_bitmap, 
			String tst_name, Bitmap tst_bitmap) {
		
		// A null bitmap is loaded from its name, so a caller may pass an already decoded image for
		// one side and only a name for the other.
		if (ref_bitmap == null) {
			ref_bitmap = Util.loadImageReturnBitmap(ref_name);
		}
		if (tst_bitmap == null) {
			tst_bitmap = Util.loadImageReturnBitmap(tst_name);
		}
		MatchByAlignmentLines ref_lines = extractMatchByAlignmentLinesFromBitmap(ref_bitmap, ref_name);
		MatchByAlignmentLines tst_lines = extractMatchByAlignmentLinesFromBitmap(tst_bitmap, tst_name);
		// Extraction returns null when image processing yields no CO list. In that case no match
		// is attempted.
		if (ref_lines == null || tst_lines == null) {
			DebugOutput.println(1, "computeSingleMatch(): could not extract lines from reference or test");
			return null;
		}
		return computeSingleMatch(ref_lines, tst_lines);
	}

	public static MatchByAlignmentResult computeSingleMatch(MatchByAlignmentLines ref_lines, MatchByAlignmentLines tst_lines) {

		// Both pages must offer at least the configured numbers of horizontal and vertical lines.
		if (!ref_lines.hasEnoughCandidates(ms_numHorizontalCandidates, ms_numVerticalCandidates) ||
				!tst_lines.hasEnoughCandidates(ms_numHorizontalCandidates, ms_numVerticalCandidates)) {
			DebugOutput.println(1, "computeSingleMatch(): not enough lines in reference or test");
			return null;
		}
		
		long setTime = System.currentTimeMillis();
		// Forward pass: estimates the test-to-reference matrix from CO correspondences and scores
		// the transformed test COs on the reference distance transforms.
		MatchByAlignmentResult match_result = generateTestByForwardDistanceTransform(ref_lines, tst_lines);
		float
		timer = (System.currentTimeMillis()-setTime) / 1000.0f;
		// Rounds the elapsed seconds to two decimals. For example, 1.234 s gives int(123.4 + 0.5)
		// = 123, which becomes 1.23.
		float time1 = ((int) (timer * 100.0f + 0.5f)) / (float) 100.0;
		if (match_result == null) {
			return null;
		}
		// A forward average distance above ms_forwardEvaluationThreshold rejects the match
		// outright. For example, 62.0 against the default 50 returns null.
		if (match_result.getForwardScore() > ms_forwardEvaluationThreshold) {
			DebugOutput.println(1, "computeSingleMatch(): forward evaluation score too high: " + match_result.getForwardScore());
			return null;
		}
		
		setTime = System.currentTimeMillis();
		// A failed backward check is only logged. The result is still returned, carrying
		// ms_maxScore as its backward score, which evaluateTestByBackwardDistanceTransform sets.
		if (!evaluateTestByBackwardDistanceTransform(ref_lines, tst_lines, match_result)) {
			DebugOutput.println(1, "computeSingleMatch(): could not find a valid reference to test alignment");
		}
		
		timer = (System.currentTimeMillis()-setTime) / 1000.0f;
		float time2 = ((int) (timer * 100.0f + 0.5f)) / (float) 100.0;
		DebugOutput.println(1, "fwd time: " + time1 + " bck time: " + time2 + " secs");

		return match_result;
	}

	/**
	 * Method to estimate the transformation from test to reference using the point correspondence
	 * found between the given lines, after outlier removal.
	 * 
	 * @param ref_lines
	 * @param tst_lines
	 * @return a MatchByAlignmentResult holding the estimation residual and the transformation matrix,
	 * or null if no acceptable alignment could be estimated
	 */
	public static MatchByAlignmentResult findMatrixAlignmentFromTestToReference(MatchByAlignmentLines ref_lines, MatchByAlignmentLines tst_lines) {
		

		// The three lists stay index-aligned: entry i of ref_points, tst_points and is_hor_point
		// describes one correspondence point and the orientation of the lines it came from.
		ArrayList<Point> ref_points = new ArrayList<Point>();
		ArrayList<Point> tst_points = new ArrayList<Point>();
		ArrayList<Boolean> is_hor_point = new ArrayList<Boolean>();
		// Fails unless at least two horizontal and two vertical CO pairs were matched.
		if (!findPointCorrespondence(ref_lines, tst_lines, ref_points, tst_points, is_hor_point, ms_max_num_correspodence_points)) {
			DebugOutput.println(1, "findMatrixAlignmentFromTestToReference(): Could not find correspondence of points to estimate alignment");
			return null;
		}
		
		// Filters the three lists in place with the configured method. The default method 3 needs
		// at least three remaining points in each orientation.
		if (!removeOutliers(ref_points, tst_points, is_hor_point, ms_outlier_detection_method)) {
			DebugOutput.println(1, "findMatrixAlignmentFromTestToReference(): After removing outliers there are not enough points to estimate alignment: "
					+ ref_points.size());
			return null;
		}
		
		Map.Entry<Matrix, Double> matrix_residual = null;
		try {
			// Test points are the source and reference points are the target, so the matrix maps
			// test coordinates into the reference frame. The orientation flags travel with the
			// points.
			matrix_residual = Transforms.estimateIterativeOrthogonalTransformation(tst_points, ref_points, 
					is_hor_point, ms_iterativeTransformEstimationThreshold, ms_maxNumberOfIterations);
		} catch (RuntimeException e) {
			// Estimation failures surface as runtime exceptions. They are logged here and become a
			// null result below rather than reaching the caller.
			DebugOutput.println("Estimation Failed: " + e.getMessage());
		}

		if (matrix_residual == null) {
			DebugOutput.println(1, "findMatrixAlignmentFromTestToReference(): Could not estimate alignment transformation");
			return null;
		}
		double residual = matrix_residual.getValue();
		Matrix matrix = matrix_residual.getKey();
		
		// With the default threshold of 1000000, only extreme residuals are rejected.
		if (residual > ms_alignmentEstimationThreshold) {
			DebugOutput.println(1, "findMatrixAlignmentFromTestToReference(): Alignment error is too high, cannot continue: " + residual);
			return null;
		}

		MatchByAlignmentResult alignment_result = new MatchByAlignmentResult((float) residual, matrix, ref_lines.getName(), tst_lines.getName());
		return alignment_result;
	}

	/**
	 * Method to evaluate tests using distance transform of reference onto test.
	 * 
	 * @param ref_lines
	 * @param tst_lines
	 * @return a MatchByAlignmentResult object which contains the forward evaluation score and the parameters of the transformation matrix
	 */
	public static MatchByAlignmentResult generateTestByForwardDistanceTransform(MatchByAlignmentLines ref_lines, MatchByAlignmentLines tst_lines) {

		// The original test COs are only read. Copies are transformed below, so tst_lines keeps
		// test coordinates for the backward pass, which applies the matrix again to fresh copies.
		List<ICurvilinearObject> hor_tst_cos = tst_lines.getHorizontalCOs();
		List<ICurvilinearObject> ver_tst_cos = tst_lines.getVerticalCOs();
		
		ArrayList<Point> ref_points = new ArrayList<Point>();
		ArrayList<Point> tst_points = new ArrayList<Point>();
		ArrayList<Boolean> is_hor_point = new ArrayList<Boolean>();
		// The same correspondence, outlier-removal and estimation steps as
		// findMatrixAlignmentFromTestToReference produce the matrix used below.
		if (!findPointCorrespondence(ref_lines, tst_lines, ref_points, tst_points, is_hor_point, ms_max_num_correspodence_points)) {
			DebugOutput.println(1, "generateTestByForwardEvaluation(): Could not find correspondence of points to estimate alignment");
			return null;
		}

		if (!removeOutliers(ref_points, tst_points, is_hor_point, ms_outlier_detection_method)) {
			DebugOutput.println(1, "generateTestByForwardEvaluation(): After removing outliers there are not enough points to estimate alignment: "
					+ ref_points.size());
			return null;
		}

		Map.Entry<Matrix, Double> matrix_residual = null;
		try {
			matrix_residual = Transforms.estimateIterativeOrthogonalTransformation(tst_points, ref_points, 
					is_hor_point, ms_iterativeTransformEstimationThreshold, ms_maxNumberOfIterations);
		} catch (RuntimeException e) {
			DebugOutput.println("Estimation Failed: " + e.getMessage());
		}

		if (matrix_residual == null) {
			DebugOutput.println(1, "generateTestByForwardEvaluation(): Could not estimate alignment transformation");
			return null;
		}
		double residual = matrix_residual.getValue();
		Matrix matrix = matrix_residual.getKey();

		if (residual > ms_alignmentEstimationThreshold) {
			DebugOutput.println(1, "generateTestByForwardEvaluation(): Alignment error is too high, cannot continue: " + residual);
			return null;
		}


		// Copies made with the true flag are transformed in place into reference coordinates. The
		// caller's test lines are never moved.
		List<ICurvilinearObject> hor_cos_copy = CurvilinearObject.copyCurvilinearObjects(hor_tst_cos, true);
		List<ICurvilinearObject> ver_cos_copy = CurvilinearObject.copyCurvilinearObjects(ver_tst_cos, true);
		TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos_copy, matrix);
		TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos_copy, matrix);

		// Reference distance transforms are built separately per orientation at the reference page
		// size, without the validity test. Horizontal test COs are scored only against horizontal
		// reference lines, and vertical ones only against vertical lines.
		float[][] hor_ref_dt = getDistanceTransformFromICurvilinearObjectList(ref_lines.getHorizontalCOs(), 
				ref_lines.getWidth(), ref_lines.getHeight(), false);

		float[][] ver_ref_dt = getDistanceTransformFromICurvilinearObjectList(ref_lines.getVerticalCOs(), 
				ref_lines.getWidth(), ref_lines.getHeight(), false);

		// The cost is the mean of the horizontal and vertical errors read from the distance
		// transforms. A lower cost means a closer alignment.
		float averageCost = evaluateTransformedCOsUsingReferenceDistanceTransform(hor_ref_dt, ver_ref_dt, 
				hor_cos_copy, ver_cos_copy);

		MatchByAlignmentResult forward_evaluation = new MatchByAlignmentResult(averageCost, matrix, ref_lines.getName(), 
				tst_lines.getName());
		return forward_evaluation;
	}
	
	/**
	 * Evaluation method for the two given associated lists of lines
	 * 
	 * @param ref_lines
	 * @param tst_lines
	 * @param forward_evaluation
	 * @return true if a backward distance transform works for a reference given the transformation parameters from
	 * test to reference in the forward evaluation parameter
	 */
	public static boolean evaluateTestByBackwardDistanceTransform(MatchByAlignmentLines ref_lines, MatchByAlignmentLines tst_lines,
			MatchByAlignmentResult forward_evaluation) {
		
		List<ICurvilinearObject> hor_ref_cos = ref_lines.getHorizontalCOs();
		List<ICurvilinearObject> ver_ref_cos = ref_lines.getVerticalCOs();
		List<ICurvilinearObject> hor_tst_cos = tst_lines.getHorizontalCOs();
		List<ICurvilinearObject> ver_tst_cos = tst_lines.getVerticalCOs();
		
		// The reference frame is the reference page extent at the origin. tstFrame starts at
		// (0,0), receives the test page size below, and findTestCOsValidFrame then overwrites it
		// with the transformed extent.
		Rectangle refFrame = new Rectangle(ref_lines.getWidth(), ref_lines.getHeight());
		Rectangle tstFrame = new Rectangle();

		List<ICurvilinearObject> hor_cos = CurvilinearObject.copyCurvilinearObjects(hor_tst_cos, true);
		List<ICurvilinearObject> ver_cos = CurvilinearObject.copyCurvilinearObjects(ver_tst_cos, true);
		// Reuses the forward matrix, so the transformed test copies sit in reference coordinates
		// and the reference COs can be scored on their distance transforms directly.
		Matrix matrix = forward_evaluation.m_transformMatrix;
		TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos, matrix);
		TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos, matrix);

		tstFrame.setSize(tst_lines.getWidth(), tst_lines.getHeight());
		// If the transformed test page extent falls outside 70%–110% of the reference size, the
		// backward score becomes ms_maxScore and evaluation stops.
		if (!findTestCOsValidFrame(refFrame, tstFrame, matrix)) {
			forward_evaluation.setBackwardScore(ms_maxScore);
			return false;
		} 

		// After findTestCOsValidFrame, width and height hold the largest transformed x and y,
		// clamped at zero. The grid therefore spans from the origin to the far corner of the
		// transformed test page.
		int width = tstFrame.width;
		int height = tstFrame.height;
		// Here the points are sampled with the validity test turned on, unlike the reference
		// transforms of the forward pass.
		float[][] hor_tst_dt = getDistanceTransformFromICurvilinearObjectList(hor_cos, width, height, true);

		float[][] ver_tst_dt = getDistanceTransformFromICurvilinearObjectList(ver_cos, width, height, true);

		// The roles are reversed from the forward pass: the reference COs are scored on the
		// transforms of the transformed test COs.
		float backwardAverageCost = evaluateTransformedCOsUsingReferenceDistanceTransform(hor_tst_dt, ver_tst_dt, 
				hor_ref_cos, ver_ref_cos);
		forward_evaluation.setBackwardScore(backwardAverageCost);
		return true;
	}
	
	public static boolean findTestCOsValidFrame(Rectangle refFrame, Rectangle tstFrame, Matrix transform) {
		
		// The corners come from tstFrame's position and size. With x = y = 0 they are (0,0),
		// (w,0), (w,h) and (0,h) before mapping.
		float x = tstFrame.x;
		float y = tstFrame.y;
		float w = tstFrame.width;
		float h = tstFrame.height;
		
		Point p0 = new Point(x, y);
		Transforms.applyMatrixTransform(p0, transform);
		
		Point p1 = new Point(w, y);
		Transforms.applyMatrixTransform(p1, transform);
		
		Point p2 = new Point(w, h);
		Transforms.applyMatrixTransform(p2, transform);
		
		Point p3 = new Point(x, h);
		Transforms.applyMatrixTransform(p3, transform);
		
		// x and y become the smallest mapped coordinates, but width and height become the largest
		// mapped coordinates. They are therefore right and bottom extents measured from the
		// origin, not spans.
		tstFrame.x = (int) Fmath.min(Fmath.min(p0.getXf(), p1.getXf()), Fmath.min(p2.getXf(), p3.getXf()));
		tstFrame.y = (int) Fmath.min(Fmath.min(p0.getYf(), p1.getYf()), Fmath.min(p2.getYf(), p3.getYf()));
		tstFrame.width = (int) Fmath.max(Fmath.max(p0.getXf(), p1.getXf()), Fmath.max(p2.getXf(), p3.getXf()));
		tstFrame.height = (int) Fmath.max(Fmath.max(p0.getYf(), p1.getYf()), Fmath.max(p2.getYf(), p3.getYf()));
		
		// Negative values are clamped to zero, so the frame can serve as a nonnegative grid origin
		// and size.
		tstFrame.x = tstFrame.x < 0 ? 0 : tstFrame.x;
		tstFrame.y = tstFrame.y < 0 ? 0 : tstFrame.y;
		tstFrame.width = tstFrame.width < 0 ? 0 : tstFrame.width;
		tstFrame.height = tstFrame.height < 0 ? 0 : tstFrame.height;
		
		// Accepts extents between 0.7 and 1.1 times the reference size on both axes. For example,
		// with a 1000 x 800 reference, a mapped extent of 950 x 900 fails because 900 exceeds 880.
		if (tstFrame.width < 0.7*refFrame.width || tstFrame.height < 0.7*refFrame.height) {
			return false;
		}
		if (tstFrame.width > 1.1*refFrame.width || tstFrame.height > 1.1*refFrame.height) {
			return false;
		}
		return true;
	}

	public static boolean findPointCorrespondence(MatchByAlignmentLines ref_lns, MatchByAlignmentLines tst_lns,
			List<Point> ref_points, List<Point> tst_points, int max_correspondence_number) {
		// Passes no orientation list, so callers of this overload get points without
		// horizontal/vertical flags.
		return findPointCorrespondence(ref_lns, tst_lns, ref_points, tst_points, null, max_correspondence_number);
	}
	
	/**
	 * Finds point correspondence between two images. Four searches are made: horizontal COs top to bottom
	 * and bottom to top, and vertical COs left to right and right to left. Each reference and test CO is used
	 * in at most one pair per orientation, and each accepted pair adds its two end points to the point lists.
	 * 
	 * @param ref_lns
	 * @param tst_lns
	 * @param ref_points receives the reference points of the accepted pairs
	 * @param tst_points receives the test points of the accepted pairs
	 * @param is_horizontal_list if not null, receives for each added point whether it comes from a horizontal CO
	 * @param max_correspondence_number
	 * @return true if at least two horizontal and two vertical CO pairs were found
	 */
	public static boolean findPointCorrespondence(MatchByAlignmentLines ref_lns, MatchByAlignmentLines tst_lns,
			List<Point> ref_points, List<Point> tst_points, List<Boolean> is_horizontal_list, int max_correspondence_number) {
	
		// hor_cnt and ver_cnt count accepted CO pairs, not points. Each pair adds two points.
		int hor_cnt = 0;
		int ver_cnt = 0;
		List<ICurvilinearObject> ref = ref_lns.getHorizontalCOs();
		List<ICurvilinearObject> tst = tst_lns.getHorizontalCOs();
		
		// The index sets are shared by the top-to-bottom and bottom-to-top passes, so no reference
		// or test CO is used twice within one orientation.
		Set<Integer> ref_found_indices = new HashSet<Integer>();
		Set<Integer> tst_found_indices = new HashSet<Integer>();
		ArrayList<int[]> t2b = findHorizontalPointCorrespondence(ref, tst, max_correspondence_number, true);
		for (int[] index_pair : t2b) {
			int i = index_pair[0];
			int j = index_pair[1];
			// Because && short-circuits, a pair whose reference index is new but whose test index
			// was already used still leaves the reference index recorded. That reference CO is
			// then not offered again.
			if (ref_found_indices.add(i) && tst_found_indices.add(j)) {
				// Appends two points to each list. The two flags below keep is_horizontal_list
				// aligned with those points.
				getPointCorrespondenceAtEnds(ref.get(i), tst.get(j), ref_points, tst_points);
				if (is_horizontal_list != null) {
					is_horizontal_list.add(true);
					is_horizontal_list.add(true);
				}
				hor_cnt++;
			}
		}

		// The second pass starts from the far ends of both lists. With a cap of 4, up to 8
		// horizontal pairs can be offered before duplicates are dropped.
		ArrayList<int[]> b2t = findHorizontalPointCorrespondence(ref, tst, max_correspondence_number, false);
		for (int[] index_pair : b2t) {
			int i = index_pair[0];
			int j = index_pair[1];
			if (ref_found_indices.add(i) && tst_found_indices.add(j)) {
				getPointCorrespondenceAtEnds(ref.get(i), tst.get(j), ref_points, tst_points);
				if (is_horizontal_list != null) {
					is_horizontal_list.add(true);
					is_horizontal_list.add(true);
				}
				hor_cnt++;
			}
		}
		
		// The index sets are reset because the vertical indices refer to different lists.
		ref_found_indices.clear();
		tst_found_indices.clear();

		ref = ref_lns.getVerticalCOs();
		tst = tst_lns.getVerticalCOs();
		ArrayList<int[]> l2r = findVerticalPointCorrespondence(ref, tst, max_correspondence_number, true);
		for (int[] index_pair : l2r) {
			int i = index_pair[0];
			int j = index_pair[1];
			if (ref_found_indices.add(i) && tst_found_indices.add(j)) {
				getPointCorrespondenceAtEnds(ref.get(i), tst.get(j), ref_points, tst_points);
				if (is_horizontal_list != null) {
					is_horizontal_list.add(false);
					is_horizontal_list.add(false);
				}
				ver_cnt++;
			}
		}

		ArrayList<int[]> r2l = findVerticalPointCorrespondence(ref, tst, max_correspondence_number, false);
		for (int[] index_pair : r2l) {
			int i = index_pair[0];
			int j = index_pair[1];
			if (ref_found_indices.add(i) && tst_found_indices.add(j)) {
				getPointCorrespondenceAtEnds(ref.get(i), tst.get(j), ref_points, tst_points);
				if (is_horizontal_list != null) {
					is_horizontal_list.add(false);
					is_horizontal_list.add(false);
				}
				ver_cnt++;
			}
		}

		// For example, three horizontal pairs and one vertical pair fail, since one is below the
		// required two. The points already appended stay in the lists.
		if (hor_cnt < ms_min_number_correspoinding_pairs || ver_cnt < ms_min_number_correspoinding_pairs) {
			return false;
		}
		return true;
	}

	public static boolean removeOutliers(List<Point> ref_points, List<Point> tst_points, List<Boolean> is_hor_point, 
			int outlier_detection_method) {
		
		boolean result = true;
		// Cases 1 and 4 take each quartile from one rounded rank. Cases 2 and 5 average the two
		// elements around the rank; the quartile helpers below show both.
		switch (outlier_detection_method) {
		case 0: {
			result = removeOutliersByMeanStd(ref_points, tst_points, is_hor_point);
			break;
		}
		case 1:
			result = removeOutliersByIQR(ref_points, tst_points, is_hor_point, 0);
			break;
		case 2:
			result = removeOutliersByIQR(ref_points, tst_points, is_hor_point, 1);
			break;
		case 3:
			result = removeOutliersByMeanStdUsingPointOrientation(ref_points, tst_points, is_hor_point);
			break;
		case 4:
			result = removeOutliersByIQRUsingPointOrientation(ref_points, tst_points, is_hor_point, 0);
			break;
		case 5:
			result = removeOutliersByIQRUsingPointOrientation(ref_points, tst_points, is_hor_point, 1);
			break;
		default:
			// Unknown methods keep all points and report success, however few points there are.
			result = true;
			DebugOutput.println("No outlier removal performed");
			break;
		}
		return result;
	}
	
	public static boolean removeOutliersByMeanStd(List<Point> ref_points, List<Point> tst_points, 
			List<Boolean> is_horizontal_list) {

		// The counters track remaining points per orientation. They only matter when
		// is_horizontal_list is given.
		int hor_counter = 0;
		int ver_counter = 0;

		// Rejects null, empty or unequal lists before any statistic is computed.
		if (ref_points == null || tst_points == null || ref_points.size() == 0 || tst_points.size() == 0
				|| (ref_points.size() != tst_points.size())) {
			DebugOutput.println("removeOutliersByMeanStd(): null points, zero points, or different array lengths");
			return false;
		}
		
		double [] x_array = new double [ref_points.size()];
		int index;
		if (is_horizontal_list != null) {
			for (index = 0; index < ref_points.size(); index++) {
				// Each sample is the Euclidean distance between a reference point and its test
				// point, each in its own page coordinates. A common offset between the pages
				// therefore shifts all samples alike.
				x_array[index] = 
					Math.hypot(ref_points.get(index).getXf() - tst_points.get(index).getXf(), 
							ref_points.get(index).getYf() - tst_points.get(index).getYf());
				if (is_horizontal_list.get(index)) {
					hor_counter++;
				} else {
					ver_counter++;
				}
			}
		} else {
			for (index = 0; index < ref_points.size(); index++) {
				x_array[index] = 
					Math.hypot(ref_points.get(index).getXf() - tst_points.get(index).getXf(), 
							ref_points.get(index).getYf() - tst_points.get(index).getYf());
			}
		}
		
		StatsComputer1D x_stats = new StatsComputer1D(x_array);
		
		float x_mean = (float) x_stats.getMean();
		// x_std already includes ms_std_scaling_coefficient, so the keep band is mean ± 1.5
		// standard deviations by default.
		float x_std = (float) (ms_std_scaling_coefficient * x_stats.getStdDev());
		
		DebugOutput.println(1, "mean: " + x_mean + " std: " + x_stats.getStdDev());
		DebugOutput.println(1, "low: " + (x_mean - x_std) + " up: " + (x_mean + x_std));
		
		if (is_horizontal_list != null) {
			// Walks backwards, so removing an element never shifts the elements still to be
			// visited. x_array is never changed and keeps the original indexing.
			for (index = ref_points.size() - 1; index >= 0; index--) {
				if (x_array[index] < (x_mean - x_std) || 
						x_array[index] > (x_mean + x_std)) {
					ref_points.remove(index);
					tst_points.remove(index);
					// The flag is read before it is removed, so the right orientation counter is
					// decremented.
					if (is_horizontal_list.get(index)) {
						hor_counter--;
					} else {
						ver_counter--;
					}
					is_horizontal_list.remove(index);
					DebugOutput.println(1, "dist: " +x_array[index]);
				}
			}
		} else {
			for (index = ref_points.size() - 1; index >= 0; index--) {
				if (x_array[index] < (x_mean - x_std) || 
						x_array[index] > (x_mean + x_std)) {
					ref_points.remove(index);
					tst_points.remove(index);
				}
			}
		}
		// With orientation flags, both orientations need at least
		// ms_min_number_corresponding_points remaining points. Without flags, only the total
		// counts.
		if ((is_horizontal_list != null && hor_counter >= ms_min_number_corresponding_points && 
				ver_counter >= ms_min_number_corresponding_points) || 
				(is_horizontal_list == null && ref_points.size() >= ms_min_number_corresponding_points)) {
			return true;
		}
		return false;
	}

	public static boolean removeOutliersByIQR(List<Point> ref_points, List<Point> tst_points, 
			List<Boolean> is_horizontal_list, int quartile_computation_method) {

		int hor_counter = 0;
		int ver_counter = 0;
		
		if (ref_points == null || tst_points == null || ref_points.size() == 0 || tst_points.size() == 0
				|| (ref_points.size() != tst_points.size())) {
			DebugOutput.println("removeOutliersByIQR(): null points, zero points, or different array lengths");
			return false;
		}
		
		// Distances are stored in point order. x_data is never modified, so index lookups stay
		// valid during the removal loop.
		ArrayList<Float> x_data = new ArrayList<Float>();
		int index;
		if (is_horizontal_list != null) {
			for (index = 0; index < ref_points.size(); index++) {
				x_data.add((float) Math.hypot(ref_points.get(index).getXf() - tst_points.get(index).getXf(), 
							ref_points.get(index).getYf() - tst_points.get(index).getYf()));
				if (is_horizontal_list.get(index)) {
					hor_counter++;
				} else {
					ver_counter++;
				}
			}
		} else {
			for (index = 0; index < ref_points.size(); index++) {
				x_data.add((float) Math.hypot(ref_points.get(index).getXf() - tst_points.get(index).getXf(), 
						ref_points.get(index).getYf() - tst_points.get(index).getYf()));
			}
		}
		
		// quartiles need sorted data; x_data keeps the point order for the removal loop
		ArrayList<Float> sorted_x_data = new ArrayList<Float>(x_data);
		Collections.sort(sorted_x_data);
		
		float x_Q1;
		float x_Q3;
		
		// Method 0 picks single ranked elements; any other value averages neighbouring elements.
		if (quartile_computation_method == 0) {
			x_Q1 = computeLowerQuartileByMandM(sorted_x_data);
			x_Q3 = computeUpperQuartileByMandM(sorted_x_data);
		} else {
			x_Q1 = computeLowerQuartileByMinitab(sorted_x_data);
			x_Q3 = computeUpperQuartileByMinitab(sorted_x_data);
		}
				
		// Worked example with method 0 and sorted distances 1,2,2,3,3,4,5,30. Q1 is at rank
		// round(2.25) = 2, giving 2; Q3 is at rank round(6.75) = 7, giving 5. The IQR is 3 and the
		// bound 4.5, so the keep band is -2.5 to 9.5 and the distance 30 is removed.
		float x_IQR = x_Q3 - x_Q1;
		float x_IQR_bound = ms_iqr_scaling_coefficient * x_IQR;

		DebugOutput.println(2, "x_Q1: " + x_Q1 + " x_Q3: " + x_Q3 + " x_IQR: " + x_IQR);
		DebugOutput.println(2, "x_low: " + (x_Q1 - x_IQR_bound) + " x_up: " + (x_Q3 + x_IQR_bound));
		
		if (is_horizontal_list != null) {
			// Backward iteration keeps the unvisited indices stable while elements are removed
			// from all three lists.
			for (index = ref_points.size() - 1; index >= 0; index--) {
				if (x_data.get(index) < (x_Q1 - x_IQR_bound) || 
						x_data.get(index) > (x_Q3 + x_IQR_bound)) {
					ref_points.remove(index);
					tst_points.remove(index);
					if (is_horizontal_list.get(index)) {
						hor_counter--;
					} else {
						ver_counter--;
					}
					is_horizontal_list.remove(index);
					DebugOutput.println(1, "dist: " +x_data.get(index));
				}
			}
		} else {
			for (index = ref_points.size() - 1; index >= 0; index--) {
				if (x_data.get(index) < (x_Q1 - x_IQR_bound) || 
						x_data.get(index) > (x_Q3 + x_IQR_bound)) {
					ref_points.remove(index);
					tst_points.remove(index);
				}
			}
		}
		if ((is_horizontal_list != null && hor_counter >= ms_min_number_corresponding_points && 
				ver_counter >= ms_min_number_corresponding_points) || 
				(is_horizontal_list == null && ref_points.size() >= ms_min_number_corresponding_points)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Removes outliers from the two given correspondence point arrays and the associated orientation flags
	 * using the subtraction of coordinates and the mean and standard deviation statistics of these
	 * differences, only in the direction given by the orientation of the points. 
	 * Because this method is based on understanding of 
	 * horizontal or vertical point coordinates, it signals failure and returns false when the is_horizontal_list
	 * is null. True flags use differences of y coordinates, false flags use differences of x coordinates.
	 * 
	 * @param ref_points
	 * @param tst_points
	 * @param is_horizontal_list
	 * @return true if the outlier removal is successful and if there is at least 
	 * ms_min_number_corresponding_points remaining for each orientation after the outlier removal process
	 */
	public static boolean removeOutliersByMeanStdUsingPointOrientation(List<Point> ref_points, List<Point> tst_points, 
			List<Boolean> is_horizontal_list) {

		int hor_counter = 0;
		int ver_counter = 0;
		
		if (ref_points == null || tst_points == null || ref_points.size() == 0 || tst_points.size() == 0
				|| (ref_points.size() != tst_points.size())) {
			DebugOutput.println("removeOutliersByMeanStd(): null points, zero points, or different array lengths");
			return false;
		}
		
		if (is_horizontal_list == null) {
			DebugOutput.println("removeOutliersByMeanStd(): points orientation is unknown, no outlier removal");
			return false;
		}
		
		ArrayList<Float> x_data = new ArrayList<Float>();
		ArrayList<Float> y_data = new ArrayList<Float>();
		
		// Only the coordinate across each line is compared: points flagged horizontal contribute
		// their signed y offset, and vertical ones their signed x offset. For example, ref y 100
		// and test y 98 give +2, while ref y 200 and test y 203 give -3.
		int num_points = is_horizontal_list.size();
		for (int i = 0; i < num_points; i++) {
			if (is_horizontal_list.get(i)) {
				y_data.add(ref_points.get(i).getYf() - tst_points.get(i).getYf());
				hor_counter++;
			} else {
				x_data.add(ref_points.get(i).getXf() - tst_points.get(i).getXf());
				ver_counter++;
			}
		}
		
		// Each orientation needs at least two samples to have a spread. With fewer, the method
		// fails without removing anything.
		if (y_data.size() < 2 || x_data.size() < 2) {
			DebugOutput.println("removeOutliersByMeanStd(): not enough points to remove outliers");
			return false;
		}
		
		// TODO create methods to compute statistics with ArrayList<Float> or ArrayList<Number>
		double [] x_array = CollectionUtils.todoubleArrayFromNumber(x_data);
		double [] y_array = CollectionUtils.todoubleArrayFromNumber(y_data);
		
		StatsComputer1D x_stats = new StatsComputer1D(x_array);
		StatsComputer1D y_stats = new StatsComputer1D(y_array);
		
		float x_mean = (float) x_stats.getMean();
		float y_mean = (float) y_stats.getMean();
		float x_std = (float) (ms_std_scaling_coefficient * x_stats.getStdDev());
		float y_std = (float) (ms_std_scaling_coefficient * y_stats.getStdDev());
		
		DebugOutput.println(2, "x_mean: " + x_mean + " x_std: " + x_stats.getStdDev());
		DebugOutput.println(2, "x_low: " + (x_mean - x_std) + " x_up: " + (x_mean + x_std));
	
		DebugOutput.println(2, "y_mean: " + y_mean + " y_std: " + y_stats.getStdDev());
		DebugOutput.println(2, "y_low: " + (y_mean - y_std) + " y_up: " + (y_mean + y_std));
	
		// i walks the full lists backwards while j and k walk y_data and x_data backwards. Both
		// data lists were filled in forward order, so the next horizontal flag met from the end
		// always belongs to y_data[j] and the next vertical one to x_data[k].
		for (int i = num_points - 1, j = y_data.size() - 1, k = x_data.size() - 1; i >= 0; i--) {
			if (is_horizontal_list.get(i)) {
				if (y_data.get(j) < (y_mean - y_std) || 
						y_data.get(j) > (y_mean + y_std)) {
					ref_points.remove(i);
					tst_points.remove(i);
					hor_counter--;
					is_horizontal_list.remove(i);
					DebugOutput.println(2, "y_dist: " + y_data.get(j));
				}
				// j moves whether or not the point was removed, keeping the cursor in step with
				// the flags; k below does the same.
				j--;
			} else {
				if (x_data.get(k) < (x_mean - x_std) || 
						x_data.get(k) > (x_mean + x_std)) {
					ref_points.remove(i);
					tst_points.remove(i);
					ver_counter--;
					is_horizontal_list.remove(i);
					DebugOutput.println(2, "x_dist: " + x_data.get(k));
				}
				k--;
			}
		}
		if (hor_counter >= ms_min_number_corresponding_points && 
				ver_counter >= ms_min_number_corresponding_points) {
			return true;
		}
		return false;
	}

	public static boolean removeOutliersByIQRUsingPointOrientation(List<Point> ref_points, List<Point> tst_points, 
			List<Boolean> is_horizontal_list, int quartile_computation_method) {

		int hor_counter = 0;
		int ver_counter = 0;
		
		if (ref_points == null || tst_points == null || ref_points.size() == 0 || tst_points.size() == 0
				|| (ref_points.size() != tst_points.size())) {
			DebugOutput.println("removeOutliersByIQR(): null points, zero points, or different array lengths");
			return false;
		}
		
		if (is_horizontal_list == null) {
			DebugOutput.println("removeOutliersByIQR(): points orientation is unknown, no outlier removal");
			return false;
		}
		ArrayList<Float> x_data = new ArrayList<Float>();
		ArrayList<Float> y_data = new ArrayList<Float>();

		// The samples are built as in the mean/std variant: signed y offsets for horizontal points
		// and signed x offsets for vertical points, in point order.
		int num_points = is_horizontal_list.size();
		for (int i = 0; i < num_points; i++) {
			if (is_horizontal_list.get(i)) {
				y_data.add(ref_points.get(i).getYf() - tst_points.get(i).getYf());
				hor_counter++;
			} else {
				x_data.add(ref_points.get(i).getXf() - tst_points.get(i).getXf());
				ver_counter++;
			}
		}
		
		if (y_data.size() < 2 || x_data.size() < 2) {
			DebugOutput.println("removeOutliersByIQR(): not enough points to remove outliers");
			return false;
		}
		
		// quartiles need sorted data; x_data and y_data keep the point order for the removal loop
		ArrayList<Float> sorted_x_data = new ArrayList<Float>(x_data);
		ArrayList<Float> sorted_y_data = new ArrayList<Float>(y_data);
		Collections.sort(sorted_x_data);
		Collections.sort(sorted_y_data);

		float x_Q1;
		float x_Q3;
		float y_Q1;
		float y_Q3;
		
		if (quartile_computation_method == 0) {
			x_Q1 = computeLowerQuartileByMandM(sorted_x_data);
			x_Q3 = computeUpperQuartileByMandM(sorted_x_data);

			y_Q1 = computeLowerQuartileByMandM(sorted_y_data);
			y_Q3 = computeUpperQuartileByMandM(sorted_y_data);
		} else {
			x_Q1 = computeLowerQuartileByMinitab(sorted_x_data);
			x_Q3 = computeUpperQuartileByMinitab(sorted_x_data);
		
			y_Q1 = computeLowerQuartileByMinitab(sorted_y_data);
			y_Q3 = computeUpperQuartileByMinitab(sorted_y_data);
		}
				
		// A zero IQR, for example when all y offsets are equal, shrinks the band to [Q1, Q3], so
		// every differing value is removed.
		float x_IQR = x_Q3 - x_Q1;
		float y_IQR = y_Q3 - y_Q1;
		
		float x_IQR_bound = ms_iqr_scaling_coefficient * x_IQR;
		float y_IQR_bound = ms_iqr_scaling_coefficient * y_IQR;

		DebugOutput.println(1, "x_Q1: " + x_Q1 + " x_Q3: " + x_Q3 + " x_IQR: " + x_IQR);
		DebugOutput.println(1, "x_low: " + (x_Q1 - x_IQR_bound) + " x_up: " + (x_Q3 + x_IQR_bound));
	
		DebugOutput.println(1, "y_Q1: " + y_Q1 + " y_Q3: " + y_Q3 + " y_IQR: " + y_IQR);
		DebugOutput.println(1, "y_low: " + (y_Q1 - y_IQR_bound) + " y_up: " + (y_Q3 + y_IQR_bound));
	
		// Same reverse-cursor scheme as the mean/std variant: j and k step through y_data and
		// x_data alongside the flags.
		for (int i = num_points - 1, j = y_data.size() - 1, k = x_data.size() - 1; i >= 0; i--) {
			if (is_horizontal_list.get(i)) {
				if (y_data.get(j) < (y_Q1 - y_IQR_bound) || 
						y_data.get(j) > (y_Q3 + y_IQR_bound)) {
					ref_points.remove(i);
					tst_points.remove(i);
					hor_counter--;
					is_horizontal_list.remove(i);
					DebugOutput.println(1, "y_dist: " + y_data.get(j));
				}
				j--;
			} else {
				if (x_data.get(k) < (x_Q1 - x_IQR_bound) || 
						x_data.get(k) > (x_Q3 + x_IQR_bound)) {
					ref_points.remove(i);
					tst_points.remove(i);
					ver_counter--;
					is_horizontal_list.remove(i);
					DebugOutput.println(1, "x_dist: " + x_data.get(k));
				}
				k--;
			}
		}
		if (hor_counter >= ms_min_number_corresponding_points && 
				ver_counter >= ms_min_number_corresponding_points) {
			return true;
		}
		return false;
	}

	/**
	 * Method to compute the upper quartile by Mendenhall and McClave formula. The method
	 * assumes that the ArrayList<Float> data is sorted so that data.get(i) <= data.get(i+1)
	 * 
	 * @param data sorted array to compute the upper quartile for
	 * @return a float representing the upper quartile of the given array
	 */
	public static float computeUpperQuartileByMandM(ArrayList<Float> data) {

		// The rank 0.75 * (n + 1) is rounded half down and made zero-based. n = 5 gives 4.5 → 4 →
		// index 3, and n = 10 gives 8.25 → 8 → index 7. new BigDecimal(double) keeps the exact
		// binary value, so 4.5 really is a tie.
		BigDecimal value=new BigDecimal(0.75 * (data.size() + 1));
		int q3_idx = value.setScale(0, RoundingMode.HALF_DOWN).intValue() - 1;
		// An empty list gives rank 0.75 → 1 → index 0, and get throws. The callers here only pass
		// non-empty lists.
		float q3 = data.get(q3_idx);
		return q3;
	}
	
	/**
	 * Method to compute the lower quartile by Mendenhall and McClave formula. The method
	 * assumes that the ArrayList<Float> data is sorted so that data.get(i) <= data.get(i+1)
	 * 
	 * @param data sorted array to compute the lower quartile for
	 * @return a float representing the lower quartile of the given array
	 */
	public static float computeLowerQuartileByMandM(ArrayList<Float> data) {
		
		BigDecimal value=new BigDecimal(0.25 * (data.size() + 1));
		// The rank 0.25 * (n + 1) is rounded half up: n = 5 gives 1.5 → 2 → index 1, and n = 1
		// gives 0.5 → 1 → index 0. The lower and upper helpers round ties in opposite directions,
		// both toward the middle of the data.
		int q1_idx = value.setScale(0, RoundingMode.HALF_UP).intValue() - 1;

		float q1 = data.get(q1_idx);
		return q1;
	}
	
	/**
	 * Method to compute the upper quartile by the Minitab method: the average of the two elements
	 * around position 0.75 * (n + 1). The method assumes that the ArrayList<Float> data is sorted 
	 * so that data.get(i) <= data.get(i+1).  
	 * 
	 * @param data sorted array to compute the upper quartile for
	 * @return a float representing the upper quartile of the given array
	 */
	public static float computeUpperQuartileByMinitab(ArrayList<Float> data) {

		// Averages the elements at the floor and the ceiling of the rank, without weighting by the
		// fraction. n = 5 gives 4.5, so indices 3 and 4; n = 7 gives 6.0, so index 5 is used
		// twice.
		float percent = 0.75f * (data.size() + 1);
		int low_idx = (int) Math.floor(percent) - 1;
		int high_idx = (int) Math.ceil(percent) - 1;
		float q3 = 0.5f * (data.get(low_idx) + data.get(high_idx));
		return q3;
	}
	
	/**
	 * Method to compute the lower quartile by the Minitab method: the average of the two elements
	 * around position 0.25 * (n + 1). The method assumes that the ArrayList<Float> data is sorted 
	 * so that data.get(i) <= data.get(i+1).
	 * 
	 * @param data sorted array to compute the lower quartile for
	 * @return a float representing the lower quartile of the given array
	 */
	public static float computeLowerQuartileByMinitab(ArrayList<Float> data) {

			// n = 5 gives rank 1.5, averaging indices 0 and 1. n = 7 gives 2.0 and returns
			// data[1].
			float percent = 0.25f * (data.size() + 1);
			int low_idx = (int) Math.floor(percent) - 1;
			int high_idx = (int) Math.ceil(percent) - 1;
			float q1 = 0.5f * (data.get(low_idx) + data.get(high_idx));
			return q1;
	}
	
	/**
	 * Method to find point correspondence candidates between a reference list of COs and a test list
	 * of COs that are parallel to each other. This method can start the search at the begin or at the
	 * end of the lists by controlling the search_top_to_bottom flag. Reference COs shorter than
	 * ms_minCorrespondenceCOLength are skipped. For each reference CO the first test CO located within
	 * ms_maxCorrepondenceTranslation on each axis whose length and distance score reaches
	 * ms_correspondenceRejectionThreshold is taken as its correspondence. In case no good correspondence
	 * is found an empty ArrayList<int[]> is returned.
	 *
	 * @param ref_cos
	 * @param tst_cos
	 * @param correspondence_number specifies up to how many correspondence pairs will be searched. Use 
	 * a negative number to indicate unlimited search for point correspondence.
	 * @param search_top_to_bottom if true then the correspondence search will start from the first line in
	 * the list of given candidates (ref_cos and tst_cos). If false, the correspondence will start from the end
	 * of the list.
	 * 
	 * @return an ArrayList<int[]> where each element of the list is an int[] where index 0 represents
	 * the index of the reference CO that was matched, and index 1 represents the test CO that was matched,
	 * or null if an input list is null or empty or correspondence_number is 0.
	 */
	public static ArrayList<int[]> findHorizontalPointCorrespondence(List<ICurvilinearObject> ref_cos, 
			List<ICurvilinearObject> tst_cos, int correspondence_number, boolean search_top_to_bottom) {
	
		// Bad input returns null rather than the empty list returned when nothing matches.
		if (ref_cos == null || ref_cos.size() == 0) {
			DebugOutput.println("Error: ref_cos is null or zero size");
			return null;
		}
		if (tst_cos == null || tst_cos.size() == 0) {
			DebugOutput.println("Error: tst_cos is null or zero size");
			return null;
		}
		if (correspondence_number == 0) {
			DebugOutput.println("Error: correspondence number must be != 0");
			return null;
		}
		
		// A negative request becomes ref_cos.size(). Each reference CO yields at most one pair, so
		// that cap is never exceeded.
		int max_correspondence_number = correspondence_number;
		if (max_correspondence_number < 0) {
			DebugOutput.println("using all ref_cos elements to find point correspondence");
			max_correspondence_number = ref_cos.size();
		} 
		
		ArrayList<int[]> correspondece_indices = new ArrayList<int[]>();

		if (search_top_to_bottom) {
	
			ICurvilinearObject ref_ico;
			// search_index carries over between reference COs: each search resumes just past the
			// last matched test CO. Matches therefore keep the same top-to-bottom order in both
			// lists, and no test CO is matched twice in one pass.
			int search_index = 0;

			for (int ref_index = 0; ref_index < ref_cos.size(); ref_index++) {
				ref_ico = ref_cos.get(ref_index);
				// Reference COs shorter than ms_minCorrespondenceCOLength (300 by default) are
				// never paired. Their index positions are skipped, not removed.
				if (ref_ico.getPose().getLength() < ms_minCorrespondenceCOLength) {
					continue;
				}
				search_index = findLengthAndDistanceCorrespodence(tst_cos, correspondece_indices, 
						ref_ico, ref_index, search_index, true);
				// Stops as soon as the cap is reached. An equality test is enough because each
				// iteration adds at most one pair.
				if (correspondece_indices.size() == max_correspondence_number) {
					break;
				}
			}
			return correspondece_indices;
		}
		
		ICurvilinearObject ref_ico;
		// The reverse pass starts at the last test CO and moves toward index 0, mirroring the
		// forward pass.
		int search_index = tst_cos.size() - 1;

		for (int ref_index = ref_cos.size() - 1; ref_index >= 0; ref_index--) {
			ref_ico = ref_cos.get(ref_index);
			if (ref_ico.getPose().getLength() < ms_minCorrespondenceCOLength) {
				continue;
			}
			search_index = findLengthAndDistanceCorrespodence(tst_cos, correspondece_indices, 
					ref_ico, ref_index, search_index, false);
			if (correspondece_indices.size() == max_correspondence_number) {
				break;
			}
		}

		return correspondece_indices;
	}

	/**
	 * Same search as findHorizontalPointCorrespondence, applied to the left-to-right sorted
	 * vertical COs. The flag chooses whether the search starts at the leftmost or the rightmost
	 * entries.
	 */
	public static ArrayList<int[]> findVerticalPointCorrespondence(List<ICurvilinearObject> ref_cos, 
			List<ICurvilinearObject> tst_cos, int correspondence_number, boolean search_left_to_right) {
		
		if (ref_cos == null || ref_cos.size() == 0) {
			DebugOutput.println("Error: ref_cos is null or zero size");
			return null;
		}
		if (tst_cos == null || tst_cos.size() == 0) {
			DebugOutput.println("Error: tst_cos is null or zero size");
			return null;
		}
		if (correspondence_number == 0) {
			DebugOutput.println("Error: correspondence number must be != 0");
			return null;
		}
		
		int max_correspondence_number = correspondence_number;
		if (max_correspondence_number < 0) {
			DebugOutput.println("using all ref_cos elements to find point correspondence");
			max_correspondence_number = ref_cos.size();
		} 
		
		ArrayList<int[]> correspondece_indices = new ArrayList<int[]>();

		if (search_left_to_right) {
	
			ICurvilinearObject ref_ico;
			int search_index = 0;

			for (int ref_index = 0; ref_index < ref_cos.size(); ref_index++) {
				ref_ico = ref_cos.get(ref_index);
				if (ref_ico.getPose().getLength() < ms_minCorrespondenceCOLength) {
					continue;
				}
				search_index = findLengthAndDistanceCorrespodence(tst_cos, correspondece_indices, 
						ref_ico, ref_index, search_index, true);
				if (correspondece_indices.size() == max_correspondence_number) {
					break;
				}
			} 
			return correspondece_indices;
		}
		
		ICurvilinearObject ref_ico;
		int search_index = tst_cos.size() - 1;

		for (int ref_index = ref_cos.size() - 1; ref_index >= 0; ref_index--) {
			ref_ico = ref_cos.get(ref_index);
			if (ref_ico.getPose().getLength() < ms_minCorrespondenceCOLength) {
				continue;
			}
			search_index = findLengthAndDistanceCorrespodence(tst_cos, correspondece_indices, 
					ref_ico, ref_index, search_index, false);
			if (correspondece_indices.size() == max_correspondence_number) {
				break;
			}
		}
		return correspondece_indices;
	}
	
	// TODO need a refactoring of the two very similar length correspondence methods, however the main
	// difference is the step and boundary conditions.
	public static int findRelativeLengthCorrespodenceDescendingSearch( List<ICurvilinearObject> tst_cos,
			ArrayList<int[]> correspondece_indices, ICurvilinearObject ref_ico, int ref_index, int search_index) {
		// Takes the first test CO, walking down from search_index, whose length is within 5% of
		// the reference length. Against 400, a length of 380 gives |1 - 0.95| = 0.05, which is not
		// below 0.05 and is rejected, while 381 is accepted.
		ICurvilinearObject tst_ico;
		for (int tst_index = search_index; tst_index > 0; tst_index--) {
			tst_ico = tst_cos.get(tst_index);
			if (Math.abs(1 - tst_ico.getPose().getLength() / ref_ico.getPose().getLength()) < 0.05) {
				correspondece_indices.add(new int[] {ref_index, tst_index});
				search_index = tst_index - 1;
				break;
			}
		}
		return search_index;
	}
	
	public static int findRelativeLengthCorrespodenceAscendingSearch( List<ICurvilinearObject> tst_cos,
			ArrayList<int[]> correspondece_indices, ICurvilinearObject ref_ico, int ref_index, int search_index) {
		// Ascending counterpart: after a match the next search starts one past it. Without a
		// match, search_index is returned unchanged.
		ICurvilinearObject tst_ico;
		for (int tst_index = search_index; tst_index < tst_cos.size()-1; tst_index++) {
			tst_ico = tst_cos.get(tst_index);
			if (Math.abs( 1 - tst_ico.getPose().getLength() / ref_ico.getPose().getLength()) < 0.05) {
				correspondece_indices.add(new int[] {ref_index, tst_index});
				search_index = tst_index + 1;
				break;
			}
		}
		return search_index;
	}
	
	public static int findLengthAndDistanceCorrespodence(List<ICurvilinearObject> tst_cos, 
			ArrayList<int[]> correspondece_indices, ICurvilinearObject ref_ico, int ref_index, 
			int search_index, boolean isSearchAscending) {
		
		// max_score stays -1 unless a candidate is accepted, so it doubles as the found flag.
		// Scores are never negative, so any accepted score replaces it.
		float score;
		float max_score = -1.0f;
		int max_score_index = 0;
		
		if (isSearchAscending) {
			for (int tst_index = search_index; tst_index < tst_cos.size(); tst_index++) {
				ICurvilinearObject tst_ico = tst_cos.get(tst_index);
				// Test COs more than ms_maxCorrepondenceTranslation away on either axis are
				// skipped without being scored.
				if (!haveNearLocations(ref_ico, tst_ico)) {
					continue;
				}

				score = computeLengthAndDistanceCorrespondenceScore(ref_ico, tst_ico);
				// The break takes the first acceptable candidate in search order, not the
				// best-scoring one, so the max_score < score test only matters for that first
				// acceptance.
				if (score >= ms_correspondenceRejectionThreshold && max_score < score) {
					max_score = score;
					max_score_index = tst_index;
					//TODO there is an option to not break out and therefore also try to get the best of many matches
					break;
				} 
			}
			if (max_score != -1.0f) {
				correspondece_indices.add(new int[] {ref_index, max_score_index});
				// The next reference CO searches from just after this match. When nothing matched,
				// search_index comes back unchanged and the next reference CO rescans the same
				// test COs.
				search_index = max_score_index + 1;
			}
			return search_index;
		} 
		
		// The descending search moves toward index 0 and, after a match, returns the index just
		// before it. A result of -1 makes later descending calls skip their loop.
		for (int tst_index = search_index; tst_index >= 0; tst_index--) {
			ICurvilinearObject tst_ico = tst_cos.get(tst_index);
			if (!haveNearLocations(ref_ico, tst_ico)) {
				continue;
			}

			score = computeLengthAndDistanceCorrespondenceScore(ref_ico, tst_ico);
			if (score >= ms_correspondenceRejectionThreshold && max_score < score) {
				max_score = score;
				max_score_index = tst_index;
				//TODO there is an option to not break out and therefore also try to get the best of many matches
				break;
			} 
		}
		if (max_score != -1.0f) {
			correspondece_indices.add(new int[] {ref_index, max_score_index});
			search_index = max_score_index - 1;
		}
		return search_index;
	}
	
	/**
	 * Method to test if two given CurvilinearObject instances are very near each other. The one to one 
	 * correpondence requirement for the point correspondence algorithm is that instances must be near
	 * each other with at most ms_maxCorrepondenceTranslation on each direction.
	 * 
	 * @param ref_ico one of the two CurvilinearObject instances to test for proximity 
	 * @param tst_ico the other instance of CurvilinearObject to test for proximity 
	 * @return true if each coordinate of the two given CurvilinearObject instances differ by 
	 * at most ms_maxCorrepondenceTranslation
	 */
	public static boolean haveNearLocations(ICurvilinearObject ref_ico,
			ICurvilinearObject tst_ico) {
		// The four comparisons bound dx and dy to [-t, t] with t = ms_maxCorrepondenceTranslation.
		// With t = 100, locations (500, 300) and (420, 390) pass (dx = 80, dy = -90), while (380,
		// 300) fails (dx = 120).
		if (ref_ico.getLoc().getXf() - tst_ico.getLoc().getXf() <= ms_maxCorrepondenceTranslation &&
				-ms_maxCorrepondenceTranslation <= ref_ico.getLoc().getXf() - tst_ico.getLoc().getXf() &&
				ref_ico.getLoc().getYf() - tst_ico.getLoc().getYf() <= ms_maxCorrepondenceTranslation &&
				-ms_maxCorrepondenceTranslation <= ref_ico.getLoc().getYf() - tst_ico.getLoc().getYf()) {
			return true;
		}
		return false;
	}

	/**
	 * Method to compute the matching score for a reference/test CO pair based on length and distance
	 * proximity evaluations.
	 * 
	 * @param ref_ico
	 * @param tst_ico
	 * @return the matching score with values in the range [0,1] where
	 * a value of 1 means all terms are identical.
	 */
	public static float computeLengthAndDistanceCorrespondenceScore(
			ICurvilinearObject ref_ico, ICurvilinearObject tst_ico) {

		// Length term exp(-32 (1 - Lt/Lr)^2). Lengths 400 and 380 give exp(-32 * 0.0025) =
		// exp(-0.08) ≈ 0.923, while a test CO half as long gives exp(-8) ≈ 0.0003.
		double s1 = 1 - tst_ico.getPose().getLength() / ref_ico.getPose().getLength();
		s1 *= s1;
		s1 *= 32.0f;
		s1  = Math.exp(-s1);
		
		double dx = ref_ico.getLoc().getXf() - tst_ico.getLoc().getXf();
		double dy = ref_ico.getLoc().getYf() - tst_ico.getLoc().getYf();
		// Distance term exp(-0.0002 d²). An offset of (10, 0) gives exp(-0.02) ≈ 0.980, and the
		// corner of the allowed 100 x 100 box gives exp(-4) ≈ 0.018.
		double distance = dx*dx + dy*dy;
		distance *= 0.0002;
		double s2 = Math.exp(-distance);
		
		// The two terms are averaged with equal weight, so 0.923 and 0.980 give ≈ 0.952. Equal
		// lengths make the length term 1, so the score is at least 0.5 and reaches the default
		// threshold whatever the distance.
		float score = (float) (0.5f * (s1 + s2));
		return score;
	}

	/**
	 * Gets the 'Best Matches' average score by finding the best forward and backward scores 
	 * in the given parameters, and averaging them. This is an auxiliary method to help find out
	 * the match score of two documents.
	 * 
	 * @param forward_evaluation a sorted queue of objects to be tested in the forward evaluation only for the best score
	 * @param backward_evaluation a sorted queue of objects to be tested in the backward evaluation only for the best score
	 * @return the average between the best forward and backward evaluation of the available data, or 
	 * 1000 if one of the input parameters is null indicating a rather large error for the given match
	 */
	public static float getBestMatchAverageScore(Iterable<MatchByAlignmentResult> forward_evaluation,
			Iterable<MatchByAlignmentResult> backward_evaluation) {

		// Null input is reported as a cost of 1000.
		if (forward_evaluation == null || backward_evaluation == null) {
			DebugOutput.println("getBestMatchesAverageScore(): forwardEvaluationResults or backwardEvaluationResults are null");
			return 1000;
		}

		// The arguments must be BottomNList instances; any other Iterable makes these casts throw
		// ClassCastException. Only the first entry of each list is used.
		BottomNList<MatchByAlignmentResult> fwd = (BottomNList<MatchByAlignmentResult>) forward_evaluation;
		BottomNList<MatchByAlignmentResult> bck = (BottomNList<MatchByAlignmentResult>) backward_evaluation;
		return getBestMatchAverageScore(fwd.getFirst(), bck.getFirst());
	}

	/**
	 * Computes the match score for two documents by averaging the best forward and backward
	 * matches available for the given MatchByAlignmentResult parameters. If one of them is
	 * null then a high score is returned.
	 * 
	 * @param forward_evaluation best matching evaluation objects
	 * @param backward_evaluation best matching evaluation objects
	 * @return average score between forward and backward best matches or a large score
	 */
	public static float getBestMatchAverageScore(MatchByAlignmentResult forward_evaluation, 
			MatchByAlignmentResult backward_evaluation) {

		if (forward_evaluation == null || backward_evaluation == null) {
			DebugOutput.println("getBestMatchesAverageScore(): forwardEvaluationResults or backwardEvaluationResults are null");
			return 1000;
		}
		
		// Both sides are read with getForwardScore. Backward results are built with the backward
		// cost as their first constructor argument, the slot forward results use for their cost.
		// For example, 4.0 and 6.0 average to 5.0.
		float average = 0.5f * (forward_evaluation.getForwardScore() + 
				backward_evaluation.getForwardScore());
		return average;
	}

	/**
	 * This method must be called with two CO instances whose CurveArray instance points
	 * are mostly parallel, as opposed to perpendicular, to the axis established by the 
	 * left and right ends of the CO CurveArray.
	 * 
	 * @param ref_co
	 * @param tst_co
	 * @param ref_points
	 * @param tst_points
	 */
	public static void getPointCorrespondenceAtEnds(ICurvilinearObject ref_co,
			ICurvilinearObject tst_co, List<Point> ref_points, List<Point> tst_points) {
		
		// A null list is replaced by a new local list, and points added to it are not visible to
		// the caller.
		if (ref_points == null) {
			ref_points = new ArrayList<Point>();
		}
		if (tst_points == null) {
			tst_points = new ArrayList<Point>();
		}
		CurveArray r_ca = ref_co.getCurveArray();
		CurveArray t_ca = tst_co.getCurveArray();
		int r_npts = r_ca.getNumberOfPoints();
		int t_npts = t_ca.getNumberOfPoints();

		Point r_p0 = r_ca.getFirstPoint(); Point r_pn = r_ca.getLastPoint();
		Point t_p0 = t_ca.getFirstPoint(); Point t_pn = t_ca.getLastPoint();

		float r0, rn, t0, tn;
		int r0_idx, rn_idx, t0_idx, tn_idx;

		// The dominant axis comes from the reference CO's end points alone and is then used for
		// the test CO as well. If the x span exceeds the y span, positions are compared on x,
		// otherwise on y.
		if (Math.abs(r_p0.getXf() - r_pn.getXf()) > Math.abs(r_p0.getYf() - r_pn.getYf())) {
			// The ends are ordered low to high along that axis. The matching curve indices lie
			// ms_distanceToCAEnds points in from each end and are swapped when the curve runs from
			// high to low.
			if (r_p0.getXf() < r_pn.getXf()) {
				r0 = r_p0.getXf();
				rn = r_pn.getXf();
				r0_idx = ms_distanceToCAEnds;
				rn_idx = r_npts - ms_distanceToCAEnds;
			} else {
				r0 = r_pn.getXf();
				rn = r_p0.getXf();
				r0_idx = r_npts - ms_distanceToCAEnds;
				rn_idx = ms_distanceToCAEnds;
			}
			if (t_p0.getXf() < t_pn.getXf()) {
				t0 = t_p0.getXf();
				tn = t_pn.getXf();
				t0_idx = ms_distanceToCAEnds;
				tn_idx = t_npts - ms_distanceToCAEnds;
			} else {
				t0 = t_pn.getXf();
				tn = t_p0.getXf();
				t0_idx = t_npts - ms_distanceToCAEnds;
				tn_idx = ms_distanceToCAEnds;
			}
		} else {
			if (r_p0.getYf() < r_pn.getYf()) {
				r0 = r_p0.getYf();
				rn = r_pn.getYf();
				r0_idx = ms_distanceToCAEnds;
				rn_idx = r_npts - ms_distanceToCAEnds;
			} else {
				r0 = r_pn.getYf();
				rn = r_p0.getYf();
				r0_idx = r_npts - ms_distanceToCAEnds;
				rn_idx = ms_distanceToCAEnds;
			}
			if (t_p0.getYf() < t_pn.getYf()) {
				t0 = t_p0.getYf();
				tn = t_pn.getYf();
				t0_idx = ms_distanceToCAEnds;
				tn_idx = t_npts - ms_distanceToCAEnds;
			} else {
				t0 = t_pn.getYf();
				tn = t_p0.getYf();
				t0_idx = t_npts - ms_distanceToCAEnds;
				tn_idx = ms_distanceToCAEnds;
			}
		}
		Point r_p1, r_p2, t_p1, t_p2;
		// At the low end, the curve that starts later supplies its inset point and the other curve
		// supplies its nearest point, so the pair lies where both curves overlap. For example,
		// with reference x 100..900 and test x 120..880, r0 = 100 is not greater than t0 = 120, so
		// the test point at t0_idx is paired with its nearest reference point.
		if (r0 > t0) {
			r_p1 = r_ca.getIthPoint(r0_idx);
			t_p1 = t_ca.getNearestPoint(r_p1);
		} else {
			t_p1 = t_ca.getIthPoint(t0_idx);
			r_p1 = r_ca.getNearestPoint(t_p1);
		}
		
		// At the high end, the curve that ends earlier supplies the inset point. In the example rn
		// = 900 > tn = 880, so the test point at tn_idx is matched to its nearest reference point.
		if (rn > tn) {
			t_p2 = t_ca.getIthPoint(tn_idx);
			r_p2 = r_ca.getNearestPoint(t_p2);
		} else {
			r_p2 = r_ca.getIthPoint(rn_idx);
			t_p2 = t_ca.getNearestPoint(r_p2);
		}

		// The points are appended as the low-end pair, then the high-end pair, keeping ref_points
		// and tst_points index-aligned.
		ref_points.add(r_p1);
		tst_points.add(t_p1);
		ref_points.add(r_p2);
		tst_points.add(t_p2);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////
	// Full computation method
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static float computeMatch(Bitmap referenceBitmap, Bitmap testBitmap) {
		// All extracted COs go into the horizontal slot with no vertical list. The next overload
		// reads that slot as the unsplit CO list and does the horizontal/vertical split itself.
		List<ICurvilinearObject> cos = MatchByAlignmentImageProcessing.extractCurvilinearObjectsFromBitmap(referenceBitmap);
		MatchByAlignmentLines ref_cos = new MatchByAlignmentLines(cos, null, referenceBitmap.getWidth(), 
				referenceBitmap.getHeight(), referenceBitmap.getIdString());
		cos = MatchByAlignmentImageProcessing.extractCurvilinearObjectsFromBitmap(testBitmap);
		MatchByAlignmentLines tst_cos = new MatchByAlignmentLines(cos, null, testBitmap.getWidth(), 
				testBitmap.getHeight(), testBitmap.getIdString());
		// The reference bitmap size becomes the grid size of the reference distance transforms.
		return computeMatch(ref_cos, tst_cos, referenceBitmap.getWidth(), referenceBitmap.getHeight());
	}
	
	public static float computeMatch(MatchByAlignmentLines ref_cos, MatchByAlignmentLines tst_cos, int refWidth, int refHeight) {
		
		// A missing input scores ms_maxScore.
		if (ref_cos == null || tst_cos == null) {
			DebugOutput.println("computeMatch(): There is not reference or test CurvilinearObject list to process");
			return ms_maxScore;
		}

		DebugOutput.println("sizes: ref_cos " + ref_cos.getHorizontalCOs().size() + " tst_cos: " + tst_cos.getHorizontalCOs().size());

		// getHorizontalCOs() supplies every CO here, so the split into sorted horizontal and
		// vertical lists happens once per page.
		MatchByAlignmentLines hor_ver_ref_cos = extractHorizontalAndVerticalSortedCOs(ref_cos.getHorizontalCOs(), 
				ref_cos.getWidth(), ref_cos.getHeight(), ref_cos.getName());
		List<ICurvilinearObject> hor_ref_cos = hor_ver_ref_cos.getHorizontalCOs();
		List<ICurvilinearObject> ver_ref_cos = hor_ver_ref_cos.getVerticalCOs();

		MatchByAlignmentLines hor_ver_tst_cos = extractHorizontalAndVerticalSortedCOs(tst_cos.getHorizontalCOs(), 
				tst_cos.getWidth(), tst_cos.getHeight(), tst_cos.getName());
		List<ICurvilinearObject> hor_tst_cos = hor_ver_tst_cos.getHorizontalCOs();
		List<ICurvilinearObject> ver_tst_cos = hor_ver_tst_cos.getVerticalCOs();
		
		return computeMatch(refWidth, refHeight, hor_ref_cos, ver_ref_cos, hor_tst_cos, ver_tst_cos);
	}
	
	public static float computeMatch(MatchByAlignmentLines ref_lines, MatchByAlignmentLines tst_lines) {

		// Uses the lines already split and sorted, without filtering or re-sorting them.
		int refWidth = ref_lines.getWidth();
		int refHeight = ref_lines.getHeight();
		List<ICurvilinearObject> hor_ref_cos = ref_lines.getHorizontalCOs();
		List<ICurvilinearObject> ver_ref_cos = ref_lines.getVerticalCOs();
		List<ICurvilinearObject> hor_tst_cos = tst_lines.getHorizontalCOs();
		List<ICurvilinearObject> ver_tst_cos = tst_lines.getVerticalCOs();
		
		return computeMatch(refWidth, refHeight, hor_ref_cos, ver_ref_cos, hor_tst_cos, ver_tst_cos);
	}
	
	public static float computeMatch(int refWidth, int refHeight, List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos) {
		
		// Too few lines on either page returns ms_maxScore, because the candidate loops in
		// generateTestByForwardEvaluation index the leading entries directly.
		if (hor_ref_cos.size() < ms_numHorizontalCandidates || 
				ver_ref_cos.size() < ms_numVerticalCandidates ||
				hor_tst_cos.size() < ms_numHorizontalCandidates || 
				ver_tst_cos.size() < ms_numVerticalCandidates) {
			return ms_maxScore;
		}

		long setTime = System.currentTimeMillis();
		// Forward pass: every candidate transform is scored by placing the transformed test COs on
		// the reference distance transforms.
		Iterable<MatchByAlignmentResult> forwardEvaluationResults = 
			generateTestCandidatesByForwardEvaluation(refWidth, refHeight, hor_ref_cos, ver_ref_cos, 
					hor_tst_cos, ver_tst_cos);
		float
		timer = (System.currentTimeMillis()-setTime) / 1000.0f;
		float time = ((int) (timer * 100.0f + 0.5f)) / (float) 100.0;
		DebugOutput.println("fwd time: " + time + " secs");

		setTime = System.currentTimeMillis();
		// The backward pass re-scores only the leading forward results, this time placing
		// reference COs on distance transforms of the transformed test COs.
		Iterable<MatchByAlignmentResult> backwardEvaluationResults = 
			evaluateReferenceCOsUsingTopCandidatesDistanceTransform(hor_ref_cos, ver_ref_cos, 
					refWidth, refHeight, hor_tst_cos, ver_tst_cos, forwardEvaluationResults);
		timer = (System.currentTimeMillis()-setTime) / 1000.0f;
		time = ((int) (timer * 100.0f + 0.5f)) / (float) 100.0;
		DebugOutput.println("bck time: " + time + " secs");

		// The final score averages the first forward result and the first backward result.
		return getBestMatchAverageScore(forwardEvaluationResults, backwardEvaluationResults);
		
	}
	

	/**
	 * Generates a list of transformed test COs retaining the information of the best evaluation results,
	 * as well as preparing the system for backward evaluation by saving the rotation angle and pivot.
	 * 
	 * @param refWidth corresponding dimensions of the reference
	 * @param refHeight
	 * @param hor_ref_cos
	 * @param ver_ref_cos
	 * @param hor_tst_cos
	 * @param ver_tst_cos
	 * @return a queue of best evaluation results
	 */
	public static Iterable<MatchByAlignmentResult> generateTestCandidatesByForwardEvaluation(int refWidth, int refHeight, 
			List<ICurvilinearObject> hor_ref_cos, List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos) {
		
		// The same switch on ms_numOrientationTests is used by the backward pass, so each stored
		// matrix is later applied to test COs prepared the same way.
		if (ms_numOrientationTests > 1) {
			return generateTestCandidatesByForwardEvaluationMultipleOrientation(
					refWidth, refHeight, hor_ref_cos, ver_ref_cos, hor_tst_cos, ver_tst_cos);
		}
		
		return generateTestCandidatesByForwardEvaluationSingleOrientation(
				refWidth, refHeight, hor_ref_cos, ver_ref_cos, hor_tst_cos, ver_tst_cos);
	}

	public static Iterable<MatchByAlignmentResult> generateTestCandidatesByForwardEvaluationMultipleOrientation(
			int refWidth, int refHeight, List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos) {

		// The reference distance transforms are computed once and shared by all orientations.
		float[][] hor_ref_dt = getDistanceTransformFromICurvilinearObjectList(hor_ref_cos, 
				refWidth, refHeight, false);

		float[][] ver_ref_dt = getDistanceTransformFromICurvilinearObjectList(ver_ref_cos, 
				refWidth, refHeight, false);
				
		float angle;
		// With the default 4 steps, angleStep is π/2. Orientation k rotates the test COs by k *
		// angleStep about the centre of the reference page.
		float angleStep = (float) (2 * Math.PI)/ms_numAngleStepTests;
		Point pivot = new Point(refWidth / 2, refHeight / 2);
		BottomNList<MatchByAlignmentResult> forwardEvaluationResults = new BottomNList<MatchByAlignmentResult>(ms_numTopCandidatesToEvaluate);

		for (int k = 0; k < ms_numOrientationTests; k++) {
			angle = k * angleStep;
			// Each orientation rotates fresh copies, so rotations never add up on the caller's
			// test lists.
			List<ICurvilinearObject> hor_cos_copy = createRotatedCopyFromCOs(hor_tst_cos, angle, pivot);
			List<ICurvilinearObject> ver_cos_copy = createRotatedCopyFromCOs(ver_tst_cos, angle, pivot);
			// When Geometry.orToQor returns 2 or 6 for this angle, the rotated horizontal and
			// vertical lists swap roles before sorting.
			int quadrant = Geometry.orToQor(angle);
			if (quadrant == 2 || quadrant == 6) {
				List<ICurvilinearObject> tmp_cos = hor_cos_copy;
				hor_cos_copy = ver_cos_copy;
				ver_cos_copy = tmp_cos;
			}
			// Re-sorting and snapping the combined bounding box to the origin give the rotated
			// copies the same ordering and origin as unrotated lines. The backward pass and the
			// debug view repeat these exact steps, so the stored matrix fits the same geometry.
			sortCOsTopToBottom(hor_cos_copy);
			sortCOsLeftToRight(ver_cos_copy);
			snapOrientedCOsToUpperLeftOrigin(hor_cos_copy, ver_cos_copy);
			generateTestByForwardEvaluation(hor_ref_cos, ver_ref_cos, hor_ref_dt, ver_ref_dt, angle, pivot,
					hor_cos_copy, ver_cos_copy, forwardEvaluationResults);
		}
		return forwardEvaluationResults;
	}

	public static Iterable<MatchByAlignmentResult> generateTestCandidatesByForwardEvaluationSingleOrientation(
			int refWidth, int refHeight, List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos) {
		
		float[][] hor_ref_dt = getDistanceTransformFromICurvilinearObjectList(hor_ref_cos, 
				refWidth, refHeight, false);

		float[][] ver_ref_dt = getDistanceTransformFromICurvilinearObjectList(ver_ref_cos, 
				refWidth, refHeight, false);
						
		float angle = 0;
		// Angle 0 and the page-centre pivot are stored in each result, so results have the same
		// shape as those of the multiple-orientation path.
		Point pivot = new Point(refWidth / 2, refHeight / 2);
		BottomNList<MatchByAlignmentResult> forwardEvaluationResults = new BottomNList<MatchByAlignmentResult>(ms_numTopCandidatesToEvaluate);

		generateTestByForwardEvaluation(hor_ref_cos, ver_ref_cos, hor_ref_dt, ver_ref_dt, angle, pivot,
				hor_tst_cos, ver_tst_cos, forwardEvaluationResults);
		return forwardEvaluationResults;
	}

	public static void generateTestByForwardEvaluation(List<ICurvilinearObject> hor_ref_cos,
			List<ICurvilinearObject> ver_ref_cos, float[][] hor_ref_dt, float[][] ver_ref_dt, float angle,
			Point pivot, List<ICurvilinearObject> hor_tst_cos, List<ICurvilinearObject> ver_tst_cos,
			BottomNList<MatchByAlignmentResult> forwardEvaluationResults) {
		
		float averageCost;
		Matrix params;
		// The working copies are made once here and reset from the originals after each candidate
		// below.
		List<ICurvilinearObject> hor_cos_copy = CurvilinearObject.copyCurvilinearObjects(hor_tst_cos);
		List<ICurvilinearObject> ver_cos_copy = CurvilinearObject.copyCurvilinearObjects(ver_tst_cos);
		// Two-element arrays reused for every candidate: one horizontal CO location and one
		// vertical CO location per page.
		Point[] ref_points = new Point[2];
		Point[] tst_points = new Point[2];

		// Every choice of one leading horizontal and one leading vertical CO on each page is
		// tried: ms_numHorizontalCandidates² × ms_numVerticalCandidates² combinations, for example
		// 5² × 10² = 2500 with the DOCINTERACTIONS bundle.
		for (int hor_ref_index = 0; hor_ref_index < ms_numHorizontalCandidates; hor_ref_index++) {
			for (int ver_ref_index = 0; ver_ref_index < ms_numVerticalCandidates; ver_ref_index++) {
				for (int hor_tst_index = 0; hor_tst_index < ms_numHorizontalCandidates; hor_tst_index++) {
					for (int ver_tst_index = 0; ver_tst_index < ms_numVerticalCandidates; ver_tst_index++) {
						ref_points[0] = hor_ref_cos.get(hor_ref_index).getLoc();
						ref_points[1] = ver_ref_cos.get(ver_ref_index).getLoc();
						tst_points[0] = hor_tst_cos.get(hor_tst_index).getLoc();
						tst_points[1] = ver_tst_cos.get(ver_tst_index).getLoc();

						// The two point pairs determine a four-parameter transform that maps the
						// test locations onto the reference locations.
						params = Transforms.estimateFourParameterAffineTransformation(
								tst_points, ref_points);
						
						// The copies are transformed in place and must be reset before the next
						// candidate, or the transforms would compound.
						TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos_copy, params);
						TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos_copy, params);

						averageCost = evaluateTransformedCOsUsingReferenceDistanceTransform(hor_ref_dt, 
								ver_ref_dt, hor_cos_copy, ver_cos_copy);

						MatchByAlignmentResult matchByAlignmentResult = 
							new MatchByAlignmentResult(averageCost, params, angle, pivot);
						// Every candidate is offered to the result list, which was created with
						// capacity ms_numTopCandidatesToEvaluate.
						forwardEvaluationResults.add(matchByAlignmentResult);

						// restart the test CO candidates without cloning
						CurvilinearObject.copyCurvilinearObjects(hor_tst_cos, hor_cos_copy, false);
						CurvilinearObject.copyCurvilinearObjects(ver_tst_cos, ver_cos_copy, false);
					}
				}
			}
		}
	}
	
	/**
	 * Method to evaluate the reference COs on distance transforms of the test COs, transformed by
	 * each of the top ms_numTopCandidatesToEvaluate forward evaluation results. When the transformed
	 * test COs extend to negative coordinates, both reference and test copies are shifted so that
	 * the distance transform covers them.
	 * 
	 * @param hor_ref_cos horizontal reference COs
	 * @param ver_ref_cos vertical reference COs
	 * @param refWidth
	 * @param refHeight
	 * @param hor_tst_cos horizontal test COs
	 * @param ver_tst_cos vertical test COs
	 * @param forwardEvaluationResults A queue with the forward evaluations of minimum costs
	 * @return a queue with the backward evaluation results
	 */
	public static Iterable<MatchByAlignmentResult> evaluateReferenceCOsUsingTopCandidatesDistanceTransform(
			List<ICurvilinearObject> hor_ref_cos, List<ICurvilinearObject> ver_ref_cos, float refWidth, float refHeight, 
			List<ICurvilinearObject> hor_tst_cos, List<ICurvilinearObject> ver_tst_cos, 
			Iterable<MatchByAlignmentResult> forwardEvaluationResults) {

		// The orientation mode must match the one generateTestCandidatesByForwardEvaluation used,
		// because each stored matrix only fits test COs prepared the same way.
		if (ms_numOrientationTests > 1) {
			return evaluateReferenceCOsUsingTopCandidatesDistanceTransformMultipleOrientation(
					hor_ref_cos, ver_ref_cos, refWidth, refHeight, hor_tst_cos, ver_tst_cos, forwardEvaluationResults);
		} 
		return evaluateReferenceCOsUsingTopCandidatesDistanceTransformSingleOrientation(
				hor_ref_cos, ver_ref_cos, refWidth, refHeight, hor_tst_cos, ver_tst_cos, forwardEvaluationResults);
	}

	public static Iterable<MatchByAlignmentResult> evaluateReferenceCOsUsingTopCandidatesDistanceTransformMultipleOrientation(
			List<ICurvilinearObject> hor_ref_cos, List<ICurvilinearObject> ver_ref_cos, float refWidth,
			float refHeight, List<ICurvilinearObject> hor_tst_cos, List<ICurvilinearObject> ver_tst_cos,
			Iterable<MatchByAlignmentResult> forwardEvaluationResults) {
		
		// Backward results go into a list with the same capacity as the forward one.
		BottomNList<MatchByAlignmentResult> evaluationResults = 
			new BottomNList<MatchByAlignmentResult>(ms_numTopCandidatesToEvaluate);
		int cntTopCandidates = 0; 
		for (MatchByAlignmentResult result : forwardEvaluationResults) {
			// Only the first ms_numTopCandidatesToEvaluate results in iteration order are
			// re-scored.
			if (cntTopCandidates >= ms_numTopCandidatesToEvaluate) {
				break;
			}
			cntTopCandidates++;

			float averageCost = result.getForwardScore();
			Matrix params = result.m_transformMatrix;
			float angle = result.m_copyAngle;
			Point pivot = result.m_pivot;

			// The reference COs are copied for each candidate because the shift below moves them;
			// the caller's reference lists stay untouched.
			List<ICurvilinearObject> hor_ref_cpy = CurvilinearObject.copyCurvilinearObjects(hor_ref_cos);
			List<ICurvilinearObject> ver_ref_cpy = CurvilinearObject.copyCurvilinearObjects(ver_ref_cos);
			// Rebuilds the rotated, swapped, sorted and snapped test geometry exactly as the
			// forward pass did, then applies the stored matrix.
			List<ICurvilinearObject> hor_cos = createRotatedCopyFromCOs(hor_tst_cos, angle, pivot);
			List<ICurvilinearObject> ver_cos = createRotatedCopyFromCOs(ver_tst_cos, angle, pivot);

			int quadrant = Geometry.orToQor(angle);
			if (quadrant == 2 || quadrant == 6) {
				List<ICurvilinearObject> tmp_cos = hor_cos;
				hor_cos = ver_cos;
				ver_cos = tmp_cos;
			}
			sortCOsTopToBottom(hor_cos);
			sortCOsLeftToRight(ver_cos);
			snapOrientedCOsToUpperLeftOrigin(hor_cos, ver_cos);
			TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos, params);
			TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos, params);
			
			// The distance-transform grid starts at 0,0, so transformed test COs reaching negative
			// coordinates are shifted into range. The reference copies get the same shift to keep
			// their alignment; for example, UL_X = -15 moves everything 15 to the right.
			BoundingBox cos_bb = findCOsBoundingBox(hor_cos, ver_cos);
			boolean isShifted = false;
			if (cos_bb.getUL_X() < 0) {
				float shiftx = -cos_bb.getUL_X();
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_ref_cpy, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_ref_cpy, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_cos, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_cos, shiftx, 0);
				isShifted = true;
			}
			if (cos_bb.getUL_Y() < 0) {
				float shifty = -cos_bb.getUL_Y();
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_ref_cpy, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_ref_cpy, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_cos, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_cos, 0, shifty);
				isShifted = true;
			}
			// The box is recomputed only after a shift, to get the new lower-right corner.
			if (isShifted) {
				cos_bb = findCOsBoundingBox(hor_cos, ver_cos);
			}

			float tstWidth = (float) cos_bb.getLR_X();
			float tstHeight = (float) cos_bb.getLR_Y();

			// The grid covers both the reference size and the test box's lower-right corner, plus
			// one. For example, refWidth 1000 and LR_X 1012.3 give 1 + ceil(1012.3) = 1014.
			int width = 1 + (int) Fmath.ceil(Fmath.max(refWidth, tstWidth));
			int height = 1 + (int) Fmath.ceil(Fmath.max(refHeight, tstHeight));

			// Sampled without the validity test, as the reference transforms are in the forward
			// pass.
			float[][] hor_tst_dt = getDistanceTransformFromICurvilinearObjectList(hor_cos, width, height, false);
			float[][] ver_tst_dt = getDistanceTransformFromICurvilinearObjectList(ver_cos, width, height, false);

			// The reference copies are scored on the test transforms, the reverse of the forward
			// pass.
			float backwardAverageCost = evaluateTransformedCOsUsingReferenceDistanceTransform(hor_tst_dt, ver_tst_dt, hor_ref_cpy, ver_ref_cpy);

			// The backward cost goes into the first constructor argument, next to the same matrix,
			// angle and pivot.
			MatchByAlignmentResult matchByAlignmentResult = new MatchByAlignmentResult(backwardAverageCost, params, angle, pivot);
			evaluationResults.add(matchByAlignmentResult);
			DebugOutput.println("avergeCost: " + averageCost + " backwardAverageCost: " + backwardAverageCost);
		}
		return evaluationResults;
	}
	
	public static Iterable<MatchByAlignmentResult> evaluateReferenceCOsUsingTopCandidatesDistanceTransformSingleOrientation(
			List<ICurvilinearObject> hor_ref_cos, List<ICurvilinearObject> ver_ref_cos, float refWidth,
			float refHeight, List<ICurvilinearObject> hor_tst_cos, List<ICurvilinearObject> ver_tst_cos,
			Iterable<MatchByAlignmentResult> forwardEvaluationResults) {
		
		BottomNList<MatchByAlignmentResult> evaluationResults = 
			new BottomNList<MatchByAlignmentResult>(ms_numTopCandidatesToEvaluate);
		int cntTopCandidates = 0; 
		for (MatchByAlignmentResult result : forwardEvaluationResults) {
			if (cntTopCandidates >= ms_numTopCandidatesToEvaluate) {
				break;
			}
			cntTopCandidates++;

			float averageCost = result.getForwardScore();
			Matrix params = result.m_transformMatrix;
			float angle = result.m_copyAngle;
			Point pivot = result.m_pivot;

			// Same steps as the multiple-orientation variant, but without rotation, swapping or
			// snapping. Plain copies receive the stored matrix, just as the single-orientation
			// forward pass used the test lines as given.
			List<ICurvilinearObject> hor_ref_cpy = CurvilinearObject.copyCurvilinearObjects(hor_ref_cos);
			List<ICurvilinearObject> ver_ref_cpy = CurvilinearObject.copyCurvilinearObjects(ver_ref_cos);
			List<ICurvilinearObject> hor_cos = CurvilinearObject.copyCurvilinearObjects(hor_tst_cos);
			List<ICurvilinearObject> ver_cos = CurvilinearObject.copyCurvilinearObjects(ver_tst_cos);

			TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos, params);
			TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos, params);
			
			BoundingBox cos_bb = findCOsBoundingBox(hor_cos, ver_cos);
			boolean isShifted = false;
			if (cos_bb.getUL_X() < 0) {
				float shiftx = -cos_bb.getUL_X();
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_ref_cpy, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_ref_cpy, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_cos, shiftx, 0);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_cos, shiftx, 0);
				isShifted = true;
			}
			if (cos_bb.getUL_Y() < 0) {
				float shifty = -cos_bb.getUL_Y();
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_ref_cpy, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_ref_cpy, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) hor_cos, 0, shifty);
				TokenGeometry.translateObjectsInPlace((ArrayList) ver_cos, 0, shifty);
				isShifted = true;
			}
			if (isShifted) {
				cos_bb = findCOsBoundingBox(hor_cos, ver_cos);
			}

			float tstWidth = (float) cos_bb.getLR_X();
			float tstHeight = (float) cos_bb.getLR_Y();

			int width = 1 + (int) Fmath.ceil(Fmath.max(refWidth, tstWidth));
			int height = 1 + (int) Fmath.ceil(Fmath.max(refHeight, tstHeight));

			float[][] hor_tst_dt = getDistanceTransformFromICurvilinearObjectList(hor_cos, width, height, false);
			float[][] ver_tst_dt = getDistanceTransformFromICurvilinearObjectList(ver_cos, width, height, false);

			float backwardAverageCost = evaluateTransformedCOsUsingReferenceDistanceTransform(hor_tst_dt, ver_tst_dt, hor_ref_cpy, ver_ref_cpy);

			MatchByAlignmentResult matchByAlignmentResult = new MatchByAlignmentResult(backwardAverageCost, params, angle, pivot);
			evaluationResults.add(matchByAlignmentResult);
			DebugOutput.println("avergeCost: " + averageCost + " backwardAverageCost: " + backwardAverageCost);
		}
		return evaluationResults;
	}
	

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Aligned CO access methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static List<ICurvilinearObject> extractHorizontalCOsFilterAndSortTopToBottom(
			List<ICurvilinearObject> cos, int height, float orientationToleranceThershold,
			int minimumLenght, float aspectRatioThreshold, float curvatureThreshold,
			float topEdgeThreshold, float botEdgeThreshold) {
		
		// Stage 1 applies the length, closed-curve and aspect-ratio filters; each is skipped when
		// its threshold is negative.
		List<ICurvilinearObject> cosasp = filterCOsByLengthApectAndCurvature(cos, minimumLenght, 
				curvatureThreshold, aspectRatioThreshold);

		List<ICurvilinearObject> cosori;
		// Filters orientation around π with the given tolerance (π/60 by default) and keeps
		// element [0] of the returned split. A negative tolerance keeps every CO.
		if (orientationToleranceThershold >= 0) {
			cosori = CurvilinearObject.filterICurvilinearObjectsByOrientation(	
					cosasp, (float) Math.PI, orientationToleranceThershold)[0];
		} else {
			cosori = cosasp;
		}
		
		List<ICurvilinearObject> cosytop;
		// Top edge: element [1] of the split at y = topEdgeThreshold is kept. Bottom edge: element
		// [0] of the split at height - botEdgeThreshold is kept.
		if (topEdgeThreshold >= 0) {
			cosytop = CurvilinearObject.filterICurvilinearObjectsByYLocation(cosori, topEdgeThreshold)[1];
		} else {
			cosytop = cosori;
		}
		
		List<ICurvilinearObject> cosybot;
		if (botEdgeThreshold >= 0) {
			cosybot = CurvilinearObject.filterICurvilinearObjectsByYLocation(cosytop, height-botEdgeThreshold)[0];
		} else {
			cosybot = cosytop;
		}
		
		// Sorted in place by pose y, the order the correspondence searches and candidate loops
		// rely on.
		sortCOsTopToBottom(cosybot);
		return cosybot;
	}


	/**
	 * Sorts in place by ascending pose y using Float.compare. Collections.sort is stable, so COs
	 * at equal y keep their previous relative order, and the list must be modifiable.
	 */
	public static void sortCOsTopToBottom(List<ICurvilinearObject> cosfilt) {
		Collections.sort(cosfilt, new Comparator<ICurvilinearObject>() {
			public int compare(ICurvilinearObject ico1, ICurvilinearObject ico2) {
				return Float.compare(ico1.getPose().getYf(), ico2.getPose().getYf());
			}
		});
	}
	
	/**
	 * Vertical counterpart: orientation around π/2, a left split at leftEdgeThreshold keeping [1],
	 * a right split at width - rightEdgeThreshold keeping [0], then a left-to-right sort. For
	 * example, width 1200 and a right threshold of 12 cut at 1188.
	 */
	public static List<ICurvilinearObject> extractVerticalCOsFilterAndSortLeftToRight(
			List<ICurvilinearObject> cos, int width, float orientationToleranceThershold,
			int minimumLenght, float aspectRatioThreshold, float curvatureThreshold,
			float leftEdgeThreshold, float rightEdgeThreshold) {
		
		List<ICurvilinearObject> cosasp =	filterCOsByLengthApectAndCurvature(cos, minimumLenght, 
				curvatureThreshold, aspectRatioThreshold);

		List<ICurvilinearObject> cosori;
		if (orientationToleranceThershold >= 0) {
			cosori = CurvilinearObject.filterICurvilinearObjectsByOrientation(	
					cosasp, (float) (Math.PI / 2), orientationToleranceThershold)[0];
		} else {
			cosori = cosasp;
		}

		List<ICurvilinearObject> cosxlft;
		if (leftEdgeThreshold >= 0) {
			cosxlft = CurvilinearObject.filterICurvilinearObjectsByXLocation(cosori, leftEdgeThreshold)[1];
		} else {
			cosxlft = cosori;
		}
		
		List<ICurvilinearObject> cosxrgt;
		if (rightEdgeThreshold >= 0) {
			cosxrgt = CurvilinearObject.filterICurvilinearObjectsByXLocation(cosxlft, width-rightEdgeThreshold)[0];
		} else {
			cosxrgt = cosxlft;
		}
		
		sortCOsLeftToRight(cosxrgt);
		return cosxrgt;
	}

	/**
	 * Sorts in place by ascending pose x; the sort is stable for equal x.
	 */
	public static void sortCOsLeftToRight(List<ICurvilinearObject> cosfilt) {
		Collections.sort(cosfilt, new Comparator<ICurvilinearObject>() {
			public int compare(ICurvilinearObject ico1, ICurvilinearObject ico2) {
				return Float.compare(ico1.getPose().getXf(), ico2.getPose().getXf());
			}
		});
	}

	/**
	 * Helper method to avoid code duplication in horizontal and vertical CO filtering functions
	 * Internally it assumes that filtering parameters are properly set to values >= 0 for the respective
	 * filters to be used.
	 * 
	 * @param cos ArrayList<ICurvilinearObject> extracted from a Bitmap document application
	 * @return the subset of the given cos list that passes the enabled filters
	 */
	public static List<ICurvilinearObject> filterCOsByLengthApectAndCurvature(
			List<ICurvilinearObject> cos, int minimumCOLenght, float curvatureThreshold, float aspectRatioThreshold) {
		
		// Each stage feeds the next, and a negative threshold passes its input through unchanged.
		// With every threshold negative, the input list itself is returned.
		List<ICurvilinearObject> coslen = null, coscls = null, cosasp = null;
		if (minimumCOLenght >= 0) {
			// Keeps element [1] of the length split; below, element [1] of the closed-path split
			// and element [0] of the aspect-ratio split.
			coslen = CurvilinearObject.filterICurvilinearObjectsByLength(cos, minimumCOLenght)[1];
		} else {
			coslen = cos;
		}
		if (curvatureThreshold >= 0) {
			coscls = CurvilinearObject.filterICurvilinearObjectsByCurveIsClosedPath(coslen, curvatureThreshold)[1];
		} else {
			coscls = coslen;
		}
		if (aspectRatioThreshold >= 0) {
			cosasp = CurvilinearObject.filterICurvilinearObjectsByPoseAspectRatio(coscls, aspectRatioThreshold)[0];
		} else {
			cosasp = coscls;
		}
		return cosasp;
	}

	/**
	 * Runs the horizontal and vertical filter chains independently on the same input, using the
	 * current static thresholds, and wraps both sorted lists with the page size and name.
	 */
	public static MatchByAlignmentLines extractHorizontalAndVerticalSortedCOs(List<ICurvilinearObject> cos, 
			int width, int height, String name) {

		List<ICurvilinearObject> 
		hor_cos = extractHorizontalCOsFilterAndSortTopToBottom(cos, height, ms_orientationTolerance, 
				ms_minimumCOLength, ms_aspectRatioThreshold, ms_closedCurvatureThreshold,
				ms_topEdgeThreshold, ms_bottomEdgeThreshold);

		List<ICurvilinearObject> 
		ver_cos = extractVerticalCOsFilterAndSortLeftToRight(cos, width, ms_orientationTolerance, 
				ms_minimumCOLength, ms_aspectRatioThreshold, ms_closedCurvatureThreshold, 
				ms_leftEdgeThreshold, ms_rightEdgeThreshold);
		
		MatchByAlignmentLines hor_ver_cos = new MatchByAlignmentLines(hor_cos, ver_cos, width, height, name);
		return hor_ver_cos;
	}
	

	// ///////////////////////////////////////////////////////////////////////////////////////
	// CO alignment methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static BoundingBox findCOsBoundingBox(List<ICurvilinearObject> hor_cos, List<ICurvilinearObject> ver_cos) {

		// Union of both lists' boxes. Callers check UL for negative coordinates and use LR as the
		// far extent.
		BoundingBox hor_bb = BoundingBox.unionObjectsBoundingBoxes(hor_cos);
		BoundingBox ver_bb = BoundingBox.unionObjectsBoundingBoxes(ver_cos);
		BoundingBox bb = BoundingBox.unionBoundingBoxes(hor_bb, ver_bb);
		return bb;
	}
	
	
	// ///////////////////////////////////////////////////////////////////////////////////////
	// Distance Transform methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static float[][] getDistanceTransformFromICurvilinearObjectList(
			List<ICurvilinearObject> cos, int width, int height, boolean testForValidPoints) {
		
		// Samples the CO points into a width x height grid, then applies the two-dimensional L1
		// distance transform to that grid in place.
		float[][] dt = DistanceTransform.getSampledDataFromCOs(cos, width, height, testForValidPoints);
		DistanceTransform.twoDimensionalL1DT(dt);
		
		return dt;
	}

	public static float evaluateTransformedCOsUsingReferenceDistanceTransform(float[][] hor_ref_dt,
			float[][] ver_ref_dt, List<ICurvilinearObject> hor_cos, List<ICurvilinearObject> ver_cos) {
		
		// Each orientation is scored only on its own orientation's transform, and the two errors
		// are averaged with equal weight: 3.0 and 7.0 give 5.0.
		float hor_error = DistanceTransform.evaluateCOsOnDistanceTransform(hor_cos, hor_ref_dt);
		float ver_error = DistanceTransform.evaluateCOsOnDistanceTransform(ver_cos, ver_ref_dt);
		
		float average_error = (hor_error + ver_error) * 0.5f;
		
		return average_error;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Transformation Matrix Methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static void applyTransformParameters(List<ICurvilinearObject> cos, float [] params) {
		
		// params holds x translation, y translation, scale and angle, in that order. The negated
		// or inverted values are applied as a rotation about the origin, then a scaling about the
		// origin, then a translation.
		float transx = -params[0];
		float transy = -params[1];
		float scl = 1 / params[2];
		float theta = -params[3];
		
		Point p0 = new Point(0, 0);
		TokenGeometry.rotateObjectsInPlace((ArrayList) cos, theta, p0);
		TokenGeometry.scaleObjectsInPlace((ArrayList) cos, scl, p0);
		TokenGeometry.translateObjectsInPlace((ArrayList) cos, transx, transy);
	}
	
	public static void snapOrientedCOsToUpperLeftOrigin(List<ICurvilinearObject> hor_cos, 
			List<ICurvilinearObject> ver_cos) {
		
		BoundingBox hor_bb = BoundingBox.unionObjectsBoundingBoxes(hor_cos);
		BoundingBox ver_bb = BoundingBox.unionObjectsBoundingBoxes(ver_cos);
		
		// Both lists move by the same amount, so the combined upper-left corner lands on 0,0. For
		// example, UL_X values of -40 and 15 give shiftx = 40.
		float shiftx = -Fmath.min(hor_bb.getUL_X(), ver_bb.getUL_X());
		float shifty = -Fmath.min(hor_bb.getUL_Y(), ver_bb.getUL_Y());
		TokenGeometry.translateObjectsInPlace((ArrayList) hor_cos, shiftx, shifty);
		TokenGeometry.translateObjectsInPlace((ArrayList) ver_cos, shiftx, shifty);
	}
	
	/**
	 * Helper method to avoid repetition. This method preserves the original test lines by
	 * rotating a copy of them around the given pivot.
	 * 
	 * @param cos_list
	 * @param angle
	 * @param pivot
	 * @return the rotated copy of the given COs
	 */
	public static List<ICurvilinearObject> createRotatedCopyFromCOs(List<ICurvilinearObject> cos_list, 
			float angle, Point pivot) {
		
		// Copies first, so the input COs are unchanged; the rotation is by -angle about the pivot.
		List<ICurvilinearObject> copy_cos_list = CurvilinearObject.copyCurvilinearObjects(cos_list);
		List<? super CurvilinearObject> cos = copy_cos_list;
		TokenGeometry.rotateObjectsInPlace((ArrayList) cos, -angle, pivot);
		
		return copy_cos_list;
	}

	
	// ///////////////////////////////////////////////////////////////////////////////////////
	// High level data method
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static MatchByAlignmentLines extractMatchByAlignmentLinesFromBitmap(Bitmap bitmap, String image_name) {
		
		// A null CO list from image processing yields null, which computeSingleMatch reports as a
		// failed extraction.
		List<ICurvilinearObject> cos = MatchByAlignmentImageProcessing.extractCurvilinearObjectsFromBitmap(bitmap);
		if (cos == null) {
			return null;
		}
		
		return extractHorizontalAndVerticalSortedCOs(cos, bitmap.getWidth(), bitmap.getHeight(), image_name);
	}
	
	public static MatchByAlignmentLines extractMatchByAlignmentLinesFromCOs(ArrayList<CurvilinearObject> cos, int width, int height, String image_name) {
		
		if (cos == null) {
			return null;
		}
		
		// The COs pass through getAlignedExtendedCOs before the horizontal/vertical split.
		return extractHorizontalAndVerticalSortedCOs(
				MatchByAlignmentImageProcessing.getAlignedExtendedCOs(cos), width, height, image_name);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Debug methods
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static void waitForKey() {

		// Blocks until a line is read from standard input. An IOException is printed and not
		// rethrown, so the caller continues.
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debugging visualization method for the candidates to compute the reference to test affine 
	 * transform matrix. The method is to help in finding out when the point selection is different 
	 * than desired. The method assumes that the the sorted order of both reference horizontal and 
	 * vertical variable is the same as the order used by the method that generated the forward 
	 * evaluation that is being passed here using the evaluationResults parameter.
	 * 
	 * @param hor_ref_cos horizontal and sorted reference COs
	 * @param ver_ref_cos vertical and sorted reference COs
	 * @param hor_tst_cos horizontal and sorted test COs
	 * @param ver_tst_cos vertical and sorted test COs
	 * @param evaluationResults the evaluation data for a single test document page
	 */
	public static void debugViewTopMatches(List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos, 
			Iterable<MatchByAlignmentResult> evaluationResults) {
		
		// Uses the same orientation switch as the evaluation passes, so the replayed geometry
		// matches the geometry the results were built on.
		if (ms_numOrientationTests > 1) {
			debugViewTopMatchesMultipleOrientation(hor_ref_cos, ver_ref_cos, 
					hor_tst_cos, ver_tst_cos, evaluationResults);
		} else {
			debugViewTopMatchesSingleOrientation(hor_ref_cos, ver_ref_cos, 
					hor_tst_cos, ver_tst_cos, evaluationResults);
		}

	}
	
	public static void debugViewTopMatchesMultipleOrientation(List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos, 
			Iterable<MatchByAlignmentResult> evaluationResults) {
		
		s.clearDisplay();
		s.viewTokens((ArrayList) hor_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) hor_ref_cos, 0, s.cyan);
		s.viewTokens((ArrayList) ver_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) ver_ref_cos, 0, s.cyan);

		float averageCost;
		Matrix params;
		float angle;
		Point pivot;
		int k = 0;
		// Each result is replayed by rebuilding the rotated, swapped, sorted and snapped test
		// copies and applying its matrix, exactly as the backward pass does.
		for (MatchByAlignmentResult result : evaluationResults) {
			
			averageCost = result.getForwardScore();
			params = result.m_transformMatrix;
			angle = result.m_copyAngle;
			pivot = result.m_pivot;
	
			List<ICurvilinearObject> hor_cos = createRotatedCopyFromCOs(hor_tst_cos, angle, pivot);
			List<ICurvilinearObject> ver_cos = createRotatedCopyFromCOs(ver_tst_cos, angle, pivot);
			int quadrant = Geometry.orToQor(angle);
			if (quadrant == 2 || quadrant == 6) {
				List<ICurvilinearObject> tmp_cos = hor_cos;
				hor_cos = ver_cos;
				ver_cos = tmp_cos;
			}
			sortCOsTopToBottom(hor_cos);
			sortCOsLeftToRight(ver_cos);
			snapOrientedCOsToUpperLeftOrigin(hor_cos, ver_cos);
			TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos, params);
			TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos, params);

			StringBuilder sparams = new StringBuilder();
			// Only column 0 of the matrix is printed, one value per row.
			for (int i = 0; i < params.getRowDimension(); i++) {
				sparams.append(" ").append(params.get(i,0));
			}
			
			DebugOutput.println("avergeCost: " + averageCost + " angle: " + angle + " Params: " + sparams);

			k++;
			// k ranks results in iteration order. Ranks 1 to 6 each select a different colour
			// constant, and the loop ends after the sixth.
			if (k == 1) {
				s.viewTokens((ArrayList) hor_cos, 0, s.magenta);
				s.viewTokens((ArrayList) ver_cos, 0, s.magenta);
			}
			if (k == 2) {
				s.viewTokens((ArrayList) hor_cos, 0, s.red);
				s.viewTokens((ArrayList) ver_cos, 0, s.red);
			}
			if (k == 3) {
				s.viewTokens((ArrayList) hor_cos, 0, s.blue);
				s.viewTokens((ArrayList) ver_cos, 0, s.blue);
			}
			if (k == 4) {
				s.viewTokens((ArrayList) hor_cos, 0, s.pink);
				s.viewTokens((ArrayList) ver_cos, 0, s.pink);
			}
			if (k == 5) {
				s.viewTokens((ArrayList) hor_cos, 0, s.gray);
				s.viewTokens((ArrayList) ver_cos, 0, s.gray);
			}
			if (k == 6) {
				s.viewTokens((ArrayList) hor_cos, 0, s.black);
				s.viewTokens((ArrayList) ver_cos, 0, s.black);
				break;
			}
			
			// With debugging on, each result waits for a line of input before the next one.
			if (isDebugOn()) {
				waitForKey();
			}
		}
	}

	public static void debugViewTopMatchesSingleOrientation(List<ICurvilinearObject> hor_ref_cos,
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos,
			List<ICurvilinearObject> ver_tst_cos, Iterable<MatchByAlignmentResult> evaluationResults) {
		
		s.clearDisplay();
		s.viewTokens((ArrayList) hor_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) hor_ref_cos, 0, s.cyan);
		s.viewTokens((ArrayList) ver_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) ver_ref_cos, 0, s.cyan);
		
		int k = 0;

		for (MatchByAlignmentResult result : evaluationResults) {

			// debugViewTopMatch returns the incremented rank, which threads k through successive
			// calls. Unlike the multiple-orientation loop, this loop does not stop after six
			// results.
			k = debugViewTopMatch(hor_tst_cos, ver_tst_cos, k, result);
		}
	}

	public static void debugViewTopMatch(List<ICurvilinearObject> hor_ref_cos, 
			List<ICurvilinearObject> ver_ref_cos, List<ICurvilinearObject> hor_tst_cos, 
			List<ICurvilinearObject> ver_tst_cos, MatchByAlignmentResult result) {
		
		s.clearDisplay();
		s.viewTokens((ArrayList) hor_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) hor_ref_cos, 0, s.cyan);
		s.viewTokens((ArrayList) ver_ref_cos, 16L, s.orange);
		s.viewTokens((ArrayList) ver_ref_cos, 0, s.cyan);

		// Starts at rank 0, so this single result gets the rank-1 colour.
		debugViewTopMatch(hor_tst_cos, ver_tst_cos, 0, result);
	}

	/**
	 * @param hor_tst_cos
	 * @param ver_tst_cos
	 * @param k
	 * @param result
	 * @return the value of k incremented by one
	 */
	public static int debugViewTopMatch(List<ICurvilinearObject> hor_tst_cos,
			List<ICurvilinearObject> ver_tst_cos, int k, MatchByAlignmentResult result) {
		
		// The test copies receive the stored matrix with no rotation step, matching the
		// single-orientation evaluation.
		float averageCost = result.getForwardScore();
		Matrix params = result.m_transformMatrix;
		float angle = result.m_copyAngle;
		
		List<ICurvilinearObject> hor_cos = CurvilinearObject.copyCurvilinearObjects(hor_tst_cos);
		List<ICurvilinearObject> ver_cos = CurvilinearObject.copyCurvilinearObjects(ver_tst_cos);
		
		TokenGeometry.transformObjectsInPlace((ArrayList) hor_cos, params);
		TokenGeometry.transformObjectsInPlace((ArrayList) ver_cos, params);

		StringBuilder sparams = new StringBuilder();
		for (int i = 0; i < params.getRowDimension(); i++) {
			sparams.append(" ").append(params.get(i,0));
		}

		DebugOutput.println(1, "avergeCost: " + averageCost + " angle: " + angle + " Params: " + sparams);

		// Ranks beyond 6 are still printed and counted but reach no viewTokens call.
		k++;
		if (k == 1) {
			s.viewTokens((ArrayList) hor_cos, 0, s.magenta);
			s.viewTokens((ArrayList) ver_cos, 0, s.magenta);
		}
		if (k == 2) {
			s.viewTokens((ArrayList) hor_cos, 0, s.red);
			s.viewTokens((ArrayList) ver_cos, 0, s.red);
		}
		if (k == 3) {
			s.viewTokens((ArrayList) hor_cos, 0, s.blue);
			s.viewTokens((ArrayList) ver_cos, 0, s.blue);
		}
		if (k == 4) {
			s.viewTokens((ArrayList) hor_cos, 0, s.pink);
			s.viewTokens((ArrayList) ver_cos, 0, s.pink);
		}
		if (k == 5) {
			s.viewTokens((ArrayList) hor_cos, 0, s.gray);
			s.viewTokens((ArrayList) ver_cos, 0, s.gray);
		}
		if (k == 6) {
			s.viewTokens((ArrayList) hor_cos, 0, s.black);
			s.viewTokens((ArrayList) ver_cos, 0, s.black);
		}

		if (isDebugOn()) {
			waitForKey();
		}
		return k;
	}

	public static void debugViewCOs(int k, List<ICurvilinearObject> hor_cos, List<ICurvilinearObject> ver_cos) {

		CurvilinearObject co;
		// k selects one of four colour schemes, each marking the first and last CO of both lists;
		// any other value shows nothing. Both lists must be non-empty and hold CurvilinearObject
		// instances for the get calls and casts.
		if (k == 0) {
			s.viewTokens((ArrayList) hor_cos, 0, s.cyan);
			s.viewTokens((ArrayList) ver_cos, 0, s.cyan);
			co = (CurvilinearObject) hor_cos.get(0);
			co.view(0, s.gray);
			co = (CurvilinearObject) hor_cos.get(hor_cos.size() - 1);
			co.view(0, s.black);
			co = (CurvilinearObject) ver_cos.get(0);
			co.view(0, s.red);
			co = (CurvilinearObject) ver_cos.get(ver_cos.size() - 1);
			co.view(0, s.black);
		}
		if (k == 1) {
			s.viewTokens((ArrayList) hor_cos, 0, s.magenta);
			s.viewTokens((ArrayList) ver_cos, 0, s.magenta);
			co = (CurvilinearObject) hor_cos.get(0);
			co.view(0, s.gray);
			co = (CurvilinearObject) hor_cos.get(hor_cos.size() - 1);
			co.view(0, s.lightGray);
			co = (CurvilinearObject) ver_cos.get(0);
			co.view(0, s.gray);
			co = (CurvilinearObject) ver_cos.get(ver_cos.size() - 1);
			co.view(0, s.lightGray);
		}
		if (k == 2) {
			s.viewTokens((ArrayList) hor_cos, 0, s.red);
			s.viewTokens((ArrayList) ver_cos, 0, s.red);
			co = (CurvilinearObject) hor_cos.get(0);
			co.view(0, s.gray);
			co = (CurvilinearObject) hor_cos.get(hor_cos.size() - 1);
			co.view(0, s.lightGray);
			co = (CurvilinearObject) ver_cos.get(0);
			co.view(0, s.gray);
			co = (CurvilinearObject) ver_cos.get(ver_cos.size() - 1);
			co.view(0, s.lightGray);
		}
		if (k == 3) {
			s.viewTokens((ArrayList) hor_cos, 0, s.blue);
			s.viewTokens((ArrayList) ver_cos, 0, s.blue);
			co = (CurvilinearObject) hor_cos.get(0);
			co.view(0, s.magenta);
			co = (CurvilinearObject) hor_cos.get(hor_cos.size() - 1);
			co.view(0, s.gray);
			co = (CurvilinearObject) ver_cos.get(0);
			co.view(0, s.green);
			co = (CurvilinearObject) ver_cos.get(ver_cos.size() - 1);
			co.view(0, s.gray);
		}
	}

}
