package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import jigl.image.Image;

public class AlphaColorImage2
implements Image,Serializable {
    // Elements in this array will normally use the ARGB pixel format.
	protected int[] m_i_pixels;
	protected int   m_i_width;
	protected int   m_i_height;

	// A convenient way to convert from HSL to RGB 255 values.
	public static int[] hslToRGB_255(float[] hsl) {
		int[] res = new int[3];
		float[] rgb_0_1 = hslToRGB(hsl[0],hsl[1],hsl[2]);
		res[0] = (int) Fmath.round(rgb_0_1[0]*255.0f);
		res[1] = (int) Fmath.round(rgb_0_1[1]*255.0f);
		res[2] = (int) Fmath.round(rgb_0_1[2]*255.0f);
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
		// The standard HSL helper values. For example, l=0.25 and s=0.5 give q=0.375 and p=0.125,
		// so every channel lies between 0.125 and 0.375.
		if( l < 0.5f ) {
			q = l * (1 + s);
		} else {
			q = l + s - l*s;
		}

		float p = 2*l - q;

		float hk = h;

		// Hue positions of the three components, wrapped into 0 to 1.
		float tr = hk + 1.0f/3.0f;
		// With h in 0 to 1, a single wrap brings each offset back into range. tg needs no wrap.
		if (tr < 0.0f) { tr += 1.0f; }
		if (tr > 1.0f) { tr -= 1.0f; }
		float tg = hk;
		float tb = hk - 1.0f/3.0f;
		if (tb < 0.0f) { tb += 1.0f; }
		if (tb > 1.0f) { tb -= 1.0f; }

		float r;
		// This is a piecewise ramp: rising from p to q, flat at q, falling back to p, then flat at
		// p.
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
		int    argb_val;
		int    a, r, g, b;
		int    r_gamma, g_gamma, b_gamma;

		for(int i=0; i < size; i++) {
			// Get the color components.
			argb_val = m_i_pixels[i];
			// The unsigned shift keeps alpha in 0..255; a signed shift would make it negative
			// whenever the top bit is set.
			a = (argb_val & 0xff000000) >>> 24;
			r = (argb_val & 0xff0000) >> 16;
			g = (argb_val & 0xff00) >> 8;
			b = argb_val & 0xff;

			// Do the table look up for each component.
			r_gamma = m_gamma_table[r];
			g_gamma = m_gamma_table[g];
			b_gamma = m_gamma_table[b];

			// Alpha is put back unchanged. Each channel is at most 255, so the additions never
			// carry into a neighbouring channel.
			argb_val = (a << 24)+(r_gamma << 16)+(g_gamma << 8)+b_gamma;
			m_i_pixels[i] = argb_val;
		}
	}

	public int[] m_gamma_table;

	/** Build and save the gamma lookup table. */
	public void buildGammaTable(float gamma) {
		m_gamma_table = new int[256];
		stuffGammaTable(gamma, m_gamma_table);
	}

	/** Calculate the gamma lookup table.
	 * @param gamma Get a table for this gamma factor.
	 */
	public static void stuffGammaTable(float gamma, int[] table) {

		// For a positive gamma each entry stays within 0 to 255. For example, with gamma 2, entry
		// 128 is 255*(128/255)^2 = 64.25, which rounds to 64.
		for(int i=0; i < 256; i++) {
			float fi = (float) i;
			table[i] = (int) Fmath.round(255.0f*Fmath.pow((fi/255.0f),gamma));
		}
	}

    //**************************************************************************
	//						Debugging
	//**************************************************************************

	public static void compareImageValues(
	  AlphaColorImage2 aci2a,
	  AlphaColorImage2 aci2b,
	  int stop) {
	  int[] data_a = aci2a.getData();
	  int[] data_b = aci2b.getData();
	  int size     = data_a.length;
	  int width    = aci2a.getWidth();
	  // stop is clamped only to A's length, and B is indexed with the same i.
	  stop = Fmath.min(stop, size);

	  for(int i=0; i < stop; i++) {
	    // Coordinates come from A's width.
	    int y = i/width;
	    int x = i - (y*width);
	    // Only the low 24 RGB bits are compared, so alpha differences are ignored. The printout
	    // shows the whole value and the blue byte.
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
		// B's origin sits at (x_offset, y_offset) inside A. For example, widths 100 and 80 with
		// x_offset 30 give x_a from 30 to 100 and diff_width 70.
		if(x_offset >= 0) {
			x_a_start  = x_offset;
			x_b_start  = 0;
			x_a_stop   = Fmath.min(aci2_a.getWidth(), (aci2_b.getWidth()+x_offset));
			diff_width = Fmath.min(aci2_a.getWidth()-x_offset, aci2_b.getWidth());
		} else {
			x_a_start  = 0;
			x_b_start  = -x_offset;
			x_a_stop   = Fmath.min(aci2_a.getWidth()+x_offset, aci2_b.getWidth());
			diff_width = Fmath.min(aci2_a.getWidth(), aci2_b.getWidth()-x_offset);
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
			y_a_stop    = Fmath.min(aci2_a.getHeight()+y_offset, aci2_b.getHeight());
			diff_height = Fmath.min(aci2_a.getHeight(), aci2_b.getHeight()-y_offset);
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

		// y_diff and x_diff count from 0, so the result holds only the overlapping region.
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
				// Each channel becomes 255 + b - a, clamped to 0..255. Equal pixels give 255
				// (white), and a=100 with b=40 gives 195.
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

    //**************************************************************************
	//					Buffered Image Types
	//**************************************************************************

	protected transient MemoryImageSource m_cachedAwtImageSource = null;

	/** Create a BufferedImage of the specified pixel type.
	 **/
	public BufferedImage getBufferedImageOfType(int buffered_image_type) {
		// The cached source is cleared before the pixel data is wrapped.
		m_cachedAwtImageSource = null; //cache will be suspect after we make changes.

        // Create a Raster with the ARGB pixel format
		final int[] bitmasks = { 0x00ff0000, 0x0000ff00, 0x000000ff,
		  0xff000000};

		int[] dataIntArray = getDataIntArray();
		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
		  dataIntArray.length);
	    WritableRaster wr = Raster.createWritableRaster(
	      new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
	        m_i_width, m_i_height, bitmasks), dataBuf, null);

		BufferedImage bufferedImage =
		  new BufferedImage(m_i_width, m_i_height, buffered_image_type);
		// setData copies the samples into the new image's own raster in the requested type.
		bufferedImage.setData(wr);

		return bufferedImage;
	}

	public Raster getRaster() {
		// These masks give the same band order as getBufferedImageOfType: red, green, blue, alpha.
		final int[] bitmasks = getBitmasksABGR();
		int[] dataIntArray = getDataIntArray();
		DataBuffer dataBuf = new DataBufferInt(dataIntArray,
		  dataIntArray.length);
		SinglePixelPackedSampleModel sample_model =
		  new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
		  m_i_width, m_i_height, bitmasks);
	    // createRaster returns a read-only Raster over the pixel ints.
	    Raster raster = Raster.createRaster(sample_model, dataBuf, null);
	    return raster;
	}

	/**
	 * Band 0 reads the low byte and band 3 reads alpha.
	 */
	public static int[] getBitmasksARGB() {
		final int[] bitmasks = new int[4];
		bitmasks[3]  = 0xff000000;
		bitmasks[2]  = 0x00ff0000;
		bitmasks[1]  = 0x0000ff00;
		bitmasks[0]  = 0x000000ff;
		return bitmasks;
	}

	public static int[] getBitmasksABGR() {
		final int[] bitmasks = new int[4];
		bitmasks[3]  = 0xff000000;
		bitmasks[2]  = 0x000000ff;
		bitmasks[1]  = 0x0000ff00;
		bitmasks[0]  = 0x00ff0000;
		return bitmasks;
	}
}
