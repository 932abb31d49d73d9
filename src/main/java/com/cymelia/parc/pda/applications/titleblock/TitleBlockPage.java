/*
 * Turns one edge image of a drawing's title block into OCR text objects, text lines and text
 * columns, and scores those columns against known titles and drawing numbers. A page gets its
 * image from readBitmap or the cutting constructor; preprocessTitleSideImageAndSaveImageToOCR then
 * optionally segments the image and saves it for OCR, appending records to m_savedOCRImageInfos.
 * ocrPageSideImageAndSaveToFile consumes those records, and parsePageOCRResultAndSetToPageZones
 * reads the results into m_text_objs and m_rot_text_objs, corrects their coordinates and hands
 * them to the page zones. structureGrouping links words into lines and lines into fields through
 * Voronoi ridge segment links and stores every reading-order combination in m_readingorder_tcs,
 * which the search and table-matching methods score, sort in place and pick from. Pages can also
 * be written to and read back from .jos and XML files.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering2.HierarchicalClustering;
import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.clustering2.TextColumnClusterNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.connectedfigureclassifier.WekaRun;
import com.cymelia.parc.pda.math.Histogram1d;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.Page;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import jigl.image.BinaryImage;

import org.apache.xmlbeans.XmlException;

import weka.classifiers.functions.Logistic;
import weka.core.Instance;

/**
 * A page built from one side of a drawing's title block.
 */
public class TitleBlockPage extends Page {
	
	/*****************************************************************************************************
	 * Meta functions handle initializers, constructors, getter/setters, and other bookkeeping
	 *****************************************************************************************************/
	
	private static boolean m_delete_intermediate_file = true;
	/**
	 * Separator for the .jos and XML paths built in loadPageFromJOS and getXMLFullName.
	 */
	private static String fs = File.separator;
	private static String m_default_temp_dir = "c:\\temp";
	/**
	 * Read once when the class loads, from the TBFTempDir system property or else the default;
	 * getTempDir returns it.
	 */
	private static String m_temp_dir =  System.getProperty("TBFTempDir", m_default_temp_dir);

	/**
	 * Function TitleBlockPage() is a constructor which reads in a bitmap, cuts it to the given rectangle and stores it as the source image.
	 * @param  drawing_dir	the root directory of the drawings
	 * @param  base_name the name of the drawing image
	 * @param  drawing_side_index the drawing side for this page piece (e.g. if this instance is being created for only the 'right' part of the title block)
	 */
	public TitleBlockPage(String drawing_dir, String base_name, int drawing_side_index, int x, int y, int width, int height) throws Exception {
		super();
		DebugOutput.println("Read in image for" + base_name);
		m_drawing_dir = drawing_dir;
		m_base_name = base_name;
		m_drawing_side_index = drawing_side_index;
        // readAndCutBitmap builds the image path from m_drawing_dir, m_base_name and
        // m_drawing_side_index, so the three assignments above must come first; the cut bitmap
        // becomes the source image directly, without readBitmap's size check.
        Bitmap cutted_bmp = readAndCutBitmap(base_name,x,y,width,height);
        m_source_image=cutted_bmp;
	}
	
	/**
	 * Records only where the image lives and which side it is; nothing is read, so callers follow
	 * with readBitmap, as processPageFromTitleSideImage does.
	 */
	public TitleBlockPage(String drawing_dir, String base_name, int drawing_side_index) {
		super();
		// The side index selects from m_drawing_side_prefixes, which has 17 entries, so an index
		// outside 0 to 16 throws ArrayIndexOutOfBoundsException here.
		DebugOutput.println("create "+m_drawing_side_prefixes[drawing_side_index]+base_name);
		m_drawing_dir = drawing_dir;
		m_base_name = base_name;
		m_drawing_side_index = drawing_side_index;
	}
	
	/**
	 * The base name is the file name up to its first dot, e.g. "/data/rx12.ocr.xml" gives "rx12";
	 * a name without a dot makes substring throw. The side stays at its default, RIGHT.
	 */
	public TitleBlockPage(String file_name){
		super(file_name);
		File f = new File(file_name);
        String s = f.getName();
		m_base_name = s.substring(0,s.indexOf("."));
	}
	
	/**
	 * Same as the previous constructor but also sets the side index, which later picks the
	 * file-name prefix and the OCR steps that run.
	 */
	public TitleBlockPage(String file_name, int drawing_side_index){
		super(file_name);
		File f = new File(file_name);
        String s = f.getName();
		m_base_name = s.substring(0,s.indexOf("."));
		m_drawing_side_index = drawing_side_index;
	}

	/**
	 * Leaves every field at its declared default, including side RIGHT and empty text object
	 * lists.
	 */
	public TitleBlockPage() {
		super();
	}

   /**
    * The base_name argument does not take part in finding the file: the path comes from the
    * current m_drawing_dir, m_base_name and m_drawing_side_index, and base_name is stored only
    * after the read.
    */
   public Bitmap readAndCutBitmap(String base_name, int x, int y, int width, int height) throws Exception {
	   String drawing_name = getDrawingFullPathNameFromBaseName();
	   Bitmap bmp = super.readAndCutBitmap(drawing_name, x,y,width,height); 
       m_base_name = base_name;
       return bmp;
   }

   /**
    * Delegates to getDrawingFullPathName with this page's fields; for directory "D", base "x12"
    * and side RIGHT the result is "D", "rightedge" and "rx12.tif" joined by the platform
    * separator.
    */
   public String getDrawingFullPathNameFromBaseName(){
        String bitmap_file_pathname = getDrawingFullPathName(m_drawing_dir,m_base_name,m_drawing_side_index);
        return bitmap_file_pathname;
   }

	/**
	 * Loads the whole side image, stores it as the source image and returns it; returns null when
	 * the image is over the size limit or cannot be loaded, and in both null cases the source
	 * image is left as it was.
	 */
	public Bitmap readBitmap() {
		DebugOutput.println("Read in image for ---"+m_drawing_side_prefixes[ m_drawing_side_index]+m_base_name);
        String bitmap_file_pathname = getDrawingFullPathNameFromBaseName();
        File file = new File(bitmap_file_pathname);
        // The size check runs only for an existing file, opening it through JAI before the full
        // load; a missing file goes straight to loadImageReturnBitmap, whose null result is
        // handled below.
        if (file.exists()){
	         //check image size 
	         PlanarImage plImage = JAI.create("fileload", bitmap_file_pathname);
	         // The limit is 50,000,000 pixels: 8000 by 7000 is 56,000,000 and is refused, 7000 by
	         // 7000 is 49,000,000 and is accepted.
	         if (plImage.getHeight()*plImage.getWidth()>50000000) {
	        	 System.out.println("Image to big to fit in PPD, abort reading");
	        	 return null; 	 // image too big
	         }
        }
        Bitmap side_bitmap = Util.loadImageReturnBitmap(bitmap_file_pathname);
        if (side_bitmap==null) {
            DebugOutput.println("could not load a bitmap from "+bitmap_file_pathname);
            return null;
        }
	   setSourceImage(side_bitmap);
	   return side_bitmap;
	}

    /**
     * Function setVLines()  registers the vertical lines 
     */
    public void setVLines(DList vlines) {
        // createTextLines passes this list as the breaking lines for horizontal word links; it is
        // filled by segmentation in preprocessTitleSideImageAndSaveImageToOCR or by this setter.
        m_vlines = vlines;
    }
    
    /**
     * Function getVLines()  returns the vertical lines 
     * @return DList of LineSegments
     */
    public DList getVLines() {
        return m_vlines;
    }

    public DList getHLines() {
        return m_hlines;
    }
    
    public void setHLines(DList hlines) {
        // The horizontal counterpart: createTextLines uses it as the breaking lines for vertical
        // word links.
        m_hlines = hlines;
    }

	/**
	 * Function processPageFromTitleSideImage() reads the image of one of the edges of a title block and processes it.
	 * @param  drawing_dir   the root directory of the drawings
	 * @param  base_name     the name of the drawing image
	 * @param  side	         the drawing side for this page piece (e.g. if this instance is being created for only the 'right' part of the title block)
	 * @param  resolution    the scanning resolution
	 * @param  preprocess    a flag for turning on image preprocessing
	 * @return the processed page, or null if an error occurred
	 */
	public static TitleBlockPage processPageFromTitleSideImage(String drawing_dir, String base_name, int side, int resolution, boolean preprocess) {
        DebugOutput.println("Processing image for " + base_name);
        
        try {
            TitleBlockPage tbp = new TitleBlockPage(drawing_dir, base_name, side);
            tbp.m_resolution = resolution;
            tbp.readBitmap();
            // A page whose image could not be read is still returned, unprocessed; null comes back
            // only when an exception reaches the catch below.
            if (tbp.getSourceImage() != null) {
            	tbp.processPageFromTitleSideImage(preprocess);
            }
            return tbp;
        }                                                   
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Runs the same setup as processPageFromTitleSideImage but stops after preprocessing and
	 * saving the OCR images; OCR, parsing and grouping are left to the caller, which reads the
	 * saved records through ocrPageSideImageAndSaveToFile.
	 */
	public static TitleBlockPage preprocessPageFromTitleSideImageAndSaveToOCR(String drawing_dir, String base_name, int side, int resolution, boolean preprocess) {
		 DebugOutput.println("Processing image for " + base_name);
        
        try {
            TitleBlockPage tbp = new TitleBlockPage(drawing_dir, base_name, side);
            tbp.m_resolution = resolution;
            tbp.readBitmap();
            tbp.preprocessTitleSideImageAndSaveImageToOCR(preprocess);
            return tbp;
        }    
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

	}

	/**
	 * Create one text column for each individual text line.
	 */
	public DList createTCsWithSingleTextLine() {
		// Flattens the lines of every text field in every zone into single-line columns, passing
		// one shared result list so a line held by two fields gets only one column.
		DList tcs = new DList();
		Enumeration it_page = m_page_zones.elements();
		while (it_page.hasMoreElements()) {
			PageZone pz = (PageZone) it_page.nextElement();
			DList txt_fields = pz.m_text_fields;
			// for each individual textline, create results.
			Enumeration it = txt_fields.elements();
			while (it.hasMoreElements()) {
				TextColumn tc = (TextColumn) it.nextElement(); 
				createTCsWithSingleTextLine(tc.getTextLines(), tcs);
			}
		}
		return tcs;
	}
	
	/**
	 * Quadratic: each line is checked against every column built so far, and a line already
	 * present is reported with "duplicated tl" and skipped. Every entry of tcs must be a
	 * TitleBlockTextColumn, or the cast throws.
	 */
	public static void createTCsWithSingleTextLine(DList tls, DList tcs) {
		Enumeration it2 = tls.elements();
		while (it2.hasMoreElements()) {
			TextLine tl = (TextLine) it2.nextElement();
			// check if already contained in any of existing TCs
			Enumeration ittc = tcs.elements();
			boolean found = false;
			while (ittc.hasMoreElements()) {
				TitleBlockTextColumn tc = (TitleBlockTextColumn) ittc.nextElement();
				if (tc.containsTextLine(tl)) {
					found = true;
					break;
				}
			}
			if (!found) {
				TitleBlockTextColumn tc_new = new TitleBlockTextColumn();
				tc_new.addSupportTextLine(tl);
				tcs.add(tc_new);
			}
			else {
				System.out.println("duplicated tl");
			}
		}
	}
	
	/**
	 * createDNTCsWithDNTOs - creates one text column labeled as drawing number for each given text object
	 * @param dns - drawing number text objects
	 * @return - list of created text columns
	 */
	public static DList createDNTCsWithDNTOs(DList dns) {
		// One column per text object with no duplicate check, so the same object given twice
		// yields two columns, each labelled as a drawing number.
		DList tcs = new DList();
		Enumeration it2 = dns.elements();
		while (it2.hasMoreElements()) {
			TextObject to = (TextObject) it2.nextElement();
			TitleBlockTextColumn tc_new = new TitleBlockTextColumn();
			tc_new.addSupportTO(to);
			tc_new.setLabel(TitleBlockTextFeature.TBN_INDEX);
			tcs.add(tc_new);
		}
		return tcs;
	}
	
	
	/**
	 * Create one text column for each individual text object and store them as the reading order text columns.
	 */
	public void createTCsWithSingleTextObjectsAndSetFeatures() {
		// Replaces m_readingorder_tcs with one column per OCR text object from every zone, so the
		// search and matching methods that read that list then rank single words instead of line
		// combinations.
		DList tcs = new DList();
		Enumeration it_page = m_page_zones.elements();
		while (it_page.hasMoreElements()) {
			PageZone pz = (PageZone) it_page.nextElement();
			DList tos = pz.m_text_objects;
			// for each individual text object, create results.
			Enumeration it = tos.elements();
			while (it.hasMoreElements()){
				TextObject to = (TextObject) it.nextElement();
				TitleBlockTextColumn tc_new = new TitleBlockTextColumn();
				tc_new.addSupportTO(to);
				TitleBlockTextFeature.gatherDrawingNumberFeature(to.getText());
				tcs.add(tc_new);
			}		
		}
		m_readingorder_tcs = tcs; 
	}
	
	
	/*****************************************************************************************************
	 * High level functions that apply the numerous methods of other types in a neat little pipeline.
	 *****************************************************************************************************/
		   
   /**
    * function processPageFromTitleSideImage() runs the pipeline of processing for an edge of a titleblock image
    * @param preprocess flag for conducting advanced image preprocessing
    */
   public void processPageFromTitleSideImage(boolean preprocess) {

       System.out.println("Processing "+m_drawing_side_prefixes[ m_drawing_side_index]+m_base_name);

       // Order matters: preprocessing saves the images and resets the page zones, OCR consumes the
       // saved images, parsing fills the zones with text objects and grouping needs those objects.
       // An exception from any of the last three skips the rest and is only printed, leaving the
       // page partly built.
       preprocessTitleSideImageAndSaveImageToOCR(preprocess);
       try {
           ocrPageSideImageAndSaveToFile();
           parsePageOCRResultAndSetToPageZones();
           structureGrouping();
       } catch (Exception e) {
           e.printStackTrace();
       }       
   }
   
   /**
    * function preprocessTitleSideImageAndSaveImageToOCR() does image preprocessing on a title block side image
    * @param preprocess flag for conducting advanced image preprocessing
    */
   public void preprocessTitleSideImageAndSaveImageToOCR(boolean preprocess){
       // Without preprocessing, slot 0, the image sent to OCR, and slot 3 both hold the
       // unsegmented source image while slots 1 and 2 stay null, so the line lists keep their
       // earlier values.
       Bitmap[] bmps = new Bitmap[4];
       bmps[0] = this.getSourceImage();
       bmps[3] = this.getSourceImage();
       if (preprocess){
           // bmps[0]: word area
           // bmps[1:2]: horizontal/vertical line segments
           // bmps[3]: original image
           bmps = TitleBlockSegmentation.segment(this.getSourceImage(), m_drawing_side_index);
           // Only the word image in slot 0 is rewritten; the line images in slots 1 and 2 are used
           // unchanged below.
           bmps[0] = findLargeFontCCsAndShrinkThemDown(bmps[0]);  // make large characters small.
           if (bmps != null) {
               // The horizontal-line objects become m_hlines and the vertical ones m_vlines;
               // createTextLines later prunes word links against them.
               m_hlines = PageZone.gatherBitmapObjects(bmps[1], 1, bmps[1].getWidth());
               m_vlines = PageZone.gatherBitmapObjects(bmps[2], 1, bmps[2].getHeight());
           }
       }
	   // The right side is saved twice, upright and then with one rotate90;
	   // ocrPageSideImageAndSaveToFile reads record 0 of m_savedOCRImageInfos as the upright image
	   // and record 1 as the rotated one, so this order must hold. The bottom side is saved once,
	   // and other sides save nothing and reach the "unsupported orientation" branch of the OCR
	   // step.
	   if (m_drawing_side_index == RIGHT) {
		   savePageImageToDefaultOcrDir(bmps[0],0);
		   savePageImageToDefaultOcrDir(bmps[0],1);
	   } else if (m_drawing_side_index == BOTTOM) {
		   savePageImageToDefaultOcrDir(bmps[0],0);
	   }

       // The zones are reset to an empty list here; parsePageOCRResultAndSetToPageZones later
       // hands this list, with the OCR text objects, to PageZone.addTextObjectsToZones.
       DList pagezones = new DList();
       setPageZones(pagezones);
           
   }
   
   /**
    * Finds connected components in a size range, groups them into lines, shrinks each large enough
    * line and returns a double-width image: the unchanged input on the left, a 40-column gap, and
    * on the right a blank copy holding only the shrunk lines. When the size filter finds nothing
    * the input comes back as is.
    */
   private Bitmap findLargeFontCCsAndShrinkThemDown(Bitmap bitmap) {
	   DList ccs = BitmapObject.gatherConnectedComponentBitmapObjectsSimple(bitmap, ConnectedFigure2.m_default_connectivity);
	   // min and max are the bounds given to the size filter below; min is reused further down as
	   // the smallest line height and width worth shrinking.
	   float min = 36;
	   float max = 110;
	   DList ccs_list = BoundingBox.filterIBBoxesBySizeRangeOR(ccs, min, max);
	   if (ccs_list == null || ccs_list.size() == 0) {
		   return bitmap;
	   }
	   else {
		   DList tos = new DList();
		   Enumeration iterator = ccs_list.elements();
		   while (iterator.hasMoreElements()) {
			   BitmapObject bo = (BitmapObject) iterator.nextElement();
			   TextObject to = new TextObject(bo);
			   tos.add(to);
		   }
		   //use TextObject merge to group, 
		   iterator = tos.elements();
		   while(iterator.hasMoreElements()) {
			   TextObject to = (TextObject) iterator.nextElement();
			   // areWordsInReadingOrder links only objects of equal orientation and measures gaps
			   // along that orientation, so every object is marked horizontal before the
			   // horizontal pass and vertical before the vertical pass.
			   to.setQor(Geometry.HORIZONTAL);
		   }
	       
	       // No breaking lines, no occlusion removal and compare_height false: two
	       // same-orientation components linked in this direction join a line when their gap is
	       // under twice the taller height and under m_inline_max_word_dist; the height ratio
	       // argument has no effect here.
	       DList tls = createTextLines(tos, null, Geometry.HORIZONTAL, false,
	    		   false, (float) 0.5,
	               2.0F,
	               1.5F);
	       
	       //then process the same objects in vertical direction
	       iterator = tos.elements();
	       while(iterator.hasMoreElements()) {
			   TextObject to = (TextObject) iterator.nextElement();
			   to.setQor(Geometry.VERTICAL);
		   }
	       DList tlsv = createTextLines(tos, null, Geometry.VERTICAL, false, 
	    		   false, (float) 0.5, 
	    		   2.0F,
	    		   1.5F);
	       // tls_merge serves only as the lookup list for the membership test below; the
	       // singletons are added to tls itself.
	       DList tls_merge = Util.setUnion(tls, tlsv);
	       Enumeration it3 = tos.elements();
	       while(it3.hasMoreElements()) {
	    	   boolean found = false;
	    	   TextObject to = (TextObject) it3.nextElement();
	    	   Enumeration it4 = tls_merge.elements();
	    	   while (it4.hasMoreElements()) {
	    		   TitleBlockTextLine tl = (TitleBlockTextLine) it4.nextElement();
	    		   if (tl.containsTextObject(to)) {
	    			   found = true;
	    			   break;
	    		   }
	    	   }
	    	   // A component that joined no line in either direction becomes a one-object
	    	   // horizontal line, so every component belongs to some line before the size test.
	    	   if (!found) {
	    		   TitleBlockTextLine tl = new TitleBlockTextLine();
	    		   tl.addSupportTO(to);
	   			   tl.setOrientation(Geometry.HORIZONTAL);
	   			   tls.add(tl);
	    	   }	    
	       }
	       
	       // The vertical lines are merged in again so tls holds horizontal lines, singletons and
	       // vertical lines together.
	       tls = Util.setUnion(tls, tlsv);
	       
	       // merge text lines whose bounding boxes intersect into one text line.
	       for(int i=0;i<tls.size();i++){
	    	    // Greedy merge: each non-empty line absorbs every other non-empty line whose box
	    	    // meets its current box, and the box is refreshed after each absorption so chains
	    	    // are caught. Lines over x 0..10, 8..20 and 18..30 all end in the first, since
	    	    // after taking the second its box reaches 20 and meets the third. Emptied lines
	    	    // stay in the list and are skipped by the size tests.
	    	    TextLine tl = (TextLine) tls.at(i);
	    	    if(tl.getTextObjectsDL().size()==0) continue;
	    	    BoundingBox bb = tl.getBoundingBox();
	    	    for (int j=0;j<tls.size();j++){
	    	    	TextLine tl2 = (TextLine) tls.at(j);
	    	    	if(tl2.getTextObjectsDL().size()==0) continue;
	    	    	BoundingBox bb2 = tl2.getBoundingBox();
	    	    	if (!tl.equals(tl2) && BoundingBox.intersectBoundingBoxes(bb,bb2) != null){
	    	    		DList tos2 = (DList) tl2.getTextObjectsDL().clone();
	    	    		tl2.removeSupportTOs(tos2);
	    	    		tl.addSupportTOs(tos2);
	    	    		bb = tl.getBoundingBox(); //every check must update bb to the updated textlines
	    	    	}
	    	    }
	       }
	       
	       if (tls.size() == 0) { 
	    	   return bitmap;
	       }
	       else { 
	    	   // The copy is whitened over its whole extent, so the right half of the result
	    	   // carries only the shrunk lines overlaid below and none of the small text.
	    	   Bitmap bitmap_new = bitmap.copy();
	    	   bitmap_new.whitenRegion((int) bitmap_new.getX(), (int) bitmap_new.getY(), 
							        (int)(bitmap_new.getX()+bitmap_new.getWidth()),(int)(bitmap_new.getY()+bitmap_new.getHeight()));
	    	   //sort text-lines
	    	   tls = sortRCODList(tls, new RufConcreteObject.HorizontalSetObjComparator());
	    	   iterator = tls.elements();
	    	   while (iterator.hasMoreElements()) {
	    		   TextLine tl = (TextLine) iterator.nextElement();
	    		   if (tl.getTextObjectsDL().size() == 0) {
	    			   continue;
	    		   }
	    		   // Lines smaller than min in either dimension are not overlaid, so their content
	    		   // does not appear in the right half.
	    		   BoundingBox bbtl = tl.getBoundingBox();
	    		   //crop only if both dimensions of the bbox reach min, otherwise keep going. 
	    		   if (bbtl.getHeight() < min || bbtl.getWidth() < min) {
	    			   continue;
	    		   }
	    		   else {
	    			   // The crop box is the line box grown by 2 on every side, e.g. x 100..180
	    			   // becomes 98..182.
	    			   BoundingBox bb = new BoundingBox(bbtl.getUL_X()-2,bbtl.getUL_Y()-2,
	    					   					bbtl.getLR_X()+2,bbtl.getLR_Y()+2);
	    			   DList bmps = bitmap.copy(bb);
	    			   // copy(bb) returns a list; a null or empty result skips the line, otherwise
	    			   // only its first bitmap is used.
	    			   if (bmps == null || bmps.size() == 0) continue;
	    			   Bitmap bmp = (Bitmap) bmps.at(0);
	    			   bmp = bmp.thresholdReduction(1);
	    			   bitmap_new.overlayBitmap(bmp);
	    		   }
	    	   }
	    	   // For an input 1000 wide the result is 2040 wide and as high as the input, with the
	    	   // original at x 0 and the rewritten copy from x 1040.
	    	   int new_width=bitmap.getWidth()*2+40; // for 'paint overlay' img below
			   BinaryImage binresult = new BinaryImage(new_width,bitmap.getHeight(),(byte)0);
			   Bitmap b_return = new Bitmap(binresult,0.0F,0.0F);
			   b_return.setBinaryBitmaps(0, 0,bitmap);
			   b_return.overlayBitmap(bitmap_new,bitmap.getWidth()+40,0);
			   return b_return;
	       } 
	   }
   }

   /**
    * function structureGrouping() performs text-line finding and text-column finding steps for the fields found in the parsePageOCRResultAndSetToPageZones() method.
    */
  public void structureGrouping() {
	   System.out.println("Structure grouping for "+m_base_name);       
       // Each step reads what the previous one stored in the page zones: text objects become
       // lines, lines become fields, and fields are expanded into the reading-order columns kept
       // in m_readingorder_tcs.
       createTextLines();
       createTextFields();
       createTextColumnsBasedOnAllPossibleReadingOrderTextLines();
   }
   
  /**
   * Requires every text field to be a TitleBlockTextColumn and every line a TitleBlockTextLine, as
   * createTextFields and createTextLines produce; other types make the casts throw.
   */
  public void calculateTextFeatures() throws Exception {
	  Enumeration iterator = this.m_page_zones.elements();
	  while(iterator.hasMoreElements()) {
		  PageZone pz = (PageZone) iterator.nextElement();
		  DList tfs = pz.getTextFields();
		  Enumeration it = tfs.elements();
		  while(it.hasMoreElements()) {
			  TitleBlockTextColumn tc = (TitleBlockTextColumn) it.nextElement();
			  DList tls = tc.getTextLines();
			  Enumeration it2 = tls.elements();  
			  while(it2.hasMoreElements()) {
				  TitleBlockTextLine tl = (TitleBlockTextLine) it2.nextElement();
				  tl.calculateTextFeature();
			  }
		  }
	  }
	  
  }
  
  public DList getAllTextLines(){
	  Enumeration iterator = this.m_page_zones.elements();
	  DList alltls = new DList();
	  while(iterator.hasMoreElements()) {
		  PageZone pz = (PageZone) iterator.nextElement();
		  DList text_lines = pz.getTextLines();
		  alltls = Util.setUnion(alltls, text_lines);
	  }
	  return alltls;
  }
   
  /**
   * Sorts the lines of each small field in place into reading order, then replaces the field by
   * all its contiguous runs of lines; larger fields are kept whole. Lines a, b, c give a, b, c,
   * ab, bc and abc, n(n+1)/2 columns, so the threshold of 10 caps a field at 55. The result
   * replaces m_readingorder_tcs.
   */
  public DList createTextColumnsBasedOnAllPossibleReadingOrderTextLines() {
	  Enumeration iterator = this.m_page_zones.elements();
	  DList alltcs = new DList();
	  while(iterator.hasMoreElements()) {
		  PageZone pz = (PageZone) iterator.nextElement();
		  DList tfs = pz.getTextFields();
		  for (int i=0;i<tfs.size();i++) {
			  TitleBlockTextColumn tc = (TitleBlockTextColumn) tfs.at(i);
			  DList text_lines = tc.getTextLines();
			  // only small text columns are expanded into all possible reading orders; larger ones are kept as they are.
			  if (text_lines.size()<= TitleBlockPage.m_reading_order_size_threshold) {
				  if(tc.getOrientation() == Geometry.HORIZONTAL){
					  Sorting.sort(text_lines,horizObjComparater); // sort from left to right
				  }
				  else if(tc.getOrientation() == Geometry.VERTICAL){
					  Sorting.sort(text_lines,vertObjComparater);//sort from up to down
				  }
				  DList tcs = createTextColumnsByCombineReadingOrderTextLines(text_lines);
				  alltcs = Util.setUnion(alltcs, tcs);
			  }
			  else {
				  alltcs.add(tc);
			  }
		  }
  	  }
	  m_readingorder_tcs = alltcs;
      return alltcs;
  }

  /**
   * An empty title leaves the scores untouched; a null title throws, which is why
   * searchFeatureField filters null first.
   */
  public static void setTCMatchingScores(String title, int feature_index, DList alltcs) {
	   Enumeration iterator = alltcs.elements();
	   while(iterator.hasMoreElements()){
		   TitleBlockTextColumn tc2 = (TitleBlockTextColumn) iterator.nextElement();
		   if(!(title.equals(""))) {
			   tc2.setMatchingScore(title, feature_index);
		   }
	   }
  }
   
   /**
    * Splits every text field whose box meets the found column into the lines before, within and
    * after the found lines, and labels the pieces whose score equals the found one. Each zone's
    * field list is rebuilt in a copy and set back at the end, because fields are removed and added
    * while the original list is walked by index.
    */
   public void reconfigurePageBasedOnFoundTC(TitleBlockTextColumn tc, String title, int feature_index) {
	   if(tc == null) return;
	   DList title_txt_lines = tc.getTextLines();
	   if (title_txt_lines.size() == 0) {
		   return;
	   }
	   // The score the found column got in searchFeatureField; pieces are compared with it by
	   // exact float equality.
	   float found_title_score = tc.m_text_feature_vector[feature_index];
	   // split every text field intersecting the found TC around the found text lines.
	   Enumeration iterator = m_page_zones.elements();
	   while(iterator.hasMoreElements()) { 
		   PageZone pz = (PageZone) iterator.nextElement();
		   DList tfs = pz.getTextFields();
		   DList new_tfs = (DList) tfs.clone();
		   for (int i=0;i<tfs.size();i++){
			   TitleBlockTextColumn tc_old = (TitleBlockTextColumn) tfs.at(i);
			   if (BoundingBox.intersectBoundingBoxes(tc_old, tc) != null){
					DList tc_txt_lines = tc_old.getTextLines();
					int[] index = new int[4];
					// Cut points are the start of the found lines, one past their end, the field
					// size and 0, sorted. Five lines with the found ones at positions 1 and 2 give
					// 1, 3, 5, 0, sorted 0, 1, 3, 5: pieces 0, 1..2 and 3..4. If the found lines
					// are not in this field, indexOf gives -1 and the cuts become 0, 0, 0, 5: one
					// piece with all lines, since empty pieces are dropped.
					index[0] = Math.max(tc_txt_lines.indexOf(title_txt_lines.at(0)),0);
					index[1] = Math.min(tc_txt_lines.indexOf(title_txt_lines.at(title_txt_lines.size()-1))+1,tc_txt_lines.size());
					index[2]=tc_txt_lines.size();
					index[3]=0;
					Arrays.sort(index);
					new_tfs.remove(tc_old);
					// The old field's support relations are removed before its lines are attached
					// to the new columns.
					tc_old.removeSupportRelationsOfTextLinesAndTextObjects();
			        for (int k = 0; k<index.length-1; k++) {
			        	TitleBlockTextColumn tc_new = new TitleBlockTextColumn();                                   
		                for (int j = index[k]; j<index[k+1]; j++) {
		                	tc_new.addSupportTextLine((TitleBlockTextLine) tc_txt_lines.at(j));
		                }  
		                if (tc_new.getTextLines().size()>0){
		                	float title_score = TitleBlockTextFeature.stringMatching(tc_new.getText(), title);
		                	if (title_score == found_title_score) {
		                		tc_new.setMatchingScore(title,feature_index);
		                		tc_new.setLabel(feature_index);
		                	}
			            	new_tfs.add(tc_new);
		                }
		            }
			        
			   }
		   }
		   pz.setTextFields(new_tfs);
	   }
   }
   
   /**
    * Reads the first two lines of drawing_dir+grddir+base_name+".txt", joined without separators
    * so grddir must supply them, and returns them lowercased as title and number. A missing file
    * gives two nulls, which searchFeatureField turns into SKIP; a file with fewer than two lines
    * makes toLowerCase throw NullPointerException.
    */
   public static String[] readGrdTruthData(String drawing_dir, String grddir, String base_name) throws IOException{
        String true_file_pathname = new String(drawing_dir+grddir);
	   	String[] data = new String[2];
        File file = new File(true_file_pathname+base_name+".txt");
        if (!file.exists()) {
        	data[0] = null;
      	  	data[1] = null;
      	  	return data;
        }
        
   		BufferedReader br = new BufferedReader(new FileReader(true_file_pathname+base_name+".txt"));
   		try {
   		String title = br.readLine().toLowerCase();
   		String number = br.readLine().toLowerCase();
   		data[0] = title;
   		data[1] = number;
   		} finally {
   			br.close();
   		}
      
      	return data;
   }
   
   /**
    * The title search runs first and may already split text fields before the number search. The
    * result is SKIP if either value is null or ";", NOTFOUND only when both searches miss, FOUND
    * otherwise.
    */
   public int searchTitleAndNumberFieldBasedOnGroundTruthMatch(String drawing_dir, String grddir, float threshold) throws IOException {
   	   
   	   String[] data = readGrdTruthData(drawing_dir, grddir, m_base_name);
   	   String title = data[0];
   	   String number = data[1];
   	   
   	   int ret1 = searchFeatureField(title, TitleBlockTextFeature.TBT_INDEX, threshold);
   	   int ret2 = searchFeatureField(number, TitleBlockTextFeature.TBN_INDEX, threshold);
   	   
   	   if ((ret1 == SKIP) || (ret2 == SKIP)) {
   		   return SKIP;
   	   }
   	   if (ret1 == NOTFOUND && ret2 == NOTFOUND) {
   		   return NOTFOUND ;
   	   }
   	   else {
   	  	   return FOUND;
   	   }
   	  
   }
   
   /**
    * ";" and null both mean no value to look for. The reading-order columns are built only if the
    * list is empty; they are then scored and sorted, and the top one is recorded in
    * m_found_feature_fields and m_found_feature_strings and labelled even when its score is below
    * threshold. Only a score at or above threshold reshapes the page and returns FOUND.
    */
   public int searchFeatureField(String feature_string, int feature_index, float threshold){
	   	   if (feature_string == null || feature_string.equals(";")) {
	   		   return SKIP;
	   	   }
	   	   
	   	   if (m_readingorder_tcs.size()==0) {
	   		   createTextColumnsBasedOnAllPossibleReadingOrderTextLines();
	   	   }
	   	   DList alltcs = m_readingorder_tcs;
	   	   setTCMatchingScores(feature_string, feature_index, alltcs);
	   	 	
   		   // sort in decreasing order of text-feature scores to look for the top candidate.
   		   Sorting.sort(alltcs, new TextFeatureComparater(feature_index));
   		   TitleBlockTextColumn tc = (TitleBlockTextColumn) alltcs.at(0);
   		   tc.m_label_index = feature_index;
   		   this.m_found_feature_fields[feature_index] = tc;
   		   m_found_feature_strings[feature_index] = tc.getText();
   		   if(tc.m_text_feature_vector[feature_index]<threshold){
   			   return NOTFOUND;
   		   } else {
   			   reconfigurePageBasedOnFoundTC(tc, feature_string, feature_index);
   			   return FOUND;
   		   }
   }

   /**
    * Input must already be in reading order. For each line it extends every column holding the
    * previous line, which are the runs ending there, and adds the line alone, so each contiguous
    * run becomes one column. With a, b, c: after a {a}; after b {a}, {b}, {a,b}; after c also
    * {b,c}, {a,b,c} and {c}.
    */
   public static DList createTextColumnsByCombineReadingOrderTextLines(DList tls) {
	   DList reading_order_tcs = new DList();
	    	
       TitleBlockTextLine tl_prev = null;
       Enumeration iter = tls.elements();
       while (iter.hasMoreElements()) {
           TitleBlockTextLine tl = (TitleBlockTextLine) iter.nextElement();
           Enumeration iter_reading_order = reading_order_tcs.elements();

           // extend every column ending with the previous line by the current line
           DList tclist2 = new DList();
           while (iter_reading_order.hasMoreElements()) {
               TitleBlockTextColumn reading_order_tc = (TitleBlockTextColumn) iter_reading_order.nextElement();
               if(tl_prev!=null && reading_order_tc.containsTextLine(tl_prev)) {
                   // The new column starts from the old one's lines plus the current line, leaving
                   // the old column in place as a run of its own.
                   TitleBlockTextColumn tc_new = new TitleBlockTextColumn(reading_order_tc.getTextLines());
                   tc_new.addSupportTextLine(tl);
                   tclist2.add(tc_new);
               }
           }
           
           TitleBlockTextColumn new_reading_order_tc = new TitleBlockTextColumn();
           new_reading_order_tc.addSupportTextLine(tl);
           reading_order_tcs.add(new_reading_order_tc);
           reading_order_tcs = Util.setUnion(reading_order_tcs, tclist2);
           tl_prev = tl;
       }
       return reading_order_tcs;
   }
  
    public static void calculateTextFeatureForTextColumn(TitleBlockTextColumn tc, TitleBlockTextFeature tbtf) {
	    	float score = 0;

	    	DList tls = tc.getTextLines();
	    	for(int i=0;i<tls.size();i++){
	    		TitleBlockTextLine tl = (TitleBlockTextLine) tls.at(i);
	    		
	    		for(int j=i;j<tls.size();j++){
		    		TitleBlockTextLine line = (TitleBlockTextLine) tls.at(j);
	    		}
	    	}
   }
   
    /*********************************************************************************************
     * All functions handle OCR conversions and text features  
     *********************************************************************************************/

    public void savePageZoneImagesToOcr(int rotate_count){
    	// Saves the image of every zone without sub-zones; the counter in the name counts only
    	// saved zones. Side RIGHT, base "x", the second saved zone and rotate_count 1 give
    	// "rx_1_rot_1".
    	DebugOutput.println("Save out PageZone Images to OCR for "+m_base_name);
    	
    	Enumeration iterator = m_page_zones.elements();
    	int i = 0;
    	while(iterator.hasMoreElements()) {
    		PageZone pz = (PageZone) iterator.nextElement();
    		if (pz.getSubZones().size() == 0){    // don't save pagezones that have further subzones
    			Bitmap bmp = pz.getSourceImage();
    			
    			String item_name;
    			if (rotate_count>0) {
    				item_name = m_drawing_side_prefixes[m_drawing_side_index]+m_base_name+"_"+ (i++) +"_rot_"+rotate_count;    
    			}
    			else {
    				item_name = m_drawing_side_prefixes[m_drawing_side_index]+m_base_name+"_"+ (i++) ;
    			}
    			saveImageToDefaultOcrDir(bmp, m_padded_pix, item_name,rotate_count);
    		}
    	}
    }
	
    /**
     * Pads, rotates and saves the image, then appends the returned records to
     * m_savedOCRImageInfos, creating the list on first use. A null bitmap saves nothing and adds
     * no record, which shifts the positions later code reads from that list.
     */
    public void saveImageToDefaultOcrDir(Bitmap bmp, int padded_borderwidth, String base_name, int rotate_count){
    	if (bmp == null) return;
	     	
		Bitmap bitmap;
     	if (padded_borderwidth>0) {
            bitmap = Bitmap.padBitmapwithBorder(bmp, padded_borderwidth);        		
        } else {
        	bitmap = bmp;
        }
     	
     	// rotate90 is applied rotate_count times; 0 leaves the image as it is.
     	for (int i = 0;i<rotate_count;i++){
     		bitmap = bitmap.rotate90(0);
     	}

     	ArrayList<GeneralOCRFacility.SavedOCRImageInfo> savedOCRImageInfos =
   			GeneralOCRFacility.saveImageToDefaultOCRDir(bitmap, base_name+m_image_file_extension, m_resolution);

		if (m_savedOCRImageInfos == null) {
			m_savedOCRImageInfos = new ArrayList<>();			
		}
		m_savedOCRImageInfos.addAll(savedOCRImageInfos);
    }
   
   /**
    * Derives a gap threshold for mergeSplitWord from the gaps between horizontally consecutive
    * objects of similar position and height. The gaps go into a smoothed histogram, and the
    * threshold is taken at the first local minimum before the most populated bin; fewer than two
    * gaps give Float.MAX_VALUE.
    */
   public float getMergeThreshold(DList tos) {
	   Vector vt = new Vector<Float>();
	   //sort in horizontal, for each pair of bbox, calculate distance
	   Sorting.sort(tos, new RufConcreteObject.HorizontalObjComparator());
	   for (int i=0;i<tos.size()-1;i++){
		   	TextObject to = (TextObject) tos.at(i);
		   	BoundingBox bb = to.getBoundingBox();
		   	TextObject to2 = (TextObject) tos.at(i+1);
		   	BoundingBox bb2 = to2.getBoundingBox();
		   	if (BoundingBox.figureHorizOverlapProportion(bb,bb2)>TitleBlockIndexPage.overlap_thresh &&
		   			Math.max(bb.getHeight(), bb2.getHeight())/Math.min(bb.getHeight(), bb2.getHeight())<m_inline_word_dist_ratio_thresh){
			   // Gap over the taller height: a gap of 12 with heights 20 and 24 gives 0.5;
			   // overlapping boxes give a negative value.
			   float dist = (bb2.getUL_X()-bb.getLR_X())/Math.max(bb2.getHeight(), bb.getHeight());
			   vt.add(new Float(dist));
		   	}
	   }
	   // distribution of distance 
	   if (vt.size()<=1) {
		   return Float.MAX_VALUE; //NO MERGE IS REQ
	   }
	   // Ten bins per started hundred gaps: 250 gaps give (2 + 1) * 10 = 30 bins, 99 gaps give 10.
	   int numbins = (vt.size()/100+1)*10;
	   Histogram1d hist = new Histogram1d(vt, numbins, m_inline_word_dist_ratio_thresh);
	   hist.simpleSmoothHistogram();
	   int indexmax = hist.findIndexWithMaxDistribution();
	   int index = hist.findFirstLocaMinimalBeforeIndex(indexmax);
	   // Upper edge of the minimum's bin: with m_min 0, m_max 3 and 30 bins each bin is 0.1 wide,
	   // and a minimum at bin 4 gives 0 + 0.1 * 5 = 0.5.
	   float threshold = (float) (hist.m_min + (hist.m_max - hist.m_min)/numbins*(index+1));
	   // Peak test: bin width times (indexmax + 1), over the threshold. Continuing the example, a
	   // peak at bin 19 gives 0.1 * 20 / 0.5 = 4, not below 3, so 0.5 is returned; a peak at bin 9
	   // gives 2 and returns Float.MIN_VALUE.
	   if ((float) (hist.m_max - hist.m_min)/numbins*(indexmax+1)/threshold<3.0F) {
		   return Float.MIN_VALUE;   //NO SPLIT NECESSARY
	   }
	   else {
		   return threshold;
	   }
   }
   
   /**
    * Sorts in place, then merges each horizontally consecutive pair whose overlap proportion
    * exceeds 0.9, whose height ratio is under 3 and whose gap over the taller height is under
    * threshold; the merged object takes the pair's position. The same list object is returned.
    */
   public static DList mergeSplitWord(DList tos, float threshold) {
	   Sorting.sort(tos, new RufConcreteObject.HorizontalObjComparator());
	   for (int i=0;i<tos.size()-1;i++){
		   	TextObject to = (TextObject) tos.at(i);
		   	BoundingBox bb = to.getBoundingBox();
		   	TextObject to2 = (TextObject) tos.at(i+1);
		   	BoundingBox bb2 = to2.getBoundingBox();

		   	if (BoundingBox.figureHorizOverlapProportion(bb,bb2)>0.9 &&
		   			Math.max(bb.getHeight(), bb2.getHeight())/Math.min(bb.getHeight(), bb2.getHeight())<3){
			   float dist = (bb2.getUL_X()-bb.getLR_X())/Math.max(bb2.getHeight(), bb.getHeight());
			   if (dist < threshold) {
				   TextObject to3 = TextObject.mergeTextObjects(to, to2);
				   tos.remove(to2);
				   tos.remove(to);
				   tos.insert(i, to3);
				   to = to3;
				   bb = to3.getBoundingBox();
			   }
		   	}
	   }
	   return tos;
   }

	/**
	 * Names the image from the side prefix and base name, adding "_rot_" and the count when
	 * rotated, e.g. "rx12" and "rx12_rot_1", and saves it with the page's padding.
	 */
	public void savePageImageToDefaultOcrDir(Bitmap bmp, int rotate_count) {
		String item_name;
		if (rotate_count > 0) {
			item_name = m_drawing_side_prefixes[m_drawing_side_index] + m_base_name + "_rot_" + rotate_count;
		} else {
			item_name = m_drawing_side_prefixes[m_drawing_side_index] + m_base_name;
		}
		DebugOutput.println("Save out Page Images to OCR for " + item_name);
		saveImageToDefaultOcrDir(bmp, m_padded_pix, item_name, rotate_count);
	}

	/**
	 * Sends every saved image record at once to OCR and keeps the single result file name; the
	 * images are deleted afterwards when the intermediate-file flag is set, but the records stay
	 * in m_savedOCRImageInfos.
	 */
	public void ocrPageImageAndSaveToFile() throws Exception {
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = null;
		infos = m_savedOCRImageInfos;
		String ocr_file_name = GeneralOCRFacility.performOCROnImageFileSaveOutResult(infos);
		if (m_delete_intermediate_file) {
			deleteFiles(infos);
		}
		setOCRResultFileName(ocr_file_name);
	}

	/**
	 * Bottom: all saved images go to one OCR run. Right: the upright image in record 0 and the
	 * rotated one in record 1 are OCRed separately, the first result going to getOCRResultFileName
	 * and the second to getRotOCRResultFileName; both records must exist, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void ocrPageSideImageAndSaveToFile() throws Exception {
		DebugOutput.println("Perform ocr and  save to file "+m_drawing_side_prefixes[m_drawing_side_index]+m_base_name);

		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = null;
		infos = m_savedOCRImageInfos;
		if (m_drawing_side_index == BOTTOM) {
			String ocr_file_name = GeneralOCRFacility.performOCROnImageFileSaveOutResult(infos);
			if (m_delete_intermediate_file) {
				deleteFiles(infos);
			}
			setOCRResultFileName(ocr_file_name);
		} else if (m_drawing_side_index == RIGHT) {
			infos = new ArrayList<>();
			infos.add(m_savedOCRImageInfos.get(0));
			String ocr_file_name = GeneralOCRFacility.performOCROnImageFileSaveOutResult(infos);
			if (m_delete_intermediate_file) {
				deleteFiles(infos);
			}
			setOCRResultFileName(ocr_file_name);
			
			infos = new ArrayList<>();
			infos.add(m_savedOCRImageInfos.get(1));
			String rot_ocr_file_name = GeneralOCRFacility.performOCROnImageFileSaveOutResult(infos);
			if (m_delete_intermediate_file) {
				deleteFiles(infos);
			}
			setRotOCRResultFileName(rot_ocr_file_name);

		} else {
			System.out.println("unsupported orientation");
		}
	}

	/**
	 * Removes each image file that still exists; the result of delete is not checked.
	 */
	private static void deleteFiles(ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos) {
		for (GeneralOCRFacility.SavedOCRImageInfo info : infos) {
			String name = info.getFileName();
			File img_file = new File(name);
			if (img_file.exists())
				img_file.delete();
		}
	}

	private static String getTempDir() {
		return m_temp_dir;
	}

	public void setOCRResultFileName(String ocr_file_name) {
		 m_ocr_file_name = ocr_file_name;
	}

	public void setRotOCRResultFileName(String rot_ocr_file_name) {
		m_rot_ocr_file_name = rot_ocr_file_name;
	}
	
	public String getOCRResultFileName(){
		return m_ocr_file_name;
	}
	
	public String getRotOCRResultFileName(){
		return m_rot_ocr_file_name;
	}
	
	/**
	 * Reads text objects from the OCR result file, optionally merges split words with a threshold
	 * learned from the same objects, then deletes the result file when the flag is set, so in that
	 * mode a file can be parsed only once.
	 */
	public DList parseOCRResultAndReturnTextObjects(String ocr_result_file_name, boolean merge_text_objs) throws XmlException, IOException {
		System.out.println("Parse OCR and return text object"+ocr_result_file_name);
	    DList txt_objs = GeneralOCRFacility.readOCRResultFileReturnTextObjects(ocr_result_file_name);
	    if (merge_text_objs) {
		    float thresh = getMergeThreshold(txt_objs);
		    mergeSplitWord(txt_objs, thresh);
	    }
	    File ocr_file = new File(ocr_result_file_name);
		if (m_delete_intermediate_file && ocr_file.exists()){
	       ocr_file.delete();
		}
		return txt_objs;
	}

	/**
	 * Function parsePageOCRResultAndSetToPageZones() parses the OCR result files of this page and sorts the resulting text objects into the page zones
	 *
	 * @throws IOException
	 * @throws XmlException
	 */
	public void parsePageOCRResultAndSetToPageZones() throws XmlException, IOException {
		DebugOutput.println("Parse ocr results for " + m_drawing_side_prefixes[m_drawing_side_index] + m_base_name);
		boolean merge = false;
		// Word merging is off here; the rotated result is parsed only for the right side, so
		// m_rot_text_objs stays an empty list for other sides.
		DList txt_objs = parseOCRResultAndReturnTextObjects(getOCRResultFileName(), merge);
		m_text_objs = txt_objs;
		if (m_drawing_side_index == RIGHT) {
			DList rot_txt_objs = parseOCRResultAndReturnTextObjects(getRotOCRResultFileName(), merge);
			m_rot_text_objs = rot_txt_objs;
		}
		DList pagezones = getPageZones();
		Enumeration it2 = pagezones.elements();
		while (it2.hasMoreElements()) {
			PageZone pz = (PageZone) it2.nextElement();
			// Each zone's object, line and field lists are reset so a repeated parse does not mix
			// old and new results.
			pz.m_text_objects = new DList();
			pz.m_text_lines = new DList();
			pz.m_text_fields = new DList();
		}
		// Must run before the objects go to the zones: it sets each object's orientation, maps its
		// coordinates back to the page and, for the right side, drops the losing orientation where
		// objects overlap.
		correctPageOCROffsetAndOrientation();
		//sort text object into processed page zones.
		pagezones = PageZone.addTextObjectsToZones(pagezones, (DList) m_text_objs.clone());
		// The zones were given a clone of m_text_objs, so clearing that list below does not empty
		// theirs; the text objects themselves are shared.
		setPageZones(pagezones);
		// Afterwards both page-level lists are empty, so clearNonTitleArea, which copies
		// m_text_objs, returns an empty list from here on.
		this.m_text_objs.clear();
		this.m_rot_text_objs.clear();
	}

	public DList clearNonTitleArea(){
		DList txt_objs = (DList) this.m_text_objs.clone();
		return txt_objs;
	}

	/**
	 * For the right side, upright and rotated objects compete where their boxes meet, by OCR score
	 * over alphanumeric characters; the losers are kept as rejected objects so
	 * selectTextOrientationBasedOnNeighbourhood can bring them back. Other sides only get
	 * horizontal orientation and the padding offset.
	 */
	public void correctPageOCROffsetAndOrientation() {

        DList rejected = new DList();
        DList txt_objs = m_text_objs;
        correctTextOffsetsAndRotationForPage(txt_objs, false);
		if (m_drawing_side_index == RIGHT){
			DList rot_txt_objs = m_rot_text_objs;
			correctTextOffsetsAndRotationForPage(rot_txt_objs, true);
            calculateTextObjectOCRScores(txt_objs);
            calculateTextObjectOCRScores(rot_txt_objs);
            Sorting.sort(txt_objs, scoreComparater);
            Sorting.sort(rot_txt_objs, scoreComparater);

            DList leftovers = new DList();
            DList retlist = new DList();
			retlist = selectTextOrientation(txt_objs,rot_txt_objs,leftovers);
			if (retlist != null){
				txt_objs = retlist;
			}

            rejected = Util.setUnion(rejected,leftovers);

			if (rejected != null){
				this.setRejectedTextObjs(leftovers);   // storing them for the text line refinement
			}
        }
        m_text_objs = txt_objs;
	}

    public void setRejectedTextObjs(DList leftovers) {
        m_rejected_txt_objs = leftovers;
    }
	
	public DList getRejectedTextObjs(){
		return m_rejected_txt_objs;		
	}

	/**
	 * For each zone, links horizontal objects with m_vlines as breaking lines and vertical ones
	 * with m_hlines, then adds a one-object line for every object left unlinked, so each object
	 * ends in at least one line. The distance ratio passed is whatever
	 * m_inline_word_dist_ratio_thresh holds, and isLineInReadingOrder sets it to 1.5 whenever it
	 * runs.
	 */
	public void createTextLines() {
		DList pagezones = getPageZones();
		Enumeration it2 = pagezones.elements();
		while (it2.hasMoreElements()) {
			PageZone pz = (PageZone) it2.nextElement();
			DList txt_objs = new DList();
						
			txt_objs = pz.getTextObjectsOfOrientation(Geometry.HORIZONTAL);
			DList tls = createTextLines(txt_objs, m_vlines, Geometry.HORIZONTAL, true, 
					true, (float) 0.2,
					m_inline_word_dist_ratio_thresh,
					m_inline_word_height_ratio_thresh);
			
			txt_objs = pz.getTextObjectsOfOrientation(Geometry.VERTICAL);
			DList tlsv = createTextLines(txt_objs, m_hlines, Geometry.VERTICAL, true,
					true, (float) 0.2,
					m_inline_word_dist_ratio_thresh,
					m_inline_word_height_ratio_thresh);
			tls = Util.setUnion(tls, tlsv);

			//for each text object, if not already contained, then create a separate textline
			txt_objs = pz.getTextObjects();
			Enumeration it3 = txt_objs.elements();
			while (it3.hasMoreElements()) {
				boolean found = false;
				TextObject to = (TextObject) it3.nextElement();
				Enumeration it4 = tls.elements();
				while (it4.hasMoreElements()) {
					TitleBlockTextLine tl = (TitleBlockTextLine) it4.nextElement();
					if (tl.containsTextObject(to)) {
						found = true;
						break;
					}
				}
				if (!found) {
					TitleBlockTextLine tl = new TitleBlockTextLine();
					tl.addSupportTO(to);
					tl.setOrientation(to.getQor());
					tls.add(tl);
				}
			}
			pz.setTextLines(tls);
		}
	}

	/**
	 * create text lines by processing text-links, with specific reading criteria. 
	 * 
	 * @param txt_objs
	 * @param vlines
	 *            lines that break links crossing them
	 * @param orientation
	 * @param compare_height
	 * @param remove_links_occluded_by_others
	 *            if false, then return more links.
	 * @param overlapping_ratio
	 * @param inline_word_dist_ratio_thresh
	 * @param inline_word_height_ratio_thresh
	 * @return the created text lines
	 */
	public DList createTextLines(DList txt_objs, DList vlines, int orientation, boolean compare_height,
			boolean remove_links_occluded_by_others, float overlapping_ratio, float inline_word_dist_ratio_thresh, float inline_word_height_ratio_thresh ) {
		DList tls = new DList();

		DList horiz_links = findVRSLinksbyOrientation(txt_objs, orientation, remove_links_occluded_by_others, 0.2);
		// Links are pruned against the given lines, which are m_vlines or m_hlines here and null
		// when called from findLargeFontCCsAndShrinkThemDown.
		horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByRCOs(horiz_links, vlines);
		Enumeration it3 = horiz_links.elements();
		if (orientation == Geometry.HORIZONTAL){
			Sorting.sort(horiz_links, xasdvrslComparater);
		} else {
			Sorting.sort(horiz_links, yasdvrslComparater);
		}

		while (it3.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) it3.nextElement();
			// Only links whose two words pass areWordsInReadingOrder are used; addToTextLines
			// extends the first line holding one of the words or starts a new line.
			if (isWordLinkInReadingOrder(vrsl, compare_height, inline_word_dist_ratio_thresh, inline_word_height_ratio_thresh)) {
				addToTextLines(vrsl, tls);
			}
		}
		return tls;
	}

	/**
	 * find the vrs links of the given orientation, optionally dropping those links that are occluded by another object.
	 * 
	 * @param tb_objs
	 * @param orientation
	 * @param removeLinksOccludedByOtherRCOs
	 *            if false, then return more links.
	 * @param overlapping_ratio
	 * @return the remaining links
	 */
	public static DList findVRSLinksbyOrientation(DList tb_objs, int orientation, Boolean removeLinksOccludedByOtherRCOs,
			double overlapping_ratio) {

		// Existing Voronoi links on these objects are cleared and rebuilt, so links from an
		// earlier call on an overlapping set of objects do not survive.
		createNeighbourhoodLinks(tb_objs);
		DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(tb_objs, "VoronoiRidgeSegmentLink");

		// Keeps the links running in the given orientation, with overlapping_ratio as the
		// direction test's overlap.
		DList horiz_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, orientation, (float) overlapping_ratio);
		if (orientation == Geometry.VERTICAL) {
			Sorting.sort(horiz_links, yasdvrslComparater);
		} else {
			Sorting.sort(horiz_links, xasdvrslComparater);
		}
		// removeDuplicatedLinks compares only neighbours, so the sort comes first: two links
		// joining the same pair have the same union box and hence equal sort keys.
		horiz_links = removeDuplicatedLinks(horiz_links);

		if (!removeLinksOccludedByOtherRCOs) {
			return horiz_links;
		}

		Enumeration it_links = horiz_links.elements();
		l1: while (it_links.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrs = (VoronoiRidgeSegmentLink) it_links.nextElement();
			RufConcreteObject rco1 = (RufConcreteObject) vrs.getRO1();
			RufConcreteObject rco2 = (RufConcreteObject) vrs.getRO2();
			BoundingBox bb1 = rco1.getBoundingBox();
			BoundingBox bb2 = rco2.getBoundingBox();
			// The corridor between the two objects: for horizontal links it spans from the
			// leftmost left edge to the rightmost right edge and vertically only over the band
			// both share. Boxes (0,10)-(20,30) and (50,15)-(70,40) give (0,15)-(70,30).
			BoundingBox bb;
			// the area between the two linked objects
			if (orientation == Geometry.HORIZONTAL) {
				bb = new BoundingBox(Math.min(bb1.getBoundingBoxUpperLeftX(), bb2.getBoundingBoxUpperLeftX()),
						Math.max(bb1.getBoundingBoxUpperLeftY(), bb2.getBoundingBoxUpperLeftY()),
						Math.max(bb1.getBoundingBoxLowerRightX(), bb2.getBoundingBoxLowerRightX()),
						Math.min(bb1.getBoundingBoxLowerRightY(), bb2.getBoundingBoxLowerRightY()));
			} else {
				bb = new BoundingBox(Math.max(bb1.getBoundingBoxUpperLeftX(), bb2.getBoundingBoxUpperLeftX()),
						Math.min(bb1.getBoundingBoxUpperLeftY(), bb2.getBoundingBoxUpperLeftY()),
						Math.min(bb1.getBoundingBoxLowerRightX(), bb2.getBoundingBoxLowerRightX()),
						Math.max(bb1.getBoundingBoxLowerRightY(), bb2.getBoundingBoxLowerRightY()));
			}

			Enumeration it_links2 = horiz_links.elements();
			while (it_links2.hasMoreElements()) {
				VoronoiRidgeSegmentLink vrs2 = (VoronoiRidgeSegmentLink) it_links2.nextElement();
				RufConcreteObject rco3 = (RufConcreteObject) vrs2.getRO1();
				RufConcreteObject rco4 = (RufConcreteObject) vrs2.getRO2();
				// Only endpoints of links are tested, and the two objects of the current link are
				// excluded because the corridor always contains them; the first intruder removes
				// the link and moves on to the next one.
				BoundingBox bb3 = rco3.getBoundingBox();
				BoundingBox bb4 = rco4.getBoundingBox();
				// if another object lies in the area between the linked objects,
				//then remove current link.
				if (!rco3.equals(rco2) && !rco3.equals(rco1)) {
					if (BoundingBox.intersectBoundingBoxes(bb, bb3) != null) {
						if (horiz_links.contains(vrs)) {
							horiz_links.remove(vrs);
						}
						continue l1;
					}
				}
				if (!rco4.equals(rco2) && !rco4.equals(rco1)) {
					if (BoundingBox.intersectBoundingBoxes(bb, bb4) != null) {
						if (horiz_links.contains(vrs)) {
							horiz_links.remove(vrs);
						}
						continue l1;
					}
				}
			}
		}
		return horiz_links;
	}

	/**
	 * create textcolumn for the given textlines, with reading order constraint as created above.
	 * @param txt_lines
	 * @param orientation
	 */
	public void createTextColumns(DList txt_lines, int orientation, DList tcs) {
		if (txt_lines.size() == 0) return;
		
		// Lines are linked with the same Voronoi machinery as words, occlusion removal included,
		// along the given orientation.
		DList links = findVRSLinksbyOrientation(txt_lines, orientation, true, 0.2);
		if (orientation == Geometry.VERTICAL) {
			Sorting.sort(links, yasdvrslComparater);
		} else {
			Sorting.sort(links, xasdvrslComparater);
		}

		Enumeration it3 = links.elements();
		while (it3.hasMoreElements()) {
			VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) it3.nextElement();
			// addToTextColumn keeps a link only if isLineInReadingOrder accepts the pair, then
			// extends or merges columns.
			addToTextColumn(vrsl, tcs);
		}

		// every textline not contained by any tc gets a tc of its own
		it3 = txt_lines.elements();
		// Every line left out gets a column of its own, so each line ends in at least one column.
		while (it3.hasMoreElements()) {
			boolean found = false;
			TextLine tl = (TextLine) it3.nextElement();
			Enumeration it4 = tcs.elements();
			while (it4.hasMoreElements()) {
				TextColumn tc = (TextColumn) it4.nextElement();
				if (tc.containsTextLine(tl)) {
					found = true;
					break;
				}
			}
			if (!found) {
				TitleBlockTextColumn tc = new TitleBlockTextColumn();
				tc.addSupportTextLine(tl);
				tc.setOrientation(tl.getOrientation());
				tcs.add(tc);
			}
		}
	}

	public void createTextFields() {
		DList pagezones = getPageZones();
		Enumeration it2 = pagezones.elements();
		while (it2.hasMoreElements()) {
			PageZone pz = (PageZone) it2.nextElement();
			DList tcs = new DList();
			// 1. first try to group all textlines that look like columns, from textlines with orientation of HORIZ
			DList txt_lines = pz.getTextLinesOfOrientation(Geometry.HORIZONTAL);
			// Horizontal lines are linked along the vertical direction, stacking lines above one
			// another into fields; vertical lines are then linked horizontally into the same tcs
			// list.
			createTextColumns(txt_lines, Geometry.VERTICAL, tcs);
			// 2. then try to group all textlines that look like columns, from textlines with orientation of VERT
			txt_lines = pz.getTextLinesOfOrientation(Geometry.VERTICAL);
			createTextColumns(txt_lines, Geometry.HORIZONTAL, tcs);
			Enumeration it3 = tcs.elements();
			while (it3.hasMoreElements()) {
				TextColumn tc = (TextColumn) it3.nextElement();
				// Columns with HORIZONTAL orientation are sorted with horizObjComparater and all
				// others with vertObjComparater, and the sorted list is stored back as the
				// constituent lines.
				DList tls = tc.getTextLines();
				// maintain the reading order 
				if (tc.getOrientation() == Geometry.HORIZONTAL) {
					Sorting.sort(tls, horizObjComparater); // sort from left to right
				}
				else {
					Sorting.sort(tls, vertObjComparater);//sort from up to down
				}
				tc.setConstituentTextLines(tls);
			}
			pz.setTextFields(tcs);
		}
	}

	/**
	 * Both ends of the link must be TextObjects, or the casts throw.
	 */
	public static void addToTextLines(VoronoiRidgeSegmentLink vrsl, DList tls) {

		TextObject to1 = (TextObject) vrsl.getRO1();
		TextObject to2 = (TextObject) vrsl.getRO2();
		addToTextLines(to1, to2, tls);
	}

	/**
	 * Lines are scanned in list order and the first one holding either object decides: it gains
	 * the other object, or nothing changes if it already holds both. Only when no line holds
	 * either is a new two-object line made, oriented like to1. A link (A, B) with A in line L
	 * gives L plus B.
	 */
	public static void addToTextLines(TextObject to1, TextObject to2, DList tls) {
		Enumeration it4 = tls.elements();
		while (it4.hasMoreElements()) {
			TitleBlockTextLine tl = (TitleBlockTextLine) it4.nextElement();
			if (tl.containsTextObject(to1) && !tl.containsTextObject(to2)) {
				tl.addSupportTO(to2);
				return;
			}
			if (!tl.containsTextObject(to1) && tl.containsTextObject(to2)) {
				tl.addSupportTO(to1);
				return;
			}
			if (tl.containsTextObject(to1) && tl.containsTextObject(to2)) {
				return;
			}
		}
		TitleBlockTextLine tl1 = new TitleBlockTextLine();
		tl1.addSupportTO(to1);
		tl1.addSupportTO(to2);
		tl1.setOrientation(to1.getQor());
		tls.add(tl1); // create one more TL
	}

	/**
	 * Returns false without changes when the two lines fail isLineInReadingOrder.
	 */
	public boolean addToTextColumn(VoronoiRidgeSegmentLink vrsl, DList tcs) {
		TextLine tl1 = (TextLine) vrsl.getRO1();
		TextLine tl2 = (TextLine) vrsl.getRO2();
		if (isLineInReadingOrder(tl1, tl2)) {
			addToTextColumn(tl1, tl2, tcs);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Function isLineInReadingOrderAlongLineDirection() characterizes a pair of horizontal text lines as in reading order if they are close enough along the line direction and of similar size
	 * 
	 * @param tl1
	 * @param tl2
	 * @return true if the text lines are in reading order
	 */
	public boolean isLineInReadingOrderAlongLineDirection(TextLine tl1, TextLine tl2) {
		BoundingBox bb1 = tl1.getBoundingBox();
		BoundingBox bb2 = tl2.getBoundingBox();

		if (tl1.getOrientation() == tl2.getOrientation() && tl1.getOrientation() == Geometry.HORIZONTAL
				&& BoundingBox.figureHorizOverlapProportion(tl1.getBoundingBox(), tl2.getBoundingBox()) > overlap_thresh) {
			// Gap along the line direction over the smaller height; the pair passes under twice
			// m_inline_word_dist_ratio_thresh, with the width ratio under
			// m_inline_word_height_ratio_thresh.
			float distance_r = Math.min(Math.abs(bb2.getBoundingBoxUpperLeftX() - bb1.getBoundingBoxLowerRightX()),
					Math.abs(bb1.getBoundingBoxUpperLeftX() - bb2.getBoundingBoxLowerRightX()))
					/ Math.min(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());
			float height_r = Math.max(bb1.getWidth(), bb2.getWidth()) / Math.min(bb1.getWidth(), bb2.getWidth());

			if (distance_r < m_inline_word_dist_ratio_thresh * 2 && height_r < m_inline_word_height_ratio_thresh) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first column holding either line absorbs the other, then checkMergeTextColumns folds in
	 * any later column that also holds the line just added; the live enumeration is passed so that
	 * scan starts after this column. With neither line present a new two-line column is created.
	 * The result is always true.
	 */
	public boolean addToTextColumn(TextLine tl1, TextLine tl2, DList tcs) {

		boolean found = false;

		Enumeration it4 = tcs.elements();
		TitleBlockTextColumn tc = null;
		while (it4.hasMoreElements()) {
			tc = (TitleBlockTextColumn) it4.nextElement();
			if (tc.containsTextLine(tl1)) {
				found = true;
				tc.addSupportTextLine(tl2);
				checkMergeTextColumns(tc, tl2, tcs, it4);
				break;
			} else if (tc.containsTextLine(tl2)) {
				found = true;
				tc.addSupportTextLine(tl1);
				checkMergeTextColumns(tc, tl1, tcs, it4);
				break;
			}
		}
		if (!found) {

			tc = new TitleBlockTextColumn();
			tc.addSupportTextLine(tl1);
			tc.addSupportTextLine(tl2);
			tc.setOrientation(tl1.getOrientation());
			tc.setOrientation(tl1.getOrientation());
			tcs.add(tc);
		}
		return true;
	}

	/**
	 * The cast requires it4 to be a DListIterator; its clone continues after the current column
	 * without moving the caller's enumeration.
	 */
	public void checkMergeTextColumns(TextColumn tc, TextLine tl1, DList tcs, Enumeration it4) {
		// merge any later tc that also contains this tl into tc.
		Enumeration it2 = (Enumeration) ((DListIterator) it4).clone();
		while (it2.hasMoreElements()) {
			TextColumn tc2 = (TextColumn) it2.nextElement();
			if (tc2.containsTextLine(tl1)) {
				DList tls2 = tc2.getTextLines();
				Enumeration it3 = tls2.elements();
				//move textlines in tc2 to tc
				while (it3.hasMoreElements()) {
					TextLine tl3 = (TextLine) it3.nextElement();
					// Each moved line's TextFieldSupportRole relations are dropped before
					// tc.addSupportTextLine attaches it, and the emptied column is then removed
					// from tcs.
					tl3.removeRelationsOfType("TextFieldSupportRole");
					tc.addSupportTextLine(tl3);
				}
				tcs.remove(tc2);
			}
		}
	}

	/**
	 * return the reading order of the textline occurence indicated by the user's input.
	 * @return  1: y     0:n      2:x
	 */
	public static int getReadingOrderFromManualInput() throws IOException {
		System.out.println("Enter 'x' to exit");
		System.out.println("Enter 'y' for reading_order class");
		System.out.println("Enter 'n' for non_reading_order class");
		InputStreamReader br = new InputStreamReader(System.in);
		char[] input = new char[10];
		// Reads at most 10 characters in one call; the trimmed text must be exactly "x" or "y",
		// anything else counts as 0. At end of input read returns -1, and the String constructor
		// then throws.
		int ret = br.read(input, 0, input.length);
		String token = new String(input, 0, ret).trim();
		if (token.equals("x")) {
			return 2;
		} else if (token.equals("y")) {
			return 1;
		} else {
			return 0;
		}
	}

    /**
     * Re-checks each object's orientation from its neighbours: its own score counts positive for
     * horizontal and negative for vertical, and each linked neighbour adds or subtracts its score
     * times affinity times 10. If the neighbours pull against the object's orientation by more
     * than its own score, it is removed and rejected objects overlapping it and no other kept
     * object come back. A horizontal object of score 0.6 with one vertical neighbour of score 0.8
     * and affinity 0.1 gives 0.6 - 0.8 = -0.2, a change of about 1.33 times its score, so it goes.
     */
    public void selectTextOrientationBasedOnNeighbourhood(DList txt_objs) {
        createNeighbourhoodLinks(txt_objs);
        for (int i=0;i<txt_objs.size();i++) {
            TextObject to = (TextObject) txt_objs.at(i);
            DList links = to.getRelationsOfTypeAsDList("VoronoiRidgeSegmentLink");
            if (links == null) continue;
            double value = 0;
            double orig_value = 0;
            if (to.getQor()==Geometry.HORIZONTAL) {
                value = to.getOCRScore();
                orig_value = value;
            } else {
                value = 0-to.getOCRScore();
                orig_value = value;
            }
            for (int l = 0; l < links.size(); l++) {
                VoronoiRidgeSegmentLink vrs = (VoronoiRidgeSegmentLink) links.at(l);
                float affinity = vrs.getLocalizedAffinity();
                // An affinity of -1 is skipped and contributes nothing.
                if (affinity == -1) continue;
                TextObject to1 = (TextObject)vrs.getRO1();
                TextObject to2 = (TextObject)vrs.getRO2();
                TextObject ton;
                if (to1.equals(to)){
                    ton = to2;
                }else {
                    ton = to1;
                }
                if (ton.getQor() == Geometry.HORIZONTAL) {
                    value = value + ton.getOCRScore()*affinity*10;
                }else {
                    value = value - ton.getOCRScore()*affinity*10;
                }
            }

            if ((to.getQor() == Geometry.HORIZONTAL && value < orig_value ||
                    to.getQor() == Geometry.VERTICAL && value > orig_value ) &&
                    (Math.abs((value - orig_value)) / (to.getOCRScore()+1e-6) > 1.0 )){

                for(int k=0;k < m_rejected_txt_objs.size(); k++){
                    TextObject to2 = (TextObject) m_rejected_txt_objs.at(k);
                    boolean reject = false;
                     if (Geometry.intersects(to.getBoundingBox(), to2.getBoundingBox())){
                         for (int j=0;j<txt_objs.size();j++){
                             TextObject to3 = (TextObject) txt_objs.at(j);
                             // A rejected object is restored only if no kept object other than the
                             // one being dropped overlaps it.
                             if (to3 != to && Geometry.intersects(to3.getBoundingBox(), to2.getBoundingBox())){
                                 reject = true;
                                 break;
                             }
                         }
                         if (!reject) {
                             txt_objs.add(to2);
                             m_rejected_txt_objs.remove(to2);
                             // The index steps back after each removal so the next entry is not
                             // skipped; the outer loop does the same after removing the object.
                             k--;
                         }
                     }
                }
                txt_objs.remove(to);
                i--;
            }
        }
    }

    /**
     * With a non-empty list, clears each object's Voronoi links, computes ridge segments between
     * box midpoints, consolidates them into links and computes each link's localized affinity,
     * which selectTextOrientationBasedOnNeighbourhood reads. An empty list is left untouched.
     */
    public static void createNeighbourhoodLinks(DList txt_objs) {
        // construct VRSLinks for the given txt_objs.
        if (txt_objs.size()>0){
            Util.updateListWithMethod(txt_objs, "clearVoronoiRidgeSegmentLinks", null, null);
            VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(txt_objs);
            RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(txt_objs);
            DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(txt_objs, "VoronoiRidgeSegmentLink");
            links = RufObject.getRufObjectsRelationsOfTypeAsDList(txt_objs, "VoronoiRidgeSegmentLink");
            Util.updateListWithMethod(links, "figureLocalizedAffinity", null, null);

        }
    }

    /**
     * Walks the list once comparing each link with the next: a link from an object to itself is
     * removed, and a next link joining the same pair in either direction is removed while the
     * current one stays for the following comparison. Only neighbours are compared, which is why
     * findVRSLinksbyOrientation sorts first. (A,B), (B,A), (A,C) leaves (A,B), (A,C).
     */
    public static DList removeDuplicatedLinks(DList links) {
		//remove duplicated links
		if (links == null	|| links.size() == 0) return links;
		
		Enumeration it = links.elements();
		VoronoiRidgeSegmentLink link = (VoronoiRidgeSegmentLink) it.nextElement();
		while (it.hasMoreElements()) {
			RufConcreteObject to1 = (RufConcreteObject) link.getRO1();
			RufConcreteObject to2 = (RufConcreteObject) link.getRO2();
			if (to1.equals(to2)) {  // a link from an object to itself
				links.remove(link);
				link = (VoronoiRidgeSegmentLink) it.nextElement();
				continue;
			}
			VoronoiRidgeSegmentLink link2 = (VoronoiRidgeSegmentLink) it.nextElement();
			RufConcreteObject to21 = (RufConcreteObject) link2.getRO1();
			RufConcreteObject to22 = (RufConcreteObject) link2.getRO2();

			if ((to1.equals(to21) && to2.equals(to22))
					|| (to1.equals(to22) && to2.equals(to21))) {
				links.remove(link2);
				continue;
			}
			link = link2;
		}
		return links;
	}
 
	/**
	 * Function isLineInReadingOrder() characterizes a pair of text lines as in reading order if they overlap, are close enough across the line direction and are of similar size
	 * 
	 * @param tl1
	 * @param tl2
	 * @return true if the text lines are in reading order
	 */
	public boolean isLineInReadingOrder(TextLine tl1, TextLine tl2) {
		BoundingBox bb1 = tl1.getBoundingBox();
		BoundingBox bb2 = tl2.getBoundingBox();
		
		// Writes the shared field on every call, so any later createTextLines() uses 1.5 as its
		// word distance ratio.
		m_inline_word_dist_ratio_thresh = 1.5f;
		// Pairs that fit neither branch keep 100 for both ratios and are compared with the
		// thresholds as such.
		float distance_r = 100;
		float height_r = 100;
		if (tl1.getOrientation() == tl2.getOrientation()) {
			if (tl1.getOrientation() == Geometry.HORIZONTAL &&
					BoundingBox.figureVertOverlapProportion(tl1.getBoundingBox(), tl2.getBoundingBox()) > overlap_thresh) {
				// Gap across the lines over the smaller height: heights 20 and 24 with a gap of 10
				// give 0.5, and a height ratio of 1.2, under the default height threshold of 2.
				distance_r = Math.min(Math.abs(bb2.getBoundingBoxUpperLeftY() - bb1.getBoundingBoxLowerRightY()),
						Math.abs(bb1.getBoundingBoxUpperLeftY() - bb2.getBoundingBoxLowerRightY()))
						/ Math.min(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());
				height_r = Math.max(bb1.getHeight(), bb2.getHeight()) / Math.min(bb1.getHeight(), bb2.getHeight());			
			}
			else if (tl1.getOrientation() == Geometry.VERTICAL && 
						BoundingBox.figureHorizOverlapProportion(tl1.getBoundingBox(), tl2.getBoundingBox()) > overlap_thresh) {
				distance_r = Math.min(Math.abs(bb2.getBoundingBoxUpperLeftX() - bb1.getBoundingBoxLowerRightX()),
						Math.abs(bb1.getBoundingBoxUpperLeftX() - bb2.getBoundingBoxLowerRightX()))
						/ Math.min(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth());
				height_r = Math.max(bb1.getWidth(), bb2.getWidth()) / Math.min(bb1.getWidth(), bb2.getWidth());
			}

			if (distance_r < m_line_dist_ratio_thresh && height_r < m_inline_word_height_ratio_thresh) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Function isWordLinkInReadingOrder() checks whether the two text objects of a link are in reading order, using areWordsInReadingOrder()
	 * 
	 * @param vrsl the link between two text objects
	 * @return true if the textobjects are in reading order
	 */
	public boolean isWordLinkInReadingOrder(VoronoiRidgeSegmentLink vrsl, boolean compare_height,
                                     float inline_word_dist_ratio_thresh, float inline_word_height_ratio_thresh) {
		TextObject to1 = (TextObject) vrsl.getRO1();
		TextObject to2 = (TextObject) vrsl.getRO2();
		return areWordsInReadingOrder(to1, to2, compare_height, inline_word_dist_ratio_thresh, inline_word_height_ratio_thresh);
	}

	/**
	 * Function areWordsInReadingOrder() characterizes a pair of textobjects as in reading order if their distance relative to their size is small enough
	 * @param   to1  TextObject
	 * @param   to2  TextObject
	 * @return  true if the textobjects are in reading order
	 */
	public boolean areWordsInReadingOrder(TextObject to1, TextObject to2, boolean compare_height,
			float inline_word_dist_ratio_thresh, float inline_word_height_ratio_thresh) {
		BoundingBox bb1 = to1.getBoundingBox();
		BoundingBox bb2 = to2.getBoundingBox();
		// initialize to high value as default.
		// the ones with a different orientation keep these large numbers
		float distance_r = 100;
		float height_r = 100;
		// Pairs of different orientation, or overlapping along the reading direction, keep
		// distance 100, which fails the absolute test against the default m_inline_max_word_dist
		// of 60.
		float distance = 100;
		if (to1.getQor() == to2.getQor()) {
			if (to1.getQor() == Geometry.HORIZONTAL
					// make sure they are not overlapping
					&& (to1.getBoundingBoxLowerRightX() < to2.getBoundingBoxUpperLeftX() || to2.getBoundingBoxLowerRightX() < to1
							.getBoundingBoxUpperLeftX())) {
				//ratio by word height
				distance = Math.min(Math.abs(bb2.getBoundingBoxUpperLeftX() - bb1.getBoundingBoxLowerRightX()),
						Math.abs(bb1.getBoundingBoxUpperLeftX() - bb2.getBoundingBoxLowerRightX()));
				// Gap over the taller height: heights 20 and 30 with a gap of 15 give 0.5 and a
				// height ratio of 1.5.
				distance_r = distance / Math.max(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());
				height_r = Math.max(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight())
						/ Math.min(bb1.getBoundingBox().getHeight(), bb2.getBoundingBox().getHeight());
			} else if (to1.getQor() == Geometry.VERTICAL
					&& (to1.getBoundingBoxUpperLeftY() > to2.getBoundingBoxLowerRightY() || to2
							.getBoundingBoxUpperLeftY() > to1.getBoundingBoxLowerRightY())) {
				distance = Math.min(Math.abs(bb1.getBoundingBoxUpperLeftY() - bb2.getBoundingBoxLowerRightY()),
						Math.abs(bb2.getBoundingBoxUpperLeftY() - bb1.getBoundingBoxLowerRightY()));
				distance_r = distance / Math.max(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth());
				height_r = Math.max(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth())
						/ Math.min(bb1.getBoundingBox().getWidth(), bb2.getBoundingBox().getWidth());
			}
			String text1 = to1.getText();
			String text2 = to2.getText();

			if (distance_r < inline_word_dist_ratio_thresh && distance < m_inline_max_word_dist) {
				// With compare_height false the height ratio is ignored; otherwise a lone "-" or
				// "." on either side also passes, since such marks are far smaller than the words
				// they sit between.
				if (!compare_height
						|| (height_r < inline_word_height_ratio_thresh || (text1 != null && text1.equals("-"))
								|| (text2 != null && text2.equals("-")) || (text1 != null && text1.equals("."))|| (text2 != null && text2.equals(".")))) {
					return true;			
				}
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Zone variant: upright objects are shifted by the zone's upper-left corner minus the padding
	 * when padding is set; rotated ones are first mapped back from the rotated image, whose size
	 * is the zone's height and width each plus twice the padding, then shifted the same way.
	 */
	public void correctTextOffsetsAndRotationForPageZones(DList txt_objs, PageZone pz, boolean rotated) {
		// This function adapts OCR offsets from pagezone rotation or padding
    	float pageWidth = pz.getBoundingBox().getWidth();
        float pageHeight = pz.getBoundingBox().getHeight();
        Enumeration iterator = txt_objs.elements();
		while(iterator.hasMoreElements()) {
			TextObject to = (TextObject) iterator.nextElement();
			if (!rotated){
	    		to.setQor(Geometry.HORIZONTAL);
				if (m_padded_pix != 0){
	    			to.translate(pz.getBoundingBoxUpperLeftX()-m_padded_pix,pz.getBoundingBoxUpperLeftY()-m_padded_pix);
				}
			} else {
				to.setQor(Geometry.VERTICAL);
				//undo ocr rotation
              	BoundingBox bb = Geometry.getBoundingBoxWithPageRotate90(to.getBoundingBox(), (int)pageHeight + 2*m_padded_pix, (int)pageWidth + 2*m_padded_pix, 1);
				to.setBoundingBox(bb);
				if (m_padded_pix != 0){
	    			to.translate(pz.getBoundingBoxUpperLeftX()-m_padded_pix,pz.getBoundingBoxUpperLeftY()-m_padded_pix);
				}
			}
		}		
	}
	
    /**
     * Page variant: the offsets are zero, so the shift is just minus the padding, e.g. padding 25
     * moves every box by (-25, -25); rotated objects are first mapped back from a rotated image of
     * page height plus 50 by page width plus 50.
     */
    public void correctTextOffsetsAndRotationForPage(DList txt_objs, boolean rotated) {
    	// This function adapts OCR offsets from page rotation or padding
    	float pageWidth = m_source_image_width;     
        float pageHeight = m_source_image_height;   
        float x_offset = 0;
        float y_offset = 0;
        Enumeration iterator = txt_objs.elements();
		while(iterator.hasMoreElements()) {
			TextObject to = (TextObject) iterator.nextElement();
			if (!rotated){
	    		to.setQor(Geometry.HORIZONTAL);
				if (m_padded_pix != 0){
	    			to.translate(x_offset - m_padded_pix,y_offset - m_padded_pix);
				}
			} else {
				to.setQor(Geometry.VERTICAL);
				//undo ocr rotation
              	BoundingBox bb = Geometry.getBoundingBoxWithPageRotate90(to.getBoundingBox(),
              			(int)pageHeight + 2*m_padded_pix, (int)pageWidth + 2*m_padded_pix, 1);
				to.setBoundingBox(bb);
				if (m_padded_pix != 0){
	    			to.translate(x_offset - m_padded_pix,y_offset - m_padded_pix);
				}    			
			}
		}
    }


    public static void calculateTextObjectOCRScores(DList txt_objs) {
        Enumeration iterator2 = txt_objs.elements();
        while (iterator2.hasMoreElements()) {
            TextObject to = (TextObject) iterator2.nextElement();
            // The score is the OCR confidence over the object's alphanumeric characters.
            double conf = to.getAttributedText().getOCRScoreForAlphaNumericChars();
            to.setOCRSCore(conf);
        }
    }

    /*
     * Resolves overlaps between the horizontal and the rotated text objects by keeping the one with the higher
     * OCR score; the dropped ones go into leftovers. Returns the union of the kept objects.
     */
    public static DList selectTextOrientation(DList txt_objs, DList rot_txt_objs, DList leftovers) {
        Sorting.sort(txt_objs, new RufConcreteObject.HorizontalObjComparator() );
        Sorting.sort(rot_txt_objs, new RufConcreteObject.VerticalObjComparator());
        Enumeration iterator2 = txt_objs.elements();
        while(iterator2.hasMoreElements()){
            TextObject to = (TextObject) iterator2.nextElement();
            double score = to.getOCRScore();
            Enumeration iterator3 = rot_txt_objs.elements();
            while(iterator3.hasMoreElements()){
                TextObject rot_to = (TextObject) iterator3.nextElement();
                if (Geometry.intersects(to.getBoundingBox(), rot_to.getBoundingBox()) ){
                    double rot_score = rot_to.getOCRScore();
                    // In this pass ties go to the upright object; in the second pass they go to
                    // the rotated one.
                    if (score>=rot_score){
                        rot_txt_objs.remove(rot_to);
                        leftovers.add(rot_to);
                    }else{
                        txt_objs.remove(to);
                        leftovers.add(to);
                        break;
                    }
                }
            }
        }
        // The second pass repeats the test from the rotated side for pairs still overlapping after
        // the first.
        iterator2 = rot_txt_objs.elements();
        while(iterator2.hasMoreElements()) {
            TextObject rot_to = (TextObject) iterator2.nextElement();
            double rot_score = rot_to.getOCRScore();
            Enumeration iterator3 = txt_objs.elements();
            while (iterator3.hasMoreElements()) {
                TextObject to = (TextObject) iterator3.nextElement();
                double score = to.getOCRScore();
                if (Geometry.intersects(to.getBoundingBox(), rot_to.getBoundingBox())) {
                    if (rot_score>=score){
                        txt_objs.remove(to);
                        leftovers.add(to);
                    }else{
                        rot_txt_objs.remove(rot_to);
                        leftovers.add(rot_to);
                        break;
                    }
                }
            }
        }
        // The losers are only in leftovers; the returned union holds both kept sets.
        DList new_list = Util.setUnion(txt_objs,rot_txt_objs);
        return new_list;
    }


    @Override
    public void describe() {
        // Prints this page with its base name, then the superclass description.
        DebugOutput.println(toString() + " " + m_base_name);
        super.describe();
    }
    
    /**********************************************************************************************
     * Util functions: save and read the TitleBlockPage object in/out, get paths and ID's right
     **********************************************************************************************/
    
    /**
     * function loadPageFromJOS() loads this page's serialized object from disk and returns it
     * @param drawing_dir        the root directory of the drawings
     * @param subpath            the subdirectory thereof
     * @param base_name          the name of the titleblock image
     * @param side_index         the edge of the titleblock to load from
     * @param bitmap		     to decide whether or not to reconstruct bitmaps that are stored on disk.
     * @return the loaded page, or null
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static TitleBlockPage loadPageFromJOS(String drawing_dir, String subpath, String base_name, int side_index, boolean bitmap) throws ClassNotFoundException, IOException{
        Object object_loaded = null;
        TitleBlockPage tbp = null;
        // The path is drawing_dir, subpath and the prefixed base name with ".jos", joined by the
        // platform separator, e.g. "D", "pages", "rx12.jos".
        String tbd_file_pathname = new String(drawing_dir+fs+subpath+fs+
                m_drawing_side_prefixes[side_index]+base_name+".jos");
        DebugOutput.println("Load "+tbd_file_pathname);
        object_loaded=Util.UnSerializeObjectRelationsAside(tbd_file_pathname);
        if (object_loaded == null) {
            DebugOutput.println("Unable to load anything from "+tbd_file_pathname);
            return null;
        }
        if (object_loaded instanceof TitleBlockPage){
            tbp = (TitleBlockPage) object_loaded;
        } else {
            DebugOutput.println("Object loaded from "+tbd_file_pathname+" was not a TitleBlockPage ");
            return null;
        }
        // After loading, m_found_feature_fields is replaced by a fresh array of four and the side
        // index is taken from the argument rather than from the file.
        tbp.m_found_feature_fields = new TitleBlockTextColumn[4];
        tbp.m_drawing_side_index=side_index;
        if (bitmap)
        	tbp.reconstructBitmapsAfterLoad(drawing_dir);
        return tbp;
    }

    /**
     * function serialize writes this TitleBlockPage object instance to a file on disk
     * @param full_name the serialization file's full pathname
     */
    public void serialize(String full_name){
        DebugOutput.println("saving TitleBlockPage as "+full_name);
        try {
            // Errors are printed, not thrown.
            Util.SerializeObjectRelationsAside(this, full_name);
        } catch (IOException e) {
            System.out.println("Can't save to file" + full_name);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            System.out.println("Class not found");
            e.printStackTrace();
        }
    }

    public void toXML(String full_name) throws Exception {
        // Aliases are registered before the surrogate is built and written.
        TitleBlockXStreamOutputSetup.createAliases();

        SurrogateForTitleBlockPage stbp = new SurrogateForTitleBlockPage(this);

        try {
            XStreamSerialization.toXML(stbp, full_name);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException is printed and then rethrown.
            throw e;
        }

    }

    public static TitleBlockPage fromXML(String top_dir, String xml_dir, String base_name, int side_index, boolean loadImage) throws IOException {
        TitleBlockPage tbp;

        TitleBlockXStreamOutputSetup.createAliases();

        // Same layout as getXMLFullName: top_dir, xml_dir and the prefixed base name with ".xml".
        String xml_full_name = getXMLFullName(top_dir,xml_dir,base_name,side_index);
        SurrogateForTitleBlockPage stp = (SurrogateForTitleBlockPage) XStreamSerialization.fromXML(xml_full_name);

        // The page comes from the surrogate; its source image is rebuilt only when loadImage is
        // set.
        tbp = stp.createTitleBlockPage();

        if (loadImage) {
            // reconstruct the source image
            tbp.reconstructBitmapsAfterLoad(top_dir);
        }
        return tbp;
    }

    /**
     * Side BOTTOM with "D", "xml" and base "x12" gives "D", "xml" and "bx12.xml" joined by the
     * platform separator.
     */
    public static String getXMLFullName(String drawing_dir, String xml_dir, String base_name, int side_index){
        return drawing_dir+fs+xml_dir+fs+
                m_drawing_side_prefixes[side_index]+base_name+".xml";
    }

    /**
     * Reloads the source image from drawing_dir, the side directory and the prefixed base name,
     * joined with "/" rather than the platform separator; on failure the current source image is
     * kept.
     */
    public void reconstructBitmapsAfterLoad(String drawing_dir) {
        // reconstruct the source image

        String drawing_side_name = m_drawing_side_names[m_drawing_side_index];
        String drawing_name = new String(m_drawing_side_prefixes[m_drawing_side_index] +
                m_base_name);

        String bitmap_file_pathname = new String(drawing_dir+"/"+ drawing_side_name+"/" + drawing_name +
                "." + getDrawingExtension());
        Bitmap side_bitmap = Util.loadImageReturnBitmap(bitmap_file_pathname);

        if (side_bitmap==null) {
            DebugOutput.println("could not load a bitmap from "+bitmap_file_pathname);
            return;
        }
        m_source_image = side_bitmap;
    }


    public static class ScoreComparater implements BinaryPredicate {
    	int field = 0;
      
	    public boolean execute(Object o1, Object o2) { // higher OCR score first
	     	double s1 = 0, s2 = 0;
	     	    	
	        TextObject rufc1= (TextObject) o1, 
	                 rufc2= (TextObject) o2; 
	       
	        s1= rufc1.getOCRScore();
	        s2= rufc2.getOCRScore();

	        // Equal scores compare false in both directions, so their relative order is left to
	        // the sort.
	        if (s1>s2) return true;
	        else return(false);
	    }// execute
	}
	
   /**
    * Orders objects by the x of their upper-left corner, ascending.
    */
   public static class XASDComparater implements BinaryPredicate {
    	int field = 0;
      
        // o1 o2 are instances of RufConcreteObject
	    public boolean execute(Object o1, Object o2) { // 
	     	float s1 = 0, s2 = 0, s3 = 0, s4 = 0;
	     	    	
	        RufConcreteObject rufc1= (RufConcreteObject) o1, 
	                 rufc2= (RufConcreteObject) o2; 
	       
	        s1= rufc1.getBoundingBoxUpperLeftX();
	        s2= rufc2.getBoundingBoxUpperLeftX();

	        if (s1<s2) return true;
	        else return(false);
	    }// execute
	}

   	/**
   	 * Orders objects by the y of their upper-left corner, ascending.
   	 */
   	public static class YASDComparater implements BinaryPredicate {
    	int field = 0;
    
	    public boolean execute(Object o1, Object o2) { // up
	     	float s1 = 0, s2 = 0, s3 = 0, s4 = 0;

	        RufConcreteObject rufc1= (RufConcreteObject) o1, 
	                 rufc2= (RufConcreteObject) o2; 
	       
	        s1= rufc1.getBoundingBoxUpperLeftY();
	        s2= rufc2.getBoundingBoxUpperLeftY();
	    	  
	        if (s1<s2) return true;
	        else return(false);
	    }// execute
	}

   /**
    * Orders objects by the y of their lower-right corner, descending, so the lowest box comes
    * first.
    */
   public static class YDSDComparater implements BinaryPredicate {
    	int field = 0;
      
	    public boolean execute(Object o1, Object o2) { // find lowest 
	    	float s1 = 0, s2 = 0, s3 = 0, s4 = 0;
	     
	        RufConcreteObject rufc1= (RufConcreteObject) o1, 
	                 rufc2= (RufConcreteObject) o2; 
	       	        
	        s1= rufc1.getBoundingBoxLowerRightY();
	        s2= rufc2.getBoundingBoxLowerRightY();
          
	        if (s1>s2) return true;
	        else return(false);
	    }// execute
	}


	/**
	 * Orders links by the left x of the union of their two objects' boxes, ascending; links
	 * joining the same pair get equal keys.
	 */
	public static class XASDVRSLComparater implements BinaryPredicate {
		    	int field = 0;
	     	      
			    public boolean execute(Object o1, Object o2) { // left to right
			     	float s1 = 0, s2 = 0, s3 = 0, s4 = 0;

			        VoronoiRidgeSegmentLink rufc1= (VoronoiRidgeSegmentLink) o1, 
			                 rufc2= (VoronoiRidgeSegmentLink) o2; 
			       
			        BoundingBox bb1 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc1.getRO1()).getBoundingBox(),
			        		((RufConcreteObject)rufc1.getRO2()).getBoundingBox());
			        BoundingBox bb2 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc2.getRO1()).getBoundingBox(),
			        		((RufConcreteObject)rufc2.getRO2()).getBoundingBox());
			        s1= bb1.getBoundingBoxUpperLeftX();
			        s2= bb2.getBoundingBoxUpperLeftX();
			    	  
			        if (s1<s2) return true;
			        else return(false);
			    }// execute
	}
	
	/**
	 * Orders links by the bottom of their union box, descending.
	 */
	public static class YDSDVRSLComparater implements BinaryPredicate {
	    	int field = 0;
	      
		    public boolean execute(Object o1, Object o2) { // find lowest 
		    	float s1 = 0, s2 = 0, s3 = 0, s4 = 0;
		     
		        VoronoiRidgeSegmentLink rufc1= (VoronoiRidgeSegmentLink) o1, 
		                 rufc2= (VoronoiRidgeSegmentLink) o2; 
		        BoundingBox bb1 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc1.getRO1()).getBoundingBox(),
		        		((RufConcreteObject)rufc1.getRO2()).getBoundingBox());
		        BoundingBox bb2 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc2.getRO1()).getBoundingBox(),
		        		((RufConcreteObject)rufc2.getRO2()).getBoundingBox());

		        s1= bb1.getBoundingBoxLowerRightY();
		        s2= bb2.getBoundingBoxLowerRightY();
	      
		        if (s1>s2) return true;
		        else return(false);
		    }// execute
	}

	/**
	 * Orders links by the bottom y of their union box, ascending, not by its top.
	 */
	public static class YASDVRSLComparater implements BinaryPredicate {
			    	int field = 0;
		      
				    public boolean execute(Object o1, Object o2) { // up
				     	float s1 = 0, s2 = 0;

				        VoronoiRidgeSegmentLink rufc1= (VoronoiRidgeSegmentLink) o1, 
				                 rufc2= (VoronoiRidgeSegmentLink) o2;
				        
				        BoundingBox bb1 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc1.getRO1()).getBoundingBox(),
				        		((RufConcreteObject)rufc1.getRO2()).getBoundingBox());
				        BoundingBox bb2 = BoundingBox.unionBoundingBoxes(((RufConcreteObject)rufc2.getRO1()).getBoundingBox(),
				        		((RufConcreteObject)rufc2.getRO2()).getBoundingBox());

				        s1= bb1.getBoundingBoxLowerRightY();
				        s2= bb2.getBoundingBoxLowerRightY();
				    	  
				        if (s1<s2) return true;
				        else return(false);
				    }// execute
				}
	

    /**
     * Orders text columns by the feature score at the given index, descending; the index must be
     * valid for m_text_feature_vector.
     */
    public static class TextFeatureComparater implements  BinaryPredicate {
	    	int index = 0;

		    public TextFeatureComparater(int i) {
		    	index = i;
		    }
               
		    public boolean execute(Object o1, Object o2){	// higher feature score first
		     	float s1, s2;
		        s1= ((TitleBlockTextColumn) o1).m_text_feature_vector[index];
		        s2= ((TitleBlockTextColumn) o2).m_text_feature_vector[index];
		    	      
				if (s1>s2) 
					return true;
		        else 
		        	return(false);
		    }// execute
	}

    
    /**
	 * produces the Drawing Number class distribution of the given text from the WEKA logistic classifier
	 * @param wkr the WEKA classifier run
	 * @param text the string representing a hypothetical DN
	 * @return      the class distribution as returned by distributionForInstance(..)
	 * @throws Exception
	 */
	public static double[] getDrawingNumberClassDistribution(WekaRun wkr, String text) throws Exception{
		// Features come from the upper-cased text; the value array has one extra trailing slot
		// left at 0.0, and the instance gets weight 1.0 before the logistic model returns its
		// class distribution.
		float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(text.toUpperCase());//get the drawing number feature of upper-case of text
		double[] d_values = new double[features.length + 1];
		// classification time
		for(int i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++) {
			d_values[i_featureIndex] = features[i_featureIndex];
		}
		Logistic lgc = wkr.getLogistic();
		double[] distribution = lgc.distributionForInstance(new Instance(1.0,d_values));
		return distribution;	
	}
    
    /**
     * Calculating the matching score of all reading order text columns against the given feature text
     * @param feature_text  the text to compare with
     * @param feature_index  feature that is being calculated, and search for. can be title field, or number field.
     */
    public void calculateMatchingScoresOfReadingOrderTCs(String feature_text, int feature_index) {
        float score;
        Enumeration it = m_readingorder_tcs.elements();
        while (it.hasMoreElements()) {
            TitleBlockTextColumn tc = (TitleBlockTextColumn) it.nextElement();
            String text = tc.getText();  
            
            score = 0;
            // For drawing numbers only, a column whose upper-left corner lies right of half the
            // image width and below three quarters of its height is compared with dashes, dots and
            // blanks removed from its text and dashes and dots removed from the target; other
            // columns are compared as is, both sides upper-cased. With width 1000 and height 800
            // that means x over 500 and y over 600, where "A-12.3 4" becomes "A1234". The score
            // lands in the column's feature vector.
            if (feature_index == TitleBlockTextFeature.TBN_INDEX 
            		&& tc.getBoundingBoxUpperLeftX()>m_source_image_width*1/2 //middle to the end of the image
            		&& tc.getBoundingBoxUpperLeftY()>m_source_image_height*3/4){ // third quarter to the end of the image
            	// compare drawing numbers without dashes, dots and blanks
        		text = text.replaceAll("[-\\.]", "");
        		// The stripped copy of feature_text is used for this column only.
        		String stripped_feature_text = feature_text.replaceAll("[-\\.]", "");
        		text = text.replaceAll(" ", "");
       			score = TitleBlockTextFeature.stringMatching(text.toUpperCase(), stripped_feature_text.toUpperCase());
           } else {
        		score = TitleBlockTextFeature.stringMatching(text.toUpperCase(), feature_text.toUpperCase());
           }
           tc.m_text_feature_vector[feature_index]=score;
        }
    }
    
    /**
     * For every index table row, picks the column with the highest title score and the one with
     * the highest number score, and returns both scores, both texts and the side index twice.
     * Comparison is strict, so the first column reaching the maximum wins and a row where every
     * score is 0 keeps empty texts.
     */
    public String[][] calculatePageMatchingScoreWithIndexTables(TitleBlockDrawingSetInfo tbdsi) {
	    String[][] dt_dns = tbdsi.getParsedTable(); 
	    int n_table_index = dt_dns.length;
	    String[][] maxmatchingscore = new String[n_table_index][6];
	    
		//best title and number score of this page for every table entry.
		String[][][] matchingscore = TitleBlockPage.this.calculateMatchingScoresOfReadingOrderTCs(tbdsi);
		for (int k=0;k<n_table_index;k++) {
			
			float max_title_score = 0;
			float max_number_score=0;
			String max_title="";
        	String max_number="";
              
			float thiscore;
			// matchingscore[k] has one entry per reading-order column; with no columns the row
			// keeps scores of 0.
			int n_tcs_per_tbp = matchingscore[k].length;
		
			for (int i=0;i<n_tcs_per_tbp;i++){
				thiscore = Float.parseFloat(matchingscore[k][i][0]);
				if (max_title_score < thiscore) {
					max_title_score = thiscore;
					max_title = matchingscore[k][i][2];
				}
				if(matchingscore[k][i][1]!=null){
                    thiscore = Float.parseFloat(matchingscore[k][i][1]);
                    if (max_number_score < thiscore){
                    	max_number_score = thiscore;
                    	max_number = matchingscore[k][i][3];
                    }
				}   
			}
			
			maxmatchingscore[k][0]=Float.toString(max_title_score);
			maxmatchingscore[k][1]=Float.toString(max_number_score);
			maxmatchingscore[k][2]=max_title;
			maxmatchingscore[k][3]=max_number;
			maxmatchingscore[k][4]=Integer.toString(m_drawing_side_index);
			maxmatchingscore[k][5]=Integer.toString(m_drawing_side_index);
			
		}
		return  maxmatchingscore;
    }
    
    /**
     * Removes dashes and dots, upper-cases, trims and cuts a trailing sheet count of the form "OF
     * n" or "QF n": "A-123.4 of 12" becomes "A1234 OF 12" and then "A1234".
     */
    public static String getMatchingReadyTableDNString(String table_dn) {
    	String drawing_number = table_dn.replaceAll("[-\\.]", "").toUpperCase().trim();							
    	//remove the "OF" sheet count part
        boolean table_drawing_number_of_patttern = drawing_number.matches(".*\\d+.*\\s+[OQ]F\\s+.*\\d+.*");
        if (table_drawing_number_of_patttern)
            drawing_number = drawing_number.replaceAll("\\s+[OQ]F\\s+.*\\d+.*","");
    	return drawing_number;
    }
    
    /**
     * Cuts the sheet count and the indicator pattern that getDNIndicatorMergedPattern finds, then
     * removes dashes and dots, upper-cases and trims; inner blanks stay. The sheet count pattern
     * is matched before upper-casing, so a lowercase "of" is not cut.
     */
    public static String getMatchingReadyPageDNString(String tctext) {
		boolean dn_num_of_pattern = tctext.matches(".*\\d+.*\\s+[OQ]F\\s+.*\\d+.*");
		String merged_pattern = TitleBlockTextFeature.getDNIndicatorMergedPattern(tctext);
		String numbertext = tctext.replaceAll(" ","");  //256 4545 F 10 --> 25645F10  
		numbertext = numbertext.replaceAll("[-\\.]", "");
		if (dn_num_of_pattern)
			tctext = tctext.replaceAll("\\s+[OQ]F\\s+.*\\d+.*","");
		if (merged_pattern != null){
			tctext = tctext.replaceAll(merged_pattern,"");			
		}
		tctext = tctext.replaceAll("[-\\.]", "").toUpperCase().trim();	
    	return tctext;
    }
    
    
    /**
     * Builds scores[table row][column][4] as strings: title score, number score, column text and
     * corrected number text. Every column gets a title score; only plausible drawing number
     * columns get a number score, the others "0" and "".
     */
    public String[][][] calculateMatchingScoresOfReadingOrderTCs(TitleBlockDrawingSetInfo tbdsi) {
    	String[][] dt_dns = tbdsi.getParsedTable();
    	// With no reading-order columns the middle dimension has length 0 and the empty array is
    	// returned.
    	String[][][] scores = new String[dt_dns.length][m_readingorder_tcs.size()][4]; //[0]title, [1]number, [2]title_text, [3]number_text
    	if (m_readingorder_tcs.size() == 0) {
    		return scores;
    	}

   		for (int j=0;j<dt_dns.length;j++) {
   			// The same normalisation as getMatchingReadyTableDNString.
   			String drawing_number = dt_dns[j][1].replaceAll("[-\\.]", "").toUpperCase().trim();							
        	//remove the "OF" sheet count part
            boolean table_drawing_number_of_patttern = drawing_number.matches(".*\\d+.*\\s+[OQ]F\\s+.*\\d+.*");
            if (table_drawing_number_of_patttern)
                drawing_number= drawing_number.replaceAll("\\s+[OQ]F\\s+.*\\d+.*","");
            
            String drawing_title = dt_dns[j][0].toUpperCase().trim();
            //compare every text column with this table entry
            Enumeration it = m_readingorder_tcs.elements();
            
            int i = 0;
            while (it.hasMoreElements()){
                TitleBlockTextColumn tc = (TitleBlockTextColumn) it.nextElement();
                String tctext = tc.getText().toUpperCase().trim();  
                float dt_socre = TitleBlockTextFeature.drawingTitleStringMatching(tctext,drawing_title);
                scores[j][i][0] = Float.toString(dt_socre);
                scores[j][i][2] = tctext;
                int numofwords = tc.getTextObjectsDL().size();
                // A number candidate has at most 7 words, sits in the expected place, has one text
                // line and meets the limits below, which loosen when a sheet count or an indicator
                // pattern is present: 4 words need one of them, 6 words need both.
                if (numofwords<=7){
	                boolean dn_num_of_pattern = tctext.matches(".*\\d+.*\\s+[OQ]F\\s+.*\\d+.*");
	                String merged_pattern = TitleBlockTextFeature.getDNIndicatorMergedPattern(tctext);
	                String numbertext = tctext.replaceAll(" ","");  //256 4545 F 10 --> 25645F10  
	                numbertext = numbertext.replaceAll("[-\\.]", "");
	                
	                boolean dn_location = false;
	                // Right side: the column starts in the top quarter or ends in the bottom
	                // quarter. Bottom side: its right edge lies between three quarters of the
	                // width and the width, or beyond 7/4 of the width; with width 1000 that is
	                // above 750 and below 1000, or above 1750.
	                if (m_drawing_side_index == RIGHT && 
	                		(tc.getBoundingBoxUpperLeftY()<m_source_image_height/4 ||
	                		 tc.getBoundingBoxLowerRightY()>m_source_image_height*3/4)){
	                	dn_location = true;
	                }
	                else if (m_drawing_side_index == BOTTOM && 
	                		(tc.getBoundingBoxLowerRightX()>m_source_image_width &&
	                				tc.getBoundingBoxLowerRightX()>m_source_image_width*7/4 ||				//bb_wrap type
	                		 tc.getBoundingBoxLowerRightX()<m_source_image_width &&
	                		tc.getBoundingBoxLowerRightX()>m_source_image_width*3/4)){
	                	dn_location = true;
	                }
	                
	                // Length limits on the text with blanks, dashes and dots removed: up to 10
	                // characters plainly, under 20 with one pattern, under 27 with both.
	                if (dn_location && (numofwords<=3 || // just a straight number
	                		numofwords<=5 && (dn_num_of_pattern || merged_pattern != null) ||
	                		numofwords<=7 && dn_num_of_pattern && merged_pattern != null) && 
	                		tc.getTextLines().size() == 1 && (numbertext.length() <= 10 ||
	                		numbertext.length() < 20 && (dn_num_of_pattern || merged_pattern != null) ||
	                		numbertext.length() < 27 && dn_num_of_pattern && merged_pattern != null)){
                		String correct_text;
	                	// The corrected text is cached on the column, so later rows and later
	                	// calls reuse it instead of running fixDrawingNumberOCRError again.
	                	if (tc.getCorrectedText() != null && !tc.getCorrectedText().isEmpty()) {
	                		correct_text = tc.getCorrectedText();
	                	}
	                	else {
			                if (dn_num_of_pattern)
			                	tctext = tctext.replaceAll("\\s+[OQ]F\\s+.*\\d+.*","");
			    			if (merged_pattern != null){
			    				tctext = tctext.replaceAll(merged_pattern,"");			
			    			}
				            correct_text = TitleBlockTextFeature.fixDrawingNumberOCRError(tctext, 
				            		tbdsi.dn_start_with_number,tbdsi.dn_afterdash_is_number,tbdsi.dn_beforedot_is_number);
				            correct_text = correct_text.replaceAll(" ","");
	                		tc.setCorrectedText(correct_text);
	                	}
	            		// Dashes and dots are removed before matching against the normalised table
	            		// number, while the corrected text itself is stored as is.
	            		tctext = correct_text.replaceAll("[-\\.]", "");
	            		scores[j][i][1] = Float.toString(TitleBlockTextFeature.stringMatching(tctext, drawing_number));	
	                	scores[j][i][3] = correct_text;
	                }
	                else {
	                	scores[j][i][1] = "0";
	                	scores[j][i][3] = "";
	                }
                } else {
                	scores[j][i][1] = "0";
                	scores[j][i][3] = "";
                }
            	i++;
            }
   		}//for all tables.
   		return scores;
    }
    /**
     * stores the reading order tc with the best score of the given feature for the given table index.
     * 
     * @param table_index
     * @param feature_index
     */
    public void findAndStoreBestMatchingTCsWithFeature(int table_index, int feature_index) {
    	// Sorts m_readingorder_tcs in place by descending score, so the list's order changes for
    	// every other reader, and records the top column under the table index in this feature's
    	// table. feature_index must be below 4, the size of m_best_tcs.
    	DList tc_list = new DList();
    	Hashtable ht;
        if(m_readingorder_tcs.size()==0) return;
	    // sort in decreasing order of text-feature scores to look for the top candidate.
		Sorting.sort(m_readingorder_tcs, new TitleBlockTextColumn.TextFeatureScoreComparater(feature_index));
		TitleBlockTextColumn tc = (TitleBlockTextColumn) m_readingorder_tcs.at(0);
		tc.addTextFeatureValueToHashTable(table_index);
		tc_list.add(tc);
		if (m_best_tcs[feature_index] == null){
			ht = new Hashtable();
		}
		else{
			ht = m_best_tcs[feature_index];
		}
		// The key is the autoboxed table index, the form getBestMatchingTC looks up; a second call
		// for the same index replaces the entry.
		ht.put(table_index,tc_list);
		m_best_tcs[feature_index] = ht;
    }
    
	/**
	 * The first column with the same label whose box contains tcin absorbs its lines; otherwise
	 * tcin is appended, so tcs grows only when no such column exists.
	 */
	public static void mergeInTCWithLabel(DList tcs, int label, TitleBlockTextColumn tcin) {
    	Enumeration it = tcs.elements();
    	boolean found = false;
    	TitleBlockTextColumn tc = null;
    	while(it.hasMoreElements()){
    		tc = (TitleBlockTextColumn) it.nextElement(); 
    		if (tc.getLabel() == label && tc.getBoundingBox().contains(tcin)){
    			found = true;
    			//merge into the tc with the same label that contains this tc.
    			tc.addSupportTextLines(tcin.getTextLines());
    			break;
    		}
    	}
    	if (!found) tcs.add(tcin);
	}

	/**
	 * Returns the stored column, or null when nothing was stored for this feature or table entry.
	 */
	public TitleBlockTextColumn getBestMatchingTC(int feature_index, int table_entry_index) {
        Hashtable ht = m_best_tcs[feature_index];
        if (ht != null) {
            DList tc_list = (DList)ht.get(table_entry_index);
            if (tc_list != null){
            	TitleBlockTextColumn tc = (TitleBlockTextColumn) tc_list.at(0);
            	return tc;	
            }
        }
		return null;
	}

	public String getBaseName() {
		return m_base_name;
	}

	public void setBaseName(String m_base_name) {
		this.m_base_name = m_base_name;
	}

	/**
	 * Joins drawing_dir, the side directory and the prefixed base name with the drawing extension.
	 * A negative side maps to UNDEFINED: "D", -1 and "x12" give "D", "undefined" and "ux12.tif"; a
	 * side above 16 throws.
	 */
	public static String getDrawingFullPathName(String drawing_dir, String base_name, int drawing_side_index) {
		if (drawing_side_index < 0) {
			drawing_side_index = TitleBlockPage.UNDEFINED;
		}
		String drawing_name = new String(m_drawing_side_prefixes[drawing_side_index]+
		        base_name);
		String bitmap_file_pathname = drawing_dir+File.separator+
		    m_drawing_side_names[drawing_side_index]+File.separator+drawing_name+"."+getDrawingExtension();
		return bitmap_file_pathname;
	}

	public static String getDrawingExtension() {
		return m_drawing_extension;
	}

	public DList getWhiteRuns() {
		return m_white_runs;
	}

	public void setWhiteRuns(DList white_runs) {
		this.m_white_runs = white_runs;
	}
	
	/**
	 * Returns the first field, in zone order, whose box contains the point, or null; zones without
	 * a field list are skipped.
	 */
	public TextColumn getTextFieldAt(double x, double y) {
		DebugOutput.println("Get text from location");
		DList page_zones = getPageZones();
		Enumeration iterator = page_zones.elements();
		while(iterator.hasMoreElements()) {
			PageZone pz = (PageZone) iterator.nextElement();
			DList tcs = pz.getTextFields();
			if (tcs != null) {
				Enumeration ittc = tcs.elements(); 
				while(ittc.hasMoreElements()) {
					TextColumn tc = (TextColumn) ittc.nextElement();
					BoundingBox bb = tc.getBoundingBox();
					if (bb.containsPoint(x, y)) {
						return tc;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * For each match whose weight reaches threshold, normalises and compares the page and table
	 * drawing numbers and titles, drops the number or title scoring below threshold, and looks for
	 * a reading-order column with exactly the matched text on the right page, then the bottom
	 * page, both loaded from XML without images. Found columns are shifted and clustered together,
	 * numbers and titles alike; null means there is no match list.
	 */
	public static ISimpleCluster2 getHighConfidentDNDTClusters(String top_dir, TitleBlockDrawingSetInfo tbdsi, float threshold) throws IOException {
		if (tbdsi.drawing_set_match_list == null || tbdsi.drawing_set_match_list.size() == 0) {
			return null;
		}
		else {
    		Object[] matchings = (Object[]) tbdsi.drawing_set_match_list.toArray();
    		DList dn_tcs = new DList();
    		DList dt_tcs = new DList();
    		for (int i=0;i<matchings.length;i++){
    			TitleBlockDrawingSetInfo.MatchingInfo mi =
    				(TitleBlockDrawingSetInfo.MatchingInfo) matchings[i]; 			
    			// The weight is compared with the threshold without truncation.
    			float conf = (float) mi.matching_weight;
    			if (conf >= threshold) {
    				//create new text column for the given dn and dt
    				String dn = getMatchingReadyPageDNString(mi.sheet_drawing_number);
    				String dt = mi.sheet_drawing_title;
    				String table_dn = getMatchingReadyTableDNString(mi.drawing_number);
    				String table_dt = mi.drawing_title;
    				float dn_score = TitleBlockTextFeature.stringMatching(dn,table_dn);
    				float dt_score = TitleBlockTextFeature.stringMatching(dt.toUpperCase(),table_dt.toUpperCase());
    				
    				String base_name = mi.base_name;
					if (dn_score < threshold) {
						dn = null;		
					}
					if (dt_score < threshold) {
						dt = null;
					}
					if (dn == null && dt == null) {
						continue;
					}

    				// Two XML files are parsed for each accepted match.
    				TitleBlockPage right = fromXML(top_dir, TitleBlockDrawingSetProcessing.drawing_set_pages_xml_dir, base_name, RIGHT, false);
    				TitleBlockPage bottom = fromXML(top_dir, TitleBlockDrawingSetProcessing.drawing_set_pages_xml_dir, base_name, BOTTOM, false);
    				
    				if (dn != null) {
	    				TitleBlockTextColumn dn_tc = right.findReadingOrderTCMatchesWithText(mi.sheet_drawing_number);
	    				if (dn_tc != null) {
	    					// A right-side column beyond the image width first moves back by one
	    					// width, then every right-side column moves right by four widths:
	    					// width 500 and x 620 give 120, then 2120. Bottom-side columns move
	    					// down by four heights instead.
	    					if (dn_tc.getUL_X() > right.m_source_image_width) {
		    					dn_tc.translate(-right.m_source_image_width, 0.0F);  // handle the wrap_around.
		    				}
	    					dn_tc.translate(right.m_source_image_width*4, 0.0F);
	    				}
	    				else {
	    					dn_tc = bottom.findReadingOrderTCMatchesWithText(mi.sheet_drawing_number);
		    				if (dn_tc != null) {
		    					if (dn_tc.getUL_X() > bottom.m_source_image_width) {
			    					dn_tc.translate(-bottom.m_source_image_width, 0.0F);  // handle the wrap_around.
			    				}
		    					dn_tc.translate(0.0F, bottom.m_source_image_height*4);
		    				}
	    				}
	    				if (dn_tc != null)
	    					dn_tcs.add(dn_tc);
    				}
    				
    				if (dt != null) { 
	    				TitleBlockTextColumn dt_tc = right.findReadingOrderTCMatchesWithText(dt);
	    				if (dt_tc != null) {
		    				// Title columns are moved the same way, but without the wrap-around
		    				// step.
		    				dt_tc.translate(right.m_source_image_width*4, 0.0F); 
	    				}
	    				else {
	    					dt_tc = bottom.findReadingOrderTCMatchesWithText(dt);
		    				if (dt_tc != null) {
			    				dt_tc.translate(0.0F, bottom.m_source_image_height*4); 	    				
		    				}
	    				}
	    				if (dt_tc != null)
	    					dt_tcs.add(dt_tc);
    				}
    			}
    		}
    		
    		// Number and title columns become leaf nodes of one hierarchical clustering, whose
    		// result is returned.
    		DList dn_nodes = Util.arrayListToDList(TextColumnClusterNode.convertITextFieldsToLeafNodes(Util.nappend(dn_tcs, dt_tcs)));
    	   	HierarchicalClustering hc = new HierarchicalClustering();
		    ISimpleCluster2 dn_node = hc.runTreeClustering(dn_nodes);
			
    		return dn_node;
		}
	}

	/**
	 * Exact, case-sensitive text match; the first column in list order wins.
	 */
	private TitleBlockTextColumn findReadingOrderTCMatchesWithText(String dn) {
		DList tcs = getReadingOrderTCs();
		if (tcs == null) return null;
		Enumeration it = tcs.elements();
		TitleBlockTextColumn tc = null;
		while(it.hasMoreElements()) {
			tc = (TitleBlockTextColumn) it.nextElement();
			if (tc.getText().equals(dn)) {
				return tc;
			}
		}
		return null;
	}
	
	private DList getReadingOrderTCs() {
		return m_readingorder_tcs;
	}
	
	/**
	 * Static, so it switches deletion of OCR images and result files for every page.
	 */
	public static void setDeleteIntermediateFile(boolean value){
		m_delete_intermediate_file = value;
	}

	/*************************************************************************************************************
	 * Various constants, mostly hints that drive the assignment of features and the behavior of functions	
	 *************************************************************************************************************/
	
    public String m_base_name;
    /**
     * Border width added around images before OCR and subtracted again in the offset corrections;
     * 0 means no padding and no shift.
     */
    public int m_padded_pix = 0;

	// result of processing
	public int m_process_status;
	
	/**
	 * Filled by correctPageOCROffsetAndOrientation for the right side;
	 * selectTextOrientationBasedOnNeighbourhood takes objects back out of it.
	 */
	private DList m_rejected_txt_objs = new DList();	// the text objects dropped when selecting the text orientation.
	/**
	 * Filled by parsing and emptied again once the objects are in the zones.
	 */
	DList 	 m_text_objs = new DList();           //text objects from the OCR of this page
	DList 	 m_rot_text_objs = new DList();           // text objects from the OCR of the rotated page
	private DList 	 m_white_runs = new DList();
	/**
	 * Replaced wholesale by the create methods and sorted in place by searchFeatureField and
	 * findAndStoreBestMatchingTCsWithFeature.
	 */
	public DList	 m_readingorder_tcs = new DList();   //text columns in all possible reading orders
    protected DList 	 m_vlines;
    protected DList 	 m_hlines;
	protected BoundingBox m_block_area;
	/**
	 * Four slots indexed by feature index, like m_found_feature_fields.
	 */
	public String[] m_found_feature_strings = new String[4];
    public TitleBlockTextColumn[] m_found_feature_fields = new TitleBlockTextColumn[4];
  
    
    /**
     * One table per feature index, each mapping a table index to a one-column list.
     */
    public Hashtable[] m_best_tcs = new Hashtable[4];  //hash table linking table_index to a list of TCs, per feature
    protected static int BORDERWIDTH = 25;

    /**
     * The comparators keep no state that execute changes, so these shared instances serve every
     * sort.
     */
    public static transient ScoreComparater scoreComparater = new ScoreComparater();
    public static transient XASDComparater xasdComparater = new XASDComparater();
    public static transient YASDComparater yasdComparater = new YASDComparater();
    public static transient YDSDComparater ydsdComparater = new YDSDComparater();
    public static transient YDSDVRSLComparater ydsdvrslComparater = new YDSDVRSLComparater();
    public static transient YASDVRSLComparater yasdvrslComparater = new YASDVRSLComparater();
    public static transient XASDVRSLComparater xasdvrslComparater = new XASDVRSLComparater();
    public static transient RufConcreteObject.HorizontalObjComparator horizObjComparater = new RufConcreteObject.HorizontalObjComparator();
    public static transient RufConcreteObject.VerticalObjComparator vertObjComparater = new RufConcreteObject.VerticalObjComparator();
    
    /**
     * Side indices select entries of m_drawing_side_names and m_drawing_side_prefixes: 0 to 8 are
     * real sides, 9 to 14 map to empty strings, UNDEFINED to "undefined" and "u", ORIGINAL to
     * "images" and no prefix.
     */
    public static final 	transient int TOP=0;
	public static final 	transient int LEFT=1;
    public static final 	transient int RIGHT=2;
    public static final 	transient int BOTTOM=3;
    public static final 	transient int TOPLEFT=4;
    public static final 	transient int BOTTOMLEFT=5;
    public static final 	transient int TOPRIGHT=6;
    public static final 	transient int BOTTOMRIGHT=7;
    public static final 	transient int INDEX_SHEET=8;
    public static final 	transient int UNDEFINED=15;
    public static final 	transient int ORIGINAL=16;
    
    /**
     * The side used by pages built without one.
     */
    public int m_drawing_side_index = RIGHT;
    public int m_true_drawing_side_index = -1;

    /**
     * 17 entries, used as directory names under the drawing directory.
     */
    public static String[]  m_drawing_side_names = { "topedge",
                                                     "leftedge",
                                                     "rightedge",
                                                     "bottomedge",
                                                     "topleftcorner",
                                                     "bottomleftcorner",
                                                     "toprightcorner", 
                                                     "bottomrightcorner",  
                                                     "indextable",
                                                     "","","","","","",
                                                     "undefined",
                                                     "images"  // not a true side
    };

    /**
     * Prefixes put before the base name in image, .jos and XML file names, at the same 17
     * positions as the names.
     */
    public static String[]  m_drawing_side_prefixes = {"t",
                                                       "l",
                                                       "r",
                                                       "b",
                                                       "tl",
                                                       "bl",
                                                       "tr",
                                                       "br",
                                                       "i",
                                                       "","","","","","",
                                                       "u",
                                                       ""  // not a true side
    };
    
    
    public static String   m_drawing_extension = "tif";
    public String m_drawing_dir;
    
    /**
     * The codes index m_process_result: NOTFOUND 0, FOUND 1, FOUNDTITLE 2, FOUNDNUMBER 3, SKIP 4.
     */
    public static transient int FOUND = 1, FOUNDTITLE = 2, FOUNDNUMBER=3, NOTFOUND=0, SKIP = 4;
    public static transient String[] m_process_result = {"NOTFOUND","FOUND","FOUNDTITLE","FOUNDNUMBER", "SKIP"};
    
	//used only for segmentation, creating textcolumns
    private transient float m_inline_word_height_ratio_thresh = 2;
    /**
     * Fields with more lines than this are not expanded into runs; 10 lines already give 55
     * columns.
     */
    private static transient int m_reading_order_size_threshold = 10;
    /**
     * Absolute upper bound on the gap between two words, in bounding-box units, checked on top of
     * the ratio test.
     */
    public transient float m_inline_max_word_dist = 60;


	private String m_ocr_file_name;

	private String m_rot_ocr_file_name;

	/**
	 * Appended by every save and never cleared in this class; the right-side OCR step reads
	 * records 0 and 1.
	 */
	private ArrayList<GeneralOCRFacility.SavedOCRImageInfo> m_savedOCRImageInfos;

}
