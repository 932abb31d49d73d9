package com.lanbetix.pda.imageUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.numerics.Functions;
import com.lanbetix.pda.util.RunLog;
import com.lanbetix.pda.util.StopWatch;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * Class to build the integral image and run Haar wavelet filters on the integral image.<br>
 * Supports upright, rotated filters and squared-accumulations.<br>
 * Supports different types of normalization.<br>
 * The underlying images are represented in Matrix2D.<br>
 */
public class HaarFilterResponseExtractor
{
	/**
	 * Each field stays null unless its option was given to the constructor. The squared integrals
	 * hold their sums in 64 bits.
	 */
	private MatrixInt2D m_uprightIntegral;
	private MatrixInt2D m_diagonalIntegral;
	private MatrixLong2D m_uprightSqIntegral;
	private MatrixLong2D m_diagonalSqIntegral;
	
	/**
	 * All the kinds of normalizations that can be performed on filter response.<br>
	 * @see {@link #setNormalizationOptions(NORMALIZATION_OPTIONS...)}
	 * @see {@link #setNormalizationOptionsWithoutChecking(EnumSet)}
	 * @see {@link #getNormalizationOptions()}
	 */
	public  enum NORMALIZATION_OPTIONS 
	{
		/**
		 * Divide each filter response by the area of the filter.
		 */
		DIVIDE_BY_AREA, 
		/**
		 * Compare the mean intensities of the parts of a filter and divide the difference
		 * by the average of the standard deviations of the parts.
		 * Requires square accumulators.
		 */
		FISHER_EDGES, 
		/**
		 * Divide each filter response by (stddev + 1)
		 */
		DIVIDE_BY_CONTRAST, 
	}
	
	/**
	 * SQUARED adds squared integrals only for UPRIGHT and ROTATED when given alongside them.
	 */
	public enum OPTIONS {UPRIGHT, ROTATED, SQUARED}
		
	/**
	 * Empty by default, so the Normalized methods return unnormalized responses until options are
	 * set.
	 */
	private EnumSet<NORMALIZATION_OPTIONS> m_normalizationOptions = EnumSet.noneOf(NORMALIZATION_OPTIONS.class);
	
	/**
	 * The image field is not stored, the integral image is computed, memory used is linear in the number of pixels in image.
	 * Only upright filters enabled.
	 */
	public HaarFilterResponseExtractor (MatrixInt2D m)
	{
		this (m,OPTIONS.UPRIGHT);
	}
	

	public HaarFilterResponseExtractor (MatrixInt2D m,OPTIONS... option)
	{
		// EnumSet.copyOf throws IllegalArgumentException for an empty list, so at least one option
		// must be passed.
		this (m,EnumSet.copyOf(Arrays.asList(option)) );
	}
	
	/**
	 * The image field is not stored, the integral image is computed, memory used is linear in the number of pixels in image 
	 */
	public HaarFilterResponseExtractor (MatrixInt2D m,EnumSet<OPTIONS> options)
	{		
		// Each integral is built only when its option is given. The other fields stay null, and
		// any method that reads them throws NullPointerException.
		if (options.contains(OPTIONS.UPRIGHT)) 
		{
			m_uprightIntegral = computeUprightIntegral (m);
		}
		
		if (options.contains(OPTIONS.ROTATED)) 
		{
			m_diagonalIntegral = computeDiagonalIntegral (m);			
		}
		if (options.contains(OPTIONS.SQUARED))
		{
			// With SQUARED but neither UPRIGHT nor ROTATED, the squares are computed and then
			// nothing is kept.
			MatrixLong2D msq = computeSquares (m);
			if (options.contains(OPTIONS.UPRIGHT))
				m_uprightSqIntegral = computeUprightIntegral (msq);
			if (options.contains(OPTIONS.ROTATED))
				m_diagonalSqIntegral = computeDiagonalIntegral (msq);
		}
	}
	
	/**
	 * There is no check in this method. No checks are performed to see if the given
	 * modes can be performed given the data in this object. If such checks are required
	 * see {@link #setNormalizationOptions(NORMALIZATION_OPTIONS...)}
	 */
	public void setNormalizationOptionsWithoutChecking (EnumSet<NORMALIZATION_OPTIONS> mNormalizationMode)
	{
		// The set is stored as passed, not copied, so later changes on either side are shared.
		m_normalizationOptions = mNormalizationMode;
	}
	
	/**
	 * The method checks if the given normalizations can be performed given the data in this object.
	 * For example {@link NORMALIZATION_OPTIONS#FISHER_EDGES} requires that the object was created 
	 * with square accumulators. If a normalization cannot be performed the option is discarded and a warning logged.
	 */
	public void setNormalizationOptions (NORMALIZATION_OPTIONS... o)
	{
		// Earlier options are replaced, not merged. setNormalizationOptionsWithoutChecking stores
		// the caller's set itself, so clearing here also empties that set.
		m_normalizationOptions.clear();
		EnumSet<NORMALIZATION_OPTIONS> reqd = EnumSet.of(NORMALIZATION_OPTIONS.DIVIDE_BY_CONTRAST,NORMALIZATION_OPTIONS.FISHER_EDGES);
		for (NORMALIZATION_OPTIONS no : o)
		{
			// An option that needs squares is dropped if any integral that was built lacks its
			// squared counterpart. If neither integral was built, nothing is dropped, and
			// DIVIDE_BY_AREA is always kept.
			if (reqd.contains(no) 
					&& ((m_uprightIntegral!=null  && m_uprightSqIntegral==null) || (m_diagonalIntegral!=null  && m_diagonalSqIntegral==null)) )
			{
				RunLog.addLog( "Option: " + no + 	" is not available. This extractor was not initialized with square accumulatores.");			
				continue;
			}
			m_normalizationOptions.add(no);
		}
	}	
	
	public EnumSet<NORMALIZATION_OPTIONS> getNormalizationOptions ()
	{
		// Returns the live set; changing it changes the normalization that is used.
		return m_normalizationOptions;
	}
	
	public int getWidth()
	{ 
		// Needs the UPRIGHT integral, whose size equals that of the source image.
		return this.m_uprightIntegral.getWidth();
	}
	
	public int getHeight()
	{ 
		return this.m_uprightIntegral.getHeight();
	}
	
	public static MatrixLong2D computeSquares (MatrixInt2D img)
	{
		int[] origData = img.getData ();
		MatrixLong2D m = new MatrixLong2D (img.getWidth(), img.getHeight (), new long [origData.length]);
		long[] data = m.getData();
		for (int i = data.length;--i>=0;)
		{
			// Widened to long before multiplying, so the square is computed in 64 bits and values
			// above 46340 do not wrap.
			long sq = origData[i];
			data [i] = sq * sq; 
		}
		return m;
	}
	
	public static MatrixInt2D computeUprightIntegral(MatrixInt2D img)
	{
		int[] data = img.getData();
		int[] dataCopy = new int[data.length];
		// Works on a copy, so the source matrix keeps its pixels; the InPlace methods overwrite
		// theirs.
		System.arraycopy(data, 0, dataCopy, 0, data.length);
		data = null;
		MatrixInt2D result = new MatrixInt2D(img.getWidth(), img.getHeight(), dataCopy);
		computeUprightIntegralInPlaceMatrix2D(result);
		return result;
	}
	
	public static MatrixLong2D computeUprightIntegral (MatrixLong2D img)
	{
		long[] data = img.getData ();
		long[] dataCopy = new long [data.length];
		System.arraycopy(data, 0, dataCopy, 0, data.length);
		data = null;
		MatrixLong2D result = new MatrixLong2D(img.getWidth(), img.getHeight (), dataCopy);
		computeUprightIntegralInPlaceMatrix2D(result);
		return result;
	}
	
	/**
	 * Each element is replaced by the sum of all the elements to the top and left of the cell, including the cell
	 */
	public static void computeUprightIntegralInPlaceMatrix2D(MatrixInt2D orig)
	{
		// Row 0 becomes a plain prefix sum, since nothing lies above it. Sums are kept in int, so
		// the total of all pixels must fit in an int; the squared integrals use long.
		int width = orig.getWidth();
		int height = orig.getHeight();
		int[] data = orig.getData();
		//Cumulative sum along the x-axis
		for (int x = 1; x < width; x++)
			data[x] += data[x - 1];
		
		//For each subsequent row
		//add the entry to the SAT entry just to the top to the cumulative sum of the current row.
		for (int y = 1; y < height; y++)
		{
			int rowOffset = y * width;
			int sum = 0;
			for (int x = 0; x < width; x++)
			{
				int currentOffset = (x + rowOffset);
				sum += data[currentOffset];
				// sum is the running total of the current row up to x, and the cell above already
				// covers all rows above it, so together they give the rectangle from (0,0) to
				// (x,y). An all-ones 3x3 becomes 1 2 3 / 2 4 6 / 3 6 9.
				data [currentOffset] = sum + data[currentOffset - width];
			}
		}
		return; 
	}
	
	/**
	 * Each element is replaced by the sum of all the elements to the top and left of the cell, including the cell
	 */
	public static void computeUprightIntegralInPlaceMatrix2D(MatrixLong2D orig)
	{
		int width  = orig.getWidth();
		int height = orig.getHeight();
		long[] data = orig.getData();
		
		//Cumulative sum along the x-axis
		for (int x = 1; x < width; x++)
			data[x] += data[x - 1];
		
		//For each subsequent row
		//add the entry to the SAT entry just to the top to the cumulative sum of the current row.
		for (int y = 1; y < height; y++)
		{
			int rowOffset = y * width;
			long sum = 0;
			for (int x = 0; x < width; x++)
			{
				int currentOffset = (x + rowOffset);
				sum += data[currentOffset];
				data [currentOffset] = sum + data[currentOffset - width];
			}
		}
		return; 
	}
	
	public static MatrixInt2D computeDiagonalIntegral (MatrixInt2D img)
	{
		int[] data = img.getData();
		int[] dataCopy = new int[data.length];
		System.arraycopy(data, 0, dataCopy, 0, data.length);
		data = null;
		MatrixInt2D result = new MatrixInt2D (img.getWidth(),img.getHeight(),dataCopy);
		computeDiagonalIntegralInPlaceMatrix2D(result);
		return result;
	}
	
	public static MatrixLong2D computeDiagonalIntegral (MatrixLong2D img)
	{
		long[] data = img.getData ();
		long[] dataCopy = new long [data.length];
		System.arraycopy(data, 0, dataCopy, 0, data.length);
		data = null;
		MatrixLong2D result = new MatrixLong2D (img.getWidth(),img.getHeight(),dataCopy);
		computeDiagonalIntegralInPlaceMatrix2D(result);
		return result;
	}
	
	/**
	 * Element value is replaced by the sum of the top triangle that the cell forms with the
	 * 135 and 45 degree lines passing through the element.
	 * Uses two extra arrays of size (width + height).
	 */
	public static void computeDiagonalIntegralInPlaceMatrix2D (MatrixInt2D orig)
	{
		// Each cell becomes the sum of every cell (i, j) with j <= y and |i - x| <= y - j, clipped
		// to the image. For an all-ones 6x7 image, row 1 becomes 3 4 4 4 4 3 and cell (2, 2)
		// becomes 1 + 3 + 5 = 9. Row 0 keeps its own values, since its triangle is the cell alone.
		int width = orig.getWidth();
		int height = orig.getHeight();
		int[] data = orig.getData();
		
		//Save the sums down the 45 and 135 degree lines passing through each element.
		int diagonalSum45[] = new int[width + height];
		// Index x + y names a 45 degree line and x - y + height a 135 degree line. The offset by
		// height keeps the second index at least 1 for rows from 1 on, and both indexes stay below
		// width + height.
		int diagonalSum135[] = new int[width + height];
		
		// Row 0 seeds each diagonal line with its single cell from the top row.
		for (int x = 0; x < width; x++)
		{
			diagonalSum45[x] = data [x];
			diagonalSum135[x + height] = data[x];
		}
		
		//For each subsequent row
		//add the entry just to the top, the sums along both diagonals and the current value.
		for (int y = 1; y < height; y++)
		{
			int rowOffset = y * width;
			for (int x = 0; x < width; x++)
			{
				int currentOffset = (x + rowOffset);
				int currentVal = data[currentOffset];
				// Both diagonal sums are read before this cell is added to them, which is why
				// currentVal is added on its own; reversing the order would count the cell twice.
				// The value above already holds the triangle of (x, y-1), and the two diagonal
				// sums add the cells on the 45 and 135 degree edges that the wider triangle gains.
				data [currentOffset] = data[currentOffset - width] + diagonalSum45[x + y] + diagonalSum135[x - y + height] + currentVal; 
				diagonalSum45[x + y] += currentVal;
				diagonalSum135[x - y + height] += currentVal;  
			}
		}
		return; 
	}
	
	public static void computeDiagonalIntegralInPlaceMatrix2D (MatrixLong2D orig)
	{
		// Same recurrence as the int version, with long accumulators for squared values.
		int width  = orig.getWidth ();
		int height = orig.getHeight();
		long[] data = orig.getData ();
		
		//Store the sums down the 45 and 135 degree lines passing through each element.
		long[] diagonalSum45 = new long [width + height];
		long[] diagonalSum135 = new long [width + height];
		
		for (int x = 0; x < width; x++)
		{
			diagonalSum45[x] = data [x];
			diagonalSum135[x + height] = data[x];
		}
		
		//For each subsequent row
		//add the entry just to the top, the sums along both diagonals and the current value.
		for (int y = 1; y < height; y++)
		{
			int rowOffset = y * width;
			for (int x = 0; x < width; x++)
			{
				int currentOffset = (x + rowOffset);
				long currentVal = data[currentOffset];
				data [currentOffset] = data[currentOffset - width] + diagonalSum45[x + y] + diagonalSum135[x - y + height] + currentVal; 
				diagonalSum45[x + y] += currentVal;
				diagonalSum135[x - y + height] += currentVal;  
			}
		}
	}
	
	/**
	 * Computes the normalized sum of the pixel values for the given area. <br> 
	 * Given rectangle specified as [{xLeft,yTop},{xRight,yBottom}] <br>
	 * All boundary positions included.
	 * <br>The sum is trimmed to the image, the divisor is the full area.  
	 */
	public double uprightAreaSumRatio(int xleftMost, int xrightMost, int ytopMost, int ybottomMost)
	{
		double areaSum =uprightAreaSumWithLimitChecks(xleftMost,xrightMost,ytopMost,ybottomMost);
		// The divisor is the full requested area even when the sum was clipped, so a box hanging
		// off the image gives a smaller ratio. At the corner of an all-ones image, the box -1..1
		// in both axes gives 4/9. The area is multiplied in int before being widened.
		double areaTotal =  (ybottomMost - ytopMost + 1)* (xrightMost - xleftMost + 1);
		
		return areaSum/areaTotal;
	}
	
	/**
	 * Computes the normalized sum of the pixel values for the given area. <br> 
	 * Given rectangle specified as [{xLeft,yTop},{xRight,yBottom}] <br>
	 * All boundary positions included.
	 * <br>The sum is trimmed to the image, the divisor is the full area.  
	 */
	public double uprightAreaSumRatio (MatrixInt2D m,int xleftMost, int xrightMost, int ytopMost, int ybottomMost)
	{
		double areaSum =uprightAreaSumWithLimitChecks(m,xleftMost,xrightMost,ytopMost,ybottomMost);
		double areaTotal =  (ybottomMost - ytopMost + 1)* (xrightMost - xleftMost + 1);
		
		return areaSum/areaTotal;
	}

	
	/**
	 * Computes the sum of the pixel values for the given area.
	 * If the bounds don't lie within the image, only the portion of the area within the image is summed. 
	 */
	public int uprightAreaSumWithLimitChecks (int xleft,int xright,int ytop, int ybottom)
	{
		return uprightAreaSumWithLimitChecks(this.m_uprightIntegral,xleft, xright,ytop,ybottom);
	}
	
	/**
	 * Computes the sum of the pixel values for the given area.
	 * If the bounds don't lie within the image, only the portion of the area within the image is summed. 
	 */
	public  int uprightAreaSumWithLimitChecks (MatrixInt2D m, int xleft, int xright, int ytop, int ybottom)
	{
		int[] integral = m.getData();
		int w = m.getWidth();
		int h = m.getHeight();
		
		// A box wholly outside the image sums to 0. Only right and bottom are clamped here. A
		// negative left or top is handled by skipping the matching subtraction below, which clamps
		// it to 0. On an 8x13 all-ones image, the box x -2..2, y -1..1 sums x 0..2, y 0..1, giving
		// 6.
		if (xright < 0 || ybottom < 0 || xleft>=w || ytop>=h) return 0;
		
		if (xright >= w) xright = w-1;
		if (ybottom >= h) ybottom = h-1;
		
		// When ytop is 0 this offset is negative, but it is used only when ytop > 0.
		int ytopOffset = (ytop-1) * w; 
		int ybottomOffset =  ybottom * w;
		
		int result = integral [ybottomOffset+xright];
		if (ytop>0) result -= integral [ytopOffset+xright];
		if (xleft > 0)
		{
			result -= integral [ybottomOffset+xleft-1];
			if (ytop>0) result += integral [ytopOffset+xleft-1];			
		}
		return result;
	}
	
	/**
	 * Computes the sum of the pixel values for the given area.
	 * If the bounds don't lie within the image, only the portion of the area within the image is summed. 
	 */
	public  long uprightAreaSumWithLimitChecks (MatrixLong2D m, int xleft, int xright, int ytop, int ybottom)
	{
		long[] integral = m.getData();
		int w = m.getWidth();
		int h = m.getHeight();
		
		if (xright < 0 || ybottom < 0 || xleft>=w || ytop>=h) return 0;
		
		if (xright >= w) xright = w-1;
		if (ybottom >= h) ybottom = h-1;
		
		int ytopOffset = (ytop-1) * w; 
		int ybottomOffset =  ybottom * w;
		
		long result = integral [ybottomOffset+xright];
		if (ytop>0) result -= integral [ytopOffset+xright];
		if (xleft > 0)
		{
			result -= integral [ybottomOffset+xleft-1];
			if (ytop>0) result += integral [ytopOffset+xleft-1];			
		}
		return result;
	}
	
	/**
	 * Computes the sum of the pixel values for the given area. <br> 
	 * Given rectangle specified as {{xLeft,yTop},{xRight,yBottom}} <br>
	 * All boundary positions included.
	 * Parameters are boundary positions, not a rectangle.<br>
	 * <br>However, index checks are not performed.
	 * <br>Cannot be called for rotated rectangles.  
	 */
	public int uprightAreaSum (int xleftMost, int xrightMost, int ytopMost, int ybottomMost)
	{
		return uprightAreaSum(this.m_uprightIntegral, xleftMost, xrightMost, ytopMost, ybottomMost);
	}
	
	/**
	 * Computes the sum of the pixel values for the given area. <br> 
	 * Given rectangle specified as {{xLeft,yTop},{xRight,yBottom}} <br>
	 * All boundary positions included.
	 * Parameters are boundary positions, not a rectangle.<br>
	 * <br>However, index checks are not performed.
	 * <br>Cannot be called for rotated rectangles.  
	 */
	protected  int uprightAreaSum (MatrixInt2D m, int xleftMost, int xrightMost, int ytopMost, int ybottomMost)
	{
		int[] integral = m.getData();
		int arrayWidth = m.getWidth(); 
		//Y*ArrayWidth+X
		
		xleftMost--;
		ytopMost--;
		
		int ytopOffset = ytopMost* arrayWidth;
		int ybottomOffset = ybottomMost* arrayWidth;
		
		int result =integral [xrightMost+ybottomOffset];
		if (ytopOffset>=0)  result -= integral [xrightMost+ytopOffset];
		if (xleftMost >= 0) 
		{
			result -= integral [xleftMost+ybottomOffset];
			if (ytopOffset>=0)  result += integral [xleftMost+ytopOffset];
		}
		
		return result;
	}
	
	public double stdDevUpright(int x1,int x2,int y1,int y2)
	{
		double areaTotal =  (y2 - y1 + 1)* (x2 - x1 + 1);
		double meanZSquared =  uprightAreaSumWithLimitChecks(this.m_uprightSqIntegral, x1, x2, y1, y2)/areaTotal; 
		double meanZ =  uprightAreaSumWithLimitChecks(this.m_uprightIntegral, x1, x2, y1, y2)/areaTotal;
		// Variance is E[z^2] - E[z]^2 from the squared and plain integrals. The root is taken only
		// when meanZSquared exceeds meanZ squared, otherwise 0 is used. The +1 keeps the result at least
		// 1, so it can serve as a divisor. Needs an extractor built with UPRIGHT and SQUARED.
		double denom = meanZSquared > meanZ * meanZ ? Math.sqrt(meanZSquared - meanZ * meanZ) : 0;
		return denom + 1;
	}
	
	public double stdDevDiagonal(int x1,int x2,int y1,int y2)
	{
		// Needs an extractor built with ROTATED and SQUARED.
		double areaTotal =  diagonalArea(x1, x2, y1, y2);
		double meanZSquared =  diagonalAreaSum(this.m_diagonalSqIntegral, x1, x2, y1, y2)/areaTotal; 
		double meanZ =  diagonalAreaSum(this.m_diagonalIntegral, x1, x2, y1, y2)/areaTotal;
		double denom = meanZSquared > meanZ * meanZ ? Math.sqrt(meanZSquared - meanZ * meanZ) : 0;
		return denom + 1;		
	}
	
	/**
	 * This method cannot be called if the rectangle is not square.
	 */
	public double diagonalAreaSumRatio (int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		return diagonalAreaSumRatio(m_diagonalIntegral, xtopMost, xbottomMost, ytopMost, ybottomMost);
	}
	
	double area (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		// Position and orientation are ignored. The result is always the upright box
		// (2*halfWidth+1)(2*halfHeight+1), e.g. 289 for half sizes 8, even for rotated
		// orientations whose sizes get scaled.
		return (2 * halfWidth + 1) * (2 * halfHeight + 1);
	}
	
	// computes the area of the diagonal region defined by its top vertex {xtopMost,ytopMost}
	// and its bottom vertex {xbottomMost,ybottomMost}.
	private double diagonalArea (int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		// With top (10,3) and bottom (10,16): a = (7 + 7)/2 = 7 and b = (27 - 13)/2 = 7, so the
		// area is 2*7*7 = 98. Odd sums are truncated by the integer division.
		int a= ( - (xbottomMost-ybottomMost-1) + (xtopMost-ytopMost) )/2;
		int b=( - (xtopMost+ytopMost) + (xbottomMost+ybottomMost+1) )/2;
		double areaTotal =  2*a*b;
		return areaTotal;		
	}
	
	/**
	 * This method cannot be called if the rectangle is not square.
	 */
	public double diagonalAreaSumRatio (MatrixInt2D m,int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		double areaSum = diagonalAreaSum(m, xtopMost, xbottomMost, ytopMost, ybottomMost);
		double areaTotal = diagonalArea(xtopMost, xbottomMost, ytopMost, ybottomMost);
		return areaSum/areaTotal;
	}
	
	/**
	 * All pixels of the rectangle, both edges and the pixel positions inside are included. <br>
	 * The rotated rectangle is given by its top vertex {xtopMost,ytopMost} and bottom vertex {xbottomMost,ybottomMost}.
	 */
	public int diagonalAreaSum  (int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		return diagonalAreaSum(this.m_diagonalIntegral, xtopMost, xbottomMost, ytopMost, ybottomMost);
	}
	
	/**
	 * All pixels of the rectangle, both edges and the pixel positions inside are included. <br>
	 * The rotated rectangle is given by its top vertex {xtopMost,ytopMost} and bottom vertex {xbottomMost,ybottomMost}.
	 * The left and right vertices are derived from these.
	 */
	public  int diagonalAreaSum (MatrixInt2D m,int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		// The top term uses the cell one row above the top vertex, so the top vertex itself is not
		// subtracted.
		ytopMost--;
		
		// The left and right vertices are where the diagonal edges from the top meet those from
		// the bottom, computed after the decrement. Top (10,3) and bottom (10,9) give left (7,6)
		// and right (13,6).
		int xleftMost = (xtopMost+xbottomMost - (ybottomMost-ytopMost))/2;
		int xrightMost = ((xtopMost+xbottomMost) + (ybottomMost-ytopMost))/2;
		int yleftMost = (ytopMost+ybottomMost - (xbottomMost-xtopMost))/2;
		int yrightMost = ((ytopMost+ybottomMost) + (xbottomMost-xtopMost))/2;
		
		int[] integral = m.getData();
		int arrayWidth = m.getWidth();
		// Four-corner form for the rotated integral: bottom minus left minus right plus the cell
		// above the top. A left vertex past the left edge, a right vertex past the right edge, or
		// a top above row 0 drops that term. Nothing else is checked, so the bottom vertex and the
		// derived y values must lie inside the image.
		int result = integral [xbottomMost+ybottomMost*arrayWidth];
		if (xleftMost >=0) 	result -= integral [xleftMost+yleftMost*arrayWidth];
		if (xrightMost < arrayWidth) result -= integral [xrightMost+yrightMost*arrayWidth];
	
		if (ytopMost>=0) result +=integral [ xtopMost + ytopMost * arrayWidth];

		return result;
	}
	
	/**
	 * All pixels of the rectangle, both edges and the pixel positions inside are included. <br>
	 * The rotated rectangle is given by its top vertex {xtopMost,ytopMost} and bottom vertex {xbottomMost,ybottomMost}.
	 * The left and right vertices are derived from these.
	 */
	public long diagonalAreaSum (MatrixLong2D m, int xtopMost, int xbottomMost, int ytopMost, int ybottomMost)
	{
		ytopMost--;
		int xleftMost = (xtopMost+xbottomMost - (ybottomMost-ytopMost))/2;
		int xrightMost = ((xtopMost+xbottomMost) + (ybottomMost-ytopMost))/2;
		int yleftMost = (ytopMost+ybottomMost - (xbottomMost-xtopMost))/2;
		int yrightMost = ((ytopMost+ybottomMost) + (xbottomMost-xtopMost))/2;
		
		long[] integral = m.getData();
		int arrayWidth = m.getWidth();
		long result = integral [xbottomMost+ybottomMost*arrayWidth];
		if (xleftMost >=0) 	result -= integral [xleftMost+yleftMost*arrayWidth];
		if (xrightMost < arrayWidth) result -= integral [xrightMost+yrightMost*arrayWidth];
		if (ytopMost>=0) result +=integral [ xtopMost + ytopMost * arrayWidth];
	
		return result;
	}
	
	/**
	 * Orientation is with respect to the upright orientation, and each step indicates a rotation of 45 degrees.
	 * orientation: 0 is upright. Even orientations use the upright integral, odd ones the rotated integral.
	 */
	public int areaSum (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		int result;
		// Even orientations are boxes on the upright integral. Orientations 2 and 6 swap the half
		// sizes, which turns the box by 90 degrees.
		if (orientation % 2 == 0) // Horizontal OR Vertical
		{
			if (orientation % 4 != 0) // Vertical
			{
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			}
			result = uprightAreaSum (x - halfWidth, x + halfWidth, y - halfHeight, y + halfHeight);
		}
		else
		{
			//rotated at 45.
			halfWidth = (int)(.5f + halfWidth * 0.70710677f);
			halfHeight = (int)(.5f + halfHeight * 0.70710677f);
			if (orientation % 4 != 1) 
			{ 
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			} // 135 degree
			result = diagonalAreaSum (x + halfWidth - halfHeight, x - halfWidth + halfHeight,
					y - halfHeight - halfWidth, y  + halfHeight + halfWidth);
		}
		return result;
	}
	
	public double stdDev (int x, int y, int halfWidth, int halfHeight, int orientation)
	{		
		if (orientation % 2 == 0) // Horizontal OR Vertical
		{
			if (orientation % 4 != 0) // Vertical
			{
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			}
			return stdDevUpright (x - halfWidth, x + halfWidth, y - halfHeight, y + halfHeight);
		}
		else
		{
			//rotated at 45.
			halfWidth = (int)(.5f + halfWidth * 0.70710677f);
			halfHeight = (int)(.5f + halfHeight * 0.70710677f);
			if (orientation % 4 != 1) 
			{ 
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			} // 135 degree
			return stdDevDiagonal (x + halfWidth - halfHeight, x - halfWidth + halfHeight,
					y - halfHeight - halfWidth, y  + halfHeight + halfWidth);
		}
	}
	
	public double areaSumRatio (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		double result;
		if (orientation % 2 == 0) // Horizontal OR Vertical
		{
			if (orientation % 4 != 0) // Vertical
			{
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			}
			result = uprightAreaSumRatio (x - halfWidth, x + halfWidth, y - halfHeight, y + halfHeight);
		}
		else
		{
			//rotated at 45.
			halfWidth = (int)(.5f + halfWidth * 0.70710677f);
			halfHeight = (int)(.5f + halfHeight * 0.70710677f);
			if (orientation % 4 != 1) 
			{ 
				int t = halfWidth;
				halfWidth = halfHeight;
				halfHeight = t;
			} // 135 degree
			// The top y here is one row above the one areaSum passes. diagonalArea and
			// diagonalAreaSum both receive this value.
			result = diagonalAreaSumRatio (x + halfWidth - halfHeight, x - halfWidth + halfHeight,
					y - halfHeight - halfWidth - 1, y  + halfHeight + halfWidth);
		}
		return result;
	}
	
	/**
	 * Response of a band filter: three times the sum of the central band (a third of the width)
	 * minus the sum of the whole area.
	 * orientation: 0 is upright.
	 */
	public int bandResponse (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		int whole = areaSum (x, y, halfWidth, halfHeight, orientation);
		// The band half width is about a third, rounded: halfWidth 8 gives 3, so the band is 7
		// columns inside 17. With half sizes 8, a constant image of value v gives (3*7*17 -
		// 17*17)v = 68v.
		int bandHalfWidth = (int)(.5f + halfWidth * .333333f);
		int band = areaSum (x, y, bandHalfWidth, halfHeight, orientation);
		return 3 * band - whole;
	}
	
	public double bandResponseRatio (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		double whole = areaSumRatio (x, y, halfWidth, halfHeight, orientation);
		int bandHalfWidth = (int)(.5f + halfWidth * .333333f);
		double band = areaSumRatio (x, y, bandHalfWidth, halfHeight, orientation);
		// Difference of mean intensities, so a constant image gives 0 unless a box is clipped by
		// the image edge.
		return band - whole;
	}
	
	public double bandResponseNormalized (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		int bandHalfWidth = (int)(.5f + halfWidth * .333333f);
		// This branch returns early, so DIVIDE_BY_CONTRAST and DIVIDE_BY_AREA are not applied
		// together with FISHER_EDGES. It needs the squared integral for the orientation used.
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.FISHER_EDGES))
		{
			double band = areaSumRatio (x, y, bandHalfWidth, halfHeight, orientation);
			double whole = areaSumRatio (x, y, halfWidth, halfHeight, orientation);
			
			double stdDevBand = stdDev(x,y,bandHalfWidth,halfHeight,orientation);
			double stdDevWhole = stdDev(x,y,halfWidth,halfHeight,orientation);
			
			//Distribution of the field outside the band
			double[] distOutsideBand = Functions.meanAndSigmaPart(whole, stdDevWhole, 3, band, stdDevBand, 1);
			
			// The mean difference is scaled by 2 over the sum of two spreads, i.e. divided by
			// their average. stdDevBand already includes the +1 from stdDev. The second spread
			// comes from Functions.meanAndSigmaPart, given the whole with weight 3 and the band
			// with weight 1.
			double result = (band - whole)*(2f/ (stdDevBand+distOutsideBand[1])); 
			
			return result;
		}
		
		int whole = areaSum (x, y, halfWidth, halfHeight, orientation);
		int band = areaSum (x, y, bandHalfWidth, halfHeight, orientation);
		
		double result =  3 * band - whole;
		
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_CONTRAST))
		{
			// Both divisions may apply; the contrast divisor is at least 1.
			result /= stdDev(x, y, halfWidth, halfHeight, orientation);
		}
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_AREA))
		{
			result /= area(x, y, halfWidth, halfHeight, orientation);
		}
		
		return result;
	}
	
	/**
	 * Response of an edge filter: the sum of one half of the area minus the sum of the other half.
	 * orientation: 0 is upright. Orientations 4 apart give responses of opposite sign.
	 */
	public int edgeResponse (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		// Orientations 0 and 4 give a vertical edge, 2 and 6 a horizontal one, and odd values a
		// diagonal one. orientation % 8 picks the sign. Java's % keeps the sign of a negative
		// orientation, so negative orientations are never negated. The centre column or row
		// belongs to neither half. These sums are unchecked, so the box must lie inside the image.
		if ((orientation % 4) == 0) // Vertical
		{
			// Sum(right half of the area) minus Sum(left half of the area)
			int rightSum = uprightAreaSum (x + 1, x + halfWidth, y - halfHeight, y + halfHeight);
			int leftSum = uprightAreaSum (x - halfWidth, x - 1, y - halfHeight, y + halfHeight);
			int result = rightSum - leftSum;
			if ((orientation % 8) == 4) // 180 degrees difference
				result = -result; 
			return result;
		}
		else if ((orientation % 4) == 2) // Horizontal
		{
			// Sum(upper half of the area) minus Sum(lower half of the area)
			int topSum = uprightAreaSum (x - halfHeight, x + halfHeight, y - halfWidth, y - 1); //Y decreases as we go up
			int bottomSum = uprightAreaSum (x - halfHeight, x + halfHeight, y + 1, y + halfWidth);
			int result = topSum - bottomSum;
			if ((orientation % 8) == 6)
				result = -result;
			return result;
		}
		else // Diagonal 45 degree edge
		{
			// Scale sizes by 1/sqrt(2) for the rotated integral
			halfWidth = (int)(.5f + halfWidth * 0.70710677f);
			halfHeight = (int)(.5f + halfHeight * 0.70710677f);
			// The separating edge is along the diagonal
			if ((orientation % 4) == 1) // 45 degree diagonal
			{
				// Sum(top-right triangle) minus Sum(bottom left triangle)
				int topRightSum = diagonalAreaSum (x - halfHeight + halfWidth, x + halfHeight, y - halfWidth - halfHeight, y + halfHeight);
				int bottomLeftSum = diagonalAreaSum (x - halfHeight, x + halfHeight - halfWidth, y - halfHeight, y + halfHeight + halfWidth);
				int result = topRightSum - bottomLeftSum;
				if ((orientation % 8) == 5)
					result = -result;
				return result;
			}
			// 135 degree
			int topLeftSum = diagonalAreaSum (x + halfHeight - halfWidth, x - halfHeight, y - halfHeight - halfWidth, y + halfHeight);
			int bottomRightSum = diagonalAreaSum (x + halfHeight, x - halfHeight + halfWidth, y - halfHeight, y + halfHeight + halfWidth);
			int result = topLeftSum - bottomRightSum;
			if ((orientation % 8) == 7)
				result = -result;
			return result;
		}
	}
	
	public double edgeResponseRatio (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		double result; 
		if ((orientation % 4) == 0) // Vertical
		{
			// Sum(right half of the area) minus Sum(left half of the area)
			double rightSum = uprightAreaSumRatio (x + 1, x + halfWidth, y - halfHeight, y + halfHeight);
			double leftSum = uprightAreaSumRatio (x - halfWidth, x - 1, y - halfHeight, y + halfHeight);
			// Half the difference of the two means. The upright branches use clipped sums, so a
			// box reaching past the image edge does not throw.
			result = (.5 * (rightSum - leftSum));
			if ((orientation % 8) == 4) 
			{
				result = -result; // 180 degrees difference
			}
			return result;
		}
		else if ((orientation % 4) == 2) // Horizontal
		{
			// Sum(upper half of the area) minus Sum(lower half of the area)
			double topSum = uprightAreaSumRatio (x - halfHeight, x + halfHeight, y - halfWidth, y - 1); //Y decreases as we go up
			double bottomSum = uprightAreaSumRatio (x - halfHeight, x + halfHeight, y + 1, y + halfWidth);
			result = (.5 * (topSum - bottomSum));
			if ((orientation % 8) == 6)
				result = -result;
			return result;
		}
		else // Diagonal 45 degree edge
		{
			// Scale sizes by 1/sqrt(2) for the rotated integral
			halfWidth = (int)(.5f + halfWidth * 0.70710677f);
			halfHeight = (int)(.5f + halfHeight * 0.70710677f);
			// The separating edge is along the diagonal
			if ((orientation % 4) == 1) // 45 degree diagonal
			{
				// Sum(top-right triangle) minus Sum(bottom left triangle)
				double topRightSum = diagonalAreaSumRatio (x - halfHeight + halfWidth, x + halfHeight, y - halfWidth - halfHeight, y + halfHeight);
				double bottomLeftSum = diagonalAreaSumRatio (x - halfHeight, x + halfHeight - halfWidth, y - halfHeight, y + halfHeight + halfWidth);
				result = .5 * (topRightSum - bottomLeftSum);
				if ((orientation % 8) == 5)
					result = -result;
				return result;
			}
			// 135 degree
			double topLeftSum = diagonalAreaSumRatio (x + halfHeight - halfWidth, x - halfHeight, y - halfHeight - halfWidth, y + halfHeight);
			double bottomRightSum = diagonalAreaSumRatio (x + halfHeight, x - halfHeight + halfWidth, y - halfHeight, y + halfHeight + halfWidth);
			result = .5 * (topLeftSum - bottomRightSum);
			if ((orientation % 8) == 7)
				result = -result;
			return result;
		}
	}
	
	public double edgeResponseNormalized (int x, int y, int halfWidth, int halfHeight, int orientation)
	{		
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.FISHER_EDGES))
		{
			if ((orientation % 4) == 0) // Vertical
			{
				// Sum(right half of the area) minus Sum(left half of the area)
				double rightSum = uprightAreaSumRatio (x + 1, x + halfWidth, y - halfHeight, y + halfHeight);
				double leftSum = uprightAreaSumRatio (x - halfWidth, x - 1, y - halfHeight, y + halfHeight);
				double result = (rightSum - leftSum);
				if ((orientation % 8) == 4) // 180 degrees difference
				{
					result = -result;
				}
				double sumStdDev = stdDevUpright(x+1,x+halfWidth,y-halfHeight,y+halfHeight) 
				                   + stdDevUpright(x-halfWidth,x-1,y-halfHeight,y+halfHeight);
				
				// Multiplying by 2 over the sum divides the mean difference by the average of the
				// two halves' std devs. Each of those includes +1, so the divisor is at least 2.
				double normalized = result*2/sumStdDev;
				
				return normalized;
			}
			else if ((orientation % 4) == 2) // Horizontal
			{
				// Sum(upper half of the area) minus Sum(lower half of the area)
				double topSum = uprightAreaSumRatio (x - halfHeight, x + halfHeight, y - halfWidth, y - 1); //Y decreases as we go up
				double bottomSum = uprightAreaSumRatio (x - halfHeight, x + halfHeight, y + 1, y + halfWidth);
				double result = (topSum - bottomSum);
				if ((orientation % 8) == 6)
				{
					result = -result;
				}
				double sumStdDev = stdDevUpright(x-halfHeight,x+halfHeight,y-halfWidth,y-1) 
				+ stdDevUpright(x-halfHeight,x+halfHeight,y+1,y+halfWidth);
				
				double normalized = result*2/sumStdDev;
				
				return normalized;
			}
			else // Diagonal 45 degree edge
			{
				// Scale sizes by 1/sqrt(2) for the rotated integral
				halfWidth = (int)(.5f + halfWidth * 0.70710677f);
				halfHeight = (int)(.5f + halfHeight * 0.70710677f);
				// The separating edge is along the diagonal
				if ((orientation % 4) == 1) // 45 degree diagonal
				{
					// Sum(top-right triangle) minus Sum(bottom left triangle)
					double topRightSum = diagonalAreaSumRatio (x - halfHeight + halfWidth, x + halfHeight, y - halfWidth - halfHeight, y + halfHeight);
					double bottomLeftSum = diagonalAreaSumRatio (x - halfHeight, x + halfHeight - halfWidth, y - halfHeight, y + halfHeight + halfWidth);
					double result = (topRightSum - bottomLeftSum);
					if ((orientation % 8) == 5)
					{
						result = -result;
					}
					
					double sumStdDev = stdDevDiagonal(x - halfHeight + halfWidth, x + halfHeight, y - halfWidth - halfHeight, y + halfHeight) 
					+ stdDevDiagonal(x - halfHeight, x + halfHeight - halfWidth, y - halfHeight, y + halfHeight + halfWidth);
					
					double normalized = result*2/sumStdDev;
					
					return normalized;
				}
				// 135 degree
				double topLeftSum = diagonalAreaSumRatio (x + halfHeight - halfWidth, x - halfHeight, y - halfHeight - halfWidth, y + halfHeight);
				double bottomRightSum = diagonalAreaSumRatio (x + halfHeight, x - halfHeight + halfWidth, y - halfHeight, y + halfHeight + halfWidth);
				double result = (topLeftSum - bottomRightSum);
				
				if ((orientation % 8) == 7)
					result = -result;

				double sumStdDev = stdDevDiagonal(x + halfHeight - halfWidth, x - halfHeight, y - halfHeight - halfWidth, y + halfHeight) + stdDevDiagonal(x + halfHeight, x - halfHeight + halfWidth, y - halfHeight, y + halfHeight + halfWidth);
				
				double normalized = result*2/sumStdDev;
				
				return normalized;
			}
		}
		
		double result = edgeResponse (x, y, halfWidth, halfHeight, orientation);
		
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_CONTRAST))
		{
			result /= stdDev(x, y, halfWidth, halfHeight, orientation);
		}
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_AREA))
		{
			result /= area(x, y, halfWidth, halfHeight, orientation);
		}
		
		return result;
	}

	public double edgeResponseRatioNormalized (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		double unnormalized = edgeResponseRatio(x, y, halfWidth, halfHeight, orientation);
		// stdDev already includes +1, so this divisor is at least 2.
		double stdDev = 1 + stdDev(x, y, halfWidth, halfHeight, orientation);
		return unnormalized/stdDev;
	}
	
	/**
	 * The filter response is computed using two nested rectangles.<br>
	 * The inner rectangle has a third of the size of the outer one.<br>
	 * orientation: 0 is upright.<br> 
	 */
	public int centerSurround (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		int surround = areaSum(x, y, halfWidth, halfHeight, orientation);
		// The centre half sizes round to about a third: half sizes 8 give 3, a 7x7 centre in a
		// 17x17 box. A constant image of value v then gives (9*49 - 289)v = 152v.
		int center = areaSum(x, y, (int)(.5+halfWidth*.333334f), (int)(.5+halfHeight*.333334f), orientation);
		return 9 * center - surround;
	}
	
	public double centerSurroundRatio (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		double surround = areaSumRatio (x, y, halfWidth, halfHeight, orientation);
		double center = areaSumRatio(x, y, (int)(.5+halfWidth*.333334f), (int)(.5+halfHeight*.333334f), orientation);
		return center - surround;
	}
	
	public double centerSurroundNormalized (int x, int y, int halfWidth, int halfHeight, int orientation)
	{
		// This branch returns early, and it passes weights 9 and 1 for the whole and the centre.
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.FISHER_EDGES))
		{
			double surround = areaSumRatio (x, y, halfWidth, halfHeight, orientation);
			double center = areaSumRatio(x, y, (int)(.5+halfWidth*.333334f), (int)(.5+halfHeight*.333334f), orientation);
			double stdDevWhole = stdDev(x, y, halfWidth, halfHeight, orientation);
			double stdDevCenter = stdDev(x, y, (int)(.5+halfWidth*.333334f), (int)(.5+halfHeight*.333334f), orientation);
			
			//Distribution of the field outside the center
			double[] distributionSurrounding = Functions.meanAndSigmaPart(surround, stdDevWhole, 9, center, stdDevCenter, 1);
			
			double result = (center - surround)*(2f/ (stdDevCenter+distributionSurrounding[1]));
			
			return result;
		}
		
		int surround = areaSum(x, y, halfWidth, halfHeight, orientation);
		int center = areaSum(x, y, (int)(.5+halfWidth*.333334f), (int)(.5+halfHeight*.333334f), orientation);
		double result = 9 * center - surround;
		
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_CONTRAST))
		{
			result /= stdDev(x, y, halfWidth, halfHeight, orientation);
		}
		if (m_normalizationOptions.contains(NORMALIZATION_OPTIONS.DIVIDE_BY_AREA))
		{
			result /= area(x, y, halfWidth, halfHeight, orientation);
		}
		
		return result;
	}
	
	public static void testValues ()
	{
		int W=30; int HW=8;
		int[] arr = new int[W*W];
		MatrixInt2D m = new MatrixInt2D (W, W, arr);
		// The first 15 rows are 0 and the rest are 1, so row 15, the filter centre below, is the
		// first row of ones.
		Arrays.fill (arr, 0, W*W/2, 0);
		Arrays.fill (arr, W*W/2, W*W, 1);
		
		HaarFilterResponseExtractor h = new HaarFilterResponseExtractor (m,OPTIONS.UPRIGHT, OPTIONS.ROTATED);
		
		for (int theta=0; theta < 8; theta++)
		{
			System.out.println (theta + " Area\t" + h.areaSumRatio (W/2, W/2, HW, HW, theta));			
			System.out.println (theta + " Edge\t" + h.edgeResponseRatio (W/2, W/2, HW, HW, theta));			
			System.out.println (theta + " Band\t" + h.bandResponseRatio (W/2, W/2, HW, HW, theta));			
			System.out.println (theta + " CSurr\t" + h.centerSurroundRatio (W/2, W/2, HW, HW, theta));			
		}
	}
	
	public static void testValues2 ()
	{
		int W=8; int H=13; 
		int[] arr = new int[W*H];
		MatrixInt2D m = new MatrixInt2D (W, H, arr);
		Arrays.fill (arr, 1);
		
		HaarFilterResponseExtractor h = new HaarFilterResponseExtractor (m);
		MatrixInt2D result = new MatrixInt2D (W, H);
		for (int i=0;i<H;i++)
		{
			for (int j=0;j<W;j++)
			{
				// On the all-ones image, each value counts the cells of a 5x3 box that fall inside
				// the image: 15 in the interior, 6 at a corner.
				result.set (j, i, h.uprightAreaSumWithLimitChecks (j-2, j+2, i-1, i+1));
			}
		}
		System.out.println (result);
	}
	
	public static void testTimes ()
	{
		StopWatch.reset();
		
		int H = 3300;
		int W = 2440;
		int maxHH = 60;
		// The image is padded by maxHH on the right and bottom, and x and y start at maxHH, so
		// every box of half size up to 40 stays inside the image as the unchecked sums require.
		// Only theta 0 and 2 are used, so no ROTATED integral is needed.
		MatrixInt2D m = new MatrixInt2D (W+maxHH, H+maxHH, new int [(W + maxHH) * (H + maxHH)]);
		HaarFilterResponseExtractor h = new HaarFilterResponseExtractor (m);
		
		int hw,hh,numEvals=0,response;
		StopWatch.printTimeToErr("Integral image computed in ");
		StopWatch.reset ();
		for (int x=maxHH;x<W; x+=10)
			for (int y=maxHH;y<H; y+=10)
				for (hw=10;hw<=40; hw+=10)
					for (hh=10;hh<=40;hh+=10)
						for (int theta=0;theta<4;theta+=2)
						{
							numEvals++;
							response = h.areaSum (x,y,hw,hh, theta);
							response = h.edgeResponse (x,y,hw,hh, theta);
							response = h.bandResponse (x,y,hw,hh, theta);
							response = h.centerSurround (x,y,hw,hh, theta);
						}
		
		StopWatch.printTimeToErr (""+ numEvals +" evaluations completed in ");
	}
	
	public static void testIntegralImage ()
	{
		int[] arr = {1,1,1,1,1,1,
					1,1,1,1,1,1,
					1,1,1,1,1,1,
					1,1,1,1,1,1,
					1,1,1,1,1,1,
					1,1,1,1,1,1,
					1,1,1,1,1,1};
		MatrixInt2D mat = new MatrixInt2D (6, 7, arr);
		
		// For all ones, row 0 stays 1 and row 1 prints 3 4 4 4 4 3.
		HaarFilterResponseExtractor.computeDiagonalIntegralInPlaceMatrix2D (mat);
		
		for (int i=0;i<7;i++)
		{
			for (int j=0;j<6;j++)
			{
				System.out.print (mat.get(j, i) + "   ");
			}
			System.out.println();
		}
	}
	
	public static void testIntensityNormlization ()
	{
		int[] arr = ArrayUtils.intArray (42, 8);
		
		MatrixInt2D mat = new MatrixInt2D (7, 6, arr);
		HaarFilterResponseExtractor h = new HaarFilterResponseExtractor (mat, OPTIONS.UPRIGHT, OPTIONS.SQUARED);
		
		System.out.println (h.m_uprightSqIntegral);
		System.out.println(  Integer.MAX_VALUE );
		System.out.println (h.m_uprightIntegral);
		System.out.println(  Integer.MAX_VALUE );
	}
	
	public static void main(String args[])
	{
		StopWatch.reset();
		BufferedImage bimg = ImageUtils.sampleBWImage();
		MatrixInt2D m = ImageUtils.grabGrayPixelsAsInts(bimg);
		StopWatch.printTimeToErr(""+bimg.getWidth() + " " + bimg.getHeight() + " ");
		// The result is discarded; only the construction time is measured.
		new HaarFilterResponseExtractor (m);
		StopWatch.printTimeToErr();
		return;
	}
}
