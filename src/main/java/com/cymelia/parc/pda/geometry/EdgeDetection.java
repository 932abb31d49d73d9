/*
 * Turns a color, gray or binary bitmap into edge and ridge maps, and then into thinned curve
 * arrays, curvilinear objects or contour objects. The pixel stages pack each pixel into one byte:
 * a gradient or ridge magnitude in the upper six bits and a quantized orientation, 0 to 3, in the
 * low two bits. Non-max suppression reads those low bits, and the combining step compares only the
 * upper six. Byte maps are then inverted, thresholded into binary images, thinned, traced into
 * curve arrays shifted by the bitmap's x and y, filtered by length and broken at corners. A last
 * pass extends end tokens a few pixels through a painted grid and splits the curves they run into;
 * static fields hold the minimum length, the extension distance and the latest edge and ridge
 * bitmaps, shared by every caller.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ContourObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import jigl.image.BinaryImage;
import jigl.image.Image;

/**
 * Every field and method here is static; the class keeps no per-instance state.
 */
public class EdgeDetection
{
	
	/**
	 * Returns null when the bitmap's image is of none of the three supported types; otherwise
	 * posterizes a fresh color image through posterizeACI2 and wraps it in a new Bitmap.
	 */
	public static Bitmap	posterizeBitmap( Bitmap bitmap, int n_bins )
	{
	 	AlphaColorImage2 aci2 = getBitmapImageAsNewACI2( bitmap );
	 	if ( aci2 == null )
	 		return null;
	 	// Quantizing in place is fine here because aci2 was just built by getBitmapImageAsNewACI2
	 	// and is used by this method alone.
	 	posterizeACI2( aci2, n_bins, true );
	 	bitmap = new Bitmap( aci2, 0, 0 );
	 	return bitmap;
	}

	
	/**
	 * Builds an AlphaColorImage2 from whichever jigl image the bitmap holds: copy() of a color
	 * image, a color image from gray bytes, or one from binary bytes. Any other image type falls
	 * through every branch and null is returned.
	 */
	public static AlphaColorImage2	getBitmapImageAsNewACI2( Bitmap bitmap )
	{
		AlphaColorImage2 aci2 = null;
	
	 	Image jigl_image = bitmap.getJiglImage();
	 	int w = bitmap.getWidth();
	 	int h = bitmap.getHeight();
	 	if ( jigl_image instanceof AlphaColorImage2 )
	 	{
	 		AlphaColorImage2 bitmap_aci2 = (AlphaColorImage2) jigl_image;
	 		aci2 = (AlphaColorImage2) bitmap_aci2.copy();
	 	}
	 	else if ( jigl_image instanceof GrayImage2 )
	 	{
	 		GrayImage2 gi2 = (GrayImage2) jigl_image;
	 		byte [] gray_data = gi2.getDataAs1dBytes();
	 		aci2 = new AlphaColorImage2( gray_data, w, h );
	 	}
	 	else if ( jigl_image instanceof BinaryImage )
	 	{
	 		BinaryImage bi = (BinaryImage) jigl_image;
	 		byte [] binary_data = bi.getDataAs1dBytes(false,false);
	 		aci2 = AlphaColorImage2.createAlphaColorImage2FromBinaryBytes( binary_data, w, h,
	 													false );
	 	}
	 	return aci2;
	}
	
	/**
	 * Runs Quantize.quantizeImage on the int array from getData(), passing n_bins + 1 as its
	 * count. With b_in_place true the caller's image is the one quantized and returned; with
	 * false, the result of copy() is quantized and returned instead.
	 */
	public static AlphaColorImage2		posterizeACI2( AlphaColorImage2 aci2, int n_bins,
														boolean b_in_place )
	{
		AlphaColorImage2 aci2_to_posterize;
		if ( b_in_place )
			aci2_to_posterize = aci2;
		else
			aci2_to_posterize = (AlphaColorImage2) aci2.copy();
		
	
 		int[] pixels = aci2_to_posterize.getData();
 		Quantize.quantizeImage( pixels, n_bins + 1);
 		return aci2_to_posterize;
	}
	
	
	/**
	 * Computes a packed edge byte for each interior pixel. In four directions the two opposite
	 * neighbours are compared by the sum of absolute red, green and blue differences; the largest
	 * sum gives the magnitude and its direction index the orientation. Alpha bits are masked off
	 * and play no part.
	 */
	public static byte[]	detectRGBEdges( AlphaColorImage2 aci2 )
	{
		int width = aci2.getWidth();
		int wm1 = width - 1;
		int height = aci2.getHeight();
		int hm1 = height - 1;
		// A width or height below 3 leaves both loops empty, so an all-zero array of this size is
		// returned.
		int size = width * height;
		
		// threeByThreeSmooth runs on the copy() result, not on the image the caller passed in.
		aci2 = (AlphaColorImage2) aci2.copy();
		aci2.threeByThreeSmooth();
		int [] pixels = aci2.getData();
		
		// Java zero-fills the array, and the loops skip row 0, the last row and the first and last
		// columns, so those border bytes stay 0.
		byte [] res_array = new byte[size];
		
		for (int y=1;  y < hm1;  y++)
		{
			// p_index is column 1 of row y, pm1_index the same column one row up and pp1_index one
			// row down; all three step right together, so the diagonal neighbours are these
			// indices plus or minus 1.
			int p_index = y * width + 1;
			int pm1_index = p_index - width;
			int pp1_index = p_index + width;
			for (int x=1;  x < wm1;  x++)
			{
				// Order of magnitude of gradient (EMD) in 0 deg direction
				
				int p1 = pixels[pm1_index];
				int p2 = pixels[pp1_index];
				int r1 = ( p1 & 0x00ff0000 ) >> 16;
				int g1 = ( p1 & 0x0000ff00 ) >> 8;
				int b1 = ( p1 & 0x000000ff );
				int r2 = ( p2 & 0x00ff0000 ) >> 16;
				int g2 = ( p2 & 0x0000ff00 ) >> 8;
				int b2 = ( p2 & 0x000000ff );
				// Example: above (200,100,50) and below (100,100,80) give |100-200| + 0 + |80-50|
				// = 130 for direction 0.
				int emd_qor0 = Fmath.abs( r2 - r1 ) + Fmath.abs( g2 - g1 ) +
															Fmath.abs( b2 - b1 );
															
				// Order of magnitude of gradient (EMD) in 45 deg direction
				
				p1 = pixels[pm1_index-1];
				p2 = pixels[pp1_index+1];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
				int emd_qor1 = Fmath.abs( r2 - r1 ) + Fmath.abs( g2 - g1 ) +
															Fmath.abs( b2 - b1 );		

				// Order of magnitude of gradient (EMD) in 90 deg direction

				p1 = pixels[p_index-1];
				p2 = pixels[p_index+1];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
				int emd_qor2 = Fmath.abs( r2 - r1 ) + Fmath.abs( g2 - g1 ) +
															Fmath.abs( b2 - b1 );	

				// Order of magnitude of gradient (EMD) in 135 deg direction

				p1 = pixels[pm1_index+1];
				p2 = pixels[pp1_index-1];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
				int emd_qor3 = Fmath.abs( r2 - r1 ) + Fmath.abs( g2 - g1 ) +
															Fmath.abs( b2 - b1 );																								
				
				// pick max EMD as gradient magnitude, and its direction
				// as gradient quantized orientation (qor)
				
				int emd_max = Fmath.max( emd_qor0, Fmath.max( emd_qor1, Fmath.max( emd_qor2, emd_qor3 ) ) );
				int mag;
				int qor;
				if ( emd_max == emd_qor0 )
				{
					qor = 0;
					mag = emd_qor0;
				}
				else if ( emd_max == emd_qor1 )
				{
					qor = 1;
					mag = emd_qor1;
				}
				else if ( emd_max == emd_qor2 )
				{
					qor = 2;
					mag = emd_qor2;
				}
				else if ( emd_max == emd_qor3 )
				{
					qor = 3;
					mag = emd_qor3;
				}
				else
				{
				
					// shouldn't get here
				
					DebugOutput.println(" inconsistency in detectRGBEdges ");
					qor = 0;
					mag = 0;
				}
			
				// Integer division truncates, e.g. 130 becomes 43. The largest possible sum is 3 *
				// 255 = 765, which divides to 255, so mag stays within 0..255.
				mag /= 3;	// approx correction factor from EMD to gradient magnitude
				
				// Save mag and qor to 8 bit byte.
				
				mag = ( mag <= 255 ) ? mag : 255;
				// Packing clears mag's low two bits and puts the orientation there: 43 with
				// orientation 2 becomes 40 | 2 = 42. Stored magnitudes thus step by 4, and readers
				// mask with 0xfc to get them back.
				int val = ( mag & 0x0000fffc ) | ( qor & 0x00000003 ); 
				res_array[p_index] = (byte) ( val & 0xff );
				
				p_index++;
				pm1_index++;
				pp1_index++;
			}
		}
		
		return res_array;
	}
	
	
	/**
	 * Keeps a packed byte only where its magnitude is at least that of both neighbours along its
	 * own orientation, and writes 0 elsewhere. Orientations 0 to 3 use the same directions the
	 * detectors sampled: above/below, upper-left/lower-right, left/right, upper-right/lower-left.
	 * Kept bytes keep their orientation bits, so the output can go straight into
	 * combineREByteArrays. data must hold width * height bytes in row order.
	 */
	public static byte[]	nonMaxSuppression( byte[] data,  int width, int height )
	{
		int wm1 = width - 1;
		int hm1 = height - 1;
		int size = width * height;
		
		// Fresh zero-filled output: border and suppressed pixels read as 0, and the input array is
		// not written to.
		byte [] res_array = new byte[size];
		
		for (int y=1;  y < hm1;  y++)
		{
			int p_index = y * width + 1;
			int pm1_index = p_index - width;
			int pp1_index = p_index + width;
			for (int x=1;  x < wm1;  x++)
			{
				// The & 0xff turns the signed byte into 0..255 before it is split into magnitude
				// (upper six bits) and orientation (low two bits).
				int val = data[p_index] & 0x000000ff;
				int mag = val & 0x000000fc; 
				int qor = val & 0x00000003; 
		 
				byte d1;
				byte d2;

				// Picks the two neighbours on either side along the stored orientation; for
				// example qor 2 compares the left and right pixels.
				if ( qor == 0 )
				{
					d1 = data[pm1_index];
					d2 = data[pp1_index];
				}
				else if (qor == 1)
				{
					d1 = data[pm1_index-1];
					d2 = data[pp1_index+1];
				}
				else if (qor == 2)
				{
					d1 = data[p_index-1];
					d2 = data[p_index+1];
				}
				else if (qor == 3)
				{
					d1 = data[pm1_index+1];
					d2 = data[pp1_index-1];
				}
				else
				{
					// shouldn't get here

					DebugOutput.println(" inconsistency2 in detectRGBEdges, qor = " + qor );
					DebugOutput.println(" mag: " + mag + " " + (byte)( mag & 0x000000ff ) + 
									" qor: " + (byte)( qor & 0x000000ff ) + " val: " + val );
					s.pause();
					d1 = 0;
					d2 = 0;
				}
				
				// cut away the qor bits below mag
								
				int mag1 = d1 & 0x000000fc; 
				int mag2 = d2 & 0x000000fc;

				// The test uses >=, so equal neighbours do not suppress each other: a run of 40,
				// 40, 40 along the orientation keeps all three, while 36 between two 40s is
				// dropped.
				if (  ( mag >= mag1 )  &&  ( mag >= mag2 ) )
					res_array[p_index] = (byte) ( val & 0xff );
				
				p_index++;
				pm1_index++;
				pp1_index++;
			}
		}

		return res_array;
	}

	
	
	/**
	 * Converts the bitmap to color, runs the color binaryEdges on it and wraps the BinaryImage in
	 * a new Bitmap.
	 */
	public static Bitmap	binaryEdges( Bitmap bitmap, int threshold )
	{
		// Edge detection wants RGB data, translate from given bitmap.
	
		AlphaColorImage2 aci2 = getBitmapImageAsNewACI2( bitmap );
		
		BinaryImage bi = binaryEdges( aci2, threshold );
		Bitmap bitmap_ret = new Bitmap( bi, 0, 0 );
		
		return bitmap_ret;
	}
	
	
	
	
	/**
	 * Chains detectRGBEdges, nonMaxSuppression, grey inversion and thresholding. Non-max
	 * suppression runs on the bytes exactly as detectRGBEdges packed them, since it depends on
	 * their orientation bits. The inversion and threshold then work on edge_data2, which
	 * afterwards backs the returned BinaryImage.
	 */
	public static BinaryImage	binaryEdges( AlphaColorImage2 aci2, int threshold )
	{
		int width = aci2.getWidth();
		int height = aci2.getHeight();
		int size = width * height;
		byte [] edge_data = detectRGBEdges( aci2 );
		
		// Non-max suppression.
		
		byte [] edge_data2 = nonMaxSuppression( edge_data, width, height );
		
		// Invert grey values before thresholding.
		
		GrayImage2.invertGreyValuesInPlace( edge_data2 );
		
		// Threshold to make Binary Image.
			
		SaundThresh.thresholdByteArrayInPlace( edge_data2, threshold, size );
		
		BinaryImage bi = new BinaryImage( width, height, edge_data2 );

		return bi;
	}
	
	
	/**
	 * Binary edge map followed by MidCrack contour thinning with the argument 1000, returned as
	 * the Bitmap built by makeBitmap.
	 */
	public static Bitmap	thinnedBinaryEdges( Bitmap bitmap, int threshold )
	{
		Bitmap binary_bitmap = binaryEdges( bitmap, threshold );
		MidCrack midcrack = new MidCrack( binary_bitmap );
		
		// Make 1 pixel thin.
		
		midcrack.midCrackContourThin( 1000 );
		Bitmap thinned_binary_bitmap = midcrack.makeBitmap();
		
		return thinned_binary_bitmap;
	}
	
	/**
	 * Same as the two-argument form with a threshold of 230.
	 */
	public static DList	thinnedEdgeContoursFromRGBImage_dl( Bitmap rgb_bitmap )
	{
		return thinnedEdgeContoursFromRGBImage_dl( rgb_bitmap, 230 );
	}
	
	
	public static DList	thinnedEdgeContoursFromRGBImage_dl( Bitmap rgb_bitmap, int threshold )
	{
		
		Bitmap thinned_thresholded_edges = thinnedBinaryEdges( rgb_bitmap,  threshold );
		// The thresholded, thinned edge bitmap is traced into curve arrays by
		// VoronoiRidgeSegment.foregroundRidgesAsCAs_dl.
		DList cas = VoronoiRidgeSegment.foregroundRidgesAsCAs_dl( thinned_thresholded_edges );
		return cas;
	}
	
	


	///////////////////////////////////////////////////////////////////////////////////////
	// Code for detecting edges and ridges simultaneously.
	//////////////////////////////////////////////////////////////////////////////////////

	public static byte[][]	detectRGBRidgeEdges( AlphaColorImage2 aci2, int sample_spacing_r )
	{
		// Fills four packed byte maps in one pass: 0 positive edge, 1 negative edge, 2 positive
		// ridge, 3 negative ridge. Brightness is r + g + b, 0..765. A ridge compares the centre
		// with the pixels sample_spacing_r away on both sides in each direction; an edge compares
		// the two pixels sample_spacing_e away. No smoothing is done, and pixels within
		// sample_spacing_r of a border stay 0.
		int width = aci2.getWidth();
		int wmr = width - sample_spacing_r;
		int height = aci2.getHeight();
		int hmr = height - sample_spacing_r;
		int size = width * height;
		// With sample_spacing_r 2, as both callers pass, edges use the immediate neighbours and
		// ridges the pixels two away; a spacing of 1 would make both edge samples the centre
		// pixel, and every edge strength would be 0.
		int sample_spacing_e = sample_spacing_r - 1;
		
		int xtest = 160;
		int ytest = 190;		
				
		// The pixel array is only read here, never written.
		int [] pixels = aci2.getData();
		
		byte [][] res_array = new byte[4][];
		res_array[0] = new byte[size];
		res_array[1] = new byte[size];
		res_array[2] = new byte[size];
		res_array[3] = new byte[size];
				
		for (int y=sample_spacing_r;  y < hmr;  y++)
		{
			// pmr/ppr are the same column sample_spacing_r rows up and down, pme/ppe
			// sample_spacing_e rows up and down; adding or subtracting the spacing reaches the
			// diagonal samples, and all five indices move right together.
			int p_index = y * width + sample_spacing_r;
			int pmr_index = p_index - width * sample_spacing_r;
			int ppr_index = p_index + width * sample_spacing_r;
			int pme_index = p_index - width * sample_spacing_e;
			int ppe_index = p_index + width * sample_spacing_e;
			for (int x=sample_spacing_r;  x < wmr;  x++)
			{
				int pc = pixels[p_index];
				int rc = ( pc & 0x00ff0000 ) >> 16;
				int gc = ( pc & 0x0000ff00 ) >> 8;
				int bc = ( pc & 0x000000ff );
				int yc = rc + gc + bc;
				
				
				/////////////////////////////////////////////////
				//  test for ridges				
				/////////////////////////////////////////////////
				

				///////////////////////////////////////////////////////////////////
				// Ridge in 0 deg direction, i.e. 2*sample_spacing_r vertical
				//  ...   test for ridge starts with center "yc"
				///////////////////////////////////////////////////////////////////
				
				
				int p1 = pixels[pmr_index];
				int p2 = pixels[ppr_index];
				int r1 = ( p1 & 0x00ff0000 ) >> 16;
				int g1 = ( p1 & 0x0000ff00 ) >> 8;
				int b1 = ( p1 & 0x000000ff );
				int r2 = ( p2 & 0x00ff0000 ) >> 16;
				int g2 = ( p2 & 0x0000ff00 ) >> 8;
				int b2 = ( p2 & 0x000000ff );
								
				int y1 = r1+g1+b1;
				int y2 = r2+g2+b2;
				
				// A positive ridge needs the centre brighter than both samples, and its strength
				// is the smaller of the two rises; the negative form is the same for a darker
				// centre. Example: yc 600 with samples 300 and 450 gives min(300, 150) = 150
				// positive and 0 negative.
				int pos_ridge_strength0 = Fmath.min( Fmath.max( 0, yc - y1 ), Fmath.max( 0, yc - y2 ) );
				int neg_ridge_strength0 = Fmath.min( Fmath.max( 0, y1 - yc ), Fmath.max( 0, y2 - yc ) );				
				
				///////////////////////////////////////////////////////////////////////
				// Edge in 0 deg direction, i.e. 2*sample_spacing_e vertical
				///////////////////////////////////////////////////////////////
				
				
				p1 = pixels[pme_index];
				p2 = pixels[ppe_index];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				// Positive means brightness rises from the upper sample to the lower one; at most
				// one of the pair is non-zero.
				int edgep_strength0 = Fmath.max( 0, y2 - y1 );
				int edgen_strength0 = Fmath.max( 0, y1 - y2 );
	
				
				
				///////////////////////////////////////////////////////////////////
				// Ridge in 45 deg direction, i.e. 2 * sample_spacing_r diagonal
				//  ...   test for ridge starts with center "yc"
				///////////////////////////////////////////////////////////////////
				

				p1 = pixels[pmr_index-sample_spacing_r];
				// Subtracting sample_spacing_r once more moves the upper sample left, and adding
				// it moves the lower one right, giving the up-left/down-right diagonal.
				p2 = pixels[ppr_index+sample_spacing_r];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int pos_ridge_strength1 = Fmath.min( Fmath.max( 0, yc - y1 ), Fmath.max( 0, yc - y2 ) );
				int neg_ridge_strength1 = Fmath.min( Fmath.max( 0, y1 - yc ), Fmath.max( 0, y2 - yc ) );
					

				///////////////////////////////////////////////////////////////////////
				// Edge in 45 deg direction, i.e. sample_spacing_e diagonal
				///////////////////////////////////////////////////////////////
				
				
				p1 = pixels[pme_index-sample_spacing_e];
				p2 = pixels[ppe_index+sample_spacing_e];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int edgep_strength1 = Fmath.max( 0, y2 - y1 );
				int edgen_strength1 = Fmath.max( 0, y1 - y2 );


				///////////////////////////////////////////////////////////////////
				// Ridge in 90 deg direction, i.e. 2*sample_spacing_r to left & right
				//  ...  test for ridge starts with center "yc"
				///////////////////////////////////////////////////////////////////
				

				p1 = pixels[p_index-sample_spacing_r];
				p2 = pixels[p_index+sample_spacing_r];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int pos_ridge_strength2 = Fmath.min( Fmath.max( 0, yc - y1 ), Fmath.max( 0, yc - y2 ) );
				int neg_ridge_strength2 = Fmath.min( Fmath.max( 0, y1 - yc ), Fmath.max( 0, y2 - yc ) );
					

				///////////////////////////////////////////////////////////////////////
				// Edge in 90 deg direction, i.e. sample_spacing_e left & right
				///////////////////////////////////////////////////////////////
				
				
				p1 = pixels[p_index-sample_spacing_e];
				p2 = pixels[p_index+sample_spacing_e];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int edgep_strength2 = Fmath.max( 0, y2 - y1 );
				int edgen_strength2 = Fmath.max( 0, y1 - y2 );
				

				///////////////////////////////////////////////////////////////////
				// Ridge in 135 deg direction, i.e. 2 * sample_spacing_r diagonal
				//  ...   test for ridge starts with center "yc"
				///////////////////////////////////////////////////////////////////
				

				p1 = pixels[pmr_index+sample_spacing_r];
				p2 = pixels[ppr_index-sample_spacing_r];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int pos_ridge_strength3 = Fmath.min( Fmath.max( 0, yc - y1 ), Fmath.max( 0, yc - y2 ) );
				int neg_ridge_strength3 = Fmath.min( Fmath.max( 0, y1 - yc ), Fmath.max( 0, y2 - yc ) );
					

				///////////////////////////////////////////////////////////////////////
				// Edge in 135 deg direction, i.e. sample_spacing_e diagonal
				///////////////////////////////////////////////////////////////
				
				
				p1 = pixels[pme_index+sample_spacing_e];
				p2 = pixels[ppe_index-sample_spacing_e];
				r1 = ( p1 & 0x00ff0000 ) >> 16;
				g1 = ( p1 & 0x0000ff00 ) >> 8;
				b1 = ( p1 & 0x000000ff );
				r2 = ( p2 & 0x00ff0000 ) >> 16;
				g2 = ( p2 & 0x0000ff00 ) >> 8;
				b2 = ( p2 & 0x000000ff );
								
				y1 = r1+g1+b1;
				y2 = r2+g2+b2;
				
				int edgep_strength3 = Fmath.max( 0, y2 - y1 );
				int edgen_strength3 = Fmath.max( 0, y1 - y2 );
				

				// pick max strength and corresponding orientation (quantized into 4 bins)
				// as value and qor to return.
				
				int edgep_max = Fmath.max( edgep_strength0, Fmath.max( edgep_strength1, Fmath.max( edgep_strength2, edgep_strength3 ) ) );
				int edgen_max = Fmath.max( edgen_strength0, Fmath.max( edgen_strength1, Fmath.max( edgen_strength2, edgen_strength3 ) ) );				
				int pos_ridge_max = Fmath.max( pos_ridge_strength0, Fmath.max( pos_ridge_strength1, Fmath.max( pos_ridge_strength2, pos_ridge_strength3 ) ) );					
				int neg_ridge_max = Fmath.max( neg_ridge_strength0, Fmath.max( neg_ridge_strength1, Fmath.max( neg_ridge_strength2, neg_ridge_strength3 ) ) );

				
				/////////////////////////////////////////////////////
				// set best edge in qor, mag for return
				/////////////////////////////////////////////////////
				
				int edgep_qor;
				
				// Ties resolve in the order 0, 2, 1, 3, so among equal strengths the straight
				// directions 0 and 2 win over the diagonals; this differs from the order in
				// detectRGBEdges.
				if ( edgep_max == edgep_strength0 )
				{
					edgep_qor = 0;
				}
				else if ( edgep_max == edgep_strength2 )
				{
					edgep_qor = 2;
				}
				else if ( edgep_max == edgep_strength1 )
				{
					edgep_qor = 1;
				}
				else if ( edgep_max == edgep_strength3 )
				{
					edgep_qor = 3;
				}
				else
				{
					// shouldn't get here

					DebugOutput.println(" inconsistency in detectRGBEdgeps ");
					edgep_max = 0;
					edgep_qor = 0;
				}
				
				// Dividing by 6 maps the largest possible strength, 765, to 127, so each stored
				// byte stays within 0..127, the 255 cap is never reached, and the byte is
				// non-negative even as a signed Java byte. Example: 150 / 6 = 25, masked to 24,
				// with orientation 1 stored as 25.
				edgep_max /= 6;
				edgep_max = Fmath.min( edgep_max, 255 );
				int edgep_val = ( edgep_max & 0x000000fc ) | ( edgep_qor & 0x00000003 ); 
				res_array[0][p_index] = (byte) ( edgep_val & 0xff );				

								
				int edgen_qor;

				if ( edgen_max == edgen_strength0 )
				{
					edgen_qor = 0;
				}
				else if ( edgen_max == edgen_strength2 )
				{
					edgen_qor = 2;
				}
				else if ( edgen_max == edgen_strength1 )
				{
					edgen_qor = 1;
				}
				else if ( edgen_max == edgen_strength3 )
				{
					edgen_qor = 3;
				}
				else
				{
					// shouldn't get here

					DebugOutput.println(" inconsistency in detectRGBEdgens ");
					edgen_max = 0;
					edgen_qor = 0;
				}
								
				edgen_max /= 6;
				edgen_max = Fmath.min( edgen_max, 255 );
				int edgen_val = ( edgen_max & 0x000000fc ) | ( edgen_qor & 0x00000003 ); 
				res_array[1][p_index] = (byte) ( edgen_val & 0xff );				
								
				
				int pos_ridge_qor;
				
				if ( pos_ridge_max == pos_ridge_strength0 )
				{
					pos_ridge_qor = 0;
				}
				else if ( pos_ridge_max == pos_ridge_strength2 )
				{
					pos_ridge_qor = 2;
				}
				else if ( pos_ridge_max == pos_ridge_strength1 )
				{
					pos_ridge_qor = 1;
				}
				else if ( pos_ridge_max == pos_ridge_strength3 )
				{
					pos_ridge_qor = 3;
				}
				else
				{
					// shouldn't get here

					DebugOutput.println(" inconsistency in detectRGBPos_Ridges ");
					pos_ridge_max = 0;
					pos_ridge_qor = 0;
				}
				
				pos_ridge_max /= 6;
				pos_ridge_max = Fmath.min( pos_ridge_max, 255 );
				int pos_ridge_val = ( pos_ridge_max & 0x000000fc ) | ( pos_ridge_qor & 0x00000003 ); 
				res_array[2][p_index] = (byte) ( pos_ridge_val & 0xff );
				
				
				int neg_ridge_qor;

				if ( neg_ridge_max == neg_ridge_strength0 )
				{
					neg_ridge_qor = 0;
				}
				else if ( neg_ridge_max == neg_ridge_strength2 )
				{
					neg_ridge_qor = 2;
				}
				else if ( neg_ridge_max == neg_ridge_strength1 )
				{
					neg_ridge_qor = 1;
				}
				else if ( neg_ridge_max == neg_ridge_strength3 )
				{
					neg_ridge_qor = 3;
				}
				else
				{
					// shouldn't get here

					DebugOutput.println(" inconsistency in detectRGBNeg_Ridges ");
					neg_ridge_max = 0;
					neg_ridge_qor = 0;
				}

				neg_ridge_max /= 6;
				neg_ridge_max = Fmath.min( neg_ridge_max, 255 );
				int neg_ridge_val = ( neg_ridge_max & 0x000000fc ) | ( neg_ridge_qor & 0x00000003 ); 
				res_array[3][p_index] = (byte) ( neg_ridge_val & 0xff );
				
				
				// All five indices advance one column; each row restarts from indices recomputed
				// in the outer loop.
				p_index++;
				pmr_index++;
				ppr_index++;
				pme_index++;
				ppe_index++;
			}
		}
		
		return res_array;
	}
	
	
	
	/**
	 * Merges two packed maps pixel by pixel, leaving in edgesp whichever byte has the larger
	 * magnitude; on a tie the edgesp byte stays. Orientation bits travel with the winning byte.
	 * Only edgesp is written, and edgesn must be at least as long. Example: edgesp 41 (mag 40, qor
	 * 1) and edgesn 46 (mag 44, qor 2) leave 46.
	 */
	public static void	combineREByteArrays( byte[] edgesp, byte[] edgesn )
	{
		int size = edgesp.length;
		for ( int i=0; i < size; i++ )
		{
			int magp = edgesp[i] & 0x000000fc; 
			int magn = edgesn[i] & 0x000000fc;
			if ( magn > magp )
				edgesp[i] = edgesn[i];
		}
	}
	
	/**
	 * Clears a (2 * radius + 1)-wide square of edges around every pixel, at least radius from the
	 * borders, whose ridge byte exceeds threshold. The byte is compared signed and with its
	 * orientation bits: with threshold 50, 51 (magnitude 48, orientation 3) triggers while 48 does
	 * not. Centres keep radius from each border, so every cleared index lies inside the image;
	 * only edges is written.
	 */
	public static void	ridgesSuppressNearbyEdges( byte[] ridges, byte[] edges,
									int width, int height, int radius, int threshold )
	{
		int wmr = width - radius;
		int hmr = height - radius;
		
		for ( int y=radius; y < hmr; y++ )
		{
			int p_index = y * width + radius;
			for ( int x=radius; x < wmr;  x++ )
			{
				int ridge_val = ridges[p_index];
				if ( ridge_val > threshold )
				{
					int ystop = y + radius;
					int xstop = x + radius;
					for ( int yy = y - radius; yy <= ystop; yy++ )
					{
						for ( int xx = x - radius; xx <= xstop; xx++ )
						{
							edges[ yy * width + xx ] = 0;
						}
					}
				}
				p_index++;
			}
		}
	}
	
	public static int m_default_min_ca_length = 4;
	
	/**
	 * Set by both detectEdgesAndRidgesReturnCAs variants to the binary edge bitmap of their latest
	 * call, before thinning, and overwritten on each call.
	 */
	public static Bitmap m_edges_bitmap;
	/**
	 * Likewise holds the latest binary ridge bitmap, before thinning.
	 */
	public static Bitmap m_ridges_bitmap;
	
	
	/**
	 * Uses a threshold of 240.
	 */
	public static DList[]	detectEdgesAndRidgesReturnCAs( Bitmap bitmap )
	{
		return detectEdgesAndRidgesReturnCAs_dl( bitmap, 240 );
	}

	
	/**
	 * Takes binary edge and ridge bitmaps from detectEdgesAndRidgesB_dl, then for each: MidCrack
	 * thinning, junction detection, tracing into curve arrays, and translation by the bitmap's
	 * getX() and getY(). Both lists are then filtered by the current m_min_ca_length and broken at
	 * corners; element 0 of the result holds edges and element 1 ridges.
	 */
	public static DList[]	detectEdgesAndRidgesReturnCAs_dl( Bitmap bitmap, int threshold )
	{
		DList edges_and_ridges = detectEdgesAndRidgesB_dl( bitmap, threshold );
		// The DList holds the edge bitmap at position 0 and the ridge bitmap at 1, in the order
		// detectEdgesAndRidgesB_dl adds them.
		Bitmap edges_bitmap = (Bitmap) edges_and_ridges.at( 0 );
		m_edges_bitmap = edges_bitmap;

		MidCrack edges_mc = new MidCrack( edges_bitmap );
		edges_mc.midCrackContourThin( 1000 ); // make it 1-pixel;
		
		Bitmap thinned_edges_bitmap = edges_mc.makeBitmap();
		BinaryImage thinned_edges_bi = (BinaryImage) thinned_edges_bitmap.getJiglImage();
		BinaryImage junc_edges_bi = CurveArray.findJunctionsFast( thinned_edges_bi );
		DList thinned_edges_cas =
			CurveArray.accumulateCurveArraysFromThinnedBinaryImage( thinned_edges_bi, junc_edges_bi );
		Enumeration iterator = thinned_edges_cas.elements();
		while ( iterator.hasMoreElements() )
		{
			CurveArray ca = (CurveArray) iterator.nextElement();
			ca.translate( bitmap.getX(), bitmap.getY() );
		}
	
	
		Bitmap ridges_bitmap = (Bitmap) edges_and_ridges.at( 1 );
		m_ridges_bitmap = ridges_bitmap;
		
		MidCrack ridges_mc = new MidCrack( ridges_bitmap );
		ridges_mc.midCrackContourThin( 1000 ); // make it 1-pixel;
		
		Bitmap thinned_ridges_bitmap = ridges_mc.makeBitmap();
		BinaryImage thinned_ridges_bi = (BinaryImage) thinned_ridges_bitmap.getJiglImage();
		BinaryImage junc_ridges_bi = CurveArray.findJunctionsFast( thinned_ridges_bi );
		DList thinned_ridges_cas =
			CurveArray.accumulateCurveArraysFromThinnedBinaryImage( thinned_ridges_bi, junc_ridges_bi );
		iterator = thinned_ridges_cas.elements();
		while ( iterator.hasMoreElements() )
		{
			CurveArray ca = (CurveArray) iterator.nextElement();
			ca.translate( bitmap.getX(), bitmap.getY() );
		}
		
		DList[] res = new DList[2];
		
		// m_min_ca_length is read at call time, so an earlier setMinCALength call changes what is
		// kept here.
		DList edges2 = CurveArray.filterCurveArraysByLength( thinned_edges_cas, m_min_ca_length );
		DList edges3 = CurveStructure.breakUpCurveArraysAtCorners( edges2 );
		res[0] = edges3;
		
		DList ridges2 = CurveArray.filterCurveArraysByLength( thinned_ridges_cas, m_min_ca_length );
		DList ridges3 = CurveStructure.breakUpCurveArraysAtCorners( ridges2 );
		res[1] = ridges3;
		
		return res;
	}
	
	
	
	/**
	 * Same steps as detectEdgesAndRidgesReturnCAs_dl, except the length filter uses a fixed 4
	 * instead of m_min_ca_length.
	 */
	public static DList[]	detectEdgesAndRidgesReturnCAsOld_dl( Bitmap bitmap, int threshold )
	{
		DList edges_and_ridges = detectEdgesAndRidgesB_dl( bitmap, threshold );
		Bitmap edges_bitmap = (Bitmap) edges_and_ridges.at( 0 );
		m_edges_bitmap = edges_bitmap;

		MidCrack edges_mc = new MidCrack( edges_bitmap );
		edges_mc.midCrackContourThin( 1000 ); // make it 1-pixel;
		
		Bitmap thinned_edges_bitmap = edges_mc.makeBitmap();
		BinaryImage thinned_edges_bi = (BinaryImage) thinned_edges_bitmap.getJiglImage();
		BinaryImage junc_edges_bi = CurveArray.findJunctionsFast( thinned_edges_bi );
		DList thinned_edges_cas =
			CurveArray.accumulateCurveArraysFromThinnedBinaryImage( thinned_edges_bi, junc_edges_bi );
		Enumeration iterator = thinned_edges_cas.elements();
		while ( iterator.hasMoreElements() )
		{
			CurveArray ca = (CurveArray) iterator.nextElement();
			ca.translate( bitmap.getX(), bitmap.getY() );
		}
	
	
		Bitmap ridges_bitmap = (Bitmap) edges_and_ridges.at( 1 );
		m_ridges_bitmap = ridges_bitmap;
		
		MidCrack ridges_mc = new MidCrack( ridges_bitmap );
		ridges_mc.midCrackContourThin( 1000 ); // make it 1-pixel;
		
		Bitmap thinned_ridges_bitmap = ridges_mc.makeBitmap();
		BinaryImage thinned_ridges_bi = (BinaryImage) thinned_ridges_bitmap.getJiglImage();
		BinaryImage junc_ridges_bi = CurveArray.findJunctionsFast( thinned_ridges_bi );
		DList thinned_ridges_cas =
			CurveArray.accumulateCurveArraysFromThinnedBinaryImage( thinned_ridges_bi, junc_ridges_bi );
		iterator = thinned_ridges_cas.elements();
		while ( iterator.hasMoreElements() )
		{
			CurveArray ca = (CurveArray) iterator.nextElement();
			ca.translate( bitmap.getX(), bitmap.getY() );
		}
		
		DList[] res = new DList[2];
		
		DList edges2 = CurveArray.filterCurveArraysByLength( thinned_edges_cas, 4 );
		DList edges3 = CurveStructure.breakUpCurveArraysAtCorners( edges2 );
		res[0] = edges3;
		
		DList ridges2 = CurveArray.filterCurveArraysByLength( thinned_ridges_cas, 4 );
		DList ridges3 = CurveStructure.breakUpCurveArraysAtCorners( ridges2 );
		res[1] = ridges3;
		
		return res;
	}
	
	/**
	 * Thins a binary bitmap and traces it into curve arrays shifted by the bitmap's x and y.
	 * Returns null, after a debug message, when the bitmap does not hold a BinaryImage, so callers
	 * must be ready for null.
	 */
	public static DList	thinBitmapAndGatherCAs_dl( Bitmap binary_bitmap )
	{
		if ( ! ( binary_bitmap.getJiglImage() instanceof BinaryImage ) )
		{
			DebugOutput.println( "EdgeDetection.thinBitmapAndGatherCAs can only be called "
									+ "with a Binary Bitmap" );
			return null;
		}
		MidCrack mc = new MidCrack( binary_bitmap );
		mc.midCrackContourThin( 1000 ); // make it 1-pixel;
		
		Bitmap thinned_bitmap = mc.makeBitmap();
		BinaryImage thinned_bi = (BinaryImage) thinned_bitmap.getJiglImage();
		BinaryImage junc_bi = CurveArray.findJunctionsFast( thinned_bi );
		DList thinned_cas =
			CurveArray.accumulateCurveArraysFromThinnedBinaryImage( thinned_bi, junc_bi );
		Enumeration iterator = thinned_cas.elements();
		while ( iterator.hasMoreElements() )
		{
			CurveArray ca = (CurveArray) iterator.nextElement();
			ca.translate( binary_bitmap.getX(), binary_bitmap.getY() );
		}
		
		return thinned_cas;
	}


	
	/**
	 * Uses a threshold of 240.
	 */
	public static DList 	detectEdgesAndRidgesB_dl( Bitmap bitmap )
	{
		return detectEdgesAndRidgesB_dl( bitmap, 240 );
	}

	/**
	 * Returns a two-element DList, binary edge bitmap first and binary ridge bitmap second. Both
	 * gray maps from detectEdgesAndRidges are inverted and thresholded with the same threshold
	 * over w * h bytes.
	 */
	public static DList 	detectEdgesAndRidgesB_dl( Bitmap bitmap, int threshold )
	{
	 	int w = bitmap.getWidth();
	 	int h = bitmap.getHeight();	
		 
		DList res = new DList();
		
		AlphaColorImage2 aci2 = getBitmapImageAsNewACI2( bitmap );
		// Non-max suppression and the clearing of edges near ridges already happen inside
		// detectEdgesAndRidges, before the inversion and threshold below.
		GrayImage2[] edge_and_ridge_gi2s = detectEdgesAndRidges( aci2 );
		GrayImage2 edge_gi2 = edge_and_ridge_gi2s[0];
		GrayImage2 ridge_gi2 = edge_and_ridge_gi2s[1];
				
		edge_gi2.invertGreyValues();
		ridge_gi2.invertGreyValues();
		
		byte[] edge_mask = SaundThresh.thresholdByteArray( edge_gi2.getDataAs1dBytes(),
																threshold, w*h );
		byte[] ridge_mask = SaundThresh.thresholdByteArray( ridge_gi2.getDataAs1dBytes(),
																threshold, w*h );
		
		BinaryImage edge_bi = new BinaryImage( w, h, edge_mask );
		BinaryImage ridge_bi = new BinaryImage( w, h, ridge_mask );

		Bitmap edge_bitmap = new Bitmap( edge_bi, 0, 0 );
		Bitmap ridge_bitmap = new Bitmap( ridge_bi, 0, 0 );
		
		res.add( edge_bitmap );
		res.add( ridge_bitmap );
		
		return res;
	}


	/**
	 * Minimum curve-array length read by detectEdgesAndRidgesReturnCAs_dl and
	 * detectEdgesAndRidgesCombinedReturnShatteredCOs; 5 by default.
	 */
	public static int m_min_ca_length = 5;
	
	/**
	 * The field is static, so the new value applies to every later call.
	 */
	public static void setMinCALength( int val )
	{ m_min_ca_length = val; }	

		
	
	/**
	 * Defaults to no chain-code storage, with repair of joined stroke fragments turned on.
	 */
	public static ArrayList<CurvilinearObject>	foregroundRidgesAsRepairedAndShatteredCOs(
																		Bitmap bitmap )
	{
		return foregroundRidgesAsRepairedAndShatteredCOs(
														bitmap, false, true );
	}
	

	/**
	 * Same defaults, with the result converted to a DList by Util.arrayListToDList.
	 */
	public static DList	foregroundRidgesAsRepairedAndShatteredCOs_dl( Bitmap bitmap )
	{
		ArrayList<CurvilinearObject> cos = foregroundRidgesAsRepairedAndShatteredCOs(
														bitmap, false, true );
		DList cos_dl = Util.arrayListToDList( cos );
		return cos_dl;
	}
	
	
	/**
	 * Traces ridges of the thresholded bitmap's foreground into curve arrays, breaks them at
	 * corners, wraps them as curvilinear objects, optionally repairs joined stroke fragments, and
	 * shatters the result where extended ends meet other curves. The bitmap's width and height
	 * size the grid used for the shattering step.
	 */
	public static ArrayList<CurvilinearObject>	foregroundRidgesAsRepairedAndShatteredCOs(
																Bitmap bitmap,
																boolean
																	b_chaincode_storage,
																boolean
																	b_repair_joined_stroke_fragments )
	{
		Bitmap thresholded_bitmap = bitmap.thresholdBitmap();
		ArrayList<CurveArray> cas = VoronoiRidgeSegment.foregroundRidgesAsCAs(
																thresholded_bitmap,
																b_chaincode_storage );
		ArrayList<CurveArray> cas_broken = CurveStructure.breakUpCurveArraysAtCorners( cas );
		ArrayList<CurvilinearObject> cos = CurvilinearObject.casToCOs( cas_broken );
		ArrayList<CurvilinearObject> repaired_cos;
		if ( b_repair_joined_stroke_fragments )
			repaired_cos = CurvilinearObject.repairClearlyJoinedStrokeFragments( cos );
		else
			repaired_cos = cos;
		ArrayList<CurvilinearObject> shattered_cos = extendVirtualEndsShatterCOs(
																repaired_cos,
																bitmap.getWidth(),
																bitmap.getHeight() );
		return shattered_cos;
	}
	
	
	
	/**
	 * DList counterpart of the method above, going through the _dl variant of each step.
	 */
	public static DList	foregroundRidgesAsRepairedAndShatteredCOs_dl( Bitmap bitmap,
																boolean
																	b_chaincode_storage,
																boolean
																	b_repair_joined_stroke_fragments )
	{
		Bitmap thresholded_bitmap = bitmap.thresholdBitmap();
		DList cas = VoronoiRidgeSegment.foregroundRidgesAsCAs_dl( thresholded_bitmap,
																	b_chaincode_storage );
		DList cas_broken = CurveStructure.breakUpCurveArraysAtCorners( cas );
		DList cos = CurvilinearObject.casToCOs( cas_broken );
		DList repaired_cos;
		if ( b_repair_joined_stroke_fragments )
			repaired_cos = CurvilinearObject.repairClearlyJoinedStrokeFragments( cos );
		else
			repaired_cos = cos;
		
		DList shattered_cos = extendVirtualEndsShatterCOs_dl(
																repaired_cos,
																bitmap.getWidth(),
																bitmap.getHeight() );
		return shattered_cos;
	}
	
	
	
	/**
	 * Promotes the shattered curvilinear objects to contour objects, passing the source bitmap
	 * along.
	 */
	public static DList	detectEdgesAndRidgesCombinedReturnShatteredCTOs( Bitmap bitmap )
	{
		DList cos = detectEdgesAndRidgesCombinedReturnShatteredCOs( bitmap );
		DList ctos = ContourObject.promoteCurvilinearObjectsToContourObjects( cos, bitmap );
		return ctos;
	}
	
	
	
	/**
	 * The length filter runs twice, once on the raw traced curves and again after breaking at
	 * corners, because breaking splits curves into pieces that can fall below m_min_ca_length. The
	 * survivors become curvilinear objects whose ends are then extended to shatter other curves.
	 */
	public static DList	detectEdgesAndRidgesCombinedReturnShatteredCOs( Bitmap bitmap )
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		DList cas_raw = detectEdgesAndRidgesCombinedReturnCAs( bitmap );
		
		DList casf = CurveArray.filterCurveArraysByLength( cas_raw, m_min_ca_length );
		
		DList casb = CurveStructure.breakUpCurveArraysAtCorners( casf );
		DList casfb = CurveArray.filterCurveArraysByLength( casb, m_min_ca_length );
		
		DList cos_raw = CurvilinearObject.casToCOs( casfb );
		DList cos = extendVirtualEndsShatterCOs_dl( cos_raw, width, height );

		return cos;
	}
	
	
	
	/**
	 * Builds one combined gray map of edges and ridges, inverts it inside a Bitmap, applies a
	 * simple threshold at 240 and traces the thinned result into curve arrays.
	 */
	public static DList	detectEdgesAndRidgesCombinedReturnCAs( Bitmap bitmap )
	{
		AlphaColorImage2 aci2 = getBitmapImageAsNewACI2( bitmap );
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
				
		GrayImage2 gi2_edges_and_ridges_combined = detectEdgesAndRidgesCombined( aci2 );

		Bitmap bm_edges_and_ridges_combined = new Bitmap( gi2_edges_and_ridges_combined, 0, 0 );
		bm_edges_and_ridges_combined.invertGreyBitmapValuesInPlace();
		
		bm_edges_and_ridges_combined.setImageProcessingType( Bitmap.SIMPLE_THRESHOLD );
		Bitmap bm_edges_and_ridges_combined_thresholded = bm_edges_and_ridges_combined.thresholdBitmap(
																240 );
		
		// thinBitmapAndGatherCAs_dl returns null unless the thresholded bitmap holds a
		// BinaryImage.
		DList cas_raw = thinBitmapAndGatherCAs_dl( bm_edges_and_ridges_combined_thresholded );

		return cas_raw;
	}
	
	
	/**
	 * Without non-max suppression, folds the four maps from detectRGBRidgeEdges into one by the
	 * larger-magnitude rule: positive with negative edges, positive with negative ridges, then
	 * edges with ridges. Each combine writes into its first argument, so the positive-edge array
	 * ends up holding the result, and ties keep that first byte.
	 */
	public static GrayImage2	detectEdgesAndRidgesCombined( AlphaColorImage2 aci2 )
	{
		int width = aci2.getWidth();
		int height = aci2.getHeight();
		
		byte[][] edges_and_ridges_raw = detectRGBRidgeEdges( aci2, 2 );
		
		byte[] edgesp_raw = edges_and_ridges_raw[0];
		byte[] edgesn_raw = edges_and_ridges_raw[1];
		byte[] ridgesp_raw = edges_and_ridges_raw[2];
		byte[] ridgesn_raw = edges_and_ridges_raw[3];
		combineREByteArrays( edgesp_raw, edgesn_raw );
		byte[] edges_combined = edgesp_raw;
		combineREByteArrays( ridgesp_raw, ridgesn_raw );
		byte[] ridges_combined = ridgesp_raw;
		
		combineREByteArrays( edges_combined, ridges_combined );
		
		byte[] edges_and_ridges_combined = edges_combined;
		
		return new GrayImage2( width, height, edges_and_ridges_combined );
	}
	
	
	

	
	/**
	 * Returns edges at index 0 and ridges at index 1. Each of the four raw maps gets non-max
	 * suppression; edges then lose every pixel in a 5x5 square around any combined raw ridge byte
	 * above 50, while ridges come from their own suppressed maps. Since suppression only zeroes
	 * bytes, the raw ridge mask covers at least as many pixels as a suppressed one would.
	 */
	public static GrayImage2[]	detectEdgesAndRidges( AlphaColorImage2 aci2 )
	{
		int width = aci2.getWidth();
		int height = aci2.getHeight();
		
		byte[][] edges_and_ridges_raw = detectRGBRidgeEdges( aci2, 2 );
		
		byte[] edgesp_raw = edges_and_ridges_raw[0];
		byte[] edgesn_raw = edges_and_ridges_raw[1];
		byte[] ridgesp_raw = edges_and_ridges_raw[2];
		byte[] ridgesn_raw = edges_and_ridges_raw[3];
		
		byte[] edgesp_nonmax = nonMaxSuppression( edgesp_raw, width, height );
		byte[] edgesn_nonmax = nonMaxSuppression( edgesn_raw, width, height );
		byte[] ridgesp_nonmax = nonMaxSuppression( ridgesp_raw, width, height );
		byte[] ridgesn_nonmax = nonMaxSuppression( ridgesn_raw, width, height );
		
		
		combineREByteArrays( edgesp_nonmax, edgesn_nonmax );
		byte[] edges_nonmax_combined = edgesp_nonmax;
		edgesp_nonmax = null;
		
		// This combine comes after the four nonMaxSuppression calls, which already read
		// ridgesp_raw; it overwrites that array, while the suppressed arrays are separate and
		// unaffected.
		combineREByteArrays( ridgesp_raw, ridgesn_raw );
		byte[] ridges_raw_combined = ridgesp_raw;
		ridgesp_raw = null;
		
		ridgesSuppressNearbyEdges( ridges_raw_combined, edges_nonmax_combined,
									width, height, 2, 50 );
		
		byte[] edges_nonmax_combined_suppressed_by_nearby_ridges = edges_nonmax_combined;
		edges_nonmax_combined = null;
		
		combineREByteArrays( ridgesp_nonmax, ridgesn_nonmax );
		byte[] ridges_nonmax_combined = ridgesp_nonmax;
		ridgesp_nonmax = null;
		
		GrayImage2[] result = new GrayImage2[ 2 ];
		result[0] = new GrayImage2( width, height, edges_nonmax_combined_suppressed_by_nearby_ridges );
		result[1] = new GrayImage2( width, height, ridges_nonmax_combined );
		return result;
	}

	
	
	
	// Extends the end tokens of the given COs a short distance along their orientation,
	// looking for intersections with other parts of the cos, and breaks the hit cos up
	// at the intersections into new segments.
	
	public static int m_extension_distance = 10;
	
	/**
	 * Works on a clone of the list, though each curve array's temp storage is set to its object.
	 * Every curve is painted into a width-by-height grid indexed [x][y] and both end tokens of
	 * every object are collected. Each end token is then marched along its orientation; on hitting
	 * a curve far enough from that curve's ends, the curve is split there, the grid is repainted
	 * with the halves and the owning object is replaced by two new ones.
	 */
	public static ArrayList<CurvilinearObject>	extendVirtualEndsShatterCOs(
																	ArrayList<CurvilinearObject> cos,
																	int width, int height )
	{
		int index = 0;
		CurveArray[] broadside_ca_passer = new CurveArray[1];
		
		int n_cos = cos.size();
		
		cos = (ArrayList<CurvilinearObject>) cos.clone();
		
		GeometryDataObject[][] cas_painted_into_2d_array = new GeometryDataObject[width][height];
		
		// End tokens are gathered once, before any split, so objects created below never have
		// their own ends extended.
		ArrayList<SimpleEndToken> sets = new ArrayList <SimpleEndToken> ();
		
		CurveArray[] ca_array = new CurveArray[ n_cos ];
		CurvilinearObject[] co_array = new CurvilinearObject[ n_cos ];
		DList[]	ca_breakup_point_array = new DList[ n_cos ];
		ArrayList<CurveArray> ca_list = new ArrayList<CurveArray>();
		
		// Extract cas and endpoints from COs, and also paint the cas into a 2d array
		// for quick intersection detection.
		
		Iterator<CurvilinearObject> co_iterator = cos.iterator();
		while ( co_iterator.hasNext() )
		{
			CurvilinearObject co = co_iterator.next();
			CurveArray ca = co.getCurveArray();
			
			// Bookkeeping both ways between ca and co for reference to broken bits.
			ca_list.add( ca );
			ca.setTempStorage( co );	
			
			ca.drawSelfIntoArray( cas_painted_into_2d_array, width, 0, 0 );
			
			// The casts require every object's ends to be SimpleEndToken instances.
			sets.add( (SimpleEndToken) co.getTailEnd() );
			sets.add( (SimpleEndToken) co.getHeadEnd() );
			
			ca_array[index] = ca;
			co_array[index] = co;
			index++;
		}
		
		Iterator<SimpleEndToken> set_iterator = sets.iterator();
		while ( set_iterator.hasNext() )
		{
			SimpleEndToken set = set_iterator.next();
			
			// broadside_ca_passer is a one-element out parameter through which the hit curve array
			// comes back alongside the index.
			int ca_breakup_index = extendSETDetectCurveArrayIntersection( set,
																cas_painted_into_2d_array,
																width, height,
																broadside_ca_passer,
																m_extension_distance );

			// 0 means nothing was hit; an accepted index exceeds m_extension_distance + 2, so with
			// 10 it is at least 13 and never 0.
			if ( ca_breakup_index > 0 )
			{
				CurveArray ca_to_split = broadside_ca_passer[ 0 ];
				
				DList new_cas = CurveStructure.breakUpCAAtIndex( ca_to_split,
																	ca_breakup_index );
				
				// Only a split into exactly two pieces is applied; any other outcome leaves the
				// grid and lists as they were.
				if ( new_cas.size() == 2 )
				{
					CurveArray new_ca1 = (CurveArray) new_cas.at( 0 );
					CurveArray new_ca2 = (CurveArray) new_cas.at( 1 );
					
					
					// Erasing before drawing keeps the grid pointing at the current pieces, so
					// later marches hit new_ca1 or new_ca2 and split those rather than the retired
					// curve.
					ca_to_split.eraseSelfFromArray( cas_painted_into_2d_array,
														width, 0, 0 );
														
					new_ca1.drawSelfIntoArray( cas_painted_into_2d_array,
																	width, 0, 0 );
					new_ca2.drawSelfIntoArray( cas_painted_into_2d_array,
																	width, 0, 0 );

					ca_list.remove( ca_to_split );
					ca_list.add( new_ca1 );
					ca_list.add( new_ca2 );
					
					// The curve-to-object link in temp storage is how the hit object is found;
					// setting it on both new curves lets a piece that is hit again be traced back
					// to its own new object.
					CurvilinearObject co = ca_to_split.getTempStorage();
					CurvilinearObject new_co1 = new CurvilinearObject( new_ca1 );
					new_ca1.setTempStorage( new_co1 );
					CurvilinearObject new_co2 = new CurvilinearObject( new_ca2 );
					new_ca2.setTempStorage( new_co2 );
					cos.remove( co );
					cos.add( new_co1 );
					cos.add( new_co2 );
				}
			}
			
		}

		return cos;
	}
	

	/**
	 * DList version of extendVirtualEndsShatterCOs with the same steps and bookkeeping; end tokens
	 * are cast to SimpleEndToken as they are read back.
	 */
	public static DList	extendVirtualEndsShatterCOs_dl( DList cos, int width, int height )
	{
		int index = 0;
		CurveArray[] broadside_ca_passer = new CurveArray[1];
		
		int n_cos = cos.size();
		
		cos = (DList) cos.clone();
		
		GeometryDataObject[][] cas_painted_into_2d_array = new GeometryDataObject[width][height];
		
		DList sets = new DList();
		
		CurveArray[] ca_array = new CurveArray[ n_cos ];
		CurvilinearObject[] co_array = new CurvilinearObject[ n_cos ];
		DList[]	ca_breakup_point_array = new DList[ n_cos ];
		DList ca_list = new DList();
		
		// Extract cas and endpoints from COs, and also paint the cas into a 2d array
		// for quick intersection detection.
		
		Enumeration iterator = cos.elements();
		while ( iterator.hasMoreElements() )
		{
			CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
			CurveArray ca = co.getCurveArray();
			
			// Bookkeeping both ways between ca and co for reference to broken bits.
			ca_list.add( ca );
			ca.setTempStorage( co );	
			
			ca.drawSelfIntoArray( cas_painted_into_2d_array, width, 0, 0 );
			
			sets.add( co.getTailEnd() );
			sets.add( co.getHeadEnd() );
			
			ca_array[index] = ca;
			co_array[index] = co;
			index++;
		}
		
		iterator = sets.elements();
		while ( iterator.hasMoreElements() )
		{
			SimpleEndToken set = (SimpleEndToken) iterator.nextElement();
			
			int ca_breakup_index = extendSETDetectCurveArrayIntersection( set,
																cas_painted_into_2d_array,
																width, height,
																broadside_ca_passer,
																m_extension_distance );

			if ( ca_breakup_index > 0 )
			{
				CurveArray ca_to_split = broadside_ca_passer[ 0 ];
				
				DList new_cas = CurveStructure.breakUpCAAtIndex( ca_to_split,
																	ca_breakup_index );
				
				if ( new_cas.size() == 2 )
				{
					CurveArray new_ca1 = (CurveArray) new_cas.at( 0 );
					CurveArray new_ca2 = (CurveArray) new_cas.at( 1 );
					
					
					ca_to_split.eraseSelfFromArray( cas_painted_into_2d_array,
														width, 0, 0 );
														
					new_ca1.drawSelfIntoArray( cas_painted_into_2d_array,
																	width, 0, 0 );
					new_ca2.drawSelfIntoArray( cas_painted_into_2d_array,
																	width, 0, 0 );

					ca_list.remove( ca_to_split );
					ca_list.add( new_ca1 );
					ca_list.add( new_ca2 );
					
					CurvilinearObject co = ca_to_split.getTempStorage();
					CurvilinearObject new_co1 = new CurvilinearObject( new_ca1 );
					new_ca1.setTempStorage( new_co1 );
					CurvilinearObject new_co2 = new CurvilinearObject( new_ca2 );
					new_ca2.setTempStorage( new_co2 );
					cos.remove( co );
					cos.add( new_co1 );
					cos.add( new_co2 );
				}
			}
			
		}

		return cos;
	}

	
	/**
	 * Marches from an end token along its pose orientation for up to extension_dist steps and
	 * returns the index on the first painted curve array hit far enough inside it, or 0. The step
	 * is scaled so its larger component is 1, advancing one pixel per step on the major axis; at
	 * pi/6, dx 0.866 and dy -0.5 become dx 1 and dy -0.577. The sine is negated for y.
	 */
	public static int	extendSETDetectCurveArrayIntersection(
															SimpleEndToken set,
															GeometryDataObject[][] cas_painted_into_2d_array,
															int width, int height,
															CurveArray[] broadside_ca_passer,
															int extension_dist )
	{
		float x0 = set.getXLoc();
		float y0 = set.getYLoc();
		float dir = set.getPoseOr();
		float dx = Fmath.cos( dir );
		float dy = - Fmath.sin( dir );
		// When |dx| equals |dy| the else branch runs, so at pi/4 the step becomes (1, -1).
		if ( Fmath.abs( dx ) < Fmath.abs( dy ) )
		{
			dx /= Fmath.abs( dy );
			dy = 1f * Fmath.sign( dy );
		}
		else
		{
			dy /= Fmath.abs( dx );
			dx = 1f * Fmath.sign( dx );
		}
		
		int tx, ty;
		float x = x0;
		float y = y0;
		// The end point itself is never tested; the first sample is one step out, and samples
		// outside the grid are skipped while the march continues.
		for ( int i=0; i < extension_dist; i++ )
		{
			x += dx;
			y += dy;
			// Fmath.round snaps the running float position to a grid cell.
			tx = Fmath.round( x );
			ty = Fmath.round( y );
			if ( ( tx >= 0 ) && ( ty >= 0 ) && ( tx < width ) && ( ty < height ) )
			{
				GeometryDataObject gdo = cas_painted_into_2d_array[tx][ty];
				if ( gdo != null )
				{
					// Cells hold the CurveArray objects painted by drawSelfIntoArray, hence the
					// cast.
					CurveArray hit_ca = (CurveArray) gdo;
					int ca_i = hit_ca.getIndexOfPointOnCurveArray( tx, ty );
					// A hit counts only when ca_i exceeds extension_dist + 2 and so does the count
					// of points from ca_i to the end; with 10 and a 40-point curve, indices 13 to
					// 27 qualify. Hits nearer an end are ignored and the march continues, so a
					// later cell can be returned.
					if ( ( ca_i > extension_dist + 2 ) &&
							( ( hit_ca.getNumberOfPoints() - ca_i ) > extension_dist + 2 ) )
					{
						broadside_ca_passer[ 0 ] = hit_ca;
						return ca_i;
					}
				}
			}			
		}
		return 0;
	}

	
	
}
