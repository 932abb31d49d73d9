package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Image;
import java.awt.image.renderable.ParameterBlock;
import java.util.Enumeration;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;

import jigl.image.BinaryImage;

public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch{
	
	//Bitmap data container; its kind is given by m_by_imageFormat
	public Object m_o_image;
	/**
	 * -1 means no format has been set; applySharpenBlurImage pairs 3 with an AlphaColorImage2 in
	 * m_o_image.
	 */
	public byte m_by_imageFormat = -1;
	
	//bounding box
	protected BoundingBox m_bbox = new BoundingBox();

	public boolean m_b_backgroundTransparent = false;

	public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;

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
	public static int[] ch;
	public static int[] ch1;
	public static int[] ch2;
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

		int[] hist = AlphaColorImage2.histogramContrastArrayValues(s,0,255);

		return hist;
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
		m_by_imageFormat = 3;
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

}
