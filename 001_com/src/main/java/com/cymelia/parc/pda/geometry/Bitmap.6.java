package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import java.awt.Image;

import jigl.image.BinaryImage;
import jigl.image.ROI;

/** A wrapper class for an Image.

 * Conventions for methods that return a modified image.
 * (1) Images shall remain WYSIWYG when possible.
 * (2) The Bitmap 'this' shall be used and side effected.
 * (3) The returned list shall represent one or more wysiwyg image manifestations (with accompanying bounding boxes).
 *
 * Where possible, bounding boxes of figures shall be minimalized after manifestation modification.
 */
 public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch{
	/**
	 * Shared by every Bitmap; getBinarizationThreshold reads its threshold from here.
	 */
	public static final FigureClassificationParameters ms_figure_classification_params;
	public int m_i_imageProcessingType;
	public static int sm_i_defaultImageProcessingType;
	/**
	 * Selects the branch in cutCopyAux. The default of -1 falls to the AlphaColorImage2 branch.
	 */
	public byte m_by_imageDepth = -1;
	/**
	 * Positions are floats and stay -1 until set. cutCopyAux can leave them at half-pixel values.
	 */
	protected float m_f_x = -1, m_f_y = -1; 
	public boolean m_b_backgroundTransparent = false;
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
        int i_usOffsetX = (int)Fmath.round(intersectionBox.getBoundingBoxUpperLeftX() - peripheryBox.getBoundingBoxUpperLeftX());
        // These are offsets from our box corner to the intersection corner, rounded to whole
        // pixels. With an intersection corner x of 12.5 and our corner at 10.5, the offset is 2.
        int i_usOffsetY = (int)Fmath.round(intersectionBox.getBoundingBoxUpperLeftY() - peripheryBox.getBoundingBoxUpperLeftY());
            
        // compute the offsets into the mask to the upperleft of the intersection box
        int i_maskOffsetX = (int)Fmath.round(intersectionBox.getBoundingBoxUpperLeftX() - bm_mask.getBoundingBoxUpperLeftX());
        int i_maskOffsetY = (int)Fmath.round(intersectionBox.getBoundingBoxUpperLeftY() - bm_mask.getBoundingBoxUpperLeftY());
    
        // The mask position is restored here because everything below uses only the integer
        // offsets already computed. From this point no return path leaves the mask moved.
        bm_mask.setX(bm_mask_x_storage);
        bm_mask.setY(bm_mask_y_storage);
    
        // get the width and height of the intersection box
        int i_width = (int)Fmath.round(intersectionBox.getWidth());
        int i_height = (int)Fmath.round(intersectionBox.getHeight());
    
        boolean b_madeAMod = false;
        // Min starts at the far edge and max at -1, so the first hit sets both. If nothing is hit,
        // b_madeAMod stays false and the method returns null.
        int i_resMinX = i_width;
        int i_resMinY = i_height;
        int i_resMaxX = -1;
        int i_resMaxY = -1;
        
        // switch on manifestation
        if(m_by_imageDepth == 0){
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
        else if(m_by_imageDepth == 3){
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
            jiglresultgr = (AlphaGrayImage)jiglresultgr.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX, i_resMaxY));
    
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
        else if(m_by_imageDepth == 1){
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
            jiglresultgr = (GrayImage2)jiglresultgr.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX, i_resMaxY));
    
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
        jiglresultc = (AlphaColorImage2)jiglresultc.copy(new ROI(i_resMinX, i_resMinY, i_resMaxX, i_resMaxY));
        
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
    
    // white threshold
    public static int blank_density;
    
    // radius for carving dialtion
    public static int m_carve_dilation_radius;
    
    public static Bitmap m_test_bitmap;
    
    public static MorphKernel mk_cross;
    public static MorphKernel mk_square;
    public static CorrKernel ck_square;
    
    public static boolean m_b_show_bitmap_processing_progress;
    
    public static AlphaColorImage2 aci2_study;
    
    public static float m_s_contrast_boost_factor;
    public static float m_s_send_color_average_toward_white_factor;
    
    public static int m_solid_graphics_processing_threshold;

    public static float m_sp2_alpha;
    public static float m_sp2_lower_knee_frac;
    public static float m_sp2_upper_knee_frac;
    public static float m_sp2_non_noise_pixel_percentage;
    public static float m_sp2_uv_difference_threshold;
    public static float m_sp2_uv_lightness_ratio_threshold;
    public static float m_sp2_interpolation_filter_alpha;
    public static float m_sp2_contrast_boost_factor;
    public static float m_sp2_contrast_boost_gamma;
    public static int m_sp2_sensitivity_threshold;
    public static boolean m_sp2_boost_hf_contrast;
    
    public static final float BIMODAL_INDEX_PROPORTION = 0.75f;
    
    public static boolean m_b_bypass_bimodal_image_detection;
    
    // compute some morhological classification image parameters
    public static int[] ch;
    public static int[] ch1;
    public static int[] ch2;
    public static int[] ch3;
    
    public int[] m_yProj;
    public int[] m_xProj;
    
    public Object m_o_image;
    public Object m_o_highlight_image;
  
  public void setStoreOriginalImage(boolean b_storeOriginalImage){
    m_b_storeOriginalImage_p = b_storeOriginalImage;
  }
}
