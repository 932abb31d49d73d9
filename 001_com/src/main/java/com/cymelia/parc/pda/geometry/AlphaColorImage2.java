package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.Serializable;

import jigl.image.BinaryImage;
import jigl.image.Image;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * Pixels are packed ARGB ints in row-major order at index width*y + x, so with width 10 the pixel
 * (3,2) is at 23. Methods that change pixels null m_cachedAwtImageSource so that getJavaImage
 * rebuilds it.
 */
public class AlphaColorImage2 implements Image, Serializable {
	protected int[] m_i_pixels;
	protected int m_i_width;
	protected int m_i_height;

	/**
	 * Transient, so after deserialization it is null and getJavaImage rebuilds it on first use.
	 */
	protected transient MemoryImageSource m_cachedAwtImageSource = null;

	public static final byte BLACK_PIXEL = (byte) 1;
	public static final byte WHITE_PIXEL = (byte) 0;

	/**
	 * Some methods that modify the state of the image should set the cached awt
	 * image source to null since the next call to getAwtImage() will have to
	 * have an updated one.
	 */
	public void invalidateCachedAwtImageSource() {
		m_cachedAwtImageSource = null;
	}

	/**
	 * Gives direct access to the pixel array. Prefer getDataIntArray instead.
	 * 
	 * @return the 2D data of the image represented as ints with 4 channel alpha,
	 *         packed red, green, blue. This 2D array is stored as a 1D array of
	 *         (rows concatenated into one).
	 */
	public int[] getData() {
		// Writes made through this array do not clear the cached source. Call
		// invalidateCachedAwtImageSource afterwards.
		return m_i_pixels;
	}

	/** DO NOT USE THIS! */
	public void setData(int[] i_pixels) {
		// Width and height are not changed, so the array must hold at least width*height entries.
		m_i_pixels = i_pixels;

		m_cachedAwtImageSource = null;
	}

	public int X() {
		return m_i_width;
	}

	public final int Y() {
		return m_i_height;
	}

	public int getWidth() {
		return m_i_width;
	}

	public int getHeight() {
		return m_i_height;
	}

	public int get(int x, int y) {
		// x must be in 0..width-1. An x past the end of the row reads the next row instead of
		// throwing.
		return m_i_pixels[m_i_width * y + x];
	}

	/**
	 * @param {int} x 
	 * 			x coordinate relative to upper left corner of this image
	 * 
	 * @param {int} y 
	 * 			y coordinate relative to upper left corner of this image
	 * 
	 * @return {int[]} 
	 * 			Returns int array of four bytes with the Alpha, red, 
	 * 			green and blue values respectively
	 */
	public int[] getARGB(int x, int y) {
		int pixel_value = m_i_pixels[m_i_width * y + x];
		int[] argb = new int[4];
		
		intToARGB(pixel_value,argb);
		
		return argb;
	}	

	/**
	 * change the pixel's argb data
	 */
	public void set(int x, int y, int v) {
		m_i_pixels[m_i_width * y + x] = v;

		m_cachedAwtImageSource = null;
	}

	protected void initOpaqueWhite() {
		int i_length = m_i_pixels.length;

		for (int i = 0; i < i_length; i++) {
			m_i_pixels[i] = 0xFFFFFFFF; // all opaque white
		}

		m_cachedAwtImageSource = null;

	}

	protected void initTransparentWhite() {

		int i_length = m_i_pixels.length;

		for (int i = 0; i < i_length; i++) {
			m_i_pixels[i] = 0x00FFFFFF; // all transparent white
		}

		m_cachedAwtImageSource = null;

	}

	/**
	 * copy aci2 into a new alpha, color image (should probably do a shallow
	 * copy instead for proper implementation of copy)
	 * 
	 * @param aci2
	 */
	public AlphaColorImage2(AlphaColorImage2 aci2) {
		super();

		m_i_width = aci2.m_i_width;
		m_i_height = aci2.m_i_height;

		m_cachedAwtImageSource = null;

		int i_length = m_i_width * m_i_height;
		m_i_pixels = new int[i_length];

		// Exactly width*height entries are copied, so the source array must hold at least that
		// many.
		System.arraycopy(aci2.m_i_pixels, 0, m_i_pixels, 0, i_length);
	}

	public AlphaColorImage2(int i_width, int i_height) {
		super();

		m_i_width = i_width;
		m_i_height = i_height;

		m_i_pixels = new int[i_width * i_height];

		/*
		 * by default the pixels are initialized to opaque white.
		 */
		initOpaqueWhite();

	}

	/**
	 * Takes ownership of this int array.
	 */
	public AlphaColorImage2(int[] i_pixels, int i_width, int i_height) {

		super();

		m_i_width = i_width;
		m_i_height = i_height;

		// The array is kept as given, and the cached source starts out null.
		m_i_pixels = i_pixels;

	}

	public AlphaColorImage2(int i_width, int i_height, boolean b_init) {
		super();

		m_i_width = i_width;
		m_i_height = i_height;

		m_i_pixels = new int[i_width * i_height];

		/*
		 * if b_init is true the pixels are initialized to opaque white,
		 * otherwise they stay zero (transparent black), which saves time when
		 * all the pixels are going to be overwritten anyway.
		 */

		if (b_init) {
			initOpaqueWhite();
		}

		m_cachedAwtImageSource = null;

	}

	/**
	 * @param i_width
	 * @param i_height
	 * @param argb_init
	 *            initially set all pixels to this value
	 */
	public AlphaColorImage2(int i_width, int i_height, int argb_init) {
		super();

		int length = i_width * i_height;

		m_i_width = i_width;
		m_i_height = i_height;

		m_i_pixels = new int[i_width * i_height];

		for (int i = 0; i < length; i++) {
			m_i_pixels[i] = argb_init;
		}
	}

	public AlphaColorImage2(java.awt.Image img) {
		super();

		MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
		tracker.addImage(img, 0);
		try {
			// Waits for the image to load so that getWidth and getHeight report real sizes. An
			// interruption is ignored.
			tracker.waitForID(0);
			DebugOutput
					.println("AlphaColorImage2 MediaTracker got ID, try not to use old java.awt.Images");
		} catch (InterruptedException ie) {
		}

		m_i_width = img.getWidth(DummyObserver.dummy);
		m_i_height = img.getHeight(DummyObserver.dummy);

		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		/*
		 * TYPE_INT_RGB and TYPE_BYTE_INDEXED buffered images are read
		 * directly, anything else goes through a PixelGrabber.
		 */

		if (img instanceof BufferedImage) {
			BufferedImage bufim = (BufferedImage) img;
			if (bufim.getType() == BufferedImage.TYPE_INT_RGB) {
				initFromBufferedImage(bufim, 0, 0, m_i_width, m_i_height);
			} else if (bufim.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
				initFromIndexedColorBufferedImage(bufim, 0, 0, m_i_width, m_i_height);
			} else {
				initFromAwtImage(img, 0, 0, m_i_width, m_i_height);
			}
		} else {
			/*
			 * the default
			 */
			initFromAwtImage(img, 0, 0, m_i_width, m_i_height);
		}
	}

	public AlphaColorImage2(BufferedImage bufimg) {
		super();

		m_i_width = bufimg.getWidth();
		m_i_height = bufimg.getHeight();

		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		/*
		 * TYPE_INT_RGB images are read directly from their raster, anything
		 * else goes through a PixelGrabber.
		 */

		if (bufimg.getType() == BufferedImage.TYPE_INT_RGB) {
			initFromBufferedImage(bufimg, 0, 0, m_i_width, m_i_height);
		} else {
			/*
			 * the default
			 */
			initFromAwtImage(bufimg, 0, 0, m_i_width, m_i_height);
		}
	}

	/**
	 * Constructor from Raster.
	 * 
	 * @param raster
	 */
	public AlphaColorImage2(Raster raster) {
		m_i_width = raster.getWidth();
		m_i_height = raster.getHeight();
		m_i_pixels = new int[m_i_width * m_i_height];
		initFromRaster(raster);
	}

	/**
	 * Builds an image from the region roi of img.
	 */
	public AlphaColorImage2(java.awt.Image img, ROI roi) {
		super();

		MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
		}

		int w = img.getWidth(DummyObserver.dummy);
		int h = img.getHeight(DummyObserver.dummy);

		m_i_width = roi.getWidth();
		m_i_height = roi.getHeight();

		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		// The full w by h image is grabbed and the roi is cut out afterwards.
		initFromAwtImage(img, 0, 0, w, h, roi);

	}

	/*
	 * produces a new image from a byte mask. non-zero mask elements get the
	 * colour (red, green, blue) with alpha by_inner_value, zero elements get
	 * white with alpha by_outer_value.
	 */
	public AlphaColorImage2(byte[] mask, int w, int h, byte by_inner_value,
			byte by_outer_value, int red, int green, int blue) {
		super();

		m_i_width = w;
		m_i_height = h;
		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		int i = 0;
		int i_index = 0;
		int iy, i_yOffset, ix;

		// A negative byte still gives the right alpha here, because shifting by 24 drops the
		// sign-extended bits. For example (byte)0x80 with red 255, green 0, blue 0 gives
		// 0x80FF0000. red, green and blue must each be 0-255 or they spill into the neighbouring
		// channels.
		int i_insideMaskValue = by_inner_value << 24 | red << 16 | green << 8 | blue;
		// The low 24 bits are forced to white, so zero mask elements become white at alpha
		// by_outer_value.
		int i_outsideMaskValue = by_outer_value << 24| 0x00FFFFFF;

		for (iy = 0, i_yOffset = 0; iy < m_i_height; iy++, i_yOffset += m_i_width) {
			for (ix = 0, i_index = i_yOffset; ix < m_i_width; ix++, i_index++) {
				// The mask is read in step with the pixels, so it must hold w*h bytes.
				if (mask[i++] != 0) {
					m_i_pixels[i_index] = i_insideMaskValue;
				} else {
					m_i_pixels[i_index] = i_outsideMaskValue;
				}
			}
		}

	}

	/**
	 * Converts a one-channel greyscale image (stored as bytes) to this an RGB
	 * greyscale image with alpha value = 255
	 * 
	 * 
	 */
	public AlphaColorImage2(byte[] grey_values, int width, int height) {
		super();
		int size = width * height;
		m_i_width = width;
		m_i_height = height;
		m_i_pixels = new int[m_i_width * m_i_height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				int i = y * width + x;
				// & 0xFF turns a signed byte into 0-255, so (byte)0xC8 becomes 200 rather than
				// -56. Grey 200 gives 0xFFC8C8C8.
				int grey_val = (grey_values[i]) & 0xFF;
				int rgb_val = (0xFF << 24) + (grey_val << 16) + (grey_val << 8)
						+ grey_val;

				m_i_pixels[i] = rgb_val;

			}
		}

	}

	public AlphaColorImage2(byte[] grey_values, int width, int height,
			boolean white_transparent_p) {
		super();
		int size = width * height;
		m_i_width = width;
		m_i_height = height;
		m_i_pixels = new int[m_i_width * m_i_height];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				int i = y * width + x;
				int grey_val = (grey_values[i]) & 0xFF;
				int rgb_val;
				// Only pure white (255) becomes fully transparent; every other grey level stays
				// opaque.
				if (grey_val == 255) {
					rgb_val = 0x00FFFFFF;
				} else {
					rgb_val = (0xFF << 24) + (grey_val << 16) + (grey_val << 8)
							+ grey_val;
				}
				m_i_pixels[i] = rgb_val;

			}
		}

	}

	public static AlphaColorImage2 createAlphaColorImage2FromBinaryBytes(
			byte[] binary_data, int width, int height, boolean invert_pixels) {

		int size = width * height;
		// An array shorter than width*height yields null rather than an image.
		if (binary_data.length < size) {
			DebugOutput
					.println("attempting to createAlphaColorImage2FromBinaryBytes but binary_data size "
							+ binary_data.length + " < width*height " + size);
			return null;
		}

		int[] argb_data = new int[size];

		int white_rgb;
		int black_rgb;
		if (!invert_pixels) {
			white_rgb = 0x00FFFFFF;
			black_rgb = 0xFF000000;
		} else {
			white_rgb = 0xFF000000;
			black_rgb = 0x00FFFFFF;
		}

		for (int i = 0; i < size; i++) {
			byte binary_val = binary_data[i];
			// Only WHITE_PIXEL maps to white. Any other byte, not just BLACK_PIXEL, counts as
			// black. With invert_pixels the two colours swap.
			if (binary_val == WHITE_PIXEL) {
				argb_data[i] = white_rgb;
			} else {
				argb_data[i] = black_rgb;
			}
		}

		// argb_data is handed over as the pixel array of the new image.
		AlphaColorImage2 aci2 = new AlphaColorImage2(argb_data, width, height);

		return aci2;
	}

	public String toString() {
		String str = "AlphaColorImage2, w = " + m_i_width + ", h = "
				+ m_i_height;
		return str;
	}

	public int[] getDataIntArray() {
		return m_i_pixels;
	}

	public void initFromIndexedColorBufferedImage(BufferedImage img, int x,
			int y, int w, int h) {

		DataBufferByte db = (DataBufferByte) img.getData().getDataBuffer();
		byte[] data = db.getData(0);
		
		IndexColorModel cm = (IndexColorModel) img.getColorModel();
		int[] rgbs = new int[256];
		cm.getRGBs(rgbs);
		
		for (int i=0; i<data.length;i++){
			// & 0xFF turns the signed byte into a palette index of 0-255. Slots in rgbs beyond the
			// palette's size stay 0.
			int index = (data[i] & 0xFF);
			m_i_pixels[i] = rgbs[index];
		}
	}
	
	public void initFromBufferedImage(BufferedImage img, int x, int y, int w,
			int h) {

		/*
		 * reads the raster as three interleaved samples (r, g, b) per pixel
		 * and packs them into opaque ARGB pixels; no alpha is read.
		 */
		Raster raster = img.getData();
		// Three ints per pixel, so w = 4 and h = 2 needs 24 entries.
		int[] raster_interleaved_pixels = new int[w * h * 3];
		// iterator for raster_interleaved_pixels
		int ri_i = 0;
		// iterator for data_i
		int data_i = 0;

		// get all pixels into raster_interleaved_pixels at one time
		raster.getPixels(x, y, w, h, raster_interleaved_pixels);

		ri_i = 0;
		for (data_i = 0; data_i < w * h; data_i++) {
			int r = raster_interleaved_pixels[ri_i];
			int g = raster_interleaved_pixels[ri_i + 1];
			int b = raster_interleaved_pixels[ri_i + 2];
			r <<= 16;
			g <<= 8;
			// The fields cannot overlap while samples are 0-255, so + acts like |. For example r
			// 0x12, g 0x34, b 0x56 gives 0xFF123456.
			int pixel = 0xFF000000 + r + g + b;
			m_i_pixels[data_i] = pixel;
			ri_i += 3;
		}
	}

	/**
	 * Initializes this AlphaColorImage2 from a <code>Raster</code>, reading
	 * four samples per pixel and ignoring the fourth.
	 * 
	 * @param raster
	 */
	public void initFromRaster(Raster raster) {

		raster.getSampleModel();

		// Four samples per pixel, so the raster must have four bands for the stride of 4 below to
		// line up.
		int[] raster_interleaved_pixels = new int[m_i_width * m_i_height * 4];
		// iterator for raster_interleaved_pixels
		int ri_i = 0;
		// iterator for data_i
		int data_i = 0;

		int size = m_i_width * m_i_height;
		// Reading starts at the raster's own minimum corner, so rasters whose origin is not 0,0
		// also work.
		raster.getPixels(raster.getMinX(), raster.getMinY(), m_i_width,
				m_i_height, raster_interleaved_pixels);

		ri_i = 0;
		for (data_i = 0; data_i < size; data_i++) {
			int r = raster_interleaved_pixels[ri_i];
			int g = raster_interleaved_pixels[ri_i + 1];
			int b = raster_interleaved_pixels[ri_i + 2];
			r <<= 16;
			g <<= 8;
			int pixel = 0xFF000000 + r + g + b;
			m_i_pixels[data_i] = pixel;
			ri_i += 4;
		}
	}

	public void initFromAwtImage(java.awt.Image img, int x, int y, int w, int h) {

		// The grab writes w by h ARGB ints straight into m_i_pixels with a row stride of w, so the
		// array must hold at least w*h entries.
		PixelGrabber pg = new PixelGrabber(img, x, y, w, h, m_i_pixels, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException ie) {
			DebugOutput.println("interrupted waiting for pixels!");
			// On interruption or abort the method returns, leaving m_i_pixels with whatever the
			// grab had written so far.
			return;
		}
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			DebugOutput.println("image fetch aborted or errored");
			return;
		}

		/*
		 * and then set all the 0x00000000 pixels to 0x00FFFFFF
		 */
		for (int i = 0; i < m_i_pixels.length; i++) {
			// Only exact 0 (transparent black) becomes transparent white, which matches
			// initTransparentWhite. Other transparent pixels keep their colour.
			if (m_i_pixels[i] == 0) {
				m_i_pixels[i] = 0x00FFFFFF;
			}
		}
	}

	public void initFromAwtImage(java.awt.Image img, int x, int y, int w, int h,
			ROI roi) {

		int[] pixels = new int[w * h];
		PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException ie) {
			DebugOutput.println("interrupted waiting for pixels!");
			return;
		}
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			DebugOutput.println("image fetch aborted or errored");
			return;
		}

		int i = 0;
		int iy, i_yOffset, ix, i_index;

		i_index = 0;
		i = 0;
		for (iy = 0, i_yOffset = 0; iy < m_i_height; iy++, i_yOffset += m_i_width) {
			// This is the start of the source row. w is the width of the whole grabbed image, not
			// of the roi. With w = 100, ux = 10, uy = 5 and iy = 0, reading starts at 510. The roi
			// must lie inside the image.
			i = w * (iy + roi.uy()) + roi.ux();
			for (ix = 0, i_index = i_yOffset; ix < m_i_width; ix++, i_index++) {
				m_i_pixels[i_index] = pixels[i++];
			}
		}
	}

	/*
	 * creates the image source if it is null, then returns the cached image
	 * source.
	 */
	public ImageProducer getJavaImage() {

		if (m_cachedAwtImageSource != null) {
			return m_cachedAwtImageSource;
		}

		// The source is built once and then returned on every call until a mutating method nulls
		// it.
		m_cachedAwtImageSource = new MemoryImageSource(m_i_width, m_i_height,
				m_i_pixels, 0, m_i_width);

		return m_cachedAwtImageSource;

	}

	/**
	 * @return the awt image version of this image suitable for drawing with
	 *         Graphics2D.drawImage(image,0,0) etc.
	 */
	public java.awt.Image getAwtImage() {

		ImageProducer producer = getJavaImage();
		// Every call creates a new awt Image, all backed by the cached producer.
		java.awt.Image awt_image = Toolkit.getDefaultToolkit().createImage(
				producer);
		return awt_image;
	}

	public BufferedImage getBufferedImage() {
		return getBufferedImage(BufferedImage.TYPE_4BYTE_ABGR);
	}

	public BufferedImage getBufferedImage(int type) {

		// The cached source is cleared first, whichever type is requested.
		m_cachedAwtImageSource = null;

		int[] dataIntArray = getDataIntArray();

		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
				dataIntArray.length);

		int[] bitmasks = new int[4];
		BufferedImage bufferedImage = null;

		if (type == BufferedImage.TYPE_INT_ARGB) {
			bitmasks[3] = 0xFF000000;
			bitmasks[2] = 0x00FF0000;
			bitmasks[1] = 0x0000FF00;
			bitmasks[0] = 0x000000FF;

			WritableRaster wr = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
							m_i_width, m_i_height, bitmasks), dataBuf, null);
			bufferedImage = new BufferedImage(m_i_width, m_i_height,
					BufferedImage.TYPE_INT_ARGB);
			bufferedImage.setData(wr);
		} else if (type == BufferedImage.TYPE_4BYTE_ABGR) {
			// The masks are listed in band order red, green, blue, alpha, read out of each packed
			// ARGB int.
			bitmasks[3] = 0xFF000000;
			bitmasks[2] = 0x000000FF;
			bitmasks[1] = 0x0000FF00;
			bitmasks[0] = 0x00FF0000;

			WritableRaster wr = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
							m_i_width, m_i_height, bitmasks), dataBuf, null);
			bufferedImage = new BufferedImage(m_i_width,
					m_i_height, BufferedImage.TYPE_4BYTE_ABGR);
			bufferedImage.setData(wr);
		}

		// Any type other than the two handled above returns null.
		return bufferedImage;
	}

	/**
	 * @param
	 * 	threshold 
	 * 				Any alpha channel value (can be 0-255, 0 being totally transparent)
	 *				below this threshold will be treated as background (0);
	 * 				values at or above it are foreground (1).
	 */
	public BinaryImage getAlphaAsBinaryImage(int threshold) {
		int[] alpha2_int_data = getDataIntArray();

		BinaryImage binary_image = new BinaryImage(m_i_width, m_i_height);
		byte[][] binary_image_byte_data = binary_image.getData();

		int index = 0;

		for (int y = 0; y < m_i_height; y++) {
			for (int x = 0; x < m_i_width; x++) {
				int val = alpha2_int_data[index];
				index++;
				// >>> keeps the alpha unsigned. 0x80000000 >>> 24 is 128, whereas >> would give
				// -128 and fall below any positive threshold.
				binary_image_byte_data[y][x] = val >>> 24 >= threshold ? (byte) 1
						: (byte) 0;
			}
		}
		return binary_image;
	}

	/**
	 * @return a byte array of 1's or 0's where 1 represents a non-zero alpha
	 *         value element, and 0 the transparent pixel
	 */
	public byte[] getAlphaAsByteArray() {

		int size = m_i_width * m_i_height;

		byte[] byte_data = new byte[size];

		int[] alpha2_int_data = getDataIntArray();

		for (int i = 0; i < size; i++) {
			int val = alpha2_int_data[i];

			if ((val >>> 24) != 0) {
				byte_data[i] = BLACK_PIXEL;
			} else {
				byte_data[i] = WHITE_PIXEL;
			}
		}

		return byte_data;
	}

	/**
	 * returns a deep copy of the pixels.
	 */
	public Image copy() {
		// false skips the white fill, since every pixel is overwritten by the copy.
		AlphaColorImage2 c = new AlphaColorImage2(m_i_width, m_i_height, false);
		System.arraycopy(m_i_pixels, 0, c.m_i_pixels, 0, m_i_pixels.length);
		return c;
	}

	public Image copy(ROI roi) {

		AlphaColorImage2 c = new AlphaColorImage2(roi.getWidth(),
				roi.getHeight(), false);

		int i = 0;
		int iy, i_yOffset, ix, i_index;

		i_index = 0;
		i = 0;
		for (iy = 0, i_yOffset = 0; iy < c.m_i_height; iy++, i_yOffset += c.m_i_width) {
			// This is the same row arithmetic as the roi constructor, with this image's width as
			// the stride. The roi must fit inside this image.
			i = m_i_width * (iy + roi.uy()) + roi.ux();
			for (ix = 0, i_index = i_yOffset; ix < c.m_i_width; ix++, i_index++) {
				c.m_i_pixels[i_index] = m_i_pixels[i++];
			}
		}

		return c;
	}

	/**
	 * Return <CODE>true</CODE> if there is at least one pixel that
	 * contains value as value in its alpha channel, <CODE>false</CODE>
	 * otherwise.
	 * 
	 * @param value
	 */
	public boolean containsAlphaValue(int value) {
		// value should be 0-255. For example 255 becomes 0xFF000000, which the masked pixel
		// matches bit for bit even though it is negative.
		int i_alpha = (value << 24);

		for (int i = 0; i < m_i_pixels.length; i++) {
			if (((m_i_pixels[i]) & 0xFF000000) == i_alpha) {
				return true;
			}
		}
		return false;
	}

	public void tellPixelValue(int i_x, int i_y) {
		int index = i_y * m_i_width + i_x;
		int data = m_i_pixels[index];

		int a = (int) (data & 0xFF000000) >>> 24;
		int r = (int) (data & 0x00FF0000) >> 16;
		int g = (int) (data & 0x0000FF00) >> 8;
		int b = (int) (data & 0x000000FF);

		float[] hsl = rgbToHSL(r, g, b);

		DebugOutput.println("x: " + i_x + " y: " + i_y + "   a: " + a
				+ " r: " + r + " g: " + g + " b: " + b + " HSL: " + "("
				+ hsl[0] + ", " + hsl[1] + ", " + hsl[2] + ")");
	}

	/**
	 * @param pixel_value 
	 * 			An int where the bits represent Alpha, Red, Green and Blue respectively
	 * @return 
	 * 			Returns int array of four bytes with the Alpha, red, 
	 * 			green and blue values respectively
	 */
	public int[] intToARGB (int pixel_value) {
		int[] argb = new int[4];
		return intToARGB(pixel_value,argb);
	}
	
	/**
	 * @param {int} pixel_value 
	 * 			An int where the bits represent Alpha, Red, Green and Blue respectively
	 * @param {int[]} argb_array
	 * 			Int array to be filled in with the alpha, red, green and blue values 
	 * 			of the pixel_value respectively.
	 * @return 
	 * 			Returns int array of four bytes with the Alpha, red, 
	 * 			green and blue values respectively
	 */
	public int[] intToARGB (int pixel_value, int[] argb_array) {
		
		// The masked value is negative when alpha is 128 or more, so only >>> yields 0-255 here.
		int a = (int) (pixel_value & 0xFF000000) >>> 24;
		int r = (int) (pixel_value & 0x00FF0000) >> 16;
		int g = (int) (pixel_value & 0x0000FF00) >> 8;
		int b = (int) (pixel_value & 0x000000FF);
		
		argb_array[0] = a;
		argb_array[1] = r;
		argb_array[2] = g;
		argb_array[3] = b;
		
		return argb_array;
	}	
	
	/**
	 * @param {int} pixel_value 
	 * 			An int where the bits represent Alpha, Red, Green and Blue respectively
	 * @param {byte[]} argb_array
	 * 			Byte array to be filled in with the alpha, red, green and blue values 
	 * 			of the pixel_value cast into bytes respectively.
	 * @return 
	 * 			Returns argb_array with alpha, red, green and blue values in it respectively
	 */
	public byte[] intToARGB (int pixel_value, byte[] argb_array) {
		
		// Values of 128-255 become negative bytes after the cast; readers need & 0xFF to get them
		// back.
		byte a = (byte) ((pixel_value & 0xFF000000) >>> 24);
		byte r = (byte) ((pixel_value & 0x00FF0000) >> 16);
		byte g = (byte) ((pixel_value & 0x0000FF00) >> 8);
		byte b = (byte) (pixel_value & 0x000000FF);
		
		argb_array[0] = a;
		argb_array[1] = r;
		argb_array[2] = g;
		argb_array[3] = b;
		
		return argb_array;		
	}

	public void tellPixelValues(int ul_x, int ul_y, int lr_x, int lr_y) {

		// Both corners are inclusive.
		for (int y = ul_y; y <= lr_y; y++) {

			DebugOutput.println("");

			for (int x = ul_x; x <= lr_x; x++) {

				int index = y * m_i_width + x;

				int data = m_i_pixels[index];

				int a = (int) (data & 0xFF000000) >>> 24;
				int r = (int) (data & 0x00FF0000) >> 16;
				int g = (int) (data & 0x0000FF00) >> 8;
				int b = (int) (data & 0x000000FF);

				DebugOutput.print("(" + a + ", " + r + ", " + g + ", " + b
						+ ") ");

			}

		}

	}

	// could be called getGreyMaskValue instead
	public int getAlpha(int i_x, int i_y) {
		return (m_i_pixels[i_y * m_i_width + i_x] >>> 24);
	}

	public void setAlpha(int i_x, int i_y, int value) {
		int i = i_y * m_i_width + i_x;
		int i_origNoAlpha = (m_i_pixels[i] & 0x00FFFFFF);
		// value should be 0-255. Higher bits are shifted out, so 256 gives alpha 0, and -1 gives
		// alpha 255.
		m_i_pixels[i] = i_origNoAlpha | (value << 24);

		m_cachedAwtImageSource = null;
	}

	public void setAllAlphaOpaque() {
		for (int i = 0; i < m_i_pixels.length; i++) {
			m_i_pixels[i] |= 0xFF000000;
		}
	}

	public void setAlphaAboveThreshold(int i_thresh, int value) {
		int i_newAlpha = (value << 24);

		int i_value;
		int i_red;
		int i_green;
		int i_blue;

		boolean b_changed = false;

		for (int i = 0; i < m_i_pixels.length; i++) {
			i_value = m_i_pixels[i];

			i_red = (i_value & 0x00FF0000) >> 16;
			i_green = (i_value & 0x0000FF00) >> 8;
			i_blue = (i_value & 0x000000FF);

			// The integer average truncates and the test is strict. Red 10, green 10, blue 11
			// gives 31/3 = 10, which does not pass a threshold of 10.
			if (((i_red + i_green + i_blue) / 3) > i_thresh) {
				m_i_pixels[i] = (i_value & 0x00FFFFFF) | i_newAlpha;
				b_changed = true;
			}
		}

		// The cached source is cleared only when at least one pixel changed.
		if (b_changed) {
			m_cachedAwtImageSource = null;
		}
	}

	/**
	 * Every pixel whose red, green and blue are all zero and whose alpha is
	 * non-zero becomes an opaque grey of level 255 minus that alpha. Other
	 * pixels are left alone.
	 */
	public void replaceZeroRGBPixelsWithAlphaValue() {
		int i_value;
		int i_alpha;
		int i_red;
		int i_green;
		int i_blue;

		boolean b_changed = false;

		for (int i = 0; i < m_i_pixels.length; i++) {
			i_value = m_i_pixels[i];

			i_alpha = (i_value & 0xFF000000) >>> 24;
			i_red = (i_value & 0x00FF0000) >> 16;
			i_green = (i_value & 0x0000FF00) >> 8;
			i_blue = (i_value & 0x000000FF);

			// alpha > 0 leaves transparent black pixels untouched.
			if (i_red == 0 && i_green == 0 && i_blue == 0 && i_alpha > 0) {
				// For example alpha 200 gives grey 55, i.e. 0xFF373737. Alpha 255 gives opaque
				// black.
				int minus_alpha = 0xFF - i_alpha;
				m_i_pixels[i] = 0xFF000000 + (minus_alpha << 16)
						+ (minus_alpha << 8) + minus_alpha;
				b_changed = true;
			}
		}

		if (b_changed) {
			m_cachedAwtImageSource = null;
		}
	}
}
