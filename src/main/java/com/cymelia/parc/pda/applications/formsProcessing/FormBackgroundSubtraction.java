package com.cymelia.parc.pda.applications.formsProcessing;

import com.cymelia.parc.pda.applications.alignmentmatch.MatchByAlignmentImageProcessing;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.DistanceTransform;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.graphlattice11.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jigl.image.BinaryImage;

public class FormBackgroundSubtraction {

	public FormBackgroundSubtraction() {
	}

	//Method keepPixelsGreaterThanThreshold (background line art will have a small distance and text will have a larger distance, in general
	//So the method is to GET RID of all pixels less than threshold
	//Note: input bitmap should be binary (foreground bbs are marked in 1)
	// note: this only takes in a distance transform of the background lineart to do the computation
	public static Bitmap keepPixelsGreaterThanThresholdDistance(Bitmap orig_bitmap, Bitmap dt_gi2_bitmap, int threshold_distance) {
		int width = orig_bitmap.getWidth();
		int height = orig_bitmap.getHeight();
		
		byte[][] orig_data = orig_bitmap.getBinaryBitmapData();
		GrayImage2 dt_gi2 = (GrayImage2) dt_gi2_bitmap.getJiglImage();	
		byte[][] dt_gi2_data = dt_gi2.getData();
		
		//create result storage return data
		byte[][] ret_data = new byte[height][width];
		
		for (int y=0; y<height; y++) {
			
			for (int x=0; x<width; x++) {
				
				//note this assumes the input image is a binary image (foreground bbs are marked in 1)
				if (orig_data[y][x] == (byte) 0x1) {
					
					//now get the distance of neighboring pixels to this background datum
					int val = (dt_gi2_data[y][x] & 0xFF);
					
					// Pixels far enough from any line art are kept; near ones are cleared. Pixels
					// that are off in orig_bitmap never reach this test and stay 0 from the
					// array's default.
					if (val >= threshold_distance) {
						ret_data[y][x] = (byte) 0x1;
					} else {
						ret_data[y][x] = (byte) 0x0;
					}
					
				} // end for if pixel on

			}
			
		}
		
		// The result is placed at 0, 0, whatever the input's offset.
		BinaryImage ret_bi = new BinaryImage(width, height, ret_data);
		Bitmap ret_bitmap = new Bitmap(ret_bi, 0f, 0f);
		
		return ret_bitmap;
		
	}
	
	
	//Method keepPixelsGreaterThanThresholdDistanceRatio (background line art will have a small distance and text will have a larger distance, in general
	//This one will have two inputs the "thresholded/classified" image and the theshold distance ratio will be reduced to one "factor" or "threshold"
	//So the method is to ONLY keep pixels above the distance ratio
	//Note: input bitmap should be binary (foreground bbs are marked in 1)
	public static Bitmap keepPixelsGreaterThanThresholdDistanceRatio(Bitmap orig_bitmap, Bitmap foreground_dt_bitmap, 
			Bitmap background_dt_bitmap, double threshold_distance_ratio) {
		
		int width = orig_bitmap.getWidth();
		int height = orig_bitmap.getHeight();
		
		byte[][] orig_data = orig_bitmap.getBinaryBitmapData();
		
		GrayImage2 dt_gi2 = (GrayImage2) foreground_dt_bitmap.getJiglImage();	
		byte[][] foreground_dt_data = dt_gi2.getData();
		
		dt_gi2 = (GrayImage2) background_dt_bitmap.getJiglImage();	
		byte[][] background_dt_data = dt_gi2.getData();

		//create result storage return data
		byte[][] ret_data = new byte[height][width];
		
		for (int y=0; y<height; y++) {
			
			for (int x=0; x<width; x++) {
				
				//note this assumes the input image is a binary image (foreground bbs are marked in 1)
				if (orig_data[y][x] == (byte) 0x1) {
					
					//now get the distance of neighboring pixels to this background datum
					int foreground_dist = (foreground_dt_data[y][x] & 0xFF);
					int background_dist = (background_dt_data[y][x] & 0xFF);
					// The cast applies to foreground_dist before the division, so this is a
					// floating-point ratio, e.g. 3/6 = 0.5, which is kept at a threshold of 0.5.
					// With background_dist 0, a positive foreground_dist gives Infinity and the
					// pixel is kept, while 0/0 gives NaN, which fails the >= test, so that pixel
					// is dropped.
					double distance_ratio = (double) foreground_dist/background_dist;
					
					if (distance_ratio >= threshold_distance_ratio) {
						ret_data[y][x] = (byte) 0x1;
					} else {
						ret_data[y][x] = (byte) 0x0;
					}
					
				} // end for if pixel on

			}
			
		}
		
		BinaryImage ret_bi = new BinaryImage(width, height, ret_data);
		Bitmap ret_bitmap = new Bitmap(ret_bi, 0f, 0f);
		
		return ret_bitmap;
		
	}
	
	
	//Method to subtract the line art from a bitmap image using some "heuristic" algorithm
	public static Bitmap subtractLineArtUsingDistanceTransform(Bitmap bitmap, int distance_threshold, double distance_ratio_threshold) {
		Bitmap bitmap_th;
		// Depth 0 is taken as already binary; other depths are thresholded first.
		if (bitmap.getImageDepth() == 0) {
			bitmap_th = bitmap;
		} else {
			bitmap_th = bitmap.simpleThresholdBitmap();
		}  
		
		ArrayList<ConnectedFigure2> cf2s = TextLine.attemptToExtractTextFromNoisyDocImage(bitmap_th);
		
		return FormBackgroundSubtraction.subtractLineArtUsingDistanceTransform(bitmap_th, cf2s, distance_threshold, distance_ratio_threshold);
	}

	
	//Method to subtract the line art from a bitmap image using some "heuristic" algorithm
	//Note: the input is assumed to be BINARY with foreground objects marked in 1
	public static Bitmap subtractLineArtUsingDistanceTransform(Bitmap bitmap, ArrayList<ConnectedFigure2> cf2s, int distance_threshold, double distance_ratio_threshold) {
		Bitmap bitmap_th;
		if (bitmap.getImageDepth() == 0) {
			bitmap_th = bitmap;
		} else {
			bitmap_th = bitmap.simpleThresholdBitmap();
		}  
		
		// Text blobs are erased before line extraction so only line art is traced. When the input
		// already has depth 0, bitmap_th is the caller's own bitmap, so the caller's image loses
		// these blobs too. They stay erased through both threshold passes below and are only drawn
		// back at the end.
		bitmap_th.renderIBoundingBoxesIntoBitmap(cf2s, (byte) 0x0);
		
		//First: extract the line art here using MatchByAlignmentImageProcessing
		
		//set model graph parameters
        ModelRectilinearJunctionDataGraph.setAdditionalDilation(false); 

        // These are static settings shared by every user of ModelRectilinearJunctionDataGraph.
        // They must be set before the extraction below and restored right after it, or later
        // extractions elsewhere run with these values.
        ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(300);
        ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(35);
        
		ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(4.0f);
        
        List<ICurvilinearObject> cos = MatchByAlignmentImageProcessing.extractCurvilinearObjectsFromBitmap(bitmap_th);

		//Reset the model graph parameters after the extraction
		ModelRectilinearJunctionDataGraph.setAdditionalDilation(true);
        ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(100);
        ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(60);
        
		ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
		
		// Line art is drawn onto an empty depth-0 bitmap of the input's size so its distance
		// transform lines up with bitmap_th.
		Bitmap cos_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), 0f, 0f);
		CurvilinearObject.renderCurvilinearObjectsIntoBitmap((ArrayList)cos, cos_bitmap);		
		
		//Next: do a distance transform of the line art bitmap just generated
		Bitmap cos_dt_bitmap = DistanceTransform.binaryImageL2DT(cos_bitmap);
		
		//Next: threshold the distance transform of the line art (above a "thresholdDistance") to get the background
		Bitmap background_bitmap = keepPixelsGreaterThanThresholdDistance(bitmap_th, cos_dt_bitmap, distance_threshold);
		
		//Next: distance transform the background so that we have another means to compute a ratio and possibly reject separator lines and other solid objects (e.g. black tables) 
		//as a part of the background
		Bitmap background_dt_bitmap = DistanceTransform.binaryImageL2DT(background_bitmap);

		//Next: take the original image (thresholded) and apply another threshold which computes the ratio of distance of the object with both the foreground
		//(line art) and background
		Bitmap res_bitmap = keepPixelsGreaterThanThresholdDistanceRatio(bitmap_th, cos_dt_bitmap, background_dt_bitmap, distance_ratio_threshold);

		//Next: fix any text blobs or any interesting features in the EVALUATION set of features cf2s that is input into this method and OR on top of res bitmap
		ConnectedFigure2.renderCF2sIntoBitmap(cf2s, res_bitmap);
		
		return res_bitmap;
		
	}
	
	
	//Method to find boxes in a bitmap and return them as return cf2s
	public static ArrayList<ConnectedFigure2> findBoxesInBitmapReturnCF2s(Bitmap bitmap, int horizontal_runlength, int vertical_runlength) {
		// Index 1 is read as the horizontal layer and index 2 as the vertical layer.
		Bitmap[] lnls = Bitmap.linesNolinesSeparation(bitmap, horizontal_runlength, vertical_runlength, false);		 

		ArrayList<ConnectedFigure2> horiz_cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(lnls[1], ConnectedFigure2.m_default_connectivity);
		ArrayList<ConnectedFigure2> vert_cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(lnls[2], ConnectedFigure2.m_default_connectivity);
		
		ArrayList<ConnectedFigure2> horiz_cf2sf = BoundingBox.filterIBBoxesByWidth(horiz_cf2s, 10f, 50f)[0];
		ArrayList<ConnectedFigure2> vert_cf2sf = BoundingBox.filterIBBoxesByHeight(vert_cf2s, 10f, 50f)[0];
		
		Bitmap boxplus_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), 0f, 0f);
		
		// Both directions are drawn into one empty bitmap so that horizontal and vertical pieces
		// that touch are read out as a single figure, such as a box outline.
		ConnectedFigure2.renderCF2sIntoBitmap(horiz_cf2sf, boxplus_bitmap);
		ConnectedFigure2.renderCF2sIntoBitmap(vert_cf2sf, boxplus_bitmap);		
		ArrayList<ConnectedFigure2> cf2sa = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(boxplus_bitmap, ConnectedFigure2.m_default_connectivity);
		
		// Only figures that pass both the size filter and the moment-of-inertia filter are
		// returned as boxes.
		return ConnectedFigure2.filterCF2sByNormalizedMomentOfInertia(
				BoundingBox.filterIBBoxesBySizeTolAND(cf2sa, 20f, 50f, 20f, 50f)[0], 0.2);
	}

	
	//Method to remove boxes/components, etc. from a bitmap
	public static Bitmap removeCF2sFromImage(Bitmap bitmap, ArrayList<ConnectedFigure2> cf2s) {
		Bitmap cf2_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), 0f, 0f);
		ConnectedFigure2.renderCF2sIntoBitmap(cf2s, cf2_bitmap);
		// Pixels of the input that are covered by any rendered cf2 are cleared. The new bitmap has
		// the input's width and height, so the two line up pixel for pixel.
		Bitmap bitmap_cf2s_removed = Bitmap.aAndNotBBinaryBitmaps(bitmap, cf2_bitmap);
		return bitmap_cf2s_removed; 
	}
	
	
	// Method to filter out very SMALL text lines
	public static Bitmap filterOutSmallTextLines(Bitmap bitmap, int height_threshold) {
		// The return value is ignored; this call is made only to fill the static
		// TextLine.m_text_lines read next, so it must run first.
		TextLine.attemptToExtractTextFromNoisyDocImage(bitmap);

		//Get the text lines (ordered from top to bottom in ArrayList m_text_lines)
		ArrayList<TextLine> tls = TextLine.m_text_lines;
		ArrayList<TextLine> short_tls = BoundingBox.filterIBBoxesByHeight(tls, 0f, height_threshold)[0];
		Bitmap filt_bitmap = bitmap.copy();
		filt_bitmap.renderIBoundingBoxesIntoBitmap(short_tls, (byte) 0x0);
		return filt_bitmap; 
	}
	
	
	// Method to filter out very SMALL text lines, AKA text objects
	public static Bitmap filterOutSmallTextObjects(Bitmap bitmap, int height_threshold) {
		ArrayList<TextObject> tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjectsAL(bitmap, 200.0);

		ArrayList<TextObject> short_tos = BoundingBox.filterIBBoxesByHeight(tos, 0f, height_threshold)[0];
		Bitmap filt_bitmap = bitmap.copy();
		filt_bitmap.renderIBoundingBoxesIntoBitmap(short_tos, (byte) 0x0);
		return filt_bitmap; 
	}
	
	
	//Method to filter out text lines not in a bbox list
	public static Bitmap filterOutTextLinesNotInBBoxList(Bitmap bitmap, ArrayList<ConnectedFigure2> cf2s, ArrayList<BoundingBox> bbox_list, float overlap_proportion_threshold) {	
		//Filter out text lines/objects not in the zones provided by the template
		if (cf2s == null || cf2s.size() == 0) {
		  // When cf2s is non-empty, no extraction runs here and the static TextLine results from
		  // the caller's latest extraction are read instead. Those results must then come from the
		  // same image, or the lines and boxes below will not match this bitmap.
		  TextLine.attemptToExtractTextFromNoisyDocImage(bitmap);  //ok cf2s filtered al
		}
		//Get the text lines (ordered from top to bottom in ArrayList m_text_lines)
		ArrayList<TextLine> txt_lns = TextLine.m_text_lines;  
		
		Hashtable<TextLine, ArrayList<ConnectedFigure2>> tl_to_cf2s = TextLine.m_tl_to_cf2s_hashtable;
		ArrayList<BoundingBox> bb_tls = new ArrayList<BoundingBox>();
		int i; 
		for (i=0; i<txt_lns.size(); i++) {
			ArrayList<ConnectedFigure2> cf_list = tl_to_cf2s.get(txt_lns.get(i));
			BoundingBox bb = BoundingBox.unionObjectsBoundingBoxes(cf_list);
			bb_tls.add(bb);
		}
		// Figures that were not assigned to any line still get their own boxes, so they are erased
		// too when they fall outside the template zones.
		ArrayList<ConnectedFigure2> unassigned_cf2s = TextLine.m_unassigned_cf2s;
		if (unassigned_cf2s.size() != 0) {
			for (i=0; i<unassigned_cf2s.size(); i++) {
				bb_tls.add(unassigned_cf2s.get(i).getBBox());
			} 
		}
		// Element [1] is taken as the boxes that do not overlap the template zones enough; those
		// areas are cleared in a copy, and the input bitmap is left as it was.
		ArrayList<BoundingBox> filt_tls = BoundingBox.filterIBBoxesByHorizontalBoxListOverlap
		                                                  (bb_tls, bbox_list, overlap_proportion_threshold)[1];  
		Bitmap filt_bitmap = bitmap.copy();
		filt_bitmap.renderIBoundingBoxesIntoBitmap(filt_tls, (byte) 0x0);
		return filt_bitmap; 
	}
	
	
	//Method to filter out cf2s not in a bbox list
	//NOTE: input bitmap must be BINARY and is assumed to have foreground objects marked as 0x1
	public static Bitmap filterOutCf2sNotInBBoxList(Bitmap bitmap, ArrayList<BoundingBox> bbox_list, float overlap_proportion_threshold) {	
		ArrayList<ConnectedFigure2> cc = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(bitmap, ConnectedFigure2.m_default_connectivity); 
		return FormBackgroundSubtraction.filterOutCf2sNotInBBoxList(bitmap, cc, bbox_list, overlap_proportion_threshold);
	}

	
	//Method to filter out cf2s not in a bbox list
	//NOTE: input bitmap must be BINARY and is assumed to have foreground objects marked as 0x1
	public static Bitmap filterOutCf2sNotInBBoxList(Bitmap bitmap, ArrayList<ConnectedFigure2> cc, ArrayList<BoundingBox> bbox_list, float overlap_proportion_threshold) {	
		ArrayList<ConnectedFigure2> filt_cc = BoundingBox.filterIBBoxesByBBoxListOverlap
		                                                  (cc, bbox_list, overlap_proportion_threshold)[1];  
		Bitmap filt_bitmap = bitmap.copy();
		filt_bitmap.renderIBoundingBoxesIntoBitmap(filt_cc, (byte) 0x0);
		return filt_bitmap; 
	}

	
	
	// Method to take a screen scan bitmap of a form printout and only keep the "valid" text lines (whether printed, signature, or box text) and return as bitmap
	public static Bitmap filterOutCF2sNotInTLOrIsolatedChars(Bitmap bitmap) {
		TextLine.attemptToExtractTextFromNoisyDocImage(bitmap);
		ArrayList<ConnectedFigure2> cf2s_tl = TextLine.m_ok_cf2s_filtered_al;
		// Unlike the other results, this keeps the input's x and y offset instead of 0, 0.
		Bitmap bitmap_denoised = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), bitmap.getX(), bitmap.getY());
		ConnectedFigure2.renderCF2sIntoBitmap(cf2s_tl, bitmap_denoised);
		
		return bitmap_denoised; 
	}
	
	
	// Method to take a screen scan bitmap of a form printout and only keep the "valid" text lines (whether printed, signature, or box text) and return as bitmap
	public static Bitmap filterOutTextLinesAndIsolatedCharsNotInBBoxList(Bitmap bitmap, ArrayList<BoundingBox> bbox_list, float overlap_proportion_threshold) {
		// This uses the returned figures directly rather than the static TextLine lists.
		ArrayList<ConnectedFigure2> cf2s_tl = TextLine.attemptToExtractTextFromNoisyDocImage(bitmap);
		ArrayList[] filt_tls = BoundingBox.filterIBBoxesByBBoxListOverlap(cf2s_tl, bbox_list, overlap_proportion_threshold);
		ArrayList<ConnectedFigure2> no_overlap_tls = filt_tls[1];
		Bitmap bitmap_filt = bitmap.copy();
		bitmap_filt.renderIBoundingBoxesIntoBitmap(no_overlap_tls, (byte) 0x0);
		return bitmap_filt;
	}
	
	
	// Method to subtract the line art from a bitmap image using an XML file (to get the template zones) and my "custom" algorithm and some user heuristics
	public static Bitmap subtractLineArtUsingTemplateXmlFile(Bitmap bitmap, String file_path) {
		
		ArrayList<BoundingBox> bb_list = FormsProcessingXMLUtils.getTemplateBoundingBoxes(file_path);
		// A template that yields no box list gives a null result rather than an unfiltered image.
		if (bb_list == null)
			return null;
		
		return subtractLineArtUsingTemplateZones(bitmap, bb_list);
		
	}

	//Method to subtract the line art from a bitmap image using feature sets and my "custom" algorithm and some user heuristics
	public static Bitmap subtractLineArtUsingTemplateZones_original(Bitmap bitmap, ArrayList<BoundingBox> bb_list) {
		
		//First subtract the lines
		Bitmap bitmap_lines_removed = FormBackgroundSubtraction.subtractLineArtUsingDistanceTransform(bitmap, 5, 0.5);
		//Second, find the boxes
		ArrayList<ConnectedFigure2> cbox_cf2s = FormBackgroundSubtraction.findBoxesInBitmapReturnCF2s(bitmap_lines_removed, 20, 20);
		//Third remove the boxes
		Bitmap bitmap_cbox_removed = FormBackgroundSubtraction.removeCF2sFromImage(bitmap_lines_removed, cbox_cf2s);

		//Filter out text lines/objects not in the zones provided by the template //maxOverlap
		Bitmap bitmap_tls_removed = FormBackgroundSubtraction.filterOutTextLinesNotInBBoxList(bitmap_cbox_removed, null, bb_list, 0.75f);
		
		//Filter out cf2s not in the zones provided by the template //maxOverlap
		Bitmap bitmap_cc_removed = FormBackgroundSubtraction.filterOutCf2sNotInBBoxList(bitmap_tls_removed, bb_list, 0.40f);

		return bitmap_cc_removed;		
	}

	
	//Method to subtract the line art from a bitmap image using feature sets and my "custom" algorithm and some user heuristics
	public static Bitmap subtractLineArtUsingTemplateZones(Bitmap bitmap, ArrayList<BoundingBox> bb_list) {

		Bitmap bitmap_th;
		if (bitmap.getImageDepth() == 0) {
			bitmap_th = bitmap;
		} else {
			bitmap_th = bitmap.simpleThresholdBitmap();
		}  
		
		//First, find the boxes
		ArrayList<ConnectedFigure2> cbox_cf2s = FormBackgroundSubtraction.findBoxesInBitmapReturnCF2s(bitmap_th, 20, 20);
		//Second remove the boxes
		Bitmap bitmap_cbox_removed = FormBackgroundSubtraction.removeCF2sFromImage(bitmap_th, cbox_cf2s);
		
		//Third, get the cf2s
		ArrayList<ConnectedFigure2> cf2s = TextLine.attemptToExtractTextFromNoisyDocImage(bitmap_cbox_removed);
		
		//Fourth, subtract the lines
		Bitmap bitmap_lines_removed = FormBackgroundSubtraction.subtractLineArtUsingDistanceTransform(bitmap_cbox_removed, cf2s, 5, 0.5);
		
		//Fifth, filter out text lines/objects not in the zones provided by the template //maxOverlap
		Bitmap bitmap_tls_removed = FormBackgroundSubtraction.filterOutTextLinesNotInBBoxList(bitmap_lines_removed, cf2s, bb_list, 0.75f);
		
		//Sixth, filter out cf2s not in the zones provided by the template //maxOverlap
		Bitmap bitmap_cc_removed = FormBackgroundSubtraction.filterOutCf2sNotInBBoxList(bitmap_tls_removed, bb_list, 0.40f);

		return bitmap_cc_removed;		
	}

	
	//Method to subtract the line art from a bitmap image using feature sets and my "custom" algorithm and some user heuristics
	public static Bitmap subtractLineArtUsingTemplateZones_alternative(Bitmap bitmap, ArrayList<BoundingBox> bb_list) {
		
		//First subtract the lines
		Bitmap bitmap_lines_removed = FormBackgroundSubtraction.subtractLineArtUsingDistanceTransform(bitmap, 5, 0.5);
		
		//Second, find the boxes
		ArrayList<ConnectedFigure2> cbox_cf2s = FormBackgroundSubtraction.findBoxesInBitmapReturnCF2s(bitmap_lines_removed, 20, 20);
		
		//Third remove the boxes
		Bitmap bitmap_cbox_removed = FormBackgroundSubtraction.removeCF2sFromImage(bitmap_lines_removed, cbox_cf2s);
		
		//Filter out cf2s not in the zones provided by the template //maxOverlap
		Bitmap bitmap_cc_removed = FormBackgroundSubtraction.filterOutCf2sNotInBBoxList(bitmap_cbox_removed, bb_list, 0.75f);

		return bitmap_cc_removed;		
	}
	
	
}
