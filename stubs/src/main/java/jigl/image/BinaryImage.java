// Stand-in for JIGL's jigl.image.BinaryImage as this project extended it.
package jigl.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

/**
 * One byte per pixel in data[y][x], 1 for ink (black) and 0 for background (white), the project's
 * BLACK_PIXEL and WHITE_PIXEL. getData() is the live array; the 1d and transposed forms are copies.
 */
public class BinaryImage implements Image, Serializable {
	protected int X, Y;
	protected byte[][] data;
	protected transient ImageProducer m_cachedAwtImageSource = null;

	public BinaryImage(int w, int h) {
		X = w;
		Y = h;
		data = new byte[h][w];
	}

	public BinaryImage(int w, int h, byte value) {
		this(w, h);
		if (value != 0)
			for (byte[] row : data)
				java.util.Arrays.fill(row, value);
	}

	/** Row-major: pixel (x, y) is dat[y*w + x]. */
	public BinaryImage(int w, int h, byte[] dat) {
		this(w, h);
		for (int y = 0; y < h; y++)
			System.arraycopy(dat, y * w, data[y], 0, w);
	}

	/** Takes dat, indexed [y][x], without copying. */
	public BinaryImage(int w, int h, byte[][] dat) {
		X = w;
		Y = h;
		data = dat;
	}

	/** Opaque pixels that are not white become ink; white and transparent pixels background. */
	public BinaryImage(java.awt.Image img) {
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		X = Math.max(pg.getWidth(), 0);
		Y = Math.max(pg.getHeight(), 0);
		data = new byte[Y][X];
		int[] pix = (X * Y > 0) ? (int[]) pg.getPixels() : new int[0];
		for (int y = 0, i = 0; y < Y; y++)
			for (int x = 0; x < X; x++, i++)
				data[y][x] = ((pix[i] >>> 24) != 0 && (pix[i] & 0xffffff) != 0xffffff) ? (byte) 1 : (byte) 0;
	}

	public int X() { return X; }

	public int Y() { return Y; }

	public int getWidth() { return X; }

	public int getHeight() { return Y; }

	public byte get(int x, int y) { return data[y][x]; }

	public void set(int x, int y, int value) {
		data[y][x] = (byte) value;
		m_cachedAwtImageSource = null;
	}

	public byte[][] getData() { return data; }

	public void setData(byte[][] newData) {
		data = newData;
		m_cachedAwtImageSource = null;
	}

	/** Must be called after writing into getData(). */
	public void invalidateCachedAwtImageSource() { m_cachedAwtImageSource = null; }

	public Image copy() {
		BinaryImage b = new BinaryImage(X, Y);
		for (int y = 0; y < Y; y++)
			System.arraycopy(data[y], 0, b.data[y], 0, X);
		return b;
	}

	public Image copy(ROI roi) {
		BinaryImage b = new BinaryImage(roi.getWidth(), roi.getHeight());
		for (int y = roi.uy(); y < roi.ly(); y++)
			System.arraycopy(data[y], roi.ux(), b.data[y - roi.uy()], 0, roi.getWidth());
		return b;
	}

	/** Ink black, background white, opaque; cached until the pixels change. */
	public ImageProducer getJavaImage() {
		if (m_cachedAwtImageSource == null)
			m_cachedAwtImageSource = new MemoryImageSource(X, Y, getDataAs1dInts(), 0, X);
		return m_cachedAwtImageSource;
	}

	private int[] getDataAs1dInts() {
		int[] pix = new int[X * Y];
		for (int y = 0, i = 0; y < Y; y++)
			for (int x = 0; x < X; x++, i++)
				pix[i] = data[y][x] != 0 ? 0xff000000 : 0xffffffff;
		return pix;
	}

	/** A one-bit-per-pixel BufferedImage (TYPE_BYTE_BINARY, 0 = black, 1 = white). */
	public BufferedImage getJavaImagePacked() {
		BufferedImage bi = new BufferedImage(Math.max(X, 1), Math.max(Y, 1), BufferedImage.TYPE_BYTE_BINARY);
		byte[] packed = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
		int stride = (Math.max(X, 1) + 7) / 8;
		for (int y = 0; y < Y; y++)
			for (int x = 0; x < X; x++)
				if (data[y][x] == 0)
					packed[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
		return bi;
	}

	/** Row-major pixels. The array is always a copy here; callers only read it. */
	public byte[] getData1d(boolean b_copy) {
		return getDataAs1dBytes(false, false);
	}

	/**
	 * Row-major pixels. b_asGrey gives grey levels (ink 0, background 255) instead of 1/0;
	 * b_invert swaps ink and background.
	 */
	public byte[] getDataAs1dBytes(boolean b_asGrey, boolean b_invert) {
		byte[] d = new byte[X * Y];
		for (int y = 0, i = 0; y < Y; y++)
			for (int x = 0; x < X; x++, i++)
				d[i] = pixelOut(data[y][x], b_asGrey, b_invert);
		return d;
	}

	/** Like getDataAs1dBytes, as a new array indexed [y][x]. */
	public byte[][] getDataAs2dBytes(boolean b_asGrey, boolean b_invert) {
		byte[][] d = new byte[Y][X];
		for (int y = 0; y < Y; y++)
			for (int x = 0; x < X; x++)
				d[y][x] = pixelOut(data[y][x], b_asGrey, b_invert);
		return d;
	}

	/** Like getDataAs2dBytes, indexed [x][y]. */
	public byte[][] getDataAs2dBytesTranspose(boolean b_asGrey, boolean b_invert) {
		return getDataAs2dBytesTranspose(b_asGrey, b_invert, 0, 0, X, Y);
	}

	/** The region from (x0, y0) to (x1, y1), exclusive and clipped to the image, indexed [x][y]. */
	public byte[][] getDataAs2dBytesTranspose(boolean b_asGrey, boolean b_invert, int x0, int y0, int x1, int y1) {
		x0 = Math.max(x0, 0);
		y0 = Math.max(y0, 0);
		x1 = Math.min(x1, X);
		y1 = Math.min(y1, Y);
		byte[][] d = new byte[Math.max(x1 - x0, 0)][Math.max(y1 - y0, 0)];
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				d[x - x0][y - y0] = pixelOut(data[y][x], b_asGrey, b_invert);
		return d;
	}

	private static byte pixelOut(byte v, boolean b_asGrey, boolean b_invert) {
		boolean ink = (v != 0) != b_invert;
		if (b_asGrey)
			return ink ? (byte) 0 : (byte) 255;
		return ink ? (byte) 1 : (byte) 0;
	}

	/** Clears the one-pixel frame around the image to background. */
	public void whitenBorder() {
		if (X == 0 || Y == 0)
			return;
		java.util.Arrays.fill(data[0], (byte) 0);
		java.util.Arrays.fill(data[Y - 1], (byte) 0);
		for (int y = 0; y < Y; y++) {
			data[y][0] = 0;
			data[y][X - 1] = 0;
		}
		m_cachedAwtImageSource = null;
	}

	/** A new image with a background margin of i_pad pixels on every side. */
	public BinaryImage makeWhiteBordered(int i_pad) {
		BinaryImage b = new BinaryImage(X + 2 * i_pad, Y + 2 * i_pad);
		for (int y = 0; y < Y; y++)
			System.arraycopy(data[y], 0, b.data[y + i_pad], i_pad, X);
		return b;
	}

	public boolean containsValue(byte value) {
		for (byte[] row : data)
			for (byte v : row)
				if (v == value)
					return true;
		return false;
	}

	/** Bounding box of the ink pixels, lower-right exclusive; ROI(0,0,0,0) when there is none. */
	public ROI returnROIofForegroundPixels() {
		int minX = X, minY = Y, maxX = -1, maxY = -1;
		for (int y = 0; y < Y; y++)
			for (int x = 0; x < X; x++)
				if (data[y][x] != 0) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
		return maxX < 0 ? new ROI(0, 0, 0, 0) : new ROI(minX, minY, maxX + 1, maxY + 1);
	}

	/**
	 * A rotated copy, Y wide and X high, turned as GrayImage2.rotate90 and AlphaColorImage2.rotate90
	 * turn: direction 1 sends (x, y) to (y, X-1-x), any other value to (Y-1-y, x).
	 */
	public BinaryImage rotate90(int direction) {
		BinaryImage r = new BinaryImage(Y, X);
		for (int y = 0; y < Y; y++)
			for (int x = 0; x < X; x++) {
				if (direction == 1)
					r.data[X - 1 - x][y] = data[y][x];
				else
					r.data[x][Y - 1 - y] = data[y][x];
			}
		return r;
	}

	/** ORs the other image's ink into this one where they overlap, both anchored at (0, 0). */
	public void union(BinaryImage other) {
		int w = Math.min(X, other.X), h = Math.min(Y, other.Y);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (other.data[y][x] != 0)
					data[y][x] = 1;
		m_cachedAwtImageSource = null;
	}

	public String toString() {
		return "BinaryImage, w = " + X + ", h = " + Y;
	}
}
