package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.layout2.WhiteSpaceWrapper;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * Static helpers for table parsing: connected-component filtering, textline grouping and
 * statistics, edge-cut weights, and Boltzmann and Metropolis sampling over partition scores.
 */
public class Utils {

	/**
	 * Find the connected components from an AWT image
	 * 
	 * @param img:
	 *            the AWT image of a table
	 * @return A DList of the BitmapObject of all qualified connected
	 *         components. An empty DList is returned if there is no connect
	 *         componest found.
	 */
	public static DList computeBitmapObjectsFromATableImage(BufferedImage img) {
		Bitmap bitmap = Util.awtImageToBitmap(img);
		return Utils.computeBitmapObjectsFromATableImage(bitmap);
	}

	/**
	 * @param bitmap:
	 *            the bitmap of a table
	 * @return A DList of the BitmapObject of all qualified connected
	 *         components. An empty DList is returned if there is no connect
	 *         componest found.
	 */
	public static DList computeBitmapObjectsFromATableImage(Bitmap bitmap) {
		// Find ALL connected comonents in the table
		System.out.println("Finding connected components in the table image...");
		DList cclist = s.simpleCf2sToBOs(bitmap);

		/**
		 * Prune out those connected components which are too small to be
		 * considered as necessary connected components. Here we assume the
		 * characters in the table should not be too small (the height and width
		 * of the corresponding connected components should be larger than some
		 * thressholds). For instance, "-", ".", "/" are regarded as unnecessary
		 * connected components.
		 */
		System.out.println("Prune out small Connected Components...");
		cclist = Utils
		.pruneConnectedComponentsByBboxHeightWidth(
				cclist,
				Parameters.m_connectComponentMinHeightThre,
				Parameters.m_connectComponentMinWidthThre,
				(int) ( 0.5 * bitmap.getHeight() ),
				(int) ( 0.5 * bitmap.getWidth() ));

		return cclist;
	}

	/**
	 * Given a DList of connected components which are represented by
	 * BitmapObject, prune out those connected components by their height and
	 * width
	 * 
	 * @param cclist:
	 *            A DList of BitmapObject of Connected components
	 * @param minHeight:
	 *            the threshold for the Height of the bounding box of a
	 *            Bitmap object
	 * @param minWidth:
	 *            the threshold for the Width of the bounding box of a Bitmap
	 *            object
	 * @param maxHeight:
	 *            the threshold for the Height of the bounding box of a Bitmap
	 *            object
	 * @param maxWidth:
	 *            the threshold for the Width of the bounding box of a Bitmap
	 *            object
	 * 
	 * @return a DList of BitmapObject of Connected components
	 */
	public static DList pruneConnectedComponentsByBboxHeightWidth(DList cclist,
			int minHeight, int minWidth, int maxHeight, int maxWidth) {
		DList prunedList = new DList();

		Enumeration enumeration = cclist.elements();
		while (enumeration.hasMoreElements()) {
			BitmapObject bo = (BitmapObject) enumeration.nextElement();

			double hh = bo.m_bbox.getHeight();
			double ww = bo.m_bbox.getWidth();

			// Both bounds are strict, so a box whose size equals a threshold is dropped.
			if (hh > minHeight && hh < maxHeight && ww > minWidth && ww < maxWidth) {
				prunedList.add(bo);
			}
		}
		return prunedList;
	}

	/**
	 * Compute the average size of the bounding boxes of the given
	 * BitmapObjects.
	 * 
	 * @param bo_dlist:
	 *            a list of BitmapObjects
	 * @return the average size of the bounding boxes of the input
	 *         BitmapObjects.
	 */
	public static double[] computeAverageConnectedComponentSize(DList bo_dlist) {
		double[] dAvgSize = new double[2];
		dAvgSize[0] = dAvgSize[1] = 0;
		double dW = 0;
		double dH = 0;

		Enumeration enumeration = bo_dlist.elements();
		while (enumeration.hasMoreElements()) {
			BitmapObject bo = (BitmapObject) enumeration.nextElement();
			dW += bo.getBBox().getWidth();
			dH += bo.getBBox().getHeight();
		}
		// Index 0 is the average width and index 1 the average height. An empty list gives NaN for
		// both.
		dAvgSize[0] = dW / bo_dlist.size();
		dAvgSize[1] = dH / bo_dlist.size();

		return dAvgSize;
	}

	/**
	 * Remove the spurious white spaces from a list of white spaces whose
	 * bounding boxes are represented by a TreeSet. A spurious white space is
	 * defined as the white space which is too small (Width or Height of the
	 * corresponding white space is smaller than the input parameters) and it is
	 * not with the right orientation.
	 * 
	 * @param setWSBBox:
	 *            A TreeSet of all the white spaces that need to be pruned
	 * @param nWSType:
	 *            The expected orientation of the white spaces (0: vertical
	 *            white space, 1: horizontal white space, 2: both)
	 * @param dMinW:
	 *            the threshold for the width of a qualified white space.
	 * @param dMinH:
	 *            the threshold for the height of a qualified white space.
	 * @return A TreeSet containing the BoundingBox objects of all qualified
	 *         white spaces.
	 */
	public static TreeSet<BoundingBox> removeSpuriousWhiteSpace(TreeSet<BoundingBox> setWSBBox,
			int nWSType, double dMinW, double dMinH) {
		// The result is ordered and deduplicated by BBComparator, not by the input set's ordering.
		TreeSet<BoundingBox> setTrueWSBBox = new TreeSet<BoundingBox>(
				new WhiteSpaceWrapper.BBComparator());
		for (BoundingBox bbox : setWSBBox) {
			float fW = bbox.getWidth();
			float fH = bbox.getHeight();
			// If the width or height of the bbox is less than the given
			// threshold, we cannot accept that white space
			if (fW < dMinW || fH < dMinH) {
				continue;
			}
			switch (nWSType) {
			case 0: // Vertical white spaces are needed
				// A box with equal width and height fails both this test and the one for type 1,
				// so only type 2 keeps it.
				if (fW > fH) {
					setTrueWSBBox.add(bbox);
				}
				break;
			case 1: // Horizontal white spaces are needed
				if (fW < fH) {
					setTrueWSBBox.add(bbox);
				}
				break;
			case 2: // Mixed white spaces are needed
				setTrueWSBBox.add(bbox);
				break;
			// An unknown type prints once for each box that passes the size test and adds nothing,
			// so the result is empty.
			default:
				System.out.println("Invalid white space type.");
			}
		}
		return setTrueWSBBox;
	}

	/**
	 * Group atoms into textlines by the vertical location of the atoms.
	 * 
	 * @param atoms:
	 *            the list of atoms which is going to be parsed into textlines.
	 * @param avgsize:
	 *            the average size (width and height) of conneceted components
	 *            or atoms.
	 * @return the list of textlines
	 */
	public static DList computeTextlinesFromGivenAtoms(DList atoms, double[] avgsize) {
		if (atoms == null)
			return null;
		// Atoms count as being on the same line when their y is within half the average atom
		// height. Example: an average height of 20 gives a band of 10 on each side.
		double thresh = avgsize[1] / 2;
		double convergence_thresh = 0.1;
		DList textlineList = new DList();

		// Works on a copy because matched atoms are removed from it; the caller's list keeps its
		// atoms.
		DList atomlistCloned = (DList) atoms.clone();
		boolean convergence = false;
		// Each pass removes the atoms of one finished line, which shrinks the list until it is
		// empty.
		while (atomlistCloned.size() > 0) {
			Atom atom = (Atom) atomlistCloned.at(0);
			double y = atom.getLoc().getYf();
			// Moves y to the mean y of the atoms in the band and repeats until the shift is under
			// 0.1, so the band settles on the centre of the line rather than on the seed atom.
			while (convergence != true) {
				DList compatibleAtoms = getHorizontalCompatibleAtoms(atomlistCloned, y, thresh);
				double newy = computeTextlineParameters(compatibleAtoms);
				if (Math.abs(newy - y) < convergence_thresh)
					convergence = true;
				if (convergence) {
					Textline textline = new Textline();
					textline.setAtoms(compatibleAtoms);
					textlineList.add(textline);
					Util.removeSubList(atomlistCloned, compatibleAtoms);
				}
				y = newy;
			}
			// Reset so the next seed atom starts a fresh iteration.
			convergence = false;
		}

		// order the TextLines from top to bottom
		textlineList = Utils.sortTextlinesTop2Bottom(textlineList);
		return textlineList;
	}

	/**
	 * Sort the Textlines from top to bottom
	 * 
	 * @param textlineList:
	 *            a list of Textlines
	 * @return the sorted Textlines
	 */
	public static DList sortTextlinesTop2Bottom(DList textlineList) {
		// get the upper y of bounding box of each line
		int nNumTls = textlineList.size();
		double y[] = new double[nNumTls];
		for (int i = 0; i < nNumTls; i++) {
			Textline tl = (Textline) textlineList.at(i);
			y[i] = tl.getBBox().getBoundingBoxUpperLeftY();
		}

		// sort the Textlines from top to bottom
		QuickSort qs = new QuickSort(y);
		qs.sortAscending();
		DList tls = new DList();
		for (int i = 0; i < nNumTls; i++) {
			// The sort index is read as positions into textlineList, so every Textline is carried
			// over unchanged.
			tls.add(textlineList.at(qs.getSortIndex()[i]));
		}

		return tls;
	}

	public static double computeTextlineParameters(DList compatibleList) {
		double y = 0.;

		int nNumAtoms = compatibleList.size();
		// An empty line cannot be averaged, so this is treated as an error rather than returning
		// 0.
		if (nNumAtoms == 0) {
			throw new IllegalStateException("No atoms found in a line.");
		} else {
			for (int i = 0; i < nNumAtoms; i++) {
				Atom atom = (Atom) compatibleList.at(i);
				y += atom.getLoc().getYf();
			}

			y /= nNumAtoms;
		}

		return y;

	}

	public static DList getHorizontalCompatibleAtoms(DList atomlist, double y, double thresh) {
		DList compatibleList = new DList();

		Enumeration enumeration = atomlist.elements();
		while (enumeration.hasMoreElements()) {
			Atom atom = (Atom) enumeration.nextElement();
			double yy = atom.getLoc().getYf();
			// The test is strict, so an atom exactly thresh away is left out.
			if (Math.abs(yy - y) < thresh)
				compatibleList.add(atom);
		}

		return compatibleList;
	}

	/**
	 * Compute the average size of the bounding boxes of a list of Atoms .
	 * 
	 * @param atoms:
	 *            a list of Atoms
	 * @return the average size of the bounding boxes of the input Atoms.
	 */
	public static double[] computeAverageAtomSize(DList atoms) {
		double[] dAvgSize = new double[2];
		dAvgSize[0] = dAvgSize[1] = 0;
		double dW = 0;
		double dH = 0;

		// Null input gives null rather than an array.
		if (atoms == null) {
			return null;
		}

		Enumeration enumeration = atoms.elements();
		while (enumeration.hasMoreElements()) {
			Atom atom = (Atom) enumeration.nextElement();
			dW += atom.getBBox().getWidth();
			dH += atom.getBBox().getHeight();
		}
		// Index 0 is the average width and index 1 the average height. An empty list gives NaN for
		// both.
		dAvgSize[0] = dW / atoms.size();
		dAvgSize[1] = dH / atoms.size();

		return dAvgSize;
	}

	/**
	 * Compute the standard deviations of three different components of the
	 * Textlines: left border, center, and right border.
	 * 
	 * @param textlines:
	 *            A list of Textline objects
	 * @return an array of three doubles, which are the standard deviations of
	 *         three different components of the Textlines: left border, center
	 *         , and right border.
	 */
	public static double[] computeTextlinesAlignment(DList textlines) {
		double[] tlAlignment3STD = new double[3];
		tlAlignment3STD[0] = tlAlignment3STD[1] = tlAlignment3STD[2] = 0;

		int nNumTls = textlines.size();
		// A single line has no spread, so all three deviations are 0. An empty list goes on to
		// computeSTD and gives NaN.
		if (nNumTls == 1)
			return tlAlignment3STD;

		double[] left = new double[nNumTls];
		double[] center = new double[nNumTls];
		double[] right = new double[nNumTls];
		for (int i = 0; i < nNumTls; i++) {
			left[i] = center[i] = right[i] = 0;
		}

		for (int i = 0; i < nNumTls; i++) {
			Textline tl = (Textline) textlines.at(i);
			left[i] = tl.getBBox().getUL_X();
			center[i] = tl.getBBox().getCenter().getXf();
			right[i] = tl.getBBox().getLR_X();
		}

		tlAlignment3STD[0] = computeSTD(left);
		tlAlignment3STD[1] = computeSTD(center);
		tlAlignment3STD[2] = computeSTD(right);

		return tlAlignment3STD;
	}

	/**
	 * Compute the standard deviation for a list of double
	 */
	public static double computeSTD(ArrayList data) {
		// Every element must be a Double, or the cast throws ClassCastException.
		int nNumData = data.size();
		double[] values = new double[nNumData];
		for (int i = 0; i < nNumData; i++)
			values[i] = ((Double) data.get(i)).doubleValue();

		double std = computeSTD(values);

		return std;
	}

	/**
	 * Compute the standard deviation for an array of doubles
	 */
	public static double computeSTD(double[] data) {
		double mean = 0;
		double std = 0;

		int nNumOfData = data.length;
		for (int i = 0; i < nNumOfData; i++)
			mean += data[i];
		mean /= nNumOfData;

		for (int i = 0; i < nNumOfData; i++)
			std += (data[i] - mean) * (data[i] - mean);
		// Divides by n, not n - 1, giving the population standard deviation. An empty array gives
		// NaN (0/0).
		std /= nNumOfData;
		std = Math.sqrt(std);

		return std;
	}

	/**
	 * Find the extremum (maximum or minimum) value and its index from an array
	 * of doubles
	 * 
	 * @param data:
	 *            a list of doubles
	 * @param bIsMaximum:
	 *            find the max value if it sets "true" and find the min value if
	 *            it sets "false"
	 * @return an array of doubles. The first element is the found extremum
	 *         value and the second element is the index of the extremum value.
	 *         The index is -1 if a null or empty input list is given.
	 */
	public static double[] findExtremumValueAndItsIndex(double[] data, boolean bIsMaximum) {
		double[] extremum = new double[2];

		if (data == null) {
			extremum[1] = -1;
			return extremum;
		}

		int nNumData = data.length;
		if (nNumData == 0) {
			extremum[1] = -1;
			return extremum;
		}

		if (bIsMaximum)
			extremum[0] = -Double.MAX_VALUE;
		else
			extremum[0] = Double.MAX_VALUE;

		for (int i = 0; i < nNumData; i++)
			// Find the maximum value
			if (bIsMaximum) {
				// The strict comparison keeps the first index when values tie.
				if (data[i] > extremum[0]) {
					extremum[0] = data[i];
					// The index is stored as a double and has to be cast back to int by the
					// caller.
					extremum[1] = i;
				}
			} // Find the minimum value
			else {
				if (data[i] < extremum[0]) {
					extremum[0] = data[i];
					extremum[1] = i;
				}
			}

		return extremum;
	}

	/**
	 * Compute the mean and the variance of the vertical gaps between a list
	 * of given Textlines
	 * 
	 * @param textlines:
	 *            a list of given Textlines
	 * @return an array of doubles: gapmeasure[0] (the average vertical gap) and
	 *         gapmeasure[1] (the variance of vertical gaps)
	 */
	public static double[] computeTextlinesVerticalGapSTD(DList textlines) {
		double gapmean;
		double gapstd;

		double[] gapmeasure = new double[2];

		int nNumTls = textlines.size();
		if (nNumTls < 2) {
			gapmeasure[0] = 0;
			gapmeasure[1] = 0;
			
			return gapmeasure;
		}

		gapmean = 0;
		gapstd = 0;

		double[] gaps = new double[nNumTls - 1];

		for (int i = 0; i < nNumTls - 1; i++) {
			Textline tl0 = (Textline) textlines.at(i);
			Textline tl1 = (Textline) textlines.at(i + 1);

			// A gap is the top of the lower line minus the bottom of the upper one, so the list is
			// expected in top-to-bottom order; overlapping lines give negative gaps.
			gaps[i] = tl1.getBBox().getUL_Y() - tl0.getBBox().getLR_Y();
			gapmean += gaps[i];
		}

		gapmean /= (nNumTls - 1);
		for (int i = 0; i < nNumTls - 1; i++)
			gapstd += (gaps[i] - gapmean) * (gaps[i] - gapmean);
		// Divides by the number of gaps and takes no square root, so gapmeasure[1] is a population
		// variance.
		gapstd /= (nNumTls - 1);

		gapmeasure[0] = gapmean;
		gapmeasure[1] = gapstd;

		return gapmeasure;
	}

	/**
	 * Get a DList of BoundingBoxes of a DList of Atoms
	 * 
	 * @param atoms:
	 *            a DList of Atoms
	 * @return a DList of BoundingBoxes of a DList of Atoms.
	 */
	public static DList getAtomsBBoxes(DList atoms) {
		DList bboxes = new DList();

		Enumeration iter = atoms.elements();
		while (iter.hasMoreElements()) {
			BoundingBox bbox = ((Atom) iter.nextElement()).getBBox();
			bboxes.add(bbox);
		}

		return bboxes;
	}

	/**
	 * Get a DList of BoundingBoxes of a DList of Textlines
	 * 
	 * @param textlines:
	 *            a DList of Textlines
	 * @return a DList of BoundingBoxes of a DList of Textlines.
	 */
	public static DList getTextlinesBBoxes(DList textlines) {
		DList bboxes = new DList();

		Enumeration iter = textlines.elements();
		while (iter.hasMoreElements()) {
			BoundingBox bbox = ((Textline) iter.nextElement()).getBBox();
			bboxes.add(bbox);
		}

		return bboxes;
	}

	/**
	 * Compute the "cutting" weight with which a hypothesized edge cuts the
	 * edges of the given atom graph
	 * 
	 * @param atom_graph:
	 *            An atom graph
	 * @param cuttingedge:
	 *            a hypothesized cutting edge
	 * @return an array of two doubles: the number of graph edges that are cut
	 *         by the hypothesized cutting edge and the total weight of these
	 *         edges
	 */
	public static double[] computeTotalEdgeCuttingWeight(AtomGraph atom_graph, LineSegment cuttingedge) {
		double weight = 0;
		int nNumEdgeCut = 0;

		BoundingBox cuttingedgeBBox = cuttingedge.getBBox();

		DList edges = atom_graph.getEdgeLineSegments();
		DList edgeweights = atom_graph.getEdgeWeights();
		int nNumEdges = edges.size();
		for (int i = 0; i < nNumEdges; i++) {
			// edges and edgeweights are parallel lists; the weight for edge i is at index i.
			LineSegment edge = (LineSegment) edges.at(i);

			// An edge counts as cut when its bounding box overlaps the
			// bounding box of the cutting edge.
			BoundingBox intersectBBox = BoundingBox.intersectObjectsBoundingBoxes(edge.getBBox(),
					cuttingedgeBBox);

			// A zero-area overlap, where the boxes only touch, does not count as a cut.
			if (intersectBBox != null && intersectBBox.getArea() > 0) {
				double w = ((Double) edgeweights.at(i)).doubleValue();
				weight += w;
				nNumEdgeCut++;
			}
		}

		double[] edgecutting = new double[2];
		edgecutting[0] = nNumEdgeCut;
		edgecutting[1] = weight;

		return edgecutting;
	}

	/**
	 * Compute the energy probabilities for N given energies which are
	 * calculated from their scores by treating these aligmnets as a canonical
	 * ensemble ( with Boltzmann statistics )
	 * 
	 * @param scores:
	 *            N given scores which represents the goodness of N given table
	 *            partitions
	 * @param T:
	 *            system temperature
	 * @return an array of N double numbers which represent the energy
	 *         probabilities of given N energies
	 */
	public static double[] computeScoreProbabilitiesGivenTemperature(double[] scores, double T) {
		// convert the scores to the "energies" of these system states
		int nNumData = scores.length;
		double[] prob = new double[nNumData];

		double maxScore = -Double.MAX_VALUE;
		for (int i = 0; i < nNumData; i++)
			if (maxScore < scores[i])
				maxScore = scores[i];

		double sum = 0;
		for (int i = 0; i < nNumData; i++) {
			// The best score always gives exp(0) = 1, so with finite scores and T > 0 the sum is
			// at least 1. Subtracting maxScore keeps every exponent at or below 0, so exp cannot
			// overflow. Example: scores {3, 1}, T = 2 give 1 and exp(-1) = 0.368, which normalize
			// to 0.731 and 0.269.
			prob[i] = Math.exp(-(maxScore - scores[i]) / T);
			sum += prob[i];
		}
		// An empty scores array leaves sum at 0 and ends here.
		if (sum == 0)
			throw new IllegalStateException("Sum of energy cannot be 0!!!");

		// compute the energy probability for each "state"
		for (int i = 0; i < nNumData; i++) {
			prob[i] /= sum;
		}

		return prob;
	}

	/**
	 * Sample one score from a list of given scores under the probability
	 * calculated using Boltzmann statistics.
	 * 
	 * @param scores:
	 *            a list of given scores
	 * @param T:
	 *            given temperature
	 * @return the index of the sampled score from the score list.
	 */
	public static int sampleScoresGivenTemperature(double[] scores, double T) {
		// compute the energy probabilities of different states(different table
		// partitions)
		double[] prob = Utils.computeScoreProbabilitiesGivenTemperature(scores, T);

		double r = Math.random();
		int nNumData = prob.length;
		double sum = 0;
		for (int i = 0; i < nNumData; i++) {
			sum += prob[i];
			// Walks the cumulative distribution. Example: prob {0.2, 0.5, 0.3} and r = 0.6 return
			// index 1.
			if (r <= sum) {
				return i;
			}
		}

		// Reached only when rounding leaves the running sum just below r.
		return 0;
	}

	/**
	 * Sample one of 2 given score case using Metropolis method with
	 * temperatures used in determine the different probabilities of the given
	 * scores. 
	 * 
	 * @param scores:
	 *            a list of two scores
	 * @param T:
	 *            given temperature
	 * @return the index of the sampled score case in the score list.
	 */
	public static int MetropolisSample2ScoresGivenTemperature(double[] scores, double T) {
		if (scores.length != 2)
			throw new IllegalStateException("The number of scores is not 2!!!!");

		double[] prob = Utils.computeScoreProbabilitiesGivenTemperature(scores, T);

		// Returning early keeps the division below from dividing by zero.
		if (prob[0] == 0)
			return 1;

		/**
		 * According to Metropolis algorithm, the transition ratio from old
		 * state to new state is prob(y) / prob(x).
		 * 
		 * We treat x and y, as the current table partition (old state)and the
		 * proposed table partition (new state), respectively. It replaces the
		 * current partition with the proposed partition with the acceptance
		 * ratio a = min(1, ratio)
		 */
		double ratio = prob[1] / prob[0];
		double acceptanceRatio = Math.min(1, ratio);

		// Take a guess and return the index of the sampled table partition
		// /scores
		// * Probabilities: 0 1
		// * ________0|__1__|_______ scores
		// * | A | R |
		// * ________________________
		// * Probabilities of sampling t0 and t1 are 'A' and 'R', respectively.
		double r = Math.random();
		// Returning 1 means the proposed state (scores[1]) is accepted; 0 keeps the current one.
		if (r <= acceptanceRatio)
			return 1;
		else
			return 0;
	}

	public static void viewBitmapObjectsBBoxes(DList bos) {
		DList bboxes = new DList();

		Enumeration enumeration = bos.elements();
		while (enumeration.hasMoreElements()) {
			BitmapObject bo = (BitmapObject) enumeration.nextElement();
			BoundingBox bbox = bo.m_bbox;

			bboxes.add(bbox);
		}

		s.viewTokens(bboxes, 0L, s.red);
	}

	public static void visualizingTableParsingScores(DList scores, boolean bViewLastScore, int width) {
		int dx = 1;
		int yb = 500;
		int dy = 50;
		int yzoom = 10;
		int x1 = 0;
		int y1 = 0;
		int x2;
		int y2;
		int nNumData = scores.size();
		DList lns = new DList();

		if (!bViewLastScore) {
			for (int i = 0; i < nNumData; i++) {
				x1 = (i * dx);
				// Points wrap every width pixels into a new row, and each row k is shifted down by
				// dy. Example: width 300 and i = 650 give k = 2, x1 = 50 and a downward offset of
				// 100.
				int k = (int) Math.floor((double)x1/ (double)width);
				x1 = x1 - k * width;
				x2 = x1 + dx;
				// A higher score is drawn higher: y = 500 - score * 10 plus the row offset.
				y2 = (int) (yb - ((Double) scores.at(i)).doubleValue() * yzoom) + k * dy;
				// The first segment starts flat because there is no previous point.
				if (i == 0)
					y1 = y2;
				lns.add(new LineSegment(x1, y1, x2, y2));
				y1 = y2;
			}
		} else {
			// Draws only the newest segment, joining the second-to-last score to the last score in
			// the row of the last one.
			x1 = (nNumData - 1) * dx;
			int k = (int) Math.floor((double)x1/ (double)width);
			x1 = x1 - k * width;
			x2 = x1 + dx;
			y2 = (int) (yb - ((Double) scores.at(nNumData - 1)).doubleValue() * yzoom) + k * dy;
			if (nNumData == 1)
				y1 = y2;
			else
				y1 = (int) (yb - ((Double) scores.at(nNumData - 2)).doubleValue() * yzoom) + k * dy;
			lns.add(new LineSegment(x1, y1, x2, y2));
		}

		s.viewTokens(lns, 0L, s.magenta);
	}

	/**
	 * Clone a dlist of atoms by cloning each element.
	 * 
	 * @param alist
	 *            the list of atoms.
	 */
	public static DList cloneAtomDList(DList alist) {
		// Null passes through; otherwise each Atom is cloned, so changes to the copies do not
		// reach the originals.
		if (alist == null)
			return null;
		// Clone the list
		DList aclone = new DList();
		Atom elem;
		int nNumElem = alist.size();
		for (int i = 0; i < nNumElem; i++) {
			elem = ((Atom) alist.at(i)).clone();
			aclone.add(elem);
		}

		return aclone;
	}

	/**
	 * Clone a dlist of RowColSeparator objects by cloning each element.
	 * 
	 * @param alist
	 *            the list of RowColSeparator objects.
	 */
	public static DList cloneRowColSeparatorDList(DList alist) {
		// Null passes through; otherwise each element is cloned, so changes to the copies do not
		// reach the originals.
		if (alist == null)
			return null;
		// Clone the list
		DList aclone = new DList();
		RowColSeparator elem;
		int nNumElem = alist.size();
		for (int i = 0; i < nNumElem; i++) {
			elem = ((RowColSeparator) alist.at(i)).clone();
			aclone.add(elem);
		}

		return aclone;
	}

	/**
	 * Clone a dlist of CellDescriptor objects by cloning each element.
	 * 
	 * @param alist
	 *            the list of CellDescriptor objects.
	 */
	public static DList cloneCellDescriptorDList(DList alist) {
		// Null passes through; otherwise each element is cloned, so changes to the copies do not
		// reach the originals.
		if (alist == null)
			return null;
		// Clone the list
		DList aclone = new DList();
		CellDescriptor elem;
		int nNumElem = alist.size();
		for (int i = 0; i < nNumElem; i++) {
			elem = ((CellDescriptor) alist.at(i)).clone();
			aclone.add(elem);
		}

		return aclone;
	}

	/**
	 * Clone a dlist of Textline objects by cloning each element.
	 * 
	 * @param alist
	 *            the list of Textline objects.
	 */
	public static DList cloneTextlineDList(DList alist) {
		// Null passes through; otherwise each Textline is cloned, so changes to the copies do not
		// reach the originals.
		if (alist == null)
			return null;
		// Clone the list
		DList aclone = new DList();
		Textline elem;
		int nNumElem = alist.size();
		for (int i = 0; i < nNumElem; i++) {
			elem = ((Textline) alist.at(i)).clone();
			aclone.add(elem);
		}

		return aclone;
	}
	
	/**
	 * Clone a dlist of BasicRCDescriptor objects by cloning each element.
	 * 
	 * @param alist
	 *            the list of BasicRCDescriptor objects.
	 */
	public static DList cloneBasicRCDescriptorDList(DList alist)
	{
		// Null passes through; otherwise each element is cloned, so changes to the copies do not
		// reach the originals.
		if (alist == null)
			return null;
		// Clone the list
		DList aclone = new DList();
		BasicRCDescriptor elem;
		int nNumElem = alist.size();
		for (int i = 0; i < nNumElem; i++) {
			elem = ((BasicRCDescriptor) alist.at(i)).clone();
			aclone.add(elem);
		}

		return aclone;
	}
}
