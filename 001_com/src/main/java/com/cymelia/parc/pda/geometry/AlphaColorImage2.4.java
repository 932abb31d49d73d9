package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import jigl.image.Image;

/**
 * Pixels are packed ARGB ints, stored row by row, width*height entries; the AWT source cache is
 * transient and is not serialized.
 */
public class AlphaColorImage2 implements Image, Serializable {
	protected int[] m_i_pixels;
	protected int m_i_width;
	protected int m_i_height;

	// cache for the MemoryImageSource data:
	protected transient MemoryImageSource m_cachedAwtImageSource = null;

  /**
   * image transparency threshold.
   */
  public int m_i_transform_image_transparency_threshold = 0xE1;


	/**
	 * Hue difference functions evaluate, for each
	 * pixel, the difference between the hue at the
	 * pixel and the target hue
	 */
	public AlphaColorImage2 hueDifference(final float target_u,
			                                  final float target_v) {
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

			// These weights give the U and V chroma of the pixel, the same pair used by every hue
			// method in this class.
			float u = r*(-.17f) + g*(-.34f) + b*(0.507f);
			float v = r*(.51f)  + g*(-.43f) + b*(-.08f);

			float uv_dist = Geometry.twoPointDistance(target_u, target_v, u, v);
			// Output is grey, starting at 128 for an exact hue match and saturating at 255 once
			// the distance reaches 127.
			int uvd = Fmath.min(255, 128+(int)uv_dist);
			int out = new_data[i] = 0xff000000 + (uvd<<16) + (uvd<<8) + uvd;
		}
		return new AlphaColorImage2(new_data, width, height);
	}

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
			// Close hues give high values, for example distance 40 with boost 2 gives 175; large
			// distances clip to 0.
			float difference = 255.f - uv_dist*boost_factor;
			// clip negative differences to zero
			result[i] = (byte)Fmath.min(255, Fmath.max(0,Fmath.round(difference)));
		}
		return result;
	}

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
			// Pixels close in hue keep their original alpha and colour.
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
		// yuv_estimate is read as Y, U, V at indices 0, 1 and 2, so it needs at least three
		// elements.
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
		// A blank result of this image's size is filled in by the six-argument overload.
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
    int[] from_data = getData();
		// Results are written into the array returned by aci2_result.getData(), which must hold at
		// least width*height entries.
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

			// A pixel at half the target brightness (y 100, target_y 200) is compared with a hue
			// half as far from the origin.
			float saturation_scaling_factor = y/target_y;
			float scaled_target_u = target_u * saturation_scaling_factor;
			float scaled_target_v = target_v * saturation_scaling_factor;

			float uv_dist = Geometry.twoPointDistance(scaled_target_u,
																			          scaled_target_v,
                                                u,
																								v);
			// Dark pixels are cleared even when their hue matches.
			if ((uv_dist > uv_difference_threshold) ||
					(saturation_scaling_factor < lightness_ratio_threshold)) {
				// Clearing only the alpha byte makes the pixel transparent but keeps its RGB;
				// pixels that pass keep their original alpha.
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

			int white_estimate_val = white_estimate_data[i];
      float white_estimate_r = (white_estimate_val & 0x00ff0000) >> 16;
      float white_estimate_g = (white_estimate_val & 0x0000ff00) >> 8;
      float white_estimate_b = (white_estimate_val & 0x000000ff);

			// The target hue and brightness are recomputed from the white estimate for every pixel
			// rather than fixed for the whole image.
			float target_y = 0.299f*white_estimate_r + 0.585f*white_estimate_g + 0.115f*white_estimate_b;
			float target_u = white_estimate_r*(-.17f) + white_estimate_g*(-.34f) + white_estimate_b*(0.507f);
			float target_v = white_estimate_r*(.51f)  + white_estimate_g*(-.43f) + white_estimate_b*(-.08f);

			float saturation_scaling_factor = y/target_y;
			float scaled_target_u = target_u * saturation_scaling_factor;
			float scaled_target_v = target_v * saturation_scaling_factor;

			float uv_dist = Geometry.twoPointDistance(scaled_target_u,
																			          scaled_target_v,
                                                u,
																								v);
			// Same test as the fixed-target overload, but against a per-pixel white reference of
			// the same size as this image.
			if ((uv_dist > uv_difference_threshold) ||
					(saturation_scaling_factor < lightness_ratio_threshold)) {
				rgb_val &= 0x00ffffff;
			}
			result_data[i] = rgb_val;
		}
		return new AlphaColorImage2(result_data, width, height);
	}


	public byte[] smoothedYDiffFromWhiteY(AlphaColorImage2 aci2_white_estimate) {
		int size = m_i_width * m_i_height;
		byte[] smoothed_y_array = new byte[size];

		byte[] y_array = rgbToY();

		// Smoothing comes first so the difference from white is taken on the smoothed Y.
		threeByThreeSmooth(y_array, smoothed_y_array, m_i_width, m_i_height);
		byteArrayDiffFromAlpha(smoothed_y_array, aci2_white_estimate);
		return smoothed_y_array;
	}

	public byte[] strictDiffFromWhiteSmoothedAndNot(AlphaColorImage2 aci2_white_estimate) {
		int size = m_i_width * m_i_height;
		byte[] smoothed_y_array = new byte[size];

		byte[] y_array = rgbToY();

		threeByThreeSmooth(y_array, smoothed_y_array, m_i_width, m_i_height);
		// The smoothed array is overwritten in place with the combined hue and brightness
		// difference and then returned.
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
		int widthm1 = m_i_width - 1;
		int heightm1 = m_i_height - 1;
		int[] smoothed = new int[m_i_width*m_i_height];

    // first left and right columns:
    int sm_l_index = 0;
    int sm_r_index = m_i_width - 1;
    for (int y=0; y<m_i_height; y++) {
      smoothed[sm_l_index] = m_i_pixels[sm_l_index];
      smoothed[sm_r_index] = m_i_pixels[sm_r_index];
			sm_l_index += m_i_width;
			sm_r_index += m_i_width;
		}

    // first top and bottom rows:
    int sm_t_index = 0;
    int sm_b_index = (m_i_height - 1) * m_i_width;
    for (int x=0; x<m_i_width; x++) {
      smoothed[sm_t_index] = m_i_pixels[sm_t_index];
      smoothed[sm_b_index] = m_i_pixels[sm_b_index];
			sm_t_index++;
			sm_b_index++;
		}

    int t_index, b_index, c_index;

		// all the rest:
    for (int y_center=1; y_center<heightm1; y_center++) {
      t_index = (y_center-1)*m_i_width;
      c_index = y_center*m_i_width;
      b_index = (y_center+1)*m_i_width;
      for (int x=1; x<widthm1; x++) {
				t_index++;
				c_index++;
				b_index++;
        // Each channel is repacked into the byte it came from, so channel order is kept whatever
        // the names say.
        int r_sum = (m_i_pixels[t_index-1] & 0xff) +
				  (m_i_pixels[c_index-1] & 0xff) +
					(m_i_pixels[b_index-1] & 0xff) +

					(m_i_pixels[t_index] & 0xff) +
					2*(m_i_pixels[c_index] & 0xff) +
					(m_i_pixels[b_index] & 0xff) +

					(m_i_pixels[t_index+1] & 0xff) +
					(m_i_pixels[c_index+1] & 0xff) +
					(m_i_pixels[b_index+1] & 0xff);
				// The kernel weights sum to 10, so the largest sum is 2550 and the average stays
				// within 0..255.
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

				// Smoothed interior pixels always come out fully opaque, while border pixels keep
				// their original alpha.
				int val = 0xff000000 | (b_ave<<16) | (g_ave<<8) | (r_ave);
				// Prints the sums for one fixed pixel only, so images smaller than 102 by 102
				// produce no output.
				if ((x==100) && (y_center==100)) {
				  DebugOutput.println(" r_sum: "+r_sum+" r_ave: "+r_ave+
															" g_sum: "+g_sum+" g_ave: "+g_ave+
															" b_sum: "+b_sum+" b_ave: "+b_ave+
															" val: "+val);
				}
				smoothed[c_index] = val;
			}
		}
		// Interior pixels are read from the unmodified array, so every neighbour is an original
		// value rather than an already smoothed one.
		m_i_pixels = smoothed;
    // The cached image source was built from the old pixel array and has to be rebuilt on next
    // use.
    m_cachedAwtImageSource = null;
  }

	/**
	 * Unlike the instance version, this uses equal weights over nine pixels; borders are copied
	 * unchanged, and both arrays must hold width*height bytes.
	 */
	public static void threeByThreeSmooth(byte[] orig, byte[] smoothed, int width, int height) {
		int widthm1 = width - 1;
		int heightm1 = height - 1;

    // first left and right columns:
    int sm_l_index = 0;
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
        // Bytes are masked to 0..255 because Java bytes are signed.
        int sum = (orig[t_index-1] & 0xff) +
				  (orig[c_index-1] & 0xff) +
					(orig[b_index-1] & 0xff) +

					(orig[t_index] & 0xff) +
					(orig[c_index] & 0xff) +
					(orig[b_index] & 0xff) +

					(orig[t_index+1] & 0xff) +
					(orig[c_index+1] & 0xff) +
					(orig[b_index+1] & 0xff);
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
				// v is positive only when the centre is strictly darker than both the top and the
				// bottom neighbours.
				if ((t - c > 0) && (b - c > 0)) {
					v = Fmath.min(t-c, b-c);
				}

				if ((l - c > 0) && (r - c > 0)) {
					h = Fmath.min(l-c, r-c);
				}

				// Only a strict local minimum in both directions is replaced; flat or edge pixels
				// are copied as they are.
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
		int size = pixel_value_array.length;
		// Seeding with -1, below every unsigned byte value, guarantees each new value finds an
		// insertion slot among the first i+1 entries.
		for (int i=0; i<size; i++) {
			sorted_pixel_value_array[i] = -1;
		}
		for (int i=0; i<size; i++) {
			int val = pixel_value_array[i];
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
		// The sort is descending, so index size/2 is the middle value; for nine values such as
		// 9,1,5,7,3,8,2,6,4 it sorts to 9..1 and index 4 holds 5.
		return (byte)(sorted_pixel_value_array[size/2] & 0xff);
	}
					

	public static void byteArrayDiffFromAlpha(byte[] smoothed_y_array, AlphaColorImage2 aci2_white_estimate) {
    int width = aci2_white_estimate.getWidth();
    int height = aci2_white_estimate.getHeight();
    // The size comes from the white estimate, so smoothed_y_array and that image must cover the
    // same pixels.
    int size = width * height;
		int[] aci2_data = aci2_white_estimate.getData();
    for (int i=0; i<size; i++) {
      int argb_val = aci2_data[i];
      // The white estimate stores its Y in the alpha byte, not in the colour channels.
      int white_y = (argb_val & 0xff000000) >>> 24;
			int sm = smoothed_y_array[i] & 0xff;
			// Negative differences clip to 0: white_y 200 with smoothed 150 gives 50, with
			// smoothed 230 gives 0.
			smoothed_y_array[i] = (byte)Fmath.max(0,
				                                    white_y - sm);
		}
	}
	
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
			// Only channels darker than the white estimate count; a pixel brighter in every
			// channel gives 0.
			int max_rgb_diff = Fmath.max(0, Fmath.max(r_diff, Fmath.max(g_diff, b_diff)));

			int sm = smoothed_y_array[i] & 0xff;
			int smoothed_diff = Fmath.max(0,
				                            white_y - sm);
			// Taking the minimum means both measures must show darkening for the result to be
			// non-zero.
			smoothed_y_array[i] = (byte)Fmath.min(max_rgb_diff, smoothed_diff);
		}
	}

	/**
	 * These boosters are static, so a setter changes the weighting for every later
	 * strictDiffFromWhite2 call in the process.
	 */
	public static float m_uv_booster = 0.75f;
	public static void setUVBooster(float val) {
		m_uv_booster = val;
	}
	public static float m_y_booster = 0.4f;
	public static void setYBooster(float val) {
		m_y_booster = val;
	}
	public static int tell_i = -1;
	public static void setTellI(int val) {
		tell_i = val;
	}
	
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

			// The white estimate keeps its Y in the alpha byte, so a zero alpha makes this factor
			// infinite or NaN.
			float saturation_scaling_factor = y/white_y;
			float scaled_target_u = white_u * saturation_scaling_factor;
			float scaled_target_v = white_v * saturation_scaling_factor;

			float uv_dist = Fmath.min(255.0f,
				       m_uv_booster * Geometry.twoPointDistance(scaled_target_u,
																									scaled_target_v,
                                                  u,
																								  v));

			float y_diff = Fmath.max(0.f, white_y - y);
			int sm_y = smoothed_y_array[i] & 0xff;
			int smoothed_y_diff = Fmath.max(0, white_y - sm_y);

			// uv_dist is capped at 255 and the Y term at 0.4*255 by default, so the value fits one
			// unsigned byte; callers read it back with & 0xff.
			smoothed_y_array[i] = (byte)Fmath.max(uv_dist,
				       m_y_booster * Fmath.min(y_diff, smoothed_y_diff));
		}
	}

  public static int[] last_color_table;
  public static int[] last_table_count;

  public void thresholdSetWhitePixelsTransparent() {
    // The instance field is read at call time, so changing it alters the threshold used here.
    thresholdSetWhitePixelsTransparent(m_i_transform_image_transparency_threshold);
  }
}
