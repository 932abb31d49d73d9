package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Component;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import jigl.image.BinaryImage;
import jigl.image.ROI;

/**
 A <code>Bitmap</code> object stores an image based on a backend jigl image, which can be either
 a binary, grey or color image. There are specialized constructors depending on which
 kind of image one wishes to use.
 */
public class Bitmap  extends GeometryDataObject
  implements IBoundingBox, ICutCopy, IStretch
{
  /**
   If true, streams of version 0 are expected to carry a stored original image,
   which readObject then reads and skips.
   */
  static public boolean sm_b_originalImageSerialization = false;

  /** Threshold used when four-point transforming an image of the existing-white processing type. */
  public static int sm_i_EXISTING_WHITE_THRESHOLD_VALUE;

  /** The backing image; its kind is given by m_by_imageFormat. */
  public Object m_o_image;

  /**
   * This is the way to distinguish which image is being used.
   */
  public byte m_by_imageFormat = -1;
  /** color depth */
  public byte m_by_imageDepth = -1;

  /**
   * The Image processing type, Thresholding or flood fill or 
   * Transparent or existing white etc.
   */
  public int m_i_imageProcessingType;

  /** X and Y are the position of the top-left pixel */
  protected float m_f_x = -1;
  /** X and Y are the position of the top-left pixel */
  protected float m_f_y = -1;
  /**
   * cached for performance.
   */
  protected BoundingBox m_bbox = new BoundingBox();

  /** Is Background Transparent or not */
  public boolean m_b_backgroundTransparent = false;
  /** keeps track so that we can undo affine and other type transformations. */
  public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;
  /** The total affine transformation that has been applied to the image */
  public AffineTransform m_total_Transform   = new AffineTransform(1.0f,0.0f,0.0f,1.0f,0.0f,0.0f);

  public int cwidth,cheight;  // dimensions of the cached original image

  /** Takes an AffineTransform
   * and returns either that transform or a valid variant, depending in whether the corners
   * of the image are in positive coordinates after applying the transform or there is an
   * unacceptable loss of visible area because of out of range coordinates. 
   * @param aff_trans: the AffineTransform to analyze and whose output may be modified
   * @return either aff_trans if acceptable or a modified version in which a translation
   *         has been inserted as the first transform to put the modified image within the
   *         positive quadrant.
   * */
  public AffineTransform getValidatedOrCorrectedAffineTransform(AffineTransform aff_trans,
								boolean       force_correction)
  {
    // Four corners as interleaved (x, y) pairs, so eight floats; the transform call below reads
    // and writes four points.
    float[] src_coords = new float[8];
    float[] dst_coords = new float[8];

    // keep track of min or max X,Y of transform
    float minx = Float.MAX_VALUE; float miny =  Float.MAX_VALUE;
    // Float.MIN_VALUE is the smallest positive float, so these start just below zero rather than
    // at the most negative value. That is enough, because the maxima are only ever tested against
    // zero.
    float maxx = -Float.MIN_VALUE; float maxy =  -Float.MIN_VALUE;

    // define the coordinates of the four corners of the image. Order doesn't matter
    int i = 0;
    // Corners use the full width and height, not width-1, so they are the outer pixel edges.
    src_coords[i++] = 0;              src_coords[i++] = 0;
    src_coords[i++] = getWidth();     src_coords[i++] = 0;
    src_coords[i++] = 0;              src_coords[i++] = getHeight();
    src_coords[i++] = getWidth();     src_coords[i++] = getHeight();

    // obtain the transformed values
    aff_trans.transform(src_coords, 0,
			dst_coords, 0,
			4);
    
    // the transformation being affine, the extremes lie at the corners,
    // so only the transformed corners are compared
    for (i=0; i < 8; )
    {
      // find overall min and max
      if (dst_coords[i] < minx) minx = dst_coords[i  ];
      if (dst_coords[i + 1] < miny) miny = dst_coords[i + 1];
      // When correction is forced the maxima are never consulted, so they are not tracked.
      if (!force_correction)
      {
        if (dst_coords[i] > maxx) maxx = dst_coords[i  ];
        if (dst_coords[i + 1] > maxy) maxy = dst_coords[i + 1];
      }
      i += 2;
    }

    // if no correction is forced, accept transform if 
    if (!force_correction           // user would rather see part of the transform than nothing
     &&  (maxx > 0 && maxy > 0))    // both maxes are positive, so at least the bottom right pixel is
                                    // positive, i.e. there is some portion not getting clipped
    {
      // Returns the caller's own instance, not a copy, so later changes to the result also change
      // the argument.
      return aff_trans;
    }
    
    // only translate by negative minimums
    minx = (minx < 0 ? minx : 0);
    miny = (miny < 0 ? miny : 0);

    // the input transform cannot be applied, so return
    // a translation and append the input transform to it
    AffineTransform trans_correction = new AffineTransform();
    trans_correction.translate(-minx, -miny);

    // append the original transform to it
    AffineTransform aff_trans_copy = new AffineTransform(aff_trans);
    // preConcatenate applies the correction after the input transform, mapping p to
    // correction(aff_trans(p)). Working on a copy leaves the caller's transform unchanged.
    aff_trans_copy.preConcatenate(trans_correction);

    return aff_trans_copy;
  }

  public Bitmap applyValidAffineTransform(AffineTransform aff_trans)
  {
    // With a null destination, AffineTransformOp sizes its output from the origin to the far edge
    // of the transformed bounds. Pixels mapped to negative coordinates are dropped, which is why
    // callers first pass the transform through getValidatedOrCorrectedAffineTransform.
    AffineTransformOp aff_trans_op = new AffineTransformOp(aff_trans, AffineTransformOp.TYPE_BICUBIC);
    aff_trans_op.getRenderingHints().put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    aff_trans_op.getRenderingHints().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    aff_trans_op.getRenderingHints().put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

    BufferedImage buffered_image = getBufferedImage();
    BufferedImage trans_buffered_image = aff_trans_op.filter(buffered_image, null);

    // The result always sits at (0, 0), whatever this bitmap's position.
    Bitmap bm_trans_image = new Bitmap(trans_buffered_image, 0, 0);
    return bm_trans_image;
  }

  /**
   * Applies an AffineTransform to this bitmap. However, it forces the modified output
   * bitmap to be in the positive quadrant. This should only be used if the caller is sure
   * that it wants simple affine transformations, such as scaling, rotating or translating,
   * and wants to make sure that no part of the image is going to be unexpectedly clipped
   * @param aff_trans: an AffineTransform to be applied, such as one from an STObject.
   * @return the modified image whose top-left will be at (0, 0) with all of the image being
   * part of the modified image. This however, can lead to extra surrounding white space
   * if, for instance, the transform is a rotation.
   * */
  public Bitmap applyAffineTransformSuperSampling(AffineTransform aff_trans)
  {
    // 0.33333 is the default blur factor for both short overloads.
    return applyAffineTransformSuperSampling(aff_trans, true, .33333f);  
  }

  public Bitmap applyAffineTransformSuperSampling(AffineTransform aff_trans,
                                                  boolean         enforce_positive_coordinates)
  {
    return applyAffineTransformSuperSampling(aff_trans, enforce_positive_coordinates, .33333f);  
  }

  /**
   * Applies an AffineTransform to this bitmap after upsampling it by two and blurring it.
   * @param aff_trans: an AffineTransform to be applied, such as one from an STObject.
   * @param enforce_positive_coordinates: if true, the output is forced into the positive quadrant
   * @param alpha_blurring_factor a floating point factor used in the recursive exponential 
   * filter. A low value, such as .05, does a lot of blurring. Higher values like .9 do very little blurring
   * @return the modified image
   * */
  public Bitmap applyAffineTransformSuperSampling(AffineTransform aff_trans,
                                                  boolean         enforce_positive_coordinates,
                                                  float           alpha_blurring_factor)
  {
    // Pipeline: double the size, blur at the doubled size, then apply aff_trans preceded by a
    // halving. For a 100x50 bitmap and an identity aff_trans, the 200x100 blurred image is scaled
    // back to about 100x50.
    AffineTransform up_trans = AffineTransform.getScaleInstance(2, 2);
    AffineTransform dn_trans = AffineTransform.getScaleInstance(0.5f, 0.5f);

    AffineTransform aff_trans_copy = new AffineTransform(aff_trans);
    // concatenate makes the halving act first on points, so aff_trans sees coordinates at the
    // original scale.
    aff_trans_copy.concatenate(dn_trans);
    
    // A pure 2x scale keeps every corner in positive space, so no correction is needed here.
    Bitmap upsampled_bitmap = applyAffineTransformNotEnforcingPositiveCoordinates(up_trans);
    Bitmap blur_bitmap = upsampled_bitmap.exponentialSmooth(alpha_blurring_factor);
    
    if (enforce_positive_coordinates)
    {
      return blur_bitmap.applyAffineTransformEnforcingPositiveCoordinates(aff_trans_copy);
    }
    else return blur_bitmap.applyAffineTransformNotEnforcingPositiveCoordinates(aff_trans_copy);
  }

  public void fourPointTransformCurrentImageReplaceCachedOriginal(FourPointTransform fpt_params,
								  BoundingBox        clip_bbox)
  {
    jigl.image.Image jigl_image = getJiglImage();
    if (jigl_image instanceof AlphaColorImage2)
    {
      // The cache is replaced before the transform runs and stays replaced even if the transform
      // returns null below.
      m_aci2_originalProcessedImageCache = (AlphaColorImage2) getJiglImage();
    }
    else
    {
      DebugOutput.println(" transforming a non-AlphaColorImage2, this will go haywire");
      
      // A non-AlphaColorImage2 is rebuilt from its AWT image so the transform always gets an
      // AlphaColorImage2 source.
      m_aci2_originalProcessedImageCache = new AlphaColorImage2(getAwtImage());
    }    
    
    // remember the dimensions of the cached original image
    cwidth = m_aci2_originalProcessedImageCache.getWidth();
    cheight = m_aci2_originalProcessedImageCache.getHeight();	

    Point topLeft = new Point();
    AlphaColorImage2 newImg = null;

    // the threshold passed to the transform depends on the image processing type
    if(m_i_imageProcessingType == 2)
    {
      newImg =  AlphaColorImage2.fpTransformImage(
                m_aci2_originalProcessedImageCache,
                fpt_params,
                getX(),
                getY(),
                clip_bbox,
                topLeft,
                254);
    }
    else if(m_i_imageProcessingType == 3)
    {
      newImg =  AlphaColorImage2.fpTransformImage(
                m_aci2_originalProcessedImageCache,
                fpt_params,
                getX(),
                getY(),
                clip_bbox,
                topLeft,
                sm_i_EXISTING_WHITE_THRESHOLD_VALUE);
    }    
    else
    {
      newImg =  AlphaColorImage2.fpTransformImage(
                m_aci2_originalProcessedImageCache,
                fpt_params,
                getX(),
                getY(),
                clip_bbox,
                topLeft,
                242);
   }
    // A null result leaves m_o_image, the format and the position unchanged.
    if(newImg == null)
    {
      DebugOutput.println("null aci2, not replacing m_o_image");
       return;
    }
    
    m_by_imageFormat = 3;
    m_o_image = newImg;
    
    
    // The result becomes the new cache, so the next four-point transform starts from this output
    // rather than from the earlier source.
    m_aci2_originalProcessedImageCache = newImg;
		
    // The bitmap moves to the clip box's upper-left corner. The transform's topLeft output is not
    // used for placement.
    setX(clip_bbox.getUL_X());
    setY(clip_bbox.getUL_Y());
    syncBox();
    isBackgroundTransparent();
    flushImageCaches(false);
    setBackgroundTransparent(true);
    syncBox();
  }

  public void setoriginalImageSerialization(boolean b_value)
  {
    sm_b_originalImageSerialization = b_value;
  }


  /**
   * Serializes this bitmap to the caller's stream.
   */
  public void writeObject(ObjectOutputStream out) throws IOException
  {
    // The field order here is the stream format, and readObject reads the same fields in the same
    // order. The processing type is present only when PPDRoot.getJosVersion() > 0, and both sides
    // test that same global, so they must agree on the version.
    out.writeByte(m_by_imageFormat);
    out.writeByte(m_by_imageDepth);
    out.writeFloat(m_f_x);
    out.writeFloat(m_f_y);
    out.writeObject(m_bbox);
    out.writeInt(getWidth());
    out.writeInt(getHeight());
    out.writeBoolean(m_b_backgroundTransparent);
    if( PPDRoot.getJosVersion() > 0 ) {
    out.writeInt(m_i_imageProcessingType);
    }
    // Format 1 goes through Util.Serialize as an AWT image; formats 2 and 3 write the image object
    // directly. Any other format writes no image.
    switch (m_by_imageFormat)
    {
      case 1:
        Util.Serialize((Image)m_o_image, out);
        break;

      case 2:
        //we serialize the m_o_image even for gray scale
        out.writeObject(m_o_image);
        break;

      case 3:
        //we serialize the m_o_image even for color scale
        out.writeObject(m_o_image);
        break;
    }

    // determine if the original image is stored
    if (m_aci2_originalProcessedImageCache == null)
    {
      out.writeBoolean(false);

    }
    else
    {
      out.writeBoolean(true);
      out.writeInt(cwidth);
      out.writeInt(cheight);
      out.writeObject(m_aci2_originalProcessedImageCache);
      out.writeObject(m_total_Transform);
    }
  }
		
  /** Restores a bitmap from the caller's stream.
    * 
	 @see #writeObject(ObjectOutputStream)
   */
  public void readObject(ObjectInputStream in) 
    throws IOException, ClassNotFoundException
  {
    m_by_imageFormat = in.readByte();
    m_by_imageDepth = in.readByte();
    m_f_x = in.readFloat();
    m_f_y = in.readFloat();
    m_bbox = (BoundingBox) in.readObject();

    int i_width = in.readInt();
    int i_height = in.readInt();
    // Held aside and assigned after the image switch, so the stored flag is the final value
    // whatever setImage does.
    boolean b_backgroundTransparent = in.readBoolean();
    if( PPDRoot.getJosVersion() > 0 ) {
    m_i_imageProcessingType = in.readInt();
    }
	
    switch (m_by_imageFormat)
    {
      case 1:         
        setImage(Util.UnSerializeAwtImage(in, i_width, i_height), 
                 m_by_imageDepth);
        break;

      case 3:
        // In format 3 the depth selects the image class: 0 BinaryImage, 1 GrayImage2, 2
        // AlphaColorImage2, 3 AlphaGrayImage. If the object is neither the expected class nor a
        // Bitmap, the second cast throws ClassCastException to the caller.
        switch (m_by_imageDepth)
        {
          case 0:
          {
            Object o_object = in.readObject();
            try
            {
              // if this works, then it was ordinary Bitmap
              BinaryImage binImage = (BinaryImage) o_object;
              setImage(binImage);
            } 
            catch (ClassCastException e)
            {
              // if it fails, this was a Bitmap serialized as a faked JiglImage  
              Bitmap jiglSurrogate = (Bitmap) o_object;          
              setImage(jiglSurrogate.getJiglImage());
            }
            break;
          }
          case 1:
          {
            Object o_object = in.readObject();
            try
            {
              // if this works, then it was ordinary Bitmap
              GrayImage2 greyImage = (GrayImage2) o_object;
              setImage(greyImage);
            } 
            catch (ClassCastException e)
            {
              // if it fails, this was a Bitmap serialized as a faked JiglImage  
              Bitmap jiglSurrogate = (Bitmap) o_object;          
              setImage(jiglSurrogate.getJiglImage());
            }
            break;
          }
          case 2:
          {
            Object o_object = in.readObject();
            try
            {
              // if this works, then it was ordinary Bitmap
              AlphaColorImage2 alphaImage = (AlphaColorImage2) o_object;
              setImage(alphaImage);
            } 
            catch (ClassCastException e)
            {
              // if it fails, this was a Bitmap serialized as a faked JigL image  
              Bitmap jiglSurrogate = (Bitmap) o_object;          
              setImage(jiglSurrogate.getJiglImage());
            }
            break;
          }
          case 3:
          {
            Object o_object = in.readObject();
            try
            {
              // if this works, then it was ordinary Bitmap
              AlphaGrayImage greyImage = (AlphaGrayImage) o_object;
              setImage(greyImage);
            } 
            catch (ClassCastException e)
            {
              // if it fails, this was a Bitmap serialized as a faked JiglImage  
              Bitmap jiglSurrogate = (Bitmap) o_object;          
              setImage(jiglSurrogate.getJiglImage());
            }
            break;
          }
        }
        break;
    }
    m_b_backgroundTransparent = b_backgroundTransparent;

    // Version 0 always resets the total transform. It reads the trailing block only when
    // sm_b_originalImageSerialization is set, and then discards it.
    if( PPDRoot.getJosVersion() == 0 )
    {
      m_total_Transform   = new AffineTransform(1.0f,0.0f,0.0f,1.0f,0.0f,0.0f);

      // if an original image is stored, read and skip it.
      if (sm_b_originalImageSerialization
          && in.readBoolean())
      {
        i_width = in.readInt();
        i_height = in.readInt();
        Util.UnSerializeAwtImage(in, i_width, i_height);
      }
    }
    else  if( PPDRoot.getJosVersion() == 1 )
    {
      // The version 1 layout holds an AWT image between the dimensions and the cache. That image
      // is read and dropped.
      if( in.readBoolean() )
      {
        i_width = in.readInt();
        i_height = in.readInt();
        // the stored AWT image is read and discarded
        Util.UnSerializeAwtImage(in, i_width, i_height);
        m_aci2_originalProcessedImageCache = (AlphaColorImage2) in.readObject();
        m_total_Transform = (AffineTransform) in.readObject() ;
      }
      else
      {
        m_total_Transform   = new AffineTransform(1.0f,0.0f,0.0f,1.0f,0.0f,0.0f);
      }
    }
    else  if( PPDRoot.getJosVersion() == 2)
    {
      // The version 2 layout matches what writeObject emits: dimensions, cached image, total
      // transform.
      if( in.readBoolean() )
      {
        i_width = in.readInt();
        i_height = in.readInt();
        m_aci2_originalProcessedImageCache = (AlphaColorImage2) in.readObject();
        m_total_Transform = (AffineTransform) in.readObject() ;
      }
      else
      {
        m_total_Transform   = new AffineTransform(1.0f,0.0f,0.0f,1.0f,0.0f,0.0f);
      }
    }
  } 
	
  /**
   * This function writes the image out to a png file.
   * @param filename, the name of the output file.
   */
  public void writeToPNGFile(String filename) {

    BufferedImage bi = null;
    

    jigl.image.Image jigl_image = getJiglImage();
    // Only AlphaColorImage2 and GrayImage2 can be written; any other kind returns without creating
    // a file.
    if (jigl_image instanceof AlphaColorImage2)
    {
      bi = ((AlphaColorImage2) jigl_image).getBufferedImage();
    }
    else if (jigl_image instanceof GrayImage2)
    {
      bi = ((GrayImage2) jigl_image).getBufferedImage();
    }
    else
    {
      DebugOutput.println("cannot write jigl image that is not an ACI2 or GrayImage2 "
                          + jigl_image.toString());
      return;
    }      

    File file =  new File(filename);
    // Exceptions from ImageIO.write end here, and the method returns normally either way.
    try {

      ImageIO.write(bi, "png", file);

    }
    catch (Exception e) {
    }
  }
  
  public static Bitmap readBitmapFromPNGFile( String pathname)
  {
    // The max guards names shorter than four characters, so "a.p" is compared whole. The
    // comparison is case-sensitive, so "scan.PNG" is rejected.
    String ext = pathname.substring(Fmath.max(0, pathname.length() - 4));
    if (!ext.equals(".png"))
    {
      DebugOutput.println("bitmap_filename " + pathname +
                          " does not appear to be a .png file");
      return null;
    }
    Image awt_image = Util.loadAwtImage(pathname);
    if (awt_image == null)
    {
      DebugOutput.println("unable to load image " + pathname);
      return null;
    }
    // 0 gives a binary image and 1 a gray image; anything else is treated as color.
    byte image_format = determineAwtImageFormat(awt_image);
    Bitmap bitmap;
    if (image_format == 0)
    {
      BinaryImage jigl_binary_image = new BinaryImage(awt_image);
      bitmap = new Bitmap(jigl_binary_image, 0, 0);
    }
    else if (image_format == 1)
    {
      GrayImage2 gi2 = new GrayImage2(awt_image);
      bitmap = new Bitmap(gi2, 0, 0);
    }
    else //acimage.
    {
      AlphaColorImage2 acimage = new AlphaColorImage2(awt_image);
      bitmap = new Bitmap(acimage, 0, 0);                        
      if (acimage.containsTransparentPixel())
      {
        // Type 2 makes a later four-point transform use threshold 254.
        bitmap.setImageProcessingType(2);  
      }
    }
    return bitmap;
  }

  ////////////////////////////// ICutCopy methods /////////////////////////


  /**
   <p>Cut the part of the bitmap inside the path.</p>
   */
  @Override
  public DList cut(Path cutPath)
  {
    Bitmap bm_mask = binaryBitmapFromFilledPath(cutPath);
    return cutCopyAux(bm_mask, true);
  }

  /**
   cut all the area inside the Bounding Box
   */
  public DList cut(BoundingBox bbox)
  {
    // The box versions of cut and copy build the path the same way, so a box cut removes exactly
    // what a box copy of the same box returns.
    DList point_list = bbox.returnCornerPoints();
    point_list.reverse();
    Path path = new Path(point_list);

    Bitmap bm_mask = binaryBitmapFromFilledPath(path);
    return cutCopyAux(bm_mask, true);
  }

  /**
   <p>Cut the part of the bitmap inside the path. The component is not used.</p>
   */
  @Override
  public DList cut(Path cutPath, Component comp)
  {
    return cutCopyAux(cutPath, comp, true);
  }

  /**
   <p>Cut the part of the bitmap selected by the supplied mask bitmap.</p>
   @param bm_cutMask a Bitmap mask selecting the areas to be removed.
   */
  @Override
  public DList cut(Bitmap bm_cutMask)
  {
    return cutCopyAux(bm_cutMask, true);
  }
  
  @Override
  public DList copy(Path copyPath)
  {
    Bitmap bm_mask = binaryBitmapFromFilledPath(copyPath);
    return cutCopyAux(bm_mask, false);
  }

  public DList copy(BoundingBox bbox)
  {
    DList point_list = bbox.returnCornerPoints();
    point_list.reverse();
    Path path = new Path(point_list);

    Bitmap bm_mask = binaryBitmapFromFilledPath(path);
    return cutCopyAux(bm_mask, false);
  }

  /**
   <p>Copy the part of the bitmap inside the path. The component is not used.</p>
   */
  @Override
  public DList copy(Path copyPath, Component comp)
  {
    return cutCopyAux(copyPath, comp, false);
  }
  
  /**
   <p>Copy the part of the bitmap selected by the supplied mask bitmap.</p>
   @param bm_copyMask a Bitmap mask selecting the areas to be copied.
   */
  @Override
  public DList copy(Bitmap bm_copyMask)
  {
    return cutCopyAux(bm_copyMask, false);
  }

  /**
   auxiliary method, which fills the path into a binary mask and cuts or copies through it.
   @param b_cut if true indicates a cut operation will be performed
   */
  protected DList cutCopyAux(Path copyPath, Component comp, boolean b_cut)
  {
    // comp is not used; the path alone defines the mask.
    Bitmap bm_mask = binaryBitmapFromFilledPath(copyPath);
    return cutCopyAux(bm_mask, b_cut);
  }
  
  // -------------------------------------------------------------------------------------
  
  /**
   * returns the bounding box with its lower right corner moved in by one pixel
   * and floored, so that its corners lie on pixels of the image
   * */
  public BoundingBox getPeripheryBox()
  {
    // Example: a box from (10, 20) to (110, 60) becomes (10, 20) to (109, 59), the last pixel
    // actually covered.
    BoundingBox purePeripheryBox = new BoundingBox(m_bbox);
    purePeripheryBox.setBoundingBoxLowerRightX(purePeripheryBox.getBoundingBoxLowerRightX() - 1);
    purePeripheryBox.setBoundingBoxLowerRightY(purePeripheryBox.getBoundingBoxLowerRightY() - 1);
    purePeripheryBox.floor();
    return purePeripheryBox;
  }
  
  public DList copySimple(BoundingBox bb) 
  { 
    DList dl_return = new DList();
    Bitmap resultBitmap = copyRegion(bb);
    dl_return.add(resultBitmap);
    return dl_return;
  }
  
  public Bitmap copyRegion(BoundingBox bb) 
  {
    //take intersection of bounding boxes to see if there is something to copy
    BoundingBox intersectionBox = Geometry.intersection(this,bb);
    Bitmap resultBitmap = null;
    // Returns null when there is no overlap or when the overlap is less than one pixel wide or
    // high.
    if(intersectionBox != null &&
        !(intersectionBox.getWidth() < 1) &&
        !(intersectionBox.getHeight() < 1))
    {
      //Relative to the Bitmap BB
      jigl.image.Image ajiglus=this.getJiglImage();
      // The ROI is relative to this bitmap's top-left. It rounds the upper-left inward with ceil
      // and the lower-right with floor, so partly covered pixels are left out. Example: a bitmap
      // at (10, 10) with overlap (12, 13) to (20.7, 18) gives ROI (2, 3) to (10, 8).
      ROI roi
        = new ROI((int)Fmath.ceil(intersectionBox.getBoundingBoxUpperLeftX()-this.m_f_x),
                  (int)Fmath.ceil(intersectionBox.getBoundingBoxUpperLeftY()-this.m_f_y),
                  (int)Fmath.floor(intersectionBox.getBoundingBoxLowerRightX()-this.m_f_x), 
                  (int)Fmath.floor(intersectionBox.getBoundingBoxLowerRightY()-this.m_f_y));
        
      // Depth 2 and any unknown depth fall through to the AlphaColorImage2 branch.
      if(this.m_by_imageDepth == 0)
      {
        BinaryImage jiglusbin=(BinaryImage)ajiglus;
        BinaryImage jiglresultbin = (BinaryImage)jiglusbin.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultbin,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      else if(this.m_by_imageDepth == 1)
      {
        GrayImage2 jiglusgr=(GrayImage2)ajiglus;
        GrayImage2 jiglresultgr =(GrayImage2)jiglusgr.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultgr,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      else if(this.m_by_imageDepth == 3)
      {
        AlphaGrayImage jiglusgr=(AlphaGrayImage)ajiglus;
        AlphaGrayImage jiglresultgr =(AlphaGrayImage)jiglusgr.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultgr,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      else
      {
        AlphaColorImage2 jiglusc=(AlphaColorImage2)ajiglus;
        AlphaColorImage2 jiglresultc =(AlphaColorImage2)jiglusc.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultc,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      // Only transparency and processing type carry over; the cache and total transform of the
      // result stay at their defaults.
      resultBitmap.m_b_backgroundTransparent = this.isBackgroundTransparent();
      resultBitmap.m_i_imageProcessingType = this.m_i_imageProcessingType;
    }
    return resultBitmap;
  }
}
