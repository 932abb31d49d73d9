package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;

import jigl.image.BinaryImage;

/**
 * Bitmap is a container for images on which image processing
 * can be done. It is associated with a location, and it is
 * also a geometry data object.
 */

public class Bitmap extends GeometryDataObject implements
        IBoundingBox, ICutCopy, IStretch {
    
    /**
     * Returns a zero-filled copy that is padding_width larger on every side, with the source
     * pixels copied at offset (padding, padding). For example, 100x50 with padding 3 gives 106x56.
     * The result sits at (0, 0) and does not keep the source location.
     */
    public static Bitmap padBitmapwithBorder(Bitmap bitmap, int padding_width) {
        int newWidth = bitmap.getWidth() + padding_width * 2;
        int newHeight = bitmap.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        Bitmap b_return = new Bitmap(binresult, 0f, 0f);
        b_return.setBinaryBitmaps(padding_width, padding_width, bitmap);
        return b_return;
    }
    
    public static Bitmap createPaddedBitmap(Bitmap bitmap, int padding_width) {
        int newWidth = bitmap.getWidth() + padding_width * 2;
        int newHeight = bitmap.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        // The location moves up and left by the padding, so the copied pixels keep their original
        // position in space.
        Bitmap b_return = new Bitmap(binresult, bitmap.getX()-padding_width, bitmap.getY()-padding_width);
        b_return.setBinaryBitmaps(padding_width, padding_width, bitmap);
        return b_return;
    }

    /**
     * The box size is truncated to int, and no pixels are copied. The result is a blank image
     * placed around the box.
     */
    public static Bitmap createPaddedBitmap(BoundingBox bbox, int padding_width) {
        int newWidth = (int) bbox.getWidth() + padding_width * 2;
        int newHeight = (int) bbox.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        Bitmap b_return = new Bitmap(binresult, bbox.getBoundingBoxUpperLeftX()-padding_width , bbox.getBoundingBoxUpperLeftY()-padding_width);
        return b_return;
    }

    public static boolean m_b_show_bitmap_processing_progress;
    
    public static void setShowBitmapProcessingProgress(boolean val) {
        m_b_show_bitmap_processing_progress = val;
    }

    /**
     * Static fields start at 0 until a setter runs. A zero boost factor makes the enhancement
     * factor in standardProcessing1FGBG zero, and a zero toward-white factor leaves the background
     * means unchanged.
     */
    public static float m_s_contrast_boost_factor;

    public static void setContrastBoostFactor(float val) {
        Bitmap.m_s_contrast_boost_factor = val;
    }

    public static float m_s_send_color_average_toward_white_factor;

    public static void setSendColorAverageTowardWhiteFactor(float val) {
        Bitmap.m_s_send_color_average_toward_white_factor = val;
    }

    public static int m_solid_graphics_processing_threshold;

    public static float m_sp2_alpha;
    public static float m_sp2_lower_knee_frac;
    public static float m_sp2_upper_knee_frac;
    // fraction of non-noise pixels used to compute upper contrast
    public static float m_sp2_non_noise_pixel_percentage;

    public static float m_sp2_uv_difference_threshold;
    public static float m_sp2_uv_lightness_ratio_threshold;
    public static float m_sp2_interpolation_filter_alpha;
    public static float m_sp2_contrast_boost_factor;
    public static float m_sp2_contrast_boost_gamma;

    public static int m_sp2_sensitivity_threshold;
    public static boolean m_sp2_boost_hf_contrast;

    public Bitmap testStandardProcessing1() {
        return testStandardProcessing1(0.05f, 4.0f, 1.0f, 0.80f);
    }

    public Bitmap testStandardProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        AlphaColorImage2 aci2_norm = standardProcessing1(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage);
        // The result is placed at (0, 0), while the FGBG test variant keeps this bitmap's
        // location.
        return new Bitmap(aci2_norm, 0f, 0f);
    }

    public static int[] ch;

    /**
     * Normalizes colours using the foreground/background mask, the contrast factor, and background
     * means pushed toward white.
     */
    public AlphaColorImage2 standardProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        int width = getWidth();
        int height = getHeight();
        // A one-element array used as an out parameter for the enhancement factor.
        float[] contrast_enhancement_factor_passer = new float[1];
        // The image must be an AlphaColorImage2, otherwise the cast throws ClassCastException.
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        // Must run before createNormalizedARGBArray, because it fills
        // contrast_enhancement_factor_passer[0], which is read below.
        byte[] grey_fgbg_data = standardProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, contrast_enhancement_factor_passer, width, height);
        int[] rgb_mean_passer = AlphaColorImage2.averageBackgroundRGBs(grey_fgbg_data, aci2.getData());
        // Blends each background mean toward 255 by the factor, and the cast truncates. A factor
        // of 0.25 turns a mean of 200 into 255 * 0.25 + 200 * 0.75 = 213.75, stored as 213. Only
        // the first three slots are blended. Slot 3 is only logged.
        rgb_mean_passer[0] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[0] * (1.0 - m_s_send_color_average_toward_white_factor));
        rgb_mean_passer[1] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[1] * (1.0 - m_s_send_color_average_toward_white_factor));
        rgb_mean_passer[2] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[2] * (1.0 - m_s_send_color_average_toward_white_factor));
        DebugOutput.println("means r: " + rgb_mean_passer[0] + " g: " + rgb_mean_passer[1] + " b: " + rgb_mean_passer[2] + " contrast_average: " + rgb_mean_passer[3]);
        int[] normalized_argb_array = AlphaColorImage2.createNormalizedARGBArray(grey_fgbg_data, aci2.getData(), rgb_mean_passer, contrast_enhancement_factor_passer[0]);
        AlphaColorImage2 aci2_norm = new AlphaColorImage2(normalized_argb_array, width, height);
        return aci2_norm;
    }

    public Bitmap testStandardProcessing1FGBG() {
        return testStandardProcessing1FGBG(0.05f, 4.0f, 1.0f, 0.80f);
    }

    public Bitmap testStandardProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        int width = getWidth();
        int height = getHeight();
        float[] contrast_enhancement_factor_passer = new float[1];
        byte[] grey_fgbg_data = standardProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, contrast_enhancement_factor_passer, width, height);
        AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg_data, width, height, true);
        return new Bitmap(aci2_fgbg, getX(), getY());
    }

    /**
     * grey_data is filtered and then thresholded in place, and that same array is returned as the
     * mask.
     */
    public byte[] standardProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, float[] contrast_enhancement_factor_passer, int width, int height) {
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        byte[] grey_data = aci2.rgbToY();
        int npixels = width * height;
        SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
        // A static field shared by all instances. Each call overwrites it with the latest
        // histogram.
        ch = contrast_histogram;
        int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
        int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
        // Counts every noise pixel plus the given fraction of the rest, as a share of all pixels.
        // For example, 1000 pixels with 600 below the knee and a percentage of 0.8 give (600 + 400
        // * 0.8) / 1000 = 0.92. The float multiply keeps the division in float, so an empty image
        // gives NaN rather than an exception.
        float upper_contrast_frac = (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / npixels;
        int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
        // The division is in float, so an upper_contrast of 0 gives Infinity here instead of
        // throwing.
        float contrast_enhancement_factor = ((float) 255) / upper_contrast;
        contrast_enhancement_factor *= m_s_contrast_boost_factor;
        contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
        // Both thresholds count down from 255 in steps of the knee, so a larger fraction gives a
        // lower threshold. With knee 20 and the defaults 4.0 and 1.0, low_thresh is 175 and
        // high_thresh is 235. The int cast truncates the product.
        int low_thresh = 255 - (int) (lower_knee_frac * knee);
        int high_thresh = 255 - (int) (upper_knee_frac * knee);
        AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
        DebugOutput.println("knee: " + knee + " npixels: " + npixels + " noise_contrast_pixel_count: " + noise_contrast_pixel_count + " non_noise_pixel_count: " + non_noise_pixel_count + " upper_contrast_frac: " + upper_contrast_frac + " upper_contrast: " + upper_contrast + " contrast_enhancement_factor: " + contrast_enhancement_factor + " low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
        return grey_data;
    }

    public Bitmap testPastelProcessing1() {
        return testPastelProcessing1(0.05f, 2.0f, 0.50f, 0.95f, false);
    }

    public Bitmap testPastelProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        AlphaColorImage2 aci2_norm = pastelProcessing1(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp);
        return new Bitmap(aci2_norm, getX(), getY());
    }

    public AlphaColorImage2 pastelProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        int width = getWidth();
        int height = getHeight();
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        float[] contrast_enhancement_factor_passer = new float[1];
        int[] rgb_mean_passer = new int[3];
        byte[] fgbg_estimate = pastelProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp, contrast_enhancement_factor_passer, rgb_mean_passer, width, height);
        float contrast_enhancement_factor = contrast_enhancement_factor_passer[0];
        int[] normalized_argb_array = AlphaColorImage2.createNormalizedARGBArray(fgbg_estimate, aci2.getData(), rgb_mean_passer, contrast_enhancement_factor);
        AlphaColorImage2 aci2_norm = new AlphaColorImage2(normalized_argb_array, width, height);
        return aci2_norm;
    }

    public Bitmap testPastelProcessing1FGBG() {
        return testPastelProcessing1FGBG(0.05f, 2.0f, 0.50f, 0.95f, false);
    }

    public Bitmap testPastelProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        int width = getWidth();
        int height = getHeight();
        float[] contrast_enhancement_factor_passer = new float[1];
        int[] rgb_mean_passer = new int[3];
        byte[] fgbg_estimate = pastelProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp, contrast_enhancement_factor_passer, rgb_mean_passer, width, height);
        AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(fgbg_estimate, width, height, true);
        return new Bitmap(aci2_fgbg, getX(), getY());
    }

    public static int[] ch1;

    public static int[] ch2;

    /**
     * Estimates the foreground from luminance high-pass combined with hue distance from an
     * estimated white, refined in two passes.
     */
    public byte[] pastelProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp, float[] contrast_enhancement_factor_passer, int[] rgb_mean_passer_outer, int width, int height) {
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        int[] color_data = aci2.getData();
        byte[] grey_data = aci2.rgbToY();
        int[] min_max_index = new int[2];
        int npixels = width * height;
        if (b_sharp) {
            SaundThresh.highPassFilterGreyInPlaceSharp(grey_data, width, height, alpha, 1);
        } else {
            SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        }
        int[] rgb_mean_passer = AlphaColorImage2.averageAllRGBs(color_data);
        DebugOutput
                .println("initial white estimate: (" + rgb_mean_passer[0] + ", " + rgb_mean_passer[1] + ", " + rgb_mean_passer[2] + ")");
        byte[] hue_data = new byte[npixels];
        byte[] fgbg_estimate = new byte[npixels];
        AlphaColorImage2.hueDistanceFromWhite(color_data, width, height, hue_data, rgb_mean_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(fgbg_estimate, 0, 255);
        // In the first pass, the histogram counts are divided by their index before the knee is
        // found. The second pass smooths the histogram instead.
        AlphaColorImage2.divideHistogramValuesByIndex(contrast_histogram);
        ch1 = contrast_histogram;
        int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        // A first, coarse foreground/background cut that is used only to pick background pixels
        // for the refined white estimate.
        int fgbg_threshold_value = 255 - knee;
        DebugOutput.println("knee_index: " + knee + " fgbg_threshold_value: " + fgbg_threshold_value);
        AlphaColorImage2.thresholdByteImageWhite(fgbg_estimate, fgbg_estimate, fgbg_threshold_value);
        // Second pass. The white estimate is now averaged only over pixels that the first-pass
        // threshold left as background, not over the whole image.
        rgb_mean_passer = AlphaColorImage2.averageBackgroundRGBs(fgbg_estimate, color_data);
        DebugOutput
                .println("conservative white estimate: (" + rgb_mean_passer[0] + ", " + rgb_mean_passer[1] + ", " + rgb_mean_passer[2] + ")");
        // Hue distance is recomputed against the refined white, and fgbg_estimate is written again
        // from grey_data and the new hue values.
        AlphaColorImage2.hueDistanceFromWhite(color_data, width, height, hue_data, rgb_mean_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
        contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(fgbg_estimate, 0, 255);
        ArrayUtils.simpleSmoothHistogram(contrast_histogram);
        ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
        ch2 = contrast_histogram;
        knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
        int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
        float upper_contrast_frac = (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / npixels;
        int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
        float contrast_enhancement_factor = ((float) 255) / upper_contrast;
        // Unlike standardProcessing1FGBG, this factor is not multiplied by
        // m_s_contrast_boost_factor.
        contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
        // Only three channels are copied, so the caller's array needs at least length 3.
        rgb_mean_passer_outer[0] = rgb_mean_passer[0];
        rgb_mean_passer_outer[1] = rgb_mean_passer[1];
        rgb_mean_passer_outer[2] = rgb_mean_passer[2];
        // With the pastel defaults 2.0 and 0.5 and a knee of 20, low_thresh is 215 and high_thresh
        // is 245.
        int low_thresh = 255 - (int) (lower_knee_frac * knee);
        int high_thresh = 255 - (int) (upper_knee_frac * knee);
        AlphaColorImage2.hysteresisThresholdInPlace(fgbg_estimate, width, height, low_thresh, high_thresh);
        DebugOutput

        .println("knee: " + knee + " npixels: " + npixels + " noise_contrast_pixel_count: " + noise_contrast_pixel_count + " non_noise_pixel_count: " + non_noise_pixel_count + " upper_contrast_frac: " + upper_contrast_frac + " upper_contrast: " + upper_contrast + " contrast_enhancement_factor: " + contrast_enhancement_factor + " low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
        return fgbg_estimate;
    }

    public Bitmap testSolidGraphicsProcessing1() {
        return testSolidGraphicsProcessing1(m_solid_graphics_processing_threshold);
    }

    public Bitmap testSolidGraphicsProcessing1(int threshold) {
        // Defaults to pure white as the reference colour with a filter alpha of 0.05.
        return testSolidGraphicsProcessing1(255, 255, 255, 0.05f, threshold, false);
    }

    public Bitmap testSolidGraphicsProcessing1(int red_val, int green_val, int blue_val, float alpha, int threshold, boolean b_sharp) {
        AlphaColorImage2 aci2_gated = solidGraphicsProcessing1(red_val, green_val, blue_val, alpha, threshold, false);
        return new Bitmap(aci2_gated, getX(), getY());
    }

    /**
     * Uses a fixed reference colour instead of an estimated white. Luminance high-pass and
     * hue/darkness distance are combined, thresholded, and used to gate the original colours.
     */
    public AlphaColorImage2 solidGraphicsProcessing1(int red_val, int green_val, int blue_val, float alpha, int threshold, boolean b_sharp) {
        DebugOutput.println("solidGraphicsProcessing1 (" + red_val + ", "
                + green_val + ", " + blue_val + ")" + " alpha: " + alpha
                + " threshold: " + threshold + " b_sharp: " + b_sharp);
        int width = getWidth();
        int height = getHeight();
        int[] rgb_passer = new int[4];
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        int[] color_data = aci2.getData();
        byte[] grey_data = aci2.rgbToY();
        int npixels = getWidth() * getHeight();
        int length = npixels;
        byte[] hue_data = new byte[length];
        byte[] fgbg_estimate = new byte[length];
        if (b_sharp) {
            SaundThresh.highPassFilterGreyInPlaceSharp(grey_data, width, height, alpha, 1);
        } else {
            SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        }
        rgb_passer[0] = red_val;
        rgb_passer[1] = green_val;
        rgb_passer[2] = blue_val;
        AlphaColorImage2.hueAndDarknessDistanceFromWhite(color_data, width, height, hue_data, rgb_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        AlphaColorImage2.thresholdByteImageWhite(fgbg_estimate, fgbg_estimate, threshold);
        int[] gated_argb_array = AlphaColorImage2.gateARGBArray(fgbg_estimate, aci2.getData());
        AlphaColorImage2 aci2_gated = new AlphaColorImage2(gated_argb_array, width, height);
        return aci2_gated;
    }

    public static void setStandardProcessing2_alpha(float val) {
        m_sp2_alpha = val;
    }

    public static void setStandardProcessing2_lower_knee_frac(float val) {
        m_sp2_lower_knee_frac = val;
    }

    public static void setStandardProcessing2_upper_knee_frac(float val) {
        m_sp2_upper_knee_frac = val;
    }

    public static void setStandardProcessing2_non_noise_pixel_percentage(float val) {
        m_sp2_non_noise_pixel_percentage = val;
    }

    public static void setStandardProcessing2_uv_difference_threshold(float val) {
        m_sp2_uv_difference_threshold = val;
    }

    public static void setStandardProcessing2_uv_lightness_ratio_threshold(float val) {
        m_sp2_uv_lightness_ratio_threshold = val;
    }

    public static void setStandardProcessing2_interpolation_filter_alpha(float val) {
        m_sp2_interpolation_filter_alpha = val;
    }

    public static void setStandardProcessing2_contrast_boost_factor(float val) {
        m_sp2_contrast_boost_factor = val;
    }

    public static void setStandardProcessing2_contrast_boost_gamma(float val) {
        m_sp2_contrast_boost_gamma = val;
    }

    public static void setStandardProcessing2SensitivityThreshold(int val) {
        m_sp2_sensitivity_threshold = val;
    }

    public static int getStandardProcessing2SensitivityThreshold() {
        return m_sp2_sensitivity_threshold;
    }

    public static void setBoostSP2HFContrast(boolean val) {
        m_sp2_boost_hf_contrast = val;
    }

    public static boolean getBoostSP2HFContrast() {
        return m_sp2_boost_hf_contrast;
    }

    public Bitmap testStandardProcessing2() {
        return testStandardProcessing2(m_sp2_sensitivity_threshold);
    }

    public Bitmap testStandardProcessing2(int sensitivity_threshold) {
        // Every parameter except the threshold comes from the static sp2 settings, so all
        // instances share them.
        return testStandardProcessing2(m_sp2_alpha, m_sp2_lower_knee_frac, m_sp2_upper_knee_frac, m_sp2_non_noise_pixel_percentage, m_sp2_uv_difference_threshold, m_sp2_uv_lightness_ratio_threshold, m_sp2_interpolation_filter_alpha, sensitivity_threshold, false, m_sp2_boost_hf_contrast, m_sp2_contrast_boost_factor, m_sp2_contrast_boost_gamma);
    }

    /**
     * Same as the overload above, except that the boost flag comes from the argument instead of
     * m_sp2_boost_hf_contrast.
     */
    public Bitmap testStandardProcessing2(int sensitivity_threshold, boolean b_boost_hf_contrast) {
        return testStandardProcessing2(m_sp2_alpha, m_sp2_lower_knee_frac, m_sp2_upper_knee_frac, m_sp2_non_noise_pixel_percentage, m_sp2_uv_difference_threshold, m_sp2_uv_lightness_ratio_threshold, m_sp2_interpolation_filter_alpha, sensitivity_threshold, false, b_boost_hf_contrast, m_sp2_contrast_boost_factor, m_sp2_contrast_boost_gamma);
    }

}
