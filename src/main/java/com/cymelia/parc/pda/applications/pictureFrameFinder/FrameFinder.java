/*
 * Finds rectangular picture frames in a bitmap. It scans for edge points inward from each of the
 * four sides, fits Hough lines to each side's points, then filters and scores those lines. The
 * strongest few lines per side are combined into candidate frames. The static entry points shrink
 * large images, run the pipeline on the smaller copy, then rank, de-duplicate and scale the
 * resulting frames back up. Sides are coded 0 = top (N), 1 = right (E), 2 = bottom (S), 3 = left
 * (W) throughout. Each side's edge scan must run before its Hough step, and all four candidate
 * lists must exist before frames are built.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.FrameEdgeDetection;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.HoughTransformPPD;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.Polygon;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class FrameFinder extends PPDRoot
{
	
	/**
	 * The bitmap being searched; its width and height set every bound, threshold and border
	 * position used below.
	 */
	public Bitmap m_bitmap;
	/**
	 * Grayscale intensity per pixel, in row-major order (index y * width + x), read with & 0xff to
	 * get values 0..255.
	 */
	private byte[] m_byte_image_data;
	
	/**
	 * Packed RGB pixels, filled only for depth-2 bitmaps; when it stays null, every color measure
	 * falls back to the intensity array.
	 */
	private int[] m_rgb_data = null;
	
	/**
	 * One Hough accumulator, sized to the bitmap, that doHoughTransform reuses for all four sides.
	 */
	public HoughTransformPPD<FrameLine> m_ht;
	
	/**
	 * Edge points found by scanning from each side, filled by the matching
	 * detectPictureFrameEdgePoints method.
	 */
	public DList m_featurePoints_N;
	public DList m_featurePoints_E;
	public DList m_featurePoints_S;
	public DList m_featurePoints_W;

	/**
	 * Lines taken straight from the accumulator for each side, before clustering and filtering.
	 */
	public DList m_houghLines_N;
	public DList m_houghLines_E;
	public DList m_houghLines_S;
	public DList m_houghLines_W;

	/**
	 * Filtered candidate lines per side, sorted by strength and possibly including a synthetic
	 * border line; createLinePairsAndCandidateFrames reads the first five of each.
	 */
	public DList m_frameCandidateLines_W;
	public DList m_frameCandidateLines_E;
	public DList m_frameCandidateLines_N;
	public DList m_frameCandidateLines_S;
		
	public DList m_frameCandidateLinesAll;
	
	/**
	 * Candidate frames sorted by Frame.FrameScoreComparator, set by findCandidateFrames or
	 * setFrameList.
	 */
	public DList m_frameList;
	
	/**
	 * Factor by which the searched bitmap was shrunk (1, 2 or 4). Only findCandidateFrames(String,
	 * …) and rescaleAndFindCandidateFrames set it; otherwise it stays 0.0.
	 */
	public double m_shrinkFactor;

	/**
	 * Static, so one switch turns on the on-screen display of points, lines and bitmaps for every
	 * instance.
	 */
	public static boolean m_debug = false;
	
	public FrameFinder() {
		
	}
	
	/**
	 * Takes the intensity data from the bitmap. For depth 2 it also takes the RGB array of the
	 * underlying AlphaColorImage2, so color-based measures use real color. Any other depth leaves
	 * m_rgb_data null.
	 */
	public FrameFinder(Bitmap bitmap) {
		
		m_bitmap = bitmap;
		
		m_byte_image_data = bitmap.returnIntensityDataFromBitmapImage();
		
		int depth = bitmap.getImageDepth();
		
		bitmap.getWidth();
		bitmap.getHeight();
		
		AlphaColorImage2 aci2 = null;
		switch (depth) {
		
		case 2: 
			aci2 = (AlphaColorImage2) bitmap.getJiglImage();
			m_rgb_data = aci2.getData();
			break;
		
		default: 
			
		}
		
		// The accumulator covers the full bitmap size, so the points fed to it must lie in these
		// bounds.
		m_ht = new HoughTransformPPD<FrameLine>(bitmap.getWidth(),bitmap.getHeight());
				
	}
	
	/*
	 * 
	 * 
	 * Top level function that automatically rescales and re-samples the input Bitmap, 
	 * and finds the best frame.
	 * 
	 */
	public static ArrayList<Frame> basicFindBestFrame(Bitmap bitmap) {
		
		return basicFindNBestFrames(bitmap, 1);
		
	}
	
	public static ArrayList<Frame> basicFindAndDisplayBestFrame(Bitmap bitmap) {
		
		// Finds one frame; basicFindNBestFrames returns it together with the whole-bitmap frame,
		// sorted, and the element at index 1 is drawn in red.
		ArrayList<Frame> best_frame_array = basicFindNBestFrames(bitmap, 1);
		Frame best_frame = best_frame_array.get(1); 
		best_frame.view(0, s.red);
		return best_frame_array;
		
	}
	
	
	
	/**
	 * Same as basicFindNBestFrames with the default vote threshold 60 and similarity 10.0, then
	 * draws every returned frame in red.
	 */
	public static ArrayList<Frame> basicFindAndDisplayNBestFrames(Bitmap bitmap, int n) {
		
		ArrayList<Frame> best_frame_array = basicFindNBestFrames(bitmap, n, 60, 10.0);
		s.viewTokens(best_frame_array, 0, s.red);
		return best_frame_array;
		
	}
	
	public static ArrayList<Frame> basicFindAndDisplayNBestFrames(Bitmap bitmap, int n, int strength_threshold, double sim_threshold) {
		
		ArrayList<Frame> best_frame_array = basicFindNBestFrames(bitmap, n, strength_threshold, sim_threshold);
		s.viewTokens(best_frame_array, 0, s.red);
		return best_frame_array;
		
	}
	
	public static ArrayList<Frame> basicFindNBestFrames(Bitmap bitmap, int n) {
		
		return basicFindNBestFrames(bitmap, n, 60, 10.0);
		
	}
	
	/**
	 * Shrinks the bitmap and searches the small copy. It asks getTopNFrameList for n+1 frames
	 * because that method counts from 1 and then adds the whole-bitmap frame, so up to n found
	 * frames plus that one come back. The corners are then multiplied by the shrink factor into
	 * input-bitmap coordinates. For example, a corner at (150, 90) with factor 2 becomes (300,
	 * 180).
	 */
	public static ArrayList<Frame> basicFindNBestFrames(Bitmap bitmap, int n, int strength_threshold, double sim_threshold) {
		
		int[] shrink_factor_passer = new int[1];
		Bitmap shrunk_bitmap = automaticRescaleForFrameFinder(bitmap, shrink_factor_passer);
		int shrink_factor = shrink_factor_passer[0];
		
		FrameFinder ff = findCandidateFrames(shrunk_bitmap, strength_threshold, sim_threshold);
		// The finder of the latest run is kept in the static ms_ff, shared by all callers, so
		// later inspection sees only the most recent search.
		ms_ff = ff;
		ArrayList<Frame> n_best_frames = ff.getTopNFrameList(n+1, 0.05);
		ArrayList<Frame> n_best_frames_resized = Frame.scaleFramesSizes(n_best_frames, shrink_factor);
		return n_best_frames_resized;
		
	}
	
	
	/*
	 * 
	 * 
	 * The main body of the basic pipeline for finding frames in an image
	 * 
	 */	
	public static FrameFinder findCandidateFrames(String fileName, int strength_threshold, double sim_threshold) {
		
		// Loads the image file, shrinks it like the Bitmap entry points, and records the shrink
		// factor on the finder so getTopNOriginalFrameList can map frames back.
		Bitmap b = Util.loadImageReturnBitmap(fileName);
		
		Bitmap bb = b;
		
		int[] shrink_factor_passer = new int[1];
		bb = automaticRescaleForFrameFinder(bb, shrink_factor_passer);
								
		if (m_debug) {
			bb.view(); 
		}
		
		FrameFinder ff = findCandidateFrames(bb, strength_threshold, sim_threshold);
		
		ff.m_shrinkFactor = shrink_factor_passer[0];
		
		return ff;
		
	}

	public static Bitmap automaticRescaleForFrameFinder(Bitmap source_bitmap) {
		
		int[] shrink_factor_passer = new int[1];
		Bitmap shrunk_bitmap = automaticRescaleForFrameFinder(source_bitmap, shrink_factor_passer);
		return shrunk_bitmap;
							
	}

	/**
	 * Works on a copy, so the caller's bitmap is unchanged. The factor goes out through the
	 * one-element array. Widths of 2400 or more are scaled by 1/4 (factor 4), widths of 1200..2399
	 * by 1/2 (factor 2), and smaller widths are kept as they are. For example, 3000 px becomes 750
	 * px with factor 4, and 1500 px becomes 750 px with factor 2. Only width is tested; scaling is
	 * about the origin, so coordinates divide cleanly.
	 */
	public static Bitmap automaticRescaleForFrameFinder(Bitmap source_bitmap, int[] shrink_factor_passer) {
		
		int shrink_factor = 1;
		Bitmap bb = source_bitmap.copy();

		if (bb.getWidth() >= 2400) {
			bb.scale(0.25f, new Point(0, 0));
			shrink_factor = 4;
		}
		else if (bb.getWidth() >= 1200) {
			bb.scale(0.5f, new Point(0, 0)); 
			shrink_factor = 2;
		}
			
		shrink_factor_passer[0] = shrink_factor;
		return bb;
		
	}
	
	public static FrameFinder rescaleAndFindCandidateFrames(Bitmap bitmap) {
		
		return rescaleAndFindCandidateFrames(bitmap, 60, 10.0);
		
	}
	
	/**
	 * Shrinks the bitmap, runs the pipeline and stores the shrink factor on the result so
	 * getTopNOriginalFrameList can restore full-size coordinates.
	 */
	public static FrameFinder rescaleAndFindCandidateFrames(Bitmap bitmap, int strength_threshold, double sim_threshold) {
		
		int[] shrink_factor_passer = new int[1];
		Bitmap rescaled_bitmap = automaticRescaleForFrameFinder(bitmap, shrink_factor_passer);
								
		if (m_debug) {
			rescaled_bitmap.view(); 
		}
		
		FrameFinder ff = findCandidateFrames(rescaled_bitmap, strength_threshold, sim_threshold);
		ff.m_shrinkFactor = shrink_factor_passer[0];
		
		return ff;
		
	}
		
	
	/*
	 * 
	 * 
	 * The main body of the basic pipeline for finding frames in an image
	 * 
	 */
	public static FrameFinder findCandidateFrames(Bitmap bitmap, int strength_threshold, double sim_threshold) {
		
		// The order matters. Each side's edge scan fills the feature list that its
		// doHoughTransform call reads, and that call fills the candidate list for the side code it
		// is given (3 = W, 0 = N, 1 = E, 2 = S). Only once all four lists exist can
		// createLinePairsAndCandidateFrames combine them.
		FrameFinder ff = new FrameFinder(bitmap);
		
		// Sets a static flag on HoughTransformPPD, so it affects every user of that class, not
		// only this finder.
		HoughTransformPPD.setDebug(false);

		// Step 1
		ff.detectPictureFrameEdgePointsLeftToRight();

		// Step 2
		ff.doHoughTransform(ff.m_featurePoints_W, 3, 
				strength_threshold, sim_threshold);
		
		ff.detectPictureFrameEdgePointsTopToBottom();
		ff.doHoughTransform(ff.m_featurePoints_N, 0, 
				strength_threshold, sim_threshold);
		
		ff.detectPictureFrameEdgePointsRightToLeft();
		ff.doHoughTransform(ff.m_featurePoints_E, 1,
				strength_threshold, sim_threshold);
		
		ff.detectPictureFrameEdgePointsBottomToTop();
		ff.doHoughTransform(ff.m_featurePoints_S, 2,
				strength_threshold, sim_threshold);
		
		DList frames = ff.createLinePairsAndCandidateFrames();
		ff.m_frameList = frames;
		
		return ff;		
		
	}

	public DList createFrames() {
		
		m_frameCandidateLines_W.size();
		
		createLinePairs(m_frameCandidateLines_W, m_frameCandidateLines_N);
		createLinePairs(m_frameCandidateLines_N, m_frameCandidateLines_E);
		createLinePairs(m_frameCandidateLines_E, m_frameCandidateLines_S);
		createLinePairs(m_frameCandidateLines_S, m_frameCandidateLines_W);
		
		DList frames = new DList();
		
		return frames;
		
	}
	
	/**
	 * Pairs each of the first five lines of lines1 with each of the first five of lines2, giving
	 * at most 25 pairs. Both lists are expected to hold FrameLine objects.
	 */
	public static ArrayList<FrameLinePair> createLinePairs(DList lines1, DList lines2) {
		
		int count_w = 0;
		int count_n = 0;
		
		Enumeration it_w = lines1.elements();
		ArrayList<FrameLinePair> line_pairs = new ArrayList<FrameLinePair>();
		
		while (it_w.hasMoreElements()) {
			
			FrameLine left_hl = (FrameLine) it_w.nextElement();
			// The post-increment test lets counts 0..4 through, so the sixth element ends the
			// loop.
			if (count_w++ >= 5) break;
			
			Enumeration it_n = lines2.elements();
			count_n = 0;
			
			while (it_n.hasMoreElements()) {
			
				FrameLine top_hl = (FrameLine) it_n.nextElement();
				if (count_n++ >= 5) break;
				FrameLinePair lpwn = new FrameLinePair(left_hl, top_hl, 0);				
				line_pairs.add(lpwn);
				
			}
			
		}
		
		return line_pairs;
		
	}	
		
	/**
	 * Builds one frame for every choice of one line per side. Only the first five lines of each
	 * side are used, and those are the strongest because doHoughTransform sorted them. That gives
	 * at most 5^4 = 625 frames, each from four corner pairs in the order W-N, N-E, E-S, S-W. A
	 * side with an empty list yields no frames at all.
	 */
	public DList createLinePairsAndCandidateFrames() {
				
		DList frames = new DList();
		
		int count_w = 0;
		int count_n = 0;
		int count_e = 0;
		int count_s = 0;
		
		Enumeration it_w = m_frameCandidateLines_W.elements();
		
		while (it_w.hasMoreElements()) {
			
			FrameLine left_hl = (FrameLine) it_w.nextElement();
			if (count_w++ >= 5) break;
			
			Enumeration it_n = m_frameCandidateLines_N.elements();
			count_n = 0;
			
			while (it_n.hasMoreElements()) {
			
				FrameLine top_hl = (FrameLine) it_n.nextElement();
				if (count_n++ >= 5) break;
				
				Enumeration it_e = m_frameCandidateLines_E.elements();
				count_e = 0;
				
				while (it_e.hasMoreElements()) {
					
					FrameLine right_hl = (FrameLine) it_e.nextElement();
					if (count_e++ >= 5) break;
					
					Enumeration it_s = m_frameCandidateLines_S.elements();
					count_s = 0;
					
					while (it_s.hasMoreElements()) {
						
						FrameLine bottom_hl = (FrameLine) it_s.nextElement();
						if (count_s++ >= 5) break;
				
						ArrayList<FrameLinePair> line_pairs = new ArrayList<FrameLinePair>();
						
						FrameLinePair lpwn = new FrameLinePair(left_hl, top_hl, 0);
						FrameLinePair lpne = new FrameLinePair(top_hl, right_hl, 0);
						FrameLinePair lpes = new FrameLinePair(right_hl, bottom_hl, 0);
						FrameLinePair lpsw = new FrameLinePair(bottom_hl, left_hl, 0);
						
						line_pairs.add(lpwn);
						line_pairs.add(lpne);
						line_pairs.add(lpes);
						line_pairs.add(lpsw);
						
						Frame frame = new Frame(line_pairs, 0);
						
						frames.add(frame);
												
					}
					
				}
				
			}
						
		}
		
		// Ranks all candidates so that getTopNFrameList can walk them best first.
		Sorting.sort(frames, new Frame.FrameScoreComparator());
		
		return frames;		
		
	}
	
	public DList getFrameList()
	{
		return m_frameList;
	}
	
	/*
	 * 
	 * Returns the topN list (possibly shorter), removing near-duplicate frames
	 * and appending a frame that covers the whole bitmap
	 * 
	 * The returned frames are in the coordinates of the original (possibly shrunk) bitmap 
	 * from which the frames are found
	 * 
	 */
	public ArrayList<Frame> getTopNFrameList(int n, double threshold) {
		
		int thresh_pixel = (int) (threshold * m_bitmap.getWidth());
		
		ArrayList<Frame> frame_list = Util.dListToArrayList(m_frameList);
		
		ArrayList<Frame> new_list = new ArrayList<Frame>();
		
		// count starts at 1 and the loop stops when it reaches n, so at most n-1 listed frames are
		// kept; with n of 1 or less, nothing is searched and an empty list is returned.
		if (n <= 1) return new_list;
		
		// Frame covering the whole bitmap, corner to corner. Its strength is set to
		// Double.MAX_VALUE, and it is always added to the result.
		DList pre_cplist = new DList();
		Point p1 = new Point(0,0);
		Point p2 = new Point(m_bitmap.getWidth()-1,0);
		Point p3 = new Point(m_bitmap.getWidth()-1,m_bitmap.getHeight()-1);
		Point p4 = new Point(0,m_bitmap.getHeight()-1);
		pre_cplist.add(p1);
		pre_cplist.add(p2);
		pre_cplist.add(p3);
		pre_cplist.add(p4);
		Frame outFrame = new Frame(pre_cplist);
		outFrame.setFrameStrength(Double.MAX_VALUE);

		int count = 1;
		
		boolean addOutFrame = true;
		
		for (Frame frame : frame_list) {
			
			DList cplist = frame.getPointList();
			
			boolean found = false;
			// A frame within thresh_pixel of a frame already accepted counts as a near-duplicate
			// and is skipped. It does not use up any of the n slots.
			for (Frame frame2 : new_list) {
				if (frame.isCloseTo(frame2, thresh_pixel)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				
				// convert back to integer pixel values
				DList new_cplist = new DList();
				Enumeration it = cplist.elements();
				while (it.hasMoreElements()) {
					Point p = (Point) it.nextElement();
					// Rounds half up to whole pixels. For example, 12.5 becomes 13 and 12.4
					// becomes 12.
					Point new_point = new Point(Math.floor(p.getXf()+.5), Math.floor(p.getYf()+.5));
					new_cplist.add(new_point);	
				}
				
				Frame new_frame = new Frame(new_cplist);
				
				if (new_frame.isCloseTo(outFrame, thresh_pixel)) 
					addOutFrame = false;
				
				// The rounded copy keeps the original frame's strength so the final sort ranks it
				// the same way.
				new_frame.setFrameStrength(frame.getFrameStrength());
				new_list.add(new_frame);
				
				count++;
				if (count >= n) break;
				
			}
					
		}
		
		new_list.add(outFrame);
		
		// convert lists and re-sort
		
		DList new_dlist = Util.arrayListToDList(new_list);
		// Sorting goes through a DList because Sorting works on JGL containers; it places the
		// whole-bitmap frame among the others by score.
		Sorting.sort(new_dlist, new Frame.FrameScoreComparator());
		new_list = Util.dListToArrayList(new_dlist);
				
		return new_list;
		
	}
	
	
	
	/**
	 * Scales each frame by m_shrinkFactor about the origin. This returns full-size coordinates
	 * only when that field was set by one of the rescaling entry points.
	 */
	public ArrayList<Frame> getTopNOriginalFrameList(int n, double threshold) {
		
		ArrayList<Frame> new_list = getTopNFrameList(n, threshold);
		
		// Resize coordinates to original bitmap image size
		
		Iterator it = new_list.iterator();
		
		while (it.hasNext()) {
			
			Frame frame = (Frame) it.next();
			frame.scale((float) m_shrinkFactor, new Point(0,0));
			
		}
		
		return new_list;
		
	}
	
	
	
	public ArrayList<Frame> getFrameArrayList() {

		return Util.dListToArrayList(m_frameList);
		
	}

	/**
	 * Reads back a list written in FileIO's UTF-8 XML form; the content is cast unchecked to a
	 * list of Frame.
	 */
	public static ArrayList<Frame> readFrameListFromXML(String fileName) throws IOException {
		
		ArrayList<Frame> frames = (ArrayList) FileIO.readFromXMLfileUTF8(new File(fileName));
		return frames;
		
	}
	
	private void setFrameList(ArrayList<Frame> frames) {
		
		m_frameList = Util.arrayListToDList(frames);
		
	}
	
	/**
	 * An IOException is only printed, so the caller gets no signal that the save failed.
	 */
	public void saveFrameListToXML(String fileName) {
		
		try {
			FileIO.writeToXMLFileUTF8(m_frameList, new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
		
	/**
	 * Edge points found by scanning each row inward from the left; the result is stored for
	 * doHoughTransform with side 3.
	 */
	public DList detectPictureFrameEdgePointsLeftToRight() {
		
		m_featurePoints_W = FrameEdgeDetection.detectPictureFrameEdgesLeftToRight(m_byte_image_data, m_bitmap.getWidth(), m_bitmap.getHeight());
		
		if (m_debug) {
			s.viewTokens(m_featurePoints_W, 0, s.blue);
		}
		
		return m_featurePoints_W;
		
	}
	
	/**
	 * Edge points found by scanning inward from the right, for side 1.
	 */
	public DList detectPictureFrameEdgePointsRightToLeft() {
		
		m_featurePoints_E = FrameEdgeDetection.detectPictureFrameEdgesRightToLeft(m_byte_image_data, m_bitmap.getWidth(), m_bitmap.getHeight());
		
		if (m_debug) {
			s.viewTokens(m_featurePoints_E, 0, s.blue);
		}
		
		return m_featurePoints_E;
		
	}

	/**
	 * Edge points found by scanning each column down from the top, for side 0.
	 */
	public DList detectPictureFrameEdgePointsTopToBottom() {
		
		m_featurePoints_N = FrameEdgeDetection.detectPictureFrameEdgesTopToBottom(m_byte_image_data, m_bitmap.getWidth(), m_bitmap.getHeight());
				
		if (m_debug) {
			s.viewTokens(m_featurePoints_N, 0, s.blue);
		}
		
		return m_featurePoints_N;
		
	}

	/**
	 * Edge points found by scanning up from the bottom, for side 2.
	 */
	public DList detectPictureFrameEdgePointsBottomToTop() {
		
		m_featurePoints_S = FrameEdgeDetection.detectPictureFrameEdgesBottomToTop(m_byte_image_data, m_bitmap.getWidth(), m_bitmap.getHeight());
		
		if (m_debug) {
			s.viewTokens(m_featurePoints_S, 0, s.blue);
		}
		
		return m_featurePoints_S;
		
	}

	
	/**
	 * Keeps lines whose orientation, as returned by Geometry.jiveOrientation_180 relative to the
	 * reference, lies within π/12 (15°) of it. The reference is π/2 for the left and right sides
	 * (3 and 1) and 0 for top and bottom. A null or empty input yields an empty list.
	 */
	private static DList filterHoughLineListByAngle(DList line_list, int orientation) {
		
		DList filtered_list = new DList();
		
		if (line_list == null || line_list.size() == 0) return filtered_list;
		
		double reference_angle = 0;
		if (orientation == 3 || orientation == 1) reference_angle = Math.PI/2;
		
		Enumeration it1 = line_list.elements();
		
		while (it1.hasMoreElements()) {
			
			HoughLinePPD hl = (HoughLinePPD) it1.nextElement();
			double angle = Geometry.jiveOrientation_180(hl.m_op.getOr(), reference_angle);
			if (Math.abs(angle - reference_angle) <= Math.PI/12) {
				filtered_list.add(hl);
			}
			
		}
		
		return filtered_list;
		
	}
	
	/**
	 * Keeps lines whose m_rho exceeds 1/distanceToCenterRatioThreshold of the bitmap dimension
	 * across that side: height for top and bottom, width for left and right. With the default 5
	 * and a width of 600, a left line needs m_rho above 120.
	 */
	private DList filterHoughLineListByDistanceToCenter(DList line_list, int orientation) {
						
		double threshold = m_bitmap.getHeight() / distanceToCenterRatioThreshold;
		if (orientation == 3 || orientation == 1) threshold = m_bitmap.getWidth() / distanceToCenterRatioThreshold;
		
		DList filtered_list = new DList();
		
		if (line_list == null || line_list.size() == 0) return filtered_list;
		
		Enumeration it1 = line_list.elements();
		
		while (it1.hasMoreElements()) {
			
			HoughLinePPD hl = (HoughLinePPD) it1.nextElement();
			if (hl.m_rho > threshold) {
				filtered_list.add(hl);
			}

		}
		
		return filtered_list;
		
	}	
	
	/**
	 * Scores every line of the list in place, so the lines must be FrameLine objects, which
	 * FrameLineCreator supplies. Points are sampled only inside the middle 80% of the image along
	 * the side, which stops corners from skewing the color measure. Point coverage, normalized
	 * distance and color spread are stored on each line.
	 */
	public void calculateLineStrength(DList pls, int orientation) {
		
		int width = m_bitmap.getWidth();
		int height = m_bitmap.getHeight();
		
		Enumeration it = pls.elements();
		
		while (it.hasMoreElements()) {
			
			FrameLine line = (FrameLine) it.nextElement();
			
			ArrayList<Point> points = samplePointAlongLine(line, orientation, width, height, .1);

			// Point Distribution Estimation
			linePointDistributionEstimator(line, orientation);
			
			// Distance-to-center Estimation
			lineNormalizedDistanceToCenterEstimator(line, orientation, width, height);
			
			// Color Consistency Estimation 
			lineColorConsistencyEstimator(line, points, orientation);
				
			line.getLineStrength();
			
		}
		
	}
	
	/*
	 * 
	 * Determine if the pixels on the two sides of lines running through the corner...
	 *

	 *	
	 *   frame_corner
	 *           x 
	 *           | 	
	 *           |  -
	 *           |  -
	 *           |   -
	 *     
	 *            - - 
	 * 
	 * 
	 */
	private boolean findColorConsistencyOutsideCorner(Point point, int corner_index){
				
		// Decides whether the pixels just outside a corner are nearly uniform. For each row offset
		// i from 1 up to the stable-lightness width minus one, and each j up to that width minus
		// one, it takes three mirrored pixels. For corner 0 these are (x-j, y-i), (x+j, y-i) and
		// (x-j, y+i); other indices flip the signs. In-bounds values are gathered, and a standard
		// deviation below 4 gray levels counts as consistent.
		int x = (int) point.getXf();
		int y = (int) point.getYf();
		
		int width  = m_bitmap.getWidth();
		int height = m_bitmap.getHeight();
		
		BoundingBox bb = new BoundingBox(0, 0, width-1, height-1);
		
		// collect pixel values along lines outside the corner
		
		int sum = 0;
		// The corner pixel itself goes into the mean and the deviation along with the neighbours.
		int pix_value = getPixelValueRGBOrGray(point);
		sum += pix_value;
		
		ArrayList<Integer> values  = new ArrayList<Integer>();
		ArrayList<Point> points = new ArrayList<Point>();
		
		values.add(Integer.valueOf(pix_value));
		int count = 0;
		
		for (int i = 0; i < FrameEdgeDetection.m_frame_stable_lightness_width; i ++) {
			
			for (int j = 0; j < FrameEdgeDetection.m_frame_stable_lightness_width; j ++) {
				
				// Offset i = 0 is skipped, so sampling starts one step away from the corner row.
				if (i == 0) 
					continue;
				
				int x1, y1, x2, y2, x3, y3;
				
				switch (corner_index) {
				
				case 0:
					x1 = x - j; y1 = y - i;
					x2 = x + j; y2 = y - i;
					x3 = x - j; y3 = y + i;
					break;
					
				case 1:
					x1 = x + j; y1 = y - i;
					x2 = x - j; y2 = y - i;
					x3 = x + j; y3 = y + i;					
					break;

				case 2:
					x1 = x + j; y1 = y + i;
					x2 = x + j; y2 = y - i;
					x3 = x - j; y3 = y + i;					
					break;
					
				default:
					x1 = x - j; y1 = y + i;
					x2 = x + j; y2 = y + i;
					x3 = x - j; y3 = y - i;					
					break;
					
				}
				
				Point p1 = new Point(x1, y1);
				Point p2 = new Point(x2, y2);
				Point p3 = new Point(x3, y3);
				
				int next_value = 0;
				
				if (p1.isInside(bb)) {
					next_value = getPixelValueRGBOrGray(p1);
					values.add(Integer.valueOf(next_value));
					sum += next_value;
					points.add(p1);
					count++;
				}
				
				if (p2.isInside(bb)) {
					next_value = getPixelValueRGBOrGray(p2);
					values.add(Integer.valueOf(next_value));
					sum += next_value;
					points.add(p2);
					count++;
				}

				
				if (p3.isInside(bb)) {
					next_value = getPixelValueRGBOrGray(p3);
					values.add(Integer.valueOf(next_value));
					sum += next_value;

					points.add(p3);
					count++;
				
				}
												
			}
		}
				
			// compute color consistency
			double ave = sum / count;
			double std = 0.0;
			for (Integer value : values) {
				std += (value.intValue() - ave) * (value.intValue() - ave);
			}
			std = Math.sqrt(std / count);
			
			if (std < 4.) {
				return true;
			} else {
				return false;
			}
				
	}
	
	/**
	 * Returns a 0..255 brightness for a pixel. For RGB it is the Euclidean length of (r, g, b)
	 * divided by √3, so white gives 255 and pure red gives 255/1.732 ≈ 147. In the grayscale case
	 * the signed byte is masked, so -1 reads as 255. The point must lie inside the bitmap.
	 */
	private int getPixelValueRGBOrGray(Point p1) {
		
		int x1 = (int) p1.getXf(); 
		int y1 = (int) p1.getYf();
		int next_value;
		
		
		if (m_rgb_data != null) {
			
			int rgb_val = m_rgb_data[(y1 * m_bitmap.getWidth()) + x1];
			int r = (rgb_val & 0x00FF0000) >> 16;
			int g = (rgb_val & 0x0000FF00) >> 8;
			int b = (rgb_val & 0x000000FF);
			next_value = (int) (Math.sqrt(r * r + g * g + b * b) / Math.sqrt(3.0));
			
		} else {
			
			next_value = m_byte_image_data[(y1 * m_bitmap.getWidth()) + x1] & 0xff;
			
		}
		return next_value;
	}
	
	/**
	 * Walks the sample points in order and moves the start to the first one lying before the
	 * current start. That is smaller x for sides 0 and 2, smaller y for sides 1 and 3, with a
	 * uniform patch outside the matching corner. The end is moved in the same way, and the walk
	 * stops once both are found. An empty list leaves the line unchanged.
	 */
	private void lineEndEstimatorBasedOnContrast(FrameLine line, ArrayList<Point> points, int orientation) {
		
		if (points.size() == 0) return;
		
		Point start_p = line.getStartPoint();
		Point end_p = line.getEndPoint();
							
		boolean found_start = false;
		boolean found_end = false;
		
		for (Point p : points) {
			
			int x = (int) p.getXf();
			int y = (int) p.getYf();
			
			if (found_end && found_start) break;
			
			if (!found_start)
				switch (orientation) {
					
				case 0:
					if (p.getXf() < start_p.getXf() && findColorConsistencyOutsideCorner(p, 0)) {
						start_p = p;
						found_start = true;
					}
					break;
				case 1:
					if (p.getYf() < start_p.getYf() && findColorConsistencyOutsideCorner(p, 1)) { 
						start_p = p;
						found_start = true;
					}
					break;
				case 2:
					if (p.getXf() < start_p.getXf() && findColorConsistencyOutsideCorner(p, 3)) {
						start_p = p;
						found_start = true;
					}
					break;
				case 3:
					if (p.getYf() < start_p.getYf() && findColorConsistencyOutsideCorner(p, 0)) { 
						start_p = p;
						found_start = true;
					}
					break;				
					
				}
			
			if (!found_end)
				switch (orientation) {
				
				case 0:
					if (p.getXf() > end_p.getXf() && findColorConsistencyOutsideCorner(p, 1)) {
						end_p = p;
						found_end = true;						
					}
					break;					
				case 1:
					if (p.getYf() > end_p.getYf() && findColorConsistencyOutsideCorner(p, 2)) { 
						end_p = p;
						found_end = true;
					}
					break;					
				case 2:
					if (p.getXf() > end_p.getXf() && findColorConsistencyOutsideCorner(p, 2)) {
						end_p = p;
						found_end = true;
					}
					break;					
				case 3:
					if (p.getYf() > end_p.getYf() && findColorConsistencyOutsideCorner(p, 3)) { 
						end_p = p;
						found_end = true;
					}
					break;					
					
				}
			
		}
		
		line.setStartPoint(start_p);
		line.setEndPoint(end_p);
		
	}
	
	/**
	 * Uses this finder's RGB and intensity arrays with the static estimator below.
	 */
	public void lineColorConsistencyEstimator(FrameLine line, ArrayList<Point> points, int orientation) {
		
		int[] rgb_data = m_rgb_data;
		byte[] byte_data = m_byte_image_data;
		int width = m_bitmap.getWidth();
		int height = m_bitmap.getHeight();
		
		lineColorConsistencyEstimator(line, points, orientation, rgb_data, byte_data, width, height);
		
	}
	
	/**
	 * Samples the line every 5 px in both directions from its anchor point, with the step taken
	 * from the orientation's cosine and sine. Sampling stops at the first step where both new
	 * points fall outside a window trimmed by percentage on the two ends along the side. For a top
	 * line in a 600 px wide image with percentage 0.1, only 60 < x < 540 is kept. The anchor
	 * itself is always included.
	 */
	public static ArrayList<Point> samplePointAlongLine(HoughLinePPD line, int orientation, int width, int height, double percentage) {
		
		double or = line.m_op.getOr();
		double sample_dis = 5;
		double y_step = sample_dis * Fmath.sin(or);
		double x_step = sample_dis * Fmath.cos(or);
		Point pc = new Point(line.m_op.getXf(), line.m_op.getYf());
		ArrayList<Point> points = new ArrayList<Point>();
		int j = 1;
		points.add(pc);
		int left = 0, right = width, top = 0, bottom = height;
		if (orientation == 1 || orientation == 3) {
			top = (int) (percentage * height);
			bottom = (int) ((1 - percentage) * height);
		} else if (orientation == 0 || orientation == 2) {
			left = (int) (percentage * width);
			right = (int) ((1 - percentage) * width);
		}
		while (true) {
			Point ps1 = new Point(pc.getXf() + j * x_step, pc.getYf() - j * y_step);
			Point ps2 = new Point(pc.getXf() - j * x_step, pc.getYf() + j * y_step);
			boolean in = false;
			if (ps1.getXf() > left && ps1.getXf() < right && ps1.getYf() > top && ps1.getYf() < bottom) {
				points.add(ps1);
				in = true;
			}
			if (ps2.getXf() > left && ps2.getXf() < right && ps2.getYf() > top && ps2.getYf() < bottom) {
				points.add(ps2);
				in = true;
			}
			if (in == false) break;
			in = false;
			j ++;
		}
		return points;
	}
	
	/**
	 * Measures how uniform the color is just outside the line. For each sample point it reads up
	 * to m_frame_stable_lightness_width pixels outward, stopping at the image edge: to the left
	 * for side 3, to the right for side 1, up for side 0 and down for side 2. Pixels are converted
	 * to (u, v) for RGB; for grayscale, both channels hold the intensity. The mean and the
	 * averaged u/v standard deviation are stored on the line.
	 */
	public static void lineColorConsistencyEstimator(FrameLine line, ArrayList<Point> points, int orientation,
			int[] rgb_data, byte[] byte_data, int width, int height) {
		
		if (rgb_data == null && byte_data == null) {
			System.out.println("No Data");
			return;
		}
		
		 // u, v values in (the half length of) each side of the line joint
		ArrayList<float[][]> color_values = new ArrayList<float[][]>();
		
		float sumu = 0, sumv = 0;
		int count = 0;
		for (Point p : points) {
			
			int x = (int) p.getXf();
			int y = (int) p.getYf();
			
			// access color values
			
			float[][] uvs = new float[FrameEdgeDetection.m_frame_stable_lightness_width][2];
			
			for (int i = 1; i < FrameEdgeDetection.m_frame_stable_lightness_width + 1; i++) {
				
				int nx, ny;
				
				if (orientation == 3) {
					if (x - i < 0) {
						break;
					}
					nx = x - i;
					ny = y;
				}
				else if (orientation == 1) {
					if (x + i >= width) {
						break;
					}
					nx = x + i;
					ny = y;
				}
				else if (orientation == 0) {
					if (y - i < 0) {
						break;
					}
					ny = y - i;
					nx = x;
				}
				else {
					if (y + i >= height) {
						break;
					}
					ny = y + i;
					nx = x;
				}
				
				count++;
				
				if (rgb_data != null) {
					int rgb_val = rgb_data[ny * width + nx];
					int r = (rgb_val & 0x00FF0000) >> 16;
					int g = (rgb_val & 0x0000FF00) >> 8;
					int b = (rgb_val & 0x000000FF);
					uvs[i - 1] = AlphaColorImage2.rgbToUV(r, g, b);	
					
				} else {														
					uvs[i - 1][0] = byte_data[ny * width + nx] & 0xff;
					uvs[i - 1][1] = uvs[i - 1][0];																	
				}
				sumu += uvs[i - 1][0];
				sumv += uvs[i - 1][1];
				// Each pixel's (u, v) row is wrapped in a one-row array, so the deviation loop
				// below visits every sampled pixel exactly once.
				color_values.add(new float[][] {uvs[i - 1]});
							
			}
			
		}
		
		// When no pixel was sampled, count is 0 and these float divisions give NaN.
		float avev = sumv / count;
		float aveu = sumu / count;
		line.setColorMean(aveu, avev);
		
		float stdu = 0, stdv = 0;
		for (float[][] uvs : color_values) {
			for (int i = 0; i < uvs.length; i ++) {
				stdu += (uvs[i][0] - aveu) * (uvs[i][0] - aveu);
				stdv += (uvs[i][1] - avev) * (uvs[i][1] - avev);
			}				
		}
		
		// Mean of the u and v standard deviations, normalized against 35 and capped at 1. For
		// example, a spread of 14 gives 0.4, and a spread of 50 gives 1.0.
		double std = (Math.sqrt(stdu /= count) + Math.sqrt(stdv /= count)) / 2;
		double nstd = 0;
		if (rgb_data != null) {
					
			if (std > 35.0) 
				nstd = 1.0;
			else 
				nstd = std / 35.0;
			
		} else {
			
			if (std > 35.0) 
				nstd = 1.0;
			else
				nstd = std / 35.0;
		}
		
		line.setColorStd(std);
		line.setNormalizedColorStd(nstd);
		
	}
	
	public void linePointDistributionEstimator(FrameLine line, int orientation) {
		
		linePointDistributionEstimator(line, orientation, m_bitmap.getWidth(), m_bitmap.getHeight());
		
	}
	
	/**
	 * Sets the line's end points to its extreme supporting points: by x for top and bottom, by y
	 * for left and right. Coverage is (span / size) × (point count / size). For example, a span of
	 * 300 with 150 points on a 400 px wide top line gives 0.75 × 150 / 400 ≈ 0.28. An empty point
	 * list leaves the line untouched.
	 */
	public static void linePointDistributionEstimator(FrameLine line, int orientation, double width, double height) {
		
		// find longest span
		
		ArrayList<Point> points = line.getPointList();
		if (points.size() == 0) return;
		
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		Point start_p = null;
		Point end_p = null;
		
		for (Point p : points) {
			
			int x = (int) p.getXf();
			int y = (int) p.getYf();
			
			if (orientation == 0 || orientation == 2) {
				if (x < minX) {
					minX = x;
					start_p = p;
				}
				if (x > maxX) {
					maxX = x;
					end_p = p;
				}				
			}
			else {
				
				if (y < minY) {
					minY = y;
					start_p = p;
				}
				if (y > maxY) {
					maxY = y;
					end_p = p;
				}					
			}
					
		}
				
		double dist = start_p.distanceTo(end_p);
		line.setStartPoint(start_p);
		line.setEndPoint(end_p);
		
		if (orientation == 0 || orientation == 2) 
			line.setLineCoverage(dist / width * points.size() / width);			
		else if (orientation == 1 || orientation == 3) 
			line.setLineCoverage(dist / height * points.size() / height);			
		
	}

	/**
	 * Averages the absolute intensity step between each line point and its neighbour one pixel
	 * outward, then divides by 255. For example, 200 against 50 gives 150, which is about 0.59.
	 * The outward neighbour must exist, so no point may sit on the outer image border.
	 */
	public static void lineEdgeStrengthEstimator(FrameLine line, int orientation, byte[] byte_image_data, int width, int height) {
		
		ArrayList<Point> points = line.getPointList();
		if (points.size() == 0) return;
		
		double ave_edge_value = 0;
		double ave_line_value = 0;
		
		for (Point p : points) {
			
			int x = (int) p.getXf();
			int y = (int) p.getYf();
			int pixe_value = byte_image_data[y * width + x];			
			pixe_value = pixe_value & 0x000000FF;
			
			int next_value = -1;
			if (orientation == 3) {
				int nx = x - 1;
				next_value = byte_image_data[y * width + nx];
				next_value = next_value & 0x000000FF;
			}

			else if (orientation == 1) {
				int nx = x + 1;
				next_value = byte_image_data[y * width + nx];
				next_value = next_value & 0x000000FF;
			}
			else if (orientation == 0) {
				int ny = y - 1;
				next_value = byte_image_data[ny * width + x];
				next_value = next_value & 0x000000FF;
			}
			else {
				int ny = y + 1;
				next_value = byte_image_data[ny * width + x];
				next_value = next_value & 0x000000FF;
			}

			ave_line_value += pixe_value;
			ave_edge_value += Math.abs(pixe_value - next_value);
		}
		ave_line_value /= points.size();
		ave_edge_value /= points.size();
		
		System.out.println("edge strength " + ave_edge_value);
		line.setEdgeStrength(ave_edge_value);
		line.setNormalizedEdgeStrength(ave_edge_value / 255);
		
	}
	
	/**
	 * Divides m_rho by half the image dimension across the side, using integer halving. For
	 * example, a left line with m_rho 240 in a 600 px image scores 0.8; a 601 px width still
	 * halves to 300.
	 */
	public static void lineNormalizedDistanceToCenterEstimator(FrameLine line, int orientation, int width, int height) {
		
		double factor = width / 2;	
		if (orientation == 0 || orientation == 2) 
			factor = height / 2;
		
		line.setNormalizedDistanceToCenter(line.m_rho / factor);
		
	}

	
	
	/*
	 * 
	 *  Line thresholds
	 *   
	 */
		
	public static double distanceToCenterRatioThreshold = 5;
	
    /**
     * Used by addBorderLine: a side whose furthest candidate lies within range/3 of the center,
     * and whose top strength is below topLineScoreThreshold, gets a border line.
     */
    public static double distanceToCenterRatioThreshold2 = 3;
	
	public static double topLineScoreThreshold = 0.1;
	
	/*
	 * 
	 * 
	 * Main call for Hough Transform 
	 * 
	 * 
	 */
	public DList doHoughTransform(DList points, int orientation, int strength_threshold, double sim_threshold) {
		
		// Pipeline for one side: vote with the side's feature points, extract lines with at least
		// strength_threshold votes, cluster similar lines, then filter by angle and by distance
		// from the center. The survivors are scored and sorted, a border line is added when
		// needed, and the list is sorted again. Both the raw and the final lists are stored in the
		// fields for that side code.
		m_ht.accumulateVotesFromPoints(points);
		DList hough_lines = m_ht.extractLinesFromAccumulator(new FrameLineCreator(), strength_threshold);
		DList pls = m_ht.clusterHoughLines(new FrameLineCreator(), hough_lines);
		
		// Remove all lines that have an orientation outside a certain threshold 
		pls = filterHoughLineListByAngle(pls, orientation);
			
		// Remove lines too close to the center
		pls = filterHoughLineListByDistanceToCenter(pls, orientation);
			
		if (pls.size()!=0) {
			calculateLineStrength(pls, orientation);
			Sorting.sort(pls, new HoughLinePPD.HoughLinePPDStrengthComparator());
		}
	
		addBorderLine(pls, orientation);
		
		// Needed because addBorderLine re-sorts the list by distance and may append a line, which
		// leaves the strength order broken.
		Sorting.sort(pls, new HoughLinePPD.HoughLinePPDStrengthComparator());
	
		if (m_debug &&  pls != null) {
			s.viewTokens(pls, 0, s.green);
		}
			
		switch (orientation) {	
		case 0:
			m_houghLines_N = hough_lines;
			m_frameCandidateLines_N = pls;
			break;
		case 1:
			m_houghLines_E = hough_lines;
			m_frameCandidateLines_E = pls;
			break;
		case 2:
			m_houghLines_S = hough_lines;
			m_frameCandidateLines_S = pls;
			break;
		case 3:
			m_houghLines_W = hough_lines;
			m_frameCandidateLines_W = pls;
			break;
		}
		
		return pls;
	
	}
	
	/**
	 * Reads the top strength, then re-sorts by HoughLinePPDDistanceToCenterComparator and takes
	 * the first line's m_rho. range is the width for sides 1 and 3 and the height for sides 0 and
	 * 2. A FrameLine with strength 1.0 is added on the image edge when the list is empty, when dis
	 * < range/3 and topscore < 0.1, or when dis < range/4 (&& binds before ||). For a height of
	 * 480: dis 130 with topscore 0.05 adds it, dis 130 with 0.2 does not, and dis 100 always does.
	 */
	private void addBorderLine(DList pls, int orientation) {
		
		double topscore = 0;
		double dis = 0;
		if (pls.size()!=0) {
			
			Sorting.sort(pls, new HoughLinePPD.HoughLinePPDStrengthComparator());
			HoughLinePPD top_line = (HoughLinePPD)  pls.at(0);
			topscore = top_line.getLineStrength();
			
			Sorting.sort(pls, new HoughLinePPD.HoughLinePPDDistanceToCenterComparator());
			HoughLinePPD furtherest_line = (HoughLinePPD)  pls.at(0);
			dis = furtherest_line.m_rho;
			
		} 
		double range = m_bitmap.getWidth();
		OrientedPoint op = null; 
		switch (orientation) {
		case 0:
			range = m_bitmap.getHeight();
			op = new OrientedPoint(m_bitmap.getWidth()/2, 0,  0.0f);
			break;
		case 1:
			op = new OrientedPoint(m_bitmap.getWidth()-1, m_bitmap.getHeight()/2,  (float) (Math.PI/2));
			break;
		case 2:
			range = m_bitmap.getHeight();
			op = new OrientedPoint(m_bitmap.getWidth()/2, m_bitmap.getHeight()-1,  0.0f);
			break;
		case 3:
			op = new OrientedPoint(0, m_bitmap.getHeight()/2,  (float) (Math.PI/2));
			break;
		default:
			System.out.println("Wrong orientation");
		}
		
		if (pls.size()==0 || dis< range / distanceToCenterRatioThreshold2 && topscore < topLineScoreThreshold || dis < range/4 ) {
			FrameLine hl;
			hl = new FrameLine(op);
			hl.setLineStrength(1.0);

			pls.add(hl);
			hl.setBorderLine(true);
		}
		
	}

	/**
	 * Compares each line with every line that comes before it in the list. The line is appended
	 * once for each earlier line that is not within 5 px of location and π/20 (9°) of orientation.
	 */
	private DList filterHoughLinesBySimiliarity(DList pls, int west) {
		
		DList new_list = new DList();
		
		for (int i = pls.size()-1; i >= 0; i--) {
			
			FrameLine fl1 = (FrameLine) pls.at(i);
			
			for (int j = i-1; j >=0; j--) {
				
				FrameLine fl2 = (FrameLine) pls.at(j);
				
				OrientedPoint op1 = fl1.m_op;
				OrientedPoint op2 = fl2.m_op;
			
				double loc_dist = Geometry.twoPointDistance(op1, op2);
				double angle_dist = Fmath.abs((op1.getOr() - Geometry.jiveOrientation_180(op2.getOr(), op1.getOr())));				
				
				if (!(loc_dist <= 5 && angle_dist <= Math.PI / 20)) {
					new_list.add(fl1);
				}

				
			}

		}
		
		return new_list;
		
	}
	
	public static boolean isDebug() {
		return m_debug;
	}

	public static void setDebug(boolean debug) {
		FrameFinder.m_debug = debug;
	}

	@Override
	public void describe() {
		
	}

	public static FrameFinder ms_ff;
	
	
	
	// Finds quads formed by one line from each side that span at least 3/5 of the bitmap
	private static ArrayList<Polygon> findOutBoxes(Bitmap bitmap, DList left_pls, DList right_pls, DList top_pls, DList bottom_pls) {
	
		ArrayList<Polygon> boxList = new ArrayList<Polygon>();
		
		Enumeration it_w = left_pls.elements();
		
		while (it_w.hasMoreElements()) {
			
			HoughLinePPD left_hl = (HoughLinePPD) it_w.nextElement();
			
			Enumeration it_n = top_pls.elements();
			
			while (it_n.hasMoreElements()) {
				
				HoughLinePPD top_hl = (HoughLinePPD) it_n.nextElement();
				
				Point p_result0 = new Point();
				if (Geometry.twoLineIntersectionPoint(left_hl.m_op, top_hl.m_op, p_result0)) {
					
					Enumeration it_e = right_pls.elements();
					
					while (it_e.hasMoreElements()) {
						
						HoughLinePPD right_hl = (HoughLinePPD) it_e.nextElement();
						
						Point p_result1 = new Point();
						if (Geometry.twoLineIntersectionPoint(top_hl.m_op, right_hl.m_op, p_result1)) {
							
							Enumeration it_s = bottom_pls.elements();
							
							while (it_s.hasMoreElements()) {
								
								HoughLinePPD bottom_hl = (HoughLinePPD) it_s.nextElement();
								
								Point p_result2 = new Point();
								if (Geometry.twoLineIntersectionPoint(bottom_hl.m_op, right_hl.m_op, p_result2)) {
									
									Point p_result3 = new Point();
									if (Geometry.twoLineIntersectionPoint(bottom_hl.m_op, left_hl.m_op, p_result3)) {
										
										// store result
										int[] xPoints = new int[4];
										int[] yPoints = new int[4];
										
										DList pts = new DList();
										
										xPoints[0] = (int) p_result0.getXf();
										yPoints[0] = (int) p_result0.getYf();
										pts.add(p_result0);
										xPoints[1] = (int) p_result1.getXf();
										yPoints[1] = (int) p_result1.getYf();
										pts.add(p_result1);
										xPoints[2] = (int) p_result2.getXf();
										yPoints[2] = (int) p_result2.getYf();
										pts.add(p_result2);
										xPoints[3] = (int) p_result3.getXf();
										yPoints[3] = (int) p_result3.getYf();
										pts.add(p_result3);
																												
										Polygon p = new Polygon(xPoints, yPoints, 4);
										new com.cymelia.parc.pda.geometry.Polygon(pts);
																				
										if (Math.abs((xPoints[0] + xPoints[3])/2 - (xPoints[1] + xPoints[2])/2) < bitmap.getWidth()*3/5 
												|| Math.abs((yPoints[0] + yPoints[1])/2 - (yPoints[2] + yPoints[3])/2) < bitmap.getHeight()*3/5) {
											continue;
										}
										
										boxList.add(p);
										
									}
									
								}
								
							}
							
						}
												
					}
					
				}
				
			}
		}
		
		return boxList;
		
	}

}
