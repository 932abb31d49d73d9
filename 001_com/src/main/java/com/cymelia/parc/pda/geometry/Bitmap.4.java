package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;

import jigl.image.BinaryImage;

/**
 * Keeps a position in m_f_x and m_f_y apart from the image. stretch and
 * transformAboutCenterFromCachedOriginal resample from a cached original rather than from the
 * current image.
 */
public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch {

  public int m_i_imageProcessingType;
  static public int sm_i_EXISTING_WHITE_THRESHOLD_VALUE;
  public Object m_o_image;

  public byte m_by_imageFormat = -1;
  public byte m_by_imageDepth = -1;
  protected float m_f_x = -1.0f;
  protected float m_f_y = -1.0f;
  protected BoundingBox m_bbox = new BoundingBox();
  public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;
  public AffineTransform m_total_Transform = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
  public int cwidth;
  public int cheight;

  public Bitmap rotate90(int direction) {
    jigl.image.Image jigl_image = getJiglImage();
    jigl.image.Image rotated_jigl_image = null;
    Bitmap rotated_bitmap = null;
    // Binary, gray and AlphaColorImage2 images are rotated; any other type gives null. The result
    // is a new Bitmap at the same x and y.
    if (jigl_image instanceof BinaryImage) {
      BinaryImage binary_jigl_image = (BinaryImage)jigl_image;
      BinaryImage rotated_binary_jigl_image = binary_jigl_image.rotate90(direction);
      rotated_bitmap = new Bitmap(rotated_binary_jigl_image, getX(), getY());
    } else if (jigl_image instanceof GrayImage2) {
      GrayImage2 grey_jigl_image = (GrayImage2)jigl_image;
      GrayImage2 rotated_grey_jigl_image = grey_jigl_image.rotate90(direction);
      rotated_jigl_image = rotated_grey_jigl_image;
      rotated_bitmap = new Bitmap(rotated_jigl_image, getX(), getY());
    } else {
      if (!(jigl_image instanceof AlphaColorImage2)) {
        DebugOutput.println("rotate90 not yet implemented for this image type");
        return null;
      }
      AlphaColorImage2 aci2_jigl_image = (AlphaColorImage2)jigl_image;
      AlphaColorImage2 rotated_aci2_jigl_image = aci2_jigl_image.rotate90(direction);
      rotated_jigl_image = rotated_aci2_jigl_image;
      rotated_bitmap = new Bitmap(rotated_jigl_image, getX(), getY());
    }
    return rotated_bitmap;
  }

  static public Bitmap orientUprightAndDeskew(Bitmap orig_bitmap) {
    double threshold_skew_amount = 0.005;
    int rotate_counter = 0;
    Bitmap upright = possiblyRotate90BasedOnCCAspectRatios(orig_bitmap);
    double deskew_amount = Deskew.deskew(upright);
    DebugOutput.println("deskew amount: " + deskew_amount);
    // The short-circuit leaves rotate_counter unchanged once the amount is within 0.005. Otherwise
    // at most 5 repeats follow the first call, 6 calls in all.
    while ((Fmath.abs(deskew_amount) > threshold_skew_amount) && (rotate_counter++ < 5)) {  // do at most 5 iterations
      deskew_amount = Deskew.deskew(upright);
      DebugOutput.println("deskew amount: " + deskew_amount);
    }
    return upright;
  }

  /**
   * Like orientUprightAndDeskew(Bitmap), but deskews only once and
   * returns the deskew amount via deskew_amount_passer
   */
  static public Bitmap orientUprightAndDeskew(Bitmap orig_bitmap, double[] deskew_amount_passer) {
    double threshold_skew_amount = 0.005;
    int rotate_counter = 0;
    Bitmap upright = possiblyRotate90BasedOnCCAspectRatios(orig_bitmap);
    double deskew_amount = Deskew.deskew(upright);
    // deskew_amount_passer needs at least one element; only index 0 is written.
    deskew_amount_passer[0] = deskew_amount;
    DebugOutput.println("deskew amount: " + deskew_amount);
    return upright;
  }

  static public Bitmap possiblyRotate90BasedOnCCAspectRatios(Bitmap orig_bitmap) {
    double aspect_ratio_threshold_to_rotate = 0.9;
    double aspect_ratio_sum = 0;
    
    ArrayList<ConnectedFigure2> cf2s_size_filtered = extractCharSizeCF2s(orig_bitmap);
    // calculate average aspect ratio
    Iterator<ConnectedFigure2> cf2_iterator = cf2s_size_filtered.iterator();
    while (cf2_iterator.hasNext()) {
      ConnectedFigure2 cf2 = cf2_iterator.next();
      double aspect_ratio = cf2.getBoundingBox().getHeight() / cf2.getBoundingBox().getWidth();
      aspect_ratio_sum += aspect_ratio;
    }
    // With no components this is 0.0/0, which is NaN. NaN < 0.9 is false, so the bitmap is not
    // rotated.
    double aspect_ratio_average = aspect_ratio_sum / cf2s_size_filtered.size();
    Bitmap possibly_rotated;
    // An average height/width under 0.9 means components are mostly wider than tall. For example,
    // 20 wide by 10 tall gives 0.5, so the bitmap is turned by 90 degrees.
    if (aspect_ratio_average < aspect_ratio_threshold_to_rotate) {
      DebugOutput.println("average aspect ratio = " + Util.truncateDoubleString(aspect_ratio_average, 2) + " so rotating");
      possibly_rotated = orig_bitmap.rotate90(0);
    } else {
      DebugOutput.println("average aspect ratio = " + Util.truncateDoubleString(aspect_ratio_average, 2) + " so not rotating");
      possibly_rotated = orig_bitmap;
    }
    return possibly_rotated;
  }

  
  /**
   * Like orientUprightAndDeskew(Bitmap), but with the CC size limits
   * scaled by the supersample amount.
   */
  static public Bitmap orientUprightAndDeskew(Bitmap orig_bitmap, int supersample) {
    double threshold_skew_amount = 0.005;
    int rotate_counter = 0;
    Bitmap upright = possiblyRotate90BasedOnCCAspectRatios(orig_bitmap, supersample);
    double deskew_amount = Deskew.deskew(upright);
    DebugOutput.println("deskew amount: " + deskew_amount);
    while ((Fmath.abs(deskew_amount) > threshold_skew_amount) && (rotate_counter++ < 5)) {  // do at most 5 iterations
      deskew_amount = Deskew.deskew(upright);
      DebugOutput.println("deskew amount: " + deskew_amount);
    }
    return upright;
  }
  
  static public Bitmap possiblyRotate90BasedOnCCAspectRatios(Bitmap orig_bitmap, int supersample_amount) {
    double aspect_ratio_sum = 0;
    double aspect_ratio_threshold_to_rotate = 0.9;
    
    // get CC's
    Bitmap thresholded = orig_bitmap.thresholdBitmap();
    ArrayList<ConnectedFigure2> cf2s =
      ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(thresholded);
    // Limits scale with supersampling: a supersample of 2 gives 22 and 100 instead of 11 and 50.
    ArrayList<ConnectedFigure2> cf2s_a = BoundingBox.filterIBBoxesBySizeRangeOR(cf2s, 11*supersample_amount, 50*supersample_amount);
    ArrayList<ConnectedFigure2> cf2s_size_filtered = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s_a, 0.0f, 50*supersample_amount);
    // calculate average aspect ratio
    Iterator<ConnectedFigure2> cf2_iterator = cf2s_size_filtered.iterator();
    while (cf2_iterator.hasNext()) {
      ConnectedFigure2 cf2 = cf2_iterator.next();
      double aspect_ratio = cf2.getBoundingBox().getHeight() / cf2.getBoundingBox().getWidth();
      aspect_ratio_sum += aspect_ratio;
    }
    // The same empty-list rule applies: a NaN average means no rotation.
    double aspect_ratio_average = aspect_ratio_sum / cf2s_size_filtered.size();
    Bitmap possibly_rotated;
    if (aspect_ratio_average < aspect_ratio_threshold_to_rotate) {
      DebugOutput.println("average aspect ratio = " + Util.truncateDoubleString(aspect_ratio_average, 2) + " so rotating");
      possibly_rotated = orig_bitmap.rotate90(0);
    } else {
      DebugOutput.println("average aspect ratio = " + Util.truncateDoubleString(aspect_ratio_average, 2) + " so not rotating");
      possibly_rotated = orig_bitmap;
    }
    return possibly_rotated;
  }
  
  static public int[] m_cc_width_histogram = null;
  static public int[] m_cc_height_histogram = null;
  
  static public ArrayList<ConnectedFigure2> extractCharSizeCF2s(Bitmap bitmap) {
    int[] min_max_index_passer = new int[2];
    int max_possible_char_height = 200;
    int max_possible_dust_dim = 10;
    int cc_lower_dim_threshold = 11;
    int cc_upper_dim_threshold = 50;
    double aspect_ratio_threshold_to_rotate = 0.9;
    
    // get CC's
    Bitmap thresholded = bitmap.thresholdBitmap();
    ArrayList<ConnectedFigure2> cf2s =
      ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(thresholded);
    int[] cc_width_histogram = BoundingBox.histogramBoundingBoxesWidth(cf2s, max_possible_char_height);
    int[] cc_height_histogram = BoundingBox.histogramBoundingBoxesHeight(cf2s, max_possible_char_height);
    // These static fields keep only the histograms of the latest call; each call replaces them.
    m_cc_width_histogram = cc_width_histogram;
    m_cc_height_histogram = cc_height_histogram;
    
    // get dust peak
    ArrayUtils.minAndMaxValueIn1dArray(cc_width_histogram, 0, max_possible_dust_dim, min_max_index_passer);
    int cc_width_hist_dust_max_index = min_max_index_passer[1];  // returns index of max value
    // get biggest mode above the dust thresholds
    int[] mode_index_value_passer = ArrayUtils.findBiggestModeOfHistogramAfterTrough(cc_width_histogram, cc_width_hist_dust_max_index+1, max_possible_char_height-1);
    int cc_width_mode = mode_index_value_passer[0];
    // repeat for height
    ArrayUtils.minAndMaxValueIn1dArray(cc_height_histogram, 0, max_possible_dust_dim, min_max_index_passer);
    int cc_height_hist_dust_max_index = min_max_index_passer[1];  // returns index of max value
    // get biggest mode above the dust thresholds
    mode_index_value_passer = ArrayUtils.findBiggestModeOfHistogramAfterTrough(cc_height_histogram, cc_height_hist_dust_max_index+1, max_possible_char_height-1);
    int cc_height_mode = mode_index_value_passer[0];
    // The averaged width and height modes set the band. Modes 20 and 30 give size 25, lower 12 and
    // upper min(37, 199) = 37. The initial 11 and 50 are always replaced.
    int cc_size_mode = (cc_width_mode + cc_height_mode)/2;
    cc_lower_dim_threshold = cc_size_mode/2;
    cc_upper_dim_threshold = Fmath.min(cc_size_mode*3/2, max_possible_char_height-1);
        
    DebugOutput.println("cc_lower_dim_threshold: " + cc_lower_dim_threshold
      + "  cc_upper_dim_threshold: " + cc_upper_dim_threshold);
    
    
    ArrayList<ConnectedFigure2> cf2s_a = BoundingBox.filterIBBoxesBySizeRangeOR(cf2s, cc_lower_dim_threshold, cc_upper_dim_threshold);
    ArrayList<ConnectedFigure2> cf2s_size_filtered = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s_a, 0.0f, cc_upper_dim_threshold);
    return cf2s_size_filtered;
  }

  /**
   * Assumes the bitmap is already upright.
   */
  static public double determineSkewOnCharFilteredCCs(Bitmap bitmap) {
    return determineSkewOnCharFilteredCCs(bitmap, null);
  }
  static public double determineSkewOnCharFilteredCCs(Bitmap bitmap, ArrayList<ConnectedFigure2> cf2s_size_filtered) {
    // A null list means the components are extracted here.
    if (cf2s_size_filtered == null) {
      cf2s_size_filtered = extractCharSizeCF2s(bitmap);
    }
    // Redraws only the filtered components on a blank bitmap of the same size, so the skew is
    // measured on character-sized shapes alone.
    Bitmap reconstructed_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), 0,0);
    ConnectedFigure2.renderCF2sIntoBitmap(cf2s_size_filtered, reconstructed_bitmap);

    double skew_angle = Deskew.getSkewAngle(reconstructed_bitmap
      ,  -0.2f, 0.2f
      , null, null);
    return skew_angle;
  }
  
  static public double deskewTest90FilterCCs(Bitmap bitmap) {
    double[] hough_max_passer = new double[1];
    Bitmap thresholded = bitmap.thresholdBitmap();
    ArrayList<ConnectedFigure2> cf2s =
      ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(thresholded);
    
    ArrayList<ConnectedFigure2> cf2s_size_filtered = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s, 4f, 50f);
    Bitmap reconstructed_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), 0,0);
    ConnectedFigure2.renderCF2sIntoBitmap(cf2s_size_filtered, reconstructed_bitmap);

    double angle_upright, angle_r90;
    angle_upright =
      Deskew.getSkewAngle(reconstructed_bitmap
        , -0.2f, 0.2f
        , null, hough_max_passer);
    // Read now, since the next call overwrites hough_max_passer[0].
    double hough_max_upright = hough_max_passer[0];
    
    Bitmap bitmap_r90 = reconstructed_bitmap.rotate90(0);
    angle_r90 =
      Deskew.getSkewAngle(bitmap_r90
        , 0.2f, 0.2f
        , null, hough_max_passer);
    double hough_max_rotated = hough_max_passer[0];
    
    // Divided by 1e6 only for the log line.
    DebugOutput.println("hough_max_upright: " + Util.truncateDoubleString(hough_max_upright/1000000d, 3)
                + "  hough_max_rotated: " + Util.truncateDoubleString(hough_max_rotated/1000000d, 3));
    // The orientation with the higher Hough peak wins. The input bitmap is rotated by its negated
    // angle only when that angle exceeds Deskew.ms_skew_to_ignore; otherwise 0 is returned.
    if (hough_max_upright > hough_max_rotated) {
      if (Math.abs(angle_upright) > Deskew.ms_skew_to_ignore) {
        bitmap.rotateNoSideEffect( (float)-angle_upright, bitmap.getDefaultPivotCenter() );
        bitmap.resetCachedJiglAwtImage();
        return -angle_upright;
      }
    } else {
      if (Math.abs(angle_r90) > Deskew.ms_skew_to_ignore) {
        // Adds pi/2 to carry the angle measured on the rotated copy back to the upright frame.
        angle_r90 += 1.5707964f; // rotate upright
        bitmap.rotateNoSideEffect( (float)-angle_r90, bitmap.getDefaultPivotCenter() );
        bitmap.resetCachedJiglAwtImage();
        return -angle_r90;
      }
    }
    return 0d;
  } // deskewTest90FilterCCs(Bitmap bitmap)


  @Override
  public void stretchX(float x_scale_factor,
      Point center) {
    stretch(x_scale_factor, 1.0f, center);
  }


  @Override
  public void stretchY(float y_scale_factor,
      Point center) {
    stretch(1.0f, y_scale_factor, center);
    
  }

/** Scales about center; factors of 1 leave the bitmap unchanged.
 * The scale is applied on top of the accumulated affine transform.
 */
  @Override
  public void stretch(float xsf, float ysf, Point center) {
    // The first stretch caches the current image as the original and records its size in cwidth
    // and cheight. Later stretches read only from it.
    if (m_aci2_originalProcessedImageCache == null) {
      m_aci2_originalProcessedImageCache = new AlphaColorImage2(getAwtImage());
      cwidth = m_aci2_originalProcessedImageCache.getWidth();
      cheight = m_aci2_originalProcessedImageCache.getHeight();
      m_by_imageDepth = 2;
    }
    BoundingBox newBox = new BoundingBox(m_bbox);
    float newWidth = newBox.getWidth() * xsf;
    float newHeight = newBox.getHeight() * ysf;
    int i_currentWidth = getWidth();
    int i_currentHeight = getHeight();

    // Moves the origin about center: x 10, center x 4 and xsf 2 give 16. This and syncBox run
    // before the size checks below, so the position changes even when the image is left as is.
    m_f_x = (m_f_x - center.getXf()) * xsf + center.getXf();
    m_f_y = (m_f_y - center.getYf()) * ysf + center.getYf();
    syncBox();
    if ((i_currentWidth <= 1 && xsf < 1.0) || (i_currentHeight <= 1 && ysf < 1.0))
      return;
    int i_newWidth = Math.round(newWidth);
    int i_newHeight = Math.round(newHeight);

    // Rounded sizes under 1 leave the image and the transform untouched. A box width of 3 times
    // 0.4 is 1.2, which rounds to 1, but times 0.1 it rounds to 0.
    if (i_newHeight < 1 || i_newWidth < 1)
      return;

    if (m_total_Transform == null) {
      m_total_Transform = AffineTransform.getScaleInstance((double)xsf, (double)ysf);
    } else {
      // preConcatenate makes the new scale act after every earlier transform.
      m_total_Transform.preConcatenate(AffineTransform.getScaleInstance((double)xsf, (double)ysf));
    }
    Point topLeft = new Point();
    // Always resamples the cached original with the accumulated transform, so a series of
    // stretches is one resampling rather than a compounding chain.
    AlphaColorImage2 newImg = AlphaColorImage2.transformImage(m_aci2_originalProcessedImageCache, m_total_Transform, topLeft, 254);
    m_o_image = newImg;
    m_by_imageFormat = 3;
    flushImageCaches(false);
    syncBox();
  }  // stretch AlphaColorImage2


  public Bitmap shrinkCheaply(float mag_factor) {
    Point point = new Point(0.0f, 0.0f);
    AlphaColorImage2 this_aci2;
    jigl.image.Image this_jigl_image = this.getJiglImage();
    // Only AlphaColorImage2 images are handled; other types give null.
    if (!(this_jigl_image instanceof AlphaColorImage2)) {
      DebugOutput.println("shrinkCheaply applies only to aci2 Bitmaps");
      return null;
    }
    this_aci2 = (AlphaColorImage2)this_jigl_image;
    AffineTransform affine_transform = AffineTransform.getScaleInstance(mag_factor, mag_factor);
    AlphaColorImage2 new_aci2 = AlphaColorImage2.transformImage(this_aci2, affine_transform, point, this_aci2.m_i_transform_image_transparency_threshold);
    // Scales the current image, not the cached original, and places the new Bitmap at 0,0 without
    // the source position.
    return new Bitmap(new_aci2, 0, 0);
  }


  public void transformAboutCenterFromCachedOriginal(AffineTransform affine_transform) {
    // When the current image is an AlphaColorImage2, the cache is that same object, not a copy.
    if (m_aci2_originalProcessedImageCache == null) {
      jigl.image.Image jigl_image = this.getJiglImage();
      if (jigl_image instanceof AlphaColorImage2) {
        m_aci2_originalProcessedImageCache = (AlphaColorImage2)this.getJiglImage();
      } else {
        DebugOutput.println(" transforming a non-AlphaColorImage2, this will go haywire");
        m_aci2_originalProcessedImageCache = new AlphaColorImage2(this.getAwtImage());
      }
      cwidth = m_aci2_originalProcessedImageCache.getWidth();
      cheight = m_aci2_originalProcessedImageCache.getHeight();
    }
    // Read here because affine_transform is overwritten below.
    float former_ul_x_displacement = (float)affine_transform.getTranslateX();
    float former_ul_y_displacement = (float)affine_transform.getTranslateY();
    // local transform: the linear part of the incoming transform, without translation
    AffineTransform local_transform = new AffineTransform(affine_transform.getScaleX(), affine_transform.getShearY(), affine_transform.getShearX(), affine_transform.getScaleY(), (double)0.0f, (double)0.0f);
    Fmath.printAffineTransform(affine_transform);
    // An identity linear part copies the cached original instead of resampling. It keeps the
    // incoming transform, translation included.
    if (local_transform.equals(new AffineTransform())) {
      DebugOutput.println("identity AffineTransform so copying cached original");
      m_total_Transform = affine_transform;
      m_o_image = new AlphaColorImage2(m_aci2_originalProcessedImageCache);
      m_by_imageFormat = 3;
      isBackgroundTransparent();
      flushImageCaches(false);
      setBackgroundTransparent(true);
      syncBox();
      return;
    }
    AffineTransform center_displacement_transform = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, cwidth/(float)2.0, (float)cheight/2.0);  //W/2,H/2
    AffineTransform negative_center_displacement_transform = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, -(float)cwidth/(float)2.0, -(float)cheight/(float)2.0); //-W/2, -H/2
    // transform about the image center
    local_transform.concatenate(negative_center_displacement_transform);
    local_transform.preConcatenate(center_displacement_transform);
   
    Point topLeft = new Point();
    AlphaColorImage2 newImg = null;
    // The processing type picks the transparency threshold passed to transformImage: 2 uses 254, 3
    // uses the static sm_i_EXISTING_WHITE_THRESHOLD_VALUE, and all others use 242.
    if (m_i_imageProcessingType == 2) {
      newImg = AlphaColorImage2.transformImage(m_aci2_originalProcessedImageCache, local_transform, topLeft, 254);
    } else if (m_i_imageProcessingType == 3) {
      newImg = AlphaColorImage2.transformImage(m_aci2_originalProcessedImageCache, local_transform, topLeft, sm_i_EXISTING_WHITE_THRESHOLD_VALUE);
    } else {
      newImg = AlphaColorImage2.transformImage(m_aci2_originalProcessedImageCache, local_transform, topLeft, 242);
    }

    // undo the former displacement, then move to the new top-left
    translate(-former_ul_x_displacement, -former_ul_y_displacement);
    translate(topLeft.getXf(), topLeft.getYf());
    // Mutates the caller's transform so its translation is the new top-left, then keeps that same
    // object as the total transform.
    affine_transform.setTransform(affine_transform.getScaleX(), affine_transform.getShearY(), affine_transform.getShearX(), affine_transform.getScaleY(), (double)topLeft.getXf(), (double)topLeft.getYf());
    m_total_Transform = affine_transform;
    m_by_imageFormat = 3;
    m_o_image = newImg;
    isBackgroundTransparent();
    flushImageCaches(false);
    setBackgroundTransparent(true);
    syncBox();
  }  //transformAboutCenterFromCachedOriginal


  public AffineTransform getTotalTransform() {
    return m_total_Transform;
  }
  
  
  /**
   * calls getValidatedOrCorrectedAffineTransform
   */
  public Bitmap applyAffineTransformEnforcingPositiveCoordinates(AffineTransform aff_trans) {
    AffineTransform aff_trans_copy = getValidatedOrCorrectedAffineTransform(aff_trans, true);
    return applyValidAffineTransform(aff_trans_copy);
  }
  
  
  /**
   * Same as the enforcing variant, but getValidatedOrCorrectedAffineTransform is called with
   * false.
   */
  public Bitmap applyAffineTransformNotEnforcingPositiveCoordinates(AffineTransform aff_trans) {
    AffineTransform aff_trans_copy = getValidatedOrCorrectedAffineTransform(aff_trans, false);
    return applyValidAffineTransform(aff_trans_copy);
  }
  
  
  
}  // class Bitmap
