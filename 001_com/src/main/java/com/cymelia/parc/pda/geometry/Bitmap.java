package com.cymelia.parc.pda.geometry;

import AlriNex.CColor;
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

import jigl.image.BinaryImage;

/**
 * Holds one image in m_o_image, whose type is given by m_by_imageFormat (1 = AWT Image, 3 = JIGL
 * image) and m_by_imageDepth. Every constructor except the DList one ends with a JIGL image, and
 * each calls syncBox after the image and location are set.
 */
public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch
{

public int m_i_imageProcessingType;
public static int sm_i_defaultImageProcessingType;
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
  if( image_depth == 0 )
    {
    BinaryImage binary_image = new BinaryImage( width, height );
    jigl_image = binary_image;
    }
  else if( image_depth == 1 )
    {
    GrayImage2 gi2 = new GrayImage2( width, height );
    jigl_image = gi2;
    }
  else if( image_depth == 3 )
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
      final int red   = Math.round( ((CColor) img.get( r, c )).red() );
      final int green = Math.round( ((CColor) img.get( r, c )).green() );
      final int blue  = Math.round( ((CColor) img.get( r, c )).blue() );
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
  m_by_imageFormat = 3;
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
  final Image jimage = comp.createImage( (int) Fmath.ceil( bbox.getWidth() ) + 1, (int) Fmath.ceil( bbox.getHeight() ) + 1 );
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
  m_by_imageDepth = 0;
  m_by_imageFormat = 1;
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

  final AlphaColorImage2 acimage = new AlphaColorImage2( (int) Fmath.ceil( bbox.getWidth() ) + 1, (int) Fmath.ceil( bbox.getHeight() ) + 1, true );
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
  m_by_imageFormat = 3;
  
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
  if( getImageDepth() == 0 )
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
  newBitmap.setBackgroundThresholdType( 0 );
  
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
    { m_by_imageDepth = 0; }
  else if( image instanceof AlphaGrayImage )
    { m_by_imageDepth = 3; }
  else if( image instanceof GrayImage2 )
    { m_by_imageDepth = 1; }
  else if( image instanceof AlphaColorImage2 )
    { m_by_imageDepth = 2; }
  else
    { throw( new RuntimeException( "Unsupported JIGL Image format" ) ); }

  m_by_imageFormat = 3;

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
    { m_by_imageDepth = 0; }
  else if( image instanceof AlphaGrayImage )
    { m_by_imageDepth = 3; }
  else if( image instanceof GrayImage2 )
    { m_by_imageDepth = 1; }
  else if( image instanceof AlphaColorImage2 )
    { m_by_imageDepth = 2; }
  else
    { throw( new RuntimeException( "Unsupported JIGL Image format" ) ); }

  m_by_imageFormat = 3;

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

  m_by_imageFormat = 1;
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
    case 1:
      return( (Image) m_o_image );

    case 3:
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
    case 3:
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
    case 1:
      imageToUse = (Image) m_o_image;
      break;

    case 3:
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

}
