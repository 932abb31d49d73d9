package com.cymelia.parc.pda.geometry;
import AlriNex.CColorImage;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.imageUtils.MatrixInt2D;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jigl.image.BinaryImage;

public class Bitmap
 extends GeometryDataObject
 implements IBoundingBox, ICutCopy, IStretch
{
    public Object m_o_highlight_image;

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


	
    /**
     * The cached image is transient, so it is null after deserialization and is rebuilt on demand.
     */
    public transient Image m_cachedJiglAwtImage = null;
    public boolean b_cachedJiglAwtImageIsFilteredTransparent = false;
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
    public static BasicStroke m_width2_stroke;
    public static final byte WHITE_PIXEL = 0;
    public static final byte BLACK_PIXEL = 1;
    public static final byte[][] TWO_BY_TWO_GRAMS;
    public static byte[] temp_cc_array;
    public static int[] m_cc_height_histogram;
    public static int[] m_cc_width_histogram;
    public static boolean sm_b_originalImageSerialization;
    public static final FigureClassificationParameters ms_figure_classification_params;
    static float backgroundFastThresh;

    // image processing / background threshold types
    public static final int SIMPLE_THRESHOLD = 0;
    public static final int STANDARD = 1;
    public static final int NO_PROCESSING = 2;
    public static final int EXISTING_WHITE = 3;
    public static final int PASTEL = 4;
    public static final int SOLID_GRAPHICS_PROCESSING1 = 5;
    public static final int STANDARD_PROCESSING1 = 6;
    public int m_i_imageProcessingType;
    public static int sm_i_defaultImageProcessingType;
    public static int sm_i_EXISTING_WHITE_THRESHOLD_VALUE;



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
        CurveArrayIterator iterator = (CurveArrayIterator)curve_array.elements();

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
                int dy = (int)Fmath.round(di * ratio);
                int x = x1 + dx,  y = y1 + dy;
                if (x >= x_offset && y >= y_offset && x < width && y < height)
                    byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
                di+= (float)1.0;
                dx+= sign_x;
            }
            // last point
            int dy = (int)Fmath.round(di * ratio);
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
                int dx = (int)Fmath.round(di * ratio);
                int x = x1 + dx,  y = y1 + dy;
                if (x >= x_offset && y >= y_offset && x < width && y < height)
                    byte_array[y-y_offset][x-x_offset] = BLACK_PIXEL;
                di+= (float)1.0;
                dy+= sign_y;
            }
            // last point
            int dx = (int)Fmath.round(di * ratio);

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
        if (getImageDepth() != 0) {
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
            i_xPoints[i] = (int)Fmath.round(aPoint.getXf() - x_offset);
            i_yPoints[i] = (int)Fmath.round(aPoint.getYf() - y_offset);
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
	
}
