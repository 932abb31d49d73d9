package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import jigl.image.ROI;

/**
 * Pixels are packed ARGB ints in row-major order, with pixel (x, y) at index y*width + x.
 */
public class AlphaColorImage2 implements jigl.image.Image, java.io.Serializable {

  protected int m_i_pixels[];
  protected int m_i_width;
  protected int m_i_height;

  /**
   * Not serialized. Several methods that edit pixels set it to null so a stale AWT image source is
   * not reused.
   */
  protected transient java.awt.image.MemoryImageSource m_cachedAwtImageSource = null;


  /////////////////////////////////////////

  public void replacePixelValueWithAnother(int old_value, int to_value) {
    boolean     b_changed = false;

    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];

      if (i_value == old_value) {
        m_i_pixels[i] = to_value;
      }
    }
  }

  /**
   * Places mask pixel (0,0) at (x_offset, y_offset) in this image. A negative offset skips that
   * many leading mask rows or columns. Only mask bytes equal to exactly 1 are painted; other
   * nonzero values are ignored.
   */
  public void writePixelsInMask(jigl.image.BinaryImage binary_image,
                                int x_offset, int y_offset, int to_int_color)
  {
    int         bin_image_width  = binary_image.getWidth();
    int         aci_image_width  = this.getWidth();

    byte        bin_data[][] = binary_image.getData();

    int         aci_x_start, bin_x_start, aci_y_start, bin_y_start;
    if (x_offset >= 0) {
      aci_x_start = x_offset;
      bin_x_start = 0;
    } else {
      aci_x_start = 0;
      bin_x_start = -x_offset;
    }
    if (y_offset >= 0) {
      aci_y_start = y_offset;
      bin_y_start = 0;
    } else {
      aci_y_start = 0;
      bin_y_start = -y_offset;
    }

    // For non-negative offsets, painting stops at this image's right and bottom edges.
    int         aci_x_stop = Fmath.min(aci_image_width  - 1,
                                       aci_x_start + bin_image_width  - 1);
    int         aci_y_stop = Fmath.min(this.getHeight() - 1,
                                       aci_y_start + binary_image.getHeight() - 1);

    int         aci_y, bin_y, aci_x, bin_x;

    for(aci_y=aci_y_start, bin_y=bin_y_start;
        aci_y <= aci_y_stop;
        aci_y++, bin_y++)
    {
      for(aci_x=aci_x_start, bin_x=bin_x_start;
          aci_x <= aci_x_stop;
          aci_x++, bin_x++)
      {
        if (bin_data[bin_y][bin_x] == ((byte) 1)) {
          m_i_pixels[aci_y*aci_image_width + aci_x] = to_int_color;
        }
      }
    }
  }

  /**
   * The box corners are truncated to int and both corners are inclusive. The box must lie inside
   * the image, or the array index goes out of range. With b_fill false, a one-pixel outline is
   * drawn.
   */
  public void renderPixelsInBBox(IBoundingBox ibbox, boolean b_fill, int to_argb)
  {
    int         ul_x = (int) ibbox.getUL_X();
    int         ul_y = (int) ibbox.getUL_Y();
    int         lr_x = (int) ibbox.getLR_X();
    int         lr_y = (int) ibbox.getLR_Y();

    int         x, y;

    if (b_fill) {
      for(y=ul_y; y<=lr_y; y++) {
        for(x=ul_x; x<=lr_x; x++) {
          m_i_pixels[y*m_i_width + x] = to_argb;
        }
      }
    } else {
      for(y=ul_y; y<=lr_y; y++) {
        m_i_pixels[y*m_i_width +  ul_x] = to_argb;
        m_i_pixels[y*m_i_width +  lr_x] = to_argb;
      }
      for(x=ul_x; x<=lr_x; x++) {
        m_i_pixels[ul_y*m_i_width + x] = to_argb;
        m_i_pixels[lr_y*m_i_width + x] = to_argb;
      }
    }
  }


  public boolean detectAnyPixelWithColor(int target_int_value) {
    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];

      if (i_value == target_int_value) {
        return true;
      }
    }
    return false;
  }

  /**
   * A pixel is replaced only if some change sample is strictly closer than every keep sample, so
   * ties keep the pixel. Samples are float[3] in the same space as rgbToHSL's output. Distance is
   * a weighted squared difference per component. Alpha takes no part in the comparison, but the
   * replacement overwrites all 32 bits.
   */
  public void changePixelsByNearNeighborInHSLSpace(java.util.List keep_samples,
                                                   java.util.List change_samples,
                                                   float hsl_weighting[],
                                                   int replacement_value)
  {
    boolean     b_changed = false;

    float       hsv[] = new float[3];

    int         i_red,  i_green,  i_blue;

    int         change_count = 0;
    int         i;

    int probe_x = 209, probe_y = 62;
    for(i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];
      i_red    = (i_value & 0x00ff0000) >> 16;
      i_green  = (i_value & 0x0000ff00) >>  8;
      i_blue   = (i_value & 0x000000ff) >>  0;

      rgbToHSL(i_red, i_green, i_blue, hsv);

      {

        // The starting value of 1000 means that with no keep samples, any change sample closer
        // than 1000 triggers a replacement.
        float  nearest_dist = 1000;
        boolean closest_to_keep_sample = true;

        int n_samples = keep_samples.size();
        for(int sample_i=0; sample_i<n_samples; sample_i++) {
          float[] sample_hsv = (float[]) keep_samples.get(sample_i);

          float dist = (hsl_weighting[0]*(sample_hsv[0]-hsv[0])*(sample_hsv[0]-hsv[0]) +
                        hsl_weighting[1]*(sample_hsv[1]-hsv[1])*(sample_hsv[1]-hsv[1]) +
                        hsl_weighting[2]*(sample_hsv[2]-hsv[2])*(sample_hsv[2]-hsv[2]));
          if (i == probe_y*m_i_width + probe_x) {
            DebugOutput.println("sample "+sample_i+": ("+sample_hsv[0]+", "+sample_hsv[1]+", "+sample_hsv[2]+") keep dist: "+dist+" nearest_dist: "+nearest_dist);
          }

          if (dist < nearest_dist) {
            nearest_dist = dist;
          }
        }

        n_samples = change_samples.size();
        for(int sample_i=0; sample_i<n_samples; sample_i++) {
          float[] sample_hsv = (float[]) change_samples.get(sample_i);

          float dist = (hsl_weighting[0]*(sample_hsv[0]-hsv[0])*(sample_hsv[0]-hsv[0]) +
                        hsl_weighting[1]*(sample_hsv[1]-hsv[1])*(sample_hsv[1]-hsv[1]) +
                        hsl_weighting[2]*(sample_hsv[2]-hsv[2])*(sample_hsv[2]-hsv[2]));
          if (i == probe_y*m_i_width + probe_x) {
            DebugOutput.println("sample "+sample_i+": ("+sample_hsv[0]+", "+sample_hsv[1]+", "+sample_hsv[2]+") change dist: "+dist+" nearest_dist: "+nearest_dist);
          }

          if (dist < nearest_dist) {
            closest_to_keep_sample = false;
            if (i == probe_y*m_i_width + probe_x) {
              DebugOutput.println("ok, change");
            }
            break;
          }
        }

        if (! closest_to_keep_sample) {
          m_i_pixels[i] = replacement_value;
          change_count++;
          b_changed = true;
        }
      }
    }
    DebugOutput.println("change_count: "+change_count);

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * Compares the channel sum with three times the threshold, that is, the mean strictly above the
   * threshold. With a threshold of 200, a sum of 601 changes and 600 does not. Alpha is ignored.
   */
  public void setPixelValueAboveThreshold(int i_thresh, int to_value) {
    boolean     b_changed = false;

    int         i_red,  i_green,  i_blue;

    int         i_thresh_times_three = 3*i_thresh;

    for(int i=0; i<m_i_pixels.length; i++) {
      int         i_value = m_i_pixels[i];
      i_red    = (i_value & 0x00ff0000) >> 16;
      i_green  = (i_value & 0x0000ff00) >>  8;
      i_blue   = (i_value & 0x000000ff) >>  0;

      if (i_red + i_green + i_blue > i_thresh_times_three) {
        m_i_pixels[i] = to_value;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  /**
   * The mask is indexed like the pixels and must be at least as long. Only the low 8 bits of value
   * survive the shift into the alpha byte.
   */
  public void setAlphaUnderMask(byte mask[], int value) {
    boolean     b_changed = false;

    int         i_newAlpha = value << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] != ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlpha;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  public void setAlphaOutsideMask(byte mask[], int value) {
    boolean     b_changed = false;

    int         i_newAlpha = value << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] == ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlpha;
        b_changed = true;
      }
    }

    if (b_changed) {
      m_cachedAwtImageSource = null;
    }
  }

  public void setAlphaAccordingToMask(byte mask[],
                                      byte by_valueUnder, byte by_valueOutside)
  {
    // The byte sign-extends to int, but the shift drops the extended bits, so (byte)0xFF becomes
    // alpha 255.
    int         i_newAlphaUnder = ((int) by_valueUnder) << 24;
    int         i_newAlphaOutside = ((int) by_valueOutside) << 24;

    for(int i=0; i<m_i_pixels.length; i++) {
      if (mask[i] == ((byte) 0)) {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlphaOutside;
      } else {
        m_i_pixels[i] = (m_i_pixels[i] & 0x00ffffff) | i_newAlphaUnder;
      }
    }

    m_cachedAwtImageSource = null;
  }

  public void setAlphaAccordingToACI2(AlphaColorImage2 aci2)
  {
    // A size mismatch returns silently and leaves the pixels unchanged.
    if ((aci2.getWidth()  != this.getWidth()) ||
        (aci2.getHeight() != this.getHeight()))
    {
      return;
    }

    int     size = this.getWidth()*this.getHeight();

    int[]   ref_data = aci2.getData();

    for(int i=0; i<size; i++) {
      // The two masks select disjoint bits, so + acts as OR here.
      m_i_pixels[i] =
        (m_i_pixels[i] & 0x00ffffff) + (ref_data[i] & 0xff000000);
    }
  }

  public boolean containsAnyTransparentPixels() {
    int         size = this.getWidth()*this.getHeight();

    for(int i=0; i<size; i++) {
      // Only alpha exactly 0 counts. Partly transparent pixels do not.
      if ((m_i_pixels[i] & 0xff000000) == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the inclusive bounding box of fully opaque pixels (alpha 255). The minimums start past
   * the image size so the first opaque pixel replaces them.
   */
  public ROI returnROIofForegroundPixels()
  {
    int x, y;

    int         min_x = m_i_width+1, min_y = m_i_height+1,
                max_x = -1,          max_y = -1;

    int         i_yOffset = 0;
    int         i_index;
    for(y=0; y<m_i_height; y++) {
      i_index = i_yOffset;
      for(x=0; x<m_i_width; x++) {
        if ((m_i_pixels[i_index] & 0xff000000) == 0xff000000) {
          min_x = (min_x < x) ? min_x : x;
          min_y = (min_y < y) ? min_y : y;
          max_x = (max_x > x) ? max_x : x;
          max_y = (max_y > y) ? max_y : y;
        }
        i_index++;
      }
      i_yOffset += m_i_width;
    }

    ROI         roi;
    if ((max_x >= min_x) && (max_y >= min_y)) {
      roi = new ROI(min_x, min_y, max_x, max_y);
    } else {
      roi = new ROI(0, 0, 0, 0);
    }
    return roi;
  }


  ///////////////////////////////////////////////////////////////////////////
  // affine transformation
  ///////////////////////////////////////////////////////////////////////////

  public int m_i_transform_image_transparency_threshold = 225;

  public void setTransparencyThreshold(int val) {
    m_i_transform_image_transparency_threshold = val;
  }

  public int getTransparencyThreshold() {
    return m_i_transform_image_transparency_threshold;
  }


  /**
   * Resamples the image through the transform by bilinear interpolation. The new image's
   * upper-left corner in the transformed space is written into topLeft. Alpha comes only from
   * brightness: source alpha is read but never used.
   */
  public static AlphaColorImage2 transformImage(AlphaColorImage2 initImg, AffineTransform affineXForm,
                                                         Point topLeft, int transparency_threshold) {
    // The raised priority is restored in the finally block, even when the transform throws.
    int currentPriority = Util.maxOutThisThreadPriority();
    try {
      BoundingBox newBox = getNewBounds(initImg.X(),initImg.Y(),affineXForm);
      topLeft.setX(newBox.getBoundingBoxUpperLeftX());
      topLeft.setY(newBox.getBoundingBoxUpperLeftY());
      // The transform is cloned so the caller's transform is left unchanged by the translation.
      affineXForm = (AffineTransform) affineXForm.clone();
      // Shifts the output so the upper-left corner of the transformed bounds lands on (0,0).
      // Bounds starting at (-10, 5) are moved by (+10, -5).
      affineXForm.preConcatenate(AffineTransform.getTranslateInstance(-1*topLeft.getXf(),-1*topLeft.getYf()));

      AlphaColorImage2 newImg = new AlphaColorImage2((int) Math.ceil(newBox.getWidth()),(int) Math.ceil(newBox.getHeight()));

      AffineTransform inverse = null;
      try {
        // Maps backwards from each destination pixel into the source, so every destination pixel
        // gets exactly one value and there are no holes.
        inverse = affineXForm.createInverse();
      } catch (NoninvertibleTransformException e) {
        // A singular transform, such as a zero scale, has no inverse and aborts the whole call.
        throw new RuntimeException("Transform cannot be inverted");
      }

      int value1,value2,value3,value4;
      int a1,a2,a3,a4;
      int r1,g1,b1,r2,g2,b2,r3,g3,b3,r4,g4,b4;
      int i_r, i_g, i_b, i_a;
      float omxfrac, omyfrac;
      float xf_t_yf, omxf_t_yf, xf_t_omyf, omxf_t_omyf;

      float[] pixelLoc = new float[2];
      int x,y;

      // Interpolate the pixel colors of the destination (transformed) image.
      int[] oldPixels = initImg.getData();
      int[] newPixels = newImg.getData();

      int initwidth = initImg.X();

      // The sum is compared rather than the mean, so 3t+2 makes "sum <= 3t+2" equal to
      // "floor(mean) <= t". With t=225, a sum of 677 stays opaque and 226,226,226 (sum 678)
      // becomes transparent.
      int transparency_threshold_times_three = transparency_threshold*3+2;

      for(x=0; x<newImg.X(); x++) {

        for(y=0; y<newImg.Y(); y++) {

          // Using the inverse transform, find the source pixels which will be combined
          // to set the color of the current destination pixel.

          pixelLoc[0] = x;
          pixelLoc[1] = y;
          inverse.transform(pixelLoc,0,pixelLoc,0,1);
          // Pixel centres sit at half-integers, so 0.5 is subtracted before flooring. A location
          // of 3.7 gives xint 3 and xfrac 0.2, and 3.2 gives xint 2 and xfrac 0.7.
          int xint = (int) Fmath.floor(pixelLoc[0]-0.5f);
          int yint = (int) Fmath.floor(pixelLoc[1]-0.5f);
          float xfrac = pixelLoc[0]-0.5f - xint;
          float yfrac = pixelLoc[1]-0.5f - yint;

          omxfrac = 1.0f-xfrac;
          omyfrac = 1.0f-yfrac;

          // These are the factors to multiply by, for combining the color values from
          // the four source pixels..
          xf_t_yf = xfrac * yfrac;
          omxf_t_yf = omxfrac * yfrac;
          xf_t_omyf = xfrac * omyfrac;
          omxf_t_omyf = omxfrac *omyfrac;

          // Grab the colors of the source pixels. This is a bit awkward because we must
          // do boundary checking (in case the destination point is 'not' entirely within a quadrilateral
          // connecting four source points. (If this is the case, treat the missing source pixels
          // as white.) We also must check for the case in which the source
          // points are not on the original image.
          if ( xint >= 0 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            // All four neighbours are inside the source. The four weights add to 1, so each
            // rounded channel stays in 0..255 and the packed fields cannot overlap.
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value2 = oldPixels[yint*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            i_r = (int)  Fmath.round( r1*omxf_t_omyf + r2*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf );
            i_g = (int)  Fmath.round( g1*omxf_t_omyf + g2*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf );
            i_b = (int)  Fmath.round( b1*omxf_t_omyf + b2*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf );
            // Pixels brighter than the threshold become fully transparent, so near-white areas
            // drop out. Every other pixel is fully opaque.
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            // With i_a = 255 the packed value is negative as an int. The bits are still the
            // intended ARGB.
            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint == -1 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            // The top neighbour row is above the source (yint == -1), so those two samples count
            // as white.
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            i_r = (int)  Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf );
            i_g = (int)  Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf );
            i_b = (int)  Fmath.round( 255*omxf_t_omyf + 255*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint == -1 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) < initImg.Y() ) {
            // The left neighbour column is left of the source (xint == -1), so those two samples
            // count as white.
            value2 = oldPixels[yint*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;
            value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
            a4 = (value4 & 0xff000000) >>> 24;
            r4 = (value4 & 0x00ff0000) >> 16;
            g4 = (value4 & 0x0000ff00) >>  8;
            b4 = (value4 & 0x000000ff) >>  0;

            i_r = (int)  Fmath.round( 255*omxf_t_omyf + r2*xf_t_omyf + 255*omxf_t_yf + r4*xf_t_yf );
            i_g = (int)  Fmath.round( 255*omxf_t_omyf + g2*xf_t_omyf + 255*omxf_t_yf + g4*xf_t_yf );
            i_b = (int)  Fmath.round( 255*omxf_t_omyf + b2*xf_t_omyf + 255*omxf_t_yf + b4*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint >= 0 && (xint+1) == initImg.X() && (yint+1) < initImg.Y() ) {
            // The right neighbour column is past the last source column, so those two samples
            // count as white.
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value3 = oldPixels[(yint+1)*initwidth+xint];
            a3 = (value3 & 0xff000000) >>> 24;
            r3 = (value3 & 0x00ff0000) >> 16;
            g3 = (value3 & 0x0000ff00) >>  8;
            b3 = (value3 & 0x000000ff) >>  0;

            i_r = (int)  Fmath.round( r1*omxf_t_omyf + 255*xf_t_omyf + r3*omxf_t_yf + 255*xf_t_yf );
            i_g = (int)  Fmath.round( g1*omxf_t_omyf + 255*xf_t_omyf + g3*omxf_t_yf + 255*xf_t_yf );
            i_b = (int)  Fmath.round( b1*omxf_t_omyf + 255*xf_t_omyf + b3*omxf_t_yf + 255*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else if ( xint >= 0 && yint >= 0 && (xint+1) < initImg.X() && (yint+1) == initImg.Y() ) {
            // The bottom neighbour row is past the last source row, so those two samples count as
            // white. Corners missing both a row and a column fall through to the transparent case.
            value1 = oldPixels[yint*initwidth+xint];
            a1 = (value1 & 0xff000000) >>> 24;
            r1 = (value1 & 0x00ff0000) >> 16;
            g1 = (value1 & 0x0000ff00) >>  8;
            b1 = (value1 & 0x000000ff) >>  0;
            value2 = oldPixels[(yint  )*initwidth+(xint+1)];
            a2 = (value2 & 0xff000000) >>> 24;
            r2 = (value2 & 0x00ff0000) >> 16;
            g2 = (value2 & 0x0000ff00) >>  8;
            b2 = (value2 & 0x000000ff) >>  0;

            i_r = (int)  Fmath.round( r1*omxf_t_omyf + r2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            i_g = (int)  Fmath.round( g1*omxf_t_omyf + g2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            i_b = (int)  Fmath.round( b1*omxf_t_omyf + b2*xf_t_omyf + 255*omxf_t_yf + 255*xf_t_yf );
            if (i_r + i_g + i_b <= transparency_threshold_times_three) {
              i_a = 255;
            } else {
              i_a = 0;
            }

            newPixels[y*newImg.X()+x] = (i_a << 24) + (i_r << 16) + (i_g << 8) + i_b;

          } else {
            // Only happens when this pixel is way out of bounds, i.e. not in a quadrilateral of four source points.
            // In this case, set the pixel to white with zero alpha, i.e. fully transparent.
            newPixels[y*newImg.X()+x] = 0x00ffffff;
          }


        } // end y

      }  // end x

      return newImg;

    } finally {
      Util.setThisThreadPriority(currentPriority);
    }
  }

}
