package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Color;

import jigl.image.BinaryImage;

public class Bitmap extends GeometryDataObject implements IBoundingBox,
                                                          ICutCopy,
                                                           IStretch 
{
    
   
	public static int sm_i_highlightRadius = 2;
	static int sm_i_noJaggiesRadius = 0;
	/**
	 * This border is added on every side of the highlight image. It should stay at least
	 * sm_i_highlightRadius so the dilation fits inside it.
	 */
	static int sm_i_highlightPad = 4;
	static Color  highlightColor = Color.green;
	static byte sm_by_highlightTransparency;

    public int m_i_imageProcessingType;
    public static int sm_i_EXISTING_WHITE_THRESHOLD_VALUE;
    
    /**
     * This value is per instance, unlike the other thresholds. It is read only by processing type
     * 5 at color depth.
     */
    public int sm_i_SOLID_GRAPHICS_THRESHOLD_VALUE = 220;
    
    // Standard Processing 2 adjustable parameters
    public static float m_sp2_alpha;
    public static float m_sp2_lower_knee_frac;
    public static float m_sp2_upper_knee_frac;
    public static float m_sp2_non_noise_pixel_percentage;
    public static float m_sp2_uv_difference_threshold;
    public static float m_sp2_uv_lightness_ratio_threshold;
    public static float m_sp2_interpolation_filter_alpha;
    public static float m_sp2_contrast_boost_factor;
    public static float m_sp2_contrast_boost_gamma;
    public static int    m_sp2_sensitivity_threshold;
    public static boolean m_sp2_boost_hf_contrast;

    public static final FigureClassificationParameters ms_figure_classification_params;

    // m_by_imageFormat 3 means the image is held directly as a jigl image
    public byte m_by_imageFormat = -1;
    
    // image depths:
    //   0 = binary (BinaryImage)
    //   1 = 8-bit greyscale (GrayImage2)
    //   2 = color, including alpha channel (AlphaColorImage2)
    //   3 = 8-bit greyscale with alpha plane (AlphaGrayImage)
    public byte m_by_imageDepth = -1;

    public boolean m_b_backgroundTransparent = false;
    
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
    			case 1:
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = false;
    				break;
    			case 2: 
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			case 3:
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
    			case 0: // make white pixels transparent
    			{
    				// Reprocessing is skipped once any pixel is already transparent, so calling
    				// this again does not threshold an image twice.
    				if (!((AlphaColorImage2)jiglImage).containsAnyTransparentPixels())
    					((AlphaColorImage2)jiglImage).thresholdSetWhitePixelsTransparent();
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case 6:  
    			{
    				AlphaColorImage2 aci2 = standardProcessing1(0.05f, 4.0f, 1.0f, 0.8f);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case 1: // standard processing 2 with the adjustable parameters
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
    			case 4: 
    			{
    				AlphaColorImage2 aci2 = pastelProcessing1(0.05f, 2.0f, 0.5f, 0.92f, false);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case 5:
    			{
    				AlphaColorImage2 aci2 = solidGraphicsProcessing1(255, 255, 255, 0.05f, sm_i_SOLID_GRAPHICS_THRESHOLD_VALUE, false);
    				setImage(aci2, false);
    				m_b_backgroundTransparent = true;
    				break;
    			}
    			case 2:
    				setImage(jiglImage, false);
    				m_b_backgroundTransparent = true;
    				break;
    			case 3: // standard processing 2 with fixed parameters and sharpening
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
    		case 1:  
    		{
    			byte [] b = thresholdReturnMask();
    			((AlphaGrayImage)jiglImage).setAlphaOutsideMask(b, 0); 
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		}
    		case 2:
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		case 0: 
    			((AlphaGrayImage)jiglImage).setAlphaAboveThreshold(sm_i_EXISTING_WHITE_THRESHOLD_VALUE, 0);
    			setImage(jiglImage, false);
    			m_b_backgroundTransparent = true;
    			break;
    		case 3:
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
    
    public Object m_o_image;
    
    public Object m_o_highlight_image;
  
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
    	setImageProcessingType(0);
    	return thresholdBitmap();
    }
    
    
    public Bitmap simpleThresholdBitmap(int threshold_value)
    {
    	setImageProcessingType(0);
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
    	case 0:


    		by_1d_thresh = SaundThresh.thresholdByteArray(bytes_1d, threshold_value, width*height  );
    		
    		break;

    	case 1:

    		by_1d_thresh = SaundThresh.saundThreshGreyReturnMask(
    				bytes_1d, 
    				width, 
    				height, 
    				threshold_value, 
    				ms_figure_classification_params.ALPHA, 8);
    		break;


    	case 2:
    		// every pixel belongs to the mask
    		by_1d_thresh = new byte [len];
    		arrSetVal(by_1d_thresh, (byte)1);
    		
    		break;

    	case 3:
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
        if (m_by_imageFormat != 3)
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
        

        if (m_by_imageFormat != 3)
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
    	if (m_by_imageFormat != 3)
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
    	
    	if (m_by_imageFormat != 3)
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

} // Bitmap
