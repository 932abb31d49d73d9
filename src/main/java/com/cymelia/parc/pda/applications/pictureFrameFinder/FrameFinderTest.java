/*
 * Runs FrameFinder over a directory of images and checks its candidate frames against hand-marked
 * ground truth. batchTest writes each image's frames to an XML file next to the directory.
 * groundTruthing and verifyGroundTruth show each rescaled image and let mouse clicks, through
 * mousePerformGroundtruthingFunction, place four corners in the static corner fields; the corners
 * are then scaled back to full resolution and saved to <dir>/<dirname>_grd.xml, keyed by file
 * path. batchTestCompareToGrdTruth reads that file, shrinks the stored corners to the finder's
 * working size and counts how often a top candidate matches. The loops and the mouse handler share
 * the corner fields and m_bitmap_for_gt, so the bitmap must be set before any click and
 * resetCorners must run after each image.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FrameFinderTest {

	public static void batchTest(String dirName) throws IOException {
		// Keyed by bare file name, unlike the ground-truth tables below, which are keyed by full
		// path.
		HashMap<String,ArrayList<Frame>> file_frames_map = new HashMap();
		File dir = new File(dirName);
		if(dir.isDirectory()){
			for (File f : dir.listFiles(FileIO.imageSuffixFilter)) {
				FrameFinder ff = FrameFinder.findCandidateFrames(f.getPath(), 60, 10.0);
				file_frames_map.put(f.getName(), ff.getFrameArrayList());
				s.pause();
				// take out pause to make system go faster
			}
		}				
		// The output sits beside the directory, so images/set1 gives images/set1.ff_xml.
		FileIO.writeToXMLFileUTF8(file_frames_map, new File((dir.getPath() + ".ff_xml")));
	}
	
	public static void batchTestCompareToGrdTruth(String grdTruthFileName, String imageDirName) throws IOException {		
		HashMap<String,ArrayList<Frame>> grd_file_frames_map = (HashMap)FileIO.readFromXMLfileUTF8(new File(grdTruthFileName));
		HashMap<String,ArrayList<Frame>> result_file_frames_map = new HashMap();
		File dir = new File(imageDirName);	
		// correct counts matched images; total counts only images with a non-empty ground-truth
		// entry.
		int correct = 0;
		int total = 0;
		// Histogram indexed by the position in the candidate list at which the ground-truth frame
		// was matched.
		int[] rankHist = new int[11];
		if(dir.isDirectory()){
			for (File f : dir.listFiles(FileIO.imageSuffixFilter)) {
				System.out.println(f.getName());
				Bitmap b = Util.loadImageReturnBitmap(f.getPath());
				Bitmap bb=b;
				// One-element array used as an out parameter: the rescale call leaves the shrink
				// factor in slot 0.
				int[] shrink_factor_passer = new int[1];
				bb=FrameFinder.automaticRescaleForFrameFinder(bb, shrink_factor_passer);
				bb.view();
				FrameFinder ff = FrameFinder.findCandidateFrames(bb, 60, 10.0);				
				// The finder ran on the rescaled bitmap, so the shrink factor is stored on it
				// before its frame lists are taken.
				ff.m_shrinkFactor = shrink_factor_passer[0];
				// Saved results use the original-frame list keyed by full path, while the matching
				// below uses getTopNFrameList in the rescaled image's coordinates.
				result_file_frames_map.put(f.getPath(), ff.getTopNOriginalFrameList(10,0.05));
				int ranking=0;
				ArrayList<Frame> result_frames = ff.getTopNFrameList(10,0.05);
				for(Frame result_frame: result_frames){
					result_frame.view(0,s.red);
				}
				// The key is rebuilt as directory, separator and name, which matches the
				// f.getPath() keys that groundTruthing writes when given the same directory
				// string.
				ArrayList<Frame> grd_frames = (ArrayList)grd_file_frames_map.get((imageDirName + File.separator + f.getName()));
				if((grd_frames!=null)&&(grd_frames.size()!=0)){
					total++;
					Frame grd_frame =grd_frames.get(0);
					// Ground truth is stored at full resolution, so it is shrunk into the finder's
					// coordinates: with a factor of 4, a corner at (400,200) becomes (100,50). The
					// Frame inside the loaded map is scaled in place.
					grd_frame.scale((float)(1.0/ff.m_shrinkFactor), new Point(0,0));
					Point[] grd_points = (Point[]) Util.dListToArrayList(grd_frame.getPoints()).toArray(new Point[0]);
					new Circle(grd_points[0],5).view(0l,s.blue);
					new Circle(grd_points[1],5).view(0l,s.blue);
					new Circle(grd_points[2],5).view(0l,s.blue);
					new Circle(grd_points[3],5).view(0l,s.blue);
					boolean found = false;
					for(Frame result_frame : result_frames){
						DList result_points = result_frame.getPoints();
						Point[] rps = (Point[]) Util.dListToArrayList(result_points).toArray(new Point[0]);
						// A candidate matches only when each of its four corners, in the stored
						// order (upper-left, upper-right, lower-right, lower-left), lies within 20
						// pixels of the same ground-truth corner. The first match ends the search.
						if(!found)
						if(rps[0].isAtOrCloseTo(grd_points[0],20)){
							if(rps[1].isAtOrCloseTo(grd_points[1],20)){
								if(rps[2].isAtOrCloseTo(grd_points[2],20)){
									if(rps[3].isAtOrCloseTo(grd_points[3],20)){
										System.out.println("Found Correct Frame  "+ ranking);
										rankHist[ranking]++;
										
										System.out.println("Confidence "+ result_frame.getFrameStrength());
										result_frame.view(0,s.blue);
										found=true;
										correct++;
										break;
									}
								}
							}
						}
						// Counts candidates rejected before the match, so a match on the first
						// candidate lands in rankHist[0].
						ranking++;						
					}
					// On a miss, the best-ranked candidate is drawn and its score printed.
					if(!found){
						if(result_frames.size()>0){
							result_frames.get(0).view(0l,s.green);
							System.out.println("In Correct Top Frame score "+ result_frames.get(0).getFrameStrength());
						}
					}					
					s.clearDisplay();
				}
			}
			XStreamSerialization.toXML(result_file_frames_map ,(imageDirName + File.separator + "result100.xml"));
			// With no ground-truthed images, total is 0 and the double division prints NaN instead
			// of throwing.
			System.out.println("Total " + total + " ratio " + (double)correct/(double)total);
			for(int i=0;i<rankHist.length;i++){
				 System.out.print(rankHist[i]+" ");
			}
		}	
	}

	
	public static void groundTruthing(String dirName){
		File dir = new File(dirName);
		// The same file name that verifyGroundTruth uses and that batchTestCompareToGrdTruth
		// expects as its first argument.
		File frameListFile= new File((dirName + File.separator + dir.getName() + "_grd.xml")); // for serializing the results
		HashMap<String,ArrayList<Frame>> fileCandidateFramesTable =new HashMap<String,ArrayList<Frame>>();
		try{
			ArrayList<String> processedFiles = new ArrayList<String>();
			// Loading an existing file lets a session resume, because images whose path is already
			// a key are skipped.
			if(frameListFile.exists()){
				fileCandidateFramesTable = (HashMap<String,ArrayList<Frame>>)FileIO.readFromXMLfileUTF8(frameListFile);
				processedFiles =new ArrayList(fileCandidateFramesTable.keySet());
			}
			InteractionPane iw = s.getInteractionPane();
			iw.setMouseFunction(mousePerformGroundtruthingFunction);
			if(dir.isDirectory()){
				for (File f : dir.listFiles(FileIO.imageSuffixFilter)) {
					ArrayList<Frame> pfList = new ArrayList<Frame>();

					if(!processedFiles.contains(f.getPath())){
						// No grd truth recorded for this image yet
						Bitmap b = Util.loadImageReturnBitmap(f.getPath());
						Bitmap bb=b;
						int[] shrink_factor = new int[1];
						bb=FrameFinder.automaticRescaleForFrameFinder(b, shrink_factor);
						// The mouse handler redraws this bitmap after every click, so it must be
						// set before the image is shown.
						m_bitmap_for_gt = bb;
						s.clearDisplay();
						bb.view();
						s.pause();
						
						// Clicks land on the rescaled image, so each clicked corner is multiplied
						// by the shrink factor: with factor 2, a click at (150,80) becomes
						// (300,160). An unclicked corner defaults to the matching corner of the
						// full-size image.
						if(m_ulc==null) m_ulc= new Point(0,0); else m_ulc.scale(shrink_factor[0], new Point(0,0));
						if(m_urc==null) m_urc= new Point(b.getWidth()-1,0); else m_urc.scale(shrink_factor[0], new Point(0,0));
						if(m_lrc==null) m_lrc= new Point(b.getWidth()-1,b.getHeight()-1); else m_lrc.scale(shrink_factor[0], new Point(0,0));
						if(m_llc==null) m_llc= new Point(0,b.getHeight()-1); else m_llc.scale(shrink_factor[0], new Point(0,0));
						DList plist = new DList();
						// The comparison in batchTestCompareToGrdTruth relies on this order:
						// upper-left, upper-right, lower-right, lower-left.
						plist.add(m_ulc); plist.add(m_urc); plist.add(m_lrc); plist.add(m_llc);
						Frame pf = new Frame(plist);
						pfList.add(pf);
						fileCandidateFramesTable.put(f.getPath(),pfList);
						resetCorners();				
					}
				}
				// Writes the whole table, including entries loaded from an earlier session.
				FileIO.writeToXMLFileUTF8(fileCandidateFramesTable, frameListFile); // write result and exit
			}			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Revisits every image, not only unmarked ones, and shows any stored corners so they can be
	 * corrected before all entries are saved again.
	 */
	public static void verifyGroundTruth(String dirName){
		File dir = new File(dirName);
		File frameListFile= new File((dirName + File.separator + dir.getName() + "_grd.xml")); // for serializing the results
		HashMap<String,ArrayList<Frame>> fileCandidateFramesTable =new HashMap<String,ArrayList<Frame>>();
		try{
			ArrayList<String> processedFiles = new ArrayList<String>();
			if(frameListFile.exists()){
				fileCandidateFramesTable = (HashMap<String,ArrayList<Frame>>)FileIO.readFromXMLfileUTF8(frameListFile);
				processedFiles =new ArrayList(fileCandidateFramesTable.keySet());
			}
			InteractionPane iw = s.getInteractionPane();
			iw.setMouseFunction(mousePerformGroundtruthingFunction);
			if(dir.isDirectory()){
				for (File f : dir.listFiles(FileIO.imageSuffixFilter)) {
					ArrayList<Frame> pfList = new ArrayList<Frame>();

					Bitmap b = Util.loadImageReturnBitmap(f.getPath());
					Bitmap bb=b;
					int[] shrink_factor = new int[1];
					bb=FrameFinder.automaticRescaleForFrameFinder(b, shrink_factor);
					m_bitmap_for_gt = bb;
					s.clearDisplay();
					bb.view();
					
					// Stored corners are full-size, so they are divided by the shrink factor for
					// display and multiplied back after the pause. Corners the user clicks replace
					// them.
					if(processedFiles.contains(f.getPath())){
						ArrayList<Frame> gfs= fileCandidateFramesTable.get(f.getPath());
						if((gfs !=null)&&(gfs.size()!=0)){
							Frame grdFrame = gfs.get(0);
							m_ulc = (Point)grdFrame.getCorners().get(0);
							m_urc = (Point)grdFrame.getCorners().get(1);
							m_lrc = (Point)grdFrame.getCorners().get(2);
							m_llc = (Point)grdFrame.getCorners().get(3);
							if(m_ulc==null) m_ulc= new Point(0,0); else m_ulc.scale(1.0f/shrink_factor[0], new Point(0,0));
							if(m_urc==null) m_urc= new Point(b.getWidth()-1,0); else m_urc.scale(1.0f/shrink_factor[0], new Point(0,0));
							if(m_lrc==null) m_lrc= new Point(b.getWidth()-1,b.getHeight()-1); else m_lrc.scale(1.0f/shrink_factor[0], new Point(0,0));
							if(m_llc==null) m_llc= new Point(0,b.getHeight()-1); else m_llc.scale(1.0f/shrink_factor[0], new Point(0,0));
							displayCorners(2,s.red);
						}
					}					
					s.pause();
					
					// Every image gets a fresh entry, so an image with no stored frame and no
					// clicks is saved with the full-image corners.
					if(m_ulc==null) m_ulc= new Point(0,0); else m_ulc.scale(shrink_factor[0], new Point(0,0));
					if(m_urc==null) m_urc= new Point(b.getWidth()-1,0); else m_urc.scale(shrink_factor[0], new Point(0,0));
					if(m_lrc==null) m_lrc= new Point(b.getWidth()-1,b.getHeight()-1); else m_lrc.scale(shrink_factor[0], new Point(0,0));
					if(m_llc==null) m_llc= new Point(0,b.getHeight()-1); else m_llc.scale(shrink_factor[0], new Point(0,0));
					DList plist = new DList();
					plist.add(m_ulc); plist.add(m_urc); plist.add(m_lrc); plist.add(m_llc);
					Frame pf = new Frame(plist);
					pfList.add(pf);
					fileCandidateFramesTable.put(f.getPath(),pfList);
					resetCorners();			
				}
				FileIO.writeToXMLFileUTF8(fileCandidateFramesTable, frameListFile); // write result and exit
			}			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * On a click, replaces whichever of the four corners lies nearest it, then redraws the image
	 * and every placed corner.
	 */
	public static BinaryFunction mousePerformGroundtruthingFunction = new BinaryFunction() {
		@Override
		public Object execute(Object dl_selections_object, Object ev_object) {
			MouseEvent ev = (MouseEvent) ev_object;			
			InteractionPane iw = s.getInteractionPane();
			double zoom_factor = iw.getZoom();
			if ((dl_selections_object != null)
					&& (dl_selections_object instanceof DList)) {
				DList dl_selections = (DList) dl_selections_object;
				// Reacts only when the first selected object is a Bitmap.
				if ((dl_selections.size() >= 1)
						&& (dl_selections.at(0) instanceof com.cymelia.parc.pda.geometry.Bitmap)) {
					com.cymelia.parc.pda.geometry.Bitmap bitmap = (com.cymelia.parc.pda.geometry.Bitmap) dl_selections.at(0);			
					double im_ul_x = 0;  //pixel Coordinate of Image Upper Left Corner
					double im_ul_y = 0;
					double im_ur_x = bitmap.getWidth();
					double im_ur_y = 0;
					double im_ll_x = 0;
					double im_ll_y = bitmap.getHeight();
					double im_lr_x = bitmap.getWidth();
					double im_lr_y = bitmap.getHeight();
					
					// Dividing by the zoom turns window coordinates into pixels of the displayed
					// bitmap.
					double im_mouse_x = ev.getX() / zoom_factor;
					double im_mouse_y = ev.getY() / zoom_factor;
					double ul_dist = Geometry.twoPointDistance(im_mouse_x, im_mouse_y,im_ul_x, im_ul_y);
					double ur_dist = Geometry.twoPointDistance(im_mouse_x, im_mouse_y,im_ur_x, im_ur_y);
					double ll_dist = Geometry.twoPointDistance(im_mouse_x, im_mouse_y,im_ll_x, im_ll_y);
					double lr_dist = Geometry.twoPointDistance(im_mouse_x, im_mouse_y,im_lr_x, im_lr_y);
					// The nearest image corner decides which field is replaced, and ties prefer
					// upper-left, then upper-right, lower-left and lower-right. For a 200x100
					// bitmap at zoom 1, a click at (190,10) is about 14 from the upper-right
					// corner, so it sets m_urc.
					double min_dist = Fmath.min(ul_dist,Fmath.min(ur_dist, Fmath.min(ll_dist,lr_dist)));
					Point new_point = new Point(im_mouse_x,im_mouse_y);
					if(min_dist==ul_dist){ m_ulc = new_point;  	
					}else if(min_dist==ur_dist){m_urc = new_point; 
					}else if(min_dist==ll_dist){m_llc = new_point;	
					}else if(min_dist==lr_dist){m_lrc = new_point;}
					s.clearDisplay();
					m_bitmap_for_gt.view();
					displayCorners(2,s.red);
				}
			}
			return null;
		}
	};
 
	
	/**
	 * Corners in the displayed bitmap's coordinates while clicking; null means not yet placed.
	 */
	public static Point m_ulc;
	public static Point m_llc;
	public static Point m_urc;
	public static Point m_lrc;
	public static Bitmap m_bitmap_for_gt;
	public static void resetCorners(){
		 m_ulc = null;
		 m_urc = null;
		 m_llc = null;
		 m_lrc = null;
	}
	
	/**
	 * Draws a circle of the given radius at each corner that is set and skips null ones.
	 */
	public static void displayCorners(int radius, long color_mode){
		if(m_ulc!=null) new CircleGraphicObject(m_ulc.getXf(),m_ulc.getYf(),radius).view(0,color_mode);
		if(m_urc!=null) new CircleGraphicObject(m_urc.getXf(),m_urc.getYf(),radius).view(0,color_mode);
		if(m_llc!=null) new CircleGraphicObject(m_llc.getXf(),m_llc.getYf(),radius).view(0,color_mode);
		if(m_lrc!=null) new CircleGraphicObject(m_lrc.getXf(),m_lrc.getYf(),radius).view(0,color_mode);		
	}

}
