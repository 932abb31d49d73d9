/*
 * Console harness that turns a photographed page into a MultiImage of AWT images: main reads
 * image.jpg from the directory in argv[0], runs process_image_mbt and writes the cleaned result as
 * ocr-image.png in the same directory. Each process_image_mbt variant orients the bitmap upright,
 * deskews it, may upsample it, fills transparent pixels, then thresholds it at the given level
 * into cleaned. Before that fill, a copy is taken; the copy is intensity-inverted, given a
 * transparent background and thresholded into inverted. The variants differ in how they find skew,
 * when they upsample and, in the fourth, in cropping; the third also stores its intermediate
 * bitmaps in the static fields.
 */
package com.cymelia.parc.pda.geometry;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class BillTestImg {
    /**
     * Anonymous logger used only by process_image_mbt4 for its FINE-level messages; the other
     * methods print to System.out or DebugOutput.
     */
    static Logger ms_logger = Logger.getAnonymousLogger();
    public static Bitmap m_bitmap;
    public static Bitmap m_bitmap_e8;
    /**
     * Set by process_image_mbt3 to its deskewed bitmap; each call overwrites it.
     */
    public static Bitmap ms_ss_deskewed_bitmap;
    /**
     * Holds the copy that process_image_mbt3 takes of its deskewed bitmap before removing the
     * background.
     */
    public static Bitmap ms_b2;
    /**
     * Set by process_image_mbt3 right after deskewing; it is the same object as
     * ms_ss_deskewed_bitmap, because the two locals there alias each other.
     */
    public static Bitmap ms_ss_upright_bitmap;
    /**
     * Needs the directory as argv[0]; a missing argument ends in the catch, which only prints the
     * stack trace. It upsamples by 2 and thresholds at 200.
     */
    public static void main(String[] argv) {
	// One-element array, so a callee can hand a stop flag back by reference.
	boolean[] stop_passer = new boolean[1];
	try {
	    File dir = new File(argv[0]);
	    BufferedImage img = ImageIO.read(new File(dir, "image.jpg"));
	    MultiImage dataset = process_image_mbt(img, 200, 2, stop_passer);
	    ImageIO.write(dataset.cleaned, "PNG", new File(dir, "ocr-image.png"));
	} 
	catch (Exception x) { 
	    x.printStackTrace(System.err); 
	} 
    }
    /**
     * Result holder whose fields all start null; process_image_mbt2 leaves rotated null, and the
     * other variants fill all six. The _nb images are captured before thresholding, while cleaned
     * and inverted are thresholded.
     */
    public static class MultiImage { 
	public BufferedImage original = null;
	public BufferedImage rotated = null;
	public BufferedImage rotated_nb = null;
	public BufferedImage inverted = null;
	public BufferedImage inverted_nb = null;
	public BufferedImage cleaned = null;
    }
    // Repeatedly measures the skew angle and counts how often it falls below -0.0017.
    public static void testFindSkew(Bitmap b, int num_trials) {
	int count_0017 = 0;
	int count_8em4 = 0;
	// Starts far below zero, so the first printed gap equals i + 10000.
	int last_i = -10000;
	for(int i = 0; i < num_trials; i++) {
	    double skew_amount = Deskew.getSkewAngle(b);
	    // Prints only every tenth trial, that is trials 0, 10, 20 and so on.
	    if(i % 10 == 0) {
		System.out.println(i + "  skew_amount: " + skew_amount);
	    }
	    if(skew_amount < -0.0017) {
		count_0017++;
	    }
	    else {
		{
		    // Reached for any angle at or above -0.0017, positive ones included; prints the gap
		    // since the previous such trial and then records this trial as the last one.
		    DebugOutput.println("8em4!   " + i + " since last: " + (i - last_i));
		    count_8em4++;
		    last_i = i;
		}				
	    }
	}
	DebugOutput.println("count_0017: " + count_0017 + " count_8em4: " + count_8em4);
    }
    /**
     * Runs process_image_mbt num_trials times on the same image with main's settings (threshold
     * 200, upsample 2) and discards the results; the loop stops early once stop_passer[0] is true
     * after a run.
     */
    public static void repeatProcess(BufferedImage buffered_image, int num_trials) {
	boolean[] stop_passer = new boolean[1];
	for(int i = 0; i < num_trials; i++) {
	    DebugOutput.println(i + ":");
	    process_image_mbt(buffered_image, 200, 2, stop_passer);
	    if(stop_passer[0]){
		break;
	    }
	}
    }
    public static MultiImage process_image_mbt(BufferedImage input_image,
					       int threshold, int supersample,
					       boolean[] stop_passer) {
	MultiImage i = new MultiImage();
	i.original = input_image;
	Bitmap b;
	b = new Bitmap(new CColorImage(input_image));
	
	double[] deskew_amount_passer = new double[1];
	b.setImageProcessingType(Bitmap.STANDARD);
	b = Bitmap.orientUprightAndDeskew(b, 1);
	
	// rotated is captured before upsampling, so it is at the oriented image's scale, unlike the
	// outputs captured later.
	i.rotated = b.getAwtImage2();	
	if(supersample != 1) {
	    b = b.upsample(supersample);
	}
	// Copied before the transparent-pixel fill below, so the inverted branch starts from the same
	// deskewed, upsampled pixels and does its own fill.
	Bitmap b2 = b.copy();
	System.out.println("containsAnyTransparentPixels is " + ((AlphaColorImage2)b.getJiglImage()).containsAnyTransparentPixels());
	AlphaColorImage2 aci2 = (AlphaColorImage2)b.getJiglImage();
	// replace transparent pixels with opaque 0xFFFEFEFE
	if(aci2.containsAnyTransparentPixels()) {
	    aci2.setTransparentPixelsToValue(-65794);
	    b.setImage(aci2);
	}
	System.out.println("b.m_b_backgroundTransparent is " + b.m_b_backgroundTransparent);
	i.rotated_nb = b.getAwtImage2();
	b.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	i.cleaned = b.thresholdBitmap(threshold).getAwtImage2();
	// 1-bit inverted image: ///////////////////////////////////////////
	
	aci2 = (AlphaColorImage2)b2.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    // Same fill value as for b, applied to the copy before inverting.
	    aci2.setTransparentPixelsToValue(-65794);
	    b2.setImage(aci2);
	}

	// Inverts after the fill, so pixels that were transparent are inverted along with the rest.
	b2 = b2.invertIntensityValues();
	System.out.println("getImageDepth of inverted image is " + b2.getImageDepth());
	b2.setImageProcessingType(Bitmap.STANDARD);
	// Background removal follows inversion, under the STANDARD type set just above.
	b2.makeBackgroundTransparent();
	System.out.println("b2.m_b_backgroundTransparent is " + b2.m_b_backgroundTransparent);
	i.inverted_nb = b2.getAwtImage2();
	b2.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	i.inverted = b2.thresholdBitmap(threshold).getAwtImage2();
	
	return i;
    }
    /**
     * Rotates by 90 degrees based on connected-component aspect ratios, estimates skew iteratively
     * on the upright bitmap, always upsamples by supersample_amount, then rotates back. Unlike
     * process_image_mbt, it makes the background transparent before thresholding cleaned.
     */
    public static MultiImage process_image_mbt2(BufferedImage input_image,
						int threshold, 
						int supersample_amount) {
	MultiImage i = new MultiImage();
	i.original = input_image;
	Bitmap orig_bitmap;
	orig_bitmap = new Bitmap(new CColorImage(input_image));
	
	orig_bitmap.setImageProcessingType(Bitmap.STANDARD);
	Bitmap upright_bitmap = 
	    Bitmap.possiblyRotate90BasedOnCCAspectRatios(orig_bitmap);

	double deskew_amount = Deskew.getSkewAngleIteratively(upright_bitmap);
	Bitmap supersampled_bitmap = upright_bitmap.upsample(supersample_amount);
	// Negating the measured angle turns the bitmap back by the skew, about the default pivot
	// center; the angle was measured before upsampling.
	supersampled_bitmap.rotateNoSideEffect((float)- deskew_amount,
					       supersampled_bitmap.getDefaultPivotCenter());
	// Only a second name for the same bitmap; b2 below is the actual copy.
	Bitmap deskewed_supersampled_bitmap = supersampled_bitmap;
	Bitmap b2 = deskewed_supersampled_bitmap.copy();
	System.out.println("containsAnyTransparentPixels is " + ((AlphaColorImage2)deskewed_supersampled_bitmap.getJiglImage()).containsAnyTransparentPixels());
	AlphaColorImage2 aci2 = (AlphaColorImage2)deskewed_supersampled_bitmap.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    aci2.setTransparentPixelsToValue(-65794);
	    deskewed_supersampled_bitmap.setImage(aci2);
	}
	// Here the background is made transparent after the fill, so cleaned is thresholded from a
	// bitmap whose background is transparent.
	deskewed_supersampled_bitmap.makeBackgroundTransparent();
	System.out.println("deskewed_supersampled_bitmap.m_b_backgroundTransparent is " + deskewed_supersampled_bitmap.m_b_backgroundTransparent);
	i.rotated_nb = deskewed_supersampled_bitmap.getAwtImage2();
	deskewed_supersampled_bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	i.cleaned = deskewed_supersampled_bitmap.thresholdBitmap(threshold).getAwtImage2();
	
	// 1-bit inverted image: ///////////////////////////////////////////
	
	aci2 = (AlphaColorImage2)b2.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    aci2.setTransparentPixelsToValue(-65794);
	    b2.setImage(aci2);
	}
	b2 = b2.invertIntensityValues();
	System.out.println("getImageDepth of inverted image is " + b2.getImageDepth());
	b2.setImageProcessingType(Bitmap.STANDARD);
	b2.makeBackgroundTransparent();
	System.out.println("b2.m_b_backgroundTransparent is " + b2.m_b_backgroundTransparent);
	i.inverted_nb = b2.getAwtImage2();
	b2.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	i.inverted = b2.thresholdBitmap(threshold).getAwtImage2();
	
	return i;
    }
    /**
     * Finds character-size components once on the upright bitmap and uses them both for the skew
     * angle and for the mean character height. It displays intermediate bitmaps between steps and
     * stores them in the static fields.
     */
    public static MultiImage process_image_mbt3(BufferedImage input_image,
						int threshold, 
						int supersample_amount) {
	MultiImage mi = new MultiImage();
	mi.original = input_image;
	Bitmap orig_bitmap = new Bitmap(new CColorImage(input_image));
	float char_height_threshold_for_supersampling = 20;
	orig_bitmap.setImageProcessingType(Bitmap.STANDARD);

	Bitmap upright_bitmap = 
	    Bitmap.possiblyRotate90BasedOnCCAspectRatios(orig_bitmap);

	ArrayList<ConnectedFigure2> sf_cf2s = Bitmap.extractCharSizeCF2s(upright_bitmap);
	double skew_angle = Bitmap.determineSkewOnCharFilteredCCs(upright_bitmap, sf_cf2s);
	double average_height = BoundingBox.averageBoundingBoxesHeight(sf_cf2s);	
	Bitmap ss_upright_bitmap;
	// For example, a mean height of 14 gives a 2x bitmap, while a height of 20 or more keeps the
	// upright bitmap as it is.
	if(average_height < char_height_threshold_for_supersampling) {
	    DebugOutput.println("average char height is " + average_height +
				" so supersampling");
	    ss_upright_bitmap = upright_bitmap.upsample(2);
	}
	else {
	    ss_upright_bitmap = upright_bitmap;
	}

	DebugOutput.println("ss_upright_bitmap:");
	ss_upright_bitmap.view();

	// The photographic-white conditioning runs on the possibly upsampled bitmap before deskewing,
	// as it also does in process_image_mbt4.
	ss_upright_bitmap.conditionPhotographicWhite();

	DebugOutput.println("ss_upright_bitmap after condition photographic white:");
	ss_upright_bitmap.view();
	s.pause();

	// The skew was measured on the bitmap before any upsampling; the same angle is applied here.
	ss_upright_bitmap.rotateNoSideEffect((float)-skew_angle,
					       ss_upright_bitmap.getDefaultPivotCenter());
	mi.rotated = ss_upright_bitmap.getBufferedImage();
	ms_ss_upright_bitmap = ss_upright_bitmap;

	DebugOutput.println("ss_upright_bitmap after rotateNoSideEffect()");
	ss_upright_bitmap.view();
	s.pause();
	AlphaColorImage2 aci2 = (AlphaColorImage2)ss_upright_bitmap.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    // The main bitmap's transparent pixels become dark gray, while the inverted copy below
	    // gets the fixed value instead.
	    aci2.setTransparentPixelsToDarkGray();
	    ss_upright_bitmap.setImage(aci2);
	}
	DebugOutput.println("setTransparentPixelsToDarkGray()");
	ss_upright_bitmap.view();
	s.pause();

	Bitmap ss_deskewed_bitmap = ss_upright_bitmap;

	// Copy taken after the dark-gray fill and before background removal.
	Bitmap b2 = ss_deskewed_bitmap.copy();
	ms_b2 = b2;
	ss_deskewed_bitmap.makeBackgroundTransparent();
	ms_ss_deskewed_bitmap = ss_deskewed_bitmap;
	mi.rotated_nb = ss_deskewed_bitmap.getBufferedImage();
	System.out.println("ss_deskewed_bitmap.m_b_backgroundTransparent is " + ss_deskewed_bitmap.m_b_backgroundTransparent);
	mi.rotated_nb = ss_deskewed_bitmap.getAwtImage2();
	ss_deskewed_bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	mi.cleaned = ss_deskewed_bitmap.thresholdBitmap(threshold).getAwtImage2();
	
	// 1-bit inverted image: ///////////////////////////////////////////
	
	aci2 = (AlphaColorImage2)b2.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    aci2.setTransparentPixelsToValue(-65794);
	    b2.setImage(aci2);
	}
	b2 = b2.invertIntensityValues();
	System.out.println("getImageDepth of inverted image is " + b2.getImageDepth());
	b2.setImageProcessingType(Bitmap.STANDARD);
	b2.makeBackgroundTransparent();
	System.out.println("b2.m_b_backgroundTransparent is " + b2.m_b_backgroundTransparent);
	mi.inverted_nb = b2.getAwtImage2();
	b2.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	mi.inverted = b2.thresholdBitmap(threshold).getAwtImage2();
	
	return mi;
    }
    /**
     * Orients and deskews the image, then crops it to the union of the
     * character-size components plus a margin.
     */
    public static MultiImage process_image_mbt4(BufferedImage input_image,
						int threshold, 
						int supersample) {
	MultiImage i = new MultiImage();
	i.original = input_image;
	Bitmap b;
	b = new Bitmap(new CColorImage(input_image));
	float char_height_threshold_for_supersampling = 20;
	BoundingBox cropbox;

	b.setImageProcessingType(Bitmap.STANDARD);

	b = Bitmap.possiblyRotate90BasedOnCCAspectRatios(b);
	ArrayList<ConnectedFigure2> sf_cf2s = Bitmap.extractCharSizeCF2s(b);
	double skew_angle = Bitmap.determineSkewOnCharFilteredCCs(b, sf_cf2s);
	double average_height = BoundingBox.averageBoundingBoxesHeight(sf_cf2s);
	ms_logger.log(Level.FINE, "average character height is " + average_height);
	// Same 20-pixel rule as process_image_mbt3: a factor of 2 below it and no upsampling
	// otherwise.
	if(average_height < char_height_threshold_for_supersampling) {
	    ms_logger.log(Level.FINE, "   ... so supersampling by 2");
	    b = b.upsample(2);
	}
	b.conditionPhotographicWhite();

	ms_logger.log(Level.FINE, "deskewing by " + (-skew_angle));
	b.rotateNoSideEffect((float)-skew_angle,
					       b.getDefaultPivotCenter());
	// Components are extracted again because the first set's boxes lie in pre-rotation and
	// possibly pre-upsample coordinates.
	sf_cf2s = Bitmap.extractCharSizeCF2s(b);
	cropbox = BoundingBox.unionObjectsBoundingBoxes(sf_cf2s);
	// build in a 10-pixel margin
	{
	    float margin = 10;
	    // Each edge moves out by the margin but is clamped to the bitmap's own box, then pulled
	    // 1.5 inward. For example, a left edge at x 4 on a bitmap starting at 0 gives max(0, -6) +
	    // 1.5 = 1.5, and a right edge at 995 on a bitmap ending at 1000 gives min(1000, 1005) -
	    // 1.5 = 998.5.
	    cropbox.setBoundingBoxUpperLeftX(Fmath.max(b.getBoundingBoxUpperLeftX(), 
						       cropbox.getBoundingBoxUpperLeftX() - margin) + 1.5f);
	    cropbox.setBoundingBoxUpperLeftY(Fmath.max(b.getBoundingBoxUpperLeftY(), 
						       cropbox.getBoundingBoxUpperLeftY() - margin) + 1.5f);
	    cropbox.setBoundingBoxLowerRightX(Fmath.min(b.getBoundingBoxLowerRightX(), 
							cropbox.getBoundingBoxLowerRightX() + margin) - 1.5f);
	    cropbox.setBoundingBoxLowerRightY(Fmath.min(b.getBoundingBoxLowerRightY(), 
							cropbox.getBoundingBoxLowerRightY() + margin) - 1.5f);
	}
	// rotated and all later outputs come from the cropped region only.
	Bitmap cropped = b.copyRegion(cropbox);
	i.rotated = cropped.getAwtImage2();

	// b2 copies the crop before its fill and background removal, so the inverted branch fills and
	// inverts independently.
	Bitmap b2 = cropped.copy();
	AlphaColorImage2 aci2 = (AlphaColorImage2)cropped.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    aci2.setTransparentPixelsToDarkGray();
	    cropped.setImage(aci2);
	}
	cropped.makeBackgroundTransparent();
	// b now refers to the cropped bitmap, so cleaned matches the crop.
	b = cropped;
	
	i.rotated_nb = b.getAwtImage2();
	b.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);

	i.cleaned = b.thresholdBitmap(threshold).getAwtImage2();
	
	// 1-bit inverted image: ///////////////////////////////////////////

	// invert the intensity values, then make the background transparent.
	aci2 = (AlphaColorImage2)b2.getJiglImage();
	if(aci2.containsAnyTransparentPixels()) {
	    // Unlike the other variants, this one also fills the inverted copy with dark gray.
	    aci2.setTransparentPixelsToDarkGray();
	    b2.setImage(aci2);
	}
	b2 = b2.invertIntensityValues();
	ms_logger.log(Level.FINE, "getImageDepth of inverted image is " + b2.getImageDepth());
	b2.setImageProcessingType(Bitmap.STANDARD);
	b2.makeBackgroundTransparent();
	ms_logger.log(Level.FINE, "b2.m_b_backgroundTransparent is " + b2.m_b_backgroundTransparent);
	
	i.inverted_nb = b2.getAwtImage2();
	b2.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
	i.inverted = b2.thresholdBitmap(threshold).getAwtImage2();
	
	return i;
    }

} // BillTestImg
