/*
 * Holds an image as packed 0xAARRGGBB ints in one row-major array (index y*width+x) and provides
 * the operations a document-cleanup pipeline runs on it. Constructors and init methods fill the
 * array from AWT images, rasters, byte masks or grey bytes. Instance methods edit alpha by
 * threshold, mask or region; transform, rotate and resample; and estimate a white background in a
 * YUV-like space and normalize colours against it. Static helpers work on grey byte arrays
 * (smoothing, hysteresis, histograms). getJavaImage caches a MemoryImageSource until a mutator
 * clears it, so writes made through the array from getData need invalidateCachedAwtImageSource
 * before the next getAwtImage. Static fields such as the boosters and last_color_table are shared
 * by every instance.
 */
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
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.LinearAlgebra;
import jigl.internal.DummyObserver;

public class AlphaColorImage2 implements Image, Serializable {
	/**
	 * Pixel store of length width*height, row-major, one packed 0xAARRGGBB int per pixel. The
	 * array returned by getData, getDataIntArray and getRaster is this same object, so writes
	 * through them change the image directly.
	 */
	protected int[] m_i_pixels;
	protected int m_i_width;
	protected int m_i_height;

	/**
	 * Lazily built producer that wraps m_i_pixels. It is transient, so a deserialized image starts
	 * with null and getJavaImage rebuilds it on first use.
	 */
	protected transient MemoryImageSource m_cachedAwtImageSource = null;

	/**
	 * Values of the byte masks used here: getAlphaAsByteArray writes BLACK_PIXEL for any non-zero
	 * alpha, and createAlphaColorImage2FromBinaryBytes treats only WHITE_PIXEL as white and every
	 * other byte as black.
	 */
	public static final byte BLACK_PIXEL = (byte) 1;
	public static final byte WHITE_PIXEL = (byte) 0;

	/**
	 * Some methods that modify the state of the image should set the cached awt
	 * image source to null since the next call to getAwtImage() will have to
	 * have an updated one.
	 */
	public void invalidateCachedAwtImageSource() {
		// Only the reference is dropped; the next getJavaImage builds a fresh MemoryImageSource
		// over whatever array m_i_pixels holds at that time.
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
		// No copy is made, and writing through this array does not clear the cached producer, so a
		// caller that edits it must call invalidateCachedAwtImageSource itself.
		return m_i_pixels;
	}

	/** DO NOT USE THIS! */
	public void setData(int[] i_pixels) {
		// The array is stored as given, with no check that its length equals width*height; the
		// cache is cleared because the old producer wraps the previous array.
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
		// Neither coordinate is range-checked on its own: with width 10, get(12, 0) reads index
		// 12, which is pixel (2, 1). Only an index past the end of the array throws.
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
		// Same row-major index as get, so the same wrap into the next row applies to an x beyond
		// the width.
		int pixel_value = m_i_pixels[m_i_width * y + x];
		int[] argb = new int[4];
		
		// Fills a fresh four-element array, so the caller may keep the result.
		intToARGB(pixel_value,argb);
		
		return argb;
	}	

	/**
	 * change the pixel's argb data
	 */
	public void set(int x, int y, int v) {
		// Clearing the cache makes the next getJavaImage hand out a new producer rather than the
		// one built before this write.
		m_i_pixels[m_i_width * y + x] = v;

		m_cachedAwtImageSource = null;
	}

	protected void initOpaqueWhite() {
		int i_length = m_i_pixels.length;

		for (int i = 0; i < i_length; i++) {
			// Alpha 255 and RGB 255 in every channel.
			m_i_pixels[i] = 0xFFFFFFFF; // all opaque white
		}

		m_cachedAwtImageSource = null;

	}

	protected void initTransparentWhite() {

		int i_length = m_i_pixels.length;

		for (int i = 0; i < i_length; i++) {
			// Alpha 0 with white RGB; elsewhere in this class transparent pixels are also
			// normalized to this value, so both representations agree.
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

		// The length comes from the copied dimensions, so the source array must hold at least
		// width*height ints.
		int i_length = m_i_width * m_i_height;
		m_i_pixels = new int[i_length];

		// A deep copy: later changes to either image do not show in the other.
		System.arraycopy(aci2.m_i_pixels, 0, m_i_pixels, 0, i_length);
	}

	public AlphaColorImage2(int i_width, int i_height) {
		super();

		m_i_width = i_width;
		m_i_height = i_height;

		// Java zero-fills the new array, and initOpaqueWhite then overwrites every slot.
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

		// No copy: the caller's array becomes the pixel store, and the cache field keeps its
		// default of null.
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

		// Every pixel gets the same packed value, with no check that argb_init has a sensible
		// alpha.
		for (int i = 0; i < length; i++) {
			m_i_pixels[i] = argb_init;
		}
	}

	public AlphaColorImage2(java.awt.Image img) {
		super();

		// The tracker blocks until the image is fully loaded, because AWT reports -1 for getWidth
		// and getHeight while the size is still unknown.
		MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
		tracker.addImage(img, 0);
		try {
			// An interrupt is swallowed and construction continues with whatever sizes the image
			// reports at that point.
			tracker.waitForID(0);
			DebugOutput
					.println("AlphaColorImage2 MediaTracker got ID, try not to use old java.awt.Images");
		} catch (InterruptedException ie) {
		}

		// The dummy observer only satisfies the API; by now the tracker has finished loading, so
		// real sizes are expected.
		m_i_width = img.getWidth(DummyObserver.dummy);
		m_i_height = img.getHeight(DummyObserver.dummy);

		// The pixel array is sized before the format dispatch below, because every init method
		// writes into m_i_pixels rather than allocating it.
		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		/*
		 * TYPE_INT_RGB and TYPE_BYTE_INDEXED buffered images are read
		 * directly, anything else goes through a PixelGrabber.
		 */

		if (img instanceof BufferedImage) {
			BufferedImage bufim = (BufferedImage) img;
			// TYPE_INT_RGB has three bands, which matches the three samples per pixel that
			// initFromBufferedImage reads.
			if (bufim.getType() == BufferedImage.TYPE_INT_RGB) {
				initFromBufferedImage(bufim, 0, 0, m_i_width, m_i_height);
			} else if (bufim.getType() == BufferedImage.TYPE_BYTE_INDEXED) {
				// Indexed images are decoded through their palette, which keeps any alpha the
				// palette carries.
				initFromIndexedColorBufferedImage(bufim, 0, 0, m_i_width, m_i_height);
			} else {
				// Any other BufferedImage type goes through a PixelGrabber, which converts to the
				// default ARGB model.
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
			// Unlike the java.awt.Image constructor, indexed BufferedImages take the PixelGrabber
			// path here.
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
		// The raster must have at least four bands, because initFromRaster reads four samples per
		// pixel.
		m_i_width = raster.getWidth();
		m_i_height = raster.getHeight();
		m_i_pixels = new int[m_i_width * m_i_height];
		// Result pixels are opaque, since initFromRaster ignores the fourth sample.
		initFromRaster(raster);
	}

	/**
	 * Builds an image from the region roi of img.
	 */
	public AlphaColorImage2(java.awt.Image img, ROI roi) {
		super();

		// Same blocking load as the full-image constructor, so the sizes read below are known.
		MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException ie) {
		}

		// The full source size is needed because the whole image is grabbed first and the ROI is
		// cut out afterwards.
		int w = img.getWidth(DummyObserver.dummy);
		int h = img.getHeight(DummyObserver.dummy);

		// The result has the ROI's size; the ROI must lie inside the source image, since no
		// clipping is done.
		m_i_width = roi.getWidth();
		m_i_height = roi.getHeight();

		m_i_pixels = new int[m_i_width * m_i_height];
		m_cachedAwtImageSource = null;

		// Grabs the whole image into a temporary buffer and copies the ROI rectangle into
		// m_i_pixels.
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

		// A byte shifted left by 24 keeps only its low eight bits, so (byte)0xFF gives 0xFF000000.
		// red, green and blue must each be 0 to 255, or their bits spill into neighbouring
		// channels.
		int i_insideMaskValue = by_inner_value << 24 | red << 16 | green << 8 | blue;
		// Zero mask elements get white RGB and by_outer_value as alpha; an outer value of 0 gives
		// transparent white.
		int i_outsideMaskValue = by_outer_value << 24| 0x00FFFFFF;

		// i walks the mask and i_index walks the pixels; both advance once per pixel in row-major
		// order, so the mask must have at least w*h bytes.
		for (iy = 0, i_yOffset = 0; iy < m_i_height; iy++, i_yOffset += m_i_width) {
			for (ix = 0, i_index = i_yOffset; ix < m_i_width; ix++, i_index++) {
				// Any non-zero mask byte counts as inside, not only 1.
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
				// Masking with 0xFF reads the byte as 0 to 255, so byte -56 becomes 200 and yields
				// 0xFFC8C8C8.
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
				// Only grey 255 becomes transparent white; grey 254 and darker stay opaque.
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
		// Too short an input returns null rather than throwing, so callers must check the result.
		if (binary_data.length < size) {
			DebugOutput
					.println("attempting to createAlphaColorImage2FromBinaryBytes but binary_data size "
							+ binary_data.length + " < width*height " + size);
			return null;
		}

		int[] argb_data = new int[size];

		int white_rgb;
		int black_rgb;
		// Normally WHITE_PIXEL maps to transparent white and everything else to opaque black; with
		// invert_pixels the two colours swap.
		if (!invert_pixels) {
			white_rgb = 0x00FFFFFF;
			black_rgb = 0xFF000000;
		} else {
			white_rgb = 0xFF000000;
			black_rgb = 0x00FFFFFF;
		}

		for (int i = 0; i < size; i++) {
			byte binary_val = binary_data[i];
			// Any byte other than WHITE_PIXEL, not only BLACK_PIXEL, takes the black colour.
			if (binary_val == WHITE_PIXEL) {
				argb_data[i] = white_rgb;
			} else {
				argb_data[i] = black_rgb;
			}
		}

		// The new image takes ownership of argb_data through the no-copy constructor.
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

		// Assumes byte-backed data; a non-byte buffer raises ClassCastException.
		// BufferedImage.getData returns a copy of the raster, so the source image is not touched.
		DataBufferByte db = (DataBufferByte) img.getData().getDataBuffer();
		byte[] data = db.getData(0);
		
		IndexColorModel cm = (IndexColorModel) img.getColorModel();
		// Room for 256 entries; getRGBs fills only as many as the palette has, and the rest stay
		// 0, which is transparent black.
		int[] rgbs = new int[256];
		cm.getRGBs(rgbs);
		
		// Walks the whole byte buffer from index 0, so one byte per pixel in row-major order,
		// matching m_i_pixels, is expected.
		for (int i=0; i<data.length;i++){
			int index = (data[i] & 0xFF);
			// Palette entries are already ARGB, so the palette's alpha carries into the image.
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
		// Three ints per pixel, matching the three bands read from the raster below.
		int[] raster_interleaved_pixels = new int[w * h * 3];
		// iterator for raster_interleaved_pixels
		int ri_i = 0;
		// iterator for data_i
		int data_i = 0;

		// get all pixels into raster_interleaved_pixels at one time
		raster.getPixels(x, y, w, h, raster_interleaved_pixels);

		ri_i = 0;
		// Writes w*h pixels from index 0 of m_i_pixels, so for a region smaller than the image the
		// result is packed tightly, not placed at (x, y).
		for (data_i = 0; data_i < w * h; data_i++) {
			int r = raster_interleaved_pixels[ri_i];
			int g = raster_interleaved_pixels[ri_i + 1];
			int b = raster_interleaved_pixels[ri_i + 2];
			r <<= 16;
			g <<= 8;
			// Samples are 0 to 255, so adding never carries between channels: r=10, g=20, b=30
			// gives 0xFF0A141E.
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

		// Four ints per pixel, matching the four-band rasters built by getRaster.
		int[] raster_interleaved_pixels = new int[m_i_width * m_i_height * 4];
		// iterator for raster_interleaved_pixels
		int ri_i = 0;
		// iterator for data_i
		int data_i = 0;

		int size = m_i_width * m_i_height;
		// Reads from the raster's own minimum corner, so a raster whose origin is not (0, 0) is
		// still read in full.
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
			// A stride of four skips the fourth sample, so every result pixel is opaque whatever
			// alpha the raster holds.
			ri_i += 4;
		}
	}

	public void initFromAwtImage(java.awt.Image img, int x, int y, int w, int h) {

		// The grabber writes straight into m_i_pixels with scan width w, in the default ARGB
		// model.
		PixelGrabber pg = new PixelGrabber(img, x, y, w, h, m_i_pixels, 0, w);
		try {
			// Blocks until the pixels are delivered or the grab fails.
			pg.grabPixels();
		} catch (InterruptedException ie) {
			DebugOutput.println("interrupted waiting for pixels!");
			return;
		}
		// On abort or error the method returns early, leaving m_i_pixels partly filled or zero.
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			DebugOutput.println("image fetch aborted or errored");
			return;
		}

		/*
		 * and then set all the 0x00000000 pixels to 0x00FFFFFF
		 */
		for (int i = 0; i < m_i_pixels.length; i++) {
			// Transparent black from the grabber becomes transparent white, matching the class's
			// convention for transparent pixels.
			if (m_i_pixels[i] == 0) {
				m_i_pixels[i] = 0x00FFFFFF;
			}
		}
	}

	public void initFromAwtImage(java.awt.Image img, int x, int y, int w, int h,
			ROI roi) {

		// A temporary buffer for the whole image, since the ROI is cut out afterwards.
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
		// Each destination row starts in the source at row iy+uy, column ux: with w=100, ux=5 and
		// uy=3, row 0 starts at source index 305.
		for (iy = 0, i_yOffset = 0; iy < m_i_height; iy++, i_yOffset += m_i_width) {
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

		// Reused until some mutator or invalidateCachedAwtImageSource sets the field to null.
		if (m_cachedAwtImageSource != null) {
			return m_cachedAwtImageSource;
		}

		// The producer wraps the live array without copying it, using offset 0 and scan width
		// m_i_width.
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
		// Each call creates a new AWT Image from the cached producer.
		java.awt.Image awt_image = Toolkit.getDefaultToolkit().createImage(
				producer);
		return awt_image;
	}

	public BufferedImage getBufferedImage() {
		// Defaults to a four-byte ABGR image.
		return getBufferedImage(BufferedImage.TYPE_4BYTE_ABGR);
	}

	public BufferedImage getBufferedImage(int type) {

		// Clearing the cache here makes the next getJavaImage build a fresh producer.
		m_cachedAwtImageSource = null;

		int[] dataIntArray = getDataIntArray();

		// Wraps the live pixel array without copying it.
		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
				dataIntArray.length);

		int[] bitmasks = new int[4];
		BufferedImage bufferedImage = null;

		if (type == BufferedImage.TYPE_INT_ARGB) {
			// Bands 0 to 3 of the packed sample model are red, green, blue and alpha, reading each
			// int as 0xAARRGGBB.
			bitmasks[3] = 0xFF000000;
			bitmasks[2] = 0x000000FF;
			bitmasks[1] = 0x0000FF00;
			bitmasks[0] = 0x00FF0000;

			WritableRaster wr = Raster.createWritableRaster(
					new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
							m_i_width, m_i_height, bitmasks), dataBuf, null);
			bufferedImage = new BufferedImage(m_i_width, m_i_height,
					BufferedImage.TYPE_INT_ARGB);
			// setData copies the samples into the image's own raster, so the returned image does
			// not share memory with this one.
			bufferedImage.setData(wr);
		} else if (type == BufferedImage.TYPE_4BYTE_ABGR) {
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

		// Any type other than the two handled returns null.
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
				// The unsigned shift gives alpha 0 to 255, so alpha 128 with threshold 128 maps to
				// 1.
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

			// Any non-zero alpha, however faint, counts as foreground.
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
		// The no-init constructor is used because every pixel is overwritten right after.
		AlphaColorImage2 c = new AlphaColorImage2(m_i_width, m_i_height, false);
		System.arraycopy(m_i_pixels, 0, c.m_i_pixels, 0, m_i_pixels.length);
		return c;
	}

	public Image copy(ROI roi) {

		// The ROI is not checked against this image's bounds.
		AlphaColorImage2 c = new AlphaColorImage2(roi.getWidth(),
				roi.getHeight(), false);

		int i = 0;
		int iy, i_yOffset, ix, i_index;

		i_index = 0;
		i = 0;
		for (iy = 0, i_yOffset = 0; iy < c.m_i_height; iy++, i_yOffset += c.m_i_width) {
			// Source row start for each destination row, the same walk as the ROI constructor.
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
		// value is moved into the alpha byte and must be 0 to 255: 255 gives 0xFF000000, whose
		// negative int value still compares correctly against the masked pixel.
		int i_alpha = (value << 24);

		for (int i = 0; i < m_i_pixels.length; i++) {
			// Compares only the alpha byte and returns on the first match.
			if (((m_i_pixels[i]) & 0xFF000000) == i_alpha) {
				return true;
			}
		}
		return false;
	}

	public void tellPixelValue(int i_x, int i_y) {
		int index = i_y * m_i_width + i_x;
		int data = m_i_pixels[index];

		int a = (data & 0xFF000000) >>> 24;
		int r = (data & 0x00FF0000) >> 16;
		int g = (data & 0x0000FF00) >> 8;
		int b = data & 0x000000FF;

		// Computes HSL only for the debug line below.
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
		
		// The unsigned shift keeps alpha in 0 to 255; a signed shift would make alpha above 127
		// negative.
		int a = (pixel_value & 0xFF000000) >>> 24;
		int r = (pixel_value & 0x00FF0000) >> 16;
		int g = (pixel_value & 0x0000FF00) >> 8;
		int b = pixel_value & 0x000000FF;
		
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
		
		// Casting to byte makes channel values above 127 negative, so readers must mask with 0xFF.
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

		// Both corners are inclusive, and no bounds are checked.
		for (int y = ul_y; y <= lr_y; y++) {

			DebugOutput.println("");

			for (int x = ul_x; x <= lr_x; x++) {

				int index = y * m_i_width + x;

				int data = m_i_pixels[index];

				int a = (data & 0xFF000000) >>> 24;
				int r = (data & 0x00FF0000) >> 16;
				int g = (data & 0x0000FF00) >> 8;
				int b = data & 0x000000FF;

				DebugOutput.print("(" + a + ", " + r + ", " + g + ", " + b
						+ ") ");

			}

		}

	}

	// could be called getGreyMaskValue instead
	public int getAlpha(int i_x, int i_y) {
		// The unsigned shift returns alpha in 0 to 255.
		return (m_i_pixels[i_y * m_i_width + i_x] >>> 24);
	}

	public void setAlpha(int i_x, int i_y, int value) {
		int i = i_y * m_i_width + i_x;
		// Only the low eight bits of value survive the shift by 24: value 0x1FF stores alpha 0xFF.
		int i_origNoAlpha = (m_i_pixels[i] & 0x00FFFFFF);
		m_i_pixels[i] = i_origNoAlpha | (value << 24);

		m_cachedAwtImageSource = null;
	}

	public void setAllAlphaOpaque() {
		for (int i = 0; i < m_i_pixels.length; i++) {
			// OR with 0xFF000000 sets alpha to 255 and leaves RGB unchanged.
			m_i_pixels[i] |= 0xFF000000;
		}
	}

	public void setAlphaAboveThreshold(int i_thresh, int value) {
		// The new alpha is pre-shifted once for all pixels.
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

			// Integer average of the channels: (200+210+220)/3 = 210 passes a threshold of 200.
			if (((i_red + i_green + i_blue) / 3) > i_thresh) {
				m_i_pixels[i] = (i_value & 0x00FFFFFF) | i_newAlpha;
				b_changed = true;
			}
		}

		// The cache is cleared only when some pixel actually changed.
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

			// Alpha is read unsigned so that the 0xFF - alpha below stays in 0 to 255.
			i_alpha = (i_value & 0xFF000000) >>> 24;
			i_red = (i_value & 0x00FF0000) >> 16;
			i_green = (i_value & 0x0000FF00) >> 8;
			i_blue = (i_value & 0x000000FF);

			if (i_red == 0 && i_green == 0 && i_blue == 0 && i_alpha > 0) {
				// Alpha 64 on pure black becomes opaque grey 191, that is 0xFFBFBFBF; stronger
				// alpha gives darker grey.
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


  /////////////////////////////////////////

  public void replacePixelValueWithAnother(int old_value, int to_value) {
    boolean     b_changed = false;

    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];

      // Exact 32-bit equality, so alpha must match as well as colour.
      if (i_value == old_value) {
        m_i_pixels[i] = to_value;
      }
    }
  }

  /**
   * Paints to_int_color wherever the binary image holds 1, with the mask's upper-left corner
   * placed at (x_offset, y_offset) in this image and both images clipped to their overlap.
   */
  public void writePixelsInMask(jigl.image.BinaryImage binary_image,
                                int x_offset, int y_offset, int to_int_color)
  {
    int         bin_image_width  = binary_image.getWidth();
    int         aci_image_width  = this.getWidth();

    byte        bin_data[][] = binary_image.getData();

    int         aci_x_start, bin_x_start, aci_y_start, bin_y_start;
    // A negative offset skips the mask's first columns: x_offset -3 starts at this image's column
    // 0 and the mask's column 3.
    if (x_offset >= 0) {
      aci_x_start = x_offset;
      bin_x_start = 0;
    } else {
      aci_x_start = 0;
      bin_x_start = -x_offset;
    }
    if (y_offset >= 0) {
      aci_y_start = y_offset;
      bin_y_start = 0;
    } else {
      aci_y_start = 0;
      bin_y_start = -y_offset;
    }

    // Last column, inclusive, clipped to both images: width 100, mask width 20 and x_offset 90
    // give start 90 and stop min(99, 109) = 99, so 10 columns.
    int         aci_x_stop = Fmath.min(aci_image_width  - 1,
                                       aci_x_start + bin_image_width  - bin_x_start - 1);
    int         aci_y_stop = Fmath.min(this.getHeight() - 1,
                                       aci_y_start + binary_image.getHeight() - bin_y_start - 1);

    int         aci_y, bin_y, aci_x, bin_x;

    for(aci_y=aci_y_start, bin_y=bin_y_start;
        aci_y <= aci_y_stop;
        aci_y++, bin_y++)
    {
      for(aci_x=aci_x_start, bin_x=bin_x_start;
          aci_x <= aci_x_stop;
          aci_x++, bin_x++)
      {
        // Only mask bytes equal to 1 paint; other non-zero values are ignored.
        if (bin_data[bin_y][bin_x] == ((byte) 1)) {
          m_i_pixels[aci_y*aci_image_width + aci_x] = to_int_color;
        }
      }
    }
  }

  /**
   * Draws into this image the box given by ibbox, filled or as a one-pixel outline, in colour
   * to_argb.
   */
  public void renderPixelsInBBox(IBoundingBox ibbox, boolean b_fill, int to_argb)
  {
    // Coordinates are cast to int, and the box is not clipped, so it must lie inside the image;
    // both corners are inclusive.
    int         ul_x = (int) ibbox.getUL_X();
    int         ul_y = (int) ibbox.getUL_Y();
    int         lr_x = (int) ibbox.getLR_X();
    int         lr_y = (int) ibbox.getLR_Y();

    int         x, y;

    if (b_fill) {
      for(y=ul_y; y<=lr_y; y++) {
        for(x=ul_x; x<=lr_x; x++) {
          m_i_pixels[y*m_i_width + x] = to_argb;
        }
      }
    } else {
      // Outline: the left and right columns, then the top and bottom rows; the corners are written
      // twice.
      for(y=ul_y; y<=lr_y; y++) {
        m_i_pixels[y*m_i_width +  ul_x] = to_argb;
        m_i_pixels[y*m_i_width +  lr_x] = to_argb;
      }
      for(x=ul_x; x<=lr_x; x++) {
        m_i_pixels[ul_y*m_i_width + x] = to_argb;
        m_i_pixels[lr_y*m_i_width + x] = to_argb;
      }
    }
  }


  /**
   * Exact 32-bit match, so alpha counts; returns on the first hit.
   */
  public boolean detectAnyPixelWithColor(int target_int_value) {
    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];

      if (i_value == target_int_value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces each pixel with replacement_value when some change sample is nearer to it in weighted
   * HSL space than every keep sample. Both lists hold float[3] entries in the ranges rgbToHSL
   * produces.
   */
  public void changePixelsByNearNeighborInHSLSpace(java.util.List keep_samples,
                                                   java.util.List change_samples,
                                                   float hsl_weighting[],
                                                   int replacement_value)
  {
    boolean     b_changed = false;

    float       hsv[] = new float[3];

    int         i_red,  i_green,  i_blue;

    int         change_count = 0;
    int         i;

    // Fixed pixel (209, 62) whose distances are printed for diagnosis.
    int probe_x = 209, probe_y = 62;
    for(i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];
      i_red    = (i_value & 0x00ff0000) >> 16;
      i_green  = (i_value & 0x0000ff00) >>  8;
      i_blue   = (i_value & 0x000000ff) >>  0;

      // Fills the reused array with hue, saturation and lightness, each 0 to 1.
      rgbToHSL(i_red, i_green, i_blue, hsv);

      {

        // With samples in 0 to 1, each squared difference is at most 1, so the start of 1000 is
        // beaten by the first keep sample unless the weights sum to 1000 or more. With no keep
        // samples it stays 1000, and any change sample below that triggers a change.
        float  nearest_dist = 1000;
        boolean closest_to_keep_sample = true;

        int n_samples = keep_samples.size();
        for(int sample_i=0; sample_i<n_samples; sample_i++) {
          float[] sample_hsv = (float[]) keep_samples.get(sample_i);

          // Weighted squared distance; the hue difference is taken directly, so hues near 0 and
          // near 1 count as far apart.
          float dist = (hsl_weighting[0]*(sample_hsv[0]-hsv[0])*(sample_hsv[0]-hsv[0]) +
                        hsl_weighting[1]*(sample_hsv[1]-hsv[1])*(sample_hsv[1]-hsv[1]) +
                        hsl_weighting[2]*(sample_hsv[2]-hsv[2])*(sample_hsv[2]-hsv[2]));
          if (i == probe_y*m_i_width + probe_x) {
            DebugOutput.println("sample "+sample_i+": ("+sample_hsv[0]+", "+sample_hsv[1]+", "+sample_hsv[2]+") keep dist: "+dist+" nearest_dist: "+nearest_dist);
          }

          if (dist < nearest_dist) {
            nearest_dist = dist;
          }
        }

        n_samples = change_samples.size();
        for(int sample_i=0; sample_i<n_samples; sample_i++) {
          float[] sample_hsv = (float[]) change_samples.get(sample_i);

          float dist = (hsl_weighting[0]*(sample_hsv[0]-hsv[0])*(sample_hsv[0]-hsv[0]) +
                        hsl_weighting[1]*(sample_hsv[1]-hsv[1])*(sample_hsv[1]-hsv[1]) +
                        hsl_weighting[2]*(sample_hsv[2]-hsv[2])*(sample_hsv[2]-hsv[2]));
          if (i == probe_y*m_i_width + probe_x) {
            DebugOutput.println("sample "+sample_i+": ("+sample_hsv[0]+", "+sample_hsv[1]+", "+sample_hsv[2]+") change dist: "+dist+" nearest_dist: "+nearest_dist);
          }

          // The search stops at the first change sample strictly nearer than the nearest keep
          // sample; ties favour keeping.
          if (dist < nearest_dist) {
            closest_to_keep_sample = false;
            if (i == probe_y*m_i_width + probe_x) {
              DebugOutput.println("ok, change");
            }
            break;
          }
        }

        // Only pixels judged nearer to a change sample are overwritten.
        if (! closest_to_keep_sample) {
          m_i_pixels[i] = replacement_value;
          change_count++;
          b_changed = true;
        }
      }
    }
    // Reports how many pixels were replaced.
    DebugOutput.println("change_count: "+change_count);

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * Overwrites with to_value every pixel whose RGB sum exceeds three times i_thresh.
   */
  public void setPixelValueAboveThreshold(int i_thresh, int to_value) {
    boolean     b_changed = false;

    int         i_red,  i_green,  i_blue;

    // Comparing the sum with 3*i_thresh avoids a division: with thresh 200, a sum of 602 passes
    // even though its integer average of 200 would not.
    int         i_thresh_times_three = 3*i_thresh;

    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];
      i_red    = (i_value & 0x00ff0000) >> 16;
      i_green  = (i_value & 0x0000ff00) >>  8;
      i_blue   = (i_value & 0x000000ff) >>  0;

      if (i_red + i_green + i_blue > i_thresh_times_three) {
        m_i_pixels[i] = to_value;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * Sets alpha to value under every non-zero byte of the mask, which must be at least as long as
   * the pixel array.
   */
  public void setAlphaUnderMask(byte mask[], int value) {
    boolean     b_changed = false;

    // value must be 0 to 255; only its low eight bits reach the alpha byte.
    int         i_newAlpha = value << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] != ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlpha;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * The mirror of setAlphaUnderMask: only pixels with a zero mask byte change.
   */
  public void setAlphaOutsideMask(byte mask[], int value) {
    boolean     b_changed = false;

    int         i_newAlpha = value << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] == ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlpha;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * Every pixel gets one of two alphas according to its mask byte, so the cache is cleared
   * unconditionally.
   */
  public void setAlphaAccordingToMask(byte mask[],
                                      byte by_valueUnder, byte by_valueOutside)
  {
    // The int cast sign-extends the byte, but the shift by 24 drops the extension, so (byte)0xFF
    // still gives 0xFF000000.
    int         i_newAlphaUnder = ((int) by_valueUnder) << 24;
    int         i_newAlphaOutside = ((int) by_valueOutside) << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] == ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlphaOutside;
      } else {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlphaUnder;
      }
    }

    m_cachedAwtImageSource = null;
  }

  /**
   * Copies aci2's alpha channel onto this image's RGB, pixel for pixel.
   */
  public void setAlphaAccordingToACI2(AlphaColorImage2 aci2)
  {
    // Images of different size are ignored silently.
    if ((aci2.getWidth()  != this.getWidth()) ||
        (aci2.getHeight() != this.getHeight()))
    {
      return;
    }

    int     size = this.getWidth()*this.getHeight();

    int[]   ref_data = aci2.getData();

    for(int i=0; i<size; i++) {
      // The two masked parts never overlap, so adding them is the same as OR.
      m_i_pixels[i] =
        (m_i_pixels[i] & 0x00ffffff) + (ref_data[i] & 0xff000000);
    }
  }

  /**
   * True when some pixel has alpha exactly 0; partial transparency does not count.
   */
  public boolean containsAnyTransparentPixels() {
    int         size = this.getWidth()*this.getHeight();

    for(int i=0; i<size; i++) {
      if ((m_i_pixels[i] & 0xff000000) == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the bounding box of fully opaque pixels (alpha 255), its lower-right corner exclusive
   * as copy(ROI) reads it. The minimums start past the image size so the first opaque pixel
   * replaces them.
   */
  public ROI returnROIofForegroundPixels()
  {
    int x, y;

    int         min_x = m_i_width+1, min_y = m_i_height+1,
                max_x = -1,          max_y = -1;

    int         i_yOffset = 0;
    int         i_index;
    for(y=0; y<m_i_height; y++) {
      i_index = i_yOffset;
      for(x=0; x<m_i_width; x++) {
        // Only alpha exactly 255 counts, so semi-transparent pixels fall outside the box.
        if ((m_i_pixels[i_index] & 0xff000000) == 0xff000000) {
          min_x = (min_x < x) ? min_x : x;
          min_y = (min_y < y) ? min_y : y;
          max_x = (max_x > x) ? max_x : x;
          max_y = (max_y > y) ? max_y : y;
        }
        i_index++;
      }
      i_yOffset += m_i_width;
    }

    ROI         roi;
    // When no pixel is fully opaque, max stays -1 below min and the empty ROI(0, 0, 0, 0) is
    // returned.
    if ((max_x >= min_x) && (max_y >= min_y)) {
      // A single opaque pixel at (4, 7) gives ROI(4, 7, 5, 8).
      roi = new ROI(min_x, min_y, max_x + 1, max_y + 1);
    } else {
      roi = new ROI(0, 0, 0, 0);
    }
    return roi;
  }


  ///////////////////////////////////////////////////////////////////////////
  // affine transformation
  ///////////////////////////////////////////////////////////////////////////

  public int m_i_transform_image_transparency_threshold = 225;

  /**
   * Sets the public per-instance threshold, default 225, that the no-argument
   * thresholdSetWhitePixelsTransparent uses.
   */
  public void setTransparencyThreshold(int val) {
    m_i_transform_image_transparency_threshold = val;
  }

  public int getTransparencyThreshold() {
    return m_i_transform_image_transparency_threshold;
  }


  /**
   * Maps initImg through affineXForm by inverse mapping: every destination pixel is traced back
   * into the source and bilinearly sampled, and alpha comes from a darkness test instead of the
   * source alpha. topLeft is an output parameter receiving the destination's position in
   * transformed coordinates.
   */
  public static AlphaColorImage2 transformImage(AlphaColorImage2 initImg, AffineTransform affineXForm,
                                                         Point topLeft, int transparency_threshold) {
    // Raises this thread's priority for the whole transform; the returned previous value is
    // restored in finally even when an exception is thrown.
    int currentPriority = Util.maxOutThisThreadPriority();
    try {
      BoundingBox newBox = getNewBounds(initImg.X(),initImg.Y(),affineXForm);
      // The caller's Point is overwritten with the upper-left of the transformed bounds.
      topLeft.setX(newBox.getBoundingBoxUpperLeftX());
      topLeft.setY(newBox.getBoundingBoxUpperLeftY());
      // Works on a clone so the caller's transform is left unchanged.
      affineXForm = (AffineTransform) affineXForm.clone();
      // preConcatenate applies the shift after the transform, moving the upper-left of the
      // transformed bounds to (0, 0) in the new image.
      affineXForm.preConcatenate(AffineTransform.getTranslateInstance(-1*topLeft.getXf(),-1*topLeft.getYf()));

      // Sizes are rounded up so the full transformed rectangle fits; the white fill is overwritten
      // by the loop.
      AlphaColorImage2 newImg = new AlphaColorImage2((int) Math.ceil(newBox.getWidth()),(int) Math.ceil(newBox.getHeight()));

      AffineTransform inverse = null;
      try {
        // The inverse is what lets each destination pixel fetch its source position.
        inverse = affineXForm.createInverse();
      } catch (NoninvertibleTransformException e) {
        // A singular transform, such as a zero scale, aborts with RuntimeException; the finally
        // block still restores priority.
        throw new RuntimeException("Transform cannot be inverted");
      }

      int value1,value2,value3,value4;
      int a1,a2,a3,a4;
      int r1,g1,b1,r2,g2,b2,r3,g3,b3,r4,g4,b4;
      int i_r, i_g, i_b, i_a;
      float omxfrac, omyfrac;
      float xf_t_yf, omxf_t_yf, xf_t_omyf, omxf_t_omyf;

      float[] pixelLoc = new float[2];
      int x,y;

      // Interpolate the pixel colors of the destination (transformed) image.
      int[] oldPixels = initImg.getData();
      int[] newPixels = newImg.getData();

      int initwidth = initImg.X();

      // A sum at most 3t+2 means the integer average sum/3 is at most t: with t=225, a sum of 677
      // (average 225) is opaque and 678 (average 226) is transparent.
      int transparency_threshold_times_three = transparency_threshold*3+2;

      // Columns are the outer loop, so destination writes stride by the row width.
      for(x=0; x<newImg.X(); x++) {

        for(y=0; y<newImg.Y(); y++) {

          // Using the inverse transform, find the source pixels which will be combined
          // to set the color of the current destination pixel.

          pixelLoc[0] = x;
          pixelLoc[1] = y;
          // Transforms in place, turning destination coordinates into source coordinates.
          inverse.transform(pixelLoc,0,pixelLoc,0,1);
          // Subtracting 0.5 puts pixel centres on integers: a source x of 10.8 gives xint 10 and
          // xfrac about 0.3, so column 10 gets weight 0.7 and column 11 gets 0.3.
          int xint = Fmath.floor(pixelLoc[0]-0.5f);
          int yint = Fmath.floor(pixelLoc[1]-0.5f);
          float xfrac = pixelLoc[0]-0.5f - xint;
          float yfrac = pixelLoc[1]-0.5f - yint;

          omxfrac = 1.0f-xfrac;
          omyfrac = 1.0f-yfrac;

          // These are the factors to multiply by, for combining the color values from
          // the four source pixels..
          xf_t_yf = xfrac * yfrac;
          omxf_t_yf = omxfrac * yfrac;
          xf_t_omyf = xfrac * omyfrac;
          omxf_t_omyf = omxfrac *omyfrac;

          // Grab the colors of the source pixels. This is a bit awkward because we must
          // do boundary checking (in case the destination point is 'not' entirely within a quadrilateral
          // connecting four source points. (If this is the case, treat the missing source pixels
          // as white.) We also must check for the case in which the source
          // points are not on the original image.
          if ( xint >= 0 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value2 = oldPixels[yint*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            // A weighted blend of the four neighbours: with r1=0, r2=255, xfrac 0.3 and yfrac 0,
            // red is about 76.5 before rounding.
            i_r = Fmath.round( r1*omxf_t_omyf + r2*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf );
            i_g = Fmath.round( g1*omxf_t_omyf + g2*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf );
            i_b = Fmath.round( b1*omxf_t_omyf + b2*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf );
            // Dark results become opaque and light ones transparent, keeping their blended RGB in
            // both cases.
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint == -1 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            i_r = Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf );
            i_g = Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf );
            i_b = Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint == -1 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            value2 = oldPixels[yint*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            i_r = Fmath.round( 255*omxf_t_omyf + r2*xf_t_omyf + 255*omxf_t_yf + r4*xf_t_yf );
            i_g = Fmath.round( 255*omxf_t_omyf + g2*xf_t_omyf + 255*omxf_t_yf + g4*xf_t_yf );
            i_b = Fmath.round( 255*omxf_t_omyf + b2*xf_t_omyf + 255*omxf_t_yf + b4*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint >= 0 && (xint+1) == initImg.X() && (yint+1) < initImg.Y() ) {
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;

            i_r = Fmath.round( r1*omxf_t_omyf + 255*xf_t_omyf + r3*omxf_t_yf + 255*xf_t_yf );
            i_g = Fmath.round( g1*omxf_t_omyf + 255*xf_t_omyf + g3*omxf_t_yf + 255*xf_t_yf );
            i_b = Fmath.round( b1*omxf_t_omyf + 255*xf_t_omyf + b3*omxf_t_yf + 255*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) == initImg.Y() ) {
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value2 = oldPixels[(yint  )*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;

            i_r = Fmath.round( r1*omxf_t_omyf + r2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            i_g = Fmath.round( g1*omxf_t_omyf + g2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            i_b = Fmath.round( b1*omxf_t_omyf + b2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else {
            // Only happens when this pixel is way out of bounds, i.e. not in a quadrilateral of four source points.
            // In this case, set the pixel to white with zero alpha, i.e. fully transparent.
            newPixels[y*newImg.X()+x] = 0x00ffffff;
          }


        } // end y

      }  // end x

      // Returned in the translated frame, whose origin is the topLeft written above.
      return newImg;

    } finally {
      // Restores the priority that was saved on entry.
      Util.setThisThreadPriority(currentPriority);
    }
  }

	/**
	 * Gets updated bounds of image once it is transformed by affine-transform, and build a new image with
	 *   the updated bounds which is the result of the affine transform on the old image.
	 */
	public static AlphaColorImage2 transformImageJava2d(AlphaColorImage2 from_aci2, AffineTransform m_total_Transform, 
													   Point topLeft, int transparency_threshold) {
		// Transparent white, the value used to prefill the destination.
		int white_pixel = 0x00FFFFFF;
		
		// The same bounds and origin handling as transformImage, so topLeft is again overwritten
		// for the caller.
		BoundingBox newBox = getNewBounds(from_aci2.X(), from_aci2.Y(), m_total_Transform);		
		topLeft.setX(newBox.getBoundingBoxUpperLeftX());
		topLeft.setY(newBox.getBoundingBoxUpperLeftY());
		m_total_Transform = (AffineTransform) m_total_Transform.clone();
		m_total_Transform.preConcatenate(
			 AffineTransform.getTranslateInstance(-1f*topLeft.getXf(),-1f*topLeft.getYf()));
		
		// Bicubic resampling done by Java2D instead of the hand-written bilinear loop.
		AffineTransformOp xform_op = new AffineTransformOp(m_total_Transform, AffineTransformOp.TYPE_BICUBIC);
				
		System.currentTimeMillis();
				
		// A read-only raster over the live pixel array, with bands red, green, blue, alpha.
		Raster from_raster = from_aci2.getRaster();
		System.currentTimeMillis();
				
		// AffineTransformOp sizes this raster to hold the transformed source.
		WritableRaster to_raster = xform_op.createCompatibleDestRaster(from_raster);
		System.currentTimeMillis();
				
		// fill the destination with transparent white so uncovered areas stay white
		DataBuffer data_buffer = to_raster.getDataBuffer();
		// Each int element holds one packed pixel, so every pixel is set to transparent white
		// before filtering.
		int size = data_buffer.getSize();
		for (int i=0; i<size; i++)
			data_buffer.setElem(i,white_pixel);
		System.currentTimeMillis();		
		
		// Writes the transformed source into to_raster.
		xform_op.filter(from_raster, to_raster);
		System.currentTimeMillis();
		
		// initFromRaster reads four bands and ignores the fourth, so the result is fully opaque
		// whatever alpha the filter produced.
		AlphaColorImage2 to_aci2 = new AlphaColorImage2(to_raster);

		return to_aci2;
		}


	/**
	 * <code>whitenBackgroundAfterAffineTransform</code> sets the pixels outside the parallelogram 
	 *  defined by the affine-transform of the rectangle which is the image we just transformed
	 *  to opaque white.
	 */ 
	public void whitenBackgroundAfterAffineTransform(AlphaColorImage2 from, AffineTransform t, Point offset) {
		// Transforms the source rectangle's four corners, moves them into this image's frame by
		// subtracting offset, then paints opaque white every pixel beyond each of the four edges
		// by stepping along the edge line. Writes go through set, so the cache is cleared.
		Point2D.Float to_ul_point = new Point2D.Float();
		Point2D.Float to_ur_point = new Point2D.Float();
		Point2D.Float to_ll_point = new Point2D.Float();
		Point2D.Float to_lr_point = new Point2D.Float();
		
		Point2D.Float from_ul_point = new Point2D.Float(0,0);
		// Corners are taken at the outer edge (width, height), not at the last pixel centre.
		Point2D.Float from_ur_point = new Point2D.Float(from.getWidth(),0);
		Point2D.Float from_ll_point = new Point2D.Float(0,from.getHeight());
		Point2D.Float from_lr_point = new Point2D.Float(from.getWidth(),from.getHeight());
		
		t.transform(from_ul_point,to_ul_point);
		t.transform(from_ur_point,to_ur_point);
		t.transform(from_ll_point,to_ll_point);
		t.transform(from_lr_point,to_lr_point);
		
		// Subtracting offset, normally the topLeft returned by a transform method, puts the
		// corners in this image's pixel coordinates.
		Point point_ul = new Point(); point_ul.setLoc(to_ul_point.x,to_ul_point.y); point_ul.translate(-offset.getXf(),-offset.getYf());
		Point point_ur = new Point(); point_ur.setLoc(to_ur_point.x,to_ur_point.y); point_ur.translate(-offset.getXf(),-offset.getYf());
		Point point_ll = new Point(); point_ll.setLoc(to_ll_point.x,to_ll_point.y); point_ll.translate(-offset.getXf(),-offset.getYf());
		Point point_lr = new Point(); point_lr.setLoc(to_lr_point.x,to_lr_point.y); point_lr.translate(-offset.getXf(),-offset.getYf());		
		
		double[] flatmatrix = new double[6];
		t.getMatrix(flatmatrix);
		
		int white_pixel = 0xFFFFFFFF;
		int width_m_1 = m_i_width-1;
		int height_m_1 = m_i_height-1;
		int xx,yy,x,y,x_stop,xxx,y_stop,yy_start;
		double slope;
		
		// whiten up the upper clockwise edge
		slope = (point_ur.getYf()-point_ul.getYf())/(point_ur.getXf()-point_ul.getXf());
		// Columns stop before the upper-right corner or the last column, whichever comes first.
		x_stop = Fmath.min((int)point_ur.getXf(),width_m_1);
		// For each column, whitens from the edge line up to row 0: with ul=(10, 5) and ur=(110,
		// 15) the slope is 0.1, so column 60 is whitened from row 10 upward.
		for (x=Fmath.max(0,(int)point_ul.getXf()), xx=0; x<x_stop; x++,xx++) {
			for(yy=(int)(point_ul.getYf() + xx*slope); yy>=0; yy--)
				set(x,yy,white_pixel);
			}

		// whiten up the down clockwise edge
		x_stop = Fmath.min((int)point_lr.getXf(),m_i_width-1);
		// Reuses the upper edge's slope, since an affine map keeps the lower edge parallel to the
		// upper.
		for (x=Fmath.max(0,(int)point_ll.getXf()), xx=0; x<x_stop; x++,xx++) {
			yy_start = (int)(point_ll.getYf() + xx*slope);
			for(yy=yy_start; yy<height_m_1; yy++)
				set(x,yy,white_pixel);
			}
			
		// whiten left counter-clockwise edge
		slope = (point_ll.getXf()-point_ul.getXf())/(point_ll.getYf()-point_ul.getYf());
		// The left edge is stepped by rows, so its slope is dx per dy.
		y_stop = Fmath.min((int)point_ll.getYf(),height_m_1);
		for (y=Fmath.max(0,(int)point_ul.getYf()), yy=0; y<y_stop; y++,yy++) {
			xx=(int)(point_ul.getXf() + yy*slope);
			// Whitens from the edge column leftward to column 0.
			for(xxx=xx; xxx>=0; xxx--)
				set(xxx,y,white_pixel);
			}

		// whiten right counter-clockwise edge
		y_stop = Fmath.min((int)point_lr.getYf(),height_m_1);
		// The right edge reuses the left edge's slope by the same parallelism, and whitens
		// rightward to the last column.
		for (y=Fmath.max(0,(int)point_ur.getYf()), yy=0; y<y_stop; y++,yy++) {
			xx=(int)(point_ur.getXf() + yy*slope);
			for(xxx=xx; xxx<m_i_width; xxx++)
				set(xxx,y,white_pixel);
			}		
		} 




	/**
	 * Renders the part of the four-point-transformed initImg that lies in clip_bbox, using inverse
	 * mapping, the same bilinear blend and the same darkness-based alpha as transformImage.
	 * initImg's upper-left sits at (initImg_ul_x, initImg_ul_y) in the transformed source frame.
	 */
	public static AlphaColorImage2 fpTransformImage(AlphaColorImage2 initImg, FourPointTransform fptParams, 
                                                   float initImg_ul_x, float initImg_ul_y,
                                                   BoundingBox clip_bbox, Point topLeft,
                                                   int transparency_threshold) {
        int currentPriority = Util.maxOutThisThreadPriority();
        try {
            // The result covers only the clip box, with sizes rounded up.
            AlphaColorImage2 newImg = new AlphaColorImage2((int)Math.ceil(clip_bbox.getWidth()),(int)Math.ceil(clip_bbox.getHeight()));
            
            FourPointTransform inverse = null;
            // The inverse maps destination points back to source positions.
            inverse = fptParams.invert();
            
            float pixelLoc[] = new float[2];
            int oldPixels[] = initImg.getData();
            int newPixels[] = newImg.getData();
    
            int initwidth = initImg.X();
            // The same 3t+2 average test as transformImage.
            int transparency_threshold_times_three = transparency_threshold * 3 + 2;
    
            for (int x = 0; x < clip_bbox.getWidth(); x++)
                for (int y = 0; y < clip_bbox.getHeight(); y++){
                    // Destination pixel (0, 0) is the clip box's upper-left in transformed
                    // coordinates.
                    pixelLoc[0] = x + clip_bbox.getUL_X();
                    pixelLoc[1] = y + clip_bbox.getUL_Y();
    
                    inverse.transformPoint(pixelLoc,pixelLoc);
    
                    // the desired pixel location is centred on half-pixel boundaries, so normalize to
                    //  separate-out the +.5 pixel centre offset from the pure integer coords.
                    float pixel_x = pixelLoc[0] - initImg_ul_x;
                    float pixel_y = pixelLoc[1] - initImg_ul_y;
    
                    // The same half-pixel centring as transformImage: xint is the left neighbour
                    // and xfrac the weight of the right one.
                    int xint = Fmath.floor(pixel_x - 0.5f);
                    int yint = Fmath.floor(pixel_y - 0.5f);
                    float xfrac = (pixel_x - 0.5f) - xint;	// so is now 0-1 local
                    float yfrac = (pixel_y - 0.5f) - yint;
                    float omxfrac = 1f-xfrac;
                    float omyfrac = 1f-yfrac;
    
                    float xf_t_yf = xfrac * yfrac;
                    float omxf_t_yf = omxfrac * yfrac;
                    float xf_t_omyf = xfrac * omyfrac;
                    float omxf_t_omyf = omxfrac * omyfrac;
    
                    // Interior case: all four source neighbours exist.
                    if((xint>=0) && (yint>=0) &&
                        (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
    
                        int value1 = oldPixels[yint*initwidth+xint];
                        int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r1 = (value1&0x00FF0000)>>16;
                        int g1 = (value1&0x0000FF00)>>8;
                        int b1 = value1&0x000000FF;
    
                        int value2 = oldPixels[yint*initwidth+(xint+1)];
                        int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r2 = (value2&0x00FF0000)>>16;
                        int g2 = (value2&0x0000FF00)>>8;
                        int b2 = value2&0x000000FF;
    
                        int value3 = oldPixels[(yint+1)*initwidth+xint];
                        int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r3 = (value3&0x00FF0000)>>16;
                        int g3 = (value3&0x0000FF00)>>8;
                        int b3 = value3&0x000000FF;
    
                        int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                        int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r4 = (value4&0x00FF0000)>>16;
                        int g4 = (value4&0x0000FF00)>>8;
                        int b4 = value4&0x000000FF;
    
                        int i_r = Fmath.round(r1*omxf_t_omyf + r2*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf);
                        int i_g = Fmath.round(g1*omxf_t_omyf + g2*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf);
                        int i_b = Fmath.round(b1*omxf_t_omyf + b2*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf);
                        // heuristic: dark pixels are made opaque, light ones transparent
                        int i_a;
    
    					// NOTE THE SAME HEURISTIC IS BEING USED BELOW. SO IF CHANGE HERE NOTE CHANGING BELOW TOO.
                        if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                            i_a = 255;
                        else
                            i_a = 0;
                        newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                        }
    
                    else
                        // if we request points just outside of the initImg, we fade antialiased around the edges.
                        if ((xint>=0) && (yint==-1) && (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
                            int value3 = oldPixels[(yint+1)*initwidth+xint];
                            int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                            int r3 = (value3&0x00FF0000)>>16;
                            int g3 = (value3&0x0000FF00)>>8;
                            int b3 = value3&0x000000FF;
    
                            int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                            int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                            int r4 = (value4&0x00FF0000)>>16;
                            int g4 = (value4&0x0000FF00)>>8;
                            int b4 = value4&0x000000FF;
    
                            int i_r = Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf);
                            int i_g = Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf);
                            int i_b = Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf);
                            int i_a;
                            if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                i_a = 255;
                            else
                                i_a = 0;
                            newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                            }
                        else
                            if ((xint==-1) && (yint>=0) && (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
                                int value2 = oldPixels[yint*initwidth+(xint+1)];
                                int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                int r2 = (value2&0x00FF0000)>>16;
                                int g2 = (value2&0x0000FF00)>>8;
                                int b2 = value2&0x000000FF;
    
                                int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                                int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                int r4 = (value4&0x00FF0000)>>16;
                                int g4 = (value4&0x0000FF00)>>8;
                                int b4 = value4&0x000000FF;
    
                                int i_r = Fmath.round(255f*omxf_t_omyf + r2*xf_t_omyf + 255f*omxf_t_yf + r4*xf_t_yf);
                                int i_g = Fmath.round(255f*omxf_t_omyf + g2*xf_t_omyf + 255f*omxf_t_yf + g4*xf_t_yf);
                                int i_b = Fmath.round(255f*omxf_t_omyf + b2*xf_t_omyf + 255f*omxf_t_yf + b4*xf_t_yf);
                                int i_a;
                                if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                    i_a = 255;
                                else
                                    i_a = 0;
                                newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                }
                            else
                                if ((xint>=0) && (yint>=0) && (xint+1 == initImg.X()) && (yint+1 < initImg.Y())){
                                    int value1 = oldPixels[yint*initwidth+xint];
                                    int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                    int r1 = (value1&0x00FF0000)>>16;
                                    int g1 = (value1&0x0000FF00)>>8;
                                    int b1 = value1&0x000000FF;
    
                                    int value3 = oldPixels[(yint+1)*initwidth+xint];
                                    int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                    int r3 = (value3&0x00FF0000)>>16;
                                    int g3 = (value3&0x0000FF00)>>8;
                                    int b3 = value3&0x000000FF;
    
                                    int i_r = Fmath.round(r1*omxf_t_omyf + 255f*xf_t_omyf + r3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_g = Fmath.round(g1*omxf_t_omyf + 255f*xf_t_omyf + g3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_b = Fmath.round(b1*omxf_t_omyf + 255f*xf_t_omyf + b3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_a;
                                    if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                        i_a = 255;
                                    else
                                        i_a = 0;
                                    newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                    }
                                else
                                    if ((xint>=0) && (yint>=0) && (xint+1 < initImg.X()) && (yint+1 == initImg.Y())){
                                        int value1 = oldPixels[yint*initwidth+xint];
                                        int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                        int r1 = (value1&0x00FF0000)>>16;
                                        int g1 = (value1&0x0000FF00)>>8;
                                        int b1 = value1&0x000000FF;
    
                                        int value2 = oldPixels[yint*initwidth+(xint+1)];
                                        int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                        int r2 = (value2&0x00FF0000)>>16;
                                        int g2 = (value2&0x0000FF00)>>8;
                                        int b2 = value2&0x000000FF;
    
                                        int i_r = Fmath.round(r1*omxf_t_omyf + r2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_g = Fmath.round(g1*omxf_t_omyf + g2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_b = Fmath.round(b1*omxf_t_omyf + b2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_a;
                                        if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                            i_a = 255;
                                        else
                                            i_a = 0;
                                        newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                        }
    
                                    else // outside of the source image: transparent white
                                        newPixels[y*newImg.X()+x] = (0x00FFFFFF);
    
                } // end of the for loops
    
            // Returned in clip-box coordinates; topLeft is not written by this method.
            return newImg;
            } finally {
                    // Restores the priority saved on entry, even after an exception.
                    Util.setThisThreadPriority(currentPriority);
                }
    }

    /**
     * Iterates through the image pixels, and replaces every pixel whose color is pure white
     *   (0xFFFFFF, whatever its alpha) with opaque near-white (pixel value 0xFFFEFEFE).
     */
    public void conditionPhotographicWhite() {
        // Any pixel whose RGB is exactly white, whatever its alpha, becomes opaque 0xFFFEFEFE, so
        // later tests for exact white, such as setWhitePixelsToTransparent, no longer match it.
        for(int i=0; i<m_i_pixels.length; i++) {
            if ((m_i_pixels[i]&0x00FFFFFF) == 0x00FFFFFF) 
                m_i_pixels[i] = 0xFFFEFEFE;
            }
    }

    /**
     * Iterates through the image pixels, and sets every pixel with zero alpha
     *  (i.e. pixel value 0x00??????) to transparent white (pixel value 0x00FFFFFF).
     */
    public void setTransparentPixelsTo0255255255() {
        for(int i=0; i<m_i_pixels.length; i++) {
            // Only alpha exactly 0 counts; the RGB of such pixels is normalized to white.
            if ((m_i_pixels[i]&0xFF000000) == 0) 
                m_i_pixels[i] = 0x00FFFFFF;
            }
    }



	/**
	 * Returns a new h-by-w image. Direction 1 sends source (x, y) to (y, w-1-x), a
	 * counter-clockwise turn that moves the top-right corner to the top-left; any other value
	 * sends (x, y) to (h-1-y, x), a clockwise turn.
	 */
	public AlphaColorImage2 rotate90(int direction) {
		int w = X();
		int h = Y();
		int[] this_data = getData();
		int[] rotated_data = new int[w*h];
		
		// On a 3x2 image with direction 1, source (2, 0) lands at rotated index 0.
		if (direction == 1) 		// scan down pixels (x) first so that put at top right of rotated image.
			for(int y=0, xr=0; y<h; y++, xr++)
				for(int x=0, yr=w-1; x<w; x++, yr--)
					rotated_data[yr*m_i_height+xr] = this_data[y*m_i_width+x];
		else
			for(int y=0, xr=h-1; y<h; y++, xr--)
				for(int x=0, yr=0; x<w; x++, yr++)
					rotated_data[yr*m_i_height+xr] = this_data[y*m_i_width+x];
					
		// The width and height swap in the result.
		return new AlphaColorImage2(rotated_data, h, w);
		}
    /**
     * Given an affine transform and a width/height, this method outputs the bounding box for the new
     * area once the width x height rectangle is transformed by the affine transform.
     */
    private static BoundingBox getNewBounds(float width, float height, AffineTransform m_total_Transform) {
        // The four corners of the rectangle, as interleaved x, y pairs.
        float[] pts = {0f,0f, 0f,height, width,height, width,0f};

        // Transforms all four points in place.
        m_total_Transform.transform(pts,0,pts,0,4);
        float minX = Math.min(Math.min(Math.min(pts[0],pts[2]),pts[4]),pts[6]);
        float maxX = Math.max(Math.max(Math.max(pts[0],pts[2]),pts[4]),pts[6]);
        float minY = Math.min(Math.min(Math.min(pts[1],pts[3]),pts[5]),pts[7]);
        float maxY = Math.max(Math.max(Math.max(pts[1],pts[3]),pts[5]),pts[7]);

        return new BoundingBox(minX,minY,maxX,maxY);
    }

    /**
    Outputs the bounding box of a width x height rectangle once it is transformed by the
    four-point transform.
    */
    private static BoundingBox getNewBounds(float width, float height, FourPointTransform fptParams){

        // The same corner-bounds computation as the affine overload, through the four-point
        // transform.
        float[] pts = {0f,0f, 0f,height, width,height, width,0f};

        // Overwrites pts with the transformed corners.
        fptParams.transformPoints(4,pts,pts);
        float minX = Math.min(Math.min(Math.min(pts[0],pts[2]),pts[4]),pts[6]);
        float maxX = Math.max(Math.max(Math.max(pts[0],pts[2]),pts[4]),pts[6]);
        float minY = Math.min(Math.min(Math.min(pts[1],pts[3]),pts[5]),pts[7]);
        float maxY = Math.max(Math.max(Math.max(pts[1],pts[3]),pts[5]),pts[7]);

        return new BoundingBox(minX,minY,maxX,maxY);

        }
	
	/** returns quantized colortable of max_colors without regard to the visual value. */
	public int[] quantize(int max_colors) {
		// Delegates to Quantize with this image's live pixel array.
		return Quantize.quantizeImage(m_i_pixels, max_colors);
		}
		
    /** prints the lightness and chroma measures of each color table entry to the debug output
     */
    public static void printColorTableWhiteness(int[] color_table, int[] color_table_pixel_count) {
		// color_table_pixel_count must be at least as long as color_table.
		int size = color_table.length;
        for (int i=0; i<size; i++) {
			int val = color_table[i];
			int r = (val&0x00ff0000) >> 16;
			int g = (val&0x0000ff00) >> 8;
			int b = (val&0x000000ff);
		
			// if you treat rgb as a length, then normalize unit(rgb) if you
			// want to constrain the set points to the unit circle
			float fr = r;
			float fg = g;
			float fb = b;
			// A plain channel sum next to a luma using the same weights as rgbToY.
			float straight_lightness = (fr+fg+fb);
        	float weighted_lightness = (0.299f*fr + 0.585f*fg + 0.115f*fb);
			// For black the length is 0, so the normalized values printed below are NaN.
			float v_length = Fmath.sqrt(fr*fr+fg*fg+fb*fb);
			
			// The same u and v weights as rgbToUV.
			float u = (fr*-0.17f+fg*-0.34f+fb*0.507f);
			float v = (fr*0.51f+fg*-0.43f+fb*-0.08f);
			
			DebugOutput.println( "i: " + i + 
								 " rgb: (" + r + ", " + g + ", " + b + ")" +
								 " + (" + fr/v_length + ", " + fg/v_length + ", " + fb/v_length + ")" +
								 "   " +
								 " uv: (" + u + ", " + v + ") " +
								 straight_lightness + "   " + weighted_lightness
								 + "  pixel_count: " + color_table_pixel_count[i]);
			}
		} 
		
	/**
	 * creates a copy of this aci2 that keeps each pixel's lightness and alpha but
	 * puts the given U & V chroma on every pixel.
	 */
	public AlphaColorImage2 returnACI2MatchingLightnessButWithFixedHue(float new_u, float new_v) {	
		// Builds a new image; this one is not changed.
		int[] from_data = getData();
		int width = getWidth(); int height = getHeight();
		int size = width * height; 
		int[] new_data = new int[size];
		for(int i=0; i<size; i++) {
			int rgb_val = from_data[i];
			
			int a = (rgb_val&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
			float r = (rgb_val&0x00ff0000) >> 16;
			float g = (rgb_val&0x0000ff00) >> 8;
			float b = (rgb_val&0x000000ff);
			
			// y = .299*R + .587*G + .114*B
			// u = -0.147*R + -0.289*G + 0.436*B
			// v = 0.615*R + -.515*G + -.1*B
			float y = (0.299f*r + 0.585f*g + 0.115f*b);
		
			// These factors rebuild RGB from luma plus the requested chroma: red depends only on
			// v, blue only on u, green on both.
			float r_adjust = 1.375f;
			float g_u_adjust = -0.34375f;
			float g_v_adjust = -0.703125f;
			float b_adjust = 1.734375f;
			// Truncated, then clamped to 0 to 255: y 100 with new_v 20 gives 127.5, stored as 127.
			int new_r = Fmath.max(0,Fmath.min(255,(int) (y + r_adjust*new_v)));
			int new_g = Fmath.max(0,Fmath.min(255,(int) (y + g_u_adjust*new_u + g_v_adjust*new_v)));
			int new_b = Fmath.max(0,Fmath.min(255,(int) (y + b_adjust*new_u)));
			// Each pixel keeps its original alpha.
			int fixed_hue_rgb_val = (a<<24) + (new_r<<16)+(new_g<<8)+(new_b);
			new_data[i] = fixed_hue_rgb_val; 
			}
		
		return new AlphaColorImage2(new_data, width, height);
		}		


	/**
	 * Hue difference functions evaluate, for each
	 * pixel, the difference between the hue at the
	 * pixel and the target hue
	 */
	public AlphaColorImage2 hueDifference(final float target_u,
			                                  final float target_v) {
    // Builds an opaque grey image whose level grows with each pixel's chroma distance from
    // (target_u, target_v).
    int[] from_data = getData();
		int width = getWidth();
		int height = getHeight();
    int size = width * height;

		int[] new_data = new int[size];
    for (int i=0; i<size; i++) {
			int rgb_val = from_data[i];
      int a = (rgb_val & 0xff000000) >>> 24;
      float r = (rgb_val & 0x00ff0000) >> 16;
      float g = (rgb_val & 0x0000ff00) >> 8;
      float b = (rgb_val & 0x000000ff);

			// The same u and v weights as rgbToUV.
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			// The distance between the target chroma and the pixel's chroma.
			float uv_dist = Geometry.twoPointDistance(target_u, target_v, u, v);
			// An exact hue match gives grey 128 rather than 0; a distance of 40.7 gives 168, and
			// 127 or more saturates at 255.
			int uvd = Fmath.min(255, 128+(int)uv_dist);
			int out = new_data[i] = 0xff000000 + (uvd<<16) + (uvd<<8) + uvd;
		}
		return new AlphaColorImage2(new_data, width, height);
	}

	/**
	 * The byte variant inverts the scale: a close hue gives a high value, and boost_factor
	 * controls how fast it falls off.
	 */
	public byte[] hueDifference(final float target_u,
			                        final float target_v,
															final float boost_factor) {
    int[] from_data = getData();
		int width = getWidth();
		int height = getHeight();
    int size = width * height;

		byte[] result = new byte[size];
    for (int i=0; i<size; i++) {
			int rgb_val = from_data[i];
      int a = (rgb_val & 0xff000000) >>> 24;
      float r = (rgb_val & 0x00ff0000) >> 16;
      float g = (rgb_val & 0x0000ff00) >> 8;
      float b = (rgb_val & 0x000000ff);

			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			float uv_dist = Geometry.twoPointDistance(target_u, target_v, u, v);
			// 255 minus the scaled distance, clipped to 0 to 255: distance 50 with boost 3 gives
			// 105.
			float difference = 255.f - uv_dist*boost_factor;
			// clip negative differences to zero
			result[i] = (byte)Fmath.min(255, Fmath.max(0,Fmath.round(difference)));
		}
		return result;
	}

	/**
	 * Returns a copy in which pixels whose chroma lies farther than the threshold from the target
	 * get alpha 0 but keep their RGB.
	 */
	public AlphaColorImage2
	  makeHighHueDifferencePointsTransparent(final float target_u,
			                                     final float target_v,
																		   final float uv_difference_threshold) {
    int[] from_data = getData();
		int width = getWidth();
		int height = getHeight();
    int size = width * height;

		int[] result_data = new int[size];
    for (int i=0; i<size; i++) {
			int rgb_val = from_data[i];
      int a = (rgb_val & 0xff000000) >>> 24;
      float r = (rgb_val & 0x00ff0000) >> 16;
      float g = (rgb_val & 0x0000ff00) >> 8;
      float b = (rgb_val & 0x000000ff);

			float y = 0.299f*r + 0.585f*g + 0.115f*b;
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			float uv_dist = Geometry.twoPointDistance(target_u, target_v, u, v);
			// Pixels at exactly the threshold distance stay as they are.
			if (uv_dist > uv_difference_threshold) {
				rgb_val &= 0x00ffffff;
			}
			result_data[i] = rgb_val;
		}
		return new AlphaColorImage2(result_data, width, height);
	}

	public void
	  makeHighHueDifferencePointsTransparent(final float[] yuv_estimate,
			                                     final float uv_difference_threshold,
																		   final float lightness_ratio_threshold,
																		   AlphaColorImage2 aci2_result) {
		// Unpacks yuv_estimate in the y, u, v order that estimateWhiteByQuantizing produces.
		makeHighHueDifferencePointsTransparent(yuv_estimate[0],
				                                   yuv_estimate[1],
																					 yuv_estimate[2],
																					 uv_difference_threshold,
																					 lightness_ratio_threshold,
																					 aci2_result);
	}

	public AlphaColorImage2
	  makeHighHueDifferencePointsTransparent(final float[] yuv_estimate,
			                                     final float uv_difference_threshold,
																		   final float lightness_ratio_threshold) {
		// A zero-filled array wrapped without copying; every slot is written by the call below.
		int[] res_data = new int[m_i_width * m_i_height];
		AlphaColorImage2 aci2_result = new AlphaColorImage2(res_data,
				                                                m_i_width,
																												m_i_height);
		makeHighHueDifferencePointsTransparent(yuv_estimate[0],
				                                   yuv_estimate[1],
																					 yuv_estimate[2],
																					 uv_difference_threshold,
																					 lightness_ratio_threshold,
																					 aci2_result);
		return aci2_result;
	}
	
	
	/**
	 * makes transparent all pixels whose hue differs from a presumed
	 * hue by more than uv_difference_threshold, or whose brightness
	 * relative to target_y is below lightness_ratio_threshold.  The
	 * presumed hue is (target_u, target_v) at brightness target_y,
	 * scaled according to the point's brightness relative to target_y.
	 */
	public void
	  makeHighHueDifferencePointsTransparent(final float target_y,
			                                     final float target_u,
			                                     final float target_v,
																		   final float uv_difference_threshold,
																		   final float lightness_ratio_threshold,
																		   final AlphaColorImage2 aci2_result) {
    // aci2_result must hold at least width*height pixels; it may be this image itself.
    int[] from_data = getData();
		int[] result_data = aci2_result.getData();

		int width = getWidth();
		int height = getHeight();
    int size = width * height;

    for (int i=0; i<size; i++) {
			int rgb_val = from_data[i];
      int a = (rgb_val & 0xff000000) >>> 24;
      float r = (rgb_val & 0x00ff0000) >> 16;
      float g = (rgb_val & 0x0000ff00) >> 8;
      float b = (rgb_val & 0x000000ff);

			float y = 0.299f*r + 0.585f*g + 0.115f*b;
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			// Scales the target chroma by the pixel's luma relative to target_y: target_y 200 and
			// y 100 give 0.5, turning a target of (10, -6) into (5, -3). A target_y of 0 gives an
			// infinite or NaN factor.
			float saturation_scaling_factor = y/target_y;
			float scaled_target_u = target_u * saturation_scaling_factor;
			float scaled_target_v = target_v * saturation_scaling_factor;

			float uv_dist = Geometry.twoPointDistance(scaled_target_u,
																			          scaled_target_v,
                                                u,
																								v);
			// Either condition alone clears alpha, so a pixel much darker than the target is
			// cleared even with a matching hue.
			if ((uv_dist > uv_difference_threshold) ||
					(saturation_scaling_factor < lightness_ratio_threshold)) {
				rgb_val &= 0x00ffffff;
			}
			result_data[i] = rgb_val;
		}
	}

	
	/**
	 * makes transparent all pixels whose hue differs from a presumed
	 * hue by more than uv_difference_threshold, or whose brightness
	 * relative to the white estimate is below lightness_ratio_threshold.
	 * The presumed hue is taken per pixel from aci2_prior_white_estimate,
	 * scaled according to the point's brightness relative to that estimate.
	 */
	public AlphaColorImage2
	  makeHighHueDifferencePointsTransparent(AlphaColorImage2 aci2_prior_white_estimate,
			                                     final float uv_difference_threshold,
																		   final float lightness_ratio_threshold) {
    // The white estimate must be the same size as this image; it supplies a separate target for
    // every pixel.
    int[] from_data = getData();
    int[] white_estimate_data = aci2_prior_white_estimate.getData();

		int width = getWidth();
		int height = getHeight();
    int size = width * height;

		int[] result_data = new int[size];

    for (int i=0; i<size; i++) {
			int rgb_val = from_data[i];
      float r = (rgb_val & 0x00ff0000) >> 16;
      float g = (rgb_val & 0x0000ff00) >> 8;
      float b = (rgb_val & 0x000000ff);

			float y = 0.299f*r + 0.585f*g + 0.115f*b;
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			// The estimate's RGB gives the target, and its alpha is ignored here.
			int white_estimate_val = white_estimate_data[i];
      float white_estimate_r = (white_estimate_val & 0x00ff0000) >> 16;
      float white_estimate_g = (white_estimate_val & 0x0000ff00) >> 8;
      float white_estimate_b = (white_estimate_val & 0x000000ff);

			// Target luma and chroma come from the estimate pixel at the same index.
			float target_y = 0.299f*white_estimate_r + 0.585f*white_estimate_g + 0.115f*white_estimate_b;
			float target_u = white_estimate_r*(-.17f) + white_estimate_g*(-.34f) + white_estimate_b*(0.507f);
			float target_v = white_estimate_r*(.51f)  + white_estimate_g*(-.43f) + white_estimate_b*(-.08f);

			// The same luma-ratio scaling as the fixed-target variant; an estimate pixel with zero
			// luma gives an infinite or NaN factor.
			float saturation_scaling_factor = y/target_y;
			float scaled_target_u = target_u * saturation_scaling_factor;
			float scaled_target_v = target_v * saturation_scaling_factor;

			float uv_dist = Geometry.twoPointDistance(scaled_target_u,
																			          scaled_target_v,
                                                u,
																								v);
			if ((uv_dist > uv_difference_threshold) ||
					(saturation_scaling_factor < lightness_ratio_threshold)) {
				rgb_val &= 0x00ffffff;
			}
			result_data[i] = rgb_val;
		}
		return new AlphaColorImage2(result_data, width, height);
	}


	/**
	 * Returns, per pixel, max(0, white luma minus smoothed luma), where the white luma is read
	 * from the alpha channel of aci2_white_estimate.
	 */
	public byte[] smoothedYDiffFromWhiteY(AlphaColorImage2 aci2_white_estimate) {
		int size = m_i_width * m_i_height;
		byte[] smoothed_y_array = new byte[size];

		// Transparent pixels become luma 255, so they contribute no darkness.
		byte[] y_array = rgbToY();

		// Smooths into a separate array, since the smoother needs unmodified neighbours.
		threeByThreeSmooth(y_array, smoothed_y_array, m_i_width, m_i_height);
		// Overwrites the smoothed array in place with the difference.
		byteArrayDiffFromAlpha(smoothed_y_array, aci2_white_estimate);
		return smoothed_y_array;
	}

	/**
	 * Like smoothedYDiffFromWhiteY, but strictDiffFromWhite2 also reads this image's unsmoothed
	 * RGB, and the result combines luma and chroma differences.
	 */
	public byte[] strictDiffFromWhiteSmoothedAndNot(AlphaColorImage2 aci2_white_estimate) {
		int size = m_i_width * m_i_height;
		byte[] smoothed_y_array = new byte[size];

		byte[] y_array = rgbToY();

		threeByThreeSmooth(y_array, smoothed_y_array, m_i_width, m_i_height);
		// Writes into smoothed_y_array in place, which is then returned.
		strictDiffFromWhite2(this, smoothed_y_array, aci2_white_estimate);
		return smoothed_y_array;
	}

	/**
	 * Averages each pixel with its neighbors
	 * It uses the following kernel (divided by 10):
	   +-----+-----+-----+
		 |  1  |  1  |  1  |
		 +-----+-----+-----+
		 |  1  |  2  |  1  |
		 +-----+-----+-----+
		 |  1  |  1  |  1  |
		 +-----+-----+-----+
	 */
	public void threeByThreeSmooth() {
		// Border pixels are copied unchanged; each interior channel gets the weighted 3x3 average
		// described above, and the array is replaced at the end.
		int widthm1 = m_i_width - 1;
		int heightm1 = m_i_height - 1;
		int[] smoothed = new int[m_i_width*m_i_height];

    // first left and right columns:
    int sm_l_index = 0;
    int sm_r_index = m_i_width - 1;
    // The first and last columns are copied as they are.
    for (int y=0; y<m_i_height; y++) {
      smoothed[sm_l_index] = m_i_pixels[sm_l_index];
      smoothed[sm_r_index] = m_i_pixels[sm_r_index];
			sm_l_index += m_i_width;
			sm_r_index += m_i_width;
		}

    // first top and bottom rows:
    int sm_t_index = 0;
    int sm_b_index = (m_i_height - 1) * m_i_width;
    // The first and last rows are copied as they are.
    for (int x=0; x<m_i_width; x++) {
      smoothed[sm_t_index] = m_i_pixels[sm_t_index];
      smoothed[sm_b_index] = m_i_pixels[sm_b_index];
			sm_t_index++;
			sm_b_index++;
		}

    int t_index, b_index, c_index;

		// all the rest:
    for (int y_center=1; y_center<heightm1; y_center++) {
      // Indices start one left of column 1 because they are incremented before use.
      t_index = (y_center-1)*m_i_width;
      c_index = y_center*m_i_width;
      b_index = (y_center+1)*m_i_width;
      for (int x=1; x<widthm1; x++) {
				t_index++;
				c_index++;
				b_index++;
        // The sums named r, g and b read bits 0-7, 8-15 and 16-23, and the packing below puts each
        // back into the same bits, so every channel stays where it was.
        int r_sum = (m_i_pixels[t_index-1] & 0xff) +
				  (m_i_pixels[c_index-1] & 0xff) +
					(m_i_pixels[b_index-1] & 0xff) +

					(m_i_pixels[t_index] & 0xff) +
					2*(m_i_pixels[c_index] & 0xff) +
					(m_i_pixels[b_index] & 0xff) +

					(m_i_pixels[t_index+1] & 0xff) +
					(m_i_pixels[c_index+1] & 0xff) +
					(m_i_pixels[b_index+1] & 0xff);
				// The weights total 10, so the largest sum is 2550 and the average never passes
				// 255; the min is a cap.
				int r_ave = Fmath.min(255, r_sum/10);

        int g_sum = ((m_i_pixels[t_index-1] >> 8) & 0xff) +
				  ((m_i_pixels[c_index-1] >> 8) & 0xff) +
					((m_i_pixels[b_index-1] >> 8) & 0xff) +

					((m_i_pixels[t_index] >> 8) & 0xff) +
					2*((m_i_pixels[c_index] >> 8) & 0xff) +
					((m_i_pixels[b_index] >> 8) & 0xff) +

					((m_i_pixels[t_index+1] >> 8) & 0xff) +
					((m_i_pixels[c_index+1] >> 8) & 0xff) +
					((m_i_pixels[b_index+1] >> 8) & 0xff);
				int g_ave = Fmath.min(255, g_sum/10);

        int b_sum = ((m_i_pixels[t_index-1] >> 16) & 0xff) +
				  ((m_i_pixels[c_index-1] >> 16) & 0xff) +
					((m_i_pixels[b_index-1] >> 16) & 0xff) +

					((m_i_pixels[t_index] >> 16) & 0xff) +
					2*((m_i_pixels[c_index] >> 16) & 0xff) +
					((m_i_pixels[b_index] >> 16) & 0xff) +

					((m_i_pixels[t_index+1] >> 16) & 0xff) +
					((m_i_pixels[c_index+1] >> 16) & 0xff) +
					((m_i_pixels[b_index+1] >> 16) & 0xff);
				int b_ave = Fmath.min(255, b_sum/10);

				// The output is always opaque, whatever the input alpha.
				int val = 0xff000000 | (b_ave<<16) | (g_ave<<8) | (r_ave);
				// Prints the sums for pixel (100, 100) for diagnosis.
				if ((x==100) && (y_center==100)) {
				  DebugOutput.println(" r_sum: "+r_sum+" r_ave: "+r_ave+
															" g_sum: "+g_sum+" g_ave: "+g_ave+
															" b_sum: "+b_sum+" b_ave: "+b_ave+
															" val: "+val);
				}
				smoothed[c_index] = val;
			}
		}
		// Replaces the array: any array obtained earlier from getData, or a raster wrapping it, no
		// longer belongs to this image.
		m_i_pixels = smoothed;
    m_cachedAwtImageSource = null;
  }

	/**
	 * The byte version uses equal weights of 1 over nine pixels, unlike the instance version's
	 * doubled centre.
	 */
	public static void threeByThreeSmooth(byte[] orig, byte[] smoothed, int width, int height) {
		int widthm1 = width - 1;
		int heightm1 = height - 1;

    // first left and right columns:
    int sm_l_index = 0;
    // orig and smoothed must be different arrays, because every interior pixel reads original
    // neighbours that in-place writes would already have replaced.
    int sm_r_index = width - 1;
    for (int y=0; y<height; y++) {
      smoothed[sm_l_index] = orig[sm_l_index];
      smoothed[sm_r_index] = orig[sm_r_index];
			sm_l_index += width;
			sm_r_index += width;
		}

    // first top and bottom rows:
    int sm_t_index = 0;
    int sm_b_index = (height-1) * width;
    for (int x=0; x<width; x++) {
      smoothed[sm_t_index] = orig[sm_t_index];
      smoothed[sm_b_index] = orig[sm_b_index];
			sm_t_index++;
			sm_b_index++;
		}

    int t_index, b_index, c_index;

		// all the rest:
    for (int y_center=1; y_center<heightm1; y_center++) {
      t_index = (y_center-1)*width;
      c_index = y_center*width;
      b_index = (y_center+1)*width;
      for (int x=1; x<widthm1; x++) {
				t_index++;
				c_index++;
				b_index++;
        int sum = (orig[t_index-1] & 0xff) +
				  (orig[c_index-1] & 0xff) +
					(orig[b_index-1] & 0xff) +

					(orig[t_index] & 0xff) +
					(orig[c_index] & 0xff) +
					(orig[b_index] & 0xff) +

					(orig[t_index+1] & 0xff) +
					(orig[c_index+1] & 0xff) +
					(orig[b_index+1] & 0xff);
				// A sum of nine bytes divided by nine stays within 0 to 255.
				int ave = sum/9;
				smoothed[c_index] = (byte)ave;
			}
		}
	}

  /**
   * Where a pixel is darker than both its vertical and both its
	 * horizontal neighbours, replaces it with the median of its 3x3
	 * neighbourhood; otherwise copies it unchanged.
	 */
	public static void absPixelDeviationFromSurround(byte[] orig, byte[] result, int width, int height) {
		// v and h are the smaller drops from each pair of opposite neighbours down to the centre.
		// With t=200, b=180, c=100, l=150 and r=160, v is 80 and h is 50, so the pixel is replaced
		// by the median.
		int widthm1 = width - 1;
		int heightm1 = height - 1;

		int[] pixel_value_array = new int[9];
		int[] sorted_pixel_value_array = new int[9];

    // first left and right columns:
    int sm_l_index = 0;
    int sm_r_index = width - 1;
    for (int y=0; y<height; y++) {
      result[sm_l_index] = orig[sm_l_index];
      result[sm_r_index] = orig[sm_r_index];
			sm_l_index += width;
			sm_r_index += width;
		}

    // first top and bottom rows:
    int sm_t_index = 0;
    int sm_b_index = (height-1) * width;
    for (int x=0; x<width; x++) {
      result[sm_t_index] = orig[sm_t_index];
      result[sm_b_index] = orig[sm_b_index];
			sm_t_index++;
			sm_b_index++;
		}

    int t_index, b_index, c_index;

    for (int y_center=1; y_center<heightm1; y_center++) {
      t_index = (y_center-1)*width;
      c_index = y_center*width;
      b_index = (y_center+1)*width;
      for (int x=1; x<widthm1; x++) {
				t_index++;
				c_index++;
				b_index++;
        int t = (orig[t_index] & 0xff);
        int l = (orig[c_index-1] & 0xff);
        int c = (orig[c_index] & 0xff);
        int r = (orig[c_index+1] & 0xff);
        int b = (orig[b_index] & 0xff);

				int v = 0, h = 0;
				// Both vertical neighbours must be strictly brighter than the centre.
				if ((t - c > 0) && (b - c > 0)) {
					v = Fmath.min(t-c, b-c);
				}

				if ((l - c > 0) && (r - c > 0)) {
					h = Fmath.min(l-c, r-c);
				}

				// Only a pixel that is a local dark point both vertically and horizontally is
				// replaced.
				if ((v > 0) && (h > 0)) {
					pixel_value_array[0] = t;
					pixel_value_array[1] = l;
					pixel_value_array[2] = c;
					pixel_value_array[3] = r;
					pixel_value_array[4] = b;
          pixel_value_array[5] = orig[t_index-1] & 0xff;
          pixel_value_array[6] = orig[t_index+1] & 0xff;
          pixel_value_array[7] = orig[b_index-1] & 0xff;
          pixel_value_array[8] = orig[b_index+1] & 0xff;
					result[c_index] = medianOfValues(pixel_value_array,
							                             sorted_pixel_value_array);
				}
				else {
					result[c_index] = (byte)c;
				}
			}
		}
	}
	
	/**
	 * A sub-optimal sort algorithm.  Fine for short (and nearly
	 * sorted) arrays
	 */
	public static byte medianOfValues(final int[] pixel_value_array,
			                              int[] sorted_pixel_value_array) {
		// Sorts descending into the scratch array and returns the middle entry; for nine values
		// index 4, the fifth largest, is the median.
		int size = pixel_value_array.length;
		for (int i=0; i<size; i++) {
			sorted_pixel_value_array[i] = -1;
		}
		for (int i=0; i<size; i++) {
			int val = pixel_value_array[i];
			// Slot i still holds the -1 sentinel, and every value is at least 0, so each value
			// finds a place.
			for (int si=0; si<=i; si++) {
				if (val > sorted_pixel_value_array[si]) {
					// insert the value at this point:
					for (int sr=i; sr>si; sr--)
						sorted_pixel_value_array[sr] = sorted_pixel_value_array[sr-1];
					sorted_pixel_value_array[si] = val;
					break;
				}
			}
		}
		// Values are 0 to 255, so the byte cast keeps the median's bits.
		return (byte)(sorted_pixel_value_array[size/2] & 0xff);
	}
					

	/**
	 * Replaces each byte with max(0, white luma minus byte), taking the white luma from the
	 * estimate's alpha channel and the size from the estimate.
	 */
	public static void byteArrayDiffFromAlpha(byte[] smoothed_y_array, AlphaColorImage2 aci2_white_estimate) {
    int width = aci2_white_estimate.getWidth();
    int height = aci2_white_estimate.getHeight();
    int size = width * height;
		int[] aci2_data = aci2_white_estimate.getData();
    for (int i=0; i<size; i++) {
      int argb_val = aci2_data[i];
      // The alpha byte is read unsigned as the white luma.
      int white_y = (argb_val & 0xff000000) >>> 24;
			int sm = smoothed_y_array[i] & 0xff;
			// White 230 with smoothed 90 gives 140; a smoothed value above white clamps to 0.
			smoothed_y_array[i] = (byte)Fmath.max(0,
				                                    white_y - sm);
		}
	}
	
	/**
	 * Per pixel, the smaller of the largest per-channel drop below white and the smoothed luma
	 * drop below the white luma in the estimate's alpha.
	 */
	public static void strictDiffFromWhite(final AlphaColorImage2 aci2,
			                                      byte[] smoothed_y_array,
																						final AlphaColorImage2 aci2_white_estimate) {
    int width = aci2_white_estimate.getWidth();
    int height = aci2_white_estimate.getHeight();
    int size = width * height;
		int[] aci2_data = aci2.getData();
		int[] aci2_white_data = aci2_white_estimate.getData();
    for (int i=0; i<size; i++) {
			int white_argb_val = aci2_white_data[i];
      int white_y = (white_argb_val & 0xff000000) >>> 24;
      int white_r = (white_argb_val & 0x00ff0000) >> 16;
      int white_g = (white_argb_val & 0x0000ff00) >> 8;
      int white_b = (white_argb_val & 0x000000ff);

      int argb_val = aci2_data[i];
      int r = (argb_val & 0x00ff0000) >> 16;
      int g = (argb_val & 0x0000ff00) >> 8;
      int b = (argb_val & 0x000000ff);

			int r_diff = white_r - r;
			int g_diff = white_g - g;
			int b_diff = white_b - b;
			// White (230, 220, 210) against pixel (100, 150, 200) gives channel drops 130, 70 and
			// 10, so 130.
			int max_rgb_diff = Fmath.max(0, Fmath.max(r_diff, Fmath.max(g_diff, b_diff)));

			int sm = smoothed_y_array[i] & 0xff;
			int smoothed_diff = Fmath.max(0,
				                            white_y - sm);
			// With a smoothed drop of 80, the result is min(130, 80) = 80.
			smoothed_y_array[i] = (byte)Fmath.min(max_rgb_diff, smoothed_diff);
		}
	}

	/**
	 * Static and shared by every caller: changing it affects every later strictDiffFromWhite2 call
	 * in the JVM.
	 */
	public static float m_uv_booster = 0.75f;
	public static void setUVBooster(float val) {
		m_uv_booster = val;
	}
	/**
	 * Static and shared, like m_uv_booster.
	 */
	public static float m_y_booster = 0.4f;
	public static void setYBooster(float val) {
		m_y_booster = val;
	}
	public static int tell_i = -1;
	public static void setTellI(int val) {
		tell_i = val;
	}
	
	/**
	 * Per pixel, the maximum of the boosted chroma distance (capped at 255) and m_y_booster times
	 * the smaller of the raw and smoothed luma drops below the white luma held in the estimate's
	 * alpha.
	 */
	public static void strictDiffFromWhite2(final AlphaColorImage2 aci2,
			                                      byte[] smoothed_y_array,
																						final AlphaColorImage2 aci2_white_estimate) {
    int width = aci2_white_estimate.getWidth();
    int height = aci2_white_estimate.getHeight();
    int size = width * height;
		int[] aci2_data = aci2.getData();
		int[] aci2_white_data = aci2_white_estimate.getData();
    for (int i=0; i<size; i++) {
			int white_argb_val = aci2_white_data[i];
      int white_y = (white_argb_val & 0xff000000) >>> 24;
      int white_r = (white_argb_val & 0x00ff0000) >> 16;
      int white_g = (white_argb_val & 0x0000ff00) >> 8;
      int white_b = (white_argb_val & 0x000000ff);

			float white_u = white_r*(-.17f) + white_g*(-.34f) + white_b*(0.507f);
			float white_v = white_r*(.51f)  + white_g*(-.43f) + white_b*(-.08f);


      int argb_val = aci2_data[i];
      int r = (argb_val & 0x00ff0000) >> 16;
      int g = (argb_val & 0x0000ff00) >> 8;
      int b = (argb_val & 0x000000ff);

			float y = 0.299f*r + 0.585f*g + 0.115f*b;
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			// A white alpha of 0 makes the factor infinite or NaN.
			float saturation_scaling_factor = y/white_y;
			float scaled_target_u = white_u * saturation_scaling_factor;
			float scaled_target_v = white_v * saturation_scaling_factor;

			// A chroma distance of 40 with the default booster of 0.75 gives 30.
			float uv_dist = Fmath.min(255.0f,
				       m_uv_booster * Geometry.twoPointDistance(scaled_target_u,
																									scaled_target_v,
                                                  u,
																								  v));

			// White luma 220 and pixel luma 120 give a raw drop of 100; a smoothed luma of 100
			// gives 120, so the default 0.4 booster yields 40.
			float y_diff = Fmath.max(0.f, white_y - y);
			int sm_y = smoothed_y_array[i] & 0xff;
			int smoothed_y_diff = Fmath.max(0, white_y - sm_y);

			// max(30, 40) = 40 is stored; values above 127 become negative bytes, which readers
			// recover with & 0xFF.
			smoothed_y_array[i] = (byte)Fmath.max(uv_dist,
				       m_y_booster * Fmath.min(y_diff, smoothed_y_diff));
		}
	}

  /**
   * Static copies of the most recent quantization result, overwritten by each quantizing call on
   * any instance.
   */
  public static int[] last_color_table;
  public static int[] last_table_count;

  public void thresholdSetWhitePixelsTransparent() {
    // Uses this instance's transparency threshold, 225 unless it was changed.
    thresholdSetWhitePixelsTransparent(m_i_transform_image_transparency_threshold);
  }


    /** For images where the background is nearly uniform.
        Sets all pixels whose average RGB value is at least RGB_sum_threshold to transparent */
    public void thresholdSetWhitePixelsTransparent(int RGB_sum_threshold) {
        // Clears alpha but keeps RGB on every pixel whose channel average is at or above the
        // threshold.
        int size=m_i_pixels.length;

        int threshold_times_three=RGB_sum_threshold*3;
        for(int i=0; i<size; ++i) {
            int val=m_i_pixels[i];
            // Compare the RGB sum against three times the threshold
            int rr=(val&0x00FF0000)>>16;
            int gg=(val&0x0000FF00)>>8;
            int bb=(val&0x000000FF);
            int grey=rr+gg+bb;
            // With threshold 225, a sum of 675 or more clears alpha.
            if(grey>=threshold_times_three) {
                val=(val&0x00FFFFFF);
                m_i_pixels[i]=val;
            }
        }
	
    }

    // Sets pixels whose approximate luma is at least Y_threshold to transparent
    public void thresholdSetWhiteYPixelsTransparent(int Y_threshold) {
        // The same test on truncated luma instead of the RGB sum.
        int size=m_i_pixels.length;
        for(int i=0; i<size; ++i) {
            int val=m_i_pixels[i];
            int r=(val&0x00FF0000)>>16;
            int g=(val&0x0000FF00)>>8;
            int b=(val&0x000000FF);
            // Truncation means luma 199.9 counts as 199.
            int y=(int)(0.299f*r+0.585f*g+0.115f*b);
            if(y>=Y_threshold) {
                val=(val&0x00FFFFFF);
                m_i_pixels[i]=val;
            }
        }
	
    }

    /**
       Hysteresis threshold on the average grey value. Pixels at or below the 
       lower threshold, and pixels at or below the upper threshold that are 
       connected to them, stay opaque with their RGB; all others become 
       transparent white.
    */
    // Use an explicit stack

    public void hysteresisThresholdInPlace(int i_low_threshold,int i_high_threshold) {
        // Uses the alpha channel as scratch: unaccepted pixels hold their grey there, and alpha
        // 255 marks accepted ones. Coordinates are stored as short, so width and height must be at
        // most 32767.
        int image_size=m_i_width*m_i_height;
        int stack_size=image_size+1;
        int image_widthm1=m_i_width-1;
        int image_heightm1=m_i_height-1;
        // Each pixel is pushed at most once, because it is marked accepted before the push, so
        // image_size entries suffice.
        short [] x_stack=new short[image_size];
        short [] y_stack=new short[image_size];
        int stack_index=0;

        // Build an array of the connected start points
        for(short y=0; y<m_i_height; ++y) {
            for(short x=0; x<m_i_width; ++x) {
                int i=y*m_i_width+x;
                int val=m_i_pixels[i];
                int rr=(val&0x00FF0000)>>16;
                int gg=(val&0x0000FF00)>>8;
                int bb=(val&0x000000FF);
                
                // Average grey value; 255 in the alpha channel is reserved to mark accepted pixels
                int grey=(rr+gg+bb)/3;
                // Pure white would average 255 and look accepted, so it is lowered to 254.
                if(grey==255) { grey -= 1; }
                // Seeds are pixels at or below the low threshold; they are accepted at once.
                if(grey<=i_low_threshold) {
                    // Start point: mark as accepted with an opaque alpha
                    int nval=(0xFF000000)+(rr<<16)+(gg<<8)+bb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=y;
                    ++stack_index;

                } else {
                    // Save grey in alpha channel
                    int nval=(grey<<24)+(rr<<16)+(gg<<8)+bb;
                    m_i_pixels[i]=nval;

                }
            }
        }// End for loop to fill initial start points
	
        // Now that we have a list of start points we can process it 

        while(stack_index>0) {
            // Pops the most recent entry, a depth-first flood over the eight neighbours.
            --stack_index;
            short x=x_stack[stack_index];
            short y=y_stack[stack_index];

            // Top left
            if(y>0&&x>0) {
                int i=(y-1)*m_i_width+x-1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                // A neighbour joins when its grey is within the high threshold and it is not
                // already accepted.
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top center
            if(y>0) {
                int i=(y-1)*m_i_width+x;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&(grey!=255)) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top right
            if(y>0&&x<image_widthm1) {
                int i=(y-1)*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Left
            if(x>0) {
                int i=y*m_i_width+x-1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Right
            if(x<image_widthm1) {
                int i=y*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Bottom left
            if(y<image_heightm1&&x>0) {
                int i=(y+1)*m_i_width+x-1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom center
            if(y<image_heightm1) {
                int i=(y+1)*m_i_width+x;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom right
            if(y<image_heightm1&&x<image_widthm1) {
                int i=(y+1)*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }
	    
        }// End while loop for stack

	// Pixels that were not accepted become transparent white
        for(int i=0; i<image_size; ++i) {
            // Accepted pixels keep alpha 255 and their RGB.
            int val=m_i_pixels[i];
            int grey=(val&0xFF000000)>>>24;
            // Everything never reached, alpha below 255, becomes transparent white.
            if(grey<255) {
                m_i_pixels[i]=0x00FFFFFF;
            }
        }
	
    }





    // Byte array variant: the lowest bit of each grey value marks accepted pixels,
    // pixels that are not accepted are set to 255
    public static void hysteresisThresholdInPlace(byte [] grey_image,int width,int height,int i_low_threshold,int i_high_threshold) {
        // Marks accepted pixels by setting bit 0, so every grey value loses its low bit. With low
        // threshold 120, grey 100 becomes 101 and is accepted; grey 130 becomes 130 and later
        // turns 255 unless growth reaches it.
        int image_size=width*height;
        int stack_size=image_size+1;
        int image_widthm1=width-1;
        int image_heightm1=height-1;
        short [] x_stack=new short[image_size];
        short [] y_stack=new short[image_size];
        int stack_index=0;

        // Build an array of the connected start points
        for(short y=0; y<height; ++y) {
            for(short x=0; x<width; ++x) {
                int i=y*width+x;
                int grey_val=grey_image[i]&0xFF;
                // The seed test uses the original value, low bit included.
                if(grey_val<=i_low_threshold) {
                    // Set the lowest bit to mark this pixel as accepted
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=y;
                    ++stack_index;

                } else {
                    // Clear the lowest bit
                    byte nval=(byte)(grey_image[i]&0xFE);                    
                    grey_image[i]=nval;

                }
            }
        }// End for loop to fill initial start points
	
        // Now that we have a list of start points we can process it 

        while(stack_index>0) {
            --stack_index;
            short x=x_stack[stack_index];
            short y=y_stack[stack_index];

            // Top left
            if(y>0&&x>0) {
                int i=(y-1)*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                // The neighbour must still have bit 0 clear, and its value with the low bit
                // already removed is compared: an original 151 is compared as 150.
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top center
            if(y>0) {
                int i=(y-1)*width+x;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top right
            if(y>0&&x<image_widthm1) {
                int i=(y-1)*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Left
            if(x>0) {
                int i=y*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Right
            if(x<image_widthm1) {
                int i=y*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Bottom left
            if(y<image_heightm1&&x>0) {
                int i=(y+1)*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom center
            if(y<image_heightm1) {
                int i=(y+1)*width+x;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom right
            if(y<image_heightm1&&x<image_widthm1) {
                int i=(y+1)*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }
	    
        }// End while loop for stack

	// Pixels that were not accepted become white
        for(int i=0; i<image_size; ++i) {
            int grey_val=grey_image[i]&0xFF;
            // Pixels never accepted become 255; accepted ones keep their odd values.
            if((grey_val&0x01)==0) {
                grey_image[i]=(byte)0xFF;
            }
        }
	
    }

    
    /** Color normalize an ARGB array against the mean background color. Pixels whose grey value is 255 become transparent white.
	NOTE: if orig image had a non-opaque alpha component it will be dropped cause I make the alpha 255 everywhere else.
    */
    public static int [] createNormalizedARGBArray(byte [] grey_data,int [] orig_color_pixels,int [] rgb_mean_passer,float contrast_enhancement_factor) {

        // Recolours each foreground pixel as white plus its colour offset from the background
        // mean, rescaled to a length set by how dark the pixel is in grey_data; background pixels
        // (grey 255) become transparent white.
        int size=grey_data.length;
        int [] norm_argb=new int[size];
        int r_mean=rgb_mean_passer[0];
        int g_mean=rgb_mean_passer[1];
        int b_mean=rgb_mean_passer[2];

	
        int opaque_starter=0xFF000000;
        int transparent_white=0x00FFFFFF;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
            // Grey 255 marks background, as in averageBackgroundRGBs.
            if(grey_val==255) { norm_argb[i]=transparent_white; continue; }

            int oc_val=orig_color_pixels[i];
            int rr_orig=(oc_val&0x00FF0000)>>16;
            int gg_orig=(oc_val&0x0000FF00)>>8;
            int bb_orig=(oc_val&0x000000FF);

            // Recenter at the (negative) of the mean
            int rr_pr=rr_orig-r_mean;
            int gg_pr=gg_orig-g_mean;
            int bb_pr=bb_orig-b_mean;
            // Compute pseudocolors
            int rr_prw=255+rr_pr;
            int gg_prw=255+gg_pr;
            int bb_prw=255+bb_pr;

            // Euclidean length of the color offset, at least 1
            int rgb_mag=(int)Fmath.sqrt(rr_pr*rr_pr+gg_pr*gg_pr+bb_pr*bb_pr);
            rgb_mag=Fmath.max(rgb_mag,1);

            // Darker pixels get more contrast: grey 55 with factor 1 gives 200.
            int this_pixel_contrast=(int)((255-grey_val)*contrast_enhancement_factor);
            // Offset (-30, -40, 0) has length 50, so contrast 200 gives (135, 95, 255), each
            // clamped to 0 to 255.
            int rr_ppr=Fmath.max(0,Fmath.min(255,(255+(rr_pr*this_pixel_contrast)/rgb_mag)));

	    // Scale the color shift by a per-pixel contrast that depends on how dark the pixel is
            int gg_ppr=Fmath.max(0,Fmath.min(255,(255+(gg_pr*this_pixel_contrast)/rgb_mag)));
            int bb_ppr=Fmath.max(0,Fmath.min(255,(255+(bb_pr*this_pixel_contrast)/rgb_mag)));

            // Output is always opaque; the source alpha is dropped.
            norm_argb[i]=opaque_starter+(rr_ppr<<16)+(gg_ppr<<8)+(bb_ppr);

        }

        return norm_argb;

    }



    /**
     * Keeps the original pixel wherever the grey value is not 255 and puts transparent white
     * elsewhere.
     */
    public static int [] gateARGBArray(byte [] grey_data,int [] orig_color_pixels) {
        int size=grey_data.length;
        int [] gated_argb=new int[size];
        int transparent_white=0x00FFFFFF;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
            // Grey 255 marks background.
            if(grey_val==255) { gated_argb[i]=transparent_white; continue; }

            gated_argb[i]=orig_color_pixels[i];
        }

        return gated_argb;

    }

    /** Return the average background RGB values in slots 0 to 2, the background being all orig_color_pixels
	whose grey value is 255, and the average foreground contrast (255 - grey) in slot 3.
    */
    public static int [] averageBackgroundRGBs(byte [] grey_data,int [] orig_color_pixels) {
        // Also counts foreground pixels so the mean darkness can be returned in slot 3.
        int size=grey_data.length;
        int [] rgb_mean_passer=new int[4];
        long r_sum=0; 
        long g_sum=0; 
        long b_sum=0; 
	int bg_count=0, fg_count=0;
	long contrast_sum=0;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
	    if(grey_val==255) {
		int rgb_val=orig_color_pixels[i];
		int r_val=(rgb_val&0x00FF0000)>>16;
		int g_val=(rgb_val&0x0000FF00)>>8;
		int b_val=(rgb_val&0x000000FF);
		r_sum+=r_val; g_sum+=g_val; b_sum+=b_val;
		++bg_count;
	    } else { contrast_sum+=(255-grey_val); ++fg_count; }
        }

	// With no background pixel, bg_count is 0 and the long division throws ArithmeticException.
	rgb_mean_passer[0]=(int)((r_sum)/bg_count); rgb_mean_passer[1]=(int)((g_sum)/bg_count); rgb_mean_passer[2]=(int)((b_sum)/bg_count);
	// With no foreground, contrast_sum is 0, so slot 3 is 0 as well.
	if(fg_count==0) { DebugOutput.println("Could be a problem here, fg_count = 0"); rgb_mean_passer[3]=(int)contrast_sum; }
	else { rgb_mean_passer[3]=(int)((contrast_sum)/fg_count); }

        return rgb_mean_passer;

    }

    /** Return the average of all the RGB values. Mask isn't needed.
    */
    public static int [] averageAllRGBs(int [] orig_color_pixels) {
        // Slot 3 stays 0; an empty array throws ArithmeticException on the division.
        int size=orig_color_pixels.length;
        int [] rgb_mean_passer=new int[4];
        long r_sum=0; 
        long g_sum=0; 
        long b_sum=0; 
	int count=0;
	long contrast_sum=0;
        for(int i=0; i<size; ++i) {
		int rgb_val=orig_color_pixels[i];
		int r_val=(rgb_val&0x00FF0000)>>16;
		int g_val=(rgb_val&0x0000FF00)>>8;
		int b_val=(rgb_val&0x000000FF);
		r_sum+=r_val; g_sum+=g_val; b_sum+=b_val;
        }

	// Integer division truncates each mean.
	rgb_mean_passer[0]=(int)((r_sum)/size); rgb_mean_passer[1]=(int)((g_sum)/size); rgb_mean_passer[2]=(int)((b_sum)/size);

        return rgb_mean_passer;

    }

    public static void hueDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,float boost_factor) {

    	// Compute unit length vector along the white rgb


	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
        // A black white_rgb gives magnitude 0 and NaN unit components.
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);
        // This will be a unit vector
	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;

	// for each RGB pixel, compute its distance from the white axis
        int size=width*height;
        for(int i=0; i<size; ++i) {
	    int val=rgb_array[i];
	    float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	    // Length of the pixel's projection onto the white direction.
	    float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;

	    float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
	    
	    // Distance of the pixel from the white axis. Against white (1,1,1), pure red gives
	    // distance about 0.816, so with boost 1 the stored value is about 47; any grey on the axis
	    // gives 256, capped at 255.
	    float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));
	    // Make it 256 - scaled RGB dist, capped at 255
	    // The background is 255 for images where the background is white
	    b_dist[i]=(byte)Fmath.min(255,(256-boost_factor*(dist*255)));

	}

    }

    /**
     * Like hueDistanceFromWhite, but the score is then multiplied by a factor that falls as the
     * pixel gets darker than white.
     */
    public static void hueAndDarknessDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,float boost_factor) {

    	// Compute unit length vector along the white rgb


	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
	// White lightness is the mean of the normalized channels.
	float white_lightness=(white_r+white_g+white_b)/3.0f;
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);
        // This will be a unit vector
	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;

	// for each RGB pixel, compute its distance from the white axis
        int size=width*height;
        for(int i=0; i<size; ++i) {
	    int val=rgb_array[i];
	    float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	    float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;

	    float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
	    
	    float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));
	    // Make it 256 - scaled RGB dist, scaled down for pixels darker than white
	    // The background is 255 for images where the background is white
	    float lightness=(rr+gg+bb)/3.0f;
	    // 1 minus the lightness shortfall, clamped at 0: white lightness 0.9 with a pixel at 0.4
	    // gives 0.5.
	    float lightness_diff=Fmath.max(0,1.0f-Fmath.max(0,(white_lightness-lightness)));
	    b_dist[i]=(byte)Fmath.min(255,((256-boost_factor*(dist*255))*lightness_diff));

	}

    }

    /**
     * Computes and prints the axis distance for the single pixel (x, y), with floor_value plus the
     * scaled distance as the score, so the value grows with distance, unlike the 256-minus form
     * above.
     */
    public static void tellHueDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,int floor_value,float boost_factor,int x,int y) {

    	// Compute unit length vector along the white rgb

	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);

	// for the RGB pixel at (x,y), compute its distance from the white axis
        int size=width*height;

	// Only this one index of b_dist is written.
	int i=y*width+x;
	int val=rgb_array[i];
	float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;
	    
	float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;
	
	float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
    
	// Perpendicular distance from the white axis, as in hueDistanceFromWhite.
	float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));

	// Make it floor_value + scaled RGB dist, capped at 255
	b_dist[i]=(byte)Fmath.min(255,(floor_value+boost_factor*(dist*255)));

	// Should be 1 for a unit vector; printed as a check.
	float white_rgb_unit_length=Fmath.sqrt(Fmath.square(white_r_unit)+Fmath.square(white_g_unit)+Fmath.square(white_b_unit));

	// Check that the appropriate vectors are orthogonal
	float perp_r=r_proj-rr;	float perp_g=g_proj-gg;	float perp_b=b_proj-bb;
	float perp_inner_product=perp_r*rr+perp_g*gg+perp_b*bb;
	
	DebugOutput.println("inner_product: "+inner_product+
			    " white_unit: ("+white_r_unit+", "+white_g_unit+", "+white_b_unit+") "+
			    " white_rgb_unit_length: "+white_rgb_unit_length+" perp_inner_product: "+perp_inner_product);

	DebugOutput.println("white_rgb: ("+white_r+", "+white_g+", "+white_b+") "+
			    "test rgb: ("+rr+", "+gg+", "+bb+") "+
			    "proj rgb: ("+r_proj+", "+g_proj+", "+b_proj+") "+
			    "dist: "+dist+" b_dist: "+Fmath.min(255,(floor_value+boost_factor*(dist*255))));

    }

    /**
     * Transparent white for one, opaque dark grey 0x111111 for the other.
     */
    public void setTransparentPixelsToWhite() { setTransparentPixelsToValue(0x00FFFFFF); }
    public void setTransparentPixelsToDarkGray() { setTransparentPixelsToValue(0xFF111111); }

    //////////////////////////////////////////////////////////
    //                                                      //
    //                manipulation of existing data         //
    //                                                      //
    //////////////////////////////////////////////////////////

    public void setWhiteMaskPixelsToTransparent(byte[] grey_mask) {

        // Clears alpha, keeping RGB, where the mask byte is 255.
        int image_size = m_i_width * m_i_height;
        
        for (int i = 0; i < image_size; i++) {

            // (byte) 255 is -1, so this matches mask bytes of 0xFF.
            if (grey_mask[i] == (byte) 255) {
                
                m_i_pixels[i] = m_i_pixels[i] & 0x00FFFFFF;

            }
        }
    }

    public void setNonWhiteMaskPixelsToTransparent(byte[] grey_mask) {

        int image_size = m_i_width * m_i_height;
        
        for (int i = 0; i < image_size; i++) {

            // Every mask value other than 255 clears alpha.
            if (grey_mask[i] != (byte) 255) {
                
                m_i_pixels[i] = m_i_pixels[i] & 0x00FFFFFF;

            }
        }
    }
    
    /**
     * replaces every fully transparent pixel in the image
     * with replacement_value
     * @param replacement_value the ARGB value to store
     */
    public void setTransparentPixelsToValue(int replacement_value) {

        int image_size = m_i_width * m_i_height;

        for (int i = 0; i < image_size; i++) {

            int val = m_i_pixels[i];

            // Only alpha exactly 0 is replaced.
            if ((val & 0xFF000000) == 0) {

                m_i_pixels[i] = replacement_value;
            }
        }

    }
    
    public boolean containsTransparentPixel() {
        
        // The same test as containsAnyTransparentPixels.
        int image_size = m_i_width * m_i_height;

        for (int i = 0; i < image_size; i++) {
            
            int val = m_i_pixels[i];
            
            if ((val & 0xFF000000) == 0) {
                
                return true;
            }    
        }
        
        return false;
    }

    
    public static void thresholdByteImageWhite(byte[] grey_data, 
                                                 byte[] result, 
                                                 int threshold_value) {

        // Values at or above the threshold are raised to 255 in grey_data itself; all others stay
        // unchanged.
        int size = grey_data.length;
        
        for (int i = 0; i < size; i++) {

            int grey_val = grey_data[i] & 0xFF;

            // The byte is read unsigned before comparing.
            if (grey_val >= threshold_value) {

                //white
                grey_data[i] = (byte) 255;
            } 
        }
    }


    public void setWhitePixelsToTransparent() {


        int image_size = m_i_width * m_i_height;

        for (int i = 0; i < image_size; i++) {

            int val =  m_i_pixels[i];
            
            // -1 is 0xFFFFFFFF, opaque white; only exact matches change.
            if (val ==  -1) {

                //then it is colored white
                m_i_pixels[i] = 16777215;
                //this is RGBA = [255, 255, 255, 0]
            }
        }
    }


    /**
     * combines two grey arrays as ((a + 1) * (b + 1) >> 8) - 1,
     * clamped at 0
     */
    public static void OR_255_ByteArrays(final byte[] arr1, 
                                         final byte[] arr2,
                                         byte[] result) {

        // Treats 255 as 1 and 0 as 0: 255 with 128 gives (256*129 >> 8) - 1 = 128, and 0 with 200
        // gives 0, so the darker input dominates.
        int size = arr1.length;

        for (int i = 0; i < size; i++) {

            int arr1_val = ((int) (arr1[i]) & 0xff) + 1;
            int arr2_val = ((int) (arr2[i]) & 0xff) + 1;

            // The clamp handles products below 256, where the shift gives 0 and the minus one
            // would make -1.
            int res_val = Fmath.max(0, ((arr1_val * arr2_val) >> 8) - 1);

            result[i] = (byte) (res_val & 0xff);
        }

    }

    /**
     * sets the transparency of pixels where the mask data is white
     * @param grey_mask_data grey mask data array
     */
    public void maskToTransparent(byte[] grey_mask_data) {

        // The same effect as setWhiteMaskPixelsToTransparent.
        int size = m_i_width * m_i_height;
        
        for (int i = 0; i < size; i++) {

            //set the transparency to 0
            if (grey_mask_data[i] == (byte) 255) {
                
                m_i_pixels[i] = m_i_pixels[i] & 0x00FFFFFF;
            }
        }
    }


    /**
     *  computes a contrast (darkness) histogram of the data,
     *  where contrast is 255 minus the grey value
     */
    public static int[] histogramContrastArrayValues(byte[] value_array,
                                                     int min_value,
                                                     int max_value) {

        // The bin index is 255 minus the grey value, 0 to 255, and min_value is not subtracted, so
        // the range must cover 0 to 255.
        int[] hist_array = new int[max_value - min_value + 1];

        int size = value_array.length;
        
        for (int i = 0; i < size; i++) {

            // Grey 0 falls in bin 255 and grey 255 in bin 0.
            int value = 255 - ((int) (value_array[i]) & 0xff);

            //count this occurrance
            hist_array[value]++;
        }
        
        return hist_array;
    }


    /**
     * picks out the point in the histogram where the cumulative
     * area passes fraction
     */
    public static int pickPointOfHistogramArea(int[] hist_array, float fraction) {

        // First pass sums the whole histogram.
        int total_area = 0;

        int length = hist_array.length;
        
        for (int i = 0; i < length; i++) {

            total_area += hist_array[i];
        }

        // The target is truncated: bins [5, 5, 5, 5] with fraction 0.5 give target 10, and
        // cumulative counts 5, 10, 15 return index 2.
        int target_area = (int) (total_area * fraction);

        total_area = 0;

        for (int i = 0; i < length; i++) {

            total_area += hist_array[i];

            // Strictly greater, so reaching the target exactly is not enough; an all-zero
            // histogram never passes and returns the last index.
            if (total_area > target_area) {

                return i;
            }
        }

        //return the maximum value otherwise
        return length - 1;
    }


    public static void divideHistogramValuesByIndex(int[] hist_array) {

        int size = hist_array.length;
        
        for (int i = 0; i < size; i++) {

            // Each bin becomes its count divided by its index (bin 0 by 1) and rounded, for
            // example 10 at index 3 gives 3.
            hist_array[i] = Fmath.round((float) hist_array[i]/Fmath.max(i, 1));
        }
    }


    /**
     * upsamples image by upsample_factor in each dimension
     * using simple pixel duplication - looks bad ...
     */
    public AlphaColorImage2 upsample(int upsample_factor) {

        // Each source pixel becomes a factor-by-factor block.
        int[] new_pixels = new int[upsample_factor * upsample_factor * 
                                    m_i_pixels.length];

        int upsample_width = m_i_width * upsample_factor;
        int upsample_height = m_i_height * upsample_factor;

        // yy and xx are the top-left of the block for source pixel (x, y).
        for (int y = 0, yy = 0; y < m_i_height; y++, yy += upsample_factor) {

            for (int x = 0, xx = 0; x < m_i_width; x++, xx += upsample_factor) {

                int val = m_i_pixels[y * m_i_width + x];

                for (int yi = 0; yi < upsample_factor; yi++) {

                    for (int xi = 0; xi < upsample_factor; xi++) {

                        int ii = (yy + yi) * upsample_width + xx + xi;

                        new_pixels[ii] = val;
                    }
                }
            }
        }

        AlphaColorImage2 new_aci2 = new AlphaColorImage2(new_pixels,
                                                         upsample_width,
                                                        upsample_height);
        return new_aci2;

    }
    

    /**
     * subsamples image by subsampling factor in each dimension
     * by picking pixels, always keeping the last row and column
     */
    public AlphaColorImage2 subsample(int subsample_factor) {

        // Width 10 with factor 4 gives 3 columns, sampling x = 0, 4 and 8.
        int new_width = ((m_i_width - 1) / subsample_factor) + 1;
        int new_height = ((m_i_height - 1) / subsample_factor) + 1;

        int[] new_pixels = new int[new_width * new_height];


        for (int j_src = 0, j_dest = 0;
                 j_src < m_i_height;
                 j_src += subsample_factor,
                 j_dest++) {

            // line_i will be the index of the first pixel in the current line
            int line_i_src = m_i_width * j_src;
            int line_i_dest = new_width * j_dest;

            for (int i_src = 0, i_dest = 0;
                     i_src < m_i_width;
                     i_src += subsample_factor,
                     i_dest++) {

                new_pixels[line_i_dest + i_dest] = m_i_pixels[line_i_src + i_src];

            }
        }

        // handle rightmost strip (x = width-1)
        if ((m_i_width - 1) % subsample_factor > 0) {

            // When the last column is not on the sampling grid (9 % 4 = 1 here), the last output
            // column is overwritten with source column width-1 at each sampled row.
            for (int i_src = m_i_width - 1, i_dest = new_width - 1, j_src = 0;
                     j_src < m_i_height;
                     j_src += subsample_factor,
                     i_src += m_i_width * subsample_factor,
                     i_dest += new_width) {

                new_pixels[i_dest] = m_i_pixels[i_src];
            }
        }

        // handle bottom strip (y = height-1)
        if ((m_i_height - 1) % subsample_factor > 0) {

            // Likewise the last output row takes source row height-1 at the sampled columns.
            int line_i_src = m_i_width * (m_i_height - 1);
            int line_i_dest = new_width * (new_height - 1);

            for (int i_src = 0, i_dest = 0;
                     i_src < m_i_width;
                     i_src += subsample_factor,
                     i_dest ++) {

                new_pixels[line_i_dest + i_dest] = m_i_pixels[line_i_src + i_src];
            }
        }

        // handle last pixel if needed
        if (((m_i_width - 1) % subsample_factor > 0) &&
            ((m_i_height - 1) % subsample_factor > 0)) {

            // Both strips put a sampled pixel into the corner, so it is set to the true
            // bottom-right source pixel.
            new_pixels[(new_width * (new_height - 1)) + new_width - 1] = 
                    m_i_pixels[m_i_width * (m_i_height - 1) + m_i_width - 1];
        }

        AlphaColorImage2 subsampled_aci2 = 
                new AlphaColorImage2(new_pixels, new_width, new_height);

        return subsampled_aci2;
    }


    //////////////////////////////////////////////////////////
    //                                                      //
    //                quadratic fitting methods             //
    //                                                      //
    //////////////////////////////////////////////////////////


    
    /**
     * high pass filters the image in place, assuming it is grey
     */
    
    public static void highPassFilterGreyInPlace(byte[] grey_image,
                                        int width,
                                        int height,
                                        float alpha,
                                          int boost_factor) {

        // The grey image is shrunk by a fixed factor of 3 before low-pass filtering.
        int shrink_factor = 3;

        // Rounded up, so width 100 gives 34.
        int shrunk_width = (int) Math.ceil((float)width/shrink_factor);
        int shrunk_height = (int) Math.ceil((float)height/shrink_factor);

        byte[] shrunk_image = new byte[shrunk_width * shrunk_height];

        // Copies the whole image into the whole shrunk image.
        SaundThresh.shrinkCopyImageRegion(grey_image,
                            width,
                            shrunk_image,
                            shrunk_width,
                            0,
                            0,
                            width - 1,
                            height - 1,
                            0,
                            0,
                            shrunk_width - 1,
                            shrunk_height - 1,
                            0,
                            1,
                            shrink_factor);


        // The float scratch buffer is sized for the full image even though the shrunk image is
        // filtered.
        float[] temp_fimage = new float[grey_image.length];

        // alpha is multiplied by the shrink factor before filtering the shrunk image.
        SaundThresh.ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
                alpha * shrink_factor,
                temp_fimage);

        //now the shrunk image is smoothed low-pass filtered
        byte[] temp_image = new byte[grey_image.length];

        // Subtracts the smoothed shrunk image from the full image, using temp_image as the work
        // buffer.
        SaundThresh.centerSubtractSmoothedShrunk(grey_image,
                                                 width,
                                                 height,
                                                 shrunk_image,
                                                 shrunk_width,
                                                 shrunk_height,
                                                 shrink_factor,
                                                 temp_image,
                                                 boost_factor);
    }

    
    /**
     * a filter that maps the local contrast to the grey level
     */
    public static void highPassContrastInPlace(byte[] grey_image,
                                        int width,
                                        int height,
                                        float alpha,
                                        int shrink_factor2) {

        // Steps: shrink by 3 and low-pass, replace each pixel by its absolute difference from that
        // background, take block maxima at shrink_factor2, expand back, then filter at full size.
        int shrink_factor = 3;

        int shrunk_width = (int) Math.ceil((float)width/shrink_factor);
        int shrunk_height = (int) Math.ceil((float)height/shrink_factor);

        byte[] shrunk_image = new byte[shrunk_width * shrunk_height];

        SaundThresh.shrinkCopyImageRegion(grey_image,
                            width,
                            shrunk_image,
                            shrunk_width,
                            0,
                            0,
                            width - 1,
                            height - 1,
                            0,
                            0,
                            shrunk_width - 1,
                            shrunk_height - 1,
                            0,
                            1,
                            shrink_factor);


        float[] temp_fimage = new float[grey_image.length];

        SaundThresh.ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
                alpha * shrink_factor,
                temp_fimage);

        //now the shrunk image is smoothed low-pass filtered
        byte[] temp_image = new byte[grey_image.length];

        // Local version that takes the absolute difference.
        centerSubtractSmoothedShrunkAndAbs(grey_image,
                                                 width,
                                                 height,
                                                 shrunk_image,
                                                 shrunk_width,
                                                 shrunk_height,
                                                 shrink_factor,
                                                 temp_image);

        //shrink again
        shrunk_width = (int) Math.ceil((float)width/shrink_factor2);
        // The shrunk_image buffer from the first stage, sized for factor 3, is reused, so
        // shrink_factor2 must be at least 3 for the second shrink to fit.
        shrunk_height = (int) Math.ceil((float)height/shrink_factor2);

        // Keeps each block's maximum contrast.
        SaundThresh.shrinkCopyImageRegionMax(grey_image,
                            width,
                            shrunk_image,
                            shrunk_width,
                            0,
                            0,
                            width - 1,
                            height - 1,
                            0,
                            0,
                            shrunk_width - 1,
                            shrunk_height - 1,
                            0,
                            1,
                            shrink_factor2);


        //and re-expand
        SaundThresh.expandCopyImageRegion(shrunk_image,
                                                    shrunk_width,
                                                    grey_image,
                                                    width,
                                                    0, 0, shrunk_width - 1, shrunk_height - 1,
                                                    0, 0, width - 1, height - 1,
                                                    0, 1, shrink_factor2);

        // The final smoothing runs at full resolution with the caller's alpha.
        SaundThresh.ExponentialFilter(grey_image, width, height,
                alpha,
                temp_fimage);

    }

    /**
     * replaces each pixel with the absolute difference between its local
     * neighbourhood average and the smoothed shrunk image
     */
    public static void centerSubtractSmoothedShrunkAndAbs(byte[] grey_image,
                                                    int width,
                                                    int height,
                                                    byte[] shrunk_image,
                                                    int shrunk_width,
                                                    int shrunk_height,
                                                    int shrink_factor,
                                                    byte[] temp_grey_image) {
        // Each pixel's local value is a cross average with the centre weighted twice; edge pixels
        // reuse the centre for missing neighbours.
        int shrunk_ptr;
        int local_image_value;
        int shrunk_i;
        int temp_image_ptr = 0;
        
        int image_ptr = 0;

        int i, j;

        for (j = 0; j < height; j++) {

            // Row offset of the shrunk pixel covering row j.
            shrunk_ptr = shrunk_width * (j / shrink_factor);

            for (i = 0; i < width; i++) {

                // The shrunk column covering column i.
                shrunk_i = i / shrink_factor;

                //edge pixels reuse the center value for missing neighbours
                int u = grey_image[image_ptr] & 0xff;

                // Centre 100 with neighbours 90, 110, 100 and 100 gives (200+400)/6 = 100.
                local_image_value =
                        (u * 2
                            +
                            ((j > 0) ? (grey_image[image_ptr - width] & 0xff) : u)
                            +
                            ((j < height - 1) ? (grey_image[image_ptr + width] & 0xff) : u)
                            +
                            ((i > 0) ? (grey_image[image_ptr - 1] & 0xff) : u)
                            +
                            ((i < width - 1) ? (grey_image[image_ptr + 1] & 0xff) : u))/6;


                // Against a background of 80 this gives 20.
                int v = (local_image_value
                        -
                        (shrunk_image[shrunk_ptr + shrunk_i] & 0xFF));

                // The absolute value makes brighter and darker deviations count alike.
                int val = Fmath.abs(v);

                //no amplification now
                val = Fmath.min(val, 255);

                temp_grey_image[temp_image_ptr] = (byte) val;

                image_ptr++;
                temp_image_ptr++;
            }
        }

        //now return temp to grey_image
        System.arraycopy(temp_grey_image, 0, grey_image, 0, width * height);
    }



    /**
     * fits a quadratic function of the pixel position to each color channel
     * of the non-transparent pixels and returns the coefficients
     */
    public float[][] fitQuadraticToBG_RGB() {

        // Fits this image's own live pixels.
        return fitQuadraticToBG_RGB(getData(), getWidth(), getHeight());
    }

    /**
     * returns the quadratic coefficients [x*x, x*y, y*y, x, y, 1]
     * for red, green and blue, in that order
     */
    public static float[][] fitQuadraticToBG_RGB(int[] fgbg_image,
                                                 int width,
                                                 int height) {

        // Two passes: channel means over the pixels with non-zero alpha, then a least-squares fit
        // of each channel's deviation from its mean as a quadratic in position, solved from 6x6
        // normal equations.
        float R_ave = 0f;
        float G_ave = 0f;
        float B_ave = 0f;
        int size = width * height;
        int fg_count = 0;

        // Coordinates are measured from the image centre, which keeps the fourth-power sums
        // smaller in float.
        float hw = width/2f;
        float hh = height/2f;

        float r, g, b;
        float x, y;

        float r_a = 0f, g_a = 0f, b_a = 0f;
        float r_dx2 = 0f, r_dxy = 0f, r_dy2 = 0f, r_dx = 0f, r_dy = 0f, r_d = 0f;
        float g_dx2 = 0f, g_dxy = 0f, g_dy2 = 0f, g_dx = 0f, g_dy = 0f, g_d = 0f;
        float b_dx2 = 0f, b_dxy = 0f, b_dy2 = 0f, b_dx = 0f, b_dy = 0f, b_d = 0f;

        float sx4 = 0f, sy4 = 0f, sx2y2 = 0f, sx3y = 0f, sxy3 = 0f, sx3 = 0f, sx2y = 0f, sxy2 = 0f, sy3 = 0f, sx2 = 0f, sy2 = 0f, sxy = 0f, sx = 0f, sy = 0f;


        float[][] A = new float[6][6];
        float[] B = new float[6];

        int i, a;

        for (i = 0; i < size; i++) {

            int rgb_val = fgbg_image[i];

            //a should be between 0 and 255 (0 is transparent, i.e. background)
            a = ((rgb_val & 0xff000000) >>> 24) & 0xff;

            // Only pixels with non-zero alpha enter the fit; fully transparent ones are skipped.
            if (a != 0) {

                
                int r_u = ((rgb_val & 0x00ff0000) >> 16) & 0xff;
                int g_u = ((rgb_val & 0x0000ff00) >> 8) & 0xff;
                int b_u = (rgb_val & 0x000000ff) & 0xff;

                r = (float) r_u;
                g = (float) g_u;
                b = (float) b_u;

                R_ave += r;
                G_ave += g;
                B_ave += b;

                fg_count++;
            }
        }

        // With no such pixels, 0/0 makes the means NaN.
        R_ave /= fg_count;
        G_ave /= fg_count;
        B_ave /= fg_count;

        // Resets the flat index for the second pass.
        i = 0;
        
        for (int yi = 0; yi < height; yi++) {

            // Vertical coordinate from the centre row.
            y = yi - hh;
            
            for (int xi = 0; xi < width; xi++) {

                //coordinates are measured from the image center
                x = xi - hw;

                int rgb_val = fgbg_image[i++];

                //a should be between 0 and 255 (0 is transparent, i.e. background)
                a = ((rgb_val & 0xff000000) >>> 24) & 0xff;

                if (a != 0) {

                    int r_u = ((rgb_val & 0x00ff0000) >> 16) & 0xff;
                    int g_u = ((rgb_val & 0x0000ff00) >> 8) & 0xff;
                    int b_u = (rgb_val & 0x000000ff) & 0xff;

                    r = (float) r_u;
                    g = (float) g_u;
                    b = (float) b_u;

                    //compute quadratic model functions: x_r, x_g, x_b

                    r_a = (r - R_ave);
                    g_a = (g - G_ave);
                    b_a = (b - B_ave);

                    r_dx2 += r_a * x * x;
                    r_dxy += r_a * x * y;
                    r_dy2 += r_a * y * y;
                    r_dx += r_a * x;
                    r_dy += r_a * y;
                    r_d += r_a;

                    g_dx2 += g_a * x * x;
                    g_dxy += g_a * x * y;
                    g_dy2 += g_a * y * y;
                    g_dx += g_a * x;
                    g_dy += g_a * y;
                    g_d += g_a;

                    b_dx2 += b_a * x * x;
                    b_dxy += b_a * x * y;
                    b_dy2 += b_a * y * y;
                    b_dx += b_a * x;
                    b_dy += b_a * y;
                    b_d += b_a;

                    // Moment sums shared by all three channels.
                    sx4 += x * x * x * x;
                    sy4 += y * y * y * y;
                    sx2y2 += x * x * y * y;
                    sx3y += x * x * x * y;
                    sxy3 += x * y * y * y;
                    sx3 += x * x * x;
                    sx2y += x * x * y;
                    sxy2 += x * y * y;
                    sy3 += y * y * y;
                    sx2 += x * x;
                    sxy += x * y;
                    sy2 += y * y;
                    sx += x;
                    sy += y;

                }
            }
        }

        //normal equations of the least-squares quadratic fit

        A[0][0] = sx4;
        // Entry [k][j] is the sum of basis k times basis j, over the basis [x*x, x*y, y*y, x, y,
        // 1]; here sum of x*x * x*y = sum of x^3*y.
        A[0][1] = sx3y;
        A[0][2] = sx2y2;
        A[0][3] = sx3;
        A[0][4] = sx2y;
        A[0][5] = sx2;
        A[1][0] = sx3y;
        A[1][1] = sx2y2;
        A[1][2] = sxy3;
        A[1][3] = sx2y;
        A[1][4] = sxy2;
        A[1][5] = sxy;
        A[2][0] = sx2y2;
        A[2][1] = sxy3;
        A[2][2] = sy4;
        A[2][3] = sxy2;
        A[2][4] = sy3;
        A[2][5] = sy2;
        A[3][0] = sx3;
        A[3][1] = sx2y;
        A[3][2] = sxy2;
        A[3][3] = sx2;
        A[3][4] = sxy;
        A[3][5] = sx;
        A[4][0] = sx2y;
        A[4][1] = sxy2;
        A[4][2] = sy3;
        A[4][3] = sxy;
        A[4][4] = sy2;
        A[4][5] = sy;
        A[5][0] = sx2;
        A[5][1] = sxy;
        A[5][2] = sy2;
        A[5][3] = sx;
        A[5][4] = sy;
        // Basis 1 times basis 1 summed over the fitted pixels is their count.
        A[5][5] = fg_count;

        B[0] = r_dx2;
        B[1] = r_dxy;
        B[2] = r_dy2;
        B[3] = r_dx;
        B[4] = r_dy;
        B[5] = r_d;

        // The same A is solved three times, with B refilled for each channel.
        float[] X_r = LinearAlgebra.solveLinearEquations(A, B);

        B[0] = g_dx2;
        B[1] = g_dxy;
        B[2] = g_dy2;
        B[3] = g_dx;
        B[4] = g_dy;
        B[5] = g_d;

        float[] X_g = LinearAlgebra.solveLinearEquations(A, B);

        B[0] = b_dx2;
        B[1] = b_dxy;
        B[2] = b_dy2;
        B[3] = b_dx;
        B[4] = b_dy;
        B[5] = b_d;

        float[] X_b = LinearAlgebra.solveLinearEquations(A, B);

        DebugOutput.println("fg_count: " + (float) fg_count + " aves: (" + 
                            R_ave + 
                            ", " + 
                            G_ave + 
                            ", " + 
                            B_ave + 
                            ")");
        
        ArrayUtils.print1dArray(X_r);
        ArrayUtils.print1dArray(X_g);
        ArrayUtils.print1dArray(X_b);
        //add the channel averages back into the constant terms

        X_r[5] += R_ave;
        // Adding the mean back to the constant term gives the same model as a fit on raw values.
        X_g[5] += G_ave;
        X_b[5] += B_ave;

        float[][] result = new float[3][];

        result[0] = X_r;
        result[1] = X_g;
        result[2] = X_b;

        return result;
    }


    /**
     * synthesizes white background from quadratic fitting data
     */
    public static AlphaColorImage2 synthesizeBGWhiteFromQuadratic(float[][] quadratic_rgb,
                                                                  int width,
                                                                  int height) {

        // Zero-filled pixels wrapped without copying; every slot is overwritten by the call below.
        int[] rgb = new int[width * height];

        AlphaColorImage2 result_aci2 = new AlphaColorImage2(rgb, width, height);

        // Fills the new image in place.
        synthesizeBGWhiteFromQuadratic(quadratic_rgb, result_aci2, width, height);

        return result_aci2;
    }


    public static void synthesizeBGWhiteFromQuadratic(float[][] quadratic_rgb,
                                                       AlphaColorImage2 dest_aci2,
                                                       int width,
                                                       int height) {

        // dest_aci2 must hold at least width*height pixels.
        int[] rgb = dest_aci2.getData();

        float[] xr = quadratic_rgb[0];
        float[] xg = quadratic_rgb[1];
        float[] xb = quadratic_rgb[2];

        int i = 0;

        // The same centring as the fit, so the coefficients apply unchanged.
        float hw = width/2f;
        float hh = height/2f;

        float x, y;

        for (int yi = 0; yi < height; yi++) {

            y = yi - hh;
            
            for (int xi = 0; xi < width; xi++) {

                x = xi - hw;
                
                //evaluate quadratic function with coefficient a as a simple dot product
                float fr = xr[0]*x*x + xr[1]*x*y + xr[2]*y*y + xr[3]*x + xr[4]*y + xr[5];
                float fg = xg[0]*x*x + xg[1]*x*y + xg[2]*y*y + xg[3]*x + xg[4]*y + xg[5];
                float fb = xb[0]*x*x + xb[1]*x*y + xb[2]*y*y + xb[3]*x + xb[4]*y + xb[5];

                // Rounded and clamped to 0 to 255.
                int r = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fr)));
                int g = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fg)));
                int b = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fb)));

                // The synthesized background is always opaque.
                int rgb_val = 0xff000000 + (r << 16) + (g << 8) + b;

                rgb[i++] = rgb_val;
            }
        }

    }

    /**
     * Pixels whose RGB are all within the threshold below the white estimate become 0, transparent
     * black; the rest are divided by white and made opaque.
     */
    public AlphaColorImage2 normalizeColorsWRTWhiteAndThresholdTransparent(AlphaColorImage2 aci2_white_estimate, 
            int threshold) {

        int size = m_i_width*m_i_height;

        int[] white_data = aci2_white_estimate.getData();

        int[] result_data = new int[size];

        int norm_rgb;
        
        for (int i = 0; i < size; i++) {
            
            int rgb_val = m_i_pixels[i];

            int r = (rgb_val & 0x00ff0000) >> 16;
            int g = (rgb_val & 0x0000ff00) >> 8;
            int b = (rgb_val & 0x000000ff); 
            
            int white_rgb_val = white_data[i];

            int white_r = (white_rgb_val & 0x00ff0000) >> 16;
            int white_g = (white_rgb_val & 0x0000ff00) >> 8;
            int white_b = (white_rgb_val & 0x000000ff);
            
            // A pixel brighter than white gives a negative difference, which also counts as near
            // white.
            if ((white_r - r < threshold) 
                   &&
                    (white_g - g < threshold)
                   &&
                   (white_b - b < threshold)) {

                // 0 here, not transparent white as the other overloads use.
                norm_rgb = 0;
                
            } else {

                // White (240, 240, 240) and pixel (120, 60, 240) give (127, 63, 255); the max with
                // 1 avoids division by zero.
                int norm_r = Fmath.max(0, Fmath.min(255, (r * 255)/Fmath.max(white_r, 1)));
                int norm_g = Fmath.max(0, Fmath.min(255, (g * 255)/Fmath.max(white_g, 1)));
                int norm_b = Fmath.max(0, Fmath.min(255, (b * 255)/Fmath.max(white_b, 1)));
                
                norm_rgb = 0xff000000 + (norm_r << 16) + (norm_g << 8) + norm_b;

            }
            
            result_data[i] = norm_rgb;
        }

        //and return a new image
        AlphaColorImage2 result_aci2 = new AlphaColorImage2(result_data, m_i_width, m_i_height);


        return result_aci2;
    }

  public AlphaColorImage2 normalizeColorsWRTWhiteAndThresholdTransparent(
    AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array, int threshold) 
  {
    // Pixels are judged by nonwhiteness_array instead of per-channel differences.
    int size = m_i_width * m_i_height;
    int[] white_data = aci2_white_estimate.getData();
    int[] result_data = new int[size];
    for (int i = 0; i < size; i++) {
      int rgb_val = m_i_pixels[i];
      int r = (rgb_val & 0x00FF0000) >> 16;
      int g = (rgb_val & 0x0000FF00) >> 8;
      int b = (rgb_val & 0x000000FF);

      int white_rgb_val = white_data[i];
      int white_r = (white_rgb_val & 0x00FF0000) >> 16;
      int white_g = (white_rgb_val & 0x0000FF00) >> 8;
      int white_b = (white_rgb_val & 0x000000FF);
      int norm_rgb = 0x00FFFFFF;
      // The byte is read unsigned; values below the threshold give transparent white.
      if ((nonwhiteness_array[i] & 0xFF) < threshold) {
        norm_rgb = 0x00FFFFFF;
      } else {
        // The same white division and clamp as the first overload.
        int norm_r = Fmath.max(0, Fmath.min(255, r * 255/Fmath.max(white_r, 1)));
        int norm_g = Fmath.max(0, Fmath.min(255, g * 255/Fmath.max(white_g, 1)));
        int norm_b = Fmath.max(0, Fmath.min(255, b * 255/Fmath.max(white_b, 1)));
        norm_rgb = 0xFF000000 +                 
         (norm_r << 16) +
         (norm_g << 8) +
         norm_b;
      }
      result_data[i] = norm_rgb;
    }
    return new AlphaColorImage2(result_data, m_i_width, m_i_height);
  }

  public void normalizeColorsWRTWhiteAndThresholdTransparent(
    AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array,
    AlphaColorImage2 result_aci2, int threshold) 
  {
    // Writes into result_aci2's live array, which must match this image's size.
    int size = m_i_width * m_i_height;
    int[] white_data = aci2_white_estimate.getData();
    int[] result_data = result_aci2.getData();
    for (int i = 0; i < size; i++) {
      int rgb_val = m_i_pixels[i];
      int r = (rgb_val & 0x00FF0000) >> 16;
      int g = (rgb_val & 0x0000FF00) >> 8;
      int b = (rgb_val & 0x000000FF);

      int white_rgb_val = white_data[i];
      int white_r = (white_rgb_val & 0x00FF0000) >> 16;
      int white_g = (white_rgb_val & 0x0000FF00) >> 8;
      int white_b = (white_rgb_val & 0x000000FF);
      int norm_rgb = 0x00FFFFFF;
      if ((nonwhiteness_array[i] & 0xFF) < threshold) {
        norm_rgb = 0x00FFFFFF;
      } else {
        int norm_r = Fmath.max(0, Fmath.min(255, r * 255/Fmath.max(white_r, 1)));
        int norm_g = Fmath.max(0, Fmath.min(255, g * 255/Fmath.max(white_g, 1)));
        int norm_b = Fmath.max(0, Fmath.min(255, b * 255/Fmath.max(white_b, 1)));
        norm_rgb = 0xFF000000 +                 
         (norm_r << 16) +
         (norm_g << 8) +
         norm_b;
      }
      result_data[i] = norm_rgb;
    }
  }
  
  /**
   * Adds per-pixel contrast stretching and a gamma lookup to the white normalization.
   */
  public void normalizeColorsWRTWhiteAndThresholdTransparent(
      AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array,
      AlphaColorImage2 result_aci2, int threshold,
      byte[] local_contrast_estimate, float local_contrast_boost_factor,
      float gamma) 
    {
      int size = m_i_width * m_i_height;
      int[] white_data = aci2_white_estimate.getData();
      int[] result_data = result_aci2.getData();
      // Rebuilds this instance's m_gamma_table, replacing any earlier table.
      buildGammaTable(gamma);
      for (int i = 0; i < size; i++) {
        int rgb_val = m_i_pixels[i];
        int r = (rgb_val & 0x00FF0000) >> 16;
        int g = (rgb_val & 0x0000FF00) >> 8;
        int b = (rgb_val & 0x000000FF);
  
        int white_rgb_val = white_data[i];
        int white_r = (white_rgb_val & 0x00FF0000) >> 16;
        int white_g = (white_rgb_val & 0x0000FF00) >> 8;
        int white_b = (white_rgb_val & 0x000000FF);
        
        int norm_rgb = 0x00FFFFFF;
        if ((nonwhiteness_array[i] & 0xFF) < threshold) {
          norm_rgb = 0x00FFFFFF;
        } else {
          // Local contrast estimate read unsigned.
          int i_local_contrast_boost_estimate = local_contrast_estimate[i] & 0xFF;
          float f_local_contrast_boost_estimate = (float) i_local_contrast_boost_estimate;
          // A divisor of at least 2 caps the boost: factor 100 with estimate 50 gives 2.
          float contrast_boost = local_contrast_boost_factor / 
            Fmath.max(2f, f_local_contrast_boost_estimate);
          float fr = Fmath.max(0, Fmath.min(255, (float) r * 255f/Fmath.max(white_r, 1f)));
          float fg = Fmath.max(0, Fmath.min(255, (float) g * 255f/Fmath.max(white_g, 1f)));
          float fb = Fmath.max(0, Fmath.min(255, (float) b * 255f/Fmath.max(white_b, 1f)));
          
          // Stretches the darkness below 255: with boost 2, a normalized 200 has darkness 55,
          // which becomes 110, giving 145.
          int norm_r = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fr)));
          int norm_g = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fg)));
          int norm_b = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fb)));
          // Gamma-maps each channel through the table built above.
          norm_r = m_gamma_table[norm_r];
          norm_g = m_gamma_table[norm_g];
          norm_b = m_gamma_table[norm_b];
          norm_rgb = 
           0xFF000000 +                 
           (norm_r << 16) +
           (norm_g << 8) +
           norm_b;
          norm_rgb = 0xFF000000 +                 
           (norm_r << 16) +
           (norm_g << 8) +
           norm_b;
        }
        result_data[i] = norm_rgb;
      }
    }
  
  /**
   * Per element, the larger of a1 and the complement of a2: 40 and 200 give 55.
   */
  public static void maxA1WithSoftNotA2(byte[] a1, byte[] a2, byte[] a_result) {
    int size = a1.length;
    for (int i = 0; i < size; i++) {
      int v1 = (a1[i] & 0xFF);
      int v2 = (a2[i] & 0xFF);
      // The result fits in a byte, since both terms are 0 to 255.
      a_result[i] = (byte) Fmath.max(v1, 255 - v2);
    }
  }

  /**
   * The complement of a2 is magnified first and capped at 255.
   */
  public static void maxA1WithSoftNotA2(byte[] a1, byte[] a2, int a2_mag_factor, byte[] a_result) {
    int size = a1.length;
    for (int i = 0; i < size; i++) {
      int v1 = (a1[i] & 0xFF);
      // Factor 3 with a2=200 gives min(255, 165) = 165.
      int v2 = Fmath.min(255, a2_mag_factor * (255 - (a2[i] & 0xFF)));
      a_result[i] = (byte) Fmath.max(v1, v2);
    }
  }
    
  /**
   * Divides every pixel by the white estimate, with no threshold, and makes it opaque.
   */
  public AlphaColorImage2 normalizeColorsWRTWhite(AlphaColorImage2 aci2_white_estimate) {
    int size = m_i_width * m_i_height;
    int[] white_data = aci2_white_estimate.getData();
    int[] result_data = new int[size];
    for (int i = 0; i < size; i++) {
      int rgb_val = m_i_pixels[i];
      int r = (rgb_val & 0x00FF0000) >> 16;
      int g = (rgb_val & 0x0000FF00) >> 8;
      int b = (rgb_val & 0x000000FF);

      int white_rgb_val = white_data[i];
      int white_r = (white_rgb_val & 0x00FF0000) >> 16;
      int white_g = (white_rgb_val & 0x0000FF00) >> 8;
      int white_b = (white_rgb_val & 0x000000FF);

      int norm_r = Fmath.max(0, Fmath.min(255, r * 255/Fmath.max(white_r, 1)));
      int norm_g = Fmath.max(0, Fmath.min(255, g * 255/Fmath.max(white_g, 1)));
      int norm_b = Fmath.max(0, Fmath.min(255, b * 255/Fmath.max(white_b, 1)));
      int norm_rgb = 
       0xFF000000 +                 
       (norm_r << 16) +
       (norm_g << 8) +
       norm_b;
      result_data[i] = norm_rgb;
    }
    return new AlphaColorImage2(result_data, m_i_width, m_i_height);
  }
  
  /**
   * Returns {y, u, v} of the quantized colour whose pixel count times luma is largest, taken as
   * the white background.
   */
  public float[] estimateWhiteByQuantizing() {
    DebugOutput.println("quantizing");
    // Twenty colours; the count array is read from Quantize right after, so it belongs to this
    // call.
    int[] color_table = Quantize.createColorTable(m_i_pixels, 20);
    int[] table_count = Quantize.color_table_pixel_count;

    // Kept in the statics for later inspection.
    last_color_table = color_table;
    last_table_count = table_count;
    
    int table_size = color_table.length;
    float best_prod = 0;
    float white_u = 0;
    float white_v = 0;
    float white_y = 0;
    float[] ret = new float[3];

    for (int i = 0; i < table_size; i++) {
      int count = table_count[i];
      int val = color_table[i];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      float y = 0.299f * r + .585f * g + .115f * b;
      // Rewards colours that are both frequent and bright.
      float prod = count * y;
      if (prod > best_prod) {
        best_prod = prod;
        white_y = y;
        white_u = -0.17f * r + (-0.34f) * g + (0.507f) * b;
        white_v = 0.51f * r + (-0.43f) * g + (-0.08f) * b;
      }
    }
    DebugOutput.println("estimating white yuv as (" + white_y + ", " + white_u 
        +", " + white_v + ")");
    ret[0] = white_y;
    ret[1] = white_u;
    ret[2] = white_v;
    return ret;
  }
  
  /**
   * Static switch that prints the colour-table details in the solid-graphics check.
   */
  public static boolean tell_quantize = false;
  
  public static void setTellQuantize(boolean val) {
    tell_quantize = val;
  }
  
  /**
   * Static and shared; default 5.
   */
  public static float s_m_f_solid_graphics_color_table_statistic_threshold = 5;
  public static void setSolidGraphcisColorTableStatisticThreshold(float var) {
    s_m_f_solid_graphics_color_table_statistic_threshold = var;
  }
  
  /** Estimates white from the top quantized colors and reports whether their spread suggests solid graphics. **/
  public boolean estimateWhiteByQuantizingAndDetectSolidGraphicsCondition(AlphaColorImage2 aci2_quantized, float[] yuv_passer) {
    DebugOutput.println("quantizing");
    // Copies this image's pixels into aci2_quantized, which the quantizer then rewrites; below,
    // its entries are read as colour-table indices.
    int[] quantized_pixels = aci2_quantized.getData();
    System.arraycopy(m_i_pixels, 0, quantized_pixels, 0, m_i_pixels.length);
    // Twenty colours, with the pixel counts left in Quantize.color_table_pixel_count.
    int[] color_table = Quantize.quantizeImage(quantized_pixels, 20, true);
    int[] table_count = Quantize.color_table_pixel_count;

    last_color_table = color_table;
    last_table_count = table_count;
    
    int table_size = color_table.length;
    int image_size = m_i_width * m_i_height;
    // Considers the five highest-scoring colours.
    int ntb = 5;
    float[] prod_score_array = new float[ntb];
    int[] best_index_array = new int[ntb];
    int [] table_r_array = new int[ntb];
    int [] table_g_array = new int[ntb];
    int [] table_b_array = new int[ntb];
    float[] r_var_array = new float[ntb];
    float[] g_var_array = new float[ntb];
    float[] b_var_array = new float[ntb];
    
    
    float white_u = 0;
    float white_v = 0;
    float white_y = 0;
    
    for (int ct_index = 0; ct_index < table_size; ct_index++) {
      int count = table_count[ct_index];
      int val = color_table[ct_index];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      float y = 0.299f * r + .585f * g + .115f * b;
      float prod = count * y;
      // Inserts the score into the descending top-five list, shifting lower entries down.
      for (int ntbi = 0; ntbi < ntb; ntbi++) {
        if (prod > prod_score_array[ntbi]) {
          for (int sr = ntb - 1; sr > ntbi; sr--) {
            prod_score_array[sr] = prod_score_array[sr - 1];
            best_index_array[sr] = best_index_array[sr - 1];
          }
          prod_score_array[ntbi] = prod;
          best_index_array[ntbi] = ct_index;
          break;
        }
      }
    }

    // If fewer than five entries scored above 0, the remaining slots keep index 0.
    for (int ntbi = 0; ntbi < ntb; ntbi++) {
      int val = color_table[best_index_array[ntbi]];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      table_r_array[ntbi] = r;
      table_g_array[ntbi] = g;
      table_b_array[ntbi] = b;
    }
    // Sums squared deviations only for pixels assigned to one of the top five entries.
    for (int i = 0; i < image_size; i++) {
      int quantized_index = quantized_pixels[i];
      for (int ntbi = 0; ntbi < ntb; ntbi++) {
        if (quantized_index == best_index_array[ntbi]) {
          int val = m_i_pixels[i];
          int r = (val & 0x00FF0000) >> 16;
          int g = (val & 0x0000FF00) >> 8;
          int b = (val & 0x000000FF);
          r_var_array[ntbi] += Fmath.square(r - table_r_array[ntbi]);
          g_var_array[ntbi] += Fmath.square(g - table_g_array[ntbi]);
          b_var_array[ntbi] += Fmath.square(b - table_b_array[ntbi]);
          break;
        }
      }
    }
    // Turns each sum into an RMS spread; entries with zero count are skipped.
    for (int ntbi = 0; ntbi < ntb; ntbi++) {
      if (table_count[best_index_array[ntbi]] != 0) {
        r_var_array[ntbi] /= table_count[best_index_array[ntbi]];
        r_var_array[ntbi] = Fmath.sqrt(r_var_array[ntbi]);
        g_var_array[ntbi] /= table_count[best_index_array[ntbi]];
        g_var_array[ntbi] = Fmath.sqrt(g_var_array[ntbi]);
        b_var_array[ntbi] /= table_count[best_index_array[ntbi]];
        b_var_array[ntbi] = Fmath.sqrt(b_var_array[ntbi]);
      }
    }
    if (tell_quantize) {
      printColorTableWhiteness(color_table, table_count);
      DebugOutput.println("best_index_array: ");
      ArrayUtils.print1dArray(best_index_array);
      DebugOutput.println("prod_score_array: ");
      ArrayUtils.print1dArray(prod_score_array);
      DebugOutput.println("rgb_arrays: ");
      ArrayUtils.print1dArray(table_r_array);
      ArrayUtils.print1dArray(table_g_array);
      ArrayUtils.print1dArray(table_b_array);
      DebugOutput.println("rgb_var_arrays: ");
      ArrayUtils.print1dArray(r_var_array);
      ArrayUtils.print1dArray(g_var_array);
      ArrayUtils.print1dArray(b_var_array);
    }
    float ratio_sum = 0;
    float drcount = 0;
    // Compares ranks 0-1, 1-2 and 2-3 per channel: the colour step over the summed spreads, with
    // the divisor at least 1. A red step of 60 with spreads 4 and 6 gives 6.
    for (int i = 0; i < 3; i++) {
      float rgb_diff = Fmath.abs(table_r_array[i] - table_r_array[i + 1]);
      float var_sum = Fmath.abs(r_var_array[i] + r_var_array[i + 1]);
      float ratio = rgb_diff/Fmath.max(1f, var_sum);
      ratio_sum += ratio;
      rgb_diff = Fmath.abs(table_g_array[i] - table_g_array[i + 1]);
      var_sum = Fmath.abs(g_var_array[i] + g_var_array[i + 1]);
      ratio = rgb_diff/Fmath.max(1f, var_sum);
      ratio_sum += ratio;
      rgb_diff = Fmath.abs(table_b_array[i] - table_b_array[i + 1]);
      var_sum = Fmath.abs(b_var_array[i] + b_var_array[i + 1]);
      ratio = rgb_diff/Fmath.max(1f, var_sum);
      ratio_sum += ratio;
      drcount += 3;
    }
    // drcount is 9, so this is the mean of nine ratios.
    float sg_statistic = ratio_sum/drcount;
    DebugOutput.println("sg_statistic: " + sg_statistic);
    
    
    // White is the top-ranked colour.
    int r = table_r_array[0]; 
    int g = table_g_array[0];
    int b = table_b_array[0];
    white_y = 0.299f * r + .585f * g + .115f * b;
    white_u = -0.17f * r + (-0.34f) * g + (0.507f) * b;
    white_v = 0.51f * r + (-0.43f) * g + (-0.08f) * b;
    DebugOutput.println("estimating white yuv as (" + white_y + ", " + white_u 
       +", " + white_v + ")");
    yuv_passer[0] = white_y;
    yuv_passer[1] = white_u;
    yuv_passer[2] = white_v;
    // Flat, well-separated top colours give a high statistic, which is reported as solid graphics.
    if (sg_statistic > s_m_f_solid_graphics_color_table_statistic_threshold) {
      return true;
    }

    return false;
  }

  /**
   * Histogram of rounded luma over every pixel, alpha ignored.
   */
  public int[] histogramYValues() {
    int size = m_i_width * m_i_height;
    int[] hist = new int[256];
    for (int i = 0; i < size; i++) {
      int val = m_i_pixels[i];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      float y = 0.299f * r + .585f * g + .115f * b;
      // The weights sum to 0.999, so white rounds to 255 and the index stays in 0 to 255.
      hist[Fmath.round(y)]++;
    }
    return hist;
  }
  
  /**
   * Finds knees near each end of the histogram, and reports bimodal when both end regions are
   * denser than twice the middle's average and twice its peak bin.
   */
  public static boolean detectBimodalYHistogram(int[] y_histogram, int[] lower_upper_knee_indices) {
    int[] min_max_index_passer = new int[2];
    // Lower knee searched in bins 0 to 128.
    int lower_knee = ArrayUtils.detectKneeInHistogram(y_histogram, 0, 128, 0.5f);
    int[] reverse_y_histogram = ArrayUtils.reverseArray(y_histogram);
    // Searching the reversed histogram measures from the top, so 255 minus it converts back to a
    // bin index.
    int upper_knee = 255 - ArrayUtils.detectKneeInHistogram(reverse_y_histogram, 0, 128, 0.2f);
    lower_upper_knee_indices[0] = lower_knee;
    lower_upper_knee_indices[1] = upper_knee;
    
    int lower_sum = ArrayUtils.sumValuesInArray(y_histogram, 0, lower_knee);
    // Average count per bin; a middle region of zero width makes the next division throw
    // ArithmeticException.
    int lower_ave = lower_sum/(lower_knee + 1);
    int mid_sum = ArrayUtils.sumValuesInArray(y_histogram, lower_knee + 1, upper_knee - 1);
    int mid_ave = mid_sum/(upper_knee - lower_knee - 1);
    int[] min_max_values = ArrayUtils.minAndMaxValueIn1dArray(y_histogram, lower_knee + 1, upper_knee - 1, 
        min_max_index_passer);
    int mid_max_value = min_max_values[1];
    int upper_sum = ArrayUtils.sumValuesInArray(y_histogram, upper_knee, 255);
    int upper_ave = upper_sum/(255 - upper_knee + 1);
    DebugOutput.println("lower_knee: " + lower_knee + " lower_sum: " + lower_sum +
      " lower_ave: " + lower_ave);
    DebugOutput.println("mid_sum: " + mid_sum + " mid_ave: " + mid_ave +
        " mid_max_value: " + mid_max_value);
    DebugOutput.println("upper_knee: " + upper_knee + " upper_sum: " + upper_sum +
        " upper_ave: " + upper_ave);
    // All four inequalities must hold.
    if (lower_ave > 2 * mid_ave
        && lower_ave > 2 * mid_max_value
        && upper_ave > 2 * mid_ave
        && upper_ave > 2 * mid_max_value
        ) {
      return true;
    }
    return false;
  }
  
  /**
   * The same u and v weights used throughout the class.
   */
  public static float[] rgbToUV(int r, int g, int b) {
    float[] ret = new float[2];
    float u = -0.17f * r + (-0.34f) * g + (0.507f) * b;
    float v = 0.51f * r + (-0.43f) * g + (-0.08f) * b;
    ret[0] = u;
    ret[1] = v;
    return ret;
  }
  
  /**
   * One luma byte per pixel in row-major order.
   */
  public byte[] rgbToY() {
    int size = m_i_width * m_i_height;
    byte[] y_array = new byte[size];
    for (int i = 0; i < size; i++) {
      int argb_val = m_i_pixels[i];
      int a = (argb_val & 0xFF000000) >>> 24;
      int r = (argb_val & 0x00FF0000) >> 16;
      int g = (argb_val & 0x0000FF00) >> 8;
      int b = (argb_val & 0x000000FF);
      // Transparent pixels become 255, reading as white.
      if (a == 0) {
        y_array[i] = (byte) 0xFF; 
      } else {
        // Luma above 127 becomes a negative byte; readers use & 0xFF.
        y_array[i] = (byte) (0.299f * r + .585f * g + .115f * b);
      }
    }
    return y_array;
  }
  
  public static float[] rgbToYUV(int r, int g, int b) {
    float[] ret = new float[3];
    float y = 0.299f * r + .585f * g + .115f * b;
    float u = -0.17f * r + (-0.34f) * g + (0.507f) * b;
    float v = 0.51f * r + (-0.43f) * g + (-0.08f) * b;
    ret[0] = y;
    ret[1] = u;
    ret[2] = v;
    return ret;
  }
  
  /**
   * The same weights as rgbToY().
   */
  public static float rgbToY(int r, int g, int b) {
    float y = 0.299f * r + .585f * g + .115f * b;
    return y;
  }
  
  public static float[] rgbToHSL(int r, int g, int b) {
    float[] res = new float[3];
    return rgbToHSL(r, g, b, res);
  }
  
  /**
   * Returns hue, saturation and lightness, each 0 to 1, in res.
   */
  public static float[] rgbToHSL(int r, int g, int b, float[] res) {
    float rf = (float) r/255f;
    float gf = (float) g/255f;
    float bf = (float) b/255f;
    float min = Fmath.min(rf, Fmath.min(gf, bf));
    float max = Fmath.max(rf, Fmath.max(gf, bf));
    float h;
    // Greys have no hue and get 0.
    if (max == min) {
      h = 0f;
    } else if ((max == rf) && gf >= bf) {
      h = 1.04719f * (gf - bf)/(max - min);
    } else if ((max == rf) && (gf >= bf)) {
      h = 1.04719f * (gf - bf)/(max - min);
    } else if ((max == rf) && (gf < bf)) {
      // Red-dominant pixels with blue above green get 2π added, so the hue stays positive.
      h = 1.04719f * (gf - bf)/(max - min) + 2f * (float) Math.PI;
    } else if (max == gf) {
      h = 1.04719f * (bf - rf)/(max - min) + 2.09439f;
    } else if (max == bf) {
      h = 1.04719f * (rf - gf)/(max - min) + 4.188796f;
    } else {
      DebugOutput.println("rgbToHSL should not be here, none of " 
          + "r: " + rf
          + " g: " + gf
          + " b: " + bf
          + " is the max: " + max 
      );
      h = 0f;
    }
    // Lightness is the midpoint of the largest and smallest channel.
    float l = (max + min)/2f;
    float s;
    // Pure red (255, 0, 0) gives l 0.5 and s 1.
    if (max == min) {
      s = 0;
    } else if (l <= 0.5f) {
      s = (max - min)/(max + min);
    } else {
      s = (max - min)/(2f - (max + min));
    }
    // Dividing by 2π scales the hue to the 0 to 1 range.
    h = h/( 2f * (float)Math.PI);
    res[0] = h;
    res[1] = s;
    res[2] = l;
    return res;
  }
  
  /**
   * Built by buildGammaTable and read by adjustGamma and the gamma overload of
   * normalizeColorsWRTWhiteAndThresholdTransparent; each build replaces it.
   */
  public int[] m_gamma_table;
  static final long serialVersionUID = 6802724633598085679L;

	// A convenient way to convert from HSL to RGB 255 values.
	public static int[] hslToRGB_255(float[] hsl) {
		// Rounds each 0 to 1 channel to 0 to 255.
		int[] res = new int[3];
		float[] rgb_0_1 = hslToRGB(hsl[0],hsl[1],hsl[2]);
		res[0] = Fmath.round(rgb_0_1[0]*255.0f);
		res[1] = Fmath.round(rgb_0_1[1]*255.0f);
		res[2] = Fmath.round(rgb_0_1[2]*255.0f);
		return res;
	}

	// A convenient way to convert from HSL to RGB 0 to 1 values.
	public static float[] hslToRGB(float[] hsl) {
		return hslToRGB(hsl[0],hsl[1],hsl[2]);
	}
	// A convenient way to convert from HSL to RGB 0 to 1 values.
	public static float[] hslToRGB(float h, float s, float l) {
		float[] res = new float[3];
		return hslToRGB(h,s,l,res);
	}

    /** Convert an HSL color representation to RGB.
     * @param h Hue in the range 0 to 1.
     * @param s Saturation in the range 0 to 1.
     * @param l Light value in the range 0 to 1.
     * @param res An array to hold the results in the range 0 to 1.
     * @return The passed in res array containing the RGB values.
     */
    public static float[] hslToRGB(float h, float s, float l, float[] res) {
    	// Compute temporary variables
		float q;
		// q and p are the upper and lower channel levels for the given saturation.
		if( l < 0.5f ) {
			q = l * (1 + s);
		} else {
			q = l + s - l*s;
		}

		// h=0, s=1, l=0.5 gives q=1 and p=0, and the branches below yield red (1, 0, 0).
		float p = 2*l - q;

		float hk = h;

		// Hue positions of the three components, wrapped into 0 to 1.
		float tr = hk + 1.0f/3.0f;
		// Wraps each component's hue into 0 to 1.
		if (tr < 0.0f) { tr += 1.0f; }
		if (tr > 1.0f) { tr -= 1.0f; }
		float tg = hk;
		float tb = hk - 1.0f/3.0f;
		if (tb < 0.0f) { tb += 1.0f; }
		if (tb > 1.0f) { tb -= 1.0f; }

		float r;
		// Rises from p to q, holds at q, falls back to p, then stays at p.
		if( tr < (1.0f/6.0f) ) {
			r = p + ((q-p)*6.0f * tr);
		} else if( tr < (1.0f/2.0f)) {
			r = q;
		} else if( tr < 0.6666666f) {
			r = p + ( (q-p)*6.0f * (0.66666f - tr) );
		} else {
			r = p;
		}

		float g;
		if( tg < (1.0f/6.0f) ) {
			g = p + ((q-p)*6.0f * tg);
		} else if( tg < (1.0f/2.0f)) {
			g = q;
		} else if( tg < 0.6666666f) {
			g = p + ( (q-p)*6.0f * (0.66666f - tg) );
		} else {
			g = p;
		}

		float b;
		if( tb < (1.0f/6.0f) ) {
			b = p + ((q-p)*6.0f * tb);
		} else if( tb < (1.0f/2.0f)) {
			b = q;
		} else if( tb < 0.6666666f) {
			b = p + ( (q-p)*6.0f * (0.66666f - tb) );
		} else {
			b = p;
		}

		res[0] = r; res[1] = g; res[2] = b;
		return res;
	}

    //**************************************************************************
	//						gamma correction
	//**************************************************************************


	/** Gamma correct this image in place.
	 * Adjust the gamma of the image. gamma values > 1.0 make the image
	 * darker and gamma values < 1.0 make the image brighter.<br>
	 * <br>
	 * Don't use gammas very far away from 1.0.
	 **/

	public void adjustGamma(float gamma) {
		// before doing anything else build the gamma table.
		buildGammaTable(gamma);

		// go through the whole array of pixels and adjust the gamma
		final int size = m_i_width*m_i_height;
		// Applies the table to R, G and B; alpha is kept.
		int    argb_val;
		int    a, r, g, b;
		int    r_gamma, g_gamma, b_gamma;

		for(int i=0; i < size; i++) {
			// Get the color components.
			argb_val = m_i_pixels[i];
			a = (argb_val & 0xff000000) >>> 24;
			r = (argb_val & 0xff0000) >> 16;
			g = (argb_val & 0xff00) >> 8;
			b = argb_val & 0xff;

			// Do the table look up for each component.
			r_gamma = m_gamma_table[r];
			g_gamma = m_gamma_table[g];
			b_gamma = m_gamma_table[b];

			// Alpha is carried through unchanged.
			argb_val = (a << 24)+(r_gamma << 16)+(g_gamma << 8)+b_gamma;
			m_i_pixels[i] = argb_val;
		}
	}

	/** Build and save the gamma lookup table. */
	public void buildGammaTable(float gamma) {
		// A new table on every call, stored in the field.
		m_gamma_table = new int[256];
		stuffGammaTable(gamma, m_gamma_table);
	}

	/** Calculate the gamma lookup table.
	 * @param gamma Get a table for this gamma factor.
	 */
	public static void stuffGammaTable(float gamma, int[] table) {

		for(int i=0; i < 256; i++) {
			float fi = (float) i;
			// Gamma 2 maps 128 to about 64; gammas above 1 darken.
			table[i] = Fmath.round(255.0f*Fmath.pow((fi/255.0f),gamma));
		}
	}

    //**************************************************************************
	//						Debugging
	//**************************************************************************

	public static void compareImageValues(
	  AlphaColorImage2 aci2a,
	  AlphaColorImage2 aci2b,
	  int stop) {
	  // Prints the pixels among the first stop whose RGB differ, ignoring alpha.
	  int[] data_a = aci2a.getData();
	  int[] data_b = aci2b.getData();
	  int size     = data_a.length;
	  int width    = aci2a.getWidth();
	  stop = Fmath.min(stop, size);

	  for(int i=0; i < stop; i++) {
	    int y = i/width;
	    int x = i - (y*width);
	    // Only RGB is compared; the blue channel is printed with each value.
	    if((data_a[i] & 0xffffff) != (data_b[i] & 0xffffff)) {
		    DebugOutput.println("i: "+i+"  ("+x+", "+y+")"
			  +" a: "+data_a[i]+" : "+(data_a[i] & 0xff)
			  +"  b: "+data_b[i]+" : "+(data_b[i] & 0xff));
		}
	  }
	}

    //**************************************************************************
	//						arithmetic
	//**************************************************************************

	/** Implement a poor (but fast) man's background subtraction.
	  */
	public static AlphaColorImage2 subtractACI2FromACI2(
	  AlphaColorImage2 aci2_a,
	  AlphaColorImage2 aci2_b,
	  int x_offset,
	  int y_offset) {

		// Each channel of the result is 255 + b - a, clamped to 0 to 255, over the overlap of a
		// and b at the given offset: a=200 and b=120 give 175, and equal pixels give 255.
		int width_a  = aci2_a.getWidth();
		int width_b  = aci2_b.getWidth();

		// Assuming for now that we are subtracting B from A.
		// I.e, B has objects on it we want to keep.

		// Calculate start and stop positions for traversing pixel arrays
		// making sure we don't run off edge of either array.
		int x_a_start;
		int x_b_start;
		int x_a_stop;
		int diff_width;
		// Offset 10 with widths 100 and 50 covers a's columns 10 to 59 and gives a result width of
		// 50.
		if(x_offset >= 0) {
			x_a_start  = x_offset;
			x_b_start  = 0;
			x_a_stop   = Fmath.min(aci2_a.getWidth(), (aci2_b.getWidth()+x_offset));
			diff_width = Fmath.min(aci2_a.getWidth()-x_offset, aci2_b.getWidth());
		} else {
			x_a_start  = 0;
			x_b_start  = -x_offset;
			x_a_stop   = Fmath.min(aci2_a.getWidth(), aci2_b.getWidth()+x_offset);
			diff_width = Fmath.min(aci2_a.getWidth(), aci2_b.getWidth()+x_offset);
		}
		int y_a_start;
		int y_b_start;
		int y_a_stop;
		int diff_height;
		if(y_offset >= 0) {
			y_a_start   = y_offset;
			y_b_start   = 0;
			y_a_stop    = Fmath.min(aci2_a.getHeight(), (aci2_b.getHeight()+y_offset));
			diff_height = Fmath.min(aci2_a.getHeight()-y_offset, aci2_b.getHeight());
		} else {
			y_a_start   = 0;
			y_b_start   = -y_offset;
			y_a_stop    = Fmath.min(aci2_a.getHeight(), aci2_b.getHeight()+y_offset);
			diff_height = Fmath.min(aci2_a.getHeight(), aci2_b.getHeight()+y_offset);
		}

		int[] pixels_a    = aci2_a.getData();
		int[] pixels_b    = aci2_b.getData();
		int[] pixels_diff = new int[diff_width*diff_height];

		int x_a = 0;
		int y_a = y_a_start;
		int x_a_val, g_a_val, b_a_val;
		int pixel_a;
		final int offset = 0xffffff+1;
		final int max_val = 255;

		int x_b = 0;
		int y_b = y_b_start;
		int x_b_val, g_b_val, b_b_val;
		int pixel_b;

		int    x_diff = 0;
		int    y_diff = 0;
		int    pixel_diff, i_a, i_b, i_diff;
		int    x_diff_val, g_diff_val, b_diff_val;

		while(y_a < y_a_stop) {
			x_a = x_a_start;
			x_b = x_b_start;
			x_diff = 0;
			while(x_a < x_a_stop) {
				// get index into images
				i_a    = (y_a*width_a)+x_a;
				i_b    = (y_b*width_b)+x_b;
				i_diff = (y_diff*diff_width)+x_diff;
				// Get the pixel from image a
				pixel_a = pixels_a[i_a];
				x_a_val = (pixel_a & 0xff0000) >> 16;
				g_a_val = (pixel_a & 0x00ff00) >> 8;
				b_a_val =  pixel_a & 0x0000ff;
				pixel_b = pixels_b[i_b];
				x_b_val = (pixel_b & 0xff0000) >> 16;
				g_b_val = (pixel_b & 0x00ff00) >> 8;
				b_b_val =  pixel_b & 0x0000ff;
				// Clamped to 0 to 255.
				x_diff_val = Fmath.min(max_val,
				  Fmath.max(max_val+x_b_val-x_a_val, 0));
				g_diff_val = Fmath.min(max_val,
				  Fmath.max(max_val+g_b_val-g_a_val, 0));
				b_diff_val = Fmath.min(max_val,
				  Fmath.max(max_val+b_b_val-b_a_val, 0));
				// offset*max_val overflows to an opaque alpha of 0xff000000
				pixel_diff = (offset*max_val)
				           + (x_diff_val << 16)
				           + (g_diff_val << 8)
				           + b_diff_val;
				pixels_diff[i_diff] = pixel_diff;
				x_a++;
				x_b++;
				x_diff++;
			}
			y_a++;
			y_b++;
			y_diff++;
		}

		AlphaColorImage2 aci2_diff
		  = new AlphaColorImage2(pixels_diff, diff_width, diff_height);
		return aci2_diff;
	}

	/** Create a BufferedImage of the specified pixel type.
	 **/
	public BufferedImage getBufferedImageOfType(int buffered_image_type) {
		// The same packed ARGB view as getBufferedImage, but for any image type the caller names;
		// setData converts and copies the pixels.
		m_cachedAwtImageSource = null; //cache will be suspect after we make changes.

        // Create a Raster with the ARGB pixel format
		final int[] bitmasks = { 0x00ff0000, 0x0000ff00, 0x000000ff,
		  0xff000000};

		int[] dataIntArray = getDataIntArray();
		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
		  dataIntArray.length);
	    // A writable raster over the live array, with bands red, green, blue, alpha.
	    WritableRaster wr = Raster.createWritableRaster(
	      new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
	        m_i_width, m_i_height, bitmasks), dataBuf, null);

		BufferedImage bufferedImage =
		  new BufferedImage(m_i_width, m_i_height, buffered_image_type);
		// Copies into the new image, so it shares no memory with this one.
		bufferedImage.setData(wr);

		return bufferedImage;
	}

	public Raster getRaster() {
		// Bands red, green, blue, alpha, the order initFromRaster reads.
		final int[] bitmasks = getBitmasksABGR();
		int[] dataIntArray = getDataIntArray();
		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
		  dataIntArray.length);
		SinglePixelPackedSampleModel sample_model =
		  new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
		  m_i_width, m_i_height, bitmasks);
	    // Shares the live array: later changes to this image show through the raster.
	    Raster raster = Raster.createRaster(sample_model, dataBuf, null);
	    return raster;
	}

	/**
	 * Band 0 is the low byte, so the band order is blue, green, red, alpha.
	 */
	public static int[] getBitmasksARGB() {
		final int[] bitmasks = new int[4];
		bitmasks[3]  = 0xff000000;
		bitmasks[2]  = 0x00ff0000;
		bitmasks[1]  = 0x0000ff00;
		bitmasks[0]  = 0x000000ff;
		return bitmasks;
	}

	/**
	 * Band 0 is red, then green, blue and alpha, the order getRaster and the BufferedImage methods
	 * use.
	 */
	public static int[] getBitmasksABGR() {
		final int[] bitmasks = new int[4];
		bitmasks[3]  = 0xff000000;
		bitmasks[2]  = 0x000000ff;
		bitmasks[1]  = 0x0000ff00;
		bitmasks[0]  = 0x00ff0000;
		return bitmasks;
	}
}
