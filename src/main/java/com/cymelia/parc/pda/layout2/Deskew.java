package com.cymelia.parc.pda.layout2;

import com.lanbetix.layout.ctlines.ctlines;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.layout2.horndude.BilevelImage;
import com.cymelia.parc.pda.layout2.horndude.FindSkew;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jigl.image.BinaryImage;

/**
 * A collection of source-level routines for various image deskewing techniques.
 * 
 * In all cases, a Bitmap is deskewed (rotated) in place, so to speak. The rotation is skipped
 * when the computed skew angle does not exceed ms_skew_to_ignore.
 */
public class Deskew {

	// if the angle is less than this value, then nothing is done even if it shows a skew.
	// it is in radians.
	public static double ms_skew_to_ignore = 0.00017453292523928398; // about .00017 rad, or .01 deg


	public Deskew(){}

	public static void setSkewAmountToIgnore(double val) {ms_skew_to_ignore = val;}
	public static double getSkewAmountToIgnore() {return ms_skew_to_ignore;}

	/** 
	 * @return the negated skew angle, i.e. the rotation amount
	 */
	public static double deskew(Bitmap b) {return deskew(b,-.2f,.2f);} 
	public static double deskew(Bitmap b, BoundingBox roi) {return deskew(b,-.2f,.2f, roi);} 
	
	/**
	 * Rotates by the negated angle only when the angle exceeds ms_skew_to_ignore. The negated
	 * angle is returned even when no rotation was done.
	 */
	public static double deskew(Bitmap bitmap, float min_slope, float max_slope){
		
		double angle = getSkewAngle(bitmap,min_slope,max_slope,null); 			
		if (Math.abs(angle) > ms_skew_to_ignore) {
			bitmap.rotateNoSideEffect((float)-angle,bitmap.getDefaultPivotCenter());
			bitmap.resetCachedJiglAwtImage();
		}
		return -angle;
	}
	
	public static double deskew(Bitmap bitmap, float min_slope, float max_slope, BoundingBox roi){

		System.currentTimeMillis();		
		double angle = getSkewAngle(bitmap,min_slope,max_slope,roi); 			
		System.currentTimeMillis();
		if (Math.abs(angle) > ms_skew_to_ignore) {
			bitmap.rotateNoSideEffect((float)-angle,bitmap.getDefaultPivotCenter());
			bitmap.resetCachedJiglAwtImage();
		}
		System.currentTimeMillis();
		return -angle;
	}

	
	/**
	 * For the case of unknown directionality in the text of images or in a given image.
	 * Returns 0 if no rotation was done, otherwise the rotation amount applied.
	 */
	public static double deskewTest90(Bitmap b) {return deskewTest90(b,-.2f,.2f);} 
	public static double deskewTest90(Bitmap b, BoundingBox roi) {return deskewTest90(b,-.2f,.2f, roi);} 
	public static double deskewTest90(Bitmap bitmap, float min_slope, float max_slope){
		return deskewTest90(bitmap,min_slope,max_slope,null);		
	}
	
	public static double deskewTest90(Bitmap bitmap, float min_slope, float max_slope, BoundingBox roi){

		// compare the skew search strength of the upright and the 90-degree rotated image;
		// the orientation with the bigger strength wins
		double[] hough_max_passer = new double[1];		
		// The passer array is shared by both calls, so the upright strength must be read out
		// before the second call overwrites it.
		double angle_upright = getSkewAngle(bitmap,min_slope,max_slope,roi,hough_max_passer); 		
		double hough_max_upright = hough_max_passer[0];
		// The roi, if any, is applied to the rotated copy in that copy's own coordinates.
		Bitmap bitmap_r90 = bitmap.rotate90(0);
		double angle_r90 = getSkewAngle(bitmap_r90,min_slope,max_slope,roi,hough_max_passer); 
		double hough_max_rotated = hough_max_passer[0];		
		
		DebugOutput.println("hough_max_upright: "+Util.truncateDoubleString(hough_max_upright/1000000.,3)+"  hough_max_rotated: "+Util.truncateDoubleString(hough_max_rotated/1000000.,3));
		
		// On a tie the rotated orientation wins.
		if (hough_max_upright > hough_max_rotated) {
			if (Math.abs(angle_upright) > ms_skew_to_ignore){
				bitmap.rotateNoSideEffect((float)-angle_upright,bitmap.getDefaultPivotCenter());
				bitmap.resetCachedJiglAwtImage();
				return -angle_upright;
			}
		} else {
			if (Math.abs(angle_r90) > ms_skew_to_ignore){
				// A quarter turn (pi/2 as a float) is added because this skew was measured on the
				// rotate90 copy. If the winning skew is within ms_skew_to_ignore, only the quarter
				// turn is applied.
				angle_r90 += 1.5707963705062866; 
				bitmap.rotateNoSideEffect((float)-angle_r90,bitmap.getDefaultPivotCenter());
				bitmap.resetCachedJiglAwtImage();				
				return -angle_r90;
			}
			bitmap.rotateNoSideEffect((float)-1.5707963705062866,bitmap.getDefaultPivotCenter());
			bitmap.resetCachedJiglAwtImage();
			return -1.5707963705062866;
		}
				
		// if the upright one wins without going over the ms_skew_to_ignore amount, then no rotation done, and just 0 returned...
		return 0;
	}
	
	
	public static void deskew(BufferedImage bufimg){
		// convert to a Bitmap
		Bitmap bmp = Util.awtImageToBitmap(bufimg);
		deskew(bmp);
		// re-get the awt image from the deskewed bitmap
		drawIntoCallersImage(bmp.getAwtImage2(), bufimg);
  }

	/**
	 * Draws the deskewed image, centred, into the caller's image. Its background is transparent,
	 * so the caller's image is cleared to white first.
	 */
	private static void drawIntoCallersImage(BufferedImage deskewed, BufferedImage bufimg) {
		Graphics g = bufimg.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bufimg.getWidth(), bufimg.getHeight());
		g.drawImage(deskewed, (bufimg.getWidth()-deskewed.getWidth())/2, (bufimg.getHeight()-deskewed.getHeight())/2, null);
		g.dispose();
	}
	
	public static double getSkewAngleIteratively(Bitmap bitmap){				
		 return getSkewAngleIteratively(bitmap, -.2,.02,null,null);
	}

	/**
	 * Works on a copy, so orig_bitmap is never rotated. Returns the summed rotation amounts, which
	 * are negated skews, so the sign is opposite to getSkewAngle.
	 */
	public static double getSkewAngleIteratively(Bitmap orig_bitmap, double min_slope, double max_slope, BoundingBox roi, double[] hough_max_passer){	
		double cum_deskew_amount = 0;
		double threshold_skew_amount = .005;
		double this_deskew_amount;		
		int rotate_counter = 0;
		Bitmap deskewed_bitmap = orig_bitmap.copy();
		this_deskew_amount = deskew(deskewed_bitmap);
		cum_deskew_amount = this_deskew_amount;
		DebugOutput.println("this_deskew amount: "+this_deskew_amount);
		// Stops once a single pass rotates by no more than .005 rad, or after at most five passes
		// beyond the first.
		while (Fmath.abs(this_deskew_amount) > threshold_skew_amount && rotate_counter++ < 5) {			
			this_deskew_amount = deskew(deskewed_bitmap);
			cum_deskew_amount += this_deskew_amount;			
			DebugOutput.println("this_deskew amount: "+this_deskew_amount+"  cum_deskew amount: "+cum_deskew_amount);
		}
		return cum_deskew_amount;		
	}
	
	public static double getSkewAngle(Bitmap bitmap){
		return getSkewAngle(bitmap, -.2,.2,null,null);
	}
	
	public static double getSkewAngle(Bitmap bitmap, double min_slope, double max_slope, BoundingBox roi){
		return getSkewAngle(bitmap, min_slope, max_slope, roi, null);
	}
	
	public static double getSkewAngle(Bitmap bitmap, double min_slope, double max_slope, BoundingBox roi, double[] hough_max_passer) {

		Bitmap thresholded_bitmap; // to create bilevel image
		
		// A depth of 0 is taken to mean already bilevel, so thresholding is skipped.
		if (bitmap.getImageDepth() == Bitmap.sm_by_BINARY)
			thresholded_bitmap = bitmap;
		else
			thresholded_bitmap = bitmap.thresholdBitmap();
		
		// to bilevel image, need jigl image
		BinaryImage bi = (BinaryImage) thresholded_bitmap.getJiglImage();
		
		byte[][] byte_data;
		if (roi != null) {
			// The roi corners are truncated to int.
			byte_data = bi.getDataAs2dBytesTranspose(false,false,(int)roi.getUL_X(),(int)roi.getUL_Y(), (int)roi.getLR_X(),(int)roi.getLR_Y());
		} else			
			byte_data = bi.getDataAs2dBytesTranspose(false,false);
		
		BilevelImage bli = new BilevelImage (byte_data);	
		
		// skew search on the bilevel image; the result is in degrees
		if (hough_max_passer == null)
			hough_max_passer = new double[1];
		// The result is negated, so the returned angle is minus the found skew.
		double skew_angle_degrees = -FindSkew.findSkew(bli,hough_max_passer);
		double skew_angle_radians = Fmath.dToR(skew_angle_degrees);
		
		return skew_angle_radians;
	}	
	
	public static double getSkewAngle(Bitmap bitmap, double min_slope, double max_slope){
		return getSkewAngle(bitmap,min_slope,max_slope,null);
	} 
	
	
	// zip archive stuff...
	
	public static void deskewZipArchive(InputStream inputstream, OutputStream outputstream) throws IOException {
		// rebuild the same zipfile, but w/ deskewed images

		File temp = File.createTempFile("ppd",null);
		int bufsize = 4096;
		byte[] data = new byte[bufsize];
		int count;
		// The whole archive is built and finished in a temp file before any byte reaches
		// outputstream. outputstream is left open for the caller.
		try {
			FileOutputStream outf = new FileOutputStream(temp);
			try {
				deskewZipArchiveAux(inputstream,outf);
			} finally {
				outf.close();
			}
			// and copy it back into outputstream
			FileInputStream inf = new FileInputStream(temp);
			try {
				count = inf.read(data,0,bufsize);
				while (count != -1) {
					outputstream.write(data, 0, count); // write out to outputstream
					count = inf.read(data,0,bufsize); // get another batch of data
				}
			} finally {
				inf.close();
			}
		} finally {
			// clean up
			temp.delete();
		}
	}
	
	public static void deskewZipArchiveAux(InputStream inputstream, OutputStream outputstream) throws IOException {
		
		ZipOutputStream out = new ZipOutputStream(outputstream);
		ZipInputStream in = new ZipInputStream(inputstream);
		// Entries that ImageIO cannot decode (ImageIO.read returns null) are left out of the
		// rebuilt archive.
		ZipEntry zipentry = in.getNextEntry();
		double theta;
		BufferedImage bufferedImage, after;
		Bitmap bitmap;
		while (zipentry != null) {		
			bufferedImage = ImageIO.read(in);
			if (bufferedImage == null) {
				zipentry = in.getNextEntry();
				continue;
			}
			bitmap = Util.awtImageToBitmap(bufferedImage);
			theta = getSkewAngle(bitmap);
			if (Math.abs(theta) > ms_skew_to_ignore) {
				// The rotation is about the image centre. theta is used as is: an AffineTransform
				// angle turns the other way on screen from a Bitmap angle, so this matches the
				// Bitmap rotation by -theta.
				// With a null destination, filter creates a new image.
				AffineTransform tx = AffineTransform.getRotateInstance(theta, bufferedImage.getWidth()/2.0, bufferedImage.getHeight()/2.0);
				AffineTransformOp op = new
				AffineTransformOp(tx,AffineTransformOp.TYPE_BILINEAR);
				after = op.filter(bufferedImage,null);
			} else
				after = bufferedImage;
			// done deskew. write it.
			out.putNextEntry(new ZipEntry(zipentry.getName()));
			// Every entry is re-encoded as PNG, whatever its name.
			ImageIO.write(after, "PNG", out);
			// next one
			zipentry = in.getNextEntry();
		} // end while
		// finish writes the zip directory without closing the underlying stream.
		out.finish();
	} // end deskewZipArchiveAux


	///////////////////////////////////////////////////////////////////////////////
	// BOUNDING-BOX LINE METHODS -- see getSkewAngleBreuel.
	///////////////////////////////////////////////////////////////////////////////
	
	public static void deskewBreuel(Bitmap b) {deskewBreuel(b,-.2f,.2f);} 
	
	public static void deskewBreuel(Bitmap bitmap, float min_slope, float max_slope){
		
		short[][] boxes = getBoundingBoxes(bitmap);
		double angle = getSkewAngleBreuel(boxes,min_slope,max_slope);			
		// The cached images are reset even when no rotation happened.
		if (Math.abs(angle) > ms_skew_to_ignore)		
			bitmap.rotateNoSideEffect((float)-angle,bitmap.getDefaultPivotCenter());
		bitmap.resetCachedJiglAwtImage();
	}
	
	public static void deskewBreuel(BufferedImage bufimg){
		// convert to a Bitmap
		Bitmap bmp = Util.awtImageToBitmap(bufimg);
		deskewBreuel(bmp);
		// re-get the awt image from the deskewed bitmap
		drawIntoCallersImage(bmp.getAwtImage2(), bufimg);
  }
	
	public static double getSkewAngleBreuel(Bitmap bitmap){		
		return getSkewAngleBreuel(bitmap,-.2,.2);	
	}
	

	public static double getSkewAngleBreuel(Bitmap bitmap, double min_slope, double max_slope) {

		short[][] boxes = getBoundingBoxes(bitmap);
		
		return getSkewAngleBreuel(boxes,min_slope,max_slope);
		
	}
	
	private static short[][] getBoundingBoxes(Bitmap bitmap){

		// get connected figures to get their bb's in the format that ctlines wants
		ConnectedFigure2 cf2s[] = ConnectedFigure2.readoutFiguresContoursOnly(bitmap,false);
		// Each row is {ulx, uly, lrx, lry}, the layout ctlines takes. Coordinates above 32767 wrap
		// when cast to short.
		short[][] boxes =  new short[cf2s.length][];
		for (int i = 0; i < cf2s.length; i++) {
			boxes[i] = new short[4];
			boxes[i][0] = (short)cf2s[i].getBoundingBoxUpperLeftX();
			boxes[i][1] = (short)cf2s[i].getBoundingBoxUpperLeftY();
			boxes[i][2] = (short)cf2s[i].getBoundingBoxLowerRightX();
			boxes[i][3] = (short)cf2s[i].getBoundingBoxLowerRightY();			
		}
		return boxes;
	}

	// finds text lines through the boxes with ctlines and returns the negated median line angle
	private static double getSkewAngleBreuel(short[][] boxes, double min_slope, double max_slope){
		
		short[][] obstacles = new short[0][];
		double[][] lineparams;
		try {
			ctlines tbline_finder = new ctlines();
			tbline_finder.mmin = (float)min_slope;
			tbline_finder.mmax = (float)max_slope;
			lineparams = ctlines.lineparams(boxes, obstacles, true);						
		} catch(ArrayIndexOutOfBoundsException e) {
			return 0;
		}

		if (lineparams.length == 0)
			return 0.0;

		double[] angles = new double[lineparams.length];
		// for each line found, compute its angle
		for (int i = 0; i < lineparams.length; i++) {
			new LineSegment((float)lineparams[i][0],
																			(float)lineparams[i][1],
																			(float)lineparams[i][2],
																			(float)lineparams[i][3]);
			double x = lineparams[i][2] - lineparams[i][0];
			double y = lineparams[i][3] - lineparams[i][1];
			double angle = Math.atan2(y,x);
			angles[i] = angle;
		}
		Arrays.sort(angles);
		// For an even count the upper middle is taken. With 4 lines, angles[2] is used.
		double median = angles[angles.length/2];
		return -median;
	}
	
	/**
	 * This is the same temp-file rebuild as deskewZipArchive, but the angle comes from ctlines
	 * text lines.
	 */
	public static void deskewZipArchiveBreuel(InputStream inputstream, OutputStream outputstream) throws IOException {
		// rebuild the same zipfile, but w/ deskewed images

		File temp = File.createTempFile("ppd",null);
		int bufsize = 4096;
		byte[] data = new byte[bufsize];
		int count;
		try {
			FileOutputStream outf = new FileOutputStream(temp);
			try {
				deskewZipArchiveAuxBreuel(inputstream,outf);
			} finally {
				outf.close();
			}
			// and copy it back into outputstream
			FileInputStream inf = new FileInputStream(temp);
			try {
				count = inf.read(data,0,bufsize);
				while (count != -1) {
					outputstream.write(data, 0, count); // write out to outputstream
					count = inf.read(data,0,bufsize); // get another batch of data
				}
			} finally {
				inf.close();
			}
		} finally {
			// clean up
			temp.delete();
		}
	}
	

	public static void deskewZipArchiveAuxBreuel(InputStream inputstream, OutputStream outputstream) throws IOException {
		
		ZipOutputStream out = new ZipOutputStream(outputstream);
		ZipInputStream in = new ZipInputStream(inputstream);
		ZipEntry zipentry = in.getNextEntry();
		double theta;
		BufferedImage bufferedImage, after;
		Bitmap bitmap;
		while (zipentry != null) {		
			bufferedImage = ImageIO.read(in);
			if (bufferedImage == null) {
				zipentry = in.getNextEntry();
				continue;
			}
			bitmap = Util.awtImageToBitmap(bufferedImage);
			theta = getSkewAngleBreuel(bitmap);
			if (Math.abs(theta) > ms_skew_to_ignore) {
				AffineTransform tx = AffineTransform.getRotateInstance(theta, bufferedImage.getWidth()/2.0, bufferedImage.getHeight()/2.0);
				AffineTransformOp op = new
				AffineTransformOp(tx,AffineTransformOp.TYPE_BILINEAR);
				after = op.filter(bufferedImage,null);
			} else
				after = bufferedImage;
			// done deskew. write it.
			out.putNextEntry(new ZipEntry(zipentry.getName()));
			ImageIO.write(after, "PNG", out);
			// next one
			zipentry = in.getNextEntry();
		} // end while
		out.finish();
	} // end deskewZipArchiveAuxBreuel

	
}
