package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;

import jigl.image.BinaryImage;

public class Bitmap
  extends GeometryDataObject
  implements IBoundingBox, ICutCopy, IStretch {

  /**
   * Carves the region under the binary mask out of this bitmap and
   * returns the first resulting part, or null if nothing could be carved.
   */
  public Bitmap carveRegionFromSourceBitmapMe(Bitmap binary_mask) {
    Bitmap cfMask=binary_mask;
    Bitmap source_bitmap=this;
    Bitmap result_bitmap=this;

    // A null mask returns null, and so does a null part list from cutCopyAux.
    if (binary_mask==null) {
      return null;
    }

    int mask_width = binary_mask.getWidth();
    int mask_height = binary_mask.getHeight();
    
      m_test_bitmap = this;

    DList dl_parts = source_bitmap.cutCopyAux(cfMask, false);
    if (dl_parts != null) {
      // When the mask carves more than one part, the count is logged and only the first part is
      // returned.
      if (dl_parts.size() == 1) {
        result_bitmap = (Bitmap) dl_parts.at(0);
      }
      else {
        DebugOutput.println("carveSourceBitmapRegion for " +
          toString() +
          " source_bitmap: " +
          source_bitmap.toString() +
          " carves into " +
          dl_parts.size() +
          " parts");
        result_bitmap = (Bitmap) dl_parts.at(0);
      }
    }
    else {
      DebugOutput.print("Bitmap.carveRegionFromSourceBitmapMe " +
        toString() +
        "  mask: ");
      binary_mask.describe();
      DebugOutput.print(" returns a null bitmap");
      return null;
    }
    return result_bitmap;
  }
  
  
  //////////////////////////////////////////////////////////////////////
  // BINARY MORPHOLOGY
  //////////////////////////////////////////////////////////////////////

  /**
   * Structuring element for binary morphology: a list of (dx, dy)
   * offsets relative to the center pixel, together with the bounding
   * box of those offsets.
   */
  public static class MorphKernel extends Object {
    protected int m_n_elements;
    protected int[] m_offsets; // interleaved [dx0, dy0, dx1, dy1, ...]
    protected BoundingBox m_bbox = null;
    protected MorphKernel m_rotatedKernel = null;

    public MorphKernel(int n_elements, int[] offsets) { 
      m_n_elements = n_elements;
      m_offsets = offsets;
      computeBoundingBox();
      
    }

    public void computeBoundingBox() {
      int lx = 0;
      int rx = 0;
      int ty = 0;
      int by = 0;
      int x;
      int y;

      for (int i = 0; i < m_n_elements; i++) {
        x = m_offsets[2 * i];
        y = m_offsets[(2 * i) + 1];
        if (x < lx) {
          lx = x;
        }
        if (x > rx) {
          rx = x;
        }
        if (y < ty) {
          ty = y;
        }
        if (y > by) {
          by = y;
        }
      }
      // The box starts at (0,0) and only grows, so it always contains the origin. erode and
      // binaryCorrelation rely on this: -UL_X and -UL_Y are never negative and LR_X, LR_Y never
      // below zero, so every offset lands inside the image. Example: the single offset (-1,0)
      // gives the box (-1,0)-(0,0).
      m_bbox = new BoundingBox((float) lx, (float) ty, (float) rx, (float) by);
    }
    
    public BoundingBox getBoundingBox() { return m_bbox; }
    public BoundingBox getBBox() { return m_bbox; }
    
    public int getUL_X() { return (Math.round(m_bbox.getUL_X())); }
    public int getUL_Y() { return (Math.round(m_bbox.getUL_Y())); }
    public int getLR_X() { return (Math.round(m_bbox.getLR_X())); }
    public int getLR_Y() { return (Math.round(m_bbox.getLR_Y())); }
    /**
     * Width and height are LR minus UL without adding one, so the 3x3 square reports 2 by 2.
     */
    public int getWidth() { return (getLR_X() - getUL_X()); }
    public int getHeight() { return (getLR_Y() - getUL_Y()); }
    
    /** Returns the kernel mirrored through its center; the result is cached. */
    public MorphKernel getRotatedKernel() {
      if (m_rotatedKernel != null) return(m_rotatedKernel);
      
      int[] offsets = new int[m_n_elements * 2];
      for (int i = 0; i < (m_n_elements * 2); i++) {
        offsets[i] = -(m_offsets[i]);
      }
      MorphKernel mirror = new MorphKernel(m_n_elements, offsets);
      m_rotatedKernel = mirror;
      // Each kernel caches the other as its mirror, so mirroring twice returns this same object.
      // The mirror of a CorrKernel is a plain MorphKernel and carries no weights or threshold.
      mirror.m_rotatedKernel = this;
      return(mirror);
    }
    
    public static MorphKernel createHorizontalRectangleMorphKernel() {
      int[] offsets = new int[2];

      // The centre is implicit, so this one-element kernel covers the centre and its left
      // neighbour.
      offsets[0] = -1;
      offsets[1] = 0;

      MorphKernel mk = new MorphKernel(1, offsets);
      return(mk);
    }    

    public static MorphKernel createHorizontalRectangleMorphKernel(int h) {
      // Offsets run from 1-center to h-center with the zero offset left out, since erode tests the
      // centre pixel itself. h=3 gives -1,1, and an even h=4 gives -1,1,2, which is one longer on
      // the right. h must be at least 1, and h=1 yields an empty kernel.
      int center = (h + 1) / 2;
      int[] offsets = new int[2 * (h - 1)];
      int offset;
      for (int i = 0, ii = 0; i < h; i++) {
        offset = i - center + 1;
        if (offset != 0) {
          offsets[ii++] = offset;
          offsets[ii++] = 0;
        }
      }
      MorphKernel mk = new MorphKernel((h - 1), offsets);
      return(mk);
    }
    
    public static MorphKernel createVerticalRectangleMorphKernel() {
      int[] offsets = new int[2];

      offsets[0] = 0;
      offsets[1] = -1;

      MorphKernel mk = new MorphKernel(1, offsets);
      return(mk);
    }    

    public static MorphKernel createVerticalRectangleMorphKernel(int v) {
      // Same layout as the horizontal builder, along y.
      int center = (v + 1) / 2;
      int[] offsets = new int[2 * (v - 1)];
      int offset;
      for (int i = 0, ii = 0; i < v; i++) {
        offset = i - center + 1;
        if (offset != 0) {
          offsets[ii++] = 0;
          offsets[ii++] = offset;
        }
      }
      MorphKernel mk = new MorphKernel((v - 1), offsets);
      return(mk);
    }
    
    public static MorphKernel createCrossMorphKernel() {
      /*
       * . 1 .
       * 1 0 1
       * . 1 .
       */

      int[] offsets = new int[8];
      offsets[0] = 0;
      offsets[1] = -1;
      offsets[2] = -1;
      offsets[3] = 0;
      offsets[4] = 1;
      offsets[5] = 0;
      offsets[6] = 0;
      offsets[7] = 1;

      MorphKernel mk = new MorphKernel(4, offsets);
      return(mk);
    }    

    public static MorphKernel createSquareMorphKernel() {
      /*
       * 1 1 1
       * 1 0 1
       * 1 1 1
       */

      int[] offsets = new int[16];
      offsets[0] = -1;
      offsets[1] = -1;
      offsets[2] = 0;
      offsets[3] = -1;
      offsets[4] = 1;
      offsets[5] = -1;
      offsets[6] = -1;
      offsets[7] = 0;

      offsets[8] = 1;
      offsets[9] = 0;
      offsets[10] = -1;
      offsets[11] = 1;
      offsets[12] = 0;
      offsets[13] = 1;
      offsets[14] = 1;
      offsets[15] = 1;

      MorphKernel mk = new MorphKernel(8, offsets);
      return(mk);
    }    
      
    public static MorphKernel createSquareMorphKernel(int size) {
      // Both axes run from 1-center to size-center with (0,0) left out, so size=3 gives the same
      // eight offsets as the fixed 3x3 square.
      int center = (size + 1) / 2;
      int offset_x, offset_y;
      int n = 0;
      int[] offsets = new int[2 * ((size * size) - 1)];
      for (int j = 0; j < size; j++) {
        offset_y = j - center + 1;
        for (int i = 0; i < size; i++) {
          offset_x = i - center + 1;
          if ((offset_y != 0) || (offset_x != 0)) {
            offsets[n++] = offset_x;
            offsets[n++] = offset_y;
          }
        }
      }
      MorphKernel mk = new MorphKernel(((size * size) - 1), offsets);
      return(mk);
    }    

    /** Scales a kernel size by factor, rounding, with a minimum of 2. */
    public static int scaleKernelSize(int size, float factor) {
      // Rounds half up for positive values and clamps below at 2. Size 7 with factor 0.5 gives 4,
      // and size 3 with factor 0.3 gives 1, which is raised to 2.
      size = (int) ((size * factor) + 0.5F);
      if (size < 2) {
        size = 2;
      }
      return (size);
    }

  }   

  /**
   * Weighted kernel for binary correlation: a pixel is set when the
   * weighted sum of the foreground pixels under the kernel exceeds
   * the threshold.
   */
  public static class CorrKernel extends MorphKernel {
    public int[] m_weights;
    public int m_threshold;

    public CorrKernel(int n_elements, int[] offsets, int[] weights, int threshold) {  
      super(n_elements, offsets);
      m_weights = weights;
      m_threshold = threshold;
    }

    public static CorrKernel createCrossCKernel() {
      /*
       * . 2 .
       * 2 4 2
       * . 2 .
       */

      int[] offsets = new int[10];
      int[] weights = new int[5];
      
      offsets[0] = 0;
      offsets[1] = -1;
      weights[0] = 2;

      offsets[2] = -1;
      offsets[3] = 0;
      weights[1] = 2;

      offsets[4] = 1;
      offsets[5] = 0;
      weights[2] = 2;

      offsets[6] = 0;
      offsets[7] = 1;
      weights[3] = 2;

      offsets[8] = 0;
      offsets[9] = 0;
      weights[4] = 4;

      // The sum must exceed 6. Centre plus two arms gives 8 and is set, and centre plus one arm
      // gives exactly 6 and is cleared. All four arms without the centre give 8 and are set.
      CorrKernel ck = new CorrKernel(5, offsets, weights, 6);
      return(ck);
    }    

    public static CorrKernel createSquareCorrKernel() {
      /*
       * 2 2 2
       * 2 8 2
       * 2 2 2
       */

      int[] offsets = new int[18];
      int[] weights = new int[9];
      
      offsets[0] = -1;
      offsets[1] = -1;
      weights[0] = 2;

      offsets[2] = 0;
      offsets[3] = -1;
      weights[1] = 2;

      offsets[4] = 1;
      offsets[5] = -1;
      weights[2] = 2;

      offsets[6] = -1;
      offsets[7] = 0;
      weights[3] = 2;

      offsets[8] = 1;
      offsets[9] = 0;
      weights[4] = 2;

      offsets[10] = -1;
      offsets[11] = 1;
      weights[5] = 2;

      offsets[12] = 0;
      offsets[13] = 1;
      weights[6] = 2;

      offsets[14] = 1;
      offsets[15] = 1;
      weights[7] = 2;

      offsets[16] = 0;
      offsets[17] = 0;
      weights[8] = 8;

      // The sum must exceed 12. Centre plus three neighbours gives 14 and is set, and centre plus
      // two gives 12 and is cleared. Without the centre, at least seven of the eight neighbours
      // are needed.
      CorrKernel ck = new CorrKernel(9, offsets, weights, 12);
      return(ck);
    }    

    public static CorrKernel createFastTexturedReductionKernel(int size) {
      int[] offsets = new int[size * 2];
      int[] weights = new int[size];
      
      for (int i = 0; i < size; i++) {
        offsets[2 * i] = i;
        offsets[(2 * i) + 1] = 0;
        weights[i] = 1;
      }
      
      // Weights of 1 and threshold 1 set a pixel when at least two of the size pixels starting at
      // it and running right are foreground.
      CorrKernel ck = new CorrKernel(size, offsets, weights, 1);
      // Replaces the computed box (0,0)-(size-1,0) with (0,0)-(size,size), so binaryCorrelation
      // scans only x < w-size and y < h-size, and the last size columns and rows of the result
      // stay 0.
      ck.m_bbox.setValues(0F, 0F, (float) size, (float) size);
      return(ck);
    }    

  }   

  /**
   * In-place binary erosion with the 3x3 square: a foreground pixel
   * stays only if all eight neighbours are foreground.  The one-pixel
   * border of the image becomes background.
   */
  public void erodeSquare() {
    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    // The result goes to a separate array so that pixels eroded in this pass do not affect their
    // neighbours. Java zero-fills it, so the one-pixel border ends up background.
    byte[][] binary_copy = new byte[h][w];
    for (int y = 1; y < (h - 1); y++) {
      for (int x = 1; x < (w - 1); x++) {
        // The centre must be exactly 1, while neighbours pass on any non-zero value.
        if (binary_data[y][x] == 1) {
          if ((binary_data[y-1][x-1] != 0) &&
            (binary_data[y][x-1] != 0) &&
            (binary_data[y+1][x-1] != 0) &&
            (binary_data[y-1][x] != 0) &&
            (binary_data[y+1][x] != 0) &&
            (binary_data[y-1][x+1] != 0) &&
            (binary_data[y][x+1] != 0) &&
            (binary_data[y+1][x+1] != 0)) {
            binary_copy[y][x] = (byte) 1;
          } else {
            binary_copy[y][x] = (byte) 0;
          }
        } else {
          binary_copy[y][x] = (byte) 0;
        }
      }      
    }
    binary_jigl_image.setData(binary_copy);
    resetCachedJiglAwtImage();
  }
  
  /**
   * In-place binary erosion with the cross: a foreground pixel stays
   * only if its four direct neighbours are foreground.
   */
  public void erodeCross() {
    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[h][w];
    for (int y = 1; y < (h - 1); y++) {
      for (int x = 1; x < (w - 1); x++) {
        if (binary_data[y][x] == 1) {
          if ((binary_data[y][x-1] != 0) &&
            (binary_data[y-1][x] != 0) &&
            (binary_data[y+1][x] != 0) &&
            (binary_data[y][x+1] != 0)) {
            binary_copy[y][x] = (byte) 1;
          } else {
            binary_copy[y][x] = (byte) 0;
          }
        } else {
          binary_copy[y][x] = (byte) 0;
        }
      }      
    }
    binary_jigl_image.setData(binary_copy);
    resetCachedJiglAwtImage();
  }
  
  public void erode(MorphKernel morph_kernel) {
    erode(morph_kernel, (byte) 1, (byte) 0);
  }
  
  public void erode(MorphKernel morph_kernel, byte foreground_pixel, byte background_pixel) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call erode on a Bitmap " + 
        toString() + 
        " which is not a jigl.image.BinaryImage");
      return;
    }
    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int kernel_i, kernel_i_inc, kernel_i_max;
    kernel_i_max = (morph_kernel.m_n_elements * 2); 
    int xx, yy;
    int[] mk_offset_table;
    mk_offset_table = morph_kernel.m_offsets;
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    // Decisions read only the unmodified binary_data. Cells outside the scanned range keep the
    // default 0.
    byte[][] binary_copy = new byte[h][w];
    
    // keep the kernel inside the image
    int xmin = -morph_kernel.getUL_X();
    int xmax = w - morph_kernel.getLR_X();
    int ymin = -morph_kernel.getUL_Y();
    int ymax = h - morph_kernel.getLR_Y();
    
    for (int y = ymin; y < ymax; y++) {
      for (int x = xmin; x < xmax; x++) {
        if (binary_data[y][x] == foreground_pixel) {
          binary_copy[y][x] = foreground_pixel; // assume hit unless broken
          kernel_i = 0;
          kernel_i_inc = 2;
          while (kernel_i < kernel_i_max) {
            yy = y + mk_offset_table[kernel_i + 1];
            xx = x + mk_offset_table[kernel_i];                
            // A neighbour counts as a miss only when it equals background_pixel; any other value
            // lets the pixel stay.
            if (binary_data[yy][xx] == background_pixel) { // miss                  
              binary_copy[y][x] = background_pixel;
              break;
            } 
            kernel_i += kernel_i_inc;
          }                                
        } else {
          binary_copy[y][x] = background_pixel;
        }
      }
    }
    binary_jigl_image.setData(binary_copy);
    binary_jigl_image.whitenBorder();
    resetCachedJiglAwtImage();
  }


   
  public void dilate(MorphKernel morph_kernel) {
    if (!(getJiglImage() instanceof BinaryImage)) { 
      DebugOutput.println("attempting to call dilate on a Bitmap " + 
        toString() + 
        " which is not a jigl.image.BinaryImage");
      return;
    }
    dilate(morph_kernel, (byte) 1, (byte) 0);
  }
  
  public void dilate(MorphKernel morph_kernel, byte foreground_pixel, byte background_pixel) {
    // a dilation is simply an erosion applied with the foreground and
    // background switched, using the mirrored kernel.

    erode(morph_kernel.getRotatedKernel(), background_pixel, foreground_pixel);
  }
  
  /** Morphological opening: erode and then dilate with the same kernel. */
  public void open(MorphKernel morph_kernel) {
    erode(morph_kernel);
    dilate(morph_kernel);
  }

  /** Morphological closing: dilate and then erode with the same kernel. */
  public void close(MorphKernel morph_kernel) {
    dilate(morph_kernel);
    erode(morph_kernel);
  }

  public static Bitmap m_test_bitmap;

  /**
   * Grows this bitmap inside the mask by repeated 3x3 dilation and
   * intersection with the mask until it no longer changes.
   */
  public Bitmap fillclip(Bitmap mask) {
    boolean sameImage = false;
    Bitmap im = duplicateBinaryBitmap();
    // Each pass dilates by one pixel in all eight directions and clips to mask. The loop stops on
    // the first pass that changes nothing, and the result never lies outside mask.
    MorphKernel k = MorphKernel.createSquareMorphKernel(3);
    do {
      Bitmap im_copy = im.duplicateBinaryBitmap();
      im.dilate(k);
      im = andBinaryBitmaps(im, mask);
      sameImage = im.sameBinaryBitmap(im_copy);
    } while (!sameImage);
    return(im);
  }  

  public void binaryCorrelation(CorrKernel corr_kernel) {
    if (!(getJiglImage() instanceof BinaryImage)) {
      DebugOutput.println("attempting to call binaryCorrelation on a Bitmap " + 
        toString() + 
        " which is not a jigl.image.BinaryImage");
      return;
    }

    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int kernel_i, kernel_i_inc, kernel_i_max, kernel_wi;
    kernel_i_max = (corr_kernel.m_n_elements * 2); 
    int[] ck_offsets = corr_kernel.m_offsets;
    int[] ck_weights = corr_kernel.m_weights;
    int ck_threshold = corr_kernel.m_threshold;
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] binary_copy = new byte[h][w];
    
    // keep the kernel inside the image
    int xmin = -corr_kernel.getUL_X();
    int xmax = w - corr_kernel.getLR_X();
    int ymin = -corr_kernel.getUL_Y();
    int ymax = h - corr_kernel.getLR_Y();
    int pixel_value;
    for (int y = ymin; y < ymax; y++) {
      for (int x = xmin; x < xmax; x++) {
        pixel_value = 0; // add up the weighted score
        kernel_i = 0;
        kernel_i_inc = 2;
        kernel_wi = 0;
        // Assumes pixel values of 0 and 1, so each foreground pixel adds its weight.
        while (kernel_i < kernel_i_max) {
          pixel_value +=
            (binary_data[y + ck_offsets[kernel_i + 1]][x + ck_offsets[kernel_i]] * ck_weights[kernel_wi]);
          kernel_i += kernel_i_inc;
          kernel_wi++;
        }                                
        // The test is strictly greater than the threshold.
        if (pixel_value > ck_threshold) {
          binary_copy[y][x] = 1;
        } else {
          binary_copy[y][x] = 0;
        }
      }
    }
    binary_jigl_image.setData(binary_copy);
    binary_jigl_image.whitenBorder();
    resetCachedJiglAwtImage();
  }

  public Bitmap dilateHorizontal(int distance) {
    if (!(getJiglImage() instanceof BinaryImage)) { 
      DebugOutput.println("attempting to call dilateHorizontal on a Bitmap " + 
        toString() + 
        " which is not a jigl.image.BinaryImage");
      return(null);
    }

    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] result_data = new byte[h][w];

    boolean im1_white_p;
    int xx, xx_terminate;
    
    for (int y = 1; y < (h - 1); y++) {
      // Column 0 is read only to set the starting state, so a run that begins at column 0 counts
      // as already entered.
      im1_white_p = (binary_data[y][0] == 0);
      for (int x = 1; x < (w - 1); x++) {
        if (im1_white_p) {
          if (binary_data[y][x] != 0) { // encountering foreground
            // Entering foreground at x marks x and the distance pixels to its left, clamped at
            // column 0. Example: with distance 2 and foreground at columns 5 and 6, this marks 3
            // to 5, column 6 is marked below, and 7 to 8 are marked when column 7 is background,
            // so the run grows by 2 on each side.
            xx_terminate = Fmath.max(0, (x - distance));
            for (xx = x; xx >= xx_terminate; xx--) {
              result_data[y][xx] = 1;
            }
            im1_white_p = false;
          }
        } else {
          if (binary_data[y][x] == 0) { // encountering background
            // Leaving foreground at x marks x through x+distance-1, which is distance pixels past
            // the run's last column, clamped at w-1. A run still open at column w-2 is not
            // extended right.
            xx_terminate = Fmath.min((w - 1), (x + distance - 1));
            for (xx = x; xx <= xx_terminate; xx++) {
              result_data[y][xx] = 1;
            }
            im1_white_p = true;
          } else {
            result_data[y][x] = 1;
          }
        }
      }
    }
    BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
    result_binary_jigl_image.whitenBorder();
    // The result is a new bitmap at the same position; this bitmap's data is only read.
    Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
    return(result_bitmap);
  }    

  public Bitmap horizWhitespaceRuns(int target_run_length) {
    if (!(getJiglImage() instanceof BinaryImage)) { 
      DebugOutput.println("attempting to call horizWhitespaceRuns on a Bitmap " + 
        toString() + 
        " which is not a jigl.image.BinaryImage");
      return(null);
    }

    BinaryImage binary_jigl_image = (BinaryImage) getJiglImage();
    byte[][] binary_data = binary_jigl_image.getData();
    int w = binary_jigl_image.X();
    int h = binary_jigl_image.Y();
    byte[][] result_data = new byte[h][w];

    boolean b_running;
    int run_start_x;
    
    // Rows 0 and h-1 and columns 0 and w-1 are never scanned, so a run touching the left edge is
    // counted from column 1.
    for (int y = 1; y < (h - 1); y++) {
      b_running = false;
      run_start_x = 1;
      int x = 1;
      for (; x < (w - 1); x++) {
        if (b_running == false) { // not running
          if (binary_data[y][x] == 0) { // white, start up run
            run_start_x = x;
            result_data[y][x] = 0;
            b_running = true;
          } else { // black, continue not running
            result_data[y][x] = 0;
          }
        } else { // running
          if (binary_data[y][x] == 1) { // running and encoutered black
            // The run covers run_start_x to x-1, so its length is x - run_start_x. Example: with
            // target 3, white at columns 2 to 4 and black at 5 gives 3, and columns 2 to 4 are
            // marked. Only a value of exactly 1 ends a run.
            if ((x - run_start_x) >= target_run_length) {
              // run is long enough
              for (int xx = run_start_x; xx < x; xx++) {
                result_data[y][xx] = 1;
              }
            } else { // run is not long enough
              result_data[y][x] = 0;
            }
            b_running = false;
          } else { // running and encountering white
            result_data[y][x] = 0;
          }
        }
      }
      // A run still open at the end of the row is measured with x = w-1, so it covers run_start_x
      // to w-2.
      if (b_running) {
        if ((x - run_start_x) >= target_run_length) {
          // run is long enough
          for (int xx = run_start_x; xx < x; xx++) {
            result_data[y][xx] = 1;
          }
        } else { // run is not long enough
          result_data[y][x] = 0;
        }
      }
    }
    BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
    result_binary_jigl_image.whitenBorder();
    Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
    return(result_bitmap);
  }    

}
