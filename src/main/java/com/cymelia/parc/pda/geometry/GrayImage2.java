/*
 * GrayImage2 keeps a greyscale picture as one signed byte per pixel in data[y][x], with the width
 * and height held in separate fields, and every routine reads a pixel as the byte masked with 0xff
 * to get 0..255. Constructors build it from 1D and 2D arrays, doubles, floats or an AWT image.
 * Methods then change it in place (per-pixel arithmetic, ROI variants, median, hysteresis) or
 * return new images (rotation, shrinking, Sobel and smoothing filters, averages, template matches,
 * k-means centres). Many routines treat the value 255 as background to be ignored. Each method
 * that writes pixels clears m_cachedAwtImageSource, so getJavaImage builds a fresh
 * MemoryImageSource only after such a change.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

import jigl.image.Image;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * Greyscale image stored as one byte per pixel in data[y][x], with
 * glue routines to java.awt.Image.
 */

public class GrayImage2
	implements Image, Serializable {

	// CACHING CODE

   /** Image source built by getJavaImage(); null when it has to be rebuilt.
    */
   protected MemoryImageSource m_cachedAwtImageSource = null;

   /** MUST be called anytime the image pixel values get changed.
    */
   public void invalidateCachedAwtImageSource() {
      // Writes through the array returned by getData() do not clear this field, so a caller that
      // edits pixels that way has to call this method before getJavaImage will see the new values.
      m_cachedAwtImageSource = null;
   }

   public int getWidth() {
   	return m_i_width;
   }
   public int getHeight() {
   	return m_i_height;
   }

	/**
	 * Rows are indexed first: data[y][x]. The array can be shared with other objects, because the
	 * byte[][] constructor, the copy constructor, setData and getData all pass the reference along
	 * without copying it.
	 */
	protected byte[][] data;
	protected int m_i_width;  // "x" dimension;
	protected int m_i_height;

	/**
	 * A 0 by 0 image with no pixel array. Loops bounded by width and height do not run on it.
	 */
	public GrayImage2() {
	   m_i_width = 0; // "x" dimension;
		m_i_height = 0;
		data = null;
		// CACHING CODE
   	m_cachedAwtImageSource = null;

	}

	/**
	 * Allocates height rows of width bytes, and Java's zero fill makes every pixel 0.
	 */
	public GrayImage2(int w, int h) {
	   m_i_width = w; // "x" dimension;
		m_i_height = h;
		data = new byte[m_i_height][m_i_width];
		// CACHING CODE
   	m_cachedAwtImageSource = null;

	}

	// Fill the whole image with a given value
	public GrayImage2(int w, int h, byte initial_value) {
      m_i_width = w; // "x" dimension;
		m_i_height = h;
		data = new byte[m_i_height][m_i_width];
		// The fresh array and initial_value are handed to ArrayUtils.setArrayValues after the
		// allocation, so every pixel starts from that byte.
		ArrayUtils.setArrayValues(data, initial_value);
		// CACHING CODE
   	m_cachedAwtImageSource = null;
	}


	// ARRAY of data
	public GrayImage2(int width, int height, byte[] dat) {
	   // Reads a row-major flat array: pixel (x, y) comes from dat[y*width + x]. For example, with
	   // width 3 the pixel (2, 1) comes from dat[5], so dat needs at least width*height entries.
	   // The bytes are copied, so later edits to dat do not reach this image.
	   m_i_width = width; // "x" dimension;
		m_i_height = height;
		// set dimensions and allocate
		data = new byte[m_i_height][m_i_width];

		// keep a private copy of the bytes
		for (int yy = 0; yy < height; yy++)
			for (int xx = 0; xx < width; xx++)
				data[yy][xx] = dat[yy*width + xx];
	   // CACHING CODE
   	m_cachedAwtImageSource = null;

	}

	public GrayImage2(byte[][] dat) {
	   // The height is the number of rows and the width is the longest row, so rows of length 4, 6
	   // and 5 give a width of 6. The caller's array is kept as it is, which means this image and
	   // the caller share the same pixels.
	   int max = 0;
	   m_i_height = dat.length;
	   for (int y=0; y < m_i_height; y++) {
	   	if (dat[y].length > max)
	   	   max = dat[y].length;
	   	}
	   m_i_width = max; // "x" dimension;
		data = dat;
		// CACHING CODE
   	m_cachedAwtImageSource = null;

	}
	
	/**
	 * Takes the source's size and its data reference. Unlike copy(), a pixel write through either
	 * object shows in both. Each object has its own AWT cache, so a write through one does not
	 * clear the other's cached source.
	 */
	public GrayImage2(GrayImage2 img) {
		m_i_width = img.getWidth();
		m_i_height = img.getHeight();
		data = img.data; // shares the source's pixel array
		// CACHING CODE
   	m_cachedAwtImageSource = null;
	}

	/**
	 * The size is read using DummyObserver.dummy as the observer. The grey array is allocated
	 * before InitFromImage fills it, so if the grab is interrupted or aborted the pixels stay 0.
	 */
	public GrayImage2(java.awt.Image img){
		int w = img.getWidth(DummyObserver.dummy);
		int h = img.getHeight(DummyObserver.dummy);
		m_i_width = w;
		m_i_height = h;
		data = new byte[m_i_height][m_i_width];
		InitFromImage(img, 0, 0, w, h);
		// CACHING CODE
   	m_cachedAwtImageSource = null;
	}

	/**
	 * The input is indexed double_dat[x][y]. The outer length gives the width and the longest
	 * inner array gives the height, so three columns of five values produce a 3 by 5 image.
	 */
	public GrayImage2(double [][] double_dat) {
	   int max = 0;
	   m_i_width = double_dat.length; // "x" dimension
	   for (int x=0; x < m_i_width; x++) {
	      if (double_dat[x].length > max) {
	         max = double_dat[x].length;
	      }
	   }
	   m_i_height = max;

	   // Copy the values, rescaling the min..max range to byte values
	   data = new byte[m_i_height][m_i_width];
	   // Index 0 of the helper's result is used as the minimum and index 1 as the maximum. The
	   // values are stretched so the minimum maps to 0. The 1.0e-7 added to the range keeps a
	   // constant array from dividing by zero, and every pixel then becomes 0. Example: min 10 and
	   // max 20 give a factor of about 25.5, so 15 becomes 127 and 20 becomes 254, because the
	   // product stays just under 255 before truncation.
	   double [] min_max_values = ArrayUtils.minAndMaxValueIn2dArray(double_dat);
      double min_val = min_max_values[0];
      double max_val = min_max_values[1];
      double scaling_factor = 255.0 / (max_val - min_val + 1.0e-7);
	   for (int y=0; y < m_i_height; y++) {
	      for (int x=0; x < m_i_width; x++) {
            int ival = (int) ((double_dat[x][y] - min_val) * scaling_factor);
            byte bval = (byte) (ival & 0xff);
            data[y][x] = bval;
         }
	   }
	   // CACHING CODE
   	m_cachedAwtImageSource = null;
	}


	/**
	 * Rows come from float_data[y], and the width is taken from the first row only, so each row
	 * has to be at least that long. Each value is multiplied by scaling_factor and bounded to
	 * 0..255 before truncation. With a factor of 300, 0.6 gives 180 and 1.2 gives 360, which is
	 * capped at 255.
	 */
	public GrayImage2(float [][] float_data, float scaling_factor) {
	   m_i_height = float_data.length;
	   m_i_width = float_data[0].length;
	   data = new byte[m_i_height][m_i_width];
      for (int y=0; y < m_i_height; y++) {
         for (int x=0; x < m_i_width; x++) {
            int ival = (int)Fmath.min(255.0f, Fmath.max(0.0f, float_data[y][x]*scaling_factor));
            byte bval = (byte) (ival & 0xff);
            data[y][x] = bval;
         }
      }
      // CACHING CODE
   	m_cachedAwtImageSource = null;
	}

	//Deep copy function
	public Image copy()
	{
		// A deep copy: the new image gets its own array with every pixel copied, so it shares
		// nothing with this one and its cache starts empty. The declared return type is Image, so
		// callers cast it back to GrayImage2.
		GrayImage2 g = new GrayImage2(m_i_width, m_i_height);
		for(int y = 0; y < m_i_height; y++)
			for(int x = 0; x < m_i_width; x++)
				g.data[y][x] = data[y][x];
			
		return g;
	}

	/**
	 * Returns a new w by h image. Where a position lies inside this image it keeps this image's
	 * pixel; every other position gets the low byte of color. A 4x3 image padded to 6x5 keeps x <
	 * 4, y < 3 and fills the rest. A w or h smaller than this image crops it.
	 */
	public GrayImage2 addbuffer(int w, int h, int color)
	{
		GrayImage2 g = new GrayImage2(w, h);
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
				if (x < m_i_width && y < m_i_height)
					g.data[y][x] = data[y][x];
				else
				    g.data[y][x] = (byte)color;		
		return g;
	}


	//Adding Buffer in given offset of X and Y
	public GrayImage2 addbuffer(int w, int h, int xoff, int yoff, int color)
	{
		// Places this image with its top-left corner at (xoff, yoff) on a new w by h canvas;
		// everything outside that rectangle gets color. Example: a 2x2 image on a 4x4 canvas at
		// (1, 1) fills canvas pixels (1..2, 1..2) from data[y-1][x-1], and the other twelve get
		// color. A negative offset crops the image from the top or the left.
		GrayImage2 g = new GrayImage2(w, h);
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
				if (x < xoff || y < yoff ) //Fill the top and left to be color
					g.data[y][x] = (byte)color;
				else if(x >= xoff + m_i_width || y >= yoff + m_i_height) //fill the right and bottom to be color
					g.data[y][x] = (byte)color;
				else
				    g.data[y][x] = data[y-yoff][x-xoff]; //We just move the original image
		return g;
	}

	// private function for converting awt images into data structures
	private void InitFromImage(java.awt.Image img, int x, int y, int w, int h) {
		// PixelGrabber copies w*h packed ARGB ints with a scansize of w, so row iy starts at index
		// iy*w. The conversion loop runs over m_i_width by m_i_height, which is why the
		// constructor sets those fields to w and h before calling this method.
		int pixels[] = new int[w * h];
		PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			DebugOutput.println("interrupted waiting for pixels!");
			// Restores the thread's interrupt flag so code further up the stack can still see it.
			// The pixels are left at 0.
			Thread.currentThread().interrupt();
			return;
		}
		// The ABORT bit in the status means the grab did not finish, so the method returns with
		// the array as it was allocated.
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			DebugOutput.println("image fetch aborted or errored");
			return;
		}
		int red=0;
		int green=0;
		int blue=0;
		int index = 0;

		for (int iy = 0; iy < m_i_height; iy++) {
			for (int ix = 0; ix < m_i_width; ix++)
			  {
			     red = (0xff & (pixels[index] >> 16));
			     green = (0xff & (pixels[index] >> 8 ));
			     blue = (0xff & (pixels[index]));
			     
			     // The luma weights 0.299, 0.587 and 0.114 add up to 1, so the grey value stays
			     // within 0..255. Pure red (red 255, green 0, blue 0) gives 76. Greys above 127
			     // are stored as negative bytes and read back correctly through the 0xff mask.
			     data[iy][ix] = (byte) ( 0.299*red + 0.587*green + 0.114*blue);
			     index++;
			  }
		      }
	      }

        /**
         * Return the same values as getWidth and getHeight.
         */
        public final int X() {return m_i_width;}

        public final int Y() {return m_i_height;}

        /**
         * Returns the live array, not a copy. Changes made through it alter this image and any
         * object sharing the array.
         */
        public byte[][] getData(){
        	return data;
        }

         /**
          * Flattens row by row, so pixel (x, y) lands at index y*width + x. That is the layout the
          * byte[] constructor reads, so new GrayImage2(w, h, img.getDataAs1dBytes()) rebuilds the
          * same pixels. Each call returns a new array.
          */
         public byte[] getDataAs1dBytes()	
		{
			int i_index = 0;
			// convert 2d byte array into 1d byte array so the thresholding routines can use it
			byte[] data1d = new byte[m_i_width*m_i_height];
			for (int i_y = 0; i_y < m_i_height; i_y++) {
				for (int i_x = 0; i_x < m_i_width; i_x++) {
					data1d[i_index] = data[i_y][i_x];
					i_index++;
				}
			}

			return data1d;
		}


		/**
		 * Packs each grey level into an opaque ARGB int with equal red, green and blue. Grey 0x80
		 * becomes 0xFF808080. The pixels come out in the same order as getDataAs1dBytes.
		 */
		public int[] getDataIntArray()
		{

			int[] i_return = new int[m_i_width*m_i_height];

			int i_index = 0, i_value = 0;

			// convert 2d byte array into 1d int array.
			for (int i_y = 0; i_y < m_i_height; i_y++) {
				for (int i_x = 0; i_x < m_i_width; i_x++) {
					// The stored byte is signed; masking gives the grey value 0..255.
					i_value = ( data[i_y][i_x] & 0xff );
					i_return[i_index]= ( 0xff000000 |(i_value << 16) | (i_value << 8) | i_value);
					i_index++;
				}
			}
		return i_return;
		}

        /**
         * Replaces the array by reference and clears the cache, but width and height stay
         * unchanged. The loops in this class use those fields, so newData needs at least the
         * current number of rows and columns.
         */
        public void setData(byte[][] newData) {
		data = newData;
		m_cachedAwtImageSource = null;
	}


	/**
	 * Masking turns the signed stored byte back into 0..255; a stored -56 reads as 200. There is
	 * no bounds check, so a position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public final int get(int x, int y) {
		int ret_val = (int)(data[y][x]);
		ret_val &= 0x000000FF; //Get the value without the sign if byte is negative
		return ret_val;
	}

	/**
	 * Only the low 8 bits of value are kept, with no clamping: 256 stores 0, and -1 stores a pixel
	 * that reads as 255.
	 */
	public final void set(int x, int y, int value) {
		data[y][x] = (byte)value;
	   m_cachedAwtImageSource = null;
	}

	public final GrayImage2 clear() {
		return clear(0);
   	}

	/**
	 * Fills every pixel with the low byte of val and returns this image, so calls can be chained.
	 */
	public final GrayImage2 clear(int val)
	   {
	   for (int y=0; y < m_i_height; y++)
		  {
		      for (int x=0; x < m_i_width; x++)
			  {
			      data[y][x] = (byte) val;
			  }
		  }
		m_cachedAwtImageSource = null;
		return this;
	   }

	// inverts grey values (assumes 0,255 range...)
	public void invertGreyValues()	   {
		 for (int y=0; y<m_i_height; y++) {
			 for (int x=0; x<m_i_width; x++)
			     {
			         data[y][x] = (byte)(255 - data[y][x]);
			     }
                 }
	   m_cachedAwtImageSource = null;
		}

		/**
		 * The same wrap-around inversion on a flat array, such as one from getDataAs1dBytes. No
		 * image is involved, so no cache is cleared.
		 */
		public static void invertGreyValuesInPlace(byte[] data) {
			int len = data.length;
				for (int i = 0; i < len; i++) {
					data[i] = (byte)(255 - data[i]);
				}
		}

	/**
	 * Compound assignment narrows the sum to a byte, so the result wraps modulo 256 instead of
	 * clamping: a pixel of 250 plus 10 stores 4. The saturating version is add(int v).
	 */
	public final void add(int x, int y, int value) {
		data[y][x] += (byte)value;
	   m_cachedAwtImageSource = null;
	}

	/**
	 * Wraps the same way, so 5 minus 10 stores a pixel that reads as 251.
	 */
	public final void subtract(int x, int y, int value) {
		data[y][x] -= (byte)value;
	   m_cachedAwtImageSource = null;
	}

	/**
	 * The product is also taken modulo 256. The low byte of a product does not depend on whether
	 * the operands are read as signed, so 200 times 2 stores 144, the same as (200*2) mod 256.
	 */
	public final void multiply(int x, int y, int value) {
		data[y][x] *= (byte)value;
	   m_cachedAwtImageSource = null;
	}

	/**
	 * A value whose low byte is 0, such as 0 or 256, throws ArithmeticException.
	 */
	public final void divide(int x, int y, int value) {
		data[y][x] /= (byte)value;
	   m_cachedAwtImageSource = null;
	}



	/**
	 * On a 0 by 0 image the loops do not run and the starting value, Byte.MAX_VALUE (127), is
	 * returned.
	 */
	public final int min() {
	    byte min = Byte.MAX_VALUE;
	    byte p;
	    for (int y = 0; y < m_i_height; y++)
		    {
			for (int x = 0; x < m_i_width; x++)
			 {
			    p = data[y][x];
			    if (p < min)
				min = p;
			    }
		    }
	    return min;
	    }

        /**
         * On a 0 by 0 image the starting value, Byte.MIN_VALUE (-128), is returned.
         */
        public final int max() {
	    byte max = Byte.MIN_VALUE;
	    byte p;
	    for (int y = 0; y < m_i_height; y++)
		    {
			for (int x = 0; x < m_i_width; x++)
			{
			    p = data[y][x];
			    if(p > max)
			    	max = p;
			    }
		    }
	    return max;
	    }



	/**
	 * Adds to the unsigned value and caps the sum at 255 using Fmath.min, so 250 + 10 gives 255.
	 * Returns this image for chaining.
	 */
	public final GrayImage2 add(int v) {
		int res;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
				res = Fmath.min(255, ((data[y][x] & 0xff) + v));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * Subtracts from the unsigned value with a floor of 0 using Fmath.max, so 5 - 10 gives 0.
	 */
	public final GrayImage2 subtract(int v) {
		int res;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
				res = Fmath.max(0, ((data[y][x] & 0xff) - v));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * Multiplies the unsigned value and caps the product at 255: with v = 3, 40 gives 120 and 100
	 * gives 255.
	 */
	public final GrayImage2 multiply(int v) {
		int res;
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				res = Fmath.min(255, intval * v);
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}
	
	/**
	 * Caps the product at 255 and then truncates toward zero: 100 * 1.5 gives 150, and 200 * 1.5 =
	 * 300 gives 255. scaleMagnitudeToVal uses this method to rescale its copy.
	 */
	public final GrayImage2 multiply(double v) {

		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				double result = Fmath.min(255.0, intval * v);
				data[y][x] = (byte)((int)result & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}
	
	/**
	 * Scales the distance from white instead of the value: the result is 255 - (255 - p) * v, with
	 * a floor of 0. With v = 2, 200 (55 below white) becomes 145, 100 becomes 0, and 255 stays
	 * 255.
	 */
	public final GrayImage2 multiplyFrom255(int v) {
		int res;
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				res = Fmath.max(0, 255 - (255 - intval) * v);
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}
	
	
	/**
	 * The float version of multiply(double): the product is capped at 255 and then truncated.
	 */
	public final GrayImage2 multiply(float v) {
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				float result = Fmath.min(255f, intval * v);
				data[y][x] = (byte)((int)result & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

    /**
     * Like multiply(double), but capped at ceiling instead of 255. The product is truncated before
     * the cap, so with mval 2 and ceiling 200, 80 gives 160 and 150 gives 200.
     */
    public final GrayImage2 multiplyWithCeiling(double mval, int ceiling) {
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				int res = Fmath.min(ceiling, (int)(intval * mval));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	
	/**
	 * The scaled distance from white is truncated before it is subtracted, so 200 with v = 1.5
	 * gives 255 - (int)82.5 = 173.
	 */
	public final GrayImage2 multiplyFrom255(float v) {
		int res;
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				res = Fmath.max(0, 255 - (int)((255 - intval) * v));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * Divides the unsigned value, caps the result at 255 and truncates, so 200 / 3 gives 66. A v
	 * below 1 makes values larger, up to the cap.
	 */
	public final GrayImage2 divide(float v) {
		int intval;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    intval = (int)data[y][x] & 0x000000FF; // Get the value without the sign
				float res = Fmath.min(255f, (intval / v));
				data[y][x] = (byte)((int)res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}
	
	public final int addSum()
	{
	    int sum = 0;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
				sum += (int)data[y][x];
			}
	     return sum;
	}
	
	public final int absSum()
	{
	    int sum = 0;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
				if(data[y][x] < 0)
					sum += (-(int)data[y][x]);
				else
				    sum += (int)data[y][x];
			}
	     return sum;
	}
	
	public final long sqrSum()
	{
	    long sum = 0;
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
				sum += (long)(data[y][x] * data[y][x]);
			}
	     return sum;
	}
	

	/**
	 * Adds im's unsigned pixel to the stored byte with wrap-around, and only where (x, y) also
	 * lies inside im. Pixels outside im's size are left alone. Example: 200 + 100 stores 44.
	 */
	public final GrayImage2 add(GrayImage2 im)
	{
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    if(y < im.getHeight() && x < im.getWidth())
				    data[y][x] += im.get(x, y);
			}

		m_cachedAwtImageSource = null;
		return this;
	}

    /**
     * Builds a new image the size of im1 holding max(0, im1 - im2) per pixel, computed on unsigned
     * values, so 100 - 150 gives 0. im2 must be at least as large as im1. The result is returned
     * through the sharing copy constructor, so the returned object uses res's array.
     */
    public final static GrayImage2 subtract(GrayImage2 im1, GrayImage2 im2)
    {
	    int width = im1.getWidth();
	    int height = im1.getHeight();
	    
	    GrayImage2 res = new GrayImage2(width,height);
	    int ires;
	    for (int y = 0; y < height; y++)
		    for (int x = 0; x < width; x++)
		    {
		    	ires = Fmath.max(0,im1.get(x, y) - im2.get(x, y));
		    	res.data[y][x] = (byte)ires;
		    }

        return new GrayImage2(res);
    }
	
    /**
     * Subtracts with wrap-around over the overlap with im, so 10 - 20 stores a pixel that reads as
     * 246.
     */
    public final GrayImage2 subtract(GrayImage2 im)
    {

    	for (int y = 0; y < m_i_height; y++)
    	    for (int x = 0; x < m_i_width; x++)
    	    {
    	        if (y < im.getHeight() && x < im.getWidth())
	   	    	    data[y][x] -= im.get(x, y);
    	    }

	    m_cachedAwtImageSource = null;
	    return this;
    }

	/**
	 * Replaces each pixel with the absolute difference of the unsigned values; 30 against 200
	 * gives 170. Unlike add and subtract, there is no size check, so im must be at least as large
	 * as this image.
	 */
	public final GrayImage2 diff(GrayImage2 im)
	{
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    int d = get(x, y) - im.get(x, y);
			    if (d < 0)
			    	d = -d;
			    data[y][x] = (byte)d;
			}

		m_cachedAwtImageSource = null;
		return this;
	}
	
	
	/**
	 * Multiplies with wrap-around over the overlap with im, as in multiply(x, y, value).
	 */
	public final GrayImage2 multiply(GrayImage2 im)
	{
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    if (y < im.getHeight() && x < im.getWidth())
			    	data[y][x] *= im.get(x, y);
			}

		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * Throws ArithmeticException at any overlap position where im's pixel is 0.
	 */
	public final GrayImage2 divide(GrayImage2 im)
	{
		for (int y = 0; y < m_i_height; y++)
			for (int x = 0; x < m_i_width; x++)
			{
			    if (y < im.getHeight() && x < im.getWidth())
			    	data[y][x] /= im.get(x, y);
			}

	    m_cachedAwtImageSource = null;
		return this;
	}


    public String toString(){
		return "GrayImage2, " + m_i_width + " by " + m_i_height;
	}

// This ImageProducer method creates a MemoryImageSource on the first call
	// and thereafter returns the same object, unless the image has been
	// altered (using set(), or pixel setting functions), in which case
	// a new MemoryImageSource is created.
	public ImageProducer getJavaImage() {
		 // Returns the cached source while no mutator has cleared it. Repeated calls on an
		 // unchanged image therefore share one MemoryImageSource.
		 if (m_cachedAwtImageSource != null)
		    return m_cachedAwtImageSource;

		int min = min();
		int max = max();
		
		// if our range is (0..255) we are ok
		if (min >= 0 && max <= 255)
			{
				min=0;max=255;
			}
		
		int range = max - min;

		int[] pix = new int[m_i_width*m_i_height];
		int index = 0;
		int value = 0;

		for (int y=0; y< m_i_height; y++){
			for(int x=0; x<m_i_width; x++) {
				// Packs the pixel into opaque ARGB with equal red, green and blue, the same
				// packing as getDataIntArray.
				value = ( data[y][x] & 0x000000FF );
				pix[index] = (0xff000000 | (value << 16) | (value << 8) | value);
				index++;
			}
		}

		// Offset 0 and scansize m_i_width make the source read pix row by row. The object is kept
		// in the field and returned until a mutator clears it.
		m_cachedAwtImageSource = new MemoryImageSource( m_i_width, m_i_height, pix, 0, m_i_width);

		return m_cachedAwtImageSource;
	}


	/**
	 * Stretches the values linearly using min() and max(): value = 255/range * (pixel - min). For
	 * pixels between 10 and 60, a pixel of 35 becomes (int)(5.1 * 25) = 127.
	 */
	public void byteSize(){

		float min = min();
		float max = max();
		float range = max - min;

		int value = 0;
		for (int y=0; y< m_i_height; y++){
			for(int x=0; x<m_i_width; x++) {

				value = (int)((255.0/range) * (data[y][x] - min));
				value = ( value & 0x000000FF );
        		data[y][x] = (byte)value;
			}
		}
	   m_cachedAwtImageSource = null;
	}

	/**
	 * The upper bound is applied first and the lower bound second, so if min is greater than max
	 * every pixel ends up at min.
	 */
	public void clip(int min, int max){
		int value = 0;
		for (int y=0; y< m_i_height; y++){
			for(int x=0; x<m_i_width; x++) {
				value = data[y][x];
				value =  (value > max) ? max : value;
				value =  (value < min) ? min : value;
        		data[y][x] = (byte)value;
			}
		}
	   m_cachedAwtImageSource = null;
	}


// SORT ARRAY: This is a simple bubble sort for a 1D array of doubles
 private double [] sort(double [] vals, int size)
 { for (int i=0; i< size; i++){
     // Bubble sort of the first size entries, in place: size passes of neighbour swaps, so the
     // cost grows with size squared. Entries from index size onward are untouched, and the same
     // array is returned.
     for(int j=0; j<size-1; j++){
       try{
         if (vals[j] > vals[j+1]) {
             double temp = vals[j];
             vals[j] = vals[j+1];
             vals[j+1] = temp;
         }
        } catch (Exception e) {}
       }
     }
   return vals;
  }


 /**
  * Replaces each pixel with the median of the NumX by NumY window around it, and changes this
  * image in place. Window positions outside the image throw, are caught and are skipped, so edge
  * windows hold fewer values. count/2 then picks the upper middle: a 3x3 window at a corner has 4
  * values and takes the third smallest.
  */
 public void median(int size){
	 	// The filter size can't be smaller than the size of the image.
	 	// so we need to check! Just use the image size if its smaller
	 	int NumX = (size>m_i_width) ? m_i_width : size;
	 	int NumY = (size>m_i_height) ? m_i_height : size;
	 	// even or odd the filter size, we want the center
	 	int midX = NumX/2;
	 	int midY = NumY/2;

	 	double value[] = new double[ NumX*NumY ];
		for (int y=0; y< m_i_height; y++){
			for(int x=0; x<m_i_width; x++) {
			int count = 0;
			for (int j=-midY; j<=midY;j++){
				for (int i=-midX; i<=midX;i++){
					try{
					value[count] = this.data[y+j][x+i];
					count++;
					}
					catch(Exception e){}
				}
			}
			// Only the first count entries of the shared value buffer are sorted and read, so
			// entries left over from an earlier, larger window do not affect the result.
			value = sort(value, count);
        		this.data[y][x] = (byte)value[count/2];
			}
		}
	   m_cachedAwtImageSource = null;

 }

 /**
  * Paints the one-pixel frame white by delegating to setBorderValue.
  */
 public void whitenBorder(){
	 setBorderValue((byte)255);
 }

 /**
  * Writes val into row 0, row height-1, column 0 and column width-1. The image needs a width and
  * height of at least 1.
  */
 public void setBorderValue(byte val){
	 int onemX = m_i_width-1;
	 int onemY = m_i_height-1;

	 for (int x=0; x< m_i_width; x++){
		 data[0][x] = val;
		 data[onemY][x] = val;
	 }
	 for (int y=0; y< m_i_height; y++){
		data[y][0] = val;
		data[y][onemX] = val;
	 }
	 m_cachedAwtImageSource = null;
		
 }

 /**
  * Returns a new image with width and height swapped; rotated_data has w rows of h bytes.
  * direction 1 sends source (x, y) to row w-1-x, column y; any other value sends it to row x,
  * column h-1-y. For a 3x2 source, pixel (0, 0) lands at row 2, column 0 with direction 1, and at
  * row 0, column 1 otherwise.
  */
 public GrayImage2 rotate90(int direction) {
    int w = getWidth();
    int h = getHeight();
    int x, y, xr, yr;
    byte [][] this_data = getData();
    byte [][] rotated_data = new byte[w][h];
    // if direction is 1: clockwise rotation
    if (direction == 1) {
       xr = 0;
       y = 0;
       while (y < h) {
          x = 0;
          yr = w-1;
          while (x < w) {
             rotated_data[yr][xr] = this_data[y][x];
             x++;
             yr--;
          }
          y++;
          xr++;
       }
    }
    else {
       xr = h-1;
       y = 0;
       while (y < h) {
          x = 0;
          yr = 0;
          while (x < w) {
             rotated_data[yr][xr] = this_data[y][x];
             x++;
             yr++;
          }
          y++;
          xr--;
       }
    }
    return new GrayImage2(rotated_data);
 }

/** Shrinks the image by averaging shrink_factor x shrink_factor pixel
 * blocks.  Partial blocks along the right and bottom edges are averaged
 * over the pixels they actually contain.
 *
 * @param shrink_factor Pixel block size in X and Y.
 * @param intensity_floor_value Added to every block average before it is
 * clamped to 0..255.
 * @param intensity_scale_factor Divides every block average; larger
 * values darken the result.
 *
 */
 public GrayImage2 shrinkCopyImageRegion(int shrink_factor,
                                             int intensity_floor_value,
                                             double intensity_scale_factor) {
    int this_width = m_i_width;
    int this_height = m_i_height;
    // The divisor for a full block is its area times intensity_scale_factor. With a factor of 4
    // and a scale of 1.0 it is 16, so a block whose pixels total 1600 averages 100.
    double weighted_shrink_factor_squared = shrink_factor * shrink_factor * intensity_scale_factor;
    // The output size rounds up. A 10-pixel-wide image with a factor of 4 gives 3 output columns,
    // and the last one covers only 2 source columns.
    int to_width = Fmath.ceil(this_width/(float)shrink_factor);
    int to_height = Fmath.ceil(this_height/(float)shrink_factor);
    byte [][] to_data = new byte[to_height][to_width];

    int from_square_ul_y_last = 0;
    int y_remainder = 0;
    int from_square_ul_x_last = 0;
    int x_remainder = 0;
    // When the to image is bigger than the from image, don't expect the
    // from image to fill the whole to image; handle the bottom and right
    // side pieces separately
    if (to_height * shrink_factor > this_height) {
       // from_square_ul_y_last is the first source row of the partial last band of blocks, and the
       // main loop stops there. y_remainder is how many rows that band lacks. Height 10 with
       // factor 4 gives to_height 3, a last band starting at row 8, and a remainder of 2.
       from_square_ul_y_last = (to_height - 1) * shrink_factor;
       y_remainder = to_height * shrink_factor - this_height;
    }
    else {
       // An exact fit leaves no partial band, so the main loop covers every row.
       from_square_ul_y_last = to_height * shrink_factor;
    }
    // When the to image is bigger than the from image, don't expect the
    // from image to fill the whole to image; handle the bottom and right
    // side pieces separately
    if (to_width * shrink_factor > this_width) {
       // The same split for columns: the main loop stops at from_square_ul_x_last, and x_remainder
       // is how many columns the last block lacks.
       from_square_ul_x_last = (to_width - 1) * shrink_factor;
       x_remainder = to_width * shrink_factor - this_width;
    }
    else {
       from_square_ul_x_last = to_width * shrink_factor;
    }

    // Fill in the image patch with pixel means
    int from_y, from_x, from_y_stop, from_x_stop, to_x, to_y;
    int from_yy, from_xx;
    byte to_val;
    int sum;
    
    from_y = 0;
    to_y = 0;
    // The main pass covers complete blocks only, moving shrink_factor pixels in the source and one
    // pixel in the output at each step.
    while (from_y < from_square_ul_y_last) {
      from_y_stop = from_y + shrink_factor;
      from_x = 0;
      to_x = 0;
      while (from_x < from_square_ul_x_last) {
        from_x_stop = from_x + shrink_factor;
        // Now, do the real work of summing all the pixel values in the
        // shrink_factor x shrink_factor block subtended by the from area
        sum = 0;
        for (from_yy = from_y; from_yy < from_y_stop; from_yy++) {
          for (from_xx = from_x; from_xx < from_x_stop; from_xx++) {
             sum += (0xff & data[from_yy][from_xx]);
          }
        }

        // intensity_floor_value is added after the division, and the sum is bounded to 0..255 by
        // Fmath.max and Fmath.min before the byte cast.
        to_val = (byte) Fmath.max(0, Fmath.min(255, intensity_floor_value +
                                 (int)(sum/weighted_shrink_factor_squared)));
        to_data[to_y][to_x] = to_val;
        from_x += shrink_factor;
        to_x += 1;
      }
      from_y += shrink_factor;
      to_y += 1;
    }
    // Now, handle the X-right-edge pieces, if any, from to_y=0 to to_y=to_height-1
    if (x_remainder > 0) {
       // Right-edge blocks are shrink_factor rows tall but only shrink_factor - x_remainder
       // columns wide, so the divisor uses that smaller area. With width 10 and factor 4, the last
       // output column averages 4x2 pixels (divisor 8 at scale 1).
       weighted_shrink_factor_squared = shrink_factor * (shrink_factor-x_remainder) * intensity_scale_factor;
       from_y = 0;
       to_y = 0;
       while (from_y < from_square_ul_y_last) {
          from_y_stop = from_y + shrink_factor;
          from_x = from_square_ul_x_last;
          from_x_stop = m_i_width;
          to_x = to_width - 1;
          sum = 0;
          for (from_yy = from_y; from_yy < from_y_stop; from_yy++) {
             for (from_xx = from_x; from_xx < from_x_stop; from_xx++) {
                sum += (0xff & data[from_yy][from_xx]);
             }
          }
          to_val = (byte) (0xff & Fmath.max(0, Fmath.min(255, intensity_floor_value +
                                 (int)(sum/weighted_shrink_factor_squared))));
          to_data[to_y][to_x] = to_val;
          from_y += shrink_factor;
          to_y += 1;
       }
    }
    // Now, handle the Y-bottom-edge pieces, if any, from to_x=0 to
    // to_x=to_width-1, with next to the corner, as always, handled
    // separately, to avoid overlap conflicting writing.
    if (y_remainder > 0) {
       // Bottom-edge blocks are shrink_factor columns wide and shrink_factor - y_remainder rows
       // tall. Their loop also stops at from_square_ul_x_last, so it never writes the corner.
       weighted_shrink_factor_squared = shrink_factor * (shrink_factor-y_remainder) * intensity_scale_factor;
       from_x = 0;
       to_x = 0;
       while (from_x < from_square_ul_x_last) {
          from_x_stop = from_x + shrink_factor;
          from_y = from_square_ul_y_last;
          from_y_stop = m_i_height;        
          to_y = to_height - 1;
          sum = 0;
          for (from_yy = from_y; from_yy < from_y_stop; from_yy++) {
             for (from_xx = from_x; from_xx < from_x_stop; from_xx++) {
                sum += (0xff & data[from_yy][from_xx]);
             }
          }
          to_val = (byte) (0xff & Fmath.max(0, Fmath.min(255, intensity_floor_value +
                                 (int)(sum/weighted_shrink_factor_squared))));
          to_data[to_y][to_x] = to_val;
          from_x += shrink_factor;
          to_x += 1;
       }
    }
    // Finally, handle the bottom-right corner, if any.
    if ((y_remainder > 0) && (x_remainder > 0)) {
       // The corner block is (shrink_factor - x_remainder) by (shrink_factor - y_remainder); in
       // the 10x10, factor-4 case it is 2x2. It is written to the last output pixel.
       weighted_shrink_factor_squared = (shrink_factor-x_remainder) * (shrink_factor-y_remainder) * intensity_scale_factor;
       from_y = from_square_ul_y_last;
       from_y_stop = m_i_height;
       from_x = from_square_ul_x_last;
       from_x_stop = m_i_width;
       sum = 0;
       for (from_yy = from_y; from_yy < from_y_stop; from_yy++) {
          for (from_xx = from_x; from_xx < from_x_stop; from_xx++) {
             sum += (0xff & data[from_yy][from_xx]);
          }
       }
       to_val = (byte) (0xff & Fmath.max(0, Fmath.min(255, intensity_floor_value +
                                 (int)(sum/weighted_shrink_factor_squared))));
       to_data[to_height-1][to_width-1] = to_val;
    }


    return new GrayImage2(to_data);
 }

 /**
  * Flattens the pixels and passes them, with the size, alpha and a float scratch buffer, to
  * SaundThresh.ExponentialFilter. A new image is then rebuilt row by row from data1d, so it
  * carries whatever the filter leaves in that array. This image is not changed.
  */
 public GrayImage2 exponentialSmooth(float alpha)
	{
	    float[] temp_fimage = new float[m_i_width*m_i_height];
		byte[][] new_data = new byte[m_i_height][m_i_width];

		// convert 2d byte array into 1d byte array so the thresholding routines can use it
		byte[] data1d = getDataAs1dBytes();

		// Apply exponential filter
		SaundThresh.ExponentialFilter(data1d,m_i_width,m_i_height,alpha,temp_fimage);
		
		int findex=0;
		for (int y=0; y< m_i_height; y++){
			for(int x=0; x<m_i_width; x++) {
				new_data[y][x] = data1d[findex++];
			}
		}
		
		return new GrayImage2(new_data);
	}

 /** Hysteresis threshold: pixels at or below the low threshold are seeds,
  * and 8-connected neighbours at or below the high threshold are grown
  * from them.  Seeded and grown pixels end up 0, all others 255.
  */
 public void hysteresisThresholdInPlace(int i_low_threshold,
                                               int i_high_threshold)
 {
    int image_size = m_i_width*m_i_height;
    // Marking a pixel 255 when it is pushed stops it from being pushed again, but only while
    // i_high_threshold is below 255. That is what keeps the number of pushes within the image_size
    // + 1 slots.
    int stack_size = image_size + 1;
    int image_widthm1 = m_i_width - 1;
    int image_heightm1 = m_i_height - 1;

    // Coordinates are stored as short, so the width and height must stay within 32767.
    short[] x_stack = new short[ stack_size ];
    short[] y_stack = new short[stack_size];
    int stack_index = 0;

    //    Mark the pixels at or below the low threshold as 255
    //    and push them as seeds

    short y, x;

    // Seed pass: pixels at or below the low threshold are set to 255 and pushed. Every other pixel
    // is written back with its own value, so it is unchanged.
    for (y = 0; y < m_i_height; y++) {
        for (x = 0; x < m_i_width; x++) {
            int val =  (data[y][x] & 0xff);
            if ( val <= i_low_threshold) {
                int nval = 255;
                data[y][x] = (byte) nval;
                x_stack[ stack_index ] = x;
                y_stack[ stack_index ] = y;
                stack_index++;
            }
            else {
                int nval =  val ;
                data[y][x] = (byte) nval;
            }
        }
    }
    // Depth-first growth: pop a pixel, then test its eight neighbours, with bounds checks at the
    // image edges. Any neighbour at or below the high threshold is set to 255 and pushed, so
    // regions spread along chains of such pixels. With low 50 and high 100, a 40 seeds, a touching
    // 90 is grown, a 120 is not, and a 90 with no chain to a seed stays as it was.
    while ( stack_index > 0 ) {

        stack_index--;
        x = x_stack[stack_index];
        y = y_stack[stack_index];

        // Look in the 8 surrounding pixels for those at or below the high threshold

        if ( ( y > 0 ) && ( x > 0) ) {
            int val = (data[y-1][x-1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[ y-1][x-1] = (byte) nval;
                x_stack[stack_index] = (short) (x - 1);
                y_stack[stack_index] = (short)(y-1);
                stack_index++;
            }
        }

        if (  y > 0 ) {
            int val = (data[y-1][x]& 0xff );
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y-1][x] = (byte) nval;
                x_stack[stack_index] = x;
                y_stack[stack_index] = (short) (y-1);
                stack_index++;
            }
        }

        if ( ( y > 0 ) && ( x  < image_widthm1 ) ) {
            int val = (data[y-1][x+1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y-1][x+1] = (byte) nval;
                x_stack[stack_index] = (short) (x + 1);
                y_stack[stack_index] = (short) (y-1);
                stack_index++;
            }
        }

        if (  x > 0  ) {
            int val = (data[y][x-1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y][x-1] = (byte) nval;
                x_stack[stack_index] = (short) (x - 1);
                y_stack[stack_index] = y;
                stack_index++;
            }
        }
        if (  x < image_widthm1  ) {
            int val = (data[y][x+1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y][x+1] = (byte) nval;
                x_stack[stack_index] = (short)(x  + 1);
                y_stack[stack_index] = y;
                stack_index++;
            }
        }
        if ( ( y < image_heightm1 ) && ( x > 0) ) {
            int val = (data[y+1][x-1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y+1][x-1] = (byte) nval;
                x_stack[stack_index] = (short) (x - 1);
                y_stack[stack_index] = (short) (y +1);
                stack_index++;
            }
        }

        if (  y < image_heightm1 ) {
            int val = (data[y+1][x]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y+1][x] = (byte) nval;
                x_stack[stack_index] = x;
                y_stack[stack_index] = (short)(y + 1);
                stack_index++;
            }
        }

        if ( ( y < image_heightm1 ) && ( x  < image_widthm1 ) ) {
            int val = (data[y+1][x+1]& 0xff);
            if (val <= i_high_threshold) {
                int nval = 255;
                data[y+1][x+1] = (byte) nval;
                x_stack[stack_index] = (short) (x + 1);
                y_stack[stack_index] = (short) (y+1);
                stack_index++;
            }
        }
    }


    // Relabel pass: pixels holding 255 become 0, and the rest become -1, the byte that get() reads
    // as 255.
    for (y = 0; y < m_i_height; y++) {
        for (x = 0; x < m_i_width; x++) {
			int val =  (data[y][x]& 0xff);
            if ( val < 255  ) {
                data[y][x] = -1;
            }
            else {
                data[y][x] = 0;
            }
        }
    }
    m_cachedAwtImageSource = null;
    return;
 }


 

 // ROI Functions

    public Image copy(ROI roi)
	{
		// A new image sized by the ROI's getWidth and getHeight, filled from rows uy to ly-1 and
		// columns ux to lx-1 of this image, with the ROI's corner moved to (0, 0).
		GrayImage2 g = new GrayImage2(roi.getWidth(), roi.getHeight());
		for(int y = roi.uy(); y < roi.ly(); y++)
			for(int x = roi.ux(); x < roi.lx(); x++)
				g.data[y - roi.uy()][x - roi.ux()] = data[y][x];

		return g;
	}

	public final void set(int x, int y, int value, ROI roi) {
		// Coordinates are relative to the ROI corner (ux, uy). With a ROI at (10, 5), x = 2 and y
		// = 3 write pixel (12, 8).
		data[roi.uy() + y][roi.ux() + x] = (byte)value;
	   m_cachedAwtImageSource = null;
	}

	public final void add(int x, int y, int value, ROI roi) {
		// The same wrap-around byte arithmetic as add(x, y, value), at coordinates relative to the
		// ROI. The subtract, multiply and divide variants below work the same way.
		data[roi.uy() + y][roi.ux() + x] += (byte)value;
	   m_cachedAwtImageSource = null;
	}

	public final void subtract(int x, int y, int value, ROI roi) {
		data[roi.uy() + y][roi.ux() + x] -= (byte)value;
	   m_cachedAwtImageSource = null;
	}

	public final void multiply(int x, int y, int value, ROI roi) {
		data[roi.uy() + y][roi.ux() + x] *= (byte)value;
	   m_cachedAwtImageSource = null;
	}

	public final void divide(int x, int y, int value, ROI roi) {
		data[roi.uy() + y][roi.ux() + x] /= (byte)value;
	   m_cachedAwtImageSource = null;
	}



	/**
	 * Scans rows uy to ly-1 and columns ux to lx-1. An empty ROI returns Byte.MAX_VALUE.
	 */
	public final int min(ROI roi) {
	    byte min = Byte.MAX_VALUE;
	    byte p;
	    for (int y = roi.uy(); y < roi.ly(); y++)
		    {
			for (int x = roi.ux(); x < roi.lx(); x++)
			 {
			    p = data[y][x];
			    if (p < min) min = p;
			    }
		    }
	    return min;
	    }


        /**
         * An empty ROI returns Byte.MIN_VALUE.
         */
        public final int max(ROI roi) {
	    byte max = Byte.MIN_VALUE;
	    byte p;
	    for (int y = roi.uy(); y < roi.ly(); y++)
		    {
			for (int x = roi.ux(); x < roi.lx(); x++)
			{
			    p = data[y][x];
			    if(p > max)
			    	max = p;
			    }
		    }
	    return max;
	    }

 	/**
 	 * The saturating add of add(int v), limited to rows uy to ly-1 and columns ux to lx-1.
 	 */
 	public final GrayImage2 add(int v, ROI roi) {
		int res;
		for (int y = roi.uy(); y < roi.ly(); y++)
			for (int x = roi.ux(); x < roi.lx(); x++)
			{
				res = Fmath.min(255, ((data[y][x] & 0xff) + v));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * The subtraction with a floor of 0 from subtract(int v), limited to the ROI.
	 */
	public final GrayImage2 subtract(int v, ROI roi) {
		int res;
		for (int y = roi.uy(); y < roi.ly(); y++)
			for (int x = roi.ux(); x < roi.lx(); x++)
			{
				res = Fmath.max(0, ((data[y][x] & 0xff) - v));
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	public final GrayImage2 multiply(int v, ROI roi) {
		int res;
		for (int y = roi.uy(); y < roi.ly(); y++)
			for (int x = roi.ux(); x < roi.lx(); x++)
			{
				res = Fmath.min(255, data[y][x] * v);
				data[y][x] = (byte)(res & 0x000000FF);
			}
		m_cachedAwtImageSource = null;
		return this;
	}

	/**
	 * The divisor is narrowed to a byte once, so v = 256 becomes 0 and throws ArithmeticException.
	 */
	public final GrayImage2 divide(int v, ROI roi) {
		byte sv = (byte)v;
		for (int y = roi.uy(); y < roi.ly(); y++)
			for (int x = roi.ux(); x < roi.lx(); x++)
			{
				data[y][x] /= sv;
			}
		m_cachedAwtImageSource = null;
		return this;
	}


	/**
	 * Walks the destination ROI and reads im at the same offset from the source ROI's corner:
	 * this(x, y) pairs with im(x - dest.ux + src.ux, y - dest.uy + src.uy). With dest at (5, 5)
	 * and source at (0, 0), this(7, 6) += im(2, 1). Only the destination ROI's extent is used, and
	 * the sum wraps modulo 256.
	 */
	public final GrayImage2 add(GrayImage2 im, ROI sourceROI, ROI destROI)
	{
		for (int y = destROI.uy(); y < destROI.ly(); y++)
			for (int x = destROI.ux(); x < destROI.lx(); x++)
			{
				data[y][x] += im.get(x - destROI.ux() + sourceROI.ux(), y - destROI.uy() + sourceROI.uy());
			}

		m_cachedAwtImageSource = null;
		return this;
	}

    /**
     * Uses the same pairing of destination and source positions as add, with wrap-around
     * subtraction.
     */
    public final GrayImage2 subtract(GrayImage2 im, ROI sourceROI, ROI destROI)
    {
	    for (int y = destROI.uy(); y < destROI.ly(); y++)
		    for (int x = destROI.ux(); x < destROI.lx(); x++)
		    {
		    	data[y][x] -= im.get(x - destROI.ux() + sourceROI.ux(), y - destROI.uy() + sourceROI.uy());
		    }

	    m_cachedAwtImageSource = null;
	    return this;
    }

	public final GrayImage2 multiply(GrayImage2 im, ROI sourceROI, ROI destROI)
	{
		for (int y = destROI.uy(); y < destROI.ly(); y++)
			for (int x = destROI.ux(); x < destROI.lx(); x++)
			{
				data[y][x] *= im.get(x - destROI.ux() + sourceROI.ux(), y - destROI.uy() + sourceROI.uy());
			}

		m_cachedAwtImageSource = null;
		return this;
	}

    /**
     * Throws ArithmeticException where the paired source pixel is 0.
     */
    public final GrayImage2 divide(GrayImage2 im, ROI sourceROI, ROI destROI)
    {
	    for (int y = destROI.uy(); y < destROI.ly(); y++)
		    for (int x = destROI.ux(); x < destROI.lx(); x++)
		    {
		    	data[y][x] /= im.get(x - destROI.ux() + sourceROI.ux(), y - destROI.uy() + sourceROI.uy());
		    }

    m_cachedAwtImageSource = null;
	    return this;
    }

    /**
     * After the size line, prints one line per ROI column, listing the stored signed bytes down
     * the rows, so the output is laid out transposed relative to the image.
     */
    public String toString(ROI roi){
		String str = m_i_width + ":" + m_i_height + "\n";
		for(int x = roi.ux(); x < roi.lx(); x++){
			for(int y = roi.uy(); y < roi.ly(); y++)
				str += data[y][x] + " ";
			str += "\n";
	}
		return str;
	}

   /**
    * The same clamping order as clip(min, max), restricted to the ROI.
    */
   public void clip(int min, int max, ROI roi){

		int value = 0;
		for (int y=roi.uy(); y< roi.ly(); y++){
			for(int x=roi.ux(); x<roi.lx(); x++) {
				value = data[y][x];
				value =  (value > max) ? max : value;
				value =  (value < min) ? min : value;
        		data[y][x] = (byte)value;
			}
		}
	   m_cachedAwtImageSource = null;
	}

	/**
	 * The same window median as median(size), applied only to pixels inside the ROI. The window
	 * can still read pixels outside the ROI; only positions outside the image are skipped.
	 */
	public void median(int size, ROI roi){

 	// The filter size can't be smaller than the size of the image.
 	// so we need to check! Just use the image size if its smaller
 	int NumX = (size>m_i_width) ? m_i_width : size;
 	int NumY = (size>m_i_height) ? m_i_height : size;
 	// even or odd the filter size, we want the center
 	int midX = NumX/2;
 	int midY = NumY/2;

 	double value[] = new double[ NumX*NumY ];
	for (int y=roi.uy(); y< roi.ly(); y++){
		for(int x=roi.ux(); x<roi.lx(); x++) {
		int count = 0;
		for (int j=-midY; j<=midY; j++){
			for (int i=-midX; i<=midX;i++){
				try{
				value[count] = this.data[y+j][x+i];
				count++;
				}
				catch(Exception e){}
			}
		}
		value = sort(value, count);
		this.data[y][x] = (byte)value[count/2];
		}
	}
  m_cachedAwtImageSource = null;

	}


// trivial safe -- no values outside 0..255 range
   public int[] histogramValues() {
      return ArrayUtils.histogramArrayValues(getData(), 0, 255);
   }

    /**
     * The bounds are taken over every pixel position, so any image of at least 1x1 gives ROI(0, 0,
     * width-1, height-1). A 0 by 0 image leaves max below min and gives ROI(0, 0, 0, 0).
     */
    public ROI returnROIofForegroundPixels() {
      int min_x = m_i_width+1;
      int min_y = m_i_height+1;
      int max_x = -1;
      int max_y = -1;
      for (int i_y = 0; i_y < m_i_height; i_y++) {
      	for (int i_x = 0; i_x < m_i_width; i_x++) {
      		min_x = Fmath.min(min_x, i_x);
      	   min_y = Fmath.min(min_y, i_y);
      	   max_x = Fmath.max(max_x, i_x);
           max_y = Fmath.max(max_y, i_y);
         }
      }
      ROI roi;
      if (max_x < min_x || max_y < min_y) {
         roi = new ROI(0,0,0,0);
      }
      else {
      	roi = new ROI(min_x, min_y, max_x, max_y);
      }
      return roi;
   }
   // END ROI FUNCTIONS



	/** Creates a new GrayImage2 object from a normalized cross-correlogram of
	 * the template over the region of the source image.  Template pixels
	 * equal to 255 are ignored.
	 */
	public static GrayImage2
		normalizedCorrelation(GrayImage2 source_gi2,
		                      GrayImage2 template_gi2,
		                      BoundingBox region_bbox) {
		int template_width = template_gi2.getWidth();
		int template_height = template_gi2.getHeight();
		double template_mean = 0.0;
		double s_norm = 0.0;
		double template_mean2 = 0.0;
		int template_pixel_count = 0;
		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		int region_w = region_rx - region_lx;
		int region_h = region_ly - region_uy;
		int result_w = 0;
		int result_h = 0;
		// One result per template placement whose top-left corner lies in the region. A 100x80
		// region and a 20x10 template give an 80x70 result.
		result_w = (int) region_bbox.getWidth() - template_width;
		result_h = (int) region_bbox.getHeight() - template_height;
		GrayImage2 result_gi2 = new GrayImage2(result_w, result_h);
		// First pass to compute the template mean
		for (int ty = 0; ty < template_height; ty++) {
			for (int tx = 0; tx < template_width; tx++) {
				double template_val = template_gi2.get(tx,ty);
				if (template_val < 255.0) {
					template_mean += template_val;
					template_pixel_count++;
				}
			}
		}
		// NaN if the template has no pixels below 255
		template_mean /= (double) template_pixel_count;
		// Second pass to compute the sum of squared deviations from the template mean
		int ty;
		int tx;
		// template_mean2 is the sum of squared deviations over the same kept pixels: the
		// template's part of the denominator.
		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				double template_val = template_gi2.get(tx,ty);
				if (template_val < 255.0) {
					double template_diff_from_mean = (template_gi2.get(tx,ty) - template_mean);
					template_mean2 += (template_diff_from_mean * template_diff_from_mean);
				}
			}
		}
		// 255.0 will be the "don't care" value
		double [][] d_template = new double[template_width][template_height];
		// d_template[tx][ty] holds the template minus its mean, and 255.0 stays at ignored pixels.
		// Kept pixels are at most 254, so a deviation can never reach 255 and be mistaken for the
		// marker.
		ArrayUtils.setArrayValues(d_template, 255.0);

		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				double template_val = template_gi2.get(tx,ty);
				if (template_val < 255.0) {
					d_template[tx][ty] = template_val - template_mean;
				}
			}
		}
		// Compute the mean source values
		GrayImage2 source_mean_gi2 =
			computeSourceMeanShiftingWindows(source_gi2,
			                                 template_gi2.getWidth(),
			                                 template_gi2.getHeight(),
			                                 region_bbox);
		DebugOutput.println(".");
		// Begin traversing template over region
		int ry, sy, rx, sx;
		// For each placement, num sums template deviation times source value over the kept pixels.
		// denom sums the squared deviations of those source pixels from the window mean, which
		// computeSourceMeanShiftingWindows truncates to an int. The template deviations add up to
		// zero, so using the raw source value gives the same num as subtracting the source mean
		// first.
		for (ry = 0, sy = region_uy; ry < (region_h - template_height); ry++, sy++) {
			for (rx = 0, sx = region_lx; rx < (region_w - template_width); rx++, sx++) {
				double num = 0.0;
				double denom = 0.0;
				double source_mean_sxsy = source_mean_gi2.get(rx,ry);
				for (ty = 0; ty < template_height; ty++) {
					for (tx = 0; tx < template_width; tx++) {
						double template_val = d_template[tx][ty];
						if (template_val < 255.0) {
							num += (template_val * source_gi2.get(sx + tx, sy + ty));
							s_norm = (source_gi2.get(sx + tx, sy + ty) - source_mean_sxsy);
							denom += s_norm * s_norm;
						}
					}
				}
				// The correlation num / sqrt(denom * template_mean2) lies in -1..1. It is mapped
				// to a byte as round(r*128) + 128 and clamped: r = 1 gives 256, capped to 255; r =
				// 0 gives 128; r = -0.5 gives 64.
				denom = Fmath.sqrt(denom * template_mean2);
				double d_result = num / denom;
				int result_val = Fmath.max(0, Fmath.min(255, Fmath.round(d_result * 128.0) + 128));
				result_gi2.set(rx, ry, result_val);
			}
		}
		return result_gi2;
	}


	/** Generates a normalized correlation over the whole region, using source
	 *  denominators computed with shifting windows.  Template pixels equal
	 *  to 255 are ignored.
	 */
	public static GrayImage2 normalizedCorrelationFaster(GrayImage2 source_gi2,
			GrayImage2 template_gi2,
			BoundingBox region_bbox) {
		// Sizes both the denominators and the result to the whole region, one value per region
		// pixel with the template centred on it, then passes them to the five-argument overload.
		int template_width = template_gi2.getWidth();
		int template_height = template_gi2.getHeight();

		double [][] source_denom =
			computeSourceDenomShiftingWindowsFullsize(
				source_gi2,
				template_width,
				template_height,
				region_bbox);
		int result_w = (int) region_bbox.getWidth();
		int result_h = (int) region_bbox.getHeight();
		GrayImage2 result_gi2 = new GrayImage2(result_w, result_h);

  	return
	    normalizedCorrelationFaster(source_gi2,
	                                template_gi2,
	                                region_bbox,
	                                source_denom,
	                                result_gi2);
	}


	/** Generates a normalized correlation into result_gi2, with the template
	 * centred on each region location and using the precomputed source
	 * denominators.  Template pixels equal to 255 are ignored.
	 */
	public static GrayImage2 normalizedCorrelationFaster(GrayImage2 source_gi2,
	                                                     GrayImage2 template_gi2,
	                                                     BoundingBox region_bbox,
	                                                     double [][] source_denom,
	                                                     GrayImage2 result_gi2) {
		int template_width = template_gi2.getWidth();
		int template_height = template_gi2.getHeight();
		double template_mean = 0.0;
		double s_norm = 0.0;
		double template_mean2 = 0.0;
		int template_pixel_count = 0;
		// The half sizes centre the template: placement (rx, ry) reads source pixels starting at
		// (region_lx + rx - template_hwidth, region_uy + ry - template_hheight).
		int template_hwidth = template_width / 2;
		int template_hheight = template_height / 2;
		int source_width = source_gi2.getWidth();
		int source_height = source_gi2.getHeight();

		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		int region_w = region_rx - region_lx;
		int region_h = region_ly - region_uy;

		int sx, sy, tx, ty, ry, rx;
		// First compute the template mean
		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				double template_val = template_gi2.get(tx,ty);
				if (template_val < 255.0) {
					template_mean += (double) template_gi2.get(tx,ty);
					template_pixel_count++;
				}
			}
		}
		// The mean is NaN when every template pixel is 255, because the division is 0.0 / 0.
		template_mean /= (double) template_pixel_count;

		// Create "differenced from mean" template data[tx][ty]
		double [][] d_template = new double[template_width][template_height];
		// 255.0 will be the "don't care" value
		ArrayUtils.setArrayValues(d_template, 255.0);
		double template_diff_from_mean = 0.0;
		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				double template_val = template_gi2.get(tx,ty);
				if (template_val < 255.0) {
					template_diff_from_mean = (template_val - template_mean);
					template_mean2 += (template_diff_from_mean * template_diff_from_mean);
					d_template[tx][ty] = template_val - template_mean;
				}
			}
		}
		double num = 0.0;
		double denom = 0.0;
		double d_result = 0.0;
		int result_val = 0;
		int ry_start = 0;
		int ry_end = region_h;
		int rx_start = 0;
		int rx_end = region_w;
		int sy_start = region_uy - template_hheight;
		int sx_start = region_lx - template_hwidth;

		// Template rows and columns that fall outside the source are skipped, so placements near
		// an edge sum fewer products. Unlike normalizedCorrelation, the source term comes from
		// source_denom as the variance of the whole window, not only the template's kept pixels.
		for (ry = ry_start, sy = sy_start;
			ry < ry_end;
			ry++, sy++) {
		for (rx = rx_start, sx = sx_start;
			rx < rx_end;
			rx++, sx++    ) {
			num = 0.0;
			denom = 0.0;
			d_result = 0.0;
			for (ty = 0; ty < template_height; ty++) {
			if (sy + ty >= 0 && sy + ty < source_height) {
			for (tx = 0; tx < template_width; tx++) {
			if (sx + tx >= 0 && sx + tx < source_width) {
    	double template_val = d_template[tx][ty];
    	if (template_val < 255.0) {
						num += (template_val * source_gi2.get(sx + tx, sy + ty));
					}
					}
					}
				}
			}

			// source_denom is indexed [rx][ry] and result_gi2 is written at (rx, ry), so both need
			// at least the region's width and height. The byte mapping is the same round(r*128) +
			// 128 with clamping as normalizedCorrelation.
			denom = Fmath.sqrt(source_denom[rx][ry] * template_mean2);
			d_result = num / denom;
			result_val = Fmath.max(0, Fmath.min(255, Fmath.round(d_result * 128.0) + 128));
			result_gi2.set(rx, ry, result_val);
		}
		}

	  return result_gi2;
	}

	/** Computes the normalized correlation at the single region location
	 * (rx, ry) and prints it to the debug output.
	 */
	public static void normalizedCorrelationOneLoc(GrayImage2 source_gi2,
			GrayImage2 template_gi2,
			BoundingBox region_bbox,
			int rx, int ry) {
		int template_width = template_gi2.getWidth();
		int template_height = template_gi2.getHeight();
		double template_mean = 0.0;
		double s_norm = 0.0;
		double template_mean2 = 0.0;

		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		int result_w = 0;
		int result_h = 0;
		result_w = (int) region_bbox.getWidth() - template_width;
		result_h = (int) region_bbox.getHeight() - template_height;

	  GrayImage2 result_gi2 = new GrayImage2(result_w, result_h);
		// First pass to compute the template mean
		for (int ty = 0; ty < template_height; ty++) {
			for (int tx = 0; tx < template_width; tx++) {
					// Unlike the other correlation methods, this one uses every template pixel,
					// including those at 255.
					template_mean += (double) template_gi2.get(tx,ty);
			}
		}

		template_mean /= (double) (template_width*template_height);


		// Second pass to compute the sum of squared deviations from the template mean
		int tx;
		int ty;
		double template_val = 0.0;

		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				template_val = (double)template_gi2.get(tx,ty) - template_mean;
				template_mean2 += (template_val * template_val);
			}
		}

		double [][] d_template = new double[template_width][template_height];
		for (ty = 0; ty < template_height; ty++) {
			  for (tx = 0; tx < template_width; tx++) {
					template_val = (double)template_gi2.get(tx,ty);
					d_template[tx][ty] = template_val - template_mean;
				}
			}

		// Compute the mean source values
	  GrayImage2 source_mean_gi2 =
			computeSourceMeanShiftingWindows(
				source_gi2,
			  template_gi2.getWidth(),
			  template_gi2.getHeight(),
			  region_bbox);

		int sx;
		int sy;
		// Placement (rx, ry) puts the template's top-left corner at that offset inside the region,
		// the same layout as normalizedCorrelation. The source mean is read from source_mean_gi2
		// at (rx, ry).
		sx = rx + region_lx;
		sy = ry + region_uy;
		double num = 0.0;
		double denom = 0.0;
		double d_result = 0.0;
		int result_val = 0;
		double source_mean_sxsy = source_mean_gi2.get(rx, ry);
		for (ty = 0; ty < template_height; ty++) {
			for (tx = 0; tx < template_width; tx++) {
				s_norm = (source_gi2.get(sx + tx, sy + ty) - source_mean_sxsy);
				num += (template_gi2.get(tx, ty) * s_norm);
				denom += (s_norm * s_norm);
			}
		}

		denom = Fmath.sqrt(denom*template_mean2);
		d_result = num / denom;

	  result_val = Fmath.max(0, Fmath.min(255, Fmath.round(d_result * 128.0) + 128));
		// The result is only printed; nothing is returned or stored.
		DebugOutput.println("s_mean: " + source_mean_sxsy + " num: " + num + "  d_result: " + d_result + " result_val: " + result_val);

	}

	public static GrayImage2 computeSourceMean(GrayImage2 source_gi2,
			int window_width, int window_height) {

		// Covers the whole image by passing BoundingBox(0, 0, width, height) as the region.
		return computeSourceMean(
			source_gi2, window_width,	window_height,
		  new BoundingBox(0,0,source_gi2.getWidth(),source_gi2.getHeight()));
	}

	public static GrayImage2 computeSourceMean(GrayImage2 source_gi2,
			int window_width,	int window_height,
			BoundingBox region_bbox) {

		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		// Placements stop one window short of the region's far edges, so every window stays inside
		// the region and the result is the region size minus the window size.
		int result_w = (int)(region_bbox.getWidth() - window_width);
		int result_h = (int)(region_bbox.getHeight() - window_height);
		int source_y = 0;
		int source_x = 0;
		int window_size = window_width * window_height;
		GrayImage2 mean_gi2 = new GrayImage2(result_w, result_h);
		int ry = 0;
		for (source_y = region_uy;
			source_y < (region_ly - window_height);
			source_y++, ry++) {
			int rx = 0;
			for (source_x = region_lx;
				source_x < (region_rx - window_width);
				source_x++, rx++) {
				// Sums the whole window at every placement, so each output pixel costs the window
				// area in reads. Integer division truncates: a 2x2 window of 10, 11, 11, 11 gives
				// 43/4 = 10.
				int template_mean = 0;
				for (int ty = 0; ty < window_height; ty++) {
					for (int tx = 0; tx < window_width; tx++) {
						template_mean += source_gi2.get(source_x + tx, source_y + ty);
					}
				}
				template_mean /= window_size;
				mean_gi2.set(rx, ry, template_mean);
			}
		}
		return mean_gi2;
	}


	/**
	 * Gives the same output as computeSourceMean, but after the first window of each row it keeps
	 * a running sum. The column leaving on the left is subtracted and the column entering on the
	 * right is added, so each step reads 2*window_height pixels instead of the window area.
	 */
	public static GrayImage2 computeSourceMeanShiftingWindows(GrayImage2 source_gi2,
	                                                          int window_width,
	                                                          int window_height,
	                                                          BoundingBox region_bbox)
	{
		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		int result_w = (int)(region_bbox.getWidth() - window_width);
		int result_h = (int)(region_bbox.getHeight() - window_height);
		int sy = 0;
		int sx = 0;
		int window_size = window_width * window_height;
		GrayImage2 mean_gi2 = new GrayImage2(result_w, result_h);
		int x_right = 0;
		int x_left = 0;
		int ry = 0;
		int rx = 0;
		int ty = 0;
		int tx = 0;
		int template_mean = 0;
		int sum = 0;
		for (sy = region_uy, ry = 0;
			sy < (region_ly - window_height);
			sy++, ry++) {
			rx = 0;
			// FIRST X VALUE
			sum = 0;
			sx = region_lx;
			for (ty = 0; ty < window_height; ty++) {
				for (tx = 0; tx < window_width; tx++) {
					sum += source_gi2.get(sx + tx, sy + ty);
				}
			}
			// sum always holds the exact window total and only the stored mean is truncated, so
			// rounding does not build up along the row.
			template_mean = sum / window_size;
			mean_gi2.set(rx, ry, template_mean);
			rx++;
			// REST OF ROW
			for (sx = region_lx + 1;
				 sx < (region_rx - window_width);
				 sx++, rx++) {
				// Shift right side and remove left side
				x_left = (sx-1);
				// x_left (sx - 1) is the column that just left the window. x_right is the last
				// column of the new window, which just entered.
				x_right = x_left + window_width;
				for (ty = 0; ty < window_height; ty++) {
					sum -= source_gi2.get(x_left, sy+ty);
					sum += source_gi2.get(x_right, sy+ty);
				}
				template_mean = sum / window_size;
				mean_gi2.set(rx, ry, template_mean);
			}
		}

		return mean_gi2;
	}

	/**
	 * For each placement stores the sum of squares minus the square of the sum divided by
	 * window_size, which is window_size times the variance. Window values 1, 2, 3, 4 give 30 -
	 * 100/4 = 5. The array is indexed [rx][ry] and rows slide with the same column update as the
	 * mean routine.
	 */
	public static double [][]computeSourceDenomShiftingWindows
		(GrayImage2 source_gi2,
		 int window_width,
		 int window_height,
		 BoundingBox region_bbox) {
		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_uy = (int) region_bbox.getUL_Y();
		int region_ly = (int) region_bbox.getLR_Y();
		int result_w = (int)(region_bbox.getWidth() - window_width);
		int result_h = (int)(region_bbox.getHeight() - window_height);
		int sx, sy, rx, ry;
		int window_size = window_width * window_height;
		int x_left, x_right, ty, tx;
		int source_val;
		int source_val_l;
		int source_val_r;
		long sum, sum2;
		ry = 0;
		double [][] denom = new double[result_w][result_h];
		for (sy = region_uy; sy < (region_ly - window_height); sy++) {
			sum = 0;
			sum2 = 0;
			rx = 0;
			// FIRST X VALUE
			sx = region_lx;
			for (ty = 0; ty < window_height; ty++) {
				for (tx = 0; tx < window_width; tx++) {
					source_val = source_gi2.get(sx + tx, sy + ty);
					sum += (long)source_val;
					// The product is at most 255*255, so it fits in an int before the cast to
					// long.
					sum2 += (long)(source_val*source_val);
				}
			}
			// The double division keeps the fraction of sum*sum / window_size.
			denom[rx][ry] = sum2 - (double)(sum*sum)/window_size;
			// REST OF ROW
			for (sx = region_lx + 1;
				 sx < (region_rx - window_width);
				 sx++) {
				// Shift right side and remove left side
				rx++;
				x_left = (sx-1);
				x_right = x_left + window_width;
				for (ty = 0; ty < window_height; ty++) {
					source_val_l = source_gi2.get(x_left, sy+ty);
					source_val_r = source_gi2.get(x_right, sy+ty);
					sum -= (long) source_val_l;
					sum += (long) source_val_r;
					sum2 -= (long) (source_val_l * source_val_l);
					sum2 += (long) (source_val_r * source_val_r);
				}
				denom[rx][ry] = sum2  - (double)(sum*sum)/window_size;
			}
			ry++;
		}
		return denom;
	}


	public static double [][] computeSourceDenomShiftingWindowsFullsize
		(GrayImage2 source_gi2,
		int window_width,
		int window_height,
		BoundingBox region_bbox)
	{
		// lower bound for every denominator value
		double min_denom = 255.0 * (double) window_width * (double) window_height;
		// Builds denominators for a window centred on every region pixel, indexed [cx -
		// region_lx][cy - region_ty]. Every stored value is at least min_denom, which is 255 times
		// the window area (2295 for a 3x3 window), so a flat window never gives a zero
		// denominator.
		int region_lx = (int) region_bbox.getUL_X();
		int region_rx = (int) region_bbox.getLR_X();
		int region_ty = (int) region_bbox.getUL_Y();
		int region_by = (int) region_bbox.getLR_Y();
		int source_width = source_gi2.getWidth();
		int source_height = source_gi2.getHeight();
		int window_hwidth = window_width / 2;
		int window_hheight = window_height / 2;
		int result_w =  (int) region_bbox.getWidth();
		int result_h = (int) region_bbox.getHeight();
		// first put 0.0 in all positions
		double [][] denom = new double[result_w][result_h];

		int sx, sy;
		int window_size = window_width * window_height;
		int y_top, y_bottom, x_left, x_right, ty, tx;
		int source_val;
		int source_val_l;
		int source_val_r;
		int source_val_t;
		int source_val_b;
		long sum, sum2;

		int cy, cx;
		int starting_cy, starting_cx, ending_cy, ending_cx;
		int resx, resy;
		int window_npixels = 0;

		// The interior pass covers centres whose full window lies inside the source. For an odd
		// window that means rows window_hheight up to source_height - window_hheight - 1, and
		// likewise for columns, intersected with the region.
		starting_cy =  Fmath.max(region_ty, window_hheight);
		ending_cy = Fmath.min(region_by, source_height-window_hheight);

		starting_cx = Fmath.max(region_lx, window_hwidth);
		ending_cx = Fmath.min(region_rx, source_width-window_hwidth);

		// Note -- if the entire window can fit within the image, then
		// the window size = fixed number of pixels


		int count = 0;
		// Interior rows: the first window is summed in full, then it slides one column at a time
		// as in computeSourceDenomShiftingWindows, always dividing by the fixed window_size.
		for (cy = starting_cy, resy= starting_cy-region_ty;
			cy < ending_cy; cy++, resy++) {
			// FIRST X VALUE
			sy = cy - window_hheight;
			sum = 0;
			sum2 = 0;

			cx = starting_cx; resx = cx - region_lx;
			sx = cx - window_hwidth;
			for (ty = 0; ty < window_height; ty++) {
				for (tx = 0; tx < window_width; tx++) {
					source_val = source_gi2.get(sx + tx, sy + ty);
					sum += (long)source_val;
					sum2 += (long)(source_val*source_val);
				}
			}
			denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/(double)window_size);
			// REST OF ROW
			cx = starting_cx + 1; resx = starting_cx + 1 - region_lx;
			while (cx < ending_cx) {
			  sx = cx - window_hwidth;
				// Shift right side and remove left side
				x_left = (sx-1);
				x_right = x_left + window_width;
				for (ty = 0; ty < window_height; ty++) {
					source_val_l = source_gi2.get(x_left, sy+ty);
					source_val_r = source_gi2.get(x_right, sy+ty);
					sum -= (long) source_val_l;
					sum += (long) source_val_r;
					sum2 -= (long) (source_val_l * source_val_l);
					sum2 += (long) (source_val_r * source_val_r);
				}
				denom[resx][resy] = Fmath.max(min_denom, sum2  - (double)(sum*sum)/(double)window_size);
				cx++; resx++;
			}
		}



		// Top band: centres above row window_hheight have windows starting above row 0. Those rows
		// are skipped and window_npixels counts only the pixels actually read. A 5x5 window
		// centred on row 0 reads 3 rows, 15 pixels. Only columns from starting_cx to ending_cx - 1
		// are filled here; the corners come later.
		if (region_ty < window_hheight) {
			// TOP EDGE
			for (cy = region_ty;
					 cy < window_hheight; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				sum = 0;
				sum2 = 0;
				window_npixels = 0;
					cx = starting_cx; resx = cx - region_lx;
					sx = cx - window_hwidth;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty >= 0) {
							for (tx = 0; tx < window_width; tx++) {
								source_val = source_gi2.get(sx + tx, sy + ty);
								sum += (long)source_val;
								sum2 += (long)(source_val*source_val);
							  window_npixels++;
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
					// Top edge -- rest of stripe
					cx = starting_cx + 1; resx = starting_cx + 1 - region_lx;
					while (cx < ending_cx) {
					  sx = cx - window_hwidth;
						// Shift right side and remove left side
						x_left = (sx-1);
						x_right = x_left + window_width;
						for (ty = 0; ty < window_height; ty++) {
							if (sy + ty >= 0) {
								source_val_l = source_gi2.get(x_left, sy+ty);
								source_val_r = source_gi2.get(x_right, sy+ty);
								sum -= (long) source_val_l;
								sum += (long) source_val_r;
								sum2 -= (long) (source_val_l * source_val_l);
								sum2 += (long) (source_val_r * source_val_r);
							}
						}
						denom[resx][resy] = Fmath.max(min_denom, sum2  - (double)(sum*sum)/window_npixels);
						cx++; resx++;
					}
			}
		}


		// Bottom band: window rows at or below source_height are skipped in the same way. The
		// clipped row count stays fixed along the stripe, so one window_npixels serves every
		// column.
		if (region_by > source_height - window_hheight) {
			// BOTTOM EDGE
			for (cy = (source_height-window_hheight);
					 cy < region_by; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				sum = 0;
				sum2 = 0;
				window_npixels = 0;
					cx = starting_cx; resx = cx - region_lx;
					sx = cx - window_hwidth;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty < source_height) {
							for (tx = 0; tx < window_width; tx++) {
								source_val = source_gi2.get(sx + tx, sy + ty);
								sum += (long)source_val;
								sum2 += (long)(source_val*source_val);
							  window_npixels++;
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
					// Bottom edge -- rest of stripe
					cx = starting_cx + 1; resx = starting_cx + 1 - region_lx;
					while (cx < ending_cx) {
					  sx = cx - window_hwidth;
						// Shift right side and remove left side
						x_left = (sx-1);
						x_right = x_left + window_width;
						for (ty = 0; ty < window_height; ty++) {
							if (sy + ty < source_height) {
								source_val_l = source_gi2.get(x_left, sy+ty);
								source_val_r = source_gi2.get(x_right, sy+ty);
								sum -= (long) source_val_l;
								sum += (long) source_val_r;
								sum2 -= (long) (source_val_l * source_val_l);
								sum2 += (long) (source_val_r * source_val_r);
							}
						}
						denom[resx][resy] = Fmath.max(min_denom, sum2  - (double)(sum*sum)/window_npixels);
						cx++; resx++;
					}
			}
		}

		// Left band: these windows slide down instead of across. The row leaving at the top
		// (y_top) is subtracted and the row entering at the bottom (y_bottom) is added, counting
		// only columns at x >= 0.
		if(region_lx < window_hwidth) {
			// LEFT EDGE
			for (cx = region_lx;
					 cx < window_hwidth; cx++) {
				resx =  cx - region_lx;
				sx = cx - window_hwidth;
				sum = 0;
				sum2 = 0;
				window_npixels = 0;
					cy = starting_cy; resy = cy - region_ty;
					sy = cy - window_hheight;
					for (tx = 0; tx < window_width; tx++) {
						if (sx + tx >= 0) {
							for (ty = 0; ty < window_height; ty++) {
								source_val = source_gi2.get(sx + tx, sy + ty);
								sum += (long)source_val;
								sum2 += (long)(source_val*source_val);
							  window_npixels++;
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
					// Left edge -- rest of stripe
					cy = starting_cy + 1; resy = starting_cy + 1 - region_ty;
					while (cy < ending_cy) {
					  sy = cy - window_hheight;
						// Shift bottom side in and remove top side
						y_top = (sy-1);
						y_bottom = y_top + window_height;
						for (tx = 0; tx < window_width; tx++) {
							if (sx + tx >= 0) {
								source_val_t = source_gi2.get(sx + tx, y_top);
								source_val_b = source_gi2.get(sx + tx, y_bottom);
								sum -= (long) source_val_t;
								sum += (long) source_val_b;
								sum2 -= (long) (source_val_t * source_val_t);
								sum2 += (long) (source_val_b * source_val_b);
							}
						}
						denom[resx][resy] = Fmath.max(min_denom, sum2  - (double)(sum*sum)/window_npixels);
						cy++; resy++;
					}
			}
		}


		// Right band: the same vertical sliding, counting only columns left of source_width.
		if (region_rx > source_width - window_hwidth) {
			// RIGHT EDGE
			for (cx = (source_width-window_hwidth);
					 cx < region_rx; cx++) {
				resx = cx - region_lx;
				sx = cx - window_hwidth;
				sum = 0;
				sum2 = 0;
				window_npixels = 0;
					cy = starting_cy; resy = cy - region_ty;
					sy = cy - window_hheight;
					for (tx = 0; tx < window_width; tx++) {
						if (sx + tx < source_width) {
							for (ty = 0; ty < window_height; ty++) {
								source_val = source_gi2.get(sx + tx, sy + ty);
								sum += (long)source_val;
								sum2 += (long)(source_val*source_val);
							  window_npixels++;
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
					// Right edge -- rest of stripe
					cy = starting_cy + 1; resy = starting_cy + 1 - region_ty;
					while (cy < ending_cy) {
					  sy = cy - window_hheight;
						// Shift bottom side in and remove top side
						y_top = (sy-1);
						y_bottom = y_top + window_height;
						for (tx = 0; tx < window_width; tx++) {
							if (sx + tx < source_width) {
								source_val_t = source_gi2.get(sx + tx, y_top);
								source_val_b = source_gi2.get(sx + tx, y_bottom);
								sum -= (long) source_val_t;
								sum += (long) source_val_b;
								sum2 -= (long) (source_val_t * source_val_t);
								sum2 += (long) (source_val_b * source_val_b);
							}
						}
						denom[resx][resy] = Fmath.max(min_denom, sum2  - (double)(sum*sum)/window_npixels);
						cy++; resy++;
					}
			}
		}


		// CORNER TOP LEFT
		if (region_ty < window_hheight ||
			region_lx < window_hwidth) {
			// Corner windows are clipped on both axes and summed in full, with no sliding. Because
			// of the loop ranges, only centres in both an edge row band and an edge column band
			// are visited, whichever half of the if condition was true.
			for (cy = region_ty;
					 cy < window_hheight; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				for (cx = region_lx;  cx < window_hwidth; cx++) {
					resx = cx - region_lx;
					sx = cx - window_hwidth;
					sum = 0;
					sum2 = 0;
					window_npixels = 0;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty >= 0) {
							for (tx = 0; tx < window_width; tx++) {
								if (sx + tx >= 0) {
									source_val = source_gi2.get(sx + tx, sy + ty);
									sum += (long)source_val;
									sum2 += (long)(source_val*source_val);
								  window_npixels++;
								}
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
				}
			}
		}

		// CORNER TOP RIGHT
		if (region_ty < window_hheight ||
			region_rx > source_width - window_hwidth) {
			for (cy = region_ty;
					 cy < window_hheight; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				for (cx = (source_width-window_hwidth);
							 cx < region_rx; cx++) {
					resx = cx - region_lx;
					sx = cx - window_hwidth;
					sum = 0;
					sum2 = 0;
					window_npixels = 0;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty >= 0) {
							for (tx = 0; tx < window_width; tx++) {
								if (sx + tx < source_width) {
									source_val = source_gi2.get(sx + tx, sy + ty);
									sum += (long)source_val;
									sum2 += (long)(source_val*source_val);
								  window_npixels++;
								}
							}
						}
					}
					// Checks whether the corner index falls outside denom just before the write.
					if (resx >= result_w || resy >= result_h) {
						s.pause();
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
				}
			}
		}

		// CORNER LOWER LEFT
		if (region_by > (source_height - window_hheight) ||
			region_lx < window_hwidth) {
			// Lower-left corner: rows at or below source_height and columns left of 0 are both
			// skipped.
			for (cy = (source_height - window_hheight);
					 cy < region_by; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				for (cx = region_lx;  cx < window_hwidth; cx++) {
					resx = cx - region_lx;
					sx = cx - window_hwidth;
					sum = 0;
					sum2 = 0;
					window_npixels = 0;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty < source_height) {
							for (tx = 0; tx < window_width; tx++) {
								if (sx + tx >= 0) {
									source_val = source_gi2.get(sx + tx, sy + ty);
									sum += (long)source_val;
									sum2 += (long)(source_val*source_val);
								  window_npixels++;
								}
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
				}
			}
		}

		// CORNER LOWER RIGHT
		if (region_by > (source_height - window_hheight) ||
			region_rx > source_width - window_hwidth) {
			// Lower-right corner: rows and columns past the source edges are both skipped.
			for (cy = (source_height - window_hheight);
					 cy < region_by; cy++) {
				resy = cy - region_ty;
				sy = cy - window_hheight;
				for (cx = (source_width-window_hwidth);
							 cx < region_rx; cx++) {
					resx = cx - region_lx;
					sx = cx - window_hwidth;
					sum = 0;
					sum2 = 0;
					window_npixels = 0;
					for (ty = 0; ty < window_height; ty++) {
						if (sy + ty < source_height) {
							for (tx = 0; tx < window_width; tx++) {
								if (sx + tx < source_width) {
									source_val = source_gi2.get(sx + tx, sy + ty);
									sum += (long)source_val;
									sum2 += (long)(source_val*source_val);
								  window_npixels++;
								}
							}
						}
					}
					denom[resx][resy] = Fmath.max(min_denom, sum2 - (double)(sum*sum)/window_npixels);
				}
			}
		}

		return denom;
	}


	// EDGE DETECTORS
	public GrayImage2 sobelEdgeMagnitudeDiscount255() {
		// Returns a new image of the same size holding this image's edge magnitudes, with 255
		// marking positions that have no value.
		GrayImage2 dest = new GrayImage2(getWidth(), getHeight());
		sobelEdgeMagnitudeDiscount255(this, dest);
		return dest;
	}

	/**
	 * Works on the overlap of the two images' sizes. dest is preset to 255, so its one-pixel
	 * border stays 255. Any interior pixel with one of its eight neighbours at 255 also gets 255;
	 * the centre pixel itself is not tested.
	 */
	public static void sobelEdgeMagnitudeDiscount255(GrayImage2 source,
			GrayImage2 dest) {
		int x_size = Fmath.min(source.getWidth(), dest.getWidth());
		int y_size = Fmath.min(source.getHeight(), dest.getHeight());
		int x_sizem1 =  x_size - 1;
		int y_sizem1 =  y_size - 1;
		byte[][] sdata = source.getData();
		byte[][] ddata = dest.getData();
		ArrayUtils.setArrayValues(ddata, (byte)255);
		int d_ym_xp;
		int d_y_xp;
		int d_yp_xp;
		int d_ym_xm;
		int d_y_xm;
		int d_yp_xm;
		int d_yp_x;
		int d_ym_x;
		int dx, dy, mag;
		for (int y=1; y < y_sizem1; y++) {
			for (int x=1; x < x_sizem1; x++) {
				d_ym_xp =   sdata[y-1][x+1] & 0xff;
				d_y_xp =    sdata[y  ][x+1] & 0xff;
				d_yp_xp =   sdata[y+1][x+1] & 0xff;
				d_ym_xm =   sdata[y-1][x-1] & 0xff;
				d_y_xm =    sdata[y  ][x-1] & 0xff;
				d_yp_xm =   sdata[y+1][x-1] & 0xff;
				d_yp_x =    sdata[y+1][x  ] & 0xff;
				d_ym_x =    sdata[y-1][x  ] & 0xff;
				if (d_ym_xp != 255 &&
					d_y_xp != 255  &&
					d_yp_xp != 255 &&
					d_ym_xm != 255 &&
					d_y_xm != 255  &&
					d_yp_xm != 255 &&
					d_yp_x != 255  &&
					d_ym_x != 255) {
					// The 3x3 Sobel operator: dx is the right column minus the left column and dy
					// is the bottom row minus the top row, each with the middle term weighted 2.
					dx = (d_ym_xp + 2*d_y_xp + d_yp_xp) -
						(d_ym_xm + 2*d_y_xm + d_yp_xm);
					dy = (d_yp_xm + 2*d_yp_x  + d_yp_xp) -
						(d_ym_xm + 2*d_ym_x  + d_ym_xp);
					// |dx| can reach 4*255 = 1020, so sqrt(dx^2 + dy^2)/4 can reach about 360 and
					// the clamp is needed. A vertical step from 0 to 100 gives dx = 400, dy = 0
					// and a magnitude of 100.
					mag = (int)((Fmath.sqrt((double)(dx*dx + dy*dy)))/4.0);
					if (mag > 255 || mag < 0) {
							mag = Fmath.max(0,Fmath.min(255, mag));
					}
					ddata[y][x] = (byte) mag;
				}
				else {
					ddata[y][x] = (byte) 255;					
				}
			}
		}
	}


	public GrayImage2 sobelEdgeMagnitude() {
		GrayImage2 dest = new GrayImage2(getWidth(), getHeight());
		sobelEdgeMagnitude(this, dest);
		return dest;
	}

	/**
	 * The same Sobel magnitude with no 255 exclusion. dest's one-pixel border is not written, so a
	 * fresh dest keeps 0 there.
	 */
	public static void sobelEdgeMagnitude(GrayImage2 source,
			GrayImage2 dest) {
		int x_size = Fmath.min(source.getWidth(), dest.getWidth());
		int y_size = Fmath.min(source.getHeight(), dest.getHeight());
		int x_sizem1 =  x_size - 1;
		int y_sizem1 =  y_size - 1;
		byte[][] sdata = source.getData();
		byte[][] ddata = dest.getData();

		int dx, dy, mag;

		for (int y=1; y < y_sizem1; y++) {
			for (int x=1; x < x_sizem1; x++) {
				dx = (sdata[y-1][x+1]&0xff) + 2*(sdata[y][x+1]&0xff) + (sdata[y+1][x+1]&0xff) -
					((sdata[y-1][x-1]&0xff) + 2*(sdata[y  ][x-1]&0xff) + (sdata[y+1][x-1]&0xff));
						
				dy = (sdata[y+1][x-1]&0xff) + 2*(sdata[y+1][x]&0xff)  + (sdata[y+1][x+1]&0xff) -
						((sdata[y-1][x-1]&0xff) + 2*(sdata[y-1][x]&0xff)  + (sdata[y-1][x+1]&0xff) );



				mag = (int)((Fmath.sqrt((double)(dx*dx + dy*dy)))/4.0);
				if (mag > 255 || mag < 0) {
							mag = Fmath.max(0,Fmath.min(255, mag));
				}
				ddata[y][x] = (byte) mag;
			}
		}

	}


	public GrayImage2 localSmooth() {
		GrayImage2 dest = new GrayImage2(getWidth(), getHeight());
		localSmooth(this, dest);
		return dest;
	}

	/**
	 * A 3x3 blur with weights 1-2-1, 2-4-2, 1-2-1, which add up to 16, so a weighted mean of
	 * values in 0..255 stays in 0..255; a flat area of 100 gives 1600/16 = 100. dest's border is
	 * not written.
	 */
	public static void localSmooth(GrayImage2 source,
			GrayImage2 dest) {
		int x_size = Fmath.min(source.getWidth(), dest.getWidth());
		int y_size = Fmath.min(source.getHeight(), dest.getHeight());
		int x_sizem1 =  x_size - 1;
		int y_sizem1 =  y_size - 1;
		byte[][] sdata = source.getData();
		byte[][] ddata = dest.getData();

		for (int y=1; y < y_sizem1; y++) {
			for (int x=1; x < x_sizem1; x++) {
        int mag = (  (sdata[y-1][x-1]&0xff) + 2*(sdata[y-1][x]&0xff) + (sdata[y-1][x+1]&0xff) +
                   2*(sdata[y][x-1]&0xff)   + 4*(sdata[y][x]&0xff)   + 2*(sdata[y][x+1]&0xff) +
                      (sdata[y+1][x-1]&0xff) + 2*(sdata[y+1][x]&0xff)  + (sdata[y+1][x+1]&0xff) ) / 16;
                   // The out-of-range branch prints the neighbourhood and returns straight away,
                   // leaving the rest of dest unwritten.
                   if (mag > 255 || mag < 0) {
				   	DebugOutput.println("(" + x + ", " + y + ") = " +
				   	   mag + " sdata[y-1][x-1]: " + sdata[y-1][x-1] +
				   	   " sdata[y-1][x]: " + sdata[y-1][x] +
				   	   " sdata[y-1][x+1]: " + sdata[y-1][x+1] +
				   	   " sdata[y][x-1]: " + sdata[y][x-1] +
				   	   " sdata[y][x]: " + sdata[y][x] +
				   	   " sdata[y][x+1]: "   + sdata[y][x+1] +
				   	   " sdata[y+1][x-1]: " + sdata[y+1][x-1]  +
				   	   " sdata[y+1][x]: " + sdata[y+1][x] +
				   	   " sdata[y+1][x+1]: " + sdata[y+1][x+1]);

				   	 int val = (sdata[y-1][x+1]&0xff);
				   	DebugOutput.println(" sdata[y-1][x+1]: " + (sdata[y-1][x+1]&0xff) + " val: " + val);
				   	 return;
				   }
				else {
					ddata[y][x] = (byte) mag;
				}

			}
		}
	}


	public GrayImage2 localSmoothDiscount255() {
		GrayImage2 dest = new GrayImage2(getWidth(), getHeight());
		localSmoothDiscount255(this, dest);
		return dest;
	}

	/**
	 * The same blur, but dest starts at 255 and any pixel with one of its eight neighbours at 255
	 * stays 255, matching the marker used by sobelEdgeMagnitudeDiscount255.
	 */
	public static void localSmoothDiscount255(GrayImage2 source,
			GrayImage2 dest) {
		int x_size = Fmath.min(source.getWidth(), dest.getWidth());
		int y_size = Fmath.min(source.getHeight(), dest.getHeight());
		int x_sizem1 =  x_size - 1;
		int y_sizem1 =  y_size - 1;
		byte[][] sdata = source.getData();
		byte[][] ddata = dest.getData();

		ArrayUtils.setArrayValues(ddata, (byte) 255);

		for (int y=1; y < y_sizem1; y++) {
			for (int x=1; x < x_sizem1; x++) {
				int d_ym_xp =   (sdata[y-1][x+1] & 0xff);
				int d_y_xp =    (sdata[y  ][x+1] & 0xff);
				int d_yp_xp =   (sdata[y+1][x+1] & 0xff);
				int d_ym_xm =   (sdata[y-1][x-1] & 0xff);
				int d_y_xm =    (sdata[y  ][x-1] & 0xff);
				int d_yp_xm =   (sdata[y+1][x-1] & 0xff);
				int d_yp_x =    (sdata[y+1][x  ] & 0xff);
				int d_ym_x =    (sdata[y-1][x  ] & 0xff);
				int d_y_x =     (sdata[y  ][x  ] & 0xff);

				if (d_ym_xp != 255 &&
					d_y_xp != 255  &&
					d_yp_xp != 255 &&
					d_ym_xm != 255 &&
					d_y_xm != 255  &&
					d_yp_xm != 255 &&
					d_yp_x != 255  &&
					d_ym_x != 255) {
        int mag = ( d_ym_xm + 2*d_ym_x + d_ym_xp +
                   2*d_y_xm   + 4*d_y_x   + 2*d_y_xp +
                   d_yp_xm + 2*d_yp_x  + d_yp_xp) / 16;
                   if (mag > 255 || mag < 0) {
				   	DebugOutput.println("(" + x + ", " + y + ") = " +
				   	   mag + " sdata[y-1][x-1]: " + sdata[y-1][x-1] +
				   	   " sdata[y-1][x]: " + sdata[y-1][x] +
				   	   " sdata[y-1][x+1]: " + sdata[y-1][x+1] +
				   	   " sdata[y][x-1]: " + sdata[y][x-1] +
				   	   " sdata[y][x]: " + sdata[y][x] +
				   	   " sdata[y][x+1]: "   + sdata[y][x+1] +
				   	   " sdata[y+1][x-1]: " + sdata[y+1][x-1]  +
				   	   " sdata[y+1][x]: " + sdata[y+1][x] +
				   	   " sdata[y+1][x+1]: " + sdata[y+1][x+1]);

				   	 int val = (sdata[y-1][x+1]&0xff);
				   	DebugOutput.println(" sdata[y-1][x+1]: " + (sdata[y-1][x+1]&0xff) + " val: " + val);
				   	 return;
				   }
				else {
					ddata[y][x] = (byte) mag;
				}
				}
				else {
					ddata[y][x] = (byte) 255;
				}
			}
		}
	}

	
	
	/**
	 * The test is strict, so ties keep the first highest pixel in row-major order. peak_val starts
	 * at -1, so a 0 by 0 image returns (0, 0).
	 */
	public Point detectPeak() {
	   int peak_x = 0;
		int peak_y = 0;
		int peak_val = -1;
		int val;
		for (int y = 0; y < m_i_height; y++) {
			for (int x = 0; x < m_i_width; x++) {
				val = (data[y][x]&0xff);
			    if (val > peak_val) {
			    	peak_val = val;
			    	peak_x = x;
			    	peak_y = y;	
			    }
			}
		}
		return new Point(peak_x,peak_y);
	}



	// AVERAGING ROUTINES
	public static GrayImage2 averageGI2s(Vector gi2_vector) {
		// Every element is treated as the type of element 0: either a GrayImage2, or a Bitmap
		// whose getJiglImage result is cast to GrayImage2. The size also comes from element 0, so
		// each image must be at least that large. An empty Vector throws from elementAt(0).
		int width = 0;
		int height = 0;

		// See if this vector contains GrayImage2s or GrayImage2 Bitmaps
		GrayImage2 gi2;
		double nn = (double) gi2_vector.size();
	  if (gi2_vector.elementAt(0) instanceof GrayImage2) {
	  	gi2 = (GrayImage2) gi2_vector.elementAt(0);
	  }
	  else if (gi2_vector.elementAt(0) instanceof Bitmap) {
	  	gi2 = (GrayImage2) ((Bitmap) gi2_vector.elementAt(0)).getJiglImage();
	  }
	  else {
	  	DebugOutput.println(" looks like the vector doesn't start with either a GrayImage2 or a GrayImage2 Bitmap");
	  	return null;
	  }
      width = gi2.getWidth();
      height = gi2.getHeight();
      int [][] sum_array = new int[width][height];
      int [][] count_array = new int[width][height];
	   for (int i=0; i < gi2_vector.size(); i++) {
	   	  // See if this vector contains GrayImage2s or GrayImage2 Bitmaps
  	 	 	if (gi2_vector.elementAt(0) instanceof GrayImage2) {
	      gi2= (GrayImage2) gi2_vector.elementAt(i);
	  	 	}
	  	 	else if (gi2_vector.elementAt(0) instanceof Bitmap) {
	      gi2 = (GrayImage2)((Bitmap) gi2_vector.elementAt(i)).getJiglImage();
	  	 	}

	 		// Update image's pixel sums
	   	for (int y=0; y < height; y++) {
	      for (int x=0; x < width; x++) {
	      	int val = gi2.get(x,y);
	      	  sum_array[x][y] += val;
	       }
	     }
	   }

	   // Now convert the sum_stuff array into a gi2 (with byte data values)
	   byte [][] result_dat = new byte[height][width];
	   for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
			// Each output is the sum divided by the number of images, then truncated: 10, 20, 40
			// gives 23. Averages above 127 become negative bytes, and get() reads them back
			// correctly.
			result_dat[y][x] = (byte) (sum_array[x][y]/nn);			
		}
	  }

	  GrayImage2 result_gi2 = new GrayImage2(result_dat);
	  return result_gi2;
	}


	// Treat 255 as a don't care value
	public static GrayImage2 averageGI2sDiscount255(Vector gi2_vector) {
		// Each pixel is averaged only over the images where it is below 255; a pixel that is 255
		// in every image stays 255. Values 100, 255, 200 average to 150. Every element must be a
		// GrayImage2.
		int width = 0;
		int height = 0;

		GrayImage2 gi2 = (GrayImage2) gi2_vector.elementAt(0);
    width = gi2.getWidth();
    height = gi2.getHeight();
    int [][] sum_array = new int[width][height];
    int [][] count_array = new int[width][height];
	  for (int i=0; i < gi2_vector.size(); i++) {
	    gi2=  (GrayImage2) gi2_vector.elementAt(i);
	 		// Update image's pixel sums (only for those that aren't == 255 == white background
	   	for (int y=0; y < height; y++) {
        for (int x=0; x < width; x++) {
        	int val = gi2.get(x,y);
        	if (val < 255) {
        		  sum_array[x][y] += val;
	              count_array[x][y]++;
	          }
	      }
      }
	   }

	   // Now convert the sum_stuff array into a gi2 (with byte data values)
	   byte [][] result_dat = new byte[height][width];
	   for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
      	if (count_array[x][y] > 0) {
	        result_dat[y][x] = (byte) (((double)sum_array[x][y])/count_array[x][y]);
	      }
	      else {
	  	    result_dat[y][x] = (byte) 255;
	      }
	  	}
	  }

	  GrayImage2 result_gi2 = new GrayImage2(result_dat);
	  return result_gi2;
	}


	/**
	 * Shared static state. makeTemplateFromPositiveAndNegativeExemplars multiplies log-odds by
	 * this factor, and logLikelihoodTemplateMatch divides by it. Changing it between building and
	 * matching a template changes how the stored values are read back.
	 */
	public static double m_loglikelihood_gi2_dynamic_range_factor = 50.0;
	static final long serialVersionUID = 9487529847529847L;

	public static void setLogLikelihoodGI2DynamicRangeFactor(double val) {
	   m_loglikelihood_gi2_dynamic_range_factor = val; 	
	}

	// Makes the template out of the LOG difference of the average
	// positive class values and the average negative class values.
	public static GrayImage2
		makeTemplateFromPositiveAndNegativeExemplars
		(Vector gi2_positive_exemplars, Vector gi2_negative_exemplars) {
		int width = 0;
		int height = 0;

	  // Each template pixel becomes the difference of the log-odds of the average positive and
	  // average negative exemplar, computed only from exemplar pixels below 255. Both size and
	  // type come from the first positive exemplar.
	  int num_pos_exemplars = gi2_positive_exemplars.size();
	  int num_neg_exemplars = gi2_negative_exemplars.size();

		// See if this vector contains GrayImage2s or GrayImage2 Bitmaps
	  GrayImage2 gi2;
	  if (gi2_positive_exemplars.elementAt(0) instanceof GrayImage2) {
	  	gi2 = (GrayImage2) gi2_positive_exemplars.elementAt(0);
	  }
	  else if (gi2_positive_exemplars.elementAt(0) instanceof Bitmap) {
	  	gi2 = (GrayImage2) ((Bitmap) gi2_positive_exemplars.elementAt(0)).getJiglImage();
	  }
	  else {
	  	DebugOutput.println(" looks like the vector doesn't start with either a GrayImage2 or a GrayImage2 Bitmap");
	  	return null;
	  }
      width = gi2.getWidth();
      height = gi2.getHeight();
      double [][] pos_ave = new double[width][height];
      double [][] neg_ave = new double[width][height];
      int [][] pos_sample_count = new int[width][height];
      int [][] neg_sample_count = new int[width][height];
      int val;
      int y;
	  for (int i=0; i < num_pos_exemplars; i++) {
	   	  // See if this vector contains GrayImage2s or GrayImage2 Bitmaps
  	 	 	if (gi2_positive_exemplars.elementAt(i) instanceof GrayImage2) {
	      gi2= (GrayImage2) gi2_positive_exemplars.elementAt(i);
	  	 	}
	  	 	else if (gi2_positive_exemplars.elementAt(i) instanceof Bitmap) {
	      gi2 = (GrayImage2)((Bitmap) gi2_positive_exemplars.elementAt(i)).getJiglImage();
	  	 	}
	  	 	else {
	  	 		DebugOutput.println(" illegal type in here xxere");
	  	 	}

	 		// Update image's pixel sums
	   	for (y=0; y < height; y++) {
	      for (int x=0; x < width; x++) {
	      	val = gi2.get(x,y);
	      	// pixels == 255 don't count
	      	if (val < 255) {
	      	   pos_ave[x][y] += val;
	      	   pos_sample_count[x][y]++;
	      	}
	       }
	     }
	   }

	   // Create the positive probabilities 0.0 to 1.0
 	   for (y=0; y < height; y++) {
      for (int x=0; x < width; x++) {
      	if (pos_sample_count[x][y] > 0) {
      		// The average over the kept samples is divided by 255, which gives at most 254/255.
      		// Positions with no kept sample get the marker 255.0.
      		pos_ave[x][y] /= (pos_sample_count[x][y] * 255.0);
      	}
      	else {
      		pos_ave[x][y] = 255.0;
      	}
       }
     }

     for (int i=0; i < num_neg_exemplars; i++) {
	   	  // See if this vector contains GrayImage2s or GrayImage2 Bitmaps
  	 	 	if (gi2_negative_exemplars.elementAt(i) instanceof GrayImage2) {
	      gi2= (GrayImage2) gi2_negative_exemplars.elementAt(i);
	  	 	}
	  	 	else if (gi2_negative_exemplars.elementAt(i) instanceof Bitmap) {
	      gi2 = (GrayImage2)((Bitmap) gi2_negative_exemplars.elementAt(i)).getJiglImage();
	  	 	}
	  	 	else {
	  	 		DebugOutput.println(" illegal type in here xxere kkklll");
	  	 	}


	 		// Update image's pixel sums
	   	for (y=0; y < height; y++) {
	      for (int x=0; x < width; x++) {
	      	val = gi2.get(x,y);
	      	// pixels == 255 don't count
	      	if (val < 255) {
	      	   neg_ave[x][y] += val;
	      	   neg_sample_count[x][y]++;
	      	}
	       }
	     }
	   }


	   // Create the negative probabilities 0.0 to 1.0
  	   for (y=0; y < height; y++) {
      	for (int x=0; x < width; x++) {
      		if (neg_sample_count[x][y] > 0) {
      			// Negative averages use the same scaling and the same 255.0 marker.
      			neg_ave[x][y] /= (neg_sample_count[x][y] * 255.0);
      		}
      		else {
      			neg_ave[x][y] = 255.0;
      		}
       	}
     }



	   // Now convert the sum_stuff array into a gi2 (with byte data values)
	   byte [][] template_dat = new byte[height][width];
	   double min_val = 10000000.0;
	   double max_val = -100000000.0;
	   double template_val;
	   double pos_avee;
	   double neg_avee;

	   for (y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
      	  pos_avee = pos_ave[x][y];
      	  neg_avee = neg_ave[x][y];
      	  // If either marker is present, the template pixel becomes -128, the byte that get()
      	  // reads as 128. Otherwise the value is logit(p) - logit(n), with 1e-6 keeping log away
      	  // from 0, times the dynamic range factor, plus 128, clamped to 0..254 so the template
      	  // never holds the ignore value 255. p = 0.6 and n = 0.4 give 2*ln(1.5) ≈ 0.81, which at
      	  // a factor of 50 maps to about 168.
      	  if (pos_avee == 255.0 || neg_avee == 255) {
          template_dat[y][x] = (byte) -128;
      	  }
      	  else {
			 // Creates range - infinity to + infinity
             template_val = Fmath.log(pos_avee+1e-6) - Fmath.log(1-pos_avee+1e-6) -
      	  	                Fmath.log(neg_avee+1e-6) + Fmath.log(1-neg_avee+1e-6);
      	    // min_val and max_val only feed the debug print below.
      	    min_val = Fmath.min(min_val, template_val);
      	    max_val = Fmath.max(max_val, template_val);
      	    // clamped to the range 0 to 254
      	 	    template_dat[y][x] = (byte) Fmath.max(0.0, Fmath.min(254.0, 128.0 + template_val * m_loglikelihood_gi2_dynamic_range_factor));
      	  }
	  }
	  }
	  DebugOutput.println("min_val: " + min_val + "   max_val: " + max_val);

	  GrayImage2 result_gi2 = new GrayImage2(template_dat);
	  return result_gi2;
	}

	// MAGNITUDE SCALING
	// scale the image magnitude to the given val 1..256
	public GrayImage2 scaleMagnitudeToVal(int val) {
		// Scales a deep copy so that the value ArrayUtils.minAndMaxValueIn2dArray reports as the
		// maximum becomes val. With a maximum of 200 and val 100, the factor is 0.5 and 150
		// becomes 75. Returns null when that maximum is 0. This image is not changed.
		int [] minmax = ArrayUtils.minAndMaxValueIn2dArray(data);

		if (minmax[1] == 0.0) {
			return null;
		}
		double scaling_factor = ((double)val)/minmax[1];
	  GrayImage2 gi2_copy = (GrayImage2) copy();
	  gi2_copy.multiply(scaling_factor);
	  return gi2_copy;	
	}

	/**
	 * Uses the same factor, but builds a new image: 255 pixels stay 255, and the others are
	 * truncated and capped at ceiling.
	 */
	public GrayImage2 scaleMagnitudeToValWithCeilingDiscount255(int val, int ceiling) {
		int [] minmax = ArrayUtils.minAndMaxValueIn2dArray(this.data);
    int w = getWidth();
    int h = getHeight();

		if (minmax[1] == 0) {
			return null;
		}
		double scaling_factor = ((double)val)/minmax[1];
     byte [][] data = getData();
     byte [][] res_data = new byte[h][w];
     int res;
     int intval;
	 for (int y = 0; y < m_i_height; y++) {
		for (int x = 0; x < m_i_width; x++) {
	    	intval = data[y][x] & 0xff; // Get the value without the sign
	    	if (intval == 255) {
	    		res_data[y][x] = (byte) 255;
	    		continue;
	    	}
			res = Fmath.min(ceiling, ((int)(intval * scaling_factor)));
			res_data[y][x] = (byte)(res & 0xff);
		}
	  }
	  return  new GrayImage2(res_data);
	
	}
	

	// Uses the template model data to compute a log-likelihood score of the
	// template at each location
	public static GrayImage2
		logLikelihoodTemplateMatch(GrayImage2 source_gi2,
			GrayImage2 template_gi2,
			BoundingBox region_bbox) {

		// Sizes the result to the whole region, one score per region pixel with the template
		// centred on it, and delegates to the four-argument overload.
		int template_width = template_gi2.getWidth();
		int template_height = template_gi2.getHeight();
		int result_w = (int) region_bbox.getWidth();
		int result_h = (int) region_bbox.getHeight();
	    GrayImage2 result_gi2 = new GrayImage2(result_w, result_h);
		return logLikelihoodTemplateMatch(
			source_gi2, template_gi2, region_bbox, result_gi2);

	}

    public static GrayImage2
		logLikelihoodTemplateMatch(
			GrayImage2 source_gi2,
			GrayImage2 template_gi2,
			BoundingBox region_bbox,
		    GrayImage2 result_gi2)
    {
	    int template_width = template_gi2.getWidth();
	    int template_height = template_gi2.getHeight();
	    double template_mean = 0.0;
	    double s_norm = 0.0;
	    double template_mean2 = 0.0;
	    int template_pixel_count = 0;
	    int template_hwidth = template_width / 2;
	    int template_hheight = template_height / 2;
	    int source_width = source_gi2.getWidth();
	    int source_height = source_gi2.getHeight();
	    int template_size = template_width * template_height;

	    int region_lx = (int) region_bbox.getUL_X();
	    int region_rx = (int) region_bbox.getLR_X();
	    int region_uy = (int) region_bbox.getUL_Y();
	    int region_ly = (int) region_bbox.getLR_Y();
	    int region_w = region_rx - region_lx;
	    int region_h = region_ly - region_uy;

	    double template_data;
	    double template_1m1_val; // -1 to 1 wide
	    double data_1m1_val;
	    int rx, sx, ty, tx, sy, ry;
	    double num, d_result, data_val, pval;
	    int result_val, template_samples;
	    int max_x_loc = 0;
	    int max_y_loc = 0;
	    double max_num = 0.0;

	    // traverse template over region
	    for (ry = 0, sy = region_uy -
	                 template_hheight;
					   ry < region_h;
					   ry++, sy++)
	    {
		    for (rx = 0, sx = region_lx  -
		                  template_hwidth;
					 rx < region_w; rx++, sx++)
		    {
			    num = 0.0;
				template_samples = 0;
				// Template rows and columns outside the source are skipped, as are template pixels
				// of 255.
				for (ty = 0; ty < template_height; ty++)
				{
					if (sy + ty < 0 || sy + ty >= source_height)
					{
						continue;
					}
					for (tx = 0; tx < template_width;  tx++)
					{
						if(sx + tx < 0 || sx + tx >= source_width)
						{
						    continue;
						}

						// 255 is treated as a don't care / background value
						template_data = template_gi2.get(tx ,ty);
						if (template_data < 255.0)
						{
							// Template and source values are both mapped from 0..255 to roughly
							// -2.54..2.56 by (v - 127) / factor, using the default factor of 50.
							// num sums their products.
							template_1m1_val =
							 (template_data - 127.0) /
							 m_loglikelihood_gi2_dynamic_range_factor;
							data_val = source_gi2.get(sx + tx, sy + ty);
							data_1m1_val = (data_val - 127.0) /
							 m_loglikelihood_gi2_dynamic_range_factor;
							pval = template_1m1_val * data_1m1_val;
							num += (template_1m1_val * data_1m1_val);
							template_samples++;
						}
					}
				}
				// Tracks the largest num only within 20 pixels of (113, 390). That value and its
				// location are only printed, after the loop.
				if (num > max_num
                    && Fmath.abs(rx - 113) < 20
                    && Fmath.abs(ry - 390) < 20) {
					max_num = num;
					max_x_loc = rx;
					max_y_loc = ry;
				}
		        // Converts the mean product back with the factor, offsets it by 128, and rounds
		        // and clamps it into 0..255. A mean product of 0.5 with a factor of 50 gives 153.
		        // A placement with no kept template pixel divides by zero and gives NaN here.
		        d_result = (num * m_loglikelihood_gi2_dynamic_range_factor / template_samples) + 128.0;
			    result_val = Fmath.max(0, Fmath.min(255,
			                                        Fmath.round(d_result)));
				if ((rx == 113 && ry == 390) || (rx == 114 && ry == 236)) {
					DebugOutput.println("(" + rx + ", " + ry +
					    " num: " + num +
						"  d_result: " + d_result + "  result_val: " + result_val);				    
			    }

				result_gi2.set(rx, ry, result_val);
			}
		}
		DebugOutput.println(" max_num: " + max_num + " at (" +  max_x_loc + ", " + max_y_loc + ")");
		return result_gi2;
	}


	/**
	 * Takes the per-pixel minimum of the unsigned values into a new image sized like gi2_a, so
	 * gi2_b must be at least that large. The print at (100, 100) is diagnostic output only.
	 */
	public static GrayImage2 minGI2Values(GrayImage2 gi2_a, GrayImage2 gi2_b) {
		int width = gi2_a.getWidth();
		int height = gi2_a.getHeight();
		GrayImage2 gi2_res = new GrayImage2(width, height);
        byte [][] a_data = gi2_a.getData();
        byte [][] b_data = gi2_b.getData();
        byte [][] res_data = gi2_res.getData();
        int a_val, b_val, res_val;
        for (int y=0; y < height; y++) {
        	for (int x=0; x < width; x++) {
        		a_val = a_data[y][x] & 0xff;
        		b_val = b_data[y][x] & 0xff;
        		res_val = Math.min(a_val,b_val);
        		if (x == 100 && y == 100) {
	        		DebugOutput.println("a_val: " + a_val +
	        			" b_val: " + b_val +  " res_val: " + res_val);
            	}

        		res_data[y][x] = (byte) res_val;
        }
      }
      return gi2_res;
	}

	/** Performs k-means clustering upon Images in this Vector.
	 * @param gi2_sample_vector is a Vector of GrayImage2 samples.
	 * @param n_clusters is the target number of clusters.
	 * @return A Vector of clusters.
	 */
	public static Vector kMeansClusterGI2s(Vector gi2_sample_vector,
									          	int n_clusters) {
       	// k-means over images. Distinct random samples become the starting centres. Assignment and
       	// centre recomputation then alternate while the total squared distance drops by more than
       	// error_tol (10.0), for at most 100 rounds. Only element 0 is type-checked.
       	GrayImage2[] cluster_array = new GrayImage2[n_clusters];
        int num_samples = gi2_sample_vector.size();
        int[] assignment_array = new int[num_samples];
        double error_tol = 10.0;

        // error check that the gi2_sample_vector is really consisting of GrayImage2s
       if (! (gi2_sample_vector.elementAt(0) instanceof GrayImage2)  ){

          DebugOutput.println(" the sample_vector does not consist" +
                                     " of GrayImage2s.  Try converting from " +
                                     "Bitmaps... ");
          return null;
       }

       // Begin with the cluster centers set to some randomly selected samples.
	   double ss_error;
       double last_ss_error;
	   int count = 0;
       randomlyInitializeClusterCenters(gi2_sample_vector, cluster_array);
       ss_error = assignSamplesToClusterCenters(gi2_sample_vector,
           cluster_array, assignment_array);
       // Starting last_ss_error a million above ss_error makes the first loop test pass, so at
       // least one refinement round always runs.
       last_ss_error = ss_error + 1000000.0;
	   // Iterate upon k-means estimation
       while ( (last_ss_error - ss_error) > error_tol &&  count++ < 100) {
        // Recompute the location of the cluster centers
       DebugOutput.println(count + " " + ss_error + " | ");
       last_ss_error = ss_error;
       readjustClusterCenters(gi2_sample_vector, cluster_array, assignment_array);
       ss_error = assignSamplesToClusterCenters(gi2_sample_vector,
           cluster_array, assignment_array);
      }

      // Return your Vector of clusters.
      Vector cc_vector = GI2ArrayToGI2Vector(cluster_array);
      // Centres left null for empty clusters are kept as null elements, in cluster order.
      return cc_vector;
	}


/** Moves cluster centers to the average of their data members.  If a cluster
  * has no data members, its center is set to null.
  * @param gi2_sample_vector Vector of GrayImage2 sample data.
  * @param cluster_array Current locations of GI2 cluster centers.
  * @param assignment_array Indicates to which cluster each sample belongs.
  * @return void Modifies the contents
  * of cluster_array.
  */
   public static void readjustClusterCenters(Vector gi2_sample_vector,
                                         GrayImage2[] cluster_array,
                                         int[] assignment_array) {

      // Size comes from sample 0, so every sample must be at least that large. For each cluster,
      // its members' pixels below 255 are averaged per position, and positions with no kept value
      // become 255. Samples assigned -1 belong to no cluster and are never counted. Cost is
      // clusters times samples times pixels.
      int n_samples = gi2_sample_vector.size();
      int k_clusters = cluster_array.length;
      int width = ((GrayImage2)gi2_sample_vector.elementAt(0)).getWidth();
      int height = ((GrayImage2)gi2_sample_vector.elementAt(0)).getHeight();
      long [][] summing_array = new long[height][width];
      int [][] sample_count_array = new int[height][width];
      int cluster_i;
      int sample_i;
      int x, y;
      int data_val;
      int num_samples_in_cc;

      for (cluster_i = 0; cluster_i < k_clusters; cluster_i++) {
         // The accumulators are reused for every cluster, so they are reset here each time.
         ArrayUtils.setArrayValues(summing_array, (long) 0);
         ArrayUtils.setArrayValues(sample_count_array, 0);
         num_samples_in_cc = 0;

         for (sample_i = 0; sample_i < n_samples; sample_i++) {
            if (assignment_array[sample_i] != cluster_i) continue;
            GrayImage2 sample_gi2 =
               (GrayImage2) gi2_sample_vector.elementAt(sample_i);
            num_samples_in_cc++;
            byte [][] data = sample_gi2.getData();

            // Add all samples' values that are not == 255  (white background)
            for (y = 0; y < height; y++) {
              for (x = 0; x < width; x++) {
                  data_val = data[y][x] & 0xff;
                  if (data_val < 255) 	{
                      summing_array[y][x] += (long)data_val;
                      sample_count_array[y][x]++;
                  }
                }
            }
         }
         // Now build a cluster_center GI2 out of this cluster's averaged summing_array data
         // But only if this cluster contains one or more samples
         if (num_samples_in_cc > 0) {
         	byte[][] ave_data = new byte[height][width];
         	for (y = 0; y < height; y++) {
	            for (x = 0; x < width; x++) {
	              if (sample_count_array[y][x] > 0) {
        	          ave_data[y][x] = (byte)((double)summing_array[y][x]/(double)sample_count_array[y][x]);
    	        	}
    	            else {
    	            	ave_data[y][x] = (byte) 255;
    	            }
        	    }		
            }
            GrayImage2 cluster_center_gi2 = new GrayImage2(ave_data);
            cluster_array[cluster_i] = cluster_center_gi2;
         }

         // If this cluster did not contain any samples, leave its center empty
         else {
         	DebugOutput.println("don't expect to see a null cluster center");
         	cluster_array[cluster_i] = null;
         }
      }
      return;
   }


/** For use in k-means clustering of GrayImage2s:  Each element in the
  * specified gi2_sample_vector is assigned to the nearest specified cluster
  * center.
  * @param gi2_sample_vector Vector of gi2_sample_vector.
  * @param cluster_array Current GrayImage2 cluster centers.
  * @param assignment_array The resulting set of assignments of
  * gi2_sample_vector to cluster centers.
  * @return double The sum of the squared pixel distance from each
  * gi2_sample_vector member to its closest cluster center.
  */
   public static double assignSamplesToClusterCenters(Vector gi2_sample_vector,
                                                      GrayImage2[] cluster_array,
                                                      int[] assignment_array) {

      // Null centres are skipped. Ties keep the lower cluster index because the test is strict. If
      // every centre is null, or no distance is below 1e9, the sample is assigned -1 and 1e9 is
      // added to the sum.
      int n_samples = gi2_sample_vector.size();
      int k_clusters = cluster_array.length;
      double best_dist;
      double this_dist;
      int best_cluster_i;
      double dist_sum = 0.0;

      for (int sample_i = 0; sample_i < n_samples; sample_i++) {

         GrayImage2 sample_gi2 = (GrayImage2) gi2_sample_vector.elementAt(sample_i);

         best_dist = 1000000000.0;
         best_cluster_i = -1;
         for (int cluster_i = 0; cluster_i < k_clusters; cluster_i++) {
                GrayImage2 cluster_center_gi2 = cluster_array[cluster_i];
                 if (cluster_center_gi2 == null) continue;
                 this_dist = sumSquaredPixelDistance(sample_gi2, cluster_center_gi2);
                 if (this_dist < best_dist) {
                      best_dist = this_dist;
                      best_cluster_i = cluster_i;
                 }
         }
         assignment_array[sample_i] = best_cluster_i;
         dist_sum += best_dist;
      }
      return dist_sum;
   }

	
	// Note that it only compares 'valid pixels' i.e. neither image should be equal to 255
	public static double sumSquaredPixelDistance(GrayImage2 gi2_a,
		                                          GrayImage2 gi2_b) {
		// Only positions where both values are below 255 count: (10, 20) adds 100, and (10, 255)
		// adds nothing. Size comes from gi2_a, so gi2_b must be at least that large.
		int width = gi2_a.getWidth();
		int height = gi2_a.getHeight();
		double this_pixel_dist;
		double sum_sq = 0.0;
		int val_a, val_b;

		byte[][] data_a = gi2_a.getData();
		byte[][] data_b = gi2_b.getData();

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				val_a = data_a[y][x] & 0xff;
				val_b = data_b[y][x] & 0xff;
				if (val_a < 255 && val_b < 255) {
					this_pixel_dist = Fmath.square(val_a - val_b);
					sum_sq += this_pixel_dist;
				}
			}
		}

		return sum_sq;
	}

	/** 
	 * Initializes cluster_array to copies of randomly selected, distinct
	 * GrayImage2 samples in gi2_sample_vector.
	 */
	public static void randomlyInitializeClusterCenters(Vector gi2_sample_vector,
                                                     GrayImage2[] cluster_array) {
      // Randomly select a sample as your initial cluster center
      int n_clusters = cluster_array.length;
      // Draws indices with java.util.Random until one not yet used turns up. That needs n_clusters
      // to be no more than n_samples, or the do-while never ends; with n_samples of 0, nextInt
      // throws IllegalArgumentException.
      int n_samples = gi2_sample_vector.size();
      // Filling with -1 means no sample is used yet, and -1 can never match a real sample index.
      int[] samples_used_array = new int[n_clusters];
      int this_cluster_initial_sample_i;
      Random random = new Random();

      //  Set the default value to indicate that your samples_used_array
      //  is not yet initialized.
      ArrayUtils.setArrayValues(samples_used_array, -1);

      // Begin the random selection of initial cluster center
      for (int cluster_i = 0; cluster_i < n_clusters; cluster_i++) {
          do {
          this_cluster_initial_sample_i = random.nextInt(n_samples);
        // Make sure we don't select the sample more than once
          }
          while (doesArrayContainValue(samples_used_array,
                                       this_cluster_initial_sample_i));

			 //Add the selected sample to your list and generate a copy,
			 //so that the original sample Vector is never modified.
			 samples_used_array[cluster_i] = this_cluster_initial_sample_i;
			 GrayImage2 sample_gi2 = (GrayImage2)
			                               gi2_sample_vector.elementAt(this_cluster_initial_sample_i);
			 // Each centre is a deep copy, so later centre recomputation never writes into a
			 // sample.
			 GrayImage2 sample_gi2_copy = (GrayImage2) sample_gi2.copy();
			 cluster_array[cluster_i] = sample_gi2_copy;
       }
   }

	/**
	   * Scans through specified int[] for the presence of the specified integer.
	   */
   public static boolean doesArrayContainValue(int[] array, int value) {
      int size = array.length;
      for (int i = 0; i < size; i++) {
         if (array[i] == value) return true;
      }
      return false;
   }


	/**
	   * Inserts all elements contained in cc_array into a Vector, which is
	   * returned.
	   */
	public static Vector GI2ArrayToGI2Vector(GrayImage2[] cc_array) {
      Vector gi2_vector = new Vector();
      // Keeps the array order, including any null entries.
      for (int i = 0; i < cc_array.length; i++) {
         gi2_vector.add(cc_array[i]);
      }
      return gi2_vector;
	 }


	public static Vector jiglBitmapVectorToGI2Vector(Vector bitmap_vector) {
      // A null input gives null. Each Bitmap is converted with convertToGreyscaleBitmap, and its
      // getJiglImage result is added as it is.
      if (bitmap_vector == null) return null;
      int n_bitmaps = bitmap_vector.size();
      Vector gi2_vector = new Vector();
      for (int i = 0; i < n_bitmaps; i++) {
   	      Bitmap bitmap = (Bitmap) bitmap_vector.elementAt(i);
   	      Bitmap gi2_bitmap = bitmap.convertToGreyscaleBitmap();
	      gi2_vector.add(gi2_bitmap.getJiglImage());
	  }
	  return gi2_vector;
	}


	public static Vector jiglBitmapVectorToSobelMagGI2Vector(Vector bitmap_vector) {
      if (bitmap_vector == null) return null;
      int n_bitmaps = bitmap_vector.size();
      Vector gi2_vector = new Vector();
      for (int i = 0; i < n_bitmaps; i++) {
   	      Bitmap bitmap = (Bitmap) bitmap_vector.elementAt(i);
   	      Bitmap gi2_bitmap = bitmap.convertToGreyscaleBitmap();
          GrayImage2 gi2 =  (GrayImage2) gi2_bitmap.getJiglImage();
          // Each greyscale image goes through sobelEdgeMagnitudeDiscount255 and then
          // localSmoothDiscount255. Pixels next to 255 come out of the edge map as 255, and the
          // smoothing keeps 255 wherever a neighbour holds it.
          GrayImage2 gi2_edge_mag = gi2.sobelEdgeMagnitudeDiscount255();
          GrayImage2 gi2_edge_mag_sm = gi2_edge_mag.localSmoothDiscount255();
	      gi2_vector.add(gi2_edge_mag_sm);
	  }
	  return gi2_vector;
	}


	/**
	 * Returns the pixels as a TYPE_BYTE_GRAY BufferedImage.
	 */
	public BufferedImage getBufferedImage() {
		m_cachedAwtImageSource = null;
		byte[] dataByteArray = getDataAs1dBytes();

		DataBuffer dataBuf = new DataBufferByte(dataByteArray, dataByteArray.length);

		// A MultiPixelPackedSampleModel with 8 bits per pixel holds one pixel per byte and reads
		// the row-major array from getDataAs1dBytes. setData then copies that raster into the
		// TYPE_BYTE_GRAY image.
		WritableRaster wr = Raster.createWritableRaster(new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, getWidth(), getHeight(), 8), dataBuf, null);			

		BufferedImage bufferedImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		bufferedImage.setData(wr);

		return bufferedImage;
	}

}
