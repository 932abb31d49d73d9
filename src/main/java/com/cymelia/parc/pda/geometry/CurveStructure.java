/*
 * Finds corners on curves and splits curves at them. Each curve becomes an array of tangent
 * angles, smoothed and halved into a pyramid of scales. At each scale, neighbouring angle
 * differences give curvature. The extreme sample of each run past a threshold is a candidate; it
 * is mapped back by multiplying by 2^scale and dropped if an accepted index lies near it. Closed
 * curves are searched again on a half-rotated copy to catch a corner at index 0. Detection writes
 * into a CurveBreakupStructure's scratch arrays, by default the shared static
 * m_curveBreakupStructure, so calls sharing one structure must not overlap.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.IntVector;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 ** Finds corners (curvature extrema across scales) on curve arrays, paths
 **  and spines, and breaks them up at those corners.
 **
 **/
public class CurveStructure
{
	
	/**
	 ** Scratch buffers and tuning parameters used by the corner detection methods.
	 **/
	public static class CurveBreakupStructure {

		/**
		 * Gaussian-smoothed x and y coordinates at full resolution, written only by the XY-then-OR
		 * detector. Like every scale-0 buffer here, their 50000 entries bound the number of points
		 * a curve may have.
		 */
		float [] SMOOTHED_X_ARRAY_SCALE0 = new float [50000];
		float [] SMOOTHED_Y_ARRAY_SCALE0 = new float [50000];
		
		/**
		 * Orientation buffers per scale. Scale 0 receives one angle per point, and each pyramid
		 * step writes (length-1)/2+1 values into the next scale, so each buffer is about half the
		 * size of the one before.
		 */
		float [] SMOOTHED_OR_ARRAY_SCALE0 = new float [50000];
		float [] SMOOTHED_OR_ARRAY_SCALE1 = new float [25000];
		float [] SMOOTHED_OR_ARRAY_SCALE2 = new float [12500];
		float [] SMOOTHED_OR_ARRAY_SCALE3 = new float [6250];
		float [] SMOOTHED_OR_ARRAY_SCALE4 = new float [3125];
		float [] SMOOTHED_OR_ARRAY_SCALE5 = new float [1600];
		float [] SMOOTHED_OR_ARRAY_SCALE6 = new float [800];
		float [] SMOOTHED_OR_ARRAY_SCALE7 = new float [400];
		float [] SMOOTHED_OR_ARRAY_SCALE8 = new float [200];
		float [] SMOOTHED_OR_ARRAY_SCALE9 = new float [100];
		float [] SMOOTHED_OR_ARRAY_SCALE10 = new float [50];
		float [] SMOOTHED_OR_ARRAY_SCALE11 = new float [25];
		float [] SMOOTHED_OR_ARRAY_SCALE12 = new float [12];
		float [] SMOOTHED_OR_ARRAY_SCALE13 = new float [7];


		/**
		 * Indexed by scale. Building scale s+1 reads entry s and writes entry s+1, so the list
		 * must hold numscales+1 entries; with these 14 arrays, a numscales of up to 13 fits any
		 * curve length.
		 */
		public float [][] SMOOTHED_OR_ARRAY_LIST = {SMOOTHED_OR_ARRAY_SCALE0, 
			SMOOTHED_OR_ARRAY_SCALE1, 
			SMOOTHED_OR_ARRAY_SCALE2, 
			SMOOTHED_OR_ARRAY_SCALE3,
			SMOOTHED_OR_ARRAY_SCALE4,
			SMOOTHED_OR_ARRAY_SCALE5,
			SMOOTHED_OR_ARRAY_SCALE6,
			SMOOTHED_OR_ARRAY_SCALE7,
			SMOOTHED_OR_ARRAY_SCALE8,
			SMOOTHED_OR_ARRAY_SCALE9,
			SMOOTHED_OR_ARRAY_SCALE10,
			SMOOTHED_OR_ARRAY_SCALE11,
			SMOOTHED_OR_ARRAY_SCALE12,
			SMOOTHED_OR_ARRAY_SCALE13};
		public float[][] getSmoothedOrArrayList() {
			return SMOOTHED_OR_ARRAY_LIST;
		}

		/**
		 * Curvature per scale, filled by curvatureByFiniteDifferenceOfOrientation and then scanned
		 * for peaks. Entry s holds as many usable samples as the orientation buffer of the same
		 * scale.
		 */
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE0 = new float [50000];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE1 = new float [25000];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE2 = new float [12500];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE3 = new float [6250];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE4 = new float [3125];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE5 = new float [1600];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE6 = new float [800];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE7 = new float [400];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE8 = new float [200];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE9 = new float [100];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE10 = new float [50];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE11 = new float [25];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE12 = new float [12];
		float [] SMOOTHED_CURVATURE_ARRAY_SCALE13 = new float [7];


		public float [][] SMOOTHED_CURVATURE_ARRAY_LIST = {SMOOTHED_CURVATURE_ARRAY_SCALE0, 
			SMOOTHED_CURVATURE_ARRAY_SCALE1, 
			SMOOTHED_CURVATURE_ARRAY_SCALE2, 
			SMOOTHED_CURVATURE_ARRAY_SCALE3,
			SMOOTHED_CURVATURE_ARRAY_SCALE4,
			SMOOTHED_CURVATURE_ARRAY_SCALE5,
			SMOOTHED_CURVATURE_ARRAY_SCALE6,
			SMOOTHED_CURVATURE_ARRAY_SCALE7,
			SMOOTHED_CURVATURE_ARRAY_SCALE8,
			SMOOTHED_CURVATURE_ARRAY_SCALE9,
			SMOOTHED_CURVATURE_ARRAY_SCALE10,
			SMOOTHED_CURVATURE_ARRAY_SCALE11,
			SMOOTHED_CURVATURE_ARRAY_SCALE12,
			SMOOTHED_CURVATURE_ARRAY_SCALE13};
		public float[][] getSmoothedCurvatureArrayList() {
			return SMOOTHED_CURVATURE_ARRAY_LIST;
		}
		
		
		/**
		 * Alpha of the extra forward-and-backward pass over scale 0 after the pyramid is built.
		 * Each output is alpha times the input plus (1 - alpha) times the previous output, so 0.7
		 * smooths less than the pyramid's 0.4.
		 */
		public float SUPPLEMENTAL_ZEROTH_SCALE_SMOOTHING_ALPHA = 0.7F;
		public void setSupplemental(float val) {SUPPLEMENTAL_ZEROTH_SCALE_SMOOTHING_ALPHA = val;}
		
		/**
		 * Merge distance in scale-0 samples, multiplied by 2^s at scale s. With 4, a scale-2
		 * candidate is dropped when an accepted index lies fewer than 16 samples away. Twice this
		 * value is the window used to match a rotated copy's corner to index 0.
		 */
		public int NEARNESS_THRESHOLD = 4;
		public void setNearnessThreshold(int val) {NEARNESS_THRESHOLD = val;}
		
		/**
		 * Alpha used when smoothing each scale in place before it is halved into the next.
		 */
		public float DEFAULT_BREAKUP_ALPHA = 0.4F;
		/**
		 * A scale-0 curvature sample must reach this magnitude, positive or negative, to start a
		 * candidate run.
		 */
		public float DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD = 0.15F;
		/**
		 * Run threshold used at every scale after scale 0.
		 */
		public float DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD = 0.10F;
		/**
		 * Scales tried per curve. The detectors stop earlier once a scale would have fewer than 7
		 * samples, so with 3 a curve whose length is 100 is examined at 100, 50 and 25 samples.
		 */
		public int DEFAULT_BREAKUP_NUMSCALES = 3;
		/**
		 * Curves with fewer points are returned whole by the break-up methods and get no corners
		 * from the closed-curve searches.
		 */
		public final int MIN_CA_LENGTH = 5;

		/**
		 * Standard deviation of the Gaussian applied to the x and y arrays by the XY-then-OR
		 * detector.
		 */
		public float XY_GAUSSIAN_SIGMA = 2.0F;

		/**
		 ** Getter for property DEFAULT_BREAKUP_NUMSCALES.
		 ** @return Value of property DEFAULT_BREAKUP_NUMSCALES.
		 **
		 */
		public int getDEFAULT_BREAKUP_NUMSCALES() {
			return DEFAULT_BREAKUP_NUMSCALES;
		}
		
		/**
		 ** Setter for property DEFAULT_BREAKUP_NUMSCALES.
		 ** @param i_DEFAULT_BREAKUP_NUMSCALES New value of property DEFAULT_BREAKUP_NUMSCALES.
		 **
		 */
		public void setDEFAULT_BREAKUP_NUMSCALES(int i_DEFAULT_BREAKUP_NUMSCALES) {
			DEFAULT_BREAKUP_NUMSCALES = i_DEFAULT_BREAKUP_NUMSCALES;
		}
		
		/**
		 ** Getter for property DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD.
		 ** @return Value of property DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD.
		 **
		 */
		public float getDEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD() {
			return DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD;
		}
		
		/**
		 ** Setter for property DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD.
		 ** @param f_DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD New value of property DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD.
		 **
		 */
		public void setDEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD(float f_DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD) {
			DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD = f_DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD;
		}
		
		/**
		 ** Getter for property DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD.
		 ** @return Value of property DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD.
		 **
		 */
		public float getDEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD() {
			return DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD;
		}
		
		/**
		 ** Setter for property DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD.
		 ** @param f_DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD New value of property DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD.
		 **
		 */
		public void setDEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD(float f_DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD) {
			DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD = f_DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD;
		}
		
		public float getDEFAULT_BREAKUP_ALPHA() {
			return DEFAULT_BREAKUP_ALPHA;
		}
		
		public void setDEFAULT_BREAKUP_ALPHA(float f_DEFAULT_BREAKUP_ALPHA) {
			DEFAULT_BREAKUP_ALPHA = f_DEFAULT_BREAKUP_ALPHA;
		}
		
		/**
		 ** Getter for property XY_GAUSSIAN_SIGMA.
		 ** @return Value of property XY_GAUSSIAN_SIGMA.
		 **
		 */
		public float getXY_GAUSSIAN_SIGMA() {
			return XY_GAUSSIAN_SIGMA;
		}
		
		/**
		 ** Setter for property XY_GAUSSIAN_SIGMA.
		 ** @param f New value of property XY_GAUSSIAN_SIGMA.
		 **
		 */
		public void setXY_GAUSSIAN_SIGMA(float f) {
			XY_GAUSSIAN_SIGMA = f;
		}
	}
		
		
		
	/**
	 * Settings and scratch buffers for every overload without a CurveBreakupStructure argument.
	 * The closed-curve searches and the index-0 windows read it even when another structure is
	 * passed in.
	 */
	public static CurveBreakupStructure m_curveBreakupStructure = new CurveBreakupStructure();
	
	/**
	 * Converts to a DList, breaks each curve up with the default structure, and converts the
	 * joined pieces back.
	 */
	public static ArrayList<CurveArray> breakUpCurveArraysAtCorners(ArrayList<CurveArray> ca_list) {
		
		DList ca_list_dl = Util.arrayListToDList(ca_list);
		DList broken_up_ca_list_dl = breakUpCurveArraysAtCorners(ca_list_dl);
		ArrayList<CurveArray> broken_up_ca_list = Util.dListToArrayList(broken_up_ca_list_dl);
		
		return broken_up_ca_list;
	}
	
	
	public static DList breakUpCurveArraysAtCorners(DList ca_list) {
		
		return breakUpCurveArraysAtCorners(ca_list, m_curveBreakupStructure);
	}
	
	/**
	 * Short curves pass through as a single piece. Closed curves use findCornerIndices with the
	 * rotated-copy check, which reads the default structure rather than cbs. Open curves use the
	 * scale-space detector with cbs. Both return indices sorted low to high, as breakUpCAAtIndices
	 * needs.
	 */
	public static DList breakUpCurveArraysAtCorners(DList ca_list, CurveBreakupStructure cbs) {
		
		DList broken_up_ca_list = new DList();
		Enumeration iterator = ca_list.elements();
		while (iterator.hasMoreElements()) {
			CurveArray ca = (CurveArray)iterator.nextElement();
			IntVector index_vector;
			
			if (ca.getNumberOfPoints() < cbs.MIN_CA_LENGTH) {
				DList broken_up_cas = new DList();
				broken_up_cas.add(ca);
				broken_up_ca_list = Util.nappend(broken_up_ca_list, broken_up_cas);
			}
			else {
				if (ca.isClosed()) {
					index_vector = findCornerIndices(ca, true);
				}
				else {
					index_vector = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ca, cbs);
				}
				DList broken_up_cas = breakUpCAAtIndices(ca, index_vector);
				broken_up_ca_list = Util.nappend(broken_up_ca_list, broken_up_cas);
			}
		}
		return broken_up_ca_list;
	}
	
	public static DList breakUpCurveArrayAtCorners(CurveArray ca) {
		
		return breakUpCurveArrayAtCorners(ca, m_curveBreakupStructure);
	}
	
	/**
	 * Applies the same rule as one iteration of the list version and returns the pieces of this
	 * one curve.
	 */
	public static DList breakUpCurveArrayAtCorners(CurveArray ca, CurveBreakupStructure cbs) {
		
		IntVector index_vector;
		
		if (ca.getNumberOfPoints() < cbs.MIN_CA_LENGTH) {
			DList broken_up_cas = new DList();
			broken_up_cas.add(ca);
			return broken_up_cas;
		}
		else {
			if (ca.isClosed()) {
				index_vector = findCornerIndices(ca, true);
			}
			else {
				index_vector = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ca, cbs);
			}
			DList broken_up_cas = breakUpCAAtIndices(ca, index_vector);
			return broken_up_cas;
		}
	}
	
	/**
	 * Breaks curve arrays with the open-curve detector only, with no minimum-length or
	 * closed-curve check. Every piece of every curve is gathered into one Vector in input order.
	 */
	public static Vector breakUpCCCurveArraysAtCorners(Vector ccca_list, CurveBreakupStructure cbs) {
		
		int len, i, blen, j;
		Vector broken_up_ccca_list, broken;
		
		broken_up_ccca_list = new Vector();
		len = ccca_list.size();
		for (i = 0; i < len; i++)
		{
			CurveArray ccca = (CurveArray)ccca_list.elementAt(i);
			IntVector index_list = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ccca, cbs);
			broken = BreakUpCCCAAtIndicesC(ccca, index_list);
			blen = broken.size();
			for (j = 0; j < blen; j++)
				broken_up_ccca_list.addElement(broken.elementAt(j));
		}
		return(broken_up_ccca_list);
	} /* breakUpCCCurveArraysAtCorners() */
	
	/**
	 * Slices run from one break position up to, but excluding, the next, so a break point starts
	 * the following piece. For example, 10 points with indices {3, 7} get the sentinel 10 and give
	 * slices [0,3), [3,7) and [7,10) of 3, 4 and 3 points. A slice of one point or fewer produces
	 * no piece. Radii are sliced alongside the points when the original has them.
	 */
	static Vector BreakUpCCCAAtIndicesC(CurveArray original_ccca, IntVector index_list)
	{
		// index_list:	break positions in the original ccca.  Each slice ends at the
		//				next position in the list, the last one at the end of the sequence.
		
		Vector ccca_list;
		int len, current_ccca_length, original_length, i, i_original;
		int i_current, next_index, last_index;
		int [] original_rad_array, current_rad_array;
		CurveArray current_ccca;
		Point []original_pt_array, current_pt_array;
		
		ccca_list = new Vector();
		current_rad_array = (int [])null;
		current_ccca = original_ccca;
		original_pt_array = original_ccca.getPoints();
		original_rad_array = original_ccca.getRadii();
		original_length = original_pt_array.length;
		
		// The end sentinel makes the last slice run to the last point. It is appended to the
		// caller's vector itself.
		index_list.addElement(original_length);
		len = index_list.size();
		if (len != 0)
		{
			next_index = 0;
			i_original = 0;
			for (i = 0; i < len; i++)
			{
				last_index = next_index;
				next_index = index_list.elementAt(i);
				current_ccca_length = next_index - last_index;
				if (current_ccca_length > 1)
				{
					current_pt_array = new Point [current_ccca_length];
					if (original_rad_array != (int [])null)
						current_rad_array = new int [current_ccca_length];
					for (i_current = 0; i_original < next_index; i_current++, i_original++)
					{
						current_pt_array[i_current] = original_pt_array[i_original];
						if (original_rad_array != (int [])null)
							current_rad_array[i_current] = original_rad_array[i_original];
					}
					current_ccca = new CurveArray(current_pt_array, current_rad_array);
					ccca_list.addElement(current_ccca);
				}
			}
		}
		else
			ccca_list.addElement(original_ccca);
		
		// Removes the sentinel, so the caller's index vector is left as it was passed in.
		index_list.removeElementAt(len - 1);
		
		return(ccca_list);
	} /* BreakUpCCCAAtIndicesC() */
	
	/**
	 * Uses the path detector with the default structure and breaks the path at every index it
	 * returns.
	 */
	public static DList breakUpPathAtCorners(Path path) {
		
		IntVector index_vector;
		
		index_vector = findCurvatureExtremaOnPathAcrossScalesFastOROnly(path, m_curveBreakupStructure, null);
		DList broken_up_paths = breakUpPathAtIndices(path, index_vector);

		return broken_up_paths;
	}
	
	/**
	 * Corners are found first, but a path shorter than twice min_path_length is returned whole.
	 * Otherwise the three-argument breakUpPathAtIndices drops end pieces shorter than
	 * min_path_length.
	 */
	public static DList breakUpPathAtCorners(Path path, float min_path_length) {
		
		IntVector index_vector;
		
		index_vector = findCurvatureExtremaOnPathAcrossScalesFastOROnly(path, m_curveBreakupStructure, null);
		if (path.getPathLength() < min_path_length * 2f) {
			DList broken_up_paths = new DList();
			broken_up_paths.add(path);
			return broken_up_paths;
		}
		DList broken_up_paths = breakUpPathAtIndices(path, index_vector, min_path_length);

		return broken_up_paths;
	}
	
	/** 
	 ** Breaks up each spine at its corners, removes the old spine from
	 **  spine_vector and adds the broken up pieces in its place.
	 */
	public static void breakUpSpinesAtCorners(Vector spine_vector, 
											   Vector junction_vector) {
		
		breakUpSpinesAtCorners(spine_vector, junction_vector, m_curveBreakupStructure);
	}
	
	/**
	 * Replaced originals are collected in obsolete_spine_vector and their pieces in new_spines.
	 * spine_vector is changed only after the loop, so the index-based loop never sees its own
	 * edits. The pieces end up after the spines that remain. Closed spines use the rotated-copy
	 * check with the default structure.
	 */
	public static void breakUpSpinesAtCorners(Vector spine_vector, 
											   Vector junction_vector,
											   CurveBreakupStructure cbs) {
		
		IntVector index_vector;
		
		int n_spines = spine_vector.size();
		DList broken_up_paths = new DList();
		
		Vector new_spines = new Vector();
		
		Vector obsolete_spine_vector = new Vector();
		
		for (int i = 0; i < n_spines; i++) {
			Spine spine = (Spine)spine_vector.elementAt(i);
			
			// Uses <= 5, so a five-point spine, which MIN_CA_LENGTH would admit, is still left
			// unbroken.
			if (spine.getNumberOfPoints() <= 5) continue;
			
			if (spine.isClosed()) {
				index_vector = findCornerIndices(spine, true);
			}
			else {
				index_vector = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(spine, cbs);
			}
			Vector this_new_spines = breakUpSpineAtIndices(spine, 
															index_vector, 
															obsolete_spine_vector, 
															junction_vector);
			// A null result means no corner index was found, and the spine is kept unchanged.
			if (this_new_spines == null) continue;
			new_spines.addAll(this_new_spines);
		}
		
		spine_vector.removeAll(obsolete_spine_vector);
		spine_vector.addAll(new_spines);
	}
	
	/**
	 * Runs the open-curve detector on the wrapped curve array with the default structure, without
	 * the rotated-copy check.
	 */
	public static IntVector findCornerIndices(MCCCCurveArray mcccca) {
		return findCornerIndices(mcccca.curveArray(), m_curveBreakupStructure);
	}
	
	public static IntVector findCornerIndices(MCCCCurveArray mcccca, boolean b_checkClosed) {
		return findCornerIndices(mcccca, b_checkClosed, null);
	}
	
	public static IntVector findCornerIndices(MCCCCurveArray mcccca, boolean b_checkClosed, Vector curvatures) {
		
		return findCornerIndices(mcccca.curveArray(), b_checkClosed, curvatures);
	}
	
	public static IntVector findCornerIndices(CurveArray ca, boolean b_checkClosed) {
		
		return findCornerIndices(ca, b_checkClosed, null);
	}
	
	/** Finds the corner indices of a curve array.  When b_checkClosed is set and
	 ** no corner was found at index 0, the curve is rotated by half its length and
	 ** searched again so that a corner at the start/end point can be detected.
	 **/
	public static IntVector findCornerIndices(CurveArray ca, boolean b_checkClosed, Vector curvatures) {
		
		// The minimum length and all detector settings come from the default structure. When
		// curvatures is given, it receives one value per returned index in the same order, which
		// is why the final sort is skipped in that case.
		int i_len1, i_len2, i_halfLength, i_length;
		IntVector results, wrapped_results;
		CurveArray wrapped;
		Vector innerCurvatures = null;
		
		if (ca.getNumberOfPoints() < m_curveBreakupStructure.MIN_CA_LENGTH)
			return new IntVector();
		
		results = findCornerIndices(ca, m_curveBreakupStructure, curvatures);
		if (! b_checkClosed) return results;
		
		/* if closed curve array has corner point 0, stop here */
		if (results.contains(0)) return results;
		
		// i_len1 and i_len2 split the points into two halves that differ by one when the count is
		// odd; with 9 points they are 4 and 5. The matching below looks for the original start
		// near index i_len1 of the copy.
		i_length = ca.getNumberOfPoints();
		i_len1 = i_length/2;
		i_len2 = (i_length + 1)/2;
		i_halfLength = i_length/2;
		wrapped = new CurveArray(ca);
		CurveArray.copyCurveArraySection(ca,wrapped,0,i_len2,i_len1);
		CurveArray.copyCurveArraySection(ca,wrapped,i_len1,0,i_len2);
		
		// innerCurvatures is created only when curvatures are wanted, and its entries stay paired
		// by position with wrapped_results.
		if (curvatures != null) innerCurvatures = new Vector();
		wrapped_results = findCornerIndices(wrapped, m_curveBreakupStructure, innerCurvatures);
		
		// A corner within twice NEARNESS_THRESHOLD of i_len1 in the rotated copy is taken as the
		// original's index 0. With 101 points and NEARNESS_THRESHOLD 4, i_len1 is 50 and the
		// window is 42 to 58. Only the first such corner is added.
		for (int i = 0; i < wrapped_results.size(); i++) {
			
			int i_index = wrapped_results.elementAt(i);
			if ((i_index >= i_len1 - m_curveBreakupStructure.NEARNESS_THRESHOLD * 2) && 
				(i_index <= i_len1 + m_curveBreakupStructure.NEARNESS_THRESHOLD * 2)) {
				// found a near-center corner ... it corresponds to index 0 of the original
				results.addElement(0);
				if (curvatures != null) 
					curvatures.addElement(innerCurvatures.elementAt(i));
				break; // only add one
			}
		}
		// Index 0 was appended at the end, so the vector is re-sorted unless it must stay paired
		// with curvatures.
		if (curvatures == null) results = results.quicksort();
		
		return results;
	}
	
	/**
	 * Collects the corner points of each curve array through returnPointsAtCACorners and joins the
	 * lists with Util.append.
	 */
	public static DList returnPointsAtCAsCorners(DList ca_list) {
		
		CurveArray ca;
		DList corner_list;
		DList this_corner_list;
		Enumeration iterator;
		
		corner_list = new DList();
		
		iterator = ca_list.elements();
		while (iterator.hasMoreElements()) {
			ca = (CurveArray)iterator.nextElement();
			this_corner_list = returnPointsAtCACorners(ca);
			
			corner_list = Util.append(corner_list, this_corner_list);
		}
		
		return corner_list;
	}
	
	public static DList returnPointsAtCACorners(CurveArray ca) {
		
		// Picks indices as breakUpCurveArrayAtCorners does. Closed curves get the minimum-length
		// check and the rotated-copy search; open curves get neither. Returns the Point objects
		// found at those indices of getPoints().
		DList corner_list;
		IntVector index_vector;
		int len, i, index;
		Point point;
		Point [] point_array;
		
		corner_list = new DList();
		
		point_array = ca.getPoints();
		
		if(ca.isClosed()) {
			index_vector = findCornerIndices(ca, true);
		}
		else {
			index_vector = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ca, m_curveBreakupStructure);
		}
		
		len = index_vector.size();
		for (i = 0; i < len; i++)
		{
			index = index_vector.elementAt(i);
			point = point_array[index];
			corner_list.add(point);
		}
		return corner_list;
	}
	
	public static IntVector findCornerIndices(CurveArray ca) {
		return findCornerIndices(ca, m_curveBreakupStructure, null);
	}
	
	public static IntVector findCornerIndices(CurveArray ca, CurveBreakupStructure cbs) {
		return findCornerIndices(ca, cbs, null);
	}
	
	/**
	 * Corner indices are the scale-space extrema as found. curvatures, when given, is filled in
	 * step with them.
	 */
	public static IntVector findCornerIndices(CurveArray ca, CurveBreakupStructure cbs, Vector curvatures) {
		
		IntVector corners = findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ca, cbs, curvatures);
		return corners;
	}
	
	
	
	/* convenience method */
	public static IntVector findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(CurveArray ca, 
																		CurveBreakupStructure cbs) {
		return findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(ca, cbs, null);
	}
	
	/**
	 * Builds the orientation pyramid from ca. For each scale it then computes curvature, finds
	 * peak runs, filters them by second difference, and maps each survivor to a full-resolution
	 * index. Scales are visited from 0 upward, so a fine-scale position wins over a coarser one
	 * near it. For example, with 101 points, length is 100 and the scales hold 100, 50 and 25
	 * samples; a scale-2 peak at 12 maps to 48 and is dropped if any accepted index lies in 33 to
	 * 63.
	 */
	public static IntVector findCurvatureExtremaOnCurveArrayAcrossScalesFastOROnly(CurveArray ca, 
																CurveBreakupStructure cbs, 
																Vector v_curvatures) {
		
		int subsampled_length, length, 
		subsampling_factor,
		scale;
		
		float curvature_threshold;
		float [] this_curvature_array;
		
		int i, len;
		
		float 
		alpha = cbs.DEFAULT_BREAKUP_ALPHA,
		scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD,
		non_scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD;
		
		int numscales = cbs.DEFAULT_BREAKUP_NUMSCALES;
		// One less than the point count, so the pyramid covers samples 0 to length-1 and the angle
		// at the last point is not used.
		length = ca.getNumberOfPoints() - 1;
		IntVector index_vector = new IntVector();
		
		// Order matters. The pyramid is built from the raw angles and smooths scale 0 in place
		// while doing so. Only then does the supplemental pass smooth scale 0 a second time, so
		// the coarser scales do not inherit that extra pass.
		orArrayFromCurveArray(ca, cbs.SMOOTHED_OR_ARRAY_LIST[0]);
		exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList(
				cbs.SMOOTHED_OR_ARRAY_LIST, length, alpha, numscales);
		
		// smooth 0th scale with supplemental smoothing to cut off high frequency data
		exponentialSmoothArray(cbs.SMOOTHED_OR_ARRAY_LIST[0], cbs.SMOOTHED_OR_ARRAY_LIST[0], 
							   cbs.SUPPLEMENTAL_ZEROTH_SCALE_SMOOTHING_ALPHA, length);
		
		curvature_threshold = scale0_curvature_threshold;
		
		for (scale = 0; scale < numscales; scale++) {
			
			this_curvature_array = cbs.SMOOTHED_CURVATURE_ARRAY_LIST[scale];
			// Gives 1, 2 and 4 for scales 0, 1 and 2.
			subsampling_factor = (int)ldexp((double)1, scale);
			subsampled_length = length/subsampling_factor;
			
			// The pyramid builder stops at the same threshold of 7, so this break keeps the search
			// from reading a scale that was never built.
			if (subsampled_length < 7) break;
			
			curvatureByFiniteDifferenceOfOrientation(cbs.SMOOTHED_OR_ARRAY_LIST[scale], 
													 this_curvature_array, 
													 subsampled_length);
			
			IntVector this_index_vector = runPeakAbsAmplitudeWindowOverArray(this_curvature_array,
																			 curvature_threshold,  
																			 subsampled_length, 
																			 null);
			// The filter uses the static m_side_sample_dist and m_curvature_second_diff_threshold,
			// not values from cbs.
			this_index_vector = filterPeakAbsAmplitudeLocsBySecondDifference(this_index_vector, 
																			 this_curvature_array, 
																			 subsampled_length, 
																			 m_side_sample_dist,
																			 m_curvature_second_diff_threshold);
			
			len = this_index_vector.size();
			for (i = 0; i < len; i++) {
				
				int this_subsampled_index = this_index_vector.elementAt(i);
				// Scaled back to scale-0 units and capped at length, the last point index.
				int this_unsubsampled_index = 
				Fmath.min(length, this_subsampled_index*subsampling_factor);
				// The first accepted index wins and later near candidates are dropped. With
				// v_curvatures given, the value recorded comes from the scale at which the index
				// was accepted.
				if (anotherIndexWithinDistance(this_unsubsampled_index, 
											   index_vector, 
											   cbs.NEARNESS_THRESHOLD*subsampling_factor) == false) {
					
					index_vector.addElement(this_unsubsampled_index);
					if (v_curvatures != null) 
						v_curvatures.addElement(new Float(this_curvature_array[this_subsampled_index]));
				}
			}
			curvature_threshold = non_scale0_curvature_threshold;
		}
		// Left unsorted when curvatures are collected, so the two vectors stay paired by position.
		if (v_curvatures != null) 
			return index_vector;
		
		index_vector = index_vector.quicksort();
		return index_vector;
	}
	
	/**
	 * Counts an index as near only when it is strictly closer than the threshold. With threshold
	 * 4, differences of 0 to 3 are near and 4 is not. An empty vector gives false.
	 */
	public static boolean anotherIndexWithinDistance(int index, IntVector index_vector, int distance_threshold) {
		int len = index_vector.size();
		for (int i = 0; i < len; i++) {
			int j = index_vector.elementAt(i);
			if (Math.abs(index - j) < distance_threshold) return true;
		}
		return false;
	}
	
	/**
	 * Follows the same steps as the curve-array detector. The angles come from the path's own
	 * orientation array, and length is path.size() - 1.
	 */
	public static IntVector findCurvatureExtremaOnPathAcrossScalesFastOROnly(Path path, 
																	CurveBreakupStructure cbs, 
																	Vector v_curvatures) {
		
		int subsampled_length, length, 
		subsampling_factor,
		scale;
		
		float curvature_threshold;
		float [] this_curvature_array;
		
		int i, len;

		float 
		alpha = cbs.DEFAULT_BREAKUP_ALPHA,
		scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD,
		non_scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD;

		int numscales = cbs.DEFAULT_BREAKUP_NUMSCALES;
		length = path.size() - 1;
		IntVector index_vector = new IntVector();
		
		orArrayFromPath(path, cbs.SMOOTHED_OR_ARRAY_LIST[0]);
		exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList(
				cbs.SMOOTHED_OR_ARRAY_LIST, length, alpha, numscales);

		// smooth 0th scale with supplemental smoothing to cut off high frequency data
		exponentialSmoothArray(cbs.SMOOTHED_OR_ARRAY_LIST[0], cbs.SMOOTHED_OR_ARRAY_LIST[0], 
							   cbs.SUPPLEMENTAL_ZEROTH_SCALE_SMOOTHING_ALPHA, length);
		
		curvature_threshold = scale0_curvature_threshold;
		
		for (scale = 0; scale < numscales; scale++) {
			
			this_curvature_array = cbs.SMOOTHED_CURVATURE_ARRAY_LIST[scale];
			subsampling_factor = (int)ldexp((double)1, scale);
			subsampled_length = length/subsampling_factor;
			
			if (subsampled_length < 7) break;
			
			curvatureByFiniteDifferenceOfOrientation(cbs.SMOOTHED_OR_ARRAY_LIST[scale], 
													 this_curvature_array, 
													 subsampled_length);
			
			IntVector this_index_vector = runPeakAbsAmplitudeWindowOverArray(this_curvature_array,
																			 curvature_threshold,  
																			 subsampled_length, 
																			 null);
			this_index_vector = filterPeakAbsAmplitudeLocsBySecondDifference(this_index_vector, 
																			 this_curvature_array, 
																			 subsampled_length, 
																			 m_side_sample_dist,
																			 m_curvature_second_diff_threshold);
			
			len = this_index_vector.size();
			for (i = 0; i < len; i++) {
				
				int this_subsampled_index = this_index_vector.elementAt(i);
				int this_unsubsampled_index = 
				Fmath.min(length, this_subsampled_index*subsampling_factor);
				if (anotherIndexWithinDistance(this_unsubsampled_index, 
											   index_vector, 
											   cbs.NEARNESS_THRESHOLD*subsampling_factor) == false) {
					
					index_vector.addElement(this_unsubsampled_index);
					if (v_curvatures != null) 
						v_curvatures.addElement(new Float(this_curvature_array[this_subsampled_index]));
				}
			}
			curvature_threshold = non_scale0_curvature_threshold;
		}
		if (v_curvatures != null) 
			return index_vector;
		
		index_vector = index_vector.quicksort();
		return index_vector;
	}
	
	/**
	 * For each curve array, runs findCornerPoints with the rotated-copy check exactly when the
	 * curve is closed, and joins the CornerPoint vectors.
	 */
	public static DList findCAsCornerPoints(DList ca_list) {
		
		Enumeration iterator;
		CurveArray ca;
		Vector v_ca_corner_points;
		DList result;
		
		iterator = ca_list.elements();
		result = new DList();
		
		while (iterator.hasMoreElements()) {
			ca = (CurveArray)iterator.nextElement();
			if (ca.isClosed()) {
				v_ca_corner_points = findCornerPoints(ca, true, m_curveBreakupStructure);
			}
			else {
				v_ca_corner_points = findCornerPoints(ca, false, m_curveBreakupStructure);
			}
			result = Util.nappend(result, Util.vectorToDList(v_ca_corner_points));
		}
		
		return result;
	}
	
	public static DList findCACornerPoints(CurveArray ca) {
		
		if(ca.isClosed()) {
			return Util.vectorToDList(findCornerPoints(ca, true, m_curveBreakupStructure));
		}
		else {
			return Util.vectorToDList(findCornerPoints(ca, false, m_curveBreakupStructure));
		}
	}
	
	public static DList findCACornerPoints(CurveArray ca, boolean b_checkClosed) {
		
		return Util.vectorToDList(findCornerPoints(ca, b_checkClosed, m_curveBreakupStructure));
	}
	
	public static Vector findCornerPoints(CurveArray ca) {
		
		if(ca.isClosed()) {
			return findCornerPoints(ca, true, m_curveBreakupStructure);
		}
		else {
			return findCornerPoints(ca, false, m_curveBreakupStructure);
		}
	}
	
	public static Vector findCornerPoints(CurveArray ca, boolean b_checkClosed) {
		
		return findCornerPoints(ca, b_checkClosed, m_curveBreakupStructure);
	}
	
	/**
	 * Returns CornerPoint objects instead of indices. The minimum length comes from cbs, but the
	 * index-0 window comes from the default structure.
	 */
	public static Vector findCornerPoints(CurveArray ca, 
											boolean b_checkClosed, 
											CurveBreakupStructure cbs) {
		
		Vector results, wrapped_results;
		int i, i_index, i_length, i_len1, i_len2;
		CurveArray wrapped_ca;
		CornerPoint cp;
		
		if(ca.getNumberOfPoints() < cbs.MIN_CA_LENGTH) 
			return new Vector();
		
		results = findCornerPointsOnCurveArrayAcrossScalesFastOROnly(ca, cbs); 
		if(! b_checkClosed) return results;
		
		/* if closed curve array has corner point 0, stop here */
		if (CornerPoint.cornerPointVectorContainsThisIndex(results, 0)) return results;
		
		i_length = ca.getNumberOfPoints();
		i_len1 = i_length/2;
		i_len2 = (i_length + 1)/2;
		wrapped_ca = new CurveArray(ca);
		CurveArray.copyCurveArraySection(ca,wrapped_ca,0,i_len2,i_len1);
		CurveArray.copyCurveArraySection(ca,wrapped_ca,i_len1,0,i_len2);
		
		wrapped_results = findCornerPointsOnCurveArrayAcrossScalesFastOROnly(wrapped_ca, cbs);
		
		for (i = 0; i < wrapped_results.size(); i++) {
			
			cp = (CornerPoint)wrapped_results.elementAt(i);
			i_index = cp.m_i_index;
			
			// find a near-center corner ... move it to index 0 and add to results
			if ((i_index >= i_len1 - m_curveBreakupStructure.NEARNESS_THRESHOLD * 2) && 
				(i_index <= i_len1 + m_curveBreakupStructure.NEARNESS_THRESHOLD * 2)) {
				// Only the index is rewritten; the point and curve held by cp were taken from
				// wrapped_ca. The entry is appended after the sorted entries without re-sorting.
				cp.m_i_index = 0;
				results.addElement(cp); // only add one
				break;
			}
		}
		
		return results;
	}
	
	
	public static DList findCAsCornerPointsXY(DList ca_list) {
		
		Enumeration iterator;
		CurveArray ca;
		Vector v_ca_corner_points;
		DList result;
		
		iterator = ca_list.elements();
		result = new DList();
		
		while (iterator.hasMoreElements()) {
			ca = (CurveArray)iterator.nextElement();
			if (ca.isClosed()) {
				v_ca_corner_points = findCornerPointsXY(ca, true, m_curveBreakupStructure);
			}
			else {
				v_ca_corner_points = findCornerPointsXY(ca, false, m_curveBreakupStructure);
			}
			result = Util.nappend(result, Util.vectorToDList(v_ca_corner_points));
		}
		
		return result;
	}
	
	public static DList findCACornerPointsXY(CurveArray ca) {
		
		if(ca.isClosed()) {
			return Util.vectorToDList(findCornerPointsXY(ca, true, m_curveBreakupStructure));
		}
		else {
			return Util.vectorToDList(findCornerPointsXY(ca, false, m_curveBreakupStructure));
		}
	}
	
	public static DList findCACornerPointsXY(CurveArray ca, boolean b_checkClosed) {
		
		return Util.vectorToDList(findCornerPointsXY(ca, b_checkClosed, m_curveBreakupStructure));
	}
	
	public static Vector findCornerPointsXY(CurveArray ca) {
		
		if(ca.isClosed()) {
			return findCornerPointsXY(ca, true, m_curveBreakupStructure);
		}
		else {
			return findCornerPointsXY(ca, false, m_curveBreakupStructure);
		}
	}
	
	public static Vector<CornerPoint> findCornerPointsXY(CurveArray ca, boolean b_checkClosed) {
		
		return findCornerPointsXY(ca, b_checkClosed, m_curveBreakupStructure);
	}
	
	/**
	 * Follows findCornerPoints step for step, but detects on Gaussian-smoothed coordinates.
	 */
	public static Vector<CornerPoint> findCornerPointsXY(CurveArray ca, 
													boolean b_checkClosed, 
													CurveBreakupStructure cbs) {
		
		Vector<CornerPoint> results, wrapped_results;
		int i, i_index, i_length, i_len1, i_len2;
		CurveArray wrapped_ca;
		CornerPoint cp;

		if(ca.getNumberOfPoints() < cbs.MIN_CA_LENGTH) 
			return new Vector<CornerPoint>();
		
		results = findCornerPointsOnCurveArrayAcrossScalesFastXYThenOR(ca, cbs);
		if(! b_checkClosed) return results;
		
		/* if closed curve array has corner point 0, stop here */
		if (CornerPoint.cornerPointVectorContainsThisIndex(results, 0)) return results;
		
		i_length = ca.getNumberOfPoints();
		i_len1 = i_length/2;
		i_len2 = (i_length + 1)/2;
		wrapped_ca = new CurveArray(ca);
		CurveArray.copyCurveArraySection(ca,wrapped_ca,0,i_len2,i_len1); 
		CurveArray.copyCurveArraySection(ca,wrapped_ca,i_len1,0,i_len2);
		
		wrapped_results = findCornerPointsOnCurveArrayAcrossScalesFastXYThenOR(wrapped_ca, cbs);
		
		for (i = 0; i < wrapped_results.size(); i++) {
			
			cp = wrapped_results.elementAt(i);
			i_index = cp.m_i_index;
			
			// find a near-center corner ... move it to index 0 and add to results
			if ((i_index >= i_len1 - m_curveBreakupStructure.NEARNESS_THRESHOLD * 2) && 
				(i_index <= i_len1 + m_curveBreakupStructure.NEARNESS_THRESHOLD * 2)) {
				// As in findCornerPoints, the point and curve inside cp come from wrapped_ca, and
				// the entry is appended unsorted.
				cp.m_i_index = 0;
				results.addElement(cp); // only add one
				break;
			}
		}
		
		return results;
	}
	
	/**
	 * Distance, in samples of the current scale, between a peak and the neighbours the
	 * second-difference filter compares it with. At scale 2 the default of 6 spans 24 scale-0
	 * samples. It is shared by all structures.
	 */
	public static int m_side_sample_dist = 6;

	
	public static void setSideSampleDist(int val) {m_side_sample_dist = val;}
	
	/**
	 * Minimum absolute second difference a peak needs to survive, unless it has no neighbour on
	 * either side.
	 */
	public static float m_curvature_second_diff_threshold = 0.2F;
	public static CurveArray temp_ca;
	
	public static void setCurvatureSecondDiffThreshold(float val) {
		m_curvature_second_diff_threshold = val;
	}
	
	/**
	 * Runs the detector directly, with neither the minimum-length check nor the closed-curve check
	 * of findCornerPoints.
	 */
	public static Vector findCornerPointsShortcut(CurveArray ca) {
		
		return findCornerPointsOnCurveArrayAcrossScalesFastOROnly(ca, m_curveBreakupStructure);
	}
	
	
	/**
	 * CornerPoint version of the scale-space search. A candidate near an existing corner updates
	 * that corner instead of being dropped, recording the latest scale and the largest curvature
	 * magnitude seen. A new corner stores the curve's point at that index, the sign of the
	 * curvature, the scale and the magnitude. Indices are not capped at length here.
	 */
	public static Vector findCornerPointsOnCurveArrayAcrossScalesFastOROnly(CurveArray ca, 
																CurveBreakupStructure cbs) {
				
		float alpha = cbs.DEFAULT_BREAKUP_ALPHA,
		scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD,
		non_scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD,
		curvature_threshold = 0;

		int numscales = cbs.DEFAULT_BREAKUP_NUMSCALES,
		
		subsampled_length = 0, 
		length = 0, 
		subsampling_factor = 0, 
		scale = 0,
		i = 0,
		len = 0,
		this_subsampled_index = 0,
		this_unsubsampled_index = 0;
		
		float [] this_curvature_array = null;
		
		// One less than the point count, so the angle at the last point is not used.
		length = ca.getNumberOfPoints() - 1;
		
		Vector cp_vector = new Vector(); 

		orArrayFromCurveArray(ca, cbs.SMOOTHED_OR_ARRAY_LIST[0]);
		exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList(
				cbs.SMOOTHED_OR_ARRAY_LIST, length, alpha, numscales);
		
		// smooth 0th scale with supplemental smoothing to cut off high frequency data
		exponentialSmoothArray(cbs.SMOOTHED_OR_ARRAY_LIST[0], cbs.SMOOTHED_OR_ARRAY_LIST[0], 
							   cbs.SUPPLEMENTAL_ZEROTH_SCALE_SMOOTHING_ALPHA, length);

		curvature_threshold = scale0_curvature_threshold;
		
		for (scale = 0; scale < numscales; scale++) {
			
			this_curvature_array = cbs.SMOOTHED_CURVATURE_ARRAY_LIST[scale];
			subsampling_factor = (int)ldexp((double)1, scale);
			subsampled_length = length/subsampling_factor;
			
			if (subsampled_length < 7) break;
			curvatureByFiniteDifferenceOfOrientation(cbs.SMOOTHED_OR_ARRAY_LIST[scale], 
													 this_curvature_array, 
													 subsampled_length);

			IntVector this_index_vector = runPeakAbsAmplitudeWindowOverArray(this_curvature_array,
																			 curvature_threshold,  
																			 subsampled_length, 
																			 null);

			this_index_vector = filterPeakAbsAmplitudeLocsBySecondDifference
			(this_index_vector,
			 this_curvature_array, 
			 subsampled_length, 
			 m_side_sample_dist,
			 m_curvature_second_diff_threshold);
			
			len = this_index_vector.size();
			for (i = 0; i < len; i++) {
				
				this_subsampled_index = this_index_vector.elementAt(i);
				this_unsubsampled_index = this_subsampled_index*subsampling_factor;
				// The nearest corner within NEARNESS_THRESHOLD times 2^scale absorbs this
				// candidate.
				CornerPoint ssccp = 
				cornerPointWithinDistance(this_unsubsampled_index, 
											  cp_vector, 
											  cbs.NEARNESS_THRESHOLD*subsampling_factor);
				if (ssccp == null) {
					CornerPoint this_corner_point = 
					new CornerPoint(ca.getIthPoint(this_unsubsampled_index),
									ca,
									this_unsubsampled_index,
									Fmath.sign(this_curvature_array[this_subsampled_index]), 
									scale,
									Fmath.abs(this_curvature_array[this_subsampled_index]));
					cp_vector.addElement(this_corner_point);
				}
				else {
					// Scales ascend, so this ends as the largest scale at which the corner was
					// seen again.
					ssccp.m_largest_scale = scale; // update to new scale (the latest seen)
					ssccp.m_max_amplitude = Fmath.max(ssccp.m_max_amplitude, 
													   Fmath.abs(this_curvature_array[this_subsampled_index])); // largest amplitude so far
				}
			}
			curvature_threshold = non_scale0_curvature_threshold;
		}   
		
		cp_vector = CornerPoint.sortCornerPointVector(cp_vector);
		
		return cp_vector;
	}
	
	/**
	 * Smooths x and y with a Gaussian before taking angles. Scale 0 then gets no exponential
	 * smoothing, and scale 1 is formed by averaging pairs. The usual per-scale search and merging
	 * follow.
	 */
	public static Vector<CornerPoint> findCornerPointsOnCurveArrayAcrossScalesFastXYThenOR(CurveArray ca, 
																CurveBreakupStructure cbs) {
				
		float alpha = cbs.DEFAULT_BREAKUP_ALPHA,
		scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_SCALE0_CURVATURE_THRESHOLD,
		non_scale0_curvature_threshold = cbs.DEFAULT_BREAKUP_NON_SCALE0_CURVATURE_THRESHOLD,
		curvature_threshold = 0;

		int numscales = cbs.DEFAULT_BREAKUP_NUMSCALES,
		
		subsampled_length = 0, 
		length = 0, 
		subsampling_factor = 0, 
		scale = 0,
		i = 0,
		len = 0,
		this_subsampled_index = 0,
		this_unsubsampled_index = 0;
		
		float [] this_curvature_array = null;
		
		length = ca.getNumberOfPoints() - 1;
				
		Vector<CornerPoint> cp_vector = new Vector<CornerPoint>(); 

		// Closed curves are convolved wrapping around the ends; open ones use the library's
		// normalized-filter edge mode.
		if(ca.isClosed()) {
			ArrayUtils.convolveArrayWithGaussian(ca.getXArray(),
					cbs.SMOOTHED_X_ARRAY_SCALE0,
					ca.getNumberOfPoints(), 
					cbs.XY_GAUSSIAN_SIGMA, ArrayUtils.WRAPAROUND);
			ArrayUtils.convolveArrayWithGaussian(ca.getYArray(),
					cbs.SMOOTHED_Y_ARRAY_SCALE0,
					ca.getNumberOfPoints(), 
					cbs.XY_GAUSSIAN_SIGMA, ArrayUtils.WRAPAROUND);
		}
		else {
			ArrayUtils.convolveArrayWithGaussian(ca.getXArray(),
					cbs.SMOOTHED_X_ARRAY_SCALE0,
					ca.getNumberOfPoints(), 
					cbs.XY_GAUSSIAN_SIGMA, ArrayUtils.NORMALIZED_FILTER);
			ArrayUtils.convolveArrayWithGaussian(ca.getYArray(),
					cbs.SMOOTHED_Y_ARRAY_SCALE0,
					ca.getNumberOfPoints(), 
					cbs.XY_GAUSSIAN_SIGMA, ArrayUtils.NORMALIZED_FILTER);
		}
		
		// Angles come from the smoothed coordinates, one per point.
		orArrayFromXYArrays(cbs.SMOOTHED_X_ARRAY_SCALE0, cbs.SMOOTHED_Y_ARRAY_SCALE0, 
							ca.getNumberOfPoints(), 
				cbs.SMOOTHED_OR_ARRAY_LIST[0]);

		// Leaves scale 0 as it is, and no supplemental pass follows in this detector.
		exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList0thDone(
				cbs.SMOOTHED_OR_ARRAY_LIST, length, alpha, numscales);
		
		curvature_threshold = scale0_curvature_threshold;
		
		for (scale = 0; scale < numscales; scale++) {
			
			this_curvature_array = cbs.SMOOTHED_CURVATURE_ARRAY_LIST[scale];
			subsampling_factor = (int)ldexp((double)1, scale);
			subsampled_length = length/subsampling_factor;
			
			if (subsampled_length < 7) break;
			curvatureByFiniteDifferenceOfOrientation(cbs.SMOOTHED_OR_ARRAY_LIST[scale], 
													 this_curvature_array, 
													 subsampled_length);

			IntVector this_index_vector = runPeakAbsAmplitudeWindowOverArray(this_curvature_array,
																			 curvature_threshold,  
																			 subsampled_length, 
																			 null);
			this_index_vector = filterPeakAbsAmplitudeLocsBySecondDifference
					(this_index_vector,
					 this_curvature_array, 
					 subsampled_length, 
					 m_side_sample_dist,
					 m_curvature_second_diff_threshold);
			
			len = this_index_vector.size();
			for (i = 0; i < len; i++) {
				
				this_subsampled_index = this_index_vector.elementAt(i);
				this_unsubsampled_index = this_subsampled_index*subsampling_factor;
				CornerPoint ssccp = 
				cornerPointWithinDistance(this_unsubsampled_index, 
											  cp_vector, 
											  cbs.NEARNESS_THRESHOLD*subsampling_factor);
				if (ssccp == null) {
					CornerPoint this_corner_point = 
					new CornerPoint(ca.getIthPoint(this_unsubsampled_index),
									ca,
									this_unsubsampled_index,
									Fmath.sign(this_curvature_array[this_subsampled_index]), 
									scale,
									Fmath.abs(this_curvature_array[this_subsampled_index]));
					cp_vector.addElement(this_corner_point);
				}
				else {
					ssccp.m_largest_scale = scale; // update to new scale (the latest seen)
					ssccp.m_max_amplitude = Fmath.max(ssccp.m_max_amplitude, 
													   Fmath.abs(this_curvature_array[this_subsampled_index])); // largest amplitude so far
				}
			}
			curvature_threshold = non_scale0_curvature_threshold;
		}   
		
		cp_vector = CornerPoint.sortCornerPointVector(cp_vector);
		
		return cp_vector;
	}
	
	/**
	 * Returns x times 2 to the power exp. With x = 1 it gives the subsampling factors 1, 2 and 4
	 * for scales 0, 1 and 2.
	 */
	public static double ldexp(double x, int exp) {
		return x*Math.pow((double)2, exp);
	}

	/* convenience method */
	public static IntVector runPeakAbsAmplitudeWindowOverArray(float [] array, 
														float threshold_amplitude, 
														int length) {
		return runPeakAbsAmplitudeWindowOverArray(array, threshold_amplitude, length, null);
	}
	
	/**
	 * Scans left to right. A value at or above the threshold starts a positive run, and a value at
	 * or below minus the threshold starts a negative run. The index of the largest, or most
	 * negative, value in each run is recorded, and values in between are skipped. For example,
	 * with threshold 0.15 and values 0, 0.2, 0.3, 0.1, -0.2, -0.25, 0, the result is 2 and 5.
	 */
	public static IntVector runPeakAbsAmplitudeWindowOverArray(float [] array, 
														float threshold_amplitude, 
														int length, 
														Vector v_curvatures) {
		
		int best_index_in_segment, i; 
		float best_amplitude_in_segment, this_amplitude, neg_threshold_amplitude;
		IntVector index_vector;
		
		index_vector = new IntVector();
		
		neg_threshold_amplitude = -threshold_amplitude;
		
		for (i = 0; i < length; )
		{
			this_amplitude = array[i];
			// search for the highest peak of a run above the threshold.
			// if below the (negative) threshold, likewise find the lowest value of that run.
			// values between the two thresholds are skipped.
			if (this_amplitude >= threshold_amplitude) 
			{
				best_amplitude_in_segment = this_amplitude;
				best_index_in_segment = i;
				++i;
				this_amplitude = array[i];
				// Only a strictly larger value replaces the best, so on ties the first index of
				// the run is kept.
				while((this_amplitude >= threshold_amplitude) && (i < length))
				{
					if (this_amplitude > best_amplitude_in_segment) {
						best_amplitude_in_segment = this_amplitude;
						best_index_in_segment = i;
					}
					++i;
					this_amplitude = array[i];
				}
				index_vector.addElement(best_index_in_segment);
				// v_curvatures receives one amplitude per recorded index, in the same order.
				if(v_curvatures != null) 
					v_curvatures.addElement(new Float(best_amplitude_in_segment));
			}
			else
			{
				if (this_amplitude <= neg_threshold_amplitude) 
				{
					best_amplitude_in_segment = this_amplitude;
					best_index_in_segment = i;
					++i;
					this_amplitude = array[i];
					while ((this_amplitude <= neg_threshold_amplitude) && (i < length))
					{
						if(this_amplitude < best_amplitude_in_segment)
						{
							best_amplitude_in_segment = this_amplitude;
							best_index_in_segment = i;
						}
						++i;
						this_amplitude = array[i];
					}
					index_vector.addElement(best_index_in_segment);
					if(v_curvatures != null) 
						v_curvatures.add(new Float(best_amplitude_in_segment));
				}
				else 
					++i; // just move on.
			}
		}
		return index_vector;
	}
	
	public static IntVector runPeakAbsAmplitudeWindowOverArray(double [] array, 
														double threshold_amplitude, 
														int length) {
		return runPeakAbsAmplitudeWindowOverArray(array, threshold_amplitude, length, null);
	}
	
	/**
	 * Same scan as the float version, for double arrays, recording Double amplitudes.
	 */
	public static IntVector runPeakAbsAmplitudeWindowOverArray(double [] array, 
														double threshold_amplitude, 
														int length, 
														Vector v_curvatures) {
		
		int best_index_in_segment, i; 
		double best_amplitude_in_segment, this_amplitude, neg_threshold_amplitude;
		IntVector index_vector;
		
		index_vector = new IntVector();
		
		neg_threshold_amplitude = -threshold_amplitude;
		
		for (i = 0; i < length; )
		{
			this_amplitude = array[i];
			// search for the highest peak of a run above the threshold.
			// if below the (negative) threshold, likewise find the lowest value of that run.
			// values between the two thresholds are skipped.
			if (this_amplitude >= threshold_amplitude) 
			{
				best_amplitude_in_segment = this_amplitude;
				best_index_in_segment = i;
				++i;
				this_amplitude = array[i];
				while((this_amplitude >= threshold_amplitude) && (i < length))
				{
					if (this_amplitude > best_amplitude_in_segment) {
						best_amplitude_in_segment = this_amplitude;
						best_index_in_segment = i;
					}
					++i;
					this_amplitude = array[i];
				}
				index_vector.addElement(best_index_in_segment);
				if(v_curvatures != null) 
					v_curvatures.addElement(new Double(best_amplitude_in_segment));
			}
			else
			{
				if (this_amplitude <= neg_threshold_amplitude) 
				{
					best_amplitude_in_segment = this_amplitude;
					best_index_in_segment = i;
					++i;
					this_amplitude = array[i];
					while ((this_amplitude <= neg_threshold_amplitude) && (i < length))
					{
						if(this_amplitude < best_amplitude_in_segment)
						{
							best_amplitude_in_segment = this_amplitude;
							best_index_in_segment = i;
						}
						++i;
						this_amplitude = array[i];
					}
					index_vector.addElement(best_index_in_segment);
					if(v_curvatures != null) 
						v_curvatures.add(new Double(best_amplitude_in_segment));
				}
				else 
					++i; // just move on.
			}
		}
		return index_vector;
	}
		
	/**
	 * Keeps a peak only if its curvature differs enough from the samples side_sample_dist away.
	 * With both neighbours the test uses |2a[i] - a[i+d] - a[i-d]|; near an end it uses only the
	 * side that exists, |a[i] - a[i+d]| or |a[i] - a[i-d]|. With d = 6 and length 40, index 20 is
	 * compared with 14 and 26, and index 3 only with 9.
	 */
	public static IntVector filterPeakAbsAmplitudeLocsBySecondDifference(IntVector index_vector, 
																   float [] array, 
																   int length, 
																   int side_sample_dist, 
																   float curvature_second_diff_threshold) {
		
		int i, this_index, num_locs;
		float second_diff;
		IntVector result;
			
		result = new IntVector();
		
		num_locs = index_vector.size();
		
		for (i = 0; i < num_locs; i++) {
			this_index = index_vector.elementAt(i);
			// Both sides are out of range only on short arrays, for example at index 5 with length
			// 10 and d = 6.
			if ((this_index - side_sample_dist < 0) && (this_index + side_sample_dist >= length)) {
				// no neighbour on either side ... no second diff, keep it
				result.addElement(this_index); 
			}
			else {
				if (this_index - side_sample_dist < 0) {
					// at beginning of compressed array ... use only right side
					second_diff = Fmath.abs(array[this_index] - array[this_index + side_sample_dist]);
				}
				else if (this_index + side_sample_dist >= length) {
					// at end of compressed array ... use only left side
					second_diff = Fmath.abs(array[this_index] - array[this_index - side_sample_dist]);
				}
				else {
					second_diff = Fmath.abs(2*array[this_index] - array[this_index + side_sample_dist] - array[this_index - side_sample_dist]);
				}

				if (second_diff >= curvature_second_diff_threshold) {
					result.addElement(this_index);
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns the corner whose index is nearest among those strictly closer than
	 * distance_threshold, or null if there is none. On equal distance the earlier corner in
	 * cp_vector is kept. 1000000 is a starting bound above any index gap the 50000-entry buffers
	 * allow.
	 */
	public static CornerPoint cornerPointWithinDistance(int index, Vector cp_vector, int distance_threshold) {
		
		int len, i, j, this_dist, best_dist;
		CornerPoint best_cp, cp;
		
		best_cp = null;
		len = cp_vector.size();
		best_dist = 1000000;
		
		for (i = 0; i < len; i++) {
			cp = (CornerPoint)cp_vector.elementAt(i);
			j = cp.m_i_index;
			this_dist = Math.abs(index - j);
			if (this_dist < distance_threshold && this_dist < best_dist) {
				best_dist = this_dist;
				best_cp = cp;
			}
		}
		return best_cp;
	}
	
	/**
	 ** In (DIR) degrees:
	 **
	 *
	 *
	 *   3      2      1
	 *    \     |     /
	 *     \    |    /
	 *      \   |   /
	 *       \  |  /
	 *        \ | /
	 *         \|/
	 *    4 ----*---- 0
	 *         /|\
	 *        / | \
	 *       /  |  \
	 *      /   |   \
	 *     /    |    \
	 *    /     |     \
	 *   5      6      7
	 *
	 **
	 ** In orientation (OR) radians:
	 **
	 *
	 *
	 *    3/4 p   1/2 p    1/4 p
	 *     \      |       /
	 *      \     |      /
	 *       \    |     /  
	 *        \   |    /    
	 *         \  |   /     
	 *          \ |  /      
	 *           \| /       
	 *   p   ------*------  0
	 *           / |  \     
	 *          /  |   \    
	 *         /   |    \
	 *        /    |     \   
	 *       /     |      \  
	 *      /      |       \ 
	 * - 3/4 p  - 1/2 p    - 1/4 p 
	 **
	 *
	 **/
	public static final float [] DIR_TO_OR_TABLE = {
	0, 
			(float)Math.PI/4, 
			(float)Math.PI/2,
			(float)(3*Math.PI/4),
			3.14159F,
			(float)-(3*Math.PI/4),
			(float)-(Math.PI/2),
			(float)-(Math.PI/4)
	};
	
	/**
	 * Indexed by a chain-code direction difference plus 4. It gives the turn in radians from -pi
	 * at index 0 through 0 at index 4 to pi at index 8, in steps of pi/4. DIR_TO_OR_TABLE above
	 * maps the direction codes 0 to 7 to angles as drawn. Both tables use 3.14159F for pi.
	 */
	public static final float [] DDIR_TO_DOR_TABLE = {
	-3.14159F,
			(float)-(3*Math.PI/4),
			(float)-(Math.PI/2),
			(float)-(Math.PI/4),
			(float)0,
			(float)Math.PI/4,
			(float)Math.PI/2,
			(float)(3*Math.PI/4),
			3.14159F,
	};
	
	
	/**
	 * Shortest scale, in samples, that the pyramid builders still smooth and halve. It also covers
	 * the seven-sample seed read by exponentialSmoothArrayAndSubsampleIntoAnother.
	 */
	final static int LENGTH_THRESHOLD = 7;
	
	public final static int SEPARATION_DISTANCE = 2;
	public final static float FSEPARATION_DISTANCE = (float)2;
	
	
	// Chain code properties
	static final int [] CC_DIR_X_OFFSET_TABLE =
	{ 1, 1, 0, -1, -1, -1, 0, 1 };
	/**
	 * Step for each chain-code direction. Direction 1 moves x by +1 and y by -1, so y grows
	 * downward while the angle tables count counterclockwise with up as pi/2.
	 * CC_OPPOSITE_DIR_TABLE adds 4 modulo 8.
	 */
	static final int [] CC_DIR_Y_OFFSET_TABLE = 
	{ 0, -1, -1, -1, 0, 1, 1, 1 };
	static final int [] CC_OPPOSITE_DIR_TABLE = 
	{ 4, 5, 6, 7, 0, 1, 2, 3 };
	
	/**
	 * Wraps a difference in -7..7 into -4..4 by adding or subtracting 8, then looks up the turn.
	 * For example, 7 - 0 = 7 becomes -1, a turn of -pi/4, and -7 becomes 1. Exactly -4 or 4 is
	 * kept as it is and gives -pi or pi.
	 */
	static public float DDIRToDOR(int dqor) {
		
		if (Math.abs(dqor) > 4) {
			if (dqor < 0) dqor += 8;
			else
				dqor -= 8;
		}
		return(DDIR_TO_DOR_TABLE[dqor + 4]);
	}
	
	public static void orArrayFromCurveArray(CurveArray ca, float [] or_array) {
		
		// Type 1 curve arrays are read from their points; any other type is read from its chain
		// codes.
		if (ca.getType() == 1) {
			orArrayFromGeneralCurveArray(ca, or_array);
		}
		else {
			orArrayFromCCCurveArray(ca, or_array);
		}
	}
	
	public static void orArrayFromCCCurveArray(CurveArray ca, float [] or_array) {
		
		// Builds continuous angles by adding each wrapped turn to the running angle. A step from
		// direction 0 to 7 therefore goes from 0 to -pi/4 instead of jumping to 7pi/4. Code 0 of
		// the open chain code is not used as a direction; entry 1 starts from code 1.
		int length, last_dir, i, dir;
		float or_first, or_second, or_third;
		float or;
		byte [] cc_array;
		
		cc_array = ca.getOpenChainCodes();
		length = cc_array.length;
		
		last_dir = cc_array[1];
		or = DIR_TO_OR_TABLE[cc_array[1]];
		or_array[1] = or;
		
		// Entry 0 becomes the mean of the first three accumulated angles. With codes 1 to 3 being
		// 0, 1 and 2, the angles are 0, pi/4 and pi/2, so entry 0 is pi/4. With fewer than 4
		// codes, entry 0 copies entry 1.
		if (length >= 4) {
			or_first = or;
			or_second = or_first + DDIRToDOR(cc_array[2] - cc_array[1]); 
			or_third = or_second + DDIRToDOR(cc_array[3] - cc_array[2]); 
			or_array[0] = (or_first + or_second + or_third)/3;
		}
		else {
			or_array[0] = or_array[1];
		}
		
		for (i = 2; i < length; i++) {
			dir = cc_array[i];
			or += DDIRToDOR(dir - last_dir);
			or_array[i] = or;
			last_dir = dir;
		}
	}
	
	public static void orArrayFromGeneralCurveArray(CurveArray ca, float [] or_array) {
		
		// Entry i is the angle of the step from point i-1 to point i. The y difference is negated
		// so the angle runs counterclockwise with y growing downward. Each angle is adjusted
		// against the previous one by Geometry.straightenOutOrientation. Entry 0 repeats entry 1,
		// so at least 2 points are needed.
		int i, length;
		float [] x_array, y_array;
		float last_x, last_y, x, y, or, last_or;
		
		length = ca.getNumberOfPoints();
		x_array = ca.getXArray();
		y_array = ca.getYArray();
		
		last_x = x_array[0];
		last_y = y_array[0];
		x = x_array[1];
		y = y_array[1];
		or = Fmath.atan2(last_y - y, x - last_x);
		or_array[0] = or;
		or_array[1] = or;
		last_or = or;
		last_x = x;
		last_y = y;
		
		for (i = 2; i < length; i++) {
			x = x_array[i];
			y = y_array[i];
			or = Fmath.atan2(last_y - y, x - last_x);
			or = Geometry.straightenOutOrientation(or, last_or);
			or_array[i] = or;
			last_x = x;
			last_y = y;
			last_or = or;
		}
	}

	
	public static void orArrayFromPath(Path path, float [] target_or_array) {
		
		// Copies the path's orientation array into the scale-0 buffer with ArrayUtils.copy1dArray.
		float [] or_array = path.figurePathOrientationArray();
		
		ArrayUtils.copy1dArray(or_array, target_or_array);
	}

	public static void orArrayFromXYArrays(float [] x_array, float [] y_array, int length, float [] or_array) {
		
		// Same computation as orArrayFromGeneralCurveArray, on separate x and y arrays of the
		// given length.
		int i;
		float last_x, last_y, x, y, or, last_or;
		
		last_x = x_array[0];
		last_y = y_array[0];
		x = x_array[1];
		y = y_array[1];
		or = Fmath.atan2(last_y - y, x - last_x);
		or_array[0] = or;
		or_array[1] = or;
		last_or = or;
		last_x = x;
		last_y = y;
		
		for (i = 2; i < length; i++) {
			x = x_array[i];
			y = y_array[i];
			or = Fmath.atan2(last_y - y, x - last_x);
			or = Geometry.straightenOutOrientation(or, last_or);
			or_array[i] = or;
			last_x = x;
			last_y = y;
			last_or = or;
		}
	}

	
	/**
	 * For each scale, as long as numscales and LENGTH_THRESHOLD allow, smooths that scale in place
	 * and writes its halved copy into the next entry, then halves the length. Returns the number
	 * of scales smoothed. For example, with length 100 and numscales 3 it smooths 100, 50 and 25
	 * samples, writes 50, 25 and 13 entries, and returns 3.
	 */
	public static int exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList(float [][] or_array_table, 
																				int length, 
																				float alpha, int numscales) {
		
		
		int scale_n, subsampled_length;
		float [] smooth_from_and_to_or_array, subsample_to_or_array;
		
		for (subsampled_length = length, scale_n = 0; scale_n < numscales && subsampled_length >= LENGTH_THRESHOLD; 
		subsampled_length /= 2, scale_n++) {
			smooth_from_and_to_or_array = or_array_table[scale_n];
			subsample_to_or_array = or_array_table[scale_n + 1];
			exponentialSmoothArrayAndSubsampleIntoAnother(smooth_from_and_to_or_array, 
														  subsample_to_or_array, 
														  subsampled_length, alpha);
		}
		return scale_n;
	}
	// 0 case has already been handled and saved in the 0 element of the array.
	public static int exponentialSmoothOrArrayIntoSubsampledSmoothedORArrayList0thDone(float [][] or_array_table, 
																				int length, 
																				float alpha, int numscales) {
		
		// Used when scale 0 is already smoothed. Scale 1 is the mean of each pair of scale-0
		// values, with no exponential pass. Smoothing and halving then resume from scale 1 at half
		// the length, and the returned count includes scale 0.
		int scale_n, subsampled_length;
		float [] smooth_from_and_to_or_array, subsample_to_or_array;
		
		subsampled_length = length;
		subsampleArrayIntoAnother(or_array_table[0], 
				or_array_table[1], 
				length);

		subsampled_length = length/2;
		for (scale_n = 1; scale_n < numscales && subsampled_length >= LENGTH_THRESHOLD; 
		subsampled_length /= 2, scale_n++) {
			smooth_from_and_to_or_array = or_array_table[scale_n];
			subsample_to_or_array = or_array_table[scale_n + 1];
			exponentialSmoothArrayAndSubsampleIntoAnother(smooth_from_and_to_or_array, 
														  subsample_to_or_array, 
														  subsampled_length, alpha);
		}
		return scale_n;
	}

	public static int exponentialSmoothXYArrayIntoSubsampledSmoothedXYArrayList(float [][] xy_array_table, 
																			 int length, 
																			 float alpha, int numscales) {
		
		// Same pyramid builder as the orientation one, applied to a table of coordinate arrays.
		int scale_n, subsampled_length;
		float [] smooth_from_and_to_xy_array, subsample_to_xy_array;
		
		for (subsampled_length = length, scale_n = 0; scale_n < numscales && subsampled_length >= LENGTH_THRESHOLD; 
		subsampled_length /= 2, scale_n++) {
			smooth_from_and_to_xy_array = xy_array_table[scale_n];
			subsample_to_xy_array = xy_array_table[scale_n + 1];
			exponentialSmoothArrayAndSubsampleIntoAnother(smooth_from_and_to_xy_array, 
														  subsample_to_xy_array, 
														  subsampled_length, alpha);
		}
		return scale_n;
	}
	
	public static void exponentialSmoothArrayAndSubsampleIntoAnother(float [] array_to_smooth, 
															   float [] array_to_subsample_into, 
															   int length,
															   float alpha) {
		// Runs a forward pass from index 1 seeded with the mean of the first seven values, then a
		// backward pass from the end. Every second backward result is copied into the half-size
		// array. With even length 100, entry k is smoothed sample 2k; with odd length 25, entry 0
		// is sample 0 and entry k is sample 2k - 1. The length must be at least 7.
		int length_minus_one = length - 1;
		
		float one_minus_alpha = 1 - alpha;
		
		float xi = (array_to_smooth[0] + array_to_smooth[1] + array_to_smooth[2] 
		            + array_to_smooth[3]
		           + array_to_smooth[4] + array_to_smooth[5] + array_to_smooth[6])
		/ 7;
		
		int i;
		for (i = 1; i < length; i++) 
			array_to_smooth[i] = xi = alpha*array_to_smooth[i] + one_minus_alpha*xi;
		
		// The backward pass starts from the last forward value, so the last sample keeps its
		// forward result.
		xi = array_to_smooth[length_minus_one];
		int i_over_two = length_minus_one/2;
		for (i = length_minus_one; i > 0; ) {
			array_to_smooth[i] = xi = alpha*array_to_smooth[i] + one_minus_alpha*xi;
			--i;
			array_to_smooth[i] = xi = alpha*array_to_smooth[i] + one_minus_alpha*xi;
			array_to_subsample_into[i_over_two] = xi;
			--i;
			--i_over_two;
		}
		// Reached only for odd lengths. Sample 0 gets its backward step here and becomes entry 0
		// of the half-size array.
		if(i == 0) {
			array_to_smooth[i] = xi = alpha*array_to_smooth[i] + one_minus_alpha*xi;
			array_to_smooth[0] = xi;
			array_to_subsample_into[i] = xi;
		}
	}
	
	public static void subsampleArrayIntoAnother(float [] from_array, 
			   float [] array_to_subsample_into, 
			   int length) {
		// Entry k is the mean of samples 2k and 2k+1. With length 9, four entries are written and
		// sample 8 is left out.
		int i_sub_stop = length / 2;
		
		for ( int i = 0, i_sub = 0; i_sub < i_sub_stop; i_sub++, i += 2)
			array_to_subsample_into[i_sub] = (from_array[i]+from_array[i+1])/2.0f;
	}
		
	public static void curvatureByFiniteDifferenceOfOrientation(float [] smoothed_or_array, 
														 float [] curvature_array, int length) {
		/* Calculate curvature array by comparing orientations of neighbors */
		int i, ir, il;
		
		// Entry i is the angle change from sample i to sample i+1 at that scale. Both ends are
		// then set to 0, so no peak is reported at the first or last sample for any positive
		// threshold.
		for (i = 0, il = 0, ir = 1; ir < length; i++, il++, ir++) {
			curvature_array[i] = smoothed_or_array[ir] - smoothed_or_array[il];
		}
		if (length > 1) curvature_array[length - 1] = 0;
		curvature_array[0] = 0;
	}
	
	public static void exponentialSmoothArray(float [] from_array, float [] to_array, float alpha, int length) {
		
		int i, length_minus_one;
		float xi, one_minus_alpha;
		
		// Runs a forward, then a backward, exponential pass. The detectors pass one array as both
		// source and target, so the backward pass refines the forward results in place; entry 0 is
		// written only by the backward pass.
		length_minus_one = length - 1;
		one_minus_alpha = 1 - alpha;
		
		xi = from_array[0];
		for (i = 1; i < length; i++)
			to_array[i] = xi = alpha*from_array[i] + one_minus_alpha*xi;
		
		xi = to_array[length_minus_one];
		for (i = length_minus_one; i >= 0; --i)
			to_array[i] = xi = alpha*to_array[i] + one_minus_alpha*xi;
	}
		
	public static DList breakUpCAAtIndices(CurveArray original_ca, IntVector index_vector) {
		
		// Chain-code storage is split by slicing the codes; point storage is split by slicing the
		// Point array.
		if(original_ca.getIsChaincodeStorage()) {
			return breakUpCAAtIndicesUsingCC(original_ca, index_vector);
		}
		else {
			return breakUpCAAtIndicesUsingPoints(original_ca, index_vector);
		}
	}
	
	/** 
	 ** 
	 ** Takes a list of indices (sorted from low to high) and breaks
	 ** 	up the chain codes of the original ca accordingly.
	 */
	private static DList breakUpCAAtIndicesUsingCC(CurveArray original_ca, IntVector index_vector) {
		
		// Indices must be sorted low to high. Each piece keeps the codes from one break index up
		// to the next and starts at the original point at its first index. A one-code slice
		// produces no piece but advances the copy position. With 10 codes and indices {3, 7}, the
		// pieces hold codes 0-2, 3-6 and 7-9. Radii are sliced alongside when present.
		DList ca_list;
		byte [] original_pt_array, current_pt_array;
		int [] original_rad_array, current_rad_array;
		int len, current_ca_length, original_length, i, i_original;
		int i_current, next_index, last_index;
		CurveArray current_ca;
		Point scratch_point;
		
		ca_list = new DList();
		current_rad_array = (int [])null;
		current_ca = original_ca;
		original_pt_array = original_ca.getOpenChainCodes();
		original_rad_array = original_ca.getRadii();
		original_length = original_pt_array.length;
		scratch_point = new Point();
		
		// The sentinel makes the last slice end at the last code; it is removed from the caller's
		// vector before return.
		index_vector.addElement(original_length);
		len = index_vector.size();
		if (len != 0) {
			next_index = 0;
			i_original = 0;
			for (i = 0; i < len; i++) {
				last_index = next_index;
				next_index = index_vector.elementAt(i);
				current_ca_length = next_index - last_index;

				if (current_ca_length == 1) {
					++i_original;
				}
				else {
					// start point of the piece
					original_ca.getIthPoint(last_index, scratch_point);
					if (current_ca_length > 1) {
						current_pt_array = new byte[current_ca_length];
						i_current = 0;
						if (original_rad_array != (int [])null) {
							current_rad_array = new int[current_ca_length];
							for ( ; i_original < next_index; ) {
								current_pt_array[i_current] = original_pt_array[i_original];
								current_rad_array[i_current] = original_rad_array[i_original];
								i_current++;
								i_original++;
							}
						}
						else {
							for ( ; i_original < next_index; ) {
								current_pt_array[i_current] = original_pt_array[i_original];
								i_current++;
								i_original++;
							}
						}

						current_ca = new CurveArray(scratch_point.getXf(), 
													scratch_point.getYf(), 
													current_pt_array, 
													-1, 
													true);
						current_ca.m_radii = current_rad_array;
						ca_list.add(current_ca);
					}
				}
			}
		}
		else {
			ca_list.add(original_ca);
		}
		index_vector.removeElementAt(len - 1);
		return ca_list;
	}
	
	/** 
	 ** 
	 ** Takes a list of indices (sorted from low to high) and breaks
	 ** 	up the point list of the original ca accordingly.
	 */
	private static DList breakUpCAAtIndicesUsingPoints(CurveArray original_ca, IntVector index_vector) {

		// Slices the Point array the same way. A break index starts the following piece, so
		// adjacent pieces share no point. Adjacent indices such as {4, 5} give a one-point slice
		// that is skipped, and a repeated index gives an empty slice.
		DList ca_list;
		Point [] original_pt_array, current_pt_array;
		int [] original_rad_array, current_rad_array;
		int len, current_ca_length, original_length, i, i_original;
		int i_current, next_index, last_index;
		CurveArray current_ca;
		
		ca_list = new DList();
		current_rad_array = (int [])null;
		current_ca = original_ca;
		original_pt_array = original_ca.getPoints();
		original_rad_array = original_ca.getRadii();
		original_length = original_pt_array.length;
		
		// Sentinel for the last slice; removed again before return so the caller's vector is
		// restored.
		index_vector.addElement(original_length);
		len = index_vector.size();
		if (len != 0) {
			next_index = 0;
			i_original = 0;
			for (i = 0; i < len; i++) {
				last_index = next_index;
				next_index = index_vector.elementAt(i);
				current_ca_length = next_index - last_index;

				if (current_ca_length == 1) {
					++i_original;
				} 
				else if (current_ca_length > 1) {
					current_pt_array = new Point[current_ca_length];
					if (original_rad_array != (int [])null) {
						current_rad_array = new int[current_ca_length];
						for (i_current = 0; i_original < next_index; ) {
							current_pt_array[i_current] = original_pt_array[i_original];
							current_rad_array[i_current++] = original_rad_array[i_original++];
						}
					}
					else {
						for (i_current = 0; i_original < next_index; ) {
							current_pt_array[i_current++] = original_pt_array[i_original++];
						}
					}
					
					current_ca = new CurveArray(current_pt_array, current_rad_array);
					ca_list.add(current_ca);
				}
			}
		} else {
			ca_list.add(original_ca);
		}
		index_vector.removeElementAt(len - 1);
		return ca_list;
	}
	
	

	/** 
	 ** 
	 ** Breaks up the original ca at a single index.
	 */
	public static DList breakUpCAAtIndex(CurveArray original_ca, int index) {
		
		DList ca_list;
		
		// Wraps the single index in a vector for breakUpCAAtIndices; the index must lie within the
		// curve.
		IntVector index_vector = new IntVector();
		index_vector.addElement(index);
		
		ca_list = breakUpCAAtIndices(original_ca, index_vector);
		return ca_list;
	}
	
	/** 
	 ** 
	 ** Takes a list of indices (sorted from low to high) and breaks
	 ** 	up the point list of the original spine accordingly.
	 */

	public static Vector breakUpSpineAtIndices(Spine orig_spine, 
												IntVector index_vector, 
												Vector obsolete_spine_vector,
												Vector junction_vector) {
		
		// Returns null when there are no indices. Otherwise each slice of two or more points
		// becomes a new Spine. Consecutive pieces share a new Junction at the last point of the
		// earlier piece, which is added to junction_vector. The first piece takes over the
		// original tail junction and the last piece the original head junction, and the original
		// spine is listed in obsolete_spine_vector.
		Vector new_spine_vector;
		Point [] original_pt_array, current_pt_array;
		Spine head_spine, tail_spine=null;
		Spine current_spine = null;
		Spine last_spine = null;
		Junction last_interior_junction = null;
		Junction this_interior_junction;
		int [] original_rad_array, current_rad_array;
		int len, current_spine_length, original_length, i, i_original;
		int i_current, next_index, last_index;
		
		current_rad_array = (int [])null;
		
		/* check for special case of null breakup; return null */
		if (index_vector.size() == 0)
			return null;
		
		new_spine_vector = new Vector();

		Junction tail_junction = orig_spine.getTailJunction();
		Junction head_junction = orig_spine.getHeadJunction();
		
		original_pt_array = orig_spine.getPoints();
		original_rad_array = orig_spine.getRadii();
		original_length = original_pt_array.length;
		
		index_vector.addElement(original_length);
		len = index_vector.size();
		next_index = 0;
		i_original = 0;
		for (i = 0; i < len; i++) {
			
			last_index = next_index;
			next_index = index_vector.elementAt(i);
			current_spine_length = next_index - last_index;
			if (current_spine_length == 1) {
				++i_original;
			}
			else if (current_spine_length > 1) {
				current_pt_array = new Point[current_spine_length];
				if (original_rad_array != (int [])null) {
					current_rad_array = new int[current_spine_length];
					for (i_current = 0; i_original < next_index; ) {
						current_pt_array[i_current] = original_pt_array[i_original];
						current_rad_array[i_current++] = original_rad_array[i_original++];
					}
				}
				else {
					for (i_current = 0; i_original < next_index; ) {
						current_pt_array[i_current++] = original_pt_array[i_original++];
					}
				}
				
				// create new spine
				CurveArray current_ca = new CurveArray(current_pt_array, current_rad_array);
				current_spine = new Spine(current_ca, 2);
				
				// tail_spine is the first piece created.
				if (last_spine == null) {
					tail_spine = current_spine;
				}
				
				if (last_interior_junction != null) {
					last_interior_junction.addCurve(current_spine);
					current_spine.setTailJunction(last_interior_junction);
				}
				// The junction uses the piece's last point truncated to int; i_current - 1 is the
				// last filled slot.
				this_interior_junction = new Junction((int)current_pt_array[i_current - 1].getXf(), 
													  (int)current_pt_array[i_current - 1].getYf());
				this_interior_junction.addCurve(current_spine);
				current_spine.setHeadJunction(this_interior_junction);
				junction_vector.addElement(this_interior_junction);
				
				new_spine_vector.addElement(current_spine);
				last_spine = current_spine;
				last_interior_junction = this_interior_junction;
				
			}
		}
		
		// Skipped when no slice had two or more points. The original spine and its junctions are
		// then left untouched, and an empty vector is returned.
		if (current_spine != null && tail_spine != null) {
		
			// The last piece ends at the original head junction, so the interior junction made for
			// it is taken out of junction_vector.
			junction_vector.removeElement(last_interior_junction);

			obsolete_spine_vector.addElement(orig_spine);

			head_spine = current_spine;

			tail_spine.setTailJunction(tail_junction);
			tail_junction.removeCurve(orig_spine);
			tail_junction.addCurve(tail_spine);
			
			head_spine.setHeadJunction(head_junction);
			head_junction.removeCurve(orig_spine);
			head_junction.addCurve(head_spine);
		}
		
		// Restores the caller's index vector by removing the sentinel.
		index_vector.removeElementAt(len - 1);
		
		return new_spine_vector;
	}
	
	/** 
	 ** 
	 ** Takes a list of indices (sorted from low to high) and breaks
	 ** 	up the point list of the original path accordingly.
	 */
	public static DList breakUpPathAtIndices(Path original_path, IntVector index_vector) {
		
		// Unlike the curve-array split, the sentinel here is the last point index. Each segment is
		// taken by shallowCopyPathSegment from one break index to the next. PenPath segments
		// replace both end points with new PenPoint objects built from them; other paths replace
		// only the head point. Indices must be sorted low to high.
		DList path_list, original_penpoint_list;
		
		int len, original_length, i, i_original;
		int next_index, last_index;
		Path path_segment;
		
		path_list = new DList();
		original_penpoint_list = original_path.getPointList();
		original_length = original_penpoint_list.size();
		
		index_vector.addElement(original_length - 1);
		len = index_vector.size();
		if (len != 0) {
			next_index = 0;
			i_original = 0;
			for (i = 0; i < len; i++) {
				
				last_index = next_index;
				next_index = index_vector.elementAt(i);
				path_segment = original_path.shallowCopyPathSegment(last_index, next_index);
				
				if (path_segment instanceof PenPath) {
					// turn the path into its own path by making copies of end points
					path_segment.setHeadPoint( new PenPoint( (PenPoint)path_segment.getHeadPoint() ) ); 
					path_segment.setTailPoint( new PenPoint( (PenPoint)path_segment.getTailPoint() ));
				}
				else {
					path_segment.setHeadPoint(new Point(path_segment.getHeadPoint()));
				}
				
				path_list.add(path_segment);
			}
		}
		else {
			path_list.add(original_path);
		}
		index_vector.removeElementAt(len - 1);
		return path_list;
	}
	
	/** 
	 ** 
	 ** Takes a list of indices (sorted from low to high) and breaks
	 ** 	up the point list of the original path accordingly, dropping
	 ** 	end pieces shorter than min_path_length.
	 */
	public static DList breakUpPathAtIndices(Path original_path, IntVector index_vector, float min_path_length) {
		
		// Splits the same way, but a segment shorter than min_path_length is dropped when it
		// starts at index 0 or ends at the last index. Interior segments are kept at any length.
		// For example, with 50 points and indices {5, 40}, segments 0-5 and 40-49 may be dropped
		// and 5-40 is always kept.
		DList path_list, original_penpoint_list;
		
		int len, original_length, i, i_original;
		int next_index, last_index;
		Path path_segment;
		
		path_list = new DList();
		original_penpoint_list = original_path.getPointList();
		original_length = original_penpoint_list.size();
		
		index_vector.addElement(original_length - 1);
		len = index_vector.size();
		if (len != 0) {
			next_index = 0;
			i_original = 0;
			for (i = 0; i < len; i++) {
				
				last_index = next_index;
				next_index = index_vector.elementAt(i);
				path_segment = original_path.shallowCopyPathSegment(last_index, next_index);
				
				if (path_segment instanceof PenPath) {
					// turn the path into its own path by making copies of end points
					path_segment.setHeadPoint( new PenPoint( (PenPoint)path_segment.getHeadPoint() ) ); 
					path_segment.setTailPoint( new PenPoint( (PenPoint)path_segment.getTailPoint() ));
				}else {
					path_segment.setHeadPoint(new Point(path_segment.getHeadPoint()));
				}
				
				// short pieces at either end are skipped
				if (!(path_segment.getPathLength() < min_path_length) ||
					(last_index != 0 && next_index != original_length - 1)) {
					path_list.add(path_segment);
				}
			}
		}
		else {
			path_list.add(original_path);
		}
		index_vector.removeElementAt(len - 1);
		return path_list;
	}
	
	/** 
	 ** 
	 ** Breaks up the original path at a single index.
	 */
	public static DList breakUpPathAtIndex(Path original_path, int index) {
		
		// Wraps the single index and splits with the two-argument breakUpPathAtIndices, which
		// keeps pieces of any length.
		DList path_segments;
		
		IntVector index_vector = new IntVector();
		index_vector.addElement(index);
		
		path_segments = breakUpPathAtIndices(original_path, index_vector);
		return path_segments;
	}
}
