package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.XStreamSerialization;

import hep.aida.ref.Histogram1D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A histogram in which each sample is spread over neighbouring bins by a smoothing kernel. All
 * bins share one width, and kernel taps are spaced exactly one bin width apart.
 */
public class KernelHistogram1D extends Histogram1D {

	public enum KernelType {
		GAUSSIAN, RECTANGLE
	};

	protected KernelType m_kerneltype = null;

	protected double[] m_kernel = null;

	protected double m_min, m_max;

	// All bins are uniform in range [m_min, m_max].
	protected int m_nNumBins;

	protected double m_binwidth;

	protected double[] m_bincenters = null;

	protected double m_kernelleftoffset;

	// toggled when normalizePDF is performed.
	protected boolean m_ispdf;

	// The constructor of KernelHistogram1D class.
	public KernelHistogram1D(String title, int bins, double min, double max,
			KernelHistogram1D.KernelType kerneltype, int kernelpara) {
		super(title, bins, min, max);
		m_min = min;
		m_max = max;
		m_nNumBins = bins;
		// For example, min 0, max 10 and 20 bins give a width of 0.5.
		m_binwidth = (max - min) / bins;

		computeInRangeBinCenters();

		constructKernel(kerneltype, kernelpara);

		m_ispdf = false;
	}

	// Compute the internal bin centers.
	private void computeInRangeBinCenters() {
		m_bincenters = new double[m_nNumBins];

		// The first center is half a width above m_min, so the example above gives centers 0.25,
		// 0.75, ..., 9.75.
		double ctrval = m_min + m_binwidth / 2.0;
		for (int i = 0; i < m_nNumBins; i++) {
			m_bincenters[i] = ctrval;
			ctrval += m_binwidth;
		}
	}

	// Construct the smoothing kernel with different types.
	private void constructKernel(KernelType kerneltype, int kernelpara) {
		m_kerneltype = kerneltype;

		// The parameter kernelpara is the bandwidth of the kernel measured in
		// number of bins.
		if (kerneltype == KernelType.GAUSSIAN) {
			constructGaussianKernel(kernelpara);
		} else if (kerneltype == KernelType.RECTANGLE) {
			constructRectanglekernel(kernelpara);
		}
	}

	// Construct a 1D Gaussian kernel.
	// And the sigma of the gaussian is measured in the units of bins.
	private void constructGaussianKernel(int sigmainbins) {
		// Expects sigmainbins >= 1. At 0 the variance is zero and the single weight becomes 0/0.
		double sigma = sigmainbins * m_binwidth;

		// Put 3 sigma weight on both sides.
		m_kernelleftoffset = 3.0 * sigma;

		// Taps run from -3 sigma to +3 sigma. For example, sigmainbins 2 gives 13 taps at -6..+6
		// bins.
		m_kernel = new double[6 * sigmainbins + 1];

		double xval = -3.0 * sigma;
		double var = sigma * sigma; // variance

		double tmp;
		double sum = 0;
		for (int i = 0; i < m_kernel.length; i++) {
			tmp = Math.exp(-0.5 * xval * xval / var);
			m_kernel[i] = tmp;
			sum += tmp;

			xval += m_binwidth;
		}

		// Weights are scaled to sum to 1, so one fillCenterAt adds a total weight of 1.
		for (int i = 0; i < m_kernel.length; i++) {
			m_kernel[i] /= sum;
		}
	}

	// Rectangle kernel with uniform weights, halfwidthinbins bins on each side.
	// The full length of the rectangle kernel requires odd number of bins.
	private void constructRectanglekernel(int halfwidthinbins) {
		m_kernelleftoffset = halfwidthinbins * m_binwidth;

		// For example, halfwidthinbins 2 gives 5 taps of 0.2 each.
		m_kernel = new double[2 * halfwidthinbins + 1];
		for (int i = 0; i < m_kernel.length; i++) {
			m_kernel[i] = 1.0 / m_kernel.length;
		}
	}

	public int getNumOfBins() {
		return m_nNumBins;
	}

	/** Returns the center of the array of bins */
	public double[] getBinCenters() {
		return m_bincenters;
	}

	/** Returns the width of the bins. Only applies when using uniform binning. */
	public double getBinWidth() {
		return m_binwidth;
	}

	/**
	 * Fill the neighborhood of the specified value with the weights of the
	 * kernel.
	 */
	public void fillCenterAt(double x) {
		// A value exactly at m_max would center the kernel one bin past the last bin. Clamping
		// would then pile the whole upper half onto that bin, so the value is pulled back inside
		// the last bin.
		if (x == m_max) {
			x -= 0.1 * m_binwidth;
		}

		// Start at the leftmost tap. Tap i lands i bin widths to the right.
		double xval = x - m_kernelleftoffset;

		for (int i = 0; i < m_kernel.length; i++) {
			// Move across all bins in the kernel neighborhood.
			// Kernel bins that are out of range are clamped to the nearest
			// in-range bin.
			double xfillval = getNearestBinCenterInRange(xval);

			// Taps that fall outside the range are clamped onto the edge bins, so the total weight
			// added always equals the kernel sum.
			fill(xfillval, m_kernel[i]);

			xval += m_binwidth;
		}
	}

	// The idea is to make the sum of the histogram to 1. However, there may be
	// some bins that have substantially small probabilities, and given a lot
	// of bins the ratio of bin height to sum of bin heights is very low. A
	// minimum weight is therefore added to every bin, which leads to a slight
	// bias when computing the score/energy. This minimum weight is small when
	// the number of bins is large.
	public void normalizeSumToOne() {
		// add a small minimum weight to every bin.
		double minweight = Math.min(0.002, 0.1 / m_nNumBins);

		// The current heights must not sum to zero, or every bin becomes NaN.
		double sum = sumBinHeights();
		double[] normalhist = new double[m_nNumBins];

		for (int i = 0; i < m_nNumBins; i++) {
			normalhist[i] = binHeight(i) / sum + minweight;
		}

		// Each bin got h/sum + minweight, so the total is 1 + minweight * bins. For example, 100
		// bins give minweight 0.001 and a total of 1.1, and dividing by 1.1 brings the sum back to
		// 1.
		sum = 1.0 + minweight * m_nNumBins;
		for (int i = 0; i < m_nNumBins; i++) {
			normalhist[i] = normalhist[i] / sum;
		}

		// fill adds to the existing height, so the bins are cleared first. Filling at bin centers
		// puts each value into its own bin.
		reset();

		for (int i = 0; i < m_nNumBins; i++) {
			fill(m_bincenters[i], normalhist[i]);
		}
	}

	// The default histogram structure would put the weights into the bins and
	// the bin
	// heights. By normalizing it to pdf, features with different nature are
	// comparable.
	public void normalizePDF() {
		double[] pdf = new double[m_nNumBins];
		for (int i = 0; i < m_nNumBins; i++) {
			// For example, a height of 0.2 in bins of width 0.5 becomes a density of 0.4.
			pdf[i] = binHeight(i) / m_binwidth;
		}

		reset();

		for (int i = 0; i < m_nNumBins; i++) {
			fill(m_bincenters[i], pdf[i]);
		}

		// Only records the call. A second call divides by the width again.
		m_ispdf = true;
	}

	public boolean isPDF() {
		return m_ispdf;
	}

	/**
	 * Returns an index of the array of bins corresponding to the position of a
	 * provided value.
	 */
	public int binIndex(double x) {
		// Flooring sends every value below m_min to the underflow bin rather than bin 0.
		int idx = (int) Math.floor((x - m_min) / m_binwidth);
		if (x == m_max) {
			idx = m_nNumBins - 1;
		}
		
		if (idx < 0) {
			// -2 and -1 are AIDA's underflow and overflow bin indices.
			idx = -2;
		} else if (idx >= m_nNumBins) {
			idx = -1;
		}

		return idx;
	}

	public int binIndexInRange(double x) {
		// The 1e-5 nudge keeps values on a bin edge from dropping a bin through rounding. For
		// example, with min 0 and width 0.1, x = 0.3 gives 2.9999999999999996, which becomes 3
		// only with the nudge. Out-of-range indices are clamped to the first or last bin.
		int idx = (int) ((x - m_min) / m_binwidth + 1e-5);

		if (idx < 0) {
			idx = 0;
		} else if (idx >= m_nNumBins) {
			idx = m_nNumBins - 1;
		}

		return idx;
	}

	// it is possible that x is out of range.
	public double getNearestBinCenterInRange(double x) {
		int idx = binIndexInRange(x);
		return m_bincenters[idx];
	}

	public double binHeightAtX(double x) {
		int idx = binIndex(x);
		// Outside the range this reads the underflow or overflow height.
		return binHeight(idx);
	}

	// it is possible that x is out of range.
	public double binHeightAtXInRange(double x) {
		int idx = binIndexInRange(x);
		return binHeight(idx);
	}

	// Replace the bin heights with the values of the given array.
	public void setBinHeight(double[] binheights) {
		// The assert runs only when assertions are enabled. A shorter array fails inside the loop,
		// and extra entries are ignored.
		assert binheights.length == m_nNumBins;

		reset();
		for (int i = 0; i < m_nNumBins; i++) {
			fill(m_bincenters[i], binheights[i]);
		}
	}

	// Extract the internal histogram structure to an array representation.
	public double[] toArray() {
		double[] arrbinheight = new double[m_nNumBins];
		for (int i = 0; i < m_nNumBins; i++) {
			arrbinheight[i] = binHeight(i);
		}

		return arrbinheight;
	}

	// Compute the expectation value of the histogram.
	// Note: it is not true that this would be a good representative of this
	// histogram.
	// But it is generic enough that it may capture partial information of the
	// feature
	// representation.
	public double computeExpectation() {
		double expval = 0.0;
		for (int i = 0; i < m_nNumBins; i++) {
			// This is the mean only when the heights sum to 1, as after normalizeSumToOne.
			expval += m_bincenters[i] * binHeight(i);
		}

		return expval;
	}

	// This function is used to detect row and column segmentation. It is not
	// good to put it
	// as part of the class, because it is too histogram specific to be a part
	// of class function.
	// The resulting row/column separators found by analyzing the edge length
	// profile.
	public DList findBinHeightLocalMinima() {
		// Reports a minimum at the first rise after a fall, using the rising bin's center. For
		// example, heights 5,3,6 give c2. A flat bottom reports the midpoint between the second
		// flat bin and the rising bin, so 5,3,3,3,6 gives (c2+c4)/2. A fall that never rises again
		// reports nothing.
		DList delimiters = new DList();

		boolean flagdec = false;
		boolean bHasStart = false;
		double startPos = 0.0;

		// Use line segment method (mid point of the corresponding line segment)
		// to
		// determine the location of the local minimum.
		for (int i = 1; i < m_nNumBins; i++) {
			if (flagdec) {
				if (binHeight(i) == binHeight(i - 1) && bHasStart == false) {
					bHasStart = true;
					startPos = m_bincenters[i];
				}

				if (binHeight(i) > binHeight(i - 1)) {
					if (bHasStart) {
						delimiters.add((m_bincenters[i] + startPos) / 2);
					} else {
						delimiters.add(m_bincenters[i]);
					}

					flagdec = false;
					bHasStart = false;
				}
			} else {
				if (binHeight(i) < binHeight(i - 1)) {
					flagdec = true;
				}
			}
		}

		return delimiters;
	}

	/**
	 * Mirror of findBinHeightLocalMinima, with falls and rises swapped.
	 */
	public DList findBinHeightLocalMaxima() {
		DList delimiters = new DList();

		boolean flaginc = false;
		boolean bHasStart = false;
		double startPos = 0.0;

		// Use line segment method (mid point of the corresponding line segment)
		// to
		// determine the location of the local maximum.
		for (int i = 1; i < m_nNumBins; i++) {
			if (flaginc) {
				if (binHeight(i) == binHeight(i - 1) && bHasStart == false) {
					bHasStart = true;
					startPos = m_bincenters[i];
				}

				if (binHeight(i) < binHeight(i - 1)) {
					if (bHasStart) {
						delimiters.add((m_bincenters[i] + startPos) / 2);
					} else {
						delimiters.add(m_bincenters[i]);
					}

					flaginc = false;
					bHasStart = false;
				}
			} else {
				if (binHeight(i) > binHeight(i - 1)) {
					flaginc = true;
				}
			}
		}

		return delimiters;
	}

	public double findBinHeightMaximum() {
		// Starts at -1.0, so -1.0 is returned when there are no bins or all heights are below -1.
		double max = -1.0;

		for (int i = 0; i < m_nNumBins; i++) {
			if (max < binHeight(i)) {
				max = binHeight(i);
			}
		}

		return max;
	}

	public double findBinHeightMinimum() {
		// Returns Double.MAX_VALUE when there are no bins.
		double min = Double.MAX_VALUE;

		for (int i = 0; i < m_nNumBins; i++) {
			if (min > binHeight(i)) {
				min = binHeight(i);
			}
		}

		return min;
	}

	private static void createAliases() {
		// Maps the XML element name to this class. It is set before every read and write so that
		// files written by one match the other.
		XStreamSerialization.xstream.alias("KernelHistogram1D", KernelHistogram1D.class);
	}

	public static KernelHistogram1D fromXML(String full_name) throws java.io.IOException {
		KernelHistogram1D histo = null;

		try {
			createAliases();
			histo = (KernelHistogram1D) XStreamSerialization.fromXML(full_name);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			throw e;
		}
		return histo;
	}

	public void toXML(String full_name) throws Exception {
		try {
			createAliases();
			XStreamSerialization.toXML(this, full_name);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void saveHistograms(Vector<KernelHistogram1D> vecHists,
			String savepath, // this is the path/destination to save a set of
			// histograms from a collection.
			String savenameprefix, String strConnectionMark,
			String[] featurenames) throws Exception {
		for (int fidx = 0; fidx < vecHists.size(); fidx++) {
			KernelHistogram1D hist = vecHists.get(fidx);

			// featurenames must have at least as many entries as vecHists.
			String savename = savepath + "/" + savenameprefix + strConnectionMark
					+ featurenames[fidx] + ".xml";
			hist.toXML(savename);
		}
	}

	public static Vector<KernelHistogram1D> readHistograms(String histogramPath,
			String loadnameprefix, String strConnectionMark,
			String[] featurenames) {
		Vector<KernelHistogram1D> vecHists = new Vector<KernelHistogram1D>();

		for (int fidx = 0; fidx < featurenames.length; fidx++) {
			// Unlike saveHistograms, no "/" is inserted, so histogramPath must already end with a
			// separator.
			String loadname = histogramPath + loadnameprefix + strConnectionMark
					+ featurenames[fidx] + ".xml";
			KernelHistogram1D hist = null;

			try {
				hist = KernelHistogram1D.fromXML(loadname);
			} catch (java.io.IOException e) {
				e.printStackTrace();
				// A file that cannot be read ends the whole process.
				System.exit(1);
			}

			vecHists.add(hist);
		}

		return vecHists;
	}

	// Write each bin center with its bin height, one bin per line, for
	// visualization in Matlab.
	public void writeHistogramToTxtFileForMATLABVisualization(String Filename)
			throws Exception {

		try {
			PrintWriter outFile = new PrintWriter(new File(Filename));
			for (int ii = 0; ii < m_nNumBins; ii++) {
				double bin_center = m_bincenters[ii];
				double bin_height = binHeight(ii);
				outFile.format("%f %f\n", bin_center, bin_height);
			}
			outFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.err);
			throw e;
		}
	}

	// Write each bin center as many times as its rounded bin height.
	public void writeHistogramDataToTxtFile(String Filename) throws Exception {

		try {
			PrintWriter outFile = new PrintWriter(new File(Filename));
			for (int ii = 0; ii < m_nNumBins; ii++) {
				double bin_center = m_bincenters[ii];
				// Goes through float before rounding. For example, 2.6 writes the center 3 times,
				// and heights below 0.5 write nothing.
				int bin_height = Math.round((float) binHeight(ii));

				for (int jj = 0; jj < bin_height; jj++) {
					outFile.format("%f\n", bin_center);
				}
			}
			outFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace(System.err);
			throw e;
		}
	}

	// Generate the bins as a collection of bounding boxes for visualization
	// purpose within
	// Developer.
	// nMode = 0 horizontal histogram visualization.
	// nMode = 1 vertical histogram visalization.
	// The least upper/lower dimension is decided by displacement parameter.
	public DList generateBinBBoxes4VisualizationInDeveloper(int nMode,
			int displacement) {
		DList bins = new DList();

		double[] binctrs = getBinCenters();
		double binHalfWidth = m_binwidth / 2.0;
		double ulx, uly, lrx, lry;

		for (int i = 0; i < m_nNumBins; i++) {
			// Mode 1 lays bins along x with heights growing in y from displacement. Mode 0 swaps
			// the axes. Any other mode throws.
			if (nMode == 1) {
				ulx = binctrs[i] - binHalfWidth;
				lrx = binctrs[i] + binHalfWidth;
				uly = displacement;
				lry = displacement + binHeight(i);
			} else if (nMode == 0) {
				ulx = displacement;
				lrx = displacement + binHeight(i);
				uly = binctrs[i] - binHalfWidth;
				lry = binctrs[i] + binHalfWidth;
			} else {
				throw new IllegalStateException(
						"The input display mode is invalid!");
			}
			BoundingBox abin = new BoundingBox(ulx, uly, lrx, lry);
			bins.add(abin);
		}

		return bins;
	}

	@Override
	public KernelHistogram1D clone() {
		// The constructor builds a kernel with parameter 3. The lines below replace that kernel
		// and the bin geometry with copies from this histogram.
		KernelHistogram1D aclone = new KernelHistogram1D(this.title(),
				this.m_nNumBins, this.m_min, this.m_max, this.m_kerneltype, 3);

		aclone.m_kernel = (double[]) this.m_kernel.clone();
		aclone.m_binwidth = m_binwidth;

		aclone.m_bincenters = (double[]) this.m_bincenters.clone();
		aclone.m_kernelleftoffset = m_kernelleftoffset;
		aclone.m_ispdf = m_ispdf;
		aclone.setBinHeight(this.toArray());

		return aclone;
	}
}
