package com.lanbetix.pda.imageUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * MatrixInt2D is a simple 2D matrix of integers, same idea as
 * a BufferedImage raster but can be used to hold any generic values.
 * Allocatable size fixed upon creation.
 * Data is row-major ordered in the array.
 */

public class MatrixInt2D implements Cloneable, Serializable {


	private static final long serialVersionUID = 7421110908840496973L;
	private int m_width;
	private int m_height;
	private int[] m_data;


	public MatrixInt2D( int w, int h) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("Expect size of matrix to be positive integers.");
		}
		m_width = w;
		m_height = h;
		m_data = new int[w*h];
	}

	public MatrixInt2D( int w, int h, int[] data) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("Expect size of matrix to be positive integers.");
		}
		if (data.length < w*h) {
			throw new IllegalArgumentException("Array dimension is less than width*height");
		}
		m_width = w;
		m_height = h;
		// The caller's array is kept, not copied, so later writes to it show here. Entries past
		// w*h are never reached.
		m_data = data;
	}

	public MatrixInt2D(Dimension d, int[] data) {
		this(d.width,d.height,data);
	}

	// USES HEIGHT FIRST AS INDEX
	public MatrixInt2D(final byte[][] binaryImage, boolean transpose, final boolean zeroIsBackground) {
		// Height is the outer length and width is the first row's length, swapped with transpose.
		// An empty outer array throws here. With transpose, the outer index is read as x.
		m_height = transpose ? binaryImage[0].length : binaryImage.length;
		m_width = transpose ? binaryImage.length : binaryImage[0].length;
		m_data = new int[m_width * m_height];
		if (transpose) {
			for (int x = m_width; --x >= 0;) {
				for (int y = m_height; --y >= 0;) {
					// ^ binds looser than ==, so this is zeroIsBackground ^ (value == 0). With
					// zeroIsBackground true, a zero input becomes 1 and any other value becomes 0;
					// with false, the mapping is reversed.
					m_data[y*m_width+x] = ((zeroIsBackground ^ binaryImage[x][y] == 0) ? 0 : 1);
				}
			}
		} else {
			for (int x = m_width; --x >= 0;) {
				for (int y = m_height; --y >= 0;) {
					m_data[y*m_width+x] = ((zeroIsBackground ^ binaryImage[y][x] == 0) ? 0 : 1);
				}
			}
		}
	}

	public MatrixInt2D(final byte[] binaryData, int w, int h,  boolean transpose, boolean zeroIsBackground) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("Expect size of matrix to be positive integers.");
		}
		if (binaryData.length < w*h) {
			throw new IllegalArgumentException("Array dimension is less than width*height");
		}
		m_width = w;
		m_height = h;
		m_data = new int[w * h];
		if (transpose) {
			for (int x = m_width; --x >= 0;) {
				for (int y = m_height; --y >= 0;) {
					// The flat input is read column by column, so (x, y) sits at x*h+y. With w 3
					// and h 2, (1, 0) is at index 2.
					m_data[y*m_width+x] =  ((zeroIsBackground ^ binaryData[x*m_height+y] == 0) ? 0 : 1);
				}
			}
		} else {
			for (int x = m_width; --x >= 0;) {
				for (int y = m_height; --y >= 0;) {
					// Uses the same 0/1 mapping as the 2D constructor, but reads the input row by
					// row.
					m_data[y*m_width+x] =  ((zeroIsBackground ^ binaryData[y*m_width+x] == 0) ? 0 : 1);
				}
			}
		}
	}

	public final int getWidth () {
		return m_width;
	}

	public final int getHeight () {
		return m_height;
	}

	/**
	 * Returns the backing array itself, so writes through it change this matrix.
	 */
	public final int[] getData () {
		return m_data;
	}

	public void set (int x, int y, int val) {
		m_data[y*m_width+x] = val;
	}

	public int get(int x, int y) {
		return m_data[y*m_width+x];
	}


	// make a deep copy of the class;
	public MatrixInt2D clone () {
		MatrixInt2D m = null;
		try {
			// super.clone shares m_data, so a new array is filled instead. Only the first w*h
			// elements are copied, so a longer caller array's tail is left out.
			m = (MatrixInt2D) super.clone();
			m.m_width = m_width;
			m.m_height = m_height;
			m.m_data = new int[m_width*m_height];
			System.arraycopy( m_data, 0, m.m_data, 0, m_width*m_height);
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return m;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for(int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				// Values wider than five characters push that row out of alignment.
				sb.append(" ").append(String.format("%5d", get(x, y)));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Copy part of the matrix into a new MatrixInt2D object.  The data in the
	 * ROI not in the parent matrix is filled with 0. The new sub matrix has a
	 * width and height corresponding to that of the ROI. If the ROI falls
	 * completely outside of the original matrix, the sub matrix is all 0.
	 * 
	 * @param roi location, width and height of the sub matrix.
	 * @return A new sub matix with width/height equals to roi.width/roi.height
	 */
	public MatrixInt2D subMatrix(Rectangle roi)
	{
		MatrixInt2D sm = new MatrixInt2D( roi.width, roi.height);
		Rectangle copyrect = roi.intersection(new Rectangle(m_width, m_height));

		if (copyrect.isEmpty()) {
			// no overlap, no copy
			return sm; // return the empty submatrix
		}

		// This is where the overlap starts inside the result. Roi (-2, -2, 4, 4) on a 16x10 matrix
		// gives overlap (0, 0, 2, 2) and offset (2, 2).
		int subMatrixX = copyrect.x - roi.x;
		int subMatrixY = copyrect.y - roi.y;
		// optimize when horizontal dim of ROI equals to the parent
		if (roi.x == 0 && roi.width == m_width) {
			// With x at 0 and full width, the rows are contiguous in both arrays, so a single copy
			// of width*height elements suffices.
			System.arraycopy( m_data, m_width*copyrect.y,
					sm.m_data, m_width*subMatrixY,
					m_width*copyrect.height);
			return sm;
		}

		// insert into sub matrix line by line
		for (int y = copyrect.height; --y >= 0;){
			System.arraycopy(m_data, (copyrect.y+y)*m_width + copyrect.x,
					sm.m_data, (subMatrixY+y)*sm.m_width + subMatrixX,
					copyrect.width);
		}
		return sm;
	}

	/** Sub sample the Matrix, a sub sample factor of 2 means
	 * reduce w, h by half
	 */
	public MatrixInt2D subSample(int subSampleFactor) {
		// Keeps the top-left element of each factor-by-factor block: 16x10 with factor 2 gives 8x5
		// taken from the even rows and columns. Factor 0 throws ArithmeticException, and a factor
		// larger than either side throws in the constructor.
		int w = m_width / subSampleFactor;
		int h = m_height / subSampleFactor;
		int[] data = new int[w * h];
		for(int y = h; --y >= 0;) {
			int yoff = y*w;
			int yoffOld = subSampleFactor*y*m_width;
			for (int x = w; --x >= 0;) {
				data[yoff+x] = m_data[yoffOld + subSampleFactor*x];
			}
		}
		MatrixInt2D result = new MatrixInt2D(w,h,data);
		return result;
	}

	public static void main(String[] args) {
		MatrixInt2D m1 = new MatrixInt2D(16,10);
		for (int y = 0; y < m1.m_height; y++) {
			for (int x = 0; x < m1.m_width; x++) {
				m1.set(x,y,y*16+x);
			}
		}
		System.out.println(m1);
		System.out.println(m1.subMatrix(new Rectangle(0,0,4,4)));
		System.out.println(m1.subMatrix(new Rectangle(-2,5,4,4)));
		System.out.println(m1.subMatrix(new Rectangle(-2,-2,4,4)));
		System.out.println(m1.subMatrix(new Rectangle(-2,-2,40,40)));
		System.out.println(m1.subMatrix(new Rectangle(0,5,16,5)));
		System.out.println(m1.subMatrix(new Rectangle(0,-2,16,5)));
	}

	public Dimension getDimension () {
		return new Dimension(m_width,m_height);
	}

}
