package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.Viewer;

public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch {
  /**
   * These flags and parameters are static, so changing any of them changes processing for every
   * Bitmap, not just one instance.
   */
  public static boolean m_b_show_bitmap_processing_progress;

  /* default parameters of the sp2 algorithm */
  public static float m_sp2_alpha;
  public static float m_sp2_lower_knee_frac;
  public static float m_sp2_upper_knee_frac;
  public static float m_sp2_non_noise_pixel_percentage;
  public static float m_sp2_uv_difference_threshold;
  public static float m_sp2_uv_lightness_ratio_threshold;
  public static float m_sp2_interpolation_filter_alpha;
  public static float m_sp2_contrast_boost_factor;
  public static float m_sp2_contrast_boost_gamma;

  public static int     m_sp2_sensitivity_threshold;
  public static boolean m_b_bypass_bimodal_image_detection; // when set, skip the bimodal Y histogram thresholding

  // last smoothed contrast histogram computed by the ridge estimators
  public static int[] ch2;

  /**
   * Runs the full pipeline with the static default parameters. Solid graphics processing is never
   * forced here; only detection can switch it on.
   */
  public Bitmap testStandardProcessing2(boolean b_boost_hf_contrast) {
    return testStandardProcessing2(m_sp2_alpha,
        m_sp2_lower_knee_frac,
        m_sp2_upper_knee_frac,
        m_sp2_non_noise_pixel_percentage,
        m_sp2_uv_difference_threshold,
        m_sp2_uv_lightness_ratio_threshold,
        m_sp2_interpolation_filter_alpha,
        m_sp2_sensitivity_threshold,
        false,
        b_boost_hf_contrast,
        m_sp2_contrast_boost_factor,
        m_sp2_contrast_boost_gamma);
  }

  public static void setBypassBimodalImageDetection (boolean val) {
    m_b_bypass_bimodal_image_detection = val;
  }
  
  /**
   * Wraps the result of standardProcessing2 in a new Bitmap at this bitmap's position.
   */
  public Bitmap testStandardProcessing2(float alpha,
                                        float lower_knee_frac,
                                        float upper_knee_frac,
                                        float non_noise_pixel_percentage,
                                        float uv_difference_threshold,
                                        float lightness_ratio_threshold,
                                        float interpolation_filter_alpha,
                                        int final_nonwhiteness_threshold,
                                        boolean b_force_solid_graphics_processing,
                                        boolean b_boost_high_freq_contrast,
                                        float contrast_boost_factor,
                                        float contrast_boost_gamma) {
    AlphaColorImage2 aci2_norm = standardProcessing2(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        interpolation_filter_alpha,
        final_nonwhiteness_threshold,
        b_force_solid_graphics_processing,
        b_boost_high_freq_contrast,
        contrast_boost_factor,
        contrast_boost_gamma);
    return new Bitmap(aci2_norm, getX(), getY());
  }

  /**
   * Pipeline order matters: each stage reads the result of the one before. The stages are the
   * stripe repair, bimodal test, FG/BG estimate, white model, nonwhiteness, then normalization
   * into aci2_util.
   */
  public AlphaColorImage2 standardProcessing2(float alpha,
                                              float lower_knee_frac,
                                              float upper_knee_frac,
                                              float non_noise_pixel_percentage,
                                              float uv_difference_threshold,
                                              float lightness_ratio_threshold,
                                              float interpolation_filter_alpha,
                                              int final_nonwhiteness_sensitivity_threshold,
                                              boolean b_force_solid_graphics_processing,
                                              boolean b_boost_high_freq_contrast,
                                              float contrast_boost_factor,
                                              float contrast_boost_gamma) {
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int width = getWidth();
    int height = getHeight();
    boolean[] b_solid_graphics_passer = new boolean[1];
    int[] knee_indices = new int[2];

    // check and repair the Largan stripe problem
    detectAndRepairAnyLarganImageLossage();

    // if the Y histogram is bimodal, use quick global thresholding instead
    int[] y_histogram = aci2.histogramYValues();
    // The stripe repair and the Y histogram above run first even when the bimodal test is
    // bypassed. A bimodal image returns early and skips every later stage.
    if (!m_b_bypass_bimodal_image_detection) { 
      boolean b_bimodal = AlphaColorImage2.detectBimodalYHistogram(y_histogram, knee_indices);
      if (b_bimodal) {
        AlphaColorImage2 aci2_util = (AlphaColorImage2) aci2.copy();
        // The threshold sits three quarters of the way from the first knee to the second. For
        // example, knees at 40 and 200 give 0.25 * 40 + 0.75 * 200 = 160.
        int threshold = (int)Fmath.round(0.25 * knee_indices[0] + 0.75F * knee_indices[1]);
        DebugOutput.println("bimodal image, thresholding at " + threshold);
        aci2_util.thresholdSetWhiteYPixelsTransparent(threshold);
        return aci2_util;
      }
      // else continue as normal
    }

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("estimating FG/BG");
    AlphaColorImage2 aci2_util = quantizeOrRidgeEstimateFGBG(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        b_solid_graphics_passer);
    // Forcing solid graphics only adds to detection. It cannot turn a detected solid graphic back
    // into bitmap processing.
    boolean b_solid_graphics = b_solid_graphics_passer[0]
        || b_force_solid_graphics_processing;

    AlphaColorImage2 aci2_white_estimate;
    // Solid graphics use the paved single-color image from the estimator directly as the white
    // model, with no interpolation.
    if (b_solid_graphics)
      aci2_white_estimate = aci2_util;
    else { // bitmaps (photos or captions) get white interpolated
      if (m_b_show_bitmap_processing_progress)
        com.cymelia.parc.pda.viewer.Viewer.showActivity("creating BG model");
      int[] aci2_util_argb_pixels = aci2_util.getData(); // will contain interpolated white pixels
      // The interpolation writes into the array returned by aci2_util.getData(). A new image is
      // then built on that array as the white estimate.
      ColorNormalizationZombie.exponentialFilterInterpolateRGB(aci2_util_argb_pixels, width, height, interpolation_filter_alpha);
      aci2_white_estimate = new AlphaColorImage2(aci2_util_argb_pixels, width, height);
    }

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("detecting transparent BG");
    // Nonwhiteness is measured against whichever white estimate was chosen above. That is the
    // paved color for solid graphics, or the interpolated model otherwise.
    byte[] nonwhiteness_array = aci2.strictDiffFromWhiteSmoothedAndNot(aci2_white_estimate);

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("setting BG transparent");
    // solid graphics get none of this boosting
    if ( ! b_solid_graphics & b_boost_high_freq_contrast) {
      // do ridge filter to get boolean nonwhiteness for pixels
      byte[] byte_util = new byte[width * height];
      // Fixed ridge parameters for the boost path; the static defaults do not apply here.
      // byte_util is handed in as the grey buffer for this pass.
      byte[] high_pass_channel = ridgeEstimateFGBGNoDilation(0.1F, 4.0F, 1.00F, 0.95F, byte_util);
      // all_channels is the same array as nonwhiteness_array. The merge below therefore overwrites
      // the nonwhiteness values in place.
      byte[] all_channels = nonwhiteness_array;
      AlphaColorImage2.maxA1WithSoftNotA2(nonwhiteness_array, high_pass_channel, 5, all_channels); // take some from ridge filter
      // This call receives the same byte_util buffer the ridge pass was given. Keep the merge
      // above ahead of it so the ridge output is consumed first.
      byte[] local_contrast_array = SaundThresh.color2grey4contrast(aci2.getData(), byte_util);
      AlphaColorImage2.highPassContrastInPlace(local_contrast_array, width, height, 0.1F, 40);

      aci2.normalizeColorsWRTWhiteAndThresholdTransparent(aci2_white_estimate,
          all_channels,
          aci2_util,
          final_nonwhiteness_sensitivity_threshold,
          local_contrast_array,
          contrast_boost_factor,
          contrast_boost_gamma);
    } else {
      // Reached for solid graphics, or when boosting is off. No contrast array or boost factors
      // are applied.
      aci2.normalizeColorsWRTWhiteAndThresholdTransparent(aci2_white_estimate,
          nonwhiteness_array,
          aci2_util,
          final_nonwhiteness_sensitivity_threshold);
    }
    // aci2_util is passed to normalization above and returned here. With a bimodal image, the
    // thresholded copy is returned instead.
    return aci2_util;
  }

  public Bitmap testQuantizeOrRidgeFGBG() {
    return testQuantizeOrRidgeFGBG(0.05F, 2.0F, 0.5F, 0.95F, 20.0F, 0.5F);
  }

  public Bitmap testQuantizeOrRidgeFGBG(float alpha,
      float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold, float lightness_ratio_threshold) {
    int width = getWidth();
    int height = getHeight();
    float[] contrast_enhancement_factor_passer = new float[1];
    int[]   rgb_mean_passer = new int[3];
    boolean[] b_solid_graphics_passer = new boolean[1];
    AlphaColorImage2 aci2_fgbg = quantizeOrRidgeEstimateFGBG(
        alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        b_solid_graphics_passer);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Estimates foreground and background of the bitmap. If the bitmap is detected as solid graphics, the result is
   * paved with the estimated white color. Otherwise points of high hue difference from the white estimate are made
   * transparent and the ridge mask is applied. The solid graphics condition is passed out in
   * b_solid_graphics_passer[0].
   */
  public AlphaColorImage2 quantizeOrRidgeEstimateFGBG(float alpha,
      float lower_knee_frac,
      float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold,
      float lightness_ratio_threshold,
      boolean[] b_solid_graphics_passer) {
    int width = getWidth();
    int height = getHeight();
    int size = width * height;
    int[] int_util = new int[width * height];
    float[] contrast_enhancement_factor_passer = new float[1];
    float[] white_yuv_estimate = new float[3]; // temp result
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // aci2_util is built on int_util. It is filled either by paving or by the hue difference step
    // below.
    AlphaColorImage2 aci2_util = new AlphaColorImage2(int_util, width, height);
    boolean b_solid_graphic = aci2.estimateWhiteByQuantizingAndDetectSolidGraphicsCondition(aci2_util, white_yuv_estimate);
    if (b_solid_graphic) {
      // convert to rgb from yuv
      float y = white_yuv_estimate[0];
      float u = white_yuv_estimate[1];
      float v = white_yuv_estimate[2];
      // Converts the white YUV estimate to RGB; for example y = 200, u = v = 0 gives r = g = b =
      // 200. The 0xFF mask keeps each channel to 8 bits so it cannot spill into its neighbour.
      // Values outside 0..255 wrap rather than clamp.
      int r = (int)(y + 1.375F * v) & 0xFF;
      int g = (int)(y - 0.34375F * u - 0.703125F * v) & 0xFF;
      int b = (int)(y + 1.734375F * u) & 0xFF;
      // Opaque alpha. Adding works here because the channel bytes never overlap.
      int rgb_val = 0xFF000000 + (r << 16) + (g << 8) + b;
      // pave the bitmap with it
      int_util = aci2_util.getData();
      // Every pixel gets the same opaque white color, so the result has no transparent pixels.
      for (int i = 0; i < size; i++)
        int_util[i] = rgb_val;
    } else {
      aci2.makeHighHueDifferencePointsTransparent(white_yuv_estimate,
          uv_difference_threshold,
          lightness_ratio_threshold,
          aci2_util);
      byte[] grey_fgbg = ridgeEstimateFGBG(alpha,
          lower_knee_frac,
          upper_knee_frac,
          non_noise_pixel_percentage,
          contrast_enhancement_factor_passer);

      aci2_util.setNonWhiteMaskPixelsToTransparent(grey_fgbg);
    }
    // Set on both branches, so callers can always read the flag after this returns.
    b_solid_graphics_passer[0] = b_solid_graphic; // pass out result

    return aci2_util;
  }

  /**
   * Like quantizeOrRidgeEstimateFGBG, but uses a white estimate supplied by the caller.
   */
  public AlphaColorImage2 quantizeOrRidgeEstimateFGBGUsingWhiteEstimate(float alpha,
      float lower_knee_frac,
      float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold,
      float lightness_ratio_threshold,
      AlphaColorImage2 aci2_prior_white_estimate) {
    float[] contrast_enhancement_factor_passer = new float[1];
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // No solid graphics test is made here. The ridge mask is always applied on top of the hue
    // difference result.
    AlphaColorImage2 aci2_fgbg =
        aci2.makeHighHueDifferencePointsTransparent(aci2_prior_white_estimate,
            uv_difference_threshold,
            lightness_ratio_threshold);
    byte[] grey_fgbg = ridgeEstimateFGBG(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        contrast_enhancement_factor_passer);

    aci2_fgbg.setNonWhiteMaskPixelsToTransparent(grey_fgbg);

    return aci2_fgbg;
  }

  public Bitmap testQuantizeFGBG() {
    return testQuantizeFGBG(10.0F, 0.5F);
  }

  public Bitmap testQuantizeFGBG(float uv_difference_threshold, float lightness_ratio_threshold) {
    AlphaColorImage2 aci2_fgbg =
        quantizeEstimateFGBG(uv_difference_threshold, lightness_ratio_threshold);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  public AlphaColorImage2 quantizeEstimateFGBG(float uv_difference_threshold, float lightness_ratio_threshold) {
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // The white estimate comes from one pass over the image. Only the hue difference step is
    // applied, with no ridge mask.
    float[] white_yuv_estimate = aci2.estimateWhiteByQuantizing(); // first pass thru image
    AlphaColorImage2 aci2_fgbg =
        aci2.makeHighHueDifferencePointsTransparent(white_yuv_estimate,
            uv_difference_threshold,
            lightness_ratio_threshold);
    return aci2_fgbg;
  }

  public Bitmap testRidgeFGBG() {
    return testRidgeFGBG(0.05F, 2.0F, 0.5F, 0.95F);
  }

  public Bitmap testRidgeFGBG(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    float[] contrast_enhancement_factor_passer = new float[1];
    byte[] grey_fgbg = ridgeEstimateFGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage,
        contrast_enhancement_factor_passer);
    AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg, width, height);
    aci2_fgbg.setWhiteMaskPixelsToTransparent(grey_fgbg);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Ridge (high pass and hysteresis threshold) estimate of the foreground, with the resulting mask dilated.
   * The contrast enhancement factor is passed out in contrast_enhancement_factor_passer[0].
   */
  public byte[] ridgeEstimateFGBG(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage, float[] contrast_enhancement_factor_passer) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    byte[] grey_data = aci2.rgbToY(); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    // ch2 is overwritten by every ridge estimate call, so it holds the histogram of the most
    // recent call on any Bitmap.
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    // Noise pixels are those whose contrast falls in bins 0 up to the knee of the smoothed
    // histogram.
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    // Example: 10000 pixels, 8000 of them noise, and a non-noise percentage of 0.95. That gives
    // (8000 + 2000 * 0.95) / 10000 = 0.99 of the histogram area.
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * simple linear gain mapping upper_contrast to 255
     */
    float contrast_enhancement_factor = 255.0F / (float) upper_contrast;
    // Example: an upper_contrast of 51 gives a factor of 5.0. Since this is float division, an
    // upper_contrast of 0 yields Infinity rather than an exception.
    contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    // Both thresholds count down from 255 by a multiple of the knee. Example: knee 20, lower frac
    // 2.0 and upper frac 0.5 give low 215 and high 245. A larger frac therefore gives a lower
    // threshold.
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    /*
     * pack, dilate and unpack the foreground mask
     */
    ColorNormalizationZombie.TRBitmap mask = ColorNormalizationZombie.packNon255PixelsIntoTRImage(grey_data, width, height);
    // Grows the packed mask by one pixel with a cross-shaped element before it is unpacked back
    // into grey_data.
    ColorNormalizationZombie.dilateCrossSquare(mask, 1);
    ColorNormalizationZombie.unpackBinaryImageToNon255(mask, grey_data, width, height);
    return grey_data;
  }

  public Bitmap testRidgeFGBGNoDilation() {
    return testRidgeFGBGNoDilation(0.05F, 2.0F, 0.5F, 0.95F);
  }

  public Bitmap testRidgeFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    byte[] grey_fgbg = ridgeEstimateFGBGNoDilation(alpha, lower_knee_frac, upper_knee_frac,
        non_noise_pixel_percentage);
    AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg, width, height);
    aci2_fgbg.setWhiteMaskPixelsToTransparent(grey_fgbg);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Like ridgeEstimateFGBG, but the thresholded mask is not dilated.
  */
  public byte[] ridgeEstimateFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    byte[] grey_data = aci2.rgbToY(); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    return grey_data;
  }

  /**
   * Like ridgeEstimateFGBGNoDilation, but converts the color data to grey into the given grey_data buffer.
  */
  public byte[] ridgeEstimateFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage, byte[] grey_data) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    // Grey conversion here uses SaundThresh.color2grey into the caller's buffer, not rgbToY. The
    // result is returned and may be that same buffer.
    grey_data = SaundThresh.color2grey(color_data, grey_data); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    return grey_data;
  }

  /**
   * Detects the Largan stripe problem, where the first rows of the image are much darker than rows 6 to 10, and
   * repairs it by copying row 5 over the first six rows and row height - 6 over the last six rows.
  */
  public void detectAndRepairAnyLarganImageLossage() {
    jigl.image.Image jigl_image = getJiglImage();
    int width = getWidth();
    int height = getHeight();

    int sum1 = 0;
    int sum2 = 0;

    // Only AlphaColorImage2 data is inspected; other images are left unchanged.
    if (!(jigl_image instanceof AlphaColorImage2))
      return;
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();

    int[] rgb_data = aci2.getData();
    // Guarantees rgb_data[10 * width], the last sample read below, exists, so the image needs at
    // least 11 rows.
    if (rgb_data.length < (10 * width + 1))
      return;

    // Only column 0 is sampled: rows 0 to 4 against rows 6 to 10. Row 5 is left out of both sums.
    for (int y = 0; y <= 4; y++) {
      int rgb_val = rgb_data[y * width];
      int r = (rgb_val & 0xFF0000) >> 16;
      int g = (rgb_val & 0xFF00) >> 8;
      int b = (rgb_val & 0xFF);
      int ave = (r + g + b) / 3;
      sum1 += ave;
    }
    for (int y = 6; y <= 10; y++) {
      int rgb_val = rgb_data[y * width];
      int r = (rgb_val & 0xFF0000) >> 16;
      int g = (rgb_val & 0xFF00) >> 8;
      int b = (rgb_val & 0xFF);
      int ave = (r + g + b) / 3;
      sum2 += ave;
    }

    // The top rows count as a stripe when their summed average brightness is under three quarters
    // of the reference rows. For example, a reference sum of 1000 needs a top sum below 750.
    if (sum1 < 0.75F * sum2) {
      DebugOutput.println("Detected Largan stripe problem");
      // copy over rows
      int ok_row_start_index = 5 * width;
      // Row 5 is copied over rows 0 to 5. Copying row 5 onto itself is harmless.
      for (int y = 0; y < 6; y++) {
        for (int x = 0; x < width; x++)
          rgb_data[y * width + x] = rgb_data[ok_row_start_index + x];
      }
      // now do last rows
      ok_row_start_index = (height - 6) * width;
      // Mirrors the top repair: row height - 6 is copied over the last six rows, including itself.
      for (int y = height - 1; y > height - 7; y--) {
        for (int x = 0; x < width; x++)
          rgb_data[y * width + x] = rgb_data[ok_row_start_index + x];
      }
    }
    // else do nothing
  }

  public Bitmap tK(boolean b_sharp) {
    return this.tK(0.05F, 2.0F, 0.5F, b_sharp);
  }
}
