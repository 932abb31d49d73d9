package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import java.io.Serializable;
import jigl.image.Image;

/**
 * Pixels are packed 0xAARRGGBB ints, width*height of them.
 */
public class AlphaColorImage2 implements Image, Serializable {
  protected int[] m_i_pixels;
  protected int m_i_width;
  protected int m_i_height;
  
  public static int[] last_color_table;
  public static int[] last_table_count;

  public AlphaColorImage2 normalizeColorsWRTWhiteAndThresholdTransparent(
    AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array, int threshold) 
  {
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
      // Pixels below the nonwhiteness threshold become white with alpha 0. All others get alpha
      // 0xFF.
      if ((nonwhiteness_array[i] & 0xFF) < threshold) {
        norm_rgb = 0x00FFFFFF;
      } else {
        // Integer scaling against the white estimate, for example r = 100 with white 200 gives
        // 127. A pixel brighter than its white clips to 255. A zero white channel is treated as 1
        // to avoid division by zero.
        int norm_r = Fmath.max(0, Fmath.min(255, r * 255/Fmath.max(white_r, 1)));
        int norm_g = Fmath.max(0, Fmath.min(255, g * 255/Fmath.max(white_g, 1)));
        int norm_b = Fmath.max(0, Fmath.min(255, b * 255/Fmath.max(white_b, 1)));
        // The ARGB fields do not overlap, so adding them gives the same bits as OR. The result is
        // a negative int.
        norm_rgb = 0xFF000000 +                 
         (norm_r << 16) +
         (norm_g << 8) +
         norm_b;
      }
      result_data[i] = norm_rgb;
    }
    return new AlphaColorImage2(result_data, m_i_width, m_i_height);
  }

  /**
   * Writes into result_aci2's existing array. It, the white estimate and nonwhiteness_array all
   * need at least width*height entries.
   */
  public void normalizeColorsWRTWhiteAndThresholdTransparent(
    AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array,
    AlphaColorImage2 result_aci2, int threshold) 
  {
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
  
  public void normalizeColorsWRTWhiteAndThresholdTransparent(
      AlphaColorImage2 aci2_white_estimate, byte[] nonwhiteness_array,
      AlphaColorImage2 result_aci2, int threshold,
      byte[] local_contrast_estimate, float local_contrast_boost_factor,
      float gamma) 
    {
      int size = m_i_width * m_i_height;
      int[] white_data = aci2_white_estimate.getData();
      int[] result_data = result_aci2.getData();
      // The lookups below index m_gamma_table with 0..255, so the table must be in place before
      // the loop.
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
          int i_local_contrast_boost_estimate = local_contrast_estimate[i] & 0xFF;
          float f_local_contrast_boost_estimate = (float) i_local_contrast_boost_estimate;
          // The local contrast estimate is floored at 2, so estimates of 0 and 1 give the largest
          // boost. For example, factor 8 with estimate 4 gives a boost of 2. fr = 200 then becomes
          // 255 - 2*55 = 145.
          float contrast_boost = local_contrast_boost_factor / 
            Fmath.max(2f, f_local_contrast_boost_estimate);
          float fr = Fmath.max(0, Fmath.min(255, (float) ((float) r * 255f/Fmath.max(white_r, 1f))));
          float fg = Fmath.max(0, Fmath.min(255, (float) ((float) g * 255f/Fmath.max(white_g, 1f))));
          float fb = Fmath.max(0, Fmath.min(255, (float) ((float) b * 255f/Fmath.max(white_b, 1f))));
          
          // The boost scales distance from white. Capping it at 255 keeps the gamma-table index in
          // 0..255 as long as the boost factor is not negative.
          int norm_r = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fr)));
          int norm_g = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fg)));
          int norm_b = 255 - Fmath.min(255, (int) (contrast_boost * (255 - fb)));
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
  
  public static void maxA1WithSoftNotA2(byte[] a1, byte[] a2, byte[] a_result) {
    int size = a1.length;
    for (int i = 0; i < size; i++) {
      int v1 = (a1[i] & 0xFF);
      int v2 = (a2[i] & 0xFF);
      // result = max(a1, 255 - a2). The length comes from a1. a_result may be a1 itself, since
      // each element is read before it is written.
      a_result[i] = (byte) Fmath.max(v1, 255 - v2);
    }
  }

  public static void maxA1WithSoftNotA2(byte[] a1, byte[] a2, int a2_mag_factor, byte[] a_result) {
    int size = a1.length;
    for (int i = 0; i < size; i++) {
      int v1 = (a1[i] & 0xFF);
      // a2 = 250 with factor 4 gives 20, while a2 = 100 gives 620, which is capped at 255.
      int v2 = Fmath.min(255, a2_mag_factor * (255 - (a2[i] & 0xFF)));
      a_result[i] = (byte) Fmath.max(v1, v2);
    }
  }
    
  /**
   * Like the thresholding versions, but every output pixel is opaque.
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
  
  public float[] estimateWhiteByQuantizing() {
    DebugOutput.println("quantizing");
    int[] color_table = Quantize.createColorTable(m_i_pixels, 20);
    // The pixel counts come from a static field. They are read right after the call, so they pair
    // with this color table.
    int[] table_count = Quantize.color_table_pixel_count;

    // Static copies of the most recent table; every call overwrites them.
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
      // Count times luma favours colors that are both frequent and bright. Because best_prod
      // starts at 0, an all-black table leaves white at zero.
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
   * Enables the color-table debug printout.
   */
  public static boolean tell_quantize = false;
  
  public static void setTellQuantize(boolean val) {
    tell_quantize = val;
  }
  
  /**
   * A statistic above this value, 5 by default, is reported as solid graphics.
   */
  public static float s_m_f_solid_graphics_color_table_statistic_threshold = 5;
  public static void setSolidGraphcisColorTableStatisticThreshold(float var) {
    s_m_f_solid_graphics_color_table_statistic_threshold = var;
  }
  
  /** Estimates white from the top quantized colors and reports whether their spread suggests solid graphics. **/
  public boolean estimateWhiteByQuantizingAndDetectSolidGraphicsCondition(AlphaColorImage2 aci2_quantized, float[] yuv_passer) {
    DebugOutput.println("quantizing");
    int[] quantized_pixels = aci2_quantized.getData();
    // The working array starts as a copy of this image. After quantizeImage, the loop below reads
    // its entries as color-table indices, not as pixels.
    System.arraycopy(m_i_pixels, 0, quantized_pixels, 0, m_i_pixels.length);
    int[] color_table = Quantize.quantizeImage(quantized_pixels, 20, true);
    int[] table_count = Quantize.color_table_pixel_count;

    last_color_table = color_table;
    last_table_count = table_count;
    
    int table_size = color_table.length;
    int image_size = m_i_width * m_i_height;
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
      // Keeps the five best scores sorted in descending order. Shifting right drops the old fifth
      // entry. Slots that are never beaten keep score 0 and index 0, so with fewer than five
      // scoring colors they point at table entry 0.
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

    for (int ntbi = 0; ntbi < ntb; ntbi++) {
      int val = color_table[best_index_array[ntbi]];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      table_r_array[ntbi] = r;
      table_g_array[ntbi] = g;
      table_b_array[ntbi] = b;
    }
    // Accumulates squared deviation from the table color, only for pixels mapped to one of the top
    // five entries.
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
    // Dividing by the count and then taking the root gives a per-channel standard deviation. Empty
    // table entries keep 0.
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
    // Compares neighbouring ranks 0-1, 1-2 and 2-3, so slot 4 never enters the statistic. Each
    // channel gap is divided by the sum of the two standard deviations, with a floor of 1. For
    // example, reds 200 and 150 with deviations 3 and 2 give 50/5 = 10. drcount ends at 9.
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
    float sg_statistic = ratio_sum/drcount;
    DebugOutput.println("sg_statistic: " + sg_statistic);
    
    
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
    // yuv_passer needs at least three entries. It is filled whether or not solid graphics is
    // reported.
    if (sg_statistic > s_m_f_solid_graphics_color_table_statistic_threshold) {
      return true;
    }

    return false;
  }

  public int[] histogramYValues() {
    int size = m_i_width * m_i_height;
    int[] hist = new int[256];
    for (int i = 0; i < size; i++) {
      int val = m_i_pixels[i];
      int r = (val & 0x00FF0000) >> 16;
      int g = (val & 0x0000FF00) >> 8;
      int b = (val & 0x000000FF);
      float y = 0.299f * r + .585f * g + .115f * b;
      // The weights sum to 0.999, so y rounds to at most 255 and always lands inside the 256 bins.
      hist[(int) Fmath.round(y)]++;
    }
    return hist;
  }
  
  public static boolean detectBimodalYHistogram(int[] y_histogram, int[] lower_upper_knee_indices) {
    int[] min_max_index_passer = new int[2];
    int lower_knee = ArrayUtils.detectKneeInHistogram(y_histogram, 0, 128, 0.5f);
    int[] reverse_y_histogram = ArrayUtils.reverseArray(y_histogram);
    // The knee is found on the reversed histogram, so its index is mirrored back with 255 minus
    // the index.
    int upper_knee = 255 - ArrayUtils.detectKneeInHistogram(reverse_y_histogram, 0, 128, 0.2f);
    lower_upper_knee_indices[0] = lower_knee;
    lower_upper_knee_indices[1] = upper_knee;
    
    int lower_sum = ArrayUtils.sumValuesInArray(y_histogram, 0, lower_knee);
    int lower_ave = lower_sum/(lower_knee + 1);
    int mid_sum = ArrayUtils.sumValuesInArray(y_histogram, lower_knee + 1, upper_knee - 1);
    // Integer division by zero throws if upper_knee is only one above lower_knee. The histogram
    // must have at least 256 entries.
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
    // The histogram counts as bimodal only if both tail averages exceed twice the middle average
    // and twice the middle peak.
    if (lower_ave > 2 * mid_ave
        && lower_ave > 2 * mid_max_value
        && upper_ave > 2 * mid_ave
        && upper_ave > 2 * mid_max_value
        ) {
      return true;
    }
    return false;
  }
  
  public static float[] rgbToUV(int r, int g, int b) {
    float[] ret = new float[2];
    float u = -0.17f * r + (-0.34f) * g + (0.507f) * b;
    float v = 0.51f * r + (-0.43f) * g + (-0.08f) * b;
    ret[0] = u;
    ret[1] = v;
    return ret;
  }
  
  public byte[] rgbToY() {
    int size = m_i_width * m_i_height;
    byte[] y_array = new byte[size];
    for (int i = 0; i < size; i++) {
      int argb_val = m_i_pixels[i];
      int a = (argb_val & 0xFF000000) >>> 24;
      int r = (argb_val & 0x00FF0000) >> 16;
      int g = (argb_val & 0x0000FF00) >> 8;
      int b = (argb_val & 0x000000FF);
      if (a == 0) {
        y_array[i] = (byte) 0xFF; 
      } else {
        // Narrowing float to byte truncates toward zero. White gives about 254.7, stored as 254,
        // so the 0xFF given to transparent pixels is brighter than any opaque pixel.
        y_array[i] = (byte) ((float) 0.299f * r + .585f * g + .115f * b);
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
  
  public static float rgbToY(int r, int g, int b) {
    float y = 0.299f * r + .585f * g + .115f * b;
    return y;
  }
  
  public static float[] rgbToHSL(int r, int g, int b) {
    float[] res = new float[3];
    return rgbToHSL(r, g, b, res);
  }
  
  /**
   * Writes into res and returns it, so callers can reuse one array.
   */
  public static float[] rgbToHSL(int r, int g, int b, float[] res) {
    float rf = (float) r/255f;
    float gf = (float) g/255f;
    float bf = (float) b/255f;
    float min = Fmath.min(rf, Fmath.min(gf, bf));
    float max = Fmath.max(rf, Fmath.max(gf, bf));
    float h;
    if (max == min) {
      h = 0f;
    } else if ((max == rf) && gf >= bf) {
      // 1.04719 is about pi/3. Sectors start at 0, 2pi/3 and 4pi/3, and a negative red-sector hue
      // is shifted up by 2pi.
      h = 1.04719f * (gf - bf)/(max - min);
    } else if ((max == rf) && (gf >= bf)) {
      h = 1.04719f * (gf - bf)/(max - min);
    } else if ((max == rf) && (gf < bf)) {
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
    float l = (max + min)/2f;
    float s;
    if (max == min) {
      s = 0;
    } else if (l <= 0.5f) {
      s = (max - min)/(max + min);
    } else {
      s = (max - min)/(2f - (max + min));
    }
    // Hue goes from radians to 0..1. Pure red gives h 0, s 1, l 0.5, and pure green gives h of
    // about 1/3.
    h = h/( 2f * (float)Math.PI);
    res[0] = h;
    res[1] = s;
    res[2] = l;
    return res;
  }
  
  /**
   * Indexed with 0..255 by the contrast-boosting normalization.
   */
  public int[] m_gamma_table;
  static final long serialVersionUID = 6802724633598085679L;
}
