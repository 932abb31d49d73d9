package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.LinearAlgebra;
import com.cymelia.parc.pda.util.DebugOutput;
import java.io.Serializable;
import jigl.image.Image;

/**
 * Image of packed ARGB pixels in row-major order, one int per pixel. Alpha sits in the top 8 bits,
 * and alpha 0 means fully transparent, which the fitting code treats as background.
 */
public class AlphaColorImage2 implements Image, Serializable
{
    /**
     * Pixel (x, y) is at index y * m_i_width + x. The methods here read and write only the first
     * m_i_width * m_i_height entries.
     */
    protected int[] m_i_pixels;
    protected int m_i_width;
    protected int m_i_height;

    //////////////////////////////////////////////////////////
    //                                                      //
    //                manipulation of existing data         //
    //                                                      //
    //////////////////////////////////////////////////////////

    public void setWhiteMaskPixelsToTransparent(byte[] grey_mask) {

        // The mask must hold at least width * height bytes, in the same order as the pixels. Only
        // the exact value 255 counts as white.
        int image_size = m_i_width * m_i_height;
        
        for (int i = 0; i < image_size; i++) {

            if (grey_mask[i] == (byte) 255) {
                
                // Clearing the top byte sets alpha to 0 but keeps the RGB bits, so later tests on
                // alpha see this pixel as background.
                m_i_pixels[i] = m_i_pixels[i] & 0x00FFFFFF;

            }
        }
    }

    /**
     * This is the complement of setWhiteMaskPixelsToTransparent: every mask value other than 255
     * clears alpha.
     */
    public void setNonWhiteMaskPixelsToTransparent(byte[] grey_mask) {

        int image_size = m_i_width * m_i_height;
        
        for (int i = 0; i < image_size; i++) {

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

            // Only alpha is tested, so a transparent pixel may carry any RGB value; 0x00FFFFFF
            // matches here too.
            if ((val & 0xFF000000) == 0) {

                m_i_pixels[i] = replacement_value;
            }
        }

    }
    
    /**
     * Returns as soon as one pixel has alpha 0. An image with no pixels returns false.
     */
    public boolean containsTransparentPixel() {
        
        int image_size = m_i_width * m_i_height;

        for (int i = 0; i < image_size; i++) {
            
            int val = m_i_pixels[i];
            
            if ((val & 0xFF000000) == 0) {
                
                return true;
            }    
        }
        
        return false;
    }

    
    /**
     * Works in place on grey_data. For example, with threshold 200, a value of 210 becomes 255 and
     * 150 is left at 150.
     */
    public static void thresholdByteImageWhite(byte[] grey_data, 
                                                 byte[] result, 
                                                 int threshold_value) {

        int size = grey_data.length;
        
        for (int i = 0; i < size; i++) {

            // The mask 0xFF reads the signed byte as 0..255, so 200 is not seen as -56.
            int grey_val = (int) (grey_data[i] & 0xFF);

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
            
            // -1 is 0xFFFFFFFF, opaque pure white. Only an exact match is changed; near-white
            // pixels keep their alpha.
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

        // The length comes from arr1, so arr2 and result must be at least as long. Worked values:
        // 255 with any v gives v; 128 with 128 gives (129*129 >> 8) - 1 = 64; 0 with 0 gives (1 >>
        // 8) - 1 = -1, which is clamped to 0.
        int size = arr1.length;

        for (int i = 0; i < size; i++) {

            int arr1_val = (int) (((int) (arr1[i]) & 0xff) + 1);
            int arr2_val = (int) (((int) (arr2[i]) & 0xff) + 1);

            int res_val = Fmath.max(0, ((arr1_val * arr2_val) >> 8) - 1);

            result[i] = (byte) (res_val & 0xff);
        }

    }

    /**
     * sets the transparency of pixels where the mask data is white
     * @param grey_mask_data grey mask data array
     */
    public void maskToTransparent(byte[] grey_mask_data) {

        // Same rule as setWhiteMaskPixelsToTransparent: only mask value 255 clears alpha.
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

        // The bin index below is the contrast itself, not offset by min_value. The array must
        // therefore reach index 255; min 0 and max 255 give one bin per value.
        int[] hist_array = new int[max_value - min_value + 1];

        int size = value_array.length;
        
        for (int i = 0; i < size; i++) {

            // Grey 0 (black) gives contrast 255, and grey 255 (white) gives 0.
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

        // The first pass sums all bins. The second pass returns the first index where the running
        // sum exceeds the target. For example, [5, 3, 2] with fraction 0.5 has target 5; the
        // running sum 5 is not greater than 5, so the method returns index 1. If every bin is
        // zero, it returns length - 1.
        int total_area = 0;

        int length = hist_array.length;
        
        for (int i = 0; i < length; i++) {

            total_area += hist_array[i];
        }

        // The cast truncates toward zero, so 10 * 0.25 gives a target of 2.
        int target_area = (int) (total_area * fraction);

        total_area = 0;

        for (int i = 0; i < length; i++) {

            total_area += hist_array[i];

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

            // Each bin becomes its count divided by its index and rounded, for example 10 at index
            // 3 gives 3.
            hist_array[i] = (int) Fmath.round((float) hist_array[i]/i);
        }
    }


    /**
     * upsamples image by upsample_factor in each dimension
     * using simple pixel duplication - looks bad ...
     */
    public AlphaColorImage2 upsample(int upsample_factor) {

        // The output has factor squared times as many pixels, and the factor must be at least 1.
        int[] new_pixels = new int[upsample_factor * upsample_factor * 
                                    m_i_pixels.length];

        int upsample_width = m_i_width * upsample_factor;
        int upsample_height = m_i_height * upsample_factor;

        // yy and xx are the top-left corner of the output block for source pixel (x, y). With
        // factor 2, source (1, 0) fills output columns 2..3 of rows 0..1.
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

        // This equals ceil(width / factor), one column per sampled source column. Width 11 with
        // factor 3 samples columns 0, 3, 6 and 9, giving 4 columns.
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
        if (m_i_width % subsample_factor > 0) {

            // Walks down the last source column. The source index moves down factor rows each
            // step, and the destination index moves down one row. The last output column is
            // overwritten with source column width - 1; for width 11, column 10 replaces column 9.
            for (int i_src = m_i_width - 1, i_dest = new_width - 1, j_src = 0;
                     j_src < m_i_height;
                     j_src += subsample_factor,
                     i_src += m_i_width * subsample_factor,
                     i_dest += new_width) {

                new_pixels[i_dest] = m_i_pixels[i_src];
            }
        }

        // handle bottom strip (y = height-1)
        if (m_i_height % subsample_factor > 0) {

            // The last output row is overwritten from source row height - 1, sampled at the usual
            // column steps.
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
        if ((m_i_width % subsample_factor > 0) &&
            (m_i_height % subsample_factor > 0)) {

            // The bottom-strip loop overwrites the last column of the last row with a sampled
            // column. So the true corner pixel must be written after it, or the corner would be
            // lost.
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

        // The fixed shrink factor is 3, and the shrunk size rounds up, so width 10 gives 4.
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

        // The filter runs on the shrunk grid, so alpha is passed scaled by shrink_factor.
        SaundThresh.ExponentialFilter(shrunk_image, shrunk_width, shrunk_height,
                alpha * shrink_factor,
                temp_fimage);

        //now the shrunk image is smoothed low-pass filtered
        byte[] temp_image = new byte[grey_image.length];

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

        // This is a two-stage reduction: first a fixed factor of 3, then shrink_factor2 from the
        // caller.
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

        // After this call, grey_image holds the absolute local contrast rather than grey levels.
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
        // shrunk_image is reused and was sized for factor 3. For the second shrunk image to fit,
        // shrink_factor2 must be at least 3.
        shrunk_height = (int) Math.ceil((float)height/shrink_factor2);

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

        // The final smoothing runs at full resolution, so alpha is not scaled here.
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
        int shrunk_ptr;
        int local_image_value;
        int shrunk_i;
        int temp_image_ptr = 0;
        
        int image_ptr = 0;

        int i, j;

        for (j = 0; j < height; j++) {

            // The shrunk row covering source row j. With factor 3, rows 0..2 map to shrunk row 0.
            shrunk_ptr = shrunk_width * (j / shrink_factor);

            for (i = 0; i < width; i++) {

                shrunk_i = i / shrink_factor;

                //edge pixels reuse the center value for missing neighbours
                int u = grey_image[image_ptr] & 0xff;

                // The center is weighted twice and the four neighbours once each, then divided by
                // 6 with integer division. For example, a center of 60 with neighbours 30, 30, 90
                // and 90 gives (120 + 240) / 6 = 60.
                local_image_value =
                        (u * 2
                            +
                            ((j > 0) ? (grey_image[image_ptr - width] & 0xff) : u)
                            +
                            ((j < height - 1) ? (grey_image[image_ptr + width] & 0xff) : u)
                            +
                            ((i > 1) ? (grey_image[image_ptr - 1] & 0xff) : u)
                            +
                            ((i < width - 1) ? (grey_image[image_ptr + 1] & 0xff) : u))/6;


                // The difference lies in -255..255, so the absolute value is taken and then capped
                // to fit a byte.
                int v = (local_image_value
                        -
                        (shrunk_image[shrunk_ptr + shrunk_i] & 0xFF));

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

        return fitQuadraticToBG_RGB(getData(), getWidth(), getHeight());
    }

    /**
     * returns the quadratic coefficients [x*x, x*y, y*y, x, y, 1]
     * for red, green and blue, in that order
     */
    public static float[][] fitQuadraticToBG_RGB(int[] fgbg_image,
                                                 int width,
                                                 int height) {

        // The first pass takes the mean of the opaque pixels per channel. The fit is then done on
        // residuals from that mean.
        float R_ave = 0f;
        float G_ave = 0f;
        float B_ave = 0f;
        int size = width * height;
        int fg_count = 0;

        // Coordinates are centred so that the fourth-power sums stay smaller in float. With width
        // 1000, x runs from -500 to 499 instead of 0 to 999.
        float hw = width/2f;
        float hh = height/2f;

        float r, g, b;
        float x, y;

        float r_a = 0f, g_a = 0f, b_a = 0f;
        float r_dx2 = 0f, r_dxy = 0f, r_dy2 = 0f, r_dx = 0f, r_dy = 0f, r_d = 0f;
        float g_dx2 = 0f, g_dxy = 0f, g_dy2 = 0f, g_dx = 0f, g_dy = 0f, g_d = 0f;
        float b_dx2 = 0f, b_dxy = 0f, b_dy2 = 0f, b_dx = 0f, b_dy = 0f, b_d = 0f;

        // The moment sums are gathered only over opaque pixels, so transparent pixels have no
        // weight in the fit.
        float sx4 = 0f, sy4 = 0f, sx2y2 = 0f, sx3y = 0f, sxy3 = 0f, sx3 = 0f, sx2y = 0f, sxy2 = 0f, sy3 = 0f, sx2 = 0f, sy2 = 0f, sxy = 0f, sx = 0f, sy = 0f;


        float[][] A = new float[6][6];
        float[] B = new float[6];

        int i, a;

        for (i = 0; i < size; i++) {

            int rgb_val = fgbg_image[i];

            //a should be between 0 and 255 (0 is transparent, i.e. background)
            a = ((rgb_val & 0xff000000) >>> 24) & 0xff;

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

        // If no pixel is opaque, fg_count is 0, and 0f / 0 makes the averages NaN.
        R_ave /= fg_count;
        G_ave /= fg_count;
        B_ave /= fg_count;

        // The second pass walks the same row-major array and needs its own index from the start.
        i = 0;
        
        for (int yi = 0; yi < height; yi++) {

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
        // A is symmetric: entry [k][m] is the sum of basis k times basis m, over the basis [x*x,
        // x*y, y*y, x, y, 1]. A[5][5] is therefore the count of opaque pixels.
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
        A[5][5] = fg_count;

        B[0] = r_dx2;
        B[1] = r_dxy;
        B[2] = r_dy2;
        B[3] = r_dx;
        B[4] = r_dy;
        B[5] = r_d;

        // The same A serves all three channels; only the right-hand side B changes between solves.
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

        // The pixel array is fully overwritten below, so its initial zeros never remain.
        int[] rgb = new int[width * height];

        AlphaColorImage2 result_aci2 = new AlphaColorImage2(rgb, width, height);

        synthesizeBGWhiteFromQuadratic(quadratic_rgb, result_aci2, width, height);

        return result_aci2;
    }


    public static void synthesizeBGWhiteFromQuadratic(float[][] quadratic_rgb,
                                                       AlphaColorImage2 dest_aci2,
                                                       int width,
                                                       int height) {

        // Writes into dest_aci2's own array, which must hold width * height pixels. width and
        // height must match the fit, since the centre offsets hw and hh depend on them.
        int[] rgb = dest_aci2.getData();

        float[] xr = quadratic_rgb[0];
        float[] xg = quadratic_rgb[1];
        float[] xb = quadratic_rgb[2];

        int i = 0;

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

                // Rounded, then clamped to 0..255 so each channel fits in its 8 bits.
                int r = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fr)));
                int g = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fg)));
                int b = (int) Fmath.max(0.0F, Fmath.min(255.0F, Fmath.round(fb)));

                // Alpha is set to 255. The channel fields do not overlap, so this addition equals
                // a bitwise OR.
                int rgb_val = 0xff000000 + (r << 16) + (g << 8) + b;

                rgb[i++] = rgb_val;
            }
        }

    }

    public AlphaColorImage2 normalizeColorsWRTWhiteAndThresholdTransparent(AlphaColorImage2 aci2_white_estimate, 
            int threshold) {

        int size = m_i_width*m_i_height;

        // The white estimate must have at least width * height pixels, in the same order as this
        // image.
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
            
            // A pixel within threshold of the white estimate in every channel becomes 0, which is
            // transparent black. A pixel brighter than the estimate gives a negative difference
            // and also passes.
            if ((white_r - r < threshold) 
                   &&
                    (white_g - g < threshold)
                   &&
                   (white_b - b < threshold)) {

                norm_rgb = 0;
                
            } else {

                // Scales so the estimated white maps to 255; r = 100 with white_r = 200 gives 127.
                // The max with 1 avoids division by zero. The source alpha is ignored, so each
                // result is either fully opaque or 0.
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


}
