/*
 * Color-normalizes an image so its whiteboard-like background tends toward white. The ARGB pixels
 * are split into byte planes for red, green, blue and luminance. A center-surround luminance
 * filter and a near-grey test decide which pixels count as background, and 32-pixel-per-int bit
 * morphology widens the rejected region. Each channel's background is then filled in by
 * exponential smoothing and divided out. The planes live in public static arrays that each call
 * reassigns. Structuring elements are built once by the static initializer, and YUV conversion and
 * bit packing/unpacking helpers sit alongside.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Arrays;

import jigl.image.Image;

public class ColorNormalizationZombie {
    /**
     * Pixels per packed TRBitmap word; column c of a word is bit 31−c, so the leftmost pixel is
     * the most significant bit.
     */
    static final int	WORD_WIDTH	= 32;
    /**
     * In a 3×3 pattern, HIT cells feed the hit masks, MISS cells feed the miss masks, and DC cells
     * feed neither.
     */
    static final int	HIT			= 1;
    static final int	MISS		= 0;
    static final int	DC			= -1; // dont care
    // Struct that contains matrix data, computed from Strels.
    public static class StrelData {
	/**
	 * First index is a 10-bit window of source pixels (8 pixels of one byte plus one neighbour on
	 * each side); second is the strel row 0 to 2, and ComputeSupport never fills column 3.
	 */
	public int erode[][] = new int[1 << 10][4];
	public int dilate[][] = new int[1 << 10][4];
	/**
	 * ComputeSupport stores the middle row's 3-bit mask here, not a 0/1 flag.
	 */
	public int hasCenter;

	StrelData() {}
    }

    // The structuring element.
    public static class Strel {
	/**
	 * True when any cell is HIT; hasMiss is the same for MISS, so square has hasMiss false.
	 */
	public boolean hasHit;
	public boolean hasMiss;
	public StrelData hit = new StrelData(), miss = new StrelData();

	Strel() {}
    } // Strel
    
    // Clamps a value to the unsigned byte range.
    static byte LIMIT(int x) {
	if (x < 0)	return (byte)0;
	if (x > 255)	return (byte)-1; // 0x ...ff
	return (byte)x;
    }
    
    static double cos_theta_threshold = 0.99;
    
    /**
     * Equals 3 × 0.99². s²/(r²+g²+b²) is 3cos²θ, with θ the angle between the colour vector and
     * grey, so pure grey gives 3 and the test keeps colours within arccos(0.99) of grey.
     */
    static double cos_theta_modified_threshold = 2.9403;
    
    /**
     * Compared against center-surround output, where 128 means equal to the local average; with
     * boost 2 a pixel passes when pixel − floor(average) ≥ −4, since 2·(−4)+128 = 120.
     */
    static int centersurround_threshold = 120; 
    
    static float alpha = 0.05f;
    
    /**
     * Each call to colorCorrectACI2Bitmap or colorCorrect replaces these arrays, so afterwards
     * they hold that call's planes and intermediate results.
     */
    public static byte[] y_image;
    public static byte[] r_image;
    public static byte[] g_image;
    public static byte[] b_image;
    public static int[] rgb_pixels;
    public static byte[] r_smoothed;
    public static byte[] g_smoothed;
    public static byte[] b_smoothed;
    public static byte[] y_cs_image;
    public static byte[] y_csd_image;
    public static int[] whiteboard_mask_data;
    
    /**
     * Rewrites y_centersurround in place as a mask: 0 for kept pixels, 255 (byte −1) for rejected
     * ones. Rejected pixels also get 0 in all three channel arrays, which
     * exponentialFilterInterpolate later treats as missing. All arrays need width·height entries.
     */
    static void ThresholdNonWhiteboardPixelsFancy(	byte[] r_image,
    							byte[] g_image,
    							byte[] b_image,
    							byte[] y_centersurround,
    							int width,
    							int height) {
	int size = width * height;
	for (int i = 0; i < size; i++) {
	    
	    // Grey (200,200,200): s²=360000, squares sum 120000, ratio 3.0, kept. (200,100,100):
	    // s²=160000, squares sum 60000, ratio 2.667, rejected. Black gives 0/0 = NaN, which fails
	    // the < test, so only the center-surround test can reject it.
	    double s = (double)(r_image[i]&0xff) + (g_image[i]&0xff) + (b_image[i]&0xff);
	    double cos_theta_modified = (s*s) / ((double)(r_image[i]&0xff)*(r_image[i]&0xff) + (g_image[i]&0xff)*(g_image[i]&0xff) + (b_image[i]&0xff)*(b_image[i]&0xff));
	    
	    // Pixels that fail either test are masked out (non-whiteboard).
	    if (cos_theta_modified < cos_theta_modified_threshold || (y_centersurround[i]&0xff) < centersurround_threshold) {
		r_image[i] = (byte)0;
		g_image[i] = (byte)0;
		b_image[i] = (byte)0;
		y_centersurround[i] = (byte)-1;
	    } else {
		y_centersurround[i] = (byte)0;
	    }
	}
    }

    /**
     * Color-normalizes a Bitmap backed by an AlphaColorImage2.
     * Returns null if the Bitmap holds any other kind of image.
     */
    public static Bitmap colorCorrectACI2Bitmap(Bitmap bitmap) {
	Image jigl_image = bitmap.getJiglImage();
	if (!(jigl_image instanceof AlphaColorImage2)) {
	    DebugOutput.println("unable to color normalize an image whose Bitmap is not an AlphaColorImage2");
	    return null;
	}

	AlphaColorImage2 aci2 = (AlphaColorImage2)jigl_image;
	
	int width = bitmap.getWidth();
	int height = bitmap.getHeight();
	int size = width * height;

	// Order matters: the channel planes must be filled before rGBToY, and colorCorrect overwrites
	// r/g/b_image in place before they are repacked.
	y_image = new byte[size];
	r_image = new byte[size];
	g_image = new byte[size];
	b_image = new byte[size];
	rgb_pixels = new int[size];

	extractRGBFromACI2(aci2, r_image, g_image, b_image, width, height);

	//convert to y:
	rGBToY(r_image, g_image, b_image, y_image, width, height);

	colorCorrect(y_image, r_image, g_image, b_image, width, height);
	
	// convert to aci2:
	stuffRGBIntoPixels(rgb_pixels, r_image, g_image, b_image, width, height);


	// The result is a new image wrapped in a new Bitmap at the original's x and y; nothing is
	// written back into the input's pixel data.
	aci2 = new AlphaColorImage2(rgb_pixels, width, height);

	Bitmap bitmap_normalized = new Bitmap(aci2, bitmap.getX(), bitmap.getY());

	return bitmap_normalized;
    }

    /**
     * Red comes from bits 16–23, green from bits 8–15 and blue from bits 0–7; the alpha byte is
     * dropped. Only the first width·height entries of getData() are read.
     */
    public static void extractRGBFromACI2(AlphaColorImage2 aci2, byte[] r_image, byte[] g_image, byte[] b_image, int width, int height) {

	int size = width * height;
	int[] m_i_pixels = aci2.getData();
	
	for (int i = 0; i < size; i++) {
	    
	    int i_value = m_i_pixels[i];
	    int i_red = (i_value & 0xff0000) >> 16;
	    int i_green = (i_value & 0xff00) >> 8;
	    int i_blue = i_value & 0xff;
	    
	    r_image[i] = (byte)i_red;
	    g_image[i] = (byte)i_green;
	    b_image[i] = (byte)i_blue;
	}
    }
    /**
     * Repacks the planes into ARGB with alpha always 255; for example (200,100,50) becomes
     * 0xFFC86432.
     */
    public static void stuffRGBIntoPixels(int[] rgb_pixels, byte[] r_image, byte[] g_image, byte[] b_image, int width, int height) {

	int size = width * height;	
	for (int i = 0; i < size; i++) {
	    int i_red = (r_image[i])&0xff;
	    int i_green = (g_image[i])&0xff;
	    int i_blue = (b_image[i])&0xff;

	    int i_value = (255 <<24) | (i_red << 16) | (i_green << 8) | i_blue;

	    rgb_pixels[i] = i_value;
	}	
    }

    
    
    /**
     * Estimates each channel's background colour and divides it out, so background pixels move
     * toward 255. r/g/b_image are overwritten in place and y_image is only read. The intermediate
     * mask and smoothed planes are left in the static fields.
     */
    public static void colorCorrect(byte[] y_image, byte[] r_image, byte[] g_image, byte[] b_image, int width, int height) {
	// filtering
	int size = width*height;

	r_smoothed = new byte[width*height];
	g_smoothed = new byte[width*height];
	b_smoothed = new byte[width*height];
	y_cs_image = new byte[width*height];
	y_csd_image = new byte[width*height];


	// The center-surround filter, the threshold and the interpolation all work in place, so the
	// originals must be kept for the final division.
	System.arraycopy(r_image, 0, r_smoothed, 0, r_image.length);
	System.arraycopy(g_image, 0, g_smoothed, 0, g_image.length);
	System.arraycopy(b_image, 0, b_smoothed, 0, b_image.length);
	System.arraycopy(y_image, 0, y_cs_image, 0, y_image.length);

	System.out.println("centersurround...");
	// With alpha 0.2 and boost 2, each luminance value becomes 128 + 2·(Y − smoothed Y), clamped
	// to 0..255.
	exponentialFilterCenterSurround(y_cs_image, width, height, 0.2f, 2.0f);
	System.out.println("thresholding fancy...");
	ThresholdNonWhiteboardPixelsFancy(r_smoothed, g_smoothed, b_smoothed, y_cs_image, width, height);

	System.out.println("whiteboard_mask...");
	// Packing keeps only bit 0 of each byte, so 255 (rejected) becomes 1 and 0 stays 0; dilation
	// therefore grows the rejected region.
	TRBitmap whiteboard_mask = packBinaryImage(y_cs_image, width, height);
	dilateCrossSquare(whiteboard_mask, 2);
	// y_csd_image receives 0 or 1 per pixel, so the test below is true exactly for pixels in the
	// dilated rejected region.
	unpackBinaryImage(whiteboard_mask, y_csd_image, width, height);

	int count_ycs = 0;
	int count_ycsd = 0;
	for(int i = 0; i < size; i++) {
	    // Zeroing the smoothed channels removes these pixels from the background samples, so the
	    // interpolation fills them from surrounding whiteboard pixels.
	    if (y_csd_image[i] > 0) {
		count_ycsd++;
		y_csd_image[i] = (byte) -1;
		r_smoothed[i] = 0;
		g_smoothed[i] = 0;
		b_smoothed[i] = 0;
	    }
	    if (y_cs_image[i] != 0)
		count_ycs++;
	}

	exponentialFilterInterpolate(r_smoothed, width, height, 0.1f);
	exponentialFilterInterpolate(g_smoothed, width, height, 0.1f);
	exponentialFilterInterpolate(b_smoothed, width, height, 0.1f);

	System.out.println("interpolating...");

	System.out.println("color correcting...");
	for (int i = 0; i < size; i++) {
	    int im = r_image[i]&0xff;
	    int sm = r_smoothed[i]&0xff;
	    
	    // Scales so the background maps to 255. im=200, sm=220 gives 231. sm=0 is raised to 1, so
	    // im=100 gives 25500, clamped to 255.
	    int v = (im*255)/(Math.max(sm, 1));

	    v = v <=255 ? v : 255;
	    v = v >= 0 ? v : 0;
	    r_image[i] = (byte)v;
	    
	    im = g_image[i]&0xff;
	    sm = g_smoothed[i]&0xff;
	    v = (im*255)/(Math.max(sm, 1));
	    
	    v = v <=255 ? v : 255;
	    v = v >= 0 ? v : 0;
	    g_image[i] = (byte)v;
	    
	    im = b_image[i]&0xff;
	    sm = b_smoothed[i]&0xff;
	    v = (im*255)/(Math.max(sm, 1));

	    v = v <=255 ? v : 255;
	    v = v >= 0 ? v : 0;
	    b_image[i] = (byte)v;
	} // color correct
	System.out.println(" ok");
    } // colorCorrect



    /**
     * Expects an even width. uv_image holds U,V byte pairs, one pair per two horizontal pixels
     * (width·height bytes in all), and both pixels of a pair share it. Always returns 1.
     */
    public static int
    YUVToRGB(
	     byte[] y_image,
	     byte[] uv_image,
	     byte[] r_image,
	     byte[] g_image,
	     byte[] b_image,
	     int width,
	     int height)
    {
	int b_ptr = 0;
	int g_ptr = 0;
	int r_ptr = 0;
	int uv_ptr = 0;
	int y_ptr = 0;      // +1 for the right hand pixel in every loop

	for (int y_loop = 0; y_loop < height; y_loop++)
	    {
		int u,v;

		//
		// Do two columns per loop
		//
		for (int x_loop = 0; x_loop < width; x_loop += 2)
		    {
			int y0,y1;
			y0 = y_image[y_ptr++] & 0xff;
			y1 = y_image[y_ptr++] & 0xff;
			// The chroma bytes are stored offset by 128, so subtracting 128 recovers signed u and
			// v.
			u = (uv_image[uv_ptr++] & 0xff)-128;
			v = (uv_image[uv_ptr++] & 0xff)-128;

			//
			// R = Y + 1.375 V
			// G = Y - 0.34375 U - 0.703125 V
			// B = Y + 1.734375 U
			//

			int r1 = (int)(y0 + 1.375 * v);
			int g1 = (int)(y0 - 0.34375 * u - 0.703125 * v);
			int b1 = (int)(y0 + 1.734375 * u);

			// Example: y0=100, U byte 128, V byte 148 gives u=0, v=20. Then r=(int)127.5=127,
			// g=(int)85.9375=85 and b=100; LIMIT clamps anything outside 0..255.
			r_image[r_ptr++] = LIMIT(r1);
			g_image[g_ptr++] = LIMIT(g1);
			b_image[b_ptr++] = LIMIT(b1);
                            

			r1 = (int)(y1 + 1.375 * v);
			g1 = (int)(y1 - 0.34375 * u - 0.703125 * v);
			b1 = (int)(y1 + 1.734375 * u);
			r_image[r_ptr++] = LIMIT(r1);
			g_image[g_ptr++] = LIMIT(g1);
			b_image[b_ptr++] = LIMIT(b1);
		    }
	    }
	return 1;
    }


    /**
     * The width must be even. Luminance is computed per pixel, while one U,V pair comes from the
     * average of each horizontal pair. The Y weights sum to 0.999, so white 255 gives Y=254.
     */
    public static int
    RGBToYUV(
	     byte[] r_image,
	     byte[] g_image,
	     byte[] b_image,
	     byte[] y_image,      /* Y output buffer */
	     byte[] uv_image,      /* interleaved U/V output buffer, one pair per two pixels */
	     int width,     /* width of all three input buffers */
	     int height     /* height of all three input buffers */)
    {
	int y_ptr = 0;
	int uv_ptr = 0;
	int r_ptr = 0;
	int g_ptr = 0;
	int b_ptr = 0;                
                
	for (int y_loop = 0; y_loop < height; y_loop++)
	    {
		for (int x_loop = 0; x_loop < width; x_loop += 2)
		    {
			int r0,g0,b0;
			int r1,g1,b1;
			int y0,y1;
			int u,v;

			r0 = r_image[r_ptr++] & 0xff;
			g0 = g_image[g_ptr++] & 0xff;
			b0 = b_image[b_ptr++] & 0xff;
			r1 = r_image[r_ptr++] & 0xff;
			g1 = g_image[g_ptr++] & 0xff;
			b1 = b_image[b_ptr++] & 0xff;
                
			// Y = 0.299 R + 0.585 G + 0.115 B

			y0 = (int)( 0.299 * r0 + 0.585 * g0 + 0.115 * b0);
			y1 = (int)( 0.299 * r1 + 0.585 * g1 + 0.115 * b1);

			//
			// Do the average then do the transforms
			//

			int R = (r0 + r1)/2;
			int G = (g0 + g1)/2;
			int B = (b0 + b1)/2;

			//
			// U = -0.17 R - 0.34 G + 0.507 B
			// V = 0.51 R - 0.43 G - 0.08 B
			//
			u = (int)( R * -0.17 + G * -0.34 + B * 0.507);
			v = (int)( R * 0.51 + G * -0.43 + B * -0.08);

			// (int) truncates toward zero before the 128 offset, so u=−10.7 is stored as 118.
			y_image[y_ptr++] = LIMIT(y0);
			y_image[y_ptr++] = LIMIT(y1);
			uv_image[uv_ptr++] = LIMIT(u + 128);
			uv_image[uv_ptr++] = LIMIT(v + 128);

		    }
	    }
	return 1;
    }


    /**
     * Uses the same U/V weights as RGBToYUV but without pair averaging, the 128 offset or
     * truncation; the result is {u, v}.
     */
    public static float[] rgbToUV(int r, int g, int b) {
	float ret[] = new float[2];
	float u = r * -0.17f + g * -0.34f + b * 0.507f;
	float v = r * 0.51f + g * -0.43f + b * -0.08f;
	ret[0] = u;
	ret[1] = v;
	return ret;
    }



    /**
     * Maximum luminance is (int)254.745 = 254, so the plain byte cast never wraps.
     */
    public static void
    rGBToY(
	     byte[] r_image,
	     byte[] g_image,
	     byte[] b_image,
	     byte[] y_image,      /* Y output buffer */
	     int width,     /* width of all three input buffers */
	     int height     /* height of all three input buffers */)
    {
	int size = width * height;
	for (int i = 0; i < size; i++) {
	    int i_r = r_image[i]&0xff;
	    int i_g = g_image[i]&0xff;
	    int i_b = b_image[i]&0xff;

	    // Y = 0.299 R + 0.585 G + 0.115 B
	 
	    int i_y = (int)( 0.299 * i_r + 0.585 * i_g + 0.115 * i_b);

	    y_image[i] = (byte)i_y; 
	}
    }

	
    /**
     * Smooths an ARGB image in place while filling transparent pixels. Each row gets a forward
     * then backward exponential pass. Rows with no usable seed are copied from the nearest usable
     * row. Columns then get forward and backward passes, and the output's alpha byte carries
     * luminance instead of opacity.
     */
    public static void exponentialFilterInterpolateRGB(int[] image_data, int image_width, int image_height, float alpha) {
	int i_floatArraySize = image_width * image_height;
	
	float[] temp_r_image = new float[i_floatArraySize];
	float[] temp_g_image = new float[i_floatArraySize];
	float[] temp_b_image = new float[i_floatArraySize];

	boolean[] transparent_row_flag = new boolean[image_height];
	
	float xi_r = 0;
	float xi_g = 0;
	float xi_b = 0;
	
	float one_minus_alpha = 1.0f - alpha;
	
	int argb_val  = 0;
	
	for (int j = 0; j < image_height; j++) {
	    int line_index = j * image_width;


	    int iiok = -1;
	    int i_alpha = 0;
	    // The seed is the first pixel whose alpha is nonzero and where no channel is 255.
	    for (int i = 0; i < image_width && iiok == -1; ++i) {
		argb_val  = image_data[i+line_index];
		// The signed shift makes i_alpha negative for alpha ≥ 128, but it is only compared with
		// zero.
		i_alpha = (argb_val & 0xff000000) >> 24;
		{
		    int r = (argb_val & 0x00ff0000) >> 16;
		    int g = (argb_val & 0x0000ff00) >> 8;
		    int b = (argb_val & 0x000000ff);
		    if (i_alpha != 0 && r != 255 && g != 255 && b != 255) {
			xi_r = (argb_val & 0x00ff0000) >> 16;
			xi_g = (argb_val & 0x0000ff00) >> 8;
			xi_b = (argb_val & 0x000000ff);
			iiok = i;
		    }
		}
	    }
	    // A flagged row's temp values stay 0 until the nearest-row copy below.
	    if (iiok == -1) {
		transparent_row_flag[j] = true;
		continue;
	    }

	    for(int i = 0; i < image_width; ++i) {
		float xxi_r, xxi_g, xxi_b;		

		
		int pos = image_data[line_index+i];
		// A zero-alpha pixel repeats the running value, so it is filled with whatever the filter
		// has accumulated so far.
		if ((pos & 0xff000000) != 0)
		{
		    xxi_r = (pos & 0x00ff0000)>>16;
		    xxi_g = (pos & 0x0000ff00)>> 8;
		    xxi_b = (pos & 0x000000ff);
		}
		else {
		    xxi_r = xi_r;
		    xxi_g = xi_g;
		    xxi_b = xi_b;
		}
		xi_r =  (alpha * xxi_r) + (one_minus_alpha * xi_r);
		xi_g = (alpha * xxi_g) + (one_minus_alpha * xi_g);
		xi_b = (alpha * xxi_b) + (one_minus_alpha * xi_b);
		
		temp_r_image[line_index + i] = xi_r;
		temp_g_image[line_index + i] = xi_g;
		temp_b_image[line_index + i] = xi_b;
	    }
	    // The backward pass starts from the last forward value, so the right edge does not ramp up
	    // from an unrelated value.
	    xi_r = temp_r_image[line_index + image_width - 1];
	    xi_g = temp_g_image[line_index + image_width - 1];
	    xi_b = temp_b_image[line_index + image_width - 1];

	    for(int i = image_width - 1; i >= 0; --i) {
		xi_r = alpha * temp_r_image[line_index + i] + one_minus_alpha * xi_r;
		temp_r_image[line_index + i] = xi_r;
		
		xi_g = alpha * temp_g_image[line_index + i] + one_minus_alpha * xi_g;
		temp_g_image[line_index + i] = xi_g;

		xi_b = alpha * temp_b_image[line_index + i] + one_minus_alpha * xi_b;
		temp_b_image[line_index + i] = xi_b;
	    }
	}

	// Replace transparent rows with nearest neighbor row
	for (int j = 0; j < image_height; ++j) {
	    // Searches outward one row at a time and checks upward first. For row 5 with rows 4 and 6
	    // both usable, row 4 is copied.
	    if (transparent_row_flag[j]) {
		// Check both up and down simultaneously moving away from j.
		int j_upwards = j;
		int j_downwards = j;
		int jjok = -1;
		for (int k = 0; k < image_height; ++k) {
		    j_upwards--;
		    j_downwards++;

		    if (j_upwards >= 0 && !transparent_row_flag[j_upwards]) {
			jjok = j_upwards;
			break;
		    }
		    
		    if (j_downwards < image_height && !transparent_row_flag[j_downwards]) {
			jjok = j_downwards;
			break;
		    }
		}
		// If every row is flagged, jjok stays −1 and all temp values remain 0.
		if (jjok != -1) {
		    for (int i = 0; i < image_width; ++i) {
    			temp_r_image[j*image_width+i] = temp_r_image[jjok*image_width+i];
    			temp_g_image[j*image_width+i] = temp_g_image[jjok*image_width+i];
    			temp_b_image[j*image_width+i] = temp_b_image[jjok*image_width+i];
    		    }
		}
	    }
	}
	
	// xi is not reset per column, so each forward column pass starts from the value the previous
	// pass ended on.
	for (int i = 0; i < image_width; i++) {
	    int column_index = i;
	    for (int j = 0; j < image_height; j++) {
		int pixel_index = column_index + (j * image_width);
		xi_r = (alpha * temp_r_image[pixel_index]) + (one_minus_alpha * xi_r);
		temp_r_image[pixel_index] = xi_r;

		xi_g = (alpha * temp_g_image[pixel_index]) + (one_minus_alpha * xi_g);
		temp_g_image[pixel_index] = xi_g;

		xi_b = (alpha * temp_b_image[pixel_index]) + (one_minus_alpha * xi_b);
		temp_b_image[pixel_index] = xi_b;
	    }
	    //Backwards:
	    int pixel_index = column_index + (image_width * (image_height - 1));
	    
	    xi_r = temp_r_image[pixel_index];
	    xi_g = temp_g_image[pixel_index];
	    xi_b = temp_b_image[pixel_index];
	    
	    for (int j = image_height - 1; j >= 0; --j) {
		pixel_index = column_index + (j * image_width);

		xi_r = alpha * temp_r_image[pixel_index] + one_minus_alpha * xi_r;
		xi_g = alpha * temp_g_image[pixel_index] + one_minus_alpha * xi_g;
		xi_b = alpha * temp_b_image[pixel_index] + one_minus_alpha * xi_b;

		// The luminance goes into the alpha byte.
		int y = (int)Fmath.min(255.0, 0.299 * xi_r + 0.585 * xi_g + 0.115 * xi_b);
		// Luminance, clamped to 255, goes in the top byte; values ≥ 128 make argb_val negative
		// while keeping the same bit pattern.
		argb_val =  (y << 24) + ((int)Math.floor(xi_r) << 16) + ((int)Math.floor(xi_g) << 8) + (int) Math.floor(xi_b);

		image_data[pixel_index] = argb_val;

	    }
	}
	
    }


    /**
     * Builds an opaque image from float planes. Each value is truncated and only its low 8 bits
     * kept, so 256.7 becomes 0 rather than 255.
     */
    public static AlphaColorImage2 extractTestACI2(float[] temp_r_image, float[] temp_g_image, float[] temp_b_image,
						   int width, int height) {
	int[] result_data = new int[width*height];
	
	for (int j = 0; j < height; j++) {
	    int line_index = j * width;	
	    for(int i = 0; i < width; i++) {    
		float f_r = temp_r_image[line_index+i];
		float f_g = temp_g_image[line_index+i];
		float f_b = temp_b_image[line_index+i];
		
		int i_r = ((int) f_r) & (0xff);
		int i_g = ((int) f_g) & (0xff);
		int i_b = ((int) f_b) & (0xff);
		int rgb_val = 0xff000000 + (i_r << 16) + (i_g << 8) + (i_b);
		result_data[line_index+i] = rgb_val;
	    }
	}

	return new AlphaColorImage2(result_data, width, height);
    }
    
    /**
     * Replaces each byte in place by boost·(pixel − local average) + 128, clamped to 0..255. The
     * local average is a separable forward/backward exponential smoothing along rows, then
     * columns.
     */
    public static void exponentialFilterCenterSurround(byte[] image_data, int image_width, int image_height, float alpha, float boost_factor) {
	float[] temp_image = new float[image_width * image_height];
	
	float xi = 0;
	float one_minus_alpha = 1.0f - alpha;
	
	
	for (int j = 0; j < image_height; j++) {
	    int image_line_index = j * image_width;
	    int temp_line_index = j * image_width;
		
	    // Seeding with the row's first pixel keeps the left edge from ramping up from 0.
	    xi = image_data[image_line_index] & 0xff;
	    for(int i = 0; i < image_width; ++i) {
		xi = (alpha * (image_data[image_line_index+i] & 0xff)) + (one_minus_alpha * xi);
		temp_image[temp_line_index + i] = xi;
	    }
	    xi = temp_image[temp_line_index + image_width - 1];
	    for(int i = image_width - 1; i >= 0; --i) {
		xi = alpha * temp_image[temp_line_index + i] + one_minus_alpha * xi;
		temp_image[temp_line_index + i] = xi;
	    }
	}
	for (int i = 0; i < image_width; i++) {
	    int temp_column_index = i;
	    // Each column's forward pass is seeded with its own top value.
	    xi = temp_image[temp_column_index];
	    for (int j = 0; j < image_height; j++) {
		xi = (alpha * temp_image[temp_column_index]) + (one_minus_alpha * xi);
		temp_image[temp_column_index] = xi;
		temp_column_index += image_width;
	    }

	    int image_column_index = image_width * (image_height - 1) + i;
	    temp_column_index = image_width * (image_height - 1) + i;
	    xi = temp_image[temp_column_index];
	    for (int j = image_height - 1; j >= 0; --j) {
		xi = alpha * temp_image[temp_column_index] + one_minus_alpha * xi;
		
		int image_val = ((image_data[image_column_index]) & 0xff);
		
		// Pixel 200 with xi=150.7 and boost 2 gives 2·(200−150)+128 = 228; pixel 50 with xi=150
		// gives −72, clamped to 0.
		image_data[image_column_index] = (byte) (int) Math.max(0.0f, Math.min(255.0f, boost_factor*(image_val - (int)Math.floor(xi)) + 128.0f));

		temp_column_index -= image_width;
		image_column_index -= image_width;
	    }
	}
    }

    
    /**
     * Each pattern is a 3×3 grid in row-major order; NewStrel turns it into hit and miss masks.
     */
    static int[] diamondData =	{ DC, HIT,  DC,
				  HIT, DC,  HIT,
				  DC,  HIT, DC };
    static int[] youData = { 
  	HIT, DC,  HIT,
  	HIT, DC,  HIT,
  	HIT, HIT, HIT
    };
    static int[] xData = { 
  	HIT, DC,  HIT,
  	DC,  HIT, DC,
  	HIT, DC,  HIT
    };
    static int[] crossData =	{ DC,  HIT, DC,
				  HIT, HIT, HIT,
				  DC,  HIT, DC };
    static int[] squareData =	{ HIT, HIT, HIT,
				  HIT, HIT, HIT,
				  HIT, HIT, HIT };
    public static Strel diamond, cross, square;
    public static Strel you[];
    public static Strel x;
    /**
     * Row s lists the source cell for each destination cell after s clockwise quarter turns; for
     * example, row 1 puts old cell 6 (bottom-left) at top-left.
     */
    static int pos[][] = {
	{ 0, 1, 2, 3, 4, 5, 6, 7, 8 },
	{ 6, 3, 0, 7, 4, 1, 8, 5, 2 },
	{ 8, 7, 6, 5, 4, 3, 2, 1, 0 },
	{ 2, 5, 8, 1, 4, 7, 0, 3, 6 }
    };    
    public static AlphaColorImage2 test1;
    public static AlphaColorImage2 test2;
    
    // Binary image packed 32 pixels per int, row by row.
    static public class TRBitmap {
	int	width, height, rowsize, size;
	int[]	data;
	/**
	 * rowsize rounds up, so w=100 gives 4 words per row, and the last word holds 4 pixels in its
	 * top bits.
	 */
	TRBitmap(int w, int h) {
	    width = w;
	    height = h;
	    rowsize = (w+WORD_WIDTH-1) / WORD_WIDTH;
	    size = rowsize * h;
	    this.data = new int[size];
	} // constructor
	void clear() { Arrays.fill(this.data, 0); }
    } // class TRBitmap
    
    /**
     * steps must be non-negative, because a negative remainder would index pos out of range. dest
     * is filled and returned.
     */
    static int[] RotateData(int[] src, int[] dest, int steps) {
	steps %= 4;
	for(int i=0;i<9;i++)
	    dest[i] = src[pos[steps][i]];
	return dest;
    } // RotateData

    //* Pre-compute matrix template from data.
    static void ComputeSupport(int data[], StrelData sd) {
	int	i, j, k, result, bit, mask;
	
	// data holds three 3-bit row masks, with the left column as bit value 4.
	sd.hasCenter = data[1];
	for (i=0; i<(1<<10); i++) {
	    for (j=0; j<3; j++) {
		result = 0;
		bit = 1;
		//* Encode erosion result.
		for (k=0; k<8; k++, bit<<=1) {
		    // Erosion bit k is set when every bit of the row mask shifted by k is present in the
		    // 10-bit window i.
		    mask = data[j] << k;
		    if ((i & mask) == mask)	result |= bit;
		}
		sd.erode[i][j] = result;
		
		result = 0;
		bit = 1;
		//* Encode dilation result.
		for (k=0; k<10; k++, bit<<=1) {
		    mask = data[j] << k;
		    // For each set bit k of i, the row mask shifted by k and then down by 2 is ORed in, so
		    // every set source bit spreads the pattern around itself.
		    if ((i & bit) != 0)	result |= (mask >>> 2);
		}
		sd.dilate[i][j] = result;
	    }
	}
    } // ComputeSupport
    
    /**
     * For each row, left/middle/right cells become bit values 4/2/1. Separate hit and miss masks
     * are built, and both tables are precomputed.
     */
    static Strel NewStrel(int[] data) {
	int[]		hit = new int[3], miss = new int[3];
	Strel		strel = new Strel();
	hit[0] =(((data[0] == HIT) ? 4 : 0) |((data[1] == HIT) ? 2 : 0) | ((data[2] == HIT) ? 1: 0));
	hit[1] =(((data[3] == HIT) ? 4 : 0) |((data[4] == HIT) ? 2 : 0) | ((data[5] == HIT) ? 1: 0));
	hit[2] =(((data[6] == HIT) ? 4 : 0) |((data[7] == HIT) ? 2 : 0) | ((data[8] == HIT) ? 1: 0));
	miss[0] =(((data[0] == MISS) ? 4 : 0) |((data[1] == MISS) ? 2 : 0) | ((data[2] == MISS) ? 1 : 0));
	miss[1] =(((data[3] == MISS) ? 4 : 0) |((data[4] == MISS) ? 2 : 0) | ((data[5] == MISS) ? 1 : 0));
	miss[2] =(((data[6] == MISS) ? 4 : 0) |((data[7] == MISS) ? 2 : 0) | ((data[8] == MISS) ? 1 : 0));
	strel.hasHit = (hit[0] | hit[1] | hit[2]) != 0;
	strel.hasMiss = (miss[0] | miss[1] | miss[2]) != 0;
	ComputeSupport(hit, strel.hit);
	ComputeSupport(miss, strel.miss);
	return (strel);
    } // NewStrel
    
    static {
	// The same scratch array is reused for all four rotations; NewStrel reads it immediately and
	// keeps only its own masks.
	int[] data = new int[9];
	diamond = NewStrel(diamondData);
	you = new Strel[4];
	for(int i=0;i<4;i++) you[i] = NewStrel(RotateData(youData, data, i));
	cross = NewStrel(crossData);
	square = NewStrel(squareData);
	x = NewStrel(xData);
    }
    
    
    //* Fill in image matrix resulting from Minkowski sum between data and strel_data.	         
    public static void minkowskiSum(TRBitmap bitmap, TRBitmap result, StrelData sd) {
	// A bitmap of one word or fewer has no interior row to process.
	if (bitmap.data.length <= 1)	return;
	int	src, dst, r, v, r_end, left, on, right, down, up;
	//* Skip top and bottom rows.
	src = dst = r = bitmap.rowsize;		/* Skip top row.  */
	// Only rows 1 to height−2 are used as source, so the up and down writes stay inside the array.
	r_end = r * (bitmap.height - 1);	/* Skip bottom row. */
	left = bitmap.data[src-1];
	on = bitmap.data[src];
	while (src < r_end) {
	    right = bitmap.data[src+1];
	    // Up, down and current.
	    up = bitmap.data[src-r];
	    down = bitmap.data[src+r];
	    v = result.data[dst-r];
	    // Each of the four lookups takes one byte of 'on' plus one neighbouring bit on each side:
	    // left's lowest bit or the next-higher bit of 'on', and the next-lower bit of 'on' or
	    // right's top bit.
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][0] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][0] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][0] <<  8;
	    v |= sd.dilate[ ((on   & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][0];
	    // Table column 0 is ORed into the row above, column 1 into the current row and column 2
	    // into the row below, so results accumulate over neighbouring source words.
	    result.data[dst-r] = v;
	    v = result.data[dst];
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][1] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][1] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][1] <<  8;
	    v |= sd.dilate[ ((on   & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][1];
	    result.data[dst] = v;
	    v = result.data[dst+r];
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][2] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][2] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][2] <<  8;
	    v |= sd.dilate[ ((on & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][2];
	    result.data[dst+r] = v;
	    // The three-word window slides right by one word, reusing already loaded words.
	    left = on;
	    on = right;
	    src++;
	    dst++;
	} // while
    } // minkowskiSum
    
    /**
     * Same word-level dilation as minkowskiSum but without the guard for bitmaps of one word or
     * fewer.
     */
    static void minkowskiSumOrig(TRBitmap bitmap, TRBitmap result, StrelData sd) {
	int	src, dst, r, v, r_end, left, on, right, down, up;
	//* Skip top and bottom rows.
	src = dst = r = bitmap.rowsize;		/* Skip top row.  */
	r_end = r * (bitmap.height - 1);	/* Skip bottom row. */
	left = bitmap.data[src-1];
	on = bitmap.data[src];
        while (src < r_end) {
	    right = bitmap.data[src+1];
	    // Up, down and current.
	    up = bitmap.data[src-r];
	    down = bitmap.data[src+r];
	    v = result.data[dst-r];
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][0] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][0] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][0] <<  8;
	    v |= sd.dilate[ ((on   & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][0];
	    result.data[dst-r] = v;
	    v = result.data[dst];
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][1] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][1] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][1] <<  8;
	    v |= sd.dilate[ ((on   & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][1];
	    result.data[dst] = v;
	    v = result.data[dst+r];
	    v |= sd.dilate[ ((left & 0x1) << 9) | ((on   & 0xFF800000) >>> 23) ][2] << 24;
	    v |= sd.dilate[ ((on   & 0x01FF8000) >>> 15) ][2] << 16;
	    v |= sd.dilate[ ((on   & 0x00001FF80) >>>  7) ][2] <<  8;
	    v |= sd.dilate[ ((on & 0x0000001FF) <<   1) | ((right &0x80000000) >>>31)][2];
	    result.data[dst+r] = v;
	    left = on;
	    on = right;
	    src++;
	    dst++;
	} // while
    } // minkowskiSumOrig
    
    
    // Dilation as a Minkowski sum with the strel's hit data.
    public static void dilate(	TRBitmap bitmap, TRBitmap result, Strel strel) {
	// Clearing is required because minkowskiSum only ORs bits into result.
	result.clear();
	minkowskiSum(bitmap, result, strel.hit);
    } // dilate
    
    

    /**
     * Each iteration dilates by cross into temp and then by square back into bitmap, so bitmap
     * holds the result and grows with each iteration.
     */
    static public void dilateCrossSquare(TRBitmap bitmap, int iterations) {
    TRBitmap temp = new TRBitmap(bitmap.width, bitmap.height);
	for(int i=0;i<iterations;i++){
	    dilate(bitmap, temp, cross);
	    dilate(temp, bitmap, square);
	}
    } // dilateCrossSquare

    
    
    // Fills zero pixels by exponential smoothing along rows, then along columns.
    public static void exponentialFilterInterpolate(byte[] image_data, int image_width, int image_height, float alpha) {
	// Pixels equal to 0 count as missing; the byte results overwrite image_data.
	float[] temp_image = new float[image_width * image_height];
	
	float xi = 0;
	float one_minus_alpha = 1.0f - alpha;
	
	for (int j = 0; j < image_height; j++) {
	    int image_line_index = j * image_width;
	    int temp_line_index = j * image_width;
	    
	    // xi carries over from the previous row's backward pass; only when it is 0 is it seeded
	    // from the row's first nonzero pixel, and a row that is all zero with xi 0 keeps 0.
	    for(int i = 0; xi == 0 && i< image_width; i++)
		if(image_data[i+temp_line_index] != (byte)0)
		    xi = image_data[i+temp_line_index] &0xff;
	    for(int i = 0; i < image_width; i++) {
		float xxi;
		if(image_data[image_line_index + i] != (byte)0)
		    xxi = image_data[image_line_index+i] &0xff;
		else 
		    xxi = xi;
		xi = (alpha * xxi) + (one_minus_alpha * xi);
		temp_image[temp_line_index + i] = xi;
	    }
	    // The backward pass is seeded with the forward pass's last value, like the row passes in
	    // the center-surround filter.
	    xi = temp_image[temp_line_index + image_width - 1];
	    for(int i = image_width - 1; i >= 0; i--) {
		xi = alpha * temp_image[temp_line_index + i] + one_minus_alpha * xi;
		temp_image[temp_line_index + i] = xi;
	    }
	}
	for (int i = 0; i < image_width; i++) {
	    int temp_column_index = i;
	    xi = temp_image[temp_column_index];
	    for (int j = 0; j < image_height; j++) {
		xi = (alpha * temp_image[temp_column_index]) + (one_minus_alpha * xi);
		temp_image[temp_column_index] = xi;
		temp_column_index += image_width;
	    }
	    int image_column_index = image_width * (image_height - 1) + i;
	    temp_column_index = image_width * (image_height - 1) + i;
	    xi = temp_image[temp_column_index];
	    for (int j = image_height - 1; j >= 0; j--) {
		xi = alpha * temp_image[temp_column_index] + one_minus_alpha * xi;
		// xi is a weighted mix of values in 0..255, so the floor always fits in a byte without
		// wrapping.
		image_data[image_column_index] = (byte)(int)Math.floor(xi);
		temp_column_index -= image_width;
		image_column_index -= image_width;
	    }
	}
    }

    
    /**
     * Packs one bit per pixel from bit 0 of each byte, MSB first. Each row starts a fresh word, so
     * a partial last word is left-aligned with zero padding.
     */
    public static TRBitmap packBinaryImage(byte[] binary_image, int image_width, int image_height) {
	TRBitmap trbitmap = new TRBitmap(image_width, image_height);
	int[] trbitmap_image = trbitmap.data;

	int row_size = (image_width + WORD_WIDTH - 1) / WORD_WIDTH;
	int leftover_columns = image_width % WORD_WIDTH;

	int trbitmap_ptr = 0;
	int image_ptr = 0;
	for (int row = 0; row < image_height; row++) {
	    int image_col = 0;
	    // Runs only while a full 32 pixels remain; for width 100 this packs columns 0, 32 and 64
	    // and leaves image_col at 96.
	    for(image_col = 0; image_col < (image_width - (WORD_WIDTH-1)) ; image_col += WORD_WIDTH) {
		trbitmap_image[trbitmap_ptr++] = packWord(binary_image, image_ptr);
		image_ptr += WORD_WIDTH;
	    }
	    if (leftover_columns > 0) {
		int data = 0;
		while(image_col++ < image_width) {
		    byte bit_value = (byte)(binary_image[image_ptr++] & (byte)1);
		    data = data << 1;
		    data |= bit_value;
		}
		// Left-aligns the leftover bits; with 4 leftovers the word is shifted left by 28.
		data <<= (WORD_WIDTH - leftover_columns);
		trbitmap_image[trbitmap_ptr++] = data;
	    }
	}
	return(trbitmap);
    } // packBinaryImage

    
    public static int packWord(byte[] image, int offset) {
	int data = 0;
	int count = WORD_WIDTH;
	while(count-- > 0) {
	    data = data << 1;
	    data |= image[offset++] & 1;
	}
	return (data);
    } // packWord


    
    /**
     * Like packBinaryImage, but any byte other than 255 gives bit 1 and 255 gives bit 0.
     */
    public static TRBitmap packNon255PixelsIntoTRImage(byte[] grey_image, int image_width, int image_height) {
	TRBitmap trbitmap = new TRBitmap(image_width, image_height);
	int[] trbitmap_image = trbitmap.data;

	int row_size = (image_width + WORD_WIDTH - 1) / WORD_WIDTH;
	int leftover_columns = image_width % WORD_WIDTH;

	int trbitmap_ptr = 0;
	int image_ptr = 0;
	for (int row = 0; row < image_height; row++) {
	    int image_col = 0;
	    for (image_col = 0; image_col < (image_width - (WORD_WIDTH-1)) ; image_col += WORD_WIDTH) {
		trbitmap_image[trbitmap_ptr++] = packNon255PixelsIntoWord(grey_image, image_ptr);
		image_ptr += WORD_WIDTH;
	    }
	    if (leftover_columns > 0) {
		int data = 0;
		while(image_col++ < image_width) {
		    byte bit_value = (byte)(grey_image[image_ptr++] != (byte)-1 ? 1 : 0);
		    data = data << 1;
		    data |= bit_value;
		}
		data <<= (WORD_WIDTH - leftover_columns);
		trbitmap_image[trbitmap_ptr++] = data;
	    }
	}
	return(trbitmap);
    }
    public static int packNon255PixelsIntoWord(byte[] image, int offset) {
	int data = 0;
	int count = WORD_WIDTH;
	while(count-- > 0) {
	    byte val= (byte)(image[offset++] != (byte)-1 ? 1 : 0);
	    data = data << 1;
	    data |= val;
	}
	return (data);
    }


    
    /**
     * Writes 0 or 1 per pixel from the packed words, mirroring packBinaryImage's row layout;
     * padding bits are ignored.
     */
    public static void unpackBinaryImage(TRBitmap trbitmap, byte[] binary_image, int image_width, int image_height) {
	int[] trbitmap_image = trbitmap.data;

	int row_size = (image_width + WORD_WIDTH - 1) / WORD_WIDTH;
	int leftover_columns = image_width % WORD_WIDTH;

	int trbitmap_ptr = 0;
	int image_ptr = 0;
	for (int row = 0; row < image_height; row++) {
	    for (int image_col = 0; image_col < (image_width - (WORD_WIDTH-1)) ; image_col += WORD_WIDTH) {
		int data = trbitmap_image[trbitmap_ptr++];
		unpackWord(data, binary_image, image_ptr);
		image_ptr += WORD_WIDTH;
	    }
	    if (leftover_columns > 0) {
		// For 4 leftovers starting at P, the pointer jumps to P+3, pixels are written backwards
		// from the shifted-down word, and it ends at P−1+5 = P+4.
		image_ptr += leftover_columns - 1;
		int data = trbitmap_image[trbitmap_ptr++];
		data >>>= (WORD_WIDTH - leftover_columns);
		int cnt = leftover_columns;
		while (cnt-- > 0) {
		    binary_image[image_ptr--] = (byte)(data & 1);
		    data >>>= 1;
		}
		image_ptr += leftover_columns + 1;
	    }
	}
    }
    /**
     * Writes all 32 bits, most significant first, into image starting at offset.
     */
    public static void unpackWord(int data, byte[] image, int offset) {
	int count = WORD_WIDTH - 1;
	while(count >= 0) {
	    image[offset++] = (byte)((data >>> count--) & 1);
	}
    }


    /**
     * Inverse of packNon255PixelsIntoTRImage's mapping: bit 1 becomes 0 and bit 0 becomes 255, so
     * original non-255 values come back as 0.
     */
    public static void unpackBinaryImageToNon255(TRBitmap trbitmap, byte[] binary_image, int image_width, int image_height) {
	int[] trbitmap_image = trbitmap.data;

	int row_size = (image_width + WORD_WIDTH - 1) / WORD_WIDTH;
	int leftover_columns = image_width % WORD_WIDTH;

	int trbitmap_ptr = 0;
	int image_ptr = 0;
	for (int row = 0; row < image_height; row++) {
	    for (int image_col = 0; image_col < (image_width - (WORD_WIDTH-1)) ; image_col += WORD_WIDTH) {
		int data = trbitmap_image[trbitmap_ptr++];
		unpackWordToNon255(data, binary_image, image_ptr);
		image_ptr += WORD_WIDTH;
	    }
	    if (leftover_columns > 0) {
		image_ptr += leftover_columns - 1;
		int data = trbitmap_image[trbitmap_ptr++];
		data >>>= (WORD_WIDTH - leftover_columns);
		int cnt = leftover_columns;
		while (cnt-- > 0) {
		    byte val = (byte)((byte)(data & 1) != 0 ? 0 : -1);
		    binary_image[image_ptr--] = val;
		    data >>>= 1;
		}
		image_ptr += leftover_columns + 1;
	    }
	}
    }
    
    public static void unpackWordToNon255(int data, byte[] image, int offset) {
	int count = WORD_WIDTH - 1;
	while(count >= 0) {
	    byte val= (byte)((byte)((data >>> count--) & 1) != (byte)0 ? 0 : -1);
	    image[offset++] = val;
	}
    }

}
