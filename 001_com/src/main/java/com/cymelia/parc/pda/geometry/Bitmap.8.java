package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Image;
import java.util.Enumeration;

import jigl.image.BinaryImage;

/** Bitmap is a wrapper class for a binary or grayscale image data object.
 * This version wraps a jigl.image.Image.
 */
public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch {

  // static data
  public static int m_carve_dilation_radius = 0;

  /**
   * -1 means no position has been set.
   */
  protected float m_f_x = -1;     ///< starting horizontal screen position for image
  protected float m_f_y = -1;     ///< starting vertical screen position for image

  /**
   * Inverting before and after makes the scaling work on darkness rather than brightness. The
   * result is a new Bitmap at the same position.
   */
  public Bitmap scaleGrayscaleDarknessIntensityMagnitudeToValue(int val) {
    Bitmap greyscale_bitmap = convertToGreyscaleBitmap();
    Bitmap greyscale_bitmap_inverted = greyscale_bitmap.invertIntensityValues();
    GrayImage2 gi2 = (GrayImage2)greyscale_bitmap_inverted.getJiglImage();
    GrayImage2 new_gi2 = gi2.scaleMagnitudeToVal(val);
    new_gi2.invertGreyValues();
    return new Bitmap(new_gi2,getX(),getY());
  }

  public Bitmap makeBinaryBitmapOfAlphaPlane() {
    jigl.image.Image jigl_image = getJiglImage();
    // A binary image is returned as this same object, with its transparency flag changed. Alpha
    // images give a new bitmap, and any other type gives null.
    if (jigl_image instanceof BinaryImage) {
      setBackgroundTransparent(true);
      return this;
    }
    else if (jigl_image instanceof AlphaColorImage2) {
      AlphaColorImage2 jiglusc = (AlphaColorImage2)jigl_image;
      BinaryImage jigl_binary_image = jiglusc.getAlphaAsBinaryImage(1);
      Bitmap new_bitmap = new Bitmap(jigl_binary_image,m_f_x,m_f_y);
      new_bitmap.setBackgroundTransparent(true);
      return new_bitmap;
    }
    else if (jigl_image instanceof AlphaGrayImage) {
      AlphaGrayImage jiglusc = (AlphaGrayImage)jigl_image;
      BinaryImage jigl_binary_image = jiglusc.getAlphaAsBinaryImage(1);
      Bitmap new_bitmap = new Bitmap(jigl_binary_image,m_f_x,m_f_y);
      new_bitmap.setBackgroundTransparent(true);
      return new_bitmap;
    }
    else {
      DebugOutput.println("sorry, can only deal with color or grey images for now in getBinaryMapOfAlphaPlane"); 
    }
    return null;
  }

  final void thresholdByteArrayInPlace(byte[] grey_array, int threshold_value) {
    for (int i = grey_array.length - 1; i >= 0; i--) {
      // Masking with 0xff reads each byte as 0..255. Values at or above threshold_value become 0
      // and darker values become 1, e.g. with 128, 200 gives 0 and 50 gives 1.
      grey_array[i] = (byte)(((int)(grey_array[i] & 0xff) >= threshold_value) ? 0 : 1);
    }
  }

  final void make1d(byte in[][], byte out[], int w, int h) {
    int i_x;
    int i_y;
    int i = 0;
    for(i_y = 0; i_y < h; i_y++) {
      for(i_x = 0; i_x < w; i_x++) {
        out[i++] = in[i_y][i_x];
      }
    }
  }

  public static byte[] makeByteArray1d(byte in[][], int w, int h) {
    int i_x;
    int i_y;
    byte[] out = new byte[w*h];
    int i = 0;
    for(i_y = 0; i_y < h; i_y++) {
      for(i_x = 0; i_x < w; i_x++) {
        out[i++] = in[i_y][i_x];
      }
    }
    return out;
  }

  public static byte[] makeByteArray1d(byte in[][]) {
    int i_x;
    int i_y;
    // An empty outer array gives an empty result. Every row is taken to be as long as row 0.
    if (in.length == 0) {
      byte[] out = new byte[0];
      return out;
    }
    int h = in.length;
    int w = in[0].length;
    byte[] out = new byte[w*h];
    int i = 0;
    for(i_y = 0; i_y < h; i_y++) {
      for(i_x = 0; i_x < w; i_x++) {
        out[i++] = in[i_y][i_x];
      }
    }
    return out;
  }

  public static byte[][] makeByteArray2d(byte a[], int w, int h) {
    int i_x;
    int i_y;
    byte[][] b = new byte[h][w];
    int i = 0;
    for(i_y = 0; i_y < h; i_y++) {
      for(i_x = 0; i_x < w; i_x++) {
        b[i_y][i_x] = a[i++];
      }
    }
    return b;
  }

  public static byte[] makeByteArray1d(byte in[][], int padding) {
    int in_height = in.length;
    // Reads in[0], so an empty array throws ArrayIndexOutOfBoundsException.
    int in_width = in[0].length;
    int out_width = in_width + padding * 2;
    int out_height = in_height + padding * 2;
    byte[] out = new byte[out_width*out_height];
    int i_y;
    for(i_y = 0; i_y < in_height; i_y++) {
      int i_x;
      // Start of input row i_y inside the padded output. For a 3x2 input with padding 1 the output
      // is 5x4 and row 0 starts at index 6.
      int i = (i_y + padding) * out_width + padding;
      for(i_x = 0; i_x < in_width; i_x++) {
        out[i++] = in[i_y][i_x];
      }
    }
    return out;
  }

  public static byte[] makeByteArray1dInvert(byte in[][], int padding) {
    int in_height = in.length;
    int in_width = in[0].length;
    int out_width = in_width + padding * 2;
    int out_height = in_height + padding * 2;
    byte[] out = new byte[out_width*out_height];
    int i_y;
    for(i_y = 0; i_y < in_height; i_y++) {
      int i_x;
      int i = (i_y + padding) * out_width + padding;
      for(i_x = 0; i_x < in_width; i_x++) {
        // 1 - v inverts only 0/1 data; other values give other results.
        out[i++] = (byte)(1 - in[i_y][i_x]);
      }
    }
    return out;
  }

  public static byte[] padByteArray1d(byte in[], int i_width, int i_height, int padding) {
    int out_width = i_width + padding * 2;
    int out_height = i_height + padding * 2;
    byte out[] = new byte[out_width*out_height];
    int i_x;
    int i_y;
    for(i_y = 0; i_y < i_height; i_y++) {
      int i_out = (i_y + padding) * out_width + padding;
      int i_in = i_y * i_width;
      for(i_x = 0; i_x < i_width; i_x++) {
        out[i_out++] = in[i_in++];
      }
    }
    return out;
  }

  public static byte[][] makeByteArray2d(byte a[], int padded_width, int padded_height, int padding_width) {
    // Undoes the padding, e.g. a padded width of 5 with padding 1 gives 3.
    int out_width = padded_width - padding_width * 2;
    int out_height = padded_height - padding_width * 2;
    byte[][] out = new byte[out_height][out_width];
    int i = 0;
    int i_y;
    for(i_y = 0; i_y < out_height; i_y++) {
      int i_x;
      i = (i_y + padding_width) * padded_width + padding_width;
      for(i_x = 0; i_x < out_width; i_x++) {
        out[i_y][i_x] = a[i++];
      }
    }
    return out;
  }

  public static byte[][] makeByteArray2dInvert(byte a[], int padded_width, int padded_height, int padding_width) {
    int out_width = padded_width - padding_width * 2;
    int out_height = padded_height - padding_width * 2;
    byte[][] out = new byte[out_height][out_width];
    int i = 0;
    int i_y;
    for(i_y = 0; i_y < out_height; i_y++) {
      int i_x;
      i = (i_y + padding_width) * padded_width + padding_width;
      for(i_x = 0; i_x < out_width; i_x++) {
        out[i_y][i_x] = (byte)(1 - a[i++]);
      }
    }
    return out;
  }

  final void make1dInvert(byte in[][], int out[], int w, int h) {
    int i_x;
    int i_y;
    int i = 0;
    for(i_y = 0; i_y < h; i_y++) {
      for(i_x = 0; i_x < w; i_x++) {
        // Zero becomes 1 and any non-zero value becomes 0.
        if (in[i_y][i_x] == 0) {
          out[i++] = 1;
        }
        else {
          out[i++] = 0;
        }
      }
    }
  }

  final void binaryInvert(byte a[]) {
      int i = a.length;
      while (--i >= 0) {
        if (a[i] == 0) {  
          a[i] = 1;
        }
        else {
          a[i] = 0;
        }
      }
  }

  final void greyInvert(byte a[]) {
    for(int i = a.length-1; i >= 0; i--) {
      // -1 - v flips every bit, so an unsigned value v becomes 255 - v, e.g. 16 becomes 239.
      a[i] = (byte)(-1 - a[i]);
    }
  }

  final void arrNotZerop(byte a[]) {
      for(int i = a.length-1; i >= 0; i--) {
        // Normalises any non-zero byte to 1.
        a[i] = (byte)((a[i] != 0) ? 1 : 0 );
      }
  }

  final void arrCopy(byte a[], byte b[]) {
    System.arraycopy(a, 0, b, 0, a.length);
  }

  final void arrCopyUniformPad(byte a[], byte b[], int w, int h, int pad) {
    // wb is the padded row width. yb starts at wb * pad to skip the top padding rows, so b must
    // already be laid out at (w + 2*pad) per row.
    int xa, ya, xb, yb, ylim = w * h, wb = pad + w + pad;
    for(ya = 0, yb = wb * pad; ya < ylim; ya += w, yb += wb) {
      for(xa = 0, xb = pad; xa < w; xa++, xb++) {
        b[yb + xb] = a[ya + xa];
      }
    }
  }

  final void arrSetVal(byte a[], byte val) {
    for(int i = a.length-1; i >= 0; i--) {
      a[i] = val;
    }
  }

  final void arrDilate(byte a[], int w, int h, int val, int rad) {
    dilate(a, w, h, (byte)val, rad);
  }

  void dilate(byte in[], int width, int height, byte val, int radius) {
    // The default queue length is the pixel count plus 64.
    dilate(in, width, height, val, radius, in.length + 64);
  }

  /**
   * Grows regions of pixels equal to val by one ring of 8-connected neighbours per pass, radius
   * passes in all. Each pass first queues every non-val neighbour of a val pixel and only writes
   * them after the scan, so pixels added in a pass do not seed more growth in that same pass.
   */
  void dilate(byte in[], int width, int height, byte val, int radius, int fifo_length) {
    int p, r, i, q, fo, fi, len;
    int offsetLUT[] = makeOffsetLUT(width);
    len = in.length;
    int fifo[] = new int[fifo_length];
    for(r = radius; r > 0; r--) {
         for(fi = 0, fo = 0, p = 0; p < len; p++) {
        if(in[p] == val) {
          for(i = 0; i < 8; i++) {
            q = p + offsetLUT[i];
            try {
              if(in[q] != val) {
                // The same neighbour can be queued once for each val pixel beside it, so the queue
                // may need more entries than the array has pixels.
                fifo[fi++] = q;
              }
            }
            catch (ArrayIndexOutOfBoundsException e) {
              // When the queue fills up, the whole dilation is run again on the same array with a
              // queue 1.5 times longer, e.g. 1000 entries becomes 1500.
              DebugOutput.println("fifo of length "+fifo_length+" overflow, had to try again with a bigger one " + fifo_length*1.5f);
              dilate(in, width, height, val, radius, (int)(fifo_length*1.5f));
              return;
            }
          }
        }
      }
      while(fo < fi) {
        try {
          in[fifo[fo++]] = val;
        }
        catch (ArrayIndexOutOfBoundsException e) {
          DebugOutput.println("fifo of length "+fifo_length+" overflow, had to try again with a bigger one " + fifo_length*1.5f);
          dilate(in, width, height, val, radius, (int)(fifo_length*1.5f));
          return;
        }
      }
    }
  }

  /** return a binary bitmap object with the width and height of im 
   * holding this bitmap's pixels padded with zeros and with the (0,0)
   * corner placed in the same 2-D position as this is at present.
   * If this is not currently a binary bitmap then return null
   */
  public Bitmap padTo(Bitmap im) {
    // im must wrap a BinaryImage, otherwise the cast throws ClassCastException before any null
    // return.
    BinaryImage binary_jigl_image = (BinaryImage)im.getJiglImage();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    return padTo(w,h);
  }

  /** return a binary bitmap object with the width and height specified
   *  holding this bitmap's pixels padded with zeros and with the (0,0)
   *  corner placed in the same 2-D position as this is at present.
   *  If this is not currently a binary bitmap then return null
   */
  public Bitmap padTo(int width, int height) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call padTo on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[height][width];
    int y;
    int x;
    // If the target is smaller than this image, only the overlapping top-left part is kept.
    for (y = 0; y < h && y < height; y++) {
      for (x = 0; x < w && x < width; x++) {
        binary_copy[y][x] =  binary_data[y][x];
      }
      for (x = w; x < width; x++) {
        binary_copy[y][x] = 0;
      }
    }
    for (y = h; y < height; y++) {
      for (x = 0; x < width; x++) {
        binary_copy[y][x] = 0;
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(width,height,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }

  /** return a binary bitmap object with width and height expanded by 2.
   * Returns null if this is not currently a binary bitmap.
   */
  public Bitmap expand2() {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call expand2 on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[h*2][w*2];
    int y;
    int x;
    int xx;
    int yy;
    // Loops stop two short of h and w, so the last two source rows and columns are never copied
    // and the bottom and right of the result stay zero.
    for (y = 0; y < h - 2; y++) {
      for (x = 0; x < w - 2; x++) {
	yy = 2*y;
	xx = 2*x;
	binary_copy[yy][xx] = binary_copy[yy][xx+1] = binary_copy[yy+1][xx] = binary_copy[yy+1][xx+1] = binary_data[y][x];
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(w*2,h*2,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }

  /** return a binary bitmap object with the width and height of im
   * in which each pixel of this is expanded into a power-of-two sized
   * tile, the remainder being filled with zeros.  If this is not currently
   * a binary bitmap then return null
   */
  public Bitmap expandAndPadTo(Bitmap im) {
    // im must wrap a BinaryImage, otherwise the cast throws ClassCastException.
    BinaryImage binary_jigl_image = (BinaryImage)im.getJiglImage();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    return expandAndPadTo(w,h);
  }

  /** return a binary bitmap object with the width and height specified
   * in which each pixel of this is expanded into a power-of-two sized
   * tile, the remainder being filled with zeros.  If this is not currently
   * a binary bitmap then return null
   */
  public Bitmap expandAndPadTo(int width, int height) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call padTo on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[height][width];
    int y;
    int x;
    int y_min;
    int y_max;
    int yy;
    int x_min;
    int x_max;
    int xx;
    int tile_width = width / w;
    // If width is less than w, tile_width is 0, the log is negative infinity and the result is 0,
    // so nothing is copied and the output stays all zero. For width 100 and w 30 the ratio 3
    // rounds down to a tile of 2. A w of 0 throws ArithmeticException.
    tile_width = (int)Math.round(Math.pow(2.0,Math.floor(Math.log(tile_width)/Math.log(2.0))));  //largest power of two not exceeding width / w
    int tile_height = height / h;
    tile_height = (int)Math.round(Math.pow(2.0,Math.floor(Math.log(tile_height)/Math.log(2.0)))); //largest power of two not exceeding height / h
    byte pixel;
    for (y = 0; y < h; y++) {  
      y_min = y * tile_height;
      y_max = y_min + tile_height;
      for (x = 0; x < w; x++) {  
	x_min = x * tile_width;
	x_max = x_min + tile_width;
	pixel = binary_data[y][x];
	for (yy = y_min; yy < y_max; yy++) {
	  for (xx = x_min; xx < x_max; xx++) {
	    binary_copy[yy][xx] = pixel;
	  }
	}
      }
    }
    // Java zero-initialises new arrays, so these loops only restate the right and bottom padding
    // as zero.
    for (y = 0; y < h && y < height; y++) {
      for (x = w * tile_width; x < width; x++) {
	binary_copy[y][x] = 0;
      }
    }
    for (y = h * tile_height; y < height; y++) {
      for (x = 0; x < width; x++) {
	binary_copy[y][x] = 0;
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(width,height,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }

  /** 
   * reduces width and height by the kernel's size; an output pixel is set
   * once the sum of the kernel-selected input pixels reaches the kernel's threshold.
   * Returns null if this is not currently a binary bitmap.
   */
  public Bitmap fastTextureReduction(CorrKernel ck) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call fastTextureReduction on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    int ckwidth = ck.getWidth();  
    int ckheight = ck.getHeight();
    int ckxmin = (int)ck.getUL_X();
    int ckymin = (int)ck.getUL_Y();
    int cknum = ck.m_n_elements;
    int[] ckoffsets = ck.m_offsets;
    int ckthreshold = ck.m_threshold;
    // Integer division drops any partial block at the right and bottom edges.
    byte[][] binary_copy = new byte[h/ckheight][w/ckwidth];
    int y;
    int x;
    int xx;
    int yy;
    byte pixel;
    int sum;

    for (y = 0; y < h/ckheight; y++) {
      for (x = 0; x < w/ckwidth; x++) {
	// Top-left of the source block for output pixel (x, y), shifted by the kernel's upper-left
	// corner. Kernel offsets must keep every read inside the source.
	xx = ckwidth*x - ckxmin;
	yy = ckheight*y - ckymin;
        pixel = 0;
        sum = 0;
        // Offsets are stored as interleaved (x, y) pairs, so m_n_elements counts ints and k steps
        // by 2. The sum stops at the first point where it reaches the threshold.
        for (int k = 0; k < cknum; k+=2) {
          sum += binary_data[yy+ckoffsets[k+1]][xx+ckoffsets[k]];
          if (sum >= ckthreshold) {
            pixel = 1;
            break;
          }
        }
        binary_copy[y][x] = pixel;
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(w/ckwidth,h/ckheight,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }

  /** reduce width and height by 2 given a threshold min pixel value that must be in the vicinity
   *  to set a binary 1.  Return null if this is not currently a binary bitmap.
   */
  public Bitmap thresholdReduce2(int threshold) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call thresholdReduction2 on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[h/2][w/2];
    int y;
    int x;
    int xx;
    int yy;
    int value;
    // Sums the 2x2 block at source rows 2y..2y+1 and columns 2x..2x+1, giving 0..4, and sets 1
    // when the sum is at least threshold. The loops stop two short, so the last two output rows
    // and columns stay 0.
    for (y = 0; y < h/2 - 2; y++) {
      for (x = 0; x < w/2 - 2; x++) {
	yy = 2*y+1;
	xx = 2*x+1;
	value = binary_data[yy][xx] + binary_data[yy-1][xx] + binary_data[yy][xx-1] + binary_data[yy-1][xx-1];
	if (value >= threshold) {
	  binary_copy[y][x] = 1;
	}
	else {
	  binary_copy[y][x] = 0;
	}
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(w/2,h/2,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }


  /** reduce width and height by 2 given a threshold min pixel value that must be in the vicinity
   * to set a binary 1. Return null if this is not currently a binary bitmap.
   */
  public Bitmap thresholdReduction(int threshold) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call thresholdReduction() on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
      return null;
    }
    BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[h/2][w/2];
    int y;
    int x;
    int xx;
    int yy;
    float value;
    for (y = 0; y < h/2 - 2; y++) {
      for (x = 0; x < w/2 - 2; x++) {
	binary_copy[y][x] = 0;
	yy = 2*y+1;
	xx = 2*x+1;
	// Sums the 3x3 neighbourhood centred on source pixel (2y+1, 2x+1), giving 0..9. Unlike
	// thresholdReduce2, the sum must strictly exceed threshold.
	value = binary_data[yy][xx] + binary_data[yy-1][xx] + binary_data[yy+1][xx] + binary_data[yy][xx-1] + binary_data[yy][xx+1] + binary_data[yy-1][xx-1] + binary_data[yy+1][xx+1] + binary_data[yy+1][xx-1] + binary_data[yy-1][xx+1];
	if (value > threshold) {
	  binary_copy[y][x] = 1;
	}
      }
    }
    BinaryImage new_binary_jigl_image = new BinaryImage(w/2,h/2,binary_copy);
    return new Bitmap(new_binary_jigl_image,m_f_x,m_f_y);
  }

  /** offsets of the 8 neighbours of a pixel in a row-major array of width w */
  int[] makeOffsetLUT(int w) {
    int lt[] = new int[8];
    lt[0] = 1;
    lt[1] = 1 - w;
    lt[2] = -w;
    lt[3] = -1 - w;
    lt[4] = -1;
    lt[5] = -1 + w;
    lt[6] = w;
    lt[7] = 1 + w;
    return lt;
  }

  /** carves a region out of source_bitmap using this as the mask.
   *  If the carving yields several parts, the first one is returned;
   *  null is returned if nothing could be carved.
   */
  public Bitmap carveSourceBitmapRegionFromMeBinary(Bitmap source_bitmap) {
    Bitmap cfMask = this;
    DList dl_parts = source_bitmap.cutCopyAux(cfMask,false);
    // With several parts only the first is returned; the count is only logged.
    if(dl_parts != null) {
      if (dl_parts.size() == 1) {
        Bitmap result_bitmap = (Bitmap)dl_parts.at(0);
        return result_bitmap;
      }
      else {
        DebugOutput.println("carveSourceBitmapRegion for "+ toString() + " source_bitmap: " + source_bitmap.toString() + 
                           " carves into " + dl_parts.size()+" parts"); 
        Bitmap result_bitmap = (Bitmap)dl_parts.at(0);
        return result_bitmap;
      }
    }
    return null;
  }

  public DList carveSourceBitmapMeAccordingToMasks(DList binary_mask_list) {
    DList carved_bitmap_list = new DList();
    for (Enumeration iterator = binary_mask_list.elements(); iterator.hasMoreElements();) {
      Bitmap mask =  (Bitmap)iterator.nextElement();
      // One entry per mask, in mask order.
      carved_bitmap_list.add(carveRegionFromSourceBitmapMe(mask));
    }
    return carved_bitmap_list;
  }

  // static setting functions

  public static void setCarveDilationRadius(int val) { m_carve_dilation_radius = val; }

}
