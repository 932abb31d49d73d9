package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;

import java.awt.image.ColorModel;

/**
 * A class for Center Surround binarizing of color images. It has only
 * static methods.
 */
public class SaundThresh {

	/**
	 * entry level Center Surround calculation that averages, blurs and over
	 * sharpens this to produce an extracted saturated video, then thresholds
	 * this.
	 * 
	 * @param color_image
	 *            Vector representation of the RGB image in 1D coming in as an int
	 *            with three bytes packed sequentially.
	 * @param width
	 *            integer pixel width dimension of image
	 * @param height
	 *            integer pixel height dimension of image
	 * @param threshold
	 *            natural (unsigned) value for binary cutoff at the end
	 * @param alpha
	 *            float corresponding to pure exponential blur factor
	 * @return byte array of binary image
	 */
	public static byte[] saundThreshRGBReturnMask(int[] color_image, int width,
			int height, int threshold, float alpha) {

		// The grey image has one byte per packed RGB pixel, so it has the same length as
		// color_image.
		byte[] grey_image = new byte[color_image.length];

		color2grey(color_image, grey_image);

		return saundThreshGreyReturnMask(grey_image, width, height, threshold,
				alpha, SOME_DEFAULT_BOOST_FACTOR);
	}
	
	/**
	 *  the version with 8 passed in as boost factor
	 *
	 */
	public static byte[] saundThreshGreyReturnMask(byte[] grey_image,
			int width, int height, int threshold, float alpha) {
		return saundThreshGreyReturnMask(grey_image, width, height, threshold,
				alpha, SOME_DEFAULT_BOOST_FACTOR);
	}
	
	/**
	 * Center Surround filters a grey image and thresholds the result into a
	 * binary mask.
	 */
	public static byte[] saundThreshGreyReturnMask(byte[] grey_image,
			int width, int height, int threshold, float alpha, int boost_factor) {

		// Each shrunk pixel stands for a 3 by 3 block; for example, width 10 gives a shrunk width
		// of ceil(10/3) = 4.
		int shrink_factor = 3;

		int shrunk_width = (int) Math.ceil((float) width / (float) shrink_factor);
		int shrunk_height = (int) Math.ceil((float) height / (float) shrink_factor);

		byte shrunk_image[] = new byte[shrunk_width * shrunk_height];

		shrinkCopyImageRegion(grey_image, width, 
								shrunk_image, shrunk_width,
								0, 0, width - 1, height - 1, 
								0, 0, shrunk_width - 1, shrunk_height - 1, 
								0, 1, shrink_factor);

		// This is sized to the full image, which always covers the shrunk_width * shrunk_height
		// floats the filter uses.
		float[] temp_fimage = new float[grey_image.length];
		
		// alpha is scaled by the shrink factor. The product must lie within 0..1, or the filter
		// stops averaging, so alpha above 1/3 leaves that range. The filter overwrites
		// shrunk_image with its smoothed version.
		ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
							alpha * shrink_factor, 
							temp_fimage);

		byte[] result_image = new byte[grey_image.length];

		// Subtracts the smoothed background from the locally averaged pixel. Pixels at least as
		// bright as the background come out as 255, and darker ones fall below 255.
		centerSubtractSmoothedShrunk(grey_image, width, height, 
									shrunk_image, shrunk_width, shrunk_height,
									shrink_factor, result_image, boost_factor);

		// A result at or above threshold becomes 0, and one below it becomes 1, so pixels darker
		// than their surround become 1. For example, a result of 143 with threshold 200 becomes 1.
		thresholdByteArrayInPlace(result_image, threshold, width * height);

		return result_image;

	}

	/**
	 * Center Surround filters a grey image and returns the unthresholded
	 * result.
	 */
	public static byte[] saundThreshCenterSurround(byte[] grey_image,
			int width, int height, float alpha, int boost_factor) {

		int shrink_factor = 3;

		int shrunk_width = (int) Math.ceil((float) width / (float) shrink_factor);
		int shrunk_height = (int) Math.ceil((float) height / (float) shrink_factor);

		byte shrunk_image[] = new byte[shrunk_width * shrunk_height];

		shrinkCopyImageRegion(grey_image, width, 
								shrunk_image, shrunk_width, 
								0, 0, width - 1, height - 1, 
								0, 0, shrunk_width - 1, shrunk_height - 1, 
								0, 1, shrink_factor);

		float[] temp_fimage = new float[grey_image.length];

		ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
				alpha * shrink_factor, temp_fimage);

		byte[] result_image = new byte[grey_image.length];

		centerSubtractSmoothedShrunk(grey_image, width, height, 
									shrunk_image, shrunk_width, shrunk_height,
									shrink_factor, result_image, 
									boost_factor);

		return result_image;

	}

	/**
	 * Center Surround filters a grey image, writing the result back into it.
	 */
	public static void highPassFilterGreyInPlace(byte[] grey_image, int width,
			int height, float alpha, int boost_factor) {

		int shrink_factor = 3;

		int shrunk_width = (int) Math.ceil((float) width
				/ (float) shrink_factor);
		int shrunk_height = (int) Math.ceil((float) height
				/ (float) shrink_factor);

		byte shrunk_image[] = new byte[shrunk_width * shrunk_height];

		shrinkCopyImageRegion(grey_image, width, shrunk_image, shrunk_width, 0,
				0, width - 1, height - 1, 0, 0, shrunk_width - 1,
				shrunk_height - 1, 0, 1, shrink_factor);

		float[] temp_fimage = new float[grey_image.length];

		ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
				alpha * shrink_factor, temp_fimage);

		byte[] result_image = new byte[grey_image.length];
		
		centerSubtractSmoothedShrunk(grey_image, width, height, shrunk_image,
				shrunk_width, shrunk_height, shrink_factor, result_image,
				boost_factor);

		// The result is built in a separate array and copied back only at the end.
		// centerSubtractSmoothedShrunk reads each pixel's neighbours from grey_image, so writing
		// in place would feed already filtered values into later pixels.
		System.arraycopy(result_image, 0 ,grey_image, 0,width * height);

	}

	/**
	 * Like highPassFilterGreyInPlace, but uses the single center pixel
	 * instead of its smoothed neighbourhood.
	 */
	public static void highPassFilterGreyInPlaceSharp(byte[] grey_image, int width,
			int height, float alpha, int boost_factor) {

		int shrink_factor = 3;

		int shrunk_width = (int) Math.ceil((float) width
				/ (float) shrink_factor);
		int shrunk_height = (int) Math.ceil((float) height
				/ (float) shrink_factor);

		byte shrunk_image[] = new byte[shrunk_width * shrunk_height];

		shrinkCopyImageRegion(grey_image, width, shrunk_image, shrunk_width, 0,
				0, width - 1, height - 1, 
				0, 0, shrunk_width - 1,
				shrunk_height - 1, 0, 1, shrink_factor);

		float[] temp_fimage = new float[grey_image.length];

		ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
				alpha * shrink_factor, temp_fimage);

		byte[] result_image = new byte[grey_image.length];
		
		// Same steps as highPassFilterGreyInPlace, but the center pixel is not averaged with its
		// neighbours.
		centerSubtractSmoothedShrunkSharp(grey_image, width, height, shrunk_image,
				shrunk_width, shrunk_height, shrink_factor, result_image,
				boost_factor);

		System.arraycopy(result_image, 0 ,grey_image, 0,width * height);

	}

	
	/**
	 * a color model for use in getting grey values
	 */
	static ColorModel cm = ColorModel.getRGBdefault();

	/**
	 * default boost factor
	 */
	static final int SOME_DEFAULT_BOOST_FACTOR = 8;

	/**
	 * color conversion
	 */
	public static byte[] color2grey(int[] in) {
		int l = in.length;
		int i, p;
		byte[] out = new byte[l];

		for (i = l - 1; i >= 0; i--) {
			p = in[i];
			// The channel mean lies in 0..255. Means above 127 become negative bytes, so readers
			// mask with 0xff. For example, (200 + 100 + 60) / 3 = 120.
			out[i] = (byte) (((cm.getRed(p) + cm.getGreen(p) + cm.getBlue(p)) / 3) & 0x000000ff);
		}

		return out;
	}

	/**
	 * color conversion into the supplied output array
	 */
	public static byte[] color2grey(int[] in, byte[] out) {
		int l = in.length;
		int i, p;

		for (i = l - 1; i >= 0; i--) {
			p = in[i];
			// out must be at least as long as in.
			out[i] = (byte) (((cm.getRed(p) + cm.getGreen(p) + cm.getBlue(p)) / 3) & 0x000000ff);
		}

		return out;
	}

	/**
	 * Creates a byte image
	 */
	public static byte[] color2grey(int[] in, int[] rgb_mean_passer) {
		int l = in.length;
		int i, p;

		int r_sum = 0;
		int g_sum = 0;
		int b_sum = 0;

		byte[] out = new byte[l];

		int r_val, g_val, b_val;

		for (i = l - 1; i >= 0; i--) {
			p = in[i];
			r_val = cm.getRed(p);
			g_val = cm.getGreen(p);
			b_val = cm.getBlue(p);

			r_sum += r_val;
			g_sum += g_val;
			b_sum += b_val;
			out[i] = (byte) (((r_val + g_val + b_val) / 3) & 0x000000ff);
		}

		// The means are truncated integer averages. An empty input divides by zero. The sums
		// overflow int once the image has more than 8,421,504 pixels (255 * l >
		// Integer.MAX_VALUE). rgb_mean_passer needs at least 3 entries.
		rgb_mean_passer[0] = r_sum / l;
		rgb_mean_passer[1] = g_sum / l;
		rgb_mean_passer[2] = b_sum / l;

		return out;
	}

	/**
	 * Creates a byte image with color line contrast enhanced
	 */
	public static byte[] color2grey4contrast(int[] in) {
		int l = in.length;

		byte[] out = new byte[l];
		int r, g, b, min, val;

		for (int i = l - 1; i >= 0; i--) {
			val = in[i];
			// The channels are unpacked by mask and shift, and the alpha byte is ignored.
			r = (val & 0x00ff0000) >> 16;
			g = (val & 0x0000ff00) >> 8;
			b = (val & 0x000000ff);

			// Taking the darkest channel makes any saturated colour dark. Pure red (255, 0, 0)
			// gives 0 here, where the channel mean would give 85.
			min = Fmath.min(r, Fmath.min(g, b));
			out[i] = (byte) (min & 0x000000ff);
		}
		return out;
	}

	/**
	 * Creates a byte image with color line contrast enhanced
	 */
	public static byte[] color2grey4contrast(int[] in, byte[] out) {
		int l = in.length;

		int r, g, b, min, val;

		for (int i = l - 1; i >= 0; i--) {
			val = in[i];
			r = (val & 0x00ff0000) >> 16;
			g = (val & 0x0000ff00) >> 8;
			b = (val & 0x000000ff);
			min = Fmath.min(r, Fmath.min(g, b));
			out[i] = (byte) (min & 0x000000ff);
		}
		return out;
	}

	/**
	 * Like thresholdByteArray but over writes thresholded image on top of
	 * unthresholded image
	 */
	public static void thresholdByteArrayInPlace(byte[] grey_image_to_binary,
			int thresh, int length) {
		for (int i = length - 1; i >= 0; i--) {
			// Only the first length entries are converted. Threshold 0 turns every pixel into 0,
			// and a threshold above 255 turns every pixel into 1.
			grey_image_to_binary[i] = (byte) (((grey_image_to_binary[i] & 0xff) >= thresh) ? 0
					: 1);
		}

	}

	/**
	 * Like thresholdByteArray but writes the thresholded image into the
	 * supplied binary image
	 */
	public static void thresholdByteArray(byte[] grey_image,
			byte[] binary_image, int thresh, int length) {
		for (int i = length - 1; i >= 0; i--) {
			binary_image[i] = (byte) (((grey_image[i] & 0xff) >= thresh) ? 0 : 1);
		}
	}

	/**
	 * turns bytearray with values between 0 and 255 into binary image (0 for
	 * all pixels >= threshold and 1 otherwise). returns new byte array
	 */
	public static byte[] thresholdByteArray(byte[] grey_image, int thresh,
			int length) {
		byte[] binary_image = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			binary_image[i] = (byte) (((grey_image[i] & 0xff) >= thresh) ? 0 : 1);
		}

		return binary_image;
	}

	/**
	 * turns a binary image 1 into 0 and vice versa
	 */
	public static void invertBinaryValues(byte[] binary_image, int length) {
		for (int i = 0; i < length; i++) {
			// Any nonzero value becomes 0, not just 1.
			if (binary_image[i] == 0) {
				binary_image[i] = 1;
			} else {
                binary_image[i] = 0;
			}
		}
	}

	/**
	 * copies a rectangular region from a larger byte [image] into a smaller
	 * byte [image] by squot; factored averaging of the values with a multiplier
	 * to scale back upward
	 * 
	 *  
	 * @param from_image
	 *            the larger image, the from image to .. get it
	 * @param from_image_width
	 *            a clip out
	 * @param to_image
	 *            the smaller
	 * @param to_image_width
	 *            their widths
	 * @param from_ul_x
	 *            point in the from_image[]
	 * @param from_ul_y
	 *            to get averages from
	 * @param from_lr_x
	 *            lower bounding
	 * @param from_lr_y
	 *            point
	 * @param to_ul_x
	 *            until its clipped out and averaged then
	 * @param to_ul_y
	 *            to take it to
	 * @param to_lr_x
	 *            but of no smaller than this
	 * @param to_lr_y
	 *            absolute
	 * @param intensity_floor_value
	 *            read 0
	 * @param intensity_scale_factor
	 *            read 1 guess you use this when mapping to div 3 image
	 * @param shrink_factor
	 *            read 3 is 9 to 1 reduction
	 *  
	 */
	public static void shrinkCopyImageRegion(byte[] from_image,
			int from_image_width, 
			byte[] to_image,
			int to_image_width, 
			int from_ul_x, int from_ul_y, 
			int from_lr_x, 		int from_lr_y, 
			int to_ul_x, int to_ul_y,
			int to_lr_x, int to_lr_y, 
			int intensity_floor_value, 
			int intensity_scale_factor,
			int shrink_factor) {

		// The walk stops at whichever bound is hit first: the destination rectangle, or a block
		// start past from_lr - shrink_factor + 1. Destination cells it never reaches keep their
		// previous values.
		int from_y_stop = from_lr_y - shrink_factor + 1;
		int from_x_stop = from_lr_x - shrink_factor + 1;

		int shrink_factor_squared = shrink_factor * shrink_factor;

		int from_image_ptr;
		int to_image_ptr;
		int from_x, from_y;
		int to_x, to_y;

		int sum;

		int fm_im_ptr;
		int dx, dy;

		to_y = to_ul_y;

		for (from_y = from_ul_y; (to_y <= to_lr_y) && (from_y <= (from_y_stop)); from_y += shrink_factor, to_y++) {
			from_image_ptr = from_y * from_image_width + from_ul_x;
			to_image_ptr = to_y * to_image_width + to_ul_x;
			to_x = to_ul_x;
			for (from_x = from_ul_x; ((to_x <= to_lr_x) && (from_x <= from_x_stop)); from_x += shrink_factor, to_x++) {
				sum = 0;
				fm_im_ptr = from_image_ptr;
				for (dy = 0; dy < shrink_factor; dy++) {
					for (dx = 0; dx < shrink_factor; dx++) {
						sum += (from_image[fm_im_ptr + dx] & 0xff);
					}
					// Steps down to the next source row inside the same block.
					fm_im_ptr += from_image_width;
				}
				// The scale is applied before the integer division, so truncation happens once.
				// For example, a block summing 900 with scale 1 and floor 0 gives 100.
				to_image[to_image_ptr++] = ClipI(intensity_floor_value
						+ intensity_scale_factor * sum / shrink_factor_squared,
						0, 0xff);
				// Moves to the next block in the same row.
				from_image_ptr += shrink_factor;

			}
		}

	}

	/**
	 * basicly the same as shrinkCopyImageRegion, but takes the min rather than
	 * average
	 */
	public static void shrinkCopyImageRegionMin(byte[] from_image,
			int from_image_width, 
			byte[] to_image,
			int to_image_width, 
			int from_ul_x, int from_ul_y, 
			int from_lr_x, 	int from_lr_y, 
			int to_ul_x, int to_ul_y,
			int to_lr_x, int to_lr_y, 
			int intensity_floor_value, 
			int intensity_scale_factor,
			int shrink_factor) {

		int from_y_stop = from_lr_y - shrink_factor + 1;
		int from_x_stop = from_lr_x - shrink_factor + 1;

		int shrink_factor_squared = shrink_factor * shrink_factor;

		int from_image_ptr;
		int to_image_ptr;
		int from_x, from_y;
		int to_x, to_y;

		int min;

		int fm_im_ptr;
		int dx, dy;

		to_y = to_ul_y;

		for (from_y = from_ul_y; (to_y <= to_lr_y) && (from_y <= (from_y_stop)); from_y += shrink_factor, to_y++) {
			from_image_ptr = from_y * from_image_width + from_ul_x;
			to_image_ptr = to_y * to_image_width + to_ul_x;
			to_x = to_ul_x;
			for (from_x = from_ul_x; ((to_x <= to_lr_x) && (from_x <= from_x_stop)); from_x += shrink_factor, to_x++) {
				// Starts at 255 so that any pixel in the block can lower it.
				min = 0xff;
				fm_im_ptr = from_image_ptr;
				for (dy = 0; dy < shrink_factor; dy++) {
					for (dx = 0; dx < shrink_factor; dx++) {
						min = Fmath.min(min, from_image[fm_im_ptr + dx] & 0xff);
					}
					fm_im_ptr += from_image_width;
				}


				to_image[to_image_ptr++] = ClipI(intensity_floor_value
						+ intensity_scale_factor * min,	0, 0xff);

				from_image_ptr += shrink_factor;

			}
		}

	}

	
	/**
	 * basicly the same as shrinkCopyImageRegion, but takes the max rather than
	 * average
	 */
	public static void shrinkCopyImageRegionMax(byte[] from_image,
			int from_image_width, 
			byte[] to_image,
			int to_image_width, 
			int from_ul_x, int from_ul_y, 
			int from_lr_x, 	int from_lr_y, 
			int to_ul_x, int to_ul_y,
			int to_lr_x, int to_lr_y, 
			int intensity_floor_value, 
			int intensity_scale_factor,
			int shrink_factor) {

		int from_y_stop = from_lr_y - shrink_factor + 1;
		int from_x_stop = from_lr_x - shrink_factor + 1;

		int shrink_factor_squared = shrink_factor * shrink_factor;

		int from_image_ptr;
		int to_image_ptr;
		int from_x, from_y;
		int to_x, to_y;

		int max;

		int fm_im_ptr;
		int dx, dy;

		to_y = to_ul_y;

		for (from_y = from_ul_y; (to_y <= to_lr_y) && (from_y <= (from_y_stop)); from_y += shrink_factor, to_y++) {
			from_image_ptr = from_y * from_image_width + from_ul_x;
			to_image_ptr = to_y * to_image_width + to_ul_x;
			to_x = to_ul_x;
			for (from_x = from_ul_x; ((to_x <= to_lr_x) && (from_x <= from_x_stop)); from_x += shrink_factor, to_x++) {
				// Starts at 0 so that any pixel in the block can raise it.
				max = 0;
				fm_im_ptr = from_image_ptr;
				for (dy = 0; dy < shrink_factor; dy++) {
					for (dx = 0; dx < shrink_factor; dx++) {
						max = Fmath.max(max, from_image[fm_im_ptr + dx] & 0xff);
					}
					fm_im_ptr += from_image_width;
				}


				to_image[to_image_ptr++] = ClipI(intensity_floor_value
						+ intensity_scale_factor * max,	0, 0xff);

				from_image_ptr += shrink_factor;

			}
		}

	}

	
	/**
	 * Expands a rectangular region from byte [down_image] into byte [up_image]
	 * by means of coping the value down by factor specified
	 * 
	 * @param from_shrunk_image
	 *            the smaller image, the from image to .. get it
	 * @param from_shrunk_image_width
	 *            a clip out
	 * @param to_image
	 *            the larger image,
	 * @param to_image_width
	 *            their widths
	 * @param from_ul_x
	 *            point in the from_image[]
	 * @param from_ul_y
	 *            to get averages from
	 * @param from_lr_x
	 *            lower bounding
	 * @param from_lr_y
	 *            point
	 * @param to_ul_x
	 *            until its clipped out and averaged then
	 * @param to_ul_y
	 *            to take it to
	 * @param to_lr_x
	 *            but of no smaller than this
	 * @param to_lr_y
	 *            absolute
	 * @param intensity_floor_value
	 *            read 0 unused
	 * @param intensity_scale_factor
	 *            read 1 guess you use this when mapping to div 3 image unused
	 * @param shrink_factor
	 *            read 3 is 9 to 1 reduction
	 *  
	 */
	public static void expandCopyImageRegion(byte[] from_shrunk_image,
			int from_shrunk_image_width, 
			byte[] to_image,
			int to_image_width, 
			int from_ul_x, int from_ul_y, 
			int from_lr_x, int from_lr_y, 
			int to_ul_x, int to_ul_y,
			int to_lr_x, int to_lr_y, 
			int intensity_floor_value, 
			int intensity_scale_factor,
			int shrink_factor) {

		int from_y, from_x, to_y, to_x;
		int to_image_ptr;
		int image_ptr;

		int dx, dy;

		// Same stopping rule as shrinkCopyImageRegion, applied here to the destination side. The
		// intensity parameters are not read.
		int to_y_stop = to_lr_y - shrink_factor + 1;
		int to_x_stop = to_lr_x - shrink_factor + 1;

		to_y = to_ul_y;
		for (from_y = from_ul_y; (from_y <= from_lr_y) && (to_y <= (to_y_stop)); from_y++, to_y += shrink_factor) {

			to_image_ptr = to_y * to_image_width + to_ul_x;
			to_x = to_ul_x;
			for (from_x = from_ul_x; ((from_x <= from_lr_x) && (to_x <= to_x_stop)); from_x++, to_x += shrink_factor) {

				// The byte is sign-extended and then cast back, so its bits are written unchanged.
				int value = from_shrunk_image[from_y * from_shrunk_image_width
						+ from_x]
						;

				image_ptr = to_image_ptr;

				for (dy = 0; dy < shrink_factor; dy++) {
					for (dx = 0; dx < shrink_factor; dx++) {
						to_image[image_ptr + dx] = (byte) value;
					}
					image_ptr += to_image_width;
				}

				to_image_ptr += shrink_factor;
			}

		}
	}

	/**
	 * Clamps value into the range [min, max] and returns it as a byte.
	 */
	static final byte ClipI(int value, int min, int max) {
		// Values above 127 come out as negative bytes. For example, 255 is returned as -1 and
		// reads back as 255 with & 0xff.
		value = (value < min) ? min : value;
		value = (value > max) ? max : value;
		return (byte) value;
	}

	/**
	 * very much centered around using the smaller shrunk image as background
	 * value.
	 * 
	 * 
	 * @param grey_image
	 *            original image
	 * @param width
	 *            its width
	 * @param height
	 *            and height
	 * @param shrunk_image
	 *            the image to use as the background picture
	 * @param shrunk_width
	 *            its width
	 * @param shrunk_height
	 *            and height
	 * @param shrink_factor
	 *            number of pixels in original for a shrunk one
	 * @param result_grey_image
	 *            returns the subtracted image here
	 * @param boost_factor
	 *            how much to amplify
	 * 
	 */
	public static void centerSubtractSmoothedShrunk(byte[] grey_image, int width, int height, 
													byte[] shrunk_image, int shrunk_width, int shrunk_height, 
													int shrink_factor,
													byte[] result_grey_image, int boost_factor) {
		
		int result_image_ptr = 0;
		int image_ptr = 0;

		int shrunk_i, shrunk_ptr;
		int u, v;

		int i, j;

		int local_image_value;

		for (j = 0; j < height; j++) {
			// Original row j maps to shrunk row j / shrink_factor; for example, j = 7 gives row 2.
			shrunk_ptr = shrunk_width * (j / shrink_factor); 
			for (i = 0; i < width; i++) {

				shrunk_i = i / shrink_factor;

				// Neighbours outside the image are replaced by the center, so the divisor stays 6.
				// For example, center 90 with neighbours 100, 100, 120 and 80 gives (180 + 400) /
				// 6 = 96.
				u = grey_image[image_ptr]&0xff;

				// center weighted twice plus its four neighbours
				local_image_value = (u * 2
						+ ((j > 0) ? ((grey_image[image_ptr - width]) & 0xff) : u)
						+ ((j < height - 1) ? ((grey_image[image_ptr + width]) & 0xff) : u)
						+ ((i > 0) ? ((grey_image[image_ptr - 1]) & 0xff) : u)
						+ ((i < width - 1) ? ((grey_image[image_ptr + 1]) & 0xff) : u)
						) / 6;										

				// v is negative where the pixel is darker than its background.
				v = (boost_factor * (local_image_value - (shrunk_image[shrunk_ptr + shrunk_i] & 0xff))); 

				// The result is shifted so that "no difference" maps to 255 and clamped to 0..255.
				// For example, boost 8, local 96 and background 110 give v = -112, so the output
				// is 143.
				result_grey_image[result_image_ptr] = (byte) (Math.max(0,Math.min(255,255+v)));

				image_ptr++;
				result_image_ptr++;

			}
		}
	}

	/**
	 * like centerSubtractSmoothedShrunk, but uses only the center pixel
	 * against the smaller shrunk image as background value.
	 * 
	 * 
	 * @param grey_image
	 *            original image
	 * @param width
	 *            its width
	 * @param height
	 *            and height
	 * @param shrunk_image
	 *            the image to use as the background picture
	 * @param shrunk_width
	 *            its width
	 * @param shrunk_height
	 *            and height
	 * @param shrink_factor
	 *            number of pixels in original for a shrunk one
	 * @param result_grey_image
	 *            returns the subtracted image here
	 * @param boost_factor
	 *            how much to amplify
	 * 
	 */
	public static void centerSubtractSmoothedShrunkSharp(byte[] grey_image, int width, int height, 
													byte[] shrunk_image, int shrunk_width, int shrunk_height, 
													int shrink_factor,
													byte[] result_grey_image, int boost_factor) {
		
		int result_image_ptr = 0;
		int image_ptr = 0;

		int shrunk_i, shrunk_ptr;
		int u, v;

		int i, j;

		int local_image_value;

		for (j = 0; j < height; j++) {
			shrunk_ptr = shrunk_width * (j / shrink_factor); 
			for (i = 0; i < width; i++) {

				shrunk_i = i / shrink_factor;

				// Same mapping as centerSubtractSmoothedShrunk, with the raw pixel in place of the
				// neighbourhood average.
				u = grey_image[image_ptr] & 0xff;

				// the center
				local_image_value = u;
				  
				v = (boost_factor * (local_image_value - (shrunk_image[shrunk_ptr + shrunk_i] & 0xff))); 

				result_grey_image[result_image_ptr] = (byte) (Math.max(0,Math.min(255,255+v)));

				image_ptr++;
				result_image_ptr++;

			}
		}
	}

	/**
	 * performs exponential smoothing on the image passed, blurring it back and
	 * forth all over the the image with exponential filter passed as alpha
	 * value between 0 and 1. Uses the greytemp int image supplied in second
	 * passage.
	 *  
	 */
	public static void ExponentialFilter(byte[] image_data, int image_width,
			int image_height, float alpha, float[] temp_image)
	{
		int j = 0;
		int i = 0;
		int image_line_ptr = 0;
		int image_column_ptr = 0;
		int temp_line_ptr = 0;
		int temp_column_ptr = 0;
		int image_size = image_width * image_height;

		float xi = 0;
		// For alpha outside 0..1 this is negative, and values can leave 0..255 and wrap when cast
		// back to bytes.
		float one_minus_alpha = 1 - alpha;

		// Starts one row before the image so that the first increment lands on row 0.
		image_line_ptr = -image_width;
		temp_line_ptr = -image_width;

		for (j = 0; j < image_height; j++) {
			image_line_ptr += image_width;
			temp_line_ptr += image_width;
			
			// Seeds the recurrence with the row's first pixel so that the left edge is not pulled
			// toward 0.
			xi = image_data[image_line_ptr] & 0xff;
			
			for (i = 0; i < image_width; i++) {
				xi = (alpha * (image_data[image_line_ptr + i] & 0xff))
						+ (one_minus_alpha * xi);
				temp_image[temp_line_ptr + i] = xi;
			}

			// The backward pass starts from the last forward value, which makes the horizontal
			// blur symmetric.
			xi = temp_image[temp_line_ptr + image_width - 1];
			for (i = image_width - 1; i >= 0; i--) {
				xi = (alpha * temp_image[temp_line_ptr + i])
						+ (one_minus_alpha * xi);
				temp_image[temp_line_ptr + i] = xi;
			}
		}


		// The vertical passes run on the horizontally blurred temp values. temp_image must hold at
		// least image_width * image_height floats.
		for (i = 0; i < image_width; i++) {
			temp_column_ptr = i;
			xi = temp_image[temp_column_ptr];
			for (j = 0; j < image_height; j++) {
				xi = (alpha * temp_image[temp_column_ptr])
						+ (one_minus_alpha * xi);
				temp_image[temp_column_ptr] = xi;
				temp_column_ptr += image_width;
			}
			image_column_ptr = (image_width * (image_height - 1)) + i;
			temp_column_ptr = (image_width * (image_height - 1)) + i;
			xi = temp_image[temp_column_ptr];
			for (j = image_height - 1; j >= 0; j--) {
				xi = (alpha * temp_image[temp_column_ptr])
						+ (one_minus_alpha * xi);
				// Only this final pass writes back, overwriting image_data with the floored
				// result. Values of 128..255 become negative bytes.
				image_data[image_column_ptr] = (byte) (int) Math.floor(xi);
				temp_column_ptr -= image_width;
				image_column_ptr -= image_width;
			}
		}

	}
	
	
}
