package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageProducer;

import jigl.image.BinaryImage;

/**
 * a Holder for an image, plus various other bitmapish attributes,
 * like how to display the thing etc. the Image can be an AWT image
 * a MAPS map or the JIGL image type.
 */
public class Bitmap
  extends GeometryDataObject
  implements IBoundingBox, ICutCopy, IStretch
{
    static byte sm_by_highlightTransparency;

    /** a less strong highlighter */
    static byte sm_by_mildHighlightTransparency;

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

    /** a stroke two units wide */
    public static BasicStroke m_width2_stroke =
        new BasicStroke(2.0f);

    public static final byte[][] TWO_BY_TWO_GRAMS = {
	{ 0, 0, 0, 1 },
	{ 0, 0, 1, 0 },
	{ 0, 0, 1, 1 },
	{ 0, 1, 0, 0 },
	{ 0, 1, 0, 1 },
	{ 0, 1, 1, 0 },
	{ 0, 1, 1, 1 },
	{ 1, 0, 0, 0 },
	{ 1, 0, 0, 1 },
	{ 1, 0, 1, 0 },
	{ 1, 0, 1, 1 },
	{ 1, 1, 0, 0 },
	{ 1, 1, 0, 1 },
	{ 1, 1, 1, 0 },
	{ 1, 1, 1, 1 } 
    };

    public static byte[] temp_cc_array=null;

    public static boolean sm_b_originalImageSerialization = true;

    public static final FigureClassificationParameters ms_figure_classification_params = new FigureClassificationParameters();

    static float backgroundFastThresh = .85f;

    public static int sm_i_defaultImageProcessingType = 1;
    public static int sm_i_EXISTING_WHITE_THRESHOLD_VALUE = 254;
    public static int blank_density = 5;
    public static int m_carve_dilation_radius = 2;
    public static MorphKernel mk_cross = MorphKernel.createCrossMorphKernel();
    public static MorphKernel mk_square = MorphKernel.createSquareMorphKernel();
    public static CorrKernel ck_square = CorrKernel.createSquareCorrKernel();
    public static boolean m_b_show_bitmap_processing_progress = false;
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

    public static boolean m_b_bypass_bimodal_image_detection = false;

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
	    byte[][] imgBytes = ((BinaryImage)imgObj).getData();
	    return imgBytes;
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
	    byte[] imgBytes = ((BinaryImage)imgObj).getData1d(false);
	    return imgBytes;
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

    public int m_xProj[], m_yProj[];

    public int getTextQor(double x, double y) {
	return(getTextQor((int) Fmath.round(x), (int) Fmath.round(y)));
    }

    // 101 when the vertical-profile potential wins, 202 otherwise
    public int getTextQor(int xPos, int yPos) {
	int[] p = getTextQorPotential(xPos, yPos);
	if(p[0] > p[1]) {
	    return(101);
	} else {
	    return(202);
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

    /**
     * Depth and format constants share numeric values (e.g. GREY and AWT_IMAGE are both 1), so
     * each field must be compared only with its own constants.
     */
    public byte m_by_imageFormat = -1, m_by_imageDepth = -1;

    /** make it go away after a test or two
     */
    public Object getImage() {
	return m_o_image;
    }

    public Object m_o_image;
    protected float m_f_x = -1.0f, m_f_y = -1.0f;

    /** this is kinda redundant, but for speed we lump the two into a
	BoundingBox */
    protected BoundingBox m_bbox = new BoundingBox();

    /** whether the background is transparent
     */
    public boolean m_b_backgroundTransparent = false;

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

    /** cached AWT renderings of the jigl image */
    public transient Image m_cachedJiglAwtImage = null;
    public transient Image m_cachedJiglHighlightAwtImage = null;

    public boolean b_cachedJiglAwtImageIsFilteredTransparent = false;

    public AlphaColorImage2 m_o_originalImageCache = null;

    protected transient ImageProducer m_cachedJiglImageProducer = null;
    protected transient ImageProducer m_cachedJiglHighlightImageProducer = null;

    public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;

    /**
     * how we get from the bitmap's initial app-going-in bitmap geometry to the
     * way it "is now". in the beginning, no transform is required.
     * a 3x2 matrix, for affine transformations.
     * this covers rotation, translation and scaling from base bitmap state.
     */
    public AffineTransform m_total_Transform = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);

    public int cwidth, cheight;

    public static Component sm_dummyComponent = null;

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
