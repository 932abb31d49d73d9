package com.cymelia.parc.pda.geometry;

import AlriNex.CColorImage;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;
import java.util.Vector;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.imageUtils.MatrixInt2D;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import java.awt.image.AffineTransformOp;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import javax.imageio.ImageIO;
import jigl.image.ROI;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.image.renderable.ParameterBlock;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import java.awt.AWTException;
import java.awt.GraphicsEnvironment;
import java.util.Collection;

import jigl.image.BinaryImage;

/**
 * Holds one image in m_o_image, whose type is given by m_by_imageFormat (1 = AWT Image, 3 = JIGL
 * image) and m_by_imageDepth. Every constructor except the DList one ends with a JIGL image, and
 * each calls syncBox after the image and location are set.
 */
public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch
{

public int m_i_imageProcessingType;

    public static int sm_i_defaultImageProcessingType = 1;

public Object m_o_image;
public Object m_o_highlight_image;

/** storage format of m_o_image: 1 = AWT image, 3 = JIGL image */
public byte m_by_imageFormat = -1;
/** image depth: 0 = binary, 1 = gray, 2 = alpha color, 3 = alpha gray */
public byte m_by_imageDepth = -1;

/** X location of this Bitmap */
protected float      m_f_x = -1.0F;
/** Y location of this Bitmap */
protected float      m_f_y = -1.0F;

public boolean m_b_backgroundTransparent = false;

public transient Image	   m_cachedJiglAwtImage = null;
public transient Image	   m_cachedJiglHighlightAwtImage = null;
public boolean b_cachedJiglAwtImageIsFilteredTransparent = false;
protected transient ImageProducer m_cachedJiglImageProducer = null;
protected transient ImageProducer m_cachedJiglHighlightImageProducer = null;
public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;

private static final int LOGICAL_OR = 1;
private static final int LOGICAL_AND = 2;
private static final int LOGICAL_NAND = 3;
private static final int LOGICAL_NOR = 4;
private static final int LOGICAL_NOOP = 5;
private static final int LOGICAL_NOT = 6;
private static final int LOGICAL_XOR = 7;
private static final int LOGICAL_CLEAR = 8;
private static final int LOGICAL_A_AND_NOT_B = 9;
private static final int NEG_INFINITY = -100000;


/**
 *  Constructs a Bitmap from a JIGL Image
 *
 * @param   image to initialize with
 * @param   f_x x location to display
 * @param   f_y y location to display
 */
public Bitmap( jigl.image.Image image, float f_x, float f_y )
  {
  super();
  
  setImage( image );
  this.m_f_x = f_x;
  this.m_f_y = f_y;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;
  syncBox();
  }


/**
 *  Constructs a Bitmap from a pixel array
 *
 * @param   i_pixelArray array of pixels to initialize with
 * @param   width width of pixel image
 * @param   height height of pixel image
 * @param   f_x x location to display
 * @param   f_y y location to display
 */
public Bitmap( final int[] i_pixelArray, final int width, final int height, float f_x, float f_y )
  {
  super();

  AlphaColorImage2 aci = new AlphaColorImage2( i_pixelArray, width, height );
  setImage( aci );

  this.m_f_x = f_x;
  this.m_f_y = f_y;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;
  syncBox();
  }


/**
 * Constructs a Bitmap from an AWT Image of the given depth; the image is
 * converted to a JIGL image.
 */
 
public Bitmap( final Image image, final byte by_imageDepth, float f_x, float f_y )
  {
  super();


  setImage( image, by_imageDepth );

  this.m_f_x = f_x;
  this.m_f_y = f_y;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;

  // setImage(Image, byte) stores the AWT image with format 1, which getJiglImage needs in order to
  // convert it. Setting the result then switches the Bitmap to format 3 and flushes the caches.
  this.setImage( getJiglImage() );
  syncBox();
  }


public Bitmap( final Image image, float f_x, float f_y )
  {
  super();


  setImage( image );

  this.m_f_x = f_x;
  this.m_f_y = f_y;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;

  this.setImage( getJiglImage() );
  syncBox();
  }

/******************************************************************************

Construct a Bitmap of the specified image depth, width and height.
 
 ******************************************************************************/

public Bitmap( final int image_depth, final int width, final int height, final float f_x_loc, final float f_y_loc )
  {
  super();

  jigl.image.Image jigl_image = null;

  // An unknown depth only logs and leaves jigl_image null, so the later setImage call throws a
  // RuntimeException.
  if( image_depth == sm_by_BINARY )
    {
    BinaryImage binary_image = new BinaryImage( width, height );
    jigl_image = binary_image;
    }
  else if( image_depth == sm_by_GREY )
    {
    GrayImage2 gi2 = new GrayImage2( width, height );
    jigl_image = gi2;
    }
  else if( image_depth == sm_by_ALPHAGREY )
    {
    AlphaGrayImage agi = new AlphaGrayImage( width, height );
    jigl_image = agi;
    }
  else if( image_depth == 2 )
    {
    AlphaColorImage2 aci = new AlphaColorImage2( width, height );
    jigl_image = aci;
    }
  else
    {
    DebugOutput.println( " unknown image_depth " + image_depth + " in Bitmap constructor " );
    }

  this.m_f_x = f_x_loc;
  this.m_f_y = f_y_loc;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;


  setImage( jigl_image );
  syncBox();
  }


public Bitmap( final byte[] byte_array_1d, final byte type, final int width, final int height, final float f_x, final float f_y )
  {
  super();

  jigl.image.Image jigl_image;
  // Type 0 reshapes the bytes into a 2D binary image. Any other type is read as gray.
  if( type == 0 )
    {
    final byte[][] byte_data_2d = Bitmap.makeByteArray2d( byte_array_1d, width, height );
    final BinaryImage jigl_binary_image = new BinaryImage( width, height, byte_data_2d );
    jigl_image = jigl_binary_image;
    }
  else
    {
    final GrayImage2 jigl_gray_image2 = new GrayImage2( width, height, byte_array_1d );
    jigl_image = jigl_gray_image2;
    }

  setImage( jigl_image );
  
  this.m_f_x = f_x;
  this.m_f_y = f_y;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;
  syncBox();
  }


/** Construct an opaque alpha color Bitmap from a CColorImage, located at the origin. */
public Bitmap( final CColorImage img )
  {
  super();

  jigl.image.Image jigl_image = null;
  final AlphaColorImage2 aci2 = new AlphaColorImage2( img.nCols(), img.nRows() );
  for( int r = 0; r < img.nRows(); r++ )
    {
    for( int c = 0; c < img.nCols(); c++ )
      {
      final int red   = Math.round( img.get( r, c ).red() );
      final int green = Math.round( img.get( r, c ).green() );
      final int blue  = Math.round( img.get( r, c ).blue() );
      // Packs the channels as opaque ARGB. For example, red 200, green 100, blue 50 gives
      // 0xFFC86432. Each channel must be within 0 to 255, or it spills into the neighbouring bits.
      final int val = 0xFF000000 | (red << 16) | (green << 8) | blue;
      // Takes the column first, whereas img.get takes the row first.
      aci2.set( c, r, val );
      }
    }
  jigl_image = aci2;

  this.m_f_x = 0.0F;
  this.m_f_y = 0.0F;
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;

  setImage( jigl_image );
  m_by_imageDepth = 2;
  m_by_imageFormat = sm_by_JIGL_IMAGE;
  syncBox();
  }


/** Construct a binary Bitmap by drawing (or filling) a path onto an image of the component. */
public Bitmap( final Path path, final boolean b_fill, final Component comp )
  {
  super();

  final BoundingBox bbox = path.getBoundingBox();
  m_f_x = Fmath.floor( bbox.getBoundingBoxUpperLeftX() );
  m_f_y = Fmath.floor( bbox.getBoundingBoxUpperLeftY() );

  // The width and height are each given one extra pixel so both edges fit. For example, a left
  // edge of 3.7 with width 10.3 gives x = 3 and ceil(10.3) + 1 = 12 columns, covering pixels 3
  // through 14.
  final Image jimage = comp.createImage( Fmath.ceil( bbox.getWidth() ) + 1, Fmath.ceil( bbox.getHeight() ) + 1 );
  final Graphics g = jimage.getGraphics();
  // draw in image coordinates, relative to the bounding box corner
  g.translate( -(int) m_f_x, -(int) m_f_y );

  final int[] i_xPoints = path.getXArrayInts();
  final int[] i_yPoints = path.getYArrayInts();
  // An empty path leaves the image undrawn.
  if( i_xPoints.length > 0 )
    {
    if( b_fill )
      { g.fillPolygon( i_xPoints, i_yPoints, i_yPoints.length ); }
    else
      { g.drawPolygon( i_xPoints, i_yPoints, i_yPoints.length ); }
    }

  // The format must be 1 before getJiglImage runs, because that method picks its conversion by
  // format. Depth 0 makes the conversion produce a BinaryImage.
  m_o_image = jimage;
  m_by_imageDepth = sm_by_BINARY;
  m_by_imageFormat = sm_by_AWT_IMAGE;
  setImage( getJiglImage() );

  m_i_imageProcessingType = sm_i_defaultImageProcessingType;
  syncBox();
  }


/** Construct a group of curve into a single bitmap. */
public Bitmap( final DList curves )
  {
  super();

  // Get the bounding box of union to define the size of the bitmap.
  final BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes( curves );
  m_f_x = Fmath.floor( bbox.getBoundingBoxUpperLeftX() );
  m_f_y = Fmath.floor( bbox.getBoundingBoxUpperLeftY() );

  final AlphaColorImage2 acimage = new AlphaColorImage2( Fmath.ceil( bbox.getWidth() ) + 1, Fmath.ceil( bbox.getHeight() ) + 1, true );
  final Enumeration enumerator = curves.elements();
  final int opaqueBlack = 0xFF000000;
  while( enumerator.hasMoreElements() )
    {
    final CurveArray aCurve = (CurveArray) enumerator.nextElement();
    final int i_numPoints = aCurve.getNumberOfPoints();
    final Point[] points = aCurve.getPoints();
    for( int i = 0; i < i_numPoints; i++ )
      {
      // Only the curves' sample points are plotted, not the segments between them. Each point is
      // made relative to the floored origin and truncated to whole pixels.
      acimage.set( (int) (points[i].getXf() - m_f_x), (int) (points[i].getYf() - m_f_y), opaqueBlack );
      }
    }

  // The image is stored directly instead of through setImage. The caches still hold their initial
  // values at this point.
  m_o_image = acimage;
  m_by_imageDepth = 2;
  m_by_imageFormat = sm_by_JIGL_IMAGE;
  
  m_i_imageProcessingType = sm_i_defaultImageProcessingType;
  syncBox();
  }

public static Bitmap BitmapFromCurveVector( final Vector curves )
  { return new Bitmap( Util.vectorToDList(curves) ); }



//================================================================================================================================

public Bitmap copy()
  {
  final Bitmap bitmap_copy;

  // Binary images are copied by cloning only the image into a new Bitmap at the same place, so
  // other fields take their defaults. Other depths serialize the whole Bitmap, so its transient
  // AWT images and producers start out null in the copy.
  if( getImageDepth() == sm_by_BINARY )
    {
    final BinaryImage jigl_image       = (BinaryImage) this.getJiglImage();
    final BinaryImage jigl_image_copy  = (BinaryImage) Util.cloneBySerialization( jigl_image );
    bitmap_copy                   = new Bitmap( jigl_image_copy, this.getX(), this.getY() );
    }
  else
    {
    bitmap_copy = (Bitmap) Util.cloneBySerialization( this );
    }

  return bitmap_copy;
  }


/**
 * comp is not used.
 */
public Bitmap clone( final Component comp )
  { return copy(); }


//================================================================================================================================

public static Image getCompleteImageFromScanner()
  {
  Image awtimage;

  try
    {
    final TwainSource twSource = TwainManager.selectSource( null );
    if( twSource == null )
      {
      DebugOutput.println( "Bitmap.getCompleteImageFromScanner, TwainManager.selectSource is null" );
      return( null );
      }

    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    awtimage = toolkit.createImage( twSource );
    // Starts loading, so that checkImage reports progress.
    toolkit.prepareImage( awtimage, -1, -1, null );

    // Polls every 500 ms until width, height and all bits are present. An abort or an interrupt
    // returns null.
    while( true )
      {
      final int i_checkbits = toolkit.checkImage( awtimage, -1, -1, null );
      if( ( i_checkbits & java.awt.image.ImageObserver.ABORT ) != 0 )
        {
        return( null );
        }
      else if( ( ( i_checkbits & java.awt.image.ImageObserver.ALLBITS  ) != 0 ) &&
               ( ( i_checkbits & java.awt.image.ImageObserver.HEIGHT   ) != 0 ) &&
               ( ( i_checkbits & java.awt.image.ImageObserver.WIDTH    ) != 0 ) )
        {
        break;
        }
      else
        {
        try
          {
          Thread.sleep(500);
          }
        catch( InterruptedException e )
          {
          return( null );
          }
        }
      }
    }
  catch( final TwainException e )
    {
    DebugOutput.println( "Bitmap.getCompleteImageFromScanner: " + e );
    awtimage = null;
    }
  finally
    {
    try
      {
      TwainManager.close();
      }
    catch( final TwainException e )
      {
      DebugOutput.println( "Bitmap.getCompleteImageFromScanner: " + e );
      }
    }

  return( awtimage );
  }


//================================================================================================================================

public static int[] getRawImageFromScanner( final int[] i_widthHeightHolder )
  {
  int[] i_pixelArray;
  
  try
    {
    final TwainSource twSource = TwainManager.selectSource( null );
    if( twSource != null )
      {
      final Toolkit toolkit = Toolkit.getDefaultToolkit();
      final Image awtimage = toolkit.createImage( twSource );
      
      // A width and height of -1 grab the whole image, and true converts the pixels to default RGB
      // ints.
      final PixelGrabber grabber = new PixelGrabber( awtimage, 0,0,-1,-1,true);
  
      boolean b_result = false;
      try
        {
        b_result = grabber.grabPixels();
        }
      catch (InterruptedException e)
        {
        DebugOutput.println( "grabber InterruptedException" );
        }

      if( !b_result )
        {
        DebugOutput.println( "grabPixels() returned null" );
        return( null );
        }
  
      i_widthHeightHolder[ 0 ] = grabber.getWidth();
      i_widthHeightHolder[ 1 ] = grabber.getHeight();
      i_pixelArray = (int[]) grabber.getPixels();
      }
    else
      {
      DebugOutput.println( "Bitmap.getCompleteImageFromScanner, TwainManager.selectSource is null" );
      return( null );
      }
    }
  catch( final TwainException e )
    {
    DebugOutput.println( "Bitmap.getCompleteImageFromScanner: " + e );
    return( null );
    }
  finally
    {
    try
      {
      TwainManager.close();
      }
    catch( final TwainException e )
      {
      DebugOutput.println( "Bitmap.getCompleteImageFromScanner: " + e );
      }
    }

  return( i_pixelArray );
  }


//================================================================================================================================

public static Bitmap binFromScanner()
  {
  Bitmap newBitmap;
  
  final int[] i_widthHeightHolder = new int[2];
  final int[] i_pixelArray = getRawImageFromScanner( i_widthHeightHolder );
  if( i_pixelArray == null )
    { return( null ); }

  final AlphaColorImage2 acimage = new AlphaColorImage2( i_pixelArray, i_widthHeightHolder[0], i_widthHeightHolder[1] );
  newBitmap = new Bitmap( acimage, 0.0F, 0.0F );

  // The threshold type is set first so that thresholdBitmap uses it.
  newBitmap.setBackgroundThresholdType( SIMPLE_THRESHOLD );
  
newBitmap.thresholdBitmap();
  
  return( newBitmap );
  }

/**
 * fg_value and bg_value are cut to their low byte, so 255 becomes (byte) -1 and 256 becomes 0.
 */
public static Bitmap gi2BitmapFromFilledPath( final Path path, final int fg_value, final int bg_value )
  {
  return( com.cymelia.parc.pda.geometry.Filling.fillBinaryOrGrayPolygon( path, (byte) fg_value, (byte) bg_value, null ) );
  }

public static Bitmap gi2BitmapFromFilledPath( final Path path, final byte fg_value, final byte bg_value )
  {
  return( com.cymelia.parc.pda.geometry.Filling.fillBinaryOrGrayPolygon( path, fg_value, bg_value, null ) );
  }
//================================================================================================================================

public static Bitmap binaryBitmapFromFilledPath( final Path path )
  {
  return( com.cymelia.parc.pda.geometry.Filling.fillBinaryOrGrayPolygon( path, (byte) 1, (byte) 0, null ) );
  }


//================================================================================================================================

public void flushImageCaches()
  {
  flushImageCaches( true );
  }

/**
 * The AWT highlight image is not cleared here. Clearing its producer still forces
 * getHighlightAwtImage to rebuild it.
 */
public void flushImageCaches( final boolean b_scalingToo )
  {
  m_cachedJiglImageProducer = null;
  m_cachedJiglHighlightImageProducer = null;
  m_o_highlight_image = null;
  m_b_backgroundTransparent = false;
  m_cachedJiglAwtImage = null;
  if( b_scalingToo )
    { m_aci2_originalProcessedImageCache = null; }
  }

public void flushHighlightImageCache()
  {
  m_cachedJiglHighlightImageProducer = null;
  m_o_highlight_image = null;
  }

public void flushHighlightImageCacheAndAWTImages()
  {
  m_o_highlight_image = null;
  m_cachedJiglHighlightAwtImage = null;
  }

/**
 * AlphaGrayImage is tested before GrayImage2, so it still gets depth 3 if it is also a GrayImage2.
 * A null image matches no test and throws.
 */
public void setImage( final jigl.image.Image image )
  {
  if( image instanceof BinaryImage )
    { m_by_imageDepth = sm_by_BINARY; }
  else if( image instanceof AlphaGrayImage )
    { m_by_imageDepth = sm_by_ALPHAGREY; }
  else if( image instanceof GrayImage2 )
    { m_by_imageDepth = sm_by_GREY; }
  else if( image instanceof AlphaColorImage2 )
    { m_by_imageDepth = 2; }
  else
    { throw( new RuntimeException( "Unsupported JIGL Image format" ) ); }

  m_by_imageFormat = sm_by_JIGL_IMAGE;

  m_o_image = image;

  flushImageCaches();
  }

/**
 * flushCached only decides whether m_aci2_originalProcessedImageCache is dropped. The other caches
 * are always cleared.
 */
public void setImage( final jigl.image.Image image, final boolean flushCached )
  {
  if( image instanceof BinaryImage )
    { m_by_imageDepth = sm_by_BINARY; }
  else if( image instanceof AlphaGrayImage )
    { m_by_imageDepth = sm_by_ALPHAGREY; }
  else if( image instanceof GrayImage2 )
    { m_by_imageDepth = sm_by_GREY; }
  else if( image instanceof AlphaColorImage2 )
    { m_by_imageDepth = 2; }
  else
    { throw( new RuntimeException( "Unsupported JIGL Image format" ) ); }

  m_by_imageFormat = sm_by_JIGL_IMAGE;

  m_o_image = image;

  flushImageCaches( flushCached );
  }


/**
 * Sets the AWT image of the bitmap.
 * @param image the image of the bitmap. */
public void setImage( final Image image, final byte by_imageDepth )
  {
  // A BufferedImage already holds its pixels. Other images are loaded fully through a MediaTracker
  // before being stored. If the wait is interrupted, the image is stored as far as it has loaded.
  // Unlike the JIGL setters, this does not flush caches.
  if( !( image instanceof BufferedImage ) )
  { //wait for completed image
  Component dummy_component = getDummyComponent();

  MediaTracker tracker = new MediaTracker(dummy_component);
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException e)
		{
		}
  }

  m_by_imageFormat = sm_by_AWT_IMAGE;
  m_by_imageDepth = by_imageDepth;
  m_o_image = image;
  }


public void setImage( final Image image )
  {
  setImage( image, determineAwtImageFormat( image ) );
  }


//================================================================================================================================

public Image getAwtImage( )
  {
	ImageProducer producer;
  switch( m_by_imageFormat )
    {
    case sm_by_AWT_IMAGE:
      return( (Image) m_o_image );

    case sm_by_JIGL_IMAGE:
      {
      if( m_o_image instanceof BinaryImage )
        { producer = ((BinaryImage) m_o_image).getJavaImage(); }
      else if( m_o_image instanceof AlphaGrayImage )
        { producer = ((AlphaGrayImage) m_o_image).getJavaImage(); }
      else if( m_o_image instanceof GrayImage2 )
        { producer = ((GrayImage2) m_o_image).getJavaImage(); }
      else if( m_o_image instanceof AlphaColorImage2 )
        { producer = ((AlphaColorImage2) m_o_image).getJavaImage(); }
      else
        { throw( new RuntimeException( "Unsupported JIGL Image format" ) ); }

      // A new producer is fetched on every call, but the AWT image is only rebuilt when that
      // producer differs from the cached one. Rebuilding also resets the filtered-transparent
      // flag.
      if( (m_cachedJiglImageProducer == null) || (!m_cachedJiglImageProducer.equals( producer )) )
        {
        m_cachedJiglImageProducer = producer;
        m_cachedJiglAwtImage = Toolkit.getDefaultToolkit().createImage( m_cachedJiglImageProducer );
        b_cachedJiglAwtImageIsFilteredTransparent = false;
        }
      return( m_cachedJiglAwtImage );
      }
      
    default:
      throw( new RuntimeException( "Unknown Image format " + m_by_imageFormat ) );
    }
  }

public BufferedImage getAwtImage2( )
  {
  switch( m_by_imageFormat )
    {
    case sm_by_JIGL_IMAGE:
      {

      if( m_o_image instanceof BinaryImage )
        { return( ((BinaryImage) m_o_image).getJavaImagePacked() ); }
      else if( m_o_image instanceof GrayImage2 )
        { return( ((GrayImage2) m_o_image).getBufferedImage() ); }
      else if( m_o_image instanceof AlphaColorImage2 )
        { return( ((AlphaColorImage2) m_o_image).getBufferedImage() ); }
      break;
      }
    }
  // Format 1, or a JIGL image that matches none of the three tests, reaches this throw.
  throw( new RuntimeException( "Unknown Image format " + m_by_imageFormat ) );
  }

public BufferedImage getBufferedImage()
  { return( getAwtImage2() ); }

/**
 * For an alpha color image, returns an AWT image of its data with all alpha
 * set to opaque, so that AWT need not blend it.
 * returns Null if not color alpha image
 */
public Image getOpaqueAwtImage( )
  {
  // Returns null for anything that is not an alpha color image.
  if( this.m_by_imageDepth != 2 )
    { return( null ); }
  
  AlphaColorImage2 aci = null;
    
  switch( this.m_by_imageFormat )
    {
    case 1:
      aci = (AlphaColorImage2) this.getJiglImage();
      break;

    case 3:
      // The copy keeps the stored image's alpha unchanged. With format 1, getJiglImage already
      // returns a new image.
      aci = new AlphaColorImage2( (AlphaColorImage2) this.getJiglImage() );
      break;
      
    case 2:
      aci = (AlphaColorImage2) this.getJiglImage();
      break;
      
    default:
      throw( new RuntimeException( "Unknown Image format " + this.m_by_imageFormat ) );
    }
  aci.setAllAlphaOpaque();
  return( aci.getAwtImage() );
  }


/**
* Returns the AWT image of the highlight image, building the highlight image first if needed.
*
* @return the AWT version of the highlight image.
*/
public Image getHighlightAwtImage()
  {
  // The highlight image is built lazily. It must be an AlphaColorImage2.
  if( m_o_highlight_image == null )
    { updateHighlightImage(); }
    
  final ImageProducer ip = ((AlphaColorImage2) m_o_highlight_image).getJavaImage();

  if( (m_cachedJiglHighlightImageProducer == null) || (!m_cachedJiglHighlightImageProducer.equals( ip )) )
    {
    m_cachedJiglHighlightImageProducer = ip;
    m_cachedJiglHighlightAwtImage = Toolkit.getDefaultToolkit().createImage( m_cachedJiglHighlightImageProducer );
    }
  return( m_cachedJiglHighlightAwtImage );
  }


/**
 * With format 3 this returns the stored object itself, so changes to the result change this
 * Bitmap. With format 1 it builds a new JIGL image from the AWT image on every call. An unknown
 * depth returns null and an unknown format throws.
 */
public jigl.image.Image getJiglImage( )
  {
  Image imageToUse = null;

  switch( m_by_imageFormat )
    {
    case sm_by_AWT_IMAGE:
      imageToUse = (Image) m_o_image;
      break;

    case sm_by_JIGL_IMAGE:
      return( (jigl.image.Image) m_o_image );

    default:  break;
    }

  if( imageToUse == null )
    { throw( new RuntimeException( "Unknown Image format " + m_by_imageFormat ) ); }

  switch( m_by_imageDepth )
    {
    case 0:
      return( new BinaryImage( imageToUse ) );

    case 1:
      return( new GrayImage2( imageToUse ) );

    case 2:
      return( new AlphaColorImage2( imageToUse ) );

    case 3:
      return( new AlphaGrayImage( imageToUse ) );
      
    }
  
  return( null );
  }

    /**
     * Replaces the transparent sentinel value 0x01FFFFFF in AlphaColorImage2
     * images with the transparent value 0x00FFFFFF.
     */
    public void fixACI2TransparentPixels() {
                
        int ppt_transparent_value = 0x01FFFFFF;
        int correct_transparent_value = 0x00FFFFFF;		
        jigl.image.Image jigl_image = getJiglImage();
        // Only AlphaColorImage2 images are changed; any other image type is left as it is.
        if (jigl_image instanceof AlphaColorImage2) {
            AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
            aci2.replacePixelValueWithAnother(ppt_transparent_value, correct_transparent_value);
        }
        
    }

    public MatrixInt2D getMatrixInt2D() {

        return ImageUtils.grabPixels(getAwtImage2());
    }

    public CColorImage getColorImage()
    {
        return new CColorImage(getMatrixInt2D());			
    }
	
    public int nRows()
    {
        // Rows come from the jigl Y extent and columns from the X extent.
        return getJiglImage().Y();
    }

    public int nCols()
    {
        return getJiglImage().X();
    }
    
    public jigl.image.Image getJiglHighlightImage()
    {
        // The highlight image is built lazily on first use, and the field must then hold a jigl
        // image.
        if (m_o_highlight_image == null) {
            updateHighlightImage();
        }
        return (jigl.image.Image)m_o_highlight_image;
    }

    public Bitmap makeSemitransparentBitmapOfBinaryMask() {

        int width = getWidth();
        int height = getHeight();
        // This requires a binary image; any other jigl image fails at the cast.
        byte[][] bb_byte_mask = ((BinaryImage)getJiglImage()).getData();
        byte[] byte_mask = Bitmap.makeByteArray1d(bb_byte_mask);
        AlphaColorImage2 color_mask = new AlphaColorImage2(byte_mask, width, height,
                                                           sm_by_mildHighlightTransparency, (byte)0,
                                                           highlightColor.getRed(),
                                                           highlightColor.getGreen(),
                                                           highlightColor.getBlue());
        // The mask is placed at this bitmap's position so it overlays the source exactly.
        Bitmap semitransparent_bitmap = new Bitmap(color_mask, getX(), getY());
        semitransparent_bitmap.setBackgroundTransparent(true);
        return semitransparent_bitmap;
							
    }

    public static Bitmap makeSemitransparentRectangleBitmap(BoundingBox bbox) {
        // Width and height are truncated toward zero.
        int width = (int) bbox.getWidth();
        int height = (int) bbox.getHeight();
        int semitransparent_highlight_color = highlightColor.getRGB();
        // The RGB bits are kept and the alpha byte is replaced. For example, green 0xFF00FF00
        // masks to 0x0000FF00, and a transparency of 0x40 then gives 0x4000FF00. A negative byte
        // sign-extends, but the shift by 24 clears the low bits, so the sum still holds the right
        // alpha byte.
        semitransparent_highlight_color = (semitransparent_highlight_color & 0x00FFFFFF) +
                (sm_by_mildHighlightTransparency << 24);
        AlphaColorImage2 color_mask = new AlphaColorImage2(width, height, semitransparent_highlight_color);
        Bitmap semitransparent_bitmap = new Bitmap(color_mask, bbox.getUL_X(), bbox.getUL_Y());
        semitransparent_bitmap.setBackgroundTransparent(true);
        return semitransparent_bitmap;		
    }

    /**
     * Returns the image format code: 0 binary, 1 grayscale, 2 color, 3 grayscale with alpha.
     */
    public static byte determineAwtImageFormat(Image img)
    {
        Util.ImageAndModelHolder holder = new Util.ImageAndModelHolder();
        // If the pixels cannot be grabbed, the image is reported as color.
        if (!Util.getAwtPixelsAndModel(img, holder)) {
            DebugOutput.println("determinwAwtImageFormat had a problem, punting and returning 2");
            return 2;
        }

        // An indexed model is only checked for 1-bit depth. Every other indexed image is reported
        // as color without scanning its palette.
        if (holder.m_colorModel instanceof IndexColorModel)
        {
            IndexColorModel icm = (IndexColorModel)holder.m_colorModel;

            if (icm.getPixelSize() == 1)
            {
                return 0;
            }
            else
            {
                return 2;
            }

        }
        else
        {
            // Non-indexed 8-bit pixels go to the byte scan, which can only return 0 or 1. Other
            // depths go to the int scan.
            switch(holder.m_colorModel.getPixelSize())
            {
                case 1:
                    return 0;

                case 8:
                    return determineAwtImageFormatAux(holder.m_by_Pixels, holder.m_colorModel);
                default:
                    return determineAwtImageFormatAux(holder.m_i_Pixels, holder.m_colorModel);
            }
        }
    }


    protected static byte determineAwtImageFormatAux(int[] pixels, ColorModel model)
    {
        boolean assume_binary = true;
        boolean alpha = false;

        for (int i = 0; i < pixels.length; ++i)
        {
            int i_pixel = pixels[i];

            int i_red = model.getRed(i_pixel);
            int i_green = model.getGreen(i_pixel);
            int i_blue = model.getBlue(i_pixel);
            int i_alpha = model.getAlpha(i_pixel);

            // Any pixel with unequal channels makes the image color, and the scan stops there.
            if (i_red != i_green || i_green != i_blue || i_red != i_blue)
            {
                return 2;
            }

            if (i_alpha != 0)
            {
                alpha = true;
            }

            assume_binary = assume_binary && (i_red == 0 || i_red == 255);
        } //for (int i = 0; i < pixels.length; ++i)

        // The binary test wins over alpha, so an all-black-and-white image returns 0 even if it
        // has alpha. An empty pixel array also returns 0.
        if (assume_binary)
        {
            return 0;
        }
		
        if (alpha)
        {
            return 3;
        }

        return 1;

    } //determineAwtImageFormatAux



    protected static byte determineAwtImageFormatAux(byte[] pixels, ColorModel model)
    {
        for (int i = 0; i < pixels.length; ++i)
        {
            byte by_pixel = pixels[i];
            // ~b is 0 only when b is -1 (0xFF). Only raw bytes 0x00 and 0xFF count as binary, and
            // the color model is not consulted. An empty array returns 0.
            if (by_pixel == 0 || ~by_pixel == 0)
            {
                //noop continue
            }
            else
            {
                return 1;
            }
        }

        return 0;
    }
    public Image getFilteredAwtImage(ImageFilter colorfilter)
    {
        // Once a filtered image is cached, it is returned for any filter passed later. Only
        // resetCachedJiglAwtImage clears it, and the flag stays true, so the next call rebuilds
        // with the filter it is given.
        if (b_cachedJiglAwtImageIsFilteredTransparent && m_cachedJiglAwtImage != null)
        {
            return m_cachedJiglAwtImage;
        }

        Image srcImg = getAwtImage();

        FilteredImageSource filterSource = new FilteredImageSource(srcImg.getSource(), colorfilter);

        b_cachedJiglAwtImageIsFilteredTransparent = true;
        m_cachedJiglAwtImage = Toolkit.getDefaultToolkit().createImage(filterSource);

        return m_cachedJiglAwtImage;
    }

    /**
     * Drawing routines call this after writing pixels so stale cached images are not shown.
     */
    public void resetCachedJiglAwtImage()
    {
        m_cachedJiglAwtImage = null;
        resetCachedJiglImageProducer();
    }

    public static int sm_i_highlightRadius = 2;
    static int sm_i_noJaggiesRadius = 0;
    static int sm_i_highlightPad = 4;
    static Color highlightColor = Color.green;
    static byte sm_by_highlightTransparency;
    static byte sm_by_mildHighlightTransparency;

    /** a stroke two units wide */
    public static BasicStroke m_width2_stroke =
        new BasicStroke(2.0f);

    public static final byte WHITE_PIXEL = 0;
    public static final byte BLACK_PIXEL = 1;

    //-------------------------------------------------------------------------
    // Statisitcs Extraction 
    //-------------------------------------------------------------------------
    /**
     * 2 by 2 pattern set
     */
    public static final byte[][] TWO_BY_TWO_GRAMS = new byte[][]{
        {0, 0, 0, 0},
        {1, 0, 0, 0},
        {1, 1, 0, 0},
        {0, 1, 0, 0},
        {1, 0, 1, 0},
        {0, 0, 1, 0},
        {0, 1, 1, 0},
        {1, 1, 1, 0},
        {1, 1, 1, 1}
    };

	
	/**
	 * Chain-code buffer shared by every Bitmap in traceOuterContour. It is created on first use
	 * and guarded by its own lock.
	 */
	public static byte[] temp_cc_array = null;

  static public int[] m_cc_height_histogram = null;
  
  static public int[] m_cc_width_histogram = null;

    public static boolean sm_b_originalImageSerialization = true;

    public static final FigureClassificationParameters ms_figure_classification_params = new FigureClassificationParameters();

    static float backgroundFastThresh = .85f;

    // image processing / background threshold types
    public static final int SIMPLE_THRESHOLD = 0;
    public static final int STANDARD = 1;
    public static final int NO_PROCESSING = 2;
    public static final int EXISTING_WHITE = 3;
    public static final int PASTEL = 4;
    public static final int SOLID_GRAPHICS_PROCESSING1 = 5;
    public static final int STANDARD_PROCESSING1 = 6;

    public static int sm_i_EXISTING_WHITE_THRESHOLD_VALUE = 254;



    /****************************************************************************/
    //	DRAW ROUTINES

    /**
     *      Renders the Path as line segments into this binary bitmap,
     *      closing it if it is a ClosedPath.
     */
    public void renderPathIntoBitmap(Path path)
    {
        Enumeration iterator = path.elements();
        // An empty path returns before the cache reset. A single point draws nothing, since no
        // segment is formed.
        if (!iterator.hasMoreElements())
            return;
        Point this_point = (Point)iterator.nextElement();
        while (iterator.hasMoreElements()) {
            Point last_point = this_point;
            this_point = (Point)iterator.nextElement();
            renderLineSegmentIntoBitmap(last_point, this_point);
        }
        // The extra segment runs from the last enumerated point to getTailPoint().
        if (path instanceof ClosedPath) {
            Point last_point = this_point;
            this_point = path.getTailPoint();
            renderLineSegmentIntoBitmap(last_point, this_point);
        }

        // Pixels changed, so the cached AWT image must be rebuilt before the next draw.
        resetCachedJiglAwtImage();
    }   			



    /** Creates a new binary Bitmap from a list of CurveArrays. */
    public static Bitmap renderCurveArraysIntoBitmap(DList curve_array_list, int width, int height)
    {
        BinaryImage binary_image = new BinaryImage(width, height);
        // Placed at the origin, so curve coordinates index pixels directly.
        Bitmap bitmap = new Bitmap(binary_image, 0.0F, 0.0F);
        bitmap.renderCurveArraysIntoBitmap(curve_array_list);
        return bitmap;
    }

    /**
     * Renders a DList of CurveArrays into an existing Bitmap. The
     * Bitmap should probably be initialized prior to calling this method.
     */
    public void renderCurveArraysIntoBitmap(DList curve_array_list)
    {
        Enumeration iterator = curve_array_list.elements();
        while (iterator.hasMoreElements()) {
            CurveArray ca = (CurveArray)iterator.nextElement();
            renderCurveArrayIntoBitmap(ca);
        }
        // Each renderCurveArrayIntoBitmap call has already cleared the cached AWT image, so only
        // the producer is reset here.
        resetCachedJiglImageProducer();
    }

    /**
     * Renders a List of CurveArrays into an existing Bitmap. The
     * Bitmap should probably be initialized prior to calling this method.
     */
    public void renderCurveArraysIntoBitmap(ArrayList<CurveArray> curve_array_list)
    {
        Iterator<CurveArray> iterator = curve_array_list.iterator();
		
        while (iterator.hasNext()) {
            CurveArray ca = iterator.next();
            renderCurveArrayIntoBitmap(ca);
        }
        resetCachedJiglImageProducer();
    }


	
    /** NOTE WELL: DOESN'T USE BRESENHAM.**/
    public void renderCurveArrayIntoBitmap(CurveArray curve_array)
    {
        CurveArrayIterator iterator = curve_array.elements();

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();

        byte byte_array[][] = binary_jigl_image.getData();

        while (iterator.hasMoreElements()) {
            Point point = (Point)iterator.nextElement();
			
            // Coordinates are truncated and used directly as [y][x] indices, with no offset by
            // getX()/getY() and no bounds check. Every point must already lie inside the image in
            // bitmap coordinates.
            int x = (int)point.getXf();

            int y = (int)point.getYf();

            byte_array[y][x] = BLACK_PIXEL;
        }

        // Both the image's own cached source and this bitmap's cached AWT image are dropped, so
        // the new pixels show.
        binary_jigl_image.invalidateCachedAwtImageSource();

        resetCachedJiglAwtImage();
    }

    /**
     *	Draws the line segment into this binary bitmap by stepping along the
     *	longer axis; points outside the bounding box are skipped.
     */
    public void renderLineSegmentIntoBitmap(Point p1, Point p2)
    {
        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] byte_array = binary_jigl_image.getData();

        // Despite the names, width and height hold the lower-right coordinates. The bounds tests
        // keep absolute x in [upper-left x, lower-right x) and y likewise, and then subtract the
        // offsets to index the array.
        int	x_offset = (int)getBoundingBoxUpperLeftX();
        int y_offset = (int)getBoundingBoxUpperLeftY();
        int width = (int)getBoundingBoxLowerRightX();
        int height = (int)getBoundingBoxLowerRightY();

        int x1 = (int)p1.getXf();
        int y1 = (int)p1.getYf();
        int x2 = (int)p2.getXf();
        int y2 = (int)p2.getYf();

        int delta_x = x2 - x1;
        int delta_y = y2 - y1;

        // A zero-length segment draws nothing, not even its single point.
        if(delta_x == 0 && delta_y == 0)
        {
            return;
        }
		
        int sign_x = Fmath.sign(delta_x);
        int sign_y = Fmath.sign(delta_y);

        if (Fmath.abs(delta_x) >= Fmath.abs(delta_y))
        {
            // want x to be the independent variable
            float ratio = ((float)delta_y)/Fmath.abs(delta_x);
            float di = (float)(1.0);
            int dx = sign_x;

            // dx starts one step from the start and moves by sign_x, so it reaches delta_x exactly
            // and the loop ends. The start pixel itself is never set here; along a path it is the
            // previous segment's end. For example, (0,0) to (3,1) has a ratio of about 0.333 and
            // sets (1,0), (2,1), then (3,1) below.
            while (dx != delta_x) {
                int dy = Fmath.round(di * ratio);
                int x = x1 + dx,  y = y1 + dy;
                if (x >= x_offset && y >= y_offset && x < width && y < height)
                    byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
                di+= (float)1.0;
                dx+= sign_x;
            }
            // last point
            int dy = Fmath.round(di * ratio);
            int x = x1 + dx,  y = y1 + dy;
            if (x >= x_offset && y >= y_offset && x < width && y < height)
                byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
        } else
        {
            // want y to be the independent variable
            float ratio = ((float)delta_x)/Fmath.abs(delta_y);
            float di = (float)(1.0);
            int dy = sign_y;
            while (dy != delta_y) {
                int dx = Fmath.round(di * ratio);
                int x = x1 + dx,  y = y1 + dy;
                if (x >= x_offset && y >= y_offset && x < width && y < height)
                    byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
                di+= (float)1.0;
                dy+= sign_y;
            }
            // last point
            int dx = Fmath.round(di * ratio);

            int x = x1 + dx,  y = y1 + dy;
			
            if (x >= x_offset && y >= y_offset && x < width && y < height)
                byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
        }
        binary_jigl_image.invalidateCachedAwtImageSource();
        resetCachedJiglAwtImage();
    }
	

    /**
     *      DList contains IBoundingBoxes
     *
     */

    public void renderIBoundingBoxesIntoBitmap(DList ibbox_list)
    {
            // The DList is copied into an ArrayList, and BLACK_PIXEL is the default color.
            renderIBoundingBoxesIntoBitmap(Util.dListToArrayList(ibbox_list), BLACK_PIXEL);
    }
		
    public void renderIBoundingBoxesIntoBitmap(DList ibbox_list, byte render_pixel_color)
    {
            renderIBoundingBoxesIntoBitmap(Util.dListToArrayList(ibbox_list), render_pixel_color);	
    }

    public void renderIBoundingBoxesIntoBitmap(List ibbox_list)
    {
        renderIBoundingBoxesIntoBitmap(ibbox_list, BLACK_PIXEL)	;
    }

    /**
     * Fills the pixels of this binary bitmap covered by the IBoundingBoxes in the
     * given list with the specified color. This does not use Bresenham!
     */
    public void renderIBoundingBoxesIntoBitmap(List ibbox_list, byte render_pixel_color)
    {
        // Depth 0 is the binary format. Other images are logged and left unchanged.
        if (getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("renderBoundingBoxesIntoBitmap() called on a non-binary bitmap " + this.toString() );
            return;
        }

        BinaryImage binary_image = (BinaryImage) getJiglImage();
        byte[][] byte_array = binary_image.getData();

        for (int i = 0; i < ibbox_list.size(); i++) {
            IBoundingBox ibbox = (IBoundingBox)ibbox_list.get(i);
            int ul_x = (int)ibbox.getUL_X();
            int ul_y = (int)ibbox.getUL_Y();
            int lr_x = (int)ibbox.getLR_X();
            int lr_y = (int)ibbox.getLR_Y();
            // this is rounded down
            int start_x = Fmath.max(0, (int)(ul_x - getX()));
            // this is rounded down
            int start_y = Fmath.max(0, (int)(ul_y - getY()));
            // this is the last integer before lower right corner
            int stop_x = Fmath.min(getWidth()-1, (int)(lr_x - getX()));
            // this is the last integer before lower right corner
            int stop_y = Fmath.min(getHeight()-1, (int)(lr_y - getY()));
            for (int y = start_y; y <= stop_y; y++) {
                for (int x = start_x; x <= stop_x; x++) {
                    byte_array[y][x] = render_pixel_color;
                }
            }
        }

        binary_image.invalidateCachedAwtImageSource();
        resetCachedJiglAwtImage();
    }

    public void renderIBoundingBoxIntoBitmap(IBoundingBox ibbox)
    {
        renderIBoundingBoxIntoBitmap(ibbox, true);
    }

    public void renderIBoundingBoxIntoBitmap(IBoundingBox ibbox, boolean b_fill)
    {
            renderIBoundingBoxIntoBitmap(ibbox, b_fill, BLACK_PIXEL);		
    }
	
    public void renderIBoundingBoxIntoBitmap(IBoundingBox ibbox, boolean b_fill, byte to_pixel_color)
    {
        // There is no depth check here, so a non-binary image fails at this cast.
        BinaryImage binary_image = (BinaryImage) getJiglImage();
        byte[][] byte_array = binary_image.getData();

        int ul_x = (int)ibbox.getUL_X();
        int ul_y = (int)ibbox.getUL_Y();
        int lr_x = (int)ibbox.getLR_X();
        int lr_y = (int)ibbox.getLR_Y();
        // this is rounded down
        int start_x = Fmath.min(Fmath.max(0, (int)(ul_x - getX())), getWidth() - 1);
        // this is rounded down
        int start_y = Fmath.min(Fmath.max(0, (int)(ul_y - getY())), getHeight() - 1);

        // this is the last integer before lower right corner
        int stop_x = Fmath.min(getWidth()-1, (int)(lr_x - getX()));
        // this is the last integer before lower right corner
        int stop_y = Fmath.min(getHeight()-1, (int)(lr_y - getY()));

        if (b_fill) {
            for (int y = start_y; y <= stop_y; y++) {
                for (int x = start_x; x <= stop_x; x++) {
                    byte_array[y][x] = to_pixel_color;
                }
            }
        } else {
            // left edge:
            for (int y = start_y; y <= stop_y; y++)
                byte_array[y][start_x] = to_pixel_color;
            // right edge:
            for (int y = start_y; y <= stop_y; y++)
                byte_array[y][stop_x] = to_pixel_color;
            // top edge:
            for (int x = start_x; x <= stop_x; x++)
                byte_array[start_y][x] = to_pixel_color;
            // bottom edge:
            for (int x = start_x; x <= stop_x; x++)
                byte_array[stop_y][x] = to_pixel_color;
        }

        binary_image.invalidateCachedAwtImageSource();
        resetCachedJiglAwtImage();
    }

    /**
     * Renders the bounding box with the given ARGB value; only works on
     * AlphaColorImage2 bitmaps.
     */
    public void renderIBoundingBoxIntoARGBBitmap(IBoundingBox ibbox, boolean b_fill, int to_argb)
    {
        jigl.image.Image jigl_image = getJiglImage();

        if (!(jigl_image instanceof AlphaColorImage2))
        {
            DebugOutput.println("Bitmap.renderIBoundingBoxIntoARGBBitmap was passed a non-ACI2 image " + this.toString());
            return;
        }

        // The box is translated into the image's own coordinates, keeping its float values,
        // because renderPixelsInBBox works in image space.
        BoundingBox trans_bbox = new BoundingBox(ibbox.getUL_X() - getX(), ibbox.getUL_Y() - getY(), ibbox.getLR_X() - getX(), ibbox.getLR_Y() - getY());


        AlphaColorImage2 aci2 = (AlphaColorImage2)jigl_image;
        aci2.renderPixelsInBBox(trans_bbox, b_fill, to_argb);
        aci2.invalidateCachedAwtImageSource();
        resetCachedJiglAwtImage();

    }

    /**
     * Creates a color bitmap with the path drawn antialiased in the given color
     * and a transparent background. Returns null for an empty path.
     */
    public static Bitmap createAndRenderPathIntoColorBitmap(Path path, int color_value)
    {		
        BoundingBox path_bbox = path.getBoundingBox();
        float x_offset = path_bbox.getUL_X();
        float y_offset = path_bbox.getUL_Y();

        // we want a bounding box which is a few pixels larger than the bounding box.
        BufferedImage awt_image_offscreen = new BufferedImage((int)path_bbox.getWidth() +4,
            (int)path_bbox.getHeight() + 4, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = awt_image_offscreen.getGraphics();
        Graphics2D g2d = (Graphics2D)g;

        //		SET RENDERING HINTS
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
        rh.put(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHints(rh);
        //		SET STROKE
        g2d.setStroke(m_width2_stroke);


        //		SET COLOR
        g2d.setColor(new Color(color_value));

        //		RENDER PATH INTO BITMAP

        int i_length = path.size();

        // An empty path returns null after the image and graphics have been made, so callers must
        // handle null.
        if (i_length <= 0)
        {
            return null;
        }

        int[] i_xPoints    = new int[i_length];
        int[] i_yPoints    = new int[i_length];

        Enumeration enumerator = path.elements();

        for (int i=0;  i<i_length;  i++)
        {
            Point aPoint = (Point) enumerator.nextElement();
            i_xPoints[i] = Fmath.round(aPoint.getXf() - x_offset);
            i_yPoints[i] = Fmath.round(aPoint.getYf() - y_offset);
        }

        // drawPolyline does not join the last point to the first, so a ClosedPath is drawn open
        // here.
        g2d.drawPolyline(i_xPoints, i_yPoints, i_length);

        AlphaColorImage2 aci2_image = new AlphaColorImage2(awt_image_offscreen);

        Bitmap bitmap = new Bitmap(aci2_image, path_bbox.getUL_X(), path_bbox.getUL_Y());
        // The threshold type is set before makeBackgroundTransparent so that call runs with
        // EXISTING_WHITE.
        bitmap.setBackgroundThresholdType(EXISTING_WHITE);
        bitmap.makeBackgroundTransparent();

        return bitmap;
    } //createAndRenderPathIntoColorBitmap()


    /**
     *	Renders the Path as line segments of the given color into this bitmap,
     *	closing it if it is a ClosedPath.
     */
    public void renderPathIntoColorBitmap(Path path, int color_value)
    {
        Enumeration iterator = path.elements();
        // An empty path draws nothing, and a single point forms no segment.
        if (!iterator.hasMoreElements())
            return;
        Point this_point = (Point)iterator.nextElement();
        while (iterator.hasMoreElements()) {
            Point last_point = this_point;
            this_point = (Point)iterator.nextElement();
            renderLineSegmentIntoColorBitmap(last_point, this_point, color_value);
        }
        if (path instanceof ClosedPath) {
            Point last_point = this_point;
            this_point = path.getTailPoint();
            renderLineSegmentIntoColorBitmap(last_point, this_point, color_value);
        }
    }			

	
	public int cwidth, cheight;
	
	public AffineTransform m_total_Transform  = new AffineTransform(1, 0, 0, 1, 0, 0);
	
	
	// -------------------------------------------------------------------
	// Renders a line into this Bitmap whose RGB color will be given
	// and whose start and end points are given in-page coordinates.
	public void renderLineSegmentIntoColorBitmap(
		Point p_start,
		Point p_end,
		int  color_value)
	{
		AlphaColorImage2 aci2_image = (AlphaColorImage2)getJiglImage();
		
		int[] color_data = aci2_image.getData();
		
		int width = getWidth();
		
		int ul_x = (int)getBoundingBoxUpperLeftX();
		int ul_y = (int)getBoundingBoxUpperLeftY();
		int lr_x = (int)getBoundingBoxLowerRightX();
		int lr_y = (int)getBoundingBoxLowerRightY();
		
		int x_start = (int)p_start.getXf();
		int y_start = (int)p_start.getYf();
		
		int x_end = (int)p_end.getXf();
		int y_end = (int)p_end.getYf();
		
		// Compute delta vector
		int delta_x = x_end - x_start,
			delta_y = y_end - y_start,
			x, y;
		
		// Check for zero length
		if ((delta_x == 0) && (delta_y == 0))
		{
			// A zero-length line draws nothing, not even its single pixel.
			return;
		}
		
		float ratio;
		int sign_x = Fmath.sign(delta_x),
			sign_y = Fmath.sign(delta_y);
		
		// Decide which direction to step in
		if (Fmath.abs(delta_x) >= Fmath.abs(delta_y))
		{
			// Step in terms of X
			ratio = ((float)delta_y)/Fmath.abs(delta_x);
			
			// di counts the steps taken so far
			float di = 1.0f;
			int dx, dy;
			// Starts one step past the start point, so the start pixel is never drawn. The end
			// pixel is drawn after the loop.
			for (dx = sign_x; dx != delta_x; dx+=sign_x, di+=1.0f)
			{
				dy = Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				// Pixels outside the bounding box are skipped, not clamped. The rest are stored
				// row-major, relative to the box's upper-left corner.
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
			// After the loop di equals |delta_x|, so di*ratio gives delta_y and this lands on the
			// end point. For example, (0,0) to (3,1) gives ratio 1/3 and pixels (1,0), (2,1),
			// (3,1).
			dy = Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x >= ul_x && y >= ul_y && x < lr_x && y < lr_y)
			{
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
		}
		else
		{
			// Step in terms of Y
			ratio = ((float)delta_x)/Fmath.abs(delta_y);
			float di = 1.0f;
			int dx, dy;
			
			for (dy = sign_y; dy != delta_y; dy+=sign_y, di+=1.0f)
			{
				dx = Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
			
			dx = Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x >= ul_x && y >= ul_y && x < lr_x && y < lr_y)
			{
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
		}
		
		// The pixel array was changed in place, so the cached AWT renderings are dropped to make
		// the line show.
		aci2_image.invalidateCachedAwtImageSource();
		resetCachedJiglAwtImage();
	}
	
	
	// -------------------------------------------------------------------
	// Fills each row of the binary image from the left edge and from the
	// right edge, setting zero pixels to 1 until the first non-zero
	// pixel is reached.
	// 
	public void rasterColorBitmap()
	{
		BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
		
		byte[][] binary_data = binary_jigl_image.getData();
		
		int w = binary_jigl_image.X(),
			h = binary_jigl_image.Y(),
			wm1 = w-1,
			hm1 = h-1,
			x, y;
		
		// A row with no non-zero pixel becomes all 1 in this pass, so the right-to-left pass stops
		// at once on it. Zeros between a row's first and last non-zero pixel are kept.
		for (y = 0; y < h; y++)
		{
			for (x = 0; x < w; x++)
			{
				if (binary_data[y][x] != 0) break;
				binary_data[y][x] = 1;
			}
		}
		
		for (y = 0; y < h; y++)
		{
			for (x = wm1; x >= 0; x--)
			{
				if (binary_data[y][x] != 0) break;
				binary_data[y][x] = 1;
			}
		}
		
		binary_jigl_image.invalidateCachedAwtImageSource();
		resetCachedJiglAwtImage();
	}
	
	
	// -------------------------------------------------------------------
	// This ray traces the given line segment through the given Bitmap.
	// If all Pixels encountered are white, it returns false (the line does NOT
	// cross black stuff, it only touches it).
	// If any pixel encountered is black, it returns true.
	// A Bitmap that is not binary also yields true.
	// The line segment is in page coordinates, while the Bitmap's
	// coordinates must be in screen coordinates, hence the specification
	// of a shrink factor.
	// 
	public static boolean doesLineSegmentCrossBlackPixels(
		LineSegment line_segment,
		Bitmap bitmap,
		int shrink_factor)
	{
		BinaryImage binary_image = (BinaryImage)bitmap.getJiglImage();
		
		byte[][] binary_data = binary_image.getDataAs2dBytes(false, false);
		// The data is fetched before this test, and depth 0 is the only depth treated as binary.
		if (bitmap.getImageDepth() != sm_by_BINARY)
		{
			DebugOutput.println("doesLineSegmentCrossBlackPixels() called with a "+
				"Bitmap that is not binary");
			return true;
		}
		
		int width = bitmap.getWidth();
		
		int ul_x = (int)bitmap.getBoundingBoxUpperLeftX();
		int ul_y = (int)bitmap.getBoundingBoxUpperLeftY();
		int lr_x = (int)bitmap.getBoundingBoxLowerRightX();
		int lr_y = (int)bitmap.getBoundingBoxLowerRightY();
		
		// Dividing and truncating turns page coordinates into bitmap pixels; with shrink_factor 4,
		// x = 10 becomes 2.
		int x_start = (int)(line_segment.getX1()/shrink_factor);
		int y_start = (int)(line_segment.getY1()/shrink_factor);
		
		int x_end = (int)(line_segment.getX2()/shrink_factor);
		int y_end = (int)(line_segment.getY2()/shrink_factor);
		
		// Compute delta vector
		int delta_x = x_end - x_start,
			delta_y = y_end - y_start,
			x, y;
		
		// Check for zero length
		if ((delta_x == 0) && (delta_y == 0))
		{
			// A segment that shrinks to a single pixel crosses nothing.
			return false;
		}
		
		float ratio;
		int sign_x = Fmath.sign(delta_x),
			sign_y = Fmath.sign(delta_y);
		
		// Decide which direction to step in
		if (Fmath.abs(delta_x) >= Fmath.abs(delta_y))
		{
			// Step in terms of X
			ratio = ((float)delta_y)/Fmath.abs(delta_x);
			
			// di counts the steps taken so far
			float di = 1.0f;
			int dx, dy;
			// Same stepping as renderLineSegmentIntoColorBitmap: the start pixel is never tested,
			// only the pixels after it up to and including the end.
			for (dx = sign_x; dx != delta_x; dx+=sign_x, di+=1.0f)
			{
				dy = Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				if (binary_data[y][x] == 1) return true;
			}
			dy = Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			// An end pixel outside the box gives false even though no earlier pixel was black.
			if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) return false;
			if (binary_data[y][x] == 1) return true;
		}
		else
		{
			// Step in terms of Y
			ratio = ((float)delta_x)/Fmath.abs(delta_y);
			float di = 1.0f;
			int dx, dy;
			
			for (dy = sign_y; dy != delta_y; dy+=sign_y, di+=1.0f)
			{
				dx = Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				if (binary_data[y][x] == 1) return true;
			}
			
			dx = Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) return false;
			if (binary_data[y][x] == 1) return true;
		}
		return false;
	}
	
	
	
	// -----------------------------------------------------------------
	// Uses the ConnectedFigure2 readoutFigures() method and clips out figures
	// to generated their bitmaps. Returns the clipped out parts as a DList
	// of parts/bitmaps.
	// 
	public DList connectedFiguresMaskReturnBitmaps(int connectivity)
	{
		ConnectedFigure2[] figures =
			ConnectedFigure2.readoutFigures(this, connectivity);
		
		DList dl_maskedParts = new DList();
		for (int i = 0; i < figures.length; i++)
		{
			if (figures[i] != null)
			{
				Bitmap cfMask = figures[i].getBitmap();
				DList dl_parts =
					cutCopyAux(cfMask, false);
				if (dl_parts != null)
				{
					// Each figure's parts go in front of those already collected, so figures come
					// out in reverse readout order, each keeping its own part order. Null figures
					// and null cut results add nothing, and no figures gives an empty DList.
					dl_maskedParts.splice(0, dl_parts);
				}	
			}
		}
		return dl_maskedParts;
	}
	
	
	// -----------------------------------------------------------------
	// Uses the ConnectedFigure2 readoutFiguresContoursOnly() method
	// and clips out the contours of figures to generated their bitmaps.
	// Returns the clipped out parts as a DList of parts/bitmaps.
	// 
	public DList connectedFiguresContourOnlyReturnBitmaps(int connectivity)
	{
		ConnectedFigure2[] figures =
			ConnectedFigure2.readoutFiguresContoursOnly(this, false, connectivity);
		
		DList dl_maskedParts = new DList();
		for (int i = 0; i < figures.length; i++)
		{
			if (figures[i] != null)
			{
				Bitmap cfMask = figures[i].getBitmap();
				DList dl_parts =
					cutCopyAux(cfMask, false);
				if (dl_parts != null)
				{
					// Same ordering and null handling as connectedFiguresMaskReturnBitmaps.
					dl_maskedParts.splice(0, dl_parts);
				}	
			}
		}
		return dl_maskedParts;
	}
	
	// -----------------------------------------------------------------
	// Reads out the ConnectedFigure2s of the given Bitmap and only permits
	// ones that stay in the bounds specified.
	// Returns another Bitmap composed of only the OK ConnectedFigure2s,
	// or the given Bitmap itself when none of them pass.
	// Uses the AND semantics, i.e, for a bounding box to be retained,
	// all of its bounds must be within tolerance of those specified.
	// 
	public static Bitmap filterCCsFromBitmapBySizeAND(
		Bitmap bitmap,
		int min_cc_width,
		int min_cc_height,
		int max_cc_width,
		int max_cc_height)
	{
		// Binarize Bitmap first.
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		
		// Readout the ConnectedFigure2s
		ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(
			bitmap_th, ConnectedFigure2.m_default_connectivity);
		
		// Filter the ConnectedFigure2s
		ArrayList[] filtered_cf2s =
			BoundingBox.filterIBBoxesBySizeTolAND(
				cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		// Form a bitmap mask from the ConnectedFigure2s that passed.
		ArrayList<ConnectedFigure2> ok_cf2s = filtered_cf2s[0];
		
		// Returns the caller's own object, not a copy, so changes to the result also change the
		// input.
		if (ok_cf2s.size() == 0)
		{
			// No need to carve, just return the original.
			return bitmap;
		}
		
		// The mask matches the source in size and position so their pixels line up when carving.
		// The thresholded image is used only to find figures; pixels are carved from the
		// unthresholded source.
		Bitmap mask_bitmap =
			new Bitmap(
				0,
				bitmap.getWidth(),
				bitmap.getHeight(),
				bitmap.getX(),
				bitmap.getY());
		ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s, mask_bitmap);
		
		// Filter the pixels.
		Bitmap ok_bitmap =
			bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}
	
	/**
	 * Same as filterCCsFromBitmapBySizeAND but uses filterIBBoxesBySizeTolOR. When no figure
	 * passes it still carves with the empty mask instead of returning the input. Both filters take
	 * widths before heights, unlike this method's parameter order.
	 */
	public static Bitmap filterCCsFromBitmapBySizeOR(
		Bitmap bitmap,
		int min_cc_width,
		int min_cc_height,
		int max_cc_width,
		int max_cc_height)
	{
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		
		// Readout the ConnectedFigure2s
		ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(
			bitmap_th, ConnectedFigure2.m_default_connectivity);
		
		// Filter the ConnectedFigure2s
		ArrayList[] filtered_cf2s =
			BoundingBox.filterIBBoxesBySizeTolOR(
				cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		// Form a bitmap mask from the ConnectedFigure2s that passed.
		ArrayList<ConnectedFigure2> ok_cf2s = filtered_cf2s[0];
		
		Bitmap mask_bitmap =
			new Bitmap(
				0,
				bitmap.getWidth(),
				bitmap.getHeight(),
				bitmap.getX(),
				bitmap.getY());
		ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s, mask_bitmap);
		
		// Filter the pixels.
		Bitmap ok_bitmap =
			bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}
	
	
	// --------------------------------------------------------------
	// Traces the outer outter contour of the Bitmap into a CurveArray.
	// The bitmap MUST be valid and either a jigl BinaryImage,
	// an AlphaColorImage2 or an AlphaGrayImage.
	// Returns null when no black pixel is found.
	// 
	public CurveArray traceOuterContour()
	{
		jigl.image.Image jigl_image = this.getJiglImage();
		BinaryImage binary_jigl_image = null;
		
		// Careful; this Could be called concurrently by many threads.
		synchronized(this.getClass())
		{
			// Locking the class keeps two threads from each allocating a buffer on first use.
			if (temp_cc_array == null)
				temp_cc_array = new byte[50000]; // 50K
		}
		
		// All Bitmaps share temp_cc_array, so the trace and the CurveArray construction both run
		// under its lock. No other thread can write the buffer until this block is left.
		synchronized(temp_cc_array)
		{
			if (jigl_image instanceof BinaryImage)
			{
				binary_jigl_image = (BinaryImage)jigl_image;
			}
			else if (jigl_image instanceof AlphaColorImage2)
			{
				binary_jigl_image =
					((AlphaColorImage2)jigl_image).getAlphaAsBinaryImage(1);
			}
			else if (jigl_image instanceof AlphaGrayImage)
			{
				binary_jigl_image =
					((AlphaGrayImage)jigl_image).getAlphaAsBinaryImage(1);
			}
			else
			{
				DebugOutput.println(
					"Problem in Bitmap.traceOuterContour: "+
					"cannot get appropriate jigl binary image from Bitmap"+
					this.toString());
			}
			
			byte[][] binary_data =
				binary_jigl_image.getData();
			
			// The size comes from the jigl image, so the binary image must have the same width and
			// height.
			int	im_width = this.getJiglImage().X();
			int	im_height = this.getJiglImage().Y();
			
			for (int j = 0; j < im_height; j++)
			{
				byte left_pixel_color = 0,
					pixel_color = 0;
				for (int i = 0; i < im_width; i++)
				{
					left_pixel_color = pixel_color;
					pixel_color = binary_data[j][i];
					// Start at the first black pixel whose left neighbour is white
					if (((left_pixel_color != 0) && (i != 0)) || (pixel_color != 1)) continue;
					int contour_length =
						traceBoundaryContour(
							binary_data,
							temp_cc_array,
							i, j,
							0, 0,
							im_width-1, im_height-1,
							im_width);
					// With m_f_x = 10, m_f_y = 20 and a start pixel at i = 3, j = 0, the curve
					// starts at (14, 19.5).
					float x0 = ((float)i)+m_f_x+1,
						y0 = ((float)j)+m_f_y-0.5f;
					
					CurveArray curve_array =
						new CurveArray(
							x0, y0,
							temp_cc_array,
							3,
							contour_length);
					return curve_array;
				}
			}
			return null;
		}
	}
	
	//  ----------------------------------------------------------------
	// Follows the boundary of the figure starting at the pixel
	// (initial_bi, initial_bj), writing one chain-code direction (0..7)
	// per step into cc_array from index 2 on, until it is back at the
	// start pixel heading south. Returns the number of codes written.
	// NOTE: Array image in accessed as [y][x]
	//
	int traceBoundaryContour(
		byte[][] image,
		byte[] cc_array,
		int initial_bi,
		int	initial_bj,
		int ul_i,
		int ul_j,
		int lr_i,
		int lr_j,
		int im_width)
	{
		int bi = initial_bi;
		int bj = initial_bj;
		int qqor = 6; // initially south "frozen" so as to NOT be going in same direction
		int contour_length = 2;
		int cc_array_ptr = 2;
		
		// The walk begins on the start pixel heading south, which already meets the exit test, so
		// contour_length == 2 forces the first step. After that the walk ends only on returning to
		// the start pixel heading south.
		for (;
			(bi != initial_bi) ||
			(bj != initial_bj) ||
			(qqor != 6) ||
			(contour_length == 2);
			contour_length++)
		{
			// A blocked straight step turns the heading a quarter (0, 2, 4, 6, then back to 0)
			// without moving and writes the odd code between. A filled diagonal neighbour moves
			// there and turns the heading the other way. Only 0, 2, 4 and 6 ever occur.
			switch (qqor)
			{
				case 0:	// Currently pointing East
				// The bound test must stay before the array access so the short-circuit keeps bi+1
				// inside the row. The same holds in every case below.
				if ((bi >= lr_i) || image[bj][bi+1] == 0)
				{
					// We hit the right edge/Wall
					qqor = 2;
					cc_array[cc_array_ptr++] =  1; // Wall, so new direction
				}
				else
				{
					if ((bj < lr_j) &&
						image[bj+1][bi+1] != 0)
					{
						bi++;
						bj++;
						qqor = 6;
						cc_array[cc_array_ptr++] = 7;
					}
					else
					{
						bi++;
						cc_array[cc_array_ptr++] = 0;
					}
				}
				break;
				case 2: // Currently pointing north
				if ((bj <= ul_j) || image[bj-1][bi] == 0)
				{
					qqor = 4;
					cc_array[cc_array_ptr++] =  3; // Wall so new direction
				}
				else
				{
					if ((bi < lr_i) && image[bj-1][bi+1] != 0)
					{
						bi++;
						bj--;
						qqor = 0;
						cc_array[cc_array_ptr++] = 1;
					}
					else
					{
						bj--;
						cc_array[cc_array_ptr++] = 2;
					}
				}
				break;	
				case 4: // Currently pointing west
				if ((bi <= ul_i) || image[bj][bi-1] == 0)
				{
					qqor = 6;
					cc_array[cc_array_ptr++] =  5; // Wall so new direction
				}
				else
				{
					if ((bj > ul_j) && image[bj-1][bi-1] != 0)
					{
						bi--;
						bj--;
						qqor = 2;
						cc_array[cc_array_ptr++] = 3;
					}
					else
					{
						cc_array[cc_array_ptr++] = 4;
						bi--;
					}
				}
				break;
				case 6: // Currently pointing south
				if ((bj >= lr_j) || image[bj+1][bi] == 0)
				{
					qqor = 0;
					cc_array[cc_array_ptr++] =  7;
				}
				else
				{
					// We were not at the south wall; check for an SW Corner.
					if ((bi > ul_i) && image[bj+1][bi-1] != 0)
					{
						// Take the bottom left Corner
						bi--;
						bj++;
						qqor = 4;
						cc_array[cc_array_ptr++] = 5;
					}
					else
					{
						// Take the bottom Wall
						bj++;
						cc_array[cc_array_ptr++] = 6;
					}
				}
				break;
				default:
			}
			// After each step index 1 holds the code just written and index 0 the one written
			// before it. The codes themselves start at index 2.
			cc_array[0] = cc_array[contour_length-1];
			cc_array[1] = cc_array[contour_length];
		}
		// Subtracts the two slots reserved at the front of cc_array. Every step writes one code,
		// so a contour of more than 49998 steps runs past the end of the 50000-byte buffer.
		return contour_length-2;
	}
	
	// ================================================================
	// ================================================================
	// Defines our Bounding Box-Ness and allows us to interoperate
	// with the rest of the system
	
	/** Holds our dimensional information. */
	protected BoundingBox m_bbox = new BoundingBox();
	
	//---------------------------------------------------------------
	// IBoundingBox implementation
	public float getBoundingBoxUpperLeftX()
	{
		return m_bbox.getBoundingBoxUpperLeftX();
	}
	
	public void setBoundingBoxUpperLeftX(float f_x)
	{
		m_bbox.setBoundingBoxUpperLeftX(f_x);
	}
	
	public float getBoundingBoxUpperLeftY()
	{
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	
	public void setBoundingBoxUpperLeftY(float f_y)
	{
		m_bbox.setBoundingBoxUpperLeftY(f_y);
	}
	
	public float getBoundingBoxLowerRightX()
	{
		return m_bbox.getBoundingBoxLowerRightX();
	}
	
	public void setBoundingBoxLowerRightX(float f_x)
	{
		m_bbox.setBoundingBoxLowerRightX(f_x);
	}
	
	public float getBoundingBoxLowerRightY()
	{
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	public void setBoundingBoxLowerRightY(float f_y)
	{
		m_bbox.setBoundingBoxLowerRightY(f_y);
	}
	
	public float getUL_X() { return m_bbox.getBoundingBoxUpperLeftX();
	}
	public float getUL_Y() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	public float getLR_X() {
		return m_bbox.getBoundingBoxLowerRightX();
	}
	public float getLR_Y() {
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	public BoundingBox getBBox() {
		return m_bbox;
	}
	
	public BoundingBox getBoundingBox()
	{
		return m_bbox;
	}
	
	public boolean bboxIsValid()
	{
		return m_bbox.bboxIsValid();
	}
	
	public boolean getIsValid()
	{
		return m_bbox.getIsValid();
	}
	
	public void setIsValid(boolean val)
	{
		m_bbox.setIsValid(val);
	}
	
	public boolean containsPoint(float x, float y) {
		return m_bbox.containsPoint(x, y);
	}// end containsPoint
	
	public boolean containsPoint(Point point) {
		return m_bbox.containsPoint(point);
	}// end containsPoint
	
	// ================================================================
	// ================================================================
	
	// Sets the bounding box from the image position and size.
	protected void syncBox()
	{
		// The box edges lie half a pixel before the image position: m_f_x = 10 with width 4 gives
		// 9.5 to 13.5.
		setBoundingBoxUpperLeftX(m_f_x-0.5f);
		setBoundingBoxUpperLeftY(m_f_y-0.5f);
		setBoundingBoxLowerRightX(m_f_x-0.5f + getWidth());
		setBoundingBoxLowerRightY(m_f_y-0.5f + getHeight());
		m_bbox.setIsValid(true);
	}
	
	
	public float distanceTo(float f_x, float f_y) {
		return m_bbox.distanceToSide(f_x, f_y);
	}
	
	
	
	// Moves the Bitmap and updates its bounding box.
	
	public void translate(float f_x, float f_y)
	{
		m_f_x += f_x;
		m_f_y += f_y;
		syncBox();
	}// end translate
	
	
	/**
	Rotates this Bitmap by f_dorientation about pivot, using the fixed
	transparency threshold. syncBox() is called to update the bounding box.
	*/
	public void rotate(float f_dorientation, Point pivot)
	{
		rotate(f_dorientation, pivot, false);
	}// end rotate
	
	
	/**
	Rotates this Bitmap's contents by f_dorientation about pivot, using the
	fixed transparency threshold rather than that of the cached image.
	It is the same as calling rotate(f_dorientation, pivot).
	 */
	public void rotateNoSideEffect(float f_dorientation, Point pivot)
	{
		rotate(f_dorientation, pivot, false);
	}
	
	public void rotate(
		float f_dorientation, Point pivot,
		boolean transparencySideEffect)
	{
		// Every rotation resamples the copy cached on the first call, using the accumulated
		// transform, rather than the current image. This way repeated rotations do not resample
		// already-rotated pixels.
		if (m_aci2_originalProcessedImageCache == null)
		{
			jigl.image.Image jigl_image = this.getJiglImage();
			if (jigl_image instanceof AlphaColorImage2)
			{
				AlphaColorImage2 this_aci2 =
					(AlphaColorImage2)jigl_image;
				m_aci2_originalProcessedImageCache =
					new AlphaColorImage2(this_aci2);
			}
			else
			{
				m_aci2_originalProcessedImageCache =
					new AlphaColorImage2(this.getAwtImage2());
			}
			cwidth = m_aci2_originalProcessedImageCache.getWidth();
			cheight = m_aci2_originalProcessedImageCache.getHeight();
		}
		
		if (m_total_Transform == null)
		{
			m_total_Transform
				= AffineTransform.getRotateInstance(-f_dorientation, cwidth/2.0f, cheight/2.0f);
		}
		else
		{
			// The new rotation turns about the point where the cached image's centre now lands,
			// and preConcatenate applies it after the earlier ones. The angle is negated in both
			// branches.
			Point2D myPoint =
				m_total_Transform.transform(new Point2D.Float(
				cwidth/2.0f, cheight/2.0f), null);
			m_total_Transform.preConcatenate(
				AffineTransform.getRotateInstance(
				-f_dorientation, myPoint.getX(), myPoint.getY()));
		}
		
		Point topLeft = new Point();
		
		int thresh;
		if (transparencySideEffect)
		{
			// Use the cached image's own transparency threshold.
			thresh = m_aci2_originalProcessedImageCache.getTransparencyThreshold();
		}
		else
		{
			// Both two-argument overloads pass false, so they always use this fixed threshold.
			thresh = 254;
		}
		
		long transform_start_time = System.nanoTime();
		AlphaColorImage2 newImg =
			AlphaColorImage2.transformImage(
			m_aci2_originalProcessedImageCache,
			m_total_Transform,
			topLeft,
			thresh);
		
		long translate_start_time = System.nanoTime();
		translate(topLeft.getXf(), topLeft.getYf());
		
		m_o_image = newImg;
		m_by_imageFormat = sm_by_JIGL_IMAGE;
		m_by_imageDepth = 2;
		flushImageCaches(false);
		// translate already synced the box, but before the image was replaced. This call must
		// follow the swap so the box takes the rotated image's size.
		syncBox();
		
		
		// Compute the rotation about the pivot with respect
		// to the default rotation center.
		
		Point newPivot = getDefaultPivotCenter();
		// The default pivot is rotated about the requested pivot and the Bitmap is moved by the
		// difference. The net effect is a rotation about pivot instead of about the centre.
		float f_initx = newPivot.getXf();
		float f_inity = newPivot.getYf();
		newPivot.rotate(f_dorientation, pivot);
		float valuex = newPivot.getXf() - f_initx;
		float valuey = newPivot.getYf() - f_inity;
		translate(valuex, valuey);
		
		DebugOutput.println("Bitmap.transform time: " + (translate_start_time - transform_start_time)/1000000.0);
	}// end rotate
	
	
	
	
	
	//---------------------------------------------------------------
	// Scaling
	public void scale(float f_magFactor, Point center)
	{
		// Delegates to stretch with the same magFactor along x and y
		stretch(f_magFactor, f_magFactor, center);
	}// end scale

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
    // angle only when that angle exceeds Deskew.ms_skew_to_ignore; otherwise the upright one
    // returns 0 and the rotated one gets only the quarter turn.
    if (hough_max_upright > hough_max_rotated) {
      if (Math.abs(angle_upright) > Deskew.ms_skew_to_ignore) {
        bitmap.rotateNoSideEffect( (float)-angle_upright, bitmap.getDefaultPivotCenter() );
        bitmap.resetCachedJiglAwtImage();
        return -angle_upright;
      }
    } else {
      if (Math.abs(angle_r90) > Deskew.ms_skew_to_ignore) {
        // Adds pi/2 to carry the angle measured on the rotated copy back to the upright frame.
        angle_r90 += Fmath.F_PI_OVER_2; // rotate upright
        bitmap.rotateNoSideEffect( (float)-angle_r90, bitmap.getDefaultPivotCenter() );
        bitmap.resetCachedJiglAwtImage();
        return -angle_r90;
      }
      bitmap.rotateNoSideEffect( -Fmath.F_PI_OVER_2, bitmap.getDefaultPivotCenter() );
      bitmap.resetCachedJiglAwtImage();
      return -Fmath.F_PI_OVER_2;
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
    m_by_imageFormat = sm_by_JIGL_IMAGE;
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
      m_by_imageFormat = sm_by_JIGL_IMAGE;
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
    if (m_i_imageProcessingType == NO_PROCESSING) {
      newImg = AlphaColorImage2.transformImage(m_aci2_originalProcessedImageCache, local_transform, topLeft, 254);
    } else if (m_i_imageProcessingType == EXISTING_WHITE) {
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
    m_by_imageFormat = sm_by_JIGL_IMAGE;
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
    if(m_i_imageProcessingType == NO_PROCESSING)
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
    else if(m_i_imageProcessingType == EXISTING_WHITE)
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
    
    m_by_imageFormat = sm_by_JIGL_IMAGE;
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
      case sm_by_AWT_IMAGE:
        Util.Serialize((Image)m_o_image, out);
        break;

      case sm_by_MAPS_MAP:
        //we serialize the m_o_image even for gray scale
        out.writeObject(m_o_image);
        break;

      case sm_by_JIGL_IMAGE:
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
      case sm_by_AWT_IMAGE:         
        setImage(Util.UnSerializeAwtImage(in, i_width, i_height), 
                 m_by_imageDepth);
        break;

      case sm_by_JIGL_IMAGE:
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
        bitmap.setImageProcessingType(NO_PROCESSING);  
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
      // and the lower-right with floor, plus one since copy(ROI) reads lx and ly as exclusive.
      // Example: a bitmap at (10, 10) with overlap (12, 13) to (20.7, 18) gives ROI (2, 3) to (11, 9).
      ROI roi
        = new ROI(Fmath.ceil(intersectionBox.getBoundingBoxUpperLeftX()-this.m_f_x),
                  Fmath.ceil(intersectionBox.getBoundingBoxUpperLeftY()-this.m_f_y),
                  Fmath.floor(intersectionBox.getBoundingBoxLowerRightX()-this.m_f_x) + 1, 
                  Fmath.floor(intersectionBox.getBoundingBoxLowerRightY()-this.m_f_y) + 1);
        
      // Depth 2 and any unknown depth fall through to the AlphaColorImage2 branch.
      if(this.m_by_imageDepth == sm_by_BINARY)
      {
        BinaryImage jiglusbin=(BinaryImage)ajiglus;
        BinaryImage jiglresultbin = (BinaryImage)jiglusbin.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultbin,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      else if(this.m_by_imageDepth == sm_by_GREY)
      {
        GrayImage2 jiglusgr=(GrayImage2)ajiglus;
        GrayImage2 jiglresultgr =(GrayImage2)jiglusgr.copy(roi);
        resultBitmap 
          = new Bitmap(jiglresultgr,
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftX()),
                       Fmath.round(intersectionBox.getBoundingBoxUpperLeftY()));
      }
      else if(this.m_by_imageDepth == sm_by_ALPHAGREY)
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

	/** This method manipulates this Bitmap's manifestation.
     * It takes a binary mask Bitmap and returns a list of the figures
     * that result from the operation, or null if nothing was taken.
     */
    public DList cutCopyAux(Bitmap bm_mask, boolean b_cut){
        // These are placeholders. Each branch overwrites them before use.
        float f_resultUlX = -1.11111f;
        float f_resultUlY = -1.11111f;

        // note the current transparent status so that we can reset the status
        boolean b_already_transparent_p = isBackgroundTransparent();
    
        // store the extra margin around the original floating point image position that coincided with the Bitmap object image repn position.
        // the range of these fl.pt. values is [0,1).
        float f_x_loc_fractional_pixel_offset = getX() - Fmath.floor(getX());
        float f_y_loc_fractional_pixel_offset = getY() - Fmath.floor(getY());
        
        // the amount of offset of the mask to the zoomin that will align all positions
        float f_mask_frac_x_offset_to_align = Fmath.offsetToAlignCoordinates(getX(), bm_mask.getX());
        float f_mask_frac_y_offset_to_align = Fmath.offsetToAlignCoordinates(getY(), bm_mask.getY());
    
        // store the mask's (x,y) so it can be restored after aligning it
        float bm_mask_x_storage = bm_mask.getX();
        float bm_mask_y_storage = bm_mask.getY();
        // The mask is shifted by the offset Fmath.offsetToAlignCoordinates gives for our position
        // and its position, so its box lands on our pixel grid before the intersection is taken.
        // Every path restores the original x,y: the two early exits do it directly, and all later
        // returns come after the restore further down.
        bm_mask.setX(bm_mask.getX() + f_mask_frac_x_offset_to_align);
        bm_mask.setY(bm_mask.getY() + f_mask_frac_y_offset_to_align);
    
        // compute our alignment box offset from the mask
        BoundingBox peripheryMaskBox = new BoundingBox(bm_mask.getBoundingBox());
    
        // early exit check on mask
        if((peripheryMaskBox.getWidth() < 1) || (peripheryMaskBox.getHeight() < 1)){
            // restore the mask position to its original
            bm_mask.setX(bm_mask_x_storage);
            bm_mask.setY(bm_mask_y_storage);
            return null;
        }
    
        // we have to determine the intersection of the mask and the zoomin here to remove ranges off the ends
    
        // grab the periphery box of the zoomin
        BoundingBox peripheryBox = getBoundingBox();
    
        // what is the covered intersection?
        BoundingBox intersectionBox = Geometry.intersection(peripheryBox, peripheryMaskBox);
    
        // early exit of the mask portion couldn't be made a positive area assignment anywhere
        if((intersectionBox == null) || (intersectionBox.getWidth() < 1) || (intersectionBox.getHeight() < 1)){
            // restore the mask position to its original
            bm_mask.setX(bm_mask_x_storage);
            bm_mask.setY(bm_mask_y_storage);    
        return null;
        }
    
        // The mask must hold a BinaryImage; any other jigl image fails the cast.
        jigl.image.Image ajiglus = getJiglImage();
        BinaryImage ajiglmask = (BinaryImage)bm_mask.getJiglImage();
    
        // compute our offsets to the upper left of the intersection box
        int i_usOffsetX = Fmath.round(intersectionBox.getBoundingBoxUpperLeftX() - peripheryBox.getBoundingBoxUpperLeftX());
        // These are offsets from our box corner to the intersection corner, rounded to whole
        // pixels. With an intersection corner x of 12.5 and our corner at 10.5, the offset is 2.
        int i_usOffsetY = Fmath.round(intersectionBox.getBoundingBoxUpperLeftY() - peripheryBox.getBoundingBoxUpperLeftY());
            
        // compute the offsets into the mask to the upperleft of the intersection box
        int i_maskOffsetX = Fmath.round(intersectionBox.getBoundingBoxUpperLeftX() - bm_mask.getBoundingBoxUpperLeftX());
        int i_maskOffsetY = Fmath.round(intersectionBox.getBoundingBoxUpperLeftY() - bm_mask.getBoundingBoxUpperLeftY());
    
        // The mask position is restored here because everything below uses only the integer
        // offsets already computed. From this point no return path leaves the mask moved.
        bm_mask.setX(bm_mask_x_storage);
        bm_mask.setY(bm_mask_y_storage);
    
        // get the width and height of the intersection box
        int i_width = Fmath.round(intersectionBox.getWidth());
        int i_height = Fmath.round(intersectionBox.getHeight());
    
        boolean b_madeAMod = false;
        // Min starts at the far edge and max at -1, so the first hit sets both. If nothing is hit,
        // b_madeAMod stays false and the method returns null.
        int i_resMinX = i_width;
        int i_resMinY = i_height;
        int i_resMaxX = -1;
        int i_resMaxY = -1;
        
        // switch on manifestation
        if(m_by_imageDepth == sm_by_BINARY){
            // m_by_imageDepth must match the real image class: 0 is BinaryImage, 3 is
            // AlphaGrayImage and 1 is GrayImage2. Any other value falls through to
            // AlphaColorImage2, or a cast fails.
            BinaryImage jiglusbin = (BinaryImage)ajiglus;
            BinaryImage jiglresultbin = new BinaryImage(i_width, i_height);
  
            byte[][] usData = jiglusbin.getData();
            byte[][] resultData = jiglresultbin.getData();
            byte[][] maskData = ajiglmask.getData();
            
            int i_resultY, i_resultX;
            int i_usY, i_usX;
            int i_maskY, i_maskX;
            byte by_ourData;
            // Result, our and mask coordinates advance together. The result is indexed from the
            // intersection corner, the others from their own image corners.
            for(i_resultY = 0, i_usY = i_usOffsetY, i_maskY = i_maskOffsetY; i_resultY < i_height; i_resultY++, i_usY++, i_maskY++){
                for(i_resultX = 0, i_usX = i_usOffsetX, i_maskX = i_maskOffsetX; i_resultX < i_width; i_resultX++, i_usX++, i_maskX++){
                    if(i_maskX == 1131 && i_maskY == 2153)
                        i_resultX = i_resultX;
                    if(maskData[i_maskY][i_maskX] == 1){
                        // only foreground pixels count as transferred content
                        if((by_ourData = usData[i_usY][i_usX]) == 1){
                            b_madeAMod = true;
    
                            // keep the min and max tabs
                            i_resMinX = i_resMinX < i_resultX ? i_resMinX : i_resultX;
                            i_resMinY = i_resMinY < i_resultY ? i_resMinY : i_resultY;
                            i_resMaxX = i_resMaxX > i_resultX ? i_resMaxX : i_resultX;
                            i_resMaxY = i_resMaxY > i_resultY ? i_resMaxY : i_resultY;
                        }
                            
                        // Every masked pixel is copied, so masked background stays 0 in the
                        // result.
                        resultData[i_resultY][i_resultX] = by_ourData;
                    
                        // A cut clears only masked pixels. Unmasked pixels of this Bitmap are left
                        // as they were.
                        if(b_cut)              
                            usData[i_usY][i_usX] = 0;
                    }
                    else
                        resultData[i_resultY][i_resultX] = 0;
                }
            }
            
            // early exit
            if(!b_madeAMod)
                return null;
            
            // fill in the new figure data from the result image
            f_resultUlX = intersectionBox.getBoundingBoxUpperLeftX() + i_resMinX + 0.5f;
            f_resultUlY = intersectionBox.getBoundingBoxUpperLeftY() + i_resMinY + 0.5f;
            
            // compute the rest of the figure parameters
            DList dl_return = new DList();
            
            // crop the offscreen image
            jiglresultbin = (BinaryImage)jiglresultbin.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX + 1, i_resMaxY + 1));
    
            // if cut, update us and possibly return with a single figure (maybe with part of the bmobject we acted upon)
            if(b_cut){
                // see if we should return with just the bmobject we acted upon
                // i.e., if we are now all background
                if(!jiglusbin.containsValue((byte)1)){
        
                    setImage(jiglresultbin);
                    // The transparency flag is reapplied after setImage, so the value held on
                    // entry survives the image swap.
                    m_b_backgroundTransparent = b_already_transparent_p;
                    m_f_x = f_resultUlX;
                    m_f_y = f_resultUlY;
                    // The box is resynced after every position or image change so getBoundingBox
                    // matches the new pixels.
                    syncBox();
                    dl_return.add(this);
        
                    return dl_return;
                }
        
                // crop the image to the remaining foreground values and reset our x,y
                ROI roiUs = jiglusbin.returnROIofForegroundPixels();
                jiglusbin = (BinaryImage)jiglusbin.copy(roiUs);
                
                setImage(jiglusbin);
                m_b_backgroundTransparent = b_already_transparent_p;
                // Shifting by the crop's upper left keeps the remaining pixels where they were on
                // screen. With m_f_x 100 and roiUs.ux() 5, x becomes 105.
                m_f_x += roiUs.ux();
                m_f_y += roiUs.uy();
                syncBox();
        
                // The cached producer is reset because the backing image object was replaced.
                resetCachedJiglImageProducer();
            }
            
            // The new figure takes the cropped cut pixels at the computed origin. The transparency
            // flag and processing type are copied from this Bitmap.
            Bitmap resultBitmap = new Bitmap(jiglresultbin, f_resultUlX, f_resultUlY);
    
            // propogate parameters
            resultBitmap.m_b_backgroundTransparent = b_already_transparent_p;
            resultBitmap.m_i_imageProcessingType = m_i_imageProcessingType;
    
            // append the result figure to our return list
            dl_return.add(resultBitmap);
        
            // return the result list
            return dl_return;
        }
        else if(m_by_imageDepth == sm_by_ALPHAGREY){
            AlphaGrayImage jiglusgr = (AlphaGrayImage)ajiglus;
            AlphaGrayImage jiglresultgr = new AlphaGrayImage(i_width, i_height);
            
            byte[][] usData = jiglusgr.getData();
            byte[][] usAlpha = jiglusgr.getAlphaArray();
            byte[][] resultData = jiglresultgr.getData();
            byte[][] resultAlpha = jiglresultgr.getAlphaArray();
            byte[][] maskData = ajiglmask.getData();
            int i_resultY, i_resultX;
            int i_usY, i_usX;
            int i_maskY, i_maskX;
            byte b_ourAlpha;
            
            for(i_resultY = 0, i_usY = i_usOffsetY, i_maskY = i_maskOffsetY; i_resultY < i_height; i_resultY++, i_usY++, i_maskY++){
                for(i_resultX = 0, i_usX = i_usOffsetX, i_maskX = i_maskOffsetX; i_resultX < i_width; i_resultX++, i_usX++, i_maskX++){
                    if(maskData[i_maskY][i_maskX] == 1){
                        // only fully opaque pixels count as transferred content
                        if((b_ourAlpha = usAlpha[i_usY][i_usX]) == -1){
                            b_madeAMod = true;
    
                            // keep the min and max tabs
                            i_resMinX = i_resMinX < i_resultX ? i_resMinX : i_resultX;
                            i_resMinY = i_resMinY < i_resultY ? i_resMinY : i_resultY;
                            i_resMaxX = i_resMaxX > i_resultX ? i_resMaxX : i_resultX;
                            i_resMaxY = i_resMaxY > i_resultY ? i_resMaxY : i_resultY;
                        }
                            
                        resultData[i_resultY][i_resultX] = usData[i_usY][i_usX];
                        resultAlpha[i_resultY][i_resultX] = b_ourAlpha;
                    
                        if(b_cut){              
                            // A cut pixel becomes white with alpha 0, the same fill used for
                            // unmasked result pixels.
                            usData[i_usY][i_usX] = (byte)255;
                            usAlpha[i_usY][i_usX] = 0;
                        }
                    }
                    else{
                        resultData[i_resultY][i_resultX] = (byte)255;
                        resultAlpha[i_resultY][i_resultX] = 0;
                    }
                }
            }
        
            // early exit
            if(!b_madeAMod)
                return null;
            
            // fill in the new figure data from the result image
            f_resultUlX = intersectionBox.getBoundingBoxUpperLeftX() + i_resMinX + 0.5f;
            f_resultUlY = intersectionBox.getBoundingBoxUpperLeftY() + i_resMinY + 0.5f;
            
            // compute the rest of the figure parameters
            DList dl_return = new DList();
        
            // crop the offscreen image
            jiglresultgr = (AlphaGrayImage)jiglresultgr.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX + 1, i_resMaxY + 1));
    
            // if cut, update us and possibly return with a single figure (maybe with part of the bmobject we acted upon)
            if(b_cut){
                // see if we should return with just the bmobject we acted upon
                // i.e., if we are now all transparent
                if(!jiglusgr.containsAlphaValue(255)){
        
                    setImage(jiglresultgr);
                    m_b_backgroundTransparent = b_already_transparent_p;
                    m_f_x = f_resultUlX;
                    m_f_y = f_resultUlY;
                    syncBox();
                    dl_return.add(this);
        
                    return dl_return;
                }
        
                // crop the image to the remaining foreground values and reset our x,y
                ROI roiUs = jiglusgr.returnROIofForegroundPixels();
                jiglusgr = (AlphaGrayImage)jiglusgr.copy(roiUs);
                
                setImage(jiglusgr);
                m_b_backgroundTransparent = b_already_transparent_p;
                m_f_x += roiUs.ux();
                m_f_y += roiUs.uy();
                syncBox();
        
                resetCachedJiglImageProducer();
            }
            
            Bitmap resultBitmap = new Bitmap(jiglresultgr, f_resultUlX, f_resultUlY);
    
            // propogate parameters
            resultBitmap.m_b_backgroundTransparent = b_already_transparent_p;
            resultBitmap.m_i_imageProcessingType = m_i_imageProcessingType;
    
            // append the result figure to our return list
            dl_return.add(resultBitmap);
        
            // return the result list
            return dl_return;
        }
        else if(m_by_imageDepth == sm_by_GREY){
            // Gray images have no alpha, so every masked pixel counts as content. The cut fill is
            // white, 255, and there is no all-empty check, so a cut always returns a new Bitmap
            // while this one keeps the rest.
            GrayImage2 jiglusgr = (GrayImage2)ajiglus;
            GrayImage2 jiglresultgr = new GrayImage2(i_width, i_height);
            
            byte[][] usData = jiglusgr.getData();
            byte[][] resultData = jiglresultgr.getData();
            byte[][] maskData = ajiglmask.getData();
            
            int i_resultY, i_resultX;
            int i_usY, i_usX;
            int i_maskY, i_maskX;
            for(i_resultY = 0, i_usY = i_usOffsetY, i_maskY = i_maskOffsetY; i_resultY < i_height; i_resultY++, i_usY++, i_maskY++){
                for(i_resultX = 0, i_usX = i_usOffsetX, i_maskX = i_maskOffsetX; i_resultX < i_width; i_resultX++, i_usX++, i_maskX++){
                    // This is set for every pixel visited, so this branch does not return null
                    // once the loops run.
                    b_madeAMod = true;
                    if(maskData[i_maskY][i_maskX] == 1){
                        // keep the min and max tabs
                        i_resMinX = i_resMinX < i_resultX ? i_resMinX : i_resultX;
                        i_resMinY = i_resMinY < i_resultY ? i_resMinY : i_resultY;
                        i_resMaxX = i_resMaxX > i_resultX ? i_resMaxX : i_resultX;
                        i_resMaxY = i_resMaxY > i_resultY ? i_resMaxY : i_resultY;
                            
                        resultData[i_resultY][i_resultX] = usData[i_usY][i_usX];
                    
                        if(b_cut)              
                            usData[i_usY][i_usX] = (byte)255;
                    }
                    else{
                        resultData[i_resultY][i_resultX] = (byte)255;
                    }
                }
            }
        
            // early exit
            if(!b_madeAMod)
                return null;
            
            // fill in the new figure data from the result image
            f_resultUlX = intersectionBox.getBoundingBoxUpperLeftX() + i_resMinX + 0.5f;
            f_resultUlY = intersectionBox.getBoundingBoxUpperLeftY() + i_resMinY + 0.5f;
            
            // compute the rest of the figure parameters
            DList dl_return = new DList();
        
            // crop the offscreen image
            jiglresultgr = (GrayImage2)jiglresultgr.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX + 1, i_resMaxY + 1));
    
            // if cut, update us
            if(b_cut){
                // crop the image to the remaining foreground values and reset our x,y
                ROI roiUs = jiglusgr.returnROIofForegroundPixels();
                jiglusgr = (GrayImage2)jiglusgr.copy(roiUs);
                
                setImage(jiglusgr);
                m_b_backgroundTransparent = b_already_transparent_p;
                m_f_x += roiUs.ux();
                m_f_y += roiUs.uy();
                syncBox();
        
                resetCachedJiglImageProducer();
            }
            
            Bitmap resultBitmap = new Bitmap(jiglresultgr, f_resultUlX, f_resultUlY);
    
            // propogate parameters
            resultBitmap.m_b_backgroundTransparent = b_already_transparent_p;
            resultBitmap.m_i_imageProcessingType = m_i_imageProcessingType;
    
            // append the result figure to our return list
            dl_return.add(resultBitmap);
        
            // return the result list
            return dl_return;
        }
    
        // we made it here, continue with the RGB_ALPHA manifestation code
        AlphaColorImage2 jiglusc = (AlphaColorImage2)ajiglus;
        AlphaColorImage2 jiglresultc = new AlphaColorImage2(i_width, i_height);
       
        int[] usPixels = jiglusc.getData();
        int[] resultPixels = jiglresultc.getData();
        byte[][] maskData = ajiglmask.getData();
    
        // This must equal the row stride of usPixels, or the index math above lands on the wrong
        // pixels.
        int i_ourwidth = getWidth();
        int i_resultIndex = 0;
        int i_resultY, i_resultX;
        int i_usIndex; 
        int i_usY, i_usX;
        int i_maskY, i_maskX;
         
         // go through the mask creating it's image counterpart on each pixel
        for(i_resultY = 0, i_usY = i_usOffsetY, i_maskY = i_maskOffsetY; i_resultY < i_height; i_resultY++, i_usY++, i_maskY++){
            // Color pixels sit in one flat row-major int array, so a row starts at row times our
            // width. With width 200, i_usY 3 and i_usOffsetX 10, the index is 610. i_resultIndex
            // is never reset per row because the result image is exactly i_width wide.
            i_usIndex = (i_usY * i_ourwidth) + i_usOffsetX;
            for(i_resultX = 0, i_usX = i_usOffsetX, i_maskX = i_maskOffsetX; i_resultX < i_width; i_resultX++, i_usX++, i_maskX++, i_resultIndex++, i_usIndex++){
                if(maskData[i_maskY][i_maskX] == 1){
                    // only fully opaque pixels count as transferred content
                    if((usPixels[i_usIndex] & 0xFF000000) == 0xFF000000){
                        b_madeAMod = true;
                        // keep the min and max tabs
                        i_resMinX = i_resMinX < i_resultX ? i_resMinX : i_resultX;
                        i_resMinY = i_resMinY < i_resultY ? i_resMinY : i_resultY;
                        i_resMaxX = i_resMaxX > i_resultX ? i_resMaxX : i_resultX;
                        i_resMaxY = i_resMaxY > i_resultY ? i_resMaxY : i_resultY;
                    }
                        
                    resultPixels[i_resultIndex] = usPixels[i_usIndex];
                    
                    // transparent white
                    if(b_cut)
                        usPixels[i_usIndex] = 0x00FFFFFF;
                }
                else
                    resultPixels[i_resultIndex] = 0x00FFFFFF;
            }
        }
        
        // early exit
        if(!b_madeAMod)
            return null;
        
        // fill in the new figure data from the result image
        f_resultUlX = intersectionBox.getBoundingBoxUpperLeftX() + i_resMinX + 0.5f;
        f_resultUlY = intersectionBox.getBoundingBoxUpperLeftY() + i_resMinY + 0.5f;
        
        // compute the rest of the figure parameters
        DList dl_return = new DList();
        
        // crop the offscreen image
        jiglresultc = (AlphaColorImage2)jiglresultc.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX + 1, i_resMaxY + 1));
        
        // if cut, update us and possibly return with a single figure (maybe with part of the bmobject we acted upon)
        if(b_cut){
            // see if we should return with just the bmobject we acted upon
            // i.e., if we are now all transparent
            if(!jiglusc.containsAlphaValue(255)){
                setImage(jiglresultc);
                m_b_backgroundTransparent = b_already_transparent_p;
                m_f_x = f_resultUlX;
                m_f_y = f_resultUlY;
                syncBox();
                dl_return.add(this);
        
                return dl_return;
            }
    
            // crop the image to the remaining foreground values and reset our x,y
            ROI roiUs = jiglusc.returnROIofForegroundPixels();
            jiglusc = (AlphaColorImage2)jiglusc.copy(roiUs);
            
            setImage(jiglusc);
            m_b_backgroundTransparent = b_already_transparent_p;
            m_f_x += roiUs.ux();
            m_f_y += roiUs.uy();
            resetCachedJiglImageProducer();
            syncBox();
        }
    
        Bitmap resultBitmap = new Bitmap(jiglresultc, f_resultUlX, f_resultUlY);
        
        // propogate parameters
        resultBitmap.m_b_backgroundTransparent = b_already_transparent_p;
        resultBitmap.m_i_imageProcessingType = m_i_imageProcessingType;
      
        // append the result figure to our return list
        dl_return.add(resultBitmap);
        
        // return the result list
        return dl_return;
    }
    
    /**
     * This reads the shared classification parameters, so it gives the same value for every
     * Bitmap.
     */
    public static int getBinarizationThreshold(){
        return ms_figure_classification_params.BINARIZATION_THRESHOLD;
    }
    
    public int sm_i_SOLID_GRAPHICS_THRESHOLD_VALUE = 220;
    
  
    /**
     * Set the type of image processing to use.
     */
    public void setImageProcessingType(int i_imageProcessingType){
        m_i_imageProcessingType = i_imageProcessingType;
    }
    
    /**
     * Get the type of image processing to use.
     */
    public int getImageProcessingType(){
        return m_i_imageProcessingType;
    }
    
  
    
    /**
     * Set the type of image processing to use.
     */
    public void setBackgroundThresholdType(int i_backgroundThresholdType){
        // This writes m_i_imageProcessingType, so it and setImageProcessingType set the same
        // value.
        m_i_imageProcessingType = i_backgroundThresholdType;
    }
    
    /**
     * Get the type of image processing to use.
     */
    public int getBackgroundThresholdType(){
        // This reads the same field as getImageProcessingType.
        return m_i_imageProcessingType;
    }
    
  
    
    /**
     * Set the default type of image processing to use.
     */
    static public void setDefaultImageProcessingType(int i_imageProcessingType){
        sm_i_defaultImageProcessingType = i_imageProcessingType;
    }
    
    /**
     * Get the default type of image processing to use.
     */
    static public int getDefaultImageProcessingType(){
        return sm_i_defaultImageProcessingType;
    }
    
  
    
    /**
     * Set the default type of image processing to use.
     */
    static public void setDefaultBackgroundThresholdType(int i_backgroundThresholdType){
        // This writes the same static as setDefaultImageProcessingType.
        sm_i_defaultImageProcessingType = i_backgroundThresholdType;
    }
    
    /**
     * Get the default type of image processing to use.
     */
    static public int getDefaultBackgroundThresholdType(){
        return sm_i_defaultImageProcessingType;
    }
    
    public boolean isBackgroundTransparent(){
    return m_b_backgroundTransparent;
    }
    
    public void setBackgroundTransparent(boolean b_backgroundTransparent){
    m_b_backgroundTransparent = b_backgroundTransparent;
    }
    
    public void conditionPhotographicWhite(){
  jigl.image.Image jiglImage = getJiglImage();
  
  // only AlphaColorImage2 images are operated on
  if(jiglImage instanceof AlphaColorImage2){
            AlphaColorImage2 alphaColorImage = (AlphaColorImage2)jiglImage;

            // do the operation
            alphaColorImage.conditionPhotographicWhite();

            // set the new image
            setImage(alphaColorImage);
      }
  }
  
  /** Sets any transparent pixel to white.
  */
  public void setTransparentPixelsTo0255255255(){
  jigl.image.Image jiglImage = getJiglImage();
  
  // only AlphaColorImage2 images are operated on
  if(jiglImage instanceof AlphaColorImage2){
            AlphaColorImage2 alphaColorImage = (AlphaColorImage2)jiglImage;

            // do the operation
            alphaColorImage.setTransparentPixelsTo0255255255();

            // set the new image
            setImage(alphaColorImage);
      }
  }
  
  // whether to keep the original image
  public boolean m_b_storeOriginalImage_p = false;

    public static int blank_density = 5;

  // static data
  public static int m_carve_dilation_radius = 0;

    
    public static Bitmap m_test_bitmap;

    public static MorphKernel mk_cross = MorphKernel.createCrossMorphKernel();
    public static MorphKernel mk_square = MorphKernel.createSquareMorphKernel();
    public static CorrKernel ck_square = CorrKernel.createSquareCorrKernel();
    public static boolean m_b_show_bitmap_processing_progress = false;

    
    public static AlphaColorImage2 aci2_study;

    public static float m_s_contrast_boost_factor = 1.0f;
    public static float m_s_send_color_average_toward_white_factor = 0.0f;
    public static int m_solid_graphics_processing_threshold = 200;
    public static float m_sp2_alpha = 0.05f;
    public static float m_sp2_lower_knee_frac = 2.0f;
    public static float m_sp2_upper_knee_frac = 0.5f;
    public static float m_sp2_non_noise_pixel_percentage = 0.95f;
    public static float m_sp2_uv_difference_threshold = 10.0f;
    public static float m_sp2_uv_lightness_ratio_threshold = 0.5f;
    public static float m_sp2_interpolation_filter_alpha = 0.02f;
    public static float m_sp2_contrast_boost_factor = 60.0f;
    public static float m_sp2_contrast_boost_gamma = 2.0f;
    public static int m_sp2_sensitivity_threshold = 7;

    public static boolean m_sp2_boost_hf_contrast = false;

    
    public static final float BIMODAL_INDEX_PROPORTION = 0.75f;

    public static boolean m_b_bypass_bimodal_image_detection = false;

    
    // compute some morhological classification image parameters
    public static int[] ch;
    public static int[] ch1;
    public static int[] ch2;
    public static int[] ch3;
    
    public int[] m_yProj;
    public int[] m_xProj;
  
  public void setStoreOriginalImage(boolean b_storeOriginalImage){
    m_b_storeOriginalImage_p = b_storeOriginalImage;
  }

    
    public void makeBackgroundTransparent()
    {

    	DebugOutput.println("makeBackgroundTransparent "+toString());
    	

    	// An unrecognized processing type only logs, and leaves both the image and
    	// m_b_backgroundTransparent unchanged.
    	switch (m_by_imageDepth)
    	{
    	case 0:
    		m_b_backgroundTransparent = true;
    		break;

    	case 1:
    		{
    			jigl.image.Image jiglImage = getJiglImage();

    			switch (m_i_imageProcessingType)
    			{
    			// At greyscale depth only type 2 marks the background transparent; types 1 and 3
    			// reset the image but leave the flag false.
    			case STANDARD:
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = false;
    				break;
    			case NO_PROCESSING: 
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			case EXISTING_WHITE:
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = false;
    				break;
    			default:
    				DebugOutput.println(toString()+" m_i_imageProcessingType "+m_i_imageProcessingType+" not recognized.");
    			} // switch m_i_imageProcessingType
    			break;
    		}
    	case 2: // == AlphaColorImage2
    		{
    			jigl.image.Image jiglImage = getJiglImage();
    			
    			switch (m_i_imageProcessingType)
    			{
    			case SIMPLE_THRESHOLD: // make white pixels transparent
    			{
    				// Reprocessing is skipped once any pixel is already transparent, so calling
    				// this again does not threshold an image twice.
    				if (!((AlphaColorImage2)jiglImage).containsAnyTransparentPixels())
    					((AlphaColorImage2)jiglImage).thresholdSetWhitePixelsTransparent();
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case STANDARD_PROCESSING1:  
    			{
    				AlphaColorImage2 aci2 = standardProcessing1(0.05f, 4.0f, 1.0f, 0.8f);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case STANDARD: // standard processing 2 with the adjustable parameters
    			{
    				AlphaColorImage2 aci2;
    				// Standard processing 2 runs only on an image with no transparent pixels yet;
    				// otherwise the current image is kept, so repeated calls leave earlier results
    				// alone.
    				if (!((AlphaColorImage2)jiglImage).containsAnyTransparentPixels())
    				{
    					aci2 = standardProcessing2(
    							m_sp2_alpha,
    							m_sp2_lower_knee_frac,
    							m_sp2_upper_knee_frac,
    							m_sp2_non_noise_pixel_percentage,
    							m_sp2_uv_difference_threshold,
    							m_sp2_uv_lightness_ratio_threshold,
    							m_sp2_interpolation_filter_alpha,
    							m_sp2_sensitivity_threshold, // sensitivity threshold
    							false, // sharpen
    							m_sp2_boost_hf_contrast,
    							m_sp2_contrast_boost_factor,
    							m_sp2_contrast_boost_gamma);
    				}
    				else
    					aci2 = (AlphaColorImage2)getJiglImage();
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case PASTEL: 
    			{
    				AlphaColorImage2 aci2 = pastelProcessing1(0.05f, 2.0f, 0.5f, 0.92f, false);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case SOLID_GRAPHICS_PROCESSING1:
    			{
    				AlphaColorImage2 aci2 = solidGraphicsProcessing1(255, 255, 255, 0.05f, sm_i_SOLID_GRAPHICS_THRESHOLD_VALUE, false);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case NO_PROCESSING:
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			case EXISTING_WHITE: // standard processing 2 with fixed parameters and sharpening
    			{
    				AlphaColorImage2 aci2;
    				if (!((AlphaColorImage2)jiglImage).containsAnyTransparentPixels())
    					aci2 = standardProcessing2(
    							0.05f, // alpha
    							2.0f, // lower_knee_frac
    							0.5f, // upper_knee_frac
    							0.95f, // non_noise_pixel_percentage
    							10f, // uv_difference_threshold
    							0.5f, // uv_lightness_ratio_threshold
    							0.02f, // interpolation_filter_alpha
    							m_sp2_sensitivity_threshold, // sensitivity
    							true, // sharpen
    							false, // boost_hf_contrast
    							60.0f, // contrast_boost_factor
    							2.0f); // contrast_boost_gamma
    				else
    					aci2 = (AlphaColorImage2)getJiglImage();
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			default:
    				DebugOutput.println(toString()+" m_i_imageProcessingType "+m_i_imageProcessingType+" not recognized.");
    			} // switch m_i_imageProcessingType
    			break;
    		}
    	case 3: // == AlphaGrayImage
    	{
    		
    		jigl.image.Image jiglImage = getJiglImage();

    		switch (m_i_imageProcessingType)
    		{
    		case STANDARD:  
    		{
    			byte [] b = thresholdReturnMask();
    			((AlphaGrayImage)jiglImage).setAlphaOutsideMask(b, 0); 
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		}
    		case NO_PROCESSING:
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		case SIMPLE_THRESHOLD: 
    			((AlphaGrayImage)jiglImage).setAlphaAboveThreshold(sm_i_EXISTING_WHITE_THRESHOLD_VALUE, 0);
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		case EXISTING_WHITE:
    			((AlphaGrayImage)jiglImage).setAlphaAboveThreshold(sm_i_EXISTING_WHITE_THRESHOLD_VALUE, 0);
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		default:
    			DebugOutput.println(toString()+" m_i_imageProcessingType "+
    								m_i_imageProcessingType+
    								" not recognized for ALPHAGREY jigl image type in makeBackgroundTransparent.");
    		}
    			
    		break;
    	}
    	} // switch m_by_imageDepth
    } // makeBackgroundTransparent
   
 


    public boolean containsTransparentPixel()
    {
    	// Any image that is not an AlphaColorImage2 is reported as containing a transparent pixel.
    	if (!(getJiglImage( ) instanceof AlphaColorImage2 ) )
    		return true;
    	
    	AlphaColorImage2 aci2 = (AlphaColorImage2)getJiglImage();
    	return aci2.containsTransparentPixel();
    }
    
    public void mbt()
    {
    	makeBackgroundTransparent();
    	
    }
    
    public void mbts( int background_senstivity )
    {
    	// The sensitivity is set before processing so that this run already uses it.
    	setStandardProcessing2SensitivityThreshold(background_senstivity);
    	makeBackgroundTransparent();
    }    
     
    public void mbtse( int background_senstivity  )
    {
    	setStandardProcessing2SensitivityThreshold(background_senstivity);
    	// Both settings are applied before makeBackgroundTransparent so that they take effect in
    	// this run.
    	setBoostSP2HFContrast(true);
    	makeBackgroundTransparent();
    }
  
    void updateHighlightImage()
    {
    	// The flag stays false after greyscale types 1 and 3, so for those bitmaps
    	// makeBackgroundTransparent runs again on every highlight update.
    	if (!m_b_backgroundTransparent)
    	{
    		makeBackgroundTransparent();
    	}
    	
    	jigl.image.Image jiglImage = getJiglImage();
    	
    	// first produce a mask of the image's pixels
    	byte [] by_mask = null;
    	byte [][] by_mask_2d = null;
    	
    	int w = 0;
    	int h = 0;


    	w = getWidth();
    	h = getHeight();
    	by_mask = new byte [w*h];

    	switch (m_by_imageDepth)
    	{
    	case 0:
    		by_mask_2d = ((BinaryImage)jiglImage).getData();
    		make1d(by_mask_2d, by_mask, w, h);
    		
    		break;
    	case 1:
    		by_mask_2d = ((GrayImage2)jiglImage).getData();
    		make1d(by_mask_2d, by_mask, w, h);
    		break;
    	case 2: // == AlphaColorImage2
    	{
    		int [] i_pixels = ((AlphaColorImage2)jiglImage).getData();
    		// Each ARGB pixel with alpha 0 goes out of the mask and any other pixel goes in. The
    		// loop runs over i_pixels.length, so the data is expected to hold exactly w*h pixels.
    		for (int i = 0; i < i_pixels.length; i++)
    		{
    			by_mask[i] = (byte)((i_pixels[i] & 0xff000000) == 0? 0 : 1);
    		}
    		break;
    	}
    	case 3:
    	{
    		by_mask_2d = ((AlphaGrayImage)jiglImage).m_by_alphaPlane;
    		make1d(by_mask_2d, by_mask, w, h);
    		
    		break;
    	}
    	// For an unknown depth the mask stays all zero, which gives an empty highlight.
    	default:
    		
    	}

    	// before we dilate, we'll make all non zero pixels == 1
       	arrNotZerop(by_mask);


    	// produce highlight mask by dilating
    	// inflate the size so we'll have room to dilate without losing resolution.
    	int pad2 = 2 * sm_i_highlightPad;
    	// The mask is padded on every side so the dilated halo is not cut off at the image edge.
    	// For example, a 100x50 bitmap with pad 4 gives a 108x58 buffer, and radius 2 grows 2
    	// pixels into that border.
    	int ww = w + pad2;
    	int hh = h + pad2;
    	
    	
    	byte [] by_aux_mask = new byte [ww*hh];

    
    	arrCopyUniformPad(by_mask, by_aux_mask, w, h, sm_i_highlightPad);  
    	// From here on w and h are the padded size, and the highlight image is built at that size.
    	w = ww;
    	h = hh;

    	
    	// dilate in the padded size
    	
    	arrDilate(by_aux_mask, w, h, 1, sm_i_highlightRadius);

    	
    	m_o_highlight_image = new AlphaColorImage2(by_aux_mask, w, h, sm_by_highlightTransparency, (byte)0, highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue());
    	
    }

    /** @return width of highlight bitmap (includes padding)
     */
    public int getHighlightWidth()
    {
    	// This must match the padding in updateHighlightImage. For example, a width of 100 with
    	// pad 4 gives 108.
    	return getWidth() + 2*sm_i_highlightPad;
    }

    public int getHighlightHeight()
    {
    	return getHeight() + 2*sm_i_highlightPad;
    }
    
   
    /** Return bounding box of highlight bitmap (includes highlight padding)
     */
    
    public float getHighlightBoundingBoxUpperLeftX()
    {
    	// The highlight origin is moved up and left by the pad, so the padded highlight lines up
    	// over the bitmap.
    	return getBoundingBoxUpperLeftX() - sm_i_highlightPad;
    }
    
    public float getHighlightBoundingBoxUpperLeftY()
    {
    	return getBoundingBoxUpperLeftY() - sm_i_highlightPad;
    }
    
    public float getHighlightBoundingBoxLowerRightX()
    {
    	return getBoundingBoxLowerRightX() + sm_i_highlightPad;
    }
    

    
    public float getHighlightBoundingBoxLowerRightY()
    {
    	return getBoundingBoxLowerRightY() + sm_i_highlightPad;
    }
    
    
    public Bitmap simpleThresholdBitmap()
    {
    	// The processing type is set before thresholding and is not restored afterwards, so it
    	// stays in force for later calls on this bitmap.
    	setImageProcessingType(SIMPLE_THRESHOLD);
    	return thresholdBitmap();
    }
    
    
    public Bitmap simpleThresholdBitmap(int threshold_value)
    {
    	setImageProcessingType(SIMPLE_THRESHOLD);
    	return thresholdBitmap(threshold_value);
    }
    
    
    public Bitmap thresholdBitmap()
    {
    	int threshold_value = Bitmap.ms_figure_classification_params.BINARIZATION_THRESHOLD;
    	return thresholdBitmap(threshold_value);
    }

    /**
     convert this bitmap to a binary thresholded bitmap at the same position;
     a binary bitmap is simply copied.
     * @param threshold_value  - pixel value threshold argument
     * @return new thresholded bitmap (BINARY TYPE)
     */
    public Bitmap thresholdBitmap(int threshold_value)
    {
    	
    	int depth = this.getImageDepth();
    	
    	// A binary bitmap is copied without thresholding, so threshold_value is ignored for it.
    	if (depth == 0)
    	{
    		return this.copy();
    	}

    	// No dilation is applied here, so the mask keeps the image's exact pixel extent.
    	byte [] by_1d_thresh = thresholdReturnMask(0, threshold_value);

    	BinaryImage binary_image = new BinaryImage(getWidth(), getHeight(), by_1d_thresh);
        Bitmap binary_bitmap = new Bitmap(binary_image, getX(), getY());
        return binary_bitmap;
    }

    public byte [] thresholdReturnMask()
    {
    	return thresholdReturnMask( sm_i_noJaggiesRadius );
    }
    public byte [] thresholdReturnMask(int i_dilate)
    {
    	int threshold_value = Bitmap.ms_figure_classification_params.BINARIZATION_THRESHOLD;
    	return thresholdReturnMask(i_dilate, threshold_value);
    }
    public byte [] thresholdReturnMask(int i_dilate, int threshold_value)
    {
    	byte [] by_1d_thresh = null;
    	byte[] bytes_1d = null;
    	
    	int width = this.getWidth();
    	int height = this.getHeight();
    	int len = width * height;

    	
    	// intensity data (rgb to y for color images)
    	bytes_1d = returnIntensityDataFromBitmapImage();

    	// In the result 1 marks a pixel inside the mask and 0 one outside it. For a processing
    	// type not listed below the result is null.
    	switch (m_i_imageProcessingType)
    	{
    	case SIMPLE_THRESHOLD:


    		by_1d_thresh = SaundThresh.thresholdByteArray(bytes_1d, threshold_value, width*height  );
    		
    		break;

    	case STANDARD:

    		by_1d_thresh = SaundThresh.saundThreshGreyReturnMask(
    				bytes_1d, 
    				width, 
    				height, 
    				threshold_value, 
    				ms_figure_classification_params.ALPHA, 8);
    		break;


    	case NO_PROCESSING:
    		// every pixel belongs to the mask
    		by_1d_thresh = new byte [len];
    		arrSetVal(by_1d_thresh, (byte)1);
    		
    		break;

    	case EXISTING_WHITE:
    	{

    		by_1d_thresh = new byte [len];

    		for (int i = 0; i < len; i++ )
    		{
    			by_1d_thresh[i] = bytes_1d[i] > threshold_value? (byte)0 : (byte)1;
    		}

    		break;
    	}
    	}

		// Dilation is applied only for a positive radius. Zero or a negative radius returns the
		// raw threshold mask.
		if (i_dilate > 0)
		{
			arrDilate(by_1d_thresh, width, height, 1, i_dilate);
		}
		
    	return by_1d_thresh;
    }
    
    public DList convertToPointCloud()
    {
        jigl.image.Image anImage  = getJiglImage();
        Bitmap aBitmap = this;
        // A non-binary image is thresholded at the default binarization threshold on every call,
        // and that result is not kept.
        if (anImage instanceof BinaryImage)
            aBitmap = this;
        else
            aBitmap  = thresholdBitmap();
    
        BinaryImage image = (BinaryImage) aBitmap.getJiglImage();
        DList pointList = new DList();
        
        int width = image.X();
        int height = image.Y();
        // The outer loop runs over x, so points come out column by column, top to bottom within
        // each column.
        for (int x = 0; x < width; x++)
	    {
	        for (int y = 0; y < height; y++)
		    {
                if (image.get(x,y) != 0)
                {
                    Point point = new Point(x,y);
                    pointList.add(point);
                }
            }
        }
        
        return pointList;
    }
    
    public int getNumBlackPixels()
    {
        jigl.image.Image anImage  = getJiglImage();
        Bitmap aBitmap = this;
        if (anImage instanceof BinaryImage)
            aBitmap = this;
        else
            aBitmap  = thresholdBitmap();
    
        BinaryImage image = (BinaryImage) aBitmap.getJiglImage();
        int numBlackPixels = 0;
        
        int width = image.X();
        int height = image.Y();
        for (int x = 0; x < width; x++)
	    {
	        for (int y = 0; y < height; y++)
		    {
                // Every non-zero binary pixel counts. For non-binary images that means pixels that
                // fall inside the threshold mask.
                if (image.get(x,y) != 0)
                    numBlackPixels++;
            }
        }
        return numBlackPixels;
    }

    
    
    /**
     * convert this bitmap to an equivalent GrayImage2 bitmap.
     * only binary and color depths are converted; greyscale bitmaps
     * are returned as they are.<br>
     * for color images (=AlphaColorImage2s),
     *    we use the Y value color-to-grey mapping.
     * @return greyscale bitmap equivalent to this bitmap, or null for an unknown depth.
     */
    public Bitmap convertToGreyscaleBitmap()
    {
    	int [] int_data = null;
    	byte [] grey_data_1d = null;
    	
        int w = getWidth();
        int h = getHeight();
        

        // setImage is called unless the image is already held as a jigl image (format 3), so the
        // casts on m_o_image below are valid.
        if (m_by_imageFormat != sm_by_JIGL_IMAGE)
        {
        	setImage(getJiglImage());
        }
        
        switch (m_by_imageDepth)
        {
        case 0:
        {
            grey_data_1d = ((BinaryImage)m_o_image).getDataAs1dBytes(true, false);

            // now convert image to a jigl image
            GrayImage2 gi2 = new GrayImage2(w, h, grey_data_1d);
            Bitmap grey_bitmap = new Bitmap(gi2, getX(), getY());
            return grey_bitmap;

        }
        case 1:
        	
        	// it IS a grey bitmap!
        	return this;
        case 2:
        	// We need to convert the color bitmap to grey
        	grey_data_1d = ((AlphaColorImage2)m_o_image).rgbToY();
        	GrayImage2 gi2 = new GrayImage2(w, h, grey_data_1d);
        	Bitmap grey_bitmap = new Bitmap(gi2, getX(), getY());
        	return grey_bitmap;
        // An AlphaGrayImage is a GrayImage2, so callers that cast the result to GrayImage2 still
        // work. The bitmap is returned as it is, not copied.
        case 3:
        	return this;
        } // switch m_by_imageDepth

        // Reached only for an unknown depth, including the initial -1.
        return null;

    	
    } // convertToGreyscaleBitmap



    
    /**
     * convert this bitmap to an equivalent AlphaColorImage2 bitmap.
     * color bitmaps are returned as they are.
     * @return bitmap (ARGB TYPE) equivalent to this bitmap, or null for an unknown depth.
     */
    public Bitmap convertToARGBBitmap()
    {
    	    			
    	int [] int_data = null;
    	byte [] binary_data_1d = null;
    	byte [] grey_data_1d = null;
    	
        int w = getWidth();
        int h = getHeight();
        

        if (m_by_imageFormat != sm_by_JIGL_IMAGE)
        {
        	setImage(getJiglImage());
        }
        
        switch (m_by_imageDepth)
        {
        case 0:
        {
        	BinaryImage binary_jigl_image = ((BinaryImage)getJiglImage());
            binary_data_1d = binary_jigl_image.getDataAs1dBytes(false, false);

            // now convert image to a ColorImage
            AlphaColorImage2 aci2 = AlphaColorImage2.createAlphaColorImage2FromBinaryBytes(binary_data_1d, w, h, false);

            Bitmap aci_bitmap = new Bitmap(aci2, getX(), getY());
            return aci_bitmap;

        }
        case 1:
        	
        {

    		// convert jigl image to a byte array
    		GrayImage2 gray_jigl_image = (GrayImage2)getJiglImage();
    		
    		grey_data_1d = gray_jigl_image.getDataAs1dBytes();
    		
            // now convert image to a ColorImage
    		AlphaColorImage2 aci2 = new AlphaColorImage2(grey_data_1d, w, h);

            Bitmap aci_bitmap = new Bitmap(aci2, getX(), getY());
            return aci_bitmap;
        }
        case 2:

        	return this;
        case 3:
        	// convert to ColorImage
        	
        {

    		// convert jigl image to a byte array
    		GrayImage2 gray_jigl_image = (GrayImage2)getJiglImage();
    		
    		grey_data_1d = gray_jigl_image.getDataAs1dBytes();

            // now convert image to a ColorImage
    		AlphaColorImage2 aci2 = new AlphaColorImage2(grey_data_1d, w, h);
            Bitmap aci_bitmap = new Bitmap(aci2, getX(), getY());
			
            return aci_bitmap;
        }
        } // switch m_by_imageDepth

        return null;
    	
    } // convertToARGBBitmap


    /**
     * @return intensity data of the image as a 1d byte array (Y value for color images),
     *         or null for an unknown depth.
     */
    public byte [] returnIntensityDataFromBitmapImage()
    {
    	int [] int_data = null;
    	byte [] grey_data = null;
    	byte [] mask = null;
    	
    	int w = getWidth();
    	int h = getHeight();
    	int data_length = w * h;
    	
    	// This is the same reason as above: the switch reads m_o_image directly, so the image must
    	// be held in jigl format first.
    	if (m_by_imageFormat != sm_by_JIGL_IMAGE)
    	{
    		setImage(getJiglImage());
    	}
    	
    	switch (m_by_imageDepth)
    	{
    	case 0:
    		grey_data = ((BinaryImage)m_o_image).getDataAs1dBytes(true, false);
    		break;
    	case 1:
    		grey_data = ((GrayImage2)m_o_image).getDataAs1dBytes();
    		break;
    	case 2:
    		grey_data = ((AlphaColorImage2)m_o_image).rgbToY();
    		break;
    	case 3:
    		grey_data = ((AlphaGrayImage)m_o_image).getDataAs1dBytes();
    		break;
    	default:
    		break;
    	}
    	// The result is w*h intensity bytes, or null for an unknown depth.
    	return grey_data;
    }
    
    public Bitmap shrinkCopyIntensity(int shrink_factor)
    {
    	GrayImage2 gi2 = new GrayImage2(getWidth(), getHeight(), returnIntensityDataFromBitmapImage());
    	// The shrunk bitmap is placed at 0,0 rather than at this bitmap's position.
    	Bitmap bm_shrunk = new Bitmap(gi2.shrinkCopyImageRegion(shrink_factor, 0, 1.0), 0.0f, 0.0f);
    	return bm_shrunk;
    }
    
    /**
     * @return upsampled copy of a color bitmap; null for the other depths.
     */
    public Bitmap upsample(int upsample_factor)
    {
    	jigl.image.Image jiglImage = getJiglImage();
    	
    	switch (m_by_imageDepth)
    	{
    	case 0:
    		return null;
    	case 1:
    	{
    		GrayImage2 gi2 = (GrayImage2)jiglImage;
    		return null;
    	}
    	case 2:
    	{
    		AlphaColorImage2 aci2 = (AlphaColorImage2)jiglImage;
    		AlphaColorImage2 new_aci2 = aci2.upsample(upsample_factor);
    		// As with shrinkCopyIntensity, the result is placed at 0,0.
    		Bitmap new_bitmap = new Bitmap(new_aci2, 0.0f, 0.0f);
    		return new_bitmap;
    	}
    	case 3:
    	{
    		GrayImage2 gi2 = (AlphaGrayImage)jiglImage;
    		return null;
    	}
    	default:
    		return null;
    	}
    }
    
    public Bitmap exponentialSmooth(float alpha)
    {
    	Bitmap greyscale_bitmap = convertToGreyscaleBitmap();
    	GrayImage2 orig_grayimage2 = (GrayImage2)greyscale_bitmap.getJiglImage();
    	GrayImage2 smoothed_grayimage2 = orig_grayimage2.exponentialSmooth(alpha);
    	Bitmap smoothed_bitmap = new Bitmap(smoothed_grayimage2, getX(), getY());
    	return smoothed_bitmap;
    }
    
    /**
     * inverts the grey values of a greyscale bitmap.
     * @return false if the image is not a GrayImage2
     */
    public boolean invertGreyBitmapValuesInPlace()
    {
    	// This test runs on m_o_image before it is converted to a jigl image. An AlphaGrayImage
    	// passes, because it is a GrayImage2.
    	if (!(m_o_image instanceof GrayImage2))
    		return false;
    	
    	if (m_by_imageFormat != sm_by_JIGL_IMAGE)
    	{
    		setImage(getJiglImage());
    	}
    	
    	GrayImage2 jigl_grey_image = (GrayImage2)m_o_image;
    	jigl_grey_image.invertGreyValues();
    	// The pixels were changed in place, so the cached image derived from them is reset.
    	resetCachedJiglAwtImage();
    	return true;
    }
    
    public Bitmap invertIntensityValues()
    {
    	GrayImage2 grey_data_orig = (GrayImage2)convertToGreyscaleBitmap().getJiglImage();
    	// For depths 1 and 3 the greyscale bitmap is this one, so a copy is taken to leave this
    	// bitmap's data unchanged.
    	GrayImage2 grey_data_copy = (GrayImage2)grey_data_orig.copy();
    	GrayImage2 inverted_grey_data = new GrayImage2(grey_data_copy);
    	inverted_grey_data.invertGreyValues();
    	return new Bitmap(inverted_grey_data, getX(), getY());
    }
    
    public Bitmap centerSurroundBitmapIntensity(float alpha)
    {
    	int [] int_data = null;
    	byte [] grey_data = null;
    	byte [] grey_result = null;
    	
    	int w = getWidth();
    	int h = getHeight();
    	int data_length = w * h;
    	
    	grey_data = returnIntensityDataFromBitmapImage();
    	grey_result = SaundThresh.saundThreshCenterSurround(grey_data, w, h, alpha, 8);
    	
    	GrayImage2 gi2 = new GrayImage2(getWidth(), getHeight(), grey_result);
    	Bitmap bitmap_result = new Bitmap(gi2, getX(), getY());
    	return bitmap_result;
    }
    
    public Bitmap centerSurroundBitmapIntensity2(float alpha)
    {
    	Bitmap greyscale_bitmap = convertToGreyscaleBitmap();
    	GrayImage2 orig_gi2 = (GrayImage2)greyscale_bitmap.getJiglImage();
    	GrayImage2 smoothed_gi2 = orig_gi2.exponentialSmooth(alpha);
    	// smoothed image minus the original
    	GrayImage2 centersurround_gi2 = GrayImage2.subtract(smoothed_gi2, orig_gi2);
    	return new Bitmap(centersurround_gi2, getX(), getY());
    }
    
    public Bitmap scaleGrayscaleIntensityMagnitudeToValue(int maxval)
    {
    	Bitmap greyscale_bitmap = convertToGreyscaleBitmap();
    	GrayImage2 gi2 = (GrayImage2)greyscale_bitmap.getJiglImage();
    	GrayImage2 new_gi2 = gi2.scaleMagnitudeToVal(maxval);
    	return new Bitmap(new_gi2, getX(), getY());
    }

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
      grey_array[i] = (byte)(((grey_array[i] & 0xff) >= threshold_value) ? 0 : 1);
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
      return new byte[0];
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
    int ckxmin = ck.getUL_X();
    int ckymin = ck.getUL_Y();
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

    /**
     * Marks vertical runs of background at least target_run_length long as 1; everything else
     * becomes 0. The outer row and column on each side are never scanned, and the result border is
     * whitened. Length counts from the first 0 up to, not including, the next 1, so 10 zeros pass
     * a target of 10. A run still open at row h-2 is closed after the inner loop.
     */
    public Bitmap vertWhitespaceRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertWhitespaceRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        for (int x=1; x<w-1; x++) {
            boolean b_running = false;
            int run_start_y = 1;
            int y;
            for (y=1; y<h-1; y++) {
                if (!b_running) {
                    if (binary_data[y][x] == 0) {
                        run_start_y = y;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 1) {
                        if (y-run_start_y >= target_run_length) {
                            for (int yy=run_start_y; yy<y; yy++)
                                result_data[yy][x] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (y-run_start_y >= target_run_length) {
                    for (int yy=run_start_y; yy<y; yy++)
                        result_data[yy][x] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    /**
     * Marks horizontal foreground runs at least target_run_length long as 1, using the same length
     * count as vertWhitespaceRuns. Every row is scanned, but column w-1 never is, so a run
     * touching it ends at w-2. The result keeps this bitmap's position.
     */
    public Bitmap horizBlackRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        for (int y=0; y<h; y++) {
            boolean b_running = false;
            int run_start_x = 1;
            int x;
            for (x=0; x<w-1; x++) {
                if (!b_running) {
                    if (binary_data[y][x] == 1) {
                        run_start_x = x;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 0) {
                        if (x-run_start_x >= target_run_length) {
                            for (int xx=run_start_x; xx<x; xx++)
                                result_data[y][xx] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (x-run_start_x >= target_run_length) {
                    for (int xx=run_start_x; xx<x; xx++)
                        result_data[y][xx] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                          HORIZONTAL LINES REFINED                                     //
    //                                                                                       //
    ///////////////////////////////////////////////////////////////////////////////////////////
    // assume y=0 is at the top, increases to "down"                                         //
    // 0 = BG, 1 = FG                                                                        //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public int computeMatchScore(byte[][] original_data, int w, int h, int[][] template, int window_size,
                                    int center_right_X, int center_up_Y, int line_amount) {

        /* check whether the mask is out of the window always outside of the window, we say the score is very low*/
        if ((center_right_X < 0) || (center_right_X >= w) || (center_up_Y < 0) || (center_up_Y >= h))
            return (NEG_INFINITY);

        /* compute the score */
        int pres_start_Y = center_up_Y - window_size / line_amount;                                               // template up y boundary
        // With window_size 15 and line_amount 3 the step is 15/3 = 5 and (3+1)/2 = 2. Rows then
        // run from center_up_Y-5 to center_up_Y+9 and columns from center_right_X-9 to
        // center_right_X+5: a 15 by 15 window that reaches further down and left of the center
        // than up and right. line_amount must not be zero.
        int pres_end_Y = center_up_Y + (line_amount + 1) / 2 * (window_size / line_amount) - 1;                 // template down y boundary
        int pres_start_X = center_right_X - (line_amount + 1) / 2 * (window_size / line_amount) + 1;             // template left x boundary
        int pres_end_X = center_right_X + (window_size / line_amount);                                           // template right x boundary

        int start_X, end_X;                                                                                       // need to multiply by weight matrice
        int start_Y, end_Y;                                                                                       // need to multiply by weight matrice
        start_Y = (pres_start_Y > 0) ? (pres_start_Y) : (0);
        start_X = (pres_start_X > 0) ? (pres_start_X) : (0);
        end_Y = (pres_end_Y < h) ? (pres_end_Y) : (h - 1);
        end_X = (pres_end_X < w) ? (pres_end_X) : (w - 1);

        int score = 0;                                                                                            // generate the score
        int m = 0, n = 0;                                                                                         // compute the score
        // Template row n and column m pair with the first image row and column kept after
        // clipping. The template must therefore have at least as many rows and columns as the
        // clipped window. Image values are 0 or 1, so the score is the sum of template weights
        // over foreground pixels.
        for (int j = start_Y; j <= end_Y; j++, n++, m = 0) {
            for (int i = start_X; i <= end_X; i++, m++)
                score += template[n][m] * original_data[j][i];
        }
        return score;
    }

    /**
     * Edits result_data in place and returns the same array. Step 1 clears row runs of 1 shorter
     * than run_length; a run still open at the right edge is left whatever its length. Step 2
     * works in strips of line_thickness rows from row 0: in each column, if any row of a strip is
     * 1 the whole strip becomes 1. For example, with thickness 5 a pixel on row 7 fills rows 5 to
     * 9. line_thickness must be at least 1, or the strip loop never advances.
     */
    public byte[][] refineLines(byte[][] result_data, int w, int h, int line_thickness, int run_length) {

        int start = 0, length = 0; /* these two variables are used to compute black_run_length */

        /* (1). use min_run_length filter to get rid of all short row run */
        for (int j = 0, i = 0, k = 0; j < h; j++) {

            boolean black_line_flag = false;
            for (i = 0; i < w; i++) {

                if (!black_line_flag && result_data[j][i] == 1) {
                    black_line_flag = true;
                    start = i;
                } else if ((result_data[j][i] == 0) && black_line_flag) {
                    black_line_flag = false;
                    int end = i - 1;
                    length = end - start + 1;

                    if (length < run_length) {
                        for (k = start; k < end + 1; k++)
                            result_data[j][k] = 0;
                    }

                } // close if(!black_line_flag && ... )

            } // close for(i = 0; i < w; i ++)

        } // close for(j = 0; j < h; j ++)

        /* (2). compansation for the whole thickness of the lines */
        for (int j = 0, i = 0, k = 0; j < h; j += line_thickness) {
            for (i = 0; i < w; i++) {

                if (result_data[j][i] == 1) {                                     // if the first line is black, the whole line will be black
                    for (k = j + 1; (k < (j + line_thickness)) && (k < h); k++)
                        result_data[k][i] = 1;
                } else {
                    boolean black = false;
                    for (k = j + 1; (k < j + line_thickness) && (k < h); k++) {
                        if (result_data[k][i] == 1)
                            black = true;
                    }
                    if (black) {
                        for (k = j; (k < j + line_thickness) && (k < h); k++)
                            result_data[k][i] = 1;
                    }
                }

            } // close for(i = 0; i < w; i ++)

        } // close for(j = 0; j < h; j ++)

        return result_data;
    }

    /**
     * Refines the runs in this bitmap using scores from the source bitmap and returns a new bitmap
     * at this one's position. A run is only handled when a 0 follows it, so runs reaching the
     * right edge are never scored or changed.
     */
    public Bitmap horizBlackRunsRefined(boolean vert,
                                        int min_line_density,
                                        int short_line_length,
                                        int min_junction_score,
                                        int min_line_end_score,
                                        int min_line_end_score_upperbound,
                                        int min_density_difference,
                                        int max_blank_density,
                                        int[][] line_end_template,
                                        int[][] line_density_template,
                                        int[][] cornerWS,
                                        int[][] cornerWN,
                                        int[][] juncWSN,
                                        int window_size,
                                        Bitmap bitmap,
                                        int line_amount,
                                        int run_length)
    {
        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRunsRefined2 on a " +
                    "horizBitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        if (!( bitmap.getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRunsRefined2 on a " +
                    "Bitmap " + bitmap.toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage original_binary_jigl_image = (BinaryImage)(bitmap.getJiglImage());
        byte[][] original_binary_data = original_binary_jigl_image.getData();
        BinaryImage horiz_runs_binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] horiz_runs_binary_data = horiz_runs_binary_jigl_image.getData();

        // One third of window_size in white rows goes above and below the image. For example,
        // window_size 15 gives 5 rows each, so h 100 becomes 110, and fewer windows near the top
        // and bottom get clipped. bitmap is read with this image's w and h, so it must be at least
        // that large.
        int h_pad =  window_size / 3;     // padded vertical thickness
        int w = horiz_runs_binary_jigl_image.X();                                           // get image width
        int h = horiz_runs_binary_jigl_image.Y();                                           // get image height
        int h_after_pad = h + 2 * h_pad;                                                    // get image height after padding
        byte[][] result_datap = new byte[h_after_pad][w];                                   // allocate space after padded
        byte[][] result_data = new byte[h][w];                                              // allocate space
        byte[][] orig_binary_data_padded = new byte[h_after_pad][w];                        // allocate space for padded original image

        int start = 0, length = 0, x=0, y=0;
        int line_density_score;                                /* can be used for line end identification */
        int line_trail_score;                                  /* can be used for line end identification */
        int[] part_of_junction = new int[3];

        /* initialize everything, to prepare for adding white pads above and below the original image */
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) {
                result_datap[y + h_pad][x] = horiz_runs_binary_data[y][x];
                orig_binary_data_padded[y + h_pad][x] = original_binary_data[y][x];
            }

        /* (1). refine the horizontal runs row by row. White pads above and below the image */
        /* let the templates be applied near the top and bottom edges. For each run, short */
        /* runs that are not part of a junction are erased, runs with too low a line density */
        /* are cut back, and runs that look like they continue are grown by window_size steps. */
        for (y = 0; y < h_after_pad; y++) {
            float display_Y = y + m_f_y;
            boolean black_line_flag = false;
            int new_end;
            x = 0;
            if (y == 0) {
                int i = 1;
            }
            for (; x < w; x++) {
                if (!black_line_flag && (result_datap[y][x] == 1)) {
                    black_line_flag = true;
                    start = x;
                } else if ((result_datap[y][x] == 0) && black_line_flag) {
                    black_line_flag = false;
                    new_end = x - 1;
                    length = new_end - start + 1;
                    float display_X = new_end + m_f_x;
                    int i, j, temp_end;

                    // Every score that is kept reads the padded source bitmap, never result_datap,
                    // so edits to the runs do not feed back into later scores. With window_size 15
                    // and line_amount 3, the density window covers columns new_end-14 to new_end
                    // and the trail window covers new_end+1 to new_end+15. The junction windows
                    // are centered on new_end itself.
                    if (new_end < w && new_end >= 0) {

                        /* if line density is small enough, our computation is over */
                        line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                w,
                                h_after_pad,
                                line_density_template,
                                window_size,
                                new_end - (window_size / line_amount),
                                y, line_amount);

                        /* if line_trail_score is greater than threshold, we probably should continue to grow the line */
                        line_trail_score = this.computeMatchScore(orig_binary_data_padded,				// tail template score
                                w,
                                h_after_pad,
                                line_density_template,
                                window_size,
                                new_end + (line_amount + 1) / 2 * (window_size / line_amount),
                                y, line_amount);

                        /* scores of the junction templates at the end of the run */
                        part_of_junction[0] = (computeMatchScore(orig_binary_data_padded,          // west-south corner template score
                                w,
                                h_after_pad,
                                cornerWS,
                                window_size,
                                new_end,
                                y, line_amount));
                        part_of_junction[1] = (computeMatchScore(orig_binary_data_padded,          // west-north corner template score
                                w,
                                h_after_pad,
                                cornerWN,
                                window_size,
                                new_end,
                                y, line_amount));
                        part_of_junction[2] = (computeMatchScore(orig_binary_data_padded,          // west-south-north junction template score
                                w,
                                h_after_pad,
                                juncWSN,
                                window_size,
                                new_end,
                                y, line_amount));

                        /* this if statement aims to eliminate short line segments that are not part of a junction */
                        if ((length < short_line_length) &&
                                (Math.max(Math.max(part_of_junction[0], part_of_junction[1]), part_of_junction[2]) < min_junction_score)) {
                            // Only runs shorter than short_line_length whose best corner or
                            // junction score is under min_junction_score are cleared. A short run
                            // that scores as a corner or junction survives.
                            for (i = start + 1; i <= new_end; i++)
                                result_datap[y][i] = 0;
                        }

                        /* eliminate horiz line that do not have good structure */
                        else if (line_density_score <= min_line_density)        // line density is not high enough
                        {
                            // Walk back from the run end in steps of window_size, re-scoring a
                            // density window that ends at j. Stop when one scores above
                            // min_line_density or j reaches start. For example, new_end 100 with
                            // window_size 15 tries windows ending at 85, 70, 55 and so on.
                            // Everything from j (floored at 0) to new_end is then cleared, so the
                            // whole run can go.
                            j = new_end - window_size;
                            line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                    w,
                                    h_after_pad,
                                    line_density_template,
                                    window_size,
                                    j - window_size / line_amount,
                                    y, line_amount);
                            while ((line_density_score <= min_line_density) && (j > start)) {
                                j -= window_size;
                                line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                        w,
                                        h_after_pad,
                                        line_density_template,
                                        window_size,
                                        j - window_size / line_amount,
                                        y, line_amount);
                            }

                            for (i = (j > 0) ? j : 0; i <= new_end; i++)
                                result_datap[y][i] = 0;
                        } else if ((Math.abs(line_density_score) - Math.abs(line_trail_score) <= min_density_difference ||
                                Math.abs(line_trail_score) >= max_blank_density) &&
                                (Math.abs(line_trail_score) >= blank_density)) {

                            /* looks like a line is continuing. keep growing */
                            for (j = new_end + window_size; j < w; j = new_end + window_size) {
                                // A run is grown only if its trail scores at least blank_density,
                                // and either the density falls by at most min_density_difference
                                // into the trail or the trail reaches max_blank_density. Each pass
                                // tests the next stretch and, if it holds, extends the run by
                                // window_size.
                                temp_end = new_end + (line_amount + 1) / 2 * (window_size / line_amount);
                                this.computeMatchScore(result_datap,
                                        w,
                                        h_after_pad,
                                        line_end_template,
                                        window_size,
                                        temp_end,
                                        y, line_amount);

                                // The previous trail becomes the reference density. With the
                                // example sizes the new trail is centered at new_end+20 and covers
                                // new_end+11 to new_end+25.
                                line_density_score = line_trail_score;
                                line_trail_score = this.computeMatchScore(orig_binary_data_padded,
                                        w,
                                        h_after_pad,
                                        line_density_template,
                                        window_size,
                                        temp_end + (line_amount + 1) / 2 * (window_size / line_amount),
                                        y, line_amount);

                                // Stop at the first stretch where any of these holds: the
                                // reference is at most min_line_end_score_upperbound, the score
                                // changes by min_density_difference or more into a trail under
                                // max_blank_density, or the trail falls under blank_density.
                                if ((line_density_score <= min_line_end_score_upperbound) ||
                                        ((Math.abs(line_density_score - line_trail_score) >= min_density_difference) &&
                                                (Math.abs(line_trail_score) < max_blank_density)) ||
                                        (Math.abs(line_trail_score) < blank_density)) {
                                    break;
                                }

                                new_end = j;
                                // Fills window_size+1 columns, j-window_size through j, clipped at
                                // w. The loop header then places j a further window_size past the
                                // new end, so growth stops once that passes column w-1.
                                for (i = j - window_size; i <= j && i < w; i++)
                                    result_datap[y][i] = 1;
                            }
                        }

                        // Scanning resumes just after the run's current end. After growth, the 1s
                        // just written are therefore passed over instead of being read as the
                        // start of a new run.
                        x = new_end;
                    }
                }                           // if( !black_line_flag ...
            }                               // for( x = 0; x ...
        }                                   // for( y = 0; y ...

        /* copy the padded result back, dropping the pads */
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++)
                result_data[y][x] = result_datap[y + h_pad][x];

        // Strip thickness is window_size/line_amount, 5 in the example. It must be at least 1,
        // because refineLines steps its rows by it.
        result_data = refineLines(result_data, w, h, window_size / line_amount, run_length);

        BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);          // create binary image and insert inf.
        result_binary_jigl_image.whitenBorder();                                            // whiten the border
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, this.getX(), getY());
        return result_bitmap;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                        //
    //                          HORIZONTAL LINES REFINED (ENDS)                               //
    //                                                                                        //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap vertBlackRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        // Column-wise counterpart of horizBlackRuns. Every column is scanned, but row h-1 never
        // is, so a run touching it ends at h-2.
        for (int x=0; x<w; x++) {
            boolean b_running = false;
            int run_start_y = 1;
            int y;
            for (y=0; y<h-1; y++) {
                if (!b_running) {
                    if (binary_data[y][x] == 1) {
                        run_start_y = y;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 0) {
                        if (y-run_start_y >= target_run_length) {
                            for (int yy=run_start_y; yy<y; yy++)
                                result_data[yy][x] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (y-run_start_y >= target_run_length) {
                    for (int yy=run_start_y; yy<y; yy++)
                        result_data[yy][x] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                 //
    //                              VERTICAL LINES REFINED                                             //
    //                                                                                                 //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap vertBlackRunsRefined(int min_line_density,
                                       int short_line_length,
                                       int min_junction_score,
                                       int min_line_end_score,
                                       int min_line_end_score_upperbound,
                                       int min_density_difference,
                                       int max_blank_density,
                                       int[][] line_end_template,
                                       int[][] line_density_template,
                                       int[][] cornerWS,
                                       int[][] cornerWN,
                                       int[][] juncWSN,
                                       int window_size,
                                       Bitmap bitmap,
                                       int line_amount,
                                       int run_length)
    {
        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRunsRefined on a " +
                    "horizBitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRunsRefined on a " +
                    "Bitmap " + bitmap.toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        // The vertical case reuses the horizontal code on rotated copies of both bitmaps and
        // rotates the result back. The templates are passed unchanged, so they apply in the
        // rotated frame.
        Bitmap this_transpose_bitmap = this.rotate90(1);
        Bitmap original_transpose_bitmap = bitmap.rotate90(1);

        Bitmap result_transpose_bitmap = this_transpose_bitmap.horizBlackRunsRefined(true,
                min_line_density,
                short_line_length,
                min_junction_score,
                min_line_end_score,
                min_line_end_score_upperbound,
                min_density_difference,
                max_blank_density,
                line_end_template,
                line_density_template,
                cornerWS,
                cornerWN,
                juncWSN,
                window_size,
                original_transpose_bitmap,
                line_amount, run_length);

        Bitmap result_bitmap = result_transpose_bitmap.rotate90(0);
        return result_bitmap;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                 //
    //                              VERTICAL LINES REFINED (ENDS)                                      //
    //                                                                                                 //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int run_length) {
        // Uses one run length for both directions.
        return linesNolinesSeparation(bitmap, run_length, run_length);
    }

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int horiz_run_length, int vert_run_length) {
        return linesNolinesSeparation(bitmap, horiz_run_length, vert_run_length, true);
    }

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int horiz_run_length, int vert_run_length, boolean dilate_p) {
        // Non-binary input is thresholded first, so slot 3 may differ from the object passed in.
        if (!(bitmap.getJiglImage() instanceof BinaryImage))
            bitmap = bitmap.thresholdBitmap();
        // Only slots 0 to 3 are filled: 0 the input with lines removed, 1 horizontal runs, 2
        // vertical runs, 3 the binary input. Slots 4 to 6 stay null.
        Bitmap[] result_bitmap_passer = new Bitmap[7];
        Bitmap bitmap_copy = bitmap.duplicateBinaryBitmap();
        if (dilate_p)
            bitmap_copy.dilate(mk_cross);
        // Runs come from the dilated copy, while the final AND uses bitmap itself.
        Bitmap horiz_lines = bitmap_copy.horizBlackRuns(horiz_run_length);
        Bitmap vert_lines = bitmap_copy.vertBlackRuns(vert_run_length);
        Bitmap lines = orBinaryBitmaps(horiz_lines, vert_lines);
        // Dilating the line mask before inverting it also removes a margin around each line from
        // the result.
        lines.dilate(mk_cross);
        Bitmap nolines = lines.notBinaryBitmap();
        nolines = andBinaryBitmaps(bitmap, nolines);
        result_bitmap_passer[0] = nolines;
        result_bitmap_passer[1] = horiz_lines;
        result_bitmap_passer[2] = vert_lines;
        result_bitmap_passer[3] = bitmap;
        return result_bitmap_passer;
    }

    /**
     * Uses one run length for both directions.
     */
    public static Bitmap[] linesNolinesSeparationRefined(Bitmap bitmap, int run_length) {
        return linesNolinesSeparationRefined(bitmap, run_length, run_length);
    }

    /** Create an output Bitmap which separates the Lines and NoLines
     * of an input Bitmap.  0, 0 is upper left.
     * A non binary input is thresholded first.
     * @return 7 element array: result_bitmap_passer: 0: nolines of input
     * 1: horiz_lines, 2: vert_lines, 3: the binary input, 4-6 left empty
     */
    public static Bitmap[] linesNolinesSeparationRefined(
            Bitmap source_bitmap,
    		int                horiz_run_length,
    		int                vert_run_length) {
    	// The reassigned binary bitmap is what slot 3 returns and what the final AND uses.
    	if (! (source_bitmap.getJiglImage() instanceof BinaryImage)) {
    		source_bitmap = source_bitmap.thresholdBitmap();
    	}
    	// window_size must be at least 3 * line_thickness, because the band loops write rows up to
    	// j + 2 * line_thickness. With thickness 6 that is row 17 of 18. A smaller window throws
    	// ArrayIndexOutOfBoundsException. A larger one leaves the extra rows and columns at 0.
    	int line_thickness = 6;
    	int line_amount = 3;
    	int window_size = 18;
    	
    	int short_line_length = 150;
    	int min_horiz_line_density = 60;
    	int min_vert_line_density = 60;
    	int min_junction_score = 30;
    	int min_line_end_score = 30;
    	int min_horiz_line_end_score_upperbound = 10;
    	int min_vert_line_end_score_upperbound = 20;
    	int min_horiz_density_difference = 60;
    	int min_vert_density_difference = 60;
    	int max_horiz_blank_density = 10;
    	int max_vert_blank_density = 40;
    	
    	// template score values
    	int pos_line_end = 1;
    	int neg_line_end = -5;
    	int pos_corner_end = 1;
    	int neg_corner_end = -2;
    	int pos = 2;
    	int neg = -1;
    	
    	// line end mask
    	int [][] line_end_template = new int [window_size][window_size];
    	// line density mask
    	int [][] line_density_template = new int [window_size][window_size];
    	// corner filter mask
    	int [][] cornerWS = new int [window_size][window_size];
    	// corner filter mask
    	int [][] cornerWN = new int [window_size][window_size];
    	// junction filter mask
    	int [][] juncWSN = new int [window_size][window_size];
    	
        // three horizontal bands: the middle band (the line) scores positive,
        // the bands above and below score negative
        for (int j = 0; j < line_thickness; j++) {
            for (int i = 0; i < window_size; i++) {
            	line_density_template[ j ][ i ] = neg ;  // negative for empty line area
            	line_density_template[ j + line_thickness ][ i ] = pos ;
            	line_density_template[ j + 2 * line_thickness ][ i ] = neg ;

            	line_end_template[ j ][ i ] = neg_line_end ;
            	line_end_template[ j + line_thickness ][ i ] = pos_line_end ;
            	line_end_template[ j + 2 * line_thickness ][ i ] = neg_line_end ;
          }
        }
        // the line ends: the right part of the middle band scores negative
        for (int j = line_thickness; j < 2 * line_thickness; j++) {
            // Columns 12 to 17 of the middle band become negative, so only columns 0 to 11 reward
            // ink. The template therefore matches a line that enters from the left and stops two
            // thirds across.
            for (int i = 2 * line_thickness; i < window_size; i++) {
            	line_end_template[ j ][ i ] = neg_line_end ;
            }
        }
        for (int j = 0; j < window_size; j++) {
            for (int i = 0; i < window_size; i++) {
            	cornerWS[ j ][ i ] = neg_corner_end ;
            	cornerWN[ j ][ i ] = neg_corner_end ;
            	juncWSN[ j ][ i ] = neg_corner_end ;
            }
        }
        // left arm of the middle band
        for (int j = line_thickness; j < 2 * line_thickness; j++) {
            for (int i = 0; i < 2 * line_thickness; i++) {
            	cornerWS[ j ][ i ] = pos_corner_end ;
            	cornerWN[ j ][ i ] = pos_corner_end ;
            	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
        // lower arm of the middle column
        for (int j = 2 * line_thickness; j < 3 * line_thickness; j++) {
            for (int i = line_thickness; i < 2 * line_thickness; i++) {
            	cornerWS[ j ][ i ] = pos_corner_end ;
            	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
        // upper arm of the middle column
        for (int j = 0; j < line_thickness; j++) {
            for (int i = line_thickness; i < 2 * line_thickness; i++) {
               	cornerWN[ j ][ i ] = pos_corner_end ;
               	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
    	
        // package up results of separation. 7 bitmaps. 0: NoLines 1: Horiz 2: Vert 3: original
        Bitmap[] result_bitmap_passer = new Bitmap[7];

        // Dilation works on a copy, so source_bitmap stays intact for the AND below and for slot
        // 3.
        Bitmap bitmap_copy = source_bitmap.duplicateBinaryBitmap();
        bitmap_copy.dilate( mk_cross );
        // Horizontal Linework filter using a horizontal run-length filter.
        Bitmap linework_status0 = bitmap_copy.horizBlackRuns( horiz_run_length);

        Bitmap horiz_lines = linework_status0.horizBlackRunsRefined(
                false,                min_horiz_line_density,
                short_line_length,
                min_junction_score, min_line_end_score,
                min_horiz_line_end_score_upperbound, min_horiz_density_difference,
                max_horiz_blank_density, line_end_template, line_density_template,
                cornerWS, cornerWN, juncWSN, window_size, bitmap_copy, line_amount, horiz_run_length);
               
        // Vertical Linework filter
        linework_status0 = bitmap_copy.vertBlackRuns( vert_run_length);

        Bitmap vert_lines = linework_status0.vertBlackRunsRefined(
                min_vert_line_density,
                short_line_length,
                min_junction_score, min_line_end_score,
                min_vert_line_end_score_upperbound, min_vert_density_difference,
                max_vert_blank_density, line_end_template, line_density_template,
                cornerWS, cornerWN, juncWSN, window_size, bitmap_copy, line_amount, vert_run_length);

        Bitmap lines = orBinaryBitmaps( horiz_lines, vert_lines);

        // fattening up the lines dilation
        lines.dilate( mk_cross);

        // make image NoLines
        Bitmap nolines = lines.notBinaryBitmap();

        // The AND uses the undilated source, so nolines keeps the original pixel shapes outside
        // the line mask.
        nolines = andBinaryBitmaps( source_bitmap, nolines);

        // Slots 4 to 6 are left null here.
        result_bitmap_passer[0] = nolines;
        result_bitmap_passer[1] = horiz_lines;
        result_bitmap_passer[2] = vert_lines;
        result_bitmap_passer[3] = source_bitmap;

        return( result_bitmap_passer);
    }

    //-------------------------------------------------------------------------
    // other static methods
    
    public static Bitmap findBigBlackBlobs(Bitmap bitmap) {
    	if (! (bitmap.getJiglImage() instanceof BinaryImage)) {
    		bitmap = bitmap.thresholdBitmap();
    	}

    	// Each level is reduced from the previous one, giving a four-level pyramid from finest to
    	// coarsest.
    	Bitmap thred1 = bitmap.thresholdReduce2(4);
    	Bitmap thred2 = thred1.thresholdReduce2(4);
    	Bitmap thred3 = thred2.thresholdReduce2(4);
    	Bitmap thred4 = thred3.thresholdReduce2(4);
    	
    	thred4.dilate( mk_square);
    	// Each expand2 result is ANDed with the next finer level, so it must match that level's
    	// size.
    	Bitmap thred4exp = thred4.expand2();
    	thred4exp.dilate( mk_square);


    	// thred3 contrained by thred4exp
    	Bitmap thred3masked = andBinaryBitmaps(thred3,thred4exp);
    	thred3masked.dilate( mk_square);
    	Bitmap thred3exp = thred3masked.expand2();
    	thred3exp.dilate( mk_square);

    	// thred2 contrained by thred3exp

    	Bitmap thred2masked = andBinaryBitmaps(thred2,thred3exp);
    	thred2masked.dilate( mk_square);
    	Bitmap thred2exp = thred2masked.expand2();
    	thred2exp.dilate( mk_square);

    	// thred1 contrained by thred2exp
    	Bitmap thred1masked = andBinaryBitmaps(thred1,thred2exp);
    	thred1masked.dilate( mk_square);
    	Bitmap thred1exp = thred1masked.expand2();
    	thred1exp.dilate( mk_square);

    	// bitmap contrained by thred1exp
    	Bitmap blobs = andBinaryBitmaps(bitmap,thred1exp);
    	return(blobs);
    }
    //-------------------------------------------------------------------------
    static public Bitmap removeBigBlackBlobs(Bitmap bitmap) {
    	// Unlike findBigBlackBlobs, a non-binary input is not thresholded here. The method returns
    	// null, which callers must handle.
    	if (! (bitmap.getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println("removeBigBlackBlobs not yet implemnented for non binary Bitmaps");
    		return null;
    	}
    	Bitmap blobs_bitmap = findBigBlackBlobs(bitmap);
    	Bitmap blobs_removed_bitmap = aAndNotBBinaryBitmaps(bitmap,blobs_bitmap);
    	return(blobs_removed_bitmap);
    }
    //-------------------------------------------------------------------------
    /* Returns the array of Bitmaps from linesNolinesSeparation with three more set:
	 * element 4 is the non-graphic whitespace (the union of the shrunk runs),
	 * element 5 the shrunk vertical runs of whitespace,
	 * element 6 the shrunk horizontal runs of whitespace.
	 * The runs are eroded after they're obtained.
	 * @param
	 * - shrink Factor is an int which tells how much the bitmap is shrunk.  Must be a
	 *   power of 2, starting at 2.  If you set shrink factor to 4, it'll shrink by 2 twice.
	 * - the target run lengths are in real pixel values, as the method automatically scales them.
     */
    public static Bitmap[] nongraphicWhitespaceShrunk
    		(Bitmap source_bitmap, int shrink_factor, int h_whitespace_run_length, int v_whitespace_run_length) {
    	if (! (source_bitmap.getJiglImage() instanceof BinaryImage)) {
    		source_bitmap = source_bitmap.thresholdBitmap();
    	}
    	int scaled_h_whitespace_run_length; //To be adjusted according to how scaled the bitmaps are
    	int scaled_v_whitespace_run_length; //To be adjusted according to how scaled the bitmaps are
    	Bitmap[] lnls = linesNolinesSeparation(source_bitmap, 50);
    	Bitmap nolines = lnls[0];
    	Bitmap shrunk = nolines;
    	
    	//A shrink factor that is not a power of 2 is rounded down to one.
    	//If it's less than two, the bitmap is not shrunk at all.
    	for (int ii = 2; ii <= shrink_factor; ii *= 2) {
    		shrunk  = shrunk.thresholdReduction(2);
    	}
    	scaled_h_whitespace_run_length = (int)((float)h_whitespace_run_length/shrink_factor);
    	scaled_v_whitespace_run_length = (int)((float)v_whitespace_run_length/shrink_factor);
    	Bitmap shrunk_hruns = shrunk.horizWhitespaceRuns(scaled_h_whitespace_run_length);
    	Bitmap shrunk_vruns = shrunk.vertWhitespaceRuns(scaled_v_whitespace_run_length);
    	// Erosion runs on the shrunk runs, after extraction. The horizontal runs are eroded four
    	// times and the vertical runs twice.
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_vruns.erodeSquare();
    	shrunk_vruns.erodeSquare();
    	
    	
    	// If you need them individually, use these.  Otherwise, use
    	// the lnls array.
    	lnls[4] = Bitmap.orBinaryBitmaps(shrunk_hruns, shrunk_vruns);
    	lnls[5] = shrunk_vruns;
    	lnls[6] = shrunk_hruns;
    	return(lnls);
    }

    
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramHorizontal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   // Index 1 is taken as the frame of this method; index 0 is getStackTrace itself.
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   // Callers get null rather than an empty histogram for a non-binary bitmap.
    	   return null;
    	}
    	// Pixels equal to 1 count as black. Any other value counts as background.
    	return ArrayUtils.runLengthHistogramHorizontal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
     }
     /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramVertical() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramVertical(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramMajorDiagonal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramMajorDiagonal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramMinorDiagonal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramMinorDiagonal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    
    //-------------------------------------------------------------------------
    /** 
     * Computes black-white crossing count hismetogram for the current bitmap
     *  outputted by rows. 
     */
    public int[] crossCountHistogramHorizontal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.crossCountHistogramHorizontal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }


    /** Computes black-white crossing count hismetogram for the current bitmap
     *  outputted by columns. 
     */
    public int[] crossCountHistogramVertical() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.crossCountHistogramVertical(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }


    /** Compute normalized co-occurrence count on the horizontal, 
     * vertical, major/minor diagonal directions for four distances.
     * The output is an array of 4 by 4 counts grouped by distance:
     * for each distance the horizontal, vertical, major diagonal and
     * minor diagonal counts, divided by their total for that distance.
     * It uses ArrayUtils class and does not check for pixels with value
     * other than 0 and 1. 
     */ 
	public float[] coOccurrences() {
		  if (!(getJiglImage() instanceof BinaryImage)) {
			       	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
			       	   DebugOutput.println("attempting to call "+
			    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
		       	   return null;
		    	}
		    	int [] coOccurHoriz = ArrayUtils.coOccurrenceCountHorizontal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurVerti = ArrayUtils.coOccurrenceCountVertical
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurMajorD = ArrayUtils.coOccurrenceCountMajorDiagonal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurMinorD = ArrayUtils.coOccurrenceCountMinorDiagonal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int numDist = 4;
		    	int numDir = 4;
		    	float[] coOccurenceCounts = new float[numDist*numDir];
		    	int [] sum = new int[numDist];
	
		    	for (int d=0; d<numDist; d++) {
		    		sum[d] = coOccurHoriz[d] + coOccurVerti[d] + coOccurMajorD[d] + coOccurMinorD[d];
		    	}
	
				// Entry d*numDist + k holds direction k (horizontal, vertical, major, minor) at
				// distance d. The stride is numDist, so the layout only holds while numDist equals
				// numDir. For example, counts 3, 1, 0, 0 at one distance give 0.75, 0.25, 0, 0.
				for (int d = 0; d < numDist; d++) {
		        	// A zero total yields all zeros rather than the NaN that 0f/0 would give.
		        	if (sum[d] != 0) {
		        		coOccurenceCounts[d*numDist] = (float) coOccurHoriz[d]/sum[d];
			    		coOccurenceCounts[d*numDist+1] = (float) coOccurVerti[d]/sum[d];
			    		coOccurenceCounts[d*numDist+2] = (float) coOccurMajorD[d]/sum[d];
			    		coOccurenceCounts[d*numDist+3] = (float) coOccurMinorD[d]/sum[d];
		        	}
		        	else{
		        		coOccurenceCounts[d*numDist] = 0;
			    		coOccurenceCounts[d*numDist+1] = 0;
			    		coOccurenceCounts[d*numDist+2] = 0;
			    		coOccurenceCounts[d*numDist+3] = 0;
		        	}
		        }	    	
	
		    	return coOccurenceCounts;
			    
	}
   
 
   /** Compute normalized 2-by-2 pattern count by dividing by the respective 
    *  total for each direction.
    */
   public float[] twoByTwoGram() {
	   if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
       }
	   
	   int [] counts = ArrayUtils.twoByTwoGramCount(((BinaryImage) getJiglImage()).getData(),
	          	                                    TWO_BY_TWO_GRAMS);
	   // counts holds four direction groups of patternLen entries each, in the row order of
	   // TWO_BY_TWO_GRAMS. With nine patterns the output has 36 values.
	   int patternLen = TWO_BY_TWO_GRAMS.length; 
	   int[] sum = new int[4];	   
	   for (int d = 0; d < 4; d++){
		   sum[d] = 0;
		   for (int p=0; p<patternLen; p++){
			   sum[d] += counts[d*patternLen+p];
		    }
	    }	   
	   
	   float[] twoByTwoGramCounts = new float[4*patternLen];
	   for (int d = 0; d < 4; d++) {
		   for (int p=0; p<patternLen; p++){
		 	// A direction with no matches gives zeros instead of dividing by zero.
		 	if (sum[d] != 0) {
		 		twoByTwoGramCounts[d*patternLen+p] = (float) counts[d*patternLen+p]/sum[d];		 		
		 	}else{
		 		twoByTwoGramCounts[d*patternLen+p] = 0;
		 	}
		   }
	   }
	   return twoByTwoGramCounts;
   }

	//-------------------------------------------------------------------------
    /*
     * Return true if the bitmap does not contain any set bit, and false
     * otherwise.
     */
    public boolean isBlankBinaryBitmap() {
    	// A non-binary bitmap also returns false, so false does not prove that any bit is set.
    	if (! (getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	BinaryImage binary_jigl_image0 = (BinaryImage)getJiglImage();
    	byte[][] binary_data0 = binary_jigl_image0.getData();
    	int w  = binary_jigl_image0.X();
    	int h  = binary_jigl_image0.Y();
     	for (int y = 0; y < h; y++){
    		for (int x = 0; x < w; x++){
    			if (binary_data0[y][x] !=0){
    				return false;
    			}
    		}
    	}
     	return true;
    }
    
    
    //-------------------------------------------------------------------------
    /**
     * @param im -- another Bitmap backed by a jigl.image.BinaryImage
     * @return true iff both bitmaps have the same dimensions and pixel
     *  values by comparison of binary data array elements
     */
    public boolean sameBinaryBitmap(Bitmap im) {
    	// A non-binary bitmap on either side gives false even when the pixels match.
    	if (! (getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	if (! (im.getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+im.toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	BinaryImage binary_jigl_image0 = (BinaryImage)getJiglImage();
    	BinaryImage binary_jigl_image1 = (BinaryImage)im.getJiglImage();
    	byte[][] binary_data0 = binary_jigl_image0.getData();
    	byte[][] binary_data1 = binary_jigl_image1.getData();
    	int w  = binary_jigl_image0.X();
    	int h  = binary_jigl_image0.Y();

    	// Sizes are compared first, so the pixel loop never indexes past the second array.
    	// Location is not compared.
    	if ((w != binary_jigl_image1.X()) || (h != binary_jigl_image1.Y())) {
    		return( false);
    	}
    	for (int y = 0; y < h; y++){
    		for (int x = 0; x < w; x++){
    			if (binary_data0[y][x] != binary_data1[y][x]){
    				return( false);
    			} 
    		}
    	}
    	return true;
    }


    //-------------------------------------------------------------------------
    // static methods to boolean operate on two Bitmaps,
    // to duplicate the data from a Bitmap to another,
    // and to create an cleared Bitmap of a given size from another Bitmap.
    // The int passed to binaryBitmapHelper selects the operation.
    //------------------------------------------------------------------------

   
    /** Boolean AND of two Bitmaps  */
    public static Bitmap andBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     // Each number selects the operation inside binaryBitmapHelper: 1 OR, 2 AND, 3 NAND, 4 NOR, 5
     // copy, 6 NOT, 7 XOR, 9 A AND NOT B. The codes must stay in step with that dispatch.
     return binaryBitmapHelper(bm1, bm2, 2);
    }
    //-------------------------------------------------------------------------
    /** Boolean OR of two Bitmaps  */
    public static Bitmap orBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 1);
    }
    //-------------------------------------------------------------------------
    /** Boolean NAND of two Bitmaps  */
    public static Bitmap nandBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 3);
    }
    //-------------------------------------------------------------------------
    /** Boolean NOR of two Bitmaps  */
    public static Bitmap norBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 4);
    }
    //-------------------------------------------------------------------------
    /** Duplicate the bitmap  */
    public Bitmap duplicateBinaryBitmap() {
        // The unary operations pass this twice, because the helper always takes two bitmaps.
        return binaryBitmapHelper(this, this, 5);
    }
    //-------------------------------------------------------------------------
    /** Return a Bitmap with the logical not of the current bitmap  */
    public Bitmap notBinaryBitmap() {
        return binaryBitmapHelper(this, this, 6);
    }
    //-------------------------------------------------------------------------
    /** Boolean XOR of two Bitmaps  */
    public static Bitmap xorBinaryBitmap(Bitmap bm1, Bitmap bm2) {
        return binaryBitmapHelper(bm1, bm2, 7);
    }
    //------------------------------------------------------------------------
    /** Boolean A AND NOT B of two Bitmaps  */
    public static Bitmap aAndNotBBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
    	return binaryBitmapHelper(bm1, bm2, 9);
    }
    //-------------------------------------------------------------------------
    /** Boolean XOR the caller with a Bitmap  */
    public Bitmap xorBinaryBitmap(Bitmap bm) {
     return xorBinaryBitmap(this, bm);
    }
    //-------------------------------------------------------------------------
    public static Bitmap createBlankBinaryBitmap(Bitmap bitmap) {
     int h = bitmap.getHeight();
     int w = bitmap.getWidth();
     // A new Java byte array is all zeros, so every pixel starts blank. The data is indexed
     // [row][column], while BinaryImage takes width first.
     byte[][] result_data = new byte[h][w];
     BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
     Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, bitmap.getX(), bitmap.getY());
     return(result_bitmap);
    }
    //-------------------------------------------------------------------------
    /**
     * @param bbox -- a boundngbox to specify the locations and size of the
     * resulting new bitmap
     */
    public static Bitmap createBlankBinaryBitmap(BoundingBox bbox) {
     // The casts truncate the box size: a width of 10.9 gives 10 columns.
     int h = (int)bbox.getHeight();
     int w = (int)bbox.getWidth();
     byte[][] result_data = new byte[h][w];
     BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
     // The new bitmap is placed at the box's upper-left corner.
     Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, bbox.getUL_X(), bbox.getUL_Y());
     return(result_bitmap);
    }

    /** these bitmaps are pixel data using jigl.image package. 
	*/
    
    public static Bitmap binaryBitmapHelper (Bitmap bm1, Bitmap bm2, int op) {
	final String preamble="Attempting a binary image operation, but... ";
	if (bm1 == null) {
	    DebugOutput.println("binaryBitmapHelper finds null bm1");
	    return null;
	}
	if (bm2 == null) {
	    DebugOutput.println("binaryBitmapHelper finds null bm2");
	    return null;
	}
	// Both inputs must hold a BinaryImage. Otherwise the call logs and returns null.
	if (! (bm1.getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println(preamble+bm1.toString()+" is not a jigl.image.BinaryImage");
	    return null;
	}
	if (! (bm2.getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println(preamble+bm2.toString()+" is not a jigl.image.BinaryImage");
	    return null;
	}
	// Disjoint boxes return null. Boxes that only touch edges pass these tests but give a
	// zero-width or zero-height result.
	if (bm1.getX()+bm1.getWidth() < bm2.getX())
	    return null;
	if (bm2.getX()+bm2.getWidth() < bm1.getX())
	    return null;
	if (bm1.getY()+bm1.getHeight() < bm2.getY())
	    return null;
	if (bm2.getY()+bm2.getHeight() < bm1.getY())
	    return null;

	int xres,yres,x1,x2,y1,y2;
	int x1_start,y1_start,x2_start,y2_start;
	int xres_start,xres_stop,yres_start,yres_stop;


	if (bm1.getX() == bm2.getX()) {
	    x1_start = 0;
	    x2_start = 0;
	    xres_start = 0;
	    xres_stop = Fmath.min(bm1.getWidth(),bm2.getWidth());
	}
	else if (bm1.getX() < bm2.getX()) {
	    // This is where bm2 starts inside bm1. Example: bm1 at x=10 with width 20 and bm2 at x=15
	    // with width 30 give x1_start=5 and xres_stop=min(30-15,30)=15, so the result spans x
	    // 15..29.
	    x1_start = (int)(bm2.getX() - bm1.getX());
	    x2_start = 0;
	    xres_start = 0;
	    xres_stop = (int)Fmath.min((bm1.getX()+bm1.getWidth())-bm2.getX(),bm2.getWidth());
	}
	else {
	    x2_start = (int)(bm1.getX() - bm2.getX());
	    x1_start = 0;
	    xres_start = 0;
	    xres_stop = (int)Fmath.min((bm2.getX()+bm2.getWidth())-bm1.getX(),bm1.getWidth());
	}

	if (bm1.getY() == bm2.getY()) {
	    y1_start = 0;
	    y2_start = 0;
	    yres_start = 0;
	    yres_stop = Fmath.min(bm1.getHeight(),bm2.getHeight());
	}
	else if (bm1.getY() < bm2.getY()) {
	    y1_start = (int)(bm2.getY() - bm1.getY());
	    y2_start = 0;
	    yres_start = 0;
	    yres_stop = (int)Fmath.min((bm1.getY()+bm1.getHeight())-bm2.getY(),bm2.getHeight());
	}
	else {
	    y2_start = (int)(bm1.getY() - bm2.getY());
	    y1_start = 0;
	    yres_start = 0;
	    yres_stop = (int)Fmath.min((bm2.getY()+bm2.getHeight())-bm1.getY(),bm1.getHeight());
	}

	int width = xres_stop-xres_start;
	int height = yres_stop-yres_start;
	// The result's origin is the upper-left corner of the overlap.
	float res_x_offset = Fmath.max(bm1.getX(),bm2.getX());
	float res_y_offset = Fmath.max(bm1.getY(),bm2.getY());

	BinaryImage bm1_jigl_image = (BinaryImage)bm1.getJiglImage();
	BinaryImage bm2_jigl_image = (BinaryImage)bm2.getJiglImage();
	byte[][] bm1_data = bm1_jigl_image.getData();
	byte[][] bm2_data = bm2_jigl_image.getData();
	// Pixel arrays are indexed [row][column] here, as with getData.
	byte[][] result_data = new byte[height][width];

	for (y1 = y1_start, y2 = y2_start, yres = yres_start; yres<yres_stop; yres++, y1++, y2++) {
	    for (x1 = x1_start, x2 = x2_start, xres = xres_start; xres<xres_stop; xres++, x1++, x2++) {
		// Op codes: 1 is OR, 2 and 4 set a pixel only where both inputs are 1, 3 is NAND, 5 copies
		// bm1, 6 inverts bm1, 7 is XOR, 8 clears everything, 9 is bm1 AND NOT bm2. Tests compare
		// against 1, so any other byte value counts as unset.
		switch (op) {
		case 1:
		    if (bm1_data[y1][x1] == 1 || bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 2:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 3:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 0;
		    }
		    else {
			result_data[yres][xres] = 1;
		    }
		    break;
		case 4:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 5:
		    result_data[yres][xres] = bm1_data[y1][x1];
		    break;
		case 6:
		    if (bm1_data[y1][x1] == 1)
			result_data[yres][xres] = 0;
		    else
			result_data[yres][xres] = 1;
		    break;
		case 7:
		    if (bm1_data[y1][x1] == bm2_data[y2][x2])
			result_data[yres][xres] = 0;
		    else
			result_data[yres][xres] = 1;
		    break;
		case 8:
		    result_data[yres][xres] = 0; // this might be bogus, and really want a "nul" image of given size?
		    break;
		case 9:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 0)
			result_data[yres][xres] = 1;
		    else
			result_data[yres][xres] = 0;
		    break;
		// An unknown op leaves the result all zeros, because new byte arrays start at 0.
		default:
		    break;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(width,height,result_data);
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,res_x_offset,res_y_offset);
	return result_bitmap;
    }

    /**
     * A set pixel is an edge when any of its four neighbours is 0. Loops skip the outermost rows
     * and columns so the neighbour reads stay in bounds, and those cells keep 0.
     */
    public Bitmap binaryEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	for (y=1; y<h-1; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y][x-1] == 0 ||
			binary_data[y-1][x] == 0 || 
			binary_data[y][x+1] == 0 ||
			binary_data[y+1][x] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Only the pixels above and below are tested, so this marks top and bottom boundaries of
     * regions.
     */
    public Bitmap binaryHorizEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryHorizEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	// rows above and below are examined, so the first and last rows are skipped
	for (y=1; y<h-1; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y-1][x] == 0 || binary_data[y+1][x] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Only left and right neighbours are tested, so every row can be scanned. Only the first and
     * last columns are skipped.
     */
    public Bitmap binaryVertEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryVertEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y][x-1] == 0 ||binary_data[y][x+1] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Box-average each row over target_window_length pixels. The length must be at least 1,
     * because zero divides by zero, and it must not exceed the width.
     */
    public Bitmap horizGrayWindowAverage (int target_window_length) {
	int x,y,xl,xr,index,v_index,val_sum;
	int w = getWidth();
	int h = getHeight();
	// This is read row-major, with pixel (x,y) at y*w+x.
	byte[] grey_data = this.returnIntensityDataFromBitmapImage();
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    val_sum = 0;
	    index = y*w;
	    for (x=0; x<target_window_length; x++) {
		// The mask reads each byte as unsigned 0..255. Without it, bright pixels would subtract
		// from the sum.
		val_sum += (grey_data[index] & 0xff);
		index++;
	    }
	    // Example: a window of 5 stores the average of columns 0..4 at column 2.
	    result_data[y][target_window_length/2] = (byte)(val_sum/target_window_length);

	    v_index = y*w;

	    // subtract out of val_sum the oldest value leaving the current window,
	    // and add in to val_sum the newest value entering the current window
	    // record result_data at the center of the window
	    for (xl=0, xr=target_window_length, x=target_window_length/2; xr<w; xl++, x++, xr++) {
		val_sum -= (grey_data[v_index+xl] & 0xff);
		val_sum += (grey_data[v_index+xr] & 0xff);
		result_data[y][x] = (byte)((val_sum/target_window_length));
	    }
	    // put a -1 in the unfilled area at the ends
	    for (xl=0; xl<target_window_length/2; xl++) {
		result_data[y][xl] = -1;
	    }
	    // Example: with w=20 and a window of 5, columns 0..1 and 17..19 get -1.
	    for (xr=w-target_window_length/2-1; xr<w; xr++) {
		result_data[y][xr] = -1;
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	result_grey_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Same as horizGrayWindowAverage, but down each column. The window length must be between 1
     * and the height.
     */
    public Bitmap vertGrayWindowAverage (int target_window_length) {
	int x,y,yl,yr,index,v_index,val_sum;
	int w = getWidth();
	int h = getHeight();
	byte[] grey_data = this.returnIntensityDataFromBitmapImage();
	byte[][] result_data = new byte[h][w];
	for (x=0; x<w; x++) {
	    val_sum = 0;
	    index = x;
	    for (y=0; y<target_window_length; y++) {
		val_sum += (grey_data[index] & 0xff);
		index+=w;
	    }
	    // Example: a window of 5 stores the average of rows 0..4 at row 2.
	    result_data[target_window_length/2][x] = (byte)(val_sum/target_window_length);

	    v_index = x;

	    // subtract out of val_sum the oldest value leaving the current window,
	    // and add in to val_sum the newest value entering the current window
	    // record result_data at the center of the window
	    for (yl=0, yr=target_window_length, y=target_window_length/2; yr<h; yl++, y++, yr++) {
		val_sum -= (grey_data[x+(yl*w)] & 0xff);
		val_sum += (grey_data[x+(yr*w)] & 0xff);
		result_data[y][x] = (byte)(val_sum/target_window_length);
	    }
	    // put a -1 in the unfilled area at the ends
	    for (yl=0; yl<target_window_length/2; yl++) {
		result_data[yl][x] = -1;
	    }
	    // Example: with h=20 and a window of 5, rows 17..19 get -1.
	    for (yr=h-target_window_length/2-1; yr<h; yr++) {
		result_data[yr][x] = -1;
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	result_grey_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Values outside min_val..max_val, inclusive, become 0 in a new bitmap. This bitmap is not
     * written. Columns 0 and w-1 of the result stay 0.
     */
    public Bitmap bracketGrayValues (int min_val, int max_val) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call bracketGrayValues on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return null;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	byte[][] grey_data = gi2_image.getData();
	int w = gi2_image.X();
	int h = gi2_image.Y();
	int x,y,val;
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		val = grey_data[y][x] & 0xff;
		if (val < min_val || val > max_val) {
		    result_data[y][x] = 0;
		}
		else {
		    result_data[y][x] = grey_data[y][x];
		}
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Same test as bracketGrayValues, but it writes 0 into the array getData returns.
     */
    public void bracketGrayValuesModify (int min_val, int max_val) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call bracketGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	byte[][] grey_data = gi2_image.getData();
	int w = gi2_image.X();
	int h = gi2_image.Y();
	int x,y,val;
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		val = grey_data[y][x] & 0xff;
		if (val < min_val || val > max_val) {
		    grey_data[y][x] = 0;
		}
	    }
	}
    }

    public void scaleGrayValuesInPlace (float factor) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call scaleGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	gi2_image.multiply(factor);
    }

    public void scaleGrayValuesFrom255InPlace (float factor) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call scaleGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	gi2_image.multiplyFrom255(factor);
    }


	
    /**
     * border_width must not exceed the height or the width. Otherwise yb or xr goes negative and
     * indexing throws.
     */
    public void whitenBorder (int border_width) {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call whitenBorder on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,xr,y,yb;
	for (y=0, yb=h-1; y<border_width; y++, yb--) {
	    for (x=0; x<w; x++) {
		binary_data[y][x] = 0;
		binary_data[yb][x] = 0;
	    }
	}
	for (x=0, xr=w-1; x<border_width; x++, xr--) {
	    for (y=0; y<h; y++) {
		binary_data[y][x] = 0;
		binary_data[y][xr] = 0;
	    }
	}
	// The cleared array is wrapped in a new BinaryImage and set as this bitmap's image.
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,binary_data);
	setImage(result_binary_jigl_image);
    }

    public void whitenRegion (int ul_x, int ul_y, int lr_x, int lr_y) {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call whitenRegion on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	// The rectangle is clamped to the image. Rows run ul_y..lr_y inclusive and columns run
	// ul_x..lr_x-1. An inverted rectangle clears nothing.
	ul_x = Fmath.max(0,ul_x);
	ul_y = Fmath.max(0,ul_y);
	lr_x = Fmath.min(lr_x,w-1);
	lr_y = Fmath.min(lr_y,h-1);
	for (y=ul_y; y<=lr_y; y++) {
	    for (x=ul_x; x<lr_x; x++) {
		binary_data[y][x] = 0;
	    }
	}
    }
	
    public static Bitmap normalizedGreyscaleCorrelation (Bitmap source_greyscale_bitmap, Bitmap pattern_greyscale_bitmap) {
	// The default region is the whole source, starting at 0,0 in its own pixel coordinates.
	BoundingBox bbox = new BoundingBox(0,0,source_greyscale_bitmap.getWidth(),source_greyscale_bitmap.getHeight());
	return normalizedGreyscaleCorrelation(source_greyscale_bitmap,pattern_greyscale_bitmap,bbox);
    }

    public static Bitmap normalizedGreyscaleCorrelation (Bitmap source_greyscale_bitmap, Bitmap template_greyscale_bitmap,
							 BoundingBox region) {
	// Only image depths 1 and 3 pass. Any other depth logs and returns null.
	if (source_greyscale_bitmap.getImageDepth()!=(byte)1 &&
	    source_greyscale_bitmap.getImageDepth()!=(byte)3) {
	    DebugOutput.println("cannot do normalizedGreyscaleCorrelation on non-greyscale Bitmap "+
			       source_greyscale_bitmap.toString());
	    return null;
	}
	if (template_greyscale_bitmap.getImageDepth()!=(byte)1 &&
	    template_greyscale_bitmap.getImageDepth()!=(byte)3) {
	    DebugOutput.println("cannot do normalizedGreyscaleCorrelation on non-greyscale Bitmap "+
			       template_greyscale_bitmap.toString());
	    return null;
	}
	GrayImage2 source_gi2 = (GrayImage2)source_greyscale_bitmap.getJiglImage();
	GrayImage2 template_gi2 = (GrayImage2)template_greyscale_bitmap.getJiglImage();
	GrayImage2 result_gi2 = GrayImage2.normalizedCorrelation(source_gi2,template_gi2,region);
	// The result is placed at half the template's width and height, not at the source's position.
	Bitmap result_bitmap = new Bitmap(result_gi2,template_greyscale_bitmap.getWidth()/2.0f,template_greyscale_bitmap.getHeight()/2.0f);
	return result_bitmap;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // operations
    ////////////////////////////////////////////////////////////////////////////////
    public void showGI2Peaks (int level_threshold) {
	showGI2Peaks(level_threshold,0,0);
    }
    public void showGI2Peaks (int level_threshold, int x_offset, int y_offset) {
	// Circles are drawn at pixel position plus bitmap origin minus one, plus the given offsets.
	int ul_x = (int)getX()-1;
	int ul_y = (int)getY()-1;
	int num_peaks = 0;
	int peak_count_threshold = 500;
	jigl.image.Image image = getJiglImage();
	if (! (image instanceof GrayImage2)) {
	    DebugOutput.println("showPeaks applies only to Bitmaps that have a GrayImage2 image");
	    return;
	}
	final GrayImage2 gi2 = (GrayImage2)image;
	final int w = gi2.getWidth();
	final int h = gi2.getHeight();
	int x,y;
	// count how many points to be displayed
	for (y=0; y<h; y++) {
	    for (x=0; x<w; x++) {
		if (gi2.get(x,y) >= level_threshold) {
		    num_peaks++;
		}
	    }
	}
	// More than 500 pixels at or above the threshold draws nothing at all.
	if (num_peaks > peak_count_threshold) {
	    DebugOutput.println(" num_peaks: "+num_peaks+" is too many to display");
	    return;
	}
	for (y=0; y<h; y++) {
	    for (x=0; x<w; x++) {
		if (gi2.get(x,y) >= level_threshold) {
		    s.viewCircle(x+ul_x+x_offset,y+ul_y+y_offset,1.0f,s.green);
		}
	    }
	}
    }
    /**
     * set the pixel values of this bitmap to the binary bitmapses b2
     * passed in as appropriate
     * @param offsetX
     * @param offsetY
     * @param b2 bitmaps that has to be set
     */
    public void setBinaryBitmaps(int offsetX, int offsetY,
				 Bitmap b2){
	// Copies b2 into this bitmap with b2's (0,0) at (offsetX,offsetY). Both must hold a
	// BinaryImage or the casts throw. b2 must fit inside this bitmap or indexing throws.
	int width = b2.getWidth();
	int height = b2.getHeight();
	byte[][] data2 = ((BinaryImage)b2.getJiglImage()).getData();
	byte[][] data = ((BinaryImage)getJiglImage()).getData();

	for (int i=0; i<height; i++){
	    for (int j=0; j<width; j++){
		data[i+offsetY][j+offsetX]=data2[i][j];
	    }
	}
	((BinaryImage)getJiglImage()).setData(data);

    }

    
    /**
     * Returns a zero-filled copy that is padding_width larger on every side, with the source
     * pixels copied at offset (padding, padding). For example, 100x50 with padding 3 gives 106x56.
     * The result sits at (0, 0) and does not keep the source location.
     */
    public static Bitmap padBitmapwithBorder(Bitmap bitmap, int padding_width) {
        int newWidth = bitmap.getWidth() + padding_width * 2;
        int newHeight = bitmap.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        Bitmap b_return = new Bitmap(binresult, 0f, 0f);
        b_return.setBinaryBitmaps(padding_width, padding_width, bitmap);
        return b_return;
    }
    
    public static Bitmap createPaddedBitmap(Bitmap bitmap, int padding_width) {
        int newWidth = bitmap.getWidth() + padding_width * 2;
        int newHeight = bitmap.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        // The location moves up and left by the padding, so the copied pixels keep their original
        // position in space.
        Bitmap b_return = new Bitmap(binresult, bitmap.getX()-padding_width, bitmap.getY()-padding_width);
        b_return.setBinaryBitmaps(padding_width, padding_width, bitmap);
        return b_return;
    }

    /**
     * The box size is truncated to int, and no pixels are copied. The result is a blank image
     * placed around the box.
     */
    public static Bitmap createPaddedBitmap(BoundingBox bbox, int padding_width) {
        int newWidth = (int) bbox.getWidth() + padding_width * 2;
        int newHeight = (int) bbox.getHeight() + padding_width * 2;
        BinaryImage binresult = new BinaryImage(newWidth, newHeight, (byte) 0);
        Bitmap b_return = new Bitmap(binresult, bbox.getBoundingBoxUpperLeftX()-padding_width , bbox.getBoundingBoxUpperLeftY()-padding_width);
        return b_return;
    }
    
    public static void setShowBitmapProcessingProgress(boolean val) {
        m_b_show_bitmap_processing_progress = val;
    }

    public static void setContrastBoostFactor(float val) {
        Bitmap.m_s_contrast_boost_factor = val;
    }

    public static void setSendColorAverageTowardWhiteFactor(float val) {
        Bitmap.m_s_send_color_average_toward_white_factor = val;
    }

    public Bitmap testStandardProcessing1() {
        return testStandardProcessing1(0.05f, 4.0f, 1.0f, 0.80f);
    }

    public Bitmap testStandardProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        AlphaColorImage2 aci2_norm = standardProcessing1(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage);
        // The result is placed at (0, 0), while the FGBG test variant keeps this bitmap's
        // location.
        return new Bitmap(aci2_norm, 0f, 0f);
    }

    /**
     * Normalizes colours using the foreground/background mask, the contrast factor, and background
     * means pushed toward white.
     */
    public AlphaColorImage2 standardProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        int width = getWidth();
        int height = getHeight();
        // A one-element array used as an out parameter for the enhancement factor.
        float[] contrast_enhancement_factor_passer = new float[1];
        // The image must be an AlphaColorImage2, otherwise the cast throws ClassCastException.
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        // Must run before createNormalizedARGBArray, because it fills
        // contrast_enhancement_factor_passer[0], which is read below.
        byte[] grey_fgbg_data = standardProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, contrast_enhancement_factor_passer, width, height);
        int[] rgb_mean_passer = AlphaColorImage2.averageBackgroundRGBs(grey_fgbg_data, aci2.getData());
        // Blends each background mean toward 255 by the factor, and the cast truncates. A factor
        // of 0.25 turns a mean of 200 into 255 * 0.25 + 200 * 0.75 = 213.75, stored as 213. Only
        // the first three slots are blended. Slot 3 is only logged.
        rgb_mean_passer[0] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[0] * (1.0 - m_s_send_color_average_toward_white_factor));
        rgb_mean_passer[1] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[1] * (1.0 - m_s_send_color_average_toward_white_factor));
        rgb_mean_passer[2] = (int) (255f * m_s_send_color_average_toward_white_factor + rgb_mean_passer[2] * (1.0 - m_s_send_color_average_toward_white_factor));
        DebugOutput.println("means r: " + rgb_mean_passer[0] + " g: " + rgb_mean_passer[1] + " b: " + rgb_mean_passer[2] + " contrast_average: " + rgb_mean_passer[3]);
        int[] normalized_argb_array = AlphaColorImage2.createNormalizedARGBArray(grey_fgbg_data, aci2.getData(), rgb_mean_passer, contrast_enhancement_factor_passer[0]);
        AlphaColorImage2 aci2_norm = new AlphaColorImage2(normalized_argb_array, width, height);
        return aci2_norm;
    }

    public Bitmap testStandardProcessing1FGBG() {
        return testStandardProcessing1FGBG(0.05f, 4.0f, 1.0f, 0.80f);
    }

    public Bitmap testStandardProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage) {
        int width = getWidth();
        int height = getHeight();
        float[] contrast_enhancement_factor_passer = new float[1];
        byte[] grey_fgbg_data = standardProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, contrast_enhancement_factor_passer, width, height);
        AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg_data, width, height, true);
        return new Bitmap(aci2_fgbg, getX(), getY());
    }

    /**
     * grey_data is filtered and then thresholded in place, and that same array is returned as the
     * mask.
     */
    public byte[] standardProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, float[] contrast_enhancement_factor_passer, int width, int height) {
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        byte[] grey_data = aci2.rgbToY();
        int npixels = width * height;
        SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
        // A static field shared by all instances. Each call overwrites it with the latest
        // histogram.
        ch = contrast_histogram;
        int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
        int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
        // Counts every noise pixel plus the given fraction of the rest, as a share of all pixels.
        // For example, 1000 pixels with 600 below the knee and a percentage of 0.8 give (600 + 400
        // * 0.8) / 1000 = 0.92. The float multiply keeps the division in float, so an empty image
        // gives NaN rather than an exception.
        float upper_contrast_frac = (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / npixels;
        int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
        // The division is in float, so an upper_contrast of 0 gives Infinity here instead of
        // throwing.
        float contrast_enhancement_factor = ((float) 255) / upper_contrast;
        contrast_enhancement_factor *= m_s_contrast_boost_factor;
        contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
        // Both thresholds count down from 255 in steps of the knee, so a larger fraction gives a
        // lower threshold. With knee 20 and the defaults 4.0 and 1.0, low_thresh is 175 and
        // high_thresh is 235. The int cast truncates the product.
        int low_thresh = 255 - (int) (lower_knee_frac * knee);
        int high_thresh = 255 - (int) (upper_knee_frac * knee);
        AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
        DebugOutput.println("knee: " + knee + " npixels: " + npixels + " noise_contrast_pixel_count: " + noise_contrast_pixel_count + " non_noise_pixel_count: " + non_noise_pixel_count + " upper_contrast_frac: " + upper_contrast_frac + " upper_contrast: " + upper_contrast + " contrast_enhancement_factor: " + contrast_enhancement_factor + " low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
        return grey_data;
    }

    public Bitmap testPastelProcessing1() {
        return testPastelProcessing1(0.05f, 2.0f, 0.50f, 0.95f, false);
    }

    public Bitmap testPastelProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        AlphaColorImage2 aci2_norm = pastelProcessing1(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp);
        return new Bitmap(aci2_norm, getX(), getY());
    }

    public AlphaColorImage2 pastelProcessing1(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        int width = getWidth();
        int height = getHeight();
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        float[] contrast_enhancement_factor_passer = new float[1];
        int[] rgb_mean_passer = new int[3];
        byte[] fgbg_estimate = pastelProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp, contrast_enhancement_factor_passer, rgb_mean_passer, width, height);
        float contrast_enhancement_factor = contrast_enhancement_factor_passer[0];
        int[] normalized_argb_array = AlphaColorImage2.createNormalizedARGBArray(fgbg_estimate, aci2.getData(), rgb_mean_passer, contrast_enhancement_factor);
        AlphaColorImage2 aci2_norm = new AlphaColorImage2(normalized_argb_array, width, height);
        return aci2_norm;
    }

    public Bitmap testPastelProcessing1FGBG() {
        return testPastelProcessing1FGBG(0.05f, 2.0f, 0.50f, 0.95f, false);
    }

    public Bitmap testPastelProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp) {
        int width = getWidth();
        int height = getHeight();
        float[] contrast_enhancement_factor_passer = new float[1];
        int[] rgb_mean_passer = new int[3];
        byte[] fgbg_estimate = pastelProcessing1FGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage, b_sharp, contrast_enhancement_factor_passer, rgb_mean_passer, width, height);
        AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(fgbg_estimate, width, height, true);
        return new Bitmap(aci2_fgbg, getX(), getY());
    }

    /**
     * Estimates the foreground from luminance high-pass combined with hue distance from an
     * estimated white, refined in two passes.
     */
    public byte[] pastelProcessing1FGBG(float alpha, float lower_knee_frac, float upper_knee_frac, float non_noise_pixel_percentage, boolean b_sharp, float[] contrast_enhancement_factor_passer, int[] rgb_mean_passer_outer, int width, int height) {
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        int[] color_data = aci2.getData();
        byte[] grey_data = aci2.rgbToY();
        int[] min_max_index = new int[2];
        int npixels = width * height;
        if (b_sharp) {
            SaundThresh.highPassFilterGreyInPlaceSharp(grey_data, width, height, alpha, 1);
        } else {
            SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        }
        int[] rgb_mean_passer = AlphaColorImage2.averageAllRGBs(color_data);
        DebugOutput
                .println("initial white estimate: (" + rgb_mean_passer[0] + ", " + rgb_mean_passer[1] + ", " + rgb_mean_passer[2] + ")");
        byte[] hue_data = new byte[npixels];
        byte[] fgbg_estimate = new byte[npixels];
        AlphaColorImage2.hueDistanceFromWhite(color_data, width, height, hue_data, rgb_mean_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(fgbg_estimate, 0, 255);
        // In the first pass, the histogram counts are divided by their index before the knee is
        // found. The second pass smooths the histogram instead.
        AlphaColorImage2.divideHistogramValuesByIndex(contrast_histogram);
        ch1 = contrast_histogram;
        int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        // A first, coarse foreground/background cut that is used only to pick background pixels
        // for the refined white estimate.
        int fgbg_threshold_value = 255 - knee;
        DebugOutput.println("knee_index: " + knee + " fgbg_threshold_value: " + fgbg_threshold_value);
        AlphaColorImage2.thresholdByteImageWhite(fgbg_estimate, fgbg_estimate, fgbg_threshold_value);
        // Second pass. The white estimate is now averaged only over pixels that the first-pass
        // threshold left as background, not over the whole image.
        rgb_mean_passer = AlphaColorImage2.averageBackgroundRGBs(fgbg_estimate, color_data);
        DebugOutput
                .println("conservative white estimate: (" + rgb_mean_passer[0] + ", " + rgb_mean_passer[1] + ", " + rgb_mean_passer[2] + ")");
        // Hue distance is recomputed against the refined white, and fgbg_estimate is written again
        // from grey_data and the new hue values.
        AlphaColorImage2.hueDistanceFromWhite(color_data, width, height, hue_data, rgb_mean_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
        contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(fgbg_estimate, 0, 255);
        ArrayUtils.simpleSmoothHistogram(contrast_histogram);
        ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
        ch2 = contrast_histogram;
        knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
        int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
        int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
        float upper_contrast_frac = (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / npixels;
        int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
        float contrast_enhancement_factor = ((float) 255) / upper_contrast;
        // Unlike standardProcessing1FGBG, this factor is not multiplied by
        // m_s_contrast_boost_factor.
        contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
        // Only three channels are copied, so the caller's array needs at least length 3.
        rgb_mean_passer_outer[0] = rgb_mean_passer[0];
        rgb_mean_passer_outer[1] = rgb_mean_passer[1];
        rgb_mean_passer_outer[2] = rgb_mean_passer[2];
        // With the pastel defaults 2.0 and 0.5 and a knee of 20, low_thresh is 215 and high_thresh
        // is 245.
        int low_thresh = 255 - (int) (lower_knee_frac * knee);
        int high_thresh = 255 - (int) (upper_knee_frac * knee);
        AlphaColorImage2.hysteresisThresholdInPlace(fgbg_estimate, width, height, low_thresh, high_thresh);
        DebugOutput

        .println("knee: " + knee + " npixels: " + npixels + " noise_contrast_pixel_count: " + noise_contrast_pixel_count + " non_noise_pixel_count: " + non_noise_pixel_count + " upper_contrast_frac: " + upper_contrast_frac + " upper_contrast: " + upper_contrast + " contrast_enhancement_factor: " + contrast_enhancement_factor + " low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
        return fgbg_estimate;
    }

    public Bitmap testSolidGraphicsProcessing1() {
        return testSolidGraphicsProcessing1(m_solid_graphics_processing_threshold);
    }

    public Bitmap testSolidGraphicsProcessing1(int threshold) {
        // Defaults to pure white as the reference colour with a filter alpha of 0.05.
        return testSolidGraphicsProcessing1(255, 255, 255, 0.05f, threshold, false);
    }

    public Bitmap testSolidGraphicsProcessing1(int red_val, int green_val, int blue_val, float alpha, int threshold, boolean b_sharp) {
        AlphaColorImage2 aci2_gated = solidGraphicsProcessing1(red_val, green_val, blue_val, alpha, threshold, false);
        return new Bitmap(aci2_gated, getX(), getY());
    }

    /**
     * Uses a fixed reference colour instead of an estimated white. Luminance high-pass and
     * hue/darkness distance are combined, thresholded, and used to gate the original colours.
     */
    public AlphaColorImage2 solidGraphicsProcessing1(int red_val, int green_val, int blue_val, float alpha, int threshold, boolean b_sharp) {
        DebugOutput.println("solidGraphicsProcessing1 (" + red_val + ", "
                + green_val + ", " + blue_val + ")" + " alpha: " + alpha
                + " threshold: " + threshold + " b_sharp: " + b_sharp);
        int width = getWidth();
        int height = getHeight();
        int[] rgb_passer = new int[4];
        AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
        int[] color_data = aci2.getData();
        byte[] grey_data = aci2.rgbToY();
        int npixels = getWidth() * getHeight();
        int length = npixels;
        byte[] hue_data = new byte[length];
        byte[] fgbg_estimate = new byte[length];
        if (b_sharp) {
            SaundThresh.highPassFilterGreyInPlaceSharp(grey_data, width, height, alpha, 1);
        } else {
            SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
        }
        rgb_passer[0] = red_val;
        rgb_passer[1] = green_val;
        rgb_passer[2] = blue_val;
        AlphaColorImage2.hueAndDarknessDistanceFromWhite(color_data, width, height, hue_data, rgb_passer, 1.0f);
        AlphaColorImage2.OR_255_ByteArrays(grey_data, hue_data, fgbg_estimate);
        AlphaColorImage2.thresholdByteImageWhite(fgbg_estimate, fgbg_estimate, threshold);
        int[] gated_argb_array = AlphaColorImage2.gateARGBArray(fgbg_estimate, aci2.getData());
        AlphaColorImage2 aci2_gated = new AlphaColorImage2(gated_argb_array, width, height);
        return aci2_gated;
    }

    public static void setStandardProcessing2_alpha(float val) {
        m_sp2_alpha = val;
    }

    public static void setStandardProcessing2_lower_knee_frac(float val) {
        m_sp2_lower_knee_frac = val;
    }

    public static void setStandardProcessing2_upper_knee_frac(float val) {
        m_sp2_upper_knee_frac = val;
    }

    public static void setStandardProcessing2_non_noise_pixel_percentage(float val) {
        m_sp2_non_noise_pixel_percentage = val;
    }

    public static void setStandardProcessing2_uv_difference_threshold(float val) {
        m_sp2_uv_difference_threshold = val;
    }

    public static void setStandardProcessing2_uv_lightness_ratio_threshold(float val) {
        m_sp2_uv_lightness_ratio_threshold = val;
    }

    public static void setStandardProcessing2_interpolation_filter_alpha(float val) {
        m_sp2_interpolation_filter_alpha = val;
    }

    public static void setStandardProcessing2_contrast_boost_factor(float val) {
        m_sp2_contrast_boost_factor = val;
    }

    public static void setStandardProcessing2_contrast_boost_gamma(float val) {
        m_sp2_contrast_boost_gamma = val;
    }

    public static void setStandardProcessing2SensitivityThreshold(int val) {
        m_sp2_sensitivity_threshold = val;
    }

    public static int getStandardProcessing2SensitivityThreshold() {
        return m_sp2_sensitivity_threshold;
    }

    public static void setBoostSP2HFContrast(boolean val) {
        m_sp2_boost_hf_contrast = val;
    }

    public static boolean getBoostSP2HFContrast() {
        return m_sp2_boost_hf_contrast;
    }

    public Bitmap testStandardProcessing2() {
        return testStandardProcessing2(m_sp2_sensitivity_threshold);
    }

    public Bitmap testStandardProcessing2(int sensitivity_threshold) {
        // Every parameter except the threshold comes from the static sp2 settings, so all
        // instances share them.
        return testStandardProcessing2(m_sp2_alpha, m_sp2_lower_knee_frac, m_sp2_upper_knee_frac, m_sp2_non_noise_pixel_percentage, m_sp2_uv_difference_threshold, m_sp2_uv_lightness_ratio_threshold, m_sp2_interpolation_filter_alpha, sensitivity_threshold, false, m_sp2_boost_hf_contrast, m_sp2_contrast_boost_factor, m_sp2_contrast_boost_gamma);
    }

    /**
     * Same as the overload above, except that the boost flag comes from the argument instead of
     * m_sp2_boost_hf_contrast.
     */
    public Bitmap testStandardProcessing2(int sensitivity_threshold, boolean b_boost_hf_contrast) {
        return testStandardProcessing2(m_sp2_alpha, m_sp2_lower_knee_frac, m_sp2_upper_knee_frac, m_sp2_non_noise_pixel_percentage, m_sp2_uv_difference_threshold, m_sp2_uv_lightness_ratio_threshold, m_sp2_interpolation_filter_alpha, sensitivity_threshold, false, b_boost_hf_contrast, m_sp2_contrast_boost_factor, m_sp2_contrast_boost_gamma);
    }

  /**
   * Runs the full pipeline with the static default parameters. Solid graphics processing is never
   * forced here; only detection can switch it on.
   */
  public Bitmap testStandardProcessing2(boolean b_boost_hf_contrast) {
    return testStandardProcessing2(m_sp2_alpha,
        m_sp2_lower_knee_frac,
        m_sp2_upper_knee_frac,
        m_sp2_non_noise_pixel_percentage,
        m_sp2_uv_difference_threshold,
        m_sp2_uv_lightness_ratio_threshold,
        m_sp2_interpolation_filter_alpha,
        m_sp2_sensitivity_threshold,
        false,
        b_boost_hf_contrast,
        m_sp2_contrast_boost_factor,
        m_sp2_contrast_boost_gamma);
  }

  public static void setBypassBimodalImageDetection (boolean val) {
    m_b_bypass_bimodal_image_detection = val;
  }
  
  /**
   * Wraps the result of standardProcessing2 in a new Bitmap at this bitmap's position.
   */
  public Bitmap testStandardProcessing2(float alpha,
                                        float lower_knee_frac,
                                        float upper_knee_frac,
                                        float non_noise_pixel_percentage,
                                        float uv_difference_threshold,
                                        float lightness_ratio_threshold,
                                        float interpolation_filter_alpha,
                                        int final_nonwhiteness_threshold,
                                        boolean b_force_solid_graphics_processing,
                                        boolean b_boost_high_freq_contrast,
                                        float contrast_boost_factor,
                                        float contrast_boost_gamma) {
    AlphaColorImage2 aci2_norm = standardProcessing2(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        interpolation_filter_alpha,
        final_nonwhiteness_threshold,
        b_force_solid_graphics_processing,
        b_boost_high_freq_contrast,
        contrast_boost_factor,
        contrast_boost_gamma);
    return new Bitmap(aci2_norm, getX(), getY());
  }

  /**
   * Pipeline order matters: each stage reads the result of the one before. The stages are the
   * stripe repair, bimodal test, FG/BG estimate, white model, nonwhiteness, then normalization
   * into aci2_util.
   */
  public AlphaColorImage2 standardProcessing2(float alpha,
                                              float lower_knee_frac,
                                              float upper_knee_frac,
                                              float non_noise_pixel_percentage,
                                              float uv_difference_threshold,
                                              float lightness_ratio_threshold,
                                              float interpolation_filter_alpha,
                                              int final_nonwhiteness_sensitivity_threshold,
                                              boolean b_force_solid_graphics_processing,
                                              boolean b_boost_high_freq_contrast,
                                              float contrast_boost_factor,
                                              float contrast_boost_gamma) {
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int width = getWidth();
    int height = getHeight();
    boolean[] b_solid_graphics_passer = new boolean[1];
    int[] knee_indices = new int[2];

    // check and repair the Largan stripe problem
    detectAndRepairAnyLarganImageLossage();

    // if the Y histogram is bimodal, use quick global thresholding instead
    int[] y_histogram = aci2.histogramYValues();
    // The stripe repair and the Y histogram above run first even when the bimodal test is
    // bypassed. A bimodal image returns early and skips every later stage.
    if (!m_b_bypass_bimodal_image_detection) { 
      boolean b_bimodal = AlphaColorImage2.detectBimodalYHistogram(y_histogram, knee_indices);
      if (b_bimodal) {
        AlphaColorImage2 aci2_util = (AlphaColorImage2) aci2.copy();
        // The threshold sits three quarters of the way from the first knee to the second. For
        // example, knees at 40 and 200 give 0.25 * 40 + 0.75 * 200 = 160.
        int threshold = Fmath.round(0.25 * knee_indices[0] + BIMODAL_INDEX_PROPORTION * knee_indices[1]);
        DebugOutput.println("bimodal image, thresholding at " + threshold);
        aci2_util.thresholdSetWhiteYPixelsTransparent(threshold);
        return aci2_util;
      }
      // else continue as normal
    }

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("estimating FG/BG");
    AlphaColorImage2 aci2_util = quantizeOrRidgeEstimateFGBG(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        b_solid_graphics_passer);
    // Forcing solid graphics only adds to detection. It cannot turn a detected solid graphic back
    // into bitmap processing.
    boolean b_solid_graphics = b_solid_graphics_passer[0]
        || b_force_solid_graphics_processing;

    AlphaColorImage2 aci2_white_estimate;
    // Solid graphics use the paved single-color image from the estimator directly as the white
    // model, with no interpolation.
    if (b_solid_graphics)
      aci2_white_estimate = aci2_util;
    else { // bitmaps (photos or captions) get white interpolated
      if (m_b_show_bitmap_processing_progress)
        com.cymelia.parc.pda.viewer.Viewer.showActivity("creating BG model");
      int[] aci2_util_argb_pixels = aci2_util.getData(); // will contain interpolated white pixels
      // The interpolation writes into the array returned by aci2_util.getData(). A new image is
      // then built on that array as the white estimate.
      ColorNormalizationZombie.exponentialFilterInterpolateRGB(aci2_util_argb_pixels, width, height, interpolation_filter_alpha);
      aci2_white_estimate = new AlphaColorImage2(aci2_util_argb_pixels, width, height);
    }

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("detecting transparent BG");
    // Nonwhiteness is measured against whichever white estimate was chosen above. That is the
    // paved color for solid graphics, or the interpolated model otherwise.
    byte[] nonwhiteness_array = aci2.strictDiffFromWhiteSmoothedAndNot(aci2_white_estimate);

    if (m_b_show_bitmap_processing_progress)
      com.cymelia.parc.pda.viewer.Viewer.showActivity("setting BG transparent");
    // solid graphics get none of this boosting
    if ( ! b_solid_graphics & b_boost_high_freq_contrast) {
      // do ridge filter to get boolean nonwhiteness for pixels
      byte[] byte_util = new byte[width * height];
      // Fixed ridge parameters for the boost path; the static defaults do not apply here.
      // byte_util is handed in as the grey buffer for this pass.
      byte[] high_pass_channel = ridgeEstimateFGBGNoDilation(0.1F, 4.0F, 1.00F, 0.95F, byte_util);
      // all_channels is the same array as nonwhiteness_array. The merge below therefore overwrites
      // the nonwhiteness values in place.
      byte[] all_channels = nonwhiteness_array;
      AlphaColorImage2.maxA1WithSoftNotA2(nonwhiteness_array, high_pass_channel, 5, all_channels); // take some from ridge filter
      // This call receives the same byte_util buffer the ridge pass was given. Keep the merge
      // above ahead of it so the ridge output is consumed first.
      byte[] local_contrast_array = SaundThresh.color2grey4contrast(aci2.getData(), byte_util);
      AlphaColorImage2.highPassContrastInPlace(local_contrast_array, width, height, 0.1F, 40);

      aci2.normalizeColorsWRTWhiteAndThresholdTransparent(aci2_white_estimate,
          all_channels,
          aci2_util,
          final_nonwhiteness_sensitivity_threshold,
          local_contrast_array,
          contrast_boost_factor,
          contrast_boost_gamma);
    } else {
      // Reached for solid graphics, or when boosting is off. No contrast array or boost factors
      // are applied.
      aci2.normalizeColorsWRTWhiteAndThresholdTransparent(aci2_white_estimate,
          nonwhiteness_array,
          aci2_util,
          final_nonwhiteness_sensitivity_threshold);
    }
    // aci2_util is passed to normalization above and returned here. With a bimodal image, the
    // thresholded copy is returned instead.
    return aci2_util;
  }

  public Bitmap testQuantizeOrRidgeFGBG() {
    return testQuantizeOrRidgeFGBG(0.05F, 2.0F, 0.5F, 0.95F, 20.0F, 0.5F);
  }

  public Bitmap testQuantizeOrRidgeFGBG(float alpha,
      float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold, float lightness_ratio_threshold) {
    int width = getWidth();
    int height = getHeight();
    float[] contrast_enhancement_factor_passer = new float[1];
    int[]   rgb_mean_passer = new int[3];
    boolean[] b_solid_graphics_passer = new boolean[1];
    AlphaColorImage2 aci2_fgbg = quantizeOrRidgeEstimateFGBG(
        alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        uv_difference_threshold,
        lightness_ratio_threshold,
        b_solid_graphics_passer);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Estimates foreground and background of the bitmap. If the bitmap is detected as solid graphics, the result is
   * paved with the estimated white color. Otherwise points of high hue difference from the white estimate are made
   * transparent and the ridge mask is applied. The solid graphics condition is passed out in
   * b_solid_graphics_passer[0].
   */
  public AlphaColorImage2 quantizeOrRidgeEstimateFGBG(float alpha,
      float lower_knee_frac,
      float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold,
      float lightness_ratio_threshold,
      boolean[] b_solid_graphics_passer) {
    int width = getWidth();
    int height = getHeight();
    int size = width * height;
    int[] int_util = new int[width * height];
    float[] contrast_enhancement_factor_passer = new float[1];
    float[] white_yuv_estimate = new float[3]; // temp result
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // aci2_util is built on int_util. It is filled either by paving or by the hue difference step
    // below.
    AlphaColorImage2 aci2_util = new AlphaColorImage2(int_util, width, height);
    boolean b_solid_graphic = aci2.estimateWhiteByQuantizingAndDetectSolidGraphicsCondition(aci2_util, white_yuv_estimate);
    if (b_solid_graphic) {
      // convert to rgb from yuv
      float y = white_yuv_estimate[0];
      float u = white_yuv_estimate[1];
      float v = white_yuv_estimate[2];
      // Converts the white YUV estimate to RGB; for example y = 200, u = v = 0 gives r = g = b =
      // 200. The 0xFF mask keeps each channel to 8 bits so it cannot spill into its neighbour.
      // Values outside 0..255 wrap rather than clamp.
      int r = (int)(y + 1.375F * v) & 0xFF;
      int g = (int)(y - 0.34375F * u - 0.703125F * v) & 0xFF;
      int b = (int)(y + 1.734375F * u) & 0xFF;
      // Opaque alpha. Adding works here because the channel bytes never overlap.
      int rgb_val = 0xFF000000 + (r << 16) + (g << 8) + b;
      // pave the bitmap with it
      int_util = aci2_util.getData();
      // Every pixel gets the same opaque white color, so the result has no transparent pixels.
      for (int i = 0; i < size; i++)
        int_util[i] = rgb_val;
    } else {
      aci2.makeHighHueDifferencePointsTransparent(white_yuv_estimate,
          uv_difference_threshold,
          lightness_ratio_threshold,
          aci2_util);
      byte[] grey_fgbg = ridgeEstimateFGBG(alpha,
          lower_knee_frac,
          upper_knee_frac,
          non_noise_pixel_percentage,
          contrast_enhancement_factor_passer);

      aci2_util.setNonWhiteMaskPixelsToTransparent(grey_fgbg);
    }
    // Set on both branches, so callers can always read the flag after this returns.
    b_solid_graphics_passer[0] = b_solid_graphic; // pass out result

    return aci2_util;
  }

  /**
   * Like quantizeOrRidgeEstimateFGBG, but uses a white estimate supplied by the caller.
   */
  public AlphaColorImage2 quantizeOrRidgeEstimateFGBGUsingWhiteEstimate(float alpha,
      float lower_knee_frac,
      float upper_knee_frac,
      float non_noise_pixel_percentage,
      float uv_difference_threshold,
      float lightness_ratio_threshold,
      AlphaColorImage2 aci2_prior_white_estimate) {
    float[] contrast_enhancement_factor_passer = new float[1];
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // No solid graphics test is made here. The ridge mask is always applied on top of the hue
    // difference result.
    AlphaColorImage2 aci2_fgbg =
        aci2.makeHighHueDifferencePointsTransparent(aci2_prior_white_estimate,
            uv_difference_threshold,
            lightness_ratio_threshold);
    byte[] grey_fgbg = ridgeEstimateFGBG(alpha,
        lower_knee_frac,
        upper_knee_frac,
        non_noise_pixel_percentage,
        contrast_enhancement_factor_passer);

    aci2_fgbg.setNonWhiteMaskPixelsToTransparent(grey_fgbg);

    return aci2_fgbg;
  }

  public Bitmap testQuantizeFGBG() {
    return testQuantizeFGBG(10.0F, 0.5F);
  }

  public Bitmap testQuantizeFGBG(float uv_difference_threshold, float lightness_ratio_threshold) {
    AlphaColorImage2 aci2_fgbg =
        quantizeEstimateFGBG(uv_difference_threshold, lightness_ratio_threshold);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  public AlphaColorImage2 quantizeEstimateFGBG(float uv_difference_threshold, float lightness_ratio_threshold) {
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    // The white estimate comes from one pass over the image. Only the hue difference step is
    // applied, with no ridge mask.
    float[] white_yuv_estimate = aci2.estimateWhiteByQuantizing(); // first pass thru image
    AlphaColorImage2 aci2_fgbg =
        aci2.makeHighHueDifferencePointsTransparent(white_yuv_estimate,
            uv_difference_threshold,
            lightness_ratio_threshold);
    return aci2_fgbg;
  }

  public Bitmap testRidgeFGBG() {
    return testRidgeFGBG(0.05F, 2.0F, 0.5F, 0.95F);
  }

  public Bitmap testRidgeFGBG(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    float[] contrast_enhancement_factor_passer = new float[1];
    byte[] grey_fgbg = ridgeEstimateFGBG(alpha, lower_knee_frac, upper_knee_frac, non_noise_pixel_percentage,
        contrast_enhancement_factor_passer);
    AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg, width, height);
    aci2_fgbg.setWhiteMaskPixelsToTransparent(grey_fgbg);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Ridge (high pass and hysteresis threshold) estimate of the foreground, with the resulting mask dilated.
   * The contrast enhancement factor is passed out in contrast_enhancement_factor_passer[0].
   */
  public byte[] ridgeEstimateFGBG(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage, float[] contrast_enhancement_factor_passer) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    byte[] grey_data = aci2.rgbToY(); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    // ch2 is overwritten by every ridge estimate call, so it holds the histogram of the most
    // recent call on any Bitmap.
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    // Noise pixels are those whose contrast falls in bins 0 up to the knee of the smoothed
    // histogram.
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    // Example: 10000 pixels, 8000 of them noise, and a non-noise percentage of 0.95. That gives
    // (8000 + 2000 * 0.95) / 10000 = 0.99 of the histogram area.
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * simple linear gain mapping upper_contrast to 255
     */
    float contrast_enhancement_factor = 255.0F / (float) upper_contrast;
    // Example: an upper_contrast of 51 gives a factor of 5.0. Since this is float division, an
    // upper_contrast of 0 yields Infinity rather than an exception.
    contrast_enhancement_factor_passer[0] = contrast_enhancement_factor;
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    // Both thresholds count down from 255 by a multiple of the knee. Example: knee 20, lower frac
    // 2.0 and upper frac 0.5 give low 215 and high 245. A larger frac therefore gives a lower
    // threshold.
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    /*
     * pack, dilate and unpack the foreground mask
     */
    ColorNormalizationZombie.TRBitmap mask = ColorNormalizationZombie.packNon255PixelsIntoTRImage(grey_data, width, height);
    // Grows the packed mask by one pixel with a cross-shaped element before it is unpacked back
    // into grey_data.
    ColorNormalizationZombie.dilateCrossSquare(mask, 1);
    ColorNormalizationZombie.unpackBinaryImageToNon255(mask, grey_data, width, height);
    return grey_data;
  }

  public Bitmap testRidgeFGBGNoDilation() {
    return testRidgeFGBGNoDilation(0.05F, 2.0F, 0.5F, 0.95F);
  }

  public Bitmap testRidgeFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    byte[] grey_fgbg = ridgeEstimateFGBGNoDilation(alpha, lower_knee_frac, upper_knee_frac,
        non_noise_pixel_percentage);
    AlphaColorImage2 aci2_fgbg = new AlphaColorImage2(grey_fgbg, width, height);
    aci2_fgbg.setWhiteMaskPixelsToTransparent(grey_fgbg);
    return new Bitmap(aci2_fgbg, getX(), getY());
  }

  /**
   * Like ridgeEstimateFGBG, but the thresholded mask is not dilated.
  */
  public byte[] ridgeEstimateFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    byte[] grey_data = aci2.rgbToY(); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    return grey_data;
  }

  /**
   * Like ridgeEstimateFGBGNoDilation, but converts the color data to grey into the given grey_data buffer.
  */
  public byte[] ridgeEstimateFGBGNoDilation(float alpha, float lower_knee_frac, float upper_knee_frac,
      float non_noise_pixel_percentage, byte[] grey_data) {
    int width = getWidth();
    int height = getHeight();
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();
    int npixels = width * height;
    int[] min_max_index = new int[2];
    int[] color_data = aci2.getData();
    DebugOutput.println("color to grey");
    // Grey conversion here uses SaundThresh.color2grey into the caller's buffer, not rgbToY. The
    // result is returned and may be that same buffer.
    grey_data = SaundThresh.color2grey(color_data, grey_data); //  (grey)
    DebugOutput.println("filtering");
    /*
     * grey_data is overwritten by filtered result
     */
    SaundThresh.highPassFilterGreyInPlace(grey_data, width, height, alpha, 1);
    int[] contrast_histogram = AlphaColorImage2.histogramContrastArrayValues(grey_data, 0, 255);
    /*
     * Contrast_histogram gives histogram of contrast values. We smooth that quantity before looking for knees.
     */
    ArrayUtils.simpleSmoothHistogram(contrast_histogram);
    ArrayUtils.minAndMaxValueIn1dArray(contrast_histogram, min_max_index);
    ch2 = contrast_histogram;
    int knee = ArrayUtils.detectKneeInHistogram(contrast_histogram);
    int noise_contrast_pixel_count = ArrayUtils.sumValuesInArray(contrast_histogram, 0, knee);
    int non_noise_pixel_count = npixels - noise_contrast_pixel_count;
    float upper_contrast_frac =
        (noise_contrast_pixel_count + non_noise_pixel_count * non_noise_pixel_percentage) / (float) npixels;
    int upper_contrast = AlphaColorImage2.pickPointOfHistogramArea(contrast_histogram, upper_contrast_frac);
    /*
     * Set hysteresis threshold values.
     */
    int low_thresh = 255 - (int) (lower_knee_frac * knee);
    int high_thresh = 255 - (int) (upper_knee_frac * knee);
    DebugOutput.println("choosing low_thresh: " + low_thresh + " high_thresh: " + high_thresh);
    /*
     * Do the in-place thresholding on the grey image.
     */
    AlphaColorImage2.hysteresisThresholdInPlace(grey_data, width, height, low_thresh, high_thresh);
    return grey_data;
  }

  /**
   * Detects the Largan stripe problem, where the first rows of the image are much darker than rows 6 to 10, and
   * repairs it by copying row 5 over the first six rows and row height - 6 over the last six rows.
  */
  public void detectAndRepairAnyLarganImageLossage() {
    jigl.image.Image jigl_image = getJiglImage();
    int width = getWidth();
    int height = getHeight();

    int sum1 = 0;
    int sum2 = 0;

    // Only AlphaColorImage2 data is inspected; other images are left unchanged.
    if (!(jigl_image instanceof AlphaColorImage2))
      return;
    AlphaColorImage2 aci2 = (AlphaColorImage2) getJiglImage();

    int[] rgb_data = aci2.getData();
    // Guarantees rgb_data[10 * width], the last sample read below, exists, so the image needs at
    // least 11 rows.
    if (rgb_data.length < (10 * width + 1))
      return;

    // Only column 0 is sampled: rows 0 to 4 against rows 6 to 10. Row 5 is left out of both sums.
    for (int y = 0; y <= 4; y++) {
      int rgb_val = rgb_data[y * width];
      int r = (rgb_val & 0xFF0000) >> 16;
      int g = (rgb_val & 0xFF00) >> 8;
      int b = (rgb_val & 0xFF);
      int ave = (r + g + b) / 3;
      sum1 += ave;
    }
    for (int y = 6; y <= 10; y++) {
      int rgb_val = rgb_data[y * width];
      int r = (rgb_val & 0xFF0000) >> 16;
      int g = (rgb_val & 0xFF00) >> 8;
      int b = (rgb_val & 0xFF);
      int ave = (r + g + b) / 3;
      sum2 += ave;
    }

    // The top rows count as a stripe when their summed average brightness is under three quarters
    // of the reference rows. For example, a reference sum of 1000 needs a top sum below 750.
    if (sum1 < 0.75F * sum2) {
      DebugOutput.println("Detected Largan stripe problem");
      // copy over rows
      int ok_row_start_index = 5 * width;
      // Row 5 is copied over rows 0 to 5. Copying row 5 onto itself is harmless.
      for (int y = 0; y < 6; y++) {
        for (int x = 0; x < width; x++)
          rgb_data[y * width + x] = rgb_data[ok_row_start_index + x];
      }
      // now do last rows
      ok_row_start_index = (height - 6) * width;
      // Mirrors the top repair: row height - 6 is copied over the last six rows, including itself.
      for (int y = height - 1; y > height - 7; y--) {
        for (int x = 0; x < width; x++)
          rgb_data[y * width + x] = rgb_data[ok_row_start_index + x];
      }
    }
    // else do nothing
  }

  public Bitmap tK(boolean b_sharp) {
    return this.tK(0.05F, 2.0F, 0.5F, b_sharp);
  }

	/**
	 * Works only on an AlphaColorImage2; any other image makes the cast below throw
	 * ClassCastException. Returns a new Bitmap at the same position and leaves this one's fields
	 * unchanged.
	 */
	public Bitmap tK(float k, float f_kneeHeightPctLow, float f_kneeHeightPctHigh, boolean b_sharpen) {
		int w = getWidth();
		int h = getHeight();
		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		int[] i_a_data = iss.getData();

		//get the Y values for that picture (Y channel of YUV)
		byte[] by_a_YArray = iss.rgbToY();

		int[] peak = new int[2];
		int npixels = (getWidth()*getHeight());
		//apply the high-pass transform to the grey image
		if (b_sharpen) {
			SaundThresh.highPassFilterGreyInPlaceSharp(by_a_YArray, 
												w, h, k, 1);
		} else {
			SaundThresh.highPassFilterGreyInPlace(by_a_YArray, 
												w, h, k, 1);			
		}

		int[] i_a_avg = AlphaColorImage2.averageAllRGBs(i_a_data);
		DebugOutput.println("initial white estimate: ("+
						   i_a_avg[0]+", "+i_a_avg[1]+", "+i_a_avg[2]+")");
		
		//get an array of how different from white each pixel is
		byte[] byteArrSTmp2 = new byte[npixels];
		byte[] byteArrSTmp2b = new byte[npixels];

		AlphaColorImage2.hueAndDarknessDistanceFromWhite(i_a_data, w, h, byteArrSTmp2, i_a_avg, 1.0f);
		
		//combine the contrast and darkness images so the algorithm knows what's probably the background for sure...
		AlphaColorImage2.OR_255_ByteArrays(by_a_YArray, byteArrSTmp2, byteArrSTmp2b);
		
		// The histogram covers values 0..255 and is scaled by index before its peak is taken.
		// peak[1] becomes the cut value, and 255 minus it is the threshold.
		int []h2 = AlphaColorImage2.histogramContrastArrayValues(byteArrSTmp2b,0,255);
		AlphaColorImage2.divideHistogramValuesByIndex(h2);
		ArrayUtils.minAndMaxValueIn1dArray(h2,peak);
			// Static fields, so each call overwrites what an earlier call on any Bitmap left
			// there. They hold the histogram array itself.
			ch1 = h2;
		int max_index = peak[1]; 
		int fgbg_threshold_value = max_index;
	DebugOutput.println("max_index: "+max_index+" fgbg_threshold_value: "+fgbg_threshold_value);
		
		// Source and destination are the same array, so the combined image is replaced by its
		// thresholded form. The next background average reads that result.
		AlphaColorImage2.thresholdByteImageWhite(byteArrSTmp2b, byteArrSTmp2b, 255-fgbg_threshold_value);
		
		
		// The white estimate is recomputed only from pixels the first threshold left as
		// background. Both distance images below are measured against this narrower estimate, so
		// this must run before them.
		i_a_avg = AlphaColorImage2.averageBackgroundRGBs(byteArrSTmp2b, i_a_data);
		DebugOutput.println("conservative white estimate: ("+
				i_a_avg[0]+", "+i_a_avg[1]+", "+i_a_avg[2]+")");				

		//now recalculate AvgRGB with those pixels above the threshold, get a contrast/darkness
		//image again, then find the foreground/background again
		AlphaColorImage2.hueAndDarknessDistanceFromWhite(i_a_data, w, h, byteArrSTmp2, i_a_avg, 1.0f);
		AlphaColorImage2.OR_255_ByteArrays(by_a_YArray, byteArrSTmp2, byteArrSTmp2b);
		ArrayUtils.minAndMaxValueIn1dArray(h2,peak);

		//apply a smoothing filter to the new histogram
		h2 = AlphaColorImage2.histogramContrastArrayValues(byteArrSTmp2b,0,255);
		// Smoothed before the peak and the knee are read, so that single-bin spikes do not set the
		// threshold.
		ArrayUtils.simpleSmoothHistogram(h2);
		ArrayUtils.minAndMaxValueIn1dArray(h2,peak);
		ch2 = h2;
		max_index = peak[1]; 
	DebugOutput.println("max_index: "+max_index);

//		look for knee in function and set main threshold accordingly
		int idx = ArrayUtils.detectKneeInHistogram(h2);
		// Clamped at 0 so a large percentage cannot push the threshold negative. With idx 40 and a
		// percentage of 2.5 the threshold is 255-100 = 155; with 7.0 it would be -25 and becomes
		// 0.
		int thresh = Fmath.max(0,255-(int)(f_kneeHeightPctLow*idx));
		int threshHigh = Fmath.max(0,255-(int)(f_kneeHeightPctHigh*idx));
		
		AlphaColorImage2.hysteresisThresholdInPlace(byteArrSTmp2b, w, h, thresh, threshHigh);

	DebugOutput.println("knee: "+idx+" npixels: "+npixels+" low_thresh: "+thresh+" high_thresh: "+threshHigh);
	DebugOutput.println("means r: "+i_a_avg[0]+" g: "+i_a_avg[1]+" b: "+i_a_avg[2]+" contrast_average: "+i_a_avg[3]);	
	
		// The mask gates the original ARGB pixels, so the output keeps source colours where the
		// mask lets them through.
		int[] argb = AlphaColorImage2.gateARGBArray(byteArrSTmp2b, iss.getData());

		AlphaColorImage2 aci2 = new AlphaColorImage2(argb,w,h);

		return new Bitmap(aci2,getX(),getY());
	}
	/**
	 * Returns the raw high-passed histogram, without the scaling or smoothing that tK and tFgBg
	 * apply.
	 */
	public int[] tHist(float k,int filterWidth) {
		int w = getWidth();
		int h = getHeight();

		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		//get the Y values for that picture (Y channel of YUV)
		byte[] s = iss.rgbToY();
		
		//apply the high-pass transform to the grey image
		SaundThresh.highPassFilterGreyInPlace(s,w, h, k, filterWidth);


		return AlphaColorImage2.histogramContrastArrayValues(s,0,255);
	}



	public Bitmap testHysteresisThreshold(int lowThresh, int highThresh) {
		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage();
		// The in-place threshold runs on the result of copy(), never on this Bitmap's own image
		// object.
		AlphaColorImage2 copy = (AlphaColorImage2) iss.copy();
		copy.hysteresisThresholdInPlace(lowThresh, highThresh);
		return new Bitmap(copy,getX(),getY());
	}
	public Bitmap hysteresisThreshold(int lowThresh, int highThresh) {
		jigl.image.Image iss = getJiglImage();
		// Colour images keep their type. Grey images end up as a BinaryImage, cut at 10 over all
		// w*h bytes. Any other image type yields null.
		if (iss instanceof AlphaColorImage2) {
			AlphaColorImage2 tmp = (AlphaColorImage2) iss;
		
			AlphaColorImage2 copy = (AlphaColorImage2) tmp.copy();
			copy.hysteresisThresholdInPlace(lowThresh, highThresh);
			return new Bitmap(copy,getX(),getY());
		} else {
			if (iss instanceof GrayImage2) {
				GrayImage2 gi2 = (GrayImage2) iss;
				GrayImage2 copy = (GrayImage2) gi2.copy();
				copy.hysteresisThresholdInPlace(lowThresh,highThresh);
				byte[] by_a_ = copy.getDataAs1dBytes();
				by_a_ = SaundThresh.thresholdByteArray(by_a_,10,getWidth()*getHeight());
				BinaryImage bi = new BinaryImage(getWidth(),getHeight(),by_a_);
				return new Bitmap(bi,getX(),getY());
			}
			
			DebugOutput.println(toString()+" is neither an AlphaColorImage2 nor a GrayImage2 Bitmap");
		}
		return null;
	}
		
	public Bitmap tG(float k, int filterWidth) {
		int w = getWidth();
		int h = getHeight();

		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		//get the Y values for that picture (Y channel of YUV)
		byte[] s = iss.rgbToY();
		
		//apply the high-pass transform to the grey image
		SaundThresh.highPassFilterGreyInPlace(s,w, h, k,filterWidth);
	
		AlphaColorImage2 o = new AlphaColorImage2(s,w,h);		 
		return new Bitmap(o,getX(),getY());
	}
	
	public Bitmap tH(float k, int low, int high, int filterWidth) {
		int w = getWidth();
		int h = getHeight();

		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		//get the Y values for that picture (Y channel of YUV)
		byte[] s = iss.rgbToY();
		
		//apply the high-pass transform to the grey image
		SaundThresh.highPassFilterGreyInPlace(s,w, h, k, filterWidth);

		AlphaColorImage2 o = new AlphaColorImage2(s,w,h);		 
		o.hysteresisThresholdInPlace(low, high);
		return new Bitmap(o,getX(),getY());
	}
	
	public Bitmap tW(float boostFactor) {
		int w = getWidth();
		int h = getHeight();

		byte [] thedata = new byte[w*h];

		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		int[] i_a_avg = AlphaColorImage2.averageAllRGBs(iss.getData());
				
		AlphaColorImage2.hueDistanceFromWhite(iss.getData(), w, h, thedata, i_a_avg ,boostFactor);
		
		AlphaColorImage2 o = new AlphaColorImage2(thedata,w,h);		 
		return new Bitmap(o,getX(),getY());
	}
	
	public Bitmap tWD() {
		int w = getWidth();
		int h = getHeight();

		byte [] thedata = new byte[w*h];

		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		int[] i_a_avg = AlphaColorImage2.averageAllRGBs(iss.getData());
				
		AlphaColorImage2.hueAndDarknessDistanceFromWhite(iss.getData(), w, h, thedata, i_a_avg, 1.0f);
		
		AlphaColorImage2 o = new AlphaColorImage2(thedata,w,h);		 
		return new Bitmap(o,getX(),getY());
	}
	
	//only works for AlphaColorImage2
	public void tell_tW(int floor_value, float boostFactor,int x, int y){
		  int w = getWidth();
		  int h = getHeight();
		  byte [] thedata = new byte[w*h];

		  AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage();
		 
		  int[] i_a_avg = AlphaColorImage2.averageAllRGBs(iss.getData());
		  
		  AlphaColorImage2.tellHueDistanceFromWhite(iss.getData(), w, h, thedata, i_a_avg, 
				  floor_value, boostFactor, x, y);
	}
	
	
	public Bitmap tFgBg(float k, float kneeHeightPctLow, float kneeHeightPctHigh) {
		float boostFactor=1;
		
		int w = getWidth();
		int h = getHeight();
		AlphaColorImage2 iss = (AlphaColorImage2) getJiglImage(); 
		int[] i_a_data = iss.getData();

		//get the Y values for that picture (Y channel of YUV)
		byte[] by_a_YArray = iss.rgbToY();

		int[] minmax = new int[2];
		int npixels = (getWidth()*getHeight());

		SaundThresh.highPassFilterGreyInPlace(by_a_YArray, 
											w, h, k, 1);


		int[] i_a_avg = AlphaColorImage2.averageAllRGBs(i_a_data);
		DebugOutput.println("initial white estimate: ("+
						   i_a_avg[0]+", "+i_a_avg[1]+", "+i_a_avg[2]+")");
		
		//get an array of how different from white each pixel is
		byte[] byteArrSTmp2 = new byte[npixels];
		byte[] byteArrSTmp2b = new byte[npixels];

		// Uses hue distance only, unlike tK, which also weighs darkness. boostFactor is fixed at
		// 1.
		AlphaColorImage2.hueDistanceFromWhite(i_a_data, w, h, byteArrSTmp2, i_a_avg ,boostFactor);
		int []h2 = AlphaColorImage2.histogramContrastArrayValues(byteArrSTmp2,0,255);
		AlphaColorImage2.divideHistogramValuesByIndex(h2);
		ch = h2;


		//combine the contrast and darkness images so the algorithm knows what's probably the background for sure...
		AlphaColorImage2.OR_255_ByteArrays(by_a_YArray, byteArrSTmp2, byteArrSTmp2b);
		
		h2 = AlphaColorImage2.histogramContrastArrayValues(byteArrSTmp2b,0,255);
		AlphaColorImage2.divideHistogramValuesByIndex(h2);
		ArrayUtils.minAndMaxValueIn1dArray(h2,minmax);
		ch1 = h2;
		int max_index = minmax[1]; 
		int fgbg_threshold_value = max_index;
	DebugOutput.println("max_index: "+max_index+" fgbg_threshold_value: "+fgbg_threshold_value);
		
		AlphaColorImage2.thresholdByteImageWhite(byteArrSTmp2b, byteArrSTmp2b, 255-fgbg_threshold_value);
		
		
		i_a_avg = AlphaColorImage2.averageBackgroundRGBs(byteArrSTmp2b, i_a_data);
		DebugOutput.println("conservative white estimate: ("+
				i_a_avg[0]+", "+i_a_avg[1]+", "+i_a_avg[2]+")");				

		//now recalculate AvgRGB with those pixels above the threshold, get a contrast/darkness
		//image again, then find the foreground/background again
		AlphaColorImage2.hueDistanceFromWhite(i_a_data, w, h, byteArrSTmp2, i_a_avg ,boostFactor);
		AlphaColorImage2.OR_255_ByteArrays(by_a_YArray, byteArrSTmp2, byteArrSTmp2b);
		ArrayUtils.minAndMaxValueIn1dArray(h2,minmax);

		//apply a smoothing filter to the new histogram
		h2 = AlphaColorImage2.histogramContrastArrayValues(byteArrSTmp2b,0,255);
		ArrayUtils.simpleSmoothHistogram(h2);
		ArrayUtils.minAndMaxValueIn1dArray(h2,minmax);
		ch2 = h2;
		max_index = minmax[1]; 
		DebugOutput.println("max_index: "+max_index);

//		look for knee in function and set main threshold accordingly
		int idx = ArrayUtils.detectKneeInHistogram(h2);
		int thresh = 255-(int)(kneeHeightPctLow*idx);
		int threshHigh = 255-(int)(kneeHeightPctHigh*idx);
		
		AlphaColorImage2.hysteresisThresholdInPlace(byteArrSTmp2b, w, h, thresh, threshHigh);

		DebugOutput.println("knee: "+idx+" npixels: "+npixels+" low_thresh: "+thresh+" high_thresh: "+threshHigh);
		AlphaColorImage2 aci2 = new AlphaColorImage2(byteArrSTmp2b,w,h);

		// In a byte image only the value 255 lies above 254.
		aci2.setAlphaAboveThreshold(254,0);	

		return new Bitmap(aci2,getX(),getY());
	}
  
  /**
   * Replaces this Bitmap's own image and keeps its position. It does nothing but log when JAI is
   * absent, and the check comes before any JAI class is touched.
   */
  public void applySharpenBlurImage(float sharpenBlurFactor){
        float[] kData = new float[9];
        java.awt.image.renderable.ParameterBlock pb; 
        
        float alpha = sharpenBlurFactor;
        // Centre plus eight neighbours sums to alpha + 8*beta = 1, so flat areas keep their
        // brightness. Factor 2 gives centre 2 and neighbours -0.125, which sharpens. Factor 0.5
        // gives 0.5 and 0.0625, which blurs. Factor 1 leaves the image as it was.
        float beta  = (1-sharpenBlurFactor)/8;
        
        if (!Util.haveJAI()) {
        	DebugOutput.println("cannot sharpen/blur without JAI classes");
        	return;
        }

        Image i_awt = this.getAwtImage();
        PlanarImage pi_src = JAI.create("AWTImage", i_awt);
		pb = new ParameterBlock();
		pb.addSource(pi_src);
        //3x3 kernel: alpha in the centre, beta around it
        for (int i=0;i<9;i++){
          kData[i] = beta;  
        }
        kData[4] = alpha;
        KernelJAI kern = new KernelJAI(3, 3, 1, 1, kData);
        pb.add(kern);
        PlanarImage pi_dst = JAI.create("convolve", pb,null);


		Image i_dst = pi_dst.getAsBufferedImage();
		
		AlphaColorImage2 iss_dst = new AlphaColorImage2(i_dst);
		// Read before m_o_image is replaced, so the alpha is taken from the old image.
		jigl.image.Image iss_src = getJiglImage();
		if (iss_src instanceof AlphaColorImage2) {
			AlphaColorImage2 iss_src_old = (AlphaColorImage2)iss_src;
			iss_dst.setAlphaAccordingToACI2(iss_src_old);
		}
		m_by_imageFormat = sm_by_JIGL_IMAGE;
		m_o_image = iss_dst;
		m_aci2_originalProcessedImageCache = iss_dst; 
         // Runs after the new image is stored, so cached renderings are rebuilt from it; syncBox
         // then matches the box to the new image.
         flushImageCaches(false);
         setBackgroundTransparent(true);
         syncBox();
    }

  /**
   * Returns this, not a copy, when JAI is absent. The result is built from the AWT image, so the
   * source alpha is not copied over as in applySharpenBlurImage.
   */
  public Bitmap returnSharpenBlurImage(float sharpenBlurFactor){
      float[] kData = new float[9];
      java.awt.image.renderable.ParameterBlock pb; 
      
      float alpha = sharpenBlurFactor;
      float beta  = (1-sharpenBlurFactor)/8;
      
      if (!Util.haveJAI()) {
          DebugOutput.println("cannot sharpen/blur without JAI classes");
          return this;
      }

      Image i_awt = this.getAwtImage();
      PlanarImage pi_src = JAI.create("AWTImage", i_awt);
		pb = new ParameterBlock();
		pb.addSource(pi_src);
      //3x3 kernel: alpha in the centre, beta around it
      for (int i=0;i<9;i++){
        kData[i] = beta;  
      }
      kData[4] = alpha;
      KernelJAI kern = new KernelJAI(3, 3, 1, 1, kData);
      pb.add(kern);
      PlanarImage pi_dst = JAI.create("convolve", pb,null);


		Image i_dst = pi_dst.getAsBufferedImage();
		
  		return new Bitmap(i_dst, getX(), getY());
  }

/**
 * Null for an empty list. The first bitmap seeds the box, so the union never grows from an empty
 * box, and its background threshold type is used for the whole union.
 */
public static Bitmap union(DList dl_bitmaps) {
	if (dl_bitmaps.isEmpty()) {
		return null;
	}
	//get the values for this union
	byte by_bitmapFormat = 0;
	Bitmap first_bitmap = (Bitmap) ((dl_bitmaps.elements()).nextElement());
	BoundingBox bigBox = new BoundingBox(first_bitmap.m_bbox);
	 
	Enumeration enumerator = dl_bitmaps.elements();
	Bitmap bmap;
	while (enumerator.hasMoreElements()) {
		bmap = (Bitmap) enumerator.nextElement();

		//pick the image depth for the union; depth 2 wins over all others
		switch (bmap.getImageDepth()) {
			case 1:
				if (by_bitmapFormat != 2) by_bitmapFormat = 1;
				break;
			case 2:
				by_bitmapFormat = 2;
				break;
			case 3:
				if (by_bitmapFormat != 2) by_bitmapFormat = 3;
				break;
			default:
				break;
		}
		Geometry.union(bigBox,bigBox,bmap.m_bbox);
	}
	
	//create an union Bitmap for which we'll overlay these
	Bitmap b_return = makeBlankBitmapForUnion(by_bitmapFormat, first_bitmap.getBackgroundThresholdType(), bigBox);

	//compose the output out of each of its inputs
	enumerator = dl_bitmaps.elements();
	while (enumerator.hasMoreElements()) {
		b_return.overlayBitmap((Bitmap) enumerator.nextElement());
	}
		
	// Set for every format, although makeBlankBitmapForUnion sets transparency only for format 2.
	b_return.m_b_backgroundTransparent = true;
	return b_return;
}

  
  
  
//single image for image merge output
protected static Bitmap makeBlankBitmapForUnion(byte by_bitmapFormat,int backgroundThresholdType, BoundingBox bigBox) {
	Bitmap b_return = null;
	// The casts truncate, so a box 10.7 wide gives a 10-pixel image.
	int i_unionWidth = (int)bigBox.getWidth();
	int i_unionHeight = (int)bigBox.getHeight(); 
	switch (by_bitmapFormat) {
		case 0:
			BinaryImage binresult = new BinaryImage(i_unionWidth,i_unionHeight,(byte)0);
			// The upper-left corner is shifted by half a pixel before it is passed to the
			// constructor.
			b_return = new Bitmap (binresult,bigBox.getBoundingBoxUpperLeftX() +0.5f,
							  					  bigBox.getBoundingBoxUpperLeftY() +0.5f);
			break;
		case 1:
			GrayImage2 greyresult = new GrayImage2(i_unionWidth,i_unionHeight);
			b_return = new Bitmap (greyresult,bigBox.getBoundingBoxUpperLeftX() +0.5f,
							  					  bigBox.getBoundingBoxUpperLeftY() +0.5f);
			break;
		case 2:
			AlphaColorImage2 aci2_result = new AlphaColorImage2(i_unionWidth,i_unionHeight,false);
			aci2_result.initTransparentWhite();
			b_return = new Bitmap(aci2_result,bigBox.getBoundingBoxUpperLeftX() +0.5f,
							  					  bigBox.getBoundingBoxUpperLeftY() +0.5f);
			b_return.setBackgroundThresholdType(backgroundThresholdType);
			b_return.setBackgroundTransparent(true);
			break;		
		case 3:
			AlphaGrayImage agreyresult = new AlphaGrayImage(i_unionWidth,i_unionHeight);
			b_return = new Bitmap (agreyresult,bigBox.getBoundingBoxUpperLeftX() +0.5f,
							  					  bigBox.getBoundingBoxUpperLeftY() +0.5f);
			break;
		// Any format outside 0..3 returns null; union only produces 0..3.
		default:
			break;
	}
	return b_return;
}

    /**
     * returns a bitmap covering the union of the bounding boxes of the given bitmaps, with all of them overlaid
     * on it, or null if there are none.
     */
    public static Bitmap union(Iterable<Bitmap> bitmaps) {
        Bitmap b_return = null;// we need to loop twice on the various
        // bitmaps:
        Bitmap first_bitmap = null;
        // first we calculate the final depth and bbox
        BoundingBox unionBox = null;
        byte by_depth = 0;

        // the depth stays binary unless at least one element is of
        // another depth; depth 2 wins over all others
        Iterator<Bitmap> iterator = bitmaps.iterator();
        if (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            unionBox = new BoundingBox(bitmap.m_bbox);
            first_bitmap = bitmap;
        }
        // An empty iterable returns null rather than an empty bitmap.
        if (unionBox == null) {
            return null;
        }

        // Bitmaps are walked here, then walked again to overlay them, so the Iterable must give
        // the same elements on every pass. Depth 2 is never replaced once seen. Otherwise the
        // depth of the latest bitmap with depth 1 or 3 is kept, and 0 stays only if every bitmap
        // is binary.
        for (Bitmap bmap : bitmaps) {
            switch (bmap.getImageDepth()) {
                case 1:
                    if (by_depth != 2) {
                        by_depth = 1;
                    }
                    break;
                case 2:
                    by_depth = 2;
                    break;
                case 3:
                    if (by_depth != 2) {
                        by_depth = 3;
                    }
                    break;
            }
            // The union box is widened in place to cover each bitmap's box. The first bitmap's box
            // is already in it, so seeing it again adds nothing.
            Geometry.union(unionBox, unionBox, bmap.m_bbox);
        }
        // then we can create the final bitmap
        b_return =
            Bitmap.makeBlankBitmapForUnion(by_depth, first_bitmap.getBackgroundThresholdType(), unionBox);
        // then we overlay all the bitmaps in the proper order
        for (Bitmap bmap : bitmaps) {
            // Bitmaps are laid down in iteration order, so where set pixels collide, later ones
            // win.
            b_return.overlayBitmap(bmap);
        }
        // we added transparent things to another transparent thing, so the
        // result will be transparent
        b_return.m_b_backgroundTransparent = true;
        return b_return;
    }

    /**
     * overlays every bitmap in the bitmap_list onto this bitmap, as done by overlayBitmap(Bitmap).
     */
    public void overlayBitmaps(DList bitmap_list) {
        for (Enumeration<Bitmap> iterator = bitmap_list.elements(); iterator.hasMoreElements();) {
            overlayBitmap(iterator.nextElement());
        }
    }

    /**
     * generic variant, so callers need not cast their elements to Bitmap.
     */
    public <T extends Bitmap> void overlayBitmaps(Iterable<T> bms) {
        for (T bm : bms) {
            overlayBitmap(bm);
        }
    }

    /**
     * overlays that bitmap on this bitmap. Here we use as coordinate for abitmap the bounding box up left pixel of
     * the two bitmaps
     */
    public void overlayBitmap(Bitmap abitmap) {
        // compute the x and y coordinates of bitmap relative to this
        overlayBitmap(abitmap, Fmath.round(abitmap.getBoundingBoxUpperLeftX() - getBoundingBoxUpperLeftX()),
            Fmath.round(abitmap.getBoundingBoxUpperLeftY() - getBoundingBoxUpperLeftY()));
    }

    /**
     * overlays the set pixels of that bitmap on this bitmap.
     * 
     * @param abitmap
     *            the bitmap to overlay.
     * @param i_xOffset
     *            x offset of the other bitmap relative to this one.
     * @param i_yOffset
     *            y offset of the other bitmap relative to this one.
     */
    public void overlayBitmap(Bitmap abitmap, int i_xOffset, int i_yOffset) {
        int i_y, i_x; // iteration variables
        int i_ourwidth = this.getWidth();
        int i_ourheight = this.getHeight();
        int i_otherwidth = abitmap.getWidth();
        int i_otherheight = abitmap.getHeight();

        // local variables for containing the common intersection bbox
        int i_xuleft = Fmath.max(0, (i_xOffset)); // this remains >=0 by definition
        int i_xlright = Fmath.min(i_ourwidth, (i_xOffset + i_otherwidth)); // this bounds the intersection to this
        // image if needed
        int i_yuleft = Fmath.max(0, i_yOffset); // this remains >=0 by definition

        int i_ylright = Fmath.min(i_ourheight, (i_yOffset + i_otherheight)); // this bounds the intersection to
        // this image if needed
        // now we check if this intersection is non null width or height
        if (((i_xlright - i_xuleft) < 0) || ((i_ylright - i_yuleft) < 0)) {
            return;
        }// if no intersection (most common)
        // now we know we have a proper intersection we can do the copy-
        // overlay

        switch (m_by_imageDepth) { // according to this type:
            // The cases follow our depth: 0 binary, 1 grey, 2 alpha colour, 3 alpha grey. Any
            // other depth falls through the switch with no change.
            case 0: { // binary image on binary image
                // A binary bitmap takes only binary overlays, and any other depth throws before
                // anything is written.
                if (abitmap.getImageDepth() != sm_by_BINARY) {
                    throw new RuntimeException("Can't add non binary bitmap to a binary bitmap");
                }
                BinaryImage thisbinjiglimage = (BinaryImage) (getJiglImage()); // our bitmap native format
                BinaryImage otherbinjiglimage = (BinaryImage) (abitmap.getJiglImage()); // the other bitmap native format, should be binary.
                byte[][] by_thisData = thisbinjiglimage.getData();
                byte[][] by_otherData = otherbinjiglimage.getData();

                for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                    for (i_x = i_xuleft; i_x < i_xlright; i_x++) {

                        // The lower bounds are max(0, offset), so y - yOffset and x - xOffset
                        // never go below zero. The upper bounds are offset + other size, so they
                        // stay inside the other bitmap as well.
                        if ((by_thisData[i_y][i_x] == 1) || (by_otherData[i_y - i_yOffset][i_x - i_xOffset] == 1)) {
                            by_thisData[i_y][i_x] = 1; // overlay
                        }
                    }// for x
                }// for y

                // invalidate caches
                thisbinjiglimage.invalidateCachedAwtImageSource();
                this.flushImageCaches();
                // The edited image is set back after the caches are flushed, so later reads use
                // the changed data.
                this.setImage(thisbinjiglimage);
                break;
            }// if binary
            case 1: { // grey on grey or grey on binary
                // Colour cannot go onto grey, but both binary and grey overlays are accepted.
                if (abitmap.getImageDepth() == 2) {
                    throw new RuntimeException("Can't add color bitmap to a grey bitmap");
                }
                // Format 3 means the working image is already the jigl image. Any other format is
                // turned into one first, so the cast below and the direct array writes act on the
                // stored image.
                if (m_by_imageFormat != sm_by_JIGL_IMAGE) { // if the working format isn't a jigl image, set the image
                    setImage(getJiglImage());
                }
                GrayImage2 thisgrimage = ((GrayImage2) (getJiglImage())); // our image in native format
                thisgrimage.X();
                byte[][] s_thisData = thisgrimage.getData(); // array set pixel by pixel directly

                if (abitmap.getImageDepth() == sm_by_BINARY) {
                    // if other image is binary, and not grey
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());
                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) {
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            byte by_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (by_otherPixel == 1) {
                                // In grey data 0 is black, so each set pixel of a binary overlay
                                // paints black and clear pixels leave ours unchanged.
                                s_thisData[i_y][i_x] = 0; // black
                            }
                        }
                    }
                } else {
                    // the other bitmap is a GrayImage2
                    GrayImage2 othergrimage = (GrayImage2) (abitmap.getJiglImage());
                    othergrimage.getData();
                    othergrimage.X();

                    // no pixels of a grey bitmap are copied here
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                        }// for x
                    }// for y

                }
                // invalidate caches
                thisgrimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;

            }// if grey
            case 2: { // color on color, binary or alpha grey
                // The colour case handles three kinds of source bitmap: colour (depth 2), binary
                // (depth 0), and alpha grey for everything else. Any depth other than 0 or 2 is
                // cast to AlphaGrayImage.
                if (m_by_imageFormat != sm_by_JIGL_IMAGE) {
                    // if the working format isn't a jigl image, set the
                    // image
                    setImage(getJiglImage());
                }
                AlphaColorImage2 thiscolorimage = (AlphaColorImage2) ((getJiglImage())); // our image in native format
                int i_thisWidth = thiscolorimage.m_i_width;
                int[] i_thisData = thiscolorimage.getData(); // array set pixel
                // by pixel directly
                if (abitmap.getImageDepth() == 2) {// alphacolor
                    // on
                    // alphacolor
                    AlphaColorImage2 othercolorimage = (AlphaColorImage2) (abitmap.getJiglImage());
                    int[] i_otherData = othercolorimage.getData();
                    // the width of the other image
                    int i_otherWidth = othercolorimage.m_i_width;
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        // Colour pixels sit in one flat row-major int array, so pixel (x, y) is at
                        // width * y + x. With width 50, row 3 and column 4 give index 154. Both
                        // indices then step by one across the row.
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherIndex = i_otherWidth * (i_y - i_yOffset) + (i_xuleft - i_xOffset);
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherIndex++) {
                            int i_otherPixel = i_otherData[i_otherIndex];
                            // copy pixels whose alpha is not zero
                            if ((i_otherPixel & 0xFF000000) != 0) {
                                i_thisData[i_thisIndex] = i_otherPixel;
                            }
                        }// for x
                    }// for y
                } else if (abitmap.getImageDepth() == sm_by_BINARY) { // alphacolor
                    // on
                    // binary
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());
                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherX++) {
                            byte b_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (b_otherPixel == 1) {
                                // This is 0xFF000000 as a signed int: full alpha with zero red,
                                // green and blue.
                                i_thisData[i_thisIndex] = -16777216; // opaque black
                            }
                        }// for x
                    }// for y
                } else {// alphacolor on alpha grey
                    // get the grey values and the alpha plane from the
                    // bitmap
                    AlphaGrayImage othergrimage = (AlphaGrayImage) (abitmap.getJiglImage());
                    byte[][] s_otherData = othergrimage.getData();
                    othergrimage.X();
                    byte[][] otherAlphaPlane = othergrimage.getAlphaArray();
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherX++) {
                            if (otherAlphaPlane[i_otherY][i_otherX] != 0) {
                                // if the alpha is not void
                                byte s_otherPixel = s_otherData[i_otherY][i_otherX];
                                i_thisData[i_thisIndex] = ~0xffffff & s_otherPixel & s_otherPixel << 8
                                    & s_otherPixel << 16;
                            }
                        } // for x
                    } // for y
                }// if abitmap is an alpha grey image

                // invalidate caches
                thiscolorimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;

            }// if color
            case 3: { // alpha grey on
                // binary or alpha grey
                // on alpha grey
                if (abitmap.getImageDepth() == 2) {
                    throw new RuntimeException("Can't add color bitmap to a grey bitmap");
                }
                if (m_by_imageFormat != sm_by_JIGL_IMAGE) { // if the working format isn't a jigl image, set the image
                    setImage(getJiglImage());
                }

                AlphaGrayImage thisagrimage = (AlphaGrayImage) ((getJiglImage())); // our image in native format
                thisagrimage.X();
                byte[][] s_thisData = thisagrimage.getData(); // array set pixel by pixel directly
                // get the alpha plane
                byte[][] s_thisAlpha = thisagrimage.getAlphaArray();
                if (abitmap.getImageDepth() == sm_by_BINARY) { // alpha grey on binary
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());

                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            byte by_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (by_otherPixel == 1) {
                                s_thisData[i_y][i_x] = 0;
                                // A binary pixel paints black and also sets the alpha plane, so
                                // the pixel counts as covered.
                                s_thisAlpha[i_y][i_x] = (byte) 1;
                            }
                        }
                        // for x
                    }
                    // for y
                } else { // alpha grey on alpha grey
                    // get the grey values and the alpha plane from the
                    // bitmap
                    AlphaGrayImage othergrimage = (AlphaGrayImage) (abitmap.getJiglImage());

                    byte[][] s_otherData = othergrimage.getData();
                    othergrimage.X();

                    byte[][] otherAlphaPlane = othergrimage.getAlphaArray();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            // if alpha set for other bitmap at this x, y
                            if (otherAlphaPlane[i_otherY][i_otherX] != 0) {
                                // Both grey value and alpha are copied from the other bitmap, so
                                // its alpha replaces ours rather than adding to it.
                                s_thisData[i_y][i_x] = s_otherData[i_otherY][i_otherX];
                                s_thisAlpha[i_y][i_x] = otherAlphaPlane[i_otherY][i_otherX];
                            }
                        }// for x
                    }// for y
                }// if abitmap is an alpha grey image

                // invalidate caches
                thisagrimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;
            }// if alpha grey
        }// switch
        // done!
    }// overlayBitmap()

    /**
     * overwrites the pixels of this bitmap that lie within the mask defined by binary_mask_bitmap with color
     * 
     */
    public void writePixelsInMask(Bitmap binary_mask_bitmap, Color color) {
        // PRE-CONDITION: this bitmap is of type aRGB
        // PRE-CONDITION: binary_mask_bitmap is of type BINARY
        // POST-CONDITION:this bitmap is written over with the color, color.
        if (m_by_imageDepth != 2) {
            DebugOutput.println("attempt to call writePixelsInMask on " + toString() +
                " which is not of type aRGB");
            return;
        }

        if (binary_mask_bitmap.getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("attempt to call writePixelsInMask on " + toString() +
                " with mask " +
                binary_mask_bitmap.toString() + " which is not of type Binary");
            return;
        }
        // 1. obtain the images for this and that
        AlphaColorImage2 aci2 = (AlphaColorImage2) this.getJiglImage();
        BinaryImage binary_mask_image = (BinaryImage) binary_mask_bitmap.getJiglImage();
        // The mask position is truncated toward zero by the int cast, not rounded.
        int x_offset = (int) (binary_mask_bitmap.getX());
        int y_offset = (int) (binary_mask_bitmap.getY());

        // 2. actually do the overwrite on the AlphaColorImage2
        int to_int_color = color.getRGB();
        // The colour goes in as a packed ARGB int from Color.getRGB, alpha included.
        aci2.writePixelsInMask(binary_mask_image, x_offset, y_offset, to_int_color);

        // 3. invalidate the Image object caches
        aci2.invalidateCachedAwtImageSource();
        this.resetCachedJiglAwtImage();
        this.flushImageCaches();
    }

    /**
     * Both bitmaps must hold AlphaColorImage2 data, or the casts throw ClassCastException. The
     * result is placed at a's position, and b is offset into a's coordinates.
     */
    public static Bitmap subtractBitmapFromBitmap(Bitmap bitmap_a, Bitmap bitmap_b) {
        // 1. obtain a handle on both bitmap images
        AlphaColorImage2 aci2_a = (AlphaColorImage2) bitmap_a.getJiglImage();
        AlphaColorImage2 aci2_b = (AlphaColorImage2) bitmap_b.getJiglImage();
        // 2. get the offset of b in a's coordinate system
        int x_offset = Fmath.round(bitmap_b.getX() - bitmap_a.getX());
        int y_offset = Fmath.round(bitmap_b.getY() - bitmap_a.getY());
        AlphaColorImage2 aci2_diff = AlphaColorImage2.subtractACI2FromACI2(aci2_a, aci2_b, x_offset, y_offset);
        Bitmap bitmap_diff = new Bitmap(aci2_diff, bitmap_a.getX(), bitmap_a.getY());
        return bitmap_diff;
    }

    /** return whether at least one pixel is set in both b1 and b2 at the same place **/
    public static boolean doBinaryBitmapsOverlap(Bitmap b1, Bitmap b2) {
        // A non-binary argument is logged and reported as no overlap. No exception is thrown.
        if (b1.getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b1.toString());
            return false;
        }
        if (b2.getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b2.toString());
            return false;
        }
        // OK, they're both Binary.
        // just do an OK job.  if they overlap, do the hard work.
        // first we figure out how they overlap.
        int b1_x_offset = Fmath.round(b1.getX());
        int b1_y_offset = Fmath.round(b1.getY());
        int b2_x_offset = Fmath.round(b2.getX());
        int b2_y_offset = Fmath.round(b2.getY());
        // now, draw bboxes.
        BoundingBox bbox1 = new BoundingBox(b1_x_offset, b1_y_offset, 
            b1_x_offset + b1.getWidth(), b1_y_offset + b1.getHeight());
        BoundingBox bbox2 = new BoundingBox(b2_x_offset, b2_y_offset,
            b2_x_offset + b2.getWidth(), b2_y_offset + b2.getHeight());

        BoundingBox bbox_intersect = 
            BoundingBox.intersectObjectsBoundingBoxes(bbox1, bbox2);
        // With no box overlap there can be no shared pixel, so the pixel scan is skipped.
        if (bbox_intersect == null) { // the bitmaps have no area of BBox intersection
            return false;
        }
        // retrieve the backing bitmaps
        byte[][] b1_data = b1.getBinaryBitmapData();
        byte[][] b2_data = b2.getBinaryBitmapData();
        int intersect_width = (int) bbox_intersect.getWidth();
        int intersect_height = (int) bbox_intersect.getHeight();
        byte[][] intersect_data = new byte[intersect_height][intersect_width];
        // do a mapping from (i,j) in bbox_intersect -> (x,y) in bitmap
        int x1_start;
        int x2_start;

        // Each bitmap's start index is how far its box begins before the other's. With b1 at x 10
        // and b2 at x 14, the scan starts at b1 column 4 and b2 column 0.
        if (b1_x_offset <= b2_x_offset) {
            x1_start = b2_x_offset - b1_x_offset;
            x2_start = 0;
        } else {
            x2_start = b1_x_offset - b2_x_offset;
            x1_start = 0;
        }

        int y1_start;
        int y2_start;

        if (b1_y_offset <= b2_y_offset) {
            y1_start = b2_y_offset - b1_y_offset;
            y2_start = 0;
        } else {
            y2_start = b1_y_offset - b2_y_offset;
            y1_start = 0;
        }
        // now we loop on x1, x2, y1, y2, iterating in parallel over the two
        // bitmaps in the space of bbox_intersect, and if we ever get a 1, 1,
        // in the same place in each bitmap in the space of bbox_intersect,
        // then we return true.
        for (int yi = 0, y1 = y1_start, y2 = y2_start;
            yi < intersect_height; yi++, y1++, y2++) {
            for (int xi = 0, x1 = x1_start, x2 = x2_start;
                xi < intersect_width; xi++, x1++, x2++) {
                if ((b1_data[y1][x1] == 1) && (b2_data[y2][x2] == 1)) {
                    // The scan stops at the first pixel set in both, so the cost depends on where
                    // that pixel falls.
                    return true; // we stop at first intersection!
                }
            }
        }
        // didn't find an intersection
        return false;
    }

    /**
     * given two binary bitmaps, return a binary bitmap that represents the binary AND of b1 and b2 (pixelwise).
     * this operation is commutative.
     */
    public static Bitmap intersectBinaryBitmaps(Bitmap b1, Bitmap b2) {
        // A non-binary argument gives null, not an empty bitmap.
        if (b1.getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b1.toString());
            return null;
        }
        if (b2.getImageDepth() != sm_by_BINARY) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b2.toString());
            return null;
        }
        // OK, they're both Binary.
        // just do an OK job.  if they overlap, do the hard work.
        // first we figure out how they overlap.
        int b1_x_offset = Fmath.round(b1.getX());
        int b1_y_offset = Fmath.round(b1.getY());
        int b2_x_offset = Fmath.round(b2.getX());
        int b2_y_offset = Fmath.round(b2.getY());
        // now, draw bboxes.
        BoundingBox bbox1 = new BoundingBox(b1_x_offset, b1_y_offset, b1_x_offset + b1.getWidth(),
            b1_y_offset +
            b1.getHeight());
        BoundingBox bbox2 = new BoundingBox(b2_x_offset, b2_y_offset, b2_x_offset + b2.getWidth(),
            b2_y_offset +
            b2.getHeight());
        BoundingBox bbox_intersect = BoundingBox.intersectObjectsBoundingBoxes(bbox1, bbox2);
        // Disjoint boxes give null. Overlapping boxes with no shared pixel still give an all-zero
        // bitmap of the overlap's size.
        if (bbox_intersect == null) { // the bitmaps have no area of BBox intersection
            return null;
        }
        // retrieve the backing bitmaps
        byte[][] b1_data = b1.getBinaryBitmapData();
        byte[][] b2_data = b2.getBinaryBitmapData();
        // allocate space for returning the new bitmap as binary byte[][]
        int intersect_width = (int) bbox_intersect.getWidth();
        int intersect_height = (int) bbox_intersect.getHeight();
        byte[][] intersect_data = new byte[intersect_height][intersect_width];
        // do a mapping from (i,j) in bbox_intersect -> (x,y) in bitmap
        int x1_start;
        int x2_start;

        if (b1_x_offset <= b2_x_offset) {
            x1_start = b2_x_offset - b1_x_offset;
            x2_start = 0;
        } else {
            x2_start = b1_x_offset - b2_x_offset;
            x1_start = 0;
        }

        int y1_start;
        int y2_start;

        // Same start mapping as for x. With b1 at y 20 and b2 at y 18, the scan starts at b1 row 0
        // and b2 row 2.
        if (b1_y_offset <= b2_y_offset) {
            y1_start = b2_y_offset - b1_y_offset;
            y2_start = 0;
        } else {
            y2_start = b1_y_offset - b2_y_offset;
            y1_start = 0;
        }
        // now we loop on x1, x2, y1, y2, iterating in parallel over the two
        // bitmaps in the space of bbox_intersect, and set a pixel wherever
        // both bitmaps have a 1 in the same place.
        for (int yi = 0, y1 = y1_start, y2 = y2_start;
            yi < intersect_height; yi++, y1++, y2++) {
            for (int xi = 0, x1 = x1_start, x2 = x2_start;
                xi < intersect_width; xi++, x1++, x2++) {
                if ((b1_data[y1][x1] == 1) && (b2_data[y2][x2] == 1)) {
                    intersect_data[yi][xi] = (byte) '\001';
                } else {
                    intersect_data[yi][xi] = (byte) '\000';
                }
            }
        }
        // after we finish setting the intersect_data, we must create a new
        // BinaryImage and a new Bitmap (with the bbox_intersect info), and 
        // RETURN it.
        BinaryImage new_jigl_image = new BinaryImage(intersect_width, intersect_height, intersect_data);
        // The result sits at the overlap's upper-left corner, so its pixels line up with both
        // sources.
        Bitmap intersect_bitmap = new Bitmap(new_jigl_image,
            bbox_intersect.getUL_X(),
            bbox_intersect.getUL_Y());
        return intersect_bitmap;
    }

    /**
     * The result holds two values: the median width first, then the median height.
     */
    public static float[] medianWidthHeight(Collection<Bitmap> bms) {
        float[] widths = new float[bms.size()];
        float[] heights = new float[bms.size()];
        int i = 0;
        for (Bitmap bm : bms) {
            widths[i] = bm.getWidth();
            heights[i] = bm.getHeight();
            i++;
        }
        return new float[] { Fmath.estimateMedian(widths), Fmath.estimateMedian(heights) };
    }

    public static Component sm_dummyComponent = null;

    public static Component getDummyComponent() {
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        // A headless environment throws before any component is made, so no component is ever
        // cached there.
        if (GraphicsEnvironment.isHeadless()) {
            throw new RuntimeException(new AWTException("headless environment"));
        }
        // The component is made once on first use and shared by every caller after that.
        if (sm_dummyComponent == null) {
            sm_dummyComponent = new DummyComponent();
        }
        return sm_dummyComponent;
    }

    // 1.1 runtimes get their own highlight alpha values
    static {
	String str_version = System.getProperty("java.version");
	// Runtimes whose version string starts with "1.1" use the first pair. All others, and a
	// missing property, use the second.
	if (str_version != null && str_version.startsWith("1.1")) {
	    sm_by_highlightTransparency = -33;
	    sm_by_mildHighlightTransparency = 47;
	} else {
	    sm_by_highlightTransparency = 95;
	    sm_by_mildHighlightTransparency = 31;
	}
    }

    /**
     * The transparency flag is cleared along with the producer so a rebuilt producer is not
     * treated as already filtered.
     */
    public void resetCachedJiglImageProducer() {
	this.b_cachedJiglAwtImageIsFilteredTransparent = false;
	this.m_cachedJiglImageProducer = null;
    }

    public void resetCachedJiglHighlightImageProducer() {
	this.m_cachedJiglHighlightImageProducer = null;
    }

    /**
     * Returns null for any image that is not a jigl BinaryImage, whatever m_by_imageDepth says.
     */
    public byte[][] getBinaryBitmapData() {
	Object imgObj = this.getImage();

	if(imgObj instanceof BinaryImage) {
	    return ((BinaryImage)imgObj).getData();
	} else {
	    DebugOutput.println("getData(): currently only handle bitmap with binary jigl image.");
	    return null;
	}
    }

    /**
     * Returns null unless the image is a jigl BinaryImage.
     */
    public byte[] getBinaryBitmapDataAs1d() {
	Object imgObj = this.getImage();

	if(imgObj instanceof BinaryImage) {
	    return ((BinaryImage)imgObj).getData1d(false);
	} else {
	    DebugOutput.println("getBinaryBitmapDataAs1d(): currently only handle bitmap with binary jigl image.");
	    return null;
	}
    }

    public int[][] getXYProj() {

	int height = this.getHeight();
	int width = this.getWidth();
	int[] xProj = new int[height]; // given height, vertical summing
	int[] yProj = new int[width]; // given width, horizontal summing

	int[][] xyProjs = new int[2][];
	xyProjs[0] = xProj;
	xyProjs[1] = yProj;

	int pixelvalue = 0;
	// Per-pixel depth checks mean an unsupported depth throws on the first pixel. An empty bitmap
	// returns empty arrays without throwing.
	for( int x=0; x<width; x++ ) {
	    for( int y=0; y<height; y++ ) {
		if (this.m_by_imageDepth == sm_by_GREY) {
		    pixelvalue = ((GrayImage2)getJiglImage()).get(x,y);
		} else if (this.m_by_imageDepth == sm_by_BINARY) {
		    // Binary 0 counts as 1 here. computeProjectionProfiles counts binary 1 instead, so the
		    // two give complementary binary profiles.
		    pixelvalue = 1 - (((BinaryImage)getJiglImage()).get(x,y)); // flip black and white for proj computation
		} else {
		    throw new RuntimeException ("orientation only available for gray or binary images");
		}

		// xProj is indexed by row (y) and yProj by column (x). This is the reverse of
		// computeProjectionProfiles.
		xProj[y] += pixelvalue;
		yProj[x] += pixelvalue;

	    }
	}

	return xyProjs;
    }

    public int[] getXProj() {
	return this.getXYProj()[0];
    }
    public int[] getYProj() {
	return this.getXYProj()[1];
    }

    /**
     * Covers the whole image, because the region's lower-right corner is inclusive.
     */
    public int[][] computeProjectionProfiles() {
	BoundingBox roi = new BoundingBox(0, 0, this.getWidth() - 1, this.getHeight() - 1);
	return(computeProjectionProfiles(roi));
    }

    public int[][] computeProjectionProfiles(BoundingBox roi) {

	int height = this.getHeight();
	int width = this.getWidth();
	// Here xProj is indexed by x and yProj by y.
	int[] xProj = new int[width]; // indexed by x
	int[] yProj = new int[height]; // indexed by y

	int[][] xyProjs = new int[2][];
	xyProjs[0] = xProj;
	xyProjs[1] = yProj;

	int pixel_value=0;
	int x_min = (int) roi.getUL_X();
	int y_min = (int) roi.getUL_Y();
	int x_max = (int) roi.getLR_X();
	int y_max = (int) roi.getLR_Y();

	// Both region corners are inclusive and must lie inside the image, or get(x,y) is asked for
	// pixels outside it.
	for( int x=x_min; x<=x_max; x++ ) {
	    for( int y=y_min; y<=y_max; y++ ) {
		if (this.m_by_imageDepth == sm_by_GREY) {
		    pixel_value = ((GrayImage2)getJiglImage()).get(x,y);
		    int proj_value = 255-pixel_value;
		    // not white-noise filtered
		    xProj[x] += pixel_value;
		    yProj[y] += pixel_value;
		} else if (this.m_by_imageDepth == sm_by_BINARY) {
		    // not white-noise filtered
		    // NOTE: ASSUME 0 -> background (EASY TO INVERT IF REQUIRED)
		    pixel_value = ((BinaryImage)getJiglImage()).get(x,y);
		    if(pixel_value == 1) {
			xProj[x]++; yProj[y]++;
		    }
		} else {
		    throw new RuntimeException ("orientation only available for gray or binary images");
		}
	    }
	}

	return xyProjs;
    }

    public int[][] getXYProj(int xPos, int yPos, int roi) {

	int height = this.getHeight();
	int width = this.getWidth();
	int[] xProj = new int[height]; // given height, vertical summing
	int[] yProj = new int[width]; // given width, horizontal summing

	int[][] xyProjs = new int[2][];
	xyProjs[0] = xProj;
	xyProjs[1] = yProj;

	int pixelvalue = 0;
	for( int x=0; x<width; x++ ) {
	    for( int y=0; y<height; y++ ) {
		// A pixel counts only when it is strictly within roi of (xPos, yPos) on both axes. roi of
		// 0 or less gives all-zero profiles.
		if( Math.abs(x-xPos) < roi && Math.abs(y-yPos) < roi ) {
		    if (this.m_by_imageDepth == sm_by_GREY) {
			pixelvalue = ((GrayImage2)getJiglImage()).get(x,y); // values are 0..255
		    } else if (this.m_by_imageDepth == sm_by_BINARY) {
			pixelvalue = 1 - (((BinaryImage)getJiglImage()).get(x,y)); // flip black and white for proj computation
		    } else {
			throw new RuntimeException ("orientation only available for gray or binary images");
		    }

		    xProj[y] += pixelvalue;
		    yProj[x] += pixelvalue;
		}
	    }
	}

		return( xyProjs );
    }

    public int[] getXProj(int xPos, int yPos, int roi) {
	return this.getXYProj(xPos, yPos, roi)[0];
    }
    public int[] getYProj(int xPos, int yPos, int roi) {
	return this.getXYProj(xPos, yPos, roi)[1];
    }

    public int getTextQor(double x, double y) {
	return(getTextQor(Fmath.round(x), Fmath.round(y)));
    }

    // 101 when the vertical-profile potential wins, 202 otherwise
    public int getTextQor(int xPos, int yPos) {
	int[] p = getTextQorPotential(xPos, yPos);
	if(p[0] > p[1]) {
	    return(Geometry.VERTICAL);
	} else {
	    return(Geometry.HORIZONTAL);
	}
    }

    /**
     * Returns {largest step in the smoothed column profile, largest step in the smoothed row
     * profile} near (xPos, yPos). It also overwrites m_xProj and m_yProj.
     */
    public int[] getTextQorPotential(int xPos, int yPos) {

		int window = 12, roi = 60;

		int height = this.getHeight();
		int width = this.getWidth();
		m_xProj = new int[height]; // given height, vertical summing
		m_yProj = new int[width]; // given width, horizontal summing

		int pixelvalue = 0;
		for( int x=0; x<width; x++ ) {
			for( int y=0; y<height; y++ ) {
			// Only pixels strictly within 59 of the position on both axes are summed. That is a
			// 119x119 square, clipped to the image.
			if( Math.abs(x-xPos) < roi && Math.abs(y-yPos) < roi ) {
				if (this.m_by_imageDepth == sm_by_GREY) {
				pixelvalue = 255 - ((GrayImage2)getJiglImage()).get(x,y); // flip black and white for proj computation
				} else if (this.m_by_imageDepth == sm_by_BINARY) {
				pixelvalue = ((BinaryImage)getJiglImage()).get(x,y);
				} else {
				throw new RuntimeException ("orientation only available for gray or binary images");
				}

				m_xProj[y] += pixelvalue;
				m_yProj[x] += pixelvalue;
			}
			}
		}

		int lpf = window / 2, max;

		int[] xProjSmooth = new int[height];
		int[] yProjSmooth = new int[width];

		// Max filter over 12 samples, x-6 to x+5. The first and last six entries stay 0.
		for( int x = lpf; x < width-lpf; x++ ) {
			max = 0;
			for( int i = -lpf; i < lpf; i++ ) {
			if( m_yProj[x+i] > max )
				max = m_yProj[x+i];
			}
			yProjSmooth[x] = max;
		}
		for( int y = lpf; y < height-lpf; y++ ) {
			max = 0;
			for( int j = -lpf; j < lpf; j++ ) {
			if( m_xProj[y+j] > max )
				max = m_xProj[y+j];
			}
			xProjSmooth[y] = max;
		}

		int[] xProjPeak = new int[height];
		int[] yProjPeak = new int[width];

		int yProjMinima = 0, xProjMinima = 0, diff;

		// Step size is the change between smoothed values 12 apart. Only steps whose two ends lie
		// within roi - lpf (54) of the position count toward the largest. If the bitmap is no
		// wider than the window, the loop is skipped and the result is 0.
		for( int x = 0; x < width-window; x++ ) {
			diff = Math.abs( yProjSmooth[x] - yProjSmooth[x+window] );
			yProjPeak[x] = diff;
			if( Math.abs(x-xPos) < roi-lpf && Math.abs(x-xPos+window) < roi-lpf && diff > yProjMinima )
				yProjMinima = diff;
		}

		for( int y = 0; y < height-window; y++ ) {
			diff = Math.abs( xProjSmooth[y] - xProjSmooth[y+window] );
			xProjPeak[y] = diff;
			if( Math.abs(y-yPos) < roi-lpf && Math.abs(y-yPos+window) < roi-lpf && diff > xProjMinima )
				xProjMinima = diff;
		}


		max = roi*2*255;

		System.err.println("*** confidence = "+(yProjMinima - xProjMinima));

		int[] result = new int[2];
		result[0] = yProjMinima; result[1] = xProjMinima;
		return(result);
    }

    /**
     * Ratio of the larger to the smaller principal second moment of the set pixels, so 1 means
     * round and larger values mean more elongated. With no set pixels the means are 0/0, giving
     * NaN.
     */
    public float eccentricity(int[] i_areaHolder) {

	if(m_by_imageDepth != sm_by_BINARY) {
	    throw new RuntimeException ("eccentricity only defined on BINARY bitmaps");
	}

	BinaryImage thisbinjiglimage = (BinaryImage) getJiglImage();

	int i_ourwidth = getWidth();
	int i_ourheight = getHeight();

	int i_area = 0;
	int i_sumX = 0, i_sumY = 0;
	float f_meanX = 0, f_meanY = 0;

	byte[][] thedata = thisbinjiglimage.getData(); // SLOW ...

	// one pixel high or wide: upsample by two in both directions
	if( i_ourheight == 1 || i_ourwidth == 1 ) {

	    i_ourheight *= 2;
	    i_ourwidth *= 2;

	    byte[][] newdata = new byte[i_ourheight][i_ourwidth];

	    for(int i_y = 0; i_y < i_ourheight; i_y++) {
		for(int i_x = 0; i_x < i_ourwidth; i_x++) {
		    newdata[i_y][i_x] = thedata[i_y/2][i_x/2];
		}
	    }

	    thedata = newdata;
	}

	for(int i_y = 0; i_y<i_ourheight; i_y++) {
	    for(int i_x = 0; i_x<i_ourwidth; i_x++) {
		if(thedata[i_y][i_x] == 1) {
		    i_area++;
		    i_sumX += i_x; i_sumY += i_y;
		}
	    }
	}

	f_meanX = (float) i_sumX / i_area;
	f_meanY = (float) i_sumY / i_area;

	if(i_areaHolder != null) {
	    // The area is the count after any upsampling, so a one-pixel-wide bitmap reports four
	    // times its real area.
	    i_areaHolder[0] = i_area; // side-effect required multi-return!!!
	}

	float f_diffX = 0, f_diffY = 0, f_M20 = 0, f_M02 = 0, f_M11 = 0;

	for(int i_y = 0; i_y<i_ourheight; i_y++) {
	    for(int i_x = 0; i_x<i_ourwidth; i_x++) {
		if(thedata[i_y][i_x] == 1) {
		    f_diffX = (float) i_x - f_meanX; f_diffY = (float) i_y - f_meanY;
		    f_M20 += f_diffX * f_diffX;
		    f_M02 += f_diffY * f_diffY;
		    f_M11 += f_diffX * f_diffY;
		}
	    }
	}

	float f_4m11squared = 4 * f_M11 * f_M11;
	float f_m20minusM02squared = (f_M20 - f_M02) * (f_M20 - f_M02);

	float f_sqroot = Fmath.sqrt( f_m20minusM02squared + f_4m11squared );
	float f_numerator = f_M20 + f_M02 + f_sqroot;
	float f_denominator = f_M20 + f_M02 - f_sqroot;

	// A straight line that is thicker than one pixel still gets a denominator near zero, so the
	// result can be very large or infinite.
	float f_eccentricity = f_numerator / f_denominator;

	return f_eccentricity;
    }

    @Override
    public void describe() {
	DebugOutput.println(this.toString() + " loc: (" + getX() + ", " + getY() + ") width: " + getWidth() + " height: " + getHeight() + " depth: " + getImageDepth() + " format: " + getImageFormat());
    }

    /**
     * -1 for any format other than AWT or JIGL. For an AWT image, -1 is also returned while its
     * height is not yet known.
     */
    public int getHeight() {
	switch(this.m_by_imageFormat) {
	case Bitmap.sm_by_AWT_IMAGE:
	{
	    Image im = (Image)m_o_image;
	    return( im.getHeight(null) ); // OK NOT SYNCED
	}
	case Bitmap.sm_by_JIGL_IMAGE:
	{
	    return ((jigl.image.Image)m_o_image).Y();
	}
	}
	return -1;
    }

    /**
     * -1 for any format other than AWT or JIGL. For an AWT image, -1 is also returned while its
     * width is not yet known.
     */
    public int getWidth() {
	switch(this.m_by_imageFormat) {
	    case Bitmap.sm_by_AWT_IMAGE:
	    {
		Image im = (Image)m_o_image;
		return( im.getWidth(null) ); // OK NOT SYNCED
	    }
	    case Bitmap.sm_by_JIGL_IMAGE:
	    {
		return ((jigl.image.Image)m_o_image).X();
	    }
	}
	return(-1);
    }

    public byte getImageKind() {
	return( m_by_imageDepth );
    }

    public byte getImageDepth() {
	return( m_by_imageDepth );
    }

    public byte getImageType() {
	return( m_by_imageFormat );
    }

    public byte getImageFormat() {
	return( m_by_imageFormat );
    }

    /** make it go away after a test or two
     */
    public Object getImage() {
	return m_o_image;
    }

    public synchronized float getX() {
	return m_f_x;
    }

    /**
     * Every position setter calls syncBox so m_bbox stays in step with m_f_x and m_f_y. Set both
     * coordinates through setXY or setLoc to sync once.
     */
    public synchronized void setX(float f_x) {
	m_f_x = f_x;
	syncBox();
    }

    public synchronized float getY() {
	return m_f_y;
    }

    public synchronized void setY(float f_y) {
	m_f_y = f_y;
	syncBox();
    }

    public synchronized void setXY(float f_x, float f_y) {
	m_f_x = f_x;
	m_f_y = f_y;
	syncBox();
    }

    public synchronized void setLoc(float f_x, float f_y) {
	m_f_x = f_x;
	m_f_y = f_y;
	syncBox();
    }

    @Override
    public void getDefaultPivotCenter(Point pivot) {
	m_bbox.getDefaultPivotCenter(pivot);
    }

    @Override
    public Point getDefaultPivotCenter() {
	return m_bbox.getDefaultPivotCenter();
    }

    public AlphaColorImage2 m_o_originalImageCache = null;

    /** graylevel */
    public static final byte sm_by_GREY = 1;
    /** no alpha */
    public static final byte sm_by_RGB = 2;

    /** graylevel with alpha */
    public static final byte sm_by_ALPHAGREY = 3;

    /** a black and white image */
    public static final byte sm_by_BINARY = 0;

    /** an image implemented by the old JavaSoft AWT version */
    public static final byte sm_by_AWT_IMAGE = 1;

    /** an image implemented by Maps */
    public static final byte sm_by_MAPS_MAP = 2;

    /** an image implemented by Jigl */
    public static final byte sm_by_JIGL_IMAGE = 3;


    static final long serialVersionUID = -7007259239309687543L;

}
