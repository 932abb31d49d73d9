package com.lanbetix.pda.imageUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * MatrixByte2D is a simple 2D matrix of bytes, same idea as a BufferedImage raster but
 * can be used to hold any generic values. Allocatable size fixed upon creation.
 * Data is row-major ordered in the array.
 */

public class MatrixByte2D implements Cloneable, Serializable {

	private static final long serialVersionUID = -8992956733674028864L;

	private int m_width;
	private int m_height;
	private byte[] m_data;

	public MatrixByte2D(int w, int h) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("Expect size of matrix to be positive integers.");
		}
		m_width = w;
		m_height = h;
		// w*h is an int product, so sizes whose product passes Integer.MAX_VALUE wrap before
		// allocation.
		m_data = new byte[w * h];
	}

	public MatrixByte2D(int w, int h, byte[] data) {
		if (w <= 0 || h <= 0) {
			throw new IllegalArgumentException("Expect size of matrix to be positive integers.");
		}
		if (data.length < w * h) {
			throw new IllegalArgumentException("Array dimension is less than width*height");
		}
		m_width = w;
		m_height = h;
		// The caller's array is kept, not copied, so later writes to it show in the matrix.
		// Entries past w*h are never reached by get or set.
		m_data = data;
	}

	public MatrixByte2D(Dimension d, byte[] data) {
		this(d.width, d.height, data);
	}

	public final int getWidth() {
		return m_width;
	}

	public final int getHeight() {
		return m_height;
	}

	/**
	 * Returns the backing array itself, so writes through it change this matrix.
	 */
	public final byte[] getData() {
		return m_data;
	}

	public void set(int x, int y, byte val) {
		// The index is y*width+x with no check on x, so an x past the width lands in the next row.
		// Only the array end throws.
		m_data[y * m_width + x] = val;
	}

	public byte get(int x, int y) {
		return m_data[y * m_width + x];
	}

	// make a deep copy of the class;
	@Override
	public MatrixByte2D clone() {
		MatrixByte2D m = null;
		try {
			// super.clone shares m_data, so a fresh array replaces it to keep the copy
			// independent.
			m = (MatrixByte2D) super.clone();
			m.m_width = m_width;
			m.m_height = m_height;
			m.m_data = new byte[m_width * m_height];
			System.arraycopy(m_data, 0, m.m_data, 0, m.m_data.length);
		}
		catch (CloneNotSupportedException e) {
			assert (false);
		}
		return m;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				// A negative byte prints as its two's-complement hex, e.g. -1 prints as FF.
				sb.append(" ").append(String.format("%3X", get(x, y)));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Copy part of the matrix into a new MatrixByte2D object. The data in the ROI not in the parent
	 * matrix is filled with 0. The new sub matrix has a width and height corresponding to that of
	 * the ROI. If the ROI falls completely outside of the original matrix, the sub matrix is
	 * all 0.
	 * 
	 * @param roi
	 *            location, width and height of the sub matrix.
	 * @return A new sub matix with width/height equals to roi.width/roi.height
	 */
	public MatrixByte2D subMatrix(Rectangle roi) {
		// The result is always roi-sized. A zero or negative roi width or height throws in the
		// constructor.
		MatrixByte2D sm = new MatrixByte2D(roi.width, roi.height);
		Rectangle copyrect = roi.intersection(new Rectangle(m_width, m_height));
		if (copyrect.isEmpty()) { // no overlap, no copy
			return sm; // return the empty submatrix
		}
		// This is where the overlap starts inside the result. Roi (-2, 5, 4, 4) on a 16x10 matrix
		// gives overlap (0, 5, 2, 4) and offset (2, 0).
		int subMatrixX = copyrect.x - roi.x;
		int subMatrixY = copyrect.y - roi.y;

		// optimize when horizontal dim of ROI equals to the parent
		if (roi.x == 0 && roi.width == m_width) {
			// With x at 0 and full width, rows are contiguous in both arrays and sm has width
			// m_width, so one copy covers every overlapping row.
			System.arraycopy(m_data, m_width * copyrect.y, sm.m_data, m_width * subMatrixY, m_width * copyrect.height);
			return sm;
		}

		// insert into sub matrix line by line
		for (int y = copyrect.height; --y >= 0;) {
			System.arraycopy(
					m_data,
					(copyrect.y + y) * m_width + copyrect.x,
					sm.m_data,
					(subMatrixY + y) * sm.m_width + subMatrixX,
					copyrect.width);
		}
		return sm;
	}

	/** Sub sample the Matrix, a sub sample factor of 2 means reduce w, h by half */
	public MatrixByte2D subSample(int subSampleFactor) {
		// Keeps the top-left element of each factor-by-factor block and drops partial blocks, so
		// 16x10 with factor 3 gives 5x3. Factor 0 throws ArithmeticException, and a factor larger
		// than either side throws in the constructor.
		int w = m_width / subSampleFactor;
		int h = m_height / subSampleFactor;
		byte[] data = new byte[w * h];
		for (int y = h; --y >= 0;) {
			int yoff = y * w;
			int yoffOld = subSampleFactor * y * m_width;
			for (int x = w; --x >= 0;) {
				data[yoff + x] = m_data[yoffOld + subSampleFactor * x];
			}
		}
		MatrixByte2D result = new MatrixByte2D(w, h, data);
		return result;
	}

	public static void main(String[] args) {
		MatrixByte2D m1 = new MatrixByte2D(16, 10);
		for (int y = 0; y < m1.m_height; y++) {
			for (int x = 0; x < m1.m_width; x++) {
				// Values from 128 up wrap to negative bytes: row 8, column 0 stores -128, which
				// prints as 80.
				m1.set(x, y, (byte) (y * 16 + x));
			}
		}
		System.out.println(m1);
		System.out.println(m1.subMatrix(new Rectangle(0, 0, 4, 4)));
		System.out.println(m1.subMatrix(new Rectangle(-2, 5, 4, 4)));
		System.out.println(m1.subMatrix(new Rectangle(-2, -2, 4, 4)));
		System.out.println(m1.subMatrix(new Rectangle(-2, -2, 40, 40)));
		System.out.println(m1.subMatrix(new Rectangle(0, 5, 16, 5)));
		System.out.println(m1.subMatrix(new Rectangle(0, -2, 16, 5)));
	}

	public Dimension getDimension() {
		return new Dimension(m_width, m_height);
	}

}
