package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.XStreamSerialization;

import hep.aida.ref.Histogram1D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

/**
 * Histogram whose fillCenterAt spreads one sample over neighbouring bins using a normalized
 * kernel, so the bin heights come out already smoothed.
 */
public class KernelHistogram1D extends Histogram1D
{
	//======================================================================================
	// This is the histogram class we will use in our algorithm
	//--------------------------------------------------------------------------------------
	
	public enum KernelType {GAUSSIAN, RECTANGLE};
	
	protected KernelType m_kerneltype = null;		// Name of the smoothing kernel
	protected double[] m_kernel = null;				// Smoothing kernel's weights array

	protected double m_min;						// Lower bound of the histogram range
	protected double m_max;						// Upper bound of the histogram range
	protected int m_nNumBins;					// Number of bins in histogram
	protected double m_binwidth;				// Histogram bin width
	/**
	 * Replaced in the constructor by an array of exactly m_nNumBins centers. The initial 1000
	 * entries never survive construction.
	 */
	public 	  double[] m_bincenters = new double[1000];		// Histogram bins' center positions
	
	protected double m_kernelleftoffset;		// Kernel's spanning area's width to kernel's x-center on the left side: (nKernelSize-1)/2 * m_binwidth.
	
	protected boolean m_ispdf = false;
	
	/**
	 * findBinHeightLocalMinima writes minima into this array in order, from index 0, so it must
	 * hold as many entries as there can be minima. Entries past the last minimum keep whatever
	 * earlier calls or setDelimiters left there.
	 */
	public double[] m_delimiter = new double[1000];
	//======================================================================================
	
	/**
	 * Constructor: 
	 * 				kernelpara: 		
	 * 								GAUSSIAN:  sigma in bins
	 * 								RECTANGLE: kernel half width in bins
	 * 
	 * @param title
	 * @param bins
	 * @param min
	 * @param max
	 * @param kerneltype
	 * @param kernelpara
	 */
	public KernelHistogram1D(String title, int bins, double min, double max, KernelType kerneltype, int kernelpara) 
	{
		super(title, bins, min, max);	// calling the constructor in super class
		
		m_min = min;
		m_max = max;
		m_nNumBins = bins;
		// For example, 10 bins over [0, 100] gives a width of 10.
		m_binwidth = (max-min)/bins;
		
		// Must run after m_binwidth is set. Both the centers and the kernel offset below are
		// derived from it.
		computeInRangeBinCenters();
		
		// A kernel type other than GAUSSIAN or RECTANGLE leaves m_kernel null.
		constructKernel(kerneltype, kernelpara);
		
		m_ispdf = false;
	}
		
	/**
	 * Compute the center positions of histogram bins
	 */
	private void computeInRangeBinCenters()
	{
		m_bincenters = new double[m_nNumBins];
		
		// For example, min 0 and width 10 give centers 5, 15, ..., 95.
		double ctrval = m_min + m_binwidth/2;
		for (int i=0; i<m_nNumBins; i++)
		{
			m_bincenters[i] = ctrval;
			ctrval += m_binwidth;
		}
	}
	
	/**
	 * Construct a kernel given the input kernel type and kernel parameters
	 * 
	 * @param kerneltype
	 * @param kernelpara:			GAUSSIAN:  sigma in bins
	 * 								RECTANGLE: kernel half width in bins
	 */
	private void constructKernel(KernelType kerneltype, int kernelpara)
	{
		m_kerneltype = kerneltype;
		
		if (kerneltype == KernelType.GAUSSIAN)
			constructGaussianKernel(kernelpara);
		else if (kerneltype == KernelType.RECTANGLE)
			constructRectanglekernel(kernelpara);
	}
	
	/**
	 * Construct a 1D gaussian kernel
	 * 
	 * @param sigmainbins:			Sigma in bins; the kernel size is 6*sigmainbins + 1
	 */
	private void constructGaussianKernel(int sigmainbins)
	{
		double sigma = sigmainbins * m_binwidth;
		// The kernel spans -3 to +3 sigma in steps of one bin. With sigmainbins 1 that is 7
		// weights at offsets of -3 to +3 bins.
		m_kernelleftoffset = 3 * sigma;	// The six-sigma rule
		m_kernel = new double[6*sigmainbins + 1];
		
		double xval = -3*sigma;
		double tmp;
		double var = sigma*sigma;
		
		double sum = 0;
		for (int i=0; i<m_kernel.length; i++)
		{
			tmp = Math.exp(-0.5*xval*xval/var);
			m_kernel[i] = tmp;
			sum += tmp;
			xval += m_binwidth;
		}
		
		// Normalizing makes each fillCenterAt add a total weight of 1, whatever the kernel size.
		for (int i=0; i<m_kernel.length; i++)
			m_kernel[i] /= sum;
		
	}

	/**
	 * Rectangle kernel
	 * 
	 * @param halfwidthinbins
	 */
	private void constructRectanglekernel(int halfwidthinbins)
	{
		m_kernelleftoffset = halfwidthinbins * m_binwidth;
		// For example, halfwidthinbins 2 gives 5 weights of 0.2 each.
		m_kernel = new double[2*halfwidthinbins + 1];
		
		// set all elements to be equal to 1/m_kernel.length, which results in a simple moving average smoothing
		for (int i=0; i<m_kernel.length; i++)
			m_kernel[i] = 1.0/m_kernel.length;
		
	}
	
	/**
	 * Return the number of bins in the histogram
	 * 
	 * @return nNumBins:		
	 */
	public int getNumOfBins() {return m_nNumBins;}
	
	/**
	 * Return the bin centers of the histogram
	 * 
	 * @return arrBinCenters:		
	 */
	public double[] getBinCenters() {return m_bincenters;}
	
	/**
	 * Return the bin width of the histogram
	 * 
	 * @return the bin width:		
	 */
	public double getBinWidth() {return m_binwidth;}

	/**
	 * set delimiters for smoothed histogram
	 * 
	 * @param del
	 */
	public void setDelimiters(double[] del)
	{
		m_delimiter = del;
	}	
	
	/**
	 * return delimiters for smoothed histogram
	 * 
	 * 
	 */
	public double[] getDelimiters()
	{
		return m_delimiter;
	}
	
	/**
	 * Add the kernel weights centered at the x position
	 */
	public void fillCenterAt(double x)
	{
		// Avoid the right side to exceed the histogram's upper range
		if (x == m_max)
			x -= 0.1*m_binwidth;
		
		// Left most position of the kernel
		x -= m_kernelleftoffset;
		
		double xfillval;
		for (int i=0; i<m_kernel.length; i++)
		{
			// Weights that fall outside the range are clamped onto the first or last bin. The
			// total added weight therefore stays inside the histogram.
			xfillval = getNearestBinCenterInRange(x);
			
			// Add the weight at this x position
			fill(xfillval, m_kernel[i]);
			x += m_binwidth;
		}
	}

	/**
	 * normalizeSumToOne-- make bin heights sum up to 1
	 * 
	 */
	public void normalizeSumToOne()
	{
		// This adds a floor so that no bin ends up at zero. For 100 bins, min(0.002, 0.001) =
		// 0.001. Each bin becomes h/sum + 0.001, the total becomes 1.1, and dividing by 1.1 brings
		// it back to 1.
		double minweight = Math.min(0.002, 0.1/m_nNumBins);
		
		double sum = sumBinHeights();
		double[] normalhist = new double[m_nNumBins];
		
		for (int i=0; i<m_nNumBins; i++)
			normalhist[i] = (binHeight(i)/sum + minweight);
		
		sum = 1 + minweight*m_nNumBins;
		
		for (int i=0; i<m_nNumBins; i++)
			normalhist[i] /= sum;
		
		// The heights are rebuilt by filling each bin center once with the new value as its
		// weight.
		reset();
		for (int i=0; i<m_nNumBins; i++)
		{
			fill(m_bincenters[i], normalhist[i]);
		}
	}
	
	/**
	 * Normalize to a pdf 
	 */
	public void normalizePDF()
	{
		double[] pdf = new double[m_nNumBins];
		
		for (int i=0; i<m_nNumBins; i++)
		{
			// Dividing by the bin width turns heights into densities. If the heights summed to 1,
			// the area sum(height*width) is 1. For example, height 0.1 with width 0.5 becomes 0.2.
			pdf[i] = binHeight(i) / m_binwidth;
		}
		
		reset();
		for (int i=0; i<m_nNumBins; i++)
		{
			fill(m_bincenters[i], pdf[i]);
		}
		
		m_ispdf = true;
	}
	
	/**
	 * Return whether it is pdf 
	 */
	public boolean isPDF(){return m_ispdf;}
	
	/**
	 * Return the index of the bin to which the x position belongs.
	 * 
	 * @param x -- x position
	 * @return bin index
	 */
	public int binIndex(double x)
	{
		// Flooring keeps positions below the minimum negative. With min 0 and width 10, x = -5
		// gives -1 rather than 0.
		int idx = (int)Math.floor((x - m_min)/m_binwidth);
		
		if (x == m_max)
			idx = m_nNumBins-1;
				
		// -2 and -1 are AIDA's underflow and overflow bin indices, so binHeightAtX can pass the
		// result straight to binHeight.
		if (idx < 0)
			idx = -2;
		
		else if (idx >= m_nNumBins)
			idx = -1;
		
		return idx;
	}
	
	/**
	 * Return the index of the bin to which the x position belongs.
	 *        If the position is out of range, return the index of the nearest bin.
	 *        In other words, return an index within the histogram range.
	 * @param x
	 * @return
	 */
	public int binIndexInRange(double x)
	{
		// The small epsilon, in bin units, keeps a position accumulated by repeated additions from
		// dropping into the previous bin. For example, 2.9999999 becomes bin 3.
		int idx = (int)((x - m_min)/m_binwidth + 0.00001);
		
		if (idx < 0)
			idx = 0;
		else if (idx >= m_nNumBins)
			idx = m_nNumBins - 1;
		
		return idx;
	}
	
	/**
	 * Return the bin center of the nearest bin
	 *        If the position is out of range, return the bin center of the nearest bin
	 * @param x
	 * @return
	 */
	public double getNearestBinCenterInRange(double x)
	{
		int idx = binIndexInRange(x);
		
		return m_bincenters[idx];
	}
	
	/**
	 * Return the bin height of the histogram bin to which the x position belongs.
	 * 
	 * @param x -- x position
	 * @return bin height
	 */
	public double binHeightAtX(double x)
	{
		int idx = binIndex(x);
		
		return binHeight(idx);
	}
	
	/**
	 * Return the bin height of the histogram bin to which the x position belongs.
	 *        If the position is out of range, return the bin height of the nearest bin.
	 *        In other words, the x position is bound within the histogram range.
	 */
	public double binHeightAtXInRange(double x)
	{
		int idx = binIndexInRange(x);
		
		return binHeight(idx);
	}
	
	/**
	 * Replace the bin heights with the given array
	 */
	public void setBinHeight(double[] binheights)
	{
		assert(binheights.length == m_nNumBins);
		
		reset();
		for (int i=0; i<m_nNumBins; i++)
			fill(m_bincenters[i], binheights[i]);
	}
	
	/**
	 * Return a bin height array
	 * 
	 * @return an array with bin heights
	 */
	public double[] toArray()
	{
		double[] arrbinheight = new double[m_nNumBins];
		
		for (int i=0; i<m_nNumBins; i++)
			arrbinheight[i] = binHeight(i);
		
		return arrbinheight;
	}
	
	/**
	 * Return the sum of the bin centers weighted by their bin heights
	 */
	public double computeExpectation()
	{
		double expval = 0;
		
		for (int i=0; i<m_nNumBins; i++)
		{
			expval += m_bincenters[i] * binHeight(i);
		}
		
		return expval;
	}
	
	/**
	 * Return the positions of the local minima on the histogram (smoothed histogram is necessary)
	 */
	public DList findBinHeightLocalMinima()
	{
		DList delimiters = new DList();
		
		boolean flagdec = false;
		int count = 0;
		if (m_delimiter.length < m_nNumBins)
			m_delimiter = Arrays.copyOf(m_delimiter, m_nNumBins);
		
		// local variables to decide a horizontal line as local minimum
		double startPos = 0.0;
		boolean bHasStart = false;

		// After a drop, the first rise marks a minimum. It is recorded at the center of the rising
		// bin, one bin right of the lowest one. On a flat bottom, the recorded point is the
		// midpoint between the first equal bin and the rising bin. For example, heights 5, 3, 3, 4
		// give (c2 + c3)/2.
		for (int i=1; i<m_nNumBins; i++)
		{
			if (flagdec)
			{
				if (binHeight(i)==binHeight(i-1) && bHasStart==false)	// first position where the height becomes equal to the previous one
				{
					bHasStart = true;
					startPos = m_bincenters[i];
				}				

				if (binHeight(i) > binHeight(i-1))	// to a local minimum
				{
					if (bHasStart)
					{
						delimiters.add((m_bincenters[i]+startPos)/2); 
						m_delimiter[count] = (m_bincenters[i]+startPos)/2;
					}
					else
					{
						delimiters.add(m_bincenters[i]);
						m_delimiter[count] = m_bincenters[i];
					}
					count++;
					
					// A new minimum needs a new drop before it can be recorded.
					flagdec = false;
					bHasStart = false;
				}
			}
			else
			{
				if (binHeight(i) < binHeight(i-1))
					flagdec = true;
			}
		}
		
		setDelimiters(m_delimiter);
		
		return delimiters;
	}
	
	/**
	 * Return the positions of the local maxima on the histogram (smoothed histogram is necessary)
	 */
	public DList findBinHeightLocalMaxima()
	{
		DList delimiters = new DList();
		
		boolean flaginc = false;

		// local variables to decide a horizontal line as local maximum
		double startPos = 0.0;
		boolean bHasStart = false;
		
		// This mirrors findBinHeightLocalMinima with the roles of rising and falling swapped.
		// Maxima are only returned and never written to m_delimiter.
		for (int i=1; i<m_nNumBins; i++)
		{
			if (flaginc)
			{
				if (binHeight(i)==binHeight(i-1) && bHasStart==false)	// first position where the height becomes equal to the previous one
				{
					bHasStart = true;
					startPos = m_bincenters[i];
				}				
				
				if (binHeight(i) < binHeight(i-1))	// to a local maximum
				{
					if (bHasStart)
						delimiters.add((m_bincenters[i]+startPos)/2);
					else
						delimiters.add(m_bincenters[i]);
					
					flaginc = false;
					bHasStart = false;
				}
			}
			else
			{
				if (binHeight(i) > binHeight(i-1))
					flaginc = true;
			}
		}
		
		return delimiters;
	}
	
	/**
	 * Find the maximum bin height among all the bins
	 */
	public double findBinHeightMaximum()
	{
		double max = -1.0;
		
		for (int i=0; i<m_nNumBins; i++)
		{
			if (max < binHeight(i))
				max = binHeight(i);
		}
		
		return max;
	}
	
	/**
	 * The strict comparison makes ties keep the first, leftmost bin.
	 */
	public double findBinHeightMaximumLocation()
	{
		double max = -1.0;
		int loc = 0;
		
		for (int i=0; i<m_nNumBins; i++)
		{
			if (max < binHeight(i))
			{
				max = binHeight(i);
				loc = i;
			}
		}
		
		return m_bincenters[loc];
	}
	
	/**
	 * Find the minimum bin height among all the bins
	 */
	public double findBinHeightMinimum()
	{
		double min = Double.MAX_VALUE;
		
		for (int i=0; i<m_nNumBins; i++)
		{
			if (min > binHeight(i))
				min = binHeight(i);
		}
		
		return min;
	}

	/**
	 * Create the aliases for fromXML and toXML functions
	 * 
	 * 
	 */
	private static void createAliases()
	{
		// Called before every read and write, so the XML element name is the same whichever is
		// used first.
		XStreamSerialization.xstream.alias("KernelHistogram1D", KernelHistogram1D.class);
	}
	
	/**
	 * Load a histogram from an XML file
	 */
	public static KernelHistogram1D fromXML(String full_name) throws IOException
	{
		try {
			createAliases();
			KernelHistogram1D histo = (KernelHistogram1D) XStreamSerialization.fromXML(full_name);
			return histo;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Save the histogram to an XML file
	 */
	public void toXML(String full_name) throws Exception
	{
		try {
			createAliases();
			XStreamSerialization.toXML(this, full_name);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Save each histogram to an XML file named after its feature
	 */
	public static void saveHistograms(Vector<KernelHistogram1D> vecHists, String savepath, String savenameprefix, String strConnectionMark, String[] featurenames) throws Exception
	{
		for (int fidx = 0; fidx < vecHists.size(); fidx++)
		{
			KernelHistogram1D hist = vecHists.get(fidx);
			// featurenames is indexed in step with vecHists and must be at least as long. A "/" is
			// inserted after savepath here.
			String savename = savepath + "/" + savenameprefix + strConnectionMark + featurenames[fidx] + ".xml";
			hist.toXML(savename);
		}
	}
	
	/**
	 * @param histogramPath
	 * @param loadnameprefix
	 * @param strConnectionMark
	 * @param featurenames
	 * @return
	 */
	public static Vector<KernelHistogram1D> readHistograms(String histogramPath, String loadnameprefix, String strConnectionMark, String[] featurenames)
	{
		Vector<KernelHistogram1D> vecHists = new Vector<KernelHistogram1D>();

		for (int fidx = 0; fidx < featurenames.length; fidx++) 
		{
		    // No separator is inserted here, so histogramPath must end with one to read back what
		    // saveHistograms wrote.
		    String loadname = histogramPath + loadnameprefix + strConnectionMark + featurenames[fidx] + ".xml";
		    KernelHistogram1D hist = null;
		    
			try {
				hist = KernelHistogram1D.fromXML(loadname);
			} catch (IOException e) {
				e.printStackTrace();
				// Any failed load ends the whole process with status 1.
				System.exit(1);
			}
			vecHists.add(hist);
		}
		
		return vecHists;
	}


	/**
	 * Write Bin Centers and Bin Heights into a text file for MATLAB visualization
	 * @param Filename -- File path
	 * 
	 */
	public void writeHistogramToTxtFileForMATLABVisualization(String Filename) throws Exception
	{
		try 
		{
			PrintWriter outFile = new PrintWriter(new File(Filename));
			for ( int ii=0; ii< m_nNumBins; ii++)
			{
		          double bin_center = m_bincenters[ii];
		          double bin_height = binHeight(ii);
		          
		          outFile.format("%f %f\n", bin_center, bin_height);
			} 
			outFile.close();
		}
		catch(FileNotFoundException e) 
		{
		    e.printStackTrace(System.err);
		    throw e;
		}
	}
	
	/**
	 * Write each bin center as many times as its rounded bin height into a text file for MATLAB visualization
	 * @param Filename -- File path
	 */
	public void writeHistogramDataToTxtFile(String Filename) throws Exception
	{
		try 
		{
			PrintWriter outFile = new PrintWriter(new File(Filename));
			for ( int ii=0; ii< m_nNumBins; ii++)
			{
		          double bin_center = m_bincenters[ii];
		          // Heights are rounded to the nearest integer. For example, 2.6 writes the center
		          // 3 times and anything below 0.5 writes nothing.
		          int bin_height = Math.round((float)binHeight(ii));
		          
		          for ( int jj=0; jj<bin_height; jj++)
		          {
		        	  outFile.format("%f\n", bin_center);
		          }
			}
			outFile.close();
		}
		catch (FileNotFoundException e) 
		{
		    e.printStackTrace(System.err);
		    throw e;
		}
	}
	
	/**
	 * Generate a list of bins as bounding boxes for drawing purposes
	 * @param nMode -- 1: bins along x, 0: bins along y
	 * @param displacement
	 */
	public DList generateBinBBoxes4VisualizationInDeveloper(int nMode, int displacement)
	{
		DList bins = new DList();
		double ulx, uly, lrx, lry;
		
		double[] binctrs = getBinCenters();
		double binHalfWidth = m_binwidth/2;
		
		for (int i=0; i<m_nNumBins; i++)
		{
			if (nMode==1)	// the parameter of displacement is "starty"
			{
				ulx = binctrs[i] - binHalfWidth;
				lrx = binctrs[i] + binHalfWidth;
				uly = displacement;
				lry = uly + binHeight(i);
			}
			else if (nMode==0)	// the parameter of displacement is "startx"
			{
				ulx = displacement;
				lrx = ulx + binHeight(i);
				uly = binctrs[i] - binHalfWidth;
				lry = binctrs[i] + binHalfWidth;
			}
			else
			{
				throw new IllegalStateException("The input display mode is invalid!");
			}
			
			BoundingBox abin = new BoundingBox(ulx, uly, lrx, lry);
			bins.add(abin);
		}
		
		return bins;
	}
	
	@Override
	public KernelHistogram1D clone()
	{
		// The kernel parameter 3 is irrelevant, because kernel, width and offset are overwritten
		// below. Delimiters are not copied.
		KernelHistogram1D aclone = new KernelHistogram1D(title(), m_nNumBins, m_min, m_max, m_kerneltype, 3);
		
		aclone.m_kernel = m_kernel.clone();
		aclone.m_binwidth = m_binwidth;
		aclone.m_bincenters = m_bincenters.clone();
		aclone.m_kernelleftoffset = m_kernelleftoffset;
		aclone.m_ispdf = m_ispdf;
		aclone.setBinHeight(toArray());
		
		return aclone;
	}
	
}
